/*
 * Shows the list of all wikis, backed by a placeholder Post stored under Constants.ALL_WIKIS_ID in
 * Cache.masterPostList and exposed as Cache.allWikis. setListData copies that post's children into
 * wikiList. If the list is still empty and the server has not reported it empty, setListData
 * fetches. Otherwise it builds the list and, while Cache.isAllWikiParse is false, refreshes from
 * offset 0. Pages hold 20 items: sendRequest continues from the cached count, while onRefresh
 * restarts at 0.
 */
package com.ms.engage.ui.wikis

import android.content.Context
import android.os.Message
import android.view.View
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.Post
import com.ms.engage.R
import com.ms.engage.utils.Constants
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.Utility

class AllWikiFragment : BaseWikiListFragment() {

    /**
     * Runs at construction, before any attach, so Cache.allWikis is set early. The placeholder is
     * created only once, and later instances reuse the cached one with its posts.
     */
    init {
        if (Cache.masterPostList.get(Constants.ALL_WIKIS_ID) == null) {
            val post = Post(Constants.ALL_WIKIS_ID)
            post.uiParentId = "0"
            post.isExplored = true
            post.type = 5
            Cache.masterPostList.put(post.id, post)
        }
        Cache.allWikis = Cache.masterPostList.get(Constants.ALL_WIKIS_ID)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        Cache.allWikis?.let {
            // The default name needs an attached context for getString, so it is set here rather
            // than in init, and only when no name exists yet.
            if (it.name.isNullOrEmpty()) it.name = getString(R.string.str_recent)
        }
    }

    /**
     * Every message but an error reply rebuilds with showList true, so this path never starts a
     * fetch. An error reply is not asked again: the list stays as it is, without progress.
     */
    override fun handleUI(message: Message) {
        if (message.arg2 == 4) {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        } else setListData(true)
    }

    override fun onRefresh() {
        RequestUtility.getWikisByIdType(
            parentActivity,
            Constants.ALL_WIKIS_ID,
            "",
            context,
            384,
            0,
            20,
            false
        )
    }

    override fun sendRequest() {
        // The offset is the number of posts already cached. For example, 40 cached posts asks for
        // 20 items starting at 40.
        RequestUtility.getWikisByIdType(
            parentActivity,
            Constants.ALL_WIKIS_ID,
            "",
            context,
            384,
            Cache.allWikis.posts.size,
            20,
            false
        )
    }

    /**
     * showList true suppresses the fetch on an empty list. For example, an empty cache with
     * showList false and isGotEmpty false shows the spinner and requests the next page.
     */
    override fun setListData(showList: Boolean) {
        wikiList.clear()
        if (Cache.allWikis != null && Cache.allWikis.posts.size > 0) {
            wikiList.addAll(Cache.allWikis.posts)
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        if (wikiList.isEmpty() && !showList && !isGotEmpty) {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
            buildListView()
            // The background refresh runs only while the cache is unparsed, the screen was not
            // opened from a post notification, and a network is available.
            if (!Cache.isAllWikiParse && !Cache.isFromPostNotification && Utility.isNetworkAvailable(context)) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
                onRefresh()
            }
        }
    }

    /**
     * Clicks are ignored until a list adapter exists.
     */
    override fun onItemClick(selPost: Post) {
        if (postAdapter != null) {
            parentActivity.attachProjectFragment(selPost.id, selPost.name)
        }
    }

    override fun setEmptyViewText() {
        requireView().findViewById<TextView>(R.id.emptyView).text =
            String.format(getString(R.string.str_format_no_available), getString(R.string.str_wikis))
    }

    companion object {
        const val TAG: String = "AllWikiFragment"

        var latestInstance: AllWikiFragment? = null

        val instance: AllWikiFragment
            get() {
                // Each access creates a new fragment and overwrites latestInstance.
                latestInstance = AllWikiFragment()
                return latestInstance!!
            }
    }
}
