/*
 * Runnable that switches one feed row back from translated text to the original text. It clears
 * the feed's translation flag and text, then asks the handler's adapter to redraw that row's
 * position.
 */
package com.ms.engage.ui;

import com.ms.engage.Cache.Feed;

import java.util.Objects;

public final class ClearTranslationTask implements Runnable {
    public final TranslateRequestHandler adapter;
    public final Feed feed;
    public final int position;

    @Override
    public final void run() {
        TranslateRequestHandler translateRequestHandler = this.adapter;
        Feed feed = this.feed;
        int i = this.position;
        // Fails fast with a NullPointerException when no handler was given, before the feed is
        // touched.
        Objects.requireNonNull(translateRequestHandler);
        feed.isShowingTranslatedlText = false;
        feed.feedTranslatedText = "";
        translateRequestHandler.adapter.notifyItemChanged(i);
    }

    public ClearTranslationTask(TranslateRequestHandler translateRequestHandler, Feed feed2, int i) {
        this.adapter = translateRequestHandler;
        this.feed = feed2;
        this.position = i;
    }
}
