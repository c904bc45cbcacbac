/*
 * Activity for the recognition screen: a two-tab pager with an awards feed fragment and a
 * leaderboard fragment, plus a header toolbar, a compose button and a module search overlay.
 * onCreate builds the layout only when the push service exists. It restores the last tab from
 * preferences or a header_pos extra, then wires up the tabs, toolbar and compose options; without
 * the service it only calls openScreenFromPendingIntent. Cache transactions and UI messages are
 * routed by request type to one of the two tab fragments. Lifecycle callbacks register and
 * unregister the activity with the push service and the feed count listener, and onDestroy and
 * back navigation persist the selected tab.
 */
package com.ms.engage.ui.feed.recognition;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.provider.Browser;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.RecentCache;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.callback.SearchBarListener;
import com.ms.engage.communication.DebugLogger;
import com.ms.engage.communication.PushService;
import com.ms.engage.reactactivity.ViewHelper;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.EngageBaseActivity;
import com.ms.engage.ui.LeaderboardParentFragment;
import com.ms.engage.ui.RecentItemClick;
import com.ms.engage.ui.ShareScreen;
import com.ms.engage.ui.feed.search.SearchCommonFragment;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.HeaderIconModel;
import com.ms.engage.utils.HeaderIconUtility;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.LinkifyWithMangoApps;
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

public class RecognitionListView extends EngageBaseActivity implements IUpdateFeedCountListener, IPushNotifier, OnComposeActionTouch, SearchBarListener, RecentItemClick {

    /**
     * Pager index of the awards tab, and the default for both currentHeader and the saved tab
     * preference.
     */
    public static final int AWARDS = 0;

    private ViewPager                      viewPager;
    /**
     * Recognition compose actions filled by updateUniversalComposeOptions; when the list is empty
     * the compose button is kept hidden.
     */
    private ArrayList<String>              composeOptions;
    protected PopupWindow                  moreOptionsPopup;
    /**
     * Self reference that most helper and listener calls receive instead of this; it is set first
     * thing in onCreate.
     */
    private WeakReference<RecognitionListView>      activityRef;

    RecognitionPagerAdapter                pagerAdapter;
    public boolean                          isUpdating;
    public String                          landingPage;
    /**
     * Tab shown on creation: read from RECOGNITION_SELECTED_POS, then overridden by a header_pos
     * extra when the intent carries one.
     */
    protected int                          currentHeader  = AWARDS;
    public int                              selectedFilterPosition;
    public MAToolBar                     headerBar;
    ArrayList<String>                       headerOptions  = new ArrayList<>();

    private SharedPreferences              preferences;

    /**
     * Set by makeActivityPerfromed and cleared in onResume and onServiceStartCompleted; while
     * true, onPause does not set isActivityPerformed itself.
     */
    public boolean                         isKeyPressed   = false;

