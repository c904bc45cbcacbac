/*
 * Touch handler that makes a section learning fragment's filter editable once its view is touched.
 */
package com.ms.engage.ui.learns.fragments;

import android.view.MotionEvent;
import android.view.View;

public final class SectionLearningTouchListener implements View.OnTouchListener {
    public final BaseSectionLearningFragment fragment;

    public SectionLearningTouchListener(BaseSectionLearningFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Returning false lets the touch continue to the view's normal handling after editing is
     * enabled.
     */
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        this.fragment.setFilterEditable(true);
        return false;
    }
}
