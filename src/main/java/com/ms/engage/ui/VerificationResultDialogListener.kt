/*
 * Closes the dialog on any button press, then passes the stored response string to the MFA
 * screen's verification handling; which is ignored.
 */
package com.ms.engage.ui

import android.content.DialogInterface

// Fields: activity (MFALoginAuthentication), responseStr (String)
class VerificationResultDialogListener(
    val activity: MFALoginAuthentication,
    val responseStr: String
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        val mfa = activity
        val str = responseStr
        dialog.dismiss()
        mfa.handleVerificationResult(str)
    }
}
