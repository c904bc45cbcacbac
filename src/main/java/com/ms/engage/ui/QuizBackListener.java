/*
 * Dialog button listener that forwards the click to the quiz activity's back-key handling.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

class QuizBackListener implements DialogInterface.OnClickListener {
	final QuizActivity activity;
	
	QuizBackListener(QuizActivity quizActivity) {
		activity = quizActivity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.handleBackKey();
	}
}
