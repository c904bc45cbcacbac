/*
 * Shows the keyboard for the fragment's to_edit_text field on every touch of the view this
 * listener is attached to.
 */
package com.ms.engage.reactactivity

import android.view.MotionEvent
import android.view.View
import com.ms.engage.R
import com.ms.engage.utils.KUtility
import com.ms.engage.widget.OCCustomMultiAutoCompleteTextView

class FragmentTouchListener(private val fragment: ResourceReservationFragment) :
    View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        KUtility.showKeyboard(fragment.view!!.findViewById<OCCustomMultiAutoCompleteTextView>(R.id.to_edit_text));
        // Returning false leaves the event unconsumed, so the view still handles the touch as
        // usual.
        return false
    }
}
