/*
 * Routes long clicks to the post detail activity's static handler and always returns true, so the
 * long click counts as handled.
 */
package com.ms.engage.ui;

import android.view.View;

public final class PostDetailLongClickListener implements View.OnLongClickListener {
    public final NewReaderPostDetailActivity activity;

    public PostDetailLongClickListener(NewReaderPostDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onLongClick(View v) {
        NewReaderPostDetailActivity.handleLongClick(activity, v);
        return true;
    }
}
