/*
 * Null-tolerant string helpers: a case-blind contains and a repeat that give false or "" for null
 * input.
 */
package com.ms.engage.utils;

import java.util.Locale;

public class StringUtils {

    public static boolean containsIgnoreCase(String text, String part) {
        if (text == null || part == null)
            return false;
        // Locale.ROOT keeps case folding the same whatever the device language. An empty part
        // always matches.
        return text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
    }

    /** The text count times over; empty for a count of 0 or less. */
    public static String repeat(String text, int count) {
        if (text == null || count <= 0)
            return "";
        // For example, ("ab", 3) appends three times and gives "ababab".
        StringBuilder builder = new StringBuilder(text.length() * count);
        for (int i = 0; i < count; i++)
            builder.append(text);
        return builder.toString();
    }
}
