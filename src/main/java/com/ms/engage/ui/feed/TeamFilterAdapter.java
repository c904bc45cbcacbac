/*
 * Lists recently active teams as toggleable filter chips for the feed screen. The constructor
 * snapshots `MATeamsCache.recentActiveTeam` into `teams`. Selection lives in the shared
 * `Cache.selectedFilterTeam` set rather than in the adapter. A click toggles a team's id there,
 * tells the activity through `filterTeamChange`, and rebinds that row. The row then draws as
 * selected or unselected from the set.
 */
package com.ms.engage.ui.feed;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.R;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;

public class TeamFilterAdapter extends RecyclerView.Adapter<TeamFilterAdapter.FilterViewHolder> {
    ArrayList<Project> teams = new ArrayList<>();
    BaseFeedListActivity activity;

    public TeamFilterAdapter(BaseFeedListActivity baseFeedListActivity) {
        // `setData` uses only the cache, so calling it before `activity` is assigned is fine.
        // Later cache changes appear only if `setData` is called again.
        setData();
        this.activity = baseFeedListActivity;
    }

    @Override
    public int getItemCount() {
        return teams.size();
    }

    @Override
    public void onBindViewHolder(final FilterViewHolder holder, final int position) {
        final Project project = teams.get(position);
        holder.teamName.setText(project.name);
        processView(holder.teamImage, project);

        // Recycled holders keep old styling, so each branch resets the typeface, border, text
        // colour and check mark. A selected team gets bold text in the theme colour and a 5-pixel
        // theme-coloured border.
        if (Cache.selectedFilterTeam.contains(project.id)) {
            holder.teamName.setTypeface(Typeface.DEFAULT_BOLD);
            MAThemeUtil.INSTANCE.setTextViewThemeColor(holder.teamName);
            RoundingParams roundingParams = holder.teamImage.getHierarchy().getRoundingParams();
            if (roundingParams != null) {
                roundingParams.setBorder(MAThemeUtil.INSTANCE.getThemeColor(activity), 5);
            }
            // The rounding params are set back on the hierarchy after the border changes.
            holder.teamImage.getHierarchy().setRoundingParams(roundingParams);
            holder.checkImage.setVisibility(View.VISIBLE);
        } else {
            RoundingParams roundingParams = holder.teamImage.getHierarchy().getRoundingParams();
            if (roundingParams != null) {
                roundingParams.setBorder(ContextCompat.getColor(activity,R.color.whiteDark), 5);
            }
            holder.teamImage.getHierarchy().setRoundingParams(roundingParams);
            holder.teamName.setTextColor(ContextCompat.getColor(activity,R.color.black));
            holder.teamName.setTypeface(Typeface.DEFAULT);
            holder.itemContainer.setBackgroundResource(0);
            holder.checkImage.setVisibility(View.GONE);

        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles membership: a team not in the set is added, and one already in it is
                // removed.
                if (!Cache.selectedFilterTeam.contains(project.id)) {
                    Cache.selectedFilterTeam.add(project.id);
                } else {
                    Cache.selectedFilterTeam.remove(project.id);
                }
                if (activity != null) {
                    activity.filterTeamChange();
                }
                // Rebinds only this row, which redraws it from the updated set.
                TeamFilterAdapter.this.notifyItemChanged(position);
            }
        });
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FilterViewHolder(LayoutInflater.from(activity).inflate(R.layout.team_filter_item, parent, false));
    }

    /**
     * Shows a team's avatar, and does nothing if the view or team is null. Photo shape 2 rounds
     * the image as a circle and assigns a colour when `bgColor` is 0. The URI is empty when the
     * team has a default photo or no URL; otherwise spaces are encoded, so "a b.png" becomes
     * "a%20b.png".
     */
    public void processView(SimpleDraweeView imageView, Project project) {
        if (imageView == null || project == null) {
            return;
        }
        imageView.setVisibility(View.VISIBLE);

        if (Utility.getPhotoShape(activity) == 2) {
            RoundingParams roundingParams = imageView.getHierarchy().getRoundingParams();
            if (roundingParams != null) {
                roundingParams.setRoundAsCircle(true);

                imageView.getHierarchy().setRoundingParams(roundingParams);
            }
            if (project.bgColor == 0) {
                project.bgColor = UiUtility.getNextColor();
            }
        }
        imageView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromConvName(activity, project));
        Uri uri = !project.hasDefaultPhoto ? (project.profileImageUrl == null ? Uri.EMPTY : Uri.parse(project.profileImageUrl.replaceAll(" ", "%20"))) : Uri.EMPTY;
        imageView.setImageURI(uri);
    }

    public void setData() {
        // Replaces the list rather than appending, so repeated calls do not duplicate teams.
        teams.clear();
        teams.addAll(MATeamsCache.recentActiveTeam);
    }

    /**
     * Non-static so it can read the adapter's `activity` for colours. Rows must contain
     * `team_img`, `team_name`, `container` and `check_img`.
     */
    class FilterViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView teamImage;
        TextView teamName;
        View itemContainer;
        View checkImage;

        public FilterViewHolder(View itemView) {
            super(itemView);
            teamImage = itemView.findViewById(R.id.team_img);
            teamName = itemView.findViewById(R.id.team_name);
            itemContainer = itemView.findViewById(R.id.container);
            // The check image is cast to `ImageView` and tinted with `theme_color` in `SRC_IN`
            // mode, so only its opaque pixels take the colour.
            checkImage = itemView.findViewById(R.id.check_img);
            ((ImageView) checkImage).setColorFilter(ContextCompat.getColor(activity,R.color.theme_color), PorterDuff.Mode.SRC_IN);
        }
    }
}
