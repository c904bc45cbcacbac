package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import androidx.fragment.app.Fragment;
import com.chinalwb.are.colorpicker.ColorPickerView;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.DebugLogger;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.Post;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.model.NoteModel;
import com.ms.engage.upload.MAUploadModel;
import com.ms.engage.upload.MAUploadModelQManager;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.TextAwesome;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;

@SuppressLint("InflateParams") public class ShareScreen extends EngageBaseActivity implements IPushNotifier {
	NoteModel noteModel;
	WeakReference<ShareScreen> activityRef;

	private final ArrayList<CustomGalleryItem> galleryItems = new ArrayList<>();
	private final ArrayList<CustomGalleryItem> videoItems = new ArrayList<>();

	private final ArrayList<CustomGalleryItem> attachmentItems = new ArrayList<>();
	private final ArrayList<CustomGalleryItem> attachmentItems2 = new ArrayList<>();

	Feed feed;
	private String feedId = "";
	private String commentId = "";
	private Comment comment;

	private MAUploadModel uploadModel;


	private boolean hasPendingChanges;
	private boolean isEditMode;
	private AutoCompleteTextView ccAutoComplete;

	public boolean isHeaderTeamSelected;

	boolean isDirty2;
	boolean hasMessage;
	String featuredImageUrl;
	String postId;
	String postType;
	Post post;
	private Boolean blogSettingShown;
	boolean deliveryModeChanged;
	public boolean fromTemplateAttachment;
	boolean isHtmlContent;
	private boolean isPinned;
	ImageView previewImageView;
	String draftContent;

	private String draftSubject;
	private String secondaryApproverId;

	Feed currentFeed;
	String wikiTitle;

	private ColorPickerView colorPicker;
	private ColorPickerView fontColorPicker;

	/**
	 * Closes the blog settings fragment and restores the main view. The fragment's temp file
	 * becomes the featured image only when none is set yet.
	 */
	private void hideBlogSettingFragment(BlogSettingFragment frag) {
		findViewById(R.ViewIds.main_view).setVisibility(View.VISIBLE);
		if (frag != null) {
			if (featuredImageUrl == null && (frag.getTempFilePath() != null && !frag.getTempFilePath().isEmpty())) {
				featuredImageUrl = frag.getTempFilePath();
			}
			getSupportFragmentManager().beginTransaction().remove(frag).commit();
		}
		findViewById(R.ViewIds.blog_setting_container).setVisibility(View.GONE);

		String title = postType;
		// isDirty2 takes precedence over deliveryModeChanged for the header title; otherwise
		// postType is used.
		if (isDirty2) {
			title = getString(R.string.str_edit_post);
		} else if (deliveryModeChanged) {
			title = getString(R.string.str_create_an_alert);
		}
		updateHeaderBar(title, true);
		blogSettingShown = false;
	}



	/**
	 * Removes the given items from the upload model and from the local feed or comment lists. An
	 * empty collection or a null uploadModel does nothing. A model type other than "Feed" or
	 * "Comment" changes only the upload model.
	 */
	private void removeAttachments(Collection<? extends CustomGalleryItem> values) {
		if (values.size() > 0 && uploadModel != null) {
			uploadModel.removeAttachment(values);

			// At status 0 the queue manager's picked model is updated as well.
			if (uploadModel.status == 0)
				MAUploadModelQManager.getInstance()
						.removeAttachmentFromPickedModel(uploadModel);

			Attachment attachment;
			for (CustomGalleryItem item : values) {
				attachment = item.attachmemt;
				if (uploadModel.modelType.equals("Feed")) {
					Log.d("ShareScreen", "removeAttachmentFromModel() " +
							"before newTempFeed.attachments.size(): " + feed.attachments.size());

					feed.attachments.remove(attachment);

					Log.d("ShareScreen", "removeAttachmentFromModel() after remove newTempFeed.attachments.size(): " + feed.attachments.size());
				} else if (uploadModel.modelType.equals("Comment")) {
					Log.d("ShareScreen", "removeAttachmentFromModel() " +
							"before newTempComment.attachments.size(): " + comment.attachments.size());

					comment.attachments.remove(attachment);

					Log.d("ShareScreen", "removeAttachmentFromModel() after remove " +
							"newTempComment.attachments.size(): " + comment.attachments.size());
				}
			}
		}
	}

