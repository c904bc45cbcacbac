/*
 * Shows the pinned-documents list, which is backed by an MFolder stored in
 * DocsCache.masterDocsList under the key "PINNED". The init block seeds that cache entry, so
 * setListData can read it without a null check. setListData rebuilds docsList from the cached
 * folders and files. When there is nothing to show and no request is pending, it shows a spinner
 * and calls sendRequest. When the response arrives, setListData runs again and builds the list.
 * updateEmptyViewText picks the empty-list image and message for either search mode or normal
 * browsing.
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
import com.ms.engage.Cache.MFolder
import com.ms.engage.R
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.utils.RequestUtility
import com.ms.engage.widget.recycler.EmptyRecyclerView

class PinnedDocsFragment : BaseDocsFragment() {

    companion object {
        /**
         * Holds the most recently created fragment. Each getInstance call replaces it.
         */
        private var instance: PinnedDocsFragment? = null

        /**
         * Always builds a new fragment rather than reusing the stored one.
         */
        fun getInstance(): PinnedDocsFragment {
            instanceObject = PinnedDocsFragment()
            return instanceObject as PinnedDocsFragment
        }

        var instanceObject: PinnedDocsFragment?
            get() = instance
            set(mInstance) {
                instance = mInstance
            }

        const val TAG = "PinnedDocsFragment"
    }

    /**
     * Runs once per fragment instance. An existing cache entry is kept, so cached pins survive
     * when the fragment is recreated.
     */
    init {
        docID = "PINNED"
        baseDocID = docID
        if (DocsCache.masterDocsList[docID] == null) {
            DocsCache.masterDocsList[docID] = MFolder(
                docID,
                docID,
                "true"
            )
        }
    }

    override fun sendRequest() {
        // Does nothing while the fragment has no view, and isReqSend stays false in that case.
        if (view != null) {
            isReqSend = true
            // The base ID and "SHARED" (compared ignoring case) use the root-documents request.
            // Any other docID is treated as a subfolder and uses the folder request.
            if (docID == baseDocID || docID.equals(
                    "SHARED",
                    ignoreCase = true
                )
            ) {
                RequestUtility.sendNewDocsDetails(
                    parentActivity,
                    docID,
                    requireContext(),
                    1
                )
            } else {
                RequestUtility.sendFolderDocRequest(docID, parentActivity, context, 1)
            }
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

        // This unchecked cast relies on init having stored an MFolder under docID. A different
        // docID with no cache entry would throw here.
        val mFolder: MFolder = DocsCache.masterDocsList[docID] as MFolder
        setDocsForList(mFolder.folders, mFolder.files)

        // A request is sent only if the list is empty, none is in flight, and isGotEmpty is false.
        // The last check stops an empty server answer from triggering another request each time.
        if (docsList.isEmpty() && !isReqSend && !isGotEmpty) {
            view!!.findViewById<LinearLayout>(R.id.progressLarge).visibility = View.VISIBLE
            sendRequest()
        } else {
            view!!.findViewById<LinearLayout>(R.id.progressLarge).visibility = View.GONE
            buildListView()
            // Clearing isReqSend lets the next empty refresh send a new request.
            isReqSend = false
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
            view!!.findViewById<ImageView>(R.id.offline_empty_img_view).setImageResource(R.drawable.pinned_file_empty)
            view!!.findViewById<TextView>(R.id.offline_empty_text_view).hide()
            view!!.findViewById<TextView>(R.id.offline_empty_text_view2).text = String.format(getString(R.string.str_file_empty__msg), getString(R.string.str_my_pinned))
        }
    }
}
