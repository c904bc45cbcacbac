/*
 * Shows a list of users as RecyclerView rows, with an optional trailing "fetch more" footer row
 * that calls a load-more listener whenever it is attached. Two vectors are shared: users is the
 * source the filter searches, and items is what rows are bound from. Publishing filter results
 * replaces items, then refreshes the list and the header decoration. When a new query finds three
 * or fewer matches and no project is set, the filter asks the server for more colleagues. Context
 * and activity are held through soft and weak references, and clear() drops both along with items,
 * so the adapter must not be used after that.
 */
package com.ms.engage.ui.people;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.ui.HeaderDecorable;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.Vector;
import java.util.regex.Pattern;

import ms.imfusion.comm.ICacheModifiedListener;

/**
 * View type 1 is a user row inflated from layoutResId; type 2 is the footer that is appended when
 * footerEnabled is true.
 */
public class ColleaguesRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Row layout for user rows; it must contain every id the view holder looks up.
     */
    private final int layoutResId;
    /**
     * Set only by the constructor that takes it, so otherwise false, and the status text stays
     * hidden.
     */
    private boolean showCustomStatus;

    /**
     * Adds one extra position after the last item; a published non-blank query switches it off,
     * but a blank query never switches it back on.
     */
    private boolean footerEnabled;
    public OnLoadMoreListener onLoadMoreListener;
    /**
     * Attached to each row's container, with the bound position as the view tag so the listener
     * can find the user.
     */
    private View.OnClickListener itemClickListener;

    private WeakReference<Activity> activityRef;
    private SoftReference<Context> contextRef;
    private final boolean gamificationEnabled;

    private HeaderDecorable decorationCallBack;
    /**
     * Starts as a copy of the constructor's users; after a blank query is published it becomes the
     * users vector itself.
     */
    private Vector<EngageUser> items = new Vector<>();
    /**
     * Kept as the caller's own vector, so changes the caller makes to it show up in later filter
     * runs.
     */
    private Vector<EngageUser> users;
    private ColleaguesFilter filter;
    /**
     * Passed to the remote colleague search that the filter starts.
     */
    private ICacheModifiedListener cacheModifiedListener;

    private boolean filterLocationEnabled;
    private boolean showRightArrow = false;
    /**
     * Non-null enables the project admin labels in rows and stops the filter from sending remote
     * searches.
     */
    private Project project;
    /**
     * Built by setProject from the project's team type; empty until then.
     */
    private String adminLabel = "";

    /**
     * Looks up each row view once. Binding null-checks only chatBubbleIcon, so the row layout must
     * provide every other id.
     */
    static class ColleagueViewHolder extends RecyclerView.ViewHolder {
        final TextView messageText;
        final TextView additionalInfoText;
        final ImageView presenceIcon;
        final ImageView chatBubbleIcon;
        final TextView statusText;
        final TextView guestText;
        final SimpleDraweeView profileImage;
        final SimpleDraweeView badgeImage;
        final View containerView;
        final View rightIconView;

        ColleagueViewHolder(View itemView) {
            super(itemView);
            messageText = itemView.findViewById(R.id.msg_txt);
            additionalInfoText = itemView.findViewById(R.id.additional_info_about_item);
            presenceIcon = itemView.findViewById(R.id.presence_bottom_imageview);
            chatBubbleIcon = itemView.findViewById(R.id.active_chat_bubble_img);
            statusText = itemView.findViewById(R.id.status_txt);
            profileImage = itemView.findViewById(R.id.profile_img);
            badgeImage = itemView.findViewById(R.id.colleague_badge_img);
            guestText = itemView.findViewById(R.id.guest_text);
            containerView = itemView.findViewById(R.id.colleague_container);
            rightIconView = itemView.findViewById(R.id.rightIcon);
        }
    }

    /**
     * items receives a copy of users for display, while the users reference itself is kept for
     * filtering.
     */
    public ColleaguesRecyclerAdapter(Activity activity, Context mContext, int layoutResId,
            Vector<EngageUser> users, boolean gamificationEnabled) {
        super();
        this.layoutResId = layoutResId;
        this.contextRef = new SoftReference<>(mContext);
        activityRef = new WeakReference<>(activity);
        items.addAll(users);
        this.users = users;
        this.gamificationEnabled = gamificationEnabled;
    }


    /**
     * Delegates to the five-argument constructor, then sets the listener the footer row fires when
     * it is attached.
     */
    public ColleaguesRecyclerAdapter(Activity activity, Context mContext, int layoutResId,
            Vector<EngageUser> users, boolean gamificationEnabled,
            HeaderDecorable decorationCall, OnLoadMoreListener onLoadMoreListener,
            RecyclerView recyclerView) {
        this(activity, mContext, layoutResId, users, gamificationEnabled);
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Same setup as the first constructor, plus the flag that shows users' custom status text.
     */
    public ColleaguesRecyclerAdapter(Activity activity, Context mContext, int layoutResId,
            Vector<EngageUser> users, boolean gamificationEnabled, boolean showCustomStatus) {
        super();
        this.layoutResId = layoutResId;
        this.contextRef = new SoftReference<>(mContext);
        activityRef = new WeakReference<>(activity);
        items.addAll(users);
        this.users = users;
        this.gamificationEnabled = gamificationEnabled;
        this.showCustomStatus = showCustomStatus;
    }

    /**
     * After this, items and both references are null, so the adapter must not be counted, bound or
     * filtered again.
     */
    public void clear() {
        contextRef.clear();
        contextRef = null;
        items.clear();
        items = null;
        activityRef.clear();
        activityRef = null;
    }

    /**
     * Returns the live displayed vector, not a copy, or null after clear().
     */
    public Vector<EngageUser> getData() {
        if (items != null) {
            return items;
        }
        return null;
    }

    /**
     * Created lazily and reused, so lastQuery and resultCount carry over from one query to the
     * next.
     */
    @Override
    public Filter getFilter() {
        if (filter == null)
            filter = new ColleaguesFilter();
        return filter;
    }

    /**
     * Indexes the displayed items; the footer position, equal to items.size(), is out of range
     * here.
     */
    public EngageUser getItemAt(int position) {
        return items.get(position);
    }

    /**
     * Example: 10 items with the footer enabled gives 11 positions, the last being the footer.
     */
    @Override
    public int getItemCount() {
        if (footerEnabled) {
            return (items.size() + 1);
        } else {
            return (items.size());
        }
    }

    /**
     * Only the position one past the last item is the footer; with 10 items, position 10 returns 2
     * and positions 0 to 9 return 1.
     */
    @Override
    public int getItemViewType(int position) {
        if (footerEnabled && position == items.size()) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Only affects the filter's location parameter when the host activity is a ColleaguesListView.
     */
    public void isFilterLocationEnable(boolean filterLocationEnabled) {
        this.filterLocationEnabled = filterLocationEnabled;
    }

    public void isShowRightArrow(boolean isShowArrow) {
        showRightArrow = isShowArrow;
    }

    /**
     * Full refresh; filter publishing also goes through here.
     */
    public void notifyData() {
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than 1 gets the footer layout.
        if (viewType == 1) {
            View view = LayoutInflater.from(contextRef.get()).inflate(layoutResId, parent, false);
            return new ColleagueViewHolder(view);
        } else {
            View view = LayoutInflater.from(contextRef.get()).inflate(R.layout.old_feeds_footer_layout, parent, false);
            return new FooterHolder(view);
        }
    }

    /**
     * Fires each time the footer is attached, so scrolling away and back to it asks for more
     * again.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof FooterHolder && onLoadMoreListener != null) {
            onLoadMoreListener.onLoadMore();
        }
    }

    @SuppressWarnings("unused")
    public void setCacheModifiedListener(ICacheModifiedListener cacheModifiedListener) {
        this.cacheModifiedListener = cacheModifiedListener;
    }

    @SuppressWarnings("unused")
    public void setData(Vector<EngageUser> data) {
        // Null is ignored. items becomes a fresh copy of data and users the same vector as items,
        // so later filters search the new data without touching the caller's vector.
        if (data != null) {
            if(items == null) {
                items = new Vector<>();
            }
            items = new Vector<>(data);
            users = items;
            // No notify happens here; callers call notifyData to redraw the new rows.
            if (decorationCallBack != null) {
                decorationCallBack.setHeaderDecorator();
            }
        }
    }

    @SuppressWarnings("unused")
    public void setDecorationCallBack(HeaderDecorable decorationCallBack) {
        this.decorationCallBack = decorationCallBack;
    }

    /**
     * Changes the item count without notifying; callers refresh afterwards.
     */
    public void setFooter(boolean isEnabled) {
        footerEnabled = isEnabled;
    }

    public void setItemClick(View.OnClickListener itemClick) {
        itemClickListener = itemClick;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer rows have nothing to bind.
        if (holder.getItemViewType() != 1) {
            return;
        }

        ColleagueViewHolder colleagueViewHolder = (ColleagueViewHolder) holder;
        // The user may be null; each section below checks for that separately.
        EngageUser engageUser = items.get(position);

        // Bind additional info
        if (engageUser != null) {
            if (engageUser.additionalInfo != null && !engageUser.additionalInfo.isEmpty()) {
                colleagueViewHolder.additionalInfoText.setText(engageUser.additionalInfo);
                colleagueViewHolder.additionalInfoText.setVisibility(View.VISIBLE);
            } else {
                colleagueViewHolder.additionalInfoText.setVisibility(View.GONE);
            }
        }

        if (engageUser != null) {
            colleagueViewHolder.messageText.setText(engageUser.name);
            // Label precedence example: type "S" with role "C" and no project falls through to the
            // third branch and shows the network admin label. With a project set, any type "S"
            // takes the second branch first. Type "G" always shows the guest label.
            if (engageUser.userType != null && engageUser.userType.equalsIgnoreCase("G")) {
                colleagueViewHolder.guestText.setVisibility(View.VISIBLE);
                colleagueViewHolder.guestText.setText(R.string.str_guest_user);
            } else if (project != null && engageUser.userType != null && engageUser.userType.equalsIgnoreCase("S")) {
                colleagueViewHolder.guestText.setVisibility(View.VISIBLE);
                colleagueViewHolder.guestText.setText(R.string.str_network_admin_cap);
            } else if (engageUser.userRole != null && !engageUser.userRole.isEmpty()&& engageUser.userRole.equalsIgnoreCase("C") &&
                    engageUser.userType != null && engageUser.userType.equalsIgnoreCase("S")) {
                colleagueViewHolder.guestText.setVisibility(View.VISIBLE);
                colleagueViewHolder.guestText.setText(R.string.str_network_admin_cap);
            } else if (project != null && engageUser.userRole != null && !engageUser.userRole.isEmpty()&& (engageUser.userRole.equalsIgnoreCase("G") || engageUser.userRole.equalsIgnoreCase("C"))) {
                colleagueViewHolder.guestText.setVisibility(View.VISIBLE);
                colleagueViewHolder.guestText.setText(adminLabel);
            } else {
                colleagueViewHolder.guestText.setVisibility(View.GONE);
            }
            // Reads the viewer's own presence, which defaults to "Offline" when unset; an offline
            // viewer sees no presence icons for anyone. presenceStr must be non-null because it is
            // trimmed.
            boolean isUserOfflineInPulse = PulsePreferencesUtility.INSTANCE.get(contextRef.get())
                    .getString("self_presence", "Offline").equalsIgnoreCase("Offline");
            if (!isUserOfflineInPulse
                    && engageUser.presenceStr.trim().length() > 0
                    && Utility.canShowPresence(engageUser)) {
                colleagueViewHolder.presenceIcon.setVisibility(View.VISIBLE);
                // app type 7 shows no presence icon
                if (EngageApp.getAppType() != 7) {
                    colleagueViewHolder.presenceIcon.setVisibility(View.VISIBLE);
                    colleagueViewHolder.presenceIcon.setImageResource(UiUtility.getPresenceStatusIcon(engageUser));
                    String presence = engageUser.presenceStr;
                    // A case-insensitive "On mobile" or "Online on mobile" swaps in the mobile
                    // bullet and also sets presence to 3 on the user object itself.
                    if ((presence.length() != 0 && presence.equalsIgnoreCase("On mobile"))
                            || presence.equalsIgnoreCase("Online on mobile")) {
                        colleagueViewHolder.presenceIcon.setImageResource(R.drawable.onmobile_bullet);
                        engageUser.presence = 3;
                    }
                } else {
                    colleagueViewHolder.presenceIcon.setVisibility(View.GONE);
                }
            } else {
                colleagueViewHolder.presenceIcon.setVisibility(View.GONE);
            }

            // The chat bubble is optional in the layout and is always hidden when present.
            if (colleagueViewHolder.chatBubbleIcon != null) {
                colleagueViewHolder.chatBubbleIcon.setVisibility(View.GONE);
            }

            if (showCustomStatus) {
                if (engageUser.customStatus != null && !engageUser.customStatus.isEmpty()) {
                    colleagueViewHolder.statusText.setText(engageUser.customStatus);
                    colleagueViewHolder.statusText.setVisibility(View.VISIBLE);
                } else {
                    colleagueViewHolder.statusText.setVisibility(View.GONE);
                }
            } else {
                colleagueViewHolder.statusText.setVisibility(View.GONE);
            }
        }

        if (engageUser != null) {
            colleagueViewHolder.profileImage.setVisibility(View.VISIBLE);
            // Shape 2 makes the photo circular, but only when the hierarchy already has rounding
            // params to change.
            if (Utility.getPhotoShape(contextRef.get()) == 2) {
                RoundingParams roundingParams = colleagueViewHolder.profileImage.getHierarchy().getRoundingParams();
                if (roundingParams != null) {
                    roundingParams.setRoundAsCircle(true);
                    colleagueViewHolder.profileImage.getHierarchy().setRoundingParams(roundingParams);
                }
            }
            colleagueViewHolder.profileImage.getHierarchy()
                    .setPlaceholderImage(Cache.getDefaultDrawableFromUserName(contextRef.get(), engageUser));
            // Spaces are encoded, so "my photo.png" becomes "my%20photo.png"; a default photo or a
            // null URL gives Uri.EMPTY, which leaves the name-based placeholder showing.
            colleagueViewHolder.profileImage.setImageURI(
                !engageUser.hasDefaultPhoto && engageUser.imageUrl != null ?
                Uri.parse(
                    engageUser.imageUrl
                        .replaceAll(" ", "%20")) :
                Uri.EMPTY);
        }

        // A badge needs gamification enabled both in this adapter and app-wide, and the viewer
        // must not be a guest.
        if (gamificationEnabled && AppManager.isGamification && !Engage.isGuestUser) {
            if (engageUser != null) {
                String imageUrl = engageUser.currentLevelImgUrl;
                Drawable placeholder = ContextCompat.getDrawable(contextRef.get(), R.drawable.award);
                // A level image URL wins. Without one, a missing, empty or "0" level hides the
                // badge; any other level, such as "2", shows the award placeholder with an empty
                // URI.
                if (imageUrl != null && imageUrl.length() > 0) {
                    colleagueViewHolder.badgeImage.setVisibility(View.VISIBLE);
                    try {
                        imageUrl = imageUrl.replaceAll(" ", "%20");
                        colleagueViewHolder.badgeImage.getHierarchy().setPlaceholderImage(placeholder);
                        colleagueViewHolder.badgeImage.setImageURI(Uri.parse(imageUrl));
                    } catch (Exception e) {
                        e.printStackTrace();
                        colleagueViewHolder.badgeImage.getHierarchy().setPlaceholderImage(placeholder);
                        colleagueViewHolder.badgeImage.setImageURI(Uri.EMPTY);
                    }
                } else if (engageUser.currentLevel == null
                        || engageUser.currentLevel.equals("0")
                        || engageUser.currentLevel.length() == 0) {
                    colleagueViewHolder.badgeImage.setVisibility(View.GONE);
                } else {
                    colleagueViewHolder.badgeImage.setVisibility(View.VISIBLE);
                    colleagueViewHolder.badgeImage.getHierarchy().setPlaceholderImage(placeholder);
                    colleagueViewHolder.badgeImage.setImageURI(Uri.EMPTY);
                }
            } else {
                colleagueViewHolder.badgeImage.setVisibility(View.GONE);
            }
        } else {
            colleagueViewHolder.badgeImage.setVisibility(View.GONE);
        }

        // The tag holds the position at bind time; when no listener is set, a recycled container
        // keeps whatever listener and tag it already had.
        if (itemClickListener != null) {
            colleagueViewHolder.containerView.setTag(position);
            colleagueViewHolder.containerView.setOnClickListener(itemClickListener);
        }
        if (showRightArrow) {
            colleagueViewHolder.rightIconView.setVisibility(View.VISIBLE);
        } else {
            colleagueViewHolder.rightIconView.setVisibility(View.GONE);
        }
    }

    /**
     * Inner rather than static so it can reach contextRef; the label is the fetch-more string, a
     * space, then the plural colleague name.
     */
    public class FooterHolder extends RecyclerView.ViewHolder {

        FooterHolder(View itemView) {
            super(itemView);

            TextView footer = itemView.findViewById(R.id.old_feeds_id);
            footer.setText(contextRef.get().getString(R.string.fetch_more) + " " + ConfigurationCache.ColleaguePluralName);

            // text color for footer dynamically change according to the theme.
            MAThemeUtil.INSTANCE.setThemColorTextSelector(footer);

            ProgressBar progressBar = itemView.findViewById(R.id.old_feeds_footer_progressbar);

            // footer progress bar color change dynamically according to theme
            MAThemeUtil.INSTANCE.setProgressBarColor(progressBar);

        }

    }
    /**
     * project must be non-null because teamType is read. Team type 2 or 4 uses the group name, 3
     * the department name, and any other type the project name. Nothing is redrawn, so call this
     * before rows are bound or refresh afterwards.
     */
    public void setProject(Project project) {
        this.project = project;
        adminLabel = String.format(contextRef.get().getString(R.string.str_any_admin), ConfigurationCache.ProjectSingularName);
        if(project.teamType == 2 || project.teamType == 4) {
            adminLabel = String.format(contextRef.get().getString(R.string.str_any_admin), ConfigurationCache.GroupSingularName);
        } else if(project.teamType == 3) {
            adminLabel = String.format(contextRef.get().getString(R.string.str_any_admin), ConfigurationCache.DepartmentSingularName);
        } else {
            adminLabel = String.format(contextRef.get().getString(R.string.str_any_admin), ConfigurationCache.ProjectSingularName);
        }
    }

    /**
     * Filtering runs on a worker thread and publishing on the UI thread; lastQuery and resultCount
     * persist between runs.
     */
    class ColleaguesFilter extends Filter {
        CharSequence lastQuery = "";
        int resultCount = 0;

        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            // A null constraint is treated as an empty query; the query is lowercased once for all
            // comparisons.
            String query = constraint == null ? "" : constraint.toString().toLowerCase();
            final Vector<EngageUser> users = ColleaguesRecyclerAdapter.this.users;

            final Filter.FilterResults oReturn = new Filter.FilterResults();
            int size;
            // A blank query, including one made only of spaces, returns the users vector itself
            // rather than a copy.
            if (!TextUtils.isEmpty(query.trim())) {
                final Vector<EngageUser> results = new Vector<>();
                if (!users.isEmpty()) {
                    for (int i = 0; i < users.size(); i++) {
                        EngageUser colleague = users.get(i);
                        // The quoted query makes the regex a literal substring test on the user's
                        // text. The title test trims the query, so "ann " can match the title
                        // "Anna" but not a name without the trailing space.
                        if (colleague.toString().toLowerCase().matches("(.*)" + Pattern.quote(query.toLowerCase()) + "(.*)")) {
                            results.add(colleague);
                        } else if (colleague.title != null && colleague.title.toLowerCase().contains(query.toLowerCase().trim())) {
                            results.add(colleague);
                        }
                    }
                }
                oReturn.values = results;
                size = results.size();
            } else {
                oReturn.values = users;
                size = users.size();
            }
            oReturn.count = size;

            return oReturn;
        }

        @SuppressWarnings({"unchecked"})
        @Override
        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
            // Replaces the displayed vector; resultCount keeps its old value when values is null.
            if (results.values != null) {
                items = (Vector<EngageUser>) results.values;
                resultCount = results.count;
            }
            if (!constraint.toString().trim().isEmpty()) {
                footerEnabled = false;
            }
            notifyData();
            if (decorationCallBack != null) {
                decorationCallBack.setHeaderDecorator();
            }
            // Few local matches for a new query: ask the server for more colleagues
            if (resultCount <= 3 && lastQuery != null && (constraint.length() > 0) && !lastQuery.toString().equalsIgnoreCase(constraint.toString()) && project == null) {
                String selected_locations = "";

                if (filterLocationEnabled && activityRef.get() instanceof ColleaguesListView) {
                    if (!Cache.selectedLocations.isEmpty()) {
                        selected_locations = TextUtils.join(",", Cache.selectedLocations);
                    }
                }
                // The remote search is sent only when the host activity is not a
                // ColleaguesListView; results arrive through cacheModifiedListener.
                if (!(activityRef.get() instanceof ColleaguesListView)) {
                    RequestUtility.sendSearchColleagueRequest(constraint.toString(), cacheModifiedListener, contextRef.get(), false, selected_locations);
                }
            }
            // Updated after every publish, whether or not a request was sent.
            lastQuery = constraint;

        }

    }
}
