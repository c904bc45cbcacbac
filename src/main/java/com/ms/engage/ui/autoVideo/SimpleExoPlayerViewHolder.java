/*
 * Binds one video attachment in a Toro-driven list: onBind loads the preview thumbnail through
 * Fresco and picks playUri, initialize lazily builds an ExoPlayerViewHelper for that URI, and
 * play, pause and release drive it. The fields attachment, playUri, playbackStage and
 * fallbackRequested carry a fallback sequence across rebinds and player errors: streaming URL,
 * videoURL, a redirect request answered in gotResponse, and a video status request retried after
 * 30 seconds. onBind must run before initialize, which returns without a player when playUri is
 * null or empty, and release records the resume position that play later seeks to.
 */
package com.ms.engage.ui.autoVideo;

import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.DebugLogger;
import com.ms.engage.R;
import com.ms.engage.callback.IHttpListener;
import com.ms.engage.communication.CommunicationManager;
import com.ms.engage.service.AudioExoService;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.ColleagueProfileView;
import com.ms.engage.ui.DomainAndVolumeHelper;
import com.ms.engage.ui.LastSeparatorSubstring;
import com.ms.engage.ui.feed.team.ProjectWallScreen;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MapValueAppender;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.exoplyer2.StreamingView;
import com.ms.engage.widget.loader.FadingCircle;

import im.ene.toro.ToroPlayer;
import im.ene.toro.ToroUtil;
import im.ene.toro.exoplayer.ExoPlayerViewHelper;
import im.ene.toro.exoplayer.Playable;
import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

import java.util.HashMap;
import java.util.List;

import ms.imfusion.comm.MResponse;
import ms.imfusion.model.MModel;

import org.jetbrains.annotations.NotNull;

public class SimpleExoPlayerViewHolder extends BaseViewHolder implements ToroPlayer, Playable.EventListener, View.OnClickListener,IHttpListener {

  /**
   * Layout resource for the video item; the constructor expects the player_view, image, notConvert
   * and progressBar ids in the item view.
   */
  public static final int LAYOUT_RES = R.layout.attachment_video_item;

  private PlayerView playerView;
  /**
   * Package-visible so SimpleExoPlayerImageListener can hand it to updateAspectRatio.
   */
  SimpleDraweeView thumbnailView;

  /**
   * Supplied by the caller and applied to both thumbnail and player only for attachments whose
   * repositoryType is set.
   */
  private RelativeLayout.LayoutParams layoutParams;

  private TextView notConvertText;
  private View progressBar;

  /**
   * URI chosen by onBind or onPlayerError; initialize reads it only while playerHelper is null, so
   * a new value takes effect after release has cleared the helper.
   */
  private Uri playUri;

  /**
   * Created in initialize and cleared in release; while null, isPlaying reports false and play and
   * pause do nothing to playback.
   */
  private ExoPlayerViewHelper playerHelper;

  /**
   * Edge length applied to both width and height of player and thumbnail when
   * useControllerListener is set.
   */
  private int viewSize;
  private Attachment attachment;
  private boolean useControllerListener;
  /**
   * Set once a status request path has been taken for the current attachment; it sends rebinds
   * into the playback branch and, at stage 4, chooses between one last status request and the
   * failure message. Cleared when a different attachment is bound.
   */
  private boolean fallbackRequested;
  /**
   * Fallback step: 0 not started, 1 and 2 as labelled in onBind, 3 playing videoURL after an
   * error, 4 after a redirect request; onBind advances 0 to 1 to 2, onPlayerError moves it
   * further, and gotResponse resets it to 0.
   */
  private int playbackStage;
  /**
   * Target of the delayed retry posted by getStatusOfVideo; it acts only while the conversion text
   * is still visible, which the bind and player callbacks toggle.
   */
  public static void requestStatusIfVisible(SimpleExoPlayerViewHolder holder) {
    Log.d("Video_Status", ":isVisible  ");
    if(holder.notConvertText.getVisibility() == View.VISIBLE) {
      // Resetting the status to -1 reopens the gate in sendVideoStatusRequest, which skips
      // attachments whose status is 1 or 2.
      holder.attachment.videoRqeuestStatus = -1;
      holder.sendVideoStatusRequest(true);
    }

  }

