/*
 * A list whose rows may be SwipeMenuLayouts, with at most the touched row kept open. A down on a
 * row closes every other open row. The start of a finger-driven scroll closes all of them.
 */
package com.ms.engage.widget.recycler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A list whose rows are SwipeMenuLayouts: a touch on one row, or a scroll of the list, closes
 * the menu open on any other row.
 */
public class SwipeMenuRecyclerView extends EmptyRecyclerView {

    public SwipeMenuRecyclerView(Context context) {
        super(context);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // The row under the finger is spared, so its own swipe or tap handling decides what it
        // does.
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN)
            closeMenus(findChildViewUnder(e.getX(), e.getY()));
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Only a scroll driven by the user's finger closes the menus; settling or programmatic
        // scrolls do not.
        if (state == SCROLL_STATE_DRAGGING)
            closeMenus(null);
    }

    private void closeMenus(View except) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Only open menus are animated closed, and rows of other types are ignored.
            if (child != except && child instanceof SwipeMenuLayout && ((SwipeMenuLayout) child).isMenuOpen())
                ((SwipeMenuLayout) child).smoothCloseMenu();
        }
    }
}
