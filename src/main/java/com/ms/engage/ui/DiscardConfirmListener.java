/*
 * Closes the to-do details screen without saving when the user confirms the discard.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/** "Discard" in the to-do details' unsaved-changes prompt: the screen closes without saving. */
class DiscardConfirmListener implements View.OnClickListener {
    final ToDoDetailsActivity activity;
    final Dialog dialog;

    DiscardConfirmListener(ToDoDetailsActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the screen finishes. RESULT_CANCELED tells the caller
        // nothing was saved, and isActivityPerformed is set before finish.
        dialog.dismiss();
        activity.setResult(Activity.RESULT_CANCELED);
        activity.isActivityPerformed = true;
        activity.finish();
    }
}
