/*
 * Long-click handler that sets the recycler view's longPressed flag and returns false, leaving the
 * long click unconsumed; MessageRecyclerTouchListener later swallows the matching finger-up.
 */
package com.ms.engage.ui;

import android.view.View;

class RecyclerLongClickListener implements View.OnLongClickListener {
    final MessageListRecyclerView recyclerView;

    RecyclerLongClickListener(MessageListRecyclerView messageListRecyclerView) {
        recyclerView = messageListRecyclerView;
    }

    @Override
    public boolean onLongClick(View v) {
        recyclerView.longPressed = true;
        return false;
    }
}
