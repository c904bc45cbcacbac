/*
 * Shows the wiki list cached under RECENT_WIKI_ID in the same way as the pinned list. onAttach
 * ensures the entry exists and links Cache.recentWikis to it, setListData copies its posts,
 * requests tagged 184 fetch pages, and handleUI redraws on replies. A request starts only for an
 * empty list when showList is false and no zero-count reply was seen. Otherwise the list is drawn
 * and, while Cache.isRecentWikiParse is false, no post notification is pending and the network is
 * up, a reload from offset 0 follows.
 */
package com.ms.engage.ui.wikis

import android.content.Context
import android.os.Message
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.Post
import com.ms.engage.R
import com.ms.engage.utils.Constants
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast

class RecentWikiFragment : BaseWikiListFragment() {

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Register a placeholder entry for recent wikis if it is not cached yet
        if (Cache.masterPostList.get(Constants.RECENT_WIKI_ID) == null) {
            val post = Post(Constants.RECENT_WIKI_ID).apply {
                name = getString(R.string.str_recent)
                uiParentId = "0"
                isExplored = true
                type = 5
            }

            Cache.masterPostList.put(post.id, post)
        }

        // New or existing, the map entry becomes Cache.recentWikis, which setListData reads.
        Cache.recentWikis = Cache.masterPostList.get(Constants.RECENT_WIKI_ID)
    }

    override fun sendRequest() {
        // The current list size is passed; onRefresh passes 0 instead.
        RequestUtility.getWikisByIdType(parentActivity, Constants.RECENT_WIKI_ID, "", context, 184, wikiList.size, 20, false)
    }

    override fun onRefresh() {
        // Same code 184, so handleUI treats this reply like a paged one.
        RequestUtility.getWikisByIdType(parentActivity, Constants.RECENT_WIKI_ID, "", context, 184, 0, 20, false)
    }

    override fun handleUI(message: Message) {
        setListData(true)
        if (message.what == 1 && message.arg1 == 184) {
            if (message.arg2 == 4) {
                val text = message.obj.toString()
                MAToast.makeText(parentActivity, text, Toast.LENGTH_SHORT)
                // An error reply is not asked again: the list stays as it is, without progress.
                requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            } else {
                isReqSend = false
                val obj = message.obj
                // Only an Int obj changes isGotEmpty; 0 sets it, other counts clear it.
                if (obj != null && obj is Int) {
                    isGotEmpty = obj == 0
                }
                setListData(true)
            }
        } else {
            super.handleUI(message)
        }
    }

    override fun setListData(showList: Boolean) {
        wikiList.clear()
        if (Cache.recentWikis != null && Cache.recentWikis.posts.size > 0) {
            wikiList.addAll(Cache.recentWikis.posts)
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        // Replies pass showList true, so they redraw but never request again from here.
        if (wikiList.isEmpty() && !showList && !isGotEmpty) {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
            buildListView()

            // The spinner turned on here is switched off at the start of the next setListData
            // call.
            if (!Cache.isRecentWikiParse && !Cache.isFromPostNotification && Utility.isNetworkAvailable(context)) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
                onRefresh()
            }
        }
    }

    override fun setEmptyViewText() {
        requireView().findViewById<TextView>(R.id.emptyView).text =
            String.format(getString(R.string.str_format_no_available), getString(R.string.str_wikis))
    }

    companion object {
        const val TAG = "RecentWikiFragment"
        /**
         * Replaced by each getInstance call and not cleared in this class.
         */
        var latestInstance: RecentWikiFragment? = null
        /**
         * Each call builds a new fragment and overwrites latestInstance.
         */
        fun getInstance(): RecentWikiFragment {
            latestInstance = RecentWikiFragment()
            return latestInstance!!
        }
    }
}
