/*
 * Search screen for documents hosted by DocsListView. It never requests data itself: sendRequest,
 * setListData and onLoadMore are empty, and the host activity drives it through doFilter,
 * setServerSearchingHint and setServerData. doFilter filters docsList locally through docAdapter,
 * setServerData replaces the list with DocsCache.searchDocsList, and an empty query shows recent
 * searches instead.
 */
package com.ms.engage.ui

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.DocsCache
import com.ms.engage.R
import com.ms.engage.ui.docs.BaseDocsFragment
import com.ms.engage.ui.docs.DocsListView
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.EmptyRecyclerView

class SearchDocsFragment : BaseDocsFragment() {
    /**
     * The host activity must implement RecentItemClick, or the cast fails.
     */
    private fun attacheRecent() {
        requireView().findViewById<LinearLayout>(R.id.progressLarge).hide()
        requireView().findViewById<EmptyRecyclerView>(R.id.teamList).setAdapter(
            RecentSearchAdapter(
                requireContext(),
                activity as RecentItemClick
            )
        )
    }

    public override fun sendRequest() { /*not implemented*/
    }

    override fun setListData(showList: Boolean) { /*not implemented*/
    }

    /**
     * Pull-to-refresh is switched off because this screen has no refresh request; recent searches
     * show only while the host's query is empty.
     */
    public override fun onResume() {
        super.onResume()
        if ((activity as DocsListView).searchQuery.isEmpty()) {
            attacheRecent()
        }
        requireView().findViewById<TextView>(R.id.offline_empty_text_view).hide()
        requireView().findViewById<ImageView>(R.id.offline_empty_img_view).hide()
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setEnabled(false)
    }

    public override fun onLoadMore() { /*not implemented*/
    }

    override fun updateEmptyViewText(isFromResponse: Boolean) {
    }

    /**
     * Without an adapter, the list is rebuilt from an emptied docsList before filtering. An empty
     * query drops the adapter, so the next non-empty query rebuilds it.
     */
    fun doFilter(searchQuery: String) {
        if (docAdapter == null) {
            docsList.clear()
            buildListView()
        }
        if (searchQuery.length > 0) {
            val filter = docAdapter!!.filter
            filter?.filter(searchQuery)
        } else {
            docAdapter = null
            attacheRecent()
        }
    }

    /**
     * Clears the request flag, then replaces the local list with the server results after sorting
     * their folders. The empty layout follows the result count, and text fills the placeholder in
     * the server-search hint.
     */
    fun setServerData(text: String) {
        isReqSend = false
        docAdapter = null
        docsList.clear()
        sortFolders(DocsCache.searchDocsList)
        docsList.addAll(DocsCache.searchDocsList)
        buildListView()
        if (docsList.isEmpty()) {
            requireView().findViewById<RelativeLayout>(R.id.offline_empty_list_layout).show()
        } else {
            requireView().findViewById<RelativeLayout>(R.id.offline_empty_list_layout).hide()
        }
        requireView().findViewById<TextView>(R.id.offline_empty_text_view2).text =
            getString(R.string.str_media_server_search_hint).format(text)
    }

    /**
     * Empties the list while the server search runs and shows only the searching hint, with the
     * usual empty text and image hidden.
     */
    fun setServerSearchingHint() {
        docsList.clear()
        requireView().findViewById<TextView>(R.id.offline_empty_text_view2).text =
            getString(R.string.str_searching)
        requireView().findViewById<TextView>(R.id.offline_empty_text_view).hide()
        requireView().findViewById<ImageView>(R.id.offline_empty_img_view).hide()
        requireView().findViewById<RelativeLayout>(R.id.offline_empty_list_layout).show()
        buildListView()
    }

    companion object {
        const val TAG: String = "SearchTaskFragment"

        /**
         * Created once, when the companion object is initialised, and the same object is returned
         * on every access.
         */
        @JvmStatic
        val instance: SearchDocsFragment = SearchDocsFragment()
    }
}
