/*
 * Shows a feed's or comment's attachments as rows and plays videos inline. Repository references,
 * images, videos and other files each get their own look: images and videos load a preview through
 * Fresco, and the other kinds show a fixed icon. A tap on a row leads to one of these: inline
 * playback, a web viewer, the image pager or a download view. The inline video uses one static
 * ExoPlayer that every adapter instance shares, and currentHolder, playPosition and the static
 * currentUrl record which row owns it. The two scroll listeners release the player when its row
 * scrolls mostly out of view. Player errors walk playerState through a chain of fallback URLs, and
 * gotResponse restarts playback when a new URL arrives.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IHttpListener;
import com.ms.engage.communication.CommunicationManager;
import com.ms.engage.service.AudioExoService;
import com.ms.engage.ui.feed.team.ProjectWallScreen;
import com.ms.engage.ui.story.ShareStoriesActivity;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomImageView;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.RecyclerViewTouchEventBlocker;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.exoplyer2.EventLogger;
import com.ms.engage.widget.exoplyer2.IReleasePlayer;
import com.ms.engage.widget.exoplyer2.StreamingView;
import com.ms.engage.widget.loader.FadingCircle;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.model.MModel;

import org.jetbrains.annotations.NotNull;

/**
 * Implements Player.EventListener to react to the shared player's state changes and errors, and
 * IReleasePlayer so hosts can stop inline video and forget its URL. It implements IHttpListener to
 * receive the answer to the redirection request that onPlayerError sends with this adapter as
 * listener.
 */
