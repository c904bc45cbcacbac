/*
 * Turns touches on the notification popup into one of two actions: a tap opens its intent, and a
 * release above the popup closes it. Both clear the remembered notification and cancel the toast's
 * pending timed dismissal.
 */
package com.ms.engage.widget

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.EngageBaseActivity

class NotificationToastTouchListener internal constructor(private val handler: Handler, private val intent: Intent, private val activity: BaseActivity) : View.OnTouchListener {
    var xPoint = 0f
    var yPoint = 0f

    fun approximatelyEqual(desiredValue: Float, actualValue: Float, tolerancePercentage: Float): Boolean {
        val diff = Math.abs(desiredValue - actualValue)
        // Tolerance scales with the pressed coordinate: at 200 with 10 percent it is 20, so a
        // release at 215 counts as equal.
        val tolerance: Float = (tolerancePercentage / 100 * desiredValue)
        return diff < tolerance
    }

    /**
     * For one axis, either the percentage check or the system touch slop is enough; onTouch
     * requires both axes to pass.
     */
    private fun isTap(pressed: Float, released: Float): Boolean =
        approximatelyEqual(pressed, released, 10f) || Math.abs(pressed - released) < ViewConfiguration.get(activity).scaledTouchSlop

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        when (event!!.action) {
            // Returning true claims the gesture so that ACTION_UP is delivered here.
            MotionEvent.ACTION_DOWN -> {
                xPoint = event.x
                yPoint = event.y
                return true
            }

            MotionEvent.ACTION_UP -> if (isTap(xPoint, event.x) && isTap(yPoint, event.y)) {
                // The intent opens only when the current base activity is an EngageBaseActivity;
                // the popup is dismissed either way.
                if (BaseActivity.baseIntsance.get() != null) {
                    if (BaseActivity.baseIntsance.get() is EngageBaseActivity) {
                        (BaseActivity.baseIntsance.get() as EngageBaseActivity).openScreenFromPendingIntent(intent)
                    }
                }
                activity.isActivityPerformed = true
                NotificationToast.dismissPopUp()
                NotificationToast.lastShownToast = null
                handler.removeCallbacksAndMessages(null)
                return true
            } else if (event.y < 0) {
                NotificationToast.dismissPopUp()
                NotificationToast.lastShownToast = null
                handler.removeCallbacksAndMessages(null)
                return true
            }
        }
        return false
    }
}
