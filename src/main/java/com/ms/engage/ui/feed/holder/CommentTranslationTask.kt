/*
 * Runnable that saves a translation onto a comment, flags the comment as showing it, then asks the
 * holder's list adapter to redraw row pos.
 */
package com.ms.engage.ui.feed.holder

import androidx.recyclerview.widget.RecyclerView
import com.amazonaws.services.translate.model.TranslateTextResult
import com.ms.engage.Cache.Comment

class CommentTranslationTask(private val comment: Comment, private val translateResult: TranslateTextResult, private val holder: BaseFeedHolder, private val pos: Int) : Runnable {
    override fun run() {
        comment.isShowingTranslatedlText = true
        // Every newline is swapped for <br>, so text on two lines becomes one string joined by
        // <br>.
        comment.commentTranslatedText = translateResult.translatedText.replace("\n".toRegex(), "<br>")
        val adapter: RecyclerView.Adapter<*>? = holder.recyclerView.adapter
        adapter?.notifyItemChanged(pos)
    }

}
