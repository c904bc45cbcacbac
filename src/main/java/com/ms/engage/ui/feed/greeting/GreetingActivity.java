/*
 * Hosts the greetings feed screen. It places a feed fragment tagged "AllPostFragment" in
 * feedFragmentContainer and forwards cache changes and UI messages to it. While search is active,
 * a SearchCommonFragment takes over the same container. The compose button opens a dialog built
 * from share actions fetched in onCreate, and the header bar is rebuilt from unread counts and
 * configuration. onCreate must run first, since it sets activityRef, prefs, headerBar and
 * shareActions, which the other handlers read.
 */
package com.ms.engage.ui.feed.greeting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.provider.Browser;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CacheLogger;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.RecentCache;
import com.ms.engage.R;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.callback.OnHeaderItemClickListener;
import com.ms.engage.callback.SearchBarListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.reactactivity.ViewHelper;
import com.ms.engage.ui.EngageBaseActivity;
import com.ms.engage.ui.RecentItemClick;
import com.ms.engage.ui.ShareScreen;
import com.ms.engage.ui.feed.ViewClickHandler;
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

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

import org.jetbrains.annotations.NotNull;

public class GreetingActivity extends EngageBaseActivity implements
        IUpdateFeedCountListener, OnHeaderItemClickListener, OnComposeActionTouch, SearchBarListener, RecentItemClick {


    /**
     * Soft reference to this activity, used as the Context for helpers; onStart returns early if
     * it has been cleared.
     */
    private SoftReference<GreetingActivity> activityRef;
    private SharedPreferences prefs;

    /**
     * Read once in onCreate from "domain_landing_page" (default "D"); onKeyDown compares it with
     * "GREETING", ignoring case.
     */
    private String landingPage;
    public MAToolBar headerBar;

    /**
     * Share actions for the compose dialog; null until onCreate fills it, and an empty list hides
     * the compose button.
     */
    private ArrayList<String> shareActions = null;
    protected PopupWindow moreOptionsPopup;

    /**
     * Saved filter position, loaded from "GREETING_SELECTED_POS", with 0 when absent.
     */
    public int selFilter = 0;
    /**
     * Names of the header icons actually shown, counted by updatedHeaderBar to decide whether
     * universal menu items fit.
     */
    ArrayList<String> headerItems = new ArrayList<>();

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        // The base response is always computed, but when the feed fragment exists, its own
        // response is returned in place of the base one.
        MResponse retVal = super.cacheModified(transaction);

        if (getSupportFragmentManager() != null) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("AllPostFragment");
            if (fragment != null && fragment instanceof BaseGreetingFeedFragment)
                return ((BaseGreetingFeedFragment) fragment).cacheModified(transaction);
        }

        return retVal;
    }

    @Override
    public void handleUI(Message msg) {
        if (getSupportFragmentManager() != null) {
            Fragment allPostFeedFragment = getSupportFragmentManager().findFragmentByTag("AllPostFragment");

            // Messages reach the feed fragment only while it is currently added, not merely when
            // it is found by tag.
            if (allPostFeedFragment != null && allPostFeedFragment.isAdded() && allPostFeedFragment instanceof BaseGreetingFeedFragment) {
                ((BaseGreetingFeedFragment) allPostFeedFragment).handleUI(msg);
            }
        }

    }

    @Override
    public void isSearchUIEnable(boolean enable) {
        if (enable) {
            FragmentManager fragmentManager = getSupportFragmentManager();

            // Any previous search fragment is removed first, so the replace below always installs
            // a fresh SearchCommonFragment instance.
            Fragment searchFragment = fragmentManager.findFragmentByTag("SearchCommonFragment");

            if (searchFragment != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(searchFragment).commit();
            }

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            searchFragment = new SearchCommonFragment();
            // Replacing the container takes the feed fragment out of it; showAllPostFeed puts a
            // feed back when search ends.
            transaction.replace(R.id.feedFragmentContainer, searchFragment, "SearchCommonFragment").commit();

            // Compose, the search bar and bottom navigation stay hidden while the search fragment
            // owns the screen.
            findViewById(R.id.compose_btn).setVisibility(View.GONE);
            findViewById(R.id.searchBarToolBar).setVisibility(View.GONE);
            findViewById(R.id.bottomNavigationFeed).setVisibility(View.GONE);


        } else {
            showAllPostFeed();
            headerBar.hideSearchIcon();

            // Same rule as in onCreate: the compose button comes back only when there is at least
            // one share action.
            if (!shareActions.isEmpty())
                findViewById(R.id.compose_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.bottomNavigationFeed).setVisibility(View.VISIBLE);
            findViewById(R.id.searchBarToolBar).setVisibility(View.VISIBLE);

        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before any findViewById below, which look up views from
        // R.layout.new_feeds_home_layout.
        super.setMenuDrawer(R.layout.new_feeds_home_layout);
        activityRef = new SoftReference<>(this);
        prefs = PulsePreferencesUtility.INSTANCE.get((activityRef.get()));

        landingPage = prefs.getString("domain_landing_page", "D");
        View teamView = findViewById(R.id.team_filter);
        teamView.setVisibility(View.GONE);
        Toolbar headerBarFeed = findViewById(R.id.headerBarFeed);
        headerBar = new MAToolBar(activityRef.get(), headerBarFeed);

        CollapsingToolbarLayout searchBarToolBar = findViewById(R.id.searchBarToolBar);
        // The search bar is shown, themed and wired to this activity only when module search is
        // allowed; otherwise its visibility is left as the layout sets it.
        if (KUtility.INSTANCE.canDoModuleSearch(searchBarToolBar, activityRef.get())) {
            searchBarToolBar.setVisibility(View.VISIBLE);
            MAThemeUtil.INSTANCE.setViewThemeDarkBackground(searchBarToolBar);
            MAThemeUtil.INSTANCE.setSearchBtnTheme(findViewById(R.id.searchContainer));
            findViewById(R.id.filter_edit_text).setOnClickListener(new ViewClickHandler(this, 1));

            headerBar.setSearchBar(this);
        }

        View composeBtn = findViewById(R.id.compose_btn);
        Utility.setComposeBtnColor(activityRef.get(), composeBtn);
        headerBar.setActivityName("", activityRef.get(), false, false, true);
        selFilter = prefs.getInt("GREETING_SELECTED_POS", 0);

        updatedHeaderBar();
        // The false flag gives the list behind the compose button; onMoreClick asks again with
        // true for its own dialog.
        String[] items = Utility.getAppsRelatedShareActions(activityRef.get(), "Greetings", false);
        shareActions = new ArrayList<>(Arrays.asList(items));

        if (shareActions.isEmpty())
            composeBtn.setVisibility(View.GONE);
        else
            composeBtn.setOnTouchListener(activityRef.get());

        // The feed is installed before the launch intent is handled.
        showAllPostFeed();
        openScreenFromPendingIntent(getIntent());
    }

    protected void updatedHeaderBar() {
        // Clearing the action views and headerItems first lets this method run again without
        // duplicating icons or counts.
        headerBar.removeAllActionViews();
        headerItems.clear();
        headerBar.setActivityName(ConfigurationCache.GreetingsLabel, activityRef.get(), false, false, true);

        if (headerBar.setWhatsNewIcon(activityRef.get(), Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount))
            headerItems.add("Chat");
        if (headerBar.showNotificationIcon(activityRef.get()))
            headerItems.add("NOTIFICATION");
        // Universal menu items are added only while fewer than three icons are shown and search is
        // Solr based. For example, with Chat and NOTIFICATION both shown the size is 2, so the
        // extra items still go in.
        if (headerItems.size() < 3 && ConfigurationCache.isSolrBaseSearch) {

            ArrayList<HeaderIconModel> modelList = new ArrayList<>();
            HeaderIconUtility.INSTANCE.addUniversalMenuItems(headerItems, modelList, "", "", activityRef.get());
            HeaderIconUtility.INSTANCE.showMoreDialog(modelList, headerBar, activityRef.get());
        }
    }

    private void showAllPostFeed() {

        // Reuses the fragment already registered under the tag; a new AllGreetingFeedFragment is
        // created only when none is found.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("AllPostFragment");

        if (fragment == null) {
            fragment = AllGreetingFeedFragment.Companion.getInstance();
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // commit is asynchronous, so the flag resets below act on the fragment object before the
        // transaction has run.
        transaction.replace(R.id.feedFragmentContainer, fragment, "AllPostFragment").commit();

        BaseGreetingFeedFragment baseFeedFragment = (BaseGreetingFeedFragment) fragment;
        baseFeedFragment.setGotEmpty(false);
        baseFeedFragment.setListData(false);
    }

    @Override
    public void UIStale(int code) {
        // Every code is logged, but only the codes listed below lead to a UI refresh.
        CacheLogger.log("UIStale: ", code, "GREETING");

        if (code == 200 || code == 203
                || code == 8
                || code == 202
                || code == 201
                || code == 209
                || code == 221
                || code == 68
                || code == 473
                || code == 514
                || code == 60
                || code == 216
                || code == 44
                || code == 9
                || code == 129
                || code == 331
                || code == 332
                || code == 323
                || code == 135) {
            // Posts what 1, with the code as arg1 and 3 as arg2, to the inherited handler;
            // unlisted codes produce no message.
            Message msg = mHandler.obtainMessage(1, code, 3);
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void filterQuery(@NotNull String query) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment searchFragment = fragmentManager.findFragmentByTag("SearchCommonFragment");
        // Only a blank query restores the recent list, and whitespace-only text counts as blank
        // because it is trimmed; typed text is not searched here but in searchOnServer.
        if (searchFragment != null && query.trim().isEmpty())
            ((SearchCommonFragment) searchFragment).attacheRecent();

    }

    @NotNull
    @Override
    public String getHintText() {
        // Besides returning the hint, this writes it as text into the filter field, so each call
        // changes what that field shows.
        String searchHint = getString(R.string.str_search_in) + " " + ConfigurationCache.GreetingsPluralName;
        ((TextView) findViewById(R.id.filter_edit_text)).setText(searchHint);
        return searchHint;
    }

    /**
     * All three filter-list callbacks are empty on this screen.
     */
    @Override
    public void handleListFilterActions(String actionType) {

    }

    @Override
    public void handleListFilterActions(int index) {

    }

    @Override
    public void hideComposeBtn() {
        // Alpha rather than visibility hides the button, so it keeps its place in the layout and
        // still receives touches.
        findViewById(R.id.compose_btn).setAlpha(0.0f);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_action_btn) {
            // The tag holds a drawable resource id; only action_add opens ShareScreen filtered to
            // greetings.
            int actionBtnImage = (Integer) v.getTag();

            if (actionBtnImage == R.drawable.action_add) {
                Intent shareScreen = new Intent(activityRef.get(), ShareScreen.class);
                shareScreen.putExtra("FILTER_STRING", getString(R.string.str_greeting));
                // ShareScreen is started through the startActivity override below, which passes it
                // on because its intent has no VIEW action.
                isActivityPerformed = true;
                startActivity(shareScreen);
            }
        } else super.onClick(v);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            int drawerState = mMenuDrawer.getDrawerState();
            // When the drawer reports state 8 or 4, Back only closes the menu and the key is
            // consumed.
            if (drawerState == 8
                    || drawerState == 4) {
                mMenuDrawer.closeMenu();
                return true;
            } else {
                // When greetings is not the landing page, the stored landing page index is
                // selected in the drawer before finishing, defaulting to
                // Constants.DEFAULT_MODEL_POSITION.
                if (!landingPage.equalsIgnoreCase("GREETING")) {
                    int landingPagePos = prefs.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);

                    MenuDrawer.setSelectedIndex(landingPagePos);
                    Utility.setActiveScreenPosition(activityRef.get(), landingPagePos);
                    isActivityPerformed = true;
                }
                finish();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_HOME && !showExitDialog())
            exitApp();

        // Keys other than Back reach the base handler; Home gets here after exitApp has run
        // whenever showExitDialog returned false.
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onMoreClick() {
        // Share actions are fetched again with the true flag on every call, rather than reusing
        // shareActions.
        String[] items = Utility.getAppsRelatedShareActions(activityRef.get(), "Greetings", true);
        ArrayList<String> tempShareActions = new ArrayList<>(Arrays.asList(items));

        Utility.openComposeDialog(activityRef.get(), tempShareActions).show();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Paired with registration in onResume, so the feed count listener is registered only
        // between onResume and onPause.
        unRegisterFeedCountListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerFeedCountListener(activityRef.get());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Returns before touching preferences if the reference was cleared or the drawer has not
        // been set up.
        if (activityRef.get() == null || mMenuDrawer == null)
            return;
        // Records 1 as the last active screen on every start.
        PulsePreferencesUtility.INSTANCE.get(activityRef.get()).edit().putInt("last_active_screen", 1).apply();

        int drawerState = mMenuDrawer.getDrawerState();
        if (drawerState == 8
                || drawerState == 4)
            mMenuDrawer.closeMenu();
        // The push service gets this activity as its IM listener only when the service is running
        // and an instance is available.
        if (PushService.isRunning) {
            PushService pushService = PushService.getPushService();
            if (pushService != null) {
                pushService.setGotIMListener(activityRef.get());
            }
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();

        if (id == R.id.compose_btn) {
            // Down shrinks the button and Cancel restores it; the dialog can open only on Up.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.startAnimation(UiUtility.getAnimation(1.0f, 0.5f));
                    break;
                case MotionEvent.ACTION_UP:
                    // The id returned by the animation helper is checked again, and the dialog
                    // stays closed while header search is active.
                    id = ViewHelper.startViewAnimation(1.0f, 0.5f, v);
                    if (id == R.id.compose_btn && !KUtility.INSTANCE.isSearchActive(headerBar)) {
                        Utility.openComposeDialog(activityRef.get(), shareActions).show();
                        v.performClick();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    v.startAnimation(UiUtility.getAnimation(0.5f, 1.0f));
                    break;
            }
            // Touches are always consumed: true is returned for the compose button and, after the
            // base handler runs, for any other view.
            return true;
        } else super.onTouch(v, event);

        return true;
    }

    @Override
    public void searchItem(@NotNull String query) {

        // Nothing happens before onCreate sets headerBar; otherwise the query is shown in the bar
        // and then run.
        if (headerBar != null) {
            headerBar.setSearchQuery(query);
            searchOnServer(query);
        }
    }

    @Override
    public void searchOnServer(@NotNull String query) {

        // Every submitted query is appended to the recent hints before the search runs, even when
        // no search fragment is present.
        RecentCache.INSTANCE.getRecentlySearchHints().add(query);

        Utility.hideKeyboard(activityRef.get());
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment searchFragment = fragmentManager.findFragmentByTag("SearchCommonFragment");
        // Without a search fragment, the query is only recorded and the keyboard hidden.
        if (searchFragment != null) {
            ((SearchCommonFragment) searchFragment).doFilter(query);
        }
    }

    @Override
    public void setFilterListActions(String action) {

    }

    @Override
    public void showComposeBtn() {
        // Undoes hideComposeBtn by restoring full opacity.
        findViewById(R.id.compose_btn).setAlpha(1.0f);
    }

    @Override
    public void startActivity(Intent intent) {

        boolean isActivityIntercepted = false;

        // Only VIEW intents can be intercepted; all others go straight to the base startActivity.
        if (TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW)) {

            String applicationId = intent.getStringExtra(Browser.EXTRA_APPLICATION_ID);

            // EXTRA_APPLICATION_ID indicating whether it was opened using Engage Url
            if (TextUtils.equals(getApplicationContext().getPackageName(), applicationId)) {
                // When the link helper handles the intent, the intent is not passed on and the
                // performed flag is set.
                isActivityIntercepted = new LinkifyWithMangoApps(activityRef.get(), intent).handleLinkifyText();
                if (isActivityIntercepted)
                    isActivityPerformed = true;
            }
        }

        if (!isActivityIntercepted)
            super.startActivity(intent);

    }

    @Override
    public void updateCounts() {
            // Posts what 2, with both arguments set to -133, to the inherited handler.
            Message msg = mHandler.obtainMessage(2, -133, -133);
            mHandler.sendMessage(msg);
    }

    /**
     * Does nothing here; in this class, the header's chat icon is set only when updatedHeaderBar
     * runs.
     */
    @Override
    public void updateWhatsNewChats() {

    }
}
