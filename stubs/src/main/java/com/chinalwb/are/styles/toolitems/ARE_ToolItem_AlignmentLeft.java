package com.chinalwb.are.styles.toolitems;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.AlignmentSpan;

import com.chinalwb.are.AREditText;

/**
 * Stand-in for the rich-text editor's alignment tool item (com.chinalwb.are is not served): offers
 * left, centre and right and aligns the selected lines; the button shows the chosen alignment.
 */
public class ARE_ToolItem_AlignmentLeft extends ARE_ToolItem {
    private static final Layout.Alignment[] ALIGNMENTS =
            {Layout.Alignment.ALIGN_NORMAL, Layout.Alignment.ALIGN_CENTER, Layout.Alignment.ALIGN_OPPOSITE};
    private final Drawable[] icons;
    private final String[] titles;

    public ARE_ToolItem_AlignmentLeft(Drawable left, Drawable center, Drawable right, Context context,
            String leftTitle, String centerTitle, String rightTitle, int checkedColor) {
        super(left, checkedColor);
        icons = new Drawable[]{left, center, right};
        titles = new String[]{leftTitle, centerTitle, rightTitle};
    }

    /**
     * One dialog offers left, centre and right here, where the library has a separate tool item
     * for each alignment that aligns on a tap.
     */
    @Override
    protected void onClick(AREditText editText) {
        new AlertDialog.Builder(editText.getContext())
                .setItems(titles, (dialog, which) -> align(editText, which))
                .show();
    }

    void align(AREditText editText, int which) {
        Editable text = editText.getEditableText();
        for (int[] line : selectedLines(editText)) {
            for (AlignmentSpan span : lineSpans(text, line, AlignmentSpan.class)) {
                text.removeSpan(span);
            }
            if (which > 0 && line[1] > line[0]) {
                text.setSpan(new AlignmentSpan.Standard(ALIGNMENTS[which]), line[0], line[1], Spanned.SPAN_PARAGRAPH);
            }
        }
        setIcon(icons[which]);
    }
}
