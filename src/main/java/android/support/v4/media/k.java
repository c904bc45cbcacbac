package android.support.v4.media;

/** The app's outlined builder helper. */
public final class k {
    private k() {
    }

    /** A builder that starts with s. */
    public static StringBuilder b(String s) {
        return new StringBuilder(s);
    }
}
