package com.ms.engage.widget.swipeexpandablelistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons of one row's swipe menu, and the view type of that row.
 */
public class SwipeMenu {

    private final Context context;
    private final List<SwipeMenuItem> items = new ArrayList<>();
    private final int viewType;

    SwipeMenu(Context context, int viewType) {
        this.context = context;
        this.viewType = viewType;
    }

    public Context getContext() {
        return context;
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    List<SwipeMenuItem> getMenuItems() {
        return items;
    }

    /** The item whose position is the given one. */
    public SwipeMenuItem getMenuItemById(int position) {
        for (SwipeMenuItem item : items) {
            if (item.getPosition() == position)
                return item;
        }
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public int getViewType() {
        return viewType;
    }
}
