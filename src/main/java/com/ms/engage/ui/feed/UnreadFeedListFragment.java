/*
 * Shows the unread ("what's new") feeds under their own tab and keeps them apart from the screen's
 * unread/all filter. requestPending blocks a second load while one is out: it is set when a
 * request is sent and cleared on stop and on each cache result. Results the base list does not
 * handle are posted to the parent's handler as what 1, which hands them back to this tab while it
 * is on screen. Reading a feed, one at a time or all at once, removes it from the unread cache and
 * from the shown rows.
 */
package com.ms.engage.ui.feed;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.RequestUtility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * The "Unread" tab: what's new (FeedsCache.myUnreadFeedsList, requests 61/62), whatever the
 * screen's filter. A feed read here leaves the list.
 */
public class UnreadFeedListFragment extends BaseFeedsListFragment {
    /**
     * True from sending a newest or older request until a cache result or onStop.
     */
    private boolean requestPending;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        _instance = new WeakReference<>(this);
        // Ids read since this view was made, sent by handleMarkAsReadRequest.
        readFeedIDList = new ArrayList<>();
        updateFeedListUIWhenRequestNotSent();
        return mainLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getView() != null) {
            // Skipped once right after onActivityResult; the flag is then reset so the next resume
            // reloads.
            if (PushService.getPushService() != null && !isFromOnActivityResult)
                updateUI(false);
            isFromOnActivityResult = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        requestPending = false;
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        MResponse response = super.cacheModified(transaction);
        // Any result clears the pending flag, even one the base list handled.
        requestPending = false;
        if (getParentActivity() != null && !response.isHandled) {
            // arg1 carries the request type; arg2 is 4 on error, else 3.
            Message message = parentActivity.mHandler.obtainMessage(1, transaction.requestType, response.isError ? 4 : 3);
            parentActivity.mHandler.sendMessage(message);
        }
        return response;
    }

    @Override
    protected void setFeedListByFilter(int position) {
        // The position is ignored: this tab always shows the unread cache.
        setFeedsList(FeedsCache.myUnreadFeedsList);
    }

    @Override
    protected void refreshFeeds(boolean force) {
        // force sends even while a request is pending; without a parent activity nothing is sent.
        if ((requestPending && !force) || getParentActivity() == null)
            return;
        parentActivity.mHandler.sendMessage(parentActivity.mHandler.obtainMessage(2, -130, -130));
        RequestUtility.sendWhatsNewRequest(parentActivity, parentActivity, true, true);
        // isFooterRemoved is reset so the list can load older pages again.
        requestPending = true;
        isFooterRemoved = false;
    }

    @Override
    protected void sendOldFeedsRequest(int offset, String updatedFrom) {
        if (requestPending || getParentActivity() == null)
            return;
        RequestUtility.sendOlderWhatsNewRequest(parentActivity, offset, updatedFrom, true);
        requestPending = true;
    }

    @Override
    protected void updateUI(boolean error) {
        if (getParentActivity() == null)
            return;
        setFeedListByFilter(0);
        // An empty cache with no error fetches and shows progress; after an error the empty list
        // is drawn.
        if (feedsList.isEmpty() && !error) {
            refreshFeeds(false);
            showProgressBar(true);
        } else {
            buildFeedsList(false);
        }
    }

    @Override
    protected void handleMarkAsReadRequest() {
        if (feedsList == null || feedsList.isEmpty())
            return;
        for (Feed feed : feedsList) {
            feed.isUnseen = false;
            readFeedIDList.add(feed.feedId);
            // Each feed is marked seen and kept in the read map under its id as a string.
            FeedsCache.unreadFeedsList.put(feed.feedId + "", feed);
        }
        isOlderFeedsRequested = false;
        parentActivity.sendMarkAsReadFeedsRequest(readFeedIDList, "tab5");
        // The unread cache is emptied, so the rebuilt list shows no rows.
        FeedsCache.getInstance().emptyWhatsNewFeeds(null);
        setFeedListByFilter(0);
        buildFeedsList(false);
    }

    @Override
    public boolean markFeedAsRead(String feedId, int position) {
        readFeedIDList.add(feedId);
        FeedsCache.getInstance().removeFeedFromCollection(feedId, FeedsCache.myUnreadFeedsList);
        // The cache removal happens whatever the position; true only when a row was removed.
        if (position >= 0 && position < feedsList.size()) {
            feedsList.remove(position);
            return true;
        }
        return false;
    }
}
