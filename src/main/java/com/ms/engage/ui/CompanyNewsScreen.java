/*
 * Shows a paged, pull-to-refresh list of company news feeds and lets the user react to,
 * acknowledge, open, copy or turn them into tasks. onCreate copies FeedsCache.companyNewsFeedsList
 * into the feeds list, and onStart requests it from the server when it is empty. Responses reach
 * cacheModified, which posts handler messages. handleUI then either copies the cache into feeds
 * through setFeedsAndRefresh or just redraws through buildFeedsList3. Reaction clicks, the
 * long-press popup and context menu items send like requests and then redraw. The static weak
 * reference _instance is set in onCreate and cleared in onDestroy; it serves as the context and
 * callback for nearly every request and listener.
 */
package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.Message;
import android.provider.Browser;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CacheLogger;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.StringFormatter;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.R.ViewIds;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.callback.OnHeaderItemClickListener;
import com.ms.engage.communication.DebugLogger;
import com.ms.engage.communication.PushService;
import com.ms.engage.model.CompanyInfoModel;
import com.ms.engage.utils.HeaderIconModel;
import com.ms.engage.utils.HeaderIconUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.LinkifyWithMangoApps;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.RelativePopupWindow;
import com.ms.engage.widget.reactions.ReactionView;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

@SuppressLint("ClickableViewAccessibility")
public class CompanyNewsScreen extends EngageBaseActivity implements IPushNotifier, DialogInterface.OnCancelListener,
		IUpdateFeedCountListener, SwipeRefreshLayout.OnRefreshListener, OnHeaderItemClickListener,
		OnLoadMoreListener,  ReactionView.SelectedReactionListener, OnItemClick, View.OnLongClickListener
{
	/**
	 * List shown by the adapter. The same object is passed to the adapter on creation and on each
	 * rebuild, and it is cleared and refilled in place rather than reassigned.
	 */
	private ArrayList<Feed> feeds;
	private CompanyPostAdapterNew adapter;
	/**
	 * Offset sent with each server request: 0 on refresh and feeds.size() on load more, so with 20
	 * items loaded the next page is requested from 20.
	 */
	private int pageOffset;
	/**
	 * Set in onCreate and cleared in onDestroy; buildFeedsList3 checks it before touching views,
	 * so a late message after destruction does nothing there.
	 */
	protected static WeakReference<CompanyNewsScreen> _instance;
	/**
	 * When true, the next setFeedsAndRefresh keeps the current feeds instead of copying the cache;
	 * it lasts for one call only.
	 */
	private boolean skipNextReload;
	/**
	 * Popup from the last long press, dismissed once a reaction is sent or chosen.
	 */
	private RelativePopupWindow reactionPopup;
	/**
	 * Taken from the FROM_WHICH_SCREEN extra, defaulting to 2, and sent with conversationId on
	 * every feeds request.
	 */
	private int fromScreen;
	private String conversationId;
	/**
	 * Feed the context menu actions act on; case 1 swaps it for the equal element held in feeds.
	 */
	private Feed selectedFeed;
	CompanyInfoModel companyInfo;
	private EmptyRecyclerView feedList;
	protected SwipeRefreshLayout pulltoRefreshListView;
	private LinearLayout progressLayout;
	private MAToolBar toolbar;
	protected PopupWindow moreOptionsPopup;
	String companyId;
	/**
	 * True from the constructor and recomputed in onCreate; when true, the recycler's first item
	 * decoration is removed.
	 */
	private boolean isNewVersion;
	/**
	 * Names of header icons added to the toolbar; its size decides whether universal menu items
	 * are added.
	 */
	ArrayList<String> headerItems = new ArrayList<>();

	public CompanyNewsScreen()
	{
		super();
		pageOffset=0;
		isNewVersion=true;
	}

	/**
	 * Static so onResume can post it as a lambda. It requires onCreate to have set
	 * pulltoRefreshListView, and it only redraws once an adapter exists.
	 */
	public static void resetRefreshAndNotify(CompanyNewsScreen mScreen)
	{
		mScreen.pulltoRefreshListView.setEnabled(true);
		if (mScreen.adapter != null)
			mScreen.adapter.notifyDataSetChanged();
	}

	/**
	 * The view's tag must be a map holding "feed" and "type". Only "do" and "undo" send a request,
	 * using type as the reaction kind; any other value only dismisses the popup. When offline, a
	 * network error toast is shown instead.
	 */
	private void handleLikeAction(View v, String type)
	{
		HashMap<String, Object> tag = (HashMap<String, Object>) v.getTag();
		Feed tempFeed1 = (Feed) tag.get("feed");
		String currentType = (String) tag.get("type");

		if(reactionPopup!=null)
			reactionPopup.dismiss();

		if (currentType.equalsIgnoreCase("do") || currentType.equalsIgnoreCase("undo"))
		{
			Feed oldFeed = tempFeed1;
			Log.d("OLD FEED", oldFeed.id);
			if (Utility.isNetworkAvailable(_instance.get()))
			{
				// Lookup uses Feed equality, so the request receives the list's own element, which
				// may be a different object than the tag's feed. A feed no longer in the list
				// sends nothing and causes no redraw.
				if (feeds.contains(oldFeed))
				{
					Feed newFeed = feeds.get(feeds.indexOf(oldFeed));

					Log.d("NEW FEED FROM LIST", newFeed.id);
					if (currentType.equalsIgnoreCase("do"))
						RequestUtility.sendLikeFeedRequest(newFeed, _instance.get(), type);
					else
						RequestUtility.sendUndoLikeFeedRequest(newFeed, _instance.get(), type);

					this.buildFeedsList3();
				}
			}
			else
				MAToast.makeText(_instance.get(), getString(R.string.network_error),Toast.LENGTH_LONG);
		}
	}

	/**
	 * Does nothing before onCreate has created feeds. Otherwise it copies feedsList into feeds
	 * unless a skip is pending, then redraws and stops the refresh spinner.
	 */
	private void setFeedsAndRefresh(ArrayList<Feed> feedsList)
	{
		if (feeds != null) {
			if (skipNextReload)
				skipNextReload = false; // Use already loaded model.
			else {
				feeds.clear();
				feeds.addAll(feedsList);
			}
			// Cleared on both branches so a skip set in onActivityResult affects only one reload.
			skipNextReload = false;
			buildFeedsList3();

			if (pulltoRefreshListView != null) {
				pulltoRefreshListView.setRefreshing(false);
			}
		}
	}

	@Override
	public void gotPush(HashMap eventMap)
	{
		// Any map holding pushType resets Engage.autoLoginCounter. Only types 1, 2, 3, 4, 5 and 8
		// post message what 2 with arg1 and arg2 of -129. Because arg2 is not 4, handleUI copies
		// the cache into the list, and updateNotificationList then receives the type.
		DebugLogger.logMap("gotPush - begin -", eventMap, "CompanyNewsScreen");
		if (eventMap != null && eventMap.size() > 0 && eventMap.containsKey("pushType"))
		{
			Engage.autoLoginCounter = 0;
			Integer pushType = (Integer) eventMap.get("pushType");
			if (pushType.intValue() == 1 || pushType.intValue() == 2 || pushType.intValue() == 3 || pushType.intValue() == 4 || pushType.intValue() == 5 || pushType.intValue() == 8)
			{
				if (eventMap.size() > 0)
				{
					Message msg = this.mHandler.obtainMessage(2, -129, -129);
					mHandler.sendMessage(msg);
				}
				updateNotificationList(pushType.intValue());
			}
		}
		Log.d("CompanyNewsScreen", "gotPush - end -");
	}

	/**
	 * Dispatches by view id. Most views carry a Feed as tag; reaction action views carry the map
	 * handleLikeAction expects. Ids not matched here go to the base class.
	 */
	@Override
	public void onClick(View v)
	{

		int viewId = v.getId();
		if (viewId==ViewIds.comment_txt)
		{
			if (v.getTag() != null)
			{
				if (v.getTag() instanceof Feed)
				{
					Feed tempFeed = (Feed) v.getTag();
					// Opens the share screen for this feed.
					Intent shareScreen = new Intent(_instance.get(), ShareScreen.class);
					shareScreen.putExtra("shareValue", 207);
					shareScreen.putExtra("feedId", tempFeed.id);
					isActivityPerformed = true;
					startActivity(shareScreen);
				}
			}
		}
		else if (viewId==ViewIds.activity_title_logo || viewId==ViewIds.app_header_logo)
		{
			if (mMenuDrawer != null)
				mMenuDrawer.toggleMenu();
		}

		else if(viewId==ViewIds.like_txt)
		{
			// Wraps the click in a throwaway view whose tag map toggles the state: an already
			// liked feed sends "undo", otherwise "do", both as type "Like".
			View temp = new View(_instance.get());
			Feed currentFeed = (Feed) v. getTag();
			HashMap<String,Object> tag = new HashMap<String, Object>();

			tag.put("feed",currentFeed);
			tag.put("type",currentFeed.isLiked ? "undo" : "do");
			temp.setTag(tag);

			handleLikeAction(temp,"Like");
		}

			else if(viewId==ViewIds.reaction_like_img||viewId==ViewIds.reaction_count_total)
			{
				Feed feed = (Feed) v.getTag();
				openReactionList(feed,feed.id,"Like");
			}

		else if(viewId==ViewIds.reaction_superlike_img)
		{
			Feed feed = (Feed) v.getTag();
			openReactionList(feed,feed.id,"SuperLike");
		}

		else if(viewId==ViewIds.reaction_haha_img)
		{
			Feed feed = (Feed) v.getTag();
			openReactionList(feed,feed.id,"Haha");
		}

		else if(viewId==ViewIds.reaction_yay_img)
		{
			Feed feed = (Feed) v.getTag();
			openReactionList(feed,feed.id,"Yay");
		}

		else if(viewId==ViewIds.reaction_wow_img)
		{
			Feed feed = (Feed) v.getTag();
			openReactionList(feed,feed.id,"Wow");
		}

		else if(viewId==ViewIds.reaction_sad_img)
		{
			Feed feed = (Feed) v.getTag();
			openReactionList(feed,feed.id,"Sad");
		}

		else if(viewId==ViewIds.reaction_like_action)
		{
			handleLikeAction(v,"Like");
		}

		else if(viewId==ViewIds.reaction_superlike_action)
		{
			handleLikeAction(v,"SuperLike");
		}

		else if(viewId==ViewIds.reaction_haha_action)
		{
			handleLikeAction(v,"Haha");
		}

		else if(viewId==ViewIds.reaction_yay_action)
		{
			handleLikeAction(v,"Yay");
		}

		else if(viewId==ViewIds.reaction_wow_action)
		{
			handleLikeAction(v,"Wow");
		}

		else if(viewId==ViewIds.reaction_sad_action)
		{
			handleLikeAction(v,"Sad");
		}
		else if(viewId==ViewIds.ackPostBtn)
		{
			// Only acts when the network is available, with no toast offline. The loader shown
			// here is hidden only by handleUI's branch for arg1 343, which also redraws the list.
			final Feed feed = (Feed) v.getTag();
			if (Utility.isNetworkAvailable(_instance.get()))
			{
				String feedId = feed.detailsURL;
				toolbar.showProgressLoaderInUI();
				RequestUtility.sendAckPostRequest(_instance.get(), _instance.get(), LastSeparatorSubstring.afterLast(feedId, "/", 1), Engage.felixId);
			}
		}
		else
			super.onClick(v);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// Every branch falls through to the base implementation, whose result is returned, so the
		// item is never reported as consumed here.
		switch (item.getItemId())
		{
			case 10: {

				if (selectedFeed != null) {
					Intent postDetails = null;
					if (selectedFeed.intCategory != 15) {
						postDetails = new Intent(CompanyNewsScreen._instance.get(), NewReaderPostDetailActivity.class);
					} else {
						postDetails = new Intent(CompanyNewsScreen._instance.get(), PageDetailActivity.class);
					}
					String shareLink;
					if (selectedFeed.detailsURL == null)
						shareLink = selectedFeed.mLink;
					else
						shareLink = "https://" + selectedFeed.detailsURL;

					postDetails.putExtra("url", shareLink);
					postDetails.putExtra("feed_id", selectedFeed.id);
					postDetails.putExtra("id", shareLink.substring(shareLink.lastIndexOf("/") + 1, shareLink.length()).replace("?", ""));
					postDetails.putExtra("projectID", selectedFeed.convId);
					postDetails.putExtra("post_type", selectedFeed.category);
					postDetails.putExtra("headertitle", selectedFeed.companyNewsHeader != null ? selectedFeed.companyNewsHeader : "");
					postDetails.putExtra("showHeaderBar", true);
					postDetails.putExtra("isFromLink", true);
					isActivityPerformed = true;
					startActivity(postDetails);
					overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
				}
				break;
			}
			case 11: {
				String taskURL = selectedFeed.feedAdditionalInfoUrl;

				if (taskURL != null && taskURL.length() != 0) {
					// The id lies between the last '/' and the first '?', or the end of the URL
					// when there is no '?'. For example, "host/tasks/77?a=1" gives
					// "77". A task already in TaskCache opens directly; otherwise it is requested.
					String taskId = taskURL.substring(taskURL.lastIndexOf("/") + 1, taskURL.indexOf("?") != -1 ? taskURL.indexOf("?") : taskURL.length());
					// A task already in TaskCache.master opens at once; otherwise a request is
					// sent and nothing opens here.
					if (TaskCache.master.contains(taskId)) {
						Intent advancedTaskDetail = new Intent(_instance.get(), AdvancedTaskDetails.class);
						advancedTaskDetail.putExtra("feed_id", selectedFeed.id);
						advancedTaskDetail.putExtra("task_id", taskId + "");
						isActivityPerformed = true;
						startActivity(advancedTaskDetail);
					} else
						RequestUtility.getAdvancedTaskRequest(taskId, _instance.get());
				}
				break;
			}
			case 6: {
				isActivityPerformed = true;
				// The clipboard message is posted only when the copy reports success.
				if (Utility.copytext(selectedFeed.mLink, _instance.get())) {
					mHandler.sendMessage(mHandler.obtainMessage(-1, 0, 0, getString(R.string.copy_to_clipboard)));
				}
				break;
			}
			case 5: {
				// Guest users get a not-authorized toast. Otherwise a task is created from the
				// feed text, tied to the feed's conversation only when convId is not blank.
				if (Engage.isGuestUser) {
					MAToast.makeText(_instance.get(), getString(R.string.not_authorized), Toast.LENGTH_SHORT);

				} else {
					Intent launchTaskDetail = new Intent(_instance.get(), AdvancedTaskDetails.class);
					launchTaskDetail.putExtra("feed_to_task", true);
					launchTaskDetail.putExtra("feed_title", selectedFeed.feedMessage);
					launchTaskDetail.putExtra("feed_id", selectedFeed.id);

					if (selectedFeed.convId != null && selectedFeed.convId.trim().length() > 0)
						launchTaskDetail.putExtra("createTaskForProjectID", selectedFeed.convId);

					isActivityPerformed = true;
					startActivity(launchTaskDetail);
				}
				break;
			}
			case 12: {
				String taskURL = selectedFeed.feedAdditionalInfoUrl;

				// An empty or missing additional info URL shows a page-not-available toast instead
				// of opening the browser.
				if (taskURL != null && taskURL.length() != 0) {
					isActivityPerformed = true;
					Utility.launchRequestInBrowser(_instance.get(), taskURL);
				}
				else
					MAToast.makeText(getApplicationContext(), R.string.str_page_not_available, Toast.LENGTH_SHORT);
				break;
			}
			case 1: {
				// Use the instance held in the list for the like request.
				Feed oldFeed = selectedFeed;
				Log.d("CompanyNewsScreen", oldFeed.id);
				if (feeds.contains(oldFeed)) {
					Feed newFeed = feeds.get(feeds.indexOf(oldFeed));
					selectedFeed = newFeed;

					Log.d("NEW FEED FROM LIST", newFeed.id);
					// Sent with reaction type "ALL", unlike the per-reaction calls in
					// handleLikeAction.
					RequestUtility.sendLikeFeedRequest(newFeed, _instance.get(),"ALL");

					this.buildFeedsList3();
				}
				break;
			}

			case 4: {
				// This activity is both the context and the listener of the delete confirmation
				// dialog.
				UiUtility.getDialogBox(CompanyNewsScreen._instance.get(), CompanyNewsScreen._instance.get(), R.string.str_delete, R.string.delete_feed_comments_attachment_dialog_txt).show();
				break;
			}
		}
		Log.d("FeedsList", "onContextItemSelected() - end");
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// setMenuDrawer must run before any findViewById, and _instance must be set before the
		// many _instance.get() calls below.
		setMenuDrawer(R.layout.company_news_layout);
		_instance = new WeakReference<>(this);
		Toolbar headerBar = (Toolbar) findViewById(ViewIds.headerBar);
		toolbar = new MAToolBar(_instance.get(), headerBar);
		progressLayout = (LinearLayout) findViewById(ViewIds.company_news_progressbar);
		MAThemeUtil.INSTANCE.setProgressBarColor((ProgressBar) findViewById(ViewIds.progressBar));
		pulltoRefreshListView = (SwipeRefreshLayout) findViewById(ViewIds.company_news_pulltorefresh_listview);
		UiUtility.setSwipeRefreshLayoutColor(pulltoRefreshListView, _instance.get());

		// True when the comparison of the cached version with the fixed threshold is not negative,
		// with "0.0" used when nothing is cached.
		isNewVersion = StringFormatter.compareCachedVersion(PulsePreferencesUtility.INSTANCE, _instance.get(), "mangoapps_current_version", "0.0", "12.6") > -1;

		// Sets recyclerView
		feedList = (EmptyRecyclerView)findViewById(ViewIds.company_list_id);
		TextView emptyView = (TextView)findViewById(ViewIds.feeds_empty_list_label);
		emptyView.setText(String.format(getString(R.string.str_format_no_available), ConfigurationCache.CompanyNewsLabelName));

		UiUtility.setRecyclerDecoration(feedList, ViewIds.feeds_empty_list_label,_instance.get(),pulltoRefreshListView);

		if (isNewVersion)
		{
			// Removes only the decoration at index 0, which setRecyclerDecoration may have just
			// added.
			RecyclerView.ItemDecoration decoration = feedList.getItemDecorationAt(0);
			if (decoration != null)
				feedList.removeItemDecoration(decoration);
		}

		// Starts as a copy of the cache, so onStart skips the initial request when the cache
		// already has items.
		feeds = new ArrayList<>();
		if (FeedsCache.companyNewsFeedsList.size() > 0)
			feeds.addAll(FeedsCache.companyNewsFeedsList);


		Bundle extras = getIntent().getExtras();
		if (extras != null) {


			// companyId picks the entry in Cache.masterCompanyInfo whose totalCount cacheModified
			// later updates; it stays null when no id is passed.
			if(extras.getString("id")!=null){
				companyId = extras.getString("id");
			}
			if(companyId!=null)
				companyInfo = Cache.masterCompanyInfo.get(companyId);

			// fromScreen falls back to 2 both with no extras and when FROM_WHICH_SCREEN is absent;
			// conversationId is read only when that key is present.
			if (extras.containsKey("FROM_WHICH_SCREEN")) {
				fromScreen = extras.getInt("FROM_WHICH_SCREEN", 0);
				conversationId = extras.getString("conversation_id");
			} else {
				fromScreen = 2;
			}
		} else {
			fromScreen = 2;
		}
		String ideationLabelName = ConfigurationCache.CompanyNewsLabelName;
		// When hosted inside a parent activity the action bar is hidden; otherwise the toolbar is
		// rebuilt from scratch.
		if (getParent() != null && getSupportActionBar()!=null){
			getSupportActionBar().hide();
		}

		else{
			toolbar.removeAllActionViews();
			headerItems.clear();
			toolbar.setActivityName(ideationLabelName,this,true);
			// Only Chat and NOTIFICATION can be added after the clear above, so noOfIcons is at
			// most 2 and the check passes. Universal items then depend only on
			// ConfigurationCache.isSolrBaseSearch.
			if (this instanceof CompanyNewsScreenAsLandingPage){
				toolbar.toolbar.setNavigationIcon(R.drawable.company_main_menu);
				toolbar.toolbar.getNavigationIcon().setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(this, R.color.header_bar_icon_txt_color), PorterDuff.Mode.SRC_IN));
				if(toolbar.setWhatsNewIcon(_instance.get(),Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount))
					headerItems.add("Chat");

				if(toolbar.showNotificationIcon(_instance.get()))
					headerItems.add("NOTIFICATION");

				int noOfIcons = headerItems.size();
				if((noOfIcons<3)) {
					if(ConfigurationCache.isSolrBaseSearch){
						ArrayList<HeaderIconModel> masterHeaderIcons = new ArrayList<>();
						HeaderIconUtility.INSTANCE.addUniversalMenuItems(headerItems,masterHeaderIcons,ConfigurationCache.CompanyInfoLabelName,"page",_instance.get());
						 HeaderIconUtility.INSTANCE.showMoreDialog(masterHeaderIcons,toolbar,_instance.get());
					}
				}
			}
		}
		pulltoRefreshListView.setOnRefreshListener(_instance.get());
	}

	@Override
	protected void onDestroy()
	{
		if (feeds != null)
		{
			// After this, buildFeedsList3 finds no instance and does nothing.
			registerFeedCountListener(null);
			_instance.clear();
		}
		super.onDestroy();
	}

	@Override
	public void onLoadMore()
	{
		// With 10 items shown, the next page is requested from offset 10.
		pageOffset = feeds.size();
		requestFeeds();
	}
	@Override
	public boolean onLongClick(View v)
	{
		// Consumes the long press only for views tagged with a Feed, showing the reaction popup
		// anchored to that view.
		if (v.getTag() != null)
		{
			if (v.getTag() instanceof Feed) {
				reactionPopup = UiUtility.showAddaReactionDialog((Feed)v.getTag(),this,this);
				if (reactionPopup!=null && reactionPopup.isShowing())
					reactionPopup.dismiss();
				else {
					reactionPopup.showOnAnchor(v, 1, 3, false);

				}
				return true;
			}
			return false;
		}
		return false;

	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// An empty list triggers a request when online, or shows the load-failure text as the
		// empty view when offline. A non-empty list is drawn at once, and a no-network message is
		// added when offline.
		if (feeds.size() == 0) {
			if (Utility.isNetworkAvailable(_instance.get())) {
				requestFeeds();
			} else {
				TextView noDataText = (TextView) findViewById(ViewIds.feeds_empty_list_label);
				noDataText.setVisibility(View.VISIBLE);
				noDataText.setText(R.string.str_feed_fail_load);
				pulltoRefreshListView.setVisibility(View.VISIBLE);
				feedList.setEmptyView(noDataText);
				progressLayout.setVisibility(View.GONE);
			}
		} else {
			this.buildFeedsList3();
			if (!Utility.isNetworkAvailable(_instance.get())) {
				Message msgNetworkError = this.mHandler.obtainMessage(-1, 0, 0, getResources().getString(R.string.no_network));
				mHandler.sendMessage(msgNetworkError);
				pulltoRefreshListView.setRefreshing(false);
				clearSkipReload();
			}
		}


		// Registration with the push service happens only while it runs; onStop undoes the
		// notifier and feed count registration.
		if (PushService.isRunning) {
			PushService push = PushService.getPushService();
			if (push != null) {
				registerFeedCountListener(_instance.get());
				toolbar.setWhatsNewIcon(_instance.get(), Cache.allUnreadNotifyCount, MAConversationCache.getInstance().convUnreadCount);
				push.registerPushNotifier(_instance.get());
				push.setGotIMListener(_instance.get());
			}
		}
	}

	/**
	 * The adapter is created once and later only receives the same list. setNoFooter(true) is
	 * called when there are 10 or more items and is never reset here: 9 items leave it untouched,
	 * 10 set it.
	 */
	private void buildFeedsList3()
	{

		if (_instance != null && _instance.get() != null)
		{
			feedList.setVisibility(View.VISIBLE);
			progressLayout.setVisibility(View.GONE);


			if (adapter == null) {
				adapter = new CompanyPostAdapterNew(_instance.get(), _instance.get(), feeds, feedList, _instance.get(), _instance.get(), _instance.get(),_instance.get());

				if (feeds.size() >= 10) {
					adapter.setNoFooter(true);
				}
				feedList.setAdapter(adapter);
			} else {
				Log.d("newslist", "size of news" + feeds.size());

				if (feeds.size() >= 10)
					adapter.setNoFooter(true);
				adapter.setFeedList(feeds);
				Log.d("FeedsList", "buildFeedsList() - refreshing adapter");
			}
		}

		Log.d("CompanyNewsScreen", "buildFeedsList() - end");
	}

	private void openReactionList(Feed feed, String feedId, String reactionType)
	{

		// Both caches are emptied before launching, so the list screen starts without entries from
		// a previous feed.
		Cache.likeList.clear();
		Cache.allLikeList.clear();

		Intent intent = new Intent(_instance.get(), ListMemberReactionListView.class);
		intent.putExtra("feedId", feedId);

		// The counts list holds like, superlike, haha, yay and wow in that order, then the sad
		// count appended by ReactionCountExtras; it is launched with request code 4.
		ArrayList<String>list = ActivityResultHandler.putTwoExtras(intent,"type",reactionType,"from",1);

		list.add(String.valueOf(feed.likeCount));
		list.add(String.valueOf(feed.superlikeCount));
		list.add(String.valueOf(feed.hahaCount));
		list.add(String.valueOf(feed.yayCount));
		list.add(String.valueOf(feed.wowCount));
		ReactionCountExtras.addCountAndPutList(feed.sadCount, list, intent, "reactionCount", list);

		intent.putExtra("inital_reaction_type",reactionType);

		_instance.get().isActivityPerformed = true;
		_instance.get().startActivityForResult(intent, 4);
	}

	private void clearSkipReload()
	{
		skipNextReload = false;
	}

	/**
	 * Results arrive later through cacheModified; an exception is only printed, leaving the list
	 * and spinner as they were.
	 */
	private void requestFeeds()
	{
		try
		{
			RequestUtility.sendCompanyNewsServerRequest(_instance.get(), _instance.get(), pageOffset, true, fromScreen, conversationId);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void UIStale(int transId)
	{
		CacheLogger.logWithValue("UIStale: ", transId, "CompanyNewsScreen");
		// Only 324 and 8 post message what 2 with arg2 3. In handleUI, 324 copies the cache into
		// the list, while 8 matches none of this class's branches.
		if (transId == 324 || transId == 8)
		{
			Message msg = this.mHandler.obtainMessage(2, transId, 3);
			this.mHandler.sendMessage(msg);
		}
	}

	@Override
	public MResponse cacheModified(MTransaction transaction)
	{
		Log.d("FeedsList", "cacheModified() - BEGIN ");
		// Only responses the base class left unhandled are processed below.
		MResponse response = super.cacheModified(transaction);
		int requestType = transaction.requestType;

		if (response.isHandled == false)
		{
			if (response.isError)
			{

				String errorText = response.errorString;
				String errorCode = response.code;
				// Code "Not Specified" clears errorString on the response, but errorText already
				// holds the text, so the toast below is still posted.
				if (errorCode != null && errorCode.trim().length() > 0 && response.code.equalsIgnoreCase("Not Specified"))
					response.errorString = null;

				switch (requestType)
				{
					case 324:
					{
						// Error with arg2 4: handleUI stops the spinner and redraws the current
						// list without copying the cache.
						Message msg = this.mHandler.obtainMessage(2, requestType, 4, errorText);
						this.mHandler.sendMessage(msg);
						break;
					}
					case 343:
					{
						// The response's "error" object is passed on; handleUI reads its "message"
						// and "status".
						Object responseMap = transaction.mResponse.response.get("error");
						Message message = mHandler.obtainMessage(2, requestType, 4, responseMap);
						mHandler.sendMessage(message);
					}
                        break;
				}

				if (errorText != null && errorText.trim().length() > 0)
				{
					Message localMessage = this.mHandler.obtainMessage(-1, 0, 0, errorText);
					this.mHandler.sendMessage(localMessage);
				}
			}
			else
			{
				switch (requestType)
				{
					case 324:

						if(_instance!=null){
							Message msg = this.mHandler.obtainMessage(2, requestType, 3);
							this.mHandler.sendMessage(msg);
							feedList.setVisibility(View.VISIBLE);
							// total_entries is stored in companyInfo unless the built text is
							// "null" or no company was passed.
							String resp = MapValueSuffixAppender.appendValueWithSuffix(response.response, "total_entries",new StringBuilder(), "");
							if (companyInfo != null && !resp.equals("null"))
								companyInfo.totalCount = resp;
						}
						break;

					case 343:
						mHandler.sendMessage(mHandler.obtainMessage(2, requestType, 3));
						break;

					default:
						break;
				}
				// Only the success path marks the response handled; errors stay unhandled for the
				// caller.
				response.isHandled = true;
			}
		}

		// The progress layout is hidden for every transaction, whatever its type or outcome.
		progressLayout.setVisibility(View.GONE);
		return response;
	}

	@Override
	public void handleListFilterActions(int which) {
		// 0 restarts this screen and 1 opens company info from side navigation; this screen
		// finishes for any value, including others.
		isActivityPerformed = true;
		Intent defaultListIntent = null;
		switch(which){
			case 0:
				defaultListIntent = new Intent(_instance.get(),CompanyNewsScreen.class);
				startActivity(defaultListIntent);
				break;

			case 1:
				defaultListIntent = new Intent(_instance.get(),CompanyInfoActivity.class);
				defaultListIntent.putExtra("from_side_navigation",true);
				startActivity(defaultListIntent);
				break;
		}
		finish();
	}

	@Override
	public void handleListFilterActions(String tagName) {
	}

	@Override
	public void handleUI(Message msg)
	{
		// For what 2, arg2 4 means an error and only redraws the current list, while other arg2
		// values with arg1 324 or -129 copy the cache in. arg1 -133 refreshes the header counts
		// and 343 handles the acknowledgement reply.
		super.handleUI(msg);
		if (msg.what == 2)
		{
			if (msg.arg2 == 4) {
				if (msg.arg1 == 324
					|| msg.arg1 == -129) {
					if (pulltoRefreshListView != null)
						pulltoRefreshListView.setRefreshing(false);
					this.buildFeedsList3();
				}
			} else if (msg.arg1 == 324
					|| msg.arg1 == -129) {
				setFeedsAndRefresh(FeedsCache.companyNewsFeedsList);
			} else if (msg.arg1 == -133) {
				if (toolbar != null) {
					toolbar.setWhatsNewIcon(_instance.get(), Cache.allUnreadNotifyCount, MAConversationCache.getInstance().convUnreadCount);
					if (bottomMenuAdapter != null)
						bottomMenuAdapter.notifyDataSetChanged();
				}
			}
			if (msg.arg1 == -133) {
				if (toolbar != null) {
					toolbar.setWhatsNewIcon(_instance.get(), Cache.allUnreadNotifyCount, MAConversationCache.getInstance().convUnreadCount);
					if (bottomMenuAdapter != null)
						bottomMenuAdapter.notifyDataSetChanged();
				}
			} else if (msg.arg1 == 343) {
				if (msg.arg2 == 4) {
					Object res = msg.obj;
					if (res != null) {
						HashMap map = (HashMap) res;
						String error = (String) map.get("message");
						String status = (String) map.get("status");
						// The toast is skipped when the status is POST_ALREADY_ACKNOWLEDGED or the
						// message is empty.
						if ((status == null || !status.equalsIgnoreCase("POST_ALREADY_ACKNOWLEDGED"))
								&& (error != null && !error.isEmpty())) {
							MAToast.makeText(_instance.get(), error, Toast.LENGTH_SHORT);
						}
					}
				}
				if (toolbar != null)
					toolbar.hideProgressLoaderInUI();
				this.buildFeedsList3();
			}
		}
	}

	@Override
    protected void loadFeeds() {
		// Copies the cache into the list unless a skip is pending.
		setFeedsAndRefresh(FeedsCache.companyNewsFeedsList);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("CompanyNewsScreen","onActivityResult -resultCode"+resultCode+"requestCode"+requestCode);
		switch (requestCode) {
			case 13:
				// Result 100 closes this screen with RESULT_OK. Any other result sets the skip
				// flag, so setFeedsAndRefresh keeps the current list and only redraws it.
				if (resultCode == 100){
					setResult(RESULT_OK);
					finish();
				} else {
					skipNextReload = true;
					setFeedsAndRefresh(FeedsCache.companyNewsFeedsList);
				}
				break;
			default:
				// Result 10002 reloads from the cache, but only once an adapter exists; otherwise
				// the base class gets the result.
				if (resultCode == 10002 && adapter != null) {
					feeds.clear();
					if (FeedsCache.companyNewsFeedsList.size() > 0)
						feeds.addAll(FeedsCache.companyNewsFeedsList);
					adapter.setFeedList(feeds);
					break;
				} else {
					super.onActivityResult( requestCode, resultCode, data);
				}
				break;
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}

	@Override
	public void onItemClick(View v, int position) {
		Intent advancedIntent;
		Feed currentObject = feeds.get(position);
		String feedURL = currentObject.detailsURL;
		// Category 15 opens the page detail screen and others open the post reader. Unlike context
		// menu case 10, detailsURL is passed without a scheme, and the result returns under
		// request code 1000.
		if (currentObject.intCategory != 15) {
			advancedIntent = new Intent(_instance.get(), NewReaderPostDetailActivity.class);
		} else {
			advancedIntent = new Intent(_instance.get(), PageDetailActivity.class);
		}

		String shareLink;
		if (currentObject.detailsURL == null)
			shareLink = currentObject.mLink;
		else
			shareLink = feedURL;
		advancedIntent.putExtra("url", shareLink);
		advancedIntent.putExtra("feed_id", currentObject.id);
		advancedIntent.putExtra("id", shareLink.substring(shareLink.lastIndexOf("/") + 1, shareLink.length()).replace("?", ""));
		advancedIntent.putExtra("projectID", currentObject.convId);
		advancedIntent.putExtra("post_type", currentObject.category);
		advancedIntent.putExtra("headertitle", currentObject.companyNewsHeader != null ? currentObject.companyNewsHeader : "");
		advancedIntent.putExtra("showHeaderBar", true);
		advancedIntent.putExtra("isFromLink", true);
		isActivityPerformed = true;
		startActivityForResult(advancedIntent, 1000);
		overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			final int drawerState = mMenuDrawer.getDrawerState();
			// Drawer open or opening
			if (drawerState == 8
					|| drawerState == 4) {
				mMenuDrawer.closeMenu();
				return true;
			}

			// Back is always consumed, either closing the open drawer or finishing the screen.
			isActivityPerformed = true;
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
				isActivityPerformed = true;
				finish();

			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
 		PushService push = PushService.getPushService();
		if (push != null)
		{
			// Only the IM listener is cleared here; onResume sets it again.
			push.setGotIMListener(null);
		}
	}

	@Override
	public void onRefresh()
	{
		// Clears any pending skip so the fresh response replaces the list, and restarts paging
		// from offset 0.
		clearSkipReload();
		pageOffset = 0;
		requestFeeds();
	}

	@Override
    protected void onResume() {
		super.onResume();
		// The IM listener cleared in onPause is set again.
		if (PushService.isRunning && PushService.getPushService() != null)
			PushService.getPushService().setGotIMListener(_instance.get());
		// Deferred by 100 ms so the refresh control is re-enabled and the list redrawn after
		// resuming.
		pulltoRefreshListView.postDelayed(() -> resetRefreshAndNotify(this), 100L);
	}

	@Override
	public void onSelectReaction(String likeType, ReactionView.Emoticon emoji)
	{

		View rView = new View(_instance.get());

		// Maps popup labels to request types: "Super\nLike" with its line break and "HaHa" become
		// "SuperLike" and "Haha". The emoticon's action map must hold "feed" and "type". Unknown
		// labels send nothing but still dismiss the popup.
		switch (likeType){

			case "Like":
				rView.setTag(emoji.getActionMap());
				handleLikeAction(rView,"Like");
				break;

			case "Super\nLike":
				rView.setTag(emoji.getActionMap());
				handleLikeAction(rView,"SuperLike");
				break;

			case "HaHa":
				rView.setTag(emoji.getActionMap());
				handleLikeAction(rView,"Haha");
				break;

			case "Yay":
				rView.setTag(emoji.getActionMap());
				handleLikeAction(rView,"Yay");
				break;

			case "Wow":
				rView.setTag(emoji.getActionMap());
				handleLikeAction(rView,"Wow");
				break;

			case "Sad":
				rView.setTag(emoji.getActionMap());
				handleLikeAction(rView,"Sad");
				break;
		}
		reactionPopup.dismiss();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		PushService push = PushService.getPushService();
		if (push != null)
		{
			// Runs only when a push service instance exists, mirroring the registration in
			// onStart.
			unRegisterFeedCountListener();
			push.unRegisterPushNotifier(_instance.get());
		}
	}

	@Override
    protected void refreshView() {
		// Repeats the feeds request at the current offset, without the exception handling of
		// requestFeeds.
		RequestUtility.sendCompanyNewsServerRequest(_instance.get(), _instance.get(), pageOffset, true, fromScreen, conversationId);
	}

	@Override
	public void setFilterListActions(String name) {
		int checkedItem;
		final ArrayList<String> masterItemsNew;
		AlertDialog.Builder androidBuilder = new AlertDialog.Builder(_instance.get());
		androidBuilder.setIcon(0);
		final String[] item = new String[]{ConfigurationCache.CompanyNewsLabelName,ConfigurationCache.CompanyInfoLabelName};
		masterItemsNew = new ArrayList<>(Arrays.asList(item));
		// checkedItem is -1 when name matches neither label, so any choice then triggers an
		// action. Choosing the already checked entry only dismisses the dialog.
		checkedItem = masterItemsNew.indexOf(name);

		androidBuilder.setSingleChoiceItems(item, checkedItem, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which!=checkedItem)
				{
					handleListFilterActions(which);
				}
				dialog.dismiss();
			}
		});
		AlertDialog chooseDialog = androidBuilder.create();
		chooseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		chooseDialog.show();
	}

	@Override
	public void startActivity(Intent intent) {
		boolean handled = false;
		// Only VIEW intents whose Browser.EXTRA_APPLICATION_ID equals this app's package are
		// offered to the linkify handler; anything it declines starts normally.
		if (TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW)) {
			String applicationId = intent.getStringExtra(Browser.EXTRA_APPLICATION_ID);
			if (TextUtils.equals(getApplicationContext().getPackageName(), applicationId)) {
				// linkify
				LinkifyWithMangoApps linkify = new LinkifyWithMangoApps(_instance.get(), intent);
				handled = linkify.handleLinkifyText(); // returns true if handled
			}
		}
		if (!handled) {
			super.startActivity(intent);
		}
	}

	@Override
	public void updateCounts() {
		// Posts message what 2 with arg1 and arg2 of -133, which makes handleUI refresh the header
		// icon counts on the handler's thread.
		if (toolbar != null) {
			Message msg = this.mHandler.obtainMessage(2, -133, -133);
			mHandler.sendMessage(msg);

		}
	}

	@Override
	public void updateWhatsNewChats() {
	}

}
