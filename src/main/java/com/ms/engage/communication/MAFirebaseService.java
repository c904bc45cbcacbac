/*
 * Handles Firebase data pushes and routes each one by its keys. Chat pushes (those with CI) become
 * EngageMMessage objects merged into the static conversation caches and the local DB, and may
 * raise a notification through PushService. Other pushes update the unread counters and show feed
 * notifications; the system types WP, DP and DL wipe the data, log out, or mail the logs. When
 * PushService is not running, the push is kept in pendingMessage and a notification is built
 * straight from the payload; onServiceStartCompleted later replays it through
 * showChatNotification. Cache.pushMsgIdTable and FeedsCache.pushFeedsIdTable record ids that have
 * been handled, so a repeated push is not processed twice.
 */
package com.ms.engage.communication;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.IntegrationMessage;
import com.ms.engage.Cache.IntegrationUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IGotIMPushCallback;
import com.ms.engage.callback.IServiceStartedCallback;
import com.ms.engage.reminderwidget.FeedMarkAsReadReceiver;
import com.ms.engage.reminderwidget.MessageReplyMarkAsReadReceiver;
import com.ms.engage.room.MARecentDatabase;
import com.ms.engage.storage.Crypto;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.ProjectsTable;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.CompanyInfoActivity;
import com.ms.engage.ui.CustomNotification;
import com.ms.engage.ui.DashboardWebView;
import com.ms.engage.ui.MAComposeScreen;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.SendMail;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.util.Set;
import java.util.Vector;

import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMessage;

/**
 * Implements IServiceStartedCallback so that onMessageReceived can register this instance with
 * PushService and get onServiceStartCompleted once a service it started is up.
 */
public class MAFirebaseService extends FirebaseMessagingService implements IServiceStartedCallback {

  /**
   * Static, so it lasts for the whole process. startService sets it and nothing in this class
   * resets it, so handleMessage tries to start the service itself at most once per process.
   */
  protected static boolean isServiceInitialised;
  /**
   * Holds the sender that buildEngageMessage last resolved or created. onServiceStartCompleted
   * sends a colleague details request for it.
   */
  EngageUser tempUser = null;
  /**
   * Set by handleMessage when the push arrives while PushService is stopped. showChatNotification
   * later reads it to build and show the chat message.
   */
  private RemoteMessage pendingMessage;
  /**
   * Copied from appContext in handleMessage. showChatNotification does nothing unless both this
   * and pendingMessage are set.
   */
  private Context pushContext;
  /**
   * Refreshed from getApplicationContext in onMessageReceived and onNewToken. sendTeamRequest
   * reads this field rather than its own parameter, so one of those two methods must have run
   * first.
   */
  private Context appContext;

  public MAFirebaseService() {
  }

