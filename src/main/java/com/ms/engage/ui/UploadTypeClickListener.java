package com.ms.engage.ui;

import android.view.View;

/** Share screen taps: kind 0 picks the note permission, 1 the camera option of the upload picker. */
class UploadTypeClickListener implements View.OnClickListener {
    final ShareScreen screen;
    final int kind;

    UploadTypeClickListener(ShareScreen screen, int kind) {
        this.screen = screen;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        if (kind == 0)
            ShareScreen.showNotePermissionDialog(screen, v);
        else
            ShareScreen.onAcceptClick(screen, v);
    }
}
