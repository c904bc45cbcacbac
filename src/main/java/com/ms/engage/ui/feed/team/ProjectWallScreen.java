/*
 * Shows a team's feed wall, either as one recommended-feeds fragment or as a tab strip of feed
 * fragments. The tabs come from a saved tab order, filtered by configuration flags and server
 * version checks. The screen runs standalone with its own drawer and toolbar, or inside a
 * ProjectDetailsView parent whose header bar it reuses. gotPush and UIStale post messages to
 * mHandler, and handleUI forwards messages 1 and 2 to the fragment that getCurrentFragment finds;
 * cacheModified forwards to that fragment directly. The push notifier is registered in onResume
 * and unregistered in onStop, and onDestroy clears the shared Cache refresh flags for project
 * feeds.
 */
package com.ms.engage.ui.feed.team;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.OnHeaderItemClickListener;
import com.ms.engage.communication.DebugLogger;
import com.ms.engage.communication.PushService;
import com.ms.engage.reactactivity.ViewHelper;
import com.ms.engage.ui.ProgressDialogHandler;
import com.ms.engage.ui.ProjectBaseActivity;
import com.ms.engage.ui.ProjectDetailsView;
import com.ms.engage.ui.ShareScreen;
import com.ms.engage.ui.TeamActivitiesFragment;
import com.ms.engage.ui.ViewClickListener;
import com.ms.engage.ui.feed.BaseFeedsListFragment;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.LinkifyWithMangoApps;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.NonSwipeableViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MModel;

public class ProjectWallScreen extends ProjectBaseActivity implements IPushNotifier, DialogInterface.OnCancelListener, OnHeaderItemClickListener, OnComposeActionTouch {
	/**
	 * Looked up in onCreate by projectId, falling back to MATeamsCache.tempProject only for link
	 * launches, so it can be null; setJointFragment reads it directly and needs it set.
	 */
	public Project project;
	/**
	 * Either the parent's header bar or a new MAToolBar wrapping this layout's toolbar;
	 * refreshHeaderBar re-reads the parent's bar each time it runs.
	 */
	public MAToolBar headerBar;
	/**
	 * Pixel height of the system status bar dimension, or 0 when the platform resource is not
	 * found.
	 */
	public int statusBarHeight;

	/**
	 * Read from the "projectId" extra, passed to the ACTIVITIES tab as its "projectID" argument,
	 * and reset to "" in onDestroy.
	 */
	public String projectId = "";
	/**
	 * When false, the home button is not handled here and falls through to the base class.
	 */
	private boolean showHeader = true;

	/**
	 * Hands this activity to helpers and listeners; the same reference is used to register and
	 * unregister with PushService.
	 */
	private WeakReference<ProjectWallScreen> weakSelf;
	private NonSwipeableViewPager viewPager;
	private TabLayout tabLayout;
	private ProjectWallPagerAdapter pagerAdapter;
	/**
	 * Set from the "FROM_LINK" extra; only then may the project fall back to the temporary cached
	 * project.
	 */
	private boolean fromLink = false;

	public ProjectWallScreen() {}

	public static final int defaultFlags = 0;
	/**
	 * Set by makeActivityPerfromed and cleared in onResume; while true, onPause leaves
	 * isActivityPerformed as already set.
	 */
	public boolean isKeyPressed = false;

