/*
 * Fills a team list with the user's own projects, using the same structure as the group list but
 * with project cache lists and labels. With a category filter, it keeps only entries marked
 * isMyGroup from the filtered cache. Otherwise it uses sorted or unsorted project lists, chosen by
 * isNewServer. An empty list with no pending response shows progress and sends a request.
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

class MyProjectFragment : BaseTeamFragment() {

	override fun sendRequest() {
		if(parentActivity.filterCatID != "0") {
			RequestUtility.sendAllGroupsRequestNew(parentActivity, context, "projects")
		} else {
			// The server flag here comes from isServerVersion13_1 and not from isNewServer, which
			// setListData uses. The two checks are separate.
			RequestUtility.sendGroupsRequest(parentActivity, context, "projects", Utility.isServerVersion13_1(context))
		}
	}

	override fun setListData(showList: Boolean) {
		teamData.clear()
		if(parentActivity.filterCatID != "0") {
			if(MATeamsCache.allFilteredProjects.size > 0) {
				for (item in MATeamsCache.allFilteredProjects) {
					if (item.isMyGroup) teamData.add(item)
				}
			}
		} else {
			if(isNewServer) {
				val myList = MATeamsCache.getMySortedProject()
				if(myList.size > 0) teamData.addAll(myList)
			} else {
				val myList = MATeamsCache.getMyProjects()
				if(myList.size > 0) teamData.addAll(myList)
			}
		}

		requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
		// This is set before the empty check, so the flag is true on both paths below.
		isGotEmpty = true

		// A request is sent only when the list is empty, the caller did not force showing the
		// list, and projectsRequestResponse is not 2. The early return skips buildListView.
		if (teamData.isEmpty() && !showList && Cache.projectsRequestResponse != 2) {
			requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.VISIBLE
			sendRequest()
			return
		} else {
			requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.GONE
			buildListView()
		}
	}

	override fun updateEmptyViewText() {
		requireView().findViewById<TextView>(R.id.emptyView).text = String.format(getString(R.string.str_format_no_available), ConfigurationCache.ProjectLabel)
	}

	/**
	 * Empty body, so no paging happens at the end of the list.
	 */
	override fun onLoadMore() {}
}
