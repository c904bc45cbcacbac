/*
 * Fills BaseTeamFragment's teamData with groups from MATeamsCache and asks the server when there
 * are none. sendRequest and onLoadMore pick the new or old group request by isNewServer, and the
 * responses land in the cache. setListData copies either the filtered results or all groups into
 * teamData, then builds the list or shows the spinner.
 */
package com.ms.engage.ui

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.MATeamsCache
import com.ms.engage.Cache.Project
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.Utility
import java.util.Vector

/**
 * Group list (the "All" tab of GroupListViewKt). It follows the same flow as the project list
 * but with the "groups" group type.
 */
class AllGroupFragment : BaseTeamFragment() {

    override fun sendRequest() {
        // On a new server, with network up and a category filter set, the filtered results are
        // cleared before the request so a fresh load does not add to old ones. Once isGotEmpty is
        // set, nothing is cleared.
        if(isNewServer) {
            if(Utility.isNetworkAvailable(parentActivity) && !(isGotEmpty) && parentActivity.filterCatID != "0")
                MATeamsCache.allFilteredProjects.clear()
            RequestUtility.sendAllGroupsRequestNew(parentActivity, context, "groups")
        } else {
            RequestUtility.sendAllGroupsRequest(parentActivity, context, "groups")
        }
    }

    /**
     * Sends the same request as sendRequest but never clears the filtered results first.
     */
    override fun onLoadMore() {
        if(isNewServer) {
            RequestUtility.sendAllGroupsRequestNew(parentActivity, context, "groups")
        } else {
            RequestUtility.sendAllGroupsRequest(parentActivity, context, "groups")
        }
    }

    override fun setListData(showList: Boolean) {
        teamData.clear()

        // A filterCatID of "0" means no category filter, so all groups are shown (the
        // pinned-aware set on a new server). Otherwise the filtered results are shown.
        if(parentActivity.filterCatID != "0") {
            if(MATeamsCache.allFilteredProjects.size > 0)
                teamData.addAll(MATeamsCache.allFilteredProjects)
        } else {
            val groupAll:Vector<Project> = if(isNewServer){
                MATeamsCache.getAllGroupsWithPinned()
            }else{
                MATeamsCache.getAllGroups()
            }
            if(groupAll.size > 0)
                teamData.addAll(groupAll)
        }

        if (teamData.size < 1000) isGotEmpty = true
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        // Only an empty list without showList starts a request; with showList an empty list is
        // built and shown as it is.
        if (teamData.isEmpty() && !showList) {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.GONE
            buildListView()
        }
    }

    override fun updateEmptyViewText() {
        // The empty-list text is the "none available" format filled with
        // ConfigurationCache.GroupLabel.
        requireView().findViewById<TextView>(R.id.emptyView)
            .text = String.format(getString(R.string.str_format_no_available),ConfigurationCache.GroupLabel)
    }
}
