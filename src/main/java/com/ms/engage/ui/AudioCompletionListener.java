/*
 * Shows the preview activity's play overlay again when a media player finishes, so playback can be
 * started again.
 */
package com.ms.engage.ui;

import android.media.MediaPlayer;
import android.view.View;

class AudioCompletionListener implements MediaPlayer.OnCompletionListener {
    final AttachmentPreviewActivity activity;

    AudioCompletionListener(AttachmentPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        activity.playImage.setVisibility(View.VISIBLE);
    }
}
