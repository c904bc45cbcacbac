/*
 * Closes the StreamingViewOld screen as soon as media playback completes, setting its
 * isActivityPerformed flag before calling finish.
 */
package com.ms.engage.ui;

import android.media.MediaPlayer;

class VideoCompletionListener implements MediaPlayer.OnCompletionListener {

    final StreamingViewOld streamingView;

    VideoCompletionListener(StreamingViewOld streamingView) {
        this.streamingView = streamingView;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        streamingView.isActivityPerformed = true;
        streamingView.finish();
    }
}
