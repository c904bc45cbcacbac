/*
 * Updates a privacy label from a two-choice dialog and marks the task details as changed.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.widget.TextView;

class AdvancedTaskDetailsPrivacyListener implements DialogInterface.OnClickListener {
    final AdvancedTaskDetails details;
    final TextView view;

    AdvancedTaskDetailsPrivacyListener(AdvancedTaskDetails advancedTaskDetails, TextView textView) {
        this.details = advancedTaskDetails;
        this.view = textView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Index 0 maps to "Private"; every other index, including negative button codes, maps to
        // "EveryOne in Network".
        if (which == 0) {
            view.setText("Private");
        } else {
            view.setText("EveryOne in Network");
        }
        // Set on every selection, even when the chosen option matches the current one.
        details.hasChanges = true;
        dialog.dismiss();
    }
}
