package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.model.AwardSubCategoryModel;
import com.ms.engage.model.CoreValue;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;
import ms.imfusion.model.MModel;

/**
 * ShareScreen is an activity containing a form for sharing and editing posts.
 */
@SuppressLint("InflateParams")
public class ShareScreen extends EngageBaseActivity  implements IPushNotifier {
	TextView headerTitle;
	private LinearLayout contentLayout;
    private RelativeLayout ccContainer;
    public MAToolBar headerBar;
    private boolean hasPendingChanges;
    private AutoCompleteTextView recipientInput;
    MentionMultiAutoCompleteTextView messageInput;
    private RelativeLayout guestLayout;
	private AlertDialog alertDialog;

	ArrayList<EngageUser> selectedUsers;
	final ArrayList<Project> selectedProjects;
	ArrayList<String> selectedProjectIds;
	private MentionPickerAdapter mentionAdapter;

	private int pendingMode = -1;
	private Bundle intentExtras;
	private boolean campaignRequested = false;
	Feed currentFeed;
    private Comment currentComment;
	String postType;
	private boolean isEditMode;
    String draftHint;
    private final ArrayList<CustomGalleryItem> galleryItems = new ArrayList<>();
	private AwardSubCategoryModel awardSubCategory;
	boolean ccEnabled = false;
    private ArrayList<CoreValue> coreValues;
    private Boolean isAnnouncementPending;
	private boolean isPinned;
	private int attachmentLimit;
	Boolean isAnonymous;
	private boolean isReplyMode;
	private boolean allMemberMode;
	Project project;
	private boolean guestAllowed;
	private boolean hasDirectRecipients;

	WeakReference<ShareScreen> activityRef;
	String projectId;
    private Boolean isDraftSaved;
    boolean isDirty2;
    Feed feed;
    String feedText;
    Boolean ackRequired;
    Boolean isCampaignListReady;
    String fileSize;
    String deliveryModeJson;
    String wikiTitle;
	private AppCompatDialog progressDialog;

