/*
 * Shared single instance of a click listener whose onClick takes no action on the view.
 */
package com.ms.engage.ui;

import android.view.View;

public final class SingleAnswerClickListener implements View.OnClickListener {
    public static final SingleAnswerClickListener INSTANCE = new SingleAnswerClickListener();

    private SingleAnswerClickListener() {}

    @Override
    public final void onClick(View view) {
        int i = SingleAnswerQuestionFragment.defaultValue;
    }
}
