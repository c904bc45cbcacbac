/*
 * Shared singleton callback that calls dismiss on a dialog when the dialog reports its dismissal.
 * The private constructor keeps INSTANCE the only object.
 */
package com.ms.engage.ui.docs;

import android.content.DialogInterface;

public final class DocsDismissListener implements DialogInterface.OnDismissListener {
    public static final DocsDismissListener INSTANCE = new DocsDismissListener();

    public final void onDismiss(DialogInterface dialog) {
        BaseDocsFragment.Companion window = BaseDocsFragment.Companion;
        dialog.dismiss();
    }

    private DocsDismissListener() {
    }

}
