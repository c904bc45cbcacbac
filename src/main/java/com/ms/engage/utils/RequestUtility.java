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
import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.FeedsCache;
import java.util.Hashtable;
import ms.imfusion.model.MModel;
import com.ms.engage.Cache.Project;
import com.ms.engage.model.LibraryCategoryModel;
import com.ms.engage.model.MediaGalleryItem;
import com.ms.engage.ui.BaseActivity;
import ms.imfusion.comm.IHttpTransactionListener;
import java.util.Map;
import android.text.TextUtils;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.model.AnswersModel;
import com.ms.engage.model.CompanyInfoModel;
import com.ms.engage.model.LearnModel;
import com.ms.engage.model.ReviewsModel;
import java.util.ArrayList;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.Feed;
import com.ms.engage.communication.RequestEncoder;
import android.content.SharedPreferences;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import java.util.Enumeration;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.Cache.PostPageBaseModel;
import com.ms.engage.model.LibraryItemModel;
import com.ms.engage.ui.ListMemberReactionFragmentNew;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import ms.imfusion.model.MConversation;
import com.ms.engage.Cache.Post;
import com.ms.engage.ui.MAConversationScreen;
import androidx.core.app.NotificationManagerCompat;
import com.ms.engage.communication.PushService;
import java.util.Vector;
import com.ms.engage.model.QuizSurveyModel;

/**
 * Static helpers that each build a URL, request parameters and a Transaction, then hand it to the
 * TransactionQManager RoR queue. Responses go to Cache.responseHandler and the given listener.
 * Each request carries the cookie current at call time. Nothing is sent on the calling thread and
 * no method waits for a response; the extra object given to the Transaction is handed back with
 * the reply. Query values are appended as given, without URL encoding.
 * The numeric request type tells the responses apart, so it must stay paired with its endpoint.
 * Parameter arrays are positional: entry order is fixed and empty strings hold places for unused
 * fields, so keep indices stable when editing.
 * sendTeamAwardListRequest and sendTeamDetailsRequest may replace the shared Constants.JSON_GET_URL
 * base, which changes the URL for every later call.
 * Covers feeds, recognitions, ideas, campaigns, documents, polls, wikis, courses, notes, trackers,
 * teams, votes, comments, conversations, notifications, profiles, files and searches.
 */
@SuppressWarnings({"rawtypes"})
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

    public static void createDocumentPublicLinkRequest(ICacheModifiedListener listener, Context context, String docId, boolean isFolder) {
        // Without a network nothing is queued, and this method never calls the listener in that
        // case.
        if(Utility.isNetworkAvailable(context)){
            String url;
            if(isFolder){
                url = Constants.JSON_GET_URL + "v2/folders/"+docId+"/make_public.json";
            }else url = Constants.JSON_GET_URL + "v2/files/"+docId+"/make_public.json";
            final Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), 447, null, Cache.responseHandler, listener, docId, 1);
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


    public static void getAdvancedTaskRequest(String task_id, ICacheModifiedListener taskListener){
        Transaction transaction=new Transaction(1,"GET",Constants.JSON_GET_TASK_URL+task_id+".json", Utility.getCookie(),107,new String[1],Cache.responseHandler, taskListener,null);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    /**
     * Get alert post templates
     */
    public static void getAlertPostTemplates(ICacheModifiedListener taskListener){
        String urlString=new StringBuilder().append(Constants.JSON_GET_URL).append("posts/templates.json").toString();
        Transaction transaction=new Transaction(1,"GET",urlString, Utility.getCookie(),694,null, Utility.getresponseHandler(), taskListener,null,1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void getAllCertificates(ICacheModifiedListener certListener, String certificatetype,Boolean shownonedeleted, String askedOtherEngageId){
        // With no other profile id the current user's Engage.felixId is used. shownonedeleted is
        // unboxed, so null throws a NullPointerException; true drops the status filter, false
        // sends certificatetype as status.
        String urlString=new StringBuilder().append(Constants.JSON_GET_URL).append("v2/learn/certificates.json?profile_id=").append(askedOtherEngageId == null ? Engage.felixId : askedOtherEngageId).append(shownonedeleted ? "" : "&status="+certificatetype).toString();
        Transaction transaction=new Transaction(1,"GET",urlString, Utility.getCookie(),651,new String[1],Cache.responseHandler, certListener,shownonedeleted,1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void getAllMySubmissionsList(ICacheModifiedListener mySubListener, String trackerId, int offset){
        // Nothing is queued while Engage.completeUrl is null, and the listener gets no call in
        // that case.
        if(Engage.completeUrl!=null){
            String urlString = Constants.JSON_GET_URL + "v2/tracker_views/" + trackerId + "/get_submissions.json?limit=500&offset=" + offset;
            Transaction transaction = new Transaction(1, "GET", urlString, Utility.getCookie(), 648, new String[1], Cache.responseHandler, mySubListener, offset, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }
    public static void getAllNotes(ICacheModifiedListener taskListener, int offset, String order) {
        String urlString=Constants.JSON_GET_URL+ "v2/notes.json?note_filter=All Notes"+"&note_sort="+order;
        int page = 1;
        String limit= "200";
        if(offset != 0){
            // The page is derived from the offset in steps of the 200 limit, and a partial last
            // page pushes to the next one. Offset 0 stays page 1, offset 200 gives 200/200+1 = 2
            // with no remainder, so page 2, and offset 250 gives 1+1 = 2 plus a remainder of 50,
            // so page 3.
            page = offset / Integer.valueOf(limit) + 1;
            if ((offset % Integer.valueOf(limit))!=0)
                page++;
        }
        urlString=urlString+"&page="+page+"&limit="+limit;
        // These parameters carry the session id, the raw offset and "20". The page computed above
        // travels separately as the transaction's extra object.
        String[] parameter = new String[]{Engage.sessionId,offset+"",20+"","2","Y"};
        Transaction transaction=new Transaction(1,"GET",urlString, Utility.getCookie(),528,parameter, Cache.responseHandler, taskListener,page,1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void getAllQuestion(ICacheModifiedListener courseListener, String courseId, int page) {
        String urlString = Constants.JSON_GET_URL+ "v2/learn/courses/"+ courseId + "/course_questions.json";
        urlString=urlString+"?page="+page+"&per_page="+200;
        Transaction transaction=new Transaction(1,"GET",urlString, Utility.getCookie(),603,new String[]{courseId}, Cache.responseHandler, courseListener,page,1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    /**
     * Get all reviews for a course
     */
    public static void getAllReviews(ICacheModifiedListener courseListener, String courseId, int page) {
        String[] parameter = new String[]{courseId};
        String urlString = Constants.JSON_GET_URL + "v2/learn/courses/" + courseId + "/learn_ratings.json";
        urlString = urlString + "?page=" + page + "&per_page=" + 200;
        Transaction transaction = new Transaction(1, "GET", urlString, Utility.getCookie(), 601, parameter, Cache.responseHandler, courseListener, page, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void getAllStoryRequest(ICacheModifiedListener storyListener, String storyId, int offset){
        String[] feedIdArr = new String[]{
                storyId
        };
        // The offset and feed id travel together in this map as the transaction's extra object,
        // and a page holds 10 stories.
        HashMap map = new HashMap<>();
        map.put("offset",offset);
        map.put("feedId",storyId);

        String urlString = Constants.JSON_GET_URL + "v2/story_collection_requests/view_all_stories.json?feed_id="+storyId+"&limit="+10+"&offset="+offset;
        Transaction transaction = new Transaction(1, "GET", urlString, Utility.getCookie(), 574, feedIdArr,  Cache.responseHandler, storyListener,map,1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    /**Get all tracker
     *
     */
    public static void getAllTracker(@NotNull ICacheModifiedListener taskListener, int page){
        String order = "D";
        String orderBy = "last_activity";
        // Filter 0 lists trackers by name ascending; any other value lists them by last activity,
        // newest first.
        if(ConfigurationCache.trackerFilter == 0){
            order = "A";
            orderBy = "name";
        }
        String urlString = Constants.JSON_GET_URL + "v2/trackers.json?&order=" +order+"&order_by="+orderBy+"&status=active&page="+page+"&limit="+200;
        Transaction transaction = new Transaction(1, "GET", urlString, Utility.getCookie(), 575, new String[]{}, Cache.responseHandler, taskListener, page, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    /**Get all votes for an answer
     */
    public static void getAnswerVoteList(ICacheModifiedListener taskListener, String answerId, int voteStatus, int page){
        String[] parameter = new String[]{answerId};
        String urlString = Constants.JSON_GET_URL + "v2/learn/course_answers/" +answerId+"/votings.json?vote="+voteStatus;
        // Vote status 1 maps to type 641 and every other value to 642. The page goes only into the
        // transaction, not into the URL.
        Transaction transaction = new Transaction(1, "GET", urlString, Utility.getCookie(), voteStatus == 1 ? 641 : 642, parameter, Cache.responseHandler, taskListener, page, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    /**Get associated location
     */
    public static void getAssociatedLocation(String id, ICacheModifiedListener taskListener, Context mContext, int page, String dimension_name){
        // Offline, nothing is queued and the listener is never called; the other methods with a
        // Context check behave the same way.
        if(Utility.isNetworkAvailable(mContext)){
            String urlString = Constants.JSON_GET_URL + "v2/office_locations/get_associated_office_locations?id=" +id+ "&limit="+Constants.LOCATION_ASSOCIATE_SIZE+"&page="+page+"&dimension_name="+dimension_name;
            Transaction transaction = new Transaction(1, "GET", urlString, Utility.getCookie(), 471, null, Cache.responseHandler, taskListener, page, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }
    /**Get box view url of an attachment
     */
    public static void getAttachmentBoxUrlRequest(MModel model, ICacheModifiedListener taskListener) {
        String urlString = Constants.JSON_GET_URL + "files/" + model.id + "/get_box_view_url.json";
        Transaction transaction = new Transaction(1, "GET", urlString, Utility.getCookie(), 350, new String[]{}, Cache.responseHandler, taskListener, model, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void getChatMsgAckOverHttp(String messageId, ICacheModifiedListener chatListener,Hashtable<String, EngageMMessage> msg_list,String threadId) {
        String urlString = Constants.JSON_GET_URL + "httpsMessaging";
        String[] parameters = new String[]{Engage.felixId,threadId, Engage.sessionId,messageId};
        Transaction transaction = new Transaction(1, "POST", urlString, Utility.getCookie(), 299, parameters, Utility.getresponseHandler(), chatListener, msg_list, 1);
        // This goes to the HTTP messaging queue, not the RoR queue used everywhere else. The
        // parameters are ordered user id, thread id, session id, message id.
        TransactionQManager.getInstance().addHttpMsgToQueue(transaction);
    }
    /**Get chat reactions
     */
    public static void getChatReactionsRequest(ICacheModifiedListener chatListener, String chatId) {
        // Both reaction lists are emptied before the request is queued, so until the response
        // arrives they hold nothing, not the previous chat's reactions.
        Cache.likeList.clear();
        Cache.allLikeList.clear();
        String urlString = Constants.JSON_GET_URL + "v2/chats/" + chatId + "/reactions.json";
        Transaction transaction=new Transaction(1,"GET",urlString, Utility.getCookie(),687,new String[]{}, Cache.responseHandler, chatListener,null);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void getCompletedTodoList(boolean forceRefresh,ICacheModifiedListener taskListener) {
        String[] parameter = new String[]{Engage.sessionId};
        Transaction transaction;
        // The forced and normal variants share type 169 and differ only by the is_force_refresh
        // flag.
        if (forceRefresh) {
            transaction = new Transaction(1, "GET", Constants.JSON_GET_URL + "todos/completed.json"+"?is_force_refresh=true", Utility.getCookie(), 169, parameter, Cache.responseHandler, taskListener, null, 1);
        } else {
            transaction = new Transaction(1, "GET", Constants.JSON_GET_URL + "todos/completed.json", Utility.getCookie(), 169, parameter, Cache.responseHandler, taskListener, null, 1);
        }
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void getCompletedTodoListOther(ICacheModifiedListener taskListener,String shareUserID) {
        String[] parameter = new String[]{Engage.sessionId};
        Transaction transaction = new Transaction(1, "GET", Constants.JSON_GET_URL + "todos/completed.json"+"?share_user_id="+shareUserID, Utility.getCookie(), 454, parameter, Cache.responseHandler, taskListener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void getCourseCatalog(ICacheModifiedListener courseListener, String categoryId, int page) {
        String[] parameter = new String[]{categoryId};
        String urlString = Constants.JSON_GET_URL + "v2/learn/course_catalog.json?page="+page+"&limit="+500;
        // Null, empty and "-1" all leave out the category filter. "-1" instead adds
        // uncategorized=true on the next line, so "5" gives "&category=5" and "-1" gives
        // "&uncategorized=true".
        urlString = urlString + (categoryId == null || categoryId.equals("") || categoryId.equals("-1") ? "": "&category="+categoryId);
        // The "-1" check is null-guarded separately, because the previous line only skips the
        // category for "-1".
        urlString = urlString + (categoryId != null && categoryId.equals("-1") ? "&uncategorized=true": "");
        Transaction transaction=new Transaction(1,"GET",urlString, Utility.getCookie(),594,parameter, Cache.responseHandler, courseListener,page,1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void getCourseCategories(ICacheModifiedListener taskListener) {
        String urlString = Constants.JSON_GET_URL+"v2/learn/course_categories.json";
        Transaction transaction=new Transaction(1,"GET",urlString, Utility.getCookie(),595,new String[]{}, Cache.responseHandler, taskListener,null,1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void getCourseDetail(ICacheModifiedListener courseListener, String courseId, boolean liteCall) {
        String[] parameter = new String[]{};
        String urlString = Constants.JSON_GET_URL+"v2/learn/courses/"+courseId+".json";
        urlString = urlString + (liteCall ? "?lite=true": "");
        // The lite and full calls use different request types, 624 and 600, so their responses
        // stay distinguishable even though only the query differs.
        Transaction transaction=new Transaction(1,"GET",urlString, Utility.getCookie(),liteCall ? 624 : 600,parameter, Cache.responseHandler, courseListener,null,1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void getCourseListOfSection(ICacheModifiedListener courseListener, String sectionID, String rowsCount, String rows) {
        String[] parameter = new String[]{};
        String urlString = Constants.JSON_GET_URL+"v2/learn/course_catalog.json";
        // "0" means no category filter. Cache.selectedCourseCategoryID must not be null here, or
        // equals throws before anything is queued.
        urlString = urlString + (!Cache.selectedCourseCategoryID.equals("0") ? "?category="+ Cache.selectedCourseCategoryID: "");
        Transaction transaction=new Transaction(1,"GET",urlString, Utility.getCookie(),596,parameter, Cache.responseHandler, courseListener,sectionID,1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void getCourseMembers(ICacheModifiedListener courseListener, String courseId, int stage, int offset) {
        String urlString = Constants.JSON_GET_URL+ "v2/learn/courses/"+ courseId + "/course_users.json?filter_by_stage="+stage+"&page="+offset+"&per_page="+10;
        // Stage 0 uses type 607 and any other stage 608. The offset argument is sent as the page
        // number with 10 per page.
        Transaction transaction=new Transaction(1,"GET",urlString, Utility.getCookie(),stage == 0 ? 607 : 608,new String[]{courseId}, Cache.responseHandler, courseListener,offset,1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void getCoursePreRequisiteList(ICacheModifiedListener courseListener, String courseId) {
        String[] parameter = new String[]{};
        String urlString = Constants.JSON_GET_URL+"v2/learn/courses.json?id="+courseId+"&filter=prerequisite";
        Transaction transaction=new Transaction(1,"GET",urlString, Utility.getCookie(),621,parameter, Cache.responseHandler, courseListener,courseId,1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void getCourseRatings(ICacheModifiedListener ratingListener, String courseId) {
        String[] parameter = new String[]{};
        String urlString = Constants.JSON_GET_URL+"v2/learn/courses/"+ courseId + "/learn_ratings.json?no_reviews=true";
        Transaction transaction=new Transaction(1,"GET",urlString, Utility.getCookie(),622,parameter, Cache.responseHandler, ratingListener,null,1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void getCurriculumContent(ICacheModifiedListener attemptedlessonListener, String courseId, Boolean liteCall) {
        String[] parameter = new String[]{};
        String urlString = Constants.JSON_GET_URL+"v2/learn/courses/"+ courseId + "/curriculum_details.json";
        urlString = urlString + (liteCall ? "?lite=true": "");
        // Lite and full curriculum calls use types 660 and 659. liteCall is unboxed, so it must
        // not be null.
        Transaction transaction=new Transaction(1,"GET",urlString, Utility.getCookie(),liteCall ? 660 : 659,parameter, Cache.responseHandler, attemptedlessonListener,courseId,1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void getDMUserList(ICacheModifiedListener taskListener, String dmId, int offset){
        // The offset argument is sent as the page number, 200 members per page.
        String urlString = Constants.JSON_GET_URL + "feeds/direct_messages/"+dmId+"/members.json?page="+offset+"&limit="+200;
        Transaction transaction = new Transaction(1, "GET", urlString, Utility.getCookie(), 652, new String[1], Cache.responseHandler, taskListener,offset,1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void getDataForAlertPost(@Nullable ICacheModifiedListener taskListener, @Nullable String postId){
        String[] parameter = new String[]{};
        String urlString = Constants.JSON_GET_URL + "posts/" + postId + "/get_alert_post_details.json";
        Transaction transaction=new Transaction(1,"GET",urlString, Utility.getCookie(),617,parameter, Cache.responseHandler, taskListener,postId,1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void getDirectMessageRequest(ICacheModifiedListener conversationListener) {
        int offset;
        // The offset is the number of direct messages already parsed, or 0 before the first parse.
        // A first load therefore sends neither offset nor updated_from.
        if(FeedsCache.directMessagesParsed){
            offset = FeedsCache.directMessagesList.size();
        }else{
            offset = 0;
        }
        String urlString = Constants.JSON_GET_URL + "feeds/direct_messages.json?all_comments=N&limit="+ 20;
        if(offset != 0){
            // From two loaded items upward, the last loaded item's updatedAt is sent as
            // updated_from. With exactly one item only the offset is added, and directMessagesList
            // must hold at least offset entries.
            if((offset != 0) && (offset > 1)){
                urlString = urlString + "&updated_from="+FeedsCache.directMessagesList.get(offset-1).updatedAt;
            }
            urlString = urlString + "&offset="+offset;
        }
        String[] parameter = new String[]{Engage.sessionId,offset+"","20","2","Y"};
        Transaction transaction = new Transaction(1, "GET", urlString, Utility.getCookie(), 41, parameter, Cache.responseHandler, conversationListener,null,1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);

    }
    /**
     * Get document access history
     */
    public static void getDocumentAccessHistory(ICacheModifiedListener docListener, String param, Context mContext, int pageNo, boolean isFolder){
        if(Utility.isNetworkAvailable(mContext)){
            // The folder and file variants differ only by path prefix and share type 377. pageNo
            // is sent as the offset, 20 entries at a time.
            String urlString = Constants.JSON_GET_URL + (isFolder ? "v2/folders/" : "v2/files/") + param + "/access_history.json?limit=20&offset=" +pageNo;
            Transaction transaction = new Transaction(1, "GET", urlString, Utility.getCookie(), 377, null, Cache.responseHandler, docListener, pageNo, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }
    /** Get document access roles
     */
    public static void getDocumentAccessRoles(ICacheModifiedListener taskListener, String document_id, Context mContext, boolean isFolder){
        if(Utility.isNetworkAvailable(mContext)){
            String urlString = Constants.JSON_GET_URL + (isFolder ? "v2/folders/" : "v2/files/") + document_id + "/share.json";
            Transaction transaction = new Transaction(1, "GET", urlString, Utility.getCookie(), 378, null, Cache.responseHandler, taskListener, document_id, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }
    /**
     * Get document comments
     */
    public static void getDocumentComments(ICacheModifiedListener docListener, String param, Context mContext, int pageNo){
        if(Utility.isNetworkAvailable(mContext)){
            // The page number is sent both in the URL and in the parameters, while the document id
            // is the extra object.
            String[] parameter = new String[]{ pageNo + "" };
            String urlString = Constants.JSON_GET_URL+"files/"+param+ "/comments.json?limit="+20+ "&page=" +pageNo;
            Transaction transaction=new Transaction(1,"GET",urlString, Utility.getCookie(),370,parameter, Cache.responseHandler, docListener, param,1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }
    public static void getDocumentPublicLinkRequest(ICacheModifiedListener taskListener, Context mContext, String param, boolean isFolder){
        if(Utility.isNetworkAvailable(mContext)){
            String urlString = Constants.JSON_GET_URL + (isFolder ? "v2/folders/" : "v2/files/") + param + "/get_links.json";
            Transaction transaction = new Transaction(1, "GET", urlString, Utility.getCookie(), 446, null, Cache.responseHandler, taskListener, param, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }
    /**
     * Get document related actions
     */
    public static void getDocumentRelatedActionsRequest(ICacheModifiedListener taskListener, Context mContext, String param, boolean isFolder){
        if(Utility.isNetworkAvailable(mContext)){
            String urlString = Constants.JSON_GET_URL + (isFolder ? "v2/folders/" : "v2/files/") + param +"/user_actions.json";
            Transaction transaction = new Transaction(1, "GET", urlString, Utility.getCookie(), 381, null, Cache.responseHandler, taskListener, param, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }
    /**
     * This overload always uses the files path and hands the whole document to the transaction
     * instead of its id. It shares type 381 with the overload above.
     */
    public static void getDocumentRelatedActionsRequest(ICacheModifiedListener taskListener, Context mContext, AdvancedDocument document){
        if(Utility.isNetworkAvailable(mContext)){
            String urlString = Constants.JSON_GET_URL + "v2/files/" + document.id +"/user_actions.json";
            Transaction transaction = new Transaction(1, "GET", urlString, Utility.getCookie(), 381, null, Cache.responseHandler, taskListener, document, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    public static void getFeedAdvanceTaskRequest(String taskId, ICacheModifiedListener mListener, AdvancedTask task) {
        // Only the first 15 comments per feed item are requested. The task object travels with the
        // transaction as its extra data.
        Transaction sTransaction = new Transaction(1, "GET",Constants.JSON_GET_TASK_FEED_URL+taskId+"/feed.json?comment_limit=15",Utility.getCookie(), 108,new String[1],Cache.responseHandler, mListener,task);
        TransactionQManager.getInstance().addRoRToQueue(sTransaction);
    }
    public static void getFeedConfiguration(ICacheModifiedListener mListener) {
        Transaction sTransaction = new Transaction(1, "GET",Constants.JSON_GET_URL + "v2/feeds/get_primary_secondary_list.json",Utility.getCookie(), 583,new String[]{},Cache.responseHandler, mListener,null,1);
        TransactionQManager.getInstance().addRoRToQueue(sTransaction);
    }
    public static void getFeedFilterValues (ICacheModifiedListener mListener){
        // This uses the same URL as getFeedSetting. Only the request code (440 here, 589 there)
        // tells the two responses apart.
        Transaction sTransaction = new Transaction(1, "GET",Constants.JSON_GET_URL + "v2/feeds/get_settings.json",Utility.getCookie(), 440,new String[]{},Cache.responseHandler, mListener,null,1);
        TransactionQManager.getInstance().addRoRToQueue(sTransaction);
    }
    public static void getFeedSetting(ICacheModifiedListener mListener) {
        Transaction sTransaction = new Transaction(1, "GET",Constants.JSON_GET_URL + "v2/feeds/get_settings.json",Utility.getCookie(), 589,new String[]{},Cache.responseHandler, mListener,null,1);
        TransactionQManager.getInstance().addRoRToQueue(sTransaction);
    }
    public static void getFileLikeList(String attachmentId, ICacheModifiedListener mListener) {
        Transaction sTransaction = new Transaction(1, "GET",Constants.JSON_GET_URL+"likes.json?likeable_type=Attachment&likeable_id="+attachmentId,Utility.getCookie(), 348,new String[1],Cache.responseHandler, mListener,attachmentId,1);
        TransactionQManager.getInstance().addRoRToQueue(sTransaction);
    }
    public static void getHashTagCategories(@NotNull ICacheModifiedListener mListener, @NotNull String placement, int page) {

        int requestCode = 614;
        String url = Constants.JSON_GET_URL + "hash_tags/filter.json";
        // Any non-zero page switches to request code 615 and adds an offset, so the first page and
        // later pages come back under different codes. Only page 0 with a placement other than
        // POPULAR gets the bare limit of 50.
        if (page != 0) {
            url += "?limit=50&offset=" + (page);
            requestCode = 615;
        } else {
            if (!placement.equalsIgnoreCase("POPULAR")) {
                url += "?limit=50";
            }
        }
        // These suffixes depend on the branch above having added a '?'. Page 0 with SUPER gives
        // "filter.json?limit=50&type=S". Page 0 with POPULAR skips the limit above and gets
        // "filter.json?type=P&limit=20".
        if (placement.equalsIgnoreCase("SUPER")) {
            url += "&type=S";
        } else if (placement.equalsIgnoreCase("POPULAR")) {
            url += "?type=P&limit=20";
        }

        Transaction sTransaction = new Transaction(1, "GET", url, Utility.getCookie(), requestCode, new String[]{placement},
                Cache.responseHandler, mListener, placement, 1);
        TransactionQManager.getInstance().addRoRToQueue(sTransaction);
    }
    public static void getILTSessions(ICacheModifiedListener mListener, String topicId, String iltCourseFilter, String iltSessionFilter) {
        int requestCode = 668;
        StringBuilder url = new StringBuilder().append(Constants.JSON_GET_URL).append("v2/learn/courses/").append(topicId).append("/course_sessions.json");
        // Each filter is added only when it is non-null. The session filter is joined with '&',
        // after the '?' that the course filter adds.
        url.append(iltCourseFilter != null ? "?filter=" + iltCourseFilter : "");
        url.append(iltSessionFilter != null ? "&session_filter=" + iltSessionFilter : "");
        Transaction sTransaction = new Transaction(1, "GET", url.toString(), Utility.getCookie(), requestCode, new String[]{},
                Cache.responseHandler, mListener, topicId, 1);
        TransactionQManager.getInstance().addRoRToQueue(sTransaction);
    }
    public static void getLibraryDetails(ICacheModifiedListener mListener, String libraryId) {

        int requestCode = 696;
        String url = Constants.JSON_GET_URL + "users/libraries/" + libraryId + ".json";


        Transaction sTransaction = new Transaction(1, "GET", url, Utility.getCookie(), requestCode, new String[]{},
                Cache.responseHandler, mListener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(sTransaction);
    }
    public static void getLibraryItemsList(ICacheModifiedListener mListener, String libraryId, LibraryCategoryModel libraryCategoryModel, boolean isPullToRefresh) {
        // With no completeUrl nothing is queued and the listener is never called.
        if (Engage.completeUrl == null)
            return;

        int requestCode = 647;
        // The offset is the number of items already held by the category, so each call continues
        // after the last loaded item. A pull to refresh restarts from 0. The offset is also stored
        // in dataMap so the response can be matched to the page it asked for.
        int pageNumber = isPullToRefresh ? 0 : libraryCategoryModel.getItemList().size();
        String url = Constants.JSON_GET_URL + "users/libraries/" + libraryId + "/categories/" + libraryCategoryModel.getId() + "/library_items/get_library_items.json?" + "limit=" + 200 + "&offset=" + pageNumber;

        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("model", libraryCategoryModel);
        dataMap.put("page", pageNumber);

        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), requestCode,
                new String[1], Cache.responseHandler, mListener, dataMap, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void getLibraryList(ICacheModifiedListener mListener) {
        if (Engage.completeUrl == null)
            return;

        int requestCode = 646;
        String url = Constants.JSON_GET_URL + "users/libraries/get_libraries.json";

        Transaction sTransaction = new Transaction(1, "GET", url, Utility.getCookie(), requestCode, new String[1],
                Cache.responseHandler, mListener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(sTransaction);
    }
    public static void getMediaGalleryFilters(ICacheModifiedListener mListener, String projectId) {
        int requestCode = 650;
        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("projectId", projectId);
        dataMap.put("filterDataChanged", false);
        // A null projectId requests the global "v2/media_gallery/filters.json" instead of a
        // project-scoped one. filterDataChanged always starts as false here.
        String url = new StringBuilder().append(Constants.JSON_GET_URL).append("v2/media_gallery/").append(projectId != null ? projectId + "/" : "").append("filters.json").toString();
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), requestCode, new String[1],
                Cache.responseHandler, mListener, dataMap, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void getMediaGalleryItemRelatedActionsRequest(ICacheModifiedListener mListener, Context context, MediaGalleryItem item) {
        // When offline this returns without queueing anything, so the listener gets no callback.
        if (Utility.isNetworkAvailable(context)) {
            int requestCode = 381;
            String url = new StringBuilder().append(Constants.JSON_GET_URL).append("v2/files/")
                    .append(item.id).append("/user_actions.json").toString();
            Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(),
                    requestCode, null, Cache.responseHandler, mListener, item, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }
    public static void getMediaGalleryItems(ICacheModifiedListener mListener, String conversationId, String nextRequestParams, int sortByPinned, int pageNumber, String selectView) {
        // Without a conversation the request is sent as 562, and when scoped to a conversation it
        // is sent as 564.
        int requestCode = conversationId == null ? 562 : 564;
        String url = new StringBuilder().append(Constants.JSON_GET_URL)
                .append("v2/media_gallery/media.json").append("?page=").append(pageNumber).append("&limit=").append(200).toString();
        if (sortByPinned == 1)
            url += "&sort_by=pinned";
        if (conversationId != null) {
            url += "&conversation_id=" + conversationId;
        }
        if (selectView != null) {
            url += "&refine=" + selectView;
            // The refine view overrides the 562/564 choice made above, so any request with a
            // selectView goes out as 649, whether or not there is a conversation.
            requestCode = 649;
        }
        // nextRequestParams is appended as an already-encoded query fragment. Null or empty adds
        // nothing.
        if (nextRequestParams != null && !nextRequestParams.isEmpty())
            url += "&" + nextRequestParams;

        Transaction transaction;
        if (selectView == null) {
            transaction = new Transaction(1, "GET", url, Utility.getCookie(), requestCode,
                    null, Cache.responseHandler, mListener, pageNumber, 1);
        } else {
            transaction = new Transaction(1, "GET", url, Utility.getCookie(), requestCode,
                    new String[]{selectView}, Cache.responseHandler, mListener, pageNumber, 1);
        }

        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void getMultipleTeamList(ICacheModifiedListener mListener, @NotNull String placement) {

        int requestCode = 697;
        String url = Constants.JSON_GET_URL + "feeds/cc_teams_list.json?id=" + placement;

        Transaction sTransaction = new Transaction(1, "GET", url, Utility.getCookie(), requestCode, new String[]{},
                Cache.responseHandler, mListener, placement, 1);
        TransactionQManager.getInstance().addRoRToQueue(sTransaction);
    }
    public static void getMyChatNotifications(ICacheModifiedListener mListener, int pageNumber) {
        int requestCode = 682;
        // Chats are fetched 50 per page, and the page number is carried as extra data.
        String url = Constants.JSON_GET_URL + "chats/list.json?&page=" + pageNumber + "&limit=" + 50;
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), requestCode,
                new String[1], Cache.responseHandler, mListener, pageNumber, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void getMyLearning(ICacheModifiedListener mListener) {
        int requestCode = 593;
        Transaction sTransaction = new Transaction(1, "GET",Constants.JSON_GET_URL + "v2/learn/my_learning.json",Utility.getCookie(), requestCode,new String[]{},Cache.responseHandler, mListener,null,1);
        TransactionQManager.getInstance().addRoRToQueue(sTransaction);
    }
    public static void getMyNotes(ICacheModifiedListener mListener, int offSet, String selectedDropdownValue) {
        int requestCode = 529;
        String url = Constants.JSON_GET_URL + "v2/notes.json" + "?note_filter=Created By Me" + "&note_sort=" + selectedDropdownValue;

        // Turn the number of notes already loaded into the page to request
        int page = 1;
        if (offSet != 0) {
            // Worked numbers: an offset of 200 gives 200 / 200 + 1 = page 2 with no remainder; an
            // offset of 250 gives page 2, and the remainder of 50 bumps it to page 3. An offset of
            // 0 keeps page 1.
            page = offSet / 200 + 1;
            if (offSet % 200 != 0) {
                page+=1;
            }
        }

        url += "&page=" + page + "&limit=" + 200;

        // The offset is sent as a string parameter alongside the computed page, so both the raw
        // count and the page are available with the request.
        String[] paramsValue = new String[]{Engage.sessionId, "" + offSet, "20", "2", "Y"};

        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), requestCode,
                paramsValue, Cache.responseHandler, mListener, page, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void getMyStaffLearning(ICacheModifiedListener mListener, int pageNumber) {
        int requestCode = 684;
        String url = new StringBuilder().append(Constants.JSON_GET_URL).append("v2/learn/staff_learning.json").append("?limit=").append(50)
                .append("&page=").append(String.valueOf(pageNumber)).toString();
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), requestCode,
                new String[1], Cache.responseHandler, mListener, pageNumber, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void getMyTranscripts(ICacheModifiedListener mListener, int pageNumber) {
        int requestCode = 662;
        String url = new StringBuilder().append(Constants.JSON_GET_URL).append("v2/learn/transcripts.json?user_id=")
                .append(Engage.felixId).append("&page=").append(String.valueOf(pageNumber))
                .append("&per_page=")
                .append(50)
                .toString();
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), requestCode,
                new String[1], Cache.responseHandler, mListener, pageNumber, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void getNavigateTopOrgChart(ICacheModifiedListener mListener) {

        int requestCodeNUL = 686;
        String urlNUL = Constants.JSON_GET_URL + "v2/users/top_org_chart.json";
        String[] paramsValue = new String[]{};
        Transaction transactionNUL = new Transaction(1, "GET", urlNUL, Utility.getCookie(), requestCodeNUL,
                paramsValue, Cache.responseHandler, mListener, "0", 1);
        TransactionQManager.getInstance().addRoRToQueue(transactionNUL);
    }
    public static void getNoteDetail(@Nullable ICacheModifiedListener mListener, @NotNull String noteId, boolean isDraft) {
        if (Engage.completeUrl == null)
            return;
        int requestCode = 532;
        String url = Constants.JSON_GET_URL + "v2/notes/" + noteId+".json";
        Transaction sTransaction = new Transaction(1, "GET", url, Utility.getCookie(), requestCode,
                new String[1], Cache.responseHandler, mListener, isDraft, 1);
        TransactionQManager.getInstance().addRoRToQueue(sTransaction);
    }
    public static void getNoteShareUser(ICacheModifiedListener mListener, @NotNull String noteId) {

        int requestCode = 549;
        String url = Constants.JSON_GET_URL + "v2/notes/" + noteId + "/collaborators.json";

        Transaction sTransaction = new Transaction(1, "GET", url, Utility.getCookie(), requestCode, new String[]{},
                Cache.responseHandler, mListener, noteId, 1);
        TransactionQManager.getInstance().addRoRToQueue(sTransaction);
    }
    public static void getOCGroupInviteColleagueRequest(ICacheModifiedListener mListener, Context context, Project groupItem) {
        // Nothing is queued while JSON_GET_URL is null. groupItem must be non-null, since its id
        // is read to build the URL.
        if(Constants.JSON_GET_URL == null)
            return ;

        int requestCode = 272;
        String url = Constants.JSON_GET_URL + "conversations/" + groupItem.id+"/settings.json";


        Transaction sTransaction = new Transaction(1, "GET", url, Utility.getCookie(), requestCode,
                new String[]{},Utility.getresponseHandler(), mListener, groupItem, 1);
        TransactionQManager.getInstance().addRoRToQueue(sTransaction);
    }
    public static void getOfficeLocation(ICacheModifiedListener mListener, int page,String idExcludeStr) {
        int requestCode = 459;
        // idExcludeStr is taken as a ready-made query fragment and is added only when non-null. It
        // is also passed on as the only parameter value.
        String url = Constants.JSON_GET_URL + "v2/office_locations/get_office_location_list.json" + "?limit=" + Constants.LOCATION_LIMIT_SIZE
                + "&page=" + page + (idExcludeStr != null ? "&" + idExcludeStr : "");
        Transaction sTransaction = new Transaction(1, "GET", url, Utility.getCookie(), requestCode,
                new String[]{idExcludeStr}, Cache.responseHandler, mListener, page, 1);
        TransactionQManager.getInstance().addRoRToQueue(sTransaction);
    }
    public static void getOfficeLocationDetails(ICacheModifiedListener mListener, String officeLocationId) {
           int requestCode = 460;
           String url = Constants.JSON_GET_URL + "v2/office_locations/get_office_location_details?id=" +officeLocationId;
           Transaction sTransaction = new Transaction(1, "GET", url, Utility.getCookie(), requestCode,
                   null, Cache.responseHandler, mListener, null, 1);
           TransactionQManager.getInstance().addRoRToQueue(sTransaction);
    }
    public static void getOfficeLocationDetailsWithSection(ICacheModifiedListener mListener, String officeLocationId) {
        int requestCode = 501;
        String url = new StringBuilder().append(Constants.JSON_GET_URL).append("v2/office_locations/get_office_location_details?id=").append(officeLocationId)
                .append("&showSections=true").toString();
        Transaction sTransaction = new Transaction(1, "GET", url, Utility.getCookie(), requestCode,
                null, Cache.responseHandler, mListener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(sTransaction);
    }
    public static void getOfficeLocationLite(ICacheModifiedListener mListener, int page) {
             int requestCode = 469;
            String url = new StringBuilder().append(Constants.JSON_GET_URL)
                    .append("v2/office_locations/get_list_with_search.json?limit=")
                    .append(Constants.LOCATION_LITE_LIMIT_SIZE).append("&page=").append(page).toString();
            Transaction sTransaction = new Transaction(1, "GET", url, Utility.getCookie(), requestCode,
                    null, Cache.responseHandler, mListener, page, 1);
            TransactionQManager.getInstance().addRoRToQueue(sTransaction);
    }
    public static void getOtherLearning(ICacheModifiedListener mListener, String profileId) {
        int requestCode = 598;
        Transaction sTransaction = new Transaction(1, "GET",Constants.JSON_GET_URL + "v2/learn/my_learning/profile_courses.json?profile_id=" + profileId + "&loc=P" ,Utility.getCookie(), requestCode,new String[]{},Cache.responseHandler, mListener,null,1);
        TransactionQManager.getInstance().addRoRToQueue(sTransaction);
    }
    public static void getPendingToDoListOther(ICacheModifiedListener mListener, String shareUserId) {

        int requestCode = 453;

        String[] paramsValue = new String[]{Engage.sessionId};

        String url = Constants.JSON_GET_URL + "todos/pending.json";
        url += "?share_user_id=" + shareUserId;

        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), requestCode,
                paramsValue, Cache.responseHandler, mListener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void getPendingTodoList(boolean isForceRefresh, ICacheModifiedListener mListener) {

        int requestCode = 162;

        String[] paramsValue = new String[]{Engage.sessionId};

        // The force-refresh flag is added only when true. Otherwise the plain pending list is
        // requested.
        String url = Constants.JSON_GET_URL + "todos/pending.json" + (isForceRefresh ? "?is_force_refresh=true" : "");

        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), requestCode,
                paramsValue, Cache.responseHandler, mListener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void getPinnedActiveConvRequest(ICacheModifiedListener mListener, Context context, IHttpTransactionListener hListener, boolean istoDownload) {
        if(Constants.JSON_GET_URL == null)
            return ;


        int requestCode = 691;
        String url = Constants.JSON_GET_URL + "chats/consolidate_list.json?include_inbox=true&limit=50";


        Transaction sTransaction = new Transaction(1, "GET", url, Utility.getCookie(), requestCode,
                new String[]{}, hListener, mListener, istoDownload, 1);
        // Unlike most requests here, the response goes to the caller's hListener instead of
        // Cache.responseHandler.
        TransactionQManager.getInstance().addRoRToQueue(sTransaction);

        // Mark the inbox request as sent
        Cache.inboxRequestResponse = 1;
    }
    public static void getPinnedNotes(ICacheModifiedListener mListener, int offSet, String selectedDropdownValue) {
        int requestCode = 530;
        String url = Constants.JSON_GET_URL + "v2/notes.json" + "?note_filter=Pinned By Me" + "&note_sort=" + selectedDropdownValue;
        // Turn the number of notes already loaded into the page to request
        int page = 1;
        if (offSet != 0) {
            // Same paging as getMyNotes: 200 items loaded gives page 2, 250 gives page 3, 0 stays
            // on page 1. The 200 here must match the limit sent below.
            page = offSet / 200 + 1;
            if (offSet % 200 != 0) {
                page+=1;
            }
        }
        url += "&page=" + page + "&limit=" + 200;
        String[] paramsValue = new String[]{Engage.sessionId, "" + offSet, "20", "2", "Y"};
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), requestCode,
                paramsValue, Cache.responseHandler, mListener, page, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void getPinnedTracker(@NotNull ICacheModifiedListener mListener, int pageNumber) {
        int requestCode = 576;
        String filterBy;
        String orderBy;
        // A trackerFilter of 0 sorts ascending by name. Any other value sorts descending by last
        // activity.
        if (ConfigurationCache.trackerFilter == 0) {
            orderBy = "A";
            filterBy = "name";
        } else {
            orderBy = "D";
            filterBy = "last_activity";
        }
        String url = Constants.JSON_GET_URL + "v2/trackers.json?" + "&order=" + orderBy + "&order_by=" + filterBy + "&filter=pinned&status=active&page=" + pageNumber + "&limit=" + 200;
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), requestCode,
                new String[]{}, Cache.responseHandler, mListener, pageNumber, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void getPodCastMetaData(String postId) {
        String postMetaUrl = Constants.JSON_GET_URL + "posts/" + postId + "/get_post_voice_data.json";
        Transaction transaction = new Transaction(1, "GET", postMetaUrl, Utility.getCookie(),
                495, new String[]{}, Cache.responseHandler, (ICacheModifiedListener) BaseActivity.getBaseInstance().get(), "POSTCATEGORY", 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void getPostCategories(ICacheModifiedListener mListener) {
        int requestCode = 658;
        String url = Constants.JSON_GET_URL + "posts/get_post_categories.json";
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), requestCode, new String[1],
                Cache.responseHandler, mListener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getPostReviewHistory(ICacheModifiedListener listener, String contentId) {
        String[] extraParams = new String[0];
        String url = String.format("%sposts/%s/review_history.json", Constants.JSON_GET_URL, contentId);
        String cookie = Utility.getCookie();
        // contentId fills the URL path and is also passed as the transaction object.
        Transaction tx = new Transaction(1, "GET", url, cookie, 679, extraParams, Cache.responseHandler, listener, contentId, 1);
        TransactionQManager.getInstance().addRoRToQueue(tx);
    }
    public static void getPostReviewSettingsRequest(ICacheModifiedListener listener, Context context, int latestCount, String conversationId, String feedTypeID) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(Constants.JSON_GET_URL);
        urlBuilder.append("posts/");
        urlBuilder.append(conversationId);
        urlBuilder.append("/get_review_settings.json?feed_id=");
        urlBuilder.append(feedTypeID);
        String url = urlBuilder.toString();
        String cookie = Utility.getCookie();
        // feedTypeID is appended to feed_id as given.
        Transaction tx = new Transaction(1, "GET", url, cookie, 681, new String[1], Cache.responseHandler, listener, conversationId, 1);
        TransactionQManager.getInstance().addRoRToQueue(tx);
    }
    public static void getProjectPostsOrWikis(ICacheModifiedListener listener, String contentId, Context context, int type, int offset, int limit) {
        String extraInfo = "";
        StringBuilder urlBuilder;
        // Types are handled in pairs that share a URL shape. Any other type leaves the URL as the
        // empty string but still queues the request. In the first three shapes offset is sent as
        // "page". In the v2 wikis shape it is sent as "offset".
        switch (type) {
            case 176:
            case 182:
                urlBuilder = new StringBuilder();
                urlBuilder.append(Constants.JSON_GET_URL);
                urlBuilder.append("posts.json");
                urlBuilder.append("?all_post=T");
                urlBuilder.append("&conversation_id=");
                urlBuilder.append(contentId);
                urlBuilder.append("&page=").append(offset);
                urlBuilder.append("&limit=").append(limit);
                urlBuilder.append("&allowEmoji=").append(true);
                extraInfo = urlBuilder.toString();
                break;
            case 177:
            case 180:
                urlBuilder = new StringBuilder();
                urlBuilder.append(Constants.JSON_GET_URL);
                urlBuilder.append("wikis.json");
                urlBuilder.append("?page=").append(offset);
                urlBuilder.append("&limit=").append(limit);
                extraInfo = urlBuilder.toString();
                break;
            case 178:
            case 179:
                urlBuilder = new StringBuilder();
                urlBuilder.append(Constants.JSON_GET_URL);
                urlBuilder.append("posts.json");
                urlBuilder.append("?all_post=T");
                urlBuilder.append("&page=").append(offset);
                urlBuilder.append("&limit=").append(limit);
                urlBuilder.append("&allowEmoji=").append(true);
                extraInfo = urlBuilder.toString();
                break;
            case 175:
            case 181:
                urlBuilder = new StringBuilder();
                urlBuilder.append(Constants.JSON_GET_URL);
                urlBuilder.append("v2/wikis.json?mode=all&project_id=");
                urlBuilder.append(contentId);
                urlBuilder.append("&limit=");
                urlBuilder.append(limit);
                urlBuilder.append("&offset=");
                urlBuilder.append(offset);
                extraInfo = urlBuilder.toString();
                break;
        }
        String cookie = Utility.getCookie();
        // The incoming type is reused as the request code. The fields carry the session id,
        // contentId and offset as a string.
        Transaction transaction = new Transaction(1, "GET", extraInfo, cookie, type, new String[]{Engage.sessionId, contentId, offset + ""}, Cache.responseHandler, listener, contentId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void getQuizPlayer(ICacheModifiedListener listener, String quizId, int page, Context context, String type, boolean isAudiencePage) {
        // When the network is unavailable nothing is queued, and the listener gets no call from
        // this method.
        if (Utility.isNetworkAvailable(context)) {
            String url = new StringBuffer()
                    .append(Constants.JSON_GET_URL)
                    .append(type.equalsIgnoreCase("QZ") ? "v2/quiz/" : "v2/survey/").append(quizId)
                    .append(isAudiencePage ? "/audience.json?limit=20&page=" : "/players.json?limit=20&page=").append("" + page)
                    .toString();

            String cookie = Utility.getCookie();
            Transaction tx = new Transaction(1, "GET", url, cookie, 394, null,
                    Cache.responseHandler, listener, null, 1);
            // The page number is attached after construction as extraInfo, alongside the page in
            // the URL.
            tx.extraInfo = page;
            TransactionQManager.getInstance().addRoRToQueue(tx);
        }
    }
    public static void getRecentDirectMessagesRequest(ICacheModifiedListener listener, Context context, String[] recentDmList) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(Constants.JSON_GET_URL);
        urlBuilder.append("feeds/direct_messages/check_append_msg.json");
        String str = urlBuilder.toString();
        String cookie = Utility.getCookie();
        // The same recentDmList array is sent as the POST params and also passed as the
        // transaction object.
        Transaction transaction = new Transaction(1, "POST", str, cookie, 422, recentDmList, Cache.responseHandler, listener, recentDmList, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void getRecentSearch(ICacheModifiedListener listener) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(Constants.JSON_GET_URL);
        urlBuilder.append("v2/get_saved_and_recent_searches.json");
        String str = urlBuilder.toString();
        String cookie = Utility.getCookie();
        Transaction tx = new Transaction(1, "GET", str, cookie, 702, new String[0], Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(tx);
    }
    public static void getRecentStatusList(ICacheModifiedListener listener) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(Constants.JSON_GET_URL);
        urlBuilder.append("v2/custom_status.json");
        String str = urlBuilder.toString();
        String cookie = Utility.getCookie();
        Transaction transaction = new Transaction(1, "GET", str, cookie, 580, new String[0], Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void getRecommendedLearning(ICacheModifiedListener listener) {
        String[] data = new String[]{};
        StringBuilder sb = new StringBuilder();
        sb.append(Constants.JSON_GET_URL)
                .append("v2/learn/my_learning.json");
        String url = sb.toString();
        String cookie = Utility.getCookie();
        Transaction transaction = new Transaction(1, "GET", url, cookie, 597, data, Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void getResourceReservationList(ICacheModifiedListener listener) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(Constants.JSON_GET_URL);
        urlBuilder.append("events/get_company_resources.json?scope=company_resources&with_location=true");
        String str = urlBuilder.toString();
        String cookie = Utility.getCookie();
        Transaction tx = new Transaction(1, "GET", str, cookie, 698, new String[0], Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(tx);
    }
    public static void getReviewVoteList(ICacheModifiedListener listener, String msgId, int type, int position) {
        String[] extraParams = {msgId};
        StringBuilder sb = new StringBuilder();
        sb.append(Constants.JSON_GET_URL)
                .append("v2/learn/reviews/")
                .append(msgId)
                .append("/votings.json?vote=")
                .append(type);
        String url = sb.toString();
        String cookie = Utility.getCookie();
        // A vote type of 1 selects one request code; any other value selects the second. The same
        // type is also sent as the "vote" query value.
        Transaction tx = new Transaction(1, "GET", url, cookie,
                type == 1 ? 631 : 632,
                extraParams, Cache.responseHandler, listener, position, 1);
        TransactionQManager.getInstance().addRoRToQueue(tx);
    }
    public static void getSearchTaskList(ICacheModifiedListener listener, String searchString, String projectId, boolean isGlobalSearch) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(Constants.JSON_GET_URL);
        urlBuilder.append("tasks/new_index.json?query=");
        urlBuilder.append(searchString);
        urlBuilder.append("&global_like_search=Y");
        String str = urlBuilder.toString();

        // When isGlobalSearch is true, the URL built above is replaced by the one scoped to
        // projectId. projectId is read only on this path.
        if (isGlobalSearch) {
            urlBuilder = new StringBuilder();
            urlBuilder.append(Constants.JSON_GET_URL);
            urlBuilder.append("projects/");
            urlBuilder.append(projectId);
            urlBuilder.append("/tasks/new_index.json?query=");
            urlBuilder.append(searchString);
            urlBuilder.append("&global_like_search=Y");
            str = urlBuilder.toString();
        }

        String cookie = Utility.getCookie();
        // searchString is passed as the transaction object under the key "searchString",
        // separately from the URL.
        Map<String, String> reqObject = new HashMap<>();
        reqObject.put("searchString", searchString);

        Transaction transaction = new Transaction(1, "GET", str, cookie, 326, new String[1], Cache.responseHandler, listener, reqObject, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void getSessionOfficeLocations(ICacheModifiedListener listener) {
        String[] data = new String[]{};
        StringBuilder sb = new StringBuilder();
        sb.append(Constants.JSON_GET_URL)
                .append("office_locations.json?lite=true");
        String url = sb.toString();
        String cookie = Utility.getCookie();
        Transaction transaction = new Transaction(1, "GET", url, cookie, 670, data, Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void getSharedNotes(ICacheModifiedListener listener, int latestCount, String order) {
        int pg = 1;
        String url = new StringBuilder()
                .append(Constants.JSON_GET_URL)
                .append("v2/notes.json?note_filter=Shared With Me")
                .append("&note_sort=")
                .append(order).toString();

        // Turns a count of notes already loaded into the next page number, with a fixed page size
        // of 200. A count of 0 gives page 1, 200 gives page 2, and 250 gives page 3, because any
        // remainder adds one more page.
        if (latestCount != 0) {
            int val = latestCount / 200;
            pg = val + 1;
            if (latestCount % 200 != 0) {
                pg += 1;
            }
        }
        url = url.concat("&page=").concat(String.valueOf(pg)).concat("&limit=").concat(String.valueOf(200));

        String[] data = new String[]{Engage.sessionId, "" + latestCount, "20", "2", "Y"};
        String cookie = Utility.getCookie();
        // pg is passed with the request, so the page number computed above travels with it.
        Transaction tx = new Transaction(1, "GET", url, cookie, 531, data, Cache.responseHandler, listener, pg, 1);
        TransactionQManager.getInstance().addRoRToQueue(tx);
    }
    public static void getSubWikisById(ICacheModifiedListener listener, String wikiId, Context context, int index, int subIndex) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(Constants.JSON_GET_URL);
        urlBuilder.append("v2/wikis/get_children_wikis.json?hierarchy=lru&parent_id=");
        urlBuilder.append(wikiId);
        urlBuilder.append("&mode=all");
        String str = urlBuilder.toString();

        // Only the index is sent as a field. wikiId goes both into the URL and into extraInfo.
        String[] fields = new String[]{"" + index};
        // Nothing is queued when the network is unavailable.
        if (Utility.isNetworkAvailable(context)) {
            String cookie = Utility.getCookie();
            Transaction transaction = new Transaction(1, "GET", str, cookie, 384, fields, Cache.responseHandler, listener, null, 1);
            transaction.extraInfo = wikiId;
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }
    public static void getTeamLearning(ICacheModifiedListener listener, String tid) {
        String[] data = new String[]{};
        StringBuilder sb = new StringBuilder();
        sb.append(Constants.JSON_GET_URL)
                .append("v2/learn/teams/")
                .append(tid)
                .append("/courses.json");
        String url = sb.toString();
        String cookie = Utility.getCookie();
        Transaction transaction = new Transaction(1, "GET", url, cookie, 599, data, Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void getTeamTracker(@NotNull ICacheModifiedListener listener, int offset, String conversationId, int type) {
        String order = "";
        String orderBy = "";

        // A type of 0 sorts by name with order "A". Any other value sorts by last_activity with
        // order "D". The page size is fixed at 200.
        if (type == 0) {
            order = "A";
            orderBy = "name";
        } else {
            order = "D";
            orderBy = "last_activity";
        }

        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(Constants.JSON_GET_URL);
        urlBuilder.append("v2/trackers.json?&order=");
        urlBuilder.append(order);
        urlBuilder.append("&order_by=");
        urlBuilder.append(orderBy);
        urlBuilder.append("&status=active");
        urlBuilder.append("&page=");
        urlBuilder.append(offset);
        urlBuilder.append("&limit=");
        urlBuilder.append(200);
        urlBuilder.append("&conversation_id=");
        urlBuilder.append(conversationId);
        String url = urlBuilder.toString();

        String cookie = Utility.getCookie();
        String args[] = new String[]{};
        // offset goes both into the URL as "page" and into the transaction.
        Transaction transaction = new Transaction(1, "GET", url, cookie, 577, args, Cache.responseHandler, listener, offset, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void getTempMediaGalleryItems(ICacheModifiedListener listener, String limit, String searchString, String position, int baseToStart, int offset) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(Constants.JSON_GET_URL);
        urlBuilder.append("v2/media_gallery/media.json");
        urlBuilder.append("?page=").append(offset);
        urlBuilder.append("&limit=").append(200);
        String url = urlBuilder.toString();

        // Only a baseToStart of exactly 1 adds pinned sorting. The page size is fixed at 200
        // whatever the arguments.
        if (baseToStart == 1) {
            url = url.concat("&sort_by=" + "pinned");
        }
        // The value of limit is sent as conversation_id, not as a page size.
        if (limit != null) {
            url = url.concat("&conversation_id=".concat(limit));
        }
        // searchString is appended after a bare '&', so it must already be in "key=value" form. An
        // empty or null value adds nothing.
        if (searchString != null && !searchString.isEmpty()) {
            url = url.concat("&" + searchString);
        }
        if (position != null && !position.isEmpty()) {
            url = url.concat("&mlink=".concat(position));
        }

        String cookie = Utility.getCookie();
        Transaction transaction = new Transaction(1, "GET", url, cookie, 565, null, Cache.responseHandler, listener, offset, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void getToDoShareUserRequest(ICacheModifiedListener listener) {
        // The flag is set before the request is queued, whatever the outcome of the request.
        ToDosCache.isShareUserReqSend = true;
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(Constants.JSON_GET_URL);
        urlBuilder.append("todos/get_shared_to.json");
        String str = urlBuilder.toString();
        String cookie = Utility.getCookie();
        Transaction transaction = new Transaction(1, "GET", str, cookie, 452, new String[0], Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void getTrackerDetails(ICacheModifiedListener listener, String trackerId) {
        StringBuilder sb = new StringBuilder();
        sb.append(Constants.JSON_GET_URL)
                .append("v2/trackers/")
                .append(trackerId)
                .append(".json");
        String url = sb.toString();
        String cookie = Utility.getCookie();
        Transaction transaction = new Transaction(1, "GET", url, cookie, 578, new String[0], Cache.responseHandler, listener, trackerId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void getTranscriptTemplates(ICacheModifiedListener listener) {
        StringBuilder sb = new StringBuilder();
        sb.append(Constants.JSON_GET_URL)
                .append("v2/learn/transcript_templates.json?user_id=")
                .append(Engage.felixId);
        String url = sb.toString();
        String cookie = Utility.getCookie();
        Transaction transaction = new Transaction(1, "GET", url, cookie, 663, new String[1], Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void getUnreadDirectMessageRequest(ICacheModifiedListener listener) {
        int startFrom = FeedsCache.unreadDirectMessagesList.size();
        // startFrom is the number of unread direct messages already cached. It drives both the URL
        // and the fields sent below. With 0 cached the URL ends "?all_comments=N&filter=U". With 1
        // cached it ends "&offset=1&filter=U". With 5 cached it ends "&updated_from=<updatedAt of
        // the 5th item>&offset=5&filter=U".
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(Constants.JSON_GET_URL);
        urlBuilder.append("feeds/direct_messages.json?all_comments=N");
        String url = urlBuilder.toString();
        if (startFrom != 0) {
            if (startFrom != 0) {
                // updated_from is added only when at least two messages are cached. It uses the
                // last cached item, so the list order decides which timestamp is sent.
                if (startFrom > 1) {
                    // Needs at least two cached items; startFrom - 1 indexes the last one.
                    String updatedAt = FeedsCache.unreadDirectMessagesList.get(startFrom - 1).updatedAt;
                    url = url.concat("&updated_from=" + updatedAt);
                }
            }
            urlBuilder = new StringBuilder();
            urlBuilder.append(url);
            urlBuilder.append("&offset=");
            urlBuilder.append(startFrom);
            url = urlBuilder.toString();
        } else {
            urlBuilder = new StringBuilder();
            urlBuilder.append(url);
            url = urlBuilder.toString();
        }
        urlBuilder = new StringBuilder();
        urlBuilder.append(url);
        // The unread filter is appended on every path, after any offset, so it is always the last
        // parameter.
        urlBuilder.append("&filter=U");
        url = urlBuilder.toString();

        String[] fields = new String[]{Engage.sessionId, "" + startFrom, "20", "2", "Y"};
        String cookie = Utility.getCookie();
        Transaction tx = new Transaction(1, "GET", url, cookie, 301, fields, Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(tx);
    }
    public static void getUserNotificationSettingRequest(ICacheModifiedListener listener, String[] params) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(Constants.JSON_GET_URL);
        urlBuilder.append("v2/users/notifications/get_settings.json");
        String str = urlBuilder.toString();
        String cookie = Utility.getCookie();
        // The caller's params are sent as the POST body fields as given.
        Transaction transaction = new Transaction(1, "POST", str, cookie, 417, params, Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    /**
     * Reportees and siblings are requested together, 50 of each. siblings_offset is always 0 here.
     * The first page (offset 0) uses a different request code from later pages.
     */
    public static void getUserOrgChart(ICacheModifiedListener listener, String userId, int offset) {
        StringBuilder sb = new StringBuilder();
        sb.append(Constants.JSON_GET_URL)
                .append("v2/users/")
                .append(userId)
                .append("/get_reportees.json")
                .append("?limit=").append(50).append("&offset=").append(offset)
                .append("&send_siblings=true&siblings_limit=").append(50).append("&siblings_offset=0");
        String url = sb.toString();
        String cookie = Utility.getCookie();
        Transaction transaction = new Transaction(1, "GET", url, cookie, offset == 0 ? 685 :
                690, new String[0], Cache.responseHandler, listener, userId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void getUserSiblingOrgChart(ICacheModifiedListener listener, String userId, int offset) {
        StringBuilder sb = new StringBuilder();
        sb.append(Constants.JSON_GET_URL);
        // With offset 0, only the first page of reportees is requested. Any other offset moves
        // siblings paging instead, and the reportees offset is left out of the URL.
        if(offset == 0){
            sb.append("v2/users/")
                    .append(userId)
                    .append("/get_reportees.json?limit=").append(50);
            sb.append("&offset=").append(offset);
        }else {
            sb.append("v2/users/")
                    .append(userId)
                    .append("/get_reportees.json?send_siblings=true&siblings_limit=").append(50);
            sb.append("&siblings_offset=").append(offset);
        }

        String url = sb.toString();
        String cookie = Utility.getCookie();
        // The request code follows the same rule as the URL: one code for offset 0, another for
        // any other offset.
        Transaction transaction = new Transaction(1, "GET", url, cookie, offset == 0 ? 692 :
                693, new String[0], Cache.responseHandler, listener, userId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void getVaultData(ICacheModifiedListener listener, @NotNull String folderId, int offset) {
        // folderId is sent both in the URL and as the only field. offset is used as the page
        // number with a page size of 10.
        String args[] = new String[]{folderId};
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(Constants.JSON_GET_URL);
        urlBuilder.append("v2/vaults.json?fid=");
        urlBuilder.append(folderId);
        urlBuilder.append("&page=");
        urlBuilder.append(offset);
        urlBuilder.append("&limit=");
        urlBuilder.append(10);
        String url = urlBuilder.toString();

        String cookie = Utility.getCookie();
        Transaction transaction = new Transaction(1, "GET", url, cookie, 674, args, Cache.responseHandler, listener, offset, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    /**
     * The URL is chosen in two stages. A base URL is built from folderId. Then, only when the
     * network is available, it may be replaced. The order of checks is project level first, then a
     * non-empty nextFolderId, then the ALL_WIKIS_ID case. A null folderId throws at the first
     * check.
     */
    public static void getWikisById(ICacheModifiedListener listener, String folderId, String nextFolderId, Context context, int offset, int folderPosition, boolean isProjectLevel) {
        String extraData = "";
        StringBuilder urlBuilder;

        // The recent-wikis mode is sent without limit or offset.
        if (folderId.equalsIgnoreCase(Constants.RECENT_WIKI_ID)) {
            urlBuilder = new StringBuilder();
            urlBuilder.append(Constants.JSON_GET_URL);
            urlBuilder.append("v2/wikis.json?&hierarchy=lru&mode=");
            urlBuilder.append(folderId);
            extraData = urlBuilder.toString();
        } else {
            urlBuilder = new StringBuilder();
            urlBuilder.append(Constants.JSON_GET_URL);
            urlBuilder.append("v2/wikis.json?mode=");
            urlBuilder.append(folderId);
            urlBuilder.append("&limit=");
            urlBuilder.append(Constants.WIKIS_LIMIT);
            urlBuilder.append("&hierarchy=lru&offset=");
            urlBuilder.append(offset);
            extraData = urlBuilder.toString();
        }

        String str = extraData;
        // The fields carry offset and nextFolderId for every branch, even when the URL does not
        // use nextFolderId.
        String[] fields = new String[]{"" + offset, nextFolderId};
        if (Utility.isNetworkAvailable(context)) {
            int paramType;
            // The project-level branch treats folderId as a project id and ignores nextFolderId.
            if (isProjectLevel) {
                paramType = 384;

                StringBuilder sb = new StringBuilder();
                sb.append(Constants.JSON_GET_URL)
                        .append("v2/wikis.json?mode=all&project_id=")
                        .append(folderId);
                sb.append("&hierarchy=lru&limit=").append(Constants.WIKIS_LIMIT).append("&offset=").append(offset);
                str = sb.toString();
            } else if (nextFolderId != null && !nextFolderId.isEmpty()) {
                paramType = 389;

                String subUrl;
                // As in the base URL, the recent mode omits limit and offset.
                if (folderId.equalsIgnoreCase(Constants.RECENT_WIKI_ID)) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(Constants.JSON_GET_URL)
                            .append("v2/wikis.json?mode=")
                            .append(folderId);
                    sb.append("").append("&hierarchy=lru").append("&project_id=").append(nextFolderId);
                    subUrl = sb.toString();
                } else {
                    StringBuilder sb = new StringBuilder();
                    sb.append(Constants.JSON_GET_URL)
                            .append("v2/wikis.json?mode=").append(folderId);
                    sb.append("&hierarchy=lru&project_id=").append(nextFolderId);
                    sb.append("&limit=").append(Constants.WIKIS_LIMIT);
                    sb.append("&offset=").append(offset);

                    subUrl = sb.toString();
                }
                str = subUrl;
            } else {
                paramType = 384;

                // Any other folderId keeps the base URL built above.
                if (folderId.equalsIgnoreCase(Constants.ALL_WIKIS_ID)) {
                    str = Constants.JSON_GET_URL + "v2/wikis/conversation_for_tree.json?limit=" + Constants.WIKIS_LIMIT + "&offset=" + offset;
                }
            }

            String cookie = Utility.getCookie();
            Transaction transaction = new Transaction(1, "GET", str, cookie, paramType, fields, Cache.responseHandler, listener, null, 1);
            // folderId is attached as extraInfo on every branch.
            transaction.extraInfo = folderId;
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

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

    public static void saveFeedSetting(ICacheModifiedListener listener, String isTopicsEnabled, String isNewThreadsEnabled,
                                       String isRepliesEnabled, String isLikesEnabled, String isMessageEnabled, String isCommentsEnabled,
                                       String isGreetingsEnabled, String isAnnouncementEnabled, String isEngageAlertEnabled)
    {
        String isFromRecommend = "", isWMFRecomView = "";
        // The two feed-view flags are sent only to servers that pass the 16.0 check. Otherwise
        // they stay empty strings, so params1 always has 11 entries in fixed positions.
        if (Utility.isServerVersion16_0((Context) BaseActivity.getBaseInstance().get())) {
            // Appending to "" turns the config value into its string form.
            isFromRecommend = isFromRecommend+ConfigurationCache.isFeedRecommendedView;
            isWMFRecomView = isWMFRecomView+ConfigurationCache.isFeedMarkAsReadInScroll;
        }
        // The order of params1 is positional and must match what request 588 expects.
        String[] params1 = { isTopicsEnabled, isNewThreadsEnabled, isRepliesEnabled, isLikesEnabled, isMessageEnabled, isCommentsEnabled, isGreetingsEnabled, isAnnouncementEnabled, isEngageAlertEnabled, isFromRecommend, isWMFRecomView };
        String urlFeedSettingEnable = Constants.JSON_GET_URL + "v2/feeds/save_settings.json";
        Transaction transactionFeedSettingToggle = new Transaction(1, "POST", urlFeedSettingEnable, Utility.getCookie(), 588, params1, Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transactionFeedSettingToggle);
    }
    public static void saveUnreadTabConfiguration(ICacheModifiedListener listener, String groupType)
    {
        String[] params1 = { groupType };
        String urlFeedSettingEnable = Constants.JSON_GET_URL + "v2/feeds/save_unread_feed_appearence.json";
        // groupType is sent in the body and also returned as the extra object.
        Transaction transactionUnreadFeedSetting = new Transaction(1, "PUT", urlFeedSettingEnable, Utility.getCookie(), 587, params1, Cache.responseHandler, listener, groupType, 1);
        TransactionQManager.getInstance().addRoRToQueue(transactionUnreadFeedSetting);
    }
    public static void searchAdvancedDocsRequest(ICacheModifiedListener listener, int requestID,
                                                 String searchText, Context context, String docsFolderId, boolean isSelectedShareID) {
        // With no network nothing is queued and the listener is never called.
        if (Utility.isNetworkAvailable(context)) {
            // A folder id of "0" searches all files with a limit of 50. Any other id searches
            // inside that folder, newest first. docsFolderId must not be null.
            String requestUrl = docsFolderId.equalsIgnoreCase("0") ?
                    Constants.JSON_GET_URL + "files.json" + "?search=" + searchText + "&limit=50" :
                    Constants.JSON_GET_URL + "folders/" + docsFolderId + "/files.json" + "?include_folders" +
                            "=1&list_view=1&order_by=updated_at&order=desc" + "&search=" + searchText;

            HashMap<String, Object> transactionMap=new HashMap<>();
            transactionMap.put("isShareFlow",isSelectedShareID);
            transactionMap.put("searchString",searchText);
            transactionMap.put("searchDocID", docsFolderId);
            Transaction docSearchTransaction = new Transaction(1, "GET", requestUrl, Utility.getCookie(), requestID, new String[1], Cache.responseHandler, listener, transactionMap);
            TransactionQManager.getInstance().addRoRToQueue(docSearchTransaction);

        }
    }
    public static void searchAdvancedDocsRequestPage(ICacheModifiedListener listener, int requestID,
                                                     String searchText, Context context, String docsFolderId, boolean isSelectedShareID, int pageNo) {
        if (Utility.isNetworkAvailable(context)) {
            String requestUrl = docsFolderId.equalsIgnoreCase("0") ?
                    Constants.JSON_GET_URL + "files.json" + "?search=" + searchText :
                    Constants.JSON_GET_URL + "folders/" + docsFolderId + "/files.json" + "?include_folders" +
                            "=1&list_view=1&order_by=updated_at&order=desc" + "&search=" + searchText;

            // Both URL forms already contain '?', so the paging part is joined with '&'.
            requestUrl += "&limit=50&page="+pageNo;
            HashMap<String, Object> transactionMap=new HashMap<>();
            transactionMap.put("isShareFlow",isSelectedShareID);
            transactionMap.put("searchString",searchText);
            transactionMap.put("searchDocID", docsFolderId);
            Transaction docSearchTransaction = new Transaction(1, "GET", requestUrl, Utility.getCookie(), requestID, new String[1], Cache.responseHandler, listener, transactionMap);
            TransactionQManager.getInstance().addRoRToQueue(docSearchTransaction);

        }
    }
    public static void searchAdvancedTaskRequest(ICacheModifiedListener listener, int tabID, String status, int page,
                                                 String searchText, String projectID) {
        String taskUrl = "";
        // projectID must not be null. Blank or whitespace means search tasks across all projects.
        if (projectID.trim().length() == 0) {
            taskUrl = Constants.JSON_GET_URL + "tasks/new_index.json";
        } else {
            taskUrl = Constants.JSON_GET_URL + "projects/" + projectID + "/" + "tasks/new_index.json";
        }

        // Page size is fixed at 50 per page.
        taskUrl = taskUrl + "?filter=" + status + "&limit=" + 50 + "&page=" + page + "&global_like_search=Y";
        taskUrl = taskUrl + "&query=" + searchText;

        HashMap<String, String> transactionMap=new HashMap<>();
        transactionMap.put("bucket",status);
        transactionMap.put("searchString",searchText);
        Transaction taskTransaction = new Transaction(1, "GET", taskUrl, Utility.getCookie(), tabID, new String[1], Cache.responseHandler, listener, transactionMap);
        TransactionQManager.getInstance().addRoRToQueue(taskTransaction);
    }
    public static void searchCompanyPages(ICacheModifiedListener listener, int page, String key) {
        HashMap<String, Object> eventMap = new HashMap<String, Object>();
        eventMap.put("text", key);
        eventMap.put("page", page);
        // The keyword goes into the URL as given. The page size is 50.
        String url = Constants.JSON_GET_URL + "v2/search.json?keyword=" + key + "&search_in=pages&include_public_convs=Y&per_page=" + 50 + "&page=" + page;
        Transaction transaction = new Transaction(1, "GET",
                url, Utility.getCookie(), 666, null, Cache.responseHandler, listener, eventMap, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void searchCourses(ICacheModifiedListener listener, @NotNull String key, int page) {
        String[] params = new String[0];
        String url = Constants.JSON_GET_URL + "v2/learn/my_learning/search_courses.json?query="
                + key + "&page=" + page + "&limit=" + 500;
        // The extra object combines key and page, e.g. "design|2".
        Transaction transaction = new Transaction(1, "GET",
                url, Utility.getCookie(), 673, params, Cache.responseHandler, listener, key + "|" + page, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void searchCoworkerRequest(String searchText, String region, int pageNO, int source,
                                             ICacheModifiedListener listener) {
        // The fourth entry is the page size, fixed at 10. The page number is sent as text.
        String[] paramStringArray = { Engage.sessionId, searchText, region, "10", pageNO + "" };
        // source is passed as the first Transaction argument, where other requests here pass 1.
        Transaction transactionSearchCoworker = new Transaction(source, "POST", Engage.completeUrl,
                Utility.getCookie(), 38, paramStringArray, Cache.responseHandler, listener, null,
                0);
        TransactionQManager.getInstance().addRoRToQueue(transactionSearchCoworker);
    }
    public static void searchOfficeLocation(String searchText, ICacheModifiedListener listener, Context context) {
        if (Utility.isNetworkAvailable(context)) {
            String requestUrl = Constants.JSON_GET_URL + "v2/office_locations/get_office_location_list"
                    + "?query=" + searchText;
            Transaction docSearchTransaction = new Transaction(1, "GET",
                    requestUrl, Utility.getCookie(), 461, null, Cache.responseHandler, listener, searchText,
                    1);

            TransactionQManager.getInstance().addRoRToQueue(docSearchTransaction);

        }
    }
    public static void searchOfficeLocationLite(String searchText, ICacheModifiedListener listener, Context context) {
        if (Utility.isNetworkAvailable(context)) {
            String requestUrl = Constants.JSON_GET_URL + "v2/office_locations/get_list_with_search"
                    + "?query=" + searchText;
            Transaction docSearchTransaction = new Transaction(1, "GET",
                    requestUrl, Utility.getCookie(), 470, null, Cache.responseHandler, listener, searchText,
                    1);

            TransactionQManager.getInstance().addRoRToQueue(docSearchTransaction);

        }
    }
    public static void searchProjectPostsOrWikis(ICacheModifiedListener listener,
                                                 String projectID, Context context, int method,
                                                 int pageID,int limit, String searchString) {

        String requestUrl = "";
        // 296 and 297 search all posts or wikis. 294 and 295 limit the search to the conversation
        // projectID.
        switch (method) {
            case 296: {
                requestUrl = Constants.JSON_GET_URL + "posts.json" + "?all_post=T" + "&page=" + pageID + "&limit=" + limit + "&search_string=" + searchString;
                break;
            }
            case 297: {
                requestUrl = Constants.JSON_GET_URL + "wikis.json" + "?page=" + pageID + "&limit=" + limit + "&search_string=" + searchString;
                break;
            }
            case 294: {
                requestUrl = Constants.JSON_GET_URL + "posts.json" + "?all_post=T"+"&conversation_id="+projectID+
                        "&page="+pageID+"&limit="+limit+"&search_string="+searchString;
                break;
            }
            case 295: {
                requestUrl = Constants.JSON_GET_URL+"wikis.json"+"?conversation_id="+projectID
                        +"&page="+pageID+"&limit="+limit+"&search_string="+searchString;
                break;
            }
        }
        Transaction projectPostWikiTransaction = new Transaction(1, "GET", requestUrl, Utility.getCookie(), method, new String[0], Cache.responseHandler, listener, searchString, 1);
        TransactionQManager.getInstance().addRoRToQueue(projectPostWikiTransaction);
    }
    public static void searchTypeAHead(@NotNull String searchText, ICacheModifiedListener listener, String feedTypeUrl) {
        String requestUrl = Constants.JSON_GET_URL + "solr/lookahead/search?q=" + searchText;
        // feedTypeUrl must not be null. It is appended unchanged after "?q=", so it must bring its
        // own '&'.
        if(!feedTypeUrl.isEmpty()){
            requestUrl+=feedTypeUrl;
        }
        Transaction projectPostWikiTransaction = new Transaction(1, "GET", requestUrl, Utility.getCookie(), 703, new String[0], Cache.responseHandler, listener, searchText, 1);
        TransactionQManager.getInstance().addRoRToQueue(projectPostWikiTransaction);
    }
    public static void searchVault(ICacheModifiedListener listener, @NotNull String key ,int page) {
        String[] params = new String[]{key};
        // Page size is 10. The extra object is the page number.
        String url=Constants.JSON_GET_URL+"v2/vaults.json?search_query="+key+"&page="+page+"&limit="+10;
        Transaction transaction = new Transaction(1, "GET",
                url, Utility.getCookie(), 675, params, Cache.responseHandler, listener,page, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendAcceptRejectAnswerRequest(ICacheModifiedListener listener, int methodID, String postID, Object extraObj) {
        String url = "";
        // With a null postID the URL stays empty and nothing is queued.
        if (postID != null) {
            // 321 accepts the answer. Any other method id undoes an accepted answer.
            if (methodID == 321) {
                url = Constants.JSON_GET_URL + "comments/" + postID + "/accept_ans.json";
            } else {
                url = Constants.JSON_GET_URL + "comments/" + postID + "/undo_accepted_ans.json";
            }
        }
        if (url.trim().length() != 0) {
            Transaction acceptanswerTransaction = new Transaction(1, "GET", url, Utility.getCookie(), methodID, new String[0], Cache.responseHandler, listener, extraObj);
            TransactionQManager.getInstance().addRoRToQueue(acceptanswerTransaction);
        }
    }
    public static void sendAckForAlertPost(@Nullable ICacheModifiedListener listener, @Nullable String postId) {
        String[] params = new String[]{};
        // A null postId becomes the text "null" in the path.
        String url = Constants.JSON_GET_URL + "posts/" + postId + "/ack_alert_post.json";
        Transaction transaction = new Transaction(1, "PUT",
                url, Utility.getCookie(), 616, params, Cache.responseHandler, listener, postId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendAckMsgOverHttp(String[] paramString, EngageMMessage engageEvent) {
        String url = Constants.JSON_GET_URL + "httpsMessaging";
        // paramString must have at least 8 entries, since indexes 3, 5 and 7 are read below.
        String xml = RequestEncoder.getInstance().encode(66, paramString);

        String[] params = new String[] { Engage.felixId, Engage.sessionId, xml, paramString[5], paramString[3], paramString[7] };

        Transaction transactionSendRequest = new Transaction(1, "POST", url, Utility.getCookie(), 66, params,
                Utility.getresponseHandler(), engageEvent, 1);
        // Goes on the HTTP messaging queue, not the RoR queue used by the other requests.
        TransactionQManager.getInstance().addHttpMsgToQueue(transactionSendRequest);
    }
    public static void sendAckMsgOverHttp(String[] paramString, EngageMMessage engageEvent, IHttpTransactionListener httpTransactionListener) {
        String url = Constants.JSON_GET_URL + "httpsMessaging";
        String xml = RequestEncoder.getInstance().encode(66, paramString);

        String[] params = new String[] { Engage.felixId, Engage.sessionId, xml, paramString[5], paramString[3], paramString[7] };

        // Same as the overload above, but the reply goes to the given listener instead of the
        // default response handler.
        Transaction transactionSendRequest = new Transaction(1, "POST", url, Utility.getCookie(), 66, params,
                httpTransactionListener, engageEvent, 1);
        TransactionQManager.getInstance().addHttpMsgToQueue(transactionSendRequest);
    }
    public static void sendAckPostRequest(ICacheModifiedListener listener, Context context, String postID, String userID)
    {
        String url = Constants.JSON_GET_URL + "posts/post_acknowledgement.json?post_id=" + postID + "&user_id=" + userID;
        // postID is the extra object so the handler can match the acknowledged post.
        Transaction acknowledgeTransaction = new Transaction(1, "PUT", url, Utility.getCookie(), 343, new String[1], Cache.responseHandler, listener, postID, 1);
        TransactionQManager.getInstance().addRoRToQueue(acknowledgeTransaction);
    }
    public static void sendActivateUserRequest(String userId, ICacheModifiedListener listener) {
        String[] params = new String[0];
        // new_state=A is sent for userId. userId may hold several ids, since the parameter is
        // user_ids.
        String url = Constants.JSON_GET_URL + "users/change_user_state.json?user_ids=" + userId + "&new_state=A";
        Transaction tPin = new Transaction(1, "PUT",
                url, Utility.getCookie(), 281, params, Cache.responseHandler, listener, userId, 1);
        TransactionQManager.getInstance().addRoRToQueue(tPin);
    }
    public static void sendAddCoworkerRequest(String from, String selectedColleagueList, String text, Feed messageObj, Comment _templateMessage, ICacheModifiedListener listener)
    {
        HashMap<String, Object> hash = new HashMap<String, Object>();
        hash.put("selectedColleagueList", selectedColleagueList);
        // messageObj must be a DirectMessage, or the cast throws ClassCastException. It must not
        // be null, since its id is read below.
        hash.put("directMessage", (DirectMessage) messageObj);
        hash.put("tempComment", _templateMessage);

        // "direct" marks the invite target type in the fixed-order parameter list.
        String[] param = new String[] { from, selectedColleagueList, "direct", text };
        String url = Constants.JSON_GET_URL + "feeds/direct_messages/" + messageObj.id + "/invite.json";
        Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), 220, param, Cache.responseHandler, listener, hash,
                1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendAllGreetingRequest(ICacheModifiedListener listener, int offset) {
        int reqID;
        String[] e = new String[]{Engage.sessionId};
        String url = Constants.JSON_GET_URL + "v2/greetings/get_greeting_feeds.json?time=" + "all";
        // An offset of 0 asks for the first 20 with request 499. Any other offset loads more with
        // request 500, so the handler can tell a refresh from a follow-on page.
        if (offset != 0) {
            url = url + "&limit=20&offset=" + offset;
            reqID = 500;
        } else {
            url = url + "&limit=20";
            reqID = 499;
        }
        Transaction hpoTransaction = new Transaction(1, "GET", url, Utility.getCookie(), reqID, e, Cache.responseHandler, listener, offset, 1);
        TransactionQManager.getInstance().addRoRToQueue(hpoTransaction);
    }
    public static void sendAllGroupsRequest(ICacheModifiedListener listener, Context ctx, String EXTRA_SHOW_GROUPS) {
        String selectedCategoryId = "0";
        // For a null, empty or unknown type the category stays "0", meaning no category filter.
        if (EXTRA_SHOW_GROUPS != null && !EXTRA_SHOW_GROUPS.isEmpty()) {
            if (EXTRA_SHOW_GROUPS.equalsIgnoreCase("groups")) {
                selectedCategoryId = Cache.selectedGroupCategoryID;
            } else if (EXTRA_SHOW_GROUPS.equalsIgnoreCase("depts")) {
                selectedCategoryId = Cache.selectedDepartmentCategoryID;
            } else if (EXTRA_SHOW_GROUPS.equalsIgnoreCase("projects")) {
                selectedCategoryId = Cache.selectedProjectCategoryID;
            }
        }
        int page;
        int limit;
        int totalCount;
        // "0" means no category is selected, so paging is based on the cached count for this type.
        if (selectedCategoryId.equals("0")){
            totalCount = MATeamsCache.getInstance().getSizeByType(EXTRA_SHOW_GROUPS);

            if(totalCount<1000) {
                page = 1;
            }else{
                // Worked numbers: 1000 items gives 1000/200+1 = 6 with no remainder, so page 6.
                // 1100 items gives 5+1 = 6, plus 1 for the remainder of 100, so page 7. Below 1000
                // the first page of 1000 is asked for again.
                page = totalCount/200+1;
                if(totalCount%200 != 0){
                    page++;
                }
            }
        } else {
            totalCount= MATeamsCache.allFilteredProjects.size();
            // This always lands on page 2 or more once any filtered item exists. 0 items gives
            // page 1. 500 items gives 0+1 = 1, then 2 for the remainder. 1000 items gives 2.
            page = totalCount/1000+1;
            if(MATeamsCache.allFilteredProjects.size()%1000 != 0){
                page++;
            }
        }
        // Only page 1 uses the large page size of 1000. Every later page uses 200, so the page
        // numbers above count in pages of 200.
        if (page == 1) {
            limit = 1000;
        }
        else {
            limit = 200;
        }
        // Set before queueing, so the flag is already 1 while the request is in flight.
        Cache.projectsRequestResponse = 1;
        String url = Constants.JSON_GET_URL + "teams/get_all_teams.json?conv_sub_type=" + EXTRA_SHOW_GROUPS + "&limit="  + limit + "&page=" + (page) + "&order=alphabetical";

        if (!selectedCategoryId.equals("0")) {
            url = url + "&category_id=" + selectedCategoryId;
        }

        // These params are fixed and do not follow the limit and page used in the URL.
        String[] paramStringArray = {Engage.sessionId, String.valueOf(20), String.valueOf(2), "teams"};

        Transaction tPin = new Transaction(1, "GET",
                url, Utility.getCookie(), 24, paramStringArray, Cache.responseHandler, listener, EXTRA_SHOW_GROUPS,
                1);
        TransactionQManager.getInstance().addRoRToQueue(tPin);
    }
    public static void sendAllGroupsRequestNew(ICacheModifiedListener listener, Context ctx, String EXTRA_SHOW_GROUPS) {
        String selectedCategoryId = "0";
        if (EXTRA_SHOW_GROUPS != null && !EXTRA_SHOW_GROUPS.isEmpty()) {
            if (EXTRA_SHOW_GROUPS.equalsIgnoreCase("groups")) {
                selectedCategoryId = Cache.selectedGroupCategoryID;
            } else if (EXTRA_SHOW_GROUPS.equalsIgnoreCase("depts")) {
                selectedCategoryId = Cache.selectedDepartmentCategoryID;
            } else if (EXTRA_SHOW_GROUPS.equalsIgnoreCase("projects")) {
                selectedCategoryId = Cache.selectedProjectCategoryID;
            }
        }
        int page;
        int limit;
        int totalCount = 0;
        if (selectedCategoryId.equals("0")){
            totalCount = MATeamsCache.getAllProjectsWithPinned().size();
            if(totalCount<1000) {
                page = 1;
            }else{
                // Unlike sendAllGroupsRequest there is no +1 here. 1000 items gives page 5 with
                // limit 200. 1100 items gives 5, plus 1 for the remainder, so page 6.
                page = totalCount/200;
                if(totalCount%200 != 0){
                    page++;
                }
            }
        } else {
            totalCount= MATeamsCache.allFilteredProjects.size();
            // 0 items gives 0, forced up to 1 below. 500 items gives 0+1 = 1, so limit stays 1000.
            // 1001 items gives 1+1 = 2.
            page = totalCount/1000;
            if(MATeamsCache.allFilteredProjects.size()%1000 != 0){
                page++;
            }
            if (page == 0)
                page = 1;
        }
        if (page == 1) {
            limit = 1000;
        }
        else {
            limit = 200;
        }
        Cache.projectsRequestResponse = 1;
        String url = Constants.JSON_GET_URL + "teams/get_all_teams.json?conv_sub_type=" + EXTRA_SHOW_GROUPS + "&limit="  + limit + "&page=" + (page) + "&order=alphabetical&show_by=group";

        if (!selectedCategoryId.equals("0")) {
            url = url + "&category_id=" + selectedCategoryId;
        }

        String[] paramStringArray = {Engage.sessionId, String.valueOf(20), String.valueOf(2), "teams"};

        // The extra object holds the type, the page as text and the category id, in that order, so
        // the handler knows which slice came back.
        Transaction tPin = new Transaction(1, "GET",
                url, Utility.getCookie(), 519, paramStringArray, Cache.responseHandler, listener,
                new String[]{EXTRA_SHOW_GROUPS,page+"",selectedCategoryId},1);
        TransactionQManager.getInstance().addRoRToQueue(tPin);
    }

    public static void sendAllNotificationsRequest(ICacheModifiedListener cacheListener, int offset, Context mContext) {

        // Nothing is queued and no callback fires while Engage.completeUrl is null.
        if (Engage.completeUrl != null) {
            String requestURL = Constants.JSON_GET_URL;
            requestURL += "v2/users/notifications.json?limit=20";
            if (Utility.isServerVersion13_2(mContext)) {
                // The team filter is sent only to servers that pass isServerVersion13_2, and only
                // when teams are selected. The selected ids are joined with commas, for example
                // "5,9".
                if (!Cache.selectedFilterTeam.isEmpty()) requestURL += "&conversation_ids=" + TextUtils.join(",", Cache.selectedFilterTeam.toArray());
            }
            int marshallerId = 0;
            if (offset != 0) {
                // Converts the item offset into a 1-based page of 20 by integer division. For
                // example, offset 40 gives page 3 and offset 25 gives page 2.
                requestURL += "&page=" + (offset / 20 + 1);
                // Later pages use a different marshaller id from the first page, so their
                // responses can be handled apart from a fresh load.
                marshallerId = 411;
            } else {
                requestURL += "&page=" + (1);
                marshallerId = 410;
            }

            Transaction objTransaction = new Transaction(1, "GET",
                    requestURL, Utility.getCookie(), marshallerId, new String[1], Cache.responseHandler, cacheListener, null, 1);
            TransactionQManager.getInstance().addRoRToQueue(objTransaction);
        }

    }
    public static void sendAllNotificationsRequest(ICacheModifiedListener cacheListener, int offset, Context mContext, String teamIds) {

        // Nothing is sent until Engage.completeUrl is set. A null or empty teamIds sends the
        // request without a conversation filter.
        if (Engage.completeUrl != null) {
            String requestURL = Constants.JSON_GET_URL;
            requestURL += "v2/users/notifications.json?limit=20";
            if (teamIds != null && !teamIds.isEmpty()) requestURL += "&conversation_ids=" + teamIds;
            int marshallerId = 0;
            if (offset != 0) {
                // This uses the same paging rule as the other overload: offset 20 gives page 2.
                requestURL += "&page=" + (offset / 20 + 1);
                marshallerId = 411;
            } else {
                requestURL += "&page=" + (1);
                marshallerId = 410;
            }

            // teamIds also travels as the transaction's extra info, so whoever handles the
            // response sees which conversations were filtered.
            Transaction objTransaction = new Transaction(1, "GET",
                    requestURL, Utility.getCookie(), marshallerId, new String[1], Cache.responseHandler, cacheListener, teamIds, 1);
            TransactionQManager.getInstance().addRoRToQueue(objTransaction);
        }

    }
    public static void sendAllPostRequest(ICacheModifiedListener cacheListener, int offset){
        String[] params = {Engage.sessionId};
        StringBuilder requestURL = new StringBuilder();
        requestURL.append(Constants.JSON_GET_URL).append("posts/get_all_posts.json?").append("filter_by=").append("all")
                .append("&offset=").append(offset);
        // Category "0" means no category filter. Any other id is sent as category_id.
        requestURL.append(!Cache.selectedPostCategoryID.equals("0") ? "&category_id=" + Cache.selectedPostCategoryID : "").append("&allowEmoji=true");
        int marshallerId = 0;
        // Offset 0 is the first load and uses its own marshaller id. The offset itself is passed
        // as extra info.
        if (offset != 0) {
            marshallerId = 487;
        } else {
            marshallerId = 486;
        }
        Transaction objTransaction = new Transaction(1, "GET",
                requestURL.toString(), Utility.getCookie(), marshallerId, params, Cache.responseHandler, cacheListener, offset, 1);
        TransactionQManager.getInstance().addRoRToQueue(objTransaction);

    }
    public static void sendAllQuestionRequest(ICacheModifiedListener cacheListener, int offset, Context mContext, String filter, String teamIds) {

        // Nothing is sent until Engage.completeUrl is set. The filter is passed back only as extra
        // info and is not part of the URL.
        if (Engage.completeUrl != null) {
            String strflag = "1";
            String requestURL = "";
            requestURL = Constants.JSON_GET_URL;
            requestURL += "feeds/get_questions.json";
            int marshallerId = 73;

            // The first page sends no limit or offset, so the server's default page applies.
            if (offset != 0) {
                requestURL += "?limit=20&offset=" + offset;
            }

            Transaction objTransaction = new Transaction(1, "GET",
                    requestURL, Utility.getCookie(), marshallerId, null, Cache.responseHandler, cacheListener, filter, Integer.parseInt(strflag));
            TransactionQManager.getInstance().addRoRToQueue(objTransaction);
        }

    }
    public static void sendAnnouncementPostRequest(ICacheModifiedListener cacheListener, int offset){

        String[] params = {Engage.sessionId};
        StringBuilder requestURL = new StringBuilder();
        requestURL.append(Constants.JSON_GET_URL).append("posts/get_all_posts.json?").append("filter_by=").append("announcements")
                .append("&offset=").append(offset);

        int marshallerId = 0;
        // Announcements follow the same first-page and later-page split as the full post list,
        // with their own pair of ids.
        if (offset != 0) {
            marshallerId = 492;
        } else {
            marshallerId = 491;
        }
        Transaction objTransaction = new Transaction(1, "GET",
                requestURL.toString(), Utility.getCookie(), marshallerId, params, Cache.responseHandler, cacheListener, offset, 1);
        TransactionQManager.getInstance().addRoRToQueue(objTransaction);

    }
    public static void sendAnsweredQuestionFeedRequest(ICacheModifiedListener cacheListener, int offset, Context mContext, String filter, String teamIds) {

        // Nothing is sent until Engage.completeUrl is set. Answered questions have their own
        // marshaller id, apart from the full question list.
        if (Engage.completeUrl != null) {
            String strflag = "1";
            String requestURL = "";
            requestURL = Constants.JSON_GET_URL;
            requestURL += "feeds/get_questions.json?filter=";
            requestURL += "ANSWERED_QUES";
            int marshallerId = 75;

            if (offset != 0) {
                requestURL += "&?limit=20&offset=" + offset;
            }

            Transaction objTransaction = new Transaction(1, "GET",
                    requestURL, Utility.getCookie(), marshallerId, null, Cache.responseHandler, cacheListener, null, Integer.parseInt(strflag));
            TransactionQManager.getInstance().addRoRToQueue(objTransaction);
        }

    }
    public static void sendApprovalRequestToManager(ICacheModifiedListener cacheListener, boolean isTeam,
                                                    String responseID, String projectID, String receiverID, String recognitionType,
                                                    String coreValueTagsArray, String points, String moneyAmount, String message) {
        String requestURL = Constants.JSON_GET_URL;
        requestURL += "v2/recognitions/send_approval_request_to_manager.json";

        // Parameter order is fixed: "T" for a team or "C" otherwise, followed by the response,
        // project and receiver ids, and then the recognition details.
        String params[] = new String[] {isTeam ? "T" : "C", responseID, projectID, receiverID, recognitionType,
                coreValueTagsArray, points, moneyAmount, message};

        int marshallerId = 524;

        // The string resource picked here records the audience for the response side, next to the
        // project id.
        int tagValue = isTeam ? R.string.share_with_team : R.string.to_all_my_followers;
        HashMap<String, Object> extraInfo = new HashMap<>();
        extraInfo.put("tagValue", tagValue);
        extraInfo.put("ProjectID", projectID);

        Transaction objTransaction = new Transaction(1, "POST",
                requestURL, Utility.getCookie(), marshallerId, params, Cache.responseHandler, cacheListener, extraInfo, 1);
        TransactionQManager.getInstance().addRoRToQueue(objTransaction);
    }
    public static void sendArchiveUnarchiveDirectMessageRequest(ICacheModifiedListener cacheListener, Feed feed, Context mContext) {

        // Without a network nothing is queued and isArchived stays as it was. The feed must be a
        // DirectMessage or the cast below throws.
        if (Utility.isNetworkAvailable(mContext)) {
            String requestURL = "&archive_me=";
            DirectMessage feedData = ((DirectMessage) feed);
            // An archived message asks for "Unarchived" and any other asks for "Archived", so the
            // request always moves the feed to the opposite state.
            requestURL = feedData.isArchived ? requestURL.concat("Unarchived") : requestURL.concat("Archived");
            requestURL = Constants.JSON_GET_URL + "feeds/direct_messages/archived_msg.json?feed_id=" + feedData.id + requestURL;
            int marshallerId = 467;
            Transaction objTransaction = new Transaction(1, "PUT",
                    requestURL, Utility.getCookie(), marshallerId, new String[0], Cache.responseHandler, cacheListener, feed, 1);
            TransactionQManager.getInstance().addRoRToQueue(objTransaction);

            // The local flag is flipped only after the request is queued, because the URL above
            // must carry the state as it was before the toggle. The UI therefore shows the new
            // state before the server answers.
            feedData.isArchived = !feedData.isArchived;
        }
    }
    public static void sendAuthGenerationReq(@NotNull ICacheModifiedListener cacheModifiedListener, String id) {
        String reqUrl = Constants.JSON_GET_URL + "v2/vaults/ask_for_two_fa.json";
        String[] params = new String[1];
        params[0] = id;
        Transaction objTransaction = new Transaction(1, "POST",
                reqUrl, Utility.getCookie(), 676, params, Cache.responseHandler, cacheModifiedListener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(objTransaction);
    }
    /**
     * The id and the received text are sent together in that order to confirm a two-factor request
     * started by sendAuthGenerationReq.
     */
    public static void sendAuthVerifyReq(@NotNull ICacheModifiedListener cacheModifiedListener, String id, String recEncryptedText) {
        String reqUrl = Constants.JSON_GET_URL + "v2/vaults/accept_two_fa.json";
        String[] params = new String[2];
        params[0] = id;
        params[1] = recEncryptedText;
        Transaction objTransaction = new Transaction(1, "PUT",
                reqUrl, Utility.getCookie(), 677, params, Cache.responseHandler, cacheModifiedListener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(objTransaction);
    }
    public static void sendAwardApprovedRequest(ICacheModifiedListener cacheListener, String id) {
        String requestURL = Constants.JSON_GET_URL;
        requestURL += "v2/recognitions/award_request_approved.json?id=" + id;

        int marshallerId = 525;

        Transaction objTransaction = new Transaction(1, "POST",
                requestURL, Utility.getCookie(), marshallerId, null, Cache.responseHandler, cacheListener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(objTransaction);
    }
    public static void sendAwardCategoryListRequest(ICacheModifiedListener cacheListener, boolean isRefresh) {
        String requestURL = Constants.JSON_GET_URL + "v2/recognitions/get_award_categories.json";
        int marshallerId = 77;
        Transaction objTransaction = new Transaction(1, "GET",
                requestURL, Utility.getCookie(), marshallerId, new String[0], Cache.responseHandler, cacheListener, isRefresh, 1);
        TransactionQManager.getInstance().addRoRToQueue(objTransaction);
    }
    public static void sendAwardDeclinedRequest(ICacheModifiedListener cacheListener, String id, String reason) {
        String requestURL = Constants.JSON_GET_URL;
        // The id goes in the query string while the decline reason goes as the only body
        // parameter.
        requestURL += "v2/recognitions/award_request_declined.json?id=" + id;
        String params[] = new String[] {reason};

        int marshallerId = 526;

        Transaction objTransaction = new Transaction(1, "POST",
                requestURL, Utility.getCookie(), marshallerId, params, Cache.responseHandler, cacheListener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(objTransaction);
    }
    public static void sendAwardSubCategoryListRequest(ICacheModifiedListener cacheListener, String categoryId, boolean isRefresh){
        String requestURL = Constants.JSON_GET_URL;
        requestURL += "v2/recognitions/get_awards_list" + "?category_id=" + categoryId + ".json";

        int marshallerId = 78;
        HashMap<String, Object> extraInfo = new HashMap<>();
        // The refresh flag and category id are passed back with the response, so the sub-category
        // list can be stored under its category.
        extraInfo.put("isRefresh", isRefresh);
        extraInfo.put("awardCategoryId", categoryId);
        Transaction objTransaction = new Transaction(1, "GET",
                requestURL, Utility.getCookie(), marshallerId, new String[0], Cache.responseHandler, cacheListener, extraInfo, 1);

        TransactionQManager.getInstance().addRoRToQueue(objTransaction);
    }
    public static void sendChatAckMsgRequest(String felixId, String feedId, String status, ICacheModifiedListener cacheListener, String msgId) {
        String requestURL = Constants.JSON_GET_URL;
        requestURL = requestURL + "workflows/acknowledge_message.json";
        int marshallerId = 683;
        String params[] = new String[] {
                feedId,
                status,
                "false",
                felixId				//felix ID
        };

        // The third parameter becomes "true" only while Cache.isHTTPFallback is set. Otherwise it
        // stays "false".
        if(Cache.isHTTPFallback)
            params[2] = "true";

        String extraInfo[] = new String[] {
                feedId,
                felixId,				//felix ID
                msgId
        };
        Transaction objTransaction = new Transaction(1, "POST",
                requestURL, Utility.getCookie(), marshallerId, params, Utility.getresponseHandler(), cacheListener, extraInfo, 1);
        TransactionQManager.getInstance().addRoRToQueue(objTransaction);
    }
    public static void sendChatMsgOverHttp(String[] messageParams, EngageMMessage engageMMessage, ICacheModifiedListener cacheModifiedListener) {
        String requestURL = Constants.JSON_GET_URL + "httpsMessaging";

        String jsonMsg = RequestEncoder.getInstance().encode(12, messageParams);

        // messageParams needs at least 5 entries, because entries 1 and 4 are read here. The JSON
        // body is built from the whole array.
        String params[] = new String[] {Engage.felixId, Engage.sessionId, jsonMsg, messageParams[1], messageParams[4]};
        int marshallerId = 12;
        Transaction objTransaction = new Transaction(1, "POST",
                requestURL, Utility.getCookie(), marshallerId, params, Utility.getresponseHandler(), cacheModifiedListener, engageMMessage, 1);
        // Chat sends go on the HTTP message queue, not the request queue used by the other
        // methods.
        TransactionQManager.getInstance().addHttpMsgToQueue(objTransaction);
    }
    public static void sendChatMsgOverHttpInBackground(String[] messageParams, EngageMMessage engageMMessage, ICacheModifiedListener cacheModifiedListener, IHttpTransactionListener ihttpTransactionListener) {
        String requestURL = Constants.JSON_GET_URL + "httpsMessaging";

        // This encodes with -210 instead of 12 but keeps marshaller id 12. Responses go to the
        // caller's listener rather than the shared handler.
        String jsonMsg = RequestEncoder.getInstance().encode(-210, messageParams);

        String params[] = new String[] {Engage.felixId, Engage.sessionId, jsonMsg, messageParams[1], messageParams[4]};
        int marshallerId = 12;
        Transaction objTransaction = new Transaction(1, "POST",
                requestURL, Utility.getCookie(), marshallerId, params, ihttpTransactionListener, cacheModifiedListener, engageMMessage, 1);
        TransactionQManager.getInstance().addHttpMsgToQueue(objTransaction);
    }
    public static void sendChatReactionOverHttp(String[] messageParams, EngageMMessage engageMMessage, ICacheModifiedListener cacheModifiedListener) {
        String requestURL = Constants.JSON_GET_URL + "httpsMessaging";

        String jsonMsg = RequestEncoder.getInstance().encode(688, messageParams);

        // Reactions read entries 2 and 5, so messageParams needs at least 6 entries.
        String params[] = new String[] {Engage.felixId, Engage.sessionId, jsonMsg, messageParams[2], messageParams[5]};
        int marshallerId = 688;
        Transaction objTransaction = new Transaction(1, "POST",
                requestURL, Utility.getCookie(), marshallerId, params, Utility.getresponseHandler(), cacheModifiedListener, engageMMessage, 1);
        TransactionQManager.getInstance().addHttpMsgToQueue(objTransaction);
    }
    public static void sendColleagueAwardsListRequest(ICacheModifiedListener cacheListener, EngageUser colleagueUser, Context mContext, int currentPage) {

        String requestURL = Constants.JSON_GET_URL + "v2/recognitions/get_profile_awards.json?user_id="+ colleagueUser.id + "&page="+ currentPage;
        String domain = Engage.domain;
        String url = Engage.url;
        // If the server address was lost from memory, it is rebuilt from saved preferences before
        // sending. The URL must be rebuilt here too, because the one above used the old prefix.
        if (domain == null || domain.trim().length() == 0 || url == null || url.trim().length() == 0) {
            // Restore the server address from the stored preferences
            SharedPreferences trackerPrefs = PulsePreferencesUtility.INSTANCE.get(mContext);
            Engage.domain = trackerPrefs.getString("domain", "");
            Engage.url = trackerPrefs.getString("server_url", "");
            Constants.JSON_GET_URL = "https://" + Engage.domain + "." + Engage.url + "/api/";
            requestURL = Constants.JSON_GET_URL + "v2/recognitions/get_profile_awards.json?user_id="+ colleagueUser.id + "&page="+ currentPage;
        }

        // check any filter is applied
        if(!Cache.selectedCoreValues.isEmpty()) {
            // The selected core-value ids are joined with commas and sent as a tag filter on the
            // awards list.
            requestURL += "&tag_ids="+TextUtils.join(",",Cache.selectedCoreValues);
        }
        int marshallerId = 485;
        Transaction objTransaction = new Transaction(1, "GET",
                requestURL, Utility.getCookie(), marshallerId, new String[0], Utility.getresponseHandler(), cacheListener, colleagueUser, 1);
        HashMap<String, Object> extraInfo = new HashMap<>();
        extraInfo.put("user", colleagueUser);
        extraInfo.put("pageNo", currentPage);
        // This map replaces the colleagueUser passed to the constructor, so the response side
        // reads the user and page number from here.
        objTransaction.extraInfo = extraInfo;
        TransactionQManager.getInstance().addRoRToQueue(objTransaction);
    }
    public static void sendColleagueWallRequest(String sessionId, String msg, String colleagueId, String tempFeedId, String parent_id, String feedId, ICacheModifiedListener cacheListener) {

        String params[] = new String[] {sessionId, "", msg, parent_id, feedId};
        String requestURL = Constants.JSON_GET_URL + "users/" + colleagueId + "/wall.json";
        int marswallerId = 203;
        Transaction objTransaction = new Transaction(1, "POST", requestURL,
                Utility.getCookie(), marswallerId, params, Cache.responseHandler, cacheListener, null, 1);
        HashMap<String, Object> extraInfo = new HashMap<String, Object>();
        extraInfo.put("myMsg", msg);
        extraInfo.put("colleagueId", colleagueId);
        extraInfo.put("tempFeedId", tempFeedId);

        // The message, colleague id and temporary feed id ride along as extra info, so the
        // response can be matched to the locally shown post.
        objTransaction.extraInfo = extraInfo;
        TransactionQManager.getInstance().addRoRToQueue(objTransaction);

    }
    public static void sendColleagueWallRequest(String userId, String filterId, ICacheModifiedListener cacheListener, String cursor) {

        int marshallerId = 0;
        int requestType = 0;
        String requestURL = "";
        String filter = "", params[] = null;
        marshallerId = 20;
        filter = "&wall_user_id=" + userId;
        requestURL = Constants.JSON_GET_URL + "feeds/wall.json?all_comments=N" + filter;
        // cursor is appended as it stands, so it must already start with "&" or be empty. A null
        // cursor throws here.
        if (!cursor.isEmpty()) requestURL += cursor;
        String[] param = {Engage.sessionId,"0","20","2",filterId};
        params = param;
        requestType = 1;

        Transaction objTransaction = new Transaction(1, "GET", requestURL,
                Utility.getCookie(), marshallerId, params, Cache.responseHandler,
                cacheListener, null, requestType);
        TransactionQManager.getInstance().addRoRToQueue(objTransaction);

    }
    public static void sendColleaguesPresenceRequest(ICacheModifiedListener cacheListener, IHttpTransactionListener httpTransactionListener) {

        String requestURL = "";
        // App type 6 asks the online-colleagues endpoint. Every other type filters the followed
        // users by online status.
        if (EngageApp.getAppType() == 6)
            requestURL = Constants.JSON_GET_URL + "users/colleagues/online_colleagues.json";
        else
            requestURL = Constants.JSON_GET_URL + "users/following.json?filter=online";

        int marshallerId = 51;
        String[] params = new String[] {};

        // The caller's transaction listener gets the response here instead of the shared
        // Cache.responseHandler.
        Transaction objTransaction = new Transaction(1, "GET",
                requestURL, Utility.getCookie(), marshallerId, params, httpTransactionListener, cacheListener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(objTransaction);
    }
    public static void sendColleaguesRequest(ICacheModifiedListener cacheListener, Context mContext) {

        String strflag = "1", requestURL = "";
        int marshallerId = 14;
        String params[] = new String[] {Engage.sessionId};
        requestURL = Constants.JSON_GET_URL;
        requestURL += "users/following.json";
        Transaction objTransaction = new Transaction(1, "GET",
                requestURL, Utility.getCookie(), marshallerId, params, Cache.responseHandler, cacheListener, null, Integer.parseInt(strflag));
        TransactionQManager.getInstance().addRoRToQueue(objTransaction);
        // Set right after queuing to record that a colleagues request is outstanding.
        Cache.colleaguesRequestResponse = 1;
    }
    public static void sendCompanyInfoRequest(String pageId, String convId, ICacheModifiedListener cacheListener, CompanyInfoModel model, boolean isTemp, boolean isSubPageRequest) {

        int marshallerId = 0;
        String strflag = "1", requestURL = "";
        if(convId == null) {
            // When there is no conversation id, "-1" and "-2" both load the intranet root. Any
            // other id loads a single site page. pageId must not be null here.
            if(pageId.trim().equals("-1") || pageId.trim().equals("-2")) {
                marshallerId = 330;
                requestURL = Constants.JSON_GET_URL;
                requestURL += "intranet";
                requestURL += ".";
                requestURL += "json";
                strflag = "1";
            } else {
                marshallerId = 327;
                requestURL = Constants.JSON_GET_URL;
                requestURL += "site_pages/";
                // A query in pageId is moved after the ".json" suffix. For example, "12?x=1"
                // becomes "site_pages/12.json?x=1". Only text before the second "?" survives a
                // split into more than two parts, and "12?" becomes "12.json".
                if(pageId.contains("?")) {
                   String splitArray[] = pageId.split("\\?");
                   if(splitArray.length == 2)
                       requestURL += splitArray[0]+".json?"+splitArray[1];
                   else
                       requestURL += splitArray[0]+".json";
                } else {
                    requestURL += pageId;
                    requestURL += ".";
                    requestURL += "json";
                }
                strflag = "1";
                if(model != null) {
                    if (model.lang != null && !model.lang.isEmpty()) {
                        requestURL += "?lang=" + model.lang;
                    }
                }
            }
        }
        else {
            marshallerId = 328;
            requestURL = Constants.JSON_GET_URL;
            // With a conversation id, pageId is ignored and the pages of that conversation are
            // listed instead.
            requestURL += "site_pages.json?conversation_id="+convId;
            strflag = "1";
            if(model != null) {
                if (model.lang != null && !model.lang.isEmpty()) {
                    requestURL += "&lang=" + model.lang;
                }
            }
        }

        Transaction objTransaction = new Transaction(1, "GET",
                requestURL, Utility.getCookie(), marshallerId, new String[0], Cache.responseHandler, cacheListener, model, Integer.parseInt(strflag));
        HashMap<String, Object> extraInfo = new HashMap<>();
        extraInfo.put("parent", model);
        extraInfo.put("isTemp", isTemp);
        extraInfo.put("isSubPageRequest", isSubPageRequest);
        // This map replaces the model passed to the constructor as extra info. The response side
        // gets the parent model and both flags from here.
        objTransaction.extraInfo = extraInfo;
        TransactionQManager.getInstance().addRoRToQueue(objTransaction);
    }
    public static void sendCompanyNewsServerRequest(ICacheModifiedListener cacheListener, Context mContext, int offset, boolean isTogetherInCompanyNewsPage, int from, String conversationId) {

        String strflag = "1", requestURL = "";
        String params[] = new String[] {Engage.sessionId};
        StringBuilder builder = new StringBuilder();
        // from == 2 asks for company-wide intranet news. Any other value scopes the feed to
        // conversationId.
        if(from == 2) {
            builder.append(Constants.JSON_GET_URL).append("posts/get_post_feeds.json?").append("intranet=true&all_comments=N&offset=");
        } else {
            builder.append(Constants.JSON_GET_URL).append("posts/get_post_feeds.json?").append("&conversation_id=").append(conversationId).append("&all_comments=N&offset=");
        }
        builder.append(offset);
        requestURL = builder.toString();
        Transaction objTransaction = new Transaction(1, "GET",
                requestURL, Utility.getCookie(), 324, params, Cache.responseHandler, cacheListener, offset, Integer.parseInt(strflag));
        TransactionQManager.getInstance().addRoRToQueue(objTransaction);
    }
    public static void sendConfigurationRequest(ICacheModifiedListener cacheListener, Context mContext, boolean isRefresh) {

        String requestURL = Constants.JSON_GET_URL + "configuration.json";

        Transaction objTransaction = new Transaction(1, "GET",
                requestURL, Utility.getCookie(), 135, new String[0], Cache.responseHandler, cacheListener, isRefresh, 1);

        TransactionQManager.getInstance().addRoRToQueue(objTransaction);
    }
    public static void sendCoreValuesRequest(ICacheModifiedListener cacheListener) {
        String requestURL = Constants.JSON_GET_URL;
        requestURL += "/v2/recognitions/get_core_value_tags.json";

        int marshallerId = 100;

        Transaction objTransaction = new Transaction(1, "GET",
                requestURL, Utility.getCookie(), marshallerId, null, Cache.responseHandler, cacheListener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(objTransaction);
    }
    public static void sendCreateFolderRequest(ICacheModifiedListener cacheModifiedListener, String folderName, String parentFolderId){
        String requestURL = Constants.JSON_GET_URL+ "folders.json";
        String[] param = {folderName,parentFolderId};
        Transaction objTransaction = new Transaction(1, "POST", requestURL,
                Utility.getCookie(), 372, param, Cache.responseHandler,
                cacheModifiedListener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(objTransaction);
    }

    public static void sendCreatePollFeedRequest(String msgText, ArrayList<String> projectId, String myVisibility,
                                                 String option1, String option2, String option3, String option4, String option5, String option6,
                                                 int who, String tempFeedId, ICacheModifiedListener iCacheModifiedListener, String strPollUserId, String displayResultLiveString, String strChartType) {
        // Indices 1 and 2 are placeholders filled in below. On a 15.2 server the array has a 13th
        // element: "pie" when strChartType equals the localized pie chart label (ignoring case),
        // otherwise "bar". strChartType must be non-null on that path.
        String[] _params = Utility.isServerVersion15_2(EngageApp.baseAppIntsance.get().getApplicationContext()) ? new String[]{msgText, "", "", myVisibility, option1, option2, option3, option4, option5, option6, strPollUserId, displayResultLiveString, strChartType.equalsIgnoreCase(EngageApp.baseAppIntsance.get().getApplicationContext().getString(R.string.str_pie_chart)) ? "pie" : "bar"} :
                (new String[]{msgText, "", "", myVisibility, option1, option2, option3, option4, option5, option6, strPollUserId, displayResultLiveString});
        // Only the extra info map sees this default. _params above was already built from the
        // value as passed, so index 3 of the request keeps the caller's null or "null".
        if (myVisibility == null || myVisibility.equals("null"))
            myVisibility = "DEFAULT";


        HashMap<String, Object> hashMap = new HashMap<String, Object>();

        // A poll is queued only for these two audience choices; any other value of who returns
        // without sending anything.
        if (who == R.string.to_all_my_followers || who == R.string.share_with_team) {
            // Several projects are joined with commas, so ["12","34"] is sent as "12,34" with type
            // "project". With no projects the post goes out as a plain "status".
            if (projectId != null && !projectId.isEmpty()) {
                _params[1] = TextUtils.join(",", projectId);
                _params[2] = "project";
                hashMap.put("visibility", myVisibility);
                hashMap.put("ProjectID", TextUtils.join(",", projectId));
            } else
                _params[2] = "status";

            String url = Constants.JSON_GET_URL + Constants.JSON_FEEDS_CREATE_POLL_URL;
            Transaction trans = new Transaction(1, "POST", url,
                    Utility.getCookie(), 331, _params, Cache.responseHandler,
                    iCacheModifiedListener, null, 1);
            hashMap.put("tagValue", who);
            hashMap.put("myMsg", msgText);
            hashMap.put("tempFeedId", tempFeedId);
            trans.extraInfo = hashMap;
            TransactionQManager.getInstance().addRoRToQueue(trans);
        }
    }
    public static void sendCreateTaskRequest(AdvancedTask advancedTask, ICacheModifiedListener iCacheModifiedListener, String strAdditionalCollaborators, String strAdditionalWatchlist) {
        Transaction trans = new Transaction(1, "POST", Constants.JSON_ADD_TASK_URL, Utility.getCookie(), 103, new String[1], Cache.responseHandler, iCacheModifiedListener, advancedTask);
        ArrayList<String> reviewerListArray = new ArrayList<>();
        // Reviewers are collected only when the colleagues cache has its everyone list loaded.
        // Otherwise assignees encodes an empty list. Null users and users with a null or empty id
        // are skipped.
        if (advancedTask.reviewerList != null && advancedTask.reviewerList.size() > 0 && MAColleaguesCache.getInstance().everyone != null) {
            for (Enumeration<EngageUser> e = advancedTask.reviewerList.elements(); e.hasMoreElements(); ) {
                EngageUser user = e.nextElement();
                if (user != null)
                    if (user.id != null && !user.id.isEmpty())
                        reviewerListArray.add(user.id);
            }

        }

        String assignees = UiUtility.encodeData(reviewerListArray);



        // -1 marks an unset estimate and is sent as an empty string; a value of 3 is sent as "3".
        String bestCaseTime = advancedTask.bestCase == -1 ? "" : advancedTask.bestCase + "";
        String worstCaseTime = advancedTask.worstCase == -1 ? "" : advancedTask.worstCase + "";

        // The element order is positional and must match what tag 103 expects. The first element
        // is trans.id, so this array can only be built after the Transaction exists, which is why
        // a one-slot placeholder is passed to the constructor.
        trans.requestParam = new String[]{
                trans.id + "",
                advancedTask.title,
                advancedTask.notes,
                bestCaseTime,
                advancedTask.bestCaseUnit,
                worstCaseTime,
                advancedTask.worstCaseUnit,
                advancedTask.assigneeId,
                advancedTask.taskDue,
                advancedTask.date,
                advancedTask.type,
                advancedTask.taskVisibility,
                assignees,
                advancedTask.projectId,
                advancedTask.feedId,
                advancedTask.priorityID,
                advancedTask.mileStoneID,
                strAdditionalCollaborators,
                strAdditionalWatchlist
        };
        TransactionQManager.getInstance().addRoRToQueue(trans);

    }
    public static void sendCreateTeam(String type, ArrayList<String> requestParams,
                                      ICacheModifiedListener iCacheModifiedListener) {

        String url = Constants.JSON_GET_URL;
        // The type keyword is inserted at index 0 of the caller's list, so the list must be
        // non-null and modifiable, and it is changed for the caller. For example "GRP" posts to
        // JSON_GET_URL + "groups.json" with params ["group", ...]. A null or unknown type posts to
        // the bare base URL with no keyword added.
        if (type != null && type.equalsIgnoreCase("GRP")) {
            url += "groups" + ".json";
            requestParams.add(0, "group");
        } else if (type != null && type.equalsIgnoreCase("PRJ")) {
            url += "projects" + ".json";
            requestParams.add(0, "project");
        } else if (type != null && type.equalsIgnoreCase("DEP")) {
            url += "departments" + ".json";
            requestParams.add(0, "department");
        }

        String[] params = requestParams.toArray(new String[requestParams.size()]);
        Transaction transaction = new Transaction(1, "POST", url,
                Utility.getCookie(), 433,
                params, Cache.responseHandler, iCacheModifiedListener, type, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);

    }
    public static void sendCreateWikiRequest(String strPostId, String
            strFeedId, String strTitle, String strProjectId, ICacheModifiedListener
                                                     ICacheModifiedListener, boolean isDraft, String wikiId, boolean isPublish, String strWikiPostTitle, String positionName) {

        // Publishing wins over the draft flag: status is "D" only when isDraft is true and
        // isPublish is false.
        String status = "P";
        if (isDraft && !isPublish) {
            status = "D";
        }
        // A null or empty project id is sent as "", but the extra info below keeps the raw value,
        // which may be null.
        String[] params = {
                strFeedId,
                strTitle,
                strProjectId != null && !strProjectId.isEmpty() ? strProjectId : "",
                strPostId,
                status,
                strWikiPostTitle, positionName
        };

        String url = Constants.JSON_GET_URL + "wikis.json";
        String methodType = "POST";

        // wikiId must be non-null. An empty id creates a new wiki with a POST to wikis.json. An
        // existing id with isPublish set is a POST to wikis/<id>/publish.json; without isPublish
        // it is a PUT to wikis/<id>.json.
        if (!wikiId.isEmpty()) {
            if (!isPublish)
                methodType = "PUT";

            url = Constants.JSON_GET_URL + "wikis" + "/" + wikiId;
            if (isPublish) {
                url = url + "/publish.json";
            } else {
                url = url + ".json";
            }
        }
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("projectID", strProjectId);
        hashMap.put("isDraft", isDraft);
        hashMap.put("wikiDraftId", wikiId);
        hashMap.put("name", strFeedId);
        hashMap.put("status", status);

        Transaction transaction = new Transaction(1, methodType, url,
                Utility.getCookie(), 537,
                params, Cache.responseHandler, ICacheModifiedListener, hashMap, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendCustomEventSettingsRequest(ICacheModifiedListener ICacheModifiedListener, boolean shouldUpdateUI) {
        String url = Constants.JSON_GET_URL + "events/get_event_setting_details.json";

        Transaction trans = new Transaction(1, "GET", url, Utility.getCookie(),
                497, new String[0], Cache.responseHandler, ICacheModifiedListener, shouldUpdateUI, 1);

        TransactionQManager.getInstance().addRoRToQueue(trans);
    }
    public static void sendCustomStatusOverHttp(String[] params, ICacheModifiedListener ICacheModifiedListener,
                                                IHttpTransactionListener httpListener) {
        String url = Constants.JSON_GET_URL + "httpsMessaging";
        // params is encoded under tag 214 and must hold at least eight elements, because params[7]
        // is also sent on its own. This request goes through the HTTP message queue with the
        // caller's listener, not the RoR queue and the shared cache handler.
        String transParams = RequestEncoder.getInstance().encode(214, params);
        String[] tParams = {Engage.felixId, Engage.sessionId, transParams, params[7]};
        Transaction trans = new Transaction(1, "POST", url, Utility.getCookie(),
                214, tParams, httpListener, ICacheModifiedListener, null, 1);
        TransactionQManager.getInstance().addHttpMsgToQueue(trans);
    }
    public static void sendDMWatchedFeedRequest(ICacheModifiedListener iCacheModifiedListener, Context context, int tag) {
        // Nothing is sent while Engage.completeUrl is null.
        if (Engage.completeUrl != null) {
            String url = Constants.JSON_GET_URL;
            int mList = 0;
            // In each tag pair the second tag loads the first page, so no paging parameters are added for it
            if (tag == 337 || tag == 338) {
                mList = FeedsCache.pinnedDirectMessagesList.size();
                url += "feeds/direct_messages.json?all_comments=N&filter=P";
                // Paging applies only to the first tag of the pair and only when more than one
                // item is cached. With 20 pinned items and tag 337, the URL gains updated_from set
                // to the last item's updatedAt, plus offset=20.
                if (mList != 0 && tag != 338 && mList > 1) {
                    url += "&updated_from=" + FeedsCache.pinnedDirectMessagesList.get(mList - 1).updatedAt;
                    url = url + "&offset=" + mList;
                }
            } else if (tag == 462 || tag == 464) {
                mList = FeedsCache.draftDirectMessagesList.size();
                url += "feeds/direct_messages.json?all_comments=N&filter=D";
                if (mList != 0 && tag != 464 && mList > 1) {
                    url += "&updated_from=" + FeedsCache.draftDirectMessagesList.get(mList - 1).updatedAt;
                    url = url + "&offset=" + mList;
                }
            } else if (tag == 463 || tag == 465) {
                mList = FeedsCache.archivedDirectMessagesList.size();
                url += "feeds/direct_messages.json?all_comments=N&filter=R";
                if (mList != 0 && tag != 465 && mList > 1) {
                    url += "&updated_from=" + FeedsCache.archivedDirectMessagesList.get(mList - 1).updatedAt;
                    url = url + "&offset=" + mList;
                }
            } else if (tag == 521 || tag == 522) {
                mList = FeedsCache.approvalsDirectMessagesList.size();
                url += "feeds/direct_messages.json?all_comments=N&filter=AR";
                if (mList != 0 && tag != 522 && mList > 1) {
                    url += "&updated_from=" + FeedsCache.approvalsDirectMessagesList.get(mList - 1).updatedAt;
                    url = url + "&offset=" + mList;
                }
            } else {
                // Any other tag falls back to the pinned filter without paging, but the pinned
                // list size is still sent as the count in params.
                mList = FeedsCache.pinnedDirectMessagesList.size();
                url += "feeds/direct_messages.json?all_comments=N&filter=P";
            }

            // The cached list size from the matching branch goes in the second slot, so a
            // first-page tag still reports how many items are already held.
            String[] params = {Engage.sessionId, mList + "", "20", "2", "", "Y"};
            Transaction trans = new Transaction(1, "GET", url, Utility.getCookie(),
                    tag, params, Cache.responseHandler, iCacheModifiedListener, null, 1);

            TransactionQManager.getInstance().addRoRToQueue(trans);
        }
    }
    public static void sendDeactivateUserRequest(String strUserId, ICacheModifiedListener iCacheModifiedListener) {
        String url = Constants.JSON_GET_URL + "users/change_user_state.json?user_ids=" + strUserId + "&new_state=S";

        Transaction trans = new Transaction(1, "PUT", url, Utility.getCookie(),
                282, new String[0], Cache.responseHandler, iCacheModifiedListener, strUserId, 1);

        TransactionQManager.getInstance().addRoRToQueue(trans);
    }
    public static void sendDeclineStoryRequest(ICacheModifiedListener iCacheModifiedListener, String strKey) {
        String[] params = new String[]{strKey};

        String url = Constants.JSON_GET_URL + "v2/story_collection_requests/decline_story_request.json";
        Transaction trans = new Transaction(1, "POST", url, Utility.getCookie(),
                573, params, Cache.responseHandler, iCacheModifiedListener, strKey, 1);
        TransactionQManager.getInstance().addRoRToQueue(trans);
    }
    public static void sendDeleteAllNotifications(ICacheModifiedListener iCacheModifiedListener) {
        String urlString = Constants.JSON_GET_URL + "users/notifications/delete_all.json";
        Transaction transaction = new Transaction(1, "DELETE",
                urlString, Utility.getCookie(), 592, null, Cache.responseHandler,
                iCacheModifiedListener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendDeleteCommentRequest(Comment comment, ICacheModifiedListener iCacheModifiedListener, String strCommentText) {
        // The comment id appears both in the URL and as the transaction's extra object.
        String urlString = Constants.JSON_GET_URL + Constants.JSON_COMMENT_URL + comment.id + ".json";
        String param[] = {comment.optionID, strCommentText, comment.parentID};
        Transaction transaction = new Transaction(1, "DELETE", urlString,
                Utility.getCookie(), 9, param, Cache.responseHandler, iCacheModifiedListener, comment.id, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendDeleteConversationMessageRequest(String convId, String msgId, ICacheModifiedListener ICacheModifiedListener) {

        // Nothing is queued while the base URL is null.
        if (Constants.JSON_GET_URL != null) {
            String[] param = {msgId, convId};
            String urlString = Constants.JSON_GET_URL + "conversations/" + convId + "/delete_conv_msg.json";
            // The same param array serves as both request params and extra info, with the message
            // id first and the conversation id second.
            Transaction transaction = new Transaction(1, "POST", urlString,
                    Utility.getCookie(), 285, param, Utility.getresponseHandler(),
                    ICacheModifiedListener, param, 1);

            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }
    public static void sendDeleteConversationMultipleMessageRequest(String convId, String msgIds, boolean isDeleteAll, ICacheModifiedListener ICacheModifiedListener) {

        // Nothing is queued while the base URL is null. isDeleteAll travels as the string "true"
        // or "false".
        if (Constants.JSON_GET_URL != null) {
            String[] param = {msgIds, convId, isDeleteAll + ""};
            String urlString = Constants.JSON_GET_URL + "conversations/" + convId + "/delete_conv_msgs.json";
            Transaction transaction = new Transaction(1, "POST", urlString,
                    Utility.getCookie(), 353, param, Utility.getresponseHandler(),
                    ICacheModifiedListener, param, 1);

            TransactionQManager.getInstance().addRoRToQueue(transaction);

        }
    }
    public static void sendDeleteConversationRequest(String strConversationId, ICacheModifiedListener iCacheModifiedListener, IHttpTransactionListener iHttpTransactionListener) {

        String url = Constants.JSON_GET_URL + "teams/" + strConversationId + ".json";
        // The caller's HTTP listener handles this response instead of the shared cache handler.
        Transaction trans = new Transaction(1, "DELETE", url,
                Utility.getCookie(), 283, new String[0], iHttpTransactionListener, iCacheModifiedListener,
                strConversationId, 1);

        TransactionQManager.getInstance().addRoRToQueue(trans);
    }
    /**
     * This overload sends strText as its only param. The overload below sends none. Both use tag
     * 7.
     */
    public static void sendDeleteFeedRequest(Feed feed, String strText, ICacheModifiedListener iCacheModifiedListener) {
        String url = Constants.JSON_GET_URL + Constants.JSON_FEEDS + feed.feedId + ".json";

        String[] params = new String[]{strText};
        Transaction transaction = new Transaction(1, "DELETE", url,
                Utility.getCookie(), 7, params, Cache.responseHandler, iCacheModifiedListener,
                feed.feedId, 1);

        TransactionQManager.getInstance().addRoRToQueue(transaction);

    }
    public static void sendDeleteFeedRequest(Feed feed, ICacheModifiedListener iCacheModifiedListener) {
        String url = Constants.JSON_GET_URL + Constants.JSON_FEEDS + feed.feedId + ".json";
        Transaction transaction = new Transaction(1, "DELETE", url,
                Utility.getCookie(), 7, new String[0], Cache.responseHandler, iCacheModifiedListener,
                feed.feedId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);

    }
    public static void sendDeleteFolderFileRequest(ICacheModifiedListener iCacheModifiedListener, String strId, boolean isFolder) {
        String urlString = Constants.JSON_GET_URL;
        // Folders and files share tag 368 and differ only in the URL path.
        if (isFolder)
            urlString += "folders/" + strId + ".json";
        else
            urlString += "files/" + strId + ".json";

        Transaction transaction = new Transaction(1, "DELETE",
                urlString, Utility.getCookie(), 368, new String[]{strId}, Cache.responseHandler,
                iCacheModifiedListener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendDeleteNotification(ICacheModifiedListener iCacheModifiedListener, EngageNotification notification, int selectedPosition) {
        String urlString = Constants.JSON_GET_URL + "users/notifications/" + notification.id + ".json";
        Transaction transaction = new Transaction(1, "DELETE",
                urlString, Utility.getCookie(), 413, null, Cache.responseHandler,
                iCacheModifiedListener, null, 1);
        // The notification and its list position travel with the transaction in extraInfo.
        HashMap<String, Object> extraInfo = new HashMap<String, Object>();
        extraInfo.put("notification", notification);
        extraInfo.put("position", selectedPosition);
        transaction.extraInfo = extraInfo;
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendDeletePost(ICacheModifiedListener iCacheModifiedListener, String postId, Context mContext, boolean isWikiPost, String feedId, String projectId) {
        // Without network the request is silently dropped and no listener is called.
        if (Utility.isNetworkAvailable(mContext)) {
            // Wiki posts are deleted through the v2 wikis endpoint and all other posts through
            // posts/. Both use tag 387 and the same extra info.
            String wikiUrlString = Constants.JSON_GET_URL + "v2/wikis/" + postId + ".json";
            String urlString = wikiUrlString;
            if (!isWikiPost) {
                urlString = Constants.JSON_GET_URL + "posts/" + postId + ".json";
            }
            Transaction transaction = new Transaction(1, "DELETE",
                    urlString, Utility.getCookie(), 387, null, Cache.responseHandler,
                    iCacheModifiedListener, postId, 1);

            HashMap<String, Object> extraInfo = new HashMap<String, Object>();
            extraInfo.put("postID", postId);
            extraInfo.put("feedID", feedId);
            extraInfo.put("projectID", projectId);
            transaction.extraInfo = extraInfo;
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }
    public static void sendDeviceWipedOut(ICacheModifiedListener iCacheModifiedListener, Context context, String deviceDetail, String adminUser) {

        String[] params = {Utility.getDeviceId(context), deviceDetail, adminUser};
        String url;
        url = "https://" + Engage.domain + "." + Engage.url + "/api/access.json";
        Transaction t = new Transaction(1, "PUT", url, Utility.getCookie(), 57, params, Utility.getresponseHandler(), iCacheModifiedListener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(t);
    }
    public static void sendDirectMessageRequest(String msgText, String selectedUserId, ArrayList<EngageUser> userList, String feedID, String strSubject, String strAttachments, boolean isDraft, ICacheModifiedListener ICacheModifiedListener, String strProStatusText, boolean proStatusShowCheckBox, int position) {
        Transaction trans;
        StringBuffer strBuilder = new StringBuffer();
        // userList must be non-null. Ids are joined with ':', so users 5 and 9 give "5:9", and an
        // empty list gives "".
        for (int i = 0; i < userList.size(); i++) {
            strBuilder.append(userList.get(i).id);
            strBuilder.append(":");
        }

        String userIds = strBuilder.toString();

        // Drop the trailing separator
        if (!userIds.isEmpty())
            userIds = userIds.substring(0, userIds.length() - 1);

        // The last element is filled only on a 13.1 server; on older servers it is an empty
        // string. A null status text is sent as "".
        String[] params = {msgText, userIds, "direct", selectedUserId, strSubject, strAttachments, isDraft ? "Draft" : "", strProStatusText != null ? strProStatusText : "",
                Utility.isServerVersion13_1(EngageApp.baseAppIntsance.get().getApplicationContext()) ? String.valueOf(proStatusShowCheckBox) : ""};

        // An existing draft is completed with a PUT on its own send_or_draft_msg endpoint. Any
        // other feed id creates a new message with a POST. Both use tag 42 with the same params.
        if (FeedsCache.isDraftFeedID(feedID)) {
            String url = Constants.JSON_GET_URL + "feeds/direct_messages/" + feedID
                    + "/send_or_draft_msg.json";
            trans = new Transaction(1, "PUT", url,
                    Utility.getCookie(), 42, params, Cache.responseHandler,
                    ICacheModifiedListener, null, 1);
        } else {
            String url = Constants.JSON_GET_URL + "feeds/direct_messages.json";
            trans = new Transaction(1, "POST", url,
                    Utility.getCookie(), 42, params, Cache.responseHandler,
                    ICacheModifiedListener, null, 1);
        }
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("tempFeedId", feedID);
        hashMap.put("isDraft", isDraft);
        // forPostReview is set only for a message that is sent rather than saved as a draft, and
        // only when a position was given (not -1).
        if (position != -1 && !isDraft) {
            hashMap.put("forPostReview", Boolean.TRUE);
        }
        LogUtils.e("RequestUtility", "sendDMasDraft::" + isDraft);
        trans.extraInfo = hashMap;

        TransactionQManager.getInstance().addRoRToQueue(trans);
    }
    public static void sendDirectMsgNotificationsRequest(ICacheModifiedListener cacheModifiedListener, int tag, Context context) {
    }
    public static void sendDiscardDraftWikiRequest(ICacheModifiedListener iCacheModifiedListener, String wikiPostId) {
        String[] params = {Engage.sessionId};
        String url = Constants.JSON_GET_URL + "wikis/" + wikiPostId + "/discard_draft.json";

        Transaction trans = new Transaction(1, "POST", url,
                Utility.getCookie(), 569, params,
                Cache.responseHandler, iCacheModifiedListener, wikiPostId, 1);

        TransactionQManager.getInstance().addRoRToQueue(trans);
    }
    public static void sendDocDetailsRequest(String strFileId, String strCount, ICacheModifiedListener iCacheModifiedListener) {
        String url = Constants.JSON_GET_URL + "files/" + strFileId + ".json";
        String[] params = {Engage.sessionId, strFileId, strCount};

        Transaction trans = new Transaction(1, "GET", url,
                Utility.getCookie(), 124, params, Cache.responseHandler,
                iCacheModifiedListener, strFileId, 1);

        TransactionQManager.getInstance().addRoRToQueue(trans);
    }
    public static void sendDocFolderRequestWithTeamID(ICacheModifiedListener iCacheModifiedListener, String strFolderId, Context context) {
        String url = Constants.JSON_GET_URL + "folders/" + strFolderId + "/files.json?include_folders=1&list_view=1&order_by=updated_at&order=desc";

        Transaction transaction = new Transaction(1, "GET", url,
                Utility.getCookie(), 278, new String[0], Cache.responseHandler,
                iCacheModifiedListener, strFolderId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendDocMetaDataDetailsRequest(String strFileId, String strCount, ICacheModifiedListener iCacheModifiedListener) {
        // The same files/<id>.json resource as sendDocDetailsRequest, asked for with subfields
        // under tag 86 and with no params.
        String url = Constants.JSON_GET_URL + "files/" + strFileId + ".json?with_subfield=true";

        Transaction trans = new Transaction(1, "GET", url,
                Utility.getCookie(), 86, new String[0], Cache.responseHandler,
                iCacheModifiedListener, strFileId, 1);

        TransactionQManager.getInstance().addRoRToQueue(trans);
    }

    public static void sendDocumentComment(ICacheModifiedListener listener, final String file_id, final String message, final String gif,
            final String mSuggestionVal, Comment dummyComment, Comment parentComment,
            Context context)
    {
        // Without a network the comment is dropped silently; no request is queued and the listener
        // is not called.
        if(Utility.isNetworkAvailable(context)){
            final String fileURL = Constants.JSON_GET_URL+"files/"+file_id+"/comments.json";
            
            int RequestID = 33;
            // A missing gif is sent as the literal JSON-style string ["\"\""] rather than null, so
            // the first value is never null.
            final String giphy = gif != null ? gif : "[\"\"]";
            String[] values;
            
            // A non-empty suggestion switches the request type from 33 to 323. Both branches send
            // four values, and the third is "" when there is no suggestion.
            if(mSuggestionVal != null && !mSuggestionVal.isEmpty()){
                // dummyComment.gifList must be non-null here, because isEmpty() is called on it
                // directly; the edit path checks for null but this one does not.
                values = new String[] {giphy, message, mSuggestionVal, dummyComment.gifList.isEmpty() ? "" : dummyComment.gifList.get(0)};
                RequestID = 323;
            }
            else{
                values = new String[] {giphy, message, "", dummyComment.gifList.isEmpty() ? "" : dummyComment.gifList.get(0)};
            }
            
            Transaction aTransaction = new Transaction(1, "POST", fileURL, Utility.getCookie(), RequestID, values, Cache.responseHandler, listener, file_id, 1);
            
            // The dummy and parent comments travel with the transaction so the response handler
            // can match the reply to the placeholder comment.
            HashMap<String, Comment> extraInfo = new HashMap<>();
            extraInfo.put("dummyComment", dummyComment);
            extraInfo.put("parentComment", parentComment);
            
            aTransaction.extraInfo = extraInfo;
            
            TransactionQManager.getInstance().addRoRToQueue(aTransaction);
        }
    }
    public static void sendDocumentFeedRequest(ICacheModifiedListener listener, final int limit, Context context, String mUpdatedFrom)
    {
        // No request is made until Engage.completeUrl is set.
        if(Engage.completeUrl != null)
        {
            String feedURL=Constants.JSON_GET_URL +"files/get_document_feeds.json?all_comments=N";
            // The offset and updated_from parameters are added only for later pages. The first
            // page (limit 0) omits both, even though limit is still sent among the values.
            if(limit != 0){
                feedURL +="&offset="+limit + "&updated_from=" + mUpdatedFrom;
            }
            
            String[] values = {Engage.sessionId, limit+"","20","2","", "Y"};
            Transaction aTransaction = new Transaction(1, "GET", feedURL, Utility.getCookie(), 119, values, Cache.responseHandler, listener, null, 1);
            TransactionQManager.getInstance().addRoRToQueue(aTransaction);
        }
    }
    public static void sendDownvoteMembersRequest(ICacheModifiedListener listener, String itemID, Object extraInfo)
    {
        // Cache.likeList is cleared before the ID is checked, so the list is emptied even when no
        // request goes out because itemID is null.
        Cache.likeList.clear();
        
        String feedURL = itemID != null ? Constants.JSON_GET_URL+"comments/"+ itemID +"/dislikes.json" : "";
        
        if(feedURL.trim().length() == 0){
            return;
        }
        
        Transaction aTransaction = new Transaction(1, "GET", feedURL, Utility.getCookie(), 320, new String[] {}, Cache.responseHandler, listener, extraInfo);
        TransactionQManager.getInstance().addRoRToQueue(aTransaction);
    }
    public static void sendDownvoteRequest(ICacheModifiedListener listener, String itemID, Object extraInfo)
    {
        String feedURL = itemID != null ? Constants.JSON_GET_URL+"comments/"+ itemID +"/dislike.json" : "";
        
        if(feedURL.trim().length() == 0){
            return;
        }
        
        Transaction aTransaction = new Transaction(1, "GET",  feedURL, Utility.getCookie(),319, new String[] {}, Cache.responseHandler, listener, extraInfo);
        TransactionQManager.getInstance().addRoRToQueue(aTransaction);
    }
    public static void sendDraftPostRequest(ICacheModifiedListener listener, final int limit){
    
        String[] values = {Engage.sessionId};
        
        String url = Constants.JSON_GET_URL + "posts/get_drafts.json?offset=" + limit;
        int type = 540;
        
        // include_all is added only when the server passes the 15.2 check. The offset is always in
        // the URL, and a non-zero one switches the type from 540 to 541.
        if(Utility.isServerVersion15_2((Context) BaseActivity.getBaseInstance().get())){
            url +="&include_all=true";
        }
        
        if(limit != 0){
            type = 541;
        }
        
        Transaction aTransaction = new Transaction(1, "GET", url, Utility.getCookie(), type, values, Cache.responseHandler, listener, limit, 1);
        TransactionQManager.getInstance().addRoRToQueue(aTransaction);
        
    }
    public static void sendDuplicateWiki(ICacheModifiedListener listener, String docId, Context context)
    {
        if(Utility.isNetworkAvailable(context)){
            int RequestID = 393;
            String fileURL = Constants.JSON_GET_URL+"v2/wikis/create_duplicate_wiki.json";
            
            String[] values = {docId};
            
            Transaction aTransaction = new Transaction(1, "POST", fileURL, Utility.getCookie(), RequestID, values, Cache.responseHandler, listener, null, 1);
            aTransaction.extraInfo = docId;
            TransactionQManager.getInstance().addRoRToQueue(aTransaction);
        }
    }
    public static void sendEditCommentRequest(Comment comment, String message, String oldMessage, String msgOnly, boolean isEdited, ICacheModifiedListener listener, String suggestion)
    {
        HashMap <String, Object> hashtable = new HashMap<>();

        // Missing gifs and a null suggestion are sent as "", so all four values are always
        // strings.
        String values[]={message, msgOnly, (comment.gifList != null && !comment.gifList.isEmpty()) ? comment.gifList.get(0) : "", suggestion != null ? suggestion : ""};
        String fileURL = Constants.JSON_GET_URL +Constants.JSON_COMMENT_URL+ comment.id+".json";
        Transaction aTransaction = new Transaction(1, "PUT", fileURL, Utility.getCookie(), 219, values, Cache.responseHandler, listener, null, 1);
        hashtable.put("comment",comment);
        hashtable.put("oldMessage",oldMessage);
        hashtable.put("isEdited",isEdited);
        aTransaction.extraInfo = hashtable;
        
        TransactionQManager.getInstance().addRoRToQueue(aTransaction);
    }
    public static void sendEditFeedRequest(Feed dummyFeed, String myMsg, String original, String privacy, String userTypeStr, String mType, String msgOnly, boolean isEdited, ICacheModifiedListener listener, String mQueryUrl){
        
        HashMap <String, Object> hashtable = new HashMap<>();

        String values[]={myMsg, privacy, userTypeStr, mType, msgOnly, (dummyFeed.gifList == null || dummyFeed.gifList.isEmpty()) ? "" : dummyFeed.gifList.get(0)};
        
        // mQueryUrl must be non-null. When it is non-empty it is sent as a seventh value;
        // otherwise only six values go out.
        if(!mQueryUrl.isEmpty()){
            values = new String[]{myMsg, privacy, userTypeStr, mType, msgOnly, (dummyFeed.gifList == null || dummyFeed.gifList.isEmpty()) ? "" : dummyFeed.gifList.get(0), mQueryUrl};
        }
        
        String fileURL = Constants.JSON_GET_URL + Constants.JSON_FEEDS+dummyFeed.feedId+".json";
        Transaction aTransaction = new Transaction(1, "PUT", fileURL, Utility.getCookie(), 216, values, Cache.responseHandler, listener, null, 1);
        
        hashtable.put("feed",dummyFeed);
        hashtable.put("oldMessage",original);
        hashtable.put("isEdited",isEdited);
        
        aTransaction.extraInfo = hashtable;
        
        TransactionQManager.getInstance().addRoRToQueue(aTransaction);
    }
    public static void sendEditPollRequest(Feed dummyFeed, String chartType, String pollMsg, String privacy, String original, String prevTime, String prevAllowComment, ICacheModifiedListener listener, String mQueryUrl, String mChatType)
    {
        String[] values;
        
        if(Utility.isServerVersion15_2(EngageApp.baseAppIntsance.get().getApplicationContext())){
            // On a 15.2 server a fifth value is added: "pie" when mChatType matches the localized
            // pie-chart label, otherwise "bar". mChatType must be non-null on this branch.
            values= new String[] {pollMsg,chartType,privacy,mQueryUrl,mChatType.equalsIgnoreCase(EngageApp.baseAppIntsance.get().getApplicationContext().getString(R.string.str_pie_chart)) ? "pie" : "bar"};
        }
        else{
            values= new String[] {pollMsg,chartType,privacy,mQueryUrl};
        }
        
        
        String message_details=Constants.JSON_GET_URL+Constants.JSON_FEEDS+"poll/"+dummyFeed.feedId+".json";
        
        HashMap<String, Object> hashtable = new HashMap<>();
        hashtable.put("feed", dummyFeed);
        hashtable.put("prevMessage", original);
        hashtable.put("prevTime", prevTime);
        hashtable.put("prevAllowComment", prevAllowComment);
        
        // The previous message, time and comment setting are passed as extraInfo so the response
        // handler has them.
        Transaction aTransaction = new Transaction(1, "PUT", message_details, Utility.getCookie(), 332, values, Cache.responseHandler, listener, hashtable, 1);
        
        TransactionQManager.getInstance().addRoRToQueue(aTransaction);
    }
    public static void sendEditProfileRequest(String values[],HashMap hashtable, ICacheModifiedListener listener)
    {
        String fileURL = Constants.JSON_GET_URL + "users.json";
        Transaction aTransaction = new Transaction(1,"PUT", fileURL, Utility.getCookie(), 35, values, Utility.getresponseHandler(), listener, hashtable, 1);
        TransactionQManager.getInstance().addRoRToQueue(aTransaction);
    }
    public static void sendEveryoneFilterUserRequest(ICacheModifiedListener listener, String limit, String offset, String divisions)
    {
        int RequestID=515;
        StringBuilder builder = new StringBuilder();
        builder.append(Constants.JSON_GET_URL);
        builder.append("users.json");
        builder.append("?limit=").append(limit);
        builder.append("&offset=").append(offset);
        builder.append("&order_by=name");
        // divisions is appended verbatim after "&", so it must already be a URL-formatted query
        // fragment and must not be null.
        if(!divisions.isEmpty()){
            builder.append("&").append(divisions);
        }
        // The first page is detected by string comparison with "0", so an offset such as "00" is
        // treated as a later page (516).
        if(!offset.equalsIgnoreCase("0")){
            RequestID=516;
        }
        Transaction aTransaction = new Transaction(1,"GET", builder.toString(), Utility.getCookie(), RequestID,  new String[] {limit, offset}, Cache.responseHandler, listener, null);
        addLimitOffsetParams(aTransaction);
        TransactionQManager.getInstance().addRoRToQueue(aTransaction);
    }
    public static void sendEveryoneRequest(ICacheModifiedListener listener,String limit, String offset,ArrayList <String> workLocationId)
    {
        int RequestID = 354;
        StringBuilder builder = new StringBuilder();
        builder.append(Constants.JSON_GET_URL);
        builder.append("users.json");
        builder.append("?limit=").append(limit);
        builder.append("&offset=").append(offset);
        builder.append("&order_by=name");
        
        if(workLocationId != null && !workLocationId.isEmpty()) {
            // Location IDs are comma-joined. For example, ["4","9"] become
            // "&filter_by_location=4,9".
            builder.append("&filter_by_location=").append(TextUtils.join(",", workLocationId));
        }
        
        if(!offset.equalsIgnoreCase("0")) {
            RequestID = 355;
        }
        Transaction aTransaction = new Transaction(1,"GET", builder.toString(), Utility.getCookie(), RequestID, new String[] {limit, offset}, Cache.responseHandler, listener, null);
        addLimitOffsetParams(aTransaction);
        // The flag is set before the request is queued, so it is already 1 when the response is
        // handled.
        Cache.everyonePplReqSend = 1;
        TransactionQManager.getInstance().addRoRToQueue(aTransaction);
    }
    public static void sendFeedAsUnreadRequest(ICacheModifiedListener listener,Feed incomingFeed,  Context context){
        
        if(Utility.isNetworkAvailable(context)){
            String url=Constants.JSON_GET_URL+"feeds/direct_messages/mark_as_unread.json?feed_id="+incomingFeed.id+"&mark_as=Unread";
            // The request is sent with null values, and the feed ID goes only into the URL and
            // extraInfo.
            Transaction aTransaction = new Transaction(1, "PUT", url, Utility.getCookie(), 84, null, Cache.responseHandler, listener, incomingFeed.id, 1);
            TransactionQManager.getInstance().addRoRToQueue(aTransaction);
        }
    }
    public static void sendFeedCommentRequest(String sessionId, String comment, String feedID, Comment dummyComment, ICacheModifiedListener listener, String msgComment, int typeForPostReview){
        
        // A commentType of 1 is sent as "A" and anything else as "C". dummyComment.gifList must be
        // non-null.
        String values[]={sessionId,comment,dummyComment.commentType == 1 ? "A" : "C", dummyComment.gifList.isEmpty() ? "" : dummyComment.gifList.get(0), msgComment != null ? msgComment : ""};
        
        int RequestID = 8;
        
        String fileURL = Constants.JSON_GET_URL+Constants.JSON_FEEDS+ feedID+Constants.JSON_COMMENT_REQUEST_URL;
        Transaction aTransaction = new Transaction(1, "POST", fileURL, Utility.getCookie(), RequestID, values, Cache.responseHandler, listener, null, 1);

        HashMap <String, Object> hashtable = new HashMap<>();
        hashtable.put("feedId", feedID);
        hashtable.put("myMsg", comment);
        hashtable.put("dummyComment", dummyComment);
        
        // -1 means the comment is not for a post review, and the key is then left out of
        // extraInfo.
        if(typeForPostReview!=-1)
            hashtable.put("forPostReview",typeForPostReview);
        
        aTransaction.extraInfo = hashtable;
        
        TransactionQManager.getInstance().addRoRToQueue(aTransaction);
    }
    public static void sendFeedFlagRequest(String feedId, ICacheModifiedListener listener,String reportText, String reportTitle){
        String fileURL = Constants.JSON_GET_URL + Constants.JSON_FEEDS + "flag.json";
        String[] values = new String[] {feedId, reportTitle, reportText};
        Transaction aTransaction = new Transaction(1, "POST", fileURL, Utility.getCookie(), 367,  values, Cache.responseHandler, listener, feedId, 1); 
        TransactionQManager.getInstance().addRoRToQueue(aTransaction);
    }
    public static void sendFeedRequest(String sessionId, String myMsg, String tempID, String msgOnly, String type, ICacheModifiedListener listener){
        
        String[] values = {sessionId, "status", myMsg, msgOnly, type};
        
        String fileURL = Constants.JSON_GET_URL + "feeds.json";
        Transaction aTransaction = new Transaction(1, "POST", fileURL, Utility.getCookie(), 200, values, Cache.responseHandler, listener, null, 1);

        HashMap <String, Object> hashtable = new HashMap<>();
        hashtable.put("myMsg",myMsg);
        hashtable.put("tempFeedId",tempID);
        
        aTransaction.extraInfo = hashtable;
        
        TransactionQManager.getInstance().addRoRToQueue(aTransaction);
        
    }
    public static void sendFeedRequest(ICacheModifiedListener listener,Context context, boolean showLoading){
        String[] values = {Engage.sessionId,"0","20","2","","","","",Engage.domain,"", "", "N", "", "", ""};
        String url = Constants.JSON_GET_URL + "feeds.json?all_comments=N";
        Transaction aTransaction = new Transaction(1, "GET", url, Utility.getCookie(), 2, values, Cache.responseHandler, listener, showLoading, 1);
        
        if(!Cache.selectedFilterTeam.isEmpty()) {
            // The URL is extended after the Transaction is built, so these query parameters are
            // appended to aTransaction.url itself. For example, teams ["4","9"] add
            // "&conversation_ids=4,9".
            aTransaction.url += "&conversation_ids=" + TextUtils.join(",", Cache.selectedFilterTeam.toArray());
        }
        
        // With both filters on, or with both off, no feed_status_type is sent. Only a single
        // enabled filter narrows the feed to P or S.
        if(ConfigurationCache.myFeedsPrimaryFilterEnabled && ConfigurationCache.myFeedsSecondaryFilterEnabled){
            // both filters enabled: no status type restriction
        } else if(ConfigurationCache.myFeedsPrimaryFilterEnabled){
            aTransaction.url += "&feed_status_type=P";
        } else if (ConfigurationCache.myFeedsSecondaryFilterEnabled){
            aTransaction.url += "&feed_status_type=S";
        }
        
        TransactionQManager.getInstance().addRoRToQueue(aTransaction);
    }
    public static void sendFlagCommentReplyRequest(ICacheModifiedListener listener, Comment comment,String replyId, String reason, String comments){
        String commentFlagURL = Constants.JSON_GET_URL+Constants.JSON_FEEDS+"flag.json";
        String[] values = {comment.id, comments, reason, replyId};
        Transaction aTransaction = new Transaction(1, "POST", commentFlagURL, Utility.getCookie(), 667,values, Cache.responseHandler, listener, comment, 1);
        TransactionQManager.getInstance().addRoRToQueue(aTransaction);
    }
    public static void sendFolderDocRequest(String id, ICacheModifiedListener listener, Context context, int offset)
    {
        Hashtable<String, AdvancedDocument> docsList = null;
        
        // Nothing is requested while the master list is empty or null. The folder is looked up
        // there first, then in the search list, and the request is sent only if one of them holds
        // it.
        if(DocsCache.masterDocsList != null && !DocsCache.masterDocsList.isEmpty())
        {
            docsList = DocsCache.masterDocsList;
            MFolder mFolder = (MFolder)docsList.get(id);
            
            if(mFolder == null){
                mFolder = (MFolder)DocsCache.searchDocsList.getElement(id);
            }
            String fileUrlPath = "/files.json?include_folders=1&list_view=1";
            
            if(DocsCache.currentSortPos == 1){
                fileUrlPath+="&order_by=filename";				//Alphabetical
            }
            else{
                fileUrlPath+="&order_by=updated_at";				//Date modified
            }
            
            if(DocsCache.currentSortOrder == 1){
                fileUrlPath+="&order=desc";
            }
            else{
                fileUrlPath+="&order=asc";
            }
            
            if(mFolder != null) {
                // The folder is marked as requested before the request is queued, so its state is
                // already set when the response arrives.
                mFolder.requestStatus = 1;
                String values[] = { offset+"" };
                // The offset is sent as a page number with a fixed page size of 50. For example,
                // offset 2, sort position 1 and sort order 1 give
                // "folders/<id>/files.json?include_folders=1&list_view=1&order_by=filename&order=desc&limit=50&page=2".
                String url = Constants.JSON_GET_URL +"folders"+ "/" + id + fileUrlPath + "&limit=50&page="+offset;
                Transaction aTransaction = new Transaction(1, "GET", url, Utility.getCookie(), 278, values, Cache.responseHandler, listener,id, 1);
                TransactionQManager.getInstance().addRoRToQueue(aTransaction);
            }
        }
    }
    public static void sendFollowHashTag(@Nullable ICacheModifiedListener listener,
            @Nullable String hashtagId){
        String[] postKeys = new String[] {Engage.sessionId};
        String url = Constants.JSON_GET_URL + "hash_tags/" + hashtagId + "/follow.json";
        Transaction aTransaction=new Transaction(1, "PUT", url, Utility.getCookie(), 612, postKeys, Cache.responseHandler, listener, hashtagId, 1);
        TransactionQManager.getInstance().addRoRToQueue(aTransaction);
    }
    public static void sendForgotPasswordRequest(ICacheModifiedListener listener, Context context,
            String userName, String domain)
    {
        if(domain != null && domain.trim().length() > 0)
        {
            String fileURL = "https://"+domain+"/api/forgot_password.json";
            String[] values = {userName};
            // This request is sent without a cookie. It is skipped when the domain is null or
            // blank.
            Transaction aTransaction = new Transaction(1,"POST", fileURL, null, 252, values, Cache.responseHandler, listener, userName, 1);
            TransactionQManager.getInstance().addRoRToQueue(aTransaction);
        }
    }
    public static void sendGetAckMsgRequest(String userId, EngageMMessage mMessage,
            String msgType, ICacheModifiedListener listener)
    {

        String messApprURL = Constants.JSON_GET_URL+"workflows/acknowledge_message.json";
        String[] values = new String[] {mMessage.id, msgType, "false", userId};
        // The third value is "true" only when Cache.isHTTPFallback is set, and "false" otherwise.
        if(Cache.isHTTPFallback ) {
            values[2] = "true";
        }
        
        String[] extraInfo = new String[] {mMessage.id, userId};
        
        Transaction aTransaction = new Transaction(1, "POST", messApprURL, Utility.getCookie(), 279,  values, Utility.getresponseHandler(), listener, extraInfo, 1);
        TransactionQManager.getInstance().addRoRToQueue(aTransaction);
    }
    public static void sendGetArchivedPostListRequest(ICacheModifiedListener listener, int offset){
        String[] getKeys = {Engage.sessionId};
        String url =Constants.JSON_GET_URL+"posts/get_all_posts.json?"+"filter_by=archived";
        url +="&offset="+offset;
        
        int type = 653;
        // The first page (offset 0) uses type 653 and later pages use 654. The offset is in the
        // URL either way.
        if(offset != 0){
            type = 654;
        }
        
        Transaction aTransaction=new Transaction(1, "GET", url, Utility.getCookie(), type, getKeys, Cache.responseHandler, listener, offset, 1);
        TransactionQManager.getInstance().addRoRToQueue(aTransaction);
        
    }
    public static void sendGetFeedDetailsRequest(ICacheModifiedListener listener, Context context, String feedID, boolean showLoading)
    {
        String[] values = {feedID};
        String url = Constants.JSON_GET_URL + "feeds/"+feedID+".json?all_comments=N";
        Transaction aTransaction=new Transaction(1, "GET", url, Utility.getCookie(), 136, values, Cache.responseHandler, listener, showLoading, 1);
        TransactionQManager.getInstance().addRoRToQueue(aTransaction);
    }
    public static void sendGetIdeaCampaignRequest(ICacheModifiedListener iListener, int page, int limit, boolean isPaginating, String mTeamID){
        
        // The limit never drops below 20. For example, a requested limit of 5 becomes 20.
        if(limit < 20){
            limit = 20;
        }
        
        String url = Constants.JSON_GET_URL +"campaigns.json?limit="+limit;
        int type = 363;
        // Pages are 1-based here, so 0 is treated as the first page.
        if(page == 0){
            page = 1;
        }
        
        // A team ID restricts the list to that conversation and switches the type from 363 to 405.
        if(mTeamID != null && !mTeamID.isEmpty()){
            url += "&conversation_id=" + mTeamID;
            type = 405;
        }
        url += "&page="+page;
        Transaction aTransaction = new Transaction(1, "GET", url, Utility.getCookie(), type, new String[]{}, Cache.responseHandler, iListener, isPaginating, 1);
        TransactionQManager.getInstance().addRoRToQueue(aTransaction);
    }
    public static void sendGetIdeaCampaignRequestLite(ICacheModifiedListener iListener, int page, int limit, boolean isPaginating, String mTeamID){
        
        if(limit < 20){
            limit = 20;
        }
        
        String url = Constants.JSON_GET_URL +"campaigns.json?filter=minimal&limit="+limit;
        // This is the minimal listing. It follows the same limit and page rules, and a team ID
        // switches the type from 406 to 407.
        int type = 406;
        if(page == 0){
            page = 1;
        }
        
        if(mTeamID != null && !mTeamID.isEmpty()){
            url += "&conversation_id=" + mTeamID;
            type = 407;
        }
        
        url += "&page="+page;
        Transaction aTransaction = new Transaction(1, "GET", url, Utility.getCookie(), type, new String[]{}, Cache.responseHandler, iListener, isPaginating, 1);
        TransactionQManager.getInstance().addRoRToQueue(aTransaction);
    }

    public static void sendGetMsgAckMembersRequest(String myMemberID, String convID, ICacheModifiedListener listener) {
        String URL = Constants.JSON_GET_URL + "workflows/get_acknowledge_report.json?conversation_msg_id=" + convID;
        // Conversation id first, then member id.
        String[] extra = new String[]{convID, myMemberID};
        Transaction transaction = new Transaction(1, "GET", URL, Utility.getCookie(), 280,
                new String[0], Utility.getresponseHandler(), listener, extra, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendGetVideoStreamingURLRequest(ICacheModifiedListener listener, String strFileID, Object extra) {
        StringBuilder url = new StringBuilder();
        
        url.append("https://");
        // Built from the domain and host fields rather than JSON_GET_URL.
        url.append(Engage.domain).append(".").append(Engage.url).append("/ce/pulse/files/video_status.json?id=").append(strFileID)
        .append("&include_convertion_status=true");

        Transaction transaction = new Transaction(1, "GET", url.toString(), Utility.getCookie(), 403,
                new String[0], Utility.getresponseHandler(), listener, extra, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendGetVideoThumbnailUrlRequest(ICacheModifiedListener listener, Context context, EngageMMessage message){
        
        StringBuilder url = new StringBuilder();
        // message.mfile must be non-null. Its id is read through MModel.
        url.append(Constants.JSON_GET_URL).append("files/").append(((MModel)message.mfile).id).append("/video_thumbnail.json");
        
        Transaction transaction = new Transaction(1, "GET", url.toString(), Utility.getCookie(), 270,
                new String[1], Utility.getresponseHandler(), listener, message, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendGreeting(ICacheModifiedListener listener, boolean isToTeam, String memberID, String projectID, String remarks, String multiTeamID, String from, String multiProjectName) {
        // The target is "T" when sent to a team and "C" otherwise. The position of every entry is
        // fixed.
        String[] requestParam = new String[]{(isToTeam == true) ? "T" : "C", memberID, projectID, remarks, multiTeamID, from, multiProjectName};
        String URL = Constants.JSON_GET_URL+"v2/greetings.json";
        
        HashMap<String, Object> extraInfo = new HashMap<String, Object>();
        // Stores a string resource id, not text.
        extraInfo.put("tagValue", (isToTeam ? R.string.share_with_team : R.string.to_all_my_followers));
        extraInfo.put("ProjectID", projectID);
        Transaction transaction = new Transaction(1, "POST", URL, Utility.getCookie(), 514,
                requestParam, Cache.responseHandler, listener, extraInfo, 1);
        
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendGreetingCategoryListRequest(ICacheModifiedListener listener, boolean isRefresh) {
        StringBuilder URL = new StringBuilder();
        URL.append(Constants.JSON_GET_URL).append("v2/greetings/get_greeting_categories.json");
        
        Transaction transaction = new Transaction(1, "GET", URL.toString(), Utility.getCookie(), 512,
                new String[]{}, Cache.responseHandler, listener, isRefresh, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendGreetingSubCategoryListRequest(ICacheModifiedListener listener, String catID, boolean isRefresh) {
        StringBuilder URL = new StringBuilder(Constants.JSON_GET_URL);
        URL.append("v2/greetings/get_greetings_list.json?category_id=").append(catID);
        
        HashMap<String, Object> extra = new HashMap<String, Object>();
        extra.put("isRefresh", isRefresh);
        extra.put("awardCategoryId", catID);
        
        Transaction transaction = new Transaction(1, "GET", URL.toString(), Utility.getCookie(), 513,
                new String[]{}, Cache.responseHandler, listener, extra, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendGroupsRequest(ICacheModifiedListener listener,Context context, String categoryType, boolean isGroupBy) {
        
        // Every teams request sets this flag to 1 before the request is queued.
        Cache.projectsRequestResponse = 1;
        
        StringBuilder changed_URL = new StringBuilder(Constants.JSON_GET_URL).append("teams").append(".json");
        if(isGroupBy) {
            changed_URL = new StringBuilder(Constants.JSON_GET_URL).append("teams").append(".json?show_by=group");
        }

        String projectID = "0";

        if(categoryType != null && !categoryType.isEmpty()) {
            if(categoryType.equalsIgnoreCase("groups")) {
                projectID = Cache.selectedGroupCategoryID;
            }else if(categoryType.equalsIgnoreCase("depts")) {
                projectID = Cache.selectedDepartmentCategoryID;
            }else if(categoryType.equalsIgnoreCase("projects")) {
                projectID = Cache.selectedProjectCategoryID;
            }

            // The teams URL already has a query when grouping (?show_by=group), so category_id
            // must be joined with "&" in that case and "?" otherwise. For example,
            // teams.json?show_by=group&category_id=7. A category id of "0" or an unrecognized
            // categoryType adds nothing.
            changed_URL = (!projectID.equals("0")) ? changed_URL.append((isGroupBy ? "&category_id=" : "?category_id=") + projectID) : changed_URL;
        }
        
        String[] requestParam = new String[]{Engage.sessionId, String.valueOf(20), String.valueOf(2), "teams"};
        // The grouped listing uses code 518 and carries the category id and type as extra. The
        // plain listing uses 24 with no extra.
        Transaction transaction = new Transaction(1, "GET", changed_URL.toString(), Utility.getCookie(), isGroupBy ? 518 : 24,
                requestParam, Cache.responseHandler, listener, isGroupBy ? new String[]{projectID, categoryType} : null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendGroupsRequest(IHttpTransactionListener listener, Context context) {
        
        Cache.projectsRequestResponse = 1;
        
        StringBuilder changed_URL = new StringBuilder(Constants.JSON_GET_URL).append("teams").append(".json");
        
        String[] requestParam = new String[]{Engage.sessionId, String.valueOf(20), String.valueOf(2), "teams"};
        Transaction transaction = new Transaction(1, "GET", changed_URL.toString(), Utility.getCookie(), 24,
                requestParam, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendGroupsRequestCache(ICacheModifiedListener listener,Context context) {
        
        Cache.projectsRequestResponse = 1;
        
        StringBuilder changed_URL = new StringBuilder(Constants.JSON_GET_URL).append("teams").append(".json");
        
        String[] requestParam = new String[]{Engage.sessionId, String.valueOf(20), String.valueOf(2), "teams"};
        Transaction transaction = new Transaction(1, "GET", changed_URL.toString(), Utility.getCookie(), 24,
                requestParam, Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendHashTagsRequest(ICacheModifiedListener listener, String btnName, int offset) {
        
        // Stores the last requested tag, including null or empty for the unfiltered list.
        Cache.lastReqForHashTag = btnName;
        
        String[] requestParam = new String[]{Engage.sessionId};
        StringBuilder URL = new StringBuilder(Constants.JSON_GET_URL);
        URL.append("hash_tags/feeds.json");
        
        if(btnName != null && !btnName.isEmpty()) {
            
            // "ALL_SUPER_TAG" asks for type=S. Any other non-empty value is sent as a tag id.
            if(btnName.equalsIgnoreCase("ALL_SUPER_TAG")) {
                URL.append("?");
                URL.append("type=S");
            }else{
                URL.append("?");
                URL.append("tag_id=").append(btnName);	
            }
        }
        
        // Joins "limit" with "&" or "?" depending on whether a tag query was added. For example,
        // hash_tags/feeds.json?type=S&limit=20, or hash_tags/feeds.json?limit=20 when btnName is
        // null or empty.
        URL.append(URL.toString().contains("?") ? "&" : "?");
            
        // Offset 0 means the first page. It is sent without an offset parameter and uses code 609.
        // Any other offset is sent explicitly and uses 610, so first and later pages can be told
        // apart.
        String myURL = (offset != 0) ? (URL.toString() + "limit=20&offset=" + offset) :  (URL.toString() + "limit=20");
        int requestCode = (offset != 0) ? 610 : 609;
        
        Transaction transaction = new Transaction(1, "GET",
                myURL, Utility.getCookie(), requestCode,
                requestParam, Cache.responseHandler, listener, offset, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendHashtagRequest(ICacheModifiedListener listener, boolean isSuperhash, int offset, String filterText) {
        StringBuilder url = new StringBuilder(Constants.JSON_GET_URL).append("hash_tags.json?limit=100");
        
        // filterText must be non-null. An empty filter sends no search_by, offset 0 sends no
        // offset, and the page size is fixed at 100.
        if(!filterText.isEmpty())
        url.append("&search_by=").append(filterText);
        if (offset > 0)
            url.append("&offset=").append(offset);
        
        String[] requestParam = new String[]{filterText};
        Transaction transaction = new Transaction(1, "GET", url.toString(), Utility.getCookie(), 85,
                requestParam, Cache.responseHandler, listener, isSuperhash, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendHideFeedReedRequest(Feed feed, ICacheModifiedListener listener) {
        String URL = Constants.JSON_GET_URL + "feeds/hide_entity" + "?entity=feed&entityVal=" + feed.feedId;
        Transaction transaction = new Transaction(1, "POST", URL, Utility.getCookie(), 88, new String[]{}, Cache.responseHandler,
                listener, feed.feedId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendIdeaCampaignRequest(String startdate, String enddate, String title, String description, ICacheModifiedListener listener) {
        // A null or empty description is sent as "". Note the order: end date first, start date
        // last. The same array is also passed as extra.
        String[] requestParam = new String[]{enddate, title, (description != null && !description.isEmpty() ? description : ""), startdate};
        Transaction transaction = new Transaction(1, "POST", Constants.JSON_GET_URL+"campaigns.json", Utility.getCookie(), 536,
                requestParam, Cache.responseHandler, listener, requestParam, 1);
        
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendIdeaLikeMembersRequest(ICacheModifiedListener listener, String ideaID, int requestCode, Object extra) {
        
        // Unlike the feed and comment variant, this clears every stored like list before loading
        // votes.
        Cache.likeList.clear(); Cache.allLikeList.clear();
        StringBuilder urlBuilder = new StringBuilder(Constants.JSON_GET_URL).append("ideas/").append("get_idea_votes.json?id=").append(ideaID);
        
        Transaction transaction = new Transaction(1, "GET", urlBuilder.toString(), Utility.getCookie(), requestCode,
                new String[]{}, Cache.responseHandler, listener, extra);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendIdeaLikeRequest(String ideaID,ICacheModifiedListener listener, boolean isLike) {
        
        StringBuilder sb = new StringBuilder();
        sb.append(Constants.JSON_GET_URL).append("ideas/").append(ideaID);
        int requestCode = 360;
        
        // Upvote uses code 360 and downvote uses 361. The idea id rides along as extra info.
        if(isLike){
            sb.append("/upvote_idea.json");
            requestCode = 360;
        }else{
            requestCode = 361;
            sb.append("/downvote_idea.json");
        }
        
        Transaction transaction = new Transaction(1,"PUT",sb.toString()
                ,Utility.getCookie(),requestCode,new String[]{},Cache.responseHandler, listener, null, 1);
        transaction.extraInfo = (ideaID);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendIdeaRequest(String title, String labelTag, String myMsg, String description, String tempFeedId, ICacheModifiedListener listener,String ideaCamp,String projectID) {
        Transaction transaction = new Transaction(1, "POST", Constants.JSON_POST_IDEA_URL, Utility.getCookie(), 60,
                new String[1], Cache.responseHandler, listener, (Object)null, 1);
        
        if(ideaCamp != null && !ideaCamp.isEmpty()) {
            if(projectID != null && !projectID.isEmpty()) {
                // The transaction is built first because its own id goes in as the first request
                // parameter. The placeholder array from the constructor is then replaced in every
                // branch. A missing campaign or project is sent as "", so the array always has
                // eight entries in the same order.
                String[] requestParam = new String[]{"" + transaction.id, myMsg, description, "", labelTag, title, ideaCamp, projectID};
                transaction.requestParam = requestParam;
            }else{
                String[] requestParam = new String[]{"" + transaction.id, myMsg, description, "", labelTag, title, ideaCamp, ""};
                transaction.requestParam = requestParam;
            }
        }else{
            if(projectID != null && !projectID.isEmpty()) {
                String[] requestParam = new String[]{"" + transaction.id, myMsg, description, "", labelTag, title, "", projectID};
                transaction.requestParam = requestParam;
            }else{
                String[] requestParam = new String[]{"" + transaction.id, myMsg, description, "", labelTag, title, "", ""};
                transaction.requestParam = requestParam;
            }
        }
        
        HashMap<String,String> extraInfo=new HashMap<>();
        extraInfo.put("myMsg", myMsg);
        extraInfo.put("tempFeedId", tempFeedId);
        extraInfo.put("ideaCampId", ideaCamp);
        extraInfo.put("projectid", projectID);
        transaction.extraInfo = (extraInfo);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendImportantChatsRequest(ICacheModifiedListener listener, String convID, Context context, IHttpTransactionListener listener1) {
        StringBuilder URI = new StringBuilder(Constants.JSON_GET_URL).append("conversations/").append(convID).append("/message/get_important_messages.json");
        String[] requestParam = new String[]{Engage.sessionId, convID};
        
        HashMap<String, Object> extra = new HashMap<String, Object>();
        extra.put("convId", convID);
        // Records whether the server is version 15.5 alongside the conversation id.
        extra.put("serverVersion", Utility.isServerVersion15_5(context));
        Transaction transaction = new Transaction(1, "GET", URI.toString(), Utility.getCookie(), 445,
                requestParam, listener1, listener, extra, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendInviteColleagueRequest(ICacheModifiedListener listener,Context context, String email, String name, IHttpTransactionListener listener1) {
        
        StringBuilder URL = new StringBuilder(Constants.JSON_GET_URL).append("users.json");
        String[] requestParam = new String[]{email, name};
        
        Transaction transaction = new Transaction(1, "POST", URL.toString(), Utility.getCookie(), 134,
                requestParam, listener1, listener, (Object)null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendLast1yrGreetingRequest(ICacheModifiedListener listener, int offset) {
        String[] requestParam = new String[]{Engage.sessionId};
        StringBuilder URL = new StringBuilder(Constants.JSON_GET_URL).append("v2/greetings/get_greeting_feeds.json?time=").append("1year");
        
        String myURL = (offset != 0) ? (URL.toString() + "&limit=20&offset=" + offset) :  (URL.toString() + "&limit=20");
        // Same paging split as the other greeting periods: 502 is the first page and 503 is a
        // later page.
        int requestCode = (offset != 0) ? 503 : 502;
        
        Transaction transaction = new Transaction(1, "GET", myURL, Utility.getCookie(), requestCode,
                requestParam, Cache.responseHandler, listener, offset, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendLast3MonthsGreetingRequest(ICacheModifiedListener listener, int offset) {
        
        String[] requestParam = new String[]{Engage.sessionId};
        StringBuilder URL = new StringBuilder(Constants.JSON_GET_URL).append("v2/greetings/get_greeting_feeds.json?time=").append("3month");
        
        String myURL = (offset != 0) ? (URL.toString() + "&limit=20&offset=" + offset) :  (URL.toString() + "&limit=20");
        // 506 is the first page and 507 is a later page of the three-month list.
        int requestCode = (offset != 0) ? 507 : 506;
        
        Transaction transaction = new Transaction(1, "GET",
                myURL, Utility.getCookie(), requestCode,
                requestParam, Cache.responseHandler, listener, offset, 1);
        
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendLast6MonthsGreetingRequest(ICacheModifiedListener listener, int offset) {
        
        String[] requestParam = new String[]{Engage.sessionId};
        StringBuilder URL = new StringBuilder(Constants.JSON_GET_URL).append("v2/greetings/get_greeting_feeds.json?time=").append("6month");
        
        String myURL = (offset != 0) ? (URL.toString() + "&limit=20&offset=" + offset) :  (URL.toString() + "&limit=20");
        // 504 is the first page and 505 is a later page of the six-month list.
        int requestCode = (offset != 0) ? 505 : 504;
        
        Transaction transaction = new Transaction(1, "GET",
                myURL, Utility.getCookie(), requestCode,
                requestParam, Cache.responseHandler, listener, offset, 1);
        
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendLikeCommentRequest(Comment comment, ICacheModifiedListener listener){
        StringBuilder builder = new StringBuilder(Constants.JSON_GET_URL).append(Constants.JSON_COMMENT_URL).append(comment.id).append(Constants.JSON_LIKE_URL);
        
        Transaction transaction = new Transaction(1, "POST", builder.toString(),
                Utility.getCookie(), 123, new String[]{},
                Cache.responseHandler, listener, null, 1);
        
        TransactionQManager.getInstance().addRoRToQueue(transaction);
        
        // The comment is marked liked and its count raised at send time. Extra info is attached to
        // the transaction only after it has been queued.
        comment.iLiked = true;
        comment.likeCount++;
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("comment", comment);
        data.put("type", "Like");
        transaction.extraInfo = (data);
    }
    public static void sendLikeFeedRequest(Feed feedDetail, ICacheModifiedListener listener,String type) {
        StringBuilder sb = new StringBuilder(Constants.JSON_GET_URL);
        sb.append(Constants.JSON_FEEDS);
        sb.append(feedDetail.feedId);
        sb.append(Constants.JSON_LIKE_URL);

        // For "ALL" the URL has no type filter. Every other value is sent as ?type=<value>. The
        // type must be non-null.
        if(!type.equals("ALL")) {
            sb.append("?type=")
                    .append(type);
        }
        Cache.getInstance();
        PostPageBaseModel postPageBaseModel = Cache.getPostFromFeedID(feedDetail.feedId);
        
        Transaction transaction = new Transaction(1, "POST", sb.toString(), 
                Utility.getCookie(),6, new String[]{},
                Cache.responseHandler, listener, null, 1);
        // The reaction is counted locally when the request is sent, not when the server answers.
        // The feed and its cached post copy, if any, are changed together so both show the same
        // count. "ALL" counts as a Like. Any other unlisted type changes no counts but is still
        // sent as ?type=.
        if(type.equals("Like")) {
            feedDetail.isLiked = true;
            feedDetail.likeCount++;
            if(postPageBaseModel != null ){
                postPageBaseModel.isLiked = true;
                postPageBaseModel.likeCount++;
            }
        }else if(type.equals("SuperLike")) {
            feedDetail.isSuperliked = true;
            feedDetail.superlikeCount++;
            if(postPageBaseModel != null ){
                postPageBaseModel.isSuperliked = true;
                postPageBaseModel.superlikeCount++;
            }
        }else if(type.equals("Haha")) {
            feedDetail.isHaha = true;
            feedDetail.hahaCount++;
            if(postPageBaseModel != null ){
                postPageBaseModel.isHaha = true;
                postPageBaseModel.hahaCount++;
            }
        }else if(type.equals("Yay")) {
            feedDetail.isYay = true;
            feedDetail.yayCount++;
            if(postPageBaseModel != null ){
                postPageBaseModel.isYay = true;
                postPageBaseModel.yayCount++;
            }
        }else if(type.equals("Wow")) {
            feedDetail.isWow = true;
            feedDetail.wowCount++;
            if(postPageBaseModel != null ){
                postPageBaseModel.isWow = true;
                postPageBaseModel.wowCount++;
            }
        }else if(type.equals("Sad")) {
            feedDetail.isSad = true;
            feedDetail.sadCount++;
            if(postPageBaseModel != null ){
                postPageBaseModel.isSad = true;
                postPageBaseModel.sadCount++;
            }
        }else if(type.equals("ALL")) {
            feedDetail.isLiked = true;
            feedDetail.likeCount++;
            if(postPageBaseModel != null ){
                postPageBaseModel.isLiked = true;
                postPageBaseModel.likeCount++;
            }

        }
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("feed", feedDetail);
        data.put("type", type);
        transaction.extraInfo = (data);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendLikeFileRequest(MFile file,
            ICacheModifiedListener listener) {
    
        StringBuilder url = new StringBuilder(Constants.JSON_GET_URL);
        url.append("likes.json");
        
        String[] requestParam = new String[]{file.id, "Attachment"};
        
        Transaction transaction = new Transaction(1, "POST", 
                url.toString(), Utility.getCookie(), 347,
                requestParam, Cache.responseHandler, listener, (Object)file, 1);
        
        // The file's like state is raised locally at send time. The library variant below leaves
        // its item unchanged.
        file.isLiked = true;
        file.likeCount++;
        
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    
    }
    public static void sendLikeLibRequest(LibraryItemModel file, ICacheModifiedListener listener) {
    
        StringBuilder url = new StringBuilder(Constants.JSON_GET_URL);
        url.append("likes.json");
        
        String[] requestParam = new String[]{file.getAttachmentID(), "Attachment"};
        
        Transaction transaction = new Transaction(1, "POST", 
                url.toString(), Utility.getCookie(), 347,
                requestParam, Cache.responseHandler, listener, (Object)file, 1);
        
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    
    }
    public static void sendLikeMembersRequest(ICacheModifiedListener listener,String feedID,String commentId,int requestCode, Object extra, String type) {
        // Only the list for the requested reaction type is cleared, and only if one exists. Other
        // reaction lists keep their entries.
        Cache.likeList.clear(); 
        if(Cache.allLikeList.get(ListMemberReactionFragmentNew.getReactionTypeRequest(type)) != null){
            Cache.allLikeList.get(ListMemberReactionFragmentNew.getReactionTypeRequest(type)).clear();
        }
        StringBuilder urlBuilder = new StringBuilder();
        String url="";
        
        // A comment id wins over a feed id. If both are null, url stays empty and nothing is
        // queued. The type must be non-null, and an empty type means no ?type= filter.
        if(commentId!=null)
        {
            urlBuilder.append(Constants.JSON_GET_URL)
            .append("comments/").append(commentId).append("/likes.json");

            if(type.isEmpty())
                url=urlBuilder.toString();
            else
                url=urlBuilder.append("?type=").append(type).toString();
        }
        else if(feedID!=null)
        {
            urlBuilder.append(Constants.JSON_GET_URL)
            .append("feeds/").append(feedID).append("/likes.json");
            
            if(type.isEmpty())
            url=urlBuilder.toString();
            else
            url=urlBuilder.append("?type=").append(type).toString();	
        
        }
        if(url.trim().length()!=0)
        {	
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), requestCode,
                new String[]{}, Cache.responseHandler, listener, extra);
        
        TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    // Reacts to a post and raises the local counts before the server answers. Type "ALL" adds no
    // type parameter and counts as a plain like; any other type is sent as "?type=<value>". An
    // unrecognised type is still sent but changes no local count.
    public static void sendLikeWikiRequest(PostPageBaseModel postPageModel, ICacheModifiedListener listener, String type) {
        String	strUrl = Constants.JSON_GET_URL + Constants.JSON_FEEDS + postPageModel.assocFeedID +Constants.JSON_LIKE_URL;

        if (!type.equals("ALL")) {
            strUrl += "?type=" + type;
        }

        // The feed may not be cached; when the lookup gives null, only the page model is updated.
        Feed feed = FeedsCache.getInstance().getFeed(postPageModel.assocFeedID);
        String[] strArr = new String[0];
        Transaction txn = new Transaction(1, "POST", strUrl, Utility.getCookie(), 6, strArr, Cache.responseHandler, listener, null, 1);

        if (type.equals("Like")) {
            postPageModel.isLiked = true;
            postPageModel.likeCount = postPageModel.likeCount + 1;

            if (feed != null) {
                feed.isLiked = true;
                feed.likeCount = feed.likeCount + 1;
            }
        } else if (type.equals("SuperLike")) {
            postPageModel.isSuperliked = true;
            postPageModel.superlikeCount = postPageModel.superlikeCount + 1;

            if (feed != null) {
                feed.isSuperliked = true;
                feed.superlikeCount = feed.superlikeCount + 1;
            }
        } else if (type.equals("Haha")) {
            postPageModel.isHaha = true;
            postPageModel.hahaCount = postPageModel.hahaCount + 1;

            if (feed != null) {
                feed.isHaha = true;
                feed.hahaCount = feed.hahaCount + 1;
            }
        } else if (type.equals("Yay")) {
            postPageModel.isYay = true;
            postPageModel.yayCount = postPageModel.yayCount + 1;

            if (feed != null) {
                feed.isLiked = true;
                feed.likeCount = feed.likeCount + 1;
            }
        } else if (type.equals("Wow")) {
            postPageModel.isWow = true;
            postPageModel.wowCount = postPageModel.wowCount + 1;

            if (feed != null) {
                feed.isWow = true;
                feed.wowCount = feed.wowCount + 1;
            }
        } else if (type.equals("Sad")) {
            postPageModel.isSad = true;
            postPageModel.sadCount = postPageModel.sadCount + 1;

            if (feed != null) {
                feed.isSad = true;
                feed.sadCount = feed.sadCount + 1;
            }
        } else if (type.equals("ALL")) {
            postPageModel.isLiked = true;
            postPageModel.likeCount = postPageModel.likeCount + 1;
            if (feed != null) {
                feed.isLiked = true;
                feed.likeCount = feed.likeCount + 1;
            }
        }

        // The page model and type travel with the transaction so the response handler can find
        // what was changed.
        HashMap<String, Object> extraInfo = new HashMap<>();
        extraInfo.put("post", postPageModel);
        extraInfo.put("type", type);

        txn.extraInfo = extraInfo;
        TransactionQManager.getInstance().addRoRToQueue(txn);
    }
    // Marks a login as in flight and starts the queue's executor before the request is queued.
    public static void sendLoginRequest(ICacheModifiedListener listener, Context context, String userId,  String password) {
        Cache.isLoginReqSend = true;

        TransactionQManager.getInstance().startThreadExecutor();
        // Login builds its URL from the domain and host rather than from JSON_GET_URL.
        String strUrl = "https://" + Engage.domain + "." + Engage.url + "/api/" + "login.json";

        // NO_WRAP keeps the encoded password on one line, and trim removes any whitespace left
        // around it.
        String passToStr = Base64.encodeToString(password.getBytes(), Base64.NO_WRAP);
        // The push preference defaults to true when unset and is sent as the text "true" or
        // "false".
        String backgroundNotification = SettingPreferencesUtility.INSTANCE.get(context).getBoolean("push_notification_pref", true)+"";
        // Slots are filled by index, so moving a value to another index changes what is sent in
        // that position.
        String[] strArr = new String[11];
        strArr[0] = "MangoMobile";
        strArr[1] = userId;
        strArr[2] = Utility.getAppVersion(context);
        strArr[3] = passToStr.trim();
        strArr[4] = Utility.getDeviceId(context);
        strArr[5] = Utility.getDeviceToken(context);
        strArr[6] = "android";
        strArr[7] = Utility.getAppID();
        strArr[8] = backgroundNotification;
        strArr[9] = "Android";
        strArr[10] = Build.VERSION.RELEASE;

        Transaction txn = new Transaction(1, "POST", strUrl, Utility.getCookie(), 1, strArr, Cache.responseHandler, listener, null, 1);

        TransactionQManager.getInstance().addRoRToQueue(txn);
    }
    public static void sendLogoutRequest(ICacheModifiedListener listener, Context context) {
        Log.e(RequestUtility.class.getSimpleName(),"listener is:: "+listener+":: Context is "+context);
        String strUrl = Constants.JSON_GET_URL + "logout.json";

        String[] strArr = new String[5];
        strArr[0] = "MangoMobile";
        strArr[1] = Utility.getDeviceId(context);
        strArr[2] = Utility.getDeviceToken(context);
        strArr[3] = "android";
        strArr[4] = Utility.getAppID();

        Transaction txn = new Transaction(1, "POST", strUrl, Utility.getCookie(), 10, strArr, Cache.responseHandler, listener, 1);

        TransactionQManager.getInstance().addRoRToQueue(txn);
    }
    public static void sendMAChangePasswordRequest(ICacheModifiedListener listener, Context context, String opwd, String pwd) {
        String url = Constants.JSON_GET_URL + "users/change_password.json";

        String newPass = Base64.encodeToString(pwd.getBytes(), Base64.NO_WRAP);
        String oPwd = Base64.encodeToString(opwd.getBytes(), Base64.NO_WRAP);
        // App type 6 identifies as "OfficeChat"; every other type identifies as "MangoMobile".
        String appType = EngageApp.getAppType() == 6 ? "OfficeChat" : "MangoMobile";
        String[] strArr = new String[3];
        strArr[0] = appType;
        strArr[1] = oPwd;
        strArr[2] = newPass;

        // The unencoded new password goes along as the transaction's extra data, beside the
        // encoded pair in the parameters.
        Transaction txn = new Transaction(1, "PUT", url, Utility.getCookie(), 288, strArr, Utility.getresponseHandler(), listener, pwd, 1);
        TransactionQManager.getInstance().addRoRToQueue(txn);
    }
    // With no network this returns at once; nothing is queued and the listener is not called here.
    public static void sendMADomainAvailableRequest(ICacheModifiedListener listener,Context context, String domainName, boolean isStage) {

        if (!Utility.isNetworkAvailable(context)) {
            return;
        }

        // The domain preference defaults to 2 when it is unset.
        int domainPref =SettingPreferencesUtility.INSTANCE.get(context).getInt(Constants.DOMAIN_URL_PREF, 2);
        String url = isStage ? "https://"
                + Utility.getSignUpUrl(domainPref) : "https://"
                + Utility.getSignUpUrl(domainPref) ;
        url += "/api/v2/find_your_domain.json";

        String[] strArr = new String[1];
        strArr[0] = domainName;

        // Sent without a cookie; the parameter array itself is also attached as extra data.
        Transaction txn = new Transaction(1, "POST", url, null, 442, strArr, Cache.responseHandler, listener, strArr, 1);
        TransactionQManager.getInstance().addRoRToQueue(txn);
    }
    public static void sendMAForgotPasswordRequest(ICacheModifiedListener listener, Context context, String userName, String domain) {

        if (domain != null && domain.trim().length() > 0) {
            String url = "https://";
            url += domain + "/api/forgot_password.json";


            String[] strArr = new String[1];
            strArr[0] = userName;

            Transaction txn = new Transaction(1, "POST", url, null, 252, strArr, Cache.responseHandler, listener, userName, 1);
            TransactionQManager.getInstance().addRoRToQueue(txn);
        }
    }
    // Does nothing until Engage.completeUrl is set.
    public static void sendMarkChatsAsUnreadRequest(ICacheModifiedListener listener, String chatID) {
        if (Engage.completeUrl == null) {
            return;
        }

        String url = Constants.JSON_GET_URL + "httpsMessaging";
        String[] strArr = new String[2];
        strArr[0] = Engage.felixId;
        strArr[1] = chatID;
        Transaction txn = new Transaction(1, "POST", url, Utility.getCookie(), 535, strArr, Cache.responseHandler, listener, chatID, 1);
        TransactionQManager.getInstance().addRoRToQueue(txn);
    }
    public static void sendMarkEverythingAsReadRequest(ICacheModifiedListener listener, Context context) {

        if (!Utility.isNetworkAvailable(context)) {
            return;
        }

        String strUrl = Constants.JSON_GET_URL + "feeds/mark_all_unread_as_read.json";

        Transaction txn = new Transaction(1, "PUT", strUrl, Utility.getCookie(), 380, null, Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(txn);
    }
    // Marking as read uses GET; the feedsId table goes along as extra data for the handler.
    public static void sendMarkFeedAsReadRequest(ICacheModifiedListener listener, Context context, String feedId, Hashtable feedsId) {
        String[] strArr = new String[2];
        strArr[0] = Engage.sessionId;
        strArr[1] = feedId;

        String strUrl = Constants.JSON_GET_URL + Constants.JSON_UNREAD_FEEDS_URL + feedId;

        Transaction txn = new Transaction(1, "GET", strUrl, Utility.getCookie(), 63, strArr, Cache.responseHandler, listener, feedsId, 1);
        TransactionQManager.getInstance().addRoRToQueue(txn);
    }
    public static void sendMarkFeedAsUnreadRequest(ICacheModifiedListener listener, Context context, String feedId, Hashtable feedsId) {
        String[] strArr = new String[2];
        strArr[0] = Engage.sessionId;
        strArr[1] = feedId;

        // The feed leaves the unread list before the request is queued, and nothing here puts it
        // back if the request fails.
        FeedsCache.unreadFeedsList.remove(feedId);

        String strUrl = Constants.JSON_GET_URL + Constants.JSON_MARK_AS_UNREAD_FEEDS_URL + feedId;

        Transaction txn = new Transaction(1, "PUT", strUrl, Utility.getCookie(), 84, strArr, Cache.responseHandler, listener, feedId, 1);
        TransactionQManager.getInstance().addRoRToQueue(txn);
    }
    // The ids go into the query string as given. With isAll they are left out of the URL but still
    // attached as extra data, and request id 415 replaces 414.
    public static void sendMarkNotificationAsReadRequest(ICacheModifiedListener listener, String ids, boolean isAll) {
        String strUrl;
        String[] strArr = null;
        int requestId;

        strUrl = Constants.JSON_GET_URL + "users/notifications/mark_as_read.json?ids=" + ids;
        requestId = 414;
        if (isAll) {
            strUrl = Constants.JSON_GET_URL + "users/notifications/mark_all_as_read.json";
            requestId = 415;
        }

        Cache.isNotificationReqSend = true;
        Transaction txn = new Transaction(1, "PUT", strUrl, Utility.getCookie(), requestId, strArr, Cache.responseHandler, listener, ids, 1);
        TransactionQManager.getInstance().addRoRToQueue(txn);
    }
    // The page size is fixed at 20. Offset and updated_from are added only after the first page,
    // so offset 0 asks for the newest items.
    public static void sendMentionedFeedRequest(ICacheModifiedListener listener, int offSet, int requestId, Context context, String appear_above) {
        if (Engage.completeUrl == null) {
            return;
        }

        int limit = 20;
        String[] strArr = new String[6];
        strArr[0] = Engage.sessionId;
        strArr[1] = "" + offSet;
        strArr[2] = "" + limit;
        strArr[3] = "2";
        strArr[4] = "";
        strArr[5] = "Y";

        String strUrl = Constants.JSON_GET_URL + "feeds/mentions.json?all_comments=N";
        // The team filter applies only when teams are selected and the feature is enabled. Ids are
        // comma-joined, so [a, b] gives "&conversation_ids=a,b".
        if (!Cache.selectedFilterTeam.isEmpty() && Engage.isFeedTeamFilterEnable) {
            strUrl += "&conversation_ids=" + TextUtils.join(",",Cache.selectedFilterTeam.toArray());
        }

        if (offSet != 0) {
            strUrl += "&offset=" + offSet + "&updated_from=" + appear_above;
        }

        Transaction txn = new Transaction(1, "GET", strUrl, Utility.getCookie(), requestId, strArr, Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(txn);
    }
    public static void sendMentionsUnreadFeedRequest(ICacheModifiedListener listener, Context context, int offSet, int requestId, String appear_above) {
        int limit = 20;

        // Slot 1 stays "0" even for later pages; the offset reaches the server only through the
        // URL.
        String[] strArr = new String[15];
        strArr[0] = Engage.sessionId;
        strArr[1] = "0";
        strArr[2] = "" + limit;
        strArr[3] = "2";
        strArr[4] = "";

        strArr[5] = "";
        strArr[6] = "";
        strArr[7] = "";
        strArr[8] = Engage.domain;
        strArr[9] = "";

        strArr[10] = "";
        strArr[11] = "N";
        strArr[12] = "";
        strArr[13] = "";
        strArr[14] = "";

        String strUrl = Constants.JSON_GET_URL + "feeds/mentions.json?all_comments=N" + "&filter=unread";
        if (!Cache.selectedFilterTeam.isEmpty() && Engage.isFeedTeamFilterEnable) {
            strUrl += "&conversation_ids=" + TextUtils.join(",",Cache.selectedFilterTeam.toArray());
        }

        if (offSet != 0) {
            strUrl += "&offset=" + offSet + "&updated_from=" + appear_above;
        }

        Transaction txn = new Transaction(1, "GET", strUrl, Utility.getCookie(), requestId, strArr, Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(txn);
    }
    public static void sendMoveFileRequest(ICacheModifiedListener listener, ArrayList<String> fileIds, String targetWikiId, String fromWikiId) {

        String strUrl = Constants.JSON_GET_URL + "files/move.json";
        String[] strArr = new String[2];
        strArr[0] = Utility.encodeData(fileIds);
        strArr[1] = targetWikiId;
        Transaction txn = new Transaction(1, "PUT", strUrl, Utility.getCookie(), 369, strArr, Cache.responseHandler, listener, null, 1);

        // The moved ids and the source wiki travel with the transaction, so the handler can update
        // both the old and the new location.
        HashMap<String, Object> extraInfo = new HashMap<>();
        extraInfo.put("ids", fileIds);
        extraInfo.put("fromId", fromWikiId);
        txn.extraInfo = extraInfo;

        TransactionQManager.getInstance().addRoRToQueue(txn);
    }
    public static void sendMoveFolderRequest(ICacheModifiedListener listener, ArrayList<String> foldersIds, String targetWikiId, String fromWikiId) {
        String strUrl = Constants.JSON_GET_URL + "folders/move.json";
        String[] strArr = new String[2];
        strArr[0] = Utility.encodeData(foldersIds);
        strArr[1] = targetWikiId;
        Transaction txn = new Transaction(1, "PUT", strUrl, Utility.getCookie(), 373, strArr, Cache.responseHandler, listener, null, 1);

        HashMap<String, Object> extraInfo = new HashMap<>();
        extraInfo.put("ids", foldersIds);
        extraInfo.put("fromId", fromWikiId);
        txn.extraInfo = extraInfo;

        TransactionQManager.getInstance().addRoRToQueue(txn);
    }
    public static void sendMoveWiki(ICacheModifiedListener listener, String wikiPageId,String dropWikiId, String nextOrder, Context mContext) {

        if (!Utility.isNetworkAvailable(mContext)) {
            return;
        }

        String[] strArr = new String[3];
        strArr[0] = wikiPageId;
        strArr[1] = dropWikiId;
        strArr[2] = nextOrder;

        String strUrl = Constants.JSON_GET_URL + "v2/wikis/move_wiki_page.json";

        Transaction txn = new Transaction(1, "PUT", strUrl, Utility.getCookie(), 392, strArr, Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(txn);
    }
    // The offset is always in the URL, even when it is 0. Request id 493 marks the first page and
    // 494 any later page. The offset is also attached as extra data.
    public static void sendMustReadRequest(ICacheModifiedListener listener, int pageOffSet) {

        String[] strArr = new String[1];
        strArr[0] = Engage.sessionId;

        String strUrl = "";
        int reqId = 493;
        strUrl = Constants.JSON_GET_URL + "posts/get_all_posts.json?" + "filter_by=must_read";
        strUrl = strUrl + "&offset=" + pageOffSet;
        if (pageOffSet != 0) {
            reqId = 494;
        }
        Transaction txn = new Transaction(1, "GET", strUrl, Utility.getCookie(), reqId, strArr, Cache.responseHandler, listener, pageOffSet, 1);
        TransactionQManager.getInstance().addRoRToQueue(txn);
    }
    public static void sendMuteConversationRequest(String conversationId,String muteTillTime,String userStatus,String muteStartTime, ICacheModifiedListener listener, IHttpTransactionListener httpListener) {

        // Skipped while the base URL is unset.
        if (Constants.JSON_GET_URL == null) {
            return;
        }

        String[] params = new String[3];
        params[0] = muteTillTime;
        params[1] = userStatus;
        params[2] = muteStartTime;

        String strUrl = Constants.JSON_GET_URL + "conversations/" + conversationId + "/mute.json";

        Transaction txn = new Transaction(1, "POST", strUrl, Utility.getCookie(), 286, params, httpListener, listener, conversationId, 1);
        TransactionQManager.getInstance().addRoRToQueue(txn);
    }
    // The feed must be a DirectMessage or the casts throw ClassCastException. The URL asks for the
    // opposite of the current state: a muted message sends "Unmute", an unmuted one sends "Mute".
    public static void sendMuteUnMuteDirectMessageRequest(ICacheModifiedListener listener, Feed feedItem, Context context) {

        if (!Utility.isNetworkAvailable(context)) {
            return;
        }

        String strUrl = Constants.JSON_GET_URL + "feeds/direct_messages/mute_my_msg.json" + "?feed_id=" + ((DirectMessage) feedItem).id;

        if (((DirectMessage) feedItem).isMute) {
            strUrl = strUrl + "&mute_me=Unmute";
        } else {
            strUrl = strUrl + "&mute_me=Mute";
        }

        String[] strArr = new String[0];
        // The local mute flag is flipped right after queueing, without waiting for the reply. The
        // handler receives this same object, so it sees the flipped value.
        Transaction txn = new Transaction(1, "PUT", strUrl, Utility.getCookie(), 466, strArr, Cache.responseHandler, listener, feedItem, 1);
        TransactionQManager.getInstance().addRoRToQueue(txn);

        ((DirectMessage) feedItem).isMute = !((DirectMessage) feedItem).isMute;
    }
    // Broadcast callers get request id 356 instead of 110.
    public static void sendMyFollowersRequest(ICacheModifiedListener listener, String sortby, String sortOrder, boolean isFromBroadCast) {

        String[] strArr;
        Transaction txn;

        String sId = Engage.sessionId;
        int reqId = 110;

        if (isFromBroadCast) {
            reqId = 356;
        }


        String strUrl = Constants.JSON_GET_URL + "users/followers.json";

        // Sort parameters are left out only when both are null; if just one is given, both slots
        // are still sent, one of them null.
        if (sortby == null && sortOrder == null) {
            strArr = new String[0];
            txn = new Transaction(1, "GET", strUrl, Utility.getCookie(), reqId, strArr, Cache.responseHandler, listener, null);
        } else {
            strArr = new String[2];
            strArr[0] = sortby;
            strArr[1] = sortOrder;
            txn = new Transaction(1, "GET", strUrl, Utility.getCookie(), reqId, strArr, Cache.responseHandler, listener, null);
        }

        addLimitOffsetParams(txn);
        Cache.myFollowerPplReqSend = 1;

        TransactionQManager.getInstance().addRoRToQueue(txn);
    }
    public static void sendNewDocsDetails(ICacheModifiedListener listener, String wikiId, Context context, int offSet) {
        if (!Utility.isNetworkAvailable(context)) {
            return;
        }

        // The offset is used as the page number, with 50 items per page; for example, offSet 2
        // gives "limit=50&page=2".
        String strUrl = Constants.JSON_GET_URL + "v2/folders/" + wikiId + ".json?limit=50&page=" + offSet;
        String[] strArr = new String[1];
        strArr[0] = offSet + "";

        Transaction txn = new Transaction(1, "GET", strUrl, Utility.getCookie(), 382, strArr, Cache.responseHandler, listener, wikiId, 1);
        TransactionQManager.getInstance().addRoRToQueue(txn);
    }
    // The switch sets the URL and HTTP method. Any other request id leaves both as empty strings.
    public static void sendNoteCURD(@NotNull String noteTitle, ICacheModifiedListener listener, String noteId, int requestId) {
        String strUrl = "";
        String method="";
        // The request id selects the note action: create, rename, duplicate or delete.
        switch (requestId){
            case 538:
                strUrl = Constants.JSON_GET_URL + "v2/notes.json";
                method = "POST";
                break;
            case 542:
                strUrl = Constants.JSON_GET_URL + "v2/notes/"+noteId+"/rename.json";
                method = "PUT";
                break;
            case 543:
                strUrl = Constants.JSON_GET_URL + "v2/notes/"+noteId+"/duplicate.json";
                method = "POST";
                break;
            case 544:
                strUrl = Constants.JSON_GET_URL + "v2/notes/"+noteId+".json";
                method = "DELETE";
                break;

        }
        // The title is sent for every action, including delete.
        String[] strArr = new String[1];

        strArr[0] = noteTitle;

        Transaction txn = new Transaction(1, method, strUrl, Utility.getCookie(), requestId, strArr, Cache.responseHandler, listener, noteId, 1);
        TransactionQManager.getInstance().addRoRToQueue(txn);
    }
    public static void sendNoteLinkSharing(ICacheModifiedListener listener, boolean isOn, @NotNull String id, boolean isEdit) {

        StringBuilder strUrl = new StringBuilder(Constants.JSON_GET_URL);
        strUrl.append("v2/notes/");
        strUrl.append(id);
        strUrl.append("/on_off_link_sharing.json");

        String[] strArr = new String[2];

        // isOn is sent as "ON" or "OFF", and isEdit as "true" or "false".
        strArr[0] = (isOn ? "ON" : "OFF");
        strArr[1] = ""+isEdit;

        Transaction txn = new Transaction(1, "PUT", strUrl.toString(), Utility.getCookie(), 547, strArr, Cache.responseHandler, listener, id, 1);
        TransactionQManager.getInstance().addRoRToQueue(txn);
    }
    public static void sendNotificationsFeedRequest(ICacheModifiedListener listener, Context context, int pageOffSet, String appear_above) {
        String strUrl = Constants.JSON_GET_URL + "feeds.json?all_comments=N";


        if (pageOffSet != 0) {
            strUrl = strUrl + "&offset=" + pageOffSet + "&updated_from=" + appear_above;
        }

        String[] strArr = new String[0];

        int requestID = 341;

        Transaction txn = new Transaction(1, "GET", strUrl, Utility.getCookie(), requestID, strArr, Cache.responseHandler, listener, pageOffSet, 1);
        TransactionQManager.getInstance().addRoRToQueue(txn);
    }
    public static void sendNotificationsFlagsRequest(ICacheModifiedListener listener) {
        if (Engage.completeUrl == null) {
            return;
        }

        String strUrl = Constants.JSON_GET_URL + "v2/users/notifications/check_bell_notification.json";
        String[] strArr = new String[1];
        Transaction txn = new Transaction(1, "GET", strUrl, Utility.getCookie(), 517, strArr, Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(txn);
    }
    public static void sendNotificationsRequest(ICacheModifiedListener listener, int pageOffSet, Context context) {
        if (Engage.completeUrl == null) {
            return;
        }

        // Ten notifications per page. The first page carries no offset and uses id 137; later
        // pages add the offset and use 138.
        String strUrl = Constants.JSON_GET_URL + "users/notifications.json?limit=10";

        if (pageOffSet != 0) {
            strUrl = strUrl + "&offset=" + pageOffSet;
        }

        String[] strArr = new String[1];

        int requestID = 0;
        if (pageOffSet == 0) {
            requestID = 137;
        } else {
            requestID = 138;
        }

        Transaction txn = new Transaction(1, "GET", strUrl, Utility.getCookie(), requestID, strArr, Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(txn);
    }
    public static void sendOCAddColleaguesToChat(ICacheModifiedListener listener, Context context, String memberIds, String emails, MConversation conversation, IHttpTransactionListener httpListener) {
        // send_member_list is always false. The reply goes to the given httpListener instead of
        // Cache.responseHandler, and the conversation is attached as extra data.
        String strUrl = Constants.JSON_GET_URL + "conversations/" + conversation.id + "/manage.json?send_member_list=false";
        String[] params = new String[2];

        params[0] = memberIds;
        params[1] = emails;

        Transaction txn = new Transaction(1, "POST", strUrl, Utility.getCookie(), 267, params, httpListener, listener, conversation, 1);
        TransactionQManager.getInstance().addRoRToQueue(txn);
    }

    /**
     * This sender and the next two build the same PUT URL as the invite sender. They differ only
     * in request code: 441, 444, 419 and 271. The path uses project.id; conversationID travels
     * only in the retry slot.
     */
    public static void sendOCCanViewMemberListGroupRequest(ICacheModifiedListener responseReadyListener, IHttpTransactionListener responseListener, String conversationID, Project project) {
        if (Constants.JSON_GET_URL != null) {
            String[] retryParams = new String[1];
            retryParams[0] = conversationID;
            String web_url = Constants.JSON_GET_URL + "conversations/" + project.id + ".json";
            Transaction transaction = new Transaction(1, "PUT", web_url, Utility.getCookie(), 441, retryParams, responseListener, responseReadyListener, project, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }
    //IMPORTANT MESSAGE
    public static void sendOCImportantMessageRequest(ICacheModifiedListener responseReadyListener, IHttpTransactionListener responseListener, String conversationID, Project project) {
        if (Constants.JSON_GET_URL != null) {
            String[] retryParams = new String[1];
            retryParams[0] = conversationID;
            String web_url = Constants.JSON_GET_URL + "conversations/" + project.id + ".json";
            Transaction transaction = new Transaction(1, "PUT", web_url, Utility.getCookie(), 444, retryParams, responseListener, responseReadyListener, project, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }
    //IM SENDING IN GROUP
    public static void sendOCIMSendingInGroupRequest(ICacheModifiedListener responseReadyListener, IHttpTransactionListener responseListener, String conversationID, Project project) {
        if (Constants.JSON_GET_URL != null) {
            String[] retryParams = new String[1];
            retryParams[0] = conversationID;
            String web_url = Constants.JSON_GET_URL + "conversations/" + project.id + ".json";
            Transaction transaction = new Transaction(1, "PUT", web_url, Utility.getCookie(), 419, retryParams, responseListener, responseReadyListener, project, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }
    public static void sendOCLeaveConversationRequest(ICacheModifiedListener responseReadyListener, Context bContext, MConversation project, IHttpTransactionListener responseHandler) {
        if (Constants.JSON_GET_URL != null) {
            String[] retryParams = new String[0];
            String web_url = Constants.JSON_GET_URL + "conversations/" + project.id + "/leave.json";
            // The payload is the conversation id string, not the conversation object.
            Transaction transaction = new Transaction(1, "DELETE", web_url, Utility.getCookie(), 269, retryParams, responseHandler, responseReadyListener, project.id, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }
    public static void sendOCGetConversationsRequest(ICacheModifiedListener responseReadyListener, int page, Context bContext, String nextupdatedfrom, IHttpTransactionListener responseHandler) {
        if (Constants.JSON_GET_URL != null) {
            String[] retryParams = new String[0];
            String web_url = Constants.JSON_GET_URL + "conversations.json?limit=" + resolvePageLimit(page, nextupdatedfrom);
            // The first page (page 0) never sends updated_from. On later pages nextupdatedfrom
            // must be non-null, and "0" also suppresses it.
            if (page != 0 && !nextupdatedfrom.equals("0")) {
                web_url += "&updated_from=" + nextupdatedfrom;
            }
            Transaction transaction = new Transaction(1, "GET", web_url, Utility.getCookie(), 263, retryParams, responseHandler, responseReadyListener, page, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
            // The flag is set only when the request is actually queued, never when JSON_GET_URL is
            // null.
            Cache.inboxRequestResponse = 1;
        }
    }
    public static void sendOCGroupInviteColleagueRequest(ICacheModifiedListener responseReadyListener, IHttpTransactionListener responseListener, String conversationID, Project project) {
        if (Constants.JSON_GET_URL != null) {
            String[] retryParams = new String[1];
            retryParams[0] = conversationID;
            String web_url = Constants.JSON_GET_URL + "conversations/" + project.id + ".json";
            Transaction transaction = new Transaction(1, "PUT", web_url, Utility.getCookie(), 271, retryParams, responseListener, responseReadyListener, project, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }
    public static void sendOCGetTeamMembersRequest(ICacheModifiedListener responseReadyListener, Context context, MConversation conversation, IHttpTransactionListener responseHandler) {
        if (Constants.JSON_GET_URL != null) {
            String[] retryParams = new String[0];
            String web_url = Constants.JSON_GET_URL + "conversations/" + conversation.id + "/members.json";
            Transaction transaction = new Transaction(1, "GET", web_url, Utility.getCookie(), 268, retryParams, responseHandler, responseReadyListener, conversation, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }
    public static void sendOCGetUnreadConversationsRequest(ICacheModifiedListener responseReadyListener, int page, Context bContext, String nextupdatedfrom, boolean isno_messages_request, IHttpTransactionListener responseHandler) {
        if (Constants.JSON_GET_URL != null) {
            String[] retryParams = new String[1];
            // The flag travels as the string "true" or "false" in the only retry slot.
            retryParams[0] = String.valueOf(isno_messages_request);
            String web_url = Constants.JSON_GET_URL + "conversations/unread.json?limit=" + resolvePageLimit(page, nextupdatedfrom);
            // Same paging rule as the all-conversations request: page 0 or "0" omits updated_from.
            if (page != 0 && !nextupdatedfrom.equals("0")) {
                web_url += "&updated_from=" + nextupdatedfrom;
            }
            Transaction transaction = new Transaction(1, "GET", web_url, Utility.getCookie(), 275, retryParams, responseHandler, responseReadyListener, page, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
            // Marks the unread-inbox request as queued. It is skipped when JSON_GET_URL is null.
            Cache.unreadInboxRequestResponse = 1;
        }
    }
    //make admin
    public static void sendOCMakeGroupAdmin(ICacheModifiedListener responseReadyListener, Context bContext, String memberID, MConversation conversation, IHttpTransactionListener responseHandler) {
        // Make-admin, remove-admin and remove-member post to the same manage URL. Only the request
        // code (427, 431, 273) and the member id retry slot tell them apart.
        String web_url = Constants.JSON_GET_URL + "conversations/" + conversation.id + "/manage.json?send_member_list=false";
        String[] retryParams = new String[1];
        retryParams[0] = memberID;
        Transaction transaction = new Transaction(1, "POST", web_url, Utility.getCookie(), 427, retryParams, responseHandler, responseReadyListener, conversation, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    //Remove Admin
    public static void sendOCRemoveGroupAdmin(ICacheModifiedListener responseReadyListener, Context bContext, String memberID, MConversation conversation, IHttpTransactionListener responseHandler) {
        String web_url = Constants.JSON_GET_URL + "conversations/" + conversation.id + "/manage.json?send_member_list=false";
        String[] retryParams = new String[1];
        retryParams[0] = memberID;
        Transaction transaction = new Transaction(1, "POST", web_url, Utility.getCookie(), 431, retryParams, responseHandler, responseReadyListener, conversation, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendOCRenameConversationRequest(ICacheModifiedListener responseReadyListener, Context bContext, MConversation conversation, String name, IHttpTransactionListener responseHandler) {
        // The conversation id goes in the retry parameters, not the path; name comes first and id
        // second.
        String web_url = Constants.JSON_GET_URL + "groups/rename.json";
        String[] retryParams = new String[2];
        retryParams[0] = name;
        retryParams[1] = conversation.id;

        Transaction transaction = new Transaction(1, "POST", web_url, Utility.getCookie(), 262, retryParams, responseHandler, responseReadyListener, conversation, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendOCEditProfileRequest(ICacheModifiedListener responseReadyListener, Context bContext, String[] retryParam, IHttpTransactionListener responseListener) {
        String web_url = Constants.JSON_GET_URL + "users.json";
        // retryParam is passed through exactly as the caller built it, with no payload.
        Transaction transaction = new Transaction(1, "PUT", web_url, Utility.getCookie(), 266, retryParam, responseListener, responseReadyListener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendOCColleaguesRequest(ICacheModifiedListener responseReadyListener, Context bContext, IHttpTransactionListener responseListener) {
        // Both colleague senders set the same flag, before the URL is built.
        Cache.colleaguesRequestResponse = 1;
        String web_url = Constants.JSON_GET_URL + "users.json?limit=250";
        String[] retryParams = new String[0];
        Transaction transaction = new Transaction(1, "GET", web_url, Utility.getCookie(), 289, retryParams, responseListener, responseReadyListener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendOCColleaguesTeamsRequest(ICacheModifiedListener responseReadyListener, Context bContext, IHttpTransactionListener responseListener, int colleaugeType) {
        Cache.colleaguesRequestResponse = 1;
        String web_url = Constants.JSON_GET_URL + "conversations/get_teams_colleagues.json?limit=250";
        String[] retryParams = new String[0];
        Transaction transaction = new Transaction(1, "GET", web_url, Utility.getCookie(), 256, retryParams, responseListener, responseReadyListener, colleaugeType, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendOCSetPasswordRequest(ICacheModifiedListener responseReadyListener, Context bContext, String oldPassword) {
        String web_url = Constants.JSON_GET_URL + "users/change_password.json";
        // NO_WRAP keeps the Base64 text on one line with no trailing newline. Base64 is an
        // encoding only; the bytes come straight back when decoded.
        String strEncoded = android.util.Base64.encodeToString(oldPassword.getBytes(), android.util.Base64.NO_WRAP);
        // The stored "password_key" value is decrypted, then Base64-encoded the same way as the
        // old password.
        String key_sent = android.util.Base64.encodeToString(EncryptDecryptUtility.getDecryptedValue("password_key", bContext).getBytes(), Base64.NO_WRAP);
        // App type 6 sends the first name; every other type sends the second.
        String application_name = EngageApp.getAppType() == 6 ? "OfficeChat" : "MangoMobile";
        // Retry slots in order: application name, encoded key, encoded old password.
        String[] retryParams = new String[3];
        retryParams[0] = application_name;
        retryParams[1] = key_sent;
        retryParams[2] = strEncoded;

        Transaction transaction = new Transaction(1, "PUT", web_url, Utility.getCookie(), 253, retryParams, Utility.getresponseHandler(), responseReadyListener, oldPassword, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendOlderChatsRequest(ICacheModifiedListener responseReadyListener, String chatID, String lastMessageTyme, String nochat, Context bContext, IHttpTransactionListener responseListener, boolean serverVersion) {
        StringBuilder urlBuilder = new StringBuilder();
        // chatID, lastMessageTyme and nochat are appended as given, without URL encoding, so
        // callers must pass URL-safe text.
        urlBuilder.append(Constants.JSON_GET_URL).append("chats/get_history.json?conversation_id=").append(chatID).append("&created_at=").append(lastMessageTyme).append("&limit=").append(nochat);
        String web_url = urlBuilder.toString();
        String[] retryParams = new String[5];
        retryParams[0] = Engage.sessionId;
        retryParams[1] = chatID;
        // Concatenation turns a null time into the text "null" rather than throwing.
        retryParams[2] = lastMessageTyme + "";
        retryParams[3] = nochat;
        // This slot holds the caller's flag, while extraInfo below holds
        // Utility.isServerVersion15_5. The two can differ.
        retryParams[4] = serverVersion + "";

        HashMap<String, Object> extraInfo = new HashMap<>();
        extraInfo.put("convId", chatID);
        extraInfo.put("serverVersion", Utility.isServerVersion15_5(bContext));
        Transaction transaction = new Transaction(1, "GET", web_url, Utility.getCookie(), 258, retryParams, responseListener, responseReadyListener, extraInfo, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendOfficeCardRequest(ICacheModifiedListener responseReadyListener, String felix_id, boolean isFromLink, boolean isFromemployeeProfile, IHttpTransactionListener responseHandler, Context dContext) {
        String web_url = Constants.JSON_GET_URL + "users/" + felix_id + ".json";
        int iMethodType = 111;
        // App type 6 always keeps the bare users URL with code 111. Other types pick
        // business_card, the v2 edit-mode URL (code 437), or show_full_profile.
        if (EngageApp.getAppType() != 6) {
            if (!isFromemployeeProfile) {
                web_url += "?business_card=yes";
            } else {
                boolean isGreaterThan124 = false;
                boolean isGreaterThan126 = false;
                // With a null context both flags stay false, so the profile path falls back to
                // show_full_profile.
                if (dContext != null) {
                    String currentVersion = PulsePreferencesUtility.INSTANCE.get(dContext).getString("mangoapps_current_version", "0.0");
                    // These compare the versions part by part as numbers. "> -1" means the stored
                    // version is equal to or later than the literal, so "12.5" passes and the
                    // default "0.0" fails.
                    isGreaterThan124 = Utility.compareVersion(currentVersion, "12.4") > -1;
                    isGreaterThan126 = Utility.compareVersion(currentVersion, "12.6") > -1;
                }
                if (isGreaterThan124) {
                    iMethodType = 437;
                    web_url = Constants.JSON_GET_URL + "v2/" + "users/" + felix_id + ".json?is_edit_mode=true";
                } else {
                    web_url += "?show_full_profile=yes";
                }
            }
        }
        // This overload takes no trailing count argument. extraInfo is attached after construction
        // but before queuing, so the handler sees it.
        Transaction transaction = new Transaction(1, "GET", web_url, Utility.getCookie(), iMethodType, new String[0], responseHandler, responseReadyListener, felix_id);
        HashMap<String, Object> extraInfo = new HashMap<>();
        extraInfo.put("felixId", felix_id);
        extraInfo.put("isFromLink", isFromLink);
        transaction.extraInfo = extraInfo;
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendOfficeCardRequestNewV2(ICacheModifiedListener responseReadyListener, String felix_id, boolean isFromLink, boolean isFromemployeeProfile, IHttpTransactionListener responseHandler, Context dContext) {
        // This always uses the v2 new_profile URL with code 474, whatever the app type.
        String web_url = Constants.JSON_GET_URL + "v2/users/" + felix_id + ".json?new_profile=true";
        Transaction transaction = new Transaction(1, "GET", web_url, Utility.getCookie(), 474, new String[0], responseHandler, responseReadyListener, felix_id);
        HashMap<String, Object> extraInfo = new HashMap<>();
        extraInfo.put("felixId", felix_id);
        extraInfo.put("isFromLink", isFromLink);
        transaction.extraInfo = extraInfo;
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendOCremoveColleaguesFromChat(ICacheModifiedListener responseReadyListener, Context bContext, String memberID, MConversation conversation, IHttpTransactionListener responseHandler) {
        String web_url = Constants.JSON_GET_URL + "conversations/" + conversation.id + "/manage.json?send_member_list=false";
        String[] retryParams = new String[1];
        retryParams[0] = memberID;
        Transaction transaction = new Transaction(1, "POST", web_url, Utility.getCookie(), 273, retryParams, responseHandler, responseReadyListener, conversation, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendOlderCommentsRequest(ICacheModifiedListener responseReadyListener, String feedID, int page) {
        if (feedID != null) {
            String web_url = Constants.JSON_GET_URL + "feeds/" + feedID + "/comments.json";
            // The page argument is passed where other senders pass the request code. No limit or
            // page is added to the URL.
            Transaction transaction = new Transaction(1, "GET", web_url, Utility.getCookie(), page, new String[0], Cache.responseHandler, responseReadyListener, feedID, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }
    public static void sendOlderCommentsRequest(ICacheModifiedListener responseReadyListener, String activityID, int fromActivityType, int currentPage) {
        if (activityID != null) {
            StringBuilder web_url = new StringBuilder();
            // Fixed page size of 20. The page number is repeated as the only retry parameter.
            web_url.append(Constants.JSON_GET_URL).append("feeds/").append(activityID).append("/comments.json?limit=").append(20).append("&page=").append(currentPage);

            String[] retryParams = new String[1];
            retryParams[0] = String.valueOf(currentPage);

            Transaction transaction = new Transaction(1, "GET", web_url.toString(), Utility.getCookie(), fromActivityType, retryParams, Cache.responseHandler, responseReadyListener, activityID, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }
    public static void sendOlderMyFeedsRequest(ICacheModifiedListener responseReadyListener, int offset, String updated_from) {
        // The handler reads these by position. Offset is at index 1, page size "20" at index 2,
        // and all fifteen slots must stay in order.
        String[] retryParams = new String[]{Engage.sessionId, offset + "", "20", "2", "", "", Engage.loginId, "", Engage.domain, "", "", "N", "", "", ""};

        String web_url = Constants.JSON_GET_URL + "feeds.json?all_comments=N" + "&offset=" + offset + "&updated_from=" + updated_from;
        if (!Cache.selectedFilterTeam.isEmpty()) {
            web_url += "&conversation_ids=" + TextUtils.join(",", Cache.selectedFilterTeam.toArray());
        }

        // Only one filter enabled adds feed_status_type (P for primary, S for secondary). Both
        // enabled or both disabled add nothing.
        if (!ConfigurationCache.myFeedsPrimaryFilterEnabled || !ConfigurationCache.myFeedsSecondaryFilterEnabled) {
            if (ConfigurationCache.myFeedsPrimaryFilterEnabled) {
                web_url += "&feed_status_type=P";
            } else if (ConfigurationCache.myFeedsSecondaryFilterEnabled) {
                web_url += "&feed_status_type=S";
            }
        }

        Transaction transaction = new Transaction(1, "GET", web_url, Utility.getCookie(), 2, retryParams, Cache.responseHandler, responseReadyListener, false, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendOlderRecommendedFeedsRequest(ICacheModifiedListener responseReadyListener, String tab, String updated_from) {
        // Same fifteen-slot layout as My Feeds, with offset fixed at "0" and the login id slot
        // left empty.
        String[] retryParams = new String[]{Engage.sessionId, "0", "20", "2", "", "", "", "", Engage.domain, "", "", "N", "", "", ""};

        // An "UNREAD" tab sends no filter and is_unread=true. Any other tab is sent as the filter
        // with is_unread=false, and an empty tab sends only is_unread=false. A null tab throws
        // here.
        boolean status = tab.equals("UNREAD");

        String filter = status ? "" : tab;

        Transaction transaction = new Transaction(1, "GET", Constants.JSON_GET_URL + "feeds/recommended_feeds.json?all_comments=N", Utility.getCookie(), 700, retryParams, Cache.responseHandler, responseReadyListener, false, 1);
        // The query is appended to transaction.url after construction. It must finish before
        // addRoRToQueue, or the request could go out without it.
        if (!filter.isEmpty()) {
            transaction.url += "&filter=" + filter;
        }
        transaction.url += "&is_unread=" + status;
        transaction.url += "&updated_from=" + updated_from;
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendOlderTrackerEntryCommentsRequest(ICacheModifiedListener responseReadyListener, String trackerEntryId, int fromTrackerType, int currentPage) {
        if (trackerEntryId != null) {
            StringBuilder web_url = new StringBuilder();
            // Same paging as feed comments (20 per page) but against the v2 tracker activities
            // endpoint.
            web_url.append(Constants.JSON_GET_URL).append("v2/").append("tracker_data/").append(trackerEntryId).append("/activities.json?limit=").append(20).append("&page=").append(currentPage);

            String[] retryParams = new String[1];
            retryParams[0] = String.valueOf(currentPage);

            Transaction transaction = new Transaction(1, "GET", web_url.toString(), Utility.getCookie(), fromTrackerType, retryParams, Cache.responseHandler, responseReadyListener, trackerEntryId, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }
    public static void sendOlderWhatsNewRequest(ICacheModifiedListener responseReadyListener, int offset, String updated_from, boolean isShowFilterWhatsNew) {
        String web_url = "";

        // At offset 0 both offset and updated_from are left out, so updated_from is ignored on the
        // first page.
        if (offset != 0) {
        web_url = Constants.JSON_GET_URL + "feeds/whats_new.json?all_comments=N"+"&feeds_only=true"
        + "&offset=" + offset + "&updated_from=" + updated_from;
        } else {
        web_url = Constants.JSON_GET_URL + "feeds/whats_new.json?all_comments=N"+"&feeds_only=true";
        }

        if (!Cache.selectedFilterTeam.isEmpty()) {
            web_url += "&conversation_ids=" + TextUtils.join(",", Cache.selectedFilterTeam.toArray());
        }

        if (isShowFilterWhatsNew) {
            // Same one-filter-only rule as My Feeds, applied only when isShowFilterWhatsNew is
            // set.
            if (!ConfigurationCache.myFeedsPrimaryFilterEnabled || !ConfigurationCache.myFeedsSecondaryFilterEnabled) {
                if (ConfigurationCache.myFeedsPrimaryFilterEnabled) {
                    web_url += "&feed_status_type=P";
                } else if (ConfigurationCache.myFeedsSecondaryFilterEnabled) {
                    web_url += "&feed_status_type=S";
                }
            }
        }

        Transaction transaction = new Transaction(1, "GET", web_url, Utility.getCookie(), 61, new String[0], Cache.responseHandler, responseReadyListener, false, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendOnUpgradeRequest(ICacheModifiedListener responseReadyListener, Context appcontext) {
        // The login flag is set and the executor started before anything is queued.
        Cache.isLoginReqSend = true;
        TransactionQManager.getInstance().startThreadExecutor();
        // This name is fixed here, unlike the password change, which depends on app type.
        String application_name = "MangoMobile";
        // This is the Android OS release string, not the app's own version. The app version goes
        // in slot 3.
        String app_version_code = Build.VERSION.RELEASE;
        String device = "Android";
        String app_version_name = Utility.getAppVersion(appcontext);
        String os_type = "android";
        String deviceId = Utility.getDeviceId(appcontext);
        String[] retryParams = {application_name, app_version_code, device, app_version_name, os_type, deviceId};
        String web_url = Constants.JSON_GET_URL + "configuration.json";
        Transaction tmp = new Transaction(1, "POST", web_url, Utility.getCookie(), 657, retryParams, Cache.responseHandler, responseReadyListener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(tmp);
    }
    public static void sendPersonalTaskMileStoneRequest(ICacheModifiedListener responseReadyListener, Context context) {
        String task_milestone_url = Constants.JSON_GET_URL + Constants.JSON_GET_TASK_MILESTONE_URL;
        String[] retryParams = new String[]{};
        // The payload is an empty string and there are no retry parameters.
        Transaction transaction = new Transaction(1, "GET", task_milestone_url, Utility.getCookie(), 345, retryParams, Cache.responseHandler, responseReadyListener, "", 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendPinAttemptsSurpassedRequest(ICacheModifiedListener responseReadyListener, int attempt_count) {
        // This is guarded by Engage.completeUrl rather than JSON_GET_URL. The retry array holds a
        // single null entry.
        if (Engage.completeUrl != null) {
        String web_url = Constants.JSON_GET_URL + "v2/users/" + Engage.felixId + "/mpin_attempt.json?attempt_count=" + attempt_count;
            Transaction transaction = new Transaction(1, "POST", web_url, Utility.getCookie(), 520, new String[1], Cache.responseHandler, responseReadyListener, null, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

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

    public static void sendRenameFolderRequest(ICacheModifiedListener cacheModifiedListener, String folderId, String title){
        String _url = Constants.JSON_GET_URL+"folders/"+folderId+".json";
        // The new title is the only header field.
        String[] _headerFields= { title };

        Transaction transaction = new Transaction(1, "PUT", _url, Utility.getCookie(), 376, _headerFields, Cache.responseHandler, cacheModifiedListener, folderId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendRenameFileRequest(ICacheModifiedListener cacheModifiedListener, String fileId, String title){
        String _url = Constants.JSON_GET_URL+"files/"+fileId+".json";
        String[] _headerFields= { title };

        Transaction transaction = new Transaction(1, "PUT", _url, Utility.getCookie(), 371, _headerFields, Cache.responseHandler, cacheModifiedListener, fileId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendSaveMetaDataRequest(String fileId, ICacheModifiedListener baseActivity, String description, String title, String tags) {
        String _url = Constants.JSON_GET_URL+"v2/files/"+fileId+"/save_metedata.json";
        // The header order is description, title, tags.
        String[] _headerFields= {description, title, tags};

        Transaction transaction = new Transaction(1, "PUT", _url, Utility.getCookie(), 87, _headerFields, Cache.responseHandler, baseActivity, fileId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendRenamePost(ICacheModifiedListener cacheModifiedListener, String wikiId, String title, Context context, String spaceId, String validate) {
        // When there is no network nothing is queued and the listener is not called.
        if (Utility.isNetworkAvailable(context)) {
            String[] header = {wikiId, title, spaceId, validate};
            String url = Constants.JSON_GET_URL+"v2/wikis/rename.json";

            Transaction transaction = new Transaction(1, "PUT",url, Utility.getCookie(), 386, header, Cache.responseHandler,cacheModifiedListener, wikiId,1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }
    public static void sendSchedulePostRequest(ICacheModifiedListener comp, int nOffset) {
        String[] _headerFields= { Engage.sessionId };

        String url =  Constants.JSON_GET_URL + "posts/scheduled_posts.json?offset=" + nOffset;

        // include_all is added only for 15.2 servers. The version check uses the context of the
        // base activity instance, not a passed-in context.
        if (Utility.isServerVersion15_2((Context) BaseActivity.getBaseInstance().get()))
            url += "&include_all=true";

        // A nonzero offset uses operation 546 and the first page (offset 0) uses 545, so the
        // response handler can tell a first load from a later page. The offset also goes back as
        // the transaction's extra value.
        int operation = nOffset != 0 ? 546 : 545;
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), operation, _headerFields, Cache.responseHandler, comp, nOffset, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendSearchColleagueRequest(String searchString, ICacheModifiedListener cacheModifiedListener, Context context, boolean teamMentionEnabled, String location) {
        if (Utility.isNetworkAvailable(context)) {
            // location must not be null. An empty location adds no filter_by_location. Spaces are
            // replaced with %20 after the whole URL is built, so spaces in location are encoded
            // too.
            String queryUrl = Constants.JSON_GET_URL+"users/colleagues.json?query="+searchString+(location.isEmpty() ? "" : ("&filter_by_location=" + location));
            String url = queryUrl.replaceAll(" ", "%20");
            if(Utility.isServerVersion13_1(context)) {
                if(teamMentionEnabled)
                    url = url + "&team_included=true";	// team mentions
            }
            // include_adhoc is added only when the listener is an MAConversationScreen and the
            // server is 15.5.
            if((cacheModifiedListener instanceof MAConversationScreen) && Utility.isServerVersion15_5(context)) {
                url = url + "&include_adhoc=true";
            }
            HashMap<String, Object> extraInfo = new HashMap<String, Object>();
            extraInfo.put("searchString", searchString);
            extraInfo.put("teamMention", teamMentionEnabled);
            // Both colleague searches use operation 290. fromTo false here and true in the
            // To-field variant is what tells their results apart.
            extraInfo.put("fromTo",false);
            Transaction t = new Transaction(1, "GET", url, Utility.getCookie(), 290, null, Cache.responseHandler,cacheModifiedListener, extraInfo, 1);
            TransactionQManager.getInstance().addRoRToQueue(t);
        }
    }
    /**
     * Same as sendSearchColleagueRequest, except that it never adds include_adhoc and it marks the
     * result with fromTo true.
     */
    public static void sendSearchColleagueRequestforToField(String searchString, ICacheModifiedListener cacheModifiedListener, Context context, boolean teamMentionEnabled, String location) {
        if (Utility.isNetworkAvailable(context)) {
            String queryUrl = Constants.JSON_GET_URL+"users/colleagues.json?query="+searchString+(location.isEmpty() ? "" : ("&filter_by_location=" + location));
            String url = queryUrl.replaceAll(" ", "%20");
            if(Utility.isServerVersion13_1(context)) {
                if(teamMentionEnabled)
                    url = url + "&team_included=true";	// team mentions
            }
            HashMap<String, Object> extraInfo = new HashMap<String, Object>();
            extraInfo.put("searchString", searchString);
            extraInfo.put("teamMention", teamMentionEnabled);
            extraInfo.put("fromTo",true);
            Transaction t = new Transaction(1, "GET", url, Utility.getCookie(), 290, null, Cache.responseHandler,cacheModifiedListener, extraInfo, 1);
            TransactionQManager.getInstance().addRoRToQueue(t);
        }
    }
    /**
     * Same request as sendRecommendedFeedRequest, but with operation 701 instead of 699. The team
     * topic goes both in header slot 4 and, when non-empty, in conversation_id.
     */
    public static void sendRecommendedFeedForTeamRequest(ICacheModifiedListener cacheModifiedListener, boolean isFavourite, String filter, String updatedFrom, String teamTpic) {
        String[] headerFields = {Engage.sessionId,"0", "20", "2",teamTpic,"","","",Engage.domain,"", "","N", "", "", ""};

        // "UNREAD" is not sent as a filter. It clears filter and becomes is_unread=true. For
        // example, "UNREAD" gives "...?all_comments=N&is_unread=true" and "X" gives
        // "...&filter=X&is_unread=false". filter must not be null.
        boolean isUnreadSelected = filter.equals("UNREAD");
        if(isUnreadSelected) filter="";
        String url  = Constants.JSON_GET_URL + "feeds/recommended_feeds.json" + "?all_comments=N";
        // The query parameters below are appended to transaction.url after construction. They
        // reach the server only because they are added before the transaction is queued.
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 701, headerFields, Cache.responseHandler, cacheModifiedListener, isFavourite, 1);

        if (!filter.isEmpty())
            transaction.url +="&filter=" + filter;
        if(!teamTpic.isEmpty())
            transaction.url +="&conversation_id=" + teamTpic;
        if(!updatedFrom.isEmpty())
            transaction.url +="&updated_from=" + updatedFrom;
        transaction.url +="&is_unread=" + isUnreadSelected;

        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendRecommendedFeedRequest(ICacheModifiedListener cacheModifiedListener, boolean isFavourite, String filter) {
        String[] headerFields = {Engage.sessionId,"0", "20", "2","","","","",Engage.domain,"", "","N", "", "", ""};

        boolean isUnreadSelected = filter.equals("UNREAD");
        if(isUnreadSelected) filter="";
        String url  = Constants.JSON_GET_URL + "feeds/recommended_feeds.json" + "?all_comments=N";
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 699, headerFields, Cache.responseHandler, cacheModifiedListener, isFavourite, 1);

        if (!filter.isEmpty())
            transaction.url +="&filter=" + filter;
        transaction.url +="&is_unread=" + isUnreadSelected;

        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendRequestForWatchUnwatchFeed(String watchCategory, String strGroupId, Feed advanceFeed, ICacheModifiedListener cacheModifiedListener) {
        // Any category other than "N" (any case) is sent as "Y".
        String watchFlag = watchCategory.equalsIgnoreCase("N") ? "N" : "Y";
        // The header uses advanceFeed.id while the URL uses advanceFeed.feedId. advanceFeed must
        // not be null.
        String[] headerFields = { Engage.sessionId, "" + advanceFeed.id, watchFlag, strGroupId} ;

        Hashtable<String, Object>	extraInfo = new Hashtable<>();
        extraInfo.put("watch_status", strGroupId);
        extraInfo.put("watch_category", watchCategory);
        extraInfo.put("FJ", advanceFeed);
        // A strGroupId of "N" (any case) selects DELETE on the bookmark URL. Any other value
        // selects POST on the feeds bookmark URL. The same test picks the method below, so the URL
        // and method always change together.
        String strUrl = Constants.JSON_GET_URL + Constants.JSON_FEEDS + advanceFeed.feedId + (!strGroupId.equalsIgnoreCase("N") ? Constants.JSON_BOOKMARK_FEEDS_URL : Constants.JSON_BOOKMARK_URL);
        Transaction watchTransaction = new Transaction(1, !strGroupId.equalsIgnoreCase("N") ? "POST" : "DELETE", strUrl, Utility.getCookie(), 44,headerFields, Cache.responseHandler, cacheModifiedListener, extraInfo, 1);
        TransactionQManager.getInstance().addRoRToQueue(watchTransaction);
    }
    public static void sendSearchCollegueRequestXML(int requestType, String appId, String userId, int pageNo, ICacheModifiedListener cache) {
        // A page size of 10 is sent with the requested page number.
        String[] headerFields = { Engage.sessionId , appId, userId, "10" , "" + pageNo };
        // This request goes to Engage.completeUrl rather than the JSON base URL. The type comes
        // from requestType, and the final argument is 0 where the other requests pass 1.
        Transaction transaction = new Transaction(requestType, "POST", Engage.completeUrl,Utility.getCookie(), 38, headerFields, Cache.responseHandler, cache, userId,0);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendSearchHashTagsRequest(String passedText, ICacheModifiedListener cacheModifiedListener, Context context, boolean isRoot) {
        if (Utility.isNetworkAvailable(context)) {
            String email = Constants.JSON_GET_URL+"hash_tags/search.json?query="+passedText+"&limit=10";
            String url = email.replaceAll(" ", "%20");
            HashMap<String, Object> extraInfo = new HashMap<String, Object>();
            extraInfo.put("searchString", passedText);
            extraInfo.put("canApplyHashtag", isRoot);
            Transaction t = new Transaction(1, "GET", url, Utility.getCookie(), 611, null, Cache.responseHandler,cacheModifiedListener, extraInfo, 1);
            TransactionQManager.getInstance().addRoRToQueue(t);
        }
    }
    public static void sendSearchProjectRequest(String strSearch, String passedText, ICacheModifiedListener cacheModifiedListener, Context context,boolean fromCompose) {
        if (Utility.isNetworkAvailable(context)) {
            String email = Constants.JSON_GET_URL+"teams/search.json?query="+passedText+"&team_type="+strSearch;
            String url = email.replaceAll(" ", "%20");
            HashMap<String, Object> extraInfo = new HashMap<String, Object>();
            extraInfo.put("fromCompose", fromCompose);
            extraInfo.put("strToBeSearch", passedText);
            boolean isServerVersion13_1 = Utility.isServerVersion13_1(context);
            extraInfo.put("showByGroup", isServerVersion13_1);
            // show_by=group is sent only for 13.1 servers. The same flag is stored as showByGroup,
            // so the response is read the way it was requested.
            if(isServerVersion13_1)
            url+="&show_by=group";
            Transaction t = new Transaction(1, "GET", url, Utility.getCookie(),
                                            291, null, Cache.responseHandler, cacheModifiedListener, extraInfo, 1);
            TransactionQManager.getInstance().addRoRToQueue(t);
        }
    }
    public static void sendSearchIdeaCampaignRequest(String passedText,ICacheModifiedListener cacheModifiedListener, Context context,String teamTopic) {
        if (Utility.isNetworkAvailable(context)) {
            String email = Constants.JSON_GET_URL+"campaigns.json?filter=minimal&query="+passedText;
            // A null or empty topic adds no conversation filter. It is appended before the space
            // encoding, so spaces in it are encoded too.
            if(teamTopic!=null && !teamTopic.isEmpty()) {
                email+="&conversation_id="+teamTopic;
            }
            String url = email.replaceAll(" ", "%20");
            Transaction t = new Transaction(1, "GET", url, Utility.getCookie(),
                    366, null, Cache.responseHandler,cacheModifiedListener, passedText, 1);
            TransactionQManager.getInstance().addRoRToQueue(t);
        }
    }
    public static void sendRootDocRequest(ICacheModifiedListener cacheModifiedListener, Context context) {

        // A request goes out only when the docs list holds a root entry under key "0". Otherwise
        // nothing is queued and the listener is never called.
        if(DocsCache.masterDocsList != null && !DocsCache.masterDocsList.isEmpty()) {
            MFolder parentFolder = (MFolder)DocsCache.masterDocsList.get("0");
            if(parentFolder != null) {
                // The root folder is marked with status 1 before the request is queued.
                parentFolder.requestStatus = 1;

                String url = Constants.JSON_GET_URL+"folders.json";

                Transaction t = new Transaction(1, "GET", url, Utility.getCookie(), 277, new String[0], Cache.responseHandler,cacheModifiedListener, "0", 1);
                TransactionQManager.getInstance().addRoRToQueue(t);
            }
        }
    }
    public static void sendReopenClosePollRequest(final String strPollId, int nReciverType,
                                                  ICacheModifiedListener cache) {
        final Feed advancedFeedObj  = FeedsCache.getInstance().getFeed(strPollId);
        String pollCloseTime = "";

        // If the feed is not cached or has no close time, an empty string is sent.
        if(advancedFeedObj != null && advancedFeedObj.pollCloseTime != null) {
            pollCloseTime = advancedFeedObj.pollCloseTime;
        }

        // 333 closes the poll, any other type reopens it
        String strUrl = Constants.JSON_GET_URL + Constants.JSON_FEEDS+ "poll/" +strPollId  + (nReciverType == 333 ? "/close" : "/reopen") + ".json";
        // nReciverType is also the operation code, so the handler sees 333 for close. GET is used
        // for both close and reopen.
        Transaction transaction = new Transaction(1, "GET", strUrl, Utility.getCookie(), nReciverType, new String[]{pollCloseTime}, Cache.responseHandler, cache, strPollId, 1);

        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendRecognitionFeedRequest(ICacheModifiedListener cacheModifiedListener, int type, Context context, String conversationId, String filter) {
        // Nothing is queued while completeUrl is null.
        if (Engage.completeUrl != null) {
            String url = Constants.JSON_GET_URL+"v2/recognitions/get_award_feeds.json";

            // type is used as the offset, and 0 means the first page with no offset. For example,
            // type 40 gives "?limit=20&offset=40". conversationId is passed only as the
            // transaction's extra value.
            if (type!=0) url += "?limit=20&offset="+type;
            else url += "?limit=20";
            Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 479, null, Cache.responseHandler, cacheModifiedListener, conversationId, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }
    public static void sendReplyOnCommentRequest(String strMsg, String strFeedID, Comment dummy_comment, Comment parentComment,  ICacheModifiedListener cacheModifiedListener,String strGifUrl,String strGifId) {

        // dummy_comment and its gifList must not be null. The fields are sent in this order: gif
        // id, message, parent id, first gif or "", gif url or "".
        String[] headerFields = new String[]{strGifId,strMsg,dummy_comment.parentID, dummy_comment.gifList.isEmpty() ? "" : dummy_comment.gifList.get(0), strGifUrl != null ? strGifUrl : ""};

        String strUrl = Constants.JSON_GET_URL + Constants.JSON_FEEDS + strFeedID + Constants.JSON_COMMENT_REQUEST_URL;

        // The extra is passed as null here and replaced below before queuing.
        Transaction	transaction = new Transaction(1, "POST", strUrl,Utility.getCookie(), 323, headerFields, Cache.responseHandler,cacheModifiedListener, null,1);

        HashMap<String, Object>	extraInfo = new HashMap<String, Object>();
        extraInfo.put("feedId", strFeedID);
        extraInfo.put("myMsg", strMsg);
        extraInfo.put("dummyComment",  dummy_comment);
        extraInfo.put("parentComment", parentComment);
        transaction.extraInfo=extraInfo;

        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendRecognitionLeaderBoardRequest(ICacheModifiedListener cacheModifiedListener, int type, Context context, int timePeriod, String conversationId) {
        if (Engage.completeUrl != null) {
            String url = Constants.JSON_GET_URL + "v2/recognitions/get_leaderboard_info.json";
            int operation = 481;
            // type 1 selects users (482) and type 2 selects teams (483). Any other type keeps the
            // plain URL and 481.
            if (type == 1) {
                url = Constants.JSON_GET_URL + "v2/recognitions/get_leaderboard_info.json?type=user";
                operation = 482;
            } else if (type == 2) {
                url = Constants.JSON_GET_URL + "v2/recognitions/get_leaderboard_info.json?type=team";
                operation = 483;
            }
            // Only type 0 leaves the URL without a query, so it starts with "?". For example, type
            // 2 with period 3 gives "...?type=team&period=this_month". A period outside 0–4 adds
            // no period parameter.
            if (timePeriod == 0) {
                url +=  (type == 0 ? "?" : "&") + "period=last_one_year";
            }
            else if (timePeriod == 1) {
                url +=  (type == 0 ? "?" : "&") + "period=last_six_months";
            }
            else if (timePeriod == 2) {
                url +=  (type == 0 ? "?" : "&") + "period=last_three_months";
            }
            else if (timePeriod == 3) {
                url +=  (type == 0 ? "?" : "&") + "period=this_month";
            }
            else if (timePeriod == 4) {
                url +=  (type == 0 ? "?" : "&") + "period=this_week";
            }
            Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), operation,null, Cache.responseHandler, cacheModifiedListener, type, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }
    public static void sendRecognition(ICacheModifiedListener cacheModifiedListener, boolean msgType, String senderId, String projectId, String msgText, String strMsgid, String points, String senderName, String strGroupImgUrl, String additionalInfo) {
        // msgType true sends "T", false sends "C". The same flag picks the string resource stored
        // as tagValue.
        String[] _headerFields= {msgType? "T" : "C", senderId, projectId, msgText, strMsgid, points, senderName, strGroupImgUrl, additionalInfo};
        String url = Constants.JSON_GET_URL+"v2/recognitions.json";

        HashMap<String, Object> extraInfo = new HashMap<String, Object>();
        extraInfo.put("tagValue", msgType? R.string.share_with_team : R.string.to_all_my_followers);
        extraInfo.put("ProjectID", projectId);
        Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), 473, _headerFields, Cache.responseHandler, cacheModifiedListener, extraInfo, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendRequestToGetIdeas(ICacheModifiedListener cacheListener, int page, int limitValue, boolean isSearchActive, String teamTopic) {
        int newLimitValue		= limitValue;
        // The limit is never below 20. A limit of 10 becomes 20, and 30 stays 30.
        if(newLimitValue < 20){
            newLimitValue = 20;
        }
        String urlStr = Constants.JSON_GET_URL + "ideas/get_ideas.json" + "?limit=" + newLimitValue + "&filter=all_ideas";
        // Page 0 is sent as page 1.
        urlStr +=("&page="+ (page==0?1:page));
        int requestCode = 357;

        // A non-empty team topic adds conversation_id and switches the operation from 357 to 404.
        if(teamTopic!=null && !teamTopic.isEmpty()) {
            urlStr+="&conversation_id="+teamTopic;
            requestCode = 404;
        }

        Transaction idea = new Transaction(1, "GET", urlStr, Utility.getCookie(), requestCode, new String[0], Cache.responseHandler, cacheListener, isSearchActive, 1);
        TransactionQManager.getInstance().addRoRToQueue(idea);
    }
    public static void sendRequestToGetIdeasUnderIdeaCampaign(ICacheModifiedListener cacheListener,int page, int limitValue, boolean isSearchActive, String ideaCampaignId) {
        // Unlike sendRequestToGetIdeas, this limit is sent as given. Page 0 becomes 1.
        String urlStr = Constants.JSON_GET_URL + "campaigns/"+ideaCampaignId+"/ideas.json"+ "?limit="+limitValue;
        urlStr +=("&page="+ (page==0?1:page));

        Transaction ideasUnderCampaign = new Transaction(1, "GET", urlStr, Utility.getCookie(), 365, new String[0], Cache.responseHandler, cacheListener, null, 1);
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("isRefresh", isSearchActive);
        extra.put("ideaCampId", ideaCampaignId);

        // The extra info is attached after construction, in place of the null passed above.
        ideasUnderCampaign.extraInfo =  extra;
        TransactionQManager.getInstance().addRoRToQueue(ideasUnderCampaign);
    }
    public static void sendRequestToGetIdeaDetails(ICacheModifiedListener cacheListener, String ideaId, boolean isTeamContainPage) {
        String urlStr = Constants.JSON_GET_URL + "ideas/"+ideaId+".json";
        Transaction idea = new Transaction(1, "GET", urlStr, Utility.getCookie(), 362, new String[0], Cache.responseHandler, cacheListener, isTeamContainPage, 1);
        TransactionQManager.getInstance().addRoRToQueue(idea);
    }
    public static void sendRequestToGetIdeaCampaignDetails(ICacheModifiedListener cacheListener, String ideaCampId, boolean isDirectMyCampaignsCall) {
        String urlStr = Constants.JSON_GET_URL + "campaigns/"+ideaCampId+".json";

        Transaction idea = new Transaction(1, "GET", urlStr, Utility.getCookie(), 364, new String[0], Cache.responseHandler, cacheListener,  isDirectMyCampaignsCall, 1);
        TransactionQManager.getInstance().addRoRToQueue(idea);
    }
    public static void sendRecentActiveTeamRequest(ICacheModifiedListener cacheListener, Context context) {
        String _url =  Constants.JSON_GET_URL+"v2/news_feed_conversations.json";
        // The header carries the session, 20, 2 and "teams".
        String[] _headerFields= {Engage.sessionId, 20+"",2+"", "teams"};

        Transaction transaction = new Transaction(1, "GET", _url, Utility.getCookie(), 432, _headerFields, Cache.responseHandler, cacheListener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * When offline, the search is dropped without any callback. The extras carry the filter inputs
     * along with the request.
     */
    public static void sendSearchProjectRequestForCompose(String searchString, ICacheModifiedListener listener, Context mContext, String FilterString, boolean isCCTeam) {
        if(Utility.isNetworkAvailable(mContext)) {
            String jSon_Url = Constants.JSON_GET_URL + "teams/search.json?query=" + searchString;
            // Only spaces are escaped. For example, "my team" becomes "my%20team". Other
            // characters are sent as given.
            String finalurl = jSon_Url.replaceAll(" ", "%20");
            HashMap<String, Object> mExtras = new HashMap<>();
            mExtras.put("FilterString", FilterString);
            mExtras.put("searchString", searchString);
            mExtras.put("isCCTeam", isCCTeam);

            Transaction req = new Transaction(1, "GET",
                    finalurl, Utility.getCookie(), 539,
                    null, Cache.responseHandler, listener, mExtras, 1);
            TransactionQManager.getInstance().addRoRToQueue(req);

        }
    }
    /**
     * Uses the same endpoint as the user search with search_type=teams. Request number 423
     * distinguishes the two. searchString is appended unescaped.
     */
    public static void sendSearchTeamForShareRequest(String searchString, ICacheModifiedListener listener){

        String jSon_Url = Constants.JSON_GET_URL + "conversations/get_teams_colleagues.json?limit=250&search_type=teams&search_query="+searchString;

        Transaction req = new Transaction(1, "GET",
                jSon_Url, Utility.getCookie(), 423,
                null, Cache.responseHandler, listener, searchString, 1);
        TransactionQManager.getInstance().addRoRToQueue(req);

    }
    public static void sendSearchUserForShareRequest(String searchString, ICacheModifiedListener listener){

        // Colleague variant of the search above, adding sub_type=A, with request number 424.
        String jSon_Url = Constants.JSON_GET_URL + "conversations/get_teams_colleagues.json?limit=250&search_type=colleagues&search_query="+searchString +"&sub_type=A";

        Transaction req = new Transaction(1, "GET",
                jSon_Url, Utility.getCookie(), 424,
                null, Cache.responseHandler, listener, searchString, 1);
        TransactionQManager.getInstance().addRoRToQueue(req);

    }
    public static void sendSecondaryFeedRequest(ICacheModifiedListener listener, Context context, int offset, int secondary_offset, String offset_type) {
        // This array has the same 15-element layout as the one in sendSecondaryUnreadFeedRequest.
        String[] arrTaskList = {Engage.sessionId,"0","20","2","","","","",Engage.domain,"","","N","","",""};

        String jSon_Url =Constants.JSON_GET_URL + "feeds.json?" +
                "all_comments=N";
        jSon_Url = jSon_Url + "&feed_status_type=S";

        // The team filter is added only when the filter set is non-empty and the feature flag is
        // on. Ids are comma-joined, e.g. [12, 34] gives "&conversation_ids=12,34".
        if (!Cache.selectedFilterTeam.isEmpty() && Engage.isFeedTeamFilterEnable) {

            jSon_Url = jSon_Url + "&conversation_ids=" +
                    TextUtils.join(",",
                            Cache.selectedFilterTeam.toArray());
        }
        // Offset 0 is the first page, so neither offset nor updated_from is sent and offset_type
        // is ignored.
        if (offset != 0) {
            jSon_Url = jSon_Url + "&offset=" + offset + "&updated_from=" + offset_type;
        }

        // secondary_offset goes in the slot that the other methods fill with a fixed request
        // number, so the caller picks that number for this feed request.
        Transaction req = new Transaction(1, "GET",
                jSon_Url, Utility.getCookie(), secondary_offset,
                arrTaskList, Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(req);
    }
    public static void sendSecondaryUnreadFeedRequest(ICacheModifiedListener listener, Context context, int offset,int secondary_offset, String offset_type) {
        String[] arrTaskList = {Engage.sessionId,"0","20","2","","","","",Engage.domain,"","","N","","",""};
        String jSon_Url =Constants.JSON_GET_URL + "feeds/whats_new.json?" +
                "all_comments=N&feeds_only=true";
        jSon_Url = jSon_Url + "&feed_status_type=S";
        if (!Cache.selectedFilterTeam.isEmpty() && Engage.isFeedTeamFilterEnable) {

            jSon_Url = jSon_Url + "&conversation_ids=" +
                    TextUtils.join(",", Cache.selectedFilterTeam.toArray());
        }
        if (offset != 0) {
            jSon_Url = jSon_Url + "&offset=" + offset + "&updated_from=" + offset_type;
        }
        Transaction req = new Transaction(1, "GET",
                jSon_Url, Utility.getCookie(), secondary_offset,
                arrTaskList, Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(req);
    }
    public static void sendShareDocumentRequest(ICacheModifiedListener listener, String objectId, Context mContext, String[] arrList, boolean isFolder) {
        // When offline, nothing is queued and the listener is never called.
        if(Utility.isNetworkAvailable(mContext)) {
            String jSon_Url;
            if(isFolder)
                jSon_Url = Constants.JSON_GET_URL + "v2/folders/"+objectId+"/share.json";
            else
                jSon_Url = Constants.JSON_GET_URL + "v2/files/"+objectId+"/share.json";

            String finalurl = jSon_Url;
            Transaction req = new Transaction(1, "PUT",
                    finalurl, Utility.getCookie(), 120,
                    arrList, Cache.responseHandler, listener, objectId, 1);
            TransactionQManager.getInstance().addRoRToQueue(req);
        }
    }
    public static void sendSkillsRequest(ICacheModifiedListener cacheUpdateListener, boolean isRefresh, int pageNo){
        String jSon_Url = Constants.JSON_GET_URL + "v2/skills/get_skills.json?limit=20";
        // pageNo goes straight into offset with no scaling by the limit, e.g. pageNo 2 gives
        // "&offset=2". Page 0 omits the parameter.
        if (pageNo != 0)
            jSon_Url = jSon_Url + "&offset=" + pageNo;

        Transaction req = new Transaction(1, "GET",
                jSon_Url, Utility.getCookie(), 83,
                new String[]{}, Cache.responseHandler, cacheUpdateListener, isRefresh, 1);

        TransactionQManager.getInstance().addRoRToQueue(req);
    }
    public static void sendSpecialNotificationsRequest(ICacheModifiedListener listener) {
        // Nothing is queued and no callback fires while completeUrl is null.
        if (Engage.completeUrl != null) {
            String jSon_Url = Constants.JSON_GET_URL + "users/notifications/get_important_dates.json";

            // A one-element array whose only entry is null.
            String[] param = new String[1];
            Transaction req = new Transaction(1, "GET",
                    jSon_Url, Utility.getCookie(), 346,
                    param, Cache.responseHandler, listener, null, 1);
            TransactionQManager.getInstance().addRoRToQueue(req);
        }
    }
    public static void sendSubscribeOverHttp(String pMsg, String tag) {
        Log.d("RequestUtility", "sendSubscribeOverHttp : BEGIN");
        String Json_Url = Constants.JSON_GET_URL + "httpsMessaging";

        // Order is felixId, sessionId, then the message.
        String[] arrTaskList = new String[3];
        arrTaskList[0] = Engage.felixId;
        arrTaskList[1] = Engage.sessionId;
        arrTaskList[2] = pMsg;

        Transaction req = new Transaction(1, "POST",
                Json_Url, Utility.getCookie(), 4,
                arrTaskList, Utility.getresponseHandler(), tag, 1);
        // This goes to the HTTP message queue, not the RoR queue used by every other method here.
        // The tag takes the place of a listener.
        TransactionQManager.getInstance().addHttpMsgToQueue(req);
    }
    public static void sendSubscribePodcastRequest(ICacheModifiedListener listener, String postId, String status) {
        // postId and status go into the query string unescaped, and the parameter array is empty.
        String Json_Url = Constants.JSON_GET_URL + "posts/subscribe_podcasts.json?subscribe_to="+postId+"&filter_by="+status;
        String[] param = {};
        Transaction mTransaction = new Transaction(1, "POST",
                Json_Url, Utility.getCookie(), 496,
                param, Utility.getresponseHandler(), listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(mTransaction);
    }
    public static void sendSufficientRewardPointsRequest(ICacheModifiedListener listener, boolean isShare,String description, String projectID, String imagePath, String recognitionId, String isBDaySupportd, String isAwardNomination, String mediaPath) {

        // "T" marks a share with a team and "C" anything else. The order of the following elements
        // is fixed.
        String[] arrTaskList = {(isShare ? "T" : "C"),
                description, projectID, imagePath, recognitionId, isBDaySupportd, isAwardNomination, mediaPath};

        String Json_Url = Constants.JSON_GET_URL + "v2/recognitions/sufficient_rewards_points_available.json";

        HashMap<String, Object> mExtras = new HashMap<>();
        // The value stored is a string resource id (an int), not the text.
        mExtras.put("tagValue", (isShare ? R.string.share_with_team : R.string.to_all_my_followers));
        mExtras.put("ProjectID", projectID);
        Transaction req = new Transaction(1, "POST",
                Json_Url, Utility.getCookie(), 523,
                arrTaskList, Cache.responseHandler, listener, mExtras, 1);


        TransactionQManager.getInstance().addRoRToQueue(req);
    }
    public static void sendSurveyDetailRequest(ICacheModifiedListener listener, String surveyId, IHttpTransactionListener responseListener, String tag) {


        // The caller supplies the response listener instead of Cache.responseHandler.
        String Json_Url = Constants.JSON_GET_URL + "v2/survey/" + surveyId + "/play.json";
        String[] param = {Engage.sessionId, surveyId, tag};
        Transaction req = new Transaction(1, "GET",
                Json_Url, Utility.getCookie(), 398,
                param, responseListener, listener, surveyId, 1);
        TransactionQManager.getInstance().addRoRToQueue(req);
    }
    public static void sendTOSAccept(ICacheModifiedListener listener) {

        String Json_Url = Constants.JSON_GET_URL + "users/tos.json";
        String[] param = {"true"};
        Transaction req = new Transaction(1, "PUT",
                Json_Url, Utility.getCookie(), 443,
                param, Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(req);
    }
    public static void sendTaskActions(String action, String id, String reason, String bucket, ICacheModifiedListener cacheModifiedListener) {

        String[] arrList = {id, action, reason};
        String Json_Url = Constants.JSON_ACTION_TASK_URL + id + "/lifecycle.json";
        HashMap<String, Object> mExtras = new HashMap<>();
        mExtras.put("bucket", bucket);
        mExtras.put("action", action);

        Transaction req = new Transaction(1, "PUT",
                Json_Url, Utility.getCookie(), 106,
                arrList, Cache.responseHandler, cacheModifiedListener, mExtras);
        TransactionQManager.getInstance().addRoRToQueue(req);
    }
    public static void sendTeamAwardListRequest(ICacheModifiedListener listener, MConversation conv, Context context, int pageNo) {

        String jSon_Url = Constants.JSON_GET_URL + "v2/recognitions/get_team_awards.json?project_id="+conv.id+"&page="+pageNo ;
        if (Engage.domain == null || Engage.domain.trim().length() == 0 ||  Engage.url == null || Engage.url.trim().length() == 0) {
            String domain = "", serverUrl = "";
            SharedPreferences sharedPref = PulsePreferencesUtility.INSTANCE.get(context);
            domain = sharedPref.getString("domain", "");
            serverUrl = sharedPref.getString("server_url", "");
            Engage.domain = domain;
            Engage.url = serverUrl;
            Constants.JSON_GET_URL = "https://"+Engage.domain+"."+Engage.url + "/api/";
            // The URL must be rebuilt here because the one built above used the old base.
            jSon_Url = Constants.JSON_GET_URL + "v2/recognitions/get_team_awards.json?project_id="+conv.id+"&page="+pageNo ;
        }
        // The tag filter is appended after any rebuild above, so it is never lost. Values are
        // comma-joined, e.g. [3, 7] gives "&tag_ids=3,7".
        if(!Cache.selectedCoreValues.isEmpty()){
            jSon_Url = jSon_Url+"&tag_ids="+TextUtils.join(",",Cache.selectedCoreValues);
        }

        Transaction req = new Transaction(1, "GET",
                jSon_Url, Utility.getCookie(), 484,
                new String[]{}, Utility.getresponseHandler(), listener, conv, 1);

        // extraInfo is set after construction to a map holding both conv and the page number.
        HashMap<String,Object> mExtras = new HashMap<>();
        mExtras.put("conv", conv);
        mExtras.put("pageNo", pageNo);
        req.extraInfo = mExtras;

        TransactionQManager.getInstance().addRoRToQueue(req);
    }
    public static void sendTeamDetailsRequest(ICacheModifiedListener listener, MConversation conv, Context context, boolean isFromLink) {
        String jSon_Url = Constants.JSON_GET_URL + "teams/" + conv.id  + ".json";
        String api_url = "https://" + Utility.getDomainUrl(context) + "/api/";
        // The shared base URL is replaced only when the built string contains no "null" anywhere.
        // Otherwise the current Constants.JSON_GET_URL is kept, and the URL from the line above
        // stands.
        if (!api_url.contains("null")) {
            Constants.JSON_GET_URL = api_url;
            jSon_Url = Constants.JSON_GET_URL + "teams/" + conv.id  + ".json";
        }

        // include_all_modules is only sent to 13.1 servers
        jSon_Url = jSon_Url + "?skip_member_check=true&send_details=true";
        if (Utility.isServerVersion13_1(context)) {
            jSon_Url = jSon_Url + "&include_all_modules=true";
        }

        Transaction req = new Transaction(1, "GET",
                jSon_Url, Utility.getCookie(), 121,
                new String[]{}, Utility.getresponseHandler(), listener, conv, 1);
        HashMap<String,Object> mExtras = new HashMap<>();
        mExtras.put("conv", conv);
        mExtras.put("isFromLink", isFromLink);
        req.extraInfo = mExtras;
        TransactionQManager.getInstance().addRoRToQueue(req);
    }
    public static void sendTeamJoinRequest(ICacheModifiedListener listener, Project project, int requestType) {
        String jSon_Url = "";
        jSon_Url = Constants.JSON_GET_URL + "groups/" + project.id + "/members.json";

        // Type 1 uses projects, type 3 uses departments, and any other type keeps the groups path.
        if (project.teamType == 1) {
            jSon_Url = Constants.JSON_GET_URL + "projects/" + project.id + "/members.json";
        } else if (project.teamType == 3) {
            jSon_Url = Constants.JSON_GET_URL + "departments/" + project.id + "/members.json";
        }

        String[] arrTaskList = new String[2];
        arrTaskList[0] = Engage.sessionId;
        arrTaskList[1] = project.id;

        Transaction req = new Transaction(1, "POST",
                jSon_Url, Utility.getCookie(), requestType,
                arrTaskList, Cache.responseHandler, listener, project, 1);

        TransactionQManager.getInstance().addRoRToQueue(req);
    }
    public static void sendTeamMembersRequest(ICacheModifiedListener listener, String searchString, String offset, Project project, int requestType, Object originalRequest) {
        String jSon_Url = Constants.JSON_GET_URL + "groups/"
                + project.id + "/members.json";

        // Types other than 1 and 3 all end on the groups path.
        if (project.teamType == 1) {
            jSon_Url = Constants.JSON_GET_URL + "projects/"
                    + project.id + "/members.json";
        } else if (project.teamType == 3) {
            jSon_Url = Constants.JSON_GET_URL + "departments/"
                    + project.id + "/members.json";
        } else if (project.teamType == 4) {
            jSon_Url = Constants.JSON_GET_URL + "groups/"
                    + project.id + "/members.json";
        }

        Transaction req;
        // Parameters are empty only when both searchString and offset are null. If only one is
        // null, a two-element array holding that null is sent.
        if (searchString == null && offset == null){
             req = new Transaction(1, "GET",
                    jSon_Url, Utility.getCookie(), requestType,
                    new String[]{}, Cache.responseHandler, listener, originalRequest);
        }else {
             req = new Transaction(1, "GET",
                    jSon_Url, Utility.getCookie(), requestType,
                    new String[]{searchString,offset}, Cache.responseHandler, listener, originalRequest);
        }

        HashMap<String,Object> mExtras = new HashMap<>();
        mExtras.put("ProjectId", project.id);
        mExtras.put("original", originalRequest);

        // The "offset" flag is set only for a non-null offset other than "0". A first page or a
        // missing offset leaves the key absent.
        if(offset != null && !offset.equalsIgnoreCase("0"))
        mExtras.put("offset", true);

        req.extraInfo = mExtras;
        addLimitOffsetParams(req);

        TransactionQManager.getInstance().addRoRToQueue(req);
    }
    public static void sendTeamMembersSearchRequest(ICacheModifiedListener listener, Project project, String searchString) {
        String jSon_Url = Constants.JSON_GET_URL + "groups/"
                + project.id + "/members.json";

        if (project.teamType == 1) {
            jSon_Url = Constants.JSON_GET_URL + "projects/"
                    + project.id + "/members.json";
        } else if (project.teamType == 3) {
            jSon_Url = Constants.JSON_GET_URL + "departments/"
                    + project.id + "/members.json";
        } else if (project.teamType == 4) {
            jSon_Url = Constants.JSON_GET_URL + "groups/"
                    + project.id + "/members.json";
        }
        if(searchString!= null){
            // searchString is appended as given, without escaping. With a null search the URL has
            // no query string.
            jSon_Url = jSon_Url+"?search="+searchString;
        }
        Transaction req = new Transaction(1, "GET",
                jSon_Url, Utility.getCookie(), 412,
                new String[]{}, Cache.responseHandler, listener, null);

        HashMap<String,Object> mExtras = new HashMap<>();
        mExtras.put("ProjectId", project.id);
        mExtras.put("searchString", searchString);
        req.extraInfo = mExtras;
        addLimitOffsetParams(req);

        TransactionQManager.getInstance().addRoRToQueue(req);
    }
    public static void sendTeamModule(String moduleType, ICacheModifiedListener listener, Project project) {
        String jSon_Url = Constants.JSON_GET_URL;

        // moduleType is matched ignoring case. A null or unknown type leaves the URL as the bare
        // base with no path.
        if(moduleType != null && moduleType.equalsIgnoreCase("GRP")){
            jSon_Url = jSon_Url + "groups" + "/" + project.id +"/modules.json";
        }else if(moduleType != null && moduleType.equalsIgnoreCase("PRJ")){
            jSon_Url = jSon_Url + "projects" + "/" + project.id +"/modules.json";
        }else if(moduleType != null && moduleType.equalsIgnoreCase("DEP")){
            jSon_Url = jSon_Url + Constants.PROFILE_ABOUT_ME_DEPARTMENTS+ "/" + project.id +"/modules.json";
        }

        Transaction req = new Transaction(1, "GET",
                jSon_Url, Utility.getCookie(), 434,
                null, Cache.responseHandler, listener, moduleType, 1);
        TransactionQManager.getInstance().addRoRToQueue(req);
    }
    public static void sendTeamModule(String moduleType, ICacheModifiedListener listener, ArrayList<String> modules,String sourceId) {
        String jSon_Url = Constants.JSON_GET_URL;

        // Same type matching as the other overload. A null or unknown moduleType leaves only the
        // base URL.
        if(moduleType != null && moduleType.equalsIgnoreCase("GRP")){
            jSon_Url = jSon_Url + "groups" + "/" + sourceId +"/manage_modules.json";
        }else if(moduleType != null && moduleType.equalsIgnoreCase("PRJ")){
            jSon_Url = jSon_Url + "projects" + "/" + sourceId +"/manage_modules.json";
        }else if(moduleType != null && moduleType.equalsIgnoreCase("DEP")){
            jSon_Url = jSon_Url + Constants.PROFILE_ABOUT_ME_DEPARTMENTS+ "/" + sourceId +"/manage_modules.json";
        }
        // modules must not be null. The array keeps the list order.
        String[] modulesArray = modules.toArray(new String[modules.size()]);

        Transaction req = new Transaction(1, "PUT",
                jSon_Url, Utility.getCookie(), 435,
                modulesArray, Cache.responseHandler, listener, moduleType, 1);
        TransactionQManager.getInstance().addRoRToQueue(req);
    }
    public static void sendTeamRequest(String teamName, String description, int createId, ArrayList<String> following, String tempTeamId, String access_scope, String content_news, ICacheModifiedListener listener, boolean is_partial, String replicaId, String messageId) {

        // is_partial is only sent to 13.1 servers
        String isPartial = "";
        // For servers other than 13.1, isPartial stays "" in its slot of the array below.
        if(Utility.isServerVersion13_1(EngageApp.baseAppIntsance.get().getApplicationContext()))
            isPartial = String.valueOf(is_partial);

        // Element order is fixed. The following ids are comma-joined, e.g. ["5","9"] gives "5,9",
        // and the same joined string is stored as "projectid" below.
        String[] arrList = {teamName, "project", TextUtils.join(",", following), access_scope, description, content_news ,isPartial, replicaId, messageId};

        String jSon_Url = Constants.JSON_GET_URL + "feeds.json";
        Transaction req = new Transaction(1, "POST",
                jSon_Url, Utility.getCookie(), createId,
                arrList, Cache.responseHandler, listener, null, 1);
        HashMap<String, Object> mExtras = new HashMap<>();
        mExtras.put("myMsg", description);
        mExtras.put("projectid", TextUtils.join(",", following));
        mExtras.put("tempFeedId", tempTeamId);
        req.extraInfo = mExtras;

        TransactionQManager.getInstance().addRoRToQueue(req);
    }
    public static void sendTeamWallMentionTypeRequest(String objectId, int teamType, ICacheModifiedListener listener, int offset, String offsetType) {
        // objectId takes the last slot after the same leading values the feed requests use.
        String[] arrList = {Engage.sessionId,"0","20","2",objectId};
        String jSon_Url = Constants.JSON_GET_URL + "groups/" + objectId + "/wall/mentions.json?all_comments=N";

        if (teamType == 1) {
            jSon_Url = Constants.JSON_GET_URL + "projects/" + objectId + "/wall/mentions.json?all_comments=N";
        } else if (teamType == 3) {
            jSon_Url = Constants.JSON_GET_URL + "departments/" + objectId + "/wall/mentions.json?all_comments=N";
        }

        if (offset != 0) {
            jSon_Url = jSon_Url + "&offset=" + offset + "&updated_from=" + offsetType;
        }

        Transaction req = new Transaction(1, "GET",
                jSon_Url, Utility.getCookie(), 402,
                arrList, Cache.responseHandler, listener, null, 1);

        // Unlike the other methods, extraInfo here is the bare Integer offset, not a map.
        req.extraInfo = offset;
        TransactionQManager.getInstance().addRoRToQueue(req);

    }

    /**
     * Team-wall requests choose the path from group_type. 1 selects "projects", 3 selects
     * "departments", and any other value, including 2, falls back to "groups".
     */
    public static void sendTeamWallMyFeedsRequest(String groupId,int group_type,
                                                  ICacheModifiedListener handler, int offset,String offset_time) {
        // Every team-wall request sends this same five-slot parameter layout. Only the URL, the
        // request type and the offset handling differ.
        String[] reqParams = new String[5];
        reqParams[0] = Engage.sessionId;
        reqParams[1] = "0";
        reqParams[2] = "20";
        reqParams[3] = "2";
        reqParams[4] = groupId;

        String url = Constants.JSON_GET_URL + "groups/" + groupId + "/wall/my_feeds.json?all_comments=N";
        if(group_type==1) {//project
            url = Constants.JSON_GET_URL + "projects/" + groupId + "/wall/my_feeds.json?all_comments=N";
        } else if(group_type==3) {//department
            url = Constants.JSON_GET_URL + "departments/" + groupId + "/wall/my_feeds.json?all_comments=N";
        }

        // Offset 0 means the first page, and offset_time is then ignored. A non-zero offset
        // appends both values. For example, offset 20 adds "&offset=20&updated_from=" followed by
        // offset_time.
        if (offset != 0) {
            url = url + "&offset=" + offset +"&updated_from="+offset_time;
        }
        int CONST_REQUEST_TYPE = 590;
        Transaction transaction = new Transaction(1, "GET", url,
                Utility.getCookie(), CONST_REQUEST_TYPE, reqParams,
                Cache.responseHandler, handler, null,
                1);
        // The offset is also attached to the transaction, separate from the URL.
        transaction.extraInfo = offset;
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendTeamWallPinnedStatusTypeRequest(String groupId,int group_type,
                                                           ICacheModifiedListener handler, int offset,String offset_time) {
        String[] reqParams = new String[5];
        reqParams[0] = Engage.sessionId;
        reqParams[1] = "0";
        reqParams[2] = "20";
        reqParams[3] = "2";
        reqParams[4] = groupId;

        String url = Constants.JSON_GET_URL + "groups/" + groupId
                + "/wall/pinned.json";
        if(group_type==1) {//project
            url = Constants.JSON_GET_URL + "projects/" + groupId
                    + "/wall/pinned.json";
        } else if(group_type==3) {//department
            url = Constants.JSON_GET_URL + "departments/" + groupId
                    + "/wall/pinned.json";
        }

        if (offset != 0) {
            // The pinned URL has no query string yet, so paging opens one with "?" instead of "&".
            // For example, offset 20 gives ".../wall/pinned.json?offset=20&updated_from=" followed
            // by offset_time.
            url = url + "?offset=" + offset +"&updated_from="+offset_time;
        }
        int CONST_REQUEST_TYPE = 498;
        Transaction transaction = new Transaction(1, "GET", url,
                Utility.getCookie(), CONST_REQUEST_TYPE, reqParams,
                Cache.responseHandler, handler, null,
                1);
        transaction.extraInfo = offset;
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendTeamWallPrimaryStatusTypeRequest(String groupId,int group_type,
                                                            ICacheModifiedListener handler, int offset,String offset_time) {
        String[] reqParams = new String[5];
        reqParams[0] = Engage.sessionId;
        reqParams[1] = "0";
        reqParams[2] = "20";
        reqParams[3] = "2";
        reqParams[4] = groupId;

        String url = Constants.JSON_GET_URL + "groups/" + groupId + "/wall.json?all_comments=N";
        if(group_type==1) {//project
            url = Constants.JSON_GET_URL + "projects/" + groupId
                    + "/wall.json?all_comments=N";
        } else if(group_type==3) {//department
            url = Constants.JSON_GET_URL + "departments/" + groupId
                    + "/wall.json?all_comments=N";
        }
        // The status filter is appended before any paging parameters, so it is present on every
        // page. "P" here is matched by "S" in the secondary request.
        url = url + "&feed_status_type=P";
        if (offset != 0) {
            url = url + "&offset=" + offset +"&updated_from="+offset_time ;
        }
        int CONST_REQUEST_TYPE = 400;
        Transaction transaction = new Transaction(1, "GET", url,
                Utility.getCookie(), CONST_REQUEST_TYPE, reqParams,
                Cache.responseHandler, handler, null,
                1);
        transaction.extraInfo = offset;
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    /**
     * This request has no paging and sets no extraInfo, so it always asks for the first page.
     */
    public static void sendTeamWallRequest(String groupId,int group_type, ICacheModifiedListener handler) {
        String[] reqParams = new String[5];
        reqParams[0] = Engage.sessionId;
        reqParams[1] = "0";
        reqParams[2] = "20";
        reqParams[3] = "2";
        reqParams[4] = groupId;

        String url = Constants.JSON_GET_URL + "groups/" + groupId + "/wall.json?all_comments=N";
        if(group_type==1) {//project
            url = Constants.JSON_GET_URL + "projects/" + groupId
                    + "/wall.json?all_comments=N";
        } else if(group_type==3) {//department
            url = Constants.JSON_GET_URL + "departments/" + groupId
                    + "/wall.json?all_comments=N";
        }
        int CONST_REQUEST_TYPE = 56;
        Transaction transaction = new Transaction(1, "GET", url,
                Utility.getCookie(), CONST_REQUEST_TYPE, reqParams,
                Cache.responseHandler, handler, null,
                1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendTeamWallSecondaryStatusTypeRequest(String groupId,int group_type,
                                                              ICacheModifiedListener handler, int offset,String offset_time) {
        String[] reqParams = new String[5];
        reqParams[0] = Engage.sessionId;
        reqParams[1] = "0";
        reqParams[2] = "20";
        reqParams[3] = "2";
        reqParams[4] = groupId;

        String url = Constants.JSON_GET_URL + "groups/" + groupId + "/wall.json?all_comments=N";
        if(group_type==1) {//project
            url = Constants.JSON_GET_URL + "projects/" + groupId
                    + "/wall.json?all_comments=N";
        } else if(group_type==3) {//department
            url = Constants.JSON_GET_URL + "departments/" + groupId
                    + "/wall.json?all_comments=N";
        }
        url = url + "&feed_status_type=S";
        if (offset != 0) {
            url = url + "&offset=" + offset +"&updated_from="+offset_time ;
        }
        int CONST_REQUEST_TYPE = 401;
        Transaction transaction = new Transaction(1, "GET", url,
                Utility.getCookie(), CONST_REQUEST_TYPE, reqParams,
                Cache.responseHandler, handler, null,
                1);
        transaction.extraInfo = offset;
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendTeamWallUnreadFeedRequest(String groupId,int group_type,
                                                     ICacheModifiedListener handler, int offset,String offset_time) {
        String[] reqParams = new String[5];
        reqParams[0] = Engage.sessionId;
        reqParams[1] = "0";
        reqParams[2] = "20";
        reqParams[3] = "2";
        reqParams[4] = groupId;

        String url = Constants.JSON_GET_URL + "groups/" + groupId
                + "/wall/unread.json?all_comments=N";
        if(group_type==1) {//project
            url = Constants.JSON_GET_URL + "projects/" + groupId
                    + "/wall/unread.json?all_comments=N";
        } else if(group_type==3) {//department
            url = Constants.JSON_GET_URL + "departments/" + groupId
                    + "/wall/unread.json?all_comments=N";
        }

        if (offset != 0) {
            url = url + "&offset=" + offset +"&updated_from="+offset_time;
        }
        int CONST_REQUEST_TYPE = 591;
        Transaction transaction = new Transaction(1, "GET", url,
                Utility.getCookie(), CONST_REQUEST_TYPE, reqParams,
                Cache.responseHandler, handler, null,
                1);
        transaction.extraInfo = offset;
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    /**
     * Request type 508 is used for the first page and 509 for later pages, with the page size
     * fixed at 20. For example, offset 40 gives "...time=1month&limit=20&offset=40" with type 509.
     * The offset is also passed to the transaction as an Integer.
     */
    public static void sendThisMonthsGreetingRequest(ICacheModifiedListener iCacheModifiedListener,int offset){
        String[] reqParams = new String[1]; // sessionKey
        reqParams[0] = Engage.sessionId;
        String url = Constants.JSON_GET_URL + "v2/greetings/get_greeting_feeds.json?time=" + "1month";
        int CONST_REQUEST_TYPE = 508;
        if (offset != 0) {
            url = url + "&limit=20&offset=" + offset ;
            CONST_REQUEST_TYPE = 509;

        }
        else
        {
            url = url + "&limit=20" ;
            // Both branches assign the type, so the initial value above is always overwritten.
            CONST_REQUEST_TYPE = 508;
        }
        Transaction transaction = new Transaction(1, "GET", url,
                Utility.getCookie(), CONST_REQUEST_TYPE, reqParams,
                Cache.responseHandler, iCacheModifiedListener, Integer.valueOf(offset), 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    /**
     * This follows the monthly greeting request with "1week", using type 510 for the first page
     * and 511 for later pages.
     */
    public static void sendThisWeekGreetingRequest(ICacheModifiedListener iCacheModifiedListener,int offset){
        String[] reqParams = new String[1]; // sessionKey
        reqParams[0] = Engage.sessionId;
        String url = Constants.JSON_GET_URL + "v2/greetings/get_greeting_feeds.json?time=" + "1week";
        int CONST_REQUEST_TYPE = 510;
        if (offset != 0) {
            url = url + "&limit=20&offset=" + offset ;
            CONST_REQUEST_TYPE = 511;

        }
        else
        {
            url = url + "&limit=20";
            CONST_REQUEST_TYPE = 510;
        }
        Transaction transaction = new Transaction(1, "GET", url,
                Utility.getCookie(), CONST_REQUEST_TYPE, reqParams,
                Cache.responseHandler, iCacheModifiedListener, Integer.valueOf(offset), 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    /**
     * Any false is_approved sends "decline". The array order is status, model id, then reason, and
     * decline_reason is sent even for an approval.
     */
    public static void sendTrackerApproval(ICacheModifiedListener iCacheModifiedListener,boolean is_approved,String model_id,String decline_reason) {
        String cur_status = "approve";
        if(!is_approved)
            cur_status = "decline";

        String[] requestDataArr = new String[3];
        requestDataArr[0] = cur_status;
        requestDataArr[1] = model_id;
        requestDataArr[2] = decline_reason;

        String url = Constants.JSON_GET_URL + "v2/tracker/automations/appove_or_decline.json";
        int CONST_REQUEST_TYPE = 678;
        Transaction transaction = new Transaction(1, "POST", url,
                Utility.getCookie(), CONST_REQUEST_TYPE, requestDataArr,
                Cache.responseHandler, iCacheModifiedListener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    /**
     * Typing status goes out only when the "last_logged_in" preference is false. The preference
     * defaults to true when unset, so nothing is sent until it has been written as false.
     */
    public static void sendTypingStatus(final EngageMMessage message, String[] reqParams) {

        boolean last_logged_in = PulsePreferencesUtility.INSTANCE.get((Context) BaseActivity.getBaseInstance().get())
                .getBoolean("last_logged_in", true);

        if (!last_logged_in) {
            // With HTTP fallback on, the status goes through the HTTP message queue. Otherwise it
            // goes over the push service, and it is silently dropped if no push service exists.
            if (Cache.isHTTPFallback) {
                sendTypingStatusOverHttp(reqParams, message);
            } else {
                PushService service = PushService.getPushService();
                if (service != null) {
                    service.sendTypingStatus(reqParams, message);
                }
            }
        }

    }
    /**
     * The data is encoded with code 264, the same number used as the request type. It is then
     * wrapped as felixId, sessionId and the encoded payload, and queued on the HTTP message queue
     * rather than the RoR queue.
     */
    public static void sendTypingStatusOverHttp(String[] data, EngageMMessage message) {
        String url = Constants.JSON_GET_URL + "httpsMessaging";

        String encodedString = RequestEncoder.getInstance().encode(264, data);
        String[] reqParams = new String[3];
        reqParams[0] = Engage.felixId;
        reqParams[1] = Engage.sessionId;
        reqParams[2] = encodedString;
        Transaction transaction = new Transaction(1, "POST", url,
                Utility.getCookie(), 264, reqParams, Utility.getresponseHandler(), message, 1);
        TransactionQManager.getInstance().addHttpMsgToQueue(transaction);
    }
    /**
     * Typing text has no HTTP fallback. Without a push service nothing is sent and the caller is
     * not told.
     */
    public static void sendTypingText(final EngageMMessage message, String[] reqParams) {
        PushService pushService = PushService.getPushService();
        if (pushService != null) {
            pushService.sendTypingText(reqParams, message);
        }
    }
    /**
     * hash_tag is placed in the path as given, and a null becomes the text "null". It is also
     * attached to the transaction so the reply can be tied to the tag.
     */
    public static void sendUnFollowHashTag(@Nullable ICacheModifiedListener iCacheModifiedListener, @Nullable String hash_tag) {
        String[] requestDataArr = new String[1];
        requestDataArr[0] = Engage.sessionId;

        String url = Constants.JSON_GET_URL + "hash_tags/" + hash_tag + "/unfollow.json";
        int CONST_REQUEST_TYPE = 613;
        Transaction transaction = new Transaction(1, "DELETE", url,
                Utility.getCookie(), CONST_REQUEST_TYPE, requestDataArr,
                Cache.responseHandler, iCacheModifiedListener, hash_tag, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    /**
     * Nothing goes in the body. The feed id is in the query string and is also attached to the
     * transaction.
     */
    public static void sendUnHideFeedReedRequest(String feedId, ICacheModifiedListener handler) {
        String[] reqParams = new String[0];
        String url = Constants.JSON_GET_URL + "feeds/unhide_entity?entity=feed&entityVal=" + feedId;
        int CONST_REQUEST_TYPE = 99;
        Transaction transaction = new Transaction(1, "POST", url,
                Utility.getCookie(), CONST_REQUEST_TYPE, reqParams,
                Cache.responseHandler, handler, feedId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    /**
     * Both unsubscribe overloads build the same ten-slot payload. This one sends "false" in slot 5
     * and uses code 5 for both the encoding and the request type, and its reply goes to the shared
     * response handler.
     */
    public static void sendUnSubscribeOverHttp(Context ctx, String deviceToken) {
        NotificationManagerCompat notificationCompat = NotificationManagerCompat.from(ctx);
        String[] requestData = new String[10];
        requestData[0] = Engage.felixId;
        requestData[1] = Engage.sessionId;
        requestData[2] = Engage.myFullName;
        requestData[3] = Utility.getDeviceId(ctx);
        requestData[4] = Utility.getDeviceToken(ctx);//device token
        requestData[5] = "false";
        requestData[6] = Utility.getAppID();
        requestData[7] = Utility.getAppVersion(ctx);
        // Slot 8 carries the current system notification setting as the text "true" or "false".
        requestData[8] = String.valueOf(notificationCompat.areNotificationsEnabled());
        requestData[9] = "true";

        final String message = RequestEncoder.getInstance().encode(5, requestData);


        String url = Constants.JSON_GET_URL + "httpsMessaging";
        String[] reqParams = new String[3];
        reqParams[0] = Engage.felixId;
        reqParams[1] = Engage.sessionId;
        reqParams[2] = message;
        Transaction transaction = new Transaction(1, "POST", url,
                Utility.getCookie(), 5, reqParams, Utility.getresponseHandler(), null, 1);
        TransactionQManager.getInstance().addHttpMsgToQueue(transaction);
        // The flag is cleared as soon as the request is queued, not when the server answers.
        Cache.isPushSubscribedSuccessfully=false;

    }
    /**
     * This variant puts "true" in slot 5, uses code 293, and reports to the caller's listener
     * instead of the shared handler.
     */
    public static void sendUnSubscribeOverHttp(Context ctx, IHttpTransactionListener iHttpTransactionListener) {
        NotificationManagerCompat notificationCompat = NotificationManagerCompat.from(ctx);
        String[] requestData = new String[10];
        requestData[0] = Engage.felixId;
        requestData[1] = Engage.sessionId;
        requestData[2] = Engage.myFullName;
        requestData[3] = Utility.getDeviceId(ctx);
        requestData[4] = Utility.getDeviceToken(ctx);//device token
        requestData[5] = "true";
        requestData[6] = Utility.getAppID();
        requestData[7] = Utility.getAppVersion(ctx);
        requestData[8] = String.valueOf(notificationCompat.areNotificationsEnabled());
        requestData[9] = "true";

        final String message = RequestEncoder.getInstance().encode(293, requestData);


        String url = Constants.JSON_GET_URL + "httpsMessaging";
        String[] reqParams = new String[3];
        reqParams[0] = Engage.felixId;
        reqParams[1] = Engage.sessionId;
        reqParams[2] = message;
        Transaction transaction = new Transaction(1, "POST", url,
                Utility.getCookie(), 293, reqParams, iHttpTransactionListener, null, 1);
        TransactionQManager.getInstance().addHttpMsgToQueue(transaction);
        Cache.isPushSubscribedSuccessfully=false;

    }
    public static void sendUnansweredQuestionFeedRequest(ICacheModifiedListener handler, int offset, Context context,
                                                         String countryCode, String phoneNumber) {
        // When Engage.completeUrl is null nothing is queued and the handler is never called.
        if (Engage.completeUrl != null) {
            String type = "UNANSWERED_QUES";
            String url = Constants.JSON_GET_URL + "feeds/get_questions.json" +
                    "?filter=" + type;

            // Offset 0 fetches the first page with no limit or offset parameters.
            if (offset != 0) {
                url = url + "&?limit=20&offset=" + offset;
            }

            int CONST_REQUEST_TYPE = 79;
            Transaction transaction = new Transaction(1, "GET", url,
                    Utility.getCookie(), CONST_REQUEST_TYPE, null,
                    Cache.responseHandler, handler, null,
                    1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }
    /**
     * Reaction counts are changed locally when the request is queued, before any server reply. A
     * type of "ALL" adds no type parameter and matches no branch, so no local state changes then.
     * Any other unmatched type is still queued but also changes nothing locally.
     */
    public static void sendUndoLikeFeedRequest(Feed feed, ICacheModifiedListener handler,String type) {
        String url = Constants.JSON_GET_URL + Constants.JSON_FEEDS
                + feed.feedId + Constants.JSON_UNDO_LIKE_URL;
        if (!type.equals("ALL")) {
            url = url + "?type=" + type;
        }
        // The cached post for this feed may be absent. In that case only the feed object is
        // updated.
        Cache.getInstance();
        PostPageBaseModel msg= Cache.getPostFromFeedID(feed.feedId);
        Transaction transaction = new Transaction(1, "POST", url,
                Utility.getCookie(), 342, new String[0],
                Cache.responseHandler, handler, null, 1);
        if(type.equals("Like")) {
            feed.isLiked = false;
            feed.likeCount--;
            if(msg!=null) {
                msg.isLiked = false;
                // The cached post's count is kept from going below zero. For example, a likeCount
                // of 0 stays 0.
                if(msg.likeCount!=0)
                    msg.likeCount--;
            }
        }
        else if(type.equals("SuperLike")) {
            feed.isSuperliked = false;
            feed.superlikeCount--;
            if(msg!=null){
                msg.isSuperliked=false;
                if(msg.superlikeCount!=0)
                    msg.superlikeCount--;
            }
        }
        else if(type.equals("Haha")) {
            feed.isHaha = false;
            feed.hahaCount--;
            if(msg!=null) {
                msg.isHaha = false;
                if(msg.hahaCount!=0)
                    msg.hahaCount--;
            }
        }
        else if(type.equals("Yay")) {
            feed.isYay = false;
            feed.yayCount--;
            if(msg!=null){
                msg.isYay=false;
                if(msg.yayCount!=0)
                    msg.yayCount--;
            }
        }
        else if(type.equals("Wow")) {
            feed.isWow = false;
            feed.wowCount--;
            if(msg!=null){
                msg.isWow=false;
                if(msg.wowCount!=0)
                    msg.wowCount--;
            }
        }
        else if(type.equals("Sad")) {
            feed.isSad = false;
            feed.sadCount--;
            if(msg!=null){
                msg.isSad=false;
                if(msg.sadCount!=0)
                    msg.sadCount--;
            }
        }

        // The feed and reaction type travel with the transaction as extraInfo. The feed is the
        // same object that was just updated.
        HashMap<String,Object> mHashMap=new HashMap<>();
        mHashMap.put("feed",feed);
        mHashMap.put("type",type);
        transaction.extraInfo = mHashMap;
        // Add request to Transaction Queue
        TransactionQManager.getInstance().addRoRToQueue(transaction);

    }
    /**
     * This mirrors sendUndoLikeFeedRequest starting from the post side. The post is updated first,
     * then the matching feed from FeedsCache if one is cached. extraInfo uses the key "post"
     * instead of "feed".
     */
    public static void sendUndoLikeWikiRequest(PostPageBaseModel msg, ICacheModifiedListener handler, String type) {
        String url = Constants.JSON_GET_URL + Constants.JSON_FEEDS
                + msg.assocFeedID + Constants.JSON_UNDO_LIKE_URL;
        if (!type.equals("ALL")) {
            url = url + "?type=" + type;
        }
        Feed feed= FeedsCache.getInstance().getFeed(msg.assocFeedID);
        Transaction transaction = new Transaction(1, "POST", url,
                Utility.getCookie(), 342, new String[0],
                Cache.responseHandler, handler, null, 1);
        if(type.equals("Like")) {
            msg.isLiked = false;
            if(msg.likeCount!=0)
                msg.likeCount--;
            if(feed!=null){
                feed.isLiked=false;
                if(feed.likeCount!=0)
                    feed.likeCount--;
            }
        }
        else if(type.equals("SuperLike")) {
            msg.isSuperliked = false;
            if(msg.superlikeCount!=0)
                msg.superlikeCount--;
            if(feed!=null){
                feed.isSuperliked=false;
                if(feed.superlikeCount!=0)
                    feed.superlikeCount--;
            }
        }
        else if(type.equals("Haha")) {
            msg.isHaha = false;
            msg.hahaCount--;
            if(feed!=null){
                feed.isHaha=false;
                if(feed.hahaCount!=0)
                    feed.hahaCount--;
            }
        }
        else if(type.equals("Yay")) {
            msg.isYay = false;
            msg.yayCount--;
            if(feed!=null){
                feed.isYay=false;
                if(feed.yayCount!=0)
                    feed.yayCount--;
            }
        }
        else if(type.equals("Wow")) {
            msg.isWow = false;
            msg.wowCount--;
            if(feed!=null){
                feed.isWow=false;
                if(feed.wowCount!=0)
                    feed.wowCount--;
            }
        }
        else if(type.equals("Sad")) {
            msg.isSad = false;
            msg.sadCount--;
            if(feed!=null){
                feed.isSad=false;
                if(feed.sadCount!=0)
                    feed.sadCount--;
            }
        }

        HashMap<String,Object> mHashMap=new HashMap<>();
        mHashMap.put("post",msg);
        mHashMap.put("type",type);
        transaction.extraInfo = mHashMap;
        // Add request to Transaction Queue
        TransactionQManager.getInstance().addRoRToQueue(transaction);

    }

    public static void sendUndoReactionCommentRequest(Comment comment, ICacheModifiedListener listener, String reactionType) {
        String url = Constants.JSON_GET_URL + Constants.JSON_COMMENT_URL + comment.id + Constants.JSON_UNDO_LIKE_URL;
        // "ALL" sends the undo with no type filter; any other value is sent as ?type= and must
        // match one of the names below to touch local state.
        if (!reactionType.equals("ALL")) {
            url = url + "?type=" + reactionType;
        }
        Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), 351, new String[0], Cache.responseHandler, listener, null, 1);
        // Local flags and counts are changed before the request is queued, so the UI reflects the
        // undo at once. Each matched reaction lowers its count by one; "ALL" or an unknown type
        // leaves the comment as it is.
        if (reactionType.equals("Like")) {
            comment.iLiked = false;
            comment.likeCount--;
        } else if (reactionType.equals("SuperLike")) {
            comment.isSuperliked = false;
            comment.superlikeCount--;
        } else if (reactionType.equals("Haha")) {
            comment.isHaha = false;
            comment.hahaCount--;
        } else if (reactionType.equals("Yay")) {
            comment.isYay = false;
            comment.yayCount--;
        } else if (reactionType.equals("Wow")) {
            comment.isWow = false;
            comment.wowCount--;
        } else if (reactionType.equals("Sad")) {
            comment.isSad = false;
            comment.sadCount--;
        }
        // The response side gets both the comment and the reaction type through extraInfo.
        HashMap hashMap = new HashMap();
        hashMap.put("comment", comment);
        hashMap.put("type", reactionType);
        transaction.extraInfo = hashMap;
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendUnmuteConversationRequest(String conversationId, ICacheModifiedListener listener, IHttpTransactionListener resonseHandler) {
        // When the base URL is null the call does nothing.
        if (Constants.JSON_GET_URL != null) {
            Transaction transaction = new Transaction(1, "POST", Constants.JSON_GET_URL + "conversations/" + conversationId + "/unmute.json", Utility.getCookie(), 287, new String[0], resonseHandler, listener, conversationId, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }
    public static void sendUnreadRecommendedFeedRequest(ICacheModifiedListener listener, Context context, boolean showLoading, boolean applyStatusFilter) {
        // The response flag is reset before queueing so its state reflects this request.
        Cache.whatsnewFeedRequestResponse = false;
        String url = Constants.JSON_GET_URL + "feeds/whats_new.json?all_comments=N&feeds_only=true";
        // Selected teams are joined by commas, so ids [4, 9] give &conversation_ids=4,9.
        if (!Cache.selectedFilterTeam.isEmpty()) {
            url = url + "&conversation_ids=" + TextUtils.join(",", Cache.selectedFilterTeam.toArray());
        }
        // A status filter is added only when exactly one of the two filters is enabled: primary
        // alone gives P, secondary alone gives S, and both or neither send no filter.
        if (applyStatusFilter && (!ConfigurationCache.myFeedsPrimaryFilterEnabled || !ConfigurationCache.myFeedsSecondaryFilterEnabled)) {
            if (ConfigurationCache.myFeedsPrimaryFilterEnabled) {
                url = url + "&feed_status_type=P";
            } else if (ConfigurationCache.myFeedsSecondaryFilterEnabled) {
                url = url + "&feed_status_type=S";
            }
        }
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 700, new String[0], Cache.responseHandler, listener, Boolean.valueOf(showLoading), 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendUpdateCheckRequest(ICacheModifiedListener listener, Context context) {
    }
    /**
     * The seven fields are positional; app type 6 reports itself as "OfficeChat", every other type
     * as "MangoMobile".
     */
    public static void sendUpdateDeviceTokenRequest(Context context) {
        String url = Constants.JSON_GET_URL + "users/update_mobile_device.json";
        String[] strArr = new String[7];
        strArr[0] = EngageApp.getAppType() == 6 ? "OfficeChat" : "MangoMobile";
        strArr[1] = Utility.getAppVersion(context);
        strArr[2] = Utility.getDeviceId(context);
        strArr[3] = Utility.getDeviceToken(context);
        strArr[4] = "android";
        // The system notification permission is sent as the string "true" or "false".
        strArr[5] = NotificationManagerCompat.from(context).areNotificationsEnabled() ? "true" : "false";
        strArr[6] = Utility.getAppID();
        Transaction transaction = new Transaction(1, "PUT", url, Utility.getCookie(), 303, strArr, Utility.getresponseHandler(), null, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendUpdateFeedActionMessageRequest(ICacheModifiedListener listener, String feedId, String msg) {
        String url = Constants.JSON_GET_URL + "v2/recognitions/update_feed_action_message.json?id=" + feedId;
        Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), 527, new String[]{msg}, Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendUpdateNotificationRequest(Context context, ICacheModifiedListener listener, boolean enabled, IHttpTransactionListener resonseHandler) {
        String[] strArr;
        // With notifications turned off only the four identity fields and "false" are sent, and no
        // preference is read.
        if (!enabled) {
            String[] disabledParams = new String[4];
            disabledParams[0] = Utility.getDeviceToken(context);
            disabledParams[1] = Utility.getAppID();
            disabledParams[2] = Utility.getDeviceId(context.getApplicationContext());
            disabledParams[3] = "" + enabled;
            strArr = disabledParams;
        } else {
            SharedPreferences pulse = SettingPreferencesUtility.INSTANCE.get(context);
            // Fields are positional, 21 in all: token, app id, device id, the enabled flag, then
            // preferences that default to true when unset. Indexes 8 and 14 are fixed "false" and
            // 15 to 17 are blank, so inserting or reordering an entry shifts every later field.
            strArr = new String[]{Utility.getDeviceToken(context), Utility.getAppID(), Utility.getDeviceId(context.getApplicationContext()), "" + enabled, "" + pulse.getBoolean("status_updates_val_pref", true), "" + pulse.getBoolean("colleague_wall_updates_val_pref", true), "" + pulse.getBoolean("send_direct_messages", true), "" + pulse.getBoolean("team_wall_updates_val_pref", true), "false", "" + pulse.getBoolean("task_updates_val_pref", true), "" + pulse.getBoolean("app_feeds_val_pref", true), "" + pulse.getBoolean("file_updates_val_pref", true), "" + pulse.getBoolean("team_chats_val_pref", true), "" + pulse.getBoolean("one_o_one_val_pref", true), "false", "", "", "", "" + pulse.getBoolean("primary_updates_val_pref", true), "" + pulse.getBoolean("secondary_updates_val_pref", true), "" + pulse.getBoolean("mention_updates_val_pref", true)};
        }
        Transaction transaction = new Transaction(1, "POST", Constants.JSON_UPDATE_NOTIFICATION_SETTINGS, Utility.getCookie(), 132, strArr, resonseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendUpdateProfile(ICacheModifiedListener listener, String value, String fieldName, boolean appendEmptyField, Object data, String key, Context context) {
        String[] strArr;
        // appendEmptyField adds an empty third field after the two values.
        if (appendEmptyField) {
            strArr = new String[]{fieldName, value, ""};
        } else {
            strArr = new String[]{fieldName, value};
        }
        String url = Constants.JSON_GET_URL + "v2/" + "users/" + Engage.felixId + "/update_profile.json";
        // Servers that are not on the latest version take the update on users/{id}.json instead of
        // update_profile.json.
        if (!Utility.isServerVersionLatest(context)) {
            url = Constants.JSON_GET_URL + "v2/" + "users/" + Engage.felixId + ".json";
        }
        Transaction transaction = new Transaction(1, "PUT", url, Utility.getCookie(), 438, strArr, Cache.responseHandler, listener, data, 1);
        // The key and the value are both kept in extraInfo, and the value is also the
        // transaction's data object.
        HashMap hashMap = new HashMap();
        hashMap.put("key", key);
        hashMap.put("data", data);
        transaction.extraInfo = hashMap;
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendUpdateStoryRequest(ICacheModifiedListener listener, String feedId, String message, String imagePath, String attachmentId) {
        String[] strArr = {feedId, message, imagePath, attachmentId};
        Transaction transaction = new Transaction(1, "POST", Constants.JSON_GET_URL + "v2/story_collection_requests/share_story_reply.json", Utility.getCookie(), 572, strArr, Cache.responseHandler, listener, feedId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    /**
     * The entity type name is inserted at index 0 of the caller's own list, so a reused list gains
     * one more leading entry on each call.
     */
    public static void sendUpdateTeam(String teamType, ArrayList<String> params, ICacheModifiedListener listener, Project project) {
        String url = Constants.JSON_GET_URL;
        if (teamType != null && teamType.equalsIgnoreCase("GRP")) {
            url = url + "groups" + "/" + project.id + ".json";
            params.add(0, "group");
        } else if (teamType != null && teamType.equalsIgnoreCase("PRJ")) {
            url = url + "projects" + "/" + project.id + ".json";
            params.add(0, "project");
        } else if (teamType != null && teamType.equalsIgnoreCase("DEP")) {
            url = url + "departments/" + project.id + ".json";
            params.add(0, "department");
        }
        Transaction transaction = new Transaction(1, "PUT", url, Utility.getCookie(), 433, params.toArray(new String[params.size()]), Cache.responseHandler, listener, teamType, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendUploadFilesRequest(String folderId, String attachmentId, String message, String comment, ICacheModifiedListener listener) {
        String url = Constants.JSON_GET_URL + "files/assign_file_metadata.json";
        // The fifth field is always empty for a single upload.
        Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), 352, new String[]{folderId, attachmentId, message, comment, ""}, Cache.responseHandler, listener, folderId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    /**
     * ids in attachmentIds are split on commas, and the description or tag list is read by the same index,
     * so the list in use must hold at least as many entries as there are ids or get(i) throws.
     * Descriptions win: tags is only read when descriptions is empty.
     */
    public static void sendUploadFilesRequest(String folderId, String attachmentIds, ArrayList<String> descriptions, ArrayList<String> tags, ICacheModifiedListener listener) {
        Log.e("", "sendUploadFilesRequest() folderId: " + folderId + ", attachmentIds: " + attachmentIds + ", description: " + descriptions);
        String url = Constants.JSON_GET_URL + "files/assign_file_metadata.json?multiple_dimention=1";
        Vector<String> decodeString = Utility.decodeString(attachmentIds, ",");
        // Both payload slots start empty and at most one is filled, so the server always gets four
        // fields.
        String tagsPayload = "";
        String descriptionsPayload = tagsPayload;
        // For ids "a,b" and descriptions ["x","y"] this builds
        // [{"a":{"tag":"","description":"x"}},{"b":{"tag":"","description":"y"}}] and sends it in
        // the third slot, leaving the fourth empty.
        if (!descriptions.isEmpty()) {
            // One {"id":{"tag":"","description":"..."}} entry per attachment
            StringBuffer stringBuffer = new StringBuffer("[");
            int size = decodeString.size();
            for (int i = 0; i < size; i++) {
                stringBuffer.append("{");
                stringBuffer.append("\"" + decodeString.get(i) + "\"");
                stringBuffer.append(":{\"tag\":\"\",\"description\":" + "\"" + Utility.encodeTags(descriptions.get(i)) + "\"");
                stringBuffer.append("}}");
                if (i != size - 1) {
                    stringBuffer.append(",");
                }
            }
            stringBuffer.append("]");
            descriptionsPayload = stringBuffer.toString();
        } else if (!tags.isEmpty()) {
            // One {"id":"..."} entry per attachment
            StringBuffer stringBuffer = new StringBuffer("[");
            int size = decodeString.size();
            for (int i = 0; i < size; i++) {
                stringBuffer.append("{");
                stringBuffer.append("\"" + decodeString.get(i) + "\"");
                stringBuffer.append(":" + "\"" + Utility.encodeTags(tags.get(i)) + "\"");
                stringBuffer.append("}");
                if (i != size - 1) {
                    stringBuffer.append(",");
                }
            }
            stringBuffer.append("]");
            tagsPayload = stringBuffer.toString();
        }
        Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), 352, new String[]{folderId, attachmentIds, descriptionsPayload, tagsPayload}, Cache.responseHandler, listener, folderId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    /**
     * The file id is used in the URL and as the data object; only str2 goes in the body.
     */
    public static void sendUploadNewVersionOfFileNotifyRequest(ICacheModifiedListener listener, Context context, String str, String str2) {
        String url = Constants.JSON_GET_URL + "v2/files/" + str + "/replace.json";
        Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), 421, new String[]{str2}, Cache.responseHandler, listener, str, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendUserNotificationSettingRequest(ICacheModifiedListener listener, String[] strArr) {
        Transaction transaction = new Transaction(1, "POST", Constants.JSON_GET_URL + "v2/users/notifications/save_settings.json", Utility.getCookie(), 418, strArr, Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    /**
     * The file itself is the data object, so the response can be tied back to it.
     */
    public static void sendViewFileActivityRequest(MFile mFile, ICacheModifiedListener listener) {
        String url = Constants.JSON_GET_URL + "files/" + mFile.id + "/feed.json";
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 349, new String[0], Cache.responseHandler, listener, mFile, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendWallFeedRequest(ICacheModifiedListener listener, Context context) {
        // Always asks for the first page of the user's own wall, with "0" in the offset slot.
        String url = Constants.JSON_GET_URL + "feeds/wall.json?all_comments=N&wall_user_id=" + Engage.felixId;
        String[] strArr = new String[5];
        strArr[0] = Engage.sessionId;
        strArr[1] = "0";
        strArr[2] = "20";
        strArr[3] = "2";
        strArr[4] = Engage.felixId;
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 174, strArr, Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendWatchedFeedRequest(ICacheModifiedListener listener, int offset, Context context, String markedAs, String updatedFrom) {
        // Nothing is queued while Engage.completeUrl is null.
        if (Engage.completeUrl != null) {
            String[] strArr = new String[6];
            strArr[0] = Engage.sessionId;
            strArr[1] = "" + offset;
            strArr[2] = "20";
            strArr[3] = "2";
            strArr[4] = "";
            strArr[5] = "Y";
            String url = Constants.JSON_GET_URL + "feeds/watched.json?all_comments=N" + "&exclude_dm=true";
            // The first page (offset == 0) sends neither offset nor updated_from, so updatedFrom is only read
            // for later pages.
            if (offset != 0) {
                url = url + "&offset=" + offset + "&updated_from=" + updatedFrom;
            }
            // A null or whitespace-only marked_as value adds no filter.
            if (markedAs != null && markedAs.trim().length() != 0) {
                url = url + "&marked_as=" + markedAs;
            }
            if (!Cache.selectedFilterTeam.isEmpty()) {
                url = url + "&conversation_ids=" + TextUtils.join(",", Cache.selectedFilterTeam.toArray());
            }
            Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 43, strArr, Cache.responseHandler, listener, markedAs, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }
    public static void sendWhatsNewChatRequest(ICacheModifiedListener listener, Context context) {
        // The response flag is reset before queueing so its state reflects this request.
        Cache.whatsnewChatRequestResponse = false;
        long currentTimeMillis = System.currentTimeMillis();
        // With no stored "whats_new_time" the current time in milliseconds is sent, so a first
        // request asks only for chats from now on.
        String whatsNewTime = context.getSharedPreferences(Constants.PULSE_PREF, 0).getString("whats_new_time", "" + currentTimeMillis);
        String url = Constants.JSON_GET_URL + "chats/whats_new.json?time=" + whatsNewTime;
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 67, new String[0], Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    /**
     * Uses no listener and applies neither team nor status filters, unlike sendWhatsNewRequest.
     */
    public static void sendWhatsNewRefreshRequest(IHttpTransactionListener resonseHandler, Context context) {
        Cache.whatsnewFeedRequestResponse = false;
        String url = Constants.JSON_GET_URL + "feeds/whats_new.json?all_comments=N&feeds_only=true";
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 62, new String[]{Engage.sessionId, "0", "20", "2", "", "Y"}, resonseHandler, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendWhatsNewRequest(ICacheModifiedListener listener, Context context, boolean showLoading, boolean applyStatusFilter) {
        Cache.whatsnewFeedRequestResponse = false;
        String url = Constants.JSON_GET_URL + "feeds/whats_new.json?all_comments=N&feeds_only=true";
        if (!Cache.selectedFilterTeam.isEmpty()) {
            url = url + "&conversation_ids=" + TextUtils.join(",", Cache.selectedFilterTeam.toArray());
        }
        // Same filter rules as the unread recommended request; only the numeric code 61 differs.
        if (applyStatusFilter && (!ConfigurationCache.myFeedsPrimaryFilterEnabled || !ConfigurationCache.myFeedsSecondaryFilterEnabled)) {
            if (ConfigurationCache.myFeedsPrimaryFilterEnabled) {
                url = url + "&feed_status_type=P";
            } else if (ConfigurationCache.myFeedsSecondaryFilterEnabled) {
                url = url + "&feed_status_type=S";
            }
        }
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 61, new String[0], Cache.responseHandler, listener, Boolean.valueOf(showLoading), 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    /**
     * Without a network nothing is queued and no callback follows from this call.
     */
    public static void sendWikiAction(ICacheModifiedListener listener, Post post, Context context) {
        if (Utility.isNetworkAvailable(context)) {
            String url = Constants.JSON_GET_URL + "v2/wikis/get_permissions.json?wiki_id=" + post.id;
            Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 390, null, Cache.responseHandler, listener, null, 1);
            // The wiki id is kept in extraInfo for the response side.
            transaction.extraInfo = post.id;
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }
    /**
     * The session id is the only body field; the wiki id is also passed as the data object.
     */
    public static void sendWikiCheckOrAssignLockRequest(ICacheModifiedListener listener, String wikiId) {
        String url = Constants.JSON_GET_URL + "wikis/" + wikiId + "/check_or_assign_lock.json";
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 568, new String[]{Engage.sessionId}, Cache.responseHandler, listener, wikiId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    /**
     * Without a network nothing is queued; the wiki id is both the data object and extraInfo.
     */
    public static void sendWikiInfoRequest(ICacheModifiedListener listener, Post post, Context context) {
        if (Utility.isNetworkAvailable(context)) {
            String url = Constants.JSON_GET_URL + "v2/wikis/get_info.json?wiki_id=" + post.id;
            Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 391, null, Cache.responseHandler, listener, post.id, 1);
            transaction.extraInfo = post.id;
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }
    /**
     * Queued only when a network is available; offset is passed with a fixed limit of 20.
     */
    public static void sendWikiViewers(ICacheModifiedListener listener, String resource, String resourceId, Context context, int offset) {
        if (Utility.isNetworkAvailable(context)) {
            StringBuilder builder = new StringBuilder();
            builder.append(Constants.JSON_GET_URL);
            builder.append("v2/analytics/get_object_views?resource=");
            builder.append(resource);
            builder.append("&resource_id=");
            builder.append(resourceId);
            builder.append(".json?limit=20&offset=");
            builder.append(offset);
            String url = builder.toString();
            Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 388, null, Cache.responseHandler, listener, null, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    /**
     * Queues a new post, or an update when draftID is non-empty. Only the three share targets
     * checked below send anything; any other sharePostTo value returns without queuing. The
     * array's size and layout depend on the server version and on whether this is a team post or a
     * team submit.
     */
    public static void sendWritePostRequest(String sessionId, String msgStr, int sharePostTo, final String projectID, String tag, String tempFeedId, String byId, String subject, String category, String action, String image, String video, String location, final ICacheModifiedListener listener, String CCTeamIDs, String isPublished, String postType, String status, String priority, String postCategory, boolean isDraft, final String draftID, boolean isPublish, boolean isDocument, String documentPath, String optionalProperty, String preloadImage, boolean isTeamPost, boolean sendForReview, boolean isTeamSubmit, String chooseColor, int bgColor, String fontType, boolean showDraft, String colorHexFormat, String isDocSandboxed, String displayName) {

        // Resolve the post status from the draft and publish flags
        if (isDraft || isPublish) {
            // A Scheduled post stays Scheduled unless both isDraft and isPublish are set, which
            // makes it Published. A draft-only save of a Scheduled post keeps Scheduled. status
            // must be non-null whenever either flag is set, or this call throws.
            if (status.equalsIgnoreCase("Scheduled")) {
                if (isPublish) {
                    if (isDraft) {
                        status = "Published";
                    } else {
                        status = "Scheduled";
                    }
                }
            } else {
                // Outside scheduling, publishing wins over drafting: Published if isPublish,
                // otherwise Draft.
                if (isPublish) {
                    status = "Published";
                } else {
                    status = "Draft";
                }
            }
        }


        String[] arrParams;
        String documentLink = "";
        String documentRefID = "";
        // From server 13.2 on, the larger layouts with status, document and styling fields are
        // used. Older servers get the 12-entry form below.
        if (Utility.isServerVersion13_2(BaseActivity.getBaseInstance().get())) {
            if (isDocument) {
                // documentPath must be non-null when isDocument is set. "N" marks a document post
                // with no path and "D" one with a path; both fields stay empty for non-document
                // posts.
                if (documentPath.isEmpty()) {
                    documentRefID = "N";
                } else {
                    documentRefID = "D";
                }
                documentLink = documentPath;
            }

            String postUrlSplit = null;
            // Below 14.4 this slot is sent as null rather than as optionalProperty.
            if (Utility.isServerVersion14_4(BaseActivity.getBaseInstance().get())) {
                postUrlSplit = optionalProperty;
            }
            if (isTeamPost) {
                // Team posts carry no session, author, message or project slot, so subject starts
                // at index 0. The project ID is therefore never written into slot 3 for them,
                // because that slot holds image here.
                arrParams = new String[14];
                arrParams[0] = subject;
                arrParams[1] = category;
                arrParams[2] = action;
                arrParams[3] = image;

                arrParams[4] = video;
                arrParams[5] = location;

                arrParams[6] = postType;
                arrParams[7] = status;
                arrParams[8] = priority;
                arrParams[9] = postCategory;
                arrParams[10] = documentRefID;
                arrParams[11] = documentLink;
                arrParams[12] = postUrlSplit;
                arrParams[13] = (preloadImage != null) ? preloadImage : "";

            } else if (isTeamSubmit) {
                // Same first twenty entries as the default layout, then colour name, derived hex
                // colour, the constant "A" and font type.
                arrParams = new String[24];
                arrParams[0] = sessionId;
                arrParams[1] = byId;
                arrParams[2] = msgStr;
                arrParams[3] = "";

                arrParams[4] = subject;
                arrParams[5] = category;

                arrParams[6] = action;
                arrParams[7] = image;
                arrParams[8] = video;
                arrParams[9] = location;
                arrParams[10] = CCTeamIDs;
                arrParams[11] = isPublished == null ? "" : isPublished;
                arrParams[12] = postType;
                arrParams[13] = status;
                arrParams[14] = priority;
                arrParams[15] = postCategory;
                arrParams[16] = documentRefID;
                arrParams[17] = documentLink;
                arrParams[18] = postUrlSplit;
                arrParams[19] = (preloadImage != null) ? preloadImage : "";

                arrParams[20] = chooseColor;
                // Masking drops the alpha byte and formats the rest as six upper-case hex digits.
                // For example, 0xFF3366CC becomes "#3366CC". This overrides the colorHexFormat
                // argument only in this branch; the default branch sends the argument unchanged.
                colorHexFormat = String.format("#%06X", 0xFFFFFF & bgColor);
                arrParams[21] = colorHexFormat;
                arrParams[22] = "A";
                arrParams[23] = fontType;
            } else {
                arrParams = new String[27];
                arrParams[0] = sessionId;
                arrParams[1] = byId;
                arrParams[2] = msgStr;
                arrParams[3] = "";

                arrParams[4] = subject;
                arrParams[5] = category;

                arrParams[6] = action;
                arrParams[7] = image;
                arrParams[8] = video;
                arrParams[9] = location;
                arrParams[10] = CCTeamIDs;
                arrParams[11] = isPublished == null ? "" : isPublished;
                arrParams[12] = postType;
                arrParams[13] = status;
                arrParams[14] = priority;
                arrParams[15] = postCategory;
                arrParams[16] = documentRefID;
                arrParams[17] = documentLink;
                arrParams[18] = postUrlSplit;
                // A null preloadImage is sent as an empty string, the same as in the other
                // layouts.
                arrParams[19] = (preloadImage == null) ? "" : preloadImage;
                // These four placeholders keep colorHexFormat, isDocSandboxed and displayName at
                // indices 24 to 26.
                arrParams[20] = "";
                arrParams[21] = "";
                arrParams[22] = "";
                arrParams[23] = "";

                arrParams[24] = colorHexFormat;
                arrParams[25] = isDocSandboxed;
                arrParams[26] = displayName;
            }
        } else {
            // Pre-13.2 layout: no status, document, priority or styling fields, so the draft and
            // schedule status resolved above is not sent here.
            arrParams = new String[12];
            arrParams[0] = sessionId;
            arrParams[1] = byId;
            arrParams[2] = msgStr;
            arrParams[3] = "";

            arrParams[4] = subject;
            arrParams[5] = category;

            arrParams[6] = action;
            arrParams[7] = image;
            arrParams[8] = video;
            arrParams[9] = location;
            arrParams[10] = CCTeamIDs;
            arrParams[11] = isPublished != null ? isPublished : "";
        }

        // The literal text "null" is treated the same as a missing tag.
        if (tag == null || tag.equals("null")) {
            tag = "DEFAULT";
        }
        final HashMap extraHashMap = new HashMap<>();

        String finalRequestUrl = Constants.JSON_GET_URL + Constants.JSON_WRITE_POST_URL;
        // Only these share targets produce a request. The project ID is attached only when it is
        // non-null and non-empty.
        if (sharePostTo == R.string.to_everyone || sharePostTo == R.string.share_with_team || sharePostTo == R.string.to_all_my_followers) {
            if (projectID != null && !projectID.isEmpty()) {
                // Slot 3 is the project slot only in the non-team layouts. Writing it for a team
                // post would overwrite image.
                if (sharePostTo == R.string.share_with_team && !isTeamPost) {
                    arrParams[3] = projectID;
                }

                extraHashMap.put("visibility", tag);
                extraHashMap.put("ProjectID", projectID);
            }

            // draftID must be non-null. A non-empty draft ID sends a PUT to that post's own URL
            // instead of creating a new post.
            if (!draftID.isEmpty()) {
                finalRequestUrl = Constants.JSON_GET_URL + "posts/" + draftID + ".json";
            }
            // Request type 680 marks team posts and 340 all other posts.
            Transaction transaction = new Transaction(1, draftID.isEmpty() ? "POST" : "PUT", finalRequestUrl, Utility.getCookie(),
                    isTeamPost ? 680 : 340, arrParams, Cache.responseHandler, listener, null, 1);

            // These extras travel with the transaction so the response side knows the share
            // target, temporary feed ID and draft state of this post.
            extraHashMap.put("tagValue", sharePostTo);
            extraHashMap.put("myMsg", msgStr);
            extraHashMap.put("tempFeedId", tempFeedId);
            extraHashMap.put("CCTeamIDs", CCTeamIDs);

            extraHashMap.put("isDraft", isDraft);
            extraHashMap.put("draftID", draftID);
            extraHashMap.put("isPublish", isPublish);
            // Derived from the status resolved at the top, not from the caller's original status.
            extraHashMap.put("isSchedule", "Scheduled".equalsIgnoreCase(status));
            extraHashMap.put("status", status);
            extraHashMap.put("isSendPostForReview", sendForReview);
            extraHashMap.put("showDraftPostToast", showDraft);
            transaction.extraInfo = extraHashMap;
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }
    public static void setGroupNotificationSetting(final ICacheModifiedListener listener, String action, String projectID) {
        String[] arrParams = new String[1];
        arrParams[0] = action;

        String finalRequestUrl = Constants.JSON_GET_URL + "teams" + "/" + projectID + "/create_notification_setting_for_user.json";
        Transaction transaction = new Transaction(1, "POST", finalRequestUrl, Utility.getCookie()
                , 455, arrParams
                , Cache.responseHandler, listener, projectID, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void setLanguageChange(ICacheModifiedListener mObserver, String language) {
        String finalRequestUrl = Constants.JSON_GET_URL + "users/language_settings.json";
        String[] arrParams = new String[1];
        arrParams[0] = language;
        Transaction transaction = new Transaction(1, "POST",
                finalRequestUrl, Utility.getCookie(), 425, arrParams,
                Cache.responseHandler, mObserver, language, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void setCustomStatusList(ICacheModifiedListener mObserver, CustomStatusModel customStatusModel) {
        String finalRequestUrl = Constants.JSON_GET_URL + "v2/custom_status.json";
        String[] arrParams = new String[5];

        arrParams[0] = customStatusModel.getEmoji();
        arrParams[1] = customStatusModel.getName();
        // Booleans and the clear-after value are sent as their string forms, for example "true".
        arrParams[2] = customStatusModel.isDND() + "";
        arrParams[3] = customStatusModel.getClearAfter() + "";
        arrParams[4] = "false";

        Transaction transaction = new Transaction(1, "POST",
                finalRequestUrl, Utility.getCookie(), 581, arrParams,
                Cache.responseHandler, mObserver, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);

    }
    public static void setFeedFilterChange(ICacheModifiedListener mObserver, boolean isFeedFilterByDate) {

        String finalRequestUrl = Constants.JSON_GET_URL + "v2/feeds/save_settings.json";
        String[] arrParams = new String[1];
        arrParams[0] = isFeedFilterByDate + "";
        Transaction transaction = new Transaction(1, "POST",
                finalRequestUrl, Utility.getCookie(), 439, arrParams,
                Cache.responseHandler, mObserver, isFeedFilterByDate, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    /**
     * Same endpoint and request type as the one-flag overload, with six more filter flags after
     * the date flag in this fixed order.
     */
    public static void setFeedFilterChange(ICacheModifiedListener mObserver, boolean isFeedFilterByDate,
                                           boolean feedMentions, boolean feedshowComments, boolean feedFilterMyLikes,
                                           boolean feedFilterPolls, boolean feedFilterFiles, boolean feedFilterLinks) {

        String finalRequestUrl = Constants.JSON_GET_URL + "v2/feeds/save_settings.json";
        String[] arrParams = new String[7];
        arrParams[0] = isFeedFilterByDate + "";
        arrParams[1] = feedMentions + "";
        arrParams[2] = feedshowComments + "";
        arrParams[3] = feedFilterMyLikes + "";
        arrParams[4] = feedFilterPolls + "";
        arrParams[5] = feedFilterFiles + "";
        arrParams[6] = feedFilterLinks + "";
        Transaction transaction = new Transaction(1, "POST",
                finalRequestUrl, Utility.getCookie(), 439, arrParams,
                Cache.responseHandler, mObserver, isFeedFilterByDate, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void shareNoteSharableType(ICacheModifiedListener mObserver, @NotNull String noteId, String id) {
        String finalRequestUrl = Constants.JSON_GET_URL + "v2/notes/" + noteId + "/link_permission_change.json";
        String[] arrParams = new String[1];
        arrParams[0] = id;
        Transaction transaction = new Transaction(1, "PUT",
                finalRequestUrl,
                Utility.getCookie(), 561, arrParams,
                Cache.responseHandler, mObserver, noteId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void shareNoteWithUsers(ICacheModifiedListener mObserver, @NotNull String noteId, String selectedUserIds, String selectedGroupIds, String emailSubject, String emailBody) {
        String finalRequestUrl = Constants.JSON_GET_URL + "v2/notes/" + noteId + "/share_note.json";
        String[] arrParams = new String[4];
        arrParams[0] = emailSubject;
        arrParams[1] = emailBody;
        arrParams[2] = selectedUserIds;
        arrParams[3] = selectedGroupIds;

        Transaction transaction = new Transaction(1, "POST",
                finalRequestUrl,
                Utility.getCookie(), 548, arrParams,
                Cache.responseHandler, mObserver, noteId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void shareNoteUserUpdateRole(ICacheModifiedListener mObserver, @NotNull String noteID, String id, String role) {
        String finalRequestUrl = Constants.JSON_GET_URL + "v2/notes/" + noteID + "/update_role.json";
        String[] arrParams = new String[2];
        arrParams[0] = role;
        arrParams[1] = id;

        Transaction transaction = new Transaction(1, "PUT",
                finalRequestUrl,
                Utility.getCookie(), 560, arrParams,
                Cache.responseHandler, mObserver, noteID, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void stopPushNotification(final String userName, final Context context) {
    }
    public static void startNewConversation(String message, final Context mApplicationContext, final ICacheModifiedListener mObserver) {

        String startChatURL = Constants.JSON_GET_URL + "chats.json";

        // A null message queues nothing; an empty message is still sent.
        if (message != null) {
            String[] arrParams = new String[2];
            arrParams[0] = Engage.sessionId;
            arrParams[1] = message;

            Transaction transaction = new Transaction(1, "POST",
                    startChatURL, Utility.getCookie(), 257, arrParams,
                    Utility.getresponseHandler(), mObserver, message, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }
    public static void startOCNewConversationRequest(ICacheModifiedListener mObserver, Context context,
                                                     String subject,
                                                     String ownerUserId,
                                                     String accessToken,
                                                     String contentId,
                                                     int contentLike,
                                                     String chatSettings,
                                                     String replyBy,
                                                     String replyDate,
                                                     final IHttpTransactionListener httpOperationAdapter) {
        // The encoded value, not the raw argument, goes into slot 2.
        String startChatTag = Utility.encodeTags(accessToken);
        String startOCConversationsURL = Constants.JSON_GET_URL + "conversations.json";

        String[] arrParams = new String[7];
        arrParams[0] = subject;
        arrParams[1] = ownerUserId;
        arrParams[2] = startChatTag;
        arrParams[3] = contentId;
        arrParams[4] = chatSettings;
        arrParams[5] = replyBy;
        arrParams[6] = replyDate;

        Transaction transaction = new Transaction(1, "POST",
                startOCConversationsURL, Utility.getCookie(), 261, arrParams,
                httpOperationAdapter, mObserver, contentLike, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void startOCNewGroupConversationRequest(final ICacheModifiedListener mObserver, final Context context,
                                                          String ownerUserId, String conversationType,
                                                          String subject, String members, String loggedInUserId,
                                                          int contentId, String chatSettings, String replyBy, String replyDate, final IHttpTransactionListener httpOperationAdapter) {
        String startChatTag = Utility.encodeTags(members);
        String startOCConversationsURL = Constants.JSON_GET_URL + "conversations.json";

        String[] arrParams = new String[8];

        arrParams[0] = ownerUserId;
        arrParams[1] = conversationType;
        arrParams[2] = subject;
        arrParams[3] = startChatTag;
        // loggedInUserId and replyBy must be non-null. The value "-1" is sent as an empty string
        // for both.
        if (loggedInUserId.equals("-1")) {
            loggedInUserId = "";
        }
        arrParams[4] = loggedInUserId;
        arrParams[5] = chatSettings;
        if (replyBy.equals("-1")) {
            replyBy = "";
        }
        arrParams[6] = replyBy;
        arrParams[7] = replyDate;

        Transaction transaction = new Transaction(1, "POST",
                startOCConversationsURL, Utility.getCookie(), 335, arrParams,
                httpOperationAdapter, mObserver, contentId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);

    }
    /**
     * This method is used to make API transition to submit Quiz Answer
     */
    public static void submitQuizAnswerRequest(ICacheModifiedListener mObserver, QuizSurveyModel quiz, int position, String answer, boolean isTimed, boolean isFinal) {

        HashMap extraParams = new HashMap<>();
        extraParams.put("quiz", quiz);
        extraParams.put("questionPos", position);
        // position must be a valid index into quiz.questions, or this throws before anything is
        // queued.
        String qId = quiz.questions.get(position).questionID;
        String finalRequestUrl = Constants.JSON_GET_URL + "v2/quiz/" + quiz.id + "/question/" + qId + "/answer.json";
        String[] arrParams = new String[]{qId, answer, isTimed + "", quiz.id, isFinal + ""};
        Transaction transaction = new Transaction(1, "POST",
                finalRequestUrl, Utility.getCookie(), 396, arrParams,
                Cache.responseHandler, mObserver, extraParams, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    /**
     * This method is used to make API transition to submit Survey Answer
     */
    public static void submitSurveyAnswerRequest(ICacheModifiedListener mObserver, QuizSurveyModel quiz, int position, String answer, boolean isComplete) {
        HashMap extraParams = new HashMap<>();
        extraParams.put("quiz", quiz);
        extraParams.put("questionPos", position);
        // A survey answer counts as skipped when it contains the quoted "::skipped::" marker.
        // answer must be non-null.
        extraParams.put("isSkipped", answer.contains("\"::skipped::"));
        String qId = quiz.questions.get(position).questionID;
        String finalRequestUrl = Constants.JSON_GET_URL + "v2/survey/" + quiz.id + "/question/" + qId + "/answer.json";
        String[] arrParams = new String[]{qId, answer, isComplete + "", quiz.id};
        Transaction transaction = new Transaction(1, "POST",
                finalRequestUrl, Utility.getCookie(), 399, arrParams,
                Cache.responseHandler, mObserver, extraParams, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void submitSingleSurveyAnswerRequest(ICacheModifiedListener mObserver, QuizSurveyModel quiz, String answer, boolean isComplete) {

        HashMap extraParams = new HashMap<>();
        extraParams.put("quiz", quiz);
        String finalRequestUrl = Constants.JSON_GET_URL + "v2/survey/bulk_answer.json";
        // Unlike the per-question call, this sends one answer payload for the whole survey, with
        // no question ID.
        String[] arrParams = new String[]{quiz.id, answer, String.valueOf(isComplete)};
        Transaction transaction = new Transaction(1, "POST",
                finalRequestUrl, Utility.getCookie(), 695, arrParams,
                Cache.responseHandler, mObserver, extraParams, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void updatePriorityRequest(ICacheModifiedListener mObserver, String[] arr) {
        String finalRequestUrl = Constants.JSON_GET_URL + "todos/update_section.json";
        // The caller's array is sent as the parameters and also passed as the extra object, so its
        // order must already match what this request expects.
        Transaction transaction = new Transaction(1, "PUT", finalRequestUrl, Utility.getCookie()
                , 450, arr
                , Cache.responseHandler, mObserver, arr, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);

    }
    public static void unmarkAsCompleteTodo(ToDoItem selectedToDoItem, ICacheModifiedListener mObserver) {
        String[] arrParams = new String[]{Engage.sessionId};
        String finalRequestUrl = Constants.JSON_GET_URL + "todos/" + selectedToDoItem.id + "/undo_complete.json";
        // Sent as a GET with only the session ID as its parameter.
        Transaction transaction = new Transaction(1, "GET", finalRequestUrl, Utility.getCookie()
                , 165, arrParams
                , Cache.responseHandler, mObserver, selectedToDoItem, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void upvoteDownvoteReview(ICacheModifiedListener mObserver, ReviewsModel reviewsModel, int selfVote) {
        String[] arrParams = new String[]{reviewsModel.getId(), String.valueOf(selfVote)};
        String finalRequestUrl = Constants.JSON_GET_URL + "v2/learn/reviews/" + reviewsModel.getId() + "/votings.json";

        Transaction transaction = new Transaction(1, "POST", finalRequestUrl, Utility.getCookie()
                , selfVote == 1 ? 626 : 627, arrParams
                , Cache.responseHandler, mObserver, reviewsModel, 1);
        HashMap extraInfo = new HashMap<>();
        extraInfo.put("model", reviewsModel);
        // Records the model's vote as it was when the request was queued, before any response
        // arrives.
        extraInfo.put("lastVote", reviewsModel.getSelfVote());
        transaction.extraInfo = extraInfo;
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void startCurriculumCourse(ICacheModifiedListener mObserver, String id) {
        String finalRequestUrl = Constants.JSON_GET_URL + "v2/learn/curriculum/" + id + "/course_users/start.json";

        // This request sends no parameters; the curriculum ID is carried only in the URL.
        String[] arrParams = new String[]{};
        Transaction transaction = new Transaction(1, "POST",
                finalRequestUrl, Utility.getCookie(), 661, arrParams,
                Cache.responseHandler, mObserver, id, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void upvoteDownvoteAnswer(ICacheModifiedListener mObserver, AnswersModel answersModel, int selfVote) {
        String[] arrParams = new String[]{answersModel.getId(), String.valueOf(selfVote)};
        String finalRequestUrl = Constants.JSON_GET_URL + "v2/learn/course_answers/" + answersModel.getId() + "/votings.json";

        Transaction transaction = new Transaction(1, "POST", finalRequestUrl, Utility.getCookie()
                , selfVote == 1 ? 635 : 636, arrParams
                , Cache.responseHandler, mObserver, answersModel, 1);
        HashMap extraInfo = new HashMap<>();
        extraInfo.put("model", answersModel);
        extraInfo.put("lastVote", answersModel.getSelfVote());
        transaction.extraInfo = extraInfo;
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void userFollowingUnfollow(final String userID, final ICacheModifiedListener mObserver, boolean isFollow) {
        String[] arrParams = {
                Engage.sessionId,
                userID,
                "Y"
        };
        // This URL is built from Engage.domain and Engage.url, not from Constants.JSON_GET_URL.
        String finalRequestUrl = "https://" + Engage.domain + "." + Engage.url + "/follow?follower_id=" + userID;

        if (!isFollow) {
            // The "Y"/"N" flag and the follow/unfollow path are switched together so they always
            // agree.
            arrParams[2] = "N";
            finalRequestUrl = "https://" + Engage.domain + "." + Engage.url + "/unfollow?follower_id=" + userID;
        }

        Transaction transaction = new Transaction(1, "GET", finalRequestUrl, Utility.getCookie()
                , 15, arrParams
                , Cache.responseHandler, mObserver, null, 1);

        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
}
