/*
 * Shared stateless click handler, reached through INSTANCE, that closes the dialog whose button
 * was pressed; the button index is ignored.
 */
package com.ms.engage.utils;

import android.content.DialogInterface;

public final class DialogDismissClickListener implements DialogInterface.OnClickListener {

    public static final DialogDismissClickListener INSTANCE = new DialogDismissClickListener();
    private DialogDismissClickListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
