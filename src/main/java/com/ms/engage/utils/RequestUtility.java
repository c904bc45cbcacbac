package com.ms.engage.utils;

import android.content.Context;
import com.ms.engage.Cache.AdvancedTask;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.EngageNotification;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.ToDoItem;
import com.ms.engage.Cache.ToDosCache;
import com.ms.engage.Engage;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.CustomStatusModel;
import com.ms.engage.model.DownloadTransaction;
import com.ms.engage.model.HashtagModel;
import com.ms.engage.model.Transaction;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MTransaction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Static helpers that each build a URL, request parameters and a Transaction, then hand it to the
 * TransactionQManager RoR queue. Responses go to Cache.responseHandler and the given listener.
 * Each request carries the cookie current at call time.
 */
public class RequestUtility {

    public static void sendAdvancedProjectTaskRequest(ICacheModifiedListener listener, int requestType, String filter, int page, String projectId, int limit) {
        StringBuilder sb = new StringBuilder();
        sb.append(Constants.JSON_GET_URL).append("projects/").append(projectId).append("/");
        sb.append("tasks/new_index.json");
        // filter is inserted into the query without encoding, so it must already be query-safe. It
        // is also passed to the transaction as its extra value.
        String url = sb.toString() + "?filter=" + filter + "&limit=" + limit + "&page=" + page;
        String cookie = Utility.getCookie();
        String [] reqParam = new String[1];
        TransactionQManager.getInstance().addRoRToQueue(new Transaction(1, "GET", url, cookie, requestType, reqParam, Cache.responseHandler, listener,filter));
    }

    public static void sendAdvancedTaskRequest(ICacheModifiedListener listener,int requestType, String filter, int page, int limit) {
        // This is the same request as sendAdvancedProjectTaskRequest, but without the project
        // segment.
        String url = Constants.JSON_GET_URL + "tasks/new_index.json" + "?filter=" + filter + "&limit=" + limit + "&page=" + page;
        TransactionQManager.getInstance().addRoRToQueue(new Transaction(1, "GET", url, Utility.getCookie(), requestType, new String[1], Cache.responseHandler, listener, filter));
    }

    public static void sendWikiPostRequest(ICacheModifiedListener listener, Context context, int requestType, String id) {
        String url = Constants.JSON_GET_URL;
        // Types 314, 315 and 316 each choose a path. Any other type leaves the URL as the bare
        // JSON_GET_URL. Only posts and v2 wikis ask for allowEmoji.
        switch (requestType) {
            case 314:
                url = url + "posts/" + id + ".json?allowEmoji=true";
                break;
            case 315:
                if (Utility.isCurrentSever(context)) {
                    url = url + "v2/wikis/" + id + ".json?allowEmoji=true";
                } else {
                    url = url + "wikis/" + id + ".json";
                }
                break;
            case 316:
                url = url + "site_pages/" + id + ".json";
                break;
        }
        TransactionQManager.getInstance().addRoRToQueue(new Transaction(1, "GET", url, Utility.getCookie(), requestType, new String[1], Cache.responseHandler, listener,id,1));
    }

