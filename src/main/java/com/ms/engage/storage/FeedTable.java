/*
 * Defines one column layout for feed rows and the code that copies a Feed to and from it, used by
 * every feed list table through a table-name argument. addRecord flattens a Feed into a row and
 * hands each of its comments to CommentTable under the feed id. loadFeeds rebuilds Feeds in
 * insertion order, preferring the object FeedsCache already returns for an id and adding newly
 * built ones to the master list. Booleans are stored as 0 or 1 and attachments as
 * FeedTypeConverter text. The public methods act on feed_table; the package methods take any table
 * name.
 */
package com.ms.engage.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedTypeConverter;
import com.ms.engage.Cache.FeedsCache;

import java.util.ArrayList;

/**
 * The columns every feed list table has (primary, secondary, unread, my, watched, mention, company
 * news, notifications) and the reading and writing they share. A feed's comments go to
 * CommentTable under its id. feed_table itself holds the "dummy" row that storeAppState writes to
 * mark a stored session.
 */
public class FeedTable implements BaseColumns {

    /**
     * Besides ordinary feeds, this table holds the marker row written by addDumyRecord.
     */
    public static final String TABLE_FEED = "feed_table";
    /**
     * The feed_id of the marker row; loadFeeds leaves it out of whichever table it reads.
     */
    public static final String DUMMY_FEED_ID = "dummy";

    /**
     * The feed's id: the key CommentTable rows are stored under and the id loadFeeds looks up in
     * FeedsCache.
     */
    public static final String COLUMN_FEED_ID = "feed_id";
    public static final String COLUMN_FEED_TYPE = "feed_type";
    public static final String COLUMN_CATEGORY = "category";
    public static final String COLUMN_SUB_CATEGORY = "sub_category";
    public static final String COLUMN_FROM_USER_ID = "from_user_id";
    public static final String COLUMN_FROM_USER_NAME = "from_user_name";
    public static final String COLUMN_IMG_URL = "img_url";
    public static final String COLUMN_TO_USER_ID = "to_user_id";
    public static final String COLUMN_TO_USER_NAME = "to_user_name";
    public static final String COLUMN_CONV_ID = "conv_id";
    public static final String COLUMN_CONV_NAME = "conv_name";
    public static final String COLUMN_PLATFORM = "platform";
    public static final String COLUMN_MESSAGE = "message";
    public static final String COLUMN_FULL_MESSAGE = "full_message";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_RAW_TITLE = "raw_title";
    /**
     * Created and updated times are copied as the Feed holds them and read back with the text
     * reader, so they round-trip as strings.
     */
    public static final String COLUMN_CREATED_AT = "created_at";
    public static final String COLUMN_UPDATED_AT = "updated_at";
    public static final String COLUMN_MLINK = "mlink";
    public static final String COLUMN_VISIBILITY = "visibility";
    public static final String COLUMN_DETAILS_URL = "details_url";
    public static final String COLUMN_MSG_CONTENT_TYPE = "msg_content_type";
    public static final String COLUMN_MSG_CONTENT_URL = "msg_content_url";
    public static final String COLUMN_YOUR_VOTE = "your_vote";
    public static final String COLUMN_POLL_CLOSE_TIME = "poll_close_time";
    public static final String COLUMN_POLL_LABEL1 = "poll_label1";
    public static final String COLUMN_POLL_LABEL2 = "poll_label2";
    public static final String COLUMN_IDEA_TITLE = "idea_title";
    public static final String COLUMN_IDEA_CAMP_ID = "idea_camp_id";
    public static final String COLUMN_ATTACHMENTS = "attachments";
    public static final String COLUMN_LIKE_COUNT = "like_count";
    public static final String COLUMN_COMMENT_COUNT = "comment_count";
    public static final String COLUMN_STATUS_TYPE = "status_type";
    public static final String COLUMN_IS_LIKED = "is_liked";
    public static final String COLUMN_IS_WATCHED = "is_watched";
    public static final String COLUMN_IS_UNSEEN = "is_unseen";
    public static final String COLUMN_COMMENTS_ENABLED = "comments_enabled";
    public static final String COLUMN_IS_ACKED = "is_acked";
    public static final String COLUMN_ACK_REQUIRED = "ack_required";
    public static final String COLUMN_IS_SYSTEM = "is_system";

