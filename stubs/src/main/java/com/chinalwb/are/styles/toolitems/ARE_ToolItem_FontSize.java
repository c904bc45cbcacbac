package com.chinalwb.are.styles.toolitems;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.AbsoluteSizeSpan;

import com.chinalwb.are.AREditText;

/**
 * Stand-in for the rich-text editor's font-size tool item (com.chinalwb.are is not served): offers
 * sizes in sp and gives the selection, or the text typed next, the chosen one.
 */
public class ARE_ToolItem_FontSize extends ARE_ToolItem {
    private static final int[] SIZES = {12, 14, 16, 18, 20, 24, 28, 32};
    private int size;

    public ARE_ToolItem_FontSize(Drawable icon, Context context, int checkedColor) {
        super(icon, checkedColor);
    }

    @Override
    protected void onClick(AREditText editText) {
        String[] labels = new String[SIZES.length];
        for (int i = 0; i < SIZES.length; i++) {
            labels[i] = String.valueOf(SIZES[i]);
        }
        new AlertDialog.Builder(editText.getContext())
                .setItems(labels, (dialog, which) -> {
                    size = SIZES[which];
                    styleSelection(editText, false);
                })
                .show();
    }

    @Override
    protected Object newSpan() {
        return new AbsoluteSizeSpan(size, true);
    }

    @Override
    protected boolean matches(Object span) {
        return span instanceof AbsoluteSizeSpan;
    }
}
