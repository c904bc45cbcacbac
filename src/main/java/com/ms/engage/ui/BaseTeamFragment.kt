/*
 * Base for team list screens: it keeps the shown teams in teamData, builds a
 * ProjectRecyclerViewAdapter over them, and opens ProjectDetailsView when a row is tapped.
 * Subclasses supply loading through sendRequest, onLoadMore, setListData and updateEmptyViewText,
 * and onRefresh clears isGotEmpty before calling sendRequest. Typed search runs through the
 * adapter's filter, and refreshServerSearch hands the adapter the cached teams to use for server
 * search. onCreateView must run before buildListView because it sets the weak self-reference that
 * the adapter receives as its load-more and click listener. The host activity must be a
 * TeamBaseView.
 */
package com.ms.engage.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.MATeamsCache
import com.ms.engage.Cache.Project
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Vector

abstract class BaseTeamFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener, View.OnClickListener {
	var isReqSend = false
	lateinit var parentActivity: TeamBaseView
	/**
	 * True once loading has come back empty. The adapter is built with its negation, and the later
	 * footer check hides the footer while it is true; onRefresh and an emptied search key reset
	 * it.
	 */
	var isGotEmpty = false
	var projectAdapter: ProjectRecyclerViewAdapter? = null
	lateinit var instance: WeakReference<BaseTeamFragment>
	/**
	 * The list the adapter is built over. setSearchData replaces its contents, and its size
	 * decides the footer and force-push flags.
	 */
	var teamData: Vector<Project> = Vector()
	var isNewServer = false
	
	// Appends the teams of secondList whose id is not already present in firstList
	private fun merge(firstList: Vector<Project>, secondList: Vector<Project>?): ArrayList<Project> {
		// Keeps firstList's order and appends only new ids, so first ids [1,2] and second ids
		// [2,3] give [1,2,3]. Duplicates inside secondList that are absent from firstList are all
		// appended.
		val combined: ArrayList<Project> = ArrayList(firstList)
		// A null secondList throws NullPointerException here.
		for (i in secondList!!) {
			var found = false
			for (value in firstList) {
				if ((i as Project).id == (value as Project).id) found = true
				if (found) {
					break
				}
			}
			if (!found) combined.add(i)
		}
		return combined
	}
	
	/**
	 * The search fragment always gets (true, true, empty list). Other fragments get forcePush, the
	 * "all" flag and the cached teams matching the host activity's kind.
	 */
	private fun refreshServerSearch() {
		val forcePush: Boolean
		
		if (this is SearchTeamFragment) {
			projectAdapter!!.setServerSearch(true, true, ArrayList())
		} else {
			// 1000 is the same size limit buildListView uses to show the footer on first build.
			forcePush = teamData.size >= 1000
			val all = this is AllGroupFragment || this is AllProjectFragment || this is AllDepartmentFragment
			val hostActivity = parentActivity
			val myTeam: ArrayList<Project>
			
			// Any host other than ProjectListViewKt or GroupListViewKt falls through to the
			// department caches.
			if (hostActivity is ProjectListViewKt) {
				// The list stays empty whenever the cache's all list is empty, even if the sorted
				// list has entries.
				if (MATeamsCache.allProjects.isEmpty()) {
					myTeam = ArrayList()
				} else {
					myTeam = merge(MATeamsCache.getAllProjectsWithPinned(), MATeamsCache.getMySortedProject())
				}
			} else if (hostActivity is GroupListViewKt) {
				if (MATeamsCache.allGroup.isEmpty()) {
					myTeam = ArrayList()
				} else {
					myTeam = merge(MATeamsCache.getAllGroupsWithPinned(), MATeamsCache.getMySortedGroup())
					
				}
			} else {
				if (MATeamsCache.allDepartment.isEmpty()) {
					myTeam = ArrayList()
				} else {
					myTeam = merge(MATeamsCache.getAllDepartments(), MATeamsCache.getMySortedDepartment())
				}
			}
			projectAdapter!!.setServerSearch(forcePush, all, myTeam)
		}
	}
	
