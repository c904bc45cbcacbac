/*
 * Starts the app upgrade on the given activity when any button of a dialog is clicked, then
 * dismisses that dialog, upgrade first.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

public final class ActivityDialogClickListener implements DialogInterface.OnClickListener {
    public final EngageBaseActivity activity;

    public ActivityDialogClickListener(EngageBaseActivity engageBaseActivity) {
        this.activity = engageBaseActivity;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.startAppUpgrade();
        dialogInterface.dismiss();
    }
}
