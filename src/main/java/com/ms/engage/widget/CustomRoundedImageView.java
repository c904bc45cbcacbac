/*
 * Image view drawn inside a rounded rectangle with a 6dp corner radius, plus an optional stroke
 * border drawn over the image. Colour and width setters change the border paint and redraw. The
 * border is drawn only when its width is above zero.
 */
package com.ms.engage.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView with rounded corners and a coloured border whose width is given in dp.
 */
public class CustomRoundedImageView extends AppCompatImageView {

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private final RectF rect = new RectF();
    private final float radius;

    public CustomRoundedImageView(Context context) {
        this(context, null);
    }

    public CustomRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 6dp in pixels, fixed at construction; e.g. density 3.0 gives an 18px radius.
        radius = 6 * getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        // A transparent border is invisible until setBorderColor is called, even if a width is
        // set.
        borderPaint.setColor(Color.TRANSPARENT);
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public void setBorderWidth(float widthDp) {
        // Converted to pixels once, e.g. 2dp at density 2.0 gives a 4px stroke.
        borderPaint.setStrokeWidth(widthDp * getResources().getDisplayMetrics().density);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        clip.reset();
        clip.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // The clip applies only to the image drawing, and is restored before the border so the
        // stroke is not clipped.
        int save = canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
        // A stroke is centred on its path, so the rectangle is inset by half the width to keep it
        // inside the view, e.g. 4px width gives a 2px inset.
        float half = borderPaint.getStrokeWidth() / 2f;
        if (half > 0) {
            rect.inset(half, half);
            canvas.drawRoundRect(rect, radius, radius, borderPaint);
        }
    }
}
