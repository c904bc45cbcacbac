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
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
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
 * Chat message list adapter. It also receives file download and upload events and image-ready
 * notifications.
 */
public class MessageListRecyclerView extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IFileDownloadListener, IFileUploadListener , ImageAvailableNotifier {

    protected static final String TAG;
    // Stage of the video playback fallback chain used on player errors
    int fallbackStage;
    View currentPlayingView;
    EmptyRecyclerView recyclerView;
    /**
     * Passed to the auto-delete countdown when a video ends.
     */
    public int currentVideoPlayingPostion = 0;
    protected Context context;
    protected View.OnClickListener clickListener;
    private CustomImageView currentImageView;
    private MediaPlayer mediaPlayer;
    private LayoutTransition layoutTransition;


    /**
     * Holder for a file message on the right side. It only looks up and styles its views. Binding
     * happens elsewhere.
     */
    public class RightFileChatItemHolder extends RecyclerView.ViewHolder {

        TextView messageText;
        TextView timeText;
        TextView bottomText;
        TextView ackCountText;
        LinearLayout ackVisibilityLayout,ackLayout,failVisibilityLayout;
        TextAwesome acknowledgeIcon;
        View separator,rootView;
        LinearLayout attachmentProgressLayout;
        ImageView cancelButton;
        LinearLayout messageTextLayout;
        CustomImageView previewView;
        TextView nameText,sizeText;
        LinearLayout innerLayout;
        LinearLayout fileInnerLayout;
        LinearLayout importantNotesLayout;
        CheckBox checkBox;
        TextView ackTimeText;
        LinearLayout reactionViewHolder;
        TextView reactionCountText;

        ImageView likeImage,superlikeImage,hahaImage,wowImage,yayImage,sadImage;

        public RightFileChatItemHolder(View view) {
            super(view);
            rootView= view;
            messageText = (TextView) view.findViewById(R.id.right_file_msg_txt);
            timeText = (TextView) view.findViewById(R.id.right_file_time_txt);
            bottomText = (TextView) view.findViewById(R.id.right_file_txt_bottom);
            ackCountText = (TextView) view.findViewById(R.id.right_file_ack_count_text);
            ackVisibilityLayout = (LinearLayout) view.findViewById(R.id.right_file_ack_visibility_layout);
            ackLayout = (LinearLayout) view.findViewById(R.id.right_file_ack_layout);
            failVisibilityLayout = (LinearLayout) view.findViewById(R.id.right_file_fail_visibility_layout);
            acknowledgeIcon = (TextAwesome) view.findViewById(R.id.right_file_acknowledge);
            separator=   view.findViewById(R.id.right_file_separator);
            attachmentProgressLayout = view.findViewById(R.id.right_file_attachment_progress);
            cancelButton =  view.findViewById(R.id.right_file_cancel_btn);

            messageTextLayout= (LinearLayout) view.findViewById(R.id.right_file_msg_txt_layout);
            previewView = (CustomImageView) view.findViewById(R.id.right_file_preview);
            nameText = (TextView) view.findViewById(R.id.right_file_name_txt);
            sizeText = (TextView) view.findViewById(R.id.right_file_size_txt);
            innerLayout = (LinearLayout) view.findViewById(R.id.right_inner_layout);
            checkBox = (CheckBox) view.findViewById(R.id.right_file_check);
            fileInnerLayout = view.findViewById(R.id.right_file_inner_layout);
            ImageView failMessageImage = view.findViewById(R.id.right_file_fail_msg);
            importantNotesLayout = view.findViewById(R.id.right_file_important_notes);

            TextAwesome iconImportant =  view.findViewById(R.id.right_file_important_icon);
            // Uses the adapter's context, which must be set before any holder is created.
            iconImportant.setTypeface(ResourcesCompat.getFont(context, R.font.fa_solid_900));
            ackTimeText = (TextView) view.findViewById(R.id.right_file_ack_time);

            MAThemeUtil.INSTANCE.setCheckBoxColor(checkBox);

            reactionViewHolder = (LinearLayout) view.findViewById(R.id.reaction_view_holder);
            likeImage = (ImageView) view.findViewById(R.id.reaction_like_img);
            superlikeImage = (ImageView) view.findViewById(R.id.reaction_superlike_img);
            hahaImage = (ImageView) view.findViewById(R.id.reaction_haha_img);
            wowImage = (ImageView) view.findViewById(R.id.reaction_wow_img);
            yayImage = (ImageView) view.findViewById(R.id.reaction_yay_img);
            sadImage = (ImageView) view.findViewById(R.id.reaction_sad_img);
            reactionCountText = (TextView) view.findViewById(R.id.reaction_count_total);
        }

    }



