/*
 * Shared dialog button handler that only dismisses the dialog, reached through the INSTANCE
 * singleton.
 */
package com.ms.engage.ui.learns.adapters;

import android.content.DialogInterface;

public final class LearnsAdapterDismissListener implements DialogInterface.OnClickListener {
    public static final LearnsAdapterDismissListener INSTANCE = new LearnsAdapterDismissListener();

    private LearnsAdapterDismissListener() {
    }

    /**
     * The button index is ignored.
     */
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
