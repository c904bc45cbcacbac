/*
 * Drives the colleague search screen. With no query it shows recent searches through
 * RecentSearchAdapter, and with a query it passes the text to colleaguesAdapter's filter.
 * Pull-to-refresh is disabled and sendRequest does nothing, so data comes only from the adapter
 * filter or from outside callers. The empty view moves between a type-to-search prompt, a no-data
 * message naming the query and a searching-on-server notice.
 */
package com.ms.engage.ui.people.fragment

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.ui.RecentItemClick
import com.ms.engage.ui.RecentSearchAdapter
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.EmptyRecyclerView
import java.util.Locale
import java.util.Vector

class SearchColleagueFragment : BaseColleaguesFragment() {


    override fun onRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        setListData()
    }


    override fun onLoadMore() {
    }

    override fun sendRequest() {
    }

    override fun setListData(showList: Boolean) {
        userData.clear()
        // Swipe refresh is turned off since search results are not reloaded by swiping.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = false
        isGotEmpty = true
        requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.GONE
        // The screen opens on recent searches rather than on an empty colleague list.
        attacheRecent()
    }

    override fun updateEmptyViewText() {
        requireView().findViewById<EmptyRecyclerView>(R.id.teamList).setEmptyView(requireView().findViewById<RelativeLayout>(R.id.offline_empty_list_layout))
        requireView().findViewById<ImageView>(R.id.offline_empty_img_view).hide()
        // The colleague label is lowercased with the default locale before it is inserted, e.g. a
        // label "Colleagues" becomes "colleagues" in the prompt.
        requireView().findViewById<TextView>(R.id.offline_empty_text_view2).text = this.getString(R.string.type_to_search).format(ConfigurationCache.ColleagueLabel.lowercase(Locale.getDefault()))
        requireView().findViewById<TextView>(R.id.offline_empty_text_view).hide()
        requireView().findViewById<TextView>(R.id.emptyView).hide()
    }

    fun attacheRecent() {
        // The hosting activity must implement RecentItemClick, or this cast throws a
        // ClassCastException.
        requireView().findViewById<EmptyRecyclerView>(R.id.teamList).adapter = RecentSearchAdapter(requireContext(), activity as RecentItemClick)
    }

    /**
     * After the base search, rewrites the empty texts so an unmatched query shows a no-data title
     * and a hint that names the query.
     */
    override fun setSearchData(toBeSearched: String) {
        super.setSearchData(toBeSearched)
        requireView().findViewById<TextView>(R.id.offline_empty_text_view2).show()
        requireView().findViewById<TextView>(R.id.offline_empty_text_view).text = this.getString(R.string.str_no_data_found)
        requireView().findViewById<TextView>(R.id.offline_empty_text_view2).text = (this.getString(R.string.str_media_server_search_hint).format(toBeSearched))
    }

    /**
     * An empty query goes back to recent searches; otherwise nothing happens until
     * colleaguesAdapter exists.
     */
    fun doFilter(searchQuery: String) {
        if (searchQuery.isEmpty()) {
            attacheRecent()
        } else if (colleaguesAdapter != null) {
            if (searchQuery.isNotEmpty()) colleaguesAdapter!!.filter!!.filter(searchQuery) else {
                colleaguesAdapter!!.setData(Vector())
                colleaguesAdapter!!.notifyDataSetChanged()
                updateEmptyViewText()
            }
        }
    }

    /**
     * Shows the searching-on-server text and resets the list to empty. colleaguesAdapter is nulled
     * before buildListView, so a doFilter call in between skips filtering.
     */
    fun setServerSearchingHint() {
        requireView().findViewById<TextView>(R.id.offline_empty_text_view2).text = this.getString(R.string.searching_on_server)
        userData.clear()
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = false
        colleaguesAdapter = null
        isGotEmpty = true
        requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.GONE
        buildListView()
    }

    companion object {
        const val TAG = "SearchColleagueFragment"
    }
}
