/*
 * On any touch of the share filter field, shows the filter cursor, then returns false so the field
 * still gets the touch.
 */
package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

class ShareFilterTouchListener implements View.OnTouchListener {
	final MAColleagueListForShare share;
	
	ShareFilterTouchListener(MAColleagueListForShare mAColleagueListForShare) {
		share = mAColleagueListForShare;
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		share.updateFilterCursorVisibility(true);
		return false;
	}
}
