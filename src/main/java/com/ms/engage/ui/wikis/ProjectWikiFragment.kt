/*
 * Lists the wikis of the project whose id the parent activity holds, read from the
 * Cache.masterPostList entry under that id. setListData fills wikiList from the entry, storing an
 * empty one named after the project on first use, and requests a page when nothing is cached and
 * no zero-count reply was recorded. Replies tagged 175 come to handleUI, which notes an empty
 * reply and redraws with showList true, so no new request starts.
 */
package com.ms.engage.ui.wikis

import android.os.Message
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.Post
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility
import com.ms.engage.widget.MAToast

class ProjectWikiFragment : BaseWikiListFragment() {

    override fun sendRequest() {
        // Passes the current list size, where onRefresh passes 0.
        RequestUtility.getProjectPostsOrWikis(parentActivity, parentActivity.projectID,  context, 175, wikiList.size, 20)
        isReqSend = true
    }

    override fun onRefresh() {
        RequestUtility.getProjectPostsOrWikis(parentActivity, parentActivity.projectID, context, 175, 0, 20)
    }

    override fun handleUI(message: Message) {
        if (message.what == 1 && message.arg1 == 175) {
            // Only a toast here; the progress bar and refresh spinner stay as they are.
            if (message.arg2 == 4) {
                val text = message.obj.toString()
                MAToast.makeText(parentActivity, text, Toast.LENGTH_SHORT)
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
        if (Cache.masterPostList.get(parentActivity.projectID) != null) {
            if ((Cache.masterPostList.get(parentActivity.projectID) as Post).posts.size > 0) {
                wikiList.addAll((Cache.masterPostList.get(parentActivity.projectID) as Post).posts)
            }
        } else {
            // Needs parentActivity.project to be non-null, or the !! throws.
            Cache.masterPostList.put(parentActivity.projectID, Post(parentActivity.projectID, parentActivity.project!!.name))
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        if (wikiList.isEmpty() && !showList && !isGotEmpty) {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
            buildListView()
        }
    }

    override fun setEmptyViewText() {
        requireView().findViewById<TextView>(R.id.emptyView).text = String.format(getString(R.string.str_format_no_available), getString(R.string.str_wikis))
    }

    companion object {
        const val TAG = "ProjectWikiFragment"

        /**
         * Replaced by each getInstance call.
         */
        var latestInstance : ProjectWikiFragment? = null

        fun getInstance(): ProjectWikiFragment {
            latestInstance = ProjectWikiFragment()
            return latestInstance!!
        }
    }

}
