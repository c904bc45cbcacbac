/*
 * Following tab: shows the cached list of followed colleagues and requests a refresh once when it
 * is empty. The tab has no paging, so onLoadMore does nothing.
 */
package com.ms.engage.ui.people.fragment

import android.view.View
import android.widget.LinearLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.MAColleaguesCache
import com.ms.engage.R.ViewIds
import com.ms.engage.utils.RequestUtility

class IAmFollowingColleagueFragment : BaseColleaguesFragment() {
    override fun onLoadMore() {
    }

    override fun sendRequest() {
        if (view != null) {
            // The refresh is sent only while a view exists, and isReqSend is set only when it is
            // sent.
            RequestUtility.refreshColleaguesRequest(parentActivity)
            isReqSend = true
        }
    }

    override fun setListData(showList: Boolean) {
        userData.clear()
        val tempList = MAColleaguesCache.colleaguesList
        if(!tempList.isEmpty())
            userData.addAll(tempList)
        view!!.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).isRefreshing = false
        // Marks the list as fully loaded, so the footer stays off on rebuild.
        isGotEmpty = true
        // The isReqSend flag set in sendRequest stops a second request while the list is still
        // empty.
        if (userData.isEmpty() && !showList && !isReqSend) {
            view!!.findViewById<LinearLayout>(ViewIds.progressLarge).visibility =
                View.VISIBLE
            sendRequest()
        } else {
            view!!.findViewById<LinearLayout>(ViewIds.progressLarge).visibility =
                View.GONE
            buildListView()
        }
    }
}
