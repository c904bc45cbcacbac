/*
 * Picks its tabs once in onCreate from the saved order and the configuration, then treats
 * whichever page is on screen as "the list": cacheModified, handleUI, the filter, the team strip
 * and mark-all-read all look it up through getCurrentFragment and act on it alone. When no list
 * page is added yet, results and messages fall through to the base screen. The unread/all choice
 * is kept in selectedFilterPosition and saved under SELECTED_POS so the next launch starts with
 * it. The static methods at the end are the targets of the click and dialog listener objects, each
 * given this activity. Search swaps the pager for a search fragment in the shared container and
 * swaps it back on close.
 */
package com.ms.engage.ui.feed;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.RecentCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.callback.OnHeaderItemClickListener;
import com.ms.engage.callback.SearchBarListener;
import com.ms.engage.datetimepicker.ClickActionListener;
import com.ms.engage.datetimepicker.MultiViewClickListener;
import com.ms.engage.reactactivity.DialogClickDispatcher;
import com.ms.engage.reactactivity.ViewHelper;
import com.ms.engage.ui.ActivitiesFragment;
import com.ms.engage.ui.DeferredTaskRunnable;
import com.ms.engage.ui.EngageBaseActivity;
import com.ms.engage.ui.NotificationSetting;
import com.ms.engage.ui.ViewClickDispatcher4;
import com.ms.engage.ui.docs.ClickDispatchListener;
import com.ms.engage.ui.feed.search.SearchCommonFragment;
import com.ms.engage.ui.feed.setting.FeedSettingScreen;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.LinkifyWithMangoApps;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.menudrawer.MenuDrawer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * The main feed screen (landing page "D"): one tab per feed list of the saved tab order (primary,
 * secondary, mentions, my feeds, unread, activities), or the recommended list alone. The lists
 * send their requests with this screen as listener and post their results to its handler, which
 * passes them to the shown list. The header filter switches every list between unread (0) and
 * all (1).
 */
