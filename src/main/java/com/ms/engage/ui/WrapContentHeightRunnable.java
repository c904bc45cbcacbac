package com.ms.engage.ui;

import android.view.ViewGroup;
import android.widget.TextView;

/** The app's runnable that lays a text view out again at its wrapped height (kind 5). */
public final class WrapContentHeightRunnable implements Runnable {
    private final TextView textView;

    public WrapContentHeightRunnable(TextView textView, int kind) {
        this.textView = textView;
    }

    @Override
    public void run() {
        ViewGroup.LayoutParams params = textView.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        textView.setLayoutParams(params);
        textView.postInvalidate();
    }
}
