package com.ms.engage.ui;

import android.content.DialogInterface;

class DismissClickListener4 implements DialogInterface.OnClickListener {

    /**
     * The activity argument is ignored, and clicking only dismisses the dialog.
     */
    DismissClickListener4(BaseActivity baseActivity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
