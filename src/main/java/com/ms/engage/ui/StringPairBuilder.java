package com.ms.engage.ui;

/** The app's outlined builder helper. */
public final class StringPairBuilder {
    private StringPairBuilder() {
    }

    /** A builder holding a followed by b. */
    public static StringBuilder startingWith(String a, String b) {
        return new StringBuilder().append(a).append(b);
    }
}
