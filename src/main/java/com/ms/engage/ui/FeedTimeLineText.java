package com.ms.engage.ui;

/** The app's outlined helper for a feed's time line. */
public final class FeedTimeLineText {
    private FeedTimeLineText() {
    }

    /** The time and the platform, as "time . platform". */
    public static String joinTimeAndPlatform(String time, String platform) {
        return time + " . " + platform;
    }
}
