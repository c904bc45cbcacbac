/*
 * Waits for a bottom-menu animation to finish, then clears the menu drawer's selected index and
 * opens the screen for the tapped grid item.
 */
package com.ms.engage.ui;

import android.animation.Animator;
import android.util.Log;

import com.ms.engage.utils.Utility;
import com.ms.engage.widget.menudrawer.MenuDrawer;

import ms.imfusion.model.BaseGridModel;

class BottomMenuAnimatorListener implements Animator.AnimatorListener {
	final BottomMenuAdapter adapter;
	final BaseGridModel model;
	
	BottomMenuAnimatorListener(BottomMenuAdapter bottomMenuAdapter, BaseGridModel baseGridModel) {
		adapter = bottomMenuAdapter;
		model = baseGridModel;
	}
	
	@Override
	public void onAnimationCancel(Animator animator) {
		
	}
	
	@Override
	public void onAnimationEnd(Animator animator) {
		// Android calls onAnimationEnd after onAnimationCancel as well, so a cancelled animation
		// still opens the item. The cast on the next line requires the adapter's activity to be a
		// BaseActivity.
		MenuDrawer.setSelectedIndex(-1);
		Utility.callActivity(model, (BaseActivity) adapter.activity);
		Log.d("TIME_CHECK", "Bottom callActivity -- END " + System.currentTimeMillis());
	}
	
	@Override
	public void onAnimationRepeat(Animator animator) {
		
	}
	
	@Override
	public void onAnimationStart(Animator animator) {
		
	}
}
