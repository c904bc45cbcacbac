/*
 * Handles a button press on a dialog shown over a BaseActivity. Type 0 opens the MFA configuration
 * link in an external viewer, and any other value closes a question review screen. Both paths
 * dismiss the dialog before they navigate.
 */
package com.ms.engage.ui

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import com.ms.engage.R
import com.ms.engage.ui.learns.QuestionReviewActivity
import com.ms.engage.utils.Utility

class DialogClickListener3(@JvmField val target: BaseActivity, @JvmField val type: Int) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        when (type) {
            0 -> with(target) {
                di.dismiss()

                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(getString(R.string.mfa_configration_link))
                )
                // The flag is set on the shared BaseActivity.baseIntsance, not on target. The !!
                // throws if that reference holds nothing.
                BaseActivity.baseIntsance.get()!!.isActivityPerformed = true
                startActivity(intent)
            }
            else -> with(target as QuestionReviewActivity) {
                di.dismiss()
                // The keyboard is hidden through the activity held in instance before the screen
                // finishes.
                Utility.hideKeyboard(instance.get() as Activity)
                isActivityPerformed = true
                finish()
            }
        }
    }
}
