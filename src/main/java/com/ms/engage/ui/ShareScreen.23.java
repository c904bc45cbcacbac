package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.chinalwb.are.AREditText;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.Post;
import com.ms.engage.Cache.Project;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.model.CoreValue;
import com.ms.engage.upload.MAUploadModel;
import com.ms.engage.upload.MAUploadModelQManager;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;
import com.ms.engage.widget.TextAwesome;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;
import ms.imfusion.model.MUser;

@SuppressLint("InflateParams")
public class ShareScreen extends EngageBaseActivity implements IPushNotifier {
    WeakReference<ShareScreen> activityRef;
    Project project;
    ArrayList<EngageUser> selectedUsers;
    Feed currentFeed;
    private String ideaCampaignId;
    MentionMultiAutoCompleteTextView messageInput;
    public String ackMsg;
    public String ackTitle;
    protected boolean announcement;
    protected Date archiveDateObj;
    private boolean isDirectMessage;
    protected Date expireOnDate;
    TextView selfPostIcon;
    public MAToolBar headerBar;
    private boolean isEditMode;
    protected boolean isArchivePost;
    protected boolean isSchedule;
    protected boolean isVoiceEnable;
    Feed feed;
    private MAUploadModel uploadModel;
    private Comment comment;
    private AutoCompleteTextView recipientInput;
    boolean isColleagueListOpened;
    protected boolean mustRead;
    protected String mustReadAckOption;
    String postType;
    protected Date scheduleDateObj;
    public String templatename;
    Post post;
    private AutoCompleteTextView ccAutoComplete;
    private final ArrayList<CustomGalleryItem> galleryItems = new ArrayList<>();
    private final ArrayList<CustomGalleryItem> videoItems = new ArrayList<>();
    private final ArrayList<CustomGalleryItem> attachmentItems = new ArrayList<>();
    private ArrayList<CustomGalleryItem> gifItems = new ArrayList<>();
    private final ArrayList<CustomGalleryItem> attachmentItems2 = new ArrayList<>();
    protected boolean commentsEnabled = true;
    protected String expireOption = "N";
    private boolean isCoworkerSelected;
    private boolean isCcEnabled;
    private int maxAttachmentCount;
    private int attachmentLimit;
    private boolean attachmentProcessing;
    private ArrayList<CoreValue> coreValues;
    private boolean attachmentProcessed;
    private boolean isLocked;
    boolean isDirty2;
    private boolean isAttachmentMenuShown;
    private boolean isMention;
    private String postCategories;
    String featuredImageUrl;
    private Boolean blogSettingShown;
    Boolean hasUnsavedChanges;
    Boolean isCampaignListReady;
    private int extraReviewData;
    boolean isLinkPreviewShown;
    public boolean fromTemplateAttachment;
    private boolean uploadStarted;
    boolean isAwardSelected;
    boolean deliveryModeChanged;
    TextView charCountView;
    ImageView leftIcon;
    ImageView rightIcon;
    SeekBar seekBar;
    String fileSize;
    private String folderId;
    ArrayList<String> ccTeamIds;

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
     * hasUnsavedChanges and isCampaignListReady are Boolean objects unboxed here, so both must be
     * assigned before this runs or it throws. An extraReviewData of -1 leaves the result unset.
     */
    private void finishOrUpload() {
        if (extraReviewData != -1)
            setResult(RESULT_OK);
        // Show the loader while work is still pending; otherwise finish right away.
        if (hasUnsavedChanges || isCampaignListReady)
            headerBar.showProgressLoaderInUI();
        else
            finishWithCleanup();
    }
}
