/*
 * A single shared, stateless dialog button listener whose only effect is to dismiss the dialog
 * that was clicked, whichever button fired it.
 */
package com.ms.engage.ui.feed.questions;

import android.content.DialogInterface;

public final class DismissDialogClickListener implements DialogInterface.OnClickListener {
    public static final DismissDialogClickListener instance = new DismissDialogClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int filter = BaseQuestionsFeedListFragment.NO_FILTER;
        dialogInterface.dismiss();
    }

    private DismissDialogClickListener() {}
}
