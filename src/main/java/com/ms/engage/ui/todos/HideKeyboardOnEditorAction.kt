/*
 * Hides the soft keyboard when a to-do screen's text field reports the Done or Search editor
 * action.
 */
package com.ms.engage.ui.todos

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener

import com.ms.engage.utils.Utility

class HideKeyboardOnEditorAction(val fragment: BaseTodoFragment) : OnEditorActionListener {
    override fun onEditorAction(view: TextView?, keycode: Int, event: KeyEvent?): Boolean {
        if (keycode == EditorInfo.IME_ACTION_DONE) {
            Utility.hideKeyboard(fragment.activity)
        }
        if (keycode == EditorInfo.IME_ACTION_SEARCH) {
            Utility.hideKeyboard(fragment.requireActivity())
        }
        // Returning true for every action marks it as handled, so the IME's default behavior never
        // runs.
        return true
    }
}
