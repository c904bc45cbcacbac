/*
 * When a dialog over an OCCustomMultiAutoCompleteTextView is cancelled, makes the field's cursor
 * visible again and places it after the last character, so typing resumes at the end.
 */
package com.ms.engage.widget;

import android.content.DialogInterface;

public final class OCCancelListener implements DialogInterface.OnCancelListener {
	
	public final OCCustomMultiAutoCompleteTextView view;
	
	public OCCancelListener(OCCustomMultiAutoCompleteTextView view) {
		super();
		this.view = view;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		OCCustomMultiAutoCompleteTextView view = this.view;
		int NONE = OCCustomMultiAutoCompleteTextView.NONE;
		view.setCursorVisible(true);
		view.setSelection(view.getText().length());
	}
}
