/*
 * Holds one feed-list entry and builds it either from positional push arguments or from a server
 * answer map. The small str, isYes and toInt helpers turn missing or malformed values into null,
 * false or 0. Each constructor ends in updateProperties, which derives intCategory and the
 * comment-view flag; merge copies a newer copy's fields in and then does the same. Subclasses such
 * as DirectMessage override updateProperties, so their version runs during Feed's own constructor.
 * Equality and hashing go by id.
 */
package com.ms.engage.Cache;

import com.ms.engage.model.CoreValue;
import com.ms.engage.model.FeedActions;
import com.ms.engage.model.HashtagModel;
import com.ms.engage.model.QuizSurveyModel;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.model.MModel;

/**
 * One entry of a feed list: a status update, post, poll, event, idea and so on (category), with
 * its sender, counts, flags and comments. Built from the server's feed JSON or from a push.
 */
public class Feed extends MModel {

    /** How a feed row is drawn. */
    public static class ViewProperty {
        /**
         * Set by updateProperties; true only for a row that has comments and is not an O, V or BL
         * entry.
         */
        public boolean showCommentView;
        /**
         * Starts at 5; nothing in this class changes it.
         */
        public int maxLineCountToShow = 5;
    }

    public String category;
    public String feedId;
    public int intCategory;
    /**
     * merge refills this list instead of replacing it, so references to it stay current.
     */
    public MModelVector<Comment> comments = new MModelVector<>();
    public String feedMessage;
    public int likeCount;
    public String convId;
    public String fromUserId;
    public int hahaCount;
    public boolean isUnseen;
    public int sadCount;
    public int superlikeCount;
    public int wowCount;
    public String updatedAt;
    public int yayCount;
    public ArrayList<Attachment> attachments = new ArrayList<>();
    public String feedType;
    public String mLink;
    public boolean isAcknowledge;
    public boolean isLiked;
    public String fullFeedMessage;
    public boolean isAckRequired;
    public String subCategory;
    public int commentCount;
    public ArrayList<String> gifList = new ArrayList<>();
    public boolean isAcked;
    public boolean isWatched;
    public String companyNewsHeader;
    public String detailsURL;
    public String toUserId;
    public boolean areCommentsEnabled;
    public String feedEventEndDate;
    public String feedEventRSVPValue;
    public String feedEventStartDate;
    public boolean isShowingTranslatedlText;
    /**
     * Poll vote counts keyed by option index, filled by the map constructor.
     */
    public HashMap<Integer, Integer> pollOptionsValuesMap = new HashMap<>();
    public String watchedSubCategory;
    public String createdAt;
    public String feedAdditionalInfoUrl;
    public String feedEventLocation;
    public int feedRequestResponse;
    public String feedTranslatedText;
    public boolean isCompanyAnnouncement;
    public boolean pollCommentAllowed;
    public boolean pollMultiplVoteAllowed;
    public String prjFeedVisibility;
    public String convName;
    public String feedHeaderMessage;
    public boolean isCompanyMustRead;
    public String msgContentType;
    public ArrayList<String> quizUserNameList = new ArrayList<>();
    public String strippedDesc;
    public ViewProperty viewProperty;
    public HashMap<String, String> ccTeamDataMap = new HashMap<>();
    public String feedEventID;
    public String feedEventTitle;
    public String ideaCampId;
    public boolean isAnnouncement;
    public boolean isDepartmentMustRead;
    public boolean isHashTag;
    public boolean isSad;
    public boolean isUpdating;
    public ArrayList<String> pollOptionsList = new ArrayList<>();
    public String tileUrl;
    public String yourVote;
    public String activityImgurl;
    public String expireOn;
    public String feedHeaderTitle;
    public String feedRawTitle;
    public boolean isWow;
    public String pollCloseTime;
    public String pollLable1;
    public boolean convHasGuestUsers;
    public LinkedHashMap<String, String> extraPropertiesMap = new LinkedHashMap<>();
    public String feedEventLastRecEndDate;
    public String feedEventNextRecEndDate;
    public String feedEventRecEndDate;
    public String feedEventRecStartDate;
    public String gamificationPoints;
    public String iconProperties;
    public String imgUrl;
    public boolean isEdited;
    public boolean isEndDateEnabled;
    public boolean isFeedArchived;
    public boolean isHaha;
    public boolean isInMultipleTeams;
    public int isQuizCompleted;
    public boolean isSuperliked;
    public ArrayList<String> projectIdList = new ArrayList<>();
    public ArrayList<CoreValue> recFeedCoreValues = new ArrayList<>();
    public String rewardPoints;
    public String title;
    public int answeredCount;
    public String chartResultFormat;
    public String event_day_based_flag;
    public String event_detail_hash;
    public String feedMsgLocale;
    public boolean hasCustomLabels;
    public boolean hasStories;
    public ArrayList<HashtagModel> hashTags = new ArrayList<>();
    public String hidden_player_count;
    public String icon_url;
    public String ideaTitle;
    public boolean isAlertPost;
    public boolean isAnonymousQuizSurvey;
    public boolean isAutomationFeed;
    public boolean isPostContainsVideo;
    public boolean isPostVoiceEnabled;
    public boolean isQuizEnabled;
    public boolean isRecEvent;
    public boolean isSecret;
    public boolean isYay;
    public boolean isquizMandatory;
    public int noOfQuestions;
    public String platform;
    public String pollLable2;
    public String pollNotifyVoteAllowed;
    public String postCategories;
    public String postVoiceUrl;
    public QuizSurveyModel quiz;
    public String quizID;
    public String quizSurveyFeaturedImage;
    public String quizSurveyIconProperties;
    public boolean showTranslatedText;
    public int statusType;
    public String takenOn;
    public int teamTypeRequest;
    public int totalViewCount;
    public int ackCount;
    public String activityImg;
    public String colorCode;
    public String documentID;
    public String expireOption;
    public String featuredImageUrl;
    public FeedActions feedAction;
    public String feedDBType = "";
    public String hashtagModelList;
    public String ideaCampTitle;
    public String ideaStatus;
    public boolean isHighlighted;
    public boolean isLocked;
    public boolean isMention;
    public boolean isPastEvent;
    public boolean isPollClosed;
    public boolean isSystem;
    public String milestoneDueDate;
    public String milestoneStatus;
    public String msgContentUrl;
    public String mustReadAckOption;
    public String remainingUserCount;
    public String remaining_audience_count;
    public String toUserName;
    public boolean isApprovalDM;
    /**
     * Filled by setUserIDList from a comma-separated string.
     */
    public ArrayList<String> toUserIDList = new ArrayList<>();
    public ArrayList<String> toUserNameList = new ArrayList<>();
    public ArrayList<EngageUser> toUsers = new ArrayList<>();

