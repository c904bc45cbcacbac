/*
 * Rebuilds the in-memory conversation cache from stored Room rows. It empties the pinned and
 * active lists and puts each restored conversation into one of them. It also registers each one in
 * master by id, then deletes the stored rows.
 */
package com.ms.engage.room

import android.content.Context
import android.util.Log
import com.ms.engage.Cache.MAConversationCache
import com.ms.engage.Cache.SingleUserConversation
import ms.imfusion.model.MConversation

/**
 * Restores conversations from Room into MAConversationCache (in-memory), then
 * removes the stored rows.
 */
internal class RestoreConversations(private val context: Context) {
    @Suppress("SuspendFunctionOnCoroutineScope")
    suspend fun execute() {
        try {
            val convDao = MARecentDatabase.invoke(context).mConversationDao()
            val reStoreConversationModel = convDao.getAll()
            Log.w("reStoreConversation", "reStoreConversationModel size :: "+ reStoreConversationModel.size)
            // Only the two lists are emptied. Master entries are overwritten per id, so ids
            // missing from storage stay in master.
            MAConversationCache.pinnedConvList.clear()
            MAConversationCache.activeConvList.clear()
            for (room in reStoreConversationModel) {
                // Single-user conversations are rebuilt as SingleUserConversation instances
                // and take over the stored fields through merge().
                val conv: MConversation = if (!room.isGroup) {
                    val suc = SingleUserConversation(room.convId, room.name)
                    suc.merge(room)
                    suc
                } else {
                    room
                }
                // lastActiveAt is replaced only when a last message exists with a nonzero time; a
                // dateTime of 0 keeps the stored value.
                val msg = conv.lastMessage
                if (msg != null && msg.dateTime != 0L) conv.lastActiveAt = msg.dateTime

                if (room.isChatPinned) {
                    MAConversationCache.pinnedConvList.add(conv)
                } else {
                    MAConversationCache.activeConvList.add(conv)
                }
                // Restored data is marked stale.
                conv.isDataStale = true
                MAConversationCache.master[conv.id] = conv
            }
            // Rows are deleted only after every conversation is cached. An exception earlier skips
            // this, so the rows are kept.
            convDao.deleteAll()
        }catch (
            e: Exception
        ){
            e.printStackTrace()
        }
    }
}
