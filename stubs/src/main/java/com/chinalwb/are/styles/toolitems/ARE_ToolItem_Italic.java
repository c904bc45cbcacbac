package com.chinalwb.are.styles.toolitems;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.style.StyleSpan;

import com.chinalwb.are.AREditText;

/** Stand-in for the rich-text editor's italic tool item (com.chinalwb.are is not served). */
public class ARE_ToolItem_Italic extends ARE_ToolItem {
    public ARE_ToolItem_Italic(Drawable icon, int checkedColor) {
        super(icon, checkedColor);
    }

    /**
     * Here the checked state changes only on a tap with nothing selected; the library's italic
     * item also follows the style at the cursor.
     */
    @Override
    protected void onClick(AREditText editText) {
        styleSelection(editText, true);
    }

    @Override
    protected Object newSpan() {
        return new StyleSpan(Typeface.ITALIC);
    }

    @Override
    protected boolean matches(Object span) {
        return span instanceof StyleSpan && ((StyleSpan) span).getStyle() == Typeface.ITALIC;
    }
}
