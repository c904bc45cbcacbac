/*
 * Dialog button listener whose only action is to dismiss the dialog it belongs to.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

class UpdatePromptDismissClickListener implements DialogInterface.OnClickListener {

    UpdatePromptDismissClickListener(BaseActivity baseActivity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
