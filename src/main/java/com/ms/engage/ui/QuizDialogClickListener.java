/*
 * Dialog button handler that calls the quiz activity's submitAnswerAndAdvance for any button
 * pressed.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

class QuizDialogClickListener implements DialogInterface.OnClickListener {
    final QuizActivity activity;

    QuizDialogClickListener(QuizActivity quizActivity) {
        this.activity = quizActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.submitAnswerAndAdvance();
    }
}
