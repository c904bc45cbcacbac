/*
 * Shows the user's own tracker submissions in a pull-to-refresh list that is filled from
 * Cache.allMySubmission and paged through RequestUtility.getAllMySubmissionsList. onViewCreated
 * sets up the list, then calls setDataList. If the cache is empty, setDataList shows the large
 * spinner and requests the first page at offset 0; otherwise it copies the cache into dataList and
 * builds or refreshes the adapter. Every request goes through the host TrackerSubmissionScreen, so
 * the fragment must be attached to that activity. Calling setDataList(true) skips the empty-cache
 * request and clears isReqSend, which lets the next onLoadMore send a request.
 */
package com.ms.engage.ui.library.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.TrackerSubmission
import com.ms.engage.ui.library.TrackerSubmissionScreen
import com.ms.engage.ui.library.fragment.adapter.SubmissionAdapter
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener

class MySubmissionFragment : Fragment() , OnLoadMoreListener, View.OnClickListener {

    /**
     * The same list object is passed to SubmissionAdapter, so it is cleared and refilled in place,
     * and the adapter sees the new rows after notifyDataSetChanged.
     */
    var dataList: ArrayList<TrackerSubmission> = ArrayList()
    private var adapter: SubmissionAdapter? = null
    /**
     * Keeps onLoadMore from sending a second page request while one is still marked as sent.
     */
    var isReqSend: Boolean = false
    /**
     * When true, the footer stays hidden whatever the list size.
     */
    var isGotZero = false

    fun setDataList(isFromReq: Boolean = false) {
        dataList.clear()
        dataList.addAll(Cache.allMySubmission)
        // This is true only when a first-page request is about to go out, for example on an empty
        // cache with isFromReq false; every other call clears it.
        isReqSend = !isFromReq && Cache.allMySubmission.isEmpty()
        if(Cache.allMySubmission.isEmpty() && !isFromReq){
            val progress = requireView().findViewById<RelativeLayout>(R.id.mt_progress_large)
            progress.show()
            RequestUtility.getAllMySubmissionsList(trackerScreen, trackerScreen.linkID, 0)
        }
        else{
            val progress = requireView().findViewById<RelativeLayout>(R.id.mt_progress_large)
            progress.hide()
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            // A new adapter is needed when none exists or when the list view holds a different
            // one, as happens after the view is recreated.
            if (adapter == null || requireView().findViewById<EmptyRecyclerView>(R.id.submissionList).adapter !== adapter) {
                adapter = SubmissionAdapter(dataList, requireContext(), this, this)
                // The footer appears only from 200 rows on: 200 rows with isGotZero false shows
                // it, and 150 rows does not.
                adapter!!.isFooter = dataList.size >= 200 && !isGotZero
                requireView().findViewById<EmptyRecyclerView>(R.id.submissionList).adapter = adapter
            } else {
                adapter!!.isFooter = dataList.size >= 200 && !isGotZero
                adapter!!.notifyDataSetChanged()
            }
        }
    }

    /**
     * The activity is cast on every access, so this throws when the fragment is detached or hosted
     * by another activity type.
     */
    private val trackerScreen: TrackerSubmissionScreen
        get() = activity as TrackerSubmissionScreen

    /**
     * Only taps on item_info react; the view must not be null.
     */
    override fun onClick(v: View?) {
        val id = v!!.id
        if (id == R.id.item_info) {
            trackerScreen.attachSubmissionDetails()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.my_submission_fragment, container, false)
    }

    /**
     * The offset is the count already held, so with 200 rows loaded the next page starts at 200.
     */
    override fun onLoadMore() {
        if (!isReqSend) {
            isReqSend = true
            RequestUtility.getAllMySubmissionsList(trackerScreen, trackerScreen.linkID, dataList.size)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<EmptyRecyclerView>(R.id.submissionList).layoutManager
        UiUtility.setSwipeRefreshLayoutColor(requireView().findViewById(R.id.swipeRefreshLayout),context)
        UiUtility.setRecyclerDecoration(requireView().findViewById(R.id.submissionList), R.id.emptyView, activity, requireView().findViewById(R.id.swipeRefreshLayout))
        requireView().findViewById<EmptyRecyclerView>(R.id.submissionList).setEmptyView(requireView().findViewById<RelativeLayout>(R.id.emptyView))
        // A pull requests the list again from offset 0.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener { refreshSubmissions(this@MySubmissionFragment) }
        setDataList()
    }

    companion object {
        const val TAG = "MySubmissionFragment"
        var sharedInstance: MySubmissionFragment? = null

        private fun refreshSubmissions(instance: MySubmissionFragment) {
            RequestUtility.getAllMySubmissionsList(instance.trackerScreen, instance.trackerScreen.linkID, 0)
        }

        /**
         * Creates the fragment on first access and afterwards returns the same object held in
         * sharedInstance.
         */
        val instance: MySubmissionFragment
            get() {
                if (sharedInstance == null) sharedInstance = MySubmissionFragment()
                return sharedInstance!!
            }
    }
}
