/*
 * Sends a list item click to one of two static handlers, passing along the stored string array and
 * all the click arguments. Kind 0 goes to ColleagueWallFragment.onWatchCategoryClick. Any other
 * kind goes to FeedDetailsView.onListItemClick.
 */
package com.ms.engage.ui;

import android.view.View;
import android.widget.AdapterView;

public final class ItemClickDispatcher implements AdapterView.OnItemClickListener {

    public final Object owner;

    public final int kind;
    public final String[] items;

    /**
     * The owner must match the type its kind casts to, or the click throws ClassCastException.
     */
    public ItemClickDispatcher(Object owner, String[] items, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.items = items;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        switch (this.kind) {
            case 0:
                ColleagueWallFragment.onWatchCategoryClick((ColleagueWallFragment) owner, items, adapterView, view, position, id);
                break;
            default:
                FeedDetailsView.onListItemClick((FeedDetailsView) owner, items, adapterView, view, position, id);
                break;
        }
    }
}
