package com.ms.engage.ui.wikis

import android.os.Bundle
import android.os.Message
import android.view.View
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.Post
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility
import com.ms.engage.widget.MAToast

/**
 * Lists the sub wikis of the wiki whose id is passed under the "wikiId" argument, reading them
 * from Cache.masterPostList.
 */
class SubWikiFragment : BaseWikiListFragment() {
    var wikisId: String = ""


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Falls back to an empty id when getInstance was bypassed and the argument is missing.
        wikisId = requireArguments().getString("wikiId", "")
    }

    /**
     * Handles the server response of the sub wiki request, other messages go to the base class
     *
     * @param message - Message object containing server response
     */
    override fun handleUI(message: Message) {
        if (message.what == 1) {
            // 384: sub wiki request
            if (message.arg1 == 384) {
                // 4: request failed, obj holds the error text
                if (message.arg2 == 4) {
                    val errorMsg = message.obj.toString()
                    MAToast.makeText(parentActivity, errorMsg, 0)
                    isReqSend = false
                    setListData(true)
                } else {
                    isReqSend = false
                    // Only an Int payload updates isGotEmpty; a zero count marks the wiki as
                    // having no sub wikis so setListData stops re-requesting.
                    if (message.obj is Int) {
                        val data = message.obj as Int
                        isGotEmpty = data == 0
                    }
                    // Passing true makes setListData build the list even when it is empty, so a
                    // failed or empty reply never triggers another request.
                    setListData(true)
                }
            } else {
                super.handleUI(message)
            }
        } else {
            super.handleUI(message)
        }
    }

    /**
     * Requests the sub wikis of this wiki from the server
     */
    override fun sendRequest() {
        val startIndex = wikiList.size / 20

        RequestUtility.getSubWikisById(parentActivity, wikisId, requireContext(), 1, 0)
        isReqSend = true
    }

    /**
     * To reload the list records when user pull the screen down
     */
    override fun onRefresh() {
        RequestUtility.getSubWikisById(parentActivity, wikisId, requireContext(), 1, 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (latestInstance === this) {
            latestInstance = null
        }
    }

    override fun setEmptyViewText() {
        val emptyText: TextView = requireView().findViewById(R.id.emptyView)
        emptyText.text = String.format(getString(R.string.str_format_no_available), getString(R.string.str_wikis))
    }

    override fun setListData(showList: Boolean) {
        // The list is rebuilt from the cache on every call, so it shows only what the cached Post
        // holds.
        wikiList.clear()

        val post: Post? = Cache.masterPostList[wikisId]
        if (post?.posts != null) {
            wikiList.addAll(post.posts)
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false

        // Requests only when nothing is cached, the caller did not ask to show the list, and the
        // server has not yet reported zero items.
        if (wikiList.isEmpty() && !showList && !isGotEmpty) {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
            buildListView()
        }
    }

    companion object {
        const val TAG = "SubWikiFragment"

        var latestInstance: SubWikiFragment? = null


        fun getInstance(wikiId: String): SubWikiFragment {
            // Each call replaces latestInstance, so it always refers to the most recently created
            // fragment.
            latestInstance = SubWikiFragment()
            val data = Bundle()
            data.putString("wikiId", wikiId)
            latestInstance!!.arguments = data
            return latestInstance as SubWikiFragment
        }
    }
}
