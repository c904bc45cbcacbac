/*
 * Suspend function object that writes cached colleagues to the database while holding the shared
 * Cache.lock, so the write cannot overlap other code synchronized on that lock, adding cached
 * teams only for one sync type.
 */
package com.ms.engage.communication

import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.MAColleaguesCache
import com.ms.engage.Cache.MATeamsCache
import kotlinx.coroutines.CoroutineScope

internal class CacheSyncLambda(private val type: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        synchronized(Cache.lock) {
            MAColleaguesCache.addColleaguesToDB()
            // Teams are saved only for this sync type
            if (type == 256)
                MATeamsCache.addTeamsToDB()
        }
    }
}
