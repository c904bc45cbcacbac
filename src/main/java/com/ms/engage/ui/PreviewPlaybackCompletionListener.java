/*
 * Returns the given AttachmentPreviewActivity's audio preview to its idle state when playback
 * ends, by resetting its flags, mic image and play label.
 */
package com.ms.engage.ui;

import android.media.MediaPlayer;
import android.view.View;

import com.ms.engage.R;

class PreviewPlaybackCompletionListener implements MediaPlayer.OnCompletionListener
{
	final AttachmentPreviewActivity activity;
	
	PreviewPlaybackCompletionListener(AttachmentPreviewActivity activity) {
		this.activity=activity;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		activity.isAudioActive=false;
		// reset leaves the player idle and without a data source.
		activity.mediaPlayer.reset();
		activity.micImage.setVisibility(View.VISIBLE);
		activity.playButton.setText(activity.getString(R.string.fas_fa_play));
		activity.isFirstPlay=true;
	}
}
