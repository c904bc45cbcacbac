/*
 * Lists the users who completed a course from Cache.courseCompletedUsersList, and fetches members
 * through RequestUtility.getCourseMembers when that cache is empty or the list reaches its end.
 * onViewCreated wires the list and calls setListData, which either requests page 1 or renders the
 * list through buildList. setListData(true) clears isReqSend, the flag that blocks sendRequest and
 * onLoadMore while a request is pending.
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

class CompletedCourseFragment : Fragment(), OnLoadMoreListener {
    private var courseId: String? = null
    private var adapter: CourseColleaguesAdapter? = null
    var listData : ArrayList<LearnUserModel> = ArrayList()

    var isReqSend: Boolean = false
    var isGotZero: Boolean = false

    /**
     * The first call attaches a new adapter with no footer. Later calls show the footer only while
     * isGotZero is false, then redraw the shared listData.
     */
    fun buildList() {
        if (adapter == null) {
            adapter = CourseColleaguesAdapter(context, listData, this)
            adapter?.isFooter = false
            requireView().findViewById<EmptyRecyclerView>(R.id.reviewList).adapter = adapter
        } else {
            adapter!!.isFooter = !isGotZero
            adapter!!.notifyDataSetChanged()
        }

    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.reviews_fragment, container, false)
    }

    override fun onLoadMore() {
        if (view == null || isReqSend)
            return
        // Pages hold 10 users: 5 loaded gives page 1, 20 gives page 3 and 25 gives page 4.
        val mod = listData.size / 10
        val page =  if (listData.size > 10 && listData.size % 10 > 0) mod + 1 + 1 else mod + 1
        RequestUtility.getCourseMembers(activity as ICacheModifiedListener, courseId, 1, page)
        isReqSend = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        courseId = requireArguments().getString("courseId")
        requireView().findViewById<EmptyRecyclerView>(R.id.reviewList).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<EmptyRecyclerView>(R.id.reviewList).addItemDecoration(SimpleDividerItemDecoration(context))
        requireView().findViewById<EmptyRecyclerView>(R.id.reviewList).setEmptyView(requireView().findViewById<RelativeLayout>(R.id.emptyLayout))

        // Dropping the adapter makes buildList attach a fresh one to this newly created list view,
        // instead of only notifying the old one.
        adapter = null
        setListData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The shared reference is cleared only when no newer instance from getInstance has
        // replaced it.
        if (instanceObj === this) instanceObj = null
    }

    fun sendRequest() {
        if (view == null || isReqSend)
            return
        RequestUtility.getCourseMembers(activity as ICacheModifiedListener, courseId, 1, 1)
        isReqSend = true
    }

    companion object {
        const val TAG = "CompletedCourseFragment"
        var instanceObj: CompletedCourseFragment? = null

        fun getInstance(): CompletedCourseFragment {
            instanceObj = CompletedCourseFragment()
            return instanceObj as CompletedCourseFragment
        }
    }

    /**
     * listData is rebuilt from the cache on each call. An empty cache triggers a request only when
     * the call is not answering one, so an empty reply shows the empty view instead of requesting
     * again.
     */
    fun setListData(fromReq: Boolean = false) {
        if (fromReq) {
            isReqSend = false
        }
        if (view == null)
            return
        listData.clear()
        listData.addAll(Cache.courseCompletedUsersList)
        if (listData.isEmpty() && !fromReq) {
            requireView().findViewById<ProgressBar>(R.id.progressBar).show()
            sendRequest()
        } else {
            requireView().findViewById<ProgressBar>(R.id.progressBar).hide()
            buildList()
        }

    }

}
