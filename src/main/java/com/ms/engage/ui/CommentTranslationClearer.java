package com.ms.engage.ui;

import com.ms.engage.Cache.Comment;

/**
 * Undoes a comment translation. The flag goes off and the stored text is emptied, so the row shows
 * the original again.
 */
public final class CommentTranslationClearer implements Runnable {
    public final FeedCommentTranslateResultHandler translateHandler;
    public final Comment comment;
    public final int position;

    public CommentTranslationClearer(FeedCommentTranslateResultHandler translateResultHandler2, Comment comment, int i2) {
        this.translateHandler = translateResultHandler2;
        this.comment = comment;
        this.position = i2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        FeedCommentTranslateResultHandler translateResultHandler2 = this.translateHandler;
        Comment comment = this.comment;
        int i2 = this.position;
        comment.isShowingTranslatedlText = false;
        comment.commentTranslatedText = "";
        // Redraws only row i2, the position given at construction.
        translateResultHandler2.adapter.notifyItemChanged(i2);
    }
}
