/*
 * Applies server push payloads, delivered as HashMaps, to the app's in-memory caches, its local
 * database and its unread counters, then decides whether a system notification should follow.
 * gotPush is the entry point: it first separates status or error pushes that carry a "code" key,
 * handles the type -1 connection setup and the user's own presence, and otherwise hands the map to
 * handlePush. handlePush switches on the integer "pushType" and either updates the caches itself
 * or delegates new feeds to handleNewFeedPush, new comments to handleNewCommentPush and instant
 * messages to processIM. Feed and comment handlers share setFeedCounters for the counters and
 * addDeleteAttachments for attachment changes. State is shared through static fields of Cache,
 * FeedsCache, MAConversationCache and Engage, and the class is used through a lazily created
 * singleton.
 */
package com.ms.engage.handler;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ms.engage.Cache.AppMessage;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Cache.RecentCache;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IGotIMPushCallback;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IRefreshListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.model.CoreValue;
import com.ms.engage.model.FeedActions;
import com.ms.engage.model.HashtagModel;
import com.ms.engage.room.MARecentDatabase;
import com.ms.engage.storage.Crypto;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.ColleagueProfileView;
import com.ms.engage.ui.EngageBaseActivity;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.SendMail;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;
import ms.imfusion.model.MUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton push dispatcher; as an ICacheModifiedListener it only forwards cache changes to the
 * running PushService.
 */
public class PushHandler implements ICacheModifiedListener {

    /**
     * Created on the first getInstance call; login passes this same object to Utility.login as its
     * listener.
     */
    protected static PushHandler _instance;
    /**
     * The Runnable that processIM posts to the UI handler holds this lock while it calls gotIM and
     * refreshes the chat badge, so that delivery is serialized with any other code that
     * synchronizes on the same object.
     */
    public static Object imPushLock = new Object();
    /**
     * Receiver of incoming instant messages, set through setGotIMListener; processIM puts it into
     * the push map under "listener" and calls gotIM on it on the UI thread. When it is null,
     * messages are cached but no callback runs.
     */
    public IGotIMPushCallback gotImListener;

