/*
 * Deletes every stored recent row, then empties RecentCache so memory matches the empty table.
 */
package com.ms.engage.room

import android.content.Context
import com.ms.engage.Cache.RecentCache

internal class ClearRecentData(private val context: Context) {
    suspend fun execute() {
        MARecentDatabase.invoke(context).recentDao().deleteAll()
        RecentCache.clear()
    }
}
