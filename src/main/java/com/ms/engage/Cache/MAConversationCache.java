/*
 * Keeps the app's in-memory chat state in static collections: a master table keyed by conversation
 * id, ordered lists for normal, important, unread, pinned and active conversations, and each
 * conversation's message vector. Server conversation lists come in through handleConversations.
 * Fetched message pages come in through DBClearForMessages, mergeMessageListBasedOnTime and
 * addMessagesToConversation. Live push payloads come in through addPushedMessageToConversation and
 * addTypingTextToConversation; each of these looks up or creates the conversation through master
 * and files it into the right lists. Ack callbacks change message status and ids in place.
 * Utility.isServerVersion15_5 decides whether the pinned/active lists or the normal/important
 * lists are kept, and whether new conversations are written to SQLite.
 */
package com.ms.engage.Cache;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.room.MARecentDatabase;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.MAConversationTable;
import com.ms.engage.storage.MAMessagesTable;
import com.ms.engage.storage.MATeamsTable;
import com.ms.engage.storage.ProjectsTable;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMember;
import ms.imfusion.model.MMessage;
import ms.imfusion.model.MTypingIndicator;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Every field is static, so all callers share one cache whatever instance they hold; getInstance
 * is only the way to reach the instance methods.
 */
public class MAConversationCache{

	public static final String TAG = "MAConversationCache";

	/**
	 * Created lazily by getInstance on first use and reused after that.
	 */
	protected static MAConversationCache _instance;

	//init the master hashtable
	public static Hashtable<String,MConversation> master =  new Hashtable<>();

	//init the master list which holds the sorted conversations
	public static MModelVector<MConversation> convList 	 				=  new MModelVector<>();
	/**
	 * Set back to zero by clearConversationCacheData; nothing else in this class changes it.
	 */
	public static int 							convUnreadCount			= 0;
	/**
	 * Maps a sender id to a resolved color int. assignSenderColor fills it once per sender, so one
	 * sender keeps one color across conversations.
	 */
	public static Hashtable<String,Integer> 	colorTable 				= new Hashtable<>();
	public static Hashtable<String,ArrayList<EngageMMessage>> 	importantMessages 	= new Hashtable<>();
	public static boolean isConvCacheStale = false;
	/**
	 * Unread conversations that are not marked important. Each conversation is added at most once,
	 * because every add is guarded by contains.
	 */
	public static MModelVector<MConversation> unreadConvList    = new MModelVector<>();
	public static MModelVector<MConversation> unreadImportnatConvList    = new MModelVector<>();
	public static MModelVector<MConversation> importnatConvList =  new MModelVector<>();
	/**
	 * Used with the 15.5 server flow, together with activeConvList. getStoreList returns pinned
	 * entries first, then active ones.
	 */
	public static MModelVector<MConversation> pinnedConvList =  new MModelVector<>();
	public static MModelVector<MConversation> activeConvList    =  new MModelVector<>();

	/**
	 * Reconciles a freshly fetched page (hash "CHAT_MESSAGE_LIST") with the cached messages of
	 * conversation hash "team_id". If none of the last ten cached messages appears in the page,
	 * the cached history is treated as disjoint: stored messages are deleted and only unsent ones
	 * are kept. Then it purges the user's own delete-after-read messages (messageAckType 3) that
	 * every recipient has acked. All exceptions are logged and swallowed.
	 */
	public void DBClearForMessages(HashMap hash) {

		try {
			Log.d(TAG, "DBClearForMessages-----BEGIN ");
			String conversationId = (String) hash.get("team_id");
			MConversation conv = getConversationFromMaster(conversationId);

			if (conv != null)
			{
				// This is an alias of conv.convers, not a copy. localCacheCleanUpForConversation
				// clears and refills the same vector, so the second pass below sees only the kept
				// unsent messages.
				Vector newMessagesVector = conv.convers;


				ArrayList<EngageMMessage> user_list = (ArrayList<EngageMMessage>) hash.get("CHAT_MESSAGE_LIST");


				int indexLimit = newMessagesVector.size() - 1;
				int loopCounter = 0;
				boolean isEqual = false;

				// Walks from the newest message backwards and stops after ten checks. For example,
				// with 25 cached messages, indexes 24 down to 15 are compared against the whole
				// fetched list.
				for (int i = indexLimit; (i >= 0 && loopCounter != 10); i--) {
					EngageMMessage guidMessage = (EngageMMessage) newMessagesVector.get(i);

					int limit = user_list.size() - 1;

					for (int j = 0; j <= limit; j++) {

						if (guidMessage.id.equals(user_list.get(j).id)) {
							isEqual = true;
							break;
						}
					}
					loopCounter++;
					if (isEqual) {
						break;
					}

				}

				// No overlap, so the local history cannot be stitched to the server page. Stored
				// rows go, except failed ones as named by deleteRecordWithoutFailedMessages, and
				// memory keeps only messages with ackStatus 0, 4 or 1.
				if (!isEqual) {
					cleanMessagesFromDB(conv);
					localCacheCleanUpForConversation(conv);
					Log.d(TAG, "message is not match..clear messages" + conv.convers.size());
				}

				// Recomputed because the cleanup above may have shrunk the vector.
				indexLimit = newMessagesVector.size() - 1;

				for (int i = indexLimit, loopCounter1 = 0; i >= 0 && (loopCounter1 != 10); i--, loopCounter1++) {
					EngageMMessage guidMessage = (EngageMMessage) newMessagesVector.get(i);

					// Only the user's own messages are candidates for the acked-delete purge.
					if (guidMessage.sender.equalsIgnoreCase(Engage.felixId)) {
						if (guidMessage.messageAckType == 3) {

							// && binds tighter than ||, so this reads (group and ack count equals
							// memberTotalCount) or (one-to-one and ack count is 1). In other
							// words, every recipient has acked.
							if (conv.isGroup && guidMessage.messageAckCount == conv.memberTotalCount
									|| !conv.isGroup && guidMessage.messageAckCount == 1) {

								// The database delete needs the push service's application
								// context. If the service is not running, the message stays both
								// cached and stored.
								Service service = PushService.getPushService();
								if (service != null) {
									Utility.deleteSingleMessagesFromDB(conversationId, service.getApplicationContext(), guidMessage.id);
									guidMessage.isDeleted = true;
									conv.convers.remove(guidMessage.id);
								}

							}
						}

					}
				}
			}


		}catch (Exception e){
			e.printStackTrace();
		}
		Log.d(TAG,"DBClearForMessages-----END");
	}

	/**
	 * Adds or merges the messages in hash "CHAT_MESSAGE_LIST" into conversation hash "team_id".
	 * With saveToCache, the page is prepended and the vector is re-sorted. Otherwise each message
	 * is added or merged, and the vector is rebuilt to hold only what the server page still lists,
	 * plus pending own messages and certain countdown messages. It does nothing if the
	 * conversation is not in master or the list is null.
	 */
	public void addMessagesToConversation(HashMap hash, boolean saveToCache) {
		Log.d(TAG, "addMessagesToConversation() :: BEGIN ");

		String conversationId = (String) hash.get("team_id");
		MConversation conv = getConversationFromMaster(conversationId);

		ArrayList<EngageMMessage> messages = (ArrayList<EngageMMessage>) hash.get("CHAT_MESSAGE_LIST");

		ArrayList<EngageMMessage> tempMessages = new ArrayList<>();

		if (conv!=null && messages!=null)
		{
			EngageMMessage msg = null;

			int limit = messages.size();

			boolean profileImageAssigned = false;

			for (int i=0;i<limit;i++) {
				msg = messages.get(i);

				// Gives each new sender a color before display.
				if (!colorTable.containsKey(msg.sender))
					assignSenderColor(msg.sender);

				// add in the conversation
				msg.conv = conv;

				Log.e(TAG, "addMessagesToConversation() :: msg + ack : " + new String(msg.data) + " " + msg.ackStatus);

				// Cache-load mode gathers the messages and inserts them in one addAll further
				// down, instead of adding them one by one.
				if (saveToCache) {
					tempMessages.add(msg);
				} else {
					// addMessage returning false is taken to mean the id already exists. The
					// cached copy is then updated by merging the incoming data into it, so
					// references held elsewhere stay valid.
					if (!conv.addMessage(msg))
					{
						EngageMMessage localMessage = (EngageMMessage) conv.getMessageById(msg.id);
						localMessage.merge(msg);
					}
				}
				
				// Sets the conversation avatar from the first message in the page sent by someone
				// else with a non-empty image URL, for one-to-one chats only. profileImageAssigned
				// stops later messages from overwriting it.
				if (!profileImageAssigned &&
						msg.sender != null && !msg.sender.equals(Engage.felixId) && (msg.senderImageUrl != null && msg.senderImageUrl.length() > 0 && !conv.isGroup)) {
					conv.profileImageUrl = msg.senderImageUrl;
					profileImageAssigned = true;
				}
			}


			if (saveToCache)
			{
				// Inserts at index 0, so the order depends entirely on the sort that follows.
				conv.convers.addAll(0,tempMessages);

				sortChatMessagesByUpdatedTime((Vector<MMessage>) conv.convers);


			}
			else
			{
				Vector existingMessages = conv.convers;

                MModelVector<MMessage> updatedMessag = new MModelVector<>();

                for (int i=0,l=existingMessages.size(); i<l;i++) {
                    EngageMMessage message = (EngageMMessage) existingMessages.get(i);

                    // The user's own messages with ackStatus 0, 4 or 1 are kept even when the
                    // server page lacks them, so unsent or pending messages are not lost. The "" +
                    // prefix turns a null sender into "null" instead of throwing.
                    if (("" + message.sender).equalsIgnoreCase(Engage.felixId) &&
                            (message.ackStatus == 0
                                    || message.ackStatus == 4
                                    || message.ackStatus == 1)) {
                        updatedMessag.add (message);
                        continue;
                    }

					if (!messages.contains(message)) {
						// A message missing from the page survives only if it is another sender's
						// delete-after-read message (messageAckType 3) with a running
						// countDownTime other than 121000.
						if (message.messageAckType == 3 && message.countDownTime > 0 && !(("" + message.sender).equalsIgnoreCase(Engage.felixId)) && message.countDownTime != 121000) {
                            updatedMessag.add (message);
						} else {
							// A dropped message also removes its attachment from
							// DocsCache.masterDocsList, so the file list does not keep orphans.
							if (message.mfile != null) {
								DocsCache.masterDocsList.remove(message.mfile.id);
							}
						}
					} else {
						updatedMessag.add (message);
					}
				}

                // Replaces the vector with the rebuilt one. Anyone still holding the old
                // conv.convers reference keeps seeing the old contents.
                conv.convers = updatedMessag;

				sortChatMessagesByUpdatedTime(updatedMessag);
			}

		}
		Log.d(TAG, "addMessagesToConversation() :: END ");
	}

