/*
 * Rating bar built on the AppCompat rating bar, adding only a second method name for setting its
 * change listener.
 */
package com.ms.engage.widget.maratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

import androidx.appcompat.widget.AppCompatRatingBar;

/**
 * The course rating stars.
 */
public class MaRatingBar extends AppCompatRatingBar {

    public MaRatingBar(Context context) {
        super(context);
    }

    public MaRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Either method name replaces any listener set earlier.
     */
    public void setOnRatingChangeListener(RatingBar.OnRatingBarChangeListener listener) {
        setOnRatingBarChangeListener(listener);
    }
}
