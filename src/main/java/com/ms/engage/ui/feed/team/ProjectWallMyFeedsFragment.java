/*
 * Shows a team wall's "my feeds" list, taken from the parent activity's project.myFeedsTeamfeeds
 * and loaded through RequestUtility.sendTeamWallMyFeedsRequest. buildFeedsList reads the global
 * Cache.isProjectMyFeedsRefreshFeedsRequestsent flag and the list to choose between an empty
 * message, a loading spinner that starts the first request, and the rendered feeds. First-page
 * requests use offset 0 and an empty timestamp, and older pages continue from the last item. The
 * Cache flag and the static older-feeds flag are shared by all instances and suppress repeat
 * requests while set.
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

public class ProjectWallMyFeedsFragment extends BaseProjectWallFeedsListFragment {
    /**
     * One flag for all instances because it is static. sendOldFeedsRequest sets it and will not
     * send again while it stays set; the base class can change it through
     * setIsOlderFeedsRequested.
     */
    private static boolean mIsOlderFeedsRequested = false;

    /**
     * Requests the first page only when none is flagged and the user belongs to the project or it
     * is public, and sets the flag right away. If that check fails for a non-member, the parent
     * switches to the join screen instead, covering a private team as well as a public one already
     * requested.
     */
    private void sendRequest() {
        if (!Cache.isProjectMyFeedsRefreshFeedsRequestsent && getParentActivity().project != null && (getParentActivity().project.isMyGroup || !getParentActivity().project.isPrivate)) {
            RequestUtility.sendTeamWallMyFeedsRequest(getParentActivity().projectId, getParentActivity().project.teamType, getParentActivity(), 0, "");
            Cache.isProjectMyFeedsRefreshFeedsRequestsent = true;
        } else if (getParentActivity().project != null && !getParentActivity().project.isMyGroup) {
            this.parentActivity.setJointFragment();
        }
    }

    @Override
    protected void buildFeedsList(boolean isNetworkNotAvailable) {
        // The weak self reference is set in onCreateView, so before that, or once it is cleared,
        // the method does nothing.
        if (_instance != null && _instance.get() != null) {
            Log.d("ProjectWallMyFeedsFragment", "I am in " + _instance.get().getClass());
            setFeedListForChild();
            // Once a request is flagged, an empty list is shown as empty rather than as loading.
            if (Cache.isProjectMyFeedsRefreshFeedsRequestsent) {
                if (feedsList == null || feedsList.isEmpty()) {
                    mainLayout.findViewById(R.ViewIds.empty_data_layout).setVisibility(View.VISIBLE);
                    mainLayout.findViewById(R.ViewIds.empty_list_label).setVisibility(View.VISIBLE);
                    if (isNetworkNotAvailable) {
                        ((TextView) mainLayout.findViewById(R.ViewIds.empty_list_label)).setText(R.string.empty_feed_list_msg);
                        mainLayout.findViewById(R.ViewIds.click_to_reload).setVisibility(View.VISIBLE);
                        // Without a network, a reload link is shown whose clicks go to this
                        // fragment.
                        mainLayout.findViewById(R.ViewIds.click_to_reload).setOnClickListener(_instance.get());
                    } else {
                        ((TextView) mainLayout.findViewById(R.ViewIds.empty_list_label)).setText(R.string.empty_feed_list_msg);
                        mainLayout.findViewById(R.ViewIds.view_all).setVisibility(View.GONE);
                        mainLayout.findViewById(R.ViewIds.click_to_reload).setVisibility(View.GONE);
                    }
                    feedRecyclerView.setVisibility(View.VISIBLE);
                    mainLayout.findViewById(R.ViewIds.progress_large).setVisibility(View.GONE);
                    // A member, or a list that is not empty, stops here with the empty state
                    // visible; otherwise a non-member is sent to the join screen.
                    if (getView() == null || this.parentActivity == null || this.parentActivity.project.isMyGroup || !this.feedsList.isEmpty()) {
                        return;
                    }
                    // The empty layout is kept visible while the parent switches to the join
                    // screen.
                    mainLayout.findViewById(R.ViewIds.empty_data_layout).setVisibility(View.VISIBLE);
                    this.parentActivity.setJointFragment();
                    return;
                }
                // A visibility of 0 is View.VISIBLE, so the layout is hidden only when it is
                // currently shown.
                if (mainLayout.findViewById(R.ViewIds.empty_data_layout).getVisibility() == 0) {
                    mainLayout.findViewById(R.ViewIds.empty_data_layout).setVisibility(View.GONE);
                }
                super.buildFeedsList(false);
                feedRecyclerView.setVisibility(View.VISIBLE);
                mainLayout.findViewById(R.ViewIds.progress_large).setVisibility(View.GONE);
            } else if (feedsList == null || feedsList.isEmpty()) {
                if (mainLayout.findViewById(R.ViewIds.empty_data_layout).getVisibility() == 0) {
                    mainLayout.findViewById(R.ViewIds.empty_data_layout).setVisibility(View.GONE);
                }
                mainLayout.findViewById(R.ViewIds.progress_large).setVisibility(View.VISIBLE);
                sendRequest();
            } else {
                if (mainLayout.findViewById(R.ViewIds.empty_data_layout).getVisibility() == 0) {
                    mainLayout.findViewById(R.ViewIds.empty_data_layout).setVisibility(View.GONE);
                }
                feedRecyclerView.setVisibility(View.VISIBLE);
                super.buildFeedsList(false);
                mainLayout.findViewById(R.ViewIds.progress_large).setVisibility(View.GONE);
                if (this.parentActivity.findViewById(R.ViewIds.feedContainer).getVisibility() == 0) {
                    this.parentActivity.findViewById(R.ViewIds.feedContainer).setVisibility(View.GONE);
                    return;
                }
                return;
            }
        }
    }

    @Override
    protected void clearData() {
    }

    @Override
    protected void forceRefresh() {
        // Refreshes only an existing but empty list with no request flagged; true lets
        // refreshFeeds send even though its own check would also pass.
        if (getParentActivity().project.myFeedsTeamfeeds != null && getParentActivity().project.myFeedsTeamfeeds.isEmpty() && !Cache.isProjectMyFeedsRefreshFeedsRequestsent) {
            refreshFeeds(true);
        }
    }

    @Override
    protected void handleMarkAsReadRequest() {

    }

    @Override
    protected boolean isOlderFeedsRequested() {
        return mIsOlderFeedsRequested;
    }

    protected void loadFeeds() {
    }

    @Override
    public boolean markFeedAsRead(String feedID, int position) {
        // Adds the ID to readFeedIDList and removes the feed from the unread primary list in
        // FeedsCache; the method always returns false.
        readFeedIDList.add(feedID);
        FeedsCache.getInstance().removeFeedFromCollection(feedID, FeedsCache.unreadPrimaryFeedsList);
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment object across configuration changes, so only the view is rebuilt,
        // and onCreateView then resets _instance and readFeedIDList.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Must come after the base class builds mainLayout, because buildFeedsList checks this
        // reference before doing anything.
        _instance = new WeakReference<>(this);
        this.readFeedIDList = new ArrayList<>();
        Log.d("ProjectWallMyFeedsFragment", "onCreateView() - end");
        return this.mainLayout;
    }

    @Override
    public void onDestroy() {
        Log.d("ProjectWallMyFeedsFragment", "onDestroy() - begin" + this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getView() != null) {
            // The list is rebuilt only if PushService is running and this resume is not right
            // after an activity result; clearing the marker means only that one resume is skipped.
            if (PushService.isRunning && !this.isFromOnActivityResult) {
                updateUI();
            }
            this.isFromOnActivityResult = false;
        }
    }

    @Override
    public void onServiceStartCompleted() {
        super.onServiceStartCompleted();
        Log.d("ProjectWallMyFeedsFragment", "parentActivity.project.myFeedsTeamfeeds " + getParentActivity().project.myFeedsTeamfeeds);
        setFeedListForChild();
        // If sendRequest sets the flag here, the build below shows feeds or the empty message
        // instead of sending again.
        sendRequest();
        buildFeedsList(false);
    }

    @Override
    protected void sendOldFeedsRequest() {
        // Continues from the end of the list: 15 feeds give offset 15 and the updatedAt of item
        // 14, and an empty list gives offset 0 with an empty timestamp. No request is made for a
        // null list, for MAX_FEEDS_LIST_SIZE feeds or more, or while an older-feeds request is
        // flagged.
        if (!mIsOlderFeedsRequested) {
            if (this.feedsList != null) {
                int size = this.feedsList.size();
                if (size <= 0) {
                    size = 0;
                }
                String updatedAt = "";
                if (size < MAX_FEEDS_LIST_SIZE) {
                    if (size != 0) {
                        updatedAt = this.feedsList.get(size - 1).updatedAt;
                    }
                    RequestUtility.sendTeamWallMyFeedsRequest(getParentActivity().projectId, getParentActivity().project.teamType, getParentActivity(), size, updatedAt);
                    mIsOlderFeedsRequested = true;
                }
            }
        }
    }

    @Override
    protected void setFeedListForChild() {

        this.setFeedsList(getParentActivity().project.myFeedsTeamfeeds);

    }

    @Override
    protected boolean setIsOlderFeedsRequested(boolean isOlderFeedsRequested) {
        // Writes the shared static flag and returns the same value.
        mIsOlderFeedsRequested = isOlderFeedsRequested;
        return isOlderFeedsRequested;
    }

    protected void setFeedsListState() {
        if (this.mSwipeRefreshLayout != null) {
            // The swipe indicator is shown only while no refresh request is flagged.
            this.mSwipeRefreshLayout.setRefreshing(!Cache.isProjectMyFeedsRefreshFeedsRequestsent);
        }
    }

    @Override
    protected void refreshFeeds(boolean callRequestable) {
        // true sends even when a request is already flagged. A message is posted to the parent's
        // handler first, then the first page is requested and the flag is set.
        if (!Cache.isProjectMyFeedsRefreshFeedsRequestsent || callRequestable) {
            Message msg = getParentActivity().mHandler.obtainMessage(2, -130, -130);
            getParentActivity().mHandler.sendMessage(msg);
            RequestUtility.sendTeamWallMyFeedsRequest(getParentActivity().projectId, getParentActivity().project.teamType, getParentActivity(), 0, "");
            Cache.isProjectMyFeedsRefreshFeedsRequestsent = true;
        }
    }

    @Override
    protected void updateUI() {
        if (getView() != null) {
            buildFeedsList(!Utility.isNetworkAvailable(getParentActivity()));
        }
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        MResponse response = super.cacheModified(transaction);
        // Only responses the base class did not handle are passed on, as message 1 with the
        // transaction's request type and 4 for an error or 3 for success.
        if (!response.isHandled) {
            if (response.isError) {
                Message responseHandler = getParentActivity().mHandler.obtainMessage(1, transaction.requestType, 4);
                getParentActivity().mHandler.sendMessage(responseHandler);
            } else {
                Message responseHandler = getParentActivity().mHandler.obtainMessage(1, transaction.requestType, 3);
                getParentActivity().mHandler.sendMessage(responseHandler);
            }
        }
        return response;
    }
}
