package com.ms.engage.ui;

import java.util.Map;

/** The app's outlined map helper. */
public final class MapValueSuffixAppender {
    private MapValueSuffixAppender() {
    }

    /** The builder's text, the value under key ("null" when absent) and suffix. */
    public static String appendValueWithSuffix(Map<?, ?> map, String key, StringBuilder builder, String suffix) {
        return builder.append(map.get(key)).append(suffix).toString();
    }
}
