package com.ms.engage.room

import android.content.Context
import android.util.Log
import ms.imfusion.model.MConversation

/**
 * Persists the conversations list to Room (replaces existing rows).
 */
internal class StoreConversations(private val list: ArrayList<MConversation>, private val context: Context) {
    @Suppress("SuspendFunctionOnCoroutineScope")
    suspend fun execute() {
        Log.w("storeConversationModel", "storeConversationModel size :: ${list.size}")
        try {
            val convDao = MARecentDatabase.invoke(context).mConversationDao()
            // Deleting first makes the table match list exactly; if insertAll throws, the table
            // stays empty.
            convDao.deleteAll()
            // Insert a copy of the list.
            val allConversations = ArrayList(list)
            // The copy is shallow: it is a separate list holding the same MConversation objects.
            convDao.insertAll(allConversations)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
