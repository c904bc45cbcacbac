/*
 * Shared dialog button handler that closes the dialog it is attached to, reached only through the
 * INSTANCE singleton.
 */
package com.ms.engage.ui.hashtag.fragment;

import android.content.DialogInterface;

public final class HashTagFeedDismissListener implements DialogInterface.OnClickListener {
    public static final HashTagFeedDismissListener INSTANCE = new HashTagFeedDismissListener();

    private HashTagFeedDismissListener() {
    }

    /**
     * The button index is ignored, so any button wired to this handler dismisses the dialog.
     */
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
