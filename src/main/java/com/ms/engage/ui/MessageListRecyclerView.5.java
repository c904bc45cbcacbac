package com.ms.engage.ui;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.DownloadTransaction;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.profileImageDownloader.ModelDataHolder;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomImageView;
import com.ms.engage.widget.WaveFormView;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import java.lang.ref.SoftReference;
import java.net.URL;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

public class MessageListRecyclerView extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IFileDownloadListener, IFileUploadListener, ImageAvailableNotifier {
    protected static final String TAG;
    private ImageView playingPlayButton;
    private WaveFormView playingWaveForm;
    private int playingPosition;
    private RecyclerView.ViewHolder playingHolder;
    private boolean ackHolderBound;
    private int displayMode;
    int fallbackStage;
    private SoftReference<CustomImageView> imageViewRef;
    private LayoutTransition layoutTransition;
    private EngageMMessage playingMessage;
    public int currentVideoPlayingPostion = 0;
    Drawable placeholderDrawable = null;
    private boolean firstReactionMarginSet = false;
    private boolean audioFlag = false;
    Handler handler;
    private boolean composeHintPending;
    private boolean dataChanged;
    protected Context context;
    protected MConversation chat;
    EmptyRecyclerView recyclerView;
    protected View.OnClickListener clickListener;
    protected Activity activity;
    protected ICacheModifiedListener cacheListener;
    private SoftReference<ImageAvailableNotifier> imageNotifierRef;
    private MediaPlayer mediaPlayer;

