package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import com.chinalwb.are.colorpicker.ColorPickerView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.Post;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.model.HashtagModel;
import com.ms.engage.upload.MAUploadModel;
import com.ms.engage.upload.MAUploadModelQManager;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.PostUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MModel;

/**
 * Compose screen for writing or sharing a post, either to a team (project) or to the user's own
 * followers. It keeps the form state that submitPost turns into a feed entry and a write-post
 * request.
 */
@SuppressLint("InflateParams")
public class ShareScreen extends EngageBaseActivity implements IPushNotifier {

    private String message;
    private TextView ccHintText;
    boolean hasTitle;
    boolean hasMessage;
    MentionMultiAutoCompleteTextView messageInput;
    private ColorPickerView colorPicker;
    WeakReference<ShareScreen> activityRef;
    private ArrayList<CustomGalleryItem> gifItems = new ArrayList<>();
    private final ArrayList<CustomGalleryItem> galleryItems = new ArrayList<>();
    private final ArrayList<CustomGalleryItem> videoItems = new ArrayList<>();
    private final ArrayList<CustomGalleryItem> attachmentItems = new ArrayList<>();
    private final ArrayList<CustomGalleryItem> attachmentItems2 = new ArrayList<>();

    Feed feed;
    private String feedId = "";
    private String folderId;
    Project project;
    Post post;
    private boolean isProject;
    private boolean isMention;
    private String postCategories;
    protected boolean announcement;

    String featuredImageUrl;
    Boolean isCampaignListReady;
    public String ackTitle, ackMsg;
    public String templatename;
    public boolean fromTemplateAttachment;

    private Boolean fromPostDetail;
    String deliveryModeJson;
    boolean deliveryModeChanged;
    int alertTextColor;
    String colorStyleSpec;
    String fileSize;
    boolean isTeamShare;
    public boolean isHeaderTeamSelected;
    private boolean isPinned;
    protected boolean isArchivePost;

    private boolean hasPendingChanges,
            isAnonymous, isReplyMode;
    private boolean isDraft = false;
    boolean isDirty2;
    protected boolean commentsEnabled = true;
    protected String expireOption = "N";
    protected Date archiveDateObj, expireOnDate;

    protected boolean mustRead;

    protected String mustReadAckOption;

    protected boolean isVoiceEnable;

    protected boolean isSchedule;
    protected Date scheduleDateObj;

    Boolean ackRequired;

    private MAUploadModel uploadModel;

    ArrayList<String> ccTeamIds;
    ArrayList<String> ccTeamNames;
    private boolean isCoworkerPickerOpen;
    private AutoCompleteTextView ccAutoComplete;
    private AutoCompleteTextView recipientInput;
    private boolean fromNotification = false;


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
                            String teamId = ((MModel) project).id;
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
                                String teamId = ((MModel) project).id;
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
                            MAUploadModel temp1 = MAUploadModelQManager.getInstance().getModelById(uploadModel.modelId);
                            ((Feed) temp1.modelObj).feedMessage = post2postText;
                            temp1.isSendClicked = true;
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
                    String ids2 = (replacedMessage != null) ? replacedMessage : post2postText;

