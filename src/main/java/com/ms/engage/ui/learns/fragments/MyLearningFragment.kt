/*
 * Shows the user's learning sections from Cache.myLearningList, and asks the server through
 * RequestUtility.getMyLearning when the cache is empty. isRequestSend is set whenever a request
 * goes out and is cleared when setListData runs with fromReq true. While it is set, sendRequest
 * skips duplicate requests.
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

class MyLearningFragment : BaseSectionLearningFragment() {

    override fun onRefresh() {
        super.onRefresh()
        isRequestSend = true
        RequestUtility.getMyLearning(getActivity() as ICacheModifiedListener)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<View>(R.id.search_box_layout).hide()
    }

    override fun sendRequest() {
        if (!isRequestSend) {
            isRequestSend = true
            RequestUtility.getMyLearning(activity as ICacheModifiedListener)
        }
    }

    override fun setListData(fromReq: Boolean) {
        if (fromReq) {
            isRequestSend = false
        }
        if (view != null) {
            listData.clear()
            // Only a load not caused by a response shows the spinner and sends a request; an empty
            // response falls through and builds an empty list.
            if (Cache.myLearningList.isEmpty() && !fromReq) {
                requireView().findViewById<View>(R.id.progressBar).show()
                sendRequest()
            } else {
                requireView().findViewById<View>(R.id.progressBar).hide()
                requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).isRefreshing = false
                listData.addAll(Cache.myLearningList)

                // A lone "my_pinned_courses" section without courses counts as no data, so the
                // list is cleared and treated as empty.
                if (listData.size == 1) {
                    if (listData[0].keyName == "my_pinned_courses"
                        && listData[0].courses.isEmpty()) {
                        listData.clear()
                    }
                }
                isListDataAvailable = listData.isEmpty()
                buildList()

                // With data already shown, a background refresh starts unless either cache flag is
                // set or there is no network; onRefresh sets the request flag without checking
                // whether one is already pending.
                if (!Cache.forceRefreshLearnList && !Cache.isFromPostNotification
                    && Utility.isNetworkAvailable(context)) {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).isRefreshing = true
                    onRefresh()
                }
            }
        }
    }

    companion object{

        var selfObject: MyLearningFragment? = null
        /**
         * Creates the fragment on first access and keeps it in selfObject, so later reads return
         * that same instance until selfObject is reassigned.
         */
        val instance: MyLearningFragment
        get() = selfObject ?: MyLearningFragment().also {
            selfObject = it
        }

        const val TAG = "MyLearningFragment"

    }
}
