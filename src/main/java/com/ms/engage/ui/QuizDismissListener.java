/*
 * Dialog button listener that only dismisses the dialog. The quiz activity passed in is not kept.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

class QuizDismissListener implements DialogInterface.OnClickListener {
	QuizDismissListener(QuizActivity quizActivity) {
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
