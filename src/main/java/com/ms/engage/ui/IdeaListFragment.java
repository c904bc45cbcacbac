/*
 * Shows a pull-to-refresh, paginated list of ideas inside either an IdeaListView (all ideas, or
 * one project's ideas when its projectId is set) or an IdeaCampaignDetailActivity (one campaign's
 * ideas); onCreate picks the mode from the host activity type. onResume renders whatever is
 * already cached in Cache.allIdeasList, Project.teamIdeaList or campaign.ideas, or requests page 0
 * when nothing is cached. Responses come back through handleUI, which re-reads those same cached
 * lists and passes them to updateIdeaList and then refreshAdapter. onClick turns taps on vote
 * buttons, idea rows, campaign titles and creator avatars into vote requests or new screens.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.model.Idea;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

import ms.imfusion.collection.MModelVector;

public class IdeaListFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {
    protected static String TAG = IdeaListFragment.class.getName();

    /**
     * Shared instance created lazily by getInstance and cleared in onDestroy, but only while it
     * still points at the fragment being destroyed.
     */
    private static IdeaListFragment instance = null;
    /**
     * Vector the adapter displays; updateIdeaList refills this same object rather than replacing
     * it, so the adapter's reference stays valid.
     */
    private MModelVector<Idea> ideas = new MModelVector<>();
    /**
     * In each mode only one of listView and campaignActivity is assigned by onCreate; the other
     * stays null, so every use is guarded by isCampaign.
     */
    private IdeaListView listView;
    private TextView emptyTextView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private boolean isCampaign = false;
    private IdeaCampaignDetailActivity campaignActivity;
    private LinearLayout progressLayout;
    private EmptyRecyclerView recyclerView;
    /**
     * Self-reference set in onCreate and handed out as the refresh listener and as the adapter's
     * click and load-more callbacks.
     */
    private WeakReference<IdeaListFragment> fragmentRef;

    /**
     * Set when a request is sent and cleared by handleUI only for what 1 responses with arg1 3 or
     * 4; while true, onResume will not send a second initial request.
     */
    private boolean isLoading = false;
    IdeaAdapter adapter;

    /**
     * If both the shown list and the new list are empty, only the adapter is refreshed, so the
     * empty view or the join screen can appear. A null newIdeas with ideas already shown keeps the
     * current items and just redraws.
     */
    private void updateIdeaList(MModelVector<Idea> newIdeas) {
        progressLayout.setVisibility(View.GONE);
        if ((ideas.isEmpty() && (newIdeas == null || newIdeas.isEmpty()))) {
            refreshAdapter();
        }
        else {
            if (newIdeas != null) {
                ideas.clear();
                try {
                    // Collections.sort orders the passed list in place, and callers pass the
                    // shared cache list itself, so the cache is reordered too.
                    Collections.sort(newIdeas, Cache.getInstance().new TimeComparer());
                }catch (Exception ie){
                    // keep the unsorted order if sorting fails
                }
                ideas.addAll(newIdeas);
            }
            refreshAdapter();
        }
    }

    /**
     * Pages hold 20 items; only the initial request shows the full-screen progress layout, while
     * load-more requests rely on the adapter instead.
     */
    private void requestIdeas(int pageNumber, boolean isIntialRequest) {
        if (isIntialRequest) {
            progressLayout.setVisibility(View.VISIBLE);
        }
        isLoading = true;
        // These calls pass false as the fourth argument, whereas onRefresh passes true.
        if(!isCampaign)
            RequestUtility.sendRequestToGetIdeas(listView, pageNumber, 20, false, listView.projectId);
        else
            RequestUtility.sendRequestToGetIdeasUnderIdeaCampaign(campaignActivity,pageNumber,20,false,campaignActivity.campaign.id);

    }

    /**
     * For the vote buttons, the tag's type picks the action: an Idea tag casts a vote, while a
     * String tag is treated as an idea id and opens the voter list.
     */
    @Override
    public void onClick(View view) {
        int viewId=view.getId();
        if (viewId == R.id.upvote_btn) {
            boolean isUpvote = view.getTag() instanceof Idea;
            if (isUpvote)
                voteIdea(true, (Idea) view.getTag());
            else
                openLikeMembers(true, (String) view.getTag());
        }
        else if (viewId == R.id.downvote_btn) {
            boolean isDownvote = view.getTag() instanceof Idea;
            if (isDownvote)
                voteIdea(false, (Idea) view.getTag());
            else
                openLikeMembers(false, (String) view.getTag());
        }
        else if (viewId == R.id.idea_container) {
            Idea idea = (Idea) view.getTag();
            if (idea == null)
                return;
            // Marks the host activity as having performed an action before leaving it for the
            // detail screen.
            Intent intent = new Intent(fragmentRef.get().getContext(), IdeaDetailView.class);
            intent.putExtra("id", idea.id);
            intent.putExtra("showHeaderBar", true);
            if (!isCampaign) {
                listView.makeActivityPerfromed();

            } else
                campaignActivity.isActivityPerformed = true;

            startActivity(intent);
            // Called after startActivity so the custom slide-in animation applies to the detail
            // screen being opened.
            getActivity().overridePendingTransition(R.anim.slide_in_to_top_fast, 0);

        } else if (viewId == R.id.idea_campaign_title) {
            // The campaign title's tag holds the campaign id; a null or empty id does nothing.
            String cmpId = (String) view.getTag();
            if (cmpId == null || cmpId.isEmpty())
                return;

            EngageBaseActivity baseActivity;

            if (!isCampaign) {
                baseActivity = listView;
                listView.makeActivityPerfromed();

            } else {
                baseActivity = campaignActivity;
                campaignActivity.isActivityPerformed = true;
            }
            Intent intent = new Intent(baseActivity, IdeaCampaignDetailActivity.class);
            intent.putExtra("id", cmpId);
            startActivity(intent);
        }else if(viewId == R.id.creator_profile_img){

            EngageBaseActivity activity;
            if (!isCampaign)
                activity = listView;
            else
                activity = campaignActivity;
            activity.isActivityPerformed = true;
            // The avatar's tag holds the creator's felix id. A match with Engage.felixId opens the
            // user's own profile, and any other id opens a colleague profile. Guest users get no
            // intent, so nothing opens.
            String felixId = (String) view.getTag();
            Intent intent = null;
            if (felixId.equals(Engage.felixId)) {
                if (!Engage.isGuestUser)
                    intent = new Intent(activity, SelfProfileView.class);
            } else {
                if (!Engage.isGuestUser)
                    intent = new Intent(activity, ColleagueProfileView.class);
            }
            if (intent != null) {
                intent.putExtra("felixId", felixId);
                intent.putExtra("FROM_LINK", true);
                intent.putExtra("following", "");
                intent.putExtra("currentTabNumber", 1);
                if (activity instanceof BaseActivity)
                    activity.isActivityPerformed = true;
                activity.startActivity(intent);
            }
        }
    }

    /**
     * In campaign mode, a matching Cache.ideaCampaignRefreshId forces a reload even while a
     * request is in flight, and clears that flag. Otherwise a request is sent only when nothing is
     * cached and nothing is loading; in every other case the cached list is rendered.
     */
    @Override
    public void onResume() {
        Log.d(TAG, "onResume: ");
        super.onResume();
        MModelVector<Idea> ideaList;
        if (!isCampaign) {
            // A non-empty projectId selects the project's team list; otherwise the global idea
            // list is checked.
            boolean isIdeaAvailable = (listView.projectId != null && !listView.projectId.isEmpty()) ? (Project.teamIdeaList != null && Project.teamIdeaList.size() > 0) : (Cache.allIdeasList != null && Cache.allIdeasList.size() > 0);
            if (!isIdeaAvailable && !isLoading) {
                requestIdeas(0, true);
                return;
            }
            ideaList = (listView.projectId != null && !listView.projectId.isEmpty()) ? Project.teamIdeaList : Cache.allIdeasList;

        } else {

            // With no campaign loaded yet, the screen is left untouched.
            if (campaignActivity.campaign == null)
                return;
            boolean isIdeaAvailable = campaignActivity.campaign.ideas != null && campaignActivity.campaign.ideas.size() > 0;
            if(Cache.ideaCampaignRefreshId.equalsIgnoreCase(campaignActivity.campaign.id)) {
                requestIdeas(0,true);
                Cache.ideaCampaignRefreshId="";
                return;}
            if (!isIdeaAvailable && !isLoading) {
                requestIdeas(0, true);
                return;
            }
            ideaList = campaignActivity.campaign.ideas;
        }
        updateIdeaList(ideaList);
    }

    /**
     * Updates optimistically: once the like request is sent, the local count and voted flag change
     * immediately and the list redraws. When offline or with a null idea, nothing is sent and
     * nothing changes. A null idea id is sent as an empty string.
     */
    private void voteIdea(boolean isUpvote, Idea mIdea) {
        boolean success = false;
        if (!isCampaign) {
            if (!Utility.isNetworkAvailable(listView)) {
                success = false;
            } else if (mIdea != null) {
                String id = "";
                if (mIdea.id != null)
                    id = mIdea.id;
                RequestUtility.sendIdeaLikeRequest(id, listView, isUpvote);
                success = true;
            }
        } else {
            if (!Utility.isNetworkAvailable(campaignActivity)) {
                success = false;

            } else if (mIdea != null) {
                String id = "";
                if (mIdea.id != null)
                    id = mIdea.id;
                RequestUtility.sendIdeaLikeRequest(id, campaignActivity, isUpvote);
                success = true;
            }
        }
        if (success) {
            if (isUpvote) {
                mIdea.upvoteCount += 1;
                mIdea.iUpvoted = true;
            } else {
                mIdea.downVoteCount += 1;
                mIdea.iDownVoted = true;
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears the shared Cache.allLikeList before opening the voter list, so that screen starts
     * from an empty list; "type" tells it whether to show up-voters or down-voters.
     */
    private void openLikeMembers(boolean isUpvote, String mIdeaId) {
        Cache.allLikeList.clear();

        Intent intent = new Intent(fragmentRef.get().getActivity(), LikeMembersListView.class);
        intent.putExtra("feedId", mIdeaId);
        intent.putExtra("isPost", true);
        intent.putExtra("isIdea", true);
        intent.putExtra("type", isUpvote ? "yes_vote" : "no_vote");
        EngageBaseActivity activity = !isCampaign ? listView : campaignActivity;
        activity.isActivityPerformed = true;
        startActivity(intent);
    }

    /**
     * Builds the adapter on the first call, with true as its last argument for the list screen and
     * false for a campaign, and only swaps data on later calls.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            if (!isCampaign)
                adapter = new IdeaAdapter(listView, ideas, fragmentRef.get(), recyclerView, fragmentRef.get(), true);
            else
                adapter = new IdeaAdapter(campaignActivity, ideas, fragmentRef.get(), recyclerView, fragmentRef.get(), false);
            // Footer rule at creation: setNoFooter(true) whenever there are at least 20 items, so
            // 25 items gives true.
            if (ideas.size() >= 20)
                adapter.setNoFooter(true);
            else
                adapter.setNoFooter(false);
            recyclerView.setAdapter(adapter);
        } else {
            int ideasCount = ideas.size();
            // Footer rule on later refreshes: true only for an exact multiple of 20 that is at
            // least 20. For example, 40 gives true, while 45 or 10 gives false.
            if (ideasCount % 20 == 0 && ideasCount >= 20)
                adapter.setNoFooter(true);
            else
                adapter.setNoFooter(false);
            adapter.setData(ideas);
            adapter.notifyDataSetChanged();
        }

        if (!isCampaign) {
            if (listView.projectId != null && !listView.projectId.isEmpty()) adapter.setIsFromProject(true);
        }
        if (!isCampaign) {
            // An empty list inside a project the user does not belong to makes the host show its
            // join screen. The method returns early there, so the container-hiding step below is
            // skipped.
            if (ideas.isEmpty() && listView.project != null && !listView.project.isMyGroup) {
                listView.setJointFragment();
                swipeRefreshLayout.setRefreshing(false);
                return;
            } else if (listView != null) {
                // The container is hidden only while no search query is active.
                if (listView.getSearchQuery().isEmpty())
                    listView.findViewById(R.id.container).setVisibility(View.GONE);
            }
        }
        // Reached on every path except the join-screen return, which stops its own spinner; either
        // way, no refresh spinner is left running after a redraw.
        swipeRefreshLayout.setRefreshing(false);
    }

    public static IdeaListFragment getInstance() {
        if (instance == null)
            instance = new IdeaListFragment();
        return instance;
    }

    /**
     * Every message stops the refresh spinner. For what 1, arg2 357, 404 or 365 with arg1 4 (which
     * may show a toast) or arg1 3 re-renders from the cache and clears isLoading. For what 2, arg1
     * -131 handles an empty page, -130 triggers a refresh, and in campaign mode an obj of 60
     * refreshes. Other what values are ignored; everything that is not consumed is forwarded to
     * the host's superHandleUI.
     */
    public void handleUI(Message msg) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        switch (msg.what) {
            case 1:
                if (msg.arg2 == 357 || msg.arg2 == 404 || msg.arg2 == 365) {
                    if (msg.arg1 == 4) {
                        String strMsg = (String) msg.obj;
                        if (strMsg != null && strMsg.trim().length() > 0)
                            MAToast.makeText(BaseActivity.baseIntsance.get(), strMsg, Toast.LENGTH_SHORT);
                        MModelVector<Idea> ideaList;
                        if(!isCampaign)
                        {
                            ideaList=(listView.projectId!=null && !listView.projectId.isEmpty())?Project.teamIdeaList:Cache.allIdeasList;
                        }
                        else {
                            ideaList = campaignActivity.campaign.ideas;

                        }
                        updateIdeaList(ideaList);

                        isLoading = false;
                    } else if (msg.arg1 == 3) {
                        MModelVector<Idea> ideaList;
                        if(!isCampaign)
                        {
                            ideaList=(listView.projectId!=null && !listView.projectId.isEmpty())?Project.teamIdeaList:Cache.allIdeasList;
                        }
                        else {
                            ideaList = campaignActivity.campaign.ideas;

                        }
                        updateIdeaList(ideaList);
                        isLoading = false;
                    }

                }
                // The list screen gets the message and returns here, so only campaign mode falls
                // through to the call at the end.
                if (!isCampaign) {
                    listView.superHandleUI(msg);
                    return;
                }
                break;
            case 2:
                if (msg.arg1 == -131) {
                    // A non-empty list means the page had results, so nothing is done here.
                    ArrayList<?> feedDataList = (ArrayList<?>) msg.obj;
                    if (feedDataList != null && feedDataList.size() != 0)
                        return;
                    // View.findViewById also matches the view itself, so this checks that the
                    // empty-text view is not visible. That is the case where items are already on
                    // screen and a later page came back empty, so a toast is shown and the footer
                    // state is reset.
                    if (emptyTextView.findViewById(R.id.empty_text) != null && emptyTextView.findViewById(R.id.empty_text).getVisibility() != View.VISIBLE) {
                        MAToast.makeText(BaseActivity.baseIntsance.get(), R.string.str_no_idea_available, Toast.LENGTH_SHORT);
                        adapter.setNoFooter(false);
                        adapter.notifyDataSetChanged();
                    }
                    // Clears the adapter's loading state whether or not the toast was shown.
                    adapter.setLoading(false);
                    return;
                }
                if (msg.arg1 == -130) {
                    swipeRefreshLayout.setRefreshing(true);
                    onRefresh();
                    return;
                }
                if (isCampaign && msg.obj != null && (Integer) msg.obj == 60) {
                    // A value of 60 refreshes only when the pending refresh id is this campaign's,
                    // and the id is cleared so the next onResume does not reload again.
                    if(!Cache.ideaCampaignRefreshId.equalsIgnoreCase(campaignActivity.campaign.id)) return;
                    swipeRefreshLayout.setRefreshing(true);
                    Cache.ideaCampaignRefreshId="";
                    onRefresh();
                    return;
                }
                if (!isCampaign) {
                    if (listView == null)
                        return;
                    listView.superHandleUI(msg);
                    return;
                }
                break;
            default:
                return;
        }
        // Reached only in campaign mode, for what 1 and for what 2 messages not consumed above.
        campaignActivity.superHandleUI(msg);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this)
            instance = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The weak reference is created before super.onCreate, so it exists before onCreateView
        // hands it out as the refresh listener.
        fragmentRef = new WeakReference<>(this);
        super.onCreate(savedInstanceState);
        ideas = new MModelVector<>();
        isLoading=false;
        // Any host that is not an IdeaListView is cast to IdeaCampaignDetailActivity; that cast
        // throws for any other host type.
        if (getActivity() instanceof IdeaListView) {
            isCampaign = false;
            listView = (IdeaListView) getActivity();
        } else {
            isCampaign = true;
            campaignActivity = (IdeaCampaignDetailActivity) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.idea_fragment, container, false);

        recyclerView = view.findViewById(R.id.posts_list);
        MAThemeUtil.INSTANCE.setProgressBarColor((ProgressBar) view.findViewById(R.id.Progress));
        progressLayout = (LinearLayout) view.findViewById(R.id.progress_large);
        emptyTextView = view.findViewById(R.id.empty_text);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(fragmentRef.get());
        UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout, getActivity());
        // Passes R.id.empty_text so the recycler decoration can work together with the empty-text
        // view used below.
        UiUtility.setRecyclerDecoration(recyclerView, R.id.empty_text, fragmentRef.get().getActivity(), swipeRefreshLayout);
        if(!isCampaign){
            // The empty-state text differs between the list screen and a campaign.
            emptyTextView.setText(R.string.empty_idea_msg);
        }else{
            emptyTextView.setText(R.string.empty_idea_msg_campaign);

        }
        // The empty view is attached last, after its text is set, so it appears whenever the
        // adapter has no items.
        recyclerView.setEmptyView(emptyTextView);
        return view;
    }

    /**
     * Next page number from the item count: 0 items gives page 1, 20 gives page 2, 25 gives
     * 25/20+2 = 3, and 40 gives page 3.
     */
    @Override
    public void onLoadMore() {
        int pageNumber;
        if (ideas.size() % 20 != 0)
            pageNumber = (ideas.size() / 20) + 2;
        else
            pageNumber = (ideas.size() / 20) + 1;
        requestIdeas(pageNumber, false);
    }

    /**
     * Reloads from page 0, asking for as many items as are currently cached but never fewer than
     * 20. So 35 cached ideas request 35, while 12 team ideas request 20. In campaign mode, 0 or 8
     * ideas request 20, and 45 request 45.
     */
    @Override
    public void onRefresh() {
        int totalItemNumber=20;
        if(!isCampaign) {
            if (listView.projectId != null && !listView.projectId.isEmpty())
                totalItemNumber=Math.max(totalItemNumber, Project.teamIdeaList.size());
            else if(Cache.allIdeasList.size()>20)
                totalItemNumber=Cache.allIdeasList.size();
            RequestUtility.sendRequestToGetIdeas(listView, 0, totalItemNumber, true, listView.projectId);
        }

        else {
            totalItemNumber=campaignActivity.campaign.ideas.size()>0?campaignActivity.campaign.ideas.size():20;
            RequestUtility.sendRequestToGetIdeasUnderIdeaCampaign(campaignActivity,0,totalItemNumber>=20?totalItemNumber:20,true,campaignActivity.campaign.id);
        }
    }


}