  public SimpleExoPlayerViewHolder(View itemView, RelativeLayout.LayoutParams layoutParams, int viewSize, boolean useControllerListener) {
    super(itemView);
    playerView = itemView.findViewById(R.id.player_view);
    // The playback controls hide after 5000 ms without interaction.
    playerView.setControllerShowTimeoutMs(5000);
    thumbnailView = itemView.findViewById(R.id.image);//SimpleDraweeView
    this.notConvertText = itemView.findViewById(R.id.notConvert);
    this.progressBar = itemView.findViewById(R.id.progressBar);
    playerView.findViewById(R.id.exo_full_screen).setVisibility(View.VISIBLE);
    FadingCircle indeterminateDrawable = new FadingCircle();
    ProgressBar indiacator = progressBar.findViewById(R.id.indiacator);
    indiacator.setIndeterminateDrawable(indeterminateDrawable);
    this.layoutParams = layoutParams;
    // The full-screen button opens StreamingView through onClick, and the mute button toggles
    // volume through toggleMute.
    playerView.findViewById(R.id.exo_full_screen).setOnClickListener(this);
    playerView.findViewById(R.id.mute).setVisibility(View.VISIBLE);
    playerView.findViewById(R.id.mute).setOnClickListener(v-> toggleMute(v));
    this.viewSize = viewSize;
    this.useControllerListener = useControllerListener;
  }

  /**
   * The playerView tag carries the mute state: true means sound on, false means muted. A tap with
   * tag false turns sound on; a tap with tag true or null mutes, and the icon text follows.
   * Nothing happens unless a player exists that accepts volume commands.
   */
  private void toggleMute(View v) {
    if (playerView.getPlayer() != null && playerView.getPlayer().isCommandAvailable(Player.COMMAND_SET_VOLUME)) {
      if (playerView.getTag() != null && !(boolean)playerView.getTag()) {
        DomainAndVolumeHelper.setPlayerVolume(playerView, 1f);
        playerView.setTag(true);
        ((TextAwesome) playerView.findViewById(R.id.mute)).setText(R.string.fa_volume_up);
      } else {
        DomainAndVolumeHelper.setPlayerVolume(playerView, 0);
        playerView.setTag(false);
        ((TextAwesome) playerView.findViewById(R.id.mute)).setText(R.string.fa_volume_off);
      }
    }
  }

  /**
   * Only view and info are used; the float cast keeps 1280 / 720 at 1.78 instead of the integer
   * result 1, and a null info leaves the ratio unchanged.
   */
  static void updateAspectRatio(SimpleExoPlayerViewHolder holder, SimpleDraweeView view, ImageInfo info) {
    if (info != null) {
      view.setAspectRatio((float) info.getWidth() / info.getHeight());
    }
  }