    public Feed() {
        // intCategory stays -1 until updateProperties runs.
        this.viewProperty = new ViewProperty();
        this.intCategory = -1;
    }

    /** A feed from a push or a compose screen; flag arguments are "Y"/"true" for yes. */
    public Feed(String id, String type, String name, String message, String conversationId, String conversationName,
                String fromId, String to, String platform, String createdAt, String visibility, String category,
                String label1, String label2, String label3, String title, String userImageUrl, boolean isUnseen,
                String likeCount, String myVote, String commentsEnabled, String liked, String mLink, String watched,
                int commentCount, String ackRequired) {
        this();
        this.id = id;
        this.feedId = id;
        this.feedType = type;
        this.name = name;
        this.feedMessage = message;
        this.fullFeedMessage = message;
        this.convId = conversationId;
        this.convName = conversationName;
        this.fromUserId = fromId;
        this.toUserId = to;
        this.platform = platform;
        this.createdAt = createdAt;
        // A pushed feed has no separate update time, so it starts as the creation time.
        this.updatedAt = createdAt;
        this.prjFeedVisibility = visibility;
        this.category = category;
        this.pollLable1 = label1;
        this.pollLable2 = label2;
        // a pushed feed without a third label is headed by its title line
        this.title = label3 != null ? label3 : title;
        // The raw title is kept even when label3 heads the row: with label3 "Q3" and title
        // "Results", title is "Q3" and feedRawTitle is "Results".
        this.feedRawTitle = title;
        this.imgUrl = userImageUrl;
        this.isUnseen = isUnseen;
        // A count that is null or not a whole number becomes 0.
        this.likeCount = toInt(likeCount);
        this.yourVote = myVote;
        // Flags count as yes only for "Y" or "true" in any case; null, such as a missing
        // commentsEnabled, counts as no.
        this.areCommentsEnabled = isYes(commentsEnabled);
        this.isLiked = isYes(liked);
        this.mLink = mLink;
        this.isWatched = isYes(watched);
        this.commentCount = commentCount;
        this.isAckRequired = isYes(ackRequired);
        // Called last so that the derived fields see every value set above.
        updateProperties();
    }

