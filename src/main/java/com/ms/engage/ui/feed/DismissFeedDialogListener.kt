package com.ms.engage.ui.feed

import android.content.DialogInterface

/**
 * The "No" of a feed list's confirmation dialogs.
 */
object DismissFeedDialogListener : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        dialogInterface.dismiss()
    }
}
