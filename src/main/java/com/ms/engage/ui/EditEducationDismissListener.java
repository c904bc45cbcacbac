/*
 * Dialog button handler that only dismisses its dialog; two shared instances carry kinds 0 and 1.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

public final class EditEducationDismissListener implements DialogInterface.OnClickListener {
    public final int kind;
    public static final EditEducationDismissListener DEFAULT_DISMISS = new EditEducationDismissListener(0);
    public static final EditEducationDismissListener TAG_DISMISS = new EditEducationDismissListener(1);

    public EditEducationDismissListener(int i) {
        this.kind = i;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Both branches dismiss, so the two kinds act the same, and any other kind falls to the
        // default branch.
        switch (this.kind) {
            case 0:
                dialogInterface.dismiss();
                return;
            default:
                dialogInterface.dismiss();
                return;
        }
    }
}