    /**
     * This order is the column order createSql emits after _id; a name added here becomes a TEXT
     * column only in databases created afterwards, since onUpgrade is empty.
     */
    private static final String[] TEXT_COLUMNS = {COLUMN_FEED_ID, COLUMN_FEED_TYPE, COLUMN_CATEGORY,
            COLUMN_SUB_CATEGORY, COLUMN_FROM_USER_ID, COLUMN_FROM_USER_NAME, COLUMN_IMG_URL, COLUMN_TO_USER_ID,
            COLUMN_TO_USER_NAME, COLUMN_CONV_ID, COLUMN_CONV_NAME, COLUMN_PLATFORM, COLUMN_MESSAGE,
            COLUMN_FULL_MESSAGE, COLUMN_TITLE, COLUMN_RAW_TITLE, COLUMN_CREATED_AT, COLUMN_UPDATED_AT, COLUMN_MLINK,
            COLUMN_VISIBILITY, COLUMN_DETAILS_URL, COLUMN_MSG_CONTENT_TYPE, COLUMN_MSG_CONTENT_URL, COLUMN_YOUR_VOTE,
            COLUMN_POLL_CLOSE_TIME, COLUMN_POLL_LABEL1, COLUMN_POLL_LABEL2, COLUMN_IDEA_TITLE, COLUMN_IDEA_CAMP_ID,
            COLUMN_ATTACHMENTS};
    /**
     * The two counts, the status type and the seven flags; each flag holds 1 for true and 0 for
     * false.
     */
    private static final String[] INTEGER_COLUMNS = {COLUMN_LIKE_COUNT, COLUMN_COMMENT_COUNT, COLUMN_STATUS_TYPE,
            COLUMN_IS_LIKED, COLUMN_IS_WATCHED, COLUMN_IS_UNSEEN, COLUMN_COMMENTS_ENABLED, COLUMN_IS_ACKED,
            COLUMN_ACK_REQUIRED, COLUMN_IS_SYSTEM};

    /** The CREATE TABLE statement of a feed list table of the given name. */
    static String createSql(String table) {
        // Starts with the auto-increment id that loadFeeds sorts by; for table x the statement
        // begins "CREATE TABLE IF NOT EXISTS x (_id INTEGER PRIMARY KEY AUTOINCREMENT, feed_id
        // TEXT, feed_type TEXT" and the INTEGER columns follow all the TEXT ones.
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT");
        for (String column : TEXT_COLUMNS)
            sb.append(", ").append(column).append(" TEXT");
        for (String column : INTEGER_COLUMNS)
            sb.append(", ").append(column).append(" INTEGER");
        return sb.append(")").toString();
    }

