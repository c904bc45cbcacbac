/*
 * Fills a team list with the user's own groups and requests them from the server when nothing is
 * cached. When a category filter is active, it reads the filtered cache and keeps only the user's
 * groups. Otherwise it reads a sorted or unsorted list, depending on the server flag. An empty
 * list with no pending response triggers a request and leaves the large progress indicator
 * showing.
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

class MyGroupFragment : BaseTeamFragment() {

	override fun sendRequest() {
		// The filtered request is used for any category ID other than "0", which matches the
		// branch taken in setListData.
		if(parentActivity.filterCatID != "0") {
			RequestUtility.sendAllGroupsRequestNew(parentActivity, context, "groups")
		} else {
			RequestUtility.sendGroupsRequest(parentActivity, context, "groups", isNewServer)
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
				val myList = MATeamsCache.getMySortedGroup()
				if(myList.size > 0) teamData.addAll(myList)
			} else {
				val myList = MATeamsCache.getMyGroups()
				if (myList.size > 0) teamData.addAll(myList)
			}
		}

		requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
		// This is set before the empty check, so the flag is true on both paths below.
		isGotEmpty = true
		// A request is sent only when the list is empty, the caller did not ask to show the list
		// anyway, and projectsRequestResponse is not 2. The early return skips buildListView.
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
		requireView().findViewById<TextView>(R.id.emptyView).text = String.format(getString(R.string.str_format_no_available), ConfigurationCache.GroupLabel)
	}

	/**
	 * Empty body, so scrolling to the end of the list loads nothing more.
	 */
	override fun onLoadMore() {}
}
