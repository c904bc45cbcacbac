package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Post;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.communication.FeedCommentCreator;
import com.ms.engage.model.AwardSubCategoryModel;
import com.ms.engage.model.CoreValue;
import com.ms.engage.upload.MAUploadModel;
import com.ms.engage.upload.MAUploadModelQManager;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;
import com.ms.engage.widget.TextAwesome;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("InflateParams")
public class ShareScreen extends EngageBaseActivity implements IPushNotifier{

	private final ArrayList<CustomGalleryItem> videoItems = new ArrayList<>();
	private final ArrayList<CustomGalleryItem> galleryItems = new ArrayList<>();
	
	String postType;
	String postId;
	private String feedId = "";
	Feed currentFeed;
	private boolean isEditMode;
	private String commentId = "";
	String projectId;
	String commentFeedId = null;
	private String message;
	MentionMultiAutoCompleteTextView messageInput;
	private EngageUser selectedUser;
	private AwardSubCategoryModel awardSubCategory;
	private String awardCategoryId, awardSubCategoryId;
	private boolean isAnonymous2;
	private String colleagueFelixId;
	private boolean isDirectMessage, isDraft = false, allMemberMode, isReplyMode, isEditMode2;
	boolean deliveryModeChanged;
	private MAUploadModel uploadModel;
	private Bundle intentExtras;
	private Comment comment;
	Post post;
	WeakReference<ShareScreen> activityRef;
	private boolean hasPendingChanges;
	private AlertDialog alertDialog;
	boolean isVersionAtLeast1291;
	/**
	 * The header bar.
	 */
	public MAToolBar headerBar;
	
	boolean isTeamShare;
	private boolean attachmentsVisible;
	private boolean hasStatusUpdate = false;
	private PopupWindow popupWindow;
	private boolean isLocked;
	private int attachmentLimit;
	Boolean ackRequired;
	String deliveryModeJson;
	boolean isDirty2, isEditMode3;
	private ArrayList<CoreValue> coreValues;
	String draftHint;
	private Boolean isAnnouncementPending;
	private boolean hasCompletedShare;
	private String folderId;
	private Boolean isDraftSaved;
	private Boolean fromPostDetail;
	private int extraReviewData;
	boolean isDirectMessage2 = false;
	private int approvalLevel;
	Project project;
	ArrayList<EngageUser> selectedUsers;
	ArrayList<String> selectedProjectIds;
	ArrayList<String> ccTeamIds;

	/**
	 * Clears the award fields, the recipient and hashtag selections, and the matching static Cache
	 * collections, which other screens read as well.
	 */
	private void resetComposeState() {
		findViewById(R.id.awardDescLayout).setVisibility(View.GONE);
		findViewById(R.id.awardCategoryLayout).setVisibility(View.GONE);
		((TextView) findViewById(R.id.awardCategory)).setText("");
		findViewById(R.id.awardCategory).setVisibility(View.GONE);
		// cleared selected co-workers and hashtag
		if (selectedUsers != null) {
			selectedUsers.clear();
			Cache.selectedComposeUsers.clear();
		}
		Cache.selectedProjects.clear();
		if (Cache.selectionMap != null) Cache.selectionMap.clear();
		Cache.selectedComposeUsers.clear();
		Cache.selectedHashTagsForCompose.clear();
		if (selectedProjectIds != null) {
			selectedProjectIds.clear();
		}
		selectedUser = null;
		colleagueFelixId = null;
		awardSubCategory = null;
		// The message text is kept when an award subcategory id is set or when editing a draft.
		if (awardSubCategoryId == null || awardSubCategoryId.isEmpty()) {
			// clear the message
			if (messageInput != null && !isDraft) {
				messageInput.setText("");
			}
		}
		allMemberMode = false;
	}

