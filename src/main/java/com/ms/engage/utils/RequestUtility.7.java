package com.ms.engage.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.communication.RequestEncoder;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.CompanyInfoModel;
import com.ms.engage.model.Transaction;
import java.util.HashMap;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;

import org.jetbrains.annotations.NotNull;

/**
 * Static helpers that build an endpoint URL and a Transaction and then queue it. The marshaller id
 * passed with each transaction is what tells the many requests apart.
 */
public class RequestUtility {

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
   
}
