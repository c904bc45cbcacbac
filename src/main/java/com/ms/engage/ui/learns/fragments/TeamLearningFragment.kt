/*
 * Shows the team learning sections for one project, taken from Cache.teamLearningList. setListData
 * refills the inherited listData from that cache and builds the list. When the cache is empty and
 * the call did not come from a response, it shows the progress bar and calls sendRequest. Requests
 * are guarded by isRequestSend, and a call with fromReq true clears that flag so a later request
 * can go out.
 */
package com.ms.engage.ui.learns.fragments

import android.os.Bundle
import android.view.View

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.LearnSectionModel
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show

import ms.imfusion.comm.ICacheModifiedListener

class TeamLearningFragment : BaseSectionLearningFragment() {
    var projectId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to an empty id when the argument is missing, and every team learning request
        // passes this value.
        projectId = requireArguments().getString("projectId", "")
    }

    override fun sendRequest() {
        // Keeps repeated setListData calls on an empty cache from sending duplicate requests while
        // one is pending.
        if (!isRequestSend) {
            RequestUtility.getTeamLearning(activity as ICacheModifiedListener, projectId)
            isRequestSend = true
        }
    }

    override fun onRefresh() {
        super.onRefresh()
        // Sends without checking the guard, but sets the flag so sendRequest stays quiet until
        // setListData(true) clears it.
        isRequestSend = true
        RequestUtility.getTeamLearning(activity as ICacheModifiedListener, projectId)
    }

    override fun setListData(fromReq: Boolean) {
        if (fromReq)
            isRequestSend = false

        if (view != null) {
            requireView().findViewById<View>(R.id.myLearnHeader).hide()
            listData.clear()
            if (Cache.teamLearningList.isEmpty() && !fromReq) {
                requireView().findViewById<View>(R.id.progressBar).show()
                sendRequest()
            } else {
                requireView().findViewById<View>(R.id.progressBar).hide()
                requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).isRefreshing = false
                listData.addAll(Cache.teamLearningList)
                // A lone "my_pinned_courses" section counts as no content, so the list is emptied
                // and buildList gets nothing to show.
                if (listData.size == 1 && listData[0].keyName == "my_pinned_courses")
                    listData.clear()
                buildList()
                // Cached data is shown first, then refreshed in the background unless it came from a
                // response, a forced refresh or post notification is set or there is no network.
                if (!fromReq && !Cache.forceRefreshLearnList && !Cache.isFromPostNotification && Utility.isNetworkAvailable(context)) {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).isRefreshing = true
                    onRefresh()
                }
            }
            // The header is hidden again after building, on both the empty-cache and the filled
            // branch.
            requireView().findViewById<View>(R.id.myLearnHeader).hide()
        }
    }

    companion object {
        const val TAG: String = "TeamLearningFragment"
    }
}
