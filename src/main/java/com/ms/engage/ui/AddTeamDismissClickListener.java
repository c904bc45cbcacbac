/*
 * Cancel button for a team-screen dialog that only dismisses the dialog; the screen passed to the
 * constructor is not kept, so the screen stays open.
 */
package com.ms.engage.ui;

import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

class AddTeamDismissClickListener implements View.OnClickListener {
    final AppCompatDialog dialog;

    AddTeamDismissClickListener(AddEditTeamScreen addEditTeamScreen, AppCompatDialog appCompatDialog) {
        dialog = appCompatDialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
