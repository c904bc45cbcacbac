/*
 * Small static helpers that all write into the caller's StringBuilder. The log methods append a
 * value and send the text to the debug log, and the hint methods append a suffix and set the
 * result as a TextInputLayout hint. Each build or key method appends the current time in
 * milliseconds. The builder is changed, not copied, so reusing one adds to what it already holds.
 */
package com.ms.engage.Cache;

import android.util.Log;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.utils.KUtility;

/**
 * Shared string-building helpers: a log line is the builder's text followed by the value, and an
 * id or time stamp is the builder's text followed by the current time in milliseconds.
 */
public final class DebugLogger {

    /**
     * With "count " in sb and value 3, this logs "count 3" and leaves sb holding that text.
     */
    public static void d(StringBuilder sb, Object value, String tag) {
        Log.d(tag, sb.append(value).toString());
    }

    public static void log(StringBuilder sb, Object value, String tag) {
        d(sb, value, tag);
    }

    public static void logDebug(StringBuilder sb, Object value, String tag) {
        d(sb, value, tag);
    }

    public static void setHintLabel(StringBuilder label, String suffix, KUtility utility, TextInputLayout layout) {
        layout.setHint(utility.fromHtml(label.append(suffix).toString()));
    }

    public static void appendAndSetHint(StringBuilder label, String suffix, KUtility utility, TextInputLayout layout) {
        setHintLabel(label, suffix, utility, layout);
    }

    /**
     * With "img_" in sb at 12345 ms, this returns "img_12345"; two calls in the same millisecond
     * give the same suffix.
     */
    public static String buildId(StringBuilder sb) {
        return sb.append(System.currentTimeMillis()).toString();
    }

    public static String buildMessage(StringBuilder sb) {
        return buildId(sb);
    }

    public static String buildString(StringBuilder sb) {
        return buildId(sb);
    }

    public static String buildTakenOn(StringBuilder sb) {
        return buildId(sb);
    }

    public static String getKey(StringBuilder sb) {
        return buildId(sb);
    }

    public static String toDateString(StringBuilder sb) {
        return buildId(sb);
    }

    public static String toMessageText(StringBuilder sb) {
        return buildId(sb);
    }
}
