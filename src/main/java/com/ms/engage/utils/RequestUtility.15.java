package com.ms.engage.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import java.util.ArrayList;
import java.util.HashMap;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.model.MConversation;

/**
 * Static helpers that each build a URL on the current Constants.JSON_GET_URL and queue a
 * Transaction. sendTeamAwardListRequest and sendTeamDetailsRequest may replace that shared base,
 * which changes the URL for every later call.
 */
public class RequestUtility {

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
}
