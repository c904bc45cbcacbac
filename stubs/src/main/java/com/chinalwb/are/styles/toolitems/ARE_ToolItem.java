package com.chinalwb.are.styles.toolitems;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import com.chinalwb.are.AREditText;
import com.chinalwb.are.styles.toolbar.ARE_ToolbarDefault;

/**
 * Stand-in base of the rich-text editor's tool items (com.chinalwb.are is not served): a toolbar
 * button that styles the editor's selection or, with nothing selected, is checked (shown on a
 * background of its colour) so that the text typed next takes its span.
 */
public abstract class ARE_ToolItem {
    private final Drawable icon;
    private final int checkedColor;
    private ARE_ToolbarDefault toolbar;
    private ImageView view;
    private boolean checked;

    protected ARE_ToolItem(Drawable icon, int checkedColor) {
        this.icon = icon;
        this.checkedColor = checkedColor;
    }

    public View getView(Context context) {
        if (view == null) {
            view = new ImageView(context);
            view.setImageDrawable(icon);
            int padding = Math.round(8 * context.getResources().getDisplayMetrics().density);
            view.setPadding(padding, padding, padding, padding);
            view.setOnClickListener(v -> {
                if (toolbar != null && toolbar.getEditText() != null) {
                    onClick(toolbar.getEditText());
                }
            });
        }
        return view;
    }

    public void setToolbar(ARE_ToolbarDefault toolbar) {
        this.toolbar = toolbar;
    }

    protected abstract void onClick(AREditText editText);

    /** A new span of this item for typed or selected text; null for items that only act on taps. */
    protected Object newSpan() {
        return null;
    }

    /** Whether the span is of this item's kind. */
    protected boolean matches(Object span) {
        return false;
    }

    public void applyToTyped(Editable text, int start, int end) {
        Object span = checked ? newSpan() : null;
        if (span != null) {
            text.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    protected void setChecked(boolean checked) {
        this.checked = checked;
        view.setBackgroundColor(checked ? checkedColor : Color.TRANSPARENT);
    }

    protected boolean isChecked() {
        return checked;
    }

    protected void setIcon(Drawable icon) {
        view.setImageDrawable(icon);
    }

    /**
     * Styles the selection: a toggle removes this item's spans when they cover all of it and adds a
     * new span otherwise; a setting (toggle false) replaces them with newSpan(), or clears them when
     * that is null. With no selection the item is checked (toggled) for typed text instead.
     */
    protected void styleSelection(AREditText editText, boolean toggle) {
        Editable text = editText.getEditableText();
        int start = Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
        int end = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
        if (start < 0 || start == end) {
            setChecked(toggle ? !checked : newSpan() != null);
            return;
        }
        boolean covered = toggle && isCovered(text, start, end);
        for (Object span : text.getSpans(start, end, Object.class)) {
            int spanStart = text.getSpanStart(span);
            int spanEnd = text.getSpanEnd(span);
            if (!isOwn(text, span) || spanEnd <= start || spanStart >= end) {
                continue;
            }
            text.removeSpan(span);
            if (spanStart < start) {
                text.setSpan(copy(span), spanStart, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (spanEnd > end) {
                text.setSpan(copy(span), end, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        Object span = covered ? null : newSpan();
        if (span != null) {
            text.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /** This item's kind, leaving out the keyboard's composing underline. */
    private boolean isOwn(Spanned text, Object span) {
        return matches(span) && (text.getSpanFlags(span) & Spanned.SPAN_COMPOSING) == 0;
    }

    private boolean isCovered(Spanned text, int start, int end) {
        boolean[] covered = new boolean[end - start];
        for (Object span : text.getSpans(start, end, Object.class)) {
            if (isOwn(text, span)) {
                for (int i = Math.max(start, text.getSpanStart(span)); i < Math.min(end, text.getSpanEnd(span)); i++) {
                    covered[i - start] = true;
                }
            }
        }
        for (boolean c : covered) {
            if (!c) {
                return false;
            }
        }
        return true;
    }

    /** [start, end) of each line the selection touches; end is after the line's break, if any. */
    protected static List<int[]> selectedLines(AREditText editText) {
        CharSequence text = editText.getText();
        int selStart = Math.max(0, Math.min(editText.getSelectionStart(), editText.getSelectionEnd()));
        int selEnd = Math.max(selStart, Math.max(editText.getSelectionStart(), editText.getSelectionEnd()));
        List<int[]> lines = new ArrayList<>();
        int start = TextUtils.lastIndexOf(text, '\n', selStart - 1) + 1;
        do {
            int breakAt = TextUtils.indexOf(text, '\n', start);
            int end = breakAt < 0 ? text.length() : breakAt + 1;
            lines.add(new int[]{start, end});
            start = end;
        } while (start < selEnd);
        return lines;
    }

    /** The spans of that type that start a line (paragraph styles). */
    protected static <T> List<T> lineSpans(Spanned text, int[] line, Class<T> type) {
        List<T> spans = new ArrayList<>();
        for (T span : text.getSpans(line[0], line[1], type)) {
            if (text.getSpanStart(span) == line[0]) {
                spans.add(span);
            }
        }
        return spans;
    }

    private static Object copy(Object span) {
        if (span instanceof StyleSpan) {
            return new StyleSpan(((StyleSpan) span).getStyle());
        } else if (span instanceof ForegroundColorSpan) {
            return new ForegroundColorSpan(((ForegroundColorSpan) span).getForegroundColor());
        } else if (span instanceof BackgroundColorSpan) {
            return new BackgroundColorSpan(((BackgroundColorSpan) span).getBackgroundColor());
        } else if (span instanceof AbsoluteSizeSpan) {
            return new AbsoluteSizeSpan(((AbsoluteSizeSpan) span).getSize(), ((AbsoluteSizeSpan) span).getDip());
        }
        return new UnderlineSpan();
    }
}
