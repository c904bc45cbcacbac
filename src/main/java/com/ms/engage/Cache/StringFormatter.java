/*
 * Compares a version against the stored one and formats strings from part of an argument array.
 * compareCachedVersion, compareStoredVersion and compareVersions each pass their arguments
 * unchanged to compareVersion, which passes them to VersionCompareUtil.compareStoredVersion, so
 * all four return the same result.
 */
package com.ms.engage.Cache;

import android.content.Context;

import com.ms.engage.utils.PulsePreferencesUtility;

import java.util.Arrays;

/** Version comparisons against the stored server version, and String.format over an argument array. */
public final class StringFormatter {

    public static int compareVersion(PulsePreferencesUtility prefs, Context context, String key, String defValue, String version) {
        return VersionCompareUtil.compareStoredVersion(prefs, context, key, defValue, version);
    }

    public static int compareCachedVersion(PulsePreferencesUtility prefs, Context context, String key, String defValue, String version) {
        return compareVersion(prefs, context, key, defValue, version);
    }

    public static int compareStoredVersion(PulsePreferencesUtility prefs, Context context, String key, String defValue, String version) {
        return compareVersion(prefs, context, key, defValue, version);
    }

    public static int compareVersions(PulsePreferencesUtility prefs, Context context, String key, String defValue, String version) {
        return compareVersion(prefs, context, key, defValue, version);
    }

    /**
     * Only the first count elements are used as format arguments: with five args and count 2, just
     * args[0] and args[1] are used. A count larger than the array pads with nulls, and a negative
     * count throws.
     */
    public static String format(Object[] args, int count, String format, String label) {
        return String.format(format, Arrays.copyOf(args, count));
    }
}
