// Stand-in for ms.imfusion.model.ConversationTypeConverter (the maker's library): stores a conversation's last message in one text column.
package ms.imfusion.model;

import android.util.Base64;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The message is written as JSON: its class name and its public fields of primitive types, text and
 * byte arrays. Reading builds the same class through one of its constructors, with zeros and nulls
 * for arguments, and then sets those fields.
 */
public class ConversationTypeConverter {

    public static String myObjectsToStoredString(MMessage message) {
        if (message == null)
            return null;
        try {
            JSONObject json = new JSONObject();
            json.put("class", message.getClass().getName());
            for (Field field : plainFields(message.getClass())) {
                Object value = field.get(message);
                if (value instanceof byte[])
                    value = Base64.encodeToString((byte[]) value, Base64.NO_WRAP);
                if (value != null)
                    json.put(field.getName(), value);
            }
            return json.toString();
        } catch (JSONException | IllegalAccessException e) {
            Log.w("ConversationTypeConverter", "message not stored", e);
            return null;
        }
    }

    public static MMessage storedStringToMyObjects(String stored) {
        if (stored == null)
            return null;
        try {
            JSONObject json = new JSONObject(stored);
            MMessage message = newInstance(Class.forName(json.getString("class")));
            for (Field field : plainFields(message.getClass())) {
                String name = field.getName();
                if (!json.has(name))
                    continue;
                Class<?> type = field.getType();
                if (type == byte[].class)
                    field.set(message, Base64.decode(json.getString(name), Base64.NO_WRAP));
                else if (type == String.class)
                    field.set(message, json.getString(name));
                else if (type == boolean.class)
                    field.set(message, json.getBoolean(name));
                else if (type == long.class)
                    field.set(message, json.getLong(name));
                else if (type == int.class)
                    field.set(message, json.getInt(name));
                else if (type == short.class)
                    field.set(message, (short) json.getInt(name));
                else if (type == byte.class)
                    field.set(message, (byte) json.getInt(name));
                else if (type == char.class)
                    field.set(message, json.getString(name).charAt(0));
                else if (type == float.class)
                    field.set(message, (float) json.getDouble(name));
                else
                    field.set(message, json.getDouble(name));
            }
            return message;
        } catch (ReflectiveOperationException | JSONException | ClassCastException e) {
            Log.w("ConversationTypeConverter", "stored message not read", e);
            return null;
        }
    }

    /** Through the constructor with the fewest parameters, given zeros and nulls. */
    private static MMessage newInstance(Class<?> type) throws ReflectiveOperationException {
        Constructor<?> constructor = null;
        for (Constructor<?> c : type.getDeclaredConstructors()) {
            if (constructor == null || c.getParameterTypes().length < constructor.getParameterTypes().length)
                constructor = c;
        }
        Class<?>[] parameters = constructor.getParameterTypes();
        Object[] arguments = new Object[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            if (parameters[i].isPrimitive())
                arguments[i] = Array.get(Array.newInstance(parameters[i], 1), 0);
        }
        constructor.setAccessible(true);
        return (MMessage) constructor.newInstance(arguments);
    }

    /** The public, non-static, non-final fields of primitive types, String or byte[], the subclass's first when names repeat. */
    private static List<Field> plainFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        HashSet<String> names = new HashSet<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                Class<?> t = field.getType();
                boolean plain = t.isPrimitive() || t == String.class || t == byte[].class;
                if (plain && Modifier.isPublic(modifiers) && !Modifier.isStatic(modifiers)
                        && !Modifier.isFinal(modifiers) && names.add(field.getName()))
                    fields.add(field);
            }
        }
        return fields;
    }
}