  /**
   * Builds the message for a chat push from these keys: CI (conversation id), UI (sender), MI
   * (message id), payload, ST (system type) and ANIM. ST sets the type, subtype and ack fields.
   * The method then finds the conversation, or creates it from the team cache or from TP, and
   * resolves the sender's name. For a known conversation it adds a second message, whose text is
   * parsed from the payload, to that conversation, acks it, and may persist it. The returned msg
   * keeps the raw payload text; DCM pushes return early, right after the deletions.
   */
  private EngageMMessage buildEngageMessage(RemoteMessage remoteMessage, Context context) {
    String convId = remoteMessage.getData().get("CI");
    String from = remoteMessage.getData().get("UI");
    String msgId = remoteMessage.getData().get("MI");
    String decodedStr = Utility.decodeTags(remoteMessage.getData().get("payload"));
    if (decodedStr.contains(("https://" + Engage.domain + "." + Engage.url).toLowerCase() + "/ss/") || decodedStr.contains(("https://"
        + Engage.domain + "." + Engage.url).toLowerCase() + "/vc/")) {
      decodedStr = UiUtility.changeScreenShareUrlToJoinButton(context, decodedStr, true);
    }
    String systemtype = remoteMessage.getData().get("ST");
    String anim = remoteMessage.getData().get("ANIM");

    EngageMMessage msg;
    byte[] data = null;
    // decodeUnicode returns null for some inputs. In that case the message gets empty data instead
    // of failing. getBytes uses the platform default charset.
    if (Utility.decodeUnicode(decodedStr) != null) {
      data = Utility.decodeUnicode(decodedStr).getBytes();
    } else {
      data = new byte[0];
    }

    // The type argument is 1 only when ST is present and is neither "S" nor "T". So ST "UDC" gives
    // 1, while "S", "T" or a missing ST give 0. MI must be numeric text, because Long.parseLong
    // here throws for any other value.
    msg = new EngageMMessage(from, msgId, data,
        (systemtype != null && !systemtype.equals("S") && (!systemtype.equals("T")) ? (byte) 1 : (byte) 0), Byte.parseByte("8"),
        Long.parseLong("" + msgId), "");
    MAConversationCache cache = MAConversationCache.getInstance();
    // Null when the conversation is not yet in the master map. The branches after the ST handling
    // then look it up in the team cache or create it.
    MConversation conv = cache.master.get(convId);
    if (anim != null) {
      msg.anim = anim;
    }
    //Update message bubbleUIType accordingly start
    if (systemtype != null) {
      // The four ack system types map as S→2, T→1, D→3 and R→5. Each one forces a user-type
      // bubble, and counts as already acked only when the sender is the signed-in user
      // (Engage.felixId).
      if (systemtype.equals("S") || systemtype.equals("T") || systemtype.equals("D") || systemtype.equals("R")) {
        if (systemtype.equals("S")) {
          msg.messageAckType = 2;
        } else if (systemtype.equals("T")) {
          msg.messageAckType = 1;
        } else if (systemtype.equals("D")) {
          msg.messageAckType = 3;
        } else if (systemtype.equals("R")) {
          msg.messageAckType = 5;
        }
        msg.type = 0;
        msg.haveIAcked = false;
        if (from.equals(Engage.felixId)) {
          msg.haveIAcked = true;
        }
      }
      // MT "u" marks a user message. This check runs before the ST-specific branches below, so
      // those branches can still override the type.
      if (remoteMessage.getData().containsKey("MT") && remoteMessage.getData().get("MT").equalsIgnoreCase("u"))// MT - u : 'user' s : 'system'
      {
        msg.type = 0;
      }
      // A UDC push also removes the whole conversation locally, but only while the app is in the
      // background.
      if (systemtype.equals("UDC")) {
        msg.type = 1;
        msg.subType = 12;

        if (Utility.isAppInBG(context)) {
          Utility.deleteConv(context, convId);
        }
      } else if (systemtype.equals("LEC")) {
        // LEC is turned into a system bubble only when the signed-in user sent it. Otherwise the
        // message keeps the type set above.
        if (from.equals(Engage.felixId)) {
          msg.type = 1;
          msg.subType = (byte) 11;
        }
      } else if (systemtype.equals("UTP")) {
        msg.type = 1;
        msg.subType = (byte) 10;
      } else if (systemtype.equals("UMC")) {
        msg.type = 1;
        msg.subType = 16;
      } else if (systemtype.equals("UUC")) {
        msg.type = 1;
        msg.subType = (byte) 15;
      } else if (systemtype.equals("GIF")) {
        msg.type = (byte) 0;
        msg.bubbleUIFileType = 3;
        msg.subType = 20;
        msg.bubbleUIFileType = 3;
      } else if (systemtype.equals("AVC")) {
        msg.type = 0;
        msg.subType = 21;
      } else if (systemtype.equalsIgnoreCase("EIM")) {
        msg.subType = 17;

        IntegrationMessage integrationMessage = new IntegrationMessage();
        if (remoteMessage.getData().containsKey("EI")) {
          integrationMessage.id = remoteMessage.getData().get("EI") + "";
        }
        if (remoteMessage.getData().containsKey("VD")) {
          integrationMessage.integrationUrl = remoteMessage.getData().get("VD") + "";
        }
        IntegrationUser integrationUser = Cache.integrationsUserList.get(integrationMessage.id);
        if (integrationUser != null) {
          integrationMessage.externalUserName = integrationUser.name;
          integrationMessage.externalUrl = integrationUser.imageUrl;
        }
        msg.integrationMessage = integrationMessage;
      } else if (systemtype.equalsIgnoreCase("DCM"))// DCM - Delete Chat Messages
      {
        // ID holds comma-separated message ids. For example, "101,102" deletes those two rows from
        // the DB first, then marks each cached message as deleted and drops it from the
        // conversation's message collection. An absent or empty ID takes the delete-all branch
        // instead.
        String delMessageId = remoteMessage.getData().get("ID");
        if (delMessageId != null && delMessageId.length() != 0)//delete the listed messages
        {
          msg.subType = 18;

          String[] arr = delMessageId.split(",");//comma separated message ids

          Utility.clearDeletedMessagesFromDB(convId, context, delMessageId);

          if (conv != null) {
            msg.conv = conv;
            for (int i = 0; i < arr.length; i++) {
              EngageMMessage message = (EngageMMessage) conv.getMessageById(arr[i]);
              if (message != null) {
                message.isDeleted = true;
                conv.convers.remove(message.id);
              }
            }

            //set last message of conversation 
            if (conv.lastMessage != null) {
              conv.lastMessage = conv.convers.size() > 0 ? conv.convers.get(conv.convers.size() - 1) : null;
            }
          }
        } else//For all messages delete
        {
          msg.subType = 19;
          Utility.clearAllMessagesFromDB(convId, context);

          if (conv != null) {
            msg.conv = conv;
            conv.convers.clear();
            conv.lastMessage = null;
            conv.isUnread = false;
          }
        }
        // Returns before sender lookup, acking and DB insert. A delete notice is therefore never
        // stored as a message.
        return msg;
      }

      // An AI key marks an attachment. The push is expected to carry CT and MT as well, since both
      // are dereferenced directly. MT "s" gives type 16 and anything else gives 2. The MFile is
      // registered in DocsCache.masterDocsList under its id so later lookups can reach it.
      if (remoteMessage.getData().get("AI") != null) {
        //attachment message
        String fileId = remoteMessage.getData().get("AI");
        String URL = remoteMessage.getData().get("DU");
        String contentType = remoteMessage.getData().get("CT");
        String name = remoteMessage.getData().get("AN"); // name
        String messageType = remoteMessage.getData().get("MT"); // message type
        msg.type = messageType.equalsIgnoreCase("s") ? (byte) 16 : (byte) 2;
        Log.d("MAFirebaseService",
            "Attachment AI: " + fileId + " DU: " + URL + " - CT- " + contentType + "- AN:: " + name + "- MT:: " + messageType);
        MFile file = new MFile(fileId, "" + name, "", URL, "", "" + msg.dateTime, "", "", "" + msg.sender, "", "", contentType,
            msg.fromUserName, "", "", "", "", "N", "N", "N", "", "");
        // Video content types also get the download URL as the mobile video URL.
        if (contentType.startsWith("video")) {
          file.videoMobileURL = URL;
        }
        DocsCache.masterDocsList.put(file.id, file);
        msg.mfile = file;
        UiUtility.setAttachmentBubbleType(msg);
      }

      // COF runs after the attachment block, so it overrides the type and file bubble chosen
      // there.
      if (systemtype.equals("COF")) {
        msg.type = 2;
        msg.bubbleUIFileType = 1;
      }
    }
    //Update message bubbleUIType accordingly end
    UiUtility.setNormalMessageBubbleType(msg);

    Log.d("MAFirebaseService", "addPushedMessageToConversation :: conv :: from ::msg " + conv + ": " + from + ":" + decodedStr);

    // After a process restart, Engage.felixId can be null. It is reloaded from the "felix_id"
    // preference for the sender comparisons below; an empty stored value leaves it null.
    if (Engage.felixId == null) {
      SharedPreferences pulseSharedPreference =
          context.getSharedPreferences(com.ms.engage.utils.Constants.PULSE_PREF, Context.MODE_PRIVATE);
      String felixId = pulseSharedPreference.getString("felix_id", "");
      if (felixId.length() != 0) {
        Engage.felixId = felixId;
      }
    }
    // The conversation is not cached. A team with this id is checked first, and is added to the
    // conversation cache once the sender is known.
    if (conv == null) {
      MATeamsCache.getInstance();
      Project projectTemp = MATeamsCache.getTeam(convId);
      if (projectTemp != null) {
        conv = projectTemp;
        MAColleaguesCache colleaguesCache = MAColleaguesCache.getInstance();
        EngageUser user = null;
        // The sender is looked up in this order: colleague cache, then the Room DB through
        // getUserFromDb, then a placeholder. The placeholder's name is the payload text before the
        // first ':'.
        user = colleaguesCache.getColleague(from);
        if (user != null) {
          msg.fromUserName =
              from.equals(Engage.felixId) ? Engage.myName : user.name;
        }
        if (user == null && from.equals(Engage.felixId)) {
          msg.fromUserName = Engage.myName;
        }
        if (user == null) {
          user = getUserFromDb(context, from);
        }
        // The placeholder goes into the master-all colleague list. sendColleagueRequest is an
        // empty hook in this class.
        if (user == null)//neither in cache nor in DB, create a placeholder user
        {
          user = new EngageUser(from, parseGCMMessageForUserName(Utility.decodeTags(decodedStr)));
          user.conversationId = convId;
          user.presence = 1;
          user.presenceStr = "";
          user.userType = "";
          MAColleaguesCache.getInstance();
          MAColleaguesCache.addColleaguetoMasterAll(user);
          sendColleagueRequest(user, from);
        }
        // An importantMessageCount of -1 means unset. So -1 becomes 1, while a count of 2 becomes
        // 3.
        if (msg.messageAckType == 1) {
          projectTemp.hasImportantMessage = 1;
          if (projectTemp.importantMessageCount == -1) {
            projectTemp.importantMessageCount = 1;
          } else {
            projectTemp.importantMessageCount += 1;
          }
        }
        cache.addConversation(projectTemp, context, true);
        tempUser = user;
      } else {
        // TP decides how to create the conversation. When TP is absent, neither branch runs, conv
        // stays null, and the message is returned without being stored in any conversation.
        String type = remoteMessage.getData().get("TP");//TP - type of chat, 'G' for group
        Log.d("Cache", "addPushedMessageToConversation :: type :: " + type);
        if (type != null) {
          if (type.equalsIgnoreCase("G"))//GROUP CHAT
          {
            // Group chats start as a placeholder named "New_Conversation". addConversation's
            // return value replaces the placeholder, and sendTeamRequest stores the id under
            // "conv_req".
            conv = new Project(convId, "New_Conversation");
            conv.isGroup = true;
            if (msg.messageAckType == 1) {
              conv.hasImportantMessage = 1;
              if (conv.importantMessageCount == -1) {
                conv.importantMessageCount = 1;
              } else {
                conv.importantMessageCount += 1;
              }
            }
            cache = MAConversationCache.getInstance();
            conv = cache.addConversation(conv, context, true);
            sendTeamRequest(conv, context);
          } else//ONE TO ONE CHAT
          {
            EngageUser user = null;
            user = MAColleaguesCache.getUserFromConvID(convId);
            Log.d("MAFirebaseService", "addPushedMessageToConversation :: user :: " + user);
            if (user == null) {
              user = getUserFromDb(context, from);
            }
            if (null != user) {
              Log.d("MAFirebaseService", "addPushedMessageToConversation :: ----1 ");
              Log.d("MAFirebaseService", "addPushedMessageToConversation :: user isDetailsAvailable :: " + user.isDetailsAvailable);
              cache = MAConversationCache.getInstance();
              conv = cache.addChat(convId, new String[] { Engage.felixId, user.id }, context, true, true, user.name);
              if (conv != null) {
                conv.isDataStale = true;
              }
              Log.d("MAFirebaseService", "addPushedMessageToConversation :: from me conv---" + conv);
            } else {
              Log.d("MAFirebaseService", "addPushedMessageToConversation :: ----2 ");
              user = new EngageUser(from, parseGCMMessageForUserName(Utility.decodeTags(decodedStr))); // parse from message
              user.conversationId = convId;
              user.presence = 1;
              user.presenceStr = "";
              user.userType = "";
              MAColleaguesCache.getInstance();
              MAColleaguesCache.addColleaguetoMaster(user);
              Log.d("MAFirebaseService", "addPushedMessageToConversation :: user isDetailsAvailable :: " + user.isDetailsAvailable);
              sendColleagueRequest(user, from);
              MAConversationCache cache1 = MAConversationCache.getInstance();
              conv = cache1.addChat(convId, new String[] { Engage.felixId, user.id }, context, true, true, user.name);
              if (conv != null) {
                conv.isDataStale = true;
              }
              Log.d("MAFirebaseService", "addPushedMessageToConversation :: from other colleague conv :: " + conv);
            }
            tempUser = user;
            // Messages the signed-in user sent show Engage.myName. Other senders' messages get
            // their name and ackStatus 2.
            if (from.equals(Engage.felixId)) {
              msg.fromUserName = Engage.myName;
            } else {
              msg.fromUserName = user.name;
              msg.ackStatus = 2;
            }
          }
        }
      }
    } else {
      // Known conversation: the sender is resolved from the cache, then the DB, then the
      // conversation's own member list, and a placeholder is made only as a last resort.
      Log.d("MAFirebaseService", "addPushedMessageToConversation :: conv is not null :: START");
      MAColleaguesCache colleaguesCache = MAColleaguesCache.getInstance();
      EngageUser user = null;
      user = colleaguesCache.getColleague(from);
      if (user == null) {
        user = getUserFromDb(context, from);
      }
      if (user != null) {
        if (from.equals(Engage.felixId)) {
          msg.fromUserName = Engage.myName;
        } else {
          msg.fromUserName = user.name;
          msg.ackStatus = 2;
        }
      }
      if (user == null && from.equals(Engage.felixId)) {
        msg.fromUserName = Engage.myName;
      } else {
        // Member ids are compared case-insensitively. ackStatus becomes 2 once the list is
        // scanned, even when no member matched.
        if (user == null && conv.members != null) {
          for (int i = 0; i < conv.members.size(); i++) {
            if (from.equalsIgnoreCase(conv.members.elementAt(i).user.id)) {
              msg.fromUserName = conv.members.elementAt(i).getName();
              user = (EngageUser) conv.members.elementAt(i).user;
              user.conversationId = convId;
              user.userType = "";
              break;
            }
          }
          msg.ackStatus = 2;
        } else {
          if (user == null) {
            user = new EngageUser(from, parseGCMMessageForUserName(Utility.decodeTags(decodedStr)));
            user.conversationId = convId;
            user.presence = 1;
            user.presenceStr = "";
            user.userType = "";
            msg.fromUserName = user.name;
            MAColleaguesCache.getInstance();
            MAColleaguesCache.addColleaguetoMaster(user);
            sendColleagueRequest(user, from);
          }
        }
      }
      tempUser = user;
      Log.d("MAFirebaseService", "addPushedMessageToConversation :: conv is not null :: END");
    }
    // A blank name, or any EIM push, falls back to the text before the first ':' in the payload.
    // For example, "Sam: hi" gives "Sam", and a payload with no colon gives "Unknown".
    if (msg.fromUserName == null || msg.fromUserName.trim().length() == 0 || (systemtype != null && systemtype.equalsIgnoreCase("EIM"))) {
      msg.fromUserName = parseGCMMessageForUserName(Utility.decodeTags(decodedStr));
    }

    if (conv != null) {
      // Messages with ack type 1 make the conversation important: its count rises, and it moves
      // into the important lists and out of the normal ones. The unread important list is used
      // only when the conversation is already unread.
      if (msg.messageAckType == 1)// To handle IM
      {
        conv.hasImportantMessage = 1;
        if (conv.importantMessageCount == -1) {
          conv.importantMessageCount = 1;
        } else {
          conv.importantMessageCount += 1;
        }
        if (conv.isUnread) {
          if (!cache.unreadImportnatConvList.contains(conv)) {
            cache.unreadImportnatConvList.add(conv);
          }
          if (!cache.importnatConvList.contains(conv)) {
            cache.importnatConvList.add(conv);
          }
          cache.unreadConvList.remove(conv.id);
          cache.convList.remove(conv.id);
        } else {
          if (!cache.importnatConvList.contains(conv)) {
            cache.importnatConvList.add(conv);
          }
          cache.convList.remove(conv.id);
          cache.unreadConvList.remove(conv.id);
        }
      }
      msg.conv = conv;

      String chatData = parseGCMMessage(Utility.decodeTags(decodedStr), conv);
      // The stored copy holds only the text after the first ':', with groups cut at the last '>'.
      // The fields below copy every classification from msg onto it, because this copy, not msg,
      // is what the conversation keeps.
      EngageMMessage chatMsg =
          new EngageMMessage(from, msgId, chatData.getBytes(), msg.type, Byte.parseByte("8"), Long.parseLong(msgId), "");
      chatMsg.fromUserName = Utility.decodeTags(msg.fromUserName);
      chatMsg.messageAckType = msg.messageAckType;
      chatMsg.haveIAcked = msg.haveIAcked;
      chatMsg.subType = msg.subType;
      chatMsg.integrationMessage = msg.integrationMessage;
      chatMsg.ackStatus = msg.ackStatus;
      chatMsg.bubbleUIFileType = msg.bubbleUIFileType;
      chatMsg.mfile = msg.mfile;
      chatMsg.anim = msg.anim;
      // A message with any ack type that the signed-in user sent counts as acked by them.
      if (chatMsg.messageAckType != 0 && from.equals(Engage.felixId)) {
        chatMsg.haveIAcked = true;
      }
      chatMsg.conv = msg.conv;
      // A new message in a muted group clears the mute flag.
      if (conv.isGroup && conv.isMute) {
        conv.isMute = false;
      }
      conv.addMessage(chatMsg);
      conv.setLastActiveAt(msg.dateTime);
      Log.d("MAFirebaseService", "addPushedMessageToConversation :: conv.isOpen--- " + conv.isOpen);
      SharedPreferences settingSharedPreference = PulsePreferencesUtility.INSTANCE.get(context);
      boolean isMinimized = settingSharedPreference.getBoolean("isMinimized", false);
      Log.w("MAFirebaseService", "min " + isMinimized);
      // Not minimized: a "D" ack is sent and the conversation is marked unread when it is not
      // open, and an "F" ack is sent when it is open. Minimized: no ack is sent and the
      // conversation is only marked unread.
      if (!isMinimized) {
        if (!conv.isOpen)// UNREAD MSG
        {
          conv.isUnread = true;
          Log.d("MAFirebaseService", "addPushedMessageToConversation : via Firebase from : " + from);
          Log.d("MAFirebaseService", "addPushedMessageToConversation :: sending ack via Firebase" + msgId);
          Utility.sendFullAck(from, "", "D", "", conv.id, msgId);
        } else {
          Log.d("MAFirebaseService", "addPushedMessageToConversation :: sending ack via Firebase" + msgId);
          Utility.sendFullAck(from, "", "F", "", conv.id, msgId);
        }
      } else {
        conv.isUnread = true;
      }
      conv.isDataStale = true;
      conv.lastMessage = chatMsg;
      // Only closed conversations are written to the DB here, and UTP and UDC messages never are.
      // isMsgReceivedInBG records that such a write happened.
      if (!conv.isOpen && ((systemtype == null || (!systemtype.equals("UTP") && !systemtype.equals("UDC"))))) {
        Utility.addPushedMessageDataToDB(chatMsg, context, conv);
        conv.isMsgReceivedInBG = true;
      }
    }
    return msg;
  }

