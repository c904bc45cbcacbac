package com.ms.engage.storage;

import android.database.sqlite.SQLiteDatabase;

import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;

/**
 * Feeds that came as notifications. Columns and comments as in FeedTable.
 */
public class FeedNotificationTable {

    public static final String FEED_NOTIFICATION_TABLE = "feed_notification_table";

    /** Hands each stored feed to FeedsCache.addNotificationFeed. */
    public static void loadToCache(SQLiteDatabase db) {
        for (Feed feed : FeedTable.loadFeeds(db, FEED_NOTIFICATION_TABLE))
            FeedsCache.getInstance().addNotificationFeed(feed);
    }

    public static void deleteNotifications(SQLiteDatabase db) {
        FeedTable.deleteFeeds(db, FEED_NOTIFICATION_TABLE, false);
    }
}
