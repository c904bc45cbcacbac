package com.ms.engage.ui;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.DownloadTransaction;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomImageView;
import com.ms.engage.widget.WaveFormView;
import java.lang.ref.SoftReference;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

/**
 * Adapter for the chat message list. It also receives file download and upload callbacks and
 * image-available notifications. Audio playback state lives on the adapter, not on each holder.
 */
public class MessageListRecyclerView extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IFileDownloadListener, IFileUploadListener, ImageAvailableNotifier
{
	private WaveFormView waveFormView;
	private ImageView playIcon;
	private int playingPosition;
	private RecyclerView.ViewHolder playingHolder;
	private boolean playerReady;
	private int playerDuration;
	protected Activity activity;
	private MediaPlayer mediaPlayer;
	Drawable placeholderDrawable = null;
	private CustomImageView currentImageView;
	private EngageMMessage playingMessage;

	private boolean headerbarShown = false;
	private boolean footerShown = false;
	private SoftReference<CustomImageView> imageViewRef;
	private LayoutTransition layoutTransition;

	protected Context context;
	protected MConversation chat;
	Handler handler;

	private ChatActionListener effectListener;
	private boolean firstReactionMarginSet;

	private boolean composeHintPending;

	/**
	 * Binds a received audio message. Holders are recycled, so a deleted message hides the whole
	 * row and returns at once. Every other path must set the row back to VISIBLE.
	 */
	private void bindLeftAudioMessage(LeftAudioChatItemHolder holder, final EngageMMessage message, final int pos) {
		if (message.isDeleted) {
			holder.rootView.setVisibility(View.GONE);
			return;
		}

		holder.rootView.setVisibility(View.VISIBLE);
		showComposeHintOnce(pos, (ViewGroup) holder.rootView);
		configureSelectionMode(message, (ViewGroup) holder.rootView, holder.checkBox);

		bindAckStatusLayout(message, pos, holder.messageTextLayout,
				holder.ackVisibilityLayout, holder.ackCountText,
				holder.bottomText, holder.rootView, holder.messageText,
				holder.decisionLayout, holder.importantNotesLayout, holder.markAsReadLayout, holder.ackProgressBar, holder.innerLayout);


		EngageUser userContact = null;
		if (message.sender != null){
			userContact =  MAColleaguesCache.getInstance().getColleague(message.sender);
		}

		loadSenderAvatar(message, holder.profileImage, userContact);

		bindSenderName(holder.senderNameText, message);


		setTimeText(holder.timeText, message.dateTime);

		setLeftBottomMessage(message, holder.bottomText, holder.messageText,
				holder.separatorView,holder.messageTextLayout);
		bindTextMessageClick(message, holder.ackLayout, holder.messageText, holder.rootView);
		bindFileNameText(message, holder.messageText);
		holder.rootView.setTag(message);

		bindTextClickListeners(holder.messageText,holder.messageTextLayout,pos);
		setLongPressAndTouchListeners(holder.messageText);

		holder.messageTextLayout.setVisibility(View.VISIBLE);
		// Waveform and preview get the same width, so switching between them keeps the bubble
		// width. Ack type 3 uses the wider 215 dp bubble.
		if (message.messageAckType == 3) {
			holder.waveForm.getLayoutParams().width = UiUtility.dpToPx(context, 215);
			holder.previewImage.getLayoutParams().width = UiUtility.dpToPx(context, 215);
		} else {
			holder.waveForm.getLayoutParams().width = UiUtility.dpToPx(context, 180);
			holder.previewImage.getLayoutParams().width = UiUtility.dpToPx(context, 180);
		}

		holder.messageTextLayout.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;

		// A received audio file that is not stored locally yet is queued for download first
		boolean awaitingDownload = false;
		// Queues a download only when ackStatus is 2 or 3 and the network is up. The file's
		// download status must be below zero or equal to 3, no notification may already be
		// fetching it, and there must be no local path yet.
		if((message.ackStatus == 2 || message.ackStatus == 3) && Utility.isNetworkAvailable(context)) {
			MFile mfile = message.mfile;
			if((mfile.fileDownloadStatus < 0 || mfile.fileDownloadStatus == 3)
					&& !mfile.isFileDownloadingFromNotification
					&& (mfile.localStorageDownloadedPath == null || mfile.localStorageDownloadedPath.isEmpty())) {
				// Without storage permission nothing is queued, but the preview state is still
				// shown. The download status stays unchanged, so the next bind tries again.
				if(PermissionUtil.checkStoragePermission(context)) {
					DownloadTransaction task = getDownloadFileTransaction(message,null,true);
					TransactionQManager.getInstance().addDownloadAttToQueue(task,chat);
				}
				holder.previewImage.setVisibility(View.VISIBLE);
				holder.waveForm.setVisibility(View.GONE);
				holder.playButton.setVisibility(View.GONE);
				awaitingDownload = true;
			}
		}

		// Play controls appear only when a local copy exists.
		if(!awaitingDownload && message.mfile.localStorageDownloadedPath != null && !message.mfile.localStorageDownloadedPath.isEmpty()) {
			holder.playButton.setVisibility(View.VISIBLE);
			// The current player is released before playAudio starts one for this message. The
			// position of the playing row is then recorded.
			if(message.isPlaying == 1)
			{
				holder.waveForm.setVisibility(View.GONE);
				releasePlayer();
				holder.playButton.setImageResource(R.drawable.pause_grey);
				if(PermissionUtil.checkStoragePermission(context)) {
					playAudio(holder.waveForm,holder.previewImage,holder.playButton,message,message.bubbleUIFileType,holder);
				}else {
					// The cast requires the adapter's context to be a BaseActivity.
					PermissionUtil.askStorageStatePermission((BaseActivity) context);
				}
				playingPosition = pos;
			}else if(message.isPlaying != 2) {

				holder.playButton.setImageResource(R.drawable.play_grey);
				holder.previewImage.setVisibility(View.VISIBLE);
				holder.waveForm.setVisibility(View.GONE);
			}
		}

		// Status -1 hides cancel and progress. Status 1 shows progress and registers it with the
		// transaction queue. Any other status hides them but keeps the ack row visible.
		if (message.mfile.fileDownloadStatus == -1) {

			holder.cancelButton.setVisibility(View.GONE);
			holder.attachmentProgress.setVisibility(View.INVISIBLE);
		}else if (message.mfile.fileDownloadStatus == 1) {

			holder.ackLayout.setVisibility(View.VISIBLE);
			holder.attachmentProgress.setVisibility(View.VISIBLE);
			holder.attachmentProgress.setTag(message.viewId);
			TransactionQManager.getInstance().setDownloadProgressView(message, message.task, holder.attachmentProgress);
			bindDownloadButton(message, holder.cancelButton);
		}else {
			holder.cancelButton.setVisibility(View.GONE);
			holder.attachmentProgress.setVisibility(View.INVISIBLE);
			holder.ackLayout.setVisibility(View.VISIBLE);
		}

		// The tag is reset on every bind, so a recycled waveform never keeps the previous message.
		holder.waveForm.setTag(message);

		attachMessageTouchHandlers(holder.previewImage, message);
		attachMessageTouchHandlers(holder.waveForm, message);
		bindReactionViews(message, holder.reactionViewHolder, holder.likeImage, holder.superLikeImage, holder.hahaImage, holder.yayImage, holder.wowImage, holder.sadImage, holder.reactionCountText);
	}


