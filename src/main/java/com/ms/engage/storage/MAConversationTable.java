/*
 * Persists chat conversations: each MConversation becomes one conversation_table row, and its
 * members' user ids go to MAConversationMembersTable under the conversation id. addRecord replaces
 * any earlier row and member rows of the same id. updateLastMessage and updateConverstaionName
 * rewrite single fields in place. loadConversations reads rows back in insertion order and picks
 * the subclass from the group flag and the member count. It restores the last message through
 * ConversationTypeConverter and hands each conversation to MAConversationCache, returning what the
 * cache gives back.
 */
package com.ms.engage.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Cache.SingleUserConversation;

import java.util.ArrayList;

import ms.imfusion.model.ConversationTypeConverter;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMember;

/**
 * The chat conversations, one row each; their members' user ids go to MAConversationMembersTable
 * and the last message is kept as ConversationTypeConverter text. Flags are 0 or 1.
 */
public class MAConversationTable implements BaseColumns {

    public static final String TABLE_CONVERSATION = "conversation_table";
    public static final String COLUMN_CONV_ID = "conv_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_CONV_SUB_TYPE = "conv_sub_type";
    /**
     * Kept as text, whereas the created and last active times are INTEGER and read back with
     * getLong.
     */
    public static final String COLUMN_UPDATED_TIME = "updated_time";
    public static final String COLUMN_CREATOR_ID = "creator_id";
    public static final String COLUMN_CREATOR_NAME = "creator_name";
    public static final String COLUMN_PROFILE_IMAGE_URL = "profile_image_url";
    public static final String COLUMN_OTHER_USER_ID = "other_user_id";
    public static final String COLUMN_MUTE_END_TIME = "mute_end_time";
    public static final String COLUMN_ICON_PROPERTIES = "icon_properties";
    /**
     * The last message as the string ConversationTypeConverter produces; lastMessageValues writes
     * it and loadConversations parses it back.
     */
    public static final String COLUMN_LAST_MESSAGE = "last_message";
    public static final String COLUMN_IS_GROUP = "is_group";
    public static final String COLUMN_NO_OF_NEW_MSGS = "no_of_new_msgs";
    public static final String COLUMN_IS_UNREAD = "is_unread";
    public static final String COLUMN_CREATED_AT = "created_at";
    public static final String COLUMN_LAST_ACTIVE_AT = "last_active_at";
    public static final String COLUMN_HAS_DEFAULT_PHOTO = "has_default_photo";
    public static final String COLUMN_BG_COLOR = "bg_color";
    public static final String COLUMN_MEMBER_COUNT = "member_total_count";
    public static final String COLUMN_IS_MUTE = "is_mute";
    public static final String COLUMN_IS_CHAT_PINNED = "is_chat_pinned";
    /**
     * An int count stored and read back as it is, not a boolean turned into 0 or 1 like the flag
     * columns.
     */
    public static final String COLUMN_HAS_IMPORTANT_MESSAGE = "has_important_message";
    public static final String COLUMN_IMPORTANT_MESSAGE_COUNT = "important_message_count";
    public static final String COLUMN_TEAM_TYPE = "team_type";

    /**
     * This order is the column order createSql emits after _id; a new name reaches only databases
     * created afterwards, since DBManager's onUpgrade is empty.
     */
    private static final String[] TEXT_COLUMNS = {COLUMN_CONV_ID, COLUMN_NAME, COLUMN_CONV_SUB_TYPE,
            COLUMN_UPDATED_TIME, COLUMN_CREATOR_ID, COLUMN_CREATOR_NAME, COLUMN_PROFILE_IMAGE_URL, COLUMN_OTHER_USER_ID,
            COLUMN_MUTE_END_TIME, COLUMN_ICON_PROPERTIES, COLUMN_LAST_MESSAGE};
    private static final String[] INTEGER_COLUMNS = {COLUMN_IS_GROUP, COLUMN_NO_OF_NEW_MSGS, COLUMN_IS_UNREAD,
            COLUMN_CREATED_AT, COLUMN_LAST_ACTIVE_AT, COLUMN_HAS_DEFAULT_PHOTO, COLUMN_BG_COLOR, COLUMN_MEMBER_COUNT,
            COLUMN_IS_MUTE, COLUMN_IS_CHAT_PINNED, COLUMN_HAS_IMPORTANT_MESSAGE, COLUMN_IMPORTANT_MESSAGE_COUNT,
            COLUMN_TEAM_TYPE};

