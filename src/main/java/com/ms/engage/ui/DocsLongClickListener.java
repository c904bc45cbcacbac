/*
 * Forwards a long press on a docs list row to whichever screen owns the adapter, passing the row
 * position fixed when the listener was built.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.ui.docs.DocsListView;

public final class DocsLongClickListener implements View.OnLongClickListener {
    public final NewAdvancedDocsRecyclerAdapter adapter;
    public final int position;

    public DocsLongClickListener(NewAdvancedDocsRecyclerAdapter newAdvancedDocsRecyclerAdapter, int i) {
        this.adapter = newAdvancedDocsRecyclerAdapter;
        this.position = i;
    }

    public final boolean onLongClick(View view) {
        NewAdvancedDocsRecyclerAdapter newAdvancedDocsRecyclerAdapter = this.adapter;
        int i = this.position;
        // A DocsBaseActivity takes the event first; otherwise a DocsListView forwards it to its
        // current fragment, and with no current fragment or another activity type the press is
        // ignored.
        if (newAdvancedDocsRecyclerAdapter.activityRef.get() instanceof DocsBaseActivity) {
            ((DocsBaseActivity) newAdvancedDocsRecyclerAdapter.activityRef.get()).recyclerViewLongListener(i);
        } else if ((newAdvancedDocsRecyclerAdapter.activityRef.get() instanceof DocsListView) && ((DocsListView) newAdvancedDocsRecyclerAdapter.activityRef.get()).getCurrentFragment() != null) {
            ((DocsListView) newAdvancedDocsRecyclerAdapter.activityRef.get()).getCurrentFragment().recyclerViewLongListener(i);
        }
        // Returning false leaves the long press unconsumed.
        return false;
    }
}
