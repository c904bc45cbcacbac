/*
 * Linear layout manager that refuses vertical scrolling and keeps the default horizontal behavior,
 * which still depends on the orientation passed in.
 */
package com.ms.engage.utils;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

class NonVerticalScrollLayoutManager extends LinearLayoutManager {

    NonVerticalScrollLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
