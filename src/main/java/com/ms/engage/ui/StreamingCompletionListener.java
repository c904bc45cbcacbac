/*
 * When the media player completes, sets the view's isActivityPerformed flag and then finishes it.
 * The flag is set first, so it is already true when finish runs.
 */
package com.ms.engage.ui;

import android.media.MediaPlayer;

class StreamingCompletionListener implements MediaPlayer.OnCompletionListener {
    final StreamingViewOld streamingView;

    StreamingCompletionListener(StreamingViewOld streamingViewOld) {
        this.streamingView = streamingViewOld;
    }

    @Override // android.media.MediaPlayer.OnCompletionListener
    public final void onCompletion(MediaPlayer mediaPlayer) {
        this.streamingView.isActivityPerformed = true;
        this.streamingView.finish();
    }
}
