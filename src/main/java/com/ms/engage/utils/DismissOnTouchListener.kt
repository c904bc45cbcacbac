/*
 * Dismisses a popup window when a touch lands outside it, consuming that event and letting every
 * other touch pass through unhandled.
 */
package com.ms.engage.utils

import android.view.MotionEvent
import android.view.View
import android.widget.PopupWindow

class DismissOnTouchListener(private val popupWindow: PopupWindow) : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_OUTSIDE) {
            popupWindow.dismiss()
            return true
        }
        return false
    }

}
