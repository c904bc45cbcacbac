/*
 * A stateless handler for a dialog button that does nothing more than dismiss the dialog.
 */
package com.ms.engage.ui.learns

import android.content.DialogInterface

object LmsDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
    }
}