	/**
	 * The first call creates the adapter and attaches it to teamList. Later calls reuse it, swap
	 * in teamData and call notifyDataSetChanged. Each path reapplies the team type and cache
	 * listener and re-runs refreshServerSearch.
	 */
	fun buildListView() {
		if (projectAdapter == null) {
			// instance comes from onCreateView, so calling this before the view exists fails on
			// the uninitialized lateinit.
			projectAdapter = ProjectRecyclerViewAdapter(context, teamData, requireView().findViewById<View>(R.id.teamList) as EmptyRecyclerView, instance.get() as OnLoadMoreListener?, parentActivity, !isGotEmpty)
			// On first build the footer depends only on size: for example, 1000 teams outside
			// search show it and 999 do not.
			if (teamData.size >= 1000 && this !is SearchTeamFragment)
				projectAdapter!!.setFooter(true)
			else projectAdapter!!.setFooter(false)
			
			projectAdapter!!.setTeamType(Utility.getTeamType(parentActivity.whichTeam))
			projectAdapter!!.setCacheModifiedListener(parentActivity)
			projectAdapter!!.setItemClick(instance.get())
			refreshServerSearch()
			(requireView().findViewById<View>(R.id.teamList) as EmptyRecyclerView).adapter = projectAdapter
		} else {
			projectAdapter!!.setTeamType(Utility.getTeamType(parentActivity.whichTeam))
			projectAdapter!!.setCacheModifiedListener(parentActivity)
			projectAdapter!!.setData(teamData)
			if (this !is SearchTeamFragment) {
				val filteredKey = parentActivity.findViewById<TextView>(R.id.filter_edit_text)
				// On later builds the footer needs an empty filter box, isGotEmpty false and at
				// least one team.
				if (filteredKey.text.isEmpty() && !isGotEmpty && teamData.isNotEmpty())
					projectAdapter!!.setFooter(true)
				else projectAdapter!!.setFooter(false)
			} else {
				projectAdapter!!.setFooter(false)
			}
			refreshServerSearch()
			projectAdapter!!.notifyDataSetChanged()
			
		}
		// An empty list expands the host's tab layout.
		if (teamData.isEmpty())
			parentActivity.expandTabLayout()
	}
	
	@SuppressLint("LogConditional")
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		Log.d("baseTeam", "onActivityResult():: resultCode - $resultCode , requestCode: $requestCode")
		when (requestCode) {
			101 -> {
				// Code 101 comes from onItemClick when tempImportedDocPath is set. A 102 result
				// closes the host and passes 102 on.
				if (resultCode == 102) {
					parentActivity.setResult(102)
					parentActivity.isActivityPerformed = true
					parentActivity.finish()
				}
			}
			// 40 is the code onItemClick uses for locally cached teams, so returning from details
			// reloads the list.
			40 -> setListData(false)
			433 -> setListData(false)
			8 -> {
				if (resultCode != 0) {
					try {
						// Missing extras count as "0", which never triggers the category refresh
						// below.
						val selectedCatId: String? = if (data != null && data.extras != null) {
							data.extras!!.getString("SELECTED_PROJECT_CATEGORY_ID")
						} else {
							"0"
						}
						val categoryID = parentActivity.filterCatID
						parentActivity.setFilterCatId(selectedCatId)
						// A new non-"0" category shows the spinner, clears the filtered cache and
						// refreshes. For example, a previous "5" and a selected "7" refresh, while
						// "5" again with 3 teams only calls setListData.
						if (selectedCatId != "0" && categoryID != selectedCatId) {
							requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
							MATeamsCache.allFilteredProjects.clear()
							if (selectedCatId != "0") {
								onRefresh()
							} else {
								setListData(false)
							}
						} else if (teamData.size == 0) {
							onRefresh()
						} else {
							setListData(false)
						}
					} catch (ex: Exception) {
						ex.printStackTrace()
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data)
	}
	
	override fun onClick(v: View) {
		// Row views carry their adapter position as an Int tag.
		if (v.id == R.id.project_main_layout) onItemClick(v.tag as Int)
	}
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// The cast throws ClassCastException when the host is not a TeamBaseView.
		parentActivity = activity as TeamBaseView
		isNewServer = Utility.isServerVersion13_1(context)
	}
	
	@SuppressLint("InflateParams")
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		super.onCreateView(inflater, container, savedInstanceState)
		instance = WeakReference(this)
		parentActivity = activity as TeamBaseView
		return inflater.inflate(R.layout.team_list, null)
	}
	
