/*
 * Forwards a long press on a library item's icon, along with the adapter, item and model captured
 * at construction, to the adapter's static long-press handler.
 */
package com.ms.engage.ui.library.fragment.adapter;

import android.view.View;

import com.ms.engage.model.LibraryItemModel;

public final class LibraryItemLongClickListener implements View.OnLongClickListener {
    public final LibraryItemAdapter adapter;
    public final LibraryItemAdapter.LibraryItem item;
    public final LibraryItemModel model;

    public LibraryItemLongClickListener(
        LibraryItemAdapter libraryItemAdapter,
        LibraryItemAdapter.LibraryItem libraryItem,
        LibraryItemModel libraryItemModel) {

        adapter = libraryItemAdapter;
        item = libraryItem;
        model = libraryItemModel;
    }

    @Override
    public final boolean onLongClick(View view) {
        LibraryItemAdapter.onIconLongClick(
            adapter,
            item,
            model,
            view);
        // Returning true consumes the long press, so the view does not also report a click when
        // the touch is released.
        return true;
    }
}
