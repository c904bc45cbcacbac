/*
 * Fills the colleague list from the followers held in MAColleaguesCache. When that cache is empty
 * it shows the progress view and asks the server for the followers once.
 */
package com.ms.engage.ui.people.fragment

import android.view.View
import android.widget.LinearLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.MAColleaguesCache
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility

class MyFollowerColleagueFragment : BaseColleaguesFragment() {
    override fun onLoadMore() {
    }


    override fun sendRequest() {
        if (view != null) {
            RequestUtility.sendMyFollowersRequest(parentActivity, null, null, true)
            // Marks the request as sent so later empty reloads do not start another one.
            isReqSend = true
        }
    }

    override fun setListData(showList: Boolean) {
        userData.clear()
        val vector = MAColleaguesCache.followers
        if (vector.isNotEmpty()) {
            userData.addAll(vector)
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        isGotEmpty = true
        // Only an empty list with showList false and no earlier request triggers a fetch; e.g. an
        // empty cache on a first load shows progress and calls sendRequest, while a second empty
        // call builds an empty list.
        if (userData.isEmpty() && !showList && !isReqSend) {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.GONE
            buildListView()
        }
        // Runs after either branch, so a pending followers request (flag value 1) keeps the
        // progress view visible even over a built list.
        if (Cache.myFollowerPplReqSend == 1) requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.VISIBLE
    }
}
