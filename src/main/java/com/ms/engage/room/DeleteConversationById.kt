/*
 * Deletes a conversation by its id through the conversation DAO.
 */
package com.ms.engage.room

import android.content.Context

internal suspend fun DeleteConversationById(ctx: Context, conversationId: String?) {
    MARecentDatabase.getRoomDb(ctx).mConversationDao().delete(conversationId)
}
