/*
 * Dispatches a choice from a comment's options dialog to PostCommentListView by matching the
 * chosen label, not its position, against localized strings, so the options array may hold any
 * subset in any order. Each action works on the view's selectedComment, or on its commentId and
 * feedId for the attachment lists.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

import com.ms.engage.R;

class PostCommentOptionsListener implements DialogInterface.OnClickListener {
    final PostCommentListView commentListView;
    final String[] options;

    PostCommentOptionsListener(PostCommentListView commentListView, String[] options) {
        this.commentListView = commentListView;
        this.options = options;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // This is set before any branch runs, even when no label matches.
        commentListView.isActivityPerformed = true;
        if (options[which].equals(commentListView.getString(R.string.str_delete_comment))
                ||  options[which].equals(commentListView.getString(R.string.str_delete_answer))) {
            commentListView.showDeleteDialog(commentListView.selectedComment);
        } else if (options[which].equals(commentListView.getString(R.string.str_view_attachments))){

            // commentId is held as a string, so parseLong throws NumberFormatException if it is
            // not numeric.
            Long commentId = Long.parseLong(commentListView.commentId);
            // The final false lists attachments; the file-reference option below passes true to
            // the same method.
            commentListView.showAttachments(commentListView.feedId, commentId,false);
        } else if (options[which].equals(commentListView.getString(R.string.str_view_file_references))){
            Long commentId = Long.parseLong(commentListView.commentId);
            commentListView.showAttachments(commentListView.feedId, commentId,true);
        } else if (options[which].equals(commentListView.getString(R.string.str_view_link))){
            commentListView.openLinks();
        } else if (options[which].equals(commentListView.getString(R.string.str_like))) {
            commentListView.likeComment(commentListView.selectedComment);
        } else if (options[which].equals(commentListView.getString(R.string.str_view_like))) {
            commentListView.openCommentLikes(commentListView.selectedComment);
        }else if (options[which].equals(commentListView.getString(R.string.str_edit))) {
            commentListView.handleEditComment(commentListView.selectedComment);
        }

    }
}