public class BaseFeedListActivity extends EngageBaseActivity implements IUpdateFeedCountListener,
        OnHeaderItemClickListener, OnComposeActionTouch, SearchBarListener {

    /**
     * Request code for the settings screen; a RESULT_OK coming back under it rebuilds the whole
     * screen in onActivityResult.
     */
    private static final int FEED_SETTINGS = 132;
    public MAToolBar headerBar;
    public SharedPreferences mPrefs;
    /**
     * "D" means this feed screen is the domain's landing page; any other value changes what the
     * back key does in onKeyDown.
     */
    public String landingPage = "D";
    /** 0 shows the unread feeds of each list, 1 all feeds. */
    public int selectedFilterPosition = 1;
    public boolean isFeedUpdating;
    public boolean isViewAllSelected;
    /**
     * Not read or written anywhere in this class.
     */
    public boolean useDmUnwatchLabel;
    public TeamFilterAdapter teamFilterAdapter;
    private ViewPager viewPager;
    /**
     * Upper-case tab keys in display order; the pager adapter's count, items and titles are all
     * read from it by position.
     */
    private final ArrayList<String> tabs = new ArrayList<>();
    /**
     * Compose actions for the compose button; if it is empty the button stays hidden, both here
     * and after search closes.
     */
    private ArrayList<String> shareActions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before any findViewById below.
        super.setMenuDrawer(R.layout.new_feeds_home_layout);
        mPrefs = PulsePreferencesUtility.INSTANCE.get(this);
        // Both values are read before updateHeaderBar, which puts the filter name into the title.
        landingPage = mPrefs.getString("domain_landing_page", "D");
        selectedFilterPosition = mPrefs.getInt("SELECTED_POS", 1);
        // headerBar must exist before updateHeaderBar and the search setup use it.
        headerBar = new MAToolBar(this, (Toolbar) findViewById(R.id.headerBarFeed));
        updateHeaderBar();

        if (KUtility.INSTANCE.canDoModuleSearch(findViewById(R.id.searchBarToolBar), this)) {
            findViewById(R.id.searchBarToolBar).setVisibility(View.VISIBLE);
            // Tapping the filter field activates search in the header rather than filtering here;
            // see handleViewClick.
            findViewById(R.id.filter_edit_text).setOnClickListener(new ViewClickHandler(this, 0));
            headerBar.setSearchBar(this);
        } else {
            findViewById(R.id.searchBarToolBar).setVisibility(View.GONE);
        }
        View composeBtn = findViewById(R.id.compose_btn);
        Utility.setComposeBtnColor(this, composeBtn);
        // Passing false asks for the list used by the button's tap; onMoreClick asks for the list
        // with true.
        shareActions = new ArrayList<>(Arrays.asList(Utility.getAppsRelatedShareActions(this, "Messages", false)));
        if (shareActions.isEmpty())
            composeBtn.setVisibility(View.GONE);
        else
            composeBtn.setOnTouchListener(this);

        // The team strip is set up before the lists so they can read Cache.selectedFilterTeam when
        // they load.
        setTeamFilterView(Engage.isFeedTeamFilterEnable);
        setupFeedLists();
        // Posted rather than run here, so opening a notification's screen waits until onCreate has
        // returned.
        mHandler.post(new DeferredTaskRunnable(this, 3));
    }

    /** Tabs in the saved order, each kept when the configuration and server allow it. */
    private void setupFeedLists() {
        TabLayout tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewpager);
        // In the recommended view the tab strip and pager are hidden and one recommended list
        // fills the container; tabs stays empty and viewPager is still set, which isSearchUIEnable
        // relies on.
        if (ConfigurationCache.isFeedRecommendedView) {
            tabLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            findViewById(R.id.feedFragmentContainer).setVisibility(View.VISIBLE);
            getSupportFragmentManager().beginTransaction().replace(R.id.feedFragmentContainer,
                    new RecommendedFeedListFragment(), RecommendedFeedListFragment.TAG).commit();
            return;
        }
        boolean is13_1 = Utility.isServerVersion13_1(this);
        boolean is13_2 = Utility.isServerVersion13_2(this);
        // A per-user order saved in the preferences wins over the configuration's default order.
        String order = getSharedPreferences(Constants.PULSE_PREF, 0).getString("feed_tab_order", ConfigurationCache.feedTabOrder);
        tabs.clear();
        // Example: the order "MENTIONS,UNREAD,PRIMARY_NEWS_FEED" on a server below 13.1 with
        // mentions and primary enabled gives the tabs MENTIONS and PRIMARY_NEWS_FEED, because
        // UNREAD needs 13.1. MY_FEEDS and ACTIVITIES need 13.2, and ACTIVITIES is dropped again
        // from 16.0. Unknown names are dropped.
        for (String tab : order.split(",")) {
            if ((tab.equalsIgnoreCase("PRIMARY_NEWS_FEED") && ConfigurationCache.primaryOnlyFilterEnabled)
                    || (tab.equalsIgnoreCase("SECONDARY_NEWS_FEED") && ConfigurationCache.secondaryOnlyFilterEnabled)
                    || (tab.equalsIgnoreCase("MENTIONS") && ConfigurationCache.mentionsOnlyFilterEnabled)
                    || (is13_2 && tab.equalsIgnoreCase("MY_FEEDS") && ConfigurationCache.myFeedsFilterEnabled)
                    || (is13_1 && tab.equalsIgnoreCase("UNREAD") && ConfigurationCache.unreadOnlyFilterEnabled)
                    || (is13_2 && !Utility.isServerVersion16_0(this) && tab.equalsIgnoreCase("ACTIVITIES") && ConfigurationCache.activitiesOnlyFilterEnabled))
                tabs.add(tab.toUpperCase());
        }
        // If every tab is filtered out, the primary feed is still shown so the pager is never
        // empty.
        if (tabs.isEmpty())
            tabs.add("PRIMARY_NEWS_FEED");
        MAThemeUtil.INSTANCE.setTabLayoutColor(this, tabLayout);
        viewPager.setAdapter(new FeedPagerAdapter(getSupportFragmentManager()));
        // Keeps every page alive while off screen, so switching tabs does not rebuild the lists.
        viewPager.setOffscreenPageLimit(tabs.size());
        tabLayout.setupWithViewPager(viewPager);
        // A single tab shows no tab strip; more than three tabs make the strip scroll instead of
        // squeezing them.
        tabLayout.setVisibility(tabs.size() > 1 ? View.VISIBLE : View.GONE);
        tabLayout.setTabMode(tabs.size() > 3 ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED);
        // Opened from a notification, the screen starts on the Activities tab when that tab
        // exists.
        if (getIntent().hasExtra("NOTIFICATION_TYPE") && tabs.contains("ACTIVITIES"))
            viewPager.setCurrentItem(tabs.indexOf("ACTIVITIES"));
    }

    private class FeedPagerAdapter extends FragmentPagerAdapter {
        FeedPagerAdapter(FragmentManager fm) {
            // With this behaviour only the page on screen is resumed; the other pages stay
            // started.
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public Fragment getItem(int position) {
            // The keys were upper-cased in setupFeedLists, so these exact-case matches hold; any
            // other key falls to the primary list.
            switch (tabs.get(position)) {
                case "SECONDARY_NEWS_FEED":
                    return new SecondaryFeedListFragment();
                case "MENTIONS":
                    return new MentionFeedListFragment();
                case "MY_FEEDS":
                    return new MyFeedListFragment();
                case "UNREAD":
                    return new UnreadFeedListFragment();
                case "ACTIVITIES":
                    return new ActivitiesFragment();
                default:
                    return new PrimaryFeedListFragment();
            }
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // From server 13.2 the primary, secondary and my-feeds titles come from the
            // configuration, so the server can rename them; the other titles are always local
            // strings.
            boolean is13_2 = Utility.isServerVersion13_2(BaseFeedListActivity.this);
            switch (tabs.get(position)) {
                case "SECONDARY_NEWS_FEED":
                    return is13_2 ? ConfigurationCache.secondaryTabName : getString(R.string.str_secondary);
                case "MENTIONS":
                    return getString(R.string.str_my_mentioned);
                case "MY_FEEDS":
                    return is13_2 ? ConfigurationCache.myFeedTabName : getString(R.string.i_am_following_str);
                case "UNREAD":
                    return getString(R.string.str_unread);
                case "ACTIVITIES":
                    return getString(R.string.str_activities);
                default:
                    return is13_2 ? ConfigurationCache.primaryTabName : getString(R.string.str_primary);
            }
        }
    }

    public Fragment getCurrentFragment() {
        if (ConfigurationCache.isFeedRecommendedView)
            return getSupportFragmentManager().findFragmentByTag(RecommendedFeedListFragment.TAG);
        if (viewPager == null)
            return null;
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so this
        // finds the page on screen; it returns null if that page has not been made yet.
        return getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + viewPager.getCurrentItem());
    }

    private void updateHeaderBar() {
        // Clears the old icons first so repeated calls, on every filter change and count update,
        // do not stack duplicate actions.
        headerBar.removeAllActionViews();
        // The title joins the inbox label and the filter: with selectedFilterPosition 0 it reads
        // "<InboxLabel> - <unread only text>", otherwise the show-all text.
        String title = ConfigurationCache.InboxLabel + " - " + getString(selectedFilterPosition == 0 ? R.string.str_unread_only : R.string.str_show_all);
        headerBar.setActivityName(title, this, false, false, true);
        headerBar.setWhatsNewIcon(this, Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount);
        headerBar.showNotificationIcon(this);
        headerBar.showFeedFilter(new ViewClickDispatcher4(this, 10));
        headerBar.setTextAwesomeButtonAction(R.drawable.check_icon, R.string.far_fa_check_double, new ClickActionListener(this, 7));
        headerBar.setTextAwesomeButtonAction(R.drawable.feed_filter, R.string.far_fa_cog, new ClickDispatchListener(this, 1));
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        // The base screen gets first pick; only transactions it leaves unhandled reach the shown
        // list.
        MResponse response = super.cacheModified(transaction);
        if (response.isHandled)
            return response;
        Fragment fragment = getCurrentFragment();
        if (fragment != null && fragment.isAdded()) {
            // A list page that is not yet added, or one of another type, leaves the base response
            // as the answer.
            if (fragment instanceof BaseFeedsListFragment)
                return ((BaseFeedsListFragment) fragment).cacheModified(transaction);
            if (fragment instanceof ActivitiesFragment)
                return ((ActivitiesFragment) fragment).cacheModified(transaction);
        }
        return response;
    }

    /** Results (what 1) and list actions (what 2) go to the shown list; the rest to the base. */
    @Override
    public void handleUI(Message msg) {
        Fragment fragment = getCurrentFragment();
        // Only what 1 and 2 are forwarded; if no list page is added, even these go to the base
        // handler.
        if ((msg.what == 1 || msg.what == 2) && fragment != null && fragment.isAdded()) {
            if (fragment instanceof BaseFeedsListFragment) {
                ((BaseFeedsListFragment) fragment).handleUI(msg);
                return;
            }
            if (fragment instanceof ActivitiesFragment) {
                ((ActivitiesFragment) fragment).handleUI(msg);
                return;
            }
        }
        super.handleUI(msg);
    }

    public void handleUIinParent(Message msg) {
        // Message what 2 with arg1 -133 is the one updateCounts posts; it only redraws the header
        // so the new unread counts show. Any other message goes to the base handling.
        if (msg.what == 2 && msg.arg1 == -133) {
            updateHeaderBar();
            return;
        }
        super.handleUI(msg);
    }

    @Override
    public void UIStale(int code) {
        switch (code) {
            // Each code here becomes a what-1 message with arg2 3, so handleUI hands it to the
            // shown list on the UI thread; other codes keep the base handling.
            case 8: case 9: case 44: case 60: case 68: case 129: case 135: case 200: case 201: case 202:
            case 203: case 209: case 216: case 221: case 323: case 331: case 332: case 473: case 514:
                mHandler.sendMessage(mHandler.obtainMessage(1, code, 3));
                break;
            default:
                super.UIStale(code);
        }
    }

    public void onLongRecyclerItem(View view, int position) {
        Fragment fragment = getCurrentFragment();
        // Ignored when the Activities page, or no page, is shown.
        if (fragment instanceof BaseFeedsListFragment && fragment.isAdded())
            ((BaseFeedsListFragment) fragment).onLongRecyclerItem(view, position);
    }

    /** Ids joined by commas ("11,12,13") in one mark-as-read request (63). */
    public void sendMarkAsReadFeedsRequest(ArrayList<String> list, String fromTab) {
        Hashtable<String, Object> info = new Hashtable<>();
        String ids = "";
        // With a null or empty list the ids stay empty and feed_size is left out of info.
        if (list != null && !list.isEmpty()) {
            ids = TextUtils.join(",", list);
            info.put("feed_size", list.size());
        }
        info.put("from", 1);
        info.put("fromTab", fromTab);
        // The current unread/all choice goes with the request.
        info.put("fromFilter", selectedFilterPosition);
        info.put("isDirectMessage", Boolean.FALSE);
        RequestUtility.sendMarkFeedAsReadRequest(this, this, ids, info);
    }

    // ---------------------------------------------------------------- filters

    @Override
    public void handleListFilterActions(int position) {
        // Any position other than 0 counts as show all: position 3 gives 1, the same as position
        // 1.
        selectedFilterPosition = position == 0 ? 0 : 1;
        isViewAllSelected = position != 0;
        // Saved so the next onCreate starts with the same filter.
        mPrefs.edit().putInt("SELECTED_POS", selectedFilterPosition).apply();
        updateHeaderBar();
        refreshCurrentList();
    }

    @Override
    public void handleListFilterActions(String label) {
        // The label is matched against the unread-only text in the current language; any other
        // label means show all.
        handleListFilterActions(label.equals(getString(R.string.str_unread_only)) ? 0 : 1);
    }

    @Override
    public void setFilterListActions(String label) {
    }

    /** A row of the header's filter list. */
    @Override
    public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
        handleListFilterActions(position);
    }

    private void refreshCurrentList() {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof BaseFeedsListFragment && fragment.isAdded()) {
            BaseFeedsListFragment list = (BaseFeedsListFragment) fragment;
            // Order matters: the list first takes its source for the filter, rebuilds its rows
            // from that cache, then asks the server again with force so a pending request does not
            // block it.
            list.setFeedListByFilter(selectedFilterPosition);
            list.buildFeedsList(false);
            list.refreshFeeds(true);
        }
    }

    private void showFilterDialog() {
        String[] items = {getString(R.string.str_unread_only), getString(R.string.str_show_all)};
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.str_feed_mode)
                .setSingleChoiceItems(items, selectedFilterPosition, new DialogClickHandler(this, 0))
                .create();
        UiUtility.showThemeAlertDialog(dialog, this, getString(R.string.str_feed_mode));
    }

    /** Shows the team strip when team filtering is on; the picked teams are Cache.selectedFilterTeam. */
    public void setTeamFilterView(boolean show) {
        View view = findViewById(R.id.team_filter);
        if (show && view instanceof RecyclerView) {
            // The adapter is made only once; later calls reuse it and only redo the click listener
            // and visibility.
            if (teamFilterAdapter == null) {
                teamFilterAdapter = new TeamFilterAdapter(this);
                ((RecyclerView) view).setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                ((RecyclerView) view).setAdapter(teamFilterAdapter);
            }
            view.setOnClickListener(new MultiViewClickListener(this, 10));
        }
        // The strip shows only when team filtering is on and the adapter has at least one team.
        view.setVisibility(show && teamFilterAdapter != null && teamFilterAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
    }

    public void updateTeamFilter() {
        if (teamFilterAdapter != null) {
            // Reloads the adapter before setTeamFilterView decides visibility, since that test
            // reads its item count.
            teamFilterAdapter.setData();
            teamFilterAdapter.notifyDataSetChanged();
        }
        setTeamFilterView(Engage.isFeedTeamFilterEnable);
    }

    public void openTeamFilter() {
        setTeamFilterView(Engage.isFeedTeamFilterEnable);
    }

    /** A team picked or dropped in the strip: the shown list loads again for the new teams. */
    public void filterTeamChange() {
        // With no team picked the list is back to all teams.
        isViewAllSelected = Cache.selectedFilterTeam.isEmpty();
        // Saving the picked set lets a later launch start with the same teams.
        mPrefs.edit().putStringSet("recentSelectedTeam", Cache.selectedFilterTeam).apply();
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof BaseFeedsListFragment && fragment.isAdded())
            ((BaseFeedsListFragment) fragment).teamChangeRefresh();
    }

    // ---------------------------------------------------------------- header, counts, search

    @Override
    public void updateCounts() {
        // Posted rather than run directly, so the header is redrawn on the UI thread; see
        // handleUIinParent.
        mHandler.sendMessage(mHandler.obtainMessage(2, -133, -133));
    }

    @Override
    public void updateWhatsNewChats() {
    }

    @Override
    public void onClick(View v) {
        // Tapping the title opens the unread/all dialog; other views keep the base behaviour.
        if (v.getId() == R.id.activity_title)
            showFilterDialog();
        else
            super.onClick(v);
    }

    @Override
    public void isSearchUIEnable(boolean enable) {
        FragmentManager manager = getSupportFragmentManager();
        Fragment search = manager.findFragmentByTag("SearchCommonFragment");
        if (enable) {
            // Any earlier search fragment is removed first so only one stays in the container.
            if (search != null)
                manager.beginTransaction().remove(search).commit();
            manager.beginTransaction().replace(R.id.feedFragmentContainer, new SearchCommonFragment(), "SearchCommonFragment").commit();
            findViewById(R.id.feedFragmentContainer).setVisibility(View.VISIBLE);
            // The search fragment shares feedFragmentContainer with the recommended list, so the
            // pager, tabs, compose button and search bar are hidden while it shows.
            viewPager.setVisibility(View.GONE);
            findViewById(R.id.tabs).setVisibility(View.GONE);
            findViewById(R.id.compose_btn).setVisibility(View.GONE);
            findViewById(R.id.searchBarToolBar).setVisibility(View.GONE);
        } else {
            if (search != null)
                manager.beginTransaction().remove(search).commit();
            headerBar.hideSearchIcon();
            if (!ConfigurationCache.isFeedRecommendedView) {
                findViewById(R.id.feedFragmentContainer).setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);
                findViewById(R.id.tabs).setVisibility(tabs.size() > 1 ? View.VISIBLE : View.GONE);
            } else {
                // Search replaced the recommended list in the shared container, so a fresh one is
                // put back.
                manager.beginTransaction().replace(R.id.feedFragmentContainer,
                        new RecommendedFeedListFragment(), RecommendedFeedListFragment.TAG).commit();
            }
            // The compose button returns only if it was shown in onCreate.
            if (!shareActions.isEmpty())
                findViewById(R.id.compose_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.searchBarToolBar).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void filterQuery(String query) {
        Fragment search = getSupportFragmentManager().findFragmentByTag("SearchCommonFragment");
        // A query that is empty after trimming brings back the recent searches; a non-empty one
        // does nothing until searchOnServer.
        if (search != null && query.trim().isEmpty())
            ((SearchCommonFragment) search).attacheRecent();
    }

    @Override
    public void searchOnServer(String query) {
        // Stored before searching, so it shows among the recent hints next time.
        RecentCache.INSTANCE.getRecentlySearchHints().add(query);
        Utility.hideKeyboard(this);
        Fragment search = getSupportFragmentManager().findFragmentByTag("SearchCommonFragment");
        if (search != null)
            ((SearchCommonFragment) search).doFilter(query);
    }

    @Override
    public String getHintText() {
        return getString(R.string.str_search_in) + " " + ConfigurationCache.InboxLabel;
    }

    @Override
    public void showComposeBtn() {
        // Only alpha changes here, so a button made GONE in onCreate stays GONE.
        findViewById(R.id.compose_btn).setAlpha(1f);
    }

    @Override
    public void hideComposeBtn() {
        findViewById(R.id.compose_btn).setAlpha(0f);
    }

    @Override
    public void onMoreClick() {
        Utility.openComposeDialog(this, new ArrayList<>(Arrays.asList(Utility.getAppsRelatedShareActions(this, "Messages", true)))).show();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() != R.id.compose_btn)
            return super.onTouch(v, event);
        // Press fades the button to half alpha; release fades it back and may open compose; cancel
        // fades it back only.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.startAnimation(UiUtility.getAnimation(1.0f, 0.5f));
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // The compose dialog opens only if ViewHelper reports the compose button and the
            // header is not in search mode.
            if (ViewHelper.startViewAnimation(1.0f, 0.5f, v) == R.id.compose_btn && !KUtility.INSTANCE.isSearchActive(headerBar))
                Utility.openComposeDialog(this, shareActions).show();
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            v.startAnimation(UiUtility.getAnimation(0.5f, 1.0f));
        }
        // Returns true for the compose button so no other handler gets its touches.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FEED_SETTINGS && resultCode == RESULT_OK) {
            isActivityPerformed = true;
            // New settings can change the tab order and names, which are read only in onCreate, so
            // the screen is recreated.
            recreate();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The count listener is registered only while the screen is in the foreground; onPause
        // removes it.
        registerFeedCountListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unRegisterFeedCountListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Records this screen as the last one shown.
        mPrefs.edit().putInt("last_active_screen", 1).apply();
        if (mMenuDrawer != null && (mMenuDrawer.getDrawerState() == 8 || mMenuDrawer.getDrawerState() == 4))
            mMenuDrawer.closeMenu();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes an open drawer (state 8 or 4) and leaves the screen open.
            if (mMenuDrawer != null && (mMenuDrawer.getDrawerState() == 8 || mMenuDrawer.getDrawerState() == 4)) {
                mMenuDrawer.closeMenu();
                return true;
            }
            // When another screen is the landing page, the menu selection is set back to it before
            // this screen closes.
            if (!landingPage.equalsIgnoreCase("D")) {
                int landingIndex = mPrefs.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
                MenuDrawer.setSelectedIndex(landingIndex);
                Utility.setActiveScreenPosition(this, landingIndex);
                isActivityPerformed = true;
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** Links in feed text open in the app when LinkifyWithMangoApps knows them. */
    @Override
    public void startActivity(Intent intent) {
        // Only view intents that carry this app's own package as the browser id are checked; if
        // the helper does not take the link, the normal start runs.
        if (TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW)
                && TextUtils.equals(getPackageName(), intent.getStringExtra("com.android.browser.application_id"))
                && new LinkifyWithMangoApps(this, intent).handleLinkifyText()) {
            isActivityPerformed = true;
            return;
        }
        super.startActivity(intent);
    }

    // ---------------------------------------------------------------- listener targets

    /** The search bar. */
    public static void handleViewClick(BaseFeedListActivity activity, View view) {
        // Search opens in the header; the search fragment itself is set up by isSearchUIEnable.
        activity.headerBar.activateSearch();
    }

    /** The header's filter icon. */
    public static void onFeedListClick(BaseFeedListActivity activity, View view) {
        activity.showFilterDialog();
    }

    /** The filter dialog's choice. */
    public static void handleDialogClick(BaseFeedListActivity activity, DialogInterface dialog, int which) {
        dialog.dismiss();
        // which is the checked item's index, so 0 picks unread only and 1 show all.
        activity.handleListFilterActions(which);
    }

    /** The header's mark-all-read icon asks first. */
    public static void onActionClicked(BaseFeedListActivity activity, View view) {
        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                .setMessage(R.string.str_mark_all_as_read)
                .setPositiveButton(R.string.ok, new DialogClickDispatcher(activity, 2))
                .setNegativeButton(R.string.cancel_txt, (d, w) -> d.dismiss())
                .create();
        UiUtility.showThemeAlertDialog(dialog, activity, null);
    }

    /** Mark-all-read confirmed: the shown list marks its feeds read. */
    public static void onDialogOptionSelected(BaseFeedListActivity activity, DialogInterface dialog, int which) {
        dialog.dismiss();
        Fragment fragment = activity.getCurrentFragment();
        if (fragment instanceof BaseFeedsListFragment && fragment.isAdded())
            ((BaseFeedsListFragment) fragment).handleMarkAsReadRequest();
    }

    /** The header's settings icon: the feed settings, or before 13.2 (no tab names) the feed filters of NotificationSetting. */
    public static void onFeedListViewClick(BaseFeedListActivity activity, View view) {
        activity.isActivityPerformed = true;
        // Started for result with FEED_SETTINGS so a saved change recreates this screen.
        activity.startActivityForResult(Utility.isServerVersion13_2(activity) ? new Intent(activity, FeedSettingScreen.class)
                : new Intent(activity, NotificationSetting.class).putExtra("fromFeedSettings", true), FEED_SETTINGS);
    }

    /** The team strip: all teams again. */
    public static void onViewClicked(BaseFeedListActivity activity, View view) {
        // Clears the shared selection before filterTeamChange, so it sees an empty set and shows
        // all teams.
        Cache.selectedFilterTeam.clear();
        if (activity.teamFilterAdapter != null)
            activity.teamFilterAdapter.notifyDataSetChanged();
        activity.filterTeamChange();
    }

    /** Posted from onCreate: a notification's screen opens over the feed. */
    public static void runPendingTask(BaseFeedListActivity activity) {
        // Skipped when the screen is already closing by the time the posted task runs.
        if (!activity.isFinishing())
            activity.openScreenFromPendingIntent(activity.getIntent());
    }
}
