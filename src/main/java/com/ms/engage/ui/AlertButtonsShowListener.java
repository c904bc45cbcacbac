/*
 * Sets the dialog's positive and negative buttons to show their text as written instead of all
 * caps.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Turns off all-caps on the dialog's positive and negative buttons.
 */
public final class AlertButtonsShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;

    public AlertButtonsShowListener(AlertDialog alertDialog) {
        this.dialog = alertDialog;
    }

    /**
     * The buttons are created when the dialog is shown, so this runs in onShow; calling getButton
     * earlier would return null.
     */
    @Override
    public final void onShow(DialogInterface dialogInterface) {
        AlertDialog alertDialog = this.dialog;
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
    }
}
