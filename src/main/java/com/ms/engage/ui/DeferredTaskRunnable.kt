/*
 * Runs one deferred UI step chosen by the integer type, on a target of the matching class. Type 0
 * rebuilds a chat notification list, 1 closes a feed details screen, 2 focuses a note's web view
 * and forces the soft keyboard, and any other value runs a feed list's pending task. A target that
 * does not match its type throws ClassCastException.
 */
package com.ms.engage.ui

import android.content.Context
import android.view.inputmethod.InputMethodManager
import com.ms.engage.R
import com.ms.engage.ui.feed.BaseFeedListActivity
import com.ms.engage.widget.NestedWebViewForNote

class DeferredTaskRunnable(@JvmField val target: Any, @JvmField val type: Int) : Runnable {

    override fun run() {
        when (type) {
            0 -> (target as ChatNotificationListFragment).buildList()
            1 -> with(target as FeedDetailsView) {
                // A details screen opened from a custom landing stays open. Otherwise it is marked
                // as having performed an activity before it finishes.
                if (!fromCustomLanding) {
                    isActivityPerformed = true
                    finish()
                }
            }
            2 -> with(target as NotesDetailsViewKt) {
                val webViewId = R.ViewIds.webView
                // The web view gets focus before the keyboard is toggled, so the forced input goes
                // to that view's window token.
                findViewById<NestedWebViewForNote>(webViewId).requestFocus()
                (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).toggleSoftInputFromWindow(
                    findViewById<NestedWebViewForNote>(webViewId).applicationWindowToken, InputMethodManager.SHOW_FORCED, 0
                )
            }
            else -> BaseFeedListActivity.runPendingTask(target as BaseFeedListActivity)
        }
    }
}
