/*
 * Shows the signed-in user's notifications as a pull-to-refresh list built from
 * Cache.allNotificationsList, and offers mark-all-read and clear-all actions. onResume and
 * onRefresh send notification requests through RequestUtility. cacheModified turns each finished
 * transaction into a Message with what 1 on the parent activity's handler, with arg1 set to the
 * request type and arg2 set to 4 on error or 3 on success. handleUI acts on messages of that shape
 * and passes every other message to the host activity. The loadingInProgress flag is shared by
 * onRefresh, onLoadMore and handleUI so that only one list request is outstanding at a time.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.EngageNotification;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.R;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.hashtag.ChooseHashTagsActivity;
import com.ms.engage.utils.HeaderIconModel;
import com.ms.engage.utils.HeaderIconUtility;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class ActivitiesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener{
	/**
	 * Backing list handed to the adapter. refreshNotificationList clears and refills this same
	 * object from the cache, so the adapter built once keeps seeing current data.
	 */
	public final ArrayList<EngageNotification> notificationsList = new ArrayList<>();
	private SwipeMenuRecyclerView recyclerView;
	private SwipeRefreshLayout swipeRefreshLayout;
	private NotificationsRecyclerAdapter adapter;
	/**
	 * Set true in onViewCreated and cleared once onRefresh actually sends, so onResume refetches
	 * once per view even when the cache already has data.
	 */
	private boolean needsRefreshOnResume;
	private View rootView;
	/**
	 * Derived in handleUI from the page size. It only affects the footer once the adapter exists.
	 */
	private boolean hasMoreItems = true;
	/**
	 * Guards against overlapping list requests. onRefresh and onLoadMore set it, and it is cleared
	 * only in handleUI for request types 410, 411, 137 and 138.
	 */
	private boolean loadingInProgress = false;
	private WeakReference<ActivitiesFragment> fragmentRef;
	/**
	 * Read from the "specialCount" response entry and added to the load-more offset. For example,
	 * 30 cached items plus a specialCount of 5 gives offset 35.
	 */
	private int specialCount;

	/**
	 * Filled lazily by getParentActivity; use that method rather than this field directly.
	 */
	BaseActivity parentActivity;
	private PopupWindow moreOptionsPopup;
	public static String TAG = "ActivitiesFragment";
	/**
	 * Labels passed to HeaderIconUtility.addUniversalMenuItems when the header menu is built.
	 */
	ArrayList<String> headerMenuItems = new ArrayList<>();
	@Override
	@Nullable
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = LayoutInflater.from(getContext()).inflate(R.layout.activity_notification_list, container, false);
		// Created here, so the view setup in onViewCreated relies on onCreateView having run
		// first, as the fragment lifecycle guarantees.
		fragmentRef = new WeakReference<>(this);
		return rootView;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The list is now on screen, so the global new-notification flag is cleared.
		Cache.hasNewNotification = false;
		// The header is only customised when the server check passes and the host is
		// ChooseHashTagsActivity; in any other host the header is left as the host set it.
		if (Utility.isServerVersion16_0(requireContext()) && getParentActivity() instanceof ChooseHashTagsActivity) {
			MAToolBar headerBar = ((ChooseHashTagsActivity) getParentActivity()).headerBar;
			headerBar.setActivityName(getString(R.string.str_notifications), getParentActivity(), true);
			headerBar.removeAllActionTextViews();
			// Without the "from_side_navigation" extra, the header gets an ellipsis button that
			// opens showMoreOptionsPopUp and the bottom navigation is hidden. With the extra, the
			// shared header menu is built and the bottom navigation and compose button are shown.
			if (!getParentActivity().getIntent().hasExtra("from_side_navigation")) {
				headerBar.setTextAwesomeButtonAction(R.drawable.more_action, R.string.far_fa_ellipsis_v, this::showMoreOptionsPopUp);
				headerBar.setActivityName(getString(R.string.str_notifications), getParentActivity(), true);
				getParentActivity().findViewById(R.id.bottomNavigation).setVisibility(View.GONE);
			} else {
				headerMenuItems.clear();
				// "Chat" is listed only when setWhatsNewIcon reports true for the current unread
				// notification and conversation counts.
				if(headerBar.setWhatsNewIcon((ChooseHashTagsActivity)getParentActivity(), Cache.allUnreadNotifyCount,MAConversationCache.convUnreadCount)){
					headerMenuItems.add("Chat");
				}
				headerMenuItems.add("NOTIFICATION");
				if((headerMenuItems.size()<3)) {
					// The header menu is only built when Solr-based search is configured.
					if(ConfigurationCache.isSolrBaseSearch) {
						binaryResult();
					}
				}
				headerBar.setActivityName(getString(R.string.str_notifications), getParentActivity(), false, false, true);
				getParentActivity().findViewById(R.id.bottomNavigation).setVisibility(View.VISIBLE);
				View composeBtn = getParentActivity().findViewById(R.id.compose_btn);
				Utility.setComposeBtnColor(getParentActivity(), composeBtn);
				composeBtn.setVisibility(View.VISIBLE);
				// The host activity receives the compose button's touch events, so BaseActivity
				// must act as a touch listener.
				composeBtn.setOnTouchListener(getParentActivity());
			}
		}
		recyclerView = rootView.findViewById(R.id.notification_list);
		swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(fragmentRef.get());
		UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout, fragmentRef.get().getContext());
		UiUtility.setRecyclerDecoration(recyclerView,R.id.empty_text,fragmentRef.get().getActivity(),swipeRefreshLayout);
		recyclerView.setEmptyView(rootView.findViewById(R.id.empty_text));
		// Forces the next onResume to fetch fresh data even if the cache is not empty.
		needsRefreshOnResume = true;
		MAThemeUtil.INSTANCE.setProgressBarColor((ProgressBar) rootView.findViewById(R.id.notifProgressBar));
	}

	/**
	 * Builds the header menu entries for mark-all-read and clear, appends the shared universal
	 * items, and shows them from the header bar. The cast holds because this is only called from
	 * the ChooseHashTagsActivity branch.
	 */
	private void binaryResult() {
			ArrayList<HeaderIconModel> listItem = new ArrayList<>();
			listItem.add(new HeaderIconModel(getString(R.string.str_mark_all_read), 0, 3, v -> {
				if (notificationsList.isEmpty()) {
					showNoActivitiesDialog(false);
				} else {
					handleMenuAction(R.string.str_mark_all_read);
				}
			}, ""));
			// The menu is built before the list is filled, so the clear option is always there
			// and checks the list when tapped.
			listItem.add(new HeaderIconModel(getString(R.string.str_clear_notifications), 0, 3, v -> {
				if (notificationsList.isEmpty()) {
					showNoActivitiesDialog(false);
				} else {
					showClearNotificationsDialog();
				}
			}, ""));
			HeaderIconUtility utility = HeaderIconUtility.INSTANCE;
			utility.addUniversalMenuItems(headerMenuItems, listItem, "","", getParentActivity());
			utility.showMoreDialog(listItem, ((ChooseHashTagsActivity) getParentActivity()).headerBar, getParentActivity());
	}

	/**
	 * getActivity can return null while the fragment is detached; in that case the field stays
	 * null and the next call tries again.
	 */
	private BaseActivity getParentActivity() {
		if(parentActivity == null)
			parentActivity = (BaseActivity) getActivity();
		return parentActivity;
	}


	/**
	 * arg1 selects the request type and arg2 the outcome: 4 carries an error string in obj, while
	 * 3 carries the transaction's extra info or nothing at all.
	 */
	public void handleUI(@NonNull Message msg) {
		if(msg.what == 1){
			switch (msg.arg1) {
				case 410:
				case 411:
				case 137:
				case 138:
					// Releasing the guard lets the next pull-to-refresh or load-more send a
					// request.
					loadingInProgress = false;
					swipeRefreshLayout.setRefreshing(false);
					if(msg.arg2 == 4) {
						MAToast.makeText(fragmentRef.get().getContext(), (String) msg.obj, Toast.LENGTH_LONG);
						// With nothing cached the list is still hidden behind the progress bar, so
						// the empty list is shown and can be pulled to retry. A shown list is left
						// as it is.
						if (Cache.allNotificationsList.isEmpty())
							refreshNotificationList(true);
						return;
					}
					if (msg.obj != null) {
						final HashMap<String, Object> mHash = (HashMap<String, Object>) msg.obj;
						if (mHash.containsKey("specialCount")) {
							specialCount = (int)mHash.get("specialCount");
						}
						// A full page means more may exist. For example, a listCount of 20 keeps
						// the footer, while 12 sets this to false and hides the footer on the next
						// refresh of an existing adapter.
						hasMoreItems = ((int) mHash.get("listCount") >= 20);
					}
					// falls through
				case 592:
					// Successful list loads and request type 592 both rebuild the visible list
					// from the cache.
					refreshNotificationList(true);
				break;
				case 413:
					// Only the error outcome is handled: the notification stored in the request's
					// extra info is put into the adapter at its stored position.
					if (msg.arg2 == 4 && msg.obj != null) {
						HashMap<String, Object> mHash = (HashMap<String, Object>) msg.obj;
						int position = (int) mHash.get("position");
						EngageNotification post = (EngageNotification) mHash.get("notification");
						if (this.adapter != null) {
							this.adapter.addNotification(post, position);
						}
					}
				break;
				case 457:
				{
					// On success the adapter is redrawn; on error only the server's message is
					// shown.
					if (msg.arg2 != 4) {
						if (this.adapter != null) {
							this.adapter.notifyDataSetChanged();
						}
					} else {
						MAToast.makeText(fragmentRef.get().getContext(), (String) msg.obj, Toast.LENGTH_LONG);
					}
				}
				break;
				case 414:
				case 415:
				{
					// Hides the header loader that showHeaderProgress started, for either host
					// type, then redraws the list.
					MAToolBar headerBar;
					if(getActivity() instanceof BaseFeedListActivity) {
						headerBar = ((BaseFeedListActivity) getActivity()).headerBar;
						headerBar.hideProgressLoaderInUI();
					} else if(getActivity() instanceof ChooseHashTagsActivity) {
						headerBar = ((ChooseHashTagsActivity)getActivity()).headerBar;
						headerBar.hideProgressLoaderInUI();
					}

					if (this.adapter != null) {
						this.adapter.notifyDataSetChanged();
					}
				}
					break;
			}
		}
		else if (getActivity() != null) {
			// Messages that are not of the what-1 shape go to the host activity, but only while
			// the fragment is attached.
			forwardMessageToParent(msg);
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		// Nothing can be shown until the view and swipe layout exist.
		if(getView() == null || getView() == null || swipeRefreshLayout == null){
			return;
		}
		// An empty cache hides the list behind the full-screen progress bar while the first page
		// loads. Otherwise the cached list is shown at once, with the swipe spinner running if a
		// refetch is due.
		if (Cache.allNotificationsList.size() == 0) {
			swipeRefreshLayout.setVisibility(View.GONE);
			rootView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
			onRefresh();
		} else {
			if(needsRefreshOnResume) {
				swipeRefreshLayout.setRefreshing(true);
				onRefresh();
			}
			refreshNotificationList(false);
		}
	}

	/**
	 * With forceRefresh false and an empty cache, this shows the progress bar and requests the
	 * first page if the network is up. In every other case it shows whatever the cache holds, even
	 * when that is empty.
	 */
	private void refreshNotificationList(boolean forceRefresh){
		notificationsList.clear();
		if (Cache.allNotificationsList.isEmpty() && !forceRefresh) {
			rootView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
			if (Utility.isNetworkAvailable(fragmentRef.get().getContext()))
				RequestUtility.sendAllNotificationsRequest(fragmentRef.get().getParentActivity(),0, fragmentRef.get().getContext());
		} else {
			notificationsList.addAll(Cache.allNotificationsList);
			// More than 9 items shows the load-more footer (10 items do, 9 do not). A new adapter
			// gets the footer from the size alone, while an existing one also needs hasMoreItems.
			boolean showLoadMore = (notificationsList.size() > 9);
			((TextView) rootView.findViewById(R.id.empty_text)).setText(R.string.empty_all_notifications_list_msg);
			if (adapter == null) {
				adapter = new NotificationsRecyclerAdapter(fragmentRef.get().getActivity(),fragmentRef.get().getContext(), notificationsList, fragmentRef.get(), recyclerView);
				adapter.setShowDeleteButton(true);
				adapter.setFooter(showLoadMore);
				recyclerView.setAdapter(adapter);
			} else {
				adapter.setShowDeleteButton(true);
				adapter.setFooter(showLoadMore && hasMoreItems);
				adapter.notifyDataSetChanged();
			}
			swipeRefreshLayout.setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.progressBar).setVisibility(View.GONE);
		}
	}

	/**
	 * Hosts other than the two known activity types do not receive the message.
	 */
	private void forwardMessageToParent(Message msg){
		if(getActivity() instanceof BaseFeedListActivity) {
			((BaseFeedListActivity) getActivity()).handleUIinParent(msg);
		}else if(getActivity() instanceof ChooseHashTagsActivity) {
			((ChooseHashTagsActivity) getActivity()).handleUIinParent(msg);
		}
	}

	/**
	 * Clears the global request flag and, unless the response was already handled, posts one
	 * what-1 message per request type to the parent's handler. The response is returned unchanged.
	 */
	@NonNull
	public MResponse cacheModified(@NonNull MTransaction transaction) {
		Cache.requestInProgress = false;
		final MResponse mResponse = transaction.mResponse;
		final int resDataType = transaction.requestType;
		final Handler handler = getParentActivity().mHandler;
		if (!mResponse.isHandled) {
			if (mResponse.isError) {
				switch (resDataType) {
					// An error for request type 592 only closes the processing dialog tagged "3"
					// and posts nothing.
					case 592:
						ProgressDialogHandler.dismiss(getParentActivity(), "3");
						break;
					case 457:
					case 410:
					case 411: {
						String errorMsg = mResponse.errorString;
						Message msg = handler.obtainMessage(1, resDataType, 4, errorMsg);
						handler.sendMessage(msg);
						break;
					}
					case 413: {
						// A 413 error is posted only when the response lacks an error code. For
						// example, a response whose error map has a "code" entry posts nothing, so
						// the notification is not re-added.
						if (mResponse.response == null
								|| mResponse.response.get("error") == null || ((HashMap) mResponse.response.get("error")).get("code") == null) {
							Message msg = handler.obtainMessage(1, resDataType, 4, transaction.extraInfo);
							handler.sendMessage(msg);
						}
						break;
					}
				}
			}
			else {
				switch (resDataType) {
					case 410:
					case 411:
					case 137:
					case 138: {
						// Extra info is passed along so that handleUI can read "listCount" and
						// "specialCount".
						Message msg = handler.obtainMessage(1, resDataType, 3, transaction.extraInfo);
						handler.sendMessage(msg);
						break;
					}
					case 592:
						// Closes the processing dialog, then falls through to post a success
						// message with no obj.
						ProgressDialogHandler.dismiss(getParentActivity(), "3");
						// falls through
					case 457:
					case 414:
					case 415: {
						Message msg = handler.obtainMessage(1, resDataType, 3);
						handler.sendMessage(msg);
						break;
					}
				}
			}
		}
		return mResponse;
	}


	@Override
	public void onLoadMore() {
		// A load-more while any list request is outstanding is ignored.
		if(!loadingInProgress) {
			loadingInProgress = true;
			int size = Cache.allNotificationsList.size();
			// The offset skips cached items plus the special ones counted separately by the server
			// response.
			if(specialCount!=0){
				size = size + specialCount;
			}
			RequestUtility.sendAllNotificationsRequest(fragmentRef.get().getParentActivity(),size, fragmentRef.get().getContext());
		}
	}

	@Override
	public void onRefresh() {
		// Both the special and the all-notifications requests start at offset 0.
		// needsRefreshOnResume is cleared only when they are actually sent.
		if(!loadingInProgress) {
			loadingInProgress = true;
			RequestUtility.sendSpecialNotificationsRequest(fragmentRef.get().getParentActivity());
			RequestUtility.sendAllNotificationsRequest(fragmentRef.get().getParentActivity(), 0, fragmentRef.get().getContext());
			needsRefreshOnResume = false;
		}
	}

	public void showMoreOptionsPopUp(View view){
			ArrayList<Integer> menuItems = new ArrayList<>();
			menuItems.add(R.string.str_mark_all_read);
			// Mark-all-read is always offered, while clear is offered only when the list has
			// items.
			if(!notificationsList.isEmpty()) {
				menuItems.add(R.string.str_clear_notifications);
			}
			moreOptionsPopup = UiUtility.showMoreOptionsAsPopup(KUtility.INSTANCE.toIntArray(menuItems),
					requireContext(), new MoreOptionsItemClickListener(),
					getString(R.string.str_mark_all_read) + getString(R.string.str_show_all));
			// Anchored at the top end of the window, offset by the arrow padding horizontally and
			// by half the header height plus that padding vertically.
			moreOptionsPopup.showAtLocation(view, Gravity.END | Gravity.TOP, (int)getResources().getDimension(R.dimen.arrow_padding), (int)(getResources().getDimension(R.dimen.headerbar_height)/2)+(int)getResources().getDimension(R.dimen.arrow_padding));
	}


	private class MoreOptionsItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			if(parent.getId() == R.id.more_option_list){
				// Each row's tag holds the string resource id that serves as its menu id.
				int menuId = (int) view.getTag();
				// An empty list shows the no-unread dialog; otherwise the header loader starts and
				// handleMenuAction sends the per-id request.
				if(menuId == R.string.str_mark_all_as_read) {
					moreOptionsPopup.dismiss();
					if (notificationsList.isEmpty()) {
						showNoActivitiesDialog(true);
						return;
					}

					showHeaderProgress();
				} else if(menuId == R.string.str_mark_all_read) {
					moreOptionsPopup.dismiss();
					if (notificationsList.isEmpty()) {
						showNoActivitiesDialog(false);
						return;
					}
				}else if(menuId == R.string.str_clear_notifications){
					moreOptionsPopup.dismiss();
					showClearNotificationsDialog();
					return;
				}
				handleMenuAction(menuId);
			}
		}
	}
	
	private void handleMenuAction(int menuId) {

		final ArrayList<String> allUnreadNotificationIDs= new ArrayList<>();
		// Only unread items are collected. For example, ids 5 and 9 unread with 7 read sends "5,9"
		// with the flag false.
		if(menuId == R.string.str_mark_all_as_read) {
			for(EngageNotification notification : notificationsList){
				if(!notification.isRead){
					allUnreadNotificationIDs.add(notification.id);
				}
			}
			showHeaderProgress();
			RequestUtility.sendMarkNotificationAsReadRequest(getParentActivity(),TextUtils.join(",", allUnreadNotificationIDs), false);
		} else if(menuId == R.string.str_mark_all_read) {
			// the popup is not shown when this is reached from the header menu
			if (moreOptionsPopup != null) {
				moreOptionsPopup.dismiss();
			}
			// Asks for confirmation first; the positive button goes to MultiDialogClickListener
			// with index 0.
			AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(),R.style.AppCompatAlertDialogStyle);
			builder.setCancelable(true);
			builder.setTitle(R.string.str_mark_all_read);
			builder.setMessage(getString(R.string.str_all_notification_as_read_msg));
			builder.setPositiveButton(getString(R.string.yes_txt), new MultiDialogClickListener(this, 0));
			builder.setNegativeButton(getString(R.string.no_txt), (dialog, which) -> dialog.dismiss());
			UiUtility.showThemeAlertDialog(builder.create(),requireContext(),getString(R.string.str_mark_all_read));
		}
	}
	
	private void showNoActivitiesDialog(boolean showUnread) {
		// The message wording depends on whether the caller meant unread items or all items.
		AlertDialog dialog = new MaterialAlertDialogBuilder(requireContext(), R.style.MAMaterialAlertDialogTheme).setMessage(showUnread ? R.string.you_have_no_unread_activities : R.string.you_have_no_activities).setPositiveButton(R.string.ok, (dialogInterface, which) -> dialogInterface.dismiss()).create();
		dialog.setCanceledOnTouchOutside(false);
		UiUtility.showThemeAlertDialog(dialog,requireContext(),null);
	}

	private void showClearNotificationsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(),R.style.AppCompatAlertDialogStyle);
		builder.setCancelable(true);
		builder.setTitle(R.string.str_clear_notifications);
		builder.setMessage(getString(R.string.str_sure_go_head));
		// The positive button goes to DialogClickDispatcher2 with index 0.
		builder.setPositiveButton(getString(R.string.yes_txt), new DialogClickDispatcher2(this, 0));
		builder.setNegativeButton(getString(R.string.no_txt), (dialog, which) -> dialog.dismiss());
		UiUtility.showThemeAlertDialog(builder.create(),requireContext(),getString(R.string.str_clear_notifications));
	}

	/**
	 * Sends the mark-as-read request with an empty id list and the flag true, unlike the per-id
	 * path, which sends explicit ids with false.
	 */
	static void onMarkAllReadConfirmed(ActivitiesFragment fragment, DialogInterface dialog, int which) {
		RequestUtility.sendMarkNotificationAsReadRequest(fragment.getParentActivity(), "", true);
		dialog.dismiss();
	}

	static void onClearConfirmed(ActivitiesFragment fragment, DialogInterface dialog, int which) {
		// Shows the processing dialog under tag "3", the same tag cacheModified dismisses for
		// request type 592 on either outcome.
		ProgressDialogHandler.show(fragment.getActivity(), fragment.getString(R.string.processing_str), true, false, "3");
		RequestUtility.sendDeleteAllNotifications(fragment.getParentActivity());
		dialog.dismiss();
	}

	/**
	 * Static entry point that takes the fragment explicitly; the view argument is not used.
	 */
	static void onClearAllClicked(ActivitiesFragment fragment, View view) {
		fragment.showClearNotificationsDialog();
	}

	/**
	 * Same routing as the header and popup entries, so the confirmation dialog is shown.
	 */
	static void onMarkAllReadClicked(ActivitiesFragment fragment, View view) {
		fragment.handleMenuAction(R.string.str_mark_all_read);
	}

	/**
	 * Only the two known host types have a header loader to show; handleUI hides it again for
	 * request types 414 and 415.
	 */
	private void showHeaderProgress(){
		MAToolBar headerBar;
		if(getActivity() instanceof BaseFeedListActivity) {
			headerBar = ((BaseFeedListActivity) getActivity()).headerBar;
			headerBar.showProgressLoaderInUI();
		} else if(getActivity() instanceof ChooseHashTagsActivity) {
			headerBar = ((ChooseHashTagsActivity)getActivity()).headerBar;
			headerBar.showProgressLoaderInUI();
		}
	}

	public void teamChangeRefresh() {
		// The spinner starts even if onRefresh skips sending because a load is already in
		// progress.
		swipeRefreshLayout.setRefreshing(true);
		onRefresh();
		// Cleared here as well, so the next onResume does not refetch even if onRefresh sent
		// nothing.
		needsRefreshOnResume = false;
	}
}
