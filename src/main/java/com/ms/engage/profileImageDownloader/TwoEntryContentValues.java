/*
 * Builds a ContentValues that holds two string entries.
 */
package com.ms.engage.profileImageDownloader;

import android.content.ContentValues;

/** The app's outlined ContentValues helper. */
public final class TwoEntryContentValues {
    private TwoEntryContentValues() {
    }

    public static ContentValues create(String key1, String value1, String key2, String value2) {
        ContentValues values = new ContentValues();
        // If both keys are equal, the second put overwrites the first and only one entry remains.
        values.put(key1, value1);
        values.put(key2, value2);
        return values;
    }
}
