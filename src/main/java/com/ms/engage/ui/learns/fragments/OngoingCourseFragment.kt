/*
 * Lists colleagues who are still working through one course, read from
 * Cache.courseOngoingUsersList and fetched in pages of 10 with getCourseMembers. onViewCreated
 * reads courseId from the arguments before calling setListData, so any request it triggers carries
 * the id. The adapter is built once around listData itself, so later loads refill that list in
 * place and only notify. isReqSend blocks overlapping requests until setListData(true) clears it.
 */
package com.ms.engage.ui.learns.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.LearnUserModel
import com.ms.engage.ui.learns.adapters.CourseColleaguesAdapter
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration
import ms.imfusion.comm.ICacheModifiedListener

class OngoingCourseFragment : Fragment(), OnLoadMoreListener {
    /**
     * Set from the "courseId" argument in onViewCreated; requireArguments throws if the fragment
     * has no arguments.
     */
    private var courseId: String? = null
    private var adapter: CourseColleaguesAdapter? = null
    var listData: ArrayList<LearnUserModel> = ArrayList()
    var isReqSend = false
    var isGotZero = false

    fun setListData(isFromRequest: Boolean = false) {
        if (isFromRequest)
            isReqSend = false
        if (view == null) return
        listData.clear()
        listData.addAll(Cache.courseOngoingUsersList)
        // Requesting only when the cache is empty and the call did not come from a response stops
        // an empty course from triggering request after request.
        if (listData.isEmpty() && !isFromRequest) {
            requireView().findViewById<ProgressBar>(R.id.progressBar).show()
            sendRequest()
        } else {
            requireView().findViewById<ProgressBar>(R.id.progressBar).hide()
            buildList()
        }
    }

    fun buildList() {
        if (adapter == null) {
            adapter = CourseColleaguesAdapter(context, listData, this)
            // The footer starts off on the first build, whatever the list size.
            adapter!!.isFooter = false
            (requireView().findViewById<View>(R.id.reviewList) as EmptyRecyclerView?)!!.setAdapter(adapter)
        } else {
            adapter!!.isFooter = !isGotZero
            // notifyDataSetChanged is enough here because the adapter was built around listData,
            // which setListData refilled in place.
            adapter!!.notifyDataSetChanged()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.reviews_fragment, container, false)
    }

    override fun onLoadMore() {
        if (view != null) {
            if (!isReqSend) {
                // Same paging as the transcripts list but with 10 per page. With 10 members it
                // asks for page 2, with 25 it gets 2, adds 1 and asks for page 4, and with 7 it
                // asks for page 1. The third argument to getCourseMembers is 0 here and in
                // sendRequest.
                var pageToSend = listData.size / 10
                if (listData.size > 10 && listData.size % 10 > 0) pageToSend += 1
                RequestUtility.getCourseMembers((activity as ICacheModifiedListener), courseId, 0, pageToSend + 1)
                isReqSend = true
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        courseId = requireArguments().getString("courseId")
        (requireView().findViewById<View>(R.id.reviewList) as EmptyRecyclerView?)!!.layoutManager = LinearLayoutManager(context)
        (requireView().findViewById<View>(R.id.reviewList) as EmptyRecyclerView?)!!.addItemDecoration(SimpleDividerItemDecoration(context))
        (requireView().findViewById<View>(R.id.reviewList) as EmptyRecyclerView?)!!.setEmptyView(requireView().findViewById<View>(R.id.emptyLayout) as RelativeLayout)
        setListData()
    }

    fun sendRequest() {
        if (view != null) {
            if (!isReqSend) {
                RequestUtility.getCourseMembers((activity as ICacheModifiedListener), courseId, 0, 1)
                isReqSend = true
            }
        }
    }

    companion object {
        const val TAG = "OngoingCourseFragment"
        var instanceObj: OngoingCourseFragment? = null
        /**
         * Each read builds a new fragment and stores it in instanceObj, so instanceObj holds the
         * one created most recently through this getter.
         */
        val instance: OngoingCourseFragment
            get() {
                instanceObj = OngoingCourseFragment()
                return instanceObj as OngoingCourseFragment
            }
    }
}
