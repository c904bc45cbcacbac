/*
 * Reacts to focus changes in a way set by mode. With 0, target is a ResourceReservationFragment
 * and gaining focus shows the keyboard for its to_edit_text field. With any other value, target is
 * an AutoCompleteTextView that opens its dropdown on focus and clears its focus on losing it.
 */
package com.ms.engage.reactactivity

import android.view.View
import android.widget.AutoCompleteTextView
import com.ms.engage.R
import com.ms.engage.utils.KUtility
import com.ms.engage.widget.OCCustomMultiAutoCompleteTextView

class FocusChangeListener(private val target: Any, private val mode: Int) :
    View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        when (mode) {
            0 -> {
                // The cast throws ClassCastException if target is not the type that mode implies.
                target as ResourceReservationFragment
                if (hasFocus) {
                    KUtility.showKeyboard(target.view!!.findViewById<OCCustomMultiAutoCompleteTextView>(R.id.to_edit_text));
                }
            }
            else -> {
                target as AutoCompleteTextView
                if (hasFocus) {
                    target.showDropDown()
                } else
                    target.clearFocus()
            }
        }
    }
}
