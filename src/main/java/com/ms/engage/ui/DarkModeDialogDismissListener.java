/*
 * Shared stateless dismiss listener that dismisses the dialog reporting the dismissal; INSTANCE is
 * the only instance because the constructor is private.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

public final class DarkModeDialogDismissListener implements DialogInterface.OnDismissListener {
    public static final DarkModeDialogDismissListener INSTANCE = new DarkModeDialogDismissListener();

    private DarkModeDialogDismissListener() {
    }

    public final void onDismiss(DialogInterface dialogInterface) {
        String str = PreferencesFragment.TAG;
        dialogInterface.dismiss();
    }
}