    // Appends limit and offset query parameters for paged course review and question requests
    static void addLimitOffsetParams(MTransaction transaction){
        // Only request types 110 and 112 are changed, and then requestParam[0] becomes the limit
        // and requestParam[1] the offset. "?" is appended, so the URL must not have a query string
        // yet. For example, ".../reviews.json" with {"20","40"} becomes
        // ".../reviews.json?limit=20&offset=40".
        String[] requestParam = transaction.requestParam;
        if(requestParam!=null && requestParam.length > 0){
            if(transaction.requestType ==  110 || transaction.requestType ==  112) {
                try {
                    StringBuilder url = new StringBuilder(transaction.url);
                    String data = String.format("limit=%s&offset=%s"
                            , URLEncoder.encode(requestParam[0]), URLEncoder.encode(transaction.requestParam[1], "UTF-8"));
                    url.append("?").append(data);
                    transaction.url = url.toString();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void  acceptCourseAnswer(ICacheModifiedListener listener, String questionId, String answerId) {
        final String [] reqParam = new String[] { answerId };
        String url = Constants.JSON_GET_URL + "v2/learn/course_questions/" + questionId + "/course_answers/" + answerId + "/accept_answer.json";
        final Transaction transaction = new Transaction(1, "PUT", url, Utility.getCookie(), 639, reqParam, Cache.responseHandler, listener, questionId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void acceptRejectTeamJoinRequest(ICacheModifiedListener listener, boolean isAccept, EngageNotification notificationItem) {
        String conversationId = "" + notificationItem.extra.get("conversation_id");
        String url = Constants.JSON_GET_URL + "v2/conversations/" + conversationId + "/join_request.json";
        // Parameter order is the accept flag as "true"/"false", the user id, the notification id,
        // a fixed "N", then the sender id.
        final String [] reqParam = new String[] { String.valueOf(isAccept), notificationItem.uniueUserID, notificationItem.id, "N", notificationItem.senderID};
        final Transaction transaction = new Transaction(1, "PUT", url, Utility.getCookie(), 457, reqParam, Cache.responseHandler, listener, notificationItem, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void addEditHashtag(ICacheModifiedListener listener, HashtagModel model) {
        String url = Constants.JSON_GET_URL + "v2/hashtag/";
        final Transaction transaction = new Transaction(1,
                "POST", url, Utility.getCookie(), 620, new String[0],
                Cache.responseHandler, listener, model, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void addPriorityRequest(ICacheModifiedListener listener, String [] reqParam) {
        String url = Constants.JSON_GET_URL + "todos/create_section.json";
        final Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), 449, reqParam, Cache.responseHandler, listener,reqParam,1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void addToDo(ToDoItem todoItem,ICacheModifiedListener listener) {
        final String [] reqParam = new String[] { Engage.sessionId, todoItem.title, "0" };
        String url = Constants.JSON_GET_URL+"todos.json";
        final Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), 163, reqParam, Cache.responseHandler, listener,todoItem,1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
        // The item is recorded as pending after it is queued, at index pendingToDos.size() - 1.
        // When the pending list is empty, the index passed is -1.
        ToDosCache.insertToPending(todoItem, ToDosCache.pendingToDos.size() - 1);
    }

    public static void answerCourseQuestion(@NotNull ICacheModifiedListener listener,@NotNull String answer,@Nullable String questionId,String courseId) {
      String [] reqParam = new String[] { questionId,answer};
        String url = Constants.JSON_GET_URL + "v2/learn/courses/" + courseId + "/course_questions/" + questionId + "/course_answers.json";
        final Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), 605, reqParam, Cache.responseHandler, listener, courseId,1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void askCourseQuestion(@NotNull ICacheModifiedListener listener, @NotNull String question, @Nullable String courseId) {
        String [] reqParam = new String[] { question};
        String url = Constants.JSON_GET_URL + "v2/learn/courses/" + courseId + "/course_questions.json";
        final Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), 604, reqParam, Cache.responseHandler, listener, courseId,1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    // The offset is used as the limit only for page type "0" once it reaches 20
    private static String resolvePageLimit(int offset, String pageType){
        // The result is "20" unless pageType is "0" and the offset is at least 20. Offset 40 with
        // type "0" gives "40", while offset 10 gives "20". pageType must not be null.
        String limit = "20";
        if (pageType.equals("0") && offset != 0 && offset >= 20)
            limit = "" + offset;
        return limit;
    }

    public static void cancelWikiEditRequest(ICacheModifiedListener listener, String wikiId) {
        final String [] reqParam = new String[] { Engage.sessionId };
        String url = Constants.JSON_GET_URL+"wikis/"+wikiId+"/release_lock.json";
        final Transaction transaction = new Transaction(1, "PUT", url, Utility.getCookie(), 571, reqParam, Cache.responseHandler, listener,wikiId,1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void clearCustomStatus(ICacheModifiedListener listener) {
        String url = Constants.JSON_GET_URL + "v2/custom_status";
        final Transaction transaction = new Transaction(1, "DELETE", url, Utility.getCookie(), 582, new String[0], Cache.responseHandler, listener, null,1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
        // Local status is cleared as soon as the request is queued, without waiting for the
        // server. Three copies are reset: Engage.myUser, the colleague cache entry and
        // Engage.customStatusModel. Engage.myUser must not be null.
        Engage.myUser.customStatusModel = null;
        EngageUser myUser = MAColleaguesCache.getColleague(Engage.felixId);
        // The current user may not be in the colleague cache, in which case only the other two
        // copies are cleared.
        if (myUser != null)
            myUser.customStatusModel = null;
        Engage.customStatusModel = null;
    }

    public static void clearRecentSearch(ICacheModifiedListener listener) {
        String url = Constants.JSON_GET_URL+"v2/clear_recent_search.json";
        final Transaction transaction = new Transaction(1, "PUT", url, Utility.getCookie(), 704, new String[0], Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void colleaguesOlderMessagesRequest(String feedsString,int offset,String timeInterval,String fromTiming,ICacheModifiedListener callback,String feedId) {
        StringBuilder builder = new StringBuilder();
        builder.append(Constants.JSON_GET_URL).append("feeds/wall.json?all_comments=N&wall_user_id=").append(feedsString).append("&offset=");
        builder.append(offset);
        String url = builder.toString();
        // feedId goes straight after the offset digits with no separator, so a non-empty value has
        // to begin with its own "&name=" part. feedId must not be null.
        if(!feedId.isEmpty()) url = url + feedId;
        // The first page (offset 0) is fetched with no updated_from bound. Later pages are limited
        // by timeInterval.
        if (offset != 0)
            url = url + "&updated_from=" + timeInterval;
        // The page size "20" and the "2" are fixed here. fromTiming travels only in the request
        // parameters, never in the URL.
        String[] saRequestParams = new String[] {Engage.sessionId,String.valueOf(offset),"20","2",fromTiming};
        final Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 58, saRequestParams, Cache.responseHandler, callback, null,1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);

    }

    public static void createDocumentPublicLinkRequest(ICacheModifiedListener listener, Context context, String str, boolean isFolder) {
        // Without a network nothing is queued, and this method never calls the listener in that
        // case.
        if(Utility.isNetworkAvailable(context)){
            String url;
            if(isFolder){
                url = Constants.JSON_GET_URL + "v2/folders/"+str+"/make_public.json";
            }else url = Constants.JSON_GET_URL + "v2/files/"+str+"/make_public.json";
            final Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), 447, null, Cache.responseHandler, listener, str, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    public static void deleteAdvanceTask(String taskID,ICacheModifiedListener listener,AdvancedTask task) {
        final Transaction transaction = new Transaction(1, "DELETE", Constants.JSON_DELETE_TASK_URL + taskID + ".json", Utility.getCookie(), 105, new String[1], Cache.responseHandler, listener,task);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void deleteCourseAnswer(ICacheModifiedListener listener, String courseId, String questionId, String answerId) {
        final String [] reqParam = new String[] { answerId};
        String url = Constants.JSON_GET_URL+"v2/learn/courses/"+courseId+"/course_questions/"+questionId+"/course_answers/"+answerId;
        final Transaction transaction = new Transaction(1, "DELETE", url, Utility.getCookie(), 634, reqParam, Cache.responseHandler, listener,questionId,1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void deleteCourseQuestion(ICacheModifiedListener listener, String courseId, String questionId) {
        final String [] reqParam = new String[] { questionId};
        String url = Constants.JSON_GET_URL+"v2/learn/courses/"+courseId+"/course_questions/"+questionId+".json";
        final Transaction transaction = new Transaction(1, "DELETE", url, Utility.getCookie(), 644, reqParam, Cache.responseHandler, listener,questionId,1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void deleteCourseReview(ICacheModifiedListener listener, String courseId, String reviewId) {
        final String [] reqParam = new String[] { reviewId};
        String url = Constants.JSON_GET_URL+"v2/learn/courses/"+courseId+"/learn_ratings/"+reviewId+".json";
        final Transaction transaction = new Transaction(1, "DELETE", url, Utility.getCookie(), 625, reqParam, Cache.responseHandler, listener,courseId,1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void deleteCustomStatusList(ICacheModifiedListener listener, CustomStatusModel customStatusModel,int selectedRow) {
        String url = Constants.JSON_GET_URL + "v2/custom_status/" + customStatusModel.getId()+".json";
        // Uses request type 582, the same as clearCustomStatus.
        final Transaction transaction = new Transaction(1, "DELETE", url, Utility.getCookie(), 582, new String[0], Cache.responseHandler, listener,customStatusModel,1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void deletePriorityRequest(ICacheModifiedListener listener, ToDoItem.Priority rowItem) {
        String url = Constants.JSON_GET_URL + "todos/"+rowItem.id+"/delete_section.json";
        final Transaction transaction = new Transaction(1, "DELETE", url, Utility.getCookie(), 448, null, Cache.responseHandler, listener,rowItem,1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void deleteTranscript(ICacheModifiedListener listener, String transcriptCacheId) {
        final String [] reqParam = new String[] { transcriptCacheId};
        String url = Constants.JSON_GET_URL + "v2/learn/transcripts/" + transcriptCacheId +".json";
        final Transaction transaction = new Transaction(1, "DELETE", url, Utility.getCookie(), 664, reqParam, Cache.responseHandler, listener, null,1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void downloadVCard(DownloadTransaction downloadTransaction, String value, MFile attachment) {
        attachment.documentUrl = Constants.JSON_GET_URL+"/v2/users/"+value+".json?get_vcard=true";
        attachment.contentType = "text/x-vcard";
        // The URL and content type are always overwritten. A download is queued only when
        // fileDownloadStatus is neither 1 nor 0, and isSavedOnly is reset first.
        if (attachment.fileDownloadStatus != 1 && attachment.fileDownloadStatus != 0) {
            attachment.isSavedOnly = false;
            TransactionQManager.getInstance().addDownloadAttToQueue(downloadTransaction, attachment);
        }
    }

    public static void editCourseAnswer(ICacheModifiedListener listener, String courseId, String questionId, String answerId,String answerText) {
        final String [] reqParam = new String[] { answerText};
        String url = Constants.JSON_GET_URL+"v2/learn/courses/"+courseId+"/course_questions/"+questionId+"/course_answers/"+answerId+".json";
        final Transaction transaction = new Transaction(1, "PUT", url, Utility.getCookie(), 633, reqParam, Cache.responseHandler, listener,questionId,1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void editCourseQuestion(ICacheModifiedListener listener, String courseId, String questionId, String questionText) {
        final String [] reqParam = new String[] { questionText};
        String url = Constants.JSON_GET_URL+"v2/learn/courses/"+courseId+"/course_questions/"+questionId+".json";
        final Transaction transaction = new Transaction(1, "PUT", url, Utility.getCookie(), 643, reqParam, Cache.responseHandler, listener,questionId,1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void editTeamRequest(String conversationID, ICacheModifiedListener listener, HashMap hashMap, String conversationName, String conversationDes, boolean isPrivate, boolean share, int teamType) {
        String url = Constants.JSON_GET_URL + "conversations/" + conversationID + ".json";
        // isPrivate maps to "R", otherwise "P". share maps to "Y"/"N". teamType 0 maps to "E", and
        // any other value maps to "A".
        final String[] saRequestParams = new String[]{conversationName,conversationDes,isPrivate ? "R" : "P",share ? "Y":"N",teamType == 0 ? "E":"A"};
        final Transaction transaction = new Transaction(1, "PUT", url, Utility.getCookie(), 30, saRequestParams, Cache.responseHandler, listener, hashMap,1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void enrollUnerollSession(ICacheModifiedListener listener, String sessionId, String courseId, boolean isEnroll) {
        // sessionId fills the courses/ segment and courseId fills the course_sessions/ segment.
        String url = Constants.JSON_GET_URL+"v2/learn/courses/"+sessionId+"/course_sessions/"+courseId;
        if(isEnroll)
            url += "/enroll_session.json";
        else
            url += "/unenroll_from_session.json";
        final String [] reqParam = new String[] { sessionId,courseId};
        String method;
        int type;
        // Enrolling is a POST with type 671. Leaving a session is a DELETE with type 672.
        if(isEnroll){
            method = "POST";
            type = 671;
        }else {
            method = "DELETE";
            type = 672;
        }
        final Transaction transaction = new Transaction(1, method, url, Utility.getCookie(), type, reqParam, Cache.responseHandler, listener,sessionId,1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void flagCourseAnswer(ICacheModifiedListener listener, String message, String courseId, String answerId) {
        // The message is trimmed before sending, so it must not be null. Order is course id,
        // message, answer id.
        final String [] reqParam = new String[] { courseId,message.trim(),answerId };
        String url = Constants.JSON_GET_URL+"v2/learn/course_answers/" +answerId +"/flagged.json";
        final Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), 640, reqParam, Cache.responseHandler, listener, null,1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void flagCourseReview(ICacheModifiedListener listener, String message, String courseId, String reviewId) {
        // Same parameter order as flagCourseAnswer, with the review id last.
        final String [] reqParam = new String[] { courseId,message.trim(),reviewId };
        String url = Constants.JSON_GET_URL+"v2/learn/reviews/" +reviewId +"/flagged.json";
        final Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), 630, reqParam, Cache.responseHandler, listener, null,1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void generateTranscript(ICacheModifiedListener listener, String sessionId, String courseId, String pollId, String pageId) {
        String url = Constants.JSON_GET_URL+"v2/learn/transcripts.json";
        String [] reqParam;
        // Poll and page ids are sent only for a non-empty pollId. Otherwise only the session and
        // course ids go.
        if(pollId!=null && !pollId.isEmpty())
            reqParam = new String[] { sessionId, courseId, pollId, pageId};
        else
            reqParam = new String[] { sessionId, courseId };
        final Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), 665, reqParam, Cache.responseHandler, listener, null,1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getAWSCredentials(ICacheModifiedListener listener) {
        // The credentials request is skipped entirely while Engage.completeUrl is null.
        if(Engage.completeUrl!=null){
            final String url = Constants.JSON_GET_URL + "aws_creds.json?_token=" + ConfigurationCache.translationCode;
            final Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), 645, new String[1], Cache.responseHandler, listener,null,1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    public static void getAckList(ICacheModifiedListener listener, String feedBackgroundId, String filterType,int offset) {
        String[] reqParam = new String[] {feedBackgroundId,filterType};
        StringBuilder requestURL = new StringBuilder();

        requestURL.append(Constants.JSON_GET_URL);
        requestURL.append("posts/");
        requestURL.append(feedBackgroundId);
        requestURL.append("/audience.json?type=");
        requestURL.append(filterType);
        requestURL.append("&limit=");
        requestURL.append(50);
        // The limit is fixed at 50, and the offset is left out for the first page.
        if(offset != 0)
            requestURL.append("&offset=").append(offset);

        // Only the "ack" filter (case-insensitive) uses type 618. Every other filter uses 619.
        int type = 618;
        if(!filterType.equalsIgnoreCase("ack"))
            type = 619;
        final Transaction transaction = new Transaction(1, "GET",
                requestURL.toString(), Utility.getCookie(),
                type, reqParam, Cache.responseHandler,
                listener, offset, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

}
