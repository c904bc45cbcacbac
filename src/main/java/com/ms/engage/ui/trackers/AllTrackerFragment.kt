/*
 * Shows the full tracker list inside TrackersListView. The list is filled from
 * Cache.allTrackerList, and further pages are asked for through RequestUtility.getAllTracker.
 * Responses arrive in handleUI as messages with arg1 575. When arg2 is 4 the message text is shown
 * as a toast; otherwise an optional Boolean in obj sets isGotEmpty and the list is rebuilt. The
 * isReqSend flag, inherited from BaseTrackerFragment, marks a pending request and is cleared
 * whenever a 575 message is handled.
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

class AllTrackerFragment : BaseTrackerFragment() {
    companion object {
        const val TAG = "AllTrackerFragment"
        /**
         * Holds the fragment most recently built by instance.
         */
        var instanceObject: AllTrackerFragment? = null

        /**
         * Each read creates a new fragment and overwrites instanceObject with it.
         */
        val instance: AllTrackerFragment
            get() {
                instanceObject = AllTrackerFragment()
                return instanceObject as AllTrackerFragment
            }
    }

    // Only messages with what 1 and arg1 575 are handled here; all others go to
    // BaseTrackerFragment.handleUI.
    override fun handleUI(message: Message) {
        if(message.what == 1){
            if(message.arg1 == 575){
                if(message.arg2 == 4){
                    val entity = message.obj.toString()
                    MAToast.makeText(parentActivity,entity, Toast.LENGTH_SHORT)
                } else {
                    if (message.obj != null) {
                        // When true, setListData stops asking for data on an empty list and
                        // buildListView drops the loading footer.
                        isGotEmpty = message.obj as Boolean
                    }
                    // view is null after the view is destroyed, and setListData touches view-bound
                    // widgets.
                    if (view != null) {
                        // Passing true keeps an empty response from triggering yet another
                        // request.
                        setListData(true)
                    }
                }
                // Cleared on both branches so that a later pull or load-more can send again.
                isReqSend = false
            } else {
                super.handleUI(message)
            }
        } else {
            super.handleUI(message)
        }
    }

    override fun setEmptyViewText() {
    }

    override fun updateEmptyView() {
        // Fills the empty-state text with the configured trackers label.
        offline_empty_text_view.text = String.format(getString(R.string.str_format_no_available), ConfigurationCache.TrackersLabel)
        offline_empty_img_view.setImageResource(R.drawable.empty_tracker)
    }

    // A pull while a request is pending sends nothing; it clears the flag and stops the spinner.
    override fun onRefresh() {
        if(!isReqSend) {
            super.onRefresh()
            // A refresh always starts again from page 1.
            RequestUtility.getAllTracker(parentActivity, 1)
        } else {
            isReqSend = false
            swipeRefreshLayout.isRefreshing = false
        }
    }

    override fun sendRequest(){
        // Pages hold 200 records each
        val page = trackerList.size/ 200 + 1
        RequestUtility.getAllTracker(parentActivity, page)
        isReqSend = true
    }

    // Copies the cache into trackerList, then either requests data or builds the list. It then
    // runs a one-shot forced refresh when Cache.trackerForceRefreshAll is set.
    override fun setListData(showList: Boolean) {
        trackerList.clear()
        val list = Cache.allTrackerList
        if (list != null && list.size > 0) {
            trackerList.addAll(Cache.allTrackerList)
        }
        swipeRefreshLayout.isRefreshing = false

        // Requests only when nothing is cached, the call did not come from a response (showList
        // false) and no empty result has been reported.
        if (trackerList.isEmpty() && !showList && (!Cache.isFromPostNotification || trackerList.isEmpty()) && !isGotEmpty) {
            progressBar.visibility = View.VISIBLE
            sendRequest()
        } else {
            progressBar.visibility = View.GONE
            buildListView()
        }
        // The flag is reset before onRefresh, so a forced refresh fires once, and never while a
        // request is pending or after a post notification.
        if (!isReqSend && Cache.trackerForceRefreshAll && !Cache.isFromPostNotification) {
            Cache.trackerForceRefreshAll = false
            swipeRefreshLayout.isRefreshing = true
            isReqSend = false
            onRefresh()
        } else if (Cache.isFromPostNotification && !trackerList.isEmpty()) {
            Cache.trackerForceRefreshAll = false
        }
    }
}
