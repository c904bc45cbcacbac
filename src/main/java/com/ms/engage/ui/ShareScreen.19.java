package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import com.chinalwb.are.colorpicker.ColorPickerView;
import com.google.android.material.chip.ChipGroup;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.model.AlertPostTemplate;
import com.ms.engage.model.AwardCategoryModel;
import com.ms.engage.model.AwardSubCategoryModel;
import com.ms.engage.upload.MAUploadModel;
import com.ms.engage.upload.MAUploadModelQManager;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.EllipsizeTextView;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

@SuppressLint("InflateParams")
public class ShareScreen extends EngageBaseActivity implements IPushNotifier {
	WeakReference<ShareScreen> activityRef;
	private final ArrayList<CustomGalleryItem> galleryItems = new ArrayList<>();
	private final ArrayList<CustomGalleryItem> videoItems = new ArrayList<>();
	private final ArrayList<CustomGalleryItem> attachmentItems = new ArrayList<>();
	private ArrayList<CustomGalleryItem> gifItems = new ArrayList<>();
	private final ArrayList<CustomGalleryItem> attachmentItems2 = new ArrayList<>();
	private ColorPickerView colorPicker;
	MentionMultiAutoCompleteTextView messageInput;
	Feed feed;
	AlertPostTemplate postTemplate;
	private MediaPlayer mediaPlayer;
	private AlertDialog alertDialog;
	Project project;
	int alertTextColor;
	String colorStyleSpec;
	String fileSize;
	private boolean isProject;
	private String ccList;
	private MAUploadModel uploadModel;
	private String feedId = "";
	private String docFolderPath = "";
	private String folderId2 = "";
	private boolean isCoworkerPickerOpen;
	private EngageUser selectedUser;
	private boolean isDocComment;
	private boolean isAwardPost;
	private boolean isLocked;
	private String message;

	// --- Award
	private String awardCategoryId;
	private String awardSubCategoryId;
	private AwardSubCategoryModel awardSubCategory;
	private String noteId;

	Feed currentFeed;
	boolean deliveryModeChanged;
	private boolean isPinned;
	private boolean attachmentsVisible;
	private boolean hasPendingChanges;
	boolean hasMessage;
	boolean isEditMode;
	private boolean isReplyMode;
	Boolean isCampaignListReady;
	private Boolean fromPostDetail;
	boolean isDirty;
	private boolean isAnonymous;
	boolean isTeamShare;
	ArrayList<String> selectedProjectIds;
	ArrayList<String> ccTeamIds;
	ArrayList<String> ccTeamNames;