                    // Local names in this block do not match what they hold. For example, ccIds is
                    // the header team id, client_ref_id is the visibility, and has_attachment is
                    // the cc team list. sendWritePostRequest takes every value by position, so
                    // keep the argument order when changing anything here.
                    String ccIds = isHeaderTeamSelected ? ((MModel) project).id : null;
                    String client_ref_id = feed.prjFeedVisibility;
                    String large_content = feedId;
                    // Cc team ids are sent as one comma list, for example ids "12" and "34" give
                    // "12,34"; with no cc teams the value is "".
                    String has_attachment = ccTeamIds.isEmpty() ? "" : TextUtils.join(",", ccTeamIds);
                    String more_url = commentsEnabled ? "Y" : "N";
                    String server_ref_id = mustRead ? "Y" : "N";
                    String server_path = mustReadAckOption;
                    String toAll = announcement ? "Y" : "N";
                    String pinReq = expireOption;
                    String pinExpiry = formatDate(expireOnDate);
                    // The activity itself is passed as the cache listener for the request.
                    ICacheModifiedListener pinDispText = activityRef.get();
                    // The content type is sent only when Utility.isServerVersion13_1 returns true;
                    // otherwise it is "".
                    String pinDisplay = Utility.isServerVersion13_1(activityRef.get()) ? feed.msgContentType : "";
                    // The voice flag goes out as "1" or "0".
                    String isPinned = isVoiceEnable ? "1" : "0";
                    // A scheduled post sends "Scheduled" plus separately formatted date and time
                    // from scheduleDateObj. Unscheduled posts send three empty strings.
                    String large_url = isSchedule ? "Scheduled" : "";
                    String toGroupDisabled = isSchedule ? formatDate(scheduleDateObj) : "";
                    String majorVersion = isSchedule ? formatTime(scheduleDateObj) : "";
                    // The existing post's id is sent only when isDirty2 is set and post is
                    // non-null; otherwise it is "".
                    String iphone_big_size = (isDirty2 && post != null) ? post.id : "";
                    String recipients = null;
                    boolean isDirty = isDirty2;
                    // Delivery-mode JSON (null), alert colour 0, style "" and ackRequired false
                    // are defaults. Delivery options reach the server only on the
                    // deliveryModeChanged path below.
                    RequestUtility.sendWritePostRequest(attachmentId, ids2, toAllMyFollow, ccIds,
                            client_ref_id, large_content, postTitle, more_url, server_ref_id, server_path, toAll, pinReq, pinExpiry,
                            pinDispText, has_attachment, pinDisplay, isPinned, large_url, toGroupDisabled, majorVersion,
                            isDirty, iphone_big_size, isMention, isArchivePost, formatDate(archiveDateObj), postCategories, featuredImageUrl, fromPostDetail, isCampaignListReady,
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
                        String teamId = ((MModel) project).id;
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
                        deliveryModeJson = getDeliveryModeJson();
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
                        String ccIds = isHeaderTeamSelected ? ((MModel) project).id : null;
                        String client_ref_id = feed.prjFeedVisibility;
                        String large_content = feedId;
                        String more_url = commentsEnabled ? "Y" : "N";
                        String server_ref_id = mustRead ? "Y" : "N";
                        String server_path = mustReadAckOption;
                        String toAll = announcement ? "Y" : "N";
                        String pinReq = expireOption;
                        String pinExpiry = formatDate(expireOnDate);
                        ICacheModifiedListener pinDispText = activityRef.get();
                        String has_attachment = ccTeamIds.isEmpty() ? "" : TextUtils.join(",", ccTeamIds);
                        // Rich or plain is read from the input directly, gated on the same
                        // server-version check.
                        String pinDisplay = Utility.isServerVersion13_1(activityRef.get()) ? (messageInput.isRichTextEnabled() ? "RICH" : "PLAIN") : "";
                        String isPinned = isVoiceEnable ? "1" : "0";
                        String large_url = isSchedule ? "Scheduled" : "";
                        String toGroupDisabled = isSchedule ? formatDate(scheduleDateObj) : "";
                        String majorVersion = isSchedule ? formatTime(scheduleDateObj) : "";
                        boolean isDirty = isDirty2;
                        String iphone_big_size = (isDirty && post != null) ? post.id : "";
                        // "[]" is an empty attachment id list, since this path has no media.
                        RequestUtility.sendWritePostRequest("[]", post2postText, toAllMyFollow, ccIds,
                                client_ref_id, large_content, postTitle, more_url, server_ref_id, server_path, toAll, pinReq, pinExpiry,
                                pinDispText, has_attachment, pinDisplay, isPinned, large_url, toGroupDisabled, majorVersion,
                                isDirty, iphone_big_size, isMention, isArchivePost, formatDate(archiveDateObj), postCategories, featuredImageUrl, fromPostDetail,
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

                    String ccIds = isHeaderTeamSelected ? ((MModel) project).id : null;
                    String client_ref_id = feed.prjFeedVisibility;
                    String large_content = feedId;
                    String has_attachment = ccTeamIds.isEmpty() ? "" : TextUtils.join(",", ccTeamIds);
                    String more_url = commentsEnabled ? "Y" : "N";
                    String server_ref_id = mustRead ? "Y" : "N";
                    String server_path = mustReadAckOption;
                    String toAll = announcement ? "Y" : "N";
                    String pinReq = expireOption;
                    String pinExpiry = formatDate(expireOnDate);
                    ICacheModifiedListener pinDispText = activityRef.get();
                    String pinDisplay = Utility.isServerVersion13_1(activityRef.get()) ? (messageInput.isRichTextEnabled() ? "RICH" : "PLAIN") : "";
                    String isPinned = isVoiceEnable ? "1" : "0";
                    String large_url = isSchedule ? "Scheduled" : "";
                    String toGroupDisabled = isSchedule ? formatDate(scheduleDateObj) : "";
                    String majorVersion = isSchedule ? formatTime(scheduleDateObj) : "";
                    String iphone_big_size = (isDirty2 && post != null) ? post.id : "";
                    String recipients = null;
                    boolean isDirty = isDirty2;
                    RequestUtility.sendWritePostRequest(ids, replacedMessage, toAllMyFollow, ccIds,
                            client_ref_id, large_content, postTitle, more_url, server_ref_id, server_path, toAll, pinReq, pinExpiry,
                            pinDispText, has_attachment, pinDisplay, isPinned, large_url, toGroupDisabled, majorVersion,
                            isDirty, iphone_big_size, isMention, isArchivePost, formatDate(archiveDateObj), postCategories, featuredImageUrl, fromPostDetail,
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
                    String replacedMessage2 = message;
                    String teamId = isHeaderTeamSelected ? ((MModel) project).id : null;
                    String client_ref_id = feed.prjFeedVisibility;
                    String large_content = feedId;
                    String has_attachment = ccTeamIds.isEmpty() ? "" : TextUtils.join(",", ccTeamIds);
                    String more_url = commentsEnabled ? "Y" : "N";
                    String server_ref_id = mustRead ? "Y" : "N";
                    String server_path = mustReadAckOption;
                    String toAll = announcement ? "Y" : "N";
                    String pinReq = expireOption;
                    String pinExpiry = formatDate(expireOnDate);
                    ICacheModifiedListener pinDispText = activityRef.get();

                    String pinDisplay = Utility.isServerVersion13_1(activityRef.get()) ? (messageInput.isRichTextEnabled() ? "RICH" : "PLAIN") : "";
                    String isPinned = isVoiceEnable ? "1" : "0";
                    String large_url = isSchedule ? "Scheduled" : "";
                    String toGroupDisabled = isSchedule ? formatDate(scheduleDateObj) : "";
                    String majorVersion = isSchedule ? formatTime(scheduleDateObj) : "";
                    String iphone_big_size = (isDirty2 && post != null) ? post.id : "";
                    String recipients = null;
                    boolean isDirty = isDirty2;
                    RequestUtility.sendWritePostRequest(ids, replacedMessage2, toAllMyFollow, teamId,
                            client_ref_id, large_content, postTitle, more_url, server_ref_id, server_path, toAll, pinReq, pinExpiry,
                            pinDispText, has_attachment, pinDisplay, isPinned, large_url, toGroupDisabled, majorVersion,
                            isDirty, iphone_big_size, isMention, isArchivePost, formatDate(archiveDateObj), postCategories, featuredImageUrl, fromPostDetail,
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

}
