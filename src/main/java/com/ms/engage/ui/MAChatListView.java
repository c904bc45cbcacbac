/*
 * Runs the chat list screen: a pager of one or two list fragments, a header toolbar, an optional
 * search bar, a compose button, and a container that can swap in a search fragment. Two
 * server-version flags, read at the start of onCreate, decide which pages, tabs and header icons
 * appear. Push, IM, conversation and presence callbacks mostly post messages to mHandler, while
 * handleUI and cacheModified route work to whichever page getCurrentFragment finds. A static weak
 * reference to the newest instance serves as the context and listener in registration calls.
 * callOnResume registers the listeners; onPause and onStop drop some of them again.
 */
package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.RecentCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IGotColleagueDetailsNotifier;
import com.ms.engage.callback.IGotConversationDetailsListener;
import com.ms.engage.callback.IGotConversationsListener;
import com.ms.engage.callback.IGotPresenceListener;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.callback.OnHeaderItemClickListener;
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
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.NonSwipeableViewPager;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.menudrawer.MenuDrawer;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMember;
import ms.imfusion.model.MModel;

import org.jetbrains.annotations.NotNull;

/**
 * The activity is its own listener for many callback interfaces; each callback either posts a
 * message to mHandler or passes the call to the currently shown fragment.
 */
