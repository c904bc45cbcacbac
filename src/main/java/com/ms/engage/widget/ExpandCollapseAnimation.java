/*
 * Animates a view's layout height, recomputed from the elapsed fraction on every frame. For
 * expand, the constructor measures the natural height, sets the height to 0 and makes the view
 * visible. For collapse, it records the current height. Both directions end with WRAP_CONTENT, so
 * later content changes resize the view normally.
 */
package com.ms.engage.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Grows a view from no height to its natural height (type 0), or shrinks it to nothing and then
 * hides it (type 1).
 */
public class ExpandCollapseAnimation extends Animation {

    /**
     * Values for the type argument; other values act as COLLAPSE.
     */
    public static final int EXPAND = 0;
    public static final int COLLAPSE = 1;

    private final View view;
    private final int type;
    private final int fullHeight;

    public ExpandCollapseAnimation(View view, int duration, int type, Activity activity) {
        this.view = view;
        this.type = type;
        setDuration(duration);
        if (type == EXPAND) {
            // A view that is not laid out yet has width 0, so the window's width is used as the
            // limit.
            int width = view.getWidth() > 0 ? view.getWidth()
                    : activity.getWindow().getDecorView().getWidth();
            // AT_MOST width and UNSPECIFIED height give the height the content needs at that
            // width.
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            fullHeight = view.getMeasuredHeight();
            // The height is set to 0 before the view is made visible, so it does not flash at full
            // size before the first frame.
            view.getLayoutParams().height = 0;
            view.setVisibility(View.VISIBLE);
        } else {
            // Collapse starts from the height now on screen, so the view must already be laid out.
            fullHeight = view.getHeight();
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (type == EXPAND) {
            // E.g. fullHeight 200 at t = 0.5 gives 100; at the end, WRAP_CONTENT replaces the
            // fixed measurement.
            params.height = interpolatedTime >= 1f ? ViewGroup.LayoutParams.WRAP_CONTENT
                    : (int) (fullHeight * interpolatedTime);
        } else if (interpolatedTime >= 1f) {
            // The view is hidden before its height is restored, so it never reappears at full
            // size.
            view.setVisibility(View.GONE);
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            // E.g. fullHeight 200 at t = 0.25 gives 150.
            params.height = (int) (fullHeight * (1f - interpolatedTime));
        }
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        // Tells the animation system that this animation changes the view's layout bounds.
        return true;
    }
}
