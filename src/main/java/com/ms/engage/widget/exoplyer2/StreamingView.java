/*
 * Plays a video or audio attachment full screen with ExoPlayer, and first works out which URL to
 * play from the intent extras. A direct streaming URL or a cached converted URL plays at once.
 * Otherwise the activity sends a streaming-URL or redirection request and waits. A successful
 * reply stores the new url and posts a what 2, arg1 3 message to mHandler; handleUI matches that
 * message and calls startPlayback. Playback errors step sourceState through the fallback sources
 * until the last one fails and the activity finishes. When docId names a cached document, a
 * bottom-sheet menu offers document actions, and their results come back through cacheModified and
 * handleUI. When the activity is minimised, playback is tied to AudioService through a foreground
 * service and a bound connection.
 */
package com.ms.engage.widget.exoplyer2;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;
import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IHttpListener;
import com.ms.engage.communication.CommunicationManager;
import com.ms.engage.model.MAMenuItem;
import com.ms.engage.service.AudioExoService;
import com.ms.engage.service.AudioService;
import com.ms.engage.ui.AccessHistoryScreen;
import com.ms.engage.ui.DocMetadataView;
import com.ms.engage.ui.DocsListActivity;
import com.ms.engage.ui.DocumentCommentListView;
import com.ms.engage.ui.DocumentShareScreen;
import com.ms.engage.ui.EngageBaseActivity;
import com.ms.engage.ui.LikeMembersListView;
import com.ms.engage.ui.ProgressDialogHandler;
import com.ms.engage.ui.ShareDocumentLink;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.BottomSheetMenu;
import com.ms.engage.widget.FontDrawable;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.loader.FadingCircle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;
import com.ms.engage.ui.feed.TypedClickListener;
import com.ms.engage.ui.feed.questions.QuestionsClickRouter;

/**
 * Acts as the listener for HTTP results (gotResponse, cacheModified), player events, controller
 * visibility and AudioService actions, so a single instance holds all playback state. The player,
 * track selector and event logger are created together in startPlayback and cleared together in
 * releasePlayer.
 */
public class StreamingView extends EngageBaseActivity implements IHttpListener, Player.EventListener, PlayerControlView.VisibilityListener, AudioService.AudioCallbackListener {
    /**
     * Set in onCreate and used as the Context for nearly every request and dialog. The
     * WeakReference keeps this static field from holding the activity alive, so get() can return
     * null once the activity is collected.
     */
    public static WeakReference<StreamingView> _instance;
    protected SimpleExoPlayer player;
    private DataSource.Factory dataSourceFactory;
    private DefaultBandwidthMeter bandwidthMeter;
    /**
     * seekWindow, seekPosition and playWhenReady hold the resume point. releasePlayer saves them
     * and startPlayback applies them. A seekWindow of C.INDEX_UNSET means the next prepare starts
     * from the default position.
     */
    private int seekWindow;
    private long seekPosition;
    private boolean playWhenReady;
    /**
     * url is the source actually handed to the player and is rewritten by every server reply.
     * originalUrl is the URL the request was made for. onResume restarts playback only when the
     * two differ, that is, once a playable source has been resolved.
     */
    private String url = "";
    private String originalUrl = "";
    private String contentType = "";
    private String fileName = "";
    private String imageUrl = null;
    /**
     * Alternative source taken from the videoURL extra. onPlayerError switches to it after the
     * first source fails.
     */
    private String videoUrl = null;
    private String streamingUrl = null;
    /**
     * For rtmp URLs, holds the text between "/attachments/" and "/transcoder/". It is sent as the
     * key of the streaming-URL request.
     */
    private String attachmentPath = null;
    /**
     * The docID extra. The more-options menu is shown only when this id is present in
     * DocsCache.masterDocsList.
     */
    private String docId = null;
    DefaultTrackSelector trackSelector;
    /**
     * The checked row in the subtitle dialog. It starts at 0 and is updated only by
     * SubtitleChoiceListener.
     */
    int selectedSubtitleIndex = 0;
    /**
     * The last track groups seen by onTracksChanged. They are compared by reference, so
     * unsupported-track toasts appear once per new set of groups. startPlayback resets this to
     * null whenever it builds a new player.
     */
    private TrackGroupArray lastTrackGroups;
    private boolean isAudio;
    /**
     * Set by onPlayerError so that the next startPlayback builds and prepares a new media source
     * even though a player already exists. startPlayback clears it once the source is prepared.
     */
    private boolean pendingReload;
    private int sourceState; // 1 = m3u8, 2 = mp4, 3 = last attempt
    private boolean isGroup;
    PlayerView playerView;
    AppCompatDialog dialog;
    /**
     * Chat message found from the convId and messageId extras. Its presence decides which spinner
     * (progress_bar or progressBar) is shown and whether its preview image becomes the artwork.
     */
    private EngageMMessage currentMessage = null;
    /**
     * One loading drawable, reused each time the progressBar spinner is shown.
     */
    private final FadingCircle loadingIndicator = new FadingCircle();
    /**
     * Requested orientation from the intent. Only SCREEN_ORIENTATION_SENSOR_LANDSCAPE is applied.
     */
    private int orientation;
    private final BottomSheetMenu bottomSheetMenu = new BottomSheetMenu();

    @Override
    public void onCreate(@NonNull Bundle savedInstanceState) {
        // Assigned before super.onCreate, because the bandwidth meter, the requests and the
        // dialogs below all take their Context from _instance.
        _instance = new WeakReference<>(this);
        // Window features have to be requested before any content is set, so the no-title and
        // fullscreen flags come before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        playWhenReady = true;
        // A fresh activity starts with no resume point, so prepare resets to the default position
        // unless a seekTo extra is applied later.
        resetSeekState();
        bandwidthMeter = new DefaultBandwidthMeter.Builder(_instance.get()).build();
        // The factory carries the bandwidth meter and is used only for HLS sources. DASH,
        // SmoothStreaming and progressive sources get a fresh factory without the meter from
        // createDataSourceFactory(false).
        dataSourceFactory = createDataSourceFactory(true);
        setContentView(R.layout.player_activity);
        playerView = findViewById(R.id.player_view);
        playerView.setControllerVisibilityListener(this);
        playerView.requestFocus();
        playerView.findViewById(R.id.mute).setVisibility(View.VISIBLE);
        // The subtitle button stays hidden until updateSubtitleButton finds text tracks with a
        // language.
        playerView.findViewById(R.id.subtitleBtn).setVisibility(View.GONE);
        playerView.findViewById(R.id.subtitleBtn).setOnClickListener(new TypedClickListener(this, 5));
        ((TextAwesome) playerView.findViewById(R.id.mute)).setText(R.string.fa_volume_up);
        playerView.findViewById(R.id.mute).setOnClickListener(new QuestionsClickRouter(this, 5));
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        if (b != null) {
            url = b.getString("url");
            contentType = b.getString("content_type");
            fileName = b.getString("file_name");
            isGroup = b.getBoolean("isGrp");
            streamingUrl = b.getString("streamingUrl");
            isAudio = b.getBoolean("isAudio");
            videoUrl = b.getString("videoURL");
            docId = b.getString("docID");
            orientation = intent.getExtras().getInt("orientation");
            // A message is looked up only when both convId and messageId are given. Its preview
            // image becomes the artwork, scaled with FIT_CENTER, before playback starts.
            if (intent.getExtras().containsKey("messageId") && intent.getExtras().containsKey("convId")) {
                String convId = intent.getExtras().getString("convId");
                String messageId = intent.getExtras().getString("messageId");
                MConversation conversation = MAConversationCache.getInstance().getConversationFromMaster(convId);
                if (conversation != null) {
                    currentMessage = (EngageMMessage) conversation.getMessageById(messageId);
                    if (currentMessage != null && currentMessage.mfile.previewImage != null) {
                        ((ImageView) playerView.findViewById(R.id.exo_artwork)).setScaleType(ImageView.ScaleType.FIT_CENTER);
                        ((ImageView) playerView.findViewById(R.id.exo_artwork)).setImageBitmap(Utility.drawableToBitmap(currentMessage.mfile.previewImage));
                    }
                }
            }
        }
        // Any other orientation value, including the default 0 when the extra is absent, leaves
        // the orientation unchanged.
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            setRequestedOrientation(orientation);
        }

