/*
 * Shows ideas for the whole app or for one project, in two tabs held by a ViewPager: the idea list
 * and the idea campaign list. onCreate picks the layout from the "projectId" extra and builds the
 * pager adapter with both fragments. It then reopens the tab saved under "idea_filter", which
 * onKeyDown writes on back, and sets up the header bar and the compose button. Cache results,
 * stale notices and count updates are posted as Messages to mHandler, and handleUI either
 * refreshes the header icons or passes them to the visible tab's fragment. Search mode hides the
 * pager and puts a SearchIdeaFragment, tagged "SearchIdeaFragment", in R.id.container; filterQuery
 * and searchOnServer find it by that tag.
 */
package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Cache.RecentCache;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.callback.SearchBarListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.reactactivity.ViewHelper;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.HeaderIconModel;
import com.ms.engage.utils.HeaderIconUtility;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.menudrawer.MenuDrawer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

import org.jetbrains.annotations.NotNull;

/**
 * Each interface method below is a callback used by the push service, the feed count listener, the
 * search bar or the compose button; the activity may run on its own or inside a ProjectDetailsView
 * parent.
 */
public class IdeaListView extends ProjectBaseActivity implements IUpdateFeedCountListener, IPushNotifier,
        OnComposeActionTouch, SearchBarListener, RecentItemClick {
    public static final int IDEAS = 0;
    // The extra that carries the search query to SearchActivity
    public static final String FILTER_QUERY = "FILTER_QUERY";
    /**
     * Page 0 is the idea list and page 1 the campaign list, in the order onCreate adds them.
     */
    private ViewPager viewPager;
    @NonNull
    public MAToolBar headerBar;
    /**
     * Read from the FROM_LINK extra; when true and MATeamsCache has no project for projectId,
     * MATeamsCache.tempProject is used instead.
     */
    private boolean fromLink;
    @NonNull
    public String projectId;
    @NonNull
    public Project project;
    /**
     * Set by makeActivityPerfromed and cleared in onResume and onServiceStartCompleted; onPause
     * only copies the parent's pause state while it is false.
     */
    public boolean isKeyPressed;
    /**
     * Compose action labels from Utility.getAppsRelatedShareActions; when the list is empty the
     * compose button stays hidden.
     */
    private ArrayList<String> composeActions;
    protected PopupWindow moreOptionsPopup;
    /**
     * Names of the header icons shown ("Chat", "NOTIFICATION"); its size decides whether the
     * universal menu is added.
     */
    ArrayList<String> headerItems;
    /**
     * True only when started with a non-empty projectId; compose button visibility then depends
     * only on composeActions.
     */
    private boolean hasProjectExtra;
    /**
     * Index of the selected tab; onPageSelected compares against it so refreshView runs only on a
     * real change.
     */
    protected int currentHeader = 0;
    /**
     * Helpers, listeners and intents in this class receive activityRef.get() rather than this.
     */
    private WeakReference<IdeaListView> activityRef;

    IdeaPagerAdapter pagerAdapter;

    public IdeaListView() {
        isKeyPressed = false;
        headerItems = new ArrayList<>();
    }

    /**
     * True swaps the pager for a fresh SearchIdeaFragment and hides tabs, search bar, bottom
     * navigation and compose button; false restores them and hides the container.
     */
    @Override
    public void isSearchUIEnable(boolean b) {
        if (b) {
            findViewById(R.id.container).setVisibility(View.VISIBLE);
            findViewById(R.id.viewpager).setVisibility(View.GONE);
            SearchIdeaFragment searchIdeaFragment = (SearchIdeaFragment) (getSupportFragmentManager().findFragmentByTag("SearchIdeaFragment"));
            // Any existing fragment with the same tag is removed first, so the replace below
            // always attaches a new instance with an empty search state.
            if (searchIdeaFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(searchIdeaFragment).commit();
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new SearchIdeaFragment(), "SearchIdeaFragment").commit();
            hideComposeBtn();
            findViewById(R.id.tabsLayout).setVisibility(View.GONE);
            findViewById(R.id.searchBar).setVisibility(View.GONE);
            findViewById(R.id.bottomNavigation).setVisibility(View.GONE);
            return;
        }
        findViewById(R.id.viewpager).setVisibility(View.VISIBLE);
        // The compose button comes back only when there are actions to offer.
        if (!composeActions.isEmpty())
            showComposeBtn();
        findViewById(R.id.container).setVisibility(View.GONE);
        findViewById(R.id.tabsLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.searchBar).setVisibility(View.VISIBLE);
        findViewById(R.id.bottomNavigation).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(@NonNull Bundle arg0) {
        super.onCreate(arg0);
        activityRef = new WeakReference<>(this);
        Intent intent = getIntent();

        Log.d("IdeaListView", "onCreate:");

        // Full setup runs only while the push service exists; otherwise the intent is just handed
        // to openScreenFromPendingIntent.
        if (PushService.getPushService() != null) {
            // With no projectId (missing or empty) the app-wide layout is used: a menu drawer if
            // bottom navigation is on or the screen came from side navigation, else a plain
            // content view. A projectId selects the project navigation layout.
            if (null == intent || null == intent.getExtras() || null == intent.getExtras().getString("projectId") ||
                    intent.getExtras().getString("projectId").isEmpty()) {

                if (BaseActivity.isBottomNavigationOn || getIntent().hasExtra("from_side_navigation"))
                    super.setMenuDrawer(R.layout.idea_view);
                else
                    setContentView(R.layout.idea_view);

            } else {
                super.setProjectMenuDrawer(R.layout.idea_view_navigation, true);
                hasProjectExtra = true;
            }

            Bundle b = intent.getExtras();
            if (b != null) {
                openScreenFromPendingIntent(intent);
                projectId = b.getString("projectId");
                if (b.containsKey("FROM_LINK")) {
                    fromLink = b.getBoolean("FROM_LINK");
                }

                // project can still end up null, when the cache has no entry and FROM_LINK was not
                // true.
                project = MATeamsCache.getProject(projectId);
                if (project == null && fromLink) {
                    project = MATeamsCache.tempProject;
                }
            } else {
                makeActivityPerfromed();
                finish();
            }

            // updateUniversalComposeOptions fills composeActions here, before the compose button
            // checks below read it.
            readIntent();
            updateUniversalComposeOptions();
            viewPager = findViewById(R.id.viewpager);
            // A limit of 2 covers the only other page, so both tab fragments are kept once
            // created.
            viewPager.setOffscreenPageLimit(2);
            TabLayout tabLayout = findViewById(R.id.tabs);

            MAThemeUtil.INSTANCE.setTabLayoutColor(activityRef.get(), tabLayout);

            tabLayout.setupWithViewPager(viewPager);

            // Both fragments share one empty args Bundle; adding order fixes idea list at index 0
            // and campaigns at 1.
            pagerAdapter = new IdeaPagerAdapter(getSupportFragmentManager());
            Bundle args = new Bundle();
            Fragment ideaListFragment = new IdeaListFragment();
            ideaListFragment.setArguments(args);
            pagerAdapter.addFragment(ideaListFragment, getString(R.string.str_idea_box));

            Fragment campaignListFragment = new IdeaCampaignListFragment();
            campaignListFragment.setArguments(args);
            pagerAdapter.addFragment(campaignListFragment, getString(R.string.str_campaigns));

            viewPager.setAdapter(pagerAdapter);

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int arg0) {
                    if (currentHeader != arg0) {
                        currentHeader = arg0;
                        refreshView();
                    }
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });

            // Restores the last tab saved by onKeyDown; in project mode the screen always opens on
            // tab 0, e.g. saved 1 with projectId "p1" gives 0.
            currentHeader = PulsePreferencesUtility.INSTANCE.get(activityRef.get()).getInt("idea_filter", 0);

            if (projectId != null && !projectId.isEmpty()) {
                currentHeader = 0;
            }

            viewPager.setCurrentItem(currentHeader);

            View compose_btn = findViewById(R.id.compose_btn);
            Utility.setComposeBtnColor(activityRef.get(), compose_btn);
            // The compose button shows when opened from side navigation with actions, which also
            // makes this activity its touch listener, or in project mode with actions; in every
            // other case it is hidden.
            if (getIntent().hasExtra("from_side_navigation") && !(composeActions == null) && !composeActions.isEmpty()) {
                compose_btn.setVisibility(View.VISIBLE);
                compose_btn.setOnTouchListener(activityRef.get());
            } else if (hasProjectExtra) {
                if (!(composeActions == null) && !composeActions.isEmpty()) {
                    compose_btn.setVisibility(View.VISIBLE);
                } else {
                    compose_btn.setVisibility(View.GONE);
                }
            } else {
                compose_btn.setVisibility(View.GONE);
            }

            Toolbar toolbar = findViewById(R.id.headerBar);
            headerBar = new MAToolBar(activityRef.get(), toolbar);
            headerBar.removeAllActionViews();
            headerItems.clear();
            headerBar.setSearchBar(activityRef.get());
            // App-wide header: title plus chat and notification icons when shown. If fewer than
            // three items were added and Solr search is on, the universal menu goes into a "more"
            // dialog; with both icons the size is 2, so the menu is added.
            if (this.projectId == null) {
                headerBar.setActivityName(ConfigurationCache.IdeaPluralName, activityRef.get(), false, false, true);
                if (headerBar.setWhatsNewIcon(activityRef.get(), Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount)) {
                    headerItems.add("Chat");
                }
                if (headerBar.showNotificationIcon(activityRef.get()))
                    headerItems.add("NOTIFICATION");
                if (headerItems.size() < 3 && ConfigurationCache.isSolrBaseSearch) {
                    ArrayList<HeaderIconModel> universalMenu = new ArrayList<>();
                    HeaderIconUtility.INSTANCE.addUniversalMenuItems(headerItems, universalMenu, ConfigurationCache.IdeaLabel, "idea", activityRef.get());
                    HeaderIconUtility.INSTANCE.showMoreDialog(universalMenu, headerBar, activityRef.get());
                }
            } else {
                headerBar.setActivityName(ConfigurationCache.IdeaPluralName, activityRef.get(), projectId != null);
            }

            // When embedded, the parent's toolbar is used, so this action bar is hidden.
            if (getParent() != null) {
                getSupportActionBar().hide();
            }

            // A stand-alone project screen shows the menu logo button; its click reaches onClick,
            // which toggles the drawer.
            if (getParent() == null && projectId != null && !projectId.isEmpty()) {
                headerBar.setActivityName(getString(R.string.str_ideas), activityRef.get(), true);
                headerBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo, R.string.far_fa_cubes, activityRef.get());
            }

            // A tap on the search bar opens SearchActivity with the current query, FROM "IDEA" and
            // the hint text, but only while a connection exists.
            if (KUtility.INSTANCE.canDoModuleSearch(findViewById(R.id.searchBar), activityRef.get())) {
                MAThemeUtil.INSTANCE.setViewThemeDarkBackground(findViewById(R.id.searchBar));
                MAThemeUtil.INSTANCE.setSearchBtnTheme((LinearLayout) findViewById(R.id.searchContainer));
                findViewById(R.id.searchBar).setOnClickListener(v -> {
                    makeActivityPerfromed();
                    if (Utility.isConnectedWithMessage(activityRef.get())) {
                        Intent refresh;
                        if (getParent() != null) {
                            refresh = new Intent(activityRef.get(), SearchActivity.class);
                        } else {
                            refresh = new Intent(activityRef.get(), SearchActivity.class);
                        }
                        refresh.putExtra(FILTER_QUERY, getSearchQuery());
                        refresh.putExtra("FROM", "IDEA");
                        refresh.putExtra("HINT", getHintText());
                        makeActivityPerfromed();
                        startActivity(refresh);
                    }
                });
            }

        } else {
            openScreenFromPendingIntent(intent);
        }
    }

    /**
     * Back is passed to the parent when embedded, then closes an open or opening drawer.
     * Otherwise, unless the landing page is IDEA, the drawer selection returns to the landing
     * index and, app-wide, the current tab is saved before finishing. With no drawer the base
     * class handles the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getParent() != null) {
                getParent().onKeyDown(keyCode, event);
            }
            if (mMenuDrawer != null) {
                final int drawerState = mMenuDrawer.getDrawerState();
                if (drawerState == MenuDrawer.STATE_OPEN || drawerState == MenuDrawer.STATE_OPENING) {
                    mMenuDrawer.closeMenu();
                    return true;
                }
                SharedPreferences sPref = PulsePreferencesUtility.INSTANCE.get(activityRef.get());
                // "D" is the default used when no landing page preference is stored.
                if (!sPref.getString("domain_landing_page", "D").equalsIgnoreCase("IDEA")) {
                    int selectedItem = sPref.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
                    MenuDrawer.setSelectedIndex(selectedItem);
                    Utility.setActiveScreenPosition(activityRef.get(), selectedItem);

                    // Only app-wide mode saves the tab, which matches onCreate ignoring the saved
                    // tab in project mode.
                    if (pagerAdapter != null && projectId == null) {
                        SharedPreferences.Editor editor = PulsePreferencesUtility.INSTANCE.get(activityRef.get()).edit();
                        editor.putInt("idea_filter", viewPager.getCurrentItem());
                        editor.apply();
                    }
                    makeActivityPerfromed();
                }
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        // Cleared before super so a pause after this resume is no longer treated as one caused by
        // this screen's own navigation.
        isKeyPressed = false;
        super.onResume();
        // The IM listener cleared in onPause is set again.
        if (PushService.isRunning && PushService.getPushService() != null)
            PushService.getPushService().setGotIMListener(activityRef.get());

        Intent intent = getIntent();

        // Only for ACTION_SEARCH intents is the large progress view hidden.
        if (!Intent.ACTION_VIEW.equals(intent.getAction()) && Intent.ACTION_SEARCH.equals(intent.getAction())) {
            findViewById(R.id.progress_large).setVisibility(View.GONE);
        }
        AppBarLayout appBarLayout = findViewById(R.id.appBar);
        appBarLayout.setExpanded(true, true);
    }

    /**
     * Request type 60 posts what 2, arg1 -130, arg2 3; handleUI passes it to the visible tab's
     * fragment.
     */
    @Override
    public void UIStale(int requestType) {
        if (requestType == 60) {
            Message uiMsg = mHandler.obtainMessage(2, -130, 3);
            mHandler.sendMessage(uiMsg);
        }
    }

    /**
     * The base class gets the first chance to handle the result; unhandled ones become messages
     * for handleUI.
     */
    @NonNull
    @Override
    public MResponse cacheModified(@NonNull MTransaction tObj) {
        // Captured before super.cacheModified so the original response object is what success
        // messages carry.
        Object cacheId = tObj.mResponse.response;
        MResponse rObj = super.cacheModified(tObj);
        int reqType = tObj.requestType;
        if (!rObj.isHandled) {
            Handler mHandler = this.mHandler;
            Message uiMsg = null;

            // Errors post what 1, arg1 4, arg2 the request type, with the error string as obj.
            if (rObj.isError) {
                cacheId = rObj.errorString;
                uiMsg = mHandler.obtainMessage(1, 4, reqType, cacheId);
                mHandler.sendMessage(uiMsg);
            } else {
                // Success posts what 1, arg1 3 only for request types 357, 363, 404 and 405; other
                // types send nothing.
                switch (reqType) {
                    case 357:
                    case 363:
                    case 404:
                    case 405: {
                        uiMsg = mHandler.obtainMessage(1, 3, reqType, cacheId);
                        mHandler.sendMessage(uiMsg);
                        break;
                    }
                }
            }
        }
        return rObj;
    }


    /**
     * An empty query puts the recent list back in the search fragment; non-empty queries do
     * nothing here.
     */
    @Override
    public void filterQuery(@NonNull String query) {
        if (query.isEmpty()) {
            SearchIdeaFragment searchIdeaFragment = (SearchIdeaFragment) (getSupportFragmentManager().findFragmentByTag("SearchIdeaFragment"));
            if (searchIdeaFragment != null) {
                searchIdeaFragment.attacheRecent();
            }
        }
    }

    /**
     * As a side effect the hint is also written into R.id.filter_edit_text; the text is
     * str_search_in, a space, then the plural idea name.
     */
    @Override
    public String getHintText() {
        String hint = getString(R.string.str_search_in) + " " + ConfigurationCache.IdeaPluralName;

        TextView tv = findViewById(R.id.filter_edit_text);
        tv.setText(hint);

        return hint;
    }

    /**
     * When embedded, the query is read from the ProjectDetailsView parent's toolbar instead of
     * this one.
     */
    String getSearchQuery() {
        MAToolBar toolBar = headerBar;
        if (getParent() != null)
            toolBar = ((ProjectDetailsView)getParent()).headerBar;

        return toolBar.searchQuery();
    }


    /**
     * Only push types 1, 3 and 5 update the notification list; the "pushType" value must be an
     * Integer or the cast throws.
     */
    @Override
    public void gotPush(@NonNull HashMap map) {
        Log.w("IdeaListView", "gotPush - begin -" + map);
        if (map != null && map.size() > 0 && map.containsKey("pushType")) {
            int pushCommand = (Integer) map.get("pushType");

            switch (pushCommand) {
                case 1:
                case 3:
                case 5: {
                    updateNotificationList(pushCommand);
                    break;
                }
            }
        }
    }

    @Override
    public void updateWhatsNewChats() {
    }

    /**
     * An arg1 of -133 comes from updateCounts and, app-wide only, refreshes the chat and
     * notification icons. Every other message, and -133 in project mode, goes to the current tab's
     * fragment; it is dropped if that fragment is not visible.
     */
    @Override
    public void handleUI(@NonNull Message msg) {
        if (msg.arg1 == -133 && projectId == null) {
            if (headerBar != null) {
                MAConversationCache.getInstance();
                headerBar.setWhatsNewIcon(activityRef.get(), Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount);
            }
        } else {
            if (getSupportFragmentManager() == null || pagerAdapter == null) {
                return;
            }
            Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());

            if (fragment == null || !fragment.isVisible()) {
                return;
            }

            // Only two page types exist, so anything that is not an IdeaListFragment is cast to
            // IdeaCampaignListFragment.
            if (fragment instanceof IdeaListFragment) {
                ((IdeaListFragment) fragment).handleUI(msg);
            } else {
                ((IdeaCampaignListFragment) fragment).handleUI(msg);
            }
        }
    }

    /**
     * Alpha 0 and GONE are both set; showComposeBtn resets both, so the pair must be used
     * together.
     */
    @Override
    public void hideComposeBtn() {
        findViewById(R.id.compose_btn).setAlpha(0);
        findViewById(R.id.compose_btn).setVisibility(View.GONE);
    }

    /**
     * Sets this activity's flags and, when embedded, the parent's isActivityPerformed; called
     * before the startActivity calls in this class.
     */
    public void makeActivityPerfromed() {
        isKeyPressed = true;
        isActivityPerformed = true;
        if (getParent() != null)
            ((ProjectDetailsView) getParent()).isActivityPerformed = true;
    }

    /**
     * For image_action_btn the view tag holds a drawable id and must be an Integer. action_add
     * opens ShareScreen, passing projectId when set; main_menu_logo toggles the drawer.
     */
    @Override
    public void onClick(@NonNull View arg0) {
        int viewId = arg0.getId();
        if (viewId == R.id.image_action_btn) {
            int tag = (Integer) arg0.getTag();
            if (tag == R.drawable.action_add) {
                Intent intent = new Intent(activityRef.get(), ShareScreen.class);

                intent.putExtra("FILTER_STRING", getString(R.string.post_an_idea));
                if (projectId != null && !projectId.isEmpty()) {
                    intent.putExtra("projectId", projectId);
                }

                makeActivityPerfromed();
                startActivity(intent);
            } else if (tag == R.drawable.main_menu_logo) {
                toggleDrawerLayoutNew();
            }
        } else if (viewId == R.id.sort_action) {
            Log.e("IdeaListView", "sort ideas");
        } else {
            super.onClick(arg0);
        }
    }

    /**
     * Builds its own list using the "more" variant of getAppsRelatedShareActions; the
     * composeActions field is left unchanged.
     */
    @Override
    public void onMoreClick() {
        ArrayList<String> composeActions = new ArrayList<>();
        String[] actions = Utility.getAppsRelatedShareActions(activityRef.get(), "Ideas", true);
        composeActions.addAll(Arrays.asList(actions));

        Utility.openComposeDialog(activityRef.get(), composeActions).show();
    }

    /**
     * Home goes to the base class app-wide and finishes in project mode; every item returns true
     * without reaching super.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                makeActivityPerfromed();
                if (projectId == null) {
                    return super.onOptionsItemSelected(item);
                }
                finish();
                break;
            }
        }
        return true;
    }

    /**
     * The IM listener is cleared here and set again in onResume.
     */
    @Override
    protected void onPause() {
        PushService pushService = PushService.getPushService();
        if (pushService != null) {
            pushService.setGotIMListener(null);
        }

        // Embedded and not left through this screen's own action: isActivityPerformed becomes the
        // opposite of the parent's isParentOnPauseCalled.
        if (!isKeyPressed && getParent() != null) {
            isActivityPerformed = !((ProjectDetailsView) getParent()).isParentOnPauseCalled();
        }
        super.onPause();
    }

    @Override
    public void onServiceStartCompleted() {
        super.onServiceStartCompleted();
        isKeyPressed = false;
    }

    /**
     * Registration happens only while PushService.isRunning; onStop unregisters whenever the
     * service exists.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (PushService.isRunning) {
            PushService pushService = PushService.getPushService();
            if (pushService != null) {
                pushService.registerPushNotifier(activityRef.get());
                pushService.setGotIMListener(activityRef.get());
            }
            registerFeedCountListener(activityRef.get());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        PushService pushService = PushService.getPushService();
        if (pushService != null) {
            pushService.unRegisterPushNotifier(activityRef.get());
            unRegisterFeedCountListener();
        }
    }

    /**
     * For the compose button, press shrinks it and cancel restores it. On release the dialog opens
     * with composeActions only if ViewHelper.startViewAnimation returns the compose button's id.
     * Every touch is consumed.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(@NonNull View view, @NonNull MotionEvent event) {
        if (view.getId() == R.id.compose_btn) {
            int id = 0;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    view.startAnimation(UiUtility.getAnimation(1f, 0.5f));
                    break;
                case MotionEvent.ACTION_UP:
                    id = ViewHelper.startViewAnimation(1f, 0.5f, view);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    view.startAnimation(UiUtility.getAnimation(0.5f, 1f));
                    break;
            }
            if (id == R.id.compose_btn) {
                Utility.openComposeDialog(activityRef.get(), composeActions).show();
            }
        } else {
            super.onTouch(view, event);
        }
        return true;
    }

    /**
     * Calls onResume on the current tab's fragment directly so it reloads, then runs the base
     * refresh.
     */
    @Override
    protected void refreshView() {
        if (getSupportFragmentManager() != null && pagerAdapter != null) {
            Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
            if (fragment != null) {
                fragment.onResume();
            }
        }
        super.refreshView();
    }

    /**
     * Stores the text on the toolbar in use (the parent's when embedded), then searches; nothing
     * happens while headerBar is null.
     */
    @Override
    public void searchItem(@NotNull String newText) {
        if (headerBar != null) {
            MAToolBar toolBar = headerBar;
            if (getParent() != null)
                toolBar = ((ProjectDetailsView)getParent()).headerBar;

            toolBar.setSearchQuery(newText);
            searchOnServer(newText);
        }
    }


    /**
     * The query is added to the recent hints as is, then the search fragment filters on it if one
     * is attached.
     */
    @Override
    public void searchOnServer(@NonNull String query) {
        RecentCache.INSTANCE.getRecentlySearchHints().add(query);

        Utility.hideKeyboard(activityRef.get());
        SearchIdeaFragment searchIdeaFragment = (SearchIdeaFragment) (getSupportFragmentManager().findFragmentByTag("SearchIdeaFragment"));
        if (searchIdeaFragment != null) {
            searchIdeaFragment.doFilter(query);
        }
    }

    /**
     * Shows the container and puts the project join fragment for project into it.
     */
    public void setJointFragment() {
        findViewById(R.id.container).setVisibility(View.VISIBLE);
        attacheProjectJoinFragment(R.id.container, project);
    }

    @Override
    public void showComposeBtn() {
        findViewById(R.id.compose_btn).setAlpha(1);
        findViewById(R.id.compose_btn).setVisibility(View.VISIBLE);
    }

    /**
     * Gives callers the base class handleUI, skipping this class's routing to tab fragments.
     */
    public void superHandleUI(@NonNull Message msg) {
        super.handleUI(msg);
    }

    /**
     * Posts -133 in both args so handleUI refreshes header counts on the handler's thread.
     */
    @Override
    public void updateCounts() {
        Message uiMsg = mHandler.obtainMessage(2, -133, -133);
        mHandler.sendMessage(uiMsg);
    }

    /**
     * Rebuilds composeActions from the non-"more" action list; an empty list hides the button, but
     * a non-empty one does not show it here.
     */
    @Override
    public void updateUniversalComposeOptions() {
        String[] actions = Utility.getAppsRelatedShareActions(activityRef.get(), "Ideas", false);
        composeActions = new ArrayList<>(Arrays.asList(actions));

        if (composeActions.isEmpty()) {
            findViewById(R.id.compose_btn).setVisibility(View.GONE);
        }
    }

    /**
     * Keeps fragments and titles in two parallel lists indexed by page, so addFragment must keep
     * them the same length. getItem returns the stored instance, which handleUI and refreshView
     * rely on to reach the fragment. Only the current page is resumed; the other is held at
     * started.
     */
    class IdeaPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        IdeaPagerAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
