package com.chinalwb.are.styles.toolitems;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.BulletSpan;

import com.chinalwb.are.AREditText;

import java.util.List;

/**
 * Stand-in for the rich-text editor's bullet-list tool item (com.chinalwb.are is not served): bullets
 * the selected lines, or removes the bullets when they all have one.
 */
public class ARE_ToolItem_ListBullet extends ARE_ToolItem {
    public ARE_ToolItem_ListBullet(Drawable icon, int checkedColor) {
        super(icon, checkedColor);
    }

    @Override
    protected void onClick(AREditText editText) {
        Editable text = editText.getEditableText();
        List<int[]> lines = selectedLines(editText);
        boolean allBulleted = true;
        for (int[] line : lines) {
            allBulleted &= !lineSpans(text, line, BulletSpan.class).isEmpty();
        }
        for (int[] line : lines) {
            for (BulletSpan bullet : lineSpans(text, line, BulletSpan.class)) {
                text.removeSpan(bullet);
            }
            if (!allBulleted && line[1] > line[0]) {
                text.setSpan(new BulletSpan(), line[0], line[1], Spanned.SPAN_PARAGRAPH);
            }
        }
    }
}
