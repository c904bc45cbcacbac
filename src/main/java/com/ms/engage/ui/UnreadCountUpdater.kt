package com.ms.engage.ui

import android.widget.TextView
import com.ms.engage.R
import com.ms.engage.utils.hide
import com.ms.engage.utils.show

// Fields: activity (NotesDetailsViewKt), count (Int)
// Shows the count badge on the user header icon when count > 1, hides it otherwise.
class UnreadCountUpdater(
    val activity: NotesDetailsViewKt,
    val count: Int
) : Runnable {

    /**
     * Nothing happens if the header bar has no user-icon child. A count of 0 or 1 hides the badge,
     * and 2 or more shows the number.
     */
    override fun run() {
        val view = activity
        val i = count
        val childAt = view.headerBar.getViewByTag(R.string.far_fa_user)
        if (childAt != null) {
            if (i > 1) {
                val textView = childAt.findViewById<TextView>(R.id.updateCountIcon)
                textView.show()
                childAt.findViewById<TextView>(R.id.updateCountIcon).text = i.toString()
            } else {
                childAt.findViewById<TextView>(R.id.updateCountIcon).hide()
            }
        }
    }
}
