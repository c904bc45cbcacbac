package com.chinalwb.are;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

import com.chinalwb.are.android.inner.Html;
import com.chinalwb.are.render.AreTagHandler;
import com.chinalwb.are.styles.toolbar.ARE_ToolbarDefault;

/**
 * Stand-in for the rich-text editor's AREditText (com.chinalwb.are is not served): a
 * MultiAutoCompleteTextView whose text converts to and from HTML through android.text.Html. The
 * tool items of its toolbar style the selection; while the monitor is on and rich text is enabled,
 * text typed next takes the styles of the checked items.
 */
public class AREditText extends MultiAutoCompleteTextView {
    private static boolean monitoring;
    private boolean richTextEnabled;
    private ARE_ToolbarDefault toolbar;
    private boolean settingText;
    private int typedStart = -1;
    private int typedEnd;

    public AREditText(Context context) {
        super(context);
        init();
    }

    public AREditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AREditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                typedStart = count > 0 && !settingText ? start : -1;
                typedEnd = start + count;
            }

            @Override
            public void afterTextChanged(Editable s) {
                int start = typedStart;
                typedStart = -1;
                if (start >= 0 && monitoring && richTextEnabled && toolbar != null && typedEnd <= s.length()) {
                    toolbar.applyToTyped(s, start, typedEnd);
                }
            }
        });
    }

    /** Text set by code keeps its own styles. */
    @Override
    public void setText(CharSequence text, BufferType type) {
        settingText = true;
        super.setText(text, type);
        settingText = false;
    }

    public static void startMonitor() {
        monitoring = true;
    }

    public static void stopMonitor() {
        monitoring = false;
    }

    public boolean isRichTextEnabled() {
        return richTextEnabled;
    }

    public void setRichTextEnabled(boolean richTextEnabled) {
        this.richTextEnabled = richTextEnabled;
    }

    public void setToolbar(ARE_ToolbarDefault toolbar) {
        this.toolbar = toolbar;
        toolbar.setEditText(this);
    }

    /** The text with its styles as HTML, one paragraph per line. */
    public String getHtml() {
        return android.text.Html.toHtml(getEditableText(), android.text.Html.TO_HTML_PARAGRAPH_LINES_INDIVIDUAL);
    }

    /** Replaces the text with the styled text of the HTML. */
    public void fromHtml(String html) {
        Html.sContext = getContext();
        setText(Html.noTrailingwhiteLines(Html.fromHtml(html,
                android.text.Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH, null, new AreTagHandler())));
        setSelection(length());
    }
}
