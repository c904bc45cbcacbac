package com.ms.engage.ui;

import android.content.DialogInterface;

/**
 * The fragment argument is not kept, and dismissal has no effect.
 */
class PreferencesDismissListener implements DialogInterface.OnDismissListener {
    PreferencesDismissListener(PreferencesFragment fragment){
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Nothing to do when the dialog is dismissed.
    }
}
