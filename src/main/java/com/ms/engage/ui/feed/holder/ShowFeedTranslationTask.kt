/*
 * Runnable that marks a feed as showing its translation, stores the translated text and redraws
 * that row through the holder's list adapter, if one is set.
 */
package com.ms.engage.ui.feed.holder

import com.amazonaws.services.translate.model.TranslateTextResult
import com.ms.engage.Cache.Feed

class ShowFeedTranslationTask(
    private val feed: Feed,
    private val translateTextResult: TranslateTextResult,
    private val holder: BaseFeedHolder,
    private val position: Int
) : Runnable {
    override fun run() {
        feed.isShowingTranslatedlText = true
        // Every newline in the translation is stored as <br>, so "a\nb" becomes "a<br>b".
        feed.feedTranslatedText = Regex("\n").replace(translateTextResult.translatedText, "<br>")

        holder.recyclerView.adapter?.notifyItemChanged(position)
    }
}
