/*
 * Enables or disables the notes screen's swipe-to-refresh layout when run, using the flag fixed at
 * construction.
 */
package com.ms.engage.ui

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.R

// Fields: activity (NotesDetailsViewKt), enabled (Boolean)
class SwipeRefreshEnabler(
    val activity: NotesDetailsViewKt,
    val enabled: Boolean
) : Runnable {

    override fun run() {
        activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = enabled
    }
}
