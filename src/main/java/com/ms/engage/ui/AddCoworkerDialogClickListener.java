/*
 * Click handler for a dialog button on the add-coworker screen: it closes the dialog first, then
 * has the screen submit the current selection.
 */
package com.ms.engage.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

class AddCoworkerDialogClickListener implements View.OnClickListener {

    final AlertDialog dialog;
    final AddCoworkerScreen screen;

    AddCoworkerDialogClickListener(AddCoworkerScreen screen, AlertDialog dialog) {
        this.screen = screen;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        screen.submitSelection();
    }

}
