/*
 * Makes room for a title bar above each row that starts a new section and draws the title there.
 * It also pins the title of the section at the top of the list, which the next section's title
 * pushes up as it arrives. Sections come from the HeaderAdapter: a row starts one when its title
 * is non-null and differs from the previous row's. getItemOffsets reserves the space, and
 * onDrawOver paints the titles over the rows.
 */
package com.ms.engage.widget.recycler;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a section title above the first row of each section, and keeps the title of the
 * section at the top of the list pinned there until the next title pushes it up.
 */
public class StickyHeadersItemDecoration extends RecyclerView.ItemDecoration {

    /** Gives the section title of each adapter position; null where there is none. */
    public interface HeaderAdapter {
        String getHeaderText(int position);
    }

    private final HeaderAdapter headers;
    private final Paint background = new Paint();
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The title bar is 28 dp tall, rounded to whole pixels. The text is inset 16 dp from the left
     * padding.
     */
    private final int height;
    private final int padding;

    StickyHeadersItemDecoration(RecyclerView recyclerView, HeaderAdapter headers) {
        this.headers = headers;
        float density = recyclerView.getResources().getDisplayMetrics().density;
        height = Math.round(28 * density);
        padding = Math.round(16 * density);
        background.setColor(Color.rgb(0xEE, 0xEE, 0xEE));
        text.setColor(Color.DKGRAY);
        text.setFakeBoldText(true);
        text.setTextSize(14 * density);
    }

    private boolean startsSection(int position) {
        String header = headers.getHeaderText(position);
        // For the titles "A", "A", "B", only positions 0 and 2 start sections. Rows with a null
        // title never start one.
        return header != null && (position == 0 || !header.equals(headers.getHeaderText(position - 1)));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Only rows that start a section get the title height of space above them.
        outRect.set(0, position != RecyclerView.NO_POSITION && startsSection(position) ? height : 0, 0, 0);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildCount() == 0)
            return;
        View first = parent.getChildAt(0);
        int firstPosition = parent.getChildAdapterPosition(first);
        if (firstPosition == RecyclerView.NO_POSITION)
            return;
        // The first visible row draws its own title only when that title fits wholly below the top
        // edge. Otherwise the pinned title stands in for it.
        boolean firstTitleShown = startsSection(firstPosition) && first.getTop() - height >= 0;
        int pinnedBottom = height;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Skips rows that start no section, and skips the first row when its title is covered
            // by the pinned one.
            if (position == RecyclerView.NO_POSITION || !startsSection(position) || (i == 0 && !firstTitleShown))
                continue;
            int top = child.getTop() - height;
            drawHeader(canvas, parent, headers.getHeaderText(position), top);
            // The nearest title below the first row limits how low the pinned title may sit.
            if (i > 0)
                pinnedBottom = Math.min(pinnedBottom, top);
        }
        String pinned = headers.getHeaderText(firstPosition);
        if (!firstTitleShown && pinned != null)
            drawHeader(canvas, parent, pinned, Math.min(0, pinnedBottom - height));
    }

    private void drawHeader(Canvas canvas, RecyclerView parent, String title, int top) {
        canvas.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + height, background);
        // Subtracting half of descent + ascent centres the text vertically in the bar.
        float y = top + height / 2f - (text.descent() + text.ascent()) / 2f;
        canvas.drawText(title, parent.getPaddingLeft() + padding, y, text);
    }
}
