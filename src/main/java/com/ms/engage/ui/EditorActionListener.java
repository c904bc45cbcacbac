/*
 * Routes editor actions by kind. Kind 0 sends a team search for sharing from the filter text when
 * the search key is pressed. Every other kind hands the event to MFAChangePassword.
 */
package com.ms.engage.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.ms.engage.utils.RequestUtility;

public final class EditorActionListener implements TextView.OnEditorActionListener {
	public final int kind;
	public final Object target;

	/**
	 * target must match kind, an MAColleagueTeamShare for 0 and an MFAChangePassword otherwise, or
	 * the cast in onEditorAction throws.
	 */
	public EditorActionListener(Object target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {

		switch (kind) {
			case 0:
				final MAColleagueTeamShare thisObj = (MAColleagueTeamShare) target;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					RequestUtility.sendSearchTeamForShareRequest(thisObj.filterEditText.getText().toString(), thisObj._instance.get());
					return true;
				}
				return false;
			default:
				MFAChangePassword.onEditorAction((MFAChangePassword) target, view, actionId, event);
				// The helper's result is not used, and false reports the action as not consumed.
				return false;
		}

	}
}
