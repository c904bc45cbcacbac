/*
 * Closes the dialog it was built with whenever the view it is attached to is clicked.
 */
package com.ms.engage.ui;

import android.app.Dialog;
import android.view.View;

class DismissClickListener implements View.OnClickListener {

    final Dialog dialog;

    DismissClickListener(TouchIDFragment fragment, Dialog dialog) {
        this.dialog = dialog;
    }


    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
