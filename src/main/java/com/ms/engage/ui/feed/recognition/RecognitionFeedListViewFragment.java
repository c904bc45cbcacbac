/*
 * Shows the recognition award feed drawn from FeedsCache.recognitionFeedList, switching between a
 * spinner, an empty-state panel and the recycler depending on whether
 * Cache.recognitionFeedRequestResponse says a response has arrived. updateUI sends the first
 * request when none has come back, then calls buildFeedsList to render. cacheModified lets the
 * base class handle each response, clears the pending flag and posts the outcome to the activity
 * handler. feedRequestPending gates refreshFeeds and sendOldFeedsRequest so requests are not
 * queued repeatedly, and loadFeeds resets the list, scroll position and flag before running
 * updateUI again.
 */
package com.ms.engage.ui.feed.recognition;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class RecognitionFeedListViewFragment extends BaseRecognitionFeedListFragment {

    /**
     * Set true when a request is queued and cleared in cacheModified and loadFeeds; refreshFeeds
     * skips while it is true unless forced, and sendOldFeedsRequest always skips.
     */
    private boolean feedRequestPending = false;
    protected boolean isFromOnActivityResult = false;

    @Override
    protected void buildFeedsList(boolean flag) {
        // Stops when the fragment's weak reference is gone, since the reload click listener below
        // needs a live instance.
        if (_instance == null || _instance.get() == null) {
            return;
        }

        setFeedListByFilter();
        // Once a response has arrived, an empty list shows the empty panel; flag is true when
        // updateUI finds no network, which adds a tap-to-reload link, otherwise the view-all and
        // reload controls are hidden.
        if (Cache.recognitionFeedRequestResponse) {
            if (feedsList != null && !feedsList.isEmpty()) {
                if (mainLayout.findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE) {
                    mainLayout.findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
                }
                super.buildFeedsList(false);
            } else {
                mainLayout.findViewById(R.id.empty_data_layout).setVisibility(View.VISIBLE);
                mainLayout.findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);
                if (flag) {
                    ((TextView) mainLayout.findViewById(R.id.empty_list_label)).setText(R.string.empty_feed_list_msg);
                    mainLayout.findViewById(R.id.click_to_reload).setVisibility(View.VISIBLE);
                    mainLayout.findViewById(R.id.click_to_reload).setOnClickListener(_instance.get());
                } else {
                    ((TextView) mainLayout.findViewById(R.id.empty_list_label)).setText(R.string.empty_feed_list_msg);
                    mainLayout.findViewById(R.id.view_all).setVisibility(View.GONE);
                    mainLayout.findViewById(R.id.click_to_reload).setVisibility(View.GONE);
                }
            }

            feedRecyclerView.setVisibility(View.VISIBLE);
            mainLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
        } else {
            // No response yet, so an empty list means loading is still under way and the spinner
            // shows instead of the empty panel.
            if (feedsList == null || feedsList.isEmpty()) {
                if (mainLayout.findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE) {
                    mainLayout.findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
                }
                mainLayout.findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
            } else {
                if (mainLayout.findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE) {
                    mainLayout.findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
                }
                feedRecyclerView.setVisibility(View.VISIBLE);
                super.buildFeedsList(false);
                mainLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
            }
        }

        // Runs after either branch, so any empty result expands the parent's tab layout.
        if (feedsList.isEmpty()) {
            parentActivity.expandTabLayout();
        }
    }

    @Override
    protected void setFeedsListState() {

        if (null != mSwipeRefreshLayout) {
            // The refresh indicator stays on while no response has come, unless the screen was
            // opened from a post notification and the cached list already has items.
            if (!Cache.recognitionFeedRequestResponse && (!Cache.isFromPostNotification || FeedsCache.recognitionFeedList.isEmpty())) {
                mSwipeRefreshLayout.setRefreshing(true);
            } else {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Building visibility of views in feed tab view
     */
    @Override
    protected void updateUI() {

        // Same condition as setFeedsListState; request type 0 with an empty timestamp asks for the
        // newest page.
        if (!Cache.recognitionFeedRequestResponse && (!Cache.isFromPostNotification || FeedsCache.recognitionFeedList.isEmpty())) {
            feedRequestPending = false;
            RequestUtility.sendRecognitionFeedRequest(parentActivity, 0, getActivity(), "", "");
            feedRequestPending = true;
        }
        // Passing true when offline makes the empty state offer a reload link.
        if (Utility.isNetworkAvailable(parentActivity)) {
            buildFeedsList(false);
        } else {
            buildFeedsList(true);
        }
    }

    @Override
    public MResponse cacheModified(final MTransaction transaction) {
        // The base class processes the response first; the activity handler then gets message 1
        // with the request type in arg1 and arg2 set to 4 on error or 3 on success.
        MResponse response = super.cacheModified(transaction);
        feedRequestPending = false;
        if (response.isError) {
            Message message = parentActivity.mHandler.obtainMessage(1, transaction.requestType, 4);
            parentActivity.mHandler.sendMessage(message);
        } else {
            Message message = parentActivity.mHandler.obtainMessage(1, transaction.requestType, 3);
            parentActivity.mHandler.sendMessage(message);
        }
        return response;
    }

    public void loadFeeds() {
        // Starts over by discarding the rendered list, scrolling to the top, re-enabling the
        // footer and clearing the pending flag so updateUI is free to request again.
        feedsList = new ArrayList<>();
        if (feedRecyclerView != null && feedRecyclerView.getLayoutManager() != null) {
            feedRecyclerView.getLayoutManager().scrollToPosition(0);
        }
        isFooterRemoved = false;
        feedRequestPending = false;
        updateUI();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        readFeedIDList = new ArrayList<>();
        PulsePreferencesUtility.INSTANCE.get(getContext());

        return mainLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-renders on resume only while the push service runs and the resume did not follow an
        // activity result; the flag is reset afterwards so only that one resume is skipped.
        if (PushService.isRunning && !isFromOnActivityResult) {
            updateUI();
        }
        isFromOnActivityResult = false;
    }

    @Override
    protected void refreshFeeds(boolean refresh) {
        // A forced refresh bypasses the pending guard; message 2 goes to the activity before a GET
        // for the latest 20 award feeds is queued.
        if (!feedRequestPending || refresh) {
            String url = Constants.JSON_GET_URL + "v2/recognitions/get_award_feeds.json";
            url += "?limit=20";
            Message message = parentActivity.mHandler.obtainMessage(2, -130, -130);
            parentActivity.mHandler.sendMessage(message);
            Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 480, null, Cache.responseHandler, parentActivity, "", 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
            feedRequestPending = true;
        }
    }

    @Override
    protected void sendOldFeedsRequest(int requestType, String feedId) {
        if (!feedRequestPending) {
            // requestType acts as a count of loaded items: for n above 0 the updatedAt of item n-1
            // is the paging cursor, so 20 uses item 19, the last of a first page of 20; 0 sends an
            // empty cursor.
            String updateAt = requestType == 0 ? "" : feedsList.get(requestType - 1).updatedAt;
            RequestUtility.sendRecognitionFeedRequest(parentActivity, requestType, getActivity(), "", updateAt);
            feedRequestPending = true;
        }
    }

    /**
     * Binds the shared cache list directly; being protected, it can be overridden to supply a
     * different list.
     */
    protected void setFeedListByFilter() {
        setFeedsList(FeedsCache.recognitionFeedList);
    }
}
