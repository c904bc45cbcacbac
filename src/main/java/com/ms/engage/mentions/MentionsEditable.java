package com.ms.engage.mentions;

import android.text.SpannableStringBuilder;

/** An editable text that can find the mention ending at a position. */
public class MentionsEditable extends SpannableStringBuilder {

    public MentionsEditable(CharSequence text) {
        super(text);
    }

    /** The mention whose text ends at index, or null. */
    public MentionSpan getMentionSpanEndingAt(int index) {
        if (index < 0 || index > length())
            return null;
        for (MentionSpan span : getSpans(0, length(), MentionSpan.class)) {
            if (getSpanEnd(span) == index)
                return span;
        }
        return null;
    }
}
