package com.ms.engage.ui;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.profileImageDownloader.ModelDataHolder;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomImageView;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.WaveFormView;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.ArrayList;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

/**
 * Chat list adapter that also receives file download, upload and image-availability callbacks for
 * the rows it binds.
 */
public class MessageListRecyclerView extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements IFileDownloadListener, IFileUploadListener, ImageAvailableNotifier {

    private ImageView playIcon;
    private WaveFormView waveFormView;
    private int playingPosition;
    private RecyclerView.ViewHolder playingHolder;
    private boolean faded;
    private int holderPosition;
    int playingMediaType;
    /**
     * A single field shared by all rows. Each bind overwrites it before queueing a download or
     * loading a preview, so it points at the preview view of the row bound last. The soft
     * reference lets that view be collected while a transfer is queued.
     */
    private SoftReference<CustomImageView> imageViewRef;
    private LayoutTransition layoutTransition;
    private CustomImageView currentImageView;
    private EngageMMessage currentMessage;
    public int currentVideoPlayingPostion = 0;
    Drawable leftImageDrawable = null;
    private boolean headerbarShown = false;
    private boolean audioFlag = false;
    Handler handler;
    private boolean isTaskOn;
    private boolean composeHintPending;
    protected Context context;
    protected MConversation chat;
    private ClickRouter effectListener;
    protected View.OnClickListener clickListener;
    protected Activity activity;
    protected ICacheModifiedListener cacheListener;
    private SoftReference<ImageAvailableNotifier> imageNotifierRef;
    private MediaPlayer mediaPlayer;

