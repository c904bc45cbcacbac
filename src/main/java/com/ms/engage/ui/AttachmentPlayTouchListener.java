/*
 * Starts video playback on touch, but only when the preview activity has a video view and a media
 * controller and has recorded no video error; it also hides the play overlay once playback starts.
 */
package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

class AttachmentPlayTouchListener implements View.OnTouchListener {
    final AttachmentPreviewActivity activity;

    AttachmentPlayTouchListener(AttachmentPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (activity.videoView != null && activity.mediaController != null && !activity.hasVideoError) {
            if (!activity.videoView.isPlaying()) {
                activity.videoView.setBackgroundResource(0);
                activity.videoView.start();
                activity.playImage.setVisibility(View.GONE);
            }
        }
        // Returning false leaves the touch unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
