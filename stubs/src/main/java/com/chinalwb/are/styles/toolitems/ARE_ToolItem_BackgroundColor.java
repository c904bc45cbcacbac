package com.chinalwb.are.styles.toolitems;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.BackgroundColorSpan;
import android.view.View;

import com.chinalwb.are.AREditText;
import com.chinalwb.are.colorpicker.ColorPickerView;

/**
 * Stand-in for the rich-text editor's background colour tool item (com.chinalwb.are is not served): opens its
 * colour picker and gives the selection, or the text typed next, the picked colour; the picker's
 * default colour clears it.
 */
public class ARE_ToolItem_BackgroundColor extends ARE_ToolItem {
    private final ColorPickerView picker;
    private final String title;
    private int color;

    public ARE_ToolItem_BackgroundColor(ColorPickerView picker, Drawable icon, int checkedColor, String title) {
        super(icon, checkedColor);
        this.picker = picker;
        this.title = title;
    }

    @Override
    protected void onClick(AREditText editText) {
        picker.setContentDescription(title);
        picker.setOnColorPickedListener(picked -> {
            color = picked;
            styleSelection(editText, false);
        });
        picker.toggle();
    }

    @Override
    public View getView(Context context) {
        View view = super.getView(context);
        view.setContentDescription(title);
        return view;
    }

    @Override
    protected Object newSpan() {
        return color == picker.getmDefaultColor() ? null : new BackgroundColorSpan(color);
    }

    @Override
    protected boolean matches(Object span) {
        return span instanceof BackgroundColorSpan;
    }
}
