package com.ms.engage.storage;

import android.database.sqlite.SQLiteDatabase;

import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;

/**
 * The watched (bookmarked) feed list, stored on exit and read back on the next start.
 * Columns and comments as in FeedTable.
 */
public class WatchedFeedTable {

    public static final String WATCHED_FEED_TABLE = "watched_feed_table";

    public static long addRecord(SQLiteDatabase db, Feed feed) {
        return FeedTable.addRecord(db, WATCHED_FEED_TABLE, feed);
    }

    /** Appends the stored feeds to FeedsCache.myWatchedFeedsList. */
    public static void loadToCache(SQLiteDatabase db) {
        FeedsCache.myWatchedFeedsList.addAll(FeedTable.loadFeeds(db, WATCHED_FEED_TABLE));
    }

    /** deleteComments also empties the feed comments, which every feed table shares. */
    public static void deleteFeeds(SQLiteDatabase db, boolean deleteComments) {
        FeedTable.deleteFeeds(db, WATCHED_FEED_TABLE, deleteComments);
    }
}
