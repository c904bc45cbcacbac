/*
 * Captures the answer flag dialog's state at construction and forwards each editor action, with
 * that state, to AnswerAdapter.onFlagEditorAction. The flag behaviour therefore stays in one
 * static method rather than in this listener.
 */
package com.ms.engage.ui.learns.adapters;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.AppCompatEditText;

public final class AnswerEditorActionListener implements TextView.OnEditorActionListener {
    public final Context context;
    public final AppCompatDialog dialog;
    public final AppCompatEditText editText;
    public final RadioGroup radioGroup;
    /**
     * Set once at construction and not refreshed afterwards.
     */
    public final String text;
    public final AnswerAdapter adapter;

    public AnswerEditorActionListener(AppCompatDialog dialog, AnswerAdapter adapter, Context context, AppCompatEditText editText, RadioGroup radioGroup, String text) {
        this.dialog = dialog;
        this.adapter = adapter;
        this.context = context;
        this.editText = editText;
        this.radioGroup = radioGroup;
        this.text = text;
    }

    /**
     * The handler's result is passed straight back; true marks the editor action as consumed,
     * false lets the TextView apply its default handling.
     */
    @Override
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        return AnswerAdapter.onFlagEditorAction(this.dialog, this.adapter, this.context, this.editText, this.radioGroup, this.text, textView, i, keyEvent);
    }
}
