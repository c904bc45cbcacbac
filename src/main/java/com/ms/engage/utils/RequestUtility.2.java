package com.ms.engage.utils;

import android.content.Context;

import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Engage;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import java.util.HashMap;
import java.util.Hashtable;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds and queues server requests. Each method appends its path and query to
 * Constants.JSON_GET_URL, wraps it in a Transaction with the session cookie, a numeric request
 * type and an extra object, and returns at once. Results reach the listener later. Query values
 * are appended as given, without URL encoding.
 */
public class RequestUtility {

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

}