	/**
	 * Publishes a question post. An empty or null message only shows a toast. Media present with
	 * no upload model falls through to the attachment-id check below.
	 */
	private void postQuestionFeed(String sendingMessage, boolean isPrjName) {

		if (sendingMessage != null && sendingMessage.length() > 0) {
			message = sendingMessage;
			int pickerColor = 0;
			Cache.lastComposeMsg = messageInput.getText();
			// The first image path is added to this.feed's GIF list before the feed is rebuilt
			// below.
			feed.gifList.add(getFirstImagePath());
			// Text-only path, taken when there are no gallery or video items; "[]" below is the
			// empty attachment list sent with the request.
			if (this.galleryItems.size() <= 0 && this.videoItems.size() <= 0) {
				int visibilityLevel = (isTeamShare ? R.string.share_with_team : R.string.to_all_my_followers);
				if (isPrjName) {
					String feedMsgJSON = Utility.processFeedTitleJSON("", "", Engage.myFullName, Utility.getFelixID(activityRef.get()), "Q", "GRP", "Android", project.name, "", sendingMessage, project.id, feedId, hasSelectedNames());
					buildAndMergeFeed(feedId, "GRP", Engage.myFullName, sendingMessage, project.id, project.name, Utility.getFelixID(activityRef.get()), "", String.valueOf(System.currentTimeMillis()), String.valueOf(project.isPrivate), "Q", feedMsgJSON, getUserImageUrl(), "", "", "", "false", pickerColor, "false");
					feed.prjFeedVisibility = getVisibilityForProject(project);
				} else {
					String feedMsgJSON = Utility.processFeedTitleJSON("", "", Engage.myFullName, Utility.getFelixID(activityRef.get()), "Q", "FAV", "Android", "", "", sendingMessage, "", feedId, hasSelectedNames());
					buildAndMergeFeed(feedId, "GRP", Engage.myFullName, sendingMessage, "", "", Utility.getFelixID(activityRef.get()), "", String.valueOf(System.currentTimeMillis()), "", "Q", feedMsgJSON, getUserImageUrl(), "", "", "", "false", pickerColor, "false");
					feed.prjFeedVisibility = "";
				}

				// Index 0 puts the new post first in both the main and wall lists; app type 7 also
				// lists it under notifications.
				FeedsCache.getInstance().addFeed(feed, 0);
				FeedsCache.getInstance().addWallFeed(feed, 0);
				if (EngageApp.getAppType() == 7) {
					FeedsCache.getInstance().addNotificationFeed(feed);
				}
				// Selected CC team ids go as one comma-joined string, e.g. ["t1","t2"] -> "t1,t2";
				// an empty list sends "".
				RequestUtility.sendQuestionFeedRequest("[]", sendingMessage, visibilityLevel, selectedProjectIds, feed.prjFeedVisibility, feedId, getFirstImagePath(), getSelectedHashTags(), activityRef.get(), !ccTeamIds.isEmpty() ? TextUtils.join(",", ccTeamIds) : "");
			} else {
				if (uploadModel != null) {
					if (isPrjName) {
						String feedMsgJSON = Utility.processFeedTitleJSON("", "", Engage.myFullName, Utility.getFelixID(activityRef.get()), "Q", "GRP", "Android", project.name, "", sendingMessage, project.id, feedId, hasSelectedNames());
						buildAndMergeFeed(feedId, "GRP", Engage.myFullName, sendingMessage, project.id, project.name, Utility.getFelixID(activityRef.get()), "", String.valueOf(System.currentTimeMillis()), String.valueOf(project.isPrivate), "Q", feedMsgJSON, getUserImageUrl(), "", "", "", "false", pickerColor, "false");
						feed.prjFeedVisibility = getVisibilityForProject(project);
						// Names are matched to ids by position, so ccTeamNames must hold at least
						// as many entries as ccTeamIds.
						if (!ccTeamIds.isEmpty() && !ccTeamNames.isEmpty()) {
							for (int i = 0; i < ccTeamIds.size(); i++) {
								feed.ccTeamDataMap.put(ccTeamIds.get(i), ccTeamNames.get(i));
							}
						}

					} else {
						String feedMsgJSON = Utility.processFeedTitleJSON("", "", Engage.myFullName, Utility.getFelixID(activityRef.get()), "Q", "FAV", "Android", "", "", sendingMessage, "", feedId, hasSelectedNames());
						buildAndMergeFeed(feedId, "GRP", Engage.myFullName, sendingMessage, "", "", Utility.getFelixID(activityRef.get()), "", String.valueOf(System.currentTimeMillis()), "", "Q", feedMsgJSON, getUserImageUrl(), "", "", "", "false", pickerColor, "false");
						feed.prjFeedVisibility = "";

					}
					// The response flag is set on this.feed before the feed is handed to the
					// upload queue.
					feed.feedRequestResponse = 1;
					// These locals hide the fields: "feed" here is the queued model's object,
					// while the send and cache calls below use this.feed.
					MAUploadModel uploadModel = MAUploadModelQManager.getInstance().getModelById(this.uploadModel.modelId);
					Feed feed = (Feed) uploadModel.modelObj;
					feed.feedMessage = sendingMessage;
					feed.projectIdList = new ArrayList<>(selectedProjectIds);
					uploadModel.isSendClicked = true;
					MAUploadModelQManager.getInstance().sendRequestForFeed(this.feed, fromPostDetail, isCampaignListReady);
					FeedsCache.getInstance().addFeed(this.feed, 0);
					FeedsCache.getInstance().addWallFeed(this.feed, 0);
					if (EngageApp.getAppType() == 7) {
						FeedsCache.getInstance().addNotificationFeed(this.feed);
					}
					// Returns here so that finishOrUpload runs only once on this path.
					finishOrUpload();
					return;
				}
				int visibilityLevel = (isTeamShare ? R.string.share_with_team : R.string.to_all_my_followers);
				feed.feedRequestResponse = 1;
				Object[] objArr = Utility.getAttachmentIds(feed);
				// Index 1 holds the pending attachment id list and index 0 the attachment string
				// sent with the request.
				ArrayList<String> idLists = (ArrayList<String>) objArr[1];

				// With no pending ids the request goes out now; otherwise the queued model is only
				// marked as sent below.
				if (idLists == null || idLists.isEmpty()) {
					if (isPrjName) {
						feed.prjFeedVisibility = getVisibilityForProject(project);
					} else {
						feed.prjFeedVisibility = "";
					}
					String attachments = (String) objArr[0];
					RequestUtility.sendQuestionFeedRequest(attachments, sendingMessage, visibilityLevel, selectedProjectIds, feed.prjFeedVisibility, feedId, getFirstImagePath(), getSelectedHashTags(), activityRef.get(), !ccTeamIds.isEmpty() ? TextUtils.join(",", ccTeamIds) : "");
				} else if (this.attachmentItems2.size() > 0) {
					addAttachments(this.attachmentItems2);
					if (isPrjName) {
						String feedMsgJSON = Utility.processFeedTitleJSON("", "", Engage.myFullName, Utility.getFelixID(activityRef.get()), "Q", "GRP", "Android", project.name, "", sendingMessage, project.id, feedId, hasSelectedNames());
						buildAndMergeFeed(feedId, "GRP", Engage.myFullName, sendingMessage, project.id, project.name, Utility.getFelixID(activityRef.get()), "", String.valueOf(System.currentTimeMillis()), String.valueOf(project.isPrivate), "Q", feedMsgJSON, getUserImageUrl(), "", "", "", "false", pickerColor, "false");
						feed.prjFeedVisibility = getVisibilityForProject(project);
						if (!ccTeamIds.isEmpty() && !ccTeamNames.isEmpty()) {
							for (int i = 0; i < ccTeamIds.size(); i++) {
								feed.ccTeamDataMap.put(ccTeamIds.get(i), ccTeamNames.get(i));
							}
						}

					} else {
						String feedMsgJSON = Utility.processFeedTitleJSON("", "", Engage.myFullName, Utility.getFelixID(activityRef.get()), "Q", "FAV", "Android", "", "", sendingMessage, "", feedId, hasSelectedNames());
						buildAndMergeFeed(feedId, "GRP", Engage.myFullName, sendingMessage, "", "", Utility.getFelixID(activityRef.get()), "", String.valueOf(System.currentTimeMillis()), "", "Q", feedMsgJSON, getUserImageUrl(), "", "", "", "false", pickerColor, "false");
						feed.prjFeedVisibility = "";

					}
					MAUploadModel uploadModel = MAUploadModelQManager.getInstance().getModelById(this.uploadModel.modelId);
					Feed feed = (Feed) uploadModel.modelObj;
					feed.feedMessage = sendingMessage;
					feed.projectIdList = new ArrayList<>(selectedProjectIds);
					uploadModel.isSendClicked = true;
				}
			}
			finishOrUpload();
		} else {
			Utility.showMandatoryFieldToast(activityRef.get(), getString(R.string.please_enter) + " " + getString(R.string.str_question));
		}
	}

