/*
 * Shows every note from Cache.allNotes and drives loading through RequestUtility.getAllNotes with
 * the activity's selected filter. setListData copies the cache into notesList and then either
 * requests data or builds the list. handleUI receives the reply messages, records in isGotEmpty
 * whether the server returned nothing, and calls setListData again. A pending allNotesForceRefresh
 * flag turns into a single pull-to-refresh after the list is built.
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

class AllNotesFragment : BaseNotesFragment(){

    companion object{
        const val TAG = "AllNotesFragment"
        var instanceObj: AllNotesFragment?=null

        /**
         * Each call creates a new fragment and overwrites instanceObj with it, so instanceObj
         * refers to the most recently created one.
         */
        fun getInstance(): AllNotesFragment {
            instanceObj =
                AllNotesFragment()
            return instanceObj!!
        }
    }

    override fun onRefresh() {
        // Refresh passes 0, while sendRequest passes the cached count, for example 25 when 25
        // notes are cached.
        RequestUtility.getAllNotes(parentActivity, 0, parentActivity.getSelectedFilter())
    }

    override fun sendRequest() {
        RequestUtility.getAllNotes(parentActivity, Cache.allNotes.size, parentActivity.getSelectedFilter())
    }

    override fun setEmptyViewText() {
        requireView().findViewById<ImageView>(R.id.offline_empty_img_view).setImageResource(R.drawable.all_notes_empty)
        requireView().findViewById<TextView>(R.id.offline_empty_text_view).text = String.format(getString(R.string.str_format_no_available), parentActivity.configNoteName)
    }

    override fun setListData(showList: Boolean) {
        notesList.clear()
        if (Cache.allNotes.isNotEmpty()) {
            notesList.addAll(Cache.allNotes)
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        // Without the isGotEmpty check, a reply of zero notes would send another request, since
        // handleUI calls setListData(false) after each reply.
        if (notesList.isEmpty() && !showList && !isGotEmpty) {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
            buildListView()
            // The force flag is cleared before onRefresh so the refresh runs only once; it is
            // skipped while isFromPostNotification is set.
            if (Cache.allNotesForceRefresh && !Cache.isFromPostNotification) {
                Cache.allNotesForceRefresh = false
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                    .isRefreshing = true
                onRefresh()
            }
        }
    }

    override fun handleUI(message: Message) {
        // Only messages with what 1 and arg1 528 are handled here; every other message goes to the
        // base class.
        if (message.what == 1) {
            if (message.arg1 == 528) {
                when(message.arg2){
                    // arg2 of 4 ends loading and shows obj's text as a toast without touching the
                    // list.
                    4 -> {
                        isReqSend = false
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                        requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
                        val allNotesSize = message.obj.toString()
                        MAToast.makeText(parentActivity, allNotesSize, Toast.LENGTH_SHORT)
                    }
                        else->{
                    // Any other arg2 counts as a list reply: a null obj keeps the previous
                    // isGotEmpty, and an Int obj of 0 marks the server as having nothing more.
                    isReqSend = false
                    if (message.obj != null)
                        isGotEmpty = (message.obj as Int) == 0
                    setListData(false)}
                }
            } else super.handleUI(message)
        } else {
            super.handleUI(message)
        }
    }
}
