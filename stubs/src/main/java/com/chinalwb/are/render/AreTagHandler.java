package com.chinalwb.are.render;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.text.style.TypefaceSpan;

import org.xml.sax.XMLReader;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

/**
 * Stand-in for the rich-text editor's AreTagHandler (com.chinalwb.are is not served): the tags of
 * rich text that android.text.Html hands to a TagHandler. An ol numbers its items ("1. ") in place
 * of bullets, code and pre are monospace, hr breaks the line.
 */
public class AreTagHandler implements Html.TagHandler {
    /** Marks where an open ol or code/pre starts in the output. */
    private static final class Start {
        final String tag;

        Start(String tag) {
            this.tag = tag;
        }
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        String name = tag.toLowerCase(Locale.ROOT);
        if (name.equals("hr")) {
            if (opening) {
                output.append('\n');
            }
        } else if (name.equals("ol") || name.equals("code") || name.equals("pre")) {
            int length = output.length();
            if (opening) {
                output.setSpan(new Start(name), length, length, Spanned.SPAN_MARK_MARK);
                return;
            }
            Start start = last(output, name);
            if (start == null) {
                return;
            }
            int from = output.getSpanStart(start);
            output.removeSpan(start);
            if (name.equals("ol")) {
                number(output, from, length);
            } else if (from < length) {
                output.setSpan(new TypefaceSpan("monospace"), from, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private static Start last(Editable output, String name) {
        Start[] starts = output.getSpans(0, output.length(), Start.class);
        for (int i = starts.length - 1; i >= 0; i--) {
            if (starts[i].tag.equals(name)) {
                return starts[i];
            }
        }
        return null;
    }

    /** Replaces the bullets of the items in [from, to) by their numbers. */
    private static void number(Editable output, int from, int to) {
        BulletSpan[] bullets = output.getSpans(from, to, BulletSpan.class);
        Arrays.sort(bullets, Comparator.comparingInt(output::getSpanStart));
        for (int i = bullets.length - 1; i >= 0; i--) {
            int at = output.getSpanStart(bullets[i]);
            output.removeSpan(bullets[i]);
            output.insert(at, (i + 1) + ". ");
        }
    }
}