	/**
	 * Joins the names of everyone except the signed-in user, e.g. Ann, me, Bob -> "Ann,Bob"; an
	 * empty or self-only list gives "".
	 */
	private String getOtherUserNames(ArrayList<EngageUser> selectedList) {
		ArrayList<String> names = new ArrayList<>();
		for (EngageUser user : selectedList) {
			if (!user.id.equals(Engage.felixId)) {
				names.add(user.getName());
			}
		}
		return TextUtils.join(",", names);
	}

	/**
	 * Clears all attachments
	 */
	private void clearAttachments() {
		// Only entries in attachmentItems2 carry upload tasks, so in-flight uploads are cancelled
		// before any list is cleared.
		for (CustomGalleryItem item : attachmentItems2) {
			if (item.attachmemt != null) {
				if (item.attachmemt.task != null)
					item.attachmemt.task.cancelUpload(item.attachmemt.task);
			}
		}
		attachmentItems2.clear();
		videoItems.clear();
		attachmentItems.clear();
		galleryItems.clear();
		gifItems.clear();
	}

	/**
	 * Switches the composer to choosing people: team mode, the selected project and project ids
	 * are dropped.
	 */
	private void openCoworkerPicker() {
		isCoworkerPickerOpen = true;
		isTeamShare = false;
		updateTeamSelectionUi();
		isActivityPerformed = true;
		Intent newAlertIntent = new Intent(getApplicationContext(), AddCoworkerScreen.class);
		newAlertIntent.putExtra("action", 1);
		newAlertIntent.putExtra("list_type", 0);
		newAlertIntent.putExtra("canServerSearch", true);
		newAlertIntent.putStringArrayListExtra("colleague_id_list", getSelectedUserIds());
		newAlertIntent.putExtra("isDirectMessage", true);
		newAlertIntent.putExtra("allowSpace", true);
		newAlertIntent.putExtra("fromAward", true);
		newAlertIntent.putExtra("fromTask", true);

		isTeamShare = false;
		AwardCategoryModel categoryModel = (AwardCategoryModel) Cache.awardCategoryList.getElement(awardCategoryId);
		// An award whose category allows only team recipients cannot go to people, so the award
		// selection is cleared.
		if (awardSubCategory != null && categoryModel != null && categoryModel.recipientPermission.equalsIgnoreCase("TEAM")) {
			clearAwardSelection();
		}
		project = null;
		selectedProjectIds.clear();
		((TextView) findViewById(R.id.to_text_view)).setText(getString(R.string.str_give_to));
		((TextView) findViewById(R.id.notify_followers_switch)).setText(getString(R.string.str_notify_follower));
		findViewById(R.id.plus_icon).setOnClickListener(activityRef.get());
		findViewById(R.id.plus_icon).setVisibility(View.VISIBLE);
		findViewById(R.id.settings_icon).setVisibility(View.GONE);

		AutoCompleteTextView autoCompleteTextView = findViewById(R.id.autoCompleteTextView);
		setupSuggestionView(autoCompleteTextView, true, findViewById(R.id.inputChipGroup));
		((ChipGroup) findViewById(R.id.inputChipGroup)).getChildAt(0).setVisibility(View.VISIBLE);
		resetSelection();
	}