    /**
     * Swaps between the search overlay and the tabbed view. Enabling puts a fresh
     * SearchCommonFragment into recognitionContainer and hides the tabs, pager, compose button,
     * search bar and bottom navigation. Disabling hides the header search icon and the container,
     * and shows those views again.
     */
    @Override
    public void isSearchUIEnable(boolean isEnable) {
        if(isEnable) {
            int searchFrag = R.id.recognitionContainer;
            findViewById(searchFrag).setVisibility(View.VISIBLE);
            FragmentManager fm = getSupportFragmentManager();
            Fragment fg = fm.findFragmentByTag("SearchCommonFragment");
            if (fg!=null){
                // An existing search fragment under the same tag is removed first; both
                // transactions are committed in order, so the replace below leaves only the new
                // instance.
                fm.beginTransaction().remove(fg).commit();
            }
            fm.beginTransaction().replace(searchFrag, new SearchCommonFragment(), "SearchCommonFragment").commit();
            findViewById(R.id.tabs).setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            hideComposeBtn();
            findViewById(R.id.searchBarToolBar).setVisibility(View.GONE);
            findViewById(R.id.bottomNavigation).setVisibility(View.GONE);
        } else {
            headerBar.hideSearchIcon();
            findViewById(R.id.recognitionContainer).setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            findViewById(R.id.tabs).setVisibility(View.VISIBLE);
            // The compose button comes back only when there are compose options to offer.
            if (!composeOptions.isEmpty())
                showComposeBtn();
            findViewById(R.id.bottomNavigation).setVisibility(View.VISIBLE);
            findViewById(R.id.searchBarToolBar).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityRef  = new WeakReference<>(this);
        Intent intent = getIntent();
        Log.d("RecognitionListView", "onCreate:");

        preferences  = PulsePreferencesUtility.INSTANCE.get(activityRef.get());
        // The stored domain landing page falls back to "D" when nothing has been saved.
        landingPage  = preferences.getString("domain_landing_page", "D");
        currentHeader = preferences.getInt("RECOGNITION_SELECTED_POS", AWARDS);
        if (PushService.getPushService() != null) {
            // Without bottom navigation, and when not opened from the side navigation, the plain
            // layout is set; otherwise the layout is placed inside the menu drawer.
            if (!BaseActivity.isBottomNavigationOn && !getIntent().hasExtra("from_side_navigation")) {
                setContentView(R.layout.recognition_view);
            } else {
                super.setMenuDrawer(R.layout.recognition_view);
            }
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                openScreenFromPendingIntent(intent);
            } else {
                makeActivityPerfromed();
                finish();
            }

            // An explicit header_pos extra takes priority over the saved tab position.
            if (bundle != null && bundle.containsKey("header_pos"))
                currentHeader  = bundle.getInt("header_pos");

            // Loaded before the compose button check at the end of onCreate, which needs
            // composeOptions.
            updateUniversalComposeOptions();
            CollapsingToolbarLayout mainContainer = (CollapsingToolbarLayout) findViewById(R.id.searchBarToolBar);
            // The module search bar is shown and themed only when canDoModuleSearch allows it;
            // taps on its text field go to RecognitionClickRouter with 0.
            if(KUtility.INSTANCE.canDoModuleSearch(mainContainer, activityRef.get())) {
                mainContainer.setVisibility(View.VISIBLE);
                MAThemeUtil.INSTANCE.setViewThemeDarkBackground(mainContainer);
                MAThemeUtil.INSTANCE.setSearchBtnTheme((LinearLayout) findViewById(R.id.searchContainer));
                findViewById(R.id.filter_edit_text).setOnClickListener(new RecognitionClickRouter(this, 0));
            }

            Toolbar toolbar = (Toolbar) findViewById(R.id.headerBar);
            headerBar = new MAToolBar(activityRef.get(),toolbar);
            headerBar.setSearchBar(this);
            headerBar.removeAllActionViews();
            // Cleared so the size check below counts only the icons added during this setup.
            headerOptions.clear();
            headerBar.setActivityName(ConfigurationCache.RecognitionLabel, activityRef.get(), false, false, true);

            boolean enableUniversalSearch = ConfigurationCache.isSolrBaseSearch;

            // Each icon the toolbar reports as shown is recorded in headerOptions.
            if (headerBar.setWhatsNewIcon(activityRef.get(), Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount))
                headerOptions.add("Chat");

            if (headerBar.showNotificationIcon(activityRef.get()))
                headerOptions.add("NOTIFICATION");

            // Universal menu items are added only when ConfigurationCache.isSolrBaseSearch is set
            // and fewer than three header icons exist; for example, with Chat and NOTIFICATION
            // shown (size 2) they are still added.
            if (headerOptions.size() < 3 && enableUniversalSearch) {
                int size = headerOptions.size();

                ArrayList<HeaderIconModel> moreOptions = new ArrayList<>();

                HeaderIconUtility.INSTANCE.addUniversalMenuItems(headerOptions, moreOptions, "", "", activityRef.get());
                HeaderIconUtility.INSTANCE.showMoreDialog(moreOptions, headerBar, activityRef.get());
            }

            // When the activity is hosted inside a parent activity, the support action bar is
            // hidden.
            if (getParent() != null) {
                ActionBar actionBar = getSupportActionBar();
                actionBar.hide();
            }
            viewPager = (ViewPager) findViewById(R.id.viewpager);
            // With two tabs, a limit of one keeps both fragments instantiated, while the adapter's
            // behavior flag resumes only the current one.
            viewPager.setOffscreenPageLimit(1);
            TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
            MAThemeUtil.INSTANCE.setTabLayoutColor(activityRef.get(), tabLayout);
            tabLayout.setupWithViewPager(viewPager);

            pagerAdapter = new RecognitionPagerAdapter(getSupportFragmentManager());

            // Both tabs receive the same empty arguments bundle.
            Bundle tabArgs = new Bundle();
            Fragment tabFragment = new RecognitionFeedListViewFragment();
            tabFragment.setArguments(tabArgs);
            // The awards feed is added first so that it sits at PRAISE_FEED_POS (0), and the
            // leaderboard follows at LEADERBOARD_POS (1); the routing in cacheModified and
            // handleUI depends on this order.
            pagerAdapter.addFragment(tabFragment, getString(R.string.str_awards));

            tabFragment = new LeaderboardParentFragment();
            tabFragment.setArguments(tabArgs);
            pagerAdapter.addFragment(tabFragment, getString(R.string.str_leaderboard));

            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(new RecognitionPageChangeListener(this));

            // Applied after setAdapter so the pager has pages to select; ViewPager clamps a stored
            // index that lies outside 0..1.
            viewPager.setCurrentItem(currentHeader);

            View composeBtn = findViewById(R.id.compose_btn);
            // The compose button appears only for side-navigation launches that have compose
            // options, and its touches go to onTouch.
            if (getIntent().hasExtra("from_side_navigation") && composeOptions != null && !composeOptions.isEmpty()) {
                composeBtn.setVisibility(View.VISIBLE);
                Utility.setComposeBtnColor(activityRef.get(), composeBtn);
                composeBtn.setOnTouchListener(activityRef.get());
            } else {
                composeBtn.setVisibility(View.GONE);
            }
        } else {
            openScreenFromPendingIntent(intent);
        }
    }

