package com.ms.engage.room

import android.content.Context
import android.util.Log

import com.ms.engage.Cache.Feed

/**
 * Tags each feed with the given type and inserts it through the feed DAO, one row at a time, with
 * no exception handling.
 */
internal suspend fun StoreFeedsAction(context: Context, feedList: ArrayList<Feed>, type: String) {
    val roomDb = MARecentDatabase.getDatabase(context)
    val feedModelDao = roomDb.feedModelDao()
    for (feed in feedList) {
        // Appends type plus '|' only when it is not already present, so storing the same feed
        // twice under "A" keeps "A|".
        if (!feed.feedDBType.contains(type)) {
            feed.feedDBType = feed.feedDBType + type + '|'
        }
        val inserted = feedModelDao.insert(feed)
        Log.d("storeFeed", inserted.toString() + "")
    }
}
