package com.ms.engage.ui

import android.view.View
import android.widget.AutoCompleteTextView

/**
 * Shows the drop-down of [autoCompleteTextView] when it gains focus and
 * clears its focus otherwise.
 */
class CreateWikiAutoCompleteFocusListener(
    val autoCompleteTextView: AutoCompleteTextView,
) : View.OnFocusChangeListener {
    /**
     * Gaining focus opens the suggestion list at once, before any text is typed.
     */
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        if (hasFocus) {
            autoCompleteTextView.showDropDown()
        } else {
            autoCompleteTextView.clearFocus()
        }
    }
}
