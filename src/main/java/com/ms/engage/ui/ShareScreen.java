package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.model.HashtagModel;
import java.util.Map;
import ms.imfusion.model.MUser;
import android.graphics.Color;
import android.text.TextUtils;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.PostUtility;
import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MModel;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.model.ShareUser;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.EngageApp;
import android.view.ViewGroup;
import com.chinalwb.are.Util;
import com.facebook.imagepipeline.image.ImageInfo;
import com.ms.engage.model.IdeaCampaign;
import java.util.TreeSet;
import ms.imfusion.collection.MModelVector;
import android.content.SharedPreferences;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.utils.Constants;
import androidx.fragment.app.Fragment;
import com.google.android.material.chip.Chip;
import ms.imfusion.model.MConversation;
import android.os.Message;
import android.view.Window;
import androidx.cardview.widget.CardView;
import com.ms.engage.datetimepicker.ClickDispatcher;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.imagepipeline.request.ImageRequest;
import com.ms.engage.model.AwardCategoryModel;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import androidx.core.content.ContextCompat;
import com.chinalwb.are.AREditText;
import com.chinalwb.are.colorpicker.ColorDialog;
import com.chinalwb.are.styles.toolbar.ARE_ToolbarDefault;
import com.chinalwb.are.styles.toolitems.ARE_ToolItem_AlignmentLeft;
import com.chinalwb.are.styles.toolitems.ARE_ToolItem_BackgroundColor;
import com.chinalwb.are.styles.toolitems.ARE_ToolItem_Bold;
import com.chinalwb.are.styles.toolitems.ARE_ToolItem_FontColor;
import com.chinalwb.are.styles.toolitems.ARE_ToolItem_FontSize;
import com.chinalwb.are.styles.toolitems.ARE_ToolItem_Italic;
import com.chinalwb.are.styles.toolitems.ARE_ToolItem_Link;
import com.chinalwb.are.styles.toolitems.ARE_ToolItem_ListBullet;
import com.chinalwb.are.styles.toolitems.ARE_ToolItem_ListNumber;
import com.chinalwb.are.styles.toolitems.ARE_ToolItem_Underline;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.StringFormatter;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.widget.FontDrawable;
import java.io.File;
import android.app.Activity;
import android.view.WindowManager;
import com.ms.engage.communication.PushService;
import com.ms.engage.widget.ExpandCollapseAnimation;
import java.util.concurrent.TimeUnit;
import android.widget.Button;
import android.graphics.drawable.Animatable;
import android.media.AudioManager;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import androidx.appcompat.widget.AppCompatButton;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.FeedActions;
import com.ms.engage.widget.TextAwesome;
import android.view.Gravity;
import androidx.fragment.app.FragmentTransaction;
import com.ms.engage.widget.EllipsizeTextView;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import androidx.appcompat.widget.Toolbar;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import com.ms.engage.widget.exoplyer2.StreamingView;
import java.util.Collection;
import android.text.InputFilter;
import java.util.Iterator;
import android.util.Base64;
import java.text.SimpleDateFormat;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import com.ms.engage.Cache.KeyValue;
import java.util.Locale;
import com.ms.engage.Cache.DebugLogger;
import com.ms.engage.ui.post.AlertPostDeliveryModeFragment;
import android.graphics.Bitmap;
import java.io.FileOutputStream;
import java.util.Random;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.AdapterView;
import java.util.Hashtable;
import org.json.JSONArray;

/**
 * ShareScreen is an activity containing a form for sharing and editing posts: docs, photos,
 * messages, awards, greetings, ideas, idea campaigns, polls, recognitions, colleague wall posts,
 * direct messages and comments, to a team (project) or to the user's own followers. It keeps the
 * form state that submitPost turns into a feed entry and a write-post request, and the audience
 * chosen here drives the CC, guest, team-mention and idea-campaign controls.
 * It decides from the intent extras whether to edit a cached feed, start a new temporary feed or
 * comment, and which attachments to preload; edits update the local caches right after the edit
 * request is sent. Picker results come back through onActivityResult and are merged into the
 * draft state held in the fields below. Attachments go through one lazily created MAUploadModel
 * and are mirrored into the feed's or comment's attachment list, with GIF handling. Polls are
 * cached locally and sent directly or through the upload queue. A message is posted either as a
 * favorite ("FAV") or as a team request ("GRP", request type 202), with or without gallery and
 * video attachments.
 * One layout is reconfigured into award, greeting, idea or idea-campaign mode: each show*Mode
 * method hides the panels its mode does not use and wires its own click listeners, so a panel left
 * out of a mode keeps whatever visibility an earlier step gave it.
 * Preview rows are inflated with a null parent, which is what the InflateParams lint warning flags.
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
    /**
     * Used as the click listener for several views, so get() must return this activity while a
     * show*Mode method runs.
     */
    WeakReference<ShareScreen> activityRef;
    private String message;
    Project project;
    private boolean isReplyMode;
    private EngageUser selectedUser;
    private Dialog attachmentDialog;
    ArrayList<EngageUser> selectedUsers;
    // Panel views
    private RelativeLayout ccContainer;
    Feed currentFeed;
    private TextView typeLabelView;
    private Comment currentComment;
    private boolean isPinned;
    String feedText = "";
    private boolean isEditMode;
    private String ideaCampaignId;
    private AwardSubCategoryModel awardSubCategory;
    private String awardSubCategoryId;
    private String escapedTitle = "";
    private LinearLayout contentLayout;
    private String colleagueFelixId;
    AlertPostTemplate postTemplate;
    MentionMultiAutoCompleteTextView messageInput;
    private String secondaryApproverId = "";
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
    // Data fields
    private int shareType;
    TextView timeText;
    /**
     * The header bar.
     */
    public MAToolBar headerBar;
    private boolean isWikiMode;
    protected boolean isArchivePost;
    protected boolean isSchedule;
    protected boolean isVoiceEnable;
    Feed parentFeed;
    /**
     * Null until the first attachment is added. Its modelType decides whether the feed, the
     * comment or neither list receives attachments.
     */
    private MAUploadModel uploadModel;
    private AlertDialog alertDialog;
    private Comment comment;
    private AutoCompleteTextView projectAutoComplete;
    private boolean isDraft = false;
    AlertDialog confirmDialog;
    protected boolean mustRead;
    protected String mustReadAckOption;
    private boolean campaignRequested;
    String postType;
    private boolean hasMessage;
    private MentionPickerAdapter mentionAdapter;
    private boolean isDirty;
    private Bundle savedState;
    protected String scheduleDate;
    protected Date scheduleDateObj;
    protected String scheduleTime;
    private Dialog optionsDialog;
    public String templatename;
    private PopupWindow popupWindow;
    /**
     * Holds a capture result that is set aside while shareType is 230. Every activity result clears
     * it first.
     */
    private Intent pendingIntent;
    private RelativeLayout guestLayout;
    private boolean guestAllowed;
    Post post;
    boolean hasTitle;
    private AutoCompleteTextView ccAutoComplete;
    /**
     * -1 until a specific team is preselected in update mode.
     */
    private int pendingMode = -1;
    private final ArrayList<CustomGalleryItem> galleryItems = new ArrayList<>();
    private final ArrayList<CustomGalleryItem> videoItems = new ArrayList<>();
    private final ArrayList<CustomGalleryItem> attachmentItems = new ArrayList<>();
    private ArrayList<CustomGalleryItem> gifItems = new ArrayList<>();
    private final ArrayList<CustomGalleryItem> attachmentItems2 = new ArrayList<>();
    /**
     * Stays "" until a comment branch sets it.
     */
    private String feedId = "";
    private String commentId = "";
    private String editAttachment = null;
    protected boolean commentsEnabled = true;
    /**
     * Holds "N" when the post has no expiry and "C" when expireOn carries a custom value. Request 9
     * keeps it in step with expireOn.
     */
    protected String expireOption = "N";
    protected String archiveTime = "";
    private Bundle intentBundle = null;
    private boolean fromNotification = false;
    /**
     * Empty until a folder is chosen; the upload branch may leave it empty if no folder matches.
     */
    private String docFolderPath = "";
    private String folderId = "";
    private String oldFolderId = "";
    private boolean allowGuestPost = false;
    private boolean hasAttachmentChanges = false;
    private boolean ccEnabled = false;
    boolean hasEditedContent = false;
    private boolean isCoworkerPickerOpen = false;
    private boolean allMemberMode = false;
    private boolean ccAllowed = false;
    private boolean recipientsResolved = false;
    private boolean autoFillEnabled = true;
    String commentFeedId = null;
    private boolean isPostEdited = false;
    private Boolean isCampaignListReady = false;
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
    private boolean isEditMode2 = true;
    private ArrayList<CoreValue> coreValues = new ArrayList<>();
    private boolean isCcEnabled2;
    private boolean hasCampaigns;
    private boolean isAnonymousPost;
    public boolean isHeaderTeamSelected = true;
    boolean isHtmlContent = false;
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
    private Boolean isDraftSaved = false;
    private Boolean blogSettingShown = false;
    private Boolean isDraftDiscarded = false;
    private boolean hasUnsavedChanges;
    private Boolean ackRequired = false;
    private Boolean isCommentAllowed;
    private Boolean isReactionAllowed;
    String pageId;
    private int noteObjectId;
    private String ccList;
    private String postCategories = "";
    int iconColor = -1;
    private boolean deliveryModeChanged = false;
    boolean isPriorityPost;
    int alertTextColor = -1;
    boolean isAlertPost;
    public HashMap<String, String> deliveryModeList = new HashMap<>();
    String selectedDeliveryMode;
    public boolean fromTemplateAttachment;
    /**
     * Created on the thread that builds the activity, so posted runnables run on the UI thread and
     * may touch views.
     */
    private final Handler uiHandler = new Handler();
    boolean isPreviewShown;
    private boolean isAudioPrepared;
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
    // Updates the audio preview's elapsed and remaining time while it plays
    private Runnable playbackRunnable = new Runnable() {
        @Override
        public void run() {
            // The loop lives only while audio plays: once the player is null or paused the
            // runnable is not reposted, so resuming playback has to post it again.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                int currentPosition = mediaPlayer.getCurrentPosition();
                int position;
                // A pending skip is applied here on the next tick rather than in the click
                // handler. Either flag is cleared after one tick, even if the jump was refused.
                if (seekForward) {
                    currentPosition += 10000;
                    // A forward skip past the end is ignored. For example, 55000 ms into a 60000
                    // ms clip, 65000 exceeds the duration, so the player stays where it is.
                    if (currentPosition <= mediaPlayer.getDuration()) {
                        mediaPlayer.seekTo(currentPosition);
                        position = mediaPlayer.getCurrentPosition() + 10;
                    } else {
                        position = mediaPlayer.getCurrentPosition();
                    }
                    seekForward = false;
                } else if (seekBackward) {
                    currentPosition -= 10000;
                    // A backward skip that would go below zero is ignored rather than clamped to
                    // the start. For example, at 4000 ms nothing happens.
                    if (currentPosition >= 0) {
                        mediaPlayer.seekTo(currentPosition);
                        position = mediaPlayer.getCurrentPosition() - 10;
                    } else {
                        position = mediaPlayer.getCurrentPosition();
                    }
                    seekBackward = false;
                } else {
                    position = mediaPlayer.getCurrentPosition();
                }
                TimeUnit unit = TimeUnit.MILLISECONDS;
                long elapsed = position;
                // Shown as minutes:seconds. For example, 65000 ms gives 65 s, which prints as
                // "01:05".
                currentTimeText.setText(String.format("%02d:%02d",
                        unit.toSeconds(elapsed) / 60L, unit.toSeconds(elapsed) % 60L));
                // Remaining time is taken from the player's live position, not from the
                // skip-adjusted value, so the two labels can differ slightly after a skip.
                remainingTimeText.setText(new StringBuilder("- ")
                        .append(String.format("%02d:%02d",
                                unit.toSeconds(mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()) / 60L,
                                unit.toSeconds(mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()) % 60L))
                        .toString());
                seekBar.setProgress(position);
                // The display refreshes every 100 ms on the UI handler.
                uiHandler.postDelayed(this, 100L);
            }
        }
    };
    /**
     * Index of the current choice in the "give to" dialog: 0 for team, 1 for the other entry. It
     * is also the item preselected when that dialog reopens.
     */
    int ideaCount;
    boolean coreValueEnabled;
    private boolean hasExternalTeam = false;
    private final Vector<EngageUser> selectedUsers2 = new Vector<>();
    private boolean isKeyboardShown;
    boolean isTeamShare;
    private String selectedAwardId;
    private String selectedAwardName;
    private String greetingId;
    private String greetingName;
    private String coreValueId;
    final ArrayList<Project> selectedProjects = new ArrayList<>();
    private ArrayList<String> selectedUserIds;
    /**
     * updateRecipientView hides the cc field once this list holds five ids.
     */
    ArrayList<String> ccTeamIds = new ArrayList<>();
    ArrayList<String> ccTeamNames = new ArrayList<>();
    private int extraComments;
    private final ArrayList<String> deliveryModes = new ArrayList<>();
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

        final RadioButton optionOneButton = layout.findViewById(R.id.option_one);
        optionOneButton.setText(items[0]);
        optionOneButton.setButtonTintList(ColorStateList.valueOf(maThemeUtil.getThemeColor(activityRef.get())));
        final RadioButton optionTwoButton = layout.findViewById(R.id.option_two);
        optionTwoButton.setText(items[1]);
        optionTwoButton.setButtonTintList(ColorStateList.valueOf(maThemeUtil.getThemeColor(activityRef.get())));

        if (!isEditMode2) {
            layout.findViewById(R.id.visibility_radio_label_top).setVisibility(View.GONE);
            optionOneButton.setVisibility(View.GONE);
            optionTwoButton.setVisibility(View.GONE);
        }
        // Any limit other than 0 preselects the second option.
        if (attachmentLimit == 0) {
            optionOneButton.setChecked(true);
            ((RadioButton) layout.findViewById(R.id.option_two)).setChecked(false);
        } else {
            optionTwoButton.setChecked(true);
            optionOneButton.setChecked(false);
        }

        SwitchCompat toggleSwitch = layout.findViewById(R.id.ask_for_read_reciept);
        if (acknowledgeRequired) {
            toggleSwitch.setChecked(true);
        } else {
            toggleSwitch.setChecked(false);
        }
        optionOneButton.setOnCheckedChangeListener(new ShareCheckedListener(this,0));
        // Checking the second option sets the working limit to 1. Unchecking it leaves the value
        // alone, because the first option's handler sets 0.
        optionTwoButton.setOnCheckedChangeListener((buttonView, isChecked) ->
                maxAttachmentCount = !isChecked ? maxAttachmentCount : 1);
        toggleSwitch.setOnCheckedChangeListener(new ShareToggleListener(this,1));
        maThemeUtil.setSwitchColor(toggleSwitch);
        maThemeUtil.setRadioColor(optionOneButton);
        maThemeUtil.setRadioColor(optionTwoButton);
        TextView title = layout.findViewById(R.id.title);

        maThemeUtil.setTextViewThemeColor(title);
        TextView cancel = layout.findViewById(R.id.dialog_cancel_btn);
        cancel.setTextColor(maThemeUtil.getThemeColor(activityRef.get()));
        TextView invite = layout.findViewById(R.id.dialog_invite_btn);
        invite.setTextColor(maThemeUtil.getThemeColor(activityRef.get()));

        cancel.setOnClickListener(new VerificationClickDispatcher(alert, 8));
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

    public static void onCcEnabledCheckedChanged(ShareScreen shareScreen, CompoundButton compoundButton, boolean isChecked) {
        shareScreen.isCcEnabled2 =isChecked;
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
        // selectedUsers2 holds the message's recipients from when the reply opened. A user from
        // selectedUsers counts as new only if no entry here has the same id and the user's name is
        // non-null.
        Vector<EngageUser> newVector = selectedUsers2;
        Vector<EngageUser> newMembers = new Vector<>();
        // If selectedUsers2 is null or empty, nothing is collected and control falls through to
        // sendComment(0).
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
                    MAUploadModel queuedUploadModel = MAUploadModelQManager.getInstance().getModelById(uploadModel.modelId);
                    Comment uploadComment = (Comment) queuedUploadModel.modelObj;
                    uploadComment.fullMessage = messageText;
                    queuedUploadModel.isSendClicked = true;
                    queuedUploadModel.colleagueIds = members;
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
            sendComment(0);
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

    public static void onFirstVisibilityOptionChecked(ShareScreen shareScreen, CompoundButton compoundButton, boolean isChecked) {
        shareScreen.maxAttachmentCount = !isChecked ? shareScreen.maxAttachmentCount : 0;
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
        builder.setSingleChoiceItems(R.array.note_permission, shareScreen.selectedIndex, new NotePermissionChoiceListener(shareScreen, title_idea, 3));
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
    public static void onShareConfirmed(ShareScreen shareScreen, String mode, DialogInterface dialogInterface, int which) {
        shareScreen.submitShare(mode);
        dialogInterface.dismiss();
    }
    public static void onGifOptionClick(ShareScreen shareScreen, View view) {
        shareScreen.openGifList();
        shareScreen.confirmDialog.dismiss();
    }
    public static void onShareDialogConfirmed(ShareScreen shareScreen, String mode, DialogInterface dialogInterface, int which) {
        shareScreen.submitShare(mode);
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




    Feed
            feed;
    private AutoCompleteTextView
            recipientInput;
    /**
     * Replaces the CC button with the CC input and links the team selector to its field and chips.
     */
    public static void showCcInput(ShareScreen activity, View view) {
        activity.findViewById(R.id.cc_btn).setVisibility(View.GONE);
        activity.ccContainer.setVisibility(View.VISIBLE);
        activity.ccContainer.setOnClickListener(null);
        ((TextView) activity.findViewById(R.id.cc_plus_icon)).setText(R.string.fal_fa_users_medical);
        activity.findViewById(R.id.cc_plus_icon).setVisibility(View.VISIBLE);

        activity.setupTeamSelector(
                (AutoCompleteTextView) activity.findViewById(R.id.ccAutoCompleteTextView),
                (ChipGroup) activity.findViewById(R.id.cc_title_chips)
        );
    }
    /**
     * Builds a Feed from the server values and merges it into this.feed, which must already be
     * set.
     */
    private void buildAndMergeFeed(String orgId, String userId, String perma,
                                   String text, String date, String imKey, String channel,
                                   String channelName, String type, String feedId, String visibility,
                                   String otherUserId, String imageId, String ccUserIds,
                                   String responseParent, String responsePerma, String responseId,
                                   int responseCount, String cc_flag) {
        // This local shadows the field; this.feed refers to the existing feed.
        Feed feed;

        // Only visibility "I" passes the decoded title and idea campaign id to the feed; other
        // visibilities use the shorter constructor without them. A null visibility throws here.
        if (visibility.equals("I")) {
            feed = new Feed(orgId, userId, perma, text, date, imKey, channel,
                    channelName, "Android", type, feedId, visibility, "", "", "",
                    otherUserId, imageId, false, ccUserIds, "",
                    responseParent, responsePerma, "", responseId, responseCount, cc_flag, Utility.decodeUnicode(escapedTitle), ideaCampaignId);
        } else {
            feed = new Feed(orgId, userId, perma, text, date, imKey, channel,
                    channelName, "Android", type, feedId, visibility, "", "", "",
                    otherUserId, imageId, false, ccUserIds, "",
                    responseParent, responsePerma, "", responseId, responseCount, cc_flag);
        }

        feed.feedRawTitle = "";
        // If no colleague matches channelName, the header title is built with an empty name.
        MUser oser = MAColleaguesCache.getColleague(channelName);
        String name = "";

        if (oser != null) {
            name = oser.name;
        }

        feed.feedHeaderTitle = UiUtility.processFeedHeaderTitle(name, channelName, perma, channel, visibility, imKey, feed.feedRawTitle, userId);
        feed.feedHeaderMessage = UiUtility.processFeedHeaderMessage(text);

        // Attachments and GIFs come from the existing feed, not from the parameters.
        feed.attachments = this.feed.attachments;
        feed.gifList = this.feed.gifList;
        feed.isFeedArchived = isArchivePost;
        feed.postCategories = postCategories;
        feed.icon_url = formatDate(archiveDateObj);
        /*for tagged topic*/
        ArrayList<HashtagModel> list = new ArrayList<>();
        // Tags come from the shared compose selection. An empty selection gives an empty list.
        for (Map.Entry<String, HashtagModel> stringHashtagModelEntry : Cache.selectedHashTagsForCompose.entrySet()) {
            list.add(Cache.selectedHashTagsForCompose.get(stringHashtagModelEntry.getKey().toString()));
        }
        feed.hashTags = list;

        this.feed.merge(feed);
        // Attachments are filtered only when the merged feed has any.
        if(!this.feed.attachments.isEmpty()) {
            Utility.filterAttachments(this.feed);
        }
    }

    private TextView ccHintText;
    boolean isProject;
    private boolean isMention = false;
    String featuredImageUrl = null;
    private Boolean fromPostDetail = false;
    private String deliveryModeJson = "";
    private String colorStyleSpec = "";
    String fileSize = null;
    private boolean hasPendingChanges;
    private boolean isAnonymous;
    private boolean isDirty2;
    /**
     * Validates the form and sends the post by one of five paths: media queued with an upload
     * model, media with pending uploads, media with nothing pending, text only with delivery
     * options changed, or text only. The non-empty paths call submitPostIfReady afterwards.
     * isProject2 picks team fields from project, so project must be non-null when it is true or
     * when isHeaderTeamSelected is set. ccTeamIds must be non-null on every path that builds a
     * request.
     */
    private void submitPost(String post2postText, boolean isProject2) {

        String postTitle = ((EditText) findViewById(R.id.compose_title)).getText().toString();

        // Saved before the title check, so the composed text is kept even when the post is
        // rejected.
        Cache.lastComposeMsg = messageInput.getText();

        // Turns the list's toString into a plain comma list, for example "[3, 7]" into "3, 7".
        // With no selection, postCategories keeps whatever value it already had.
        if (!Cache.selectedPostCategory.isEmpty()) {
            postCategories = Cache.selectedPostCategory.toString().replace("[", "").replace("]", "");
        }
        // Joins hashtag ids with ", ", for example ids 5 and 9 give "5, 9". With no selection,
        // folderId is left unchanged.
        if (!Cache.selectedPostHashtags.isEmpty()) {
            StringBuilder hashtagNames = new StringBuilder();
            for (HashtagModel hashtagModel : Cache.selectedPostHashtags) {
                if (hashtagNames.length() != 0)
                    hashtagNames.append(", ");
                hashtagNames.append(hashtagModel.id);
            }
            folderId = hashtagNames.toString();
        }


        // A title of only whitespace counts as blank. The title JSON uses the trimmed title, but
        // ideaTitle and the request get it untrimmed.
        if (postTitle.trim().length() == 0) {
            String message = getString(R.string.title_cant_be_blank);
            Utility.showMandatoryFieldToast(activityRef.get(), message);
        } else {
            // A null or empty message goes to the post-detail branch, or to the "content can't be
            // blank" toast.
            if (post2postText != null && post2postText.length() > 0) {
                message = post2postText;

                // Notification origin wins over project origin, and -1 means neither. This reads
                // the isProject field, not the isProject2 argument.
                Cache.fromScreen = fromNotification ? R.string.from_notification :
                        isProject ? R.string.from_project : -1;

                // Only gallery, video and attachmentItems select the media paths. GIFs or
                // attachmentItems2 alone fall through to the text-only paths.
                if (galleryItems.size() > 0 || videoItems.size() > 0 || attachmentItems.size() > 0) {
                    if (uploadModel != null) {
                        if (isProject2) {

                            String profileImageURL = getUserImageUrl();
                            String categoryAndAction = project.name;
                            String feedType = "GRP";
                            String teamId = project.id;
                            String teamName = project.name;
                            String createdTime = String.valueOf(System.currentTimeMillis());
                            // Sends the project's private flag as text, "true" or "false".
                            String access = String.valueOf(project.isPrivate);
                            String createdBy = Utility.getFelixID(activityRef.get());
                            String privateMessage = "";
                            String contribution = "P";
                            String title = "has created a post";
                            String feedMsg = Utility.processFeedTitleJSON("", privateMessage, Engage.myFullName,
                                    createdBy, contribution, feedType, "Android", categoryAndAction, title, postTitle.trim(),
                                    teamId, feedId, hasSelectedNames());
                            String ccIds = "";
                            String feedCanLike = "false";
                            String noOfLikes = "0";
                            String isUserLiked = "false";
                            // The like count is the literal "0" parsed, so the new feed always
                            // starts with 0 likes and not liked.
                            buildAndMergeFeed(feedId, feedType, Engage.myFullName, post2postText, teamId, teamName,
                                    createdBy, privateMessage, createdTime, access,
                                    contribution, feedMsg, profileImageURL, privateMessage, privateMessage, ccIds,
                                    feedCanLike, Integer.parseInt(noOfLikes), isUserLiked);
                            // Team posts take visibility from the project; personal posts below
                            // use "".
                            feed.prjFeedVisibility = getVisibilityForProject(project);
                            if (!(ccTeamIds.isEmpty()) && !(ccTeamNames.isEmpty())) {
                                // ccTeamIds and ccTeamNames are read as parallel lists. The loop
                                // is bounded by the ids, so ccTeamNames needs at least as many
                                // entries as ccTeamIds, or get(i) throws.
                                for (int i = 0; i < ccTeamIds.size(); i++) {
                                    feed.ccTeamDataMap.put(ccTeamIds.get(i), ccTeamNames.get(i));
                                }
                            }

                        } else {
                            String teamId = "";
                            String teamName = "";
                            String profileImageURL = getUserImageUrl();
                            String categoryAndAction = "";
                            String feedType = "GRP";
                            String createdTime = String.valueOf(System.currentTimeMillis());
                            String access = "";
                            String createdBy = Utility.getFelixID(activityRef.get());
                            String privateMessage = "";
                            String contribution = "P";
                            String title = "has created a post";
                            // Non-team posts pass "FAV" as the feed type inside the title JSON,
                            // while the feed itself is built as "GRP".
                            String feedMsg = Utility.processFeedTitleJSON("", privateMessage, Engage.myFullName,
                                    createdBy, contribution, "FAV", "Android", categoryAndAction, title, postTitle.trim(),
                                    teamId, feedId, hasSelectedNames());
                            String ccIds = "";
                            String feedCanLike = "false";
                            String noOfLikes = "0";
                            String isUserLiked = "false";
                            buildAndMergeFeed(feedId, feedType, Engage.myFullName, post2postText, teamId, teamName,
                                    createdBy, privateMessage, createdTime, access,
                                    contribution, feedMsg, profileImageURL, privateMessage, privateMessage, ccIds,
                                    feedCanLike, Integer.parseInt(noOfLikes), isUserLiked);
                            feed.prjFeedVisibility = "";

                        }
                        feed.ideaTitle = postTitle;
                        feed.feedRequestResponse = 1;

                        // gifList and quizUserNameList are appended in step, so the same index
                        // pairs a GIF's sdcard path with its uri.
                        if (gifItems != null && !gifItems.isEmpty()) {
                            for (CustomGalleryItem item : gifItems) {

                                feed.gifList.add(item.sdcardPath);
                                feed.quizUserNameList.add(item.uri);

                            }
                        }
                        // Set from the editor's rich-text mode before the upload queue sends the
                        // feed.
                        feed.msgContentType = messageInput.isRichTextEnabled() ? "RICH" : "PLAIN";
                        feed.isEdited = isDraft;
                        if (uploadModel != null) {
                            // Puts the final text into the queued model's feed and sets
                            // isSendClicked. This is skipped when the queue has no model with that
                            // id.
                            MAUploadModel temp = MAUploadModelQManager.getInstance().getModelById(uploadModel.modelId);
                            if (temp != null) {
                                ((Feed) temp.modelObj).feedMessage = post2postText;
                                temp.isSendClicked = true;
                            }
                        }

                        applyFormToFeed();
                        // The request for the queued feed is sent before submitPostIfReady, and
                        // the return keeps the write-post request below from also going out.
                        MAUploadModelQManager.getInstance().sendRequestForFeed(feed, fromPostDetail, isCampaignListReady);
                        submitPostIfReady();
                        return;
                    }
                    int toAllMyFollow = isTeamShare ? R.string.share_with_team : R.string.to_all_my_followers;
                    feed.feedRequestResponse = 1;
                    feed.ideaTitle = postTitle;

                    applyFormToFeed();
                    // Index 0 holds the attachment id string sent with the request, and index 1
                    // holds the upload list checked below.
                    Object[] ids = Utility.getAttachmentIds(feed);
                    ArrayList<?> uploadArray = (ArrayList<?>) ids[1];
                    String replacedMessage;
                    // When the feed still lists entries in its upload array, no write request is
                    // sent from this method; it only calls submitPostIfReady and returns.
                    if (uploadArray != null && uploadArray.size() > 0) {
                        if (attachmentItems2.size() > 0) {
                            addAttachments(attachmentItems2);
                            if (isProject2) {
                                String profileImageURL = getUserImageUrl();
                                String categoryAndAction = project.name;
                                String feedType = "GRP";
                                String teamId = project.id;
                                String teamName = project.name;
                                String createdTime = String.valueOf(System.currentTimeMillis());
                                String access = String.valueOf(project.isPrivate);
                                String createdBy = Utility.getFelixID(activityRef.get());
                                String privateMessage = "";
                                String contribution = "P";
                                String title = "has created a post";
                                String feedMsg = Utility.processFeedTitleJSON("", privateMessage, Engage.myFullName,
                                        createdBy, contribution, feedType, "Android", categoryAndAction, title, postTitle.trim(),
                                        teamId, feedId, hasSelectedNames());
                                String ccIds = "";
                                String feedCanLike = "false";
                                String noOfLikes = "0";
                                String isUserLiked = "false";
                                // Team id and name go into the feed only when the header team is
                                // selected; otherwise they are "".
                                buildAndMergeFeed(feedId, feedType, Engage.myFullName, post2postText, isHeaderTeamSelected ? teamId : "", isHeaderTeamSelected ? teamName : "", createdBy, privateMessage,
                                        createdTime, access, contribution, feedMsg, profileImageURL, privateMessage, privateMessage, ccIds,
                                        feedCanLike, Integer.parseInt(noOfLikes), isUserLiked);
                                feed.prjFeedVisibility = getVisibilityForProject(project);
                                if (!(ccTeamIds.isEmpty()) && !(ccTeamNames.isEmpty())) {
                                    for (int i = 0; i < ccTeamIds.size(); i++) {
                                        feed.ccTeamDataMap.put(ccTeamIds.get(i), ccTeamNames.get(i));
                                    }
                                }
                            } else {
                                String teamId = "";
                                String teamName = "";
                                String profileImageURL = getUserImageUrl();
                                String categoryAndAction = "";
                                String feedType = "GRP";
                                String createdTime = String.valueOf(System.currentTimeMillis());
                                String access = "";
                                String createdBy = Utility.getFelixID(activityRef.get());
                                String privateMessage = "";
                                String contribution = "P";
                                String title = "has created a post";
                                String feedMsg = Utility.processFeedTitleJSON("", privateMessage, Engage.myFullName,
                                        createdBy, contribution, "FAV", "Android", categoryAndAction, title, postTitle.trim(),
                                        teamId, feedId, hasSelectedNames());
                                String ccIds = "";
                                String feedCanLike = "false";
                                String noOfLikes = "0";
                                String isUserLiked = "false";
                                buildAndMergeFeed(feedId, feedType, Engage.myFullName, post2postText, teamId, teamName,
                                        createdBy, privateMessage, createdTime,
                                        access, contribution, feedMsg, profileImageURL, privateMessage, privateMessage, ccIds,
                                        feedCanLike, Integer.parseInt(noOfLikes), isUserLiked);
                                feed.prjFeedVisibility = "";

                            }
                            MAUploadModel queuedUploadModel = MAUploadModelQManager.getInstance().getModelById(uploadModel.modelId);
                            ((Feed) queuedUploadModel.modelObj).feedMessage = post2postText;
                            queuedUploadModel.isSendClicked = true;
                        }
                        submitPostIfReady();
                        return;
                    }
                    replacedMessage = post2postText;
                    feed.prjFeedVisibility = isProject2 ? getVisibilityForProject(project) : "";
                    if (gifItems != null && !gifItems.isEmpty()) {
                        for (CustomGalleryItem item : gifItems) {

                            feed.gifList.add(item.sdcardPath);
                            feed.quizUserNameList.add(item.uri);

                        }
                    }
                    // A template replaces the whole message with a preview div plus hidden input
                    // tags, both built from the compose text, attachmentItems2 and gifItems.
                    // post2postText is not sent in that case.
                    if (fromTemplateAttachment || templatename != null) {
                        PostUtility postUtility = PostUtility.INSTANCE;
                        String preview = postUtility.buildDivForPost(getComposeText(), attachmentItems2, gifItems);
                        replacedMessage = new StringBuilder(preview).append(postUtility.buildInputHiddenTagsForPost(getComposeText(), attachmentItems2, gifItems)).toString();
                    }
                    String attachmentId = (String) ids[0];
                    String messageText = (replacedMessage != null) ? replacedMessage : post2postText;

                    // sendWritePostRequest takes every value by position, so keep the argument
                    // order when changing anything here.
                    String headerTeamId = isHeaderTeamSelected ? project.id : null;
                    String feedVisibility = feed.prjFeedVisibility;
                    String tempFeedId = feedId;
                    // Cc team ids are sent as one comma list, for example ids "12" and "34" give
                    // "12,34"; with no cc teams the value is "".
                    String ccTeamIdList = ccTeamIds.isEmpty() ? "" : TextUtils.join(",", ccTeamIds);
                    String commentsFlag = commentsEnabled ? "Y" : "N";
                    String mustReadFlag = mustRead ? "Y" : "N";
                    String ackOption = mustReadAckOption;
                    String announcementFlag = announcement ? "Y" : "N";
                    String expiryOption = expireOption;
                    String expiryDateText = formatDate(expireOnDate);
                    // The activity itself is passed as the cache listener for the request.
                    ICacheModifiedListener cacheListener = activityRef.get();
                    // The content type is sent only when Utility.isServerVersion13_1 returns true;
                    // otherwise it is "".
                    String contentType = Utility.isServerVersion13_1(activityRef.get()) ? feed.msgContentType : "";
                    // The voice flag goes out as "1" or "0".
                    String voiceFlag = isVoiceEnable ? "1" : "0";
                    // A scheduled post sends "Scheduled" plus separately formatted date and time
                    // from scheduleDateObj. Unscheduled posts send three empty strings.
                    String scheduleStatus = isSchedule ? "Scheduled" : "";
                    String scheduleDateText = isSchedule ? formatDate(scheduleDateObj) : "";
                    String scheduleTimeText = isSchedule ? formatTime(scheduleDateObj) : "";
                    // The existing post's id is sent only when isDirty2 is set and post is
                    // non-null; otherwise it is "".
                    String editedPostId = (isDirty2 && post != null) ? post.id : "";
                    String recipients = null;
                    boolean isDirty = isDirty2;
                    // Delivery-mode JSON (null), alert colour 0, style "" and ackRequired false
                    // are defaults. Delivery options reach the server only on the
                    // deliveryModeChanged path below.
                    RequestUtility.sendWritePostRequest(attachmentId, messageText, toAllMyFollow, headerTeamId,
                            feedVisibility, tempFeedId, postTitle, commentsFlag, mustReadFlag, ackOption, announcementFlag, expiryOption, expiryDateText,
                            cacheListener, ccTeamIdList, contentType, voiceFlag, scheduleStatus, scheduleDateText, scheduleTimeText,
                            isDirty, editedPostId, isMention, isArchivePost, formatDate(archiveDateObj), postCategories, featuredImageUrl, fromPostDetail, isCampaignListReady,
                            deliveryModeChanged, recipients, 0, "", false, ackTitle, ackMsg, folderId);
                    submitPostIfReady();

                } else {
                    int toAllMyFollow = isTeamShare ? R.string.share_with_team : R.string.to_all_my_followers;
                    // Here applyFormToFeed runs before the feed is rebuilt, unlike the
                    // upload-model path, where it runs after.
                    applyFormToFeed();
                    if (isProject2) {
                        String profileImageURL = getUserImageUrl();
                        String categoryAndAction = project.name;
                        String feedType = "GRP";
                        String teamId = project.id;
                        String teamName = project.name;
                        String createdTime = String.valueOf(System.currentTimeMillis());
                        String access = String.valueOf(project.isPrivate);
                        String createdBy = Utility.getFelixID(activityRef.get());
                        String privateMessage = "";
                        String contribution = "P";
                        String title = "has created a post";
                        String feedMsg = Utility.processFeedTitleJSON("", privateMessage, Engage.myFullName,
                                createdBy, contribution, feedType, "Android", categoryAndAction, title, postTitle.trim(),
                                teamId, feedId, hasSelectedNames());
                        String ccIds = "";
                        String feedCanLike = "false";
                        String noOfLikes = "0";
                        String isUserLiked = "false";
                        buildAndMergeFeed(feedId, feedType, Engage.myFullName, post2postText, teamId, teamName,
                                createdBy, privateMessage, createdTime, access,
                                contribution, feedMsg, profileImageURL, privateMessage, privateMessage, ccIds,
                                feedCanLike, Integer.parseInt(noOfLikes), isUserLiked);
                        feed.prjFeedVisibility = getVisibilityForProject(project);
                        if (!(ccTeamIds.isEmpty()) && !(ccTeamNames.isEmpty())) {
                            for (int i = 0; i < ccTeamIds.size(); i++) {
                                feed.ccTeamDataMap.put(ccTeamIds.get(i), ccTeamNames.get(i));
                            }
                        }
                    } else {
                        String teamId = "";
                        String teamName = "";
                        String profileImageURL = getUserImageUrl();
                        String categoryAndAction = "";
                        String feedType = "GRP";
                        String createdTime = String.valueOf(System.currentTimeMillis());
                        String access = "";
                        String createdBy = Utility.getFelixID(activityRef.get());
                        String privateMessage = "";
                        String contribution = "P";
                        String title = "has created a post";
                        String feedMsg = Utility.processFeedTitleJSON("", privateMessage, Engage.myFullName,
                                createdBy, contribution, "FAV", "Android", categoryAndAction, title, postTitle.trim(),
                                teamId, feedId, hasSelectedNames());
                        String ccIds = "";
                        String feedCanLike = "false";
                        String noOfLikes = "0";
                        String isUserLiked = "false";
                        buildAndMergeFeed(feedId, feedType, Engage.myFullName, post2postText, teamId, teamName,
                                createdBy, privateMessage, createdTime, access,
                                contribution, feedMsg, profileImageURL, privateMessage, privateMessage, ccIds,
                                feedCanLike, Integer.parseInt(noOfLikes), isUserLiked);
                        feed.prjFeedVisibility = "";
                    }
                    feed.ideaTitle = postTitle;

                    // Only this path sends delivery-mode JSON, alert colour, colour style and
                    // ackRequired. It sends the raw message with no template processing.
                    if (deliveryModeChanged) {
                        deliveryModeJson = "";
                        deliveryModeJson = buildDeliveryModeJson();
                        // Style spec is "class:backgroundColor:textColor"; sent only when no featured image is set
                        String colorStyleJson;
                        if ((featuredImageUrl == null || featuredImageUrl.isEmpty()) && colorStyleSpec != null && !colorStyleSpec.isEmpty()) {
                            // The spec must split into at least three parts on ':', or indexing
                            // throws ArrayIndexOutOfBoundsException. Both colour parts must be
                            // accepted by Color.parseColor, which throws IllegalArgumentException
                            // otherwise.
                            String[] styleParts = colorStyleSpec.split(":");
                            String styleClass = styleParts[0];
                            String backgroundColor = styleParts[1];
                            String textColor = styleParts[2];
                            // Only the first underscore becomes a space and the rest become
                            // hyphens. For example, "bg_color_light" becomes "bg color-light".
                            StringBuilder styleBuilder = new StringBuilder().append("{\"class\":\"")
                                    .append(styleClass.replaceFirst("_", " ").replaceAll("_", "-"))
                                    .append("\",\"background_color\":\"");
                            KUtility kUtility = KUtility.INSTANCE;
                            colorStyleJson = styleBuilder.append(kUtility.getBGColorRGB(Color.parseColor(backgroundColor)))
                                    .append("\",\"color\":\"").append(kUtility.getBGColorRGB(Color.parseColor(textColor)))
                                    .append("\"}").toString();
                        } else {
                            colorStyleJson = "";
                        }
                        String headerTeamId = isHeaderTeamSelected ? project.id : null;
                        String feedVisibility = feed.prjFeedVisibility;
                        String tempFeedId = feedId;
                        String commentsFlag = commentsEnabled ? "Y" : "N";
                        String mustReadFlag = mustRead ? "Y" : "N";
                        String ackOption = mustReadAckOption;
                        String announcementFlag = announcement ? "Y" : "N";
                        String expiryOption = expireOption;
                        String expiryDateText = formatDate(expireOnDate);
                        ICacheModifiedListener cacheListener = activityRef.get();
                        String ccTeamIdList = ccTeamIds.isEmpty() ? "" : TextUtils.join(",", ccTeamIds);
                        // Rich or plain is read from the input directly, gated on the same
                        // server-version check.
                        String contentType = Utility.isServerVersion13_1(activityRef.get()) ? (messageInput.isRichTextEnabled() ? "RICH" : "PLAIN") : "";
                        String voiceFlag = isVoiceEnable ? "1" : "0";
                        String scheduleStatus = isSchedule ? "Scheduled" : "";
                        String scheduleDateText = isSchedule ? formatDate(scheduleDateObj) : "";
                        String scheduleTimeText = isSchedule ? formatTime(scheduleDateObj) : "";
                        boolean isDirty = isDirty2;
                        String editedPostId = (isDirty && post != null) ? post.id : "";
                        // "[]" is an empty attachment id list, since this path has no media.
                        RequestUtility.sendWritePostRequest("[]", post2postText, toAllMyFollow, headerTeamId,
                                feedVisibility, tempFeedId, postTitle, commentsFlag, mustReadFlag, ackOption, announcementFlag, expiryOption, expiryDateText,
                                cacheListener, ccTeamIdList, contentType, voiceFlag, scheduleStatus, scheduleDateText, scheduleTimeText,
                                isDirty, editedPostId, isMention, isArchivePost, formatDate(archiveDateObj), postCategories, featuredImageUrl, fromPostDetail,
                                isCampaignListReady, deliveryModeChanged, deliveryModeJson, alertTextColor, colorStyleJson, ackRequired, ackTitle, ackMsg, folderId);
                        submitPostIfReady();
                        return;
                    }

                    // The same template rule applies here: a template replaces the message with
                    // the built preview and hidden tags.
                    String replacedMessage = post2postText;
                    if (fromTemplateAttachment || templatename != null) {
                        PostUtility postUtility = PostUtility.INSTANCE;
                        String preview = postUtility.buildDivForPost(getComposeText(), attachmentItems2, gifItems);
                        replacedMessage = new StringBuilder(preview).append(postUtility.buildInputHiddenTagsForPost(getComposeText(), attachmentItems2, gifItems)).toString();
                    }
                    String ids = "[]";

                    String headerTeamId = isHeaderTeamSelected ? project.id : null;
                    String feedVisibility = feed.prjFeedVisibility;
                    String tempFeedId = feedId;
                    String ccTeamIdList = ccTeamIds.isEmpty() ? "" : TextUtils.join(",", ccTeamIds);
                    String commentsFlag = commentsEnabled ? "Y" : "N";
                    String mustReadFlag = mustRead ? "Y" : "N";
                    String ackOption = mustReadAckOption;
                    String announcementFlag = announcement ? "Y" : "N";
                    String expiryOption = expireOption;
                    String expiryDateText = formatDate(expireOnDate);
                    ICacheModifiedListener cacheListener = activityRef.get();
                    String contentType = Utility.isServerVersion13_1(activityRef.get()) ? (messageInput.isRichTextEnabled() ? "RICH" : "PLAIN") : "";
                    String voiceFlag = isVoiceEnable ? "1" : "0";
                    String scheduleStatus = isSchedule ? "Scheduled" : "";
                    String scheduleDateText = isSchedule ? formatDate(scheduleDateObj) : "";
                    String scheduleTimeText = isSchedule ? formatTime(scheduleDateObj) : "";
                    String editedPostId = (isDirty2 && post != null) ? post.id : "";
                    String recipients = null;
                    boolean isDirty = isDirty2;
                    RequestUtility.sendWritePostRequest(ids, replacedMessage, toAllMyFollow, headerTeamId,
                            feedVisibility, tempFeedId, postTitle, commentsFlag, mustReadFlag, ackOption, announcementFlag, expiryOption, expiryDateText,
                            cacheListener, ccTeamIdList, contentType, voiceFlag, scheduleStatus, scheduleDateText, scheduleTimeText,
                            isDirty, editedPostId, isMention, isArchivePost, formatDate(archiveDateObj), postCategories, featuredImageUrl, fromPostDetail,
                            isCampaignListReady, deliveryModeChanged, recipients, 0, "", false, ackTitle, ackMsg, folderId);
                    submitPostIfReady();
                }
            } else {
                // Unboxes the Boolean field, so a null fromPostDetail throws NullPointerException
                // here. On this path a share from post detail goes out with a blank or null
                // message, always as share_with_team, and without calling submitPostIfReady.
                if (fromPostDetail) {
                    String message = post2postText;
                    int toAllMyFollow = R.string.share_with_team;
                    String ids = "[]";
                    String teamId = isHeaderTeamSelected ? project.id : null;
                    String feedVisibility = feed.prjFeedVisibility;
                    String tempFeedId = feedId;
                    String ccTeamIdList = ccTeamIds.isEmpty() ? "" : TextUtils.join(",", ccTeamIds);
                    String commentsFlag = commentsEnabled ? "Y" : "N";
                    String mustReadFlag = mustRead ? "Y" : "N";
                    String ackOption = mustReadAckOption;
                    String announcementFlag = announcement ? "Y" : "N";
                    String expiryOption = expireOption;
                    String expiryDateText = formatDate(expireOnDate);
                    ICacheModifiedListener cacheListener = activityRef.get();

                    String contentType = Utility.isServerVersion13_1(activityRef.get()) ? (messageInput.isRichTextEnabled() ? "RICH" : "PLAIN") : "";
                    String voiceFlag = isVoiceEnable ? "1" : "0";
                    String scheduleStatus = isSchedule ? "Scheduled" : "";
                    String scheduleDateText = isSchedule ? formatDate(scheduleDateObj) : "";
                    String scheduleTimeText = isSchedule ? formatTime(scheduleDateObj) : "";
                    String editedPostId = (isDirty2 && post != null) ? post.id : "";
                    String recipients = null;
                    boolean isDirty = isDirty2;
                    RequestUtility.sendWritePostRequest(ids, message, toAllMyFollow, teamId,
                            feedVisibility, tempFeedId, postTitle, commentsFlag, mustReadFlag, ackOption, announcementFlag, expiryOption, expiryDateText,
                            cacheListener, ccTeamIdList, contentType, voiceFlag, scheduleStatus, scheduleDateText, scheduleTimeText,
                            isDirty, editedPostId, isMention, isArchivePost, formatDate(archiveDateObj), postCategories, featuredImageUrl, fromPostDetail,
                            isCampaignListReady, deliveryModeChanged, recipients, 0, "", false, ackTitle, ackMsg, folderId);
                } else {
                    // The local message shadows the field, so the field keeps its previous value
                    // when the content is blank.
                    String message = getString(R.string.content_cant_be_blank);
                    Utility.showMandatoryFieldToast(activityRef.get(), message);
                }
            }
        }


    }

    String postId = "";
    private String teamId;
    // --- Award
    private String awardCategoryId;
    TextView headerTitle;
    private boolean isDirectMessage;
    private boolean isCcEnabled = false;
    String draftHint = null;
    // Titles and strings
    private String draftSubject = "";
    private String coreValueIds = "";
    ArrayList<String> selectedProjectIds = new ArrayList<>();
    private int approvalLevel = 1;
    /**
     * The collaborator avatars are rebuilt from scratch each time, and the note progress bar is
     * hidden.
     */
    private void updateShareWithNotes() {

        FlowLayout rootView = findViewById(R.id.shareWithNote);
        rootView.removeAllViews();

        findViewById(R.id.progressBarNote).setVisibility(View.GONE);

        ArrayList<String> shareNoteIds = new ArrayList<>();

        for (ShareUser user : noteModel.getCollaborator()) {

            SimpleDraweeView draweeView = (SimpleDraweeView) LayoutInflater.from(activityRef.get()).inflate(R.layout.note_share_ppl_layout, rootView, false);

            if (user != null) {

                draweeView.setVisibility(View.VISIBLE);

                // Photo shape 2 means avatars are drawn as circles.
                if (Utility.getPhotoShape(activityRef.get()) == 2) {
                    RoundingParams roundingParams = draweeView.getHierarchy().getRoundingParams();
                    if (roundingParams != null) {
                        roundingParams.setRoundAsCircle(true);
                        draweeView.getHierarchy().setRoundingParams(roundingParams);
                    }
                }

                draweeView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName(activityRef.get(), user.getName()));

                Uri uri = Uri.EMPTY;
                String photo = user.getPhoto();
                // Spaces in the photo URL are encoded as %20. A default or null photo leaves
                // Uri.EMPTY, so the name-based placeholder shows.
                if (!Utility.isDefaultPhoto(user.getPhoto()) && photo != null) {
                    uri = Uri.parse(photo.replaceAll(" ", "%20"));
                }
                draweeView.setImageURI(uri);
            }
            rootView.addView(draweeView);

            shareNoteIds.add(user.getId());
        }

        addNoteShareIcon();

        // The recipient adapter must be a TeamPeopleSelector. Collaborator ids are added to its
        // selection so they count as recipients.
        TeamPeopleSelector teamPeopleSelector = ((TeamPeopleSelector) recipientInput.getAdapter());

        teamPeopleSelector.getSelectedUsersIds().addAll(shareNoteIds);
    }
    /**
     * This opens the project picker, the same action as onAttachClick.
     */
    public static void onAttachMenuClick(ShareScreen screen, View v) {
        screen.openProjectPicker();

    }
    public static void showAttachmentFooterDialog(ShareScreen screen, View v) {
        Utility.hideKeyboard(screen.activityRef.get());
        AlertDialog.Builder dialog = new AlertDialog.Builder(screen.activityRef.get());
        dialog.setTitle("");
        View dialogView = screen.activityRef.get().getLayoutInflater().inflate(R.layout.dialog_share_screen_footer, null);
        dialogView.findViewById(R.id.camera_dialog_btn).setOnClickListener(screen.activityRef.get());
        dialogView.findViewById(R.id.attach_file_dialog_btn).setOnClickListener(screen.activityRef.get());
        dialogView.findViewById(R.id.attach_gif_dialog_btn).setOnClickListener(screen.activityRef.get());
        dialogView.findViewById(R.id.record_audio_dialog_btn).setOnClickListener(screen.activityRef.get());
        dialogView.findViewById(R.id.gallery_dialog_btn).setOnClickListener(screen.activityRef.get());

        dialogView.findViewById(R.id.hashtag_dialog_btn).setOnClickListener(screen.activityRef.get());

        View gifOption = dialogView.findViewById(R.id.attach_gif_dialog_btn);


        // The GIF option is hidden only when the post type is set and is none of update, question,
        // story collection or direct message, and the input tag is set and is none of comment,
        // reply or respond. A null type or null tag keeps it visible.
        if (screen.postType != null && !screen.postType.equals(screen.getString(R.string.share_an_update)) && !screen.postType.equals(screen.getString(R.string.str_ask_a_question))
                && !screen.postType.equals("STORY_COLLECTION_REQUEST") && !screen.postType.equals(screen.getString(R.string.send_direct_messages))
                && screen.messageInput.getTag() != null && (int) screen.messageInput.getTag() != R.string.post_feed_comment && (int) screen.messageInput.getTag() != R.string.reply && (int) screen.messageInput.getTag() != R.string.str_respond) {
            gifOption.setVisibility(View.GONE);
        }

        // The global GIF switch overrides the check above.
        if (!Engage.isGIFEnabled) {
            gifOption.setVisibility(View.GONE);
        }
        View hashtagOption = dialogView.findViewById(R.id.hashtag_dialog_btn);
        TextView hashtagCountView = dialogView.findViewById(R.id.hashCount);

        // The hashtag option always stays hidden here, even though it has a listener.
        hashtagOption.setVisibility(View.GONE);

        dialog.setView(dialogView);

        screen.alertDialog = dialog.create();
        screen.alertDialog.show();
        // A transparent window background lets the dialog layout draw its own background.
        screen.alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }
    public static void onGifPreviewClick(ShareScreen screen, CustomGalleryItem customGalleryItem, View v) {
        Utility.openGIFView(screen.activityRef.get(), customGalleryItem.sdcardPath);
    }
    private void updateThumbnailPath() {


        // Attachments and GIFs supply the featured image only for photo and video templates. Other
        // templates use the template image, or null when it is empty.
        if ((postTemplate.getName().equalsIgnoreCase(getString(R.string.add_photo)) || postTemplate.getName().equalsIgnoreCase(getString(R.string.video))) && (!attachmentItems2.isEmpty() || !gifItems.isEmpty())) {
            // draftHint holds the id of the attachment that last produced the thumbnail. The
            // thumbnail is rebuilt only when the first attachment changes.
            if (!attachmentItems2.isEmpty() && (draftHint == null || !draftHint.equalsIgnoreCase(attachmentItems2.get(0).id))) {

                CustomGalleryItem item = attachmentItems2.get(0);

                if (item.mimeType.startsWith("video")) {
                    // A video thumbnail is generated from the local file at mini size and
                    // converted to a URI string.
                    featuredImageUrl = String.valueOf(bitmapToUriConverter(ThumbnailUtils.createVideoThumbnail(attachmentItems2.get(0).sdcardPath, MediaStore.Images.Thumbnails.MINI_KIND)));
                    draftHint = attachmentItems2.get(0).id;
                    Log.v("video thumbnail: ", featuredImageUrl);
                } else if (featuredImageUrl == null || !featuredImageUrl.endsWith(".gif") || gifItems.isEmpty()) {
                    featuredImageUrl = item.attachmemt.previewURL;
                    fileSize = item.fileSize;
                    draftHint = item.id;
                } else  {
                    featuredImageUrl = gifItems.get(0).sdcardPath;
                }
            } else if (!gifItems.isEmpty() && (draftHint == null || !draftHint.equalsIgnoreCase(gifItems.get(0).id))) {
                featuredImageUrl = gifItems.get(0).sdcardPath;
            }
        } else if (!postTemplate.getImageurl().isEmpty()) {
            featuredImageUrl = postTemplate.getImageurl();
        } else {
            featuredImageUrl = null;
        }
    }
    /**
     * Removing an attachment requires mounted external storage. Otherwise the dialog stays open
     * and a toast is shown.
     */
    public static void onGalleryItemClick(ShareScreen screen, CustomGalleryItem item, View view) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(state)) {
            screen.attachmentDialog.dismiss();
            screen.removeAttachment(item);
        } else {
            MAToast.makeText(screen.activityRef.get(), screen.getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
        }
    }
    public static void onAudioPlayClick(ShareScreen screen, TextView audioPlayBtn, ImageView leftIcon, ImageView rightIcon, SeekBar seekBar, TextView currentText, TextView headerTitle, View v) {
        // The play button's tag is the index of its row in attachmentItems2, and that row supplies
        // the audio item.
        CustomGalleryItem item = screen.attachmentItems2.get((int) audioPlayBtn.getTag());
        // A remote item (an https path) is opened as an attachment instead of being played here,
        // but only when isDirty2 is set.
        if (screen.isDirty2 && item.sdcardPath.startsWith("https")) {
            screen.openAttachment(item.attachmemt);
            return;
        }
        // On the first tap (no current button) or a tap on the same row, the views of this row
        // become the current playback views and the player keeps its source.
        if (screen.charCountView == null || v.getTag() == screen.charCountView.getTag()) {
            screen.charCountView = audioPlayBtn;
            screen.leftIcon = leftIcon;
            screen.rightIcon = rightIcon;
            screen.seekBar = seekBar;
            screen.currentTimeText = currentText;
            screen.headerTitle = headerTitle;
        } else {
            // A different row was tapped. The player is stopped and reset so that a new data
            // source can be set below.
            screen.mediaPlayer.stop();
            screen.mediaPlayer.reset();
            // Every other row goes back to zero progress, the default start time and a play icon.
            // Rows are looked up by their index used as a view id.
            for (int i = 0; i < screen.attachmentItems2.size(); i++) {
                if ((int) v.getTag() != i) {
                    View view = screen.findViewById(i);
                    ((SeekBar) view.findViewById(R.id.seekBar)).setProgress(0);
                    ((TextView) view.findViewById(R.id.start_duration_txt)).setText(screen.getString(R.string.str_default_time));
                    ((TextView) view.findViewById(R.id.total_duration_txt)).setText("- " + screen.attachmentItems2.get(i).duration);
                    ((TextView) view.findViewById(R.id.img_play)).setText(screen.getString(R.string.fas_fa_play));
                } else {
                    screen.charCountView = audioPlayBtn;
                    screen.leftIcon = leftIcon;
                    screen.rightIcon = rightIcon;
                    screen.seekBar = seekBar;
                    screen.currentTimeText = currentText;
                    screen.headerTitle = headerTitle;
                    // This marks that a new source must be loaded. It is set only when switching
                    // to a different row.
                    screen.isCoworkerSelected = true;
                }
            }
        }
        // If the flag is set, the selected track is loaded and started. Otherwise playback of the
        // current source is paused or resumed.
        if (screen.isCoworkerSelected) {
            try {
                String path = screen.attachmentItems2.get(Utility.getViewTag(v)).sdcardPath;
                if (path != null) {
                    // The path is treated as a local file, so it is prefixed with the file scheme.
                    screen.mediaPlayer.setDataSource(screen.getApplicationContext(), Uri.parse("file://" + path));
                    screen.mediaPlayer.setOnPreparedListener(new VideoPreparedListener(screen));
                    screen.mediaPlayer.prepare();
                    screen.mediaPlayer.start();
                    screen.charCountView.setText(screen.getString(R.string.fas_fa_pause));
                    // The playback runnable first runs 100 ms after start and refreshes the
                    // progress views.
                    screen.uiHandler.postDelayed(screen.playbackRunnable, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The flag is cleared so that the next tap on the same row only toggles pause and
            // resume.
            screen.isCoworkerSelected = false;
        } else {
            if (screen.mediaPlayer.isPlaying()) {
                screen.mediaPlayer.pause();
                screen.charCountView.setText(screen.getString(R.string.fas_fa_play));
                screen.uiHandler.removeCallbacksAndMessages(screen.playbackRunnable);
            } else {
                screen.mediaPlayer.start();
                screen.uiHandler.postDelayed(screen.playbackRunnable, 100);
                screen.charCountView.setText(screen.getString(R.string.fas_fa_pause));
            }
        }
    }
    public static void onAttachClick(ShareScreen screen, View v) {
        screen.openProjectPicker();
    }
    /**
     * The CC button is swapped for the CC container, and the team selector is bound to the CC
     * input and chip group.
     */
    public static void onCcButtonClick(ShareScreen screen, View v) {
        screen.findViewById(R.id.cc_btn).setVisibility(View.GONE);
        screen.ccContainer.setVisibility(View.VISIBLE);
        screen.ccContainer.setOnClickListener(null);
        ((TextView) screen.findViewById(R.id.cc_plus_icon)).setText(R.string.fal_fa_users_medical);
        screen.findViewById(R.id.cc_plus_icon).setVisibility(View.VISIBLE);
        screen.setupTeamSelector(((AutoCompleteTextView) screen.findViewById(R.id.ccAutoCompleteTextView)), ((ChipGroup) screen.findViewById(R.id.cc_title_chips)));
    }
    /**
     * The result returns with request code 203. The currently selected user ids are passed in so
     * they show as already chosen.
     */
    public static void onAddCoworkerClick(ShareScreen screen, View v) {
        screen.isActivityPerformed = true;
        Intent intent = new Intent(screen.getApplicationContext(), AddCoworkerScreen.class);
        intent.putExtra("action", 1);
        intent.putExtra("list_type", 0);
        intent.putExtra("canServerSearch", true);
        intent.putStringArrayListExtra("colleague_id_list", screen.getSelectedUserIds());
        intent.putExtra("isDirectMessage", true);
        intent.putExtra("allowSpace", true);
        intent.putExtra("fromAward", true);
        intent.putExtra("fromTask", true);
        screen.startActivityForResult(intent, 203);
        // Choosing coworkers clears any team or project selection and resets the notify switch
        // label.
        screen.isTeamShare = false;
        screen.project = null;
        screen.selectedProjectIds.clear();
        ((TextView) screen.findViewById(R.id.notify_followers_switch)).setText(screen.getString(R.string.str_notify_follower));
    }
    /**
     * This submits the share for draftId and then closes the dialog.
     */
    public static void onConfirmRemoveClick(ShareScreen screen, String draftId, DialogInterface dialog, int which) {
        screen.submitShare(draftId);
        dialog.dismiss();
    }
    public static void onSkipClick(ShareScreen screen, View v) {
        screen.openAudioRecorder();
        screen.confirmDialog.dismiss();
    }
    public static void onAcceptClick(ShareScreen screen, View v) {
        screen.openCamera();
        screen.confirmDialog.dismiss();
    }
    public static void sendApprovalRequest(ShareScreen screen, Dialog dialog, View view) {
        dialog.dismiss();
        // The progress dialog is shown before the network check.
        ProgressDialogHandler.show(screen.activityRef.get(), screen.getString(R.string.processing_str), true, false, "2");
        if (Utility.isNetworkAvailable(screen.activityRef.get())) {
            // For a team share the subject fills the first text slot, and the secondary approver
            // is sent only when guest posts are allowed and approval level is 2. Otherwise the
            // subject fills the second slot.
            RequestUtility.sendApprovalRequestToManager(screen.activityRef.get(),screen. isTeamShare, screen.awardSubCategory.id, screen.isTeamShare ? screen.draftSubject : "",
                    screen. isTeamShare ? (screen.allowGuestPost && screen.approvalLevel == 2) ? screen.secondaryApproverId : "" : screen.draftSubject,
                    screen.messageInput.getText().toString().trim(), screen.awardCategoryId, screen.coreValueIds, String.valueOf(screen.ccList), screen.awardSubCategory.rewardPoints);
        }
    }
    public static void onAttachmentClick(ShareScreen screen, CustomGalleryItem item, View v) {
        // An https path is opened as a remote attachment. A local file is opened by its extension
        // and requires mounted storage.
        if (item.sdcardPath.startsWith("https")) {
            screen.openAttachment(item.attachmemt);
        } else {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(state)) {
                String fileExt = FileUtility.getExtentionOfFile(item.sdcardPath);
                FileUtility.openAttachmentWithFileFormat(item.sdcardPath, fileExt, screen.activityRef.get(), 0, screen.mHandler, null);
            } else {
                MAToast.makeText(screen.activityRef.get(), screen.getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
                // With storage unmounted, the attachment dialog is left open.
                return;
            }
        }
        screen.attachmentDialog.dismiss();
    }

    private boolean isCommentOpen;
    private boolean attachmentsVisible = false;
    private Bundle intentExtras;
    private boolean hasStatusUpdate = false;
    private Boolean isAnnouncementPending = false;
    private int guestUserLayoutInitialHeight;
    private boolean hasDirectRecipients = false;
    private boolean hasCompletedShare = false;
    boolean isComposeChanged;
    Boolean isApprovalRequired;
    private int extraReviewData = -1;
    String pendingMessage;
    private boolean isPlayingAudio;
    boolean isPlaybackPaused;
    ImageView activePlayButton;
    String selectedFilePath;
    /**
     * Resets the per-type compose state, then sets up the screen for the chosen post type. The
     * option is matched against string resources, so callers must pass the same resource text, or
     * the literal "STORY_COLLECTION_REQUEST". Unmatched values only get the reset.
     */
    private void handleListFilterActions(String selectedOption) {

        // The selection is rebuilt to hold only the current projectId, so choices from the
        // previous post type do not carry over.
        selectedProjectIds.clear();
        addProjectId(projectId);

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
                    && !isMangoEnabled() && hasStatusUpdate) {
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
            if (projectId == null && !Engage.isGuestUser && EngageApp.getAppType() != 7 && !isMangoEnabled() && ConfigurationCache.isStatusUpdateEnabled) {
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
                if (isMangoEnabled()) {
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
                        if (isMangoEnabled()) {
                            showSingleChoiceDialog(Utility.createOptions(activityRef.get(), true));
                        } else {
                            guestLayout.setVisibility(View.GONE);
                            pendingMode = 1;
                        }
                    }
                } else {
                    if (!Engage.isGuestUser && EngageApp.getAppType() != 8 && !isMangoEnabled()) {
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



            // the settings container shows only with the permission picker: Send until then
            findViewById(R.id.blog_setting_container).setVisibility(View.GONE);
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

            resetSelection();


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
        screen.onSendClicked();
    }

    String selectedProjectId;
    private String draftId = null;
    private Boolean isOptionEnabled;
    /**
     * Shows the upload picker. Which options appear depends on templatename, which must be
     * non-null, and activityRef must still hold the activity.
     */
    public static void showUploadOptions(final ShareScreen activity, View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity.activityRef.get());
        builder.setTitle("");
        LayoutInflater inflater = LayoutInflater.from(activity.activityRef.get());


        View view = inflater.inflate(
                R.layout.dialog_share_screen_footer, null);
        view.findViewById(R.id.post_options_layout).setVisibility(View.GONE);
        view.findViewById(R.id.post_template_options_layout).setVisibility(View.VISIBLE);
        TextView pictureTextView = view.findViewById(R.id.upload_via_camera_layout);
        TextView galleryTextView = view.findViewById(R.id.upload_via_gallery_layout);
        TextView gifTextView = view.findViewById(R.id.upload_gif_layout);
        TextView recordAudioTextView = view.findViewById(R.id.record_audio_layout);
        TextView fileTextView = view.findViewById(R.id.upload_via_file_layout);
        int imageId = R.string.str_upload_via;

        // str_upload_via takes one argument; each option fills in its own source name.
        pictureTextView.setText(String.format(activity.getString(imageId), activity.getString(R.string.str_camera)));
        galleryTextView.setText(String.format(activity.getString(imageId), activity.getString(R.string.str_gallery)));
        fileTextView.setText(String.format(activity.getString(imageId), activity.getString(R.string.file)));

        pictureTextView.setOnClickListener(new UploadTypeClickListener(activity,1));
        galleryTextView.setOnClickListener(new DispatchClickListener6(activity, galleryTextView,3));
        gifTextView.setOnClickListener(new GifClickListener(activity, 1));
        recordAudioTextView.setOnClickListener(new ShareScreenClickListener(activity, 1));
        fileTextView.setOnClickListener(new ShareScreenClickListener2(activity, 2));

        // each visible option is tagged with the upload request code it starts
        //Open camera gallery
        if (activity.templatename.equalsIgnoreCase(activity.getString(R.string.add_photo))) {
            pictureTextView.setTag(101);
            galleryTextView.setTag(102);
            gifTextView.setTag(103);


            pictureTextView.setVisibility(View.VISIBLE);
            galleryTextView.setVisibility(View.VISIBLE);
            gifTextView.setVisibility(View.VISIBLE);

            recordAudioTextView.setVisibility(View.GONE);
            fileTextView.setVisibility(View.GONE);
        } else if (activity.templatename.equalsIgnoreCase(activity.getString(R.string.video))) {
            pictureTextView.setTag(104);
            galleryTextView.setTag(105);
            pictureTextView.setVisibility(View.VISIBLE);
            galleryTextView.setVisibility(View.VISIBLE);
            gifTextView.setVisibility(View.GONE);

            recordAudioTextView.setVisibility(View.GONE);
            fileTextView.setVisibility(View.GONE);
        } else {
            recordAudioTextView.setTag(106);
            fileTextView.setTag(107);

            pictureTextView.setVisibility(View.GONE);
            galleryTextView.setVisibility(View.GONE);
            gifTextView.setVisibility(View.GONE);

            recordAudioTextView.setVisibility(View.VISIBLE);
            fileTextView.setVisibility(View.VISIBLE);
        }


        builder.setView(view);
        activity.confirmDialog = builder.create();
        activity.confirmDialog.show();
        // Transparent window background so only the inflated footer layout's own background shows.
        activity.confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }
    /**
     * Handles a pick in the share-with list. The notify switch label follows the audience, and any
     * selected idea campaign is dropped so it does not carry over to the new audience.
     */
    public static void onShareWithSelected(ShareScreen activity, String[] items, DialogInterface dialog, int item) {
        String addString = activity.getString(R.string.share_with_format, activity.getString(R.string.everyone));

        if (items[item].equals(activity.getString(R.string.to_all_my_followers)))
            ((TextView) activity.findViewById(R.id.notify_followers_switch)).setText(activity.getString(R.string.str_notify_follower));
        else
            ((TextView) activity.findViewById(R.id.notify_followers_switch)).setText(activity.getString(R.string.str_notify_to_all_team_setting));
        activity.applyShareOption(items, item);
        dialog.dismiss();
        activity.ideaCampaignId = null;
        activity.updateIdeaCampaignTitle("");
    }
    /**
     * Toggles the rich-text bar. Turning it off while the text holds HTML asks for confirmation
     * first instead of switching straight away.
     */
    public static void toggleRichText(ShareScreen activity, View view) {
        if (activity.activityRef.get().findViewById(R.id.richTextBar).getVisibility() == View.VISIBLE) {
            if (Util.isHtml(activity.messageInput.getHtml())) {
                activity.progressDialog = UiUtility.getDialogBox(activity.activityRef.get(), activity.activityRef.get(),
                        "", activity.getString(R.string.alert_rich_text_to_plain));
                activity.progressDialog.show();
            } else {

                activity.disableRichText();
                activity.disableRichText();
            }


        } else {
            activity.findViewById(R.id.richTextBar).setTag("sticky");
            activity.activityRef.get().findViewById(R.id.richTextBar).setVisibility(View.VISIBLE);
            activity.messageInput.setRichTextEnabled(true);
            activity.enableRichText();
        }

    }
    /**
     * The chooser's dialog only exists once the fragment is showing, so the listener is attached
     * only when both are present.
     */
    public static void attachDialogDismissListener(ShareScreen activity) {
        if (activity.hashTagChooser != null) {
            if (activity.hashTagChooser.getDialog() != null)
                activity.hashTagChooser.getDialog().setOnDismissListener(new MultiDismissListener(activity,0));
        }
    }
    /**
     * Replaces the recipient list only when it really changed. An empty incoming list leaves the
     * current one untouched.
     */
    private void setRecipientList(ArrayList<String> appendRecipientList) {
        boolean listChanged = false;
        if (deliveryModes.size() == 0 && appendRecipientList.size() != 0) {
            deliveryModes.addAll(appendRecipientList);
            listChanged = true;
        } else if (appendRecipientList.size() > 0) {
            // check whether the incoming recipient list differs from the current one
            TreeSet<String> listOne = new TreeSet<>(deliveryModes);
            TreeSet<String> listTwo = new TreeSet<>(appendRecipientList);
            if (!listOne.equals(listTwo)) {
                deliveryModes.clear();
                deliveryModes.addAll(appendRecipientList);
                listChanged = true;
            }
        }
        // refresh recent direct message suggestions when the recipient list changed
        if (listChanged && !ConfigurationCache.dmTopicBaseEnabled) {
            commentFeedId = null;
            String[] recipients = new String[appendRecipientList.size()];
            appendRecipientList.toArray(recipients);
            if (headerBar != null)
                headerBar.showProgressLoaderInUI();
            RequestUtility.getRecentDirectMessagesRequest(activityRef.get(), activityRef.get(), recipients);
        } else
            commentFeedId = null;
    }
    /**
     * Sizes the view to the loaded image. For example, 1920x1080 gives a ratio of about 1.78. With
     * WRAP_CONTENT height, the view's height follows its width divided by that ratio.
     */
    static void setImageAspectRatio(ShareScreen activity, SimpleDraweeView simpleDraweeView, ImageInfo imageInfo) {
        if (imageInfo != null) {
            int w = imageInfo.getWidth(), h = imageInfo.getHeight();
            float aspectRatio = (float) w / h;
            simpleDraweeView.setAspectRatio(aspectRatio);
            simpleDraweeView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }
    /**
     * Applies the chosen audience. savedState is cleared on every pick. Options that match none of
     * the labels below only update pendingMode and the hint.
     */
    private void applyShareOption(String[] items, int item) {
        savedState = null;
        // The team option is recognised by either of its two labels, and only when groups,
        // projects or departments are enabled.
        if ((AppManager.isMangoGroups || AppManager.isMangoProjects || AppManager.isMangoDepartments)
                && (items[item].equals(getString(R.string.str_In) + " " + getString(R.string.team_txt)) || items[item].equals(getString(R.string.share_with_format, getString(R.string.team_txt))))) {
            guestLayout.setVisibility(View.GONE);

            if (postType != null && postType.equals(getString(R.string.str_write_a_post))) {
                if (mentionAdapter != null) {
                    mentionAdapter.setTeamMentionFlag(false);
                }

                if (ccAllowed) {
                    ccContainer.setVisibility(View.VISIBLE);
                    ccHintText.setTag(R.string.share_with_team);
                }


                // On this server version CC stays hidden even when ccAllowed showed it just above.
                if (Utility.isServerVersion13_1(activityRef.get()))
                    ccContainer.setVisibility(View.GONE);
            } else if (postType != null && postType.equals(getString(R.string.str_greeting))) {
                if (mentionAdapter != null) {
                    this.updateTeamMentionFlag();
                }
            } else if (mentionAdapter != null) {
                this.updateTeamMentionFlag();
            }

        } else if ((items[item].equals(getString(R.string.to_all_my_followers)))) {
            ccContainer.setVisibility(View.GONE);
            guestLayout.setVisibility(View.GONE);
            Cache.selectedProjects.clear();
            selectedProjectIds = new ArrayList<>();
            if (postType != null && postType.equals(getString(R.string.share_an_update)))
                ((TextView) findViewById(R.id.to_text_view)).setText(getString(R.string.share_with) + ":");
            projectId = null;
            if (mentionAdapter != null)
                mentionAdapter.setTeamMentionFlag(false);

            // Only idea posts show the campaign selector, and only when guestAllowed; every other
            // post type hides it and removes its click handler.
            switch (Utility.getViewTag(messageInput)) {
                case R.string.post_an_idea:
                    if (guestAllowed) {
                        findViewById(R.id.title_layout_idea).setVisibility(View.VISIBLE);
                        findViewById(R.id.title_layout_idea).setOnClickListener(activityRef.get());
                        hasCampaigns = true;
                        // A campaign already chosen is kept and shown as the title.
                        if (ideaCampaignId != null) {
                            updateIdeaCampaignTitle(ideaCampaignId);
                            findViewById(R.id.action_title_idea).setTag(R.string.post_an_idea);
                        } else {
                            MModelVector<IdeaCampaign> shareCampaigns = Cache.getIdeaCampaignsForShare();
                            // The cached list is shown only after a request has been made and the
                            // fetch has finished; until then the campaign list is requested.
                            if (campaignRequested && Cache.isIdeaCampaignListFetched) {
                                hasCampaigns = true;
                                findViewById(R.id.action_title_idea).setTag(R.string.post_an_idea);
                                updateIdeaCampaignTitle(shareCampaigns, false);
                            } else {
                                // Set before the response arrives, so the next pick shows the list
                                // once Cache.isIdeaCampaignListFetched is true.
                                campaignRequested = true;
                                hasCampaigns = shareCampaigns.size() > 0;
                                ((TextView) findViewById(R.id.action_title_idea)).setText(getString(R.string.select_str) + " " + getString(R.string.str_idea_campaign));
                                findViewById(R.id.action_title_idea).setTag(R.string.post_an_idea);
                                // Fetches at least 20 campaigns, or the whole cached count if
                                // larger: 5 cached gives 20, 35 cached gives 35.
                                int fetchLimit = Cache.ideaCampaignList.size() < 20 ? 20 : Cache.ideaCampaignList.size();
                                // Campaigns are requested only when no project is set.
                                if (this.projectId == null || this.projectId.isEmpty()) {
                                    headerBar.showProgressLoaderInUI();
                                    RequestUtility.sendGetIdeaCampaignRequestLite(activityRef.get(), 0, fetchLimit, true, this.projectId);
                                }
                            }
                        }
                    } else {
                        findViewById(R.id.title_layout_idea).setVisibility(View.GONE);
                        findViewById(R.id.title_layout_idea).setOnClickListener(null);
                    }
                    break;
                default:
                    findViewById(R.id.title_layout_idea).setVisibility(View.GONE);
                    findViewById(R.id.title_layout_idea).setOnClickListener(null);
                    break;
            }


        } else if ((items[item].equals(getString(R.string.to_everyone)) || items[item].equals(getString(R.string.share_with_format, getString(R.string.everyone))))) {

            ccContainer.setVisibility(View.GONE);
            guestLayout.setVisibility(View.GONE);
            selectedProjectIds = new ArrayList<>();
            Cache.selectedProjects.clear();
            if (mentionAdapter != null) {
                mentionAdapter.setTeamMentionFlag(false);
            }
            projectId = null;
        }

        // Keeps the index of the chosen option, even when it matched none of the branches above.
        pendingMode = item;
        if (postType != null && postType.equals(getString(R.string.share_an_update)))
            messageInput.setHint(R.string.enter_your_update_here);
    }

    private boolean isFromProject;
    private String editFeedId = null;
    private String folderId2 = "";
    boolean deliveryModeShown = false;
    boolean hasPendingChanges2;
    /**
     * Configures the interface based on the requested share mode and content.
     *
     * @param extras Bundle containing mode and content data.
     */
    private void setupShareScreen(Bundle extras)
    {
        // Each branch returns right after finish(), so no view setup runs for a screen that is
        // closing. A mode that matches no case leaves the screen unchanged.
        int mode = extras.getInt(getString(R.string.share_value));
        SharedPreferences documentPrefs = getSharedPreferences(Constants.PULSE_PREF, 0);
        // Read for every mode but used only by the upload branch.
        boolean isImportMode = documentPrefs.getBoolean("isImportDocumentFlow", false);
        switch (mode)
        {
            case 207:
                feedId = extras.getString("feedId");
                String commentsId = extras.getString("commentId");

                //check feed cache
                if (commentsId == null && storeFeedFromId2(feedId) && shouldProcessIntent(feedId, extras)){
                    // Checked only when no comment id was passed; both calls must return true to
                    // close the screen.
                    finish();
                    return;
                }

                //check comment cache
                if(commentsId != null && storeCommentFromId2(feedId, commentsId)){
                    // With a comment id, a true result from storeCommentFromId2 alone closes the
                    // screen.
                    finish();
                    return;
                }

                // Unlike the edit branches, this prefill text is not HTML-unescaped.
                String quote = extras.getString("data");
                updateHeaderBar(getString(R.string.write_comment), false);
                contentLayout.setVisibility(View.GONE);
                ccContainer.setVisibility(View.GONE);
                findViewById(R.id.direct_msg_hint_container).setVisibility(View.GONE);

                if (intentExtras.getString("docId") != null) {
                    showFooterLayout();
                }

                // The guest banner never shows to guest users or when guestAllowed is false.
                if (Engage.isGuestUser || !guestAllowed) {
                    guestLayout.setVisibility(View.GONE);
                } else {
                    boolean isGuestUserShown = false;
                    if (currentFeed != null && currentFeed.convHasGuestUsers) {
                        // The feed's own guest flag is used only for null or "DEFAULT" visibility.
                        // Otherwise the project lookup below decides.
                        if (currentFeed.prjFeedVisibility == null || currentFeed.prjFeedVisibility.equals("DEFAULT")) {
                            isGuestUserShown = true;
                            guestLayout.setVisibility(View.VISIBLE);
                            findViewById(R.id.guest_layout_divider).setVisibility(View.GONE);
                            String teamName = getString(R.string.this_team);
                            if (currentFeed != null && currentFeed.convName != null && !currentFeed.convName.isEmpty())
                                teamName = currentFeed.convName;

                            TextView teamInfoView = guestLayout.findViewById(R.id.guest_team_info_view);
                            String guestMessage = String.format(getString(R.string.str_has_guest_users), teamName);
                            teamInfoView.setText(guestMessage);
                        }
                    }

                    if (!isGuestUserShown) {
                        // The search list is the fallback. A project missing from both caches
                        // hides the banner.
                        Project project = MATeamsCache.getProject(projectId);
                        if (project == null)
                            project = MATeamsCache.getProjectFromSearchList(projectId);

                        if (project != null && project.hasGuestUsers) {
                            guestLayout.setVisibility(View.VISIBLE);
                            findViewById(R.id.guest_layout_divider).setVisibility(View.GONE);

                            String teamName = getString(R.string.this_team);
                            if (project.name != null && !project.name.isEmpty())
                                teamName = project.name;

                            TextView teamInfoView = guestLayout.findViewById(R.id.guest_team_info_view);
                            String guestMessage = String.format(getString(R.string.str_has_guest_users), teamName);
                            teamInfoView.setText(guestMessage);
                        } else {
                            guestLayout.setVisibility(View.GONE);
                        }
                    }
                }
                findViewById(R.id.compose_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.upload_file_layout).setVisibility(View.GONE);
                findViewById(R.id.chipGroupParent).setVisibility(View.GONE);

                // Replies and responses overwrite this tag below, so the last assignment wins.
                messageInput.setTag(R.string.post_feed_comment);
                if (currentFeed == null && !intentExtras.getBoolean("fromReader") && currentComment == null) {
                    if (quote != null && quote.length() > 0) {
                        messageInput.setText(quote);
                        messageInput.setSelection(quote.length());
                        Utility.linkifyMentionWithHashTags(messageInput, activityRef.get(), true, false);
                    } else
                        messageInput.setHint(R.string.str_write_comment);
                } else if (currentComment != null) {
                    if (quote != null && quote.length() > 0) {
                        messageInput.setText(quote);
                        messageInput.setSelection(quote.length());
                        Utility.linkifyMentionWithHashTags(messageInput, activityRef.get(), true, false);
                    } else {
                        messageInput.setHint(R.string.str_reply_to_all);
                    }
                    updateHeaderBar(getString(R.string.write_reply), false);

                    messageInput.setTag(R.string.reply);
                    replyComment = comment;
                    parentComment = currentComment;
                    findViewById(R.id.footer_inner_layout).setVisibility(View.GONE);
                    findViewById(R.id.adjust_space).setVisibility(View.GONE);
                    setupRichTextToggle(documentPrefs);
                } else {
                    if (currentFeed != null && currentFeed.category.equals("Q")) {
                        updateHeaderBar(getString(R.string.write_response), false);
                        messageInput.setTag(R.string.str_respond);
                        if (quote != null && quote.length() > 0) {
                            messageInput.setText(quote);
                        } else {
                            messageInput.setHint(R.string.str_write_response);
                        }
                        setupRichTextToggle(documentPrefs);
                    } else if (currentFeed != null && currentFeed instanceof DirectMessage) {
                        if (quote != null && quote.length() > 0) {
                            messageInput.setText(quote);
                            messageInput.setSelection(quote.length());
                        } else {
                            messageInput.setHint(R.string.str_reply_to_all);
                        }
                    } else {
                        setupRichTextToggle(documentPrefs);
                        if (quote != null && quote.length() > 0) {
                            messageInput.setText(quote);
                            messageInput.setSelection(quote.length());
                            Utility.linkifyMentionWithHashTags(messageInput, activityRef.get(), true, false);
                        } else {
                            messageInput.setHint(R.string.str_write_comment);
                        }
                    }
                    if (currentFeed != null) {
                        String order = Engage.commentsOrder;
                        // Direct messages follow the DM reply order, not the general comments
                        // order, so the same feed type can place the new comment differently.
                        if (isDirectMessage) order = ConfigurationCache.dmRepliesOrder;

                        // Newest first: the new comment goes on top, below an accepted answer if there is one
                        if (order.equalsIgnoreCase("NTO")) {
                            // With [accepted answer, c1] the list becomes [accepted answer,
                            // comment, c1]. With [c1] or an empty list, the comment goes in at
                            // index 0. Any order other than "NTO" (case ignored) appends it at the
                            // end.
                            if (currentFeed.comments.isEmpty() || !currentFeed.comments.get(0).isAcceptedAnswer)
                                currentFeed.comments.add(0, comment);
                            else
                                currentFeed.comments.add(1, comment);
                        } else {
                            currentFeed.comments.add(comment);
                        }
                        feedId = currentFeed.feedId;
                    }
                }
                // The same comment object also goes into Cache.tempCommentList. The edit branch
                // below looks up parent comments there when it has no feed.
                if (intentExtras.getBoolean("fromReader"))
                    Cache.tempCommentList.add(comment);

                if (mentionAdapter != null) {
                    updateTeamMentionFlag();

                    //Do not show team mention/member mention if the team is secret.
                    if (currentFeed != null && currentFeed.convId != null && !currentFeed.convId.isEmpty()) {
                        Project project = MATeamsCache.getProject(currentFeed.convId);
                        if (project != null && project.isSecret) {
                            mentionAdapter.setTeamMentionFlag(false);
                        } else
                            mentionAdapter.setTeamMentionFlag(true);
                    }
                }
                // Set even when mentionAdapter is null.
                messageInput.setAdapter(mentionAdapter);
                break;
            case 218:
                // The id goes into editFeedId, not feedId, so feedId keeps its earlier value (""
                // by default).
                editFeedId = extras.getString("feedId");
                commentsId = extras.getString("commentId");
                String parentCommentId = extras.getString("parentCommentId");
                // Nested reply: the feed is looked up first in FeedsCache, then
                // FeedsCache.tempFeed. The parent comment comes from that feed or from
                // Cache.tempCommentList, and the edited comment from the parent's child list.
                if(parentCommentId != null){
                    currentFeed = FeedsCache.getInstance().getFeed(editFeedId);
                    if(currentFeed == null)
                        currentFeed = FeedsCache.tempFeed;

                    Comment parentComment;
                    if(currentFeed != null){
                        parentComment = currentFeed.getComment(parentCommentId);
                    }else {
                        parentComment = Cache.tempCommentList.getElement(parentCommentId);
                    }

                    if(parentComment != null)
                        currentComment = parentComment.childCommentList.getElement(commentsId);

                    Log.d("ShareScreen", "storeCommentFromId()" + currentFeed + " , " + currentComment);

                    boolean isCommentNull = currentComment == null;
                    // The screen closes only when the reply was not found and shouldProcessIntent
                    // also returns true. Otherwise setup goes on, and with currentComment null no
                    // edit view is prepared.
                    if(isCommentNull && shouldProcessIntent(editFeedId, extras)) {
                        finish();
                        return;
                    }

                }else if(storeCommentFromId2(editFeedId, commentsId)) {
                    // Top-level comment: the screen closes only when both storeCommentFromId2 and
                    // shouldProcessIntent return true.
                    if(shouldProcessIntent(editFeedId, extras)) {
                        finish();
                        return;
                    }
                }

                setupRichTextToggle(documentPrefs);
                // Only &gt; and &lt; are decoded; other entities stay as they are. "a &gt; b"
                // becomes "a > b".
                quote = extras.getString("data");
                if (quote != null) {
                    if (quote.contains("&gt;") || quote.contains("&lt;")) {
                        quote = quote.replaceAll("&gt;", ">").replaceAll("&lt;", "<");
                    }
                }
                if (currentComment != null) {
                    int header = R.string.edit_comment;
                    // Header choice: a parentID other than null or "-1" means a reply. Otherwise
                    // commentType 1 means an answer, and anything else means a plain comment.
                    if (currentComment.parentID != null && !currentComment.parentID.equals("-1")) {
                        header = R.string.edit_reply;
                    } else if (currentComment.commentType == 1) header = R.string.edit_answer;

                    setupEditMode(quote, header);
                    setGifFromUrls(currentComment.gifList);
                }

                break;
            case 217:
                if (storeFeedFromId2(extras.getString("feedId"))) {
                    finish();
                    return;
                }
                if (isFromProject) {
                    // projectId is replaced only when opened from a project.
                    projectId = extras.getString("projectId");
                }
                quote = extras.getString("data");
                if (quote != null && (quote.contains("&gt;") || quote.contains("&lt;"))) {
                    quote = quote.replaceAll("&gt;", ">").replaceAll("&lt;", "<");
                }
                // "O" (case ignored) gets the poll header. "GR" and "RC" also hide the footer and
                // GIF controls.
                String category = currentFeed.category;
                setupEditMode(quote, category != null && category.equalsIgnoreCase("O") ? R.string.edit_poll : R.string.edit_feed);
                setGifFromUrls(currentFeed.gifList);
                if (category != null && (category.equalsIgnoreCase("GR") || category.equalsIgnoreCase("RC"))) {
                    findViewById(R.id.footer_inner_layout).setVisibility(View.GONE);
                    findViewById(R.id.gif_layout).setVisibility(View.GONE);
                }
                break;
            // Both modes share the same edit setup.
            case 224:
            case 229:
                if (storeFeedFromId2(extras.getString("feedId"))) {
                    finish();
                    return;
                }
                quote = extras.getString("data");
                if (quote != null && (quote.contains("&gt;") || quote.contains("&lt;"))) {
                    quote = quote.replaceAll("&gt;", ">").replaceAll("&lt;", "<");
                }
                setupReplyMode(quote);
                break;
            case 230:
                // Default upload folder: the first cloud, "My Drive" or "Network Drive" folder
                if (isImportMode) {
                    // The first upload folder in list order that matches any rule wins, because
                    // each entry is tested against all three before moving on. [Network Drive,
                    // CLOUD x] picks "Network Drive". If none match, docFolderPath and folderId2
                    // keep their "" defaults.
                    MFolder folder = (MFolder) DocsCache.masterDocsList.get("0");
                    if (folder != null) {
                        if (folder.uploadFolders != null && folder.uploadFolders.size() > 0) {
                            for (MFolder uploadFolder : folder.uploadFolders) {
                                if (uploadFolder.folderRel.equals("CLOUD")) {
                                    docFolderPath = uploadFolder.name;
                                    folderId2 = uploadFolder.id;
                                    break;
                                }
                                if (uploadFolder.name.equalsIgnoreCase("My Drive")) {
                                    folderId2 = uploadFolder.id;
                                    docFolderPath = "My Drive";
                                    break;
                                }
                                if (uploadFolder.name.equalsIgnoreCase("Network Drive")) {
                                    folderId2 = uploadFolder.id;
                                    docFolderPath = "Network Drive";
                                    break;
                                }
                            }
                        }
                    }
                } else if (extras.get("folderId") != null) {
                    // Here oldFolderId equals folderId2. The import path leaves it "", and the
                    // last-used-folder path sets it to "0".
                    oldFolderId = folderId2 = extras.getString("folderId", "");
                    docFolderPath = extras.getString("docFolderPath", "");
                } else {
                    // A last folder of "0" falls back to the same default search. Any other id is
                    // reused, but its name is shown only if masterDocsList holds that folder;
                    // otherwise the path stays "".
                    if (Cache.lastUploadFolderId.equals("0")) {
                        MFolder folder = (MFolder) DocsCache.masterDocsList.get("0");
                        if (folder != null) {
                            if (folder.uploadFolders != null && folder.uploadFolders.size() > 0) {
                                for (MFolder uploadFolder : folder.uploadFolders) {
                                    if (uploadFolder.folderRel.equals("CLOUD")) {
                                        docFolderPath = uploadFolder.name;
                                        folderId2 = uploadFolder.id;
                                        break;
                                    }
                                    if (uploadFolder.name.equalsIgnoreCase("My Drive")) {
                                        folderId2 = uploadFolder.id;
                                        docFolderPath = "My Drive";
                                        break;
                                    }
                                    if (uploadFolder.name.equalsIgnoreCase("Network Drive")) {
                                        folderId2 = uploadFolder.id;
                                        docFolderPath = "Network Drive";
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        folderId2 = Cache.lastUploadFolderId;
                        MFolder folder = (MFolder) DocsCache.masterDocsList.get(folderId2);

                        if (folder != null)
                            docFolderPath = folder.name;
                    }

                    oldFolderId = "0";
                }

                // Only the first captured item is attached.
                if (extras.get("captured_list") != null) {
                    ArrayList<CustomGalleryItem> chatSharePhotos = (ArrayList<CustomGalleryItem>) extras.get("captured_list");
                    addAttachment(chatSharePhotos.get(0));
                }

                String logFileHeader = getString(R.string.str_upload_file_headername);
                updateHeaderBar(logFileHeader, false);
                contentLayout.setVisibility(View.GONE);
                guestLayout.setVisibility(View.GONE);
                findViewById(R.id.direct_msg_hint_container).setVisibility(View.GONE);
                findViewById(R.id.compose_layout).setVisibility(View.VISIBLE);
                messageInput.setHint("Enter description");
                findViewById(R.id.upload_file_layout).setVisibility(View.VISIBLE);

                findViewById(R.id.select_folder).setOnClickListener(this.activityRef.get());

                messageInput.setTag(R.string.actionbar_upload);
                findViewById(R.id.select_folder).setTag("Description");

                refreshDescriptionHint();

                if (this.mentionAdapter != null)
                    updateTeamMentionFlag();

                // The description field gets no mention suggestions, even though the team mention
                // flag was updated.
                messageInput.setAdapter(null);
                break;
            case 203:
                colleagueFelixId = extras.getString("felixId");
                // Cleared first, so only a user set during this branch can be added to
                // selectedUsers.
                selectedUser = null;
                updateHeaderBar(getString(R.string.write_on_wall_txt), false);
                contentLayout.setVisibility(View.GONE);
                ccContainer.setVisibility(View.GONE);
                guestLayout.setVisibility(View.GONE);
                findViewById(R.id.compose_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.upload_file_layout).setVisibility(View.GONE);
                findViewById(R.id.direct_msg_hint_container).setVisibility(View.GONE);
                messageInput.setTag(R.string.share_on_a_colleagues_wall);
                updateGifLayoutVisibility(false);
                prepareRecipientInput();
                AutoCompleteTextView suggestionInput = findViewById(R.id.autoCompleteTextView);
                setupSuggestionView(suggestionInput, true, findViewById(R.id.inputChipGroup));
                if (colleagueFelixId != null) {
                    setColleagueHint(colleagueFelixId);
                    // Only a user that passes isNotInSelectedUsers is added.
                    if (isNotInSelectedUsers(selectedUser))
                        selectedUsers.add(selectedUser);
                } else {
                    messageInput.setHint(getString(R.string.str_colleagues_wall_hint) + ConfigurationCache.ColleagueSingularName);
                }
                if (feed != null && feed.feedMessage != null && feed.feedMessage.length() > 0)
                    messageInput.setText(feed.feedMessage);

                if (mentionAdapter != null)
                    updateTeamMentionFlag();
                messageInput.setAdapter(mentionAdapter);
                // Chips are built only when a recipient made it into selectedUsers. After that the
                // free-text recipient field is hidden.
                if (!selectedUsers.isEmpty()) {
                    ChipGroup chipGroup = findViewById(R.id.inputChipGroup);
                    addMentionChips(chipGroup);

                    isHtmlContent = true;
                    // folderId doubles as header text in validateDeliveryModes when isDirty2 is
                    // false, so clearing it blanks that title.
                    folderId = "";
                    chipGroup.findViewById(R.id.autoCompleteTextView).setVisibility(View.GONE);
                }
                break;
            case 213:
                // This header is fixed text, not a string resource.
                updateHeaderBar("Doc Comment", false);
                contentLayout.setVisibility(View.GONE);
                ccContainer.setVisibility(View.GONE);
                guestLayout.setVisibility(View.GONE);
                findViewById(R.id.direct_msg_hint_container).setVisibility(View.GONE);
                findViewById(R.id.compose_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.upload_file_layout).setVisibility(View.GONE);
                messageInput.setTag(R.string.str_write_comment);
                messageInput.setHint(R.string.str_write_comment);
                if (mentionAdapter != null)
                    updateTeamMentionFlag();
                messageInput.setAdapter(mentionAdapter);
                findViewById(R.id.chipGroupParent).setVisibility(View.GONE);
                break;
        }
    }
    /**
     * Ensures at least one delivery mode is selected before proceeding with sharing.
     */
    private void validateDeliveryModes() {
        int count = 0;

        // Count selected delivery modes
        for (String value : deliveryModeList.values()) {
            // Only the exact value "1" counts as selected. An empty map also shows the alert.
            if (value.equals("1")) {
                count++;
            }
        }

        // If no delivery mode is selected, show alert
        if (count == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get());
            builder.setTitle(getString(R.string.str_alert_label));
            builder.setMessage(getString(R.string.str_no_deliverymode_error));
            builder.setPositiveButton(getString(R.string.ok), new ShareScreenDismissListener(this));
            UiUtility.showThemeAlertDialog(builder.create(),activityRef.get(), getString(R.string.str_alert_label));
        } else {
            updateHeaderBar(isDirty2 ? getString(R.string.str_edit_post) : folderId, true);

            // hasPendingChanges2 is cleared so a later valid pass does not set deliveryModeChanged
            // again by itself.
            if (hasPendingChanges2 && !deliveryModeList.isEmpty()) {
                deliveryModeChanged = true;
                hasPendingChanges2 = false;
            }
            showBlogSettingsFragment();
        }
    }

    /**
     * Enables or dims the header action button from the current flags; each post type has its own
     * rule.
     */
    private void updateActionButton() {
        View actionBtn = null;

        if (shareType == 229) {
            actionBtn = headerBar.getActionBtnTextByTag(R.string.str_send);
            if (hasMessage && isHtmlContent) {
                enableView(actionBtn);
            } else
                actionBtn.setEnabled(false);
        } else {
            // Without a postType the button keeps whatever state it already has.
            if (postType == null) return;
            if (postType.equalsIgnoreCase(getString(R.string.send_direct_messages))) {
                actionBtn = headerBar.getActionBtnTextByTag(R.string.str_send);
                if (hasMessage && isHtmlContent) {
                    enableView(actionBtn);
                } else
                    actionBtn.setEnabled(false);
            } else if (postType.equalsIgnoreCase(getString(R.string.share_an_update)) || postType.equalsIgnoreCase(getString(R.string.str_ask_a_question))) {
                actionBtn = headerBar.getActionBtnTextByTag(R.string.str_send);
                // When no team is selected in the header, a message alone is enough to send.
                if (hasMessage && (isHtmlContent || !isHeaderTeamSelected)) {
                    enableView(actionBtn);
                } else
                    actionBtn.setEnabled(false);
            } else if (postType.equalsIgnoreCase(getString(R.string.str_give_an_award))) {
                actionBtn = headerBar.getActionBtnTextByTag(R.string.str_send);
                if (isHtmlContent && awardSubCategory != null) {
                    enableView(actionBtn);
                } else
                    actionBtn.setEnabled(false);
            } else if (postType.equalsIgnoreCase(getString(R.string.str_greeting))) {
                actionBtn = headerBar.getActionBtnTextByTag(R.string.str_send);
                if (isHtmlContent && awardSubCategory != null && hasMessage) {
                    enableView(actionBtn);
                } else
                    actionBtn.setEnabled(false);
            } else if (postType.equalsIgnoreCase(getString(R.string.str_create_a_poll))) {
                actionBtn = headerBar.getActionBtnTextByTag(R.string.str_next);
                // Poll and post buttons are never disabled. They are dimmed to 0.5 alpha and lose
                // their click listener, and nothing is done if the header has no such button.
                if (actionBtn == null) return;
                if (hasMessage && (isHtmlContent || !isHeaderTeamSelected)) {
                    actionBtn.setAlpha(1);
                    // activityRef is weak; if get() yields null, the button looks active but stays
                    // unclickable.
                    actionBtn.setOnClickListener(activityRef.get());

                } else {
                    actionBtn.setAlpha(0.5f);
                    actionBtn.setOnClickListener(null);
                }
            } else if (postType.equalsIgnoreCase(getString(R.string.create_a_wiki))) {
                actionBtn = headerBar.getActionBtnTextByTag(R.string.str_publish);
                if (actionBtn == null) return;
                // In wiki mode a message alone is enough to publish; otherwise a recipient and a
                // title are also needed.
                if ((isWikiMode && hasMessage) || (hasMessage && isHtmlContent && hasTitle)) {
                    enableView(actionBtn);
                } else

                    actionBtn.setEnabled(false);
            } else if (postType.equalsIgnoreCase(getString(R.string.str_write_a_post))) {
                actionBtn = headerBar.getActionBtnTextByTag(R.string.str_next);
                if (actionBtn == null) return;
                // Edited content can be re-posted without a recipient, but message and title are
                // still required.
                if ((hasEditedContent && hasMessage && hasTitle) || (hasMessage && (isHtmlContent || !isHeaderTeamSelected) && hasTitle)) {
                    actionBtn.setAlpha(1);
                    actionBtn.setOnClickListener(activityRef.get());

                } else {
                    actionBtn.setAlpha(0.5f);
                    actionBtn.setOnClickListener(null);
                }

            } else if (postType.equalsIgnoreCase(getString(R.string.post_an_idea))) {
                actionBtn = headerBar.getActionBtnTextByTag(R.string.str_send);
                if (actionBtn == null) return;
                if (hasMessage && (isHtmlContent || !isHeaderTeamSelected) && hasTitle) {

                    enableView(actionBtn);
                } else
                    actionBtn.setEnabled(false);
            } else if (postType.equalsIgnoreCase(getString(R.string.start_an_idea_compaign))) {
                actionBtn = headerBar.getActionBtnTextByTag(R.string.str_send);
                if (actionBtn == null) return;
                if (hasMessage && (isHtmlContent || !isHeaderTeamSelected) && hasTitle) {

                    enableView(actionBtn);
                } else
                    actionBtn.setEnabled(false);
            } else if (postType.equalsIgnoreCase(getString(R.string.shared_notes))) {
                actionBtn = headerBar.getActionBtnTextByTag(R.string.str_send);
                if (actionBtn == null) return;
                if (hasMessage && isHtmlContent) {
                    enableView(actionBtn);
                } else
                    actionBtn.setEnabled(false);
            } else if (postType.equalsIgnoreCase("STORY_COLLECTION_REQUEST")) {
                actionBtn = headerBar.getActionBtnTextByTag(R.string.str_send);
                if (actionBtn == null) return;
                // A story collection request needs only a message or visible attachments; no
                // recipient is checked.
                if (hasMessage || attachmentsVisible) {
                    enableView(actionBtn);
                } else
                    actionBtn.setEnabled(false);
            }
        }

    }
    /**
     * Clears every To and CC selection, including the shared compose cache, and restores the chip
     * group to just its input field.
     */
    private void resetSelection() {
        selectedUsers.clear();
        selectedProjectIds.clear();
        selectedProjects.clear();
        Cache.selectedComposeUsers.clear();
        isHtmlContent = false;
        ChipGroup inputChipGroup = findViewById(R.id.inputChipGroup);
        // The text input is always the last child of the chip group. It is saved before
        // removeAllViews and added back so the field survives the reset.
        AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) inputChipGroup.getChildAt(inputChipGroup.getChildCount() - 1);
        inputChipGroup.removeAllViews();
        inputChipGroup.addView(autoCompleteTextView);
        autoCompleteTextView.setVisibility(View.VISIBLE);
        ccTeamIds.clear();
        ccTeamNames.clear();
        resetCcChips();
        updateGuestTeamInfo(selectedProjects);
        findViewById(R.id.cc_btn).setVisibility(View.GONE);

    }
    /**
     * Adds a disabled CC chip for a team id and records the id in the CC adapter's selected set.
     */
    void addProjectChip2(ChipGroup inputChipGroup, String id) {
        // When the team cache has no entry, the search results are tried next; if both miss, no
        // chip is added.
        MConversation project = MATeamsCache.getProject(id);
        if (project == null)
            project = MATeamsCache.getProjectFromSearchList(id);
        if (project != null) {
            ccTeamNames.add(project.name);
            Chip chip = (Chip) LayoutInflater.from(activityRef.get()).inflate(R.layout.input_chip, null);
            chip.setText(project.name);
            ccAutoComplete.setHint("");
            chip.setTag(project);
            chip.setOnCloseIconClickListener(new MultiActionClickListener(this, inputChipGroup, 2));
            chip.setEnabled(false);
            // Inserting at childCount - 1 keeps the autocomplete field as the last child, which
            // resetSelection and onChipRemoved rely on.
            inputChipGroup.addView(chip, inputChipGroup.getChildCount() - 1);
        }
        ((TeamPeopleSelector) ccAutoComplete.getAdapter()).getSelectedUsersIds().add(id);
    }
    /**
     * Adds a recipient chip, adjusts the settings and plus icons for the current post type, and
     * refreshes the action button.
     */
    void addMentionChip(MentionModel model, ChipGroup inputChipGroup) {
        Chip chip = (Chip) LayoutInflater.from(this).inflate(R.layout.input_chip, inputChipGroup, false);
        chip.setTag(model);
        chip.setText(model.getName());
        // Width is 0 before the group is laid out, so the cap is skipped then. Otherwise the chip
        // is kept 100 px narrower than the group.
        if (inputChipGroup.getWidth() != 0)
            chip.setMaxWidth(inputChipGroup.getWidth() - 100);
        Fragment blogSettingsFragment = getSupportFragmentManager().findFragmentByTag("BlogSettingFragment");
        Fragment wikiFragment = getSupportFragmentManager().findFragmentByTag("CreateWikiFragment");
        AutoCompleteTextView autoComplete = recipientInput;
        // The wiki fragment's field takes precedence over the blog settings fragment's, and the
        // activity's own input is used only when neither is shown.
        if (wikiFragment != null) {
            autoComplete = ((CreateWikiFragment) wikiFragment).getAutoComplete();
        } else if (blogSettingsFragment != null) {
            autoComplete = ((BlogSettingFragment) blogSettingsFragment).getAutoComplete();
        }
        chip.setOnCloseIconClickListener(new MultiActionClickListener7(this, autoComplete, blogSettingsFragment, inputChipGroup, 0));
        if (postType != null) {
            if (postType.equalsIgnoreCase(this.getString(R.string.send_direct_messages)) || postType.equalsIgnoreCase(getString(R.string.str_create_a_poll))) {
                if (hasExternalTeam || Engage.isGuestUser)
                    findViewById(R.id.settings_icon).setVisibility(View.GONE);
                else
                    findViewById(R.id.settings_icon).setVisibility(View.VISIBLE);

                // Polls hide the plus icon once a recipient is chosen.
                if (postType.equalsIgnoreCase(getString(R.string.str_create_a_poll)))
                    findViewById(R.id.plus_icon).setVisibility(View.GONE);
            } else if (postType.equals(getString(R.string.str_give_an_award)) || postType.equals(getString(R.string.shared_notes))) {
                // Team shares expose settings; otherwise the plus icon is shown and routed to this
                // activity.
                if (isTeamShare)
                    findViewById(R.id.settings_icon).setVisibility(View.VISIBLE);
                else {
                    findViewById(R.id.settings_icon).setVisibility(View.GONE);
                    findViewById(R.id.plus_icon).setVisibility(View.VISIBLE);
                    findViewById(R.id.plus_icon).setOnClickListener(activityRef.get());
                }
            } else {
                findViewById(R.id.settings_icon).setVisibility(View.GONE);
                findViewById(R.id.plus_icon).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.settings_icon).setVisibility(View.GONE);
            findViewById(R.id.plus_icon).setVisibility(View.GONE);
        }
        chip.setClickable(true);
        chip.setEnabled(false);
        inputChipGroup.addView(chip, inputChipGroup.getChildCount() - 1);
        // isHtmlContent is set true whenever a recipient chip is added and false whenever
        // recipients are cleared, so updateActionButton reads it as "a recipient is chosen".
        isHtmlContent = true;
        updateActionButton();
        if (autoComplete != null) {
            autoComplete.setHint("");
        }
        // More than one child means at least one chip besides the input. The CC button appears
        // only for a non-secret Project recipient and never for guest users.
        if (inputChipGroup.getChildCount() > 1) {
            if (postType != null && (this.postType.equalsIgnoreCase(getString(R.string.str_write_a_post)) || ((postType.equalsIgnoreCase(getString(R.string.share_an_update)) || postType.equalsIgnoreCase(getString(R.string.str_ask_a_question))) && ccEnabled))
                    && model.getObj() instanceof Project && !((Project) model.getObj()).isSecret && !Engage.isGuestUser) {
                findViewById(R.id.cc_btn).setVisibility(View.VISIBLE);
            }
        }

    }
    /**
     * Called after a chip's close icon removes it; resets recipient state when none remain and
     * refreshes the recipient view.
     */
    void onChipRemoved(ChipGroup inputChipGroup) {
        Fragment blogSettingsFragment = getSupportFragmentManager().findFragmentByTag("BlogSettingFragment");
        Fragment wikiFragment = getSupportFragmentManager().findFragmentByTag("CreateWikiFragment");

        // A count of one means only the input field is left, so the last recipient chip has just
        // been removed and all recipient state is cleared.
        if (inputChipGroup.getChildCount() == 1) {
            inputChipGroup.getChildAt(0).setVisibility(View.VISIBLE);
            // The attachment limit falls back to 0 once no recipient remains.
            attachmentLimit = 0;
            TextView settingsIcon = findViewById(R.id.settings_icon);
            settingsIcon.setTypeface(ResourcesCompat.getFont(activityRef.get(), R.font.fa_light_300));
            selectedUsers.clear();
            Cache.selectedComposeUsers.clear();
            project = null;
            isHtmlContent = false;
            hasExternalTeam = false;
            AutoCompleteTextView autoComplete = recipientInput;
            if (wikiFragment != null) {
                autoComplete = ((CreateWikiFragment) wikiFragment).getAutoComplete();
            } else if (blogSettingsFragment != null) {
                autoComplete = ((BlogSettingFragment) blogSettingsFragment).getAutoComplete();
            }
            ((TeamPeopleSelector) autoComplete.getAdapter()).updateOriginalList();
            if (postType.equalsIgnoreCase(this.getString(R.string.send_direct_messages)) || postType.equals(getString(R.string.str_give_an_award))) {
                findViewById(R.id.settings_icon).setVisibility(View.GONE);
                ((TeamPeopleSelector) autoComplete.getAdapter()).getSelectedUsersIds().clear();
            }

            if (postType.equalsIgnoreCase(getString(R.string.str_write_a_post)) || postType.equalsIgnoreCase(getString(R.string.str_ask_a_question)) || postType.equalsIgnoreCase(getString(R.string.share_an_update))) {
                findViewById(R.id.cc_btn).setVisibility(View.GONE);
                findViewById(R.id.cc_layout).setVisibility(View.GONE);
                ccTeamIds.clear();
                ccTeamNames.clear();
                resetCcChips();
            }
        }
        // Guest team info is refreshed on every removal, not only when the last chip goes.
        updateGuestTeamInfo(selectedProjects);

        if (wikiFragment != null) {
            updateRecipientView(((CreateWikiFragment) wikiFragment).getAutoComplete());
        } else if (blogSettingsFragment != null) {
            updateRecipientView(((BlogSettingFragment) blogSettingsFragment).getAutoComplete());
        } else {
            updateRecipientView(recipientInput);

        }
        // These run after the state above is cleared so the button and mention flag reflect the
        // removal.
        updateActionButton();
        updateTeamMentionFlag();
    }

    private boolean isLocked;
    /**
     * Handles what 1 (responses, keyed by arg1 with outcome in arg2) and what 2 (local events).
     * Other what values are ignored.
     */
    @Override
    public void handleUI(Message msg)
    {

        if(msg.what == 1)
        {
            switch (msg.arg1) {
                case 386: {
                    // Any arg2 other than 4 closes the screen. With 4, obj holds a message string
                    // that is toasted instead.
                    if (msg.arg2 != 4) {
                        try {
                            if (post != null)
                                post.iconProperties = Utility.getIconClass(feedText.split(" ")) + ":" + String.format("#%06X", 0xFFFFFF & iconColor);
                        } catch (Exception e) {
                            //ignore
                        }
                        ProgressDialogHandler.dismiss(activityRef.get(), "2");
                        isActivityPerformed = true;
                        finish();
                        return;
                    }
                    MAToast.makeText(activityRef.get(), (String) msg.obj, Toast.LENGTH_LONG);
                    break;
                }

                case 340:
                case 680:
                case 537: {
                    ProgressDialogHandler.dismiss(activityRef.get(), "0");
                    if (msg.arg2 != 4) {
                        // These three Boolean fields are unboxed, so all must be set before this
                        // response arrives. If all are false, nothing is left to do and the screen
                        // closes.
                        if (!hasUnsavedChanges && !isCampaignListReady && !ackRequired){
                            discardAndFinish();
                            return;
                        }

                        if (msg.obj != null){
                            headerBar.hideProgressLoaderInUI();
                            post = (Post) msg.obj;
                            // The returned post is also kept in Cache.draftPost, and its id is
                            // reused for the preview address below.
                            Cache.draftPost.add(post);
                            postId = post.id;

                            // Priority order: acknowledgement preview first, then saving the
                            // draft, and only otherwise sending the review request.
                            if (ackRequired) {

                                String mPERoute = "https://" + Engage.domain + "." + Engage.url + "/user/posts/" + postId + "/mobile_post_preview";

                                Intent next = new Intent(activityRef.get(), MAWebView.class);
                                next.putExtra("url", mPERoute);
                                next.putExtra("title", getString(R.string.view_txt));
                                next.putExtra("showHeaderBar", true);
                                isActivityPerformed = true;
                                ShareScreen.this.startActivityForResult(next, 2022);
                                // Return here so an acknowledgement preview is never followed by a
                                // draft save or review request in the same response.
                                return;
                            }
                            if (hasUnsavedChanges) {
                                showPostReviewHistory();
                                return;
                            }
                            sendReviewRequest();
                        }
                        return;
                    }
                    // An error with no text is dropped silently, with no toast.
                    if (msg.obj == null || ((String)msg.obj).isEmpty())
                        return;
                    MAToast.makeText(activityRef.get(), (String)msg.obj,Toast.LENGTH_LONG);
                    break;
                }

                case 566: {
                    if (msg.arg2 == 4 ){
                        MAToast.makeText(activityRef.get(), (String)msg.obj,Toast.LENGTH_LONG);
                        discardAndFinish();
                    } else if (msg.obj != null) {
                        HashMap<String, Object> updateField= (HashMap<String, Object>) msg.obj;
                        // StringBuilder.append(null) writes "null", so a missing description
                        // becomes the text "null" and hasMessage turns true.
                        String draftHint = new StringBuilder("").append(((String) updateField.get("description"))).toString();

                        if(updateField.containsKey("")) {
                            String title = new StringBuilder("").append(((String) updateField.get("title"))).toString();
                            EditText titleTextView = findViewById(R.id.compose_title);
                            titleTextView.setText(title);
                            titleTextView.setSelection(titleTextView.length());
                            MAThemeUtil.INSTANCE.setEdittextCursorDrawable(titleTextView);
                        }
                        // Descriptions starting with this div marker go through template parsing.
                        // A parse failure is only logged and leaves the message field untouched.
                        if (draftHint.startsWith("<div data-reactroot=")) {
                            try {
                                parseTemplateHtml(draftHint);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // All other descriptions have their tags decoded before being loaded
                            // as HTML.
                            messageInput.fromHtml(Utility.decodeTags(draftHint));
                        }

                        messageInput.setRichTextEnabled(true);
                        messageInput.setSelection(messageInput.length());
                        headerBar.hideProgressLoaderInUI();
                        hasMessage = !draftHint.isEmpty();
                        updateActionButton();
                        updateRemainingChars();
                    }

                    // Dismissed on every branch, including the failure path that closes the
                    // screen.
                    ProgressDialogHandler.dismiss(activityRef.get(), "2");
                    break;
                }

                case 568 : {
                    if (msg.arg2 == 4 ){
                        MAToast.makeText(activityRef.get(), (String)msg.obj,Toast.LENGTH_LONG);
                        discardAndFinish();
                    } else if (msg.obj != null) {
                        HashMap<String, Object> updateField= (HashMap<String, Object>) msg.obj;
                        String draftHint = new StringBuilder("").append(((String) updateField.get("description"))).toString();
                        String title = new StringBuilder("").append(((String) updateField.get("title"))).toString();
                        EditText titleTextView = findViewById(R.id.compose_title);
                        titleTextView.setText(title);
                        titleTextView.setSelection(titleTextView.length());
                        MAThemeUtil.INSTANCE.setEdittextCursorDrawable(titleTextView);
                        messageInput.fromHtml(Utility.decodeTags(draftHint));
                        messageInput.setRichTextEnabled(true);
                        messageInput.setSelection(messageInput.length());
                        headerBar.hideProgressLoaderInUI();
                        // Needs post to be non-null, or this throws before the progress dialog
                        // below is dismissed.
                        loadAttachments(post.attachments);
                        refreshAttachmentViews();
                        hasMessage = (!draftHint.isEmpty());
                        updateActionButton();
                    }
                    ProgressDialogHandler.dismiss(activityRef.get(), "2");
                    break;
                }

                case 112: {
                    if (msg.arg2 != 4) {
                        ProgressDialogHandler.dismiss(activityRef.get(), "0");
                        openAddCoworkers(false);
                        return;
                    }
                    MAToast.makeText(activityRef.get(), (String) msg.obj, Toast.LENGTH_LONG);
                    break;
                }

                case 523:
                    ProgressDialogHandler.dismiss(activityRef.get(), "2");
                    // Only arg2 3 is handled, with obj a map. A missing "success" key leaves the
                    // screen as it is.
                    if(msg.arg2 == 3) {
                        HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
                        if(result.containsKey("success")) {
                            // Success goes straight on to submitting with true. Otherwise the
                            // "status" value picks the dialog.
                            if ((Boolean) result.get("success")) {
                                submitRecognition(true);
                            } else {
                                if (result.containsKey("status")) {
                                    String message = "";
                                    if (result.containsKey("message"))
                                        message = (String) result.get("message");
                                    String status = (String) result.get("status");
                                    // A rejected status gets a plain cancelable alert with just an
                                    // OK button.
                                    if (status.equals("REJECTED")) {
                                        AlertDialog dialog = new AlertDialog.Builder(
                                                activityRef.get())
                                                .setMessage(KUtility.INSTANCE.fromHtml(message))
                                                .setTitle(KUtility.INSTANCE.getAppName(activityRef.get()))
                                                .setCancelable(true)
                                                .setPositiveButton(getString(R.string.ok), ShareRejectedDismissClickListener.INSTANCE)
                                                .create();
                                        UiUtility.showThemeAlertDialog(dialog, activityRef.get(), KUtility.INSTANCE.getAppName(activityRef.get()));
                                    } else {
                                        // Any other status opens a non-cancelable approval dialog.
                                        // The send card is wired to this activity through
                                        // dispatcher action 1, and cancel through action 9.
                                        final Dialog dialog = new Dialog(activityRef.get());
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog.setCancelable(false);
                                        // A colour of 0 is fully transparent, so only the layout's
                                        // own shape shows.
                                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                                        dialog.setContentView(R.layout.approve_dialog);
                                        TextView title = (TextView) dialog.findViewById(R.id.title);
                                        title.setText(getString(R.string.str_approval_required));

                                        TextView message1 = (TextView) dialog.findViewById(R.id.message);
                                        message1.setText(KUtility.INSTANCE.fromHtml(message));

                                        TextView positiveBtnFont = (TextView) dialog.findViewById(R.id.positiveBtn);
                                        positiveBtnFont.setText(getString(R.string.str_send));
                                        TextView iconText = (TextView) dialog.findViewById(R.id.icon);
                                        iconText.setText(getString(R.string.fa_key));
                                        ((TextView) dialog.findViewById(R.id.icon)).setTextColor(MAThemeUtil.INSTANCE.getThemeColor(activityRef.get()));
                                        ((CardView) dialog.findViewById(R.id.btnApproveIt)).setCardBackgroundColor(MAThemeUtil.INSTANCE.getThemeColor(activityRef.get()));
                                        dialog.findViewById(R.id.btnApproveIt).setOnClickListener(new DialogListClickDispatcher(this, dialog, 1));
                                        dialog.findViewById(R.id.btnCancel).setOnClickListener(new ClickDispatcher(dialog, 9));
                                        dialog.show();
                                    }
                                }
                            }
                        }
                    }
                    break;

                case 524:
                    ProgressDialogHandler.dismiss(activityRef.get(), "2");
                    if(msg.arg2 == 3) {
                        // Only arg2 3 toasts and closes. Other outcomes leave the screen open.
                        MAToast.makeText(activityRef.get(), getString(R.string.str_approval_sent_successfully),Toast.LENGTH_SHORT);
                        finish();
                    }
                    break;

                case 527:
                    if(msg.arg2 == 3) {
                        HashMap<String, Object> result= (HashMap<String, Object>) msg.obj;
                        if(result.containsKey("message")) {
                            String message = (String) result.get("message");
                            // Only non-empty messages are shown.
                            if(message != null && !message.isEmpty()){
                                MAToast.makeText(activityRef.get(), message,Toast.LENGTH_SHORT);
                            }
                        }
                    }
                    break;

                case 539: {

                    // Search results go to one field only. The wiki fragment's focused field comes
                    // first, then the blog settings fragment, then this screen's recipient field
                    // if focused, else the CC field.
                    CreateWikiFragment createWikiFragment =  (CreateWikiFragment) getSupportFragmentManager().findFragmentByTag("CreateWikiFragment");
                    BlogSettingFragment blogSettingFragment =  (BlogSettingFragment) getSupportFragmentManager().findFragmentByTag("BlogSettingFragment");

                    if(createWikiFragment != null && createWikiFragment.getAutoComplete() != null && createWikiFragment.getAutoComplete().isFocused()){

                        createWikiFragment.getAdapter().updateSearchResult();

                        // Exceptions from showing the drop-down are ignored so a search update
                        // never breaks the screen.
                        try {
                            if (!createWikiFragment.getAutoComplete().isPopupShowing())
                                createWikiFragment.getAutoComplete().showDropDown();
                        } catch (Exception e) {
                            //ignore
                        }
                    }
                    else if(blogSettingFragment != null && blogSettingFragment.getAutoComplete() != null){
                        // In the blog settings fragment, the main field gets results only while
                        // focused; otherwise its CC field does.
                        if(blogSettingFragment.getAutoComplete().isFocused()){
                            blogSettingFragment.getAdapter().updateSearchResult();

                            try{
                                if (!blogSettingFragment.getAutoComplete().isPopupShowing())
                                {
                                    blogSettingFragment.getAutoComplete().showDropDown();
                                }
                            }
                            catch (Exception e){
                                //ignore
                            }

                        }else {
                            TeamPeopleSelector adapter = (TeamPeopleSelector) blogSettingFragment.getCcAutoComplete().getAdapter();
                            adapter.updateSearchResult();

                            try{
                                if (!blogSettingFragment.getCcAutoComplete().isPopupShowing())
                                {
                                    blogSettingFragment.getCcAutoComplete().showDropDown();
                                }
                            }
                            catch (Exception e){
                                //ignore
                            }
                        }
                    }
                    else if(recipientInput.isFocused() && recipientInput.getAdapter() != null){

                        TeamPeopleSelector p_adapter = (TeamPeopleSelector) recipientInput.getAdapter();
                        p_adapter.updateSearchResult();
                        // The drop-down is reopened so the refreshed results are visible without
                        // more typing.
                        recipientInput.showDropDown();

                    } else if (ccAutoComplete.getAdapter() != null){
                        TeamPeopleSelector adapter = (TeamPeopleSelector) ccAutoComplete.getAdapter();
                        adapter.updateSearchResult();
                        ccAutoComplete.showDropDown();
                    }
                    break;
                }

                case 611:
                    if (mentionAdapter == null) {
                        return;
                    }
                    // The filtering flag is turned off before the contact list is replaced.
                    if (mentionAdapter.contactFilter != null) {
                        mentionAdapter.contactFilter.isFilteringON = false;
                    }
                    // Hashtag search results replace the mention suggestions.
                    ArrayList<MentionModel> hashTagModels = MentionMultiAutoCompleteTextView.getHashTagModel(Cache.searchHashtagList);
                    mentionAdapter.setContactList(hashTagModels);
                    break;

                case 290:
                    Object searchResult = msg.obj;
                    // A true obj means recipient search results. Null or false means mention
                    // suggestions.
                    boolean isSearchBoardUpdate = searchResult != null && (Boolean) searchResult;
                    if (!isSearchBoardUpdate){
                        if (mentionAdapter == null) {
                            return;
                        }
                        if (mentionAdapter.contactFilter != null) {
                            mentionAdapter.contactFilter.isFilteringON = false;
                        }
                        // Mentions combine colleague results with team results, which are passed
                        // as a new Vector built from the team search list.
                        ArrayList<MentionModel> colleagues = MentionMultiAutoCompleteTextView.getAllMentionModel(MAColleaguesCache.searchColleaguesList, new Vector<>(MATeamsCache.searchProjectsList), activityRef.get());

                        mentionAdapter.setContactList(colleagues);
                    }else {
                        TeamPeopleSelector p_adapter = (TeamPeopleSelector) recipientInput.getAdapter();
                        p_adapter.updateSearchResult();
                        recipientInput.showDropDown();
                    }
                    break;

                case 422:
                    if (headerBar != null) {
                        headerBar.hideProgressLoaderInUI();
                    }
                    // Hides the direct message hint once this response arrives, whatever it holds.
                    findViewById(R.id.direct_msg_hint_container).setVisibility(View.GONE);
                    break;

                case 549:
                    updateShareWithNotes();
                    break;

                default: {

                    // Only arg2 679 is used. The list goes to the review history fragment only
                    // while its view exists.
                    if (msg.arg2 == 679) {
                        Fragment fragment =  getSupportFragmentManager().findFragmentByTag("ReviewPostHistoryFragment");
                        if(fragment != null && fragment instanceof ReviewPostHistoryFragment && fragment.getView() != null){
                            ((ReviewPostHistoryFragment) fragment).setData((ArrayList) msg.obj);
                        }
                    }
                    break;
                }
            }
        }
        else if (msg.what == 2){

            switch (msg.arg1){
                case 614:
                case 615:
                    // Only a visible chooser is refreshed, so a hidden one keeps its current data.
                    if(hashTagChooser!=null && hashTagChooser.isVisible()) {
                        hashTagChooser.setData();
                    }
                    break;
                // obj is a file path for the featured image, and null clears the image.
                case -216:
                    String value = (String) msg.obj;

                    Fragment fragment = getSupportFragmentManager().findFragmentByTag("BlogSettingFragment");

                    if(value != null) {
                        // On older servers the header publish button is disabled. With
                        // isServerVersion15_2 true, the fragment's own button is disabled. The
                        // disabling is done before the upload starts.
                        if (FileUtility.isFileSupportedToUploadForProfile(value)) {
                            if(fragment != null){
                                if(Utility.isServerVersion15_2(activityRef.get()))
                                    ((BlogSettingFragment)fragment).disablePublishBtn();
                                else
                                    headerBar.getActionBtnTextByTag(R.string.str_publish).setEnabled(false);

                                ((BlogSettingFragment)fragment).setFeaturedImage(value);
                                ((BlogSettingFragment)fragment).uploadFile(value);
                            }
                        }
                        else
                            Utility.showHeaderToast(activityRef.get(), getString(R.string.file_not_supported), Toast.LENGTH_SHORT);
                    }
                    else {
                        if(fragment != null){
                            ((BlogSettingFragment)fragment).setEmptyFeaturedImage();
                        }
                    }
                    break;

                // Clears the featured image and enables publishing again, on whichever button the
                // server version uses.
                case -217:
                    Fragment blogSettings = getSupportFragmentManager().findFragmentByTag("BlogSettingFragment");
                    if(blogSettings != null){
                        ((BlogSettingFragment)blogSettings).setEmptyFeaturedImage();
                    }
                    if(Utility.isServerVersion15_2(activityRef.get())) {
                        if (blogSettings != null)
                            ((BlogSettingFragment)blogSettings).enablePublishBtn();
                    }
                    else
                        enableView(headerBar.getActionBtnTextByTag(R.string.str_publish));

                    break;
            }
        }
    }

   private boolean isTeamSelected;
   @Override
   protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
       Log.d("Share", "onActivityResult() requestCode : " + requestCode + " resultCode : " + resultCode);
       super.onActivityResult(requestCode, resultCode, data);
       // Cleared before any branch, so an intent set aside earlier never outlives the next result.
       // Only request 8 with shareType 230 sets it again.
       this.pendingIntent = null;
       if (resultCode == RESULT_OK) {
           switch (requestCode) {
               case 6:
                   if (data != null) {
                       // Copied into a new list before use. Only the first picked item is
                       // attached.
                       ArrayList<CustomGalleryItem> pickedList = new ArrayList<>((ArrayList<CustomGalleryItem>) data.getSerializableExtra("updated_list"));
                       findViewById(R.id.share_attachment_item).setVisibility(View.VISIBLE);
                       // A story holds one attachment, so the new pick replaces what is there
                       // instead of being added.
                       if (isShareStory) {
                           clearAttachments();
                       }
                       attachmentsVisible = true;
                       addAttachment(pickedList.get(0));
                       break;
                   }

                   return;
               case 8:
                   if (resultCode == RESULT_OK) {
                       // With shareType 230 the capture result is not attached here. It is only
                       // stored in pendingIntent.
                       if (shareType == 230) {
                           // kept to be handled later
                           pendingIntent = data;
                           return;
                       }
                       if (data != null) {
                           // A single camera capture arrives as "captured_item". Anything else
                           // goes through handlePickedAttachments as a picked set.
                           if (data.hasExtra("captured_item")) {
                               CustomGalleryItem galleryItem = (CustomGalleryItem) data.getSerializableExtra("captured_item");
                               if (isShareStory) {
                                   clearAttachments();
                               }
                               addAttachment(galleryItem);
                           } else {
                               if (isShareStory) {
                                   clearAttachments();
                               }
                               handlePickedAttachments(data);
                           }
                           attachmentsVisible = true;
                           updateActionButton();
                           break;
                       } else {
                           return;
                       }
                   }
                   return;
               case 9:
                   if (data != null && data.getExtras() != null) {
                       // The whole options bundle is stored, not just the fields read below.
                       savedState = data.getExtras();
                       commentsEnabled = savedState.getBoolean(Constants.COMMENT_ENABLE);
                       mustRead = savedState.getBoolean(Constants.MUST_READ);
                       mustReadAckOption = savedState.getString(Constants.MUST_READ_OPT);
                       announcement = savedState.getBoolean(Constants.ANNOUNCEMENT);
                       expireOn = savedState.getString(Constants.EXPIRE_ON);
                       // Any non-empty expiry other than "NEVER" (case ignored) counts as custom.
                       // For example, "never" and "" both give "N", and any date string gives "C".
                       if (expireOn != null && expireOn.length() > 0 && !expireOn.equalsIgnoreCase("NEVER")) {
                           expireOption = "C";
                       } else {
                           expireOption = "N";
                       }
                   }
                   return;
               case 2022:
                   isAnnouncementPending = false;
                   return;
               case 108: {
                   String awardId = data.getExtras().getString("selAward");
                   awardCategoryId = data.getExtras().getString("selCatAward");
                   // In edit mode the category is looked up in the greeting list. Otherwise it
                   // comes from the award list.
                   AwardCategoryModel awardCategoryModel = isEditMode ? Cache.greetingCategoryList.getElement(awardCategoryId) : Cache.awardCategoryList.getElement(awardCategoryId);
                   awardSubCategory = awardCategoryModel.subAwards.getElement(awardId);
                   if (awardSubCategory != null) {
                       TextView tv;
                       tv = (TextView) findViewById(R.id.awardCategory);
                       tv.setText(awardSubCategory.name);
                       findViewById(R.id.awardCategory).setVisibility(View.VISIBLE);
                       findViewById(R.id.award_desc_text_view).setVisibility(View.VISIBLE);
                       SimpleDraweeView awardImage = (SimpleDraweeView) findViewById(R.id.award_preview_image);
                       ShareScreenImageListener controllerListener = new ShareScreenImageListener(this, awardImage);

                       AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                               .setImageRequest(ImageRequest.fromUri(awardSubCategory.attachment_url))
                               .setOldController(awardImage.getController()).setAutoPlayAnimations(true)
                               .setControllerListener(controllerListener).build();
                       if (draweeController != null) {
                           awardImage.setController(draweeController);
                       }
                       awardImage.setVisibility(View.VISIBLE);
                       findViewById(R.id.award_title_view).setVisibility(View.GONE);
                       TextView awardDescView = findViewById(R.id.award_desc_text_view);
                       // On this server version the award description is placed in the message
                       // input, so the description view shows only the name.
                       if (Utility.isServerVersion14_2(activityRef.get())) {
                           // the description goes into the message input instead
                           messageInput.setText(awardSubCategory.description);
                           awardDescView.setText(KUtility.INSTANCE.fromHtml("<big><b>" + awardSubCategory.name + "</b></big><br>"));
                       } else {
                           awardDescView.setText(KUtility.INSTANCE.fromHtml("<big><b>" + awardSubCategory.name + "</b></big><br>" + awardSubCategory.description));
                       }
                       awardDescView.setVisibility(View.VISIBLE);
                       // Reward points are shown only when the value is non-empty and the
                       // configuration enables them.
                       if (awardSubCategory.rewardPoints != null && !awardSubCategory.rewardPoints.isEmpty() && ConfigurationCache.enableRewardPoints) {
                           findViewById(R.id.reward_points_layout).setVisibility(View.VISIBLE);
                           String s = String.format(activityRef.get().getString(R.string.str_reward_point_fromated), awardSubCategory.rewardPoints);
                           ((TextView) findViewById(R.id.reward_points)).setText(s);
                       } else {
                           findViewById(R.id.reward_points_layout).setVisibility(View.GONE);
                       }
                       if (Constants.showGamificationPoints && awardSubCategory.gamificationPoints != null && !awardSubCategory.gamificationPoints.isEmpty()) {
                           findViewById(R.id.points_layout).setVisibility(View.VISIBLE);
                           ((TextView) findViewById(R.id.points)).setText(getString(R.string.str_gamification_point_fromated, awardSubCategory.gamificationPoints));
                       } else
                           findViewById(R.id.points_layout).setVisibility(View.GONE);

                       findViewById(R.id.awardDescLayout).setVisibility(View.VISIBLE);
                   }
                   // Recipient switching happens only for "give an award" when the screen was not
                   // opened for a fixed team (projectId) or colleague (felixId).
                   if (postType.equals(getString(R.string.str_give_an_award)) && !getIntent().getExtras().containsKey("projectId") && !getIntent().getExtras().containsKey("felixId"))
                       if (ideaCount == 0 && !selectedProjectIds.isEmpty() && Cache.awardCategoryList.getElement(awardCategoryId).recipientPermission.equalsIgnoreCase("PEOPLE")) {
                           resetSelection();
                           findViewById(R.id.chipGroupParent).setVisibility(View.GONE);
                           ((TextView) findViewById(R.id.selectedType)).setText("");
                           openCoworkerPicker();
                           findViewById(R.id.awardGiveTo).setVisibility(View.GONE);
                           findViewById(R.id.chipGroupParent).setVisibility(View.VISIBLE);
                           ideaCount = 1;
                       } else if (!selectedUsers.isEmpty() && Cache.awardCategoryList.getElement(awardCategoryId).recipientPermission.equalsIgnoreCase("TEAM")) {
                           resetSelection();
                           ((TextView) findViewById(R.id.selectedType)).setText("");
                           findViewById(R.id.chipGroupParent).setVisibility(View.GONE);
                           switchToTeamMode();
                           findViewById(R.id.awardGiveTo).setVisibility(View.GONE);
                           findViewById(R.id.chipGroupParent).setVisibility(View.VISIBLE);
                           ideaCount = 0;
                       } else {

                           if (Cache.awardCategoryList.getElement(awardCategoryId).recipientPermission.equalsIgnoreCase("TEAM")) {
                               // The team picker opens only when no team has been chosen yet, so
                               // an existing matching selection is kept.
                               if (selectedProjectIds.isEmpty())
                                   switchToTeamMode();
                               findViewById(R.id.awardGiveTo).setVisibility(View.GONE);
                               findViewById(R.id.chipGroupParent).setVisibility(View.VISIBLE);
                               ideaCount = 0;

                           } else if (Cache.awardCategoryList.getElement(awardCategoryId).recipientPermission.equalsIgnoreCase("PEOPLE")) {
                               // The coworker picker opens only when nobody has been chosen yet.
                               if (selectedUsers.isEmpty())
                                   openCoworkerPicker();
                               findViewById(R.id.awardGiveTo).setVisibility(View.GONE);
                               findViewById(R.id.chipGroupParent).setVisibility(View.VISIBLE);
                               ideaCount = 1;
                           }
                           // The "give to" row, labelled from ideaCount, shows only when both
                           // award kinds are enabled and the category allows both.
                           if (ConfigurationCache.allowColleagueAwards && ConfigurationCache.allowTeamAwards
                                   && Cache.awardCategoryList.getElement(awardCategoryId).recipientPermission.equalsIgnoreCase("BOTH")) {
                               findViewById(R.id.awardGiveTo).setVisibility(View.VISIBLE);
                               String message = "";
                               if (ideaCount == 0) {
                                   message = getString(R.string.team_txt);
                               } else if (ideaCount == 1) {
                                   message = getString(R.string.intranet_slide_five_header_text);
                               }
                               ((TextView) findViewById(R.id.selectedType)).setText(message);
                           }
                       }
                   updateActionButton();
                   break;
               }
               case 112: {
                   // A missing result or missing "data" gives an empty list rather than null.
                   ArrayList<String> colleagueIDs = data != null && data.getExtras() != null && data.getExtras().getStringArrayList("data") != null ? data.getExtras().getStringArrayList("data") : new ArrayList<String>();
                   Bundle bundle = new Bundle();
                   bundle.putBoolean("allMember", false);
                   bundle.putBoolean("specificMember", true);
                   bundle.putStringArrayList("data", colleagueIDs);
                   // The bundle is acted on only in all-member mode with guest posting allowed.
                   // Otherwise this result has no effect.
                   if (allMemberMode && allowGuestPost) {
                       applyBundleArguments(bundle);
                       return;
                   }
               }
               break;
               case 42: {
                    ArrayList<String> colleagueIDs = data.getExtras().getStringArrayList("data");
                    // Both lists are cleared before refilling, so the picker result replaces the
                    // earlier recipients rather than adding to them.
                    selectedUsers.clear();
                    Cache.selectedComposeUsers.clear();
                    if (colleagueIDs != null) {

                        for (String colleagueID : colleagueIDs) {
                           EngageUser colleague = MAColleaguesCache.getColleague(colleagueID);
                            selectedUsers.add(colleague);
                        }
                        if (colleagueIDs.size() > 0) {
                            addMentionChips((ChipGroup) findViewById(R.id.inputChipGroup));
                        } else {
                            // An empty result keeps only the last child of the chip group, the
                            // text input, and drops every chip. This relies on the input always
                            // being the last child.
                            AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) ((ChipGroup) findViewById(R.id.inputChipGroup)).getChildAt(((ChipGroup) findViewById(R.id.inputChipGroup)).getChildCount() - 1);
                            ((ChipGroup) findViewById(R.id.inputChipGroup)).removeAllViews();
                            ((ChipGroup) findViewById(R.id.inputChipGroup)).addView(autoCompleteTextView);
                        }
                        // Direct-message recipients are updated only for a new direct message, not
                        // for a draft.
                        if (postType != null && postType.equals(getString(R.string.send_direct_messages)) && !isDraft)
                            setRecipientList(colleagueIDs);
                    }
                }
               break;
               case 10: {
                   if(data!=null) {
                       ArrayList<CustomGalleryItem> gifArray = new ArrayList<>((ArrayList<CustomGalleryItem>) data.getSerializableExtra("captured_list"));
                       // Only the first GIF is added to the recent list.
                       Utility.addGifUrlToRecent(activityRef.get(), gifArray.get(0).sdcardPath, gifArray.get(0).gifSmallUrl);
                       if (isShareStory) {
                           clearAttachments();
                       }
                       attachmentsVisible = true;
                       updateActionButton();
                       // With a template, the GIFs are added to those already attached. Otherwise
                       // the new list replaces the old one.
                       if (fromTemplateAttachment || templatename != null) {
                           gifItems.addAll(gifArray);
                       } else {
                           gifItems = gifArray;
                       }
                       refreshAttachmentViews();

                       Log.d("", gifArray.toString());

                   }

               }

               break;
               case 231: {
                   if (data != null && data.getExtras() != null) {
                       Bundle bundle = data.getExtras();
                       // The campaign id changes only when the result carries one. The title is
                       // refreshed with the current id either way.
                       if (bundle.get("ideaCampId") != null) {
                           ideaCampaignId = (String) bundle.get("ideaCampId");
                       }
                       updateIdeaCampaignTitle(ideaCampaignId);
                   }
                   break;
               }
               case 5000: {
                   ccTeamIds = data.getExtras().getStringArrayList("data");
                   ccTeamNames = new ArrayList<>();
                   // projectId is kept only when exactly one team is selected and it is that team.
                   // For example, selection [A] with projectId A keeps A, [A, B] clears it, and
                   // [B] clears it.
                   if (ccTeamIds != null && ccTeamIds.size() > 0) {
                       // This assumes selectedProjectIds has at least one entry whenever CC teams
                       // are chosen.
                       if (selectedProjectIds.get(0).equalsIgnoreCase(projectId)) {
                           if (selectedProjectIds != null && selectedProjectIds.size() > 1) {
                               projectId = null;
                           }
                       } else {
                           projectId = null;
                       }
                       ((TextView) findViewById(R.id.cc_plus_icon)).setText(R.string.fal_fa_users_medical);
                       findViewById(R.id.cc_plus_icon).setVisibility(View.VISIBLE);
                   } else if (ccTeamIds == null || ccTeamIds.size() == 0) {
                       projectId = null;
                       findViewById(R.id.cc_plus_icon).setVisibility(View.GONE);
                   }
                   int tag = Utility.getViewTag(messageInput);
                   // CC chips are drawn only for a post, update or question, and only while the CC
                   // row is visible.
                   if ((tag == R.string.str_write_a_post || tag == R.string.share_an_update || tag == R.string.str_ask_a_question) && ccContainer.getVisibility() == View.VISIBLE) {
                       if (ccTeamIds != null && !ccTeamIds.isEmpty()) {
                           ChipGroup ccTeamPeople = (ChipGroup) findViewById(R.id.cc_title_chips);
                           resetCcChips();
                           for (String name : ccTeamIds) {
                               addProjectChip2(ccTeamPeople, name);
                           }
                           ccHintText.setVisibility(View.INVISIBLE);
                           ccTeamPeople.setVisibility(View.VISIBLE);
                       } else {
                           resetCcChips();
                           ccHintText.setText("");
                           findViewById(R.id.cc_plus_icon).setVisibility(View.VISIBLE);
                       }
                   }
                   // Focus goes back from the CC field to the message input.
                   if (findViewById(R.id.ccAutoCompleteTextView).getVisibility() == View.VISIBLE) {
                       findViewById(R.id.ccAutoCompleteTextView).clearFocus();
                       messageInput.requestFocus();
                   }
                   break;
               }
               case 205:
                   break;

               case 109: {
                   Bundle b = data.getExtras();
                   coreValues = b.getParcelableArrayList("selectedCoreValues");

                   // A null list leaves the shown core values unchanged. Otherwise the container
                   // is rebuilt from scratch.
                   if (coreValues != null) {
                       FlowLayout coreValueContainer = findViewById(R.id.flowlayout_core_value);
                       coreValueContainer.removeAllViews();
                       UiUtility.showCoreValues(coreValues, coreValueContainer, true, false, null);
                   }
                   break;
               }

               case 225: {
                   // In all-member mode with guest posting allowed, the team result is handed over
                   // unchanged and the rest is skipped.
                   if (allMemberMode && allowGuestPost) {
                       applyBundleArguments(data.getExtras());
                       return;
                   }
                   selectedProjectIds = data.getExtras().getStringArrayList("data");
                   // The first selected team becomes projectId. An empty selection sets it to ""
                   // rather than null.
                   if (selectedProjectIds != null && selectedProjectIds.size() > 0) {
                       String id = selectedProjectIds.get(0);
                       if (id.equalsIgnoreCase(projectId)) {
                           if (selectedProjectIds != null && selectedProjectIds.size() > 1) {
                               projectId = id;
                           }
                       } else {
                           projectId = id;
                       }
                   } else {
                       projectId = "";
                   }
                   onTeamSelected(projectId);
                   // Any chosen idea campaign is cleared after a team change.
                   ideaCampaignId = null;
                   updateIdeaCampaignTitle("");
                   findViewById(R.id.autoCompleteTextView).requestFocus();
                   // The description hint is refreshed only in all-member mode or edit mode.
                   if (!allMemberMode && !isEditMode) {
                       return;
                   }
                   refreshDescriptionHint();
                   break;
               }
               case 203: {
                   ArrayList<String> colleagueIDs = data.getExtras().getStringArrayList("data");
                   // Only the first picked colleague is used. An empty or missing list clears the
                   // choice.
                   if (colleagueIDs != null && colleagueIDs.size() > 0)
                       colleagueFelixId = colleagueIDs.get(0);
                   else
                       colleagueFelixId = null;
                   if (!allMemberMode)
                       setColleagueHint(colleagueFelixId);
                   if(Cache.selectionMap!=null){
                       loadSelectedUsers();
                   }
                   // The hint is refreshed only in all-member mode, edit mode, or after a
                   // completed share.
                   if (!allMemberMode && !isEditMode && !hasCompletedShare) {
                       return;
                   }
                   refreshDescriptionHint();
                   break;
               }
               default:
                   break;
           }
       } else if (resultCode == RESULT_CANCELED) {
           // A cancelled picker closes the screen only when it was opened with an "action" extra.
           if (getIntent().hasExtra("action")) {
               finish();
           }
       } else if (resultCode == 501) {
           // 501 is the result code from the document folder picker for request 100. The folder
           // path and id are stored before the attachment views are refreshed.
           if (requestCode == 100 && data != null) {
               docFolderPath = data.getStringExtra("docFolderPath");
               folderId2 = data.getStringExtra("folderId");
               refreshAttachmentProgress();
               refreshDescriptionHint();
           }
       } else if (resultCode == RESULT_CANCELED) {
           setResult(RESULT_CANCELED);
           discardAndFinish();
       }
   }

    private boolean isVersionAtLeast1292;
    private boolean isVersionAtLeast1293;
    private boolean isIdeaCampaign;
    private LinearLayout composeTitleLayout;
    private String sharedText;
    private ImageView postSettingIcon;
    private ColorPickerView backgroundColorPicker;
    private boolean hideDropDown;
    private boolean isLatestServer;
    boolean isVersionAtLeast1291;
    private boolean isVersionAtLeast1294 = false;
    private boolean isServerVersion15_5 = false;
    boolean isServerVersion15_6 = false;
    boolean isServerVersion15_7 = false;
    boolean hideTeam = false;
    private boolean isVersionAtLeast11_5 = true;
    private boolean isApproval;
    boolean isDraftPost;
    boolean isDraftWiki;
    private boolean onlyContain;
    boolean isRenameWiki;
    private boolean isYard4App;
    String wikiTitle = "";
    boolean isAlert;
    boolean hasUnsavedEdits;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.d("ShareScreen", "ShareScreen onCreate() :: START ::");
        super.onCreate(savedInstanceState);
        // Listeners and helpers below receive this activity through a weak reference rather than a
        // direct one.
        reference = activityRef = new WeakReference<>(this);
        SharedPreferences sharedPreferences = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);

        setContentView(R.layout.share_screen_layout);

        PulsePreferencesUtility preferencesUtility = PulsePreferencesUtility.INSTANCE;
        SharedPreferences appPreferences = preferencesUtility.get(activityRef.get());
        // When the key is missing, the flag defaults to true. In that case the screen shows the
        // sign-in text and closes without building anything.
        boolean isLastLoggedIn = appPreferences.getBoolean("last_logged_in", true);
        isYard4App = getResources().getBoolean(R.bool.isYard4App);
        // The static post category and hashtag selections are cleared before the sign-in check.
        // Even a screen that closes at once leaves no earlier selection behind.
        Cache.selectedPostCategory.clear();
        Cache.selectedPostHashtags.clear();
        if(isLastLoggedIn)
        {
            String pleaseLoginText = getString(R.string.please_sign_in_text) + " " + Utility.getApplicationName(ShareScreen.this);
            // The message is queued on the handler before finish(), so the sign-in text is still
            // delivered while the activity closes.
            Message message = mHandler.obtainMessage(-1, 1, 1, pleaseLoginText);
            mHandler.sendMessage(message);
            finish();
            return;
        }
        boolean isImportDocumentFlow = sharedPreferences.getBoolean("isImportDocumentFlow", false);
        isLatestServer = Utility.isLatestServer(activityRef.get()) == 1;
        // When no server version is stored, "0.0" is used, so every version flag below reads that
        // default.
        String mangoServerVersion_ = appPreferences.getString("mangoapps_current_version", "0.0");
        isVersionAtLeast1291 = (Utility.compareVersion(mangoServerVersion_, "12.91") > -1);
        isVersionAtLeast1292 = (Utility.compareVersion(mangoServerVersion_, "12.92") > -1);
        isVersionAtLeast1293 = (Utility.compareVersion(mangoServerVersion_, "12.93") > -1);
        isVersionAtLeast1294 = (Utility.compareVersion(mangoServerVersion_, "12.94") > -1);
        isServerVersion15_5 = Utility.isServerVersion15_5(activityRef.get());
        isServerVersion15_6 = Utility.isServerVersion15_6(activityRef.get());
        isServerVersion15_7 = Utility.isServerVersion15_7(activityRef.get());
        // This reads the same stored version key through StringFormatter, also defaulting to
        // "0.0", and compares it against 11.5.
        isVersionAtLeast11_5 = StringFormatter.compareVersions(preferencesUtility, activityRef.get(), "mangoapps_current_version", "0.0", "11.5") >= 0;
        selectedUsers = new ArrayList<>();
        wikiTitle="";

        intentExtras = getIntent().getExtras();
        // Without extras there is no share type or context to build from, so the screen closes
        // through the cleanup path.
        if (intentExtras == null) {
            discardAndFinish();
            return;
        }

        isDirectMessage = intentExtras.getBoolean("isDirectMessage");
        isProject = intentExtras.getBoolean("isProject");
        isColleague = intentExtras.getBoolean("isColleague");
        shareType = intentExtras.getInt(getString(R.string.share_value));

        if (intentExtras.containsKey("projectId")) {
            projectId = intentExtras.getString("projectId");
            selectedProjectIds.add(projectId);
        }
        if(intentExtras.containsKey("felixId")) {
            colleagueFelixId = intentExtras.getString("felixId");
        }
        if(intentExtras.containsKey("ideaCampId")) {
            ideaCampaignId = intentExtras.getString("ideaCampId");
        }
        if(intentExtras.containsKey("isIdeaCamp")) {
            isIdeaCampaign = intentExtras.getBoolean("isIdeaCamp");
            // an idea for a campaign that no team holds needs no team
            isTeamRequired = !isIdeaCampaign;
        }
        if (intentExtras.containsKey("isDraft"))
        {
            isDraft = intentExtras.getBoolean("isDraft");
        }
        if (intentExtras.containsKey("hideDropDown"))
        {
            hideDropDown = intentExtras.getBoolean("hideDropDown");
        }
        if (intentExtras.containsKey("noteId"))
        {
            noteId = intentExtras.getString("noteId");
        }
        // postId may be set up to three times. A wikiID from the draft-wiki or rename-wiki extras
        // overwrites a draft post's postId, and the last block read wins.
        if(intentExtras.containsKey("isDraftPost")) {
            // a post kept on the server (a draft or an edit) is sent again under its id
            isDirty2 = isDraftPost = intentExtras.getBoolean("isDraftPost");

            if(intentExtras.containsKey("postId"))
                postId = intentExtras.getString("postId");
        }
        if(intentExtras.containsKey("isDraftWiki")) {
            isDraftWiki = intentExtras.getBoolean("isDraftWiki");
            // onlyContain is read only when the isDraftWiki key exists. Otherwise it keeps its
            // default false.
            onlyContain = intentExtras.getBoolean("onlyContain");
            if(intentExtras.containsKey("wikiID"))
                postId = intentExtras.getString("wikiID");
        }
        if(intentExtras.containsKey("isRenameWiki")) {
            isRenameWiki = intentExtras.getBoolean("isRenameWiki");

            if(intentExtras.containsKey("wikiID"))
                postId = intentExtras.getString("wikiID");
        }
        // a wiki that exists (a draft, or one renamed) is edited in the wiki mode, under its lock; a
        // draft can be discarded, its content alone (onlyContain) skips the properties, a rename
        // edits them alone
        isEditMode3 = isWikiMode = isDraftWiki || isRenameWiki;
        isWikiDraft = isDraftWiki;
        isLocked = onlyContain;
        hasPendingChanges2 = isRenameWiki;

        if (intentExtras.containsKey("isApproval"))
        {
            isApproval = intentExtras.getBoolean("isApproval");
            // An approval flow hides the whole footer.
            if (isApproval) {
                findViewById(R.id.footer_inner_layout).setVisibility(View.GONE);
            }
        }
        if(intentExtras.containsKey("isStoreShare")) {
            isShareStory = intentExtras.getBoolean("isStoreShare");
        }
        if (intentExtras.containsKey("extraReviewData"))
        {
            // The field stays 0 when the key is absent. The -1 default applies only when the key
            // exists but holds no int.
            extraReviewData = intentExtras.getInt("extraReviewData", -1);
        }
        if (intentExtras.containsKey("fromPostDetail"))
        {
            // fromPostDetail stays null when the key is absent. For that reason the check further
            // down uses Boolean.TRUE.equals instead of unboxing.
            fromPostDetail = intentExtras.getBoolean("fromPostDetail");
        }
        // This is the standard Android EXTRA_TEXT key, carrying plain text that another app
        // shared.
        sharedText = intentExtras.getString("android.intent.extra.TEXT");
        // The static admin flags are refreshed on every create, so they follow the current
        // account.
        Engage.isAdmin = Utility.isDomainAdmin(activityRef.get());
        Engage.isIntranetAdmin = Utility.isIntranetAdmin(activityRef.get());
        fromNotification = intentExtras.getBoolean("fromNotification");

        setToolbar();

        // These share types show the generic share title in the header.
        if (shareType == 207 || shareType == 213 || shareType == 217 || shareType == 218 ||
                shareType == 224 || shareType == 229 || shareType == 203 || shareType == 230) {
            updateHeaderBar(getString(R.string.str_share), false);
        }

        View[] headerViews = {findViewById(R.id.share_layout_view_id)};
        UiUtility.setBackgroundColor(activityRef.get(), headerViews);
        MAThemeUtil themeUtil = MAThemeUtil.INSTANCE;
        themeUtil.setViewThemeDarkBackground(findViewById(R.id.team_people_selector_layout));
        themeUtil.setViewBackgroundThemeColor(findViewById(R.id.hashTagCount));
        themeUtil.setTextViewThemeColor(((TextView) findViewById(R.id.camera_btn)));
        themeUtil.setTextViewThemeColor(((TextView) findViewById(R.id.gallery_view)));
        themeUtil.setTextViewThemeColor(((TextView) findViewById(R.id.audio_rec)));
        themeUtil.setTextViewThemeColor(((TextView) findViewById(R.id.attachment_btn)));
        themeUtil.setTextViewThemeColor(((TextView) findViewById(R.id.rich_text_icon)));
        themeUtil.setTextViewThemeColor(((TextView) findViewById(R.id.hashTagsBtn)));
        TextView gifButton = (TextView) findViewById(R.id.gif_btn);
        themeUtil.setTextViewThemeColor(gifButton);
        // The cast requires the gif button's background to be a GradientDrawable. It is then given
        // a transparent fill and a 1dp stroke in the theme color.
        GradientDrawable shape = (GradientDrawable) gifButton.getBackground();
        shape.setColor(ContextCompat.getColor(activityRef.get(), R.color.transparentColor));
        shape.setStroke(UiUtility.dpToPx(activityRef.get(), 1.0F), themeUtil.getThemeColor(activityRef.get()));
        themeUtil.setTextViewThemeColor(((TextView) findViewById(R.id.settings_icon)));
        themeUtil.setTextViewThemeColor(((TextView) findViewById(R.id.plus_icon)));
        themeUtil.setTextViewThemeColor(((TextView) findViewById(R.id.cc_btn)));
        themeUtil.setTextViewThemeColor(((TextView) findViewById(R.id.cc_title_txt)));
        themeUtil.setTextViewThemeColor(((TextView) findViewById(R.id.cc_plus_icon)));
        themeUtil.setTextViewThemeColor(((TextView) findViewById(R.id.rich_text_bar_plus_btn)));

        ccContainer = (RelativeLayout)findViewById(R.id.cc_layout);
        ccHintText = (TextView)findViewById(R.id.cc_title);
        ccContainer.setOnClickListener(activityRef.get());
        contentLayout = (LinearLayout) findViewById(R.id.compose_title_view_id);
        postSettingIcon = (ImageView) findViewById(R.id.post_setting);
        attachmentIcon = (ImageView) findViewById(R.id.attachment_icon);
        postSettingIcon.setOnClickListener(activityRef.get());
        guestLayout = (RelativeLayout) findViewById(R.id.guest_user_team_info_container);
        guestLayout.setOnClickListener(activityRef.get());

        findViewById(R.id.attachment_layout).setOnClickListener(activityRef.get());
        findViewById(R.id.camera_layout).setOnClickListener(activityRef.get());
        findViewById(R.id.audio_rec_layout).setOnClickListener(activityRef.get());
        findViewById(R.id.gallery_view_layout).setOnClickListener(activityRef.get());
        updateGifLayoutVisibility(false);
        messageInput = (MentionMultiAutoCompleteTextView) findViewById(R.id.compose_msg);
        messageInput.setBackgroundColor(ContextCompat.getColor(activityRef.get(), R.color.whiteDark));
        AREditText.startMonitor();
        fontColorPicker = (ColorPickerView) findViewById(R.id.fontColorPicker);
        backgroundColorPicker = (ColorPickerView) findViewById(R.id.backgroundColorPicker);

        fontColorPicker.setmDefaultColor(Color.DKGRAY);
        backgroundColorPicker.setmDefaultColor(ContextCompat
                .getColor(this, R.color.white_semi));
        // The two pickers are linked to each other in both directions.
        fontColorPicker.setSecondColorPicker(backgroundColorPicker);
        backgroundColorPicker.setSecondColorPicker(fontColorPicker);
        messageInput.requestFocus();
        messageInput.setComposeView(true);
        // toolbar
        FontDrawable.Builder headerBarBuilder = new FontDrawable.Builder(activityRef.get(), '\uf032', ResourcesCompat.getFont(activityRef.get(),R.font.fa_regular_400));
        Context context = activityRef.get();
        FontDrawable fontDrawableBold = GlyphAndPickerHelper.buildInColor(context, R.color.black, headerBarBuilder);
        FontDrawable.Builder headerBuilder2 = new FontDrawable.Builder(activityRef.get(), '\uf033', ResourcesCompat.getFont(activityRef.get(),R.font.fa_regular_400));
        FontDrawable fontDrawableItalic = GlyphAndPickerHelper.buildInColor(activityRef.get(), R.color.black, headerBuilder2);
        FontDrawable.Builder headerBuilder3 = new FontDrawable.Builder(activityRef.get(), '\uf0cd', ResourcesCompat.getFont(activityRef.get(),R.font.fa_regular_400));
        FontDrawable fontDrawableUnderline = GlyphAndPickerHelper.buildInColor(activityRef.get(), R.color.black, headerBuilder3);
        FontDrawable.Builder headerBuilder4 = new FontDrawable.Builder(activityRef.get(), '\uf0cb', ResourcesCompat.getFont(activityRef.get(),R.font.fa_regular_400));
        FontDrawable fontDrawableListNumber = GlyphAndPickerHelper.buildInColor(activityRef.get(), R.color.black, headerBuilder4);
        FontDrawable.Builder headerBuilder5 = new FontDrawable.Builder(activityRef.get(), '\uf0ca', ResourcesCompat.getFont(activityRef.get(),R.font.fa_regular_400));
        FontDrawable fontDrawableListBullet = GlyphAndPickerHelper.buildInColor(activityRef.get(), R.color.black, headerBuilder5);
        FontDrawable.Builder headerBuilder6 = new FontDrawable.Builder(activityRef.get(), '\uf036', ResourcesCompat.getFont(activityRef.get(),R.font.fa_regular_400));
        FontDrawable fontDrawableLeft = GlyphAndPickerHelper.buildInColor(activityRef.get(), R.color.black, headerBuilder6);
        FontDrawable.Builder headerBuilder7 = new FontDrawable.Builder(activityRef.get(), '\uf037', ResourcesCompat.getFont(activityRef.get(),R.font.fa_regular_400));
        FontDrawable fontDrawableCenter = GlyphAndPickerHelper.buildInColor(activityRef.get(), R.color.black, headerBuilder7);
        FontDrawable.Builder headerBuilder8 = new FontDrawable.Builder(activityRef.get(), '\uf038', ResourcesCompat.getFont(activityRef.get(),R.font.fa_regular_400));
        FontDrawable fontDrawableRight = GlyphAndPickerHelper.buildInColor(activityRef.get(), R.color.black, headerBuilder8);
        FontDrawable.Builder headerBuilder9 = new FontDrawable.Builder(activityRef.get(), '\uf031', ResourcesCompat.getFont(activityRef.get(),R.font.fa_regular_400));
        FontDrawable fontDrawableFontColor = GlyphAndPickerHelper.buildInColor(activityRef.get(), R.color.black, headerBuilder9);
        FontDrawable.Builder headerBuilder10 = new FontDrawable.Builder(activityRef.get(), '\uf034', ResourcesCompat.getFont(activityRef.get(),R.font.fa_regular_400));
        FontDrawable fontDrawableFontSize = GlyphAndPickerHelper.buildInColor(activityRef.get(), R.color.black, headerBuilder10);
        FontDrawable.Builder headerBuilder11 = new FontDrawable.Builder(activityRef.get(), '\uf031', ResourcesCompat.getFont(activityRef.get(),R.font.fa_regular_400));
        FontDrawable fontDrawableBackgroundColor = GlyphAndPickerHelper.buildInColor(activityRef.get(), R.color.black, headerBuilder11);
        FontDrawable.Builder headerBuilder12 = new FontDrawable.Builder(activityRef.get(), '\uf0c1', ResourcesCompat.getFont(activityRef.get(),R.font.fa_regular_400));
        FontDrawable fontDrawableLink = GlyphAndPickerHelper.buildInColor(activityRef.get(), R.color.black, headerBuilder12);

        // ColorDialog keeps its palette and theme color in static fields. They are set before the
        // tool items that open the dialogs are built.
        ColorDialog.colorPalette = ConfigurationCache.colorPalette;
        ColorDialog.themeColor = themeUtil.getThemeColor(activityRef.get());

        ARE_ToolbarDefault areToolbarDefault = (ARE_ToolbarDefault) findViewById(R.id.areToolbar);
        ARE_ToolItem_Bold toolItemBold = new ARE_ToolItem_Bold(fontDrawableBold, ContextCompat.getColor(activityRef.get(), R.color.about_color));
        ARE_ToolItem_Italic toolItemItalic = new ARE_ToolItem_Italic(fontDrawableItalic, ContextCompat.getColor(activityRef.get(), R.color.about_color));
        ARE_ToolItem_Underline toolItemUnderline = new ARE_ToolItem_Underline(fontDrawableUnderline, ContextCompat.getColor(activityRef.get(), R.color.about_color));
        ARE_ToolItem_ListNumber toolItemListNumber = new ARE_ToolItem_ListNumber(fontDrawableListNumber, ContextCompat.getColor(activityRef.get(), R.color.about_color));
        ARE_ToolItem_ListBullet toolItemListBullet = new ARE_ToolItem_ListBullet(fontDrawableListBullet, ContextCompat.getColor(activityRef.get(), R.color.about_color));
        ARE_ToolItem_AlignmentLeft toolItemAlignmentLeft = new ARE_ToolItem_AlignmentLeft(fontDrawableLeft, fontDrawableCenter, fontDrawableRight, activityRef.get(), getString(R.string.str_left_align), getString(R.string.str_center_align), getString(R.string.str_right_align), ContextCompat.getColor(activityRef.get(), R.color.about_color));
        ARE_ToolItem_FontColor toolItemFontColor = new ARE_ToolItem_FontColor(fontColorPicker, fontDrawableFontColor, ContextCompat.getColor(activityRef.get(), R.color.about_color), getString(R.string.str_color_picker_title));
        ARE_ToolItem_FontSize toolItemFontSize = new ARE_ToolItem_FontSize(fontDrawableFontSize, activityRef.get(), ContextCompat.getColor(activityRef.get(), R.color.about_color));
        ARE_ToolItem_BackgroundColor toolItemBackgroundColor = new ARE_ToolItem_BackgroundColor(backgroundColorPicker, fontDrawableBackgroundColor, ContextCompat.getColor(activityRef.get(), R.color.about_color), getString(R.string.str_select_bg_color));
        ARE_ToolItem_Link toolItemLink = new ARE_ToolItem_Link(fontDrawableLink, getString(R.string.str_display_text), getString(R.string.str_url_required), getString(R.string.cancel), getString(R.string.str_add_link), getString(R.string.str_enter_url_here), getString(R.string.str_enter_display_text_here), getString(R.string.str_link_can_not_be_empty));

        areToolbarDefault.addToolbarItem(toolItemFontSize);
        areToolbarDefault.addToolbarItem(toolItemBold);
        areToolbarDefault.addToolbarItem(toolItemItalic);
        areToolbarDefault.addToolbarItem(toolItemUnderline);
        areToolbarDefault.addToolbarItem(toolItemLink);
        areToolbarDefault.addToolbarItem(toolItemListBullet);
        areToolbarDefault.addToolbarItem(toolItemListNumber);
        areToolbarDefault.addToolbarItem(toolItemFontColor);
        areToolbarDefault.addToolbarItem(toolItemBackgroundColor);
        areToolbarDefault.addToolbarItem(toolItemAlignmentLeft);

        messageInput.setToolbar(areToolbarDefault);

        ArrayList<EngageUser> mentionUsers = new ArrayList<>();
        mentionAdapter = new MentionPickerAdapter(this, mentionUsers, R.layout.mention_item_layout, messageInput,
                activityRef.get(), messageInput.getClickListener());
        messageInput.setAdapter(null);
        messageInput.setOnTouchListener(new KeyboardShowTouchListener(this));
        findViewById(R.id.hashTagLayout).setOnClickListener(this);

        // Share type 230 skips all setup here. Types 207, 224 and 229 get a temporary comment.
        // Types 217 and 218 get neither a feed nor a comment. Every other type gets a feed, either
        // the one being edited or a new placeholder.
        if(shareType != 230) {
            if (shareType != 207 && shareType != 224 && shareType != 229) {
                if (shareType != 218 && shareType != 217) {
                    // Load the feed being edited, or build a temporary one for a new post
                    editFeedId = intentExtras.getString("feedId");
                    boolean feedLoaded = false;
                    // A story share never edits, even when a feedId is passed. It always falls
                    // through to a fresh temporary id.
                    if (editFeedId != null && !isShareStory) {
                        feedId = editFeedId;
                        feed = FeedsCache.getInstance().getFeed(feedId);
                        if (feed != null) {
                            if (feed.attachments != null && feed.attachments.size() > 0) {
                                for (Attachment attachment : feed.attachments) {

                                    File file = new File(attachment.url, attachment.name);
                                    CustomGalleryItem item = new CustomGalleryItem();
                                    // This marks the cached Attachment object itself, not a copy,
                                    // because the same instance is stored on the gallery item
                                    // below.
                                    attachment.status = 1;
                                    item.id = attachment.id;
                                    item.fileName = attachment.name;
                                    item.fileSize = String.valueOf(attachment.size);
                                    item.sdcardPath = attachment.url;
                                    item.mimeType = FileUtility.getMimeType(file.getAbsolutePath());
                                    item.updatedAt = attachment.attachmentDownloadedTime;
                                    item.isSeleted = true;
                                    item.attachmemt = attachment;
                                    attachmentItems.add(item);
                                }
                            }
                            findViewById(R.id.share_attachment_item).setVisibility(View.VISIBLE);
                            // attachmentItems2 is replaced with the edited feed's attachments, and
                            // the selected-attachment count is taken from it.
                            attachmentItems2.clear();
                            attachmentItems2.addAll(attachmentItems);
                            setGifFromUrls(feed.gifList);
                            Cache.SELECTED_ATTACHMENT_COUNT = attachmentItems2.size();
                            feedLoaded = true;
                        }
                    }
                    else {
                        // Decrementing the shared counter before use gives each temporary feed or
                        // comment an id no earlier one in this process has taken.
                        feedId = String.valueOf(--Constants.tempId);
                    }
                    // This also runs when editFeedId was given but the feed is absent from
                    // FeedsCache. The placeholder then reuses that id rather than a temporary one.
                    if (!feedLoaded) {
                        String title = "";
                        String moodId = "";
                        String moodVal = "";
                        String mentionsJSON = "";
                        String id = "";
                        String type = "FAV";

                        String sourceString = Utility.processFeedTitleJSON(title, moodId, Engage.myFullName,
                                Utility.getFelixID(activityRef.get()), id, type, "Android", moodVal, mentionsJSON,
                                "", "",feedId,hasSelectedNames());
                        // The placeholder feed uses the current time in milliseconds as its
                        // timestamp and the signed-in user's name and id as author.
                        feed = buildFavoriteFeed(feedId, Engage.myFullName, Utility.getFelixID(activityRef.get()), String.valueOf(System.currentTimeMillis()), sourceString, getUserImageUrl());
                    }
                    // Both the edited feed and the new placeholder go into the master cache, so
                    // later lookups by feedId find this feed.
                    FeedsCache.getInstance().addFeedToMaster(feed);
                }
            } else {
                // Comment share types work on a temporary comment
                commentId = String.valueOf(--Constants.tempId);
                FeedCommentCreator feedCommentCreator = new FeedCommentCreator();
                comment = feedCommentCreator.createComment(commentId, "", Engage.myFullName, "Android",
                        String.valueOf(System.currentTimeMillis()), Utility.getFelixID(activityRef.get()),
                        getUserImageUrl(), false, 0, false);
            }
        }

        // When a FILTER_STRING is passed, setupShareScreen is not called and any shared text is
        // not applied. The filter value becomes the post type instead.
        if (intentExtras.containsKey("FILTER_STRING"))
            postType = intentExtras.getString("FILTER_STRING");
        else {
            setupShareScreen(intentExtras);
            if (sharedText != null) {
                postType = getString(R.string.share_an_update);
                if (sharedText != null)
                    messageInput.setText(sharedText);
            }
        }

        // Action codes 211 and 215 both open the camera, and 212 opens the audio recorder. Any
        // other value, including the -1 default, does nothing.
        if (intentExtras.getInt("action", -1) != -1) {
            switch (intentExtras.getInt("action", -1)) {
                case 211:
                case 215:
                    openCamera();
                    break;
                case 212:
                    openAudioRecorder();
                    break;
            }
        }

        // The team is hidden only when showTeam is present and false. A missing key leaves it
        // shown.
        if (intentExtras.containsKey("showTeam") && !intentExtras.getBoolean("showTeam"))
            hideTeam = true;

        if (intentExtras.containsKey("templateContent")) {
            String templateJson = intentExtras.getString("templateContent", "");
            postTemplate = Utility.gson.fromJson(templateJson, AlertPostTemplate.class);
            // a post begun from a template: its audience and settings come in the post's settings
            hasEditedContent = true;
        }
        if (intentExtras.containsKey("isAlert"))
            deliveryModeChanged = isAlert = intentExtras.getBoolean("isAlert", false);
        // The rich text bar is hidden for an alert template, or for any template whose icon
        // properties are not "000".
        if (postTemplate!=null && ((isAlert) || (!postTemplate.getIconProperties().equals("000"))) )
            hideRichTextBar();
        if(intentExtras.containsKey("fromTemplateAttachment")){
            fromTemplateAttachment = intentExtras.getBoolean("fromTemplateAttachment");
        }
        if(intentExtras.containsKey("templatename"))
            templatename = intentExtras.getString("templatename");
        // When both lists are present, updated_list wins. Its items go through addAttachment.
        // captured_list instead replaces gifItems as a whole.
        if (fromTemplateAttachment && intentExtras.containsKey("updated_list")) {
            ArrayList<CustomGalleryItem> captured = new ArrayList<>((ArrayList<CustomGalleryItem>) intentExtras.getSerializable("updated_list"));
            findViewById(R.id.share_attachment_item).setVisibility(View.VISIBLE);
            // For a story share, existing attachments are cleared first so the template's files
            // are not appended to them.
            if (isShareStory)
                clearAttachments();
            attachmentsVisible = true;
            for (CustomGalleryItem item : captured) {
                addAttachment(item);
            }
        } else if (fromTemplateAttachment && intentExtras.containsKey("captured_list")) {
            ArrayList<CustomGalleryItem> captured = new ArrayList<>((ArrayList<CustomGalleryItem>) intentExtras.getSerializable("captured_list"));
            findViewById(R.id.share_attachment_item).setVisibility(View.VISIBLE);
            if (isShareStory)
                clearAttachments();
            attachmentsVisible = true;
            gifItems = captured;
        }

        // Unless an import-document flow is in progress, the stored import path, flag and mime
        // type are reset. This keeps a stale import out of this compose session.
        if(!isImportDocumentFlow){
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("temp_import_doc_path", null);
            editor.putBoolean("isImportDocumentFlow", false);
            editor.putString("temp_import_doc_mime_type", null);
            editor.apply();
        }

        // A direct message takes its initial recipients from the keys of the shared selection map.
        // A null or empty map leaves the recipient list untouched.
        if (isDirectMessage) {
            HashMap<String, Object> selectionMap = Cache.selectionMap;
            if (selectionMap != null && !selectionMap.isEmpty())
                setRecipientList(new ArrayList<>(Cache.selectionMap.keySet()));
        }

        if (postType != null && !postType.isEmpty())
            handleListFilterActions(postType);
        // capturedList is a different key from captured_list. Its items are added whether or not
        // the screen came from a template attachment.
        if (getIntent() != null && getIntent().getSerializableExtra("capturedList") !=null){
            ArrayList<CustomGalleryItem> captured = (ArrayList<CustomGalleryItem>) getIntent().getSerializableExtra("capturedList");
            for (CustomGalleryItem item : captured) {
                addAttachment(item);
            }
        }
        Cache.SELECTED_ATTACHMENT_COUNT=0;

        findViewById(R.id.scroll_linear_child).setOnClickListener(new SkillItemClickListener(this, 9));

        Log.d("ShareScreen", "onCreate() :: END ::");
        setupRichTextToggle(sharedPreferences);
        // The blog settings fragment opens only for a draft post reached from post detail. A null
        // fromPostDetail counts as false.
        if(isDraftPost && Boolean.TRUE.equals(fromPostDetail)) {
            showBlogSettingsFragment();
        }
    }

    private HashTagChooserFragment hashTagChooserFragment;
    TextView remainingTimeText;
    private boolean isAnonymous2 = false;
    boolean isPostDraftDialog = false;
    boolean isWikiDraftDialog = false;
    boolean isEditMode3 = false;
    Boolean hasUnsavedChanges2 = false;
    int selectedCategoryIndex = -1;
    private boolean isEditable = true;
    // Set to skip the audio preview 10 seconds forward or backward on the next tick
    boolean seekForward = false;
    boolean seekBackward = false;
    private String ccTeamIdsText = "";
    private int selectedPosition = -1;
    @Override
    protected void onResume() {
        Log.d("Share", "onResume() :: START ::");
        super.onResume();
        // Registration is skipped when no push service exists yet, so this screen then gets no
        // push callbacks.
        if (PushService.getPushService() != null) {
            PushService.getPushService().registerPushNotifier(activityRef.get());
        }
        refreshAttachmentViews();
        // Keeps the keyboard open whenever the screen comes back to the foreground.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        Log.d("Share", "onResume() :: END ::");
    }
    /**
     * Undoes the local, not yet sent post or comment so that it does not linger in the caches.
     * Only gallery and video items are removed here; attachmentItems are left as they are.
     */
    private void discardPendingPost() {
        ArrayList<CustomGalleryItem> deleteList = new ArrayList<>();
        if (galleryItems.size() > 0) {
            deleteList.addAll(galleryItems);
        }
        if (videoItems.size() > 0) {
            deleteList.addAll(videoItems);
        }
        if (deleteList.size() > 0) {
            removeAttachments(deleteList);
        }
        if (feed != null) {
            // The cached instance is looked up by id and removed, which may be a different object
            // from this.feed.
            Feed feed = FeedsCache.getInstance().getFeed(this.feed.feedId);
            if (feed != null) {
                FeedsCache.getInstance().removeFeedFromMaster(feed);
                // A direct-message feed appears only in the DM list; other feeds may appear in any
                // of the wall, team and colleague lists, so all of them are cleaned.
                if (isDirectMessage)
                    FeedsCache.directMessagesList.remove(feed);
                else {
                    FeedsCache.primaryFeedsList.remove(feed);
                    FeedsCache.secondaryFeedsList.remove(feed);
                    FeedsCache.myWallFeedsList.remove(feed);
                    Project.masterTeamFeedsList.remove(feed);
                    FeedsCache.colleaguesFeedsList.remove(feed);
                }
                if (this.feed.attachments != null && this.feed.attachments.size() > 0)
                    this.feed.attachments.clear();

                // this.feed is reset only when the cache still held the feed; otherwise it stays
                // set.
                this.feed = null;
            }
        }
        if (comment != null) {
            if (currentFeed != null) {
                currentFeed.comments.remove(comment.id);
                currentFeed.updateProperties();
            }
            // Guarded so that removal is attempted only when temp comments exist.
            if (!Cache.tempCommentList.isEmpty())
                Cache.tempCommentList.remove(comment.id);
            if (comment.attachments != null && comment.attachments.size() > 0)
                comment.attachments.clear();

            comment = null;
        }
        // For share type 230 the caller is told the share was cancelled and gets the folder id it
        // started from back.
        if (shareType == 230) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("oldFolderId", oldFolderId);
            setResult(Activity.RESULT_CANCELED, returnIntent);
        }
    }
    private void showTeamSelectionDialog(final Project project) {
        final String[] shareAwardsTypes = new String[]{
                String.format(getString(R.string.all_team_member_of), project.name),
                String.format(getString(R.string.specific_team_members_of), project.name)};
        // The dialog opens on "specific members" when isAnonymous2 is set, and on "all members"
        // otherwise.
        int checkedItem = isAnonymous2 ? 1 : 0;
        AlertDialog.Builder dialog = new AlertDialog.Builder(activityRef.get());
        dialog.setTitle(getString(R.string.str_sel_awardes))
                .setSingleChoiceItems(shareAwardsTypes, checkedItem,
                        (dialog1, which) -> {
                            // The choice is recognised by comparing label text, so the two
                            // formatted labels must stay different.
                            boolean isAllTeamClick = shareAwardsTypes[which].equalsIgnoreCase(String.format(getString(R.string.all_team_member_of), project.name));
                            dialog1.dismiss();
                            if (isAllTeamClick) { // ALL TEAM SELECTED
                                Bundle args = new Bundle();
                                args.putBoolean("allMember", true);
                                args.putString("projectId", project.id);
                                ShareScreen.this.project = project;
                                applyBundleArguments(args);
                                // The settings icon tag records the choice: 1 means the whole
                                // team, 2 means specific members.
                                findViewById(R.id.settings_icon).setTag(1);
                            } else { // SPECIFIC TEAM SELECTED
                                ShareScreen.this.project = project;
                                openAddCoworkers(Boolean.TRUE);
                                findViewById(R.id.settings_icon).setTag(2);
                            }
                        })
                .setNegativeButton(getString(R.string.cancel), (dialog12, which) -> dialog12.dismiss());
        UiUtility.showThemeAlertDialog(dialog.create(), activityRef.get(), getString(R.string.str_sel_awardes));
    }
    private void retryUpload(CustomGalleryItem item) {
        LinearLayout container = findViewById(R.id.container_layout);
        Utility.retryUploadFailedAttachment(item, container);
    }
    private void showFooterLayout() {
        findViewById(R.id.footer_inner_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.attachment_layout).setVisibility(View.GONE);
        findViewById(R.id.camera_layout).setVisibility(View.GONE);
        findViewById(R.id.audio_rec_layout).setVisibility(View.GONE);
        findViewById(R.id.gallery_view_layout).setVisibility(View.GONE);
        updateGifLayoutVisibility(true);
    }
    private void updateIdeaCampaignTitle(MModelVector<IdeaCampaign> campaignList, boolean isAnimate) {
        // Acts only while the title view is tagged for posting an idea; any other tag leaves the
        // layout untouched.
        if (Utility.getViewTag(findViewById(R.id.action_title_idea)) == R.string.post_an_idea) {
            // The campaign row is hidden only when there are no campaigns and no header team is
            // selected. Otherwise it is shown with the "select" prompt.
            if (campaignList.isEmpty() && !isHeaderTeamSelected) {
                if (isAnimate) {
                    final ExpandCollapseAnimation animation = new ExpandCollapseAnimation(findViewById(
                            R.id.title_layout_idea), this
                            .getResources().getInteger(android.R.integer.config_longAnimTime), 1, activityRef.get());
                    findViewById(R.id.title_layout_idea).startAnimation(animation);
                }
                else
                    findViewById(R.id.title_layout_idea).setVisibility(View.GONE);
            }
            else {
                findViewById(R.id.title_layout_idea).setVisibility(View.VISIBLE);
                String selectCampaignTitle = getString(R.string.select_str) + " " + getString(R.string.str_idea_campaign);
                ((TextView) findViewById(R.id.action_title_idea)).setText(selectCampaignTitle);
            }
        }
    }
    private void showDiscardDialog() {
        // Both flags are cleared before the dialog appears, whichever button is pressed later.
        isCampaignListReady = hasUnsavedChanges2 = false;

        // The DM "save as draft" variant needs topic-based DMs or draft mode, plus share type 0
        // with the direct-message post type.
        boolean isDMEnable = (ConfigurationCache.dmTopicBaseEnabled || isDraft);
        boolean isDmDraftDiscard = isDMEnable && (shareType == 0
                && postType != null && postType.equals(getString(R.string.send_direct_messages)));
        int messageResId;
        // Share types 217 and 218 show the cancel-edit message instead of the discard message.
        if (shareType == 217 || shareType == 218)
            messageResId = R.string.str_cancel_edit_text;
        else if (isDmDraftDiscard)
            messageResId = R.string.str_dm_save_as_draft;
        else
            messageResId = R.string.str_discard_text;

        currentDialog = UiUtility.getDialogBoxForDiscart(activityRef.get(), activityRef.get(),
                isDmDraftDiscard ? R.string.str_dm_draft_list : R.string.discard, messageResId);
        String discardTag;
        if (isDmDraftDiscard) {
            discardTag = "TAG_DISCARD_DM_DRAFT";
        }
        else {
            discardTag = "TAG_Discard";
        }
        // Both buttons carry the same tag so the click handler can tell a DM draft discard from a
        // plain discard.
        currentDialog.findViewById(R.id.signout_yes_btn_id).setTag(discardTag);
        currentDialog.findViewById(R.id.signout_no_btn_id).setTag(discardTag);

        boolean showThreeButton = false;
        // The three-button draft dialog is offered only when the server check passes, and only for
        // posts and wikis.
        if (Utility.isServerVersion13_2(activityRef.get())) {
            if (postType != null && (postType.equals(getString(R.string.str_write_a_post)))) {
                showThreeButton = true;
                ((TextView) currentDialog.findViewById(R.id.signout_yes_btn_id)).setText(getString(R.string.str_dm_save_as_draft));
                currentDialog.findViewById(R.id.cancel).setVisibility(View.VISIBLE);

                // A new post (post == null) has no draft to discard, so the "no" button is hidden
                // and "cancel" becomes "discard". A scheduled new post relabels "yes" as schedule.
                if (post == null) {
                    if (isSchedule) {
                        ((TextView) currentDialog.findViewById(R.id.signout_yes_btn_id)).setText(getString(R.string.str_schedule));
                    }
                    currentDialog.findViewById(R.id.signout_no_btn_id).setVisibility(View.GONE);
                    ((TextView) currentDialog.findViewById(R.id.cancel)).setText(R.string.discard);
                }
                else {
                    // An existing scheduled post keeps its schedule wording and offers to discard
                    // the draft instead.
                    if (post.isScheduled) {
                        ((TextView) currentDialog.findViewById(R.id.message_txt)).setText(R.string.str_schedule_post);
                        ((TextView) currentDialog.findViewById(R.id.signout_no_btn_id)).setText(getString(R.string.str_discard_draft));
                        ((TextView) currentDialog.findViewById(R.id.title)).setText(getString(R.string.str_schedule));
                        ((TextView) currentDialog.findViewById(R.id.signout_yes_btn_id)).setText(getString(R.string.str_schedule));
                    }
                    else {
                        ((TextView) currentDialog.findViewById(R.id.signout_no_btn_id)).setText(getString(R.string.str_discard_draft));
                    }
                }
                isPostDraftDialog = true;
            } else if (postType != null && postType.equals(getString(R.string.create_a_wiki))) {
                showThreeButton = true;
                ((TextView) currentDialog.findViewById(R.id.message_txt)).setText(R.string.str_cancel_edit_text);
                ((TextView) currentDialog.findViewById(R.id.signout_yes_btn_id)).setText(getString(R.string.str_dm_save_as_draft));
                currentDialog.findViewById(R.id.cancel).setVisibility(View.VISIBLE);

                if (post == null) {
                    currentDialog.findViewById(R.id.signout_no_btn_id).setVisibility(View.GONE);
                    ((TextView) currentDialog.findViewById(R.id.cancel)).setText(R.string.discard);
                }
                else {
                    ((TextView) currentDialog.findViewById(R.id.signout_no_btn_id)).setText(getString(R.string.str_discard_draft));
                }
                isWikiDraftDialog = true;
            }
        }

        // The two-button dialog lays its buttons side by side with a 20 dp gap after "no".
        if (!showThreeButton) {
            ((LinearLayout) currentDialog.findViewById(R.id.signout_btn_layout)).setOrientation(LinearLayout.HORIZONTAL);
            ((LinearLayout.LayoutParams) currentDialog.findViewById(R.id.signout_no_btn_id).getLayoutParams()).rightMargin = UiUtility.dpToPx(activityRef.get(), 20);
        }
        currentDialog.show();
    }
    private void postComment(boolean isOpenChat) {
        // A comment on an existing feed is built locally only when topic-based DMs are off; in
        // every other case the message goes out as a direct message.
        if (commentFeedId != null && !ConfigurationCache.dmTopicBaseEnabled) {
            feedId = commentFeedId;
            intentExtras.putString("feedId", feedId);

            // The counter is decremented before use, so each local comment gets a new id that is
            // not shared with earlier ones.
            commentId = String.valueOf(--Constants.tempId);
            comment = new FeedCommentCreator()
                    .createComment(commentId, "", Engage.myFullName, "Android",
                            String.valueOf(System.currentTimeMillis()), Utility.getFelixID(activityRef.get()), getUserImageUrl(), false, 0, false);

            Feed feed = FeedsCache.getInstance().getFeed(feedId);
            // If the feed is not cached yet, a local DM feed is created and fetched again. It can
            // still be null, in which case the comment is not attached to any feed.
            if (feed == null) {
                addDirectMessage2(feedId, Engage.myFullName, "", Utility.getFelixID(activityRef.get()), String.valueOf(System.currentTimeMillis()), "",
                        getUserImageUrl(),
                        getOtherUserNames(selectedUsers), messageInput.isRichTextEnabled() ? "RICH" : "PLAIN");
                feed = FeedsCache.getInstance().getFeed(feedId);
            }
            if (feed != null) {
                feed.comments.add(comment);
            }

            comment.gifList.clear();
            // Any previous gif entries are replaced by the first image path.
            comment.gifList.add(getFirstImagePath());

            if (comment.attachments == null)
                comment.attachments = new ArrayList<>();
            comment.attachments.clear();
            if (attachmentItems.size() > 0) {
                for (int i = 0; i < attachmentItems.size(); i++) {
                    CustomGalleryItem item = attachmentItems.get(i);
                    // Items that are already present are skipped, so picked attachments are not
                    // duplicated.
                    if (!comment.attachments.contains(item.attachmemt)) {
                        comment.attachments.add(item.attachmemt);
                    }
                }
            }
            // Binds the pending upload to this comment so that finished uploads update it. Gallery
            // items from the upload model are tagged with the comment and feed ids and then
            // appended without the duplicate check.
            if (uploadModel != null) {
                uploadModel.modelObj = comment;
                uploadModel.modelType = "comment";
                uploadModel.modelId = comment.id;
                uploadModel.feedId = feedId;
                if (uploadModel.galleryList != null && !uploadModel.galleryList.isEmpty()) {
                    for (CustomGalleryItem item : uploadModel.galleryList) {
                        item.attachmemt.commentID = commentId;
                        item.attachmemt.feedID = feedId;
                        comment.attachments.add(item.attachmemt);
                    }
                }
            }
            sendComment(0);
        }
        else {
            sendDirectMessage(isOpenChat);
        }
    }

    private void submitRecognition(boolean isSufficientRewardRequest) {
        // Reset on every call: coreValueIds is built by appending, so leftover text from an
        // earlier submit would be sent again.
        draftSubject = "";
        secondaryApproverId = "";
        coreValueIds = "";
        ccList = "";
        boolean isRawWallPost = false;

        // A team share needs a chosen team before anything is built.
        if (isTeamShare && project == null) {
            MAToast.makeText(ShareScreen.this, R.string.str_plz_select_team, Toast.LENGTH_SHORT);
            return;
        }

        if (! isTeamShare) {
            ArrayList<String> ids = new ArrayList<>();
            for (EngageUser engageUser : selectedUsers) {
                ids.add(engageUser.id);
            }
            // Comma-joined ids, e.g. users 12 and 34 give "12,34". No selected users give "",
            // which the check below rejects.
            draftSubject = TextUtils.join(",", ids);
        } else {
            if (project != null)
                draftSubject = project.id;
            isRawWallPost = true;
            // At approval level 2 the users picked on a team share are sent as secondary
            // approvers, joined like the user ids.
            if (approvalLevel == 2) {
                ArrayList<String> approverIds = new ArrayList<>();
                for (EngageUser engageUser : selectedUsers) {
                    approverIds.add(engageUser.id);
                }
                secondaryApproverId = TextUtils.join(",", approverIds);
            }
        }

        // Empty means nothing was chosen. The toast asks for a team or a user, depending on the
        // share kind.
        if (draftSubject != null && draftSubject.isEmpty()) {
            MAToast.makeText(ShareScreen.this, isRawWallPost ? R.string.str_plz_select_team : R.string.str_please_select_a_user, Toast.LENGTH_SHORT);
            return;
        }
        if (awardSubCategory != null) {
            // Without a network connection nothing is sent and the screen stays open.
            if(Utility.isNetworkAvailable(activityRef.get())) {
                if (isCoreValuesAvailable()) {
                    if (coreValues != null && !coreValues.isEmpty()) {
                        // Joined with no trailing comma, e.g. ids a, b, c give "a,b,c".
                        for (int i = 0; i < coreValues.size(); i++) {
                            CoreValue cm = coreValues.get(i);
                            coreValueIds += cm.id;
                            if (i != coreValues.size() - 1)
                                coreValueIds += ",";
                        }
                    }
                    // Holds "true" or "false". It stays "" when core values are not available.
                    ccList = String.valueOf(isCcEnabled2);
                }
                String innerMsg = UiUtility.getTextFromSpan(messageInput.getText());
                // When reward points are enabled and the subcategory carries points, a balance
                // check is sent instead and the screen stays open. Passing true for
                // isSufficientRewardRequest skips this check and sends the recognition.
                if (ConfigurationCache.enableRewardPoints && !isSufficientRewardRequest && awardSubCategory.rewardPoints != null && ! awardSubCategory.rewardPoints.isEmpty()) {
                    ProgressDialogHandler.show(activityRef.get(), getString(R.string.processing_str), true, false, "2");
                    // For a team share the team id fills the first recipient slot, and approver
                    // ids fill the second only when guests are allowed and approvalLevel is 2. For
                    // a user share the first slot is "" and the user ids go in the second.
                    RequestUtility.sendSufficientRewardPointsRequest(activityRef.get(), isRawWallPost, awardSubCategory.id, isRawWallPost ? draftSubject : "", isRawWallPost ? (allowGuestPost && approvalLevel == 2 ? secondaryApproverId : "") : draftSubject,
                            innerMsg, awardCategoryId, coreValueIds, String.valueOf(ccList));
                    return;
                }
                RequestUtility.sendRecognition(activityRef.get(), isRawWallPost, awardSubCategory.id,
                        isRawWallPost ? draftSubject : "",
                        isRawWallPost ? (allowGuestPost && approvalLevel == 2 ? secondaryApproverId : "") : draftSubject,
                        innerMsg,
                        awardCategoryId, coreValueIds, String.valueOf(ccList) ,getSelectedHashTags());

                // Finishes only after a direct send; the balance-check path above returns first.
                discardAndFinish();
            }
        } else {
            MAToast.makeText(ShareScreen.this, R.string.str_select_award_cat_error, Toast.LENGTH_SHORT);
        }
    }
    private void launchFileChooser() {
        isActivityPerformed = true;
        Intent i= new Intent(activityRef.get(), FileChooserView.class);
        ArrayList<CustomGalleryItem> tempAttachment = new ArrayList<>();
        // Only items whose mimeType starts with "file" are passed back as preselected. Story mode
        // passes none, clears its attachments and allows a single pick.
        if (attachmentItems2.size() > 0 && !isShareStory)
            for (CustomGalleryItem ee:attachmentItems2)
            {
                if (ee.mimeType != null && ee.mimeType.startsWith("file"))
                    tempAttachment.add(ee);
            }
        if (isShareStory)
            clearAttachments();
        i.putExtra("selected_list", tempAttachment);
        i.putExtra("isMultipleSelection", !isShareStory);
        i.putExtra("fromCompose",true);
        // Request code 8 must match the code used when handling the chooser result.
        startActivityForResult(i, 8);
    }
    private boolean checkProjectUploadAccess()
    {
        if(! Utility.canShowImage(activityRef.get()))
        {
            UiUtility.showAlertDialog(activityRef.get(), getString(R.string.str_not_logged_into_box), getString(R.string.str_not_configured));
            return false;
        }
        // Upload is allowed as soon as one selected team is open for uploads or is managed by the user.
        Project tempProject;
        // Starts true, so an empty selection, or teams found in neither cache, allow the upload.
        // When no team grants access, the result is false as soon as one restricted team was
        // checked.
        boolean hasAccess = true;
        for (String id : selectedProjectIds)
        {
            tempProject = MATeamsCache.getProject(id);
            // Falls back to the search results when the team is not in the main team cache.
            if(tempProject == null)
                tempProject = MATeamsCache.getProjectFromSearchList(id);
            if(tempProject != null)
            {
                // uploadAccess 1 limits uploads to the team creator, a domain admin or a team
                // admin; any other value allows everyone.
                if(tempProject.uploadAccess == 1)
                {
                    // && binds tighter than ||, so this reads as (user is the creator) || domain
                    // admin || team admin; a null felixId only rules out the creator test.
                    if(Engage.felixId != null && Engage.felixId.equals(tempProject.creatorID) || Utility.isDomainAdmin(activityRef.get()) || tempProject.isTeamAdmin)
                    {
                        hasAccess = true;
                        break;
                    }
                    else {
                        hasAccess =  false;
                    }
                }
                else {
                    hasAccess = true;
                    break;
                }
            }
        }
        if(! hasAccess)
        {
            UiUtility.showAlertDialog(activityRef.get(),getString(R.string.str_project_upload_disabled),"");
        }
        return hasAccess;
    }
    private void sendColleagueWallPost()
    {
        String errorMsgKey = "";
        int stringId;
        String messageText = UiUtility.getTextFromSpan(messageInput.getText());
        // A colleague must be chosen first, then non-empty text. Otherwise the matching error
        // toast is shown below.
        if (selectedUser != null){
            if (messageText != null && messageText.length() > 0){
                message = messageText;
                
                String feedtitle;
                if (galleryItems.size() > 0 || videoItems.size() > 0)
                {
                    // With an upload model the feed is built locally and handed to the upload
                    // queue. That queue sends the request, so this branch finishes and returns on
                    // its own.
                    if(uploadModel != null){ 
                        feedtitle = Utility.processFeedTitleJSON(selectedUser.name,selectedUser.id,Engage.myFullName, Utility.getFelixID(activityRef.get()), "", "WAL", "Android", "", "",messageText, "", feedId, hasSelectedNames());
                        buildAndMergeFeed(feedId, "WAL", Engage.myFullName, messageText, "", "", Utility.getFelixID(activityRef.get()), selectedUser.id, String.valueOf(System.currentTimeMillis()), "", "", feedtitle, getUserImageUrl(), "", "", "", "false", 0,
                                "false");
                        feed.feedRequestResponse = 1;
                        
                        MAUploadModel k = MAUploadModelQManager.getInstance().getModelById(uploadModel.modelId);
                        ((Feed) k.modelObj).feedMessage = messageText;
                        k.isSendClicked = true;
                        MAUploadModelQManager.getInstance().sendRequestForFeed(feed,fromPostDetail,isCampaignListReady);
                        FeedsCache.getInstance().addColleaguesFeed(feed, 0, true);
                        FeedsCache.getInstance().addFeed(feed, 0);
                        FeedsCache.getInstance().addWallFeed(feed, 0);
                        finishOrUpload();
                        return;
                        
                    }
                    else{
                        feed.feedRequestResponse = 1;    
                        Object[] values = Utility.getAttachmentIds(feed);
                        
                        @SuppressWarnings("unchecked")
                        ArrayList<String> attachmentNameId = (ArrayList<String>) values[1];
                        if(attachmentNameId != null && attachmentNameId.size() > 0){
                            if(attachmentItems2.size() > 0){
                                addAttachments(attachmentItems2);
                                
                                feedtitle = Utility.processFeedTitleJSON(selectedUser.name,selectedUser.id,Engage.myFullName, Utility.getFelixID(activityRef.get()), "", "WAL", "Android", "", "",messageText, "", feedId, hasSelectedNames());
                                buildAndMergeFeed(feedId, "WAL", Engage.myFullName, messageText, "", "", Utility.getFelixID(activityRef.get()), selectedUser.id, String.valueOf(System.currentTimeMillis()), "", "", feedtitle, getUserImageUrl(), "", "", "", "false", 0, "false");
                                MAUploadModel k = MAUploadModelQManager.getInstance().getModelById(uploadModel.modelId);
                                ((Feed) k.modelObj).feedMessage = messageText;
                                k.isSendClicked = true;
                            }   
                        }
                        else {  
                            String attachementId = (String) values[0];
                            RequestUtility.sendColleagueWallRequest(attachementId, messageText, selectedUser.id, feedId, getFirstImagePath(), getSelectedHashTags(), activityRef.get());                        
                        }           
                    }
                }
                else{
                    feedtitle = Utility.processFeedTitleJSON(selectedUser.name,selectedUser.id,Engage.myFullName, Utility.getFelixID(activityRef.get()), "", "WAL", "Android", "", "",messageText, "", feedId, hasSelectedNames());
                    buildAndMergeFeed(feedId, "WAL", Engage.myFullName, messageText, "", "", Utility.getFelixID(activityRef.get()), selectedUser.id, String.valueOf(System.currentTimeMillis()), "", "", feedtitle, getUserImageUrl(), "", "", "", "false", 0, "false");
                    FeedsCache.getInstance().addColleaguesFeed(feed, 0, true);
                    FeedsCache.getInstance().addWallFeed(feed, 0);
                    FeedsCache.getInstance().addFeed(feed, 0);
                    // "[]" sends an empty attachment list when no media is attached.
                    RequestUtility.sendColleagueWallRequest("[]", messageText, selectedUser.id, feedId, getFirstImagePath(), getSelectedHashTags(), activityRef.get()); 
                }
                // Reached by every branch except the upload-model branch, which has already
                // returned.
                finishOrUpload();
                return;
            }else {
                // Builds e.g. "<please enter> <message>" from two string resources joined by a
                // space.
                errorMsgKey = getString(R.string.please_enter)+" "+getString(R.string.message);
            }
        }else {
            stringId = R.string.select_a_colleague;
            errorMsgKey = getString(stringId);
        }
        Utility.showMandatoryFieldToast(activityRef.get(), errorMsgKey);
    }
    /**
     * Shows the GIF layout together with the footer when GIFs are available; otherwise hides the GIF layout,
     * and the footer too when {@code updateFooter} is set.
     */
    private void updateGifLayoutVisibility(boolean updateFooter) {
        int visibility;
        // Both the GIF feature flag and gifSelected must be set for the GIF layout to show.
        if (Engage.isGIFEnabled && gifSelected) {
            visibility = View.VISIBLE;
            findViewById(R.id.gif_layout).setVisibility(visibility);
            findViewById(R.id.gif_layout).setOnClickListener(activityRef.get());
        } else {
            visibility = View.GONE;
            findViewById(R.id.gif_layout).setVisibility(visibility);
            // When hiding without updateFooter, the footer keeps its current visibility.
            if (!updateFooter)
                return;
        }
        findViewById(R.id.footer_inner_layout).setVisibility(visibility);
    }
    private void updateActionButtonState(boolean isAttaching, boolean isSending) {
        // Only share type 230 drives the action button; every other type leaves it untouched.
        if (shareType != 230)
            return;
        Button actionButton = headerBar.getActionButton();
        if (actionButton == null)
            return;
        if (isAttaching) {
            // While attaching, the button is enabled only when at least one attachment exists and
            // it is still disabled.
            if (attachmentItems2.size() <= 0 || actionButton.isEnabled())
                return;
            actionButton.setEnabled(true);
            return;
        }
        // Disable the button only when it is enabled and, unless sending, no attachment is left.
        boolean keepState = isSending
        ? !actionButton.isEnabled()
        : !attachmentItems2.isEmpty() || !actionButton.isEnabled();
        if (keepState)
            return;
        // isAttaching is always false here, so this call only disables the button.
        actionButton.setEnabled(isAttaching);
    }
    private void sendDirectMessage(boolean isDraft) {
        ArrayList<EngageUser> users = selectedUsers;
        // Saved before recipients and text are checked, so the typed text is kept even when
        // sending is refused.
        Cache.lastComposeMsg = messageInput.getText();
        if (users != null && users.size() != 0) {
            if (attachmentItems.size() > 0) {

                // contains() keeps each attachment in feed.attachments only once, even if this
                // runs more than once.
                for (int i = 0; i < attachmentItems.size(); i++) {
                    CustomGalleryItem obj = attachmentItems.get(i);
                    if (! feed.attachments.contains(obj.attachmemt))
                        feed.attachments.add(obj.attachmemt);
                }
            }

            String messageText = getComposeText();
            feed.msgContentType = (messageInput.isRichTextEnabled() ? "RICH" : "PLAIN");
            String subject = "";
            // A subject is only read while the title area is shown; otherwise it is sent as "".
            if(contentLayout.getVisibility() == View.VISIBLE) {
                subject = ((EditText) findViewById(R.id.compose_title)).getText().toString().trim();
                subject = Utility.encodeTags(subject);
            }



            // Text made only of whitespace is rejected, but the untrimmed text is what gets sent.
            if (messageText != null && messageText.trim().length() > 0) {
                message = messageText;
                String feedtitle;
                if (galleryItems.size() > 0 || videoItems.size() > 0 || attachmentItems.size() > 0) {

                    if (uploadModel != null) {
                        feedtitle = Utility.processFeedTitleJSON("", "", Engage.myFullName, Utility.getFelixID(activityRef.get()), "", "LST", "Android", "", "", messageText, "", feedId, hasSelectedNames());
                        addDirectMessage2(feedId, Engage.myFullName, messageText, Utility.getFelixID(activityRef.get()), String.valueOf(System.currentTimeMillis()), feedtitle, getUserImageUrl(), getOtherUserNames(users), feed.msgContentType);
                        // addDirectMessage2 stores the message under feedId. feed is swapped for
                        // that cached object so the fields set below land on the entry the cache
                        // and the upload queue share.
                        feed = FeedsCache.getInstance().getFeed(feedId);
                        ((DirectMessage) feed).dmSubject = subject;
                        feed.gifList.clear();
                        feed.gifList.add(getFirstImagePath());
                        feed.feedRequestResponse = 1;
                        // Both flags take the same value: a message that needs acknowledgement
                        // starts out as acknowledged here.
                        feed.isAcknowledge = feed.isAcked = acknowledgeRequired;
                        ((DirectMessage) feed).setUserIDList(getUserIdsString(users));
                        ((DirectMessage) feed).isDraft = isDraft;
                        ((DirectMessage) feed).toUsers.clear();
                        ((DirectMessage) feed).toUsers.addAll(users);
                        feed.teamTypeRequest = extraReviewData;
                        Log.d("ShareScreen", "sendDirectMessage: " + ((DirectMessage)feed).toUsers.toString());
                        MAUploadModel k = MAUploadModelQManager.getInstance().getModelById(uploadModel.modelId);
                        ((Feed) k.modelObj).feedMessage = messageText;
                        k.isSendClicked = true;
                        MAUploadModelQManager.getInstance().sendRequestForFeed(feed,fromPostDetail,isCampaignListReady);
                        
                        // Drafts go to the draft list, everything else to the direct message list,
                        // always at position 0.
                        if(!isDraft)
                            FeedsCache.getInstance().addDirectMessage((DirectMessage)FeedsCache.getInstance().getFeed(feedId), 0);
                        else
                            FeedsCache.getInstance().addDirectMessagetoDraft((DirectMessage)FeedsCache.getInstance().getFeed(feedId), 0);

                    } else {
                        feed.feedRequestResponse = 1;
                        feed.isAcknowledge = feed.isAcked = acknowledgeRequired;

                        Object[] values = Utility.getAttachmentIds(feed);

                        @SuppressWarnings("unchecked")
                        ArrayList<String> attachmentNameId = (ArrayList<String>) values[1];
                        feedtitle = Utility.processFeedTitleJSON("", "", Engage.myFullName, Utility.getFelixID(activityRef.get()), "", "LST", "Android", "", "", messageText, "", feedId, hasSelectedNames());
                        addDirectMessage2(feedId, Engage.myFullName, messageText, Utility.getFelixID(activityRef.get()), String.valueOf(System.currentTimeMillis()), feedtitle, getUserImageUrl(), getOtherUserNames(users), feed.msgContentType);
                        ((DirectMessage) FeedsCache.getInstance().getFeed(feedId)).setUserIDList(getUserIdsString(users));

                        if (attachmentNameId != null && attachmentNameId.size() > 0) {
                            if (attachmentItems2.size() > 0) {
                                addAttachments(attachmentItems2);
                                MAUploadModel k = MAUploadModelQManager.getInstance().getModelById(uploadModel.modelId);
                                ((Feed) k.modelObj).feedMessage = messageText;
                                ((DirectMessage) feed).isDraft = isDraft;
                                k.isSendClicked = true;

                            }
                        } else {
                            // values[0] is the attachment id string passed to the request;
                            // values[1] above is the list of attachment names.
                            String attachementId = (String) values[0];
                            // The content type is only sent to servers that pass the version
                            // check; older servers get "".
                            RequestUtility.sendDirectMessageRequest(attachementId, messageText, users, feedId, getFirstImagePath(), subject, isDraft, activityRef.get(), Utility.isServerVersion13_00(activityRef.get())  ? feed.msgContentType : "", feed.isAcknowledge, extraReviewData);
                        }
                    }
                } else {
                    feedtitle = Utility.processFeedTitleJSON("", "", Engage.myFullName, Utility.getFelixID(activityRef.get()), "", "LST", "Android", "", "", messageText, "", feedId, hasSelectedNames());
                    addDirectMessage2(feedId, Engage.myFullName, messageText, Utility.getFelixID(activityRef.get()), String.valueOf(System.currentTimeMillis()), feedtitle, getUserImageUrl(), getOtherUserNames(users), feed.msgContentType);
                    ((DirectMessage) FeedsCache.getInstance().getFeed(feedId)).isAcknowledge = acknowledgeRequired;
                    ((DirectMessage) FeedsCache.getInstance().getFeed(feedId)).isAcked = acknowledgeRequired;
                    ((DirectMessage) FeedsCache.getInstance().getFeed(feedId)).setUserIDList(getUserIdsString(users));
                    ((DirectMessage) FeedsCache.getInstance().getFeed(feedId)).msgContentType = (messageInput.isRichTextEnabled() ? "RICH" : "PLAIN");

                    if(!isDraft)
                        FeedsCache.getInstance().addDirectMessage((DirectMessage)FeedsCache.getInstance().getFeed(feedId), 0);
                    else
                        FeedsCache.getInstance().addDirectMessagetoDraft((DirectMessage)FeedsCache.getInstance().getFeed(feedId), 0);
                    
                    // Nested ternary: a server passing the version check gets "RICH" or "PLAIN",
                    // any other server gets "".
                    RequestUtility.sendDirectMessageRequest("[]", messageText, users, feedId, getFirstImagePath(), subject, isDraft, activityRef.get(),Utility.isServerVersion13_00(activityRef.get())  ? messageInput.isRichTextEnabled()?"RICH" : "PLAIN" : "",acknowledgeRequired, extraReviewData);
                }
                
                
                finishOrUpload();
            }
            else{
                Utility.showMandatoryFieldToast(activityRef.get(), getString(R.string.direct_message_validity));
            }
        }
        else
            MAToast.makeText(activityRef.get(), getString(R.string.not_specified_recipients), Toast.LENGTH_SHORT);
    }

    private AutoCompleteTextView chipInputView;
    private boolean isFromShareIntent;
    private boolean isPostingInProgress;
    private Boolean isRichTextAllowed;
    Boolean isTemplateMode;
    String selectedTemplateId;
    private boolean isKeyboardVisible;
    int selectedTabIndex;
    // =========================================================================
    // Refresh state helpers
    // =========================================================================

    private void clearRefreshState() {
        isMention = false;
        submitComposedPost();
    }
    // =========================================================================
    // Comment edit
    // =========================================================================

    private void updateEditedComment() {
        String _msg = UiUtility.getTextFromSpan(messageInput.getText());
        // The content type picks the text sent: HTML from the editor when rich text is on,
        // otherwise the span text.
        currentComment.msgContentType = messageInput.isRichTextEnabled() ? "RICH" : "PLAIN";
        _msg = currentComment.msgContentType.equalsIgnoreCase("RICH") ? messageInput.getHtml() : _msg;

        String firstImagePath = getFirstImagePath();
        if (_msg != null && !_msg.isEmpty()) {
            message = _msg;
            message = Utility.decodeArrowTags(_msg);
            if (Utility.isNetworkAvailable(ShareScreen.this.activityRef.get())) {
                // Old text and edited flag are read before the comment is changed, so the request
                // gets the values from before this edit.
                String _oldMsg = currentComment.message;
                boolean _oldIsEdited = currentComment.isEdited;

                currentComment.gifList.clear();
                // The attachment list is rebuilt to hold at most the first image path, or nothing
                // when that path is empty.
                if (!firstImagePath.isEmpty()) {
                    currentComment.gifList.add(firstImagePath);
                }

                // The server receives the undecoded text, while the local copy below stores the
                // arrow-decoded text. The content type is sent only when the server version check
                // passes, otherwise an empty string.
                RequestUtility.sendEditCommentRequest(currentComment, _msg, _oldMsg, editAttachment, _oldIsEdited, ShareScreen.this.activityRef.get(), Utility.isServerVersion13_00(ShareScreen.this.activityRef.get()) ? currentComment.msgContentType : "");
                currentComment.message = message;

                // A parent id of "-1" marks a top-level comment; any other value means a reply
                // stored in its parent's child list.
                if (!currentComment.parentID.equals("-1")) {
                    if (currentFeed != null) {
                        Comment tempComment = currentFeed.getComment(currentComment.parentID);
                        // Finding the reply depends on Comment equality; when it is not found, the
                        // cached reply keeps its old text.
                        int commentIndex = tempComment.childCommentList.indexOf(currentComment);
                        if (commentIndex != -1) {
                            tempComment.childCommentList.get(commentIndex).message = currentComment.message;
                            tempComment.childCommentList.get(commentIndex).fullMessage = currentComment.getFullMessage(currentComment.fromUserId, currentComment.senderName, currentComment.message);
                            tempComment.childCommentList.get(commentIndex).isEdited = true;
                        }
                    } else {
                        // With no current feed, the parent is looked up in Cache.tempCommentList
                        // instead.
                        Comment tempComment = Cache.tempCommentList.getElement(currentComment.parentID);
                        int i = tempComment.childCommentList.indexOf(currentComment);
                        if (i != -1) {
                            tempComment.childCommentList.get(i).message = currentComment.message;
                            tempComment.childCommentList.get(i).fullMessage = currentComment.getFullMessage(currentComment.fromUserId, currentComment.senderName, currentComment.message);
                            tempComment.childCommentList.get(i).isEdited = true;
                        }
                    }
                } else {
                    if (currentFeed != null) {
                        currentFeed.editFeedComment(currentComment, true, currentComment.message);
                    } else {
                        int i = Cache.tempCommentList.indexOf(currentComment);
                        if (i != -1) {
                            Cache.tempCommentList.get(i).message = currentComment.message;
                            Cache.tempCommentList.get(i).fullMessage = currentComment.getFullMessage(currentComment.fromUserId, currentComment.senderName, currentComment.message);
                            Cache.tempCommentList.get(i).isEdited = true;
                        }
                    }
                    // Only the top-level branch calls finishOrUpload; both branches then call
                    // discardAndFinish.
                    finishOrUpload();
                }
                discardAndFinish();
            }
        } else {
            // A commentType of 1 asks for an answer rather than a comment.
            String msg = getString(R.string.please_enter) + " " + (currentComment.commentType == 1 ? getString(R.string.str_one_answer) : getString(R.string.comment));
            Utility.showMandatoryFieldToast(ShareScreen.this.activityRef.get(), msg);
        }
    }
    // =========================================================================
    // Project chips
    // =========================================================================
    private void addProjectId(String projectId) {
        // Null, empty, "-1" and already selected ids are skipped.
        if (projectId != null && !projectId.isEmpty() && !projectId.equals("-1") && !selectedProjectIds.contains(projectId)) {
            selectedProjectIds.add(projectId);
        }
    }
    private void refreshProjectChips() {
        // The wiki fragment wins over the blog settings fragment. Either one builds its own chips,
        // but only when there are selected ids.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("CreateWikiFragment");
        Fragment blogSettingFragment = getSupportFragmentManager().findFragmentByTag("BlogSettingFragment");

        // With no selected ids, the chips are rebuilt in this activity's chip group, even when a
        // fragment is present.
        if (fragment != null && !selectedProjectIds.isEmpty()) {
            ((CreateWikiFragment) fragment).addProjectChip();
        } else if (blogSettingFragment != null && !selectedProjectIds.isEmpty()) {
            ((BlogSettingFragment) blogSettingFragment).addProjectChip();
        } else {
            // Keep only the trailing input view, then rebuild the project chips in front of it
            AutoCompleteTextView recipientInput = (AutoCompleteTextView) ((ChipGroup) findViewById(R.id.inputChipGroup)).getChildAt(((ChipGroup) findViewById(R.id.inputChipGroup)).getChildCount() - 1);
            ((ChipGroup) findViewById(R.id.inputChipGroup)).removeAllViews();
            ((ChipGroup) findViewById(R.id.inputChipGroup)).addView(recipientInput);

            // selectedProjects is rebuilt to follow selectedProjectIds in the same order.
            selectedProjects.clear();

            for (String projectId : selectedProjectIds) {

                Project project = MATeamsCache.getProject(projectId);
                MentionModel mentionModel = new MentionModel(project.name, project.hasDefaultPhoto, false, project.profileImageUrl, project, false, project.teamHumanMention);
                selectedProjects.add(project);

                // The wiki and mention state is refreshed after each project is added, not once at
                // the end.
                updateWikiAndMentionState();
                addMentionChip(mentionModel, ((ChipGroup) findViewById(R.id.inputChipGroup)));
            }
        }
    }
    private void hideGifLayout() {
        findViewById(R.id.gif_layout).setVisibility(View.GONE);
        // Items from a template attachment are kept when the GIF layout is hidden.
        if (!fromTemplateAttachment) {
            gifItems.clear();
        }
        refreshAttachmentViews();
    }
    // =========================================================================
    // Feed edit
    // =========================================================================

    private void updateEditedFeed() {
        String _msg = UiUtility.getTextFromSpan(messageInput.getText());
        currentFeed.msgContentType = messageInput.isRichTextEnabled() ? "RICH" : "PLAIN";
        _msg = currentFeed.msgContentType.equalsIgnoreCase("RICH") ? messageInput.getHtml() : _msg;

        if (_msg != null && !_msg.isEmpty()) {
            message = _msg;
            message = Utility.decodeArrowTags(_msg);
            String firstImagePath = getFirstImagePath();

            // Without a network connection nothing is sent, no message is shown, and the screen
            // stays open.
            if (Utility.isNetworkAvailable(ShareScreen.this.activityRef.get())) {
                String _msgTemp = currentFeed.feedMessage;
                boolean isEdited = currentFeed.isEdited;
                currentFeed.gifList.clear();
                if (!firstImagePath.isEmpty()) {
                    currentFeed.gifList.add(firstImagePath);
                }

                // The request takes its flags as the strings "true" and "false".
                RequestUtility.sendEditFeedRequest(currentFeed, _msg,
                        _msgTemp, currentFeed instanceof DirectMessage ? "true" : "false",
                        isProject ? "true" : "false", projectId,
                        isColleague ? "true" : "false",
                        isEdited, ShareScreen.this.activityRef.get(), Utility.isServerVersion13_00(ShareScreen.this.activityRef.get()) ? currentFeed.msgContentType : "");

                if (currentFeed instanceof DirectMessage) {
                    currentFeed.feedMessage = message;
                    FeedsCache.getInstance().editDirectMessage((DirectMessage) currentFeed, true, currentFeed.feedMessage);
                } else {
                    currentFeed.feedMessage = message;
                    // A project feed is edited in the global feed cache and in the project's own
                    // list.
                    if (isProject) {
                        FeedsCache.getInstance().editFeed(currentFeed, true, currentFeed.feedMessage);
                        Project p = MATeamsCache.getProject(projectId);
                        p.editProjectFeed(currentFeed, true, currentFeed.feedMessage);
                    } else if (isColleague) {
                        // The extra flag tells whether the colleague wall belongs to
                        // ColleagueProfileView.felixId.
                        FeedsCache.getInstance().editColleaguesFeed(currentFeed, true, currentFeed.toUserId.equals(ColleagueProfileView.felixId), currentFeed.feedMessage);
                    } else {
                        FeedsCache.getInstance().editFeed(currentFeed, true, currentFeed.feedMessage);
                        // A WAL feed whose toUserId equals Engage.felixId is also updated in the
                        // wall cache.
                        if (currentFeed.feedType.equals("WAL") && currentFeed.toUserId.equals(Engage.felixId)) {
                            FeedsCache.getInstance().editWallFeed(currentFeed, true, currentFeed.feedMessage);
                        }
                    }
                }
                finishOrUpload();
            }
        } else {
            String msg = getString(R.string.please_enter) + " " + getString(R.string.message);
            Utility.showMandatoryFieldToast(ShareScreen.this.activityRef.get(), msg);
        }
    }

    /**
     * Rebuilds every preview row from the two lists on each call, after clearing the container.
     * Call it after any change to attachmentItems2 or gifItems so rows and index tags stay in
     * step.
     */
    private void refreshAttachmentViews() {
        ((ScrollView) findViewById(R.ViewIds.horizontal_scrollview)).isSmoothScrollingEnabled();
        LinearLayout containerLayout = (LinearLayout) findViewById(R.ViewIds.container_layout);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerLayout.removeAllViews();
        // In template mode the attachment area stays visible even when both lists are empty.
        if(attachmentItems2.isEmpty() && gifItems.isEmpty() && !fromTemplateAttachment && templatename==null){
            findViewById(R.ViewIds.share_attachment_item).setVisibility(View.GONE);
        }else{
            findViewById(R.ViewIds.share_attachment_item).setVisibility(View.VISIBLE);
        }
        Log.d("ShareScreen", "horizontalGalleryList size: " + attachmentItems2.size());
        // Sizes are converted from dp once per refresh. activityRef must still hold the activity
        // while this runs.
        final int sizeIcon = UiUtility.dpToPx(activityRef.get(), 50);
        final int sizeProgress = UiUtility.dpToPx(activityRef.get(), 60);
        final int padding10 = UiUtility.dpToPx(activityRef.get(), 10);
        final int radius5 = UiUtility.dpToPx(activityRef.get(), 5);
        final int height320 = UiUtility.dpToPx(activityRef.get(), 320);

        // Only cleared here; nothing in this method sets it back to true.
        if(gifItems.isEmpty() && attachmentItems2.isEmpty()){
            attachmentsVisible = false;
        }
        for (int i = 0; i < attachmentItems2.size(); i++) {

            View view;
            //audio document
            if(attachmentItems2.get(i).mimeType.startsWith("audio") || (fromTemplateAttachment && templatename.equalsIgnoreCase("audio"))) {
                view = inflater.inflate(R.layout.audio_preview_common_layout, null);

                final CardView cardView=new CardView(this);
                cardView.setRadius(6);
                cardView.setCardElevation(4.0f);
                cardView.setUseCompatPadding(true);
                LinearLayout.LayoutParams cardViewLayparam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                cardViewLayparam.setMargins(20, 0,20,0);
                cardView.setLayoutParams(cardViewLayparam);
                cardView.addView(view);
                containerLayout.addView(cardView);

                final TextView startDurationTxt = view.findViewById(R.ViewIds.start_duration_txt);
                final TextView totalDurationTxt = view.findViewById(R.ViewIds.total_duration_txt);
                final ImageView backward = view.findViewById(R.ViewIds.backward);
                final ImageView forward = view.findViewById(R.ViewIds.forward);
                final TextView imgPlay= view.findViewById(R.ViewIds.img_play);
                final SeekBar seekBar = view.findViewById(R.ViewIds.seekBar);

                // A duration of "0" is shown as the default time text instead.
                totalDurationTxt.setText("- " + (attachmentItems2.get(i).duration.equalsIgnoreCase("0") ? getString(R.string.str_default_time) : attachmentItems2.get(i).duration));

                final TextView deleteSelected = (TextAwesome) view.findViewById(R.ViewIds.deleteSelected);
                final ImageView statusView = (ImageView) view.findViewById(R.ViewIds.att_status);

                deleteSelected.setVisibility(View.VISIBLE);
                // The item index is the tag on every control of the card. This lets the activity's
                // shared click handler find which item was touched.
                deleteSelected.setTag(i);
                deleteSelected.setOnClickListener(this);

                // A new player is made for each audio card but stored in the one field. After the
                // loop the field holds the player of the last audio card, and the listeners below
                // read the field, not a per-card player.
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                imgPlay.setTag(i);
                backward.setTag(i);
                forward.setTag(i);
                seekBar.setTag(i);
                totalDurationTxt.setTag(i);
                view.setId(i);



                imgPlay.setOnClickListener(new AudioPlayClickListener(this, imgPlay, forward, backward, seekBar, startDurationTxt, totalDurationTxt));

                // On completion this resets the controls held in the activity fields (seekBar,
                // charCountView, currentTimeText, headerTitle), not the widgets of this card.
                // headerTitle's tag must hold the Integer index of the item whose duration is
                // shown again.
                mediaPlayer.setOnCompletionListener(mp -> {

                    if (charCountView != null) {
                        mediaPlayer.reset();
                        ShareScreen.this.seekBar.setProgress(0);
                        charCountView.setText(getString(R.string.fas_fa_play));
                        currentTimeText.setText(getString(R.string.str_default_time));
                        headerTitle.setText("- " + attachmentItems2.get((Integer) headerTitle.getTag()).duration);
                        isCoworkerSelected = true;
                    }
                });

                backward.setOnClickListener(new ShareScreenClickListener(this, 0));
                forward.setOnClickListener(new ShareScreenClickListener2(this, 1));

                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Seeks only for the card whose tag matches the active seekBar field, or
                        // when no field is set yet. It also seeks only for user drags (fromUser), so
                        // progress set from code does not seek the player again.
                        if (ShareScreen.this.seekBar == null || seekBar.getTag() == ShareScreen.this.seekBar.getTag()) {
                            if (mediaPlayer != null) {
                                if (fromUser) {
                                    mediaPlayer.seekTo(progress);
                                }
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });

                Attachment attachment = attachmentItems2.get(i).attachmemt;
                // Statuses 2 and 3 show the tappable status icon. Any status other than 1, 2 or 3
                // counts as still transferring: its progress row is tagged with viewId and handed
                // to the queue manager to update. A null attachment shows neither.
                if (attachment != null && (attachment.status == 2 || attachment.status == 3)) {
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setTag(i);
                    statusView.setOnClickListener(this);
                } else {
                    statusView.setVisibility(View.GONE);
                }
                LinearLayout progress = (LinearLayout) view.findViewById(R.ViewIds.attachment_progress);
                if (attachment != null) {
                    if (!(attachment.status == 1 || attachment.status == 2 || attachment.status == 3)) {
                        progress.setTag(attachment.viewId);
                        TransactionQManager.getInstance().setProgressView(attachment, attachment.task, progress);
                        progress.setVisibility(View.VISIBLE);
                    } else {
                        progress.setVisibility(View.GONE);
                    }

                } else {
                    progress.setVisibility(View.GONE);
                }
                if (attachment != null) {
                    // The card is tagged with customGalleryItemId so it can be found by item
                    // rather than by position.
                    cardView.setTag(attachment.customGalleryItemId);
                }
            }else{

                view = inflater.inflate(R.layout.gallery_item_share_screen, null);
                view.setPadding(15,15,15,15);
                SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.ViewIds.imgView);
                ImageView playImage = (ImageView) view.findViewById(R.ViewIds.play_image);
                TextView deleteSelected = (TextAwesome) view.findViewById(R.ViewIds.deleteSelected);
                TextView filename = (TextView) view.findViewById(R.ViewIds.filename);
                ImageView imgStatus = (ImageView) view.findViewById(R.ViewIds.att_status);
                View imgQueue = view.findViewById(R.ViewIds.imgQueue);

                imgQueue.setVisibility(View.GONE);

                containerLayout.addView(view);
                imageView.setTag(i);
                imageView.setOnClickListener(this);
                view.findViewById(R.ViewIds.item_info).setOnClickListener(this);
                view.findViewById(R.ViewIds.item_info).setTag(i);
                deleteSelected.setTag(i);
                deleteSelected.setOnClickListener(this);
                // A failure on one item is only printed; the loop goes on, leaving that row as far
                // as it was built.
                try {
                    String mime = attachmentItems2.get(i).mimeType;
                    if (mime != null) {
                        // Anything that is neither image nor video becomes a file card showing
                        // name and size, with rounding cleared and a 5 dp corner radius. Images
                        // and videos instead get a 320 dp full-width preview and a larger progress
                        // ring.
                        if (!mime.startsWith("video") && !mime.equalsIgnoreCase("video") &&
                                !mime.equalsIgnoreCase("image") && !mime.startsWith("image")) {
                            ((TextView) view.findViewById(R.ViewIds.file_name_attachment)).setText(attachmentItems2.get(i).fileName);
                            ((TextView) view.findViewById(R.ViewIds.file_size_attachment)).setText(FileUtility.getFileSize(attachmentItems2.get(i).fileSize));
                            view.findViewById(R.ViewIds.file_name_attachment).setVisibility(View.VISIBLE);
                            (view.findViewById(R.ViewIds.file_size_attachment)).setVisibility(View.VISIBLE);
                            ((CardView) (view.findViewById(R.ViewIds.container))).setCardBackgroundColor(ContextCompat.getColor(activityRef.get(), R.color.about_screen_bg_color));
                            ((CardView)(view.findViewById(R.ViewIds.container))).setRadius(radius5);
                            imageView.getHierarchy().setRoundingParams(null);
                            (view.findViewById(R.ViewIds.item_info)).setPadding(padding10, padding10, padding10, padding10);
                        }else{
                            RelativeLayout relativeProgress = (RelativeLayout) view.findViewById(R.ViewIds.progress_bg);
                            ProgressBar progressBar = (ProgressBar) view.findViewById(R.ViewIds.progress_bar);
                            TextView progress_bar_unit = (TextView) view.findViewById(R.ViewIds.progress_bar_unit);
                            relativeProgress.getLayoutParams().height =   sizeIcon;
                            relativeProgress.getLayoutParams().width =sizeIcon;
                            progressBar.getLayoutParams().height = sizeProgress;
                            progressBar.getLayoutParams().width = sizeProgress;
                            progress_bar_unit.setTextSize(15);
                            imageView.getLayoutParams().height = height320;
                            imageView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                            (view.findViewById(R.ViewIds.file_name_attachment)).setVisibility(View.GONE);
                            (view.findViewById(R.ViewIds.file_size_attachment)).setVisibility(View.GONE);
                        }
                        if (mime.startsWith("video") || mime.equalsIgnoreCase("video")) {
                            playImage.setVisibility(View.VISIBLE);
                        } else {
                            playImage.setVisibility(View.GONE);
                        }
                        if (mime.startsWith("video") || mime.startsWith("image") || mime.equalsIgnoreCase("image")) {
                            filename.setVisibility(View.GONE);
                        } else {
                            filename.setVisibility(View.GONE);
                            filename.setText(attachmentItems2.get(i).fileName);
                        }
                    }
                    Attachment attachment = attachmentItems2.get(i).attachmemt;
                    if (attachment != null && (attachment.status == 2 || attachment.status == 3)) {
                        imgStatus.setVisibility(View.VISIBLE);
                        imgStatus.setTag(i);
                        imgStatus.setOnClickListener(this);
                    } else {
                        imgStatus.setVisibility(View.GONE);
                    }
                    LinearLayout progress = (LinearLayout) view.findViewById(R.ViewIds.attachment_progress);
                    if (attachment != null) {
                        if (!(attachment.status == 1 || attachment.status == 2 || attachment.status == 3)) {
                            progress.setTag(attachment.viewId);
                            TransactionQManager.getInstance().setProgressView(attachment, attachment.task, progress);
                            progress.setVisibility(View.VISIBLE);
                        } else {
                            progress.setVisibility(View.GONE);
                        }

                    } else {
                        progress.setVisibility(View.GONE);
                    }
                    if (attachment != null) {
                        view.setTag(attachment.customGalleryItemId);
                    }


                    imageView.setVisibility(View.VISIBLE);
                    deleteSelected.setVisibility(View.VISIBLE);
                    if (mime != null && (mime.startsWith("video") || mime.startsWith("image") || mime.equalsIgnoreCase("image") || mime.equalsIgnoreCase("video"))) {
                        String url = "";
                        if (attachmentItems2.get(i).sdcardPath.startsWith("http")) {
                            if (attachmentItems2.get(i).attachmemt != null && attachmentItems2.get(i).attachmemt.previewURL != null && !attachmentItems2.get(i).attachmemt.previewURL.isEmpty()) {
                                url = attachmentItems2.get(i).attachmemt.previewURL;
                            } else
                                url = attachmentItems2.get(i).sdcardPath;
                        } else
                            url = "file://" + attachmentItems2.get(i).sdcardPath;

                        // The aspect ratio is applied on intermediate images too, so a progressive
                        // load resizes the view before the final image arrives.
                        ControllerListener controllerListener = new BaseControllerListener() {
                            @Override
                            public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                                super.onFinalImageSet(id, imageInfo, animatable);
                                ShareScreen.setImageAspectRatio(ShareScreen.this, imageView, (ImageInfo) imageInfo);
                            }

                            @Override
                            public void onIntermediateImageSet(String id, Object imageInfo) {
                                super.onIntermediateImageSet(id, imageInfo);
                                ShareScreen.setImageAspectRatio(ShareScreen.this, imageView, (ImageInfo) imageInfo);
                            }
                        };

                        // Passing the old controller lets Fresco reuse it for this view.
                        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequest.fromUri(url)).setOldController(imageView.getController()).setControllerListener(controllerListener).build();
                        imageView.setController(controller);


                    } else {
                        // Non-media files show a placeholder icon chosen by file extension instead
                        // of a loaded image.
                        String extension = FileUtility.getExtentionOfFile(attachmentItems2.get(i).fileName);
                        int resource = FileUtility.getImageForExtension(extension);
                        imageView.getHierarchy().setPlaceholderImage(getResources().getDrawable(resource));

                    }
                    Log.d("ShareScreen", "File: file://" + attachmentItems2.get(i).sdcardPath + ":no:" + (i));

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        // GIF rows are always added after all attachment rows.
        for (CustomGalleryItem item : gifItems) {
            View view=inflater.inflate(R.layout.gallery_item_share_screen, null);

            SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.ViewIds.imgView);
            view.setPadding(15,15,15,15);
            View imgQueue = view.findViewById(R.ViewIds.imgQueue);
            imgQueue.setVisibility(View.GONE);
            view.findViewById(R.ViewIds.gif_text).setVisibility(View.VISIBLE);
            RelativeLayout relativeProgress = (RelativeLayout) view.findViewById(R.ViewIds.progress_bg);
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.ViewIds.progress_bar);
            TextView progress_bar_unit = (TextView) view.findViewById(R.ViewIds.progress_bar_unit);
            relativeProgress.getLayoutParams().height =   sizeIcon;
            relativeProgress.getLayoutParams().width =sizeIcon;
            progressBar.getLayoutParams().height = sizeProgress;
            progressBar.getLayoutParams().width = sizeProgress;
            progress_bar_unit.setTextSize(15);
            imageView.getLayoutParams().height = UiUtility.dpToPx(activityRef.get(), 320);
            imageView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

            imageView.setVisibility(View.VISIBLE);
            TextView deleteGallery = (TextAwesome) view.findViewById(R.ViewIds.deleteSelected);
            // GIF delete buttons carry the item itself under the deleteSelected key, while
            // attachment delete buttons carry the plain index tag. The shared click handler can
            // tell the two kinds apart by which tag is present.
            deleteGallery.setTag(R.ViewIds.deleteSelected, item);
            deleteGallery.setOnClickListener(this);
            GenericDraweeHierarchy hierarchy =  imageView.getHierarchy();
            hierarchy.setProgressBarImage(R.drawable.gif_loading_small);
            ControllerListener controllerListener = new BaseControllerListener() {
                @Override
                public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                    super.onFinalImageSet(id, imageInfo, animatable);
                    ShareScreen.setImageAspectRatio(ShareScreen.this, imageView,(ImageInfo) imageInfo);
                }

                @Override
                public void onIntermediateImageSet(String id, Object imageInfo) {
                    super.onIntermediateImageSet(id, imageInfo);
                    ShareScreen.setImageAspectRatio(ShareScreen.this, imageView,(ImageInfo) imageInfo);
                }
            };
            // Autoplay starts the GIF animation once it has loaded.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(item.sdcardPath).setAutoPlayAnimations(true).setControllerListener(controllerListener).build();
            imageView.setHierarchy(hierarchy);
            imageView.setController(controller);
            containerLayout.addView(view);
            imageView.setOnClickListener(new DispatchClickListener7(this, item, 5));
        }

        AppCompatButton addContentBtn = findViewById(R.ViewIds.addContentBtn);
        MAThemeUtil.INSTANCE.setViewBackgroundColor(addContentBtn, ContextCompat.getColor(activityRef.get(), R.color.home_text_color));

        // The button shows only in template mode. With nothing picked it offers to add podcasts
        // for audio, videos for video, and photos for any other template. Once anything is picked
        // it offers to add more of the same kind.
        if(fromTemplateAttachment||templatename!=null) {
            addContentBtn.setVisibility(View.VISIBLE);
            addContentBtn.setText(attachmentItems2.isEmpty() && gifItems.isEmpty() ? (templatename.equalsIgnoreCase("audio") ? getString(R.string.str_add_podcast) : (templatename.equalsIgnoreCase("video") ? String.format(getString(R.string.add_format),getString(R.string.videos)) : String.format(getString(R.string.add_format),getString(R.string.str_photos)))) : (templatename.equalsIgnoreCase("audio") ? String.format(getString(R.string.str_add_more_string),getString(R.string.audio)) : (templatename.equalsIgnoreCase("video") ? String.format(getString(R.string.str_add_more_string),getString(R.string.videos)) : String.format(getString(R.string.str_add_more_string),getString(R.string.str_photos)))));
            addContentBtn.setOnClickListener(new ViewClickDispatcher3(this, 8));
        }else{
            addContentBtn.setVisibility(View.GONE);
        }
    }
    /**
     * Removing all children drops the old chips. The autocomplete input is looked up first and put
     * back as the first child, then one chip per selected user follows it. selectedUsers must not
     * be null.
     */
    private void addMentionChips(ChipGroup mentionLayout) {
        AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) mentionLayout.findViewById(R.ViewIds.autoCompleteTextView);
        mentionLayout.removeAllViews();
        mentionLayout.addView(autoCompleteTextView);
        MModelVector<EngageUser> selectedListVector = new MModelVector<>();
        selectedListVector.addAll(selectedUsers);
        for (MentionModel model : MentionMultiAutoCompleteTextView.getCollegueMentionModel(selectedListVector)) {
            addMentionChip(model,mentionLayout);
        }
    }
    private void hideRichTextBar() {
        findViewById(R.ViewIds.rich_text_bar_plus_btn).setVisibility(View.GONE);
        findViewById(R.ViewIds.dividerH).setVisibility(View.GONE);
    }
    private void updateFeedMessage() {
        String messageToSend = UiUtility.getTextFromSpan(messageInput.getText());
        // Blank text sends nothing and leaves the screen open.
        if (messageToSend != null && messageToSend.length() > 0) {
            message = messageToSend;
            // The request, the action and the cache all get the text with tags decoded from the
            // input's spans.
            message = Utility.decodeTags(messageToSend);
            RequestUtility.sendUpdateFeedActionMessageRequest(activityRef.get(), currentFeed.feedId, message);
            // currentFeed must be a DirectMessage here. isEdited is set only when the feed has an
            // action to hold the new message. The cache edit and finishOrUpload run either way.
            FeedActions feedActions = ((DirectMessage) currentFeed).feedAction;
            if (feedActions != null) {
                feedActions.setMessage(message);
                ((DirectMessage) currentFeed).isEdited = true;
            }
            FeedsCache.getInstance().approvalMessageEdit(((DirectMessage) currentFeed), true, message);
            finishOrUpload();
        }
    }
    /**
     * userIds is a comma-separated id list. Each id appends one name, using the unknown string
     * when the colleague is not cached, so names follow id order. Example: for "7,8,9" sent by 8,
     * three names are added, then id 8 is removed, and its name is removed only if 8 is cached.
     */
    private void resolveRecipientNames(String userIds) {
        MUser user;
        DirectMessage feed = (DirectMessage) currentFeed;
        Vector usersList = Utility.decodeString(userIds, ",");
        for (int userIndex = 0; userIndex < usersList.size(); userIndex++) {
            MUser colleague = MAColleaguesCache.getColleague(usersList.get(userIndex).toString());
            if (colleague != null) {
                user = colleague;
            } else {
                user = null;
            }
            feed.addUserNameToList(user != null ? user.name : EngageApp.baseAppIntsance.get().getApplicationContext().getResources().getString(R.string.unknown));
        }
        feed.setUserIDList(TextUtils.join(",", feed.toUserIDList) + "," + userIds);
        String fromUserId = feed.fromUserId;
        if (fromUserId != null) {
            feed.removeIdFromUserIDList(fromUserId);
            MUser colleague = MAColleaguesCache.getColleague(feed.fromUserId);
            if (colleague != null) {
                feed.removeNameFromUserNameList(colleague.name);
            }
        }
    }

    boolean isDirectMessage2 = false;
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
        popupWindow.showAtLocation((View) findViewById(R.id.image_action_btn), Gravity.END | Gravity.TOP, (int) getResources().getDimension(R.dimen.arrow_padding),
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
            MAToast.makeText(this, R.string.str_plz_select_team, Toast.LENGTH_SHORT);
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
                discardAndFinish();
            }

            return;
        }
        MAToast.makeText(this,errorStringId, Toast.LENGTH_SHORT);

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

    private void submitIdea() {
        escapedTitle = ((EditText) findViewById(R.id.compose_title)).getText().toString();
        Project tempProject = null;
        // Only the first selected project is used. It is looked up in MATeamsCache first and then
        // in searchProjectsList, so tempProject can still be null here.
        if (selectedProjectIds.size() > 0) {
            tempProject = MATeamsCache.getProject(selectedProjectIds.get(0));
            if (tempProject == null)
                tempProject = MATeamsCache.searchProjectsList.getElement(selectedProjectIds.get(0));
        }
        String html = messageInput.getHtml();

        // The title is rejected only when it is non-null and blank after trimming. A title of "
        // " stops submission with a toast.
        if (escapedTitle != null && escapedTitle.trim().length() == 0) {
            Utility.showMandatoryFieldToast(activityRef.get(), getString(R.string.title_cant_be_blank));
            return;
        }
        // A null or empty description stops submission with a toast. The description is taken as
        // HTML from the editor, so a description of spaces only still has length and passes.
        if (html == null || html.length() <= 0) {
            Utility.showMandatoryFieldToast(activityRef.get(), getString(R.string.desc_cant_be_blank));
            return;
        }
        message = html;

        // With no photos or videos the idea is posted at once. The caches get a local copy at
        // position 0 and the request carries the empty list "[]" as its attachment ids.
        if (galleryItems.size() <= 0 && videoItems.size() <= 0) {
            // The project suffix and the alternate string are used only when a project with a
            // non-empty name was found. Otherwise the header ends after the plain "submitted"
            // text.
            String headerText = "<font color='" + Constants.COLOR_BLACK + "'><b>" + Engage.myFullName + "</b></font> " + ("<font color='" + Constants.COLOR_FEED_TEXT + "'>") + getString(tempProject != null && !tempProject.name.isEmpty() ? R.string.submitted_new_idea1 : R.string.submitted_new_idea) + (tempProject != null && !tempProject.name.isEmpty() ? "  in <font color='" + Constants.COLOR_BLACK + "'><b>" + UiUtility.formatConversation(tempProject.id, tempProject.name) + "</b></font> " + "</font>" : "");

            buildAndMergeFeed(feedId, "GRP", Engage.myFullName, Utility.decodeUnicode(html), "", "", Utility.getFelixID(activityRef.get()), "", String.valueOf(System.currentTimeMillis()), "N", "I", headerText, getUserImageUrl(), "0", "Y", "Y", "N", 1, "Y");
            if (tempProject != null)
                feed.convId = tempProject.id;
            FeedsCache.getInstance().addFeed(feed, 0);
            FeedsCache.getInstance().addWallFeed(feed, 0);
            RequestUtility.sendIdeaRequest("[]", Utility.encodeChars(html), escapedTitle, "false", feedId, activityRef.get(), ideaCampaignId, tempProject != null ? tempProject.id : null);
            finishOrUpload();
            return;
        }

        if (uploadModel == null) {
            feed.feedRequestResponse = 1;
            // Element 0 of the result is passed to the request as the attachment id string.
            // Element 1 is the list that decides between the upload path and the direct request.
            Object[] attachmentResult = Utility.getAttachmentIds(feed);
            ArrayList<String> array = (ArrayList<String>) attachmentResult[1];
            if (array != null && array.size() > 0) {
                if (attachmentItems2.size() > 0) {
                    addAttachments(attachmentItems2);
                    String headerText = "<font color='" + Constants.COLOR_BLACK + "'><b>" + Engage.myFullName + "</b></font> " + ("<font color='" + Constants.COLOR_FEED_TEXT + "'>") + getString(tempProject != null && !tempProject.name.isEmpty() ? R.string.submitted_new_idea1 : R.string.submitted_new_idea) + (tempProject != null && !tempProject.name.isEmpty() ? "  in <font color='" + Constants.COLOR_BLACK + "'><b>" + UiUtility.formatConversation(tempProject.id, tempProject.name) + "</b></font> " + "</font>" : "");

                    buildAndMergeFeed(feedId, "GRP", Engage.myFullName, Utility.decodeUnicode(html), "", "", Utility.getFelixID(activityRef.get()), "", String.valueOf(System.currentTimeMillis()), "N", "I", headerText, getUserImageUrl(), "0", "Y", "Y", "N", 1, "Y");
                    feed.ideaTitle = escapedTitle;
                    feed.ideaCampId = ideaCampaignId;
                    if (tempProject != null)
                        feed.convId = tempProject.id;
                    MAUploadModel model = MAUploadModelQManager.getInstance().getModelById(uploadModel.modelId);
                    ((Feed) model.modelObj).feedMessage = html;
                    model.isSendClicked = true;
                }
            } else {
                // No pending attachment ids remain, so the idea is sent with the ids from element
                // 0.
                RequestUtility.sendIdeaRequest((String) attachmentResult[0], Utility.encodeChars(html), escapedTitle, "false", feedId, activityRef.get(), ideaCampaignId, tempProject != null ? tempProject.id : null);
            }
        } else {
            String headerText = "<font color='" + Constants.COLOR_BLACK + "'><b>" + Engage.myFullName + "</b></font> " + ("<font color='" + Constants.COLOR_FEED_TEXT + "'>") + getString(tempProject != null && !tempProject.name.isEmpty() ? R.string.submitted_new_idea1 : R.string.submitted_new_idea) + (tempProject != null && !tempProject.name.isEmpty() ? "  in <font color='" + Constants.COLOR_BLACK + "'><b>" + UiUtility.formatConversation(tempProject.id, tempProject.name) + "</b></font> " + "</font>" : "");

            buildAndMergeFeed(feedId, "GRP", Engage.myFullName, Utility.decodeUnicode(html), "", "", Utility.getFelixID(activityRef.get()), "", String.valueOf(System.currentTimeMillis()), "N", "I", headerText, getUserImageUrl(), "0", "Y", "Y", "N", 1, "Y");
            feed.ideaTitle = escapedTitle;
            feed.ideaCampId = ideaCampaignId;
            feed.feedRequestResponse = 1;
            if (tempProject != null)
                feed.convId = tempProject.id;
            MAUploadModel model = MAUploadModelQManager.getInstance().getModelById(uploadModel.modelId);
            // The queued upload model may already be gone. It is updated and marked as sent only
            // if it is still present.
            if (model != null) {
                ((Feed) model.modelObj).feedMessage = html;
                model.isSendClicked = true;
            }
            // The feed is queued for sending before it is added to the caches.
            MAUploadModelQManager.getInstance().sendRequestForFeed(feed, fromPostDetail, isCampaignListReady);
            FeedsCache.getInstance().addFeed(feed, 0);
            FeedsCache.getInstance().addWallFeed(feed, 0);
        }
        finishOrUpload();
    }
    private void hideTeamSelector() {
        findViewById(R.id.team_people_selector_layout).setVisibility(View.GONE);
        setupShareViews();
        // Hiding the selector marks this as a team share. That in turn decides whether the first
        // selected project id goes with the campaign.
        isTeamShare = true;
    }
    private void showCreateWikiFragment() {
        headerBar.removeAllActionTextViews();
        // With pending changes the title and action become edit and save. Otherwise the header
        // shows create and a "Next >" button.
        headerBar.setActivityName(getString(hasPendingChanges2 ? R.string.str_edit_properties : R.string.create_a_wiki), activityRef.get(), true, true);
        if (hasPendingChanges2) {
            headerBar.setLastActionTextBtn(R.string.str_save_details, getString(R.string.str_save_details), activityRef.get());
        } else headerBar.setTextButtonAction(R.string.str_next, getString(R.string.str_next) + " >", activityRef.get());

        getSupportFragmentManager().beginTransaction().replace(R.id.blog_setting_container, CreateWikiFragment.Companion.getObject(), "CreateWikiFragment").commit();
        findViewById(R.id.blog_setting_container).setVisibility(View.VISIBLE);
        // The container is tagged with postType so that its click listener can read it.
        findViewById(R.id.blog_setting_container).setTag(postType);
        findViewById(R.id.blog_setting_container).setOnClickListener(AlertPreviewClickListener.INSTANCE);
    }
    private void sendIdeaCampaign() {
        String caption = ((EditText) findViewById(R.id.compose_title)).getText().toString();
        String html = messageInput.getHtml();
        if (Utility.isNetworkAvailable(activityRef.get())) {
            // With attachments, the caption, message and project go onto the queued upload model
            // instead of a direct request.
            if (attachmentItems2.size() > 0) {
                addAttachments(attachmentItems2);
                buildAndMergeFeed(feedId, "GRP", Engage.myFullName, html, "", "", Utility.getFelixID(activityRef.get()), "", String.valueOf(System.currentTimeMillis()), "", "S", caption, getUserImageUrl(), "", "", "", "false", 0, "false");
                MAUploadModel model = MAUploadModelQManager.getInstance().getModelById(uploadModel.modelId);
                ((Feed) model.modelObj).feedMessage = html;
                ((Feed) model.modelObj).convId = isTeamShare ? selectedProjectIds.get(0) : "";
                model.isSendClicked = true;
            } else {
                RequestUtility.sendIdeaCampaignRequest("", caption, html, isTeamShare ? selectedProjectIds.get(0) : "", activityRef.get());
            }
            discardAndFinish();
        }
    }
    /**
     * Returns true when no comment was found, so a true result means failure. The feed falls back
     * to FeedsCache.tempFeed, and the comment falls back to Cache.tempCommentList.
     */
    private boolean storeCommentFromId2(String feedId, String commentId) {
        currentFeed = FeedsCache.getInstance().getFeed(feedId);
        if (currentFeed == null)
            currentFeed = FeedsCache.tempFeed;

        if (currentFeed != null)
            currentComment = currentFeed.getComment(commentId);
        if (currentComment == null)
            if (!Cache.tempCommentList.isEmpty())
                currentComment = Cache.tempCommentList.getElement(commentId);
        Log.d("ShareScreen", "storeCommentFromId()" + currentFeed + " , " + currentComment);
        return currentComment == null;
    }
    private void shareNote() {
        // Without a network this method does nothing and the screen stays open.
        if (Utility.isNetworkAvailable(activityRef.get())) {
            // selectedIndex 1 maps to "3", 2 maps to "8", and any other value maps to "2".
            final String share_as_opt_id = selectedIndex == 1 ? "3" : (selectedIndex == 2 ? "8" : "2");
            String caption = ((EditText) findViewById(R.id.compose_title)).getText().toString();
            String content = messageInput.getText().toString().trim();

            // The ids of the selected users are sent as one comma-joined string. For two users
            // with ids "a" and "b" this is "a,b", and with no users it is "".
            ArrayList<String> array = new ArrayList<>();
            for (EngageUser user : selectedUsers) {
                array.add(user.id);
            }

            RequestUtility.shareNoteWithUsers(activityRef.get(), noteId, share_as_opt_id, caption, content, TextUtils.join(",", array));

            discardAndFinish();
        }
    }
    /**
     * Returns true when neither the feeds cache nor FeedsCache.tempFeed has a feed.
     */
    private boolean storeFeedFromId2(String feedId) {
        currentFeed = FeedsCache.getInstance().getFeed(feedId);
        Log.d("ShareScreen", "storeFeedFromId()" + currentFeed);
        if (currentFeed == null)
            currentFeed = FeedsCache.tempFeed;
        return currentFeed == null;
    }
    /**
     * A null or empty action, or a bundle flagged "fromReader", skips intent handling. The bundle
     * must not be null.
     */
    private boolean shouldProcessIntent(String action, Bundle bundle) {
        return action != null && !action.isEmpty() && !bundle.getBoolean("fromReader");
    }
    private void addDirectMessage2(String feedId, String creatorId, String message, String feedTitle, String fromAvatar, String createdAt, String updatedAt, String shortKey, String msgContentType) {
        DirectMessage dm = new DirectMessage(feedId, "LST", creatorId, message, "", "", feedTitle, "", "Android", fromAvatar, "", "", "", "", "", createdAt, updatedAt, false, "", "", "", "", "", "false", shortKey, 0, "false");
        dm.feedRawTitle = "";
        // The updatedAt argument is overwritten, so the message always shows its creation time as
        // its update time.
        dm.updatedAt = dm.createdAt;
        dm.isDraft = isDraft;
        dm.msgContentType = msgContentType;
        dm.feedHeaderTitle = UiUtility.processFeedHeaderTitleForDirectMessage(feedTitle, dm, "", false);
        dm.feedHeaderMessage = UiUtility.processFeedHeaderMessage(message);
        // The attachments are taken from the screen's feed. Filtering runs only when that list is
        // not empty.
        dm.attachments = feed.attachments;
        if (!dm.attachments.isEmpty()) Utility.filterAttachments(dm);
        // The message goes into the master list before it is merged into the direct message list.
        FeedsCache.getMasterFeedsList().put(this.feedId, dm);
        FeedsCache.getInstance().mergeDirectMessageList(dm);
    }

    /**
     * Validates and publishes a poll whose question is message, picking one of three paths by
     * attached media and queued upload. An empty or null message only shows the prompt to enter a
     * poll question.
     */
    private void sendPost(String message, boolean type) {
        String errorMsg = "";
        if (message != null && message.length() > 0) {
            this.message = message;
            String feedTitle;

            // The typed text is kept in Cache.lastComposeMsg before any check, so it survives a
            // failed send.
            Cache.lastComposeMsg = messageInput.getText();
                PollSettingFragment pollSettingFragment = findPollSettingFragment();

                String newCustomChoice = "";
                String customChoiceError = "";
                // The custom choice is checked only when custom choices are on; otherwise empty
                // strings are sent for both.
                if(pollSettingFragment.isCustomPollChoice())
                {
                    newCustomChoice = pollSettingFragment.getCustomeTxt();
                    customChoiceError = UiUtility.checkCustomChoiceValidity(newCustomChoice, activityRef.get());
                }

                // With no images or videos attached, the poll is built locally, shown at the top
                // of the cached lists and sent at once with an empty attachment list "[]".
                if (galleryItems.size() <= 0 && videoItems.size() <= 0) {
                    if(customChoiceError.length() == 0) {
                        int shareWith = isTeamShare ?
                                R.string.share_with_team :
                                R.string.to_all_my_followers;
                        // The server flags are sent as the strings "YES" and "NO", not as
                        // booleans.
                        String isMultipleResponseAllowed =
                                pollSettingFragment.isPollMultiplVoteAllowed() ? "YES" : "NO";

                        String isNewChoiceAllowed = pollSettingFragment.isCustomPollChoice() ?
                                "YES" : "NO";

                        String isPollCommentAllowed = pollSettingFragment.isPollCommentAllowed() ?
                                "YES" : "NO";

                        String isPollNotifyDailogAllowed = pollSettingFragment.isPollNotifyVoteAllowed();



                        if (type) {
                            // A true type builds a project post carrying the project's id, name
                            // and privacy; false builds one with no project and clears the project
                            // visibility.
                            feedTitle = Utility.processFeedTitleJSON("", "", Engage.myFullName, Utility.getFelixID(activityRef.get()), "O", "GRP", "Android", project.name, "", message, this.project.id, this.feedId, hasSelectedNames());
                            buildAndMergeFeed(feedId, "GRP", Engage.myFullName, message, this.project.id, this.project.name, Utility.getFelixID(activityRef.get()), "", String.valueOf(System.currentTimeMillis()), String.valueOf(this.project.isPrivate), "O", feedTitle, getUserImageUrl(), "", "", "", "false", 0, "false");
                            // buildAndMergeFeed must run first, because this.feed is read right
                            // after it.
                            this.feed.prjFeedVisibility = getVisibilityForProject(this.project);
                        } else {
                            feedTitle = Utility.processFeedTitleJSON("", "", Engage.myFullName, Utility.getFelixID(activityRef.get()), "O", "FAV", "Android", "", "", message, "", this.feedId, hasSelectedNames());
                            buildAndMergeFeed(feedId, "GRP", Engage.myFullName, message, "", "", Utility.getFelixID(activityRef.get()), "", String.valueOf(System.currentTimeMillis()), "", "O", feedTitle, getUserImageUrl(), "", "", "", "false", 0, "false");
                            this.feed.prjFeedVisibility = "";
                        }

                        // Poll settings are applied before the feed enters the caches, so the
                        // cached copy already carries them.
                        applyPollSettings();
                        // Index 0 puts the new poll first in both the main list and the wall list.
                        FeedsCache.getInstance().addFeed(this.feed, 0);
                        FeedsCache.getInstance().addWallFeed(this.feed, 0);

                        // Only app type 7 also lists the poll among notification feeds.
                        if (EngageApp.getAppType() == 7) {
                            FeedsCache.getInstance().addNotificationFeed(this.feed);
                        }

                        // A zero close time sends an empty expiry; otherwise the close time
                        // divided by 1000 is sent as text.
                        String expiryDate = pollSettingFragment.getPollCloseTime() != 0 ? "" + pollSettingFragment.getPollCloseTime() / 1000 : "";

                        RequestUtility.sendCreatePollFeedRequest(message, selectedProjectIds, this.feed.prjFeedVisibility, isMultipleResponseAllowed, expiryDate, newCustomChoice, isNewChoiceAllowed,
                                isPollCommentAllowed, "[]", shareWith, this.feedId, activityRef.get(), isPollNotifyDailogAllowed, getSelectedHashTags() ,pollSettingFragment.getResultFormatChoice());
                        finishOrUpload();
                        return;
                    } else {
                        errorMsg = customChoiceError;
                    }

                }
                else {
                    if (uploadModel == null) {
                        if(customChoiceError.length() == 0) {
                            int shareWith = isTeamShare ? R.string.share_with_team :
                                    R.string.to_all_my_followers;

                            String isMultipleResponseAllowed =
                                    pollSettingFragment.isPollMultiplVoteAllowed() ? "YES" : "NO";

                            String isNewChoiceAllowed = pollSettingFragment.isCustomPollChoice() ?
                                    "YES" : "NO";

                            String isPollCommentAllowed = pollSettingFragment.isPollCommentAllowed() ?
                                    "YES" : "NO";

                            String isPollNotifyDailogAllowed = pollSettingFragment.isPollNotifyVoteAllowed();

                            // The request state is set before the attachment ids are read from
                            // this feed.
                            this.feed.feedRequestResponse = 1;
                            Object[] arr = Utility.getAttachmentIds(this.feed);

                            // Element 0 holds the ids as one string and element 1 holds them as a
                            // list.
                            ArrayList<String> attachmentIdList = (ArrayList<String>) arr[1];
                            if (attachmentIdList != null && attachmentIdList.size() > 0) {
                                if (attachmentItems2.size() > 0) {
                                    addAttachments(attachmentItems2);
                                    if (type) {
                                        feedTitle = Utility.processFeedTitleJSON("", "", Engage.myFullName, Utility.getFelixID(activityRef.get()), "O", "GRP", "Android", project.name, "", message, this.project.id, this.feedId, hasSelectedNames());
                                        buildAndMergeFeed(feedId, "GRP", Engage.myFullName, message, this.project.id, this.project.name, Utility.getFelixID(activityRef.get()), "", String.valueOf(System.currentTimeMillis()), String.valueOf(this.project.isPrivate), "O", feedTitle, getUserImageUrl(), "", "", "", "false", 0, "false");
                                        this.feed.prjFeedVisibility = getVisibilityForProject(this.project);
                                    } else {
                                        feedTitle = Utility.processFeedTitleJSON("", "", Engage.myFullName, Utility.getFelixID(activityRef.get()), "O", "FAV", "Android", "", "", message, "", this.feedId, hasSelectedNames());
                                        buildAndMergeFeed(feedId, "GRP", Engage.myFullName, message, "", "", Utility.getFelixID(activityRef.get()), "", String.valueOf(System.currentTimeMillis()), "", "O", feedTitle, getUserImageUrl(), "", "", "", "false", 0, "false");
                                        this.feed.prjFeedVisibility = "";
                                    }
                                    applyPollSettings();
                                    MAUploadModel model = MAUploadModelQManager.getInstance()
                                            .getModelById(uploadModel.modelId);
                                    ((Feed) model.modelObj).feedMessage = message;
                                    ((Feed) model.modelObj).projectIdList = new ArrayList<>(selectedProjectIds);
                                    model.isSendClicked = true;
                                }
                            }
                            else {
                                // With no attachment ids the existing feed is reused and only its
                                // visibility is reset.
                                if (type)
                                    this.feed.prjFeedVisibility = getVisibilityForProject(this.project);
                                else
                                    this.feed.prjFeedVisibility = "";

                                applyPollSettings();

                                String expiryDate = pollSettingFragment.getPollCloseTime() != 0 ? "" + pollSettingFragment.getPollCloseTime() / 1000 : "";

                                RequestUtility.sendCreatePollFeedRequest(message, selectedProjectIds, this.feed.prjFeedVisibility, isMultipleResponseAllowed, expiryDate, newCustomChoice, isNewChoiceAllowed,
                                        isPollCommentAllowed, (String) arr[0], shareWith, this.feedId, activityRef.get(), isPollNotifyDailogAllowed, getSelectedHashTags(),pollSettingFragment.getResultFormatChoice());
                            }

                            finishOrUpload();
                            return;
                        } else {
                            errorMsg = customChoiceError;
                        }
                    } else {
                        // With an upload already queued, the only thing left to validate is the
                        // custom choice.
                        errorMsg = customChoiceError;

                        if (errorMsg.length() == 0) {
                            if (type) {
                                feedTitle = Utility.processFeedTitleJSON("", "", Engage.myFullName, Utility.getFelixID(activityRef.get()), "O", "GRP", "Android", project.name, "", message, this.project.id, this.feedId, hasSelectedNames());
                                buildAndMergeFeed(feedId, "GRP", Engage.myFullName, message, this.project.id, this.project.name, Utility.getFelixID(activityRef.get()), "", String.valueOf(System.currentTimeMillis()), String.valueOf(this.project.isPrivate), "O", feedTitle, getUserImageUrl(), "", "", "", "false", 0, "false");
                                this.feed.prjFeedVisibility = getVisibilityForProject(this.project);
                            } else {
                                feedTitle = Utility.processFeedTitleJSON("", "", Engage.myFullName, Utility.getFelixID(activityRef.get()), "O", "FAV", "Android", "", "", message, "", this.feedId, hasSelectedNames());
                                buildAndMergeFeed(feedId, "GRP", Engage.myFullName, message, "", "", Utility.getFelixID(activityRef.get()), "", String.valueOf(System.currentTimeMillis()), "", "O", feedTitle, getUserImageUrl(), "", "", "", "false", 0, "false");
                                this.feed.prjFeedVisibility = "";
                            }
                            this.feed.feedRequestResponse = 1;
                            applyPollSettings();

                            // The queued model gets the final message and its own copy of the
                            // project ids, so later edits to selectedProjectIds do not reach it.
                            MAUploadModel model = MAUploadModelQManager.getInstance().getModelById(uploadModel.modelId);
                            ((Feed) model.modelObj).feedMessage = message;
                            ((Feed) model.modelObj).projectIdList = new ArrayList<>(selectedProjectIds);
                            // The send flag is set on the queued model before the feed request
                            // goes out.
                            model.isSendClicked = true;
                            // The request is sent before the feed is cached, and the poll still
                            // appears at the top of both lists.
                            MAUploadModelQManager.getInstance().sendRequestForFeed(feed, fromPostDetail, isCampaignListReady);
                            FeedsCache.getInstance().addFeed(feed, 0);
                            FeedsCache.getInstance().addWallFeed(feed, 0);

                            if (EngageApp.getAppType() == 7) {
                                FeedsCache.getInstance().addNotificationFeed(feed);
                            }

                            finishOrUpload();
                            return;
                        }
                    }

                }
        }else {

            errorMsg = getString(R.string.please_enter) + " " +
                    getString(R.string.str_poll_question);
        }
        // This line is reached only when no branch returned, so the toast shows either the
        // custom-choice error or the missing-question prompt.
        Utility.showMandatoryFieldToast(activityRef.get(), errorMsg);
    }
    /**
     * Sets the share layout to the team tab with the first share option, and uses a "Share with:"
     * title.
     */
    private void setupShareViews() {
        selectTeamTab();

        ((TextView) findViewById(R.id.notify_followers_switch)).setText(getString(R.string.str_notify_to_all_team_setting));
        findViewById(R.id.chipGroupParent).setVisibility(View.VISIBLE);
        findViewById(R.id.to_layout_divider).setVisibility(View.VISIBLE);
        findViewById(R.id.inputChipGroup).setVisibility(View.VISIBLE);
        String[] array = Utility.createOptions(activityRef.get(), false);
        // Index 0 selects the first option that createOptions returns.
        applyShareOption(array, 0);
        resetSelection();

        updateIdeaCampaignTitle("");
        String titleText = getString(R.string.share_with) + ":";
        ((TextView) findViewById(R.id.to_text_view)).setText(titleText);

        // The plus icon is hidden either way. The cc button stays visible only for a post, an idea
        // or an idea campaign.
        if (postType.equals(getString(R.string.str_write_a_post)) || postType.equals(getString(R.string.post_an_idea))||postType.equals(getString(R.string.start_an_idea_compaign))) {
            findViewById(R.id.plus_icon).setVisibility(View.GONE);
        } else {
            findViewById(R.id.cc_btn).setVisibility(View.GONE);
            findViewById(R.id.plus_icon).setVisibility(View.GONE);
            findViewById(R.id.plus_icon).setOnClickListener(activityRef.get());
        }
        findViewById(R.id.settings_icon).setVisibility(View.GONE);
        setupSuggestionView((AutoCompleteTextView) findViewById(R.id.autoCompleteTextView), false, (ChipGroup) findViewById(R.id.inputChipGroup));
    }
    /**
     * Sets the announcement flag only when guest posting is allowed and one of the listed share
     * conditions holds. The reply flag is also set when the share is a direct message or targets
     * one.
     */
    private void updateDirectFlags() {
        // The feed may be missing from the cache; instanceof is then false, so the null is
        // handled.
        Feed sourceFeed = FeedsCache.getInstance().getFeed(intentExtras.getString("feedId"));
        if ((isDirectMessage && !hasDirectRecipients)
                || shareType == 224
                || (shareType == 218
                && currentComment != null
                && currentComment.msgContentType.equalsIgnoreCase("RICH"))
                || ((postType != null && (postType.equals(getString(R.string.post_an_idea))||postType.equals(getString(R.string.start_an_idea_compaign)))))
                || ((sourceFeed instanceof DirectMessage) && !hasDirectRecipients)) {
            if (allowGuestPost) {
                isAnnouncementPending = true;
                if (isDirectMessage || sourceFeed instanceof DirectMessage) {
                    isReplyMode = true;
                }
            }
        }
    }
    /**
     * Joins recipient ids with commas, leaving out the current user. For example ids a, b and the
     * user's own id give "a,b", and an empty list gives "".
     */
    private String getUserIdsString(ArrayList<EngageUser> directRecipients) {
        ArrayList<String> recipientIds = new ArrayList<>();
        for (EngageUser user : directRecipients) {
            if (!user.id.equals(Engage.felixId)) {
                recipientIds.add(user.id);
            }
        }
        return TextUtils.join(",", recipientIds);
    }
    /**
     * Hides the team and people selector when status updates are off or the user is a guest;
     * nothing here shows it again.
     */
    private void hideTeamPeopleSelector() {
        if (!ConfigurationCache.isStatusUpdateEnabled || Engage.isGuestUser) {
            findViewById(R.id.team_people_selector_layout).setVisibility(View.GONE);
        }
    }

    private boolean isDocComment;
    private boolean isAwardPost;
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
        AwardCategoryModel categoryModel = Cache.awardCategoryList.getElement(awardCategoryId);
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
        discardAndFinish();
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
        AwardCategoryModel categoryModel = Cache.awardCategoryList.getElement(awardCategoryId);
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

    /**
     * Builds the local Feed, puts it at the top of the caches and hands it to a direct request or
     * to the upload queue. isFeedRequest picks the team flow, which needs project,
     * selectedProjectIds and ccTeamIds to be non-null.
     */
    private void shareFeed(String messageText, boolean isFeedRequest) {

        // A null or empty message stops here, before anything is cached or sent, so
        // Cache.lastComposeMsg keeps its previous value.
        boolean hasMessage = messageText != null && messageText.length() > 0;
        if (!hasMessage) {
            String mandatoryFieldMessage = getString(R.string.please_enter) + " " + getString(R.string.message);
            Utility.showMandatoryFieldToast(activityRef.get(), mandatoryFieldMessage);
            return;
        }

        message = messageText;
        Cache.lastComposeMsg = messageInput.getText();

        String feedJSON;
        String feedType;

        // Only gallery and video items count here. Items in attachmentItems2 do not make this
        // true.
        boolean hasAttachments = galleryItems.size() > 0 || videoItems.size() > 0;

        if (!isFeedRequest) {
            // FAVORITE feed flow
            if (!hasAttachments) {
                // No attachments — simple text-only favorite
                feedType = "FAV";
                feedJSON = Utility.processFeedTitleJSON("", "", Engage.myFullName,
                        Utility.getFelixID(activityRef.get()), "", feedType, "Android", "", "",
                        messageText, "", feedId, hasSelectedNames());
                // buildAndMergeFeed fills the feed field that the following lines modify and
                // cache.
                buildAndMergeFeed(feedId, feedType, Engage.myFullName, messageText, "", "", Utility.getFelixID(activityRef.get()), "", String.valueOf(System.currentTimeMillis()), "", "", feedJSON, getUserImageUrl(), "", "", "", "false", 0, "false");
                feed.feedRequestResponse = 1;
                // Index 0 puts the new post first in both the main list and the wall list.
                FeedsCache.getInstance().addFeed(feed, 0);
                FeedsCache.getInstance().addWallFeed(feed, 0);

                // Only app type 7 also shows the post in the notification feed.
                if (EngageApp.getAppType() == 7)
                    FeedsCache.getInstance().addNotificationFeed(feed);

                String profileFavImg = getFirstImagePath();
                // "[]" is an empty file list, because this branch has no attachments.
                RequestUtility.sendFeedRequest("[]", messageText, feedId, profileFavImg, getSelectedHashTags(), activityRef.get());
            } else if (uploadModel != null) {
                // FAV with attachments and an existing upload model
                feedType = "FAV";
                feedJSON = Utility.processFeedTitleJSON("", "", Engage.myFullName, Utility.getFelixID(activityRef.get()), "", feedType, "Android", "", "", messageText, "", feedId, hasSelectedNames());
                buildAndMergeFeed(feedId, feedType, Engage.myFullName, messageText, "", "", Utility.getFelixID(activityRef.get()), "", String.valueOf(System.currentTimeMillis()), "", "", feedJSON, getUserImageUrl(), "", "", "", "false", 0, "false");
                feed.feedRequestResponse = 1;

                // The queued model holds its own Feed. Copying the final text into it and setting
                // isSendClicked lets the queued upload carry this message.
                MAUploadModel muploadModel = MAUploadModelQManager.getInstance().getModelById(uploadModel.modelId);
                if (muploadModel != null) {
                    ((Feed) muploadModel.modelObj).feedMessage = messageText;
                    muploadModel.isSendClicked = true;
                }

                // Here the request goes through the upload queue rather than RequestUtility, so it
                // is sent before the feed is added to the caches.
                MAUploadModelQManager.getInstance().sendRequestForFeed(feed, fromPostDetail, isCampaignListReady);

                FeedsCache.getInstance().addFeed(feed, 0);
                FeedsCache.getInstance().addWallFeed(feed, 0);
                if (EngageApp.getAppType() == 7)
                    FeedsCache.getInstance().addNotificationFeed(feed);

                feed.gifList.add(getFirstImagePath());
                finishOrUpload();
                // This return skips the finishOrUpload call at the end, so it still runs only once
                // per share.
                return;
            } else {
                // FAV with attachments already on the feed
                feed.feedRequestResponse = 1;

                Object[] attachmentIds = Utility.getAttachmentIds(feed);
                // Slot 0 of getAttachmentIds holds the files string and slot 1 holds a list. When
                // the list is null or empty, the files string is sent directly.
                ArrayList list = (ArrayList) attachmentIds[1];

                if (list == null || list.size() <= 0) {
                    String filesString = (String) attachmentIds[0];
                    String fileImg = getFirstImagePath();
                    String hashTags = getSelectedHashTags();
                    RequestUtility.sendFeedRequest(filesString, messageText, feedId, fileImg, hashTags, activityRef.get());
                } else {

                    // When the list has entries, no request is sent from this method. Only the
                    // queued model is updated, and finishOrUpload runs at the end.
                    if (attachmentItems2.size() > 0) {
                        addAttachments(attachmentItems2);

                        feedType = "FAV";
                        feedJSON = Utility.processFeedTitleJSON("", "", Engage.myFullName, Utility.getFelixID(activityRef.get()), "", feedType, "Android", "", "", messageText, "", feedId, hasSelectedNames());
                        buildAndMergeFeed(feedId, feedType, Engage.myFullName, messageText, "", "", Utility.getFelixID(activityRef.get()), "", String.valueOf(System.currentTimeMillis()), "", "", feedJSON, getUserImageUrl(), "", "", "", "false", 0, "false");

                        MAUploadModel muploadModel = MAUploadModelQManager.getInstance().getModelById(uploadModel.modelId);
                        ((Feed) muploadModel.modelObj).feedMessage = messageText;
                        muploadModel.isSendClicked = true;
                        feed.gifList.add(getFirstImagePath());
                    }
                }
            }

        } else {
            // Team feed request flow
            MAUploadModel muploadModel;
            if (!hasAttachments) {
                // Team request — no attachments
                feedType = "GRP";
                feedJSON = Utility.processFeedTitleJSON("", "", Engage.myFullName,
                        Utility.getFelixID(activityRef.get()), "", feedType, "Android",
                        project.name, "", messageText, project.id, feedId, hasSelectedNames());
                buildAndMergeFeed(feedId, feedType, Engage.myFullName, messageText, project.id,
                        project.name, Utility.getFelixID(activityRef.get()), "",
                        String.valueOf(System.currentTimeMillis()), String.valueOf(project.isPrivate),
                        "", feedJSON, getUserImageUrl(), "", "", "", "false", 0, "false");
                feed.isSecret = project.isSecret;
                feed.prjFeedVisibility = getVisibilityForProject(project);
                // 202 is the same request type passed to sendTeamRequest, so the cached feed
                // matches the request.
                feed.teamTypeRequest = 202;
                feed.gifList.add(getFirstImagePath());
                feed.isAcknowledge = acknowledgeRequired;

                Log.i("ShareScreen", "retTRY request ==> CATEGORY === null " + " projectId = " + project.id + "  Request TYpe = " + 202);

                FeedsCache.getInstance().addFeed(feed, 0);
                FeedsCache.getInstance().addWallFeed(feed, 0);
                if (EngageApp.getAppType() == 7)
                    FeedsCache.getInstance().addNotificationFeed(feed);

                // The cc team ids are sent comma-joined, e.g. ["12","34"] becomes "12,34". An
                // empty list becomes "".
                RequestUtility.sendTeamRequest("[]", messageText, 202, selectedProjectIds, feedId,
                        getVisibilityForProject(project), getFirstImagePath(), activityRef.get(),
                        feed.isAcknowledge, getSelectedHashTags(), ccTeamIds.isEmpty() ? "" : TextUtils.join(",", ccTeamIds));
            } else if (uploadModel != null) {
                // Team request with attachments and an existing upload model
                feedType = "GRP";
                feedJSON = Utility.processFeedTitleJSON("", "", Engage.myFullName,
                        Utility.getFelixID(activityRef.get()), "", feedType, "Android",
                        project.name, "", messageText, project.id, feedId, hasSelectedNames());
                buildAndMergeFeed(feedId, feedType, Engage.myFullName, messageText, project.id,
                        project.name, Utility.getFelixID(activityRef.get()), "",
                        String.valueOf(System.currentTimeMillis()), String.valueOf(project.isPrivate),
                        "", feedJSON, getUserImageUrl(), "", "", "", "false", 0, "false");
                feed.feedRequestResponse = 1;
                feed.isSecret = project.isSecret;
                feed.prjFeedVisibility = getVisibilityForProject(project);
                feed.teamTypeRequest = 202;
                feed.gifList.add(getFirstImagePath());
                feed.isAcknowledge = acknowledgeRequired;
                // ccTeamIds and ccTeamNames are parallel lists, and a name is read at each id's
                // index. Names must have at least as many entries as ids.
                if (!ccTeamIds.isEmpty() && !ccTeamNames.isEmpty()) {
                    for (int i = 0; i < ccTeamIds.size(); i++)
                        feed.ccTeamDataMap.put(ccTeamIds.get(i), ccTeamNames.get(i));
                }

                muploadModel = MAUploadModelQManager.getInstance().getModelById(uploadModel.modelId);
                ((Feed) muploadModel.modelObj).feedMessage = messageText;
                ((Feed) muploadModel.modelObj).projectIdList = new ArrayList<>(selectedProjectIds);
                muploadModel.isSendClicked = true;
                MAUploadModelQManager.getInstance().sendRequestForFeed(feed, fromPostDetail, isCampaignListReady);

                FeedsCache.getInstance().addFeed(feed, 0);
                FeedsCache.getInstance().addWallFeed(feed, 0);
                if (EngageApp.getAppType() == 7)
                    FeedsCache.getInstance().addNotificationFeed(feed);
            } else {
                // Team request with attachments already on the feed
                feed.isAcknowledge = acknowledgeRequired;
                feed.feedRequestResponse = 1;

                Object[] attachmentIds = Utility.getAttachmentIds(feed);
                ArrayList list = (ArrayList) attachmentIds[1];

                if (list == null || list.size() <= 0) {
                    String filesString = (String) attachmentIds[0];
                    String audience = getVisibilityForProject(project);
                    String fileImg = getFirstImagePath();
                    String hashTags = getSelectedHashTags();
                    // Same comma joining as the no-attachment team request. No cc teams gives "".
                    String ccTeams = ccTeamIds.isEmpty() ? "" : TextUtils.join(",", ccTeamIds);
                    RequestUtility.sendTeamRequest(filesString, messageText, 202,
                            selectedProjectIds, feedId, audience, fileImg, activityRef.get(),
                            feed.isAcknowledge, hashTags, ccTeams);
                } else {

                    if (attachmentItems2.size() > 0) {
                        addAttachments(attachmentItems2);

                        feedType = "GRP";
                        feedJSON = Utility.processFeedTitleJSON("", "", Engage.myFullName, Utility.getFelixID(activityRef.get()), "", feedType, "Android", project.name, "", messageText, project.id, feedId, hasSelectedNames());
                        buildAndMergeFeed(feedId, feedType, Engage.myFullName, messageText, project.id, project.name, Utility.getFelixID(activityRef.get()), "", String.valueOf(System.currentTimeMillis()), String.valueOf(project.isPrivate), "", feedJSON, getUserImageUrl(), "", "", "", "false", 0, "false");

                        feed.isSecret = project.isSecret;
                        feed.prjFeedVisibility = getVisibilityForProject(project);
                        feed.teamTypeRequest = 202;
                        feed.gifList.add(getFirstImagePath());
                        // This uses the same parallel-list rule as the queued-model branch above.
                        if (!ccTeamIds.isEmpty() && !ccTeamNames.isEmpty()) {
                            for (int i=0; i<ccTeamIds.size(); i++)
                                feed.ccTeamDataMap.put(ccTeamIds.get(i), ccTeamNames.get(i));
                        }

                        muploadModel = MAUploadModelQManager.getInstance().getModelById(uploadModel.modelId);
                        ((Feed) muploadModel.modelObj).feedMessage = messageText;
                        ((Feed) muploadModel.modelObj).projectIdList = new ArrayList<>(selectedProjectIds);
                        muploadModel.isSendClicked = true;
                    }
                }
            }
        }

        // Every path that passes validation reaches this call, except the FAV-with-upload-model
        // branch, which calls it itself and returns.
        finishOrUpload();
    }

    private boolean isAwardMode;
    private void updateHeaderBar(String title, boolean showButton) {
        if (headerBar == null) {
            Toolbar toolbar = findViewById(R.ViewIds.headerBar);
            headerBar = new MAToolBar(activityRef.get(), toolbar);
        }
        headerBar.removeAllActionViews();
        headerBar.hideDownIcon();
        // Draft mode overrides the displayed name, but the action button below is still chosen
        // from title.
        if (isDraft) {
            headerBar.setActivityName(getString(R.string.str_edit_message), activityRef.get(), true, true);
        } else if (!showButton) {
            // title is reassigned here, so the button selection below compares the display name,
            // not the direct message resource string.
            if (title.equalsIgnoreCase(getString(R.string.send_direct_messages))) {
                title = Utility.getDirectMessageName(activityRef.get());
            }
            headerBar.setActivityName(title, activityRef.get(), true, true);
            headerBar.setTitleToCentre();
        } else {
            // The name is cleared first; every branch below then sets it again.
            headerBar.setActivityName("", activityRef.get(), true, true);
            if (title.equalsIgnoreCase(getString(R.string.str_greeting))) {
                headerBar.setActivityName(getString(R.string.send_a_greeting), activityRef.get(), true, true);
            } else if (title.equals(getString(R.string.str_write_a_post))) {
                headerBar.setActivityName(getString(R.string.str_write_a_post), activityRef.get(), true, true);
            } else if (title.equals(getString(R.string.send_direct_messages))) {
                headerBar.setActivityName(Utility.getDirectMessageName(activityRef.get()), activityRef.get(), true, true);
            } else if (title.equals(getString(R.string.str_create_a_poll))) {
                headerBar.setActivityName(getString(R.string.str_create_a_poll), activityRef.get(), true, true);
            } else if (title.equals(getString(R.string.shared_notes))) {
                headerBar.setActivityName(getString(R.string.share_note), activityRef.get(), true, true);
            } else
                headerBar.setActivityName(title, activityRef.get(), true, true);
        }

        if (title.equals(getString(R.string.write_response))) {
            headerBar.setTextButtonAction(R.string.str_send, getString(R.string.str_post_as), activityRef.get());
        } else if (title.equals(getString(R.string.write_reply))) {
            // The pen-nib action appears only when there are pending changes, the current feed is
            // a DirectMessage and the share type is not 229.
            if (hasPendingChanges && currentFeed != null && currentFeed instanceof DirectMessage && shareType != 229) {
                headerBar.setTextAwesomeButtonAction(R.string.fal_fa_pen_nib, R.string.fal_fa_pen_nib, activityRef.get());
                if (shareType == 224 && extraReviewData == -1)
                    updateDirectFlags();
            }
            if (shareType == 229) {
                headerBar.setActivityName(getString(R.string.str_add_coworkers), activityRef.get(), true, true);
                headerBar.setLastActionTextBtn(R.string.str_send, getString(R.string.reply), activityRef.get());
            } else
                headerBar.setLastActionTextBtn(R.string.str_send, getString(extraReviewData == -1 ? R.string.reply : R.string.str_post_as), activityRef.get());
            // If else condition to change the ActionBar title text based on extra reviewer data
            if (extraReviewData != -1) {
                // A value of 1 shows the request-changes title; any other value except -1 shows
                // review-complete.
                headerBar.setActivityName(getString(extraReviewData == 1 ? R.string.str_request_changes : R.string.str_review_complete), activityRef.get(), true, true);
            }
        } else if (title.equals(getString(R.string.edit_poll))) {
            // The settings container acts as a second step: while it is not visible the button is
            // Next, and once it is shown the final send action replaces it.
            if (findViewById(R.ViewIds.blog_setting_container).getVisibility() != View.VISIBLE) {
                headerBar.setTextButtonAction(R.string.str_next, getString(R.string.str_next), activityRef.get());
            } else {
                headerBar.setLastActionTextBtn(R.string.str_send, getString(R.string.str_send), activityRef.get());
            }
        } else if (shareType == 217 || shareType == 218) {
            if (currentFeed != null && currentFeed instanceof DirectMessage) {
                headerBar.setTextAwesomeButtonAction(R.string.fal_fa_pen_nib, R.string.fal_fa_pen_nib, activityRef.get());
            }
            headerBar.setLastActionTextBtn(R.string.str_send, getString(R.string.save_txt), activityRef.get());
        } else if (title.equals(getString(R.string.str_create_a_poll))) {
            if (findViewById(R.ViewIds.blog_setting_container).getVisibility() != View.VISIBLE) {
                headerBar.setTextButtonAction(R.string.str_next, getString(R.string.str_next) + " >", activityRef.get());
            } else {
                headerBar.setLastActionTextBtn(R.string.str_send, getString(R.string.create), activityRef.get());
            }
        } else if (title.equals(getString(R.string.str_ask_a_question))) {
            headerBar.setLastActionTextBtn(R.string.str_send, getString(R.string.str_ask), activityRef.get());
        } else if (title.equals(getString(R.string.str_create_an_alert)) || title.equals(getString(R.string.str_write_a_post)) || title.equals(getString(R.string.str_edit_post))) {
            headerBar.setTextButtonAction(R.string.str_next, getString(R.string.str_next) + " >", activityRef.get());
        } else if (title.equals(getString(R.string.write_comment))) {
            headerBar.setTextButtonAction(R.string.str_send, getString(R.string.one_comment_str), activityRef.get());
        } else if (title.equals(getString(R.string.str_upload_file_headername))) {
            headerBar.setTextButtonAction(R.string.str_send, getString(R.string.actionbar_upload), activityRef.get());
        } else if (title.equals(getString(R.string.str_give_an_award))) {
            // This is a side effect of building the header; nothing in this class resets
            // isAwardMode, so later calls still hide the dropdown.
            isAwardMode = true;
            headerBar.setLastActionTextBtn(R.string.str_send, getString(R.string.str_give), activityRef.get());
        } else if (title.equals(getString(R.string.send_direct_messages)) || title.equalsIgnoreCase(getString(R.string.str_greeting))) {
            updateDirectFlags();
            if (hasPendingChanges) {
                headerBar.setTextAwesomeButtonAction(R.string.fal_fa_pen_nib, R.string.fal_fa_pen_nib, activityRef.get());
            }
            headerBar.setLastActionTextBtn(R.string.str_send, getString(R.string.str_send), activityRef.get());
        } else if (title.equals(getString(R.string.share_an_update))) {
            headerBar.setLastActionTextBtn(R.string.str_send, getString(R.string.str_share), activityRef.get());
        } else if (title.equals(getString(R.string.create_a_wiki)) || title.equals(getString(R.string.edit_wiki))) {
            headerBar.setLastActionTextBtn(R.string.str_publish, getString(R.string.str_publish), activityRef.get());
        } else if (title.equals(getString(R.string.str_edit_wiki_content))) {
            headerBar.setLastActionTextBtn(R.string.str_publish, getString(R.string.str_save_n_publish), activityRef.get());
        } else if (title.equals(getString(R.string.post_an_idea)) || title.equals(getString(R.string.start_an_idea_compaign))) {
            headerBar.setLastActionTextBtn(R.string.str_send, getString(R.string.str_share), activityRef.get());
        } else if (title.equals(getString(R.string.shared_notes))) {
            // This test is against GONE, unlike the poll checks, so an INVISIBLE container still
            // takes the permission title, and no send button is added in that branch.
            if (findViewById(R.ViewIds.blog_setting_container).getVisibility() != View.GONE) {
                headerBar.setActivityName(getString(R.string.manage_current_permission), activityRef.get(), true);
            } else {
                headerBar.setLastActionTextBtn(R.string.str_send, getString(R.string.str_share), activityRef.get());
            }
        } else if (title.equals(getString(R.string.str_share_your_story))) {
            headerBar.setLastActionTextBtn(R.string.str_send, getString(R.string.str_post_as), activityRef.get());
        } else {
            headerBar.setTextButtonAction(R.string.str_send, getString(R.string.str_share), activityRef.get());
        }

        // The action button can be null, so its state is only set when one exists.
        Button actionButton = headerBar.getActionButton();
        if (actionButton != null) {
            if (title.equals(getString(R.string.str_upload_file_headername))) {
                // Disabling Send/Upload button if no selection of portal/folder/sub-folder
                if ((folderId2 == null || folderId2.isEmpty()) || (docFolderPath == null || docFolderPath.isEmpty()) || attachmentItems2.isEmpty()) {
                    actionButton.setEnabled(false);
                } else {
                    actionButton.setEnabled(true);
                }
            } else {
                // Every other title leaves the button enabled.
                actionButton.setEnabled(true);
            }
        }

        if (isAwardMode) {
            headerBar.hideDownIcon();
            headerBar.removeDropDownActionClick();
        }
    }
    /**
     * The lookup tries four sources in order and stops at the first hit. An id of "-1" always
     * shows the select prompt, even when a campaign is found.
     */
    private void updateIdeaCampaignTitle(String ideaId) {
        IdeaCampaign ideaCampaign = Cache.getIdeaCampaign(ideaId);
        if (ideaCampaign == null) {
            ideaCampaign = Cache.getIdeaCampaignFromSearchList(ideaId);
        }
        if (ideaCampaign == null) {
            ideaCampaign = Cache.ideaCampaignListLite.getElement(ideaId);
        }
        if (ideaCampaign == null) {
            ideaCampaign = Project.teamIdeaCampaignListLite.getElement(ideaId);
        }
        if (ideaCampaign == null || ideaId.equals("-1")) {
            String title = getString(R.string.select_str) + " " + getString(R.string.str_idea_campaign);
            ((TextView) findViewById(R.ViewIds.action_title_idea)).setText(title);
        } else {
            ((TextView) findViewById(R.ViewIds.action_title_idea)).setText(ideaCampaign.title);
        }
    }
    /**
     * Switches the picker to people mode. The team flags are cleared before
     * fixChipGroupState so that the refresh sees the new mode.
     */
    private void updateTeamSelectionUi() {
        isHeaderTeamSelected = false;
        isTeamShare = false;
        fixChipGroupState();
        TextView selectionTeamContainer = findViewById(R.ViewIds.select_team_btn);
        selectionTeamContainer.setBackground(ContextCompat.getDrawable(activityRef.get(), (R.drawable.team_selector_bg_unselected)));
        LayerDrawable selectionTeamBackground = (LayerDrawable) selectionTeamContainer.getBackground();
        // In the team button, layer1 gets the selected tint and layer2 the unselected tint. In the
        // people button below, both layers get the selected tint.
        selectionTeamBackground.findDrawableByLayerId(R.ViewIds.layer1).setColorFilter(ContextCompat.getColor(activityRef.get(), R.color.compose_tab_selected), PorterDuff.Mode.SRC_IN);
        selectionTeamBackground.findDrawableByLayerId(R.ViewIds.layer2).setColorFilter(ContextCompat.getColor(activityRef.get(), R.color.compose_tab_unselected), PorterDuff.Mode.SRC_IN);
        selectionTeamContainer.setTextColor(ContextCompat.getColor(activityRef.get(), R.color.compose_tab_selected));
        TextView selectionPeopleContainer = findViewById(R.ViewIds.select_people_btn);
        selectionPeopleContainer.setBackground(ContextCompat.getDrawable(activityRef.get(), (R.drawable.people_selector_bg_selected)));
        LayerDrawable selectionPeopleBackground = (LayerDrawable) selectionPeopleContainer.getBackground();
        selectionPeopleBackground.findDrawableByLayerId(R.ViewIds.layer1).setColorFilter(ContextCompat.getColor(activityRef.get(), R.color.compose_tab_selected), PorterDuff.Mode.SRC_IN);
        selectionPeopleBackground.findDrawableByLayerId(R.ViewIds.layer2).setColorFilter(ContextCompat.getColor(activityRef.get(), R.color.compose_tab_selected), PorterDuff.Mode.SRC_IN);
        selectionPeopleContainer.setTextColor(ContextCompat.getColor(activityRef.get(), R.color.ack_done_color));
        if (getResources().getBoolean(R.bool.isAlteon)) {
            selectionTeamContainer.setTextColor(ContextCompat.getColor(activityRef.get(), R.color.home_text_color));
        }
        // This runs after the isAlteon check, so if both flags are set, this text colour is the
        // one that applies.
        if ((getResources().getBoolean(R.bool.isLeapApp) || getResources().getBoolean(R.bool.isColgateApp) || getResources().getBoolean(R.bool.showComposeTabSelectionWhite))) {
            selectionTeamContainer.setTextColor(ContextCompat.getColor(activityRef.get(), R.color.ack_done_color));
        }
        // The chip group and hint are shown only in all-member or edit mode. Otherwise the
        // recipient field has an empty hint.
        if (allMemberMode || isEditMode) {
            if (recipientInput != null) {
                recipientInput.setHint(R.string.select_colleague);
            }
            findViewById(R.ViewIds.chipGroupParent).setVisibility(View.VISIBLE);
            findViewById(R.ViewIds.to_layout_divider).setVisibility(View.VISIBLE);
        } else {
            if (recipientInput != null) {
                recipientInput.setHint("");
            }
            findViewById(R.ViewIds.chipGroupParent).setVisibility(View.GONE);
            findViewById(R.ViewIds.to_layout_divider).setVisibility(View.GONE);
        }
    }
    /**
     * Checks run in this order: title, then team, then message. Each failure shows a toast and
     * returns without sending.
     */
    private void submitComposedPost() {
        String title;
        // In wiki mode, wikiTitle is used as it is, with no empty check.
        if (isWikiMode) {
            title = wikiTitle;
        } else {
            EditText editTextTitle = findViewById(R.ViewIds.compose_title);
            title = editTextTitle.getText().toString();
            if (title.trim().isEmpty()) {
                MAToast.makeText(this, R.string.str_enter_wikiName, Toast.LENGTH_SHORT);
                editTextTitle.requestFocus();
                return;
            }
        }
        String message = messageInput.getHtml();
        // The draft text is cached before validation, so it is kept even when a check below
        // rejects the post.
        Cache.lastComposeMsg = messageInput.getText();
        if (selectedProjectIds == null || selectedProjectIds.isEmpty()) {
            MAToast.makeText(this, R.string.str_plz_select_team, Toast.LENGTH_SHORT);
            return;
        }
        if (message.trim().isEmpty()) {
            MAToast.makeText(this, R.string.str_enter_text, Toast.LENGTH_SHORT);
            messageInput.requestFocus();
            return;
        }
        // When there is no network, nothing is sent and no message is shown here.
        if (Utility.isNetworkAvailable(activityRef.get())) {
            Object[] attachmentData = Utility.getAttachmentIds(feed);
            ArrayList attachmentFiles = (ArrayList) attachmentData[1];

            if (attachmentFiles == null || attachmentFiles.size() <= 0) {
                // With no attachment files, the request goes out directly. A team id is passed
                // only for team shares, and only the first selected project is used.
                RequestUtility.sendCreateWikiRequest((String) attachmentData[0], title, message, isTeamShare ? selectedProjectIds.get(0) : "", activityRef.get(), isEditMode3, postId, isMention, feedText, KUtility.INSTANCE.getBGColorRGB(iconColor));
            } else if (attachmentItems2.size() > 0) {
                addAttachments(attachmentItems2);
                buildAndMergeFeed(feedId, "GRP", Engage.myFullName, message, "", "", Utility.getFelixID(activityRef.get()), "", String.valueOf(System.currentTimeMillis()), "", "W", title, getUserImageUrl(), "", "", "", "false", 0, "false");
                MAUploadModel mi = MAUploadModelQManager.getInstance().getModelById(uploadModel.modelId);
                ((Feed) mi.modelObj).feedMessage = message;
                ((Feed) mi.modelObj).isEdited = isEditMode3;
                ((Feed) mi.modelObj).postVoiceUrl = postId;
                ((Feed) mi.modelObj).isSad = isMention;
                ((Feed) mi.modelObj).convId = isTeamShare ? selectedProjectIds.get(0) : "";
                ((Feed) mi.modelObj).iconProperties = feedText;
                ((Feed) mi.modelObj).colorCode = KUtility.INSTANCE.getBGColorRGB(iconColor);
                // The send flag is set only after all the fields above are filled in on the queued
                // feed.
                mi.isSendClicked = true;
            }
            // This runs for both the direct and the queued path.
            submitPostIfReady();
        }
    }
    private void addNoteShareIcon() {
        FlowLayout layout = findViewById(R.ViewIds.shareWithNote);
        // Inflating with the parent but without attaching gives the view layout params from the
        // FlowLayout and returns the TextAwesome itself rather than the parent, so the cast holds.
        // That is why it is added explicitly below.
        TextAwesome textView = (TextAwesome) LayoutInflater.from(activityRef.get()).inflate(R.layout.note_share_icon, layout, false);
        // When link sharing is on, the icon is a link on the attending colour. Otherwise it is a
        // lock on grey.
        if (noteModel.isLinkSharingOn()) {
            textView.getBackground().setColorFilter(activityRef.get().getResources().getColor(R.color.rsvp_attending_border_selected), PorterDuff.Mode.SRC_IN);
            textView.setText(R.string.far_fa_link);
        } else {
            textView.getBackground().setColorFilter(activityRef.get().getResources().getColor(R.color.grey), PorterDuff.Mode.SRC_IN);
            textView.setText(R.string.far_fa_lock_alt);
        }
        layout.addView(textView);
    }

    private boolean isDraftChanged;
    private void addSingleAttachment(CustomGalleryItem item) {
        if (uploadModel == null) {
            // Share types 207, 224 and 229 upload as a comment, and 230 as a standalone "File"
            // with no feed or comment. Every other type uploads to the feed, as "Story",
            // "ContentPost" or "Feed".
            if (shareType != 207 && shareType != 224 && shareType != 229) {
                if (shareType == 230) {
                    uploadModel = new MAUploadModel(null, item, "", "File", "");
                } else {
                    if (isShareStory) {
                        uploadModel = new MAUploadModel(feed, item, feedId, "Story", feedId);
                    } else if (fromTemplateAttachment || templatename != null) {
                        uploadModel = new MAUploadModel(feed, item, feedId, "ContentPost", feedId);
                    } else {
                        uploadModel = new MAUploadModel(feed, item, feedId, "Feed", feedId);
                    }
                }
            } else {
                uploadModel = new MAUploadModel(comment, item, commentId, "Comment", feedId);
            }
            // The first attachment creates the model and queues it. Later calls take the else
            // branch and reuse this model, so the modelType chosen here holds for the rest of the
            // screen.
            MAUploadModelQManager.getInstance().addModelToQueue(uploadModel);
            // File uploads are not mirrored into any feed or comment attachment list.
            if (uploadModel.modelType.equals("File")) {
                return;
            }
            Attachment attachmemt = item.attachmemt;
            boolean isAttachmentAlreadyAdded = false;
            if (uploadModel.modelType.equals("Feed") ||
                    uploadModel.modelType.equals("Story") || uploadModel.modelType.equals("ContentPost")) {
                if (feed != null) {
                    for (Attachment attachment : feed.attachments) {
                        // An attachment with the same id is merged into the existing entry instead
                        // of being added twice.
                        if (attachment.id.equals(attachmemt.id)) {
                            attachment.merge(attachmemt);
                            isAttachmentAlreadyAdded = true;
                            break;
                        }
                    }

                    if (isAttachmentAlreadyAdded) {
                        return;
                    }
                    feed.attachments.add(attachmemt);
                } else {
                    return;
                }
            } else if (uploadModel.modelType.equals("Comment")) {
                if (comment == null) {
                    return;
                }
                comment.attachments.add(attachmemt);
            } else {
                return;
            }
        } else {
            uploadModel.updateModelAttachmentList(item);
            // A model that is already queued is reprocessed only while its status is 0; otherwise
            // the new item just joins its attachment list.
            if (uploadModel.status == 0) {
                MAUploadModelQManager.getInstance().processPickedModel(uploadModel);
            }
            if (uploadModel.modelType.equals("File")) {
                return;
            }
            Attachment attachmemt = item.attachmemt;
            boolean isAttachmentAlreadyAdded = false;
            // On a reused model only Feed and ContentPost update the feed list. Story and File
            // leave both lists unchanged, and a Comment model appends without an id check.
            if (uploadModel.modelType.equals("Feed") || uploadModel.modelType.equals("ContentPost")) {
                for (Attachment attachment : feed.attachments) {
                    if (attachment.id.equals(attachmemt.id)) {
                        attachment.merge(attachmemt);
                        isAttachmentAlreadyAdded = true;
                        break;
                    }
                }

                if (isAttachmentAlreadyAdded) {
                    return;
                }
                feed.attachments.add(attachmemt);
            } else if (uploadModel.modelType.equals("Comment")) {
                comment.attachments.add(attachmemt);
            } else {
                return;
            }
        }
    }
    private void selectTeamTab() {
        // The team flags are set before updateActionButton so the button reflects the team share
        // state.
        isHeaderTeamSelected = true;
        isTeamShare = true;
        updateActionButton();
        if(recipientInput != null){
            recipientInput.setHint(R.string.mangoprojects_display_name);
        }

        TextView teamBtn = findViewById(R.id.select_team_btn);
        teamBtn.setBackground(ContextCompat.getDrawable(activityRef.get(), R.drawable.team_selector_bg_selected));
        // The selector drawables are expected to be LayerDrawables with layer1 and layer2 ids.
        // Each layer is tinted separately, so the team button gets the selected colour on both
        // layers.
        Drawable layer1TeamSelected = ((LayerDrawable) teamBtn.getBackground()).findDrawableByLayerId(R.id.layer1);
        layer1TeamSelected.setColorFilter(ContextCompat.getColor(activityRef.get(), R.color.compose_tab_selected), PorterDuff.Mode.SRC_IN);

        Drawable layer2TeamSelected = ((LayerDrawable) teamBtn.getBackground()).findDrawableByLayerId(R.id.layer2);
        layer2TeamSelected.setColorFilter(ContextCompat.getColor(activityRef.get(), R.color.compose_tab_selected), PorterDuff.Mode.SRC_IN);

        teamBtn.setTextColor(ContextCompat.getColor(activityRef.get(), R.color.ack_done_color));


        TextView peopleBtn = findViewById(R.id.select_people_btn);
        peopleBtn.setBackground(ContextCompat.getDrawable(activityRef.get(), R.drawable.people_selector_bg_unselected));

        Drawable layer1PeopleUnselected = ((LayerDrawable) peopleBtn.getBackground()).findDrawableByLayerId(R.id.layer1);
        layer1PeopleUnselected.setColorFilter(ContextCompat.getColor(activityRef.get(), R.color.compose_tab_selected), PorterDuff.Mode.SRC_IN);

        Drawable layer2PeopleUnselected = ((LayerDrawable) peopleBtn.getBackground()).findDrawableByLayerId(R.id.layer2);
        layer2PeopleUnselected.setColorFilter(ContextCompat.getColor(activityRef.get(), R.color.compose_tab_unselected), PorterDuff.Mode.SRC_IN);

        peopleBtn.setTextColor(ContextCompat.getColor(activityRef.get(), R.color.compose_tab_selected));

        // These text colour overrides run in order, so the Leap, Colgate and white-tab flags win
        // over the Alteon colour when both apply.
        if (getResources().getBoolean(R.bool.isAlteon)){
            peopleBtn.setTextColor(ContextCompat.getColor(activityRef.get(), R.color.home_text_color));
        }

        if (getResources().getBoolean(R.bool.isLeapApp) || getResources().getBoolean(R.bool.isColgateApp) || getResources().getBoolean(R.bool.showComposeTabSelectionWhite)){
            peopleBtn.setTextColor(ContextCompat.getColor(activityRef.get(), R.color.ack_done_color));
        }

        // Selecting teams reveals the chip group and the divider under the recipient field.
        findViewById(R.id.chipGroupParent).setVisibility(View.VISIBLE);
        View toLayoutDivider = findViewById(R.id.to_layout_divider);
        toLayoutDivider.setVisibility(View.VISIBLE);

    }
    private void validateAndPublish() {
        String composeTxt = getComposeText();
        //To identify that message contains Rich Text or Plain Text based on it content type will change
        String contentType = "PLAIN";
        // The content type follows the editor mode, not the text itself, and is stored on the feed
        // before any early return.
        if (messageInput.isRichTextEnabled()) {
            contentType = "RICH";
        }
        feed.msgContentType = contentType;
        // archive date must come after the schedule date
        if (isSchedule && scheduleDateObj != null && archiveDateObj != null && formatDate(archiveDateObj).compareToIgnoreCase(formatDate(scheduleDateObj)) <= 0) {
            MAToast.makeText(activityRef.get(), R.string.str_achive_date_schedule_error, Toast.LENGTH_LONG);
            return;
        }
        Fragment blogFragment = getSupportFragmentManager().findFragmentByTag("BlogSettingFragment");
        if (blogFragment != null && (blogFragment instanceof BlogSettingFragment)) {

            // A featured image picked in the blog settings but not yet uploaded counts as set,
            // using its temporary file path.
            if (featuredImageUrl == null && ((BlogSettingFragment) blogFragment).getTempFilePath() != null && !((BlogSettingFragment) blogFragment).getTempFilePath().isEmpty())
                featuredImageUrl = ((BlogSettingFragment) blogFragment).getTempFilePath();
            // The featured-image prompt appears only when every condition holds. isDraftDiscarded
            // and isCampaignListReady are Boolean objects unboxed here, so both must be set before
            // publishing with the blog settings fragment present.
            if ((!deliveryModeChanged || !isFeatureImageRequired) && !isDirty2 && Utility.isServerVersion15_1(activityRef.get()) && featuredImageUrl == null && (colorStyleSpec == null || colorStyleSpec.isEmpty()) && !isDraftDiscarded && !isCampaignListReady) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activityRef.get());
                alertDialogBuilder.setTitle(getString(R.string.str_featured_image_title));
                // The negative button depends on the path. A delivery mode change uses
                // DialogChoiceListener, a non-mention post submits directly, and a mention uses
                // DialogActionHandler.
                if (deliveryModeChanged) {
                    alertDialogBuilder.setMessage(String.format(getString(R.string.str_post_feature_image_request), getString(R.string.str_publish).toLowerCase(), getString(R.string.str_send_alert_now)));
                    alertDialogBuilder.setNegativeButton(getString(R.string.str_send_alert_now), new DialogChoiceListener(ShareScreen.this, composeTxt, 1));
                } else {
                    if (!isMention) {
                        alertDialogBuilder.setMessage(String.format(getString(R.string.str_post_feature_image_request), getString(R.string.str_schedule).toLowerCase(), getString(R.string.str_schedule_feature_post)));
                        alertDialogBuilder.setNegativeButton(getString(R.string.str_schedule_feature_post), (dialog, which) -> {
                            submitShare(composeTxt);
                            dialog.dismiss();
                        });
                    } else {
                        alertDialogBuilder.setMessage(String.format(getString(R.string.str_post_feature_image_request), getString(R.string.str_publish).toLowerCase(), getString(R.string.str_publish_now)));
                        alertDialogBuilder.setNegativeButton(getString(R.string.str_publish_now), new DialogActionHandler(ShareScreen.this, composeTxt, 1));
                    }
                }

                // The positive button goes back to the blog settings fragment to choose an image
                // instead of publishing.
                alertDialogBuilder.setPositiveButton(getString(R.string.str_set_feature_image), new ShareDialogClickListener(ShareScreen.this, blogFragment));
                AlertDialog alertDialog = alertDialogBuilder.create();
                UiUtility.showThemeAlertDialog(alertDialog, activityRef.get(), getString(R.string.str_featured_image_title));
            } else {
                submitShare(composeTxt);
            }
        } else {
            submitShare(composeTxt);
        }
    }
    private void addAttachments(Collection<? extends CustomGalleryItem> collection) {
        // A null or empty collection leaves the upload model and all lists untouched.
        if (collection == null || !(collection.size() > 0)) {
            return;
        }
        if (uploadModel == null) {
            if (shareType != 207 && shareType != 224 && shareType != 229) {
                if (shareType == 230) {
                    uploadModel = new MAUploadModel(null, collection, "", "File", "");
                } else {
                    if (isShareStory) {
                        uploadModel = new MAUploadModel(feed, collection, feedId, "Story", feedId);
                    } else if (fromTemplateAttachment || templatename != null) {
                        uploadModel = new MAUploadModel(feed, collection, feedId, "ContentPost", feedId);
                    } else {
                        uploadModel = new MAUploadModel(feed, collection, feedId, "Feed", feedId);
                    }
                }
            } else {
                uploadModel = new MAUploadModel(comment, collection, commentId, "Comment", feedId);
            }
            MAUploadModelQManager.getInstance().addModelToQueue(uploadModel);
            // A newly created model replaces the whole list: existing feed or comment attachments
            // are cleared before the collection is added. A "File" model touches neither list.
            if (uploadModel.modelType.equals("Feed") || uploadModel.modelType.equals("Story") || uploadModel.modelType.equals("ContentPost")) {
                feed.attachments.clear();
            } else if (uploadModel.modelType.equals("Comment")) {
                comment.attachments.clear();
            }
            for (CustomGalleryItem item : collection) {
                Attachment attachmemt = item.attachmemt;
                if (attachmemt != null) {
                    // Attachments with status 2 are reset to -1 before being listed; any other
                    // status is kept as it is.
                    if(attachmemt.status == 2){
                        attachmemt.status = -1;
                    }else{
                        attachmemt.status = attachmemt.status;
                    }

                    if (uploadModel.modelType.equals("Feed") || uploadModel.modelType.equals("Story") || uploadModel.modelType.equals("ContentPost")) {
                        feed.attachments.add(attachmemt);
                    } else if (uploadModel.modelType.equals("Comment")) {
                        comment.attachments.add(attachmemt);
                    } else {
                        continue;
                    }
                }
            }
        } else {
            uploadModel.updateModelAttachmentList(collection);
            if (uploadModel.status == 0) {
                MAUploadModelQManager.getInstance().processPickedModel(uploadModel);
            }
            if (uploadModel.modelType.equals("Feed") || uploadModel.modelType.equals("ContentPost")) {
                // When the feed has no attachments yet, the list is rebuilt straight from the
                // collection, and the status 2 to -1 reset is not applied on this path.
                if (feed.attachments == null || !(feed.attachments.size() > 0)) {
                    feed.attachments = new ArrayList<>();
                    for (CustomGalleryItem item : collection) {
                        Attachment attachmemt = item.attachmemt;
                        attachmemt.status = attachmemt.status;
                        feed.attachments.add(attachmemt);
                    }
                    return;
                }
                ArrayList<Attachment> tempList = new ArrayList<>(feed.attachments);
                ArrayList<Attachment> newTempList = new ArrayList<>(tempList);
                Log.d("ShareScreen", "createNewUploadModel:: before newTempFeed.attachments.size(): " + feed.attachments.size());
                //we need to ignore existed attachment in new Feed object
                for (CustomGalleryItem item : collection) {
                    boolean present = false;
                    for (int i = 0; i < newTempList.size(); i++) {
                        if (newTempList.get(i).url.equals(item.attachmemt.url)) {
                            present = true;
                            break;
                        }
                    }
                    if (!present) {
                        Attachment attachmemt = item.attachmemt;
                        if(attachmemt.status == 2){
                            attachmemt.status = -1;
                        }else{
                            attachmemt.status = attachmemt.status;
                        }
                        Log.d("ShareScreen", "createNewUploadModel:: add attachment to feed because not present");
                        feed.attachments.add(attachmemt);
                    } else
                        Log.d("ShareScreen", "createNewUploadModel:: don't add attachment to feed because already present");
                }
                Log.d("ShareScreen", "createNewUploadModel:: after newTempFeed.attachments.size(): " + feed.attachments.size());
                newTempList.clear();
            } else if (uploadModel.modelType.equals("Comment")) {
                if (comment.attachments == null || !(comment.attachments.size() > 0)) {
                    for (CustomGalleryItem item : collection) {
                        Attachment attachmemt = item.attachmemt;
                        if(attachmemt.status == 2){
                            attachmemt.status = -1;
                        }else{
                            attachmemt.status = attachmemt.status;
                        }
                        comment.attachments.add(attachmemt);
                    }
                    return;
                }
                ArrayList<Attachment> tempList = new ArrayList<>(comment.attachments);
                ArrayList<Attachment> newTempList = new ArrayList<>(tempList);
                Log.d("ShareScreen", "createNewUploadModel:: before newTempFeed.attachments.size(): " + comment.attachments.size());
                //we need to ignore existed attachment in new Feed object
                for (CustomGalleryItem item : collection) {
                    boolean present = false;
                    for (int i = 0; i < newTempList.size(); i++) {
                        if (newTempList.get(i).url.equals(item.attachmemt.url)) {
                            present = true;
                            break;
                        }
                    }
                    if (!present) {
                        Attachment attachmemt = item.attachmemt;
                        if(attachmemt.status == 2){
                            attachmemt.status = -1;
                        }else{
                            attachmemt.status = attachmemt.status;
                        }
                        Log.d("ShareScreen", "createNewUploadModel:: add attachment to feed because not present");
                        comment.attachments.add(attachmemt);
                    } else
                        Log.d("ShareScreen", "createNewUploadModel:: don't add attachment to feed because already present");
                }
                Log.d("ShareScreen", "createNewUploadModel:: after newTempFeed.attachments.size(): " + comment.attachments.size());
                newTempList.clear();
            }
        }
    }
    private void openAttachment(Attachment attachment) {
        boolean isVideo = FileUtility.isVideoAttachment(attachment);
        // Images need both a preview URL and an image file extension. Any other attachment falls
        // through to the return and opens nothing.
        boolean isImage = attachment.previewURL != null && FileUtility.isImageExtension(attachment.name);
        Intent intent;
        // Videos, streamable files and audio all open in StreamingView, with audio marked by the
        // isAudio extra.
        if (isVideo || Utility.canStreamVideo(attachment) || FileUtility.isAudio(attachment.name)) {
            intent = new Intent(getApplicationContext(), StreamingView.class);
            // The mobile video URL is preferred, with the plain url as the fallback.
            String url = attachment.videoURLMobile != null ? attachment.videoURLMobile : attachment.url;
            intent.putExtra("url", url);
            intent.putExtra("streamingUrl", attachment.mobileStreamingUrl);
            intent.putExtra("videoURL", attachment.videoURL);
            intent.putExtra("content_type", attachment.contentType);
            intent.putExtra("file_name", attachment.name);
            if (FileUtility.isAudio(attachment.name)) {
                intent.putExtra("isAudio", true);
            }
        } else if (isImage) {
            intent = new Intent(getApplicationContext(), ImagePageViewerActivity.class);
            intent.putExtra("name", attachment.name);
            intent.putExtra("image_url", attachment.previewURL);
            intent.putExtra("fromChat", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else
            return;

        // The flag is set before startActivity so the screen knows the user left for a viewer it
        // started.
        isActivityPerformed=true;
        startActivity(intent);

    }
    private void initComposeViews() {
        ((EditText) findViewById(R.id.compose_title)).addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty title clears hasTitle, so the action button state follows every edit.
                hasTitle = !s.toString().isEmpty();
                updateActionButton();
            }
        });

        ((EditText) findViewById(R.id.compose_msg)).addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                hasMessage = !s.toString().isEmpty();
                updateActionButton();
                if (findViewById(R.id.remainChar).getVisibility() == View.VISIBLE)
                    ((TextView) findViewById(R.id.remainChar)).setText(String.format(getString(R.string.str_char_left), String.valueOf(280 - s.length())));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });

        updateActionButton();
        // The watcher above is already registered, so clearing the message here also resets
        // hasMessage and refreshes the action button. Drafts, edits, dirty state, polls, ideas,
        // idea campaigns, wiki creation and a story (its told text) keep their prefilled text.
        // postType must be non-null.
        if (!isDraft && !isDirty2 && !isEditMode3 && !isShareStory && !postType.equals(getString(R.string.str_create_a_poll)) &&
                !postType.equals(getString(R.string.post_an_idea)) && !postType.equals(getString(R.string.start_an_idea_compaign))
                && !(isWikiMode && postType.equals(getString(R.string.create_a_wiki)))) {
            ((EditText) findViewById(R.id.compose_msg)).setText("");
        }

    }

    TextView selfPostIcon;
    private boolean attachmentProcessing;
    private boolean attachmentProcessed;
    private boolean isAttachmentMenuShown;
    private boolean uploadStarted;
    // Re-enables the action button once every attachment has either uploaded or failed.
    private void refreshAttachmentProgress() {
        // An empty list returns without touching the action button.
        if (attachmentItems2.size() > 0) {
            int total = attachmentItems2.size();
            int uploaded = 0;
            int failed = 0;
            for (int i = 0; i < attachmentItems2.size(); i++) {
                CustomGalleryItem item = attachmentItems2.get(i);
                if (item != null && item.attachmemt != null) {
                    Attachment attachment = item.attachmemt;
                    if (attachment.status == 1) {
                        uploaded++;
                        updateProgressUI(attachment.customGalleryItemId, attachment.status);
                    } else if (attachment.status == 2) {
                        failed++;
                        updateProgressUI(attachment.customGalleryItemId, attachment.status);
                    }
                }
            }
            // Counts only attachments with status 1 (uploaded) or 2 (failed). Items with no
            // attachment or another status count toward neither, so the button stays as it is. For
            // example, 3 items with 2 uploaded and 1 failed give 3 == total and re-enable it.
            if (uploaded == total || failed == total || uploaded + failed == total) {
                updateActionButtonState(true, false);
            }
        }
    }
    private void openProjectPicker() {
        isActivityPerformed = true;
        Intent intent = new Intent(getApplicationContext(), SelectProjects.class);
        intent.putExtra("action", 100);
        intent.putExtra("whichTeam", "TEAM");
        intent.putExtra("CCTEAM", true);
        // Previously chosen CC teams are passed only when there is at least one, so the picker can
        // preselect them.
        if (ccTeamIds != null && ccTeamIds.size() > 0)
            intent.putExtra("projectId", ccTeamIds);
        startActivityForResult(intent, 5000);
    }
    private Feed buildFavoriteFeed(String feedId, String visibility, String feedType, String iconUrl, String feedTitle, String feedMessage) {
        Feed temp = new Feed(feedId, "FAV", visibility, "", "", "", feedType,
                "", "Android", iconUrl, "", "", "",
                "", "", feedTitle, feedMessage, false, "", "", "", "", "", "false",
                0, "false");
        // The raw title is cleared before it is passed to the header title builder below.
        temp.feedRawTitle = "";
        MUser user = MAColleaguesCache.getColleague("");
        temp.feedHeaderTitle = UiUtility.processFeedHeaderTitle(user != null ? user.name : "", "", visibility, feedType, "", "", temp.feedRawTitle, "FAV");

        String timeAgo = "";
        timeAgo = UiUtility.processFeedHeaderMessage(timeAgo);
        temp.feedHeaderMessage = timeAgo;
        return temp;
    }
    private void openCamera() {
        Intent intent = KUtility.INSTANCE.getCameraIntent(activityRef.get());
        intent.putExtra("fromCompose", true);

        // Both a video template and a story collection request open the front camera in mode 2.
        // The match ignores case.
        if (this.templatename != null && this.templatename.equalsIgnoreCase("video")) {
            intent.putExtra("cameraFront", true);
            intent.putExtra("mode", 2);
        } else if (this.postType != null && this.postType.equalsIgnoreCase("STORY_COLLECTION_REQUEST")) {
            intent.putExtra("cameraFront", true);
            intent.putExtra("mode", 2);
        }

        isActivityPerformed = true;
        startActivityForResult(intent, 8);
    }
    /**
     * Only applies while a link preview is shown, capping the text at 280 characters. With 100
     * characters typed, the counter shows 180.
     */
    private void updateRemainingChars() {
        if (isLinkPreviewShown) {
            findViewById(R.id.remainChar).setVisibility(View.VISIBLE);
            setMaxLength(280);
            TextView remainChar = findViewById(R.id.remainChar);
            remainChar.setText(String.format(getString(R.string.str_char_left), String.valueOf(280 - messageInput.getText().length())));
        }
    }
    private void removeAttachment(CustomGalleryItem item) {
        if (galleryItems.size() > 0)
            galleryItems.remove(item);
        if (videoItems.size() > 0)
            videoItems.remove(item);
        if (attachmentItems.size() > 0)
            attachmentItems.remove(item);
        // attachmentItems2 is rebuilt as the union of the video, gallery and attachment lists,
        // re-sorted by update time. GIF items are kept separately and never appear in it.
        ArrayList<CustomGalleryItem> list = new ArrayList<>();
        if (videoItems.size() > 0)
            list.addAll(videoItems);
        if (galleryItems.size() > 0)
            list.addAll(galleryItems);
        if (attachmentItems.size() > 0)
            list.addAll(attachmentItems);
        Cache.getInstance().sortListByUpdatedTime(list);
        attachmentItems2.clear();
        attachmentItems2.addAll(list);
        // While the upload model still has status 0, the item must also be dropped from the model
        // held by the queue manager, or it would still be sent.
        if (uploadModel != null) {
            uploadModel.removeAttachment(item);
            if (uploadModel.status == 0)
                MAUploadModelQManager.getInstance().removeAttachmentFromPickedModel(item);
        }
        // A feed takes precedence; the comment's attachments are only touched when there is no
        // feed.
        if (feed != null) {
            feed.attachments.remove(item.attachmemt);
        } else if (comment != null) {
            comment.attachments.remove(item.attachmemt);
        }
        if (list.size() <= 0) {
            findViewById(R.id.share_attachment_item).setVisibility(View.GONE);
        }
        refreshAttachmentViews();
        updateActionButtonState(false, false);
        // Kept in step with attachmentItems2 after the rebuild, so the shared count matches what
        // is shown.
        Cache.SELECTED_ATTACHMENT_COUNT = attachmentItems2.size();
    }
    private void openColleagueList() {
        // The picker opens only once the colleague list has loaded; otherwise a toast is shown
        // instead.
        if (MAColleaguesCache.colleaguesList != null) {
            isActivityPerformed = true;

            Intent intent = new Intent(getApplicationContext(), AddCoworkerScreen.class);
            intent.putExtra("action", 0);
            intent.putExtra("canServerSearch", true);
            intent.putExtra("list_type", 3);
            intent.putStringArrayListExtra("colleague_id_list", getSelectedUserIds());
            startActivityForResult(intent, 203);

        } else {
            MAToast.makeText(getApplicationContext(), getString(R.string.empty_colleague_list_msg), 0);
        }
    }
    private void removePendingItem(CustomGalleryItem item) {
        gifItems.remove(item);
        refreshAttachmentViews();
        updateActionButtonState(false, false);
    }
    private void openFeedCoworkerPicker() {
        isActivityPerformed = true;

        Intent intent = new Intent(activityRef.get(), AddCoworkerScreen.class);
        // When selectedUsers is null, the picker opens without feed, action or preselection
        // extras. When it is set, currentFeed must be non-null.
        if (selectedUsers != null) {
            String id = currentFeed.id;

            intent.putExtra("feedId", id);
            intent.putExtra("action", 1);
            intent.putExtra("list_type", 2);
            intent.putExtra("list_title", getString(R.string.select_str) + " " + ConfigurationCache.ColleaguePluralName);
            intent.putStringArrayListExtra("colleague_id_list", getSelectedUserIds());
        }
        intent.putExtra("isDirectMessage", true);
        intent.putExtra("canServerSearch", true);
        startActivityForResult(intent, 42);
    }
    private void setMaxLength(int maxLength) {
        // Clearing the filters first means the array read back is empty and the first branch runs.
        // Repeated calls therefore replace the length limit rather than stacking several.
        messageInput.setFilters(new InputFilter[]{});
        // Create a new LengthFilter with the specified maximum length
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(maxLength);

        // Retrieve the current filters from the EditText
        InputFilter[] currentFilters = messageInput.getFilters();

        // Add the new LengthFilter to the current filters
        if (currentFilters != null && currentFilters.length == 0)
            messageInput.setFilters(new InputFilter[]{lengthFilter});
        else
            messageInput.setFilters(Utility.addNewFilter(currentFilters, lengthFilter));
    }
    private void disableRichText() {
        AREditText.stopMonitor();
        findViewById(R.id.rich_text_icon).setBackground(ContextCompat.getDrawable(activityRef.get(), R.drawable.theme_ring));
        ((TextView) findViewById(R.id.rich_text_icon)).setTextColor(ContextCompat.getColor(activityRef.get(), R.color.theme_color));
        // For this app flavour, white overrides the theme colour set just above.
        if (getResources().getBoolean(R.bool.isAndrewsApp)) {
            ((TextView) findViewById(R.id.rich_text_icon)).setTextColor(ContextCompat.getColor(activityRef.get(), R.color.white));
        }
        ((MentionMultiAutoCompleteTextView) findViewById(R.id.compose_msg)).setRichTextEnabled(false);
        SharedPreferences.Editor editor = getSharedPreferences(Constants.PULSE_PREF, 0).edit();

        // The preference is written only for direct messages; apply() saves it asynchronously.
        if (isDirectMessage)
            editor.putBoolean("richTextSelectedByUser", true);
        editor.apply();
        findViewById(R.id.footer_inner_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.richTextBar).setVisibility(View.GONE);
    }
    /**
     * Shares request code 42 with openFeedCoworkerPicker, so the result handler cannot tell the
     * two apart by code alone.
     */
    private void openCoworkerPicker2() {
        isActivityPerformed = true;

        Intent intent = new Intent(activityRef.get(), AddCoworkerScreen.class);
        if (selectedUsers != null) {
            intent.putExtra("action", 1);
            intent.putExtra("list_type", 0);
            intent.putExtra("list_title", getString(R.string.select_str) + " " + ConfigurationCache.ColleaguePluralName);
            intent.putStringArrayListExtra("colleague_id_list", getSelectedUserIds());
        }
        intent.putExtra("isDirectMessage", true);
        intent.putExtra("canServerSearch", true);
        startActivityForResult(intent, 42);
    }
    private void restoreComposeMessage() {
        // Restores the cached draft only into an empty input, so text already typed is never
        // overwritten. The cursor is placed at the end.
        if (messageInput != null && Cache.lastComposeMsg != null && Cache.lastComposeMsg.length() != 0 && messageInput.getText().toString().isEmpty()) {
            messageInput.setText(Cache.lastComposeMsg);
            messageInput.setSelection(Cache.lastComposeMsg.length());
        }
    }
    private void enableView(View view) {
        if (view != null)
            view.setEnabled(true);
    }
    private void openGifList() {
        Intent intent = new Intent(activityRef.get(), GifListActivity.class);
        intent.putExtra("fromShare", true);
        isActivityPerformed = true;
        // The slide-up transition is applied right after starting the activity, and the flag
        // records that an override is in effect.
        isOverridePendingTransition = true;
        startActivityForResult(intent, 10);
        overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
    }
    private void applyPollSettings() {
        PollSettingFragment f = findPollSettingFragment();
        // The picker returns milliseconds and the feed stores whole seconds as text, for example
        // 90000 becomes "90". A close time of 0 is stored as an empty string.
        feed.pollCloseTime = f.getPollCloseTime() != 0 ? ("" + f.getPollCloseTime() / 1000) : "";
        feed.pollCommentAllowed = f.isPollCommentAllowed();
        feed.pollMultiplVoteAllowed = f.isPollMultiplVoteAllowed();
        feed.pollNotifyVoteAllowed = f.isPollNotifyVoteAllowed();
        ArrayList<String> strList;
        Vector<String> strVect;
        HashMap<Integer, Integer> integerHashMap = new HashMap<>();
        feed.hasCustomLabels = f.isCustomPollChoice();
        if (feed.hasCustomLabels) {
            strVect = f.getCustomeOpt();
            int size = strVect.size();
            for (int i = 0; i < size; i++)
                integerHashMap.put(i, 0);
            strList = new ArrayList<>(strVect);
        } else {
            // Index 0 holds an empty placeholder, and the fixed choices Yes, No and Maybe take
            // indexes 1 to 3. Every index starts with a vote count of 0.
            strList = new ArrayList<>(4);
            strList.add(0, "");
            integerHashMap.put(0, 0);
            strList.add(1, "Yes");
            strList.add(2, "No");
            strList.add(3, "Maybe");
            integerHashMap.put(1, 0);
            integerHashMap.put(2, 0);
            integerHashMap.put(3, 0);
        }
        // Options and counts are appended to what the feed already holds, not replaced.
        feed.pollOptionsList.addAll(strList);
        feed.pollOptionsValuesMap.putAll(integerHashMap);
    }
    private void enableRichText() {
        AREditText.startMonitor();
        if (findViewById(R.id.image_action_btn) != null) {
            ((TextAwesome) findViewById(R.id.image_action_btn)).setTextColor(ContextCompat.getColor(activityRef.get(), R.color.header_bar_title_txt_color));
        }

        // The footer and the rich text bar are shown one at a time; disableRichText restores the
        // footer.
        findViewById(R.id.footer_inner_layout).setVisibility(View.GONE);
        findViewById(R.id.richTextBar).setVisibility(View.VISIBLE);
        findViewById(R.id.rich_text_icon).setBackground(ContextCompat.getDrawable(activityRef.get(), R.drawable.theme_circle));
        ((TextView) findViewById(R.id.rich_text_icon)).setTextColor(ContextCompat.getColor(activityRef.get(), R.color.white));
        ((MentionMultiAutoCompleteTextView) findViewById(R.id.compose_msg)).setRichTextEnabled(true);
        SharedPreferences.Editor editor = getSharedPreferences(Constants.PULSE_PREF, 0).edit();
        if (isDirectMessage)
            editor.putBoolean("richTextSelectedByUser", true);
        editor.apply();

    }
    private void openIdeaCampaignPicker() {
        isActivityPerformed = true;
        Intent startIntent = new Intent(getApplicationContext(), SelectIdeaCampaign.class);
        if (ideaCampaignId != null && !ideaCampaignId.isEmpty())
            startIntent.putExtra("selected_id", ideaCampaignId);
        // project.id is read whenever a project exists, so it must be non-null then.
        if (project != null && !project.id.isEmpty())
            startIntent.putExtra("projectID", project.id);

        // The shared selection is cleared before launching, so the picker's result starts from
        // nothing.
        Cache.selectedIdeaCampaigns.clear();
        startActivityForResult(startIntent, 231);
    }
    /**
     * Several feed fields here carry values unrelated to their names: isSad holds the schedule
     * flag, icon_url the archive date, pollCloseTime the schedule time, feedRawTitle and
     * ideaCampTitle the acknowledgement title and message, hashtagModelList the folder id. Code
     * that reads this feed back must use the same mapping.
     */
    private void applyFormToFeed() {
        feed.areCommentsEnabled = commentsEnabled;
        feed.isCompanyMustRead = mustRead;
        feed.mustReadAckOption = mustReadAckOption;
        feed.isAnnouncement = feed.isCompanyAnnouncement = announcement;
        feed.expireOption = expireOption;
        feed.expireOn = formatDate(expireOnDate);
        feed.isPostVoiceEnabled = isVoiceEnable;
        feed.isSad = isSchedule;
        feed.isWow = fromTemplateAttachment || (templatename != null);
        feed.feedEventStartDate = isSchedule ? formatDate(scheduleDateObj) : "";
        feed.icon_url = formatDate(archiveDateObj);
        feed.isFeedArchived = isArchivePost;
        feed.pollCloseTime = isSchedule ? formatTime(scheduleDateObj) : "";
        feed.isEdited = isDirty2;
        if (post != null) feed.feedEventID = post.id;
        else feed.feedEventID = "";

        feed.isMention = isMention;
        feed.postCategories = postCategories;
        feed.featuredImageUrl = featuredImageUrl;
        feed.feedRawTitle = ackTitle;
        feed.ideaCampTitle = ackMsg;
        feed.hashtagModelList = folderId;
    }
    private void setupTeamSelector(final AutoCompleteTextView input, final ChipGroup group) {
        group.setVisibility(View.VISIBLE);
        final TeamPeopleSelector adapter = new TeamPeopleSelector(this, R.layout.mention_item_layout, this, this, false, postType);
        this.ccAutoComplete = input;
        adapter.setForCCTeam(true);

        // The current project id is added to the adapter's selected ids, so it counts as already
        // chosen.
        if (project != null)
            adapter.getSelectedUsersIds().add(project.id);
        // Suggestions appear after a single typed character, and a drop-down width of -1 matches
        // the parent width.
        input.setThreshold(1);
        int offset = UiUtility.dpToPx(activityRef.get(), 8.0F);
        input.setDropDownVerticalOffset(offset);
        input.setDropDownWidth(-1);
        input.setAdapter(adapter);
        input.setOnItemClickListener(new ProjectSuggestionClickListener(this, input, group));
        input.setOnFocusChangeListener(new AutoCompleteFocusListener(adapter, input));
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Once text is typed, the child two places before the end of the group is
                // disabled. When the group holds exactly one child, nothing is touched.
                if (s.toString().length() > 0) {
                    int index = group.getChildCount();
                    if (index != 1) {
                        Chip chip = (Chip) group.getChildAt(index - 2);
                        if (chip.isEnabled()) {
                            chip.setEnabled(false);
                        }
                    }
                }
            }
        });

        input.setOnKeyListener(new ChipRemoveKeyListener(this, group, input));
    }
    private void showNoteSharePermission() {
        // The fragment is tagged so it can be found again, and the container's tag records which
        // post type it was opened for.
        getSupportFragmentManager().beginTransaction().replace(R.id.blog_setting_container, NoteSharePermission.Companion.getObject(), "NoteSharePermission").commit();
        findViewById(R.id.blog_setting_container).setVisibility(View.VISIBLE);
        findViewById(R.id.blog_setting_container).setTag(postType);
        updateHeaderBar(postType, true);
    }
    /**
     * isCampaignListReady is a Boolean object unboxed here, so it must be assigned before this runs
     * or it throws. An extraReviewData of -1 leaves the result unset.
     */
    private void finishOrUpload() {
        if (extraReviewData != -1)
            setResult(RESULT_OK);
        // Show the loader while work is still pending; otherwise finish right away.
        if (hasUnsavedChanges || isCampaignListReady)
            headerBar.showProgressLoaderInUI();
        else
            discardAndFinish();
    }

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
                    activity.applyBundleArguments(activity.intentExtras);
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
            if (isNotInSelectedUsers(user)) {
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
            list.add(selectedUsers.get(i).id);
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
        prepareComposeLayout();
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
                String teamName = getString(R.string.this_team);
                if (currentFeed != null && currentFeed.convName != null && !currentFeed.convName.isEmpty())
                    teamName = currentFeed.convName;
                TextView guestTeamInfoView = guestLayout.findViewById(R.id.guest_team_info_view);
                guestTeamInfoView.setText(String.format(getString(R.string.str_has_guest_users), teamName));
            } else {
                Project project = MATeamsCache.getProject(projectId);
                if(project == null) {
                    project = MATeamsCache.getProjectFromSearchList(projectId);
                }
                if (project != null && project.hasGuestUsers) {
                    guestLayout.setVisibility(View.VISIBLE);
                    findViewById(R.id.guest_layout_divider).setVisibility(View.GONE);
                    String teamName = getString(R.string.this_team);
                    if (project.name != null && !project.name.isEmpty())
                        teamName = project.name;
                    TextView guestTeamInfoView = guestLayout.findViewById(R.id.guest_team_info_view);
                    guestTeamInfoView.setText(String.format(getString(R.string.str_has_guest_users), teamName));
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

    boolean isModified;
    private void showGiveAwardMode(String teamId) {
        allMemberMode = true;
        updateHeaderBar(getString(R.string.str_give_an_award), true);
        ((TextView) findViewById(R.id.select_team_btn)).setText(getString(R.string.team_txt));
        ((TextView) findViewById(R.id.select_people_btn)).setText(getString(R.string.intranet_slide_five_header_text));
        findViewById(R.id.select_team_btn).setOnClickListener(activityRef.get());
        findViewById(R.id.select_people_btn).setOnClickListener(activityRef.get());
        guestLayout.setVisibility(View.GONE);

        ccContainer.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        attachmentIcon.setVisibility(View.GONE);

        findViewById(R.id.direct_msg_hint_container).setVisibility(View.GONE);
        findViewById(R.id.compose_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.upload_file_layout).setVisibility(View.GONE);
        findViewById(R.id.footer_inner_layout).setVisibility(View.GONE);
        findViewById(R.id.richTextBar).setVisibility(View.GONE);
        attachmentItems2.clear();
        hideGifLayout();
        findViewById(R.id.title_layout_idea).setVisibility(View.GONE);

        messageInput.setHint(R.string.enter_your_msg_here);
        messageInput.setTag(R.string.str_give_an_award);
        messageInput.setMinLines(1);

        findViewById(R.id.subject_view).setVisibility(View.GONE);
        findViewById(R.id.awardCategoryLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.select_award_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.awardD1).setVisibility(View.VISIBLE);
        findViewById(R.id.awardD2).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.giveToTxt)).setText(getString(R.string.str_give_to).replace(":", ""));
        findViewById(R.id.chipGroupParent).setVisibility(View.GONE);
        findViewById(R.id.to_text_view).setVisibility(View.GONE);
        findViewById(R.id.awardGiveTo).setOnClickListener(new ActivityClickListener(this, 7));
        findViewById(R.id.select_award_layout).setOnClickListener(activityRef.get());
        ((TextView) findViewById(R.id.awardName)).setText(String.format(getString(R.string.str_select_formatted), getString(R.string.str_award)));
        findViewById(R.id.select_core_value_layout).setOnClickListener(activityRef.get());
        ((SwitchCompat) findViewById(R.id.notify_followers_switch)).setOnCheckedChangeListener(new ShareToggleListener(this, 0));

        Utility.setEmojiFilter(messageInput);
        messageInput.setAdapter(mentionAdapter);
        messageInput.requestFocus();
        // Set from the field before the local project below shadows it. A team given only through
        // teamId does not set isTeamShare here.
        if (project != null) {
            isTeamShare = true;
        }
        if (project != null && allowGuestPost) {
            applyBundleArguments(intentExtras);
        }

        if (isCoreValuesAvailable()) {
            findViewById(R.id.select_core_value_layout).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.core_value_select_label)).setText(String.format(getString(R.string.str_select_formatted), ConfigurationCache.CoreValuesLabel));
        } else {
            findViewById(R.id.select_core_value_layout).setVisibility(View.GONE);
            findViewById(R.id.select_core_divider).setVisibility(View.GONE);
        }

        // The notify switch exists only on servers passing this check. It starts checked only when
        // the configuration says so, and isCcEnabled2 is then set to match.
        if (Utility.isServerVersion13_1(activityRef.get())) {
            findViewById(R.id.notify_followers_switch).setVisibility(View.VISIBLE);
            if (ConfigurationCache.notifyFollowersInAwards) {
                ((SwitchCompat)findViewById(R.id.notify_followers_switch)).setChecked(true);
                isCcEnabled2 = true;
            }
            if (this.project != null) {
                ((TextView)findViewById(R.id.notify_followers_switch)).setText(getString(R.string.str_notify_to_all_team_setting));
            }
        } else {
            findViewById(R.id.notify_follower_divider).setVisibility(View.GONE);
            findViewById(R.id.notify_followers_switch).setVisibility(View.GONE);
        }
        // Both award kinds allowed: show the "give to" chooser. Only colleagues: open the picker.
        // Only teams: team mode. Neither: onNotAuthorized.
        if (ConfigurationCache.allowColleagueAwards && ConfigurationCache.allowTeamAwards) {
            findViewById(R.id.awardGiveTo).setVisibility(View.VISIBLE);
            // Same rule as in greeting mode: an open coworker picker is not switched to team mode.
            if (!isCoworkerPickerOpen) {
                switchToTeamMode();
            }
            findViewById(R.id.chipGroupParent).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.notify_followers_switch)).setText(getString(R.string.str_notify));
        } else {
            findViewById(R.id.awardGiveTo).setVisibility(View.GONE);
            findViewById(R.id.chipGroupParent).setVisibility(View.VISIBLE);
            if (ConfigurationCache.allowColleagueAwards) {
                openCoworkerPicker();
                if (recipientInput != null) {
                    recipientInput.setHint(R.string.select_colleague);
                }
                ((TextView)findViewById(R.id.notify_followers_switch)).setText(getString(R.string.str_notify_follower));
            } else if (ConfigurationCache.allowTeamAwards) {
                switchToTeamMode();
                if (recipientInput != null) {
                    // postType must be non-null here, or equals throws.
                    if(postType.equals(getString(R.string.create_a_wiki)) && findViewById(R.id.blog_setting_container).getVisibility()==View.VISIBLE){
                        recipientInput.setHint(R.string.str_wiki_select_team_hint);
                    }else {
                        recipientInput.setHint(R.string.mangoprojects_display_name);
                    }
                }
                ((TextView)findViewById(R.id.notify_followers_switch)).setText(getString(R.string.str_notify_to_all_team_setting));
            } else {
                onNotAuthorized();
            }
        }

        findViewById(R.id.team_people_selector_layout).setVisibility(View.GONE);
        // This local shadows the field. The field is replaced only in the else branch below.
        Project project = MATeamsCache.getProject(teamId);
        // With no usable team, a colleague passed in by felixId is preselected instead, but only
        // when colleague awards are allowed.
        if (project == null || project.isSecret || !ConfigurationCache.allowTeamAwards) {
            if (colleagueFelixId != null && !colleagueFelixId.isEmpty()) {
                if (ConfigurationCache.allowColleagueAwards) {
                    openCoworkerPicker();
                    EngageUser colleague = MAColleaguesCache.getColleague(colleagueFelixId);
                    if (colleague != null) {
                        selectedUsers.add(colleague);
                    }
                    // Cleared even when the colleague is missing from the cache, so the
                    // preselection is tried only once.
                    colleagueFelixId = "";
                    fixChipGroupState();
                    findViewById(R.id.awardGiveTo).setVisibility(View.GONE);
                    findViewById(R.id.chipGroupParent).setVisibility(View.VISIBLE);
                }
            }
        } else {
            // The bundle imitates a team pick with all members. this.project is assigned before
            // applyBundleArguments reads the state.
            Bundle bundle = new Bundle();
            bundle.putBoolean("allMember", true);
            bundle.putString("projectId", project.id);
            this.project = project;
            applyBundleArguments(bundle);
            findViewById(R.id.awardGiveTo).setVisibility(View.GONE);
            findViewById(R.id.chipGroupParent).setVisibility(View.VISIBLE);
        }

        updateRecipientView(recipientInput);
        // Hidden again after the recipient updates, so the footer ends hidden whatever the steps
        // above did.
        findViewById(R.id.footer_inner_layout).setVisibility(View.GONE);
        initComposeViews();
        updateComposeFooterLayout();
    }
    /**
     * Returns "" for null. Otherwise yyyy/MM/dd in the default locale and time zone, with month
     * and day zero-padded.
     */
    private String formatDate(Date date) {
        if (date != null)
            return new SimpleDateFormat("yyyy/MM/dd").format(date).toString();
        return "";
    }
    private void openAwardCategoryList() {
        Intent intent = new Intent(activityRef.get(), AwardCategoryListScreen.class);
        if (this.awardSubCategory != null) {
            intent.putExtra("selSubCat", this.awardSubCategory.id);
        }
        // isEditMode is true only after showGreetingMode, so the award list learns whether a
        // greeting is being picked.
        intent.putExtra("isGreeting", isEditMode);
        intent.putExtra("isTeam", this.isTeamShare);
        // getIntent().getExtras() must not be null, or this throws. The flag is true when the
        // screen was opened for a given team or colleague.
        intent.putExtra("isTeamSelected", getIntent().getExtras().containsKey("projectId") || getIntent().getExtras().containsKey("felixId"));

        isActivityPerformed = true;
        // 108 keeps this result apart from the core-value list, which uses 109.
        startActivityForResult(intent, 108);
    }
    private void showGreetingMode(String teamId) {
        // Greeting mode is marked with isEditMode, which openAwardCategoryList sends as
        // "isGreeting".
        isEditMode = true;
        findViewById(R.id.team_people_selector_layout).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.select_team_btn)).setText(getString(R.string.team_txt));
        ((TextView) findViewById(R.id.select_people_btn)).setText(getString(R.string.intranet_slide_five_header_text));
        findViewById(R.id.select_team_btn).setOnClickListener(activityRef.get());
        findViewById(R.id.select_people_btn).setOnClickListener(activityRef.get());
        updateHeaderBar(getString(R.string.str_greeting), true);
        onTeamSelected(teamId);
        guestLayout.setVisibility(View.GONE);

        ccContainer.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        attachmentIcon.setVisibility(View.GONE);

        findViewById(R.id.direct_msg_hint_container).setVisibility(View.GONE);
        findViewById(R.id.compose_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.upload_file_layout).setVisibility(View.GONE);
        findViewById(R.id.footer_inner_layout).setVisibility(View.GONE);
        attachmentItems2.clear();
        hideGifLayout();
        findViewById(R.id.title_layout_idea).setVisibility(View.GONE);

        messageInput.setHint(R.string.enter_your_msg_here);
        messageInput.setTag(R.string.str_greeting);
        messageInput.setMinLines(1);

        findViewById(R.id.subject_view).setVisibility(View.GONE);
        findViewById(R.id.awardCategoryLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.select_award_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.select_award_layout).setOnClickListener(activityRef.get());
        Utility.setEmojiFilter(messageInput);
        messageInput.setAdapter(mentionAdapter);
        messageInput.requestFocus();
        findViewById(R.id.plus_icon).setOnClickListener(new MultiActionTabClickListener(this, 8));
        ((TextView) findViewById(R.id.awardName)).setText(String.format(getString(R.string.str_select_formatted), getString(R.string.str_greeting)));
        findViewById(R.id.awardD1).setVisibility(View.VISIBLE);
        if (this.project != null) {
            isTeamShare = true;
        }

        findViewById(R.id.select_core_value_layout).setVisibility(View.GONE);
        findViewById(R.id.notify_follower_divider).setVisibility(View.GONE);
        findViewById(R.id.select_core_divider).setVisibility(View.GONE);
        findViewById(R.id.notify_followers_switch).setVisibility(View.GONE);
        // Team mode is forced only while the coworker picker is closed, so an open picker is left
        // as is.
        if (!isCoworkerPickerOpen) {
            switchToTeamMode();
        }

        // A team found for teamId wins. The colleague id is used only when no such team exists.
        Project project = MATeamsCache.getProject(teamId);
        if (project != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("allMember", true);
            bundle.putString("projectId", project.id);
            this.project = project;
            applyBundleArguments(bundle);
        } else if (colleagueFelixId != null && !colleagueFelixId.isEmpty()) {
            openCoworkerPicker();
            EngageUser colleague = MAColleaguesCache.getColleague(colleagueFelixId);
            if (colleague != null) {
                selectedUsers.add(colleague);
            }
            // Cleared even when the colleague is not cached, so the preselection happens once.
            colleagueFelixId = "";
            fixChipGroupState();
            findViewById(R.id.chipGroupParent).setVisibility(View.VISIBLE);
        }

        updateRecipientView(recipientInput);
        findViewById(R.id.footer_inner_layout).setVisibility(View.GONE);
        initComposeViews();
        updateComposeFooterLayout();
    }
    /**
     * Returns "" for null. Otherwise a 24-hour HH:mm time in the default time zone.
     */
    private String formatTime(Date date) {
        if (date != null)
            return new SimpleDateFormat("HH:mm").format(date).toString();
        return "";
    }
    private void openCoreValueList() {
        Intent intent = new Intent(activityRef.get(), SelectCoreValueListScreen.class);
        intent.putExtra("selectedCoreValues", coreValues);
        isActivityPerformed = true;
        startActivityForResult(intent, 109);
    }
    private void showIdeaMode(String campaignId) {
        updateHeaderBar(getString(R.string.post_an_idea), true);
        contentLayout.setVisibility(View.VISIBLE);

        findViewById(R.id.compose_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.upload_file_layout).setVisibility(View.GONE);

        messageInput.setHint(R.string.str_idea_hint);
        messageInput.setTag(R.string.post_an_idea);
        EditText editText = findViewById(R.id.compose_title);

        findViewById(R.id.subject_view).setVisibility(View.GONE);
        editText.setHint(R.string.idea_title_hint);
        MAThemeUtil.INSTANCE.setEdittextCursorDrawable(editText);
        Utility.setEmojiFilter(editText);
        Utility.setEmojiFilter(messageInput);
        editText.requestFocus();
        findViewById(R.id.footer_inner_layout).setVisibility(View.GONE);
        showSelectorButtons();
        setupShareViews();
        enableRichText();
        addProjectId(projectId);
        if (projectId != null) {
            onTeamSelected(projectId);
        }
        if (autoFillEnabled) {
            if (projectId != null) {
                // "-1" is skipped here, but it has already gone through onTeamSelected just above.
                // Any other id is selected twice, the second time with pendingMode 1.
                if (!projectId.equals("-1")) {
                    // Set before the call, so pendingMode is already 1 while onTeamSelected runs.
                    pendingMode = 1;
                    onTeamSelected(projectId);
                }
            } else if (!Engage.isGuestUser){
                if (mentionAdapter != null) {
                    mentionAdapter.setTeamMentionFlag(false);
                }
            } else {
                pendingMode = 1;
                // projectId is always null on this branch, so guests always pass an empty string
                // here.
                onTeamSelected(projectId != null ? projectId : "");
            }
        }
        if (guestAllowed) {
            // The campaign row is hidden only when the fetched list is empty and no header team is
            // selected. Before the fetch completes it stays visible.
            if (Cache.isIdeaCampaignListFetched && Cache.getIdeaCampaignsForShare().isEmpty() && !isHeaderTeamSelected) {
                findViewById(R.id.title_layout_idea).setVisibility(View.GONE);
            }else
                findViewById(R.id.title_layout_idea).setVisibility(View.VISIBLE);
            findViewById(R.id.title_layout_idea).setOnClickListener(activityRef.get());
            if (!Engage.isGuestUser) {
                if (campaignId == null) {
                    Vector ideaCampaignsForShare = Cache.getIdeaCampaignsForShare();
                    // A second call after the list has arrived reuses it instead of requesting it
                    // again. campaignRequested is set on the first call.
                    if (campaignRequested && Cache.isIdeaCampaignListFetched) {
                        hasCampaigns = true;
                        findViewById(R.id.action_title_idea).setTag(R.string.post_an_idea);
                        findViewById(R.id.title_layout_idea).setVisibility(View.VISIBLE);
                    } else {
                        campaignRequested = true;
                        hasCampaigns = !ideaCampaignsForShare.isEmpty();
                        ((TextView) findViewById(R.id.action_title_idea)).setText(getString(R.string.select_str) + " " + getString(R.string.str_idea_campaign));
                        findViewById(R.id.action_title_idea).setTag(R.string.post_an_idea);
                        // Asks for at least 20 campaigns: 5 cached gives 20, and 35 cached gives
                        // 35.
                        int maxValue = Cache.ideaCampaignList.size();
                        if (maxValue < 20) {
                            maxValue = 20;
                        }
                        // A non-empty projectId marks campaigns as available without sending a
                        // request. Only a null or empty projectId reaches the request below.
                        if (projectId != null && !projectId.isEmpty()) {
                            hasCampaigns = true;
                        } else {
                            headerBar.showProgressLoaderInUI();
                            RequestUtility.sendGetIdeaCampaignRequestLite(activityRef.get(), 0, maxValue, true, projectId);
                        }
                    }
                } else {
                    updateIdeaCampaignTitle(campaignId);
                    findViewById(R.id.action_title_idea).setTag(R.string.post_an_idea);
                }
            } else {
                updateIdeaCampaignTitle(campaignId != null ? campaignId : "");
                hasCampaigns = true;
                findViewById(R.id.action_title_idea).setTag(R.string.post_an_idea);
            }
        } else {
            findViewById(R.id.title_layout_idea).setVisibility(View.GONE);
            findViewById(R.id.title_layout_idea).setOnClickListener(null);
        }

        if (feed != null && feed.feedMessage != null && feed.feedMessage.length() > 0) {
            messageInput.setText(feed.feedMessage);
        }
        if (feed != null && feed.ideaTitle != null && feed.ideaTitle.length() > 0) {
            editText.setText(feed.ideaTitle);
        }
        if (mentionAdapter != null) {
            mentionAdapter.setTeamMentionFlag(false);
        }
        // Idea mode removes the adapter, so the message field gets no suggestions from
        // mentionAdapter.
        messageInput.setAdapter(null);
        if (Engage.isGuestUser) {
            findViewById(R.id.team_people_selector_layout).setVisibility(View.GONE);
        }
        initComposeViews();
    }
    /**
     * Path of the first GIF item, or "" when there is none.
     */
    private String getFirstImagePath() {
        return gifItems.isEmpty() ? "" : gifItems.get(0).sdcardPath;
    }
    private void sendReviewRequest() {
        // The post id is Base64-encoded without trailing '=' padding, so the id "12" becomes "MTI"
        // rather than "MTI=" in the link.
        String reviewLink = "https://" + Engage.domain + "." + Engage.url + "/mlink/rp/" + Base64.encodeToString(post.id.getBytes(), Base64.NO_PADDING);
        String reviewMessage = String.format(getString(R.string.str_review_msg), reviewLink);
        Intent intent = new Intent(activityRef.get(), ShareScreen.class);
        intent.putExtra("isDraftPost", true);
        intent.putExtra("postId", post.id);
        intent.putExtra("FILTER_STRING", getString(R.string.send_direct_messages));
        intent.putExtra("isDirectMessage", true);
        intent.putExtra("data", reviewMessage);
        intent.putExtra("extraReviewData", 3);
        // The subject is built from the title field's current text, so an empty title still
        // produces a subject, just with nothing filled into the format.
        String formattedString = String.format(getString(R.string.str_request_to_review_post), ((EditText) ShareScreen.this.findViewById(R.id.compose_title)).getText().toString());
        intent.putExtra("subject", formattedString);
        isActivityPerformed = true;
        startActivity(intent);
    }
    private void showIdeaCampaignMode() {
        updateHeaderBar(getString(R.string.start_an_idea_compaign), true);
        contentLayout.setVisibility(View.VISIBLE);

        findViewById(R.id.compose_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.upload_file_layout).setVisibility(View.GONE);
        messageInput.setHint(R.string.idea_camp__desc_hint);
        messageInput.setTag(R.string.start_an_idea_compaign);
        EditText editText = findViewById(R.id.compose_title);

        findViewById(R.id.subject_view).setVisibility(View.GONE);
        editText.setHint(R.string.idea_camp__title_hint);
        MAThemeUtil.INSTANCE.setEdittextCursorDrawable(editText);
        Utility.setEmojiFilter(editText);
        Utility.setEmojiFilter(messageInput);
        editText.requestFocus();
        findViewById(R.id.footer_inner_layout).setVisibility(View.GONE);
        showSelectorButtons();
        enableRichText();
        // Unlike idea mode, campaign mode sets up share views only for a team share.
        if (isTeamShare) {
            setupShareViews();
        }
        addProjectId(projectId);
        if (projectId != null) {
            onTeamSelected(projectId);
        }
        if (Engage.isGuestUser) {
            findViewById(R.id.team_people_selector_layout).setVisibility(View.GONE);
        }
        initComposeViews();
    }
    /**
     * ccTeamIds must be non-null. Only an empty list counts as no selection.
     */
    private boolean hasSelectedNames() {
        return !ccTeamIds.isEmpty();
    }

    private boolean isFromAward;
    private boolean isShareInIdea = false;
    private boolean rteSelected;
    String lastSelectedTeam;
    boolean postPrivately;
    private String draftBody;
    /**
     * Opens team selection with result code 225. The current selection is passed only when it is
     * non-empty, and the idea and award flags are passed only when set.
     */
    private void startSelectProjects(int action) {
        // Set before the picker is launched.
        isActivityPerformed = true;
        Intent intent = new Intent(getApplicationContext(), SelectProjects.class);
        intent.putExtra("action", action);
        intent.putExtra("whichTeam", "TEAM");
        if (selectedProjectIds != null && selectedProjectIds.size() > 0) {
            intent.putExtra("projectId", selectedProjectIds);
        }
        if (isShareInIdea) {
            intent.putExtra("shareInIdea", true);
        }
        if (isFromAward) {
            intent.putExtra("fromAward", true);
        }
        startActivityForResult(intent, 225);
    }
    /**
     * Sets up the compose screen for a plain update. A null deptId means no team is preselected.
     * "-1" hides the settings cog and turns on edit mode for non-guest users. Any other id selects
     * that team.
     */
    private void setupUpdateMode(String title, String deptId) {

        updateHeaderBar(title, true);

        showSelectorButtons();
        prepareComposeLayout();

        ccContainer.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        guestLayout.setVisibility(View.GONE);

        updateGifLayoutVisibility(false);
        findViewById(R.id.direct_msg_hint_container).setVisibility(View.GONE);

        findViewById(R.id.compose_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.upload_file_layout).setVisibility(View.GONE);
        findViewById(R.id.title_layout_idea).setVisibility(View.GONE);

        messageInput.setTag(R.string.share_an_update);
        messageInput.setHint(getString(R.string.enter_your_update_here));
        setupShareViews();

        addProjectId(deptId);


        if (ccEnabled) {
            findViewById(R.id.cc_btn).setOnClickListener(new ClickDispatcher(this, 5));
            findViewById(R.id.cc_plus_icon).setOnClickListener(new DialogCloseClickListener(this, 5));
        }
        findViewById(R.id.settings_icon).setOnClickListener(activityRef.get());

        if (deptId != null) {

            if (deptId.equals("-1")) {

                if (headerBar.getActionBtnByTag(R.string.fa_cog) != null)
                    headerBar.getActionBtnByTag(R.string.fa_cog).setVisibility(View.GONE);


                guestLayout.setVisibility(View.GONE);
                isEditMode2 = !Engage.isGuestUser;

                if (mentionAdapter != null)
                    updateTeamMentionFlag();

            } else {

                // pendingMode starts at -1 and becomes 0 once a specific team is preselected.
                pendingMode = 0;
                if (!Engage.isGuestUser) {
                    EngageApp.getAppType();
                }


                String[] array = getResources().getStringArray(R.array.feed_visibility);

                array[0] = getString(R.string.all) + " " + getString(R.string.members_txt).toLowerCase();
                onTeamSelected(deptId);
                if (mentionAdapter != null)
                    updateTeamMentionFlag();
            }

        } else {

            if (!Engage.isGuestUser) {
                // Team mentions are turned off for non-guest users when no team is given.
                if (mentionAdapter != null)
                    mentionAdapter.setTeamMentionFlag(false);
            } else {
                findViewById(R.id.settings_icon).setVisibility(View.VISIBLE);
                guestLayout.setVisibility(View.GONE);

                if (mentionAdapter != null)
                    updateTeamMentionFlag();
            }

        }


        // A feed with a non-empty message prefills the input. restoreComposeMessage runs later in
        // this method.
        if (feed != null) {
            if (feed.feedMessage != null && feed.feedMessage.length() > 0) {
                messageInput.setText(feed.feedMessage);
            }
        }
        // Set adapter for the message input
        messageInput.setAdapter(mentionAdapter);

        // Make the footer layout container visible
        findViewById(R.id.footer_inner_layout).setVisibility(View.VISIBLE);

        updatedIdeaHeader();
        initComposeViews();
        hideTeamPeopleSelector();
        updateHashTagLayoutVisibility();
        restoreComposeMessage();

    }
    /**
     * Returns HTML only when an announcement is pending and rich text is on. Otherwise it returns
     * plain text taken from the spans.
     */
    private String getComposeText() {
        return isAnnouncementPending && messageInput.isRichTextEnabled() ? messageInput.getHtml() : UiUtility.getTextFromSpan(messageInput.getText());
    }
    private void parseTemplateHtml(String html) {
        HashMap<String, Attachment> hiddenMap = new HashMap<>();
        AREditText r = messageInput;
        String temCont;
        // Converts template HTML into editor content and attachment items. Only the first element
        // with class "ps-paragraph-text" becomes editor text. Without one, the whole HTML is
        // decoded and loaded. Media columns found in each "ps-row ps-row-with-columns" row are
        // added to the attachment lists.
        Element doc = Jsoup.parse(html);
        // The hidden input holds the details of the template's attachments
        Elements metaTags = doc.getElementsByTag("input");
        // The hidden input's value attribute is a JSON description of the template's attachments.
        // The inputs are removed after parsing so they do not end up in the editor text.
        String json = metaTags.attr("value");
        if (json != null && !json.isEmpty()) {
            hiddenMap = KUtility.INSTANCE.parserHiddenTags(json);
            metaTags.remove();
        }
        ArrayList<Element> list = doc.getElementsByClass("ps-paragraph-text");
        if (list != null && !list.isEmpty()) {
            @SuppressWarnings({"unchecked", "rawtypes"}) ArrayList oriholder = doc.getElementsByClass("ps-row ps-row-with-columns");
            for (Element element : (ArrayList<Element>) oriholder) {
                ArrayList<Element> newHolder = element.getElementsByClass("ps-column ps-column-view ps_column_image ps-6-column");
                if (!newHolder.isEmpty()) {
                    hideRichTextBar();
                    templatename = getString(R.string.add_photo);
                    for (Element ele : newHolder) {
                        String attachmentUrl = ele.getElementsByClass("attachment_file").attr("href");
                        String name;
                        if (attachmentUrl.endsWith(".gif")) {
                            CustomGalleryItem item = new CustomGalleryItem();
                            name = "";
                            item.id = name;
                            item.fileName = name;
                            item.sdcardPath = attachmentUrl;
                            item.mimeType = FileUtility.getMimeType(attachmentUrl);
                            item.isSeleted = true;
                            // GIF entries in the hidden map are keyed by "FETCH" plus the row's
                            // index among the column rows. For example, a GIF in the third row is
                            // looked up as "FETCH2".
                            if (hiddenMap.containsKey("FETCH" + oriholder.indexOf(element))) {
                                Attachment attachment = hiddenMap.get("FETCH" + oriholder.indexOf(element));
                                item.attachmemt = attachment;
                                // A matched attachment is marked with status 1. Its divDetails
                                // holds the HTML of the whole row, not just this column.
                                attachment.status = 1;
                                item.attachmemt.attachmentDetails.put("divDetails", element.toString());
                                // String.valueOf turns a missing "hiddenTagInfo" into the text
                                // "null", not a null uri.
                                item.uri = String.valueOf(item.attachmemt.attachmentDetails.get("hiddenTagInfo"));
                            }
                            gifItems.add(item);
                        } else {
                            // Non-GIF links carry their attachment id after "id=" in the href.
                            // This id is also the key into the hidden map.
                            String id = attachmentUrl.split("id=")[1];
                            name = ele.getElementsByClass("attachment_file").attr("title");
                            String uri = ele.getElementsByClass("attachment_file").select("img[src]").attr("src");
                            CustomGalleryItem item = new CustomGalleryItem();
                            item.id = id;
                            item.fileName = name;
                            item.sdcardPath = uri;
                            // The MIME type comes from the link title (the file name), not from
                            // the URL as it does for GIFs.
                            item.mimeType = FileUtility.getMimeType(name);
                            item.isSeleted = true;
                            if (hiddenMap.containsKey(id)) {
                                Attachment attachment = hiddenMap.get(id);
                                item.attachmemt = attachment;
                                attachment.status = 1;
                                item.attachmemt.attachmentDetails.put("divDetails", element.toString());
                            }
                            attachmentItems2.add(item);
                            // Every non-GIF media item, including audio and video, goes into both
                            // attachmentItems2 and videoItems.
                            videoItems.add(item);
                        }
                    }
                }
                ArrayList<Element> audioHolder = element.getElementsByClass("ps-column ps-column-view ps_column_audio ps-6-column");
                if (!audioHolder.isEmpty()) {
                    hideRichTextBar();
                    // templatename ends up naming the last media kind found, because photo, audio
                    // and video columns are checked in that order for each row.
                    templatename = getString(R.string.audio);
                    for (Element e : audioHolder) {
                        String uri = e.select("img[src]").attr("data-video-url");
                        String videoInfo = e.select("img[src]").attr("data-video-info");
                        String id = null;
                        try {
                            JSONObject jsonObject = new JSONObject(videoInfo);
                            // The id comes from the "id" field of the data-video-info JSON. If
                            // that JSON cannot be parsed, id stays null and the hidden-map lookup
                            // finds no attachment.
                            id = jsonObject.getString("id");
                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                        }
                        CustomGalleryItem item = new CustomGalleryItem();
                        item.id = id;
                        item.fileName = "";
                        item.sdcardPath = uri;
                        item.mimeType = "audio";
                        item.isSeleted = true;
                        if (hiddenMap.containsKey(id)) {
                            Attachment attachment = hiddenMap.get(id);
                            item.attachmemt = attachment;
                            attachment.status = 1;
                            item.attachmemt.attachmentDetails.put("divDetails", element.toString());
                        }
                        attachmentItems2.add(item);
                        videoItems.add(item);
                    }
                }
                ArrayList<Element> videoHolder = element.getElementsByClass("ps-column ps-column-view ps_column_video ps-6-column");
                if (!videoHolder.isEmpty()) {
                    hideRichTextBar();
                    templatename = getString(R.string.video);

                    for (Element e : videoHolder) {
                        String uri = e.select("img[src]").attr("data-video-url");
                        String videoInfo = e.select("img[src]").attr("data-video-info");
                        e.select("img[src]").attr("src");

                        String id = null;
                        try {
                            JSONObject jsonObject = new JSONObject(videoInfo);
                            id = jsonObject.getString("id");
                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                        }

                        CustomGalleryItem item = new CustomGalleryItem();
                        item.id = id;
                        item.fileName = "";
                        item.sdcardPath = uri;
                        item.mimeType = "video";
                        item.isSeleted = true;
                        if (hiddenMap.containsKey(id)) {
                            Attachment attachment = hiddenMap.get(id);
                            item.attachmemt = attachment;
                            attachment.status = 1;
                            item.attachmemt.attachmentDetails.put("divDetails", element.toString());
                        }
                        attachmentItems2.add(item);
                        videoItems.add(item);
                    }
                }
            }
            // Attachment views are refreshed once, after all rows have been parsed.
            refreshAttachmentViews();
            temCont = Utility.decodeTags(String.valueOf(list.get(0)));
        } else {
            temCont = Utility.decodeTags(html);
        }
        r.fromHtml(temCont);
    }
    /**
     * Returns an empty string when there is no current user or the user has no image URL.
     */
    private String getUserImageUrl() {
        return Engage.myUser != null && Engage.myUser.imageUrl != null ? Engage.myUser.imageUrl : "";
    }
    /**
     * Returns the share form to its defaults. It applies the second share option, clears the idea
     * campaign and its title, and hides the chip group and "to" divider.
     */
    private void resetShareForm() {
        updateTeamSelectionUi();
        ((TextView) findViewById(R.id.notify_followers_switch)).setText(getString(R.string.str_notify_follower));
        String[] array = Utility.createOptions(activityRef.get(), false);
        applyShareOption(array, 1);
        ideaCampaignId = null;
        resetSelection();
        updateIdeaCampaignTitle("");
        findViewById(R.id.chipGroupParent).setVisibility(View.GONE);
        findViewById(R.id.to_layout_divider).setVisibility(View.GONE);
    }
    /**
     * In edit mode, the post is looked up among drafts first and then among published posts.
     */
    private void setupWikiMode(String projectId) {

        updateHeaderBar(getString(R.string.create_a_wiki), true);
        updateGifLayoutVisibility(false);

        setupShareViews();

        addProjectId(projectId);

        onTeamSelected(projectId);

        attachmentItems2.clear();

        messageInput.setHint(getString(R.string.wiki_hint_desc));
        messageInput.setTag(R.string.create_a_wiki);
        contentLayout.setVisibility(View.VISIBLE);
        EditText subjectInput = findViewById(R.id.compose_title);
        subjectInput.setHint(getString(R.string.wiki_hint));
        MAThemeUtil.INSTANCE.setEdittextCursorDrawable(subjectInput);
        findViewById(R.id.subject_view).setVisibility(View.GONE);
        findViewById(R.id.plus_icon).setVisibility(View.GONE);
        enableRichText();

        if (isEditMode3) {
            if (postId != null) {
                post = Cache.masterPostDraftList.get(postId);
                if (post == null)
                    post = Cache.masterPostList.get(postId);
                if (post != null) {
                    String actionViewLabel = isWikiMode ? getString(R.string.str_edit_wiki_content) : getString(R.string.edit_wiki);
                    updateHeaderBar(actionViewLabel, true);
                    subjectInput.setText(post.getName());
                    subjectInput.setSelection(subjectInput.length());
                    wikiTitle = post.getName();
                    // Icon properties are stored as "<text>:<color>"
                    if (post.iconProperties != null && post.iconProperties.contains(":")) {
                        String[] iconProperties = post.iconProperties.split(":");
                        feedText = iconProperties[0];
                        iconColor = Color.parseColor(iconProperties[1]);
                    } else
                        iconColor = ContextCompat.getColor(activityRef.get(), UiUtility.getNextColor());
                    hasTitle = !post.getName().isEmpty();
                    // If the post's team is not in the team cache, a placeholder project is built
                    // from the post's conversation id and team name and marked postable. This lets
                    // the team be selected for the edit.
                    if (MATeamsCache.getProject(post.conversation_id + "") == null) {
                        this.isTeamShare = true;
                        Project project = new Project(post.conversation_id + "", post.teamName);
                        project.isPostEnabled = true;
                        MATeamsCache.master.put(post.conversation_id + "", project);
                    }

                    if (MATeamsCache.getProject(post.conversation_id + "") != null) {
                        addProjectId(String.valueOf(post.conversation_id));
                        onTeamSelected(post.conversation_id + "");
                        findViewById(R.id.chipGroupParent).setVisibility(View.GONE);
                    }

                    loadAttachments(post.attachments);

                }
                updateActionButton();
                // The lock check or assignment for this wiki is requested only when the network is
                // available. A progress dialog is shown while it runs.
                if (Utility.isNetworkAvailable(activityRef.get())) {
                    ProgressDialogHandler.show(activityRef.get(), getString(R.string.processing_str), true, false, "2");
                    RequestUtility.sendWikiCheckOrAssignLockRequest(activityRef.get(), postId);
                }
            }


        }

        initComposeViews();

        restoreComposeMessage();

        if (isWikiMode) {
            findViewById(R.id.chipGroupParent).setVisibility(View.GONE);
            findViewById(R.id.compose_title_view_id).setVisibility(View.GONE);


            // The wiki editor fragment is opened when there are pending changes or the wiki is not
            // locked. Otherwise only the header is updated.
            if (hasPendingChanges || !isLocked) {
                post = Cache.masterPostDraftList.get(postId);
                if (post == null)
                    post = Cache.masterPostList.get(postId);
                if (post != null) {
                    wikiTitle = post.getName();
                    if (post.iconProperties != null && post.iconProperties.contains(":")) {
                        String[] iconProperties = post.iconProperties.split(":");
                        feedText = iconProperties[0];
                        // A bad color string falls back to the next palette color instead of
                        // throwing.
                        try {
                            iconColor = Color.parseColor(iconProperties[1]);
                        } catch (Exception e) {
                            e.printStackTrace();
                            iconColor = ContextCompat.getColor(activityRef.get(), UiUtility.getNextColor());
                        }
                    } else
                        iconColor = ContextCompat.getColor(activityRef.get(), UiUtility.getNextColor());
                }
                showCreateWikiFragment();
            } else
                updatedWikiHeader();
        }
    }
    /**
     * Sets up the compose screen for creating a poll in the given team. The CC, content and guest
     * areas are hidden, and a non-empty feed message prefills the input.
     */
    private void setupPollMode(String projectId) {
        showSelectorButtons();
        updateHeaderBar(getString(R.string.str_create_a_poll), true);
        setupShareViews();
        addProjectId(projectId);
        onTeamSelected(projectId);
        findViewById(R.id.settings_icon).setOnClickListener(activityRef.get());
        ccContainer.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        guestLayout.setVisibility(View.GONE);

        updatedIdeaHeader();
        findViewById(R.id.direct_msg_hint_container).setVisibility(View.GONE);
        findViewById(R.id.title_layout_idea).setVisibility(View.GONE);
        hideGifLayout();

        findViewById(R.id.compose_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.upload_file_layout).setVisibility(View.GONE);


        messageInput.setHint(getString(R.string.str_poll_hint));
        messageInput.setTag(R.string.str_create_a_poll);


        if (feed != null) {
            if (feed.feedMessage != null && feed.feedMessage.length() > 0) {
                messageInput.setText(feed.feedMessage);
            }
        }


        messageInput.setAdapter(mentionAdapter);

        initComposeViews();
        hideTeamPeopleSelector();
        updateHashTagLayoutVisibility();
        restoreComposeMessage();

    }
    private PollSettingFragment findPollSettingFragment() {
        return (PollSettingFragment) getSupportFragmentManager().findFragmentByTag("PollSettingFragment");
    }
    /**
     * Decides whether the post goes to a team or to the user's followers, then submits it. The
     * team path requires a selected project. Whenever the method returns early, the campaign-list,
     * acknowledgement and unsaved-change flags are cleared.
     */
    private void submitShare(String mode) {
        boolean isHomePage;

        if (hasEditedContent) {
            // A team chosen in the header but with no project set opens blog settings, unless they
            // were already shown, instead of posting.
            if (isHeaderTeamSelected && project == null) {
                if (!blogSettingShown) showBlogSettingsFragment();
                if (isCampaignListReady)
                    isCampaignListReady = false;
                if (ackRequired)
                    ackRequired = false;
                if (hasUnsavedChanges)
                    hasUnsavedChanges = false;
                return;
            }
            // This chained assignment also overwrites the isTeamShare field with the header
            // selection.
            isHomePage = isTeamShare = isHeaderTeamSelected;
        } else {
            int key = isTeamShare ? R.string.share_with_team : R.string.to_all_my_followers;
            // Team sharing posts only when a project is set, otherwise it shows a toast. It
            // returns either way, so the final submitPost below is not reached.
            if (key == R.string.share_with_team) {

                if (project != null) {
                    submitPost(mode, true);
                } else {
                    Utility.showMandatoryFieldToast(activityRef.get(), getString(R.string.str_plz_select_team));
                }
                if (isCampaignListReady)
                    isCampaignListReady = false;
                if (hasUnsavedChanges)
                    hasUnsavedChanges = false;
                if (ackRequired)
                    ackRequired = false;
                return;
            } else if (key == R.string.to_everyone || key == R.string.to_all_my_followers) {
                // Posting to followers or everyone is not a home-page post.
                isHomePage = false;
            } else {
                return;
            }
        }
        submitPost(mode, isHomePage);
    }
    private void showSelectorButtons() {
        findViewById(R.id.team_people_selector_layout).setVisibility(View.VISIBLE);
        TextView selTeam = findViewById(R.id.select_team_btn);
        selTeam.setText(getString(R.string.team_txt));
        TextView selPeople = findViewById(R.id.select_people_btn);
        selPeople.setText(getString(R.string.my_followers));
        selTeam.setOnClickListener(activityRef.get());
        selPeople.setOnClickListener(activityRef.get());
    }
    /**
     * The local isTeamShare shadows the field. A team share with no selected project ids shows a
     * toast and sends nothing.
     */
    private void validateAndShare() {
        String text = UiUtility.getTextFromSpan(messageInput.getText());
        boolean isTeamShare;

        if (this.isTeamShare) {
            if (selectedProjectIds == null || selectedProjectIds.isEmpty()) {
                Utility.showMandatoryFieldToast(activityRef.get(), getString(R.string.str_plz_select_team));
                return;
            }
            isTeamShare = true;
        } else {
            isTeamShare = false;
        }
        sendPost(text, isTeamShare);
    }

    private boolean isPinEnable;
    private AppCompatDialog pd;
    private Dialog answerTypeDialog;
    private boolean isCashResultUsed;
    private boolean isIdeaEnable;
    Boolean isAllowParticipantsToEdit;
    Boolean isRequireAcknowledgement;
    boolean toAllTeamMemberSelected;
    private boolean isVisibleToAll;
    private String ackExpiryDate;
    private String selectedLabel;
    private void setupReplyMode(String feedId) {
        selectedUser = null;
        Cache.selectedComposeUsers.clear();
        updateDirectFlags();
        updateHeaderBar(getString(R.string.write_reply), false);
        contentLayout.setVisibility(View.GONE);
        guestLayout.setVisibility(View.GONE);
        // -1 means no review banner. A value of 2 shows the review-complete message; any other
        // value shows the request-change tooltip.
        if(extraReviewData != -1) {
            guestLayout.setVisibility(View.VISIBLE);
            guestLayout.setBackgroundColor(ContextCompat.getColor(activityRef.get(), R.color.post_review_info_bg));
            guestLayout.findViewById(R.id.guest_team_info_icon).setVisibility(View.GONE);
            String view_text = getString(R.string.str_request_change_tooltip);
            if(extraReviewData == 2) {
                view_text = getString(R.string.str_review_complete_info_msg);
            }
            ((TextView) guestLayout.findViewById(R.id.guest_team_info_view)).setTextColor(ContextCompat.getColor(activityRef.get(), R.color.black));
            ((TextView) guestLayout.findViewById(R.id.guest_team_info_view)).setText(view_text);
            ((TextView) guestLayout.findViewById(R.id.guest_team_info_view)).setCompoundDrawables(null, null, null, null);
        }
        postType = "";
        AutoCompleteTextView autoCompleteTextView = findViewById(R.id.autoCompleteTextView);

        setupSuggestionView(autoCompleteTextView, true, findViewById(R.id.inputChipGroup));
        updateGifLayoutVisibility(false);
        findViewById(R.id.direct_msg_hint_container).setVisibility(View.GONE);
        findViewById(R.id.compose_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.upload_file_layout).setVisibility(View.GONE);
        messageInput.setTag(R.string.post_feed_reply);
        // Only shareType 229 hides the footer and routes the plus icon to this activity's click
        // handler.
        if (shareType == 229) {
            findViewById(R.id.footer_layout).setVisibility(View.GONE);
            findViewById(R.id.plus_icon).setOnClickListener(activityRef.get());
            autoCompleteTextView.setHint(R.string.select_colleague);
        }
        // With "NTO" the new reply goes to the head of the comment list (index 0); any other
        // setting appends it at the end, so the list follows the configured reply order.
        if (ConfigurationCache.dmRepliesOrder.equalsIgnoreCase("NTO")) {
            currentFeed.comments.add(0, comment);
        } else {
            currentFeed.comments.add(comment);
        }
        this.feedId = currentFeed.feedId;
        // currentFeed must be a DirectMessage here, or the cast throws ClassCastException.
        // selectedUsers is not cleared first, so its recipients are added to whatever it already
        // holds.
        if (((DirectMessage)currentFeed).toUsers != null && ((DirectMessage)currentFeed).toUsers.size() > 0) {
            selectedUsers.addAll(((DirectMessage)currentFeed).toUsers);
        }
        // The message's recipients by id, which addCoworkers leaves out of the members it adds.
        for (String userId : currentFeed.toUserIDList)
            selectedUsers2.add(new EngageUser(userId, ""));

        if (mentionAdapter != null) {
            updateTeamMentionFlag();
        }
        // Removing the adapter turns off suggestions in the message field.
        messageInput.setAdapter(null);
        if (shareType == 229) {
            findViewById(R.id.chipGroupParent).setVisibility(View.VISIBLE);
            findViewById(R.id.plus_icon).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.chipGroupParent).setVisibility(View.GONE);
        }
        initComposeViews();
        // This uses the method parameter, not the field assigned above.
        if (feedId != null && feedId.length() > 0) {
            messageInput.setText(feedId);
            messageInput.setSelection(feedId.length());
        } else {
            messageInput.setHint(R.string.str_reply_to_all);
        }

        // Must stay after the prefill step above, because in review mode this hint replaces the
        // reply hint.
        if(extraReviewData != -1) {
            messageInput.setHint(R.string.enter_your_msg_here);
        }
    }
    /**
     * On servers that pass the 14.2 check, this returns the set's toString form, e.g. "[tag1,
     * tag2]", or "[]" when nothing is selected. Older servers get "".
     */
    private String getSelectedHashTags() {
        if(Utility.isServerVersion14_2(activityRef.get()))
            return Cache.selectedHashTagsForCompose.keySet().toString();
        else
            return "";
    }
    private void submitPost() {
        String text = UiUtility.getTextFromSpan(messageInput.getText());
        boolean isTeamSelected;
        // A team share needs at least one project id. Without one, a toast is shown and nothing is
        // posted.
        if (isTeamShare) {
            if (selectedProjectIds == null || selectedProjectIds.isEmpty()) {
                Utility.showMandatoryFieldToast(activityRef.get(), getString(R.string.str_plz_select_team));
                return;
            }
            isTeamSelected = true;
        } else {
            isTeamSelected = false;
        }
        postQuestionFeed(text, isTeamSelected);
    }
    @SuppressLint("SimpleDateFormat")
    private void setupComposeView(String draftId) {
        ackTitle = getString(R.string.str_please_provide_your_acknowledgement);
        ackMsg = getString(R.string.str_post_ack_content_default_message);

        findViewById(R.id.chipGroupParent).setVisibility(View.GONE);
        findViewById(R.id.to_layout_divider).setVisibility(View.GONE);

        SharedPreferences prefs = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
        updateHeaderBar(getString(deliveryModeChanged ? R.string.str_create_an_alert: R.string.str_write_a_post), true);
        setupRichTextToggle(prefs);
        findViewById(R.id.richTextBar).setTag("sticky");
        activityRef.get().findViewById(R.id.richTextBar).setVisibility(View.VISIBLE);
        messageInput.setRichTextEnabled(true);
        enableRichText();

        isAnnouncementPending = Utility.isServerVersion13_1(activityRef.get());

        // ccContainer is hidden in both cases. The CC button and plus-icon listeners are attached
        // only when hasEditedContent is false.
        if(!hasEditedContent) {
            ccContainer.setVisibility(View.GONE);
            findViewById(R.id.cc_btn).setOnClickListener(new ShareScreenClickListener2(this,0));
            setupShareViews();
            findViewById(R.id.cc_plus_icon).setOnClickListener(new MultiActionViewClickListener(this,10));
        } else {
            ccContainer.setVisibility(View.GONE);
        }
        headerBar.hideDownIcon();
        guestLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        attachmentIcon.setVisibility(View.GONE);
        findViewById(R.id.direct_msg_hint_container).setVisibility(View.GONE);
        findViewById(R.id.compose_layout).setVisibility(View.VISIBLE);

        findViewById(R.id.upload_file_layout).setVisibility(View.GONE);

        hideGifLayout();
        refreshFooterOptions();
        findViewById(R.id.title_layout_idea).setVisibility(View.GONE);
        messageInput.setHint(R.string.str_write_post_hint);
        messageInput.setTag(R.string.str_write_a_post);
        EditText subjectInput = findViewById(R.id.compose_title);


        findViewById(R.id.subject_view).setVisibility(View.GONE);

        subjectInput.setHint(R.string.str_post_title_hint);
        MAThemeUtil.INSTANCE.setEdittextCursorDrawable(subjectInput);
        Utility.setEmojiFilter(messageInput);
        subjectInput.requestFocus();
        boolean selectorHidden = false;

        findViewById(R.id.plus_icon).setOnClickListener(activityRef.get());
        showSelectorButtons();
        ((TextView) findViewById(R.id.select_people_btn)).setText(getString(R.string.everyone));
        // Team selector depends on the app type and on the user's posting rights
        if(draftId != null) {
            if (Engage.isGuestUser) {
                if (AppManager.isPostEnable) {
                    hideTeamSelector();
                }
            } else if (EngageApp.getAppType() == 8) {
                if (AppManager.isPostEnable && !Engage.isAdmin && !Engage.isIntranetAdmin) {
                    hideTeamSelector();
                }
            } else if(!AppManager.isPostEnable && AppManager.isMangoCompany) {
                if (Engage.isAdmin || Engage.isIntranetAdmin) {
                    findViewById(R.id.team_people_selector_layout).setVisibility(View.GONE);
                    findViewById(R.id.chipGroupParent).setVisibility(View.GONE);
                    isTeamShare = false;
                    isHeaderTeamSelected = false;
                    selectorHidden = true;
                } else {
                    onNotAuthorized();
                }
            } else if (AppManager.isPostEnable && EngageApp.getAppType() != 7) {
                if (!Engage.isAdmin && !Engage.isIntranetAdmin) {
                    hideTeamSelector();
                }
            } else if(!AppManager.isPostEnable) {
                onNotAuthorized();
            }
        }
        if (feed != null && feed.ideaTitle != null && feed.ideaTitle.length() > 0) {
            subjectInput.setText(feed.ideaTitle);
        } else {
            subjectInput.setText("");
        }
        if (feed != null && feed.feedMessage != null && feed.feedMessage.length() > 0) {
            messageInput.setText(feed.feedMessage);
            commentsEnabled = feed.areCommentsEnabled;
            mustRead = feed.isCompanyMustRead;
            mustReadAckOption = feed.mustReadAckOption;
            announcement = feed.isCompanyAnnouncement;
            expireOption = feed.expireOption;
            expireOn = feed.expireOn;
        } else {
            commentsEnabled = true;
            mustRead = false;
            mustReadAckOption = "STD";
            announcement = false;
            expireOption = "N";
            expireOn = "NEVER";
        }
        if(mentionAdapter != null) {
            mentionAdapter.setTeamMentionFlag(false);
        }
        messageInput.setAdapter(null);
        // A draftId of "-1" or empty means no team is preselected. selectorHidden keeps a team
        // from being preselected after the admin branch above has hidden the selector and cleared
        // isTeamShare.
        if(!selectorHidden && draftId != null && !draftId.isEmpty() && !draftId.equals("-1")) {
            isTeamShare = true;

            addProjectId(draftId);
            onTeamSelected(draftId);
        }

        // Edit mode looks up the post in the draft list first, then in the published list. If it
        // is in neither, the screen is discarded.
        if(isDirty2) {
            post = Cache.masterPostDraftList.get(postId);
            if (post == null) {
                post = Cache.masterPostList.get(postId);
            }
            if (post == null) {
                discardAndFinish();
            } else {
                if(isDirty2) {
                    updateHeaderBar(getString(R.string.str_edit_post), true);
                }
                colorStyleSpec = post.iconProperties;
                featuredImageUrl = post.featuredImageUrl;
                if (post.isAlertPost) {
                    hideRichTextBar();
                    deliveryModeChanged = post.isAlertPost;
                    // alertTextColor must be non-null. An empty value keeps the current colour,
                    // and any other value must be a colour string Color.parseColor accepts, or it
                    // throws IllegalArgumentException.
                    if(!post.alertTextColor.isEmpty()) {
                        alertTextColor = Color.parseColor(post.alertTextColor);
                    }
                    deliveryModeList.put("mobile_popup", post.deliveryMobilePopup);
                    deliveryModeList.put("mobile_push_notification", post.deliveryMobilePushNotif);
                    deliveryModeList.put("text_sms", post.deliveryTextSMS);
                    deliveryModeList.put("web_popup", post.deliveryWebPopup);
                    deliveryModeList.put("desktop_push_notification", post.deliveryDesktopPushNotif);
                    deliveryModeList.put("email", post.deliveryEmail);
                }

                // An empty ackTitle or ackMessage keeps the defaults set at the start of this
                // method. Both fields must be non-null.
                if(!post.ackTitle.isEmpty()) {
                    ackTitle = post.ackTitle;
                }
                if(!post.ackMessage.isEmpty()) {
                    ackMsg = post.ackMessage;
                }

                findViewById(R.id.team_people_selector_layout).setVisibility(View.GONE);
                if (!post.isCompanyPost) {
                    // A team that is not cached gets a placeholder Project with posting enabled,
                    // so onTeamSelected can find it by conversation_id.
                    if(MATeamsCache.getProject("" + post.conversation_id) == null) {
                        isTeamShare = true;
                        Project project = new Project("" + post.conversation_id, post.teamName);
                        project.isPostEnabled = true;
                        MATeamsCache.master.put("" + post.conversation_id, project);
                    }
                    addProjectId("" + post.conversation_id);
                    onTeamSelected("" + post.conversation_id);
                    findViewById(R.id.autoCompleteTextView).setVisibility(View.GONE);
                }
                else {
                    this.resetShareForm();
                }
                subjectInput.setText(post.getName());
                subjectInput.setSelection(subjectInput.length());
                // Edited posts use "ACK" or an empty option, while new posts default to "STD".
                if(post.isAckRequired) {
                    mustReadAckOption = "ACK";
                } else {
                    mustReadAckOption = "";
                }
                announcement = post.isAnnouncement || post.isCompanyAnnouncement;
                if(!post.postCategories.isEmpty()) {
                    // Categories are comma-separated and trimmed, e.g. "News, HR" adds "News" and
                    // "HR". Cache.selectedPostCategory is static and is cleared in
                    // discardAndFinish.
                    String[] tags = post.postCategories.split(",");
                    for(String tag: tags) {
                        Cache.selectedPostCategory.add(tag.trim());
                    }
                }
                if(!post.hashtagModelArrayList.isEmpty()) {
                    Cache.selectedPostHashtags.addAll(post.hashtagModelArrayList);
                }
                commentsEnabled = post.canComment;
                // Company posts take the company must-read flag; team posts take the department
                // flag.
                mustRead = post.isCompanyPost ? post.isCompanyMustRead : post.isDepartmentMustRead;
                isVoiceEnable = post.isVoiceEnabled;
                isSchedule = post.isScheduled;
                // A scheduledOn of 0 means the post is not scheduled. Otherwise it is epoch
                // milliseconds. The date is formatted with Locale.ENGLISH, the time with the
                // device default locale.
                if(post.scheduledOn != 0L) {
                    scheduleDateObj = new Date(post.scheduledOn);
                    SimpleDateFormat format = new SimpleDateFormat(Engage.dateFormat, Locale.ENGLISH);
                    scheduleDate = format.format(scheduleDateObj);
                    String timeString = new java.text.SimpleDateFormat(Engage.timeFormat).format(scheduleDateObj);
                    scheduleTime  = timeString;
                }

                if(post.expireOption == null) {
                    expireOption = "N";
                    expireOn  = Constants.NEVER;
                } else {
                    expireOption = post.expireOption;
                    expireOn =  post.expiresOn;
                    // expiresOn must hold epoch milliseconds as digits, or Long.parseLong throws
                    // NumberFormatException. The raw value in expireOn is then replaced by the
                    // date formatted with Engage.dateFormat.
                    expireOnDate = new Date(Long.parseLong(expireOn));
                    SimpleDateFormat format = new SimpleDateFormat(Engage.dateFormat, Locale.ENGLISH);
                    expireOn = format.format(expireOnDate);
                }

                // Only archive option "D" marks the post for archiving. A zero archiveOn still
                // sets isArchivePost but leaves archiveTime unchanged.
                if(post.archiveOpt != null && post.archiveOpt.equals("D")) {
                    if(post.archiveOn != 0L) {
                        archiveDateObj = new Date(post.archiveOn);
                        SimpleDateFormat format = new SimpleDateFormat(Engage.dateFormat, Locale.ENGLISH);
                        archiveTime  = format.format(archiveDateObj);
                    }
                    isArchivePost = true;
                }
                // fromPostDetail is a Boolean and is unboxed here, so it must be set before this
                // point or a NullPointerException follows. CC teams, attachments and the
                // description request are loaded only when not opened from post detail, or when
                // hasEditedContent is true.
                if(!fromPostDetail || hasEditedContent) {
                    if(!post.ccTeams.isEmpty()) {
                        for(KeyValue entity : post.ccTeams) {
                            // Teams missing from MATeamsCache get a placeholder Project built from
                            // the key and value, so the chips below can resolve them by id.
                            if(MATeamsCache.getProject(entity.key) == null) {
                                MATeamsCache.master.put(entity.key, new Project(entity.key, entity.value));
                            }
                            ccTeamIds.add(entity.key);
                        }
                        if(hasEditedContent) {
                            findViewById(R.id.cc_btn).setVisibility(View.GONE);
                            ccContainer.setVisibility(View.VISIBLE);
                            ccContainer.setOnClickListener(null);
                            findViewById(R.id.cc_plus_icon).setVisibility(View.VISIBLE);

                            AutoCompleteTextView autoCompleteTextView = findViewById(R.id.ccAutoCompleteTextView);
                            setupTeamSelector(autoCompleteTextView, findViewById(R.id.cc_title_chips));
                            if(ccTeamIds != null && !ccTeamIds.isEmpty()) {
                                ChipGroup chipGroup = findViewById(R.id.cc_title_chips);
                                // Existing chips are removed before every id is re-added, so
                                // repeated setup does not duplicate chips.
                                resetCcChips();

                                for(String id : ccTeamIds) {
                                    addProjectChip2(chipGroup, id);
                                }
                                ccHintText.setVisibility(View.INVISIBLE);
                                chipGroup.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // The description request runs only with a network connection and is shown
                    // under progress dialog tag "2".
                    loadAttachments(post.attachments);
                    hasTitle = !post.getName().isEmpty();
                    if (Utility.isNetworkAvailable(activityRef.get())) {
                        ProgressDialogHandler.show(activityRef.get(), getString(R.string.processing_str), true, false, "2");
                        RequestUtility.sendPostDescriptionRequest(activityRef.get(), postId);
                    }
                    updateActionButton();
                }
                if(post.featuredImageUrl != null && !post.featuredImageUrl.isEmpty()) {
                    featuredImageUrl = post.featuredImageUrl;
                }
            }
        }

        initComposeViews();

        if(hasEditedContent) {
            findViewById(R.id.team_people_selector_layout).setVisibility(View.GONE);
            findViewById(R.id.chipGroupParent).setVisibility(View.GONE);
            findViewById(R.id.cc_layout).setVisibility(View.GONE);
            updateRemainingChars();

            // From a template, the title is filled only for alerts (deliveryModeChanged). An icon
            // spec of "000" is stored as an empty string.
            if(postTemplate != null) {
                subjectInput.setText(deliveryModeChanged? postTemplate.getName() : "");
                subjectInput.setSelection(subjectInput.length());
                messageInput.fromHtml(postTemplate.getDescription());
                colorStyleSpec = postTemplate.getIconProperties();
                if(colorStyleSpec.equals("000")) {
                    colorStyleSpec = "";
                }

                featuredImageUrl = postTemplate.getImageurl();
            }
        }
        // Runs last so it sees the fields, text and selections set above.
        restoreComposeMessage();
    }
    /**
     * Clears the static category and hashtag selections that edit mode fills, so the next compose
     * starts empty. isActivityPerformed is set before finish().
     */
    private void discardAndFinish() {
        Cache.selectedPostCategory.clear();
        Cache.selectedPostHashtags.clear();
        isActivityPerformed = true;
        finish();
    }
    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.headerBar);
        headerBar = new MAToolBar(activityRef.get(), toolbar);
    }
    // The message field takes focus and keeps emoji out, as in the other compose modes.
    private void prepareComposeLayout() {
        Utility.setEmojiFilter(messageInput);
        messageInput.requestFocus();
    }
    // Shows the footer's media options; showFooterLayout hides them for document comments.
    private void refreshFooterOptions() {
        findViewById(R.id.attachment_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.camera_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.audio_rec_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.gallery_view_layout).setVisibility(View.VISIBLE);
    }
    // A device without a camera offers no camera option.
    private void checkCameraRequirements() {
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            findViewById(R.id.camera_layout).setVisibility(View.GONE);
        }
    }
    // Modes other than ideas carry no idea campaign, so its row stays hidden.
    private void updatedIdeaHeader() {
        findViewById(R.id.title_layout_idea).setVisibility(View.GONE);
    }
    // An edited poll keeps only its question: the idea row and the GIF picker are hidden.
    private void setupPollEditViews() {
        findViewById(R.id.title_layout_idea).setVisibility(View.GONE);
        hideGifLayout();
        messageInput.setHint(getString(R.string.str_poll_hint));
    }
    // The colleague wall takes its recipient through the chip row and the plus icon.
    private void prepareRecipientInput() {
        findViewById(R.id.chipGroupParent).setVisibility(View.VISIBLE);
        findViewById(R.id.plus_icon).setVisibility(View.VISIBLE);
        findViewById(R.id.plus_icon).setOnClickListener(activityRef.get());
    }
    private void showWikiEditor() {
        findViewById(R.id.main_view).setVisibility(View.VISIBLE);
        findViewById(R.id.compose_layout).setVisibility(View.VISIBLE);
        messageInput.requestFocus();
        updateActionButton();
    }
    // isMention is the publish flag of the wiki request; clearRefreshState saves a draft instead.
    private void saveWiki() {
        isMention = true;
        submitComposedPost();
    }
    // Leaves the review history opened after a draft save and shows the compose view again.
    private void restoreComposeView() {
        Fragment history = getSupportFragmentManager().findFragmentByTag("ReviewPostHistoryFragment");
        if (history != null) {
            getSupportFragmentManager().beginTransaction().remove(history).commit();
        }
        findViewById(R.id.blog_setting_container).setVisibility(View.GONE);
        findViewById(R.id.main_view).setVisibility(View.VISIBLE);
    }
    // Back from the delivery modes returns to the blog settings they replaced.
    private void closeDeliveryModeView() {
        deliveryModeShown = false;
        showBlogSettingsFragment();
    }
    private void releaseResources() {
        uiHandler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }
    private boolean isCoreValuesAvailable() {
        return Utility.isServerVersion13_1(activityRef.get()) && ConfigurationCache.coreValuesEnabled;
    }
    private void submitPostIfReady() {
        // ackRequired is a Boolean and is unboxed here, so it must be non-null. Scheduled, CC or
        // acknowledgement posts show progress dialog tag "0"; all other posts go straight to
        // finishOrUpload.
        if (isSchedule || isCcEnabled || ackRequired) {
            ProgressDialogHandler.show(activityRef.get(), getString(R.string.processing_str), true, false, "0");
        }
        else {
            finishOrUpload();
        }
    }
    /**
     * The item list is rebuilt from scratch each call. Every attachment is marked status 1 and
     * selected, and its MIME type comes from the url and name joined as a path.
     */
    private void loadAttachments(ArrayList<Attachment> attachments) {
        attachmentItems.clear();
        if (attachments != null && attachments.size() > 0) {
            for(Attachment attachment : attachments) {
                File file = new File(attachment.url, attachment.name);
                CustomGalleryItem customGalleryItem = new CustomGalleryItem();
                attachment.status = 1;
                customGalleryItem.id = attachment.id;
                customGalleryItem.fileName = attachment.name;
                customGalleryItem.fileSize = String.valueOf(attachment.size);
                customGalleryItem.sdcardPath = attachment.url;
                customGalleryItem.mimeType = FileUtility.getMimeType(file.getAbsolutePath());
                customGalleryItem.updatedAt = attachment.attachmentDownloadedTime;
                customGalleryItem.isSeleted = true;
                customGalleryItem.attachmemt = attachment;
                attachmentItems.add(customGalleryItem);
            }
        }
        // The attachment layout is shown even when the list is empty or null.
        findViewById(R.id.share_attachment_item).setVisibility(View.VISIBLE);
        // addAttachments receives a second list holding the same items, so later changes to that
        // list do not alter attachmentItems.
        attachmentItems2.clear();
        attachmentItems2.addAll(attachmentItems);
        addAttachments(attachmentItems2);
    }

    ImageView previewImageView;
    String draftContent;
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
        final ArrayList<CustomGalleryItem> imageAndVideoItems = new ArrayList<>();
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
                Message errorMessage = mHandler.obtainMessage(-1, 1,
                        1, message.substring(0, message.length() - 1) + " " + String.format(getString(R.string.error_in_uploading_video_file), 200));
                mHandler.sendMessage(errorMessage);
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
                        imageAndVideoItems.add(item);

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
                Message errorMessage = mHandler.obtainMessage(-1, 1,
                        1, message.substring(0, message.length() - 1) + " " + String.format(getString(R.string.error_in_uploading_video_file), "200"));
                mHandler.sendMessage(errorMessage);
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
                Message errorMessage = mHandler.obtainMessage(-1, 1,
                        1, message.substring(0, message.length() - 1) + " " + String.format(getString(R.string.error_in_uploading_video_file), "200"));
                mHandler.sendMessage(errorMessage);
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
            StringBuilder videoMessage = new StringBuilder();

            // Files with a video extension use the 200 limit; all other files use the default
            // limit of checkForFileSize.
            for (CustomGalleryItem item : newlyAddedItems) {
                if (FileUtility.isVideo(FileUtility.getFileExtention(item.sdcardPath))) {

                    if (FileUtility.checkForFileSize(item.fileSize, 200)) {
                        isVideoSizeError = true;
                        videoMessage.append(item.fileName);
                        videoMessage.append(",");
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
                String error = (isVideoSizeError) ? videoMessage.substring(0, videoMessage.length() - 1) + " " + String.format(getString(R.string.error_in_uploading_video_file), "200") + "\n" : "";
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
            if (imageAndVideoItems.size() > 0) {
                videoItems.addAll(imageAndVideoItems);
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
            for (CustomGalleryItem galleryItem : videoItems) {
                if (galleryItem.mimeType.startsWith("video")
                        || galleryItem.mimeType.equalsIgnoreCase("video")) {
                    selectedVideoList2.add(galleryItem);
                } else if (galleryItem.mimeType.startsWith("image")
                        || galleryItem.mimeType.equalsIgnoreCase("image")) {
                    selectedImageList2.add(galleryItem);
                } else if (galleryItem.mimeType.startsWith("audio")
                        || galleryItem.mimeType.equalsIgnoreCase("audio")
                        || galleryItem.mimeType.startsWith("application")) {
                    selectedAudioList2.add(galleryItem);
                } else if (galleryItem.mimeType.startsWith("file")
                        || galleryItem.mimeType.equalsIgnoreCase("file")
                        || galleryItem.mimeType.startsWith("text")
                        || galleryItem.mimeType.equalsIgnoreCase("text")) {
                    selectedFileList2.add(galleryItem);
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

    WeakReference<ShareScreen> reference;
    /**
     * Builds and shows a dialog for one picked attachment, with view, remove and done actions
     * bound to that item.
     */
    private void showAttachmentDialog(CustomGalleryItem item)
    {

        //===================== MAKING DIALOG =========================//

        attachmentDialog = new Dialog(reference.get());
        attachmentDialog.setTitle(getString(R.string.str_attachment));
        attachmentDialog.setContentView(R.layout.attachment_view_dialog_layout);

        // Strip the extension for display: "report.pdf" shows "report", and a name with no dot is
        // shown whole.
        int lastIndexOfDot = item.fileName.lastIndexOf(".");
        if (lastIndexOfDot == -1) lastIndexOfDot = item.fileName.length();
        String displayName = item.fileName.substring(0, lastIndexOfDot);

        ((TextView) attachmentDialog.findViewById(R.id.msg_txt)).setText(displayName);
        attachmentDialog.findViewById(R.id.date_txt).setVisibility(View.GONE);
        ((TextView) attachmentDialog.findViewById(R.id.size_txt)).setText(FileUtility.getFileSize(item.fileSize));
        ImageView profileimg = (ImageView) attachmentDialog.findViewById(R.id.profile_img);
        profileimg.setImageResource(FileUtility.getImageForExtension(item.sdcardPath));

        attachmentDialog.findViewById(R.id.view_btn_id).setOnClickListener(new ItemClickDispatcher2(this, item, 5));

        attachmentDialog.findViewById(R.id.remove_btn_id).setOnClickListener(new ActionClickListener4(this, item, 1));

        attachmentDialog.findViewById(R.id.done_btn_id).setOnClickListener(new ItemActionClickListener(this, item,
                1));
        attachmentDialog.show();
        // The focus listener is attached after show(), once the dialog's views and window exist.
        attachmentDialog.findViewById(R.id.msg_txt).setOnFocusChangeListener((v, hasFocus) -> {

            if (hasFocus)
            {
                // Show the keyboard while the name field has focus
                attachmentDialog.getWindow().setSoftInputMode(5);

            }

        });
    }
    /**
     * Clears the mention state and marks the form dirty before publishing. validateAndPublish runs
     * whether or not the team toast was shown.
     */
    void onSendClicked()
    {
        isMention = false;
        isDirty2 = true;
        if (isHeaderTeamSelected && project == null)
            Utility.showMandatoryFieldToast(reference.get(), getString(R.string.str_plz_select_team));
        validateAndPublish();

    }
    /**
     * Updates the guest team info and the settings icon for the given selected teams.
     *
     * @param models List of selected Project objects
     */
    void updateGuestTeamInfo(ArrayList<Project> models)
    {

        // Rebuilt on every call, and hasExternalTeam is recomputed from models only.
        ArrayList<String> teamList = new ArrayList<>();
        hasExternalTeam = false;
        // The settings icon is shown only when a team has guest users
        int settingsVisibility = View.GONE;
        for (Project projectModel : models)
        {
            // The guest layout is made visible at the first team with guest users. It is hidden
            // again below if none of those teams had a usable name.
            if (projectModel != null && projectModel.hasGuestUsers)
            {
                guestLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.guest_layout_divider).setVisibility(View.GONE);
                String teamName = projectModel.name;
                if (teamName != null && !teamName.isEmpty())teamList.add(projectModel.name);
                if (projectModel.teamType == 3)hasExternalTeam = true;
                settingsVisibility = View.VISIBLE;
            }
            else
            {
                if (projectModel.teamType == 3)hasExternalTeam = true;
            }

        }

        // Example: teams "Sales" and "Ops" fill the format with "Sales, Ops".
        String tempString = String.format(getString(R.string.str_has_guest_users), TextUtils.join(", ", teamList));
        if (teamList.isEmpty()) guestLayout.setVisibility(View.GONE);
        else ((TextView) guestLayout.findViewById(R.id.guest_team_info_view)).setText(tempString);

        // Plain posts never show guest info, whatever teams are chosen.
        if (postType.equals(getString(R.string.str_write_a_post))) guestLayout.setVisibility(View.GONE);
        else if (postType.equals(getString(R.string.post_an_idea)) || postType.equals(getString(R.string.str_greeting)) || postType.equals(getString(R.string.create_a_wiki)))
        {
            findViewById(R.id.settings_icon).setVisibility(View.GONE);
        }
        else if (postType.equalsIgnoreCase(getString(R.string.str_give_an_award)) || postType.equalsIgnoreCase(getString(R.string.send_direct_messages)) || postType.equalsIgnoreCase(getString(R.string.share_an_update)) || postType.equals(getString(R.string.str_create_a_poll)) || postType.equals(getString(R.string.str_ask_a_question)))
        {
            if (!models.isEmpty())
            {
                findViewById(R.id.settings_icon).setVisibility(View.VISIBLE);
                // For awards the icon stays only on a team share with no external team. A non-team
                // share hides it.
                if (postType.equalsIgnoreCase(getString(R.string.str_give_an_award)))
                {
                    if (isTeamShare)
                    {
                        if (hasExternalTeam)
                        {
                            if ((postType != null) && postType.equals(getString(R.string.share_an_update)))
                            {
                                findViewById(R.id.settings_icon).setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                findViewById(R.id.settings_icon).setVisibility(View.GONE);
                            }
                        }
                    }
                    else
                    {
                        findViewById(R.id.settings_icon).setVisibility(View.GONE);
                    }
                }
                else
                {
                    // For these types, any external (teamType 3) team hides the icon unless
                    // postType is share_an_update.
                    if (hasExternalTeam)
                    {
                        if ((postType != null) && postType.equals(getString(R.string.share_an_update)))
                        {
                            findViewById(R.id.settings_icon).setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            findViewById(R.id.settings_icon).setVisibility(View.GONE);
                        }
                    }
                }

                // Guest users never get the icon on polls. This overrides every choice above.
                if (postType.equals(getString(R.string.str_create_a_poll)) && Engage.isGuestUser)
                {
                    findViewById(R.id.settings_icon).setVisibility(View.GONE);
                }
            }
            else
            {
                // With no selected teams there is no settings icon.
                findViewById(R.id.settings_icon).setVisibility(View.GONE);
            }
        }
        else
        {
            // Other types follow the loop: the icon is visible only if some team has guest users,
            // and external teams then override that.
            findViewById(R.id.settings_icon).setVisibility(settingsVisibility);
            if (hasExternalTeam)
            {
                if ((postType != null) && postType.equals(getString(R.string.share_an_update)))
                {
                    findViewById(R.id.settings_icon).setVisibility(View.VISIBLE);
                }
                else
                {
                    findViewById(R.id.settings_icon).setVisibility(View.GONE);
                }
            }
        }
    }
    void updateHashTagLayoutVisibility()
    {
        // Each time the row is shown, earlier hashtag picks are dropped and popular tags are
        // fetched if they are not cached.
        if (Engage.canCreateHashTagFromCompose)
        {
            findViewById(R.id.hashTagLayout).setVisibility(View.VISIBLE);
            Cache.selectedHashTagsForCompose.clear();
            loadPopularHashTags();
        }
        else
        {
            findViewById(R.id.hashTagLayout).setVisibility(View.GONE);
        }
    }
    void updateComposeFooterLayout()
    {
        if (Engage.canCreateHashTagFromCompose)
        {
            findViewById(R.id.footer_inner_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.hashTagLayout).setVisibility(View.VISIBLE);
            // In hashtag mode the media pickers are hidden, so the footer carries only the hashtag
            // row.
            findViewById(R.id.camera_layout).setVisibility(View.GONE);
            findViewById(R.id.gallery_view_layout).setVisibility(View.GONE);
            findViewById(R.id.audio_rec_layout).setVisibility(View.GONE);
            findViewById(R.id.attachment_layout).setVisibility(View.GONE);
            findViewById(R.id.gif_layout).setVisibility(View.GONE);
            loadPopularHashTags();
        }
        else
        {
            findViewById(R.id.footer_inner_layout).setVisibility(View.GONE);
            findViewById(R.id.hashTagLayout).setVisibility(View.GONE);
        }
    }
    /**
     * Swaps the blog settings pane for the delivery-mode pane. It relies on BlogSettingFragment
     * having been added under that tag by showBlogSettingsFragment.
     */
    void showDeliveryModeFragment()
    {
        headerBar.removeAllActionViews();
        headerBar.setBackIcon(R.drawable.logo_with_arrow);
        headerBar.setActivityName(getString(R.string.str_delivery_modes), reference.get(), true);
        AlertPostDeliveryModeFragment deliveryModeFrag = AlertPostDeliveryModeFragment.Companion.getInstanceObj();
        // Removal and replacement are committed as two separate transactions.
        getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("BlogSettingFragment")).commit();
        getSupportFragmentManager().beginTransaction().replace(R.id.blog_setting_container, deliveryModeFrag).commit();
        deliveryModeShown = true;
    }
    /**
     * Passes the current compose state to BlogSettingFragment and shows it in place of the main
     * view.
     */
    void showBlogSettingsFragment()
    {
        Bundle argument = new Bundle();

        if (savedState != null)
        {
            // Saved state is copied first, so the values put below win on matching keys.
            argument.putAll(savedState);
        }

        int toStringId = isTeamShare ? R.string.share_with_team : R.string.to_all_my_followers;
        if (toStringId == R.string.share_with_team)
        {
            argument.putBoolean("toEveryone", false);
            if (project != null)
            {
                argument.putBoolean("canPostAnnouncement", project.canPostAnnouncement);
                argument.putBoolean("isTeamAdmin", project.isTeamAdmin);
            }
        }
        else if (toStringId == R.string.to_everyone)
            argument.putBoolean("toEveryone", true);
        if (featuredImageUrl != null)
            argument.putString("featuredImagePath", featuredImageUrl);
        if (fileSize != null)
            argument.putString("filesize", fileSize);
        if (draftHint != null)
            argument.putString("featuredImageId", draftHint);
        // Keys are added only when set, so the fragment sees absent keys rather than false or null
        // values.
        if (fromPostDetail) argument.putBoolean("fromPostDetail", fromPostDetail);
        if (deliveryModeChanged)
            argument.putBoolean("isAlertPost", deliveryModeChanged);

        if (isFeatureImageRequired) {
            argument.putBoolean("isFirstTimePostDraft",true);
        }
        findViewById(R.id.main_view).setVisibility(View.GONE);
        findViewById(R.id.blog_setting_container).setVisibility(View.VISIBLE);

        headerBar.removeAllActionViews();
        // Servers matching isServerVersion15_2 get an overflow button. Others get an enabled
        // Publish button.
        if (Utility.isServerVersion15_2(reference.get()))
            headerBar.setTextAwesomeButtonAction(R.string.far_fa_ellipsis_v, R.string.far_fa_ellipsis_v, reference.get());
        else
        {
            headerBar.setLastActionTextBtn(R.string.str_publish, getString(R.string.str_publish), reference.get());
            enableView(headerBar.getActionBtnTextByTag(R.string.str_publish));
        }

        headerBar.setBackIcon(R.drawable.logo_with_arrow);
        Fragment blogSetting = BlogSettingFragment.Companion.getInstanceObj();
        blogSetting.setArguments(argument);
        // This tag is what showDeliveryModeFragment looks up to remove the pane.
        getSupportFragmentManager().beginTransaction().replace(R.id.blog_setting_container, blogSetting, "BlogSettingFragment").commit();
        blogSettingShown = true;
    }
    void loadPopularHashTags()
    {
        // Fetches popular tags only when the cache has none, and clears the compose selection in
        // that case too.
        ArrayList<HashtagModel> list = Cache.hashTagCatList.get("POPULAR");

        if (list == null || list.isEmpty())
        {
            Cache.selectedHashTagsForCompose.clear();
            RequestUtility.getHashTagCategories(this, "POPULAR", 0);
        }
    }
    void updateWikiAndMentionState()
    {
        boolean isSecretAvailable = false;
        // A single secret team in the selection disables team mentions for all of them.
        for (Project projectModel : selectedProjects)
        {
            if (projectModel.isSecret)
            {
                isSecretAvailable = true;
                break;
            }
        }

        if (postType.equals(getString(R.string.create_a_wiki)))
        {
            Fragment createwiki = getSupportFragmentManager().findFragmentByTag("CreateWikiFragment");
            // The wiki fragment, if present, is told to enable its Next button.
            if (createwiki != null)
            {
                ((CreateWikiFragment) createwiki).enableNextBtn();
            }

        }
        mentionAdapter.setTeamMentionFlag(!isSecretAvailable);
    }
    @Override
    public void OnUploadCancel()
    {
    }
    @Override
    public void OnUploadFailure(String inpxml)
    {
        // The failure payload goes to the handler as message -1 with the input as obj, so the UI
        // reacts on the handler's thread.
        Message m = mHandler.obtainMessage(-1, 0, 0, inpxml);
        mHandler.sendMessage(m);
    }
    @Override
    public void OnUploadStarted(Object info1, Object info2)
    {
        // Action buttons are disabled while the upload runs.
        updateActionButtonState(false, true);
    }
    @Override
    public void OnUploadSuccess(Object xml)
    {
    }
    /**
     * Keys from deliveryModeList come in HashMap iteration order, followed by the fixed keys.
     */
    String buildDeliveryModeJson()
    {
        // When no choices have been made, every mode is turned on. These defaults stay in
        // deliveryModeList afterwards.
        if (deliveryModeList.isEmpty())
        {
            deliveryModeList.put("mobile_popup", "1");
            deliveryModeList.put("mobile_push_notification", "1");
            deliveryModeList.put("text_sms", "1");
            deliveryModeList.put("web_popup", "1");
            deliveryModeList.put("desktop_push_notification", "1");
            deliveryModeList.put("email", "1");
        }

        // Appends to deliveryModeJson as it stands, so it must be non-null. The leading comma is
        // skipped only while it is still empty.
        for (String key : deliveryModeList.keySet())
        {
            if (deliveryModeJson.equals(""))
                deliveryModeJson += "\"" + key + "\":\"" + deliveryModeList.get(key) + "\"";
            else
                deliveryModeJson += ",\"" + key + "\":\"" + deliveryModeList.get(key) + "\"";

        }
        // mobile_popup, mobile_push_notification and web_popup must be in the map, or get()
        // returns null and equals throws. Example: popup "0" and push "1" give mobile_delivery
        // "1".
        String mobileDelivery = (deliveryModeList.get("mobile_popup").equals("1") || deliveryModeList.get("mobile_push_notification").equals("1")) ? "1" : "0";
        // Web delivery is also on when post is set and its webBanner is "1".
        String webDelivery = (deliveryModeList.get("web_popup").equals("1") || (post != null && post.webBanner.equals("1"))) ? "1" : "0";

        deliveryModeJson += ",\"mobile_delivery\":\"" + mobileDelivery + "\"";
        deliveryModeJson += ",\"web_delivery\":\"" + webDelivery + "\"";
        // Banner and story fields are always sent here with fixed values.
        deliveryModeJson += ",\"web_banner\":\"0\"";
        deliveryModeJson += ",\"is_system_banner\":\"0\"";
        deliveryModeJson += ",\"story_background\":\"" + "" + "\"";
        deliveryModeJson += ",\"custom_banner_url\":\"" + "" + "\"";
        deliveryModeJson += ",\"show_title_on_banner\":\"0\"";
        deliveryModeJson += ",\"story_text_color\":\"" + "" + "\"";


        // Braces are added last, so the stored deliveryModeJson keeps the body without them.
        return "{" + deliveryModeJson + "}";
    }
    /**
     * Team mentions are off for a secret team, or for a FAV feed when there is no team. With
     * neither a team nor a feed they stay on.
     */
    void updateTeamMentionFlag()
    {
        boolean isSecretProject = false;
        if (project != null)
        {
            isSecretProject = project.isSecret;
        }
        else
        {
            if (currentFeed != null)
            {
                if (currentFeed.feedType.equalsIgnoreCase("FAV"))
                {
                    isSecretProject = true;
                }
                else
                {
                    isSecretProject = false;
                }
            }
            else
                isSecretProject = false;
        }
        mentionAdapter.setTeamMentionFlag(!isSecretProject);
    }
    void onNotAuthorized()
    {
        MAToast.makeText(this, getString(R.string.not_authorized), 0);
        // The screen closes after the toast.
        discardAndFinish();
    }
    @Override
    public void UIStale(int typ)
    {
        // Only these two types go to the handler, as message 1 with arg1 set to the type and arg2
        // set to 3. All other types fall through to the base class.
        if (typ == 340 || typ == 680)
        {
            Message msg=mHandler.obtainMessage(1, typ, 3);
            mHandler.sendMessage(msg);
        }
        else
        {
            super.UIStale(typ);
        }
    }
    @Override
    public void UIStale(int requestType, Object  obj)
    {
        if (requestType == 340)
        {
            // Expects obj to be a map whose "data" map holds a "posts" list, and takes its first
            // post. An empty list throws IndexOutOfBoundsException.
            Post postTemp=((ArrayList<Post>)((HashMap<String,Object>)((HashMap<String,Object>) obj).get("data")).get("posts")).get(0);
            Message msg=mHandler.obtainMessage(1, requestType, 3, postTemp);
            mHandler.sendMessage(msg);
        }
        else
        {
            super.UIStale(requestType, obj);
        }
    }
    /**
     * Applies a team choice: resolves the project, works out the guest-info text, pinning,
     * team-share and edit flags, and updates the recipient chips and header.
     */
    void onTeamSelected(String id)
    {
        // Recomputed from the chosen teams on each call.
        isPinned = false;
        String guestTeamText = "";
        project = MATeamsCache.getProject(id);
        if(project == null){
            // Falls back to search results for teams not in the team cache.
            project = MATeamsCache.getProjectFromSearchList(id);
        }
        if(project != null){
            if(project.hasGuestUsers && !Engage.isGuestUser && guestAllowed){
                guestTeamText = String.format(getString(R.string.str_has_guest_users), project.name);
            }
            if (project.isGuestEnabled)
            {
                isPinned = true;
            }
            // This method only ever sets hasExternalTeam and never clears it.
            if (project.teamType == 3)hasExternalTeam = true;
        }
        // With several teams, the guest text lists every qualifying team. It replaces the
        // single-team text only if at least one team qualifies, and any guest-enabled team sets
        // pinning.
        if (selectedProjectIds != null && selectedProjectIds.size() > 1)
        {
            ArrayList<String> teamList = new ArrayList<>();
            for (String projectId : selectedProjectIds)
            {
                Project projectModel = MATeamsCache.getProject(projectId);
                if (projectModel == null)
                {
                    projectModel = MATeamsCache.getProjectFromSearchList(projectId);
                }
                if (projectModel != null)
                {
                    if (projectModel.hasGuestUsers && !Engage.isGuestUser && guestAllowed)
                    {
                        teamList.add(projectModel.name);
                    }
                    if (projectModel.isGuestEnabled)isPinned = true;
                }
            }
            if (teamList.size() != 0) guestTeamText = String.format(getString(R.string.str_has_guest_users), TextUtils.join(", ", teamList));
        }
        if (project != null)
        {
            // The post type is read from the tag stored on messageInput.
            int toStringId = Utility.getViewTag(messageInput);
            if (toStringId == R.string.str_write_a_post)
            {
                ((TextView) findViewById(R.id.to_text_view)).setText(getString(R.string.share_with_format, ":"));
            }
            else
            {
                findViewById(R.id.chipGroupParent).setVisibility(View.VISIBLE);
                findViewById(R.id.to_layout_divider).setVisibility(View.VISIBLE);
            }
            refreshProjectChips();
            if (recipientInput != null)
            {
                updateRecipientView(recipientInput);
            }
            if (toStringId != R.string.share_an_update && toStringId != R.string.str_ask_a_question)
            {
                findViewById(R.id.plus_icon).setVisibility(View.GONE);
            }
            else
            {
                ((TextView) findViewById(R.id.to_text_view)).setText(getString(R.string.share_with_format, ":"));
            }

            if (toStringId == R.string.str_write_a_post || toStringId == R.string.post_an_idea)
            {
                guestLayout.setVisibility(View.GONE);
                updateIdeaCampaignTitle("");
                projectId = project.id;

                if (toStringId == R.string.str_write_a_post)
                {
                    if (project.isSecret || Engage.isGuestUser)
                    {
                        findViewById(R.id.cc_btn).setVisibility(View.GONE);
                    }
                    else if (ccAllowed)
                    {
                        if (ccContainer.getVisibility() != View.VISIBLE)
                            findViewById(R.id.cc_btn).setVisibility(View.VISIBLE);
                    }
                }
                else if (toStringId == R.string.share_an_update || toStringId == R.string.str_ask_a_question)
                {
                    if (ccEnabled)
                    {
                        if (ccContainer.getVisibility() != View.VISIBLE)
                            findViewById(R.id.cc_btn).setVisibility(View.VISIBLE);
                    }
                }
                // Guest users drop the saved blog settings, so showBlogSettingsFragment starts
                // without them.
                if (Engage.isGuestUser)
                {
                    savedState = null;
                }

            }
            else if (toStringId == R.string.str_create_a_poll)
            {
                findViewById(R.id.plus_icon).setVisibility(View.GONE);
            }
            else
            {
                // For pinned teams and non-guest users, share_an_update swaps the header to a Send
                // action labelled Share.
                if (isPinned && !Engage.isGuestUser)
                {
                    isTeamShare = true;
                    if (toStringId == R.string.share_an_update || toStringId == R.string.str_ask_a_question)
                    {
                        findViewById(R.id.settings_icon).setVisibility(View.VISIBLE);
                        if (toStringId == R.string.share_an_update)
                        {
                            headerBar.removeAllActionViews();
                            headerBar.setLastActionTextBtn(R.string.str_send, getString(R.string.str_share), reference.get());
                        }
                    }
                }
                else
                {
                    if (toStringId == R.string.share_an_update)
                    {
                        // The settings icon is shown only when the header has no cog action.
                        if (headerBar.getActionBtnTextByTag(R.string.fa_cog) == null)
                        {
                            findViewById(R.id.settings_icon).setVisibility(View.VISIBLE);
                        }
                    }

                    isTeamShare = true;
                    // Edit mode is on for non-guests on a team with guest users and off for guest
                    // users. Otherwise it is on only for updates and questions.
                    if (project.hasGuestUsers && !Engage.isGuestUser && guestAllowed)
                    {
                        isEditMode2 = true;
                    }
                    else
                    {
                        if (Engage.isGuestUser)
                        {
                            isEditMode2 = false;
                        }
                        else
                        {
                            isEditMode2 = postType.equals(getString(R.string.share_an_update)) || postType.equals(getString(R.string.str_ask_a_question));
                        }
                    }
                }
            }
            // Guest info is shown only on team shares by non-guests, and only before content has
            // been edited.
            if (!guestTeamText.isEmpty() && !Engage.isGuestUser && guestAllowed && isTeamShare && !hasEditedContent)
            {
                ((TextView) guestLayout.findViewById(R.id.guest_team_info_view)).setText(guestTeamText);
                guestLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                guestLayout.setVisibility(View.GONE);
            }
        }
        else
        {
            findViewById(R.id.chipGroupParent).setVisibility(View.VISIBLE);
            findViewById(R.id.to_layout_divider).setVisibility(View.VISIBLE);
            // Without a project, every chip except the last child is removed.
            if (((ChipGroup) findViewById(R.id.inputChipGroup)).getChildCount() > 1)
            {
                // Remove every chip except the last child
                while (((ChipGroup) findViewById(R.id.inputChipGroup)).getChildCount() > 1)
                {
                    ((ChipGroup) findViewById(R.id.inputChipGroup)).removeViewAt(0);
                }
            }
            guestLayout.setVisibility(View.GONE);
        }

        // With no selected team ids, guest info is hidden whatever was decided above.
        if (selectedProjectIds == null || selectedProjectIds.size() == 0)
            guestLayout.setVisibility(View.GONE);
    }

    private boolean hasCampaignsFlag = false;
    private String sourceId;
    @Override
    public void gotPush(HashMap ticker) {

    }
    /**
     * Applies the selection limit of five for both the cc and the recipient fields. In the
     * recipient branch && binds tighter than ||, so any clause that reaches five selected ids
     * hides the field on its own.
     */
    void updateRecipientView(AutoCompleteTextView autoCompleteTextView) {
        // Hide the input when no further selection is allowed for the current post type
        if(autoCompleteTextView.getId() == R.id.ccAutoCompleteTextView?
                !postType.equalsIgnoreCase(getString(R.string.share_an_update)) &&
                        !postType.equalsIgnoreCase(getString(R.string.str_ask_a_question))
                        &&  ccTeamIds.size()==5:
                        isTeamShare && (postType.equals(getString(R.string.str_give_an_award))||
                                (postType.equalsIgnoreCase(getString(R.string.share_an_update)) ||
                                postType.equalsIgnoreCase(getString(R.string.str_ask_a_question))) && ccEnabled)
                                && selectedProjectIds.size() == 1
                || ((TeamPeopleSelector)autoCompleteTextView.getAdapter()).getSelectedUsersIds().size() != 0
                        && (postType.equals(getString(R.string.create_a_wiki))
                        || postType.equals(getString(R.string.post_an_idea))
                        || postType.equals(getString(R.string.start_an_idea_compaign))
                        || postType.equals(getString(R.string.str_write_a_post)) && autoCompleteTextView != findViewById(R.id.ccAutoCompleteTextView)
                        || ((TeamPeopleSelector)autoCompleteTextView.getAdapter()).getSelectedUsersIds().size() ==  5)
        ){
            autoCompleteTextView.setVisibility(View.GONE);
        }
        else{
            autoCompleteTextView.setVisibility(View.VISIBLE);
        }
        // The hint is shown only while the chip group has exactly one child. With more children it
        // is cleared.
        ChipGroup group = findViewById(R.id.inputChipGroup);
        if (group.getChildCount() == 1){
            // A people adapter gets the colleague hint. A team adapter gets the wiki team hint
            // only for wikis whose blog settings are visible, and the projects label otherwise.
            autoCompleteTextView.setHint(!((TeamPeopleSelector)autoCompleteTextView.getAdapter()).isPeopleModel()?
                    postType.equals(getString(R.string.create_a_wiki))
                            && findViewById(R.id.blog_setting_container).getVisibility()==View.VISIBLE?
                            R.string.str_wiki_select_team_hint : R.string.mangoprojects_display_name: R.string.select_colleague);
        }
        else {
            autoCompleteTextView.setHint("");
        }
    }
    /**
     * Writes the bitmap as a JPEG into app-private storage and returns a file Uri for it, or null
     * if any step throws.
     */
    public Uri bitmapToUriConverter(Bitmap mBitmap) {
        Uri uri = null;
        try {
            // nextInt() may be negative, giving names like "Image-42.jpeg". A repeated value
            // overwrites the earlier file.
            File imagePath = new File(getFilesDir(), "Image" + new Random().nextInt() + ".jpeg");
            // openFileOutput takes a bare name and writes into getFilesDir(), so this stream
            // targets the same file that imagePath points to.
            FileOutputStream fos = openFileOutput(imagePath.getName(), Context.MODE_PRIVATE);
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            String filePath = imagePath.getAbsolutePath();
            File fileCheck = new File(filePath);
            // Byte length as a decimal string, e.g. "48213". It stays at its previous value when
            // an exception skips this line.
            fileSize = String.valueOf(fileCheck.length());

            uri = Uri.fromFile(fileCheck);
        } catch (Exception e) {
            Log.e("bitmapToUriConverter", e.getMessage());
        }
        return uri;
    }
    @Override
    public MResponse cacheModified(MTransaction iTransaction) {
        Log.d("Share", "cacheModified() - BEGIN ");
        HashMap data = iTransaction.mResponse.response;
        MResponse response = super.cacheModified(iTransaction);
        Log.d("Share", "cacheModified() - BEGIN " + response);
        if (!response.isHandled) {
            int transactionId = iTransaction.requestType;
            if (!response.isError) {
                Message msg;
                HashMap dataMap;
                Feed feed;
                boolean status;
                String messageStrNew;
                switch (transactionId) {

                    case 112:
                        mHandler.sendMessage(mHandler.obtainMessage(1, transactionId, 3));
                        break;
                    case 290:
                        if (messageInput != null) {
                            HashMap extraInfo = (HashMap) iTransaction.extraInfo;
                            String searchText = "" + extraInfo.get("searchString");
                            if ((Boolean) extraInfo.get("fromTo")) {
                                // A reply is forwarded only if its search string still equals the
                                // text currently being filtered, so late replies for older queries
                                // do not refresh the suggestions.
                                String filteredText = ((TeamPeopleSelector) recipientInput.getAdapter()).getMyFilter().getMyConstraint();
                                if (filteredText != null && searchText.equalsIgnoreCase(filteredText)) {
                                    msg = this.mHandler.obtainMessage(1, transactionId, 3, Boolean.TRUE);
                                    this.mHandler.sendMessage(msg);
                                }
                            } else if (messageInput.getAdapter() != null && ((MentionPickerAdapter) messageInput.getAdapter()).contactFilter != null) {
                                CharSequence searchedText = ((MentionPickerAdapter) messageInput.getAdapter()).contactFilter.currentConstraint;
                                if (searchedText != null && searchText.equalsIgnoreCase(searchedText.toString())) {
                                    mHandler.sendMessage(mHandler.obtainMessage(1, transactionId, 3));
                                }
                            }
                        }
                        break;
                    case 340:
                    case 537:
                    case 680:
                        // Both Boolean fields are unboxed here and must be non-null before these
                        // replies arrive. The else branch expects data.posts to hold at least one
                        // post and passes the first one on.
                        if (!isCampaignListReady && !ackRequired) {
                            mHandler.sendMessage(mHandler.obtainMessage(1, transactionId, 3));
                        } else {
                            Post createdPost = (Post) ((ArrayList) ((HashMap) response.response.get("data")).get("posts")).get(0);
                            mHandler.sendMessage(mHandler.obtainMessage(1, transactionId, 3, createdPost));
                        }
                        break;
                    case 352: {
                        ProgressDialogHandler.dismiss(activityRef.get(), "1");
                        dataMap = (HashMap) data.get("data");
                        // Concatenating with "" turns a missing message into the text "null", so
                        // only an actual empty string falls back to the default text.
                        String messageStr = "" + dataMap.get("status_message");
                        if (messageStr.isEmpty()) {
                            messageStr = getString(R.string.doc_uploaded_successfully);
                        }
                        MAToast.makeText(activityRef.get(), messageStr, Toast.LENGTH_SHORT);
                        Intent intent = new Intent();
                        intent.putExtra("folderId", folderId2);
                        Cache.lastUploadFolderId = folderId2;
                        // Returns result 102 with the target folder and records that folder in
                        // Cache.lastUploadFolderId.
                        setResult(102, intent);
                        discardAndFinish();
                    }
                    break;
                    case 386:
                    case 549:
                        mHandler.sendMessage(mHandler.obtainMessage(1, transactionId, 3));
                        break;
                    case 406:
                    case 407: {
                        // Marks that campaigns were loaded and redraws the campaign title from the
                        // share campaign list.
                        hasCampaignsFlag = true;
                        headerBar.hideProgressLoaderInUI();
                        MModelVector<IdeaCampaign> ideaCampaigns = Cache.getIdeaCampaignsForShare();
                        if (transactionId == 405) {
                            Cache.teamLastIdeaCampaignID = projectId;
                            ideaCampaigns.clear();
                            ideaCampaigns.addAll(Project.teamIdeaCampaignListLite);
                        }
                        updateIdeaCampaignTitle(ideaCampaigns, true);
                    }
                    break;
                    case 422:
                        dataMap = (HashMap) data.get("data");
                        if (dataMap != null && dataMap.get("feed_id") != null) {
                            // A missing data map or feed id clears commentFeedId, and the handler
                            // then receives null.
                            commentFeedId = (String) dataMap.get("feed_id");
                        } else {
                            commentFeedId = null;
                        }
                        msg = this.mHandler.obtainMessage(1, transactionId, 3, commentFeedId);
                        this.mHandler.sendMessage(msg);
                        break;
                    case 523:
                        dataMap = (HashMap) data.get("data");
                        mHandler.sendMessage(mHandler.obtainMessage(1, transactionId, 3, dataMap));
                        break;
                    case 524:
                        dataMap = (HashMap) data.get("data");
                        if (dataMap.containsKey("feed")) {
                            feed = (Feed) dataMap.get("feed");
                            msg = this.mHandler.obtainMessage(1, transactionId, 3, feed);
                            this.mHandler.sendMessage(msg);
                        }
                        // falls through
                    case 527:
                        dataMap = (HashMap) data.get("data");
                        if (dataMap.containsKey("feed")) {
                            feed = (Feed) dataMap.get("feed");
                            msg = this.mHandler.obtainMessage(1, transactionId, 3, feed);
                            this.mHandler.sendMessage(msg);
                        }
                        break;
                    case 539: {
                        String mention_suggestion = "" + ((HashMap) iTransaction.extraInfo).get("searchString");
                        // Picks the adapter whose filter this reply belongs to. The wiki fragment
                        // comes first, then blog settings (main field if focused, else cc), then
                        // this screen's recipient or cc field. If none of them applies, nothing is
                        // posted.
                        Fragment createWikiFragment = getSupportFragmentManager().findFragmentByTag("CreateWikiFragment");
                        Fragment blogSettingFragment = getSupportFragmentManager().findFragmentByTag("BlogSettingFragment");
                        TeamPeopleSelector selectorAdapter = null;
                        if (createWikiFragment != null && ((CreateWikiFragment) createWikiFragment).getAdapter() != null) {
                            selectorAdapter = ((CreateWikiFragment) createWikiFragment).getAdapter();
                        } else if (blogSettingFragment != null) {
                            BlogSettingFragment blogSetting = (BlogSettingFragment) blogSettingFragment;
                            if (blogSetting.getAutoComplete().isFocused() && blogSetting.getAutoComplete().getAdapter() != null) {
                                selectorAdapter = blogSetting.getAdapter();
                            } else if (blogSetting.getCcAutoComplete().getAdapter() != null) {
                                selectorAdapter = (TeamPeopleSelector) (blogSetting.getCcAutoComplete().getAdapter());
                            }
                        } else if (recipientInput.isFocused() || ccAutoComplete!=null) {
                            // When the recipient field is not focused, the cc field's adapter is
                            // used.
                            selectorAdapter = (TeamPeopleSelector) (recipientInput.isFocused()? recipientInput.getAdapter() : ccAutoComplete.getAdapter());
                        } else
                            return response;

                        if (selectorAdapter != null) {
                            String filteredText = selectorAdapter.getMyFilter().getMyConstraint();
                            if (filteredText != null && mention_suggestion.equalsIgnoreCase(filteredText)) {
                                msg = this.mHandler.obtainMessage(1, transactionId, 3, Boolean.TRUE);
                                this.mHandler.sendMessage(msg);
                            }
                        }
                    }
                    break;
                    case 566:
                        dataMap = (HashMap) data.get("data");
                        // "success" is unboxed, so the map must contain it. On failure the server
                        // message goes out with arg2=4.
                        status = (Boolean) dataMap.get("success");
                        if (status) {
                            msg = this.mHandler.obtainMessage(1, transactionId, 3, dataMap);
                            this.mHandler.sendMessage(msg);
                        } else {
                            messageStrNew = new StringBuilder().append("").append(dataMap.get("message")).toString();
                            msg = this.mHandler.obtainMessage(1, transactionId, 4, messageStrNew);
                            this.mHandler.sendMessage(msg);
                        }
                        break;
                    case 568:
                        dataMap = (HashMap) data.get("data");
                        status = (Boolean) dataMap.get("success");
                        if (status) {
                            if (dataMap.containsKey("attachmentList")) {
                                ArrayList list = (ArrayList) dataMap.get("attachmentList");
                                if (post != null) {
                                    // The server's attachment list replaces the post's attachments
                                    // entirely rather than being merged into them.
                                    post.attachments.clear();
                                    post.attachments.addAll(list);
                                }
                            }
                            msg = this.mHandler.obtainMessage(1, transactionId, 3, dataMap);
                            this.mHandler.sendMessage(msg);
                        } else {
                            messageStrNew = new StringBuilder().append("").append(dataMap.get("message")).toString();
                            msg = this.mHandler.obtainMessage(1, transactionId, 4, messageStrNew);
                            this.mHandler.sendMessage(msg);
                        }
                        break;
                    case 611:
                        if (messageInput != null) {
                            String searchText = "" + ((HashMap) iTransaction.extraInfo).get("searchString");
                            if (messageInput.getAdapter() != null && ((MentionPickerAdapter) messageInput.getAdapter()).contactFilter != null) {
                                CharSequence searchedText = ((MentionPickerAdapter) messageInput.getAdapter()).contactFilter.currentConstraint;
                                if (searchedText != null && searchText.equalsIgnoreCase(searchedText.toString())) {
                                    mHandler.sendMessage(mHandler.obtainMessage(1, transactionId, 3));
                                }
                            }
                        }
                        break;
                    case 614:
                    case 615:
                        // These two ids use what=2 instead of 1.
                        mHandler.sendMessage(mHandler.obtainMessage(2, transactionId, 3));
                        break;
                    case 679:
                        if (response.response.get("data") != null && response.response.get("data") instanceof HashMap) {
                            ArrayList emptyList = new ArrayList<>();
                            ArrayList history = response.response.get("data") != null
                                    ? (ArrayList) ((HashMap) response.response.get("data")).get("history")
                                    : emptyList;
                            // Here the order of the two int arguments is 3 then the transaction
                            // id. A missing history key sends null.
                            msg = this.mHandler.obtainMessage(1, 3, transactionId, history);
                            this.mHandler.sendMessage(msg);
                        }
                        break;

                    default:
                        return response;

                }

            } else {
                // Every failure first closes progress dialog "1". An error text is shown only if
                // it is non-blank, and then dialogs "0" and "2" are closed too.
                ProgressDialogHandler.dismiss(activityRef.get(), "1");
                String errMsg = response.errorString;
                if (errMsg != null && errMsg.trim().length() > 0) {
                    Message msg = this.mHandler.obtainMessage(-1, 0, 0, errMsg);
                    this.mHandler.sendMessage(msg);
                }
                ProgressDialogHandler.dismiss(activityRef.get(), "0");
                ProgressDialogHandler.dismiss(activityRef.get(), "2");
                // Failed attachment edits close the screen right away and skip the per-transaction
                // handling below.
                if (transactionId == 566 ||
                        transactionId == 568) {
                    discardAndFinish();
                    return response;
                }

                switch (transactionId) {

                    case 386:
                        mHandler.sendMessage(mHandler.obtainMessage(1, transactionId, 4, errMsg));
                        // Dropping the upload model means a later retry starts without the failed
                        // upload's state.
                        this.uploadModel = null;
                        break;
                    case 340:
                    case 537:
                    case 680:
                        mHandler.sendMessage(mHandler.obtainMessage(1, transactionId, 4));
                        this.uploadModel = null;
                        break;
                    default:
                        return response;
                }

            }
        }
        return response;
    }

    private boolean isProcessing;
    ArrayList<EngageUser> selectedRecipients;
    private Comment parentComment;
    private boolean isDraftEditMode;
    private ColorPickerView colorPickerView;
    private AppCompatDialog discardDialog;
    TextView headerTitleText;
    private boolean isDraftLoaded;
    Feed draftFeed;
    private Comment replyComment;
    private boolean hasSelectedAttachment;
    private final ArrayList<CustomGalleryItem> uploadedItems = new ArrayList<>();
    private ArrayList<CustomGalleryItem> selectedItems = new ArrayList<>();
    private boolean isTeamRequired = true;
    String draftTitle = null;
    private boolean isDirectMessageDraft = false;
    private boolean editAsPost;
    private boolean isQuestion;
    boolean isPostDraft;
    boolean isWikiDraft;
    private boolean isUpdating;
    private boolean isWikiSaveRequested;
    String wikiSummary;
    int wikiColor;
    boolean isNewDraft;
    int selectedCount;
    private boolean isLoading;
    boolean isCameraOpen;
    boolean isRecording;
    String selectedMediaType;
    Boolean isFromDraft = false;
    private String templateId;
    int maxAttachments;
    private boolean isSubmitting;
    private String awardId;
    private final ArrayList<String> hashTags = new ArrayList<>();
    @Override
    public void onClick(View view) {
        String externalStorageState = Environment.getExternalStorageState();
        int id = view.getId();
        // isTeamShare is set before dispatching because later plus-icon clicks branch on it.
        if (id == R.id_2.select_team_btn) {
            isTeamShare = true;
            // Questions and updates go straight to team selection; awards and greetings use their
            // own team picker; poll, idea and campaign modes are prepared first; any other type
            // except write-a-post ignores the click.
            if (!this.postType.equals(getString(R.string.str_ask_a_question))
                    && !this.postType.equals(getString(R.string.share_an_update))) {
                if (this.postType.equals(getString(R.string.str_give_an_award))
                        || this.postType.equals(getString(R.string.str_greeting))) {
                    switchToTeamMode();
                    return;
                }
                if (this.postType.equals(getString(R.string.str_create_a_poll))) {
                    setupPollMode("-1");
                } else if (this.postType.equals(getString(R.string.post_an_idea))) {
                    showIdeaMode("-1");
                } else if (this.postType.equals(getString(R.string.start_an_idea_compaign))) {
                    showIdeaCampaignMode();
                } else if (!this.postType.equals(getString(R.string.str_write_a_post))) {
                    return;
                }
            }
            selectTeamTab();
        } else if (id == R.id_2.select_people_btn) {
            isTeamShare = false;
            if (!this.postType.equals(getString(R.string.str_ask_a_question))
                    && !this.postType.equals(getString(R.string.share_an_update))) {
                if (this.postType.equals(getString(R.string.str_give_an_award))) {
                    resetSelection();
                    showGiveAwardMode("-1");
                    return;
                }
                if (this.postType.equals(getString(R.string.str_greeting))) {
                    resetSelection();
                    showGreetingMode("-1");
                    return;
                }
                if (this.postType.equals(getString(R.string.str_create_a_poll))) {
                    setupPollMode("-1");
                } else if (this.postType.equals(getString(R.string.post_an_idea))) {
                    showIdeaMode("-1");
                } else if (this.postType.equals(getString(R.string.start_an_idea_compaign))) {
                    showIdeaCampaignMode();
                } else if (!this.postType.equals(getString(R.string.str_write_a_post))) {
                    return;
                }
            }
            updateTeamSelectionUi();
        } else {
            int action_btn = R.id_2.action_btn;
            String message = "";
            Context context;
            int direct_message_validity;
            if (id != action_btn) {
                // A wiki opened on an existing post sends a cancel request for postId before the
                // screen closes.
                if (id == R.id_2.cancel) {
                    Dialog dialog = currentDialog;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    String type = this.postType;
                    if (type != null && type.equalsIgnoreCase(getString(R.string.create_a_wiki)) && post != null) {
                        RequestUtility.cancelWikiEditRequest(activityRef.get(), this.postId);
                    }
                    discardAndFinish();
                    return;
                }
                if (id == R.id_2.signout_yes_btn_id) {
                    Dialog dialog = currentDialog;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // A showing discard dialog takes priority: its confirm handler runs and none
                    // of the draft or tag handling below does.
                    AppCompatDialog confirmDialog = discardDialog;
                    if (confirmDialog != null) {
                        confirmDialog.dismiss();
                        discardAndFinish();
                        return;
                    }
                    // Post drafts count as new when there is no post or no postId; saving leaves
                    // the screen open, unlike the wiki draft path, which finishes.
                    if (this.isPostDraft && Utility.isServerVersion13_2(activityRef.get())) {
                        String draftPostId;
                        if (post == null || (draftPostId = this.postId) == null || draftPostId.isEmpty()) {
                            isNewDraft = true;
                        }
                        onSendClicked();
                        Cache.selectedPostCategory.clear();
                        isActivityPerformed = true;
                        savedState = null;
                        return;
                    }
                    if (isWikiDraft && Utility.isServerVersion13_2(activityRef.get())) {
                        clearRefreshState();
                        isActivityPerformed = true;
                        savedState = null;
                        finish();
                        return;
                    }
                    if (view.getTag() != "TAG_DISCARD_DM_DRAFT") {
                        Dialog typeDialog;
                        if (this.postType != null) {
                            if (view.getTag() != "TAG_Discard") {
                                if (view.getTag() != "QuestionComment") {
                                    return;
                                }
                                sendComment(1);
                                typeDialog = this.answerTypeDialog;
                                if (typeDialog == null) {
                                    return;
                                }
                                typeDialog.dismiss();
                                return;
                            }
                            // For a direct-message draft, shareType 217 and 218 keep the compose
                            // data; every other case clears it before finishing.
                            if (isDirectMessageDraft) {
                                int type = this.shareType;
                                if (type != 217 && type != 218) {
                                    resetComposeState();
                                }
                            } else {
                                resetComposeState();
                            }
                            Cache.selectedProjects.clear();
                        } else {
                            if (view.getTag() != "TAG_Discard") {
                                if (view.getTag() != "QuestionComment") {
                                    return;
                                }
                                sendComment(1);
                                typeDialog = this.answerTypeDialog;
                                if (typeDialog == null) {
                                    return;
                                }
                                typeDialog.dismiss();
                                return;
                            }
                            if (isDirectMessageDraft) {
                                int type = this.shareType;
                                if (type != 217 && type != 218) {
                                    resetComposeState();
                                }
                            } else {
                                resetComposeState();
                            }
                            Cache.selectedProjects.clear();
                        }
                        isActivityPerformed = true;
                        savedState = null;
                        finish();
                        return;
                    }
                    // Saving a direct-message draft needs at least one recipient; without one a
                    // toast is shown and the screen stays open.
                    isDirectMessageDraft = true;
                    ArrayList<EngageUser> list = selectedUsers;
                    String textFromSpan = UiUtility.getTextFromSpan(messageInput.getText());
                    if (textFromSpan == null || !textFromSpan.trim().isEmpty()) {
                        if (list == null || list.size() == 0) {
                            MAToast.makeText(activityRef.get(), getString(R.string.not_specified_recipients), 0);
                            return;
                        }
                        sendDirectMessage(true);
                        isActivityPerformed = true;
                        savedState = null;
                        finish();
                        return;
                    }
                    context = activityRef.get();
                    direct_message_validity = R.string.direct_message_validity;
                    Utility.showMandatoryFieldToast(context, getString(direct_message_validity));
                    return;
                }
                if (id != R.id_2.signout_no_btn_id) {
                    // The header logo acts as back: with a menu drawer it only toggles the drawer,
                    // otherwise unsaved text or attachments trigger the discard prompt.
                    if (id != R.id_2.activity_title_logo && id != R.id_2.app_header_logo) {
                        int deleteSelected = R.id_2.deleteSelected;
                        if (id == deleteSelected) {
                            // A tag stored under the deleteSelected key marks a selection or
                            // template item; without it, the plain tag is an index into
                            // attachmentItems2.
                            if (view.getTag(deleteSelected) != null) {
                                // Outside template mode this removes every GIF at once, not just
                                // the tapped one.
                                if (!fromTemplateAttachment && templatename == null) {
                                    gifItems.clear();
                                    refreshAttachmentViews();
                                    hasSelectedAttachment = false;
                                    return;
                                }
                                removePendingItem((CustomGalleryItem) view.getTag(deleteSelected));
                                return;
                            }
                            removeAttachment(attachmentItems2.get((Integer) view.getTag()));
                            return;
                        }
                        if (id == R.id_2.att_status) {
                            // Retry a failed upload
                            CustomGalleryItem item = attachmentItems2.get((Integer) view.getTag());
                            // Status is reset to -1 before the retry so the item is re-queued and
                            // uploaded again.
                            item.attachmemt.status = -1;
                            retryUpload(item);
                            addSingleAttachment(item);
                            return;
                        }
                        if (id != R.id_2.imgView && id != R.id_2.item_info) {
                            if (id != R.id_2.to_layout) {
                                if (id == R.id_2.plus_icon) {
                                    // The message input's view tag holds the string resource id of
                                    // the current compose mode, and every mode switch below
                                    // compares against it.
                                    int viewTag = Utility.getViewTag(messageInput);
                                    if (viewTag == R.string.send_direct_messages) {
                                        openCoworkerPicker2();
                                        return;
                                    }
                                    if (viewTag == R.string.str_write_a_post) {
                                        if (R.string.share_with_team != 0 && R.string.to_everyone != 0) {
                                            return;
                                        }
                                        startSelectProjects(10);
                                        return;
                                    }
                                    if (viewTag != R.string.post_an_idea && viewTag != R.string.create_a_wiki) {
                                        Intent intent;
                                        if (viewTag != R.string.str_greeting && viewTag != R.string.shared_notes) {
                                            if (viewTag != R.string.str_give_an_award) {
                                                if (viewTag == R.string.share_an_update
                                                        || viewTag == R.string.str_ask_a_question) {
                                                    startSelectProjects(100);
                                                    return;
                                                }
                                                if (this.shareType == 229) {
                                                    openFeedCoworkerPicker();
                                                    return;
                                                }
                                                return;
                                            }
                                            // With a team share, awards ignore the click while
                                            // greetings and shared notes open project selection
                                            // instead.
                                            if (isTeamShare) {
                                                return;
                                            }
                                            isActivityPerformed = true;
                                            intent = new Intent(getApplicationContext(), AddCoworkerScreen.class);
                                        } else {
                                            if (isTeamShare) {
                                                startSelectProjects(10);
                                                return;
                                            }
                                            isActivityPerformed = true;
                                            intent = new Intent(getApplicationContext(), AddCoworkerScreen.class);
                                        }
                                        // All coworker picks return with request code 203 and
                                        // carry the current colleague ids so they start
                                        // preselected.
                                        intent.putExtra("action", 1);
                                        intent.putExtra("list_type", 0);
                                        intent.putExtra("canServerSearch", true);
                                        intent.putStringArrayListExtra("colleague_id_list", getSelectedUserIds());
                                        intent.putExtra("isDirectMessage", true);
                                        intent.putExtra("allowSpace", true);
                                        intent.putExtra("fromAward", true);
                                        intent.putExtra("fromTask", true);
                                        startActivityForResult(intent, 203);
                                        ((TextView) findViewById(R.id_2.notify_followers_switch))
                                                .setText(getString(R.string.str_notify_follower));
                                        return;
                                    }
                                    startSelectProjects(10);
                                    return;
                                }
                                if (id == R.id_2.settings_icon) {
                                    if (!isEditMode && !isDraftEditMode) {
                                        showVisibilityDialog();
                                    }
                                    return;
                                }
                                if (id == R.id_2.cc_layout) {
                                    openProjectPicker();
                                    return;
                                }
                                if (id == R.id_2.title_layout_idea) {
                                    if (hasCampaigns && Utility.getViewTag(findViewById(R.id_2.action_title_idea))
                                            == R.string.post_an_idea) {
                                        openIdeaCampaignPicker();
                                    }
                                    return;
                                }
                                if (id != R.id_2.option_one) {
                                    if (id == R.id_2.option_two) {
                                        int tagRes;
                                        // Option tags are string resource ids; a null tag maps to
                                        // -1 and the click is ignored.
                                        if (view.getTag() == null) {
                                            tagRes = -1;
                                        } else {
                                            tagRes = (Integer) view.getTag();
                                        }
                                        if (tagRes != -1) {
                                            isActivityPerformed = true;
                                            String mediaType;
                                            if (tagRes == R.string.choose_photo_txt) {
                                                mediaType = "image";
                                            } else {
                                                if (tagRes != R.string.choose_video_txt) {
                                                    if (tagRes == R.string.select_audio_txt) {
                                                        // Only audio and application items already in the
                                                        // gallery are passed to the audio picker as
                                                        // preselected.
                                                        ArrayList list = new ArrayList<>();
                                                        if (galleryItems.size() > 0) {
                                                            for (CustomGalleryItem item : galleryItems) {
                                                                if (!item.mimeType.startsWith("audio")
                                                                        && !item.mimeType.startsWith("application")) {
                                                                    continue;
                                                                }
                                                                list.add(item);
                                                            }
                                                        }
                                                        Intent intent = new Intent(activityRef.get(), CustomGalleryActivity.class);
                                                        intent.putExtra("mediatType", "audio");
                                                        intent.putExtra("selected_list", list);
                                                        isActivityPerformed = true;
                                                        startActivityForResult(intent, 8);
                                                    }
                                                    return;
                                                }
                                                mediaType = "video";
                                            }
                                            openGalleryPicker(mediaType, false);
                                        }
                                        return;
                                    }
                                    // Attaching needs project upload access and mounted external
                                    // storage; the attachment dialog is dismissed in either case.
                                    if (id == R.id_2.attachment_layout || id == R.id_2.attach_file_dialog_btn) {
                                        if (!checkProjectUploadAccess()) {
                                            return;
                                        }
                                        // The storage state was read once at the start of the
                                        // click; the gallery branch reads it again.
                                        if (externalStorageState.equalsIgnoreCase("mounted")) {
                                            launchFileChooser();
                                        } else {
                                            MAToast.makeText(activityRef.get(), getString(R.string.sdcard_not_mounted_str), 1);
                                        }
                                        dismissAlertDialog();
                                        return;
                                    }
                                    // Camera buttons fall through to the shared openCamera call
                                    // after the dialog is dismissed, as do the photo and video
                                    // options of option_one.
                                    if (id != R.id_2.camera_layout && id != R.id_2.camera_dialog_btn) {
                                        if (id == R.id_2.gallery_view_layout || id == R.id_2.gallery_dialog_btn) {
                                            if (!checkProjectUploadAccess()) {
                                                return;
                                            }
                                            if (Environment.getExternalStorageState().equalsIgnoreCase("mounted")) {
                                                Intent intent = new Intent(activityRef.get(), CustomGalleryActivity.class);
                                                intent.putExtra("mediatType", "gallery");
                                                intent.putExtra("fromCompose", true);
                                                intent.putExtra("selected_list", galleryItems);
                                                if (isShareStory) {
                                                    intent.setAction("mangoapps.ACTION_PICK");
                                                }
                                                isActivityPerformed = true;
                                                startActivityForResult(intent, 8);
                                            }
                                            dismissAlertDialog();
                                            return;
                                        }
                                        if (id != R.id_2.audio_rec_layout && id != R.id_2.record_audio_dialog_btn) {
                                            if (id != R.id_2.gif_layout && id != R.id_2.attach_gif_dialog_btn) {
                                                if (id == R.id_2.select_folder) {
                                                    Intent intent = new Intent(activityRef.get(), DocsListActivity.class);
                                                    intent.putExtra("isShareFlow", true);
                                                    intent.putExtra("intentDocId", "0");
                                                    isActivityPerformed = true;
                                                    startActivityForResult(intent, 100);
                                                    return;
                                                }
                                                if (id != R.id_2.select_award_layout) {
                                                    if (id == R.id_2.select_core_value_layout) {
                                                        openCoreValueList();
                                                        return;
                                                    }
                                                    if (id != R.id_2.awardCategoryLayout) {
                                                        if (id == R.id_2.shareWithNote) {
                                                            showNoteSharePermission();
                                                            return;
                                                        }
                                                        if (id != R.id_2.hashTagLayout
                                                                && id != R.id_2.hashtag_dialog_btn) {
                                                            // The overflow-menu tag marks the compose as a post
                                                            // draft before the post options are shown.
                                                            if (view.getTag() != null && ((Integer) view.getTag())
                                                                    .intValue() == R.string.far_fa_ellipsis_v) {
                                                                this.isPostDraft = true;
                                                                this.headerBar.getViewByTag((Integer) view.getTag());
                                                                showMoreOptionsMenu();
                                                            }
                                                            return;
                                                        }
                                                        (hashTagChooser = HashTagChooserFragment.Companion.newInstance())
                                                                .show(getSupportFragmentManager(), "ActionBottomDialog");
                                                        // The keyboard is hidden after a one-second delay so
                                                        // it happens once the hashtag sheet is showing.
                                                        mHandler.postDelayed(() -> Utility.hideKeyboard(activityRef.get()),
                                                                1000L);
                                                        return;
                                                    }
                                                }
                                                openAwardCategoryList();
                                                return;
                                            }
                                            // With GIFs disabled the click is ignored and the
                                            // attachment dialog stays open.
                                            if (!Engage.isGIFEnabled) {
                                                return;
                                            }
                                            dismissAlertDialog();
                                            openGifList();
                                            return;
                                        }
                                        if (!checkProjectUploadAccess()) {
                                            return;
                                        }
                                        dismissAlertDialog();
                                        openAudioRecorder();
                                        return;
                                    }
                                    if (!checkProjectUploadAccess()) {
                                        return;
                                    }
                                    dismissAlertDialog();
                                } else {
                                    int tagRes;
                                    if (view.getTag() == null) {
                                        tagRes = -1;
                                    } else {
                                        tagRes = (Integer) view.getTag();
                                    }
                                    if (tagRes == -1) {
                                        return;
                                    }
                                    isActivityPerformed = true;
                                    if (tagRes != R.string.take_photo_txt && tagRes != R.string.take_video_txt) {
                                        if (tagRes != R.string.record_audio_txt) {
                                            return;
                                        }
                                        openAudioRecorder();
                                        return;
                                    }
                                }
                                openCamera();
                                return;
                            }
                            int viewTag = Utility.getViewTag(messageInput);
                            if (viewTag == R.string.share_on_a_colleagues_wall) {
                                openColleagueList();
                                return;
                            }
                            if (viewTag != R.string.post_feed_reply) {
                                return;
                            }
                            openFeedCoworkerPicker();
                            return;
                        }
                        CustomGalleryItem item = attachmentItems2.get((Integer) view.getTag());
                        // Items are previewed locally unless they come from a template and their
                        // path starts with https, in which case the remote attachment is opened.
                        if (!fromTemplateAttachment && templatename == null || !item.sdcardPath.startsWith("https")) {
                            showAttachmentDialog(item);
                            return;
                        }
                        openAttachment(item.attachmemt);
                        return;
                    }
                    Utility.hideKeyboard(activityRef.get());
                    MenuDrawer menuDrawer = this.mMenuDrawer;
                    if (menuDrawer != null) {
                        menuDrawer.toggleMenu();
                        return;
                    }
                    String text = messageInput.getText().toString();
                    if (attachmentItems2.size() > 0 || text.length() > 0) {
                        showDiscardDialog();
                        return;
                    }
                    resetComposeState();
                    isActivityPerformed = true;
                    savedState = null;
                    finish();
                    return;
                }
                Dialog dialog = currentDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                AppCompatDialog confirmDialog = discardDialog;
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }
                // Discarding a post or wiki draft sends the discard request for postId and sets
                // result 2020 before closing.
                if (this.isPostDraft) {
                    RequestUtility.sendPostDiscardDraftRequest(activityRef.get(), this.postId);
                    setResult(2020);
                    discardAndFinish();
                    return;
                }
                if (isWikiDraft) {
                    setResult(2020);
                    RequestUtility.sendDiscardDraftWikiRequest(activityRef.get(), this.postId);
                    discardAndFinish();
                    return;
                }
                // Compose data is cleared only when the loaded draft is not a known draft feed id
                // in FeedsCache.
                if (view.getTag() == "TAG_DISCARD_DM_DRAFT") {
                    MModel draft = this.draftFeed;
                    if (draft != null && !FeedsCache.isDraftFeedID(draft.id)) {
                        resetComposeState();
                    }
                    isActivityPerformed = true;
                    savedState = null;
                    finish();
                    return;
                }
                if (view.getTag() == null) {
                    return;
                }
                // The "no" button doubles as the upload confirm when tagged TAG_UPLOAD_CANCEL: it
                // still sends the upload request for folderId, with the typed text split between
                // message and comment.
                boolean equals = view.getTag().equals("TAG_UPLOAD_CANCEL");
                Object tag = view.getTag();
                if (equals) {
                    String uploadTag = (String) tag;
                    String textFromSpan = UiUtility.getTextFromSpan(messageInput.getText());
                    if (textFromSpan == null) {
                        textFromSpan = "";
                    }
                    // Text goes as comment only when the upload belongs to a comment
                    if (!findViewById(R.id_2.select_folder).getTag().equals("Comment")) {
                        message = textFromSpan;
                        textFromSpan = "";
                    }
                    ProgressDialogHandler.show(activityRef.get(), getString(R.string.processing_str), true, false, "1");
                    RequestUtility.sendUploadFilesRequest(folderId, uploadTag, message, textFromSpan, activityRef.get());
                    return;
                }
                if (tag != "QuestionComment") {
                    return;
                }
                Dialog typeDialog = this.answerTypeDialog;
                if (typeDialog != null) {
                    // After the answer-type dialog closes, control leaves this branch and reaches
                    // sendComment(0) at the end, so the "no" button posts the response as a
                    // comment, while the "yes" button posts it with sendComment(1).
                    typeDialog.dismiss();
                }
            } else {
                Utility.hideKeyboard(activityRef.get());
                int viewTag = Utility.getViewTag(messageInput);
                if (viewTag == R.string.share_an_update) {
                    // Attachments, either picked or already uploaded, require project upload
                    // access; text-only updates skip the check.
                    if (galleryItems.size() <= 0 && uploadedItems.size() <= 0 || checkProjectUploadAccess()) {
                        submitShare();
                        return;
                    }
                    return;
                }
                if (viewTag == R.string.send_direct_messages) {
                    sendDirectMessage(false);
                    return;
                }
                if (viewTag == R.string.share_on_a_colleagues_wall) {
                    sendColleagueWallPost();
                    return;
                }
                if (viewTag == R.string.str_ask_a_question) {
                    if (galleryItems.size() <= 0 && uploadedItems.size() <= 0 || checkProjectUploadAccess()) {
                        submitPost();
                        return;
                    }
                    return;
                }
                if (viewTag == R.string.post_an_idea) {
                    // An idea needs a project only when a team is required and the share targets a
                    // team.
                    if (!isTeamRequired || !isTeamShare || project != null) {
                        submitIdea();
                        return;
                    }
                    context = activityRef.get();
                    direct_message_validity = R.string.str_plz_select_team;
                    Utility.showMandatoryFieldToast(context, getString(direct_message_validity));
                    return;
                }
                if (viewTag != R.string.post_feed_comment) {
                    if (viewTag == R.string.edit_feed) {
                        // Edits need a network connection; offline the click does nothing and
                        // shows no message.
                        if (Utility.isNetworkAvailable(activityRef.get())) {
                            if (editAsPost) {
                                updateFeedMessage();
                                return;
                            }
                            updateEditedFeed();
                        }
                        return;
                    }
                    if (viewTag == R.string.edit_comment || viewTag == R.string.edit_answer
                            || viewTag == R.string.edit_reply) {
                        updateEditedComment();
                        return;
                    }
                    if (viewTag == R.string.post_feed_reply) {
                        addCoworkers();
                        return;
                    }
                    if (viewTag == R.string.str_respond) {
                        // Ask whether the response is posted as an answer or as a comment
                        (this.answerTypeDialog = UiUtility.getDialogBox(activityRef.get(), activityRef.get(), R.string.str_post_as, R.string.post_as_msg))
                                .setCancelable(true);
                        Dialog typeDialog = this.answerTypeDialog;
                        int signout_yes_btn_id = R.id_2.signout_yes_btn_id;
                        typeDialog.findViewById(signout_yes_btn_id).setTag("QuestionComment");
                        ((TextView) this.answerTypeDialog.findViewById(signout_yes_btn_id)).setText(R.string.str_one_answer);
                        Dialog sameDialog = this.answerTypeDialog;
                        int signout_no_btn_id = R.id_2.signout_no_btn_id;
                        sameDialog.findViewById(signout_no_btn_id).setTag("QuestionComment");
                        ((TextView) this.answerTypeDialog.findViewById(signout_no_btn_id)).setText(R.string.one_comment_str);
                        this.answerTypeDialog.show();
                        return;
                    }
                    int reply = R.string.reply;
                    if (viewTag != reply) {
                        if (viewTag == R.string.str_create_a_poll) {
                            // For polls, a str_next tag, or a first tap before the settings
                            // show, moves to the settings step and any other tag submits.
                            if (((Integer) view.getTag()).intValue() != R.string.str_next && findPollSettingFragment() != null) {
                                if (galleryItems.size() <= 0 && uploadedItems.size() <= 0 || checkProjectUploadAccess()) {
                                    validateAndShare();
                                    return;
                                }
                                return;
                            }
                        } else {
                            if (viewTag != R.string.edit_poll) {
                                if (viewTag == R.string.str_write_a_post) {
                                    if (((Integer) view.getTag()).intValue() == R.string.str_next) {
                                        isNewDraft = false;
                                        // Tapping next saves a draft first when drafts are enabled
                                        // and this compose did not start from a draft.
                                        if (isDraft && !this.isPostDraft && !isFromDraft) {
                                            onSendClicked();
                                        }
                                        AlertPostTemplate template;
                                        // postContainsVideo becomes true only on server 16.0 with
                                        // a non-blank template and a video attachment; if no video
                                        // is found, the flag keeps its previous value.
                                        if (Utility.isServerVersion16_0(activityRef.get()) && (template = postTemplate) != null
                                                && !template.getName().equals(getString(R.string.str_blank))
                                                && !attachmentItems.isEmpty()) {
                                            Iterator<CustomGalleryItem> iterator = attachmentItems.iterator();
                                            do {
                                                if (!iterator.hasNext()) {
                                                    showBlogSettingsFragment();
                                                    return;
                                                }
                                            } while (!iterator.next().mimeType.startsWith("video"));
                                            postContainsVideo = true;
                                        } else {
                                            postContainsVideo = false;
                                        }
                                        showBlogSettingsFragment();
                                        return;
                                    }
                                    validateShare();
                                    return;
                                }
                                if (viewTag == R.string.str_give_an_award) {
                                    if (Utility.isNetworkAvailable(activityRef.get())) {
                                        submitRecognition(false);
                                    }
                                    return;
                                }
                                if (viewTag == R.string.str_greeting) {
                                    sendGreetingRequest();
                                    return;
                                }
                                if (viewTag == R.string.create_a_wiki) {
                                    if (((Integer) view.getTag()).intValue() == R.string.str_next) {
                                        Fragment fragment = getSupportFragmentManager()
                                                .findFragmentByTag("CreateWikiFragment");
                                        // 8 is View.GONE; the settings container is hidden and the
                                        // wiki fragment removed before the editor is shown.
                                        findViewById(R.id_2.blog_setting_container).setVisibility(View.GONE);
                                        if (fragment != null) {
                                            getSupportFragmentManager().beginTransaction().remove(fragment)
                                                    .commitAllowingStateLoss();
                                        }
                                        updatedWikiHeader();
                                        this.headerBar.removeAllActionViews();
                                        this.headerBar.setActivityName(getString(R.string.str_enter_wiki_content),
                                                activityRef.get(), true);
                                        MAToolBar headerBar = this.headerBar;
                                        int str_publish = R.string.str_publish;
                                        headerBar.setLastActionTextBtn(str_publish, getString(str_publish), activityRef.get());
                                        showWikiEditor();
                                        return;
                                    }
                                    // Saving details renames the wiki with its title, summary and
                                    // background color converted to RGB.
                                    if (((Integer) view.getTag()).intValue() == R.string.str_save_details) {
                                        ProgressDialogHandler.show(activityRef.get(), getString(R.string.processing_str), true,
                                                false, "2");
                                        RequestUtility.sendRenamePost(activityRef.get(), this.postId, wikiTitle, activityRef.get(),
                                                KUtility.INSTANCE.getBGColorRGB(wikiColor), wikiSummary);
                                        return;
                                    }
                                    // The flag is set before saveWiki so the save is known to have
                                    // been requested from here.
                                    isWikiSaveRequested = true;
                                    saveWiki();
                                    return;
                                }
                                if (viewTag == R.string.start_an_idea_compaign) {
                                    sendIdeaCampaign();
                                    return;
                                }
                                if (viewTag == R.string.shared_notes) {
                                    shareNote();
                                    return;
                                }
                                if (viewTag == R.string.str_share_your_story) {
                                    updateStory();
                                }
                                return;
                            }
                            if (((Integer) view.getTag()).intValue() != R.string.str_next) {
                                submitPollEdit();
                                return;
                            }
                        }
                        showPollSettings();
                        return;
                    }
                    // msgContentType is set from the rich-text state before reading, because rich
                    // replies send the editor HTML instead of the span text.
                    String textFromSpan = UiUtility.getTextFromSpan(messageInput.getText());
                    Comment comment = this.replyComment;
                    boolean richTextEnabled = messageInput.isRichTextEnabled();
                    String plainType = "PLAIN";
                    comment.msgContentType = richTextEnabled ? "RICH" : "PLAIN";
                    if (this.replyComment.msgContentType.equalsIgnoreCase("RICH")) {
                        textFromSpan = messageInput.getHtml();
                    }
                    // Only null or zero-length text is rejected; the toast reads "please enter"
                    // followed by the reply label.
                    if (textFromSpan == null || textFromSpan.length() <= 0) {
                        String warning = getString(R.string.please_enter) + " " + getString(reply);
                        Utility.showMandatoryFieldToast(activityRef.get(), warning);
                        return;
                    }
                    if (galleryItems.size() <= 0 && uploadedItems.size() <= 0) {
                        Comment mergedComment = new FeedCommentCreator()
                                .mergeComment(commentId, textFromSpan, Engage.myFullName, "Android",
                                String.valueOf(new Date().getTime()), Utility.getFelixID(activityRef.get()), getUserImageUrl(), false, 0,
                                false, this.replyComment);
                        this.replyComment = mergedComment;
                        mergedComment.commentType = 0;
                        mergedComment.parentID = parentComment.id;
                        mergedComment.msgContentType = messageInput.isRichTextEnabled() ? "RICH" : plainType;
                        Comment titled = this.replyComment;
                        titled.titleForFeed = UiUtility.getCommentTitle(titled, titled.fromUserId, titled.senderName);
                        // The merged reply is inserted at index 0 of the parent's child list
                        // before any request is sent, so it shows locally even if no request goes
                        // out below.
                        parentComment.childCommentList.add(0, this.replyComment);
                        String gifUrl = getFirstImagePath();
                        Comment withGif = this.replyComment;
                        if (withGif.gifList == null) {
                            withGif.gifList = new ArrayList<>();
                        }
                        // gifList is reset on each send, so it holds at most the one currently
                        // selected GIF.
                        this.replyComment.gifList.clear();
                        if (!gifUrl.isEmpty()) {
                            this.replyComment.gifList.add(gifUrl);
                        }
                        // A feedId extra sends a feed reply and a docId extra sends a document
                        // comment; with neither, no request is sent but the screen still closes.
                        if (intentExtras.getString("feedId") != null && !intentExtras.getString("feedId").isEmpty()) {
                            MModel model = currentFeed;
                            RequestUtility.sendReplyOnCommentRequest(textFromSpan, model != null ? model.id : feedId,
                                    this.replyComment, parentComment, activityRef.get(),
                                    Utility.isServerVersion13_00(activityRef.get()) ? this.replyComment.msgContentType : message, "[]");
                        } else if (intentExtras.getString("docId") != null && !intentExtras.getString("docId").isEmpty()) {
                            ICacheModifiedListener listener = activityRef.get();
                            String docId = intentExtras.getString("docId");
                            Comment docComment = this.replyComment;
                            RequestUtility.sendDocumentComment(listener, docId, textFromSpan, null, docComment.parentID, docComment,
                                    parentComment, activityRef.get());
                        }
                    } else {
                        Comment mergedComment = new FeedCommentCreator()
                                .mergeComment(commentId, textFromSpan, Engage.myFullName, "Android",
                                String.valueOf(new Date().getTime()), Utility.getFelixID(activityRef.get()), getUserImageUrl(), false, 0,
                                false, this.replyComment);
                        this.replyComment = mergedComment;
                        mergedComment.commentType = 0;
                        mergedComment.parentID = parentComment.id;
                        mergedComment.msgContentType = messageInput.isRichTextEnabled() ? "RICH" : plainType;
                        Comment titled = this.replyComment;
                        titled.titleForFeed = UiUtility.getCommentTitle(titled, titled.fromUserId, titled.senderName);
                        parentComment.childCommentList.add(0, this.replyComment);
                        String gifUrl = getFirstImagePath();
                        Comment withGif = this.replyComment;
                        if (withGif.gifList == null) {
                            withGif.gifList = new ArrayList<>();
                        }
                        this.replyComment.gifList.clear();
                        if (!gifUrl.isEmpty()) {
                            this.replyComment.gifList.add(gifUrl);
                        }
                        // Reply goes out once the queued attachments are uploaded
                        MAUploadModel modelById = MAUploadModelQManager.getInstance().getModelById(uploadModel.modelId);
                        if (modelById != null) {
                            ((Comment) modelById.modelObj).fullMessage = textFromSpan;
                            modelById.isSendClicked = true;
                        }
                        MAUploadModelQManager.getInstance().sendRequestForReplyComment(this.replyComment, feedId, parentComment);
                    }
                    discardAndFinish();
                    return;
                }
            }
            // Reached by the comment compose mode and by the "no" button of the answer-type
            // dialog; both send with type 0.
            sendComment(0);
        }
    }

    private boolean isEditedDraft;
    @Override
    protected void onDestroy() {
        Log.d("Share", "onDestroy() :: START ::");
        super.onDestroy();
        // SELECTED_ATTACHMENT_COUNT is static and outlives this activity, so it is reset to 0
        // here.
        releaseResources();
        wikiTitle = "";
        Cache.SELECTED_ATTACHMENT_COUNT = 0;
        Log.d("Share", "onDestroy() :: END ::");
    }
    /**
     * Back is resolved in a fixed order: shared notes, then a tagged setting container, then the
     * blog settings fragment, then compose states (subject, saved draft, wiki, delivery mode),
     * then the drawer, and finally a discard check.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Fragment blogSettingFragment = getSupportFragmentManager().findFragmentByTag("BlogSettingFragment");
            // The shared-notes test must stay ahead of the generic tagged-container test below,
            // which would otherwise catch the same container and close it as an ordinary setting
            // panel.
            if (findViewById(R.id.blog_setting_container).getVisibility() == View.VISIBLE && findViewById(R.id.blog_setting_container).getTag() != null && findViewById(R.id.blog_setting_container).getTag().equals(getString(R.string.shared_notes))) {
                refreshShareIcon();
                return true;
            }
            if (findViewById(R.id.blog_setting_container).getVisibility() == View.VISIBLE && findViewById(R.id.blog_setting_container).getTag() != null) {
                onShareOptionSelected("" + findViewById(R.id.blog_setting_container).getTag());
                return true;
            }
            else if (blogSettingFragment instanceof BlogSettingFragment) {
                // Edits opened from post detail finish the screen instead of just hiding settings.
                // RESULT_OK is returned only if the draft was not discarded from the action menu.
                if (isDirty2 && fromPostDetail) {
                    isActivityPerformed = true;
                    savedState = null;
                    if (!isDraftDiscarded) {
                        setResult(Activity.RESULT_OK, new Intent());
                    }
                    finish();
                } else {
                    hideBlogSettingFragment((BlogSettingFragment) blogSettingFragment);
                    return true;
                }
            } else {
                // Screens started with a "subject" extra finish without any discard prompt.
                if (!intentExtras.containsKey("subject")) {
                    // After a draft save, back returns to the compose view rather than leaving.
                    if (isDraftSaved) {
                        isDraftSaved = false;
                        updateHeaderBar(getString(R.string.str_write_a_post), true);
                        restoreComposeView();
                        return true;
                    } else {
                        if (isWikiMode) {
                            if (postType != null) {
                                if (postType.equals(getString(R.string.create_a_wiki)) && !isLocked) {
                                    showCreateWikiFragment();
                                    return true;
                                }
                            }
                        }
                        if (deliveryModeShown) {
                            closeDeliveryModeView();
                            return true;
                        }
                    }

                } else {
                    isActivityPerformed = true;
                    savedState = null;
                    finish();
                }
            }
            if (mMenuDrawer != null) {
                int drawerState = mMenuDrawer.getDrawerState();

                // drawer open (8) or opening (4)
                if (drawerState == 8 || drawerState == 4) {
                    mMenuDrawer.closeMenu();
                    return true;
                }
                Intent startIntent = getIntent();
                // When opened from the side navigation, the stored landing page index is restored
                // so the drawer highlights the landing page again.
                if (startIntent.hasExtra("from_side_navigation")) {
                    int index = PulsePreferencesUtility.INSTANCE.get(activityRef.get()).getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
                    MenuDrawer.setSelectedIndex(index);
                    Utility.setActiveScreenPosition(activityRef.get(), index);
                }
                String message = messageInput.getText().toString();
                // Whitespace-only text counts as content on this path, unlike the toolbar home
                // path, which trims.
                if (attachmentItems2.size() > 0 || message.length() > 0) {
                    showDiscardDialog();
                } else {
                    discardPendingPost();
                    savedState = null;
                    discardAndFinish();

                }
            } else {
                String message = messageInput.getText().toString();
                if (attachmentItems2.size() > 0 || message.length() > 0) {
                    showDiscardDialog();
                } else {
                    discardPendingPost();
                    isActivityPerformed = true;
                    savedState = null;
                    // The selected hashtags live in the shared Cache, so they are cleared here or
                    // the next compose screen would inherit them.
                    Cache.selectedHashTagsForCompose.clear();
                    finish();

                }
            }
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button mirrors back, but it checks delivery mode before the compose states. The
        // compose branch acts only when there is no menu drawer; otherwise the event falls through
        // to super.
        if (item.getItemId() == android.R.id.home) {
            Fragment blogSettingFragment = getSupportFragmentManager().findFragmentByTag("BlogSettingFragment");
            if (findViewById(R.id.blog_setting_container).getVisibility() == View.VISIBLE && findViewById(R.id.blog_setting_container).getTag() != null && findViewById(R.id.blog_setting_container).getTag().equals(getString(R.string.shared_notes))) {
                refreshShareIcon();
                return true;
            }
            if (findViewById(R.id.blog_setting_container).getVisibility() == View.VISIBLE && findViewById(R.id.blog_setting_container).getTag() != null) {
                onShareOptionSelected("" + findViewById(R.id.blog_setting_container).getTag());
                return true;
            }
            else if (blogSettingFragment != null && blogSettingFragment instanceof BlogSettingFragment) {
                if (isDirty2 && fromPostDetail) {
                    isActivityPerformed = true;
                    savedState = null;
                    if (!isDraftDiscarded) {
                        setResult(Activity.RESULT_OK, new Intent());
                    }
                    finish();
                } else {
                    hideBlogSettingFragment((BlogSettingFragment) blogSettingFragment);
                    return true;
                }
            } else if (deliveryModeShown) {
                closeDeliveryModeView();
            } else {
                if (!intentExtras.containsKey("subject")) {
                    if (isDraftSaved) {
                        isDraftSaved = false;
                        updateHeaderBar(getString(R.string.str_write_a_post), true);
                        restoreComposeView();
                        return true;
                    } else {
                        if (postType != null) {
                            if (postType.equals(getString(R.string.create_a_wiki))
                                    && isWikiMode && !isLocked) {
                                showCreateWikiFragment();
                                return true;
                            }
                        }
                        Utility.hideKeyboard(activityRef.get());
                        if (mMenuDrawer == null) {
                            String message = messageInput.getText().toString();
                            if (attachmentItems2.size() > 0 || !message.trim().isEmpty() || isDraft) {
                                // A direct message lacking a message, a title or HTML content
                                // closes without a prompt. Compose data is kept when the feed is a
                                // draft feed, so the draft survives.
                                if (currentFeed != null && (currentFeed instanceof DirectMessage)
                                        && postType != null && postType.equals(getString(R.string.send_direct_messages))) {
                                    if (!hasMessage || !hasTitle || !isHtmlContent) {
                                        if (feed != null && !FeedsCache.isDraftFeedID(feed.id)) {
                                            discardPendingPost();
                                        }
                                        isActivityPerformed = true;
                                        savedState = null;
                                        finish();
                                        return true;
                                    }
                                } else {
                                    if (postType != null) {
                                        if (postType.equals(getString(R.string.str_write_a_post)) || postType.equals(getString(R.string.create_a_wiki))) {
                                            // A post or wiki without template edits closes
                                            // silently when the message or title is missing, or
                                            // when it is plain text with a team chosen in the
                                            // header. Otherwise the discard prompt appears.
                                            if ((!hasEditedContent || postTemplate == null)) {
                                                if (!hasMessage || !hasTitle || (!isHtmlContent && isHeaderTeamSelected)) {
                                                    isActivityPerformed = true;
                                                    savedState = null;
                                                    finish();
                                                    return true;
                                                }
                                            }
                                        }
                                    }
                                }
                                showDiscardDialog();
                                return true;
                            } else {
                                // There is nothing worth keeping, so compose data and the shared
                                // hashtags are cleared before finishing.
                                discardPendingPost();
                                isActivityPerformed = true;
                                savedState = null;
                                Cache.selectedHashTagsForCompose.clear();
                                finish();
                                return true;
                            }
                        }
                    }
                } else {
                    isActivityPerformed = true;
                    savedState = null;
                    finish();
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onPause() {
        Log.d("Share", "onPause() :: START ::");
        // The keyboard is hidden before pausing. The notifier is then unregistered so no push
        // callbacks reach a paused screen. The service may not exist yet.
        Utility.hideKeyboard(activityRef.get());
        super.onPause();
        PushService pushService = PushService.getPushService();
        if (null != pushService)
            pushService.unRegisterPushNotifier(activityRef.get());
        Log.d("Share", "onPause() :: END ::");

    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Request code 1000 is routed to the blog settings fragment. Every other code goes to the
        // base activity.
        if (requestCode == 1000) {
            Fragment f2 = getSupportFragmentManager().findFragmentByTag("BlogSettingFragment");
            if (f2 != null && f2 instanceof BlogSettingFragment)
                ((BlogSettingFragment) f2).onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    @Override
    public void onServiceStartCompleted() {
        Log.d("Share", "onServiceStartCompleted() : BEGIN ");
        super.onServiceStartCompleted();
        Intent intent = getIntent();

        if (intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            if (extras == null) {
                discardAndFinish();
                return;
            }
            isDirectMessage = extras.getBoolean("isDirectMessage");
            isProject = extras.getBoolean("isProject");
            isColleague = extras.getBoolean("isColleague");
            shareType = extras.getInt(getString(R.string.share_value));
            // With FILTER_STRING present, postType comes from it and setupShareScreen is skipped.
            // Otherwise the screen is set up from the extras.
            if (extras.containsKey("FILTER_STRING"))
                postType = extras.getString("FILTER_STRING");
            else {
                setupShareScreen(extras);
            }

            // Filter actions run only for a non-empty postType.
            if (postType != null && !postType.isEmpty()) {
                handleListFilterActions(postType);
            }
        }
        Log.d("Share", "onServiceStartCompleted() : END ");

    }
    @Override
    protected void onStart() {
        Log.d("Share", "onStart() :: START ::");
        super.onStart();
        if (shareType == 230) {

            if (pendingIntent != null) {
                if (pendingIntent.hasExtra("captured_item")) {
                    CustomGalleryItem item = (CustomGalleryItem) pendingIntent.getSerializableExtra("captured_item");
                    addAttachment(item);
                } else {
                    handlePickedAttachments(pendingIntent);
                }
            }
        }
        // The pending result is cleared on every start, so it is handled at most once, and dropped
        // when shareType is not 230.
        pendingIntent = null;
        Intent intent = getIntent();
        String type = intent.getType();
        // For a plain-text ACTION_SEND, the subject goes on its own line before the body. Subject
        // "Hi" with text "there" becomes "Hi\nthere". This runs on every start, so the input is
        // reset each time the screen comes back.
        if (Intent.ACTION_SEND.equals(intent.getAction()) && type != null) {
            if (type.equalsIgnoreCase("text/plain")) {
                String text = intent.getStringExtra(Intent.EXTRA_TEXT);
                String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);

                if (subject != null)
                    text = subject + "\n" + text;

                messageInput.setText(text);

            }
        }
        Log.d("Share", "onStart() :: END ::");
    }
    @Override
    protected void onStop() {
        Log.d("Share", "onStop() :: START ::");
        super.onStop();
        Log.d("Share", "onStop() :: END ::");
    }
    @Override
    public void onUploadFileHandled(Object result, Object requestType) {
        Log.d("ShareScreen", "onUploadFileHandled BEGIN ");

        // Attachment progress is refreshed for every upload. The featured-image handling below
        // runs only while blog settings are shown.
        refreshAttachmentProgress();
        if (blogSettingShown) {
            if (findViewById(R.id.pic_progress_bar) != null)
                findViewById(R.id.pic_progress_bar).setVisibility(View.GONE);
            try {
                String requestTypeName = (String) requestType;
                // Only Hashtable responses are parsed. The "extra_info" JSON must hold an "info"
                // array whose first entry carries "storageURL". The literal "error" counts as a
                // failed upload.
                if (requestTypeName != null && requestTypeName.equalsIgnoreCase(Hashtable.class.getSimpleName())) {
                    Hashtable hashtable = (Hashtable) result;
                    if (hashtable != null) {
                        String responseStr = (String) hashtable.get("extra_info");
                        if (responseStr != null && responseStr.trim().length() > 0) {
                            JSONArray jArray = new JSONObject(responseStr).getJSONArray("info");
                            JSONObject jsonObject = jArray.getJSONObject(0);
                            if (jsonObject.getString("storageURL") != null && !jsonObject.getString("storageURL").equalsIgnoreCase("error")) {
                                featuredImageUrl = jsonObject.getString("storageURL");
                                // On 15.2 servers the publish button lives in the blog settings
                                // fragment. Older servers use the header bar button.
                                if (Utility.isServerVersion15_2(activityRef.get())) {
                                    Fragment blogSettingFragment = getSupportFragmentManager().findFragmentByTag("BlogSettingFragment");
                                    if (blogSettingFragment != null)
                                        ((BlogSettingFragment) blogSettingFragment).enablePublishBtn();
                                } else {
                                    enableView(headerBar.getActionBtnTextByTag(R.string.str_publish));
                                }
                            } else {
                                // Each failure path posts the same handler message (what 2, both
                                // args -217), so the handler treats them all alike.
                                Message message = mHandler.obtainMessage(2, -217, -217);
                                mHandler.sendMessage(message);
                            }

                        } else {
                            Message message = mHandler.obtainMessage(2, -217, -217);
                            mHandler.sendMessage(message);
                        }
                    } else {
                        Message message = mHandler.obtainMessage(2, -217, -217);
                        mHandler.sendMessage(message);
                    }
                }
            } catch (JSONException e) {
                Log.e("JSONERROR", e.getMessage());
            }
        }
        Log.d("ShareScreen", "onUploadFileHandled END ");
    }
    /**
     * Upload progress views are drawn inside container_layout.
     */
    public void setProgressUI(Attachment item) {
        Utility.setAttachmentUploadProgressUI(item, (LinearLayout) findViewById(R.id.container_layout), activityRef.get());
    }
    public void updateProgressUI(String refId, int progress) {
        Utility.handleAttachmentUploadProgressUI(refId, progress, (LinearLayout) findViewById(R.id.container_layout), activityRef.get());
    }
    public void updatedWikiHeader() {
        ((TextView) findViewById(R.id.wikiTitle)).setText(wikiTitle);
        TextAwesome imgIcon = findViewById(R.id.wikiIcon);

        // The font is picked by prefix. "fa " uses the default font, "fab" uses the brand font,
        // and anything else resets the view. feedText must be non-null here.
        if (feedText.startsWith("fa ")) {
            imgIcon.setFont("");
        } else if (feedText.startsWith("fab")) {
            imgIcon.setFont("fab");
        } else {
            imgIcon.init();
        }
        // Names that contain a space go through the overload that writes into the view. A single
        // token is looked up and set as plain text.
        if (feedText.contains(" ")) {
            Utility.getStringResourceByName(activityRef.get(), feedText, imgIcon);
        } else {
            imgIcon.setText(Utility.getStringResourceByName(activityRef.get(), feedText));
        }
        if (Utility.getPhotoShape(activityRef.get()) == 2) {
            imgIcon.setBackgroundResource(R.drawable.gray_circle1);
        } else {
            imgIcon.setBackgroundResource(R.drawable.gray_round_couner);
        }
        // The cast needs both shape drawables set above to be GradientDrawables. SRC_IN tints the
        // shape with iconColor and keeps its outline.
        GradientDrawable drawable = (GradientDrawable) imgIcon.getBackground();
        drawable.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        findViewById(R.id.wikiHeader).setVisibility(View.VISIBLE);
    }
    void validateShare() {
        // Mention handling is on exactly when the post is not scheduled.
        isMention = !isSchedule;
        // A team share needs a selected team. In every branch, posts with images or video must
        // also pass the project upload access check before publishing.
        if ((isTeamShare ? R.string.share_with_team : R.string.to_all_my_followers) == R.string.share_with_team) {
            if (project == null) {
                Utility.showMandatoryFieldToast(activityRef.get(), getString(R.string.str_plz_select_team));
            } else if (galleryItems.size() > 0 || videoItems.size() > 0) {
                if (checkProjectUploadAccess())
                    validateAndPublish();
            } else {
                validateAndPublish();
            }
        } else if ((isTeamShare ? R.string.share_with_team : R.string.to_all_my_followers) == R.string.to_all_my_followers ||
                (isTeamShare ? R.string.share_with_team : R.string.to_all_my_followers) == R.string.to_everyone) {
            if (galleryItems.size() > 0 || videoItems.size() > 0) {
                if (checkProjectUploadAccess())
                    validateAndPublish();
            } else {
                validateAndPublish();
            }

        }
    }
    void resetCcChips() {
        // The ChipGroup always holds the CC autocomplete field as one child, so the child count
        // minus one is the number of chips. For example, 3 children means 2 chips; after the reset
        // only the field is left.
        if ((((ChipGroup) findViewById(R.id.cc_title_chips)).getChildCount() - 1) >= 1) {
            // The field is fetched before removeAllViews and added back afterwards, so CC input
            // stays usable once the chips are cleared.
            AutoCompleteTextView ccAutoComplete = findViewById(R.id.ccAutoCompleteTextView);
            ((ChipGroup) findViewById(R.id.cc_title_chips)).removeAllViews();
            ((ChipGroup) findViewById(R.id.cc_title_chips)).addView(ccAutoComplete);
        }
        findViewById(R.id.cc_btn).setVisibility(View.GONE);
    }
    /**
     * Menu rows are told apart by their tag, which holds a string resource id. The popup is
     * dismissed after any row is handled.
     */
    class ActionItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Save-as-draft marks the draft discarded so back does not report RESULT_OK. It saves
            // only when dirty and on a 13.2 server, and closes here only if there are no edited
            // template contents.
            if ((Integer) view.getTag() == R.string.save_as_draft_and_close) {
                isDraftDiscarded = true;
                if (isDirty2 && Utility.isServerVersion13_2(activityRef.get())) {
                    onSendClicked();
                    if (!hasEditedContent) {
                        savedState = null;
                        discardAndFinish();
                    }
                }
            } else if ((Integer) view.getTag() == R.string.delete_draft_close) {
                // Delete closes with result 2020 in every case. The server discard request is sent
                // only when dirty, with a non-empty postId and a non-null post, and postId must be
                // non-null.
                isDraftDiscarded = true;
                if (isDirty2 && !(postId.isEmpty()) && post != null) {
                    RequestUtility.sendPostDiscardDraftRequest((ICacheModifiedListener) activityRef.get(), postId);
                }
                setResult(2020);
                discardAndFinish();
            } else if ((Integer) view.getTag() == R.string.str_send_for_review) {
                // A post already in the draft list is sent for review directly. Otherwise it is
                // saved first, and the isCampaignListReady flag allows that save only once.
                if (Cache.draftPost.contains(post)) {
                    sendReviewRequest();
                } else {
                    if (isDirty2 && Utility.isServerVersion13_2(activityRef.get())) {
                        if (!isCampaignListReady) {
                            isCampaignListReady = true;
                            onSendClicked();
                        }
                    }
                }
            } else if ((Integer) view.getTag() == R.string.str_review_history) {
                if (Cache.draftPost.contains(post)) {
                    showPostReviewHistory();
                } else {
                    // hasUnsavedChanges stops repeated taps from saving more than once before
                    // history can open.
                    if (!hasUnsavedChanges) {
                        hasUnsavedChanges = true;
                        isCampaignListReady = true;
                        onSendClicked();
                    }
                }
            } else if ((Integer) view.getTag() == R.string.view_txt) {
                // ackRequired is set before sending so the send picks it up.
                ackRequired = true;
                onSendClicked();
            }
            popupWindow.dismiss();
        }
    }
}
