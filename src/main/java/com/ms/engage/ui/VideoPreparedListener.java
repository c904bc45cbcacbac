/*
 * Once the video is prepared, sets the seek bar's range to the duration in milliseconds and moves
 * it to the current playback position.
 */
package com.ms.engage.ui;

import android.media.MediaPlayer;

class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
	final ShareScreen screen;
	
	VideoPreparedListener(ShareScreen shareScreen) {
		screen = shareScreen;
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		screen.seekBar.setMax(mp.getDuration());
		screen.seekBar.setProgress(mp.getCurrentPosition());
	}
}
