package com.ms.engage.storage;

import android.database.sqlite.SQLiteDatabase;

import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;

/**
 * The company news list, stored on exit and read back on the next start.
 * Columns and comments as in FeedTable.
 */
public class CompanyNewsFeedTable {

    public static final String COMPANY_NEWS_FEED_TABLE = "company_news_feed_table";

    public static long addRecord(SQLiteDatabase db, Feed feed) {
        return FeedTable.addRecord(db, COMPANY_NEWS_FEED_TABLE, feed);
    }

    /** Appends the stored feeds to FeedsCache.companyNewsFeedsList. */
    public static void loadToCache(SQLiteDatabase db) {
        FeedsCache.companyNewsFeedsList.addAll(FeedTable.loadFeeds(db, COMPANY_NEWS_FEED_TABLE));
    }

    /** deleteComments also empties the feed comments, which every feed table shares. */
    public static void deleteFeeds(SQLiteDatabase db, boolean deleteComments) {
        FeedTable.deleteFeeds(db, COMPANY_NEWS_FEED_TABLE, deleteComments);
    }
}
