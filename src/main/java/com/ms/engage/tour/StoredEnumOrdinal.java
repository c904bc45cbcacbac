package com.ms.engage.tour;

/** The app's outlined enum helper: enum values are kept as their ordinal plus one. */
public final class StoredEnumOrdinal {
    private StoredEnumOrdinal() {
    }

    /** The ordinal of a value kept as ordinal plus one. */
    public static int ordinalOf(int value) {
        return value - 1;
    }
}
