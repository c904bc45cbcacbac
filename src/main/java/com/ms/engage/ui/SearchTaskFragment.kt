/*
 * Shows task search results inside a TaskListNewScreen host, switching the list between a
 * recent-searches adapter and a TaskNewAdapter. doFilter builds the adapter over an empty list the
 * first time, then filters it for a non-empty query or falls back to recent searches.
 * setServerData fills dataList from TaskCache.searchTaskList and shows a hint naming the query.
 * attacheRecent keeps searchAdapter, so later builds reuse the existing adapter through setData
 * and notifyDataSetChanged. The query is read from the header bar of ProjectDetailsView when the
 * host has a parent activity, and from the host's own header bar otherwise.
 */
package com.ms.engage.ui

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.AdvancedTask
import com.ms.engage.Cache.TaskCache
import com.ms.engage.R
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration

class SearchTaskFragment : Fragment(), OnLoadMoreListener {
    /**
     * Created once by buildList and kept after attacheRecent; doFilter reattaches it to the list
     * for each non-empty query.
     */
    var searchAdapter: TaskNewAdapter? = null
    var isReq = false

    /**
     * Shared with TaskNewAdapter through setData, and it stays empty until setServerData copies
     * the server results in.
     */
    var dataList = ArrayList<AdvancedTask>()



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.media_gallery_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = false
        val recyclerView = requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list)
        UiUtility.setRecyclerDecoration(recyclerView, R.id.offline_empty_list_layout, requireActivity(), null)
        requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list).setEmptyView(requireView().findViewById<RelativeLayout>(R.id.offline_empty_list_layout))
        requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list).addItemDecoration(SimpleDividerItemDecoration(activity))
        requireView().findViewById<TextView>(R.id.offline_empty_text_view).text = getString(R.string.str_format_no_available).format(TaskCache.taskLabel)
    }

    override fun onResume() {
        super.onResume()
        val parentActivity = parentActivity
        // Inside a project the search bar belongs to the hosting ProjectDetailsView
        val headerBar = if (parentActivity.parent != null) {
            (parentActivity.parent as ProjectDetailsView).headerBar
        } else {
            parentActivity.headerBar
        }

        val searchQuery = headerBar.searchQuery()
        // Only an empty query replaces the list with recent searches; a query still in the bar
        // keeps the current results.
        if (searchQuery.toString().isEmpty()) {
            attacheRecent()
        }
    }

    /**
     * The host is cast on each access, so a host that is not a TaskListNewScreen throws
     * ClassCastException.
     */
    private val parentActivity: TaskListNewScreen
        get() = activity as TaskListNewScreen

    fun doFilter(searchQuery: String) {
        // The first call creates the adapter over an empty dataList, so filtering has nothing to
        // match until setServerData fills it.
        if (searchAdapter == null) {
            dataList.clear()
            buildList()
            val linearLayout = requireView().findViewById<LinearLayout>(R.id.recentView)
            linearLayout.hide()
        }
        val textView = requireView().findViewById<TextView>(R.id.emptyLabel)
        textView.hide()
        if (searchQuery.isNotEmpty()) {
            searchAdapter?.filter?.filter(searchQuery)
            // Reattached every time, because attacheRecent swaps the list to the recent adapter
            // without clearing searchAdapter.
            requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list).adapter = searchAdapter
        } else {
            attacheRecent()
        }
    }

    override fun onLoadMore() {
    }

    fun setServerSearchingHint() {
        dataList.clear()
        requireView().findViewById<TextView>(R.id.offline_empty_text_view).text = getString(R.string.str_searching)
        buildList()
    }

    /**
     * filter only feeds the hint text, and the rows come from TaskCache.searchTaskList. isReq is
     * reset, the empty label is shown and the recent view is hidden.
     */
    fun setServerData(filter: String) {
        isReq = false
        dataList.clear()
        for (i in TaskCache.searchTaskList){
            dataList.add(i)
        }
        buildList()

        val tv = requireView().findViewById<TextView>(R.id.offline_empty_text_view)
        tv.text = getString(R.string.str_media_server_search_hint).format(filter)

        val tView = requireView().findViewById<TextView>(R.id.emptyLabel)
        tView.show()
        val recentLayout = requireView().findViewById<LinearLayout>(R.id.recentView)
        recentLayout.hide()
    }

    fun attacheRecent() {
        val gView = requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list)
        gView.adapter = RecentSearchAdapter(requireContext(), activity as RecentItemClick)
    }

    /**
     * Registering in a field initializer meets the Activity Result API rule that registration
     * happens before the fragment is started; the result callback is empty.
     */
    private val activityLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts
            .StartActivityForResult()
    ) { }

    fun buildList() {
        if (searchAdapter == null) {
            // parentActivity fills two of the adapter's parameters, and the launcher is handed
            // over for the adapter's use.
            searchAdapter = TaskNewAdapter(dataList, parentActivity, null, parentActivity, activityLauncher)
            requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list).adapter = searchAdapter
        } else {
            searchAdapter!!.setData(dataList)
            searchAdapter!!.notifyDataSetChanged()
        }
    }

    fun handleUI(message: Message) {
        // A message with what == 1 only dismisses the progress dialog; every other message is
        // forwarded to the host.
        if (message.what == 1) ProgressDialogHandler.dismiss(
                activity,
                "-1"
            ) else parentActivity.handleUI(message)
    }

    companion object {
        const val TAG = "SearchTaskFragment"
        /**
         * A fragment that is not added is replaced by a new one, because its adapter and its
         * result launcher belong to the screen it was first attached to. While it is added,
         * getInstance returns that same fragment.
         */
        private var instance = SearchTaskFragment()

        @JvmStatic
        fun getInstance(): SearchTaskFragment {
            if (!instance.isAdded) instance = SearchTaskFragment()
            return instance
        }
    }
}
