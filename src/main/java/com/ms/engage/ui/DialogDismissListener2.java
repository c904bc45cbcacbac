package com.ms.engage.ui;

import android.content.DialogInterface;

class DialogDismissListener2 implements DialogInterface.OnDismissListener {
    DialogDismissListener2(DocsBaseActivity activity) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The activity argument is ignored; this only dismisses the dialog.
        dialog.dismiss();
    }
}
