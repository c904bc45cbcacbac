/*
 * Touch handler that turns on the hashtag details fragment's filter as soon as its view is
 * touched.
 */
package com.ms.engage.ui.hashtag.fragment;

import android.view.MotionEvent;
import android.view.View;

public final class HashTagsDetailsTouchListener implements View.OnTouchListener {
    public final HashTagsDetailsFragment fragment;

    public HashTagsDetailsTouchListener(HashTagsDetailsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Returning false leaves the touch unconsumed, so the view still handles it normally after the
     * filter is enabled.
     */
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        this.fragment.setFilterEnabled(true);
        return false;
    }
}
