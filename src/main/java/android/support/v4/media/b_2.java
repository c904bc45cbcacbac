package android.support.v4.media;

/** The app's outlined string helper. */
public final class b_2 {
    private b_2() {
    }

    /** The builder's text followed by s and suffix. */
    public static String a(StringBuilder builder, String s, String suffix) {
        return builder.append(s).append(suffix).toString();
    }
}
