/*
 * Displays post search results inside a host activity that must implement both PostListView and
 * RecentItemClick. One RecyclerView switches between two adapters: a RecentSearchAdapter while the
 * query is empty, and a WikiAdapter in post mode that filters dataList locally or shows server
 * results. dataList is the state shared by setListData, setServerData and setServerSearchingHint,
 * which each clear or refill it before calling buildList. buildList creates the WikiAdapter once
 * and afterwards only pushes new data into it. Every view lookup goes through requireView, so
 * these methods must run only while the fragment's view exists.
 */
package com.ms.engage.ui.post

import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.Post
import com.ms.engage.R
import com.ms.engage.ui.PostListView
import com.ms.engage.ui.ProgressDialogHandler
import com.ms.engage.ui.RecentItemClick
import com.ms.engage.ui.RecentSearchAdapter
import com.ms.engage.ui.wikis.WikiAdapter
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.utils.UiUtility
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import kotlin.jvm.JvmStatic

class SearchPostFragment : Fragment(), OnLoadMoreListener {

    var dataList: ArrayList<Post> = ArrayList()
    var isReq: Boolean = false
    var searchAdapter: WikiAdapter? = null

    /**
     * Casts the host on each access, so it throws if the fragment is detached or the host does not
     * implement PostListView.
     */
    private val postListView: PostListView
        get() = activity as PostListView

    fun buildList() {
        if (searchAdapter == null) {
            // postListView fills two listener parameters, and the companion singleton is passed as
            // the fragment.
            searchAdapter = WikiAdapter(dataList, postListView, postListView, instance,
                requireView().findViewById(R.id.media_gallery_list))
            searchAdapter!!.setPost(true)
            // The adapter is attached only on first build; the else branch updates data but keeps
            // whatever adapter the list shows, and doFilter reattaches it when a query is present.
            requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list).adapter = searchAdapter
        } else {
            searchAdapter?.setData(dataList)
            searchAdapter?.notifyDataSetChanged()
        }
        // Runs on every build, whether the adapter was just created or refreshed.
        searchAdapter!!.setFooter(false)
    }

    /**
     * For example, "ab" filters the WikiAdapter and reattaches it, replacing any recent list,
     * while "" shows recent searches instead.
     */
    fun doFilter(searchQuery: String) {
        requireView().findViewById<TextView>(R.id.offline_empty_text_view).text =
            String.format(getString(R.string.type_to_search), ConfigurationCache.PostLable)

        // Lazily creates the adapter over an empty list, which also hides recentView.
        if (searchAdapter == null)
            setListData()

        requireView().findViewById<TextView>(R.id.emptyLabel).hide()

        if (searchQuery.isNotEmpty()) {
            searchAdapter?.getFilter()?.filter(searchQuery)
            requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list).adapter = searchAdapter
        } else {
            attachRecent()
        }
    }

    fun handleUI(message: Message) {
        // A message with what == 1 only dismisses the progress dialog keyed "-1"; every other
        // message goes to the host.
        if (message.what == 1) {
            ProgressDialogHandler.dismiss(activity, "-1")
        } else {
            postListView.handleUI(message)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.media_gallery_fragment, container, false)
    }

    /**
     * Paging is not supported here, so load-more requests are ignored.
     */
    override fun onLoadMore() {}

    override fun onResume() {
        super.onResume()

        // On return, recent searches are shown only for an empty query; otherwise the current
        // adapter stays.
        if (postListView.getSearchQuery().isEmpty()) {
            attachRecent()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = false

        val recyclerView = requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list)
        UiUtility.setRecyclerDecoration(recyclerView, R.id.offline_empty_list_layout, requireActivity(), null)
        // The empty layout appears whenever the adapter has no items; its text is later swapped by
        // doFilter, setServerSearchingHint and setServerData.
        recyclerView.setEmptyView(requireView().findViewById<RelativeLayout>(R.id.offline_empty_list_layout))

        requireView().findViewById<TextView>(R.id.offline_empty_text_view).text =
            String.format(getString(R.string.str_format_no_available), ConfigurationCache.PostLable)
    }

    private fun attachRecent() {
        val recyclerView = requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list)
        // A new adapter is built on each call, with the host as its click receiver.
        recyclerView.adapter = RecentSearchAdapter(requireContext(), activity as RecentItemClick)
    }

    fun setListData() {
        dataList.clear()
        buildList()
        requireView().findViewById<LinearLayout>(R.id.recentView).hide()
    }

    /**
     * Replaces local results with Cache.searchPosts and fills the empty-state hint with the
     * searched text.
     */
    fun setServerData(text: String) {
        isReq = false
        dataList.clear()
        dataList.addAll(Cache.searchPosts)
        buildList()
        requireView().findViewById<TextView>(R.id.offline_empty_text_view).text =
            String.format(getString(R.string.str_media_server_search_hint), text)
        requireView().findViewById<TextView>(R.id.emptyLabel).show()
        requireView().findViewById<LinearLayout>(R.id.recentView).hide()
    }

    fun setServerSearchingHint() {
        // Clearing first makes the empty view show the searching text while the request runs.
        dataList.clear()
        requireView().findViewById<TextView>(R.id.offline_empty_text_view).text =
            getString(R.string.str_searching)
        buildList()
    }

    companion object {
        const val TAG = "SearchPostFragment"
        /**
         * A single shared fragment is created when the class is loaded, and buildList hands it to
         * the adapter.
         */
        @JvmStatic
        val instance = SearchPostFragment()
    }
}
