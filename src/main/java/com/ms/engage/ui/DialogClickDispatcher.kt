/*
 * Routes a dialog button press to one of three screens picked by action: skipping MFA, deleting
 * all notifications behind a progress dialog, or choosing a certificate filter. Any action other
 * than 0 or 1 takes the last branch, so target must match the action or the cast throws.
 */
package com.ms.engage.ui

import android.content.DialogInterface
import com.ms.engage.R
import com.ms.engage.ui.learns.LMSActivity
import com.ms.engage.utils.RequestUtility

// Fields: target (Any), action (Int)
// action encoding:
//  0 = target as MFALoginAuthentication
//  1 = target as TeamActivitiesFragment
//  else = target as LMSActivity
class DialogClickDispatcher(
    val target: Any,
    val action: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (action) {
            0 -> {
                // handleSkipAction(); dialog.dismiss()
                val mfa = target as MFALoginAuthentication
                mfa.handleSkipAction()
                dialog.dismiss()
            }
            1 -> {
                // show ProgressDialog + RequestUtility.sendDeleteAllNotifications + dialog.dismiss()
                val fragment = target as TeamActivitiesFragment
                val activity = fragment.activity
                val processingStr = fragment.getString(R.string.processing_str)
                // The progress dialog is shown before the delete request is sent and is not
                // dismissed here.
                ProgressDialogHandler.show(activity, processingStr, true, false, "3")
                val baseActivity = fragment.activity as BaseActivity
                RequestUtility.sendDeleteAllNotifications(baseActivity)
                dialog.dismiss()
            }
            else -> {
                val lmsActivity = target as LMSActivity
                LMSActivity.selectCertificateFilter(lmsActivity, dialog, which)
            }
        }
    }
}
