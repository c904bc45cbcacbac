package com.amazonaws.util;

/** The app's outlined substring helper. */
public final class a_2 {
    private a_2() {
    }

    /** s from start to its length plus delta: ("a:b:", -1, 0) gives "a:b". */
    public static String a(String s, int delta, int start) {
        return s.substring(start, s.length() + delta);
    }
}
