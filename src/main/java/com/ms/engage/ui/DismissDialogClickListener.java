/*
 * Dialog button listener that dismisses the dialog; the activity argument is not kept.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

class DismissDialogClickListener implements DialogInterface.OnClickListener {
    DismissDialogClickListener(QuizActivity activity) {
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