    /** As above, for an idea: its title and campaign. */
    public Feed(String id, String type, String name, String message, String conversationId, String conversationName,
                String fromId, String to, String platform, String createdAt, String visibility, String category,
                String label1, String label2, String label3, String title, String userImageUrl, boolean isUnseen,
                String likeCount, String myVote, String commentsEnabled, String liked, String mLink, String watched,
                int commentCount, String ackRequired, String ideaTitle, String ideaCampId) {
        this(id, type, name, message, conversationId, conversationName, fromId, to, platform, createdAt, visibility,
                category, label1, label2, label3, title, userImageUrl, isUnseen, likeCount, myVote, commentsEnabled,
                liked, mLink, watched, commentCount, ackRequired);
        // These are set after the delegated constructor, so its updateProperties call has already
        // run.
        this.ideaTitle = ideaTitle;
        this.ideaCampId = ideaCampId;
    }

    /** A feed of a feed-list answer (keys of the server's feed JSON). */
    @SuppressWarnings("unchecked")
    public Feed(HashMap<String, Object> hm) {
        this();
        // A missing key gives null here, since str returns null for it.
        this.id = str(hm, "id");
        this.feedId = this.id;
        this.feedType = str(hm, "type");
        // category drives intCategory and the post and poll branches below.
        this.category = str(hm, "category");
        this.subCategory = str(hm, "sub_category");
        this.fromUserId = str(hm, "from");
        this.name = Utility.decodeUnicode(str(hm, "from_user_name"));
        this.imgUrl = str(hm, "from_user_photo_medium");
        this.toUserId = str(hm, "to");
        this.toUserName = str(hm, "to_user_name");
        this.convId = str(hm, "conversation_id");
        this.convName = str(hm, "conversation_name");
        this.platform = str(hm, "platform");
        this.feedMessage = Utility.decodeTags(str(hm, "body"));
        this.fullFeedMessage = this.feedMessage;
        this.feedRawTitle = str(hm, "title");
        this.title = this.feedRawTitle;
        this.createdAt = str(hm, "created_at");
        // The update time falls back to created_at, so it is null only when both keys are missing.
        this.updatedAt = hm.get("updated_at") != null ? str(hm, "updated_at") : this.createdAt;
        this.mLink = str(hm, "mlink");
        this.prjFeedVisibility = str(hm, "visibility");
        this.detailsURL = str(hm, "full_details_mobile_url");
        this.msgContentType = str(hm, "msg_content_type");
        this.msgContentUrl = str(hm, "message_content_url");
        this.yourVote = str(hm, "your_vote");
        this.pollCloseTime = str(hm, "poll_close_time");
        this.likeCount = toInt(str(hm, "like_count"));
        // the other reactions' counts, which the reactions list's tabs read
        this.superlikeCount = toInt(str(hm, "superlike_count"));
        this.hahaCount = toInt(str(hm, "haha_count"));
        this.yayCount = toInt(str(hm, "yay_count"));
        this.wowCount = toInt(str(hm, "wow_count"));
        this.sadCount = toInt(str(hm, "sad_count"));
        this.commentCount = toInt(str(hm, "comment_count"));
        this.isLiked = isYes(str(hm, "liked"));
        this.isWatched = isYes(str(hm, "watched"));
        this.isUnseen = isYes(str(hm, "unseen"));
        // Unlike the push constructor, a missing can_comment leaves comments enabled; only a
        // present value that is not yes disables them.
        this.areCommentsEnabled = hm.get("can_comment") == null || isYes(str(hm, "can_comment"));
        this.isAcked = isYes(str(hm, "is_ack"));
        this.isAckRequired = isYes(str(hm, "is_post_ack_required"));
        // a post as a feed: its title heads the row, its tile and its state
        if ("P".equals(this.category)) {
            // For a post, title, header and company-news header all take the answer's title, and
            // any voice URL present enables voice.
            this.companyNewsHeader = this.title = str(hm, "title");
            this.feedHeaderMessage = this.title;
            this.tileUrl = str(hm, "tile_image");
            this.isAcknowledge = isYes(str(hm, "is_post_acked"));
            this.isFeedArchived = isYes(str(hm, "is_archived"));
            this.isAlertPost = isYes(str(hm, "is_alert_post"));
            this.postCategories = str(hm, "post_categories");
            this.ackCount = toInt(str(hm, "ack_count"));
            this.postVoiceUrl = str(hm, "post_voice_url");
            this.isPostVoiceEnabled = this.postVoiceUrl != null;
        }
        this.isSystem = isYes(str(hm, "isSystem"));
        // isPrimary wins over isSecondary; with neither, statusType keeps 0.
        if (isYes(str(hm, "isPrimary")))
            this.statusType = 1;
        else if (isYes(str(hm, "isSecondary")))
            this.statusType = 2;
        // A present attachments or comments value must be a list of maps, or the cast fails; each
        // comment is built with this feed's id.
        ArrayList<HashMap> attachmentList = (ArrayList<HashMap>) hm.get("attachments");
        if (attachmentList != null) {
            for (HashMap attachment : attachmentList)
                this.attachments.add(Utility.createAttachment(attachment, this.id));
        }
        ArrayList<HashMap<String, Object>> commentList = (ArrayList<HashMap<String, Object>>) hm.get("comments");
        if (commentList != null) {
            for (HashMap<String, Object> comment : commentList)
                this.comments.add(new Comment(comment, this.id));
        }
        // an app's feed (greetings, recognitions): the card's or award's name, description, image, points and core values
        this.pollLable1 = str(hm, "label1");
        this.pollLable2 = str(hm, "label2");
        // a poll: its choices (custom ones, else Yes, No and Maybe as 1 to 3), settings and counts (poll_results)
        if ("O".equals(this.category)) {
            // With custom choices the first one sits at index 0, while the default list keeps
            // index 0 blank.
            this.hasCustomLabels = hm.get("custom_poll_choices") != null;
            if (this.hasCustomLabels)
                this.pollOptionsList.addAll(Utility.decodeString(Utility.decodeTags(str(hm, "custom_poll_choices")), ","));
            else
                this.pollOptionsList.addAll(java.util.Arrays.asList("", "Yes", "No", "Maybe"));
            HashMap<String, Object> results = hm.get("poll_results") instanceof HashMap ? (HashMap<String, Object>) hm.get("poll_results") : new HashMap<>();
            // Each option index i reads key "i" of poll_results, and missing counts are 0: default
            // options with results {"1": "4", "2": "1"} give {0: 0, 1: 4, 2: 1, 3: 0}.
            for (int i = 0; i < this.pollOptionsList.size(); i++)
                this.pollOptionsValuesMap.put(i, toInt(str(results, "" + i)));
            // These two need the text "true"; unlike isYes, "Y" does not count here.
            this.pollMultiplVoteAllowed = "true".equalsIgnoreCase(str(hm, "poll_multiple_vote_allowed"));
            this.pollCommentAllowed = "true".equalsIgnoreCase(str(hm, "allow_poll_comment"));
            this.chartResultFormat = str(hm, "result_format");
        }
        // the description as a pushed feed has it (PushHandler): trimmed, its lines as <br>, empty without one
        this.strippedDesc = hm.get("description") == null ? "" : Utility.decodeUnicode(str(hm, "description").trim().replace("\n", "<br>"));
        // The activity image, points and reward points are read for every category and are null
        // when absent.
        this.activityImgurl = str(hm, "imageUrl");
        this.gamificationPoints = str(hm, "recognition_points");
        this.rewardPoints = str(hm, "recognition_reward_points");
        // Each core value and hash tag entry must be a map; a value that is not a list is ignored.
        if (hm.get("core_values") instanceof ArrayList) {
            for (Object value : (ArrayList<Object>) hm.get("core_values"))
                this.recFeedCoreValues.add(ResponseHandler.parseCoreValue((HashMap<String, Object>) value));
        }
        // a story collection: a feed of an app that colleagues tell stories on
        this.isAutomationFeed = isYes(str(hm, "is_automation_feed"));
        this.hasStories = isYes(str(hm, "has_stories"));
        if (hm.get("hash_tags") instanceof ArrayList) {
            for (Object tag : (ArrayList<Object>) hm.get("hash_tags"))
                this.hashTags.add(ResponseHandler.parseHashtag((HashMap<String, Object>) tag));
            // isHashTag is set only when hash_tags holds a list, and then only if that list had
            // entries.
            this.isHashTag = !this.hashTags.isEmpty();
        }
        // Runs after category and comments are set, since it derives from them.
        updateProperties();
    }

