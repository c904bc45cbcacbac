package com.ms.engage.Cache;

import android.content.Context;

import com.ms.engage.utils.PulsePreferencesUtility;

/** Compares the server version stored in the preferences with a given version. */
public final class VersionCompareUtil {

    /**
     * Returns a negative number, zero or a positive number as the stored version (defValue when
     * none is stored) is lower than, equal to or higher than version. Parts are compared as
     * numbers, a missing part counting as 0.
     */
    public static int compareStoredVersion(PulsePreferencesUtility prefs, Context context, String key, String defValue, String version) {
        return compare(prefs.get(context).getString(key, defValue), version);
    }

    static int compare(String v1, String v2) {
        String[] a = v1.split("\\.");
        String[] b = v2.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? parse(a[i]) : 0;
            int y = i < b.length ? parse(b[i]) : 0;
            if (x != y)
                return x < y ? -1 : 1;
        }
        return 0;
    }

    private static int parse(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
