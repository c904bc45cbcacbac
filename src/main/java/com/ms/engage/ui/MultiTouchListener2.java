/*
 * Routes a touch by type to the compose screen, the reader post detail screen or the certificates
 * fragment.
 */
package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

import com.ms.engage.ui.learns.fragments.MyCertificatesFragment;

public final class MultiTouchListener2 implements View.OnTouchListener {
    public final Object target;
    public final int type;

    public MultiTouchListener2(Object obj, int i) {
        this.type = i;
        this.target = obj;
    }

    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.type) {
            case 0:
                // Only this case can consume the touch, by returning the handler's result.
                return MAComposeScreen.handleComposeTouch((MAComposeScreen) this.target, view, motionEvent);
            case 1:
                NewReaderPostDetailActivity.onPopupTouchDismiss((NewReaderPostDetailActivity) this.target, view, motionEvent);
                return false;
            default:
                ((MyCertificatesFragment) this.target).setSearchFocusable(true);
                return false;
        }
    }
}
