/*
 * Dialog button handler that dismisses the dialog for any button.
 */
package com.ms.engage.ui

import android.content.DialogInterface

object DismissAlertListener: DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        dialogInterface.dismiss()
    }
}
