package com.ms.engage.ui

import android.content.DialogInterface
import java.util.HashMap

// Fields: activity (BaseActivity), data (Any), action (Int)
// action encoding:
//  0 = activity as MFALoginAuthentication, data = HashMap
//  else = activity as ShareScreen, data = String
class DialogActionHandler(
    val activity: BaseActivity,
    val data: Any,
    val action: Int
) : DialogInterface.OnClickListener {

    /**
     * activity is narrowed to a subclass in each branch, and data is narrowed to the type that
     * branch expects. A mismatch with action throws ClassCastException.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (action) {
            0 -> {
                val mfaAuth = activity as MFALoginAuthentication
                val uiMap = data as HashMap<String, Any>
                // The dialog is closed before the change-password fragment is shown. The map's key
                // and value types are not checked at runtime.
                dialog.dismiss()
                mfaAuth.showChangePasswordFragment(uiMap, false)
            }
            else -> {
                val shareScreen = activity as ShareScreen
                val labelReason = data as String
                ShareScreen.onShareDialogConfirmed(shareScreen, labelReason, dialog, which)
            }
        }
    }
}
