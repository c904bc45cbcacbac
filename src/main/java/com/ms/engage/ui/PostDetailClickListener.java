package com.ms.engage.ui;

import android.view.View;

public final class PostDetailClickListener implements View.OnClickListener {
    public final int mode;
    public final NewReaderPostDetailActivity activity;

    public PostDetailClickListener(NewReaderPostDetailActivity readerPostDetailActivity, int i) {
        this.mode = i;
        this.activity = readerPostDetailActivity;
    }

    @Override
    public final void onClick(View view) {
        // Mode 0 goes to onPrimaryClick; every other value, negatives included, goes to
        // onSecondaryClick.
        if (this.mode != 0) {
            NewReaderPostDetailActivity.onSecondaryClick(this.activity, view);
        } else {
            NewReaderPostDetailActivity.onPrimaryClick(this.activity, view);
        }
    }
}
