package com.ms.engage.Cache;

/** Text of a time-stamped message id (see DebugLogger). */
public final class MessageBodyFormatter {

    public static String format(StringBuilder sb) {
        return DebugLogger.buildId(sb);
    }
}
