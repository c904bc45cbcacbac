package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.res.ResourcesCompat;
import com.chinalwb.are.colorpicker.ColorPickerView;
import com.google.android.material.chip.ChipGroup;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.Post;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.communication.FeedCommentCreator;
import com.ms.engage.model.AlertPostTemplate;
import com.ms.engage.model.AwardSubCategoryModel;
import com.ms.engage.model.CoreValue;
import com.ms.engage.model.NoteModel;
import com.ms.engage.ui.hashtag.fragment.HashTagChooserFragment;
import com.ms.engage.upload.MAUploadModel;
import com.ms.engage.upload.MAUploadModelQManager;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

/**
 * The static methods below take the screen as their first argument and read or write its private
 * fields directly. They run as handlers for the views and dialogs this screen creates.
 */
@SuppressLint("InflateParams")
public class ShareScreen extends EngageBaseActivity implements IPushNotifier {
    public static final int ALERT_PREVIEW = 2022;
    private boolean isAwardSelected;
    NoteModel noteModel;
    private boolean isCoworkerSelected;
    private HashTagChooserFragment hashTagChooser;
    WeakReference<ShareScreen> activityRef;
    private String message;
    Project project;
    private boolean isReplyMode;
    private EngageUser selectedUser;
    private Dialog attachmentDialog;
    ArrayList<EngageUser> selectedUsers;
    private RelativeLayout ccContainer;
    Feed currentFeed;
    private TextView typeLabelView;
    private Comment currentComment;
    private boolean isPinned;
    String feedText;
    private boolean isEditMode;
    private String ideaCampaignId;
    private AwardSubCategoryModel awardSubCategory;
    private String awardSubCategoryId;
    private String escapedTitle;
    private LinearLayout contentLayout;
    private String colleagueFelixId;
    AlertPostTemplate postTemplate;
    MentionMultiAutoCompleteTextView messageInput;
    private String secondaryApproverId;
    private ImageView attachmentIcon;
    private ColorPickerView colorPicker;
    private MediaPlayer mediaPlayer;
    private Dialog currentDialog;
    private ColorPickerView fontColorPicker;
    private AppCompatDialog progressDialog;
    public String ackMsg;
    public String ackTitle;
    protected boolean announcement;
    protected Date archiveDateObj;
    private boolean isColleague;
    protected String expireOn;
    protected Date expireOnDate;
    private boolean gifSelected;
    private boolean hasTopic;
    TextView currentTimeText;
    private int shareType;
    TextView timeText;
    public MAToolBar headerBar;
    private boolean isWikiMode;
    protected boolean isArchivePost;
    protected boolean isSchedule;
    protected boolean isVoiceEnable;
    Feed parentFeed;
    private MAUploadModel uploadModel;
    private AlertDialog alertDialog;
    private Comment comment;
    private AutoCompleteTextView projectAutoComplete;
    boolean isDraft;
    AlertDialog confirmDialog;
    protected boolean mustRead;
    protected String mustReadAckOption;
    private boolean campaignRequested;
    String postType;
    boolean hasMessage;
    private MentionPickerAdapter mentionAdapter;
    private boolean isDirty;
    private Bundle savedState;
    protected String scheduleDate;
    protected Date scheduleDateObj;
    protected String scheduleTime;
    private Dialog optionsDialog;
    public String templatename;
    private PopupWindow popupWindow;
    private Intent pendingIntent;
    private RelativeLayout guestLayout;
    private boolean guestAllowed;
    Post post;
    boolean hasTitle;
    private AutoCompleteTextView ccAutoComplete;
    private int pendingMode = -1;
    private final ArrayList<CustomGalleryItem> galleryItems = new ArrayList<>();
    private final ArrayList<CustomGalleryItem> videoItems = new ArrayList<>();
    private final ArrayList<CustomGalleryItem> attachmentItems = new ArrayList<>();
    private ArrayList<CustomGalleryItem> gifItems = new ArrayList<>();
    private final ArrayList<CustomGalleryItem> attachmentItems2 = new ArrayList<>();
    private String feedId = "";
    private String commentId = "";
    private String editAttachment = null;
    protected boolean commentsEnabled = true;
    protected String expireOption = "N";
    protected String archiveTime = "";
    private Bundle intentBundle = null;
    private boolean fromNotification = false;
    private String docFolderPath = "";
    private String folderId = "";
    private String oldFolderId = "";
    private boolean allowGuestPost = false;
    private boolean hasAttachmentChanges = false;
    boolean ccEnabled = false;
    boolean hasEditedContent = false;
    private boolean isCoworkerPickerOpen = false;
    private boolean allMemberMode = false;
    private boolean ccAllowed = false;
    private boolean recipientsResolved = false;
    private boolean autoFillEnabled = true;
    String commentFeedId = null;
    private boolean isPostEdited = false;
    private Boolean isCampaignListReady;
    /**
     * acknowledgeRequired is the read-receipt setting in effect. isLinkPreviewShown is its working
     * copy while the visibility dialog is open, and applyVisibilitySettings copies it back.
     */
    private boolean acknowledgeRequired;
    private boolean isLinkPreviewShown;
    /**
     * attachmentLimit is the visibility choice in effect: 0 for the first option, 1 for the
     * second. maxAttachmentCount is its working copy while the visibility dialog is open.
     */
    private int maxAttachmentCount;
    private int attachmentLimit;
    private boolean isEditMode2;
    private ArrayList<CoreValue> coreValues;
    private boolean isCcEnabled2;
    private boolean hasCampaigns;
    private boolean isAnonymousPost;
    public boolean isHeaderTeamSelected;
    private boolean isHtmlContent;
    private boolean isEditingComment;
    boolean isFeatureImageRequired;
    boolean isTitleRequired;
    private boolean isCoworkerPickerShown;
    boolean projectEdited;
    private boolean isBlogPost;
    public boolean isShareStory;
    String ideaId;
    private boolean isNoteShare;
    private String noteId;
    String projectId;
    private Boolean isDraftSaved;
    private Boolean blogSettingShown;
    Boolean isDraftDiscarded;
    Boolean hasUnsavedChanges;
    Boolean ackRequired;
    private Boolean isCommentAllowed;
    private Boolean isReactionAllowed;
    String pageId;
    private int noteObjectId;
    String ccList;
    String postCategories;
    int iconColor;
    boolean deliveryModeChanged;
    boolean isPriorityPost;
    int alertTextColor;
    boolean isAlertPost;
    public HashMap<String, String> deliveryModeList;
    String selectedDeliveryMode;
    public boolean fromTemplateAttachment;
    private final Handler uiHandler;
    private boolean isPreviewShown;
    boolean isAudioPrepared;
    boolean isColleagueListOpened;
    TextView charCountView;
    ImageView leftIcon;
    ImageView rightIcon;
    SeekBar seekBar;
    String audioFilePath;
    String audioDuration;
    Boolean isAudioPost;
    private String recordedFilePath;
    public boolean postContainsVideo;
    private Runnable playbackRunnable;
    /**
     * Index of the current choice in the "give to" dialog: 0 for team, 1 for the other entry. It
     * is also the item preselected when that dialog reopens.
     */
    int ideaCount;
    boolean coreValueEnabled;
    boolean hasExternalTeam;
    private final Vector<EngageUser> selectedUsers2;
    private boolean isKeyboardShown;
    boolean isTeamShare;
    private String selectedAwardId;
    private String selectedAwardName;
    private String greetingId;
    private String greetingName;
    private String coreValueId;
    final ArrayList<Project> selectedProjects;
    ArrayList<String> selectedUserIds;
    ArrayList<String> ccTeamIds;
    ArrayList<String> ccTeamNames;
    private int extraComments;
    private final ArrayList<String> deliveryModes;
    int selectedIndex;

