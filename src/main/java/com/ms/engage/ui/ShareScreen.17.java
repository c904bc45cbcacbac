package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import com.chinalwb.are.colorpicker.ColorPickerView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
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
import com.ms.engage.upload.MAUploadModel;
import com.ms.engage.upload.MAUploadModelQManager;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

@SuppressLint("InflateParams")
public class ShareScreen extends EngageBaseActivity implements IPushNotifier {
    WeakReference<ShareScreen> activityRef;
    private String message;
    ArrayList<EngageUser> selectedUsers;
    private RelativeLayout ccContainer;
    Feed currentFeed;
    private Comment currentComment;
    private boolean isPinned;
    private String ideaCampaignId;
    MentionMultiAutoCompleteTextView messageInput;
    private String noteId;
    private ColorPickerView colorPicker;
    public MAToolBar headerBar;
    private boolean isLocked;
    Feed feed;
    private MAUploadModel uploadModel;
    String postType;
    private final ArrayList<CustomGalleryItem> galleryItems = new ArrayList<>();
    private final ArrayList<CustomGalleryItem> videoItems = new ArrayList<>();
    private final ArrayList<CustomGalleryItem> attachmentItems2 = new ArrayList<>();
    private String feedId = "";
    private boolean isDraft = false;
    private boolean isAnonymous2;
    boolean isDirty2;
    private boolean allMemberMode;
    boolean hasPendingChanges2;
    Boolean isCampaignListReady;
    private Boolean fromPostDetail;
    int iconColor;
    boolean deliveryModeChanged;
    private boolean hasPendingChanges;
    boolean isTeamShare;
    private String escapedTitle;
    ArrayList<String> selectedProjectIds;
    int selectedIndex;

    private void submitIdea() {
        escapedTitle = ((EditText) findViewById(R.id.compose_title)).getText().toString();
        Project tempProject = null;
        // Only the first selected project is used. It is looked up in MATeamsCache first and then
        // in searchProjectsList, so tempProject can still be null here.
        if (selectedProjectIds.size() > 0) {
            tempProject = MATeamsCache.getProject(selectedProjectIds.get(0));
            if (tempProject == null)
                tempProject = (Project) MATeamsCache.searchProjectsList.getElement(selectedProjectIds.get(0));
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
            finishIdeaSubmission();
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
        finishIdeaSubmission();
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
            finishWithCleanup();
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
                currentComment = (Comment) Cache.tempCommentList.getElement(commentId);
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

            finishWithCleanup();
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
}
