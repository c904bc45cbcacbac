package com.ms.engage.ui;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IHttpListener;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.DownloadTransaction;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.profileImageDownloader.ModelDataHolder;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomImageView;
import com.ms.engage.widget.exoplyer2.StreamingView;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

/**
 * <p>Adapter that shows the messages of a conversation.</p>
 *
 */
	public class MessageListAdapter extends BaseAdapter implements
        IFileUploadListener, IFileDownloadListener,
        ImageAvailableNotifier, Player.EventListener, IHttpListener {

	protected static final String TAG;
	protected Activity activity;
	/**
	 * Read at bind time to decide which listeners to attach, and again inside some listeners at
	 * click time. A change fully applies only after the rows are bound again.
	 */
	boolean selectionMode = false;
	protected MConversation chat;
	protected Context context;
	protected ICacheModifiedListener cacheListener;
	protected View.OnClickListener clickListener;
	int lastPosition;
	EngageMMessage currentMessage;
	/**
	 * One flag shared by all rows. A long click sets it, and the touch listeners read and clear it
	 * on the next ACTION_UP.
	 */
	boolean audioActive;
	/**
	 * Static, so all adapter instances share one player. The full-screen handlers read the
	 * position from this shared player, not from the row's own view.
	 */
	private static SimpleExoPlayer player;
	/**
	 * Set to the row position each time a video starts from a bind.
	 */
	public int currentVideoPlayingPostion = 0;
	private DataSource.Factory dataSourceFactory;

    private LayoutTransition layoutTransition;

	Drawable attachmentPlaceHolder = null;
	/**
	 * Replaced on each bind that reaches an attachment preview, so it refers only to the preview
	 * bound last. Download transactions receive this reference.
	 */
	private SoftReference<CustomImageView> previewImageRef;
	private SoftReference<ImageAvailableNotifier> notifierRef;

	Timer progressTimer;
	private int lastPlayPosition;

	private static final DefaultBandwidthMeter bandwidthMeter;

	Rect visibleRect;
	ImageView playButton;

    /**
     * Binds one chat row for a message. Attachments whose fileUploadStatus is 1 or more and not 2
     * are drawn as uploads and the method returns early. Messages with no file, or a file with an
     * empty id, only get their text cleared. Everything else is drawn by fileDownloadStatus. v
     * must be a bubble layout that holds every view id used here. viewID selects the left or right
     * bubble styling, and countView is only used for the sender name and the countdown.
     */
    private void bindMessageView(final EngageMMessage msg, View countView, EngageUser sender, final View v, int viewID, final int position) {
        final MFile mfile;
        // Stays null for left bubbles, so every later use of it is guarded.
        ImageView messgaeAckView = null;
        setTimeText(v, msg.dateTime);
        final TextView msgTv = v.findViewById(R.id.msg_txt);
        if (viewID == R.id.left_chat_bubble) {
            setSenderName(countView, msg);
        } else if (viewID == R.id.right_chat_bubble) {
            messgaeAckView = v.findViewById(R.id.acknowledge);
        }
        CustomImageView previewImage = v.findViewById(R.id.attachment_preview);
        mfile = msg.mfile;
        if (mfile != null) {
            int fileUploadStatus = mfile.fileUploadStatus;

            Log.d(TAG, "message: " + msg + " , message ackStatus: " + msg.ackStatus + ", fileUploadStatus: " + fileUploadStatus);
        }
        // Built once from the cache on the first bind and reused for every row after that.
        if (attachmentPlaceHolder == null) {
            attachmentPlaceHolder = new BitmapDrawable(context.getResources(), Cache.getAttachementPlaceHolder(context));
        }
        String documentURL = "";
        // fileUploadStatus values of 1 or more, except 2, take the upload branch and return at its
        // end. Values of 0, negatives and exactly 2 continue to the download logic.
        if (mfile != null) {
            int fileUploadStatus = mfile.fileUploadStatus;

            if (fileUploadStatus >= 1 && fileUploadStatus != 2) { // attachment whose upload has not succeeded
                if ((mfile != null) && (mfile.contentType).startsWith("video")) {
                    v.findViewById(R.id.play_image).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.video_conversion_txt_view).setVisibility(View.GONE);
                }
                if ((mfile != null) && (mfile.contentType).startsWith("video")) {
                    v.findViewById(R.id.progress_bar_play).setVisibility(View.GONE);
                } else {
                    v.findViewById(R.id.play_image).setVisibility(View.GONE);
                }

                if (msg.type == 2) {
                    bindMessageText(msg, msgTv);

                } else if (msg.type == 16) {
                    msgTv.setText("");
                    msgTv.setVisibility(View.GONE);
                } else {
                    msgTv.setText(Utility.decodeTags(msg.mfile.name));
                    msgTv.setVisibility(View.VISIBLE);
                }

                setFileInfo(msg, v);
                Drawable image = null;
                if (msg.mfile != null) {
                    image = msg.mfile.previewImage;
                    // Rows other than bubbleUIFileType 2 re-read the bitmap from documentUrl on
                    // every bind while uploading. The scaled copy then replaces the stored
                    // previewImage each time.
                    if (msg.bubbleUIFileType != 2) {
                        ArrayList<Bitmap> bitMapList = FileUtility.getRotatedBitamp(msg.mfile.documentUrl);
                        if (bitMapList != null && bitMapList.size() > 0) {

                            BitmapDrawable bitmapDrwble = new BitmapDrawable(context.getResources(), bitMapList.get(0));
                            Bitmap bitmap = bitmapDrwble.getBitmap();
                            // Width and height are both capped at chat_image_max_width, so the
                            // preview fits a square of that size.
                            bitmap = FileUtility.createScaledBitmap(bitmap, (int) context.getResources().getDimension(R.dimen.chat_image_max_width), (int) context.getResources().getDimension(R.dimen.chat_image_max_width));

                            image = new BitmapDrawable(context.getResources(), bitmap);
                            msg.mfile.previewImage = image;
                        }
                    }
                }

                previewImage.setTag(msg);

                if (image != null) {
                    previewImage.setImageDrawable(image);
                    previewImage.setVisibility(View.VISIBLE);
                    v.findViewById(R.id.file_cancel_btn).setVisibility(View.INVISIBLE);
                    if (msg.bubbleUIFileType == 2) {
                        previewImage.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        previewImage.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        previewImage.setImageDrawable(msg.mfile.previewImage);
                        // The left padding goes through dpToPx, but the right 10 is raw pixels.
                        previewImage.setPadding(UiUtility.dpToPx(context, 20), 0, 10, 0);
                        v.findViewById(R.id.audio_play_btn).setVisibility(View.GONE);
                        v.findViewById(R.id.waveView).setVisibility(View.GONE);
                        previewImage.clearColorFilter();
                    } else {
                        previewImage.setPadding(0, 0, 0, 0);
                    }
                } else {
                    previewImage.setPadding(0, 0, 0, 0);

                    // audio attachments
                    if (msg.mfile != null) {
                        String mfileCtypeString = msg.mfile.contentType;
                        if (mfileCtypeString != null && mfileCtypeString.contains("audio")) {
                            previewImage.setImageResource(R.drawable.small_wave);
                            if (viewID == R.id.right_chat_bubble) {
                                previewImage.clearColorFilter();
                            } else {
                                previewImage.setColorFilter(ContextCompat.getColor(context, R.color.wave_orange_color));
                            }
                            previewImage.setVisibility(View.VISIBLE);
                            // messageAckType 3 widens the wave and the preview from 180 dp to 220
                            // dp. The height is 60 dp in both cases.
                            if (msg.messageAckType == 3) {
                                v.findViewById(R.id.waveView).getLayoutParams().width = UiUtility.dpToPx(context, 220);
                                previewImage.getLayoutParams().width = UiUtility.dpToPx(context, 220);
                            } else {
                                v.findViewById(R.id.waveView).getLayoutParams().width = UiUtility.dpToPx(context, 180);
                                previewImage.getLayoutParams().width = UiUtility.dpToPx(context, 180);
                            }
                            previewImage.getLayoutParams().height = UiUtility.dpToPx(context, 60);
                            v.findViewById(R.id.waveView).setVisibility(View.GONE);
                            v.findViewById(R.id.audio_play_btn).setVisibility(View.GONE);
                            v.findViewById(R.id.file_cancel_btn).setVisibility(View.GONE);
                        }
                    }
                }
                // The view may still carry a listener from an earlier bind. An upload in progress
                // is not clickable unless selection mode adds its own listener below.
                previewImage.setOnClickListener(null);
                if (msg.bubbleUIFileType == 2) {
                    v.findViewById(R.id.inner_layout).setOnClickListener(null);
                }
                documentURL = msg.mfile.documentUrl;
                LinearLayout pb = v.findViewById(R.id.attachment_progress);
                LinearLayout ackLayout = v.findViewById(R.id.ack_layout);
                // A row without text moves the ack layout. The bottom margin is 2 raw pixels,
                // while the other three sides are converted.
                if (msgTv.getVisibility() == View.GONE) {
                    LinearLayout.LayoutParams layoutParams = ((LinearLayout.LayoutParams) ackLayout.getLayoutParams());
                    layoutParams.setMargins(Utility.convertPixelToDP(context, 30), Utility.convertPixelToDP(context, 2), Utility.convertPixelToDP(context, 4), 2);
                    ackLayout.setLayoutParams(layoutParams);
                }
                int uploadStatus = msg.mfile.fileUploadStatus;

                // Progress and cancel are shown unless uploadStatus is 3, 1000 or 4 and ackStatus
                // is already 1. In this branch, video and audio never get a progress bar or a
                // cancel button.
                if ((uploadStatus != 3 && uploadStatus != 1000 && uploadStatus != 4) || msg.ackStatus != 1) {
                    if (!msg.mfile.contentType.startsWith("video") && !msg.mfile.contentType.startsWith("audio")) {
                        v.findViewById(R.id.file_cancel_btn).setVisibility(View.VISIBLE);
                        v.findViewById(R.id.download_attachment).setVisibility(View.GONE);
                        // The progress layout is tagged with msg.viewId before the queue manager
                        // receives it.
                        pb.setTag(msg.viewId);
                        TransactionQManager.getInstance().setProgressView(msg, msg.task, pb);
                        pb.setVisibility(View.VISIBLE);
                    } else {
                        v.findViewById(R.id.file_cancel_btn).setVisibility(View.GONE);
                        v.findViewById(R.id.download_attachment).setVisibility(View.GONE);
                        pb.setVisibility(View.GONE);
                    }
                } else {
                    v.findViewById(R.id.file_cancel_btn).setVisibility(View.INVISIBLE);
                    pb.setVisibility(View.GONE);
                    // This changes the model during a bind, so every later bind of this message
                    // sees ackStatus 1.
                    msg.ackStatus = 1;
                    if (messgaeAckView != null) {
                        ackLayout.setVisibility(View.VISIBLE);
                        messgaeAckView.setVisibility(View.VISIBLE);
                        v.findViewById(R.id.acknowledge).setTag(msg);
                        ((View) messgaeAckView.getParent()).setOnClickListener(clickListener);
                    }

                    if (msg.mfile.contentType.startsWith("image") && msg.mfile.fileDownloadStatus == 4 && image == null)
                        v.findViewById(R.id.download_attachment).setVisibility(View.VISIBLE);
                }
                v.findViewById(R.id.download_attachment).setVisibility(View.GONE);

                // The tag is set before the listener, so the cancel flow can read the message from
                // the button it receives.
                v.findViewById(R.id.file_cancel_btn).setTag(msg);
                v.findViewById(R.id.file_cancel_btn).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v1) {
                                handleUploadCancelFlow(v
                                        .findViewById(R.id.file_cancel_btn));
                            }
                        });

                if (selectionMode) {
                    previewImage.setTag(msg);
                    previewImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (selectionMode) {
                                EngageMMessage msg = (EngageMMessage) v.getTag();
                                toggleMessageSelection(MessageListAdapter.this, msg);
                                notifyDataSetChanged();
                            }
                        }
                    });

                    previewImage.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            audioActive = true;

                            return false;
                        }
                    });

                    previewImage.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Returning true on ACTION_UP after a long press skips v.onTouchEvent,
                            // so no click follows the long press. ACTION_DOWN clears the flag, so
                            // a gesture that ended without an UP does not swallow the next tap.
                            if (event.getAction() == MotionEvent.ACTION_UP && audioActive) {
                                audioActive = false;
                                return true;
                            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                audioActive = false;
                            }
                            return v.onTouchEvent(event);
                        }
                    });
                }
                return;
            }
        }
        // An empty id is treated like a message without a file. In that case only the text is
        // cleared.
        if (mfile == null || mfile.id.length() == 0) {
            msgTv.setText("");
            return;
        }

        if (msg.type == 2) {
            bindMessageText(msg, msgTv);
        } else if (msg.type == 16) {
            msgTv.setText(" ");
            msgTv.setVisibility(View.GONE);
        } else {
            msgTv.setText(msg.mfile.name);
            msgTv.setVisibility(View.VISIBLE);
        }

        View msgTxtLayout = v.findViewById(R.id.msg_txt_layout);
        // These are set after setMessageClickListeners, so they replace any long-click or touch
        // listener it put on msgTv.
        setMessageClickListeners(msgTv, msgTxtLayout, position);
        msgTv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                audioActive = true;

                return false;
            }
        });
        msgTv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && audioActive) {
                    audioActive = false;
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    audioActive = false;
                }
                return v.onTouchEvent(event);
            }
        });

        Drawable image = null;
        if (msg.mfile != null) {
            image = msg.mfile.previewImage;
            documentURL = msg.mfile.documentUrl;

            String mfileCtypeString = msg.mfile.contentType;
            if (mfileCtypeString != null && mfileCtypeString.startsWith("video")) {

                if ((msg.mfile.docPreviewUrl).length() == 0 && msg.isVideoConversionShow) {
                    v.findViewById(R.id.video_conversion_txt_view).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.play_image).setVisibility(View.GONE);
                    v.findViewById(R.id.progress_bar_play).setVisibility(View.VISIBLE);
                } else {
                    v.findViewById(R.id.video_conversion_txt_view).setVisibility(View.GONE);
                    v.findViewById(R.id.play_image).setVisibility(View.GONE);
                    v.findViewById(R.id.progress_bar_play).setVisibility(View.GONE);
                }

                // Clearing image sends every video to the video branch below, even when a preview
                // is cached. That branch handles its own preview, conversion state and player.
                image = null;
            } else {
                v.findViewById(R.id.play_image).setVisibility(View.GONE);
                v.findViewById(R.id.video_conversion_txt_view).setVisibility(View.GONE);
            }
            setFileInfo(msg, v);
        }

        if (image != null) {
            previewImage.setImageDrawable(image);
            previewImage.setVisibility(View.VISIBLE);
            if ((msg.mfile.fileUploadStatus == 2) && (msg.mfile.fileDownloadStatus == -1)) {

                previewImageRef = new SoftReference<CustomImageView>(previewImage);
                String mfileCtypeString = msg.mfile.contentType;
                if (mfileCtypeString != null && mfileCtypeString.startsWith("image")) {
                    previewImage.setTag(msg);
                    previewImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            String fileLocation = msg.mfile.localStorageViewPath;
                            if (fileLocation != null && fileLocation.length() > 0) {
                                if (!msg.mfile.isDownloaded) {
                                    if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null) {
                                        BaseActivity.baseIntsance.get().isActivityPerformed = true;
                                    }
                                    FileUtility.openAttachmentWithFileFormat(msg.mfile.localStorageViewPath, FileUtility.getExtentionOfFile(msg.mfile.name), context, 0, null, msg.mfile.contentType);
                                }
                            }
                        }
                    });
                    if (documentURL != null && documentURL.trim().length() != 0) {

                        v.findViewById(R.id.play_image).setVisibility(View.GONE);
                        v.findViewById(R.id.video_conversion_txt_view).setVisibility(View.GONE);
                        v.findViewById(R.id.progress_bar_play).setVisibility(View.GONE);

                        try {
                            // The shared entry in DocsCache.masterDocsList is preferred over
                            // msg.mfile for the status checks. msg.mfile is stored when the id is
                            // absent, so later binds of the same id read the same object.
                            MFile file = DocsCache.masterDocsList.get(((MModel) msg.mfile).id);
                            if (file == null) {
                                file = msg.mfile;
                                DocsCache.masterDocsList.put(file.id, file);
                            }
                            // A download is queued only when images can be shown and
                            // isBoxStorageEnabled is false. When online, the file is queued for a
                            // negative status or status 3. When offline, it is queued only for a
                            // negative status with isDownloaded set. Files already being fetched
                            // from a notification are never queued here.
                            if (Utility.canShowImage(context) && !Utility.isBoxStorageEnabled(context)) {

                                if (Utility.isNetworkAvailable(context) && (file.fileDownloadStatus < 0 || file.fileDownloadStatus == 3) && !file.isFileDownloadingFromNotification) {
                                    DownloadTransaction tran = getDownloadFileTransaction(msg, previewImageRef,true);
                                    TransactionQManager.getInstance().addDownloadAttToQueue(tran, chat);
                                } else if (!Utility.isNetworkAvailable(context) && file.fileDownloadStatus < 0 && file.isDownloaded && !file.isFileDownloadingFromNotification) {
                                    DownloadTransaction tran = getDownloadFileTransaction(msg, previewImageRef,true);
                                    TransactionQManager.getInstance().addDownloadAttToQueue(tran, chat);

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            previewImage.setImageDrawable(attachmentPlaceHolder);
                        }
                    }
                }
            }
        } else if (msg.mfile != null) {

            previewImageRef = new SoftReference<CustomImageView>(previewImage);
            String mfileCtypeString = msg.mfile.contentType;
            if (mfileCtypeString != null && mfileCtypeString.startsWith("video")) {
                String docPreviewUrl = msg.mfile.docPreviewUrl;
                String docId = msg.mfile.id;
                Drawable previewImg = msg.mfile.previewImage;
                // A video without a cached preview falls back to the blank placeholder. The
                // identity check below depends on that drawable.
                Drawable placeHolderDrable = previewImg;
                if (placeHolderDrable == null) {
                    placeHolderDrable = activity.getResources().getDrawable(R.drawable.place_holder_blank_bg);
                    previewImg = placeHolderDrable;
                }
                image = previewImg;

                if (msg.mfile.docPreviewUrl != null && msg.mfile.docPreviewUrl.length() == 0 && msg.isVideoConversionShow) {
                    v.findViewById(R.id.video_conversion_txt_view).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.play_image).setVisibility(View.GONE);
                    v.findViewById(R.id.progress_bar_play).setVisibility(View.VISIBLE);
                } else {
                    v.findViewById(R.id.video_conversion_txt_view).setVisibility(View.GONE);
                    v.findViewById(R.id.play_image).setVisibility(View.GONE);
                    v.findViewById(R.id.progress_bar_play).setVisibility(View.GONE);
                }

                // videoAttchmentsList on the activity records which doc ids already had a
                // thumbnail request. The request goes out only the first time a video with an
                // empty docPreviewUrl is bound, not on every scroll. activity must be an
                // MAComposeScreen, or this cast throws ClassCastException.
                if (Utility.getObjectLocationinVector(((MAComposeScreen) activity).videoAttchmentsList, docId) == -1 && (docPreviewUrl).length() == 0) {
                    ((MAComposeScreen) activity).videoAttchmentsList.add(docId);

                    if (msg.isVideoConversionShow) {
                        v.findViewById(R.id.video_conversion_txt_view).setVisibility(View.VISIBLE);
                        v.findViewById(R.id.progress_bar_play).setVisibility(View.VISIBLE);
                        v.findViewById(R.id.play_image).setVisibility(View.GONE);
                    } else {
                        v.findViewById(R.id.play_image).setVisibility(View.VISIBLE);
                    }
                    RequestUtility.sendGetVideoThumbnailUrlRequest(cacheListener, context, msg);
                } else {
                    if (msg.mfile.docPreviewUrl != null && msg.mfile.docPreviewUrl.length() == 0 && msg.isVideoConversionShow) {
                        v.findViewById(R.id.video_conversion_txt_view).setVisibility(View.VISIBLE);
                        v.findViewById(R.id.play_image).setVisibility(View.GONE);
                        v.findViewById(R.id.progress_bar_play).setVisibility(View.VISIBLE);
                    } else {
                        v.findViewById(R.id.video_conversion_txt_view).setVisibility(View.GONE);
                        v.findViewById(R.id.play_image).setVisibility(View.VISIBLE);
                        v.findViewById(R.id.progress_bar_play).setVisibility(View.GONE);
                    }
                }
                // The cast to BitmapDrawable requires that previewImg came from a bitmap, either
                // the cached preview or the blank placeholder loaded above.
                Bitmap bit = ((android.graphics.drawable.BitmapDrawable) previewImg).getBitmap();
                Bitmap placeHolderBitmap = ((android.graphics.drawable.BitmapDrawable) activity.getResources().getDrawable(R.drawable.place_holder_blank_bg)).getBitmap();

                // Bitmap keeps Object.equals, so both tests compare identity. They hold only while
                // the row still shows the blank placeholder bitmap. The remote preview is
                // requested only in that case, so a preview that has already loaded is not fetched
                // again.
                if (docPreviewUrl.length() != 0 && bit != null && placeHolderBitmap != null && (bit.equals(placeHolderBitmap) || bit == placeHolderBitmap)) {

                    previewImage.setTag(msg);
                    ModelDataHolder modelData = new ModelDataHolder(((MModel) msg.mfile).id, -100);
                    // Only spaces are encoded before building the URL, so "a b.jpg" becomes
                    // "a%20b.jpg". Any other character is passed on as given.
                    docPreviewUrl = docPreviewUrl.replaceAll(" ", "%20");
                    try {
                        URL url = new URL(docPreviewUrl);
                        // previewImageRef was just pointed at this view, so its get() returns it
                        // unless memory pressure cleared the reference. notifierRef must be
                        // assigned before any video row reaches this point, because it is
                        // dereferenced here.
                        previewImage.setImageURL(url, docPreviewUrl, true, attachmentPlaceHolder, notifierRef.get(), modelData, previewImageRef.get(), true, "");
                        previewImage.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        previewImage.setImageDrawable(attachmentPlaceHolder);
                        previewImage.setVisibility(View.VISIBLE);
                    }
                } else if (previewImg != null) {
                    previewImage.setImageDrawable(previewImg);
                    previewImage.setVisibility(View.VISIBLE);
                }

                final SimpleExoPlayerView attachement = v.findViewById(R.id.player_view);

                // isPlaying 1 plays the video inline once a mobileStreamingUrl exists, and 2 shows
                // only the still preview. Any other value auto-starts playback at most once, when
                // isVideoConversionShow is set and a preview URL has arrived.
                if (msg.isPlaying == 1) {

                    // With no streaming URL yet, the thumbnail request is sent at most once per
                    // doc id, and the player is not prepared on this bind.
                    if (Utility.getObjectLocationinVector(((MAComposeScreen) activity).videoAttchmentsList, docId) == -1 && msg.mfile.mobileStreamingUrl != null && msg.mfile.mobileStreamingUrl.length() == 0) {
                        ((MAComposeScreen) activity).videoAttchmentsList.add(docId);
                        RequestUtility.sendGetVideoThumbnailUrlRequest(cacheListener, context, msg);
                    } else {
                        if (msg.mfile.mobileStreamingUrl != null && msg.mfile.mobileStreamingUrl.length() != 0) {
                            currentVideoPlayingPostion = position;
                            // Audio is stopped before the video player is prepared. The audio
                            // branch releases the player before starting audio, so a bind never
                            // starts both.
                            stopAudioPlay(false);
                            preparePlayer(attachement, msg.mfile.mobileStreamingUrl, msg, true, v, false);

                            attachement.setVisibility(View.VISIBLE);
                            previewImage.setVisibility(View.GONE);
                            v.findViewById(R.id.play_image).setVisibility(View.GONE);
                            attachement.requestFocus();
                            attachement.findViewById(R.id.exo_full_screen).setVisibility(View.VISIBLE);
                            attachement.findViewById(R.id.exo_full_screen).setTag(msg);
                            attachement.getVideoSurfaceView().setVisibility(View.VISIBLE);

                            // The handler reads the message from the button's tag, which each bind
                            // replaces, not from the msg captured here. Setting isPlaying to 0
                            // stops the next bind from playing the video inline again.
                            attachement.findViewById(R.id.exo_full_screen).setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    EngageMMessage message = (EngageMMessage) v.getTag();
                                    message.isPlaying = 0;
                                    Intent intent = new Intent(activity.getApplicationContext(), StreamingView.class);
                                    intent.putExtra("videoURL", message.mfile.videoUrl);
                                    intent.putExtra("url", message.mfile.documentUrl);
                                    intent.putExtra("content_type", message.mfile.contentType);
                                    intent.putExtra("file_name", message.mfile.name);
                                    intent.putExtra("streamingUrl", message.mfile.mobileStreamingUrl);
                                    intent.putExtra("convId", (((MModel) (message.conv)).id));
                                    intent.putExtra("messageId", message.id);
                                    intent.putExtra("previewURL", message.mfile.docPreviewUrl);
                                    intent.putExtra("docID", ((MModel) (message.mfile)).id);

                                    if (player != null) {
                                        int seekedWindow = player.getCurrentWindowIndex();
                                        // A negative player position is clamped to 0. A window
                                        // that cannot be seeked sends C.TIME_UNSET. These extras
                                        // are added only while the shared player exists.
                                        long seekedTo = player.isCurrentWindowSeekable() ? Math.max(0, player.getCurrentPosition()) : C.TIME_UNSET;
                                        intent.putExtra("seekTo", seekedTo);
                                        intent.putExtra("seekWindow", seekedWindow);
                                        intent.putExtra("image", message.mfile.docPreviewUrl);
                                    }

                                    if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null) {
                                        BaseActivity.baseIntsance.get().isActivityPerformed = true;
                                    }
                                    activity.startActivityForResult(intent, 4000);
                                }
                            });
                        } else {
                            attachement.setVisibility(View.GONE);
                        }
                    }
                } else if (msg.isPlaying == 2) {
                    attachement.setVisibility(View.GONE);
                    previewImage.setVisibility(View.VISIBLE);
                    v.findViewById(R.id.play_image).setVisibility(View.GONE);
                } else {
                    if (msg.isVideoConversionShow && msg.mfile.docPreviewUrl != null && msg.mfile.docPreviewUrl.length() != 0) {
                        // Clearing the flag and setting isPlaying to 1 makes the next bind of this
                        // message take the inline-playback branch instead of starting again here.
                        msg.isVideoConversionShow = false;
                        currentVideoPlayingPostion = position;
                        stopAudioPlay(false);
                        preparePlayer(attachement, msg.mfile.mobileStreamingUrl, msg, true, v, false);

                        msg.isPlaying = 1;
                        attachement.setVisibility(View.VISIBLE);
                        previewImage.setVisibility(View.GONE);
                        v.findViewById(R.id.play_image).setVisibility(View.GONE);
                        attachement.requestFocus();
                        attachement.findViewById(R.id.exo_full_screen).setVisibility(View.VISIBLE);
                        attachement.findViewById(R.id.exo_full_screen).setTag(msg);
                        attachement.getVideoSurfaceView().setVisibility(View.VISIBLE);

                        attachement.findViewById(R.id.exo_full_screen).setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                EngageMMessage message = (EngageMMessage) v.getTag();
                                message.isPlaying = 0;
                                Intent intent = new Intent(activity.getApplicationContext(), StreamingView.class);
                                intent.putExtra("videoURL", message.mfile.videoUrl);
                                intent.putExtra("url", message.mfile.documentUrl);
                                intent.putExtra("content_type", message.mfile.contentType);
                                intent.putExtra("file_name", message.mfile.name);
                                intent.putExtra("streamingUrl", message.mfile.mobileStreamingUrl);
                                intent.putExtra("previewURL", message.mfile.docPreviewUrl);
                                intent.putExtra("convId", ((MModel) (message.conv)).id);
                                intent.putExtra("messageId", message.id);
                                intent.putExtra("docID", ((MModel) (message.mfile)).id);

                                if (player != null) {
                                    int seekedWindow = player.getCurrentWindowIndex();
                                    long seekedTo = player.isCurrentWindowSeekable() ? Math.max(0, player.getCurrentPosition()) : C.TIME_UNSET;
                                    intent.putExtra("seekTo", seekedTo);
                                    intent.putExtra("seekWindow", seekedWindow);
                                    intent.putExtra("image", message.mfile.docPreviewUrl);
                                }

                                if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null) {
                                    BaseActivity.baseIntsance.get().isActivityPerformed = true;
                                }
                                activity.startActivityForResult(intent, 4000);
                                // This handler releases the shared player after starting the
                                // full-screen activity. The handler in the inline-playback branch
                                // does not.
                                releasePlayer();
                            }
                        });
                    } else {
                        attachement.setVisibility(View.GONE);
                        attachement.getVideoSurfaceView().setVisibility(View.GONE);
                        previewImage.setVisibility(View.VISIBLE);
                    }
                }
            } else if (mfileCtypeString != null && (!mfileCtypeString.startsWith("image"))) {
                ImageView audioImage = v.findViewById(R.id.audio_play_btn);
                if (mfileCtypeString.contains("audio")) {
                    previewImage.setPadding(0, 0, 0, 0);
                    if (msg.messageAckType == 3) {
                        v.findViewById(R.id.waveView).getLayoutParams().width = UiUtility.dpToPx(context, 220);
                        previewImage.getLayoutParams().width = UiUtility.dpToPx(context, 220);
                    } else {
                        v.findViewById(R.id.waveView).getLayoutParams().width = UiUtility.dpToPx(context, 180);
                        previewImage.getLayoutParams().width = UiUtility.dpToPx(context, 180);
                    }

                    previewImage.setImageResource(R.drawable.small_wave);
                    previewImage.getLayoutParams().height = UiUtility.dpToPx(context, 60);
                    // Audio is queued for download when ackStatus is 2 or 3, the device is online,
                    // the status is negative or 3, it is not a notification download, and there is
                    // no local downloaded path. No image reference is passed because the audio row
                    // has no preview to fill.
                    if ((msg.ackStatus == 2 || msg.ackStatus == 3) && Utility.isNetworkAvailable(context) && (msg.mfile.fileDownloadStatus < 0 || msg.mfile.fileDownloadStatus == 3) && !msg.mfile.isFileDownloadingFromNotification &&
                            (msg.mfile.localStorageDownloadedPath == null || msg.mfile.localStorageDownloadedPath.isEmpty())) {
                        DownloadTransaction tran = getDownloadFileTransaction(msg, null,true);
                        TransactionQManager.getInstance().addDownloadAttToQueue(tran, chat);
                        if (viewID == R.id.right_chat_bubble) {
                            previewImage.clearColorFilter();
                        } else {
                            previewImage.setColorFilter(ContextCompat.getColor(context, R.color.wave_orange_color));
                        }
                        previewImage.setVisibility(View.VISIBLE);
                        v.findViewById(R.id.waveView).setVisibility(View.GONE);
                        audioImage.setVisibility(View.GONE);
                    } else if (msg.mfile.localStorageDownloadedPath != null && !msg.mfile.localStorageDownloadedPath.isEmpty()) {
                        audioImage.setVisibility(View.VISIBLE);
                        if (msg.isPlaying == 1) {
                            // Both calls clear the wave image, so the audio views are not drawn
                            // over it during playback.
                            previewImage.setImageResource(0);
                            previewImage.setImageDrawable(null);
                            previewImage.setVisibility(View.GONE);
                            audioImage.setImageResource(viewID == R.id.right_chat_bubble ? R.drawable.pause_white : R.drawable.pause_grey);
                            releasePlayer();
                            startAudioPlayback(v, msg, viewID);
                            // Remembers which row started audio on this bind.
                            lastPlayPosition = position;
                        } else if (msg.isPlaying != 2) {
                            audioImage.setImageResource(viewID == R.id.right_chat_bubble ? R.drawable.play_white : R.drawable.play_grey);
                            if (viewID == R.id.right_chat_bubble) {
                                previewImage.clearColorFilter();
                            } else {
                                previewImage.setColorFilter(ContextCompat.getColor(context, R.color.wave_orange_color));
                            }
                            previewImage.setVisibility(View.VISIBLE);
                            v.findViewById(R.id.waveView).setVisibility(View.GONE);
                        }
                    }
                    v.findViewById(R.id.play_image).setVisibility(View.GONE);
                    v.findViewById(R.id.video_conversion_txt_view).setVisibility(View.GONE);
                } else {
                    previewImage.clearColorFilter();
                    previewImage.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    previewImage.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    v.findViewById(R.id.waveView).setVisibility(View.GONE);
                    audioImage.setVisibility(View.GONE);
                    previewImage.setImageResource(0);
                    // default preview icon for the file type
                    msg.mfile.previewImage = activity.getResources().getDrawable(FileUtility.getChatImageFromExtension(msg.mfile.name));
                    previewImage.setImageDrawable(msg.mfile.previewImage);
                    previewImage.setVisibility(View.VISIBLE);
                    v.findViewById(R.id.play_image).setVisibility(View.GONE);
                    v.findViewById(R.id.video_conversion_txt_view).setVisibility(View.GONE);
                }
            } else {
                // The placeholder stays visible until a queued download fills the preview through
                // previewImageRef.
                previewImage.setImageDrawable(attachmentPlaceHolder);
                previewImage.setVisibility(View.VISIBLE);
                previewImage.setTag(msg);
                if (documentURL != null && documentURL.trim().length() != 0) {
                    v.findViewById(R.id.play_image).setVisibility(View.GONE);
                    v.findViewById(R.id.video_conversion_txt_view).setVisibility(View.GONE);

                    try {
                        MFile file = DocsCache.masterDocsList.get(((MModel) msg.mfile).id);

                        if (file == null) {
                            file = msg.mfile;
                            DocsCache.masterDocsList.put(file.id, file);

                        }
                        if (Utility.canShowImage(context) && !Utility.isBoxStorageEnabled(context)) {
                            if (Utility.isNetworkAvailable(context) && (file.fileDownloadStatus < 0 || file.fileDownloadStatus == 3) && !file.isFileDownloadingFromNotification) {
                                DownloadTransaction tran = getDownloadFileTransaction(msg, previewImageRef,true);
                                TransactionQManager.getInstance().addDownloadAttToQueue(tran, chat);

                            } else if (!Utility.isNetworkAvailable(context) && file.isDownloaded && file.fileDownloadStatus < 0 && !file.isFileDownloadingFromNotification) {
                                DownloadTransaction tran = getDownloadFileTransaction(msg, previewImageRef,true);
                                TransactionQManager.getInstance().addDownloadAttToQueue(tran, chat);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        previewImage.setImageDrawable(attachmentPlaceHolder);
                    }
                }
            }
        }

		LinearLayout pb = v.findViewById(R.id.attachment_progress);
		LinearLayout ackLayout = v.findViewById(R.id.ack_layout);
		if (msgTv.getVisibility() == View.GONE) {
			LinearLayout.LayoutParams layoutParams = ((LinearLayout.LayoutParams) ackLayout.getLayoutParams());
			layoutParams.setMargins(Utility.convertPixelToDP(context, 30), Utility.convertPixelToDP(context, 2), Utility.convertPixelToDP(context, 4), 2);
			ackLayout.setLayoutParams(layoutParams);
		}
		// The download state has three cases: -1, 1, and all other values. In this switch the
		// content type and bubbleUIFileType only choose the icon and padding.
		if (msg.mfile.fileDownloadStatus == -1) {
			pb.setVisibility(View.GONE);
			ackLayout.setVisibility(View.VISIBLE);
			if (messgaeAckView != null)
				messgaeAckView.setVisibility(View.VISIBLE);
			previewImage.setTag(msg);
			previewImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (selectionMode) {
						toggleMessageSelection(MessageListAdapter.this, msg);
						notifyDataSetChanged();
					} else {
						if (!Utility.canShowImage(context)) {
							UiUtility.showAlertDialog(activity, context.getString(R.string.str_not_logged_into_box), context.getString(R.string.str_not_configured));
						} else {
							 handleDownloadFlow(v);
							 // Runs only when the sender is not Engage.felixId, messageAckType is
							 // 3 and a file exists. For videos it sets fileDownloadStatus to 2
							 // before the countdown starts on countView.
							 if (!msg.sender.equals(Engage.felixId) && msg.messageAckType == 3 && msg.mfile != null) {

								 if (msg.mfile.contentType.startsWith("video"))
									 msg.mfile.fileDownloadStatus = 2;

								 startCountdown((TextView) countView.findViewById(R.id.ack_count_text), msg, countView, position);
								 ((TextView) countView.findViewById(R.id.ack_count_text)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_delete_selector, 0, 0);
								 (countView.findViewById(R.id.ack_count_text)).setVisibility(View.VISIBLE);
							 }
						}

					}
				}
			});
			previewImage.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					audioActive = true;
					return false;
				}
			});
			previewImage.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP && audioActive) {
						audioActive = false;
						return true;
					} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
						audioActive = false;
					}
					return v.onTouchEvent(event);
				}
			});

			// File bubbles that are not audio get the icon for their extension. The whole inner
			// layout becomes the tap target, so tapping anywhere in the bubble starts the download
			// flow.
			if (msg.bubbleUIFileType == 2) {

				if (msg.mfile.contentType != null && !msg.mfile.contentType.contains("audio")) {
					previewImage.clearColorFilter();
					previewImage.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
					previewImage.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
					v.findViewById(R.id.waveView).setVisibility(View.GONE);
					v.findViewById(R.id.audio_play_btn).setVisibility(View.GONE);
					previewImage.setImageResource(0);
					// default preview icon for the file type
					msg.mfile.previewImage = activity.getResources().getDrawable(FileUtility.getChatImageFromExtension(msg.mfile.name));
					previewImage.setImageDrawable(msg.mfile.previewImage);
					previewImage.setPadding(UiUtility.dpToPx(context, 20), 0, 10, 0);
					previewImage.setVisibility(View.VISIBLE);
				}
				v.findViewById(R.id.inner_layout).setTag(msg);
				v.findViewById(R.id.inner_layout).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						if (selectionMode) {
							EngageMMessage msg = (EngageMMessage) view.getTag();
							toggleMessageSelection(MessageListAdapter.this, msg);
							notifyDataSetChanged();
						} else {
							if (!Utility.canShowImage(context)) {
								UiUtility.showAlertDialog(activity, context.getString(R.string.str_not_logged_into_box), context.getString(R.string.str_not_configured));
							} else {
								EngageMMessage msg = (EngageMMessage) view.getTag();
								String mfileCtypeString = msg.mfile.contentType;
								if (msg.bubbleUIFileType == 2 && mfileCtypeString != null && !mfileCtypeString.contains("audio")) {
									v.findViewById(R.id.audio_play_btn).setVisibility(View.GONE);
								}
								handleDownloadFlow(view);
							}
						}
					}

				});
				v.findViewById(R.id.inner_layout).setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						audioActive = true;
						return false;
					}
				});
				v.findViewById(R.id.inner_layout).setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP && audioActive) {
							audioActive = false;
							return true;
						} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
							audioActive = false;
						}
						return v.onTouchEvent(event);
					 }
                 });
             }
             // The cancel button is hidden in this state but still wired, so showing it later
             // needs no new listener.
             v.findViewById(R.id.file_cancel_btn).setVisibility(View.GONE);
             v.findViewById(R.id.file_cancel_btn).setTag(msg);
             v.findViewById(R.id.file_cancel_btn).setOnClickListener(
                     new View.OnClickListener() {
                         @Override
                         public void onClick(View v1) {
                             handleDownloadCancelFlow(v
                                     .findViewById(R.id.file_cancel_btn));
                         }
                     });

         } else if (msg.mfile.fileDownloadStatus == 1) {
             v.findViewById(R.id.download_attachment).setVisibility(View.GONE);
             String mfileCtypeString = msg.mfile.contentType;
             if (mfileCtypeString != null && mfileCtypeString.startsWith("image") && msg.mfile.isDownloaded) {
                 v.findViewById(R.id.file_cancel_btn).setVisibility(View.INVISIBLE);
                 pb.setVisibility(View.GONE);
                 ackLayout.setVisibility(View.VISIBLE);
                 if (messgaeAckView != null)
                     messgaeAckView.setVisibility(View.VISIBLE);
             } else {
                 // An image whose fromUserId equals Engage.felixId and whose fileUploadStatus is 2
                 // shows no progress, even with status 1. The assignment re-reads contentType for
                 // the checks that follow.
                 if (msg.mfile.fromUserId.equals(Engage.felixId) && msg.mfile.fileUploadStatus == 2 && (mfileCtypeString = msg.mfile.contentType) != null && mfileCtypeString.startsWith("image")) {
                     v.findViewById(R.id.file_cancel_btn).setVisibility(View.INVISIBLE);
                     pb.setVisibility(View.GONE);
                     ackLayout.setVisibility(View.VISIBLE);
                     if (messgaeAckView != null)
                         messgaeAckView.setVisibility(View.VISIBLE);

                 } else {
                     if ((mfileCtypeString = msg.mfile.contentType) != null && mfileCtypeString.contains("audio")) {

                         v.findViewById(R.id.file_cancel_btn).setVisibility(View.GONE);
                         // The 20 here is raw pixels, not dp. Audio and other rows get no padding.
                         pb.setPadding(0, 0, 0, 0);
                     } else if (msg.bubbleUIFileType == 2) {
                         pb.setPadding(20, 0, 0, 0);
                     } else {
                         pb.setPadding(0, 0, 0, 0);
                     }
                     v.findViewById(R.id.file_cancel_btn).setVisibility(View.VISIBLE);
                     ackLayout.setVisibility(View.VISIBLE);
                     pb.setTag(msg.viewId);
                     TransactionQManager tranQueue = TransactionQManager.getInstance();
                     // The progress layout is handed to the queue manager together with msg.task.
                     // It is made visible only after that.
                     tranQueue.setDownloadProgressView(msg, msg.task, pb);
                     pb.setVisibility(View.VISIBLE);
                 }

                 if (msg.bubbleUIFileType == 2) {
                     if (msg.mfile.contentType != null && !msg.mfile.contentType.contains("audio")) {
                         previewImage.clearColorFilter();
                         previewImage.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                         previewImage.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                         v.findViewById(R.id.waveView).setVisibility(View.GONE);
                         v.findViewById(R.id.audio_play_btn).setVisibility(View.GONE);
                         previewImage.setImageResource(0);
                         // default preview icon for the file type
                         msg.mfile.previewImage = activity.getResources().getDrawable(FileUtility.getChatImageFromExtension(msg.mfile.name));
                         previewImage.setImageDrawable(msg.mfile.previewImage);
                         previewImage.setPadding(UiUtility.dpToPx(context, 20), 0, 10, 0);
                         previewImage.setVisibility(View.VISIBLE);
                     } else {
                         previewImage.setPadding(0, 0, 0, 0);
                         if (msg.messageAckType == 3) {
                             v.findViewById(R.id.waveView).getLayoutParams().width = UiUtility.dpToPx(context, 220);
                             previewImage.getLayoutParams().width = UiUtility.dpToPx(context, 220);
                         } else {
                             v.findViewById(R.id.waveView).getLayoutParams().width = UiUtility.dpToPx(context, 180);
                             previewImage.getLayoutParams().width = UiUtility.dpToPx(context, 180);
                         }

                         previewImage.setImageResource(R.drawable.small_wave);
                         previewImage.getLayoutParams().height = UiUtility.dpToPx(context, 60);
                         v.findViewById(R.id.audio_play_btn).setVisibility(View.GONE);
                         if (viewID == R.id.right_chat_bubble) {
                             previewImage.clearColorFilter();
                         } else {
                             previewImage.setColorFilter(ContextCompat.getColor(context, R.color.wave_orange_color));
                         }
                         previewImage.setVisibility(View.VISIBLE);
                         v.findViewById(R.id.waveView).setVisibility(View.GONE);
                         v.findViewById(R.id.play_image).setVisibility(View.GONE);
                     }
                 }
             }
             v.findViewById(R.id.file_cancel_btn).setTag(msg);
             v.findViewById(R.id.file_cancel_btn).setOnClickListener(
                     new View.OnClickListener() {
                         @Override
                         public void onClick(View v1) {
                             handleDownloadCancelFlow(v
                                     .findViewById(R.id.file_cancel_btn));
                         }
                     });
             previewImage.setTag(msg);
             // While a download is in progress, a tap on the preview acts only in selection mode.
             // Otherwise the listener is cleared, so tapping does nothing.
             if (selectionMode) {
                 previewImage.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         if (selectionMode) {
                             EngageMMessage msg = (EngageMMessage) v.getTag();
                             toggleMessageSelection(MessageListAdapter.this, msg);
                             notifyDataSetChanged();
                         }
                     }
                 });
                 previewImage.setOnLongClickListener(new View.OnLongClickListener() {
                     @Override
                     public boolean onLongClick(View v) {
                         audioActive = true;
                         return false;
                     }
                 });
                 previewImage.setOnTouchListener(new View.OnTouchListener() {
                     @Override
                     public boolean onTouch(View v, MotionEvent event) {
                         if (event.getAction() == MotionEvent.ACTION_UP && audioActive) {
                             audioActive = false;
                             return true;
                         } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                             audioActive = false;
                         }
                         return v.onTouchEvent(event);
                     }
                 });
             } else {
                 previewImage.setOnClickListener(null);
             }
         } else {
             v.findViewById(R.id.download_attachment).setVisibility(View.GONE);
             // The download icon appears only for a status 4 image with no cached preview. Every
             // other case keeps it hidden.
             if (msg.mfile.fileDownloadStatus == 4 && msg.mfile.contentType.startsWith("image") && image == null) {
                 v.findViewById(R.id.download_attachment).setVisibility(View.VISIBLE);
             }
             v.findViewById(R.id.file_cancel_btn).setVisibility(View.GONE);
             pb.setVisibility(View.GONE);
             ackLayout.setVisibility(View.VISIBLE);
             if (messgaeAckView != null)
                 messgaeAckView.setVisibility(View.VISIBLE);
             previewImage.setVisibility(View.VISIBLE);

             previewImage.setTag(msg);
             previewImage.setOnClickListener(new View.OnClickListener() {

                 @Override
                 public void onClick(View view) {
                     if (selectionMode) {
                         EngageMMessage msg = (EngageMMessage) view.getTag();
                         toggleMessageSelection(MessageListAdapter.this, msg);
                         notifyDataSetChanged();
                     } else {

                         if (!Utility.canShowImage(context)) {
                             UiUtility.showAlertDialog(activity, context.getString(R.string.str_not_logged_into_box), context.getString(R.string.str_not_configured));
                         } else {
                             EngageMMessage msg = (EngageMMessage) view.getTag();
                             String mfileCtypeString = msg.mfile.contentType;
                             if (msg.bubbleUIFileType == 2 && mfileCtypeString != null && !mfileCtypeString.contains("audio")) {
                                 v.findViewById(R.id.audio_play_btn).setVisibility(View.GONE);
                             }
                             handleDownloadFlow(view);
                         }
                     }
                 }
             });

             previewImage.setOnLongClickListener(new View.OnLongClickListener() {
                 @Override
                 public boolean onLongClick(View v) {
                     audioActive = true;
                     return false;
                 }
             });
             previewImage.setOnTouchListener(new View.OnTouchListener() {
                 @Override
                 public boolean onTouch(View v, MotionEvent event) {
                     if (event.getAction() == MotionEvent.ACTION_UP && audioActive) {
                         audioActive = false;
                         return true;
                     } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                         audioActive = false;
                     }
                     return v.onTouchEvent(event);
                 }
             });
             if (msg.bubbleUIFileType == 2) {
                 if (msg.mfile.contentType != null && !msg.mfile.contentType.contains("audio")) {
                     previewImage.clearColorFilter();
                     previewImage.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                     previewImage.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                     v.findViewById(R.id.waveView).setVisibility(View.GONE);
                     v.findViewById(R.id.audio_play_btn).setVisibility(View.GONE);
                     previewImage.setImageResource(0);
                     // default preview icon for the file type
                     msg.mfile.previewImage = activity.getResources().getDrawable(FileUtility.getChatImageFromExtension(msg.mfile.name));
                     previewImage.setImageDrawable(msg.mfile.previewImage);
                     previewImage.setPadding(UiUtility.dpToPx(context, 20), 0, 10, 0);
                     previewImage.setVisibility(View.VISIBLE);
                 }
                 v.findViewById(R.id.inner_layout).setTag(msg);
                 v.findViewById(R.id.inner_layout).setOnClickListener(new View.OnClickListener() {

                     @Override
                     public void onClick(View view) {

                         if (selectionMode) {
                             toggleMessageSelection(MessageListAdapter.this, msg);
                             notifyDataSetChanged();
                         } else {
                             if (!Utility.canShowImage(context)) {
                                 UiUtility.showAlertDialog(activity, context.getString(R.string.str_not_logged_into_box), context.getString(R.string.str_not_configured));
                             } else {
                                 EngageMMessage msg = (EngageMMessage) view.getTag();
                                 String mfileCtypeString = msg.mfile.contentType;
                                 if (msg.bubbleUIFileType == 2 && mfileCtypeString != null && !mfileCtypeString.contains("audio")) {
                                     v.findViewById(R.id.audio_play_btn).setVisibility(View.GONE);
                                 }
                                 handleDownloadFlow(view);
                             }
                         }
                     }
                 });
                 v.findViewById(R.id.inner_layout).setOnLongClickListener(new View.OnLongClickListener() {
                     @Override
                     public boolean onLongClick(View v) {
                         audioActive = true;
                         return false;
                     }
                 });
                 v.findViewById(R.id.inner_layout).setOnTouchListener(new View.OnTouchListener() {
                     @Override
                     public boolean onTouch(View v, MotionEvent event) {
                         if (event.getAction() == MotionEvent.ACTION_UP && audioActive) {
                             audioActive = false;
                             return true;
                         } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                             audioActive = false;
                         }
                         return v.onTouchEvent(event);
                     }
                 });
             }
             v.findViewById(R.id.file_cancel_btn).setTag(msg);
             v.findViewById(R.id.file_cancel_btn).setOnClickListener(
                     new View.OnClickListener() {
                         @Override
                         public void onClick(View v1) {
                             handleDownloadCancelFlow(v
                                     .findViewById(R.id.file_cancel_btn));
                         }
                     });
         }
         // This runs last and overrides every earlier visibility choice for previewImage. Only a
         // video with isPlaying 1 stays hidden, because the player view sits in its place.
         String contentType = msg.mfile.contentType;
         if (contentType != null && contentType.startsWith("video") && msg.isPlaying == 1) {
             previewImage.setVisibility(View.GONE);
         } else {
             previewImage.setVisibility(View.VISIBLE);
         }
    }
}
