/*
 * Checks that storing one post under several list types keeps a single Room row whose type field
 * names each list once, and that restoring puts the post back into every list it names and then
 * empties the table.
 */
package com.ms.engage.room

import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.Post
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StorePostsTest {

    @Test
    fun storedPostComesBackIntoEachOfItsListsOnce() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        MARecentDatabase.database = null
        val post = Post("7", "Plan")
        StorePosts(context, arrayListOf(post), "DRAFT_POST")
        StorePosts(context, arrayListOf(post), "SCHEDULE_POST")
        // Storing under DRAFT_POST a second time adds no row and no second type: the field below
        // lists each type once, in the order first stored.
        StorePosts(context, arrayListOf(post), "DRAFT_POST")

        val stored = MARecentDatabase.getRoomDb(context).postModelDao().getAll()
        assertEquals(1, stored.size)
        assertEquals("DRAFT_POST|SCHEDULE_POST|", stored[0].postDBType)

        MARecentDatabase.restorePost(context)
        assertEquals(listOf("7"), Cache.draftPost.map { it.id })
        assertEquals(listOf("7"), Cache.schedulePost.map { it.id })
        // After restorePost the posts live only in the cache, so no row is left.
        assertTrue(MARecentDatabase.getRoomDb(context).postModelDao().getAll().isEmpty())
    }
}
