/*
 * Opens the keyboard on the location filter field on any touch; returning false leaves the event
 * to the touched view's normal handling.
 */
package com.ms.engage.ui

import android.view.MotionEvent
import android.view.View
import com.ms.engage.R
import com.ms.engage.utils.KUtility
import com.ms.engage.widget.OCCustomMultiAutoCompleteTextView

class LocationTouchListener(private val screen : LocationSelection) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent?): Boolean {
        KUtility.showKeyboard(screen.findViewById<OCCustomMultiAutoCompleteTextView>(R.id.filterEditText))
        return false
    }
}