  /**
   * Only data payloads are processed; a notification payload is only logged. last_logged_in
   * defaults to true, so a push is handled only when that preference is stored as false.
   */
  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    appContext = getApplicationContext();

    Log.d("MAFirebaseService", "From: " + remoteMessage.getFrom());

    // Check if message contains a data payload.
    if (remoteMessage.getData().size() > 0) {
      Log.d("MAFirebaseService", "Message data payload: " + remoteMessage.getData());
      SharedPreferences settingPreferences = PulsePreferencesUtility.INSTANCE.get(appContext);
      SharedPreferences prefs = SettingPreferencesUtility.INSTANCE.get(appContext);
      boolean isLastLoggedIn = settingPreferences.getBoolean("last_logged_in", true);
      prefs.getBoolean("push_pref", true);
      if (!isLastLoggedIn) {
        final Context context = appContext;
        // Before Android O, a PushService instance that exists but is stopped is restarted on a
        // worker thread, after this object is registered for its start callbacks. handleMessage
        // still runs at once, without waiting for the start.
        if (!Utility.isAndroidO(context) && !PushService.isRunning && PushService.getPushService() != null) {
          PushService.getPushService().registerServiceStateCallback(this);
          // start the push service on a background thread
          new Thread() {
            @Override
            public void run() {
              startService(context);
            }
          }.start();
        }

        handleMessage(remoteMessage);
      }
    }

    // Check if message contains a notification payload.
    if (remoteMessage.getNotification() != null) {
      Log.d("MAFirebaseService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
    }
  }

  /**
   * The flag is set before startService, so a failed start still counts as initialised and is not
   * retried from handleMessage. Any Throwable is printed and swallowed.
   */
  protected void startService(Context appContext) {
    Log.d("MAFirebaseService", "startPushService() - BEGIN");
    try {
      isServiceInitialised = true;
      appContext.startService(new Intent(appContext, PushService.class));
    } catch (Throwable e) {
      e.printStackTrace();
    }
    Log.d("MAFirebaseService", "startPushService() - END");
  }