    /**
     * Binds an image attachment row. A received or settled file may be opened or downloaded, while
     * an outgoing file shows upload progress with a cancel button.
     */
    private void bindImageChatItem(RightImageChatItemHolder holderImg, EngageMMessage chatMessage,
                                   int currentPosition) {
        applyCardRadius(holderImg.innerLayout);

        holderImg.rootView.setVisibility(View.VISIBLE);
        showComposeHintOnce(currentPosition, (ViewGroup) holderImg.rootView);
        configureSelectionMode(chatMessage, (ViewGroup) holderImg.rootView, holderImg.checkBox);

        // hide attachment progress by default
        holderImg.attachmentProgressLayout.setVisibility(View.GONE);

        // Built once on first bind and reused by every row as the placeholder and as the fallback
        // after a failed download or preview load.
        if (leftImageDrawable == null) {
            leftImageDrawable = new BitmapDrawable(context.getResources(),
                    Cache.getAttachementPlaceHolder(context));
        }

        holderImg.rootView.setTag(chatMessage);

        EngageUser otherUser = null;
        if (chatMessage.sender != null) {
            otherUser = Engage.myUser;
        }

        updateAckStatusIcon(chatMessage, holderImg.acknowledgeIcon, holderImg.failVisibilityLayout, holderImg.innerLayout);

        // ── ack status & text ──
        bindAckStatus(chatMessage, holderImg.messageTextLayout, holderImg.ackCountText, holderImg.ackVisibilityLayout, holderImg.bottomText, holderImg.messageText, holderImg.ackTimeText);
        holderImg.messageTextLayout.setVisibility(View.VISIBLE);
        setAckBottomMessage(chatMessage, holderImg.bottomText, holderImg.messageText, holderImg.separatorView);

        bindTextMessageClick(chatMessage, holderImg.ackLayout, holderImg.messageText, holderImg.rootView);

        // timestamp
        setTimeText(holderImg.timeText, chatMessage.dateTime);

        // reaction views
        bindReactionViews(chatMessage, holderImg.reactionViewHolder, holderImg.likeImage, holderImg.superLikeImage, holderImg.hahaImage, holderImg.yayImage, holderImg.wowImage, holderImg.sadImage, holderImg.reactionCountText);

        // Rows whose mfile is null, has an upload status below 1 or exactly 2 take this branch,
        // which fetches and opens the attachment. Any other status (1, 3, 4, 1000 and so on) takes
        // the upload branch, which builds its preview from the local documentUrl.
        if (chatMessage.mfile == null
                || (chatMessage.mfile.fileUploadStatus < 1)
                || chatMessage.mfile.fileUploadStatus == 2) {

            // ── file name text ──
            bindFileNameText(chatMessage, holderImg.messageText);
            bindTextClickListeners(holderImg.messageText, holderImg.messageTextLayout, currentPosition);
            bindMessageTextLongClick(holderImg.messageText);
            bindMessageTextLongClick(holderImg.messageText);

            Drawable localImagePreview = chatMessage.mfile.previewImage;
            String docUrl = chatMessage.mfile.documentUrl;

            if (localImagePreview != null) {
                holderImg.attachmentPreview
                        .setImageDrawable(localImagePreview);
                // Opening on click and download queueing apply only when the upload status is 2
                // and nothing has been downloaded yet (status -1).
                if (chatMessage.mfile.fileUploadStatus == 2 && chatMessage.mfile.fileDownloadStatus == -1) {
                    imageViewRef = new SoftReference<>(holderImg.attachmentPreview);
                    holderImg.attachmentPreview.setTag(chatMessage);

                    holderImg.attachmentPreview.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            EngageMMessage chatMsg = (EngageMMessage) view.getTag();
                            // The attachment opens only when a non-empty local path exists and the
                            // file is not flagged isDownloaded.
                            if (chatMsg.mfile.localStorageViewPath != null
                                    && chatMsg.mfile.localStorageViewPath.length() > 0
                                    && !chatMsg.mfile.isDownloaded) {
                                if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
                                    BaseActivity.baseIntsance.get().isActivityPerformed = true;
                                // CHECK PERMISSIONS FIRST
                                if (PermissionUtil.checkStoragePermission((BaseActivity) context)) {
                                    FileUtility
                                            .openAttachmentWithFileFormat(
                                                    chatMsg.mfile.localStorageViewPath,
                                                    FileUtility
                                                            .getExtentionOfFile(chatMsg.mfile.name),
                                                    context, 0, null, chatMsg.mfile.contentType);
                                } else {
                                    PermissionUtil.checkStoragePermission((BaseActivity) context);
                                }
                            }


                        }
                    });

                    if (docUrl != null && docUrl.trim().length() != 0) {
                        try {
                            // Status checks below read the DocsCache entry, not chatMessage.mfile.
                            // When no entry exists for this id, this message's mfile is
                            // registered, so later binds of the same file see one shared object.
                            MFile file = (MFile) DocsCache.masterDocsList.get(((MModel) chatMessage.mfile).id);
                            if (file == null) {
                                file = chatMessage.mfile;
                                DocsCache.masterDocsList.put(file.id, file);
                            }
                            if (Utility.canShowImage(context) && !Utility.isBoxStorageEnabled(context)) {
                                // When online, a download is queued if the status is negative or 3
                                // and no notification download is running. When offline, one is
                                // queued only for a file already marked downloaded with a negative
                                // status.
                                if (Utility.isNetworkAvailable(context)
                                        && (file.fileDownloadStatus < 0 || file.fileDownloadStatus == 3)
                                        && !file.isFileDownloadingFromNotification) {
                                    if (PermissionUtil.checkStoragePermission(context)) {
                                        TransactionQManager.getInstance().addDownloadAttToQueue(
                                                getDownloadFileTransaction(
                                                        chatMessage, imageViewRef, true),
                                                chat);
                                    }

                                } else if (!Utility.isNetworkAvailable(context)
                                        && file.fileDownloadStatus < 0 && file.isDownloaded
                                        && !file.isFileDownloadingFromNotification && PermissionUtil.checkStoragePermission(context)) {
                                    TransactionQManager.getInstance().addDownloadAttToQueue(
                                            getDownloadFileTransaction(
                                                    chatMessage, imageViewRef, true),
                                            chat);

                                }
                            }
                        } catch (Exception e_) {
                            e_.printStackTrace();
                            holderImg.attachmentPreview
                                    .setImageDrawable(leftImageDrawable);
                        }
                    }

                }

            } else {

                imageViewRef = new SoftReference<>(holderImg.attachmentPreview);
                // Clearing first makes the ImageView re-apply the shared placeholder even if it
                // already holds that same drawable instance, because setting an identical drawable
                // is ignored.
                holderImg.attachmentPreview.setImageDrawable(null);
                holderImg.attachmentPreview
                        .setImageDrawable(leftImageDrawable);
                holderImg.attachmentPreview.setVisibility(View.VISIBLE);
                holderImg.attachmentPreview.setTag(chatMessage);
                if (docUrl != null && docUrl.trim().length() != 0) {
                    try {
                        MFile file = (MFile) DocsCache.masterDocsList.get(((MModel) chatMessage.mfile).id);
                        if (file == null) {
                            file = chatMessage.mfile;
                            DocsCache.masterDocsList.put(file.id, file);
                        }
                        if (Utility.canShowImage(context) && !Utility.isBoxStorageEnabled(context)) {
                            if (Utility.isNetworkAvailable(context)) {
                                if ((file.fileDownloadStatus < 0 || file.fileDownloadStatus == 3)
                                        && !file.isFileDownloadingFromNotification && PermissionUtil.checkStoragePermission(context)) {
                                    TransactionQManager.getInstance().addDownloadAttToQueue(
                                            getDownloadFileTransaction(
                                                    chatMessage, imageViewRef, true),
                                            chat);

                                }
                            } else if (file.isDownloaded && file.fileDownloadStatus < 0
                                    && !file.isFileDownloadingFromNotification && PermissionUtil.checkStoragePermission(context)) {
                                TransactionQManager.getInstance().addDownloadAttToQueue(
                                        getDownloadFileTransaction(
                                                chatMessage, imageViewRef, true),
                                        chat);

                            }
                        }

                    } catch (Exception e_) {
                        e_.printStackTrace();
                        holderImg.attachmentPreview
                                .setImageDrawable(leftImageDrawable);
                    }

                }
            }


            // A download status of -1 means no progress is shown. Status 1 shows progress and the
            // cancel button unless the file is already downloaded or the upload status is 2. Any
            // other status falls through to the final preview state.
            if (chatMessage.mfile.fileDownloadStatus == -1) {
                holderImg.fileCancelButton.setVisibility(View.INVISIBLE);
                holderImg.attachmentProgressLayout.setVisibility(View.GONE);
            } else if (chatMessage.mfile.fileDownloadStatus == 1) {
                holderImg.downloadAttachmentLayout.setVisibility(View.GONE);
                if (chatMessage.mfile.isDownloaded || chatMessage.mfile.fileUploadStatus == 2) {
                    holderImg.fileCancelButton.setVisibility(View.INVISIBLE);
                    holderImg.attachmentProgressLayout.setVisibility(View.GONE);
                    holderImg.ackLayout.setVisibility(View.VISIBLE);
                } else {
                    holderImg.fileCancelButton.setVisibility(View.VISIBLE);
                    holderImg.ackLayout.setVisibility(View.VISIBLE);
                    // The progress view carries the id of the message it is currently bound to,
                    // because holders are recycled between rows.
                    holderImg.attachmentProgressLayout.setTag(chatMessage.viewId);
                    TransactionQManager.getInstance().setDownloadProgressView(
                            chatMessage, chatMessage.task,
                            holderImg.attachmentProgressLayout);
                    holderImg.attachmentProgressLayout.setVisibility(View.VISIBLE);
                    bindDownloadButton(chatMessage, holderImg.fileCancelButton);
                }
            } else {
                // The download prompt shows only for status 4 when no preview image exists.
                if (chatMessage.mfile.fileDownloadStatus == 4 && chatMessage.mfile.previewImage == null) {
                    holderImg.downloadAttachmentLayout.setVisibility(View.VISIBLE);
                } else {
                    holderImg.downloadAttachmentLayout.setVisibility(View.GONE);
                }
                holderImg.fileCancelButton.setVisibility(View.INVISIBLE);
                holderImg.ackLayout.setVisibility(View.VISIBLE);
                holderImg.acknowledgeIcon.setVisibility(View.VISIBLE);
                holderImg.attachmentPreview.setVisibility(View.VISIBLE);
                holderImg.attachmentPreview.setTag(chatMessage);

            }
            attachMessageTouchHandlers(holderImg.attachmentPreview, chatMessage);

        } else {

            // ── file name text ──
            bindFileNameText(chatMessage, holderImg.messageText);

            Drawable localImagePreview = null;
            // Decodes the local file on every bind and scales the first bitmap to fit
            // chat_image_max_width in both dimensions. previewImage is replaced only when decoding
            // produced at least one bitmap.
            ArrayList<Bitmap> list = FileUtility.getRotatedBitamp(chatMessage.mfile.documentUrl);
            if (list != null && list.size() > 0) {
                localImagePreview = new BitmapDrawable(context.getResources(), FileUtility.createScaledBitmap(new BitmapDrawable(context.getResources(), list.get(0)).getBitmap(), (int) context.getResources().getDimension(R.dimen.chat_image_max_width), (int) context.getResources().getDimension(R.dimen.chat_image_max_width)));
                chatMessage.mfile.previewImage = localImagePreview;
            }
            if (localImagePreview != null) {
                holderImg.attachmentPreview
                        .setImageDrawable(localImagePreview);
            }
            // Recycled holders may carry the open-on-click listener from the received branch, so
            // it is removed for uploads.
            holderImg.attachmentPreview.setOnClickListener(null);

            int uploadStatus = chatMessage.mfile.fileUploadStatus;
            // An upload counts as complete only for status 3, 1000 or 4 together with ackStatus 1.
            // Any other combination shows the cancel button and upload progress.
            if ((uploadStatus == 3 || uploadStatus == 1000 || uploadStatus == 4)
                    && chatMessage.ackStatus == 1) {
                // File Upload Complete
                if (chatMessage.mfile.previewImage != null) {
                    holderImg.attachmentPreview
                            .setImageDrawable(chatMessage.mfile.previewImage);
                }

                holderImg.fileCancelButton.setVisibility(View.INVISIBLE);
                chatMessage.ackStatus = 1;
                holderImg.ackLayout.setVisibility(View.VISIBLE);
                holderImg.acknowledgeIcon.setVisibility(View.VISIBLE);
                holderImg.acknowledgeIcon.setTag(chatMessage);
                holderImg.acknowledgeIcon.setOnClickListener(clickListener);
                // check download attachment show
                if (chatMessage.mfile.fileDownloadStatus == 4
                        && localImagePreview == null) {
                    holderImg.downloadAttachmentLayout.setVisibility(View.VISIBLE);
                }
            } else {
                holderImg.fileCancelButton.setVisibility(View.VISIBLE);
                holderImg.downloadAttachmentLayout.setVisibility(View.GONE);
                holderImg.attachmentProgressLayout.setTag(
                        chatMessage.viewId);
                TransactionQManager.getInstance().setProgressView(chatMessage,
                        chatMessage.task, holderImg.attachmentProgressLayout);
                holderImg.attachmentProgressLayout.setVisibility(View.VISIBLE);
            }

            holderImg.downloadAttachmentLayout.setVisibility(View.GONE);
            // Bind upload file to cancel upload request
            bindUploadAttachment(holderImg.fileCancelButton, holderImg.attachmentPreview, chatMessage);
        }

        // The important-notes banner shows only for messageAckType 1 and is hidden for every other
        // value, so recycled rows do not keep it.
        if (chatMessage.messageAckType == 1) {
            holderImg.importantNotesLayout.setVisibility(View.VISIBLE);
        } else
            holderImg.importantNotesLayout.setVisibility(View.GONE);
    }


    /**
     * Binds a video attachment row, covering preview loading, thumbnail requests, conversion
     * state, inline playback setup and upload progress.
     */
    private void bindVideoChatItem(RightVideoChatItemHolder holderVideo, EngageMMessage chatMessage, int currentPosition) {
        applyCardRadius(holderVideo.innerLayout);

        holderVideo.rootView.setTag(chatMessage);
        showComposeHintOnce(currentPosition, (ViewGroup) holderVideo.rootView);
        // selection mode on the outer rootView and on the playerView
        configureSelectionMode(chatMessage, (ViewGroup) holderVideo.rootView, holderVideo.checkBox);
        configureSelectionMode(chatMessage, holderVideo.playerView, holderVideo.checkBox);

        EngageUser otherUser = null;
        if (chatMessage.sender != null) {
            otherUser = Engage.myUser;
        }

        updateAckStatusIcon(chatMessage, holderVideo.acknowledgeIcon, holderVideo.failVisibilityLayout, holderVideo.innerLayout);
        // ── ack status & text ──
        bindAckStatus(chatMessage, holderVideo.messageTextLayout, holderVideo.ackCountText, holderVideo.ackVisibilityLayout, holderVideo.bottomText, holderVideo.messageText, holderVideo.ackTimeText);
        holderVideo.messageTextLayout.setVisibility(View.VISIBLE);
        setAckBottomMessage(chatMessage, holderVideo.bottomText, holderVideo.messageText, holderVideo.separator);

        bindTextMessageClick(chatMessage, holderVideo.ackLayout, holderVideo.messageText, holderVideo.rootView);

        // timestamp
        setTimeText(holderVideo.timeText, chatMessage.dateTime);

        // reaction views
        bindReactionViews(chatMessage, holderVideo.reactionViewHolder, holderVideo.likeImage, holderVideo.superlikeImage, holderVideo.hahaImage, holderVideo.yayImage, holderVideo.wowImage, holderVideo.sadImage, holderVideo.reactionCountText);

        // Unlike the image row, this reads mfile without a null check, so video rows require an
        // mfile.
        if (chatMessage.mfile.fileUploadStatus < 1 || chatMessage.mfile.fileUploadStatus == 2) {

            imageViewRef = new SoftReference<>(holderVideo.attachmentPreview);
            // ── file name text ──
            bindFileNameText(chatMessage, holderVideo.messageText);
            bindTextClickListeners(holderVideo.messageText, holderVideo.messageTextLayout, currentPosition);
            bindMessageTextLongClick(holderVideo.messageText);

            // The conversion spinner appears only when there is no streaming url and
            // isVideoConversionShow is set.
            if ((chatMessage.mfile.mobileStreamingUrl != null && chatMessage.mfile.mobileStreamingUrl.length() != 0) || !chatMessage.isVideoConversionShow) {
                holderVideo.videoConversionView.setVisibility(View.GONE);
                holderVideo.playIcon.setVisibility(View.VISIBLE);
                holderVideo.progressBar.setVisibility(View.GONE);

            } else {
                // video conversion has not completed on server
                holderVideo.streamingUri = null;
                holderVideo.videoConversionView.setVisibility(View.VISIBLE);
                holderVideo.playIcon.setVisibility(View.GONE);
                holderVideo.progressBar.setVisibility(View.VISIBLE);

            }

            Drawable localImagePreview = chatMessage.mfile.previewImage;
            String docPreviewUrl = chatMessage.mfile.docPreviewUrl;
            final String fileID = chatMessage.mfile.id;

            if (localImagePreview == null) {
                localImagePreview = activity.getResources().getDrawable(R.drawable.place_holder_blank_bg);
            }

            // A thumbnail request goes out at most once per file id while the id stays in the
            // activity's list. It is sent only when there is no streaming url yet. The activity
            // must be an MAComposeScreen.
            int index = Utility.getObjectLocationinVector(((MAComposeScreen) activity).videoAttchmentsList, fileID);
            if (index == -1) {
                if (chatMessage.mfile.mobileStreamingUrl == null || chatMessage.mfile.mobileStreamingUrl.length() == 0) {
                    ((MAComposeScreen) activity).videoAttchmentsList.add(fileID);
                    RequestUtility.sendGetVideoThumbnailUrlRequest(cacheListener, context, chatMessage);
                }

            }

            // The preview must be a BitmapDrawable, whether it is the cached previewImage or the
            // placeholder, or this cast throws.
            Bitmap bitmap1 = ((BitmapDrawable) localImagePreview).getBitmap();
            Bitmap bitmap2 = ((BitmapDrawable) activity.getResources().getDrawable(R.drawable.place_holder_blank_bg)).getBitmap();

            // Resources shares the decoded bitmap of a drawable id across getDrawable calls, so
            // the identity check tells whether the preview is still the blank placeholder. Only
            // then is the remote preview fetched. docPreviewUrl must not be null here, since
            // length() is called on it first.
            if (docPreviewUrl.length() != 0 && bitmap1 != null && bitmap2 != null && (bitmap1.equals(bitmap2) || bitmap1 == bitmap2)){
                holderVideo.attachmentPreview.setTag(chatMessage);
                ModelDataHolder commentDataHolder = new ModelDataHolder(((MModel) chatMessage.mfile).id, -100);
                // The URL constructor does not encode spaces. For example, "a b.jpg" becomes
                // "a%20b.jpg".
                docPreviewUrl = docPreviewUrl.replaceAll(" ", "%20");
                try {
                    holderVideo.attachmentPreview.setImageURL(new URL(docPreviewUrl), docPreviewUrl, true, leftImageDrawable, imageNotifierRef.get(), commentDataHolder, imageViewRef.get(), true, "");
                    holderVideo.attachmentPreview.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    holderVideo.attachmentPreview.setImageDrawable(leftImageDrawable);
                    holderVideo.attachmentPreview.setVisibility(View.VISIBLE);
                }
            } else if (localImagePreview != null){
                holderVideo.attachmentPreview.setImageDrawable(localImagePreview);
                holderVideo.attachmentPreview.setVisibility(View.VISIBLE);
            }


            // && binds tighter than ||, so playback is set up in two cases: audioFlag is set,
            // isPlaying is 0 and there is a streaming url; or audioFlag is clear, isPlaying is 1
            // and there is a streaming url. For example, audioFlag=false and isPlaying=1 with an
            // empty url plays nothing.
            if (audioFlag && chatMessage.isPlaying == 0 && (chatMessage.mfile.mobileStreamingUrl != null && chatMessage.mfile.mobileStreamingUrl.length() != 0) || (!audioFlag && chatMessage.isPlaying == 1 && (chatMessage.mfile.mobileStreamingUrl != null && chatMessage.mfile.mobileStreamingUrl.length() != 0))) {
                if (!audioFlag) {
                    chatMessage.isPlaying = 1;
                }

                currentVideoPlayingPostion = currentPosition;

                // Any audio playback is stopped before a video is set up, so only one medium plays
                // at a time.
                stopAudioPlay(false);

                Uri uri = Uri.parse(chatMessage.mfile.mobileStreamingUrl);
                playingMediaType = 2;
                holderVideo.streamingUri = uri;
                holderVideo.message = chatMessage;
                holderVideo.playerView.setVisibility(View.VISIBLE);
                holderVideo.playIcon.setVisibility(View.GONE);
                setupFullScreenButton(holderVideo.playerView, chatMessage);

            } else {
                // a pending play request without a streaming url keeps its uri
                if (audioFlag || chatMessage.isPlaying != 1) {
                    holderVideo.streamingUri = null;
                }
                holderVideo.playerView.setVisibility(View.GONE);
                // The surface view is hidden separately, because hiding only the player view can
                // leave the surface of a recycled holder showing.
                holderVideo.playerView.getVideoSurfaceView().setVisibility(View.GONE);
                holderVideo.attachmentPreview.setVisibility(View.VISIBLE);
                holderVideo.playIcon.setVisibility(View.VISIBLE);

            }

            attachMessageTouchHandlers(holderVideo.attachmentPreview, chatMessage);

        } else {

            // A video still uploading has nothing to stream, so any uri left on a recycled holder
            // is dropped.
            holderVideo.streamingUri = null;
            // ── file name text ──
            bindFileNameText(chatMessage, holderVideo.messageText);
            holderVideo.playIcon.setVisibility(View.VISIBLE);
            holderVideo.videoConversionView.setVisibility(View.GONE);
            holderVideo.progressBar.setVisibility(View.GONE);
            holderVideo.attachmentPreview.setTag(chatMessage);

            Drawable localImagePreview = chatMessage.mfile.previewImage;
            ArrayList<Bitmap> list = FileUtility.getRotatedBitamp(chatMessage.mfile.documentUrl);
            if (list != null && list.size() > 0) {
                localImagePreview = new BitmapDrawable(context.getResources(), FileUtility.createScaledBitmap(new BitmapDrawable(context.getResources(), list.get(0)).getBitmap(), (int) context.getResources().getDimension(R.dimen.chat_image_max_width), (int) context.getResources().getDimension(R.dimen.chat_image_max_width)));
            }
            chatMessage.mfile.previewImage = localImagePreview;
            if (localImagePreview != null) {
                holderVideo.attachmentPreview.setImageDrawable(localImagePreview);
                holderVideo.attachmentPreview.setVisibility(View.VISIBLE);
            }


            int uploadStatus = chatMessage.mfile.fileUploadStatus;
            if ((uploadStatus == 3 || uploadStatus == 1000 || uploadStatus == 4)
                    && chatMessage.ackStatus == 1) {
                // File Upload Complete
                chatMessage.ackStatus = 1;
                holderVideo.ackLayout.setVisibility(View.VISIBLE);
                holderVideo.acknowledgeIcon.setVisibility(View.VISIBLE);
                holderVideo.acknowledgeIcon.setTag(chatMessage);
                holderVideo.acknowledgeIcon.setOnClickListener(clickListener);
            }
        }

        if (chatMessage.messageAckType == 1) {
            holderVideo.importantNotesLayout.setVisibility(View.VISIBLE);
        } else
            holderVideo.importantNotesLayout.setVisibility(View.GONE);
    }

    /**
     * Maps ackStatus to the tick glyph, its colour and the bubble opacity. Only cases 2 and 3 set
     * the opacity back to 1.
     */
    private void updateAckStatusIcon(EngageMMessage chatMessage, TextAwesome statusIcon,  LinearLayout ackVisibilityLayout, CardView bg) {
        switch (chatMessage.ackStatus) {

            case 0:
            case 4:
                // audio/video message bubble half transparent
                if (chatMessage.mfile != null && chatMessage.mfile.contentType != null) {
                    // The content type is matched with contains for audio but with startsWith for
                    // video.
                    if (chatMessage.mfile.contentType.contains("audio")
                            || chatMessage.mfile.contentType.startsWith("video")) {
                        bg.setAlpha(0.5f);
                    }
                }
                ackVisibilityLayout.setVisibility(View.GONE);
                statusIcon.setText(context.getResources().getString(R.string.far_fa_check));
                statusIcon.setTextColor(ContextCompat
                        .getColor(context, R.color.black_dark));
                break;

            // In status 1 the glyph is blank and the acknowledgement layout becomes clickable,
            // tagged with the message for the shared click listener.
            case 1:
                statusIcon.setText("");
                ackVisibilityLayout.setTag(chatMessage);
                ackVisibilityLayout.setVisibility(View.VISIBLE);
                ackVisibilityLayout.setOnClickListener(clickListener);
                statusIcon.setTextColor(ContextCompat
                        .getColor(context, R.color.chat_tick_green_color));
                break;

            case 3:
                ackVisibilityLayout.setVisibility(View.GONE);
                statusIcon.setText(context.getResources().getString(
                        R.string.far_fa_check_double));
                bg.setAlpha(1f);
                statusIcon.setTextColor(ContextCompat
                        .getColor(context, R.color.chat_tick_green_color));
                break;

            case 2:
                bg.setAlpha(1f);
                ackVisibilityLayout.setVisibility(View.GONE);
                statusIcon.setText(context.getResources().getString(
                        R.string.far_fa_check));
                statusIcon.setTextColor(ContextCompat
                        .getColor(context, R.color.chat_tick_green_color));
                break;

            // Unknown statuses change only the colour, so the glyph text stays whatever the
            // recycled view last showed.
            default:
                statusIcon.setTextColor(ContextCompat
                        .getColor(context, R.color.chat_tick_green_color));
                break;
        }
    }
}
