/*
 * Three dots drawn side by side, one fully opaque and the rest faint. A Runnable posted on the
 * view's message queue advances the lit dot every 300 ms while running is true. stopProgress
 * clears the flag and turns every dot faint. The attach and detach callbacks drop the pending step
 * when the view leaves the window and repost it when the view returns, if still running.
 */
package com.ms.engage.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Three dots that light up one after another while progress runs.
 */
public class DottedProgressBar extends View {

    private static final int DOTS = 3;
    private static final long STEP_MS = 300;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 lights no dot; the first step turns it into 0.
     */
    private int active = -1;
    private boolean running;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            // Cycles 0, 1, 2, 0, and so on.
            active = (active + 1) % DOTS;
            invalidate();
            // Reschedules itself only while running, so clearing the flag ends the loop after at
            // most one more step.
            if (running)
                postDelayed(this, STEP_MS);
        }
    };

    public DottedProgressBar(Context context) {
        this(context, null);
    }

    public DottedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
    }

    public void startProgress() {
        // Without this guard, a second start would post a second chain of steps and double the
        // speed.
        if (running)
            return;
        running = true;
        post(step);
    }

    public void stopProgress() {
        running = false;
        removeCallbacks(step);
        active = -1;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (running) {
            // Removing first keeps two chains from running if a step is still queued.
            removeCallbacks(step);
            post(step);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(step);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // E.g. width 120 and height 20 give 40px cells and radius min(40, 20) / 4 = 5, with
        // centres at x = 20, 60 and 100.
        float cell = getWidth() / (float) DOTS;
        float radius = Math.min(cell, getHeight()) / 4f;
        for (int i = 0; i < DOTS; i++) {
            paint.setAlpha(i == active ? 255 : 80);
            canvas.drawCircle(cell * i + cell / 2f, getHeight() / 2f, radius, paint);
        }
    }
}
