/*
 * Shows an alert containing the stored message, titled with the moderation dialog title string.
 * The title is read through the stored activity. The dialog itself is attached to whatever
 * activity BaseActivity.getBaseInstance currently holds.
 */
package com.ms.engage.ui;

import android.app.Activity;

import com.ms.engage.R;
import com.ms.engage.utils.UiUtility;


public final class ModerationAlertRunnable implements Runnable {
    public final BaseActivity activity;
    public final String message;

    @Override public final void run() {
        Activity activity = this.activity;
        String message = this.message;
        UiUtility.showAlertDialog((Activity) BaseActivity.getBaseInstance().get(), message, activity.getString(R.string.moderation_dialog_title));
    }

    public ModerationAlertRunnable(final BaseActivity activity, final String message) {
        this.activity = activity;
        this.message = message;
    }
}
