/*
 * One shared listener that, when a dialog reports its dismissal, calls dismiss on that same dialog
 * interface again.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

public final class DocMetadataDismissListener implements DialogInterface.OnDismissListener {
    public static final DocMetadataDismissListener INSTANCE = new DocMetadataDismissListener();

    private DocMetadataDismissListener() {
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        dialogInterface.dismiss();
    }
}