    private void bindLeftVideoItem(LeftVideoChatItemHolder leftVideoChatItemHolder, EngageMMessage engageMMessage, int position) {

        applyCardRadius(leftVideoChatItemHolder.videoInnerLayout);

        if (engageMMessage.isDeleted) {
            leftVideoChatItemHolder.rootView.setVisibility(View.GONE);
        } else {
            leftVideoChatItemHolder.rootView.setTag(engageMMessage);
            leftVideoChatItemHolder.rootView.setVisibility(View.VISIBLE);

            showComposeHintOnce(position, (ViewGroup) leftVideoChatItemHolder.rootView);
            configureSelectionMode(engageMMessage, (ViewGroup) leftVideoChatItemHolder.rootView, leftVideoChatItemHolder.videoCheckBox);
            configureSelectionMode(engageMMessage, leftVideoChatItemHolder.videoPlayerView, leftVideoChatItemHolder.videoCheckBox);


            EngageUser sender = null;
            if (engageMMessage.sender != null) {
                sender = MAColleaguesCache.getInstance().getColleague(engageMMessage.sender);
            }
            loadSenderAvatar(engageMMessage, leftVideoChatItemHolder.videoProfileImage, sender);

            setLeftBottomMessage(engageMMessage, leftVideoChatItemHolder.videoBottomText, leftVideoChatItemHolder.videoMsgText, leftVideoChatItemHolder.videoSeparator,
                    leftVideoChatItemHolder.videoMsgTextLayout);

            bindAckStatusCard(engageMMessage, position, leftVideoChatItemHolder.videoMsgTextLayout, leftVideoChatItemHolder.videoAckVisibilityLayout, leftVideoChatItemHolder.videoAckCountText,
                    leftVideoChatItemHolder.videoBottomText, leftVideoChatItemHolder.rootView, leftVideoChatItemHolder.videoMsgText, leftVideoChatItemHolder.videoDecisionLayout,
                    leftVideoChatItemHolder.videoImportantNotes, leftVideoChatItemHolder.videoMarkAsReadLayout, leftVideoChatItemHolder.videoAckProgressBar, leftVideoChatItemHolder.videoInnerLayout);

            setTimeText(leftVideoChatItemHolder.videoTimeText, engageMMessage.dateTime);

            bindSenderName(leftVideoChatItemHolder.videoSenderNameText, engageMMessage);
            bindTextMessageClick(engageMMessage, leftVideoChatItemHolder.videoAckLayout, leftVideoChatItemHolder.videoMsgText, leftVideoChatItemHolder.rootView);


            leftVideoChatItemHolder.videoMsgTextLayout.setVisibility(View.VISIBLE);

            imageViewRef = new SoftReference<>(leftVideoChatItemHolder.videoAttachmentPreview);

            bindFileNameText(engageMMessage, leftVideoChatItemHolder.videoMsgText);
            bindTextClickListeners(leftVideoChatItemHolder.videoMsgText, leftVideoChatItemHolder.videoMsgTextLayout, position);
            setLongPressAndTouchListeners(leftVideoChatItemHolder.videoMsgText);

            if (engageMMessage.mfile.mobileStreamingUrl == null || engageMMessage.mfile.mobileStreamingUrl.length() == 0) {
                if (engageMMessage.isVideoConversionShow) {
                    leftVideoChatItemHolder.streamUri = null;
                    leftVideoChatItemHolder.videoConversionLayout.setVisibility(View.VISIBLE);
                    leftVideoChatItemHolder.playButton.setVisibility(View.GONE);
                    leftVideoChatItemHolder.videoProgressBar.setVisibility(View.VISIBLE);
                } else {
                    leftVideoChatItemHolder.videoConversionLayout.setVisibility(View.GONE);
                    leftVideoChatItemHolder.playButton.setVisibility(View.VISIBLE);
                    leftVideoChatItemHolder.videoProgressBar.setVisibility(View.GONE);
                }
            } else {
                leftVideoChatItemHolder.videoConversionLayout.setVisibility(View.GONE);
                leftVideoChatItemHolder.playButton.setVisibility(View.VISIBLE);
                leftVideoChatItemHolder.videoProgressBar.setVisibility(View.GONE);
            }

            Drawable previewImage = engageMMessage.mfile.previewImage;
            String docUrl = engageMMessage.mfile.docPreviewUrl;
            String attachmentID = engageMMessage.mfile.id;

            if (previewImage == null) {
                previewImage = activity.getResources().getDrawable(R.drawable.place_holder_blank_bg);
            }
            leftVideoChatItemHolder.videoAttachmentPreview.setImageDrawable(previewImage);

            if (Utility.getObjectLocationinVector(((MAComposeScreen) this.activity).videoAttchmentsList, attachmentID) == -1) {
                if (engageMMessage.mfile.mobileStreamingUrl == null || engageMMessage.mfile.mobileStreamingUrl.length() == 0) {
                    ((MAComposeScreen) this.activity).videoAttchmentsList.add(attachmentID);
                    RequestUtility.sendGetVideoThumbnailUrlRequest(this.cacheListener, this.context, engageMMessage);
                }
            }

            Bitmap bitmap1 = ((BitmapDrawable) previewImage).getBitmap();
            Bitmap bitmap2 = ((BitmapDrawable) activity.getResources().getDrawable(R.drawable.place_holder_blank_bg)).getBitmap();
            if (docUrl.length() != 0 && bitmap1 != null && bitmap2 != null && (bitmap1.equals(bitmap2) || bitmap1 == bitmap2)) {

                leftVideoChatItemHolder.videoAttachmentPreview.setTag(engageMMessage);
                ModelDataHolder dataHolder = new ModelDataHolder(((MModel) engageMMessage.mfile).id, -100);

                String phtotUrl = docUrl.replaceAll(" ", "%20");

                try {
                    URL url = new URL(phtotUrl);
                    leftVideoChatItemHolder.videoAttachmentPreview.setImageURL(url, phtotUrl, true, this.placeholderDrawable, this.imageNotifierRef.get(), dataHolder, this.imageViewRef.get(), true, "");
                    leftVideoChatItemHolder.videoAttachmentPreview.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    leftVideoChatItemHolder.videoAttachmentPreview.setImageDrawable(this.placeholderDrawable);
                    leftVideoChatItemHolder.videoAttachmentPreview.setVisibility(View.VISIBLE);
                }
            } else if (previewImage != null) {
                leftVideoChatItemHolder.videoAttachmentPreview.setImageDrawable(previewImage);
                leftVideoChatItemHolder.videoAttachmentPreview.setVisibility(View.VISIBLE);
            }

            if (audioFlag) {
                if (engageMMessage.isPlaying == 0) {

                    if (engageMMessage.mfile.mobileStreamingUrl == null || engageMMessage.mfile.mobileStreamingUrl.length() == 0) {
                        leftVideoChatItemHolder.streamUri = null;
                        leftVideoChatItemHolder.videoPlayerView.setVisibility(View.GONE);
                        leftVideoChatItemHolder.videoPlayerView.getVideoSurfaceView().setVisibility(View.GONE);
                        leftVideoChatItemHolder.videoAttachmentPreview.setVisibility(View.VISIBLE);
                    } else {
                        this.currentVideoPlayingPostion = position;
                        stopAudioPlay(false);
                        this.fallbackStage = 2;
                        leftVideoChatItemHolder.streamUri = Uri.parse(engageMMessage.mfile.mobileStreamingUrl);
                        leftVideoChatItemHolder.message = engageMMessage;

                        leftVideoChatItemHolder.videoPlayerView.setVisibility(View.VISIBLE);
                        leftVideoChatItemHolder.playButton.setVisibility(View.GONE);
                        setupFullScreenButton(leftVideoChatItemHolder.videoPlayerView, engageMMessage);
                    }
                } else {
                    leftVideoChatItemHolder.streamUri = null;
                    leftVideoChatItemHolder.videoPlayerView.setVisibility(View.GONE);
                    leftVideoChatItemHolder.videoPlayerView.getVideoSurfaceView().setVisibility(View.GONE);
                    leftVideoChatItemHolder.videoAttachmentPreview.setVisibility(View.VISIBLE);
                    leftVideoChatItemHolder.playButton.setVisibility(View.VISIBLE);
                }
            } else if (engageMMessage.isPlaying == 1 && engageMMessage.mfile.mobileStreamingUrl != null && engageMMessage.mfile.mobileStreamingUrl.length() != 0) {
                engageMMessage.isPlaying = 1;
                this.currentVideoPlayingPostion = position;
                stopAudioPlay(false);
                this.fallbackStage = 2;
                leftVideoChatItemHolder.streamUri = Uri.parse(engageMMessage.mfile.mobileStreamingUrl);
                leftVideoChatItemHolder.message = engageMMessage;
                leftVideoChatItemHolder.videoPlayerView.setVisibility(View.VISIBLE);
                leftVideoChatItemHolder.playButton.setVisibility(View.GONE);
                setupFullScreenButton(leftVideoChatItemHolder.videoPlayerView, engageMMessage);
            } else {
                leftVideoChatItemHolder.streamUri = null;
                leftVideoChatItemHolder.videoPlayerView.setVisibility(View.GONE);
                leftVideoChatItemHolder.videoPlayerView.getVideoSurfaceView().setVisibility(View.GONE);
                leftVideoChatItemHolder.videoAttachmentPreview.setVisibility(View.VISIBLE);
                leftVideoChatItemHolder.playButton.setVisibility(View.VISIBLE);
            }

            if (engageMMessage.mfile.fileDownloadStatus == 1 || engageMMessage.mfile.fileDownloadStatus == -1) {
                attachMessageTouchHandlers(leftVideoChatItemHolder.videoAttachmentPreview, engageMMessage);
            }

            bindReactionViews(engageMMessage, leftVideoChatItemHolder.videoReactionHolder, leftVideoChatItemHolder.videoLikeImage, leftVideoChatItemHolder.videoSuperLikeImage, leftVideoChatItemHolder.videoHahaImage, leftVideoChatItemHolder.videoYayImage, leftVideoChatItemHolder.videoWowImage, leftVideoChatItemHolder.videoSadImage, leftVideoChatItemHolder.videoReactionCountText);
        }
    }