  @Override
  public void onBind(BaseViewHolder holder, Object item, int index) {
    //  Bind Item
    if (attachment != item) {
      // A different attachment object, compared by reference, restarts the fallback sequence;
      // rebinding the same object keeps stage and flag so this method can advance the stage.
      fallbackRequested = false;
      playbackStage = 0;
    }
    attachment = (Attachment) item;
    // Attachments without a repositoryType get a Fresco-loaded preview; the others only get FIT_XY
    // scaling and the caller's layout params.
    if (attachment.repositoryType == null) {
      // A placeholder id of -1 is replaced by the app's default placeholder resource and stored on
      // the attachment, so later binds keep it.
      if(attachment.placeHolderID==-1)
        attachment.placeHolderID = Utility.getPlaceHoldeImageResourceID();

      Uri lowResuri =  attachment.smallPreviewURL!=null ? Uri.parse(attachment.smallPreviewURL) : Uri.EMPTY;
      // The high-resolution request falls back to the small preview, and that to Uri.EMPTY, when
      // URLs are missing.
      Uri uri =  attachment.previewURL!=null ? Uri.parse(attachment.previewURL) : lowResuri;

      if(useControllerListener) {
        String socialConnectionStr = attachment.previewURL != null ? attachment.previewURL : "";
        if (socialConnectionStr.startsWith("file://")) {
          lowResuri = Uri.EMPTY;
          socialConnectionStr = attachment.extraData != null ? attachment.extraData : "";
        }

        HashMap<String, String> info = Utility.getParameterFromURL(socialConnectionStr);
        String height = info.get("height");
        String width = info.get("width");

        playerView.getLayoutParams().width = viewSize;
        playerView.getLayoutParams().height = viewSize;
        if (height == null || height.isEmpty() || width == null || width.isEmpty()) {
          thumbnailView.getLayoutParams().height = viewSize;
        } else {
          // Example: width=640 and height=480 in the query give an aspect ratio of 640 / 480 =
          // 1.33.
          thumbnailView.setAspectRatio(Integer.parseInt(width) / (float) Integer.parseInt(height));
          ((ViewGroup) thumbnailView.getParent()).setPadding(0, 0, 0, 0);
        }
        // Both thumbnail dimensions are then set to viewSize whether or not the query held a size.
        thumbnailView.getLayoutParams().height = viewSize;
        thumbnailView.getLayoutParams().width = viewSize;

        ((ViewGroup) thumbnailView.getParent()).setPadding(0, 0, 0, 0);
        // Square corners in this mode; the listener adjusts the aspect ratio each time an
        // intermediate or final image arrives.
        thumbnailView.getHierarchy().setRoundingParams(new RoundingParams().setCornersRadius(0));

        ControllerListener controllerListener = new SimpleExoPlayerImageListener(SimpleExoPlayerViewHolder.this);
        // setOldController lets Fresco reuse the view's current controller when the holder is
        // rebound.
        DraweeController controller = Fresco.newDraweeControllerBuilder().
            setLowResImageRequest(ImageRequest.fromUri(lowResuri)).
            setImageRequest(ImageRequest.fromUri(uri)).
            setOldController(thumbnailView.getController()).setControllerListener(controllerListener).
            setAutoPlayAnimations(false).
            build();
        if (controller != null) {
          thumbnailView.setController(controller);
        }
      }else {
        // Without the listener, only the placeholder and the same low- and high-resolution request
        // pair are set.
        thumbnailView.getHierarchy().setPlaceholderImage(attachment.placeHolderID);

      DraweeController controller = Fresco.newDraweeControllerBuilder().
          setLowResImageRequest(ImageRequest.fromUri(lowResuri)).
          setImageRequest(ImageRequest.fromUri(uri)).
          setOldController(thumbnailView.getController()).
          setAutoPlayAnimations(false).
          build();
      if (controller != null) {
        thumbnailView.setController(controller);
      }
      }
      // Applied on both paths: the placeholder is stretched with FIT_XY, and the loaded image is
      // cropped with FOCUS_CROP around the top-centre point (0.5, 0.0), so the top of the frame
      // stays visible.
      thumbnailView.getHierarchy().setPlaceholderImage(attachment.placeHolderID, ScalingUtils.ScaleType.FIT_XY);
      thumbnailView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
      thumbnailView.getHierarchy().setActualImageFocusPoint(new PointF(0.5f, 0.0f));


    } else {
      thumbnailView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
      thumbnailView.setLayoutParams(layoutParams);
      playerView.setLayoutParams(layoutParams);
    }
    // Each bind first resets to the loading look: thumbnail and progress shown, conversion text
    // hidden and set back to its default string.
    thumbnailView.setVisibility(View.VISIBLE);
    notConvertText.setVisibility(View.GONE);
    notConvertText.setText(R.string.str_video_conversion);
    progressBar.setVisibility(View.VISIBLE);

    // After a status request (fallbackRequested), later binds of the same attachment take this branch
    // even without a streaming URL. Each holder keeps its own playbackStage, reset for a new attachment.
    if ((attachment.mobileStreamingUrl!=null && !attachment.mobileStreamingUrl.isEmpty()) || fallbackRequested) {
      playerView.setVisibility(View.VISIBLE);
      // Repeated binds of the same attachment step the stage 0 to 1 to 2, and stages 2 and up stay
      // as they are. Example: the first bind gives 1, and a rebind after scrolling gives 2.
      if(playbackStage == 0){
        playbackStage = 1; //STREAMING
      }else if(playbackStage == 1){
        playbackStage = 2; //M3U8
      }
      Uri uri = attachment.mobileStreamingUrl != null ? Uri.parse(attachment.mobileStreamingUrl) : null;
      Log.i("", "bind: " + attachment.mobileStreamingUrl);
      // A missing streaming URL, possible when only fallbackRequested led here, becomes Uri.EMPTY,
      // which initialize rejects as empty.
      if (uri == null) uri = Uri.EMPTY;
      if (uri != null) {
        playUri = uri;
      }
    } else {
      // With no streaming URL, nothing plays unless the stage is already 2, in which case videoURL
      // is tried.
      playUri = null;
      if(playbackStage == 2) {
        Uri uri = attachment.videoURL != null ? Uri.parse(attachment.videoURL) : null;
        Log.i("", "bind: " + attachment.videoURL);
        if (uri == null) uri = Uri.EMPTY;
        if (uri != null) {
          playUri = uri;
        }
      }
      // Asks for the streaming URL status and shows the conversion text; fallbackRequested sends
      // the next bind of this attachment into the playback branch.
      getStatusOfVideo();
      notConvertText.setVisibility(View.VISIBLE);
      progressBar.setVisibility(View.VISIBLE);
      fallbackRequested = true;

    }
  }