    /**
     * Writes the feed into the table and its comments into CommentTable. A comment whose times are
     * not numbers is left out. Returns the row id, or -1 if the insert fails.
     */
    static long addRecord(SQLiteDatabase db, String table, Feed feed) {
        ContentValues cv = new ContentValues();
        // The same id goes into feed_id here and into the comments below, which is how loadFeeds
        // finds the comments again.
        cv.put(COLUMN_FEED_ID, feed.id);
        cv.put(COLUMN_FEED_TYPE, feed.feedType);
        cv.put(COLUMN_CATEGORY, feed.category);
        cv.put(COLUMN_SUB_CATEGORY, feed.subCategory);
        cv.put(COLUMN_FROM_USER_ID, feed.fromUserId);
        cv.put(COLUMN_FROM_USER_NAME, feed.name);
        cv.put(COLUMN_IMG_URL, feed.imgUrl);
        cv.put(COLUMN_TO_USER_ID, feed.toUserId);
        cv.put(COLUMN_TO_USER_NAME, feed.toUserName);
        cv.put(COLUMN_CONV_ID, feed.convId);
        cv.put(COLUMN_CONV_NAME, feed.convName);
        cv.put(COLUMN_PLATFORM, feed.platform);
        cv.put(COLUMN_MESSAGE, feed.feedMessage);
        cv.put(COLUMN_FULL_MESSAGE, feed.fullFeedMessage);
        cv.put(COLUMN_TITLE, feed.title);
        cv.put(COLUMN_RAW_TITLE, feed.feedRawTitle);
        cv.put(COLUMN_CREATED_AT, feed.createdAt);
        cv.put(COLUMN_UPDATED_AT, feed.updatedAt);
        cv.put(COLUMN_MLINK, feed.mLink);
        cv.put(COLUMN_VISIBILITY, feed.prjFeedVisibility);
        cv.put(COLUMN_DETAILS_URL, feed.detailsURL);
        cv.put(COLUMN_MSG_CONTENT_TYPE, feed.msgContentType);
        cv.put(COLUMN_MSG_CONTENT_URL, feed.msgContentUrl);
        cv.put(COLUMN_YOUR_VOTE, feed.yourVote);
        cv.put(COLUMN_POLL_CLOSE_TIME, feed.pollCloseTime);
        cv.put(COLUMN_POLL_LABEL1, feed.pollLable1);
        cv.put(COLUMN_POLL_LABEL2, feed.pollLable2);
        cv.put(COLUMN_IDEA_TITLE, feed.ideaTitle);
        cv.put(COLUMN_IDEA_CAMP_ID, feed.ideaCampId);
        // The attachment list is flattened into one string; loadFeeds turns it back with
        // FeedTypeConverter.storedAttachment.
        cv.put(COLUMN_ATTACHMENTS, FeedTypeConverter.restoreAttachment(feed.attachments));
        cv.put(COLUMN_LIKE_COUNT, feed.likeCount);
        cv.put(COLUMN_COMMENT_COUNT, feed.commentCount);
        cv.put(COLUMN_STATUS_TYPE, feed.statusType);
        // Booleans become 1 or 0; loadFeeds treats only 1 as true.
        cv.put(COLUMN_IS_LIKED, feed.isLiked ? 1 : 0);
        cv.put(COLUMN_IS_WATCHED, feed.isWatched ? 1 : 0);
        cv.put(COLUMN_IS_UNSEEN, feed.isUnseen ? 1 : 0);
        cv.put(COLUMN_COMMENTS_ENABLED, feed.areCommentsEnabled ? 1 : 0);
        cv.put(COLUMN_IS_ACKED, feed.isAcked ? 1 : 0);
        cv.put(COLUMN_ACK_REQUIRED, feed.isAckRequired ? 1 : 0);
        cv.put(COLUMN_IS_SYSTEM, feed.isSystem ? 1 : 0);
        // Inserts unconditionally: no earlier row of this id is removed, so storing a feed twice
        // gives two rows, and loadFeeds then lists that feed twice.
        long row = db.insert(table, null, cv);
        // Comments are written whether or not the feed insert succeeded, that is, even when row is
        // -1.
        if (feed.comments != null) {
            for (Comment comment : feed.comments) {
                try {
                    // A NumberFormatException from one comment skips only that comment; the others
                    // are still written and the returned row id is unaffected.
                    CommentTable.addRecord(db, comment, feed.id);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return row;
    }

    /**
     * The feeds of the table in stored order, with their comments, the dummy row left out. A feed
     * already in FeedsCache's master list is returned as that cached object.
     */
    static ArrayList<Feed> loadFeeds(SQLiteDatabase db, String table) {
        ArrayList<Feed> feeds = new ArrayList<>();
        // Sorting by _ID gives insertion order. In SQL, NULL != 'dummy' is not true, so a row
        // whose feed_id is NULL is skipped as well as the marker.
        Cursor cursor = db.query(table, null, COLUMN_FEED_ID + "!=?", new String[]{DUMMY_FEED_ID}, null, null, _ID);
        try {
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_FEED_ID));
                // When FeedsCache already returns a feed for this id, that object goes into the
                // list as it is, and the row's other columns and its comments are not read.
                Feed cached = FeedsCache.getInstance().getFeed(id);
                if (cached != null) {
                    feeds.add(cached);
                    continue;
                }
                Feed feed = new Feed();
                feed.id = id;
                // Both id fields of the new Feed get the stored id.
                feed.feedId = id;
                feed.feedType = text(cursor, COLUMN_FEED_TYPE);
                feed.category = text(cursor, COLUMN_CATEGORY);
                feed.subCategory = text(cursor, COLUMN_SUB_CATEGORY);
                feed.fromUserId = text(cursor, COLUMN_FROM_USER_ID);
                feed.name = text(cursor, COLUMN_FROM_USER_NAME);
                feed.imgUrl = text(cursor, COLUMN_IMG_URL);
                feed.toUserId = text(cursor, COLUMN_TO_USER_ID);
                feed.toUserName = text(cursor, COLUMN_TO_USER_NAME);
                feed.convId = text(cursor, COLUMN_CONV_ID);
                feed.convName = text(cursor, COLUMN_CONV_NAME);
                feed.platform = text(cursor, COLUMN_PLATFORM);
                feed.feedMessage = text(cursor, COLUMN_MESSAGE);
                feed.fullFeedMessage = text(cursor, COLUMN_FULL_MESSAGE);
                feed.title = text(cursor, COLUMN_TITLE);
                feed.feedRawTitle = text(cursor, COLUMN_RAW_TITLE);
                feed.createdAt = text(cursor, COLUMN_CREATED_AT);
                feed.updatedAt = text(cursor, COLUMN_UPDATED_AT);
                feed.mLink = text(cursor, COLUMN_MLINK);
                feed.prjFeedVisibility = text(cursor, COLUMN_VISIBILITY);
                feed.detailsURL = text(cursor, COLUMN_DETAILS_URL);
                feed.msgContentType = text(cursor, COLUMN_MSG_CONTENT_TYPE);
                feed.msgContentUrl = text(cursor, COLUMN_MSG_CONTENT_URL);
                feed.yourVote = text(cursor, COLUMN_YOUR_VOTE);
                feed.pollCloseTime = text(cursor, COLUMN_POLL_CLOSE_TIME);
                feed.pollLable1 = text(cursor, COLUMN_POLL_LABEL1);
                feed.pollLable2 = text(cursor, COLUMN_POLL_LABEL2);
                feed.ideaTitle = text(cursor, COLUMN_IDEA_TITLE);
                feed.ideaCampId = text(cursor, COLUMN_IDEA_CAMP_ID);
                // Reverses the FeedTypeConverter text that addRecord stored.
                feed.attachments = FeedTypeConverter.storedAttachment(text(cursor, COLUMN_ATTACHMENTS));
                feed.likeCount = number(cursor, COLUMN_LIKE_COUNT);
                feed.commentCount = number(cursor, COLUMN_COMMENT_COUNT);
                feed.statusType = number(cursor, COLUMN_STATUS_TYPE);
                // Any stored value other than 1 reads as false.
                feed.isLiked = number(cursor, COLUMN_IS_LIKED) == 1;
                feed.isWatched = number(cursor, COLUMN_IS_WATCHED) == 1;
                feed.isUnseen = number(cursor, COLUMN_IS_UNSEEN) == 1;
                feed.areCommentsEnabled = number(cursor, COLUMN_COMMENTS_ENABLED) == 1;
                feed.isAcked = number(cursor, COLUMN_IS_ACKED) == 1;
                feed.isAckRequired = number(cursor, COLUMN_ACK_REQUIRED) == 1;
                feed.isSystem = number(cursor, COLUMN_IS_SYSTEM) == 1;
                // Comments come from CommentTable under the feed id, the key addRecord stored them
                // under.
                feed.comments = CommentTable.loadComments(db, id);
                // Called only once every field and the comments are set, and before the feed goes
                // into the cache.
                feed.updateProperties();
                // Only feeds rebuilt from a row reach addFeedToMaster; those returned by getFeed
                // are passed through unchanged.
                FeedsCache.getInstance().addFeedToMaster(feed);
                feeds.add(feed);
            }
        } finally {
            // Closed in finally, so the cursor is released even when a lookup or converter throws
            // partway through.
            cursor.close();
        }
        return feeds;
    }