	/**
	 * Applies a typing changeset push from another user to a one-to-one conversation's live draft
	 * in typingString. It returns a transient message of type 11 carrying the resulting text. It
	 * returns null for the user's own pushes, unknown conversations and group chats.
	 */
	public EngageMMessage addTypingTextToConversation(final HashMap hash, final Context context) {
		String to = (String) hash.get("to");
		String from = (String) hash.get("from");

		// Echoes of the user's own typing are ignored.
		if(from != null &&from.equals(Engage.felixId)) {
			return null;
		}

		MConversation conv = getConversationFromMaster(to);

		if (conv!=null &&  !conv.isGroup) {
			// Marks that this conversation receives changeset typing. The composing branch of
			// addPushedMessageToConversation clears this flag.
			conv.isHyperRealComing = true;
			String body = (String) hash.get("body");

			body = Utility.decodeTags(body);


			HashMap<String, String> typingMap = new HashMap<>();
			// If the body is not valid JSON, the error is printed and typingMap stays partly or
			// fully empty; the missing keys then read as null below.
			try {
				JSONTokener jsonTokener = new JSONTokener(body);
				final JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

				typingMap.put("to", jsonObject.getString("to"));
				typingMap.put("from", jsonObject.getString("from"));
				typingMap.put("changeset", jsonObject.getString("changeset"));
				typingMap.put("rev", jsonObject.getString("rev"));
				typingMap.put("type", jsonObject.getString("type"));
				if (jsonObject.has("delete"))
					typingMap.put("delete", jsonObject.getString("delete"));
			} catch (JSONException e) {
				e.printStackTrace();
			}


			String typeText = Utility.decodeTags(typingMap.get("changeset"));
			// With no existing draft, the changeset text becomes the whole draft as is. Positions
			// and type are applied only on top of a non-blank draft.
			if (conv.typingString != null && conv.typingString.trim().length() > 0) {

				int startPosition = parsePosition(typingMap.get("from"));
				int endPosition = parsePosition(typingMap.get("to"));

				String type = typingMap.get("type");
				String original = conv.typingString == null ? "" : conv.typingString;
				// A missing type or an unparseable "from" clears the draft.
				if (type == null || startPosition < 0) {
					typeText = "";
				}
				else if (type.equalsIgnoreCase("a")) {
					// Insert case. Example: draft "helo", from 3, changeset "l" gives "hel" + "l"
					// + "o" = "hello".
					String output = "";

					if (startPosition > 0 && startPosition <= original.length()) {
						output = output + original.substring(0, startPosition);
					}


					// An insert point past the end pads with spaces. Example: draft "ab", from 5
					// gives space 3, so output is "ab" + three spaces + changeset.
					if (startPosition > original.length()) {
						int space = startPosition - original.length();

						if (space > 0 && (startPosition - space) <= original.length()) {
							output = output + original.substring(0);
						}
						StringBuilder padding = new StringBuilder(space);
						for (int i = 0; i < space; i++) {
							padding.append(' ');
						}
						output = output + padding;
					}

					//output + word

					output = output +typeText;

					if (startPosition < original.length()) {
						output = output + original.substring(startPosition);
					}

					typeText = output;

				}
				else if (type.equalsIgnoreCase("d") && startPosition <= conv.typingString.length()) {

					// Delete case: keeps original[0, to) and original[from, end). Example: draft
					// "hello", to 2, from 4 gives "he" + "o" = "heo". When "to" is 0 or less, no
					// head is kept.
					String target = "";

					if (endPosition > 0) {

						if(endPosition < original.length()) {
							target = target + original.substring(0, endPosition);

						}
						else {
							target = target +original;
						}

					}
					if (startPosition < original.length()) {
						target = target + original.substring(startPosition);
					}
					typeText = target;
				}

				else if (type.equalsIgnoreCase("r")) {

					// Replace case: removes "delete" characters starting at "from", then inserts
					// the changeset there. Example: "hello", from 1, delete 4, changeset "i" gives
					// "h" then "hi". Out-of-range values skip the delete or the insert.
					int offset = parsePosition(typingMap.get("delete"));

					StringBuffer stringBuffer = new StringBuffer(original);

					if(offset >= 0 && startPosition <= original.length() && offset <= original.length() - startPosition) {
						stringBuffer.delete(startPosition, (startPosition + offset));

					}

					if(startPosition <= original.length()) {
						stringBuffer.insert(startPosition, typeText);

					}

					typeText = stringBuffer.toString();
				}
				else {
					typeText = "";
				}
			}
			conv.typingString = typeText;

			// A non-blank draft registers the typer in typingTable with state 10001 and their
			// known avatar, if any.
			if (conv.typingString != null && conv.typingString.trim().length() > 0) {
				EngageUser user = getColleagueFromId(from);
				String profileImageUrl = null;
				if (user != null) {
					profileImageUrl = user.imageUrl;
				}

				conv.typingTable.put(from, new MTypingIndicator(10001, profileImageUrl));

			}
			// The returned message uses the current time in ms as both id and date, so each call
			// yields a distinct transient message.
			EngageMMessage msg = new EngageMMessage(from, "" + System.currentTimeMillis(), conv.typingString.getBytes(), (byte) 11, (byte) 0, System.currentTimeMillis(), "");
			return msg;
		}
		return  null;
	}

