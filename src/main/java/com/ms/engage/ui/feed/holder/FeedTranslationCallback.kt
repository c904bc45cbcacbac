/*
 * Receives the asynchronous result of translating a feed post and posts follow-up work to the
 * holder's handler with a 500 ms delay. A success schedules a ShowFeedTranslationTask with the
 * translated result. An error logs the message and schedules a FailedTranslationRunnable for the
 * same feed and position.
 */
package com.ms.engage.ui.feed.holder

import android.util.Log
import com.amazonaws.handlers.AsyncHandler
import com.amazonaws.services.translate.model.TranslateTextRequest
import com.amazonaws.services.translate.model.TranslateTextResult
import com.ms.engage.Cache.Feed

/**
 * Callback for translation response
 */
class FeedTranslationCallback internal constructor(
    private val holder: BaseFeedHolder,
    private val feed: Feed,
    private val position: Int
) : AsyncHandler<TranslateTextRequest, TranslateTextResult> {

    override fun onSuccess(request: TranslateTextRequest?, translateTextResult: TranslateTextResult) {
        // The result is handed to the holder's handler rather than used on the thread that
        // delivered the callback.
        holder.handler.postDelayed(ShowFeedTranslationTask(feed, translateTextResult, holder, position), 500)
    }

    override fun onError(e: Exception) {
        Log.e("AWS Translate", "Error occurred in translating the text: " + e.localizedMessage)
        // The final argument 1 is passed through to FailedTranslationRunnable unchanged.
        holder.handler.postDelayed(FailedTranslationRunnable(feed, holder, position, 1), 500)
    }

}