	/**
	 * A team found in MATeamsCache opens details for a result, with code 101 or 40. Otherwise
	 * guests get a not-authorized toast, and others open details without a result, using the
	 * search copy when one exists.
	 */
	fun onItemClick(pos: Int) {
		var currentTeam = projectAdapter!!.getItem(pos)
		if (currentTeam != null) {
			if (MATeamsCache.getProject(currentTeam.id) != null) {
				val intent = Intent(parentActivity, ProjectDetailsView::class.java)
				intent.putExtra("projectId", currentTeam.id)
				parentActivity.isActivityPerformed = true
				startActivityForResult(intent, if (parentActivity.tempImportedDocPath != null) 101 else 40)
			} else {
				if (Engage.isGuestUser || Engage.isGuestUser) {
					MAToast.makeText(context, getString(R.string.not_authorized), Toast.LENGTH_SHORT)
				} else {
					if (MATeamsCache.searchProjectsList.getElement(currentTeam.id) != null)
						currentTeam = MATeamsCache.searchProjectsList.getElement(currentTeam.id) as Project
					val intent = Intent(context, ProjectDetailsView::class.java)
					intent.putExtra("projectId", currentTeam.id)
					parentActivity.isActivityPerformed = true
					// For teams the user is not a member of, "join" carries whether the team is
					// private.
					if (!currentTeam.isMyGroup) intent.putExtra("join", currentTeam.isPrivate)
					startActivity(intent)
				}
			}
			// After either path, the search results are published to Cache.searchTeams when they
			// contain the tapped team.
			if (MATeamsCache.searchProjectsList.getElement(currentTeam.id) != null && !MATeamsCache.searchProjectsList.isEmpty())
				Cache.searchTeams = MATeamsCache.searchProjectsList
			
		}
	}
	
	abstract override fun onLoadMore()
	abstract fun setListData(showList: Boolean = false)
	abstract fun updateEmptyViewText()
	
	override fun onRefresh() {
		isGotEmpty = false
		sendRequest()
	}
	
	override fun onResume() {
		super.onResume()
		parentActivity = activity as TeamBaseView
		if (view != null) {
			// Reloading is skipped while a header search is active, so search results are not
			// replaced; a null view means onCreateView has not run yet.
			if (parentActivity.headerBar!!.searchQuery().isEmpty())
				setListData(false)
		}
	}
	
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		UiUtility.setSwipeRefreshLayoutColor(requireView().findViewById<View>(R.id.swipeRefreshLayout) as SwipeRefreshLayout, context)
		UiUtility.setRecyclerDecoration(requireView().findViewById<View>(R.id.teamList) as EmptyRecyclerView, R.id.emptyView, activity, null)
		(requireView().findViewById<View>(R.id.teamList) as EmptyRecyclerView).setEmptyView(requireView().findViewById<TextView>(R.id.emptyView))
		requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(this)
		requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.VISIBLE
		MAThemeUtil.setProgressBarColor(requireView().findViewById<View>(R.id.progress) as ProgressBar)
		updateEmptyViewText()
	}
	
	/**
	 * Nothing happens until the adapter exists. A non-empty key filters and disables swipe
	 * refresh, and an empty key reloads the list and re-enables it.
	 */
	fun search(searchKey: String) {
		var searchKey = searchKey
		if (projectAdapter != null) {
			if (searchKey.isNotEmpty()) {
				val filter: Filter = projectAdapter!!.filter
				var startPos = 0
				var endPos = searchKey.length - 1
				
				// Trims whitespace and control characters from both ends of the key
				var startPosFound = false
				// For "  ab " the loop ends with startPos 2 and endPos 3, giving "ab". For an
				// all-blank key, startPos passes endPos and the filter gets an empty string.
				while (startPos <= endPos) {
					val startPosMatched = searchKey[if (startPosFound) endPos else startPos] <= ' '
					
					if (!startPosFound) {
						if (!startPosMatched) {
							startPosFound = true
						} else {
							startPos++
						}
					} else {
						if (!startPosMatched) {
							break
						} else {
							endPos--
						}
					}
				}
				searchKey = searchKey.subSequence(startPos, endPos + 1).toString()
				filter.filter(searchKey)
				requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = false
			} else {
				isGotEmpty = false
				setListData(false)
				requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = true
			}
		}
	}
	
	abstract fun sendRequest()
	
	open fun setSearchData(result: String) {
		// Results are applied only when they match the current query, ignoring case, so late
		// responses for older queries are dropped.
		if (parentActivity.headerBar!!.searchQuery().toString().equals(result, true)) {
			teamData.clear()
			teamData.addAll(MATeamsCache.searchProjectsList)
			
			// With no adapter yet, itemCount is null, so a build needs non-empty results; an
			// existing empty adapter is rebuilt even for empty results.
			if (teamData.isNotEmpty() || projectAdapter?.itemCount == 0)
				buildListView()
		}
	}
}
