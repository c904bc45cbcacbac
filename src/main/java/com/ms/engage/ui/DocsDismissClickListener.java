/*
 * Closes the docs screen's current alert dialog and does nothing else.
 */
package com.ms.engage.ui;

import android.view.View;

class DocsDismissClickListener implements View.OnClickListener {
    final DocsBaseActivity activity;

    DocsDismissClickListener(DocsBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.alertDialog.dismiss();
    }
}
