/*
 * Passes each touch to the fragment's static search-touch handler and returns false, so the event
 * is not consumed and the view's own handling still runs.
 */
package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

public final class SelectHashtagTouchListener implements View.OnTouchListener {
    public final SelectHastagFragment fragment;

    public SelectHashtagTouchListener(SelectHastagFragment selectHastagFragment) {
        this.fragment = selectHastagFragment;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        SelectHastagFragment.onSearchTouch(this.fragment, view, motionEvent);
        return false;
    }
}
