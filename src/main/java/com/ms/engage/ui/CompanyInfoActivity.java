/*
 * Shows the company pages (the subpages of a CompanyInfoModel held in Cache) as a list or a grid,
 * or skips the list and opens the first page directly, then routes a tapped entry to a news,
 * location or page-detail screen. onCreate reads the intent extras and preferences, picks the root
 * or temporary root model and a layout, and either shows a spinner or fills the adapter.
 * callOnStart, run from onStart and onServiceStartCompleted, registers push listeners and requests
 * the subpages when none are cached. Server replies reach cacheModified and are posted as Messages
 * through mHandler, and handleUI does the view work. The isActive and pendingRefresh flags let
 * onResume finish work that was put off while the screen was inactive.
 */
package com.ms.engage.ui;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.callback.OnHeaderItemClickListener;
import com.ms.engage.callback.SearchBarListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.model.CompanyInfoModel;
import com.ms.engage.tour.MaterialShowcaseSequence;
import com.ms.engage.tour.ShowcaseConfig;
import com.ms.engage.ui.company.CompanyPageSearchFragment;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.HeaderIconModel;
import com.ms.engage.utils.HeaderIconUtility;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import com.ms.engage.widget.recycler.EmptyRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

import org.jetbrains.annotations.NotNull;

public class CompanyInfoActivity extends ProjectBaseActivity implements IUpdateFeedCountListener,IPushNotifier,OnHeaderItemClickListener,OnComposeActionTouch, SearchBarListener {
	
	/**
	 * Static, so a value read from preferences or from a server reply stays visible to later
	 * instances until it is overwritten; setBannerImage reads it together with coverImageUrl.
	 */
	private static boolean showBanner;
	static String coverImageUrl;
	public CompanyAdapterNew adapter;
	SwipeRefreshLayout refreshLayout;
	/**
	 * Weak reference to this activity, passed wherever a Context, listener or callback target is
	 * needed; onServiceStartCompleted recreates it if it is null or cleared.
	 */
	WeakReference<CompanyInfoActivity> activityRef;
	/**
	 * Page whose subpages are shown: Cache.rootCompanyInfo or Cache.tempRootCompanyInfo, chosen by
	 * isTemp, and replaced in handleUI when a matching reply arrives. A null parent marks a
	 * top-level page, which is the condition for push registration in callOnStart, onPause, onStop
	 * and updateCounts.
	 */
	CompanyInfoModel companyInfo;

	EmptyRecyclerView companyRecycler;
	LinearLayoutManager layoutManager;
	private TextView emptyText;
	private ProgressBar progressBar;
	private boolean isActive;
	/**
	 * Comes from the "projectId" extra; null means the company-wide pages. Some checks test only
	 * for null and others for null or empty, so an empty id can take different branches in
	 * different methods.
	 */
	String projectId2="";
	/**
	 * When true, the temporary root model is used and request parents get the id "-2" instead of
	 * "-1".
	 */
	boolean isTemp=false;
	/**
	 * When false on a project screen, the first subpage is opened instead of listing all subpages.
	 */
	private boolean showList=false;
	boolean fromTeamShortcut=false;
	private boolean showHeader=true;
	SharedPreferences preferences;
	public MAToolBar headerBar;
	private View composeButton;
	/**
	 * Set by makeActivityPerfromed just before leaving; onPause then leaves isActivityPerformed
	 * alone, and onResume clears the flag again.
	 */
	public boolean isKeyPressed=false;
	private String headerName;
	private String domainLandingPage="";
	/**
	 * Fixed in onCreate from the server version; decides the layout manager here and in
	 * onConfigurationChanged, and which branch refreshAdapter takes.
	 */
	private boolean useListLayout = true;
	private boolean isProjectLanding=false;
	ArrayList<String> composeOptions=null;
	protected PopupWindow moreOptionsPopup;
	private boolean fromSideNavigation=false;
	public boolean showCompanyListAsLanding=false;
	/**
	 * Set when opening the first page or refreshing has to wait; onResume consumes it when
	 * Cache.isFromPostNotification is also set.
	 */
	boolean pendingRefresh=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Created first so that activityRef.get() has a target everywhere below, including the
		// early setup calls.
		activityRef = new WeakReference<>(this);
		super.onCreate(savedInstanceState);

		// A parent activity means this screen is embedded (handled as ProjectDetailsView
		// elsewhere), so a theme without a title bar is used.
		if(getParent()!=null){
			setTheme(R.style.AppThemeNoTitle);
		}

