package com.ms.engage.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import java.util.HashMap;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.model.MConversation;

/**
 * Each sender builds a URL from Constants.JSON_GET_URL, wraps it in a Transaction with a request
 * code, retry parameters and a payload, and queues it. Nothing is sent here; the queue and the
 * listeners handle the response.
 */
public class RequestUtility {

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
                    // These compare strings character by character, not numbers. "> -1" means the
                    // stored version sorts at or after the literal, so "12.5" passes and the
                    // default "0.0" fails.
                    isGreaterThan124 = currentVersion.compareTo("12.4") > -1;
                    isGreaterThan126 = currentVersion.compareTo("12.6") > -1;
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
}