        // The branches are checked in order and the first match wins: audio goes to redirection,
        // then a streaming URL plays directly, then a cached converted URL plays, then an rtmp URL
        // requests a streaming URL by attachment path, then an empty url finishes the activity,
        // and every other case requests a streaming URL derived from the url.
        if (isAudio && url != null && !url.isEmpty()) {
            originalUrl = url;
            requestRedirection();
        } else if (streamingUrl != null && !streamingUrl.isEmpty() && intent.getExtras() != null) {
            originalUrl = url;
            url = streamingUrl;
            // Starting at sourceState 1 means a playback failure falls back to videoUrl first.
            sourceState = 1;
            // The seekTo and seekWindow extras default to 0 and 0. Because seekWindow is then no
            // longer C.INDEX_UNSET, startPlayback seeks to window 0 at that position.
            seekPosition = intent.getExtras().getLong("seekTo", 0);
            seekWindow = intent.getExtras().getInt("seekWindow", 0);
            imageUrl = intent.getExtras().getString("image");
            startPlayback();
            Log.d("Streamignview: onCreate", "video url is  -- " + url);

        } else if (url != null && !url.isEmpty() && Cache.convertedUrl.get(url) != null) {
            sourceState = 1;
            // The cached map turns the original attachment URL into an already converted playable
            // URL, so no request is needed.
            url = Cache.convertedUrl.get(url);
            seekPosition = intent.getExtras().getLong("seekTo", 0);
            seekWindow = intent.getExtras().getInt("seekWindow", 0);
            imageUrl = intent.getExtras().getString("image");
            startPlayback();
            Log.d("Streamignview: onCreate", "video url is  -- " + url);
        } else if (url != null && url.startsWith("rtmp://")) {
            try {
                originalUrl = url;
                attachmentPath = url.split("/attachments/")[1].split("/transcoder/")[0];
                findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                ((ProgressBar) findViewById(R.id.indiacator)).setIndeterminateDrawable(loadingIndicator);
                // Starting at sourceState 2 means a playback failure here goes straight to a
                // redirection request and skips the videoUrl step.
                sourceState = 2;
                try {
                    // The reply is handled by cacheModified, which stores the returned URL and
                    // posts the message that starts playback.
                    RequestUtility.sendGetVideoStreamingURLRequest(_instance.get(), attachmentPath, originalUrl);
                } catch (Exception ignored) {
                    // a failed request is not reported here
                }
            } catch (Exception ex) {
                Log.e("StreamingView", "onCreate: " + ex.getMessage() + "");
            }
        } else if (url != null && url.isEmpty()) {
            isActivityPerformed = true;
            finish();
        } else {
            originalUrl = url;
            sourceState = 1;
            // This branch requires sourceState 1, matching the other request-based start.
            requestStreamingUrl();
        }

