/*
 * Confirm button of a dialog on the team add/edit screen: it dismisses the dialog, sets
 * isActivityPerformed on the screen, then finishes that screen.
 */
package com.ms.engage.ui;

import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

class AddTeamConfirmClickListener implements View.OnClickListener {
    final AddEditTeamScreen screen;
    final AppCompatDialog dialog;

    AddTeamConfirmClickListener(AddEditTeamScreen addEditTeamScreen, AppCompatDialog appCompatDialog) {
        screen = addEditTeamScreen;
        this.dialog = appCompatDialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        screen.isActivityPerformed = true;
        screen.finish();
    }
}
