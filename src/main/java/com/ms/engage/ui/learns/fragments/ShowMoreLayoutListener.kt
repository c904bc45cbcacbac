package com.ms.engage.ui.learns.fragments

import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import com.ms.engage.R

class ShowMoreLayoutListener(
    val textView: TextView,
    val fragment: CourseInfoFragment
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        // For example, 5 lines makes showMore VISIBLE, while exactly 4 makes it GONE.
        if (textView.lineCount > 4) fragment.requireView().findViewById<TextView>(R.id.showMore).visibility =
            View.VISIBLE else fragment.requireView().findViewById<TextView>(R.id.showMore).visibility =
            View.GONE
    }
}
