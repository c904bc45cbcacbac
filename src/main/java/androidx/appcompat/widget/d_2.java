package androidx.appcompat.widget;

/** The app's outlined builder helper. */
public final class d_2 {
    private d_2() {
    }

    /** A builder holding a followed by b. */
    public static StringBuilder c(String a, String b) {
        return new StringBuilder().append(a).append(b);
    }
}
