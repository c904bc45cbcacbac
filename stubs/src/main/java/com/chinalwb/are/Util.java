package com.chinalwb.are;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Stand-in for the rich-text editor's Util (com.chinalwb.are is not served). */
public final class Util {
    private static final Pattern TAG = Pattern.compile("</?([a-zA-Z][a-zA-Z0-9]*)(\\s[^<>]*)?/?>");

    private Util() {
    }

    /**
     * True when the text holds markup beyond what plain lines turn into: any tag other than br and
     * a p that is not aligned.
     */
    public static boolean isHtml(String text) {
        if (text == null) {
            return false;
        }
        Matcher matcher = TAG.matcher(text);
        while (matcher.find()) {
            String name = matcher.group(1).toLowerCase(Locale.ROOT);
            boolean plain = name.equals("br") || name.equals("p") && !matcher.group().contains("text-align");
            if (!plain) {
                return true;
            }
        }
        return false;
    }
}
