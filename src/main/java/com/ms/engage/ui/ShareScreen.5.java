package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.material.chip.ChipGroup;
import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.model.CoreValue;
import com.ms.engage.model.NoteModel;
import com.ms.engage.upload.MAUploadModel;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

@SuppressLint("InflateParams")
public class ShareScreen extends EngageBaseActivity  implements IPushNotifier {
	NoteModel noteModel;
	WeakReference<ShareScreen> activityRef;
	Project project;
	private boolean isCommentOpen;
	private EngageUser selectedUser;
	ArrayList<EngageUser> selectedUsers;
	private RelativeLayout ccContainer;
	Feed currentFeed;
	private boolean allMemberMode;
	String projectId;
	private String ideaCampaignId, colleagueFelixId;
	private LinearLayout contentLayout;
	MentionMultiAutoCompleteTextView messageInput;
	private String noteId;
	private ImageView attachmentIcon;
	private MediaPlayer mediaPlayer;
	private boolean isDirectMessage;
	TextView headerTitle;
	public MAToolBar headerBar ;
	Feed feed;
	private MAUploadModel uploadModel;
	private Comment comment;
	private boolean attachmentsVisible;
	String postType;
	boolean hasMessage;
	private MentionPickerAdapter mentionAdapter;
	private Bundle intentExtras;
	private RelativeLayout guestLayout;
	private int pendingMode = -1;
	private String feedId = "";
	private String editAttachment = null;
	private boolean allowGuestPost = false;
	private boolean hasCampaigns = false;
	private boolean isEditMode = false;
	private boolean hasStatusUpdate = false;
	private boolean isDirty = false;
	private boolean autoFillEnabled = true;
	private boolean isDraft = false;
	private Boolean isAnnouncementPending = null;
	private boolean acknowledgeRequired;
	private int guestUserLayoutInitialHeight;
	private boolean isEditMode2;
	private ArrayList<CoreValue> coreValues;
	private boolean hasDirectRecipients, isPinned;
	private boolean hasCompletedShare;
	boolean isComposeChanged;
	public boolean isShareStory;
	Boolean isApprovalRequired;
	private int extraReviewData;
	String pendingMessage;
	private final Handler uiHandler;
	private boolean isPlayingAudio;
	boolean isPlaybackPaused;
	ImageView activePlayButton;
	String selectedFilePath;
	private Runnable playbackRunnable;
	boolean isHtmlContent;
	private boolean isAudioPrepared;
	boolean isTeamShare;
	ArrayList<String> selectedProjectIds;

