/*
 * Applies a finished text translation to a comment held by the handler, then tells that handler's
 * adapter to redraw the comment's row.
 */
package com.ms.engage.ui;

import com.amazonaws.services.translate.model.TranslateTextResult;
import com.ms.engage.Cache.Comment;

class CommentTranslationUpdater implements Runnable {
    final TranslateResultHandler owner;
    final TranslateTextResult translateResult;

    CommentTranslationUpdater(TranslateResultHandler owner, TranslateTextResult translateResult) {
        this.owner = owner;
        this.translateResult = translateResult;
    }

    @Override
    public void run() {
        Comment comment = owner.comment;
        // The flag is set before the adapter is notified, so the rebound row sees both the flag
        // and the new text.
        comment.isShowingTranslatedlText = true;
        // Each newline becomes a <br> tag, so "a\nb" is stored as "a<br>b".
        comment.commentTranslatedText = translateResult.getTranslatedText().replaceAll("\n", "<br>");
        owner.adapter.notifyItemChanged(owner.position);
    }
}
