/*
 * Handles a click on any of the dialog's buttons, whatever its index, by dismissing the dialog and
 * then finishing the reminder row activity.
 */
package com.ms.engage.reminderwidget;

import android.content.DialogInterface;

class ReminderRowClickListener implements DialogInterface.OnClickListener
{
    final ReminderRowActivity activity;

    ReminderRowClickListener(ReminderRowActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        dialogInterface.dismiss();
        this.activity.finish();
    }
}
