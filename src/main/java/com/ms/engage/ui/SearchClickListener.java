/*
 * Tap handler that turns on search in the chat list's toolbar, doing nothing while the list has no
 * toolbar.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.widget.MAToolBar;

class SearchClickListener implements View.OnClickListener {
	final MAChatListView chatListView;
	SearchClickListener(MAChatListView mAChatListView) {
		chatListView = mAChatListView;
	}

	@Override
	public void onClick(View v) {
		MAToolBar headerBar = chatListView.headerBar;
		if (headerBar != null) {
			headerBar.activateSearch();
		}
	}
}