	/**
	 * Binds a received video-call message. The join link is hidden once the message is more than
	 * an hour old.
	 */
	private void bindLeftAvcMessage(LeftAvcViewHolder holder, final EngageMMessage message, final int pos) {
		holder.videoCallJoinText.setVisibility(View.VISIBLE);
		if(isOlderThanOneHour(message.id)){
			holder.videoCallJoinText.setVisibility(View.GONE);
		}else {
			holder.videoCallJoinText.setVisibility(View.VISIBLE);
		}

		// The join listener and link visibility are set before the deleted check, so deleted rows
		// get them as well.
		holder.videoCallJoinText.setOnClickListener(new DispatchClickListener(this,message,2));

		if (message.isDeleted) {
			holder.rootView.setVisibility(View.GONE);
			return;
		}



		EngageUser userContact = null;

		if (message.sender != null){
			userContact =  MAColleaguesCache.getInstance().getColleague(message.sender);
		}

		bindTextMessageClick(message, holder.ackLayout, holder.messageText, holder.rootView);
		setTimeText(holder.timeText, message.dateTime);
		holder.rootView.setVisibility(View.VISIBLE);
		holder.rootView.setTag(message);
		showComposeHintOnce(pos, (ViewGroup) holder.rootView);
		configureSelectionMode(message, (ViewGroup) holder.rootView, holder.chatCheckBox);
		loadSenderAvatar(message, holder.profileImage, userContact);
		holder.rootView.setTag(message);
		// Clears any line limit a recycled text view may still carry.
		holder.messageText.setMaxLines(Integer.MAX_VALUE);

		holder.bottomText.setVisibility(View.VISIBLE);
		// Ack type 3 shows the bottom text and type 1 hides it. Any other type keeps the VISIBLE
		// set just above.
		if (message.messageAckType == 3) {
			holder.bottomText.setVisibility(View.VISIBLE);
		} else if (message.messageAckType == 1) {
			holder.bottomText.setVisibility(View.GONE);
		}

		bindSenderName(holder.senderNameText, message);
		bindReactionViews(message, holder.reactionViewHolder,
				holder.likeImage, holder.superLikeImage,
				holder.hahaImage, holder.yayImage,
				holder.wowImage, holder.sadImage,
				holder.reactionCountTotal);

	}

