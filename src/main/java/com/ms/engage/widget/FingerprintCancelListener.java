/*
 * Forwards a click on a dialog button to the fingerprint handler's cancelListener as a dialog
 * cancellation, whichever button was pressed.
 */
package com.ms.engage.widget;

import android.content.DialogInterface;

class FingerprintCancelListener implements DialogInterface.OnClickListener
{
    final FingerprintHandler fingerprintHandler;

    FingerprintCancelListener(FingerprintHandler handler)
    {
        this.fingerprintHandler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        fingerprintHandler.cancelListener.onDialogCancelled();
    }
}
