/*
 * Extends the empty-aware list with an index bar down its right edge. The bar shows the sections
 * given by an adapter that is a SectionIndexer. draw paints one label per section in equal cells
 * over the view's height. A touch that starts inside the bar is intercepted, and each move maps
 * its y to a section and scrolls that section's first position to the top. Hiding the bar, or an
 * adapter that is not a SectionIndexer, turns both drawing and touch handling off.
 */
package com.ms.engage.widget.recycler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SectionIndexer;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * A list with an index bar of its sections down the right edge; touching a section title there
 * scrolls the list to that section. The sections come from an adapter that is a SectionIndexer.
 */
public class IndexFastScrollRecyclerView extends EmptyRecyclerView {

    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The bar is 20 dp wide at the right edge. Touches with x beyond getWidth() - barWidth count
     * as touches on it.
     */
    private final float barWidth;
    private boolean indexBarVisible = true;
    private boolean touchingBar;

    public IndexFastScrollRecyclerView(Context context) {
        this(context, null);
    }

    public IndexFastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        barWidth = 20 * density;
        text.setColor(Color.GRAY);
        text.setTextSize(10 * density);
        text.setTextAlign(Paint.Align.CENTER);
    }

    public void setIndexBarVisibility(boolean visible) {
        indexBarVisible = visible;
        invalidate();
    }

    /**
     * Returns null when the bar is hidden or the adapter gives no sections. Callers treat that as
     * "no bar".
     */
    private Object[] sections() {
        return indexBarVisible && getAdapter() instanceof SectionIndexer
                ? ((SectionIndexer) getAdapter()).getSections() : null;
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawing after super puts the labels over the list rows.
        super.draw(canvas);
        Object[] sections = sections();
        if (sections == null || sections.length == 0)
            return;
        // Each section gets an equal slice of the height: 26 sections in 520 px give 20 px cells.
        float cell = getHeight() / (float) sections.length;
        float x = getWidth() - barWidth / 2f;
        for (int i = 0; i < sections.length; i++)
            canvas.drawText(String.valueOf(sections[i]), x, cell * i + cell / 2f - (text.descent() + text.ascent()) / 2f, text);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Taking the down event when it lands in the bar keeps the rows and the list scroll from
        // getting this gesture.
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN && sections() != null && e.getX() > getWidth() - barWidth)
            return true;
        return super.onInterceptTouchEvent(e);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        Object[] sections = sections();
        if (sections != null && sections.length > 0) {
            int action = e.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN)
                touchingBar = e.getX() > getWidth() - barWidth;
            if (touchingBar) {
                // Maps y to a section and clamps it so drags above or below the view stay in
                // range. For example, y 250 with 26 sections and height 520 gives 250 * 26 / 520 =
                // 12.5, which becomes section 12.
                int section = Math.max(0, Math.min(sections.length - 1, (int) (e.getY() * sections.length / getHeight())));
                int position = ((SectionIndexer) getAdapter()).getPositionForSection(section);
                // With a linear layout, offset 0 puts the section's first row at the top. Other
                // layouts only make it visible.
                if (getLayoutManager() instanceof LinearLayoutManager)
                    ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, 0);
                else
                    scrollToPosition(position);
                // The flag stays set through the moves and is cleared when the gesture ends.
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                    touchingBar = false;
                return true;
            }
        }
        return super.onTouchEvent(e);
    }
}
