/*
 * Passes a possibly null conversation straight to the conversation DAO's delete call.
 */
package com.ms.engage.room

import android.content.Context
import ms.imfusion.model.MConversation

internal suspend fun DeleteConversation(context: Context, mConversation: MConversation?) {
    MARecentDatabase.getRoomDb(context).mConversationDao().delete(mConversation)
}
