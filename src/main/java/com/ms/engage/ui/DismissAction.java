/*
 * Closes the dialog it is attached to when that dialog is dismissed. Four shared instances exist,
 * with kinds 0 to 3, and every kind reaches dialog.dismiss(), so the kind only picks which switch
 * branch runs.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

public final class DismissAction implements DialogInterface.OnDismissListener {

    public static final DismissAction docsDismiss = new DismissAction(0);
    public static final DismissAction profileDismiss = new DismissAction(1);
    public static final DismissAction dismissTwo = new DismissAction(2);
    public static final DismissAction dismissThree = new DismissAction(3);

    /**
     * Kinds 2 and 3, and any other value, fall through to the default branch.
     */
    public final int kind;

    public DismissAction(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        switch (kind) {
            case 0: {
                dialog.dismiss();
                break;
            }
            case 1: {
                dialog.dismiss();
                break;
            }
            default:
                dialog.dismiss();
                break;
        }
    }
}
