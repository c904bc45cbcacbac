package com.ms.engage.utils;

/** The app's outlined builder helper. */
public final class StringBuilderFactory {
    private StringBuilderFactory() {
    }

    /** A builder that starts with s. */
    public static StringBuilder startingWith(String s) {
        return new StringBuilder(s);
    }
}
