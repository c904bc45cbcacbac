/*
 * Prepared listener for StreamingViewOld that starts the video once the media is ready, unless it
 * is already playing, and then installs an info listener on the player. The info listener
 * dismisses the shared static progress dialog on any info event and logs buffering events. It
 * returns false for every event, so no info event is reported as handled.
 */
package com.ms.engage.ui;

import android.media.MediaPlayer;
import android.util.Log;

class StreamingPreparedListener implements MediaPlayer.OnPreparedListener {
   final StreamingViewOld streamingView;

   StreamingPreparedListener(StreamingViewOld streamingView) {
      this.streamingView = streamingView;
   }


   public void onPrepared(MediaPlayer mp) {
      // The guard prevents a second start call when playback has already begun.
      if(!streamingView.videoView.isPlaying()) {
         streamingView.videoView.start();
      }

      mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
         public boolean onInfo(MediaPlayer mediaplayer, int what, int extra) {
            // what and extra are appended with no separator, so what 701 with extra 0 logs as
            // 7010.
            Log.d("Streaming View", (new StringBuilder("setOnInfoListener---::")).append(what).append(extra).toString());
            // The null check covers a dialog that was never created. Later info events call
            // dismiss again on the same dialog.
            if(StreamingViewOld.progressDialog != null) {
               StreamingViewOld.progressDialog.dismiss();
            }

            boolean flag = false;
            switch(what) {
            // Buffering start and end are only logged.
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
               Log.d("Streaming View", (new StringBuilder("setOnInfoListener---::")).append(what).toString());
               break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
               Log.d("Streaming View", (new StringBuilder("setOnInfoListener---::")).append(what).toString());
               break;
            default:
               // Other info codes are neither logged again nor handled. flag stays false on every
               // path.
               flag = false;
            }

            return flag;
         }
      });
   }
}
