/*
 * Collects a list, its adapter and a title adapter, then builds the sticky-header decoration for
 * them. When an adapter is given, the build also makes every data change of that adapter re-run
 * the list's decorations, so the title spacing follows the new data. The list must be set before
 * build, because the decoration reads its display density.
 */
package com.ms.engage.widget.recycler;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Builds the section-title decoration of a list from its adapter and its title adapter.
 */
public class StickyHeadersBuilder {

    private RecyclerView.Adapter<?> adapter;
    private RecyclerView recyclerView;
    private StickyHeadersItemDecoration.HeaderAdapter headerAdapter;

    public StickyHeadersBuilder setAdapter(RecyclerView.Adapter<?> adapter) {
        this.adapter = adapter;
        return this;
    }

    public StickyHeadersBuilder setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        return this;
    }

    public StickyHeadersBuilder setStickyHeadersAdapter(StickyHeadersItemDecoration.HeaderAdapter headerAdapter) {
        this.headerAdapter = headerAdapter;
        return this;
    }

    /**
     * The titles are looked up again whenever the adapter's data changes.
     */
    public StickyHeadersItemDecoration build() {
        // The decoration takes its sizes from recyclerView's resources, so setRecyclerView must
        // come first.
        StickyHeadersItemDecoration decoration = new StickyHeadersItemDecoration(recyclerView, headerAdapter);
        if (adapter != null) {
            // Each build call registers a further observer on the adapter.
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    // Inserts and removals can move where sections start, so all row offsets and
                    // titles are computed again.
                    recyclerView.invalidateItemDecorations();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    recyclerView.invalidateItemDecorations();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    recyclerView.invalidateItemDecorations();
                }
            });
        }
        return decoration;
    }
}
