/*
 * Dialog button handler that dismisses the dialog it was invoked on; the ShareScreen argument is
 * not kept.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

class ShareScreenDismissListener implements DialogInterface.OnClickListener {
    ShareScreenDismissListener(ShareScreen shareScreen) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
