package com.ms.engage.room

import android.content.Context

/**
 * Removes every stored direct message row in one call.
 */
private suspend fun clearDirectMessages(context: Context) {
    MARecentDatabase.getRoomDb(context).directMessageModelDao().deleteAll()
}
