/*
 * Shared dialog button handler that closes the dialog it is attached to; three shared instances
 * exist, one for each kind.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

public final class ColleagueDialogDismissListener implements DialogInterface.OnClickListener {
    public final int kind;
    public static final ColleagueDialogDismissListener COLLEAGUE_DISMISS = new ColleagueDialogDismissListener(0);
    public static final ColleagueDialogDismissListener PIE_COLOR_DISMISS = new ColleagueDialogDismissListener(1);
    public static final ColleagueDialogDismissListener MFA_DISMISS = new ColleagueDialogDismissListener(2);

    public ColleagueDialogDismissListener(int i) {
        this.kind = i;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Every kind ends the same way, including any value besides 0 and 1: the dialog is
        // dismissed and nothing else happens, so the kind only tells the instances apart.
        switch (this.kind) {
            case 0:
                dialogInterface.dismiss();
                return;
            case 1:
                dialogInterface.dismiss();
                return;
            default:
                dialogInterface.dismiss();
                return;
        }
    }
}
