/*
 * Collects a finger-drawn signature. While the finger moves, the current stroke is built as a
 * smoothed path and drawn live over a backing bitmap. When the finger lifts, the path is painted
 * into that bitmap and then reset, so the bitmap holds every finished stroke. onSizeChanged makes
 * the bitmap, getSignatureBitmap lays it over white, and clear erases it and tells the listener.
 */
package com.ms.engage.widget.signaturepad.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A pad to sign on with a finger. Each stroke is drawn into a bitmap as it is made; the
 * signature can be taken as a bitmap on white, or cleared.
 */
public class SignaturePad extends View {

    public interface OnSignedListener {
        void onStartSigning();

        void onSigned();

        void onClear();
    }

    /**
     * One paint serves both the live stroke and the finished ones, so a stroke looks the same
     * before and after the finger lifts.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path stroke = new Path();
    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    /**
     * The previous touch point, used as the control point of the next curve segment.
     */
    private float lastX, lastY;
    /**
     * True until a stroke is finished, and true again after clear.
     */
    private boolean empty = true;
    private OnSignedListener listener;

    public SignaturePad(Context context) {
        this(context, null);
    }

    public SignaturePad(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // 3 dp in pixels, so at density 2.0 the line is 6 px wide.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setOnSignedListener(OnSignedListener listener) {
        this.listener = listener;
    }

    public boolean isEmpty() {
        return empty;
    }

    public void clear() {
        stroke.reset();
        // The bitmap is null until the view first gets a non-zero size.
        if (bitmap != null)
            bitmap.eraseColor(Color.TRANSPARENT);
        empty = true;
        invalidate();
        if (listener != null)
            listener.onClear();
    }

    /**
     * The signature drawn on a white background, as large as the pad.
     */
    public Bitmap getSignatureBitmap() {
        // createBitmap rejects zero sizes, so a pad that has not been laid out yet gives a 1×1
        // white bitmap.
        Bitmap result = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        if (bitmap != null)
            canvas.drawBitmap(bitmap, 0, 0, null);
        return result;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size keeps the old bitmap and canvas.
        if (w <= 0 || h <= 0)
            return;
        // Old strokes are copied at the origin into the new bitmap, so they survive a resize; a
        // smaller size crops their right and bottom parts.
        Bitmap resized = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmapCanvas = new Canvas(resized);
        if (bitmap != null)
            bitmapCanvas.drawBitmap(bitmap, 0, 0, null);
        bitmap = resized;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the gesture while signing.
                getParent().requestDisallowInterceptTouchEvent(true);
                stroke.reset();
                stroke.moveTo(x, y);
                lastX = x;
                lastY = y;
                if (listener != null)
                    listener.onStartSigning();
                break;
            case MotionEvent.ACTION_MOVE:
                // Curves from the last midpoint to the new midpoint, with the previous point as
                // control. For example, last (10,10) and now (20,30) give control (10,10) and end
                // (15,20).
                stroke.quadTo(lastX, lastY, (x + lastX) / 2f, (y + lastY) / 2f);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                // Midpoint smoothing stops half a segment short, so a straight line reaches the
                // lift point.
                stroke.lineTo(x, y);
                if (bitmapCanvas != null)
                    bitmapCanvas.drawPath(stroke, paint);
                // Reset after committing to the bitmap, so onDraw does not draw the stroke twice.
                stroke.reset();
                empty = false;
                if (listener != null)
                    listener.onSigned();
                break;
            default:
                // Other actions, such as cancel, are not handled and do not redraw; an unfinished
                // path stays until the next down.
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null)
            canvas.drawBitmap(bitmap, 0, 0, null);
        // Drawn after the bitmap, so the stroke in progress shows on top.
        canvas.drawPath(stroke, paint);
    }
}
