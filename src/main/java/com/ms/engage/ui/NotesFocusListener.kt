/*
 * When the watched view loses focus, runs a JavaScript call in the note screen's web view that
 * closes the editor's context menu; gaining focus does nothing.
 */
package com.ms.engage.ui

import android.view.View
import com.ms.engage.R
import com.ms.engage.widget.NestedWebViewForNote

class NotesFocusListener(
    val notesView: NotesDetailsViewKt
) : View.OnFocusChangeListener {
    override fun onFocusChange(
        v: View,
        hasFocus: Boolean
    ) {
        if (!hasFocus) {
            notesView.findViewById<NestedWebViewForNote>(R.id.webView)
                .evaluateJavascript(
                    "ckeditorNotesModule.closeContextMenu()", null
                )
        }
    }
}
