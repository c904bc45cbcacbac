/*
 * Loads every stored user row and adds each to the everyone list and master in MAColleaguesCache,
 * without clearing either first or deleting the rows.
 */
package com.ms.engage.room

import android.content.Context
import android.util.Log
import com.ms.engage.Cache.MAColleaguesCache

/**
 * Restores users from Room into MAColleaguesCache (in-memory).
 */
internal class RestoreUsers(private val context: Context) {
    @Suppress("SuspendFunctionOnCoroutineScope")
    suspend fun execute() {
        try {
            val engageUserModelDao = MARecentDatabase.invoke(context).engageUserModelDao()
            val reStoreUserModel = engageUserModelDao.getAll()
            Log.w("reStoreUserModel","reStoreUserModel size :: "+reStoreUserModel.size)
            for (user in reStoreUserModel) {
                MAColleaguesCache.everyone.add(user)
                MAColleaguesCache.addColleaguetoMaster(user)
            }
        }catch (
            e: Exception
        ){
            // Exceptions are printed and swallowed, so a failure mid-loop leaves the users added
            // so far in the cache.
            e.printStackTrace()
        }
    }

}
