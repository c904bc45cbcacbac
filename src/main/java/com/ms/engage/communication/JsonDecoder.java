package com.ms.engage.communication;

import android.util.JsonReader;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads a JSON object into the form the app reads answers in: objects become HashMaps, arrays
 * ArrayLists, numbers Integer (or Long, or Double when they have a fraction or exponent), and
 * true/false Boolean; text stays String and null stays null.
 */
public class JsonDecoder {
    private static JsonDecoder instance;

    public static synchronized JsonDecoder getInstance() {
        if (instance == null)
            instance = new JsonDecoder();
        return instance;
    }

    /** Puts the object's members into map; on malformed input it keeps what was read. */
    public void readJsonObject(HashMap<String, Object> map, JsonReader reader) {
        try {
            readObject(map, reader);
        } catch (IOException | IllegalStateException | NumberFormatException e) {
            Log.w("JsonDecoder", "readJsonObject: " + e);
        }
    }

    private void readObject(HashMap<String, Object> map, JsonReader reader) throws IOException {
        reader.beginObject();
        while (reader.hasNext())
            map.put(reader.nextName(), readValue(reader));
        reader.endObject();
    }

    private Object readValue(JsonReader reader) throws IOException {
        switch (reader.peek()) {
            case BEGIN_OBJECT:
                HashMap<String, Object> map = new HashMap<>();
                readObject(map, reader);
                return map;
            case BEGIN_ARRAY:
                ArrayList<Object> list = new ArrayList<>();
                reader.beginArray();
                while (reader.hasNext())
                    list.add(readValue(reader));
                reader.endArray();
                return list;
            case BOOLEAN:
                return reader.nextBoolean();
            case NULL:
                reader.nextNull();
                return null;
            case NUMBER:
                String number = reader.nextString();
                if (number.contains(".") || number.contains("e") || number.contains("E"))
                    return Double.parseDouble(number);
                long value = Long.parseLong(number);
                return value == (int) value ? (Object) (int) value : (Object) value;
            default:
                return reader.nextString();
        }
    }
}
