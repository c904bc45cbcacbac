/*
 * Dispatches a row click by kind. Kind 1 opens tracker details through TrackerAdapter, and any
 * other kind opens the quiz player through FeedsListRecyclerAdapter.
 */
package com.ms.engage.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.Cache.Feed;
import com.ms.engage.model.TrackerModel;
import com.ms.engage.ui.trackers.TrackerAdapter;

public final class FeedClickListener implements View.OnClickListener {
	public final int kind;
	public final Object adapter;
	public final Object item;

	/**
	 * adapter and item are stored untyped and cast on click, so they must match the kind given
	 * here or onClick throws ClassCastException.
	 */
	public FeedClickListener(RecyclerView.Adapter feedsListRecyclerAdapter, Object obj, int i) {
		kind = i;
		adapter = feedsListRecyclerAdapter;
		item = obj;
	}

	@Override
	public final void onClick(View view) {
		switch (kind) {
			case 1:
				TrackerAdapter.openTrackerDetails((TrackerAdapter) adapter, (TrackerModel) item, view);
				return;
			default:
				FeedsListRecyclerAdapter.openQuizPlayer((FeedsListRecyclerAdapter) adapter, (Feed) item, view);
				return;
		}
	}
}