    /**
     * The boolean result becomes gotPush's "update" flag, which decides whether showNotification
     * is called. Cases that only break fall through to the final return true; types 7 and 11
     * return false; type 12 returns whether a cached message was updated; types 1 and 3 pass on
     * their handler's verdict.
     */
    private boolean handlePush(HashMap hm, Context context) {
        // An empty map or one without "pushType" does no work and still returns true; an unknown
        // type does the same.
        if (hm.size() > 0 && hm.containsKey("pushType")) {
            // The value must be boxed as an Integer; any other type throws ClassCastException,
            // which propagates up to the catch in gotPush.
            int type = (Integer) hm.get("pushType");
            Log.d("PushHandler", "addToDB() : PushType :: " + type);
            boolean transactionDone = false;
            switch (type) {
                // Counters are refreshed from the payload before the feed leaves the cache, so the
                // UI counts match the server values sent with the deletion.
                case 2: { // feed deleted
                    setFeedCounters(hm);
                    FeedsCache.getInstance().deleteFeed((String) hm.get("feedId"));
                    String category = (String) hm.get("category");
                    if (category != null && category.equals("T")) {
                        String task_id = (String) hm.get("task_id");
                    }
                    Log.d("PushService", "handleDeleteFeedPush - end -");
                    break;
                }
                // Counters are refreshed first; then a reply is removed from its parent comment's
                // childCommentList, or a top-level comment is deleted through FeedsCache. Any
                // exception, such as one raised when the feed is not cached and a parent_id is
                // given, is printed and the case still breaks and returns true.
                case 4: // comment deleted
                    try {
                        setFeedCounters(hm);
                        String feedId = (String) hm.get("feedId");
                        String commentId = (String) hm.get("id");
                        String parentCommentId;
                        if (hm.get("parent_id") != null) {
                            // Concatenating with "" accepts a number or a string, so an Integer 42
                            // becomes "42".
                            parentCommentId = "" + hm.get("parent_id");
                        } else {
                            // "-1" marks a comment with no parent, that is, one attached directly
                            // to the feed.
                            parentCommentId = "-1";
                        }
                        Feed feed = FeedsCache.getInstance().getFeed(feedId);
                        if (!parentCommentId.equals("-1")) {
                            Comment refComment = feed.getComment(parentCommentId);
                            if (refComment != null) {
                                refComment.childCommentList.remove(commentId);
                            }
                        } else {
                            FeedsCache.getInstance().deleteComment(feed, commentId);
                        }
                        // If deleting the comment removed the feed's last mention of the user, the
                        // feed is dropped from the mention list and the mention counter goes down
                        // by one.
                        if (feed != null && !Utility.checkForMentionInFeed(feed)) {
                            FeedsCache.getInstance().removeMentionFeed(feed);
                            // The guard keeps the counter from going below zero when a server
                            // count has already reset it.
                            if (Cache.mentionFeedCount != 0) {
                                Cache.mentionFeedCount--;
                            }
                            if (Cache.notifier != null) {
                                Cache.notifier.updateCounts();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    Log.d("PushService", "handleCommentDeletePush - end -");
                    break;
                // The like, with its reaction type, is recorded against the feed through
                // FeedsCache; failures are printed and ignored, so the case still returns true.
                case 5: { // feed liked
                    String feedId = (String) hm.get("feedId");
                    try {
                        FeedsCache.getInstance().addFeedLike((String) hm.get("feedId"), (String) hm.get("fromUser"),(String) hm.get("reaction_type"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    Log.d("PushService", "handleLikeFeedPush - end -");
                    break;
                }

                // Instant messages and typing indicators are handled by processIM, which always
                // returns false; any sound or notification for them is raised inside processIM
                // through vibrateOrPlaySound.
                case 7:  // IM message
                case 11: // IM typing text
                    return processIM(hm, type, context);

                // Presence of a colleague. "show" must parse as an int, so a missing or
                // non-numeric value throws before the cache is updated. The update itself is done
                // by handlePushPresence; gotPush separately handles the case where the presence is
                // the user's own.
                case 8: { // presence
                    String to = (String) hm.get("from");
                    int show = Integer.parseInt((String) hm.get("show"));
                    String status = (String) hm.get("status");
                    handlePushPresence(hm, context);
                }
                break;
                // Delivery acknowledgement for a chat message: "id" and "message_id" identify the
                // message and the "type" string is mapped by EngageMMessage.getAckStatus to an ack
                // level. In socket mode the queued outgoing transactions in PushQHandler are
                // updated; in HTTP fallback mode the conversation cache is updated instead.
                case 9: { // message acknowledgement status
                    String uid = (String) hm.get("id");
                    String from = (String) hm.get("type");
                    String msgID = (String) hm.get("message_id");
                    int ackType = EngageMMessage.getAckStatus(from);
                    String conversationID = null;
                    if (hm.containsKey("conversation_id")){
                        conversationID = (String) hm.get("conversation_id");
                    }
                    MAConversationCache cache = MAConversationCache.getInstance();
                    MTransaction transaction = null;
                    if (!Cache.isHTTPFallback) {
                        // The message counts as identified when "id" is non-blank and not "0"
                        // (except for ack level 3), or when "message_id" is non-blank and not "0".
                        // For example, id "0" with message_id "abc" still qualifies through
                        // message_id.
                        if ((uid != null && uid.trim().length() > 0 && !uid.equalsIgnoreCase("0") && ackType != 3) || (msgID != null && msgID.trim().length() > 0 && !msgID.equalsIgnoreCase("0"))) {
                            transaction = PushQHandler.updateAckTranscationWithMessageId(uid, ackType, msgID);
                            // While the app is in the background, the acknowledged message is
                            // written to the local database so that the stored copy keeps the new
                            // status; this is skipped when Engage.autoDestruct is set.
                            if (Utility.isAppInBG(context) && conversationID != null) {
                                MConversation conversation = MAConversationCache.getInstance().getConversationFromMaster(conversationID);
                                if (conversation != null) {
                                    // The message is looked up by "id" first and by "message_id"
                                    // only when the first lookup finds nothing.
                                    EngageMMessage tmpMsg = (EngageMMessage) conversation.getMessageById(uid);
                                    if (tmpMsg == null) {
                                        tmpMsg = (EngageMMessage) conversation.getMessageById(msgID);
                                    }
                                    if (tmpMsg != null && !Engage.autoDestruct) {
                                        Utility.addMessageToDB(tmpMsg, conversationID, context);
                                    }
                                }
                            }
                        } else {
                            // Without a usable message id, the ack applies to every queued
                            // transaction of the conversation; a blank id or "-1" skips this.
                            if (conversationID != null && conversationID.trim().length() > 0 && !conversationID.equals("-1")) {
                                PushQHandler.updateAckTranscationsWithConversationId(conversationID, ackType);
                            }
                        }
                    } else {
                        if ((uid != null && uid.trim().length() > 0 && !uid.equalsIgnoreCase("0") && ackType != 3) || (msgID != null && msgID.trim().length() > 0 && !msgID.equalsIgnoreCase("0"))) {
                            cache.updateAckTranscationWithMessageId(uid, ackType, conversationID,msgID);
                        }
                    }
                    // transaction can be non-null only in socket mode with an identified message.
                    // Ack level 1 or 3, or level 2 in a group conversation, removes the queued
                    // entry; every other case records the ack in the conversation cache through
                    // markAck.
                    if (transaction != null && (ackType == 1 || ackType == 3 || (ackType == 2 && ((EngageMMessage) transaction.extraInfo).conv.isGroup))) {
                        PushQHandler.removeWithMessageId(uid, msgID);
                    } else {
                        cache.markAck(uid, msgID, ackType, conversationID);
                    }
                }
                break;
                // Marking a conversation as read is handled by handleConvMarkAsRead.
                case 10: { // conversation marked as read
                    handleConvMarkAsRead(hm, context);
                }
                break;

                // Acknowledgement of an important message: "to" names the conversation, "from"
                // names who acknowledged, "msgID" names the message and "count" gives the new
                // acknowledgement count. The in-memory message is updated first and the database
                // row afterwards; the returned transactionDone tells gotPush whether to notify.
                case 12: { // important message acknowledged
                    // Concatenation turns a missing "to" into the text "null", which passes the
                    // non-empty check below and is used as the conversation id.
                    String from = "" + hm.get("to");
                    String sender = (String) hm.get("from");
                    String message_id = (String) hm.get("msgID");
                    // Trimmed here because Integer.parseInt rejects surrounding spaces; a missing
                    // "count" becomes "null" and fails to parse.
                    String messageAckCount = ("" + hm.get("count")).trim();
                    ContentValues cv = new ContentValues();

                    if (from != null && from.length() != 0) {
                        MConversation conversation = MAConversationCache.getInstance().getConversationFromMaster(from);
                        EngageMMessage message = null;
                        if (conversation != null) {
                            message = (EngageMMessage) conversation.getMessageById(message_id);
                            if (message != null && messageAckCount != null && messageAckCount.length() != 0) {
                                message.messageAckCount = Integer.parseInt(messageAckCount);
                                // Stored in seconds since the epoch, not milliseconds.
                                message.lastTimeMsgAcked =  (System.currentTimeMillis()/1000);
                                // Only the user's own acknowledgement marks the message as
                                // acknowledged and replaces its text with the "body" sent in the
                                // push.
                                if (sender.equals(Engage.felixId)) {
                                    message.haveIAcked = true;
                                    message.data = ("" + hm.get("body")).trim().getBytes();

                                    // pushAckMsgIdTable records messages whose own acknowledgement
                                    // has already been counted, so a repeated push for the same
                                    // message cannot lower importantMessageCount twice.
                                    if(message.messageAckType == 1 && !Cache.pushAckMsgIdTable.containsKey(message.id)) {
                                        Log.e("Push Handler", "count reduce");
                                        Cache.pushAckMsgIdTable.put(message.id, message);
                                        conversation.importantMessageCount--;
                                        // When no unacknowledged important message is left, the
                                        // conversation leaves both important lists and is added to
                                        // the normal conversation list unless it is already there.
                                        if(conversation.importantMessageCount <= 0) {
                                            conversation.hasImportantMessage = 0;
                                            MAConversationCache.importnatConvList.remove(conversation.id);
                                            MAConversationCache.unreadImportnatConvList.remove(conversation.id);
                                            if(!MAConversationCache.convList.contains(conversation))
                                                MAConversationCache.convList.add(conversation);
                                        }
                                    }
                                }
                                // The bubble layout depends on the acknowledgement state, so both
                                // bubble types are recomputed after the change.
                                UiUtility.setAttachmentBubbleType(message);
                                UiUtility.setNormalMessageBubbleType(message);
                                // Set only when the message was found in the cached conversation,
                                // so an ack for a message that is not in memory returns false and
                                // causes no notification.
                                transactionDone = true;
                            }
                        }
                        // Database side of the same update: for the user's own ack the flag and
                        // the new body are written, with the body encrypted by Crypto.dbEncrypt
                        // before it is stored.
                        try {
                            if (sender.equals(Engage.felixId)) {
                                cv.put("have_i_acked", 1);
                                Crypto crypto = new Crypto(context);
                                cv.put("data", crypto.dbEncrypt(("" + hm.get("body")).trim().getBytes()));
                            }
                            cv.put("workflow_participants_count", Integer.parseInt(messageAckCount));

                            // For messages of ack type 3 that the user has acknowledged, the
                            // stored row is deleted and the method returns at once, skipping the
                            // count update below; type 0 changes nothing here.
                            if (sender.equals(Engage.felixId)&& message != null && message.haveIAcked){
                                switch (message.messageAckType){
                                    case 0:
                                        break;

                                    case 3:
                                        Utility.deleteSingleMessagesFromDB(from, context, message_id);
                                        return transactionDone;
                                }
                            }
                            // Own acknowledgements go through checkForDeleteTypeMessage;
                            // acknowledgements by others only update the stored count, carried in
                            // cv.
                            if (sender.equals(Engage.felixId)){
                                Utility.checkForDeleteTypeMessage(from, context, message_id);
                            }else{
                                Utility.updateAckCountOrSelfAck(from, context, message_id, cv);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return transactionDone;
                }

                // New feed; handleNewFeedPush returns false only when the team filter rejects the
                // feed.
                case 1: { // new feed
                    return handleNewFeedPush(hm, context);
                }

                // New comment; the handler's result decides whether a notification is shown.
                case 3: { // new comment
                    return handleNewCommentPush(hm, context);
                }

                // A feed left the what's-new list: the list and counters are updated first, then
                // the feed's unread flags in the local database.
                case 13: { // feed removed from what's new
                    String feedID = (String) hm.get("feedId");
                    FeedsCache.getInstance().removeWhatsNewFeed(feedID,hm);

                    setFeedCounters(hm);
                    if (Cache.notifier != null) {
                        Cache.notifier.updateCounts();
                    }

                    if (feedID != null) {
                        Feed feed = FeedsCache.getInstance().getFeed(feedID);
                        if (feed != null) {
                            boolean isPrimary = false;
                            boolean isSecondary = false;
                            boolean isMention = false;
                            boolean isMyDM = false;
                            // The kind of unread flag depends on the cached feed's statusType: 1
                            // is primary, 2 secondary and 3 a direct message; for 0 the flags come
                            // from the payload.
                            switch (feed.statusType) {
                                case 0:
                                    // A missing key becomes "null" by concatenation and so counts
                                    // as "N"; for example isPrimary "Y" alone gives isPrimary true
                                    // and the other two false.
                                    if (hm.containsKey("isPrimary") || hm.containsKey("isSecondary") || hm.containsKey("isPrivateMessage")) {
                                        isPrimary = ("" + hm.get("isPrimary")).equals("Y");
                                        isSecondary = ("" + hm.get("isSecondary")).equals("Y");
                                        isMyDM = ("" + hm.get("isPrivateMessage")).equals("Y");
                                    }
                                    break;
                                case 1:
                                    isPrimary = true;
                                    break;
                                case 2:
                                    isSecondary = true;
                                    break;
                                case 3:
                                    isMyDM = true;
                                    break;
                            }
                            // The mention flag always comes from the payload, whatever the
                            // statusType.
                            if (hm.containsKey("isMention")) {
                                isMention = ("" + hm.get("isMention")).equals("Y");
                            }
                            Utility.updateUnreadFeedInDB(feedID, isPrimary, isSecondary, isMention, isMyDM);
                        }
                    }
                }
                break;

                // The what's-new list was cleared; the database flags are updated only when the
                // payload says which lists are affected.
                case 14: { // what's new cleared
                    FeedsCache.getInstance().emptyWhatsNewFeeds(hm);

                    setFeedCounters(hm);
                    if (Cache.notifier != null) {
                        Cache.notifier.updateCounts();
                    }
                    if (hm.containsKey("isPrimary") || hm.containsKey("isSecondary") || hm.containsKey("isMention")) {
                        boolean isPrimary = ("" + hm.get("isPrimary")).equals("Y");
                        boolean isSecondary = ("" + hm.get("isSecondary")).equals("Y");
                        boolean isMention = ("" + hm.get("isMention")).equals("Y");
                        Utility.updateAllUnreadFeedInDB(isPrimary, isSecondary, isMention);
                    }
                }
                break;

            }
        }
        // Reached by every case that breaks and by unknown or missing push types, so those pushes
        // leave notification to gotPush.
        return true;
    }

    /**
     * Applies the "attachmentsList" entries of a feed or comment push: each entry with action
     * "add" builds and stores an Attachment and each entry with "delete" removes one by id.
     * commentId "-1" targets the feed itself. Both new-feed and new-comment handlers call it after
     * their main work.
     */
    private void addDeleteAttachments(HashMap hm, String feedId, String commentId) {
        Log.d("PushService", "addDeleteAttachments - begin -" + hm);
        if (hm.get("attachmentsList") != null) {
            ArrayList<HashMap> attachmentsList = (ArrayList<HashMap>) hm.get("attachmentsList");
            int count = attachmentsList.size();
            String act = null, id = null, fileName = null, shortUrl = null, previewUrl = null;
            if (count > 0) {
                // The loop sits inside one try block, so the first failing entry, such as a
                // non-numeric size, stops all later entries from being applied.
                try {
                    for (int i = 0; i < count; i++) {
                        HashMap attachmentMap = attachmentsList.get(i);
                        if (attachmentMap != null) {
                            act = (String) attachmentMap.get("action");
                            int size = 0;
                            if (attachmentMap.containsKey("size")) {
                                size = Integer.parseInt((String) attachmentMap.get("size"));
                            }
                            // Added attachments are stamped with the current time in milliseconds
                            // because the push carries no creation time.
                            if ("add".equalsIgnoreCase(act)) {
                                fileName = Utility.decodeUnicode((String) attachmentMap.get("fileName"));
                                id = (String) attachmentMap.get("id");
                                shortUrl = (String) attachmentMap.get("shortUrl");
                                long ts = System.currentTimeMillis();
                                Attachment attach = new Attachment(id, feedId, commentId, fileName, size, shortUrl, ts);
                                // "previewURL2" is preferred for the large preview; "previewURL",
                                // when present, always becomes the small preview. With both keys,
                                // previewURL is the HD form of previewURL2 and smallPreviewURL the
                                // HD form of previewURL.
                                if (attachmentMap.containsKey("previewURL2")) {
                                    previewUrl = (String) attachmentMap.get("previewURL2");
                                    attach.previewURL = Utility.convertToHDImage(previewUrl);
                                } else if (attachmentMap.containsKey("previewURL")) {
                                    previewUrl = (String) attachmentMap.get("previewURL");
                                    attach.previewURL = Utility.convertToHDImage(previewUrl);
                                }
                                if (attachmentMap.containsKey("previewURL")) {
                                    previewUrl = (String) attachmentMap.get("previewURL");
                                    attach.smallPreviewURL = Utility.convertToHDImage(previewUrl);
                                }
                                if (attachmentMap.containsKey("repositoryType")) {
                                    attach.repositoryType = (String) attachmentMap.get("repositoryType");
                                    // An empty repository type is stored as null, and such
                                    // attachments use their short URL as the preview image.
                                    if (attach.repositoryType != null && attach.repositoryType.length() == 0) {
                                        attach.repositoryType = null;
                                        if (attachmentMap.containsKey("shortUrl")) {
                                            // Concatenation turns a missing value into the text
                                            // "null", which is why that string is rejected
                                            // explicitly.
                                            String shortURL = "" + attachmentMap.get("shortUrl");
                                            if (shortURL != null && shortURL.length() != 0 && !shortURL.equalsIgnoreCase("null")) {
                                                attach.previewURL = Utility.convertToHDImage(shortURL);
                                            }
                                        }
                                        // When the storage location matches this provider and an
                                        // mlink exists, the attachment id is replaced by the
                                        // Base64-decoded last path segment of an mlink that
                                        // contains "/mlink/file".
                                        if(EngageApp.baseAppIntsance != null && EngageApp.baseAppIntsance.get () != null && Utility.getStorageLocation(EngageApp.baseAppIntsance.get ()).equals("Box") && attachmentMap.containsKey("mlink")){
                                            String url = "" + attachmentMap.get("mlink");
                                            if (url != null && !url.equalsIgnoreCase("null") && url.contains("/mlink/file")){
                                                attach.id = Utility.getBase64DecodedString(url.substring(url.lastIndexOf('/') + 1, url.length()));
                                            }
                                        }

                                    }
                                }
                                if (attachmentMap.containsKey("videoURLMobile")) {
                                    attach.videoURLMobile = (String) attachmentMap.get("videoURLMobile");
                                }
                                if (attachmentMap.containsKey("contentType")) {
                                    attach.contentType = (String) attachmentMap.get("contentType");
                                }

                                // "-1" is the sentinel for a feed-level attachment; any other
                                // value is treated as a comment id.
                                if (commentId.equals("-1")) {
                                    FeedsCache.getInstance().addAttachmentToFeed(attach, feedId);
                                } else {
                                    FeedsCache.getInstance().addAttachmentToComment(attach, feedId, commentId);
                                }
                            } else if ("delete".equalsIgnoreCase(act)) {
                                // Deletion uses the same feed and comment ids, so feed attachments
                                // are deleted with comment id "-1".
                                FeedsCache.getInstance().deleteAttachment(feedId, commentId, (String) attachmentMap.get("id"));
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        Log.d("PushService", "addDeleteAttachments - end -");
    }

    /**
     * After a comment arrives, moves the commented feed into the unread list it belongs to, unless
     * it is already there or the comment is the user's own. Counters are refreshed from the
     * payload only when the feed is actually added.
     */
    private void handleFeedCountForAdd(HashMap hm) {
        Log.d("PushService", "handleFeedCountForAdd - START");
        Feed feed = FeedsCache.getInstance().getFeed((String) hm.get("feedId"));
        if (feed != null) {
            Log.d("PushService", "handleFeedCountForAdd - feed" + feed.id);

            // Direct messages have their own unread list, separate from what's-new.
            if (feed instanceof DirectMessage) {
                if (!FeedsCache.getInstance().checkIfUnreadDirectMessage(feed.feedId) && !Engage.felixId.equals((String) hm.get("fromUser"))) {
                    {
                        setFeedCounters(hm);
                        FeedsCache.getInstance().addUnreadDirectMessage((DirectMessage) feed, 0);
                    }
                }
            } else if (!FeedsCache.getInstance().checkIfWhatsNewFeed(feed.feedId)
                    && !Engage.felixId.equals((String) hm.get("fromUser"))) {
                setFeedCounters(hm);
                FeedsCache.getInstance().addwhatsNewFeed(feed, 0);
            }
            Log.d("PushService", "handleFeedCountForAdd - whats new count " + Cache.feedUnreadCount);
            // The notifier is refreshed whenever the feed is cached, even if nothing was added.
            if (Cache.notifier != null) {
                Cache.notifier.updateCounts();
            }
        }
        Log.d("PushService", "handleFeedCountForAdd - END");
    }

    /**
     * Stores a new comment and returns true when a notification should follow. Internally "update"
     * means "do not notify": it is set by an exception, by a feed that is not cached, or by a
     * system alert post, and cleared by a popup alert id. The result is its negation.
     */
    private boolean handleNewCommentPush(HashMap hm, Context context) {
        boolean update;
        // Only the first attachment's action is examined to tell a new comment from an attachment
        // change.
        ArrayList attachList = (ArrayList) hm.get("attachmentsList");
        HashMap hmAtt = null;
        if(attachList != null && attachList.size() > 0) {
            hmAtt = (HashMap) attachList.get(0);
        }
        // Counters are refreshed before the team filter, so the counts still change for comments
        // that are filtered out.
        setFeedCounters(hm);
        // With the team filter enabled and a non-empty team selection that lacks this
        // conversation, the comment is neither stored nor notified.
        if(Engage.isFeedTeamFilterEnable && !Cache.selectedFilterTeam.contains("" + hm.get("conversationId"))
                && !Cache.selectedFilterTeam.isEmpty() && !Cache.selectedFilterTeam.isEmpty()){
                return false;
        }
        update = false;
        String id = (String) hm.get("feedId");
        String cid = (String) hm.get("id"); //COMMENT ID

        Feed feed = null;

        // A feed id of "-1" skips the bookkeeping below and leaves feed null.
        if (!"-1".equals(id)) {
            if(FeedsCache.unreadFeedsList.containsKey(id)){
                FeedsCache.unreadFeedsList.remove(id);
            }

            feed = FeedsCache.getInstance().getFeed(id);
            if(feed !=null) {
                // The comment push may move the feed into a list; when both flags are "Y",
                // secondary wins because it is applied last.
                if (hm.containsKey("isPrimary") || hm.containsKey("isSecondary")) {
                    boolean isPrimary = ("" + hm.get("isPrimary")).equals("Y");
                    boolean isSecondary = ("" + hm.get("isSecondary")).equals("Y");
                    if (isPrimary)
                        feed.statusType = 1;
                    if (isSecondary)
                        feed.statusType = 2;
                }
            }
            // pushFeedsIdTable maps each feed id to the comment ids already seen through push; the
            // new comment id is appended once.
            Vector<String> listOfCommentsIds = FeedsCache.pushFeedsIdTable.get(id);
            if (listOfCommentsIds == null) {
                listOfCommentsIds = new Vector<String>();
            }
            boolean handled = false;
            for (int i = 0; i < listOfCommentsIds.size(); i++) {
                String commentId = listOfCommentsIds.get(i);
                if (commentId.equals(cid)) { //If Comment is handled by C2DM
                    handled = true;
                    break;
                }
            }
            // remember the comment so a repeated push is known
            if (!handled) {
                listOfCommentsIds.add(cid);
                FeedsCache.pushFeedsIdTable.put(id, listOfCommentsIds);
            }
        }
        boolean isSystemFeed = false;
        try {
            String fromUserId;
            String name;

            // Mention tags have the form "@[a][b](c)", where the first two groups contain no ']'
            // and the third no space or ')'. Several tags are separated by '|'. For each segment
            // only the first match is used; "@[a][b](c)" leads to processMentionTags("a", "@b",
            // "c").
            if (hm.containsKey("comment_mention_tag") && hm.get("comment_mention_tag") != null) {
                String commentTag = (String) hm.get("comment_mention_tag");
                // Define the regular expression pattern to extract the information
                Pattern patterns = Pattern.compile("@\\[([^\\]]+)\\]\\[([^\\]]+)\\]\\(([^ \\)]+)\\)");
                if(commentTag.contains("|")){
                    String[] commentTagsStr = commentTag.split("\\|");
                    for(String strTag: commentTagsStr){
                        Matcher matcher = patterns.matcher(strTag);
                        if (matcher.find()) {
                            UiUtility.processMentionTags(matcher.group(1), "@" + matcher.group(2), matcher.group(3));
                        }
                    }
                } else {
                    Matcher matcher = patterns.matcher(commentTag);
                    if (matcher.find()) {
                        UiUtility.processMentionTags(matcher.group(1), "@" + matcher.group(2), matcher.group(3));
                    }
                }
            }


            // A first attachment with an action other than "add" means the push only changes
            // attachments, so no comment is inserted.
            if (hmAtt != null && !"add".equalsIgnoreCase((String) hmAtt.get("action"))) {
                update = false;
            } else {
                name = (String) hm.get("from_user_name");
                if (name == null || name.trim().length() == 0) {
                    name = "Unknown";
                }

                // A poll response: the poll is updated, flagged by whether the voter is the
                // current user, and the response is inserted as a comment.
                if (hm.get("category") != null && ((String) hm.get("category")).trim().equals("O")) {
                    FeedsCache.getInstance().updatePoll(id, (String) hm.get("response"), Engage.felixId.equals((String) hm.get("fromUser")));
                    FeedsCache.getInstance().insertComment(hm, name, 0);
                }

                // Quiz and survey comments: a system comment from another user puts that user's
                // name first in quizUserNameList. The comment is inserted only for test quizzes,
                // and for the user's own comment the method returns true at once, skipping the
                // flags, attachments and alert handling below.
                if (feed != null && hm.get("category") != null && hm.get("fromUser") != null
                        && (((String) hm.get("category")).trim().equals("QZ") || ((String) hm.get("category")).trim().equals("SU"))) {
                    fromUserId = "" + hm.get("fromUser");
                    if (!fromUserId.equalsIgnoreCase("0") && !fromUserId.equalsIgnoreCase(Engage.felixId)) {
                        boolean isSystem = false;
                        if (hm.containsKey("isSystem")) {
                            isSystem = ((String) hm.get("isSystem")).equalsIgnoreCase("Y");
                        }
                        if (isSystem) {
                            feed.quizUserNameList.add(0, name);
                        }
                    }

                    if (Utility.isTestQuiz(feed)) {
                        FeedsCache.getInstance().insertComment(hm, name, 0);
                        Log.d("PushService", "handleNewCommentPush - Comment inserted for test quiz");
                    }
                    handleFeedCountForAdd(hm);
                    if (fromUserId.equalsIgnoreCase(Engage.felixId)) {
                        return true;
                    }
                } else {
                    // forwarded comment: update the recipients of the direct message
                    boolean isSystem = false;
                    // A comment that carries "to_users_list" updates the recipients of the direct
                    // message it belongs to.
                    if (hm.containsKey("to_users_list")) {
                        DirectMessage dm = (DirectMessage)FeedsCache.getInstance().getFeed(id);
                        if (dm != null) {
                            Vector<String> toUserIDList = Utility.decodeString((String) hm.get("to_users_list"), ",");

                            ArrayList<String> hashSet = new ArrayList<>();
                            StringBuffer toUserIDStr = new StringBuffer();
                            StringBuffer toUserNameStr = new StringBuffer();
                            EngageUser user;
                            if (toUserIDList != null || toUserIDList.size() > 0) {
                                for (int i = 0; i < toUserIDList.size(); i++) {
                                    String userId = toUserIDList.get(i);
                                    // With more than one recipient the sender is dropped, and
                                    // duplicates are skipped. For the list "5,7,5" with sender
                                    // "5", only "7" is kept.
                                    if (toUserIDList.size() > 1 && userId.equals(dm.fromUserId)) {
                                        continue;
                                    }
                                    if (!hashSet.contains(userId)) {
                                        hashSet.add(userId);
                                        toUserIDStr.append(userId);
                                        user = MAColleaguesCache.getInstance().getColleague(userId);
                                        if (user != null) {
                                            // The name comes from the colleague cache; a user who
                                            // is not cached shows "Unknown", or the user's own
                                            // full name when the id is their own.
                                            toUserNameStr.append(user.name);
                                        } else if (!userId.equals(Engage.felixId)) {
                                            toUserNameStr.append("Unknown");
                                        } else {
                                            toUserNameStr.append(Engage.myFullName);
                                        }

                                        // i is always below the size here, so a separator follows
                                        // every entry and the strings end with a comma, for
                                        // example "7,".
                                        if (i < toUserIDList.size()) {
                                            toUserNameStr.append(",");
                                            toUserIDStr.append(",");
                                        }
                                        // A user who is not cached is added as an "Unknown"
                                        // placeholder and a details request is sent, so a later
                                        // response can fill in the name.
                                        if (user == null) {
                                            user = new EngageUser(userId,"Unknown");
                                            MAColleaguesCache.addColleaguetoMasterAll(user);
                                            Utility.sendColleagueDetailsRequest(user);
                                        }
                                    }
                                }
                            }
                            hashSet.clear();
                            if (toUserNameStr.length() > 0) {
                                dm.addUserNameToList(toUserNameStr.toString());
                            }
                            if (toUserIDStr.length() > 0) {
                                dm.setUserIDList(toUserIDStr.toString());
                            }
                        }
                    }

                    // Alert posts, marked by a popup alert id or is_post_alert "true": the icon
                    // style is converted into "class:background:colour".
                    if (hm.containsKey("mobile_popup_alert_id")||((""+hm.get("is_post_alert")).equals("true"))) {
                        if (hm.containsKey("icon_properties")){
                            String iconProp = "";
                            iconProp = (String) hm.get("icon_properties");
                            if (iconProp != null && !iconProp.isEmpty()){
                                // The payload uses "=>" between keys and values; replacing it with
                                // ":" lets JSONObject parse it.
                                iconProp = Utility.decodeTags(iconProp).replaceAll("=>",":");
                                StringBuilder iconProps = new StringBuilder();
                                try {
                                    JSONObject jsonObject = new JSONObject(iconProp);
                                    // Spaces and hyphens in the class become underscores, and
                                    // colours are added only when they are not already "#" hex
                                    // values. For example {"class":"a
                                    // b-c","background-color":"#fff","color":"#000"} gives
                                    // "a_b_c::".
                                    iconProps.append(jsonObject.getString("class").replaceAll(" ","_").replaceAll("-","_"));
                                    iconProps.append(":");
                                    String bgColor = jsonObject.getString("background-color");
                                    if (!bgColor.startsWith("#")){
                                        iconProps.append(UiUtility.getHexColorValueFromRGB(bgColor));
                                    }
                                    iconProps.append(":");
                                    String htmlColor = jsonObject.getString("color");
                                    if (!htmlColor.startsWith("#")){
                                        iconProps.append(UiUtility.getHexColorValueFromRGB(htmlColor));
                                    }
                                    hm.put("iconProperties",iconProps.toString());

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (hm.containsKey("isSystem")) {
                            isSystem = ("" + hm.get("isSystem")).equals("Y");
                        }

                        // System alert comments are not inserted; isSystemFeed instead makes the
                        // final result suppress the notification when is_post_alert is "true".
                        if (isSystem) {
                            isSystemFeed = true;
                        } else {
                            FeedsCache.getInstance().insertComment(hm, name, 0);
                        }
                    } else {
                        FeedsCache.getInstance().insertComment(hm, name, 0);
                    }
                    Log.d("PushService", "handleNewCommentPush - Comment inserted");
                    handleFeedCountForAdd(hm);
                }

                // When the user is viewing this very feed's details, the feed stays read;
                // otherwise it is marked unseen. Both paths clear the updating flag.
                if(PulsePreferencesUtility.INSTANCE.get(context).getBoolean("in_details_view",false) && id.equals(Utility.getFeedDetailsId())){
                    FeedsCache.unreadFeedsList.remove(id);
                    FeedsCache.getInstance().updateIsUpdatingFlag("" + id, false);
                    FeedsCache.getInstance().updateIsUnseenFlag("" + id, false);
                }   else {
                    FeedsCache.getInstance().updateIsUpdatingFlag("" + id, false);
                    FeedsCache.getInstance().updateIsUnseenFlag("" + id, true);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            update = true;
        }

        // If the feed still is not cached, a what's-new refresh is flagged and update stays true,
        // so no notification is shown for a comment on an unknown feed.
        FeedsCache instance = FeedsCache.getInstance();
        Feed f = instance.getFeed((String) hm.get("feedId"));
        if (f == null) {
            Cache.isWhatsNewRequestSent = true;
            update = true;
        }
        // The user's own comments clear the refresh flag, even when it was just set above.
        if(Engage.felixId.equals((String) hm.get("fromUser"))){
            Cache.isWhatsNewRequestSent = false;
        }
        // Attachment changes are applied after the comment, with the comment id as target.
        addDeleteAttachments(hm, (String) hm.get("feedId"), (String) hm.get("id"));

        // A non-empty popup alert id is stored for display and forces a notification, overriding
        // every earlier reason to suppress one.
        if(hm.get("mobile_popup_alert_id") != null){
            String alertId = (String) hm.get("mobile_popup_alert_id");
            if(alertId != null && !alertId.isEmpty()){
                Cache.alertPostID = alertId;
                update = false;
            }
        } else if(("" + hm.get("is_post_alert")).equals("true") && isSystemFeed){
            update = true;
        }
        Log.d("PushService", "handleNewCommentPush - end -" + update);
        return !update;
    }

    /**
     * Builds the feed object for a new-feed push and adds it to the caches. An LST push with an
     * empty category becomes a DirectMessage; type ALL or category GR or E becomes an AppMessage;
     * anything else becomes a plain Feed with team, wall, poll, event and quiz handling. Returns
     * false only when the team filter rejects the feed; exceptions are printed and attachments are
     * still processed.
     */
    private boolean handleNewFeedPush(HashMap hm, Context context) {
        Log.d("PushHandler", "handleNewFeedPush - START -");
        if(Engage.isFeedTeamFilterEnable){
            String convId = "" + hm.get("conversationId");
            // Unlike the comment handler, an empty selection or an empty conversation id lets the
            // feed through.
            if(!convId.isEmpty() && !Cache.selectedFilterTeam.isEmpty()) {
                if (!Cache.selectedFilterTeam.contains(convId)) {
                    return false;
                }
            }
        }
        // A feed already seen through push is only logged; processing continues.
        if (FeedsCache.pushFeedsIdTable.containsKey((String) hm.get("feedId"))) {
            if (hm.get("category") != null) {
                if (!((String) hm.get("category")).trim().equals("V")) {
                    Log.d("PushHandler", "handleNewFeedPush - Handled by C2DM other than event -- -");
                }
            } else {
                Log.d("PushHandler", "handleNewFeedPush - Handled by C2DM -");
            }
        }
        String name = null;
        String id = null, type = null, to = null;
        String msg = "";
        String feedMessageTitle = "";
        String conversationId = null, category, platform = null, fileconversationName = null, userImageUrl;
        String conversationName = "";
        Project fileConversation = null;
        String detailsURL = null, fromUserId = null;
        String toUserName = "";

        String strDesc;
        boolean isUnseen = true;
        boolean isAcknowledge = false;
        boolean isAckRequired = false;

        ArrayList<String> gifList  = new ArrayList<String>();
        boolean isBoostPostDM = false;
        String currentLanguageCode = "";

        ArrayList attachList = (ArrayList) hm.get("attachmentsList");
        HashMap hmAtt = null;
        if(attachList != null && attachList.size() > 0) {
            hmAtt = (HashMap) attachList.get(0);
        }
        try {
            // The feed is built only when there is no attachment or the first attachment is being
            // added.
            if (hmAtt == null || "add".equalsIgnoreCase((String)hmAtt.get("action"))) {
                id = (String) hm.get("feedId");
                type = (String) hm.get("type");

                String mime_type = "";
                if(hm.containsKey("msg_content_type"))
                    mime_type = (String) hm.get("msg_content_type");

                boolean showForward = false;
                if(hm.containsKey("shared_in_conversations")){
                    showForward = ((String) hm.get("shared_in_conversations")).equals("true");
                }

                String subject = "";
                if(hm.containsKey("subject"))
                    subject = (String)hm.get("subject");

                String content_url = "";
                if(hm.containsKey("message_content_url"))
                    content_url = (String)hm.get("message_content_url");

                // Resolves the team name. For GRP, ALL and LST feeds the order is the cached team
                // name, then the push's FolderName, then the company label for the intranet
                // conversation, and finally "Unknown" together with a team details request. Other
                // types use FolderName or an empty string.
                if (hm.get("conversationId") != null) {
                    conversationId = (String) hm.get("conversationId");
                    fileConversation = MATeamsCache.getInstance().getProject(conversationId);
                    // FolderName is only consulted when the push carries attachments.
                    if (hmAtt != null) {
                        fileconversationName = (String) hm.get("FolderName");
                    } else {
                        fileconversationName = "";
                    }
                    if (("GRP".equalsIgnoreCase(type) || "ALL".equalsIgnoreCase(type) || "LST".equalsIgnoreCase(type))
                            && conversationId != null) {
                        conversationName = fileConversation != null ? fileConversation.name : null;
                        if (conversationName == null) {
                            if (fileconversationName == null || fileconversationName.length() == 0) {
                                if (conversationId.equals(ConfigurationCache.IntranetConvId)) {
                                    conversationName = ConfigurationCache.CompanyInfoLabelName;
                                } else {
                                    // unknown team: request its details
                                    if (PushService.getPushService() != null) {
                                        Project project = new Project(conversationId, "Unknown");
                                        RequestUtility.sendTeamDetailsRequest(PushService.getPushService(),
                                                project, PushService.getPushService(), false);
                                    }
                                    conversationName = "Unknown";
                                }
                            } else {
                                conversationName = fileconversationName;
                            }
                        }
                    } else {
                        conversationName = fileconversationName;
                    }
                } else {
                    fileConversation = null;
                    conversationName = "";
                    conversationId = "";
                }

                category = (String) hm.get("category");
                userImageUrl = "";
                if(hm.get("from_user_photo_medium") != null && ((String)hm.get("from_user_photo_medium")).trim().length() > 0){
                    userImageUrl = (String) hm.get("from_user_photo_medium");
                    if(userImageUrl != null && userImageUrl.trim().length() != 0) {
                        userImageUrl = Utility.convertToHDImage(userImageUrl);
                    }
                }

                EngageUser user1 = MAColleaguesCache.getInstance().getColleague((String) hm.get("fromUser"));
                // For categories other than "Z", a changed sender photo updates the cached user,
                // drops the cached bitmap and rewrites the image URLs of that user's feeds on a
                // background thread.
                if(category ==  null || !category.equals("Z")) {
                    if (user1 != null && (user1.imageUrl == null || !user1.imageUrl.equals(userImageUrl))) {
                        user1.imageUrl = userImageUrl;
                        user1.profileImage = null;
                        new Thread() {
                            @Override
                            public void run() {
                                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                                FeedsCache.getInstance().updateFeedImageUrl(user1);
                            }
                        }.start();
                    }
                }
                // The sender's name is the user's own full name for their own posts; otherwise it
                // is the decoded from_user_name, falling back to the cached name. Note that
                // fromUserId comes from "from" for others but from the cached user for self.
                if(user1 != null && user1.id.equals(Engage.felixId)){
                    name =  Engage.myFullName;
                    fromUserId = user1.id;
                }else {
                    name = Utility.decodeUnicode((String) hm.get("from_user_name"));
                    if(user1 !=null && (name==null  || name.isEmpty())){
                        name = user1.name;
                    }
                    fromUserId = (String) hm.get("from");
                }
                if(name == null || name.trim().length() == 0) {
                    name = "Unknown";
                }

                // A PRV feed is stored as a WAL feed marked private; a GRP feed takes its privacy
                // from the cached team.
                String privateFeed = "N";
                if(type != null && type.trim().length() > 0){
                    if(type.equalsIgnoreCase("PRV")){
                        type = "WAL";
                        privateFeed = "Y";
                    } else if(type.equalsIgnoreCase("GRP") && conversationId.trim().length() > 0 && fileConversation != null){
                        privateFeed = fileConversation.isPrivate ? "Y" : "N";
                    }
                }
                // The recipient's name comes from the payload and also renames the cached user.
                // The user's own full name is used for self, a localized "unknown" when the name
                // is missing, and null for recipient id "-1".
                String toUserId = "";
                if(hm.get("to") != null && ((String) hm.get("to")).trim().length() > 0) {
                    toUserId = (String) hm.get("to");
                    EngageUser toUser = MAColleaguesCache.getInstance().getColleague(toUserId);

                    toUserName = Utility.decodeUnicode((String) hm.get("to_user_name"));
                    if((toUser != null) && toUser.id.equals(Engage.felixId))
                    {
                        toUserName = Engage.myFullName;
                    }
                    if(toUserName == null || toUserName.trim().length() == 0) {
                        toUserName = context.getString(R.string.unknown);
                    } else {
                        if(toUser != null) {
                            toUser.name = Utility.decodeUnicode(toUserName);
                        }
                    }
                    if ( toUserId.equalsIgnoreCase("-1")){
                        toUserName = null;
                    }

                    // An unknown recipient is cached as a placeholder and a details request is
                    // sent.
                    if(toUser == null && toUserName != null && toUserName.equalsIgnoreCase(context.getString(R.string.unknown)) ){
                        toUser = new EngageUser(toUserId, toUserName);
                        MAColleaguesCache.addColleaguetoMasterAll(toUser);
                        Utility.sendColleagueDetailsRequest(toUser);
                    }
                }


                String msgText = (hm.get("msgText") != null && ((String) hm.get("msgText")).trim().length() > 0) ? Utility.decodeArrowTags((String) hm.get("msgText")) : "";

                if (hm.get("is_boost_post_dm") != null) {
                    isBoostPostDM = ("" + hm.get("is_boost_post_dm")).equals("true");
                }

                String originalImageUrl = (hm.get("imageUrl") != null && ((String) hm.get("imageUrl")).trim().length() > 0 ) ? (String) hm.get("imageUrl") : "";
                if(originalImageUrl != null && originalImageUrl.trim().length() != 0) {
                    originalImageUrl = Utility.convertToHDImage(originalImageUrl);
                }

                detailsURL = null;
                strDesc =  null;
                // Newlines become "<br>" because the description is rendered as HTML.
                if(hm.get("description") != null && ((String) hm.get("description")).trim().length() > 0 ) {
                    strDesc = ((String) hm.get("description")).trim();
                    if(strDesc.contains("\n")) {
                        strDesc = strDesc.replaceAll("\n", "<br>");
                    }
                    strDesc = Utility.decodeUnicode(strDesc);
                }else{
                    strDesc = "";
                }

                // A feed counts as unseen unless the push says "N".
                if(hm.get("isFeedUnreadCreated") != null && ((String)hm.get("isFeedUnreadCreated")).length() > 0) {
                    isUnseen = ((String) hm.get("isFeedUnreadCreated")).equals("Y");
                }

                // The user's own posts count as acknowledged.
                if(hm.get("fromUser") != null && Engage.felixId.equalsIgnoreCase((String)hm.get("fromUser"))){
                    isAcknowledge = true;
                }

                if(hm.containsKey("is_post_ack_required")) {
                    isAckRequired = ("" + hm.get("is_post_ack_required")).equals("true");
                }

                // Posts that need acknowledgement show a preview placeholder instead of their
                // content until the user acknowledges them.
                if(!isAcknowledge && isAckRequired) {
                    strDesc =  context.getString(R.string.post_content_preview);
                }

                String title = Utility.decodeArrowTags(Utility.decodeUnicode((String) hm.get("title")));  // decode unicoded characters in string.

                // For E and GR, the title is prefixed with the localized "gave" text. When label2
                // is present on an older server, the original title becomes the description and
                // label2 becomes the object of "gave".
                if(category != null && (category.equals("E") || category.equals("GR"))){
                    if(hm.containsKey("label2") && hm.get("label2") !=null && !Utility.isServerVersionLatest(context)) {
                        strDesc = title;
                        title = context.getString(R.string.str_gave) + " " + hm.get("label2");
                    }else {
                        title = context.getString(R.string.str_gave) + " " + title;
                    }
                }

                // P feeds use a separate title builder that also receives the group sub type.
                if(category.equals("P")) {
                    String post_type = "";
                    if (hm.containsKey("group_sub_type") && hm.get("group_sub_type") != null){
                        post_type = ""+hm.get("group_sub_type");
                    }
                    feedMessageTitle = Utility.processPostFeedTitleJSON(toUserName, toUserId, name, fromUserId, category, type, (String)hm.get("platform"), conversationName, title,msgText, conversationId, post_type, (String) hm.get("feedId"),showForward);
                }else{
                    feedMessageTitle = Utility.processFeedTitleJSON(toUserName, toUserId, name, fromUserId, category, type, (String)hm.get("platform"), conversationName, title,msgText,conversationId, (String) hm.get("feedId"),showForward);
                }

                // Builds the HTML message text by category. For example, an uncategorised post
                // with msgText "Hi" and description "Desc" becomes "Hi<br><br>Desc".
                msg = "";
                if(strDesc.length() > 0) {
                    if(category.equals("GM")) {
                        // GM shows the bold message followed by the description in a fixed colour.
                        msg = "<font color='"+Constants.COLOR_FEED_TEXT+"'><b>"+msgText+"</b></font>" + "\n<font color='8421504'>" + strDesc +"</font>";
                        if(msg.contains("\n")) {
                            msg = msg.replaceAll("\n", "<br>");
                        }
                    } else if(category.equalsIgnoreCase("E") || category.equals("GR")){
                        if(!strDesc.isEmpty()) {
                            if (msgText == null || msgText.isEmpty()) {
                                msg = "";
                            } else {
                                msg = msgText;
                                if (msg.contains("\n")) {
                                    msg = msg.replaceAll("\n", "<br>");
                                }
                            }
                        } else {
                            msg = msgText;
                        }
                    } else {
                        // For W, P, C, G, TR, D and M: P shows the bold post message, C shows
                        // msgText and the rest show the description.
                        if(category.equals("W") || category.equalsIgnoreCase("P") || category.equalsIgnoreCase("C") || category.equalsIgnoreCase("G") || category.equalsIgnoreCase("TR") || category.equalsIgnoreCase("D") || category.equalsIgnoreCase("M")){
                            if(category.equalsIgnoreCase("P")){
                                String postMessage = msgText;
                                if(hm.get("message") != null && ((String) hm.get("message")).trim().length() > 0) {
                                    postMessage = Utility.decodeArrowTags((String) hm.get("message"));
                                }
                                // With inline translation enabled the language of the text is
                                // detected, so a translate option can be offered later.
                                if (ConfigurationCache.inlineTranslationEnabled)
                                    currentLanguageCode = Utility.identifyLanguageUsingFirebase(postMessage);

                                msg = "<b>" + postMessage + "</b>";
                                if(!isAcknowledge && isAckRequired) {
                                    // On servers before version 15.6 the ack-required preview text
                                    // is appended, and language detection is discarded because the
                                    // text is now mixed.
                                    if (!Utility.isServerVersion15_6(context)) {
                                        msg = msg + "<br>" + strDesc;
                                        currentLanguageCode = "";
                                    }
                                }
                            } else {
                                if(!category.equalsIgnoreCase("C")){
                                    msg = strDesc;
                                } else {
                                    msg = msgText;
                                }
                            }
                            if(msg.contains("\n")) {
                                msg = msg.replaceAll("\n", "<br>");
                            }
                        } else {
                            if(category.equalsIgnoreCase("V")){
                                if(msgText == null || msgText.isEmpty()){
                                    msg = strDesc;
                                    if(msg.contains("\n")) {
                                        msg = msg.replaceAll("\n", "<br>");
                                    }
                                } else
                                    msg = msgText;
                            } else {
                                if (category.equalsIgnoreCase("I") || category.equalsIgnoreCase("S") || category.equals("SU") || category.equalsIgnoreCase("QZ")) {
                                    msg = msgText;
                                    if (msg.contains("\n")) {
                                        msg = msg.replaceAll("\n", "<br>");
                                    }
                                    if (strDesc.contains("\n")) {
                                        strDesc = strDesc.replaceAll("\n", "<br>");
                                    }
                                } else {
                                    // Language detection is skipped for posts addressed to a list
                                    // of users.
                                    if (ConfigurationCache.inlineTranslationEnabled && !hm.containsKey("to_users_list"))
                                        currentLanguageCode = Utility.identifyLanguageUsingFirebase(msgText);

                                    msg = msgText + "\n\n" + strDesc;
                                    if (msg.contains("\n")) {
                                        msg = msg.replaceAll("\n", "<br>");
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // With no description: P shows the bold post message and everything else shows
                    // msgText. Uncategorised posts without a recipient list and Q posts are
                    // language-checked.
                    if(category.equalsIgnoreCase("P")){
                        String postMessage = msgText;
                        if(hm.get("message") != null && ((String) hm.get("message")).trim().length() > 0) {
                            postMessage = Utility.decodeArrowTags((String) hm.get("message"));
                        }
                        if (ConfigurationCache.inlineTranslationEnabled)
                            currentLanguageCode = Utility.identifyLanguageUsingFirebase(postMessage);
                        msg = "<b>" + postMessage + "</b>";
                    } else {
                        if ((category.isEmpty() && !hm.containsKey("to_users_list")) || category.equalsIgnoreCase("Q") ) {
                            if (ConfigurationCache.inlineTranslationEnabled)
                                currentLanguageCode = Utility.identifyLanguageUsingFirebase(msgText);
                        }
                        msg = msgText;
                    }
                    if(msg.contains("\n")) {
                        msg = msg.replaceAll("\n", "<br>");
                    }
                }

                String feed_gif_url = (hm.get("feed_gif_url") != null) ? (String)hm.get("feed_gif_url") : "";
                if(feed_gif_url != null && feed_gif_url.trim().length() > 0 ) {
                    gifList.add(""+hm.get("feed_gif_url"));
                }

                StringBuffer toUserIDStr = null;
                StringBuffer toUserNameStr = null;
                MUser toUser;

                // Turns "to_users_list" into parallel comma-separated id and name strings for the
                // feed's recipients.
                if(hm.containsKey("to_users_list")) {
                    Vector<String> toUserIDList = Utility.decodeString((String) hm.get("to_users_list"), ",");

                    toUserIDStr = new StringBuffer();
                    toUserNameStr = new StringBuffer();


                    if(toUserIDList != null || toUserIDList.size() > 0) {
                        for (int i = 0; i < toUserIDList.size(); i++) {
                            String userId = toUserIDList.get(i);
                            // Type ALL includes every listed user, looking names up in the
                            // colleague cache first and the local recent database second.
                            if (type.equalsIgnoreCase("ALL") ) {
                                toUserIDStr.append(userId);
                                toUser = MAColleaguesCache.getInstance().getColleague(userId);

                                if (toUser == null) {
                                    toUser = MARecentDatabase.Companion.getUserModel(context,userId);
                                }

                                if (toUser != null) {
                                    String strName;
                                    strName = toUser.name;
                                    toUserNameStr.append(strName);
                                } else if (!userId.equals(Engage.felixId)) {
                                    toUserNameStr.append(context.getString(R.string.unknown));
                                } else {
                                    toUserNameStr.append(Engage.myFullName);
                                }
                                // i is always below the size, so both strings end with a trailing
                                // comma, for example "5,7,".
                                if (i < toUserIDList.size()) {
                                    toUserNameStr.append(",");
                                    toUserIDStr.append(",");
                                }

                                if (toUser == null) {
                                    EngageUser unknownUser = new EngageUser(userId, context.getString(R.string.unknown));
                                    MAColleaguesCache.addColleaguetoMasterAll(unknownUser);
                                    Utility.sendColleagueDetailsRequest(unknownUser);
                                }
                            } else {
                                // A self-addressed post lists the sender twice; for ["5","5"] with
                                // sender "5" only one "5," is written and the loop stops.
                                if(toUserIDList.size() == 2 &&
                                        (toUserIDList.get(0).equals(fromUserId)
                                        && toUserIDList.get(1).equals(fromUserId))) {
                                    toUserIDStr.append(userId);
                                    toUser = MAColleaguesCache.getInstance().getColleague(userId);

                                    if (toUser == null) {
                                        toUser = MARecentDatabase.Companion.getUserModel(context,userId);
                                    }

                                    if (toUser != null) {
                                        String strName;
                                        strName = toUser.name;
                                        toUserNameStr.append(strName);
                                    } else if (!userId.equals(Engage.felixId)) {
                                        toUserNameStr.append(context.getString(R.string.unknown));
                                    } else {
                                        toUserNameStr.append(Engage.myFullName);
                                    }
                                    if (i < toUserIDList.size()) {
                                        toUserNameStr.append(",");
                                        toUserIDStr.append(",");
                                    }

                                    if (toUser == null) {
                                        EngageUser unknownUser = new EngageUser(userId, context.getString(R.string.unknown));
                                        MAColleaguesCache.addColleaguetoMasterAll(unknownUser);
                                        Utility.sendColleagueDetailsRequest(unknownUser);
                                    }
                                    break;

                                }

                                // In a multi-user list the sender is skipped, except for a QZ post
                                // with sub_category "T" or an SU post, where the sender is
                                // included by colleague cache lookup only.
                                if(toUserIDList.size() > 1 && userId.equals(fromUserId)) {
                                    String subCategory = (String)hm.get("sub_category");
                                    if((category.equals("QZ") && subCategory != null && subCategory.equals("T")) || category.equals("SU")){
                                        toUserIDStr.append(userId);
                                        toUser = MAColleaguesCache.getInstance().getColleague(userId);

                                        String strName;
                                        if (toUser != null) {
                                            strName = toUser.name;
                                            toUserNameStr.append(strName);
                                        } else if (!userId.equals(Engage.felixId)) {
                                            toUserNameStr.append(context.getString(R.string.unknown));
                                        } else {
                                            toUserNameStr.append(Engage.myFullName);
                                        }
                                        if (i < toUserIDList.size()) {
                                            toUserNameStr.append(",");
                                            toUserIDStr.append(",");
                                        }
                                    }

                                } else {
                                    toUserIDStr.append(userId);
                                    toUser = MAColleaguesCache.getInstance().getColleague(userId);

                                    if (toUser == null) {
                                        toUser = MARecentDatabase.Companion.getUserModel(context,userId);
                                    }

                                    if (toUser != null) {
                                        String strName;
                                        strName = toUser.name;
                                        toUserNameStr.append(strName);
                                    } else if (!userId.equals(Engage.felixId)) {
                                        toUserNameStr.append(context.getString(R.string.unknown));
                                    } else {
                                        toUserNameStr.append(Engage.myFullName);
                                    }
                                    if (i < toUserIDList.size()) {
                                        toUserNameStr.append(",");
                                        toUserIDStr.append(",");
                                    }

                                    if (toUser == null) {
                                        EngageUser unknownUser = new EngageUser(userId, context.getString(R.string.unknown));
                                        MAColleaguesCache.addColleaguetoMasterAll(unknownUser);
                                        // For quizzes and surveys the unknown user is cached, but
                                        // no details request is sent.
                                        if(category.equalsIgnoreCase("QZ")||category.equals("SU")) {
                                            continue;
                                        }
                                        Utility.sendColleagueDetailsRequest(unknownUser);
                                    }
                                }
                            }
                        }
                    }
                }
                // For quizzes and surveys the title is rebuilt with text from getUsersText, which
                // uses the remaining audience count and the split recipient lists.
                if (toUserNameStr != null && toUserNameStr.length() != 0){
                    if("QZ".equals(category) || category.equals("SU")){
                        List listDynamic = Arrays.asList(toUserNameStr.toString().split(","));
                        ArrayList<String> audienceNameList = new ArrayList<String>(listDynamic);
                        List lstIDs = Arrays.asList(toUserIDStr.toString().split(","));
                        ArrayList<String> audienceIDList = new ArrayList<String>(lstIDs);
                        if (!audienceNameList.isEmpty()) {
                            String quizSurveyRemainingAudience =""+hm.get("quiz_survey_remaining_audience");
                            String remainAudience =  Utility.getUsersText((String)hm.get("feedId"), quizSurveyRemainingAudience, audienceNameList, audienceIDList,context);
                            feedMessageTitle = Utility.processFeedTitleJSON(remainAudience,toUserId, name, fromUserId, (String)hm.get("category"), type, (String)hm.get("platform"), conversationName, title,msg, conversationId, (String) hm.get("feedId"),showForward);
                        }
                    }
                }
                if (hm.containsKey("mention_tag") && hm.get("mention_tag") != null) {
                    String commentTag = (String) hm.get("mention_tag");
                    // Define the regular expression pattern to extract the information
                    Pattern patterns = Pattern.compile("@\\[([^\\]]+)\\]\\[([^\\]]+)\\]\\(([^ \\)]+)\\)");

                    if(commentTag.contains("|")){
                        String[] commentTagsStr = commentTag.split("\\|");
                        for(String strTag: commentTagsStr){
                            Matcher matcher = patterns.matcher(strTag);
                            if (matcher.find()) {
                                UiUtility.processMentionTags(matcher.group(1), "@" + matcher.group(2), matcher.group(3));
                            }
                        }
                    } else {
                        Matcher matcher = patterns.matcher(commentTag);
                        if (matcher.find()) {
                            UiUtility.processMentionTags(matcher.group(1), "@" + matcher.group(2), matcher.group(3));
                        }
                    }
                }

                // Direct message branch, for type LST with an empty category.
                if(type.equals("LST") && category.trim().length() == 0){
                    fromUserId = (String) hm.get("fromUser");

                    to = (String) hm.get("to");
                    platform = (String) hm.get("platform");

                    // The push carries no creation time, so the current time in milliseconds is
                    // used; updatedAt is later set to the same value.
                    long ct = System.currentTimeMillis();
                    String createAt = ct+"";

                    String label1 = (String) hm.get("label1");
                    String label2 = (String) hm.get("label2");
                    String label3 = (String) hm.get("label3");

                    String myVote = (String) hm.get("your_vote");
                    String mlink = (String) hm.get("mlink");

                    String toUserNames = toUserNameStr != null ? toUserNameStr.toString() : "";

                    DirectMessage dm = new DirectMessage(id, type, name, msg, conversationId, conversationName, fromUserId, to, platform,createAt, privateFeed,
                            category, label1, label2, label3, feedMessageTitle, userImageUrl,
                            isUnseen, "0", myVote, "Y", "N", mlink, "N",toUserNames, 0, "N");

                    String userIdList = "";
                    if(toUserIDStr != null) {
                        userIdList = toUserIDStr.toString();
                    }

                    dm.setUserIDList(userIdList);

                    dm.updatedAt = dm.createdAt;

                    String session_id = (String) hm.get("huddle_session_id");
                    if(session_id != null && session_id.length() != 0) {
                        dm.setHuddleSessionID(session_id);
                    }

                    String subCategory = (String) hm.get("sub_category");

                    if(subCategory != null && subCategory.length() != 0) {
                        dm.subCategory = subCategory;
                    }

                    if(hm.get("full_details_mobile_url") != null) {
                        detailsURL = UiUtility.parseAdditionalInfoUrl("" + hm.get("full_details_mobile_url"));
                        dm.detailsURL = detailsURL;
                    }
                    dm.isUnseen = isUnseen;
                    dm.msgContentType = mime_type;
                    dm.msgContentUrl = content_url;
                    dm.dmSubject = subject;
                    // Any feed_action marks the message as an approval DM. Award and note
                    // approvals are also added to the approval list; any other action is parsed
                    // for its "action_type", and the raw string is kept when it is not JSON.
                    if(hm.containsKey("feed_action")){
                        String feedAction = (String) hm.get("feed_action");
                        dm.isApprovalDM = true;
                        if(feedAction.contains("AWARD_APPROVAL") || feedAction.contains("NOTE_APPROVAL") ){
                            dm.isApprovalDM = true;
                            FeedsCache.getInstance().addApprovalDM(dm, 0);
                        }else{
                            dm.feedAction = new FeedActions(feedAction);
                            try {
                                JSONObject jsonObject = new JSONObject(feedAction);
                                feedAction = jsonObject.getString("action_type");
                                dm.feedAction = new FeedActions(feedAction);
                            } catch (JSONException e) {
                                // not JSON: the raw feed action is kept
                            }

                        }
                    }

                    // Counters are refreshed before the message is added at index 0, the newest
                    // position.
                    setFeedCounters(hm);
                    FeedsCache.getInstance().addDirectMessage(dm, 0);

                    if(Utility.checkForMention(dm.feedMessage)) {
                        FeedsCache.myMentionedFeedsList.add(0, dm);
                        FeedsCache.unreadmyMentionedFeedsList.add(0, dm);
                    }

                    // The user's own direct messages go only into the master list; messages from
                    // others also join the unread direct message list.
                    if(hm.get("from") != null && ((String)hm.get("from")).equals(Engage.felixId))
                    {
                        FeedsCache.getMasterFeedsList().put(dm.feedId, dm);
                    }else{
                        FeedsCache.getInstance().addUnreadDirectMessage(dm, 0);

                        Log.d("PushService", "-------- " + dm);
                    }
                    if (Cache.notifier != null) {
                        Cache.notifier.updateCounts();
                    }
                    if(hm.containsKey("isSystem")) {
                        dm.isSystem = ((String) hm.get("isSystem")).equalsIgnoreCase("Y");
                    }

                    if(hm.get("is_ack") != null) {
                        dm.isAcked = ("" + hm.get("is_ack")).equals("true");
                    }

                    dm.feedRawTitle = title != null ? title : "";

                    // The header fields and updateProperties run last because they read fields set
                    // above.
                    dm.feedHeaderTitle = UiUtility.processFeedHeaderTitleForDirectMessage(dm.fromUserId, dm, conversationName, false);
                    dm.feedHeaderMessage = UiUtility.processFeedHeaderMessage(msgText);
                    dm.updateProperties();
                    // A direct message from someone else adds the sender to the recently accessed
                    // people. For a boost post DM, the recipients are replaced by the current user
                    // alone before the header name is computed.
                    if(!dm.fromUserId.equals(Engage.felixId)) {
                        EngageUser user = MAColleaguesCache.getColleague(dm.fromUserId);
                        if(user !=null){
                            RecentCache.INSTANCE.getRecentlyAccessedPeople().add(user);
                        }
                        if(isBoostPostDM){
                            dm.isBoostPostDm = true;
                            dm.toUserNameList = new ArrayList<>();
                            dm.toUserNameList.add(Engage.myUser.name);
                            dm.toUserIDList = new ArrayList<>();
                            dm.toUserIDList.add(Engage.felixId);
                            dm.toUsers = new ArrayList<>();
                            dm.toUsers.add(Engage.myUser);
                            dm.setDirectMessageHeaderName();
                        }
                    }
                } else if(type != null && (type.equals("ALL")  || category.equals("GR") || category.equals("E"))) {
                    id = (String) hm.get("feedId");
                    fromUserId = (String) hm.get("fromUser");

                    to = (String) hm.get("to");
                    platform = (String) hm.get("platform");

                    long ct = System.currentTimeMillis();
                    String createAt = ct+"";

                    String label1 = (String) hm.get("label1");
                    String label2 = (String) hm.get("label2");
                    String label3 = (String) hm.get("label3");

                    String myVote = (String) hm.get("your_vote");

                    String mlink = (String) hm.get("mlink");
                    String toUserNames = toUserNameStr != null ? toUserNameStr.toString() : "";

                    AppMessage amf = new AppMessage(id, type, name, msg,
                            conversationId, conversationName, fromUserId, to, platform,createAt,privateFeed,
                            category, label1, label2, label3, feedMessageTitle, userImageUrl,
                            isUnseen, "0", myVote, "Y", "N", mlink, "N",toUserNames,0, "N");

                    amf.msgContentType = mime_type;
                    amf.msgContentUrl = content_url;

                    String userIdList = "";
                    if(toUserIDStr != null) {
                        userIdList = toUserIDStr.toString();
                    }

                    amf.setUserIDList(userIdList);

                    boolean isEvent = false;
                    if(category.equals("E")){
                        isEvent = true;
                    }
                    // recipients and team name are appended to the title
                    if(isEvent || category.equals("B")|| category.equals("K")|| category.equals("GR")) {
                        if(toUserIDStr != null){
                            userIdList = toUserIDStr.toString();
                            if(userIdList!=null && !userIdList.isEmpty()) {
                                Vector<String> userIds = Utility.decodeString(userIdList,",");
                                String recipients = "";
                                if (userIds != null) {
                                    if (userIds.size() > 0) {
                                        for (int i = 0; i < userIds.size(); i++) {
                                            String userId = userIds.get(i);
                                            EngageUser user = MAColleaguesCache.getInstance().getColleague(userId);

                                            if (user == null) {
                                                recipients += "<b>"+context.getString(R.string.unknown) + "</b>,";
                                            }

                                            if (user != null) {
                                                recipients += UiUtility.formatToUser(user.id,user.name) + ", ";
                                            }
                                        }
                                        // The text up to the last comma is kept, so "x, y, "
                                        // becomes " x, y".
                                        if (recipients.trim().length() > 0) {
                                            recipients = " " + recipients.substring(0,recipients.lastIndexOf(","));
                                        }
                                    } else {
                                        recipients = "<b>"+context.getString(R.string.unknown) + "</b>";
                                    }
                                } else {
                                    recipients = "<b>"+context.getString(R.string.unknown) + "</b>";
                                }

                                recipients = "<font color='" + Constants.COLOR_BLACK + "'>" + recipients + "</font>";

                                if(conversationName != null && conversationName.trim().length() > 0) {
                                    recipients += " <font color='" + Constants.COLOR_GREY + "'>in</font> <font color='" + Constants.COLOR_BLACK + "'><b>" + UiUtility.formatConversation(conversationId, conversationName) + "</b></font> ";
                                }

                                amf.title +=  recipients;
                            }
                        }else{
                            if(category.equals("E") || category.equals("GR")) {
                                if(conversationName != null && conversationName.trim().length() > 0) {
                                    amf.title +=  "<font color='"+Constants.COLOR_BLACK+"'><b>" + UiUtility.formatConversation(conversationId, conversationName) + "</b></font>";

                                }
                            }
                        }
                    }

                    if(hm.containsKey("recognition_points")) {
                        amf.gamificationPoints = ""+hm.get("recognition_points");
                    }

                    if(hm.containsKey("recognition_reward_points")) {
                        amf.rewardPoints =""+hm.get("recognition_reward_points");
                    }

                    // Core values arrive as a bracketed list. The brackets are removed, the
                    // entries are split on ",", and each entry is split again by decodeString into
                    // id, name and colour, with quotes and spaces removed. A malformed entry
                    // throws into the outer catch, and the feed is then not added.
                    if(hm.containsKey("tags")) {
                        ArrayList<CoreValue> coreValueList = new ArrayList<>();
                        String strRecognitionCoreValue = hm.get("tags").toString();
                        strRecognitionCoreValue = strRecognitionCoreValue.replace("[", "");
                        strRecognitionCoreValue = strRecognitionCoreValue.replace("]", "");

                        Vector<String> coreValueEntries = Utility.decodeString(strRecognitionCoreValue,",");
                        for (String coreValueEntry : coreValueEntries) {
                            Vector coreValueFields = Utility.decodeString(coreValueEntry);

                            String strName = (String) coreValueFields.get(1);
                            String count = "";

                            strName = strName.replace("\"","").replace(" ","");
                            String strCategoryColor = (String) coreValueFields.get(2);
                            strCategoryColor = strCategoryColor.replace("\"","").replace(" ","");

                            int categoryID = Integer.parseInt(((String) coreValueFields.get(0)).replace("\"","").replace(" ",""));
                            strCategoryColor = Utility.decodeTags(strCategoryColor);
                            CoreValue cv = new CoreValue(categoryID, strCategoryColor, strName,count);
                            coreValueList.add(cv);
                        }
                        amf.recFeedCoreValues = coreValueList;

                    }
                    amf.strippedDesc = strDesc;
                    amf.activityImgurl = originalImageUrl;
                    amf.updatedAt = amf.createdAt;

                    if(hm.get("full_details_mobile_url") != null) {
                        detailsURL = UiUtility.parseAdditionalInfoUrl("" + hm.get("full_details_mobile_url"));
                        amf.detailsURL = detailsURL;
                    }

                    amf.isUnseen = isUnseen;
                    setFeedCounters(hm);
                    // "Y" for isPrimary gives statusType 1 and otherwise "Y" for isSecondary gives
                    // 2; when both are "Y", primary wins.
                    String isPrimary = (String) hm.get("isPrimary");
                    String isSecondary = (String) hm.get("isSecondary");

                    if(isPrimary.equalsIgnoreCase("Y")){
                        amf.statusType = 1;
                    } else if(isSecondary.equalsIgnoreCase("Y")){
                        amf.statusType = 2;
                    }

                    FeedsCache.getInstance().addFeed(amf, 0);

                    if(Utility.checkForMention(amf.feedMessage)) {
                        FeedsCache.myMentionedFeedsList.add(0, amf);
                        FeedsCache.unreadmyMentionedFeedsList.add(0, amf);
                    }

                    // As with direct messages, the user's own posts go only into the master list
                    // and posts from others join what's-new.
                    if(hm.get("from") != null && ((String)hm.get("from")).equals(Engage.felixId))
                    {
                        FeedsCache.getMasterFeedsList().put(amf.feedId, amf);
                    }else{
                        FeedsCache.getInstance().addwhatsNewFeed(amf, 0);
                        Log.d("PushService", "-------- " + amf);
                    }
                    if (Cache.notifier != null) {
                        Cache.notifier.updateCounts();
                    }
                    if(hm.containsKey("isSystem")) {
                        amf.isSystem = ((String) hm.get("isSystem")).equalsIgnoreCase("Y");
                    }

                    if(hm.get("is_ack") != null) {
                        amf.isAcked = ("" + hm.get("is_ack")).equals("true");
                    }
                    amf.feedRawTitle = title != null ? title : "";

                    amf.feedHeaderTitle = UiUtility.processFeedHeaderTitleForDirectMessage(amf.fromUserId, amf, conversationName, true);
                    amf.feedHeaderMessage = UiUtility.processFeedHeaderMessage(msgText);
                    amf.updateProperties();
                } else {

                    Feed amf;

                    if((category.equalsIgnoreCase("I") || category.equalsIgnoreCase("S"))) {
                        id = (String) hm.get("feedId");
                        String fromId = (String) hm.get("fromUser");

                        to = (String) hm.get("to");

                        platform = (String) hm.get("platform");

                        long ct = System.currentTimeMillis();
                        String createAt = ct+"";

                        String label1 = (String) hm.get("label1");
                        String label2 = (String) hm.get("label2");
                        String label3 = (String) hm.get("label3");
                        String myVote = (String) hm.get("your_vote");
                        String mlink = (String) hm.get("mlink");

                        amf = new Feed(id, type, name, strDesc, conversationId, conversationName, fromId, to, platform,
                                createAt, privateFeed, category, label1, label2, label3, feedMessageTitle, userImageUrl,
                                isUnseen, "0", myVote, "Y", "N", mlink, "N",
                                1, "N",msg,"");
                    } else {

                        id = (String) hm.get("feedId");
                        String fromId = (String) hm.get("fromUser");

                        to = (String) hm.get("to");

                        platform = (String) hm.get("platform");

                        long ct = System.currentTimeMillis();
                        String createAt = ct+"";

                        String label1 = (String) hm.get("label1");
                        String label2 = (String) hm.get("label2");
                        String label3 = (String) hm.get("label3");
                        String myVote = (String) hm.get("your_vote");
                        String mlink = (String) hm.get("mlink");

                        amf = new Feed(id, type, name, msg, conversationId, conversationName, fromId, to, platform,
                                createAt, privateFeed, category, label1, label2, label3, feedMessageTitle, userImageUrl,
                                isUnseen, "0", myVote, "Y", "N", mlink, "N", 0, "N");


                    }

                    amf.msgContentUrl = content_url;
                    amf.msgContentType = mime_type;
                    // The name and recipient name are overwritten with the decoded raw payload
                    // values, not the names resolved earlier.
                    amf.name = Utility.decodeUnicode((String) hm.get("from_user_name"));          // from_user
                    amf.toUserName = Utility.decodeUnicode((String)hm.get("to_user_name"));
                    amf.isUnseen = isUnseen;
                    amf.updatedAt = amf.createdAt;

                    if(hm.get("full_details_mobile_url") != null) {
                        detailsURL = UiUtility.parseAdditionalInfoUrl("" + hm.get("full_details_mobile_url"));
                        amf.detailsURL = detailsURL;
                    }

                    String isPrimary = (String) hm.get("isPrimary");
                    String isSecondary = (String) hm.get("isSecondary");

                    if(isPrimary.equalsIgnoreCase("Y")){
                        amf.statusType = 1;
                    } else if(isSecondary.equalsIgnoreCase("Y")){
                        amf.statusType = 2;
                    }

                    String visibility = (String) hm.get("visibility");
                    if(visibility != null && visibility.length() != 0) {
                        amf.prjFeedVisibility = visibility;
                    }
                    // For TR feeds the additional info URL is kept raw. Otherwise its last path
                    // segment is Base64-decoded to form detailsURL, so ".../x/ENC" becomes
                    // ".../x/" followed by the decoded ENC.
                    if (hm.containsKey("additionalInfoUrl")) {
                        if(hm.get("additionalInfoUrl") != null) {
                            if(amf.category != null && amf.category.equals("TR")) {
                                amf.feedAdditionalInfoUrl = "" + hm.get("additionalInfoUrl");
                            } else {
                                amf.feedAdditionalInfoUrl = UiUtility.parseAdditionalInfoUrl("" + hm.get("additionalInfoUrl"));
                                String event_id_hash = Utility.getBase64DecodedString(amf.feedAdditionalInfoUrl.substring(amf.feedAdditionalInfoUrl.lastIndexOf("/") + 1));
                                amf.detailsURL = amf.feedAdditionalInfoUrl.substring(0, amf.feedAdditionalInfoUrl.lastIndexOf("/")) + "/" + event_id_hash;
                            }

                        }
                    }
                    // The team becomes recently accessed, and its private and secret flags are
                    // copied onto the feed.
                    if(conversationId !=null){
                        Project fc = MATeamsCache.getInstance().getProject(conversationId);
                        RecentCache.INSTANCE.getRecentlyAccessedTeam().add(fc);
                        if(fc !=null){
                            amf.isLocked = fc.isPrivate;
                            amf.isSecret = fc.isSecret;
                        }
                    }

                    if (amf.feedType != null && "WAL".equalsIgnoreCase(amf.feedType)) {
                        amf.fullFeedMessage = UiUtility.formatFeedMessage(Utility.decodeTags(msg));
                    }
                    // Polls: custom choices from a comma list get one zero count per index, so
                    // "A,B" gives counts {0:0, 1:0}. Without custom choices, index 0 is an empty
                    // slot and indexes 1 to 3 hold Yes, No and Maybe.
                    if(category.equals("O")) {
                        HashMap<Integer, Integer> pollOptions = new HashMap<Integer, Integer>();
                        ArrayList<String> pollOptionsList = null;
                        if(hm.containsKey("custom_poll_choices")) {
                            amf.hasCustomLabels = true;
                            String pollChoices = Utility.decodeTags(""+hm.get("custom_poll_choices"));
                            Vector<String> linkList = Utility.decodeString(pollChoices, ",");
                            if(!linkList.isEmpty()) {
                                int i = 0;
                                int numOfOptions = linkList.size();
                                pollOptionsList = new ArrayList<String>();
                                for(i = 0; i < numOfOptions; ++i) {
                                    pollOptions.put(i, 0);
                                }
                                pollOptionsList.addAll(linkList);
                            }
                        } else {
                            amf.hasCustomLabels = false;
                            pollOptionsList = new ArrayList<String>(4);
                            pollOptionsList.add(0, "");
                            pollOptions.put(0, 0);
                            pollOptionsList.add(1, "Yes");
                            pollOptionsList.add(2, "No");
                            pollOptionsList.add(3, "Maybe");
                            pollOptions.put(1, 0);
                            pollOptions.put(2, 0);
                            pollOptions.put(3, 0);
                        }
                        if(pollOptionsList != null) {
                            amf.pollOptionsList.addAll(pollOptionsList);
                            amf.pollOptionsValuesMap.putAll(pollOptions);
                            if(hm.containsKey("poll_close_time")) {
                                if(hm.get("poll_close_time") != null) {
                                    amf.pollCloseTime = ""+hm.get("poll_close_time");
                                }
                            }

                            if(hm.containsKey("poll_multiple_vote_allowed")) {
                                amf.pollMultiplVoteAllowed = ("" + hm.get("poll_multiple_vote_allowed")).equalsIgnoreCase("true");
                            }

                            if(hm.containsKey("allow_poll_comment")) {
                                amf.pollCommentAllowed = ("" + hm.get("allow_poll_comment")).equalsIgnoreCase("true");
                            }
                        }
                        if(hm.containsKey("result_format")) {
                            amf.chartResultFormat = (String)hm.get("result_format");
                        }

                    }
                    // For P, G, W and C, comments are enabled from the same allow_poll_comment
                    // key.
                    if(amf.category.equals("P")||( amf.category.equals("G")||amf.category.equals("W")) || amf.category.equals("C")){
                        amf.areCommentsEnabled = ("" + hm.get("allow_poll_comment")).equalsIgnoreCase("true");
                    }

                    // An event that is already cached is updated in place, and the newly built
                    // object is discarded.
                    if(amf.category.equals("V")) {
                        if(FeedsCache.getInstance().getFeed(amf.id)!=null){
                            amf = FeedsCache.getInstance().getFeed(amf.id);
                        }
                        String feedEventRSVPVal = (String) hm.get("event_rsvp");
                        if(feedEventRSVPVal != null) {
                            // RSVP: the user's own push sets a non-empty value, and an empty value
                            // sent from the user gives "Y".
                            if(Engage.felixId.equalsIgnoreCase((String)hm.get("fromUser"))){
                                if(feedEventRSVPVal.trim().length() != 0) {
                                    amf.feedEventRSVPValue = feedEventRSVPVal.trim();
                                }
                            }

                            if(feedEventRSVPVal.trim().length() == 0 && Engage.felixId.equalsIgnoreCase((String)hm.get("from"))){
                                amf.feedEventRSVPValue = "Y";
                            }
                        }

                        String feedEventStartDateVal = (String) hm.get("event_start_date");
                        if(feedEventStartDateVal != null)
                        {
                            amf.feedEventStartDate = feedEventStartDateVal;
                            // Ten-digit timestamps are in seconds and get "000" appended to become
                            // milliseconds, so "1234567890" becomes "1234567890000". The same rule
                            // applies to every event date below.
                            if(amf.feedEventStartDate.length() == 10)
                            {
                                amf.feedEventStartDate += "000";
                            }
                        }

                        String feedEventEndDateVal = (String) hm.get("event_end_date");
                        if(feedEventEndDateVal != null)
                        {
                            amf.feedEventEndDate = feedEventEndDateVal;
                            if(amf.feedEventEndDate.length() == 10)
                            {
                                amf.feedEventEndDate += "000";
                            }
                        }

                        String feedEventTitleVal = (String) hm.get("event_title");
                        if(feedEventTitleVal != null)
                            amf.feedEventTitle = feedEventTitleVal;
                        String feedEventLocationVal = (String) hm.get("event_location");
                        if(feedEventLocationVal != null)
                            amf.feedEventLocation = feedEventLocationVal;

                        String feedEventHashVal = (String) hm.get("event_detail_hash");
                        if(feedEventHashVal != null)
                            amf.event_detail_hash = Utility.getBase64DecodedString(feedEventHashVal);

                        String feedEventIDVal = (String) hm.get("event_id");
                        if(feedEventIDVal != null)
                            amf.feedEventID = feedEventIDVal;

                        String isPastEvent = (String) hm.get("is_past");

                        if (isPastEvent != null)
                            amf.isPastEvent = isPastEvent.equals("true");
                        else
                            amf.isPastEvent = false;
                        FeedsCache.getInstance().addComment(hm,amf,name);

                        String strIsRecurrEvent = (String) hm.get("is_recurring_event");
                        if(strIsRecurrEvent != null) {
                            amf.isRecEvent = strIsRecurrEvent.equals("true");
                        }

                        String recurr_start_date = (String) hm.get("recurrence_start_date");
                        if(recurr_start_date != null) {
                            if(!recurr_start_date.equalsIgnoreCase("")) {
                                amf.feedEventRecStartDate = recurr_start_date;
                                if (amf.feedEventRecStartDate.length() == 10) {
                                    amf.feedEventRecStartDate += "000";
                                }
                            }
                        }

                        String strLastRecurrOn = (String) hm.get("last_recurrence_on");
                        if(strLastRecurrOn != null) {
                            if(!strLastRecurrOn.equalsIgnoreCase("")) {
                                amf.feedEventRecEndDate = strLastRecurrOn;
                                if (amf.feedEventRecEndDate.length() == 10) {
                                    amf.feedEventRecEndDate += "000";
                                }
                            }
                        }

                        String strNextRecurrOn = (String) hm.get("next_recurrence_on");
                        if(strNextRecurrOn != null) {
                            if(!strNextRecurrOn.equalsIgnoreCase("")) {
                                amf.feedEventNextRecEndDate = strNextRecurrOn;
                                if (amf.feedEventNextRecEndDate.length() == 10) {
                                    amf.feedEventNextRecEndDate += "000";
                                }
                            }
                        }

                        String recurr_end_date = (String) hm.get("recurring_end_date");
                        if(recurr_end_date != null) {
                            if(!recurr_end_date.equalsIgnoreCase("")) {
                                amf.feedEventLastRecEndDate = recurr_end_date;
                                if (amf.feedEventLastRecEndDate.length() == 10) {
                                    amf.feedEventLastRecEndDate += "000";
                                }
                            }
                        }
                        // Event text is never translated, so the detected language is cleared.
                        currentLanguageCode = "";
                    }

                    if(hm.containsKey("isSystem")) {
                        amf.isSystem = ((String) hm.get("isSystem")).equalsIgnoreCase("Y");
                    }

                    if(hm.get("is_ack") != null) {
                        amf.isAcked = ("" + hm.get("is_ack")).equals("true");
                    }

                    boolean isWallFeed = amf.feedType.equals("WAL");
                    boolean isPrivateFeed = false;

                    // A wall post to the current user is added to the colleague and wall feeds and
                    // marked private, which skips the general addFeed below. A post to the
                    // colleague whose profile is open is added to the colleague feed only.
                    if(isWallFeed) {
                        if(amf.toUserId.equals(Engage.felixId)) {
                            FeedsCache.getInstance().addColleaguesFeed(amf, 0, false);
                            FeedsCache.getInstance().addWallFeed(amf, 0);
                            isPrivateFeed = true;
                        } else if(amf.toUserId.equals(ColleagueProfileView.felixId)) {
                            FeedsCache.getInstance().addColleaguesFeed(amf, 0, true);
                        }
                    }

                    // A team feed is merged into any existing master team entry and then placed
                    // into the team's lists.
                    if(amf.convId != null) {
                        Project amc = MATeamsCache.getInstance().getProject(amf.convId);
                        if(amc != null) {
                            // Team feeds
                            if(Project.masterTeamFeedsList.containsKey(amf.id)) {
                                Feed m = Project.masterTeamFeedsList.get(amf.id);
                                m.merge(amf);
                                amf = m;
                            } else {
                                Project.masterTeamFeedsList.put(amf.id, amf);
                            }
                            if(amf.statusType != 0 || hm.containsKey("isPrimary")) {
                                // When the first primary feed is highlighted, the new feed goes to
                                // index 1 so the highlighted one stays on top.
                                if(amf.statusType == 1 && !amc.primaryTeamfeeds.isEmpty()) {
                                    boolean highlighted = amc.primaryTeamfeeds.get(0).isHighlighted;
                                    if(highlighted) {
                                        amc.primaryTeamfeeds.add(1, amf);
                                    } else {
                                        amc.primaryTeamfeeds.add(0, amf);
                                    }
                                } else if(!amc.secondaryTeamfeeds.isEmpty()) {
                                    if(amf.statusType == 2 || hm.containsKey("isSecondary")) {
                                        amc.secondaryTeamfeeds.add(0, amf);
                                    }
                                }
                            }
                            if(!amc.mentionTeamfeeds.isEmpty() && hm.containsKey("isMention")) {
                                if(("" + hm.get("isMention")).equals("Y")) {
                                    amc.mentionTeamfeeds.add(0, amf);
                                }
                            }
                            // updatedAt holds milliseconds as text, which becomes the team's last
                            // active time.
                            if(amf.updatedAt != null) {
                                amc.setLastActiveAt(Long.parseLong(amf.updatedAt));
                            }
                        }
                    }
                    if (toUserNameStr != null && toUserNameStr.length() != 0) {

                        if ("QZ".equals(category) || category.equals("SU")) {
                            List listDynamic = Arrays.asList(toUserNameStr.toString().split(","));
                            ArrayList<String> audienceNameList = new ArrayList<String>(listDynamic);
                            List lstIDs = Arrays.asList(toUserIDStr.toString().split(","));
                            ArrayList<String> audienceIDList = new ArrayList<String>(lstIDs);
                            if (!audienceNameList.isEmpty()) {
                                String quizSurveyRemainingAudience =""+hm.get("quiz_survey_remaining_audience");
                                String remainAudience =  Utility.getUsersText(amf.feedId, quizSurveyRemainingAudience, audienceNameList, audienceIDList,context);
                                Utility.processFeedTitleJSON(remainAudience,toUserId, name, fromUserId, (String)hm.get("category"), type, (String)hm.get("platform"), conversationName, title,msg, conversationId, amf.id,false);
                            }
                            currentLanguageCode = "";
                        }
                    }

                    String subCategory = (String) hm.get("sub_category");
                    if(subCategory != null && subCategory.length() != 0) {
                        amf.subCategory = subCategory;
                    }
                    // Quiz and survey fields: the completion state starts at -1, ten-digit end
                    // dates become milliseconds, and comments stay enabled only for test quizzes.
                    if("QZ".equals(category) || category.equals("SU")){
                        if(strDesc!= null)
                            amf.strippedDesc = strDesc;
                        amf.isQuizCompleted = -1;
                        amf.hidden_player_count = "0";
                        if(hm.containsKey("quiz_survey_id")){
                            amf.quizID = (String) hm.get("quiz_survey_id");
                        }
                        if(hm.containsKey("quiz_survey_enabled")){
                            amf.isQuizEnabled = ((String)hm.get("quiz_survey_enabled")).equals("true");
                        }
                        if(hm.containsKey("quiz_survey_end_date")){
                            amf.expireOn= (String)hm.get("quiz_survey_end_date");
                            if(amf.expireOn.length() == 10)
                                amf.expireOn += "000";
                        }
                        if(hm.containsKey("quiz_survey_end_date_enabled")){
                            amf.isEndDateEnabled = (hm.get("quiz_survey_end_date_enabled")).equals("true");
                        }
                        if(hm.containsKey("quiz_survey_mandatory")){
                            amf.isquizMandatory = (hm.get("quiz_survey_mandatory")).equals("true");
                        }
                        if(hm.containsKey("quiz_survey_anonymous")){
                            amf.isAnonymousQuizSurvey = (hm.get("quiz_survey_anonymous")).equals("true");
                        }
                        if(hm.containsKey("quiz_survey_questions")) {
                            amf.noOfQuestions = Integer.parseInt((String) hm.get("quiz_survey_questions"));
                        }
                        if(hm.containsKey("quiz_survey_remaining_audience")){
                            amf.remaining_audience_count = ""+hm.get("quiz_survey_remaining_audience");
                        }
                        if(Utility.isTestQuiz(amf)){
                            amf.areCommentsEnabled = true;
                        }else{
                            amf.areCommentsEnabled = false;
                        }
                        currentLanguageCode = "";
                    }
                    amf.feedRawTitle = title != null ? title : "";
                    amf.feedHeaderTitle = UiUtility.processFeedHeaderTitle(amf.toUserName, amf.toUserId, amf.name, amf.fromUserId, amf.category, amf.convName, title,amf.feedType);
                    amf.feedHeaderMessage = Utility.decodeTags(UiUtility.processFeedHeaderMessage(msgText));
                    // On servers of version 15.6 or later, P and G feeds use the full formatted
                    // message as their header message.
                    if(Utility.isServerVersion15_6(context)){
                        if(amf.category !=null && (amf.category.equals("P") || amf.category.equals("G"))){
                            amf.feedHeaderMessage = amf.fullFeedMessage;
                        }
                    }

                    amf.updateProperties();
                    amf.isUnseen = isUnseen;
                    amf.isAckRequired = isAckRequired;
                    amf.isAcknowledge = isAcknowledge;
                    amf.gifList = gifList;

                    ArrayList<HashtagModel> hashTagList = new ArrayList<>();
                    if (hm.containsKey("hash_tags") && hm.get("hash_tags")!=null) {
                        // "hash_tags" is a Base64 JSON array of objects with id, tag_name, color
                        // and is_super_tag; a parse failure leaves the feed without tags.
                        String encodedStr =  Utility.getBase64DecodedString(""+hm.get("hash_tags"));
                        try {
                            JSONArray jsonArray = new JSONArray(encodedStr);
                            int jsonObjectCount = jsonArray.length();
                            for (int i = 0; i < jsonObjectCount; i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String idTag = jsonObject.getString("id");
                                String tagName = jsonObject.getString("tag_name");
                                String color = jsonObject.getString("color");
                                boolean is_super_tag = jsonObject.getBoolean("is_super_tag");
                                hashTagList.add(new HashtagModel(idTag,tagName,color,"",is_super_tag, false,false ));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    if (!hashTagList.isEmpty()) {
                        amf.hashTags = hashTagList;
                        amf.isHashTag = true;
                    }

                    // P and G feeds: sub category "A" marks an alert post, a popup alert id is
                    // stored for display, and the icon style is converted as for comments.
                    if(category.equalsIgnoreCase("P") || category.equalsIgnoreCase("G")){
                        String subCategoryValue = amf.subCategory;
                        if(subCategoryValue !=null){

                            if(subCategoryValue.equalsIgnoreCase("A"))
                                amf.isAlertPost = true;
                        }

                        if (hm.get("mobile_popup_alert_id") != null){
                            String alertId = (String) hm.get("mobile_popup_alert_id");
                            if(alertId != null && !alertId.isEmpty()){
                                Cache.alertPostID = alertId;
                            }
                        }
                        if(originalImageUrl!=null){
                            amf.tileUrl =  originalImageUrl;

                        }
                        if (hm.containsKey("icon_properties")){
                            String iconProp = "";
                            iconProp = (String) hm.get("icon_properties");
                            if (iconProp != null && !iconProp.isEmpty()){
                                iconProp = Utility.decodeTags(iconProp).replaceAll("=>",":");
                                StringBuilder iconProps = new StringBuilder();
                                try {
                                    JSONObject jsonObject = new JSONObject(iconProp);
                                    iconProps.append(jsonObject.getString("class").replaceAll(" ","_").replaceAll("-","_"));
                                    iconProps.append(":");
                                    String bgColor = jsonObject.getString("background-color");
                                    if (!bgColor.startsWith("#")){
                                        iconProps.append(UiUtility.getHexColorValueFromRGB(bgColor));
                                    }
                                    iconProps.append(":");
                                    String htmlColor = jsonObject.getString("color");
                                    if (!htmlColor.startsWith("#")){
                                        iconProps.append(UiUtility.getHexColorValueFromRGB(htmlColor));
                                    }
                                    amf.iconProperties =iconProps.toString();
                                    hm.put("iconProperties",iconProps.toString());

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // Translation is offered when the user's locale does not start with the
                    // detected code; for example a detected "fr" with locale "en-US" sets
                    // showTranslatedText.
                    if (!currentLanguageCode.isEmpty()){
                        amf.feedMsgLocale = currentLanguageCode;
                        String userLanguageCode =  SettingPreferencesUtility.INSTANCE.get(EngageApp.baseAppIntsance.get()).getString("user_locale",EngageApp.baseAppIntsance.get().getString(R.string.default_lang));
                        if (!currentLanguageCode.isEmpty() && !userLanguageCode.startsWith(currentLanguageCode)){
                            amf.showTranslatedText = true;
                        }
                    }
                    // Skipped only for private wall feeds, which were already added to the wall
                    // lists.
                    if (!isWallFeed || !isPrivateFeed) {
                        FeedsCache.getInstance().addFeed(amf, 0);
                    }

                    setFeedCounters(hm);
                    //set mention feed counts
                    if (Utility.checkForMention(amf.feedMessage)) {
                        FeedsCache.myMentionedFeedsList.add(0, amf);
                        FeedsCache.unreadmyMentionedFeedsList.add(0, amf);
                    }
                    if(isUnseen){
                        FeedsCache.myUnreadFeedsList.add(0,amf);
                    }

                    if(hm.get("from") != null && ((String)hm.get("from")).equals(Engage.felixId)){
                        FeedsCache.getMasterFeedsList().put(amf.feedId, amf);
                    }else {
                        FeedsCache.getInstance().addwhatsNewFeed(amf, 0);
                        Log.d("PushService", "-------- " + amf);
                    }
                    if (Cache.notifier != null) {
                        Cache.notifier.updateCounts();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Attachments are applied at feed level even when building the feed failed.
        addDeleteAttachments(hm, (String)hm.get("feedId"), "-1");
        Log.d("PushService", "handleNewFeedPush - end -");
        return true;
    }

    /**
     * Copies the unread counters sent with a feed push into Cache. On servers older than 13.2 a
     * count of 0 is ignored, so a counter is never reset to zero there; for example mentionCount
     * "0" leaves mentionFeedCount unchanged. privateMessageCount, mentionCount, primaryCount and
     * secondaryCount are parsed without checks, so a missing one throws to the caller.
     */
    private void setFeedCounters(HashMap hm) {
        if (hm != null && !hm.isEmpty()) {
            Integer count = 0;
            int notifyOnMobileCount = 0;
            boolean serverVersion132 = false;
            // The version check needs an activity context; without one, the server is treated as
            // older than 13.2.
            if(BaseActivity.baseIntsance == null || BaseActivity.baseIntsance.get() == null ){
                serverVersion132 = false;
            } else {
                serverVersion132 = Utility.isServerVersion13_2(BaseActivity.baseIntsance.get().getApplicationContext());
            }

            if(hm.get("notifyOnMobileCount") != null && !("" + hm.get("notifyOnMobileCount")).isEmpty()) {
                notifyOnMobileCount = Integer.parseInt((String) hm.get("notifyOnMobileCount"));
                count = notifyOnMobileCount;
                Log.d("PushHandler", "setFeedCounter whts new cnt:: " + count);
                Cache.allUnreadNotifyCount = count;
            }
            // To handle mobile count we need server version 13.2 or greater
            if(hm.containsKey("unread_feeds_count") && hm.get("unread_feeds_count") != null && !((String)hm.get("unread_feeds_count")).equals("null")) {
                count = Integer.parseInt((String) hm.get("unread_feeds_count"));
                if(count != 0 || serverVersion132) {
                    // An increase, for example from 3 cached to 5 sent, flags that the what's-new
                    // list must be fetched again.
                    if(Cache.feedUnreadCount < count)
                        Cache.isWhatsNewRequestSent = true;
                    Log.d("PushHandler", "setFeedCounter unread feed cnt:: " + count);
                    Cache.feedUnreadCount = count;
                }
            }else{
                // Without unread_feeds_count, a refresh is flagged when the notify count is higher
                // than the cached feed count.
                if(Cache.feedUnreadCount < Cache.allUnreadNotifyCount)
                    Cache.isWhatsNewRequestSent = true;
            }

            count = Integer.parseInt((String) hm.get("privateMessageCount"));
            if(count != 0 || serverVersion132) {
                Log.d("PushHandler", "setFeedCounter dir msg cnt:: " + count);
                Cache.dirMsgFeedCount = count;
            }

            count = Integer.parseInt((String) hm.get("mentionCount"));
            if(count != 0 || serverVersion132) {
                Log.d("PushHandler", "setFeedCounter mention cnt:: " + count);
                Cache.mentionFeedCount = count;
            }

            count = Integer.parseInt((String) hm.get("primaryCount"));
            if(count != 0 || serverVersion132) {
                Log.d("PushHandler", "setFeedCounter primary msg cnt:: " + count);
                Cache.primaryUnreadFeedCount = count;
            }

            count = Integer.parseInt((String) hm.get("secondaryCount"));
            if(count != 0 || serverVersion132) {
                Log.d("PushHandler", "setFeedCounter secondary cnt:: " + count);
                Cache.secondaryUnreadFeedCount = count;
            }
        }
    }

    /**
     * Lazily creates the shared instance on first use.
     */
    public static PushHandler getInstance() {
        if (_instance == null) {
            _instance = new PushHandler();
        }
        return _instance;
    }

    /**
     * Returns null when the push service is not running.
     */
    @Override
    public MResponse cacheModified(MTransaction transaction) {
        if(PushService.getPushService() != null) {
            return PushService.getPushService().cacheModified(transaction);
        }
        return null;
    }

    /**
     * Response handler used for the wipe and disable calls that processIM makes.
     */
    protected IHttpTransactionListener getIHttpTransactionListener() {
        return (Cache.responseHandler);
    }

    /**
     * Adds the pushed message to its conversation and returns the cached message object.
     */
    protected EngageMMessage getMessageFromConversation(HashMap hm) {
        MAConversationCache cc = MAConversationCache.getInstance();
        return cc.addPushedMessageToConversation(hm, PushService.getPushService());
    }

    /**
     * Typing indicators need the service context, so null is returned when the service is not
     * running.
     */
    protected EngageMMessage getTypingTextMessage(HashMap hm) {

        Log.d("PushHandler", "getTypingTextMessage : BEGIN");
        if(PushService.getPushService() != null) {
            MAConversationCache cc = MAConversationCache.getInstance();
            return cc.addTypingTextToConversation(hm, PushService.getPushService().getApplicationContext());
        } else
            return null;
    }

    /**
     * Entry point for every push map. A map with "code" is a status or error push; otherwise
     * "pushType" selects the handling, and the result of handlePush decides the notification. A
     * map with neither key but "notifyOnMobileCount" only updates the badge count. All exceptions
     * are caught and printed.
     */
    public void gotPush(HashMap hm, Context context, IRefreshListener refreshListener, IPushNotifier notifier) {
        try {
            boolean update = false;

            if (hm != null && hm.size() > 0) {
                SharedPreferences prefs = PulsePreferencesUtility.INSTANCE.get(context);
                // Defaults to true, so a missing preference skips the connection setup below.
                boolean lastLoggedIn = prefs.getBoolean("last_logged_in", true);

                if (!hm.containsKey("code")) {
                    if (hm.containsKey("pushType")) {
                        int type = (Integer) hm.get("pushType");

                        // A type -1 push after a device reboot, when not last logged in, starts
                        // the database thread instead of handlePush; the state check keeps the
                        // thread from being started twice.
                        if (type == -1 && !lastLoggedIn && PushService.getPushService().deviceReboot) {
                            Log.d("PushHandler", "gotPush() - starting DB thread...");
                            if (PushService.getPushService().dbThread.getState() == Thread.State.NEW) {
                                PushService.getPushService().dbThread.start();
                            }
                        } else {
                            update = handlePush(hm, context);
                        }

                        if (!lastLoggedIn) {
                            // For type -1 the user's own presence is restored from the last known
                            // local value, not from what the server sends.
                            if (type == -1) {
                                // WE set the Local DB presence for Last Presence for 'self' not what the server sends.
                                prefs = PulsePreferencesUtility.INSTANCE.get(context);
                                String presenceStr = prefs.getString("last_known_presence_status", "Online");
                                Log.d("PushHandler", "gotPush() - TYPE : " + type + " .. Set LAST_KNOWN_PRESENCE_STATUS ..." + presenceStr);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("self_presence", presenceStr);

                                String pushPortURL = (String) hm.get("connect_uri");

                                Log.d("PushHandler", "gotPush() : pushPortURL " + pushPortURL);
                                Log.d("PushHandler", "gotPush() : lastPresence " + presenceStr);

                                // A connect_uri that does not contain "Https" is split by
                                // decodeString into the push URL and port, which are stored in
                                // preferences. A blank port falls back to 8089.
                                if(pushPortURL != null && pushPortURL.trim().length() > 0) {
                                    if(!pushPortURL.contains("Https")){
                                        Vector result = Utility.decodeString(pushPortURL);
                                        Engage.pushUrl = (String) result.elementAt(0);
                                        String pushPort = (String) result.elementAt(1);
                                        Engage.pushPort = pushPort != null && pushPort.trim().length() > 0 ? Integer.parseInt(pushPort) : Integer.parseInt("8089");

                                        editor.putInt("push_port", Engage.pushPort);
                                        editor.putString("push_url", Engage.pushUrl);
                                    }

                                    handleCustomPresence(hm);
                                    MAColleaguesCache.handleCustomStatus(hm, Engage.felixId);
                                }
                                editor.commit();
                                prefs = PulsePreferencesUtility.INSTANCE.get(context);
                                String selfPresense = prefs.getString("self_presence", "Online");
                                if(!prefs.getString("self_presence", "Offline").equals("Offline")) {
                                    if(BaseActivity.baseIntsance != null) {
                                        BaseActivity.baseIntsance.get();
                                    }
                                }

                                // The subscription is marked successful. In HTTP fallback mode not
                                // caused by a socket error, push and auto-refresh are restarted;
                                // in socket mode, message status checking starts when an activity
                                // exists.
                                Cache.isPushSubscribedSuccessfully = true;
                                Log.w("PH","gotPush() fromsocketerror:"+Cache.fromSocketError+ Cache.isHTTPFallback);
                                if(Cache.isHTTPFallback && !Cache.fromSocketError){
                                    Utility.handlePushAndAutorefresh(selfPresense, null, EngageApp.baseAppIntsance.get().getApplicationContext());
                                }
                                if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null){
                                    prefs = PulsePreferencesUtility.INSTANCE.get(context);

                                    if(!Cache.isHTTPFallback){
                                        PushService.getPushService().startMessageStatusChecking();
                                    }
                                }
                            } else if (type == 8) {
                                SharedPreferences prefs1 = PulsePreferencesUtility.INSTANCE.get(context);
                                String to = (String) hm.get("from");
                                int show = Integer.parseInt((String) hm.get("show"));

                                if(Engage.felixId.equalsIgnoreCase(to)) {
                                    if(show != 2 && show != 6) {
                                        String presenceStr = Utility.getMyPresenceStringFromValue(show);
                                        Log.d("PushHandler", "gotPush() - TYPE : " + type + " .. Set presence from server presence status ..." + presenceStr + " presence " + show);
                                        SharedPreferences.Editor editor = prefs1.edit();
                                        editor.putString("self_presence", presenceStr);
                                        Cache.getInstance().storeMyLastKnownPresence(editor, presenceStr);
                                        editor.commit();
                                    }
                                }
                            }
                        }

                        // Feed-related push types refresh the chat and notification badge of the
                        // current activity.
                        if((type == 1 || type == 3 || type == 13 || type == 14 || type == 15
                                || type == 2 || type == 4 || type == 16) &&
                                BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null &&
                                BaseActivity.baseIntsance.get() instanceof EngageBaseActivity){
                            ((EngageBaseActivity)BaseActivity.baseIntsance.get()).updateChatNotifUI();
                        }


                        if(notifier != null) {
                            // New feeds and comments set hasNewNotification and reach the notifier
                            // only when a notification is due and an activity is alive.
                            if(type == 1 || type == 3) {
                                Cache.hasNewNotification = true;
                                if(update) {
                                    if(BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null){
                                        notifier.gotPush(hm);
                                    }
                                }
                            } else {
                                if(hm.containsKey("show")) {
                                    String to = (String) hm.get("from");
                                    int show = Integer.parseInt((String) hm.get("show"));

                                    // own presence changes are only passed on for some states
                                    if(!Engage.felixId.equalsIgnoreCase(to) || (show != 2 && show != 6)) {
                                        notifier.gotPush(hm);
                                    }
                                } else {
                                    notifier.gotPush(hm);
                                }
                            }
                            // When a notifier exists, showNotification runs whenever update is
                            // true. Without a notifier, the user's own new feeds and comments are
                            // excluded.
                            if(update) {
                                showNotification(hm);
                            }
                        } else if(update && !((type == 1 || type == 3) && hm.get("fromUser") != null &&
                                ((String)hm.get("fromUser")).equalsIgnoreCase(Engage.felixId))) {
                            showNotification(hm);
                        }
                    } else if(hm.containsKey("notifyOnMobileCount")) {
                        Integer count = Integer.parseInt((String) hm.get("notifyOnMobileCount"));
                        if(count != null ) {
                            Log.d("PushHandler", "notifyOnMobileCount::" + count);
                            Cache.allUnreadNotifyCount = count;
                            if (Cache.notifier != null) {
                                Cache.notifier.updateCounts();
                            }
                        }
                    }
                } else {
                    String code = (String)hm.get("code");
                    // Subscription error codes, when not last logged in, lead to an implicit login
                    // if that is allowed and the is_google_login preference is false; otherwise
                    // the device is logged out.
                    if(code.equals("MSSUB_001") || code.equals("MSSUB_002") || code.equals("ERR_001") || code.equals("ERR_002")) {
                        String text = (String)hm.get("text");
                        if(!lastLoggedIn) {
                            boolean _wearedeletedfromFiles = prefs.getBoolean("is_google_login", false);
                            boolean canImplicitLogin = prefs.getBoolean("can_implicit_login", true);
                            if(canImplicitLogin && !_wearedeletedfromFiles) {
                                Cache.isHTTPFallback = false;
                                if(refreshListener != null) refreshListener.loggingIn();
                                login(context);
                            }else{
                                try{
                                    if(BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null) {
                                        Utility.logoutOnDeviceDisabled(BaseActivity.baseIntsance.get(), Cache.responseHandler, "");
                                    }
                                } catch (Exception ex){
                                    ex.printStackTrace();
                                }
                            }
                        }
                    } else if (code.equalsIgnoreCase("CONV_003")){
                        String from = (String)hm.get("from");      //conversation_id
                        String msgID = (String)hm.get("id");
                        MConversation conversation = MAConversationCache.getInstance().getConversationFromMaster(from);
                        if (conversation != null) {
                            EngageMMessage message = (EngageMMessage) conversation.getMessageById(msgID);
                            if (message != null) {
                                message.ackStatus = 1;
                            }
                            if (!(conversation.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN) ||
                                    conversation.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR))) {
                                conversation.imPermission = Constants.ONLY_ADMIN;

                                if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null) {
                                    RequestUtility.sendOCGetConversationsRequest(BaseActivity.baseIntsance.get(), 0, BaseActivity.baseIntsance.get(),"0",  Utility.getresponseHandler());
                                }
                                if (notifier != null) {
                                    notifier.gotPush(hm);
                                }
                            }
                        }
                    } else if (code.equalsIgnoreCase("CONV_004")){
                        String from = (String)hm.get("from");      //conversation_id
                        String msgID = (String)hm.get("id");
                        MConversation conversation = MAConversationCache.getInstance().getConversationFromMaster(from);
                        if (conversation != null) {
                            EngageMMessage message = (EngageMMessage) conversation.getMessageById(msgID);
                            if (message != null) {
                                message.ackStatus = 1;
                            }
                            if (!(conversation.importantMsgPermission.equalsIgnoreCase(Constants.ONLY_ADMIN) || conversation.importantMsgPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR))){
                                conversation.importantMsgPermission = Constants.ONLY_ADMIN;
                                if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null){
                                    RequestUtility.sendOCGetConversationsRequest(BaseActivity.baseIntsance.get(), 0, BaseActivity.baseIntsance.get(),"0",  Utility.getresponseHandler());
                                }
                                if (notifier != null){
                                    notifier.gotPush(hm);
                                }
                            }
                        }
                    }
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        Log.d("PushHandler", "gotPush() - end");
    }

    /**
     * Clears the unread state of the conversation named in the nested "mark-as-read" map and
     * stores the total unread conversation count it carries; a count of 0 also clears
     * Cache.isUnreadConv.
     */
    protected void handleConvMarkAsRead(HashMap hm, Context context){

        String from = "";
        if (hm.get("mark-as-read") != null) {
            from = "" + ((HashMap) hm.get("mark-as-read")).get("to");
        }
        if (from != null && from.length() != 0) {
            MConversation conversation = MAConversationCache.getInstance().getConversationFromMaster(from);
            if(conversation != null) {
                conversation.isUnread = false;
                MAConversationCache.getInstance().unreadConvList.remove(from);
                MAConversationCache.getInstance().unreadImportnatConvList.remove(from);
            }
        }
        // Read from the nested map again, so a push without "mark-as-read" fails here with a
        // NullPointerException.
        String msgCount = "" + ((HashMap) hm.get("mark-as-read")).get("count");
        if (msgCount != null && msgCount.length() != 0) {
            Integer count = Integer.parseInt(msgCount);
            MAConversationCache.getInstance().convUnreadCount = count;
            Utility.addConvUnreadCountToPref(EngageApp.baseAppIntsance.get().getApplicationContext());

            if (count == 0) {
                Cache.isUnreadConv = false;
            }
            if(Cache.notifier!=null)
                Cache.notifier.updateCounts();

        }
    }

    /**
     * presence_id must be numeric and is stored as a byte. An empty custom text is replaced by the
     * standard presence string. "self_presence" is written as "Online" whatever the presence id
     * is.
     */
    protected void handleCustomPresence(HashMap hm) {
        if(hm.containsKey("custom_presence")) {
            String customPresence = (String)hm.get("custom_presence");
            String presence = (String)hm.get("presence_id");
            int presenceId = Integer.parseInt(presence);
            MUser myuser = MAColleaguesCache.getInstance().getColleague(Engage.felixId);
            if(customPresence == null || customPresence.isEmpty()) {
                customPresence = Utility.getMyPresenceStringFromValue(presenceId);
            }

            if(myuser != null) {
                myuser.presence = (byte) presenceId;
                myuser.presenceStr = customPresence;
            }
            if(Engage.myUser != null) {
                Engage.myUser.presence = (byte) presenceId;
                Engage.myUser.presenceStr = customPresence;
            }

            // Colleague order depends on presence, so the list is sorted again after the user's
            // own presence changes.
            Cache.sortColleaguesByPresence(MAColleaguesCache.getInstance().colleaguesList);

            SharedPreferences prefs = PulsePreferencesUtility.INSTANCE.get(EngageApp.baseAppIntsance.get());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("self_presence", "Online");
            editor.commit();
        }
    }

    /**
     * The colleague cache reads the presence fields from the map itself.
     */
    protected void handlePushPresence(HashMap hm, Context context) {
        MAColleaguesCache cc = MAColleaguesCache.getInstance();
        cc.updateOCColleaguePushPresence(hm);
    }

    /**
     * Passes the singleton as the login callback.
     */
    protected void login(Context context) {
        Utility.login(context, _instance , null);
    }

    /**
     * Handles an instant message (type 7) or typing text (type 11) and always returns false.
     * Control subtypes WP, DP and DL wipe data, disable the device or send mail, and return before
     * any message is stored. A message is cached, acknowledged, made the conversation's last
     * message and then delivered to gotImListener on the UI thread.
     */
    protected boolean processIM(HashMap hm, int type, Context context) {

        EngageMMessage  message = null;

        if(type != 11) {

            if(hm.containsKey("msgSubType")) {

                String subType = "" + hm.get("msgSubType");

                // The control subtypes are acted on only when a context is available; without one
                // the push is treated as a normal message.
                if(context != null) {
                    if(subType.equalsIgnoreCase("WP")) {
                        Utility.clearDataOnDeviceWipeoutWithApi(context, getIHttpTransactionListener() , "WP");
                        return false;
                    } else if(subType.equalsIgnoreCase("DP")) {
                        Utility.logoutOnDeviceDisabledWithApi(context, getIHttpTransactionListener() , "DP");
                        return false;
                    } else if(subType.equalsIgnoreCase("DL")){
                        SendMail sendMail = new SendMail(context);
                        sendMail.doInBackground();
                        return false;
                    }
                }
            }

            message = getMessageFromConversation(hm);

            Log.d("PushHandler", "run() : processing msg : " + message);
            // Updates the unread conversation count and, for VCC messages, copies the file preview
            // before the message is used.
            setCounter(hm, message);

            if(message != null) {
                // Messages of type 3 skip the typing cleanup, acknowledgement, last-message update
                // and sound.
                if(message.type != 3) {

                    if(message.conv != null) {
                        // A message from the sender ends their typing indicator.
                        if(message.conv.typingTable.containsKey(message.sender)) {
                            message.conv.typingTable.remove(message.sender);
                            message.conv.typingString = null;
                        }

                        boolean isIMMinimized = PulsePreferencesUtility.INSTANCE.get(EngageApp.baseAppIntsance.get()).getBoolean("isMinimized", false);
                        Log.w("PH", "min-- " + isIMMinimized);
                        // No delivery ack is sent while the chat is minimized. Otherwise an open
                        // conversation sends "F" and a closed one "D"; a missing sender becomes
                        // "0" and missing ids become empty strings.
                        if(!isIMMinimized) {

                            Log.d("ChatRenderProcessor", "doInBackground : msg.sender : " + message.sender);
                            if (message.conv.isOpen) {
                                Log.d("ChatRenderProcessor", "doInBackground : hm : " + hm);
                                Utility.sendFullAck(
                                        (message.sender != null) ? message.sender : "0",
                                        hm.containsKey("id") ? (String) hm.get("id") : "",
                                        "F",
                                        hm.containsKey("guid") ? (String) hm.get("guid") : "",
                                        ((MModel) message.conv).id,
                                        hm.containsKey("msgID") ? (String) hm.get("msgID") : ""
                                );
                            } else {
                                Log.d("ChatRenderProcessor", "doInBackground : hm : " + hm);
                                Utility.sendFullAck(
                                        (message.sender != null) ? message.sender : "0",
                                        hm.containsKey("id") ? (String) hm.get("id") : "",
                                        "D",
                                        hm.containsKey("guid") ? (String) hm.get("guid") : "",
                                        ((MModel) message.conv).id,
                                        hm.containsKey("msgID") ? (String) hm.get("msgID") : ""
                                );
                            }
                        }
                    }

                    // lastMessage changes only for conversations that already have messages.
                    // Subtypes 13, 18 and 19 never replace it, and a message with ack type 1 flags
                    // a new chat notification.
                    if(message.conv != null && (message.conv.lastMessage != null || !message.conv.convers.isEmpty())) {
                        if (message.subType != 13 &&
                                message.subType != 19 &&
                                message.subType != 18){
                            message.conv.lastMessage = message;
                            if(message.messageAckType == 1){
                                ConfigurationCache.isNewChatNotification = true;
                            }
                        }
                    }

                    vibrateOrPlaySound(hm);
                }
                // The message and listener travel in the map so the posting step below treats IM
                // and typing pushes alike.
                hm.put("message", message);
                hm.put("listener", gotImListener);
            }
        } else {
            message = getTypingTextMessage(hm);
            Log.d("PushHandler", "run() : processing msg : " + message);
            if(message != null) {
                hm.put("message", message);
                hm.put("listener", gotImListener);
            }
        }

        Log.d("PushHandler", "run() : hm.containsKey(message) : " + hm.containsKey("message"));
        if(hm.containsKey("message")) {
            // Both values are read into locals before posting, so later changes to the map do not
            // affect the queued Runnable.
            EngageMMessage imMessage = (EngageMMessage) hm.get("message");
            Object imListener = hm.get("listener");
            Log.d("PushHandler", "run() : hm.get(listener) " + hm.get("listener"));
            // Delivery needs a live activity and its handler; without one the message stays in the
            // cache and no callback runs.
            if(BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null && UiUtility.isActivityAlive(BaseActivity.baseIntsance.get())) {
                BaseActivity.baseIntsance.get().mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        synchronized(imPushLock) {
                            if(imListener != null) {
                                Log.d("PushHandler", "run() : call gotIM");
                                ((IGotIMPushCallback)imListener).gotIM(imMessage);
                            }
                            if(BaseActivity.baseIntsance.get() instanceof EngageBaseActivity){
                               ((EngageBaseActivity)BaseActivity.baseIntsance.get()).updateChatNotifUI();
                            }
                        }
                    }
                });
            }
        }

        return false;
    }

    protected boolean processTypingText(HashMap hm) {
        return false;
    }

    /**
     * A "count" key replaces the unread conversation count, saves it to preferences and refreshes
     * the badges. For VCC messages in a known conversation, the preview and mobile video URLs are
     * copied onto the message's file.
     */
    protected void setCounter(HashMap hm, EngageMMessage message) {
        Log.d("PushHandler", "setCounter : BEGIN");
        if(hm.containsKey("count")) {
            Integer count = Integer.parseInt("" + hm.get("count"));
            if(count != null) {
                MAConversationCache cc = MAConversationCache.getInstance();
                cc.convUnreadCount = count;
                Utility.addConvUnreadCountToPref(EngageApp.baseAppIntsance.get().getApplicationContext());

                if(Cache.notifier != null) Cache.notifier.updateCounts();
            }

        }
       if(hm.containsKey("msgSubType") && ((String)hm.get("msgSubType")).equalsIgnoreCase("VCC")){
           String from = "" + hm.get("to");
           if(from != null && from.length() != 0 && !from.equalsIgnoreCase("null") && MAConversationCache.getInstance().getConversationFromMaster(from) !=null) {
               Objects.toString(hm.get("msgID"));
               if (message != null && message.mfile !=null) {
                   String merge_docpreviewUrl = "";
                   // Concatenation stores the text "null" when preview_medium is missing; the
                   // video URL is checked for that text and left unchanged.
                   merge_docpreviewUrl =  "" + hm.get("preview_medium");
                   message.mfile.docPreviewUrl = merge_docpreviewUrl;
                   if(hm.containsKey("videoURLMobile")) {
                       String videoUrlMobile = "" + hm.get("videoURLMobile");
                       if (videoUrlMobile.length() != 0 && !videoUrlMobile.equalsIgnoreCase("null")) {
                           message.mfile.videoMobileURL = videoUrlMobile;
                       }
                   }
               }
           }
       }
    }

    /**
     * Replaces the callback that processIM delivers instant messages to; passing null stops
     * delivery.
     */
    public void setGotIMListener(IGotIMPushCallback gotImListener) {
        Log.d("PushHandler", "setGotIMListener()gotImListener " + gotImListener);
        this.gotImListener = gotImListener;
        Log.d("PushHandler", "setGotIMListener()this.gotImListener " + this.gotImListener);
    }


    /**
     * Does nothing when the push service is not running.
     */
    protected void showNotification(HashMap hm) {
        if(PushService.getPushService() != null) {
            PushService.getPushService().showNotification(hm);
        }
    }

    /**
     * Makes the same showNotification call as showNotification, so the sound or vibration for an
     * IM is whatever that notification produces.
     */
    protected void vibrateOrPlaySound(HashMap hm) {
        if(PushService.getPushService() != null) {
            PushService.getPushService().showNotification(hm);
        }
    }
}
