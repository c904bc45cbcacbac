package com.ms.engage.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.ms.engage.Cache.ConfigurationCache;

/**
 * A dialog's declining button. Kind 1 is "not now" on the optional upgrade prompt: target is the
 * preferences editor, and the offered version is stored under "View" so the prompt is not shown
 * again for it. Other kinds just close the dialog.
 */
public class ActionDialogClickListener implements DialogInterface.OnClickListener {
    final Object target;
    final int kind;

    public ActionDialogClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 1)
            ((SharedPreferences.Editor) target).putString("View", ConfigurationCache.app_version).commit();
        dialog.dismiss();
    }
}
