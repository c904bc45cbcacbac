/*
 * One click listener class serves two buttons on ShareScreen: mode 0 calls stopPlaybackUpdates,
 * and any other mode calls onSkipClick, each with the screen and the clicked view.
 */
package com.ms.engage.ui;

import android.view.View;

public final class ShareScreenClickListener implements View.OnClickListener {
    public final int mode;
    public final ShareScreen screen;

    public ShareScreenClickListener(ShareScreen screen, int mode) {
        this.mode = mode;
        this.screen = screen;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                ShareScreen.stopPlaybackUpdates(screen, view);
                break;
            default:
                ShareScreen.onSkipClick(screen, view);
                break;
        }
    }
}
