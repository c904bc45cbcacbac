/*
 * Provides one shared dismiss listener whose callback calls dismiss again on the dialog being
 * dismissed.
 */
package com.ms.engage.utils

import android.content.DialogInterface

class DialogDismissListener private constructor() : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        dialog.dismiss()
    }

    companion object {
        val instance = DialogDismissListener()
    }

}
