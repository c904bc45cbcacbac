/*
 * Shows the secondary team-wall feed list of the parent project screen, choosing between an empty
 * state, a spinner with a first request, or the list itself. The global
 * Cache.isProjectSecondRefreshFeedsRequestsent flag decides this: sendRequest and refreshFeeds
 * send a secondary status-type request at offset 0 and set the flag, and buildFeedsList reads it.
 * Paging goes through sendOldFeedsRequest, guarded by the static olderFeedsRequested flag that
 * setIsOlderFeedsRequested resets. cacheModified reports unhandled transaction results to the
 * parent's handler, and onServiceStartCompleted binds the project's secondaryTeamfeeds, requests,
 * then builds.
 */
package com.ms.engage.ui.feed.team;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class ProjectWallSecondaryFragment extends BaseProjectWallFeedsListFragment {
    /**
     * Static, so one flag is shared by every instance of this fragment; once set it blocks further
     * older-feed requests until setIsOlderFeedsRequested clears it.
     */
    private static boolean olderFeedsRequested = false;

    /**
     * Sends the first page (offset 0, empty updatedAt) only when no request is recorded yet, the
     * project is loaded, and the user is a member or the group is public. A non-member who fails
     * that test, because a request was already sent or the group is private, gets the join
     * fragment instead.
     */
    private void sendRequest() {
        if (!Cache.isProjectSecondRefreshFeedsRequestsent && getParentActivity().project != null && (getParentActivity().project.isMyGroup || !getParentActivity().project.isPrivate)) {
            RequestUtility.sendTeamWallSecondaryStatusTypeRequest(getParentActivity().projectId, getParentActivity().project.teamType, getParentActivity(), 0, "");
            Cache.isProjectSecondRefreshFeedsRequestsent = true;
        } else if (getParentActivity().project != null && !getParentActivity().project.isMyGroup) {
            parentActivity.setJointFragment();
        }
    }

    @Override
    protected void buildFeedsList(boolean needReloadButton) {
        // Returns when onCreateView has not yet stored this fragment in the weak reference.
        if (_instance == null || _instance.get() == null)
            return;

        Log.d("ProjectWallSecondaryFragment", "I am in " + _instance.get().getClass());
        // Rebinds feedsList to the project's secondaryTeamfeeds, so the checks below see current
        // data.
        setFeedListForChild();
        // After a request has gone out, an empty list is treated as a real empty result and the
        // empty state shows. Before that, an empty list only means nothing was asked for, so the
        // spinner shows and sendRequest runs.
        if (Cache.isProjectSecondRefreshFeedsRequestsent) {
            if (feedsList == null || feedsList.isEmpty()) {
                mainLayout.findViewById(R.id.empty_data_layout).setVisibility(View.VISIBLE);
                mainLayout.findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);
                // updateUI passes true when the network is unavailable; the reload label then
                // routes clicks to this fragment's own click handler.
                if (needReloadButton) {
                    ((TextView) mainLayout.findViewById(R.id.empty_list_label)).setText(R.string.empty_feed_list_msg);
                    mainLayout.findViewById(R.id.click_to_reload).setVisibility(View.VISIBLE);
                    mainLayout.findViewById(R.id.click_to_reload).setOnClickListener(_instance.get());
                } else {
                    ((TextView) mainLayout.findViewById(R.id.empty_list_label)).setText(R.string.empty_feed_list_msg);
                    mainLayout.findViewById(R.id.view_all).setVisibility(View.GONE);
                    mainLayout.findViewById(R.id.click_to_reload).setVisibility(View.GONE);
                }
                feedRecyclerView.setVisibility(View.VISIBLE);
                mainLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);

                // A non-member whose list is still empty after the request is moved to the join
                // fragment.
                if (getView() != null && parentActivity != null && !parentActivity.project.isMyGroup && feedsList.isEmpty()) {
                    mainLayout.findViewById(R.id.empty_data_layout).setVisibility(View.VISIBLE);
                    parentActivity.setJointFragment();
                }
            } else {
                if (mainLayout.findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE) {
                    mainLayout.findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
                }
                super.buildFeedsList(false);
                feedRecyclerView.setVisibility(View.VISIBLE);
                mainLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
            }
        } else {
            if (feedsList == null || feedsList.isEmpty()) {
                if (mainLayout.findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE)
                    mainLayout.findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
                mainLayout.findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
                sendRequest();
            } else {
                if (mainLayout.findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE) {
                    mainLayout.findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
                }
                feedRecyclerView.setVisibility(View.VISIBLE);
                super.buildFeedsList(false);
                mainLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);

                // Once the secondary list has items, the parent's feedContainer is hidden if it is
                // showing.
                if (parentActivity.findViewById(R.id.feedContainer).getVisibility() == View.VISIBLE)
                    parentActivity.findViewById(R.id.feedContainer).setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void forceRefresh() {
        // Refreshes only when the secondary list exists but is empty and no request was sent yet;
        // a null list does nothing.
        if (getParentActivity().project.secondaryTeamfeeds != null && getParentActivity().project.secondaryTeamfeeds.isEmpty() &&
                !Cache.isProjectSecondRefreshFeedsRequestsent) {
            refreshFeeds(true);
        }
    }

    protected void loadFeeds() {
    }

    @Override
    protected void refreshFeeds(boolean isForceRefresh) {
        // isForceRefresh bypasses the once-only flag; the handler gets what 2 with both args -130.
        if (!Cache.isProjectSecondRefreshFeedsRequestsent ||
                isForceRefresh) {
            // Notify the screen's handler before the refresh request goes out
            Message message = getParentActivity().mHandler.obtainMessage(2, -130, -130);
            getParentActivity().mHandler.sendMessage(message);
            RequestUtility.sendTeamWallSecondaryStatusTypeRequest(getParentActivity().projectId, getParentActivity().project.teamType, getParentActivity(), 0, "");
            Cache.isProjectSecondRefreshFeedsRequestsent = true;
        }
    }

    protected void setFeedsListState() {
        if (mSwipeRefreshLayout != null) {
            // The swipe spinner shows only while no request is recorded as sent.
            mSwipeRefreshLayout.setRefreshing(!Cache.isProjectSecondRefreshFeedsRequestsent);
        }
    }

    @Override
    protected boolean isOlderFeedsRequested() {
        return olderFeedsRequested;
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        // The base class handles the transaction first; only responses it leaves unhandled are
        // forwarded, as what 1 with the transaction's requestType in arg1.
        MResponse response = super.cacheModified(transaction);
        if (!response.isHandled) {
            Message message = null;
            // Report the finished request to the screen: 3 on success, 4 on error
            if ((response.isError == false)) {
                message = getParentActivity().mHandler.obtainMessage(1, transaction.requestType, 3);
            } else {
                message = getParentActivity().mHandler.obtainMessage(1, transaction.requestType, 4);
            }
            getParentActivity().mHandler.sendMessage(message);
        }
        return response;
    }

    @Override
    public boolean markFeedAsRead(String feedID, int position) {
        // Records the id for a later read request and drops it from
        // FeedsCache.unreadPrimaryFeedsList; always returns false.
        readFeedIDList.add(feedID);
        FeedsCache.getInstance().removeFeedFromCollection(feedID, FeedsCache.unreadPrimaryFeedsList);
        return false;
    }

    @Override
    protected void sendOldFeedsRequest() {
        // Example: with 20 feeds loaded, it requests offset 20 with the updatedAt of the feed at
        // index 19; with an empty list, offset 0 and "". Nothing is sent once the count reaches
        // MAX_FEEDS_LIST_SIZE, and a null list returns without setting the flag.
        if (!olderFeedsRequested) {
            if (feedsList == null) return;
            int feedCount = feedsList.size();
            feedCount = (feedCount > 0) ? feedsList.size() : 0;
            if (feedCount < MAX_FEEDS_LIST_SIZE) {
                String updatedAt = "";
                if (feedCount != 0) {
                    updatedAt = feedsList.get(feedCount - 1).updatedAt;
                }
                RequestUtility.sendTeamWallSecondaryStatusTypeRequest(getParentActivity().projectId, getParentActivity().project.teamType, getParentActivity(), feedCount, updatedAt);
                olderFeedsRequested = true;
            }
        }
    }

    @Override
    protected boolean setIsOlderFeedsRequested(boolean status) {
        olderFeedsRequested = status;
        return olderFeedsRequested;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance when the activity is recreated.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // buildFeedsList requires this reference; readFeedIDList starts empty each time the view
        // is created.
        _instance = new WeakReference<>(this);

        readFeedIDList = new ArrayList<>();
        Log.d("ProjectWallSecondaryFragment", "onCreateView() - end");
        return mainLayout;
    }

    @Override
    public void onDestroy() {
        Log.d("ProjectWallSecondaryFragment", "onDestroy() - begin" + this);
        super.onDestroy();
    }

    @Override
    protected void clearData() {
    }

    @Override
    protected void updateUI() {
        // Network availability decides whether the empty state offers a reload button.
        if (getView() != null)
            buildFeedsList(!Utility.isNetworkAvailable(getParentActivity()));
    }

    @Override
    protected void handleMarkAsReadRequest() {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getView() != null) {
            // Rebuilds only while the push service runs, and skips a resume caused by an activity
            // result; the flag is cleared each time, so only that one resume is skipped.
            if (PushService.isRunning && !isFromOnActivityResult)
                updateUI();
            isFromOnActivityResult = false;
        }
    }

    @Override
    public void onServiceStartCompleted() {
        super.onServiceStartCompleted();

        Log.d("ProjectWallSecondaryFragment", "parentActivity.project.secondaryTeamfeeds " + getParentActivity().project.secondaryTeamfeeds);
        setFeedListForChild();
        // The request is sent before building, so if it goes out here the flag is already set and
        // an empty list shows the empty state rather than the spinner.
        sendRequest();
        buildFeedsList(false);
    }

    @Override
    protected void setFeedListForChild() {
        // The secondary tab always reads the project's secondaryTeamfeeds.
        setFeedsList(getParentActivity().project.secondaryTeamfeeds);
    }
}