    private void showVisibilityDialog() {
        @SuppressLint("InflateParams") final View layout = LayoutInflater.from(activityRef.get()).inflate(R.layout.share_screen_visibility_dialog, null);
        // The dialog edits working copies only. Nothing reaches attachmentLimit or
        // acknowledgeRequired until applyVisibilitySettings copies them back.
        maxAttachmentCount = attachmentLimit;
        isLinkPreviewShown = acknowledgeRequired;
        final String[] items;
        items = getResources().getStringArray(R.array.feed_visibility);
        // The first entry of the visibility array is replaced by "<all> <members>" built from two
        // strings, with the second lowercased.
        items[0] = getString(R.string.all) + " " + getString(R.string.members_txt).toLowerCase();

        AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get(), R.style.AppCompatAlertDialogStyle);
        builder.setView(layout);
        AlertDialog alert = builder.create();
        alert.show();

        MAThemeUtil maThemeUtil = MAThemeUtil.INSTANCE;
        // With an external team, both visibility options are hidden below. Only the read-receipt
        // switch can still be shown.
        if (hasExternalTeam) {
            isEditMode2 = false;
        }

        final RadioButton radioButton = layout.findViewById(R.id.option_one);
        radioButton.setText(items[0]);
        radioButton.setButtonTintList(ColorStateList.valueOf(maThemeUtil.getThemeColor(activityRef.get())));
        final RadioButton radioButton2 = layout.findViewById(R.id.option_two);
        radioButton2.setText(items[1]);
        radioButton2.setButtonTintList(ColorStateList.valueOf(maThemeUtil.getThemeColor(activityRef.get())));

