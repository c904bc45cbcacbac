package com.ms.engage.ui;

import android.content.DialogInterface;

/**
 * Dismissing does nothing, and the fragment argument is not kept.
 */
class PreferencesDismissListener2 implements DialogInterface.OnDismissListener {
    PreferencesDismissListener2(PreferencesFragment v) {
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
    }
}
