/*
 * Shows a media gallery screen, either globally or for one project, and keeps its filter, sort,
 * search and compose controls in step with the list or search fragment placed in R.id.container.
 * onCreate picks a layout, reads the project and link flags from the intent, fills the compose
 * actions and builds the header bar, then shows the list fragment. The current filter lives in
 * defaultValues and the sort in sortBy, both loaded by setupHeaderBar from preferences or Cache
 * and written back by the filter and sort dialogs. Refreshes and server results reach the
 * fragments as handler messages, through sendRefreshMessage, cacheModified and handleUI. Servers
 * that pass Utility.isServerVersion14_4 use map-based filters and a separate filter screen; older
 * servers use a four-choice index list.
 */
package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.callback.SearchBarListener;
import com.ms.engage.communication.DebugLogger;
import com.ms.engage.communication.PushService;
import com.ms.engage.reactactivity.ViewHelper;
import com.ms.engage.ui.mediagallery.search.MediaGallerySearchFragment;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.HeaderIconModel;
import com.ms.engage.utils.HeaderIconUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.FontDrawable;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.menudrawer.MenuDrawer;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

import org.jetbrains.annotations.NotNull;

public class MediaGalleryListActivity extends ProjectBaseActivity implements
		IUpdateFeedCountListener, IPushNotifier, OnComposeActionTouch, SearchBarListener {

	/**
	 * Share actions for the compose button, rebuilt by updateUniversalComposeOptions;
	 * isSearchUIEnable calls isEmpty() on it, so it must be set before search mode can be left.
	 */
	private ArrayList<String> composeActions;
	/**
	 * True only when onCreate found a non-empty projectId extra and built the project drawer
	 * layout; it then decides compose button visibility.
	 */
	private boolean projectMenuEnabled;
	/**
	 * Current filter; on 14.4 servers a query string from buildFilterValues such as
	 * "categories=a,b", otherwise comma-joined dialog indexes such as "0,2"; an empty string means
	 * no filter.
	 */
	protected String defaultValues;
	/**
	 * Set by makeActivityPerfromed and cleared in onResume; onPause reads it to decide whether to
	 * copy the parent's pause state.
	 */
	public boolean isKeyPressed = false;
	public MAToolBar		headerBar;
	SharedPreferences preferences;
	/**
	 * Every listener, toolbar and dialog gets the activity through this reference instead of this.
	 */
	private WeakReference<MediaGalleryListActivity> activityRef;
	public String projectId;
	protected boolean isFromLink;
	String filtersExtra, encodedFiltersExtra, emptyFiltersJson;
	FontDrawable checkMarkDrawable;
	/**
	 * Indexes 0 to 3 ticked in the legacy filter dialog, in click order.
	 */
	ArrayList<Integer> selectedFilterIndexes = new ArrayList<>();
	public static final int defaultSortMode = 0;
	/**
	 * 0 sorts by recently updated; any other value is treated as pinned by updateSortChecks.
	 */
	protected int sortBy;
	public Project project;
	boolean isServer14_4 = false;
	/**
	 * Tags of the header actions added so far; addMoreMenu and the check below use its size to
	 * decide when the overflow menu is built.
	 */
	ArrayList<String> headerActionTags = new ArrayList<>();
	protected PopupWindow moreOptionsPopup;
	
	@Override
	public void isSearchUIEnable(boolean enable) {
		if (enable) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			if (fragmentManager != null) {
				Bundle bundle = new Bundle();
				bundle.putString("projectId", projectId);
				Fragment fragment = new MediaGallerySearchFragment();
				fragment.setArguments(bundle);
				// Replaces whatever fragment holds the container, so the list fragment is dropped
				// while searching and showListFragment makes a new one on exit.
				fragmentManager.beginTransaction().replace(R.id.container,
						fragment, "MediaGallerySearchFragment").commitAllowingStateLoss();
			}
			findViewById(R.id.filterHeader).setVisibility(View.GONE);
			hideComposeBtn();
			findViewById(R.id.compose_btn).setVisibility(View.GONE);
			findViewById(R.id.bottomNavigation).setVisibility(View.GONE);
			headerBar.hideWhatsNewIcon();
			findViewById(R.id.searchBtn).setVisibility(View.GONE);
			((AppBarLayout) findViewById(R.id.appBar)).setExpanded(true);
		} else {
			showComposeBtn();
			showListFragment();
			setupHeaderBar();
			// composeActions is refreshed in onCreate; if it holds nothing the button stays hidden
			// even after showComposeBtn made it visible above.
			if (!composeActions.isEmpty()) {
				findViewById(R.id.compose_btn).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.compose_btn).setVisibility(View.GONE);
				hideComposeBtn();
			}
			// The filter header is only shown on 14.4 servers.
			findViewById(R.id.filterHeader).setVisibility(isServer14_4 ? View.VISIBLE : View.GONE);
			findViewById(R.id.bottomNavigation).setVisibility(View.VISIBLE);
			// Inside this branch projectId is null, so the last argument reduces to isFromLink.
			if (projectId == null)
				headerBar.setActivityName(ConfigurationCache.mediaGalleryLabel, activityRef.get(), projectId != null || isFromLink);
			findViewById(R.id.searchBtn).setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityRef = new WeakReference<>(this);
		Intent intent=getIntent();
		Log.d("MediaGalleryListActivity", "onCreate:");
		if (PushService.getPushService() != null) {
			// A non-empty projectId extra selects the project drawer layout; otherwise the plain
			// layout is used unless bottom navigation is on or the screen came from side
			// navigation, which use the menu drawer.
			if (intent != null && intent.getExtras() != null && intent.getExtras().getString("projectId") != null && !intent.getExtras().getString("projectId").isEmpty()){
			super.setProjectMenuDrawer(R.layout.media_gallery_navigation, true);
				projectMenuEnabled = true;
			}
			else if(!isBottomNavigationOn && !getIntent().hasExtra("from_side_navigation"))
				setContentView(R.layout.media_gallery_view);
			else
				super.setMenuDrawer(R.layout.media_gallery_view);
			if (intent != null && intent.getExtras() != null) {
				Bundle bundle = intent.getExtras();
				openScreenFromPendingIntent(intent);
				projectId = bundle.getString("projectId");
				if (bundle.containsKey("FROM_LINK"))
					isFromLink = bundle.getBoolean("FROM_LINK");
				if (bundle.containsKey("mediaGalleryFilters"))
					filtersExtra = bundle.getString("mediaGalleryFilters");
				if (bundle.containsKey("mediaGalleryEncodedFilters"))
					encodedFiltersExtra = bundle.getString("mediaGalleryEncodedFilters");
				// Looks up the project for the id; for a link with no cached project,
				// MATeamsCache.tempProject is used instead.
				project = MATeamsCache.getProject(projectId);
				if (project == null && projectId != null && isFromLink)
					project = MATeamsCache.tempProject;
			} else {
				// finish() does not leave onCreate, so the setup below still runs for this
				// instance.
				makeActivityPerfromed();
				finish();
			}
			isServer14_4 = Utility.isServerVersion14_4(activityRef.get());
			preferences = SettingPreferencesUtility.INSTANCE.get(activityRef.get());
			readIntent();
			// composeActions must be filled before the compose button logic below and before
			// isSearchUIEnable(false), which call isEmpty() on it without a null check.
			updateUniversalComposeOptions();
			
			View composeBtn = findViewById(R.id.compose_btn);
			Utility.setComposeBtnColor(activityRef.get(), composeBtn);
			
			// Only the side-navigation and project-drawer cases can show the compose button; every
			// other launch hides it.
			if (getIntent().hasExtra("from_side_navigation") && composeActions != null && !composeActions.isEmpty()) {
				composeBtn.setVisibility(View.VISIBLE);
				// The touch listener is only attached in the side-navigation case; onTouch opens
				// the compose dialog.
				composeBtn.setOnTouchListener(activityRef.get());
			} else if (projectMenuEnabled) {
				if (composeActions != null && !composeActions.isEmpty()) composeBtn.setVisibility(View.VISIBLE);
				else composeBtn.setVisibility(View.GONE);
			} else {
				composeBtn.setVisibility(View.GONE);
			}
			
			// Check mark drawn by updateSortChecks next to the active sort option, sized 18dp in
			// the theme color.
			checkMarkDrawable = new FontDrawable.Builder(activityRef.get(), (char) 0xf00c, ResourcesCompat.getFont(activityRef.get(),R.font.fa_regular_400))
					.setColor(getResources().getColor(R.color.theme_color)).setSizeDp(18).build();
			// Must be set before setupHeaderBar, because loadSavedFilters uses it as the default
			// when no "MediaFilter" preference is stored.
			emptyFiltersJson = new Gson().toJson(new HashMap<>());
			setupHeaderBar();
			showListFragment();
		}
		else {
			openScreenFromPendingIntent(intent);
		}
	}

	/**
	 * Always creates a new list fragment and replaces the container content with it;
	 * commitAllowingStateLoss lets this run even after state has been saved.
	 */
	private void showListFragment() {
		MediaGalleryListFragment fragment = new MediaGalleryListFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.container,
				fragment, MediaGalleryListFragment.TAG).commitAllowingStateLoss();
	}

	/**
	 * Turns a filter map into a query string stored in defaultValues: categories, hashtags and
	 * media_types become comma lists, and every other key is a dimension with one
	 * "dimensions[key][]=value" pair per value. For example {categories:[a,b], region:[x,y]} gives
	 * "categories=a,b&dimensions[region][]=x&dimensions[region][]=y"; key order follows HashMap
	 * iteration.
	 */
	private void buildFilterValues(HashMap<String, ArrayList<String>> selectedFilters) {
		String filter = "", dimensionsFilter = "";
		Iterator<String> iterator = selectedFilters.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			ArrayList<String> arr = selectedFilters.get(key);
			
			if (key.equalsIgnoreCase("categories"))
				filter += "categories=" + TextUtils.join(
						",", selectedFilters.get(key)) + "&";
			else if (key.equalsIgnoreCase("hashtags"))
				filter += "hashtags=" + TextUtils.join(
						",", selectedFilters.get(key)) + "&";
			else if (key.equalsIgnoreCase("media_types"))
				filter += "media_types=" + TextUtils.join(
						",", selectedFilters.get(key)) + "&";
			else
				for (int i = 0; i < selectedFilters.get(key).size(); i++) {
					// The shown dimension key and value are put in as they are, without URL
					// encoding.
					dimensionsFilter += "dimensions[" + key + "][]="
							+ arr.get(i).toString() + "&";
				}
		}
		
		// The dimension pairs always end up after the fixed keys, with the trailing "&" of each
		// part removed; an empty map yields an empty string.
		if (!dimensionsFilter.equalsIgnoreCase(""))
			filter += dimensionsFilter.endsWith("&") ? dimensionsFilter.substring(0,
					dimensionsFilter.length() - 1) : dimensionsFilter;
		if (filter.endsWith("&"))
			filter = filter.substring(0,
					filter.length() - 1);
		defaultValues = filter;
	}

	/**
	 * Copies the saved "MediaFilter" JSON map into Cache.selectedFilterHashMap; a missing or empty
	 * saved map leaves the cache as it was.
	 */
	private void loadSavedFilters() {
		String jsonString = preferences.getString("MediaFilter", emptyFiltersJson);
		Type type = new TypeToken<HashMap<String, ArrayList<String>>>() {
		}.getType();
		HashMap<String, ArrayList<String>> map = new Gson().fromJson(jsonString, type);
		if (map != null && map.size() > 0) {
			Cache.selectedFilterHashMap.clear();
			Cache.selectedFilterHashMap.putAll(map);
		}
	}
	
	/**
	 * Builds a Ruby-hash-like string of the filters and returns it URL-safe Base64 encoded with
	 * newlines removed, or "" when there is neither a project nor any filter. For projectId 12 and
	 * {hashtags:[x]} the text is {"team_id"=>12,"hashtags"=>"x"}; {region:[a,b]} adds
	 * "dimensions"=>{"region"=>["a","b"]}.
	 */
	private String encodeFilters(HashMap<String, ArrayList<String>> selectedFilters) {
		String mediaFilters = "";
		boolean includeProjectID = false;
		if (projectId != null) {
			mediaFilters = "{" + "\"team_id\"=>" + projectId;
			includeProjectID = true;
		} else
			mediaFilters += "{";
		boolean hasFilterData = includeProjectID;
		// Runs before selectedFilters is read, so when the caller passes
		// Cache.selectedFilterHashMap its contents are first replaced by the saved map if one is
		// stored.
		loadSavedFilters();
		if (selectedFilters != null && selectedFilters.size() > 0) {
			hasFilterData = true;
			if (includeProjectID)
				mediaFilters += ",";
			String dimensionsFilter = "";
			for (String key : selectedFilters.keySet()) {
				ArrayList<String> arr = selectedFilters.get(key);
				
				if (key.equalsIgnoreCase("categories"))
					mediaFilters += "\"categories\"=>\"" + TextUtils.join(
							",", selectedFilters.get(key)) + "\",";
				else if (key.equalsIgnoreCase("hashtags"))
					mediaFilters += "\"hashtags\"=>\"" + TextUtils.join(
							",", selectedFilters.get(key)) + "\",";
				else if (key.equalsIgnoreCase("media_types"))
					mediaFilters += "\"media_types\"=>\"" + TextUtils.join(
							",", selectedFilters.get(key)) + "\",";
				else
					dimensionsFilter += "\"" + key + "\"=>[\"" + TextUtils.join("\",\"",
							selectedFilters.get(key)) + "\"],";
			}
			
			if (!dimensionsFilter.equalsIgnoreCase("")) {
				// Dimension entries go last, nested in their own braces, after the trailing comma
				// of the fixed keys.
				mediaFilters += "\"dimensions\"=>{" + (dimensionsFilter.endsWith(",") ? dimensionsFilter
						.substring(0, dimensionsFilter.length() - 1) : dimensionsFilter) + "}";
			}
			if (mediaFilters.endsWith(","))
				mediaFilters = mediaFilters.substring(0,
						mediaFilters.length() - 1);
			mediaFilters = mediaFilters + "}";
		} else if (includeProjectID)
			mediaFilters = mediaFilters + "}";
		
		if (hasFilterData)
			return Base64.encodeToString(mediaFilters.getBytes(), Base64.URL_SAFE).replace("\n", "");
		else
			return "";
	}
	
	/**
	 * Hides the search box and removes the toolbar container's bottom margin, used whenever the
	 * header has no inline search box.
	 */
	private void resetToolbarLayout() {
		findViewById(R.id.searchBtn).setVisibility(View.GONE);
		AppBarLayout.LayoutParams toolBarParams = (AppBarLayout.LayoutParams)
				((CollapsingToolbarLayout) findViewById(R.id.toolBarContainer)).getLayoutParams();
		toolBarParams.bottomMargin = 0;
	}

	private void setupHeaderBar() {
		// A new MAToolBar is made on each call and its actions and tags cleared, so calling this
		// again on leaving search does not duplicate buttons.
		headerBar = new MAToolBar(activityRef.get(), (Toolbar) findViewById(R.id.media_headerBar));
		headerBar.removeAllActionViews();
		headerActionTags.clear();
		if (projectId == null) {
			headerBar.setActivityName(ConfigurationCache.mediaGalleryLabel, activityRef.get(), projectId != null || isFromLink);
			// The inline search box appears only on the global gallery, on a 14.4 server and when
			// not opened from a link.
			if (Utility.isServerVersion14_4(activityRef.get()) && !isFromLink) {
				headerBar.setSearchBar(this);
				MAThemeUtil.INSTANCE.setViewThemeDarkBackground(findViewById(R.id.appBar));
				MAThemeUtil.INSTANCE.setSearchBtnTheme((LinearLayout) findViewById(R.id.searchBtn).findViewById(R.id.searchContainer));
				headerBar.hideSearchIcon();
				findViewById(R.id.searchBtn).setVisibility(View.VISIBLE);
				findViewById(R.id.searchBtn).setOnClickListener(v -> headerBar.activateSearch());
			}
			else {
				resetToolbarLayout();
			}
		}
		else {
			resetToolbarLayout();
		}
		if (!isFromLink) {
			// Filter and sort actions come first, so headerActionTags holds exactly two entries
			// when addMoreMenu is first called below.
			headerBar.setTextAwesomeButtonAction(R.drawable.feed_filter, R.string.far_fa_filter, activityRef.get());
			headerActionTags.add("FILTER");
			headerBar.setTextAwesomeButtonAction(R.drawable.sort_action, R.string.far_fa_exchange, activityRef.get());
			headerActionTags.add("SORT");
			if (projectId == null) {
				// With &&, addMoreMenu runs first; the chat icon is only tried if it returned
				// false, and a tag is recorded only if the icon was shown.
				if (!addMoreMenu(false) && headerBar.setWhatsNewIcon(activityRef.get(), Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount))
					headerActionTags.add("Chat");
				if (!addMoreMenu(false) && headerBar.showNotificationIcon(activityRef.get()))
					headerActionTags.add("NOTIFICATION");
				// If fewer than three actions fit and Solr search is on, the overflow menu is
				// forced regardless of the tag count.
				if (headerActionTags.size() < 3 && ConfigurationCache.isSolrBaseSearch)
					addMoreMenu(true);
			}
			if (projectId == null) {
				// Global filters come from the saved map on 14.4 servers and from the
				// "media_gallery_filters" index string otherwise; the sort is always the stored
				// "media_gallery_sort_by" value.
				if (isServer14_4) {
					loadSavedFilters();
					if (Cache.selectedFilterHashMap != null && Cache.selectedFilterHashMap.size() > 0)
						buildFilterValues(Cache.selectedFilterHashMap);
					else
						defaultValues = "";
				} else
					defaultValues = preferences.getString("media_gallery_filters", "");
				sortBy = preferences.getInt("media_gallery_sort_by", defaultSortMode);
			} else {
				// Project filters and sort are kept only in Cache fields, not in preferences.
				if (Utility.isServerVersion14_4(activityRef.get())) {
					if (Cache.teamSelectedFilterHashMap != null && Cache.teamSelectedFilterHashMap.size() > 0)
						buildFilterValues(Cache.teamSelectedFilterHashMap);
					else
						defaultValues = "";
					sortBy = Cache.teamMediaSortBy;
				} else {
					defaultValues = Cache.teamMediaFilter;
					sortBy = Cache.teamMediaSortBy;
				}
			}
			updateFilterButtonColor();
		}
		else {
			// A gallery opened from a link starts with no filter and the default sort and gets no
			// filter or sort buttons.
			defaultValues = "";
			sortBy = defaultSortMode;
		}
		if (getParent() != null && getSupportActionBar() != null)
			getSupportActionBar().hide();
		// Without a parent activity, a project gallery shows its own title and a button whose tag
		// onClick maps to toggleDrawerLayoutNew.
		if (getParent() == null && !(projectId == null) && !projectId.isEmpty()) {
			headerBar.setActivityName(ConfigurationCache.mediaGalleryLabel, activityRef.get(), true);
			headerBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo, R.string.far_fa_cubes, activityRef.get());
		}
	}
	
	/**
	 * Ticks exactly one of the two sort rows from sortBy: 0 ticks recent, any other value ticks
	 * pinned.
	 */
	private void updateSortChecks(View menuView) {
		CheckedTextView orderByRecent = (CheckedTextView) menuView
				.findViewById(R.id.order_by_recent_updated);
		CheckedTextView orderByPinned = (CheckedTextView) menuView.findViewById(R.id.order_by_pinned);
		switch (sortBy) {
			case 0:
				orderByRecent.setChecked(true);
				orderByRecent.setCheckMarkDrawable(checkMarkDrawable);
				orderByPinned.setChecked(false);
				break;
			default:
				orderByRecent.setChecked(false);
				orderByPinned.setChecked(true);
				orderByPinned.setCheckMarkDrawable(checkMarkDrawable);
				break;
		}
	}
	
	/**
	 * Builds and shows the overflow menu with a Share item plus the universal items only when
	 * exactly two header actions exist or forceMenu is true, returning what showMoreDialog
	 * returns; otherwise it returns false without building anything.
	 */
	private boolean addMoreMenu(boolean forceMenu) {
		if (headerActionTags.size() == 2 || forceMenu) {
			ArrayList<HeaderIconModel> moreItems = new ArrayList<>();
			moreItems.add(new HeaderIconModel(getString(R.string.str_share), 0, 3, v -> showShareLinkDialog(), ""));
			HeaderIconUtility headerIconUtility = HeaderIconUtility.INSTANCE;
			headerIconUtility.addUniversalMenuItems(headerActionTags, moreItems, "", "", activityRef.get());
			return headerIconUtility.showMoreDialog(moreItems, headerBar, activityRef.get());
		}
		return false;
	}

	// apply sort
	public static void applySortByPinned(MediaGalleryListActivity activity, int sortBy, View menuView, AlertDialog builder, View v) {
		activity.sortBy = 1;
		if (sortBy != 1) {
			activity.updateSortChecks(menuView);
			if (activity.projectId == null)
				activity.preferences.edit().putInt("media_gallery_sort_by", activity.sortBy).commit();
			else
				Cache.teamMediaSortBy = activity.sortBy;
			activity.sendRefreshMessage();
		}
		builder.dismiss();
	}

	/**
	 * Handles the reset button of the legacy filter dialog: clears the selection, stores an empty
	 * filter for the current scope, refreshes the list and recolors the filter button.
	 */
	private static class MediaFilterDialogClickListener implements DialogInterface.OnClickListener {
		private final MediaGalleryListActivity mActivity;

		public MediaFilterDialogClickListener(MediaGalleryListActivity mActivity) {
			this.mActivity = mActivity;
		}

		@SuppressLint("ApplySharedPref")
		@Override
		public void onClick(DialogInterface dialog, int which) {
			mActivity.selectedFilterIndexes.clear();
			mActivity.defaultValues = "";
			if (mActivity.projectId == null)
				mActivity.preferences.edit().putString("media_gallery_filters", mActivity.defaultValues).commit();
			else
				Cache.teamMediaFilter = mActivity.defaultValues;

			mActivity.sendRefreshMessage();
			mActivity.updateFilterButtonColor();
		}
	}
	
	/**
	 * Handles the apply button of the legacy filter dialog.
	 */
	private static class MultiActionDialogClickListener implements DialogInterface.OnClickListener {
		private final MediaGalleryListActivity mActivity;

		public MultiActionDialogClickListener(MediaGalleryListActivity mActivity) {
			this.mActivity = mActivity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// All four choices ticked is stored as an empty filter, the same as no filter;
			// otherwise the indexes are joined in click order, for example ticks 2 then 0 give
			// "2,0".
			if (mActivity.selectedFilterIndexes != null && mActivity.selectedFilterIndexes.size() == 4) {
				mActivity.defaultValues = "";
			} else {
				mActivity.defaultValues = TextUtils.join(",", mActivity.selectedFilterIndexes);
			}
			if (mActivity.projectId == null)
				mActivity.preferences.edit().putString("media_gallery_filters", mActivity.defaultValues).commit();
			else
				Cache.teamMediaFilter = mActivity.defaultValues;
			
			mActivity.sendRefreshMessage();
			mActivity.updateFilterButtonColor();
		}
	}

	/**
	 * Keeps selectedFilterIndexes in step with the ticks in the legacy filter dialog.
	 */
	private static class MediaFilterChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
		private final MediaGalleryListActivity mActivity;

		public MediaFilterChoiceListener(MediaGalleryListActivity mActivity) {
			this.mActivity = mActivity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which, boolean isChecked) {
			if (isChecked) {
				mActivity.selectedFilterIndexes.add(which);
			} else {
				// Integer.valueOf makes this remove the matching value; remove(int) would remove
				// by position instead.
				mActivity.selectedFilterIndexes.remove(Integer.valueOf(which));
			}

		}
	}

	/**
	 * Posts a refresh message to mHandler; the fragments pick it up through handleUI.
	 */
	void sendRefreshMessage() {
		Message message = mHandler.obtainMessage(2, -130, 3);
		mHandler.sendMessage(message);
	}

	@Override
	public void UIStale(int tag) {
	}
	
	/**
	 * Colors the filter button by whether defaultValues is non-empty, so defaultValues must be
	 * non-null before this runs; a project gallery hosted in ProjectDetailsView colors the
	 * parent's button instead.
	 */
	void updateFilterButtonColor() {
		TextView filterButton = headerBar.getActionBtnTextByTag(R.drawable.feed_filter);
		if (getParent() != null && projectId != null && !projectId.isEmpty())
			filterButton = ((ProjectDetailsView) getParent()).headerBar.getActionBtnTextByTag(R.drawable.feed_filter);
		if (filterButton != null) {
			filterButton.setTextColor(ContextCompat.getColor(activityRef.get(), !defaultValues.isEmpty() ?
					Utility.getHeaderBarFilterColor(activityRef.get()) :
					Utility.getHeaderBarDefaultFilterColor(activityRef.get())));
		}
	}
	
	@NotNull
	@Override
	public MResponse cacheModified(MTransaction transaction) {
		// The raw response is captured before super.cacheModified runs and is sent with success
		// messages.
		Object responseObject = transaction.mResponse.response;
		MResponse response = super.cacheModified(transaction);

		int requestType = transaction.requestType;

		if (!response.isHandled) {
			// Errors not handled by the base class are posted with arg1 4, request type in arg2
			// and the error text as obj.
			if (response.isError) {
				Message message = mHandler.obtainMessage(
						1,
						4, requestType,
						response.errorString);
				mHandler.sendMessage(message);
			} else {
				// only these request types refresh the gallery UI
				switch (transaction.requestType) {
					case 368:
					case 562:
					case 563:
					case 564:
					case 565:
					// handleUI routes by arg2, so this type goes to the search fragment and the
					// others to the list fragment.
					case 649: {
						Message message = mHandler.obtainMessage(
								1,
								3, requestType,
								responseObject);
						mHandler.sendMessage(message);
					}
					break;
				}
			}
		}
		return response;
	}
	
	/**
	 * Hides the filter and more buttons, using the parent ProjectDetailsView's buttons when hosted
	 * for a project; setJointFragment calls this before showing the join screen.
	 */
	public void clearHeaderBarOptions() {
		TextView filterButton = headerBar.getActionBtnTextByTag(R.drawable.feed_filter);
		if (getParent() != null && !(projectId == null) && !projectId.isEmpty())
			filterButton = ((ProjectDetailsView) getParent()).headerBar.getActionBtnTextByTag(R.drawable.feed_filter);
		if (filterButton != null)
			filterButton.setVisibility(View.GONE);
		
		TextView moreIcon = headerBar.getActionBtnTextByTag(R.drawable.more_action);
		if (getParent() != null && !(projectId == null) && !projectId.isEmpty())
			moreIcon = ((ProjectDetailsView) getParent()).headerBar.getActionBtnTextByTag(R.drawable.more_action);
		if (moreIcon != null)
			moreIcon.setVisibility(View.GONE);
	}
	
	@Override
	public void filterQuery(@NotNull String query) {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("MediaGallerySearchFragment");
		if (fragment != null)
			((MediaGallerySearchFragment) fragment).doFilter(query);
	}
	
	@NonNull
	public String getFilterValuesForRequest() {
		if (isServer14_4) {
			return defaultValues;
		} else {
			if (!(defaultValues == null) && !defaultValues.isEmpty()) {
				ArrayList<String> typeList = new ArrayList<>();
				if (defaultValues.contains("0"))
					typeList.add("4");
				if (defaultValues.contains("1"))
					typeList.add("6");
				if (defaultValues.contains("2"))
					typeList.add("5");
				if (defaultValues.contains("3"))
					typeList.add("2,8");
				return "media_types=" + TextUtils.join(",", typeList);
			} else {
				return "";
			}
		}
	}
	
	@NotNull
	@Override
	public String getHintText() {
		// Also writes the hint into the filter_edit_text view, so that view must exist in the
		// current layout.
		String hint = getString(R.string.str_search_in) + " " + ConfigurationCache.mediaGalleryLabel;
		((TextView) findViewById(R.id.filter_edit_text)).setText(hint);
		return hint;
	}
	
	@Override
	public void gotPush(HashMap _pushValues) {
		DebugLogger.logMap("gotPush - begin -", _pushValues, "MediaGalleryListActivity");
		
		// Null or empty push maps are ignored.
		if (_pushValues == null || _pushValues.size() <= 0)
			return;
		
		if (_pushValues.containsKey("pushType")) {
			// The pushType value must be an Integer; any other type makes this cast throw.
			int pushType = (int) _pushValues.get("pushType");
			if (pushType == 1
					|| pushType == 3
					|| pushType == 5) {
				updateNotificationList(pushType);
			}
		}
	}
	
	@Override
	public void handleUI(Message msg) {
		// arg2 holds the request type from cacheModified; 649 hands the current header query to
		// the search fragment.
		if (msg.arg2 == 649) {
			Fragment fragment = getSupportFragmentManager().findFragmentByTag("MediaGallerySearchFragment");
			if (fragment != null)
				((MediaGallerySearchFragment) fragment).setServerData(headerBar.searchQuery());
		} else {
			// Other messages go to the list fragment while it is visible, otherwise to the search
			// fragment if present; with neither, the message is dropped.
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(MediaGalleryListFragment.TAG);
			if (fragment != null && fragment.isVisible()) {
				if (fragment instanceof MediaGalleryListFragment)
					((MediaGalleryListFragment) fragment).handleUI(msg);
			} else {
				fragment = getSupportFragmentManager().findFragmentByTag("MediaGallerySearchFragment");
				if (fragment != null)
					((MediaGallerySearchFragment) fragment).handleUI(msg);
			}
		}
	}
	
	@Override
	public void hideComposeBtn() {
		// Alpha and visibility are both set, and showComposeBtn resets both.
		findViewById(R.id.compose_btn).setAlpha(0f);
		findViewById(R.id.compose_btn).setVisibility(View.GONE);
	}
	
	public void makeActivityPerfromed() {
		// Also marks the parent ProjectDetailsView, so both activities record that a navigation
		// was started here.
		isKeyPressed = true;
		isActivityPerformed = true;
		if (getParent() != null)
			((ProjectDetailsView) getParent()).isActivityPerformed = true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, @NonNull Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 1200 is the request code used by showMediaFilters; the filter screen leaves its choices
		// in the Cache map for the current scope, which is turned into defaultValues here.
		if (requestCode == 1200 && resultCode == RESULT_OK) {
			if (projectId != null) {
				if (Cache.teamSelectedFilterHashMap == null || Cache.teamSelectedFilterHashMap.size() <= 0)
					defaultValues = "";
				else
					buildFilterValues(Cache.teamSelectedFilterHashMap);
			} else {
				if (Cache.selectedFilterHashMap == null || Cache.selectedFilterHashMap.size() <= 0)
					defaultValues = "";
				else
					buildFilterValues(Cache.selectedFilterHashMap);
			}
			sendRefreshMessage();
			updateFilterButtonColor();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Header buttons carry their drawable id as the tag, which decides the action; other views
		// go to the base class.
		if (v.getId() == R.id.image_action_btn) {
			int key = (int) v.getTag();
			if (key == R.drawable.main_menu_logo)
				toggleDrawerLayoutNew();
			else if (key == R.drawable.feed_filter) {
				showMediaFilters();
			} else if (key == R.drawable.sort_action) {
				showMoreOptionDialog();
			}
		} else {
			super.onClick(v);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared Cache list of temporary gallery items when this activity is destroyed.
		Cache.tempMediaGalleryItems.clear();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is also forwarded to the parent if one exists; then an open search view is closed
		// before anything else.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (getParent() != null)
				getParent().onKeyDown(keyCode, event);
			if (headerBar != null && headerBar.isSearchViewVisible()) {
				headerBar.cancelSearchView();
				return true;
			}
			if (mMenuDrawer != null) {
				final int drawerState = mMenuDrawer.getDrawerState();
				// close the drawer first if it is open or opening
				if (drawerState == 8 || drawerState == 4) {
					mMenuDrawer.closeMenu();
					return true;
				}
				
				// Leaving the gallery resets the selected menu index to the landing page unless
				// the landing page is the media gallery itself.
				SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get(activityRef.get());
				String landingPage = preferences.getString(
						"domain_landing_page", "D");
				if (!landingPage.equalsIgnoreCase("MEDIA")) {
					int landingIndex = preferences.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
					MenuDrawer.setSelectedIndex(landingIndex);
					Utility.setActiveScreenPosition(activityRef.get(), landingIndex);
					makeActivityPerfromed();
				}
				finish();
				return true;
			}
		}
		// Reached for other keys, or for back when there is no menu drawer.
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onMoreClick() {
		// Unlike updateUniversalComposeOptions, this passes true to the share action lookup.
		String[] value = Utility.getAppsRelatedShareActions(activityRef.get(), "Media Gallery", true);
		AlertDialog obj = Utility.openComposeDialog(activityRef.get(),
		        new ArrayList<>(Arrays.asList(value)));
		obj.show();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Home closes the search view if it is open, otherwise finishes the activity; every
			// other item is reported as handled.
			case android.R.id.home:
				// Respond to the action bar's Up/Home button
				if (headerBar.isSearchViewVisible())
					headerBar.cancelSearchView();
				else {
					makeActivityPerfromed();
					finish();
				}
				return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	@Override
	protected void onPause() {
		PushService pushService = PushService.getPushService();
		// The IM listener is cleared here and set again in onResume and onStart.
		if (pushService != null)
			pushService.setGotIMListener(null);
		// Unless a key or navigation set isKeyPressed, a hosted gallery takes the opposite of the
		// parent's pause flag as its own.
		if (!isKeyPressed) {
			if (getParent() != null)
				isActivityPerformed = !((ProjectDetailsView) getParent())
						.isParentOnPauseCalled();
		}
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		isKeyPressed = false;
		super.onResume();
		// The IM listener cleared in onPause is set again.
		if (PushService.isRunning && PushService.getPushService() != null)
			PushService.getPushService().setGotIMListener(activityRef.get());
		// A VIEW intent only resets isKeyPressed again; a SEARCH intent hides the large progress
		// indicator.
		if ("android.intent.action.VIEW".equals(getIntent().getAction())) {
			isKeyPressed = false;
		} else if ("android.intent.action.SEARCH".equals(getIntent().getAction())) {
			findViewById(R.id.progress_large).setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onServiceStartCompleted() {
		super.onServiceStartCompleted();
		isKeyPressed = false;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Nothing is registered while the push service is not running.
		if (!PushService.isRunning) {
			return;
		}
		PushService pushService = PushService.getPushService();
		if (pushService != null) {
			pushService.registerPushNotifier(activityRef.get());
			pushService.setGotIMListener(activityRef.get());
		}
		registerFeedCountListener(activityRef.get());
		// Refreshes when a forced refresh is pending, unless opened from a link or from a post
		// notification with items already loaded. If no refresh is sent and the screen did not
		// come from a post notification, or the item list is empty, the method returns and the
		// force flag stays set; for example a link launch with the flag set keeps it set.
		if (Cache.mediaGalleryForceRefresh && (!isFromLink && (!Cache.isFromPostNotification || Cache.mainMediaGalleryItems.isEmpty()))) {
			sendRefreshMessage();
		} else if(!Cache.isFromPostNotification || Cache.mainMediaGalleryItems.isEmpty()) {
			return;
		}
		// Reached after a refresh, or when coming from a post notification with items loaded;
		// either way the force flag is cleared.
		Cache.mediaGalleryForceRefresh = false;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		PushService pushService = PushService.getPushService();
		if (pushService != null) {
			pushService.unRegisterPushNotifier(activityRef.get());
			// The feed count listener is unregistered only when the push service exists, though
			// onStart registers it whenever the service is running.
			unRegisterFeedCountListener();
		}
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, @NotNull MotionEvent event) {
		// Touch handling shrinks the compose button on press, restores it on cancel, and opens the
		// compose dialog on release only when the animation helper reports the compose button.
		if (v.getId() == R.id.compose_btn) {
			View commentBtn = v;
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					commentBtn.startAnimation(UiUtility.getAnimation(1.0F, 0.5F));
					break;
				case MotionEvent.ACTION_UP:
					int clickedViewId = ViewHelper.startViewAnimation(1.0F, 0.5F, v);
					
					switch (clickedViewId) {
						case R.id.compose_btn:
							Utility.openComposeDialog(activityRef.get(), composeActions).show();
							break;
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					commentBtn.startAnimation(UiUtility.getAnimation(0.5F, 1.0F));
					break;
			}
		} else {
			super.onTouch(v, event);
		}
		// Every touch is reported as consumed, including those passed to the base class.
		return true;
	}
	
	@Override
	protected void refreshView() {
		super.refreshView();
	}
	
	@Override
	public void searchOnServer(@NotNull String query) {
		// Always requests page 1 with the current filter and sort, then refreshes the search
		// fragment's hint.
		String filterData = getFilterValuesForRequest();
		RequestUtility.getMediaGalleryItems(activityRef.get(), projectId, filterData, sortBy, 1, query);
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("MediaGallerySearchFragment");
		if (fragment != null)
			((MediaGallerySearchFragment) fragment).changerSearchHint();
	}
	
	public void setJointFragment() {
		clearHeaderBarOptions();
		findViewById(R.id.container).setVisibility(View.VISIBLE);
		// Hides the header options and shows the project join screen in the container.
		attacheProjectJoinFragment(R.id.container, project);
	}
	
	@Override
	public void showComposeBtn() {
		findViewById(R.id.compose_btn).setAlpha(1f);
		findViewById(R.id.compose_btn).setVisibility(View.VISIBLE);
	}
	
	public void showHeaderBarOptions() {
		// The parent's buttons are only used when this activity has its own button as well, so the
		// own lookup must succeed first.
		TextView filterButton = headerBar.getActionBtnTextByTag(R.drawable.feed_filter);
		if (filterButton != null) {
			if (getParent() != null && !(projectId == null) && !projectId.isEmpty())
				filterButton = ((ProjectDetailsView) getParent()).headerBar.getActionBtnTextByTag(R.drawable.feed_filter);
			filterButton.setVisibility(View.VISIBLE);
		}
		
		TextView moreIcon = headerBar.getActionBtnTextByTag(R.drawable.more_action);
		if (moreIcon != null) {
			if (getParent() != null && !(projectId == null) && !projectId.isEmpty())
				moreIcon = ((ProjectDetailsView) getParent()).headerBar.getActionBtnTextByTag(R.drawable.more_action);
			moreIcon.setVisibility(View.VISIBLE);
		}
	}
	
	protected void showMediaFilterDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get(), R.style.CustomAlertDialogStyleCapsOff);
		builder.setTitle(R.string.str_filter);
		builder.setIcon(0);
		builder.setCancelable(true);
		
		// Rebuilds the selection from defaultValues each time the dialog opens, so the ticks and
		// selectedFilterIndexes match the stored filter, in ascending index order.
		selectedFilterIndexes.clear();
		final boolean[] selectedArray = new boolean[4];
		if (defaultValues.contains("0")) {
			selectedArray[0] = true;
			selectedFilterIndexes.add(0);
		}
		if (defaultValues.contains("1")) {
			selectedArray[1] = true;
			selectedFilterIndexes.add(1);
		}
		if (defaultValues.contains("2")) {
			selectedArray[2] = true;
			selectedFilterIndexes.add(2);
		}
		if (defaultValues.contains("3")) {
			selectedArray[3] = true;
			selectedFilterIndexes.add(3);
		}
		
		builder.setMultiChoiceItems(getResources().getStringArray(R.array.media_filter),
				selectedArray,
				new MediaFilterChoiceListener(this)).create();

		// The negative button applies the ticked choices and the positive button resets them.
		builder.setNegativeButton(getResources().getString(R.string.str_apply_filter), new MultiActionDialogClickListener(this));
		builder.setPositiveButton(
				getResources().getString(R.string.str_reset),
				new MediaFilterDialogClickListener(this));
		UiUtility.showThemeAlertDialog(builder.create(), activityRef.get(), getString(R.string.str_filter));
	}

	protected void showMediaFilters() {
		// Older servers get the in-place choice dialog; 14.4 servers open MediaFilterActivity,
		// whose result comes back as request 1200 in onActivityResult.
		if (!isServer14_4) {
			showMediaFilterDialog();
		} else {
			Intent intent = new Intent(activityRef.get(), MediaFilterActivity.class);
			intent.putExtra("projectId", projectId);
			makeActivityPerfromed();
			isOverridePendingTransition = true;
			startActivityForResult(intent, 1200);
			overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
		}
	}
	
	@SuppressLint("ApplySharedPref")
	protected void showMoreOptionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get());
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.media_more_action_layout, null);
		builder.setView(view);
		MAThemeUtil.INSTANCE.setTextViewThemeColor((TextView) view.findViewById(R.id.dialog_title2));
		AlertDialog dialog = builder.create();
		CheckedTextView orderByRecent = (CheckedTextView) view
				.findViewById(R.id.order_by_recent_updated);
		CheckedTextView orderByPinned = (CheckedTextView) view.findViewById(R.id.order_by_pinned);
		updateSortChecks(view);
		
		// tempSort keeps the sort from when the dialog opened, so choosing the active option only
		// dismisses without saving or refreshing.
		int tempSort = sortBy;
		orderByRecent.setOnClickListener(v -> {
			sortBy = 0;
			if (tempSort != 0) {
				updateSortChecks(view);
				if (projectId == null)
					preferences.edit().putInt("media_gallery_sort_by", sortBy).commit();
				else
					Cache.teamMediaSortBy = sortBy;
				sendRefreshMessage();
			}
			dialog.dismiss();
		});
		// The pinned option is handled by MenuItemClickListener2, given the same sort value, view
		// and dialog.
		orderByPinned.setOnClickListener(new MenuItemClickListener2(this, tempSort, view, dialog));
		dialog.show();
	}
	
	public void showShareLinkDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get(), R.style.CustomAlertDialogStyleCapsOff);
		View view = getLayoutInflater().inflate(R.layout.media_link_generator_dialog, null);
		builder.setView(view);
		builder.setIcon(0);
		builder.setCancelable(true);
		
		builder.setNegativeButton(getResources().getString(R.string.str_get_link), (dialog, id) -> {

			// The link is built from the Engage domain and URL, then gets an encoded filter
			// segment and query parameters auto_scroll, auto_rotate and view.
			String link = "https://" + Engage.domain + "." + Engage.url + "/mlink/mg/";

			if (isServer14_4) {
				// On 14.4 servers the filter map for the current scope goes through encodeFilters,
				// which yields "" when there is no project and no filter.
				link += encodeFilters(projectId != null ? Cache.teamSelectedFilterHashMap : Cache.selectedFilterHashMap);
			} else {
				// Older servers encode only the team id and the media type codes from
				// defaultValues; for example no project and "0" gives {"media_types"=>"4"},
				// encoded with NO_WRAP.
				String params = "{";
				boolean includeProjectID = false;
				if (projectId != null) {
					params += "\"team_id\"=>" + projectId;
					includeProjectID = true;
				}
				boolean hasParams = includeProjectID;
				if (!defaultValues.isEmpty()) {
					if (includeProjectID)
						params += ",";
					ArrayList<String> typeList = new ArrayList<>();
					if (defaultValues.contains("0")) typeList.add("4");
					if (defaultValues.contains("1")) typeList.add("6");
					if (defaultValues.contains("2")) typeList.add("5");
					if (defaultValues.contains("3")) typeList.add("2,8");
					params += "\"media_types\"=>\"" + TextUtils.join(",", typeList) + "\"}";
					hasParams = true;
				} else {
					if (includeProjectID)
						params += "}";
				}
				if (hasParams)
					link += Base64.encodeToString(params.getBytes(), Base64.NO_WRAP);
			}

			link += "?auto_scroll=";
			if (((SwitchCompat) view.findViewById(R.id.auto_scroll_switch)).isChecked())
				link += "true";
			else
				link += "false";
			link += "&auto_rotate=";
			if (((SwitchCompat) view.findViewById(R.id.auto_rotate_switch)).isChecked())
				link += "true";
			else
				link += "false";
			link += "&view=";
			// The view parameter is the lowercased text of the selected spinner item.
			String viewIndex = ((AppCompatSpinner) view.findViewById(R.id.link_share_view_spinner)).
					getItemAtPosition(((AppCompatSpinner) view.findViewById(R.id.link_share_view_spinner)).getSelectedItemPosition()).toString().toLowerCase();
			link += viewIndex;

			// The toast is shown only when copying to the clipboard succeeds; the dialog is
			// dismissed either way.
			if (Utility.copytext(link, activityRef.get()))
				MAToast.makeText(activityRef.get(), getString(R.string.copy_to_clipboard), Toast.LENGTH_SHORT);

			dialog.dismiss();
		});
		
		builder.setPositiveButton(
				getResources().getString(R.string.cancel_txt),
				QuizDismissListener2.MEDIA_DISMISS);
		UiUtility.showThemeAlertDialog(builder.create(), activityRef.get(), getString(R.string.str_share));
	}
	
	/**
	 * Lets callers reach the base class handleUI, since this class overrides it to route messages
	 * to fragments.
	 */
	public void superHandleUI(Message msg) {
		super.handleUI(msg);
	}

	@Override
	public void updateCounts() {
		// Posts a count update through mHandler, with -133 in both arguments.
		Message message = mHandler.obtainMessage(2, -133, -133);
		mHandler.sendMessage(message);
	}

	@Override
	public void updateUniversalComposeOptions() {
		String[] value = Utility.getAppsRelatedShareActions(activityRef.get(), "Media Gallery", false);
		// Replaces the list each call; with no actions the compose button is hidden right away.
		composeActions = new ArrayList<>(Arrays.asList(value));
		if (composeActions.isEmpty())
			findViewById(R.id.compose_btn).setVisibility(View.GONE);
	}

	@Override
	public void updateWhatsNewChats() {
	}
}
