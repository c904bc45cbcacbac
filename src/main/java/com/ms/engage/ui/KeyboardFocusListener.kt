/*
 * Shows the soft keyboard when a watched view gains focus, and does nothing when focus is lost.
 */
package com.ms.engage.ui

import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import com.ms.engage.R
import com.ms.engage.utils.KUtility
import com.ms.engage.widget.OCCustomMultiAutoCompleteTextView

/**
 * target's type must match mode, or the cast throws on the first focus change.
 */
class KeyboardFocusListener(
    private val target: Any,
    private val mode: Int
) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        when (mode) {
            // Mode 0 opens the keyboard on LocationSelection's filterEditText, whichever view
            // gained focus; other modes expect target to be the edit text itself.
            0 -> {
                val isChecked = target as LocationSelection
                if (hasFocus) {
                    KUtility.showKeyboard(
                        isChecked.findViewById<OCCustomMultiAutoCompleteTextView>(
                            R.id.filterEditText
                        )
                    )
                }
            }

            else -> {
                val isChecked = target as AppCompatEditText
                if (hasFocus) {
                    KUtility.showKeyboard(isChecked)
                }
            }
        }
    }
}
