/*
 * A dialog button handler that dismisses the dialog and then asks the learning web view screen to
 * close itself.
 */
package com.ms.engage.ui.learns

import android.content.DialogInterface

class LearnWebViewCloseListener(@JvmField val webView: LearnDetailsWebView) :
    DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
        webView.closeActivity()
    }
}
