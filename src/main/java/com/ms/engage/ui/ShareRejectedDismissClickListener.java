/*
 * Dismisses the dialog whichever button was pressed, through one shared INSTANCE that the private
 * constructor keeps as the only one.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

public final class ShareRejectedDismissClickListener implements DialogInterface.OnClickListener {
    public final static ShareRejectedDismissClickListener INSTANCE = new ShareRejectedDismissClickListener();


    private ShareRejectedDismissClickListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
