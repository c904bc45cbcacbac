package com.ms.engage.ui;

import android.view.View;

public final class PostDetailClickListener implements View.OnClickListener {
    public final int mode;
    public final NewReaderPostDetailActivity activity;

    public PostDetailClickListener(NewReaderPostDetailActivity readerPostDetailActivity, int mode) {
        this.mode = mode;
        this.activity = readerPostDetailActivity;
    }

    @Override
    public final void onClick(View view) {
        // Mode 0 goes to the activity's click handler (the confirm button); every other value,
        // negatives included, dismisses the dialog.
        if (this.mode != 0) {
            NewReaderPostDetailActivity.dismissDialog(this.activity, view);
        } else {
            this.activity.onClick(view);
        }
    }
}
