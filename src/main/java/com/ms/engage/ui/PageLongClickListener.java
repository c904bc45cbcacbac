/*
 * Forwards long presses to PageDetailActivity.onPageLongClick and returns true, consuming the
 * press so no ordinary click follows it.
 */
package com.ms.engage.ui;

import android.view.View;

public final class PageLongClickListener implements View.OnLongClickListener {
    public final PageDetailActivity activity;

    public PageLongClickListener(PageDetailActivity pageDetailActivity) {
        this.activity = pageDetailActivity;
    }

    @Override
    public final boolean onLongClick(View view) {
        PageDetailActivity.onPageLongClick(this.activity, view);
        return true;
    }
}