  @NonNull
  @Override
  public PlaybackInfo getCurrentPlaybackInfo() {
    // A fresh PlaybackInfo stands for the start position while no helper exists.
    return this.playerHelper != null ? this.playerHelper.getLatestPlaybackInfo() : new PlaybackInfo();
  }

  @Override
  public void initialize(@NonNull Container container, @Nullable PlaybackInfo playbackInfo) {
    // Audio playing through AudioExoService is stopped before the video starts, when a base
    // activity instance exists.
    if(BaseActivity.baseIntsance!=null)
    AudioExoService.Companion.stopPlaying(BaseActivity.baseIntsance.get());
    if (playerHelper == null) {
      // No URI, or an empty one such as Uri.EMPTY, leaves the holder without a player, so
      // isPlaying stays false.
      if (playUri == null || playUri.toString().isEmpty()) return;
      playerHelper = new ExoPlayerViewHelper(SimpleExoPlayerViewHolder.this, playUri);
      playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
      playerHelper.addEventListener(this);
    }
    // The helper is initialised only when Toro supplies playback info; an exception from it is
    // caught and the progress bar stays visible.
    if (playbackInfo != null) {
      progressBar.setVisibility(View.VISIBLE);
      try {
        playerHelper.initialize(container, playbackInfo);
      } catch ( Exception e) {
      }
    } else {
      progressBar.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public int getPlayerOrder() {
    // Toro orders players by adapter position.
    return getAdapterPosition();
  }

  @NotNull
  @Override
  public View getPlayerView() {
    return playerView;
  }

  @Override
  public boolean isPlaying() {
    return playerHelper != null && playerHelper.isPlaying();
  }

  @Override
  public void onCues(List<Cue> cues) {

  }

  @Override
  public void onMetadata(Metadata metadata) {

  }

  @Override
  public void onClick(View v) {
    if(attachment != null) {
      // Full-screen playback in StreamingView gets the attachment's URLs, content type, name and
      // document id.
      Intent intent = new Intent(context, StreamingView.class);
      intent.putExtra("url", attachment.url);
      intent.putExtra("content_type", attachment.contentType);
      intent.putExtra("file_name", attachment.name);
      intent.putExtra("previewURL",attachment.previewURL);
      intent.putExtra("streamingUrl",attachment.mobileStreamingUrl);
      intent.putExtra("docID",attachment.docId);

      KUtility.INSTANCE.attachmentToMFile(attachment);

      // The current window and position are handed over so StreamingView can continue from there;
      // the position is C.TIME_UNSET when the window cannot seek, and negative positions become 0.
      if(playerView.getPlayer() != null) {
        int windowIndex = playerView.getPlayer().getCurrentWindowIndex();
        long position = C.TIME_UNSET;
        if (playerView.getPlayer().isCurrentWindowSeekable()) {
          position = Math.max(0, playerView.getPlayer().getCurrentPosition());
        }
        intent.putExtra("seekTo", position);
        intent.putExtra("seekWindow", windowIndex);
        intent.putExtra("image", attachment.previewURL);
      }

      // Each known host type is flagged as having performed an activity before launch, and
      // ColleagueProfileView also refreshes its wall tab.
      if(context instanceof ColleagueProfileView){
        ((ColleagueProfileView)context).isActivityPerformed = true;
        ((ColleagueProfileView)context).updateWallTabDetails();
      }else if(context instanceof ProjectWallScreen){
        ((ProjectWallScreen)context).makeActivityPerfromed();
      }else if(context instanceof BaseActivity){
        ((BaseActivity)context).isActivityPerformed = true;
      }
      // Launched with request code 4000; the release that follows stores the resume position and
      // frees the inline player.
      context.startActivityForResult(intent,4000);
      SimpleExoPlayerViewHolder.this.release();
    }
  }

  /**
   * ENDED and READY hide the loading overlays, and READY also reapplies the mute state and shows
   * the controls. Other states show progress, and also show the thumbnail unless buffering, so an
   * idle player shows the preview again.
   */
  @Override
  public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    if (playbackState == Player.STATE_ENDED) {
      this.progressBar.setVisibility(View.GONE);
      this.thumbnailView.setVisibility(View.GONE);
      this.notConvertText.setVisibility(View.GONE);
    } else if (playbackState == Player.STATE_READY) {
      this.progressBar.setVisibility(View.GONE);
      this.thumbnailView.setVisibility(View.GONE);
      this.notConvertText.setVisibility(View.GONE);
      if (playerView.getPlayer() != null && playerView.getPlayer().isCommandAvailable(Player.COMMAND_SET_VOLUME)) {
        // Tag true keeps sound on; a null or false tag mutes, so playback starts muted until the
        // user taps the mute button.
        if (playerView.getTag() != null && (boolean)playerView.getTag()) {
          DomainAndVolumeHelper.setPlayerVolume(playerView, 1f);
          ((TextAwesome) playerView.findViewById(R.id.mute)).setText(R.string.fa_volume_up);
          playerView.setTag(true);
        } else {
          DomainAndVolumeHelper.setPlayerVolume(playerView, 0);
          ((TextAwesome) playerView.findViewById(R.id.mute)).setText(R.string.fa_volume_off);
          playerView.setTag(false);
        }
      }
      this.playerView.showController();
    } else {
      this.progressBar.setVisibility(View.VISIBLE);
      if (playbackState != Player.STATE_BUFFERING) {
        this.thumbnailView.setVisibility(View.VISIBLE);
      }
    }
  }

  @Override
  public boolean wantsToPlay() {
    // Toro plays this item only when the visible area offset of the player within its parent is at
    // least 0.55.
    return ToroUtil.visibleAreaOffset(this, playerView.getParent()) >= 0.55;
  }

  @Override
  public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

  }

