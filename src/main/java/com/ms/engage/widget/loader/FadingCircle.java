/*
 * Draws a spinner as twelve dots around the centre of its bounds, with alpha fading behind a
 * leading dot. The drawable level picks the leading dot, so anything that steps the level from 0
 * to 10000 moves it round, and onLevelChange redraws on each step. setAlpha scales every dot's
 * alpha on top of that fade.
 */
package com.ms.engage.widget.loader;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Loading indicator: twelve dots on a circle, the brightest one running round. A ProgressBar
 * animates it through the drawable level when it is its indeterminate drawable.
 */
public class FadingCircle extends Drawable {

    private static final int DOTS = 12;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int alpha = 255;

    public FadingCircle() {
        paint.setColor(Color.WHITE);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float radius = Math.min(b.width(), b.height()) / 2f;
        // Each dot's radius is a sixth of the circle's radius, and the dot's centre sits one dot
        // radius inside the rim so the dot is not clipped.
        float dot = radius / 6f;
        // Maps the level range 0..10000 onto 0..11; dividing by 10001 keeps level 10000 from
        // giving 12. Example: level 5000 gives 60000 / 10001 = 5.
        int head = getLevel() * DOTS / 10001;
        int save = canvas.save();
        canvas.translate(b.exactCenterX(), b.exactCenterY());
        for (int i = 0; i < DOTS; i++) {
            // How many steps dot i lags behind the head, 0..11; adding DOTS keeps the remainder
            // non-negative.
            int age = (head - i + DOTS) % DOTS;
            // Example at full alpha: age 0 gives 255, and age 11 gives 255 - 233 = 22.
            paint.setAlpha((255 - age * 255 / DOTS) * alpha / 255);
            canvas.drawCircle(0, -(radius - dot), dot, paint);
            // Rotating the canvas after each dot lets every dot be drawn at the same twelve
            // o'clock point.
            canvas.rotate(360f / DOTS);
        }
        canvas.restoreToCount(save);
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
