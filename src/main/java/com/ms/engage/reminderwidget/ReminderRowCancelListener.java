/*
 * Closes the reminder row activity when its dialog is cancelled, so no empty activity stays open
 * behind the dismissed dialog.
 */
package com.ms.engage.reminderwidget;

import android.content.DialogInterface;

class ReminderRowCancelListener implements DialogInterface.OnCancelListener
{
    final ReminderRowActivity activity;

    ReminderRowCancelListener(ReminderRowActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface)
    {
        this.activity.finish();
    }
}
