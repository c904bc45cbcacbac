/*
 * When its dialog closes, sets the docs adapter's selected position to -1 and redraws the list so
 * that no row is selected; it does nothing if the activity has no adapter.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

public final class DocsDismissListener implements DialogInterface.OnDismissListener {
    public final DocsBaseActivity activity;

    @Override
    public final void onDismiss(DialogInterface dialog) {
        DocsBaseActivity docsBaseActivity = this.activity;
        if (docsBaseActivity.adapter != null) {
            docsBaseActivity.adapter.setSelectedPostion(-1);
            docsBaseActivity.adapter.notifyDataSetChanged();
        }
    }

    public DocsDismissListener(DocsBaseActivity activity) {
        this.activity = activity;
    }
}
