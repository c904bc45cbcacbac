/*
 * Adds search filtering to BaseNotesFragment, reusing its adapter, notes list and list building.
 * An empty query reloads notesList from the cache that matches the host's current fragment, and a
 * non-empty query runs the adapter's filter. Pull-to-refresh stays disabled both when data is set
 * and on refresh.
 */
package com.ms.engage.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.R

class SearchNotesFragment : BaseNotesFragment() {

    override fun sendRequest() {
        TODO("Not yet implemented")
    }

    fun doFilter(searchQuery: String) {
        if (searchQuery.isNotEmpty()) {
            val adapter = adapter
            // The !! requires the base adapter to exist before any non-empty query arrives.
            adapter!!.filter.filter(searchQuery)
        } else {
            setListData()
        }
    }

    override fun setListData(isWaitDismiss: Boolean) {
        notesList!!.clear()
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = false
        // The host's current fragment picks the source: AllNotesFragment gives Cache.allNotes,
        // PinnedNotesFragment gives Cache.pinnedNotes, and any other gives Cache.myNotes. An empty
        // cache leaves notesList empty.
        if (parentActivity!!.getCurrentFragment() is AllNotesFragment) {
            if (Cache.allNotes.size > 0)
                notesList!!.addAll(Cache.allNotes)
        } else if (parentActivity!!.getCurrentFragment() is PinnedNotesFragment) {
            if (Cache.pinnedNotes.size > 0)
                notesList!!.addAll(Cache.pinnedNotes)
        } else {
            if (Cache.myNotes.size > 0)
                notesList!!.addAll(Cache.myNotes)
        }
        requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
        buildListView()
    }

    override fun onRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = false
    }

    override fun setEmptyViewText() {
        requireView().findViewById<ImageView>(R.id.offline_empty_img_view).setImageResource(R.drawable.all_notes_empty)
        val text = requireView().findViewById<TextView>(R.id.offline_empty_text_view)
        text.text =
            getString(R.string.str_format_no_available).format(parentActivity!!.configNoteName)
    }

    companion object {
        const val TAG = "SearchNotesFragment"

        var instanceObj: SearchNotesFragment? = null

        /**
         * Each call makes a new fragment and stores it in instanceObj, replacing the earlier one.
         */
        fun getInstance(): SearchNotesFragment {
            instanceObj = SearchNotesFragment()
            return instanceObj as SearchNotesFragment
        }
    }

}
