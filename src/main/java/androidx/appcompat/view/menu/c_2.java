package androidx.appcompat.view.menu;

import java.util.Map;

/** The app's outlined map helper. */
public final class c_2 {
    private c_2() {
    }

    /** The builder's text followed by the value under key ("null" when absent). */
    public static String c(Map<?, ?> map, String key, StringBuilder builder) {
        return builder.append(map.get(key)).toString();
    }
}
