/*
 * Dialog button listener that closes the dialog and opens the stored url in BaseWebView, using the
 * slide_in_to_top_fast enter animation and no exit animation.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.ms.engage.R;

class OpenUrlClickListener implements DialogInterface.OnClickListener {

    final BaseActivity activity;

    final String url;

    OpenUrlClickListener(BaseActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The intent is built with the context held by BaseActivity.baseIntsance but started from
        // this listener's activity.
        final Intent i = new Intent(BaseActivity.baseIntsance.get(), BaseWebView.class);
        i.putExtra("url", url);
        activity.isActivityPerformed = true;
        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
    }
}