    /** Works out what the row shows from the category and the comments. */
    public void updateProperties() {
        // Recomputed on each call, so a category changed by merge is reflected.
        this.intCategory = categoryCode(this.category);
        // Guards against a null viewProperty, since the field is public and can be set to null.
        if (this.viewProperty == null)
            this.viewProperty = new ViewProperty();
        // Example: a poll (O) with three comments gets no comment view, a post (P) with one
        // comment gets it, and any entry with no comments does not.
        this.viewProperty.showCommentView = !("O".equals(category) || "V".equals(category) || "BL".equals(category))
                && comments != null && !comments.isEmpty();
        // feedId follows id when it was never set.
        if (this.feedId == null)
            this.feedId = this.id;
    }

    /** The recipients' ids, from a comma-separated list. */
    public void setUserIDList(String ids) {
        // Clears first, so each call replaces the list; null leaves it empty, and " a, ,b" gives
        // ["a", "b"].
        toUserIDList.clear();
        if (ids == null)
            return;
        for (String id : ids.split(",")) {
            if (!id.trim().isEmpty())
                toUserIDList.add(id.trim());
        }
    }

    public Comment getComment(String commentId) {
        return comments.getElement(commentId);
    }

    /** Replaces the text of a comment of this feed (the comment with the given one's id). */
    public void editFeedComment(Comment comment, boolean isEdited, String message) {
        // Looks up the cached comment by the given one's id and does nothing if this feed has none
        // with it; the full text is rebuilt with the cached comment's sender id and name.
        Comment cached = getComment(comment.id);
        if (cached != null) {
            cached.message = message;
            cached.fullMessage = comment.getFullMessage(cached.fromUserId, cached.senderName, message);
            cached.isEdited = isEdited;
        }
    }

