/*
 * Dismisses the stored AppCompatDialog on click; of the constructor's two arguments, only the
 * dialog is kept.
 */
package com.ms.engage.ui;

import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

class ToDoDiscardCancelClickListener implements View.OnClickListener {
    final AppCompatDialog dialog;

    ToDoDiscardCancelClickListener(ToDoDetailsActivity toDoDetailsActivity, AppCompatDialog appCompatDialog) {
        this.dialog = appCompatDialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