	/**
	 * Turns a changeset position into an int; null or non-numeric input gives -1. For example, "7"
	 * gives 7 and "x" gives -1. Callers treat a negative value as invalid.
	 */
	private static int parsePosition(String value) {
		if (value == null) {
			return -1;
		}
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * Needs PushService to be running for the context. UiUtility.getNextColor picks the color
	 * resource to resolve.
	 */
	private void assignSenderColor(String msgSender) {
		colorTable.put(msgSender, ContextCompat.getColor(PushService.getPushService().getApplicationContext(), UiUtility.getNextColor()));
	}

    /**
     * Lazy creation with no locking; the instance itself carries no state.
     */
    public static MAConversationCache getInstance() {
        if (_instance == null)
            _instance = new MAConversationCache();
        return _instance;
    }

	/**
	 * Builds a new list, pinned first, then active. A conversation present in both lists appears
	 * twice.
	 */
	public static ArrayList<MConversation> getStoreList(){
		ArrayList<MConversation> list = new ArrayList<>();
		list.addAll(pinnedConvList);
		list.addAll(activeConvList);
		return list;
	}

	/**
	 * Flags every conversation in convList and importnatConvList so its data is treated as stale.
	 * Unread, pinned and active lists are covered only when they share objects with these two.
	 */
	public static void markConversationsStale() {
		if (convList != null && convList.size() > 0) {
			int limit = convList.size();
			for (int i = 0; i < limit; i++) {
				convList.get(i).isDataStale = true;
			}
		}
		if (importnatConvList != null && importnatConvList.size() > 0) {
			int limit = importnatConvList.size();
			for (int i = 0; i < limit; i++) {
				importnatConvList.get(i).isDataStale = true;
			}
		}
	}

	/**
	 * Writes one conversation row through MAConversationTable. Errors are printed and the database
	 * is always closed.
	 */
	private void saveConversationToDb(final Context context, MConversation conv) {

		SQLiteDatabase db = null;
		try{
			db = new DBManager(context).getWritableDatabase();
			MAConversationTable.addRecord(db, conv);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		finally{
			if(db != null)
				db.close();
		}
	}

    /**
     * Resolves each member id to an EngageUser and attaches it as an MMember, indexed by its
     * position. It also sets chatBean's name, avatar and color from a member. With exactly two
     * members, these come from the member who is not the current user; otherwise each member
     * overwrites them, so the last one wins.
     */
    public MConversation addChatMembers(MConversation chatBean, String[] members) {

        int membersSize = -1;

        if (members!=null) {
            membersSize = members.length;

            for(int i=0; i<membersSize; i++) {
                EngageUser user = getColleagueFromId(members[i]);
                // The current user may be missing from the colleague cache, so Engage.myUser
                // stands in for their own id.
                if(user == null && members[i] != null && members[i].equals(Engage.felixId))
                {
                    user = Engage.myUser;
                }
                // Fallback lookup by email, using chatBean.name as the email. A match is re-keyed
                // in the colleague cache under this member id; otherwise a placeholder user is
                // created.
                if (user ==null) {
                    user = getColleagueFromEmailId(chatBean.name);
                    if (user ==null) {
						user = new EngageUser(members[i], chatBean.name);
                    }
                    else {
                    	removeColleagueFromMaster(user.id);
                    	user.id = members[i];
                    }
					// Users created or re-keyed here are marked as lacking details and shown
					// offline until a details request fills them in.
					user.isDetailsAvailable = false;
					user.presence = 2;
					user.presenceStr = "Offline";
					addColleagueToMaster(user);
                }

                if (user.id!=null) {

                    if (membersSize==2){

                        if (!user.id.equalsIgnoreCase(Engage.felixId))
                        {
                            user.conversationId = chatBean.id;
                            chatBean.name = user.name;
                            if(user.imageUrl!=null)
                            {
                                chatBean.profileImageUrl = user.imageUrl;
                                chatBean.hasDefaultPhoto = Utility.isDefaultPhoto(user.imageUrl);
                                chatBean.bgColor = user.bgColor;
                            }
                        }
                    }
                    else{
                        // With more or fewer than two members, the conversation name and avatar
                        // follow each member in turn, so the final member in the array decides
                        // them.
                        user.conversationId = chatBean.id;
                        chatBean.name = user.name;
                        if(user.imageUrl!=null)
                        {
                            chatBean.profileImageUrl = user.imageUrl;
                            chatBean.hasDefaultPhoto = Utility.isDefaultPhoto(user.imageUrl);
                            chatBean.bgColor = user.bgColor;
                        }
                    }

                }

                // The member id is the loop index as a string, for example "0" and "1" for a pair.
                chatBean.addMember(new MMember("" + i, user, 0, 0, "", (byte) 0, false, (byte) 0));
            }
        }


        return chatBean;
    }
    /**
     * Builds a conversation for the given member ids and registers it. isAdd inserts at the front
     * of the lists; otherwise it appends. saveToDb is passed through, and it matters only for
     * servers before 15.5.
     */
    public MConversation addChat(String conversationId, String[] members, final Context context,boolean saveToDb, boolean isAdd,String name) {
        Log.d(TAG, "addChat() :: BEGIN " + members );

        MConversation conv  =  null;

        // Two or fewer members (or exactly one) make a SingleUserConversation; more, or a null
        // array, make a plain MConversation.
        conv  =  members != null && members.length <= 2 ? new SingleUserConversation(conversationId, name) : new MConversation(conversationId, name, 0);
        conv = addChatMembers(conv, members);

        if (conv != null) {
			// A freshly built conversation starts not stale.
			conv.isDataStale = false;
        	if (isAdd){
				addConversationAtPosition(conv,context, saveToDb);
			} else {
				addConversation(conv,context, saveToDb);
			}
        }
        Log.d(TAG, "addChat() :: END ");
        return conv;
    }

    /**
     * Ignores null users and users without an id, so the colleague map never gets a null key.
     */
    protected void addColleagueToMaster(EngageUser user) {
    	if (user == null) {
    		return;
    	}

    	if (user.id != null) {
    		MAColleaguesCache.master.put(user.id, user);
    	}
	}
    
    /**
     * getInstance is called first so MAColleaguesCache is set up before its static map is touched.
     */
    protected void removeColleagueFromMaster(String userId) {
    	MAColleaguesCache.getInstance();
		MAColleaguesCache.master.remove(userId);
	}
    
    protected EngageUser getColleagueFromId(String userId) {
    	return MAColleaguesCache.getInstance().getColleagueFromID(userId);
	}
    
    /**
     * Same lookup as getTeamFromId; this one returns the team as an MConversation for the merge
     * paths.
     */
    protected MConversation getTeamConversation(String teamId) {
    	MATeamsCache.getInstance();
		return MATeamsCache.getTeam(teamId);
	}

    protected Project getTeamFromId(String teamId) {
    	MATeamsCache.getInstance();
		return MATeamsCache.getTeam(teamId);
	}
    
    protected EngageUser getColleagueFromEmailId(String email) {
    	MAColleaguesCache.getInstance();
    	return MAColleaguesCache.getColleagueFromEmailID(email);
	}

	/**
	 * Returns null for a null id, an empty master or an unknown id.
	 */
	public MConversation getConversationFromMaster(String conversationId) {
    	if (conversationId == null || master == null || master.size() <= 0) {
    		return null;
    	}
    	
		if (master.containsKey(conversationId)) {
			return master.get(conversationId);
		}
    	
		return null;
	}
    
    /**
     * Merge data of conversation bean to team conversation object
     */
    protected boolean mergeTeamConversation(MConversation chatBean) {
    	// Merges into the team-cache copy when one exists. False tells the caller to register
    	// chatBean as a new team.
    	MConversation conv = MATeamsCache.getInstance().getTeam(chatBean.id);
		if (conv != null) {
			conv.merge(chatBean);
			return true;
		}
		return false;
	}

    protected void addTeamToMaster(Project chatBean) {
    	MATeamsCache.getInstance().addTeamToMaster(chatBean);
    }
    
    protected void addTeamConversation(MConversation chatBean) {
    	MATeamsCache.getInstance().addTeam((Project) chatBean);
    }
    
    protected String getRemovedString(Context context){
          return context.getString(R.string.removed_str);
    }
    protected void sendColleagueDetailsRequest(EngageUser user) {
    	Utility.sendColleagueDetailsRequest(user);
	}

    protected void sendTeamDetailsRequest(MConversation conv, Context context) {
    	Utility.sendTeamDetailsRequest(conv, context);
	}

	/**
	 * Registers a conversation at the front of its list, used when a new message makes it the most
	 * recent. An existing id is merged into the cached object instead, and the lists are left
	 * untouched. Group chats are also merged into or added to the team cache, and the shared team
	 * object becomes the one stored in master.
	 */
	public void addConversationAtPosition(MConversation chatBean, final Context context, boolean saveToDb) {
		Log.d(TAG, "addConversationAtPosition() :: BEGIN ");

		// When merging, chatBean is swapped for the cached instance, so later steps act on the
		// object the lists already hold.
		if(master.containsKey(chatBean.id)) {
			MConversation conv = master.get(chatBean.id);
			conv.merge(chatBean);
			chatBean = master.get(chatBean.id);
		} else {
			if(chatBean.isGroup) {
				boolean merged = mergeTeamConversation(chatBean);
				if(merged) {
					chatBean = getTeamConversation(chatBean.id);
				} else {
					addTeamConversation(chatBean);
				}
			}
			
			master.put(chatBean.id, chatBean);

			// Before 15.5, a conversation goes into exactly one of the important or normal lists,
			// at index 0, and is removed from the other list by its id.
			if (!Utility.isServerVersion15_5(context)) {
				if (chatBean.hasImportantMessage == 1) {
					importnatConvList.add(0, chatBean);
					convList.remove(chatBean.id);

				} else {
					importnatConvList.remove(chatBean.id);
					convList.add(0, chatBean);

				}
			}
			else
			{
				// For 15.5, a new conversation joins activeConvList unless active chats are under
				// server maintenance, in which case only muted ones get in. Its mute flag is
				// cleared on entry.
				if (!activeConvList.contains(chatBean)
						&& (!ConfigurationCache.activeChatsServerMaintenance || chatBean.isMute))
				{
					chatBean.isMute = false;
					activeConvList.add(0, chatBean);
				}
			}

		}

        // Only pre-15.5 servers save conversations to the local conversation table.
        if (!Utility.isServerVersion15_5(context))
        {
            if (saveToDb) {
                saveConversationToDb(context,chatBean);
            }
        }

		Log.d(TAG, "addConversationAtPosition() :: END ");
	}

	/**
	 * Registers or merges a conversation like addConversationAtPosition, but appends to the end of
	 * the lists and also files unread conversations into the unread lists. Used for bulk loads
	 * such as handleConversations. Returns the instance actually stored, which may be a cached or
	 * team object rather than the argument.
	 */
	public MConversation addConversation(MConversation chatBean, final Context context, boolean saveToDb) {

		if(chatBean != null &&master.containsKey(chatBean.id)) {
			MConversation conv = master.get(chatBean.id);
			conv.merge(chatBean);
			chatBean = master.get(chatBean.id);
		} else {
			if(chatBean.isGroup) {
				boolean merged = mergeTeamConversation(chatBean);
				if(merged)
					chatBean = getTeamConversation(chatBean.id);
				else
					addTeamConversation(chatBean);
			}
			master.put(chatBean.id, chatBean);

			// For 15.5 servers, no list is updated here; the conversation is reachable only
			// through master.
			if (!Utility.isServerVersion15_5(context)) {
				if (chatBean.hasImportantMessage == 1) {
					importnatConvList.add(chatBean);
					convList.remove(chatBean.id);
				} else {
					importnatConvList.remove(chatBean.id);
					convList.add(chatBean);
				}

				// Unread conversations go into exactly one unread list, chosen by
				// hasImportantMessage. The contains checks stop duplicates when the same
				// conversation is loaded again.
				if (chatBean.isUnread) {
					if (chatBean.hasImportantMessage == 1) {
						if (!unreadImportnatConvList.contains(chatBean)) {
							unreadImportnatConvList.add(chatBean);
						}
						unreadConvList.remove(chatBean.id);

					} else {
						if (!unreadConvList.contains(chatBean)) {
							unreadConvList.add(chatBean);
						}
						importnatConvList.remove(chatBean.id);

					}
				}
			}


		}

        if (!Utility.isServerVersion15_5(context))
        {
            if (saveToDb) {
                saveConversationToDb(context,chatBean);
            }
        }

		return chatBean;
	}

	 /**
	  * Sorts in place with the TimeComparer defined on Cache; any exception from the comparer is
	  * only printed, leaving the list partly or fully unsorted.
	  */
	 public void sortImportantUnreadConversationsByUpdatedTime() {
	        try {
	            Collections.sort(unreadImportnatConvList, Cache.getInstance().new TimeComparer());
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	 
   /**
    * Same comparer and error handling as the unread-important sort, applied to importnatConvList.
    */
   public void sortImportantConversationsByUpdatedTime() {
	        try {
	            Collections.sort(importnatConvList, Cache.getInstance().new TimeComparer());
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }

    /**
     * Same pattern for unreadConvList.
     */
    public void sortUnreadConversationsByUpdatedTime() {
        try {
            Collections.sort(unreadConvList, Cache.getInstance().new TimeComparer());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

   /**
    * Sorts a caller-supplied list with the same comparer; the list is changed in place.
    */
   public void sortConversationsByUpdatedTime(ArrayList<MConversation>  conv) {
        try {
            Collections.sort(conv, Cache.getInstance().new TimeComparer());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern for activeConvList.
     */
    public void sortActiveConversationsByUpdatedTime() {
        try {
            Collections.sort(activeConvList, Cache.getInstance().new TimeComparer());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Same pattern for pinnedConvList.
	 */
	public void sortPinnedConversationsByUpdatedTime() {
		try {
			Collections.sort(pinnedConvList, Cache.getInstance().new TimeComparer());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Same pattern for convList.
     */
    public void sortConversationsByUpdatedTime() {
        try {
            Collections.sort(convList, Cache.getInstance().new TimeComparer());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses Cache's ConvTimeComparer instead of TimeComparer, on a caller-supplied vector.
     */
    public void sortConversationsByTime(MModelVector<MConversation>  conv) {
        try {
            Collections.sort(conv, Cache.getInstance().new ConvTimeComparer());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Static so it can order any message vector, such as conv.convers, with Cache's
     * ChatMessageTimeComparer, without an instance.
     */
    public static void sortChatMessagesByUpdatedTime(Vector<MMessage> chatMessages) {
        try {
            Collections.sort(chatMessages, Cache.getInstance().new ChatMessageTimeComparer());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	 /**
	  * Clears typing indicators only for conversations in convList and importnatConvList;
	  * conversations reachable only through other lists keep theirs.
	  */
	 public void cleanAllTypingStatus() {

	        Log.d(TAG, "cleanAllTypingStatus() : BEGIN");

	        int convLimit = convList.size();
	        for (int i = 0; i < convLimit; i++) {
	            MConversation conv = convList.get(i);
	            conv.typingTable.clear();
	        }
	        convLimit = importnatConvList.size();
            for (int i = 0; i < convLimit; i++) {
                MConversation conv = importnatConvList.get(i);
                conv.typingTable.clear();
            }
	        Log.d(TAG, "cleanAllTypingStatus() : END");
	    }
   // Returns the un-acked messages of open one-to-one conversations
    public static Hashtable<String, EngageMMessage> getUnackedMessages() {
        Hashtable<String, EngageMMessage> unreadList = new Hashtable<>();
        for (MConversation conv : convList) {
            if (!conv.isGroup && conv.isOpen) {

                // Scans from the newest message backwards and stops at the first one with
                // ackStatus 3 or 1; everything newer is collected by id. For example, statuses
                // oldest-to-newest [3, 2, 2] yield the last two messages. Groups and closed chats
                // are skipped, as are conversations not in convList.
                for (int i = conv.convers.size() - 1; i >= 0; i--) {
                    EngageMMessage msg = (EngageMMessage) conv.convers.get(i);
                    if (msg.ackStatus == 3)
                    {
                        break;
                    }
                    else if (msg.ackStatus == 1)
                    {
                        break;
                    }
                    unreadList.put(msg.id, msg);
                }
            }
        }
        return unreadList;
    }
	/**
	 * Removes only the first entry with a matching id from unreadConvList; the important unread
	 * list and the isUnread flag are left as they are.
	 */
	public void removeUnreadNotification(MConversation conv) {

		int convCount = unreadConvList.size();
		for (int i = 0; i < convCount; i++) {
			if(unreadConvList.get(i).id.equals(conv.id)) {
				unreadConvList.remove(i);
				break;
			}
		}
	}

	/**
	 * Drops a conversation from master, convList, importnatConvList and both unread lists.
	 * pinnedConvList and activeConvList are not touched.
	 */
	public void removeConversation(String convId) {

		if(unreadConvList!=null&&unreadConvList.size()>0) {
			// The master lookup has to happen before master.remove below, since the contains
			// checks need the object, not just the id.
			MConversation conversation = getConversationFromMaster(convId);

			if(conversation != null && unreadConvList.contains(conversation))
				unreadConvList.remove(convId);
		}
		if(unreadImportnatConvList!=null&&unreadImportnatConvList.size()>0) {
			MConversation conversation = getConversationFromMaster(convId);

			if(conversation != null && unreadImportnatConvList.contains(conversation))
				unreadImportnatConvList.remove(convId);
		}
		convList.remove(convId);
		importnatConvList.remove(convId);
		master.remove(convId);
	}
		
	/**
	 * Linear search of convList only; conversations held only in importnatConvList return null
	 * here.
	 */
	public MConversation getConversation(String conversationId) {
		int limit = convList.size();
		
		for (int i = 0 ; i < limit; i++) {
			MConversation conv = convList.get(i);
			if(conv != null && (conv.id != null && conv.id.equals(conversationId))){
				return conv;
			}
		}
		
		return null;
	}
    /**
     * Swaps in fresh empty collections rather than clearing the old ones. Code that captured the
     * old list objects keeps the old contents. colorTable, importantMessages and isConvCacheStale
     * are not reset.
     */
    public void clearConversationCacheData() {

        master = new Hashtable<>();

        convList = new MModelVector<>();
        unreadConvList = new MModelVector<>();
        importnatConvList = new MModelVector<>();
        unreadImportnatConvList = new MModelVector<>();
		pinnedConvList = new MModelVector<>();
		activeConvList = new MModelVector<>();

        convUnreadCount = 0;
    }


	/**
	 * After a full server conversation list, deletes from the database and empties the messages of
	 * every cached conversation the server no longer lists. Conversations are kept when their last
	 * message is still pending (ackStatus 0, 4 or 1) or when they are open. The conversation
	 * objects themselves stay in the cache lists.
	 */
	public static void clearConversationCacheServerData(ArrayList openChatList, MModelVector<MConversation> cacheChatList) {
		// Iterates a copy so the caller's list can change without disturbing this loop.
		Vector<MConversation> tempChatList = new MModelVector<>();
		tempChatList.addAll(cacheChatList);

		int cacheListLimit = tempChatList.size();
		for (int convIndex = 0; convIndex < cacheListLimit; convIndex++) {

			MConversation cacheConversation = tempChatList.get(convIndex);
			boolean conversationFound = false;

			int openChatListLimit = openChatList.size();
			// Nested scan by id, so the cost grows with cached count times server count.
			for (int openChaIndex = 0; openChaIndex < openChatListLimit; openChaIndex++) {

				MConversation serverChat = (MConversation) openChatList.get(openChaIndex);
				if(cacheConversation.id.equals(serverChat.id)) {
					conversationFound = true;
					break;
				}
			}

			boolean ackPendingMessages = false;
			if(cacheConversation.lastMessage != null) {
				ackPendingMessages = cacheConversation.lastMessage.ackStatus == 0 || cacheConversation.lastMessage.ackStatus == 4 || cacheConversation.lastMessage.ackStatus == 1;
			}

			if(!conversationFound && !ackPendingMessages && !cacheConversation.isOpen ) {

				// Needs PushService to be running for the context.
				Utility.deleteOCConv(PushService.getPushService().getApplicationContext(), cacheConversation.id);
				cacheConversation.convers.clear();
			}
		}
	}
	
	/**
	 * Keeps only messages with ackStatus 0, 4 or 1 and drops the rest from memory. The same vector
	 * object is refilled, so aliases held by callers see the result.
	 */
	public void localCacheCleanUpForConversation(MConversation conv) {

		Vector<EngageMMessage> unsentMessages = new MModelVector<>();
		for(int j = 0; j < conv.convers.size(); j++) {
			EngageMMessage msg = (EngageMMessage) conv.convers.get(j);
			
			if(msg.ackStatus == 0 ||
					msg.ackStatus == 4 ||
					msg.ackStatus == 1) {
				unsentMessages.add(msg);
			}
		}
		
		conv.convers.clear();
		conv.convers.addAll(unsentMessages);
	}
	
	
	/**
	 * Returns the conversations with isUnread set, from either all conversations or only the
	 * unread lists. The "messenger_filter" preference decides which: when it equals the localized
	 * "all" string, ignoring case (and it defaults to that), all lists are scanned. Requires
	 * PushService to be running.
	 */
	public ArrayList<MConversation> getUnreadConversations() {
		ArrayList<MConversation> unreadList = new ArrayList<>();
		Vector<MConversation> tempConvList = new MModelVector<>();

		String all = PushService.getPushService().getApplicationContext().getResources().getString(R.string.all);

        if (PushService.getPushService().getApplicationContext().getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE).getString("messenger_filter",all).equalsIgnoreCase(all))
        {
            tempConvList.addAll(convList);
            tempConvList.addAll(MAConversationCache.importnatConvList);

        }
        else
        {
            tempConvList.addAll(unreadConvList);
            tempConvList.addAll(unreadImportnatConvList);

        }

		int tempConvListSize = tempConvList.size();
		for(int i = 0; i<tempConvListSize; i++ ) {
			MConversation conv = tempConvList.get(i);
			if(conv.isUnread) {
				unreadList.add(conv);
			}
		}
		
		return unreadList;
	}
	
	
    /**
     * Folds a server conversation list into the cache. On a full fetch it first prunes cached
     * conversations the server dropped. Then it creates or merges each listed conversation, files
     * it into the normal/important and unread lists, and marks it stale when its newest cached
     * message differs from the server's last message. The returned list is created empty and not
     * filled here.
     */
    public ArrayList<MConversation> handleConversations(MTransaction transaction, ArrayList response) {

        ArrayList<MConversation> unreadList = new ArrayList<>();

        // A URL without "&updated_from=" is treated as a full list, so cached conversations
        // missing from it can be pruned; incremental fetches skip the pruning.
        if (!transaction.url.contains("&updated_from=")) {

            MModelVector<MConversation> tempConvList;

            // Request type 275 compares only against the unread lists; any other request compares
            // against the normal and important lists.
            if (transaction.requestType == 275) {
                tempConvList = new MModelVector<>();
                tempConvList.addAll(unreadConvList);
                tempConvList.addAll(MAConversationCache.unreadImportnatConvList);

            } else {
                tempConvList = new MModelVector<>();
                tempConvList.addAll(MAConversationCache.convList);
                tempConvList.addAll(MAConversationCache.importnatConvList);

            }

            clearConversationCacheServerData(response, tempConvList);

        }
        int size = response.size();

        for (int i = 0; i < size; i++) {

            MConversation responseConvo = (MConversation) response.get(i);
            MConversation conv = getConversationFromMaster(responseConvo.id);

            if(responseConvo.isGroup) {

                if(conv == null) {

                    MATeamsCache.getInstance();
                    conv = MATeamsCache.getTeam(responseConvo.id);
                    if (conv==null)
                    {
                        // The group is unknown to both caches, so a team object is built from the
                        // response fields, marked stale and owned by the user, and given the next
                        // palette color.
                        conv = new Project(responseConvo.id,responseConvo.name);
                        conv.isGroup = true;
                        conv.creatorID = responseConvo.creatorID;
                        conv.profileImageUrl = responseConvo.profileImageUrl;
                        conv.isDataStale = true;
                        conv.setLastActiveAt(responseConvo.getTimeOfLastActivity());
                        conv.lastMessage = responseConvo.lastMessage;
                        conv.isUnread = responseConvo.isUnread;
                        conv.hasDefaultPhoto = responseConvo.hasDefaultPhoto;
                        conv.bgColor = UiUtility.getNextColor();
                        conv.updatedTime =responseConvo.updatedTime;
                        ((Project)conv).isMyGroup = true;
                    }
                    // The merge runs even on a freshly built team, so any response fields not
                    // copied above still reach it before it is registered without a database save.
                    conv.merge(responseConvo);
                    addConversation(conv, PushService.getPushService().getApplicationContext(), false);

                } else {
                    // Merge latest conv data to cached conv data for e.g. new
                    // last message received
                    conv.merge(responseConvo);
                }

            } else {

				if(conv == null) {

					// A one-to-one conversation can only be built when the response names the
					// other user; otherwise conv stays null and the entry is skipped below.
					if(responseConvo.otherUserID != null) {
						conv = addChat(responseConvo.id, new String[] {responseConvo.otherUserID,Engage.felixId}, PushService.getPushService().getApplicationContext(), false, false, responseConvo.name);
						if (conv != null) {
							conv.setLastActiveAt(responseConvo.getTimeOfLastActivity());
							conv.name = responseConvo.name;
							conv.isUnread = responseConvo.isUnread;
							conv.lastMessage = responseConvo.lastMessage;
							conv.isDataStale = true;
							conv.hasDefaultPhoto = responseConvo.hasDefaultPhoto;
							conv.profileImageUrl = responseConvo.profileImageUrl;
							conv.updatedTime = responseConvo.updatedTime;


							// Keeps the colleague record in step with the conversation's name and
							// avatar, and takes the color from the colleague when one is known.
							EngageUser user = MAColleaguesCache.getInstance().getColleague(responseConvo.otherUserID);
							if(user == null) {
								conv.bgColor = UiUtility.getNextColor();
							} else {
								conv.bgColor = user.bgColor;
								user.name = conv.name;
								user.hasDefaultPhoto = conv.hasDefaultPhoto;
								user.imageUrl = conv.profileImageUrl;
							}
						}
					}

				} else {

					// Merge latest conv data to cached conv data for e.g. new
					// last message received
					conv.merge(responseConvo);

					if(responseConvo.otherUserID != null) {
						EngageUser user = MAColleaguesCache.getInstance().getColleague(responseConvo.otherUserID);
						if(user == null) {
							conv.bgColor = UiUtility.getNextColor();
						} else {
							conv.bgColor = user.bgColor;
							user.name = conv.name;
							user.hasDefaultPhoto = conv.hasDefaultPhoto;
							user.imageUrl = conv.profileImageUrl;
						}
					}
				}
			}

			// Skips responses that could not be turned into a cached conversation.
			if(conv == null)
				continue;

            // Copies the server's ack status onto the cached last message, unless the cached
            // status is already 3.
            if (responseConvo.lastMessage != null && conv.lastMessage != null && (conv.lastMessage instanceof  EngageMMessage)&&(((EngageMMessage)conv.lastMessage).ackStatus != 3)) {
                ((EngageMMessage)conv.lastMessage).ackStatus = ((EngageMMessage)responseConvo.lastMessage).ackStatus;
            }

            // An unread conversation ends up in the unread list and the main list of its kind
            // (important or normal), and is removed from the other kind.
            if (conv.isUnread) {

            	if (conv.hasImportantMessage == 1) {

					if(!unreadImportnatConvList.contains(conv)) {
						unreadImportnatConvList.add(conv);
					}

					if(!importnatConvList.contains(conv)) {
    					importnatConvList.add(conv);
    				}

					unreadConvList.remove(conv.id);
					convList.remove(conv.id);
				} else {
					if(!unreadConvList.contains(conv)) {
						unreadConvList.add(conv);
					}
					if(!convList.contains(conv)) {
    					convList.add(conv);
    				}
					importnatConvList.remove(conv.id);
					unreadImportnatConvList.remove(conv.id);
				}
			} else {

				// A read conversation is moved between convList and importnatConvList by
				// hasImportantMessage; read non-important ones are not taken out of unreadConvList
				// here.
				if(conv.hasImportantMessage != 1) {
					importnatConvList.remove(conv.id);
					if(!convList.contains(conv)) {
						convList.add(conv);
					}
				} else {
					if (!importnatConvList.contains(conv)) {
						importnatConvList.add(conv);
					}
					convList.remove(conv.id);
					unreadConvList.remove(conv.id);
				}

			}

			// Compares the newest cached message id with the server's last message id. Any
			// difference marks the conversation stale. An empty history against a null last
			// message compares "" with "" and stays fresh.
			String firstMessageId = "";
			String lastMessageId = "";

			if (conv.convers != null && conv.convers.size() > 0)
				firstMessageId = conv.convers.get(conv.convers.size() - 1).id;

			if (conv.lastMessage != null)
				lastMessageId = conv.lastMessage.id;

			if(!firstMessageId.equals(lastMessageId))
				conv.isDataStale = true;
		}
        return unreadList;
    }

	/**
	 * Extends a fetched page with cached messages that are newer than the page's final entry, so
	 * locally held recent messages are not lost when the page is shown. The user's own fully acked
	 * delete-after-read messages found on the way are deleted instead of carried over. Exceptions
	 * are printed and the map is returned in whatever state it reached.
	 */
	public HashMap mergeMessageListBasedOnTime(HashMap dataMap) {
		try {
			String conversationId 	= (String) dataMap.get("team_id");
			MConversation conv 		= getConversationFromMaster(conversationId);

			Vector convVector = null;

			ArrayList<EngageMMessage> fetchedChatMessages = (ArrayList<EngageMMessage>) dataMap.get("CHAT_MESSAGE_LIST");

			if(conv != null)
				convVector = conv.convers;

			ArrayList<EngageMMessage> messagesToAdd = new ArrayList<>();


			// The page's final element is the reference point; an empty page throws and is caught.
			EngageMMessage fetchedChatMessage = fetchedChatMessages.get(fetchedChatMessages.size()-1);
			long fetchedMessageCreatedTime = fetchedChatMessage.dateTime;

			for(int convIndex = convVector.size() - 1; convIndex >= 0; convIndex--) {

				EngageMMessage convMessage = (EngageMMessage) convVector.get(convIndex);
				long convMessageCreatedTime = convMessage.dateTime;


				// Example: page end time 100, cached times [90, 100, 110, 120]. The scan from the
				// newest adds 120, adds 110, skips 100 as equal, and stops at 90. The messages are
				// appended in newest-first order.
				if (fetchedMessageCreatedTime < convMessageCreatedTime) {
					EngageMMessage guidMessage = (EngageMMessage) convVector.get(convIndex);

					if (guidMessage.sender.equalsIgnoreCase(Engage.felixId)) {
						if (guidMessage.messageAckType == 3) {

							if (conv.isGroup && guidMessage.messageAckCount == conv.memberTotalCount
									|| !conv.isGroup && guidMessage.messageAckCount == 1) {

								Service service = PushService.getPushService();
								if (service != null) {
									Utility.deleteSingleMessagesFromDB(conversationId, service.getApplicationContext(), guidMessage.id);
									guidMessage.isDeleted = true;
									conv.convers.remove(guidMessage.id);
								}
								// A purged message is not carried into the page.
								continue;
							}
						}

					}

					messagesToAdd.add((EngageMMessage) convVector.get(convIndex));
				} else if (fetchedMessageCreatedTime > convMessageCreatedTime) {
					break;
				}
			}
			// Appends after the fetched messages; ordering is left to later sorting by the caller.
			fetchedChatMessages.addAll(messagesToAdd);
			dataMap.put("CHAT_MESSAGE_LIST", fetchedChatMessages);
		}catch (Exception e){
			e.printStackTrace();
		}
    	return dataMap;
    }

    /**
     * Conversation-level ack. With ack 3, an unread conversation is marked read and taken out of
     * both unread lists. In every case, one-to-one messages at status 2 are then promoted through
     * markAllAsRead.
     */
    public static void updateAckTranscationsWithConversationId(String conversationId, int ack) {

        if(conversationId == null || !master.containsKey(conversationId))
            return;

        if(ack == 3 && master.get(conversationId).isUnread)  {

        	master.get(conversationId).isUnread = false;
			MAConversationCache.getInstance().unreadConvList.remove(conversationId);

        	MAConversationCache.getInstance().unreadImportnatConvList.remove(conversationId);
		}

        MAConversationCache.getInstance().markAllAsRead(conversationId);
	}

	/**
	 * Raises every ackStatus 2 message in a one-to-one conversation to 3 and stamps updatedAt with
	 * the current Unix time in seconds. Groups and unknown ids are ignored.
	 */
	public void markAllAsRead(String conversationId) {

		MConversation chat = master.get(conversationId);
		
		if(chat == null || chat.isGroup)
			return;

		for (int j=0;j<chat.convers.size();j++) {
			EngageMMessage message = (EngageMMessage) chat.convers.get(j);

			if(message.ackStatus == 2) {
				message.ackStatus = 3;
				message.updatedAt = "" + System.currentTimeMillis()/1000;
			}
		}
	}
	
	/**
	 * Raises one message's ack status, looked up by id, and never lowers it. Ack 2 also switches
	 * the message to its server id and sets dateTime from that id.
	 */
	public void updateAckTranscationWithMessageId(String id, int ack, String conversationId, String newId) {

		if(conversationId == null ||!master.containsKey(conversationId)) 
			return;
		

        // A null, empty or "0" id is rejected before any lookup.
        if (id == null || id.length()<=0 || id.equals("0"))
            return;


		MConversation chat = master.get(conversationId);
		EngageMMessage message = (EngageMMessage) chat.getMessageById(id);

		if(message != null) {
			// Only upgrades. For example, a message at 3 receiving ack 2 is left untouched,
			// including its id.
			if (message.ackStatus < ack) {
				message.ackStatus = ack;

                message.updatedAt = ""+System.currentTimeMillis()/1000;

                if(ack == 2) {
					message.id = newId;
					// newId must parse as a long; a non-numeric id throws NumberFormatException
					// out of this method.
					message.dateTime = Long.parseLong(""+newId);
				}
			}
		}
	}



    /** Updates the ack status of a cached message, looked up by server id or else by client id */
    public void markAck(String oldMsgID, String msgID, int ack, String convId) {
		Log.d("","markAck() :: clientid " + oldMsgID + " serverid:  " + msgID + " iack: " + ack + " conv_id: " + convId);

		if(convId == null ||!master.containsKey(convId))
			return;
		
        // Ignores null, empty or "0" server ids, so a pending message is never given an invalid
        // id.
        if (msgID == null || msgID.length()<=0 || msgID.equals("0"))
            return;
		
		MConversation chat = master.get(convId);
		EngageMMessage message = (EngageMMessage) chat.getMessageById(msgID);

		if(message != null) {
			message.updatedAt = ""+System.currentTimeMillis()/1000;

			// Even when the status does not rise, updatedAt is refreshed for a found message.
			if (message.ackStatus < ack)
				message.ackStatus = ack;
		} else {
			// Falls back to the client id. A match means the send was just confirmed, so the
			// message takes the server id and a dateTime parsed from it; the id must be numeric.
			message = (EngageMMessage) chat.getMessageById(oldMsgID);
			if(message != null) {

				message.updatedAt = ""+System.currentTimeMillis()/1000;
				message.id = msgID;
				message.dateTime = Long.parseLong(""+msgID);
				if (message.ackStatus < ack)
					message.ackStatus = ack;
			}
		}

    }

    /**
     * Turns one push payload map into a cached message. A message subtype ("msgSubType") selects
     * special handling: GIF, audio/video events, files, device disable, video conversion,
     * membership and rename notices, mute changes, integration posts, profile image updates or
     * deletions. Without a subtype, it is a plain text or chat-state push. New ids are recorded in
     * Cache.pushMsgIdTable, a missing conversation is created, the message is added and the unread
     * and important lists are updated. A repeated id is merged into the earlier message. It may
     * return null when nothing should be shown.
     */
    public EngageMMessage addPushedMessageToConversation(HashMap hash, Context context) {

        int ackType = 0;
        boolean isAckRequired = false;
        String conversationId = (String) hash.get("to");
        String sender = (String) hash.get("from");

        MConversation conv = getConversationFromMaster(conversationId);
        EngageMMessage message = null;

        String anim = "";

        if (hash.containsKey("anim")){
            anim = (String) hash.get("anim");
        }

        // Only the exact string "true" requires an ack; any other value or a missing key means no
        // ack is needed.
        if(hash.containsKey("is_ack_required")) {
            if(((String) hash.get("is_ack_required")).equals("true")) {
                isAckRequired = true;
            } else {
                isAckRequired = false;
            }
        }

        // Maps the ack letter, ignoring case: T gives 1, S gives 2, D gives 3, R gives 5. Blank or
        // any other letter leaves 0. messageAckType 3 is the delete-after-read type used elsewhere
        // here, and 1 marks the conversation as important further down.
        if(hash.containsKey("ack_type")) {
            String type = (String) hash.get("ack_type");

            if(type.trim().length() > 0) {

                if(type.equalsIgnoreCase("T"))
                    ackType = 1;
                else if(type.equalsIgnoreCase("S"))
                    ackType = 2;
                else if(type.equalsIgnoreCase("D"))
                    ackType = 3;
                else if (type.equalsIgnoreCase("R"))
                    ackType = 5;

            }
        }
        if(hash.containsKey("msgSubType")) {

			 if (((String) hash.get("msgSubType")).equalsIgnoreCase("GIF") && hash.containsKey("body")) {
				// Some pushes carry the sender only as "userId", so it is used when "from" is
				// missing.
				if (sender==null) {
					sender = (String) hash.get("userId");
				}
				// msgID is used both as the id and, parsed as a long, as dateTime. A non-numeric
				// msgID throws NumberFormatException, which this method does not catch.
				message = new EngageMMessage(sender, (String) hash.get("msgID"), "".getBytes(), (byte) 1, Byte.parseByte("-1"), Long.parseLong((String)hash.get("msgID")),(String) hash.get("userName"));
				message.messageAckType = ackType;
				// true unless an ack is requested. When any ack type is set on the user's own
				// message, it counts as already acked.
				message.haveIAcked = !isAckRequired;

				if (ackType != 0) {
					if(sender.equals(Engage.felixId)) {
						message.haveIAcked = true;
					}

				}
				message.subType = 20;
				message.conv = conv;
				message.data = Utility.decodeTags((String) hash.get("body")).getBytes();
				message.type = 0;

				// The bubble type depends on whether the message is the user's own; the same
				// pattern repeats in the AVC branch with different values.
				if ((Engage.myUser!=null) && (TextUtils.equals(message.sender, Engage.felixId)))
					message.bubbleUIFileType = 12;
				else
					 message.bubbleUIFileType = 11;
			}
			else if (((String) hash.get("msgSubType")).equalsIgnoreCase("AVC")) {
				if (sender==null) {
					sender = (String) hash.get("userId");
				}
				message = new EngageMMessage(sender, (String) hash.get("msgID"), "".getBytes(), (byte) 1, Byte.parseByte("-1"), Long.parseLong((String)hash.get("msgID")),(String) hash.get("userName"));
				message.messageAckType = ackType;
				message.haveIAcked = !isAckRequired;

				if (ackType != 0) {
					if(sender.equals(Engage.felixId)) {
						message.haveIAcked = true;
					}

				}
				message.subType = 21;
				message.conv = conv;
				message.data = Utility.decodeTags((String) hash.get("body")).getBytes();
				message.type = 0;

				if ((Engage.myUser!=null) && (TextUtils.equals(message.sender, Engage.felixId)))
					message.bubbleUIFileType = 21;
				else
					 message.bubbleUIFileType = 20;
			}

			else if (((String) hash.get("msgSubType")).equalsIgnoreCase("AVE")) {
				if (sender==null) {
					sender = (String) hash.get("userId");
				}
				message = new EngageMMessage(sender, (String) hash.get("msgID"), "".getBytes(), (byte) 1, Byte.parseByte("-1"), Long.parseLong((String)hash.get("msgID")),(String) hash.get("userName"));
				message.messageAckType = ackType;
				message.haveIAcked = !isAckRequired;

				if (ackType != 0) {
					if(sender.equals(Engage.felixId)) {
						message.haveIAcked = true;
					}

				}
				message.subType = 22;
				message.conv = conv;
				message.data = Utility.decodeTags((String) hash.get("body")).getBytes();
				// AVE is the one media subtype stored as type 1, which also excludes it from the
				// received-message analytics further down.
				message.type = 1;
				message.bubbleUIFileType = 5;

            } else if((((String) hash.get("msgSubType")).equalsIgnoreCase("UFO")
                    || ((String) hash.get("msgSubType")).equalsIgnoreCase("COF")) && hash.containsKey("body")) {

                    if (sender==null) {
                        sender = (String) hash.get("userId");
                    }
                    message = new EngageMMessage(sender, (String) hash.get("msgID"), "".getBytes(), (byte) 1, Byte.parseByte("-1"), Long.parseLong((String)hash.get("msgID")),(String) hash.get("userName"));
                    message.messageAckType = ackType;
                    message.haveIAcked = !isAckRequired;

                    if (ackType != 0) {
                        if(sender.equals(Engage.felixId)) {
                            message.haveIAcked = true;
                        }

                    }

                    // UFO with "attachmentsList" makes a type 2 file message per attachment. The
                    // loop reassigns message.mfile each time, so with several attachments the
                    // final one stays on the message. UFO without the list is a single type 16
                    // attachment. COF is built without file data.
                    if (((String) hash.get("msgSubType")).equalsIgnoreCase("UFO")) {
						if (hash.containsKey("attachmentsList")) {
							ArrayList<HashMap> attachmentList = (ArrayList<HashMap>) hash.get("attachmentsList");

							if (attachmentList != null && attachmentList.size() > 0) {
								for (int i = 0; i < attachmentList.size(); i++) {
									HashMap attachmentMap = attachmentList.get(i);
									String docID = (String) attachmentMap.get("id");
									String thumbnailurl = (String) attachmentMap.get("previewURL2");
									String filesize = (String) attachmentMap.get("size");
									String filetype = (String) attachmentMap.get("contentType");
									String mediumUrl = (String) attachmentMap.get("shortUrl");
									String name = Utility.decodeUnicode((String) attachmentMap.get("fileName"));

									if (docID != null) {
										// push files in conversation
										MFile file = (MFile) DocsCache.masterDocsList.get(docID);

										// Reuses a file already in DocsCache by id, so repeated
										// pushes share one MFile; a new one is registered there
										// with the push's metadata.
										if (file == null) {
											file = new MFile(docID, "" + name, "", mediumUrl, thumbnailurl, "" + message.dateTime, filesize, "", "" + message.sender, "", "", filetype, message.fromUserName, "", "", "", "", "N", "N", "N", "", "");
											if(attachmentMap.containsKey("videoURLMobile")) {

												String videoURLMobile =  (String) attachmentMap.get("videoURLMobile");
												// A literal "null" string is treated as no mobile
												// video URL.
												if(videoURLMobile != null && videoURLMobile.length() != 0 && !videoURLMobile.equalsIgnoreCase("null")) {

													file.videoMobileURL = videoURLMobile;
												}


											}
											DocsCache.masterDocsList.put(file.id, file);
										}

										message.mfile = file;
										message.data = Utility.decodeTags((String) hash.get("body")).getBytes();
										message.mLink = (String) attachmentMap.get("mlink");
										message.type = 2;
										hash.put("attach_type", (byte) 2);



										UiUtility.setAttachmentBubbleType(message);
									}
								}
							}
						}
						else {
							message.type = 16;
							hash.put("attach_type", (byte) 16);
							message.mLink = (String) hash.get("mlink");
							String id = (String) hash.get("attachmentId");
							String thumbnailurl = (String) hash.get("preview_medium");
							String filesize = (String) hash.get("size");
							String filetype = (String) hash.get("contentType");
							String mediumUrl = (String) hash.get("download_url");
							String name = (String) hash.get("attachmentName");


							MFile file = (MFile) DocsCache.masterDocsList.get(id);
							if (file == null) {
								file = new MFile(id, "" + name, "", mediumUrl, thumbnailurl, "" + message.dateTime, filesize, "", "" + message.sender, "", "", filetype, message.fromUserName, "", "", "", "", "N", "N", "N", "", "");
								if(hash.containsKey("videoURLMobile")) {

									String videoURLMobile = (String) hash.get("videoURLMobile");
									if(videoURLMobile != null && videoURLMobile.length() != 0 && !videoURLMobile.equalsIgnoreCase("null")) {

										file.videoMobileURL = videoURLMobile;
									}


								}
								DocsCache.masterDocsList.put(file.id, file);
							}


							message.mfile = file;
							if (ackType != 0) {
								// Only messages with an ack type get the body text; other single
								// attachments keep the empty data from the constructor.
								message.data = Utility.decodeTags((String) hash.get("body")).getBytes();

							}

							UiUtility.setAttachmentBubbleType(message);
						}
					}

            } else if (((String) hash.get("msgSubType")).equalsIgnoreCase("USC") || ((String) hash.get("msgSubType")).equalsIgnoreCase("VCC") || ((String) hash.get("type")).equalsIgnoreCase("huddle") || ((String) hash.get("msgSubType")).equalsIgnoreCase("VEG")) {

                // USC logs the user out through the live activity, if one is still referenced. VCC
                // updates the preview and download URLs of a converted video. Huddle and VEG
                // pushes produce no message.
                if(((String) hash.get("msgSubType")).equalsIgnoreCase("USC")) {

                    if(BaseActivity.baseIntsance != null) {
                        if(BaseActivity.baseIntsance.get() != null) {
							try {
								BaseActivity.baseIntsance.get().logoutOnDeviceDisabled();
							}
							catch(Exception ex) {
								ex.printStackTrace();
							}
                        }
                    }

                }
                else if(((String) hash.get("msgSubType")).equalsIgnoreCase("VCC"))
                {
                    if (conv!=null) {

                        // When the video message is cached, its file URLs are updated in memory
                        // and, when a preview exists, in the database. It returns a subType 13
                        // message at once, skipping the dedup and list handling below.
                        EngageMMessage msg =  (EngageMMessage) conv.getMessageById((String) hash.get("msgID"));
                        if (msg!=null) {
                            if(sender == null) {
                                sender = (String) hash.get("userId");
                            }
							message = new EngageMMessage(sender, (String) hash.get("msgID"), Utility.decodeTags((String) hash.get("body")).getBytes(), (byte) 1, Byte.parseByte("-1"), Long.parseLong((String)hash.get("msgID")), Utility.decodeTags((String) hash.get("userName")));
							message.subType = 13;
							message.conv = conv;
							// "" + value turns missing keys into the text "null" rather than null.
							msg.mfile.docPreviewUrl = "" + hash.get("preview_medium");
							msg.mfile.documentUrl = "" + hash.get("download_url");
							msg.mfile.contentType = "" + hash.get("contentType");
							if(hash.containsKey("videoURLMobile")) {
								String videoURLMobile = (String) hash.get("videoURLMobile");
								if(videoURLMobile != null && videoURLMobile.length() > 0 && !videoURLMobile.equalsIgnoreCase("null")) {
									msg.mfile.mobileStreamingUrl = videoURLMobile;
								}
							}
							if(hash.containsKey("videoURL")) {
								String videoURL = (String) hash.get("videoURL");
								if(videoURL != null && videoURL.length() > 0 && !videoURL.equalsIgnoreCase("null")) {
									msg.mfile.videoUrl = videoURL;
								}
							}
							if(msg.mfile.docPreviewUrl != null) {
								ContentValues values = new ContentValues();
								values.put("preview_url",msg.mfile.docPreviewUrl);
								values.put("download_url",msg.mfile.documentUrl);
								Utility.UpdateVideoPreviewUrl(conv.id, context, msg.id, values);
							}
							return  message;
                        }
                    }

                    // When the message is not cached, only the stored row is updated, using the
                    // raw push fields.
                    String id = "" + hash.get("msgID");
                    String thumbnailurl = "" + hash.get("preview_medium");
                    String mediumUrl = "" + hash.get("download_url");

                    ContentValues values = new ContentValues();
                    values.put("preview_url",thumbnailurl);
                    values.put("download_url",mediumUrl);
                    Utility.UpdateVideoPreviewUrl(conversationId, context, id, values);
                }
                // No message is shown for these subtypes; the null check after the branches
                // returns it.
                message = null;
            } else if (((String) hash.get("msgSubType")).equalsIgnoreCase("ACM") ||
					((String) hash.get("msgSubType")).equalsIgnoreCase("CRN") ||
					((String) hash.get("msgSubType")).equalsIgnoreCase("LEC")
                    || ((String) hash.get("msgSubType")).equalsIgnoreCase("UTP") || ((String) hash.get("msgSubType")).equalsIgnoreCase("RRM") || ((String) hash.get("msgSubType")).equalsIgnoreCase("UDC") || ((String) hash.get("msgSubType")).equalsIgnoreCase("UUC") || ((String) hash.get("msgSubType")).equalsIgnoreCase("UMC") || ((String) hash.get("msgSubType")).equalsIgnoreCase("UUP") || ((String) hash.get("msgSubType")).equalsIgnoreCase("EIM")) {


				// System notices take the sender from "userId", and a notice without a body
				// produces nothing.
				sender = (String) hash.get("userId");
				if(hash.get("body") == null) {
					message = null;
					return message;
				}


				// The user deleting a chat themselves removes it from the pinned and active lists
				// and from the recent database. It returns a subType 12 message at once, without
				// dedup or adding it to the conversation.
				if(((String) hash.get("msgSubType")).equalsIgnoreCase("UDC") && sender.equals(Engage.felixId)) {

					MAConversationCache.pinnedConvList.remove(conversationId);
					MAConversationCache.activeConvList.remove(conversationId);
					MARecentDatabase.Companion.deleteConversationDB(context,conv);

					message = new EngageMMessage(sender, (String) hash.get("msgID"), Utility.decodeTags((String) hash.get("body")).getBytes(), (byte) 1, Byte.parseByte("-1"), Long.parseLong((String)hash.get("msgID")),(String) hash.get("userName"));
					message.subType = 12;

					if(message.conv==null) {
						message.conv = conv;
					}

					return message;
				}

				if(((String) hash.get("msgSubType")).equalsIgnoreCase("UMC") || ((String) hash.get("msgSubType")).equalsIgnoreCase("UUC")) {

					// Mute and unmute pushes from this same session (jid equal to
					// Engage.sessionId) are dropped, since the change was made locally.
					if(hash.containsKey("jid")) {
						String chatId = (String) hash.get("jid");

						if(chatId != null && chatId.equals(Engage.sessionId)) {
							message = null;
							return message;
						}
					}
				}

				message = new EngageMMessage(sender, (String) hash.get("msgID"), Utility.decodeTags((String) hash.get("body")).getBytes(), (byte) 1, Byte.parseByte("-1"), Long.parseLong((String)hash.get("msgID")),(String) hash.get("userName"));

				// RRM naming the current user gives subType 5 and wipes the conversation's
				// messages; other non-empty ids give 6. A missing key becomes the text "null",
				// which is non-empty and so also gives 6.
				if(((String) hash.get("msgSubType")).equalsIgnoreCase("RRM")) {
					String removedIds = "" + hash.get("removedUserIds");
					if(removedIds.contains(Engage.felixId)) {
						message.subType = 5;

						if(conv != null) {
							conv.convers.clear(); //clear chat messages.
						}
					} else if(removedIds.length() != 0) {
						message.subType = 6;
					}
				} else if(((String) hash.get("msgSubType")).equalsIgnoreCase("ACM")) {
					String users = "" + hash.get("addedUserIds");
					if(users.length() != 0) {
						message.subType = 7;
					}
				}  else if(((String) hash.get("msgSubType")).equalsIgnoreCase("CRN")) {
					// CRN renames the conversation in place when it is cached.
					message.subType = 9;
					if(hash.containsKey("convName")) {
						String name = "" + hash.get("convName");

						if(conv != null)
							conv.name = name;
						if(message.conv==null) {
							message.conv = conv;
						}
					}
				} else if(((String) hash.get("msgSubType")).equalsIgnoreCase("LEC")) {
					message.subType = 11;

				} else if(((String) hash.get("msgSubType")).equalsIgnoreCase("UDC")) {
					message.subType = 12;
					
				} else if(((String) hash.get("msgSubType")).equalsIgnoreCase("UUC")) {
					message.subType = 15;
					
					// Unmute also marks the conversation stale so its details are reloaded.
					MConversation conversation = master.get(conversationId);
					if(conversation != null) {
						conversation.isMute = false;
						conversation.isDataStale = true;
					}
				} else if(((String) hash.get("msgSubType")).equalsIgnoreCase("UMC")) {
					message.subType = 16;

					MConversation conversation = master.get(conversationId);
					if(conversation != null) {
						conversation.isMute = true;

						// With an end time, the mute notice text gets " until " plus the formatted
						// time; without one, the format gets an empty string. Both use the
						// str_mute_success_msg resource.
						if(hash.get("mute_end_time") != null) {
							conversation.muteEndTime = ""+TimeUtility.getFormattedTimeForMutePush((String) hash.get("mute_end_time"), (String) hash.get("time_zone_offset"));
							String timeFormat = " until "+TimeUtility.formatTimeForMuteNotification((String) hash.get("mute_end_time"), (String) hash.get("time_zone_offset"));
							message.data = String.format(context.getResources().getString(R.string.str_mute_success_msg), timeFormat).getBytes();
						} else {
							// If end date for mute is not provided
							message.data = String.format(context.getResources().getString(R.string.str_mute_success_msg), "").getBytes();
						}
					}
				} else if(((String) hash.get("msgSubType")).equalsIgnoreCase("EIM")) {

					message.subType = 17;
					String integrationUrl;
					int index;
					String data = (String) hash.get("body");
					IntegrationMessage integrationMessage = new IntegrationMessage();
					// Splits a body ending in a link into text and URL. Example: "Hi <a href='u'
					// target=…" has "<a href" at index 3; the 9 characters from there cover "<a
					// href='", and the end is 2 before "target". The substring is "u" and quotes
					// are stripped. The body shown is then "Hi ".
					if(data.contains("<a href") && data.indexOf("target", data.indexOf("<a href")) != -1)
					{
						index = data.indexOf("<a href");
						integrationUrl = data.substring(index + 9, data.indexOf("target", index)-2).replace("'", "").replace("\"","");
						data = data.substring(0,index);
						integrationMessage.integrationUrl = integrationUrl;
					}
					message.data = Utility.decodeTags(data).getBytes();
					if(hash.containsKey("convName")) {
						String name = "" + hash.get("convName");

						if(conv != null)
							conv.name = name;
						if(message.conv==null) {
							message.conv = conv;
						}
					}
					if(hash.containsKey("externalSystemLabel"))
						integrationMessage.id = "" + hash.get("externalSystemLabel");
					// The integration's display name and avatar come from
					// Cache.integrationsUserList, keyed by the "externalSystemLabel" value.
					IntegrationUser user = Cache.integrationsUserList.get(integrationMessage.id);
					if(user != null) {
						integrationMessage.externalUserName = user.name;
						integrationMessage.externalUrl = user.imageUrl;
					}

					message.integrationMessage = integrationMessage;

				}

            } else {

				// UUP makes a subType 8 message, updates the named colleague's avatar, and the
				// matching one-to-one conversation's avatar, then returns at once.
				if(((String) hash.get("msgSubType")).equalsIgnoreCase("UUP")) {
					message = new EngageMMessage(sender, (String) hash.get("msgID"), Utility.decodeTags((String) hash.get("body")).getBytes(), (byte) 1, Byte.parseByte("-1"), Long.parseLong((String)hash.get("msgID")),(String) hash.get("userName"));
					message.subType = 8;
					if(message.type != 3 && hash.containsKey("userImage")) {
						String userImg = Utility.convertToHDImage(""+hash.get("userImage"));
						String selfAddedJId = "" + hash.get("userId");
						EngageUser colleague = getColleagueFromId(selfAddedJId);
						if (colleague != null) {
							colleague.hasDefaultPhoto = false;
							if(colleague.id.equals(Engage.felixId))
							KUtility.INSTANCE.updatedSelfProfileImageUrl(context, userImg);
							if(userImg.length() != 0 && (colleague.imageUrl == null || !colleague.imageUrl.equalsIgnoreCase(userImg))) {
								colleague.imageUrl = userImg;
								colleague.profileImage = null;

								// Feed avatars are refreshed on a low-priority background thread
								// so the push path is not held up.
								new Thread() {
									public void run() {
										android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
										FeedsCache.getInstance().updateFeedImageUrl(colleague);
									}
								}.start();
							}

								// The conversation found through the colleague's conversationId is
								// cast to SingleUserConversation, so it is expected to be
								// one-to-one.
								if(colleague.conversationId != null && MAConversationCache.getInstance().master.containsKey(colleague.conversationId)) {
									MConversation chat = MAConversationCache.getInstance().master.get(colleague.conversationId);
									SingleUserConversation chatSingle = (SingleUserConversation) chat;
									if(userImg.length() != 0 && (chatSingle.profileImage == null || !chat.profileImageUrl.equalsIgnoreCase(userImg))) {

										chatSingle.profileImage = null;
										chat.profileImageUrl = userImg;


									}
									if (chat != null) {
										chat.hasDefaultPhoto = false;

									}
								}
						}
						
					}
					return message;
				}

				// Any subtype not matched above except DCM ends here with no message.
				message = null;

				// DCM deletes messages. The returned message has dateTime -1 and subType 18 or 19,
				// and it is recorded in pushMsgIdTable before returning.
				if(((String) hash.get("msgSubType")).equalsIgnoreCase("DCM")) {
					// If Ids is missing, clear all messages from the chat.
					if(sender == null) {
						sender = (String) hash.get("userId");
					}

					message = new EngageMMessage(sender, (String) hash.get("msgID"), "".getBytes(), (byte) 1, Byte.parseByte("-1"), -1, "");

					message.conv = conv;

					// Delete single or multiple messages from chat
					if(hash.containsKey("Ids")) {
						// With Ids (subType 18), the listed messages are deleted from the database
						// and the cache. The last message moves to the new tail, or is cleared
						// when no message remains. Without Ids (subType 19), everything is
						// cleared, including the unread flag.
						message.subType = 18;
						String msgIds = (String) hash.get("Ids");

						if(msgIds != null && msgIds.length() != 0) {

							String[] idsToDeleteArr = msgIds.split(",");

							Utility.clearDeletedMessagesFromDB(conversationId, context, msgIds);

							if(conv != null) {

								for (int i = 0; i < idsToDeleteArr.length; i++) {

									EngageMMessage messageToDelete = (EngageMMessage)conv.getMessageById(idsToDeleteArr[i]);
									if(messageToDelete != null) {
										messageToDelete.isDeleted = true;
										conv.convers.remove(messageToDelete.id);
									}
								}

								// Moves lastMessage to the new final cached message, or null when
								// none remains, but only when there was a last message before.
								if(conv.lastMessage != null)
									conv.lastMessage = conv.convers.size() > 0 ? conv.convers.get(conv.convers.size() - 1) : null;
									
							}
						}

					} else {
						// Delete all messages from database/chat
						if(conv != null) {
							message.subType = 19;
							Utility.clearAllMessagesFromDB(conversationId, context);
							conv.convers.clear();
							conv.lastMessage = null;
							conv.isUnread = false;
						}
					}

					// Recording the id stops a repeated delete push from being handled again
					// through the normal path.
					if (!Cache.pushMsgIdTable.containsKey(message.id)) {
						Cache.pushMsgIdTable.put(message.id, message);
					}
					
					return message;
				}
            }

        } else {
            // Plain chat push. A missing "platform" defaults to "-1", which Byte.parseByte
            // accepts.
            String platform;
            if(hash.get("platform") != null)
                platform = (String) hash.get("platform");
            else
                platform = "-1";

            // With a body, this is a text message with its formatted time and animation tag.
            // Without a body, it is a chat-state message built with type 3.
            if(hash.containsKey("body")) {
                message = new EngageMMessage(sender, (String) hash.get("msgID"), Utility.decodeTags((String) hash.get("body")).getBytes(), (byte) 0, Byte.parseByte(platform), Long.parseLong((String)hash.get("msgID")),(String) hash.get("userName"));
                message.strDateTime = TimeUtility.formatTime(message.dateTime);
                message.haveIAcked = !isAckRequired;
                message.messageAckType = ackType;
                message.anim = anim;

				if (ackType != 0) {
                    if (sender.equals(Engage.felixId)) {
						message.haveIAcked = true;
                    }
                }
            }
            else{
                message = new EngageMMessage(sender, (String) hash.get("msgID"), new byte[0], (byte) 3, Byte.parseByte(platform), Long.parseLong((String)hash.get("msgID")),(String) hash.get("userName"));
                message.strDateTime = TimeUtility.formatTime(message.dateTime);
                message.messageAckType = ackType;
                message.haveIAcked = !isAckRequired;

				// A chat-state echo of the user's own acked message returns at once, with no
				// typing updates.
				if (ackType != 0) {
                    if (sender.equals(Engage.felixId)) {
						message.haveIAcked = true;
                        return message;
                    }
                }

				if (conv != null) {
					// composing sets or creates the sender's indicator at state 10001 and clears
					// isHyperRealComing. paused moves an existing one to 10002, and inactive
					// removes it.
					if (hash.containsKey("composing")) {
						if (conv.typingTable.containsKey(sender)) {
							conv.typingTable.get(sender).updateState(10001);
							conv.isHyperRealComing = false;

						} else {
							conv.typingTable.put(sender, new MTypingIndicator(10001, Utility.convertToHDImage((String) hash.get("userImage"))));

						}
					} else if (hash.containsKey("paused")) {
						if (conv.typingTable.containsKey(sender))
							conv.typingTable.get(sender).updateState(10002);
					} else if (hash.containsKey("inactive")) {
						// Remove key for inactive
						if (conv.typingTable.containsKey(sender))
							conv.typingTable.remove(sender);
					}
				}

			}
        }
		// Branches that decided no message should be shown return null here.
		if(message == null)
			return message;

		if(message.conv == null) {
			message.conv = conv;
		}

		if(message.sender != null && !colorTable.containsKey(message.sender))
			assignSenderColor(message.sender);

		if (hash.get("msgSubType") != null) {
			
			// A UTP push carrying "convImage" becomes subType 10, a conversation image change.
			if(hash.containsKey("convImage") && ((String) hash.get("msgSubType")).equalsIgnoreCase("UTP")) {
				message.subType = 10;
			} else if(hash.containsKey("userImage") && ((String) hash.get("msgSubType")).equalsIgnoreCase("UUP")) {
				
				// A UUP push with a non-blank "userImage" updates the colleague's avatar and the
				// one-to-one conversation avatar when the push is from someone else. It then
				// returns without dedup or adding the message.
				String profileImage = Utility.convertToHDImage(""+hash.get("userImage"));

				if(profileImage.trim().length() != 0) {

					message.senderImageUrl = profileImage;

					//Try to find colleague info
					if (message.sender != null) {
						EngageUser colleague = getColleagueFromId(message.sender);

						if(colleague != null) {
							if (colleague.imageUrl == null || !colleague.imageUrl.equalsIgnoreCase(message.senderImageUrl)) {

								colleague.imageUrl = message.senderImageUrl;
								colleague.profileImage = null;
								colleague.hasDefaultPhoto = Utility.isDefaultPhoto(colleague.imageUrl);
								new Thread() {
									public void run() {
										android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
										FeedsCache.getInstance().updateFeedImageUrl(colleague);
									}
								}.start();
							}
						}
					}

					  if (conv != null) {


						  // Only one-to-one conversations take the avatar, and the user's own
						  // image change does not replace the other person's picture.
						  if((conv.profileImageUrl == null || !conv.profileImageUrl.equalsIgnoreCase(message.senderImageUrl)) && !conv.isGroup && !sender.equals(Engage.felixId)) {

							  conv.profileImageUrl = message.senderImageUrl;
							  ((SingleUserConversation)conv).profileImage = null;
							  conv.hasDefaultPhoto = Utility.isDefaultPhoto(conv.profileImageUrl);
	                      }
	                  }

					return message;
				}
			}
		}

		// Counts received messages for analytics, labelled by one-to-one or team. When the
		// conversation is not cached yet, the payload "type" decides the label; a payload without
		// a type is not counted.
		if(hash.containsKey("body") && message.type != 1) {

			String s="";
			if (conv!=null) {
				if(!conv.isGroup){
					s="a_coworker_conversation";
				} else {
					s="a_team_conversation";
				}

				AnalyticsUtility.sendEventOnScreen(s,"conversation","messages_stats","received_msg_count");
			} else
			if (hash.get("type")!=null) {

				if (!("" + hash.get("type")).equalsIgnoreCase("groupchat")) {
					s="a_coworker_conversation";
				} else {
					s="a_team_conversation";
				}

				AnalyticsUtility.sendEventOnScreen(s,"conversation","messages_stats","received_msg_count");
			}

		}


		// fromUserName is decoded once here, so later display code gets plain text.
		if(message.fromUserName != null) {
			message.fromUserName = Utility.decodeTags(message.fromUserName);
		}

		// First sighting of this id. Chat-state messages (type 3) are not recorded, so repeated
		// typing pushes keep passing through this block.
		if (!Cache.pushMsgIdTable.containsKey(message.id))
		{
			if(message.type != 3){
				Cache.pushMsgIdTable.put(message.id, message);
			}

			Log.d(TAG,"addPushedMessageToConversation :: conv :: " + conv);

			// A missing conversation for a real message is recovered from the team cache, or built
			// as a new team or one-to-one chat. Each new conversation is marked stale so its
			// details are fetched.
			if(conv == null && message.type != 3) {

				MATeamsCache.getInstance();
				conv = MATeamsCache.getTeam(conversationId);

				Log.d("Cache","addPushedMessageToConversation :: project :: " + conv);
				if (conv!=null) {

					conv.isDataStale = true;

					conv.isGroup = true;
					conv.lastMessage = message;
					addConversationAtPosition(conv,context, true);
				} else {

					// The payload "type" must be present from here on; "groupchat" selects a team
					// conversation.
					String type = (String) hash.get("type");

					Log.d(TAG,"addPushedMessageToConversation :: type :: " + type);

					String convName = "";

					if(hash.containsKey("convName")) {
						convName = "" + hash.get("convName");
					}


					String imageUrl = "";

					if(hash.containsKey("convImage")) {

						imageUrl = Utility.convertToHDImage(""+hash.get("convImage"));

					} else if(hash.containsKey("userImage") && !type.equalsIgnoreCase("groupchat")) {

						imageUrl = Utility.convertToHDImage(""+hash.get("userImage"));

						EngageUser colleague = getColleagueFromId("" + hash.get("userId"));

                        if (colleague!=null) {

                            if(imageUrl.length() != 0) {
                                if(!imageUrl.equalsIgnoreCase(colleague.imageUrl)) {

                                    colleague.imageUrl = imageUrl;
                                    colleague.profileImage = null;
                                    colleague.hasDefaultPhoto = Utility.isDefaultPhoto(imageUrl);
                                }
                            }

                        }
					}

					if(type.equalsIgnoreCase("groupchat")) {

						Project project = new Project(conversationId, convName);
						project.isGroup = true;

						if(imageUrl.length() != 0) {
							project.profileImageUrl = imageUrl;
						}
						project.isDataStale = true;
						// A team created from a push starts muted; the group unmute step below
						// clears this unless the message is itself a mute notice.
						project.isMute = true;
						project.lastMessage = message;
						project.bgColor=  UiUtility.getNextColor();
						if (imageUrl.length() != 0)
							project.hasDefaultPhoto = Utility.isDefaultPhoto(imageUrl);

						addConversationAtPosition(project,context, true);
						sendTeamDetailsRequest(project, context);
						conv = project;

					} else {
						// A one-to-one chat is first matched through a colleague already linked to
						// this conversation id.
						EngageUser convUser = getColleagueFromConversationId(conversationId);
						Log.d(TAG,"addPushedMessageToConversation :: user :: " + convUser);

						if(convUser != null) {
							Log.d(TAG,"addPushedMessageToConversation :: ----1 ");
							//add chat bean to cache
							conv = addChat(conversationId, new String[] {Engage.felixId, convUser.id}, context, true, true, convUser.name);

                            if(conv != null) {
                                conv.isDataStale = true;
                                conv.lastMessage = message;
                            }
							Log.d(TAG,"addPushedMessageToConversation :: from me conv :: " + conv);
						} else {

							Log.d(TAG,"addPushedMessageToConversation :: ----2 ");
						 	String userName = "" + hash.get("userName");

						  	EngageUser user = getColleagueFromEmailId(userName);

							// Without a linked colleague, one is found by email using the payload
							// "userName". Failing that, a placeholder is created: from the other
							// user's id when the user sent it, or from the sender otherwise. A
							// match is re-keyed to the sender's id.
							if(user == null) {
								if(sender.equals(Engage.felixId)) {
									user = new EngageUser((String) hash.get("otherUserId"), Utility.decodeTags(""+hash.get("convName")).trim());
								} else {
									user = new EngageUser(sender, Utility.decodeTags(""+hash.get("userName")).trim());
								}
							} else {
								
								removeColleagueFromMaster(user.id);
								user.id = sender;
							}
							
                            user.conversationId = conversationId;
                            user.presence = 1;
                            user.presenceStr = "";
                            user.bgColor = UiUtility.getNextColor();
                            addColleagueToMaster(user);
                            sendColleagueDetailsRequest(user);
                            conv = addChat(conversationId,new String[] {Engage.felixId, user.id}, context, true, true, user.name);
                            if(conv != null) {
                                conv.isDataStale = true;
                                conv.lastMessage = message;
                                conv.bgColor = user.bgColor;
                            }
							Log.d(TAG,"addPushedMessageToConversation :: from other colleague conv :: " + conv);
						}
					}
				}
			}


			// From here the conversation exists. Non-state messages are set to ackStatus 2, added,
			// saved when needed, and update the unread and ordering lists.
			if(conv != null) {

				if (message.type != 3) {

					if (sender.equals(Engage.felixId)) {
						if (conv.isGroup) {
						}
					}

					message.ackStatus = 2;

					// A real message ends the live typing draft.
					conv.typingString = null;
					String conversationType = (String) hash.get("type");
					String profileImageUrlLocal = null;
					if(!conversationType.equalsIgnoreCase("groupchat")) {

						if (hash.containsKey("userImage") &&!sender.equals(Engage.felixId) && message.subType == 8) {
							profileImageUrlLocal = Utility.convertToHDImage(""+hash.get("userImage"));
							EngageUser colleague ;
							if(hash.containsKey("userId")) {
								colleague = getColleagueFromId("" + hash.get("userId"));
							} else {
								colleague = getColleagueFromId(sender);
							}

	                        if (colleague!=null) {

	                            if(profileImageUrlLocal != null && profileImageUrlLocal.length() != 0) {
	                                if(profileImageUrlLocal.equalsIgnoreCase(colleague.imageUrl)) {

										colleague.imageUrl = profileImageUrlLocal;
										colleague.profileImage = null;
										colleague.hasDefaultPhoto = Utility.isDefaultPhoto(colleague.imageUrl);
	                                    new Thread() {
											public void run() {
												android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
												FeedsCache.getInstance().updateFeedImageUrl(colleague);
											}
										}.start();
	                                }
								}

							}
						}
						
					} else {
						if(hash.containsKey("convImage")) {
							profileImageUrlLocal = Utility.convertToHDImage(""+hash.get("convImage"));
						}
					}

					if((message.subType == 8 || message.subType == 10) && profileImageUrlLocal != null && profileImageUrlLocal.length() != 0) {
						if(conv.profileImageUrl == null || !conv.profileImageUrl.equalsIgnoreCase(profileImageUrlLocal)) {

							conv.profileImageUrl = profileImageUrlLocal;
							conv.hasDefaultPhoto = Utility.isDefaultPhoto(conv.profileImageUrl);
							if(!conversationType.equalsIgnoreCase("groupchat")) {
								SingleUserConversation userConv = (SingleUserConversation) conv;
								userConv.profileImage = null;
							} else {
								Project project = (Project) conv;
								project.profileImage = null;
							}

						}
					}

					message.conv = conv;

					  // A removal notice naming the current user returns before the message is
					  // added.
					  if(message.subType == 5) {

						  String addedUser = "" + hash.get("removedUserIds");

						  if(addedUser.contains(Engage.felixId)) {
							  return message;
						  }

					  }else if(message.subType == 12) {
							  // A closed conversation deleted by a UDC notice is removed from the
							  // database and emptied. In every case the notice itself is returned
							  // without being added.
							  if(!conv.isOpen) {
								  Utility.deleteConv(context,conv.id);
								  conv.convers.clear();
							  }
						  return message;
					  }
	                // Adds the message; the result is not checked here, so merging of duplicates
	                // is handled by the pushMsgIdTable check instead.
	                conv.addMessage(message);

	                // Open conversations are not written here. Closed ones save only persistable
	                // subtypes, so image changes, deletions and mute notices stay out of the
	                // database.
	                if (!conv.isOpen && isPersistableSubType( message.subType)){

	                    Utility.addPushedMessageDataToDB(message, context, conv);
	                }

					if (conv.isGroup) {

						// Any group message except a mute notice (16) unmutes the group.
						if(conv.isMute && message.subType != 16) {
							conv.isMute = false;
						}
					}

					// Moves the conversation's activity time to the message time so time-based
					// sorts put it first.
					conv.setLastActiveAt(message.dateTime);


					  if(message.subType == 5) {
						  message.data = (getRemovedString(context) + "\"" + conv.name + "\"").getBytes();
					  } else if(message.subType == 6) { // Removing others from team
						  String addedUser = "" + hash.get("removedUserIds");

	                      if (conv.members!=null && conv.members.size()>0)
	                      {

	                          Vector<String> removeIds = Utility.decodeString(addedUser,",");

						  	int size = removeIds.size();

						  	// Removes each id from the comma-separated "removedUserIds" from the
						  	// member list.
						  	for (int count = 0; count < size; count++)
	                            conv.removeMember(removeIds.get(count));
	                    }
					  } else if(message.subType == 11) {
	                      // A LEC notice removes the leaving user, named by "userId".
	                      final String selfAddedJId = "" + hash.get("userId");
	                      if(selfAddedJId != null) {
	                          if ((conv.members!=null) && (conv.members.size()>0))
	                              conv.removeMember(selfAddedJId);
	                      }
				  	}


					Log.d(TAG, "addPushedMessageToConversation() :: conv.isOpen " + conv.isOpen);

				  // Only messages from others in closed conversations mark it unread, and a group
				  // image change does not. The conversation goes to the front of the matching
				  // unread list.
				  if(!conv.isOpen && !message.sender.equals(Engage.felixId)) {


						if(!conv.isGroup || message.subType != 10) {

	                        conv.isUnread = true;

							if (conv.hasImportantMessage == 1) {

							    if(!unreadImportnatConvList.contains(conv))
	                                unreadImportnatConvList.add(0, conv);

	                            unreadConvList.remove(conv.id);

							} else {
								if(!unreadConvList.contains(conv))
									unreadConvList.add(0,conv);

								importnatConvList.remove(conv.id);

							}

							// For 15.5 servers, active conversations move to the front. Pinned
							// ones move only when the "pinned_lock" preference is off and the
							// pinnedChatSorting resource is true. A conversation in neither list
							// is added to the front of activeConvList.
							if (Utility.isServerVersion15_5(context))
							{
								SharedPreferences myPref = PulsePreferencesUtility.INSTANCE.get(context);

								boolean isFilterDisabled = myPref.getBoolean("pinned_lock",true);

								if (pinnedConvList.contains(conv) || activeConvList.contains(conv))
								{


									if (!pinnedConvList.contains(conv) && activeConvList.contains(conv))
									{


										activeConvList.remove(conv.id);
										activeConvList.add(0, conv);
									}
									else if ((!isFilterDisabled) && (context.getResources().getBoolean(R.bool.pinnedChatSorting)) && pinnedConvList.contains(conv) && !activeConvList.contains(conv))
									{


										pinnedConvList.remove(conv.id);
										pinnedConvList.add(0, conv);
									}
								}
								else
								{


									activeConvList.add(0, conv);
								}

							}
	                     }
						
					}

					// A group image change applies the new image when it is non-empty and clears
					// the cached bitmap so the new image is loaded.
					if(conv.isGroup) {
		  				 if(message.subType == 10) {
		  					  Project team = (Project) conv;
							  if(hash.containsKey("convImage")) {
								  String groupImageUrl = Utility.convertToHDImage(""+hash.get("convImage"));
								  if(conv.profileImageUrl == null || conv.profileImageUrl != groupImageUrl) {
									  if(groupImageUrl.length()!= 0) {

											conv.profileImageUrl = groupImageUrl;
											team.profileImage = null;
											conv.hasDefaultPhoto = Utility.isDefaultPhoto(conv.profileImageUrl);
									  }
								  }
							  
			                  }
						 }
				 	}
				}

				UiUtility.setNormalMessageBubbleType(message);
			}

			// A message with ack type T (1) makes the conversation important. The count starts at
			// 1 when it was -1, and otherwise goes up by one; the conversation moves to the
			// important lists and out of the normal ones.
			if(conv != null && message.messageAckType == 1) {
				conv.hasImportantMessage = 1;
				if(conv.importantMessageCount == -1 ) {
					conv.importantMessageCount = 1;
				} else {
					conv.importantMessageCount += 1;
				}

				if(conv.isUnread) {
					if(!unreadImportnatConvList.contains(conv)) {
						unreadImportnatConvList.add(conv);
					}
					if(!importnatConvList.contains(conv)) {
						importnatConvList.add(conv);
					}
					convList.remove(conv.id);
					unreadConvList.remove(conv.id);
				} else {
					if(!importnatConvList.contains(conv)) {
						importnatConvList.add(conv);
					}
					convList.remove(conv.id);
				}
			}

			Log.d(TAG, "addPushedMessageToConversation() :: END ");

			return message;
		}

		// Already received: merge into the cached message
		EngageMMessage existingMessage = Cache.pushMsgIdTable.get(message.id);
		existingMessage.merge(message);
		return existingMessage;
	}

	/**
	 * Decides which pushed subtypes are saved to the database. 0 and all unlisted subtypes are
	 * saved; 10, 12, 15 and 16 are not. For example, a rename (9) is saved and a mute notice (16)
	 * is not.
	 */
	private boolean isPersistableSubType(byte subType) {
		if (subType == 0)
			return true;

        return !(    subType == 10 ||
				subType == 12 ||
				subType == 15 ||
                subType == 16);



    }

    /**
     * Deletes all stored messages of one conversation inside a transaction, holding Cache.lock so
     * it does not interleave with other database work under that lock. Errors are printed, and the
     * transaction is ended and the database closed in every case.
     */
    public void cleanAllMessageFromDB(String conversationId) {
		synchronized (Cache.lock) {
			SQLiteDatabase db = null;
			try {
				db = new DBManager(PushService.getPushService().getApplicationContext()).getWritableDatabase();

				db.beginTransaction();

				MAMessagesTable.deleteRecord(db, conversationId);

				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					// endTransaction runs only if the transaction began; without
					// setTransactionSuccessful, the delete is rolled back.
					if (db.inTransaction()) {
						db.endTransaction();
					}
					db.close();
				}
			}

		}
	}

	/**
	 * Deletes several messages in one transaction, so they are all removed or none are. A null
	 * array throws inside the try and is printed.
	 */
	public void cleanMessageFromDB(String conversationId, String[] messageIds) {
		synchronized (Cache.lock) {
			SQLiteDatabase db = null;
			try {
				db = new DBManager(PushService.getPushService().getApplicationContext()).getWritableDatabase();

				db.beginTransaction();

				for (int i = 0; i < messageIds.length; i++) {
					MAMessagesTable.deleteRecord(db, conversationId, messageIds[i]);
				}

				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					if (db.inTransaction()) {
						db.endTransaction();
					}
					db.close();
				}
			}

		}
	}

	/**
	 * Single-message form of the batch delete, with the same lock and transaction handling.
	 */
	public void cleanMessageFromDB(String conversationId, String messageId) {
		synchronized (Cache.lock) {
			SQLiteDatabase db = null;
			try {
				db = new DBManager(PushService.getPushService().getApplicationContext()).getWritableDatabase();

				db.beginTransaction();

				MAMessagesTable.deleteRecord(db, conversationId, messageId);

				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					if (db.inTransaction()) {
						db.endTransaction();
					}
					db.close();
				}
			}

		}
	}

	/**
	 * Deletes stored messages except failed ones, as named by deleteRecordWithoutFailedMessages.
	 * This method does not take Cache.lock and does nothing when PushService is not running.
	 */
	public void cleanMessagesFromDB(MConversation conv) {
		SQLiteDatabase db = null;
		try {
			Service service = PushService.getPushService();
			if(service != null) {
				db = new DBManager(service.getApplicationContext()).getWritableDatabase();

				db.beginTransaction();

				MAMessagesTable.deleteRecordWithoutFailedMessages(db, conv.id);

				db.setTransactionSuccessful();

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

    /**
     * Removes a conversation from this cache and the team cache, then deletes its rows from the
     * conversation, project and team tables while holding Cache.lock. Stored messages are left in
     * place.
     */
    public void deleteConv(String conversationId, Context context) {
		getInstance().removeConversation(conversationId);
		MATeamsCache.getInstance();
		MATeamsCache.removeProject(conversationId);

        synchronized (Cache.lock) {
            SQLiteDatabase db = null;
            try {
                db =  new DBManager(context).getWritableDatabase();

                MAConversationTable.deleteRecord(db, conversationId);
                ProjectsTable.deleteProject(db, conversationId);
                MATeamsTable.deleteRecord(db, conversationId);
            } catch (Exception exception) {
                exception.printStackTrace();
            } finally {
                if(db != null)
                    db.close();
            }
        }
    }

    /**
     * Finds the colleague whose linked conversation is this id, through MAColleaguesCache;
     * addPushedMessageToConversation uses it to name a new one-to-one chat.
     */
    public EngageUser getColleagueFromConversationId(String conversationId) {
    	return MAColleaguesCache.getUserFromConvID(conversationId);
    }

}