	/**
	 * Shows the chip group and wires up the recipient field: suggestions, a chip for each pick,
	 * disabling the newest chip while typing, and chip deletion by key.
	 */
	private void setupSuggestionView(AutoCompleteTextView recipientInput, boolean createDirectMsg,
                                     ChipGroup chipGroup) {
		chipGroup.setVisibility(View.VISIBLE);
		TeamPeopleSelector teamPeopleSelector = new TeamPeopleSelector(this, R.layout.mention_item_layout,
				this, this, createDirectMsg, postType);
		this.recipientInput = recipientInput;
		// Suggestions start after one typed character.
		this.recipientInput.setThreshold(1);
		this.recipientInput.setDropDownVerticalOffset(UiUtility.dpToPx(activityRef.get(), 8.0f));
		this.recipientInput.setDropDownWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.recipientInput.setAdapter(teamPeopleSelector);
		// The preselected team id is added before updateOriginalList so the rebuilt list already
		// treats it as selected.
		if (projectId != null && !projectId.isEmpty()) {
            ((TeamPeopleSelector) this.recipientInput.getAdapter()).getSelectedUsersIds().add(projectId);
            teamPeopleSelector.updateOriginalList();
        }

        final ShareScreen activity = this;

        this.recipientInput.setOnItemClickListener((parent, view, position, id) -> {
            // Clears the typed query so it does not remain in the field beside the new chip.
            recipientInput.setText("");
            MentionModel item = (MentionModel) parent.getItemAtPosition(position);
            activity.addMentionChip(item, chipGroup);
            if (item.getObj() instanceof EngageUser) {
                activity.selectedUsers.add((EngageUser) item.getObj());
                ((TeamPeopleSelector) recipientInput.getAdapter()).addSelectedMentionModelId(item);
                // The settings icon appears only when a user is picked in a direct-message post.
                if (postType != null && postType.equals(getString(R.string.send_direct_messages))) {
                    findViewById(R.id.settings_icon)
                            .setVisibility(View.VISIBLE);
                }
            } else {
                // Ids and Project objects are appended together, so selectedProjectIds and
                // selectedProjects keep the same order and size.
                activity.selectedProjectIds.add(((Project) item.getObj()).getId());
                activity.selectedProjects.add((Project) item.getObj());
                activity.updateWikiAndMentionState();
                // Only the first chosen project fills this. A later pick replaces it only in the
                // all-member or edit branch below.
                if(activity.project == null){
                    activity.project = (Project) item.getObj();
                }
                // In all-member or edit mode the pick is not marked in the adapter. Instead, the
                // intent extras are rewritten with allMember and the new projectId, and project
                // selection runs again.
                if (!activity.allMemberMode && !activity.isEditMode) {
                    ((TeamPeopleSelector) recipientInput.getAdapter()).addSelectedMentionModelId(item);
                } else {
                    Project project = (Project) item.getObj();
                    activity.intentExtras.putBoolean("allMember", true);
                    activity.intentExtras.putString("projectId", project.id);
                    activity.project = project;
                    activity.handleProjectSelection(activity.intentExtras);
                }
                activity.updateRecipientView(recipientInput);
                activity.updateGuestTeamInfo(activity.selectedProjects);
            }
        });

        this.recipientInput.setOnFocusChangeListener(new FocusDropDownListener(this.recipientInput));

        this.recipientInput.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable editable) {
                int count = chipGroup.getChildCount();
                if (editable.toString().length() > 0 && count != 1) {
                    // Disable the last chip before the input while typing
                    Chip child = (Chip) chipGroup.getChildAt(count - 2);
                    if (child.isEnabled()) {
                        child.setEnabled(false);
                    }
                }
            }
        });

        this.recipientInput.setOnKeyListener(new ChipDeleteKeyListener(this, chipGroup, createDirectMsg, this.recipientInput));
    }

    private void showSingleChoiceDialog(final String[] visibilityOption){
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(activityRef.get(), R.style.AppCompatAlertDialogStyle);
		builderSingle.setIcon(0);
		builderSingle.setTitle(this.getString(R.string.str_share));
		// pendingMode starts at -1, so no option is checked the first time the dialog opens.
		builderSingle.setSingleChoiceItems(visibilityOption, pendingMode, new DialogClickListener2(this, visibilityOption, 0));
		final AlertDialog dialog = builderSingle.create();
		UiUtility.showThemeAlertDialog(dialog, activityRef.get(), getString(R.string.str_share));
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		// The dialog cannot be cancelled. If it closes with no mode stored, mode 0 is used.
		dialog.setOnDismissListener(dialog1 -> {
			if (pendingMode < 0) {
				pendingMode = 0;
			}
		});
	}

	/**
	 * Reads the shared Cache.selectionMap once. Every value must be an EngageUser, and the map is
	 * set to null afterwards, so a second call before it is reassigned fails on values().
	 */
	private void loadSelectedUsers(){
		Iterator<Object> iterator = Cache.selectionMap.values().iterator();
		selectedUsers = new ArrayList<>();
		EngageUser user;
		while (iterator.hasNext()) {
			user = (EngageUser) iterator.next();
			if (isSelectableUser(user)) {
				selectedUsers.add(user);
			}
		}
		
		// Clearing before dropping the field also empties the map for any other holder of the same
		// reference.
		Cache.selectionMap.clear();
		Cache.selectionMap = null;
	}

	private ArrayList<String> getSelectedUserIds(){
		ArrayList<String> list = new ArrayList<>();
		for (int i = 0; i < selectedUsers.size(); i++) {
			// Ids follow the order of selectedUsers.
			list.add(((MModel) selectedUsers.get(i)).id);
		}
		return list;
	}

	private void openGalleryPicker(String extra, boolean isCompose){
		// Without mounted external storage the picker is not opened and nothing is shown.
		if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			ArrayList<CustomGalleryItem> select_list_data = new ArrayList<>();
			if (galleryItems.size() > 0) {
				for (CustomGalleryItem model : galleryItems) {
					// This is a prefix match on the MIME type, so extra "image" keeps "image/png"
					// items. Only earlier picks of that media type are sent to the picker.
					if (model.mimeType.startsWith(extra)) {
						select_list_data.add(model);
					}
				}
			}
			Intent imageIntent = new Intent(activityRef.get(), CustomGalleryActivity.class);
			imageIntent.putExtra("mediaType", extra);
			imageIntent.putExtra("selected_list", select_list_data);
			if(isCompose) {
				imageIntent.putExtra("fromCompose", true);
			}
			isActivityPerformed = true;
			// The result comes back under request code 8.
			startActivityForResult(imageIntent, 8);
		}
	}

	private void showAskQuestionMode(String team){
		// "Ask A Question" layout initialize
		showSelectorButtons();
		updateHeaderBar(getString(R.string.str_ask_a_question), true);
		this.ccContainer.setVisibility(View.GONE);
		this.contentLayout.setVisibility(View.GONE);
		this.guestLayout.setVisibility(View.GONE);
		findViewById(R.id.direct_msg_hint_container).setVisibility(View.GONE);
        updateGifLayoutVisibility(false);
        initHeaderActions();
        findViewById(R.id.settings_icon).setOnClickListener(activityRef.get());
		findViewById(R.id.title_layout_idea).setVisibility(
                View.GONE);
		findViewById(R.id.compose_layout).setVisibility(
				View.VISIBLE);
		findViewById(R.id.upload_file_layout).setVisibility(
				View.GONE);

		this.messageInput.setHint(getString(R.string.enter_your_question_here));
		// The tag is stored as the boxed resource id, the same form setupEditMode compares
		// against.
		this.messageInput.setTag(Integer.valueOf(R.string.str_ask_a_question));
		findViewById(R.id.plus_icon).setOnClickListener(activityRef.get());
        this.setupShareViews();

        if (this.ccEnabled) {
            this.findViewById(R.id.cc_btn).setOnClickListener(new ActionClickListener5(this, 3));
			findViewById(R.id.cc_plus_icon).setOnClickListener(new DialogCloseClickListener(this, 5));
		}
        this.addProjectId(team);
        // "-1" means no specific team: onTeamSelected is skipped and the guest banner is hidden. A
        // real id sets pendingMode to 0 before the team is selected. With no team at all, guest
        // users get updateTeamMentionFlag while everyone else has team mentions turned off.
        if (team != null) {
			if (team.equals("-1")) {
				guestLayout.setVisibility(View.GONE);
				if (mentionAdapter != null) {
					updateTeamMentionFlag();
				}
			} else {
				pendingMode = 0;
				onTeamSelected(team);
				if (mentionAdapter != null) {
                    updateTeamMentionFlag();
				}
			}
		} else {
			if (!Engage.isGuestUser) {
				if (mentionAdapter != null) {
					mentionAdapter.setTeamMentionFlag(false);
				}
			} else {
				guestLayout.setVisibility(View.GONE);
				if (mentionAdapter != null) {
                    updateTeamMentionFlag();
				}
			}
		}
        // Prefills the input only when the feed carries a non-empty message.
        if (feed != null && feed.feedMessage != null && feed.feedMessage.length() > 0) {
            this.messageInput.setText(feed.feedMessage);
		}
        this.messageInput.setAdapter(mentionAdapter);
        findViewById(R.id.footer_inner_layout).setVisibility(View.VISIBLE);
        refreshFooterOptions();
        this.initComposeViews();
        this.hideTeamPeopleSelector();
        updateHashTagLayoutVisibility();

        checkCameraRequirements();
	}

    private String getVisibilityForProject(Project project) {
		// With exactly one selected project, that project's guest setting decides; with none or
		// several, isPinned decides. Either way attachmentLimit must be 1. For example, two
		// projects with isPinned true and attachmentLimit 1 give "EMPLOYEE_ONLY".
		return (selectedProjectIds.size() == 1 ? project.isGuestEnabled && attachmentLimit == 1 : isPinned && attachmentLimit == 1)
				? "EMPLOYEE_ONLY" : "DEFAULT";
	}

	private void openAddCoworkers(Boolean isConfigAPI) {
		if (project != null) {
			Vector<EngageUser> users = Cache.getProjectMembers(project);
			// isConfigAPI is unboxed and must not be null. Members are fetched first only when
			// requested and none are cached, and the fetch uses request code 112, the same code as
			// the picker below. When isConfigAPI is false, the picker opens even with no cached
			// members.
			if(isConfigAPI && (users == null || users.size() == 0)){
				ProgressDialogHandler.show(activityRef.get(), getString(R.string.processing_str), true, false, "0");
				RequestUtility.sendTeamMembersRequest(activityRef.get(), "500", "0", project, 112, null);
			} else {
				Intent intent = new Intent(getApplicationContext(), AddCoworkerScreen.class);
				Log.d("AdvancedTaskDetails", "gotResponse(): projectMemeberList :: $projectMemeberList");
				intent.putExtra("action", 1);
				intent.putStringArrayListExtra("colleague_id_list", getSelectedUserIds());
				intent.putExtra("list_type", 1);
				intent.putExtra("projectId", project.id);
				intent.putExtra("fromAward", true);
				intent.putExtra("isFooter", true);
				intent.putExtra("canServerSearch", true);
				isActivityPerformed = true;
				startActivityForResult(intent, 112);
			}
		}
	}

	private void setupEditMode(String message, Object fragmentTag) {
		String title;
		// fragmentTag is compared with boxed resource ids, so it must be an Integer for any branch
		// but the last to match. Any other tag gets the edit-comment title.
		if (fragmentTag.equals(R.string.edit_feed)) {
            title = getString(R.string.edit_feed);
        } else if (fragmentTag.equals(R.string.edit_answer)) {
            title = getString(R.string.edit_answer);
        } else if (fragmentTag.equals(R.string.edit_reply)) {
            title = getString(R.string.edit_reply);
        } else if (fragmentTag.equals(R.string.edit_poll)) {
            title = getString(R.string.edit_poll);
        } else {
            title = getString(R.string.edit_comment);
        }
		updateHeaderBar(title, false);
		this.contentLayout.setVisibility(View.GONE);
		findViewById(R.id.chipGroupParent).setVisibility(View.GONE);
		findViewById(R.id.direct_msg_hint_container).setVisibility(View.GONE);
		// The guest banner shows only for non-guest users where guests are allowed. The feed's own
		// conversation info is preferred. Otherwise the project is looked up by projectId, first
		// in the team cache and then in the search list.
		if (!Engage.isGuestUser && guestAllowed) {
			if (currentFeed != null
					&& currentFeed.convHasGuestUsers
					&& (currentFeed.prjFeedVisibility == null || currentFeed.prjFeedVisibility.equals("DEFAULT"))){
				guestLayout.setVisibility(View.VISIBLE);
				findViewById(R.id.guest_layout_divider).setVisibility(View.GONE);
				String str = getString(R.string.this_team);
                if (currentFeed != null && currentFeed.convName != null && !currentFeed.convName.isEmpty())
                    str = currentFeed.convName;
                TextView guestTeamInfoView = guestLayout.findViewById(R.id.guest_team_info_view);
                guestTeamInfoView.setText(String.format(getString(R.string.str_has_guest_users), str));
			} else {
                Project project = MATeamsCache.getProject(projectId);
                if(project == null) {
                    project = MATeamsCache.getProjectFromSearchList(projectId);
                }
                if (project != null && project.hasGuestUsers) {
                    guestLayout.setVisibility(View.VISIBLE);
                    findViewById(R.id.guest_layout_divider).setVisibility(View.GONE);
                    String str = getString(R.string.this_team);
                    if (project.name != null && !project.name.isEmpty())
                        str = project.name;
                    TextView guestTeamInfoView = guestLayout.findViewById(R.id.guest_team_info_view);
                    guestTeamInfoView.setText(String.format(getString(R.string.str_has_guest_users), str));
                } else {
                    guestLayout.setVisibility(View.GONE);
                }
            }
		} else {
			guestLayout.setVisibility(View.GONE);
		}
		findViewById(R.id.footer_inner_layout).setVisibility(View.GONE);
		findViewById(R.id.adjust_space).setVisibility(View.VISIBLE);
		findViewById(R.id.compose_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.upload_file_layout).setVisibility(View.GONE);
		messageInput.setTag(fragmentTag);
		if (fragmentTag.equals(R.string.edit_feed)) {
            messageInput.setHint(R.string.str_edit_feed_hint);
        } else if (fragmentTag.equals(R.string.edit_answer)) {
            messageInput.setHint(R.string.str_write_answer);
        } else if (fragmentTag.equals(R.string.edit_reply)) {
            messageInput.setHint(R.string.str_reply_hint);
        } else {
            messageInput.setHint(R.string.str_write_comment);
        }
		showFooterLayout();
		if (null != message && message.length() > 0) {
			// isAnnouncementPending is unboxed here, so it must be set whenever a non-empty
			// message is passed. When false, the text is shown plain with "<br>" turned into
			// newlines; otherwise it is loaded as HTML.
			if (!isAnnouncementPending) {
				// Only the exact lowercase "<br>" is replaced; other break forms stay as they are.
				if (message.contains("<br>")) {
                    message = message.replaceAll("<br>", "\n");
                }
				messageInput.setText(message);
			} else {
				messageInput.fromHtml(Utility.decodeTags(message));
				messageInput.setRichTextEnabled(true);
				// The comment's content type wins; the feed's is checked only when there is no
				// comment. msgContentType must be non-null on whichever object is checked.
				if (currentComment != null
						&& currentComment.msgContentType.equals("RICH")) {
					findViewById(R.id.richTextBar).setVisibility(View.VISIBLE);
					enableRichText();
				} else if (currentComment == null && currentFeed != null
                        && currentFeed.msgContentType.equals("RICH")) {
					findViewById(R.id.richTextBar).setVisibility(View.VISIBLE);
					enableRichText();
				} else {
					findViewById(R.id.richTextBar).setVisibility(View.GONE);
					disableRichText();
				}
			}
			// The cursor moves to the end before mentions and hashtags are linked.
			messageInput.setSelection(messageInput.getText().length());
			Utility.linkifyMentionWithHashTags(messageInput, activityRef.get(),
                    true, false);
		}
        if (fragmentTag.equals(R.string.edit_poll)) {
            setupPollEditViews();
            refreshFooterOptions();
        }
        if (mentionAdapter != null) {
            updateTeamMentionFlag();
        }
        messageInput.setAdapter(mentionAdapter);
		// Approval direct messages hide the footer and the pen-nib header action while being
		// edited.
		if(currentFeed != null && currentFeed instanceof DirectMessage && ((DirectMessage) currentFeed).isApprovalDM) {
			findViewById(R.id.footer_inner_layout).setVisibility(View.GONE);
			TextView textView =  headerBar.getActionBtnTextByTag(R.string.fal_fa_pen_nib);
			if(textView != null) {
				textView.setVisibility(View.GONE);
			}
		}
	}

    /**
     * Walks up through DocsCache.masterDocsList and inserts each name at the front, so the list
     * reads root first. A folder B under A, whose parent id is "0", yields [Files label, A, B].
     * The list passed in is mutated and also returned.
     */
    private ArrayList<String> buildFolderPath(MFolder docFolder, ArrayList<String> pathList) {
		pathList.add(0, docFolder.name);
		// A null or empty parent id ends the path with no Files label. A parent missing from the
		// cache ends it at the last folder found.
		if (docFolder.parentDocID == null || docFolder.parentDocID.isEmpty()) {
			return pathList;
		} else if (docFolder.parentDocID.equals("0")) {
			pathList.add(0,getString(R.string.str_files));
			return pathList;
		} else {
			MFolder parentFolder = (MFolder) DocsCache.masterDocsList.get(docFolder.parentDocID);
			if (parentFolder != null) {
				buildFolderPath(parentFolder, pathList);
			}
		}
		return pathList;
	}

	private void openAudioRecorder() {
		Intent purchase = new Intent(activityRef.get(),
                AudioRecordingForAttachment.class);
		purchase.putExtra("convId", "");
		purchase.putExtra("isChat", false);
        purchase.putExtra("defaultMessage", "");
		purchase.putExtra("fromCompose", true);
		isActivityPerformed = true;
		// The result comes back under request code 6.
		startActivityForResult(purchase, 6);
	}

}
