package com.ms.engage.storage;

import android.database.sqlite.SQLiteDatabase;

import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;

/**
 * The feeds that mention the user, stored on exit and read back on the next start.
 * Columns and comments as in FeedTable.
 */
public class MentionFeedTable {

    public static final String MENTION_FEED_TABLE = "mention_feed_table";

    public static long addRecord(SQLiteDatabase db, Feed feed) {
        return FeedTable.addRecord(db, MENTION_FEED_TABLE, feed);
    }

    /** Appends the stored feeds to FeedsCache.myMentionedFeedsList. */
    public static void loadToCache(SQLiteDatabase db) {
        FeedsCache.myMentionedFeedsList.addAll(FeedTable.loadFeeds(db, MENTION_FEED_TABLE));
    }

    /** deleteComments also empties the feed comments, which every feed table shares. */
    public static void deleteFeeds(SQLiteDatabase db, boolean deleteComments) {
        FeedTable.deleteFeeds(db, MENTION_FEED_TABLE, deleteComments);
    }
}
