/*
 * A Container whose visibility follows its adapter's item count. It swaps with a separate empty
 * view: the list shows while there are items and the empty view shows while there are none. An
 * observer on the current adapter re-checks this after changes. Setting the adapter or the empty
 * view also re-checks at once.
 */
package com.ms.engage.widget.recycler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import im.ene.toro.widget.Container;

/**
 * RecyclerView that shows its empty view, and hides itself, while its adapter has no items.
 */
public class EmptyRecyclerView extends Container {

    private View emptyView;
    private EmptyViewListener emptyViewListener;

    /**
     * Re-checks emptiness on whole-data changes, inserts and removals, the events that can change
     * the item count.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    public EmptyRecyclerView(Context context) {
        super(context);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Detaches the observer from the previous adapter so its changes no longer toggle this
        // view.
        Adapter old = getAdapter();
        if (old != null)
            old.unregisterAdapterDataObserver(observer);
        super.setAdapter(adapter);
        if (adapter != null)
            adapter.registerAdapterDataObserver(observer);
        // Checks at once, because a new adapter may already hold items or none.
        checkIfEmpty();
    }

    public View getEmptyView() {
        return emptyView;
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        checkIfEmpty();
    }

    public void setEmptyViewListener(EmptyViewListener listener) {
        this.emptyViewListener = listener;
    }

    /**
     * Does nothing until both an empty view and an adapter are set. It then always sets both
     * visibilities, so a list that refills shows itself again.
     */
    void checkIfEmpty() {
        Adapter adapter = getAdapter();
        if (emptyView == null || adapter == null)
            return;
        boolean empty = adapter.getItemCount() == 0;
        emptyView.setVisibility(empty ? VISIBLE : GONE);
        setVisibility(empty ? GONE : VISIBLE);
        // The listener is told on every check that finds the list empty, not only when the list
        // first becomes empty.
        if (empty && emptyViewListener != null)
            emptyViewListener.onListEmpty();
    }
}
