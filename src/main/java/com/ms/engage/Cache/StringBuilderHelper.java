package com.ms.engage.Cache;

/** Builds a time-stamped id (see DebugLogger). */
public final class StringBuilderHelper {

    public static String build(StringBuilder sb) {
        return DebugLogger.buildId(sb);
    }
}
