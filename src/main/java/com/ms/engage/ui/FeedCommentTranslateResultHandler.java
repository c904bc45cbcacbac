/*
 * Receives the outcome of an asynchronous AWS Translate call for one comment and hands it to the
 * adapter's handler after 500 ms. On success it posts a task that stores the translated text. On
 * error it logs the message and posts a CommentTranslationClearer for the same comment and
 * position.
 */
package com.ms.engage.ui;

import android.util.Log;

import com.amazonaws.handlers.AsyncHandler;
import com.amazonaws.services.translate.model.TranslateTextRequest;
import com.amazonaws.services.translate.model.TranslateTextResult;
import com.ms.engage.Cache.Comment;
import com.ms.engage.utils.StringBuilderFactory;

class FeedCommentTranslateResultHandler implements AsyncHandler<TranslateTextRequest, TranslateTextResult>
{
    final FeedsListRecyclerAdapter adapter;
    final Comment comment;
    final int position;
    
    FeedCommentTranslateResultHandler(FeedsListRecyclerAdapter adapter, Comment comment, int position)
    {
        this.adapter = adapter;
        this.comment = comment;
        this.position = position;
    }
    
    public void onSuccess(TranslateTextRequest request, TranslateTextResult translateResult)
    {
        // The SDK callback can arrive off the main thread, so the UI change is posted through the
        // adapter's handler and runs on that handler's thread.
        adapter.handler.postDelayed(new CommentTranslationSuccessRunnable(this, comment, translateResult, position), 500);
    }
    
    public void onError(Exception exception) 
    {
        Log.e("AWS Translate", StringBuilderFactory.startingWith("Error occurred in translating the text: ").append(exception.getLocalizedMessage()).toString());
        adapter.handler.postDelayed(new CommentTranslationClearer(this, comment, position), 500);
    }
}
