/*
 * Persists colleague profiles as SQLite rows and rebuilds EngageUser objects from them. addRecord
 * takes every field as a parameter, turns the address, fax and phone vectors into JSON with Gson
 * and inserts one row. loadUsers reads the rows back in _ID order and collects the followed users
 * separately, and loadToCache feeds both results into MAColleaguesCache. createSql builds the
 * schema from TEXT_COLUMNS plus an INTEGER active_at.
 */
package com.ms.engage.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ms.engage.Cache.Address;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Fax;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.Phone;

import java.util.Vector;

/**
 * The colleagues, stored on exit and read back on the next start. is_my_contact is "Y" for the
 * colleagues the user follows. Addresses, faxes and phones are kept as JSON text.
 */
public class UsersTable implements BaseColumns {

    public static final String TABLE_USERS = "users_table";
    public static final String COLUMN_CONVERSATION_ID = "conversation_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_IMAGE_URL = "image_url";
    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_CONTACT_ID = "contact_id";
    public static final String COLUMN_EMAIL_ID = "email_id";
    public static final String COLUMN_ABOUT_ME = "about_me";
    public static final String COLUMN_AKA = "aka";
    public static final String COLUMN_PLATFORM = "platform";
    public static final String COLUMN_IS_MY_CONTACT = "is_my_contact";
    public static final String COLUMN_FOLLOWING_ME = "following_me";
    public static final String COLUMN_FOLLOWER_COUNT = "follower_count";
    public static final String COLUMN_FOLLOWING_COUNT = "following_count";
    public static final String COLUMN_PRESENCE_STR = "presence_str";
    public static final String COLUMN_PRESENCE = "presence";
    public static final String COLUMN_ADDRESS = "address";
    public static final String COLUMN_FAX = "fax";
    public static final String COLUMN_PHONE = "phone";
    public static final String COLUMN_USER_TYPE = "user_type";
    public static final String COLUMN_MENTION_NAME = "user_mention_name";
    public static final String COLUMN_HUMAN_MENTION_NAME = "user_human_mention_name";
    public static final String COLUMN_ACTIVE_AT = "active_at";
    public static final String COLUMN_SERVER_EMAIL_ID = "server_email_id";
    public static final String COLUMN_TITLE = "title";

    /**
     * Every column here is TEXT, counts and presence included, which is why loadUsers parses
     * presence back into a number. Only createSql depends on this order, since addRecord and
     * loadUsers use column names.
     */
    private static final String[] TEXT_COLUMNS = {COLUMN_CONVERSATION_ID, COLUMN_NAME, COLUMN_IMAGE_URL,
            COLUMN_USER_ID, COLUMN_CONTACT_ID, COLUMN_EMAIL_ID, COLUMN_ABOUT_ME, COLUMN_AKA, COLUMN_PLATFORM,
            COLUMN_IS_MY_CONTACT, COLUMN_FOLLOWING_ME, COLUMN_FOLLOWER_COUNT, COLUMN_FOLLOWING_COUNT,
            COLUMN_PRESENCE_STR, COLUMN_PRESENCE, COLUMN_ADDRESS, COLUMN_FAX, COLUMN_PHONE, COLUMN_USER_TYPE,
            COLUMN_MENTION_NAME, COLUMN_HUMAN_MENTION_NAME, COLUMN_SERVER_EMAIL_ID, COLUMN_TITLE};

    /**
     * One Gson instance serves both directions; the TypeToken element types in loadUsers must
     * match the Vector types written in addRecord.
     */
    private static final Gson GSON = new Gson();