    /**
     * Stores the current tab under RECOGNITION_SELECTED_POS for the next onCreate, and does
     * nothing if the pager was never set up (pagerAdapter is null).
     */
    private void saveSelectedPosition() {
        if (pagerAdapter != null) {
            SharedPreferences sharedPrefs = PulsePreferencesUtility.INSTANCE.get(activityRef.get());
            SharedPreferences.Editor edit = sharedPrefs.edit();
            edit.putInt("RECOGNITION_SELECTED_POS", viewPager.getCurrentItem());
            edit.apply();
        }
    }

    @Override
    public void UIStale(final int requestType) {
    }

    /**
     * Runs the base handling first, then hands the transaction to the tab fragment picked by
     * request type and returns that fragment's response in place of the base one; for example,
     * request type 480 goes to the awards feed and 12 goes to the leaderboard. Unlike handleUI,
     * this does not check whether the fragment is visible.
     */
    @Override
    public MResponse cacheModified(MTransaction transaction) {
        final MResponse response = super.cacheModified(transaction);
        if (getSupportFragmentManager() != null && pagerAdapter != null) {
            // These request types belong to the awards tab, everything else to the leaderboard
            int lastSelectedIndex = transaction.requestType == 479 ? RecognitionPagerAdapter.PRAISE_FEED_POS : transaction.requestType == 480 ? RecognitionPagerAdapter.PRAISE_FEED_POS : transaction.requestType == 88 ? RecognitionPagerAdapter.PRAISE_FEED_POS : transaction.requestType == 99 ? RecognitionPagerAdapter.PRAISE_FEED_POS : RecognitionPagerAdapter.LEADERBOARD_POS;
            final Fragment fragment = pagerAdapter.getItem(lastSelectedIndex);

            if (fragment != null) {
                if (fragment instanceof BaseRecognitionFeedListFragment) {
                    return ((BaseRecognitionFeedListFragment) fragment).cacheModified(transaction);
                } else {
                    return ((LeaderboardParentFragment) fragment).cacheModified(transaction);
                }
            }
        }
        return response;
    }

