/*
 * AWS async callback for translating one comment. Both outcomes post their UI work to the comment
 * adapter's handler after 500 ms. Success hands the result to a CommentTranslationUpdater; failure
 * logs the error and restores the original text.
 */
package com.ms.engage.ui;

import android.util.Log;

import com.amazonaws.AmazonWebServiceRequest;
import com.amazonaws.handlers.AsyncHandler;
import com.amazonaws.services.translate.model.TranslateTextRequest;
import com.amazonaws.services.translate.model.TranslateTextResult;
import com.ms.engage.Cache.Comment;

class TranslateResultHandler implements AsyncHandler {

    final Comment comment;
    final int position;
    final CommentListExpandableRecyclerAdapter adapter;

    TranslateResultHandler(CommentListExpandableRecyclerAdapter commentListExpandableRecyclerAdapter, Comment comment, int position) {
        this.adapter = commentListExpandableRecyclerAdapter;
        this.comment = comment;
        this.position = position;
    }

    @Override
    public void onSuccess(AmazonWebServiceRequest request, Object response) {
        TranslateTextRequest translateTextRequest = (TranslateTextRequest) request;
        final TranslateTextResult translateTextResult = (TranslateTextResult) response;
        // The update runs through the adapter's handler rather than in this callback, so adapter
        // changes happen on that handler's thread.
        adapter.handler.postDelayed(new CommentTranslationUpdater(this, translateTextResult), 500);
    }

    @Override
    public void onError(Exception e) {
        Log.e("AWS Translate", "Error occurred in translating the text: " + e.getLocalizedMessage());
        adapter.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Turns off the translated view and empties the stored translation, then rebinds
                // the row at the position captured when the request was made.
                comment.isShowingTranslatedlText = false;
                comment.commentTranslatedText = "";
                adapter.notifyItemChanged(position);
            }
        }, 500);
    }
}
