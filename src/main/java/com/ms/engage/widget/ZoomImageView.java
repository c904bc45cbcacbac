/*
 * Zooms and pans an image view by drawing it through a matrix that touch gestures edit. Touches go
 * to Zoom, which feeds a pinch detector and a tap and scroll detector. Pinches and double taps
 * scale the matrix around the finger, and scrolls translate it. Each pinch, zoom and scroll is
 * clamped so the scale stays between 1 and the maximum and the content covers the view. draw
 * applies the matrix to the canvas before the normal drawing, and ZoomableDraweeView reuses Zoom
 * the same way.
 */
package com.ms.engage.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that zooms with a pinch or a double tap, up to its maximum zoom, and pans while
 * zoomed.
 */
public class ZoomImageView extends AppCompatImageView {

    private final Zoom zoom;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        zoom = new Zoom(this);
    }

    public void setMaxZoom(float maxZoom) {
        // Only stored; the current zoom keeps its scale until the next pinch or double tap clamps
        // it.
        zoom.maxScale = maxZoom;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to the zoom handler, which always claims the event.
        return zoom.onTouchEvent(event);
    }

    @Override
    public void draw(Canvas canvas) {
        int save = canvas.save();
        // The whole view, background included, is drawn through the zoom matrix; restoring to the
        // saved count undoes it for later drawing.
        canvas.concat(zoom.matrix);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }

    /**
     * Pinch, double-tap and pan handling of a view drawn through a matrix.
     */
    static class Zoom extends GestureDetector.SimpleOnGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
        final Matrix matrix = new Matrix();
        final View view;
        float maxScale = 3f;
        /**
         * When false, a parent such as a pager is kept from taking touches while the view is
         * zoomed in.
         */
        boolean allowInterceptionWhileZoomed = true;
        /** Whether a single tap clicks the view (views that click on their own leave it off). */
        boolean clickOnTap = true;
        private final ScaleGestureDetector scaleDetector;
        private final GestureDetector gestureDetector;
        private final float[] values = new float[9];

        Zoom(View view) {
            this.view = view;
            scaleDetector = new ScaleGestureDetector(view.getContext(), this);
            gestureDetector = new GestureDetector(view.getContext(), this);
        }

        /**
         * Scaling is always uniform, so the X scale stands for both axes.
         */
        float scale() {
            matrix.getValues(values);
            return values[Matrix.MSCALE_X];
        }

        boolean onTouchEvent(MotionEvent event) {
            // Both detectors see every event, the pinch detector first.
            scaleDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);
            if (view.getParent() != null)
                view.getParent().requestDisallowInterceptTouchEvent(scaleDetector.isInProgress() || (scale() > 1.01f && !allowInterceptionWhileZoomed));
            // Returning true keeps the rest of the gesture coming to this view.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Fires only after the double-tap wait has passed, so a double tap never also clicks.
            return clickOnTap && view.performClick();
        }

        private void scaleBy(float factor, float focusX, float focusY) {
            // Clamps the resulting scale first, then recomputes the factor to reach it: at scale
            // 2.8 with max 3, a pinch factor of 1.2 becomes 3 / 2.8, about 1.07.
            float target = Math.max(1f, Math.min(maxScale, scale() * factor));
            factor = target / scale();
            matrix.postScale(factor, factor, focusX, focusY);
            clamp();
        }

        private void clamp() {
            matrix.getValues(values);
            float s = values[Matrix.MSCALE_X];
            // Allowed translation runs from w - w*s up to 0. A 1000 px wide view at scale 2 may
            // shift between -1000 and 0, so no gap shows at either edge; at scale 1 both limits
            // are 0 and any pan is undone.
            float minX = view.getWidth() - view.getWidth() * s;
            float minY = view.getHeight() - view.getHeight() * s;
            values[Matrix.MTRANS_X] = Math.max(minX, Math.min(0, values[Matrix.MTRANS_X]));
            values[Matrix.MTRANS_Y] = Math.max(minY, Math.min(0, values[Matrix.MTRANS_Y]));
            matrix.setValues(values);
            view.invalidate();
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            scaleBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Claiming the down event is needed for GestureDetector to report the scrolls and taps
            // that follow.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Double tap toggles: when zoomed in it returns to the identity matrix; otherwise it
            // zooms by 2.5, or by the max if lower, centred on the tap.
            if (scale() > 1.01f) {
                matrix.reset();
                view.invalidate();
            } else {
                scaleBy(Math.min(2.5f, maxScale), e.getX(), e.getY());
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Unzoomed, scrolling is left unhandled.
            if (scale() <= 1.01f)
                return false;
            // Scroll distances are old minus new position, so they are negated to move the content
            // with the finger.
            matrix.postTranslate(-distanceX, -distanceY);
            clamp();
            return true;
        }
    }
}
