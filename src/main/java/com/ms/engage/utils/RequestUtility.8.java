package com.ms.engage.utils;

import android.content.Context;
import android.text.TextUtils;

import com.ms.engage.Cache.AdvancedTask;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.EngageNotification;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.communication.RequestEncoder;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;

/**
 * Static helpers that each build one Transaction and hand it to TransactionQManager. Nothing is
 * sent on the calling thread. The numeric tag tells responses apart, and params are positional, so
 * their order matters.
 */
public class RequestUtility {

    public static void sendCreatePollFeedRequest(String msgText, ArrayList<String> projectId, String myVisibility,
                                                 String option1, String option2, String option3, String option4, String option5, String option6,
                                                 String option7, int who, String tempFeedId, ICacheModifiedListener iCacheModifiedListener, String strPollUserId, String displayResultLiveString, String strChartType) {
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
                EngageUser user = (EngageUser) (e.nextElement());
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
}