@SuppressLint("InflateParams,ApplySharedPref")
public class MAChatListView extends EngageBaseActivity implements AdapterView.OnItemClickListener, IPushNotifier,
        IGotConversationsListener, IGotConversationDetailsListener, IUpdateFeedCountListener,
        IGotPresenceListener, IGotColleagueDetailsNotifier, OnHeaderItemClickListener, OnComposeActionTouch, SearchBarListener, RecentItemClick {

    protected static final int UNREAD = 0;
    protected static final int SHOW_ALL = 1;

    /**
     * Set at the start of onCreate to the newest instance. It is static, so all instances share
     * it, and weak, so it does not keep a finished activity in memory. Nearly every context and
     * listener argument below is activityRef.get(), which yields null once the referent has been
     * collected.
     */
    private static WeakReference<MAChatListView> activityRef;
    /**
     * From Utility.isServerVersion15_5. When isServer160 is false, this flag selects the my-chats
     * and notifications page pair instead of the all and unread pair.
     */
    boolean isServer155 = false;
    public boolean forceRefresh = false;
    /**
     * Set true once isSearchUIEnable(true) has placed the search fragment in fragment_container.
     * onActivityResult reads it to send results to that fragment, and clears it after delivery.
     */
    public boolean isSearchFragmentShown = false;
    private boolean responseSuccessful;
    View composeButton = null;
    protected PopupWindow moreOptionsPopup;
    /**
     * Share actions loaded in onCreate. When the list is empty the compose button stays hidden,
     * both at start and when the search UI is closed.
     */
    private ArrayList<String> composeActions;
    private TabLayout tabLayout;
    private NonSwipeableViewPager viewPager;
    private ChatPagerAdapter pagerAdapter;
    /**
     * When true, the pager holds a single MANewChatListFragment. The tabs and search bar are
     * hidden, and the header gains a filter icon that toggles unreadCheck.
     */
    private boolean isServer160 = false;
    /**
     * Unread-only filter state. onCreate loads it from the 'unread_chat_filter' preference, and
     * the header filter icon flips it. toggleFilterIcon styles the title and icon from it.
     */
    public boolean unreadCheck = false;
    /**
     * Names of the header items added during onCreate. Its size decides whether universal menu
     * items are added: they are added only while it holds fewer than 4.
     */
    ArrayList<String> headerMenuItems = new ArrayList<>();
    public int currentHeader;
    public MAToolBar headerBar;
    /**
     * Assigned only when isServer160 is false, so it stays null in the single-page layout.
     */
    public TextView filterEditText;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Conversation rows carry their MConversation in the view tag, and it is passed on to open
        // the compose screen for that conversation.
        if (id == R.id.conv_container || id == R.id.smContentView || id == R.id.swipe_menu_layout) {
            this.isActivityPerformed = true;
            showComposeScreen((MConversation) v.getTag());
        } else if (id == R.id.activity_title_logo || id == R.id.app_header_logo) {

            // Before the drawer toggles, the keyboard is hidden from the filter field of whichever
            // list fragment is showing. MANewChatListFragment is checked first because it has its
            // own field, separate from the base fragment type.
            Fragment currentFragment = getCurrentFragment();
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (currentFragment instanceof MANewChatListFragment) {
                if (currentFragment != null && inputMethodManager != null && ((MANewChatListFragment) currentFragment).messangerFilterEdittext != null) {
                    inputMethodManager.hideSoftInputFromWindow(((MANewChatListFragment) currentFragment).messangerFilterEdittext.getWindowToken(), 0);
                }
            } else {
                if (currentFragment instanceof MAChatListBaseFragment && currentFragment != null && inputMethodManager != null && ((MAChatListBaseFragment) currentFragment).messangerFilterEdittext != null) {
                    inputMethodManager.hideSoftInputFromWindow(((MAChatListBaseFragment) currentFragment).messangerFilterEdittext.getWindowToken(), 0);
                }
            }

            // The drawer only exists when the base activity created one, so a null drawer makes
            // the logo tap do nothing beyond hiding the keyboard.
            if (this.mMenuDrawer != null) {
                this.isActivityPerformed = true;
                this.mMenuDrawer.toggleMenu();
            }
        } else if (id == R.id.mute_chat_layout) {
            // Mute taps are handled by the base list fragment; other page types ignore them.
            Fragment currentFragment = getCurrentFragment();
            if (currentFragment instanceof MAChatListBaseFragment) {
                ((MAChatListBaseFragment) currentFragment).onClick(v);
            }
        } else if (id == R.id.image_action_btn) {
            // The header action button's tag holds the drawable id it was registered with in
            // addChatFilterIcon, so only the filter icon passes this check.
            if ((Integer) v.getTag() == R.drawable.feed_filter) {

                SharedPreferences.Editor editor = getSharedPreferences(Constants.PULSE_PREF, MODE_PRIVATE).edit();
                Fragment currentFragment = getCurrentFragment();
                // Only MANewChatListFragment, the single-page layout, responds. The new state is
                // written with commit, so it is saved before toggleFilterIcon restyles the title
                // and icon, and the next onCreate restores it.
                if (currentFragment instanceof MANewChatListFragment) {
                    unreadCheck = !unreadCheck;
                    final MANewChatListFragment maNewChatListFragment = (MANewChatListFragment) currentFragment;
                    if (unreadCheck) {
                        maNewChatListFragment.setUnreadChatList();
                    } else {
                        maNewChatListFragment.setALlChatList();
                    }
                    editor.putBoolean("unread_chat_filter", unreadCheck);
                    editor.commit();
                    toggleFilterIcon();
                }
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * Registers this activity as push notifier, IM listener, conversation listeners and feed count
     * listener. Before registering, it refreshes only when the network is up, the push service
     * exists, the 'isReconnect' preference is true and the header exists. onPause removes the
     * conversation and IM listeners, and onStop removes the push notifier.
     */
    private void callOnResume() {
        if (Utility.isNetworkAvailable(activityRef.get())) {
            boolean mConnectionStatus = getSharedPreferences(Constants.PULSE_PREF, MODE_PRIVATE)
                    .getBoolean("isReconnect", false);
            Log.d("MAChatListView", "healthCheckOnPushListener() : isReconnect :: " + mConnectionStatus);
            // The refresh also restyles the filter icon first, so the title matches unreadCheck
            // before the lists reload.
            if ((PushService.getPushService() != null) && mConnectionStatus && Utility.isNetworkAvailable(activityRef.get())) {
                if (headerBar != null) {
                    toggleFilterIcon();
                    refresh();
                }
            }
        }
        if (PushService.getPushService() != null) {
            PushService.getPushService().registerPushNotifier(activityRef.get());
            PushService.getPushService().setGotIMListener(activityRef.get());
        }
        Cache.registerGotConversationsListener(activityRef.get());
        Cache.registerGotConversationDetailsListener(activityRef.get());
        registerFeedCountListener(activityRef.get());
    }

    /**
     * Opens MAComposeScreen for result with request code 1001. The extras depend on objectType: 0
     * is cast to EngageUser, 1 to MConversation, and null opens the screen with only the two false
     * flags. Any other objectType starts nothing.
     */
    void showComposeScreen(MModel conversationEnv) {
        Log.d("MAChatListView", "showComposeScreen() : BEGIN");
        Log.d("MAChatListView", "showComposeScreen() : conversationEnv " + conversationEnv);
        // This flag is set before the null check, so it is set even when the method returns early.
        this.isActivityPerformed = true;
        if (activityRef.get() == null)
            return;

        Context lContext = activityRef.get();
        Intent lIntent = new Intent(lContext, MAComposeScreen.class);
        lIntent.putExtra("isNewConversation", false);
        lIntent.putExtra("fromInfo", false);
        if (conversationEnv != null) {
            // Passes the user id and their conversation id. SCROLL_TO_END is added only when the
            // master cache holds that conversation and it is not stale.
            if (conversationEnv.objectType == 0) {
                EngageUser colleague = (EngageUser) conversationEnv;
                lIntent.putExtra("colleague_felix_id", colleague.id);
                lIntent.putExtra("conv_id", colleague.conversationId);
                MConversation conversation = MAConversationCache.getInstance().getConversationFromMaster(colleague.conversationId);
                if (conversation != null && !conversation.isDataStale) {
                    lIntent.putExtra("SCROLL_TO_END", true);
                }
                startActivityForResult(lIntent, 1001);
            } else if (conversationEnv.objectType == 1) {
                MConversation conversation = (MConversation) conversationEnv;
                lIntent.putExtra("conv_id", conversation.id);
                EngageUser colleague = null;

                // For one-to-one conversations, the colleague is the first member whose user id
                // differs from Engage.myUser. Group conversations, or a null myUser, leave
                // colleague null, so no colleague id is sent.
                if (!conversation.isGroup) {
                    for (int j = 0; j < conversation.members.size(); j++) {
                        MMember member = conversation.members.get(j);
                        if (member != null && member.user != null) {
                            if (member.user.id != null && Engage.myUser != null && !member.user.id.equals(Engage.myUser.id)) {
                                colleague = (EngageUser) member.user;
                                break;
                            }
                        }
                    }
                }
                // Here staleness is read from the conversation itself; there is no lookup in the
                // master cache as in the user branch.
                if (!conversation.isDataStale) {
                    lIntent.putExtra("SCROLL_TO_END", true);
                }

                if (colleague != null) {
                    lIntent.putExtra("colleague_felix_id", colleague.id);
                }

                startActivityForResult(lIntent, 1001);
            }
        } else {
            startActivityForResult(lIntent, 1001);
        }

        Log.d("MAChatListView", "showComposeScreen() : END");
    }

    /**
     * Handles a push payload map. A 'msgSubType' of UUP triggers a refresh first. After that,
     * either a 'code' in the listed set posts its 'text', or an integer 'pushType' is dispatched;
     * the code branch takes precedence over pushType. One payload can therefore cause both a
     * refresh and a coded message.
     */
    @Override
    public void gotPush(HashMap hm) {
        // A null or empty map is ignored.
        if (hm == null || hm.size() <= 0)
            return;
        Log.d("MAChatListView", "gotPush hm :: " + hm);
        Message lMessage;

        if (hm.containsKey("msgSubType")) {
            String msgSubType = (String) hm.get("msgSubType");
            if (msgSubType.equalsIgnoreCase("UUP")) {
                sendRefreshMessage();
            }
        }

        if (hm.containsKey("code")) {
            String pushMsg = (String) hm.get("code");
            if (pushMsg.equals("MSSUB_001") || pushMsg.equals("MSSUB_002") || pushMsg.equals("ERR_001") || pushMsg.equals("ERR_002")) {
                String pushText = (String) hm.get("text");
                // Posts with what -1, arg1 and arg2 of 1, and the push text as obj. handleUI
                // passes any arg1 other than 682 or 683 on to the current list fragment.
                lMessage = mHandler.obtainMessage(-1, 1, 1, pushText);
                mHandler.sendMessage(lMessage);
            }
        } else if (hm.containsKey("pushType")) {
            // The value must be an Integer. Unlisted types fall out of the switch without any
            // effect.
            int pushType = (Integer) hm.get("pushType");

            switch (pushType) {
                case 1:
                case 3:
                case 5:
                    updateNotificationList(pushType);

                    break;
                // Cancels the notification posted under the dynamic_dashboard layout id. There is
                // no break, so the code falls through into the refresh shared with types 9 and 10.
                case 7:

                    NotificationManager lNotificationMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    lNotificationMgr.cancel(R.layout.dynamic_dashboard);
                case 9:
                case 10:
                    sendRefreshMessage();
                    break;
                // Handled the same way as a colleague details update: a message with code -166.
                case 8:
                    PulsePreferencesUtility.INSTANCE.get(activityRef.get());
                    gotColleagueDetails();
                    break;

                // Clears the 'isReconnect' key with a synchronous commit, then posts what 2 with
                // arg1 and arg2 of -1.
                case -1:
                    Log.d("MAChatListView", "gotPush() : responseSuccessful " + responseSuccessful);
                    responseSuccessful = true;

                    SharedPreferences sprefs = PulsePreferencesUtility.INSTANCE.get(activityRef.get());
                    SharedPreferences.Editor editor = sprefs.edit();

                    int presenceRequest = sprefs.getString("self_presence", "Offline").equalsIgnoreCase("Busy") ? 4 : 3;
                    Log.d("MAChatListView", "gotPush() : presenceRequest " + presenceRequest);

                    editor.putBoolean("isReconnect", false);
                    editor.commit();

                    lMessage = mHandler.obtainMessage(2, -1, -1);
                    mHandler.sendMessage(lMessage);
                    responseSuccessful = false;
                    break;
                // Count updates for this type apply only while the new-chat notification flag is
                // set.
                case 16:
                    if (ConfigurationCache.isNewChatNotification)
                        updateCounts();
                    break;
            }
        }
    }

    /**
     * Switches between the search fragment in fragment_container and the normal tabbed list.
     * Enabling replaces the container with a new SearchChatFragment. commitAllowingStateLoss lets
     * this run even after the activity state is saved. The commit runs later, so the new fragment
     * usually has no view yet, and setDataList runs only if it already has one.
     */
    @Override
    public void isSearchUIEnable(boolean isEnable) {
        if(isEnable) {
            FragmentManager fragmentManager = this.getSupportFragmentManager();
            if (fragmentManager != null) {
                SearchChatFragment searchChatFragment = new SearchChatFragment();
                fragmentManager.beginTransaction().replace(R.id.fragment_container, searchChatFragment, "SearchChatFragment").commitAllowingStateLoss();
                if (searchChatFragment.getView() != null) {
                    searchChatFragment.setDataList();
                }
                isSearchFragmentShown = true;
            }
            findViewById(R.id.bottomNavigation).setVisibility(View.GONE);
            hideComposeBtn();
            findViewById(R.id.tabs).setVisibility(View.GONE);
            findViewById(R.id.viewpager).setVisibility(View.GONE);
            findViewById(R.id.searchBar).setVisibility(View.GONE);
            findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);
        }else{
            // Disabling restores the list views and shows compose only when actions exist. The
            // search fragment stays in the hidden container.
            findViewById(R.id.bottomNavigation).setVisibility(View.VISIBLE);
            if (!composeActions.isEmpty()) {
                showComposeBtn();
            }
            findViewById(R.id.tabs).setVisibility(View.VISIBLE);
            findViewById(R.id.viewpager).setVisibility(View.VISIBLE);
            findViewById(R.id.searchBar).setVisibility(View.VISIBLE);
            findViewById(R.id.fragment_container).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("MAChatListView", "onCreate() BEGIN");
        super.onCreate(savedInstanceState);

        // This must come first: every later step, and the server-version checks, use
        // activityRef.get() as the context.
        activityRef = new WeakReference<>(this);
        // Both flags must be set before ChatPagerAdapter is created, because the adapter's
        // getCount, getItem and getPageTitle read them.
        isServer155 = Utility.isServerVersion15_5(activityRef.get());
        isServer160 = Utility.isServerVersion16_0(activityRef.get());

        Intent intent = getIntent();
        String action = intent.getAction();

        // Launcher shortcut creation. If 'last_logged_in' is true (the default), the user is sent
        // to LoginView. Otherwise an install-shortcut intent is returned as the result; it points
        // at CreateChatShortcuts with the LAUNCH_CHATS action. Either way the activity finishes
        // and onCreate returns before any layout is set.
        if (Intent.ACTION_CREATE_SHORTCUT.equals(action)) {

            SharedPreferences sprefs = PulsePreferencesUtility.INSTANCE.get(activityRef.get());
            if (sprefs.getBoolean("last_logged_in", true)) {
                Intent loginIntent = new Intent(getApplicationContext(), LoginView.class);
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                startActivity(loginIntent);
                finish();
            } else {
                Intent shortcutIntent = new Intent();
                shortcutIntent.setClassName(MAChatListView.this, "com.ms.engage.ui.CreateChatShortcuts");
                shortcutIntent.putExtra("com.ms.engage.ui.CreateChatShortcuts", "Mangoapps Provided This Shortcut");
                shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shortcutIntent.setAction("com.ms.engage.action.LAUNCH_CHATS");
                shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                Intent installIntent = new Intent();
                installIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                installIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.chat_display_name));
                Parcelable iconResource = Intent.ShortcutIconResource.fromContext(MAChatListView.this,
                        R.drawable.appicon);
                installIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
                installIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                MAChatListView.this.setResult(RESULT_OK, installIntent);
                finish();
            }
            return;
        } else if ("com.ms.engage.action.LAUNCH_CHATS".equals(action)) {
            SharedPreferences sprefs = PulsePreferencesUtility.INSTANCE.get(activityRef.get());
            if (sprefs.getBoolean("last_logged_in", true)) {
                Intent lIntent = new Intent(getApplicationContext(), LoginView.class);
                lIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                startActivity(lIntent);
                finish();
                return;
            }
        }

        // Any intent with extras goes through the pending-intent handling before the layout is
        // built.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            openScreenFromPendingIntent(intent);
        }

        Log.d("MAChatListView", "callOnCreate() : BEGIN ");

        // The content layout is installed through the base drawer setup. Every findViewById call
        // below depends on it.
        super.setMenuDrawer(R.layout.chat_main_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.headerBar);
        this.headerBar = new MAToolBar(activityRef.get(), toolbar);

        Log.d("MAChatListView", "callOnCreate() : END ");

        // Resets the static inbox request markers to -1; onServiceStartCompleted does the same.
        forceRefresh = true;
        Cache.inboxRequestResponse = -1;
        Cache.unreadInboxRequestResponse = -1;
        tabLayout = (TabLayout) findViewById(R.id.tabs);

        if (isServer160) {
            tabLayout.setVisibility(View.GONE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
            MAThemeUtil.INSTANCE.setTabLayoutColor(activityRef.get(), tabLayout);
        }

        viewPager = findViewById(R.id.viewpager);
        viewPager.setVisibility(View.VISIBLE);
        // The pager has at most 2 pages, so a limit of 4 keeps every page fragment alive while the
        // user switches tabs.
        viewPager.setOffscreenPageLimit(4);
        pagerAdapter = new ChatPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ChatPageChangeListener(this));
        // Tab titles come from the adapter's getPageTitle once the pager is linked.
        tabLayout.setupWithViewPager(viewPager);

        if (!isServer160) {
            // The 'landing_tab_pos' extra picks the tab. For example, 1 under isServer155 selects
            // the notifications page and clears the new-chat flag before the badges are drawn, so
            // no 'new' label appears. saveMessengerFilter then stores 1 as unread-only, as it does
            // for any nonzero index.
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("landing_tab_pos")) {
                int currentItem = getIntent().getIntExtra("landing_tab_pos", 0);
                viewPager.setCurrentItem(currentItem);
                if (isServer155 && currentItem == 1)
                    ConfigurationCache.isNewChatNotification = false;
                updateTabUnreadBadges(currentItem);
                saveMessengerFilter(currentItem);
            } else {
                // Without the extra, the stored filter label decides the tab: a label equal to the
                // 'all' string selects page 0, and any other label selects page 1.
                String messengerFilter = PulsePreferencesUtility.INSTANCE.get(activityRef.get())
                        .getString("messenger_filter", getResources().getString(R.string.all));
                if (messengerFilter != null) {
                    if (messengerFilter.equalsIgnoreCase(getString(R.string.all))) {
                        viewPager.setCurrentItem(0);
                        updateTabUnreadBadges(0);
                    } else {
                        viewPager.setCurrentItem(1);
                        updateTabUnreadBadges(1);
                    }
                }
            }
        }

        SharedPreferences sPreferences = PulsePreferencesUtility.INSTANCE.get(activityRef.get());
        // Loaded before the header setup because addChatFilterIcon calls toggleFilterIcon, which
        // styles the icon and title from this value.
        unreadCheck = sPreferences.getBoolean("unread_chat_filter", false);

        if (this.headerBar == null && activityRef.get() != null) {
            Toolbar headerToolbar = findViewById(R.id.headerBar);
            if (headerToolbar != null)
                this.headerBar = new MAToolBar(activityRef.get(), headerToolbar);
        }
        // Header setup is skipped when no toolbar could be found
        if (this.headerBar != null) {
            // Clears earlier action views so the icons added below are not duplicated.
            this.headerBar.removeAllActionViews();
            this.headerBar.setActivityName(ConfigurationCache.ChatLabel, activityRef.get(), false, false, true);
            addChatFilterIcon();
            headerMenuItems.add("Chat");
            // The notification icon and universal items are added only when the screen was opened
            // from side navigation or the chat module is enabled. For example, with isServer160
            // the list holds Chat and FILTER, and the notification icon makes 3, which is still
            // below 4, so universal items are added when isSolrBaseSearch is set.
            if ((getIntent() != null && getIntent().hasExtra("from_side_navigation")) || KUtility.INSTANCE.isChatModuleEnable()) {
                if (this.headerBar.showNotificationIcon(activityRef.get())) {
                    headerMenuItems.add("NOTIFICATION");
                }
                if (headerMenuItems.size() < (4) && ConfigurationCache.isSolrBaseSearch) {
                    ArrayList<HeaderIconModel> mList = new ArrayList<>();
                    HeaderIconUtility.INSTANCE.addUniversalMenuItems(headerMenuItems, mList, "", "", activityRef.get());
                    HeaderIconUtility.INSTANCE.showMoreDialog(mList, headerBar, activityRef.get());
                }
            }
        }
        composeButton = MAChatListView.this.findViewById(R.id.compose_btn);
        findViewById(R.id.messenger_filter_layout).setVisibility(View.GONE);

        // In the single-page layout the search bar is hidden. Otherwise, tapping its field goes to
        // SearchClickListener instead of typing in place.
        if (isServer160) {
            findViewById(R.id.searchBar).setVisibility(View.GONE);
        } else {
            findViewById(R.id.searchBar).setVisibility(View.VISIBLE);
            LinearLayout searchBarLayout = findViewById(R.id.common_search_box_layout);
            filterEditText = searchBarLayout.findViewById(R.id.filter_edit_text);
            headerBar.setSearchBar(activityRef.get());
            MAThemeUtil.INSTANCE.setViewThemeDarkBackground(findViewById(R.id.searchBar));
            MAThemeUtil.INSTANCE.setSearchBtnTheme(findViewById(R.id.searchContainer));
            filterEditText.setOnClickListener(new SearchClickListener(MAChatListView.this));
        }

        // The false flag here gives the compose button's action list; onMoreClick asks for the
        // list with true.
        final String[] stringArray = Utility.getAppsRelatedShareActions(activityRef.get(), "MangoTalk", false);
        composeActions = new ArrayList<>(Arrays.asList(stringArray));


        // With no actions the button is hidden. Otherwise it is themed, and its touches go to this
        // activity's onTouch.
        if (composeActions.isEmpty()) {
            composeButton.setVisibility(View.GONE);
        } else {
            if (composeButton != null) {
                composeButton.setVisibility(View.VISIBLE);
                Utility.setComposeBtnColor(activityRef.get(), composeButton);
                composeButton.setOnTouchListener(activityRef.get());
            }
        }
        Log.d("MAChatListView", "onCreate() END");
    }

    /**
     * Turns off the support action bar's show/hide animation by reflection on
     * setShowHideAnimationEnabled, ignoring any failure, then shows the framework action bar.
     * Nothing happens when getActionBar() returns null.
     */
    public void showActionBar() {
        if (getActionBar() != null) {

            try {
                if (getSupportActionBar() != null) {
                    Method method = getSupportActionBar().getClass().getDeclaredMethod("setShowHideAnimationEnabled", boolean.class);
                    method.invoke(getSupportActionBar(), false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            getActionBar().show();
        }
    }

    /**
     * A bare what 2 with default args of 0, used as a general refresh request.
     */
    private void sendRefreshMessage() {
        Message lMessage = mHandler.obtainMessage(2);
        mHandler.sendMessage(lMessage);
    }

    /**
     * Gives each tab a custom view with its title, an unread badge, and selected or default text
     * colour. Existing custom views are reused, so repeat calls only update the text and
     * visibility. With one page (isServer160) nothing is drawn.
     */
    final void updateTabUnreadBadges(int selectedIndex) {
        if (pagerAdapter.getCount() > 1) {
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                //Initialize the tab layout
                View singleTabLayout = LayoutInflater.from(activityRef.get()).inflate(R.layout.main_tabs_layout_single_tab, null);
                if (tabLayout.getTabAt(i).getCustomView() != null) {
                    singleTabLayout = tabLayout.getTabAt(i).getCustomView();
                }

                //Get the tab textview reference
                TextView tabLabel = singleTabLayout.findViewById(R.id.tabLabel);
                //Get the unread count badge reference
                final TextView updateCountIcon = singleTabLayout.findViewById(R.id.updateCountIcon);
                //Set the tab name
                tabLabel.setText(pagerAdapter.getPageTitle(i));
                // Under isServer155, tab 1 shows the 'new' label while isNewChatNotification is
                // set. Other tabs show the unread count, capped: 999 displays '999', and 1000
                // displays the 999-plus string.
                if (isServer155) {
                    MAThemeUtil.INSTANCE.setUnreadCountColor(activityRef.get(), updateCountIcon);
                    if (i == 1) {
                        if (ConfigurationCache.isNewChatNotification == true) {
                            updateCountIcon.setText(activityRef.get().getString(R.string.str_new));
                            updateCountIcon.setVisibility(View.VISIBLE);
                        } else {
                            updateCountIcon.setVisibility(View.GONE);
                        }
                    } else {
                        if (MAConversationCache.convUnreadCount == 0) {
                            updateCountIcon.setVisibility(View.GONE);
                        } else {
                            Object countLabel;
                            updateCountIcon.setVisibility(View.VISIBLE);
                            if (MAConversationCache.convUnreadCount <= 999) {
                                countLabel = MAConversationCache.convUnreadCount;
                            } else {
                                countLabel = getString(R.string.str_999_plus);
                            }
                            updateCountIcon.setText(String.valueOf(countLabel));
                        }
                    }
                } else {
                    // Otherwise the badge layout shows only when the count is nonzero. The count
                    // text is visible only on tab 1 and only when no team filter is selected. For
                    // example, with 5 unread, the badge layout is visible on tab 0 but its count
                    // is hidden there.
                    if (MAConversationCache.convUnreadCount == 0) {
                        singleTabLayout.findViewById(R.id.updateCountIcon_layout).setVisibility(View.GONE);
                    } else {
                        singleTabLayout.findViewById(R.id.updateCountIcon_layout).setVisibility(View.VISIBLE);
                        MAThemeUtil.INSTANCE.setUnreadCountColor(activityRef.get(), updateCountIcon);
                        //just a check if filter applied, then unread badge turned off
                        if (Cache.selectedFilterTeam.size() == 0) {
                            updateCountIcon.setVisibility(View.VISIBLE);
                        } else {
                            updateCountIcon.setVisibility(View.GONE);
                        }
                        if (i != 1) {
                            updateCountIcon.setVisibility(View.GONE);
                        } else {
                            Object countLabel;
                            if (MAConversationCache.convUnreadCount <= 999) {
                                countLabel = MAConversationCache.convUnreadCount;
                            } else {
                                countLabel = getString(R.string.str_999_plus);
                            }
                            updateCountIcon.setText(String.valueOf(countLabel));
                        }
                    }
                }
                //Change the colour of the textview depending on the state
                tabLabel.setTextColor(ContextCompat.getColor(activityRef.get(), (i == selectedIndex) ? R.color.selected_tab_text_color : R.color.default_tab_text_color));
                // Setting the same view again is harmless; for a new view this attaches it to the
                // tab.
                tabLayout.getTabAt(i).setCustomView(singleTabLayout);
            }
        }
    }

    /**
     * Index 0 stores the 'all' label and any other index stores the unread-only label. commit
     * writes it at once, so the next onCreate can reopen the same tab.
     */
    final void saveMessengerFilter(int index) {

        SharedPreferences.Editor editor = getSharedPreferences(Constants.PULSE_PREF, MODE_PRIVATE).edit();
        if (index == 0) {
            editor.putString("messenger_filter", getResources().getString(R.string.all));
        } else {
            editor.putString("messenger_filter", getResources().getString(R.string.str_unread_only));
        }
        editor.commit();
    }

    /**
     * Finds the visible page by the tag FragmentPagerAdapter gives it: 'android:switcher:' plus
     * the pager id plus ':' plus the position. It returns null before the pager exists or before
     * that page's fragment is added. Under isServer155, page 1 is returned without a cast because
     * it holds the notifications fragment.
     */
    final Fragment getCurrentFragment() {
        if (viewPager != null) {

            if (isServer160) {

                return (MANewChatListFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + viewPager.getCurrentItem());
            }
            if (isServer155) {
                if (viewPager.getCurrentItem() == 0)
                    return (MANewChatListFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + viewPager.getCurrentItem());
                else
                    return getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + viewPager.getCurrentItem());
            } else
                return (MAChatListBaseFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + viewPager.getCurrentItem());
        } else {
            return null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * When the push service is not running yet, registration waits until onServiceStartCompleted
     * calls callOnResume.
     */
    @Override
    protected void onResume() {
        Log.d("MAChatListView", "onResume() BEGIN");
        super.onResume();

        if (PushService.getPushService() != null) {
            callOnResume();
        }
        Log.d("MAChatListView", "onResume() END");
    }

    @Override
    protected void onDestroy() {
        Log.d("MAChatListView", "onDestroy() BEGIN");
        super.onDestroy();
        Log.d("MAChatListView", "onDestroy() END");
    }

    /**
     * Resets the inbox markers and registers the listeners once the service is up. The push
     * registration after callOnResume repeats what callOnResume already did when the service
     * exists.
     */
    @Override
    public void onServiceStartCompleted() {
        Log.d("MAChatListView", "onServiceStartCompleted() : BEGIN ");
        super.onServiceStartCompleted();

        Log.d("MAChatListView", "onServiceStartCompleted()" + Cache.inboxRequestResponse);

        Cache.inboxRequestResponse = -1;
        Cache.unreadInboxRequestResponse = -1;

        callOnResume();
        Log.d("MAChatListView", "onServiceStartCompleted()" + Cache.inboxRequestResponse);
        Log.d("MAChatListView", "onServiceStartCompleted() : END ");
        if (PushService.getPushService() != null) {
            PushService.getPushService().registerPushNotifier(activityRef.get());
            PushService.getPushService().setGotIMListener(activityRef.get());
        }
    }

    @Override
    protected void onStart() {
        Log.d("MAChatListView", "onStart() BEGIN");
        super.onStart();
        Log.d("MAChatListView", "onStart() END");
    }

    /**
     * Drops the push notifier here rather than in onPause, so push payloads still arrive while the
     * activity is only paused.
     */
    @Override
    protected void onStop() {
        Log.d("MAChatListView", "onStop() BEGIN");
        super.onStop();

        if (PushService.getPushService() != null)
            PushService.getPushService().unRegisterPushNotifier(activityRef.get());
        Log.d("MAChatListView", "onStop() END");
    }

    /**
     * Conversation and IM listeners are dropped as soon as the screen leaves the foreground;
     * callOnResume adds them back.
     */
    @Override
    protected void onPause() {
        Log.d("MAChatListView", "onPause() BEGIN");
        super.onPause();

        Cache.unregisterGotConversationDetailsListener();
        Cache.unregisterGotConversationsListener();

        if (PushService.getPushService() != null)
            PushService.getPushService().setGotIMListener(null);
        Log.d("MAChatListView", "onPause() END");
    }

    /**
     * With a drawer present, Back is always consumed. An open or opening drawer is closed.
     * Otherwise, when the domain landing page is not CHAT, the stored landing index is marked as
     * selected in the drawer and as the active screen, and then the activity finishes. The search
     * key, other keys, and a missing drawer fall back to default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent ev) {
        if (keyCode != KeyEvent.KEYCODE_SEARCH) {
            if (ev.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (this.mMenuDrawer != null) {
                    int drawerState = this.mMenuDrawer.getDrawerState();
                    // 8: drawer open, 4: drawer opening
                    if (drawerState == 8 || drawerState == 4) {
                        this.mMenuDrawer.closeMenu();
                    } else {
                        SharedPreferences sharedPreferences = PulsePreferencesUtility.INSTANCE.get(activityRef.get());

                        String domainLandingPage = sharedPreferences.getString("domain_landing_page", "D");
                        if (!domainLandingPage.equalsIgnoreCase("CHAT")) {
                            int landingIndex = sharedPreferences.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
                            MenuDrawer.setSelectedIndex(landingIndex);
                            Utility.setActiveScreenPosition(activityRef.get(), landingIndex);
                            this.isActivityPerformed = true;
                        }
                        this.finish();
                    }
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, ev);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button toggles the drawer and is consumed even when no drawer exists.
        if (item.getItemId() == android.R.id.home) {
            if (this.mMenuDrawer != null)
                this.mMenuDrawer.toggleMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Removes the 'from_login' extra before the default back handling runs.
        isActivityPerformed = true;
        if(getIntent() != null && getIntent().getExtras() != null){
            getIntent().removeExtra("from_login");
        }
        super.onBackPressed();
    }

    /**
     * Runs the base class handleUI directly, skipping the routing this class adds.
     */
    public void handleUIinParent(Message msg) {
        super.handleUI(msg);
    }

    /**
     * Routes handler messages by arg1. 682 and 683 go to the notifications fragment, and every
     * other value goes to the current chat list fragment. A message whose target fragment is not
     * the shown page is dropped.
     */
    @Override
    public void handleUI(Message msg) {
        if (msg != null) {
            Fragment currentFragment = getCurrentFragment();
            if (msg.arg1 == 682) {
                // With what 1 and arg2 3, a Boolean obj sets the zero-result flag, then the list
                // is reloaded from its data.
                if (msg.what == 1 && msg.arg2 == 3) {

                    if (currentFragment instanceof MAChatNotificationsListFragment) {
                        if (msg.obj instanceof Boolean) {
                            ((MAChatNotificationsListFragment) currentFragment).setGotZero((Boolean) msg.obj);
                        }
                        (((MAChatNotificationsListFragment) currentFragment)).setListData(true);
                    }
                }
            } else if (msg.arg1 == 683) {
                if (msg.what == 1) {

                    // These match what cacheModified posts for 683: arg2 3 only notifies the
                    // adapter, while arg2 4 carries an error string in obj, shown as a toast
                    // first.
                    if (msg.arg2 == 3) {
                        if (currentFragment instanceof MAChatNotificationsListFragment) {
                            ((MAChatNotificationsListFragment) currentFragment).getMaChatNotificationsAdapter().notifyDataSetChanged();
                        }
                    } else {
                        if (currentFragment instanceof MAChatNotificationsListFragment) {
                            Object obj = msg.obj;
                            if (obj != null) {
                                MAToast.makeText(activityRef.get(), obj.toString(), Toast.LENGTH_SHORT);
                            }
                            ((MAChatNotificationsListFragment) currentFragment).getMaChatNotificationsAdapter().notifyDataSetChanged();
                        }
                    }
                }
            } else {
                if (currentFragment instanceof MANewChatListFragment) {
                    ((MANewChatListFragment) currentFragment).handleUI(msg);
                } else if (currentFragment instanceof MAChatListBaseFragment)
                    ((MAChatListBaseFragment) currentFragment).handleUI(msg);
            }

        }
    }

    @Override
    public void handleListFilterActions(String filterLabel) {

    }

    @Override
    public void handleListFilterActions(int filterLabelResourceId) {

    }

    /**
     * Each page type has its own refreshView; other page types get no refresh.
     */
    @Override
    protected void refreshView() {
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment instanceof MANewChatListFragment)
            ((MANewChatListFragment) currentFragment).refreshView();
        else if (currentFragment instanceof MAChatListBaseFragment)
            ((MAChatListBaseFragment) currentFragment).refreshView();
    }

    /**
     * Results go to the current pager page unless search is shown. In that case, or when no page
     * is found, they go to the search fragment found by tag, and isSearchFragmentShown is cleared
     * once that fragment receives them. The base handling runs afterwards in every case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("MAChatListView", "onActivityResult() BEGIN");
        if (getCurrentFragment() != null && !isSearchFragmentShown) {
            getCurrentFragment().onActivityResult(requestCode, resultCode, data);
        } else {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("SearchChatFragment");
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
                isSearchFragmentShown = false;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("MAChatListView", "onActivityResult() END");
    }

    /**
     * The base class handles the response first, and only unhandled responses are routed. Type 683
     * always posts to the handler: arg2 4 with the error string on error, or 3 with the extra info
     * on success. Type 682 posts arg2 3 only on success. Other types go to the current page's
     * cacheModified. Without a current page, every type except 683 is dropped.
     */
    @Override
    public MResponse cacheModified(final MTransaction transaction) {
        final MResponse response = super.cacheModified(transaction);
        Message lMessage;

        final int requestType = transaction.requestType;
        if (!response.isHandled) {
            if (requestType == 683) {
                if (response.isError)
                    lMessage = mHandler.obtainMessage(1, requestType, 4, response.errorString);
                else
                    lMessage = mHandler.obtainMessage(1, requestType, 3, transaction.extraInfo);
                mHandler.sendMessage(lMessage);
                return response;
            }
            final Fragment currentFragment = getCurrentFragment();
            if (currentFragment == null)
                return response;

            if (requestType != 682) {
                if (currentFragment instanceof MANewChatListFragment) {
                    ((MANewChatListFragment) currentFragment).cacheModified(transaction);
                } else if (currentFragment instanceof MAChatListBaseFragment)
                    ((MAChatListBaseFragment) currentFragment).cacheModified(transaction);
            } else {
                if (response.isError) return response;
                lMessage = mHandler.obtainMessage(1, requestType, 3, transaction.extraInfo);
                mHandler.sendMessage(lMessage);
            }
        }
        return response;
    }

    /**
     * Marks on the current page that a response arrived, then posts code -164 with isGroup boxed
     * as the message obj.
     */
    @Override
    public void gotConversationsList(int isGroup) {
        Log.d("MAChatListView", "gotConversationsList() :: BEGIN");

        Fragment lFragment = getCurrentFragment();
        if (lFragment instanceof MANewChatListFragment) {
            if (lFragment != null)
                ((MANewChatListFragment) lFragment).gotRes = true;
        } else if (lFragment instanceof MAChatListBaseFragment) {
            if (lFragment != null)
                ((MAChatListBaseFragment) lFragment).gotRes = true;
        }

        Message lMessage = mHandler.obtainMessage(2, -164, -164, isGroup);
        mHandler.sendMessage(lMessage);

        Log.d("MAChatListView", "gotConversationsList() :: END");
    }

    /**
     * Posts the leave message under code -163 so the list fragment can handle it via handleUI.
     */
    @Override
    protected void handleLeaveConversationFlow(EngageMMessage lMessage) {
        Log.d("MAChatListView", "handleLeaveConversationFlow() BEGIN");
        Message lExternalMessage = mHandler.obtainMessage(2, -163, -163, lMessage);
        mHandler.sendMessage(lExternalMessage);
        Log.d("MAChatListView", "handleLeaveConversationFlow() END");
    }

    /**
     * Posts code -165 only when the current page already has an adapter, so details that arrive
     * before the list exists cause no message.
     */
    @Override
    public void gotConversationDetails(String conv_id) {
        Fragment lFragment = getCurrentFragment();
        if (lFragment instanceof MANewChatListFragment) {
            if (((MANewChatListFragment) lFragment) != null) {
                if (((MANewChatListFragment) lFragment).adapter != null) {
                    Message lMessage = mHandler.obtainMessage(2, -165, -165);
                    mHandler.sendMessage(lMessage);
                }
            }
        } else if (lFragment instanceof MAChatListBaseFragment) {
            if (((MAChatListBaseFragment) lFragment) != null) {
                if (((MAChatListBaseFragment) lFragment).adapter != null) {
                    Message lMessage = mHandler.obtainMessage(2, -165, -165);
                    mHandler.sendMessage(lMessage);
                }
            }
        }
    }

    /**
     * Code -166 is also used by gotPresenceData and by push type 8.
     */
    @Override
    public void gotColleagueDetails() {
        Message lMessage = mHandler.obtainMessage(2, -166, -166);
        mHandler.sendMessage(lMessage);
    }

    /**
     * Every IM cancels the dynamic_dashboard notification. For type 1, subType 13 is ignored;
     * subTypes 5 and 12 also go to the base gotIM; then what 2 is posted with arg1 and arg2 equal
     * to the type. For other types, subTypes 5 and 12 take the leave flow. Anything else except
     * type 3 posts a plain refresh, and only while the activity is alive.
     */
    @Override
    public void gotIM(EngageMMessage lMessage) {
        Log.d("MAChatListView", "gotIM() :: BEGIN ");

        Message lExternalMessage;
        NotificationManager lNotificationMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        lNotificationMgr.cancel(R.layout.dynamic_dashboard);
        if (lMessage.type == 1) {
            if (lMessage.subType == 13) {
                return;
            }

            if (lMessage.subType == 5 || lMessage.subType == 12) {
                super.gotIM(lMessage);
            }

            lExternalMessage = mHandler.obtainMessage(2, lMessage.type, lMessage.type);
            mHandler.sendMessage(lExternalMessage);

        } else if (lMessage.subType == 5 || lMessage.subType == 12) {
            handleLeaveConversationFlow(lMessage);
        } else if (lMessage.type != 3 && !(null == activityRef || null == activityRef.get() || !UiUtility.isActivityAlive(activityRef.get()))) {
            lExternalMessage = mHandler.obtainMessage(2);
            mHandler.sendMessage(lExternalMessage);
        }

        Log.d("MAChatListView", "gotIM() :: END");
    }

    @Override
    public void gotPresenceData() {
        gotColleagueDetails();
    }

    /**
     * Code -133 asks the current list to update its counts via handleUI.
     */
    @Override
    public void updateCounts() {
        Message lMessage = mHandler.obtainMessage(2, -133, -133);
        mHandler.sendMessage(lMessage);
    }

    @Override
    public void updateWhatsNewChats() {
    }

    /**
     * Builds the full action list with the true flag and shows it in the compose dialog.
     */
    @Override
    public void onMoreClick() {
        final String[] stringArray = Utility.getAppsRelatedShareActions(activityRef.get(), "MangoTalk", true);
        ArrayList<String> ops = new ArrayList<>(Arrays.asList(stringArray));
        Dialog dialog = Utility.openComposeDialog(activityRef.get(), ops);
        dialog.show();
    }

    /**
     * Sets both alpha and visibility, so showComposeBtn restores both.
     */
    @Override
    public void hideComposeBtn() {
        composeButton.setAlpha(0);
        composeButton.setVisibility(View.GONE);
    }

    @Override
    public void showComposeBtn() {
        composeButton.setAlpha(1);
        composeButton.setVisibility(View.VISIBLE);
    }

    /**
     * For the compose button: ACTION_DOWN starts the 1.0-to-.5 animation and ACTION_CANCEL
     * reverses it. On ACTION_UP, ViewHelper runs the animation and returns a view id; when that id
     * is compose_btn and header search is inactive, the compose dialog opens. The event is always
     * consumed, including for other views after the base class gets them.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (v.getId() == R.id.compose_btn) {
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    v.startAnimation(UiUtility.getAnimation(1.0f, .5f));
                    break;
                case MotionEvent.ACTION_UP:
                    int id = ViewHelper.startViewAnimation(1.0f, .5f, v);
                    if (id == R.id.compose_btn && !KUtility.INSTANCE.isSearchActive(headerBar))
                        Utility.openComposeDialog(activityRef.get(), composeActions).show();
                    // Calling performClick from a touch listener keeps click and accessibility
                    // handling working, since this listener consumes the event.
                    v.performClick();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    v.startAnimation(UiUtility.getAnimation(.5f, 1.0f));
                    break;
            }
        } else {
            super.onTouch(v, event);
        }
        return true;
    }

    @Override
    public void onLowMemory() {
        Log.d("MAChatListView", "onLowMemory : BEGIN");
        Utility.handleLowMemory();
        super.onLowMemory();
        Log.d("MAChatListView", "onLowMemory : END");
    }

    /**
     * Redraws the badges and keeps the current tab's colour as selected.
     */
    public void updateUnreadCount() {
        Log.d("MAChatListView", "updateUnreadCount: " + MAConversationCache.convUnreadCount);
        updateTabUnreadBadges(viewPager.getCurrentItem());
    }

    /**
     * Expands the app bar with animation so the team filter area above the list becomes visible.
     */
    public void openTeamFilter() {
        final AppBarLayout appBar = findViewById(R.id.appBar);
        appBar.setExpanded(true, true);
    }

    /**
     * One page when isServer160 (MANewChatListFragment). Otherwise two: my chats and notifications
     * under isServer155, or all and unread. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT moves only the
     * visible page's fragment to the resumed state. getItem is called only when the manager has no
     * fragment under the page tag, so the flags must stay fixed for the life of the activity.
     */
    class ChatPagerAdapter extends FragmentPagerAdapter {

        ChatPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            if (isServer160)
                return 1;
            else
                return 2;
        }

        @NotNull
        @Override
        public Fragment getItem(int position) {
            if (isServer160)
                return new MANewChatListFragment();
            if (isServer155) {
                if (position == 0)
                    return new MANewChatListFragment();
                else
                    return new MAChatNotificationsListFragment();
            } else {
                if (position == 0)
                    return new MAChatListAllFragment();
                else
                    return new MAChatListUnreadFragment();
            }
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // The single page reuses the my-chats title; the titles below are tied to page
            // positions, in step with getItem.
            if (isServer160)
                return getString(R.string.str_my_chats);

            if (!isServer155) {
                if (position == 0) {
                    return getString(R.string.all);
                } else {
                    return getString(R.string.str_unread_only);
                }
            } else {
                if (position == 0) {
                    return getString(R.string.str_my_chats);
                } else {
                    return getString(R.string.str_chat_notifications);
                }
            }
        }
    }

    /**
     * Shows a single-choice dialog of the chat_list_filters labels with the current label
     * preselected. When the label is not in the array, indexOf returns -1 and no item is checked.
     * ListFilterClickListener receives both this activity and that starting index.
     */
    @Override
    public void setFilterListActions(String currentFilterLabel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get(),
                R.style.customMaterialDialogNoTiitle);
        builder.setIcon(0);

        ArrayList<String> labels = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.chat_list_filters)));

        int selectedIndex = labels.indexOf(currentFilterLabel);

        Dialog dialog = builder.setSingleChoiceItems(labels.toArray(new String[0]), selectedIndex, new ListFilterClickListener(this, selectedIndex)).create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    /**
     * Only the single-page layout gets the filter icon. Its drawable id becomes its tag, which
     * onClick and toggleFilterIcon use to find it, and FILTER counts toward the header limit of 4.
     */
    public void addChatFilterIcon() {
        if (this.isServer160) {
            this.headerBar.setTextAwesomeButtonAction(R.drawable.feed_filter, R.string.far_fa_comment_dots, activityRef.get());
            toggleFilterIcon();
            headerMenuItems.add("FILTER");
        }
    }

    /**
     * Looks up the filter icon by its drawable tag, and does nothing when the icon was never
     * added. When unreadCheck is set, the title gets the unread prefix and the icon a solid font
     * and the theme colour; a boolean resource switches the colour to the unread count colour.
     * Otherwise the title is plain, init resets the icon, and the header icon colour is used.
     */
    public void toggleFilterIcon() {

        if (headerBar.getViewByTag(R.drawable.feed_filter) != null) {
            TextAwesome filterIcon = headerBar.getViewByTag(R.drawable.feed_filter).findViewById(R.id.image_action_btn);
            if (filterIcon != null) {
                if (unreadCheck) {
                    this.headerBar.setActivityName(getString(R.string.str_unread) + " " + ConfigurationCache.ChatLabel, activityRef.get(), false, false, true);
                    filterIcon.setTypeface(ResourcesCompat.getFont(activityRef.get(), R.font.fa_solid_900));
                    filterIcon.setTextColor(ContextCompat.getColor(activityRef.get(), R.color.theme_color));
                    if (getResources().getBoolean(R.bool.isWatson)) {
                        filterIcon.setTextColor(ContextCompat.getColor(activityRef.get(), R.color.unreadCountColor));
                    }
                } else {
                    this.headerBar.setActivityName(ConfigurationCache.ChatLabel, activityRef.get(), false, false, true);
                    filterIcon.init();
                    filterIcon.setTextColor(ContextCompat.getColor(activityRef.get(), R.color.header_bar_icon_txt_color));
                }
            }
        }
    }

    @NotNull
    @Override
    public String getHintText() {
        // For example, 'Search' plus a space plus the configured plural name. It is written as the
        // field's text, not as a hint, before being returned.
        String searchChatHintText = getString(R.string.str_search) + " " + ConfigurationCache.ChatPluralName;
        TextView editText = findViewById(R.id.filter_edit_text);
        editText.setText(searchChatHintText);
        return searchChatHintText;
    }

    @Override
    public void filterQuery(@NotNull String searchQuery) {


        // Only an empty query has an effect: the search fragment goes back to its recent list.
        // Non-empty input is handled through searchOnServer.
        if (searchQuery.isEmpty()) {
            final FragmentManager fragmentManager = this.getSupportFragmentManager();
            final SearchChatFragment searchChatFragment = (SearchChatFragment) fragmentManager.findFragmentByTag("SearchChatFragment");
            if(searchChatFragment != null)
                searchChatFragment.attachRecent();
        }
    }

    @Override
    public void searchOnServer(@NotNull String searchQuery) {

        // The query is recorded in recent hints before the lookup, so it is stored even when no
        // search fragment is present.
        RecentCache.INSTANCE.getRecentlySearchHints().add(searchQuery);

        FragmentManager fragmentManager = this.getSupportFragmentManager();
        SearchChatFragment searchChatFragment = (SearchChatFragment) fragmentManager.findFragmentByTag("SearchChatFragment");
        if (searchChatFragment != null)
            searchChatFragment.doFilter(searchQuery);
    }

    @Override
    public void searchItem(@NotNull String searchQuery) {

        // With no header bar, nothing happens, and the query is not recorded either.
        if (headerBar != null) {
            headerBar.setSearchQuery(searchQuery);
            searchOnServer(searchQuery);
        }
    }
}
