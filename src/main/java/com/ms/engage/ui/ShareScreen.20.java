package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;
import com.chinalwb.are.colorpicker.ColorPickerView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.upload.MAUploadModel;
import com.ms.engage.upload.MAUploadModelQManager;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import ms.imfusion.model.MModel;

/**
 * Compose screen that posts a message either as a favorite ("FAV") or as a team request ("GRP",
 * request type 202), with or without gallery and video attachments.
 */
@SuppressLint("InflateParams")
public class ShareScreen extends EngageBaseActivity implements IPushNotifier {

    private final ArrayList<CustomGalleryItem> galleryItems = new ArrayList<>();
    private final ArrayList<CustomGalleryItem> videoItems = new ArrayList<>();
    private final ArrayList<CustomGalleryItem> attachmentItems2 = new ArrayList<>();
    private String feedId = "";
    private MAUploadModel uploadModel;
    Feed feed;
    Boolean isCampaignListReady;
    MentionMultiAutoCompleteTextView messageInput;
    private String message;
    Project project;
    WeakReference<ShareScreen> activityRef;
    private boolean isDirty2;
    private boolean isAnonymous2;
    private boolean acknowledgeRequired;
    boolean isReplyMode;
    private Boolean fromPostDetail;
    private boolean isPinned;
    private ColorPickerView colorPicker;
    private boolean attachmentsVisible;
    ArrayList<String> selectedProjectIds;
    ArrayList<String> ccTeamIds;
    ArrayList<String> ccTeamNames;
    boolean isEditMode;
    boolean deliveryModeChanged;
    boolean hasPendingChanges;
    private boolean hasMessage;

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

                Log.i("ShareScreen", "retTRY request ==> CATEGORY === null " + " projectId = " + ((MModel) project).id + "  Request TYpe = " + 202);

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

}
