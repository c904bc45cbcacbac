/*
 * Forwards a click on an audio attachment's play control to ShareScreen.onAudioPlayClick together
 * with every control of that row. The listener holds the row's views so the shared ShareScreen
 * handler knows which seek bar, skip buttons and time labels to drive for the clicked row.
 */
package com.ms.engage.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

/** Play or pause of an audio attachment row on the share screen. */
class AudioPlayClickListener implements View.OnClickListener {
    final ShareScreen screen;
    final TextView playButton;
    final ImageView forward;
    final ImageView backward;
    final SeekBar seekBar;
    final TextView startDuration;
    final TextView totalDuration;

    /**
     * Each argument belongs to the same attachment row; mixing rows would make the handler update
     * another row's controls.
     */
    AudioPlayClickListener(ShareScreen screen, TextView playButton, ImageView forward, ImageView backward, SeekBar seekBar, TextView startDuration, TextView totalDuration) {
        this.screen = screen;
        this.playButton = playButton;
        this.forward = forward;
        this.backward = backward;
        this.seekBar = seekBar;
        this.startDuration = startDuration;
        this.totalDuration = totalDuration;
    }

    @Override
    public void onClick(View v) {
        // The clicked view is passed last, after the row's controls.
        ShareScreen.onAudioPlayClick(screen, playButton, forward, backward, seekBar, startDuration, totalDuration, v);
    }
}
