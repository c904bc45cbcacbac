/*
 * Turns a dialog button press into one of two actions chosen by type: 0 sends the back action to
 * the MFA login screen that hosts an OKTA verification, and any other value forwards the dialog
 * and button index to the certificate delete confirmation.
 */
package com.ms.engage.ui

import android.content.DialogInterface
import com.ms.engage.ui.learns.CertificatePreviewActivity

class DialogButtonListener(@JvmField val target: Any, @JvmField val type: Int) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        when (type) {
            0 -> (target as OKTAVerification).activity.let { it as MFALoginAuthentication }.handleBack()
            else -> (target as CertificatePreviewActivity).onDeleteConfirmed(di, i)
        }
    }
}
