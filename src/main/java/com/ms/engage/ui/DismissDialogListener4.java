package com.ms.engage.ui;

import android.content.DialogInterface;

public final class DismissDialogListener4 implements DialogInterface.OnDismissListener {
    /**
     * Stateless, so one shared instance serves every dialog.
     */
    public static final DismissDialogListener4 INSTANCE = new DismissDialogListener4();

    private DismissDialogListener4() {}

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        int i = NotesListViewKt.DEFAULT_VALUE;
        // Dismisses the dialog once more when it is dismissed.
        dialogInterface.dismiss();
    }
}