  /**
   * Returns a DB user only when it has a non-null name, and also adds it to the colleague master
   * list. Any exception yields null, the same as a missing user.
   */
  private EngageUser getUserFromDb(Context context, String from) {
    try {
      EngageUser engageUser = MARecentDatabase.Companion.getUserModel(context, from);
      if (engageUser != null && engageUser.name != null) {
        Log.v("@@", "checkUserExistInDB User exist in DB");
        MAColleaguesCache.addColleaguetoMaster(engageUser);
        return engageUser;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Blanks the stored login id and password with a synchronous commit. sendLoginRequest calls this
   * only after onNewToken has read both values.
   */
  public void clearTempData(SharedPreferences prefs) {
    SharedPreferences.Editor ed = prefs.edit();
    ed.putString("login_id", "");
    ed.putString("pwd", "");
    ed.commit();
  }

  /**
   * Response handler passed to the wipe and logout API calls in handleMessage.
   */
  protected IHttpTransactionListener getIHttpTransactionListener() {
    return Cache.responseHandler;
  }

  /**
   * The request code comes from the current time in milliseconds cast to int, so each call creates
   * a separate PendingIntent. The flags reopen the app in a cleared task.
   */
  protected PendingIntent getLauncherIntent(Context appContext) {
    Intent launchIntent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
    launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

    PendingIntent pendingIntent = PendingIntent.getActivity(appContext, (int) System.currentTimeMillis(), launchIntent, KUtility.INSTANCE.getPendingIntentFlag());

    return pendingIntent;
  }

  protected PushService getServiceInstance() {
    if (PushService.getPushService() != null) {
      return PushService.getPushService();
    }
    return null;
  }

  /**
   * Handles a chat push along three paths. VCC updates a video preview. An unseen MI is built into
   * a message, filed into the unread lists and notified. A seen or missing MI is either an ack
   * update (IA "true" with app type 6) or a pure unread-count sync. collapseKey is parsed as the
   * ack count or the unread total, depending on the path.
   */
  protected void handleChatPush(String IAwareFlag, Context appContext, String convId, String collapseKey, RemoteMessage remoteMessage) {
    String messageId = remoteMessage.getData().get("MI");
    String from = remoteMessage.getData().get("UI");
    String decodedStr = Utility.decodeTags(remoteMessage.getData().get("payload"));
    Log.d("MAFirebaseService", "messageID " + messageId);
    if (decodedStr.contains(("https://" + Engage.domain + "." + Engage.url).toLowerCase() + "/ss/") || decodedStr.contains(
        ("https://" + Engage.domain + "." + Engage.url).toLowerCase() + "/vc/")) {
      decodedStr = UiUtility.changeScreenShareUrlToJoinButton(appContext, decodedStr, true);
    }
    String systemtype = remoteMessage.getData().get("ST");
    // Defaults to 9 when there is no context or no "domain_app_type" value. Several branches below
    // behave differently when it equals 6.
    int appType = 9;
    if (appContext != null) {
      SharedPreferences pulseSharedPreference = PulsePreferencesUtility.INSTANCE.get(appContext);
      appType = pulseSharedPreference.getInt("domain_app_type", 9);
    }

    /*Update the preview URL of a video message*/
    if (systemtype != null && systemtype.equals("VCC")) {
      if (convId != null && convId.length() != 0 && messageId != null) {
        MAConversationCache conversationCache = MAConversationCache.getInstance();
        MConversation conv = conversationCache.getConversationFromMaster(convId);
        String messagePreviewUrl = remoteMessage.getData().get("DU");
        if (conv != null) {
          EngageMMessage message = (EngageMMessage) conv.getMessageById(messageId);
          if (message != null && message.mfile != null && messagePreviewUrl != null) {
            message.mfile.docPreviewUrl = messagePreviewUrl;
          }
        }
        //Store docPreviewUrl in db
        ContentValues values = new ContentValues();
        values.put("preview_url", messagePreviewUrl);
        Utility.UpdateVideoPreviewUrl(convId, appContext, messageId, values);
      }
      return;
    }

    EngageMMessage chatMsg;
    // A new message id is handled only while PushService runs. Otherwise it returns without
    // recording the id, so a later push with the same MI is still treated as new.
    if (messageId != null && !Cache.pushMsgIdTable.containsKey(messageId)) {
      if (!isServiceRunning()) {
        return;
      }
      // IA "true" marks an ack update, not a new message. handleMessage passes ""+value, so an
      // absent IA arrives as "null". Only app type 6 acts on it; every other app type returns at
      // the end of this branch.
      if (convId != null && convId.length() != 0 && IAwareFlag != null && IAwareFlag.equals("true")) {
        MAConversationCache cache = MAConversationCache.getInstance();
        MConversation conv = cache.getConversationFromMaster(convId);
        if (appType == 6) {
          EngageMMessage chateMessage = null;
          if (conv != null) {
            chateMessage = (EngageMMessage) conv.getMessageById(messageId);
            if (chateMessage != null && collapseKey != null && collapseKey.trim().length() != 0) {
              try {
                // collapseKey is the new ack count, and the ack time is stored in seconds.
                // pushAckMsgIdTable ensures the signed-in user's ack lowers importantMessageCount
                // only once per message. For example, 2 becomes 1 and the conversation stays
                // important, while 1 becomes 0 and it moves back to the normal list.
                int ackCount = Integer.parseInt(collapseKey);
                chateMessage.messageAckCount = ackCount;
                chateMessage.lastTimeMsgAcked = System.currentTimeMillis() / 1000;

                if (from.equals(Engage.felixId)) {
                  chateMessage.haveIAcked = true;
                  if (chateMessage.messageAckType == 1) {
                    if (!Cache.pushAckMsgIdTable.containsKey(chateMessage.id)) {
                      Cache.pushAckMsgIdTable.put(chateMessage.id, chateMessage);
                      conv.importantMessageCount -= 1;
                      if (conv.importantMessageCount <= 0) {
                        conv.hasImportantMessage = 0;
                        cache.importnatConvList.remove(conv.id);
                        cache.unreadImportnatConvList.remove(conv.id);
                        if (!cache.convList.contains(conv)) {
                          cache.convList.add(conv);
                        }
                      }
                    }
                  }
                  // When the signed-in user acks, the message text is replaced by the trimmed
                  // payload.
                  if (decodedStr != null && decodedStr.length() != 0) {
                    decodedStr = decodedStr.trim();
                    chateMessage.data = decodedStr.trim().getBytes();
                  }
                }
                UiUtility.setAttachmentBubbleType(chateMessage);
                UiUtility.setNormalMessageBubbleType(chateMessage);
                if (getServiceInstance() != null) {
                  getServiceInstance().updateAckCountListener(convId);
                }
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          }

          // Builds the DB update. A null or non-numeric collapseKey makes parseInt throw
          // NumberFormatException, which is caught, so the participant count is simply left out.
          ContentValues values = new ContentValues();
          if (from.equals(Engage.felixId)) {
            values.put("have_i_acked", 1);
            if (decodedStr != null && decodedStr.length() != 0) {
              values.put("data", decodedStr);
            }
          }
          try {
            values.put("workflow_participants_count", Integer.parseInt(collapseKey));
          } catch (NumberFormatException e) {
            e.printStackTrace();
          }
          // A type-3 ack message that the signed-in user has acked is removed from the DB instead
          // of updated.
          if (from.equals(Engage.felixId) && chateMessage != null && chateMessage.haveIAcked) {
            if (chateMessage.messageAckType != 0 && chateMessage.messageAckType == 3) {
              Utility.deleteSingleMessagesFromDB(convId, appContext, messageId);
              return;
            }
          }
          if (from.equals(Engage.felixId)) {
            Utility.checkForDeleteTypeMessage(convId, appContext, messageId);
          } else {
            Utility.updateAckCountOrSelfAck(convId, appContext, messageId, values);
          }
        }
        return;
      }

      // buildEngageMessage may create the conversation, so the lookup is repeated afterwards. The
      // id goes into pushMsgIdTable only after building, which marks it as handled for later
      // pushes.
      MAConversationCache cache = MAConversationCache.getInstance();
      MConversation conv = cache.getConversationFromMaster(convId);
      EngageMMessage msg = buildEngageMessage(remoteMessage, appContext);
      if (conv == null) {
        cache = MAConversationCache.getInstance();
        conv = cache.getConversationFromMaster(convId);
      }
      Cache.pushMsgIdTable.put(messageId, msg);

      notifyFordeletePush(msg);
      // Important conversations go into the important lists. For app types other than 6, the
      // unread total is also raised by one here, while app type 6 takes the total from collapseKey
      // further down.
      if (conv != null && conv.hasImportantMessage == 1) {
        if (!cache.unreadImportnatConvList.contains(conv)) {
          cache.unreadImportnatConvList.add(conv);
        }
        if (!cache.importnatConvList.contains(conv)) {
          cache.importnatConvList.add(conv);
        }
        cache.unreadConvList.remove(conv.id);
        cache.convList.remove(conv.id);
        if (appType != 6) {
          MAConversationCache.getInstance();
          MAConversationCache.convUnreadCount += 1;
          if (Cache.notifier != null) {
            Cache.notifier.updateCounts();
          }
        }
      }
      // Conversations that are not important are placed in the normal and unread lists and removed
      // from the important ones.
      if (conv != null && conv.hasImportantMessage == 0) {
        if (!cache.unreadConvList.contains(conv)) {
          cache.unreadConvList.add(conv);
        }
        cache.unreadImportnatConvList.remove(conv.id);
        cache.importnatConvList.remove(conv.id);
        if (!cache.convList.contains(conv)) {
          cache.convList.add(conv);
        }

        if (appType != 6) {
          MAConversationCache.getInstance();
          MAConversationCache.convUnreadCount += 1;
          if (Cache.notifier != null) {
            Cache.notifier.updateCounts();
          }
        }
      }
      // Only on servers that pass isServerVersion15_5. The conversation moves to the front of the
      // active list, and of the pinned list when "pinned_lock" is false and pinnedChatSorting is
      // set.
      if (Utility.isServerVersion15_5(appContext)) {
        if (conv != null && cache.activeConvList.contains(conv)) {
          cache.activeConvList.remove(convId);
          cache.activeConvList.add(0, conv);
        }
        SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get(appContext);
        if (conv != null && !preferences.getBoolean("pinned_lock", true)) {
          if (getResources().getBoolean(R.bool.pinnedChatSorting)) {
            if (cache.pinnedConvList.contains(conv)) {
              cache.pinnedConvList.remove(convId);
              cache.pinnedConvList.add(0, conv);
            }
          }
        }
      }
      Log.d("MAFirebaseService", "Chat Message handled via GCM handleChatPush");
      Log.d("MAFirebaseService", "handleChatPush" + getServiceInstance());
      if (getServiceInstance() == null) {
        return;
      }
      Log.d("MAFirebaseService", "handleChatPush" + collapseKey + conv);
      // A notification needs a running service instance, a non-blank collapseKey and a
      // conversation. Without any of them the message stays cached and is not shown.
      if (collapseKey == null || collapseKey.trim().length() == 0 || conv == null) {
        return;
      }
      SharedPreferences settingPreferences = SettingPreferencesUtility.INSTANCE.get(appContext);
      boolean showToaster = settingPreferences.getBoolean("show_toaster", true);
      chatMsg = (EngageMMessage) conv.getMessageById(messageId);
      Log.d("MAFirebaseService", "handleChatPush" + collapseKey);

      // For app types other than 6, the stored copy is shown through PushService when it is found
      // in the conversation, and the method returns.
      if (appType != 6) {
        Log.d("MAFirebaseService", "handleChatPush" + getServiceInstance() + chatMsg);

        if ((showToaster || appType != 6 || (chatMsg != null && chatMsg.ackStatus == 1))) {
          if (getServiceInstance() != null && chatMsg != null) {
            getServiceInstance().showChatNotif(chatMsg);
          }
        }
        return;
      }

      // App type 6 treats collapseKey as the full unread total and saves it to preferences. A
      // parse failure is ignored and keeps the previous total.
      try {
        MAConversationCache.getInstance();
        MAConversationCache.convUnreadCount = Integer.parseInt(collapseKey);
        Utility.addConvUnreadCountToPref(appContext);
      } catch (Exception e) {
      }

      if (Cache.notifier != null) {
        Cache.notifier.updateCounts();
      }
      // Shows the notification while a notifier is attached or the app is not minimized. Only a
      // minimized app with no notifier goes on to showNotificationWithAction.
      if ((Cache.notifier != null || !Utility.isMinimaized(appContext))) {
        Log.e("MAFirebaseService", "Chat Message handled via GCM and toaster setting is --- " + showToaster);

        if (getServiceInstance() != null && chatMsg != null) {
          getServiceInstance().showChatNotif(chatMsg);
        }
        return;
      }
      if (!Utility.isMinimaized(appContext) || chatMsg == null) {
        return;
      }
    } else {
      // Ack update for a message that was already seen: same rules as above, but the new text is
      // stored encrypted with Crypto.dbEncrypt. A bad collapseKey throws inside the try and skips
      // every DB update.
      if (messageId != null && IAwareFlag != null && IAwareFlag.equals("true") && appType == 6) {
        if (convId != null && convId.length() != 0) {
          MAConversationCache cache = MAConversationCache.getInstance();
          MConversation conv = cache.getConversationFromMaster(convId);
          EngageMMessage chateMessage = null;
          if (conv != null) {
            chateMessage = (EngageMMessage) conv.getMessageById(messageId);
            if (chateMessage != null && collapseKey != null && collapseKey.trim().length() != 0) {
              try {
                int ackCount = Integer.parseInt(collapseKey);
                chateMessage.messageAckCount = ackCount;
                chateMessage.lastTimeMsgAcked = System.currentTimeMillis() / 1000;

                if (from.equals(Engage.felixId)) {
                  chateMessage.haveIAcked = true;
                  if (chateMessage.messageAckType == 1) {
                    if (!Cache.pushAckMsgIdTable.containsKey(chateMessage.id)) {
                      Log.e("MAFirebaseService", "count reduce");
                      Cache.pushAckMsgIdTable.put(chateMessage.id, chateMessage);
                      conv.importantMessageCount -= 1;
                      if (conv.importantMessageCount <= 0) {
                        conv.hasImportantMessage = 0;
                        cache.importnatConvList.remove(conv.id);
                        cache.unreadImportnatConvList.remove(conv.id);
                        if (!cache.convList.contains(conv)) {
                          cache.convList.add(conv);
                        }
                      }
                    }
                  }
                  if (decodedStr != null && decodedStr.length() != 0) {
                    decodedStr = decodedStr.trim();
                    chateMessage.data = decodedStr.trim().getBytes();
                  }
                }
                UiUtility.setAttachmentBubbleType(chateMessage);
                UiUtility.setNormalMessageBubbleType(chateMessage);
                if (getServiceInstance() != null) {
                  getServiceInstance().updateAckCountListener(convId);
                }
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          }
          try {
            ContentValues values = new ContentValues();
            if (from.equals(Engage.felixId)) {
              values.put("have_i_acked", 1);
              if (decodedStr != null && decodedStr.length() != 0) {
                values.put("data", new Crypto(appContext).dbEncrypt(decodedStr.trim().getBytes()));
              }
            }
            values.put("workflow_participants_count", Integer.parseInt(collapseKey));
            if (from.equals(Engage.felixId) && chateMessage != null && chateMessage.haveIAcked
                && chateMessage.messageAckType != 0 && chateMessage.messageAckType == 3) {
              Utility.deleteSingleMessagesFromDB(convId, appContext, messageId);
            } else if (from.equals(Engage.felixId)) {
              Utility.checkForDeleteTypeMessage(convId, appContext, messageId);
            } else {
              Utility.updateAckCountOrSelfAck(convId, appContext, messageId, values);
            }
            Utility.updateAckCountOrSelfAck(convId, appContext, messageId, values);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        return;
      }
      // What remains is a count-only sync: no MI, app type 6, running service, and a non-blank
      // collapseKey. If the pushed total equals the cached one, nothing changes.
      if (messageId != null || appType != 6 || !isServiceRunning() || getServiceInstance() == null || collapseKey == null
          || collapseKey.trim().length() == 0) {
        return;
      }
      int tempConvUnreadCount = Integer.parseInt(collapseKey);
      MAConversationCache.getInstance();
      if (tempConvUnreadCount == MAConversationCache.convUnreadCount) {
        return;
      }
      try {
        MAConversationCache.getInstance();
        MAConversationCache.convUnreadCount = Integer.parseInt(collapseKey);
        Utility.addConvUnreadCountToPref(appContext);
      } catch (Exception e) {
        e.printStackTrace();
      }
      // drop the conversation from the unread lists
      if (appType == 6) {
        MAConversationCache cache = MAConversationCache.getInstance();
        MConversation conv = cache.getConversationFromMaster(convId);
        if (conv != null && cache.unreadConvList != null && cache.unreadConvList.contains(conv)) {
          cache.unreadConvList.remove(convId);
        }
        if (conv != null && cache.unreadImportnatConvList != null && cache.unreadImportnatConvList.contains(conv)) {
          cache.unreadImportnatConvList.remove(convId);
        }
      }
      // With a notifier attached, the counts are refreshed on screen and no notification is built.
      if (Cache.notifier != null) {
        Cache.notifier.updateCounts();
        return;
      }
      MAConversationCache cache = MAConversationCache.getInstance();
      MConversation conv = cache.getConversationFromMaster(convId);
      if (conv == null || messageId == null) {
        return;
      }
      chatMsg = (EngageMMessage) conv.getMessageById(messageId);
      if (chatMsg == null || !Utility.isMinimaized(appContext)) {
        return;
      }
    }
    showNotificationWithAction(chatMsg, convId);
  }

  /**
   * Reads every routing key up front. Values read with ""+ become the text "null" when absent,
   * which is why dmCountStr and unreadFeedsCount are compared with "null" below. The order is:
   * system actions, then the service check, then chat routing, then feed counts and notifications.
   */
  protected void handleMessage(RemoteMessage remoteMessage) {
    pushContext = appContext;
    Set<String> keys = remoteMessage.getData().keySet();
    Log.d("MAFirebaseService", "handleMessage " + keys);
    String decodedStr = Utility.decodeTags(remoteMessage.getData().get("payload"));
    String FeedId = remoteMessage.getData().get("HI");
    String convId = remoteMessage.getData().get("CI");
    String collapseKey = remoteMessage.getData().get("collapse_key");
    String eventID = remoteMessage.getData().get("event_id");
    String noteId = remoteMessage.getData().get("NI");
    String unreadFeedsCount = remoteMessage.getData().get("unread_feeds_count");
    String IAwareFlag = "" + remoteMessage.getData().get("IA");
    String dmCountStr = "" + remoteMessage.getData().get("dm_count");
    String systemtype = "" + remoteMessage.getData().get("ST");
    String objectType = 	""+remoteMessage.getData().get("object_type");
    String objectId = 	remoteMessage.getData().get("object_id");

    // Mention markup is processed only for pushes that are not chats. Chat text is parsed later by
    // buildEngageMessage.
    if(convId==null) {
          decodedStr = UiUtility.processMentionString(decodedStr);
      }

    // Falls back to the UC key when collapse_key is absent.
    if (collapseKey == null) {
      try {
        collapseKey = remoteMessage.getData().get("UC");
        Log.d("MAFirebaseService", "handleMessage  UC:" + collapseKey);
      } catch (Exception e) {
        collapseKey = null;
      }
    }
    decodedStr = Utility.decodeArrowTags(decodedStr);
    Log.w("MAFirebaseService", "handleMessage " + FeedId + " : " + convId + " : ::" + collapseKey + " ::: " + dmCountStr);
    Log.d("MAFirebaseService",
        "handleMessage HI: " + FeedId + " CI: " + convId + " - payload- " + decodedStr + "- coll_key:: " + collapseKey + " dm_count:: "
            + dmCountStr + " unread_feeds_count:: " + unreadFeedsCount + " eventID:: " + eventID);
    boolean showNotif = true;

    //FOR_WIPE_OUT
    if (systemtype != null && systemtype.equalsIgnoreCase("WP")) {//wipeout
      Utility.clearDataOnDeviceWipeoutWithApi(appContext, getIHttpTransactionListener(), "WP");
      Utility.createNotification(appContext, decodedStr, getLauncherIntent(appContext));
      showNotif = true;
    } else if (systemtype != null && systemtype.equalsIgnoreCase("DP")) {//disable profile
      Utility.logoutOnDeviceDisabledWithApi(appContext, getIHttpTransactionListener(), "DP");
      Utility.createNotification(appContext, decodedStr, getLauncherIntent(appContext));
      showNotif = true;
    } else if (systemtype != null && systemtype.equalsIgnoreCase("DL")) {//log delivery
      new SendMail(appContext).doInBackground();
      showNotif = false;
    }
    // The push is kept for replay. startService returns before the service is up, so the second
    // check usually still sees it stopped and builds the notification from the payload. The method
    // returns in every case, which skips the feed handling below.
    if (!isServiceRunning()) {
      pendingMessage = remoteMessage;
      if (!Utility.isAndroidO(appContext) && !isServiceInitialised) {
        startService(appContext);
      }
      if (!isServiceRunning()) {
        showNotificationServiceNotRunning(pendingMessage, appContext);
      }
      return;
    }
    // Chat pushes go to handleChatPush. A feed push with HI, event_id and NI turns off the generic
    // notification.
    if (convId != null)//MESSAGE ALERTS
    {
      handleChatPush(IAwareFlag, appContext, convId, collapseKey, remoteMessage);
    } else if (FeedId != null && eventID != null && noteId != null) {
      showNotif = false;
    }
    if (FeedId != null) {
      appContext.getSharedPreferences(com.ms.engage.utils.Constants.PULSE_PREF, Context.MODE_PRIVATE);
      String viaId = remoteMessage.getData().get("RI");

      // For feed pushes, collapseKey is the total unread count. The feed and DM counts change only
      // when the pushed value is non-zero, so a zero keeps the previous value.
      if (collapseKey != null && collapseKey.trim().length() != 0 && !collapseKey.equals("null")) {
        try {
          Cache.allUnreadNotifyCount = Integer.parseInt(collapseKey);
          if (unreadFeedsCount != null && !unreadFeedsCount.equals("null") && unreadFeedsCount.trim().length() > 0) {
            int tmpUnreadFeedCount = Integer.parseInt(unreadFeedsCount);
            if (tmpUnreadFeedCount != 0) {
              Cache.feedUnreadCount = tmpUnreadFeedCount;
            }
          }
          if (dmCountStr != null && !dmCountStr.equals("null") && dmCountStr.trim().length() != 0) {
            int tmpDMCountUn = Integer.parseInt(dmCountStr);
            if (tmpDMCountUn != 0) {
              Cache.dirMsgFeedCount = tmpDMCountUn;
            }
          }
        } catch (Exception exp) {
          exp.printStackTrace();
        }
        if (Cache.notifier != null) {
          /**
           * whenever notification received then show on UI.
           */
          Cache.notifier.updateCounts();
        }
      }
      // The first push for a feed id registers an empty request list and shows one notification
      // when the text is not blank and notifications are allowed.
      if (!FeedsCache.pushFeedsIdTable.containsKey(FeedId)) {
        Log.d("MAFirebaseService", "handle new message ");
        FeedsCache.pushFeedsIdTable.put(FeedId, new Vector<>());
        if (PushService.getPushService() != null && decodedStr != null && decodedStr.trim().length() != 0) {
          Cache.isWhatsNewRequestSent = true;

          if (KUtility.INSTANCE.canShowNotification(appContext)) {
            PushService.getPushService()
                .showNotif(decodedStr, FeedId, "c2dm", eventID, noteId, null, null, null, objectId,
                    objectType);
            if (Cache.gcmCallbackListener != null) {
              Cache.gcmCallbackListener.onGCMReceived();
            }
          }
        }
      }
      // RI ids are kept per feed so each one notifies only once. For example, after "a" is
      // recorded for feed "5", another push with the same pair shows nothing, while RI "b" is
      // appended, clears the feed from unreadFeedsList and notifies again.
      if (viaId != null) {
        Vector<String> requestIdVector = FeedsCache.pushFeedsIdTable.get(FeedId);
        if (requestIdVector == null) {
          requestIdVector = new Vector<>();
        }

        boolean isRequestIdInvector = false;
        for (int i = 0; i < requestIdVector.size(); i++) {
          if (requestIdVector.get(i).equals(viaId)) {
            isRequestIdInvector = true;
            break;
          }
        }
        if (!isRequestIdInvector) {
          requestIdVector.add(viaId);
          if (FeedsCache.unreadFeedsList.containsKey(FeedId)) {
            FeedsCache.unreadFeedsList.remove(FeedId);
          }
          FeedsCache.pushFeedsIdTable.put(FeedId, requestIdVector);

          if (PushService.getPushService() != null && decodedStr != null && decodedStr.trim().length() != 0) {
            Cache.isWhatsNewRequestSent = true;

            if (KUtility.INSTANCE.canShowNotification(appContext)) {
              PushService.getPushService()
                  .showNotif(decodedStr, FeedId, "c2dm", eventID, noteId, null, null, null, objectId,
                      objectType);
              if (Cache.gcmCallbackListener != null) {
                Cache.gcmCallbackListener.onGCMReceived();
              }
            }
          }
        }
      }
    } else {
      // Pushes that are neither chat nor feed show a generic notification, unless a system action
      // turned showNotif off.
      if (convId == null && PushService.getPushService() != null && decodedStr != null && decodedStr.trim().length() != 0) {
        Cache.isWhatsNewRequestSent = true;

        if (KUtility.INSTANCE.canShowNotification(appContext)) {
          if (showNotif) {
            PushService.getPushService()
                .showNotif(decodedStr, FeedId, "c2dm", eventID, noteId, null, null, null, objectId,objectType);
            if (Cache.gcmCallbackListener != null) {
              Cache.gcmCallbackListener.onGCMReceived();
            }
          }
        }
      }
      // Same count update as for feeds, but this path does not check collapseKey for the text
      // "null". Any parse failure is printed and leaves the later counts unchanged.
      if (collapseKey != null && collapseKey.trim().length() != 0) {
        try {
          Cache.isWhatsNewRequestSent = true;
          Cache.allUnreadNotifyCount = Integer.parseInt(collapseKey);

          if (unreadFeedsCount != null && !unreadFeedsCount.equals("null") && unreadFeedsCount.trim().length() > 0) {
            int tmpUnreadFeedCount = Integer.parseInt(unreadFeedsCount);
            if (tmpUnreadFeedCount != 0) {
              Cache.feedUnreadCount = tmpUnreadFeedCount;
            }
          }
          if (dmCountStr != null && !dmCountStr.equals("null") && dmCountStr.trim().length() != 0) {
            int tmpDMCountUn = Integer.parseInt(dmCountStr);
            if (tmpDMCountUn != 0) {
              Cache.dirMsgFeedCount = tmpDMCountUn;
            }
          }
        } catch (Exception exp) {
          exp.printStackTrace();
        }
        if (Cache.notifier != null) {
          /**
           * whenever notification received then show on UI.
           */
          Cache.notifier.updateCounts();
        }
      }
    }
  }

  protected boolean isServiceRunning() {
    return PushService.isRunning;
  }

  /**
   * Forwards only delete notices (subtype 18 or 19) that have a conversation. The foreground
   * activity must be MAComposeScreen showing that same conversation; then the notice goes to
   * PushService's gotImListener so the open chat can update.
   */
  protected void notifyFordeletePush(EngageMMessage msg) {
    if (msg.subType != 0) {
      if ((msg.subType != 18 && msg.subType != 19)
          || msg.conv == null) {
        return;
      }
      if (BaseActivity.getBaseInstance() == null || BaseActivity.getBaseInstance().get() == null) {
        return;
      }
      if (!(BaseActivity.getBaseInstance().get() instanceof MAComposeScreen)) {
        return;
      }
      if (((MAComposeScreen) BaseActivity.getBaseInstance().get()).conv == null) {
        return;
      }

      String msgConvId = msg.conv.id;
      String currentConvId = ((MAComposeScreen) BaseActivity.getBaseInstance().get()).conv.id;
      if (!msgConvId.equals(currentConvId)) {
        return;
      }
      IGotIMPushCallback callback = getServiceInstance().gotImListener;
      if (callback != null) {
        callback.gotIM(msg);
      }
    }
  }


  /**
   * Stores every new token. A logged-in user (last_logged_in false) also sends a token update. If
   * login_clicked is set and a base activity exists, the stored credentials are re-sent; otherwise
   * feeds are refreshed when push is enabled and the user is logged in.
   */
  @Override
  public void onNewToken(String refreshedToken) {
    appContext = getApplicationContext();
    Log.d("MAFirebaseService", "token received");

    Utility.storeDeviceToken(appContext, refreshedToken);
    Log.d("MAFirebaseService", "registered Successfully");
    SharedPreferences pulseUserDetails = PulsePreferencesUtility.INSTANCE.get(appContext);
    boolean isLastLoggedin = pulseUserDetails.getBoolean("last_logged_in", true);
    if (!isLastLoggedin) {
      sendUpdateDeviceTokenRequest(appContext);
    }
    boolean isLoggedIn = PulsePreferencesUtility.INSTANCE.get(appContext).getBoolean("login_clicked", false);
    if (isLoggedIn) {
      if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null) {
        String userName = pulseUserDetails.getString("login_id", "");
        String pass = pulseUserDetails.getString("pwd", "");
        sendLoginRequest(pulseUserDetails, userName, pass, appContext);
      }
    } else if (SettingPreferencesUtility.INSTANCE.get(appContext).getBoolean("push_notification_pref", true)
        && !PulsePreferencesUtility.INSTANCE.get(appContext).getBoolean("last_logged_in", true)) {
      refreshFeeds(appContext);
    }
  }

  @Override public void onServiceInitialized() {
  }

  @Override public void onServiceStart() {
  }

  /**
   * Called by PushService after a start that onMessageReceived requested. Sends the colleague
   * details request for tempUser, then replays pendingMessage.
   */
  @Override public void onServiceStartCompleted() {
    Log.d("MAFirebaseService", "onServiceStartCompleted() BEGIN ");
    if (tempUser != null) {
      Log.d("MAFirebaseService", "onServiceStartCompleted :: tempUser" + tempUser);
      Utility.sendColleagueDetailsRequest(tempUser);
    }
    showChatNotification();
    Log.d("MAFirebaseService", "onServiceStartCompleted() END ");
  }

  /**
   * Returns the trimmed text after the first ':'. For groups, the text is also cut at the last
   * '>'. For example, "Sam: hi>" gives "hi" in a group and "hi>" in a one-to-one chat. With no
   * ':', indexOf gives -1 and the whole message is returned trimmed.
   */
  public String parseGCMMessage(String message, MConversation conv) {
    int startIndex = message.indexOf(":");
    String msgData = message.substring(startIndex + 1).trim();
    if (conv.isGroup) {
      int endIndex = msgData.lastIndexOf(">");
      if (endIndex == -1) {
        return msgData;
      } else {
        return msgData.substring(0, endIndex);
      }
    }
    return msgData;
  }

  /**
   * Takes the trimmed text before the first ':', which is empty when the colon comes first, and
   * "Unknown" when there is none.
   */
  public String parseGCMMessageForUserName(String message) {
    Log.d("MAFirebaseService", "parseGCMMessageForUserName() BEGIN " + message);
    String username;
    int colonIndex = message.indexOf(":");
    if (colonIndex != -1) {
      username = message.substring(0, colonIndex);
    }
    else {
      username = "Unknown";
    }

    Log.d("MAFirebaseService", "parseGCMMessageForUserName() END " + username.trim());
    return username.trim();
  }

  protected void refreshFeeds(Context mContext) {
    RequestUtility.refreshFeeds(null, mContext);
  }

  /**
   * Empty hook called for every placeholder sender; subclasses can override it to fetch the
   * colleague.
   */
  protected void sendColleagueRequest(EngageUser user, String from) {
  }

  /**
   * Clears the stored credentials before sending. Both the activity and the application context
   * come from BaseActivity.baseIntsance, which onNewToken checks first.
   */
  protected void sendLoginRequest(SharedPreferences prefs, String userName, String pass, Context pushContext) {
    clearTempData(prefs);
    RequestUtility.sendLoginRequest(BaseActivity.baseIntsance.get(), BaseActivity.baseIntsance.get().getApplicationContext(), userName,
        pass);
  }

  /**
   * Only stores the conversation id under "conv_req"; no request is sent here.
   */
  protected void sendTeamRequest(MConversation conv, Context context) {
    SharedPreferences settingsSharedPreferences = SettingPreferencesUtility.INSTANCE.get(appContext);
    settingsSharedPreferences.edit().putString("conv_req", conv.id).apply();
  }

  protected void sendUpdateDeviceTokenRequest(Context context) {
    RequestUtility.sendUpdateDeviceTokenRequest(context);
  }

  /**
   * Replays the stored push once the service runs, skipping ids already in pushMsgIdTable. Delete
   * notices go to the open compose screen; other messages are shown through PushService.
   */
  protected void showChatNotification() {
    Log.d("MAFirebaseService", "showChatNotification() BEGIN ");
    if (pendingMessage != null && pushContext != null) {
      String messageId = pendingMessage.getData().get("MI");
      if (messageId != null && !Cache.pushMsgIdTable.containsKey(messageId) && PushService.isRunning) {
        EngageMMessage msg = buildEngageMessage(pendingMessage, pushContext);
        Cache.pushMsgIdTable.put(messageId, msg);
        Log.d("MAFirebaseService", "showChatNotification Chat Message handled via GCM");
        if (msg.subType != 0 && (msg.subType == 19 || msg.subType == 18)) {
          notifyFordeletePush(msg);
        } else {
          if (PushService.getPushService() != null) {
            PushService.getPushService().showChatNotif(msg);
          }
        }
      }
    }
    Log.d("MAFirebaseService", "showChatNotification() END ");
  }

  /**
   * Builds a chat notification from the raw payload alone while PushService is stopped. MI becomes
   * the int notification id. The landing-page preference picks the screen to open: "I" company
   * info, "O" dashboard web view (HOME_URL shortcut if present), "D" feed list, otherwise the
   * default landing intent. A blank message shows nothing.
   */
  @SuppressLint("UnspecifiedImmutableFlag")
  public void showChatNotificationServiceNotRunning(RemoteMessage remoteMessage, Context context) {
    Log.d("MAFirebaseService", "showChatNotificationServiceNotRunning() - BEGIN");
    if (KUtility.INSTANCE.canShowNotification(context)) {
      String messageId = remoteMessage.getData().get("MI");
      String senderId = remoteMessage.getData().get("UI");
      String msg = Utility.decodeTags(remoteMessage.getData().get("payload"));
      if (msg.contains(("https://" + Engage.domain + "." + Engage.url).toLowerCase() + "/ss/") || msg.contains(("https://" + Engage.domain + "."
          + Engage.url).toLowerCase() + "/vc/")) {
        msg = UiUtility.changeScreenShareUrlToJoinButton(context, msg, true);
      }
      String convId = remoteMessage.getData().get("CI");
      String unreadConvCount = remoteMessage.getData().get("collapse_key");
      String unreadFeedsCount = remoteMessage.getData().get("unread_feeds_count");
      String IAFlag = remoteMessage.getData().get("IA");
      String dmCountStr = remoteMessage.getData().get("dm_count");
      String systemType = "" + remoteMessage.getData().get("ST");
      String type = remoteMessage.getData().get("TP");
      try {
        if (msg.trim().isEmpty()) {
          return;
        }
        int notifyId = 0;
        if (!messageId.isEmpty()) {
          notifyId = (int) Long.parseLong(messageId);
        }

        SharedPreferences pulseUserDetails =
            context.getSharedPreferences(com.ms.engage.utils.Constants.PULSE_PREF, Context.MODE_PRIVATE);

        String landingPagePref = pulseUserDetails.getString("domain_landing_page", "D");
        Intent notifIntent;
        if (landingPagePref.equalsIgnoreCase("I")) {
          notifIntent = new Intent(context, CompanyInfoActivity.class);
          notifIntent.putExtra("from_side_navigation", true);
        } else if (landingPagePref.equalsIgnoreCase("O")) {
          notifIntent = new Intent(context, DashboardWebView.class);
          notifIntent.putExtra("from_side_navigation", true);
          String url = "https://" + Utility.getDomainUrl(context) + "/mobile/pages/dashboard";
          if (Cache.shourtcutUrlMap.containsKey("HOME_URL")) {
            url = Cache.shourtcutUrlMap.get("HOME_URL");
          }

          notifIntent.putExtra("url", url);
          notifIntent.putExtra("headertitle", ConfigurationCache.DashboardLabel);
        } else if (landingPagePref.equalsIgnoreCase("D")) {
          notifIntent = new Intent(context, BaseFeedListActivity.class);
        } else {
          notifIntent = Utility.getLandingPageIntent(context);
        }

        Utility.addPostNotificationIntent(null, notifIntent, null);
        notifIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notifIntent.putExtra("FROM_NOTIFICATION", true);
        notifIntent.putExtra("isRedirect", true);
        notifIntent.putExtra("unread_count", unreadConvCount);
        notifIntent.putExtra("conv_id", convId);
        if (msg.contains(":")) {
          notifIntent.putExtra("conv_name", msg.split(":")[0]);
        }
        MAConversationCache cache = MAConversationCache.getInstance();
        MConversation conv = cache.getConversationFromMaster(convId);
        if (conv != null) conv.isDataStale = true;
        // Behaviour 2 means a group (TP "G") and 1 a one-to-one chat. Only one-to-one chats pass
        // the sender id so the right colleague can be opened.
        int behaviour = 0;
        if (type != null && type.equalsIgnoreCase("G")) {
          behaviour = 2;
        } else {
          behaviour = 1;
          notifIntent.putExtra("colleague_felix_id", senderId);
        }

        PendingIntent resultPendingIntent;
        notifIntent.setAction("dummy1");

        String senderName = null;
        if (conv == null) {
          if (behaviour == 1) {
            EngageUser user = null;

            try {
              user = MARecentDatabase.Companion.getUserModel(context, senderId);
              if (user != null && user.name != null) {
                Log.v("@@", "Service not running...User exist in DB");
                notifIntent.putExtra("conv_name", user.name);
                notifIntent.putExtra("isUserExistInDB", false);
              } else {
                notifIntent.putExtra("isUserExistInDB", true);
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          } else if (behaviour == 2) {
            try {
            if (remoteMessage.getData().containsKey("CN")) {
                senderName = remoteMessage.getData().get("CN");
              }
            if (senderName == null) {
              if (conv == null || conv.name.isEmpty()) {
                conv = MATeamsCache.getProject(convId);
              }

              if (conv == null || conv.name.isEmpty()) {
                conv = MARecentDatabase.Companion.getConversationModel(context, convId);
              }

              if (conv == null || conv.name.isEmpty()) {
                DBManager dbManager = new DBManager(this);
                SQLiteDatabase db = dbManager.getReadableDatabase();
                senderName = ProjectsTable.getProjectName(db, Long.parseLong(convId));
                db.close();
              }
              }
            } catch (Exception ex) {
              ex.printStackTrace();
            }
          }
        }

        resultPendingIntent =
            PendingIntent.getActivity(context, (int) System.currentTimeMillis(), notifIntent,
                KUtility.INSTANCE.getPendingIntentFlag());

        /*
         * notification sound setting
         */
        SharedPreferences prefs = SettingPreferencesUtility.INSTANCE.get(context);
        // The sound comes from colleague_sound or team_sound. "NONE" is used only when the key
        // exists but reads back as null.
        if (behaviour == 1)//ONE TO ONE
        {
          if (!prefs.contains("colleague_sound") || prefs.getString("colleague_sound",
              null) != null) {
            Cache.notifSoundPath = prefs.getString("colleague_sound", null);
          } else {
            Cache.notifSoundPath = "NONE";
          }
        } else if (behaviour == 2)//GROUP 
        {
          if (!prefs.contains("team_sound") || prefs.getString("team_sound", null)
              != null) {
            Cache.notifSoundPath = prefs.getString("team_sound", null);
          } else {
            Cache.notifSoundPath = "NONE";
          }
        }

        // messages of system type T use notification type 9
        if (systemType.equals("T")) {
          behaviour = 9;
        }

        Intent customNotificationIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
          customNotificationIntent = new Intent(context, MessageReplyMarkAsReadReceiver.class);
          customNotificationIntent.putExtra("key_text_mark_as_read", "key_text_mark_as_read");
        } else {
          customNotificationIntent = new Intent(context, CustomNotification.class);
        }
        customNotificationIntent.putExtra("messageId", messageId);
        customNotificationIntent.putExtra("senderId", senderId);
        customNotificationIntent.putExtra("convId", convId);
        customNotificationIntent.putExtra("appId", "ExampleApp");
        customNotificationIntent.putExtra("notifyId", notifyId);
        customNotificationIntent.putExtra("isGroupConv", behaviour == 2);
        customNotificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent customNotificationPendingIntent;
        PendingIntent replyPendingIntent;

        // From Android N on, the mark-as-read and reply actions share one broadcast intent with
        // request code notifyId. R pushes get neither action, and T pushes get no reply. Older
        // versions get an activity intent and no reply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
          if (!systemType.equals("R"))
            customNotificationPendingIntent = PendingIntent.getBroadcast(context, notifyId, customNotificationIntent,
                KUtility.INSTANCE.getChatMessagePendingIntentFlag());
          else {
            customNotificationPendingIntent = null;
          }
          if (!systemType.equals("T") && !systemType.equals("R")) {
            replyPendingIntent = PendingIntent.getBroadcast(context, notifyId, customNotificationIntent,
                KUtility.INSTANCE.getChatMessagePendingIntentFlag());
          } else {
            replyPendingIntent = null;
          }
        } else {
          customNotificationPendingIntent =
              PendingIntent.getActivity(context, notifyId, customNotificationIntent, KUtility.INSTANCE.getPendingIntentFlag());
          replyPendingIntent = null;
        }

        KUtility.INSTANCE.showChatNotification(context, msg, resultPendingIntent, behaviour, systemType, customNotificationPendingIntent
            , conv, convId, -1, replyPendingIntent, senderName);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    Log.d("MAFirebaseService", "showChatNotificationServiceNotRunning() - END");
  }

  /**
   * Builds a feed notification from the payload while PushService is stopped. Event pushes that
   * carry HI, event_id and NI show nothing. A feed id adds a mark-as-read broadcast action. Blank
   * text returns only after the intents are built.
   */
  public void showFeedNotificationServiceNotRunning(RemoteMessage remoteMessage, Context context) {
    Log.d("MAFirebaseService", "showFeedNotificationServiceNotRunning() - BEGIN");
    String messageId = remoteMessage.getData().get("MI");
    String senderId = remoteMessage.getData().get("UI");
    String msg = Utility.decodeTags(remoteMessage.getData().get("payload"));
    String eventId = remoteMessage.getData().get("event_id");
    String noteId = remoteMessage.getData().get("NI");
    String objectType = ""+remoteMessage.getData().get("object_type");
    String objectId = remoteMessage.getData().get("object_id");
    String feedId = remoteMessage.getData().get("HI");

    String notificationType = remoteMessage.getData().get("type"); //notification_types
    if (feedId != null && eventId != null && noteId != null) {
      return;
    }
    Log.d("MAFirebaseService", "showNotif() - BEGIN :: msg is --" + msg);
    Cache.notifSoundPath = null;
    SharedPreferences pulseUserDetails =
        PulsePreferencesUtility.INSTANCE.get(context);

    String landingPagePref = pulseUserDetails.getString("domain_landing_page", "D");
    Intent mainIntent;
    if (landingPagePref.equalsIgnoreCase("I")) {
      mainIntent = new Intent(context, CompanyInfoActivity.class);
      mainIntent.putExtra("from_side_navigation", true);
    } else if (landingPagePref.equalsIgnoreCase("O")) {
      mainIntent = new Intent(context, DashboardWebView.class);
      mainIntent.putExtra("from_side_navigation", true);

      String url = "https://" + Utility.getDomainUrl(context) + "/mobile/pages/dashboard";
      if (Cache.shourtcutUrlMap.containsKey("HOME_URL")) {
        url = Cache.shourtcutUrlMap.get("HOME_URL");
      }

      mainIntent.putExtra("url", url);
      mainIntent.putExtra("headertitle", ConfigurationCache.DashboardLabel);
    } else if (landingPagePref.equalsIgnoreCase("D")) {
      mainIntent = new Intent(context, BaseFeedListActivity.class);
    } else {
      mainIntent = Utility.getLandingPageIntent(context);
    }
    Utility.addPostNotificationIntent(objectId, mainIntent,objectType);
    mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
    mainIntent.putExtra("FROM_NOTIFICATION", true);
    if (notificationType != null) {
      mainIntent.putExtra("NOTIFICATION_TYPE", notificationType);
    }
    mainIntent.putExtra("feed_Id", feedId);
    if (eventId != null) {
      mainIntent.putExtra("eventIDFromNotification", eventId);
    }
    if (noteId != null) {
      mainIntent.putExtra("noteIDFromNotification", noteId);
    }
    mainIntent.putExtra("from", senderId);
    mainIntent.setAction("dummy2");
    if (feedId != null) {
      FeedsCache feedMaster = FeedsCache.getInstance();
      feedMaster.updateIsUpdatingFlag(feedId, feedMaster.isUpdating(feedId));
    }

    PendingIntent mainPendingIntent =
        PendingIntent.getActivity(context, (int) System.currentTimeMillis(), mainIntent, KUtility.INSTANCE.getPendingIntentFlag());
    PendingIntent replyPendingIntent = null;
    //mark-as-read action
    if (feedId != null) {
      Intent buttonIntent = new Intent(context, FeedMarkAsReadReceiver.class);
      buttonIntent.putExtra("feed_Id", feedId);
      replyPendingIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), buttonIntent,
          KUtility.INSTANCE.getChatMessagePendingIntentFlag());
    }
    if (msg != null && msg.trim().isEmpty()) {
      return;
    }
    // Arrow tags are decoded before the other tags, the same order handleMessage uses.
    KUtility.INSTANCE.showNotification(context, feedId, Utility.decodeTags(Utility.decodeArrowTags(msg)), mainPendingIntent,
        replyPendingIntent);
    Log.d("MAFirebaseService", "showFeedNotificationServiceNotRunning() - END");
  }

  /**
   * Pushes with a CI key get a chat notification; all others get a feed notification.
   */
  protected void showNotificationServiceNotRunning(RemoteMessage remoteMessage, Context context) {
    Log.d("MAFirebaseService", "showNotificationServiceNotRunning() - BEGIN");
    String convId = remoteMessage.getData().get("CI");
    if (convId != null)//Chat push
    {
      showChatNotificationServiceNotRunning(remoteMessage, context);
    } else {
      showFeedNotificationServiceNotRunning(remoteMessage, context);
    }

    Log.d("MAFirebaseService", "showNotificationServiceNotRunning() - END");
  }

  /**
   * Empty hook reached at the end of handleChatPush; subclasses can override it to show a
   * notification with actions.
   */
  protected void showNotificationWithAction(EngageMMessage msg, String convId) {
  }
}