	@Override
	public void gotPush(HashMap hashMap) {
		// The "code" key is checked first, so a map holding both "code" and "pushType" takes only
		// the code branch; the value under "code" is expected to be a non-null String.
		if(hashMap != null && hashMap.size() > 0) {
			if (hashMap.containsKey("code")) {
				String code = (String) hashMap.get("code");
				if (code.equals("MSSUB_001") || code.equals("MSSUB_002") || code.equals("ERR_001") || code.equals("ERR_002")) {
					String body = (String) hashMap.get("text");
					// Sent as what -1 with the push text as obj; handleUI passes this what to the
					// base class, not to a fragment.
					Message msg = mHandler.obtainMessage(-1, 1, 1, body);
					mHandler.sendMessage(msg);
				}
			} else if (hashMap.size() > 0 && hashMap.containsKey("pushType")) {
				int pushType = (Integer) hashMap.get("pushType");
				Message msg;
				String feedId = null;
				// Only these push types are forwarded; any other pushType value is ignored.
				if (pushType == 1 || pushType == 2 || pushType == 3 || pushType == 4 || pushType == 5 || pushType == 8) {
					// Concatenation turns a numeric id into a String; feedId stays null when the
					// map has no id.
					if (hashMap.get("feedId") != null)
						feedId = "" + hashMap.get("feedId");
					// Sent as what 2, so handleUI forwards it to the current feed fragment with
					// the push type in arg2.
					msg = mHandler.obtainMessage(2, -129, pushType, feedId);
					mHandler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Cached once in onCreate, then used both for tab filtering and for tab titles in the pager
	 * adapter.
	 */
	boolean isServerVersion13_2 = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// No parent means the screen runs standalone and gets the layout with the navigation
		// drawer.
		if (getParent() == null) {
			setProjectMenuDrawer(R.layout.project_wall_layout_navigation, true);
		} else {
			setContentView(R.layout.project_wall_layout);
		}

		weakSelf = new WeakReference<>(this);

		Bundle bundle = getIntent().getExtras();
		// Without extras the activity is finished, but onCreate does not return, so the rest of
		// setup still runs with projectId "" and project null.
		if (bundle != null) {
			projectId = bundle.getString("projectId");
			if(bundle.containsKey("FROM_LINK"))
				fromLink = bundle.getBoolean("FROM_LINK");
			project=MATeamsCache.getProject(projectId);
			if(project==null && fromLink){
				project= MATeamsCache.tempProject;
			}
			if (bundle.containsKey("showHeader")) {
				showHeader = bundle.getBoolean("showHeader");
			}
		}else {
			isActivityPerformed = true;
			finish();
		}

		// Looks up the platform's own status bar dimension by name; the result is 0 when the
		// identifier is missing.
		int statusBarResourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		statusBarHeight = statusBarResourceId > 0 ? getResources().getDimensionPixelSize(statusBarResourceId) : 0;
		isServerVersion13_2 = Utility.isServerVersion13_2(weakSelf.get());
		readIntent();

		final Toolbar toolbar = (Toolbar) findViewById(R.id.headerBar);

		// Embedded: the parent's bar is reused and this layout's toolbar is hidden so only one bar
		// shows.
		if (getParent() != null) {
			headerBar = ((ProjectDetailsView) getParent()).headerBar;
			toolbar.setVisibility(View.GONE);
		} else {
			headerBar = new MAToolBar(weakSelf.get(), toolbar);
		}

		refreshHeaderBar();

		// Recommended view: the tabs and pager are hidden and a single fragment is placed in
		// feedContainer under the tag that getCurrentFragment and onDestroy look up.
		if (ConfigurationCache.isFeedRecommendedView) {
			findViewById(R.id.tabs).setVisibility(View.GONE);
			findViewById(R.id.view_pager).setVisibility(View.GONE);
			findViewById(R.id.recommendedToolBar).setVisibility(View.VISIBLE);
			findViewById(R.id.feedContainer).setVisibility(View.VISIBLE);

			((FrameLayout) findViewById(R.id.feedContainer)).removeAllViewsInLayout();
			getSupportFragmentManager().beginTransaction().replace(R.id.feedContainer, new ProjectWallRecommendedFeedsFragment(), "ProjectRecommendedFeeds").commit();
			findViewById(R.id.feedContainer).setVisibility(View.VISIBLE);
			findViewById(R.id.recommendedToolBar).setOnClickListener(new ViewClickListener(ProjectWallScreen.this, 11));
		} else {
			SharedPreferences prefs = getSharedPreferences(Constants.PULSE_PREF, 0);
			// The default order has four tabs; MY_FEEDS, ACTIVITIES and UNREAD can appear only
			// when the saved preference lists them.
			String feedTabOrder = prefs.getString("feed_tab_order", "PRIMARY_NEWS_FEED" + "," + "MENTIONS" + "," + "SECONDARY_NEWS_FEED" + "," + "PINNED_FEEDS");
			boolean isServerVersion13_1 = Utility.isServerVersion13_1(weakSelf.get());
			final ArrayList<String> items = new ArrayList<>();
			List<String> list = Arrays.asList(feedTabOrder.split(","));
			// Tabs keep the saved order and each survives only if its filter flag is on; e.g.
			// "MENTIONS,PRIMARY_NEWS_FEED,UNREAD" with all flags on and a 13.2 server gives
			// Mentions, Primary, Unread. ACTIVITIES also needs a server that passes 13.2 but not
			// 16.0.
			for (String string : list) {
				if ((string.equalsIgnoreCase("PRIMARY_NEWS_FEED") && ConfigurationCache.primaryOnlyFilterEnabled)
						|| (string.equalsIgnoreCase("SECONDARY_NEWS_FEED") && ConfigurationCache.secondaryOnlyFilterEnabled)
						|| (string.equalsIgnoreCase("MENTIONS") && ConfigurationCache.mentionsOnlyFilterEnabled)
						|| (isServerVersion13_1 && string.equalsIgnoreCase("PINNED_FEEDS") && ConfigurationCache.pinnedOnlyFilterEnabled)
						|| (isServerVersion13_2 && string.equalsIgnoreCase("MY_FEEDS") && ConfigurationCache.myFeedsFilterEnabled)
						|| (!Utility.isServerVersion16_0(weakSelf.get()) && isServerVersion13_2 && string.equalsIgnoreCase("ACTIVITIES") && ConfigurationCache.activitiesOnlyFilterEnabled)
						|| (isServerVersion13_2 && string.equalsIgnoreCase("UNREAD") && ConfigurationCache.unreadOnlyFilterEnabled))
					items.add(string);
			}
			// Get the ViewPager and set it's PagerAdapter so that it can display items
			tabLayout = (TabLayout) findViewById(R.id.tabs);
			// set theme to tab layout
			MAThemeUtil.INSTANCE.setTabLayoutColor(weakSelf.get(), tabLayout);
			viewPager = (NonSwipeableViewPager) findViewById(R.id.view_pager);
			pagerAdapter = new ProjectWallPagerAdapter(getSupportFragmentManager(), items);
			viewPager.setAdapter(pagerAdapter);

			// Give the TabLayout the ViewPager
			tabLayout.setupWithViewPager(viewPager);

			int count = items.size();
			// Keeps every tab's page alive instead of only the neighbours of the visible one.
			viewPager.setOffscreenPageLimit(count);
			// Two tabs are laid out fixed, one tab hides the strip, and any other count, zero
			// included, shows a scrollable strip.
			if (count == 2) {
				tabLayout.setTabMode(TabLayout.MODE_FIXED);
				tabLayout.setVisibility(View.VISIBLE);
			}
			else if (count == 1) {
				tabLayout.setVisibility(View.GONE);
			}
			else {
				tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
				tabLayout.setVisibility(View.VISIBLE);
			}

			viewPager.addOnPageChangeListener(new AppBarExpandPageListener(this));
		}
	}

	@Override
	protected void onDestroy() {
		projectId = "";
		Cache.isProjectMentionRefreshFeedsRequestsent = false;
		Cache.isProjectSecondRefreshFeedsRequestsent = false;
		Cache.isProjectPrimaryiRefreshFeedsRequestsent = false;
		Cache.isProjectUnreadRefreshFeedsRequestsent = false;
		Cache.isProjectMyFeedsRefreshFeedsRequestsent = false;
		Cache.isProjectRecommendedFeedsRefreshFeedsRequestSent = false;
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("ProjectRecommendedFeeds");
		if (fragment != null) {
			getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// A new visible phase starts, so earlier intentional navigation no longer counts for
		// onPause.
		isKeyPressed = false;
		super.onResume();
		PushService pushService = PushService.getPushService();
		// Registration is paired with unregistration in onStop, so pushes reach this screen only
		// while it is started.
		if (null != pushService && weakSelf != null && weakSelf.get() != null) {
			pushService.registerPushNotifier(weakSelf.get());
		}
		((AppBarLayout) findViewById(R.id.appBar))
				.setExpanded(true, true);
	}

	/**
	 * Used only by the filter path, which swaps one fragment into feedContainer instead of using
	 * the pager.
	 */
	String currentFeedTab = "PRIMARY_NEWS_FEED";
	/**
	 * Builds a new fragment for currentFeedTab and replaces feedContainer's content with it under
	 * the tab name as tag. PINNED_FEEDS is only matched when the server passes the 13.1 check; an
	 * unmatched tab leaves both fragment and tag null.
	 */
	private void showCurrentFeedFragment() {

		String tag;
		Fragment fragment = null;
		if (currentFeedTab.equals("PRIMARY_NEWS_FEED")) {
			tag = "PRIMARY_NEWS_FEED";
			fragment = new ProjectWallPrimaryFragment();
			refreshHeaderBar();
		} else if (currentFeedTab.equals("SECONDARY_NEWS_FEED")) {
			tag = "SECONDARY_NEWS_FEED";
			fragment = new ProjectWallSecondaryFragment();
			refreshHeaderBar();
		} else if (currentFeedTab.equals("MENTIONS")) {
			tag = "MENTIONS";
			fragment = new ProjectWallMentionsFragment();
			refreshHeaderBar();
		} else if (Utility.isServerVersion13_1(weakSelf.get()) && currentFeedTab.equals("PINNED_FEEDS")) {
			tag = "PINNED_FEEDS";
			fragment = new ProjectWallPinnedFragment();
			refreshHeaderBar();
		} else if (currentFeedTab.equals("MY_FEEDS")) {
			tag = "MY_FEEDS";
			fragment = new ProjectWallMyFeedsFragment();
			refreshHeaderBar();
		} else if (currentFeedTab.equals("UNREAD")) {
			tag = "UNREAD";
			fragment = new ProjectWallUnreadFragment();
			refreshHeaderBar();
		} else if (currentFeedTab.equals("ACTIVITIES")) {
			tag = "ACTIVITIES";
			fragment = new TeamActivitiesFragment();
			refreshHeaderBar();
		} else {
			tag = null;
		}

		getSupportFragmentManager().beginTransaction().replace(R.id.feedContainer, fragment, tag).commit();
	}

	/**
	 * The parent's bar is fetched again on each call before all actions are cleared, the title is
	 * set from ConfigurationCache.InboxLabel, and the menu button is added.
	 */
	private void refreshHeaderBar() {
		if (getParent() != null) {
			headerBar = ((ProjectDetailsView) getParent()).headerBar;
		}

		headerBar.removeAllActionViews();
		headerBar.setActivityName(ConfigurationCache.InboxLabel, weakSelf.get(), true);
		headerBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo, R.string.far_fa_cubes, weakSelf.get());
	}

	/**
	 * FragmentPagerAdapter tags each page "android:switcher:<pagerId>:<position>", which
	 * getCurrentFragment relies on; this behaviour resumes only the visible tab's fragment.
	 */
	class ProjectWallPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<String> tabNames;

		public ProjectWallPagerAdapter(FragmentManager fm, ArrayList<String> tabItems) {
			super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
			tabNames = tabItems;
		}

		@Override
		public int getCount() {
			return tabNames.size();
		}

		@Override
		public Fragment getItem(final int position) {
			Fragment fragment = null;
			switch (tabNames.get(position)) {
				case "PRIMARY_NEWS_FEED":
					fragment = new ProjectWallPrimaryFragment();
					break;
				case "SECONDARY_NEWS_FEED":
					fragment = new ProjectWallSecondaryFragment();
					break;
				case "MENTIONS":
					fragment = new ProjectWallMentionsFragment();
					break;
				case "MY_FEEDS":
					fragment = new ProjectWallMyFeedsFragment();
					break;
				case "PINNED_FEEDS":
					fragment = new ProjectWallPinnedFragment();
					break;
				case "UNREAD":
					fragment = new ProjectWallUnreadFragment();
					break;
				// Only the activities tab gets arguments, passing the project id under the key
				// "projectID".
				case "ACTIVITIES": {
					fragment = new TeamActivitiesFragment();
					Bundle bundle = new Bundle();
					bundle.putString("projectID", projectId);
					fragment.setArguments(bundle);
					break;
				}
			}
			return fragment;
		}

		@Nullable
		@Override
		public CharSequence getPageTitle(final int position) {
			switch (tabNames.get(position)) {
				case "PRIMARY_NEWS_FEED":
					return isServerVersion13_2 ? ConfigurationCache.primaryTabName : getString(R.string.str_primary);
				case "SECONDARY_NEWS_FEED":
					return isServerVersion13_2 ? ConfigurationCache.secondaryTabName : getString(R.string.str_secondary);
				case "MENTIONS":
					return getString(R.string.str_my_mentioned);
				case "MY_FEEDS":
					return isServerVersion13_2 ? ConfigurationCache.myFeedTabName : getString(R.string.i_am_following_str);
				case "PINNED_FEEDS":
					return getString(R.string.unwatch);
				case "UNREAD":
					return getString(R.string.str_unread);
				case "ACTIVITIES":
					return getString(R.string.str_activities);
			}
			return "";
		}
	}

	@Override
	protected void onPause() {
		// Only when embedded and not after this screen's own navigation is the flag copied from
		// the inverse of whether the parent's onPause already ran.
		if (!isKeyPressed && getParent() != null)
			this.isActivityPerformed = !((ProjectDetailsView) getParent()).isParentOnPauseCalled();
		super.onPause();
	}

	@Override
	protected void onStop() {
		// Ends the push registration made in onResume.
		super.onStop();
		PushService pushService = PushService.getPushService();
		if (null != pushService && weakSelf != null) {
			pushService.unRegisterPushNotifier(weakSelf.get());
		}
	}

	@Override
	public void UIStale(int reasonCode) {
		Message msg;
		// The listed reason codes go out as what 1 with the code in arg1 and 3 in arg2, 403 goes
		// out as what 2, and all other codes are ignored; handleUI forwards both whats to the
		// current fragment.
		switch (reasonCode) {
			case 202:
			case 201:
			case 209:
			case 221:
			case 216:
			case 473:
			case 514:
			case 44:
			case 8:
			case 68:
			case 331:
			case 56:
			case 400:
			case 343:
				msg = mHandler.obtainMessage(1, reasonCode, 3);
				mHandler.sendMessage(msg);
				break;
			case 403:
				msg = mHandler.obtainMessage(2, 403, 403);
				mHandler.sendMessage(msg);
				break;
		}
	}

	@Override
	public MResponse cacheModified(MTransaction context) {
		// The progress dialog is dismissed first and the base class gets the response next; only
		// responses it did not handle reach the current fragment, and only if that fragment is
		// added and of a known type.
		ProgressDialogHandler.dismiss(weakSelf.get(), "3");

		DebugLogger.logMap("cacheModified() ", context.mResponse.response, "ProjectWallScreen");
		MResponse mResponse = super.cacheModified(context);
		if (mResponse.isHandled) {
			return mResponse;
		}

		Fragment listFragment = getCurrentFragment();
		if (listFragment != null && listFragment.isAdded()) {
			if (listFragment instanceof BaseProjectWallFeedsListFragment) {
				((BaseProjectWallFeedsListFragment) listFragment).cacheModified(context);
			} else if (listFragment instanceof TeamActivitiesFragment) {
				((TeamActivitiesFragment) listFragment).cacheModified(context);
			}
		}
		return mResponse;
	}

	/**
	 * Gives callers the base class's handling directly; calling handleUI instead would send what 1
	 * and 2 back to the current fragment.
	 */
	public void callParentHandleUi(Message msg) {
		super.handleUI(msg);
	}

	/**
	 * Returns null when the pager was never built or when the fragment for the current position
	 * has not been created yet.
	 */
	public Fragment getCurrentFragment() {
		if (ConfigurationCache.isFeedRecommendedView) {
			return getSupportFragmentManager().findFragmentByTag("ProjectRecommendedFeeds");
		} else {
			if (viewPager == null)
				return null;
			return getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + viewPager.getCurrentItem());
		}
	}

	@Override
	public void handleUI(Message msg) {
		// Messages 1 and 2 go to the current feed fragment and are dropped if none is added; every
		// other what, including -1 from gotPush, goes to the base class.
		switch (msg.what) {
			case 1:
			case 2:
				Fragment currentFragment = getCurrentFragment();
				if (currentFragment != null && currentFragment.isAdded()) {
					if (currentFragment instanceof BaseProjectWallFeedsListFragment) {
						((BaseProjectWallFeedsListFragment) currentFragment).handleUI(msg);
					} else if (currentFragment instanceof TeamActivitiesFragment) {
						((TeamActivitiesFragment) currentFragment).handleUI(msg);
					}
				}
				break;
			default:
				super.handleUI(msg);
				break;
		}
	}

	/**
	 * Marks the coming navigation as intentional on this screen and, when embedded, on the parent;
	 * isKeyPressed keeps onPause from overwriting the flag.
	 */
	public void makeActivityPerfromed() {
		isKeyPressed = true;
		isActivityPerformed = true;
		if (getParent() != null)
			((ProjectDetailsView) getParent()).isActivityPerformed = true;
	}

	public void moveToNext() {
		// getItem(0) builds a new fragment here and serves only as a non-null check; the pager
		// moves to the second tab only when there are at least two.
		if (pagerAdapter.getItem(0) != null && pagerAdapter.getCount() > 1) {
			viewPager.setCurrentItem(1);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.action_btn) {
			// The action button's tag holds a string resource id and must be an Integer, or the
			// unboxing cast fails.
			int code = (int) v.getTag();
			if (code == R.string.share_an_update) {
				Intent intent = new Intent(weakSelf.get(), ShareScreen.class);
				intent.putExtra("FILTER_STRING", getString(code));
				// The project id is attached only for a non-adhoc, non-archived team that the user
				// belongs to, that is in the cached team list, or that is public; otherwise
				// ShareScreen opens with the filter string only.
				if (project != null) {
					if (!Utility.isAdhocGroup(project)) {
						if (!project.isArchived && (project.isMyGroup || MATeamsCache.projects.contains(project) || !project.isPrivate))
							intent.putExtra("projectId", ((MModel) project).id);
					}
				}
				makeActivityPerfromed();
				startActivity(intent);
			}
		} else if (id == R.id.image_action_btn) {
			// Embedded, the parent handles the menu button; standalone, this screen toggles its
			// own drawer.
			if (getParent() != null) {
				((ProjectDetailsView) getParent()).onClick(v);
			} else {
				toggleDrawerLayoutNew();
			}
		} else
			super.onClick(v);
	}

	@Override
	public void setFilterListActions(String filterName) {

	}

	@Override
	public void handleListFilterActions(int position) {
		//DO Nothing
	}

	@Override
	public void handleListFilterActions(String filterName) {
		// Labels are matched against string resources, and any label that matches none selects
		// PINNED_FEEDS. Choosing the tab already shown returns early, so its fragment is not
		// rebuilt.
		if (filterName.equals(getString(R.string.str_primary))) {
			if (currentFeedTab.equals("PRIMARY_NEWS_FEED"))
				return;
			currentFeedTab = "PRIMARY_NEWS_FEED";
		} else if (filterName.equals(getString(R.string.str_secondary))) {
			if (currentFeedTab.equals("SECONDARY_NEWS_FEED"))
				return;
			currentFeedTab = "SECONDARY_NEWS_FEED";
		} else if (filterName.equals(getString(R.string.str_my_mentioned))) {
			if (currentFeedTab.equals("MENTIONS"))
				return;
			currentFeedTab = "MENTIONS";
		} else {
			if (currentFeedTab.equals("PINNED_FEEDS"))
				return;
			currentFeedTab = "PINNED_FEEDS";
		}

		refreshHeaderBar();
		showCurrentFeedFragment();
	}

	@Override
	public void hideComposeBtn() {
		// Alpha is used rather than visibility, so the button keeps its place in the layout and
		// still receives touches while invisible.
		findViewById(R.id.compose_btn).setAlpha(0F);
	}

	@Override
	public void showComposeBtn() {
		findViewById(R.id.compose_btn).setAlpha(1F);
	}

	public void setJointFragment() {
		// Shows feedContainer in place of the recommended toolbar and hides the tabs for a private
		// team before attaching the join fragment; failures there are printed and not rethrown.
		findViewById(R.id.feedContainer).setVisibility(View.VISIBLE);
		findViewById(R.id.recommendedToolBar).setVisibility(View.GONE);
		if (project.isPrivate) {
			findViewById(R.id.tabs).setVisibility(View.GONE);
		}
		try {
			attacheProjectJoinFragment(R.id.feedContainer, project);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is marked as intentional, project data is cleaned only when embedded, and
			// returning true keeps the base class's key handling from running.
			makeActivityPerfromed();
			if (getParent() != null)
					Utility.cleanProjectData(project);

			finish(); // If the user presses the back, kill the activity
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	public void onLongRecyclerItem(View v, int position) {
		Log.d("ProjectWallScreen", "onLongRecyclerItem :: " + v.getId());
		Fragment currentFragment = getCurrentFragment();
		// Long presses are forwarded only when the current fragment is an added
		// BaseFeedsListFragment.
		if (currentFragment != null && currentFragment.isAdded() && currentFragment instanceof BaseFeedsListFragment) {
			((BaseFeedsListFragment)currentFragment).onLongRecyclerItem(v, position);
		}
	}

	@Override
	public void onMoreClick() {
		// Builds the compose choices with the flag true, where the compose button's touch path
		// passes false.
		String[] contactsMsgArray = Utility.getAppsRelatedShareActions(weakSelf.get(), "Messages", true);
		ArrayList<String> messageArray = new ArrayList<String>(Arrays.asList(contactsMsgArray));
		Utility.openComposeDialog(weakSelf.get(),messageArray).show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// With showHeader false there is no return, so control falls into default and the
				// base class handles home.
				if (showHeader) {
					makeActivityPerfromed();
					finish();
					return true;
				}
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
    public boolean onTouch(View v, MotionEvent event) {
		// On the compose button, ACTION_DOWN dims it from 1.0 to 0.5. ACTION_UP runs ViewHelper's
		// animation, opens the compose dialog when that returns the button's id, and returns
		// before the trailing animation. Other actions return without animating; every touch is
		// consumed.
		if (v.getId() == R.id.compose_btn) {
			Float start = 1.0f, end = 0.5f;
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					start = 1.0f;
					end = 0.5f;
					break;
				case MotionEvent.ACTION_UP: {
					int ID = ViewHelper.startViewAnimation(1.0f, 0.5f, v);
					if (ID == R.id.compose_btn) {
						String[] contactsMsgArray = Utility.getAppsRelatedShareActions(weakSelf.get(), "Messages", false);
						ArrayList<String> messageArray = new ArrayList<String>(Arrays.asList(contactsMsgArray));
						Utility.openComposeDialog(weakSelf.get(),messageArray).show();
					}
				}
				return true;
				case MotionEvent.ACTION_CANCEL:
					// On cancel start is still 1.0, so temp is 1, start becomes 0.5 and end
					// becomes 1, and the button animates back from 0.5 to full opacity.
					int temp = start == 1 ? 1 : 0;
					start = end;
					end = temp == 1 ? 1f : 0.5f;
					break;
				default:
					return true;
			}
			v.startAnimation(UiUtility.getAnimation(start, end));
		}
		else {
			super.onTouch(v, event);
		}
		return true;
	}

	@Override
	public void updateUniversalComposeOptions() {
		String[] contactsMsgArray = Utility.getAppsRelatedShareActions(this, "Messages", false);
		List<String> messageArray = new ArrayList<String>(Arrays.asList(contactsMsgArray));
		// The compose button is hidden when there are no message actions; otherwise it is shown
		// and this activity handles its touches.
		if(messageArray.isEmpty()) {
			findViewById(R.id.compose_btn).setVisibility(View.GONE);
		}else {
			findViewById(R.id.compose_btn).setVisibility(View.VISIBLE);
			findViewById(R.id.compose_btn).setOnTouchListener(this);
		}
	}

	@Override
	public void startActivity(Intent intent) {
		// Every launch from this screen passes through here, including ShareScreen from onClick.
		// An ACTION_VIEW intent whose browser application id extra equals this app's package name,
		// as a tapped text link sets, is offered to the in-app linkify helper first, and the
		// normal launch is skipped when the helper handles it.
		boolean isGoingToLeave = false;
		boolean isLinkifyWithMangoApps = false;
		if (TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW)) {
			String appId = intent.getStringExtra("com.android.browser.application_id");
			isGoingToLeave = TextUtils.equals(getApplicationContext().getPackageName(), appId);
			if (isGoingToLeave) {
				LinkifyWithMangoApps linkifyWithMangoApps = new LinkifyWithMangoApps(weakSelf.get(), intent);
				isLinkifyWithMangoApps = linkifyWithMangoApps.handleLinkifyText();
				if (isLinkifyWithMangoApps) {
					makeActivityPerfromed();
				}
			}
		}
		if (!isLinkifyWithMangoApps)
			super.startActivity(intent);
	}
}
