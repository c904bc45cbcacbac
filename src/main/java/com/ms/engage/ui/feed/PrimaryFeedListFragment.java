/*
 * Shows the primary feed tab and keeps its list in step with the selected filter and the server.
 * Position 0 of the parent activity's filter uses the unread list and unread requests.
 * `setFeedListByFilter` shows the full list for any other position, while the request methods ask
 * for the full feed only at position 1. `requestPending` allows one outstanding feed request at a
 * time. It is set whenever a request goes out and cleared in `cacheModified` and `onStop`.
 * `updateUI` drives the flow: it picks the cached list, then either shows a progress bar and
 * requests data, or builds the list from cache.
 */
package com.ms.engage.ui.feed;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.communication.PushService;
import com.ms.engage.storage.RequestPreferencesManager;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class PrimaryFeedListFragment extends BaseFeedsListFragment {
    private boolean							requestPending	= false;

    /**
     * The ternary binds looser than `&&`, so the unread flag is read only when the activity exists
     * and filter 0 is selected. A missing activity falls back to the all-feeds flag.
     */
    private boolean isRefreshRequestNotSent() {
        parentActivity = getParentActivity();
        return parentActivity != null && parentActivity.selectedFilterPosition == 0 ? Cache.refreshUnreadFeedsRequestNotSent : Cache.refreshFeedsRequestNotSent;
    }

    /**
     * Sends the first-page request (offset 0, empty feed id) when this tab is not the one recorded
     * as last visible. Otherwise it only records this class as that tab and sends nothing.
     */
    private void sendRequest() {
        if (Cache.lastVisibleFeedTab != getClass()) {
            // A request goes out only if none is pending, an activity exists and was not opened
            // from a notification, and either the stored preferences allow a primary request or
            // the refresh flag is false.
            if (!requestPending && getParentActivity() != null && !parentActivity.isFromNotification() && (RequestPreferencesManager.getInstance(parentActivity).canSendPrimaryFeedReq() || !isRefreshRequestNotSent())) {
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(true);
                }

                if (parentActivity.selectedFilterPosition == 1) {
                    RequestUtility.sendPrimaryFeedRequest(parentActivity, parentActivity, 0, 304, "");
                } else {
                    RequestUtility.sendPrimaryUnreadFeedRequest(parentActivity, parentActivity, 0, 305, "");
                }

                requestPending = true;
            }
        } else {
            Cache.lastVisibleFeedTab = PrimaryFeedListFragment.class;
        }
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        // The base class handles the response first; clearing `requestPending` afterwards lets the
        // next page or refresh go out.
        final MResponse response = super.cacheModified(transaction);
        requestPending = false;
        parentActivity = getParentActivity();
        if (parentActivity == null) {
            return response;
        }

        // Unhandled responses are posted to the activity handler as what 1, with the request type
        // as arg1. Arg2 is 4 on error and 3 otherwise.
        if (!response.isHandled) {
            final Message message = parentActivity.mHandler.obtainMessage(1, transaction.requestType, response.isError ? 4 : 3);
            parentActivity.mHandler.sendMessage(message);
        }
        return response;
    }

    @Override
    public void callParentBuildFeedsList(final boolean isError) {
        super.buildFeedsList(isError);
    }

    @Override
    protected void clearData() {

    }

    @Override
    protected void forceRefresh() {
        // Recovers from an empty unread cache while the server still reports unread primary feeds.
        // `refreshFeeds(true)` bypasses the pending check.
        if (FeedsCache.unreadPrimaryFeedsList != null && FeedsCache.unreadPrimaryFeedsList.isEmpty() && !requestPending && Cache.primaryUnreadFeedCount != 0) {
            refreshFeeds(true);
        }
    }

    @Override
    public BaseFeedListActivity getParentActivity() {
        if (parentActivity == null) {
            parentActivity = (BaseFeedListActivity) getActivity();
        }
        return parentActivity;
    }

    @Override
    protected void handleMarkAsReadRequest() {
        // On the unread filter (0) every shown feed is marked read; on other filters only unseen
        // ones are. For example, with filter 1 and feeds [A unseen, B seen], only A's id is added.
        // `readFeedIDList` keeps ids from earlier calls, and the code relies on `parentActivity`
        // already being set.
        if (feedsList != null && !feedsList.isEmpty()) {
            for (int i = 0; i < feedsList.size(); i++) {
                final Feed feed = feedsList.get(i);
                if (feed.isUnseen || parentActivity.selectedFilterPosition == 0) {
                    final String feedId = feed.feedId;
                    feed.isUnseen = false;
                    readFeedIDList.add(feedId);
                    FeedsCache.unreadFeedsList.put(feedId + "", feed);
                }
            }

            if (parentActivity.selectedFilterPosition == 0) {
                isOlderFeedsRequested = false;
            }

            parentActivity.sendMarkAsReadFeedsRequest(readFeedIDList, "tab1");
            // Rebuilds the list so the cleared unseen flags show at once.
            buildFeedsList(false);
        }
    }

    @Override
    public boolean markFeedAsRead(String feedID, int position) {
        readFeedIDList.add(feedID);
        FeedsCache.getInstance().removeFeedFromCollection(feedID, FeedsCache.unreadPrimaryFeedsList);
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (parentActivity == null) {
            parentActivity = (BaseFeedListActivity) getActivity();
        }
        // `mainLayout` is non-null only once the view has been created, so this builds on
        // re-attach. The offline state is passed as the error flag.
        if (parentActivity != null && mainLayout != null) {
            buildFeedsList(!Utility.isNetworkAvailable(parentActivity));
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Registers this instance through a weak reference, so the holder does not keep a
        // destroyed fragment alive.
        _instance = new WeakReference<>(PrimaryFeedListFragment.this);
        // Each new view starts with an empty queue of ids to mark read.
        readFeedIDList = new ArrayList<>();
        updateFeedListUIWhenRequestNotSent();
        Log.d("PrimaryFeedListFragment", "onCreate() - end");
        return mainLayout;
    }

    @Override
    public void onDestroy() {
        Log.d("PrimaryFeedListFragment", "onDestroy() - begin" + this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes only when the view exists, the push service is running, and the resume does
        // not follow an activity result. The flag is cleared each time, so the next resume
        // refreshes again.
        if (getView() != null) {
            if (PushService.getPushService() != null && !isFromOnActivityResult) {
                updateUI(false);
            }
            isFromOnActivityResult = false;
        }
    }

    @Override
    public void onServiceStartCompleted() {
        super.onServiceStartCompleted();

        parentActivity = getParentActivity();

        if (parentActivity == null) {
            return;
        }
        Log.d("PrimaryFeedListFragment", "FeedsCache.primaryFeedsList " + FeedsCache.primaryFeedsList);
        setFeedListByFilter(parentActivity.selectedFilterPosition);
        updateUI(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the pending flag, so requests are not blocked after a restart even if an earlier
        // response never arrived.
        requestPending = false;
    }

    @Override
    protected void refreshFeeds(@SuppressWarnings("SameParameterValue") boolean loadFromServer) {
        // Passing `true` forces a request even while one is pending. A what 2 message with -130
        // args goes to the activity handler before the request is sent.
        if (!requestPending || loadFromServer) {
            parentActivity = getParentActivity();
            if (parentActivity == null) {
                return;
            }

            Message message = parentActivity.mHandler.obtainMessage(2, -130, -130);
            parentActivity.mHandler.sendMessage(message);
            if (parentActivity.selectedFilterPosition == 1) {
                RequestUtility.sendPrimaryFeedRequest(parentActivity, parentActivity, 0, 309, "");
            } else {
                RequestUtility.sendPrimaryUnreadFeedRequest(parentActivity, parentActivity, 0, 310, "");
            }

            requestPending = true;

            // Resets the footer flag so paging can show its footer again after the refresh.
            isFooterRemoved = false;
        }
    }

    @Override
    protected void sendOldFeedsRequest(int start, String oldFeedId) {
        if (!requestPending && getParentActivity() != null) {
            if (parentActivity.selectedFilterPosition == 1) {
                RequestUtility.sendPrimaryFeedRequest(parentActivity, parentActivity, start, 304, oldFeedId);
            } else {
                RequestUtility.sendPrimaryUnreadFeedRequest(parentActivity, parentActivity, start, 305, oldFeedId);
            }
            requestPending = true;
        }
    }

    @Override
    protected void setFeedListByFilter(int position) {
        setFeedsList(position == 0 ? FeedsCache.unreadPrimaryFeedsList : FeedsCache.primaryFeedsList);
    }

    @Override
    protected void setFeedsListState() {
        // Stops the swipe spinner only while the refresh flag for the current filter is true.
        if (mSwipeRefreshLayout != null && isRefreshRequestNotSent()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected void updateUI(boolean error) {
        if (getParentActivity() != null) {
            boolean requestNotSent = isRefreshRequestNotSent();
            setFeedListByFilter(getParentActivity().selectedFilterPosition);
            // An empty list with no error shows the progress bar and requests data only when the
            // flag is false. Otherwise the cached list is built, and a request goes out if the
            // flag is false and the fragment came from a notification.
            if (feedsList.isEmpty() && !error) {
                if (!requestNotSent) {
                    sendRequest();
                }
                showProgressBar(true);
            } else {
                buildFeedsList(false);
                if (!requestNotSent && getFromNotificationFlag()) {
                    Objects.requireNonNull(getParentActivity());
                    sendRequest();
                }
            }
        }
    }
}
