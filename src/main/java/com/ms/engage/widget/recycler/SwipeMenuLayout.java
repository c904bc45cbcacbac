/*
 * A row that slides its content left under a horizontal swipe to uncover a menu. The menu is made
 * of the other children, laid out in a row right of the content. onLayout places the content at
 * full width and sums the menu widths, which bound the scroll. onInterceptTouchEvent starts a drag
 * once a move is mostly horizontal and past the touch slop. onTouchEvent then follows the finger
 * and, on release, settles open or closed with an OverScroller animation driven by computeScroll.
 * A down on the visible content of an open row is taken, and its release closes the menu.
 */
package com.ms.engage.widget.recycler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import com.ms.engage.R;

/**
 * A list row whose content (the child smContentView, else the first child) slides left under a
 * horizontal swipe to uncover the menu: the other children, laid out in a row to its right.
 * A tap on the content while the menu is open closes it.
 */
public class SwipeMenuLayout extends FrameLayout {

    /** When true the menu children are as tall as the content. */
    public boolean shouldResizeMenu;

    /**
     * The distance a finger must move before a move counts as a swipe rather than a tap.
     */
    private final int touchSlop;
    private final OverScroller scroller;
    private View content;
    /**
     * The total width of the visible menu children, set on each layout. It is the greatest allowed
     * scroll, and 0 disables swiping.
     */
    private int menuWidth;
    private float downX, downY;
    /**
     * The scroll offset when the finger went down. Drags are measured from it.
     */
    private int downScroll;
    private boolean dragging;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new OverScroller(context);
    }

    /**
     * Closes the menu at once.
     */
    public static void resetMenu(SwipeMenuLayout layout) {
        // Stopping the animation first keeps a running open animation from scrolling the row again
        // after the reset.
        if (layout != null) {
            layout.scroller.forceFinished(true);
            layout.scrollTo(0, 0);
        }
    }

    public boolean isMenuOpen() {
        // Any partly open state counts as open.
        return getScrollX() > 0;
    }

    public void smoothOpenMenu() {
        smoothScrollTo(menuWidth);
    }

    public void smoothCloseMenu() {
        smoothScrollTo(0);
    }

    private void smoothScrollTo(int x) {
        // Animates from the current offset to x over 250 ms. postInvalidateOnAnimation starts the
        // computeScroll loop.
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 250);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        // Applies each animation frame and asks for the next until the scroller finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }

    private View content() {
        View view = findViewById(R.id.smContentView);
        // Uses smContentView only when it is a direct child. Otherwise the first child is the
        // content.
        return view != null && view.getParent() == this ? view : getChildAt(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        content = content();
        if (content == null || !shouldResizeMenu)
            return;
        // Re-measures each visible menu child at its own width but at exactly the content's
        // height.
        int height = MeasureSpec.makeMeasureSpec(content.getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != content && child.getVisibility() != GONE)
                child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY), height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        content = content();
        if (content == null)
            return;
        int width = right - left;
        // The content fills the row width, so the menu starts just past the visible edge.
        content.layout(0, 0, width, content.getMeasuredHeight());
        int x = width;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == content || child.getVisibility() == GONE)
                continue;
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // Two visible 80 px menu children give a menuWidth of 160.
        menuWidth = x - width;
        // Keeps the offset within range when the menu has become narrower.
        if (getScrollX() > menuWidth)
            scrollTo(menuWidth, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downScroll = getScrollX();
                dragging = false;
                scroller.forceFinished(true);
                // A tap on the content of an open row only closes the menu.
                return isMenuOpen() && ev.getX() < getWidth() - getScrollX();
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // Starts a drag only for a move that is more horizontal than vertical and longer
                // than the slop. It also needs a menu to uncover.
                if (menuWidth > 0 && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    // Keeps the list from taking the gesture as a scroll once the row is being
                    // swiped.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
        }
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downScroll = getScrollX();
                // Claiming the down ensures the moves and the up of this gesture reach this
                // method.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // A gesture that reached here through the down, with no child taking it, can also
                // turn into a drag here.
                if (!dragging && menuWidth > 0 && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging)
                    scrollTo(Math.max(0, Math.min(menuWidth, (int) (downScroll - dx))), 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A drag released past half the menu opens it fully; with menuWidth 160 that means
                // beyond 80. Anything else, including a plain tap, closes it.
                if (dragging && getScrollX() > menuWidth / 2)
                    smoothOpenMenu();
                else
                    smoothCloseMenu();
                dragging = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
