/*
 * On every scroll change, posts a NoteScrollRefreshToggle of kind 5 to the notes view's
 * SwipeRefreshLayout. A null notesView makes the !! throw.
 */
package com.ms.engage.ui

import android.view.ViewTreeObserver

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.R

class SwipeRefreshScrollListener(val notesView: NotesDetailsViewKt?) : ViewTreeObserver.OnScrollChangedListener {
    override fun onScrollChanged() {
        notesView!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).post(NoteScrollRefreshToggle(notesView, 5))
    }
}
