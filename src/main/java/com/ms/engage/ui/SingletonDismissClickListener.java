/*
 * Stateless dialog click listener that dismisses the dialog whichever button was pressed. It is
 * exposed only as INSTANCE, built in a static initializer, and the private constructor blocks any
 * other instances.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

public final class SingletonDismissClickListener implements DialogInterface.OnClickListener {
    public static final SingletonDismissClickListener INSTANCE;

    @Override public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    static {
        SingletonDismissClickListener listener = new SingletonDismissClickListener();
        INSTANCE = listener;
    }

    private SingletonDismissClickListener() {
    }
}