	/**
	 * Sorts the picked items from the result intent into per-type lists, checks their sizes and
	 * reconciles them with earlier picks of the same type. It then rebuilds attachmentItems2 and
	 * queues the new uploads. The "updated_list" extra must be present, since it is dereferenced
	 * without a check.
	 */
	private void handlePickedAttachments(Intent data) {
		final ArrayList<CustomGalleryItem> selectedImageList2 = new ArrayList<>();
		final ArrayList<CustomGalleryItem> selectedVideoList2 = new ArrayList<>();
		final ArrayList<CustomGalleryItem> selectedAudioList2 = new ArrayList<>();
		final ArrayList<CustomGalleryItem> selectedFileList2 = new ArrayList<>();
		final ArrayList<CustomGalleryItem> selectedImageAndVideoList2 = new ArrayList<>();
		final ArrayList<CustomGalleryItem> alreadyInVideoItem = new ArrayList<>();
		final ArrayList<CustomGalleryItem> purgeList = new ArrayList<>();

		// check data will come from Intent
		ArrayList<CustomGalleryItem> newlyAddedItems = (ArrayList<CustomGalleryItem>) data.getSerializableExtra("updated_list");
		// Concatenating with "" turns a missing extra into the text "null", so mimeType is never
		// null. A missing extra matches no branch below.
		final String mimeType = "" + data.getStringExtra("mimetype");

		// Template attachments already in galleryItems go through the same checks as the new
		// picks.
		if (fromTemplateAttachment)
			newlyAddedItems.addAll(galleryItems);

		// Regroups the existing galleryItems by type. Items over the 200 size limit, and items
		// whose type starts with none of the listed prefixes, fall out of every group.
		if (!mimeType.equalsIgnoreCase("image/video") && galleryItems.size() > 0) {
			boolean isError = false;
			StringBuilder message = new StringBuilder();

			for (CustomGalleryItem item : galleryItems) {
				if (FileUtility.checkForFileSize(item.fileSize, 200)) {
					message.append(item.fileName);
					message.append(",");
					isError = true;
				} else {
					if (item.mimeType.startsWith("video"))
						selectedVideoList2.add(item);
					else if (item.mimeType.startsWith("image"))
						selectedImageList2.add(item);
					else if (item.mimeType.startsWith("audio")
							|| item.mimeType.startsWith("application"))
						selectedAudioList2.add(item);
					else if (item.mimeType.startsWith("file")
							|| item.mimeType.startsWith("text"))
						selectedFileList2.add(item);
				}
			}
			if (isError) {
				// display error message
				Message m1 = mHandler.obtainMessage(-1, 1,
						1, message.substring(0, message.length() - 1) + " " + String.format(getString(R.string.error_in_uploading_video_file), 200));
				mHandler.sendMessage(m1);
			}
		}

		if (mimeType.equalsIgnoreCase("image/video")) {
			boolean isError = false;
			StringBuilder message = new StringBuilder();

			// Combined image and video picks go to videoItems. A path already there, compared
			// ignoring case, is skipped so it is not added twice.
			for (CustomGalleryItem item : newlyAddedItems) {
				if (!FileUtility.checkForFileSize(item.fileSize, 200)) {
					item.attachmemt = Utility.getAttachment(item, DebugLogger.getKey(new StringBuilder("")), commentId, feedId);

					boolean videoFound = false;
					for (CustomGalleryItem videoItem : videoItems) {
						if (videoItem.sdcardPath.equalsIgnoreCase(item.sdcardPath)) {
							videoFound = true;
							break;
						}
					}

					if (!videoFound)
						selectedImageAndVideoList2.add(item);

					try {
						// Blocks the calling thread 2 ms per accepted item, so 50 items add at
						// least 100 ms.
						Thread.sleep(2);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					message.append(item.fileName);
					message.append(",");
					isError = true;
				}
			}

			if (isError) {
				// display error message
				Message m1 = mHandler.obtainMessage(-1, 1,
						1, message.substring(0, message.length() - 1) + " " + String.format(getString(R.string.error_in_uploading_video_file), "200"));
				mHandler.sendMessage(m1);
			}
		} else if (mimeType.startsWith("video")) {
			// The earlier picks of this type are parked in alreadyInVideoItem and the list is
			// rebuilt from the new result, so the picker result is treated as the whole selection
			// for this type. Parked items that reappear by id keep their old attachment; the rest
			// are purged at the end.
			alreadyInVideoItem.addAll(selectedVideoList2);
			selectedVideoList2.clear();

			boolean isError = false;
			StringBuilder message = new StringBuilder();

			for (CustomGalleryItem item : newlyAddedItems) {
				if (FileUtility.checkForFileSize(item.fileSize, 200)) {
					message.append(item.fileName);
					message.append(",");
					isError = true;
				} else {
					item.attachmemt = Utility.getAttachment(item, DebugLogger.getKey(new StringBuilder("")), commentId, feedId);
					selectedVideoList2.add(item);

					try {
						Thread.sleep(2);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if (isError) {
				// display error message
				Message m1 = mHandler.obtainMessage(-1, 1,
						1, message.substring(0, message.length() - 1) + " " + String.format(getString(R.string.error_in_uploading_video_file), "200"));
				mHandler.sendMessage(m1);
			}
			// If every new video is over the limit, the method returns before galleryItems or the
			// upload model change.
			if (selectedVideoList2.isEmpty())
				return;
		} else if (mimeType.startsWith("image")) {
			alreadyInVideoItem.addAll(selectedImageList2);
			selectedImageList2.clear();

			for (CustomGalleryItem item : newlyAddedItems) {
				item.attachmemt = Utility.getAttachment(item, DebugLogger.getKey(new StringBuilder("")), commentId, feedId);

				// Captured images go to videoItems and not to galleryItems. Image and audio picks
				// get no size check.
				if (item.isCaptured) {
					videoItems.add(item);
				} else {
					selectedImageList2.add(item);
				}

				try {
					Thread.sleep(2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} else if (mimeType.startsWith("audio")
				|| mimeType.startsWith("application")) {
			alreadyInVideoItem.addAll(selectedAudioList2);
			selectedAudioList2.clear();

			for (CustomGalleryItem item : newlyAddedItems) {
				item.attachmemt = Utility.getAttachment(item, DebugLogger.getKey(new StringBuilder("")), commentId, feedId);

				selectedAudioList2.add(item);

				try {
					Thread.sleep(2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (mimeType.startsWith("file")
				|| mimeType.startsWith("text")) {
			alreadyInVideoItem.addAll(selectedFileList2);
			selectedFileList2.clear();

			boolean isFileSizeError = false;
			boolean isVideoSizeError = false;
			StringBuilder message = new StringBuilder();
			StringBuilder message2 = new StringBuilder();

			// Files with a video extension use the 200 limit; all other files use the default
			// limit of checkForFileSize.
			for (CustomGalleryItem item : newlyAddedItems) {
				if (FileUtility.isVideo(FileUtility.getFileExtention(item.sdcardPath))) {

					if (FileUtility.checkForFileSize(item.fileSize, 200)) {
						isVideoSizeError = true;
						message2.append(item.fileName);
						message2.append(",");
					} else {
						item.attachmemt = Utility.getAttachment(item, DebugLogger.getKey(new StringBuilder("")), commentId, feedId);
						selectedFileList2.add(item);
						try {
							Thread.sleep(2);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					if (FileUtility.checkForFileSize(item.fileSize)) {
						message.append(item.fileName);
						message.append(",");
						isFileSizeError = true;
					} else {
						item.attachmemt = Utility.getAttachment(item, DebugLogger.getKey(new StringBuilder("")), commentId, feedId);
						selectedFileList2.add(item);
						try {
							Thread.sleep(2);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			if (isFileSizeError || isVideoSizeError) {
				// When both kinds fail, the video message comes first and a newline separates it
				// from the large-file message.
				String error = (isVideoSizeError) ? message2.substring(0, message2.length() - 1) + " " + String.format(getString(R.string.error_in_uploading_video_file), "200") + "\n" : "";
				if (isFileSizeError)
					error += message.substring(0, message.length() - 1) + " " + getString(R.string.error_in_uploading_large_file);
				// display error message
				Message m1 = mHandler.obtainMessage(-1, 1,
						1, error);
				mHandler.sendMessage(m1);
			}
			if (selectedFileList2.isEmpty())
				return;
		}

		if (mimeType.equalsIgnoreCase("image/video")) {
			if (selectedImageAndVideoList2.size() > 0) {
				videoItems.addAll(selectedImageAndVideoList2);
			}
		} else {
			if (mimeType.startsWith("video")) {
				// For each earlier item, copy its attachment onto the new item with the same id,
				// so the existing attachment object is reused. An earlier item with no match goes
				// to purgeList.
				for (int i = 0; i < alreadyInVideoItem.size(); i++) {
					boolean videoFound = false;
					for (int j = 0; j < selectedVideoList2.size(); j++) {
						if (alreadyInVideoItem.get(i).id
								.equals(selectedVideoList2.get(j).id)) {
							videoFound = true;
							selectedVideoList2.get(j).attachmemt = alreadyInVideoItem
									.get(i).attachmemt;
							break;
						}
					}
					if (!videoFound) {
						purgeList.add(alreadyInVideoItem.get(i));
					}
				}
			} else if (mimeType.startsWith("image")) {
				for (int i = 0; i < alreadyInVideoItem.size(); i++) {
					boolean videoFound = false;
					for (int j = 0; j < selectedImageList2.size(); j++) {
						if (alreadyInVideoItem.get(i).id
								.equals(selectedImageList2.get(j).id)) {
							videoFound = true;
							selectedImageList2.get(j).attachmemt = alreadyInVideoItem
									.get(i).attachmemt;
							break;
						}
					}
					if (!videoFound) {
						purgeList.add(alreadyInVideoItem.get(i));
					}
				}
			} else if (mimeType.startsWith("audio")
					|| mimeType.startsWith("application")) {
				for (int i = 0; i < alreadyInVideoItem.size(); i++) {
					boolean videoFound = false;
					for (int j = 0; j < selectedAudioList2.size(); j++) {
						if (alreadyInVideoItem.get(i).id
								.equals(selectedAudioList2.get(j).id)) {
							videoFound = true;
							selectedAudioList2.get(j).attachmemt = alreadyInVideoItem
									.get(i).attachmemt;
							break;
						}
					}
					if (!videoFound) {
						purgeList.add(alreadyInVideoItem.get(i));
					}
				}
			} else if (mimeType.startsWith("file")
					|| mimeType.startsWith("text")) {
				for (int i = 0; i < alreadyInVideoItem.size(); i++) {
					boolean videoFound = false;
					for (int j = 0; j < selectedFileList2.size(); j++) {
						if (alreadyInVideoItem.get(i).id
								.equals(selectedFileList2.get(j).id)) {
							videoFound = true;
							selectedFileList2.get(j).attachmemt = alreadyInVideoItem
									.get(i).attachmemt;
							break;
						}
					}
					if (!videoFound) {
						purgeList.add(alreadyInVideoItem.get(i));
					}
				}
			}
			// galleryItems is rebuilt in the order video, image, audio, file.
			galleryItems.clear();
			if (selectedVideoList2.size() > 0)
				galleryItems.addAll(selectedVideoList2);
			if (selectedImageList2.size() > 0)
				galleryItems.addAll(selectedImageList2);
			if (selectedAudioList2.size() > 0)
				galleryItems.addAll(selectedAudioList2);
			if (selectedFileList2.size() > 0)
				galleryItems.addAll(selectedFileList2);
		}

		// attachmentItems2 is the merged list of videoItems, attachmentItems and galleryItems,
		// sorted by updated time. Its size becomes the global selected count.
		final ArrayList<CustomGalleryItem> selectedItems = new ArrayList<>();
		if (videoItems.size() > 0) {
			selectedItems.addAll(videoItems);
		}
		if (attachmentItems.size() > 0) {
			selectedItems.addAll(attachmentItems);
		}
		selectedItems.addAll(galleryItems);

		Cache.getInstance().sortListByUpdatedTime(selectedItems);
		attachmentItems2.clear();
		attachmentItems2.addAll(selectedItems);

		if (mimeType.equalsIgnoreCase("image/video")) {
			addAttachments(videoItems);
		} else if (mimeType.startsWith("video")) {
			addAttachments(selectedVideoList2);
		} else if (mimeType.startsWith("image")) {
			addAttachments(selectedImageList2);
		} else if (mimeType.startsWith("audio")
				|| mimeType.startsWith("application")) {
			addAttachments(selectedAudioList2);
		} else if (mimeType.startsWith("file")) {
			addAttachments(selectedFileList2);
		}

		// set total count
		Cache.SELECTED_ATTACHMENT_COUNT = attachmentItems2.size();

		// Deselected items are removed only after the new ones are added.
		if (purgeList.size() > 0) {
			removeAttachments(purgeList);
		}
	}

	/**
	 * The wiki option never continues to the header update. It shows the discard dialog when there
	 * is unsaved wiki text, and otherwise finishes the screen.
	 */
	private void onShareOptionSelected(String option) {
		boolean showBackBtn = true;
		String title = postType;

		if (option.equals(getString(R.string.create_a_wiki))) {
			// wikiTitle must be non-null whenever hasMessage is true.
			if (hasMessage && !wikiTitle.isEmpty() && (isHtmlContent || !isHeaderTeamSelected)) {
				showDiscardDialog();
				return;
			} else {
				isActivityPerformed = true;
				finish();
				return;
			}
		} else if (currentFeed != null && currentFeed.category != null && currentFeed.category.equalsIgnoreCase("O")) {
			title = getString(R.string.edit_poll);
			showBackBtn = false;
		}

		updateHeaderBar(title, showBackBtn);
		findViewById(R.ViewIds.blog_setting_container).setVisibility(View.GONE);
		findViewById(R.ViewIds.blog_setting_container).setBackgroundResource(R.color.recentPplBg);

		Fragment pollFrag = getSupportFragmentManager().findFragmentByTag("PollSettingFragment");
		getSupportFragmentManager().beginTransaction().remove(pollFrag).commit();
	}

	/**
	 * Adds one item by regrouping videoItems by type and appending the item to its group. A
	 * "dummy" item gets no attachment and is not added.
	 */
	private void addAttachment(CustomGalleryItem item) {
		final ArrayList<CustomGalleryItem> selectedImageList2 = new ArrayList<>();
		final ArrayList<CustomGalleryItem> selectedVideoList2 = new ArrayList<>();
		final ArrayList<CustomGalleryItem> selectedAudioList2 = new ArrayList<>();
		final ArrayList<CustomGalleryItem> selectedFileList2 = new ArrayList<>();

		if (videoItems.size() > 0) {
			for (CustomGalleryItem item2 : videoItems) {
				if (item2.mimeType.startsWith("video")
						|| item2.mimeType.equalsIgnoreCase("video")) {
					selectedVideoList2.add(item2);
				} else if (item2.mimeType.startsWith("image")
						|| item2.mimeType.equalsIgnoreCase("image")) {
					selectedImageList2.add(item2);
				} else if (item2.mimeType.startsWith("audio")
						|| item2.mimeType.equalsIgnoreCase("audio")
						|| item2.mimeType.startsWith("application")) {
					selectedAudioList2.add(item2);
				} else if (item2.mimeType.startsWith("file")
						|| item2.mimeType.equalsIgnoreCase("file")
						|| item2.mimeType.startsWith("text")
						|| item2.mimeType.equalsIgnoreCase("text")) {
					selectedFileList2.add(item2);
				}
			}
		}

		if (item.mimeType.startsWith("video")) {
			item.attachmemt = Utility.getAttachment(item, DebugLogger.getKey(new StringBuilder("")), commentId, feedId);
			selectedVideoList2.add(item);
		} else if (item.mimeType.startsWith("image")) {
			item.attachmemt = Utility.getAttachment(item, DebugLogger.getKey(new StringBuilder("")), commentId, feedId);
			selectedImageList2.add(item);
		} else if (item.mimeType.startsWith("audio")
				|| item.mimeType.startsWith("application")) {
			item.attachmemt = Utility.getAttachment(item, DebugLogger.getKey(new StringBuilder("")), commentId, feedId);
			selectedAudioList2.add(item);
		} else if (item.mimeType.startsWith("file")
					|| item.mimeType.startsWith("text")) {
			// File and unknown types use the current time in milliseconds as the key instead of
			// DebugLogger.getKey.
			item.attachmemt = Utility.getAttachment(item, ""+System.currentTimeMillis(), commentId, feedId);
			selectedFileList2.add(item);
		} else if(!item.mimeType.equalsIgnoreCase("dummy")){
			item.attachmemt = Utility.getAttachment(item, ""+System.currentTimeMillis(), commentId, feedId);
			selectedFileList2.add(item);
		}

		videoItems.clear();
		if (selectedVideoList2.size() > 0)
			videoItems.addAll(selectedVideoList2);
		if (selectedImageList2.size() > 0)
			videoItems.addAll(selectedImageList2);
		if (selectedAudioList2.size() > 0)
			videoItems.addAll(selectedAudioList2);
		if (selectedFileList2.size() > 0)
			videoItems.addAll(selectedFileList2);

		final ArrayList<CustomGalleryItem> selectedItems = new ArrayList<>();
		if (galleryItems.size() > 0) {
			selectedItems.addAll(galleryItems);
		}
		if (attachmentItems.size() > 0) {
			selectedItems.addAll(attachmentItems);
		}
		selectedItems.addAll(videoItems);

		Cache.getInstance().sortListByUpdatedTime(selectedItems);
		attachmentItems2.clear();
		attachmentItems2.addAll(selectedItems);
		// set total count
		Cache.SELECTED_ATTACHMENT_COUNT = attachmentItems2.size();

		// Only attachments whose url does not start with "http" are passed to addSingleAttachment;
		// remote ones are only listed.
		if (!item.attachmemt.url.startsWith("http")) {
			addSingleAttachment(item);
		}
	}

	/**
	 * Hides the settings container, drops the share permission fragment if present and updates the
	 * share icon. It shows a link when link sharing is on and a lock otherwise. noteModel and the
	 * activityRef target must be non-null here.
	 */
	private void refreshShareIcon() {
		findViewById(R.ViewIds.blog_setting_container).setVisibility(View.GONE);

		updateHeaderBar(postType, true);


		Fragment permissionFrag = getSupportFragmentManager().findFragmentByTag("NoteSharePermission");
		if (permissionFrag != null)
			getSupportFragmentManager().beginTransaction().remove(permissionFrag).commit();


		updateActionButton();

		TextAwesome shareIcon = findViewById(R.ViewIds.shareIcon);
		if (shareIcon != null) {
			if (noteModel.isLinkSharingOn()) {
				shareIcon.getBackground().setColorFilter(activityRef.get().getResources().getColor(R.color.rsvp_attending_border_selected), PorterDuff.Mode.SRC_IN);
				shareIcon.setText(R.string.far_fa_link);
			} else {
				shareIcon.getBackground().setColorFilter(activityRef.get().getResources().getColor(R.color.grey), PorterDuff.Mode.SRC_IN);
				shareIcon.setText(R.string.far_fa_lock_alt);
			}
		}

	}
}
