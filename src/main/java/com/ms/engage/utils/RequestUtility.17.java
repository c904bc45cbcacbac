package com.ms.engage.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import androidx.core.app.NotificationManagerCompat;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.Post;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;

// Builds and queues server request transactions for comments, conversations, feeds,
// notifications, profiles, files and wikis.
public class RequestUtility {

    public static void sendUndoReactionCommentRequest(Comment comment, ICacheModifiedListener listener, String str) {
        int i = 1;
        String str2 = Constants.JSON_GET_URL + Constants.JSON_COMMENT_URL + comment.id + Constants.JSON_UNDO_LIKE_URL;
        // "ALL" sends the undo with no type filter; any other value is sent as ?type= and must
        // match one of the names below to touch local state.
        if (!str.equals("ALL")) {
            str2 = str2 + "?type=" + str;
        }
        Transaction transaction = new Transaction(i, "POST", str2, Utility.getCookie(), 351, new String[0], Cache.responseHandler, listener, null, i);
        // Local flags and counts are changed before the request is queued, so the UI reflects the
        // undo at once. Each matched reaction lowers its count by one; "ALL" or an unknown type
        // leaves the comment as it is.
        if (str.equals("Like")) {
            comment.iLiked = false;
            comment.likeCount--;
        } else if (str.equals("SuperLike")) {
            comment.isSuperliked = false;
            comment.superlikeCount--;
        } else if (str.equals("Haha")) {
            comment.isHaha = false;
            comment.hahaCount--;
        } else if (str.equals("Yay")) {
            comment.isYay = false;
            comment.yayCount--;
        } else if (str.equals("Wow")) {
            comment.isWow = false;
            comment.wowCount--;
        } else if (str.equals("Sad")) {
            comment.isSad = false;
            comment.sadCount--;
        }
        // The response side gets both the comment and the reaction type through extraInfo.
        HashMap hashMap = new HashMap();
        hashMap.put("comment", comment);
        hashMap.put("type", str);
        transaction.extraInfo = hashMap;
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendUnmuteConversationRequest(String str, ICacheModifiedListener listener, IHttpTransactionListener resonseHandler) {
        // When the base URL is null the call does nothing.
        if (Constants.JSON_GET_URL != null) {
            Transaction transaction = new Transaction(1, "POST", Constants.JSON_GET_URL + "conversations/" + str + "/unmute.json", Utility.getCookie(), 287, new String[0], resonseHandler, listener, str, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    public static void sendUnreadRecommendedFeedRequest(ICacheModifiedListener listener, Context context, boolean z, boolean z2) {
        // The response flag is reset before queueing so its state reflects this request.
        Cache.whatsnewFeedRequestResponse = false;
        String str = Constants.JSON_GET_URL + "feeds/whats_new.json?all_comments=N&feeds_only=true";
        // Selected teams are joined by commas, so ids [4, 9] give &conversation_ids=4,9.
        if (!Cache.selectedFilterTeam.isEmpty()) {
            str = str + "&conversation_ids=" + TextUtils.join(",", Cache.selectedFilterTeam.toArray());
        }
        // A status filter is added only when exactly one of the two filters is enabled: primary
        // alone gives P, secondary alone gives S, and both or neither send no filter.
        if (z2 && (!ConfigurationCache.myFeedsPrimaryFilterEnabled || !ConfigurationCache.myFeedsSecondaryFilterEnabled)) {
            if (ConfigurationCache.myFeedsPrimaryFilterEnabled) {
                str = str + "&feed_status_type=P";
            } else if (ConfigurationCache.myFeedsSecondaryFilterEnabled) {
                str = str + "&feed_status_type=S";
            }
        }
        Transaction transaction = new Transaction(1, "GET", str, Utility.getCookie(), 700, new String[0], Cache.responseHandler, listener, Boolean.valueOf(z), 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendUpdateCheckRequest(ICacheModifiedListener listener, Context context) {
    }

    /**
     * The seven fields are positional; app type 6 reports itself as "OfficeChat", every other type
     * as "MangoMobile".
     */
    public static void sendUpdateDeviceTokenRequest(Context context) {
        String str = Constants.JSON_GET_URL + "users/update_mobile_device.json";
        String[] strArr = new String[7];
        strArr[0] = EngageApp.getAppType() == 6 ? "OfficeChat" : "MangoMobile";
        strArr[1] = Utility.getAppVersion(context);
        strArr[2] = Utility.getDeviceId(context);
        strArr[3] = Utility.getDeviceToken(context);
        strArr[4] = "android";
        // The system notification permission is sent as the string "true" or "false".
        strArr[5] = NotificationManagerCompat.from(context).areNotificationsEnabled() ? "true" : "false";
        strArr[6] = Utility.getAppID();
        Transaction transaction = new Transaction(1, "PUT", str, Utility.getCookie(), 303, strArr, Utility.getresponseHandler(), null, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendUpdateFeedActionMessageRequest(ICacheModifiedListener listener, String str, String msg) {
        String str2 = Constants.JSON_GET_URL + "v2/recognitions/update_feed_action_message.json?id=" + str;
        Transaction transaction = new Transaction(1, "POST", str2, Utility.getCookie(), 527, new String[]{msg}, Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendUpdateNotificationRequest(Context context, ICacheModifiedListener listener, boolean z, IHttpTransactionListener resonseHandler) {
        String[] strArr;
        // With notifications turned off only the four identity fields and "false" are sent, and no
        // preference is read.
        if (!z) {
            String[] strArr2 = new String[4];
            strArr2[0] = Utility.getDeviceToken(context);
            strArr2[1] = Utility.getAppID();
            strArr2[2] = Utility.getDeviceId(context.getApplicationContext());
            strArr2[3] = "" + z;
            strArr = strArr2;
        } else {
            SharedPreferences pulse = SettingPreferencesUtility.INSTANCE.get(context);
            // Fields are positional, 21 in all: token, app id, device id, the enabled flag, then
            // preferences that default to true when unset. Indexes 8 and 14 are fixed "false" and
            // 15 to 17 are blank, so inserting or reordering an entry shifts every later field.
            strArr = new String[]{Utility.getDeviceToken(context), Utility.getAppID(), Utility.getDeviceId(context.getApplicationContext()), "" + z, "" + pulse.getBoolean("status_updates_val_pref", true), "" + pulse.getBoolean("colleague_wall_updates_val_pref", true), "" + pulse.getBoolean("send_direct_messages", true), "" + pulse.getBoolean("team_wall_updates_val_pref", true), "false", "" + pulse.getBoolean("task_updates_val_pref", true), "" + pulse.getBoolean("app_feeds_val_pref", true), "" + pulse.getBoolean("file_updates_val_pref", true), "" + pulse.getBoolean("team_chats_val_pref", true), "" + pulse.getBoolean("one_o_one_val_pref", true), "false", "", "", "", "" + pulse.getBoolean("primary_updates_val_pref", true), "" + pulse.getBoolean("secondary_updates_val_pref", true), "" + pulse.getBoolean("mention_updates_val_pref", true)};
        }
        Transaction transaction = new Transaction(1, "POST", Constants.JSON_UPDATE_NOTIFICATION_SETTINGS, Utility.getCookie(), 132, strArr, resonseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendUpdateProfile(ICacheModifiedListener listener, String str, String str2, boolean z, Object obj, String str3, Context context) {
        String[] strArr;
        // z adds an empty third field after the two values.
        if (z) {
            strArr = new String[]{str2, str, ""};
        } else {
            strArr = new String[]{str2, str};
        }
        String str4 = Constants.JSON_GET_URL + "v2/" + "users/" + Engage.felixId + "/update_profile.json";
        // Servers that are not on the latest version take the update on users/{id}.json instead of
        // update_profile.json.
        if (!Utility.isServerVersionLatest(context)) {
            str4 = Constants.JSON_GET_URL + "v2/" + "users/" + Engage.felixId + ".json";
        }
        Transaction transaction = new Transaction(1, "PUT", str4, Utility.getCookie(), 438, strArr, Cache.responseHandler, listener, obj, 1);
        // The key and the value are both kept in extraInfo, and the value is also the
        // transaction's data object.
        HashMap hashMap = new HashMap();
        hashMap.put("key", str3);
        hashMap.put("data", obj);
        transaction.extraInfo = hashMap;
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendUpdateStoryRequest(ICacheModifiedListener listener, String str, String str2, String str3, String str4) {
        String[] strArr = {str, str2, str3, str4};
        Transaction transaction = new Transaction(1, "POST", Constants.JSON_GET_URL + "v2/story_collection_requests/share_story_reply.json", Utility.getCookie(), 572, strArr, Cache.responseHandler, listener, str, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * The entity type name is inserted at index 0 of the caller's own list, so a reused list gains
     * one more leading entry on each call.
     */
    public static void sendUpdateTeam(String str, ArrayList<String> arrayList, ICacheModifiedListener listener, Project project) {
        String str2 = Constants.JSON_GET_URL;
        if (str != null && str.equalsIgnoreCase("GRP")) {
            str2 = str2 + "groups" + "/" + project.id + ".json";
            arrayList.add(0, "group");
        } else if (str != null && str.equalsIgnoreCase("PRJ")) {
            str2 = str2 + "projects" + "/" + project.id + ".json";
            arrayList.add(0, "project");
        } else if (str != null && str.equalsIgnoreCase("DEP")) {
            str2 = str2 + "departments/" + project.id + ".json";
            arrayList.add(0, "department");
        }
        Transaction transaction = new Transaction(1, "PUT", str2, Utility.getCookie(), 433, arrayList.toArray(new String[arrayList.size()]), Cache.responseHandler, listener, str, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendUploadFilesRequest(String str, String str2, String str3, String str4, ICacheModifiedListener listener) {
        String str5 = Constants.JSON_GET_URL + "files/assign_file_metadata.json";
        // The fifth field is always empty for a single upload.
        Transaction transaction = new Transaction(1, "POST", str5, Utility.getCookie(), 352, new String[]{str, str2, str3, str4, ""}, Cache.responseHandler, listener, str, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * ids in str2 are split on commas, and the description or tag list is read by the same index,
     * so the list in use must hold at least as many entries as there are ids or get(i) throws.
     * Descriptions win: arrayList2 is only read when arrayList is empty.
     */
    public static void sendUploadFilesRequest(String str, String str2, ArrayList<String> arrayList, ArrayList<String> arrayList2, ICacheModifiedListener listener) {
        Log.e("", "sendUploadFilesRequest() folderId: " + str + ", attachmentIds: " + str2 + ", description: " + arrayList);
        String url = Constants.JSON_GET_URL + "files/assign_file_metadata.json?multiple_dimention=1";
        Vector<String> decodeString = Utility.decodeString(str2, ",");
        // Both payload slots start empty and at most one is filled, so the server always gets four
        // fields.
        String str3 = "";
        String str4 = str3;
        // For ids "a,b" and descriptions ["x","y"] this builds
        // [{"a":{"tag":"","description":"x"}},{"b":{"tag":"","description":"y"}}] and sends it in
        // the third slot, leaving the fourth empty.
        if (!arrayList.isEmpty()) {
            // One {"id":{"tag":"","description":"..."}} entry per attachment
            StringBuffer stringBuffer = new StringBuffer("[");
            int size = decodeString.size();
            for (int i = 0; i < size; i++) {
                stringBuffer.append("{");
                stringBuffer.append("\"" + decodeString.get(i) + "\"");
                stringBuffer.append(":{\"tag\":\"\",\"description\":" + "\"" + Utility.encodeTags(arrayList.get(i)) + "\"");
                stringBuffer.append("}}");
                if (i != size - 1) {
                    stringBuffer.append(",");
                }
            }
            stringBuffer.append("]");
            str4 = stringBuffer.toString();
        } else if (!arrayList2.isEmpty()) {
            // One {"id":"..."} entry per attachment
            StringBuffer stringBuffer2 = new StringBuffer("[");
            int size2 = decodeString.size();
            for (int i2 = 0; i2 < size2; i2++) {
                stringBuffer2.append("{");
                stringBuffer2.append("\"" + decodeString.get(i2) + "\"");
                stringBuffer2.append(":" + "\"" + Utility.encodeTags(arrayList2.get(i2)) + "\"");
                stringBuffer2.append("}");
                if (i2 != size2 - 1) {
                    stringBuffer2.append(",");
                }
            }
            stringBuffer2.append("]");
            str3 = stringBuffer2.toString();
        }
        Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), 352, new String[]{str, str2, str4, str3}, Cache.responseHandler, listener, str, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * The file id is used in the URL and as the data object; only str2 goes in the body.
     */
    public static void sendUploadNewVersionOfFileNotifyRequest(ICacheModifiedListener listener, Context context, String str, String str2) {
        String str3 = Constants.JSON_GET_URL + "v2/files/" + str + "/replace.json";
        Transaction transaction = new Transaction(1, "POST", str3, Utility.getCookie(), 421, new String[]{str2}, Cache.responseHandler, listener, str, 1);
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
        String str = Constants.JSON_GET_URL + "files/" + mFile.id + "/feed.json";
        Transaction transaction = new Transaction(1, "GET", str, Utility.getCookie(), 349, new String[0], Cache.responseHandler, listener, mFile, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendWallFeedRequest(ICacheModifiedListener listener, Context context) {
        // Always asks for the first page of the user's own wall, with "0" in the offset slot.
        String str = Constants.JSON_GET_URL + "feeds/wall.json?all_comments=N&wall_user_id=" + Engage.felixId;
        String[] strArr = new String[5];
        strArr[0] = Engage.sessionId;
        strArr[1] = "0";
        strArr[2] = "20";
        strArr[3] = "2";
        strArr[4] = Engage.felixId;
        Transaction transaction = new Transaction(1, "GET", str, Utility.getCookie(), 174, strArr, Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendWatchedFeedRequest(ICacheModifiedListener listener, int i, Context context, String str, String str2) {
        // Nothing is queued while Engage.completeUrl is null.
        if (Engage.completeUrl != null) {
            String[] strArr = new String[6];
            strArr[0] = Engage.sessionId;
            strArr[1] = "" + i;
            strArr[2] = "20";
            strArr[3] = "2";
            strArr[4] = "";
            strArr[5] = "Y";
            String str3 = Constants.JSON_GET_URL + "feeds/watched.json?all_comments=N";
            String str4 = str3 + "&exclude_dm=true";
            // The first page (i == 0) sends neither offset nor updated_from, so str2 is only read
            // for later pages.
            if (i != 0) {
                str4 = str4 + "&offset=" + i + "&updated_from=" + str2;
            }
            // A null or whitespace-only marked_as value adds no filter.
            if (str != null && str.trim().length() != 0) {
                str4 = str4 + "&marked_as=" + str;
            }
            if (!Cache.selectedFilterTeam.isEmpty()) {
                str4 = str4 + "&conversation_ids=" + TextUtils.join(",", Cache.selectedFilterTeam.toArray());
            }
            Transaction transaction = new Transaction(1, "GET", str4, Utility.getCookie(), 43, strArr, Cache.responseHandler, listener, str, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    public static void sendWhatsNewChatRequest(ICacheModifiedListener listener, Context context) {
        // The response flag is reset before queueing so its state reflects this request.
        Cache.whatsnewChatRequestResponse = false;
        long currentTimeMillis = System.currentTimeMillis();
        // With no stored "whats_new_time" the current time in milliseconds is sent, so a first
        // request asks only for chats from now on.
        String string = context.getSharedPreferences(Constants.PULSE_PREF, 0).getString("whats_new_time", "" + currentTimeMillis);
        String str = Constants.JSON_GET_URL + "chats/whats_new.json?time=" + string;
        Transaction transaction = new Transaction(1, "GET", str, Utility.getCookie(), 67, new String[0], Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * Uses no listener and applies neither team nor status filters, unlike sendWhatsNewRequest.
     */
    public static void sendWhatsNewRefreshRequest(IHttpTransactionListener resonseHandler, Context context) {
        Cache.whatsnewFeedRequestResponse = false;
        String str = Constants.JSON_GET_URL + "feeds/whats_new.json?all_comments=N&feeds_only=true";
        Transaction transaction = new Transaction(1, "GET", str, Utility.getCookie(), 62, new String[]{Engage.sessionId, "0", "20", "2", "", "Y"}, resonseHandler, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendWhatsNewRequest(ICacheModifiedListener listener, Context context, boolean z, boolean z2) {
        Cache.whatsnewFeedRequestResponse = false;
        String str = Constants.JSON_GET_URL + "feeds/whats_new.json?all_comments=N&feeds_only=true";
        if (!Cache.selectedFilterTeam.isEmpty()) {
            str = str + "&conversation_ids=" + TextUtils.join(",", Cache.selectedFilterTeam.toArray());
        }
        // Same filter rules as the unread recommended request; only the numeric code 61 differs.
        if (z2 && (!ConfigurationCache.myFeedsPrimaryFilterEnabled || !ConfigurationCache.myFeedsSecondaryFilterEnabled)) {
            if (ConfigurationCache.myFeedsPrimaryFilterEnabled) {
                str = str + "&feed_status_type=P";
            } else if (ConfigurationCache.myFeedsSecondaryFilterEnabled) {
                str = str + "&feed_status_type=S";
            }
        }
        Transaction transaction = new Transaction(1, "GET", str, Utility.getCookie(), 61, new String[0], Cache.responseHandler, listener, Boolean.valueOf(z), 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * Without a network nothing is queued and no callback follows from this call.
     */
    public static void sendWikiAction(ICacheModifiedListener listener, Post post, Context context) {
        if (Utility.isNetworkAvailable(context)) {
            String str = Constants.JSON_GET_URL + "v2/wikis/get_permissions.json?wiki_id=" + post.id;
            Transaction transaction = new Transaction(1, "GET", str, Utility.getCookie(), 390, null, Cache.responseHandler, listener, null, 1);
            // The wiki id is kept in extraInfo for the response side.
            transaction.extraInfo = post.id;
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    /**
     * The session id is the only body field; the wiki id is also passed as the data object.
     */
    public static void sendWikiCheckOrAssignLockRequest(ICacheModifiedListener listener, String str) {
        String str2 = Constants.JSON_GET_URL + "wikis/" + str + "/check_or_assign_lock.json";
        Transaction transaction = new Transaction(1, "GET", str2, Utility.getCookie(), 568, new String[]{Engage.sessionId}, Cache.responseHandler, listener, str, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * Without a network nothing is queued; the wiki id is both the data object and extraInfo.
     */
    public static void sendWikiInfoRequest(ICacheModifiedListener listener, Post post, Context context) {
        if (Utility.isNetworkAvailable(context)) {
            String str = Constants.JSON_GET_URL + "v2/wikis/get_info.json?wiki_id=" + post.id;
            Transaction transaction = new Transaction(1, "GET", str, Utility.getCookie(), 391, null, Cache.responseHandler, listener, post.id, 1);
            transaction.extraInfo = post.id;
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    /**
     * Queued only when a network is available; i is the offset passed with a fixed limit of 20.
     */
    public static void sendWikiViewers(ICacheModifiedListener listener, String str, String str2, Context context, int i) {
        if (Utility.isNetworkAvailable(context)) {
            StringBuilder builder = new StringBuilder();
            builder.append(Constants.JSON_GET_URL);
            builder.append("v2/analytics/get_object_views?resource=");
            builder.append(str);
            builder.append("&resource_id=");
            builder.append(str2);
            builder.append(".json?limit=20&offset=");
            builder.append(i);
            String sb = builder.toString();
            Transaction transaction = new Transaction(1, "GET", sb, Utility.getCookie(), 388, null, Cache.responseHandler, listener, null, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }
}
