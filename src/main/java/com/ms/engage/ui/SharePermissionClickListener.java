/*
 * Turns a dialog choice into a permission label, then always closes the dialog.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.widget.TextView;

import com.ms.engage.R;

/**
 * Dialog listener for {@link DocumentShareScreen} that shows the chosen
 * permission in {@code permissionView}.
 */
class SharePermissionClickListener implements DialogInterface.OnClickListener {
    final DocumentShareScreen screen;
    final TextView permissionView;

    SharePermissionClickListener(DocumentShareScreen screen, TextView permissionView) {
        this.screen = screen;
        this.permissionView = permissionView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Indexes 0 to 3 map to owner, editor, viewer and viewer without download; any other index
        // leaves the label unchanged.
        if (which == 0) {
            permissionView.setText(screen.getString(R.string.str_owner));
        } else if (which == 1) {
            permissionView.setText(screen.getString(R.string.str_editor));
        } else if (which == 2) {
            permissionView.setText(screen.getString(R.string.str_viewer));
        } else if (which == 3) {
            permissionView.setText(screen.getString(R.string.str_viewer_no_download));
        }
        // This runs for every index, including the ones that set no label.
        dialog.dismiss();
    }
}
