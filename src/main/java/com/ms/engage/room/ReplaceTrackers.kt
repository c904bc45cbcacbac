/*
 * Replaces stored trackers by clearing the tracker table first and then inserting the given list,
 * so old rows do not mix with the new ones.
 */
package com.ms.engage.room

import android.content.Context
import com.ms.engage.model.TrackerModel

internal suspend fun ReplaceTrackers(context: Context, trackerList: ArrayList<TrackerModel> ) {
    MARecentDatabase.getRoomDb(context).trackerDao().deleteAll()
    MARecentDatabase.getRoomDb(context).trackerDao().insertAll(trackerList)
}