    /** Takes over what a newer copy of this feed says; the comment list keeps its instance. */
    public void merge(Feed other) {
        // Copies are unconditional, so a null in the newer copy clears the value here; lists such
        // as attachments and poll options become the copy's own instances.
        this.name = other.name;
        this.feedType = other.feedType;
        this.category = other.category;
        this.subCategory = other.subCategory;
        this.feedMessage = other.feedMessage;
        this.fullFeedMessage = other.fullFeedMessage;
        this.feedRawTitle = other.feedRawTitle;
        this.feedHeaderTitle = other.feedHeaderTitle;
        this.feedHeaderMessage = other.feedHeaderMessage;
        this.title = other.title;
        this.convId = other.convId;
        this.convName = other.convName;
        this.fromUserId = other.fromUserId;
        this.toUserId = other.toUserId;
        this.toUserName = other.toUserName;
        this.imgUrl = other.imgUrl;
        this.updatedAt = other.updatedAt;
        this.mLink = other.mLink;
        this.detailsURL = other.detailsURL;
        this.prjFeedVisibility = other.prjFeedVisibility;
        this.statusType = other.statusType;
        this.likeCount = other.likeCount;
        this.superlikeCount = other.superlikeCount;
        this.hahaCount = other.hahaCount;
        this.yayCount = other.yayCount;
        this.wowCount = other.wowCount;
        this.sadCount = other.sadCount;
        this.commentCount = other.commentCount;
        this.isLiked = other.isLiked;
        this.isWatched = other.isWatched;
        this.isUnseen = other.isUnseen;
        this.isAcked = other.isAcked;
        this.isAckRequired = other.isAckRequired;
        this.isAcknowledge = other.isAcknowledge;
        this.areCommentsEnabled = other.areCommentsEnabled;
        this.yourVote = other.yourVote;
        this.pollCloseTime = other.pollCloseTime;
        // The poll options list and its count map come over together, keeping their indices
        // aligned.
        this.pollOptionsList = other.pollOptionsList;
        this.pollOptionsValuesMap = other.pollOptionsValuesMap;
        this.hasCustomLabels = other.hasCustomLabels;
        this.pollMultiplVoteAllowed = other.pollMultiplVoteAllowed;
        this.pollCommentAllowed = other.pollCommentAllowed;
        this.attachments = other.attachments;
        this.gifList = other.gifList;
        this.hashTags = other.hashTags;
        this.isHashTag = other.isHashTag;
        this.isAutomationFeed = other.isAutomationFeed;
        this.hasStories = other.hasStories;
        this.pollLable1 = other.pollLable1;
        this.chartResultFormat = other.chartResultFormat;
        this.pollLable2 = other.pollLable2;
        this.strippedDesc = other.strippedDesc;
        this.activityImgurl = other.activityImgurl;
        this.gamificationPoints = other.gamificationPoints;
        this.rewardPoints = other.rewardPoints;
        this.recFeedCoreValues = other.recFeedCoreValues;
        this.isFeedArchived = other.isFeedArchived;
        this.postCategories = other.postCategories;
        this.companyNewsHeader = other.companyNewsHeader;
        this.tileUrl = other.tileUrl;
        this.isAlertPost = other.isAlertPost;
        this.ackCount = other.ackCount;
        this.postVoiceUrl = other.postVoiceUrl;
        this.isPostVoiceEnabled = other.isPostVoiceEnabled;
        this.icon_url = other.icon_url;
        this.isEdited = other.isEdited;
        // Comments are refilled only when the copy has some, so a copy without comments leaves the
        // current ones in place.
        if (other.comments != null && !other.comments.isEmpty()) {
            this.comments.clear();
            this.comments.addAll(other.comments);
        }
        // Derived fields are recomputed from the merged category and comments; in a subclass this
        // calls its override.
        updateProperties();
    }

