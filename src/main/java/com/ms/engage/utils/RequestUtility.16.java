package com.ms.engage.utils;

import android.content.Context;
import androidx.core.app.NotificationManagerCompat;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.PostPageBaseModel;
import com.ms.engage.Engage;
import com.ms.engage.communication.PushService;
import com.ms.engage.communication.RequestEncoder;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import com.ms.engage.ui.BaseActivity;
import java.util.HashMap;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;
import org.jetbrains.annotations.Nullable;

public class RequestUtility {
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

}
