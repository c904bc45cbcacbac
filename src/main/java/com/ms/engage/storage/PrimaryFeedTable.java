package com.ms.engage.storage;

import android.database.sqlite.SQLiteDatabase;

import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;

/**
 * The primary feed list, stored on exit and read back on the next start.
 * Columns and comments as in FeedTable.
 */
public class PrimaryFeedTable {

    public static final String PRIMARY_FEED_TABLE = "primary_feed_table";

    public static long addRecord(SQLiteDatabase db, Feed feed) {
        return FeedTable.addRecord(db, PRIMARY_FEED_TABLE, feed);
    }

    /** Appends the stored feeds to FeedsCache.primaryFeedsList. */
    public static void loadToCache(SQLiteDatabase db) {
        FeedsCache.primaryFeedsList.addAll(FeedTable.loadFeeds(db, PRIMARY_FEED_TABLE));
    }

    /** deleteComments also empties the feed comments, which every feed table shares. */
    public static void deleteFeeds(SQLiteDatabase db, boolean deleteComments) {
        FeedTable.deleteFeeds(db, PRIMARY_FEED_TABLE, deleteComments);
    }

    /** Empties the table and leaves the comments. */
    public static void deleteFeeds(SQLiteDatabase db) {
        deleteFeeds(db, false);
    }
}