        if (!isEditMode2) {
            layout.findViewById(R.id.visibility_radio_label_top).setVisibility(View.GONE);
            radioButton.setVisibility(View.GONE);
            radioButton2.setVisibility(View.GONE);
        }
        // Any limit other than 0 preselects the second option.
        if (attachmentLimit == 0) {
            radioButton.setChecked(true);
            ((RadioButton) layout.findViewById(R.id.option_two)).setChecked(false);
        } else {
            radioButton2.setChecked(true);
            radioButton.setChecked(false);
        }

        SwitchCompat toggleSwitch = layout.findViewById(R.id.ask_for_read_reciept);
        if (acknowledgeRequired) {
            toggleSwitch.setChecked(true);
        } else {
            toggleSwitch.setChecked(false);
        }
        radioButton.setOnCheckedChangeListener(new ShareCheckedListener(this,0));
        // Checking the second option sets the working limit to 1. Unchecking it leaves the value
        // alone, because the first option's handler sets 0.
        radioButton2.setOnCheckedChangeListener((buttonView, isChecked) ->
                maxAttachmentCount = !isChecked ? maxAttachmentCount : 1);
        toggleSwitch.setOnCheckedChangeListener(new ShareToggleListener(this,1));
        maThemeUtil.setSwitchColor(toggleSwitch);
        maThemeUtil.setRadioColor(radioButton);
        maThemeUtil.setRadioColor(radioButton2);
        TextView title = layout.findViewById(R.id.title);

        maThemeUtil.setTextViewThemeColor(title);
        TextView cancel = layout.findViewById(R.id.dialog_cancel_btn);
        cancel.setTextColor(maThemeUtil.getThemeColor(activityRef.get()));
        TextView invite = layout.findViewById(R.id.dialog_invite_btn);
        invite.setTextColor(maThemeUtil.getThemeColor(activityRef.get()));