        // The menu icon shows only when docId is set and its document is cached. The title view
        // then shows the document name. In every other case the icon is hidden.
        View menuIcon = playerView.findViewById(R.id.menuOpt);
        if (docId != null) {
            menuIcon.setVisibility(View.VISIBLE);
            // The icon is drawn as a white 15dp glyph from the regular icon font.
            menuIcon.setBackground(new FontDrawable.Builder(_instance.get(), '\uf111',
                    ResourcesCompat.getFont(_instance.get(), R.font.fa_regular_400))
                    .setColor(getResources().getColor(R.color.white))
                    .setSizeDp(15)
                    .build());

            if (DocsCache.masterDocsList.get(docId) != null) {
                menuIcon.setOnClickListener(v -> showMoreOptions(menuIcon));
                TextView titleTv = playerView.findViewById(R.id.title);
                titleTv.setVisibility(View.VISIBLE);
                titleTv.setText(DocsCache.masterDocsList.get(docId).name);
            } else {
                menuIcon.setVisibility(View.GONE);
            }
        } else {
            menuIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Treats renderer index 2 as the text renderer. Each of its track groups becomes one dialog
     * row, labelled with the language of the group's first format. A null language gets the "off"
     * label. The dialog only opens once the track selector has mapped track info.
     */
    public void showSubtitleChoices(View v) {
        if (trackSelector != null && trackSelector.getCurrentMappedTrackInfo() != null) {
            // Despite its name, this is the number of text track groups, not renderers.
            int rendererCount = trackSelector.getCurrentMappedTrackInfo().getTrackGroups(2).length;
            String[] languages = new String[rendererCount];
            for (int i = 0; i < rendererCount; i++) {
                String language = trackSelector.getCurrentMappedTrackInfo().getTrackGroups(2).get(i).getFormat(0).language;
                if (language == null) {
                    languages[i] = getString(R.string.str_off);
                } else {
                    languages[i] = Utility.toCamelCase(language);
                }
            }
            //initiate the dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(_instance.get(), R.style.AppCompatAlertDialogStyle);
            builder.setIcon(0);
            //add language options in dialog
            builder.setSingleChoiceItems(languages, selectedSubtitleIndex, new SubtitleChoiceListener(this, languages));
            builder.show();
        }
    }

    /**
     * Uses the view tag as the mute state: false means muted, and null or true means audible. For
     * example, the first tap with a null tag sets volume 0 and tag false, and the next tap sets
     * volume 1 and tag true. onPlayerStateChanged reapplies this tag each time playback becomes
     * ready.
     */
    public void toggleMute(View v) {
        if (playerView.getPlayer() != null && playerView.getPlayer().isCommandAvailable(Player.COMMAND_SET_VOLUME)) {
            Player audioComponent = playerView.getPlayer();
            if (playerView.getTag() != null && (!((boolean) playerView.getTag()))) {
                audioComponent.setVolume(1);
                playerView.setTag(true);
                ((TextAwesome) playerView.findViewById(R.id.mute)).setText(R.string.fa_volume_up);
            } else {
                audioComponent.setVolume(0);
                playerView.setTag(false);
                ((TextAwesome) playerView.findViewById(R.id.mute)).setText(R.string.fa_volume_off);
            }
        }
    }

    /**
     * Builds the request key from the last path segment of originalUrl, with any query dropped,
     * passed through Utility.hexToLong and turned into a string. For example, ".../1a2b?t=1" first
     * becomes "1a2b". Any exception while doing this skips the request and calls startPlayback
     * with the current url.
     */
    private void requestStreamingUrl() {
        try {
            String urlPath = originalUrl.substring(originalUrl.lastIndexOf("/") + 1);
            if (urlPath.contains("?")) {
                urlPath = urlPath.substring(0, urlPath.indexOf("?"));
            }
            urlPath = "" + Utility.hexToLong(urlPath);
            RequestUtility.sendGetVideoStreamingURLRequest(_instance.get(), urlPath, originalUrl);
        } catch (Exception ex) {
            startPlayback();
        }
        // The spinner is shown only while the activity is alive, because this path can run after a
        // server reply.
        if(UiUtility.isActivityAlive(_instance.get())) {
            if (currentMessage != null) {
                findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                ((ProgressBar) findViewById(R.id.indiacator)).setIndeterminateDrawable(loadingIndicator);
            }
        }

    }

    /**
     * Does nothing when originalUrl is null or empty. Otherwise it asks for a redirect of the
     * original attachment URL, passing the file name, the content type and this activity.
     */
    private void requestRedirection() {
        if (originalUrl != null && !originalUrl.isEmpty()) {
            CommunicationManager manager = new CommunicationManager();
            manager.sendRequestForRedirection(fileName, contentType, originalUrl, _instance.get());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 is the move-destination picker started by menu tag 205. resultCode is
        // not checked, so any returned data with extras triggers the move. The first entry of
        // DocsCache.tempSelection is read without a check, so it relies on the menu having placed
        // exactly one document there.
        if (requestCode == 100 && data != null && data.getExtras() != null) {
            String targetDocId = data.getExtras().getString("folderId", "0");
            Map.Entry<String, ? extends AdvancedDocument> doc = DocsCache.tempSelection.entrySet().iterator().next();
            AdvancedDocument mFile = doc.getValue();
            Log.d("BaseDocsFragment", "sendMoveFilesRequest: " + TextUtils.join(",",
                    DocsCache.tempSelection.keySet()));
            // Moving into the folder the document is already in only shows a toast, and no request
            // is sent.
            if (!mFile.parentDocID.equalsIgnoreCase(targetDocId)) {
                //start moving
                ProgressDialogHandler.show(_instance.get(), getString(R.string.moving_progress), true, false, "1");
                ArrayList<String> movingIds = new ArrayList<>();
                for (String id : DocsCache.tempSelection.keySet()) {
                    movingIds.add(id);
                }
                // Files and folders go through different move requests, but both take the same id
                // list, target and source folder.
                if (!mFile.isFolder) {
                    RequestUtility.sendMoveFileRequest(this, movingIds, targetDocId, mFile.parentDocID);
                } else {
                    RequestUtility.sendMoveFolderRequest(_instance.get(), movingIds, targetDocId, mFile.parentDocID);
                }
            } else {
                MAToast.makeText(this, R.string.err_move_same_folder,
                        Toast.LENGTH_SHORT);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Resets only the resume point and autoplay and stores the intent. The url fields are not
     * re-read here, and startPlayback uses the stored intent only for its action.
     */
    @Override
    public void onNewIntent(@NonNull Intent intent) {
        super.onNewIntent(intent);
        playWhenReady = true;
        resetSeekState();
        setIntent(intent);
    }

    /**
     * Leaving the background means the foreground notification is no longer needed, so the bound
     * service is told to stop it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isAudioServiceBound) {
            sendServiceIntent("stopforeground", fileName);
        }

        // On SDK 23 and below, or when no player exists, playback is rebuilt, but only after a
        // source has been resolved (url differs from originalUrl). While a request is still
        // pending, nothing starts here.
        if ((Util.SDK_INT <= 23 || player == null)) {
            if (!url.equalsIgnoreCase(originalUrl)) {
                startPlayback();
            }
        }
        // The activity is visible again, so notification swipes no longer need to pause playback.
        SwipeReceiver.setListener(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        // When minimised, the service goes to the foreground and binds, and a swipe of its
        // notification pauses the player. The player is always paused on stop, so foreground
        // playback depends on the service sending a "play" action.
        if (isMinimaized()) {
            sendServiceIntent("startforeground", fileName);
            SwipeReceiver.setListener(new StreamingView.SwipeReceiver.AudioNotificationSwipeListener() {
                @Override
                public void onNotificationSwiped() {
                    player.setPlayWhenReady(false);
                }
            });
        }
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // releasePlayer runs before the unbind so that the resume fields hold the final state.
        releasePlayer();
        if (isAudioServiceBound) {
            mAudioService.unregisterActivity(this);
            unbindService(audioConnection);
        }

        if (isAudioServiceBound) {
            sendServiceIntent("stopforeground", "");
        }
    }

    protected AudioService mAudioService;
    protected boolean isAudioServiceBound;
    /**
     * On connect, stores the service and registers this activity with it. On disconnect, only the
     * bound flag is cleared, and mAudioService keeps its last value.
     */
    private final ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            AudioService.LocalBinder localBinder = (AudioService.LocalBinder) binder;
            mAudioService = localBinder.getService();
            isAudioServiceBound = true;
            mAudioService.registerActivity(StreamingView.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isAudioServiceBound = false;
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request comes from Util.maybeRequestReadExternalStoragePermission in startPlayback.
        // A grant retries startPlayback. A denial or an empty result toasts and closes the
        // activity.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startPlayback();
        } else {
            showToast(R.string.storage_permission_denied);
            finish();
        }
    }

    /**
     * Does nothing when no player exists. It saves autoplay, window and position, with
     * C.TIME_UNSET when the window cannot be seeked, and then drops the player, track selector and
     * logger so the next startPlayback builds all three again.
     */
    private void releasePlayer() {
        if (player != null) {
            playWhenReady = player.getPlayWhenReady();
            seekWindow = player.getCurrentWindowIndex();
            seekPosition = (player.isCurrentWindowSeekable()) ? Math.max(0, player.getCurrentPosition())
                    : C.TIME_UNSET;
            player.release();
            player = null;
            trackSelector = null;
            eventLogger = null;
        }
    }

    /**
     * Always stops any AudioExoService playback and shows a spinner. A player is built only when
     * none exists, and a media source is prepared only for a new player or after onPlayerError set
     * pendingReload. Otherwise the call just shows the spinner.
     */
    private void startPlayback() {
        AudioExoService.Companion.stopPlaying(_instance.get());
        if (currentMessage != null) {
            findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            ((ProgressBar) findViewById(R.id.indiacator)).setIndeterminateDrawable(loadingIndicator);
        }
        Intent intent = getIntent();

        boolean needToRetrieveDrmRequest =
                player == null;
        if (needToRetrieveDrmRequest) {

            // Keeps 5000 ms of back buffer from the previous keyframe. It buffers between 30000
            // and 45000 ms, and needs 1500 ms buffered to start and 1500 ms to resume after a
            // rebuffer.
            DefaultAllocator allocator = new DefaultAllocator(false, C.DEFAULT_BUFFER_SEGMENT_SIZE);
            // define load control
            DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                    .setAllocator(allocator)
                    .setBackBuffer(5000, true)
                    .setBufferDurationsMs(30000, 45000, 1500, 1500).createDefaultLoadControl();

            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this);

            trackSelector = new DefaultTrackSelector();
            lastTrackGroups = null;

            // The player is built with this activity as its Context, the track selector and the
            // load control. This activity then listens to it, and the view takes it over.
            player = ExoPlayerFactory.newSimpleInstance(_instance.get(), renderersFactory, trackSelector, loadControl);
            player.addListener(this);
            eventLogger = new EventLogger(trackSelector);
            player.addListener(eventLogger);
            player.addAnalyticsListener(eventLogger);
            playerView.setPlayer(player);
            player.setPlayWhenReady(playWhenReady);
        }
        if (needToRetrieveDrmRequest || pendingReload) {
            String action = intent.getAction();
            // Encodes spaces only. For example, "my clip.mp4" becomes "my%20clip.mp4" before
            // parsing.
            url = url.replace(" ", "%20");
            Uri uri = Uri.parse(url);
            if (uri == null) {
                showToast(getString(R.string.unexpected_intent_action, action));
                return;
            }
            // When a read-storage permission request is started, the call returns here, and
            // onRequestPermissionsResult calls startPlayback again.
            if (Util.maybeRequestReadExternalStoragePermission(this, uri)) {
                return;
            }
            BaseMediaSource mediaSource;
            // ExoPlayer infers the type from the URI ending: .mpd is DASH, .ism is
            // SmoothStreaming, .m3u8 is HLS, and anything else is progressive. The default branch
            // throws if another type ever appears.
            @C.ContentType int type = Util.inferContentType(uri);
            switch (type) {
                case C.TYPE_DASH:
                    mediaSource = new DashMediaSource.Factory(createDataSourceFactory(false))
                            .createMediaSource(uri);
                    break;

                case C.TYPE_SS:
                    mediaSource = new SsMediaSource.Factory(createDataSourceFactory(false))
                            .createMediaSource(uri);
                    break;
                case C.TYPE_HLS:
                    mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                            .createMediaSource(uri);
                    break;
                case C.TYPE_OTHER:
                    mediaSource = new ProgressiveMediaSource.Factory(createDataSourceFactory(false)).createMediaSource(uri);
                    break;
                default: {
                    throw new IllegalStateException("Unsupported type: " + type);
                }
            }

            // A saved window means a resume. Positions above one second are moved back one second,
            // so 5000 becomes 4000 while 800 stays 800. A C.TIME_UNSET position seeks to the
            // window's default position.
            boolean haveResumePosition = seekWindow != C.INDEX_UNSET;
            if (haveResumePosition) {
                if(seekPosition>1000){
                    seekPosition = seekPosition - 1000;
                }
                player.seekTo(seekWindow, seekPosition);
            }
            // The position is reset only when there is no resume point, so the seek above is kept.
            player.prepare(mediaSource, !haveResumePosition, false);
            // Subtitles start off: renderer 2 is disabled and any previous overrides are cleared,
            // until SubtitleChoiceListener enables them again.
            DefaultTrackSelector.Parameters parameters = trackSelector.buildUponParameters()
                    .clearSelectionOverrides()
                    .setRendererDisabled(2, true)
                    .build();
            trackSelector.setParameters(parameters);
            pendingReload = false;
            // Video with a chat message uses its preview image, or fetches imageUrl when that
            // image is missing or reading it fails. Video without a message gets no artwork here.
            // Audio or an "mp3" url shows the audio icon and keeps the controller on screen
            // without a timeout.
            if (!(url.endsWith("mp3") || isAudio)) {
                if (currentMessage != null) {
                    try {
                        Drawable drawable = currentMessage.mfile.previewImage;

                        if (drawable != null) {
                            playerView.setDefaultArtwork(drawable);
                        } else {
                            showArtwork(imageUrl == null ? Uri.EMPTY : Uri.parse(imageUrl));
                        }
                    } catch (Exception e) {
                        showArtwork(imageUrl == null ? Uri.EMPTY : Uri.parse(imageUrl));
                    }
                }
            } else {
                playerView.findViewById(R.id.subtitleBtn).setVisibility(View.GONE);
                playerView.setControllerShowTimeoutMs(-1);
                playerView.setControllerHideOnTouch(false);
                Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.d_audio);
                Drawable d = new BitmapDrawable(getResources(), icon);
                playerView.setDefaultArtwork(d);
                ((ImageView) playerView.findViewById(R.id.exo_artwork)).setScaleType(ImageView.ScaleType.CENTER);
            }
            // Track info may not be mapped yet at this point. onTracksChanged and
            // onPlayerStateChanged call this again later.
            updateSubtitleButton();
        }
    }

    /**
     * Scans the renderers that have tracks. A text renderer with more than one group, or with one
     * group that has a language, shows the button and stops the scan. A text renderer with no such
     * group hides it and returns. A renderer of another type hides it, but a later text renderer
     * can still show it. For example, video, audio and a text group "en" give gone, gone, then
     * visible.
     */
    private void updateSubtitleButton() {

        if (player == null)
            return;
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return;
        }

        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {

            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
            if (trackGroups.length != 0) {
                int rendererType = player.getRendererType(i);
                if (trackSelector.getCurrentMappedTrackInfo().getTrackGroups(2) != null) {
                    if (rendererType == C.TRACK_TYPE_TEXT) {
                        int rendererCount = trackSelector.getCurrentMappedTrackInfo().getTrackGroups(2).length;
                        if (rendererCount == 0 || (rendererCount == 1 && trackSelector.getCurrentMappedTrackInfo().getTrackGroups(2).get(0).getFormat(0).language == null)) {
                            playerView.findViewById(R.id.subtitleBtn).setVisibility(View.GONE);
                            return;
                        } else {
                            playerView.findViewById(R.id.subtitleBtn).setVisibility(View.VISIBLE);

                            break;
                        }
                    } else {
                        playerView.findViewById(R.id.subtitleBtn).setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Returns a new DataSource factory.
     *
     * @param useBandwidthMeter Whether to set {@link #bandwidthMeter} as a listener to the new
     *                          DataSource factory.
     * @return A new DataSource factory.
     */
    private DataSource.Factory createDataSourceFactory(boolean useBandwidthMeter) {
        // Passing null leaves the factory without a bandwidth listener. The factory itself comes
        // from EngageApp.
        return ((EngageApp) getApplication()).buildDataSourceFactory(useBandwidthMeter ? bandwidthMeter : null);
    }

    /**
     * C.INDEX_UNSET is what startPlayback tests to decide whether to resume.
     */
    private void resetSeekState() {
        seekWindow = C.INDEX_UNSET;
        seekPosition = C.TIME_UNSET;
    }


    // Player.EventListener implementation

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        // At the end the player is released, so startPlayback builds a new paused player
        // at window 0, position 0. The audio service is then told to pause.
        if (playbackState == Player.STATE_ENDED) {
            releasePlayer();
            seekPosition = 0L;
            seekWindow = 0;
            this.playWhenReady = false;
            startPlayback();
        }
        // Each time playback becomes ready, volume follows the mute tag and both spinners are hidden.
        if (playbackState == Player.STATE_READY && playerView.getPlayer() != null && playerView.getPlayer().isCommandAvailable(Player.COMMAND_SET_VOLUME)) {
            playerView.getPlayer().setVolume(Boolean.FALSE.equals(playerView.getTag()) ? 0 : 1);
            findViewById(R.id.progressBar).setVisibility(View.GONE);
            findViewById(R.id.progress_bar).setVisibility(View.GONE);
        }
        // Runs on every state change, because text tracks can appear only after the player is
        // prepared.
        updateSubtitleButton();

        if (playbackState == Player.STATE_ENDED) {
            if (isAudioServiceBound) {
                sendServiceIntent("pause", "");
            }
        }
    }

    @Override
    public void onPositionDiscontinuity(@Player.DiscontinuityReason int reason) {
        Player.EventListener.super.onPositionDiscontinuity(reason);
    }

    private void showToast(int messageId) {
        showToast(getString(messageId));
    }

    private void showToast(String message) {
        MAToast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
    }

    /**
     * Sends the action and file name to AudioService, plus the current play state when a player
     * exists. Only "startforeground" also binds, which is what makes audioConnection connect and
     * set isAudioServiceBound.
     */
    private void sendServiceIntent(String action, String fileName) {
        Intent intent = new Intent(this, AudioService.class);
        intent.setAction(action);
        if (player != null) {
            intent.putExtra("state", player.getPlayWhenReady());
        }
        intent.putExtra("file_name", fileName);
        startService(intent);
        if (action.equalsIgnoreCase("startforeground")) {
            Intent bindingIntent = new Intent(this, AudioService.class);
            bindService(bindingIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onVisibilityChange(int visibility) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, @Player.TimelineChangeReason int reason) {
        Player.EventListener.super.onTimelineChanged(timeline, manifest, reason);
    }

    /**
     * The button is refreshed on every change. The unsupported video and audio toasts fire only
     * when a different TrackGroupArray instance arrives.
     */
    @Override
    public void onTracksChanged(@NonNull TrackGroupArray trackGroups, @NonNull TrackSelectionArray trackSelections) {
        updateSubtitleButton();
        if (trackGroups != lastTrackGroups) {
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo != null) {
                if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO)
                        == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                    showToast(R.string.error_unsupported_video);
                }
                if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO)
                        == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                    showToast(R.string.error_unsupported_audio);
                }
            }
            lastTrackGroups = trackGroups;
        }

    }

    @Override
    public void onPlaybackParametersChanged(@NonNull PlaybackParameters playbackParameters) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Player.EventListener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
    }

    @Override
    public void onSeekProcessed() {
        Player.EventListener.super.onSeekProcessed();
    }

    /**
     * Decoder initialisation failures build a user-facing message and close the activity. Any
     * other error marks pendingReload so that startPlayback prepares a new source on the existing
     * player.
     */
    @Override
    public void onPlayerError(@NonNull ExoPlaybackException e) {

        Log.v("StreamingView", "onPlayerError: " + String.valueOf(e.type) + e.getMessage());

        String errorString = null;
        if (e.type == ExoPlaybackException.TYPE_RENDERER) {
            Exception cause = e.getRendererException();
            if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                // Special case for decoder initialization failures.
                MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                        (MediaCodecRenderer.DecoderInitializationException) cause;
                if (decoderInitializationException.diagnosticInfo == null) {
                    if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                        errorString = getString(R.string.error_querying_decoders);
                    } else if (decoderInitializationException.secureDecoderRequired) {
                        errorString =
                                getString(R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                    } else {
                        errorString = getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                    }
                } else {
                    errorString =
                            getString(
                                    R.string.error_instantiating_decoder,
                                    decoderInitializationException.codecInfo == null ? null : decoderInitializationException.codecInfo.name);
                }
            }
        }
        if (errorString != null) {
            MAToast.makeText(getApplicationContext(), errorString, Toast.LENGTH_LONG);
            isActivityPerformed = true;
            finish();
            return;
        }
        pendingReload = true;
        // Falling behind a live window clears the resume point, so the restart begins at the
        // window's default position.
        if (isBehindLiveWindow(e)) {
            resetSeekState();
            startPlayback();
        } else {
            // fall back through the available sources, one step per failure
            if (sourceState == 1 && videoUrl != null) {
                if (videoUrl.startsWith("rtmp://")) {
                    return;
                }
                url = videoUrl;
                sourceState = 2;
                startPlayback();
                Log.e("StreamingView", "onPlayerError: M3U8 fail to play ");
            } else if (sourceState == 2) {
                sourceState = 3;
                requestRedirection();
                Log.e("StreamingView", "onPlayerError: MP4 fail to play ");
            } else if (sourceState == 3) {
                sourceState = 0;
                requestStreamingUrl();
                Log.e("StreamingView", "onPlayerError: STATUS_LAST fail to play ");
            } else {
                Log.e("StreamingView", "onPlayerError: fail in");
                isActivityPerformed = true;
                finish();
            }
        }
    }

    /**
     * Only source errors qualify. The whole cause chain is searched, because the
     * BehindLiveWindowException can be wrapped.
     */
    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    /**
     * Matches "play" and "pause" ignoring case, and other actions do nothing. The player is used
     * directly, so this relies on a player existing when the service calls.
     */
    @Override
    public void getAudioAction(@NonNull String action) {
        if (action.equalsIgnoreCase("play")) {
            player.setPlayWhenReady(true);
        } else if (action.equalsIgnoreCase("pause")) {
            player.setPlayWhenReady(false);
        }
    }

    /**
     * Any key shows the controller. The activity handles the event first, and the view gets it
     * only as a media key if the activity did not consume it.
     */
    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        playerView.showController();
        return super.dispatchKeyEvent(event) || playerView.dispatchMediaKeyEvent(event);
    }