    /**
     * Expands the app bar with animation so the collapsed tabs come back into view; onResume calls
     * it.
     */
    public void expandTabLayout() {
        if (findViewById(R.id.appBar) != null)
            ((AppBarLayout) findViewById(R.id.appBar)).setExpanded(true, true);
    }

    /**
     * Acts only on a blank or whitespace-only query, and only while the search fragment exists, by
     * showing its recent entries; non-blank text is handled by searchOnServer.
     */
    @Override
    public void filterQuery(@NotNull String query) {
        Fragment fg = getSupportFragmentManager().findFragmentByTag("SearchCommonFragment");
        if (fg!=null && query.trim().isEmpty())
            ((SearchCommonFragment) fg).attacheRecent();
    }

    @NotNull
    @Override
    public String getHintText() {
        String hintText = getString(R.string.str_search_in) + " " + ConfigurationCache.RecognitionPluralName;
        ((TextView)findViewById(R.id.filter_edit_text)).setText(hintText);
        return hintText;
    }

    @Override
    public void gotPush(HashMap pushInfo) {
        // Only push types 1, 3 and 5 refresh the notification list; a null or empty map, or one
        // without pushType, is ignored.
        DebugLogger.logMap("gotPush - begin -", pushInfo, "RecognitionListView");
        if (pushInfo != null && pushInfo.size() > 0) {
            if (pushInfo.containsKey("pushType")) {
                int pushType = (Integer) pushInfo.get("pushType");
                if (pushType == 1 || pushType == 3 || pushType == 5) {
                    updateNotificationList(pushType);
                }
            }
        }
    }

    @Override
    public void handleUI(final Message message) {
        switch (message.what) {
            case 1:
                if (getSupportFragmentManager() != null && pagerAdapter != null) {
                    int lastSelectedIndex = message.arg1 == 479 ? RecognitionPagerAdapter.PRAISE_FEED_POS : message.arg1 == 480 ? RecognitionPagerAdapter.PRAISE_FEED_POS : message.arg1 == 88 ? RecognitionPagerAdapter.PRAISE_FEED_POS : message.arg1 == 99 ? RecognitionPagerAdapter.PRAISE_FEED_POS : RecognitionPagerAdapter.LEADERBOARD_POS;
                    final Fragment fragment = pagerAdapter.getItem(lastSelectedIndex);
                    if (fragment != null && fragment.isVisible()) {
                        if (fragment instanceof BaseRecognitionFeedListFragment) {
                            ((BaseRecognitionFeedListFragment) fragment).handleUI(message);
                        } else {
                            ((LeaderboardParentFragment) fragment).handleUI(message);
                        }
                    }
                }
        }
    }

    /**
     * Lets callers run the base activity's message handling directly, without the tab routing in
     * handleUI.
     */
    public void handleUIinParent(final Message message) {
        super.handleUI(message);
    }

    @Override
    public void hideComposeBtn() {
        // Alpha is set to 0 as well as hiding the button, and showComposeBtn restores it to 1.
        findViewById(R.id.compose_btn).setAlpha(0);
        findViewById(R.id.compose_btn).setVisibility(View.GONE);
    }

    /**
     * Sets both exit flags together; because isKeyPressed is true, onPause skips its own marking.
     */
    public void makeActivityPerfromed() {
        isKeyPressed = true;
        isActivityPerformed = true;
    }

    @Override
    public void onClick(View widget) {
        final int id = widget.getId();
        // The action button opens ShareScreen with the give-an-award filter; sort_action only
        // logs.
        if (id == R.id.image_action_btn) {
            Intent i = new Intent(activityRef.get(),ShareScreen.class);
            i.putExtra("FILTER_STRING", getString(R.string.str_give_an_award));
            isActivityPerformed = true;
            startActivity(i);
        } else if (id == R.id.sort_action) {
            Log.e("RecognitionListView", "sort ideas");
        } else {
            super.onClick(widget);
        }
    }

