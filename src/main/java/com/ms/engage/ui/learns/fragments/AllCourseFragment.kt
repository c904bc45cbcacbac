/*
 * Shows every course of one learning section without paging. It picks the section model from one
 * of three caches based on its arguments, copies that model's courses into listData and hands them
 * to buildList. When the cached courses look incomplete it requests the learning data once. Swipe
 * refresh is off, so reloads come from onResume or from a caller running setListData(true).
 */
package com.ms.engage.ui.learns.fragments

import android.os.Bundle
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.model.LearnSectionModel
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import ms.imfusion.comm.ICacheModifiedListener

class AllCourseFragment : BaseCourseCatalogFragment() {

    private var sectionKey = ""
    private var userId = ""
    private var isProject: Boolean = false
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Pull to refresh is disabled, and isGotZero stays true, so buildList never shows a
        // load-more footer for a non-empty list here.
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).isEnabled = false
        isGotZero = true
    }

    override fun loadMoreData() {
        //no need load more for this fragment
    }

    override fun sendRequest() {
        // The isRequestSend flag stops a second request from being sent while one is already
        // flagged.
        if (!isRequestSend) {
            RequestUtility.getMyLearning((activity as ICacheModifiedListener))
            isRequestSend = true
        }
    }

    override fun setListData(fromReq: Boolean) {

        if (view != null) {
            sectionKey = requireArguments().getString("sectionKey", "")
            userId = requireArguments().getString("userID", "")
            if (requireArguments().containsKey("isProject")) {
                isProject = requireArguments().getBoolean("isProject", false)
            }
            // Project sections come from the team list, matched by key name. Otherwise an empty
            // userID or the current user's id reads the own map, and any other id reads the
            // colleague map.
            val model = if (isProject) {
                Cache.teamLearningList.firstOrNull { learnSectionModel: LearnSectionModel -> learnSectionModel.keyName == sectionKey }
            } else {
                if (userId.isEmpty() || userId == Engage.felixId) Cache.learnSectionMasterMap[sectionKey] else Cache.otherLearnSectionMasterMap[sectionKey]
            }
            model!!.let {
                // The list is shown when the cached courses match the expected count, or after a
                // request whatever the count. For example, a count of 12 with 5 cached courses
                // sends a request, and the later setListData(true) shows those 5.
                if (model.count == it.courses.size || fromReq) {
                    listData.clear()
                    listData.addAll(it.courses)
                    buildList(sectionKey)
                    requireView().findViewById<View>(R.id.progressBar).hide()
                } else {
                    requireView().findViewById<View>(R.id.progressBar).show()
                    sendRequest()
                }
            }
            requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).isRefreshing = false
        }
    }

    companion object {
        const val TAG = "AllCourseFragment"
    }
}