	private void submitPollEdit() {
		String pollContent = UiUtility.getTextFromSpan(messageInput.getText());
		PollSettingFragment pollSettingFragment = findPollSettingFragment();

		if(pollContent != null && pollContent.length() > 0)
		{
			message = pollContent;
			message = Utility.decodeArrowTags(pollContent);

			//Edit poll
			if (Utility.isNetworkAvailable(activityRef.get())) {
				// The previous values are captured before the feed is changed, so the edit request
				// carries both the old and the new message, close time and comment setting.
				String prevMessage = currentFeed.feedMessage;
				String prevPollCloseTime = currentFeed.pollCloseTime;
				String prevCommentAllowed = currentFeed.pollCommentAllowed ? "YES" : "NO";

				currentFeed.feedMessage = message;
				// Close time is stored in seconds, so the fragment's milliseconds are divided by
				// 1000 (90000 becomes "90"). A value of 0 means no close time and is sent as an
				// empty string.
				currentFeed.pollCloseTime = (pollSettingFragment.getPollCloseTime() != 0) ? ""+(pollSettingFragment.getPollCloseTime() / 1000) : "";
				currentFeed.pollCommentAllowed = findPollSettingFragment().isPollCommentAllowed();
				String pollNotifyValue = null;
				// The vote notification setting is read and sent only when isVersionAtLeast1291 is
				// set; otherwise null is passed.
				if(isVersionAtLeast1291) {
					pollNotifyValue = currentFeed.pollNotifyVoteAllowed = findPollSettingFragment().getPollNotifyValue();
				}
				RequestUtility.sendEditPollRequest(currentFeed, message, currentFeed.pollCommentAllowed ? "YES" : "NO", currentFeed.pollCloseTime, prevMessage, prevPollCloseTime, prevCommentAllowed,activityRef.get(), pollNotifyValue, pollSettingFragment.getResultFormatChoice());
				// The cached feed is updated as soon as the request is sent, without waiting for a
				// server response.
				FeedsCache.getInstance().editFeed(currentFeed, true, currentFeed.feedMessage);
				finishOrUpload();
				
			}
		}
		else 
		{
			StringBuilder sb = new StringBuilder();
			sb.append(getString(R.string.please_enter));
			sb.append(" ").append(getString(R.string.str_poll_question));
			String alertMsg = sb.toString();
			Utility.showMandatoryFieldToast(activityRef.get(), alertMsg);
		}
	}

	private void showMoreOptionsMenu() {
		ArrayList<Integer> actionList = new ArrayList<>();

		// Save-as-draft is offered when there are unsaved changes or the post is already a draft.
		if (isDirty2) {
			actionList.add(R.string.save_as_draft_and_close);
		} else if ((post != null && post.isDraft)) {
			actionList.add(R.string.save_as_draft_and_close);
		}

		// Delete is offered for a new post, or when the current user created the post and it can
		// be deleted.
		if (post == null || (post != null && post.canDelete && post.creatorID.equals(Engage.felixId))) {
			actionList.add(R.string.delete_draft_close);
		}

		// Review actions appear only when the delivery mode is unchanged and the post is not an
		// alert post; otherwise only the view action is shown.
		if (!deliveryModeChanged) {
			if (post == null || !post.isAlertPost) {
				actionList.add(R.string.str_send_for_review);
				actionList.add(R.string.str_review_history);
			} else {
				actionList.add(R.string.view_txt);
			}
		} else {
			actionList.add(R.string.view_txt);
		}

		popupWindow = UiUtility.showMoreOptionsAsPopup(KUtility.INSTANCE.toIntArray(actionList), activityRef.get(), new ActionItemClickListener(),getString(R.string.str_mark_everything_as_read) + getString(R.string.str_show_all));
		// The popup is anchored top-end, and its vertical offset is half the header height plus
		// the arrow padding.
		popupWindow.showAtLocation(findViewById(R.id.image_action_btn), Gravity.END | Gravity.TOP, (int) getResources().getDimension(R.dimen.arrow_padding),
				(int) (getResources().getDimension(R.dimen.headerbar_height) / 2) + (int) getResources().getDimension(R.dimen.arrow_padding));

	}

	private void dismissAlertDialog() {
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
	}

