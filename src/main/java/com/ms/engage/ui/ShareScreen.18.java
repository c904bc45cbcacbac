package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.chinalwb.are.colorpicker.ColorPickerView;
import com.google.android.material.chip.ChipGroup;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.model.AwardSubCategoryModel;
import com.ms.engage.upload.MAUploadModel;
import com.ms.engage.upload.MAUploadModelQManager;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Compose screen that builds poll feeds, caches them locally and sends them directly or through
 * the upload queue.
 */
@SuppressLint("InflateParams")
public class ShareScreen extends EngageBaseActivity implements IPushNotifier {
    private final ArrayList<CustomGalleryItem> galleryItems = new ArrayList<>();
    private final ArrayList<CustomGalleryItem> videoItems = new ArrayList<>();
    private final ArrayList<CustomGalleryItem> attachmentItems2 = new ArrayList<>();
    Feed feed;
    private int shareType;
    boolean deliveryModeChanged;
    private ColorPickerView colorPicker;
    private MediaPlayer mediaPlayer;
    private PopupWindow popupWindow;
    private boolean hasPendingChanges;
    private boolean allowGuestPost = false;
    String postType;
    private MAUploadModel uploadModel;
    boolean isTeamShare;
    private boolean hasCompletedShare;
    boolean hasMessage;
    private boolean isReplyMode;
    private boolean isPinned;
    private Bundle intentExtras;
    private Boolean isAnnouncementPending;
    private String ccList;
    private boolean isDirectMessage;
    private Comment currentComment;
    private boolean hasDirectRecipients;
    private String message;
    Boolean isCampaignListReady;
    Project project;
    private boolean isAnonymous2;
    ArrayList<String> selectedProjectIds;
    MentionMultiAutoCompleteTextView messageInput;
    private AwardSubCategoryModel awardSubCategory;
    private Boolean fromPostDetail;
    private String feedId ="";
    private boolean isEditMode;
    boolean isEditMode3;

    /**
     * Calls that need a context pass activityRef.get() instead of this.
     */
    WeakReference<ShareScreen> activityRef;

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
                            ArrayList<String> list1 = (ArrayList<String>) arr[1];
                            if (list1 != null && list1.size() > 0) {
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
        Feed feed2 = FeedsCache.getInstance().getFeed(intentExtras.getString("feedId"));
        if ((isDirectMessage && !hasDirectRecipients)
                || shareType == 224
                || (shareType == 218
                && currentComment != null
                && currentComment.msgContentType.equalsIgnoreCase("RICH"))
                || ((postType != null && (postType.equals(getString(R.string.post_an_idea))||postType.equals(getString(R.string.start_an_idea_compaign)))))
                || ((feed2 instanceof DirectMessage) && !hasDirectRecipients)) {
            if (allowGuestPost) {
                isAnnouncementPending = true;
                if (isDirectMessage || feed2 instanceof DirectMessage) {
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
}
