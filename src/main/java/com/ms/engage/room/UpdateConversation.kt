package com.ms.engage.room

import android.content.Context

/**
 * Sets the read flag of the stored conversation whose id matches.
 */
private suspend fun updateConversation(context: Context, id: String, isRead: Boolean) {
    MARecentDatabase.getRoomDb(context).mConversationDao().update(id, isRead)
}
