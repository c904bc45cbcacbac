/*
 * Shows a project's pinned feeds, taken from the parent activity's project.pinnedTeamFeeds, in the
 * inherited feed list. The first page is requested from the server at most once while
 * Cache.isProjectPinnedRefreshFeedsRequestsent is unset. onServiceStartCompleted, loadFeeds and
 * onResume (through updateUI) all end in buildFeedsList. That method reloads the list from the
 * project, then chooses between an empty-state message, normal rendering by the base class, and a
 * progress spinner followed by sendRequest. Paging of older feeds is guarded by the static
 * olderFeedsRequested flag.
 */
package com.ms.engage.ui.feed.team;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class ProjectWallPinnedFragment extends BaseProjectWallFeedsListFragment {

	/**
	 * Static, so every instance of this fragment shares it. sendOldFeedsRequest sets it to true,
	 * and setIsOlderFeedsRequested is the only shown code that can clear it.
	 */
	private static boolean olderFeedsRequested = false;

	@Override
	protected boolean setIsOlderFeedsRequested(boolean value) {
		olderFeedsRequested = value;
		return value;

	}

	@Override
	protected boolean isOlderFeedsRequested() {
		return olderFeedsRequested;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		// buildFeedsList returns early while this reference is unset or cleared. Nothing is built
		// before onCreateView has run. The same fragment also becomes the click listener of the
		// reload button.
		_instance = new WeakReference<>(this);

		// A fresh list on each view creation; markFeedAsRead appends to it.
		readFeedIDList = new ArrayList<>();

		Log.d("ProjectWallPinnedFragment", "onCreateView() - end");

		return mainLayout;

	}

	private void sendRequest() {
		// Requests the first page (offset 0, empty timestamp) only if no request has been sent
		// yet, the view exists, and the user is a member or the project is not private. If that
		// fails and the user is not a member, the parent switches to its join fragment. This also
		// happens when the flag was already set. Example: a private project the user has not
		// joined sends nothing and shows the join fragment.
		if (!Cache.isProjectPinnedRefreshFeedsRequestsent && getView() != null && getParentActivity().project != null && (getParentActivity().project.isMyGroup || !getParentActivity().project.isPrivate)) {
			RequestUtility.sendTeamWallPinnedStatusTypeRequest(getParentActivity().projectId, getParentActivity().project.teamType, this.getParentActivity(), 0, "");
			Cache.isProjectPinnedRefreshFeedsRequestsent = true;
		} else if(getParentActivity().project != null && !getParentActivity().project.isMyGroup) {
			parentActivity.setJointFragment();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getView() != null) {

			// Returning from an activity result skips one rebuild; the flag is consumed here
			// either way.
			if (PushService.isRunning && !isFromOnActivityResult) {
				updateUI();
			}

			isFromOnActivityResult = false;
		}
	}

	protected void loadFeeds() {

		setFeedListForChild();

		buildFeedsList(false);

	}

	@Override
	public MResponse cacheModified(MTransaction request) {
		MResponse response = super.cacheModified(request);
		// Only responses the base class left unhandled are forwarded, as message what 1, with the
		// request type and 4 on error or 3 on success.
		if(!response.isHandled && getParentActivity() != null && getParentActivity().mHandler != null){
			if(response.isError)
				getParentActivity().mHandler.sendMessage(getParentActivity().mHandler.obtainMessage(1, request.requestType, 4));
			else
				getParentActivity().mHandler.sendMessage(getParentActivity().mHandler.obtainMessage(1, request.requestType, 3));
		}
		return response;
	}

	@Override
	public void onServiceStartCompleted() {
		super.onServiceStartCompleted();
		// The list is loaded before the request and build so that buildFeedsList sees the
		// project's current pinned feeds.
		setFeedListForChild();
		sendRequest();
		buildFeedsList(false);
	}


	@Override
	protected void updateUI() {
		if (getView() != null) {
			// When offline, showReload is true, so an empty list also shows a click-to-reload
			// button.
			buildFeedsList(!Utility.isNetworkAvailable(getParentActivity()));
		}
	}

	@Override
	protected void handleMarkAsReadRequest() {
	
	}

	@Override
	public boolean markFeedAsRead(String feedId, int position) {
		// Records the id and removes it from FeedsCache.unreadPrimaryFeedsList; always returns
		// false.
		readFeedIDList.add(feedId);
		final FeedsCache instance = FeedsCache.getInstance();

		instance.removeFeedFromCollection(feedId,FeedsCache.unreadPrimaryFeedsList);
		return false;
	}


	@Override
	protected void buildFeedsList(boolean showReload) {

		if(_instance == null || _instance.get() == null)
			return;
		Log.d("ProjectWallPinnedFragment", "I am in " + _instance.get().getClass());

		setFeedListForChild();

		// This branch runs after the first-page request has been sent, so an empty list means
		// there are no pinned feeds.
		if(Cache.isProjectPinnedRefreshFeedsRequestsent) {

			if(feedsList == null || feedsList.isEmpty()) {
				mainLayout.findViewById(R.id.empty_data_layout).setVisibility(View.VISIBLE);
				mainLayout.findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);

				if (showReload) {

					((TextView) mainLayout.findViewById(R.id.empty_list_label)).setText(R.string.empty_feed_list_msg);
					mainLayout.findViewById(R.id.click_to_reload).setVisibility(View.VISIBLE);
					mainLayout.findViewById(R.id.click_to_reload).setOnClickListener(_instance.get());
				} else {
					((TextView) mainLayout.findViewById(R.id.empty_list_label)).setText(R.string.empty_feed_list_msg);
					mainLayout.findViewById(R.id.view_all).setVisibility(View.GONE);
					mainLayout.findViewById(R.id.click_to_reload).setVisibility(View.GONE);
				}
				feedRecyclerView.setVisibility(View.VISIBLE);
				mainLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
				// A non-member who sees no pinned feeds is moved to the join fragment.
				if(getView()!=null && parentActivity!=null && !parentActivity.project.isMyGroup && feedsList.isEmpty()) {
					parentActivity.setJointFragment();
				}

			}else {

				if (mainLayout.findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE)
					mainLayout.findViewById(R.id.empty_data_layout).setVisibility(View.GONE);

				super.buildFeedsList(false);

				feedRecyclerView.setVisibility(View.VISIBLE);

				mainLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
			}
		}else {
			// The request has not been sent yet: an empty list shows the spinner and triggers the
			// request, and a cached list is rendered at once.
			if (feedsList == null || feedsList.isEmpty()) {
				if (mainLayout.findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE)
					mainLayout.findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
				mainLayout.findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
				sendRequest();
			}else{
				if (mainLayout.findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE)
					mainLayout.findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
				feedRecyclerView.setVisibility(View.VISIBLE);

				super.buildFeedsList(false);

				mainLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);

				// After rendering from cache, the parent's feedContainer is hidden only if it is
				// currently visible.
				if (parentActivity.findViewById(R.id.feedContainer).getVisibility() != View.VISIBLE) {
					return;
				}
				parentActivity.findViewById(R.id.feedContainer).setVisibility(View.GONE);
			}
		}

	}

	@Override
	protected void setFeedListForChild() {
		if(getParentActivity() != null && getParentActivity().project != null) {
			setFeedsList(getParentActivity().project.pinnedTeamFeeds);
		}
	}

	@Override
	protected void sendOldFeedsRequest() {

		// Asks for the next page only if no older-feed request is pending and the list is below
		// MAX_FEEDS_LIST_SIZE. The offset is the current count and the timestamp is the last
		// feed's updatedAt. Example: 20 feeds give offset 20 and feedsList.get(19).updatedAt. An
		// empty list gives offset 0 and an empty timestamp.
		if (!isOlderFeedsRequested()) {

			if (feedsList != null) {

				int feedCount = feedsList.size();

				if (feedCount < MAX_FEEDS_LIST_SIZE) {

					String updatedAt = "";
					if (feedCount != 0) {
						updatedAt = feedsList.get(feedCount - 1).updatedAt;
					}

					RequestUtility.sendTeamWallPinnedStatusTypeRequest(getParentActivity().projectId, getParentActivity().project.teamType, this.getParentActivity(), feedCount, updatedAt);

					olderFeedsRequested = true;
				}

			}
		}
	}

	@Override
	protected void forceRefresh() {
		// Refreshes only when the project's pinned list exists, is empty and has not been
		// requested; a null list does nothing.
		if (getParentActivity().project.pinnedTeamFeeds != null) {
			if (getParentActivity().project.pinnedTeamFeeds.isEmpty() && !Cache.isProjectPinnedRefreshFeedsRequestsent) {
				refreshFeeds(true);
			}
		}
	}

	@Override
	protected void refreshFeeds(boolean sendRequest) {
		// With true, it always sends the first-page request and marks it sent; false does nothing.
		if(sendRequest) {
			RequestUtility.sendTeamWallPinnedStatusTypeRequest(getParentActivity().projectId, getParentActivity().project.teamType, this
					.getParentActivity(), 0, "");
			Cache.isProjectPinnedRefreshFeedsRequestsent = true;
		}
	}

}
