package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.AutoCompleteTextView;
import androidx.fragment.app.Fragment;
import com.google.android.material.chip.ChipGroup;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Compose screen that also edits an existing comment or feed; edits update the local caches right
 * after the edit request is sent.
 */
@SuppressLint("InflateParams")
public class ShareScreen extends EngageBaseActivity implements IPushNotifier {

    WeakReference<ShareScreen> activityRef;
    private String message;
    Feed currentFeed;
    private Comment currentComment;
    String projectId;
    MentionMultiAutoCompleteTextView messageInput;
    private boolean isProject;
    private boolean isColleague;
    private AutoCompleteTextView chipInputView;
    private boolean isFromShareIntent;
    private ArrayList<CustomGalleryItem> gifItems = new ArrayList<>();
    private String editAttachment = null;
    boolean ccEnabled = false;
    private boolean hasCampaigns = false;
    private boolean campaignRequested = false;
    boolean isEditMode;
    private boolean isPostingInProgress;
    private Boolean isRichTextAllowed;
    Boolean isTemplateMode;
    String selectedTemplateId;
    public boolean fromTemplateAttachment;
    private boolean isKeyboardVisible;
    final ArrayList<Project> selectedProjects;
    ArrayList<String> selectedProjectIds;
    private final ArrayList<String> selectedUserIds;
    int selectedTabIndex;

    private boolean isMention;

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
                        Comment tempComment = (Comment) Cache.tempCommentList.getElement(currentComment.parentID);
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
                    // finishWithCleanup.
                    finishOrUpload();
                }
                finishWithCleanup();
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
        // Null, empty and "-1" ids are skipped; duplicates are still added.
        if (projectId != null && !projectId.isEmpty() && !projectId.equals("-1")) {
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
}
