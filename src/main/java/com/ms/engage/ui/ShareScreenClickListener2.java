/*
 * Runs one of three share screen actions by type: the CC button handler, pausing playback updates,
 * or opening the audio file picker.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.view.View;

import java.util.Objects;

public final class ShareScreenClickListener2 implements View.OnClickListener {
    public final int action;
    public final ShareScreen screen;

    public ShareScreenClickListener2(ShareScreen shareScreen, int i) {
        this.action = i;
        this.screen = shareScreen;
    }

    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                ShareScreen.onCcButtonClick(this.screen, view);
                return;
            case 1:
                ShareScreen.pausePlaybackUpdates(this.screen, view);
                return;
            default:
                ShareScreen shareScreen = this.screen;
                int i = ShareScreen.ALERT_PREVIEW;
                // Fails with NullPointerException when no screen was given.
                Objects.requireNonNull(shareScreen);
                Intent intent = new Intent(shareScreen, AudioFileManagerActivity.class);
                // Set before the launch, as for other activities started from the share screen.
                shareScreen.isActivityPerformed = true;
                // Request code 8 identifies this launch's result; the confirm dialog closes only
                // after the launch.
                shareScreen.startActivityForResult(intent, 8);
                shareScreen.confirmDialog.dismiss();
                return;
        }
    }
}