    private void bindRightAudioItem(RightAudioChatItemHolder rightAudioChatItemHolder, EngageMMessage engageMMessage, int position) {
        rightAudioChatItemHolder.rootView.setVisibility(View.VISIBLE);
        rightAudioChatItemHolder.rootView.setTag(engageMMessage);

        showComposeHintOnce(position, (ViewGroup) rightAudioChatItemHolder.rootView);
        configureSelectionMode(engageMMessage, (ViewGroup) rightAudioChatItemHolder.rootView, rightAudioChatItemHolder.checkBox);

        EngageUser sender = null;
        if (engageMMessage.sender != null) {
            sender = Engage.myUser;
        }

        setAckTickIcon(engageMMessage, rightAudioChatItemHolder.acknowledgeIcon, rightAudioChatItemHolder.failVisibilityLayout, rightAudioChatItemHolder.innerLayout);
        bindAckStatus(engageMMessage, rightAudioChatItemHolder.messageTextLayout, rightAudioChatItemHolder.ackCountText, rightAudioChatItemHolder.ackVisibilityLayout, rightAudioChatItemHolder.bottomText, rightAudioChatItemHolder.messageText, rightAudioChatItemHolder.ackTimeText);
        setAckBottomMessage(engageMMessage, rightAudioChatItemHolder.bottomText, rightAudioChatItemHolder.messageText, rightAudioChatItemHolder.separatorView);
        bindTextMessageClick(engageMMessage, rightAudioChatItemHolder.ackLayout, rightAudioChatItemHolder.messageText, rightAudioChatItemHolder.rootView);

        setTimeText(rightAudioChatItemHolder.timeText, engageMMessage.dateTime);
        bindReactionViews(engageMMessage, rightAudioChatItemHolder.reactionViewHolder, rightAudioChatItemHolder.likeImage, rightAudioChatItemHolder.superLikeImage, rightAudioChatItemHolder.hahaImage, rightAudioChatItemHolder.yayImage, rightAudioChatItemHolder.sadImage, rightAudioChatItemHolder.wowImage, rightAudioChatItemHolder.reactionCountText);
        rightAudioChatItemHolder.messageTextLayout.setVisibility(View.VISIBLE);

        if (engageMMessage.messageAckType == 3) {
            rightAudioChatItemHolder.waveForm.getLayoutParams().width = UiUtility.dpToPx(context, 215);
            rightAudioChatItemHolder.previewImage.getLayoutParams().width = UiUtility.dpToPx(context, 215);

        } else {
            rightAudioChatItemHolder.waveForm.getLayoutParams().width = UiUtility.dpToPx(context, 180);
            rightAudioChatItemHolder.previewImage.getLayoutParams().width = UiUtility.dpToPx(context, 180);
        }

        rightAudioChatItemHolder.messageTextLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

        if (engageMMessage.mfile.fileUploadStatus < 1 || engageMMessage.mfile.fileUploadStatus == 2) {

            bindFileNameText(engageMMessage, rightAudioChatItemHolder.messageText);
            bindTextClickListeners(rightAudioChatItemHolder.messageText, rightAudioChatItemHolder.messageTextLayout, position);
            setLongPressAndTouchListeners(rightAudioChatItemHolder.messageText);

            if ((engageMMessage.ackStatus == 2 || engageMMessage.ackStatus == 3)
                    && Utility.isNetworkAvailable(context)
                    && ((engageMMessage.mfile.fileDownloadStatus < 0 || engageMMessage.mfile.fileDownloadStatus == 3) && !engageMMessage.mfile.isFileDownloadingFromNotification)
                    && ((engageMMessage.mfile.localStorageDownloadedPath == null) || (engageMMessage.mfile.localStorageDownloadedPath.isEmpty()))) {

                if (PermissionUtil.checkStoragePermission(context)) {
                    DownloadTransaction task = getDownloadFileTransaction(engageMMessage, null, true);
                    TransactionQManager.getInstance().addDownloadAttToQueue(task, chat);
                }
                rightAudioChatItemHolder.previewImage.setVisibility(View.VISIBLE);
                rightAudioChatItemHolder.waveForm.setVisibility(View.GONE);

                rightAudioChatItemHolder.playButton.setVisibility(View.GONE);

            } else if (engageMMessage.mfile.localStorageDownloadedPath != null
                    && !engageMMessage.mfile.localStorageDownloadedPath.isEmpty()) {
                rightAudioChatItemHolder.playButton.setVisibility(View.VISIBLE);
                switch (engageMMessage.isPlaying) {

                    default: {
                        rightAudioChatItemHolder.playButton.setImageResource(R.drawable.play_grey);
                        rightAudioChatItemHolder.previewImage.setVisibility(View.VISIBLE);
                        rightAudioChatItemHolder.waveForm.setVisibility(View.GONE);

                        break;
                    }
                    case 1: {
                        rightAudioChatItemHolder.waveForm.setVisibility(View.GONE);
                        releasePlayer();
                        rightAudioChatItemHolder.playButton.setImageResource(R.drawable.pause_grey);
                        if (PermissionUtil.checkStoragePermission(context)) {
                            this.playAudio(rightAudioChatItemHolder.waveForm, rightAudioChatItemHolder.previewImage, rightAudioChatItemHolder.playButton, engageMMessage, engageMMessage.bubbleUIFileType, rightAudioChatItemHolder);
                        } else {
                            PermissionUtil.askStorageStatePermission((BaseActivity) context);
                        }
                        playingPosition = position;
                        break;

                    }
                    case 2: {

                        break;
                    }
                }

            }
            if (engageMMessage.mfile.fileDownloadStatus == -1) {
                rightAudioChatItemHolder.cancelButton.setVisibility(View.GONE);
                rightAudioChatItemHolder.attachmentProgress.setVisibility(View.GONE);

            } else if (engageMMessage.mfile.fileDownloadStatus == 1) {
                rightAudioChatItemHolder.ackLayout.setVisibility(View.VISIBLE);
                rightAudioChatItemHolder.attachmentProgress.setVisibility(View.VISIBLE);
                rightAudioChatItemHolder.attachmentProgress.setTag(engageMMessage.viewId);

                TransactionQManager.getInstance().setDownloadProgressView(engageMMessage, engageMMessage.task, rightAudioChatItemHolder.attachmentProgress);

                bindDownloadButton(engageMMessage, rightAudioChatItemHolder.cancelButton);
            } else {
                rightAudioChatItemHolder.cancelButton.setVisibility(View.GONE);
                rightAudioChatItemHolder.attachmentProgress.setVisibility(View.GONE);
                rightAudioChatItemHolder.ackLayout.setVisibility(View.VISIBLE);
            }
            rightAudioChatItemHolder.waveForm.setTag(engageMMessage);
            attachMessageTouchHandlers(rightAudioChatItemHolder.previewImage, engageMMessage);
            attachMessageTouchHandlers(rightAudioChatItemHolder.waveForm, engageMMessage);
        } else if (engageMMessage.mfile.fileUploadStatus >= 1) {

            bindFileNameText(engageMMessage, rightAudioChatItemHolder.messageText);

            rightAudioChatItemHolder.previewImage.setTag(engageMMessage);
            rightAudioChatItemHolder.previewImage.setVisibility(View.VISIBLE);
            rightAudioChatItemHolder.cancelButton.setVisibility(View.GONE);
            rightAudioChatItemHolder.playButton.setVisibility(View.GONE);
            rightAudioChatItemHolder.waveForm.setVisibility(View.GONE);
            rightAudioChatItemHolder.previewImage.setOnClickListener(null);
            String sendingId = engageMMessage.mfile.documentUrl;
            if ((engageMMessage.mfile.fileUploadStatus == 3 || engageMMessage.mfile.fileUploadStatus == 1000 || engageMMessage.mfile.fileUploadStatus == 4) && engageMMessage.ackStatus == 1) {
                rightAudioChatItemHolder.attachmentProgress.setVisibility(View.GONE);
                engageMMessage.ackStatus = 1;
                rightAudioChatItemHolder.ackLayout.setVisibility(View.VISIBLE);
                rightAudioChatItemHolder.acknowledgeIcon.setTag(engageMMessage);

            } else {
                rightAudioChatItemHolder.cancelButton.setVisibility(View.GONE);
                rightAudioChatItemHolder.attachmentProgress.setVisibility(View.GONE);
            }
            bindUploadAttachment(rightAudioChatItemHolder.cancelButton, rightAudioChatItemHolder.previewImage, engageMMessage);
        }
        if (engageMMessage.messageAckType == 1) {
            rightAudioChatItemHolder.importantNotesLayout.setVisibility(View.VISIBLE);
        } else {
            rightAudioChatItemHolder.importantNotesLayout.setVisibility(View.GONE);
        }
    }

