package com.chinalwb.are.styles.toolitems;

import android.graphics.drawable.Drawable;
import android.text.style.UnderlineSpan;

import com.chinalwb.are.AREditText;

/** Stand-in for the rich-text editor's underline tool item (com.chinalwb.are is not served). */
public class ARE_ToolItem_Underline extends ARE_ToolItem {
    public ARE_ToolItem_Underline(Drawable icon, int checkedColor) {
        super(icon, checkedColor);
    }

    @Override
    protected void onClick(AREditText editText) {
        styleSelection(editText, true);
    }

    @Override
    protected Object newSpan() {
        return new UnderlineSpan();
    }

    @Override
    protected boolean matches(Object span) {
        return span instanceof UnderlineSpan;
    }
}
