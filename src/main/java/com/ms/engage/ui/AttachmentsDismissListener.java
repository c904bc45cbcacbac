/*
 * Dialog button handler that closes the fragment's stored alertDialog for any button pressed,
 * rather than the dialog passed to onClick.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

class AttachmentsDismissListener implements DialogInterface.OnClickListener {
    final AttachmentsDialogFragment fragment;

    AttachmentsDismissListener(AttachmentsDialogFragment attachmentsDialogFragment) {
        this.fragment = attachmentsDialogFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.alertDialog.dismiss();
    }
}
