package com.ms.engage.ui;

/** The app's outlined string helper. */
public final class PrefixedLongText {
    private PrefixedLongText() {
    }

    public static String withPrefix(String prefix, long value) {
        return prefix + value;
    }
}
