/*
 * Shared listener whose onClick does nothing. The private constructor leaves INSTANCE as its only
 * instance.
 */
package com.ms.engage.ui;

import android.view.View;

public final class WikiCreateClickListener implements View.OnClickListener {

    public static final WikiCreateClickListener INSTANCE = new WikiCreateClickListener();

    private WikiCreateClickListener() {
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
    }
}
