/*
 * Undoes a shown comment translation when run: it clears the comment's translated-text flag and
 * text, then asks the translate handler's adapter to redraw one row. It is a Runnable, so it can
 * be posted to a handler and run later on that handler's thread.
 */
package com.ms.engage.ui;

import com.ms.engage.Cache.Comment;

public final class CommentTranslationClearer implements Runnable {
    public final FeedCommentTranslateResultHandler translateHandler;
    public final Comment comment;
    public final int position;

    public CommentTranslationClearer(FeedCommentTranslateResultHandler translateHandler, Comment comment, int position) {
        this.translateHandler = translateHandler;
        this.comment = comment;
        this.position = position;
    }

    @Override // java.lang.Runnable
    public final void run() {
        FeedCommentTranslateResultHandler translateHandler = this.translateHandler;
        Comment comment = this.comment;
        int position = this.position;
        comment.isShowingTranslatedlText = false;
        comment.commentTranslatedText = "";
        // Redraws only the row at position, the one given at construction.
        translateHandler.adapter.notifyItemChanged(position);
    }
}