	private void sendComment(int commentType) {
		String commentText = UiUtility.getTextFromSpan(messageInput.getText());
		// In rich text mode the HTML from the input replaces the span text, and the emptiness
		// check applies to whichever text was chosen.
		comment.msgContentType = (messageInput.isRichTextEnabled() ? "RICH" : "PLAIN");

		if(comment.msgContentType.equalsIgnoreCase("RICH")) {
			commentText = messageInput.getHtml();
		}

		if (commentText != null && commentText.length() > 0) {
			message = commentText;

			String selectedImagePath = getFirstImagePath();

			// With no gallery or video items, the comment is sent directly. Otherwise it goes
			// through the upload queue, where the queued model gets the final text and is marked
			// as send-clicked.
			if (galleryItems.size() <= 0 && videoItems.size() <= 0) {

				new FeedCommentCreator().mergeComment(commentId,	commentText, Engage.myFullName, "Android", String.valueOf((new Date()).getTime())	, Utility.getFelixID(activityRef.get()), getUserImageUrl(),
						false, 0, false, comment);
				comment.commentType = commentType;
				if (comment.commentType == 1) {
					comment.titleForFeed = UiUtility.getCommentTitle(comment,comment.fromUserId,comment.senderName);
				}
				comment.gifList.clear();
				// isEmpty is called on the image path, so it must not be null. At most one path is
				// attached.
				if (!selectedImagePath.isEmpty()) {
					comment.gifList.add(selectedImagePath);
				}

				// A feed id takes precedence over a document id. If neither is present, no request
				// is sent, but the screen still finishes.
				if (intentExtras.getString("feedId") != null && !intentExtras.getString("feedId").isEmpty()) {
					// The content type is sent only to servers that are version 13.00 or later;
					// older servers get an empty string.
					RequestUtility.sendFeedCommentRequest("[]",commentText, intentExtras.getString("feedId"), comment, activityRef.get(),Utility.isServerVersion13_00(activityRef.get())?comment.msgContentType : "", extraReviewData);
				} else {

					if (intentExtras.getString("docId") != null && !intentExtras.getString("docId").isEmpty()) {

						RequestUtility.sendDocumentComment(activityRef.get(),intentExtras.getString("docId"), commentText,null,null,comment,null,activityRef.get());	
					}					
				}

			} else {
				new FeedCommentCreator().mergeComment(commentId, commentText, Engage.myFullName, "Android", String.valueOf((new Date()).getTime())	, Utility.getFelixID(activityRef.get()), getUserImageUrl(),
						false, 0, false, comment);
				comment.commentType = commentType;
				if (comment.commentType == 1) {
					comment.titleForFeed = UiUtility.getCommentTitle(comment,comment.fromUserId,comment.senderName);
				}
				comment.gifList.clear();
				if (!selectedImagePath.isEmpty()) {
					comment.gifList.add(selectedImagePath);
				}
				MAUploadModel chatModels_ = MAUploadModelQManager.getInstance().getModelById(uploadModel.modelId);
				if(chatModels_!=null){
					((Comment)chatModels_.modelObj).fullMessage = commentText;
					chatModels_.isSendClicked = true;
				}
				MAUploadModelQManager.getInstance().sendRequestForComment(comment, feedId);
			}
			finishOrUpload();
			// The expandable-comment flag is recomputed only when a feed is loaded.
			if (currentFeed!=null){
				currentFeed.viewProperty.showCommentView = UiUtility.showExpandableView(currentFeed);
			}

		} else {
			StringBuilder sb = new StringBuilder();
			sb.append(getString(R.string.please_enter));
			sb.append(" ").append(getString(commentType == 1?R.string.str_one_answer : R.string.comment));
			String alertMsg = sb.toString();
			Utility.showMandatoryFieldToast(activityRef.get(), alertMsg);
		}
	}

