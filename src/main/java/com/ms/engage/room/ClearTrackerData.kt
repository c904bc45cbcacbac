package com.ms.engage.room

import android.content.Context
import com.ms.engage.Cache.Cache

/**
 * Clears the tracker table and resets all tracker in-memory caches and
 * force-refresh flags.
 */
internal class ClearTrackerData(private val context: Context) {
    /**
     * This deletes the rows, then empties the all, pinned and master lists and clears both refresh
     * flags.
     */
    suspend fun execute() {
        MARecentDatabase.invoke(context).trackerDao().deleteAll()
        Cache.allTrackerList.clear()
        Cache.pinnedTrackerList.clear()
        Cache.masterTracker.clear()
        Cache.trackerForceRefreshAll = false
        Cache.trackerForceRefreshPinned = false
    }
}