        cancel.setOnClickListener(new MarkAllReadMenuListener(alert,8));
        invite.setOnClickListener(new DispatchClickListener5(this,alert,3));
        // The read-receipt box is shown only when the server check passes and postType is set. It
        // is also hidden for awards, greetings, polls and questions. A null postType hides it.
        boolean showReadRecieptBox = Utility.isServerVersion13_1(this) && postType != null && !(postType.equals(getString(R.string.str_give_an_award)))&&!(postType.equals(getString(R.string.str_greeting)))&&!postType.equals(getString(R.string.str_create_a_poll))&&!postType.equals(getString(R.string.str_ask_a_question));
        View readReceiptBox = layout.findViewById(R.id.read_receipt_box);
        if (showReadRecieptBox) {
            readReceiptBox.setVisibility(View.VISIBLE);
        } else {
            readReceiptBox.setVisibility(View.GONE);
        }
    }

    public static void onCcEnabledCheckedChanged(ShareScreen shareScreen, CompoundButton compoundButton, boolean b) {
        shareScreen.isCcEnabled2 =b;
    }

    public static void onLinkPreviewCheckedChanged(ShareScreen shareScreen, CompoundButton compoundButton, boolean isChecked) {
        shareScreen.isLinkPreviewShown = isChecked;
    }
    /**
     * Both lists are kept in step by removing the tagged Project's id and name. ArrayList.remove
     * drops only the first equal entry.
     */
    public static void removeCcTeamChip(ShareScreen shareScreen,ChipGroup copy,View view){
        copy.removeView(view);
        shareScreen.ccTeamIds.remove(((Project) view.getTag()).id);
        shareScreen.ccTeamNames.remove(((Project) view.getTag()).name);
        // With no cc teams left, the placeholder hint comes back.
        if (shareScreen.ccTeamIds.isEmpty()) {
            shareScreen.ccAutoComplete.setHint(R.string.mangoprojects_display_name);
        }
    }

    // Sends the reply together with the picked users who are not yet part of the conversation.
    private void addCoworkers() {
        // selectedUsers2 holds the users already matched against. A user from selectedUsers counts
        // as new only if no entry here has the same id and the user's name is non-null.
        Vector<EngageUser> newVector = selectedUsers2;
        Vector<EngageUser> newMembers = new Vector<>();
        // If selectedUsers2 is null or empty, nothing is collected and control falls through to
        // handleEmptySelection(0).
        if (newVector != null && newVector.size() != 0) {
            for (int i = 0, l = selectedUsers.size(); i < l; i++) {
                EngageUser channelMember = selectedUsers.get(i);
                EngageUser matchedMember = null;

                String memberId = channelMember.id;
                for (int j = 0, m = newVector.size(); j < m; j++) {
                    EngageUser existingUser = newVector.get(j);
                    String existingId = existingUser.id;
                    if (existingId.equals(memberId)) {
                        matchedMember = newVector.get(j);
                        break;
                    }
                }

                if (matchedMember == null && channelMember.name != null) {
                    newMembers.add(channelMember);
                }
            }
        }

        if (!newMembers.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < newMembers.size(); i++) {
                // The current user's own id is never sent. Ids are joined with commas and the
                // trailing comma is trimmed, so new members "u1", "u2" become "u1,u2".
                if (!newMembers.get(i).id.equals(Engage.felixId)) {
                    sb.append(newMembers.get(i).id);
                    sb.append(",");
                }
            }
            String members = sb.toString();
            // If the only new member was the current user, members stays "" and the request still
            // goes out with it.
            if (!members.isEmpty()) {
                members = members.substring(0, members.length() - 1);
            }
            String messageText = UiUtility.getTextFromSpan(messageInput.getText());
            // A non-empty reply is required. Otherwise a mandatory-field toast is shown and the
            // screen stays open.
            if (messageText != null && messageText.length() > 0) {
                message = messageText;
                // With images or videos attached, the send goes through the upload queue. The
                // queued model gets the final text, the send flag and the member ids before
                // sendRequestForAddCoworker runs.
                if (galleryItems.size() > 0 || videoItems.size() > 0) {
                    FeedCommentCreator commentCreator = new FeedCommentCreator();
                    // The comment is merged locally first, stamped with the current time in epoch
                    // milliseconds as a string.
                    long timeNow = new Date().getTime();
                    commentCreator.mergeComment(commentId, messageText, Engage.myFullName,"Android", String.valueOf(timeNow), Utility.getFelixID(activityRef.get()), getUserImageUrl(), false, 0, false, comment);
                    // This lookup uses uploadModel.modelId, so uploadModel must be set whenever
                    // gallery or video items exist.
                    MAUploadModel uploadModel1 = MAUploadModelQManager.getInstance().getModelById(uploadModel.modelId);
                    Comment uploadComment = (Comment) uploadModel1.modelObj;
                    uploadComment.fullMessage = messageText;
                    uploadModel1.isSendClicked = true;
                    uploadModel1.colleagueIds = members;
                    MAUploadModelQManager.getInstance().sendRequestForAddCoworker(members, comment, currentFeed);
                } else {
                    FeedCommentCreator commentCreator = new FeedCommentCreator();
                    long timeNow = new Date().getTime();
                    commentCreator.mergeComment(commentId, messageText, Engage.myFullName, "Android", String.valueOf(timeNow), Utility.getFelixID(activityRef.get()), getUserImageUrl(), false, 0, false, comment);
                    // Without media the request is sent directly, with an empty JSON array literal
                    // as its first argument.
                    RequestUtility.sendAddCoworkerRequest("[]", members, messageText, currentFeed, comment, activityRef.get());
                }

                resolveRecipientNames(members);
                setResult(RESULT_OK);
                finishOrUpload();
                if (currentFeed != null) {
                    // After the send, the feed's expandable view flag is recomputed. A
                    // DirectMessage also gets its header title rebuilt, because its participants
                    // changed.
                    currentFeed.viewProperty.showCommentView = UiUtility.showExpandableView(currentFeed);
                    if (currentFeed instanceof DirectMessage) {
                        currentFeed.feedHeaderTitle = UiUtility.processFeedHeaderTitleForDirectMessage(currentFeed.fromUserId, currentFeed, "", false);
                    }
                }
            } else {
                String text = getString(R.string.please_enter) + " " + getString(R.string.reply);
                Utility.showMandatoryFieldToast(activityRef.get(), text);
            }
        } else {
            handleEmptySelection(0);
        }
    }

    public static void onHashTagChooserDismiss(ShareScreen shareScreen, DialogInterface dialog) {
        if (shareScreen.hashTagChooser != null) {
            TextView hashTagCount = shareScreen.findViewById(R.id.hashTagCount);
            if (Cache.selectedHashTagsForCompose.isEmpty()) {
                hashTagCount.setVisibility(View.GONE);
            } else {
                hashTagCount.setVisibility(View.VISIBLE);
                // The count is concatenated into a String on purpose. TextView.setText(int) would
                // treat the number as a resource id.
                hashTagCount.setText("" + Cache.selectedHashTagsForCompose.size());
            }
            shareScreen.hashTagChooser.dismiss();
        }
    }

    public static void onFirstVisibilityOptionChecked(ShareScreen shareScreen, CompoundButton compoundButton, boolean b) {
        shareScreen.maxAttachmentCount = !b ? shareScreen.maxAttachmentCount : 0;
    }

    public static void pausePlaybackUpdates(ShareScreen shareScreen, View view) {
        // The tags are compared by reference, not equals(). Playback handling happens only when no
        // right icon exists or the view shares that icon's tag object.
        if (shareScreen.rightIcon == null || (view.getTag() == shareScreen.rightIcon.getTag())) {
            // mediaPlayer must be non-null here; nothing is done unless it is currently playing.
            if (shareScreen.mediaPlayer.isPlaying()) {
                shareScreen.isColleagueListOpened = true;
                shareScreen.uiHandler.removeCallbacksAndMessages(shareScreen.playbackRunnable);
            }
        }
    }

    public static void onRenameAttachmentDone(ShareScreen shareScreen, CustomGalleryItem string, View view) {
        EditText editText = shareScreen.attachmentDialog.findViewById(R.id.msg_txt);
        Utility.setEmojiFilter(editText);
        String messageText = editText.getText().toString().trim();
        // The name is trimmed first, so a blank entry is rejected and the dialog stays open.
        if (messageText.length() == 0) {
            MAToast.makeText(shareScreen.activityRef.get(), shareScreen.getString(R.string.str_enter_fileName), Toast.LENGTH_SHORT);
        } else {
            // The original extension is re-appended to the typed name. If the helper returns
            // ".pdf", typing "report" gives "report.pdf".
            String ext = FileUtility.getExtentionOfFile(string.fileName);
            if (ext.length() != 0) {
                messageText += ext;
            }
            // The comparison ignores case, so a name that differs only in case is not reassigned.
            if (!string.fileName.equalsIgnoreCase(messageText)) {
                string.fileName = messageText;
                Log.d("ShareScreen", "renamed file is: " + string.sdcardPath + "::" + string.fileName);
            }
            // The dialog closes and the keyboard hides only for a valid file name. Otherwise an
            // invalid-name toast is shown and the dialog stays open.
            if (FileUtility.isFilenameValid(string.fileName)) {
                Utility.hideKeyboard(shareScreen.activityRef.get());
                shareScreen.attachmentDialog.dismiss();
            } else {
                MAToast.makeText(shareScreen.activityRef.get(), shareScreen.getString(R.string.str_invalid_fileName), Toast.LENGTH_SHORT);
            }
        }
    }

    public static void showNotePermissionDialog(ShareScreen shareScreen, View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(shareScreen.activityRef.get(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(shareScreen.getString(R.string.select_permission));
        builder.setIcon(0);
        TextView title_idea = shareScreen.findViewById(R.id.action_title_idea);
        String curFolderRight = title_idea.getText().toString();
        // -1 means no permission has been picked yet, so the preselection is read from the current
        // label text. The no-download check runs before the plain viewer check, so a label
        // matching both maps to 2. If nothing matches, -1 stays and no item is preselected.
        if (shareScreen.selectedIndex == -1) {
            if (curFolderRight.contains(shareScreen.getString(R.string.str_editor)))
                shareScreen.selectedIndex = 0;
            else if (curFolderRight.contains(shareScreen.getString(R.string.str_viewer_no_download)))
                shareScreen.selectedIndex = 2;
            else if (curFolderRight.contains(shareScreen.getString(R.string.str_viewer)))
                shareScreen.selectedIndex = 1;
        }
        // Indices 0, 1 and 2 must follow the order of R.array.note_permission and the mapping in
        // onNotePermissionSelected.
        builder.setSingleChoiceItems(R.array.note_permission, shareScreen.selectedIndex, new com.google.android.exoplayer2.ui.g(shareScreen, title_idea, 3));
        AlertDialog dialog = builder.create();
        UiUtility.showThemeAlertDialog(dialog, shareScreen.activityRef.get(), shareScreen.getString(R.string.select_permission));
    }

    public static void applyVisibilitySettings(ShareScreen shareScreen, AlertDialog alert, View v) {
        TextView settingsIcon = shareScreen.findViewById(R.id.settings_icon);
        if (settingsIcon != null) {
            // The light icon means both settings are off. The regular icon means either one is on.
            // For a limit other than 0 or 1 with read receipts off, the icon is left unchanged.
            if (shareScreen.maxAttachmentCount == 0 && !shareScreen.isLinkPreviewShown) {
                settingsIcon.setTypeface(ResourcesCompat.getFont(shareScreen.activityRef.get(), R.font.fa_light_300));
            } else if (shareScreen.maxAttachmentCount == 1 || shareScreen.isLinkPreviewShown) {
                settingsIcon.setTypeface(ResourcesCompat.getFont(shareScreen.activityRef.get(), R.font.fa_regular_400));
            }
        }
        // The dialog's working copies are committed here.
        shareScreen.attachmentLimit = shareScreen.maxAttachmentCount;
        shareScreen.acknowledgeRequired = shareScreen.isLinkPreviewShown;
        // The guest option is shown only for the first visibility option, on a project with guest
        // users, when the current user is not a guest and guests are allowed.
        if (shareScreen.attachmentLimit == 0 && shareScreen.project != null && shareScreen.project.hasGuestUsers && !Engage.isGuestUser &&
                shareScreen.guestAllowed) {
            shareScreen.guestLayout.setVisibility(View.VISIBLE);
            shareScreen.findViewById(R.id.guest_layout_divider).setVisibility(View.VISIBLE);
        } else {
            shareScreen.guestLayout.setVisibility(View.GONE);
        }
        alert.dismiss();
    }
    public static void onShareConfirmed(ShareScreen shareScreen, String string, DialogInterface dialogInterface, int i) {
        shareScreen.submitShare(string);
        dialogInterface.dismiss();
    }
    public static void onGifOptionClick(ShareScreen shareScreen, View view) {
        shareScreen.openGifList();
        shareScreen.confirmDialog.dismiss();
    }
    public static void onShareDialogConfirmed(ShareScreen shareScreen, String string, DialogInterface dialogInterface, int i) {
        shareScreen.submitShare(string);
        dialogInterface.dismiss();
    }
    public static void showGiveToDialog(ShareScreen shareScreen, View view) {
        String[] items = new String[]{shareScreen.getString(R.string.team_txt), shareScreen.getString(R.string.intranet_slide_five_header_text)};

        AlertDialog.Builder builder = new AlertDialog.Builder(shareScreen.activityRef.get());
        // Colons are stripped from the title string before it is used.
        builder.setTitle(shareScreen.getString(R.string.str_give_to).replace(":", ""))
                .setSingleChoiceItems(items, shareScreen.ideaCount, (dialog, which) -> {
                    shareScreen.ideaCount = which;
                    // The choice is matched by its label, case-insensitively. The team label
                    // switches to team mode; any other choice opens the coworker picker.
                    if (items[which].equalsIgnoreCase(shareScreen.getString(R.string.team_txt))) {
                        shareScreen.isTeamShare = true;
                        shareScreen.switchToTeamMode();
                    } else {
                        shareScreen.isTeamShare = false;
                        shareScreen.openCoworkerPicker();
                    }
                    shareScreen.findViewById(R.id.chipGroupParent).setVisibility(View.VISIBLE);
                    ((TextView) shareScreen.findViewById(R.id.selectedType)).setText(items[which]);
                    dialog.dismiss();
                }).setNegativeButton(shareScreen.getString(R.string.cancel),OktaDismissClickListener.SHARE_DISMISS);

        AlertDialog alert = builder.create();
        UiUtility.showThemeAlertDialog(alert, shareScreen.activityRef.get(), shareScreen.getString(R.string.str_give_to));
    }
    public static void onNotePermissionSelected(ShareScreen shareScreen, TextView title_idea, DialogInterface dialog, int which) {
        shareScreen.selectedIndex = which;
        String type = "";
        // Any index outside 0–2 leaves type empty, and the label then ends with " : ".
        if (which == 0) {
            type = shareScreen.getString(R.string.str_editor);
        } else if (which == 1) {
            type = shareScreen.getString(R.string.str_viewer);
        } else if (which == 2) {
            type = shareScreen.getString(R.string.str_viewer_no_download);
        }
        title_idea.setText(shareScreen.getString(R.string.permission) + " : " + type);
        dialog.dismiss();
    }
    public static void onMediaTypeSelected(ShareScreen shareScreen, TextView textView, View view) {
        // The tag must be a non-null Integer, or unboxing throws. A tag of 102 opens the picker
        // for images; any other value opens it for videos.
        shareScreen.openGalleryPicker(((Integer) textView.getTag()).intValue() == 102 ? "image" : "video", true);
        shareScreen.confirmDialog.dismiss();
    }



}
