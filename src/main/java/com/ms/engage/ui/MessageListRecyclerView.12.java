package com.ms.engage.ui;

import android.animation.LayoutTransition;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IHttpListener;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.widget.CustomImageView;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.recycler.EmptyRecyclerView;

import im.ene.toro.ToroPlayer;
import im.ene.toro.ToroUtil;
import im.ene.toro.exoplayer.ExoPlayerViewHelper;
import im.ene.toro.exoplayer.Playable;
import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;
import java.util.HashMap;
import java.util.List;
import ms.imfusion.comm.MResponse;

/**
 * Adapter for the message list. It also receives file download, file upload and image-available
 * callbacks. View holders are inner classes, so each one reads this adapter's context and click
 * listener when it is built.
 */
public class MessageListRecyclerView extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IFileDownloadListener, IFileUploadListener, ImageAvailableNotifier {
	protected static final String TAG;
    protected Context context;
    public int currentVideoPlayingPostion = 0;
    protected View.OnClickListener clickListener;
    View currentPlayingView;
    EmptyRecyclerView recyclerView;
    private MediaPlayer mediaPlayer;
	private CustomImageView currentImageView;
	private LayoutTransition layoutTransition;
    /**
     * Player fallback stage. It is one field on the adapter, so every video holder reads and
     * advances the same value, not one value per video.
     */
    int fallbackStage;

	public class LeftFileChatItemHolder extends RecyclerView.ViewHolder {
		TextView fileMsgText, fileTimeText, fileBottomText;
		LinearLayout fileAckLayout;
		TextView fileAckCountText;
		LinearLayout fileAckVisibilityLayout;
		View fileSeparator;
		LinearLayout fileAttachmentProgress;
		ImageView fileCancelButton;
		LinearLayout fileMsgTextLayout;
		CustomImageView filePreview;
		TextView fileNameText;
		TextView fileSizeText;
		LinearLayout innerLayout;
		SimpleDraweeView fileProfileImage;
		TextView fileSenderNameText;
		CheckBox fileCheckBox;
		LinearLayout fileInnerLayout;
		View rootView;
		LinearLayout fileDecisionLayout,fileImportantNotes,fileMarkAsReadLayout;
		ProgressBar fileAckProgressBar;
		LinearLayout fileReactionHolder;
		ImageView fileLikeImage;
		ImageView fileSuperLikeImage;
		ImageView fileHahaImage;
		ImageView fileWowImage;
		ImageView fileYayImage;
		ImageView fileSadImage;
		TextView fileReactionCountText;
		/**
		 * Needs the adapter's context to be set before any holder is created, because the
		 * constructor loads the icon font from it.
		 */
		public LeftFileChatItemHolder(View itemView) {
			super(itemView);

			rootView = itemView;
			fileMsgText = itemView.findViewById(R.id.left_file_msg_txt);
			fileTimeText = itemView.findViewById(R.id.left_file_time_txt);
			fileBottomText = itemView.findViewById(R.id.left_file_txt_bottom);
			fileAckLayout = itemView.findViewById(R.id.left_file_ack_layout);
			fileAckCountText = itemView.findViewById(R.id.left_file_ack_count_text);
			fileAckVisibilityLayout = itemView.findViewById(R.id.left_file_ack_visibility_layout);
			fileSeparator = itemView.findViewById(R.id.left_file_separator);
			fileAttachmentProgress = itemView.findViewById(R.id.left_file_attachment_progress);
			fileCancelButton = itemView.findViewById(R.id.left_file_cancel_btn);
			fileMsgTextLayout = itemView.findViewById(R.id.left_file_msg_txt_layout);
			filePreview = itemView.findViewById(R.id.left_file_preview);
			fileNameText = itemView.findViewById(R.id.left_file_name_txt);
			fileSizeText = itemView.findViewById(R.id.left_file_size_txt);
			innerLayout = itemView.findViewById(R.id.left_inner_layout);

			fileProfileImage = itemView.findViewById(R.id.left_file_profile_image);
			fileSenderNameText = itemView.findViewById(R.id.left_file_sender_name_txt);
			fileCheckBox = itemView.findViewById(R.id.left_file_check);
			fileInnerLayout = itemView.findViewById(R.id.left_file_inner_layout);
			ImageView decisionIcon = itemView.findViewById(R.id.left_file_decision_icon);
			fileDecisionLayout = itemView.findViewById(R.id.left_file_decision_layout);
			fileImportantNotes = itemView.findViewById(R.id.left_file_important_notes);

			TextAwesome left_file_important_icon = (TextAwesome) rootView.findViewById(R.id.left_file_important_icon);
			left_file_important_icon.setTypeface(ResourcesCompat.getFont(context, R.font.fa_solid_900));
			fileMarkAsReadLayout = itemView.findViewById(R.id.file_mark_as_read);

			fileAckProgressBar = itemView.findViewById(R.id.left_file_ack_progress_bar);

			MAThemeUtil.INSTANCE.setProgressBarColor(fileAckProgressBar);
			MAThemeUtil.INSTANCE.setCheckBoxColor(fileCheckBox);
			fileReactionHolder = rootView.findViewById(R.id.reaction_view_holder);
			fileLikeImage=rootView.findViewById(R.id.reaction_like_img);
			fileSuperLikeImage=rootView.findViewById(R.id.reaction_superlike_img);
			fileHahaImage=rootView.findViewById(R.id.reaction_haha_img);
			fileWowImage=rootView.findViewById(R.id.reaction_wow_img);
			fileYayImage=rootView.findViewById(R.id.reaction_yay_img);
			fileSadImage=rootView.findViewById(R.id.reaction_sad_img);
			fileReactionCountText=rootView.findViewById(R.id.reaction_count_total);

		}

	}

