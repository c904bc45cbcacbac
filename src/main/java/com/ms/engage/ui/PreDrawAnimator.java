/*
 * Slides the rows of a message list into their new places after a change. The caller fills
 * itemIdTopMap with each row's old top, keyed by adapter item id, and registers this listener. At
 * the next pre-draw the listener removes itself, so it runs once. For each visible row it then
 * offsets the row back to its old top and animates it to zero. Finally it clears the map.
 */
package com.ms.engage.ui;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;

import java.util.HashMap;

/**
 * Runs once before the list is drawn after a change: each row that moved slides from its old top
 * (recorded by item id) to its new place.
 */
class PreDrawAnimator implements ViewTreeObserver.OnPreDrawListener {
    final MessageListAdapter adapter;
    /**
     * The observer the listener was added to. It may be dead by the time the frame is drawn.
     */
    final ViewTreeObserver observer;
    final ListView listView;
    /**
     * Keyed by adapter item id, so a row is matched by its item even if its position changed.
     */
    final HashMap<Long, Integer> itemIdTopMap;

    PreDrawAnimator(MessageListAdapter adapter, ViewTreeObserver observer, ListView listView, HashMap<Long, Integer> itemIdTopMap) {
        this.adapter = adapter;
        this.observer = observer;
        this.listView = listView;
        this.itemIdTopMap = itemIdTopMap;
    }

    @Override
    public boolean onPreDraw() {
        // A dead observer can no longer remove listeners, so the list's current observer is used
        // instead.
        if (observer.isAlive())
            observer.removeOnPreDrawListener(this);
        else
            listView.getViewTreeObserver().removeOnPreDrawListener(this);
        int first = listView.getFirstVisiblePosition();
        for (int i = 0; i < listView.getChildCount(); i++) {
            View child = listView.getChildAt(i);
            // A child's adapter position is the first visible position plus its child index.
            Integer startTop = itemIdTopMap.get(adapter.getItemId(first + i));
            int top = child.getTop();
            // Rows with no recorded top, such as newly shown ones, and rows that did not move are
            // left alone.
            if (startTop != null && startTop != top) {
                // For example, an old top of 200 and a new top of 80 give an offset of 120, which
                // eases to 0 over 150 ms.
                child.setTranslationY(startTop - top);
                child.animate().setDuration(150).translationY(0);
            }
        }
        // Emptied so the next change starts from fresh tops.
        itemIdTopMap.clear();
        // True lets this frame draw.
        return true;
    }
}
