package androidx.activity.result;

/** The app's outlined substring helper. */
public final class a_2 {
    private a_2() {
    }

    /** What follows the last separator, from offset past it: ("a/b/c", "/", 1) gives "c". */
    public static String b(String s, String separator, int offset) {
        return s.substring(s.lastIndexOf(separator) + offset);
    }
}
