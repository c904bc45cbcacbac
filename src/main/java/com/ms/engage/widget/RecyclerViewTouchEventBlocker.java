package com.ms.engage.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView nested in a scrolling list: while a gesture is on it, its parents do not take
 * the touch away, so the inner list scrolls on its own.
 */
public class RecyclerViewTouchEventBlocker extends RecyclerView {

    public RecyclerViewTouchEventBlocker(Context context) {
        super(context);
    }

    public RecyclerViewTouchEventBlocker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(true);
        return super.onInterceptTouchEvent(e);
    }
}
