/*
 * Shows the notes that are shared, filled from Cache.sharedNotes and paged from the server through
 * RequestUtility.getSharedNotes using the current cached count as the offset. Response messages
 * are handled in handleUI, which clears the request flag and either shows a toast or rebuilds the
 * list through setListData. setListData asks for more data only while the cache is empty and the
 * last response did not report zero results; otherwise it builds the list.
 */
package com.ms.engage.ui

import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility
import com.ms.engage.widget.MAToast

class SharedNotesFragment : BaseNotesFragment() {

    override fun sendRequest() {
        // The number of notes already cached is passed as the offset, so each request continues
        // after the notes already loaded.
        RequestUtility.getSharedNotes(parentActivity, Cache.sharedNotes.size, parentActivity.getSelectedFilter())
    }

    override fun handleUI(message: Message) {
        if (message.what == 1) {
            if (message.arg1 == 531) {
                // For arg2 == 4, loading stops and the text in message.obj is shown as a toast,
                // with no list rebuild.
                if (message.arg2 == 4) {
                    isReqSend = false
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                    requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
                    val toastText = message.obj.toString()
                    MAToast.makeText(parentActivity, toastText, Toast.LENGTH_SHORT)
                } else {
                    isReqSend = false
                    if (message.obj != null) {
                        // A response count of 0 sets isGotEmpty, which stops setListData from
                        // requesting again when the cache is still empty.
                        isGotEmpty = (message.obj as Int == 0)
                    }
                    setListData(false)
                }
            } else {
                super.handleUI(message)
            }
        } else {
            super.handleUI(message)
        }
    }

    override fun onRefresh() {
        notesList.clear()
        // Refresh restarts from offset 0, but it does not clear Cache.sharedNotes itself.
        RequestUtility.getSharedNotes(parentActivity, 0, parentActivity.getSelectedFilter())
    }

    override fun setEmptyViewText() {
        val mOfflineEmptyTextView = requireView().findViewById<TextView>(R.id.offline_empty_text_view)
        mOfflineEmptyTextView.text = String.format(getString(R.string.str_format_no_available), getString(R.string.shared_notes))
        val mOfflineEmptyImgView = requireView().findViewById<ImageView>(R.id.offline_empty_img_view)
        mOfflineEmptyImgView.setImageResource(R.drawable.all_notes_empty)
    }

    override fun setListData(showList: Boolean) {
        notesList.clear()
        if (Cache.sharedNotes.size > 0) notesList.addAll(Cache.sharedNotes)
        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipeRefreshLayout.isRefreshing = false
        // A request is made only when nothing is cached, the caller did not force the list, and
        // the server has not already reported zero results; for example, an empty cache after a 0
        // response builds the empty list instead of looping on requests.
        if (notesList.isEmpty() && !showList && !isGotEmpty) {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
            buildListView()
        }
    }

    companion object {
        const val TAG: String = "SharedNotesFragment"
        var instanceObj: SharedNotesFragment? = null
        val instance: SharedNotesFragment
            get() {
                instanceObj = SharedNotesFragment()
                return instanceObj as SharedNotesFragment
            }
    }
}
