/*
 * Dismiss listener that calls dismiss on the dialog it is told about; the constructor's activity
 * argument is not stored.
 */
package com.ms.engage.reactactivity;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {
    DialogDismissListener(
            RoosterReactActivity activity) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        dialog.dismiss();
    }
}