    static String createSql() {
        // Same shape as FeedTable.createSql: the auto-increment _id, then every TEXT column, then
        // every INTEGER column.
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS " + TABLE_CONVERSATION + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT");
        for (String column : TEXT_COLUMNS)
            sb.append(", ").append(column).append(" TEXT");
        for (String column : INTEGER_COLUMNS)
            sb.append(", ").append(column).append(" INTEGER");
        return sb.append(")").toString();
    }

    /** Stores the conversation and its members in place of an earlier row of the same id. */
    public static long addRecord(SQLiteDatabase db, MConversation conv) {
        // Deleting first, member rows included, keeps a single row per conversation id and keeps
        // members of an earlier copy from piling up beside the new ones.
        deleteRecord(db, conv.id);
        // Starts from the last-message fields, so addRecord and updateLastMessage store those five
        // columns the same way.
        ContentValues cv = lastMessageValues(conv);
        cv.put(COLUMN_CONV_ID, conv.id);
        cv.put(COLUMN_NAME, conv.name);
        cv.put(COLUMN_CONV_SUB_TYPE, conv.convSubType);
        cv.put(COLUMN_CREATOR_ID, conv.creatorID);
        cv.put(COLUMN_CREATOR_NAME, conv.creatorName);
        cv.put(COLUMN_PROFILE_IMAGE_URL, conv.profileImageUrl);
        cv.put(COLUMN_OTHER_USER_ID, conv.otherUserID);
        cv.put(COLUMN_MUTE_END_TIME, conv.muteEndTime);
        cv.put(COLUMN_ICON_PROPERTIES, conv.iconProperties);
        cv.put(COLUMN_IS_GROUP, conv.isGroup ? 1 : 0);
        cv.put(COLUMN_CREATED_AT, conv.createdAt);
        cv.put(COLUMN_HAS_DEFAULT_PHOTO, conv.hasDefaultPhoto ? 1 : 0);
        cv.put(COLUMN_BG_COLOR, conv.bgColor);
        cv.put(COLUMN_MEMBER_COUNT, conv.memberTotalCount);
        cv.put(COLUMN_IS_MUTE, conv.isMute ? 1 : 0);
        cv.put(COLUMN_IS_CHAT_PINNED, conv.isChatPinned ? 1 : 0);
        cv.put(COLUMN_HAS_IMPORTANT_MESSAGE, conv.hasImportantMessage);
        cv.put(COLUMN_IMPORTANT_MESSAGE_COUNT, conv.importantMessageCount);
        cv.put(COLUMN_TEAM_TYPE, conv.teamType);
        // Members without a user are skipped, so fewer member rows than conv.members entries can
        // be written; memberTotalCount is stored separately and is not derived from these rows.
        for (MMember member : conv.members) {
            if (member.user != null)
                MAConversationMembersTable.addRecord(db, conv.id, member.user.id);
        }
        // Returns the new row id, or -1 if SQLite rejects the insert.
        return db.insert(TABLE_CONVERSATION, null, cv);
    }

    /**
     * The fields that change whenever a message arrives: the last message, the updated and last
     * active times, the new message count and the unread flag.
     */
    private static ContentValues lastMessageValues(MConversation conv) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_LAST_MESSAGE, ConversationTypeConverter.myObjectsToStoredString(conv.lastMessage));
        cv.put(COLUMN_UPDATED_TIME, conv.updatedTime);
        cv.put(COLUMN_LAST_ACTIVE_AT, conv.lastActiveAt);
        cv.put(COLUMN_NO_OF_NEW_MSGS, conv.noOfNewMsgs);
        cv.put(COLUMN_IS_UNREAD, conv.isUnread ? 1 : 0);
        return cv;
    }

    /** Stores the conversation's last message, its time and its unread state. */
    public static int updateLastMessage(SQLiteDatabase db, MConversation conv) {
        // Updates every row with this id and returns how many changed; 0 means the conversation
        // was never stored, and nothing is inserted in that case.
        return db.update(TABLE_CONVERSATION, lastMessageValues(conv), COLUMN_CONV_ID + "=?", new String[]{conv.id});
    }

    /**
     * Rewrites only the name column; the return value counts the rows changed, as in
     * updateLastMessage.
     */
    public static int updateConverstaionName(SQLiteDatabase db, MConversation conv) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_NAME, conv.name);
        return db.update(TABLE_CONVERSATION, cv, COLUMN_CONV_ID + "=?", new String[]{conv.id});
    }

    /** Removes every conversation and member row. */
    public static void deleteRecord(SQLiteDatabase db) {
        // Members go with it, so no member rows remain for conversations that no longer exist.
        db.execSQL("DELETE FROM " + TABLE_CONVERSATION);
        MAConversationMembersTable.deleteRecord(db);
    }

    public static void deleteRecord(SQLiteDatabase db, String convId) {
        // The single-id form that addRecord calls before it writes the new copy.
        db.delete(TABLE_CONVERSATION, COLUMN_CONV_ID + "=?", new String[]{convId});
        MAConversationMembersTable.deleteRecord(db, convId);
    }

    /** Adds every stored conversation to MAConversationCache (without storing it again). */
    public static void loadToCache(SQLiteDatabase db, Context context) {
        // A null selection and null arguments select every row.
        loadConversations(db, null, null, context);
    }

    /** Adds the stored conversation of this id to MAConversationCache and returns it; null if none. */
    public static MConversation loadToCacheConversation(SQLiteDatabase db, Context context, String convId) {
        // addRecord deletes before it inserts, so one row per id is expected, and the first match
        // is the one returned.
        ArrayList<MConversation> loaded = loadConversations(db, COLUMN_CONV_ID + "=?", new String[]{convId}, context);
        return loaded.isEmpty() ? null : loaded.get(0);
    }

    /**
     * A team conversation comes back as a Project, a chat of two as a SingleUserConversation. Chats
     * get their members through MAConversationCache.addChatMembers; the stored name is kept.
     */
    private static ArrayList<MConversation> loadConversations(SQLiteDatabase db, String selection, String[] args, Context context) {
        ArrayList<MConversation> loaded = new ArrayList<>();
        // Sorting by _ID follows the order in which conversations were last written by addRecord,
        // because each rewrite deletes and re-inserts and so gets a new id.
        Cursor c = db.query(TABLE_CONVERSATION, null, selection, args, null, null, _ID);
        try {
            while (c.moveToNext()) {
                String id = FeedTable.text(c, COLUMN_CONV_ID);
                String name = FeedTable.text(c, COLUMN_NAME);
                boolean isGroup = FeedTable.number(c, COLUMN_IS_GROUP) == 1;
                ArrayList<String> memberIds = new ArrayList<>();
                // Member ids take one extra query per conversation, and that cursor is closed
                // before the next row is read.
                Cursor members = MAConversationMembersTable.getRecord(db, id);
                try {
                    while (members.moveToNext())
                        memberIds.add(members.getString(members.getColumnIndexOrThrow(MAConversationMembersTable.COLUMN_USER_ID)));
                } finally {
                    members.close();
                }
                MConversation conv;
                // The group flag decides first: a group becomes a Project whatever its members.
                // Otherwise, two members or fewer, none included, give a SingleUserConversation
                // and three or more a plain MConversation; members u1 and u2 give a
                // SingleUserConversation, while u1, u2 and u3 give a plain one.
                if (isGroup)
                    conv = new Project(id, name);
                else if (memberIds.size() <= 2)
                    conv = new SingleUserConversation(id, name);
                else
                    conv = new MConversation(id, name, 0);
                // Only non-group conversations receive member ids through the cache; a Project
                // gets none here.
                if (!isGroup)
                    MAConversationCache.getInstance().addChatMembers(conv, memberIds.toArray(new String[0]));
                // Assigned after addChatMembers, so the stored name replaces whatever name the
                // object holds at this point.
                conv.name = name;
                conv.isGroup = isGroup;
                conv.convSubType = FeedTable.text(c, COLUMN_CONV_SUB_TYPE);
                conv.updatedTime = FeedTable.text(c, COLUMN_UPDATED_TIME);
                conv.creatorID = FeedTable.text(c, COLUMN_CREATOR_ID);
                conv.creatorName = FeedTable.text(c, COLUMN_CREATOR_NAME);
                conv.profileImageUrl = FeedTable.text(c, COLUMN_PROFILE_IMAGE_URL);
                conv.otherUserID = FeedTable.text(c, COLUMN_OTHER_USER_ID);
                conv.muteEndTime = FeedTable.text(c, COLUMN_MUTE_END_TIME);
                conv.iconProperties = FeedTable.text(c, COLUMN_ICON_PROPERTIES);
                // Parses the text that lastMessageValues wrote.
                conv.lastMessage = ConversationTypeConverter.storedStringToMyObjects(FeedTable.text(c, COLUMN_LAST_MESSAGE));
                conv.noOfNewMsgs = FeedTable.number(c, COLUMN_NO_OF_NEW_MSGS);
                conv.isUnread = FeedTable.number(c, COLUMN_IS_UNREAD) == 1;
                // Read with getLong because these times are stored as INTEGER values that can
                // exceed the int range FeedTable.number returns.
                conv.createdAt = c.getLong(c.getColumnIndexOrThrow(COLUMN_CREATED_AT));
                conv.lastActiveAt = c.getLong(c.getColumnIndexOrThrow(COLUMN_LAST_ACTIVE_AT));
                conv.hasDefaultPhoto = FeedTable.number(c, COLUMN_HAS_DEFAULT_PHOTO) == 1;
                conv.bgColor = FeedTable.number(c, COLUMN_BG_COLOR);
                conv.memberTotalCount = FeedTable.number(c, COLUMN_MEMBER_COUNT);
                conv.isMute = FeedTable.number(c, COLUMN_IS_MUTE) == 1;
                conv.isChatPinned = FeedTable.number(c, COLUMN_IS_CHAT_PINNED) == 1;
                conv.hasImportantMessage = FeedTable.number(c, COLUMN_HAS_IMPORTANT_MESSAGE);
                conv.importantMessageCount = FeedTable.number(c, COLUMN_IMPORTANT_MESSAGE_COUNT);
                conv.teamType = FeedTable.number(c, COLUMN_TEAM_TYPE);
                conv.isDataStale = true;
                // The list holds what addConversation returns rather than conv itself, and the
                // false argument keeps the cache from storing the conversation again.
                loaded.add(MAConversationCache.getInstance().addConversation(conv, context, false));
            }
        } finally {
            c.close();
        }
        return loaded;
    }
}
