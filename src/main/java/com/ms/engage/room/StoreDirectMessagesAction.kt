/*
 * Upserts only the DirectMessage entries of a feed list, tagging each with the given type; other
 * Feed subclasses are skipped. There is no try/catch here, so DAO errors reach the caller.
 */
package com.ms.engage.room

import android.content.Context
import android.util.Log

import com.ms.engage.Cache.DirectMessage
import com.ms.engage.Cache.Feed

internal suspend fun StoreDirectMessagesAction(
    context: Context,
    feedList: ArrayList<Feed>,
    type: String
) {
    val roomDb = MARecentDatabase.getDatabase(context)
    val directMessageDao = roomDb.directMessageModelDao()
    for (feed in feedList) {
        if (feed is DirectMessage) {
            // feedDBType holds type tags each ending in '|'. For example, "" with type "A" becomes
            // "A|", and a second store with "A" leaves it unchanged. Ids starting with "-" are
            // stored without a new tag.
            if (!feed.id.startsWith("-") && !feed.feedDBType.contains(type)) {
                feed.feedDBType = feed.feedDBType + type + '|'
            }
            val inserted = directMessageDao.insert(feed)
            Log.d("storeDirectMessage", inserted.toString() + "")
        }
    }
}
