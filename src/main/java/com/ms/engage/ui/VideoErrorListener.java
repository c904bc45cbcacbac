package com.ms.engage.ui;

import android.media.MediaPlayer;
import android.widget.Toast;

import com.ms.engage.R;
import com.ms.engage.widget.MAToast;

/** A stream that cannot be played: the loading dialog goes, the user is told, and the player closes. */
class VideoErrorListener implements MediaPlayer.OnErrorListener {
    final StreamingViewOld streamingView;

    VideoErrorListener(StreamingViewOld streamingView) {
        this.streamingView = streamingView;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (StreamingViewOld.progressDialog != null)
            StreamingViewOld.progressDialog.dismiss();
        MAToast.makeText(streamingView, R.string.str_video_pay_error, Toast.LENGTH_LONG);
        streamingView.isActivityPerformed = true;
        streamingView.finish();
        return true;
    }
}
