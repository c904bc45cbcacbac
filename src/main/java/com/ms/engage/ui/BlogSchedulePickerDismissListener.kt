/*
 * On dismiss, kind 0 hands the target and the dialog to BlogSettingFragment.onDialogDismissed, and
 * any other kind casts the target to Dialog and dismisses it.
 */
package com.ms.engage.ui

import android.app.Dialog
import android.content.DialogInterface

class BlogSchedulePickerDismissListener(val target: Any?, val kind: Int) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface?) {
        when (kind) {
            0 -> BlogSettingFragment.onDialogDismissed(target as BlogSettingFragment?, di)
            else -> (target as Dialog).dismiss()
        }
    }
}
