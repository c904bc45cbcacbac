/*
 * Picks a click action from kind and casts target to the type that kind expects. Kinds 0, 2 and
 * the default pass the view to static handlers of FeedDetailsView, MFALoginAuthentication and
 * ShareScreen. Kind 1 dismisses an AlertDialog, kind 3 closes a PermissionAlertDialog and opens
 * this app's system settings page, and kind 4 resends an SMS code.
 */
package com.ms.engage.ui

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View

import androidx.appcompat.app.AlertDialog

class DialogCloseClickListener(val target: Any?, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> FeedDetailsView.onClickAction(target as FeedDetailsView?, v)
            1 -> (target as AlertDialog).dismiss()
            2 -> MFALoginAuthentication.showFactorChooser(target as MFALoginAuthentication?, v)
            3 -> {
                val dialog = target as PermissionAlertDialog
                dialog.dialog?.dismiss()
                dialog.activity?.let {
                    val intent = Intent()
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    // The package: URI opens this app's own details screen, and the flags start it
                    // in a new task that is kept out of history and recents.
                    intent.data =
                        Uri.parse("package:" + it.packageName)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                    it.startActivity(intent)
                }
            }
            // v must be non-null here, or the !! throws.
            4 -> (target as SMSVerification).resendCode(v!!)
            else -> ShareScreen.onAttachMenuClick(target as ShareScreen?, v)
        }
    }
}