    /**
     * Holder for a video message on the right side. It acts as a Toro player, listens to ExoPlayer
     * events, and receives the HTTP response that supplies a streaming URL.
     */
    public class RightVideoChatItemHolder extends RecyclerView.ViewHolder implements ToroPlayer, Playable.EventListener ,IHttpListener {

        LinearLayout reactionViewHolder;
        ImageView likeImage,superlikeImage,hahaImage,wowImage,yayImage,sadImage;
        TextView reactionCountText;
        RecyclerView.ViewHolder holder;
        View rootView;
        TextView messageText;
        TextView timeText;
        TextView bottomText;
        TextView ackCountText;
        LinearLayout ackVisibilityLayout,ackLayout,failVisibilityLayout;
        TextAwesome acknowledgeIcon;
        View separator;
        Uri streamingUri;
        ProgressBar progressBar;
        ProgressBar loadingProgressBar;
        EngageMMessage message;
        LinearLayout messageTextLayout;
        ImageView playButton;
        CustomImageView attachmentPreview;
        LinearLayout importantNotesLayout;
        CardView innerLayout;
        ImageView playImage;
        CustomImageView previewImageView;
        PlayerView playerView, videoPlayerView;
        ExoPlayerViewHelper playerHelper;
        LinearLayout conversionTextLayout;
        CheckBox checkBox;
        TextView ackTimeText;