    /**
     * A reply with a "200" entry is read through FileUtility.getStatus on response_code. Status
     * "304" turns the "info" field, or a malformed-URL string when that field is null, into a what
     * -1 message and closes the activity. Any other status stores the "200" value as url and posts
     * the message that starts playback. A reply without "200" logs failure analytics and also ends
     * in the malformed-URL message and finish.
     */
    @Override
    public MResponse gotResponse(HashMap<String, Object> respMap) {
        String responseCode;
        android.os.Message msg;
        if (respMap.containsKey("200")) {
            responseCode = "" + respMap.get("response_code");
            Log.d("Streaming got response", "Response from server--" + responseCode);
            String info = FileUtility.getStatus(responseCode);
            Log.d("StreamingViewOld", "info " + responseCode);
            if (info.equals("304")) {
                info = FileUtility.getJSONValue(responseCode, "info");
                if (info != null) {
                    msg = mHandler.obtainMessage(-1, 0, 0, info);
                } else {

                    msg = mHandler.obtainMessage(-1, 0, 0, _instance.get().getString(R.string.EXP_MALFORMED_URL));
                }

            } else {

                url = respMap.get("200") + "";
                if (isGroup) {
                    AnalyticsUtility.sendEventOnScreen("a_team_conversation",
                            "attachment",
                            "server_response_success",
                            "attachment_download_success");
                } else {
                    AnalyticsUtility.sendEventOnScreen("a_coworker_conversation",
                            "attachment",
                            "server_response_success",
                            "attachment_download_success");
                }
                // what 2 with arg1 3 is the combination handleUI treats as "start playback". This
                // path returns early so the activity stays open.
                msg = mHandler.obtainMessage(2, 3, 3);
                mHandler.sendMessage(msg);
                return null;
            }
        } else {
            if (isGroup) {
                AnalyticsUtility.sendEventOnScreen("a_team_conversation",
                        "attachment",
                        "server_response_failure",
                        "attachment_download_failure");
            } else {
                AnalyticsUtility.sendEventOnScreen("a_coworker_conversation",
                        "attachment",
                        "server_response_failure",
                        "attachment_download_failure");
            }
            msg = mHandler.obtainMessage(-1, 0, 0, _instance.get().getString(R.string.EXP_MALFORMED_URL));
        }
        mHandler.sendMessage(msg);
        isActivityPerformed = true;
        finish();
        return null;
    }

