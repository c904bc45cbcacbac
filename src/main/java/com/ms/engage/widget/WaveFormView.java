package com.ms.engage.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the recent loudness of the playing audio as bars that move in from the right, one bar
 * per amplitude sample.
 */
public class WaveFormView extends View {

    private static final float MAX_AMPLITUDE = 32767f;
    private static final int BARS = 40;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] levels = new float[BARS];
    private int next;

    public WaveFormView(Context context) {
        this(context, null);
    }

    public WaveFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setWaveColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /**
     * Adds one sample. A sample taken while nothing is heard (speaking false) is drawn flat.
     */
    public void updateAmplitude(float amplitude, boolean speaking) {
        levels[next] = speaking ? Math.min(1f, Math.abs(amplitude) / MAX_AMPLITUDE) : 0f;
        next = (next + 1) % BARS;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = getWidth() / (float) BARS;
        float mid = getHeight() / 2f;
        paint.setStrokeWidth(step / 2f);
        for (int i = 0; i < BARS; i++) {
            float level = levels[(next + i) % BARS];
            float half = Math.max(paint.getStrokeWidth() / 2f, level * mid);
            float x = step * i + step / 2f;
            canvas.drawLine(x, mid - half, x, mid + half, paint);
        }
    }
}
