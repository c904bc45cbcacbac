package com.ms.engage.ui.docs

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.DocsCache
import com.ms.engage.Cache.MFolder
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility

/**
 * "All Docs" tab — browses the docs tree starting at the root folder.
 * Subclass of [BaseDocsFragment]; this subclass supplies the docs-specific
 * requests and empty-view texts.
 */
class AllDocsFragment : BaseDocsFragment() {

    /**
     * The root folder uses ID "0"; making it the base ID too lets sendRequest tell the root apart
     * from subfolders it has opened.
     */
    init {
        docID = "0"
        baseDocID = docID
        // Make sure the root folder exists in the master cache.
        if (DocsCache.masterDocsList[docID] == null) DocsCache.masterDocsList[docID] = MFolder(docID, "0", "true")
    }

    override fun onStart() {
        super.onStart()
        showFilter()
    }

    // ── Server fetch hooks ──

    override fun sendRequest() {
        // With no view attached, nothing is sent and isReqSend stays as it was.
        if (view == null) return
        isReqSend = true
        // Any folder other than the base, except "SHARED" (matched ignoring case), is fetched as a
        // folder. The base "0" gets the root request, and any other base gets the details request.
        if (docID != baseDocID && !docID.equals("SHARED", true)) {
            RequestUtility.sendFolderDocRequest(docID, parentActivity, context, 1)
        } else if (docID == "0") {
            RequestUtility.sendRootDocRequest(parentActivity, (requireContext()))
        } else {
            RequestUtility.sendNewDocsDetails(parentActivity, docID, requireContext(), 1)
        }
    }

    override fun setEmptyViewText() {
        val v = requireView().findViewById<TextView>(R.id.emptyView)
        v.text = ""
    }

    // ── Render: read master cache, fall back to a request when nothing is cached ──

    override fun setListData(showList: Boolean) {
        // Stop the refresh spinner.
        if (view != null) {
            val sr = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            sr.isRefreshing = false
        }

        docsList.clear()
        val mFolder = DocsCache.masterDocsList[docID] as MFolder?
        if (mFolder != null) {
            setDocsForList(mFolder.folders, mFolder.files)
            // isReqSend stops a loop. A cached but empty folder triggers one request, and once the
            // answer arrives an empty folder is shown as an empty list instead of being requested
            // again.
            if (docsList.isEmpty() && !isReqSend) {
                requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.VISIBLE
                sendRequest()
            } else {
                requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.GONE
                buildListView()
                // Cleared after a render so a later empty folder can request again.
                isReqSend = false
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.VISIBLE
            sendRequest()
        }
        showFilter()
        (requireView().findViewById<View>(R.id.filter_edit_text) as EditText).setText("")
    }

    // ── Empty-view text while searching: "searching" before the response, hint after ──

    override fun updateEmptyViewText(isFromResponse: Boolean) {
        if (!isInSearchMode()) return
        val tv = requireView().findViewById<TextView>(R.id.emptyView)
        tv.text = if (!isFromResponse) {
            String.format(getString(com.ms.engage.R.string.searching_on_server), "")
        } else {
            String.format(
                getString(com.ms.engage.R.string.str_media_server_search_hint),
                requireView().findViewById<EditText>(R.id.filter_edit_text).text.toString().trim()
            )
        }
    }

    companion object {
        const val TAG = "AllDocsFragment"

        var instanceObject: AllDocsFragment? = null

        fun getInstance(): AllDocsFragment {
            // Each call creates a new fragment and replaces the stored one.
            instanceObject = AllDocsFragment()
            return instanceObject!!
        }
    }
}