	/**
	 * Binds a received file message. It follows the same deleted-row rule as the audio binder.
	 */
	private void bindLeftFileMessage(LeftFileChatItemHolder holder, final EngageMMessage message, final int pos) {
		if (message.isDeleted) {
			holder.rootView.setVisibility(View.GONE);
			return;
		}

		holder.rootView.setVisibility(View.VISIBLE);
		showComposeHintOnce(pos, (ViewGroup) holder.rootView);
		configureSelectionMode(message, (ViewGroup) holder.rootView, holder.fileCheckBox);

		bindAckStatusLayout(message, pos, holder.fileMsgTextLayout, holder.fileAckVisibilityLayout,
				holder.fileAckCountText, holder.fileBottomText, holder.rootView,
				holder.fileMsgText, holder.fileDecisionLayout,
				holder.fileImportantNotes, holder.fileMarkAsReadLayout,
				holder.fileAckProgressBar, holder.fileInnerLayout);

		EngageUser userContact = null;

		if (message.sender != null){
			userContact =  MAColleaguesCache.getInstance().getColleague(message.sender);
		}

		loadSenderAvatar(message, holder.fileProfileImage, userContact);
		setTimeText(holder.fileTimeText, message.dateTime);
		bindSenderName(holder.fileSenderNameText, message);
		bindTextMessageClick(message, holder.fileAckLayout, holder.fileMsgText, holder.rootView);
		bindFileNameText(message, holder.fileMsgText);

		setFileInfo(message, holder.fileNameText, holder.fileSizeText);

		// Only ack type 3 messages get their file bubble width adjusted.
		if (message.messageAckType == 3)
		{
			adjustFileBubbleWidth(message, holder.fileMsgTextLayout,
					holder.fileMsgText, holder.fileBottomText, holder.innerLayout);

		}

		holder.rootView.setTag(message);
		bindTextClickListeners(holder.fileMsgText,holder.fileMsgTextLayout, pos);
		setLongPressAndTouchListeners(holder.fileMsgText);
		holder.fileMsgTextLayout.setVisibility(View.VISIBLE);
		// The preview drawable is cached on the file. When it is missing, an icon picked by file
		// extension is loaded once and stored, so later binds reuse it.
		Drawable imagefile = message.mfile.previewImage;
		if (imagefile != null){

			holder.filePreview.setImageDrawable(imagefile);

		}else{

			// A soft reference lets the preview view be reclaimed while the reference is still
			// held.
			imageViewRef = new SoftReference<CustomImageView>(holder.filePreview);
			message.mfile.previewImage = activity.getResources().getDrawable(FileUtility.getChatImageFromExtension(message.mfile.name));
			holder.filePreview.setImageDrawable(message.mfile.previewImage);
		}

		// Touch handlers are attached on every download-status branch, so the bubble always
		// responds.
		if(message.mfile.fileDownloadStatus == -1) {
			holder.fileCancelButton.setVisibility(View.GONE);
			holder.fileAttachmentProgress.setVisibility(View.GONE);
			attachMessageTouchHandlers(holder.filePreview,message);
			attachMessageTouchHandlers(holder.innerLayout,message);
		}else if(message.mfile.fileDownloadStatus == 1) {
			holder.fileCancelButton.setVisibility(View.VISIBLE);
			holder.fileCancelButton.setVisibility(View.VISIBLE);
			holder.fileAckLayout.setVisibility(View.VISIBLE);
			holder.fileAttachmentProgress.setTag(message.viewId);
			TransactionQManager.getInstance().setDownloadProgressView(message, message.task, holder.fileAttachmentProgress);
			holder.fileAttachmentProgress.setVisibility(View.VISIBLE);
			attachMessageTouchHandlers(holder.filePreview,message);
			attachMessageTouchHandlers(holder.innerLayout,message);
			bindDownloadButton(message, holder.fileCancelButton);
		} else {
			holder.fileCancelButton.setVisibility(View.GONE);
			holder.fileAttachmentProgress.setVisibility(View.GONE);
			holder.fileAckLayout.setVisibility(View.VISIBLE);
			attachMessageTouchHandlers(holder.filePreview,message);
			attachMessageTouchHandlers(holder.innerLayout,message);
		}
		bindReactionViews(message, holder.fileReactionHolder,
				holder.fileLikeImage, holder.fileSuperLikeImage,
				holder.fileHahaImage, holder.fileYayImage,
				holder.fileWowImage, holder.fileSadImage,
				holder.fileReactionCountText);
	}


