package com.ms.engage.ui;

import android.content.DialogInterface;

class DismissClickListener2 implements DialogInterface.OnClickListener {
    /**
     * The screen is not kept; every button only dismisses the dialog.
     */
    DismissClickListener2(MAChangePhotoScreen screen) {}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