    @Override
    public void onDestroy() {
        Log.d("RecognitionListView", "onDestroy() - begin" + this);
        // Saved before super.onDestroy so the tab position survives to the next launch.
        saveSelectedPosition();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is first forwarded to any parent activity. An opening or open drawer is then closed
        // and the event consumed. Otherwise, unless the landing page is AWARD, the drawer
        // selection and the active screen are reset to the stored landing index before the
        // activity finishes. Without a menu drawer, the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getParent() != null) {
                getParent().onKeyDown(keyCode, event);
            }
            if (mMenuDrawer != null) {
                int drawerState = mMenuDrawer.getDrawerState();
                if (drawerState == MenuDrawer.STATE_OPENING || drawerState == MenuDrawer.STATE_OPEN) {
                    mMenuDrawer.closeMenu();
                    return true;
                }
                SharedPreferences sharedPreferences = PulsePreferencesUtility.INSTANCE.get(activityRef.get());
                String domainlandingPages = sharedPreferences.getString("domain_landing_page", "D");
                // For example, with the default "D" the selection returns to landing_page_index,
                // whose fallback is Constants.DEFAULT_MODEL_POSITION.
                if (!domainlandingPages.equalsIgnoreCase("AWARD")) {
                    int landingIndex = sharedPreferences.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
                    MenuDrawer.setSelectedIndex(landingIndex);
                    Utility.setActiveScreenPosition(activityRef.get(), landingIndex);
                    saveSelectedPosition();
                    makeActivityPerfromed();
                }
                finish();
                return true;
            }
            return super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Long presses reach the current tab only when it is a visible feed fragment, so long presses
     * on the leaderboard are ignored.
     */
    public void onLongRecyclerItem(View pressedView, final int pos) {
        if (getSupportFragmentManager() != null && pagerAdapter != null) {
            final Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
            if (fragment != null && fragment.isVisible() && fragment instanceof BaseRecognitionFeedListFragment) {
                ((BaseRecognitionFeedListFragment) fragment).onLongRecyclerItem(pressedView, pos);
            }
        }
    }

    @Override
    public void onMoreClick() {
        // Builds the dialog from the Recognition share actions, passing true here where
        // updateUniversalComposeOptions passes false.
        String[] moreItem = Utility.getAppsRelatedShareActions(activityRef.get(), "Recognition", true);
        Dialog dialog = Utility.openComposeDialog(activityRef.get(), new ArrayList<>(Arrays.asList(moreItem)));
        dialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button reaches the base class, after the exit is marked as user-driven;
        // every other item is consumed with no action.
        if (item.getItemId() == android.R.id.home) {
            makeActivityPerfromed();
            return super.onOptionsItemSelected(item);
        } else
            return true;
    }

    @Override
    protected void onPause() {
        PushService pushService = PushService.getPushService();
        if (pushService != null)
            pushService.setGotIMListener(null);

        if (!isKeyPressed && getParent() != null) {
            isActivityPerformed = true;
        }
        unRegisterFeedCountListener();

        super.onPause();
    }

    @Override
    protected void onResume() {
        // Reset on each resume, so a later pause counts as user-driven only if
        // makeActivityPerfromed runs again.
        isKeyPressed = false;
        super.onResume();
        // The IM listener cleared in onPause is set again.
        if (PushService.isRunning && PushService.getPushService() != null)
            PushService.getPushService().setGotIMListener(activityRef.get());

        // Search intents hide the large progress indicator.
        if (!Intent.ACTION_VIEW.equals(getIntent().getAction()) && Intent.ACTION_SEARCH.equals(getIntent().getAction())) {

            findViewById(R.id.progress_large).setVisibility(View.GONE);
        }
        // Pairs with the unRegisterFeedCountListener call in onPause.
        registerFeedCountListener(activityRef.get());
        expandTabLayout();
    }

