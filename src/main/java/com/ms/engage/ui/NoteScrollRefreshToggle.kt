package com.ms.engage.ui

import com.ms.engage.R
import com.ms.engage.widget.NestedWebViewForNote

/**
 * The app's runnable posted on each scroll of a note's web view (kind 5): pull-to-refresh is on only
 * while the page is scrolled to its top.
 */
class NoteScrollRefreshToggle(private val notesView: NotesDetailsViewKt, kind: Int) : Runnable {
    override fun run() {
        val webView = notesView.findViewById<NestedWebViewForNote>(R.id.webView)
        SwipeRefreshEnabler(notesView, webView.scrollY == 0).run()
    }
}