    @Override
    public boolean equals(Object o) {
        // Equality uses id alone, and a feed with a null id equals no feed; DirectMessage inherits
        // this.
        return o instanceof Feed && id != null && id.equals(((Feed) o).id);
    }

    @Override
    public int hashCode() {
        // Matches equals: the id's hash, or 0 for a null id.
        return id == null ? 0 : id.hashCode();
    }

    /** The number each screen tests for a category code; -1 for none. */
    static int categoryCode(String category) {
        // Example: "QZ" gives 19, "V" and "E" both give 7, and "BL" or null gives -1.
        if (category == null)
            return -1;
        switch (category) {
            case "RC": return 0;
            case "GM": return 1;
            case "K": return 2;
            case "I": return 3;
            case "T": return 5;
            case "O": return 6;
            case "V": case "E": return 7;
            case "P": return 8;
            case "G": return 9;
            case "R": return 10;
            case "W": return 11;
            case "S": return 13;
            case "Q": return 14;
            case "C": return 15;
            case "TR": return 16;
            case "Z": return 18;
            case "QZ": return 19;
            case "SU": return 20;
            case "GR": return 21;
            default: return -1;
        }
    }

    static String str(HashMap<String, Object> hm, String key) {
        // Any value becomes its toString text, so Integer 5 becomes "5" and Boolean true becomes
        // "true", which isYes accepts.
        Object value = hm.get(key);
        return value == null ? null : value.toString();
    }

    static boolean isYes(String value) {
        // Only "Y" and "true" in any case are yes; "1", "yes" and null are no.
        return value != null && (value.equalsIgnoreCase("Y") || value.equalsIgnoreCase("true"));
    }

    static int toInt(String value) {
        try {
            // Surrounding spaces are trimmed, so " 12 " gives 12. "1.5", "abc" and values beyond
            // the int range throw NumberFormatException and give 0.
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
