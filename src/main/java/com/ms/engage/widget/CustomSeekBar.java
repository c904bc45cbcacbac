/*
 * A seek bar that exposes its thumb drawable and re-runs size handling whenever the thumb is
 * replaced, so a newly set thumb is placed for the view's current size.
 */
package com.ms.engage.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

public class CustomSeekBar extends androidx.appcompat.widget.AppCompatSeekBar {

    public CustomSeekBar(Context context) {
        super(context);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public Drawable getSeekBarThumb() {
        return super.getThumb();
    }

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        // Passing the current width and height as both the new and the old size makes the base
        // class recompute the thumb's bounds for the present view size; before the first layout
        // both values are zero.
        super.onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
    }
}
