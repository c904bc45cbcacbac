/*
 * Dismiss listener whose constructor ignores its fragment and whose onDismiss does nothing, so a
 * dismissal runs no extra work.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

class LanguageDialogDismissListener implements DialogInterface.OnDismissListener {
    LanguageDialogDismissListener(PreferencesFragment v) {
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
    }
}
