package com.ms.engage.ui.hashtag

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

/** The keyboard's search action searches the server for the typed hashtag. */
class SearchEditorActionListener(private val filter: HashTagFilter) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId != EditorInfo.IME_ACTION_SEARCH) return false
        filter.searchOnServer()
        return true
    }
}
