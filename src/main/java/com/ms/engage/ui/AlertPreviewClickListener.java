/*
 * A shared, stateless click listener whose onClick does nothing, so a view given it absorbs taps
 * without reacting.
 */
package com.ms.engage.ui;

import android.view.View;

public final class AlertPreviewClickListener implements View.OnClickListener {
    public static final AlertPreviewClickListener INSTANCE = new AlertPreviewClickListener();

    private AlertPreviewClickListener() {
    }

    @Override
    public final void onClick(View view) {
        // Consumes the click without any further action.
    }
}
