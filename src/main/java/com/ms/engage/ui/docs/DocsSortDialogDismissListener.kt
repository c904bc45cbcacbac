/*
 * Dismiss listener that calls dismiss on the dialog it is notified about.
 */
package com.ms.engage.ui.docs

import android.content.DialogInterface

object DocsSortDialogDismissListener : DialogInterface.OnDismissListener {

    override fun onDismiss(dialogInterface: DialogInterface) {
        dialogInterface.dismiss()
    }
}
