package com.chinalwb.are.styles.toolbar;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.chinalwb.are.AREditText;
import com.chinalwb.are.styles.toolitems.ARE_ToolItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the rich-text editor's default toolbar (com.chinalwb.are is not served): a
 * scrolling row of tool item buttons that act on the editor set with AREditText.setToolbar.
 */
public class ARE_ToolbarDefault extends HorizontalScrollView {
    private final LinearLayout row;
    private final List<ARE_ToolItem> items = new ArrayList<>();
    private AREditText editText;

    public ARE_ToolbarDefault(Context context) {
        this(context, null);
    }

    public ARE_ToolbarDefault(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        addView(row);
    }

    public void addToolbarItem(ARE_ToolItem item) {
        items.add(item);
        item.setToolbar(this);
        row.addView(item.getView(getContext()));
    }

    public void setEditText(AREditText editText) {
        this.editText = editText;
    }

    public AREditText getEditText() {
        return editText;
    }

    /** Gives [start, end) of the text the styles of the checked items. */
    public void applyToTyped(Editable text, int start, int end) {
        for (ARE_ToolItem item : items) {
            item.applyToTyped(text, start, end);
        }
    }
}
