/*
 * A stateless dialog button handler that does nothing beyond dismissing its own dialog.
 */
package com.ms.engage.ui.learns

import android.content.DialogInterface

object LearnWebViewDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
    }
}
