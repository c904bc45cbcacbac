/*
 * Shows wiki search results for the host WikiListView, switching one list between a recent-search
 * adapter and a WikiAdapter over dataList. An empty query attaches the recent-search list, both on
 * resume and in doFilter; a non-empty query builds the WikiAdapter if needed and filters it
 * locally. setServerSearchingHint empties the list and shows a searching text, and setServerData
 * fills it from Cache.searchWikis. Every getInstance caller shares one fragment, so dataList and
 * isReq outlive its views.
 */
package com.ms.engage.ui.wikis

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.Post
import com.ms.engage.R
import com.ms.engage.ui.ProgressDialogHandler
import com.ms.engage.ui.RecentItemClick
import com.ms.engage.ui.RecentSearchAdapter
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener

import kotlin.jvm.JvmStatic

class SearchWikiFragment : Fragment(), OnLoadMoreListener {
    /**
     * Built by buildList and dropped in onDestroyView, so each new view gets an adapter bound to
     * its own list.
     */
    var searchAdapter: WikiAdapter? = null
    /**
     * Cleared and refilled in place, never replaced.
     */
    var dataList = ArrayList<Post>()
    var isReq = false

    companion object{
        const val TAG = "SearchWikiFragment"
        /**
         * One instance is created when the companion loads. getInstance always returns it, so
         * dataList and isReq persist between uses; searchAdapter is dropped with the view.
         */
        private val sInstance = SearchWikiFragment()

        @JvmStatic
        fun getInstance(): SearchWikiFragment = sInstance
    }

    /**
     * The host must be a WikiListView, or this cast throws.
     */
    private fun getParentActivity(): WikiListView {
        return activity as WikiListView
    }

    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.media_gallery_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        UiUtility.setRecyclerDecoration(requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list), R.id.offline_empty_list_layout, requireActivity(), null)
        // Whenever the list has no rows the empty layout shows, at first with the no-available
        // text for the configured wiki label.
        requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list).setEmptyView(requireView().findViewById<RelativeLayout>(R.id.offline_empty_list_layout))
        requireView().findViewById<TextView>(R.id.offline_empty_text_view).text =
            String.format(getString(R.string.str_format_no_available), ConfigurationCache.WikisLabel)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        searchAdapter = null
    }

    override fun onResume() {
        super.onResume()
        if (getParentActivity().searchQuery.isEmpty()) {
            attachRecent()
        }
    }

    private fun attachRecent() {
        // The host must also implement RecentItemClick for this cast.
        requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list).adapter = RecentSearchAdapter(requireContext(), activity as RecentItemClick)
    }

    fun doFilter(searchQuery: String) {
        requireView().findViewById<TextView>(R.id.offline_empty_text_view).text =
            String.format(getString(R.string.type_to_search), ConfigurationCache.WikisLabel)

        // setListData empties dataList first, so a newly built adapter starts with no rows.
        if (searchAdapter == null) setListData()
        requireView().findViewById<TextView>(R.id.emptyLabel).hide()
        if (searchQuery.isNotEmpty()) {
            // Filtering is done by WikiAdapter's own Filter; the adapter is attached again because
            // the recent-search list may be showing.
            searchAdapter?.filter?.filter(searchQuery)
            requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list).adapter = searchAdapter
        } else {
            attachRecent()
        }
    }

    fun setListData() {
        dataList.clear()
        buildList()
        requireView().findViewById<LinearLayout>(R.id.recentView).hide()
    }

    fun setServerSearchingHint() {
        dataList.clear()
        requireView().findViewById<TextView>(R.id.offline_empty_text_view).text = getString(R.string.str_searching)
        buildList()
    }

    fun buildList() {
        if (searchAdapter == null) {
            // sInstance is passed rather than this; they are the same object when the fragment
            // came from getInstance.
            searchAdapter = WikiAdapter(dataList, getParentActivity(), getParentActivity(), sInstance, requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list))
            requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list).adapter = searchAdapter
        } else {
            searchAdapter?.setData(dataList)
            searchAdapter?.notifyDataSetChanged()
        }

        // No footer, matching the empty onLoadMore: this list loads no further pages.
        searchAdapter!!.setFooter(false)
    }

    override fun onLoadMore() {}

    fun setServerData(text:String) {
        isReq = false
        dataList.clear()
        // An empty Cache.searchWikis leaves the list empty, showing the hint below with the given
        // text.
        dataList.addAll(Cache.searchWikis)
        buildList()
        requireView().findViewById<TextView>(R.id.offline_empty_text_view).text =
            String.format(getString(R.string.str_media_server_search_hint), text)
        requireView().findViewById<TextView>(R.id.emptyLabel).show()
        requireView().findViewById<LinearLayout>(R.id.recentView).hide()
    }

    fun handleUI(message: Message) {
        // what 1 only closes the progress dialog with id "-1"; other messages go to the host
        // activity's handleUI.
        if (message.what == 1) ProgressDialogHandler.dismiss(activity, "-1") else getParentActivity().handleUI(
            message
        )
    }

}