	private void setupRichTextToggle(SharedPreferences preferences) {
		updateDirectFlags();

		// Hide rich text button
		if (isAnnouncementPending) {
			findViewById(R.id.rich_text_btn).setVisibility(View.GONE);
			if (isReplyMode && findViewById(R.id.image_action_btn) != null) {
				findViewById(R.id.image_action_btn).setOnClickListener(v -> showMoreOptionsMenu());
			}

			if (isDirectMessage || extraReviewData!=-1) {
				// Rich text defaults to on when the user has never set the preference.
				boolean isRichTextOn = preferences.getBoolean("richTextSelectedByUser", true);

				// Rich text bar
				if(isRichTextOn) {
					View richTextBar = findViewById(R.id.richTextBar);
					richTextBar.setTag("sticky");
					activityRef.get().findViewById(R.id.richTextBar).setVisibility(View.VISIBLE);

					// Rich text active
					messageInput.setRichTextEnabled(true);
					enableRichText();
				} else {
					// Rich text inactive
					switchToPlainText();
				}
			}

		} else {
			findViewById(R.id.rich_text_btn).setVisibility(View.GONE);
		}

		// The plus button toggles the options sheet. Opening it adds a tagged fragment with a back
		// stack entry; closing it removes the fragment and also pops the back stack so no stale
		// entry remains. The button tag tracks the state ("active" or empty).
		findViewById(R.id.rich_text_bar_plus_btn).setOnClickListener(view -> {
			Fragment fragment = getSupportFragmentManager().findFragmentByTag("RichTextSettings");
			if (fragment == null) {
				findViewById(R.id.richTextBottomSheetContainer).setVisibility(View.VISIBLE);
				findViewById(R.id.rich_text_bar_plus_btn).setTag("active");

				RichTextOptionsFragment richTextOptionsFragment = new RichTextOptionsFragment();
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				fragmentTransaction.add(R.id.richTextBottomSheetContainer, richTextOptionsFragment, "RichTextSettings").addToBackStack("RichTextSettings").commit();
			} else {
				findViewById(R.id.richTextBottomSheetContainer).setVisibility(View.GONE);
				findViewById(R.id.rich_text_bar_plus_btn).setTag("");
				getSupportFragmentManager().beginTransaction().remove(fragment).commit();
				getSupportFragmentManager().popBackStack();
			}
		});
	}

	private void switchToPlainText() {
		// Rich text inactive
		disableRichText();

		// Rich text bar
		View richTextBar = findViewById(R.id.richTextBar);
		richTextBar.setTag("");
		activityRef.get().findViewById(R.id.richTextBar).setVisibility(View.GONE);
		findViewById(R.id.footer_inner_layout).setVisibility(View.VISIBLE);

		// Clear rich text
		messageInput.setRichTextEnabled(false);
		// Spans are cleared and the text is reset to its plain string, which drops all formatting.
		// The cursor is then moved to the end.
		messageInput.getEditableText().clearSpans();
		messageInput.clearComposingText();
		messageInput.setText(messageInput.getEditableText().toString());
		messageInput.setSelection(messageInput.getText().toString().length());

		if (findViewById(R.id.image_action_btn) != null) {
			((TextAwesome) findViewById(R.id.image_action_btn)).setTextColor(ContextCompat.getColor(activityRef.get(), R.color.grey));
		}
	}

	private void sendGreetingRequest() {
		String destIds = "";
		boolean isTeam = false;

		if(isTeamShare && project == null){
			MAToast.makeText(this, R.string.str_plz_select_team, 0);
		} else {
			if(isTeamShare) { // Team selection
				destIds = project != null ? project.id : "";
				isTeam = true;
			} else {
				ArrayList<String> ids = new ArrayList<>();
				// selectedUsers must not be null when sharing to users rather than a team.
				for (EngageUser usr : selectedUsers) {
					ids.add(usr.id);
				}
				// User ids are joined with commas, for example "a,b".
				destIds = TextUtils.join(",", ids);
			}
		}

		// The checks run in order: recipient, then award subcategory, then message text. Only the
		// first failure is shown.
		int errorStringId = 0;

		if(destIds!=null && destIds.isEmpty()){
			errorStringId = isTeam ? R.string.str_plz_select_team : R.string.str_please_select_a_user;
		} else if (awardSubCategory == null) {
			errorStringId = R.string.str_select_award_cat_error;
		} else if(messageInput.getText().toString().trim().isEmpty()){
			errorStringId = R.string.direct_message_validity;
		} else {
			// When offline, nothing is sent and the method returns without a toast.
			if (Utility.isNetworkAvailable(activityRef.get())){
				String greetingMsg = UiUtility.getTextFromSpan(messageInput.getText());
				// The team id and the user ids go in separate arguments, and the unused one is
				// passed as an empty string.
				RequestUtility.sendGreeting(activityRef.get(),isTeam,awardSubCategory.id,isTeam ?destIds : "",isTeam?"": destIds,greetingMsg,awardCategoryId,getSelectedHashTags());
				finishWithCleanup();
			}

			return;
		}
		MAToast.makeText(this,errorStringId, 0);

	}

