/*
 * Dispatches touches to one of three screens by a kind code: 0 goes to the feed details touch
 * handler, 1 shows the GIF list's filter cursor, and any other value dismisses the compose
 * screen's popup when the touch lands outside it.
 */
package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

public final class MultiTouchListener implements View.OnTouchListener {
    public final int kind;
    public final Object target;

    public MultiTouchListener(EngageBaseActivity activity, int kind) {
        this.kind = kind;
        this.target = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return switch (kind) {
            case 0 -> {
                FeedDetailsView.handleViewTouch((FeedDetailsView) target, v, event);
                yield false;
            }
            case 1 -> {
                ((GifListActivity) target).updateFilterCursorVisibility(true);
                yield false;
            }
            default -> {
                MAComposeScreen s = (MAComposeScreen) target;
                // Only ACTION_OUTSIDE is consumed here; every other event returns false so normal
                // touch handling continues.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    s.popupWindow.dismiss();
                    yield true;
                }
                yield false;
            }
        };
    }
}
