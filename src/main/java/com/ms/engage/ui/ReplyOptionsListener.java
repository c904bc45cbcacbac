package com.ms.engage.ui;

import android.content.DialogInterface;

import com.ms.engage.Cache.Comment;
import com.ms.engage.R;

/**
 * The actions menu of a reply: "delete reply" uses the reply-aware delete dialog, every other
 * label acts as in the comment menu.
 */
class ReplyOptionsListener implements DialogInterface.OnClickListener {
    final PostCommentListView commentListView;
    final String[] options;
    final Comment reply;

    ReplyOptionsListener(PostCommentListView commentListView, String[] options, Comment reply) {
        this.commentListView = commentListView;
        this.options = options;
        this.reply = reply;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (options[which].equals(commentListView.getString(R.string.str_delete_reply))) {
            commentListView.isActivityPerformed = true;
            commentListView.showDeleteDialogParent(reply);
        } else {
            new PostCommentOptionsListener(commentListView, options).onClick(dialog, which);
        }
    }
}
