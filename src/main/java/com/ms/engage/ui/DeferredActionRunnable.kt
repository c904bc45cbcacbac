/*
 * Runs a deferred task chosen by mode. Mode 0 inserts and refreshes the compose screen's header
 * row at position 0, and any other value hides the keyboard for the activity held by a notes
 * details view.
 */
package com.ms.engage.ui

import android.app.Activity
import com.ms.engage.utils.Utility

class DeferredActionRunnable(
    private val target: Any,
    private val mode: Int
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                val composeScreen = target as MAComposeScreen.ComposeScrollListener
                // Skipped while the RecyclerView computes layout, because adapter notifications
                // throw at that point.
                if (!composeScreen.composeScreen.recyclerView.isComputingLayout) {
                    composeScreen.composeScreen.adapter.setHeaderbar(true)
                    composeScreen.composeScreen.adapter.notifyItemInserted(0)
                    composeScreen.composeScreen.adapter.notifyItemChanged(0)
                }
            }

            else -> {
                Utility.hideKeyboard(
                    (target as NotesDetailsViewKt).instance.get() as Activity?
                )
            }
        }
    }
}