    /** Empties the table; with deleteComments also the feed comments and their attachments. */
    static void deleteFeeds(SQLiteDatabase db, String table, boolean deleteComments) {
        // Removes every row, the marker row too when the table is feed_table.
        db.execSQL("DELETE FROM " + table);
        // Comments are keyed by feed id rather than by table, so CommentTable is touched only when
        // the caller asks for it.
        if (deleteComments)
            CommentTable.deleteAllComments(db, 0, 0);
    }

    /** Marks a stored session; isDummyRecordAvailable finds it. */
    public static void addDumyRecord(SQLiteDatabase db) {
        // Only feed_id is set, so every other column of the marker row stays NULL.
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_FEED_ID, DUMMY_FEED_ID);
        // Each call adds another marker row; isDummyRecordAvailable checks only that at least one
        // exists.
        db.insert(TABLE_FEED, null, cv);
    }

    public static boolean isDummyRecordAvailable(SQLiteDatabase db, String feedId) {
        // Matches any row with the given feed_id, not only the marker; only _ID is fetched, since
        // the row count is all that is used.
        Cursor cursor = db.query(TABLE_FEED, new String[]{_ID}, COLUMN_FEED_ID + "=?", new String[]{feedId}, null, null, null);
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /** Puts the feeds of this table (not the dummy row) into FeedsCache's master list. */
    public static void loadToCache(SQLiteDatabase db) {
        // The returned list is dropped; what remains is the addFeedToMaster calls made inside
        // loadFeeds.
        loadFeeds(db, TABLE_FEED);
    }

    public static void deleteFeeds(SQLiteDatabase db, boolean deleteComments) {
        deleteFeeds(db, TABLE_FEED, deleteComments);
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException for a column the cursor lacks; every
     * caller in this package queries all columns, so the lookup finds it.
     */
    static String text(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    /**
     * Reads an int; counts, flags and sizes come through here, while the millisecond times in
     * other tables are read with getLong instead.
     */
    static int number(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }
}
