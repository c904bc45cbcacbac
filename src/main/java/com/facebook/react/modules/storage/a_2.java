package com.facebook.react.modules.storage;

import android.content.ContentValues;

/** The app's outlined ContentValues helper. */
public final class a_2 {
    private a_2() {
    }

    public static ContentValues a(String key1, String value1, String key2, String value2) {
        ContentValues values = new ContentValues();
        values.put(key1, value1);
        values.put(key2, value2);
        return values;
    }
}