		isActive = true;
		Intent intent=getIntent();
		Bundle extras=intent.getExtras();
		headerName=ConfigurationCache.CompanyInfoLabelName;
		showCompanyListAsLanding =getResources().getBoolean(R.bool.showCompanyListAsLanding);
		// All setup depends on extras: without them the activity marks itself performed and
		// finishes at once.
		if(extras!=null) {
			projectId2=extras.getString("projectId");
			if(extras.containsKey("headerName"))	headerName=extras.getString("headerName");
			if(extras.containsKey("isProjectLanding"))isProjectLanding=extras.getBoolean("isProjectLanding");
			if(extras.containsKey("isTemp"))isTemp=extras.getBoolean("isTemp");
			if(extras.containsKey("showHeader"))showHeader=extras.getBoolean("showHeader");
			if(extras.containsKey("showList"))showList=extras.getBoolean("showList");
			// One extra sets both fields, so a launch from a team shortcut also decides whether
			// the list is shown.
			if(extras.containsKey("fromTeamShortcut"))showList=fromTeamShortcut=extras.getBoolean("fromTeamShortcut");
			readIntent();
			preferences=PulsePreferencesUtility.INSTANCE.get(activityRef.get());
			domainLandingPage = preferences.getString("domain_landing_page","D");
			String serverVersion = preferences.getString("mangoapps_current_version","0.0");
			// The version check compares the major and minor parts as numbers: any value not
			// before "12.6" (e.g. "12.6" or "13.0") selects the list layout, and "12.5" or the
			// "0.0" default selects the grid.
			useListLayout = Utility.compareVersion(serverVersion, "12.6") > -1;
			// A non-empty project id attaches the project drawer layout, otherwise the company
			// layout; this has to happen before the findViewById calls below, which look up views
			// in that layout.
			if(projectId2 != null && !projectId2.isEmpty()){
				super.setProjectMenuDrawer(R.layout.company_info_layout_navigation_list,true);
			} else
				super.setMenuDrawer(R.layout.company_info_layout);

			fromSideNavigation=getIntent().getBooleanExtra("from_side_navigation", false);
			coverImageUrl =preferences.getString(Constants.COVER_IMAGE_URL,null);
			showBanner = preferences.getBoolean("show_banner_flag",false);
			if(!isTemp)
				companyInfo = Cache.rootCompanyInfo;
			else {
				companyInfo = Cache.tempRootCompanyInfo;
				// Clearing the cached subpages leaves them empty, so callOnStart requests them
				// again from the server instead of showing stale entries.
				if(!showList)companyInfo.subpages.clear();
			}
			progressBar = findViewById(R.id.company_info_progressbar);
			MAThemeUtil.INSTANCE.setProgressBarColor(progressBar);
			emptyText = findViewById(R.id.info_empty_view);
			emptyText.setText("No "+ConfigurationCache.CompanyInfoLabelName+" Available");
			composeButton = findViewById(R.id.compose_btn);
			Utility.setComposeBtnColor(activityRef.get(),composeButton);
			composeButton.setOnTouchListener(activityRef.get());
			// Shadows the field. With no project id and either side navigation or list-as-landing,
			// the title is the model's text unless that is empty; otherwise the extra's headerName
			// is used when non-empty, else the configured label.
			String headerName=ConfigurationCache.CompanyInfoLabelName;
			if(projectId2 == null && (fromSideNavigation || showCompanyListAsLanding)){
				if(!companyInfo.toString().equals("")){
					headerName=companyInfo.toString();
				}
			} else if(this.headerName!=null && !this.headerName.isEmpty())
				headerName=this.headerName;
			setHeaderBarUI(headerName);

			refreshLayout = findViewById(R.id.company_info_gridview);
			UiUtility.setSwipeRefreshLayoutColor(refreshLayout, activityRef.get());

			companyRecycler = findViewById(R.id.company_list_id);
			companyRecycler.setBackgroundColor(getResources().getColor(R.color.company_list_bg_color));
			companyRecycler.setEmptyView(emptyText);
			// 5 columns in landscape and 3 in portrait or any other orientation; only the grid
			// layout uses the count.
			int columnCount = 3;
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				columnCount = 5;
			}
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				columnCount = 3;
			}

			if(useListLayout){
				layoutManager = new LinearLayoutManager(activityRef.get());
				UiUtility.setRecyclerDecoration(companyRecycler,emptyText.getId(), activityRef.get(), refreshLayout);
			} else {
				layoutManager = new GridLayoutManager(activityRef.get(),columnCount);
				companyRecycler.setLayoutManager(layoutManager);
			}

			if (refreshLayout != null) {
				refreshLayout.setEnabled(true);
				companyRecycler.addOnScrollListener(new CompanyInfoScrollListener(this));
			}
			// The resource flag overrides the extras: the list is always shown and side navigation
			// never auto-opens. It runs after the title was chosen, so fromSideNavigation still
			// shaped the title.
			if (showCompanyListAsLanding){
				showList=true;
				fromSideNavigation=false;
			}
			// When pages are already cached they are shown (or the first one opened) at once; when
			// none are, the spinner stays until handleUI gets the reply to the request sent in
			// callOnStart.
			if(projectId2 == null){
				if(Cache.rootCompanyInfo.subpages.size() <= 0){
					progressBar.setVisibility(View.VISIBLE);
					refreshLayout.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.GONE);
					refreshLayout.setVisibility(View.VISIBLE);
					if(fromSideNavigation) openFirstSubpage();
					else populateList();
				}

			} else {
				if(companyInfo.subpages.size() <= 0){
					progressBar.setVisibility(View.VISIBLE);
					refreshLayout.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.GONE);
					refreshLayout.setVisibility(View.VISIBLE);
					if(!showList){
						openFirstSubpage();
					}else{
						populateList();
					}
				}
			}
			refreshLayout.setOnRefreshListener(new CompanyInfoRefreshListener(this));

			// No compose actions hides the button; otherwise, on company-level screens with app
			// type 7 or landing page "I", a one-step showcase points at the compose button.
			composeOptions=updateUniversalComposeOptionsCust();
			if(composeOptions.isEmpty())
				findViewById(R.id.compose_btn).setVisibility(View.GONE);
			else if((EngageApp.getAppType() == 7 || domainLandingPage.equalsIgnoreCase("I")) && projectId2 == null) {
				ShowcaseConfig config = new ShowcaseConfig(activityRef.get());
				config.setDelay(100);
				MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(activityRef.get(),"feeds");
				sequence.setConfig(config);
				sequence.addSequenceItem(composeButton, getString(R.string.feed_showcase_text_two), getString(R.string.showcase_dismiss_text),85,10);
				sequence.start();
			}
			openScreenFromPendingIntent(intent);
		} else {
			isActivityPerformed = true;
			finish();
		}
	}

	/**
	 * Chooses a destination by the model. The root's first subpage takes the same path as the
	 * automatic open; news and location pages open their own screens; any other page opens
	 * PageDetailActivity. Unless the list is the landing page, this activity finishes, so the new
	 * screen takes its place.
	 */
	public void onItemClick(CompanyInfoModel model, View view) {
		
		if(!Cache.rootCompanyInfo.subpages.isEmpty() && Cache.rootCompanyInfo.subpages.get(0).id.equalsIgnoreCase(model.id)){
			openFirstSubpage();
		}else if (model.isNewsPage) {
			// When the list is the landing page the regular screen is stacked on top; otherwise
			// the landing-page variant replaces this screen.
			Intent nextIntent=new Intent(activityRef.get(),showCompanyListAsLanding ? CompanyNewsScreen.class : CompanyNewsScreenAsLandingPage.class);
			ConfigurationCache.CompanyNewsLabelName=model.name;
			nextIntent.putExtra("id", model.id);
			makeActivityPerfromed();
			if(!showCompanyListAsLanding)
			finish();
			// onActivityResult only looks at the result code: 10002 refreshes the adapter,
			// whatever the request code.
			startActivityForResult(nextIntent, 10100);
		} else if (model.isLocationPage) {
			Intent newIntent=new Intent(activityRef.get(),showCompanyListAsLanding ? LocationScreen.class : LocationScreenAsLandingPage.class);
			newIntent.putExtra("id", model.id);
			newIntent.putExtra("name", model.name);
			makeActivityPerfromed();
			if(!showCompanyListAsLanding)
			finish();
			startActivityForResult(newIntent, 10100);
		}
		else if (companyInfo != null && companyInfo.subpages.size() > 0){
			model.parent=companyInfo;
			isActivityPerformed=true;
			if(!showCompanyListAsLanding)
				finish();

			String id = model.id;
			String title = model.shortName;
			boolean hasSubPages = model.hasSubpage;
			Intent i=new Intent(activityRef.get(),PageDetailActivity.class);
			i.putExtra("id", id);
			i.putExtra("projectID",projectId2);
			i.putExtra("hasSubpage", hasSubPages);
			if(projectId2!=null)
				i.putExtra("isProjectLanding", false);
			i.putExtra("post_type", "C");
			i.putExtra("headertitle", title);
			i.putExtra("showHeaderBar", true);
			// CLEAR_TOP removes any activities above an existing PageDetailActivity instance in
			// the task before it is shown.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			makeActivityPerfromed();
			// The scale-up animation grows out of the tapped view. With a null view, or if
			// starting with options throws, the code falls back to a plain start with the zoom
			// transition.
			if(view != null) {
				ActivityOptions options = ActivityOptions.makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight());
				if(options != null && options.toBundle() != null) {
					try {
						startActivity(i, options.toBundle());
						return;
					} catch (Exception ignore) { }
				}
			}
			startActivity(i);
			overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		}
	}
	
	/**
	 * Sets the banner, then builds an adapter over companyInfo.subpages using the single layout
	 * resource and mode 1 in both branches.
	 */
	private void populateList() {
		
		setBannerImage();
		Log.d("CompanyInfoActivity", "cache modifies.._______________________________.must ve got response :"+Cache.rootCompanyInfo.subpages.size());
		if(useListLayout){

			// A single subpage on a 13.2 server with showList off is opened at once through
			// onItemClick with a null view, which takes the plain-start path; the adapter is still
			// built afterwards.
			if(companyInfo.subpages.size()==1 && Utility.isServerVersion13_2(activityRef.get()) && !showList)
				onItemClick(companyInfo.subpages.get(0),null);

			adapter = new CompanyAdapterNew(activityRef.get(), companyInfo.subpages, R.layout.company_grid_item, activityRef.get(), 1);
			if(projectId2 != null && !projectId2.isEmpty())
				adapter.isProjectPage(true);
			companyRecycler.setAdapter(adapter);
		} else {
			adapter = new CompanyAdapterNew(activityRef.get(), companyInfo.subpages, R.layout.company_grid_item, activityRef.get(), 1);
			companyRecycler.setAdapter(adapter);
		}

	}
	
	/**
	 * Id of the placeholder parent model sent with project requests; handleUI case 69 acts only
	 * when companyInfo has the id "-1".
	 */
	final String getRequestParentId(){
		return isTemp ? "-2" : "-1";
	}

	/**
	 * On a project screen, the screen is marked performed and, when embedded, the project data is
	 * cleaned. On a company screen whose landing page is not "I", the drawer selection goes back
	 * to the stored landing index. Either way the activity finishes and the method returns true.
	 */
	private boolean handleBackPress(){
		if(projectId2 != null){
			makeActivityPerfromed();
			if(getParent() != null){
				Utility.cleanProjectData(getProject());
			}
		}  else {
			SharedPreferences preferences=PulsePreferencesUtility.INSTANCE.get(activityRef.get());
			String landingPage = preferences.getString("domain_landing_page", "D");
			if(!landingPage.equalsIgnoreCase("I")) {
				int selectedIndex = preferences.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
				MenuDrawer.setSelectedIndex(selectedIndex);
				Utility.setActiveScreenPosition(activityRef.get(), selectedIndex);
				makeActivityPerfromed();
			}
		}
		finish();
		return true;
	}
	
	
	/**
	 * Besides hiding the button, sets the toolbar container's bottom margin to zero so no gap is
	 * left. The cast requires that container to sit inside a CollapsingToolbarLayout.
	 */
	private void hideSearchButton(){
		findViewById(R.id.searchBtn).setVisibility(View.GONE);
		CollapsingToolbarLayout.LayoutParams param=(CollapsingToolbarLayout.LayoutParams)((LinearLayout)findViewById(R.id.toolBarContainer)).getLayoutParams();
		param.bottomMargin=0;
	}	
	
	/**
	 * Embedded screens hide their own action bar, put the title into the parent's header and
	 * return early. Project screens use the team's page label (or the "Pages" string) and a cubes
	 * icon. Company screens get the search button and the chat and notification icons, plus extra
	 * menu items.
	 */
	private void setHeaderBarUI(String headerName){
		Toolbar toolbarView = findViewById(R.id.headerBar);
		headerBar = new MAToolBar(activityRef.get(),toolbarView);
		if(getParent()!=null && getSupportActionBar()!=null){
			getSupportActionBar().hide();
			hideSearchButton();
			((ProjectDetailsView)getParent()).headerBar.setActivityName(headerName,this);
			((ProjectDetailsView)getParent()).headerBar.setActivityTitleToCentre(true);
			return;
		}
		
		headerBar.removeAllActionViews();
		if(projectId2!=null && !projectId2.isEmpty()) {
			String headerTitle = getString(R.string.str_pages);
			if(MATeamsCache.getTeam(projectId2)!=null) {
				Project project=MATeamsCache.getTeam(projectId2);
				if (!project.pageLable.isEmpty())headerTitle=project.pageLable;
			}
			headerBar.setActivityName(headerTitle, this, true);
		} else
			headerBar.setActivityName(headerName, this);
		
		if(projectId2!=null && !projectId2.isEmpty())
		{
			hideSearchButton();
			headerBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo,R.string.far_fa_cubes,activityRef.get());
		} else {
			MAThemeUtil.INSTANCE.setViewThemeDarkBackground(findViewById(R.id.appBar));
			if (KUtility.INSTANCE.canDoModuleSearch(findViewById(R.id.searchBtn),activityRef.get())) {
				headerBar.setSearchBar(this);
				headerBar.hideSearchIcon();
				MAThemeUtil.INSTANCE.setSearchBtnTheme((LinearLayout)findViewById(R.id.searchContainer));
				findViewById(R.id.searchBtn).setVisibility(View.VISIBLE);
				findViewById(R.id.searchBtn).setOnClickListener(new ViewClickDispatcher2(this, 3));
			} else {
				findViewById(R.id.searchBtn).setVisibility(View.GONE);
				headerBar.setSearchBar(this);
			}

			// Cleared on every call because handleUI can call this method again, and stale entries
			// would skew the limit of three icons below.
			headerIconTypes.clear();
			if(headerBar.setWhatsNewIcon(activityRef.get(), Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount))
				headerIconTypes.add("Chat");

			if(headerBar.showNotificationIcon(activityRef.get()))
				headerIconTypes.add("NOTIFICATION");

			// For example, with both chat and notification icons shown the size is 2, which is
			// under 3, so the extra menu items are added when Solr search is enabled; at 3 or more
			// they are skipped.
			if (headerIconTypes.size() < 3 && ConfigurationCache.isSolrBaseSearch) {
				ArrayList<HeaderIconModel> headerIconModels = new ArrayList<>();
				HeaderIconUtility.INSTANCE.addUniversalMenuItems(headerIconTypes,headerIconModels,getString(R.string.str_pages),"page", activityRef.get());
				HeaderIconUtility.INSTANCE.showMoreDialog(headerIconModels,headerBar, activityRef.get());
			}
		}
	}

	/**
	 * Swaps the page list for CompanyPageSearchFragment in R.id.container and back. filterQuery,
	 * searchOnServer and handleUI look the fragment up by the same tag. It is added with
	 * commitAllowingStateLoss, so it can still be added after state is saved, and removed with a
	 * plain commit.
	 */
	@Override
	public void isSearchUIEnable(boolean isSearchShow) {

		if (isSearchShow) {
			findViewById(R.id.container).setVisibility(View.VISIBLE);
			findViewById((R.id.company_info_gridview)).setVisibility(View.GONE);
			FragmentManager fragmentManager = getSupportFragmentManager();
			if (fragmentManager != null) {
				Fragment fragment = new CompanyPageSearchFragment();
				fragmentManager.beginTransaction().replace(R.id.container, fragment,"CompanyPageSearchFragment").commitAllowingStateLoss();
			}
			hideComposeBtn();
			findViewById(R.id.compose_btn).setVisibility(View.GONE);
			findViewById(R.id.bottomNavigation).setVisibility(View.GONE);
			headerBar.hideWhatsNewIcon();
			findViewById(R.id.searchBtn).setVisibility(View.GONE);
		} else {
			if (composeOptions != null && !composeOptions.isEmpty()) {
				findViewById(R.id.compose_btn).setVisibility(View.VISIBLE);
				showComposeBtn();
			}

			findViewById(R.id.searchBtn).setVisibility(View.VISIBLE);
			findViewById(R.id.container).setVisibility(View.GONE);
			findViewById(R.id.company_info_gridview).setVisibility(View.VISIBLE);
			FragmentManager fragmentManager = getSupportFragmentManager();
			Fragment searchFragment = fragmentManager.findFragmentByTag("CompanyPageSearchFragment");
			if (searchFragment != null) {
				fragmentManager.beginTransaction().remove(searchFragment).commit();
			}
			findViewById(R.id.bottomNavigation).setVisibility(View.VISIBLE);
			// The What's New icon comes back only on company-level screens, which matches where
			// setHeaderBarUI shows it.
			if(projectId2 == null)
				headerBar.setWhatsNewIcon(activityRef.get(), Cache.allUnreadNotifyCount,MAConversationCache.convUnreadCount);
		}
	}

	/**
	 * In list mode the existing adapter gets the new data; with no adapter yet, the list is built
	 * or the first page opened depending on showList. In grid mode a new adapter always replaces
	 * the old one.
	 */
	private void refreshAdapter(){
		if(useListLayout){
			if(adapter != null)
				adapter.setData(companyInfo.subpages);
			else if(showList)
				populateList();
			else openFirstSubpage();
		} else {
			adapter = new CompanyAdapterNew(activityRef.get(), companyInfo.subpages, R.layout.company_grid_item, activityRef.get(), 1);
			companyRecycler.setAdapter(adapter);
		}
	}

	/**
	 * While the screen is inactive or a passcode screen is up, nothing opens. pendingRefresh is
	 * set only in the post-notification or passcode case with a running push service, so onResume
	 * can finish the work.
	 */
	private void openFirstSubpage() {
		if(!isActive || Cache.isPasscodeScreenShown) {
			if ((Cache.isFromPostNotification || Cache.isPasscodeScreenShown) && PushService.getPushService() != null) {
				pendingRefresh = true;
			}
			return;
		}
		// Any non-null project id, even an empty one, selects the temporary root. Index 0 is read
		// unchecked, so the chosen model must already hold at least one subpage. The local
		// companyInfo shadows the field, which is referenced as this.companyInfo below.
		CompanyInfoModel companyInfoModel = projectId2 != null ? Cache.tempRootCompanyInfo : Cache.rootCompanyInfo;
		CompanyInfoModel companyInfo = companyInfoModel.subpages.get(0);
		if (companyInfo.isNewsPage) {
			Intent intent=new Intent(activityRef.get(),showCompanyListAsLanding ? CompanyNewsScreen.class : CompanyNewsScreenAsLandingPage.class);
			ConfigurationCache.CompanyNewsLabelName=companyInfo.name;
			// When opened from a notification the back stack is kept; otherwise CLEAR_TOP is
			// added.
			if(!fromNotification)
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("id", companyInfo.id);
			intent.putExtra("projectId", projectId2);
			startActivityForResult(intent, 10100);
		}
		else if (this.companyInfo != null && this.companyInfo.subpages.size() > 0){
			companyInfo.parent=this.companyInfo;
			Intent intent=new Intent(activityRef.get(),showCompanyListAsLanding ? PageDetailActivity.class : NewReaderPostDetailActivityAsLandingPage.class);
			intent.putExtra("id", companyInfo.id);
			intent.putExtra("projectID",projectId2);
			intent.putExtra("hasSubpage", companyInfo.hasSubpage);
			intent.putExtra("isProjectLanding", isProjectLanding);
			intent.putExtra("post_type", "C");
			intent.putExtra("headertitle", companyInfo.shortName);
			intent.putExtra("showHeaderBar", true);
			if((projectId2 == null || projectId2.isEmpty()) && !fromNotification)
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}

		// The embedded case marks the parent as performed instead of this screen. Unless the list
		// is the landing page, this screen then finishes behind the opened one.
		if (getParent() != null) {
			((ProjectDetailsView)getParent()).markActivityAsPerformed();
		} else isActivityPerformed=true;
		if(!showCompanyListAsLanding)
			finish();
	}
	
	/**
	 * The banner is shown only when both the URL is non-empty and showBanner is set. The Fresco
	 * controller reuses the view's old controller, does not autoplay animations, and resizes the
	 * view as intermediate and final images arrive.
	 */
	private void setBannerImage(){
		String TAG = this.getLocalClassName();
		Log.d(TAG, "setBannerImage: "+coverImageUrl);
		final SimpleDraweeView bannerView = findViewById(R.id.banner_img);
		if(coverImageUrl != null && !coverImageUrl.isEmpty() && showBanner){
			BaseControllerListener listener = new BaseControllerListener() {
				@Override
				public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
					super.onFinalImageSet(id, imageInfo, animatable);
					setBannerAspectRatio(bannerView, (ImageInfo) imageInfo);
				}

				@Override
				public void onIntermediateImageSet(String id, Object imageInfo) {
					super.onIntermediateImageSet(id, imageInfo);
					setBannerAspectRatio(bannerView, (ImageInfo) imageInfo);
				}
			};
			PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
					.setImageRequest(ImageRequest.fromUri(coverImageUrl))
					.setOldController(bannerView.getController());

			DraweeController controller = builder.
					setControllerListener(listener).
					setAutoPlayAnimations(false).
					build();

			bannerView.setController(controller);
			bannerView.setVisibility(View.VISIBLE);
		} else
			bannerView.setVisibility(View.GONE);
	}

	private static void setBannerAspectRatio(SimpleDraweeView bannerView, ImageInfo imageInfo) {
		if(imageInfo!=null){
			// Aspect ratio is width over height in float; a 1200×400 image gives 3.0, so the view
			// is three times as wide as it is tall.
			bannerView.setAspectRatio((float) imageInfo.getWidth() / imageInfo.getHeight());
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==10002 && adapter != null)
				adapter.notifyDataSetChanged();
		else
			super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Push listeners are registered only for a top-level page, matching the unregistering in
	 * onStop. For landing page "I", an open or opening drawer is closed. With a network and no
	 * subpages, a request is sent; with no network the spinner is hidden so the empty view can
	 * show.
	 */
	private void callOnStart() {

		if (companyInfo != null && companyInfo.parent == null) {

			if (activityRef != null && activityRef.get() != null) {

			    PushService mPushService = PushService.getPushService();
				if (mPushService != null) {
					registerFeedCountListener(activityRef.get());
					mPushService.registerPushNotifier(activityRef.get());
					mPushService.setGotIMListener(activityRef.get());
				}
			}
		}
		if(domainLandingPage.equalsIgnoreCase("I") &&
				activityRef != null && activityRef.get() != null) {
			if(mMenuDrawer != null) {
				int menuState = mMenuDrawer.getDrawerState();
				// 8: open, 4: opening
				if (menuState == 8 || menuState == 4) {
					mMenuDrawer.closeMenu();
				}
			}
		}
		if (activityRef != null && activityRef.get() != null && Utility.isNetworkAvailable(activityRef.get())) {
			if (companyInfo != null && (companyInfo.subpages == null || companyInfo.subpages.isEmpty())) {
				// Project requests get a fresh placeholder parent with the id from
				// getRequestParentId; company requests use companyInfo itself as the parent.
				RequestUtility.sendCompanyInfoRequest(companyInfo.id, projectId2, activityRef.get(), projectId2 != null ? new CompanyInfoModel(getRequestParentId()) : companyInfo, isTemp, false);
			}
		} else {
			progressBar.setVisibility(View.GONE);
			refreshLayout.setVisibility(View.VISIBLE);
		}

	}
	
	@Override
	public void UIStale(int staleCode) {

		// Code 135 with landing page "I" posts (1, arg1 135, arg2 3), which handleUI turns into a
		// header and drawer rebuild, and then shows the passcode setup. Code 69 posts (1, arg1 3,
		// arg2 69) for the list refresh. Both return without calling the base class; other codes
		// go to super.
		if (staleCode == 135) {

			if (domainLandingPage.equalsIgnoreCase("I")) {
				mHandler.sendMessage(mHandler.obtainMessage(1,staleCode,3));
				Utility.showSetPasscodeScreen(activityRef.get());
				return;
			}
		} else if (staleCode == 69) {
			mHandler.sendMessage(mHandler.obtainMessage(1,3,staleCode));
			return;
		}
		super.UIStale(staleCode);
	}

	@Override
	public MResponse cacheModified(MTransaction transaction) {
	
		// Runs the base handling first, then only posts messages: all view changes happen later in
		// handleUI on mHandler.
		MResponse response = super.cacheModified(transaction);
		int transactionType = transaction.requestType;
		String errorString = response.errorString;
		// Errors the base class already handled post (2, -149) for the base UI and stop the
		// pull-to-refresh spinner.
		if (response.isHandled) {//handled exceptions

			if (response.isError) {
				Message msg = mHandler.obtainMessage(2,-149,-149);
				mHandler.sendMessage(msg);
				if (refreshLayout != null) {
					refreshLayout.setRefreshing(false);
				}
			}
			return response;
		}

		if (response.isError) {
			if (errorString != null && errorString.trim().length() > 0) {
				Message	msg = mHandler.obtainMessage(1, 4, 0, errorString);
				mHandler.sendMessage(msg);
			}
			// For unhandled errors, the page-list types also make the list visible again, so the
			// user is not left with a hidden list and no spinner.
			switch (transactionType) {
				case 69:
					if (refreshLayout != null) {
						refreshLayout.setRefreshing(false);
					}
					break;
				case 330:
				case 327:
				case 328:
					refreshLayout.setVisibility(View.VISIBLE);
					refreshLayout.setRefreshing(false);
					break;
			}
			return response;
		}

		switch (transactionType) {
			case 330:
			case 327:
			case 328:
				if(response.response.containsKey("show_banner_flag"))
					showBanner = Boolean.valueOf((String) response.response.get("show_banner_flag"));
				// Read even when the key is absent; a missing key leaves null, which hides the
				// banner in setBannerImage.
				coverImageUrl = (String) response.response.get(Constants.COVER_IMAGE_URL);
				break;
			case 666:
				HashMap<String, Object> responseObject = transaction.mResponse.response;
				// handleUI case 666 reads "page" and "text" from this same map, so the search
				// request has to have put them there; the result list is added under "list".
				HashMap<String, Object> extraInfo = (HashMap< String,Object >) transaction.extraInfo;
				if(responseObject.get("data") != null){
					HashMap<String,Object> responseMap = ( HashMap< String,Object >)responseObject.get("data");
					if(responseMap.get("site_pages")!=null){
					extraInfo.put("list",(ArrayList<CompanyInfoModel>)responseMap.get("site_pages"));
					Message msg = mHandler.obtainMessage(1, 3, transactionType, extraInfo);
					mHandler.sendMessage(msg);
					}
				}
				break;
		}
		// Page-list replies and type 324 go to handleUI as (1, 3, type), carrying the request's
		// extraInfo.
		switch (transactionType) {

			case 330:
			case 327:
			case 328:
			case 324:
				mHandler.sendMessage(mHandler.obtainMessage(1, 3, transactionType, transaction.extraInfo));
				break;
		}
		return response;
	}

	@Override
	public void filterQuery(@NotNull String text) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment f = fragmentManager.findFragmentByTag("CompanyPageSearchFragment");
		if (f != null) {
			((CompanyPageSearchFragment) f).doFilter(text);
		}
	}

	@Override
	public void searchOnServer(@NotNull String text) {
		RequestUtility.searchCompanyPages(activityRef.get(),1,text);
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment f = fragmentManager.findFragmentByTag("CompanyPageSearchFragment");
		if (f != null) {
			((CompanyPageSearchFragment) f).changerSearchHint();
		}
	}

	@Override
	@NotNull
	public String getHintText() {
		// Writes the hint into the filter field as a side effect, as well as returning it.
		String returnStr=getString(R.string.str_search_in) + " " +getString(R.string.str_pages);
		TextView filterView = findViewById(R.id.filter_edit_text);
		filterView.setText(returnStr);
		return returnStr;
	}

	@Override
	public void gotPush(HashMap map) {

		Log.d("CompanyInfoActivity", "gotPush - begin -" + map);
		if (map != null && map.size() > 0 && map.containsKey("pushType")) {

			// The value is cast to int, so it has to be stored as an Integer; push types 1, 3 and
			// 5 refresh the notification list.
			int pushType = (int) map.get("pushType");

			if (pushType == 1 || pushType == 3
					|| pushType == 5) {
				updateNotificationList(pushType);
			}
		}
	}

	@Override
	public void handleListFilterActions(int actionType) {
		makeActivityPerfromed();
		Intent intent;
		// 0 opens news as if from side navigation, and 1 opens a new instance of this screen. The
		// current screen finishes for every action type, including unknown ones.
		switch (actionType) {
			case 0:
				intent = new Intent(activityRef.get(), CompanyNewsScreen.class);
				intent.putExtra("from_side_navigation", true);
				startActivity(intent);
				break;
			case 1:
				intent = new Intent(activityRef.get(), CompanyInfoActivity.class);
				startActivity(intent);
				break;
		}
		finish();
	}


	@Override
	public void setFilterListActions(String currentTab) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get());
		builder.setIcon(0);
		String[] filterArray = {ConfigurationCache.CompanyNewsLabelName,ConfigurationCache.CompanyInfoLabelName};
		ArrayList<String> filterList=new ArrayList<>(Arrays.asList(filterArray));
		// indexOf gives -1 when currentTab matches neither label, so nothing is preselected and
		// any choice triggers an action. A choice's index matches the 0 and 1 cases of
		// handleListFilterActions.
		final int selectedIndex=filterList.indexOf(currentTab);
		android.app.AlertDialog alertDialog  = builder.setSingleChoiceItems(filterArray, selectedIndex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which!=selectedIndex){
					handleListFilterActions(which);
				}
				dialog.dismiss();
			}
		}).create();
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.show();
	}

	@Override
	public void handleListFilterActions(String categoryID) {

	}

	@Override
	public void handleUI(Message message) {

		switch (message.what) {
		
		case 1:
			if (message.arg1 == 4) {
				String errorString = (String) message.obj;
				if (errorString != null && errorString.trim().length() > 0)
					MAToast.makeText(this, errorString, Toast.LENGTH_SHORT);
			} else if (message.arg1 == 3) {
				switch (message.arg2) {

				case 330:
				case 327:
				case 328:
					HashMap hm = (HashMap) message.obj;
					CompanyInfoModel parent = (CompanyInfoModel) hm.get("parent");
					// Replies caused by onLoadSubItem only redraw the rows and skip the parent
					// match; this return also skips stopping the refresh spinner. The adapter must
					// already exist here.
					if (loadingSubItem) {
						adapter.notifyDataSetChanged();
						loadingSubItem = false;
						return;
					}
					Log.d("CompanyInfo ", "server parent" + parent);
					// A reply is applied only when its parent id equals the current page's id.
					// Company screens take the parent model from the reply, and project screens
					// take the temporary root.
					if (companyInfo != null && parent != null && companyInfo.id.equals(parent.id)) {

						companyInfo = (projectId2 == null || projectId2.isEmpty()) ? (CompanyInfoModel) hm.get("parent") : Cache.tempRootCompanyInfo;
						if (companyInfo != null && (companyInfo.subpages == null || companyInfo.subpages.size() == 0)) {
							progressBar.setVisibility(View.GONE);
							// 328 replies use the generic "Pages" wording; the others use the
							// configured company label. A project the user is not a member of also
							// gets the join fragment.
							emptyText.setText(message.arg2 == 328 ? String.format(getString(R.string.str_format_no_available),getString(R.string.str_pages)) : String.format(getString(R.string.str_format_no_available),ConfigurationCache.CompanyInfoLabelName));
							refreshLayout.setVisibility(View.VISIBLE);
							Project project = MATeamsCache.getProject(projectId2);
							if (project != null && !project.isMyGroup) {
								findViewById(R.id.container).setVisibility(View.VISIBLE);
								attacheProjectJoinFragment(R.id.container, project);
							}
						} else {
							refreshAdapter();
							if(showCompanyListAsLanding)
								setBannerImage();
							progressBar.setVisibility(View.GONE);
							refreshLayout.setVisibility(View.VISIBLE);
						}
					}
					// Stops the pull-to-refresh spinner for every reply of these types, whether or
					// not it matched the current page.
					refreshLayout.setRefreshing(false);
					break;
				case 69:
					// Handles only the root model with id "-1"; the banner is refreshed either
					// way.
					if(companyInfo!=null && companyInfo.id.equals("-1")){
						if(companyInfo!=null && (companyInfo.subpages == null || companyInfo.subpages.size()== 0)){
							refreshAdapter();
							emptyText.setText(String.format(getString(R.string.str_format_no_available),ConfigurationCache.CompanyInfoLabelName));
						}else{
							refreshAdapter();
							refreshLayout.setVisibility(View.VISIBLE);
						}
					}
					setBannerImage();
					break;
				case 324:
					if (adapter != null)
						adapter.notifyDataSetChanged();
					break;
				case 666:
					Object responseObject=message.obj;
					if(responseObject !=null ) {
						HashMap<String, Object> responseMap = (HashMap<String, Object>) responseObject;
						ArrayList<CompanyInfoModel> feedslist =(ArrayList< CompanyInfoModel >) responseMap.get("list");
						int currentransactionPage =(int)responseMap.get("page");
						String currentQuery =(String)responseMap.get("text");
						// Results for a query that is no longer in the search bar are dropped, so
						// a late reply cannot overwrite newer results.
						if (headerBar.searchQuery().equals(currentQuery)) {
							FragmentManager fragmentManager = getSupportFragmentManager();
							Fragment f = fragmentManager.findFragmentByTag("CompanyPageSearchFragment");
							if (f != null) {
								((CompanyPageSearchFragment) f).setServerData(feedslist,currentQuery,currentransactionPage);
							}
						}
					}
					break;
				default:
					super.handleUI(message);
					break;
				}
			}
			
			// arg1 135 comes from UIStale: landing page "I" rebuilds the header and drawer, and
			// other landing pages only update the drawer.
			if (message.arg1 == 135) {

				if (domainLandingPage.equalsIgnoreCase("I")) {
					setHeaderBarUI(ConfigurationCache.CompanyInfoLabelName);
					updateMenuDrawer(true);
					return;
				}
				updateMenuDrawer(false);
				return;
			}
			break;

		case 2:

			// -133 is posted by updateCounts and refreshes the bottom menu badges on company-level
			// screens with a header. Other arg1 values, such as -149 from cacheModified, fall
			// through to the base handler.
			if (message.arg1 == -133) {
				if(headerBar != null && showHeader && projectId2 == null){
					if(bottomMenuAdapter != null)
						bottomMenuAdapter.notifyDataSetChanged();
				}
				return;
			} else if (message.arg1 == -193 && Cache.isFromPostNotification) {
				// The model is rebound to the cache and pendingRefresh is set, so onResume redraws
				// from the current cache.
				companyInfo = isTemp ? Cache.tempRootCompanyInfo : Cache.rootCompanyInfo;
				pendingRefresh = true;
				return;
			}
			break;

		// Other message types are dropped without reaching the base handler.
		default:
			return;
		}
		super.handleUI(message);
	}
	
	@Override
	public void updateCounts() {
		// Counts are refreshed only on a top-level page, the same condition used for push
		// registration.
		if (companyInfo != null && companyInfo.parent == null) {
			if (mHandler != null) {
				Message msg = mHandler.obtainMessage(2,-133,-133);
				mHandler.sendMessage(msg);
			}
		}
	}

	@Override
	public void updateWhatsNewChats() {
		
	}
	
	@Override
	protected void refreshView() {
		
		// Resends the same request as callOnStart, without the network or empty-list checks.
		RequestUtility.sendCompanyInfoRequest(companyInfo.id, projectId2, activityRef.get(), projectId2 != null ? new CompanyInfoModel(getRequestParentId()) : companyInfo, isTemp, false);
	}
	
	@Override
	protected void onPause() {
		
		// When embedded and not leaving through makeActivityPerfromed, isActivityPerformed follows
		// the parent: false if the parent is pausing too, true otherwise.
		if(!isKeyPressed && getParent()!= null){
			if(((ProjectDetailsView)getParent()).isParentOnPauseCalled()){
				isActivityPerformed=false;
			}else{
				isActivityPerformed=true;
			}
		}
		
		super.onPause();
		// Cleared after super.onPause; with isActive false, openFirstSubpage puts its work off
		// until onResume.
		isActive = false;
		if (companyInfo != null && companyInfo.parent == null) {
			PushService mPushService = PushService.getPushService();
			if (mPushService != null) {
				mPushService.setGotIMListener(null);
			}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		callOnStart();
	}
	
	@Override
	protected void onResume() {
		
		isKeyPressed = false;
		isActive = true;
		// Deferred work runs only in the post-notification flow. With no pages, they are requested
		// and the spinner is shown; with pages, the adapter is refreshed and the flag is cleared.
		if(Cache.isFromPostNotification && pendingRefresh) {
			ArrayList<CompanyInfoModel> subpages = companyInfo.subpages;
			if(subpages == null || subpages.isEmpty()) {
				RequestUtility.sendCompanyInfoRequest(companyInfo.id, projectId2, activityRef.get(), projectId2 != null ? new CompanyInfoModel(getRequestParentId()) : companyInfo, isTemp, false);
				progressBar.setVisibility(View.VISIBLE);
				refreshLayout.setVisibility(View.GONE);
			} else {
				if (getIntent().hasExtra("from_side_navigation") || pendingRefresh) {
					refreshAdapter();
					pendingRefresh = false;
				}
			}
		}
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		
		super.onStop();
		isActive = false;
		// Undoes the registration done in callOnStart under the same top-level condition.
		if (companyInfo != null && companyInfo.parent == null) {
			PushService mPushService = PushService.getPushService();
			if(mPushService != null)
			{
				unRegisterFeedCountListener();
				mPushService.unRegisterPushNotifier(activityRef.get());
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back closes an open or opening drawer first, and only otherwise leaves through
		// handleBackPress; the key is consumed in both cases.
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			if (mMenuDrawer != null) {
				int menuState = mMenuDrawer.getDrawerState();
				// 8: open, 4: opening
				if (menuState == 8 || menuState == 4) {
					mMenuDrawer.closeMenu();
					return true;
				}
			}
			handleBackPress();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Set by onLoadSubItem and cleared by the next page-list reply in handleUI.
	 */
	boolean loadingSubItem = false;
	public void onLoadSubItem(CompanyInfoModel model) {
		
		loadingSubItem = true;
		// Requests a subpage's children with no project id, passing the current page as parent;
		// the reply only redraws the adapter.
		RequestUtility.sendCompanyInfoRequest(model.id, null, this, companyInfo, isTemp, true);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		super.onConfigurationChanged(newConfig);
		// refreshLayout is non-null only after onCreate set up the views. The manager is rebuilt
		// with 5 grid columns in landscape and 3 otherwise, or as a linear list.
		if (refreshLayout != null) {
			int columnCount = 3;
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				columnCount = 5;
			}
			layoutManager = useListLayout ? new LinearLayoutManager(activityRef.get()) : new GridLayoutManager(activityRef.get(),columnCount);
			companyRecycler.setLayoutManager(layoutManager);
		}
	}

	@Override
	public void onClick(View v) {

		int vId = v.getId();
	
		// Both header logos toggle the side menu; the image action button toggles the drawer
		// layout instead.
		if(vId == R.id.activity_title_logo || vId == R.id.app_header_logo){
			if(mMenuDrawer != null)
				mMenuDrawer.toggleMenu();
		} else if (vId == R.id.image_action_btn){
			toggleDrawerLayoutNew();
		}
		else
			super.onClick(v);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
	}

	/**
	 * Marks this screen and any embedding parent as performed. isKeyPressed is also set, so
	 * onPause does not overwrite isActivityPerformed.
	 */
	public void makeActivityPerfromed() {
		isKeyPressed=true;
		isActivityPerformed=true;
		if(getParent()!=null)
			((ProjectDetailsView)getParent()).isActivityPerformed=true;
	}

	@Override
	public void onServiceStartCompleted() {

		super.onServiceStartCompleted();
		Log.d("CompanyInfoActivity", "onServiceStartCompleted:BEGIN");
		if(activityRef == null || activityRef.get() == null)
			activityRef = new WeakReference<>(this);

		// The model is rebound to the cache when it is missing or already has a subpage list, so
		// later cache updates are picked up; a post-notification launch also queues a refresh for
		// onResume.
		if (companyInfo == null || companyInfo.subpages != null) {
			companyInfo = !isTemp ? Cache.rootCompanyInfo : Cache.tempRootCompanyInfo;
			if(Cache.isFromPostNotification)
				pendingRefresh = true;
		}
		callOnStart();
		isKeyPressed = false;
		Log.d("CompanyInfoActivity", "onServiceStartCompleted:END");
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// With a drawer, the root page toggles the menu and deeper pages go back; without one, the
		// screen just marks itself performed and finishes.
		if (itemId == android.R.id.home) {
			if (mMenuDrawer != null) {
				if(companyInfo == Cache.rootCompanyInfo)
					mMenuDrawer.toggleMenu();
				else
					handleBackPress();
			} else {
				makeActivityPerfromed();
				finish();
			}
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (v.getId() == R.id.compose_btn) {
			// Press starts the animation from 1 to 0.5; release or cancel runs it back. Release
			// also opens the compose dialog with a freshly built option list. Returning true
			// consumes every touch on the button.
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.startAnimation(UiUtility.getAnimation(1f,0.5f));
					break;
				case MotionEvent.ACTION_UP: {
					v.startAnimation(UiUtility.getAnimation(0.5f,1f));
					if(v.getId() == R.id.compose_btn) {
						composeOptions = updateUniversalComposeOptionsCust();
						Utility.openComposeDialog(activityRef.get(), composeOptions).show();
					}
					break;
				}
				case MotionEvent.ACTION_CANCEL:
					v.startAnimation(UiUtility.getAnimation(0.5f,1f));
			}
		} else {
			super.onTouch(v, event);
		}
		return true;
	}

	/**
	 * Returns the compose actions available for the company module.
	 * 
	 * @return ArrayList of String
	 */
	public ArrayList<String> updateUniversalComposeOptionsCust() {

		 // Asks for the company module's actions with the flag false; onMoreClick asks for the
		 // same module with true.
		 String[] composeOptions2 =Utility.getAppsRelatedShareActions(activityRef.get(),"Company",false);
		return new ArrayList<>(Arrays.asList(composeOptions2));
	}

	@Override
	public void onMoreClick() {
		String[] composeOptions2 =Utility.getAppsRelatedShareActions(activityRef.get(),"Company",true);
		Utility.openComposeDialog(activityRef.get(),new ArrayList<>(Arrays.asList(composeOptions2))).show();
	}

	@Override
	public void hideComposeBtn() {

		// Alpha is reset along with visibility, so showComposeBtn has to restore it to 1.
		findViewById(R.id.compose_btn).setAlpha(0);
		findViewById(R.id.compose_btn).setVisibility(View.GONE);

	}

	@Override
	public void showComposeBtn() {

		findViewById(R.id.compose_btn).setAlpha(1);
		findViewById(R.id.compose_btn).setVisibility(View.VISIBLE);


	}

	/**
	 * Lets other code run the base class's message handling directly, bypassing this class's
	 * handleUI.
	 */
	public void superHandleUI(Message msg){

		super.handleUI(msg);
	}

	/**
	 * Header icons currently shown; setHeaderBarUI refills the list, and its size limits how many
	 * extra menu items are added.
	 */
	ArrayList<String> headerIconTypes=new ArrayList<>();
}
