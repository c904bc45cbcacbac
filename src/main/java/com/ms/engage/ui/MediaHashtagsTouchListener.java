/*
 * On every touch, makes the fragment's filter field focusable and then returns false, so the event
 * is not consumed and the view still handles it itself, for example to take focus.
 */
package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

public final class MediaHashtagsTouchListener implements View.OnTouchListener {
    public final MediaHashtagsFragment fragment;

    public MediaHashtagsTouchListener(MediaHashtagsFragment mediaHashtagsFragment) {
        this.fragment = mediaHashtagsFragment;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        this.fragment.setFilterEditFocusable(true);
        return false;
    }
}
