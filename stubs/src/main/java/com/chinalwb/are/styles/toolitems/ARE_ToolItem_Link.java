package com.chinalwb.are.styles.toolitems;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinalwb.are.AREditText;

/**
 * Stand-in for the rich-text editor's link tool item (com.chinalwb.are is not served): asks for a
 * display text (the selection by default) and a URL, and puts the text, linked, in place of the
 * selection; an empty URL is refused with a message.
 */
public class ARE_ToolItem_Link extends ARE_ToolItem {
    private final String displayTextLabel;
    private final String urlLabel;
    private final String cancel;
    private final String addLink;
    private final String urlHint;
    private final String displayTextHint;
    private final String emptyLinkMessage;

    public ARE_ToolItem_Link(Drawable icon, String displayTextLabel, String urlLabel, String cancel,
            String addLink, String urlHint, String displayTextHint, String emptyLinkMessage) {
        super(icon, 0);
        this.displayTextLabel = displayTextLabel;
        this.urlLabel = urlLabel;
        this.cancel = cancel;
        this.addLink = addLink;
        this.urlHint = urlHint;
        this.displayTextHint = displayTextHint;
        this.emptyLinkMessage = emptyLinkMessage;
    }

    @Override
    protected void onClick(AREditText editText) {
        Context context = editText.getContext();
        int start = Math.max(0, Math.min(editText.getSelectionStart(), editText.getSelectionEnd()));
        int end = Math.max(start, Math.max(editText.getSelectionStart(), editText.getSelectionEnd()));
        LinearLayout form = new LinearLayout(context);
        form.setOrientation(LinearLayout.VERTICAL);
        EditText displayText = field(form, displayTextLabel, displayTextHint);
        displayText.setText(editText.getText().subSequence(start, end));
        EditText url = field(form, urlLabel, urlHint);
        new AlertDialog.Builder(context)
                .setTitle(addLink)
                .setView(form)
                .setNegativeButton(cancel, null)
                .setPositiveButton(addLink, (dialog, which) -> {
                    String link = url.getText().toString().trim();
                    if (link.isEmpty()) {
                        Toast.makeText(context, emptyLinkMessage, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String shown = displayText.getText().toString();
                    insert(editText.getEditableText(), start, end, shown.isEmpty() ? link : shown, link);
                })
                .show();
    }

    /**
     * The link is a plain android URLSpan here, where the library uses its own AreUrlSpan.
     */
    static void insert(Editable text, int start, int end, String shown, String link) {
        text.replace(start, end, shown);
        text.setSpan(new URLSpan(link), start, start + shown.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private static EditText field(LinearLayout form, String label, String hint) {
        TextView labelView = new TextView(form.getContext());
        labelView.setText(label);
        form.addView(labelView);
        EditText input = new EditText(form.getContext());
        input.setHint(hint);
        form.addView(input);
        return input;
    }
}
