package com.ms.engage.ui;

/** The app's outlined string helper. */
public final class BuilderSuffixAppender {
    private BuilderSuffixAppender() {
    }

    /** The builder's text followed by s and suffix. */
    public static String appendWithSuffix(StringBuilder builder, String s, String suffix) {
        return builder.append(s).append(suffix).toString();
    }
}
