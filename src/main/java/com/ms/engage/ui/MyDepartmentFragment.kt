/*
 * Lists the departments the user belongs to, built on BaseTeamFragment. parentActivity.filterCatID
 * picks the source. The value "0" uses the groups request and MATeamsCache's department lists, and
 * any other value uses the all-groups request and keeps only the filtered projects marked
 * isMyGroup.
 */
package com.ms.engage.ui

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.MATeamsCache
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.Utility

class MyDepartmentFragment : BaseTeamFragment() {

    override fun sendRequest() {
        if (parentActivity.filterCatID != "0") {
            RequestUtility.sendAllGroupsRequestNew(parentActivity, context, "depts")
        } else {
            RequestUtility.sendGroupsRequest(parentActivity, context, "depts", Utility.isServerVersion13_1(context))
        }
    }

    /**
     * A request goes out only when nothing is listed, showList is false and
     * Cache.projectsRequestResponse is not 2. isGotEmpty is set true on every call.
     */
    override fun setListData(showList: Boolean) {
        teamData.clear()
        if (parentActivity.filterCatID != "0") {
            if (MATeamsCache.allFilteredProjects.size > 0) {
                for (project in MATeamsCache.allFilteredProjects) {
                    if (project.isMyGroup) {
                        teamData.add(project)
                    }
                }
            }
        } else {
            // isNewServer picks the sorted department list over the plain one.
            val departmentVector = if (isNewServer) MATeamsCache.getMySortedDepartment() else MATeamsCache.getMyDepartments()
            if (departmentVector.size > 0)
                teamData.addAll(departmentVector)
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        isGotEmpty = true
        if (teamData.isEmpty() && !showList && Cache.projectsRequestResponse != 2) {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.GONE
            buildListView()
        }
    }

    /**
     * Load-more does nothing here, so the list changes only through setListData.
     */
    override fun onLoadMore() {}

    /**
     * The empty message fills the no-available format with the configured department label.
     */
    override fun updateEmptyViewText() {
        requireView().findViewById<TextView>(R.id.emptyView).text = String.format(getString(R.string.str_format_no_available), ConfigurationCache.DepartmentLabel)
    }
}
