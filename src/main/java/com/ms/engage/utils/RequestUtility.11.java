package com.ms.engage.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.PostPageBaseModel;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.model.MConversation;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings({"rawtypes"})
public class RequestUtility {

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

	public static void sendOCAddColleaguesToChat(ICacheModifiedListener listener, Context context, String string, String string2, MConversation conversation, IHttpTransactionListener httpListener) {
		// send_member_list is always false. The reply goes to the given httpListener instead of
		// Cache.responseHandler, and the conversation is attached as extra data.
		String strUrl = Constants.JSON_GET_URL + "conversations/" + conversation.id + "/manage.json?send_member_list=false";
		String[] params = new String[2];

		params[0] = string;
		params[1] = string2;

		Transaction txn = new Transaction(1, "POST", strUrl, Utility.getCookie(), 267, params, httpListener, listener, conversation, 1);
		TransactionQManager.getInstance().addRoRToQueue(txn);
	}

}