	private void updateStory() {
		String msg = messageInput.getText().toString();
		if (this.galleryItems.size() > 0 || this.videoItems.size() > 0 || attachmentItems.size() > 0) {
			// Expects attachmentItems2 to have an entry whenever any media list is non-empty.
			// Status 1 sends the attachment id, status 2 sends none, and any other status queues
			// the story with the upload model.
			if (this.attachmentItems2.get(0).attachmemt.status == 1) {
				RequestUtility.sendUpdateStoryRequest(activityRef.get(), currentFeed.id, msg, getFirstImagePath(), attachmentItems2.get(0).attachmemt.id);
			} else if (attachmentItems2.size() > 0) {
				if (this.attachmentItems2.get(0).attachmemt.status == 2) {
					RequestUtility.sendUpdateStoryRequest(activityRef.get(), currentFeed.id, msg, getFirstImagePath(), "");
				} else {
					addAttachments(attachmentItems2);
					String title = "";
					buildAndMergeFeed(currentFeed.id, "GRP", Engage.myFullName, msg, "", getFirstImagePath(), Utility.getFelixID(activityRef.get()), "", String.valueOf(System.currentTimeMillis()), "", "STORY_COLLECTION_REQUEST", title, getUserImageUrl(), "", "", "", "false", 0, "false");
					MAUploadModel uploadModel = MAUploadModelQManager.getInstance().getModelById(this.uploadModel.modelId);
					uploadModel.isSendClicked = true;
				}

			} else {
				RequestUtility.sendUpdateStoryRequest(activityRef.get(), currentFeed.id, msg, getFirstImagePath(), "");
			}
		} else {
			RequestUtility.sendUpdateStoryRequest(activityRef.get(), currentFeed.id, msg, getFirstImagePath(), "");
		}
		finishWithCleanup();
	}

	/**
	 * A folder with a parent shows its full path joined by " > ", e.g. "Docs > Reports". Otherwise
	 * the stored path or the "select folder" prompt is shown.
	 */
	private void refreshDescriptionHint() {
		MFolder folder = (MFolder) DocsCache.masterDocsList.get(folderId2);

		if (folder != null && folder.parentDocID != null && !folder.parentDocID.isEmpty()) {
			ArrayList<String> path = new ArrayList<>();
			path = buildFolderPath(folder, path);

			String folderPath = TextUtils.join(" > ", path);
			((EllipsizeTextView) findViewById(R.id.select_folder)).setText(folderPath);

			// A folder with no conversation id, outside doc comments, takes a description of up to
			// 10000 characters. Otherwise it takes a comment of up to 250. The tag on
			// select_folder records which mode is active.
			if ((folder.convId == null || folder.convId.isEmpty()) && !isDocComment) {
				messageInput.setHint(R.string.str_enter_desc);
				setMaxLength(10000);
				findViewById(R.id.select_folder).setTag("Description");
			} else {
				messageInput.setHint(R.string.upload_doc_comment_hint);
				findViewById(R.id.select_folder).setTag("Comment");
				setMaxLength(250);
			}
		} else if (docFolderPath != null && docFolderPath.trim().length() > 0) {
			messageInput.setHint(R.string.str_enter_desc);
			setMaxLength(10000);
			findViewById(R.id.select_folder).setTag("Description");

			((EllipsizeTextView) findViewById(R.id.select_folder)).setText(docFolderPath);

		} else {
			messageInput.setHint(R.string.str_enter_desc);
			setMaxLength(10000);
			findViewById(R.id.select_folder).setTag("Description");

			((EllipsizeTextView) findViewById(R.id.select_folder)).setText(getString(R.string.str_select_folder));
		}
	}

