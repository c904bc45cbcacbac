/*
 * Shows the questions feed as a tabbed pager of four filtered lists: all, answered, unanswered and
 * pinned. It also has a header bar, an optional module search and a compose button. onCreate
 * builds the views and the pager and restores the last chosen filter from preferences; the filter
 * popup and the filter methods write the choice back under the same key. Cache changes and UI
 * messages go to the visible pager page, while long presses and filter refreshes go to a fragment
 * tagged "questions_feed_tag", and nothing happens when the target fragment is absent. Search mode
 * swaps the pager for a search fragment in a separate container and back again, and the search bar
 * callbacks reach that fragment by its tag.
 */
package com.ms.engage.ui.feed.questions;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.RecentCache;
import com.ms.engage.R;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.callback.SearchBarListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.reactactivity.ViewHelper;
import com.ms.engage.ui.EngageBaseActivity;
import com.ms.engage.ui.MoreOptionsAdapter;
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
import com.ms.engage.widget.NonSwipeableViewPager;
import com.ms.engage.widget.RelativePopupWindow;
import com.ms.engage.widget.menudrawer.ColorDrawable;
import com.ms.engage.widget.menudrawer.MenuDrawer;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

import org.jetbrains.annotations.NotNull;

public class QuestionsActivity extends EngageBaseActivity implements IUpdateFeedCountListener , OnComposeActionTouch , SearchBarListener
        , RecentItemClick {
    public static final int SHOW_ALL = 1;
    protected static final int UNREAD = 0;
    public MAToolBar headerBar;
    /**
     * Index of the active filter, 0 to 3, matching the order of filterLabelIds; it is persisted as
     * QUESTION_SELECTED_POS and used as the first pager page on launch.
     */
    public int selectedFilterPosition;
    public boolean isUpdating;
    public String landingPage;
    /**
     * Status bar height in pixels, or 0 when the platform dimension cannot be found.
     */
    public int statusBarHeight;
    RelativePopupWindow filterPopup;
    /**
     * Soft reference to this activity, assigned first in onCreate; most calls take their context
     * from its get() value, and startActivity launches nothing once it has been cleared.
     */
    SoftReference<QuestionsActivity> activityRef;
    /**
     * Label string ids of the four filters; the pager adapter keeps this same array, so its length
     * sets the page count.
     */
    int[] filterLabelIds = new int[4];
    /**
     * Handles a row tap in the filter popup: it applies the tapped position to the visible feed
     * page, saves it and refreshes the header.
     */
    AdapterView.OnItemClickListener filterItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(final AdapterView<?> parent, final View view,
                                final int position, final long id) {
            // The popup is dismissed and dropped first, so the next tap on the filter action
            // builds a new one.
            if (filterPopup != null) {
                filterPopup.dismiss();
                filterPopup = null;
            }
            // Only rows that carry a tag change the filter; an untagged row just closes the popup.
            if (view.getTag() != null) {
                Fragment fragment = getCurrentFragment();
                // The filter applies only when the visible page is a
                // QuestionsFeedListViewFragment; that fragment gets the position, resets its
                // request flag and reloads its feeds.
                if (fragment instanceof QuestionsFeedListViewFragment) {
                    selectedFilterPosition = position;
                    final QuestionsFeedListViewFragment questionsFeedListViewFragment = (QuestionsFeedListViewFragment) fragment;
                    questionsFeedListViewFragment.selectedFilterPosition = position;
                    questionsFeedListViewFragment.setCurrentRequestFlag();
                    questionsFeedListViewFragment.loadFeeds();
                    // Saved with commit, which writes synchronously, so onCreate reads this
                    // position back on the next launch.
                    SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get(activityRef.get()); // to store the selected value in filter
                    final SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("QUESTION_SELECTED_POS", position);
                    editor.commit();
                    customizeHeaderBar();
                }
            }


        }
    };
    private TabLayout tabLayout;
    private NonSwipeableViewPager viewPager;
    private SharedPreferences preferences;
    private View composeButton;
    private ArrayList<String> shareActions = null;
    protected PopupWindow moreOptionsPopup;

    ArrayList<String> headerMenuItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any of the findViewById calls below.
        super.setMenuDrawer(R.layout.new_feeds_home_layout);

        activityRef = new SoftReference<>(this);
        // activityRef must be assigned before this line, because the preferences come from its
        // referent.
        preferences = PulsePreferencesUtility.INSTANCE.get(activityRef.get());
        // Defaults to "D"; onKeyDown compares this value with "QUESTION" to decide whether to
        // restore the drawer selection on back.
        landingPage = preferences.getString("domain_landing_page", "D");

        String mangoVersion = preferences.getString("mangoapps_current_version", "0.0");
        int res = mangoVersion.compareTo("12.92");
        // Looks up the platform status_bar_height dimension by name; getIdentifier returns 0 when
        // it is absent, and the height then stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        statusBarHeight = resourceId > 0 ? getResources()
                .getDimensionPixelSize(resourceId) : 0;

        findViewById(R.id.team_filter).setVisibility(View.GONE);
        Toolbar headerBarFeed = findViewById(R.id.headerBarFeed);
        // Read before the pager is built, so setCurrentItem below can open the last chosen filter
        // page.
        selectedFilterPosition = preferences.getInt("QUESTION_SELECTED_POS", 0);
        headerBar = new MAToolBar(activityRef.get(), headerBarFeed);

        CollapsingToolbarLayout searchToolBar = findViewById(R.id.searchBarToolBar);
        // The search UI is set up only when canDoModuleSearch allows it; otherwise the search
        // toolbar keeps its layout visibility and no search bar listener is registered.
        if (KUtility.INSTANCE.canDoModuleSearch(searchToolBar, activityRef.get())) {
            searchToolBar.setVisibility(View.VISIBLE);
            MAThemeUtil.INSTANCE.setViewThemeDarkBackground(searchToolBar);

            LinearLayout searchContainer = findViewById(R.id.searchContainer);
            MAThemeUtil.INSTANCE.setSearchBtnTheme(searchContainer);

            findViewById(R.id.filter_edit_text).setOnClickListener(new QuestionsClickRouter(this, 0));
            headerBar.setSearchBar(this);
        }

        composeButton = findViewById(R.id.compose_btn);
        Utility.setComposeBtnColor(activityRef.get(), composeButton);
        // Needs headerBar, which is created above.
        customizeHeaderBar();
        // Compose actions for the Questions module; an empty list hides the compose button, and
        // otherwise this activity handles its touches in onTouch.
        shareActions = new ArrayList<>(Arrays.asList(Utility.getAppsRelatedShareActions(activityRef.get(), "Questions", false)));
        if (shareActions.isEmpty()) {
            composeButton.setVisibility(View.GONE);
        } else {
            composeButton.setOnTouchListener(activityRef.get());
        }

        tabLayout = findViewById(R.id.tabs);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        MAThemeUtil.INSTANCE.setTabLayoutColor(activityRef.get(), tabLayout);
        tabLayout.setVisibility(View.VISIBLE);

        viewPager = findViewById(R.id.viewpager);
        viewPager.setVisibility(View.VISIBLE);
        findViewById(R.id.feedFragmentContainer).setVisibility(View.GONE);

        // With four pages, a limit of 4 keeps every page's fragment attached while the user moves
        // between tabs.
        viewPager.setOffscreenPageLimit(4);

        filterLabelIds[0] = R.string.str_all_questions;
        filterLabelIds[1] = R.string.str_answered_questions;
        filterLabelIds[2] = R.string.str_unanswered_questions;
        filterLabelIds[3] = R.string.str_pinned_questions;
        // The adapter is built after the ids are filled in and holds the same array, so getCount
        // returns 4.
        final QuestionsPagerAdapter adapter = new QuestionsPagerAdapter(getSupportFragmentManager(), filterLabelIds);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new FilterPageChangeListener(this));
        // setupWithViewPager creates one tab per page and takes each tab's text from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        // For example, a saved position of 2 opens the unanswered questions page.
        viewPager.setCurrentItem(selectedFilterPosition);

        openScreenFromPendingIntent(getIntent());
    }

    /**
     * Customize Header Bar
     */
    protected void customizeHeaderBar() {
        // Clears the old icons and the tracked menu names, so repeated calls, such as the one
        // after a filter change, do not add duplicates.
        headerBar.removeAllActionViews();
        headerMenuItems.clear();
        headerBar.setActivityName(ConfigurationCache.QuestionLabel, activityRef.get(), false, false, true);
        if (headerBar.setWhatsNewIcon(activityRef.get(), Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount)) {
            headerMenuItems.add("Chat");
        }
        if (headerBar.showNotificationIcon(activityRef.get())) {
            headerMenuItems.add("NOTIFICATION");
        }
        // Universal menu items are added only while fewer than three icons are tracked and Solr
        // search is configured; with both Chat and NOTIFICATION shown the size is 2, so they are
        // still added.
        if (headerMenuItems.size() < 3 && ConfigurationCache.isSolrBaseSearch) {
            headerMenuItems.size();
            ArrayList<HeaderIconModel> icons = new ArrayList<>();
            HeaderIconUtility.INSTANCE.addUniversalMenuItems(headerMenuItems, icons, ConfigurationCache.InboxLabel, "feed", activityRef.get());
            HeaderIconUtility.INSTANCE.showMoreDialog(icons, headerBar, activityRef.get());
        }

    }

    /**
     * Applies a filter position chosen outside the popup; the same position returns with no work.
     * Otherwise it saves the position, hides the header progress loader, and refreshes and reloads
     * the fragment tagged "questions_feed_tag" when that fragment is a
     * BaseQuestionsFeedListFragment.
     */
    public void handleListFilterActions(int position) {
        if (selectedFilterPosition != position) {
            selectedFilterPosition = position;
            SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get(activityRef.get()); // to store the selected value in filter
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("QUESTION_SELECTED_POS", position);
            selectedFilterPosition = position;
            editor.commit();
            headerBar.hideProgressLoaderInUI();
            if (getSupportFragmentManager() != null) {
                Fragment currentFragment = getSupportFragmentManager().findFragmentByTag("questions_feed_tag");
                if (currentFragment != null && currentFragment instanceof BaseQuestionsFeedListFragment) {
                    BaseQuestionsFeedListFragment baseFeedFragment = (BaseQuestionsFeedListFragment) currentFragment;
                    baseFeedFragment.updateUI();
                    if (Cache.selectedFilterTeam.size() > 0) {
                        baseFeedFragment.lastRefresh = "";
                    }
                    baseFeedFragment.teamChangeRefresh();
                }
            }

        }
    }

    @Override
    public void isSearchUIEnable(boolean flag) {
        // Entering search removes any existing search fragment, puts a new one into
        // feedFragmentContainer and hides the tabs, pager, compose button, search toolbar and
        // bottom navigation; leaving search restores them.
        if (flag) {
            findViewById(R.id.feedFragmentContainer).setVisibility(View.VISIBLE);
            FragmentManager fragmentManager = getSupportFragmentManager();
            androidx.fragment.app.Fragment srcAMm = fragmentManager.findFragmentByTag("SearchCommonFragment");
            if (srcAMm != null) {
                fragmentManager.beginTransaction().remove(srcAMm).commit();
            }
            fragmentManager.beginTransaction().replace(R.id.feedFragmentContainer,
                    new SearchCommonFragment(),
                    "SearchCommonFragment").commit();
            tabLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            composeButton.setVisibility(View.GONE);
            findViewById(R.id.searchBarToolBar).setVisibility(View.GONE);
            findViewById(R.id.bottomNavigationFeed).setVisibility(View.GONE);
        } else {
            headerBar.hideSearchIcon();
            findViewById(R.id.feedFragmentContainer).setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);
            // The compose button comes back only when compose actions exist, the same rule
            // onCreate uses.
            if (!shareActions.isEmpty()) {
                composeButton.setVisibility(View.VISIBLE);
            }
            findViewById(R.id.bottomNavigationFeed).setVisibility(View.VISIBLE);
            findViewById(R.id.searchBarToolBar).setVisibility(View.VISIBLE);
        }
    }

    /**
     * On click actions
     */
    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        // The filter action builds a popup that lists the four filters with the current one marked
        // and anchors it to the header toolbar.
        if (id == R.id.feed_filter_action_layout) {
            // The width is based on the unanswered label, measured with a default Paint. The code
            // adds 60 and treats the sum as dp: a measured width of 100 gives 160, which dpToPx
            // then converts.
            int labelId = R.string.str_unanswered_questions;
            String text = getString(labelId);
            Paint paint = new Paint();
            float width = paint.measureText(text);
            int padding_in_dp = 60;
            int widthInDp = (int) width + padding_in_dp;
            final int popupWidth = UiUtility.dpToPx(activityRef.get(), widthInDp);
            final View layout = LayoutInflater.from(activityRef.get()).inflate(R.layout.pinned_filter_layout, null);
            // On API 21 and 22 the popup is created with its size and focusable flag in the
            // constructor; on other versions the content and width are set on a window built from
            // the context.
            if (Build.VERSION_CODES.LOLLIPOP == Build.VERSION.SDK_INT || 22 == Build.VERSION.SDK_INT) {
                filterPopup = new RelativePopupWindow(layout, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            } else {
                filterPopup = new RelativePopupWindow(activityRef.get());
                filterPopup.setContentView(layout);
                filterPopup.setWidth(popupWidth);
            }
            filterPopup.setOutsideTouchable(true);
            filterLabelIds[0] = R.string.str_all_questions;
            filterLabelIds[1] = R.string.str_answered_questions;
            filterLabelIds[2] = R.string.str_unanswered_questions;
            filterLabelIds[3] = R.string.str_pinned_questions;
            final MoreOptionsAdapter more_options_adapter = new MoreOptionsAdapter(activityRef.get(), filterLabelIds, R.color.list_item_text_selector);
            more_options_adapter.setSelPosition(selectedFilterPosition);
            final ListView more_option_list = layout.findViewById(R.id.more_option_list);
            more_option_list.setAdapter(more_options_adapter);
            // Row taps go to filterItemClickListener, which also dismisses this popup.
            more_option_list.setOnItemClickListener(filterItemClickListener);
            filterPopup.setOnDismissListener(new PopupDismissListener(this));
            filterPopup.setBackgroundDrawable(new ColorDrawable());
            filterPopup.showOnAnchor(headerBar.toolbar, 2, 0, false);
        } else if (id == R.id.rate_app_btn_id) {
            // Rate app marks the rater dialog as shown, then opens get_suite_uri plus this package
            // name through the overridden startActivity below.
            isActivityPerformed = true;
            SharedPreferences preferences = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("isAppRaterDlgShown", true);
            editor.commit();

            Intent rateAppIntent = new Intent("android.intent.action.VIEW",
                    Uri.parse(getString(R.string.get_suite_uri)
                            + getPackageName()));
            startActivity(rateAppIntent);
        } else if (id == R.id.remind_later_btn_id) {
            // Remind later only reschedules the rating prompt through
            // Utility.setAppRatingTriggerTime; the shown flag is left untouched.
            Utility.setAppRatingTriggerTime(activityRef.get(), 172800000L);
        } else if (id == R.id.no_thanks_btn_id) {
            // No thanks marks the rater dialog as shown and opens nothing.
            SharedPreferences preferences = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("isAppRaterDlgShown", true);
            editor.apply();
        } else if (id == R.id.image_action_btn) {
            // Opens ShareScreen with the ask-a-question string as its filter.
            Intent intent = new Intent(activityRef.get(), ShareScreen.class);
            intent.putExtra("FILTER_STRING", getString(R.string.str_ask_a_question));
            isActivityPerformed = true;
            startActivity(intent);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
       // The base handling always runs first. When the visible page is a
       // BaseQuestionsFeedListFragment, that fragment's response is returned in place of the base
       // response.
       MResponse tResponse =  super.cacheModified(transaction);
       if (getSupportFragmentManager() != null && adapter != null) {
           Fragment fragment = getCurrentFragment();
           if (fragment != null && fragment instanceof BaseQuestionsFeedListFragment) {
               return  ((BaseQuestionsFeedListFragment) fragment).cacheModified(transaction);
           }
       }
       return tResponse;
        }

    @Override
    public void exitApp() {
        // Clears last_logged_in, stops the auto-refresh thread, marks both feed refresh requests
        // as not sent, and finishes with RESULT_CANCELED.
        SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get(activityRef.get());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("last_logged_in", false);
        editor.commit();

        isActivityPerformed = true;
        stopAutoRefreshThread();
        Cache.refreshFeedsRequestNotSent = true;
        Cache.refreshUnreadFeedsRequestNotSent = true;
        setResult(RESULT_CANCELED);
        finish();
    }

    protected void expandTabLayout() {
        // Expands the app bar with animation so the tabs come back into view.
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appBar);
        appBarLayout.setExpanded(true, true);
    }

    @Override
    public void filterQuery(@NotNull String msg) {

        Fragment srcFrag = getSupportFragmentManager().findFragmentByTag("SearchCommonFragment");
        if (srcFrag != null) {
            // Only an empty or whitespace-only query does anything here: the search fragment shows
            // its recent searches again. Typed text is searched only through searchOnServer.
            if (msg.trim().isEmpty()) {
                ((SearchCommonFragment) srcFrag).attacheRecent();
            }
        }

    }

    public Fragment getCurrentFragment() {
        // FragmentPagerAdapter tags each page "android:switcher:<viewId>:<itemId>", and the item
        // id defaults to the position; the answered page, for example, ends in ":1". Returns null
        // before the pager exists or before that page's fragment has been created.
        if (viewPager != null) {
            return getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + viewPager.getCurrentItem());
        } else {
            return null;
        }
    }

    @NotNull
    @Override
    public String getHintText() {
        // Besides returning the hint, this writes the same text into filter_edit_text.
        String value = getString(R.string.str_search_in) + " " + ConfigurationCache.QuestionPluralName;
        TextView searchTextView = findViewById(R.id.filter_edit_text);
        searchTextView.setText(value);
        return value;
    }

    /**
     * Update UI if any notification comes
     */
    @Override
    public void handleUI(Message message) {
        // A message is forwarded only to a visible page that is added and is a
        // BaseQuestionsFeedListFragment; otherwise it is dropped here.
        if (getSupportFragmentManager() != null && adapter != null) {
            Fragment fragment = getCurrentFragment();
            if (fragment != null && fragment.isAdded() && fragment instanceof BaseQuestionsFeedListFragment) {
                ((BaseQuestionsFeedListFragment)fragment).handleUI(message);
            }
        }
    }

    /**
     * Handle UI in Parent class
     */
    public void handleUIinParent(Message message) {
        // Fragments call this to reach the base handling, because the handleUI override forwards
        // messages instead of calling super.
        super.handleUI(message);
    }

    @Override
    public void hideComposeBtn() {
        // Changes only the alpha, so the button keeps its place in the layout and still receives
        // touches.
        findViewById(R.id.compose_btn).setAlpha(0f);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back first closes an open drawer, a state of 8 or 4, and consumes the key. Otherwise,
        // unless the landing page is QUESTION, it resets the drawer selection and the active
        // screen to the saved landing page index, then finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            int drawerState = mMenuDrawer.getDrawerState();
            if (drawerState == 8 || drawerState == 4) {
                mMenuDrawer.closeMenu();
                return true;
            }
            if (!landingPage.equalsIgnoreCase("QUESTION")) {
                int pos_position = preferences.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
                MenuDrawer.setSelectedIndex(pos_position);
                Utility.setActiveScreenPosition(activityRef.get(), pos_position);
                isActivityPerformed = true;
            }
            finish();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            // Home calls exitApp only when showExitDialog returns false, and in both cases falls
            // through to the base key handling.
            if (!showExitDialog())
                exitApp();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called on Recycler View Long Press
     *
     * @param view     : Long pressed view
     * @param position :position
     */
    public void onLongRecyclerItem(View view, int position) {
        // Forwards the long press only to a BaseQuestionsFeedListFragment tagged
        // "questions_feed_tag", and only when adapter is set.
        if (getSupportFragmentManager() != null && adapter != null) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("questions_feed_tag");
            if (fragment != null && fragment instanceof BaseQuestionsFeedListFragment) {
                ((BaseQuestionsFeedListFragment) fragment).onLongRecyclerItem(view, position);
            }
        }
    }

    /**
     * Action on More click to popup other option
     */
    @Override
    public void onMoreClick() {
        String[] available_actions;

        // Passes true here, whereas onCreate passes false when it builds the list for the compose
        // button.
        available_actions = Utility.getAppsRelatedShareActions(activityRef.get(), "Questions", true);

        Utility.openComposeDialog(activityRef.get(), new ArrayList<String>(Arrays.asList(available_actions))).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Skipped when the activity reference or drawer is missing. Otherwise it records
        // last_active_screen as 1, closes an open drawer, and registers with the push service when
        // that service is running.
        if (activityRef.get() != null && mMenuDrawer != null) {
            PulsePreferencesUtility.INSTANCE.get(activityRef.get()).edit().putInt("last_active_screen", 1).apply();

            int drawerState = mMenuDrawer.getDrawerState();
            if (drawerState == 8 || drawerState == 4) {
                mMenuDrawer.closeMenu();
            }
            if (PushService.isRunning) {
                PushService ps = PushService.getPushService();
                if (ps != null) {
                    ps.setGotIMListener(activityRef.get());
                }
            }

        }
    }

    /**
     * Animates the compose button on touch and opens the compose dialog on release
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Always returns true, so the touch events are consumed. Down fades the button to 0.5 and
        // Cancel restores it to 1.0. Up opens the compose dialog only when startViewAnimation
        // returns the compose button id and search is not active.
        if (v.getId() == R.id.compose_btn) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.startAnimation(UiUtility.getAnimation(1.0f, 0.5f));
                    break;
                case MotionEvent.ACTION_UP:
                    if (ViewHelper.startViewAnimation(1.0f, 0.5f, v) == R.id.compose_btn
                            && !KUtility.INSTANCE.isSearchActive(headerBar)) {
                        Utility.openComposeDialog(activityRef.get(), shareActions).show();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    v.startAnimation(UiUtility.getAnimation(0.5f, 1.0f));
                    break;
                default:
                    break;
            }
        } else {
            super.onTouch(v, event);
        }
        return true;
    }

    /**
     * Method is used for implement Click recent item
     */
    @Override
    public void searchItem(@NotNull String msg) {
        // Clicking a recent item fills the search bar with its text and then follows the same path
        // as a typed search.
        if (headerBar != null) {
            headerBar.setSearchQuery(msg);
            searchOnServer(msg);
        }
    }

    @Override
    public void searchOnServer(@NotNull String msg) {
        // The query is saved to the recent hints and the keyboard hidden before the search;
        // without a search fragment the query is still saved but no search runs.
        RecentCache.INSTANCE.getRecentlySearchHints().add(msg);
        Utility.hideKeyboard(activityRef.get());
        Fragment srcFrag = getSupportFragmentManager().findFragmentByTag("SearchCommonFragment");
        if (srcFrag != null) {
            ((SearchCommonFragment) srcFrag).doFilter(msg);
        }
    }

    @Override
    public void showComposeBtn() {
        findViewById(R.id.compose_btn).setAlpha(1);
    }

    @Override
    public void startActivity(Intent intent) {
        // VIEW intents whose browser application id extra equals this app's package are first
        // offered to LinkifyWithMangoApps. When it handles them nothing more is launched; any
        // other intent is launched only while activityRef still holds the activity.
        String action = intent.getAction();
        boolean result = false;
        if (TextUtils.equals(action, "android.intent.action.VIEW")) {
            String referrer = intent.getStringExtra("com.android.browser.application_id");
            if (TextUtils.equals(getApplicationContext().getPackageName(), referrer)) {
                LinkifyWithMangoApps linkifyWithMangoApps = new LinkifyWithMangoApps(activityRef.get(), intent);
                // if true then open inside activity else go on with startActivity
                result = linkifyWithMangoApps.handleLinkifyText();
                if (result) {
                    isActivityPerformed = true;
                }
            }
        }
        if (!result && activityRef.get() != null) {
            super.startActivity(intent);
        }
    }

    /**
     * Update Counts
     */
    @Override
    public void updateCounts() {
        // Posts a message to mHandler, so the counts are updated later through the handler rather
        // than inline.
        Message msg = mHandler.obtainMessage(2, -133, -133);
        mHandler.sendMessage(msg);
    }

    @Override
    public void updateWhatsNewChats() {

    }

    /**
     * Makes one page per label id; each page is a new QuestionsFeedListViewFragment given its
     * filter index.
     */
    class QuestionsPagerAdapter extends FragmentPagerAdapter {

        private int[] titleIds;

        QuestionsPagerAdapter(final FragmentManager fm, final int[] titleIdList) {
            // Only the visible page is moved to the resumed state; the other attached pages stay
            // started.
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.titleIds = titleIdList;
        }

        @Override
        public int getCount() {
            return this.titleIds.length;
        }

        @Override
        public Fragment getItem(int position) {
            QuestionsFeedListViewFragment questionsFeedListViewFragment = new QuestionsFeedListViewFragment();
            questionsFeedListViewFragment.selectedFilterPosition = position;
            return questionsFeedListViewFragment;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(final int position) {
            // Each label is formatted with an empty argument; an id that matches none of the four
            // labels gives an empty title.
            String title = "";
            if (titleIds[position] == R.string.str_all_questions) {
                title = String.format(QuestionsActivity.this.getResources()
                        .getString(R.string.str_all_questions), "");
            } else if (titleIds[position] == R.string.str_answered_questions) {
                title = String.format(QuestionsActivity.this.getResources()
                        .getString(R.string.str_answered_questions), "");
            } else if (titleIds[position] == R.string.str_unanswered_questions) {
                title = String.format(QuestionsActivity.this.getResources()
                        .getString(R.string.str_unanswered_questions), "");
            } else if (titleIds[position] == R.string.str_pinned_questions) {
                title = String.format(QuestionsActivity.this.getResources()
                        .getString(R.string.str_pinned_questions), "");
            }
            return title;
        }
    }

}
