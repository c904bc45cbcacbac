package com.ms.engage.storage;

import android.database.sqlite.SQLiteDatabase;

import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;

/**
 * The secondary feed list, stored on exit and read back on the next start.
 * Columns and comments as in FeedTable.
 */
public class SecondaryFeedTable {

    public static final String SECONDARY_FEED_TABLE = "secondary_feed_table";

    public static long addRecord(SQLiteDatabase db, Feed feed) {
        return FeedTable.addRecord(db, SECONDARY_FEED_TABLE, feed);
    }

    /** Appends the stored feeds to FeedsCache.secondaryFeedsList. */
    public static void loadToCache(SQLiteDatabase db) {
        FeedsCache.secondaryFeedsList.addAll(FeedTable.loadFeeds(db, SECONDARY_FEED_TABLE));
    }

    /** deleteComments also empties the feed comments, which every feed table shares. */
    public static void deleteFeeds(SQLiteDatabase db, boolean deleteComments) {
        FeedTable.deleteFeeds(db, SECONDARY_FEED_TABLE, deleteComments);
    }
}
