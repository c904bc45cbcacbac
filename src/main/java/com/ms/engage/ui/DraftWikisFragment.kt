/*
 * Lists draft wikis held in the shared Cache.draftWikis post, requesting pages of 20 with request
 * type 185 through RequestUtility. Construction makes sure that container exists in
 * Cache.masterPostList, and onAttach gives it a display name. setListData fills wikiList from the
 * container and decides whether to load, build or refresh. handleUI answers replies by rebuilding
 * the list, showing an error toast or loading again, with isGotEmpty preventing repeated requests
 * for an empty list.
 */
package com.ms.engage.ui

import android.content.Context
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.Post
import com.ms.engage.R
import com.ms.engage.ui.wikis.BaseWikiListFragment
import com.ms.engage.utils.Constants
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView

class DraftWikisFragment : BaseWikiListFragment() {
    override fun updateEmptyView() {
        view!!.findViewById<SwipeMenuRecyclerView>(R.id.wikiRecycler)
            .setEmptyView(view!!.findViewById<RelativeLayout>(R.id.offline_empty_list_layout))
        view!!.findViewById<ImageView>(R.id.offline_empty_img_view).setImageResource(R.drawable.draft_wiki_empty)
        view!!.findViewById<TextView>(R.id.emptyView).text = getString(R.string.str_draft_post_empty_msg)
    }

    override fun onRefresh() {
        // A refresh always asks for the first page, offset 0, with 20 items.
        RequestUtility.getWikisByIdType(parentActivity, Constants.DRAFT_WIKIS_ID, "", context, 185, 0, 20, false)
    }

    override fun sendRequest() {
        // The next page starts at the number of cached draft wikis: with 40 cached, it asks for 20
        // more starting at 40.
        RequestUtility.getWikisByIdType(parentActivity, Constants.DRAFT_WIKIS_ID, "", context, 185, Cache.draftWikis.posts.size, 20, false)
    }

    override fun setEmptyViewText() {
        view!!.findViewById<TextView>(R.id.emptyView).text =
            String.format(getString(R.string.str_format_no_available), getString(R.string.str_wikis))
    }

    override fun setListData(flag: Boolean) {
        wikiList.clear()

        if (Cache.draftWikis != null && Cache.draftWikis.posts.size > 0) {
            wikiList.addAll(Cache.draftWikis.posts)
        }

        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false

        // An empty list with flag false and no earlier empty reply shows the spinner and requests
        // a page instead of building the list.
        if (wikiList.isEmpty() && !flag && !isGotEmpty) {
            view!!.findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            sendRequest()
        } else {
            view!!.findViewById<View>(R.id.progressBar).visibility = View.GONE

            buildListView()

            // The automatic refresh also needs a network connection, and it is skipped when drafts
            // were already parsed or the screen came from a post notification.
            if (!Cache.isDraftWikiParse && !Cache.isFromPostNotification && Utility.isNetworkAvailable(context)) {
                view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
                onRefresh()
            }
        }
    }

    override fun handleUI(msg: Message) {
        // Any message but an error rebuilds the list with flag true first, so this call never
        // sends a request for an empty list.
        val isError = msg.what == 1 && msg.arg1 == 185 && msg.arg2 == 4
        if (!isError)
            setListData(true)
        // After the rebuild, any message other than what 1 with arg1 185 is passed to the base
        // class.
        when (msg.what) {
            1 -> when (msg.arg1) {
                // For arg2 4, obj holds the error text shown as a toast over the current list. Any
                // other result clears isReqSend and reloads with flag false.
                185 -> if (isError) {
                    view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                    view!!.findViewById<View>(R.id.progressBar).visibility = View.GONE
                    buildListView()
                    val errorMsg = msg.obj.toString()
                    MAToast.makeText(parentActivity, errorMsg, Toast.LENGTH_SHORT)
                } else {
                    isReqSend = false
                    // An Int obj is the number of wikis returned. A value of 0 sets isGotEmpty, so
                    // the setListData(false) below builds the empty view instead of asking again.
                    if (msg.obj != null && msg.obj is Int) {
                        isGotEmpty = (msg.obj as Int) == 0
                    }
                    setListData(false)
                }
                else -> super.handleUI(msg)
            }
            else -> super.handleUI(msg)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val post = Cache.masterPostList[Constants.DRAFT_WIKIS_ID]
        // Only a missing or empty name is filled in, so a name that is already set is kept.
        if (post != null && post.name.isNullOrEmpty()) {
            post.name = context.getString(R.string.str_dm_draft_list)
        }
    }

    companion object {
        const val TAG = "DraftWikisFragment"
        var latestInstance: DraftWikisFragment? = null

        /**
         * Each call replaces latestInstance with a new fragment rather than reusing one.
         */
        fun getInstance(): DraftWikisFragment {
            latestInstance =
                DraftWikisFragment()
            return latestInstance as DraftWikisFragment
        }
    }

    init {
        // Registers the draft wikis container in the cache on first use
        if (Cache.masterPostList[Constants.DRAFT_WIKIS_ID] == null) {
            val post = Post(Constants.DRAFT_WIKIS_ID)
            post.uiParentId = "0"
            post.isExplored = true
            post.type = 5
            Cache.masterPostList[post.id] = post
        }
        // This runs on every construction, so Cache.draftWikis always points at the container in
        // masterPostList, including one created earlier.
        Cache.draftWikis = Cache.masterPostList[Constants.DRAFT_WIKIS_ID]
    }

}
