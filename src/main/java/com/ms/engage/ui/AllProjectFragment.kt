/*
 * Lists projects on the team screen by filling the base class's teamData from MATeamsCache and
 * asking the server for more when the list is empty. With a category filter (filterCatID other
 * than "0"), the list comes from the shared allFilteredProjects cache. Without one, it comes from
 * the project lists, using the pinned variant when isNewServer is true. sendRequest and onLoadMore
 * both pick the request method by isNewServer and pass the "projects" type.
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

class AllProjectFragment : BaseTeamFragment() {

    override fun sendRequest() {
        // The condition guards only the clearing of the filtered cache; the request below is sent
        // whenever isNewServer is true. Clearing happens only with network available, a filter set
        // and isGotEmpty still false.
        if(isNewServer) {
            if(Utility.isNetworkAvailable(parentActivity) && !(isGotEmpty) && parentActivity.filterCatID != "0")
                MATeamsCache.allFilteredProjects.clear()
            RequestUtility.sendAllGroupsRequestNew(parentActivity, context, "projects")
        } else {
            RequestUtility.sendAllGroupsRequest(parentActivity, context, "projects")
        }
    }

    override fun onLoadMore() {
        if(isNewServer) {
            RequestUtility.sendAllGroupsRequestNew(parentActivity, context, "projects")
        } else {
            RequestUtility.sendAllGroupsRequest(parentActivity, context, "projects")
        }
    }

    override fun setListData(showList: Boolean) {
        teamData.clear()

        if(parentActivity.filterCatID != "0") {
            if(MATeamsCache.allFilteredProjects.size > 0)
                teamData.addAll(MATeamsCache.allFilteredProjects)
        } else {
            val projectAll:Vector<Project> = if(isNewServer){
                MATeamsCache.getAllProjectsWithPinned()
            }else{
                MATeamsCache.getAllProjects()
            }
            if(projectAll.size > 0)
                teamData.addAll(projectAll)
        }

        // Any count below 1000, for example 20 entries, sets isGotEmpty, which later stops
        // sendRequest from clearing the filtered cache; nothing here sets it back to false.
        if (teamData.size < 1000) isGotEmpty = true
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        // An empty list with showList false shows the large spinner and sends a request; otherwise
        // the list is built, even when it is empty.
        if (teamData.isEmpty() && !showList) {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.GONE
            buildListView()
        }
    }

    override fun updateEmptyViewText() {
        requireView().findViewById<TextView>(R.id.emptyView)
            .text = String.format(getString(R.string.str_format_no_available),ConfigurationCache.ProjectLabel)
    }
}
