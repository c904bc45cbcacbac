package com.ms.engage.ui;

import android.content.DialogInterface;

public final class DismissDialogListener2 implements DialogInterface.OnClickListener {
    /**
     * Stateless and shared; the private constructor makes this the only instance.
     */
    public final static DismissDialogListener2 INSTANCE = new DismissDialogListener2();


    private DismissDialogListener2() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
