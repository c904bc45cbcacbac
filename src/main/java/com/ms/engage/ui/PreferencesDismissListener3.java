package com.ms.engage.ui;

import android.content.DialogInterface;

public final class PreferencesDismissListener3 implements DialogInterface.OnDismissListener {
    /**
     * Holds no state, so one shared instance serves every dialog.
     */
    public static final PreferencesDismissListener3 INSTANCE = new PreferencesDismissListener3();

    private PreferencesDismissListener3() {
    }

    public final void onDismiss(DialogInterface dialogInterface) {
        String str = PreferencesFragment.TAG;
        dialogInterface.dismiss();
    }
}
