/*
 * Answers each dismissal by calling dismiss again on the dialog that reported it.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

class TouchIDDismissListener implements DialogInterface.OnDismissListener {
    TouchIDDismissListener(TouchIDFragment touchIDFragment) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        dialog.dismiss();
    }
}