    static String createSql() {
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS " + TABLE_USERS + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT");
        for (String column : TEXT_COLUMNS)
            sb.append(", ").append(column).append(" TEXT");
        // active_at goes last as INTEGER so loadUsers can read it with getLong instead of parsing
        // text.
        return sb.append(", ").append(COLUMN_ACTIVE_AT).append(" INTEGER)").toString();
    }

    /**
     * Returns the new row id, or -1 on failure. The parameter order differs from TEXT_COLUMNS,
     * since activeAt sits between userHumanMentionName and serverEmailId, so callers must follow
     * this signature and not the column list.
     */
    public static long addRecord(SQLiteDatabase db, String conversationId, String name, String imageUrl, String userId,
                                 String contactId, String emailId, String aboutMe, String aka, String platform,
                                 String isMyContact, String followingMe, String followerCount, String followingCount,
                                 String presenceStr, String presence, Vector<Address> address, Vector<Fax> fax,
                                 Vector<Phone> phone, String userType, String userMentionName,
                                 String userHumanMentionName, long activeAt, String serverEmailId, String title) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_CONVERSATION_ID, conversationId);
        cv.put(COLUMN_NAME, name);
        cv.put(COLUMN_IMAGE_URL, imageUrl);
        cv.put(COLUMN_USER_ID, userId);
        cv.put(COLUMN_CONTACT_ID, contactId);
        cv.put(COLUMN_EMAIL_ID, emailId);
        cv.put(COLUMN_ABOUT_ME, aboutMe);
        cv.put(COLUMN_AKA, aka);
        cv.put(COLUMN_PLATFORM, platform);
        cv.put(COLUMN_IS_MY_CONTACT, isMyContact);
        cv.put(COLUMN_FOLLOWING_ME, followingMe);
        cv.put(COLUMN_FOLLOWER_COUNT, followerCount);
        cv.put(COLUMN_FOLLOWING_COUNT, followingCount);
        cv.put(COLUMN_PRESENCE_STR, presenceStr);
        cv.put(COLUMN_PRESENCE, presence);
        // A null vector is stored as SQL NULL rather than as JSON text, so loadUsers skips parsing
        // and leaves that field as the EngageUser constructor set it. An empty vector is stored as
        // "[]" and read back as an empty vector.
        cv.put(COLUMN_ADDRESS, address == null ? null : GSON.toJson(address));
        cv.put(COLUMN_FAX, fax == null ? null : GSON.toJson(fax));
        cv.put(COLUMN_PHONE, phone == null ? null : GSON.toJson(phone));
        cv.put(COLUMN_USER_TYPE, userType);
        cv.put(COLUMN_MENTION_NAME, userMentionName);
        cv.put(COLUMN_HUMAN_MENTION_NAME, userHumanMentionName);
        cv.put(COLUMN_ACTIVE_AT, activeAt);
        cv.put(COLUMN_SERVER_EMAIL_ID, serverEmailId);
        cv.put(COLUMN_TITLE, title);
        return db.insert(TABLE_USERS, null, cv);
    }

    public static void deleteRecord(SQLiteDatabase db) {
        db.execSQL("DELETE FROM " + TABLE_USERS);
    }

    /**
     * Every stored colleague goes into MAColleaguesCache.allColleagues and its master, the ones the
     * user follows also into colleaguesList.
     */
    public static void loadToCache(SQLiteDatabase db) {
        // The same EngageUser instances go into followed and into the returned vector, so the
        // contains check below finds them. Each check scans followed linearly.
        Vector<EngageUser> followed = new Vector<>();
        for (EngageUser user : loadUsers(db, followed)) {
            MAColleaguesCache.allColleagues.add(user);
            if (followed.contains(user))
                MAColleaguesCache.colleaguesList.add(user);
            // This runs for every stored user, followed or not.
            MAColleaguesCache.addColleaguetoMaster(user);
        }
    }

    /** The stored colleagues; the ones the user follows are also added to followed. */
    static Vector<EngageUser> loadUsers(SQLiteDatabase db, Vector<EngageUser> followed) {
        Vector<EngageUser> users = new Vector<>();
        // A null projection selects every column, so values are looked up by name rather than by
        // position. Ordering by _ID keeps insertion order.
        Cursor cursor = db.query(TABLE_USERS, null, null, null, null, null, _ID);
        try {
            while (cursor.moveToNext()) {
                EngageUser user = new EngageUser(FeedTable.text(cursor, COLUMN_USER_ID), FeedTable.text(cursor, COLUMN_NAME));
                user.conversationId = FeedTable.text(cursor, COLUMN_CONVERSATION_ID);
                user.imageUrl = FeedTable.text(cursor, COLUMN_IMAGE_URL);
                user.contactId = FeedTable.text(cursor, COLUMN_CONTACT_ID);
                user.emailId = FeedTable.text(cursor, COLUMN_EMAIL_ID);
                user.aboutMe = FeedTable.text(cursor, COLUMN_ABOUT_ME);
                user.aka = FeedTable.text(cursor, COLUMN_AKA);
                user.platform = FeedTable.text(cursor, COLUMN_PLATFORM);
                user.followingMe = FeedTable.text(cursor, COLUMN_FOLLOWING_ME);
                user.followerCount = FeedTable.text(cursor, COLUMN_FOLLOWER_COUNT);
                user.followingCount = FeedTable.text(cursor, COLUMN_FOLLOWING_COUNT);
                user.presenceStr = FeedTable.text(cursor, COLUMN_PRESENCE_STR);
                String presence = FeedTable.text(cursor, COLUMN_PRESENCE);
                // A stored "3" becomes presence 3, and because of the byte cast a value such as
                // 200 becomes -56. A non-numeric value throws NumberFormatException out of
                // loadUsers, after the finally block has closed the cursor.
                if (presence != null && !presence.isEmpty())
                    user.presence = (byte) Integer.parseInt(presence);
                String json = FeedTable.text(cursor, COLUMN_ADDRESS);
                if (json != null)
                    user.address = GSON.fromJson(json, new TypeToken<Vector<Address>>() {}.getType());
                json = FeedTable.text(cursor, COLUMN_FAX);
                if (json != null)
                    user.fax = GSON.fromJson(json, new TypeToken<Vector<Fax>>() {}.getType());
                json = FeedTable.text(cursor, COLUMN_PHONE);
                if (json != null)
                    user.phone = GSON.fromJson(json, new TypeToken<Vector<Phone>>() {}.getType());
                user.userType = FeedTable.text(cursor, COLUMN_USER_TYPE);
                user.userMentionName = FeedTable.text(cursor, COLUMN_MENTION_NAME);
                user.userHumanMentionName = FeedTable.text(cursor, COLUMN_HUMAN_MENTION_NAME);
                // getColumnIndexOrThrow throws IllegalArgumentException if the table has no
                // active_at column.
                user.activeAt = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_ACTIVE_AT));
                user.serverEmailId = FeedTable.text(cursor, COLUMN_SERVER_EMAIL_ID);
                user.title = FeedTable.text(cursor, COLUMN_TITLE);
                users.add(user);
                // Only the exact text "Y" marks a followed user, so "y" or NULL does not. The user
                // is already in users, so followed is always a subset of it.
                if ("Y".equals(FeedTable.text(cursor, COLUMN_IS_MY_CONTACT)))
                    followed.add(user);
            }
        } finally {
            cursor.close();
        }
        return users;
    }
}
