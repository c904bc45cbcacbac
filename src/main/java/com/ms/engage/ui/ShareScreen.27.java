package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;
import com.chinalwb.are.colorpicker.ColorPickerView;
import com.google.android.material.chip.ChipGroup;
import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Post;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.model.AlertPostTemplate;
import com.ms.engage.model.CoreValue;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

@SuppressLint("InflateParams")

public class ShareScreen extends EngageBaseActivity implements  IPushNotifier{

    WeakReference<ShareScreen> activityRef;
    private EngageUser selectedUser;
    private RelativeLayout ccContainer;
    Feed currentFeed;
    private TextView ccHintText;
    private boolean isPinEnable;
    private LinearLayout contentLayout;
    AlertPostTemplate postTemplate;
    MentionMultiAutoCompleteTextView messageInput;
    private ImageView attachmentIcon;
    private ColorPickerView colorPicker;
    private AppCompatDialog pd;
    public String ackMsg;
    public String ackTitle;
    protected boolean announcement;
    protected Date archiveDateObj;
    protected String expireOn;
    protected Date expireOnDate;
    private int shareType;
    public MAToolBar headerBar;
    protected boolean isArchivePost;
    protected boolean isSchedule;
    protected boolean isVoiceEnable;
    Feed feed;
    private Comment comment;
    private AutoCompleteTextView recipientInput;
    boolean hasTitle;
    protected boolean mustRead;
    protected String mustReadAckOption;
    String postType;
    private MentionPickerAdapter mentionAdapter;
    protected String scheduleDate;
    protected Date scheduleDateObj;
    protected String scheduleTime;
    private Dialog answerTypeDialog;
    private RelativeLayout guestLayout;
    Post post;
    private final ArrayList<CustomGalleryItem> attachmentItems = new ArrayList<>();
    private final ArrayList<CustomGalleryItem> attachmentItems2 = new ArrayList<>();
    private String feedId = "";
    protected boolean commentsEnabled = true;
    protected String expireOption = "N";
    protected String archiveTime = "";
    boolean hasEditedContent = false;
    private boolean isMention = false;
    private Boolean isAnnouncementPending;
    private ArrayList<CoreValue> coreValues;
    private boolean isCashResultUsed;
    private boolean isEditMode;
    public boolean isHeaderTeamSelected;
    boolean isDirty2;
    boolean isFeatureImageRequired;
    private boolean isPinned;
    private boolean isIdeaEnable;
    String postId;
    private boolean isCcEnabled;
    String featuredImageUrl;
    Boolean isAllowParticipantsToEdit;
    Boolean isRequireAcknowledgement;
    Boolean ackRequired;
    private Boolean fromPostDetail;
    private int extraReviewData;
    String coreValueIds;
    boolean deliveryModeChanged;
    boolean hasExternalTeam;
    int alertTextColor;
    public HashMap<String, String> deliveryModeList;
    String colorStyleSpec;
    private String folderId;
    boolean toAllTeamMemberSelected;
    private final Vector<EngageUser> selectedUsers;
    private boolean isVisibleToAll;
    boolean isTeamShare;
    private String ackExpiryDate;
    private String selectedLabel;
    ArrayList<String> selectedProjectIds;
    ArrayList<String> ccTeamIds;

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
        loadComposePreferences(prefs);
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
        updateComposeOptions();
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
                                clearCcChips();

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

}
