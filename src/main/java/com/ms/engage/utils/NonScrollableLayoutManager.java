/*
 * Linear layout manager that reports it cannot scroll in either direction, so the RecyclerView
 * does not scroll its content on drag, whatever the orientation.
 */
package com.ms.engage.utils;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

class NonScrollableLayoutManager extends LinearLayoutManager {

    NonScrollableLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public boolean canScrollHorizontally() {
        return false;
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
