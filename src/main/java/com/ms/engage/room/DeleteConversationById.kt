package com.ms.engage.room

import android.content.Context

/**
 * Deletes by id; a null id is passed through unchanged.
 */
private suspend fun deleteConversationById(ctx: Context, conversationId: String?) {
    MARecentDatabase.getRoomDb(ctx).mConversationDao().delete(conversationId)
}