	/**
	 * Binds a received image message. The card radius is applied even when the row is deleted.
	 */
	private void bindLeftImageMessage(LeftImageChatItemHolder holder, final EngageMMessage message, final int pos) {
		applyCardRadius(holder.innerCardView);

		if (message.isDeleted) {
			holder.rootView.setVisibility(View.GONE);
		} else {
			holder.rootView.setVisibility(View.VISIBLE);
			showComposeHintOnce(pos, (ViewGroup) holder.rootView);
			configureSelectionMode(message, (ViewGroup) holder.rootView, holder.checkBox);

			EngageUser userContact = null;

			if (message.sender != null){
				userContact =  MAColleaguesCache.getInstance().getColleague(message.sender);
			}

			loadSenderAvatar(message, holder.profileImage, userContact);

			setLeftBottomMessage(message, holder.bottomText, holder.messageText,
					holder.separatorView, holder.messageTextLayout);

			bindAckStatusCard(message, pos, holder.messageTextLayout, holder.ackVisibilityLayout,
					holder.ackCountText, holder.bottomText, holder.rootView,
					holder.messageText, holder.decisionLayout, holder.importantNotesLayout, holder.markAsReadLayout, holder.ackProgressBar, holder.innerCardView);

			setTimeText(holder.timeText, message.dateTime);
			bindSenderName(holder.senderNameText, message);
			bindTextMessageClick(message, holder.ackLayout, holder.messageText, holder.rootView);
			bindFileNameText(message, holder.messageText);

			holder.rootView.setTag(message);
			holder.attachmentProgress.setVisibility(View.GONE);
			holder.messageTextLayout.setVisibility(View.VISIBLE);

			// The placeholder is built once and shared by every image row.
			if (placeholderDrawable == null) {
				placeholderDrawable = new BitmapDrawable(context.getResources(), Cache.getAttachementPlaceHolder(context));
			}

			bindTextClickListeners(holder.messageText,holder.messageTextLayout, pos);
			setLongPressAndTouchListeners(holder.messageText);

			Drawable previewDrawable = message.mfile.previewImage;
			String docUrl = message.mfile.documentUrl;

			if(previewDrawable != null) {
				holder.attachmentPreview.setImageDrawable(previewDrawable);
				// The open-on-click handler is attached only for a file with upload status 2 and
				// download status -1.
				if ((message.mfile.fileUploadStatus == 2) && (message.mfile.fileDownloadStatus == -1)) {
					imageViewRef = new SoftReference<CustomImageView>(holder.attachmentPreview);

					holder.attachmentPreview.setTag(message);
					holder.attachmentPreview.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							EngageMMessage clickedChatMsg = (EngageMMessage) v.getTag();
							// Opens only a file with a non-empty local view path that is not
							// flagged as downloaded.
							if (clickedChatMsg.mfile.localStorageViewPath != null && clickedChatMsg.mfile.localStorageViewPath.length() > 0
									&& !clickedChatMsg.mfile.isDownloaded) {
								// baseIntsance is a reference whose target may be gone, so get()
								// is checked before use.
								if(BaseActivity.baseIntsance!=null&& BaseActivity.baseIntsance.get()!=null) {
									BaseActivity.baseIntsance.get().isActivityPerformed = true;
								}

								if(PermissionUtil.checkStoragePermission((BaseActivity) context))
									FileUtility.openAttachmentWithFileFormat(clickedChatMsg.mfile.localStorageViewPath, FileUtility.getExtentionOfFile(clickedChatMsg.mfile.name), context, 0, null, clickedChatMsg.mfile.contentType);
								else
									PermissionUtil.checkStoragePermission((BaseActivity) context);
							}
						}
					});
					if (docUrl != null && docUrl.trim().length() != 0) {
						try {
							// Looks up the shared file entry by id. If none exists, this message's
							// file is registered, so later lookups return the same instance.
							MFile mMsg = (MFile) DocsCache.masterDocsList.get(((MModel) message.mfile).id);
							if (mMsg == null) {
								mMsg = message.mfile;
								DocsCache.masterDocsList.put(mMsg.id, mMsg);
							}


							// Automatic download happens only when canShowImage is true and
							// isBoxStorageEnabled is false.
							if ((Utility.canShowImage(context)) && (!Utility.isBoxStorageEnabled(context))) {

								// When online, it queues for status below zero or 3. When offline,
								// it queues only a file marked downloaded with status below zero.
								// Notification-driven downloads are skipped in both cases.
								if (Utility.isNetworkAvailable(context) &&
										((mMsg.fileDownloadStatus < 0) || (mMsg.fileDownloadStatus == 3))
										&& !mMsg.isFileDownloadingFromNotification) {
									if(PermissionUtil.checkStoragePermission(context))
										TransactionQManager.getInstance().addDownloadAttToQueue(getDownloadFileTransaction(message, imageViewRef, true), chat);
								}
								else if (!Utility.isNetworkAvailable(context) && mMsg.fileDownloadStatus < 0 && mMsg.isDownloaded && !mMsg.isFileDownloadingFromNotification) {
									if(PermissionUtil.checkStoragePermission(context))
										TransactionQManager.getInstance().addDownloadAttToQueue(getDownloadFileTransaction(message, imageViewRef, true), chat);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							holder.attachmentPreview.setImageDrawable(placeholderDrawable);
						}
					}
				}
			} else {
				// download attachment
				imageViewRef = new SoftReference<CustomImageView>(holder.attachmentPreview);

				// The placeholder stays until the download delivers an image through the
				// referenced view.
				holder.attachmentPreview.setImageDrawable(placeholderDrawable);
				holder.attachmentPreview.setVisibility(View.VISIBLE);
				holder.attachmentPreview.setTag(message);
				if (docUrl != null && docUrl.trim().length() != 0) {
					try {
						MFile mMsg = (MFile) DocsCache.masterDocsList.get(((MModel) message.mfile).id);
						if (mMsg == null) {
							mMsg = message.mfile;
							DocsCache.masterDocsList.put(mMsg.id, mMsg);
						}

						if ((Utility.canShowImage(context)) && (!Utility.isBoxStorageEnabled(context))) {
							if (Utility.isNetworkAvailable(context) && ((mMsg.fileDownloadStatus < 0) || (mMsg.fileDownloadStatus == 3))
									&& !mMsg.isFileDownloadingFromNotification) {
								if(PermissionUtil.checkStoragePermission(context))
									TransactionQManager.getInstance().addDownloadAttToQueue(getDownloadFileTransaction(message, imageViewRef, true), chat);
							} else if (!Utility.isNetworkAvailable(context) && mMsg.isDownloaded
											&& (mMsg.fileDownloadStatus < 0) && !mMsg.isFileDownloadingFromNotification) {

								if(PermissionUtil.checkStoragePermission(context))
									TransactionQManager.getInstance().addDownloadAttToQueue(getDownloadFileTransaction(message, imageViewRef, true), chat);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						holder.attachmentPreview.setImageDrawable(placeholderDrawable);
					}
				}
			}

			// Status -1 skips this block and leaves these views as they are.
			if (message.mfile.fileDownloadStatus != -1) {
				if (message.mfile.fileDownloadStatus == 1) {
					holder.downloadAttachmentLayout.setVisibility(View.GONE);
					// With status 1, a file already downloaded or with upload status 2 hides the
					// progress bar. Otherwise the progress view is registered for updates.
					if (message.mfile.isDownloaded || message.mfile.fileUploadStatus == 2) {
						holder.fileCancelButton.setVisibility(View.INVISIBLE);
						holder.attachmentProgress.setVisibility(View.GONE);
						holder.ackLayout.setVisibility(View.VISIBLE);
					} else {
						holder.fileCancelButton.setVisibility(View.VISIBLE);
						holder.ackLayout.setVisibility(View.VISIBLE);
						holder.attachmentProgress.setTag(message.viewId);
						TransactionQManager.getInstance().setDownloadProgressView(message, message.task,holder.attachmentProgress);
						holder.attachmentProgress.setVisibility(View.VISIBLE);
					}
					bindDownloadButton(message, holder.fileCancelButton);
				} else {
					// Status 4 with no preview shows the manual download layout.
					if(message.mfile.fileDownloadStatus == 4 && message.mfile.previewImage == null){
						holder.downloadAttachmentLayout.setVisibility(View.VISIBLE);
					}
					else {
						holder.downloadAttachmentLayout.setVisibility(View.GONE);
					}
					holder.fileCancelButton.setVisibility(View.GONE);
					holder.ackLayout.setVisibility(View.VISIBLE);
				}
			}

			attachMessageTouchHandlers(holder.attachmentPreview,message);
		}
		// Reactions are bound outside the else branch, so deleted rows get them as well.
		bindReactionViews(message, holder.reactionViewHolder,
				holder.likeImage, holder.superLikeImage,
				holder.hahaImage, holder.yayImage,
				holder.wowImage, holder.sadImage,
				holder.reactionCountText);
	}

}
