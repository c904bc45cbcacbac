package androidx.camera.core.impl;

/** The app's outlined string helper. */
public final class G_2 {
    private G_2() {
    }

    public static String a(String prefix, long value) {
        return prefix + value;
    }
}
