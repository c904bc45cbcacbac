/*
 * Shows the pinned trackers inside TrackersListView. The list is filled from
 * Cache.pinnedTrackerList, and pages are asked for through RequestUtility.getPinnedTracker. Its
 * handleUI matches response messages with arg1 576. When arg2 is 4 the message text is shown as a
 * toast; otherwise an optional Boolean in obj updates isGotEmpty and the list is rebuilt. A
 * one-shot forced refresh is driven by Cache.trackerForceRefreshPinned. Unpinning a row in
 * BaseTrackerFragment.onClick calls setListData here, so removed trackers leave the list at once.
 */
package com.ms.engage.ui.trackers

import android.os.Message
import android.view.View
import android.widget.Toast

import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility
import com.ms.engage.widget.MAToast

import kotlinx.android.synthetic.main.tracker_fragment.*

class PinnedTrackerFragment : BaseTrackerFragment() {
    companion object {
        const val TAG = "PinnedTrackerFragment"
        /**
         * Holds the fragment most recently built by instance; every read of instance replaces it.
         */
        var instanceObject: PinnedTrackerFragment? = null

        val instance: PinnedTrackerFragment
            get() {
                instanceObject = PinnedTrackerFragment()
                return instanceObject as PinnedTrackerFragment
            }
    }

    // Only messages with what 1 and arg1 576 are handled here; the rest reach
    // BaseTrackerFragment.handleUI.
    override fun handleUI(message: Message) {
        if(message.what == 1){
            if(message.arg1 == 576 ){
                if(message.arg2 == 4){
                    val entity = message.obj.toString()
                    MAToast.makeText(parentActivity,entity, Toast.LENGTH_SHORT)
                } else {
                    if (message.obj != null) {
                        // A true value stops an empty pinned list from being requested again and
                        // hides the footer.
                        isGotEmpty = message.obj as Boolean
                    }
                    // Skipped once the view is gone, because setListData uses view-bound widgets.
                    if (view != null) {
                        setListData(true)
                    }
                }
                // Cleared for both the toast and the data branch, so later pulls and load-more can
                // proceed.
                isReqSend = false
            } else {
                super.handleUI(message)
            }
        } else {
            super.handleUI(message)
        }
    }

    override fun setEmptyViewText() {
        // The empty-state text combines the unwatch string with the trackers label; it is set once
        // when the view is created.
        offline_empty_text_view.text = String.format(getString(R.string.str_format_no_available), getString(R.string.unwatch) + " " + ConfigurationCache.TrackersLabel)
        offline_empty_img_view.setImageResource(R.drawable.empty_tracker_pinned)
    }

    override fun updateEmptyView() {

    }

    // A pull during a pending request only resets the flag and the spinner; otherwise pinned data
    // is reloaded from page 1.
    override fun onRefresh() {
        if(!isReqSend) {
            super.onRefresh()
            RequestUtility.getPinnedTracker(parentActivity, 1)
        } else {
            isReqSend = false
            swipeRefreshLayout.isRefreshing = false
        }
    }

    override fun sendRequest() {
        // Pages hold 200 records each
        val page = trackerList.size / 200 + 1
        RequestUtility.getPinnedTracker(parentActivity, page)
        isReqSend = true
    }

    // Rebuilds trackerList from the pinned cache, then either fetches data or builds the list.
    // Afterwards it applies the pinned forced-refresh flag.
    override fun setListData(showList: Boolean) {
        trackerList.clear()
        val list = Cache.pinnedTrackerList
        if (list != null && list.size > 0) {
            trackerList.addAll(Cache.pinnedTrackerList)
        }
        //swipe to refresh changes
        swipeRefreshLayout.isRefreshing = false
        // A fetch happens only for an empty list that did not come from a response and has no
        // reported empty result.
        if (trackerList.isEmpty() && !showList && (!Cache.isFromPostNotification || trackerList.isEmpty()) && !isGotEmpty) {
            progressBar.visibility = View.VISIBLE
            sendRequest()
        } else {
            progressBar.visibility = View.GONE
            buildListView()
        }
        // Resetting the flag before onRefresh makes the forced refresh run once; it is skipped
        // while a request is pending or after a post notification.
        if (!isReqSend && Cache.trackerForceRefreshPinned && !Cache.isFromPostNotification) {
            Cache.trackerForceRefreshPinned = false
            swipeRefreshLayout.isRefreshing = true
            isReqSend = false
            onRefresh()
        } else if (Cache.isFromPostNotification && !trackerList.isEmpty()) {
            Cache.trackerForceRefreshPinned = false
        }
    }
}
