/*
 * On long press, sets the adapter's audioActive flag, which MessageListTouchListener6 reads to
 * swallow the following finger release; the press itself stays unconsumed.
 */
package com.ms.engage.ui;

import android.view.View;

class MessageListLongClickListener2 implements View.OnLongClickListener {
    final MessageListAdapter adapter;

    MessageListLongClickListener2(MessageListAdapter messageListAdapter) {
        this.adapter = messageListAdapter;
    }

    @Override
    public boolean onLongClick(View view) {
        adapter.audioActive = true;
        return false;
    }
}
