package com.ms.engage.ui.feed.holder

import com.ms.engage.Cache.Feed

/**
 * The app's runnable for a failed feed translation (kind 1): drops the translated text and binds the
 * row again with the original.
 */
class FailedTranslationRunnable(private val feed: Feed, private val holder: BaseFeedHolder, private val position: Int, kind: Int) : Runnable {
    override fun run() {
        feed.isShowingTranslatedlText = false
        feed.feedTranslatedText = ""
        holder.recyclerView.adapter?.notifyItemChanged(position)
    }
}
