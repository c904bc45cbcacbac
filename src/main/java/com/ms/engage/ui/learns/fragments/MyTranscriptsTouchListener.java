/*
 * Touch handler that makes the transcripts fragment's filter focusable as soon as its view is
 * touched.
 */
package com.ms.engage.ui.learns.fragments;

import android.view.MotionEvent;
import android.view.View;

public final class MyTranscriptsTouchListener implements View.OnTouchListener {
    public final MyTranscriptsFragment fragment;

    public MyTranscriptsTouchListener(MyTranscriptsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Returning false leaves the touch unconsumed, so the view still receives it after the filter
     * becomes focusable.
     */
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        this.fragment.setFilterFocusable(true);
        return false;
    }
}
