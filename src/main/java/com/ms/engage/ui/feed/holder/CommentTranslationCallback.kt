/*
 * Receives the asynchronous result of translating one comment. It hands the result to the feed
 * holder's handler: a successful result is posted as a CommentTranslationTask, and an error is
 * posted as a ResetCommentTranslationTask. Both are posted with a 500 ms delay and carry the
 * comment and its list position.
 */
package com.ms.engage.ui.feed.holder

import android.util.Log
import com.amazonaws.handlers.AsyncHandler
import com.amazonaws.services.translate.model.TranslateTextRequest
import com.amazonaws.services.translate.model.TranslateTextResult
import com.ms.engage.Cache.Comment

/**
 * Callback for translation response
 */
class CommentTranslationCallback internal constructor(
    private val holder: BaseFeedHolder,
    private val comment: Comment,
    private val position: Int
) : AsyncHandler<TranslateTextRequest, TranslateTextResult> {

    override fun onSuccess(request: TranslateTextRequest?, translateTextResult: TranslateTextResult) {
        // The translated result goes through the holder's handler instead of being applied on the
        // thread that delivered the callback.
        holder.handler.postDelayed(CommentTranslationTask(comment, translateTextResult, holder, position), 500)
    }

    override fun onError(e: Exception) {
        Log.e("AWS Translate", "Error occurred in translating the text: " + e.localizedMessage)
        // After logging, the comment's translation state is reset, again with a 500 ms delay.
        holder.handler.postDelayed(ResetCommentTranslationTask(comment, holder, position), 500)
    }

}
