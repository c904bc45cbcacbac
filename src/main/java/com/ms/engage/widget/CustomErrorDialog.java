package com.ms.engage.widget;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.ms.engage.R;

/**
 * An alert with one OK button that shows an error message. One instance shows one alert at a
 * time; a new message replaces the one on screen.
 */
public class CustomErrorDialog {

    private final Activity activity;
    private AlertDialog dialog;

    public CustomErrorDialog(Activity activity) {
        this.activity = activity;
    }

    public void showDialog(Context context, String message) {
        show(message, true);
    }

    public void showDialog(String message, boolean cancelable) {
        show(message, cancelable);
    }

    private void show(String message, boolean cancelable) {
        if (activity == null || activity.isFinishing())
            return;
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.ok, (d, which) -> d.dismiss())
                .create();
        dialog.show();
    }

    public AlertDialog getDialog() {
        return dialog;
    }
}
