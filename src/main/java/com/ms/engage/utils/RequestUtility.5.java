package com.ms.engage.utils;

import android.content.Context;
import android.text.TextUtils;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.ToDoItem;
import com.ms.engage.Engage;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.AnswersModel;
import com.ms.engage.model.CompanyInfoModel;
import com.ms.engage.model.LearnModel;
import com.ms.engage.model.ReviewsModel;
import com.ms.engage.model.Transaction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ms.imfusion.comm.ICacheModifiedListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Static helpers that build and queue server requests for wikis, courses,
 * notes, trackers, teams, feeds and votes.
 */
public class RequestUtility
{
    public static void getWikisByIdType(ICacheModifiedListener listener, String id_type, String projectID, Context context, int requestType, int cursor, int limit, boolean should_fetch_for_all)
    {
        String urlRequestLine;
        if(id_type.equalsIgnoreCase(Constants.RECENT_WIKI_ID))
        {
            urlRequestLine = Constants.JSON_GET_URL + "v2/wikis.json?&hierarchy=lru&mode=" + id_type;
        }
        else
        {
            urlRequestLine = Constants.JSON_GET_URL + "v2/wikis.json?mode=" + id_type + "&limit=" + Constants.WIKIS_LIMIT + "&hierarchy=lru&offset=" + cursor;
        }

        // With no network nothing is queued and the caller gets no callback.
        if(Utility.isNetworkAvailable(context))
        {
            // When fetching for all, the URL is rebuilt from scratch and id_type goes into
            // project_id; this overrides both URLs chosen above and the project branch below.
            if(should_fetch_for_all)
                urlRequestLine =  Constants.JSON_GET_URL + "v2/wikis.json?mode=all&project_id="+id_type+"&hierarchy=lru&limit="+Constants.WIKIS_LIMIT+"&offset="+cursor;
            else if (projectID != null && !projectID.isEmpty()) {
                // Recent wikis are requested without limit or offset, so paging by cursor does not
                // apply to them.
                if(id_type.equalsIgnoreCase(Constants.RECENT_WIKI_ID))
                {
                    urlRequestLine = Constants.JSON_GET_URL + "v2/wikis.json?mode=" + id_type + "&hierarchy=lru" + "&project_id=" + projectID;
                }
                else
                {
                    urlRequestLine = Constants.JSON_GET_URL + "v2/wikis.json?mode=" + id_type + "&hierarchy=lru" + "&project_id=" + projectID + "&limit=" + Constants.WIKIS_LIMIT + "&offset=" + cursor;
                }
                requestType = 389;
            }
            else if(id_type.equalsIgnoreCase(Constants.ALL_WIKIS_ID))
                urlRequestLine = Constants.JSON_GET_URL+"v2/wikis/conversation_for_tree.json?limit="+Constants.WIKIS_LIMIT+"&offset="+cursor;

            // The cursor travels as a string next to projectID, which may be null here.
            String[] array=new String[] {cursor+"", projectID};

            Transaction t = new Transaction(1, "GET", urlRequestLine, Utility.getCookie(), requestType, array, Cache.responseHandler,listener, null, 1);
            // The tag carries the original id_type, so the response can be matched to the list
            // mode that asked for it.
            t.extraInfo = id_type;
            TransactionQManager.getInstance().addRoRToQueue(t);
        }
    }

