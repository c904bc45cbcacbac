/*
 * Dismiss callback that re-shows the compose button when the dialog closes, but only if the host
 * implements OnComposeActionTouch and the shared flag is not set.
 */
package com.ms.engage.utils;

import android.app.Activity;
import android.content.DialogInterface;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ComposeButtonDismissListener implements DialogInterface.OnDismissListener {
    public final Activity activity;
    /**
     * Read when the dialog is dismissed, not at construction, so the caller can set it later.
     */
    public final AtomicBoolean composeSuppressed;

    public ComposeButtonDismissListener(Activity activity, AtomicBoolean composeSuppressed) {
        this.activity = activity;
        this.composeSuppressed = composeSuppressed;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (activity instanceof OnComposeActionTouch && !composeSuppressed.get()) {
            ((OnComposeActionTouch) activity).showComposeBtn();
        }
    }
}
