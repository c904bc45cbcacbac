/*
 * A RecyclerView adapter with campaign rows (type 0) and a trailing footer (type 1) that starts
 * paging when it is bound. Rows reuse the idea row layout with the vote buttons hidden, and the
 * campaign label shows the team instead. The list is held by reference and replaced by setData.
 * The loading flag is set by binding the footer and cleared only through setLoading.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.R;
import com.ms.engage.model.IdeaCampaign;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import ms.imfusion.collection.MModelVector;

/**
 * The idea campaigns list: title, team, status and number of ideas per campaign, then a footer
 * that asks for the next page. A tap on a row (idea_container, tagged with its campaign) goes to
 * the list's click listener.
 */
public class IdeaCampaignRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    final Activity activity;
    final View.OnClickListener clickListener;
    final RecyclerView recyclerView;
    final OnLoadMoreListener loadMoreListener;
    /**
     * Swapped by setData with no notify call here.
     */
    private MModelVector<IdeaCampaign> campaigns;
    private boolean noFooter;
    private boolean loading;
    private boolean isFromProject;

    public IdeaCampaignRecyclerAdapter(Activity activity, MModelVector<IdeaCampaign> campaigns, View.OnClickListener clickListener,
                                       RecyclerView recyclerView, OnLoadMoreListener loadMoreListener) {
        this.activity = activity;
        this.campaigns = campaigns;
        this.clickListener = clickListener;
        this.recyclerView = recyclerView;
        this.loadMoreListener = loadMoreListener;
    }

    public void setData(MModelVector<IdeaCampaign> campaigns) {
        this.campaigns = campaigns;
    }

    public void setNoFooter(boolean noFooter) {
        this.noFooter = noFooter;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /** Campaigns of one team: the team is not repeated on each row. */
    public void setIsFromProject(boolean isFromProject) {
        this.isFromProject = isFromProject;
    }

    @Override
    public int getItemCount() {
        // A footer follows any non-empty list unless noFooter is set: 20 campaigns give 21 items,
        // and an empty list gives 0.
        return campaigns.size() + (noFooter || campaigns.isEmpty() ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        return position < campaigns.size() ? 0 : 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == 1) {
            view = LayoutInflater.from(activity).inflate(R.layout.old_feeds_footer_layout, parent, false);
            MAThemeUtil.INSTANCE.setProgressBarColor((ProgressBar) view.findViewById(R.id.old_feeds_footer_progressbar));
            ((TextView) view.findViewById(R.id.old_feeds_id)).setText(R.string.fetching_older);
        } else {
            view = LayoutInflater.from(activity).inflate(R.layout.idea_list_item, parent, false);
            view.setOnClickListener(clickListener);
            // The vote buttons are hidden when the row is created and binding never shows them, so
            // recycled rows keep them hidden. Only the row itself gets the listener.
            view.findViewById(R.id.upvote_btn).setVisibility(View.GONE);
            view.findViewById(R.id.downvote_btn).setVisibility(View.GONE);
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 1) {
            // Loading is set before posting, so rebinding the footer while a page loads asks for
            // nothing more until setLoading(false).
            if (!loading && loadMoreListener != null) {
                loading = true;
                recyclerView.post(loadMoreListener::onLoadMore);
            }
            return;
        }
        IdeaCampaign campaign = campaigns.get(position);
        View view = holder.itemView;
        view.setTag(campaign);
        ((TextView) view.findViewById(R.id.idea_title)).setText(Utility.decodeTags(campaign.title));
        TextView team = view.findViewById(R.id.idea_campaign_title);
        // The team shows only outside a team's view and when the campaign has a team name. Text
        // and visibility are reset on every bind because rows are recycled.
        team.setVisibility(!isFromProject && campaign.teamName != null && !campaign.teamName.isEmpty() ? View.VISIBLE : View.GONE);
        team.setText(campaign.teamName);
        // Shows the status, if any, then the idea count. Status "Open" with 12 ideas reads "Open ·
        // 12 <str_ideas>"; with no status it reads "12 <str_ideas>".
        String status = campaign.status != null ? campaign.status + " · " : "";
        ((TextView) view.findViewById(R.id.idea_info)).setText(status + campaign.ideasCount + " " + activity.getString(R.string.str_ideas));
        SimpleDraweeView image = view.findViewById(R.id.creator_profile_img);
        // A null or default photo URL sets Uri.EMPTY; otherwise spaces are encoded as %20.
        image.setImageURI(campaign.creatorImgUrl != null && !Utility.isDefaultPhoto(campaign.creatorImgUrl)
                ? Uri.parse(campaign.creatorImgUrl.replace(" ", "%20")) : Uri.EMPTY);
    }
}
