/*
 * When the watched dialog is dismissed, also dismisses the activity's filter dialog and clears the
 * reference, so repeat calls find null and do nothing.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

class ToDoListDismissListener implements DialogInterface.OnDismissListener {
    final ToDoListActivityOld activity;

    ToDoListDismissListener(ToDoListActivityOld toDoListActivityOld) {
        this.activity = toDoListActivityOld;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (activity.filterDialog != null) {
            activity.filterDialog.dismiss();
            activity.filterDialog = null;
        }
    }
}