public class AttachmentRecyclerAdapter extends RecyclerView.Adapter<AttachmentRecyclerAdapter.AttachmentViewHolder>
        implements Player.EventListener, IReleasePlayer, IHttpListener {

    /**
     * Starts empty and setFeedId supplies the parent feed id. onItemClick does nothing while it is
     * null. For attachments that do not belong to a Comment it is parsed as an integer and must be
     * positive before the image viewer opens.
     */
    protected String feedId = "";
    protected SoftReference<CustomImageView> imageViewReference;
    /**
     * Static, so one player is shared by every adapter instance, and starting playback in one list
     * replaces inline video playing in another. It is null whenever nothing plays, and
     * startPlayback relies on that to decide whether to build a new player.
     */
    private static SimpleExoPlayer sharedPlayer;
    /**
     * Set in the constructor for comments whose parentID is not "-1". Each new view holder reads
     * it to make its thumbnail a 250dp square, so it must be set before any holder is created.
     */
    boolean isReplyComment = false;
    /**
     * One drawable reused as the spinner on every row when setLoadingIndicator picks the custom
     * indicator.
     */
    FadingCircle loadingIndicator;
    /**
     * Rebuilt on each startPlayback call; the data source factory that uses this meter serves only
     * HLS sources.
     */
    private DefaultBandwidthMeter bandwidthMeter;
    private DataSource.Factory dataSourceFactory;
    /**
     * Both are created with each new player and cleared again by releasePlayer.
     */
    private DefaultTrackSelector trackSelector;
    private EventLogger eventLogger;
    /**
     * Row that owns the inline player. It is set when a tap starts playback or when a bound row
     * matches currentUrl. releasePlayer and the scroll listeners clear it. The error and state
     * callbacks act on this row.
     */
    private AttachmentViewHolder currentHolder;
    /**
     * Static like the player. Holds the URL of the attachment playing inline. onBindViewHolder
     * takes playback back onto any row whose attachment URL matches it, ignoring case, so it is
     * emptied wherever a rebind should not resume video. gotResponse overwrites it with the new
     * streaming URL that restartPlayback then plays.
     */
    private static String currentUrl;
    /**
     * Reused by every visibility measurement instead of allocating a Rect per scroll event.
     */
    private final Rect visibleRect = new Rect();
    /**
     * When true, taps on rows are ignored.
     */
    private boolean readOnly = false;
    /**
     * Adapter index of the attachment playing inline, or -1 for none. When it is -1, onPlayerError
     * and gotResponse rebind the whole list instead of touching one attachment.
     */
    private int playPosition = -1;
    /**
     * Either a Comment or, for anything else, treated as a feed. It decides which ids the image
     * pager receives and is passed on to the download view.
     */
    private Object feedOrComment;
    /**
     * Pixel width of a lone attachment: the display width, less 20dp when the list is a
     * RecyclerViewTouchEventBlocker. For example, a 1080px display at density 3 loses 60px and
     * gives 1020px. Reply comments shown on FeedDetailsView use 350dp instead.
     */
    int imageWidth;
    /*
     * Playback fallback state: STATUS_INITIAL plays the streaming URL; each
     * failure advances the state (request a new streaming URL, play the video
     * URL, request a redirection, request the streaming URL again) until
     * playback gives up.
     */
    int playerState;
    /**
     * After STATUS_LAST fails, playerState becomes 0, which matches none of these constants. The
     * next error then takes the give-up branch in onPlayerError.
     */
    private static final int STATUS_INITIAL = 1;
    private static final int STATUS_SECOND = 2;
    private static final int STATUS_THIRD = 3;
    private static final int STATUS_LAST = 4;
    /**
     * Releases the inline player once less than 45 percent of the playing row stays visible. The
     * share is measured from the side the content moves away from. Scrolling with dx below 0 uses
     * visibleRect.right: right=400 in a 1000px-wide player gives 40 and releases. Scrolling right
     * uses 100 minus the hidden left part: left=300 gives 70 and keeps playing.
     */
    public RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NotNull RecyclerView recyclerView, int dx, int dy) {
            if (dx != 0) {
                super.onScrolled(recyclerView, dx, dy);
            }
            try {
                if (currentHolder != null) {
                    currentHolder.playerView.getLocalVisibleRect(visibleRect);
                    int playerWidth = currentHolder.playerView.getWidth();
                    // Stays 100 when both deltas are zero or the player has no width yet, so
                    // nothing is released in those cases.
                    int percentage = 100;

                    if (dx < 0 && playerWidth > 0) {
                        percentage = visibleRect.right * 100 / playerWidth;
                    } else if (dx > 0 && visibleRect.left > 0 && playerWidth > 0) {
                        percentage = 100 - visibleRect.left * 100 / playerWidth;
                    } else if (dy < 0 && playerWidth > 0) {
                        percentage = visibleRect.bottom * 100 / playerWidth;
                    } else if (dy > 0 && playerWidth > 0) {
                        percentage = 100 - visibleRect.top * 100 / playerWidth;
                    }

                    // The same 45 percent threshold as the nested scroll listener below.
                    if (percentage < 45) {
                        releasePlayer();
                        playPosition = -1;
                        currentUrl = "";
                        // Posted so the field clears after this scroll callback returns.
                        // releasePlayer already clears it when a player existed, and this line
                        // also clears it when none did.
                        recyclerView.post(() -> currentHolder = null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Same release rule for lists inside a NestedScrollView, where only vertical movement is
     * measured; dy is the change since the previous callback.
     */
    public NestedScrollView.OnScrollChangeListener onScrollChangeListener = new NestedScrollView.OnScrollChangeListener() {
        @Override
        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            int dy = scrollY - oldScrollY;
            // The width check comes first because the integer division below would throw on a zero
            // width, so measuring waits until the player is laid out.
            if (currentHolder != null && currentHolder.playerView.getWidth() > 0) {
                currentHolder.playerView.getLocalVisibleRect(visibleRect);
                int playerWidth = currentHolder.playerView.getWidth();
                int percentage = 100;

                if (dy < 0) {
                    percentage = visibleRect.bottom * 100 / playerWidth;
                } else if (dy > 0) {
                    percentage = 100 - visibleRect.top * 100 / playerWidth;
                }

                if (percentage < 45) {
                    releasePlayer();
                    playPosition = -1;
                    currentUrl = "";
                    v.post(() -> currentHolder = null);
                }
            }
        }
    };
    protected WeakReference<Activity> host;
    protected Handler handler;
    protected ArrayList<Attachment> list;
    private RecyclerView recyclerView;
    private RelativeLayout.LayoutParams thumbLayoutParams;
    private boolean autoPlayAnimations;

    /**
     * Only the activity is held weakly, and every later host.get() assumes the activity is still
     * alive. Rows for repository references and plain files use a fixed 50dp square thumbnail.
     */
    public AttachmentRecyclerAdapter(ArrayList<Attachment> attachmentArrayList, Activity hostActivity, Handler handler, Object feedOrComment, RecyclerView recyclerView) {

        this.list = attachmentArrayList;
        this.host = new WeakReference<>(hostActivity);
        this.thumbLayoutParams = new RelativeLayout.LayoutParams(Utility.convertSizeInDP(this.host.get(), 50),
                Utility.convertSizeInDP(this.host.get(), 50));

        this.handler = handler;
        this.feedOrComment = feedOrComment;
        this.recyclerView = recyclerView;
        imageWidth = UiUtility.getDisplayPixelWidth(host.get()) - (this.recyclerView instanceof RecyclerViewTouchEventBlocker ? UiUtility.dpToPx(host.get(), 20) : 0);

        // On these detail screens Fresco plays animated images by itself; on other hosts their
        // animations are not started.
        if (hostActivity instanceof ShareStoriesActivity || hostActivity instanceof FeedDetailsView || hostActivity instanceof NewReaderPostDetailActivity || hostActivity instanceof PageDetailActivity || hostActivity instanceof IdeaDetailView ||
                hostActivity instanceof IdeaCampaignDetailActivity) {
            this.autoPlayAnimations = true;
        }
        loadingIndicator = new FadingCircle();

        // parentID "-1" marks a top-level comment, and any other value a reply. equals is called
        // on parentID, so the value must not be null here.
        if (feedOrComment instanceof Comment && !((Comment) feedOrComment).parentID.equals("-1")) {
            isReplyComment = true;
            if (hostActivity instanceof FeedDetailsView) {
                imageWidth = UiUtility.dpToPx(hostActivity, 350);
            }
        }
    }

    /**
     * Replays currentUrl on the row that owns the player, and does nothing when no row owns it.
     * gotResponse posts this after dropping the old player, so startPlayback builds a new one.
     */
    public static void restartPlayback(AttachmentRecyclerAdapter adapter) {
        if (adapter.currentHolder != null) {
            adapter.startPlayback(adapter.currentHolder.playerView, currentUrl);
        }
    }

    /**
     * The mute button's tag records whether sound is on. Only a tag that is present and false
     * turns sound on: volume 1, tag true, volume-up icon. A true or missing tag mutes. Rows start
     * with tag false, so the first tap unmutes and the second mutes again. Nothing happens without
     * a player.
     */
    public static void toggleVolume(AttachmentViewHolder currentHolder, View view) {
        if (sharedPlayer != null) {
            TextAwesome textAwesome;
            boolean tag = (view.getTag() != null && !(boolean) view.getTag());
            if (tag) {
                sharedPlayer.setVolume(1.0f);
                view.setTag(true);
                textAwesome = currentHolder.playerView.findViewById(R.id.mute);
                textAwesome.setText(R.string.fa_volume_up);
            } else {
                sharedPlayer.setVolume(0.0f);
                view.setTag(false);
                textAwesome = currentHolder.playerView.findViewById(R.id.mute);
                textAwesome.setText(R.string.fa_volume_off);
            }
        }
    }

    /**
     * Hands the attachment to the full-screen StreamingView together with its URLs, name and doc
     * id. When a player exists, its window index and position go along so playback resumes there.
     * The position stays C.TIME_UNSET unless the window is seekable, and is clamped to at least 0.
     */
    public static void openStreamingForAttachment(AttachmentRecyclerAdapter adapter, Attachment currentAttachment, View view) {
        Intent intent = new Intent(adapter.host.get().getApplicationContext(), StreamingView.class);
        intent.putExtra("url", currentAttachment.url);
        intent.putExtra("content_type", currentAttachment.contentType);
        intent.putExtra("streamingUrl", currentAttachment.mobileStreamingUrl);
        intent.putExtra("file_name", currentAttachment.name);
        intent.putExtra("previewURL", currentAttachment.previewURL);
        intent.putExtra("docID", currentAttachment.docId);
        KUtility.INSTANCE.attachmentToMFile(currentAttachment);
        long seekPosition = C.TIME_UNSET;
        if (sharedPlayer != null) {
            int seekWindow = sharedPlayer.getCurrentWindowIndex();
            if (sharedPlayer.isCurrentWindowSeekable()) {
                seekPosition = Math.max(0, sharedPlayer.getCurrentPosition());
            }
            intent.putExtra("seekTo", seekPosition);
            intent.putExtra("seekWindow", seekWindow);
            intent.putExtra("image", currentAttachment.previewURL);
        }
        // Marks the host as having launched an activity, and only the first matching branch runs.
        // ColleagueProfileView also refreshes its wall tab.
        if (adapter.host.get() instanceof ColleagueProfileView) {
            ((ColleagueProfileView) adapter.host.get()).isActivityPerformed = true;
            ((ColleagueProfileView) adapter.host.get()).updateWallTabDetails();
        } else if (adapter.host.get() instanceof BaseActivity) {
            ((BaseActivity) adapter.host.get()).isActivityPerformed = true;
        } else if (adapter.host.get() instanceof ProjectWallScreen) {
            ((ProjectWallScreen) adapter.host.get()).makeActivityPerfromed();
        }
        // The result comes back to the host under request code 4000.
        adapter.host.get().startActivityForResult(intent, 4000);

        // Released only after the seek extras are read, because releasing clears sharedPlayer.
        adapter.releasePlayer();
    }

    /**
     * Same tag rule as toggleVolume; this one is wired to rows whose playback started from a tap.
     */
    public static void toggleVolumeFromTag(AttachmentViewHolder currentHolder, View view) {
        if (sharedPlayer != null) {
            TextAwesome textAwesome;
            boolean tag = (view.getTag() != null && !(boolean) view.getTag());
            if (tag) {
                sharedPlayer.setVolume(1.0f);
                view.setTag(true);
                textAwesome = currentHolder.playerView.findViewById(R.id.mute);
                textAwesome.setText(R.string.fa_volume_up);
            } else {
                sharedPlayer.setVolume(0.0f);
                view.setTag(false);
                textAwesome = currentHolder.playerView.findViewById(R.id.mute);
                textAwesome.setText(R.string.fa_volume_off);
            }
        }
    }

    /**
     * Index-based form of openStreamingForAttachment, used by rows whose playback started from a
     * tap, so position must still be valid in list. It also empties currentUrl, so rebinding the
     * row later does not restart inline playback.
     */
    public static void openStreamingAt(AttachmentRecyclerAdapter adapter, int position, View view) {
        Intent intent = new Intent(adapter.host.get().getApplicationContext(), StreamingView.class);
        intent.putExtra("url", adapter.list.get(position).url);
        intent.putExtra("content_type", adapter.list.get(position).contentType);
        intent.putExtra("streamingUrl", adapter.list.get(position).mobileStreamingUrl);
        intent.putExtra("file_name", adapter.list.get(position).name);
        intent.putExtra("previewURL", adapter.list.get(position).previewURL);
        intent.putExtra("docID", adapter.list.get(position).docId);
        KUtility.INSTANCE.attachmentToMFile(adapter.list.get(position));
        long seekPosition = C.TIME_UNSET;
        if (sharedPlayer != null) {
            int seekWindow = sharedPlayer.getCurrentWindowIndex();
            if (sharedPlayer.isCurrentWindowSeekable()) {
                seekPosition = Math.max(0, sharedPlayer.getCurrentPosition());
            }
            intent.putExtra("seekTo", seekPosition);
            intent.putExtra("seekWindow", seekWindow);
            intent.putExtra("image", adapter.list.get(position).previewURL);
        }

        if (adapter.host.get() instanceof ColleagueProfileView) {
            ((ColleagueProfileView) adapter.host.get()).isActivityPerformed = true;
            ((ColleagueProfileView) adapter.host.get()).updateWallTabDetails();
        } else if (adapter.host.get() instanceof BaseActivity) {
            ((BaseActivity) adapter.host.get()).isActivityPerformed = true;
        } else if (adapter.host.get() instanceof ProjectWallScreen) {
            ((ProjectWallScreen) adapter.host.get()).makeActivityPerfromed();
        }
        adapter.host.get().startActivityForResult(intent, 4000);

        adapter.releasePlayer();

        currentUrl = "";
    }

    /**
     * Scaling for rows in a multi-attachment list. Images under 200px in both dimensions are
     * centered without cropping, and larger ones are cropped with the focus at the top center
     * (0.5, 0). For example, 150x180 is centered and 150x400 is cropped.
     */
    static void applyImageScale(AttachmentRecyclerAdapter adapter, ImageInfo imageInfo, AttachmentViewHolder holder) {
        int imageWidth = imageInfo.getWidth();
        int imageHeight = imageInfo.getHeight();
        if (imageWidth < 200 && imageHeight < 200) {
            holder.thumbnailView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);
        } else {
            holder.thumbnailView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
            holder.thumbnailView.getHierarchy().setActualImageFocusPoint(new PointF(0.5f, 0));
        }
    }

    /**
     * Every row uses one layout; the differences between attachments are applied in
     * onBindViewHolder.
     */
    @NotNull
    @Override
    public AttachmentViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(host.get()).inflate(R.layout.image_with_title_layout, parent, false);

        return new AttachmentViewHolder(view);
    }

    /**
     * Builds one of three kinds of row. Repository references get a 50dp provider icon. Images and
     * videos get a Fresco preview, full width when the list holds a single attachment. Other files
     * get an icon for their type and show their name. A video row that has a converted URL and
     * matches currentUrl takes the shared player over again. A tap reaches onItemClick unless the
     * adapter is read-only.
     */
    @Override
    public void onBindViewHolder(@NotNull final AttachmentViewHolder holder, final int position) {
        Attachment attachment = this.list.get(position);
        int imageWidth = this.imageWidth;

        // A null name counts as a file with no extension.
        boolean isImage = FileUtility.isImage(FileUtility.getExtentionOfFile(attachment.name != null ? attachment.name : ""));
        boolean isVideoAttachment = FileUtility.isVideoAttachment(attachment);
        // Any non-null repositoryType means the file lives in an external store. The provider name
        // is matched ignoring case, and unknown providers get a generic file-reference icon.
        if (attachment.repositoryType != null) {
            holder.thumbnailView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
            holder.thumbnailView.setLayoutParams(thumbLayoutParams);
            // Clearing the URI leaves the placeholder as the only image, so a recycled row does
            // not keep an old preview.
            holder.thumbnailView.setImageURI(Uri.EMPTY);
            if (attachment.repositoryType.equalsIgnoreCase("Sharepoint")) {
                holder.thumbnailView.getHierarchy().setPlaceholderImage(R.drawable.sharepoint);
            } else if (attachment.repositoryType.equalsIgnoreCase("GoogleDocs")) {
                holder.thumbnailView.getHierarchy().setPlaceholderImage(R.drawable.google_docs);
            } else if (attachment.repositoryType.equalsIgnoreCase("Box.Net") || attachment.repositoryType.equalsIgnoreCase("Box")) {
                holder.thumbnailView.getHierarchy().setPlaceholderImage(R.drawable.box_net);
            } else if (attachment.repositoryType.equalsIgnoreCase("DropBox")) {
                holder.thumbnailView.getHierarchy().setPlaceholderImage(R.drawable.drop_box);
            } else if (attachment.repositoryType.equalsIgnoreCase("SkyDrive")) {
                holder.thumbnailView.getHierarchy().setPlaceholderImage(R.drawable.sky_drive);
            } else if (attachment.repositoryType.equalsIgnoreCase("Office365")) {
                holder.thumbnailView.getHierarchy().setPlaceholderImage(R.drawable.office);
            } else {
                holder.thumbnailView.getHierarchy().setPlaceholderImage(R.drawable.mangoapps_file_refrence);
            }
        } else {

            {
                SimpleDraweeView imageView = holder.thumbnailView;
                ImageView playImageView = holder.playImageView;
                Attachment attachmentAt = list.get(position);
                String fileType = FileUtility.getExtentionOfFile(attachmentAt.name);
                int placeHolder = R.drawable.place_holder_bg;
                boolean isVideo = FileUtility.isVideoAttachment(attachmentAt);
                if (isVideo) {
                    playImageView.setVisibility(View.VISIBLE);
                } else {
                    playImageView.setVisibility(View.GONE);
                }
                imageView.getHierarchy().setPlaceholderImage(placeHolder);
                try {
                    // Files that are neither images nor videos show an icon chosen from the
                    // extension in their name.
                    if (!FileUtility.isImage(fileType) && !isVideo) {
                        imageView.setImageURI(Uri.EMPTY);
                        placeHolder = FileUtility.getImageForExtension(attachmentAt.name);
                        imageView.getHierarchy().setPlaceholderImage(placeHolder);

                    } else if (isVideo) {
                        playImageView.setVisibility(View.VISIBLE);
                        String url = attachmentAt.url;

                        // Cache.convertedUrl maps an attachment URL to a converted playable URL.
                        // Without an entry, the row only shows the play badge over its thumbnail.
                        String converted = Cache.convertedUrl.get(url);
                        if (converted == null) {
                            /*
                             * show play view by default
                             */
                            playImageView.setVisibility(View.VISIBLE);
                            imageView.setVisibility(View.VISIBLE);
                            setPlayerVisibility(holder, View.GONE);
                            holder.playImageView.setVisibility(View.VISIBLE);
                            holder.playerView.setVisibility(View.GONE);

                        } else {

                            // The row being bound is the one that was playing. The old player is
                            // released, and a new one plays the converted URL on this holder,
                            // muted with fresh full-screen and mute handlers, as after a tap.
                            if (currentUrl != null && currentUrl.equalsIgnoreCase(url)) {
                                currentHolder = holder;
                                holder.playImageView.setVisibility(View.GONE);
                                holder.playerView.setVisibility(View.VISIBLE);
                                setLoadingIndicator(holder);
                                holder.thumbnailView.setVisibility(View.GONE);
                                // Clearing the player first makes startPlayback create and prepare
                                // a new one instead of only stopping the old one.
                                if (sharedPlayer != null) {
                                    sharedPlayer.release();
                                    sharedPlayer = null;
                                }
                                converted = Cache.convertedUrl.get(url);
                                startPlayback(holder.playerView, converted);
                                adjustPlayerSize(holder);
                                currentUrl = url;
                                holder.playerView.getLocalVisibleRect(visibleRect);

                                holder.playerView.findViewById(R.id.exo_full_screen).setVisibility(View.VISIBLE);
                                holder.playerView.findViewById(R.id.exo_full_screen).setOnClickListener(v -> openStreamingForAttachment(this, attachmentAt, v));
                                /*
                                 * show mute
                                 */
                                holder.playerView.findViewById(R.id.mute).setVisibility(View.VISIBLE);
                                holder.playerView.findViewById(R.id.mute).setOnClickListener(v -> toggleVolume(holder, v));
                                holder.playerView.findViewById(R.id.mute).setTag(false);

                                // A player exists at this point because startPlayback built a new
                                // one after the clear above.
                                sharedPlayer.setVolume(0.0f);
                            } else {
                                // Every other video row is reset to thumbnail and play badge, so a
                                // recycled holder never shows a stale player.
                                holder.playImageView.setVisibility(View.VISIBLE);
                                imageView.setVisibility(View.VISIBLE);
                                holder.playerView.setVisibility(View.GONE);
                                holder.playerView.findViewById(R.id.exo_full_screen).setVisibility(View.GONE);
                            }
                        }
                    } else {

                        playImageView.setVisibility(View.GONE);
                    }
                } catch (Exception ex) {
                    imageView.setImageURI(Uri.EMPTY);
                }
            }
            if (isImage || isVideoAttachment) {
                // -1 means no placeholder has been chosen yet. The choice is stored on the
                // attachment, so the row keeps the same placeholder across rebinds.
                if (attachment.placeHolderID == -1) {
                    attachment.placeHolderID = Utility.getPlaceHoldeImageResourceID();
                }

                // Low-resolution preview used by the image pipeline.
                Uri lowResuri = Uri.EMPTY;
                // A small preview that points at the generic small-icon path is ignored, so only a
                // real small preview becomes the low-resolution stage.
                if (attachment.smallPreviewURL != null && !attachment.smallPreviewURL.contains("/images/mango-icon-small.png"))
                    lowResuri = Uri.parse(attachment.smallPreviewURL);

                // Preview that is actually displayed; falls back to the low-res URI.
                Uri highResuri;
                if (attachment.previewURL != null)
                    highResuri = Uri.parse(attachment.previewURL);
                else {
                    highResuri = lowResuri;
                }

                // Set controller listener to get callbacks for Image load.
                ControllerListener<ImageInfo> controllerListener;
                // A lone attachment is shown at full width and sized from its own dimensions.
                // Several attachments show their placeholder and are cropped by applyImageScale.
                if (list.size() == 1) {

                    String dimensionString = (attachment.previewURL != null ? attachment.previewURL : "");

                    // For a local file preview, the size query is read from extraData instead, and
                    // the low-resolution stage is dropped.
                    if (dimensionString.startsWith("file://")) {
                        lowResuri = Uri.EMPTY;
                        dimensionString = (attachment.extraData != null ? attachment.extraData : "");
                    }

                    // height and width are read as URL parameters. For example,
                    // ...?width=800&height=600 gives an aspect ratio of 800/600 = 1.33, so a
                    // 1020px-wide view becomes about 765px tall.
                    HashMap<String, String> dimensionHashMap = Utility.getParameterFromURL(dimensionString);

                    String height = dimensionHashMap.get("height");
                    String width = dimensionHashMap.get("width");
                    holder.thumbnailView.getLayoutParams().width = imageWidth;

                    if (isImage) {

                        // Without both values the view keeps its layout height until the listener
                        // sizes it from the image once it has loaded.
                        if (height != null && !height.isEmpty() && width != null && !width.isEmpty()) {
                            int h = Integer.parseInt(height);
                            int w = Integer.parseInt(width);

                            holder.thumbnailView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            float aspectRatio = (float) w / (float) h;
                            holder.thumbnailView.setAspectRatio(aspectRatio);

                        }
                    } else {
                        // A video in a lone row gets a square thumbnail, imageWidth on each side,
                        // matching adjustPlayerSize.
                        holder.thumbnailView.getLayoutParams().height = imageWidth;
                    }
                    ((ViewGroup) (holder.thumbnailView.getParent())).setPadding(0, 0, 0, 0);
                    holder.thumbnailView.getHierarchy().setRoundingParams(new RoundingParams().setCornersRadius(0));
                    // Resizes the view from the real pixel sizes of each stage as it arrives, so
                    // the row corrects itself even without size parameters.
                    controllerListener = new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                            super.onFinalImageSet(id, imageInfo, anim);
                            AttachmentRecyclerAdapter.this.applyAspectScale(holder.thumbnailView, imageInfo);
                        }

                        @Override
                        public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                            super.onIntermediateImageSet(id, imageInfo);
                            AttachmentRecyclerAdapter.this.applyAspectScale(holder.thumbnailView, imageInfo);
                        }
                    };

                } else {
                    holder.thumbnailView.getHierarchy().setPlaceholderImage(attachment.placeHolderID);
                    controllerListener = new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                            super.onFinalImageSet(id, imageInfo, anim);
                            applyImageScale(AttachmentRecyclerAdapter.this, imageInfo, holder);
                        }

                        @Override
                        public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                            super.onIntermediateImageSet(id, imageInfo);
                            applyImageScale(AttachmentRecyclerAdapter.this, imageInfo, holder);
                        }
                    };
                }

                // Request the low-res and high-res images together; the placeholder stays if neither loads.
                AbstractDraweeController controller = (Fresco.newDraweeControllerBuilder()).setLowResImageRequest(ImageRequest.fromUri(lowResuri)).setImageRequest(ImageRequest.fromUri(highResuri))
                        .setOldController(holder.thumbnailView.getController())
                        .setAutoPlayAnimations(autoPlayAnimations)
                        .setControllerListener(controllerListener)
                        .build();

                if (controller != null) {
                    holder.thumbnailView.setController(controller);
                }

                // While loading, the placeholder is stretched to fill the view.
                holder.thumbnailView.getHierarchy().setPlaceholderImage(attachment.placeHolderID, ScalingUtils.ScaleType.FIT_XY);

                holder.titleView.setVisibility(View.GONE);

                // Default scale until an image arrives; the controller listeners replace it once
                // the image's size is known.
                holder.thumbnailView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
                holder.thumbnailView.getHierarchy().setActualImageFocusPoint(new PointF(0.5f, 0));
            } else {
                // Rows that are neither images nor videos show the file name beside the fixed 50dp
                // icon.
                holder.titleView.setVisibility(View.VISIBLE);
                holder.thumbnailView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
                holder.thumbnailView.setLayoutParams(thumbLayoutParams);
            }
        }

        holder.titleView.setText(attachment.name != null ? attachment.name : "");

        // position is captured at bind time, so the tap uses the index the row had when it was
        // last bound.
        holder.itemView.setOnClickListener(v -> {

            if (!readOnly) {
                AttachmentRecyclerAdapter.this.onItemClick(v, position, holder);
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }
    public int getPlayPosition() {
        return playPosition;
    }

    /**
     * Scaling for a lone attachment. Images under 200px both ways are centered. Larger ones set
     * the view's aspect ratio to their own and stretch to fill it, which keeps their proportions
     * because the ratios match; 1200x900, for example, gives 1.33. A null info is ignored.
     */
    void applyAspectScale(SimpleDraweeView view, @Nullable ImageInfo imageInfo) {
        if (imageInfo != null) {
            int imageWidth = imageInfo.getWidth();
            int imageHeight = imageInfo.getHeight();
            if (imageWidth < 200 && imageHeight < 200) {
                view.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);
            } else {
                float aspectRatio = (float) imageWidth / (float) imageHeight;
                view.setAspectRatio(aspectRatio);
                view.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
            }
        }
    }

    /**
     * Called by hosts through IReleasePlayer to stop inline video. currentUrl is kept, so
     * cleanUpURL must also run if a rebind should not resume playback.
     */
    @Override
    public void cleanUpPlayer() {
        releasePlayer();
        playPosition = -1;

    }

    @Override
    public void cleanUpURL() {
        currentUrl = "";
    }

    /**
     * Takes the last path segment of the attachment URL and drops any query, so .../files/1a2b?x=1
     * gives 1a2b. It converts that segment with Utility.hexToLong and asks the server for a
     * streaming URL. Any failure, including a null url, is swallowed, and currentUrl is set only
     * when the request was sent.
     */
    public void getStatusOfVideo(Attachment item) {
        try {
            String videoURL = item.url;
            String fileID = videoURL.substring(videoURL.lastIndexOf("/") + 1);

            if (fileID.contains("?")) {
                fileID = fileID.substring(0, fileID.indexOf("?"));
            }
            fileID = Utility.hexToLong(fileID) + "";
            RequestUtility.sendGetVideoStreamingURLRequest(BaseActivity.baseIntsance.get(), fileID, item);

            currentUrl = videoURL;

        } catch (Exception e) {
        }
    }

    /**
     * Only a map that holds a "200" entry is handled. Unless FileUtility.getStatus turns the
     * response code into "304", the returned URL replaces currentUrl and the playing attachment's
     * mobileStreamingUrl. The player is then dropped, and playback restarts on the owning row from
     * a task posted to its view. Returns null in every case.
     */
    @Override
    public MResponse gotResponse(HashMap<String, Object> hm) {
        if (hm.containsKey("200")) {
            final String responseString = "" + hm.get("response_code");
            Log.d("Streaming got response", "Response from server--" + responseString);
            String info = FileUtility.getStatus(responseString);
            Log.d("StreamingViewOld", "info " + responseString);
            if (!info.equals("304")) {
                final String streamingURL = "" + hm.get("200");
                currentUrl = streamingURL;
                if (getPlayPosition() != -1) {
                    list.get(getPlayPosition()).mobileStreamingUrl = streamingURL;
                    if (sharedPlayer != null) {
                        sharedPlayer.release();
                        sharedPlayer = null;
                    }
                } else {
                    // Without a playing index the whole list is rebound instead of updating an
                    // attachment.
                    notifyDataSetChanged();
                }

                // currentHolder must still be set here. The posted restart finds no player and
                // builds a new one that plays the new URL.
                currentHolder.playerView.post(() -> restartPlayback(AttachmentRecyclerAdapter.this));
            }
        }
        return null;
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    /**
     * Each error moves playerState one step along. Example: a tap on a video with a known
     * streaming URL starts at STATUS_INITIAL. The first error asks for a fresh streaming URL, the
     * second plays videoURL, the third asks for a redirection, the fourth asks for the streaming
     * URL again, and the fifth gives up. A tap without a streaming URL starts at STATUS_SECOND and
     * skips the first step. Errors are ignored unless both a player and an owning row exist.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        if (sharedPlayer != null && currentHolder != null) {
            if (playerState == STATUS_INITIAL) {
                playerState = STATUS_SECOND;
                /*
                 * streaming failed, request a new streaming url
                 */
                if (getPlayPosition() != -1) {
                    getStatusOfVideo(list.get(getPlayPosition()));
                } else {
                    notifyDataSetChanged();
                }
                Log.e(AttachmentRecyclerAdapter.class.getSimpleName(), "onPlayerError: STREAMING fail to play ");
            } else if (playerState == STATUS_SECOND) {
                playerState = STATUS_THIRD;
                // The old instance is released and cleared so startPlayback takes its
                // new-player path instead of the stop-and-release path.
                sharedPlayer.release();
                sharedPlayer = null;

                /*
                 * fall back to the video url, empty if missing
                 */
                if ((getPlayPosition()) != -1 && list.get(getPlayPosition()).videoURL == null) {
                    // A missing videoURL becomes empty so that startPlayback receives a string
                    // rather than null.
                    list.get(getPlayPosition()).videoURL = "";
                }
                if (getPlayPosition() != -1) {
                    startPlayback(currentHolder.playerView, list.get(getPlayPosition()).videoURL);
                } else {
                    notifyDataSetChanged();
                }
                Log.e(AttachmentRecyclerAdapter.class.getSimpleName(), "onPlayerError: M3U8 fail to play ");

                /*
                 * request a redirection for the mobile video url or the attachment url
                 */
            } else if (playerState == STATUS_THIRD) {
                playerState = STATUS_LAST;

                if (getPlayPosition() != -1) {
                    Attachment att = list.get(getPlayPosition());
                    String videoURL = att.videoURLMobile;
                    // videoURLMobile is preferred, with the attachment url as fallback. No request
                    // is sent when both are empty, and the state still moves to STATUS_LAST.
                    if (videoURL == null || videoURL.isEmpty()) {
                        videoURL = att.url;
                    }
                    if (videoURL != null && !videoURL.isEmpty()) {
                        CommunicationManager cm = new CommunicationManager();
                        // The redirection answer arrives in gotResponse because this adapter is
                        // passed as the listener.
                        cm.sendRequestForRedirection(att.name, att.contentType, videoURL, AttachmentRecyclerAdapter.this);
                    }
                } else {
                    notifyDataSetChanged();
                }
            } else if (playerState == STATUS_LAST) {
                playerState = 0;
                /*
                 * request the streaming url once more
                 */
                if (getPlayPosition() != -1) {
                    getStatusOfVideo(list.get(getPlayPosition()));

                } else {
                    notifyDataSetChanged();
                }

                Log.e(AttachmentRecyclerAdapter.class.getSimpleName(), "onPlayerError: STATUS_LAST fail to play ");

            } else {
                /*
                 * every fallback failed, stop playback
                 */
                Log.e(AttachmentRecyclerAdapter.class.getSimpleName(), "onPlayerError: fail in all case ");
                // Final failure: the row goes back to its thumbnail and is rebound, and currentUrl
                // is cleared so the rebind does not take the player again.
                setPlayerVisibility(currentHolder, View.GONE);
                releasePlayer();
                currentUrl = "";
                notifyItemChanged(getPlayPosition());
            }
        }
    }

    /**
     * Routes a tap by attachment kind. When box storage is enabled, every file opens in a web
     * viewer. Videos play inline when they can be streamed and otherwise open the download view.
     * All other files open the image pager at this index. When images cannot be shown, an alert
     * about the missing configuration appears instead.
     */
    public void onItemClick(final View viewItem, final int index, final AttachmentViewHolder holder) {
        if (Utility.canShowImage(host.get())) {
            if (feedId != null) {
                boolean isVideo = FileUtility.isVideoAttachment(list.get(index));
                if (host.get() instanceof ColleagueProfileView) {
                    ((ColleagueProfileView) host.get()).isActivityPerformed = true;
                    ((ColleagueProfileView) host.get()).updateWallTabDetails();
                } else if (host.get() instanceof BaseActivity) {
                    ((BaseActivity) host.get()).isActivityPerformed = true;
                }
                // A wall screen embedded under a ProjectDetailsView marks its parent too, and the
                // host is cast to ProjectWallScreen.
                if (host.get().getParent() != null && host.get().getParent() instanceof ProjectDetailsView) {
                    ((ProjectDetailsView) host.get().getParent()).isActivityPerformed = true;
                    ((ProjectWallScreen) host.get()).isKeyPressed = true;
                }
                if (Utility.isBoxStorageEnabled(host.get())) {
                    Attachment attachment = list.get(index);
                    if (attachment != null) {
                        Intent intent = new Intent(host.get().getApplicationContext(), MAWebView.class);
                        // The viewer URL is built from the configured domain and host and the
                        // attachment's id.
                        String url = "https://" + Engage.domain + "." + Engage.url + "/mobile/files/box_viewer?file_id=" + attachment.id;
                        intent.putExtra("url", url);
                        intent.putExtra("title", attachment.name);
                        // Started from the application context, which needs
                        // FLAG_ACTIVITY_NEW_TASK.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        host.get().getApplicationContext().startActivity(intent);
                    } else {
                        MAToast.makeText(host.get(), host.get().getResources().getString(R.string.EXP_MALFORMED_URL), Toast.LENGTH_LONG);
                    }

                } else if (isVideo) {
                    if (Utility.canStreamVideo(list.get(index))) {
                        setPlayerVisibility(holder, View.VISIBLE);
                        setLoadingIndicator(holder);
                        holder.playImageView.setVisibility(View.GONE);


                        /*
                         * Play from the model's streaming url if present;
                         * otherwise request it from the server first.
                         */
                        String attahmentURL = list.get(index).url;
                        // No streaming URL yet: the row shows the spinner, records itself as owner
                        // and index, and asks the server for one. The STATUS_SECOND state means a
                        // later failure falls back to videoURL.
                        if (list.get(index).mobileStreamingUrl == null) {
                            try {
                                playerState = STATUS_SECOND;
                                currentHolder = holder;
                                getStatusOfVideo(list.get(index));
                                currentUrl = attahmentURL;
                                playPosition = index;
                            } catch (Exception e) {
                            }
                        } else {
                            // Any running player is released first, so startPlayback builds a new
                            // one for this row.
                            if (sharedPlayer != null) {
                                releasePlayer();
                                playPosition = -1;
                            }
                            playPosition = index;
                            setPlayerVisibility(holder, View.VISIBLE);
                            setLoadingIndicator(holder);
                            holder.playImageView.setVisibility(View.GONE);
                            holder.playerView.setVisibility(View.VISIBLE);
                            // With a known streaming URL, playback starts at the first fallback
                            // step.
                            playerState = STATUS_INITIAL;
                            startPlayback(holder.playerView, list.get(playPosition).mobileStreamingUrl);
                            adjustPlayerSize(holder);
                            currentHolder = holder;
                            String msb_video_url = Cache.convertedUrl.get(attahmentURL);
                            currentUrl = attahmentURL;
                            viewItem.getLocalVisibleRect(visibleRect);
                            /*
                             * show full screen
                             */
                            holder.playerView.findViewById(R.id.exo_full_screen).setVisibility(View.VISIBLE);
                            // The full-screen and mute controls are rebound to this index and
                            // holder each time playback starts here, and tag false means muted.
                            holder.playerView.findViewById(R.id.exo_full_screen).setOnClickListener(v -> openStreamingAt(this, index, v));
                            /*
                             * show mute
                             */
                            holder.playerView.findViewById(R.id.mute).setVisibility(View.VISIBLE);
                            holder.playerView.findViewById(R.id.mute).setOnClickListener(v -> toggleVolumeFromTag(holder, v));
                            holder.playerView.findViewById(R.id.mute).setTag(false);

                            // Inline playback always starts muted.
                            sharedPlayer.setVolume(0.0f);
                        }
                    } else {
                        // Videos that cannot be streamed are offered for download instead.
                        Utility.createDownloadView(feedOrComment, list.get(index), host.get(), handler, feedId);
                    }
                } else {
                    Intent intent = new Intent(host.get().getApplicationContext(), ImagePageViewerActivity.class);
                    if (feedOrComment instanceof Comment) {
                        String commentId = (((Comment) feedOrComment).id);
                        // Only a positive comment id opens the pager; the pager also gets the
                        // parent feed and the comment's parent id.
                        if (Integer.parseInt(commentId) <= 0) {
                            return;
                        }
                        intent.putExtra("Id", commentId); // commentID
                        intent.putExtra("fromStory", host.get() instanceof ShareStoriesActivity);
                        intent.putExtra("type", 2);
                        intent.putExtra("feedId", feedId); // parent feed id
                        intent.putExtra("commentParentID", ((Comment) feedOrComment).parentID);
                    } else {
                        // Only a positive feed id opens the pager, with the feed id passed as both
                        // the item and its feed.
                        if (Integer.parseInt(feedId) <= 0) {
                            return;
                        }
                        intent.putExtra("feedId", feedId); // feedID
                        intent.putExtra("Id", feedId);
                        intent.putExtra("type", 1);
                    }

                    // The pager opens at the tapped index and also receives the attachment's id.
                    intent.putExtra("position", index);
                    intent.putExtra("attachmentId", ((MModel) list.get(index)).id);
                    // ColleagueProfileView starts the pager for a result under request code 13.
                    // Other hosts launch it from the application context as a new task.
                    if (host.get() instanceof ColleagueProfileView) {
                        host.get().startActivityForResult(intent, 13);
                    } else {

                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        host.get().getApplicationContext().startActivity(intent);
                    }
                }
            }
        } else {
            UiUtility.showAlertDialog(host.get(), host.get().getString(R.string.str_not_logged_into_box), host.get().getString(R.string.str_not_configured));
        }
    }

    /**
     * On STATE_ENDED the row returns to its thumbnail, the player is released, and currentUrl is
     * cleared so the finished video does not restart on rebind. On STATE_READY the spinner and
     * thumbnail are hidden. When the player accepts volume commands, its volume is set again from
     * the mute tag, where true means sound on. The controls are then shown.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == Player.STATE_ENDED) {
            setPlayerVisibility(currentHolder, View.GONE);
            releasePlayer();
            currentUrl = "";
            notifyItemChanged(getPlayPosition());
        } else if (currentHolder != null) {
            if (playbackState == Player.STATE_READY) {
                setPlayerVisibility(currentHolder, View.GONE);
                currentHolder.thumbnailView.setVisibility(View.GONE);
                if (currentHolder.playerView.getPlayer() != null && currentHolder.playerView.getPlayer().isCommandAvailable(Player.COMMAND_SET_VOLUME)) {
                    if (currentHolder.playerView.findViewById(R.id.mute).getTag() != null && (boolean) currentHolder.playerView.findViewById(R.id.mute).getTag()) {
                        currentHolder.playerView.getPlayer().setVolume((float) 1);
                        ((TextAwesome) currentHolder.playerView.findViewById(R.id.mute)).setText(R.string.fa_volume_up);
                        currentHolder.playerView.findViewById(R.id.mute).setTag(true);
                    } else {
                        currentHolder.playerView.getPlayer().setVolume((float) 0);
                        ((TextAwesome) currentHolder.playerView.findViewById(R.id.mute)).setText(R.string.fa_volume_off);
                        currentHolder.playerView.findViewById(R.id.mute).setTag(false);
                    }
                }
                currentHolder.playerView.showController();
            }
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    /**
     * Shuffle, timeline, discontinuity and seek events need no handling here and are passed to the
     * interface defaults.
     */
    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Player.EventListener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        Player.EventListener.super.onTimelineChanged(timeline, manifest, reason);
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    /**
     * Delegates to the application's buildDataSourceFactory and passes the current bandwidthMeter
     * only when asked to; the host's application must be an EngageApp.
     */
    private DataSource.Factory createDataSourceFactory(boolean useBandwidthMeter) {
        return ((EngageApp) host.get().getApplication()).buildDataSourceFactory(useBandwidthMeter ? bandwidthMeter : null);
    }

    /*
     * set visibility of player progress bar
     */
    private void setPlayerVisibility(AttachmentViewHolder holder, int visibility) {
        // Accepts a null holder, so callbacks may pass a currentHolder that has already been
        // cleared.
        if (holder != null && holder.progressView != null) {
            holder.progressView.setVisibility(visibility);
        }
    }

    @Override
    public void onPositionDiscontinuity(@Player.DiscontinuityReason int reason) {
        Player.EventListener.super.onPositionDiscontinuity(reason);
    }

    @Override
    public void onSeekProcessed() {
        Player.EventListener.super.onSeekProcessed();
    }

    /**
     * Resizes only a lone attachment's player, to an imageWidth square matching its video
     * thumbnail; rows in longer lists keep the size from the layout.
     */
    private void adjustPlayerSize(AttachmentViewHolder holder) {
        if (list.size() == 1) {
            holder.playerView.getLayoutParams().width = imageWidth;
            holder.playerView.getLayoutParams().height = imageWidth;
            ((ViewGroup) (holder.playerView.getParent())).setPadding(0, 0, 0, 0);
        }
    }

    /**
     * When the app's package name matches the hard-coded one, the fading-circle drawable is used.
     * Otherwise the default indeterminate drawable is tinted white.
     */
    private void setLoadingIndicator(AttachmentViewHolder holder) {
        if (host.get().getPackageName().equals("com.ms.engage")) {
            ((ProgressBar) holder.progressView.findViewById(R.id.indiacator)).setIndeterminateDrawable(loadingIndicator);
        } else {
            ((ProgressBar) holder.progressView.findViewById(R.id.indiacator)).getIndeterminateDrawable().setColorFilter(new PorterDuffColorFilter(host.get().getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN));
        }
    }

    /**
     * Builds and prepares a player only when sharedPlayer is null. If a player exists, it is
     * stopped and released and nothing is prepared, so callers clear the player first to get
     * playback. Background audio from AudioExoService is stopped before video starts.
     */
    private void startPlayback(PlayerView playerView, String videoURL) {

        if (BaseActivity.baseIntsance != null) {
            AudioExoService.Companion.stopPlaying(BaseActivity.baseIntsance.get());
        }

        // A new meter and a new HLS data source factory are created on every call.
        bandwidthMeter = new DefaultBandwidthMeter.Builder(host.get()).build();
        dataSourceFactory = createDataSourceFactory(true);
        boolean needNewPlayer = (sharedPlayer == null);
        if (currentHolder != null) {
            setPlayerVisibility(currentHolder, View.VISIBLE);
            setLoadingIndicator(currentHolder);
        }
        if (needNewPlayer) {
            // The allocator hands out 64KiB segments and does not trim its memory on reset.
            DefaultAllocator allocator = new DefaultAllocator(
                    false, 64 * 1024);
            // Buffers between 30 and 45 seconds ahead and starts or resumes after 1.5 seconds of
            // buffered media. It keeps 5 seconds behind the playhead, counted from the previous
            // keyframe.
            DefaultLoadControl defaultLoadControl = new DefaultLoadControl.Builder()
                    .setAllocator(allocator)
                    .setBackBuffer(5000, true)
                    .setBufferDurationsMs(30 * 1000, 45 * 1000, 1500, 1500)
                    .createDefaultLoadControl();

            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(host.get());

            trackSelector = new DefaultTrackSelector();
            // The adapter receives state and error callbacks, and the EventLogger receives player
            // events and analytics.
            sharedPlayer = ExoPlayerFactory.newSimpleInstance(host.get(), renderersFactory, trackSelector, defaultLoadControl);
            sharedPlayer.addListener(this);
            eventLogger = new EventLogger(trackSelector);
            sharedPlayer.addListener(eventLogger);
            sharedPlayer.addAnalyticsListener(eventLogger);

            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            sharedPlayer.addListener(this);

            playerView.setPlayer(sharedPlayer);
            // Playback begins as soon as the source is prepared.
            sharedPlayer.setPlayWhenReady(true);
        } else {
            sharedPlayer.stop();
            releasePlayer();
        }

        if (needNewPlayer) {
            BaseMediaSource mediaSource;
            Uri uri = Uri.parse(videoURL);
            // ExoPlayer infers the type from the URI, mainly its path ending: .mpd means DASH,
            // .m3u8 means HLS, .ism means Smooth Streaming, and anything else is progressive.
            int type = Util.inferContentType(uri);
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
                    mediaSource = new ProgressiveMediaSource.Factory(createDataSourceFactory(false))
                            .createMediaSource(uri);
                    break;
                default:
                    throw new IllegalStateException("Unsupported type: " + type);
            }

            // Prepared without resetting the position or the player state.
            sharedPlayer.prepare(mediaSource, false, false);
        }
    }

    /**
     * Does nothing when no player exists. Otherwise it frees the player and its helpers and
     * returns the owning row to thumbnail and play badge. playPosition and currentUrl are left for
     * callers to reset.
     */
    public void releasePlayer() {
        if (sharedPlayer != null) {
            sharedPlayer.release();
            sharedPlayer = null;
            trackSelector = null;
            eventLogger = null;
            if (currentHolder != null) {
                currentHolder.playerView.setVisibility(View.GONE);
                currentHolder.itemView.findViewById(R.id.progressBar).setVisibility(View.GONE);
                currentHolder.thumbnailView.setVisibility(View.VISIBLE);
                currentHolder.playImageView.setVisibility(View.VISIBLE);
            }
            currentHolder = null;
        }
    }

    /**
     * Swaps in a new list and owner, recomputes imageWidth and rebinds every row; the shared
     * player is not touched here.
     */
    public void setData(ArrayList<Attachment> attachmentArrayList, Object feedOrComment, RecyclerView recyclerView) {

        this.list = attachmentArrayList;
        this.feedOrComment = feedOrComment;
        this.recyclerView = recyclerView;
        imageWidth = UiUtility.getDisplayPixelWidth(host.get()) - (this.recyclerView instanceof RecyclerViewTouchEventBlocker ? UiUtility.dpToPx(host.get(), 20) : 0);

        this.notifyDataSetChanged();
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    /**
     * Only a lone attachment uses imageWidth, so only then is the width recomputed for the new
     * display size and the list rebound.
     */
    @Override
    public void notifyAdapterForConfigChange() {
        if (list.size() == 1) {
            imageWidth = UiUtility.getDisplayPixelWidth(host.get()) - (recyclerView instanceof RecyclerViewTouchEventBlocker ? UiUtility.dpToPx(host.get(), 20) : 0);
            notifyDataSetChanged();
        }
    }

    /**
     * Read by the row click listeners when the tap arrives, so it takes effect without rebinding.
     */
    public void setIsReadOnlyView(boolean isReadOnly) {
        this.readOnly = isReadOnly;
    }

    /** A deferred refresh of the whole list, run by RunnableDispatcher. */
    static final class RefreshTask {
        final AttachmentRecyclerAdapter outer;

        RefreshTask(AttachmentRecyclerAdapter outer) {
            this.outer = outer;
        }
    }

    /**
     * Looks up the row's views once. When the adapter shows a reply comment, each thumbnail gets a
     * fixed 250dp square size at creation.
     */
    class AttachmentViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView thumbnailView;
        ImageView playImageView;
        TextView titleView;
        PlayerView playerView;
        View progressView;

        public AttachmentViewHolder(View itemView) {
            super(itemView);
            this.thumbnailView = itemView.findViewById(R.id.attach_image);
            this.titleView = itemView.findViewById(R.id.title);
            playImageView = itemView.findViewById(R.id.play_image);
            progressView = itemView.findViewById(R.id.progressBar);
            playerView = itemView.findViewById(R.id.player_view);
            if (isReplyComment) {
                thumbnailView.getLayoutParams().height = UiUtility.dpToPx(itemView.getContext(), 250);
                thumbnailView.getLayoutParams().width = UiUtility.dpToPx(itemView.getContext(), 250);
            }
        }
    }
}