        public RightVideoChatItemHolder(View view) {
            super(view);
            holder = this;
            rootView= view;
            messageText = (TextView) view.findViewById(R.id.right_video_msg_txt);
            timeText = (TextView) view.findViewById(R.id.right_video_time_txt);
            bottomText = (TextView) view.findViewById(R.id.right_video_txt_bottom);
            ackCountText = (TextView) view.findViewById(R.id.right_video_ack_count_text);
            ackVisibilityLayout = (LinearLayout) view.findViewById(R.id.right_video_ack_visibility_layout);
            ackLayout = (LinearLayout) view.findViewById(R.id.right_video_ack_layout);
            failVisibilityLayout = (LinearLayout) view.findViewById(R.id.right_video_fail_visibility_layout);
            acknowledgeIcon = (TextAwesome) view.findViewById(R.id.right_video_acknowledge);
            separator=   view.findViewById(R.id.right_video_separator);
            messageTextLayout= (LinearLayout) view.findViewById(R.id.right_video_msg_txt_layout);
            playButton = (ImageView) view.findViewById(R.id.right_play_image);
            conversionTextLayout = (LinearLayout) view.findViewById(R.id.right_video_conversion_txt_view);
            progressBar = (ProgressBar) view.findViewById(R.id.right_progress_bar);
            attachmentPreview = (CustomImageView) view.findViewById(R.id.right_video_attachment_preview);
            playerView = (PlayerView) view.findViewById(R.id.right_video_player);
            checkBox = (CheckBox) view.findViewById(R.id.right_video_check);
            innerLayout = (CardView) view.findViewById(R.id.right_video_inner_layout);
            // A new holder shows the preview and hides the player until playback reaches the ready
            // state.
            attachmentPreview.setVisibility(View.VISIBLE);
            playerView.setVisibility(View.GONE);
            // These fields are aliases of the views found above. A change made through either name
            // affects the same view.
            videoPlayerView = playerView;
            loadingProgressBar = progressBar;
            rootView = view;
            previewImageView = attachmentPreview;
            playImage = playButton;
            if (loadingProgressBar != null) {
                loadingProgressBar.setVisibility(View.VISIBLE);
            }
            // The player controls hide themselves after 5000 ms without interaction.
            playerView.setControllerShowTimeoutMs(5000);
            playerView.findViewById(R.id.exo_full_screen).setVisibility(View.VISIBLE);
            // The adapter's clickListener is read once, here. Assigning a new listener later does
            // not reach holders that already exist.
            playerView.findViewById(R.id.exo_full_screen).setOnClickListener(clickListener);
            playerView.findViewById(R.id.mute).setVisibility(View.VISIBLE);
            ImageView failMessageImage = view.findViewById(R.id.right_video_fail_msg);
            importantNotesLayout = view.findViewById(R.id.right_video_important_notes);
            TextAwesome iconImportant =  view.findViewById(R.id.right_video_important_icon);
            iconImportant.setTypeface(ResourcesCompat.getFont(context, R.font.fa_solid_900));
            ackTimeText = (TextView) view.findViewById(R.id.right_video_ack_time);

            playerView.findViewById(R.id.mute).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (videoPlayerView.getPlayer() != null) {
                        // Only an explicit false tag switches sound on. A null or true tag mutes.
                        // Any other tag type would fail the cast.
                        if (videoPlayerView.getTag() != null && !((Boolean)videoPlayerView.getTag())) {
                            ((SimpleExoPlayer) videoPlayerView.getPlayer()).setVolume(1.0f);
                            videoPlayerView.setTag(true);
                            ((TextAwesome)videoPlayerView.findViewById(R.id.mute)).setText(R.string.fa_volume_up);
                        } else {
                            ((SimpleExoPlayer) videoPlayerView.getPlayer()).setVolume(0.0f);
                            videoPlayerView.setTag(false);
                            ((TextAwesome)videoPlayerView.findViewById(R.id.mute)).setText(R.string.fa_volume_off);
                        }
                    }
                }
            });


            MAThemeUtil.INSTANCE.setProgressBarColor(progressBar);
            MAThemeUtil.INSTANCE.setProgressBarColor(loadingProgressBar);
            MAThemeUtil.INSTANCE.setCheckBoxColor(checkBox);

            reactionViewHolder = (LinearLayout) view.findViewById(R.id.reaction_view_holder);
            likeImage = (ImageView) view.findViewById(R.id.reaction_like_img);
            superlikeImage = (ImageView) view.findViewById(R.id.reaction_superlike_img);
            hahaImage = (ImageView) view.findViewById(R.id.reaction_haha_img);
            wowImage = (ImageView) view.findViewById(R.id.reaction_wow_img);
            yayImage = (ImageView) view.findViewById(R.id.reaction_yay_img);
            sadImage = (ImageView) view.findViewById(R.id.reaction_sad_img);
            reactionCountText = (TextView) view.findViewById(R.id.reaction_count_total);

        }

        @Override
        public int getPlayerOrder() {
            // Toro orders players by adapter position. This can be RecyclerView.NO_POSITION while
            // the holder is detached.
            return this.getAdapterPosition();
        }


        @Override
        public boolean wantsToPlay() {

            // Playback is wanted only while at least 55% of this item is visible inside its
            // parent. Below that, Toro may pause or release it.
            return ToroUtil.visibleAreaOffset(this, this.rootView.getParent()) >= 0.55;
        }

        @Override
        public void initialize(@NonNull Container container, @Nullable PlaybackInfo playbackInfo) {
            // Recorded as the current view even when initialisation returns early below.
            currentPlayingView = rootView;
            Log.e( "",  "initialize: initialize" + streamingUri);
            // With no helper and no URI there is nothing to play. playerHelper stays null, so
            // play, pause, isPlaying and release all do nothing.
            if (playerHelper == null) {
                if(streamingUri == null || streamingUri.toString().isEmpty()) {
                    return;
                }
            }
            if (playerHelper == null) {
                playerHelper = new ExoPlayerViewHelper(this, streamingUri);
                playerHelper.addEventListener(this);
            }
            // Without playback info the helper is created but not initialised, and only the
            // loading spinner shows.
            if (playbackInfo != null) {
                loadingProgressBar.setVisibility(View.VISIBLE);
                try {
                    videoPlayerView.getVideoSurfaceView().setVisibility(View.VISIBLE);
                    videoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                    playerHelper.initialize(container, playbackInfo);
                } catch (Exception ignored) {
                }
            } else {
                loadingProgressBar.setVisibility(View.VISIBLE);

            }
        }

        @NonNull
        @Override
        public View getPlayerView() {
            return videoPlayerView;
        }

        @NonNull
        @Override
        public PlaybackInfo getCurrentPlaybackInfo() {
            // With no helper, an empty PlaybackInfo is returned so callers never receive null.
            return playerHelper != null ? playerHelper.getLatestPlaybackInfo() : new PlaybackInfo();
        }

        @Override
        public boolean isPlaying() {
            return playerHelper != null && playerHelper.isPlaying();
        }

        @Override
        public void play() {
            if (playerHelper != null) playerHelper.play();
            // Seeks only when the saved point is over 1000 ms, then clears it so the seek happens
            // once per release. A resumed video always starts muted.
            if(videoPlayerView.getPlayer()!=null && message.mfile.resumePosition > 1000L) {
                videoPlayerView.getPlayer().seekTo(message.mfile.resumePosition);
                message.mfile.resumePosition=0L;
                ((SimpleExoPlayer) videoPlayerView.getPlayer()).setVolume(0.0f);
            }
            videoPlayerView.setVisibility(View.VISIBLE);
            videoPlayerView.getVideoSurfaceView().setVisibility(View.VISIBLE);

        }

        @Override
        public void pause() {
            if (playerHelper != null) playerHelper.pause();
        }

        @Override
        public void release() {

            if(playerHelper != null) {
                if(videoPlayerView.getPlayer() != null) {
                    // Saves the resume point one second before the current position, so playback
                    // later restarts with a little overlap. For example, 5400 ms becomes 4400 ms.
                    // Anything under 1000 ms gives 0 or a negative value, which play() never seeks
                    // to.
                    message.mfile.resumePosition = (videoPlayerView.getPlayer().getCurrentPosition() - 1000);
                    Log.d("resumePosition ",""+message.mfile.resumePosition);
                }
                playerHelper.release();
                // Clearing the helper makes the next initialize() build a new one from
                // streamingUri. Clearing the tag resets sound to muted.
                playerHelper = null;
                videoPlayerView.setTag(null);
                previewImageView.setVisibility(View.VISIBLE);
                playImage.setVisibility(View.VISIBLE);
                loadingProgressBar.setVisibility(View.GONE);

        }

        }

        @Override
        public void onRepeatModeChanged(int mode) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onSeekProcessed() {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // A finished video stops instead of looping. Returning here skips the visibility
            // updates below.
            if (playbackState == Player.STATE_ENDED) {
                Log.d("player status change", "" + playbackState);
                videoPlayerView.getPlayer().setPlayWhenReady(false);
                // Ack type 3 on someone else's message starts the auto-delete countdown once the
                // video has been watched to the end.
                if(message != null && message.messageAckType == 3){
                    if (!message.sender.equals(Engage.felixId)) {
                        if (holder instanceof LeftVideoChatItemHolder) {
                            // Download status 6 is set before the countdown starts.
                            message.mfile.fileDownloadStatus = 6;
                            LeftVideoChatItemHolder holder1 = (LeftVideoChatItemHolder) holder;
                            startCountdown(holder1.videoAckCountText,message,rootView,currentVideoPlayingPostion);
                            holder1.videoAckCountText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ack_delete, 0, 0);
                            holder1.videoAckCountText.setVisibility(View.VISIBLE);
                            holder1.videoBottomText.setText(context.getString(R.string.auto_delete_when_recipients_read_it_shortly_txt));
                            holder1.videoBottomText.setVisibility(View.VISIBLE);
                            holder1.videoAckCountText.setSelected(false);
                            holder1.videoAckCountText.setVisibility(View.VISIBLE);
                            releaseVideoPlayer();
                        }
                    }
                }
                return;
            }

            if (loadingProgressBar != null && playbackState == Player.STATE_READY) {
                videoPlayerView.getVideoSurfaceView().setVisibility(View.VISIBLE);
                playImage.setVisibility(View.GONE);
                previewImageView.setVisibility(View.GONE);
                loadingProgressBar.setVisibility(View.GONE);
                if (videoPlayerView.getPlayer() != null) {
                    // The tag is the sound state: true means sound on. A non-Boolean tag also
                    // counts as sound on and is normalised to true. A null tag, which release()
                    // leaves behind, makes a freshly ready player start muted.
                    if (videoPlayerView.getTag() != null && (!(videoPlayerView.getTag() instanceof Boolean) || ((Boolean)videoPlayerView.getTag()))) {
                        ((SimpleExoPlayer) videoPlayerView.getPlayer()).setVolume(1.0f);
                        ((TextAwesome) videoPlayerView.findViewById(R.id.mute)).setText(R.string.fa_volume_up);
                        videoPlayerView.setTag(true);
                    } else {
                        ((SimpleExoPlayer) videoPlayerView.getPlayer()).setVolume(0.0f);
                        ((TextAwesome) videoPlayerView.findViewById(R.id.mute)).setText(R.string.fa_volume_off);
                        videoPlayerView.setTag(false);
                    }
                }
                videoPlayerView.showController();
            } else if (playbackState == Player.STATE_BUFFERING) {
                loadingProgressBar.setVisibility(View.VISIBLE);
            } else {
                // Any other state, such as idle, brings the preview back behind the spinner. The
                // stored preview image is reused when one exists.
                if(message.mfile.previewImage != null)
                    previewImageView.setImageDrawable(message.mfile.previewImage);
                previewImageView.setVisibility(View.VISIBLE);
                loadingProgressBar.setVisibility(View.VISIBLE);
            }
            // The play icon stays hidden in every state except ended.
            playImage.setVisibility(View.GONE);
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // Each error moves fallbackStage one step: 2 switches to the source video URL, 3 asks
            // for a redirect, and anything else gives up. Changing streamingUri here does not
            // touch a running helper. The new URI is used only when initialize() builds a new
            // helper.
            if (fallbackStage == 2){ // fall back to the source video URL
                fallbackStage = 3;
                streamingUri = Uri.parse(message.mfile.videoUrl);
                Log.d(TAG,"onPlayerError: M3U8 fail to play ");
            } else if (fallbackStage == 3){ // request a redirect for the video
                fallbackStage = 4;
                if (message != null){
                    openVideoRedirect(MessageListRecyclerView.this,message,this);
                } else{
                    notifyDataSetChangedSafely();
                }
            } else{ // fail in all method
                MAToast.makeText(context,"Sorry, this video cannot be played",Toast.LENGTH_LONG);
                releasePlayer();
                notifyDataSetChangedSafely();
                Log.d(TAG,"onPlayerError: fail in all case ");
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }

        @Override
        public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

        }

        @Override
        public void onSurfaceSizeChanged(int width, int height) {

        }

        @Override
        public void onRenderedFirstFrame() {

        }

        @Override
        public void onMetadata(Metadata metadata) {

        }

        @Override
        public void onCues(List<Cue> cues) {

        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

        }


        @Override
        public MResponse gotResponse(HashMap response) {
            // Only responses carrying a "200" entry are handled. Anything else is ignored, and the
            // method always returns null.
            if (response.containsKey("200")) {
                String response_code = "" + response.get("response_code");
                Log.d("Streaming got response","Response from server--" + response_code);
                String status = FileUtility.getStatus(response_code);
                Log.d("StreamingViewOld","info "+response_code);
                // A 304 status only reads the info field and leaves the streaming URI unchanged.
                if (status.equals("304")) {
                    FileUtility.getJSONValue(response_code, "info");
                }
                else {
                    String mfile = "" + response.get("200");
                    if (mfile != null && mfile.length() != 0) {
                        // The streaming URL is stored on the message as well as on the holder, so
                        // it persists beyond this holder.
                        message.mfile.mobileStreamingUrl = "" + response.get("200");
                        streamingUri =  Uri.parse(message.mfile.mobileStreamingUrl);
                    }
                }
            }
            return null;
        }
    }


}
