package com.ms.engage.communication;

/**
 * Utility methods for building strings in message decoding.
 */
public final class StringAppendUtils {

    /**
     * Appends two parts to a StringBuffer and returns a new StringBuilder holding the third.
     */
    public static StringBuilder appendStrings(StringBuffer buffer, String part1, String part2, String part3) {
        // Only part1 and part2 go into the caller's buffer.
        buffer.append(part1);
        buffer.append(part2);
        // part3 starts a fresh builder that the buffer never sees.
        StringBuilder result = new StringBuilder();
        result.append(part3);
        return result;
    }
}
