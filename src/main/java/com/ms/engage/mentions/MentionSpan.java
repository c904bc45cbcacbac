package com.ms.engage.mentions;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

import androidx.core.content.ContextCompat;

import com.ms.engage.R;

/**
 * Marks a mention in an editable text. It is drawn in the theme colour, and inverted while
 * selected (the first backspace selects it). Its display mode says how much of the name the text
 * should show.
 */
public class MentionSpan extends CharacterStyle implements UpdateAppearance {
    private final Mentionable mention;
    private final int color;
    private boolean selected;
    private Mentionable.MentionDisplayMode displayMode = Mentionable.MentionDisplayMode.FULL;

    public MentionSpan(Context context, Mentionable mention) {
        this.mention = mention;
        this.color = ContextCompat.getColor(context, R.color.theme_color);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        if (selected) {
            paint.setColor(0xFFFFFFFF);
            paint.bgColor = color;
        } else {
            paint.setColor(color);
        }
    }

    public Mentionable getMention() {
        return mention;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Mentionable.MentionDisplayMode getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(Mentionable.MentionDisplayMode displayMode) {
        this.displayMode = displayMode;
    }

    /** The whole name for FULL, its first word for PARTIAL, nothing for NONE. */
    public String getDisplayString() {
        String text = mention.getPrimaryText() != null ? mention.getPrimaryText() : "";
        switch (displayMode) {
            case FULL:
                return text;
            case PARTIAL:
                String[] words = text.trim().split("\\s+");
                return words.length > 0 ? words[0] : "";
            default:
                return "";
        }
    }
}
