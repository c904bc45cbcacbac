package com.ms.engage.utils;

import android.content.Context;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Engage;
import com.ms.engage.communication.RequestEncoder;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import com.ms.engage.ui.BaseActivity;
import java.util.HashMap;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Static helpers that build each server request and queue it on TransactionQManager. Each request
 * id passed to Transaction lets the response handler tell replies apart. The extra object is
 * handed back with the reply.
 */
public class RequestUtility 
{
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

}
