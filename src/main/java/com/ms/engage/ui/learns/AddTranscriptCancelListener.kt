/*
 * Handles a dialog button by dismissing the dialog, clearing the cached transcript template
 * choice, flagging the activity as performed, and finishing it.
 */
package com.ms.engage.ui.learns

import android.content.DialogInterface
import com.ms.engage.Cache.Cache

class AddTranscriptCancelListener(@JvmField val activity: AddTranscriptActivity) :
    DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
        Cache.selectedTranscriptTemplate = ""
        activity.isActivityPerformed = true
        activity.finish()
    }
}
