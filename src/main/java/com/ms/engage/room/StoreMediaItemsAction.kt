/*
 * Replaces every stored media gallery item with the given list. If the insert throws after the
 * delete, the table stays empty and the error is only printed.
 */
package com.ms.engage.room

import android.content.Context

import com.ms.engage.model.MediaGalleryItem

    internal suspend fun StoreMediaItemsAction(
        context: Context,
        itemList: ArrayList<MediaGalleryItem>
    ) {
        try {
            MARecentDatabase.getDatabase(context).mediaDao().deleteAll()
            MARecentDatabase.getDatabase(context).mediaDao().insertAll(itemList)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
