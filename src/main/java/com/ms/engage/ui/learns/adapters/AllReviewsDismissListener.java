/*
 * Shared dialog button handler for the reviews screen that only closes the dialog, reached through
 * the INSTANCE singleton.
 */
package com.ms.engage.ui.learns.adapters;

import android.content.DialogInterface;

public final class AllReviewsDismissListener implements DialogInterface.OnClickListener {
    public static final AllReviewsDismissListener INSTANCE = new AllReviewsDismissListener();

    private AllReviewsDismissListener() {
    }

    /**
     * The button index is ignored.
     */
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
