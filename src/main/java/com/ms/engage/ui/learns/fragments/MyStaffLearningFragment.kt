/*
 * Shows a paged list of staff learning records copied from Cache.myStaffLearningArrayList.
 * onResume calls setListData, which requests page 1 when the cache is empty and otherwise hands
 * the list to buildList. Scrolling to the end calls onLoadMore for the next page, and swiping
 * calls refreshList for page 1. isReqSend marks a request in flight and is cleared only by
 * setListData(true).
 */
package com.ms.engage.ui.learns.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.MyStaffLearningModel
import com.ms.engage.ui.learns.adapters.MyStaffLearningAdapter
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import ms.imfusion.comm.ICacheModifiedListener

class MyStaffLearningFragment : Fragment(), OnLoadMoreListener {

    /**
     * Passed to the adapter when it is first built, then cleared and refilled from the cache on
     * each setListData call.
     */
    var dataList = ArrayList<MyStaffLearningModel>()
    var myStaffLearningAdapter: MyStaffLearningAdapter? = null
    var isReqSend = false
    var isGotZero = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.my_staff_learning_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        UiUtility.setSwipeRefreshLayoutColor(requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView), requireContext())
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).setOnRefreshListener { refreshList(this) }
        UiUtility.setRecyclerDecoration(requireView().findViewById<EmptyRecyclerView>(R.id.myStaffList), -1, activity, requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView)!!)
        requireView().findViewById<EmptyRecyclerView>(R.id.myStaffList).setEmptyView(requireView().findViewById<RelativeLayout>(R.id.emptyView))
        requireView().findViewById<TextView>(R.id.emptyText).setText(R.string.str_no_data_available)
    }

    override fun onResume() {
        super.onResume()
        setListData()
    }

    override fun onLoadMore() {
        if (view != null && !isReqSend) {
            // Pages hold 50 items; a partly filled page above the first counts as a page
            var pagesize = dataList.size / 50

            // Worked values: 50 items gives 1, then 2 after the increment below; 75 gives 1, plus
            // 1 for the remainder, then 3; 30 gives 0, then page 1; 100 gives 2, then 3.
            if (dataList.size > 50) {
                if (dataList.size % 50 > 0) {
                    pagesize += 1
                }
            }
            // The pre-increment passes the next page number, and the flag then blocks further
            // scroll-triggered requests until a response arrives.
            RequestUtility.getMyStaffLearning(activity as ICacheModifiedListener, ++pagesize)
            isReqSend = true
        }
    }

    /**
     * Unlike sendRequest, this always sends a page 1 request and sets isReqSend without checking
     * it, showing the refresh spinner meanwhile.
     */
    private fun refreshList(learningFragment: MyStaffLearningFragment) {
        learningFragment.requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).isRefreshing = true
        learningFragment.isReqSend = true
        RequestUtility.getMyStaffLearning(learningFragment.activity as ICacheModifiedListener, 1)
    }

    fun sendRequest() {
        if (!isReqSend) {
            RequestUtility.getMyStaffLearning(activity as ICacheModifiedListener, 1)
            isReqSend = true
        }
    }

    fun setListData(fromReq: Boolean = false) {
        if (fromReq) {
            isReqSend = false
        }
        if (view != null) {
            dataList.clear()
            dataList.addAll(Cache.myStaffLearningArrayList)

            // An empty cache on a normal load shows the spinner and fetches page 1; an empty
            // response instead builds the list, so the empty view appears.
            if (dataList.isEmpty() && !fromReq) {
                requireView().findViewById<View>(R.id.progressBar).show()
                sendRequest()
            } else {
                requireView().findViewById<View>(R.id.progressBar).hide()
                requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).isRefreshing = false
                buildList()
            }
        }
    }

    fun buildList() {
        if (myStaffLearningAdapter == null) {
            myStaffLearningAdapter = MyStaffLearningAdapter(dataList, requireContext(), this)
            // On first build the footer is hidden when fewer than 50 items exist, matching the
            // 50-item page size used by onLoadMore.
            if (dataList.size < 50 || dataList.isEmpty()) {
                myStaffLearningAdapter!!.isFooter = false
            }
            requireView().findViewById<EmptyRecyclerView>(R.id.myStaffList).adapter = myStaffLearningAdapter
        } else {
            // Later builds show the footer unless isGotZero is set, and pass the refilled list to
            // the adapter.
            myStaffLearningAdapter?.isFooter = !isGotZero
            myStaffLearningAdapter?.setListData(dataList)
        }
    }

    companion object{
        const val TAG = "MyStaffLearningFragment"
    }

}