    public static void giveRatingCourse(@NotNull ICacheModifiedListener listener, @NotNull String feedback, @Nullable String rating, String courseId, boolean isAnonymous) {
        // Values are sent in the order rating, encoded feedback, anonymous flag; rating may be
        // null.
        String[] params = {rating, Utility.encodeTags(feedback), String.valueOf(isAnonymous)};

        String urlRequestLine = Constants.JSON_GET_URL + "v2/learn/courses/" + courseId + "/learn_ratings.json";

        Transaction transaction = new Transaction(1, "POST",
                urlRequestLine, Utility.getCookie(), 606, params, Cache.responseHandler,
                listener, courseId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void inviteGuestUsers(ICacheModifiedListener listener, String requestString, String projectId, int isFor, String postId)
    {
        String type = "";
        String urlRequestLine = "";
        if(isFor == 1) {
            type = "project";
            urlRequestLine = Constants.JSON_GET_URL  + "projects/"+projectId+"/members" +"/manage.json?send_member_list=false";;
        }
        else if(isFor == 2) {
            type = "group";
            urlRequestLine = Constants.JSON_GET_URL  + "groups/"+projectId+"/members" +"/manage.json?send_member_list=false";;
        }
        else if(isFor == 3) {
            type = "department";
            urlRequestLine = Constants.JSON_GET_URL  + "departments/"+projectId+"/members" +"/manage.json?send_member_list=false";;
        }
        // The second slot is always an empty string and postId goes last.
        String[] requestStringArray = new String[] {type, "", requestString, postId};
        Map<String, Object> extraMap = new HashMap<>();
        // The colleague list starts empty; only the project id comes from the caller.
        extraMap.put("selectedColleagueList", new ArrayList<>());
        extraMap.put("project_id", projectId);
        Transaction transaction = new Transaction(1, "PUT", urlRequestLine, Utility.getCookie(), 456, requestStringArray, Cache.responseHandler, listener, extraMap, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void makePostArchiveUnarchiveRequest(ICacheModifiedListener feedCacheModifiedListener, String postId, boolean isUnarchive) {
        String[] array = new String[] {};
        String url = Constants.JSON_GET_URL+"posts/"+postId+(isUnarchive ? "/unarchive.json" : "/archive.json");
        // Unarchive uses code 656 and archive 655, matching the URL suffix.
        int constant = isUnarchive ? 656 : 655;
        Transaction transaction = new Transaction(1, "PUT", url, Utility.getCookie(), constant, array, Cache.responseHandler, feedCacheModifiedListener, postId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void markAsCompleteTodo(ToDoItem item, ICacheModifiedListener toDoFragment){
        String[] array = new String[] {Engage.sessionId};
        String url = Constants.JSON_GET_URL+"todos/"+item.id+"/mark_completed.json";
        // The whole item is the tag, so the response can be tied back to the row that was
        // completed.
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 164, array, Cache.responseHandler, toDoFragment, item, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void markDMAsUnread(String postId, ICacheModifiedListener dmCacheModifiedListener, Context context) {
        // With no network nothing is queued; the request carries no params and postId as its tag.
        if(Utility.isNetworkAvailable(context)){
            String url = Constants.JSON_GET_URL + "feeds/direct_messages/mark_as_unread.json?feed_id="+postId+"&mark_as=Unread";
            Transaction transaction = new Transaction(1, "PUT", url, Utility.getCookie(), 472, null, Cache.responseHandler, dmCacheModifiedListener, postId, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    public static void pinUnpinChatConversation(ICacheModifiedListener chatListFragment, String chatId) {
        String[] array = new String[] {chatId};

        String url = Constants.JSON_GET_URL + "v2/chats/pin_unpin_chat.json";
        Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), 689, array, Cache.responseHandler, chatListFragment, chatId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void pinUnpinCourse(ICacheModifiedListener listener, LearnModel model) {
        // Only the course id is sent; the full model rides along as the tag.
        String[] params = {(model).getId()};

        String urlRequestLine = Constants.JSON_GET_URL + "v2/learn/my_learning/pin_unpin_course.json";

        Transaction transaction = new Transaction(1, "POST",
                urlRequestLine, Utility.getCookie(), 602, params, Cache.responseHandler,
                listener, model, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void pinUnpinNote(@Nullable ICacheModifiedListener listener, boolean isPinNote, @NotNull String noteId){
        // Nothing is sent while Engage.completeUrl is null, and the listener is not called.
        if (Engage.completeUrl != null) {
            String urlRequestLine;
            String requestMethod;
            int requestCode;

            if (isPinNote) {
                requestMethod = "POST";
                urlRequestLine = Constants.JSON_GET_URL + "v2/notes/" + noteId + "/pin.json";
                requestCode = 533;
            } else {
                requestMethod = "DELETE";
                urlRequestLine = Constants.JSON_GET_URL + "v2/notes/" + noteId + "/unpin.json";
                requestCode = 534;
            }

            // Pin is a POST with code 533, unpin a DELETE with code 534; the params array holds
            // one null element.
            Transaction transaction = new Transaction(1, requestMethod,
                    urlRequestLine, Utility.getCookie(), requestCode, new String[1], Cache.responseHandler,
                    listener, noteId, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    /**
     * Pin and unpin both use PUT and code 579; only the URL tells them apart.
     */
    public static void pinUnpinTracker(@Nullable ICacheModifiedListener listener, boolean isPinTracker, @NotNull String trackerId){
        // Nothing is sent while Engage.completeUrl is null, and the listener is not called.
        if (Engage.completeUrl != null) {
            String urlRequestLine;

            String requestMethod = "PUT";
            if (isPinTracker) {
                urlRequestLine = Constants.JSON_GET_URL + "v2/trackers/" + trackerId + "/pin.json";
            } else {
                urlRequestLine = Constants.JSON_GET_URL + "v2/trackers/" + trackerId + "/unpin.json";
            }

            Transaction transaction = new Transaction(1, requestMethod,
                    urlRequestLine, Utility.getCookie(), 579, new String[1], Cache.responseHandler,
                    listener, trackerId, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    public static void refreshColleaguesRequest(ICacheModifiedListener listener) {
        String[] array = new String[] {Engage.sessionId};
        String url = Constants.JSON_GET_URL+"users/following.json";
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 54, array, Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void refreshCompanyInfoData(String topicID, ICacheModifiedListener listener, CompanyInfoModel parent, boolean isTmp)
    {
        String url;
        // With no topicID, parent is dereferenced straight away, so it must not be null on this
        // path.
        if(topicID == null)
        {
            // The ids "-1" and "-2" both map to the intranet root page rather than a site page.
            if(parent.id.trim().equals("-1") || parent.id.trim().equals("-2"))
            {
                url =Constants.JSON_GET_URL+"intranet.json";
            }
            else
            {
                url = Constants.JSON_GET_URL+"site_pages/"+parent.id+".json";
                if(parent.lang != null && !parent.lang.isEmpty())
                {
                    url += "?lang="+parent.lang;
                }
            }

        }

        else {
            url=Constants.JSON_GET_URL+"site_pages.json?conversation_id="+topicID;
            if(parent != null && parent.lang != null && !parent.lang.isEmpty())
            {
                url += "&lang="+parent.lang;
            }
        }
        if(parent != null && parent.lang != null && !parent.lang.isEmpty())
        {
            url += "?lang="+parent.lang;
        }

        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 69, new String[0], Cache.responseHandler, listener, parent, 1);

        // The handler gets the parent both as the transaction tag and, with the temp flag, in
        // extraInfo; extraInfo is set before queueing so it is in place when the transaction is
        // handled.
        HashMap<String, Object> extraInfo = new HashMap<>();
        extraInfo.put("parent", parent);
        extraInfo.put("isTemp", isTmp);

        transaction.extraInfo = extraInfo;
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void refreshDirectMessageRequest(ICacheModifiedListener directMessagesListFragment)
    {
        String url = Constants.JSON_GET_URL+"feeds/direct_messages.json?all_comments=N&limit=20";
        // The "20" here mirrors limit=20 in the URL.
        String[] array = new String[] {Engage.sessionId, "0", "20", "2", "Y"};

        Transaction t = new Transaction(1, "GET", url, Utility.getCookie(), 49, array, Cache.responseHandler,directMessagesListFragment, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(t);
    }

    public static void refreshFeeds(ICacheModifiedListener feedCacheModifiedListener, Context context)
    {
        // The flag is cleared before the request is queued, marking the feed refresh as sent.
        Cache.refreshFeedsRequestNotSent = false;

        String url = Constants.JSON_GET_URL+"feeds.json?all_comments=N";
        String[] array = new String[] {};

        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 46, array, Cache.responseHandler, feedCacheModifiedListener, Boolean.TRUE, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * Shares URL building with refreshTeamsRequest(listener, type) but asks for pinned teams only
     * and uses code 429 instead of 53.
     */
    public static void refreshPinnedTeamsRequest(ICacheModifiedListener feedCacheModifiedListener, String type){

        // The page size follows how many teams of this type are already cached, so one page covers
        // them all; for example, 35 cached groups give limit=35. An empty cache falls back to
        // 1000.
        int limit = MATeamsCache.getInstance().getSizeByType(type);
        if(limit == 0)
            limit = 1000;
        String urlRequestLine = Constants.JSON_GET_URL + "teams/get_all_teams.json?conv_sub_type=" + type + "&limit="+limit+"&page="+ 1 + "&all_pinned=true";
        if (type != null && !type.isEmpty()) {
            // Types other than groups, depts or projects keep "0" and so get no category filter.
            String categoryId = "0";
            if (type.equalsIgnoreCase("groups")) {
                categoryId = Cache.selectedGroupCategoryID;
            } else if (type.equalsIgnoreCase("depts")) {
                categoryId = Cache.selectedDepartmentCategoryID;
            } else if (type.equalsIgnoreCase("projects")) {
                categoryId = Cache.selectedProjectCategoryID;
            }

            // A selected category of "0" means no filter and adds nothing to the URL.
            if (!categoryId.equals("0")) {
                urlRequestLine += "&category_id=" + categoryId;
            }
        }
        String[] array = new String[] {Engage.sessionId, "20", "2", "teams"};
        Transaction t = new Transaction(1, "GET", urlRequestLine, Utility.getCookie(), 429, array, Cache.responseHandler, feedCacheModifiedListener, type, 1);
        TransactionQManager.getInstance().addRoRToQueue(t);

    }
    /**
     * Uses the same request code 53 as the typed overload but with a null tag, which is how the
     * two responses differ.
     */
    public static void refreshTeamsRequest(ICacheModifiedListener feedCacheModifiedListener)
    {
        String url = Constants.JSON_GET_URL+"teams"+".json";
        String[] array = new String[] {Engage.sessionId, "20", "2", "teams"};

        Transaction t = new Transaction(1, "GET", url, Utility.getCookie(), 53, array, Cache.responseHandler, feedCacheModifiedListener , null, 1);
        TransactionQManager.getInstance().addRoRToQueue(t);

    }
    public static void refreshTeamsRequest(ICacheModifiedListener feedCacheModifiedListener, String type)
    {
        // Same sizing rule as the pinned request: the cached count of this type, or 1000 when none
        // are cached.
        int limit = MATeamsCache.getInstance().getSizeByType(type);
        if(limit == 0)
            limit = 1000;
        // Results come back in alphabetical order; the pinned variant sends all_pinned=true
        // instead.
        String urlRequestLine = Constants.JSON_GET_URL + "teams/get_all_teams.json?conv_sub_type=" + type + "&limit="+limit+"&page="+ 1 + "&order=alphabetical";
        if (type != null && !type.isEmpty()) {
            String categoryId = "0";
            if (type.equalsIgnoreCase("groups")) {
                categoryId = Cache.selectedGroupCategoryID;
            } else if (type.equalsIgnoreCase("depts")) {
                categoryId = Cache.selectedDepartmentCategoryID;
            } else if (type.equalsIgnoreCase("projects")) {
                categoryId = Cache.selectedProjectCategoryID;
            }

            if (!categoryId.equals("0")) {
                urlRequestLine += "&category_id=" + categoryId;
            }
        }
        String[] array = new String[] {Engage.sessionId, "20", "2", "teams"};
        Transaction t = new Transaction(1, "GET", urlRequestLine, Utility.getCookie(), 53, array, Cache.responseHandler, feedCacheModifiedListener, type, 1);
        TransactionQManager.getInstance().addRoRToQueue(t);

    }

    public static void refreshUnreadDirectMessageRequest(ICacheModifiedListener directMessagesListFragment)
    {
        // The unread filter uses its own code, 302, so its results are handled apart from the full
        // list (49).
        String url = Constants.JSON_GET_URL+"feeds/direct_messages.json?all_comments=N" + "&filter=U";
        String[] array = new String[] {Engage.sessionId, "0", "20", "2", "Y"};

        Transaction t = new Transaction(1, "GET", url, Utility.getCookie(), 302, array, Cache.responseHandler,directMessagesListFragment, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(t);
    }

    public static void reorderPriorityRequest(ICacheModifiedListener todoFragment, String todo)
    {
        String url = Constants.JSON_GET_URL+"todos/save_reordered_priorities.json";
        // The reordered priorities go both as the only param and as the tag.
        Transaction t = new Transaction(1, "POST", url, Utility.getCookie(), 451, new String[] {todo}, Cache.responseHandler, todoFragment, todo, 1);
        TransactionQManager.getInstance().addRoRToQueue(t);
    }

    public static void revertAnswerVote(ICacheModifiedListener listener, AnswersModel model, int isUpvote) {
        String[] params = {(model).getId(), String.valueOf(isUpvote)};

        String urlRequestLine = Constants.JSON_GET_URL + "v2/learn/course_answers/" + (model).getId() + "/votings.json";

        // Upvote reverts (isUpvote == 1) use code 637 and every other value uses 638.
        Transaction transaction = new Transaction(1, "DELETE",
                urlRequestLine, Utility.getCookie(),
                isUpvote == 1?637:638
                , params, Cache.responseHandler,
                listener, model, 1);
        HashMap<String, Object> extraMap = new HashMap<>();
        extraMap.put("model", model);
        // Records the self vote as it stands when the request is queued, before any response
        // arrives.
        extraMap.put("lastVote", (model).getSelfVote());
        transaction.extraInfo = extraMap;
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void revertReviewVote(ICacheModifiedListener listener, ReviewsModel reviewsModel, int isUpvote) {
        String[] params = {reviewsModel.getId(), String.valueOf(isUpvote)};

        String urlRequestLine = Constants.JSON_GET_URL + "v2/learn/reviews/" + reviewsModel.getId() + "/votings.json";

        // Upvote reverts (isUpvote == 1) use code 628 and every other value uses 629.
        Transaction transaction = new Transaction(1, "DELETE",
                urlRequestLine, Utility.getCookie(),
                isUpvote == 1?628:629
                , params, Cache.responseHandler,
                listener, reviewsModel, 1);
        HashMap<String, Object> extraMap = new HashMap<>();
        extraMap.put("model", reviewsModel);
        // Records the self vote as it stands when the request is queued, before any response
        // arrives.
        extraMap.put("lastVote", reviewsModel.getSelfVote());
        transaction.extraInfo = extraMap;
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void saveCommentOrderConfiguration(ICacheModifiedListener fragment, String order)
    {
        String[] array = new String[] {order};
        String url = Constants.JSON_GET_URL+"v2/feeds/save_comment_order.json";
        // The order value is sent as the only param and returned as the tag.
        Transaction transaction = new Transaction(1, "PUT", url, Utility.getCookie(), 586, array, Cache.responseHandler, fragment, order, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void saveDraftWikiOrPublishRequest(ICacheModifiedListener feedCacheModifiedListener, String requestString)
    {
        String[] array = new String[] {Engage.sessionId};
        String url=Constants.JSON_GET_URL+"wikis/{id}.json";
        Transaction transaction = new Transaction(1, "PUT", url, Utility.getCookie(), 570, array, Cache.responseHandler, feedCacheModifiedListener,requestString, 1);

        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void saveFeedConfiguration(ICacheModifiedListener fragment)
    {
        // Each list is joined with commas, primary first; an empty list gives an empty string.
        String[] array = new String[] {TextUtils.join(",",Cache.primaryConfigItems), TextUtils.join(",",Cache.secondaryConfigItems)};
        String url = Constants.JSON_GET_URL+"v2/feeds/save_primary_secondary_config.json";
        Transaction transaction = new Transaction(1, "PUT", url, Utility.getCookie(), 584, array, Cache.responseHandler, fragment, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void saveFeedRenameTabsConfiguration(ICacheModifiedListener fragment, String newLabel, String newTitle, String feedId, boolean isRenameAll){
        // Renaming all tabs is sent as MY_FEEDS, a single tab as PRIMARY_SECONDARY.
        String type = isRenameAll ? "MY_FEEDS" : "PRIMARY_SECONDARY";
        // Order of values: type, feed id, label, then title.
        String[] array = new String[] {type, feedId, newLabel, newTitle};
        String url = Constants.JSON_GET_URL+"v2/feeds/rename_tab.json";
        Transaction transaction = new Transaction(1, "PUT", url, Utility.getCookie(), 585, array, Cache.responseHandler, fragment, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
}
