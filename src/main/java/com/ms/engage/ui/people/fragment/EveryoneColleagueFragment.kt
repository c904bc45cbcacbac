/*
 * Everyone tab: lists all colleagues from the everyone cache, or from the location-based cache
 * when locations are selected. sendRequest fetches a first page of 1000 users. onLoadMore asks for
 * further pages of 200, using the cached count as the skip offset, and isReqSend blocks repeat
 * load-more calls until onRefresh clears it.
 */
package com.ms.engage.ui.people.fragment

import android.view.View
import android.widget.LinearLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.MAColleaguesCache
import com.ms.engage.Engage
import com.ms.engage.R.ViewIds
import com.ms.engage.utils.RequestUtility

class EveryoneColleagueFragment : BaseColleaguesFragment() {
    override fun onLoadMore() {
        if (parentActivity.headerBar!!.searchQuery().isEmpty() && !isReqSend) {
            if (Engage.isOfficeLocation && Cache.selectedLocations.size > 0) {
                if (MAColleaguesCache.locationBaseEveryone.size > 0) {
                    // The skip offset is the number of users already cached, so 1000 cached users
                    // ask for 200 starting at 1000.
                    val skip = MAColleaguesCache.locationBaseEveryone.size
                    RequestUtility.sendEveryoneRequest(parentActivity, "200", skip.toString(), Cache.selectedLocations)
                }
            } else {
                if (MAColleaguesCache.everyone.size > 0) {
                    val skip = MAColleaguesCache.everyone.size
                    RequestUtility.sendEveryoneRequest(parentActivity, "200", skip.toString(), Cache.selectedLocations)
                }
            }
            // This is set even when the cache was empty and nothing was sent.
            isReqSend = true
        }
    }

    override fun sendRequest() {
        if (view != null) {
            RequestUtility.sendEveryoneRequest(parentActivity, "1000", "0", Cache.selectedLocations)
            isReqSend = true
        }
    }

    override fun setListData(showList: Boolean) {
        userData.clear()

        userData.addAll(if (Cache.selectedLocations.isEmpty()) MAColleaguesCache.everyone else MAColleaguesCache.locationBaseEveryone)
        view!!.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).isRefreshing = false
        // A request goes out only for an empty list that is not forced to show, and only while
        // everyonePplReqSend is not 1.
        if (userData.isEmpty() && !showList && Cache.everyonePplReqSend != 1) {
            view!!.findViewById<LinearLayout>(ViewIds.progressLarge).visibility = View.VISIBLE
            sendRequest()
        } else {
            view!!.findViewById<LinearLayout>(ViewIds.progressLarge).visibility = View.GONE
            buildListView()
        }
        if (Cache.everyonePplReqSend == 1 && Cache.selectedLocations.isEmpty()) { // filter not selected but people request have been send
            view!!.findViewById<LinearLayout>(ViewIds.progressLarge).visibility =
                View.VISIBLE
        }
    }
}
