/*
 * Clickable text span that opens FeedDetailsView for the screen's comment feed id, with flags for
 * a link-opened, read-only direct message view. It also marks on the screen that an activity was
 * started. With no feed id the click does nothing.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

class ShareLinkSpan extends ClickableSpan {
	final ShareScreen screen;
	
	ShareLinkSpan(ShareScreen shareScreen) {
		screen = shareScreen;
	}
	
	@Override
	public void onClick(@NonNull View widget) {
		if(screen.commentFeedId != null) {
			Intent intent = new Intent((Context) screen.activityRef.get(), FeedDetailsView.class);
			intent.putExtra("feedId", screen.commentFeedId);
			intent.putExtra("FROM_LINK", true);
			intent.putExtra("dm_hint", true);
			intent.putExtra("fromReadOnlyDMView", true);
			screen.isActivityPerformed = true;
			screen.startActivity(intent);
		}
	}
}
