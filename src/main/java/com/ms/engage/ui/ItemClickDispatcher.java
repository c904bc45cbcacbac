package com.ms.engage.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * Routes item clicks to a static handler chosen by kind. 0 goes to ColleagueWallFragment, and any
 * other value goes to FeedDetailsView. The owner must match that type, or the cast throws.
 */
public final class ItemClickDispatcher implements AdapterView.OnItemClickListener {

    public final Object owner;

    public final int kind;
    public final String[] items;

    public ItemClickDispatcher(Object obj, String[] strArr, int i5) {
        this.kind = i5;
        this.owner = obj;
        this.items = strArr;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int i5, long j4) {
        String[] strArr = this.items;
        Object obj = this.owner;
        switch (this.kind) {
            case 0:
                ColleagueWallFragment.onWatchCategoryClick((ColleagueWallFragment) obj, strArr, adapterView, view, i5, j4);
                break;
            default:
                FeedDetailsView.onListItemClick((FeedDetailsView) obj, strArr, adapterView, view, i5, j4);
                break;
        }
    }
}
