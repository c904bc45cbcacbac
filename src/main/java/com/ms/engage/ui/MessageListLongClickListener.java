/*
 * Marks the message list as long-pressed and returns false, so the long click is not consumed and
 * normal handling continues.
 */
package com.ms.engage.ui;

import android.view.View;

class MessageListLongClickListener implements View.OnLongClickListener {

    final MessageListRecyclerView recyclerView;

    MessageListLongClickListener(MessageListRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public boolean onLongClick(View view) {
        recyclerView.longPressed = true;
        return false;
    }
}
