package com.ms.engage.ui

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import com.ms.engage.ui.learns.CourseDetailsActivity

/** Touches on the course's rating bar go to the course screen, which opens the rating on release. */
class TouchDispatcher(private val activity: CourseDetailsActivity, private val kind: Int) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View?, event: MotionEvent): Boolean = activity.onTouchFeedback(view, event)
}