  @Override
  public void onLoadingChanged(boolean isLoading) {

  }

  @Override
  public void onSeekProcessed() {

  }

  @Override
  public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

  }

  /**
   * Each error moves this holder's playbackStage one step: 1 to 2 (request status once), 2 to 3
   * (switch to videoURL), 3 to 4 (ask for a redirect) and 4 to 0 (status request). A second error
   * at stage 4, or any other stage, shows the failure message.
   */
  @Override
  public void onPlayerError(ExoPlaybackException error) {
    //If Streaming Url fails
    if(playbackStage == 1){
      // On the first failure of the streaming URL, the stage moves to 2 and a status request is
      // sent at most once per attachment.
      playbackStage = 2;
      if(attachment != null) {
        if(!fallbackRequested) {
          getStatusOfVideo();
          fallbackRequested = true;
        }
      }
      Log.e("", "onPlayerError: " + "STREAMING fail to play ");
    }else if(playbackStage == 2){
      playbackStage = 3;
      // A missing videoURL is stored as an empty string so Uri.parse gets a non-null value; the
      // new playUri is used on the next initialize after the helper has been released.
      if(attachment.videoURL == null) attachment.videoURL = "";
      playUri = Uri.parse(attachment.videoURL);
      Log.e("", "onPlayerError: " + "M3U8 fail to play ");
    }else if(playbackStage == 3){
      playbackStage = 4;
      String videoURL = attachment.videoURLMobile;
      // The mobile video URL is preferred, then the attachment URL; the redirect reply comes back
      // through gotResponse because this holder is passed as the listener.
      if(videoURL == null || videoURL.isEmpty()) videoURL = attachment.url;
      if(videoURL != null && !videoURL.isEmpty()) {
        CommunicationManager communicationManager = new CommunicationManager();
        communicationManager.sendRequestForRedirection(attachment.name, attachment.contentType, videoURL, this);
      } else{
        // With neither URL the method returns with the stage at 4 and no message shown; a further
        // error then takes the stage-4 branch.
        return;
      }
    }else if(playbackStage == 4){
        if(!fallbackRequested) {
          // Stage 0 lets a streaming URL delivered later restart the sequence at stage 1 on the
          // next bind.
          playbackStage = 0;
          getStatusOfVideo();
          fallbackRequested = true;
          Log.e("", "onPlayerError: " + "STATUS_LAST fail to play ");
        }else{
          // Final failure: the player is released and the preview is shown with the load-failure
          // text and no progress.
          release();
          thumbnailView.setVisibility(View.VISIBLE);
          notConvertText.setVisibility(View.VISIBLE);
          notConvertText.setText(R.string.str_feed_fail_load);
          progressBar.setVisibility(View.GONE);
        }
    }else{
      release();
      thumbnailView.setVisibility(View.VISIBLE);
      notConvertText.setVisibility(View.VISIBLE);
      notConvertText.setText(R.string.str_feed_fail_load);
      progressBar.setVisibility(View.GONE);
    }
  }

  @Override
  public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {}

  @Override
  public void onPositionDiscontinuity(int reason) { }

  @Override
  public void onRepeatModeChanged(int repeatMode) { }

  @Override
  public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) { }

  @Override
  public void onRenderedFirstFrame() {}


  @Override
  public void onVideoSizeChanged(int width, int height, int pixelWidthHeightRatio, float unappliedRotationDegrees) {}

  @Override
  public void onSurfaceSizeChanged(int width, int height) {}

  @Override
  public void play() {
    if (playerHelper != null) {
      playerHelper.play();
    }

    // release stores the position minus 1000 ms, so resuming replays the last second, and values
    // of 1000 or less skip the seek. Example: released at 15,000 ms, 14,000 is stored, and play
    // seeks there and clears it to 0. A resumed video is muted.
    if(playerView.getPlayer() != null && attachment.resumePosition > 1000){
      playerView.getPlayer().seekTo(attachment.resumePosition);
      attachment.resumePosition = 0;

      if (playerView.getPlayer().isCommandAvailable(Player.COMMAND_SET_VOLUME)) {
        DomainAndVolumeHelper.setPlayerVolume(playerView, 0);
      }
    }
  }

  @Override
  public void pause() {
    if (playerHelper != null) {
      playerHelper.pause();
    }
  }

  @Override
  public void release() {
    if (playerHelper != null) {
      if(playerView.getPlayer() != null){
        // Stored on the attachment, so it outlives this holder's binding; a release before 1000 ms
        // stores a negative value, which play ignores.
        attachment.resumePosition = playerView.getPlayer().getCurrentPosition() - 1000;
        Log.d("resumePosition ", "" + attachment.resumePosition);
      }
      playerHelper.release();
      playerHelper = null;
    }
    // The thumbnail is hidden even when no helper existed.
    thumbnailView.setVisibility(View.GONE);
  }

  /**
   * Sends the streaming-URL status request only while the attachment lacks a mobile streaming URL
   * and its status is not 1 or 2, then marks it 1 so repeated calls send nothing until
   * requestStatusIfVisible resets it. Returns whether a request went out.
   */
  private boolean sendVideoStatusRequest(boolean forceCall){
    Log.d("Video_Status", ":sendVideoStatusRequest" + ((MModel) attachment).id + "   " + attachment.videoRqeuestStatus + "  " + forceCall);
    if((attachment.mobileStreamingUrl == null || attachment.mobileStreamingUrl.isEmpty())
        && (attachment.videoRqeuestStatus != 1 && attachment.videoRqeuestStatus != 2)) {
      long attID = 0;
      DebugLogger.d(new StringBuilder(":attID--"), ((MModel) attachment).id, "sendVideoStatusReq");
      // The download id is the text that LastSeparatorSubstring.afterLast returns for '/' in
      // attachment.url, with any query string cut off, converted by Utility.hexToLong.
      String url = LastSeparatorSubstring.afterLast(attachment.url, "/", 1);
      if (url.contains("?")) {
        url = url.substring(0, url.indexOf("?"));
      }
      attID = Utility.hexToLong(url);
      String downloadID = String.valueOf(attID);
      RequestUtility.sendGetVideoStreamingURLRequest(BaseActivity.baseIntsance.get(), downloadID, attachment);
      attachment.videoRqeuestStatus = 1;
      return true;
    }
    return false;
  }

  /**
   * When no request could be sent and there is still no streaming URL, a retry is posted on
   * playerView for 30 seconds later, and requestStatusIfVisible then forces a new request if the
   * conversion text is still shown. Exceptions are caught and ignored.
   */
  public void getStatusOfVideo() {
    try {
      boolean isSent = sendVideoStatusRequest(false);
      if((attachment.mobileStreamingUrl == null || attachment.mobileStreamingUrl.isEmpty())) {
        Log.d("Video_Status", ":getStatusOfVideo" + ((MModel) attachment).id + "   " + attachment.videoRqeuestStatus);
        if (!isSent) {
          // Retry the status request later if the conversion text is still shown
          playerView.postDelayed(() -> requestStatusIfVisible(this), 30000);
        }
      }
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Receives the reply to the redirect request. A reply under key 200 whose status from
   * FileUtility.getStatus is not 304 supplies the new mobileStreamingUrl and resets the stage to
   * 0, so the next onBind plays it at stage 1. Always returns null.
   */
  @Override
  public MResponse gotResponse(HashMap<String, Object> responseInfo) {
    if (responseInfo.containsKey("200"))  //Success
    {
      String reponseStr = MapValueAppender.appendValue(responseInfo, "response_code", new StringBuilder(""));
      Log.d("Streaming got response", "Response from server--" + reponseStr);
      String responsecode = FileUtility.getStatus(reponseStr);
      Log.d("StreamingViewOld","info "+ reponseStr);
      if (!responsecode.equals("304")) {
        attachment.mobileStreamingUrl = MapValueAppender.appendValue(responseInfo, "200", new StringBuilder(""));
        playbackStage = 0;
      }
    }
    return null;
  }
}
