package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.Post;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.communication.FeedCommentCreator;
import com.ms.engage.communication.PushService;
import com.ms.engage.model.CoreValue;
import com.ms.engage.model.IdeaCampaign;
import com.ms.engage.ui.hashtag.fragment.HashTagChooserFragment;
import com.ms.engage.upload.MAUploadModel;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.ExpandCollapseAnimation;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import ms.imfusion.collection.MModelVector;

@SuppressLint("InflateParams")
public class ShareScreen extends EngageBaseActivity implements IPushNotifier {

    private HashTagChooserFragment hashTagChooserFragment;
    WeakReference<ShareScreen> activityRef;
    Project project;
    ArrayList<EngageUser> selectedUsers;
    Feed currentFeed;
    MentionMultiAutoCompleteTextView messageInput;
    private MediaPlayer mediaPlayer;
    private Dialog currentDialog;
    private boolean isDirectMessage;
    TextView currentTimeText;
    private int shareType;
    TextView remainingTimeText;
    private boolean isLocked;
    protected boolean isSchedule;
    Feed feed;
    private MAUploadModel uploadModel;
    private Comment comment;
    private boolean hasUnsavedChanges;
    String postType;
    private Bundle intentExtras;
    Post post;
    private final ArrayList<CustomGalleryItem> galleryItems = new ArrayList<>();
    private final ArrayList<CustomGalleryItem> videoItems = new ArrayList<>();
    private final ArrayList<CustomGalleryItem> attachmentItems = new ArrayList<>();
    private String feedId = "", commentId = "";

    private Bundle savedState = null;
    private String oldFolderId = "";
    String commentFeedId = null;

    private boolean isDraft = false;

    private Boolean isAnnouncementPending = false;

    private boolean acknowledgeRequired = false;

    private boolean isLinkPreviewShown = false;
    private int maxAttachmentCount = 0;
    private int attachmentLimit = 0;
    private boolean isEditMode2 = true;
    private ArrayList<CoreValue> coreValues = new ArrayList<>();
    private boolean isCcEnabled2 = false;
    private boolean hasDirectRecipients = false;
    private boolean isReplyMode = false;
    public boolean isHeaderTeamSelected = true;
    private boolean isAnonymous2 = false;
    private boolean hasCompletedShare = false;
    boolean isPostDraftDialog = false;
    boolean isWikiDraftDialog = false;
    private boolean attachmentsVisible = false;
    boolean isTeamShare = false;
    private boolean isCcEnabled = false;
    public boolean isShareStory = false;
    String postId = "";
    private boolean isEditMode3 = false;
    private String folderId = "";
    String featuredImageUrl = null;
    private Boolean blogSettingShown = false;
    private Boolean isDraftDiscarded = false;
    Boolean hasUnsavedChanges2 = false;
    Boolean isCampaignListReady = false;
    Boolean ackRequired = false;
    private Boolean isAnonymous = false;
    private Boolean fromPostDetail = false;
    String postCategories = "";
    private int extraReviewData = -1;
    String wikiTitle = "";
    String feedText = "";
    int selectedCategoryIndex = -1;
    boolean isAwardSelected = false;
    boolean isColleagueListOpened = false;
    int iconColor = -1;
    boolean deliveryModeShown = false;
    public HashMap<String, String> deliveryModeList = new HashMap<>();
    String deliveryModeJson = "";
    public boolean fromTemplateAttachment = false;

    /**
     * Created on the thread that builds the activity, so posted runnables run on the UI thread and
     * may touch views.
     */
    private final Handler uiHandler = new Handler();
    private boolean isEditable = true;
    // Set to skip the audio preview 10 seconds forward or backward on the next tick
    boolean seekForward = false;
    boolean seekBackward = false;

    TextView charCountView = null;
    ImageView leftIcon = null, rightIcon = null;
    SeekBar seekBar = null;

    String fileSize = null;
    String draftHint = null;
    Boolean isDraftSaved = false;
    private String colorStyleSpec = "";
    public boolean postContainsVideo = false;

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

    int alertTextColor = -1;
    boolean deliveryModeChanged = false, isHtmlContent = false;
    private final Vector<EngageUser> selectedUsers2 = new Vector<>();
    private boolean hasExternalTeam = false;
    boolean isFeatureImageRequired = false;
    private String draftSubject = "", secondaryApproverId = "", coreValueIds = "", escapedTitle = "", ccTeamIdsText = "";
    final ArrayList<Project> selectedProjects = new ArrayList<>();
    ArrayList<String> selectedProjectIds = new ArrayList<>();

    ArrayList<String> ccTeamIds = new ArrayList<>();
    ArrayList<String> ccTeamNames = new ArrayList<>();
    private int approvalLevel = 1;
    private final ArrayList<String> deliveryModes = new ArrayList<>();
    int selectedPosition = -1;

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
                                showTeamMembers(args);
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
                String str = getString(R.string.select_str) + " " + getString(R.string.str_idea_campaign);
                ((TextView) findViewById(R.id.action_title_idea)).setText(str);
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

}
