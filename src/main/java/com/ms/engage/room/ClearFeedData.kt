/*
 * Wipes stored feed rows through the Room DAO, then resets the feed, greetings, hashtag and
 * question request flags held in the shared Cache object.
 */
package com.ms.engage.room

import android.content.Context
import com.ms.engage.Cache.Cache

/**
 * Clears the feed model table and resets feed-related in-memory cache flags.
 */
internal class ClearFeedData(private val context: Context) {

    suspend fun execute() {
        MARecentDatabase.invoke(context).feedModelDao().deleteAll()

        // The flags are reset only after deleteAll returns, so an exception from the delete leaves
        // them unchanged.
        Cache.greetingsForceRefresh                   = false
        Cache.recognitionFeedRequestResponse          = false
        Cache.hashtagsForceRefresh                    = false
        Cache.allQuestionsFeedRequestResponse         = false
        Cache.answeredQuestionsFeedRequestResponse    = false
        Cache.unansweredQuestionsFeedRequestResponse  = false
        Cache.pinnedQuestionsFeedRequestResponse      = false
    }
}
