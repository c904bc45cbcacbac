/*
 * Captures the flag dialog's state when the listener is built. Each editor action, together with
 * that state, is handed to AllReviewsAdapter.onFlagEditorAction, so the flag logic lives in one
 * static method instead of in this class.
 */
package com.ms.engage.ui.learns.adapters;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.AppCompatEditText;

public final class AllReviewsEditorActionListener implements TextView.OnEditorActionListener {
    public final Context context;
    public final AppCompatDialog dialog;
    public final AppCompatEditText editText;
    public final RadioGroup radioGroup;
    /**
     * Fixed at construction, so edits made elsewhere after the listener is created are not seen
     * through this field.
     */
    public final String text;
    public final AllReviewsAdapter adapter;

    public AllReviewsEditorActionListener(AppCompatDialog dialog, AllReviewsAdapter adapter, Context context, AppCompatEditText editText, RadioGroup radioGroup, String text) {
        this.dialog = dialog;
        this.adapter = adapter;
        this.context = context;
        this.editText = editText;
        this.radioGroup = radioGroup;
        this.text = text;
    }

    /**
     * The static handler's boolean is returned unchanged; true tells the TextView the action was
     * consumed, while false lets its default action handling proceed.
     */
    @Override
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        return AllReviewsAdapter.onFlagEditorAction(this.dialog, this.adapter, this.context, this.editText, this.radioGroup, this.text, textView, i, keyEvent);
    }
}
