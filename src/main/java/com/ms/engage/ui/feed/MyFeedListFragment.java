/*
 * Shows the user's own feed inside a BaseFeedListActivity, taking FeedsCache.myUnreadFeedsList at
 * filter position 0 and FeedsCache.myFeedsList otherwise. updateUI, called on resume and after
 * service start, selects the list for the filter. When the cache flag for that filter is false, it
 * asks the server through RequestUtility: a what's-new request for position 0, a feed request
 * otherwise. A requestPending flag, set by each send and cleared by cacheModified or onStop,
 * prevents duplicate requests. Unhandled responses are passed to the activity handler.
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
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class MyFeedListFragment extends BaseFeedsListFragment {

	/**
	 * Set by every send and cleared in cacheModified and onStop. Sends return early while it is
	 * true, unless refreshFeeds gets skipValidation.
	 */
	private boolean requestPending				= false;

    /**
     * Position 0 reads Cache.unreadMyFeedRequestResponse and other positions read
     * Cache.refreshMyFeedsRequestNotSent, which is also the fallback with no activity. A true
     * result suppresses requests in sendRequest and updateUI.
     */
    private boolean hasCachedResponse() {
        parentActivity = getParentActivity();
        if(parentActivity != null) {
            if (parentActivity.selectedFilterPosition == 0)
                return Cache.unreadMyFeedRequestResponse;
            else
                return Cache.refreshMyFeedsRequestNotSent;
        }
        return Cache.refreshMyFeedsRequestNotSent;
    }

	private void sendRequest() {
		// Requests only while the view exists; without a view it just records this class in
		// Cache.lastVisibleFeedTab.
		if(getView() != null) {
			if(requestPending || getParentActivity() == null)
				return;

            // Unlike refreshFeeds, both calls pass false for the first flag.
            if (!hasCachedResponse()) {
				if(mSwipeRefreshLayout != null) {
					mSwipeRefreshLayout.setRefreshing(true);
				}
				if (parentActivity.selectedFilterPosition == 1) {
					RequestUtility.sendFeedRequest(parentActivity, parentActivity, false);
				} else {
					RequestUtility.sendWhatsNewRequest(parentActivity, parentActivity,false, true);
				}
				requestPending = true;
			}
		} else {
			Cache.lastVisibleFeedTab = MyFeedListFragment.class;
		}
	}

	@Override
	public MResponse cacheModified(MTransaction transaction) {
		MResponse response = super.cacheModified(transaction);
		requestPending = false;
		parentActivity = getParentActivity();
		if (parentActivity == null)
			return response;

		if (!response.isHandled) {
			boolean isError = response.isError;
			Message message = parentActivity.mHandler.obtainMessage(1, transaction.requestType, isError ? 4 : 3);
			parentActivity.mHandler.sendMessage(message);
		}
		return response;
	}

	@Override
	public void callParentBuildFeedsList(boolean flushMem){
		super.buildFeedsList(flushMem);
	}

	@Override
    protected void clearData() {
    }

	@Override
	protected void forceRefresh() {
		// Null-safe check: refreshes only when the unread list exists but is empty while
		// Cache.feedUnreadCount is non-zero, for example 5, and nothing is pending.
		if(FeedsCache.myUnreadFeedsList != null && FeedsCache.myUnreadFeedsList.isEmpty() && !requestPending
				&& Cache.feedUnreadCount != 0) {
			refreshFeeds(true);
		}
	}

	@Override
	public BaseFeedListActivity getParentActivity() {
		if(parentActivity == null) {
			parentActivity = (BaseFeedListActivity) getActivity();
		}
		return parentActivity;
	}

	@Override
	protected void handleMarkAsReadRequest() {
		if(feedsList != null && !feedsList.isEmpty()) {
			for (int i = 0; i < feedsList.size(); i++) {
				Feed feed = feedsList.get(i);
				boolean isUnread = feed.isUnseen;
				// Position 0 marks every feed; other positions mark only isUnseen feeds. Each
				// marked feed is flagged seen, queued by id and stored in
				// FeedsCache.unreadFeedsList.
				if (isUnread || parentActivity.selectedFilterPosition == 0) {
					String feedID = feed.feedId;
					// restore isUnseen status
					feed.isUnseen = false;
					// append the unread feed
					readFeedIDList.add(feedID);
					FeedsCache.unreadFeedsList.put(feedID + "", feed);
				}
			}
			if(parentActivity.selectedFilterPosition == 0) {
				isOlderFeedsRequested = false;
			}

			// One request tagged tab4 carries every queued id; the list is then rebuilt without
			// flushing memory.
			parentActivity.sendMarkAsReadFeedsRequest(readFeedIDList, "tab4");
			buildFeedsList(false);
		}
	}

	@Override
	public boolean markFeedAsRead(String tab, int viewType) {
		// Queues the inherited feedID field and removes the tab's feed from myUnreadFeedsList; the
		// result is always false.
		readFeedIDList.add(feedID);
		FeedsCache.getInstance().removeFeedFromCollection(tab, FeedsCache.myUnreadFeedsList);
		return false;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if(parentActivity == null) {
			parentActivity = (BaseFeedListActivity) getActivity();
		}
		// Rebuilds only once a layout exists, flushing memory when offline.
		if(parentActivity != null && mainLayout != null) {
			buildFeedsList(!Utility.isNetworkAvailable(parentActivity));
		}
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container,savedInstanceState);
		_instance = new WeakReference<>(this);

		readFeedIDList			= new ArrayList<>();
		updateFeedListUIWhenRequestNotSent();
		Log.d("MyFeedListFragment", "onCreate() - end");
		return mainLayout;
	}

	@Override
	public void onDestroy() {
		Log.d("MyFeedListFragment", "onDestroy() - begin" + this);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		if(getView() != null) {
			// Unlike the mention tab, this tests for a PushService instance; the flag reset lets
			// the next resume update.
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
		if (parentActivity == null)
			return;
		
		Log.d("MyFeedListFragment", "FeedsCache.feedsList "+FeedsCache.myFeedsList);
		setFeedListByFilter(parentActivity.selectedFilterPosition);
		updateUI(false);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Clearing here allows a fresh request after returning, even if a response was lost.
		requestPending = false;
	}

	@Override
	protected void refreshFeeds(boolean skipValidation) {
		if(requestPending && !skipValidation) {
			return;
		}
		parentActivity = getParentActivity();
		if(parentActivity == null) {
			return;
		}
		// Posts message 2 with both args -130 before the request; both refresh calls pass true
		// where sendRequest passes false.
		Message message = parentActivity.mHandler.obtainMessage(2, -130, -130);
		parentActivity.mHandler.sendMessage(message);
		if (parentActivity.selectedFilterPosition == 1) {
			RequestUtility.sendFeedRequest(parentActivity, parentActivity, true);
		} else {
			RequestUtility.sendWhatsNewRequest(parentActivity, parentActivity,true, true);
		}

		requestPending = true;
		isFooterRemoved = false;
	}

	@Override
	protected void sendOldFeedsRequest(int lastId, String entityId) {
		if(requestPending) {
			return;
		}
		if(getParentActivity() == null) {
			return;
		}

		// Older pages use dedicated RequestUtility calls that take lastId and entityId, not
		// offset-based codes.
		if (parentActivity.selectedFilterPosition == 1) {
			RequestUtility.sendOlderMyFeedsRequest(parentActivity, lastId, entityId);
		} else {
			RequestUtility.sendOlderWhatsNewRequest(parentActivity, lastId, entityId, true);
		}
		requestPending = true;
	}

	@Override
	protected void setFeedListByFilter(int filterPosition) {
		ArrayList<Feed> listFeed;
		if (filterPosition == 0) {
			listFeed = FeedsCache.myUnreadFeedsList;
		} else {
			listFeed = FeedsCache.myFeedsList;
		}
		setFeedsList(listFeed);
	}

	@Override
	protected void setFeedsListState() {
		// Stops the spinner only after the current filter's flag reports a cached response.
		if(mSwipeRefreshLayout != null && hasCachedResponse()) {
			mSwipeRefreshLayout.setRefreshing(false);
		}
	}

	@Override
	protected void updateUI(boolean isSwipeRefresh) {
        if (getParentActivity() == null)
            return;
        // The flag and the list both follow the activity filter.
        boolean isRequestSent = hasCachedResponse();
        setFeedListByFilter(getParentActivity().selectedFilterPosition);
        // An empty list outside a swipe refresh shows the progress bar and requests if nothing is
        // cached. Otherwise it builds the list, requesting only when opened from a notification
        // with nothing cached.
        if (feedsList.isEmpty() && !isSwipeRefresh) {
            if (!isRequestSent) {
                sendRequest();
            }
            showProgressBar(true);
        } else {
            buildFeedsList(false);
            if (!isRequestSent && getFromNotificationFlag()) {
                getParentActivity().getClass();
                sendRequest();
            }
        }
	}
}
