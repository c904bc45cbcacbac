/*
 * Filtered tab: shows the location-based everyone cache for the user filter held by the host, and
 * hides the host's search box. Requests come in pages of 200: the first uses skip 0, and load-more
 * uses the cached count as skip.
 */
package com.ms.engage.ui.people.fragment

import android.view.View
import android.widget.LinearLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.MAColleaguesCache
import com.ms.engage.R.ViewIds
import com.ms.engage.utils.RequestUtility

class FilterColleagueFragment : BaseColleaguesFragment() {
    override fun onLoadMore() {
        // No isReqSend check here, so every load-more call sends a request.
        val skip = MAColleaguesCache.locationBaseEveryone.size
        RequestUtility.sendEveryoneFilterUserRequest(parentActivity, "200", skip.toString(), parentActivity.filterUsers)
    }

    override fun sendRequest() {
        RequestUtility.sendEveryoneFilterUserRequest(parentActivity, "200", "0", parentActivity.filterUsers)
    }

    override fun setListData(showList: Boolean) {
        userData.clear()
        parentActivity.findViewById<View>(ViewIds.search_box_layout).visibility = View.GONE
        userData.addAll(MAColleaguesCache.locationBaseEveryone)
        view!!.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).isRefreshing = false
        // Marks the load as empty before building, which keeps the footer off in the rebuild
        // branch.
        isGotEmpty = true
        // Only the first empty load sends a request; isReqSend stops repeats.
        if (userData.isEmpty() && !showList && !isReqSend) {
            view!!.findViewById<LinearLayout>(ViewIds.progressLarge).visibility = View.VISIBLE
            sendRequest()
            isReqSend = true
        } else {
            view!!.findViewById<LinearLayout>(ViewIds.progressLarge).visibility = View.GONE
            buildListView()
        }
    }
}
