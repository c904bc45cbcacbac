package com.ms.engage.storage;

import android.database.sqlite.SQLiteDatabase;

import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;

/**
 * The unread (what's new) feed list, stored on exit and read back on the next start.
 * Columns and comments as in FeedTable.
 */
public class UnreadFeedTable {

    public static final String UNREAD_FEED_TABLE = "unread_feed_table";

    public static long addRecord(SQLiteDatabase db, Feed feed) {
        return FeedTable.addRecord(db, UNREAD_FEED_TABLE, feed);
    }

    /** Appends the stored feeds to FeedsCache.myUnreadFeedsList. */
    public static void loadToCache(SQLiteDatabase db) {
        FeedsCache.myUnreadFeedsList.addAll(FeedTable.loadFeeds(db, UNREAD_FEED_TABLE));
    }

    /** deleteComments also empties the feed comments, which every feed table shares. */
    public static void deleteFeeds(SQLiteDatabase db, boolean deleteComments) {
        FeedTable.deleteFeeds(db, UNREAD_FEED_TABLE, deleteComments);
    }

    /** Empties the table and leaves the comments. */
    public static void deleteFeeds(SQLiteDatabase db) {
        deleteFeeds(db, false);
    }
}