    private void bindLinkItem(RightAvcViewHolder rightAvcViewHolder, EngageMMessage engageMMessage, int position) {
        rightAvcViewHolder.rootView.setVisibility(View.VISIBLE);

        rightAvcViewHolder.rootView.setTag(engageMMessage);
        rightAvcViewHolder.linkButton.setVisibility(View.VISIBLE);
        if (isOlderThanOneHour(engageMMessage.id)){
            rightAvcViewHolder.linkButton.setVisibility(View.GONE);

        }else {
            rightAvcViewHolder.linkButton.setVisibility(View.VISIBLE);
        }
        rightAvcViewHolder.linkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String fromUrl = Utility.decodeTags(engageMMessage.toString());
                String url = fromUrl + (fromUrl.contains("?") ? "&" : "?") + "request_token=" + Engage.sessionId; // check already parm
                Log.d(TAG, "processLeftAvcView: " + fromUrl);
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            }
        });
        showComposeHintOnce(position, (ViewGroup) rightAvcViewHolder.rootView);
        configureSelectionMode(engageMMessage, (ViewGroup) rightAvcViewHolder.rootView, rightAvcViewHolder.checkBox);

        EngageUser sender = null;
        if (engageMMessage.sender != null) {
            sender = Engage.myUser;
        }

        bindTextMessageClick(engageMMessage, rightAvcViewHolder.bubbleLayout, rightAvcViewHolder.messageText, rightAvcViewHolder.rootView);
        setTimeText(rightAvcViewHolder.timeText, engageMMessage.dateTime);
        rightAvcViewHolder.messageText.setMaxLines(Integer.MAX_VALUE);
        setAckTickIcon(engageMMessage, rightAvcViewHolder.ackIcon, rightAvcViewHolder.ackLayout, rightAvcViewHolder.ackDetailLayout);
        bindReactionViews(engageMMessage, rightAvcViewHolder.reactionViewHolder, rightAvcViewHolder.likeImage, rightAvcViewHolder.superLikeImage, rightAvcViewHolder.hahaImage, rightAvcViewHolder.wowImage,
                rightAvcViewHolder.yayImage, rightAvcViewHolder.sadImage, rightAvcViewHolder.reactionCountText);
        if (engageMMessage.messageAckType == 3) {
            rightAvcViewHolder.importantNotesLayout.setVisibility(View.VISIBLE);
            rightAvcViewHolder.importantAckCountText.setVisibility(View.VISIBLE);

        } else {
            rightAvcViewHolder.importantNotesLayout.setVisibility(View.GONE);
            rightAvcViewHolder.importantAckCountText.setVisibility(View.GONE);
        }
        if (engageMMessage.messageAckType == 1) {
            fitBubbleToContent(rightAvcViewHolder.bubbleInnerLayout, rightAvcViewHolder.messageText, rightAvcViewHolder.bubbleLayout);
        }

        String animVal = engageMMessage.anim;

        if (animVal != null && !animVal.equals("")) {
            rightAvcViewHolder.animationView.setVisibility(View.VISIBLE);
            rightAvcViewHolder.animationView.setAlpha(ackHolderBound ? .5f : 1.0f);
            rightAvcViewHolder.animationView.setOnClickListener(new ItemClickListener(this, engageMMessage, position));
        } else {
            rightAvcViewHolder.animationView.setVisibility(View.GONE);
        }
    }

    private void bindRightFileItem(RightFileChatItemHolder rightFileChatItemHolder, EngageMMessage engageMMessage, int position) {
        rightFileChatItemHolder.rootView.setVisibility(View.VISIBLE);
        showComposeHintOnce(position, (ViewGroup) rightFileChatItemHolder.rootView);
        configureSelectionMode(engageMMessage, (ViewGroup) rightFileChatItemHolder.rootView, rightFileChatItemHolder.checkBox);
        rightFileChatItemHolder.rootView.setTag(engageMMessage);

        EngageUser sender = null;
        if (engageMMessage.sender != null) {
            sender = Engage.myUser;
        }

        setAckTickIcon(engageMMessage, rightFileChatItemHolder.acknowledgeIcon, rightFileChatItemHolder.failVisibilityLayout, rightFileChatItemHolder.fileInnerLayout);
        bindAckStatus(engageMMessage, rightFileChatItemHolder.messageTextLayout, rightFileChatItemHolder.ackCountText, rightFileChatItemHolder.ackVisibilityLayout, rightFileChatItemHolder.bottomText, rightFileChatItemHolder.messageText, rightFileChatItemHolder.ackTimeText);
        if (engageMMessage.messageAckType == 3) {
            adjustFileBubbleWidth(engageMMessage, rightFileChatItemHolder.messageTextLayout, rightFileChatItemHolder.messageText, rightFileChatItemHolder.bottomText, rightFileChatItemHolder.innerLayout);
        }
        rightFileChatItemHolder.messageTextLayout.setVisibility(View.VISIBLE);
        setAckBottomMessage(engageMMessage, rightFileChatItemHolder.bottomText, rightFileChatItemHolder.messageText, rightFileChatItemHolder.separator);
        bindTextMessageClick(engageMMessage, rightFileChatItemHolder.ackLayout, rightFileChatItemHolder.messageText, rightFileChatItemHolder.rootView);


        setTimeText(rightFileChatItemHolder.timeText, engageMMessage.dateTime);

        setFileInfo(engageMMessage, rightFileChatItemHolder.nameText, rightFileChatItemHolder.sizeText);
        bindReactionViews(engageMMessage, rightFileChatItemHolder.reactionViewHolder, rightFileChatItemHolder.likeImage, rightFileChatItemHolder.superlikeImage, rightFileChatItemHolder.hahaImage, rightFileChatItemHolder.yayImage, rightFileChatItemHolder.wowImage, rightFileChatItemHolder.sadImage, rightFileChatItemHolder.reactionCountText);
        if (engageMMessage.mfile != null && engageMMessage.mfile.fileUploadStatus >= 1 && engageMMessage.mfile.fileUploadStatus != 2) {

            Drawable previewUri = engageMMessage.mfile.previewImage;
            bindFileNameText(engageMMessage, rightFileChatItemHolder.messageText);
            rightFileChatItemHolder.previewView.setTag(engageMMessage);
            if (previewUri != null) {
                rightFileChatItemHolder.previewView.setImageDrawable(previewUri);
                rightFileChatItemHolder.cancelButton.setVisibility(View.INVISIBLE);
            }
            String sendingId = engageMMessage.mfile.documentUrl;

            if ((engageMMessage.mfile.fileUploadStatus == 3 || engageMMessage.mfile.fileUploadStatus == 1000 || engageMMessage.mfile.fileUploadStatus == 4) && engageMMessage.ackStatus == 1) {
                rightFileChatItemHolder.cancelButton.setVisibility(View.INVISIBLE);
                rightFileChatItemHolder.attachmentProgressLayout.setVisibility(View.GONE);
                engageMMessage.ackStatus = 1;
                rightFileChatItemHolder.ackLayout.setVisibility(View.VISIBLE);
                rightFileChatItemHolder.acknowledgeIcon.setVisibility(View.VISIBLE);
                rightFileChatItemHolder.acknowledgeIcon.setTag(engageMMessage);
                rightFileChatItemHolder.acknowledgeIcon.setOnClickListener(clickListener);
            } else {
                rightFileChatItemHolder.cancelButton.setVisibility(View.VISIBLE);
                rightFileChatItemHolder.attachmentProgressLayout.setTag(engageMMessage.viewId);

                TransactionQManager.getInstance().setProgressView(engageMMessage, engageMMessage.task, rightFileChatItemHolder.attachmentProgressLayout);

                rightFileChatItemHolder.attachmentProgressLayout.setVisibility(View.VISIBLE);
            }
            bindUploadAttachment(rightFileChatItemHolder.cancelButton, rightFileChatItemHolder.previewView, engageMMessage);
        } else {
            bindFileNameText(engageMMessage, rightFileChatItemHolder.messageText);
            bindTextClickListeners(rightFileChatItemHolder.messageText, rightFileChatItemHolder.messageTextLayout, position);
            setLongPressAndTouchListeners(rightFileChatItemHolder.messageText);

            Drawable previewUri = engageMMessage.mfile.previewImage;
            if (previewUri != null) {
                rightFileChatItemHolder.previewView.setImageDrawable(previewUri);
            } else {
                this.imageViewRef = new SoftReference<>(rightFileChatItemHolder.previewView);
                int attImage = FileUtility.getChatImageFromExtension(engageMMessage.mfile.name);
                engageMMessage.mfile.previewImage = activity.getResources().getDrawable(attImage);
                rightFileChatItemHolder.previewView.setImageDrawable(engageMMessage.mfile.previewImage);
            }

            if (engageMMessage.mfile.fileDownloadStatus == -1) {
                rightFileChatItemHolder.cancelButton.setVisibility(View.GONE);
                rightFileChatItemHolder.attachmentProgressLayout.setVisibility(View.GONE);
                attachMessageTouchHandlers(rightFileChatItemHolder.previewView, engageMMessage);
                attachMessageTouchHandlers(rightFileChatItemHolder.innerLayout, engageMMessage);
            } else if (engageMMessage.mfile.fileDownloadStatus == 1) {
                rightFileChatItemHolder.ackLayout.setVisibility(View.VISIBLE);

                rightFileChatItemHolder.attachmentProgressLayout.setTag(engageMMessage.viewId);

                TransactionQManager.getInstance().setDownloadProgressView(engageMMessage, engageMMessage.task, rightFileChatItemHolder.attachmentProgressLayout);
                rightFileChatItemHolder.attachmentProgressLayout.setVisibility(View.VISIBLE);

                attachMessageTouchHandlers(rightFileChatItemHolder.previewView, engageMMessage);
                attachMessageTouchHandlers(rightFileChatItemHolder.innerLayout, engageMMessage);
                bindDownloadButton(engageMMessage, rightFileChatItemHolder.cancelButton);
            } else {
                rightFileChatItemHolder.cancelButton.setVisibility(View.GONE);
                rightFileChatItemHolder.attachmentProgressLayout.setVisibility(View.GONE);
                rightFileChatItemHolder.ackLayout.setVisibility(View.VISIBLE);
                attachMessageTouchHandlers(rightFileChatItemHolder.previewView, engageMMessage);
                attachMessageTouchHandlers(rightFileChatItemHolder.innerLayout, engageMMessage);
            }
        }
        if (engageMMessage.messageAckType == 1) {
            rightFileChatItemHolder.importantNotesLayout.setVisibility(View.VISIBLE);
        } else {
            rightFileChatItemHolder.importantNotesLayout.setVisibility(View.GONE);
        }
    }

}
