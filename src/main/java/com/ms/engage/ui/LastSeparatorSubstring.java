package com.ms.engage.ui;

/** The app's outlined substring helper. */
public final class LastSeparatorSubstring {
    private LastSeparatorSubstring() {
    }

    /** What follows the last separator, from offset past it: ("a/b/c", "/", 1) gives "c". */
    public static String afterLast(String s, String separator, int offset) {
        return s.substring(s.lastIndexOf(separator) + offset);
    }
}