	public class ChatHeaderItemHolder extends RecyclerView.ViewHolder {
		TextView headerText;
		View rootView;
		public ChatHeaderItemHolder(View itemView) {
			super(itemView);
			rootView = itemView;
			headerText = rootView.findViewById(R.id.old_chat_message_id);
			MAThemeUtil.INSTANCE.setTextViewThemeColor(headerText);
		}
	}

	public class LeftVideoChatItemHolder extends RecyclerView.ViewHolder implements ToroPlayer, Playable.EventListener ,IHttpListener{
		TextView videoMsgText;
		TextView videoTimeText;
		TextView videoBottomText;
		TextView videoAckCountText;
		LinearLayout videoAckVisibilityLayout;
		LinearLayout videoAckLayout;
		View videoSeparator;
		LinearLayout videoMsgTextLayout;
		ImageView playButton;
		LinearLayout videoConversionLayout;
		ProgressBar videoProgressBar;
		CustomImageView videoAttachmentPreview;
		PlayerView videoPlayerView;
		SimpleDraweeView videoProfileImage;
		TextView videoSenderNameText;
		CheckBox videoCheckBox;
		CardView videoInnerLayout;
		LinearLayout videoDecisionLayout,videoImportantNotes,videoMarkAsReadLayout;
		View rootView;
		Uri streamUri;
		EngageMMessage message;
		ExoPlayerViewHelper playerHelper;
		RecyclerView.ViewHolder selfViewHolder;
		ProgressBar loadingBar;
		ImageView playIconView;
		ProgressBar videoAckProgressBar;
		CustomImageView previewView;
		PlayerView activePlayerView;
		LinearLayout videoReactionHolder;
		ImageView videoLikeImage;
		ImageView videoSuperLikeImage;
		ImageView videoHahaImage;
		ImageView videoWowImage;
		ImageView videoYayImage;
		ImageView videoSadImage;
		TextView videoReactionCountText;

