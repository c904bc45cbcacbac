/*
 * Forwards a tap on one comment row to the adapter's item click listener, with a null parent and
 * the item id the adapter reports for that position.
 */
package com.ms.engage.ui;

import android.view.View;
import android.widget.AdapterView;

class CommentsItemClickListener implements View.OnClickListener {
    final CommentsListAdapter adapter;
    final int position;

    CommentsItemClickListener(CommentsListAdapter adapter, int i) {
        this.adapter = adapter;
        position = i;
    }

    @Override
    public void onClick(View v) {
        AdapterView.OnItemClickListener listener = adapter.itemClickListener;
        listener.onItemClick(null, v, position, adapter.getItemId(position));
    }
}
