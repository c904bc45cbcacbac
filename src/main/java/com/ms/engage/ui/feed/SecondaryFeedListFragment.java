/*
 * Shows the secondary feed tab: picks the cached list for the parent activity's filter and
 * requests first pages, refreshes and older pages. Position 0 uses the unread list and unread
 * requests. `setFeedListByFilter` shows the full list for any other position, while requests ask
 * for the full feed only at position 1. `requestPending` limits the fragment to one outstanding
 * request; it is cleared in `cacheModified` and `onStop`. `updateUI` chooses between building from
 * cache and asking the server. Queued read ids are sent with the tag "tab3".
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

public class SecondaryFeedListFragment extends BaseFeedsListFragment {
    private boolean requestPending = false;

    /**
     * The ternary binds looser than `&&`, so a missing activity or a filter other than 0 reads the
     * all-secondary flag instead of the unread one.
     */
    private boolean isRefreshRequestNotSent() {
        parentActivity = getParentActivity();
        return parentActivity != null && parentActivity.selectedFilterPosition == 0 ? Cache.unreadSecondaryFeedRequestResponse : Cache.secondaryFeedRequestResponse;
    }

    /**
     * Sends the first-page request only when this class is not the recorded last visible tab.
     * Otherwise it just records this class. Unlike the primary tab, it does not check whether the
     * activity came from a notification.
     */
    private void sendRequest() {
        if (Cache.lastVisibleFeedTab != getClass()) {
            // Needs no pending request, an activity, and either the preferences allowing a
            // secondary request or the refresh flag being false.
            if (!requestPending && getParentActivity() != null && (RequestPreferencesManager.getInstance(parentActivity).canSendSecondaryFeedReq() || !isRefreshRequestNotSent())) {
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(true);
                }

                if (parentActivity.selectedFilterPosition == 1) {
                    RequestUtility.sendSecondaryFeedRequest(parentActivity, parentActivity, 0, 306, "");
                } else {
                    RequestUtility.sendSecondaryUnreadFeedRequest(parentActivity, parentActivity, 0, 307, "");
                }
                requestPending = true;
            }
        } else {
            Cache.lastVisibleFeedTab = SecondaryFeedListFragment.class;
        }
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        // Clearing the flag after the base class processes the response re-opens the fragment for
        // the next request.
        MResponse response = super.cacheModified(transaction);
        requestPending = false;
        // The activity is looked up only for unhandled responses. These post what 1 with the
        // request type, and arg2 is 4 on error and 3 otherwise.
        if (!response.isHandled) {
            parentActivity = getParentActivity();

            if (parentActivity == null) {
                return response;
            }

            Message message = parentActivity.mHandler.obtainMessage(1, transaction.requestType, response.isError ? 4 : 3);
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
        // Forces a refresh when the cached unread list is empty, nothing is pending, and the
        // unread secondary count is nonzero.
        if (FeedsCache.unreadSecondaryFeedsList.isEmpty() && !requestPending && Cache.secondaryUnreadFeedCount != 0) {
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
        // Filter 0 marks every shown feed read; other filters mark only unseen feeds. For example,
        // feeds [A seen, B unseen] on filter 1 add only B. `readFeedIDList` keeps ids from earlier
        // calls.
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

            parentActivity.sendMarkAsReadFeedsRequest(readFeedIDList, "tab3");
            // Rebuilds the list so the cleared unseen flags show at once.
            buildFeedsList(false);
        }
    }

    @Override
    public boolean markFeedAsRead(String feedID, int position) {
        readFeedIDList.add(feedID);
        FeedsCache.getInstance().removeFeedFromCollection(feedID, FeedsCache.unreadSecondaryFeedsList);
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (parentActivity == null) {
            parentActivity = (BaseFeedListActivity) getActivity();
        }
        // Builds only when the view already exists, for example on re-attach. The offline state is
        // passed as the error flag.
        if (parentActivity != null && mainLayout != null) {
            buildFeedsList(!Utility.isNetworkAvailable(parentActivity));
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Holds this fragment only weakly, so the reference does not outlive the fragment.
        _instance = new WeakReference<>(SecondaryFeedListFragment.this);
        // Each new view starts with an empty queue of ids to mark read.
        readFeedIDList = new ArrayList<>();

        updateFeedListUIWhenRequestNotSent();
        Log.d("SecondaryFeedListFragment", "onCreate() - end");
        return mainLayout;
    }

    @Override
    public void onDestroy() {
        Log.d("SecondaryFeedListFragment", "onDestroy() - begin" + this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the refresh when returning from an activity result or when the push service is not
        // running. The flag is cleared each time, so the next resume refreshes.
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
        Log.d("SecondaryFeedListFragment", "FeedsCache.secondaryFeedsList " + FeedsCache.secondaryFeedsList);
        setFeedListByFilter(parentActivity.selectedFilterPosition);
        updateUI(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Lets requests go out again after a restart even if an earlier response is still
        // outstanding.
        requestPending = false;
    }

    @Override
    protected void refreshFeeds(@SuppressWarnings("SameParameterValue") boolean loadFromServer) {
        // Passing `true` bypasses the pending check. The fragment must have a view, and the flag
        // is set before the activity lookup, so a null activity leaves it set until
        // `cacheModified` or `onStop` clears it.
        if (!requestPending || loadFromServer) {
            if (getView() == null)
                return;
            requestPending = true;

            parentActivity = getParentActivity();

            if (parentActivity == null) {
                return;
            }

            // Posts what 2 with -130 args to the activity handler before sending the offset-0
            // request.
            Message message = parentActivity.mHandler.obtainMessage(2, -130, -130);
            parentActivity.mHandler.sendMessage(message);
            if (parentActivity.selectedFilterPosition == 1) {
                RequestUtility.sendSecondaryFeedRequest(parentActivity, parentActivity, 0, 311, "");
            } else {
                RequestUtility.sendSecondaryUnreadFeedRequest(parentActivity, parentActivity, 0, 312, "");
            }
            requestPending = true;
            isFooterRemoved = false;
        }
    }

    @Override
    protected void sendOldFeedsRequest(int start, String oldFeedId) {
        if (!requestPending && getParentActivity() != null) {
            if (parentActivity.selectedFilterPosition == 1) {
                RequestUtility.sendSecondaryFeedRequest(parentActivity, parentActivity, start, 306, oldFeedId);
            } else {
                RequestUtility.sendSecondaryUnreadFeedRequest(parentActivity, parentActivity, start, 307, oldFeedId);
            }
            requestPending = true;
        }
    }

    @Override
    protected void setFeedListByFilter(int position) {
        setFeedsList(position == 0 ? FeedsCache.unreadSecondaryFeedsList : FeedsCache.secondaryFeedsList);
    }

    @Override
    protected void setFeedsListState() {
        // Stops the swipe spinner only when the refresh flag for the current filter is true.
        if (mSwipeRefreshLayout != null && isRefreshRequestNotSent()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected void updateUI(boolean error) {
        if (getParentActivity() != null) {
            boolean requestNotSent = isRefreshRequestNotSent();
            // The list is taken according to the selected filter.
            setFeedListByFilter(parentActivity.selectedFilterPosition);
            // An empty list with no error shows the progress bar and requests data only when the
            // flag is false. Otherwise the cached list is built, with a request added when coming
            // from a notification.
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
