package com.chinalwb.are.styles.toolitems;

import android.graphics.drawable.Drawable;
import android.text.Editable;

import com.chinalwb.are.AREditText;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the rich-text editor's numbered-list tool item (com.chinalwb.are is not served):
 * numbers the selected lines "1. ", "2. "..., or removes the numbers when they all have one.
 */
public class ARE_ToolItem_ListNumber extends ARE_ToolItem {
    private static final Pattern NUMBER = Pattern.compile("^\\d+\\. ");

    public ARE_ToolItem_ListNumber(Drawable icon, int checkedColor) {
        super(icon, checkedColor);
    }

    @Override
    protected void onClick(AREditText editText) {
        Editable text = editText.getEditableText();
        List<int[]> lines = selectedLines(editText);
        boolean allNumbered = true;
        for (int[] line : lines) {
            allNumbered &= NUMBER.matcher(text.subSequence(line[0], line[1])).find();
        }
        for (int i = lines.size() - 1; i >= 0; i--) {
            int[] line = lines.get(i);
            Matcher number = NUMBER.matcher(text.subSequence(line[0], line[1]));
            if (number.find()) {
                text.delete(line[0], line[0] + number.end());
            }
            if (!allNumbered) {
                // Numbers become plain text here, unlike the rich-text editor library, whose
                // ListNumberSpan draws them in the margin.
                text.insert(line[0], (i + 1) + ". ");
            }
        }
    }
}
