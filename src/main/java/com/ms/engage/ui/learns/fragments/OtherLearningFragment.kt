/*
 * Shows another user's learning courses, taken from Cache.otherCourse and requested for the
 * "userID" argument. It plugs into BaseSectionLearningFragment by overriding the refresh, request
 * and list-fill hooks, and reuses the base class's isRequestSend flag, listData and buildList.
 */
package com.ms.engage.ui.learns.fragments

import android.util.Log
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import ms.imfusion.comm.ICacheModifiedListener

class OtherLearningFragment : BaseSectionLearningFragment() {

    init {
        Log.e("@@", "OtherLearningFragment")
    }

    override fun onRefresh() {
        super.onRefresh()
        // Pull-to-refresh sends without checking isRequestSend and then sets it, so sendRequest
        // waits.
        isRequestSend = true
        // userId is null when no "userID" argument was given, and it is passed on as it is.
        val userId = arguments?.getString("userID")
        RequestUtility.getOtherLearning((activity as ICacheModifiedListener), userId)
    }

    override fun sendRequest() {
        if (!isRequestSend) {
            val userId = arguments?.getString("userID")
            RequestUtility.getOtherLearning((activity as ICacheModifiedListener), userId)
            isRequestSend = true
        }
    }

    override fun setListData(isFromRequest: Boolean) {
        if (isFromRequest)
            isRequestSend = false
        if (view != null) {
            // listData is cleared before the branch, so the list stays empty while the first
            // request is pending.
            listData.clear()
            if (Cache.otherCourse.isEmpty() && !isFromRequest) {
                requireView().findViewById<View>(R.id.progressBar).show()
                sendRequest()
            } else {
                requireView().findViewById<View>(R.id.progressBar).hide()
                requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).isRefreshing = false
                listData.addAll(Cache.otherCourse)
                buildList()
            }
        }
    }

    companion object {
        const val TAG = "OtherLearningFragment"
    }
}
