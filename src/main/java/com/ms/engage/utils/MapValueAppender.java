package com.ms.engage.utils;

import java.util.Map;

/** The app's outlined map helper. */
public final class MapValueAppender {
    private MapValueAppender() {
    }

    /** The builder's text followed by the value under key ("null" when absent). */
    public static String appendValue(Map<?, ?> map, String key, StringBuilder builder) {
        return builder.append(map.get(key)).toString();
    }
}
