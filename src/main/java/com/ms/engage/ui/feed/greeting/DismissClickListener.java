/*
 * A shared, stateless button listener that only dismisses the dialog it is attached to; use its
 * single instance.
 */
package com.ms.engage.ui.feed.greeting;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    public static final DismissClickListener instance = new DismissClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private DismissClickListener() {}
}
