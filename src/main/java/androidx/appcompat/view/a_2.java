package androidx.appcompat.view;

/** The app's outlined helper for a feed's time line. */
public final class a_2 {
    private a_2() {
    }

    /** The time and the platform, as "time . platform". */
    public static String a(String time, String platform) {
        return time + " . " + platform;
    }
}
