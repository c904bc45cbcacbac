/*
 * Dismisses the progress dialog of the activity referenced by BaseActivity.getBaseInstance(),
 * doing nothing if the reference or the activity is null; one shared instance serves every caller.
 */
package com.ms.engage.communication;

import com.ms.engage.ui.BaseActivity;

public final class DismissDialogRunnable implements Runnable {
    public static final DismissDialogRunnable instance = new DismissDialogRunnable();
    private DismissDialogRunnable() { }

    @Override
    public void run() {
        if(BaseActivity.getBaseInstance() != null &&
                BaseActivity.getBaseInstance().get() != null)
            BaseActivity.getBaseInstance().get().dismissProgressDialog();
    }
}