	/**
	 * Resets the per-type compose state, then sets up the screen for the chosen post type. The
	 * option is matched against string resources, so callers must pass the same resource text, or
	 * the literal "STORY_COLLECTION_REQUEST". Unmatched values only get the reset.
	 */
	private void handleListFilterActions(String selectedOption) {

		// The selection is rebuilt to hold only the current projectId, so choices from the
		// previous post type do not carry over.
		selectedProjectIds.clear();
		addSelectedProject(projectId);

		project = null;
		isDirty = false;
		pendingMode = -1;
		postType = selectedOption;
		// All-member mode survives a type switch only when the new type is the award type.
		if (allMemberMode && !postType.equals(getString(R.string.str_give_an_award))) {
			allMemberMode = false;
		}
		if (postType.equals(getString(R.string.share_an_update)) || postType.equals(getString(R.string.str_update_team))) {

			Cache.selectedProjects.clear();

			// When editing an attachment with no project, null is passed. Otherwise a missing
			// projectId becomes "-1", so the setup method never receives null in that case.
			if (editAttachment != null && projectId == null) {
				setupUpdateMode(postType, null);
			} else {
				setupUpdateMode(postType, projectId != null ? projectId : "-1");
			}
			if (projectId == null && !Engage.isGuestUser && EngageApp.getAppType() != 7 && ConfigurationCache.isStatusUpdateEnabled
					&& !isRestrictedUser() && hasStatusUpdate) {
				guestLayout.setVisibility(View.GONE);
				pendingMode = 1;
				if (postType.equals(getString(R.string.share_an_update))) {
					if (pendingMode == 1) {
						messageInput.setHint(ConfigurationCache.defaultHintMessage);
					} else if (pendingMode == 0) {
						messageInput.setHint(getString(R.string.share_an_update_in) + " " + getString(R.string.team_txt).toLowerCase());
					}
				}
			}

		} else if (postType.equals(getString(R.string.str_ask_a_question))) {
			Cache.selectedProjects.clear();

			if (editAttachment != null && projectId == null) {
				showAskQuestionMode(null);
			} else {
				showAskQuestionMode(projectId != null ? projectId : "-1");
			}
			if (projectId == null && !Engage.isGuestUser && EngageApp.getAppType() != 7 && !isRestrictedUser() && ConfigurationCache.isStatusUpdateEnabled) {
				guestLayout.setVisibility(View.GONE);
				pendingMode = 1;
			}

		} else if (postType.equals(getString(R.string.post_an_idea))) {
			if (Engage.isGuestUser) {
				hasCampaigns = true;
			}
			if (autoFillEnabled) {
				if (!isCommentOpen) {
					if (!Engage.isGuestUser) {
						// If the preset team has ideas turned off, the team is dropped and the
						// user is asked to choose again, before the idea mode is shown.
						if (projectId != null && MATeamsCache.getProject(projectId) != null && !MATeamsCache.getProject(projectId).isIdeaEnabled) {
							projectId = null;
							showSingleChoiceDialog(Utility.createOptions(activityRef.get(), false));
						}
					} else {

						hasCampaigns = true;
					}
				}
			} else {
				projectId = null;
				selectedProjectIds.clear();
			}
			isDirty = true;
			showIdeaMode(ideaCampaignId);
		} else if (postType.equals(getString(R.string.str_create_a_poll))) {
			Cache.selectedProjects.clear();

			if (editAttachment != null && projectId == null) {
				setupPollMode(null);
			} else {
				setupPollMode(projectId != null ? projectId : "-1");
			}
			if (projectId == null && !Engage.isGuestUser && EngageApp.getAppType() != 7) {
				if (isRestrictedUser()) {
					if (ConfigurationCache.isStatusUpdateEnabled) {
						setupShareViews();
					}
				} else {
					if (ConfigurationCache.isStatusUpdateEnabled) {
						guestLayout.setVisibility(View.GONE);
						pendingMode = 1;
					}
				}
			}

		} else if (postType.equals(getString(R.string.str_write_a_post))) {

			Cache.selectedProjects.clear();

			if (editAttachment != null && projectId == null) {
				setupComposeView(null);
			} else {
				// When AppManager.isPostEnable is false, "-1" is passed even if a projectId is
				// set.
				setupComposeView(AppManager.isPostEnable ? projectId != null ? projectId : "-1" : "-1");
			}

			if (projectId == null) {
				if (!allowGuestPost) {
					if (!Engage.isGuestUser) {
						if (isRestrictedUser()) {
							showSingleChoiceDialog(Utility.createOptions(activityRef.get(), true));
						} else {
							guestLayout.setVisibility(View.GONE);
							pendingMode = 1;
						}
					}
				} else {
					if (!Engage.isGuestUser && EngageApp.getAppType() != 8 && !isRestrictedUser()) {
						guestLayout.setVisibility(View.GONE);
						pendingMode = 1;
					}
				}

			}


		} else if (postType.equals(getString(R.string.str_give_an_award))) {
			Cache.selectedProjects.clear();

			boolean fetchUser = false;

			// An empty id is treated the same as a missing one. Either way the award needs a
			// recipient, so the "give to" label is shown.
			if (colleagueFelixId == null || colleagueFelixId.isEmpty()) {
				fetchUser = true;
			}

			if (editAttachment != null && projectId == null) {
				showGiveAwardMode(null);
			} else {
				showGiveAwardMode(projectId != null ? projectId : "-1");
			}
			if (projectId == null && fetchUser) {
				((TextView) findViewById(R.id.to_text_view)).setText(getString(R.string.str_give_to));
			}
		} else if (postType.equals(getString(R.string.str_greeting))) {
			Cache.selectedProjects.clear();

			if (editAttachment != null && projectId == null) {
				showGreetingMode(null);
			} else {
				showGreetingMode(projectId != null ? projectId : "-1");
			}
			if (projectId == null) {
				((TextView) findViewById(R.id.to_text_view)).setText(getString(R.string.str_give_to));
			}


		} else if (postType.equals(getString(R.string.create_a_wiki))) {
			Cache.selectedProjects.clear();


			if (editAttachment != null && projectId == null) {
				setupWikiMode(null);
			} else {
				setupWikiMode(projectId != null ? projectId : "-1");
			}


		} else if (postType.equals(getString(R.string.start_an_idea_compaign))) {
			Cache.selectedProjects.clear();

			isTeamShare = true;
			showIdeaCampaignMode();
		} else if (postType.equals(getString(R.string.shared_notes))) {
			Cache.selectedProjects.clear();
			isTeamShare = false;
			noteModel = Cache.masterNotes.get(noteId);



			updateHeaderBar(getString(R.string.shared_notes),true);


			contentLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.compose_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.upload_file_layout).setVisibility(View.GONE);

			messageInput.setTag(R.string.shared_notes);


			EditText composeTitle = findViewById(R.id.compose_title);

			if (ConfigurationCache.dmHasSubject) {
				contentLayout.setVisibility(View.VISIBLE);
				findViewById(R.id.subject_view).setVisibility(View.VISIBLE);
			} else {

				contentLayout.setVisibility(View.GONE);
			}
			if(findViewById(R.id.autoCompleteTextView)!=null)
				((TextView) findViewById(R.id.autoCompleteTextView)).setHint(R.string.select_colleague);


			String subjectText = getString(R.string.str_subject) + ":";
			((TextView) findViewById(R.id.subject_view)).setText(subjectText);

			((TextView) findViewById(R.id.subject_view)).setTextSize(14);
			composeTitle.setHint("");

			MAThemeUtil.INSTANCE.setEdittextCursorDrawable(composeTitle);
			Utility.setEmojiFilter(composeTitle);
			Utility.setEmojiFilter(messageInput);
			composeTitle.requestFocus();

			messageInput.setHint(R.string.enter_your_msg_here);
			messageInput.setMaxLines(2);
			subjectText = getString(R.string.share_with) + ":";
			((TextView) findViewById(R.id.to_text_view)).setText(subjectText);


			findViewById(R.id.plus_icon).setOnClickListener(activityRef.get());
			findViewById(R.id.plus_icon).setVisibility(View.VISIBLE);

			findViewById(R.id.footer_inner_layout).setVisibility(View.GONE);


			setupSuggestionView((AutoCompleteTextView) findViewById(R.id.autoCompleteTextView), true, (ChipGroup) findViewById(R.id.inputChipGroup));

			findViewById(R.id.sharedNoteLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.progressBarNote).setVisibility(View.VISIBLE);

			// With no known collaborators, only the share icon is added. Otherwise the current
			// list is drawn first. In both cases the share users are requested again for noteId.
			if(noteModel!=null && noteModel.getCollaborator().size()==0){
				RequestUtility.getNoteShareUser(activityRef.get(),noteId);
				addNoteShareIcon();
			}else{
				updateShareWithNotes();

				RequestUtility.getNoteShareUser(activityRef.get(),noteId);
			}

			findViewById(R.id.shareWithNote).setOnClickListener(activityRef.get());

			findViewById(R.id.title_layout_idea).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.action_title_idea)).setText(getString(R.string.permission) + " : " + getString(R.string.str_editor));
			((TextView)findViewById(R.id.action_title_idea)).setTextSize(15);

			findViewById(R.id.title_layout_idea).setOnClickListener(new UploadTypeClickListener(this, 0));

			initComposeViews();
			hasCompletedShare = true;

		}else if(postType.equals("STORY_COLLECTION_REQUEST")){
			Cache.selectedProjects.clear();

			isTeamShare = false;
			isShareStory = true;
			findViewById(R.id.chipGroupParent).setVisibility(View.GONE);


			updateHeaderBar(getString(R.string.str_share_your_story),true);

			messageInput.setTag(R.string.str_share_your_story);

			// The story feed is looked up from the "feedId" extra. Only its first comment is used
			// to prefill the composer.
			storeFeedFromId2(intentExtras.getString("feedId"));

			if(currentFeed!=null && !currentFeed.comments.isEmpty()){

				Comment storyComment = currentFeed.comments.get(0);

				if(!storyComment.message.isEmpty()){

					String strComment = storyComment.message;
					// The input holds plain text, so HTML line breaks become newlines. For
					// example, "a<br>b" becomes "a", a newline, then "b".
					if (strComment.contains("<br>")) {
						strComment = strComment.replaceAll("<br>", "\n");
					}
					messageInput.setText(strComment);
					hasMessage = true;
				}
				// GIFs take priority, so a comment with both GIFs and attachments loads only the
				// GIFs.
				if(!storyComment.gifList.isEmpty() ){
					setGifFromUrls(storyComment.gifList);
					attachmentsVisible=true;
				}else
				if(!storyComment.attachments.isEmpty() ){
					attachmentsVisible=true;
					loadAttachments(storyComment.attachments);
				}
			}
			initComposeViews();
			findViewById(R.id.attachment_layout).setVisibility(View.GONE);

		} else if (postType.equals(getString(R.string.send_direct_messages))) {


			// Direct messages are never tied to a team, and the recipient state from the previous
			// type is cleared first.
			projectId = null;
			isDirectMessage = true;

			selectedUsers.clear();
			Cache.selectedComposeUsers.clear();

			resetComposeSelection();


			if (intentExtras.containsKey("felixId")) {
				colleagueFelixId = intentExtras.getString("felixId");
			}

			ArrayList<String> userIDList = null;
			if (intentExtras.containsKey("userIDList")) {
				userIDList = intentExtras.getStringArrayList("userIDList");
			}


			// Read after the extras, so a "felixId" extra replaces any earlier colleague id.
			String felixID = colleagueFelixId;

			selectedUser = null;


			ccContainer.setVisibility(View.GONE);

			if(findViewById(R.id.autoCompleteTextView)!=null)
				((TextView) findViewById(R.id.autoCompleteTextView)).setHint(R.string.select_colleague);

			Cache.selectedComposeUsers.clear();

			updateHeaderBar(getString(R.string.send_direct_messages),true);



			String subject = "";
			// Subject and acknowledgement are restored only for direct-message drafts. Other feeds
			// keep an empty subject and leave acknowledgeRequired unchanged.
			if (isDraft) {
				if (feed instanceof DirectMessage && !((DirectMessage) feed).dmSubject.isEmpty())
					subject = ((DirectMessage) feed).dmSubject;
			}

			if (isDraft) {
				if (feed instanceof DirectMessage && (feed.isAcked || feed.isAcknowledge))
					acknowledgeRequired = true;
			}


			// The subject row is hidden only when the configuration has no DM subject and the
			// draft had none. A draft subject always forces it visible.
			if (!ConfigurationCache.dmHasSubject && subject.isEmpty()) {
				contentLayout.setVisibility(View.GONE);
			} else {
				contentLayout.setVisibility(View.VISIBLE);
				EditText composeTitle = findViewById(R.id.compose_title);
				composeTitle.setHint(R.string.str_dm_subject_placeholder);
				composeTitle.setText(subject);
				MAThemeUtil.INSTANCE.setEdittextCursorDrawable(composeTitle);
				findViewById(R.id.subject_view).setVisibility(View.VISIBLE);
				String subjectText = getString(R.string.str_subject) + ":";
				// A "subject" extra takes precedence over the draft subject set just above.
				if (intentExtras.containsKey("subject")) {
					composeTitle.setText(intentExtras.getString("subject"));
				}
				((TextView) findViewById(R.id.subject_view)).setText(subjectText);
				((TextView) findViewById(R.id.subject_view)).setTextSize(14);
			}


			attachmentIcon.setVisibility(View.GONE);
			isTeamShare = true;
			findViewById(R.id.settings_icon).setVisibility(View.GONE);

			isEditMode2 = false;
			guestLayout.setVisibility(View.GONE);
			findViewById(R.id.title_layout_idea).setVisibility(View.GONE);

			findViewById(R.id.direct_msg_hint_container).setVisibility(View.GONE);
			TextView directMsgAppendHint = findViewById(R.id.direct_msg_append_hint);
			String hintText = getString(R.string.str_dm_append_hint);
			String modifiedHintText = hintText + " " + getString(R.string.str_dm_append_hint_1);
			directMsgAppendHint.setText(KUtility.INSTANCE.fromHtml(modifiedHintText));
			// The span covers only the second sentence. For a first sentence of 10 characters, the
			// span runs from 11 to the end of the combined text, skipping the joining space.
			int startPos = hintText.length() + 1;  //There is space between 2 sentences
			int endPos = modifiedHintText.length();
			SpannableString spannableString = new SpannableString(modifiedHintText);
			spannableString.setSpan(new ShareLinkSpan(this), startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			directMsgAppendHint.setMovementMethod(LinkMovementMethod.getInstance());
			// This spanned plain text replaces the HTML-rendered text set above, so only the
			// span's formatting is shown.
			directMsgAppendHint.setText(spannableString);


			findViewById(R.id.compose_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.upload_file_layout).setVisibility(View.GONE);
			updateGifLayoutVisibility(false);
			messageInput.setHint(R.string.enter_your_msg_here);
			messageInput.setTag(R.string.send_direct_messages);

			findViewById(R.id.plus_icon).setVisibility(View.VISIBLE);
			findViewById(R.id.plus_icon).setOnClickListener(activityRef.get());
			findViewById(R.id.settings_icon).setOnClickListener(activityRef.get());


			setupSuggestionView((AutoCompleteTextView) findViewById(R.id.autoCompleteTextView), true, (ChipGroup) findViewById(R.id.inputChipGroup));

			// A single felixId wins over a userIDList. From the list, the current user and ids
			// unknown to the colleague cache are skipped.
			if (felixID != null) {
				selectedUsers.clear();
				Cache.selectedComposeUsers.clear();
				EngageUser users = MAColleaguesCache.getColleague(felixID);
				selectedUsers.add(users);
			} else if (userIDList != null) {
				selectedUsers.clear();
				Cache.selectedComposeUsers.clear();

				for (int i = 0; i < userIDList.size(); i++) {
					if (!userIDList.get(i).equals(Engage.felixId)) {
						EngageUser users = MAColleaguesCache.getColleague(userIDList.get(i));
						if (users != null) {
							selectedUsers.add(users);
						}
					}
				}
			}

			if (feed != null) {
				String feedMsg = feed.feedMessage;

				if (feedMsg != null && feedMsg.length() > 0) {

					// isAnnouncementPending is a Boolean that starts null and is unboxed here. It
					// must be assigned before a feed with a non-empty message reaches this point.
					if (isAnnouncementPending) {
						messageInput.fromHtml(Utility.decodeTags(feed.feedMessage));

						String contentType = feed.msgContentType;

						// Only the exact content type "RICH" turns on the rich text bar. Any other
						// value, or null, shows plain editing.
						if (contentType != null && contentType.equals("RICH")) {
							findViewById(R.id.richTextBar).setVisibility(View.VISIBLE);
							enableRichText();
						} else {
							findViewById(R.id.richTextBar).setVisibility(View.GONE);
							disableRichText();
						}

					} else {
						messageInput.setText(feed.feedMessage);
					}
					hasMessage =  true;
				}
			}

			if (mentionAdapter != null)
				updateTeamMentionFlag();

			findViewById(R.id.footer_inner_layout).setVisibility(View.GONE);


			if (!selectedUsers.isEmpty()) {
				addMentionChips((ChipGroup) findViewById(R.id.inputChipGroup));
				isHtmlContent = true;
			}


			// The compose views are initialised before the saved message is restored.
			initComposeViews();
			restoreComposeMessage();

			// A "data" extra is applied last, so it overrides both the draft text and the restored
			// message. HTML is reduced to plain text first.
			if (intentExtras.containsKey("data")) {
				String htmlText = intentExtras.getString("data");

				String txtMessageModify = KUtility.INSTANCE.fromHtml(htmlText).toString();
				messageInput.setText(txtMessageModify);
				hasMessage = true;
			}

			headerBar.hideDownIcon();
		}
	}

	// Stops the playback progress updates when the tapped view belongs to the playing item.
	public static void stopPlaybackUpdates(ShareScreen screen, View view) {
		// The tags are compared by identity, not by equals(). The updates stop only while the
		// player is actually playing, and mediaPlayer must be non-null here.
		if ((screen.activePlayButton == null || view.getTag() == screen.activePlayButton.getTag()) && screen.mediaPlayer.isPlaying()) {
			screen.isPlaybackPaused = true;
			// Removing the callbacks stops the progress updates; the isPlaybackPaused flag records
			// that they were stopped on purpose.
			screen.uiHandler.removeCallbacksAndMessages(screen.playbackRunnable);
		}
	}

	public static void onActionViewClick(ShareScreen screen, View view) {
		screen.handleActionView();
	}

	/**
	 * The CC button hides itself and reveals the CC container. The container's own click listener
	 * is cleared so taps go to the suggestion field.
	 */
	public static void onCcButtonClick(ShareScreen screen, View view) {
		screen.findViewById(R.id.cc_btn).setVisibility(View.GONE);
		screen.ccContainer.setVisibility(View.VISIBLE);
		screen.ccContainer.setOnClickListener(null);
		int ccPlusIcon = R.id.cc_plus_icon;
		((TextView) screen.findViewById(ccPlusIcon)).setText(R.string.fal_fa_users_medical);
		screen.findViewById(ccPlusIcon).setVisibility(View.VISIBLE);
		screen.setupCcSuggestionView((AutoCompleteTextView) screen.findViewById(R.id.ccAutoCompleteTextView),
				(ChipGroup) screen.findViewById(R.id.cc_title_chips));
	}

}
