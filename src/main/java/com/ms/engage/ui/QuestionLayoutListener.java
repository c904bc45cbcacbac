/*
 * Caps a question's text at four lines once it has been laid out. The listener removes itself
 * first, so the work runs once. It saves the full line count in model.maxLineCount, and for text
 * over four lines adds an arrow drawable and a DispatchClickListener7 click handler; a
 * WrapContentHeightRunnable is then posted to the view.
 */
package com.ms.engage.ui;

import android.widget.TextView;

import com.ms.engage.R;
import com.ms.engage.model.QuestionsModel;
import com.ms.engage.widget.LineCountTextView;

import java.util.Objects;

public final class QuestionLayoutListener implements LineCountTextView.OnLayoutListener {
    public final QuestionsAdapter adapter;
    public final QuestionsModel model;

    @Override
    public final void onLayouted(TextView textView) {
        Objects.requireNonNull(adapter);
        ((LineCountTextView) textView).setOnLayoutListener((LineCountTextView.OnLayoutListener) null);
        // Read before setMaxLines, so seven lines of text store 7 and get the arrow.
        int lineCount = textView.getLineCount();
        model.maxLineCount = lineCount;
        textView.setMaxLines(4);
        if (lineCount > 4) {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_drawer_arrow, 0);
            textView.setOnClickListener(new DispatchClickListener7(adapter, textView, 4));
        }
        textView.post(new WrapContentHeightRunnable(textView, 5));
    }

    public QuestionLayoutListener(QuestionsAdapter questionsAdapter, QuestionsModel questionsModel) {
        this.adapter = questionsAdapter;
        this.model = questionsModel;
    }
}
