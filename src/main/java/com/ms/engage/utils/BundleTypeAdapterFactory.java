/*
 * Registers with Gson a type adapter for Bundle and any subclass of it. On write, each key becomes
 * a JSON field, and writeValue picks each value's JSON form from its runtime class, recursing into
 * nested bundles and lists. On read, each JSON object is rebuilt as one Bundle, and the next
 * token's type chooses the put method, recursing for nested objects. Both sides turn null into a
 * JSON null and back.
 */
package com.ms.engage.utils;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lets Gson write a Bundle as a JSON object and read it back (the stored custom landing page).
 * Strings, booleans, numbers, nested bundles and string lists survive the round trip; whole
 * numbers come back as int when they fit, else as long.
 */
public class BundleTypeAdapterFactory implements TypeAdapterFactory {

    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // Returning null tells Gson this factory does not handle the type, so Gson tries its other
        // adapters.
        if (!Bundle.class.isAssignableFrom(type.getRawType()))
            return null;
        return (TypeAdapter<T>) new TypeAdapter<Bundle>() {
            @Override
            public void write(JsonWriter out, Bundle bundle) throws IOException {
                if (bundle == null) {
                    out.nullValue();
                    return;
                }
                out.beginObject();
                for (String key : bundle.keySet()) {
                    out.name(key);
                    // bundle.get returns the value untyped, so writeValue has to choose the JSON
                    // form from the value's class.
                    writeValue(out, bundle.get(key));
                }
                out.endObject();
            }

            private void writeValue(JsonWriter out, Object value) throws IOException {
                if (value == null) {
                    out.nullValue();
                } else if (value instanceof Bundle) {
                    write(out, (Bundle) value);
                } else if (value instanceof Boolean) {
                    out.value((Boolean) value);
                } else if (value instanceof Number) {
                    out.value((Number) value);
                } else if (value instanceof String[]) {
                    out.beginArray();
                    for (String s : (String[]) value)
                        out.value(s);
                    out.endArray();
                } else if (value instanceof List) {
                    out.beginArray();
                    for (Object o : (List<?>) value)
                        writeValue(out, o);
                    out.endArray();
                } else {
                    // Any other type, such as a Character, is written as its toString() text and
                    // is read back as a String.
                    out.value(value.toString());
                }
            }

            @Override
            public Bundle read(JsonReader in) throws IOException {
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    return null;
                }
                Bundle bundle = new Bundle();
                in.beginObject();
                while (in.hasNext()) {
                    String key = in.nextName();
                    switch (in.peek()) {
                        case NULL:
                            in.nextNull();
                            // A JSON null keeps its key with a null String value, so the key is
                            // still present after the round trip.
                            bundle.putString(key, null);
                            break;
                        case BOOLEAN:
                            bundle.putBoolean(key, in.nextBoolean());
                            break;
                        case NUMBER:
                            // nextString gives the literal text of the number, so putNumber can
                            // choose int, long or double without rounding through a double first.
                            putNumber(bundle, key, in.nextString());
                            break;
                        case BEGIN_OBJECT:
                            bundle.putBundle(key, read(in));
                            break;
                        case BEGIN_ARRAY:
                            ArrayList<String> list = new ArrayList<>();
                            in.beginArray();
                            while (in.hasNext()) {
                                if (in.peek() == JsonToken.NULL) {
                                    in.nextNull();
                                    list.add(null);
                                } else {
                                    list.add(in.nextString());
                                }
                            }
                            in.endArray();
                            bundle.putStringArrayList(key, list);
                            break;
                        // This branch takes string tokens.
                        default:
                            bundle.putString(key, in.nextString());
                    }
                }
                in.endObject();
                return bundle;
            }

            private void putNumber(Bundle bundle, String key, String number) {
                try {
                    // For example, "42" fits and becomes int 42; "3000000000" is above
                    // Integer.MAX_VALUE and becomes a long; "1.5" fails parseLong and is stored as
                    // double 1.5. A long that was saved but fits in an int comes back as an int.
                    long l = Long.parseLong(number);
                    if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE)
                        bundle.putInt(key, (int) l);
                    else
                        bundle.putLong(key, l);
                } catch (NumberFormatException e) {
                    bundle.putDouble(key, Double.parseDouble(number));
                }
            }
        };
    }
}
