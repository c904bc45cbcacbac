/*
 * A search screen for teams that shows recent searches until a query is typed, filters the already
 * loaded teams through the adapter's filter, and rewrites the empty-state hint while a server
 * search runs and after its reply. It builds on BaseTeamFragment's state (teamData, isGotEmpty,
 * projectAdapter) and on the parent activity's team kind and header search box. Paging and request
 * hooks are left empty.
 */
package com.ms.engage.ui

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.utils.hide
import com.ms.engage.widget.recycler.EmptyRecyclerView

class SearchTeamFragment : BaseTeamFragment() {

    /**
     * Points the list's empty view at the offline layout and fills its second line with the "type
     * to search" text, using the lowercased label for the parent's team kind: "PRJ" selects the
     * project label, "GRP" the group label, and any other value the department label.
     */
    override fun updateEmptyViewText() {
        requireView().apply {
            findViewById<EmptyRecyclerView>(R.id.teamList).setEmptyView(findViewById<RelativeLayout>(R.id.offline_empty_list_layout))
            findViewById<ImageView>(R.id.offline_empty_img_view).hide()
            findViewById<TextView>(R.id.offline_empty_text_view2).text = String.format(getString(R.string.type_to_search), parentActivity.whichTeam.let {
                if (it == "PRJ") {
                    ConfigurationCache.ProjectLabel
                } else if (it == "GRP"){
                    ConfigurationCache.GroupLabel
                } else{
                    ConfigurationCache.DepartmentLabel
                }
            }.lowercase())
            findViewById<TextView>(R.id.offline_empty_text_view).hide()
            findViewById<TextView>(R.id.emptyView).hide()
        }


    }

    fun attacheRecent(){
        requireView().findViewById<EmptyRecyclerView>(R.id.teamList).adapter = RecentSearchAdapter(
            requireContext(),
            activity as RecentItemClick
        )
    }

    override fun onLoadMore() {
        // not in use
    }

    override fun sendRequest() {
        //not in use
    }

    /**
     * Empties the team data and turns off pull-to-refresh and the large progress view, leaving the
     * list in its empty state.
     */
    override fun setListData(showList: Boolean){
        teamData.clear()
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = false

        isGotEmpty = true
        requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.GONE

        // Recent searches appear only while no team adapter exists, so an adapter that is already
        // filtering is left in place.
        if(projectAdapter == null){
            attacheRecent()
        }
    }

    override fun setSearchData(result: String) {
        super.setSearchData(result)
        val searchQuery = parentActivity.headerBar!!.searchQuery()
        // The hint is rewritten only when result still matches the header's current query, so a reply
        // for an older query cannot overwrite the hint for a newer one.
        if (searchQuery == result) {
            requireView().findViewById<TextView>(R.id.offline_empty_text_view2).text = String.format(
                getString(R.string.str_media_server_search_hint),
                result
            )
        }
    }

    /**
     * Does the same reset as setListData but puts up the "searching on server" text and rebuilds
     * the list through buildListView instead of attaching the recent-search adapter.
     */
    fun setServerSearchingHint() {
        requireView().findViewById<TextView>(R.id.offline_empty_text_view2).text = getString(R.string.searching_on_server)
        teamData.clear()
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = false

        isGotEmpty = true
        requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.GONE

        buildListView()
    }

    /**
     * A non-empty query with an existing adapter is handed to that adapter's filter. An empty
     * query, or a missing adapter, drops the adapter and shows recent searches, so later queries
     * are not filtered until an adapter is set again.
     */
    fun doFilter(searchQuery:String){
        if (searchQuery.isNotEmpty() && projectAdapter != null) {
            projectAdapter!!.filter!!.filter(searchQuery)
        }
        else{
            projectAdapter = null
            attacheRecent()
        }
    }

    companion object{
        const val TAG = "SearchTeamFragment"
    }
}
