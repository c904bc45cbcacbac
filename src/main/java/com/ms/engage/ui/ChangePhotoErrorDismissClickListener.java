/*
 * Closes the dialog whose button was pressed, whatever that button is; the screen passed in is not
 * kept.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

class ChangePhotoErrorDismissClickListener implements DialogInterface.OnClickListener {
    ChangePhotoErrorDismissClickListener(MAChangePhotoScreen screen) {}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
