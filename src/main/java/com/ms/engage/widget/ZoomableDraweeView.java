package com.ms.engage.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Fresco image view that zooms with a pinch or a double tap and pans while zoomed. Unless
 * allowed, a parent (such as a pager) cannot take the touch while the image is zoomed.
 */
public class ZoomableDraweeView extends SimpleDraweeView {

    private ZoomImageView.Zoom zoom;

    public ZoomableDraweeView(Context context) {
        super(context);
        init();
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        zoom = new ZoomImageView.Zoom(this);
        zoom.clickOnTap = false;
    }

    public void setAllowTouchInterceptionWhileZoomed(boolean allow) {
        zoom.allowInterceptionWhileZoomed = allow;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The drawee's own handling (tap to retry, clicks) runs as well.
        super.onTouchEvent(event);
        return zoom.onTouchEvent(event);
    }

    @Override
    public void draw(Canvas canvas) {
        int save = canvas.save();
        if (zoom != null)
            canvas.concat(zoom.matrix);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}
