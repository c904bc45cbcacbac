/*
 * Shows feeds that mention the user inside a BaseFeedListActivity. Filter position 0 shows the
 * unread list from FeedsCache, and any other position shows the all-mentions list. Lifecycle hooks
 * and service start call updateUI, which picks the list for the current filter and asks the server
 * through RequestUtility when no response is cached yet. One requestPending flag blocks
 * overlapping requests: each send sets it, and cacheModified or onStop clears it. Responses the
 * base class leaves unhandled are forwarded to the activity's handler.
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

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class MentionFeedListFragment extends BaseFeedsListFragment {

	/**
	 * True from sending a request until cacheModified or onStop runs. While it is set,
	 * sendRequest, sendOldFeedsRequest and refreshFeeds return early, unless refreshFeeds is
	 * called with skipValidation.
	 */
	private boolean requestPending				= false;

	/**
	 * Uses the unread-response flag for position 0 and the all-mentions flag for other positions,
	 * and the latter when no activity is attached. It also stores the activity in parentActivity,
	 * which callers then rely on.
	 */
	private boolean hasCachedResponse() {
        parentActivity = getParentActivity();
        if(parentActivity != null) {
            if (parentActivity.selectedFilterPosition == 0) {
                return Cache.unreadMentionFeedRequestResponse;
            } else {
                return Cache.mentionFeedRequestResponse;
            }
        }
        return Cache.mentionFeedRequestResponse;
    }

	private void sendRequest() {
		// A request goes out only when Cache.lastVisibleFeedTab names a different class than this
		// one; otherwise the else branch just stores this class again.
		if (Cache.lastVisibleFeedTab != getClass()) {
			if (requestPending || getParentActivity() == null)
				return;
			// Sends when the preferences manager allows a mention request or when no response is
			// cached for the current filter. parentActivity was set by getParentActivity in the
			// guard above.
			if (RequestPreferencesManager.getInstance(parentActivity).canSendMentionFeedReq() 
					|| !hasCachedResponse()) {
				if(mSwipeRefreshLayout != null) {
					mSwipeRefreshLayout.setRefreshing(true);
				}
				// Position 1 sends the mentioned-feed request with type 45 from offset 0; every
				// other position sends the unread-mentions request with type 308.
				if (parentActivity.selectedFilterPosition == 1) {
					RequestUtility.sendMentionedFeedRequest(parentActivity, 0, 45, parentActivity, "");
				} else {
					RequestUtility.sendMentionsUnreadFeedRequest(parentActivity, parentActivity, 0, 308,"");
				}
				requestPending = true;
			}
		} else {
			Cache.lastVisibleFeedTab = MentionFeedListFragment.class;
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
		// Refreshes only when the unread mention list is empty while Cache.mentionFeedCount is
		// non-zero, for example a count of 3 with no loaded feeds, and no request is pending.
		if(FeedsCache.unreadmyMentionedFeedsList.isEmpty() && !requestPending
				&& Cache.mentionFeedCount != 0) {
			refreshFeeds(true);
		}
	}

	@Override
	public BaseFeedListActivity getParentActivity() {
		// Fetches the hosting activity lazily and stays null before attachment, which is why every
		// caller checks for null.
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
				// With the unread filter, position 0, every listed feed is marked; with the other
				// filter, only feeds flagged isUnseen. Each marked feed is flagged seen, its id is
				// queued and it is stored in FeedsCache.unreadFeedsList under its id.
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
			// Sends all queued ids in one request tagged tab2, then rebuilds the list without
			// flushing memory.
			parentActivity.sendMarkAsReadFeedsRequest(readFeedIDList, "tab2");
			buildFeedsList(false);
		}
	}

	@Override
	public boolean markFeedAsRead(String tab, int viewType) {
		// Adds the inherited feedID field, not a parameter, to the queue, then hands tab and the
		// unread mention list to removeFeedFromCollection; it always returns false.
		readFeedIDList.add(feedID);
		FeedsCache.getInstance().removeFeedFromCollection(tab, FeedsCache.unreadmyMentionedFeedsList);
		return false;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if(parentActivity == null) {
			parentActivity = (BaseFeedListActivity) getActivity();
		}
		// Rebuilds only when the layout already exists, flushing memory when no network is
		// available.
		if(parentActivity != null && mainLayout != null) {
			buildFeedsList(!Utility.isNetworkAvailable(parentActivity));
		}
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container,savedInstanceState);
		// The weak reference lets static code reach this fragment without keeping it alive; each
		// new view also starts an empty read-id queue.
		_instance = new WeakReference<>(this);

		readFeedIDList			= new ArrayList<>();
		updateFeedListUIWhenRequestNotSent();
        android.util.Log.d("MentionFeedList", "onCreate() - end");
		return mainLayout;
	}

	@Override
	public void onDestroy() {
        android.util.Log.d("MentionFeedList", "onDestroy() - begin" + this);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		if(getView() != null) {
			// Updates only while PushService reports running, and skips the one resume that
			// follows an activity result; resetting the flag lets the next resume update again.
			if (PushService.isRunning && !isFromOnActivityResult) {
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
		
		Log.d("", "FeedsCache.myMentionedFeedsList "+FeedsCache.myMentionedFeedsList);
		setFeedListByFilter(parentActivity.selectedFilterPosition);
		updateUI(false);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Clearing the flag here lets a later session send again even if the earlier response
		// never arrived.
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
		// Posts message 2 with both args -130 to the activity handler before sending the refresh.
		Message message = parentActivity.mHandler.obtainMessage(2, -130, -130);
		parentActivity.mHandler.sendMessage(message);
		// Refresh uses types 48 and 313 instead of 45 and 308, and resets isFooterRemoved so the
		// list footer can be handled again.
		if (parentActivity.selectedFilterPosition == 1) {
			RequestUtility.sendMentionedFeedRequest(parentActivity, 0, 48, parentActivity,"");
		} else {
			RequestUtility.sendMentionsUnreadFeedRequest(parentActivity, parentActivity, 0, 313, "");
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

		// Pages from lastId with the same types as sendRequest, passing entityId through.
		if (parentActivity.selectedFilterPosition == 1) {
			RequestUtility.sendMentionedFeedRequest(parentActivity, lastId, 45, parentActivity, entityId);
		} else {
			RequestUtility.sendMentionsUnreadFeedRequest(parentActivity, parentActivity, lastId, 308,entityId);
		}
		requestPending = true;
	}

	@Override
	protected void setFeedListByFilter(int filterPosition) {
		ArrayList<Feed> listFeed;
		if (filterPosition == 0) {
			listFeed = FeedsCache.unreadmyMentionedFeedsList;
		} else {
			listFeed = FeedsCache.myMentionedFeedsList;
		}
		setFeedsList(listFeed);
	}

	@Override
	protected void setFeedsListState() {
		// Stops the spinner only once a response for the current filter is cached, so it keeps
		// spinning while the first load is outstanding.
		if(mSwipeRefreshLayout != null && hasCachedResponse()) {
			mSwipeRefreshLayout.setRefreshing(false);
		}
	}

	@Override
	protected void updateUI(boolean isVisible) {
		if (getParentActivity() == null)
			return;
        // The flag and the list both follow the activity filter.
        boolean isRequestSent = hasCachedResponse();
        setFeedListByFilter(getParentActivity().selectedFilterPosition);
        // An empty list outside a visible update shows the progress bar and requests data if none
        // is cached. Otherwise it builds the list, and requests only when opened from a
        // notification with nothing cached.
        if (feedsList.isEmpty() && !isVisible) {
            if (!isRequestSent) {
                sendRequest();
            }
            showProgressBar(true);
        } else {
            buildFeedsList(false);
            if(!isRequestSent && getFromNotificationFlag()) {
                getParentActivity().getClass();
                sendRequest();
            }
        }
	}
}
