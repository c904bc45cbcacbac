/*
 * Shows the wiki list cached under PINNED_WIKI_ID. onAttach makes sure that entry exists and links
 * Cache.pinnedWikis to it, setListData copies its posts into wikiList, and requests tagged 183
 * bring replies back through handleUI, which redraws with showList true. A request starts only for
 * an empty list when no zero-count reply has been seen. Once items show, a reload from offset 0
 * runs while Cache.isPinnedWikiParse is false, no post notification is pending and the network is
 * up.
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

class PinnedWikiFragment : BaseWikiListFragment() {

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Register a placeholder entry for pinned wikis if it is not cached yet
        if (Cache.masterPostList.get(Constants.PINNED_WIKI_ID) == null) {
            val post = Post(Constants.PINNED_WIKI_ID).apply {
                name = getString(R.string.str_pinned_wiki)
                uiParentId = "0"
                isExplored = true
                type = 5
            }
            Cache.masterPostList.put(post.id, post)
        }
        // New or existing, the map entry becomes Cache.pinnedWikis, the object setListData reads.
        Cache.pinnedWikis = Cache.masterPostList.get(Constants.PINNED_WIKI_ID)
    }

    override fun sendRequest() {
        // The current list size is passed, so with 20 items shown the next call passes 20 where
        // onRefresh passes 0.
        RequestUtility.getWikisByIdType(parentActivity, Constants.PINNED_WIKI_ID, "", context, 183, wikiList.size, 20, false)
        isReqSend = true
    }

    override fun onRefresh() {
        RequestUtility.getWikisByIdType(parentActivity, Constants.PINNED_WIKI_ID, "", context, 183, 0, 20, false)
    }

    override fun handleUI(message: Message) {
        // Both pinned requests use code 183; other messages go to the base class.
        if (message.what == 1 && message.arg1 == 183) {
            if (message.arg2 == 4) {
                val text = message.obj.toString()
                MAToast.makeText(parentActivity, text, Toast.LENGTH_SHORT)
                // An error reply is not asked again: the list stays as it is, without progress.
                requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            } else {
                isReqSend = false
                if (message.obj != null) {
                    // A count of 0 sets isGotEmpty, which stops setListData from asking again for
                    // an empty list; a null obj keeps the old flag.
                    isGotEmpty = (message.obj as Int) == 0
                }
                // Because showList is true, the request branch is skipped.
                setListData(true)
            }
        } else {
            super.handleUI(message)
        }
    }

    override fun setListData(showList: Boolean) {
        wikiList.clear()

        if (Cache.pinnedWikis != null && Cache.pinnedWikis.posts.size > 0) {
            wikiList.addAll(Cache.pinnedWikis.posts)
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false

        // handleUI passes true, so a reply never starts another request here; together with
        // isGotEmpty this keeps an empty list from being requested over and over.
        if (wikiList.isEmpty() && !showList && !isGotEmpty) {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
            buildListView()

            // The spinner turned on here is switched off again at the start of the next
            // setListData call.
            if (!Cache.isPinnedWikiParse && !Cache.isFromPostNotification && Utility.isNetworkAvailable(context)) {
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
        const val TAG = "PinnedWikiFragment"

        /**
         * Replaced on each getInstance call and not cleared in this class.
         */
        var latestInstance: PinnedWikiFragment? = null

        /**
         * Each call builds a new fragment and overwrites latestInstance.
         */
        fun getInstance(): PinnedWikiFragment {
            latestInstance = PinnedWikiFragment()
            return latestInstance!!
        }
    }
}
