package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import com.chinalwb.are.colorpicker.ColorPickerView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.model.IdeaCampaign;
import com.ms.engage.model.NoteModel;
import com.ms.engage.upload.MAUploadModel;
import com.ms.engage.upload.MAUploadModelQManager;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;
import com.ms.engage.widget.TextAwesome;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

@SuppressLint("InflateParams")
public class ShareScreen extends EngageBaseActivity implements IPushNotifier {
    private final ArrayList<CustomGalleryItem> attachmentItems2 = new ArrayList<>();
    WeakReference<ShareScreen> activityRef;
    Feed feed;
    Feed currentFeed;
    public MAToolBar headerBar;
    public boolean isHeaderTeamSelected;
    String wikiTitle;
    boolean isEditMode3;
    boolean isDirty2;
    boolean deliveryModeChanged;
    NoteModel noteModel;
    int iconColor;
    String feedText;
    String postId;
    private String docFolderPath = "";
    private boolean isEditMode;
    private int shareType;
    private AutoCompleteTextView recipientInput;
    private String colorStyleSpec;
    private ColorPickerView colorPicker;
    private String feedId = "";
    private String folderId2 = "";
    ArrayList<String> selectedProjectIds;
    private boolean isWikiMode = false;
    private boolean isMention;
    private Boolean isAnnouncementPending;
    private Boolean isDraftSaved;
    private boolean hasPendingChanges;
    private boolean isReplyMode;
    boolean isTeamShare;
    private boolean isAwardMode;
    private boolean allMemberMode;
    String draftSubject;
    private MAUploadModel uploadModel;
    private int extraReviewData;
    private boolean isDraft = false;
    MentionMultiAutoCompleteTextView messageInput;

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
                    setupDirectMessageReply();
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
            ideaCampaign = (IdeaCampaign) Cache.ideaCampaignListLite.getElement(ideaId);
        }
        if (ideaCampaign == null) {
            ideaCampaign = (IdeaCampaign) Project.teamIdeaCampaignListLite.getElement(ideaId);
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
     * refreshSelectedRecipients so that the refresh sees the new mode.
     */
    private void updateTeamSelectionUi() {
        isHeaderTeamSelected = false;
        isTeamShare = false;
        refreshSelectedRecipients();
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
}
