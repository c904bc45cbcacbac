/*
 * Removes all conversation rows from the Room database through the conversation DAO.
 */
package com.ms.engage.room

import android.content.Context

internal suspend fun ClearConversations(context: Context) {
    MARecentDatabase.getRoomDb(context).mConversationDao().deleteAll()
}
