/*
 * Runs the dashboard screen: a web view on top of BaseWebView, with an optional collapsing hero
 * header, a floating compose button and a rebuilt header bar. onCreate fills the hero header
 * (title, subtitle, banner, search) from ConfigurationCache.heroStyleHashmap when the server check
 * and the hero flag both pass. loadCacheSettings picks the WebView cache mode from network state
 * and Cache flags. updateCounts posts a message (what 2, arg1 -133) to mHandler, and handleUI then
 * refreshes the chat and notification icons and the bottom menu. The feed-count listener is
 * registered in onStart when the LHS menu is on, and unregistered in onStop.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.R;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.tour.MaterialShowcaseSequence;
import com.ms.engage.tour.ShowcaseConfig;
import com.ms.engage.ui.search.MASearchView;
import com.ms.engage.utils.HeaderIconModel;
import com.ms.engage.utils.HeaderIconUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.menudrawer.MenuDrawer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import com.ms.engage.datetimepicker.ClickDispatcher;

public class DashboardWebView extends BaseWebView implements IUpdateFeedCountListener, OnComposeActionTouch{


	/**
	 * Weak reference to this activity; the methods below use it wherever a Context or listener is
	 * needed.
	 */
	private WeakReference<DashboardWebView> contextRef;
	/**
	 * Stays null until handleGlobalComposeUI or a compose-button release fills it from
	 * getShareActions.
	 */
	ArrayList<String> shareActions = null;
	/**
	 * Keys of the actions currently on the header bar; updateHeaderBar rebuilds it and addMoreMenu
	 * reads its size.
	 */
	ArrayList<String> headerActionKeys = new ArrayList<>();

	// Fits the banner's aspect ratio to the loaded image
	static void updateBannerAspectRatio(DashboardWebView view, SimpleDraweeView bannerView, ImageInfo info) {
		// A null info leaves the ratio unchanged; for example, a 1200x400 image gives 1200/400 =
		// 3.0.
		if (info != null) {
			bannerView.setAspectRatio((float) info.getWidth() / info.getHeight());
		}
	}

	@Override
	protected void handleGlobalComposeUI() {
		// Re-read on every call, so the button follows the current share actions.
		shareActions = getShareActions();
		// The compose button shows only with the LHS menu and at least one share action; otherwise
		// it is hidden.
		if (isLHSMenu && !shareActions.isEmpty()) {
			findViewById(R.ViewIds.compose_btn).setVisibility(View.VISIBLE);
			Utility.setComposeBtnColor(this.contextRef.get(), findViewById(R.ViewIds.compose_btn));
			// Touches go to onTouch below, which animates the button and opens the compose dialog.
			findViewById(R.ViewIds.compose_btn).setOnTouchListener(this.contextRef.get());
			
			// On landing page "O", a one-item showcase tour under the id "feeds" points at the
			// compose button after a 100 ms delay.
			if (landingPage.equalsIgnoreCase("O")) {
				ShowcaseConfig config = new ShowcaseConfig(this.contextRef.get());
				config.setDelay(100);

				MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this.contextRef.get(), "feeds");
				sequence.setConfig(config);
				sequence.addSequenceItem(findViewById(R.ViewIds.compose_btn), getString(R.string.feed_showcase_text_two), getString(R.string.showcase_dismiss_text),Gravity.BOTTOM|Gravity.RIGHT,10);
				sequence.start();
			}
			
		}else
			findViewById(R.ViewIds.compose_btn).setVisibility(View.GONE);
	}
	
	
	/* Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so any override reached from it already finds the reference.
		this.contextRef = new WeakReference<>(this);
		super.onCreate(savedInstanceState);
		if (mWebView!=null) {
			mWebView.setPadding(0, 0, 0, 0);
		}
		// The hero header needs both the server-version check and the dashboardHeroPageEnabled
		// flag; otherwise heroLayout is hidden.
		if (Utility.isServerVersion15_7(contextRef.get()) && ConfigurationCache.dashboardHeroPageEnabled) {
			findViewById(R.ViewIds.heroLayout).setVisibility(View.VISIBLE);

			TextView titleView = findViewById(R.ViewIds.titleView);
			// Appending "" turns a missing entry into the text "null". Color.parseColor throws on
			// that, so the text colour is applied only when text_color is present.
			titleView.setText(ConfigurationCache.heroStyleHashmap.get("title")+"");
			if (ConfigurationCache.heroStyleHashmap.get("text_color") != null)
				titleView.setTextColor(Color.parseColor(ConfigurationCache.heroStyleHashmap.get("text_color")+""));
			TextView subTitleView = findViewById(R.ViewIds.subTitleView);
			subTitleView.setText(ConfigurationCache.heroStyleHashmap.get("sub_title")+"");
			if (ConfigurationCache.heroStyleHashmap.get("text_color") != null)
				subTitleView.setTextColor(Color.parseColor(ConfigurationCache.heroStyleHashmap.get("text_color")+""));

			SimpleDraweeView mThumbView = findViewById(R.ViewIds.bannerImg);
			DashboardBannerImageLoadListener mLogoLoadListener = new DashboardBannerImageLoadListener(this,mThumbView);
			// Loads the "banner" URI into the banner view, reuses the old controller, keeps the
			// last image on failure and reports load events to DashboardBannerImageLoadListener.
			AbstractDraweeController mokoDraweeController = Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequest.fromUri(ConfigurationCache.heroStyleHashmap.get("banner"))).setOldController(mThumbView.getController()).setAutoPlayAnimations(true).setRetainImageOnFailure(true).setControllerListener(mLogoLoadListener).build();
			if (null != mokoDraweeController) {
				mThumbView.setController(mokoDraweeController);
			}


			// The search entry in the hero header shows only when Solr-based search is configured.
			if(ConfigurationCache.isSolrBaseSearch){
				findViewById(R.ViewIds.searchView).setVisibility(View.VISIBLE);
				findViewById(R.ViewIds.searchView).setOnClickListener(new ClickDispatcher(this, 3));
			}else{
				findViewById(R.ViewIds.searchView).setVisibility(View.GONE);
			}

			((CollapsingToolbarLayout)findViewById(R.ViewIds.collapsing_toolbar)).setContentScrimColor(getResources().getColor(R.color.theme_color_dark));
			MAThemeUtil.INSTANCE.setViewThemeDarkBackground(findViewById(R.ViewIds.collapsing_toolbar));

		}else{
			findViewById(R.ViewIds.heroLayout).setVisibility(View.GONE);

		}


		mWebView.getViewTreeObserver().addOnScrollChangedListener(new HeroScrollListener(this));
	}

	public void openSearch(View v) {
		Intent intent = new Intent(contextRef.get(),MASearchView.class);
		isActivityPerformed = true;
		startActivity(intent);
	}
	
	private ArrayList<String> getShareActions() {

		// "DashBoard" actions with the flag false; onMoreClick asks with true. A fresh ArrayList
		// is returned, so callers may change it.
		String actionList[] = Utility.getAppsRelatedShareActions(contextRef.get(), "DashBoard", false);
		return new ArrayList<>(Arrays.asList(actionList));
	}
	
	@Override
	protected void handlleTreeObserver() {

		// Both branches turn the swipe view off. At the top (scrollY at most 0 and scrollX 0) this
		// waits 1000 ms; when scrolled, it is posted at once.
		mOnScrollChangedListener = () -> {

			if (mWebView != null) {
				if (mWebView.getScrollY() <= 0 && mWebView.getScrollX() == 0) {
					mSwipeView.postDelayed(() -> mSwipeView.setEnabled(false),1000);
				} else {
					mSwipeView.post(() -> mSwipeView.setEnabled(false));
				}
			}

		};
		mSwipeView.getViewTreeObserver().addOnScrollChangedListener(mOnScrollChangedListener);
	}
	
	@Override
	protected void loadCacheSettings() {
		
		if(Utility.isNetworkAvailable(contextRef.get())){

			// On landing page "O" without a post notification, the cache is used only if
			// isAppKilledState is non-zero and isAndrewsApp is false. With a post notification,
			// only isAndrewsApp being false counts. On other landing pages, a post notification or
			// isAndrewsApp being false enables it. For example, "O" with isAppKilledState 0 gives
			// LOAD_DEFAULT.
			boolean cacheEnable = landingPage.equalsIgnoreCase("O")
					? (!Cache.isFromPostNotification
					? (Cache.isAppKilledState != 0 && !getResources().getBoolean(R.bool.isAndrewsApp))
					: !getResources().getBoolean(R.bool.isAndrewsApp))
					: (Cache.isFromPostNotification || !getResources().getBoolean(R.bool.isAndrewsApp));

			if (cacheEnable){
				mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			}else
				mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			
		}else{
			// Offline, the page comes from the cache only.
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
		}
	}


	
	@Override
	public void showComposeBtn() {

		// Only the alpha changes; hideComposeBtn sets it back to 0.
		findViewById(R.ViewIds.compose_btn).setAlpha(1f);
	}

	@Override
	public void onMoreClick() {

		String actionList[] = Utility.getAppsRelatedShareActions(contextRef.get(), "DashBoard", true);
		Utility.openComposeDialog(contextRef.get(), new ArrayList<>(Arrays.asList(actionList))).show();
	}

	@Override
	protected void onResume() {

		super.onResume();
		// A one-shot flag: it is cleared right after the refresh, so the next resume does not
		// reload.
		if (Cache.forceRefreshWebView) {
			onRefresh();
			Cache.forceRefreshWebView = false;
		}
		// After 500 ms, the swipe view is turned off if the page sits at the top.
		mSwipeView.postDelayed(()->{
			if (mWebView.getScrollY()==0)
				mSwipeView.setEnabled(false);
		},500);

		
	}

	@Override
	public void updateWhatsNewChats() {
	}

	@Override
	public void onStart() {

		super.onStart();
		// Close the open or opening menu drawer when coming back to the dashboard
		if (isLHSMenu && landingPage.equalsIgnoreCase("O") && contextRef.get()!=null) {
			if (mMenuDrawer != null) {
				int drawerState = mMenuDrawer.getDrawerState();
				if (drawerState == MenuDrawer.STATE_OPEN || drawerState == MenuDrawer.STATE_OPENING)
					mMenuDrawer.closeMenu();
			}
		}

		if(isLHSMenu){
			// Paired with unRegisterFeedCountListener in onStop.
			registerFeedCountListener(contextRef.get());
		}
	}

	/**
	 * Does nothing and returns false unless exactly two header keys exist or the call comes from
	 * the search path. Otherwise it builds icon models from headerActionKeys and returns what
	 * showMoreDialog reports.
	 */
	private boolean addMoreMenu(boolean isFromSearchIcon) {

		if(headerActionKeys.size()!=2 && !isFromSearchIcon)
			return false;

		ArrayList<HeaderIconModel> headerIconModels = new ArrayList<>();

		HeaderIconUtility.INSTANCE.addUniversalMenuItems(headerActionKeys,
				headerIconModels,
				"",
				"",
				contextRef.get());

		return HeaderIconUtility.INSTANCE.showMoreDialog(headerIconModels, headerBar, contextRef.get());
	}

	@Override
	public void UIStale(int code) {

		// 135: apply passcode
		if(code==135	&& isLHSMenu && landingPage.equalsIgnoreCase("O")){
			// Handled below in handleUI as what 1, arg1 135, which refreshes the header and the
			// drawer before the passcode screen opens.
			Message msg = mHandler.obtainMessage(1,code,3);
			mHandler.sendMessage(msg);
			Utility.showSetPasscodeScreen(contextRef.get());
		}else
			super.UIStale(code);
	}

	@Override
	protected void canOpenScreenFromPendingIntent(Intent msgIntent) {
		openScreenFromPendingIntent(msgIntent);
	}

	@Override
	public void handleUI(Message msg) {

		// Only arg1 135 returns early here; other what-1 messages go on to super.handleUI.
		if (msg.what == 1) {
			switch (msg.arg1) {
			case 135:

				if(landingPage.equalsIgnoreCase("O")){
					updateHeaderBar(ConfigurationCache.DashboardLabel);
					// On landing page "O", the header bar is rebuilt before the drawer is updated
					// with true; other pages only update the drawer with false.
					updateMenuDrawer(true);
				}else
					updateMenuDrawer(false);
					
				return;
			}
		} else if (msg.what == 2) {

			switch (msg.arg1) {
	
			case -133:
				if(headerBar!=null){
					MAConversationCache.getInstance();
					// Shows the unread notification and conversation counts that updateCounts
					// signalled.
					headerBar.setWhatsNewIcon(contextRef.get(),Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount);
				}

				if (bottomMenuAdapter!=null) {
					bottomMenuAdapter.notifyDataSetChanged();
				}

				return;

			default:
				break;
			}
		}
		// Any message not handled above goes to the base class.
		super.handleUI(msg);
	}
	
	@Override
	public void onStop() {

		super.onStop();
		unRegisterFeedCountListener();
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		int id = v.getId();
		// Press scales the button from 1.0 to 0.5; release or cancel scales it back. Only a
		// release opens the compose dialog, with the share actions read again.
		if(id == R.ViewIds.compose_btn) {
			final float SCALE_NORMAL = 1.0f;
			final float SCALE_50 = 0.5f;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v.startAnimation(UiUtility.getAnimation(SCALE_NORMAL, SCALE_50));
				break;

			case MotionEvent.ACTION_UP:
				v.startAnimation(UiUtility.getAnimation(SCALE_50, SCALE_NORMAL));

				if (v.getId() == R.ViewIds.compose_btn) {
						shareActions = getShareActions();
						Utility.openComposeDialog(contextRef.get(), shareActions).show();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				v.startAnimation(UiUtility.getAnimation(SCALE_50, SCALE_NORMAL));
				break;
			default:
				break;
			}// end switch
		}else
			super.onTouch(v, event);
		// Returns true for every view, including those passed to super.onTouch.
		return true;
	}


	@Override
	protected void updateHeaderBar(String selectedTabId) {

		// Rebuilds from scratch, so keys from an earlier call do not pile up.
		headerBar.removeAllActionViews();
		headerActionKeys.clear();

		headerBar.setActivityName(ConfigurationCache.DashboardLabel, contextRef.get(),false,false,true);
		headerBar.setTextAwesomeButtonAction(R.drawable.ic_refresh_white, R.string.far_fa_redo_alt, contextRef.get()); //REFRESH
		headerActionKeys.add("REFRESH");

		if(headerBar.setWhatsNewIcon(contextRef.get(), Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount)) //CHAT
			headerActionKeys.add("Chat");

		// Order matters. With REFRESH and Chat both present (two keys), addMoreMenu(false) tries
		// the more dialog and, if it shows, the notification icon is skipped. With Chat absent
		// (one key), it returns false and the notification icon is tried.
		if(!addMoreMenu(false)
				&& headerBar.showNotificationIcon(contextRef.get())) //NOTIFICATION
			headerActionKeys.add("NOTIFICATION");

		// With fewer than three keys and Solr search, the more menu is added through the search
		// path, which bypasses the two-key check.
		if(headerActionKeys.size()<3 && ConfigurationCache.isSolrBaseSearch)
			addMoreMenu(true); //SEARCH
	}


	@Override
	public void hideComposeBtn() {

		findViewById(R.ViewIds.compose_btn).setAlpha(0);
	}


	@Override
	public void updateCounts() {

		// Message what 2, arg1 -133 is the count refresh that handleUI handles on the handler's
		// thread.
		Message msg = mHandler.obtainMessage(
				2,
				-133,
				-133);

		mHandler.sendMessage(msg);
	}
}
