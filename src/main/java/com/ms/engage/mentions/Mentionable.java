package com.ms.engage.mentions;

/** Something that can be mentioned in a text: a colleague, a team or a hashtag. */
public interface Mentionable {

    /** How a backspace deletes a selected mention: first down to its first word, or all at once. */
    enum MentionDeleteStyle {
        PARTIAL_NAME_DELETE,
        FULL_DELETE
    }

    /** How much of the name a mention shows: all of it, its first word, or nothing (removed). */
    enum MentionDisplayMode {
        FULL,
        PARTIAL,
        NONE
    }

    String getPrimaryText();

    MentionDeleteStyle getDeleteStyle();
}
