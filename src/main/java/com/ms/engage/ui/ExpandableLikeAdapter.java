/*
 * Lists users grouped under reaction or vote keys in an ExpandableListView. The LinkedHashMap
 * supplies both the groups and their order: its keys are copied into groupKeys so that a position
 * maps to a key, and each key's list holds that group's children. Group headers turn the key into
 * a label, a count and an optional icon, and child rows show the name, a guest marker, an avatar
 * and, in chat-reaction mode, a presence bullet. setData swaps the map and rebuilds the keys, and
 * setIsChatReaction switches the labels and the presence display.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.R;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Class defines expandable list base adapter
 *
 */
public class ExpandableLikeAdapter extends BaseExpandableListAdapter {

    private final Context context;
    /**
     * Position i maps to the i-th key of usersByGroup in LinkedHashMap insertion order. The list
     * is filled in the constructor and rebuilt in setData.
     */
    private final ArrayList<String> groupKeys = new ArrayList<>();
    /**
     * Only getChildrenCount checks for a null list; the other accessors call get or size on the
     * list directly.
     */
    private LinkedHashMap<String, List<EngageUser>> usersByGroup;
    /**
     * Switches the super-like label and turns on the presence bullet in child rows; false until
     * setIsChatReaction is called.
     */
    private boolean isChatReaction = false;

    @Override
    public EngageUser getChild(final int groupPosition,final int childPosition) {
        // Resolves the key at the group position, then the user at the child index in that key's
        // list.
        return this.usersByGroup.get(this.groupKeys.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(final int groupPosition, final int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition,final int childPosition, final boolean isLastChild,
                             View convertView, final ViewGroup parent) {
        final ChildViewHolder2 holder;
        // A new row is inflated and its views cached in a holder on its tag; a recycled row reuses
        // that holder.
        if (convertView == null) {
            final LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.colleague_item_basic, parent, false);

            holder = new ChildViewHolder2();
            holder.messageText = (TextView) convertView.findViewById(R.id.msg_txt);
            holder.profileImage = (SimpleDraweeView) convertView.findViewById(R.id.profile_img);
            final TextView statusText = (TextView) convertView.findViewById(R.id.status_txt);
            holder.guestText = (TextView) convertView.findViewById(R.id.guest_text);
            holder.presenceImage = (ImageView) convertView.findViewById(R.id.presence_bottom_imageview);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder2) convertView.getTag();
        }

        final EngageUser user = this.usersByGroup.get(this.groupKeys.get(groupPosition)).get(childPosition);
        if (user != null) {
            holder.messageText.setText(user.name);
            // Only a userType of "G", in any case, shows the guest label; a null type hides it.
            if(user.userType != null && user.userType.equalsIgnoreCase("G"))
                holder.guestText.setVisibility(View.VISIBLE);
            else
                holder.guestText.setVisibility(View.GONE);
            holder.profileImage.setVisibility(View.VISIBLE);

            // photo shape 2 is drawn as a circle
            if(Utility.getPhotoShape(context) == 2) {
                // Only an existing RoundingParams is changed; a hierarchy without one stays
                // unrounded.
                final RoundingParams roundingParams = holder.profileImage.getHierarchy().getRoundingParams();
                if (roundingParams != null) {
                    roundingParams.setRoundAsCircle(true);
                    holder.profileImage.getHierarchy().setRoundingParams(roundingParams);
                }
            }
            // The placeholder is built from the user's name and shows while the image loads or
            // when the Uri is empty.
            holder.profileImage.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(this.context, user));
            final Uri uri;
            // A user marked with a default photo or with no URL gets Uri.EMPTY so that only the
            // placeholder shows; otherwise spaces in the URL become %20 before parsing.
            if ((user.hasDefaultPhoto) || (user.imageUrl == null)) {
                uri = Uri.EMPTY;
            } else {
                uri = Uri.parse(user.imageUrl.replaceAll(" ", "%20"));
            }
            holder.profileImage.setImageURI(uri);
            if (isChatReaction) {
                final ImageView presenceImage = holder.presenceImage;
                // The signed-in user's own presence is read from preferences, defaulting to
                // "Offline"; while it is offline, every listed user shows the offline bullet
                // whatever their own state.
                final String selfpresence = PulsePreferencesUtility.INSTANCE.get(context).getString("self_presence", "Offline");
                String buddyPresence = user.presenceStr;
                presenceImage.setVisibility(View.VISIBLE);
                if (!selfpresence.equalsIgnoreCase("Offline")) {
                    presenceImage.setImageResource(UiUtility.getPresenceStatusIcon(user));
                    // An "On mobile" or "Online on mobile" status, in any case, replaces the
                    // regular icon with the mobile bullet and sets presence to 3 on the user
                    // object itself.
                    if((buddyPresence.length() != 0 && buddyPresence.equalsIgnoreCase("On mobile")) || (buddyPresence.equalsIgnoreCase("Online on mobile"))){
                        presenceImage.setImageResource(R.drawable.onmobile_bullet);
                        user.presence = 3;
                    }
                } else {
                    presenceImage.setImageResource(R.drawable.offline_bullet);
                }
            }
        }
        convertView.setClickable(false);

