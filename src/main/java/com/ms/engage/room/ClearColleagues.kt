/*
 * Deletes every stored colleague row through the user DAO, then empties the in-memory colleague
 * cache.
 */
package com.ms.engage.room

import android.content.Context
import com.ms.engage.Cache.MAColleaguesCache

internal suspend fun ClearColleagues(context: Context) {
    MARecentDatabase.getRoomDb(context).engageUserModelDao().deleteAll()
    MAColleaguesCache.allColleagues.clear()
}
