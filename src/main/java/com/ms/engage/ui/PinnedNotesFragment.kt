/*
 * Lists pinned notes held in Cache.pinnedNotes, fetched through RequestUtility.getPinnedNotes on
 * parentActivity with its selected filter. Replies arrive as handler messages with what 1 and arg1
 * 530: arg2 4 carries an error text, and other values carry a count in obj. handleUI either
 * reports the error or calls setListData(false). setListData then chooses between sending a
 * request and building the list from the cache, and the Cache flags for pin changes and forced
 * refresh can turn a cached view into a new fetch.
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
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast

class PinnedNotesFragment : BaseNotesFragment() {

    override fun setEmptyViewText() {
        val t = requireView().findViewById<TextView>(R.id.offline_empty_text_view)
        val emptyText = String.format(getString(R.string.str_format_no_available), getString(R.string.pinned_notes))
        t.text = emptyText

        val imageView = requireView().findViewById<ImageView>(R.id.offline_empty_img_view)
        imageView.setImageResource(R.drawable.pinned_notes_empty)
    }

    override fun sendRequest() {
        // The cached note count is the offset, so this asks for entries after those already held;
        // onRefresh uses offset 0 instead.
        RequestUtility.getPinnedNotes(parentActivity, Cache.pinnedNotes.size, parentActivity.getSelectedFilter())
    }

    override fun onRefresh() {
        RequestUtility.getPinnedNotes(parentActivity, 0, parentActivity.getSelectedFilter())
    }

    override fun handleUI(msg: Message) {
        when (msg.what) {
            1 -> {
                val reqType = msg.arg1
                if (reqType == 530) {
                    val calledType = msg.arg2
                    if (calledType == 4) {
                        // The error is shown as a toast and both spinners stop, while the list is
                        // left as it was.
                        val error = msg.obj.toString()
                        MAToast.makeText(parentActivity, error, Toast.LENGTH_SHORT)
                        isReqSend = false
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                        requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
                    } else {
                        isReqSend = false
                        if (msg.obj != null) {
                            // A count of 0 sets isGotEmpty, which setListData uses to avoid asking
                            // again for a list the server reported empty.
                            isGotEmpty = (msg.obj as Int) == 0
                        }
                        setListData(false)
                    }
                } else {
                    super.handleUI(msg)
                }
            }

            else -> {
                super.handleUI(msg)
            }
        }
    }

    override fun setListData(existingData: Boolean) {
        notesList.clear()
        if (Cache.pinnedNotes.size > 0) notesList.addAll(Cache.pinnedNotes)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false

        // A fetch needs all of these: no cached notes, existingData false, either no empty reply
        // yet or a pin or unpin since, and a network connection. For example, after a reply with
        // count 0, isGotEmpty is true, so an empty cache is built as the list unless
        // isNotePinUnpinPerformed was set.
        if (notesList.isEmpty() && !existingData && (!isGotEmpty || Cache.isNotePinUnpinPerformed) && Utility.isNetworkAvailable(parentActivity)) {
            // Cleared before sending, so one pin or unpin allows only one extra fetch.
            Cache.isNotePinUnpinPerformed = false
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
            buildListView()
            // The force-refresh flag is cleared before refreshing so that it fires once; it is
            // skipped while Cache.isFromPostNotification is set.
            if (Cache.pinnedNotesForceRefresh && !Cache.isFromPostNotification) {
                Cache.pinnedNotesForceRefresh = false
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
                onRefresh()
            }
        }
    }

    companion object {
        const val TAG = "PinnedNotesFragment"
        var instanceObj: PinnedNotesFragment? = null
        val instance: PinnedNotesFragment
            get() {
                instanceObj = PinnedNotesFragment()
                return instanceObj as PinnedNotesFragment
            }
    }
}
