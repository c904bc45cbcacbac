/*
 * Handles a click in a dialog about a location span in an OCCustomMultiAutoCompleteTextView by
 * deleting that span's text from the field and then closing the dialog; the which argument is not
 * checked, so any button deletes.
 */
package com.ms.engage.widget;

import android.content.DialogInterface;

public final class LocationSpanDeleteListener implements DialogInterface.OnClickListener {
	
	public final OCCustomMultiAutoCompleteTextView view;
	public final OCCustomMultiAutoCompleteTextView.LocationClickableSpan span;
	
	public LocationSpanDeleteListener(OCCustomMultiAutoCompleteTextView view, OCCustomMultiAutoCompleteTextView.LocationClickableSpan span) {
		super();
		this.view = view;
		this.span = span;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		OCCustomMultiAutoCompleteTextView view = this.view;
		OCCustomMultiAutoCompleteTextView.LocationClickableSpan span = this.span;
		int NONE = OCCustomMultiAutoCompleteTextView.NONE;
		try {
			// Errors from the deletion are only printed, so the dialog still closes below even if
			// deletion fails.
			view.deleteString(span);
		} catch (Exception e) {
			e.printStackTrace();
		}
		dialog.dismiss();
	}
}
