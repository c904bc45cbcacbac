/*
 * Applies a finished translation to a feed item when run. It marks the feed as showing its
 * translation, stores the translated text and redraws the item's row. The translate request
 * handler posts it to the adapter's handler after a successful request.
 */
package com.ms.engage.ui;

import com.amazonaws.services.translate.model.TranslateTextResult;
import com.ms.engage.Cache.Feed;

public final class FeedTranslationUpdater implements Runnable {
    public final Feed feed;
    public final TranslateTextResult result;
    public final int position;
    public final TranslateRequestHandler translateHandler;

    public FeedTranslationUpdater(TranslateRequestHandler translateRequestHandler, Feed feed, TranslateTextResult translateTextResult, int position) {
        this.translateHandler = translateRequestHandler;
        this.feed = feed;
        this.result = translateTextResult;
        this.position = position;
    }

    @Override // java.lang.Runnable
    public final void run() {
        TranslateRequestHandler translateRequestHandler = this.translateHandler;
        Feed feed = this.feed;
        TranslateTextResult translateTextResult = this.result;
        feed.isShowingTranslatedlText = true;
        // replaceAll treats "\n" as a regex matching each newline, so "a\nb" becomes "a<br>b" and
        // the line breaks are kept when the text is shown as HTML.
        feed.feedTranslatedText = translateTextResult.getTranslatedText().replaceAll("\n", "<br>");
        // Redraws only the row at position, the index captured with the request.
        translateRequestHandler.adapter.notifyItemChanged(position);
    }
}
