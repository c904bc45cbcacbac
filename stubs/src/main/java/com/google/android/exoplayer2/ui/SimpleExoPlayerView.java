package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;

/** Stand-in for ExoPlayer's SimpleExoPlayerView, removed before 2.14.2: the served PlayerView. */
public class SimpleExoPlayerView extends PlayerView {
    public SimpleExoPlayerView(Context context) {
        super(context);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
