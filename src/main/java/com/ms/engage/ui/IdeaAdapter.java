/*
 * A filterable RecyclerView adapter with two view types: idea rows (0) and a footer (1) that
 * starts paging. It keeps the full list in allIdeas and the shown list in ideas. setData resets
 * both to the same list, and the filter swaps ideas for the matching subset. Binding the footer
 * sets loading and posts onLoadMore, so setLoading(false) is needed before another page is asked
 * for.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.R;
import com.ms.engage.model.Idea;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.util.Locale;

import ms.imfusion.collection.MModelVector;

/**
 * The ideas list: title, campaign (when showCampaign), status and time, and the vote buttons, then
 * a footer that asks for the next page. Taps on the row (idea_container), the votes and the
 * campaign go to the list's click listener with the idea, or the campaign id, as tag.
 */
public class IdeaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    final Activity activity;
    final View.OnClickListener clickListener;
    final RecyclerView recyclerView;
    final OnLoadMoreListener loadMoreListener;
    final boolean showCampaign;
    /**
     * This is the unfiltered list; filtering always searches it, not the shown list.
     */
    private MModelVector<Idea> allIdeas;
    /**
     * This is the list on screen. It is the same object as allIdeas when unfiltered, else a
     * filtered list.
     */
    private MModelVector<Idea> ideas;
    private boolean noFooter;
    /**
     * Set when the footer is bound, so repeated binds ask for one page at most; only setLoading
     * clears it.
     */
    private boolean loading;
    private boolean isFromProject;

    public IdeaAdapter(Activity activity, MModelVector<Idea> ideas, View.OnClickListener clickListener, RecyclerView recyclerView,
                       OnLoadMoreListener loadMoreListener, boolean showCampaign) {
        this.activity = activity;
        this.clickListener = clickListener;
        this.recyclerView = recyclerView;
        this.loadMoreListener = loadMoreListener;
        this.showCampaign = showCampaign;
        setData(ideas);
    }

    public void setData(MModelVector<Idea> ideas) {
        allIdeas = ideas;
        this.ideas = ideas;
    }

    public void setNoFooter(boolean noFooter) {
        this.noFooter = noFooter;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /** Ideas of one team: the team is not repeated on each row. */
    public void setIsFromProject(boolean isFromProject) {
        this.isFromProject = isFromProject;
    }

    @Override
    public int getItemCount() {
        // The footer row is added only for a non-empty list shown unfiltered, checked by identity.
        // With 10 ideas and no filter the count is 11; after a filter matching 3 it is 3, so no
        // paging starts from a filtered view.
        return ideas.size() + (noFooter || ideas.isEmpty() || ideas != allIdeas ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        return position < ideas.size() ? 0 : 1;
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
            // The row, both vote buttons and the campaign label all report to the same listener,
            // each with its own tag set in binding.
            view.setOnClickListener(clickListener);
            view.findViewById(R.id.upvote_btn).setOnClickListener(clickListener);
            view.findViewById(R.id.downvote_btn).setOnClickListener(clickListener);
            view.findViewById(R.id.idea_campaign_title).setOnClickListener(clickListener);
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 1) {
            if (!loading && loadMoreListener != null) {
                loading = true;
                // Posted rather than called, so the listener runs after the current bind returns.
                recyclerView.post(loadMoreListener::onLoadMore);
            }
            return;
        }
        Idea idea = ideas.get(position);
        View view = holder.itemView;
        view.setTag(idea);
        ((TextView) view.findViewById(R.id.idea_title)).setText(Utility.decodeTags(idea.title));
        TextView campaign = view.findViewById(R.id.idea_campaign_title);
        campaign.setVisibility(showCampaign && idea.parentCampaignName != null ? View.VISIBLE : View.GONE);
        campaign.setText(idea.parentCampaignName);
        // The campaign label is tagged with the campaign id, not the idea, even when it is hidden.
        campaign.setTag(idea.parentCampaignId);
        // Builds status · team · time and skips empty parts. Status "Open", team "Sales" and a
        // time give "Open · Sales · <time>"; inside a team with no status only the time is left.
        String info = idea.status != null ? idea.status : "";
        if (!isFromProject && idea.teamName != null && !idea.teamName.isEmpty())
            info = info.isEmpty() ? idea.teamName : info + " · " + idea.teamName;
        if (idea.timeOfLastActivity > 0)
            info = info + (info.isEmpty() ? "" : " · ") + TimeUtility.formatTime(idea.timeOfLastActivity);
        ((TextView) view.findViewById(R.id.idea_info)).setText(info);
        bindVote(view.findViewById(R.id.upvote_btn), activity.getString(R.string.str_upvote), idea.upvoteCount, idea.iUpvoted, idea);
        bindVote(view.findViewById(R.id.downvote_btn), activity.getString(R.string.str_downvote), idea.downVoteCount, idea.iDownVoted, idea);
        SimpleDraweeView image = view.findViewById(R.id.creator_profile_img);
        // A missing or default photo sets Uri.EMPTY; otherwise spaces in the URL become %20.
        image.setImageURI(idea.creatorImgUrl != null && !Utility.isDefaultPhoto(idea.creatorImgUrl) ? Uri.parse(idea.creatorImgUrl.replace(" ", "%20")) : Uri.EMPTY);
    }

    /** A vote the user has not given yet votes; one already given opens the list of voters. */
    private void bindVote(TextView button, String label, int count, boolean voted, Idea idea) {
        // Reads as the label followed by the count, e.g. "<label> (4)"; the theme colour marks the
        // user's own vote, grey the others.
        button.setText(label + " (" + count + ")");
        button.setTextColor(voted ? MAThemeUtil.INSTANCE.getThemeColor(activity) : Color.GRAY);
        // The tag type is what separates the two actions: the idea id for a vote already given,
        // the idea itself otherwise.
        button.setTag(voted ? idea.id : idea);
        // In a closed campaign only votes already given stay enabled, so no new vote can be cast
        // there.
        button.setEnabled(!idea.isParentCampaignClose || voted);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The query and the titles are both lower-cased with the default locale, so
                // matching ignores case; the query is also trimmed.
                String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
                MModelVector<Idea> matches = new MModelVector<>();
                // An empty query hands back allIdeas itself, which brings the footer back through
                // the identity check in getItemCount.
                if (query.isEmpty())
                    matches = allIdeas;
                else
                    for (Idea idea : allIdeas)
                        if (idea.title != null && idea.title.toLowerCase(Locale.getDefault()).contains(query))
                            matches.add(idea);
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                ideas = (MModelVector<Idea>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
