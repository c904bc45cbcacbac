/*
 * Sets the adapter's audioActive flag on a long press and returns false, so the long click is not
 * consumed; MessageAdapterTouchListener then swallows the matching finger-up.
 */
package com.ms.engage.ui;

import android.view.View;

class AdapterLongClickListener implements View.OnLongClickListener {
    final MessageListAdapter adapter;

    AdapterLongClickListener(MessageListAdapter messageListAdapter) {
        adapter = messageListAdapter;
    }

    @Override
    public boolean onLongClick(View v) {
        adapter.audioActive = true;
        return false;
    }
}
