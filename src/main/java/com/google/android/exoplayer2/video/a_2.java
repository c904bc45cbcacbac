package com.google.android.exoplayer2.video;

/** The app's outlined VideoListener defaults, which do nothing. */
public final class a_2 {
    private a_2() {
    }

    public static void a(VideoListener listener) {
    }

    public static void b(VideoListener listener, int width, int height) {
    }

    public static void c(VideoListener listener, int width, int height, int unappliedRotationDegrees,
            float pixelWidthHeightRatio) {
    }
}
