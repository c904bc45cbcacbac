package com.chinalwb.are.android.inner;

import android.content.Context;
import android.text.Spanned;

/**
 * Stand-in for the rich-text editor's Html (com.chinalwb.are is not served): android.text.Html with
 * a tag handler such as AreTagHandler.
 */
public final class Html {
    /** Set by callers before each conversion; the stand-in's tag handler draws nothing that needs it. */
    public static Context sContext;

    private Html() {
    }

    public static Spanned fromHtml(String source, int flags, android.text.Html.ImageGetter imageGetter,
            android.text.Html.TagHandler tagHandler) {
        return android.text.Html.fromHtml(source == null ? "" : source, flags, imageGetter, tagHandler);
    }

    /** The text without the blank lines and spaces that paragraphs leave at its end; spans are kept. */
    public static CharSequence noTrailingwhiteLines(CharSequence text) {
        int end = text.length();
        while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return text.subSequence(0, end);
    }
}
