/*
 * Draws a 0 to 100 progress line broken by its percentage label: setProgress clamps the value and
 * asks for a redraw, onMeasure makes the height one line of label text plus padding, and onDraw
 * lays the reached line, the label and the unreached line across the width.
 */
package com.ms.engage.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A horizontal progress bar (0 to 100) with the percentage written where the bar ends.
 */
public class NumberProgressBar extends View {

    private final Paint reached = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreached = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke widths are given in dp and the text size in sp, and both are turned into pixels
        // here.
        float density = getResources().getDisplayMetrics().density;
        reached.setColor(Color.rgb(0x3F, 0x51, 0xB5));
        reached.setStrokeWidth(3 * density);
        unreached.setColor(Color.LTGRAY);
        unreached.setStrokeWidth(2 * density);
        text.setColor(reached.getColor());
        text.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
    }

    public void setProgress(int progress) {
        // Values outside the range are clamped, so 150 shows as 100% and -5 as 0%.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (text.getFontSpacing() + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String label = progress + "%";
        float labelWidth = text.measureText(label);
        float gap = labelWidth / 4f;
        float left = getPaddingLeft();
        // The label and a gap of a quarter of its width on each side are taken out first. Example:
        // width 400, no padding, label 40 wide: gap 10, bar 340; at 50% the line ends at 170, the
        // label starts at 180 and the grey line runs from 230 to 400.
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - labelWidth - 2 * gap;
        float end = left + width * progress / 100f;
        float y = getHeight() / 2f;
        if (progress > 0)
            canvas.drawLine(left, y, end, y, reached);
        // Ascent is negative, so subtracting half of descent plus ascent centres the text on the
        // line.
        canvas.drawText(label, end + gap, y - (text.descent() + text.ascent()) / 2f, text);
        float restStart = end + labelWidth + 2 * gap;
        if (restStart < getWidth() - getPaddingRight())
            canvas.drawLine(restStart, y, getWidth() - getPaddingRight(), y, unreached);
    }
}
