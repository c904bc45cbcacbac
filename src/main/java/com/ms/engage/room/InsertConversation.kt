/*
 * Hands a possibly null conversation to the conversation DAO for insertion.
 */
package com.ms.engage.room

import android.content.Context
import ms.imfusion.model.MConversation

internal suspend fun InsertConversation(context: Context, mConversation: MConversation?) {
    MARecentDatabase.getRoomDb(context).mConversationDao().insert(mConversation)
}
