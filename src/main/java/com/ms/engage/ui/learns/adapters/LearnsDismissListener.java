/*
 * Shared dialog button handler that closes the dialog; INSTANCE is the only instance.
 */
package com.ms.engage.ui.learns.adapters;

import android.content.DialogInterface;

public final class LearnsDismissListener implements DialogInterface.OnClickListener {
    public static final LearnsDismissListener INSTANCE = new LearnsDismissListener();

    private LearnsDismissListener() {
    }

    /**
     * The button index is ignored.
     */
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
