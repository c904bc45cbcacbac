/*
 * Shows the showMore view inside view only when tv wraps past three lines: four lines show it and
 * three hide it. It runs on each layout pass, when lineCount is known.
 */
package com.ms.engage.ui.learns.adapters

import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import com.ms.engage.R

class ShowMoreLayoutListener(private val tv: TextView, private val view: View) :
    ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        view.findViewById<TextView>(R.id.showMore).visibility =
            if (tv.lineCount > 3) View.VISIBLE else View.GONE
    }
}
