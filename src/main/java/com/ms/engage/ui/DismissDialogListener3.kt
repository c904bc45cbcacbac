/*
 * Closes a dialog on any button click through three shared listener instances that differ only in
 * kind; which button was pressed is ignored.
 */
package com.ms.engage.ui

import android.content.DialogInterface

// Dismisses the clicked dialog for the blog settings, edit address and post detail screens.
class DismissDialogListener3(
    val kind: Int
) : DialogInterface.OnClickListener {
    override fun onClick(
        dialogInterface: DialogInterface,
        which: Int
    ) {
        // Every branch dismisses, so kinds 0, 1, 2 or any other value act alike.
        when (kind) {
            0 -> dialogInterface.dismiss()
            1 -> dialogInterface.dismiss()
            else -> dialogInterface.dismiss()
        }
    }

    companion object {
        @JvmField
        val POST_DETAIL: DismissDialogListener3 = DismissDialogListener3(2)

        @JvmField
        val EDIT_ADDRESS: DismissDialogListener3 = DismissDialogListener3(1)

        @JvmField
        val BLOG_SETTINGS: DismissDialogListener3 = DismissDialogListener3(0)
    }
}
