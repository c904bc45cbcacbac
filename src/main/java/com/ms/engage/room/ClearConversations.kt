package com.ms.engage.room

import android.content.Context

/**
 * Removes every stored conversation row in one call.
 */
private suspend fun clearConversations(context: Context) {
    MARecentDatabase.getRoomDb(context).mConversationDao().deleteAll()
}
