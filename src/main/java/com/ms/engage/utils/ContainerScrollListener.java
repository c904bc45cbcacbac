/*
 * On each scroll of the enclosing NestedScrollView, measures what fraction of the container's area
 * is visible on screen and, above 55%, scrolls the container one pixel horizontally.
 */
package com.ms.engage.utils;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

import androidx.core.widget.NestedScrollView;

import im.ene.toro.widget.Container;

class ContainerScrollListener implements NestedScrollView.OnScrollChangeListener {
    final Container container;

    ContainerScrollListener(Container container) {
        this.container = container;
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        Rect drawingRect = new Rect();
        container.getDrawingRect(drawingRect);

        int actualSize = drawingRect.width() * drawingRect.height();

        Rect currentRect = new Rect();

        float ratio = 0.0f;
        // A container that is not visible, or has zero drawing area, keeps the ratio at 0 and
        // avoids a divide by zero; e.g. 1000x250 visible of 1000x400 gives 0.625, which passes the
        // check.
        if (container.getGlobalVisibleRect(currentRect, new Point()) && actualSize > 0) {
            int currentSize = currentRect.height() * currentRect.width();
            ratio = ((float) currentSize) / (float) actualSize;
        }

        Log.d("", "onScrollChange: " + ratio);

        if (ratio > 0.55) {
            container.scrollBy(1, 0);
        }
    }
}
