package androidx.camera.camera2.internal;

/** The app's outlined enum helper: enum values are kept as their ordinal plus one. */
public final class H_2 {
    private H_2() {
    }

    /** The ordinal of a value kept as ordinal plus one. */
    public static int b(int value) {
        return value - 1;
    }
}
