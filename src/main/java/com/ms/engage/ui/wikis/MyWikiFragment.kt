/*
 * Shows the current user's wikis, backed by a placeholder Post stored under Constants.MY_WIKIS_ID
 * in Cache.masterPostList and exposed as Cache.myWikis. Replies tagged 177, the code its own
 * requests pass, are handled here, and others go to the base class. A successful reply clears
 * isReqSend, may record that the server list is empty, and then calls setListData(false). That
 * call fetches again only while the list is empty and isGotEmpty is false, so paging continues
 * until data or an empty result arrives.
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

class MyWikiFragment : BaseWikiListFragment() {

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Created in onAttach because the localized name needs a context. Cache.myWikis is
        // re-pointed on every attach.
        if (Cache.masterPostList.get(Constants.MY_WIKIS_ID) == null) {
            val post = Post(Constants.MY_WIKIS_ID)
            post.name = context.getString(R.string.str_my_wikis)
            post.uiParentId = "0"
            post.isExplored = true
            post.type = 5
            Cache.masterPostList.put(post.id, post)
        }
        Cache.myWikis = Cache.masterPostList.get(Constants.MY_WIKIS_ID)
    }

    override fun handleUI(message: Message) {
        // Matches the request code passed by onRefresh and sendRequest, so only replies to these
        // requests are handled here.
        if (message.what == 1 && message.arg1 == 177) {
            if (message.arg2 == 4) {
                MAToast.makeText(parentActivity, message.obj.toString(), Toast.LENGTH_SHORT)
                // An error reply is not asked again: the list stays as it is, without progress.
                requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            } else {
                isReqSend = false
                // An Int 0 marks the server list as empty, which stops further automatic requests.
                // Any other Int clears that mark, and a non-Int obj leaves it unchanged.
                if (message.obj != null && message.obj is Int) {
                    isGotEmpty = (0 == (message.obj as Int))
                }
                setListData(false)
            }
        } else {
            super.handleUI(message)
        }
    }

    /**
     * Reloads the first 20 items from offset 0.
     */
    override fun onRefresh() {
        RequestUtility.getWikisByIdType(
            parentActivity,
            Constants.MY_WIKIS_ID,
            "",
            context,
            177,
            0,
            20,
            false
        )
    }

    override fun sendRequest() {
        // The offset is the number of items shown. For example, 20 shown items asks for the next
        // 20 starting at 20.
        RequestUtility.getWikisByIdType(
            parentActivity,
            Constants.MY_WIKIS_ID,
            "",
            context,
            177,
            wikiList.size,
            20,
            false
        )
    }

    override fun setEmptyViewText() {
        requireView().findViewById<TextView>(R.id.emptyView).text =
            String.format(getString(R.string.str_format_no_available), getString(R.string.str_wikis))
    }

    /**
     * wikiList is rebuilt from the cache on every call, so it always mirrors Cache.myWikis.posts.
     */
    override fun setListData(showList: Boolean) {
        wikiList.clear()
        if (Cache.myWikis != null && Cache.myWikis.posts.size > 0) {
            wikiList.addAll(Cache.myWikis.posts)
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
            if (!Cache.isMyWikiParse && !Cache.isFromPostNotification && Utility.isNetworkAvailable(context)) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
                onRefresh()
            }
        }
    }

    companion object {
        const val TAG: String = "MyWikiFragment"

        var latestInstance: MyWikiFragment? = null

        val instance: MyWikiFragment
            get() {
                // Each access creates a new fragment and overwrites latestInstance.
                latestInstance = MyWikiFragment()
                return latestInstance!!
            }
    }
}
