/*
 * Marks the recycler view as long-pressed without consuming the event, so
 * MessageRecyclerTouchListener drops the finger-up that follows.
 */
package com.ms.engage.ui;

import android.view.View;

class RecyclerLongPressListener implements View.OnLongClickListener {
    final MessageListRecyclerView recyclerView;

    RecyclerLongPressListener(MessageListRecyclerView messageListRecyclerView) {
        recyclerView = messageListRecyclerView;
    }

    @Override
    public boolean onLongClick(View view) {
        recyclerView.longPressed = true;
        return false;
    }
}
