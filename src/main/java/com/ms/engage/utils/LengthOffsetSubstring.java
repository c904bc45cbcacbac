package com.ms.engage.utils;

/** The app's outlined substring helper. */
public final class LengthOffsetSubstring {
    private LengthOffsetSubstring() {
    }

    /** s from start to its length plus delta: ("a:b:", -1, 0) gives "a:b". */
    public static String fromStartToLengthPlus(String s, int delta, int start) {
        return s.substring(start, s.length() + delta);
    }
}
