/*
 * Runs one of five deferred UI tasks chosen by kind, casting target to the type that branch
 * expects. The tasks refresh a DM list, restore a category selection, send an office card request,
 * scroll a post to its end, or check a passcode.
 */
package com.ms.engage.ui

import android.view.View
import androidx.core.widget.NestedScrollView
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility

/**
 * Runnable shared by several screens; [kind] selects which
 * task runs for [target].
 */
class RunnableDispatcher2(
    val target: Any,
    val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val t = target as BaseDmFragment
                BaseDmFragment.refreshAdapter(t)
            }
            1 -> {
                val t = target as CategoryChooserView
                // Does nothing if the adapter or list is missing, or if selectedPosition is -1,
                // meaning no row is selected.
                if (t.categoryAdapter != null && t.listView != null) {
                    if (t.categoryAdapter.selectedPosition != -1) {
                        t.listView.setSelection(t.categoryAdapter.selectedPosition)
                        t.categoryAdapter.notifyDataSetChanged()
                    }
                }
            }
            2 -> {
                val t = target as MAComposeScreen
                // The value from t._instance.get() is passed as both the first and the last
                // argument, with the shared Cache.responseHandler in between.
                RequestUtility.sendOfficeCardRequest(
                    t._instance.get(), t.colleagueFelixID, false, false,
                    Cache.responseHandler, t._instance.get()
                )
            }
            3 -> {
                val t = target as NewReaderPostDetailActivity
                // FOCUS_DOWN scrolls the post's scroll view to its bottom.
                t.findViewById<NestedScrollView>(R.id.scrollView).fullScroll(View.FOCUS_DOWN)
            }
            else -> {
                // Handles every kind other than 0 to 3.
                val t = target as PasscodeScreen
                t.checkPin()
            }
        }
    }
}
