/*
 * Static methods with empty bodies, one per VideoListener callback, each taking the listener as an
 * extra first argument; calling any of them has no effect.
 */
package com.ms.engage.ui;

import com.google.android.exoplayer2.video.VideoListener;

/** The app's outlined VideoListener defaults, which do nothing. */
public final class VideoListenerDefaults {
    private VideoListenerDefaults() {
    }

    public static void onRenderedFirstFrame(VideoListener listener) {
    }

    public static void onSurfaceSizeChanged(VideoListener listener, int width, int height) {
    }

    public static void onVideoSizeChanged(VideoListener listener, int width, int height, int unappliedRotationDegrees,
            float pixelWidthHeightRatio) {
    }
}
