/*
 * Dismisses the dialog whichever button was pressed; the listener holds no state, so the single
 * INSTANCE is shared by every caller.
 */
package com.ms.engage.utils;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {

    public static final DismissClickListener INSTANCE = new DismissClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int button) {
        int i = UiUtility.COPY_LINK;
        {
            dialogInterface.dismiss();
        }
    }

    private DismissClickListener() {
    }
}
