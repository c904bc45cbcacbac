package com.ms.engage.utils;

import android.content.Context;
import android.text.TextUtils;
import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.Cache.Post;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.MediaGalleryItem;
import com.ms.engage.model.Transaction;
import java.util.ArrayList;
import java.util.HashMap;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;

/**
 * Static helpers that build REST URLs and positional data arrays, wrap them in a Transaction and
 * queue them. Responses come back through the given handler, usually Cache.responseHandler, which
 * tells requests apart by the numeric request type.
 */
public class RequestUtility {

    /**
     * Toggles a document's pin state. When the network is unavailable nothing is queued and the
     * local state is left unchanged.
     */
    public static void sendPinDocumentRequest(ICacheModifiedListener modifiedListener, AdvancedDocument document, Context context, String documentType) {
        if(Utility.isNetworkAvailable(context)){
            // Files and folders use different endpoints, so isFolder must match the document's
            // real subtype. The casts below rely on the same rule.
            String restUrl = !document.isFolder ? Constants.JSON_GET_URL + "v2/files/" + document.id : Constants.JSON_GET_URL + "v2/folders/" + document.id;
            restUrl = restUrl + (document.isPinned ? "/unpin_it.json" : "/pin_it.json");
            HashMap<String, Object> extraInfo = new HashMap<>();
            // This records the pin state from before the toggle, as a boolean. The feed and wiki
            // variants store the new state as "Y" or "N" instead.
            extraInfo.put("watch_status", document.isPinned);
            extraInfo.put("documentID", document.id);
            Transaction transaction = new Transaction(1, document.isPinned ? "DELETE" : "POST", restUrl, Utility.getCookie(), 420, new String[0], Cache.responseHandler, modifiedListener, extraInfo, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
            // The flip comes after the URL, the method and the extra info are built, so those
            // describe the change being requested. Flipping earlier would send the opposite
            // request.
            document.isPinned = !document.isPinned;

            // Keep the local "PINNED" folder in sync with the new pin state
            MFolder folder = (MFolder) DocsCache.masterDocsList.get("PINNED");
            // No cached pinned folder means there is nothing to keep in sync. For a "PINNED"
            // documentType the pinned folder itself is left untouched.
            if (folder == null || documentType.equals("PINNED"))
                return;

            if (document.isPinned) {
                if (document.isFolder) {
                    // The contains checks stop a document from being listed twice when the pinned
                    // folder already holds it.
                    if (!folder.folders.contains(document))
                        folder.folders.add((MFolder) document);
                    else
                        return;
                } else {
                    if (!folder.files.contains(document))
                        folder.files.add((MFile) document);
                    else
                        return;
                }
            } else {
                if (document.isFolder) {
                    if (folder.folders.contains(document))
                        folder.folders.remove(document);
                    else
                        return;
                } else {
                    if (folder.files.contains(document))
                        folder.files.remove(document);
                    else
                        return;
                }
            }
        }
    }

    /**
     * Same toggle as for documents, but gallery items are always files. Nothing is queued offline.
     */
    public static void sendPinGalleryItemRequest(ICacheModifiedListener modifiedListener, MediaGalleryItem item, Context context) {
        if(Utility.isNetworkAvailable(context)){
            String restUrl = Constants.JSON_GET_URL + "v2/files/" + item.id;
            restUrl = restUrl + (item.isPinned ? "/unpin_it.json" : "/pin_it.json");
            HashMap<String, Object> extraInfo = new HashMap<>();
            extraInfo.put("watch_status", item.isPinned);
            extraInfo.put("GalleryItemID", item.id);
            Transaction transaction = new Transaction(1, item.isPinned ? "DELETE" : "POST", restUrl, Utility.getCookie(), 563, new String[0], Cache.responseHandler, modifiedListener, extraInfo, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
            // The flip must stay after the transaction is built, for the same reason as in
            // sendPinDocumentRequest.
            item.isPinned = !item.isPinned;
        }
    }

    /**
     * Toggles a feed bookmark. watchStatus holds the target state: currently watched gives "N",
     * otherwise "Y".
     */
    public static void sendPinPostRequest(ICacheModifiedListener modifiedListener, Feed feed, Context context) {
        if(Utility.isNetworkAvailable(context)){
            String watchStatus;
            if (feed.isWatched)
                watchStatus = "N";
            else
                watchStatus = "Y";

            String[] data = {Engage.sessionId, "" + feed.id, watchStatus, "U"};
            HashMap<String, Object> extraInfo = new HashMap<>();
            extraInfo.put("watch_status", watchStatus);
            extraInfo.put("Feed", feed);
            String restUrl = Constants.JSON_GET_URL + Constants.JSON_FEEDS + feed.id + Constants.JSON_BOOKMARK_URL;

            // The method comes from the state before the toggle, so a watched feed sends DELETE.
            // Feed toggles share request type 385 with wiki toggles.
            Transaction transaction = new Transaction(1, feed.isWatched ? "DELETE" : "POST", restUrl, Utility.getCookie(), 385, data, Cache.responseHandler, modifiedListener, extraInfo, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
            // The flag is set from watchStatus after queueing, so the request above still reads
            // the old value.
            feed.isWatched = watchStatus.equals("Y");
        }
    }

    /**
     * The local pinned list in MATeamsCache is updated before the request goes out, so the UI
     * reflects the change without waiting for the server.
     */
    public static void sendPinProjectRequest(ICacheModifiedListener modifiedListener, Project project, Context context) {
        if(Utility.isNetworkAvailable(context)){
            String watchStatus;
            if (project.isPinned) {
                MATeamsCache.removeProjectFromPinned(project);
                watchStatus = "N";
            } else {
                MATeamsCache.addProjectToPinned(project);
                watchStatus = "Y";
            }
            // Both the URL and the method read isPinned before it is updated on the last line.
            // Unpinned gives "/pin.json" with PUT; pinned gives "/unpin.json" with DELETE.
            String restUrl = Constants.JSON_GET_URL + "teams/" + project.id + (!project.isPinned ? "/pin.json" : "/unpin.json");
            // The project itself is passed as extra info, not a map as in the other pin requests.
            Transaction transaction = new Transaction(1, project.isPinned ? "DELETE" : "PUT", restUrl, Utility.getCookie(), 430, null, Cache.responseHandler, modifiedListener, project, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
            project.isPinned = watchStatus.equals("Y");
        }
    }

    /**
     * Toggles a wiki post's pin through its associated feed id. The local pinned list is updated
     * first, as in sendPinProjectRequest.
     */
    public static void sendPinWikiRequest(ICacheModifiedListener modifiedListener, Post post, Context context) {
        if(Utility.isNetworkAvailable(context)){
            String watchStatus;
            if (post.isPinned) {
                Utility.removeWikiFromPinnedList(post);
                watchStatus = "N";
            } else {
                Utility.addWikiToPinnedList(post);
                watchStatus = "Y";
            }
            String[] data = {Engage.sessionId, "" + post.assocFeedID, watchStatus, "U"};
            HashMap<String, Object> extraInfo = new HashMap<>();
            extraInfo.put("watch_status", watchStatus);
            extraInfo.put("POST", post);
            String restUrl;
            // Only type 3 switches between the two bookmark endpoints by current pin state. Every
            // other type always uses JSON_BOOKMARK_URL.
            if (post.type == 3) {
                restUrl = Constants.JSON_GET_URL + Constants.JSON_FEEDS + post.assocFeedID + (post.isPinned ? Constants.JSON_BOOKMARK_URL : Constants.JSON_BOOKMARK_FEEDS_URL);
            } else
                restUrl = Constants.JSON_GET_URL + Constants.JSON_FEEDS + post.assocFeedID + Constants.JSON_BOOKMARK_URL;
            Transaction transaction = new Transaction(1, post.isPinned ? "DELETE" : "POST", restUrl, Utility.getCookie(), 385, data, Cache.responseHandler, modifiedListener, extraInfo, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
            post.isPinned = watchStatus.equals("Y");
        }
    }

    /**
     * Requests pinned teams of one kind in pages of 1000. from selects the category filter:
     * "groups", "depts" or "projects", matched case-insensitively.
     */
    public static void sendPinnedGroupsRequest(ICacheModifiedListener modifiedListener, Context applicationContext, String from) {
        // "0" means no category filter. It stays "0" when from is null, empty or unrecognised, and
        // then no category_id is appended.
        String selectedID = "0";
        if (from != null && !from.isEmpty()) {
            if (from.equalsIgnoreCase("groups"))
                selectedID = Cache.selectedGroupCategoryID;
            else if (from.equalsIgnoreCase("depts"))
                selectedID = Cache.selectedDepartmentCategoryID;
            else if (from.equalsIgnoreCase("projects"))
                selectedID = Cache.selectedProjectCategoryID;
        }
        int pageNumber;

        if (selectedID.equals("0")) {
            pageNumber = MATeamsCache.getInstance().getPinnedSizeByType(from) / 1000 + 1;
            if (MATeamsCache.getInstance().getPinnedSizeByType(from) % 1000 != 0)
                pageNumber += 1;
        } else {
            pageNumber = MATeamsCache.allFilteredProjects.size() / 1000 + 1;
            if (MATeamsCache.allFilteredProjects.size() % 1000 != 0)
                pageNumber += 1;
        }

        // This is set before the request is queued, so it is already in place when the response
        // arrives.
        Cache.projectsRequestResponse = 1;
        StringBuilder url = new StringBuilder();
        url.append(Constants.JSON_GET_URL).append("teams/").append("get_all_teams.json?conv_sub_type=").append(from).append("&limit=").append(1000).append("&page=")
                .append(pageNumber).append("&all_pinned=true");

        if (!selectedID.equals("0"))
            url.append("&category_id=").append(selectedID);

        String[] data = new String[4];
        data[0] = Engage.sessionId;
        data[1] = String.valueOf(20);
        data[2] = String.valueOf(2);
        data[3] = "teams";

        Transaction transaction = new Transaction(1, "GET", url.toString(), Utility.getCookie(), 428, data, Cache.responseHandler, modifiedListener, from, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * Offset 0 is the first page and uses request type 489. Any later page uses 490, so the
     * handler can tell a fresh load from an append. The offset also travels as extra info.
     */
    public static void sendPinnedPostRequest(ICacheModifiedListener modifiedListener, int offset) {
        String data[] = new String[1];
        data[0] = Engage.sessionId;
        StringBuilder url = new StringBuilder();
        url.append(Constants.JSON_GET_URL).append("posts/").append("get_all_posts.json?").append("filter_by=")
                .append("pinned");
        url.append("&offset=").append(offset);
        int requestType = 489;
        if (offset != 0) {
            requestType = 490;
        }
        Transaction transaction = new Transaction(1, "GET", url.toString(), Utility.getCookie(), requestType, data, Cache.responseHandler, modifiedListener, offset, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendPinnedQuestionsFeedRequest(ICacheModifiedListener modifiedListener, int offset, Context context, String parentId, String feedId) {
        // Without a complete URL, no request is made at all.
        if (Engage.completeUrl == null)
            return;

        StringBuilder url = new StringBuilder(Constants.JSON_GET_URL);
        url.append("feeds/get_questions.json").append("?").append("filter").append("=")
                .append("PINNED_QUES");

        if (offset != 0)
            url.append("&?limit=20&offset=").append(offset);

        Transaction transaction = new Transaction(1, "GET", url.toString(), Utility.getCookie(), 81, null, Cache.responseHandler, modifiedListener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendPostCategoryRequest(ICacheModifiedListener modifiedListener) {

        StringBuilder url = new StringBuilder();

        url.append(Constants.JSON_GET_URL).append("posts/").append("get_post_categories.json");
        // "POSTCATEGORY" is passed as extra info to tag the response.
        Transaction transaction = new Transaction(1, "GET", url.toString(), Utility.getCookie(), 488, new String[0], Cache.responseHandler, modifiedListener, "POSTCATEGORY", 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * The post id is passed as extra info so the response can be matched to its post.
     */
    public static void sendPostDescriptionRequest(ICacheModifiedListener modifiedListener, String postID) {
        String[] data = new String[1];
        data[0] = Engage.sessionId;
        String restUrl = Constants.JSON_GET_URL + "posts/" + postID + "/get_description.json";
        Transaction transaction = new Transaction(1, "GET", restUrl, Utility.getCookie(), 566, data, Cache.responseHandler, modifiedListener, postID, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendPostDiscardDraftRequest(ICacheModifiedListener modifiedListener, String postID) {
        String[] data = new String[1];
        data[0] = Engage.sessionId;
        String restUrl = Constants.JSON_GET_URL + "posts/" + postID + "/discard_draft.json";
        Transaction transaction = new Transaction(1, "POST", restUrl, Utility.getCookie(), 567, data, Cache.responseHandler, modifiedListener, postID, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * Updates the cached feed before the server answers, so the like shows at once.
     */
    public static void sendPostFeedLikeRequest(String id, ICacheModifiedListener modifiedListener) {
        String restUrl = Constants.JSON_GET_URL + Constants.JSON_FEEDS + id + Constants.JSON_LIKE_URL;
        Transaction transaction = new Transaction(1, "POST", restUrl, Utility.getCookie(), 6, new String[0], Cache.responseHandler, modifiedListener, null, 1);
        Feed feed = FeedsCache.getInstance().getFeed(id);
        if (feed != null) {
            feed.isLiked = true;
            feed.likeCount++;
            HashMap<String, Object> extraInfo = new HashMap<>();
            extraInfo.put("feed", feed);
            extraInfo.put("type", "Like");
            transaction.extraInfo = extraInfo;
        } else {
            // When the feed is not cached, extra info is the bare id string rather than a map, so
            // the handler must accept both shapes.
            transaction.extraInfo = id;
        }
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * The caller chooses the request type, so the same builder serves different feed loads.
     */
    public static void sendPrimaryFeedRequest(ICacheModifiedListener modifiedListener, Context context, int offset, int transactionType, String updated_date) {
        String conv_type = "";
        String conv_id = "";
        String conv_sub_type = "";
        String folder_id = "";
        String domain = Engage.domain;
        String search_text = "";
        String search_text_value = "";
        String feed_id = "";
        String feed_status_type = "P";

        // The data array is positional, with 15 slots. The handler reads it by index, so slots
        // must not be reordered or dropped.
        String data[] = new String[15];
        data[0] = Engage.sessionId;
        data[1] = "0";
        data[2] = String.valueOf(20);
        data[3] = String.valueOf(2);
        data[4] = conv_type;
        data[5] = conv_id;
        data[6] = conv_sub_type;
        data[7] = folder_id;
        data[8] = domain;
        data[9] = search_text;
        data[10] = search_text_value;
        data[11] = "N";
        data[12] = feed_id;
        data[13] = "";
        data[14] = "";

        StringBuilder url = new StringBuilder();
        url.append(Constants.JSON_GET_URL).append("feeds.json").append("?").append("all_comments=")
                .append("N").append("&feed_status_type=").append(feed_status_type);
        // Selected teams are sent as a comma list, for example ["12","34"] gives
        // "conversation_ids=12,34".
        if (!Cache.selectedFilterTeam.isEmpty()) {
            url.append("&conversation_ids=");
            url.append(TextUtils.join(",", Cache.selectedFilterTeam.toArray()));
        }
        // Offset 0 is the first page and carries neither offset nor updated_from. Later pages send
        // both.
        if (offset != 0)
            url.append("&offset=").append(offset).append("&updated_from=").append(updated_date);
        Transaction transaction = new Transaction(1, "GET", url.toString(), Utility.getCookie(), transactionType, data, Cache.responseHandler, modifiedListener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * Same as sendPrimaryFeedRequest but against whats_new.json with feeds_only=true. The team
     * filter also needs Engage.isFeedTeamFilterEnable.
     */
    public static void sendPrimaryUnreadFeedRequest(ICacheModifiedListener modifiedListener, Context context, int offset, int transactionType, String updated_date) {
        String conv_type = "";
        String conv_id = "";
        String conv_sub_type = "";
        String folder_id = "";
        String domain = Engage.domain;
        String search_text = "";
        String search_text_value = "";
        String feed_id = "";
        String feed_status_type = "P";

        String data[] = new String[15];
        data[0] = Engage.sessionId;
        data[1] = "0";
        data[2] = String.valueOf(20);
        data[3] = String.valueOf(2);
        data[4] = conv_type;
        data[5] = conv_id;
        data[6] = conv_sub_type;
        data[7] = folder_id;
        data[8] = domain;
        data[9] = search_text;
        data[10] = search_text_value;
        data[11] = "N";
        data[12] = feed_id;
        data[13] = "";
        data[14] = "";

        StringBuilder url = new StringBuilder();
        url.append(Constants.JSON_GET_URL).append("feeds/whats_new.json?").append("all_comments=")
                .append("N").append("&feeds_only=true").append("&feed_status_type=").append(feed_status_type);
        if (!Cache.selectedFilterTeam.isEmpty() && Engage.isFeedTeamFilterEnable) {
            url.append("&conversation_ids=");
            url.append(TextUtils.join(",", Cache.selectedFilterTeam.toArray()));
        }
        if (offset != 0)
            url.append("&offset=").append(offset).append("&updated_from=").append(updated_date);
        Transaction transaction = new Transaction(1, "GET", url.toString(), Utility.getCookie(), transactionType, data, Cache.responseHandler, modifiedListener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendPrivacyPolicyAccept(ICacheModifiedListener modifiedListener) {
        StringBuilder url = new StringBuilder();
        url.append(Constants.JSON_GET_URL).append("users/").append("accept_privacy_policy.json");

        Transaction transaction = new Transaction(1, "PUT", url.toString(), Utility.getCookie(), 478,
                new String[]{"true"}, Cache.responseHandler, modifiedListener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * A null or unrecognised type falls back to project categories with type 475. "GRP" gives 476
     * and "DEP" gives 477, both case-insensitive.
     */
    public static void sendProjectCategoryRequest(ICacheModifiedListener modifiedListener, Context context, String type) {

        StringBuilder url = new StringBuilder();
        int reqType = 475;
        url.append(Constants.JSON_GET_URL).append("projects/").append("get_project_categories.json");

        // The builder is replaced rather than appended to, so the project URL built above is
        // discarded.
        if (type != null && type.equalsIgnoreCase("GRP")) {
            url = new StringBuilder();
            url.append(Constants.JSON_GET_URL).append("groups/").append("get_groups_categories.json");
            reqType = 476;
        } else if (type != null && type.equalsIgnoreCase("DEP")) {
            url = new StringBuilder();
            url.append(Constants.JSON_GET_URL).append("departments/").append("get_departments_categories.json");
            reqType = 477;
        }
        Transaction transaction = new Transaction(1, "GET", url.toString(), Utility.getCookie(), reqType, new String[0], Cache.responseHandler, modifiedListener, "TEAMCATEGORY", 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendProjectTaskMileStoneRequest(ICacheModifiedListener modifiedListener, Context context, String projectID) {
        StringBuilder url = new StringBuilder();
        url.append(Constants.JSON_GET_URL).append("projects/").append(projectID).append(Constants.JSON_GET_TASK_MILESTONE_URL);
        Transaction transaction = new Transaction(1, "GET", url.toString(), Utility.getCookie(), 344, new String[0], Cache.responseHandler, modifiedListener, projectID, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendProviderUrl(ICacheModifiedListener modifiedListener, String url, String provider) {
        Transaction transaction = new Transaction(1,"GET", url, Utility.getCookie(), 458, null, Cache.responseHandler, modifiedListener, provider, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * A request is queued only when strID is one of the two sharing options. Any other strID sends
     * nothing.
     */
    public static void sendQuestionFeedRequest(String sessionID, String action, int strID, ArrayList<String> selectTeams, String visibilityMode, String id, String txt, String txx, ICacheModifiedListener modifiedListener, String assoID) {
        String[] data = new String[8];
        data[0] = sessionID;
        data[1] = "";
        data[2] = "";
        data[3] = "";
        data[4] = action;
        data[5] = txt;
        data[6] = txx;
        data[7] = assoID;
        // A literal "null" string is treated the same as null and becomes "DEFAULT".
        if (visibilityMode == null || visibilityMode.equals("null")) {
            visibilityMode = "DEFAULT";
        }
        HashMap<String, Object> extraInfo = new HashMap<>();
        if (strID == R.string.to_all_my_followers || strID == R.string.share_with_team) {
            // Selected teams make this a project post with a comma-joined id list and a visibility
            // setting. With no teams it is a status post, and slots 2 and 3 stay empty.
            if (selectTeams != null && !selectTeams.isEmpty()) {
                data[1] = "project";
                data[2] = TextUtils.join(",", selectTeams);
                data[3] = visibilityMode;
                extraInfo.put("visibility", visibilityMode);
                extraInfo.put("ProjectID", TextUtils.join(",", selectTeams));
            } else {
                data[1] = "status";
            }
            String restUrl = Constants.JSON_GET_URL + Constants.JSON_FEEDS_ASK_QUESTION_URL;
            Transaction transaction = new Transaction(1, "POST", restUrl, Utility.getCookie(), 68, data, Cache.responseHandler, modifiedListener, null, 1);
            extraInfo.put("tagValue", strID);
            extraInfo.put("myMsg", action);
            extraInfo.put("tempFeedId", id);
            transaction.extraInfo = extraInfo;
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    public static void sendQuizDetailRequest(ICacheModifiedListener modifiedListener, String quizID, IHttpTransactionListener handler, String userTimeZone, boolean isRetake) {
        StringBuilder ur = new StringBuilder();
        ur.append(Constants.JSON_GET_URL).append("v2/quiz/").append(quizID).append("/play.json");
        // retake is the only query parameter, so it opens the query with "?".
        if (isRetake) {
            ur.append("?retake=true");
        }
        String url = ur.toString();
        String[] data = new String[3];
        data[0] = Engage.sessionId;
        data[1] = quizID;
        data[2] = userTimeZone;
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 395, data, handler, modifiedListener, quizID, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendQuizResultRequest(ICacheModifiedListener modifiedListener, String quizID, IHttpTransactionListener handler) {
        StringBuilder ur = new StringBuilder();
        ur.append(Constants.JSON_GET_URL).append("v2/quiz/").append(quizID).append("/results.json");
        String url = ur.toString();
        String[] data = new String[2];
        data[0] = Engage.sessionId;
        data[1] = quizID;
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 397, data, handler, modifiedListener, quizID, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendReInviteColleagueRequest(ICacheModifiedListener modifiedListener, Context applicationContext, String inviteData, EngageUser user, IHttpTransactionListener handler) {
        String restUrl = Constants.JSON_GET_URL + "users/resend_invite.json";
        String[] data = new String[2];
        data[0] = user.id;
        data[1] = inviteData;

        Transaction transaction = new Transaction(1, "POST", restUrl, Utility.getCookie(), 336, data, handler, modifiedListener, user, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * Applies the reaction locally before the server answers. "ALL" sends no type parameter and
     * counts as a Like.
     */
    public static void sendReactionCommentRequest(Comment comment, ICacheModifiedListener modifiedListener, String reactionType) {
        String restUrl = Constants.JSON_GET_URL + Constants.JSON_COMMENT_URL + comment.id + Constants.JSON_LIKE_URL;

        if (!reactionType.equals("ALL"))
            restUrl += ("?" + "type" + "=" + reactionType);

        Transaction transaction = new Transaction(1, "POST", restUrl, Utility.getCookie(), 123, new String[0], Cache.responseHandler, modifiedListener, null, 1);
        // An unrecognised reaction type is still sent with its type parameter, but no local
        // counter changes.
        if (reactionType.equals("Like")) {
            comment.iLiked = true;
            comment.likeCount++;

        } else if (reactionType.equals("SuperLike")) {
            comment.isSuperliked = true;
            comment.superlikeCount++;
        } else if (reactionType.equals("Haha")) {
            comment.isHaha = true;
            comment.hahaCount++;
        } else if (reactionType.equals("Yay")) {
            comment.isYay = true;
            comment.yayCount++;
        } else if (reactionType.equals("Wow")) {
            comment.isWow = true;
            comment.wowCount++;
        } else if (reactionType.equals("Sad")) {
            comment.isSad = true;
            comment.sadCount++;
        } else if (reactionType.equals("ALL")) {
            comment.iLiked = true;
            comment.likeCount++;
        }
        HashMap<String, Object> extraInfo = new HashMap<>();
        extraInfo.put("comment", comment);
        extraInfo.put("type", reactionType);
        transaction.extraInfo = extraInfo;
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

}
