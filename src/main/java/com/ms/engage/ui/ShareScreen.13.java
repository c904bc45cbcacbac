package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.chinalwb.are.colorpicker.ColorPickerView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.model.AwardSubCategoryModel;
import com.ms.engage.model.CoreValue;
import com.ms.engage.upload.MAUploadModel;
import com.ms.engage.upload.MAUploadModelQManager;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import ms.imfusion.model.MModel;

/**
 * Compose screen that sends recognitions, colleague wall posts and direct messages, with
 * attachment and GIF handling.
 */
@SuppressLint("InflateParams")
public class ShareScreen extends EngageBaseActivity implements IPushNotifier {
    private AwardSubCategoryModel awardSubCategory;
    private String awardCategoryId;

    private boolean gifSelected;
    ArrayList<EngageUser> selectedUsers;
    ArrayList<String> selectedProjectIds;
    private int approvalLevel;
    boolean isDirty2;
    private LinearLayout contentLayout;
    public boolean isShareStory;
    /** True when the recognition is sent to a team instead of to users. */
    boolean isTeamShare;
    private final ArrayList<CustomGalleryItem> galleryItems = new ArrayList<>();
    private final ArrayList<CustomGalleryItem> videoItems = new ArrayList<>();
    private final ArrayList<CustomGalleryItem> attachmentItems = new ArrayList<>();
    private final ArrayList<CustomGalleryItem> attachmentItems2 = new ArrayList<>();
    private ColorPickerView colorPicker;
    private String coreValueIds;
    private String ccList;
    Project project;
    private String secondaryApproverId;
    private int shareType;
    private EngageUser selectedUser;
    Feed feed;
    private boolean attachmentsVisible;
    private boolean hasPendingChanges;

    private boolean isLocked;
    String fileSize;
    private MAUploadModel uploadModel;
    private boolean isCcEnabled2;

    private boolean isAnonymous2;
    boolean isEditMode3;
    private Boolean fromPostDetail;
    private String draftSubject;
    private boolean acknowledgeRequired;
    private ArrayList<CoreValue> coreValues;
    private int extraReviewData;
    private String message;
    boolean hasMessage;
    int iconColor;
    private boolean deliveryModeChanged;
    boolean isCoworkerPickerOpen;
    private boolean isPinned;
    Boolean isCampaignListReady;
    private boolean allowGuestPost = false;
    WeakReference<ShareScreen> activityRef;
    ArrayList<String> ccTeamIds;
    ArrayList<String> ccTeamNames;
    MentionMultiAutoCompleteTextView messageInput;
    private String feedId = "";
    public MAToolBar headerBar;
    private Boolean blogSettingShown;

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
                ArrayList<String> ids2 = new ArrayList<>();
                for (EngageUser engageUser : selectedUsers) {
                    ids2.add(engageUser.id);
                }
                secondaryApproverId = TextUtils.join(",", ids2);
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
                    RequestUtility.sendSufficientRewardPointsRequest(activityRef.get(), isRawWallPost, ((MModel) awardSubCategory).id, isRawWallPost ? draftSubject : "", isRawWallPost ? (allowGuestPost && approvalLevel == 2 ? secondaryApproverId : "") : draftSubject,
                            innerMsg, awardCategoryId, coreValueIds, String.valueOf(ccList));
                    return;
                }
                RequestUtility.sendRecognition(activityRef.get(), isRawWallPost, ((MModel) awardSubCategory).id,
                        isRawWallPost ? draftSubject : "",
                        isRawWallPost ? (allowGuestPost && approvalLevel == 2 ? secondaryApproverId : "") : draftSubject,
                        innerMsg,
                        awardCategoryId, coreValueIds, String.valueOf(ccList) ,getSelectedHashTags());

                // Finishes only after a direct send; the balance-check path above returns first.
                finishWithCleanup();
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
}
