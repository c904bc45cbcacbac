/*
 * Searches within trackers already held in the cache, without any network request. setListData
 * picks the cached list that matches the fragment the parent activity reports as current: the all
 * list, the project list (used for this fragment too), or the pinned list for any other fragment.
 * Pull-to-refresh stays disabled and the spinner is hidden. doFilter passes a non-empty query to
 * the adapter's filter and reloads the whole list when the query is empty.
 */
package com.ms.engage.ui.trackers

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R

class SearchTrackerFragment : BaseTrackerFragment() {
    override fun setListData(showList: Boolean) {
        // If the parent reports no current fragment, the list stays empty.
        trackerList!!.clear()

        (requireView().findViewById<View>(R.id.swipeRefreshLayout) as SwipeRefreshLayout).isEnabled = false

        val currentFragment: BaseTrackerFragment? = parentActivity.getCurrentFragment()
        if (currentFragment != null) {
            if (currentFragment is AllTrackerFragment) {
                if (Cache.allTrackerList != null && Cache.allTrackerList.size > 0) {
                    trackerList.addAll(Cache.allTrackerList)
                }
            } else if (currentFragment is SearchTrackerFragment || currentFragment is ProjectTrackerFragment) {
                if (Cache.projectTrackerList != null && Cache.projectTrackerList.size > 0) {
                    trackerList.addAll(Cache.projectTrackerList)
                }
            } else {
                if (Cache.pinnedTrackerList != null && Cache.pinnedTrackerList.size > 0) {
                    trackerList.addAll(Cache.pinnedTrackerList)
                }
            }
        }
        // Hidden on every call, since no request is pending.
        requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE

        buildListView()
    }


    /**
     * A refresh only disables the layout again.
     */
    override fun onRefresh() {
        (requireView().findViewById<View>(R.id.swipeRefreshLayout) as SwipeRefreshLayout).isEnabled = false
    }

    /**
     * Intentionally empty: search reads only cached data.
     */
    override fun sendRequest() {
    }

    override fun updateEmptyView() {
        (requireView().findViewById<View>(R.id.offline_empty_text_view) as TextView).text =
            java.lang.String.format(getString(R.string.str_format_no_available), ConfigurationCache.TrackersLabel)

        (requireView().findViewById<View>(R.id.offline_empty_img_view) as ImageView).setImageResource(R.drawable.empty_tracker)
    }

    /**
     * Uses the parent's configTrackerName, while updateEmptyView uses
     * ConfigurationCache.TrackersLabel.
     */
    override fun setEmptyViewText() {
        (requireView().findViewById<View>(R.id.offline_empty_text_view) as TextView).text =
            java.lang.String.format(getString(R.string.str_format_no_available), parentActivity.configTrackerName)
    }

    fun doFilter(searchQuery: String) {
        // trackerAdapter must already exist, so buildListView has to have run first.
        if (searchQuery.isNotEmpty()) {
            trackerAdapter!!.getFilter().filter(searchQuery)
        } else {
            // An empty query rebuilds the unfiltered list from the cache.
            setListData()
        }
    }

    companion object {
        var instanceObject: SearchTrackerFragment? = null
        const val TAG: String = "SearchTrackerFragment"

        fun getInstance(): SearchTrackerFragment {
            // Each call creates a new fragment and replaces the stored instance.
            instanceObject = SearchTrackerFragment()
            return instanceObject as SearchTrackerFragment
        }
    }
}
