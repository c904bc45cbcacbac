/*
 * Forwards a click on a comment row to the adapter's onItemClickListener with the clicked view,
 * the stored position and the adapter's item id for that position, passing null for the
 * AdapterView.
 */
package com.ms.engage.ui;

import android.view.View;
import android.widget.AdapterView;

class CommentItemClickListener2 implements View.OnClickListener {
    final CommentsListAdapter adapter;
    final int position;

    CommentItemClickListener2(CommentsListAdapter commentsListAdapter, int position) {
        this.adapter = commentsListAdapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        AdapterView.OnItemClickListener onItemClickListener = adapter.onItemClickListener;
        int position = this.position;
        onItemClickListener.onItemClick(null, v, position, adapter.getItemId(position));
    }
}