        return convertView;
    }

    @Override
    public int getChildrenCount(final int groupPosition) {
        // A key whose list is null counts as an empty group.
        if(this.usersByGroup.get(this.groupKeys.get(groupPosition)) == null) {
            return 0;
        }
        return this.usersByGroup.get(this.groupKeys.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(final int groupPosition) {
        // Returns the group's user list, not its key.
        return this.usersByGroup.get(this.groupKeys.get(groupPosition));
    }

    @Override
    public int getGroupCount() {
        // The count comes from the map. It matches groupKeys, which is rebuilt whenever the map
        // is replaced.
        return this.usersByGroup.size();
    }

    @Override
    public long getGroupId(final int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
        final GroupViewHolder holder;
        if (convertView == null) {
            final LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.all_like_header_layout, parent, false);

            holder = new GroupViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.reaction_name);
            holder.countText = (TextView) convertView.findViewById(R.id.reaction_count);
            holder.iconImage = (ImageView) convertView.findViewById(R.id.reaction_img);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        // Known keys map to labels regardless of case. Chat reactions use a different super-like
        // string, the two vote labels get a trailing space, and any unknown key is labelled as
        // sad.
        holder.nameText.setText(this.groupKeys.get(groupPosition).equalsIgnoreCase("liked_list") ? context.getResources().getString(R.string.str_like)
                : this.groupKeys.get(groupPosition).equalsIgnoreCase("superlike_list") ? (isChatReaction ? context.getResources().getString(R.string.str_super_like) : context.getResources().getString(R.string.super_like))
                : this.groupKeys.get(groupPosition).equalsIgnoreCase("haha_list") ? context.getResources().getString(R.string.ha_ha)
				: this.groupKeys.get(groupPosition).equalsIgnoreCase("yay_list") ? context.getResources().getString(R.string.yay)
				: this.groupKeys.get(groupPosition).equalsIgnoreCase("wow_list") ? context.getResources().getString(R.string.wow)
				: this.groupKeys.get(groupPosition).equalsIgnoreCase("yes_votes") ? context.getString(R.string.ppl_who_u_vote) + " "
				: this.groupKeys.get(groupPosition).equalsIgnoreCase("no_votes") ? context.getString(R.string.ppl_who_d_vote)+ " "
				: context.getResources().getString(R.string.sad));
        // The count is the size of the group's list, so it matches the number of children shown.
        holder.countText.setText(String.valueOf(this.usersByGroup.get(this.groupKeys.get(groupPosition)).size()));
        // getIconResource returns -1 only for the two vote keys, which hides the icon; every other
        // key, including unknown ones, gets a drawable.
        if(getIconResource(this.groupKeys.get(groupPosition)) != -1) {
            holder.iconImage.setImageDrawable(ContextCompat.getDrawable(this.context, getIconResource(this.groupKeys.get(groupPosition))));
            holder.iconImage.setVisibility(View.VISIBLE);
        }else {
            holder.iconImage.setVisibility(View.GONE);

        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(final int groupPosition, final int childPosition) {
        return true;
    }

    /**
     * parametrized constructor
     * @param context - context
     * @param usersByGroup - users list
     */
    public ExpandableLikeAdapter(final Context context, final LinkedHashMap<String, List<EngageUser>> usersByGroup) {
        this.context = context;
        this.usersByGroup = usersByGroup;
        // Keys are copied in iteration order. setData rebuilds this list.
        for(Map.Entry<String, List<EngageUser>> entryKey : this.usersByGroup.entrySet()) {
            this.groupKeys.add(String.valueOf(entryKey.getKey()));
        }
    }

    /**
     * Follows the same key order as the label chain in getGroupView, with the sad icon as the
     * fallback for unknown keys.
     */
    private int getIconResource(final String groupName){
        if (groupName.equalsIgnoreCase("liked_list"))
            return R.drawable.like_list_icon;
        else if (groupName.equalsIgnoreCase("superlike_list"))
            return R.drawable.superlike_list_icon;
		else if (groupName.equalsIgnoreCase("haha_list"))
			return R.drawable.haha_list_icon;
		else if (groupName.equalsIgnoreCase("yay_list"))
			return R.drawable.yay_list_icon;
		else if (groupName.equalsIgnoreCase("wow_list"))
			return R.drawable.wow_list_icon;
		else if (groupName.equalsIgnoreCase("yes_votes"))
			return -1;
		else if (groupName.equalsIgnoreCase("no_votes"))
			return -1;
		else
			return R.drawable.sad_list_icon;
	}

	/**
	 * Updating new data
	 * @param usersByGroup - users list
	 */
	public void setData(final LinkedHashMap<String, List<EngageUser>> usersByGroup) {
		// The map is replaced and groupKeys is rebuilt from its keys in iteration order.
		this.usersByGroup = usersByGroup;
		this.groupKeys.clear();
		for(Map.Entry<String, List<EngageUser>> entryKey : this.usersByGroup.entrySet()) {
			this.groupKeys.add(String.valueOf(entryKey.getKey()));
		}
	}

    /**
     * Child row views cached on the row's tag, so a recycled row skips findViewById.
     */
    static class ChildViewHolder2 {
        TextView messageText;
        SimpleDraweeView profileImage;
        TextView guestText;
        ImageView presenceImage;
    }

    /**
     * Header views cached on the header's tag, filled once when the header is inflated.
     */
    public final class GroupViewHolder {
        TextView nameText;
        TextView countText;
        ImageView iconImage;
    }

    /**
     * Same lookup as getChild: the key at the group position, then the user at the child index.
     */
    public EngageUser getUser(int groupPosition, int childPosition){
        return this.usersByGroup.get(this.groupKeys.get(groupPosition)).get(childPosition);
    }

    /**
     * Only views bound after this call use the new mode.
     */
    public void setIsChatReaction(boolean isChatReact) {
        this.isChatReaction = isChatReact;
    }
}
