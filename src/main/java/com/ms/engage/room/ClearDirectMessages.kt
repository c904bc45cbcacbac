/*
 * Removes all direct message rows from the Room database through its DAO.
 */
package com.ms.engage.room

import android.content.Context

internal suspend fun ClearDirectMessages(context: Context) {
    MARecentDatabase.getRoomDb(context).directMessageModelDao().deleteAll()
}
