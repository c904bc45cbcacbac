package androidx.appcompat.widget;

import java.util.Map;

/** The app's outlined map helper. */
public final class w_2 {
    private w_2() {
    }

    /** The builder's text, the value under key ("null" when absent) and suffix. */
    public static String d(Map<?, ?> map, String key, StringBuilder builder, String suffix) {
        return builder.append(map.get(key)).append(suffix).toString();
    }
}