    /**
     * Works only on replies not already handled, and routes them by request type. A success of
     * type 403 resolves a URL. Types 381, 371 and 368 post a message with arg1 set to the type,
     * and arg2 set to 3 on success or 4 on error. Type 369 falls through to dismissing progress
     * dialog "1". Every other type is returned untouched.
     */
    @NonNull
    @Override
    public MResponse cacheModified(@NonNull MTransaction transaction) {
        MResponse response = transaction.mResponse;
        HashMap<String, Object> respMap = response.response;
        Message msg;
        int requestType = transaction.requestType;
        if (!response.isHandled) {
            if (!response.isError) {
                if (requestType == 403) {
                    // A 403 success with no response map is treated as having no URL, so a
                    // redirection is tried.
                    if (respMap == null) {
                        requestRedirection();
                        return response;
                    }

                    // mobile_streaming_url wins over streaming_url, and empty values count as
                    // absent. For example, {mobile_streaming_url:"", streaming_url:"s"} gives "s".
                    // A missing convertion_status becomes the string "null", which is neither Q
                    // nor I.
                    Map m = (Map) respMap.get("data");
                    String state = "";
                    String replyUrl = "";
                    if (m != null) {
                        if (m.get("mobile_streaming_url") != null && !(m.get("mobile_streaming_url") + "").isEmpty()) {
                            replyUrl = "" + m.get("mobile_streaming_url");
                        } else {
                            if (m.get("streaming_url") != null && !(m.get("streaming_url") + "").isEmpty()) {
                                replyUrl = "" + m.get("streaming_url");
                            }
                        }
                        state = "" + m.get("convertion_status");
                    }
                    // Only a URL from the reply counts; url is replaced only when one is present.
                    if (replyUrl.isEmpty()) {

                        if (state.equalsIgnoreCase("Q") || state.equalsIgnoreCase("I")) {
                            Message msg1 = mHandler.obtainMessage(-1, 0, 0, _instance.get().getString(R.string.video_conv_in_progress));
                            mHandler.sendMessage(msg1);
                            isActivityPerformed = true;
                            finish();
                            return response;
                        } else {
                            requestRedirection();
                            return response;
                        }

                    } else {
                        url = replyUrl;
                        AnalyticsUtility.sendEventOnScreen(isGroup ? "a_team_conversation" : "a_coworker_conversation", "attachment",
                                "server_response_success",
                                "attachment_download_success");
                        msg = mHandler.obtainMessage(2, 3, 3);
                        mHandler.sendMessage(msg);
                        return response;
                    }
                } else if (requestType == 381) {
                    // The message carries the transaction's extra info as its object. handleUI
                    // reaches it through arg1 381.
                    msg = mHandler.obtainMessage(1, requestType, 3, transaction.extraInfo);
                    mHandler.sendMessage(msg);
                    return response;

                } else if (requestType == 371) {
                    // A 371 reply carries the document id in extraInfo. The cached name is posted,
                    // or nothing is posted when the document is no longer cached.
                    AdvancedDocument document = DocsCache.masterDocsList.get("" + transaction.extraInfo);
                    if (document == null) {
                        return response;
                    }
                    msg = mHandler.obtainMessage(1, requestType, 3, document.name);
                    mHandler.sendMessage(msg);
                    return response;

                } else if (requestType == 368) {
                    mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 3));

                    return response;
                } else if (requestType != 369) {
                    return response;
                }

            } else {

                // A failed 403 posts only the malformed-URL message. Unlike gotResponse, the
                // activity is not finished here.
                if (requestType == 403) {
                    msg = mHandler.obtainMessage(-1, 0, 0, _instance.get().getString(R.string.EXP_MALFORMED_URL));
                    mHandler.sendMessage(msg);
                    return response;

                } else if (requestType == 381 || requestType == 371 || requestType == 368) {
                    msg = mHandler.obtainMessage(1, requestType, 4, response.errorString);
                    mHandler.sendMessage(msg);
                    return response;
                } else if (requestType != 369) {
                    return response;
                }

            }
            ProgressDialogHandler.dismiss(this, "1");
        }
        return response;
    }

    private EventLogger eventLogger;

    /**
     * Dispatches on arg1 first. On 381 the open "bottom" sheet is refreshed for the cached
     * document. On 371 the progress dialog is dismissed and either the error is toasted or the
     * posted name becomes the title. On 368 the dialog is dismissed and either the error is
     * toasted or the activity finishes. The what 2 and arg1 3 combination starts playback.
     */
    @Override
    public void handleUI(@NonNull android.os.Message msg) {
        if (msg.arg1 == 381) {
            if (msg.obj != null) {

                AdvancedDocument mFile = DocsCache.masterDocsList.get(docId);
                DialogFragment fragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag("bottom");
                bottomSheetMenu.hideProgress();
                // The sheet is refreshed only when the fragment tagged "bottom" exists, its dialog
                // is showing, and the document is still cached. The error toast further down is
                // shown either way.
                if(fragment != null) {
                    if (fragment.getDialog() != null && fragment.getDialog().isShowing() && mFile != null) {
                        ArrayList<MAMenuItem> menuItems = new ArrayList<>();
                        KUtility.INSTANCE.addMenuToBottom(menuItems, mFile, _instance.get(), false, false,false);
                        bottomSheetMenu.menuItems.clear();
                        bottomSheetMenu.menuItems.addAll(menuItems);
                        bottomSheetMenu.notifyData();
                        bottomSheetMenu.hideProgress();
                        bottomSheetMenu.setStateExpanded(true);
                        bottomSheetMenu.showHideGovernanceIcon();
                    }
                }
            }
            if (msg.arg2 == 4 && msg.obj != null) {
                MAToast.makeText(this, msg.obj.toString(), Toast.LENGTH_LONG);
            }
        } else if (msg.arg1 == 371) {
            ProgressDialogHandler.dismiss(this, "1");
            if (msg.arg2 == 4 && msg.obj != null) {
                MAToast.makeText(this, msg.obj.toString(), Toast.LENGTH_LONG);
            } else if (msg.obj != null) {
                TextView titleTv = playerView.findViewById(R.id.title);
                titleTv.setVisibility(View.VISIBLE);
                titleTv.setText("" + msg.obj);
            }
        } else if (msg.arg1 == 368) {
            ProgressDialogHandler.dismiss(_instance.get(), "1");
            if (msg.arg2 == 4 && msg.obj != null) {
                MAToast.makeText(this, msg.obj.toString(), Toast.LENGTH_LONG);
            } else {
                isActivityPerformed = true;
                finish();
            }
        } else if (msg.what == 2 && msg.arg1 == 3) {
            try {

                // startPlayback can throw for an unsupported content type. Such an exception is
                // printed, and the activity stays open.
                startPlayback();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Menu item click Listner
    View.OnClickListener menuClickListener = v -> {
        // The sheet closes before any action. Each tag runs one action on the cached document,
        // which is cast to MFile, and nothing happens when the document is no longer cached. Tag
        // 200 and any unknown tag do nothing.
        bottomSheetMenu.dismiss();
        MFile mFile = (MFile) DocsCache.masterDocsList.get(docId);
        if (mFile != null) {
            if ((Integer) v.getTag() == 200) {
                //donothing
            } else if ((Integer) v.getTag() == 1002) {
                //open share link page
                Intent intent = new Intent(_instance.get(), ShareDocumentLink.class);
                intent.putExtra("docId", mFile.id);
                intent.putExtra("docLink", mFile.mLink);
                isActivityPerformed = true;
                startActivity(intent);
            } else if ((Integer) v.getTag() == 211) {
                //pin file
                RequestUtility.sendPinDocumentRequest(_instance.get(), mFile, _instance.get(), mFile.id);
            } else if ((Integer) v.getTag() == 201) {
                RequestUtility.sendLikeFileRequest(mFile, _instance.get());
            } else if ((Integer) v.getTag() == 202) {
                Cache.likeList.clear();
                Cache.allLikeList.clear();
                Intent intent = new Intent(_instance.get(), LikeMembersListView.class);
                intent.putExtra("docId", mFile.id);
                isActivityPerformed = true;
                startActivity(intent);
            } else if ((Integer) v.getTag() == 203) {
                //open share comment page
                Intent intent = new Intent(_instance.get(), DocumentCommentListView.class);
                intent.putExtra("docId", mFile.id);
                isActivityPerformed = true;
                startActivity(intent);
            } else if ((Integer) v.getTag() == 204) {
                // Puts only this document into tempSelection and asks for confirmation. The yes
                // button sends the delete through DeleteConfirmListener, and the no button just
                // closes the dialog.
                DocsCache.tempSelection.clear();
                // adding the selected file
                DocsCache.tempSelection.put(mFile.id, mFile);
                String title = _instance.get().getString(R.string.str_delete);

                String message = getString(R.string.delete_alert_are_you_sure_you) + " " + getString(R.string.file).toLowerCase() + "?";

                dialog = UiUtility.getDialogBox(_instance.get(), null, title, message);

                dialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(new DeleteConfirmListener(mFile.isFolder,mFile.id));
                dialog.findViewById(R.id.signout_no_btn_id).setOnClickListener(noButton -> dialog.dismiss());
                dialog.show();

            } else if ((Integer) v.getTag() == 213) {
                Intent intent = new Intent(_instance.get(), DocMetadataView.class);
                intent.putExtra("docId", mFile.id);
                isActivityPerformed = true;
                startActivity(intent);
            } else if ((Integer) v.getTag() == 205) {
                // tempSelection holds only this document, and the picker opens at folder "0" in
                // move mode. Its result comes back to onActivityResult under request code 100.
                String targetDocID = "0";
                DocsCache.tempSelection.clear();
                // adding the selected file
                DocsCache.tempSelection.put(mFile.id, mFile);
                Intent intent = new Intent(_instance.get(), DocsListActivity.class);
                intent.putExtra("isShareFlow", true);
                intent.putExtra("isMove", true);
                intent.putExtra("intentDocId", targetDocID);
                isActivityPerformed = true;
                startActivityForResult(intent, 100);
            } else if ((Integer) v.getTag() == 206) {
                UiUtility.handleRenameDocument(_instance.get(), "1", mFile.id, _instance.get(), mFile.name);
            } else if ((Integer) v.getTag() == 207) {
                Intent intent = new Intent(_instance.get(), AccessHistoryScreen.class);
                isActivityPerformed = true;
                intent.putExtra("fromDoc", true);
                intent.putExtra("id", mFile.id);
                startActivity(intent);
            } else if ((Integer) v.getTag() == 208) {
                Intent intent = new Intent(_instance.get(), DocumentShareScreen.class);
                isActivityPerformed = true;
                intent.putExtra("fromDoc", true);
                intent.putExtra("id", mFile.id);
                startActivity(intent);
            }
        }
    };

    /**
     * Sends the delete only when the network is available. Folders are deleted by id with the
     * folder flag set. Files are deleted only if they are still in the cache. The confirmation
     * dialog is dismissed whether or not a request was sent.
     */
    private class DeleteConfirmListener implements View.OnClickListener {
        private final Boolean isDirectory;
        private final String id;
        public DeleteConfirmListener(Boolean isDirectory, String id) {
            this.isDirectory = isDirectory;
            this.id=id;
        }

        @Override
        public void onClick(View view) {
            if (Utility.isNetworkAvailable(_instance.get())) {


                ArrayList<String> deletingID = new ArrayList<>();
                deletingID.add(id);
                ProgressDialogHandler.show(_instance.get(), getString(R.string.str_deleting), false, true, "1");
                if (isDirectory) {
                    RequestUtility.sendDeleteFolderFileRequest(_instance.get(), id, true);
                } else {
                    AdvancedDocument document = DocsCache.masterDocsList.get(id);
                    if (document != null) {
                        MFile mFile = (MFile) document;
                        deletingID.add(Utility.right("000" + mFile.isWowUpload, 3));
                        //send single delete request
                        RequestUtility.sendDeleteFolderFileRequest(_instance.get(), id, false);
                    }
                }

            }

            dialog.dismiss();
        }
    }

    /**
     * Static, and holds the activity only weakly. `which` indexes both the label array and the
     * text track groups, because both come from the same ordered loop in showSubtitleChoices.
     */
    private static class SubtitleChoiceListener implements DialogInterface.OnClickListener {
        private final String[] languages;

        public SubtitleChoiceListener(StreamingView streamingView, String[] languages) {
            mStreamingView = new WeakReference<>(streamingView);
            this.languages = languages;
        }

        private final WeakReference<StreamingView> mStreamingView;

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // Choosing a row labelled "off" disables renderer 2 and clears overrides. Choosing a
            // language enables renderer 2, but only when the track's format has an id. Without an
            // id, nothing changes and the checked row stays as it was.
            if (!(languages[which].equalsIgnoreCase(mStreamingView.get().getString(R.string.str_off)))) {
                // enable subtitles


                Format textFormat = mStreamingView.get().trackSelector.getCurrentMappedTrackInfo().getTrackGroups(2).get(which).getFormat(0);
                if (textFormat.id != null) {
                    mStreamingView.get().selectedSubtitleIndex = which;
                    // The second setPreferredTextLanguage replaces the first, so the format language
                    // is what ends up as the preferred text language.
                    DefaultTrackSelector.Parameters currentParameters = mStreamingView.get().trackSelector.getParameters().buildUpon().setRendererDisabled(2, false).setPreferredTextLanguage(textFormat.id)
                            .setPreferredTextLanguage(textFormat.language).build();
                    mStreamingView.get().trackSelector.setParameters(currentParameters);
                }
            } else {
                // No subtitles / Text
                mStreamingView.get().selectedSubtitleIndex = which;
                DefaultTrackSelector.Parameters currentParameters = mStreamingView.get().trackSelector.getParameters().buildUpon().setRendererDisabled(2, true)
                        .clearSelectionOverrides().build();
                mStreamingView.get().trackSelector.setParameters(currentParameters);
            }
        }
    }

    /**
     * A broadcast receiver that forwards the notification swipe event to the registered listener.
     */
    public static class SwipeReceiver extends BroadcastReceiver {
        /**
         * Forwards a swipe only while a listener is set. onStop sets the listener when minimised,
         * and onResume clears it.
         */
        @Override
        public void onReceive(@NonNull Context context, @NonNull Intent intent) {
            if (swipeListener != null) {
                swipeListener.onNotificationSwiped();
            }

        }

        // A listener for the notification swipe event
        private static AudioNotificationSwipeListener swipeListener;

        // A public static method to set the listener from the activity
        public static void setListener(AudioNotificationSwipeListener listener) {
            swipeListener = listener;
        }

        // A callback interface for the swipe event
        public interface AudioNotificationSwipeListener {
            void onNotificationSwiped();
        }
    }

    /**
     * Fetches the image at high priority and allows a full network fetch. The callbacks run on the
     * calling thread. Both a null bitmap and a failure fall back to the d_video icon, centred.
     */
    private void showArtwork(Uri uri) {
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setRequestPriority(Priority.HIGH)
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                .build();

        com.facebook.datasource.DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(request, _instance.get());
        try {
            dataSource.subscribe(new BaseBitmapDataSubscriber()
            {
                @Override
                public void onNewResultImpl(@Nullable Bitmap bitmap) {
                    if(bitmap==null){
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.d_video);
                    }
                    playerView.setDefaultArtwork(new BitmapDrawable(getResources(), bitmap));
                    ((ImageView) playerView.findViewById(R.id.exo_artwork)).setScaleType(ImageView.ScaleType.CENTER);
                }

                @Override
                public void onFailureImpl(com.facebook.datasource.DataSource<CloseableReference<CloseableImage>> dataSource) {
                    Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.d_video );
                    playerView.setDefaultArtwork(new BitmapDrawable(getResources(), icon));
                    ((ImageView) playerView.findViewById(R.id.exo_artwork)).setScaleType(ImageView.ScaleType.CENTER);
                }
            }, CallerThreadExecutor.getInstance());
        } finally {
            // The data source is closed here only if it has already finished. An unfinished source
            // is left open so the subscriber can still receive its result.
            if (dataSource != null && dataSource.isFinished()) {
                dataSource.close();
            }
        }
    }
    /**
     * If the sheet tagged "bottom" is already showing, its items are rebuilt first. Then a new
     * item list is built. When that list is not empty, the sheet gets the click listener and the
     * document, and its related actions are requested, except for an empty id or the "My Drive"
     * name. Any visible sheet is dismissed, and the sheet is shown again under the same "bottom"
     * tag that handleUI looks up.
     */
    private void showMoreOptions(View menuIcon) {
        MFile mFile = (MFile) DocsCache.masterDocsList.get(docId);
        if(mFile != null) {
            DialogFragment fragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag("bottom");
            bottomSheetMenu.hideProgress();
            if(fragment != null) {
                if (fragment.getDialog() != null && fragment.getDialog().isShowing()) {
                    ArrayList<MAMenuItem> menuItems = new ArrayList<>();
                    KUtility.INSTANCE.addMenuToBottom(menuItems, mFile, _instance.get(), false, false,false);
                    bottomSheetMenu.menuItems.clear();
                    bottomSheetMenu.menuItems.addAll(menuItems);
                    bottomSheetMenu.notifyData();
                    bottomSheetMenu.hideProgress();
                    bottomSheetMenu.setStateExpanded(true);
                    bottomSheetMenu.showHideGovernanceIcon();
                }
            }
            if(Utility.canShowImage(_instance.get())) {
                ArrayList<MAMenuItem> menuItems = new ArrayList<>();
                if (Utility.canShowImage(this)) {
                    KUtility.INSTANCE.addMenuToBottom(menuItems, mFile, _instance.get(), false, false, false);
                }
                if (menuItems.size() != 0) {
                    bottomSheetMenu.setMenuItems(menuItems);
                    bottomSheetMenu.setListener(menuClickListener);
                    bottomSheetMenu.setDocument(mFile);
                    bottomSheetMenu.setIsSavedDoc(false);
                    bottomSheetMenu.setStateExpanded(true);
                    // The spinner stays on until the related-actions reply arrives. Without a
                    // request, it is hidden at once.
                    if (mFile.id.length() > 0 && !mFile.name.equals("My Drive")) {
                        bottomSheetMenu.showProgress();
                        RequestUtility.getDocumentRelatedActionsRequest(_instance.get(), _instance.get(), mFile.id, mFile.isFolder);
                    } else {
                        bottomSheetMenu.hideProgress();
                    }

                    // close an already open sheet before showing it again
                    if (bottomSheetMenu.getDialog() != null && bottomSheetMenu.getDialog().isShowing()) {
                        bottomSheetMenu.getDialog().dismiss();
                    }
                    bottomSheetMenu.show(getSupportFragmentManager(), "bottom");
                }
            }
        }
    }
}