	/**
	 * Hides every award view and empties the message and the selected type label.
	 */
	private void clearAwardSelection() {
		awardSubCategory = null;
		findViewById(R.id.awardCategory).setVisibility(View.GONE);
		findViewById(R.id.award_desc_text_view).setVisibility(View.GONE);
		findViewById(R.id.award_preview_image).setVisibility(View.GONE);
		findViewById(R.id.award_desc_text_view).setVisibility(View.GONE);
		findViewById(R.id.reward_points_layout).setVisibility(View.GONE);
		messageInput.setText("");
		((TextView) findViewById(R.id.selectedType)).setText("");
	}

	/**
	 * Mirrors openCoworkerPicker: an award limited to people recipients is cleared when switching
	 * to teams.
	 */
	private void switchToTeamMode() {
		isTeamShare = true;
		AwardCategoryModel categoryModel = (AwardCategoryModel) Cache.awardCategoryList.getElement(awardCategoryId);
		if (awardSubCategory != null && categoryModel != null && categoryModel.recipientPermission.equalsIgnoreCase("PEOPLE")) {
			clearAwardSelection();
		}
		selectTeamTab();
		((TextView) findViewById(R.id.to_text_view)).setText(getString(R.string.str_give_to));
		findViewById(R.id.plus_icon).setVisibility(View.GONE);
		findViewById(R.id.inputChipGroup).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.notify_followers_switch)).setText(getString(R.string.str_notify_to_all_team_setting));
		setupSuggestionView(findViewById(R.id.autoCompleteTextView), false, findViewById(R.id.inputChipGroup));
		((ChipGroup) findViewById(R.id.inputChipGroup)).getChildAt(0).setVisibility(View.VISIBLE);
		resetSelection();
		MAThemeUtil.INSTANCE.setSwitchColor((SwitchCompat) findViewById(R.id.notify_followers_switch));
	}

	/**
	 * A team share needs at least one selected project id; otherwise a toast is shown and nothing
	 * is sent.
	 */
	private void submitShare() {
		String message = UiUtility.getTextFromSpan(messageInput.getText());
		boolean hasError = false;
		if (isTeamShare) {
			if (selectedProjectIds == null || selectedProjectIds.isEmpty()) {
				Utility.showMandatoryFieldToast(activityRef.get(), getString(R.string.str_plz_select_team));
				hasError = true;
			}
		}
		if (!hasError)
			shareFeed(message, isTeamShare);
	}

	/**
	 * Only the first URL is used. The list is cleared first, so an empty or blank first entry
	 * leaves no GIF selected.
	 */
	private void setGifFromUrls(ArrayList<String> selectedGif) {
		gifItems.clear();
		CustomGalleryItem item;
		if (!selectedGif.isEmpty()) {
			item = new CustomGalleryItem();
			if (selectedGif.get(0) != null && !selectedGif.get(0).trim().isEmpty()) {
				item.id = "" + selectedGif.get(0);
				item.updatedAt = System.currentTimeMillis();
				item.gifSmallUrl = selectedGif.get(0);
				item.sdcardPath = selectedGif.get(0);
				gifItems.add(item);
			}
		}
	}

	/**
	 * Award posts get the award hint and tag; every other case gets the colleague-wall hint with
	 * the configured singular colleague name.
	 */
	private void setColleagueHint(String colleagueId) {
		selectedUser = MAColleaguesCache.getColleague(colleagueId);
		if (isAwardPost) {
			messageInput.setHint(R.string.str_you_message_here);
			messageInput.setTag(R.string.str_give_an_award);

		} else if (selectedUser != null) {
			messageInput.setHint(String.format(getString(R.string.str_colleagues_wall_hint), ConfigurationCache.ColleagueSingularName));
		} else {
			messageInput.setHint(String.format(getString(R.string.str_colleagues_wall_hint), ConfigurationCache.ColleagueSingularName));
		}
	}
}
