package com.ms.engage.communication;

import javax.mail.Session;

/**
 * Utility methods for mail/message header processing.
 */
public final class MailUtils {

    /**
     * Returns the length of a subsequence defined by offset and count.
     */
    public static int substringLength(int offset, int count, String source, int start) {
        // The result is end minus start. For example, offset 2, count 3 and start 1 give end 5 and
        // length 4.
        int end = offset + count;
        // This throws if start is negative or past end, or if end exceeds the source length.
        String substring = source.subSequence(start, end).toString();
        return substring.length();
    }

    /**
     * Gets a mail property value from a session.
     */
    public static String getMailProperty(String prefix, String separator, String key, Session session) {
        // The parts are joined with no extra characters, so "mail", "." and "host" give
        // "mail.host".
        String propertyKey = new StringBuilder(prefix).append(separator).append(key).toString();
        return session.getProperty(propertyKey);
    }
}
