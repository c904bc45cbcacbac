/*
 * Binds leaderboard entries into grid cells that show a name, an award count with a singular or
 * plural label, a rank and an avatar. getView reuses cells through a ViewHolder stored as the
 * view's tag, then picks the avatar source from the entry's type. For "user" or "team" it looks
 * the id up in the colleague or team cache and loads that record's photo over a generated
 * placeholder. When the cache has no record it falls back to bindAvatar, which uses the entry's
 * own image URL, and entries of any other type get an empty avatar.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.R;
import com.ms.engage.model.LeaderboardItem;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.util.List;

import ms.imfusion.model.MConversation;

public class LeaderBoardGridAdapter extends BaseAdapter {
    /**
     * The caller's list is kept as passed, not copied, and may be null, in which case getCount
     * reports 0 rows.
     */
    private final List<LeaderboardItem> items;
    private Context context;
    
    public LeaderBoardGridAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items != null? items.size() : 0;
    }

    @Override
    public LeaderboardItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;
        final ViewHolder viewHolder;
        // Only a new cell is inflated and has its child views looked up; a recycled cell takes the
        // holder from its tag.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.leaderboard_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.nameText = view.findViewById(R.id.lblListItem);
            viewHolder.awardText = view.findViewById(R.id.textViewAward);
            viewHolder.rankText = view.findViewById(R.id.gridItemTextView);
            viewHolder.avatar = view.findViewById(R.id.imageView);
            // Set only at inflation, so a recycled cell's holder keeps the entry it was first
            // built for; the binding below always reads items.get(position) instead.
            viewHolder.item = items.get(position);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.nameText.setText(items.get(position).name);
        String award_string = items.get(position).getAwardCount();
        // The count is compared as a string, so "1" gives "1 " plus str_award and "3" gives "3 "
        // plus str_awards; a null count would throw here.
        viewHolder.awardText.setText(award_string +" "+(award_string.equals("1")?context.getString(R.string.str_award):context.getString(R.string.str_awards)));
        viewHolder.rankText.setText(items.get(position).rank);
        String type = items.get(position).getType();
        // Circle rounding applies only when the photo shape setting is 2 and the hierarchy already
        // has rounding params; with null params the avatar is left as it is.
        if(Utility.getPhotoShape(context) == 2) {
            RoundingParams pp = viewHolder.avatar.getHierarchy().getRoundingParams();
            if (pp != null) {
                pp.setRoundAsCircle(true);
                viewHolder.avatar.getHierarchy().setRoundingParams(pp);
            }
        }
        // Types match "user" and "team" ignoring case here. Any other type returns the view after
        // binding text and clearing the avatar.
        if(type.equalsIgnoreCase("user")){
            MAColleaguesCache colleaguesCache = MAColleaguesCache.getInstance();
            // A null colleague skips this block and reaches bindAvatar at the end of getView.
            EngageUser colleague = colleaguesCache.getColleague(items.get(position).id);
            if(colleague != null) {
                SimpleDraweeView userImageView = viewHolder.avatar;
                userImageView.setVisibility(View.VISIBLE);
                if (Utility.getPhotoShape(context) == 2) {
                    RoundingParams pp = userImageView.getHierarchy().getRoundingParams();
                    if (pp != null) {
                        pp.setRoundAsCircle(true);
                        userImageView.getHierarchy().setRoundingParams(pp);
                    }
                }
                viewHolder.avatar.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(context, colleague),ScalingUtils.ScaleType.CENTER_CROP);
                // Uri.EMPTY leaves only the name-based placeholder visible, which happens when the
                // user has a default photo or no image URL.
                Uri uri = colleague.hasDefaultPhoto?Uri.EMPTY:(colleague.imageUrl!=null? Uri.parse(colleague.imageUrl.replaceAll(" ","%20")):Uri.EMPTY);//We need to parse and replace space with %20 for urls which are having space in their path
                userImageView.setImageURI(uri);
                return view;
            }
        } else if(type.equalsIgnoreCase("team")){
            MATeamsCache cache = MATeamsCache.getInstance();
            MConversation object = cache.getProject(items.get(position).id);
            if(object != null) {
                SimpleDraweeView teamImageView = viewHolder.avatar;
                teamImageView.setVisibility(View.VISIBLE);
                if(Utility.getPhotoShape(context)==2) {
                    RoundingParams pp = teamImageView.getHierarchy().getRoundingParams();
                    if (pp != null) {
                        pp.setRoundAsCircle(true);
                        teamImageView.getHierarchy().setRoundingParams(pp);
                    }
                }
                // A bgColor of 0 is treated as unset; the next color is written onto the cached
                // conversation before the placeholder is drawn from it.
                if (object.bgColor == 0) {
                    object.bgColor = UiUtility.getNextColor();
                }
                teamImageView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromConvName(context, object),ScalingUtils.ScaleType.CENTER_CROP);
                Uri uri = (object.hasDefaultPhoto || object.profileImageUrl==null)? Uri.EMPTY:Uri.parse(object.profileImageUrl.replaceAll(" ","%20"));//We need to parse and replace space with %20 for urls which are having space in their path
                teamImageView.setImageURI(uri);
                return view;
            }
        }else {
            // Clearing both the placeholder and the image keeps a recycled cell from showing the
            // avatar of the entry it held before.
            viewHolder.avatar.getHierarchy().setPlaceholderImage(null);
            viewHolder.avatar.setImageURI(Uri.EMPTY);
            return view;
        }
        // Reached only for a "user" or "team" entry whose id is missing from its cache.
        bindAvatar(viewHolder,position);

        return view;
    }
    /**
     * Builds a 90dp name-based placeholder, then loads the entry's own image URL unless that URL
     * marks a default photo.
     */
    private void bindAvatar(ViewHolder viewHolder,int position) {
        viewHolder.avatar.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName(context, items.get(position).name, UiUtility.dpToPx(context,90.0f)));
        boolean hasDefaultPhoto=false;

        // Unlike getView, the type is matched case-sensitively here, so an entry typed "User"
        // skips both checks and loads its URL directly.
        if(items.get(position).getType().equals("user")) {
            // A user URL containing "images/profile", or a team URL containing "images/default",
            // counts as a default photo and yields Uri.EMPTY.
            hasDefaultPhoto = items.get(position).getImage().contains("images/profile");
        }
        else if(items.get(position).getType().equals("team")) {
            hasDefaultPhoto = items.get(position).getImage().contains("images/default");
        }

        Uri uri = hasDefaultPhoto?Uri.EMPTY: Uri.parse(items.get(position).getImage());
        viewHolder.avatar.setImageURI(uri);
    }
    /**
     * Static, so it holds no reference to the adapter; its view fields are filled once when a cell
     * is inflated.
     */
    public static class ViewHolder
    {
        LeaderboardItem item;
        TextView nameText;
        TextView awardText;
        TextView rankText;
        SimpleDraweeView avatar;
    }
}
