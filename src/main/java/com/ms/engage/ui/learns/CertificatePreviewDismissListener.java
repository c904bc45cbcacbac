/*
 * Shared dialog button handler that closes the certificate preview dialog, reached only through
 * the INSTANCE singleton.
 */
package com.ms.engage.ui.learns;

import android.content.DialogInterface;

public final class CertificatePreviewDismissListener implements DialogInterface.OnClickListener {
    public static final CertificatePreviewDismissListener INSTANCE = new CertificatePreviewDismissListener();

    private CertificatePreviewDismissListener() {
    }

    /**
     * The button index is ignored, so every button using this handler just dismisses.
     */
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
