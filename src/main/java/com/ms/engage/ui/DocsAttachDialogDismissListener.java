/*
 * On dismiss, calls dismiss again on the same dialog; the activity passed in is not stored.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

class DocsAttachDialogDismissListener implements DialogInterface.OnDismissListener {
    DocsAttachDialogDismissListener(DocsBaseActivity activity) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        dialog.dismiss();
    }
}
