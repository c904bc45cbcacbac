/*
 * Draws a copy of a group view over the top of the list: after each normal draw, updateHeader
 * works out which group the first visible row belongs to, rebuilds and lays out that group's view,
 * and shifts it up as the next group's row closes in. The header is only drawn, never added as a
 * child, so the touch handlers hit-test it themselves and turn a tap on it into onHeaderClick. A
 * headerGroup of -1 means no header is shown.
 */
package com.ms.engage.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView that keeps the header of the group on top pinned to the top edge while its
 * children scroll under it, until the next group's header pushes it away. A tap on the pinned
 * header opens or closes that group.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView {

    private View header;
    private int headerGroup = -1;
    private int headerTop;
    private boolean headerTouched;

    public PinnedHeaderExpandableListView(Context context) {
        super(context);
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Rows draw first so the header lands on top of them.
        super.dispatchDraw(canvas);
        updateHeader();
        if (header != null && headerGroup >= 0) {
            // Saving and restoring keeps the shift from reaching any later drawing.
            int save = canvas.save();
            canvas.translate(0, headerTop);
            header.draw(canvas);
            canvas.restoreToCount(save);
        }
    }

    private void updateHeader() {
        ExpandableListAdapter adapter = getExpandableListAdapter();
        int first = getFirstVisiblePosition();
        long packed = getExpandableListPosition(first);
        int group = getPackedPositionGroup(packed);
        // No header when there is no adapter or no row, or when the top row is a group row fully
        // on screen, since that real group row is then visible in place.
        if (adapter == null || getChildCount() == 0 || group < 0 || group >= adapter.getGroupCount()
                || (getPackedPositionType(packed) == PACKED_POSITION_TYPE_GROUP && getChildAt(0).getTop() >= 0)) {
            headerGroup = -1;
            return;
        }
        // The previous header is passed as convertView so the adapter can reuse it.
        header = adapter.getGroupView(group, isGroupExpanded(group), header, this);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Width is fixed to the list's inner width; height is left free so the view reports its
        // natural height.
        header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        header.layout(getPaddingLeft(), 0, getPaddingLeft() + width, header.getMeasuredHeight());
        headerGroup = group;
        headerTop = 0;
        // Example: a header 60 tall and the next group's row at top 40 give headerTop -20, so the
        // header slides up as that row rises; if that row is not among the visible children,
        // getChildAt gives null and the header stays at 0.
        int nextGroupFlat = getFlatListPosition(getPackedPositionForGroup(group + 1));
        View next = nextGroupFlat >= 0 ? getChildAt(nextGroupFlat - first) : null;
        if (next != null && next.getTop() < header.getMeasuredHeight())
            headerTop = next.getTop() - header.getMeasuredHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taking the down here keeps the row under the header from getting it.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && onHeader(ev))
            return true;
        return super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // While a gesture that began on the header lasts, moves are swallowed, and the
                // click fires only if the finger is still on the header at the up.
                headerTouched = onHeader(ev);
                if (headerTouched)
                    return true;
                break;
            case MotionEvent.ACTION_UP:
                if (headerTouched) {
                    headerTouched = false;
                    if (onHeader(ev))
                        onHeaderClick();
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                headerTouched = false;
                break;
            default:
                if (headerTouched)
                    return true;
        }
        return super.onTouchEvent(ev);
    }

    private boolean onHeader(MotionEvent ev) {
        return header != null && headerGroup >= 0 && ev.getY() >= headerTop && ev.getY() < headerTop + header.getHeight();
    }

    /** Opens or closes the group of the pinned header, keeping it at the top. */
    protected void onHeaderClick() {
        int group = headerGroup;
        if (group < 0)
            return;
        if (isGroupExpanded(group))
            collapseGroup(group);
        else
            expandGroup(group);
        setSelectedGroup(group);
    }
}