	private void fixChipGroupState() {
		getString(R.string.str_give);
		// Mention chips are rebuilt only when users are selected and the screen is in all-member,
		// edit or completed-share mode.
		if (selectedUsers.size() > 0 ) {
			if(allMemberMode || isEditMode || hasCompletedShare)
			addMentionChips((ChipGroup) findViewById(R.id.inputChipGroup));
		}else {
			if(isTeamShare && project != null && isEditMode && awardSubCategory == null){
				openAwardCategoryList();
			}
			if(selectedUsers.size() == 0){
				// The last child is kept as the text input and all chips are removed. This relies
				// on the input being the group's last child.
				AutoCompleteTextView textView = (AutoCompleteTextView) ((ChipGroup) findViewById(R.id.inputChipGroup)).getChildAt(((ChipGroup) findViewById(R.id.inputChipGroup)).getChildCount()-1);
				((ChipGroup) findViewById(R.id.inputChipGroup)).removeAllViews();
				((ChipGroup) findViewById(R.id.inputChipGroup)).addView(textView);
			}
		}
	}


	private void showPollSettings() {
		getSupportFragmentManager().beginTransaction().replace(R.id.blog_setting_container,
				PollSettingFragment.Companion.getInstanceObj(), "PollSettingFragment").commit();

		findViewById(R.id.blog_setting_container).setBackgroundResource(R.color.white);
		findViewById(R.id.blog_setting_container).setVisibility(View.VISIBLE);
		// The container's tag records the post type being configured.
		findViewById(R.id.blog_setting_container).setTag(postType);

		// Category "O" marks editing an existing poll, which changes the header title and its
		// flag.
		if(currentFeed != null && currentFeed.category != null && currentFeed.category.equalsIgnoreCase("O")) {
			updateHeaderBar(getString(R.string.edit_poll),false);
		} else {
			updateHeaderBar(getString(R.string.str_create_a_poll),true);
		}

		headerBar.setBackIcon(R.drawable.logo_with_arrow);
		enableView(headerBar.getActionBtnTextByTag(R.string.str_send));
	}

	/**
	 * Returns true when the list is null or empty. Users are compared by id only.
	 */
	private boolean isNotInSelectedUsers(EngageUser usr) {
		if (selectedUsers != null) {
			if (selectedUsers.isEmpty()) {
				return true;
			}
			int size = selectedUsers.size();
			for (int i = 0; i < size; i++) {
				if (usr.id.equals(selectedUsers.get(i).id)) {
					return false;
				}
			}
		}
		return true;
	}

