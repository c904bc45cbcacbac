/*
 * Opens the suggestion dropdown when the selector field gains focus, after refreshing the
 * adapter's list first.
 */
package com.ms.engage.ui

import android.view.View
import android.widget.AutoCompleteTextView

class SelectorFocusListener(
    private val selectorAdapter: TeamPeopleSelector,
    private val autoComplete: AutoCompleteTextView
) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus) {
            // The list is rebuilt before the dropdown opens, so the dropdown shows the refreshed
            // entries.
            selectorAdapter.updateOriginalList()
            autoComplete.showDropDown()
        } else {
            // Losing focus also clears the field's focus.
            autoComplete.clearFocus()
        }
    }
}
