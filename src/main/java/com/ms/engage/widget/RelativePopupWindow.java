/*
 * Places a popup next to an anchor view. Both public showOnAnchor calls go to the private one. It
 * measures the content view with the popup's own width and height and starts from the anchor's
 * top-left corner in its window plus the x and y offsets. It then moves along each axis by the
 * chosen position and, when asked, clamps the result inside the root view before showing.
 * showPopupAtLocation is a separate static path that works in screen coordinates against a
 * caller-given screen size and only chooses between below and above.
 */
package com.ms.engage.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * PopupWindow placed relative to an anchor view: above, below or beside it (vertical position
 * CENTER 0, ABOVE 1, BELOW 2, ALIGN_TOP 3, ALIGN_BOTTOM 4; horizontal position CENTER 0, LEFT 1,
 * RIGHT 2, ALIGN_LEFT 3, ALIGN_RIGHT 4).
 */
public class RelativePopupWindow extends PopupWindow {

    /**
     * Vertical and horizontal codes share values (ABOVE and LEFT are both 1), so the same number
     * means a different thing in vertPos and horizPos.
     */
    public static final int CENTER = 0;
    public static final int ABOVE = 1;
    public static final int BELOW = 2;
    public static final int ALIGN_TOP = 3;
    public static final int ALIGN_BOTTOM = 4;
    public static final int LEFT = 1;
    public static final int RIGHT = 2;
    public static final int ALIGN_LEFT = 3;
    public static final int ALIGN_RIGHT = 4;

    public RelativePopupWindow(Context context) {
        super(context);
    }

    public RelativePopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }

    /**
     * Shows the popup at the given position from the anchor. With fitInScreen it is kept inside
     * the screen.
     */
    public void showOnAnchor(View anchor, int vertPos, int horizPos, boolean fitInScreen) {
        showOnAnchor(anchor, vertPos, horizPos, 0, 0, fitInScreen);
    }

    /** As above, moved further by x and y. */
    public void showOnAnchor(View anchor, int vertPos, int horizPos, int x, int y) {
        // This overload always keeps the popup inside the screen.
        showOnAnchor(anchor, vertPos, horizPos, x, y, true);
    }

    private void showOnAnchor(View anchor, int vertPos, int horizPos, int x, int y, boolean fitInScreen) {
        View content = getContentView();
        // The content is measured on every show so its size is known for ABOVE, LEFT, CENTER and
        // the align cases.
        content.measure(measureSpec(getWidth()), measureSpec(getHeight()));
        int popupWidth = content.getMeasuredWidth();
        int popupHeight = content.getMeasuredHeight();
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int left = location[0] + x;
        int top = location[1] + y;
        // ALIGN_TOP has no case, so the popup's top stays at the anchor's top. Example: anchor top
        // 500 and height 40, popup height 80: ABOVE gives 420, BELOW 540, ALIGN_BOTTOM 460, CENTER
        // 480.
        switch (vertPos) {
            case ABOVE:
                top -= popupHeight;
                break;
            case BELOW:
                top += anchor.getHeight();
                break;
            case ALIGN_BOTTOM:
                top += anchor.getHeight() - popupHeight;
                break;
            case CENTER:
                top += (anchor.getHeight() - popupHeight) / 2;
                break;
        }
        // ALIGN_LEFT likewise keeps the anchor's left edge. With anchor left 100, width 200 and
        // popup width 120, CENTER gives 100 + 40 = 140 and ALIGN_RIGHT gives 180.
        switch (horizPos) {
            case LEFT:
                left -= popupWidth;
                break;
            case RIGHT:
                left += anchor.getWidth();
                break;
            case ALIGN_RIGHT:
                left += anchor.getWidth() - popupWidth;
                break;
            case CENTER:
                left += (anchor.getWidth() - popupWidth) / 2;
                break;
        }
        if (fitInScreen) {
            View root = anchor.getRootView();
            // Clamps to 0..rootWidth - popupWidth; if the popup is wider than the root, the outer
            // max wins and it starts at 0.
            left = Math.max(0, Math.min(left, root.getWidth() - popupWidth));
            top = Math.max(0, Math.min(top, root.getHeight() - popupHeight));
        }
        // Clipping stays on only when fitting; with it off, the popup may reach past the screen
        // edges.
        setClippingEnabled(fitInScreen);
        showAtLocation(anchor, Gravity.NO_GRAVITY, left, top);
    }

    private static int measureSpec(int size) {
        // WRAP_CONTENT and MATCH_PARENT are negative flags rather than sizes, so both are measured
        // unbounded to get the content's natural size; any other value is taken as an exact pixel
        // size.
        return size == ViewGroup.LayoutParams.WRAP_CONTENT || size == ViewGroup.LayoutParams.MATCH_PARENT
                ? View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                : View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }

    /**
     * Shows the popup below the anchor, or above it when there is no room below, kept inside
     * a screen of the given size.
     */
    public static void showPopupAtLocation(Context context, RelativePopupWindow popup, View popupView, View anchor,
                                           int screenWidth, int screenHeight) {
        popupView.measure(measureSpec(popup.getWidth()), measureSpec(popup.getHeight()));
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int popupHeight = popupView.getMeasuredHeight();
        int popupWidth = popupView.getMeasuredWidth();
        // Example: anchor at screen y 1700 with height 100, popup 300 tall, screen 1920. Below is
        // 1800, and 1800 + 300 exceeds 1920, so top becomes 1700 - 300 = 1400; it is floored at 0
        // when there is no room above either.
        int below = location[1] + anchor.getHeight();
        int top = below + popupHeight <= screenHeight ? below : Math.max(0, location[1] - popupHeight);
        // Left starts at the anchor's left edge and is pulled back so the popup's right edge stays
        // on screen.
        int left = Math.max(0, Math.min(location[0], screenWidth - popupWidth));
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, left, top);
    }
}