	private void applyBundleArguments(Bundle arguments) {
		boolean allMembers = arguments.getBoolean("allMember");
		boolean specificMember = arguments.getBoolean("specificMember");
		// Applies only when one of the allMember or specificMember arguments is set.
		if (allMembers || specificMember) {

			String teamName = "";
			projectId = arguments.getString("projectId");
			if (MATeamsCache.getProject(projectId) != null) {
				project = MATeamsCache.getProject(projectId);
			}
			if (project != null) {
				if (allMembers) {
					findViewById(R.id.plus_icon).setVisibility(View.GONE);
					 if (isEditMode) {
						teamName = project.name;
					 } else {
						teamName = String.format(getString(R.string.all_team_member_of), project.name);
					 }
					selectedUsers.clear();
					Cache.selectedComposeUsers.clear();
					if (Cache.selectionMap != null) Cache.selectionMap.clear();
					// The approval level is 1 when the whole team is chosen and 2 when specific
					// members are chosen.
					approvalLevel = 1;
				} else if (specificMember) {
					ArrayList<String> txtFile = arguments.getStringArrayList("data");
					ccTeamIds = txtFile;
					if (!txtFile.isEmpty()){
						loadSelectedUsers();
					}else {
						selectedUsers = new ArrayList<>();
					}
					if (!selectedUsers.isEmpty()) {
						approvalLevel = 2;
						// With one user the chip shows that user's name. Two users use the
						// one-member format. More than two show the first name plus the count of
						// the others, so 4 users give the first name and "3".
						if (selectedUsers.size() > 1 ) {
							if(selectedUsers.size() > 2)
								teamName = String.format(getString(R.string.pulse_format_member), selectedUsers.get(0).name,(selectedUsers.size() - 1)+"");
							else
								teamName = String.format(getString(R.string.pulse_one_member), selectedUsers.get(0).name);
						} else {
							if (project != null && selectedUsers.size() > 0)
								teamName =  selectedUsers.get(0).name;
						}
                        teamName = String.format(getString(R.string.str_format_in), teamName,project.name);
					} else {
						teamName = String.format(getString(R.string.all_team_member_of), project.name);
					}
				}
			}
			findViewById(R.id.plus_icon).setOnClickListener(activityRef.get());
			// An existing first chip is relabelled; otherwise a new team chip is added.
			if (((ChipGroup) findViewById(R.id.inputChipGroup)).getChildAt(0) instanceof Chip) {
				((Chip) ((ChipGroup) findViewById(R.id.inputChipGroup)).getChildAt(0)).setText(teamName);
				String  team = getString(R.string.str_give) + ": ";
				if(!isEditMode)
				((TextView)findViewById(R.id.to_text_view)).setText(team);
			}else {
				addMentionChip(new MentionModel(teamName,project.hasDefaultPhoto,false,project.profileImageUrl,project,false,project.teamHumanMention),(ChipGroup) findViewById(R.id.inputChipGroup));
			}
			((ChipGroup) findViewById(R.id.inputChipGroup)).getChildAt(1).setVisibility(View.GONE);
			if(allMemberMode){
				findViewById(R.id.settings_icon).setVisibility(View.VISIBLE);
				findViewById(R.id.settings_icon).setOnClickListener(view -> {
					// The anonymity flag is set from the specificMember argument on each tap.
					isAnonymous2 = specificMember;
					// A null tag or a tag of 1 opens the team dialog; any other value opens the
					// coworker picker.
					if(findViewById(R.id.settings_icon).getTag()==null || ((int)findViewById(R.id.settings_icon).getTag()==1))
					showTeamSelectionDialog(project);
					else
						openAddCoworkers(true);
				});
			}
		}
	}

	private void showPostReviewHistory() {
		findViewById(R.id.main_view).setVisibility(View.GONE);
		findViewById(R.id.blog_setting_container).setVisibility(View.VISIBLE);
		headerBar.setActivityName(String.format(getString(R.string.str_post_review_history), ConfigurationCache.PostLable),activityRef.get(),true);
		headerBar.removeAllActionTextViews();
		headerBar.setBackIcon(R.drawable.logo_with_arrow);
		Fragment fragment = new ReviewPostHistoryFragment();
		Bundle bundle = new Bundle();
		bundle.putString("postID",postId);
		bundle.putBoolean("fromShareScreen",true);
		fragment.setArguments(bundle);

		Fragment reviewPostHistoryFragment = getSupportFragmentManager().findFragmentByTag("ReviewPostHistoryFragment");

		// Any existing history fragment is removed before the new one replaces the container
		// content.
		if(reviewPostHistoryFragment != null) {
			getSupportFragmentManager().beginTransaction().remove(reviewPostHistoryFragment).commit();
		}

		getSupportFragmentManager().beginTransaction().replace(R.id.blog_setting_container,
				fragment, "ReviewPostHistoryFragment").commit();
		// Showing the review history marks the draft as saved.
		isDraftSaved = true;
	}

	/**
	 * True when any of the department, group or project flags is set.
	 */
	private boolean isMangoEnabled(){
		return AppManager.isMangoDepartments || AppManager.isMangoGroups || AppManager.isMangoProjects;
	}
}
