/*
 * Shows the recently accessed people kept in RecentCache as the colleague list, reading only from
 * that local cache. Refresh and sendRequest never contact the server; they only stop the refresh
 * spinner, and setListData rebuilds the list with the progress view hidden. An empty list shows a
 * recent-specific image and message in the shared offline layout.
 */
package com.ms.engage.ui.people.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.RecentCache
import com.ms.engage.R
import com.ms.engage.utils.hide
import com.ms.engage.widget.recycler.EmptyRecyclerView

class RecentColleagueFragment : BaseColleaguesFragment() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Marks this instance as the recent-people variant through the inherited flag.
        isRecentFragment = true
    }

    override fun onRefresh() {
        // A pull-to-refresh only rereads the local cache, so the spinner is stopped at once.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        setListData()
    }


    override fun onLoadMore() {
    }

    override fun sendRequest() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        // No network call is made here; isReqSend just records that a request counts as sent.
        isReqSend = true
    }

    override fun setListData(showList: Boolean) {
        userData.clear()
        val vector = RecentCache.getRecentlyAccessedPeople()
        if (vector.isNotEmpty()) {
            userData.addAll(vector)
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        isGotEmpty = true
        requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.GONE
        buildListView()
    }

    override fun updateEmptyViewText() {
        // Reuses the offline empty layout with the recent-people image and message, hiding the
        // other two text views so only that message shows.
        requireView().findViewById<EmptyRecyclerView>(R.id.teamList).setEmptyView(requireView().findViewById<RelativeLayout>(R.id.offline_empty_list_layout))
        requireView().findViewById<ImageView>(R.id.offline_empty_img_view).setImageResource(R.drawable.recent_empty)
        requireView().findViewById<TextView>(R.id.offline_empty_text_view2).setText(R.string.str_no_recent_people)
        requireView().findViewById<TextView>(R.id.offline_empty_text_view).hide()
        requireView().findViewById<TextView>(R.id.emptyView).hide()
    }
}
