/*
 * Applies a finished translation to one comment, then asks the owning adapter to redraw that
 * comment's row, as a task run after the translate call succeeds.
 */
package com.ms.engage.ui;

import com.amazonaws.services.translate.model.TranslateTextResult;
import com.ms.engage.Cache.Comment;

public final class CommentTranslationSuccessRunnable implements Runnable {

   @Override
   public final void run() {
      this.comment.isShowingTranslatedlText = true;
      // Each newline is replaced with <br>, so "a\nb" is stored as "a<br>b".
      this.comment.commentTranslatedText = this.translateResult.getTranslatedText().replaceAll("\n", "<br>");
      // Only the single row at the stored position is refreshed, reached through the handler's
      // adapter field.
      this.adapter.adapter.notifyItemChanged(this.position);
   }

   public final FeedCommentTranslateResultHandler adapter;
   public final Comment comment;
   public final TranslateTextResult translateResult;
   public final int position;

   public CommentTranslationSuccessRunnable(FeedCommentTranslateResultHandler adapter, Comment comment, TranslateTextResult translateResult, int position) {
      this.adapter = adapter;
      this.comment = comment;
      this.translateResult = translateResult;
      this.position = position;
   }
}
