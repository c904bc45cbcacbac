package com.google.ads.interactivemedia.v3.internal;

import java.util.Map;

/** The app's outlined map helper (as androidx.appcompat.view.menu.c_2.c). */
public final class A_2 {
    private A_2() {
    }

    /** The builder's text followed by the value under key ("null" when absent). */
    public static String a(Map<?, ?> map, String key, StringBuilder builder) {
        return builder.append(map.get(key)).toString();
    }
}
