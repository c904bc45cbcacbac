/*
 * When the view gains focus, sets the soft input mode of the task details dialog's window to
 * always visible; losing focus changes nothing.
 */
package com.ms.engage.ui;

import android.view.View;
import android.view.WindowManager;

class SoftInputFocusListener implements View.OnFocusChangeListener {
	final AdvancedTaskDetails taskDetails;
	
	SoftInputFocusListener(AdvancedTaskDetails atd) {
		taskDetails = atd;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus)
			 taskDetails.visibilityDialog.getWindow().setSoftInputMode(
               WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
}
