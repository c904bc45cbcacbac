/*
 * Runnable that returns a comment to its original text by clearing its stored translation and
 * redrawing its row through the holder's list adapter.
 */
package com.ms.engage.ui.feed.holder

import com.ms.engage.Cache.Comment

class ResetCommentTranslationTask(
    private val comment: Comment,
    private val holder: BaseFeedHolder,
    private val position: Int
) : Runnable {
    override fun run() {
        comment.isShowingTranslatedlText = false
        comment.commentTranslatedText = ""
        holder.recyclerView.adapter?.notifyItemChanged(position)
    }
}
