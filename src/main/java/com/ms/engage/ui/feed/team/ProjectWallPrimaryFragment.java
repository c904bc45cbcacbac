/*
 * Shows a project's primary wall feeds, taken from the parent activity's project.primaryTeamfeeds,
 * in the inherited feed list. The first page is requested at most once while
 * Cache.isProjectPrimaryiRefreshFeedsRequestsent is unset. onServiceStartCompleted, loadFeeds and
 * onResume (through updateUI) all end in buildFeedsList. That method reloads the list from the
 * project, then shows an empty-state message, renders through the base class, or shows a spinner
 * and calls sendRequest. Requests for older feeds are paged by list size and last timestamp, and
 * the static olderFeedsRequested flag keeps more than one from being sent at a time.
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

public class ProjectWallPrimaryFragment extends BaseProjectWallFeedsListFragment {

	/**
	 * Static, so it is shared by all instances of this fragment. sendOldFeedsRequest sets it to
	 * true, and only setIsOlderFeedsRequested clears it.
	 */
	private static boolean olderFeedsRequested = false;

	@Override
	protected boolean setIsOlderFeedsRequested(boolean value) {
		// Stores the flag and returns the same value.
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

		// Until this is set, buildFeedsList does nothing. The same fragment is also the listener
		// of the reload button.
		_instance = new WeakReference<>(this);

		// Recreated with each view; markFeedAsRead appends to it.
		readFeedIDList = new ArrayList<>();

		Log.d("ProjectWallPrimaryFragment", "onCreateView() - end");

		return mainLayout;

	}

	private void sendRequest() {
		// Sends the first-page request (offset 0, empty timestamp) only if it is unsent, the view
		// exists, and the user is a member or the project is public. If not, a non-member is moved
		// to the join fragment. That also happens when the request was already sent.
		if (!Cache.isProjectPrimaryiRefreshFeedsRequestsent && getView() != null && getParentActivity().project != null && (getParentActivity().project.isMyGroup || !getParentActivity().project.isPrivate)) {
			RequestUtility.sendTeamWallPrimaryStatusTypeRequest(getParentActivity().projectId, getParentActivity().project.teamType, this.getParentActivity(), 0, "");
			Cache.isProjectPrimaryiRefreshFeedsRequestsent = true;
		} else if(getParentActivity().project != null && !getParentActivity().project.isMyGroup) {
				parentActivity.setJointFragment();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getView() != null) {

			// A resume that follows an activity result skips the rebuild, and the flag is reset
			// here for the next resume.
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
		// Unhandled responses are forwarded to the parent's handler as what 1, with the request
		// type and 4 for error or 3 for success.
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
		Log.d("ProjectWallPrimaryFragment", "parentActivity.project.primaryTeamfeeds " + getParentActivity().project.primaryTeamfeeds);
		// The list is loaded first so that buildFeedsList reads the project's current primary
		// feeds after the request is sent.
		setFeedListForChild();
		sendRequest();
		buildFeedsList(false);
	}


	@Override
	protected void updateUI() {
		if (getView() != null) {
			// Offline builds pass true, which adds the reload button to the empty view.
			buildFeedsList(!Utility.isNetworkAvailable(getParentActivity()));
		}
	}

	@Override
	protected void handleMarkAsReadRequest() {

	}

	@Override
	public boolean markFeedAsRead(String feedId, int position) {
		// Records the id and removes it from FeedsCache.unreadPrimaryFeedsList; the result is
		// always false.
		readFeedIDList.add(feedId);
		final FeedsCache instance = FeedsCache.getInstance();

		instance.removeFeedFromCollection(feedId,FeedsCache.unreadPrimaryFeedsList);
		return false;
	}


	@Override
	protected void buildFeedsList(boolean showReload) {

		if(_instance == null || _instance.get() == null)
			return;
		Log.d("ProjectWallPrimaryFragment", "I am in " + _instance.get().getClass());

		setFeedListForChild();

		// After the first-page request has gone out, an empty list is shown as the empty-feed
		// message, not a spinner.
		if(Cache.isProjectPrimaryiRefreshFeedsRequestsent) {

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
				// A non-member with no primary feeds is moved to the join fragment.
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
			// Before any request, an empty list shows the spinner and sends the request, and
			// cached feeds are rendered directly.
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

				// The parent's feedContainer is hidden after rendering, and only if it is
				// currently visible.
				if (parentActivity.findViewById(R.id.feedContainer).getVisibility() != View.VISIBLE) {
					return;
				}
				parentActivity.findViewById(R.id.feedContainer).setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Left empty, so the base class's clearData behaviour is not used here.
	 */
	@Override
	protected void clearData() {
	}

	@Override
	protected void setFeedListForChild() {
		if(getParentActivity() != null && getParentActivity().project != null)
			setFeedsList(getParentActivity().project.primaryTeamfeeds);
	}

	@Override
	protected void sendOldFeedsRequest() {

		// Pages only when no older request is pending and the list holds fewer than
		// MAX_FEEDS_LIST_SIZE feeds. The offset is the count, and the timestamp is the last feed's
		// updatedAt, or empty for an empty list. Example: 35 feeds give offset 35 and the
		// updatedAt of index 34.
		if (!isOlderFeedsRequested()) {

			if (feedsList != null) {

				int feedCount = feedsList.size();

				if (feedCount < MAX_FEEDS_LIST_SIZE) {

					String updatedAt = "";
					if (feedCount != 0) {
						updatedAt = feedsList.get(feedCount - 1).updatedAt;
					}

					RequestUtility.sendTeamWallPrimaryStatusTypeRequest(getParentActivity().projectId, getParentActivity().project.teamType, this.getParentActivity(), feedCount, updatedAt);

					olderFeedsRequested = true;
				}

			}

		}
	}

	@Override
	protected void forceRefresh() {
		// Refreshes only when the primary list exists, is empty and has not been requested; a null
		// list does nothing.
		if (getParentActivity().project.primaryTeamfeeds != null) {
			if (getParentActivity().project.primaryTeamfeeds.isEmpty() && !Cache.isProjectPrimaryiRefreshFeedsRequestsent) {
				refreshFeeds(true);
			}
		}
	}

	@Override
	protected void refreshFeeds(boolean sendRequest) {	
		// With true, it always sends the first-page request and marks it sent; false does nothing.
		if(sendRequest) {
			RequestUtility.sendTeamWallPrimaryStatusTypeRequest(getParentActivity().projectId, getParentActivity().project.teamType, this
					.getParentActivity(), 0, "");
			Cache.isProjectPrimaryiRefreshFeedsRequestsent = true;
		}
	}

	@Override
	public void onDestroy() {
		Log.d("ProjectWallPrimaryFragment", "onDestroy() - begin" + this);
		super.onDestroy();

	}

}
