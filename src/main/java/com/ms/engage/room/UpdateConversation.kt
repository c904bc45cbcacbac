/*
 * Forwards a conversation id and read flag to the conversation DAO's update call.
 */
package com.ms.engage.room

import android.content.Context

internal suspend fun UpdateConversation(context: Context, id: String, isRead: Boolean) {
    MARecentDatabase.getRoomDb(context).mConversationDao().update(id, isRead)
}