		/**
		 * The preview image starts visible and the player view starts hidden; play() swaps them.
		 * The loading bar, play icon, preview and active player fields are second names for views
		 * found here, not separate views.
		 */
		public LeftVideoChatItemHolder(View itemView)
		{
			super(itemView);
			rootView = itemView;

			videoMsgText = rootView.findViewById(R.id.left_video_msg_txt);
			videoTimeText = rootView.findViewById(R.id.left_video_time_txt);
			videoBottomText = rootView.findViewById(R.id.left_video_txt_bottom);
			videoAckCountText = rootView.findViewById(R.id.left_video_ack_count_text);
			videoAckVisibilityLayout = rootView.findViewById(R.id.left_video_ack_visibility_layout);
			videoAckLayout = rootView.findViewById(R.id.left_video_ack_layout);
			videoSeparator = rootView.findViewById(R.id.left_video_separator);
			videoMsgTextLayout = rootView.findViewById(R.id.left_video_msg_txt_layout);
			playButton = rootView.findViewById(R.id.left_play_image);
			videoConversionLayout = rootView.findViewById(R.id.left_video_conversion_txt_view);
			videoProgressBar = rootView.findViewById(R.id.left_progress_bar);
			videoAttachmentPreview = rootView.findViewById(R.id.left_video_attachment_preview);
			videoPlayerView = rootView.findViewById(R.id.left_video_player);
			videoProfileImage = rootView.findViewById(R.id.left_video_profile_image);
			videoSenderNameText = rootView.findViewById(R.id.left_video_sender_name_txt);
			videoCheckBox = rootView.findViewById(R.id.left_video_check);
			videoInnerLayout = rootView.findViewById(R.id.left_video_inner_layout);
			ImageView decisionIcon = rootView.findViewById(R.id.left_video_decision_icon);
			videoDecisionLayout = rootView.findViewById(R.id.left_video_decision_layout);
			videoAttachmentPreview.setVisibility(View.VISIBLE);
			videoPlayerView.setVisibility(View.GONE);
			selfViewHolder = this;
			loadingBar = videoProgressBar;
			playIconView = playButton;
			previewView = videoAttachmentPreview;
			activePlayerView = videoPlayerView;
			if(loadingBar!=null){
				loadingBar.setVisibility(View.VISIBLE);
			}

			// Once the player controls are shown, they hide again after 5000 ms.
			videoPlayerView.setControllerShowTimeoutMs(5000);

			videoPlayerView.findViewById(R.id.exo_full_screen).setVisibility(View.VISIBLE);
			// Reads the adapter's click listener as it is when this holder is built. A listener
			// set later does not reach holders that already exist.
			videoPlayerView.findViewById(R.id.exo_full_screen).setOnClickListener(clickListener);
			videoPlayerView.findViewById(R.id.mute).setVisibility(View.VISIBLE);

			videoImportantNotes = rootView.findViewById(R.id.left_video_important_notes);

			TextAwesome left_video_important_icon = (TextAwesome) rootView.findViewById(R.id.left_video_important_icon);
			left_video_important_icon.setTypeface(ResourcesCompat.getFont(context, R.font.fa_solid_900));
			videoMarkAsReadLayout = rootView.findViewById(R.id.video_mark_as_read);

			videoAckProgressBar = rootView.findViewById(R.id.left_video_ack_progress_bar);

			// The tag on the player view holds the state shown on the mute icon: TRUE with the
			// volume-up icon, FALSE with the volume-off icon.
			videoPlayerView.findViewById(R.id.mute).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(activePlayerView.getPlayer()!=null) {

						// Toggles between muted and unmuted; a missing tag counts as unmuted
						if (activePlayerView.getTag()!=null && !(Boolean)activePlayerView.getTag()) {
							androidx.camera.camera2.internal.a_2.b(activePlayerView,1F);
							activePlayerView.setTag(Boolean.TRUE);
							((TextAwesome)activePlayerView.findViewById(R.id.mute)).setText(R.string.fa_volume_up);
						} else {
							androidx.camera.camera2.internal.a_2.b(activePlayerView,0F);
							activePlayerView.setTag(Boolean.FALSE);
							((TextAwesome)activePlayerView.findViewById(R.id.mute)).setText(R.string.fa_volume_off);
						}
					}

				}
			});
			MAThemeUtil.INSTANCE.setProgressBarColor(videoProgressBar);
			MAThemeUtil.INSTANCE.setProgressBarColor(loadingBar);
			MAThemeUtil.INSTANCE.setCheckBoxColor(videoCheckBox);

			videoReactionHolder = rootView.findViewById(R.id.reaction_view_holder);
			videoLikeImage=rootView.findViewById(R.id.reaction_like_img);
			videoSuperLikeImage=rootView.findViewById(R.id.reaction_superlike_img);
			videoHahaImage=rootView.findViewById(R.id.reaction_haha_img);
			videoWowImage=rootView.findViewById(R.id.reaction_wow_img);
			videoYayImage=rootView.findViewById(R.id.reaction_yay_img);
			videoSadImage=rootView.findViewById(R.id.reaction_sad_img);
			videoReactionCountText=rootView.findViewById(R.id.reaction_count_total);
		}
	@NonNull
		@Override
		public PlaybackInfo getCurrentPlaybackInfo() {
			// Returns a fresh PlaybackInfo when no helper exists, so callers never get null.
			return playerHelper != null ? playerHelper.getLatestPlaybackInfo() : new PlaybackInfo();
		}
		@Override
		public int getPlayerOrder() {

			// Can be RecyclerView.NO_POSITION while the holder is not bound to an item.
			return getAdapterPosition();
		}

		@NonNull @Override
		public View getPlayerView() {

			return activePlayerView;
		}

		@Override
		public MResponse gotResponse(HashMap response) {
			// Only a response holding "200" is looked at. A status of "304" leaves the stream URI
			// as it is. Otherwise the URI is replaced only when the value is non-null and
			// non-empty. The method always returns null.
			if (response.containsKey("200")) {
				String res = androidx.appcompat.view.menu.c_2.c(response, "response_code", android.support.v4.media.k.b(""));
				Log.d("Streaming got response", "Response from server--" + res);
				String status = FileUtility.getStatus(res);
				Log.d("StreamingViewOld", "info " + res);
				if (status.equals("304")) {
					FileUtility.getJSONValue(res, "info");
				} else {
					String responseUrl = androidx.appcompat.view.menu.c_2.c(response, "200", android.support.v4.media.k.b(""));
					if (responseUrl != null && responseUrl.length() != 0) {
						message.mfile.mobileStreamingUrl = androidx.appcompat.view.menu.c_2.c(response, "200", android.support.v4.media.k.b(""));
						streamUri = Uri.parse(message.mfile.mobileStreamingUrl);
					}
				}
			}
			return null;
		}
	@Override
	public boolean wantsToPlay() {
			Log.e("", "wantsToPlay: " + "wantsToPlay" + ToroUtil.visibleAreaOffset(this, rootView.getParent()) + "dfndksj" + ((EngageMMessage) rootView.getTag()).id);

		// Asks to play only when at least 55% of the item is visible, for example 0.6 but not 0.5.
		return ToroUtil.visibleAreaOffset(this, rootView.getParent()) >= 0.55;

	}

	@Override
	public void initialize(@NonNull Container container, @Nullable PlaybackInfo playbackInfo) {
			Log.e("", "initialize: "+"initialize" +streamUri);
			// The helper is created once per holder. With no stream URI, or an empty one, nothing
			// is created and the item never plays.
			if (playerHelper == null) {
				if (streamUri == null || streamUri.toString().isEmpty()) {
					return;
				}
				playerHelper = new ExoPlayerViewHelper(this, streamUri);
				playerHelper.addEventListener(this);
				currentPlayingView = rootView;
			}
		loadingBar.setVisibility(View.VISIBLE);
			// The player is set up only when playback info is given. Without it, only the loading
			// bar is shown.
			if (playbackInfo != null) {
				try {
					activePlayerView.getVideoSurfaceView().setVisibility(View.VISIBLE);
					activePlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
					playerHelper.initialize(container, playbackInfo);
				}catch (Exception ignored){}
			}
		}

		@Override
		public void play() {
			if (playerHelper != null) playerHelper.play();

				// Seeks only if a saved position above 1000 ms exists. The position is then reset
				// to 0, so the seek happens once per release.
				if(activePlayerView.getPlayer()!=null && message.mfile.resumePosition>1000 ) {
					activePlayerView.getPlayer().seekTo(message.mfile.resumePosition);
					message.mfile.resumePosition=0;
					androidx.camera.camera2.internal.a_2.b(activePlayerView,0F);
				}
			if (activePlayerView.getVisibility() != View.VISIBLE){
				activePlayerView.setVisibility(View.VISIBLE);

			}
			// The video surface is shown and the preview hidden even when the helper is null.
			activePlayerView.getVideoSurfaceView().setVisibility(View.VISIBLE);
			previewView.setVisibility(View.GONE);
		}

		@Override
		public void pause() {
			if (playerHelper != null) playerHelper.pause();
		}

		@Override
		public boolean isPlaying() {
			return playerHelper != null && playerHelper.isPlaying();
		}

		@Override
		public void release() {
			if (playerHelper != null) {
				if(activePlayerView.getPlayer()!=null) {
					// Saves the position one second early, so playback picks up a little before
					// where it stopped. Stopping at 5400 ms saves 4400, and play() seeks there.
					// Stopping at 1500 ms saves 500, which is at or below 1000, so no seek
					// happens.
					message.mfile.resumePosition = activePlayerView.getPlayer().getCurrentPosition()-1000;
					Log.d("resumePosition ",""+message.mfile.resumePosition);
				}
				playerHelper.release();
				// Clearing the helper lets the next initialize() build a new one from the current
				// stream URI.
				playerHelper = null;
			}
		}

		@Override public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
			com.google.android.exoplayer2.video.a_2.c(this, width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
		}
		@Override
		public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
		}
		@Override public void onRenderedFirstFrame() {
			com.google.android.exoplayer2.video.a_2.a(this);
		}
		@Override public void onMetadata(Metadata metadata) { }
		@Override public void onSeekProcessed() {
		}
		@Override public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) { }
		@Override public void onCues(List<Cue> cues) { }
		@Override public void onSurfaceSizeChanged(int width, int height) {
			com.google.android.exoplayer2.video.a_2.b(this, width, height);
		}
		@Override public void onLoadingChanged(boolean isLoading) {
		}
		@Override
		public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
				// At the end of the clip, play-when-ready is turned off so the clip does not start
				// again.
				if(playbackState == com.google.android.exoplayer2.Player.STATE_ENDED){
				Log.d("player status change",""+playbackState);
				activePlayerView.getPlayer().setPlayWhenReady(false);
				// Only for a message with ack type 3 that was sent by someone other than
				// Engage.felixId. The file status is set to 6, a countdown starts, the auto-delete
				// text is shown, and the player is released.
				if(message !=null && message.messageAckType == 3 && !message.sender.equals(Engage.felixId) ) {
						if(selfViewHolder instanceof LeftVideoChatItemHolder) {
							message.mfile.fileDownloadStatus = 6;
							startCountdown(((LeftVideoChatItemHolder)selfViewHolder).videoAckCountText,message,rootView,currentVideoPlayingPostion);
							((LeftVideoChatItemHolder)selfViewHolder).videoAckCountText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ack_delete, 0, 0);
							((LeftVideoChatItemHolder)selfViewHolder).videoAckCountText.setVisibility(View.VISIBLE);

							((LeftVideoChatItemHolder) selfViewHolder).videoBottomText.setText(context.getString(R.string.auto_delete_when_recipients_read_it_shortly_txt));
							((LeftVideoChatItemHolder) selfViewHolder).videoBottomText.setVisibility(View.VISIBLE);

							((LeftVideoChatItemHolder)selfViewHolder).videoAckCountText.setSelected(false);
							((LeftVideoChatItemHolder)selfViewHolder).videoAckCountText.setVisibility(View.VISIBLE);

							releaseVideoPlayer();
						}
					}
				}
				else if(loadingBar!=null && playbackState == com.google.android.exoplayer2.Player.STATE_READY) {

							activePlayerView.getVideoSurfaceView().setVisibility(View.VISIBLE);
							playIconView.setVisibility(View.GONE);
							previewView.setVisibility(View.GONE);
							loadingBar.setVisibility(View.GONE);
							if(activePlayerView.getPlayer()!=null) {
								// The sound state is applied again each time the player becomes
								// ready. A null tag, or FALSE, gives the muted branch. A
								// non-Boolean tag, or TRUE, gives the unmuted branch. Afterwards
								// the tag is always a Boolean, which the mute click handler needs
								// for its cast.
								if (activePlayerView.getTag()!=null && (!(activePlayerView.getTag() instanceof Boolean) || (Boolean) activePlayerView.getTag())) {
									androidx.camera.camera2.internal.a_2.b(activePlayerView,1F);
									((TextAwesome)activePlayerView.findViewById(R.id.mute)).setText(R.string.fa_volume_up);
									activePlayerView.setTag(Boolean.TRUE);
								} else {
									androidx.camera.camera2.internal.a_2.b(activePlayerView,0F);
									((TextAwesome)activePlayerView.findViewById(R.id.mute)).setText(R.string.fa_volume_off);
									activePlayerView.setTag(Boolean.FALSE);

								}
							}
							activePlayerView.showController();
				}
				else{
					// Buffering keeps the current frame and shows the loading bar. In any other
					// state the preview image and the loading bar come back. In every non-ready
					// state the play icon stays hidden.
					if(playbackState == com.google.android.exoplayer2.Player.STATE_BUFFERING)
					{
						loadingBar.setVisibility(View.VISIBLE);
					}
					else {
						if (message.mfile.previewImage != null)
							previewView.setImageDrawable(message.mfile.previewImage);
						previewView.setVisibility(View.VISIBLE);
						loadingBar.setVisibility(View.VISIBLE);
					}
					playIconView.setVisibility(View.GONE);
			}
		}

		@Override public void onRepeatModeChanged(int repeatMode) { }
		@Override public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) { }
		@Override public void onPlayerError(ExoPlaybackException error) {
			// Falls back from the streaming URL to the plain video URL, then to a redirect request
			if(fallbackStage == 2){
				fallbackStage = 3;
				streamUri = Uri.parse(message.mfile.videoUrl);
				Log.d(TAG, "onPlayerError: M3U8 fail to play ");
			}
			else if(fallbackStage == 3 ){
				// Stage 3 moves to stage 4 and asks for a redirect for the message. Without a
				// message it only refreshes the list.
				fallbackStage = 4;
					if(message!=null){
						openVideoRedirect(MessageListRecyclerView.this,message,this);
					}
					else{
						notifyDataSetChangedSafely();
					}
			} else {
				// Any other stage, including the starting value 0, gives up: it shows a toast,
				// releases the player and refreshes the list.
				MAToast.makeText(context,"Sorry, this video cannot be played",Toast.LENGTH_LONG);
				releasePlayer();
				notifyDataSetChangedSafely();
				Log.d(TAG, "onPlayerError: fail in all case ");
			}
        }
		@Override public void onPositionDiscontinuity(int reason) { }
		@Override public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) { }
	}

}
