/*
 * Receives the asynchronous outcome of an AWS Translate request for one feed row. Both outcomes
 * post a Runnable to the adapter's handler with a 500 ms delay. Success posts a
 * FeedTranslationUpdater. An error logs the message and posts a ClearTranslationTask. The feed and
 * position captured at construction are passed on unchanged.
 */
package com.ms.engage.ui;

import android.os.Handler;
import android.util.Log;

import com.amazonaws.AmazonWebServiceRequest;
import com.amazonaws.handlers.AsyncHandler;
import com.amazonaws.services.translate.model.TranslateTextResult;
import com.ms.engage.Cache.Feed;

class TranslateRequestHandler implements AsyncHandler {

    final FeedsListRecyclerAdapter adapter;

    final Feed feed;

    final int position;

    TranslateRequestHandler(FeedsListRecyclerAdapter feedsListRecyclerAdapter, Feed feed, int position) {
        this.adapter = feedsListRecyclerAdapter;
        this.feed = feed;
        this.position = position;
    }

    @Override // com.amazonaws.handlers.AsyncHandler
    public void onError(Exception exc) {
        StringBuilder sb = new StringBuilder();
        sb.append("Error occurred in translating the text: ");
        sb.append(exc.getLocalizedMessage());
        Log.e("AWS Translate", sb.toString());
        this.adapter.handler.postDelayed(new ClearTranslationTask(this, this.feed, this.position), 500L);
    }

    @Override // com.amazonaws.handlers.AsyncHandler
    public void onSuccess(AmazonWebServiceRequest amazonWebServiceRequest, Object result) {
        // The AsyncHandler is used raw, so the result arrives as Object and is cast to
        // TranslateTextResult.
        this.adapter.handler.postDelayed(new FeedTranslationUpdater(this, this.feed, (TranslateTextResult) result, this.position), 500L);
    }
}
