/*
 * Replaces stored users with the given vector by clearing the user table and then inserting an
 * ArrayList copy.
 */
package com.ms.engage.room

import android.content.Context
import android.util.Log
import com.ms.engage.Cache.EngageUser
import java.util.Vector

internal suspend fun StoreUsers(colleagueMap: Vector<EngageUser>, ctx: Context) {
    Log.w("storeUserModel", "storeUserModel size :: " + colleagueMap.size)
    // Exceptions from either DAO call are printed, not rethrown.
    try {
        MARecentDatabase.getRoomDb(ctx)
            .engageUserModelDao()
            .apply {
                deleteAll()
                insertAll(ArrayList<EngageUser>(colleagueMap))
            }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
