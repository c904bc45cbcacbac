/*
 * Dialog click listener whose two shared instances only dismiss the dialog. The mode selects a
 * branch, but both branches do the same thing.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

public final class OktaDismissClickListener implements DialogInterface.OnClickListener {
    public final int mode;

    @Override public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                dialog.dismiss();
                return;
            default:
                dialog.dismiss();
                return;
        }
    }

    public OktaDismissClickListener(int mode) {
        this.mode = mode;

    }

    /**
     * Instances for mode 0 and mode 1. Any mode other than 0 follows the default branch.
     */
    public static final OktaDismissClickListener OKTA_DISMISS = new OktaDismissClickListener(0);
    public static final OktaDismissClickListener SHARE_DISMISS = new OktaDismissClickListener(1);
}
