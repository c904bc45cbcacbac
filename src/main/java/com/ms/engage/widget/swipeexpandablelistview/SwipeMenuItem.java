/*
 * A centred text button with 4 dp padding, whose icon is the first character of a string drawn in
 * an icon font above the title. The icon is rebuilt whenever the icon string or the title colour
 * changes, so it always takes the current text colour whatever order the setters run in.
 */
package com.ms.engage.widget.swipeexpandablelistview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import com.ms.engage.R;
import com.ms.engage.widget.FontDrawable;

/**
 * One button of a swipe menu: a Font Awesome icon over a title. Its position identifies it in
 * its menu.
 */
public class SwipeMenuItem extends AppCompatTextView {

    /**
     * Reported to the menu-click listener as the item's index and matched by SwipeMenu's lookup.
     */
    private int position;
    private String icon;

    public SwipeMenuItem(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // 4 dp in whole pixels, so density 2.75 gives 11 px.
        int padding = Math.round(4 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setCompoundDrawablePadding(padding);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /** The glyph of the icon, in the regular Font Awesome style. */
    public void setIcon(String icon) {
        this.icon = icon;
        applyIcon();
    }

    public void setTitle(int titleResId) {
        setText(titleResId);
    }

    public void setTitleColor(int color) {
        setTextColor(color);
        // The icon is drawn in the text colour, so it has to be rebuilt to follow it.
        applyIcon();
    }

    public void setTitleSize(int sizeSp) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
    }

    private void applyIcon() {
        // A null or empty icon removes any drawable shown before.
        if (icon == null || icon.isEmpty()) {
            setCompoundDrawables(null, null, null, null);
            return;
        }
        // Only the first character is drawn, 22 dp in size, in the text colour current at this
        // call.
        FontDrawable drawable = new FontDrawable.Builder(getContext(), icon.charAt(0),
                ResourcesCompat.getFont(getContext(), R.font.fa_regular_400))
                .setColor(getCurrentTextColor())
                .setSizeDp(22)
                .build();
        setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    }
}
