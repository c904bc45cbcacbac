/*
 * Shows recently accessed documents, backed by the DocsCache.masterDocsList entry under the key
 * "RECENT". The init block seeds that entry as an empty MFolder. setListData copies only the
 * folder's files into docsList, never its subfolders. It requests data from the server when the
 * list is empty and no request is pending. updateEmptyViewText chooses the empty-list image and
 * message for either search mode or normal browsing.
 */
package com.ms.engage.ui.docs

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.DocsCache
import com.ms.engage.Cache.MFile
import com.ms.engage.Cache.MFolder
import com.ms.engage.R
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.utils.RequestUtility
import com.ms.engage.widget.recycler.EmptyRecyclerView

import java.util.Vector

class RecentlyAccessDocsFragment : BaseDocsFragment() {

    companion object {
        /**
         * Holds the most recently created fragment. Each getInstance call replaces it.
         */
        private var instance: RecentlyAccessDocsFragment? = null

        /**
         * Always builds a new fragment rather than reusing the stored one.
         */
        fun getInstance(): RecentlyAccessDocsFragment {
            instanceObject = RecentlyAccessDocsFragment()
            return instanceObject as RecentlyAccessDocsFragment
        }

        var instanceObject: RecentlyAccessDocsFragment?
            get() = instance
            set(mInstance) {
                instance = mInstance
            }

        const val TAG = "AllPostFragment"
    }

    /**
     * An existing cache entry is left untouched, so previously loaded recent files stay available
     * to a new fragment instance.
     */
    init {
        docID = "RECENT"
        baseDocID = docID
        if (DocsCache.masterDocsList[docID] == null) {
            DocsCache.masterDocsList[docID] = MFolder(
                docID,
                "RECENT",
                "true"
            )
        }
    }

    override fun sendRequest() {
        // Without a view nothing is sent and isReqSend stays false.
        if (view != null) {
            isReqSend = true
            // Unlike the pinned list, this always uses the root-documents request, because docID
            // is never changed from "RECENT" here.
            RequestUtility.sendNewDocsDetails(
                parentActivity,
                docID,
                requireContext(),
                1
            )
        }
    }

    override fun setEmptyViewText() {
        view!!.findViewById<ImageView>(R.id.offline_empty_img_view).hide()
        view!!.findViewById<TextView>(R.id.offline_empty_text_view2).text = ""
    }

    override fun setListData(showList: Boolean) {
        if(view != null) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        }

        docsList.clear()

        // A missing cache entry leaves docsList cleared and sends no request, so the list stays
        // empty.
        val mFolder = DocsCache.masterDocsList[docID]
        if (mFolder != null) {
            val tempList: Vector<MFile> = (mFolder as MFolder).files

            // There is no isGotEmpty check here. Each refresh that finds zero files and no pending
            // request shows the spinner and asks the server again.
            if (tempList.isEmpty() && !isReqSend) {
                view!!.findViewById<LinearLayout>(R.id.progressLarge).visibility = View.VISIBLE
                sendRequest()
            } else {
                view!!.findViewById<LinearLayout>(R.id.progressLarge).visibility = View.GONE
                docsList.addAll(tempList)
                buildListView()
                // Resetting the flag lets a later empty refresh trigger a new request.
                isReqSend = false
            }
        }

    }

    override fun updateEmptyViewText(isFromResponse: Boolean) {
        view!!.findViewById<EmptyRecyclerView>(R.id.teamList).setEmptyView(view!!.findViewById<RelativeLayout>(R.id.offline_empty_list_layout))
        if (isInSearchMode()) {
            view!!.findViewById<ImageView>(R.id.offline_empty_img_view).hide()
            // While the request is still running, the placeholder message gets an empty argument.
            // After the response, it names the trimmed filter text.
            view!!.findViewById<TextView>(R.id.offline_empty_text_view2).text = if (!isFromResponse) {
                String.format(getString(R.string.searching_on_server), "")
            } else {
                String.format(getString(R.string.str_media_server_search_hint), view!!.findViewById<EditText>(R.id.filter_edit_text).text.toString().trim())
            }
        } else {
            view!!.findViewById<ImageView>(R.id.offline_empty_img_view).show()
            view!!.findViewById<ImageView>(R.id.offline_empty_img_view).setImageResource(R.drawable.recent_file_empty)
            view!!.findViewById<TextView>(R.id.offline_empty_text_view).hide()
            view!!.findViewById<TextView>(R.id.offline_empty_text_view2).text = String.format(getString(R.string.str_file_empty__msg), getString(R.string.str_recent))
        }
    }
}