    @Override
    public void onServiceStartCompleted() {
        super.onServiceStartCompleted();
        isKeyPressed = false;
    }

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

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.compose_btn) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.startAnimation(UiUtility.getAnimation(1f, 0.5f));
                    break;

                case MotionEvent.ACTION_MOVE:
                    break;

                case MotionEvent.ACTION_UP:
                    if(ViewHelper.startViewAnimation(1f, 0.5f, v) == R.id.compose_btn && !KUtility.INSTANCE.isSearchActive(headerBar)) {
                        Dialog dialog = Utility.openComposeDialog(activityRef.get(), composeOptions);
                        dialog.show();
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                    v.startAnimation(UiUtility.getAnimation(0.5f, 1f));
                    break;
            }
        } else {
            super.onTouch(v, event);
        }
        return true;

    }

    @Override
    protected void refreshView() {
        if (getSupportFragmentManager() != null && pagerAdapter != null) {
            final Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
            if (fragment != null) {
                fragment.onResume();
            }
        }
        super.refreshView();
    }

    @Override
    public void searchItem(@NotNull String query) {
        if(headerBar != null) {
            headerBar.setSearchQuery(query);
            searchOnServer(query);
        }
    }

    @Override
    public void searchOnServer(@NotNull String text) {
        RecentCache.INSTANCE.getRecentlySearchHints().add(text);
        Utility.hideKeyboard(activityRef.get());

        Fragment fg = getSupportFragmentManager().findFragmentByTag("SearchCommonFragment");
        if (fg!=null)
             ((SearchCommonFragment) fg).doFilter(text);
    }

    @Override
    public void showComposeBtn() {
        findViewById(R.id.compose_btn).setAlpha(1);
        findViewById(R.id.compose_btn).setVisibility(View.VISIBLE);
    }
    /**
     * An ACTION_VIEW intent whose browser application id equals this app's package is first
     * offered to the in-app link handler, and a true result ends the call. Other intents, or links
     * the handler declines, launch normally, but not once the weak reference has been cleared.
     */
    @Override
    public void startActivity(Intent intent) {
        boolean intentStatus = false;
        if (TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW)) {
            String token = intent.getStringExtra(Browser.EXTRA_APPLICATION_ID);
            if (TextUtils.equals(getApplicationContext().getPackageName(), token)) {
                LinkifyWithMangoApps linkMangoApps = new LinkifyWithMangoApps(activityRef.get(), intent);
                intentStatus = linkMangoApps.handleLinkifyText();
                if (intentStatus) {
                    isActivityPerformed = true;
                    return;
                }
            }
        }
        if (!intentStatus && activityRef.get() != null)
            super.startActivity(intent);
    }

    /**
     * Same as handleUIinParent: runs only the base handler.
     */
    public void superHandleUI(final Message msg) {
        super.handleUI(msg);
    }

    @Override
    public void updateCounts() {
        // Queues what 2 with -133 in both arguments on mHandler, so the count update runs later on
        // the handler's thread rather than inside this call.
        Message msg = mHandler.obtainMessage(2, -133, -133);
        mHandler.sendMessage(msg);
    }

    /**
     * Rebuilds composeOptions from the recognition share actions; an empty result hides the
     * compose button, but a non-empty one does not show it here.
     */
    public void updateUniversalComposeOptions() {
        String[] recognition = Utility.getAppsRelatedShareActions(activityRef.get(), "Recognition", false);
        composeOptions = new ArrayList<>(Arrays.asList(recognition));
        if (composeOptions.isEmpty())
            findViewById(R.id.compose_btn).setVisibility(View.GONE);
    }

    @Override
    public void updateWhatsNewChats() {
    }

    /**
     * Fixed list of tab fragments and titles indexed by insertion order; getItem returns the
     * stored instance instead of creating a new one.
     */
    private class RecognitionPagerAdapter extends FragmentPagerAdapter {

        public static final int    LEADERBOARD_POS  = 1;
        public static final int    PRAISE_FEED_POS  = 0;
        private final  List<Fragment> fragments     = new ArrayList<>();
        private final  List<String> titles          = new ArrayList<>();

        public RecognitionPagerAdapter(FragmentManager manager) {
            // Only the selected tab is moved to RESUMED; the other stays at STARTED.
            super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        /**
         * Fragments and titles are appended together, so any index valid for one list is valid for
         * the other.
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // A position outside the added tabs throws IndexOutOfBoundsException.
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

}
