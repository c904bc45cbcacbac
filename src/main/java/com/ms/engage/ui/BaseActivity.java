/*
 * Base activity for the app's screens. It starts or reattaches to the push service, reloads cached
 * data from SQLite and the recent-model database when the app returns, and saves that data again
 * when the app is minimized. The static soft reference baseIntsance points at the screen most
 * recently created or started, and most work goes through it and through static Cache fields, so
 * only that screen's listeners are registered at a time. Preference flags (isMinimized,
 * storeAppState, restoreAppState, last_logged_in, isPasscodeScreenShown) carry state between
 * onPause, onStop, onStart and onServiceStartCompleted. Network results reach cacheModified, and
 * UI work goes through the MangoUIHandler to handleUI as what-2 messages keyed by arg1; it also
 * builds the slide menu, bottom navigation and audio player bar.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.GridData;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.Cache.Post;
import com.ms.engage.Cache.PostPageBaseModel;
import com.ms.engage.Cache.RecentCache;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.Cache.ToDosCache;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IBackgroundDBProcess;
import com.ms.engage.callback.IGotConversationDetailsListener;
import com.ms.engage.callback.IGotIMPushCallback;
import com.ms.engage.callback.IGotOKTAResponse;
import com.ms.engage.callback.IPushQueueSizeNotifier;
import com.ms.engage.callback.IRefreshListener;
import com.ms.engage.callback.IServiceStartedCallback;
import com.ms.engage.callback.IUIHandlerListener;
import com.ms.engage.callback.IUIStaleListener;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.communication.PushListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.handler.INetworkStateChangeNotifier;
import com.ms.engage.handler.MangoUIHandler;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.room.MARecentDatabase;
import com.ms.engage.service.AudioExoService;
import com.ms.engage.storage.AdvancedDocumentsTable;
import com.ms.engage.storage.CompanyInfoTable;
import com.ms.engage.storage.CompanyNewsFeedTable;
import com.ms.engage.storage.ConfigurationPreferencesManager;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.DownloadedAttachmentTable;
import com.ms.engage.storage.DownloadedDocsTable;
import com.ms.engage.storage.FeedTable;
import com.ms.engage.storage.MAConversationTable;
import com.ms.engage.storage.MATeamsTable;
import com.ms.engage.storage.MentionFeedTable;
import com.ms.engage.storage.MyFeedTable;
import com.ms.engage.storage.PrimaryFeedTable;
import com.ms.engage.storage.ProjectsTable;
import com.ms.engage.storage.ReminderWidgetTable;
import com.ms.engage.storage.RequestPreferencesManager;
import com.ms.engage.storage.SavedDocsTables;
import com.ms.engage.storage.SecondaryFeedTable;
import com.ms.engage.storage.UnreadFeedTable;
import com.ms.engage.storage.UsersTable;
import com.ms.engage.storage.WatchedFeedTable;
import com.ms.engage.tasks.LogoutTask;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.feed.team.ProjectWallScreen;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.EncryptDecryptUtility;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MAContextWrapper;
import com.ms.engage.utils.OkHttpHandler;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.utils.WebViewCookieHandler;
import com.ms.engage.widget.CustomErrorDialog;
import com.ms.engage.widget.CustomProgressDialog;
import com.ms.engage.widget.ExpandCollapseAnimation;
import com.ms.engage.widget.NotificationToast;
import com.ms.engage.widget.SectionedAdapter;
import com.ms.engage.widget.exoplyer2.IReleasePlayer;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import com.ms.engage.widget.menudrawer.Position;

import org.json.JSONObject;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Timer;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.BaseGridModel;
import ms.imfusion.model.MModel;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Subclasses extend the empty hooks refreshView, loadFeeds, socketConnected, refreshFeeds,
 * hideProgressDialog and presentProgressDialog, and can override cacheModified and handleUI to
 * handle further request types and message codes after or before this class's handling.
 */
@SuppressWarnings("unchecked")
public class BaseActivity extends AppCompatActivity implements IRefreshListener, IServiceStartedCallback,
        ICacheModifiedListener, MenuDrawer.OnDrawerStateChangeListener, IGotIMPushCallback, INetworkStateChangeNotifier,
        IUIStaleListener, IUIHandlerListener, DialogInterface.OnClickListener, View.OnTouchListener, IPushQueueSizeNotifier,
        IGotOKTAResponse {

    /**
     * Static and shared by every instance; onCreate replaces the default with the value from
     * Utility.getTag, so log lines carry the tag chosen for the most recently created screen.
     */
    static String TAG = "BA";
    /**
     * Written in onResume: the class of the parent activity when this screen is embedded,
     * otherwise this screen's own class, or the matching bottom menu model's actionClass when one
     * is found.
     */
    public static  Class selectedModel;
    public static  String selectedModelName;
    /**
     * Reassigned in both onCreate and onStart, so it tracks the screen that most recently came to
     * the front. Nearly every method reads context, preferences and dialogs through it rather than
     * through this, and a soft reference lets the system clear it under memory pressure, so get()
     * can return null.
     */
    static public  SoftReference<BaseActivity> baseIntsance;
    /**
     * Static so a refresh loop started by one screen survives screen changes;
     * stopAutoRefreshThread and PeriodicRefresh.run set it back to null to end the loop.
     */
    public static PeriodicRefresh mPeriodicRefresh;
    /**
     * The banner view added to the content view by handleNoNetworkMessage or the socket-status
     * branch of handleUI. It is tagged 1400 so hideNoNetworkLayout can find and remove it, and it
     * is null whenever no banner is shown, which stops a second banner being added.
     */
    private LinearLayout m_noNetworkLayout;
    public static boolean firstTimeRefresh;
    protected static boolean isSessionExpired;
    /**
     * Static default true; onServiceStartCompleted overwrites it from the isBottomNavigation
     * boolean resource. When true, the drawer opens on the right and the first few menu entries
     * move to the bottom bar.
     */
    static public  boolean isBottomNavigationOn = true;
    /**
     * Lets a subclass keep its own transition; when false and bottom navigation is on, onPause
     * calls overridePendingTransition(0, 0) to suppress the animation.
     */
    public boolean isOverridePendingTransition;
    /**
     * Set true just before this screen starts another of the app's screens or finishes on purpose.
     * onPause reads it to decide whether the app is being minimized, then resets it, so it only
     * covers the next pause.
     */
    public boolean isActivityPerformed;
    /**
     * One-shot callback for when background DB work ends; each completion path calls it and then
     * unRegisterBackgroundDBProcess, so it fires at most once per registration.
     */
    protected IBackgroundDBProcess backgroundDBProcessNotifier;
    public boolean fromCustomLanding;
    /**
     * Supplied by a screen that plays media; onPause and onDestroy ask it to release the player
     * and URL, and onConfigurationChanged forwards the change to it.
     */
    public IReleasePlayer releasePlayer;
    public boolean isViewStale = false;
    public boolean isReactPageLoadedSuccessfully = false;
    /**
     * Set once the player bar has been attached in setMenuDrawer, so onStart does not call
     * showPlayerBottom a second time.
     */
    protected boolean isPlayerUIShown;
    protected Dialog dialog;
    public CustomProgressDialog progressDialog_new;
    /**
     * Created in onCreate and again in onServiceStartCompleted with the listener held in Cache, so
     * messages are delivered to the screen registered there.
     */
    public MangoUIHandler mHandler;
    public MenuDrawer mMenuDrawer;
    public BottomMenuAdapter bottomMenuAdapter;
    CardView bottomNavigationCard;
    SlideMenuAdapter slideMenuAdapter;
    /**
     * Created on the first service-down message and reused for later ones, so repeated messages
     * reuse one dialog.
     */
    private CustomErrorDialog errorDialog;
    /**
     * Timer and task are created together by handleLogoutFailure and cleared together by
     * cancelLogoutTask; a non-null logoutTask means a delayed logout is pending.
     */
    Timer logoutTimer;
    LogoutTask logoutTask;
    // Set when this activity had to start the push service itself
    boolean isServiceStartRequested = false;

    /**
     * Section adapter whose header views reuse recycled rows through the HeaderHolder stored as
     * the view tag.
     */
    public final SectionedAdapter adapter = new SectionedAdapter() {

        @Override
        protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent, Integer parentID) {
            HeaderHolder holder;
            // A new header row is inflated only when none is recycled; a recycled row already
            // carries its holder in the tag, which avoids repeated findViewById calls.
            if (convertView == null) {
                holder = new HeaderHolder();
                convertView = getLayoutInflater().inflate(R.layout.main_menu_header_item, null);
                holder.headerTitle = convertView.findViewById(R.id.headerTitle);
            } else {
                holder = (HeaderHolder) convertView.getTag();
            }
            convertView.setTag(holder);
            holder.headerTitle.setText(caption);
            return convertView;
        }

    };

     /**
      * View holder for a menu section header, kept in the row's tag.
      */
     class HeaderHolder {
        TextView headerTitle = null;
    }

    /**
     * Rebuilds the slide menu and bottom bar from the current app list. It is called with false
     * when handleUI gets the -206 message that follows a configuration response, so menu items
     * added or removed by the server show up. With true it first restores the drawer selection
     * saved under landing_page_index, but only when the bottom bar is off.
     */
    public void updateMenuDrawer(boolean isOrientationChanged) {
        if(isOrientationChanged){
            SharedPreferences localmSharedPreferences = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get());
            int selectedIndex = localmSharedPreferences.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
            if(!isBottomNavigationOn)
                MenuDrawer.setSelectedIndex(selectedIndex);
        }

        // Three cases follow: the drawer already holds a menu view, the drawer exists without one,
        // or there is no drawer and only the existing adapters are updated.
        if(mMenuDrawer!=null) {
            View contentView = mMenuDrawer.getMenuView();
            final ListView menu_list_view;
            final ArrayList<BaseGridModel> appList;
            int listSize = 0;
            if(contentView != null) {
                menu_list_view = contentView.findViewById(R.id.menu_list_view);
                appList = setDataInMenuList();
                // Caps the count at BOTTOM_NAVIGATION_COUNT + 1 so the sub-list fits. For example,
                // with a count of 4 and 7 apps listSize is 5 and entries 1 to 4 go to the bottom
                // bar; with 2 apps listSize is 2 and only entry 1 is copied.
                listSize = appList.size() < Constants.BOTTOM_NAVIGATION_COUNT + 1 ? appList.size() : Constants.BOTTOM_NAVIGATION_COUNT + 1;
                if(isBottomNavigationOn && bottomMenuAdapter != null && appList.size() != 0) {
                    // Entry 0 is skipped because it stays at the top of the slide menu; the copy
                    // is taken before appList is changed, so removing entries from appList does
                    // not affect it.
                    Vector<BaseGridModel> list = new Vector<BaseGridModel>(appList.subList(1, listSize));
                    // Each entry moved to the bottom bar is removed from appList. A
                    // "Settings" entry is dropped from the bottom list instead and stays in the
                    // slide menu. With listSize 2 or less nothing is removed.
                    if(listSize > 2) {
                        for (int i = 0; i < list.size(); i++) {
                            if(!list.get(i).name.equals("Settings"))
                                appList.remove(list.get(i));
                            else
                                list.remove(i--);
                        }
                    }
                    // The adapter keeps its own model list, which is cleared and refilled rather
                    // than replaced, so the RecyclerView keeps the same adapter instance.
                    bottomMenuAdapter.models.clear();
                    bottomMenuAdapter.models.addAll(list);
                    bottomMenuAdapter.notifyDataSetChanged();
                }
            }else{
                // With no menu view yet, a fresh menu layout is inflated. This path takes entries
                // 1 to BOTTOM_NAVIGATION_COUNT without the size cap and without the Settings
                // exception, then removes that many entries at index 1 so they no longer appear in
                // the slide menu.
                contentView = getLayoutInflater().inflate(R.layout.baselayout, null);
                menu_list_view = contentView.findViewById(R.id.menu_list_view);
                appList = setDataInMenuList();
                if(isBottomNavigationOn && bottomMenuAdapter != null) {
                    Vector<BaseGridModel> list = new Vector<BaseGridModel>(appList.subList(1, Constants.BOTTOM_NAVIGATION_COUNT + 1));
                    for (int i = 0; i < Constants.BOTTOM_NAVIGATION_COUNT; i++) {
                        appList.remove(1);
                    }
                    bottomMenuAdapter.models.clear();
                    bottomMenuAdapter.models.addAll(list);
                    bottomMenuAdapter.notifyDataSetChanged();
                }
            }
            // Installs a new SlideMenuAdapter over the remaining entries and hands the layout to
            // the drawer; setupSlideMenu also re-registers the drawer state listener.
            setupSlideMenu(menu_list_view, contentView, appList);
        }else{
            // Without a drawer only the adapters are refreshed. Here the bottom list starts at
            // index 0, so it holds BOTTOM_NAVIGATION_COUNT + 1 entries including the first one,
            // while appList loses the same entries from index 1 that the other paths remove.
            ArrayList<BaseGridModel> appList = setDataInMenuList();
            if(isBottomNavigationOn && bottomMenuAdapter != null) {
                Vector<BaseGridModel> list = new Vector<BaseGridModel>(appList.subList(0, Constants.BOTTOM_NAVIGATION_COUNT + 1));
                for(int i = 0; i < Constants.BOTTOM_NAVIGATION_COUNT; i++) {
                    appList.remove(1);
                }
                bottomMenuAdapter.models.clear();
                bottomMenuAdapter.models.addAll(list);
                bottomMenuAdapter.notifyDataSetChanged();
            }
            // slideMenuAdapter exists only after setupSlideMenu has run, so this step is skipped
            // on screens whose menu was never built.
            if(slideMenuAdapter != null) {
                slideMenuAdapter.updateItemList(appList);
                slideMenuAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Subclasses can return another listener; the base returns the shared response handler held in
     * Cache, which the feed and conversation requests below are sent with.
     */
    protected IHttpTransactionListener getIHttpTransactionListener() {
        return Cache.responseHandler;
    }

    /**
     * Each register method writes a single static slot in Cache, so registering replaces the
     * previous screen's listener, and unregistering clears the slot even if a different screen had
     * set it.
     */
    protected void registerUIStaleListener(IUIStaleListener lisener) {
        Cache.getInstance().UIStaleListener = lisener;
    }

    protected void registerHandlerListener(IUIHandlerListener listener){
        Cache.setHandlerListener(listener);
    }

    /**
     * onPause registers the pausing screen and onResume clears the slot, so queue-size
     * notifications only reach a screen while it is in the background.
     */
    public void registerPushQCountNotifier(IPushQueueSizeNotifier notifier) {
        Cache.queueNotifier = notifier;
    }

    public void registerFeedCountListener(IUpdateFeedCountListener feedCountListener) {
        Cache.notifier = feedCountListener;
    }

    /**
     * Stored on the instance rather than in Cache; restoreAppState2, onStart,
     * onServiceStartCompleted and cleanDB each fire it once and then drop it.
     */
    protected void registerBackgroundDBProcess(IBackgroundDBProcess backgroundDBProcessNotifier) {
        this.backgroundDBProcessNotifier = backgroundDBProcessNotifier;
    }

    protected void unRegisterUIStaleListener() {
        Cache.getInstance().UIStaleListener = null;
    }

    public void unRegisterPushQCountNotifier() {
        Cache.queueNotifier = null;
    }

    public void unRegisterFeedCountListener() {
        Cache.notifier = null;
    }

    /**
     * Called when the push queue size changes; while the app is in the background it unsubscribes
     * from the push server over HTTP with the flag "N". In the foreground nothing happens.
     */
    @Override
    public void NotifyCount(){
        if(Utility.isAppInBG(baseIntsance.get())) {
            RequestUtility.sendUnSubscribeOverHttp(PushService.getPushService(), "N");
        }
    }

    /**
     * Reloads in-memory state after the app comes back or the service restarts. A signed-in
     * session reloads cached users, teams and conversations, applies the passcode and session
     * checks, sends the configuration and flag requests when allowed, resets the per-feed request
     * flags, and then hands the rest to RestoreStateThread. A signed-out session only completes
     * any pending background-DB callback.
     */
    private void restoreAppState2() {
        Log.d(TAG, "restoreAppState() : BEGIN");
        final SharedPreferences localmSharedPreferences = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get());
        // last_logged_in defaults to true and handleSignOutBackEnd writes true on sign-out, while
        // exitApp writes false; throughout this class false is treated as an active session and
        // true as signed out.
        final boolean isLogged = localmSharedPreferences.getBoolean("last_logged_in", true);
        if (!isLogged) {

            // App type 6 restores its session on RestoreSessionThread and skips everything else in
            // this method.
            if (EngageApp.getAppType() == 6) {
                Log.d(TAG, "restoreOCState() : BEGIN");
                new RestoreSessionThread(this).start();
                Log.d(TAG, "restoreOCState() : END");
            } else {
                Log.e(TAG, "restoreAppState() clearDataTask: null");
                boolean isPushServiceRunning = PushService.isRunning;
                Log.d(TAG, "refreshFeedData() : START -- " + isPushServiceRunning);

                final SharedPreferences pulsePrefs = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get());
                final SharedPreferences settingPrefs = SettingPreferencesUtility.INSTANCE.get(baseIntsance.get());

                boolean isLoggedIn = pulsePrefs.getBoolean("last_logged_in", true);

                // A running push service with an active session means the caches are already live,
                // so data is flagged as available before any reload.
                if (!isLoggedIn &&isPushServiceRunning) {
                    Cache.setDataAvailable(true);
                }
                // Without a network connection only the saved configuration is restored (see the
                // else branch), because the requests below would fail.
                if (Utility.isNetworkAvailable(baseIntsance.get())) {
                    if (!isLoggedIn) {

                        // Each cache is reloaded from storage only when empty, so data already in
                        // memory after a short background stay is not overwritten.
                        if (MAColleaguesCache.everyone.isEmpty()) {
                            MARecentDatabase.Companion.reStoreUserModel(getBaseInstance().get());
                            Log.d("BaseActivity", "reStoreUserModel");
                        }
                        // Teams come from the SQLite table; a failure here is ignored and the
                        // teams list stays empty until the server fills it.
                        if (MATeamsCache.teamsList.size() == 0) {
                            try {
                                DBManager dbManager = new DBManager(baseIntsance.get());
                                SQLiteDatabase database = dbManager.getReadableDatabase();
                                MATeamsTable.loadToCache(database);
                                database.close();
                            } catch (Exception e1) {
                            }
                        }

                        if (MAConversationCache.pinnedConvList.isEmpty() && MAConversationCache.activeConvList.isEmpty()) {
                            MARecentDatabase.Companion.restoreTrackerModel(getBaseInstance().get());
                            Log.d("BaseActivity", "reStoreConversationModel");
                        }

                        // Set after the local reloads so later checks such as the presence request
                        // in restoreAppStateUI see usable data.
                        Cache.setDataAvailable(true);

                        // The shortcut URL map is saved as JSON by storeAppState; an empty string
                        // means nothing was saved, and the map in Cache is then left as it is.
                        String shourtcutUrlMap = pulsePrefs.getString("shortcut_url_map", "");
                        if (!shourtcutUrlMap.isEmpty()) {
                            Type type = new StringMapTypeToken(this).getType();
                            Cache.shourtcutUrlMap = Utility.gson.fromJson(shourtcutUrlMap, type);
                        }

                        // The single sign-on web view does its own authentication, so the passcode
                        // and session checks are skipped while it is in front.
                        if (!(baseIntsance.get() instanceof SingleSignOnWebView)) {
                            boolean isSecure = settingPrefs.getBoolean("passcode_lock", false);
                            String secureMode = Constants.NEVER;
                            // With the passcode lock on, pin_value holds the timeout. A stored
                            // value equal to NEVER is turned into ALWAYS, because a lock that is
                            // on cannot be "never".
                            if (isSecure) {
                                secureMode = pulsePrefs.getString("pin_value", secureMode);
                                if (secureMode.equalsIgnoreCase(Constants.NEVER))
                                    secureMode = Constants.ALWAYS;
                            }

                            // isPasscodeTimeExpired returning true means the passcode screen takes
                            // over; only when it returns false is the identity-provider session
                            // checked here. lastAuthenticationMode is 0 when no passcode is used
                            // and 1 otherwise, and is passed through to the login request.
                            boolean handled = isPasscodeTimeExpired(secureMode);
                            int lastAuthenticationMode = 1;
                            if (secureMode.equalsIgnoreCase(Constants.NEVER))
                                lastAuthenticationMode = 0;

                            if (!handled)
                                handleOktaSessionLogin(pulsePrefs, lastAuthenticationMode);
                        }

                        // Read before the request decisions below, which skip work for launches
                        // from a notification.
                        boolean isFromNotiification = isFromNotification();
                        RequestPreferencesManager.initializeInstance(baseIntsance.get());
                        ConfigurationPreferencesManager.initializeInstance(baseIntsance.get());
                        // Caches the events-app setting from the request-time preferences; the
                        // custom event settings request further down depends on it.
                        AppManager.isMangoCalendar = baseIntsance.get().getSharedPreferences(Constants.REQUEST_TIME_PREF_NAME, 0).getBoolean("enable_events_app",false);


                        // && binds tighter than ||, so the configuration is fetched when either
                        // (the launch is not from a notification and the request manager allows
                        // it) or the app was not marked as killed, and in both cases only when the
                        // launch did not come from a post notification. Otherwise the stored
                        // configuration is reused.
                        if ((!isFromNotiification && RequestPreferencesManager.getInstance().canSendConfigurationReq()
                                || Cache.isAppKilledState != 1) && !Cache.isFromPostNotification) {
                            try {
                                // Settings are restored on a separate thread so the main thread
                                // can go on to send the configuration request.
                                new Thread(SettingsRestoreRunnable.INSTANCE).start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            RequestUtility.sendConfigurationRequest(baseIntsance.get(), baseIntsance.get(), false);
                            ((EngageApp) baseIntsance.get().getApplication()).updateOTAAppListFromServer();

                            SharedPreferences settingsPreferences = SettingPreferencesUtility.INSTANCE.get(this);
                            // send_teams_request starts true, so the groups request goes out on
                            // the first qualifying launch; the flag is then written false and the
                            // request is not repeated.
                            boolean isFirstTimeLaunch = settingsPreferences.getBoolean("send_teams_request", true);
                            if (isFirstTimeLaunch) {
                                SharedPreferences.Editor localEditor = settingsPreferences.edit();
                                Utility.getMyGroups(baseIntsance.get(), baseIntsance.get());
                                localEditor.putBoolean("send_teams_request", false);
                                localEditor.apply();

                            }
                        } else {
                            restoreConfigSettings();
                        }

                        Log.d(TAG, "restoreMAState1() : START5");

                        // The team filter is read from preferences only when the in-memory set is
                        // empty, so a filter chosen during this process run wins over the saved
                        // one.
                        if (Cache.selectedFilterTeam.isEmpty()) {
                            Cache.selectedFilterTeam = pulsePrefs.getStringSet("recentSelectedTeam", new LinkedHashSet<>());
                        }
                        Log.d(TAG, "restoreMAState1() : START6");
                        Log.d("BaseActivity", "re store selected team: " + Cache.selectedFilterTeam);
                        // Custom event settings are requested once per process run: only when the
                        // cache is empty, the events app is on, the user is not a former employee
                        // and the launch did not come from a notification.
                        if(!ConfigurationCache.isFormerEmployee&&!isFromNotiification
                                && AppManager.isMangoCalendar
                                && Cache.customEventSettings.isEmpty()&&!Cache.isFromPostNotification){

                            RequestUtility.sendCustomEventSettingsRequest(baseIntsance.get(),false);
                        }

                        // Clearing these response and parsed flags marks every feed and
                        // direct-message list as not yet fetched, so the next screen to show one
                        // sends a fresh request.
                        Cache.unreadMentionFeedRequestResponse = false;
                        Cache.mentionFeedRequestResponse = false;
                        Cache.refreshUnreadFeedsRequestNotSent = false;
                        Cache.refreshFeedsRequestNotSent = false;
                        Cache.unreadSecondaryFeedRequestResponse = false;
                        Cache.secondaryFeedRequestResponse = false;
                        Cache.watchedFeedRequestResponse = false;
                        Cache.urgentWatchedFeedRequestResponse = false;
                        Cache.importantWatchedFeedRequestResponse = false;
                        Cache.followWatchedFeedRequestResponse = false;
                        Cache.rememberWatchedFeedRequestResponse = false;
                        Cache.whatsnewFeedRequestResponse = false;
                        Cache.isDirectMessageReqSend = false;
                        Cache.unreadMyFeedRequestResponse = false;
                        Cache.refreshMyFeedsRequestNotSent = false;
                        Cache.refreshRecommendedFeedsRequestNotSent = false;
                        Cache.isPinnedChatListDirty = false;
                        FeedsCache.directMessagesParsed = false;
                        FeedsCache.isUnreadDirectMessagesParsed = false;
                        FeedsCache.isPinnedDirectMessagesParsed = false;
                        FeedsCache.isDraftDirectMessagesParsed = false;
                        FeedsCache.isActionItemDirectMessagesParsed = false;
                        FeedsCache.isArchiveDirectMessagesParsed = false;

                        // Notification flags are requested when the app was not marked as killed,
                        // or when there are no unread conversations on a 13.1 server, and never
                        // for a former employee or a post-notification launch.
                        if (!ConfigurationCache.isFormerEmployee && (Cache.isAppKilledState != 1
                                || MAConversationCache.convUnreadCount == 0 && Utility.isServerVersion13_1(baseIntsance.get()))
                                && !Cache.isFromPostNotification) {
                            RequestUtility.sendNotificationsFlagsRequest(baseIntsance.get());
                        }

                        // App type 7 with push notifications turned off polls instead: the alarm
                        // is set one minute (1000 * 60 * 1 = 60000 ms) from now. onStop cancels it
                        // when the app is minimized.
                        if (EngageApp.getAppType() == 7 && !settingPrefs.getBoolean("push_notification_pref", true)) {
                            long value = 1000 * 60 * 1;
                            long time = value + System.currentTimeMillis();
                            TimeUtility.setAlarmForNotificationPolling(baseIntsance.get(), time);
                        }
                    }
                } else {
                    restoreConfigSettings();
                }

                // Runs with or without a network, so cached conversations are shown even offline.
                if (MAConversationCache.pinnedConvList.isEmpty() && MAConversationCache.activeConvList.isEmpty()) {
                    MARecentDatabase.Companion.reStoreConversationModel(getBaseInstance().get());
                    Log.d("BaseActivity", "reStoreConversationModel");
                }

                // Category filters default to "0" when no choice was saved.
                Cache.selectedProjectCategoryID = settingPrefs.getString("selected_project_category_id", "0");
                Cache.selectedGroupCategoryID = settingPrefs.getString("selected_group_category_id", "0");
                Cache.selectedDepartmentCategoryID = settingPrefs.getString("selected_department_category_id", "0");

                // hyper_real_time is turned off whenever state is restored, so the mode does not
                // carry over into a new session.
                boolean isHyperRealTime = settingPrefs.getBoolean("hyper_real_time", false);
                if(isHyperRealTime) {
                    SharedPreferences.Editor localEditor = settingPrefs.edit();
                    localEditor.putBoolean("hyper_real_time", false);
                    localEditor.apply();
                }

                Log.d(TAG, "restoreMAState1() : END");
                // The remaining reload work runs on RestoreStateThread so it stays off the main
                // thread; the wiki data is then flagged as stale so it is fetched again.
                new RestoreStateThread(this).start();
                Utility.markWikiAsDarty();
            }
        } else {
            // Signed out: nothing is restored, but a waiting screen is still told that background
            // work is done so it does not wait forever.
            if (backgroundDBProcessNotifier != null) {
                backgroundDBProcessNotifier.onBackgroundDBProcessCompleted();
                unRegisterBackgroundDBProcess();
            }
        }
        Log.d(TAG, "restoreAppState() : END");

    }

    /**
     * Reloads the saved configuration into ConfigurationCache. It does nothing unless
     * isAppKilledState is 0; storeAppState sets it to 1, which makes this a no-op after the app's
     * state has been saved.
     */
    private void restoreConfigSettings() {
        Log.d("BaseActivity", "callRestoreConfigSetting: isAppKilledState " + Cache.isAppKilledState);
        if (Cache.isAppKilledState != 0)
            return;

        ConfigurationPreferencesManager.initializeInstance(baseIntsance.get());
        try {
            // A failure while restoring one setting is logged and the remaining steps still run.
            ConfigurationPreferencesManager.getInstance().restoreSetting();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (baseIntsance.get() != null) {
            // Builds with the isWatson resource flag force the email profile subfield off after
            // the saved settings are applied, so the saved value cannot switch it back on.
            if (getResources().getBoolean(R.bool.isWatson)) {
                Engage.emailProfileSubfieldEnabled = false;
            }
        }
        SharedPreferences localmSharedPreferences = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get());
        ConfigurationCache.restoreConfigurationSetting(baseIntsance.get());
    }

    // Stores the caches into the recent database
    static void storeCachesToDatabase(BaseActivity baseActivity) {
        // All writes share one try that catches Throwable, so a failure stops the remaining writes
        // without crashing the background thread that calls this from storeAppState. The tables
        // are keyed by type or list name strings, which restoreCachesFromDatabase reads back under
        // the same names.
        try {
            Context context = BaseActivity.getBaseInstance().get();
            Log.d("BaseActivity", "StoreRecentModel EngageUser ");
            MARecentDatabase.Companion companion = MARecentDatabase.Companion;
            RecentCache recentCache = RecentCache.INSTANCE;
            // Recently opened people, teams and media are each stored under the simple class name
            // that restoreRecentModel later asks for.
            companion.storeRecentModel(recentCache.getRecentlyAccessedPeople(), "EngageUser", context);
            Log.d("BaseActivity", "StoreRecentModel Project ");
            companion.storeRecentModel(recentCache.getRecentlyAccessedTeam(), "Project", context);
            Log.d("BaseActivity", "StoreRecentModel MediaGalleryItem ");
            companion.storeRecentModel(recentCache.getRecentlyAccessedMedia(), "MediaGalleryItem", context);


            Log.d("BaseActivity", "StoreMediaModel" + Cache.mainMediaGalleryItems.size());
            companion.storeMediaModel(Cache.mainMediaGalleryItems, context);
            Log.d("BaseActivity", "StoreTrackerModel");
            companion.storeTrackerModel(Cache.allTrackerList, context);
            Log.d("BaseActivity", "StoreNoteModel master size ::" + Cache.masterNotes.size());
            // Empty note lists are skipped, so a list that became empty keeps its previously
            // stored rows.
            if(!Cache.allNotes.isEmpty()){
                companion.storeNoteModel(Cache.allNotes, "ALL", context);
            }
            if(!Cache.myNotes.isEmpty()) {
                companion.storeNoteModel(Cache.myNotes, "MY", context);
            }

            if(!Cache.pinnedNotes.isEmpty()){
                companion.storeNoteModel(Cache.pinnedNotes, "PINNED", context);
            }


            // Direct messages are deleted first and then rewritten, so a list that became empty
            // stays empty in storage. Only the first 20 of each list are kept.
            companion.deleteDirectMessage(context);
            if(!FeedsCache.unreadDirectMessagesList.isEmpty())
                companion.storeDirectMessage(baseActivity.firstTwentyItems(FeedsCache.unreadDirectMessagesList), "DM_UNREAD", context);
            if(!FeedsCache.directMessagesList.isEmpty())
                companion.storeDirectMessage(baseActivity.firstTwentyItems(FeedsCache.directMessagesList), "DM_INBOX", context);

            if(!FeedsCache.pinnedDirectMessagesList.isEmpty())
                companion.storeDirectMessage(baseActivity.firstTwentyItems(FeedsCache.pinnedDirectMessagesList), "DM_PINNED", context);

            if(!FeedsCache.draftDirectMessagesList.isEmpty())
                companion.storeDirectMessage(baseActivity.firstTwentyItems(FeedsCache.draftDirectMessagesList), "DM_DRAFT", context);

            if(!FeedsCache.approvalsDirectMessagesList.isEmpty())
                companion.storeDirectMessage(baseActivity.firstTwentyItems(FeedsCache.approvalsDirectMessagesList), "DM_ACTION_ITEM", context);

            if(!FeedsCache.archivedDirectMessagesList.isEmpty())
                companion.storeDirectMessage(baseActivity.firstTwentyItems(FeedsCache.archivedDirectMessagesList), "DM_ARCHIVED", context);

            // Post feeds are also cleared before rewriting and capped at 20 entries each.
            companion.deletePostFeed(context);
            if (!FeedsCache.postAll.isEmpty()) {
                companion.storeFeed(baseActivity.firstTwentyItems(FeedsCache.postAll), "POST_ALL_FEED", context);
            }

            if (!FeedsCache.postAnnouncement.isEmpty()) {
                companion.storeFeed(baseActivity.firstTwentyItems(FeedsCache.postAnnouncement), "ANNOUNCEMENT_POST_FEED", context);
            }

            if (!FeedsCache.postMustRead.isEmpty()) {
                companion.storeFeed(baseActivity.firstTwentyItems(FeedsCache.postMustRead), "MUST_READ_POST_FEED", context);
            }

            if (!FeedsCache.postPinned.isEmpty()) {
                companion.storeFeed(baseActivity.firstTwentyItems(FeedsCache.postPinned), "PINNED_POST_FEED", context);
            }

            // Greetings, hashtag, recognition and question feeds are capped at 10 entries each
            // instead of 20.
            if (!FeedsCache.allGreetring.isEmpty()) {
                companion.storeFeed(baseActivity.firstTenItems(FeedsCache.allGreetring), "GREETINGS_FEED", context);
            }

            if (!FeedsCache.hashTagsFeeds.isEmpty()) {
                companion.storeFeed(baseActivity.firstTenItems(FeedsCache.hashTagsFeeds), "HASHTAG_FEED", context);
            }

            if (!FeedsCache.recognitionFeedList.isEmpty()) {
                companion.storeFeed(baseActivity.firstTenItems(FeedsCache.recognitionFeedList), "RECOGNITION_FEED", context);
            }

            if (!FeedsCache.allQuestions.isEmpty()) {
                companion.storeFeed(baseActivity.firstTenItems(FeedsCache.allQuestions), "QUESTION_ALL_FEED", context);
            }

            if (!FeedsCache.answeredQuestions.isEmpty()) {
                companion.storeFeed(baseActivity.firstTenItems(FeedsCache.answeredQuestions), "QUESTION_ANSWERED_FEED", context);
            }

            if (!FeedsCache.unansweredQuestions.isEmpty()) {
                companion.storeFeed(baseActivity.firstTenItems(FeedsCache.unansweredQuestions), "QUESTION_UNRESPONDED_FEED", context);
            }

            if (!FeedsCache.pinnedQuestions.isEmpty()) {
                companion.storeFeed(baseActivity.firstTenItems(FeedsCache.pinnedQuestions), "QUESTION_PINNED_FEED", context);
            }
            // Draft and scheduled posts are cleared, then up to 10 of each are stored.
            companion.deletePost(getBaseInstance().get());
            if(!Cache.draftPost.isEmpty()){
                companion.storePost(baseActivity.firstTenItems(Cache.draftPost), "DRAFT_POST", getBaseInstance().get());
            }
            if(!Cache.schedulePost.isEmpty()){
                companion.storePost(baseActivity.firstTenItems(Cache.schedulePost), "SCHEDULE_POST", getBaseInstance().get());
            }


            // Wiki lists live in masterPostList under fixed ids; each one that exists and is
            // non-empty is stored, capped at 20 except the all-wikis list, which is stored whole.
            PostPageBaseModel basePostModel = (Post) Cache.masterPostList.get(Constants.RECENT_WIKI_ID);
            if(basePostModel!=null && !basePostModel.posts.isEmpty()){
                companion.storePost(baseActivity.firstTwentyItems(basePostModel.posts), Constants.RECENT_WIKI_ID,getBaseInstance().get());
            }
            basePostModel = (Post) Cache.masterPostList.get(Constants.MY_WIKIS_ID);
            if(basePostModel!=null && !basePostModel.posts.isEmpty()){
                companion.storePost(baseActivity.firstTwentyItems(basePostModel.posts), Constants.MY_WIKIS_ID,getBaseInstance().get());
            }
            basePostModel = (Post) Cache.masterPostList.get(Constants.ALL_WIKIS_ID);
            if(basePostModel!=null && !basePostModel.posts.isEmpty()){
                companion.storePost((basePostModel.posts), Constants.ALL_WIKIS_ID,getBaseInstance().get());
            }
            basePostModel = (Post) Cache.masterPostList.get(Constants.DRAFT_WIKIS_ID);
            if(basePostModel!=null && !basePostModel.posts.isEmpty()){
                companion.storePost(baseActivity.firstTwentyItems(basePostModel.posts), Constants.DRAFT_WIKIS_ID,getBaseInstance().get());
            }
            basePostModel = (Post) Cache.masterPostList.get(Constants.PINNED_WIKI_ID);
            if(basePostModel!=null && !basePostModel.posts.isEmpty()){
                companion.storePost(baseActivity.firstTwentyItems(basePostModel.posts), Constants.PINNED_WIKI_ID,getBaseInstance().get());
            }
            // Learning, course category, user and conversation data are stored without a size cap.
            companion.storeLearnSectionModel(Cache.myLearningList, context);
            companion.storeCourseCategoryModel(Cache.courseCategoriesHashMap, context);
            companion.storeUserModel(MAColleaguesCache.everyone, context);
            companion.storeConversationModel(MAConversationCache.getStoreList(), context);

            Log.d("BaseActivity", "StoreRecentModel RecentlySearchHints ");
            companion.storeRecentModel(recentCache.getRecentlySearchHints(), String.class.getSimpleName(), context);
        }catch (Throwable e){
            e.printStackTrace();
        }

    }

    /**
     * Fires the pending background-DB callback, if any, and drops it so it cannot fire twice.
     * onStart posts this with a one-second delay.
     */
    public static void completeBackgroundDBProcess(BaseActivity baseActivity) {
        if(baseActivity.backgroundDBProcessNotifier != null) {
            Log.d(TAG,"onStart()backgroundDBProcessNotifier2:"+baseActivity.backgroundDBProcessNotifier);
            baseActivity.backgroundDBProcessNotifier.onBackgroundDBProcessCompleted();
            baseActivity.unRegisterBackgroundDBProcess();
        }
    }

    /**
     * Returns true when the passcode screen should be shown. NEVER clears the saved timestamp and
     * returns false. ALWAYS maps to 0, and a zero timeout or a missing timestamp returns true. Any
     * other value is parsed as whole hours: with pin_value "2" and 3 hours since the timestamp,
     * seconds 10800 > 60, minutes 180 > 60 and hours 3 >= 2, so it returns true; at 59 minutes the
     * minute test fails and it returns false.
     */
    private boolean isPasscodeTimeExpired(String lastAuthenticationMode) {
        SharedPreferences localmSharedPreferences = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get());
        // The timestamp is written with commit rather than apply, so it is on disk before the
        // caller continues.
        if (lastAuthenticationMode.equalsIgnoreCase(Constants.NEVER)) {
            SharedPreferences.Editor localEditor = localmSharedPreferences.edit();
            localEditor.putLong(Constants.TIME_STAMP, 0);
            localEditor.commit();
            return false;
        }
        String lastAutoTimeText = "0";
        if (lastAuthenticationMode.equalsIgnoreCase(Constants.ALWAYS))
            lastAutoTimeText = lastAutoTimeText.trim();
        else
            lastAutoTimeText = lastAuthenticationMode.trim();

        int lastAutoTime = Integer.parseInt(lastAutoTimeText);
        try {
            long prevTimestamp = localmSharedPreferences.getLong(Constants.TIME_STAMP, 0);
            // A stored timestamp of 0 means none has been recorded, which counts as expired.
            if(prevTimestamp == 0 || lastAutoTime == 0) {
                return true;
            }

            long currentTimestamp = System.currentTimeMillis();
            long milliSeconds = currentTimestamp - prevTimestamp;
            TimeUnit timeUnit = TimeUnit.MILLISECONDS;

            long seconds = timeUnit.toSeconds(milliSeconds);
            Log.d("seconds", "" + seconds);
            // Seconds and minutes are checked before hours, so less than 61 minutes never counts
            // as expired, whatever the configured hour value.
            if(seconds > 60) {
                long minutes = timeUnit.toMinutes(milliSeconds);
                Log.d("minutes", "" + minutes);
                if (minutes > 60) {
                    long hours = timeUnit.toHours(milliSeconds);
                    Log.e("hours", "" + hours);
                    if (hours >= lastAutoTime) {
                        return true;
                    }
                }
            }

            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Checks whether the identity-provider session saved at sign-in is still valid and, if not,
     * signs in again with the stored credentials. It only acts when is_google_login is set and
     * both the session token and OKTA_URL are present. The check runs asynchronously on the OkHttp
     * thread pool, and the follow-up login is handed to OkHttpHandler with lastAuthenticationMode
     * passed through.
     */
    protected void handleOktaSessionLogin(final SharedPreferences localmSharedPreferences, final int lastAuthenticationMode) {

            Log.d("BaseActivity", "handleOktaSessionLogin-- BEGIN");

            boolean isGoogleLogin = localmSharedPreferences.getBoolean("is_google_login", false);
            if (isGoogleLogin) {
                final String sessionToken = localmSharedPreferences.getString("SessionToken", "");
                final String oktaURL = localmSharedPreferences.getString("OKTA_URL", "");
                if (!sessionToken.isEmpty() && !oktaURL.isEmpty()) {
                    Log.w("BaseActivity", "request for validating okta session");
                    try {
                        // The client shares the web view's cookie jar, so the session cookie set
                        // during web sign-in goes with the request.
                        OkHttpClient okHttpClient = new OkHttpClient.Builder().cookieJar(new WebViewCookieHandler()).build();
                        Request request = new Request.Builder()
                                .url(oktaURL + Constants.OKTA_USER_API)
                                .get()
                                .build();
                        okHttpClient.cookieJar();
                        // enqueue returns at once; the callbacks run later on an OkHttp worker
                        // thread, not on the main thread.
                        okHttpClient.newCall(request).enqueue(new Callback() {

                            @Override
                            public void onFailure(Call call, IOException e) {
                                call.cancel();
                            }

                            @Override
                            public void onResponse(Call call, Response response) {
                                Log.w("BaseActivity", "onResponse:" + response.code() +
                                        ":Request url :" + oktaURL + "/users/me:" + lastAuthenticationMode);
                                // The body is not read, so the response is closed at once and only
                                // the status code is used.
                                response.close();

                                // Re-read at callback time, because the user may have signed out
                                // while the request was in flight.
                                boolean localLastLoggedIn = localmSharedPreferences.getBoolean("last_logged_in", true);
                                if (!response.isSuccessful() && !localLastLoggedIn) {
                                    OkHttpHandler hander = new OkHttpHandler(baseIntsance.get(), baseIntsance.get());
                                    StringBuilder localStringBuilder = new StringBuilder();
                                    // The credentials come decrypted from storage and are escaped
                                    // with JSONObject.quote, so quotes or backslashes in them keep
                                    // the JSON valid. The options ask for optional factor
                                    // enrollment and a warning before the password expires.
                                    localStringBuilder.append("{");
                                    String usernameKey = EncryptDecryptUtility.getDecryptedValue("O_UN_KEY", getApplicationContext());
                                    String passwordKey = EncryptDecryptUtility.getDecryptedValue("O_PW_KEY", getApplicationContext());
                                    localStringBuilder.append("\"username\":");
                                    localStringBuilder.append(JSONObject.quote(usernameKey));
                                    localStringBuilder.append(",").append("\"password\":");
                                    localStringBuilder.append(JSONObject.quote(passwordKey));
                                    localStringBuilder.append(",").append("\"options\":{");
                                    localStringBuilder.append("\"multiOptionalFactorEnroll\": true,");
                                    localStringBuilder.append("\"warnBeforePasswordExpired\": true");
                                    localStringBuilder.append("}");
                                    localStringBuilder.append("}");
                                    // The response to this POST comes back through the
                                    // IGotOKTAResponse callbacks mfaParsing and gotOKTAResponse.
                                    hander.execute(oktaURL + Constants.OKTA_AUTH_API, Constants.REQUEST_TYPE_POST, localStringBuilder.toString(), lastAuthenticationMode);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    /**
     * The fingerprint hardware check result is not used; the credentials are loaded by Utility.
     */
    protected void loadCredentials(SharedPreferences localmSharedPreferences, Context context) {
        boolean isHasFinger = Utility.hasFingerPrintHardwareSupport(context);
        Utility.loadCredentials(localmSharedPreferences, context);
    }

    protected void handleAirplaneModeMessage(String msgToBeShown) {
        Utility.showHeaderToast(getApplicationContext(), msgToBeShown, Toast.LENGTH_LONG);
    }

    /**
     * Turns a socket status into a handler message. App type 6 sends -194 with the status and text
     * for the coloured banner. Other app types only react to status 1, sending -196 with object 2,
     * which hides the banner and calls socketConnected.
     */
    public void handleSocketConnectionMessage(int status, String msgTobeShown) {
        Message msg;
        if (EngageApp.getAppType() == 6) {
            HashMap<String, Object> resultMap = new HashMap<String, Object>();
            resultMap.put("status", status);
            resultMap.put("msgTobeShown", msgTobeShown);
            msg = mHandler.obtainMessage(2, -194, -194, resultMap);
        } else {
            if (status == 1)
                msg = mHandler.obtainMessage(2, -196, -196, 2);
            else
                return;
        }
        mHandler.sendMessage(msg);
    }

    /**
     * Cancels the notification posted under the feed_details_layout id, then deletes the
     * conversation named in the message.
     */
    protected void handleLeaveConversation(EngageMMessage messageInfo) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null)
            manager.cancel(R.layout.feed_details_layout);

        Utility.deleteConv(baseIntsance.get(), ((MModel) messageInfo.conv).id);
    }

    /**
     * Called off the main thread from gotIM; the -163 message moves the confirmation dialog onto
     * the handler thread.
     */
    protected void handleLeaveConversationFlow(EngageMMessage messageInfo) {
        Log.d(TAG, "handleLeaveConversationFlow() BEGIN");
        Message msg = mHandler.obtainMessage(2, -163, -163, messageInfo);
        mHandler.sendMessage(msg);
        Log.d(TAG, "handleLeaveConversationFlow() END");
    }

    /**
     * Local sign-out: marks the session signed out, clears the multi-factor state, stops push,
     * deletes temp files, drops the session id and push flags, then shows the login screen.
     */
    protected void handleSignOutBackEnd() {
        Log.d(TAG, "handleSingOutBackEnd() - begin");
        SharedPreferences localmSharedPreferences = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get());
        SharedPreferences.Editor editor = localmSharedPreferences.edit();
        // commit rather than apply, so any later read of last_logged_in sees the signed-out value
        // at once.
        editor.putBoolean("last_logged_in", true);
        editor.commit();

        // The MFA success time is reset to -1 so the next sign-in asks for the second factor
        // again.
        ConfigurationPreferencesManager.initializeInstance(baseIntsance.get());
        ConfigurationPreferencesManager.getInstance().setValue("IS_MFA_SUCCESS", false);
        ConfigurationPreferencesManager.getInstance().setValue("MFA_LAST_SUCCESS_TIME", -1L);

        if (PushService.getPushService() != null) {
            PushService.getPushService().stopPushListener();
            PushService.getPushService().resetConnectionFlags();
        }
        FileUtility.deleteTempFiles(baseIntsance.get());
        Engage.sessionId = null;
        Cache.isHTTPFallback = false;
        Cache.isPushSubscribedSuccessfully = false;
        showLoginScreenUI();
        Log.d(TAG, "handleSingOutBackEnd() - end");
    }

    /**
     * Schedules one LogoutTask 15 seconds from now; while a task is pending, further calls do
     * nothing. onStop cancels it through cancelLogoutTask.
     */
    public void handleLogoutFailure() {
        if (logoutTask == null) {
            Log.e("BaseActivity", "handleLogoutFailure() init LogoutTask and schedule time");
            logoutTimer = new Timer();
            logoutTask = new LogoutTask();
            logoutTimer.schedule(logoutTask, 15000);
        }
    }

    /**
     * Attaches a new SlideMenuAdapter to the list, makes the layout the drawer's menu view, and
     * registers the current screen for drawer state changes.
     */
    private void setupSlideMenu(ListView menu_list_view , View contentView , ArrayList<BaseGridModel> appList) {
        contentView.setBackgroundColor(getResources().getColor(R.color.sliding_menu_list_item_bg_default));
        slideMenuAdapter = new SlideMenuAdapter(baseIntsance.get(), appList, mMenuDrawer);
        menu_list_view.setAdapter(slideMenuAdapter);
        menu_list_view.setOnItemClickListener(new MenuItemClickListener(BaseActivity.baseIntsance.get(), mMenuDrawer));
        menu_list_view.setVisibility(View.VISIBLE);
        mMenuDrawer.setMenuView(contentView);
        // The drawer is invalidated on each scroll step, so it redraws while the menu list
        // scrolls.
        menu_list_view.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mMenuDrawer.invalidate();
            }

        });
        mMenuDrawer.setOnDrawerStateChangeListener(BaseActivity.baseIntsance.get());
    }

    /**
     * Builds the menu from the grid apps of the current app type. Entry 0 is kept as is, followed
     * by each top-level entry (modelParentID "-1") that has an action class or at least one child.
     * For example [Home, Feed(parent 5), Docs(parent -1, action), Group(parent -1, no action, no
     * children)] gives [Home, Docs].
     */
    protected ArrayList<BaseGridModel> setDataInMenuList(){
        ArrayList<BaseGridModel> appBasicList = new ArrayList<>();
        ArrayList<BaseGridModel> complexList = new ArrayList<>();
        Vector<BaseGridModel> list;
        ArrayList<BaseGridModel> appList = new ArrayList<BaseGridModel>();

        int appType = EngageApp.getAppType();
        // An empty but non-null cached list triggers a load from the database; a null list skips
        // the load and yields an empty result.
        if (GridData.getApps(appType,0) != null && GridData.getApps(appType,0).isEmpty()) {
            Utility.loadAppsFromDB(baseIntsance.get()); // load data from db if not in cache
            Log.w("BaseActivity", "BaseGridModel list load from db");
        }
        list = GridData.getApps(appType,0);

        if (list != null && !list.isEmpty()) {
            appBasicList.add(list.get(0));

            for (int i = 1; i < list.size(); i++) {
                BaseGridModel modelT = list.get(i);

                // Child entries are skipped, as are top-level entries with nothing to open or
                // expand.
                if (!modelT.modelParentID.equals("-1")
                        || (modelT.actionClass == null && (!modelT.hasChild || modelT.childGridModels.isEmpty()))) {
                    continue;
                }

                complexList.add(list.get(i));
            }

            appList.addAll(appBasicList);
            appList.addAll(complexList);
        }

        Log.w("BaseActivity", "BaseGridModel list size" + appList.size());

        return appList;
    }

    /**
     * Attaches the drawer around the layout and builds the menus. With bottom navigation on and no
     * parent activity, the drawer opens on the right, an audio player bar is added if a player is
     * active, and the first entries go to the bottom bar; otherwise a plain drawer is attached. An
     * empty app list returns before any menu is built.
     */
    protected void setMenuDrawer(int resourceID) {
        Log.d("BA","BA  setMenuDrawer  "+isBottomNavigationOn+getParent()+getClass().getSimpleName());
        final ListView menu_list_view;
        ArrayList<BaseGridModel> appList;
        int listSize = 0;
        // getParent() is non-null for a screen embedded inside another activity; such screens use
        // the plain drawer, and the bottom bar belongs to the outer screen.
        if(isBottomNavigationOn && getParent() == null) {
            mMenuDrawer = MenuDrawer.attach(BaseActivity.baseIntsance.get(), 1, Position.RIGHT);
            mMenuDrawer.setContentView(resourceID);
            appList = setDataInMenuList();
            if(appList.isEmpty())
                return;
            bottomNavigationCard = findViewById(R.id.bottom_navigation);

            RelativeLayout mBottomNavigation = findViewById(R.id.bottomNavigation);
            AudioExoService.Companion me =AudioExoService.Companion;
                // A player bar is shown only if a player exists, the layout has the
                // bottomNavigation container and canAddPlayer allows it, which excludes
                // ProjectDetailsView.
                if(me.getPlayer() != null && mBottomNavigation != null && canAddPlayer()){
                LayoutInflater localLayoutInflater = LayoutInflater.from(this);
                View convertView = localLayoutInflater.inflate(R.layout.exo_player_bottom, null);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, UiUtility.dpToPx(this,80));
                boolean isContainerAdded = false;
                // The post reader screen hosts the bar in its own player_view container; other
                // screens put it in the bottom navigation container and move the bottom card below
                // it.
                if(this instanceof NewReaderPostDetailActivity) {
                    RelativeLayout container = findViewById(R.id.player_view);
                    container.addView(convertView,lp);
                    isContainerAdded = true;
                }else {
                    mBottomNavigation.addView(convertView,lp);
                }
                // A zero show timeout and no hide-on-touch keep the controls visible for as long
                // as the bar is shown.
                SimpleExoPlayerView exoView = (SimpleExoPlayerView) convertView;
                exoView.setVisibility(View.VISIBLE);
                exoView.setPlayer(me.getPlayer());
                exoView.setControllerHideOnTouch(false);
                exoView.setControllerShowTimeoutMs(0);
                exoView.showController();
                TextView name = exoView.findViewById(R.id.name);
                name.setText(KUtility.INSTANCE.fromHtml(me.getName()));
                // The close button is wired to ActivityClickListener with code 1.
                convertView.findViewById(R.id.close).setOnClickListener(new ActivityClickListener(this, 1));
                if(!isContainerAdded) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomNavigationCard.getLayoutParams();
                    params.addRule(RelativeLayout.BELOW, R.id.exoPlayer);
                    bottomNavigationCard.setLayoutParams(params);
                }
                isPlayerUIShown=true;
            }

            // Same split as in updateMenuDrawer: at most BOTTOM_NAVIGATION_COUNT entries after
            // entry 0 go to the bottom bar. Entries named Settings are taken out of the bottom
            // list and stay in the slide menu, and nothing moves when listSize is 2 or less.
            listSize = appList.size() < Constants.BOTTOM_NAVIGATION_COUNT + 1 ? appList.size() : Constants.BOTTOM_NAVIGATION_COUNT + 1;

            if(bottomNavigationCard != null) {
                Vector<BaseGridModel> list = new Vector<BaseGridModel>(appList.subList(1, listSize));
                if(listSize > 2) {
                    for (int i = 0; i < list.size(); i++) {
                        if(!list.get(i).name.equals("Settings"))
                            appList.remove(list.get(i));
                        else
                            list.remove(i--);
                    }
                }
                // A horizontal RecyclerView with overscroll disabled shows the bottom items in a
                // row, on the theme's dark colour.
                RecyclerView bottomMenuList = bottomNavigationCard.findViewById(R.id.bottomListView);
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(baseIntsance.get(), LinearLayoutManager.HORIZONTAL, false);
                bottomMenuList.setLayoutManager(mLayoutManager);
                bottomMenuAdapter = new BottomMenuAdapter(baseIntsance.get(), list, bottomNavigationCard);
                bottomMenuList.setAdapter(bottomMenuAdapter);
                bottomMenuList.setOverScrollMode(View.OVER_SCROLL_NEVER);
                bottomNavigationCard.setVisibility(View.VISIBLE);
                bottomMenuList.setBackgroundColor(ContextCompat.getColor(baseIntsance.get(), R.color.theme_color_dark));
                SharedPreferences prefs = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get());
                int storedIndex = prefs.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
                Log.d("BaseActivity","selected index from slide d: "+storedIndex);

                // On 16.0 servers, when the package name matches the base package and no branding
                // colours arrived yet, default header, tab and bottom menu colours are filled in;
                // "#8CFFFFFF" is white at partial opacity for unselected tabs.
                if(Utility.isServerVersion16_0(baseIntsance.get())) {
                    if (baseIntsance.get().getPackageName().equals("com.ms.engage")) {
                        if(ConfigurationCache.brandingColorHashmap != null)
                        if ((ConfigurationCache.brandingColorHashmap.isEmpty())) {
                            ConfigurationCache.brandingColorHashmap.put("header_bar_title_txt_color", "#FFFFFF");
                            ConfigurationCache.brandingColorHashmap.put("header_bar_icon_txt_color", "#FFFFFF");
                            ConfigurationCache.brandingColorHashmap.put("theme_color_dark", "#333C49");
                            ConfigurationCache.brandingColorHashmap.put("bottom_menu_bg_color", "#333C49");
                            ConfigurationCache.brandingColorHashmap.put("selected_tab_text_color", "#FFFFFF");
                            ConfigurationCache.brandingColorHashmap.put("default_tab_text_color", "#8CFFFFFF");//Custom opacity
                            Log.d("brandingcolor",Utility.gson.toJson(ConfigurationCache.brandingColorHashmap));
                        }
                    }
                }
            }
        }else {
            // Plain drawer at the default position; the slide menu then holds every entry.
            mMenuDrawer = MenuDrawer.attach(BaseActivity.baseIntsance.get(), 1);
            mMenuDrawer.setContentView(resourceID);
            appList = setDataInMenuList();
            if(appList.isEmpty())
                return;
        }
        // Both paths end by inflating a new menu layout and installing it with setupSlideMenu.
        View menuLayout = getLayoutInflater().inflate(R.layout.baselayout, null);
        menu_list_view = menuLayout.findViewById(R.id.menu_list_view);

        setupSlideMenu(menu_list_view, menuLayout, appList);
    }

    /**
     * Same flow as the resource-id overload, but the content is an existing view and no default
     * branding colours are filled in.
     */
    protected void setMenuDrawer(View view) {
        Log.d("BA","BA  setMenuDrawer  "+isBottomNavigationOn+getParent()+getClass().getSimpleName());
        ArrayList<BaseGridModel> appList;
        int listSize = 0;
        if(isBottomNavigationOn && getParent() == null) {
            mMenuDrawer = MenuDrawer.attach(BaseActivity.baseIntsance.get(), 1, Position.RIGHT);
            mMenuDrawer.setContentView(view);
            appList = setDataInMenuList();
            if(appList.isEmpty())
                return;
            bottomNavigationCard = findViewById(R.id.bottom_navigation);

            RelativeLayout mBottomNavigation = findViewById(R.id.bottomNavigation);
            AudioExoService.Companion me = AudioExoService.Companion;
            // A player bar is shown only if a player exists, the layout has the bottomNavigation
            // container and canAddPlayer allows it.
            if(me.getPlayer() != null && mBottomNavigation != null && canAddPlayer()){
                View convertView = LayoutInflater.from(this).inflate(R.layout.exo_player_bottom, null);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, UiUtility.dpToPx(this,80));
                boolean isContainerAdded = false;
                if(this instanceof NewReaderPostDetailActivity) {
                    RelativeLayout container = findViewById(R.id.player_view);
                    container.addView(convertView,lp);
                    isContainerAdded = true;
                }else {
                    mBottomNavigation.addView(convertView,lp);
                }
                SimpleExoPlayerView exoView = (SimpleExoPlayerView) convertView;
                exoView.setVisibility(View.VISIBLE);
                exoView.setPlayer(me.getPlayer());
                exoView.setControllerHideOnTouch(false);
                exoView.setControllerShowTimeoutMs(0);
                exoView.showController();
                TextView name = exoView.findViewById(R.id.name);
                name.setText(KUtility.INSTANCE.fromHtml(me.getName()));
                convertView.findViewById(R.id.close).setOnClickListener(new ActivityClickListener(this, 1));
                if(!isContainerAdded) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomNavigationCard.getLayoutParams();
                    params.addRule(RelativeLayout.BELOW, R.id.exoPlayer);
                    bottomNavigationCard.setLayoutParams(params);
                }
                isPlayerUIShown=true;
            }

            listSize = appList.size() < Constants.BOTTOM_NAVIGATION_COUNT + 1 ? appList.size() : Constants.BOTTOM_NAVIGATION_COUNT + 1;

            if(bottomNavigationCard != null) {
                Vector<BaseGridModel> list = new Vector<BaseGridModel>(appList.subList(1, listSize));
                if(listSize > 2) {
                    for (int i = 0; i < list.size(); i++) {
                        if(!list.get(i).name.equals("Settings"))
                            appList.remove(list.get(i));
                        else
                            list.remove(i--);
                    }
                }
                RecyclerView bottomMenuList = bottomNavigationCard.findViewById(R.id.bottomListView);
                bottomMenuList.setLayoutManager(new LinearLayoutManager(baseIntsance.get(), LinearLayoutManager.HORIZONTAL, false));
                bottomMenuAdapter = new BottomMenuAdapter(baseIntsance.get(), list, bottomNavigationCard);
                bottomMenuList.setAdapter(bottomMenuAdapter);
                bottomMenuList.setOverScrollMode(View.OVER_SCROLL_NEVER);
                bottomNavigationCard.setVisibility(View.VISIBLE);
                bottomMenuList.setBackgroundColor(ContextCompat.getColor(baseIntsance.get(), R.color.theme_color_dark));
                int storedIndex = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get()).getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
                Log.d("BaseActivity","selected index from slide d: "+storedIndex);
            }
        }else {
            mMenuDrawer = MenuDrawer.attach(BaseActivity.baseIntsance.get(), 1);
            mMenuDrawer.setContentView(view);
            appList = setDataInMenuList();
            if(appList.isEmpty())
                return;
        }
        View menuLayout = getLayoutInflater().inflate(R.layout.baselayout, null);
        setupSlideMenu((ListView) menuLayout.findViewById(R.id.menu_list_view), menuLayout, appList);
    }

    public static SoftReference<BaseActivity> getBaseInstance() {
        return BaseActivity.baseIntsance;
    }

    /**
     * Cancels the pending task first, then purges and cancels the timer so its thread ends; both
     * fields are nulled so handleLogoutFailure can schedule again.
     */
    public void cancelLogoutTask() {
        if (logoutTask != null) {
            Log.d("BaseActivity", "cancelLogoutTask() cancel logoutTask");
            logoutTask.cancel();
            logoutTask = null;
        }
        if (logoutTimer != null) {
            logoutTimer.purge();
            logoutTimer.cancel();
            logoutTimer = null;
        }
    }

    /**
     * Shared response hook for transactions started with this screen as listener. It runs error
     * handling (device disabled, wipe-out, no network, airplane mode), then a per-requestType
     * branch, and finally turns failures into cache flags or an error string. Setting isHandled
     * tells the caller whether the screen still needs to process the response; the returned
     * MResponse is the transaction's own object, changed in place.
     */
    @Override
    public MResponse cacheModified(MTransaction transaction) {
        HashMap<String, Object> response = transaction.mResponse.response;
        Log.d(TAG, "cacheModified() :BEGIN ");
        MResponse mResponse = transaction.mResponse;
        SharedPreferences localmSharedPreferences = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get());
        localmSharedPreferences.getBoolean("last_logged_in", true);
        int requestType;
        // An empty or null response map skips the dispatch and, for a signed-in session, becomes a
        // "Network connection error" with requestType -1.
        if (response != null && response.size() > 0) {
            requestType = transaction.requestType;
            Log.w(TAG, "cacheModified:RC:" + requestType);
            // Request type 10 is returned at once with no handling at all, not even failure flags.
            if (requestType == 10) {
                return mResponse;
            }
            // Errors without an error string are returned unchanged.
            if (mResponse.isError) {
                if (mResponse.errorString == null) {
                    return mResponse;
                }
                boolean isLoggedOut = localmSharedPreferences.getBoolean("last_logged_in", true);
                // DEVICE_DISABLED signs out only for an active session; WIPEOUT_DEVICE with an
                // active session goes to the final else, which clears all data.
                if (mResponse.errorString.equals("DEVICE_DISABLED") && !isLoggedOut) {
                    try {
                        logoutOnDeviceDisabled();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!mResponse.errorString.equals("WIPEOUT_DEVICE") || isLoggedOut) {
                    if (mResponse.errorString.equals("INVALID_FELIX_USER")) {
                        dismissProgressDialog();
                    } else if (mResponse.errorString.equals("No data network available") && !isLoggedOut) {
                        mResponse.code = "1003";
                        mResponse.errorString = "";
                        mResponse.isError = true;
                        mResponse.isHandled = true;
                        Message msg = mHandler.obtainMessage(2, -168, -168, requestType);
                        mHandler.sendMessage(msg);
                    } else if (mResponse.errorString.equals(getString(R.string.in_airplane_mode) + " "
                            + getString(R.string.app_name))) {
                        mResponse.isError = true;
                        Message msg = mHandler.obtainMessage(2, -192, -192);
                        mHandler.sendMessage(msg);
                    } else if (requestType == 495) {
                        ProgressDialogHandler.dismiss(baseIntsance.get(), "5121");
                        HashMap errorMap = (HashMap) response.get("error");
                        if (errorMap != null && errorMap.get("message") != null
                                && !((String) errorMap.get("message")).isEmpty()) {
                            Message msg = mHandler.obtainMessage(-1, 1, 1, errorMap.get("message"));
                            mHandler.sendMessage(msg);
                        }
                    }
                } else {
                    try {
                        clearDataOnDeviceWipeOutPending();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (response.get("data") != null && ((HashMap) response.get("data")).containsKey("Service_Down")) {
                if (((String) ((HashMap) response.get("data")).get("Service_Down")).equals("15")) {
                    Message msg = mHandler.obtainMessage(2, 15, 15);
                    mHandler.sendMessage(msg);
                }
            } else if (requestType == 1) {
                boolean isLoggedOut = localmSharedPreferences.getBoolean("last_logged_in", true);
                Log.e(TAG, "cacheModified() :isLoggedOut " + isLoggedOut);
                if (!isLoggedOut) {
                    mResponse.isHandled = true;
                }
                Log.d(TAG, "cacheModified() : activity -------------- " + this + " isfinishing "
                        + !UiUtility.isActivityAlive(baseIntsance.get()));
                dismissProgressDialog();
            } else if (requestType == 251) {
                localmSharedPreferences.getBoolean("last_logged_in", true);
                if (progressDialog_new != null && progressDialog_new.isShowing()) {
                    progressDialog_new.dismiss();
                }
                Log.d(TAG, "cacheModified() : activity -------------- " + this + " isfinishing "
                        + !UiUtility.isActivityAlive(baseIntsance.get()));
            } else if (requestType == 135) {
                if (transaction.cacheModifiedListener.getClass() != LoginView.class) {
                    Log.d(TAG, "cacheModified() : activity -------------- " + this + " calling handleConfigurationSettings");
                    Log.d(TAG, "cacheModified() : activity -------------- " + this + " Ending handleConfigurationSettings");
                    dismissProgressDialog();
                    Message msg = mHandler.obtainMessage(2, -206, -206);
                    mHandler.sendMessage(msg);
                    ToDosCache.isConfigurationReqCompeleted = true;
                }
            } else if (requestType == 61) {
                if (!localmSharedPreferences.getBoolean("last_logged_in", true)) {
                    mResponse.isHandled = false;
                }
            } else if (requestType == 67) {
                if (!localmSharedPreferences.getBoolean("last_logged_in", true)) {
                    mResponse.isHandled = false;
                    Cache.whatsnewChatRequestResponse = true;
                    IUpdateFeedCountListener notifier = Cache.notifier;
                    if (notifier != null) {
                        notifier.updateWhatsNewChats();
                    }
                }
            } else if (requestType == 51) {
                if (!localmSharedPreferences.getBoolean("last_logged_in", true)) {
                    mResponse.isHandled = false;
                    dismissProgressDialog();
                    if (PushService.getPushService() != null
                            && PushService.getPushService().colleagueDataNotfyListener != null) {
                        PushService.getPushService().colleagueDataNotfyListener.gotColleagueDetails();
                    }
                }
            } else if (requestType == 31) {
                if (!localmSharedPreferences.getBoolean("last_logged_in", true)) {
                    mResponse.isHandled = true;
                }
            } else if (requestType == 24) {
                if (!localmSharedPreferences.getBoolean("last_logged_in", true)) {
                    mResponse.isHandled = false;
                }
            } else if (requestType == 55) {
                if (!localmSharedPreferences.getBoolean("last_logged_in", true)) {
                    mResponse.isHandled = true;
                }
            } else if (requestType == 51 || requestType == 263 || requestType == 275) {
                Log.d(TAG, "cacheModified::Cache.gotConvDetailsListener " + Cache.gotConvDetailsListener + requestType);
                IGotConversationDetailsListener gotConvDetailsListener = Cache.gotConvDetailsListener;
                if (gotConvDetailsListener != null) {
                    gotConvDetailsListener.gotConversationDetails("");
                }
                if (PushService.getPushService() != null
                        && PushService.getPushService().colleagueDataNotfyListener != null) {
                    PushService.getPushService().colleagueDataNotfyListener.gotColleagueDetails();
                }
            } else if (requestType == 226) {
                if (EngageApp.getAppType() != 6) {
                    String updateUrl = Cache.updateUrl;
                    if (updateUrl != null && !updateUrl.isEmpty()) {
                        String updateMessage = getString(R.string.greater_version_available);
                        String url = !updateUrl.startsWith("http://") && !updateUrl.startsWith("https://")
                                ? "http://" + updateUrl : updateUrl;
                        AlertDialog.Builder builder = new AlertDialog.Builder(baseIntsance.get(),
                                R.style.customMaterialDialogNoTiitle);
                        builder.setMessage(updateMessage);
                        builder.setPositiveButton(getString(R.string.update_str), new OpenUrlClickListener(this, url));
                        builder.setNegativeButton(getString(R.string.cancel_txt), new UpdatePromptDismissClickListener(this));
                        UiUtility.showThemeAlertDialog(builder.create(), baseIntsance.get(), null);
                    }
                }
            } else if (requestType == 495) {
                if (!mResponse.isError) {
                    Message msg = mHandler.obtainMessage(2, requestType, 3, transaction.mResponse.response.get("data"));
                    mHandler.sendMessage(msg);
                }
                ProgressDialogHandler.dismiss(baseIntsance.get(), "5121");
            } else if (requestType == 403) {
                String streamingUrl = "";
                String conversionStatus;
                if (response.get("data") != null) {
                    HashMap map = (HashMap) response.get("data");
                    if (map.get("mobile_streaming_url") != null && !("" + map.get("mobile_streaming_url")).isEmpty()) {
                        streamingUrl = "" + map.get("mobile_streaming_url");
                    } else if (map.get("streaming_url") != null && !("" + map.get("streaming_url")).isEmpty()) {
                        streamingUrl = "" + map.get("streaming_url");
                    }
                    conversionStatus = "" + map.get("convertion_status");
                } else {
                    conversionStatus = "";
                }
                if (!streamingUrl.isEmpty()) {
                    Message msg = mHandler.obtainMessage(2, 3, 3);
                    mHandler.sendMessage(msg);
                } else if (conversionStatus.equalsIgnoreCase("Q") || conversionStatus.equalsIgnoreCase("I")) {
                    // With auto play set to 2 the message is shown on every screen; otherwise the
                    // feed list, feed details, project wall and colleague profile screens do not
                    // show it.
                    if (getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, 0).getInt("is_auto_play_video", 1) == 2) {
                        Message msg = mHandler.obtainMessage(-1, 0, 0,
                                baseIntsance.get().getString(R.string.video_conv_in_progress));
                        mHandler.sendMessage(msg);
                    } else if (!(this instanceof BaseFeedListActivity) && !(this instanceof FeedDetailsView)
                            && !(this instanceof ProjectWallScreen) && !(this instanceof ColleagueProfileView)) {
                        Message msg = mHandler.obtainMessage(-1, 0, 0,
                                baseIntsance.get().getString(R.string.video_conv_in_progress));
                        mHandler.sendMessage(msg);
                    }
                    // Marked so the following onPause does not treat the screen change as
                    // minimizing.
                    isActivityPerformed = true;
                }
            } else if (requestType == 617) {
                showAlertPostDialog(Cache.alertPostID, true);
                mResponse.isHandled = true;
            } else if (requestType == 616) {
                HashMap<String, String> currentAlertPostDetails = Cache.currentAlertPostDetails;
                if (currentAlertPostDetails != null && !currentAlertPostDetails.isEmpty()) {
                    showAlertPostDialog(Cache.alertPostID, true);
                }
                mResponse.isHandled = true;
            } else if (requestType == 645) {
                HashMap data = (HashMap) transaction.mResponse.response.get("data");
                if (data != null && data.get("keys") != null) {
                    String keys = (String) data.get("keys");
                    // The keys arrive as two parts joined by "::" and are stored as TRANSLATION_K1
                    // and TRANSLATION_K2; a value without "::" is ignored.
                    if (keys != null && !keys.isEmpty() && keys.contains("::")) {
                        String[] keyParts = keys.split("::");
                        SharedPreferences.Editor editor = SettingPreferencesUtility.INSTANCE.get(getBaseInstance().get()).edit();
                        editor.putString("TRANSLATION_K1", keyParts[0]);
                        editor.putString("TRANSLATION_K2", keyParts[1]);
                        editor.apply();
                    }
                }
                mResponse.isHandled = true;
            }
        } else {
            if (!localmSharedPreferences.getBoolean("last_logged_in", true)) {
                mResponse.isError = true;
                mResponse.errorString = "Network connection error";
            }
            requestType = -1;
        }
        // Errors from types 1, 135 and 251 close the progress dialog and mark data unavailable.
        // Other typed errors set that type's failure flag in Cache, and requestType -1 (empty
        // response) gets its message from Utility.handleGotTransactionResposne.
        if (mResponse.isError) {
            if (requestType != 1 && requestType != 135 && requestType != 251) {
                if (requestType != -1) {
                    Cache.setResponseFailureFlags(requestType);
                } else {
                    String errorString = Utility.handleGotTransactionResposne(getApplicationContext(), transaction);
                    if (errorString != null && errorString.trim().length() > 0) {
                        mResponse.isError = true;
                        mResponse.errorString = errorString;
                    }
                    dismissProgressDialog();
                }
            } else {
                Log.d(TAG, "cacheModified() : activity " + this + "::" + !UiUtility.isActivityAlive(baseIntsance.get()));
                dismissProgressDialog();
                Cache.setDataAvailable(false);
                // A failed request type 1 on a live screen other than the login screen ends the
                // screen with result 1020, flagged as an intended exit so onPause does not record
                // a minimize.
                if (requestType == 1 && !(baseIntsance.get() instanceof LoginView)
                        && UiUtility.isActivityAlive(baseIntsance.get())) {
                    isActivityPerformed = true;
                    setResult(1020);
                    baseIntsance.get().finish();
                }
            }
        }
        Log.d(TAG, "cacheModified() : END ");
        return mResponse;
    }

    /**
     * Runs the UI side of the handler messages posted above. Only what 2 is handled here and other
     * values return at once; arg1 picks the action, such as showing or hiding progress, the
     * no-network and socket banners, the leave-conversation dialog, menu refresh, the server-down
     * dialog and audio playback.
     */
    @Override
    public void handleUI(Message message) {
        Log.d(TAG, "handleUI");
        if (message.what != 2) {
            return;
        }
        int arg1 = message.arg1;
        // -190 comes from loggingIn and shows the implicit-login progress dialog; -191 from
        // loggedInSuccessfully hides it.
        if (arg1 == -190) {
            if (UiUtility.isActivityAlive(baseIntsance.get())) {
                ProgressDialogHandler.show(baseIntsance.get(), getString(R.string.please_wait_txt), false, false,
                        "IMPLICIT_LOGGING");
            }
        } else if (arg1 == -191) {
            if (progressDialog_new != null && UiUtility.isActivityAlive(baseIntsance.get())) {
                progressDialog_new.dismiss();
            } else if (UiUtility.isActivityAlive(baseIntsance.get()) && getSupportFragmentManager() != null) {
                ProgressDialogHandler.dismiss(baseIntsance.get(), "IMPLICIT_LOGGING");
            }
        } else if (arg1 == -168) {
            handleNoNetworkMessage(getString(R.string.no_network_connection));
        } else if (arg1 == -192) {
            handleAirplaneModeMessage(getString(R.string.in_airplane_mode) + " "
                    + KUtility.INSTANCE.getAppName(getBaseInstance().get()));
        } else if (arg1 == -171) {
            if (PushService.getPushService() != null && Engage.pushUrl != null) {
                PushService.getPushService().startPushListener(Engage.pushUrl);
            }
            if (m_noNetworkLayout != null && m_noNetworkLayout.getVisibility() == View.VISIBLE) {
                hideNoNetworkLayout();
                refreshView();
                // App type 6 also re-fetches conversations from offset 0, unread only when that
                // filter is selected, and records an unread request in progress with
                // inboxRequestResponse 1.
                if (EngageApp.getAppType() == 6) {
                    if (PulsePreferencesUtility.INSTANCE.get(baseIntsance.get())
                            .getString("messenger_filter", getString(R.string.all))
                            .equalsIgnoreCase(getString(R.string.str_unread_only))) {
                        RequestUtility.sendOCGetUnreadConversationsRequest(baseIntsance.get(), 0, baseIntsance.get(),
                                "0", false, getIHttpTransactionListener());
                        Cache.inboxRequestResponse = 1;
                    } else {
                        RequestUtility.sendOCGetConversationsRequest(baseIntsance.get(), 0, baseIntsance.get(), "0",
                                getIHttpTransactionListener());
                    }
                }
            }
        } else if (arg1 == -170) {
            if (PushListener.getInstance() != null) {
                PushListener.getInstance().socketCleanup();
            }
            isViewStale = true;
            handleNoNetworkMessage("");
        } else if (arg1 == -163) {
            final EngageMMessage leaveMessage = (EngageMMessage) message.obj;
            AlertDialog.Builder builder = new AlertDialog.Builder(baseIntsance.get(), R.style.customMaterialDialogNoTiitle);
            builder.setMessage(new String(leaveMessage.data));
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    handleLeaveConversation(leaveMessage);
                }
            });
            builder.setCancelable(false);
            UiUtility.showThemeAlertDialog(builder.create(), baseIntsance.get(), null);
        } else if (arg1 == -193) {
            if (baseIntsance.get() != null) {
                baseIntsance.get().loadFeeds();
            }
        } else if (arg1 == -195) {
            if (m_noNetworkLayout != null) {
                hideNoNetworkLayout();
            }
        } else if (arg1 == -196) {
            if (m_noNetworkLayout != null) {
                hideNoNetworkLayout();
            }
            Object obj = message.obj;
            if (obj != null && obj.equals(2)) {
                socketConnected();
            }
        } else if (arg1 == -194) {
            HashMap resultMap = (HashMap) message.obj;
            int status = (Integer) resultMap.get("status");
            String msgTobeShown = (String) resultMap.get("msgTobeShown");
            View contentView = getLayoutInflater().inflate(R.layout.no_network_layout, null);
            String cls_name = baseIntsance.get().getClass().getSimpleName();
            if (status == 3 && !Utility.isNetworkAvailable(baseIntsance.get())) {
                return;
            }
            // The banner is built only when none is shown, so repeated status messages do not
            // stack banners.
            if (m_noNetworkLayout == null) {
                m_noNetworkLayout = (LinearLayout) contentView.findViewById(R.id.toast_layout_root);
                m_noNetworkLayout.setTag(1400);
                Log.v("MSG_SOCKET_CONNECTION ", "Layout id is4" + m_noNetworkLayout);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Colleague selection screens get no banner. On the invite, linked web view and
                // selection screens it is added but not clickable and keeps its default colour.
                if (!cls_name.equals("MASelectGoogleColleaguesListScreen")
                        && !cls_name.equals("MASelectAddressbookColleaguesListScreen")
                        && !cls_name.equals("MASelectLinkedinColleaguesListScreen")
                        && !cls_name.equals("MASelectDomainColleaguesListScreen")
                        && !cls_name.equals("SelectColleaguesScreen")) {
                    addContentView(m_noNetworkLayout, params);
                    if (!cls_name.equals("MAAddInviteColleagueScreen") && !cls_name.equals("LinkedinWebView")
                            && !cls_name.equals("SelectColleaguesScreen")) {
                        m_noNetworkLayout.setClickable(true);
                        m_noNetworkLayout.setOnClickListener(null);
                        ((TextView) m_noNetworkLayout.findViewById(R.id.textView)).setText(msgTobeShown);
                        m_noNetworkLayout.findViewById(R.id.progressView).setVisibility(View.GONE);
                        if (status == 1) {
                            m_noNetworkLayout.setBackgroundColor(getResources().getColor(R.color.green));
                            Message msg = mHandler.obtainMessage(2, -196, -196);
                            mHandler.sendMessageDelayed(msg, 4000L);
                            return;
                        }
                        if (status == 2) {
                            m_noNetworkLayout.setBackgroundColor(getResources().getColor(R.color.light_red));
                            m_noNetworkLayout.findViewById(R.id.progressView).setVisibility(View.VISIBLE);
                            return;
                        }
                        m_noNetworkLayout.setBackgroundColor(getResources().getColor(R.color.red));
                        Log.w(TAG, "MSG_SOCKET_CONNECTION::" + status);
                        // Tapping the red banner clears the push service and starts the listener
                        // again with the saved push host, port, name, session and user id.
                        m_noNetworkLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.w(TAG, "MSG_SOCKET_CONNECTION::onclick ");
                                if (PushService.getPushService() != null) {
                                    PushService.getPushService().cleanupPush();
                                    PushService.getPushService().startPushListener(Engage.pushUrl, Engage.pushPort,
                                            Engage.myFullName, Engage.sessionId, Engage.felixId);
                                }
                            }
                        });
                    } else {
                        m_noNetworkLayout.setClickable(false);
                    }
                }
            }
        } else if (arg1 == -162) {
            String errorMsg = (String) message.obj;
            Utility.showHeaderToast(getApplicationContext(), getString(R.string.push_connection_err) + errorMsg, Toast.LENGTH_LONG);
        } else if (arg1 == -206) {
            updateMenuDrawer(false);
        } else if (arg1 == 15) {
            String serverDownMsg = getResources().getString(R.string.str_server_temp_down);
            if (errorDialog == null) {
                errorDialog = new CustomErrorDialog(baseIntsance.get());
            }
            errorDialog.showDialog(serverDownMsg, true);
        } else if (arg1 == 495) {
            HashMap voiceData = (HashMap) message.obj;
            if (voiceData != null && voiceData.get("voice_url") != null
                    && !((String) voiceData.get("voice_url")).isEmpty()) {
                Intent intent = new Intent(baseIntsance.get(), AudioExoService.class);
                intent.putExtra("url", (String) voiceData.get("voice_url"));
                intent.putExtra("name", (String) voiceData.get("title"));
                ContextCompat.startForegroundService(baseIntsance.get(), intent);
            }
        }
    }

    @Override
    public void onServiceInitialized() {
    }

    /**
     * Called by the push service once it is running. It recreates the handler, re-applies the
     * URLs, shows the passcode screen if due, and restores or refreshes data depending on whether
     * the app was minimized or the service was started by this screen. The pending background-DB
     * callback fires after 1.5 seconds.
     */
    @Override
    public void onServiceStartCompleted() {

        Log.w(TAG,"onServiceStartCompleted:BEGIN");

        // The handler is rebuilt because the listener in Cache may now belong to this screen
        // rather than to the one that created the old handler.
        registerHandlerListener(baseIntsance.get());
        mHandler = new MangoUIHandler(baseIntsance.get(), Cache.getHandlerListener());

        setUrls();

        Intent thisIntent = getIntent();

        Log.w(TAG, "onServiceStartCompleted:Extras:" + thisIntent.getExtras());

        final SharedPreferences localmSharedPreferences = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get());
        final boolean isMinimized = localmSharedPreferences.getBoolean("isMinimized", false);

        Log.w(TAG, "onServiceStartCompleted:min:" + isMinimized);

        // Same passcode rules as onResume, except that the pin_value compared with "n" becomes
        // "A", and passcode off means "N".
        boolean isSecure = SettingPreferencesUtility.INSTANCE.get(baseIntsance.get()).getBoolean("passcode_lock", false);
        boolean isLogged = localmSharedPreferences.getBoolean("last_logged_in", true);
        boolean isPasscodeScreenShown = localmSharedPreferences.getBoolean("isPasscodeScreenShown", false);
        String secureMode;
        if (isSecure) {
            secureMode = localmSharedPreferences.getString("pin_value", Constants.NEVER);
            if (secureMode.equalsIgnoreCase("n"))
                secureMode = "A";
        } else {
            secureMode = "N";
        }

        Log.e(TAG, "onServiceStartCompleted() : isPasscodeScreenShown ---------------------------- " + isPasscodeScreenShown);

        // The passcode screen is shown only when the lock is on, it is not already up, the session
        // is active, the timeout has expired, and the current screen is neither the Engage launch
        // screen nor the intent chooser.
        boolean handled = (isSecure && !isPasscodeScreenShown) && !(baseIntsance.get() instanceof Engage)
                && !(baseIntsance.get() instanceof MAIntentChooserActivity)
                && !isLogged &&isPasscodeTimeExpired(secureMode);

        // isPasscodeScreenShown is committed first so a later resume does not open a second
        // passcode screen; request code 200 is handled in onActivityResult.
        if (handled) {
            final SharedPreferences.Editor localEditor = localmSharedPreferences.edit();
            localEditor.putBoolean("isPasscodeScreenShown", true);
            localEditor.commit();
            isActivityPerformed = true;
            Intent i = new Intent(getApplicationContext(), PasscodeScreen.class);
            i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(i, 200);
        }

        Log.d(TAG, "onServiceStartCompleted() backgroundDBProcessNotifier val is :" + backgroundDBProcessNotifier);
        Log.d(TAG,"onServiceStartCompleted() isManuallyChangedMinFlag"+isServiceStartRequested);
        Log.d(TAG,"onServiceStartCompleted() isDataAvailable"+Cache.isDataAvailable());
        Log.e(TAG,"onServiceStartCompleted() min"+isMinimized);
        // After a minimize the full restore and a refresh run. Otherwise a restore only happens
        // when this screen had to start the service itself.
        if (isMinimized) {
            restoreAppState2();
            refresh();
        } else {
            if(isServiceStartRequested)
                restoreAppState2();

            // Re-checked inside the runnable because another path may have fired and cleared the
            // callback during the 1.5 second delay.
            if(backgroundDBProcessNotifier != null) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(backgroundDBProcessNotifier != null) {
                            backgroundDBProcessNotifier.onBackgroundDBProcessCompleted();
                            unRegisterBackgroundDBProcess();
                        }
                    }
                }, 1500);
            }
            // When not minimized and signed in, the inbox request states are reset to -1 before
            // refreshing so both inbox lists are requested again.
            if (!isMinimized && !isLogged) {
                Cache.inboxRequestResponse = -1;
                Cache.unreadInboxRequestResponse = -1;
                refresh();
            }
        }

        // Read last, so the menu code after the service starts sees the build's bottom navigation
        // setting.
        isBottomNavigationOn = getResources().getBoolean(R.bool.isBottomNavigation);

        Log.d(TAG,"onServiceStartCompleted() isDataAvailable 2"+Cache.isDataAvailable());
        Log.w(TAG, "onServiceStartCompleted:END");
    }

    protected void setUrls() {
        Utility.setURLs();
    }

    /**
     * Starts PushService with the application context; any Throwable, such as a background start
     * being refused, is logged and not rethrown.
     */
    public void startService() {
        Log.d(TAG, "startService() - begin");

        try {
            Context context = getApplicationContext();
            startService(new Intent(context, PushService.class));
        } catch (Throwable localObject1) {
            localObject1.printStackTrace();
        }

        Log.d(TAG, "startService() - end");
    }

    /**
     * Loads the SQLite tables into each empty cache and then deletes the loaded feed rows, so they
     * are not loaded twice. It posts -193 so the screen loads its feeds, and asks for colleague
     * presence when the last known status was Online or Busy.
     */
    protected void restoreAppStateUI() {
        Log.d("Base", "restoreAppStateUI begin");
        // A readable and a writable connection are opened separately; both are closed in the
        // finally block whatever fails.
        DBManager dbManager = new DBManager(baseIntsance.get());
        SQLiteDatabase database = dbManager.getReadableDatabase();
        DBManager dbManager1 = new DBManager(baseIntsance.get());
        SQLiteDatabase database1 = dbManager1.getWritableDatabase();
        try {

            try {

                if (MAColleaguesCache.allColleagues.size() == 0) {
                    Log.d(TAG, "restoreAppState() colleague load to cache");
                    UsersTable.loadToCache(database);
                }
            } catch (Exception e) {
                try {
                    database1.execSQL("DROP TABLE IF EXISTS users_table");
                    new DBManager(baseIntsance.get()).createUsersTable(database1);
                } catch (Exception e2) {

                }

                e.printStackTrace();
            }
            try {
                // App type 7 skips the feed, documents, attachments, conversations and downloads
                // tables.
                if (EngageApp.getAppType() != 7) {

                    // Each feed table is loaded only into an empty list, and its rows are deleted
                    // right after, with false as the second argument to deleteFeeds.
                    if (FeedsCache.primaryFeedsList.size() == 0) {
                        PrimaryFeedTable.loadToCache(database1);
                        PrimaryFeedTable.deleteFeeds(database1, false);
                    }

                    if (FeedsCache.myUnreadFeedsList.size() == 0) {
                        UnreadFeedTable.loadToCache(database1);
                        UnreadFeedTable.deleteFeeds(database1, false);
                    }

                    if (FeedsCache.myFeedsList.size() == 0) {
                        MyFeedTable.loadToCache(database1);
                        MyFeedTable.deleteFeeds(database1, false);
                    }

                    if (FeedsCache.secondaryFeedsList.size() == 0) {
                        SecondaryFeedTable.loadToCache(database1);
                        SecondaryFeedTable.deleteFeeds(database1, false);
                    }

                    if (FeedsCache.myWatchedFeedsList.size() == 0) {
                        WatchedFeedTable.loadToCache(database1);
                        WatchedFeedTable.deleteFeeds(database1, false);
                    }

                    if (FeedsCache.myMentionedFeedsList.size() == 0) {
                        MentionFeedTable.loadToCache(database1);
                        MentionFeedTable.deleteFeeds(database1, false);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (FeedsCache.companyNewsFeedsList.size() == 0) {
                    CompanyNewsFeedTable.loadToCache(database1);
                    CompanyNewsFeedTable.deleteFeeds(database1, false);
                }
                // FeedTable is cleared with true after the per-list tables have been read.
                FeedTable.deleteFeeds(database1, true);
                // Company info loads only when the root page exists with an empty subpage list.
                if(Cache.rootCompanyInfo != null && Cache.rootCompanyInfo.subpages != null) {
                    if(Cache.rootCompanyInfo.subpages.size() == 0) {
                        CompanyInfoTable.loadCompanyInfoToCache(database1);
                        CompanyInfoTable.deleteCompanyInfoTable(database1);
                    }
                }
                Log.d(TAG, "restoreAppState() - Feedtable END---");

                // Sent before the remaining tables load, so the screen can show feeds while
                // documents, teams and projects are still read.
                Message msg = mHandler.obtainMessage(2, -193, -193);
                mHandler.sendMessage(msg);
                Log.d(TAG, "restoreAppState() - ProjectsTable END---");
                if (EngageApp.getAppType() != 7) {

                    // The docs root is read from the "0" entry of masterDocsList, and documents
                    // load only when it has no folders.
                    MFolder tempRootMFolder = (MFolder) DocsCache.masterDocsList.get("0");
                    if (tempRootMFolder.folders.size() == 0)
                        AdvancedDocumentsTable.loadToCache(database);
                    if (Cache.donwLoadAttachments.size() == 0) {
                        DownloadedAttachmentTable.loadToCache(database1);
                        DownloadedAttachmentTable.deleteAttachments(database1);
                    }
                }
                Log.d(TAG, "restoreAppState() - DownloadedAttachmentTable END---");
                if (MATeamsCache.teamsList.size() == 0) {
                    MATeamsTable.loadToCache(database);
                }

                if (EngageApp.getAppType() != 7) {
                    // Conversations reload if either the main list or the important list is empty.
                    if (MAConversationCache.convList.size() == 0 || MAConversationCache.importnatConvList.size() == 0)
                        MAConversationTable.loadToCache(database, getApplicationContext());
                }

                // Loading projects from the table also marks the project list as fully fetched,
                // with projectsRequestResponse 2.
                if (MATeamsCache.projects.size() == 0) {
                    Log.d(TAG, "restoreAppState() - ProjectsTable.loadToCache");
                    ProjectsTable.loadToCache(database);
                    Cache.projectsRequestResponse = 2;
                    Cache.isCompleteProjectListFetched = true;
                }
                if (EngageApp.getAppType() != 7) {
                    if (Cache.downloadedDocs.size() == 0) {
                        Log.d(TAG, "restoreAppState() - DownloadedDocsTable.loadToCache");
                        DownloadedDocsTable.loadToCache(database);
                    }
                }

                Log.d(TAG, "restoreAppState() - DownloadedDocsTable END---");
                if (DocsCache.downloadDocuments.size() == 0) {
                    Log.d(TAG, "restoreAppState() - SavedDocsTables.loadToCache");
                    SavedDocsTables.loadToCache(database);
                }
                Log.d(TAG, "restoreAppState() - SavedDocsTables END---");
                String savedPresneceStatus;
                // The presence request needs colleagues in memory, available data, a running push
                // service, a non-notification launch and the request manager's permission.
                if (EngageApp.getAppType() != 7 && (MAColleaguesCache.allColleagues.size() != 0)
                        && Cache.isDataAvailable()) {
                    savedPresneceStatus = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get()).getString("last_known_presence_status", "Offline");
                    if (savedPresneceStatus.equals("Online") || savedPresneceStatus.equals("Busy")) {
                        Log.d("BaseActivity::", "Sending colleague presence request");
                        if (PushService.isRunning) {
                            RequestPreferencesManager.initializeInstance(baseIntsance.get());
                            if (!isFromNotification()
                                    && RequestPreferencesManager.getInstance().canSendColleaguesPresenceReq()
                               && !Cache.isFromPostNotification) {
                                RequestUtility.sendColleaguesPresenceRequest(baseIntsance.get(), getIHttpTransactionListener());
                            }
                        }
                    }
                }
                // A non-zero saved what's-new count is put back into Cache and marked as already
                // requested, so the badge shows without a new request.
                int feedUnreadCount = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get()).getInt("whats_new_count", 0);
                if(feedUnreadCount != 0) {
                    Cache.feedUnreadCount = feedUnreadCount;
                    Cache.isWhatsNewRequestSent = true;
                }
            } catch (Exception e) {
                e.printStackTrace();

            }

        } finally {
            if (database != null) {
                database.close();
            }
            if (database1 != null) {
                database1.close();
            }
        }

        Log.d("Base", "restoreAppStateUI end");
    }

    protected void refreshFeeds(boolean refreshCompleteFeed) {
        Log.d("Base", "Refresh Call refreshFeeds");

    }

    /**
     * Saves counts, feed lists, colleagues and company data to preferences and SQLite on a new
     * background thread, then stores the other caches through storeCachesToDatabase.
     */
    protected void storeAppState() {

        new Thread() {
            @Override
            public void run() {
                // Holding Cache.lock keeps other code that locks it from changing the caches while
                // they are written.
                synchronized (Cache.lock) {
                    // Marks the state as saved; restoreConfigSettings then does nothing, and
                    // restoreAppState2 decides whether to fetch the configuration.
                    Cache.isAppKilledState = 1;
                    Log.w(TAG, "storeAppState:BEGIN");

                    SQLiteDatabase database = null;
                    ArrayList<Feed> feedList;

                    try {
                        SharedPreferences localmSharedPreferences = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get());
                        SharedPreferences.Editor localEditor = localmSharedPreferences.edit();
                        ConfigurationPreferencesManager.initializeInstance(baseIntsance.get());
                        // Counts go into the configuration preferences; whats_new_count is also
                        // written to the pulse preferences, where restoreAppStateUI reads it.
                        ConfigurationPreferencesManager.getInstance().setValue("whats_new_count", Cache.feedUnreadCount);
                        ConfigurationPreferencesManager.getInstance().setValue("unread_feeds_count", Cache.feedUnreadCount);
                        ConfigurationPreferencesManager.getInstance().setValue("primary_unread_count", Cache.primaryUnreadFeedCount);
                        ConfigurationPreferencesManager.getInstance().setValue("secondary_unread_count", Cache.secondaryUnreadFeedCount);
                        ConfigurationPreferencesManager.getInstance().setValue("mention_count", Cache.mentionFeedCount);
                        ConfigurationPreferencesManager.getInstance().setValue("unread_notification_count", Cache.allUnreadNotifyCount);
                        ConfigurationPreferencesManager.getInstance().setValue("convUnreadCount", MAConversationCache.convUnreadCount);
                        ConfigurationPreferencesManager.getInstance().setValue("dirMsgFeedCount", Cache.dirMsgFeedCount);

                        localEditor.putInt("whats_new_count", Cache.feedUnreadCount);
                        localEditor.commit();
                        DBManager dbManager = new DBManager(baseIntsance.get());
                        database = dbManager.getWritableDatabase();

                        feedList = new ArrayList<Feed>();
                        int size = 0;
                        // Only the first table delete in this run is flagged as such
                        boolean isFeedDeleted = false;
                        // isFeedDeleted makes only the first table delete in this run pass true to
                        // deleteFeeds; the later deletes pass false.
                        if (EngageApp.getAppType() != 7) {
                            AppManager.isMangoInbox = false;
                            //save unread feeds
                            feedList.addAll(firstTwentyItems(FeedsCache.myUnreadFeedsList));
                            size = feedList.size();
                            // A table is emptied only when there is something to write, so an
                            // empty cache list leaves the stored rows in place.
                            if (size > 0) {
                                UnreadFeedTable.deleteFeeds(database, true);
                                isFeedDeleted = true;
                            }
                            for (int i = 0; i < size; i++) {
                                UnreadFeedTable.addRecord(database, feedList.get(i));
                            }

                            //save all feeds
                            feedList.clear();
                            feedList.addAll(firstTwentyItems(FeedsCache.myFeedsList));
                            size = feedList.size();
                            if (size > 0) {
                                MyFeedTable.deleteFeeds(database, !isFeedDeleted);
                                isFeedDeleted = true;
                            }
                            for (int i = 0; i < size; i++) {
                                MyFeedTable.addRecord(database, feedList.get(i));
                            }

                            feedList.clear();
                            feedList.addAll(firstTwentyItems(FeedsCache.primaryFeedsList));
                            size = feedList.size();
                            if (size > 0) {
                                PrimaryFeedTable.deleteFeeds(database, !isFeedDeleted);
                                isFeedDeleted = true;
                            }
                            for (int i = 0; i < size; i++) {
                                PrimaryFeedTable.addRecord(database, feedList.get(i));
                            }

                            // A placeholder row is written to FeedTable after the primary feeds.
                            Log.d(TAG, "storeAppState() : Adding dummy record");
                            FeedTable.addDumyRecord(database);

                            feedList.clear();
                            feedList.addAll(firstTwentyItems(FeedsCache.secondaryFeedsList));
                            size = feedList.size();
                            if (size > 0) {
                                SecondaryFeedTable.deleteFeeds(database, !isFeedDeleted);
                                isFeedDeleted = true;
                            }
                            for (int i = 0; i < size; i++) {
                                SecondaryFeedTable.addRecord(database, feedList.get(i));
                            }

                            feedList.clear();
                            // Unread primary and secondary feeds are appended only if the full
                            // lists do not already contain them, so the same feed is not written
                            // twice.
                            feedList.addAll(firstTwentyItems(FeedsCache.unreadPrimaryFeedsList));
                            size = feedList.size();
                            for (int i = 0; i < size; i++) {
                                Feed messageInfo = feedList.get(i);
                                if (!FeedsCache.primaryFeedsList.contains(messageInfo))
                                    PrimaryFeedTable.addRecord(database, feedList.get(i));
                            }

                            feedList.clear();
                            feedList.addAll(firstTwentyItems(FeedsCache.unreadSecondaryFeedsList));
                            size = feedList.size();
                            for (int i = 0; i < size; i++) {
                                Feed messageInfo = feedList.get(i);
                                if (!FeedsCache.secondaryFeedsList.contains(messageInfo))
                                    SecondaryFeedTable.addRecord(database, feedList.get(i));
                            }

                            feedList.clear();
                            feedList.addAll(firstTwentyItems(FeedsCache.myWatchedFeedsList));
                            size = feedList.size();
                            if (size > 0) {
                                WatchedFeedTable.deleteFeeds(database, !isFeedDeleted);
                                isFeedDeleted = true;
                            }
                            for (int i = 0; i < size; i++) {
                                WatchedFeedTable.addRecord(database, feedList.get(i));
                            }

                            feedList.clear();
                            feedList.addAll(firstTwentyItems(FeedsCache.myMentionedFeedsList));
                            size = feedList.size();
                            if (size > 0) {
                                MentionFeedTable.deleteFeeds(database, !isFeedDeleted);
                                isFeedDeleted = true;
                            }
                            for (int i = 0; i < size; i++) {
                                MentionFeedTable.addRecord(database, feedList.get(i));
                            }

                            Log.d(TAG, "storeAppState() : Adding feed list end---");

                        }

                        // The users table is rewritten only when colleagues are in memory; company
                        // news and company info are saved inside the same check, so they are
                        // skipped when no colleagues are loaded.
                        size = MAColleaguesCache.allColleagues.size();

                        if (size > 0) {
                            EngageUser tempcontactsInfo;
                            boolean isMyContact;

                            UsersTable.deleteRecord(database);
                            for (int i = 0; i < size; i++) {
                                tempcontactsInfo = MAColleaguesCache.allColleagues.get(i);
                                // Colleagues also in colleaguesList are stored with "Y" and all
                                // others with "N"; presence is stored as the integer part of the
                                // value, as a string.
                                isMyContact = MAColleaguesCache.colleaguesList.contains(tempcontactsInfo);
                                UsersTable.addRecord(database, tempcontactsInfo.conversationId, tempcontactsInfo.name, tempcontactsInfo.imageUrl, tempcontactsInfo.id, tempcontactsInfo.contactId, tempcontactsInfo.emailId, tempcontactsInfo.aboutMe,
                                        tempcontactsInfo.aka, tempcontactsInfo.platform, isMyContact ? "Y" : "N", tempcontactsInfo.followingMe, tempcontactsInfo.followerCount, tempcontactsInfo.followingCount, tempcontactsInfo.presenceStr,
                                        "" + (int) tempcontactsInfo.presence,
                                        tempcontactsInfo.address,
                                        tempcontactsInfo.fax,
                                        tempcontactsInfo.phone,
                                        tempcontactsInfo.userType,
                                        tempcontactsInfo.userMentionName,
                                        tempcontactsInfo.userHumanMentionName,
                                        tempcontactsInfo.activeAt,
                                        tempcontactsInfo.serverEmailId,
                                        tempcontactsInfo.title);
                            }
                            Log.d(TAG, "storeAppState() : Adding collegues  end---" + size);

                            feedList.clear();
                            feedList.addAll(FeedsCache.companyNewsFeedsList);
                            size = feedList.size();
                            if (size > 0) {
                                // Unlike the feeds above, company news is stored whole without the
                                // 20-item cap.
                                CompanyNewsFeedTable.deleteFeeds(database, !isFeedDeleted);
                            }
                            for (int i = 0; i < size; i++) {
                                CompanyNewsFeedTable.addRecord(database, feedList.get(i));
                            }

                            Log.d(TAG, "storeAppState() : Adding companynews list  end---");
                            if(Cache.rootCompanyInfo != null && Cache.rootCompanyInfo.subpages != null) {
                                size = Cache.rootCompanyInfo.subpages.size();

                                if(size > 0) {
                                    CompanyInfoTable.deleteCompanyInfoTable(database);
                                    for(int i=0; i < size; i++) {
                                        CompanyInfoTable.addRecord(database, Cache.rootCompanyInfo.subpages.get(i));
                                    }
                                    Log.d(TAG, "storeAppState() : Adding companyinfo list  end---"+size);
                                }
                            }
                        }
                        Log.d("BaseActivity","store selected team: "+Cache.selectedFilterTeam);
                        // The team filter and its enabled flag are saved for restoreAppState2 to
                        // read back.
                        localEditor.putStringSet("recentSelectedTeam",Cache.selectedFilterTeam).apply();
                        localEditor.putBoolean("recentSelectedTeam_enable",Engage.isFeedTeamFilterEnable).apply();
                        try {
                            localEditor.putString("mentionMap", !Cache.userMentionTags.isEmpty() ? Utility.gson.toJson(Cache.userMentionTags) : "");
                            localEditor.commit();
                        } catch (Exception e) {
                        }

                        // The SQLite connection is closed before storeCachesToDatabase opens its
                        // own database work; the finally block only closes it if still open.
                        database.close();

                        try {
                            // Failures here and in the shortcut map write are swallowed, so one
                            // bad cache does not stop the others.
                            BaseActivity.storeCachesToDatabase(BaseActivity.this);
                            localEditor.putString("todoPriority", Utility.gson.toJson(ToDosCache.toDoPriorityMaster)).apply();
                        } catch (Exception e) {
                        }
                        try {
                            localEditor.putString("shortcut_url_map", Utility.gson.toJson(Cache.shourtcutUrlMap));
                            localEditor.apply();
                        } catch (Exception e) {
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (database != null && database.isOpen()) {
                            database.close();
                        }
                    }

                    Log.w(TAG, "storeAppState() : END");
                }
            }
        }.start();

    }

    /**
     * Returns a new list with the first 20 items when there are 20 or more, otherwise the list
     * itself, which is then the live cache list.
     */
    private ArrayList firstTwentyItems(ArrayList feedList) {
        ArrayList list;
        if (feedList.size() >= 20)
            list = new ArrayList(feedList.subList(0, 20));
        else
            list = feedList;
        return list;
    }
    /**
     * Same as firstTwentyItems with a cap of 10.
     */
    private ArrayList firstTenItems(ArrayList feedList) {
        ArrayList list;
        if (feedList.size() >= 10)
            list = new ArrayList(feedList.subList(0, 10));
        else
            list = feedList;
        return list;
    }
    protected void unRegisterBackgroundDBProcess() {
        backgroundDBProcessNotifier = null;
        Log.d(TAG, "unRegisterBackgroundDBProcess() : END");
    }

    /**
     * Mirror of storeCachesToDatabase: reloads each saved model by the same names, then forces a
     * media gallery refresh. The first failure stops the remaining restores and is only logged.
     */
    static void restoreCachesFromDatabase(BaseActivity baseActivity) {
        try {
            MARecentDatabase.Companion companion = MARecentDatabase.Companion;
            companion.restoreRecentModel(BaseActivity.getBaseInstance().get(), "EngageUser");
            Log.d("BaseActivity", "restoreRecentModel EngageUser ");
            companion.restoreRecentModel(BaseActivity.getBaseInstance().get(), "Project");
            Log.d("BaseActivity", "restoreRecentModel Project ");
            companion.restoreRecentModel(BaseActivity.getBaseInstance().get(), "MediaGalleryItem");
            Log.d("BaseActivity", "restoreRecentModel MediaGalleryItem ");
            companion.restoreMediaModel(BaseActivity.getBaseInstance().get());
            Log.d("BaseActivity", "restoreMediaModel");
            companion.restoreTrackerModel(BaseActivity.getBaseInstance().get());
            Log.d("BaseActivity", "restoreTrackerModel");
            companion.restoreNoteModel(BaseActivity.getBaseInstance().get());
            Log.d("BaseActivity", "restoreNoteModel");

            companion.restoreDirectMessage(BaseActivity.getBaseInstance().get());
            Log.d("BaseActivity", "restoreDirectMessage ");


            companion.restoreFeed(BaseActivity.getBaseInstance().get());
            Log.d("BaseActivity", "restoreFeed ");

            Utility.restoreRootWiki(getBaseInstance().get());

            companion.restorePost(BaseActivity.getBaseInstance().get());
            Log.d("BaseActivity", "restorePost ");

            companion.restoreLibraryModel(BaseActivity.getBaseInstance().get());
            Log.d("BaseActivity", "restoreLibraryModel ");

            companion.restoreLearnSectionModel(BaseActivity.getBaseInstance().get());
            Log.d("BaseActivity", "restoreLearnSectionModel ");
            companion.restoreCourseCategoryModel(BaseActivity.getBaseInstance().get());
            Log.d("BaseActivity", "restoreCourseCategoryModel");
            Cache.mediaGalleryForceRefresh = true;

            Log.d("BaseActivity", "restoreRecentModel Recent search hint ");
            companion.restoreRecentModel(BaseActivity.getBaseInstance().get(), String.class.getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the shared refresh and then clears isBGJobTriggered, so a background job trigger is not
     * counted twice.
     */
    public void refresh() {
        Log.w(TAG, "refresh:BEGIN");
        Utility.refresh(getApplicationContext(), BaseActivity.baseIntsance.get(), mHandler, baseIntsance.get());

        SharedPreferences prefs = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isBGJobTriggered", false);
        editor.commit();

        Log.w(TAG, "refresh:END");
    }

    /**
     * Restores state and refreshes. For app types other than 6 it runs once per minimize:
     * restoreAppState true means it already ran, and onStop resets the flag when it saves state,
     * so stores and restores alternate. App type 6 always restores.
     */
    public void restoreAndRefresh(SharedPreferences localmSharedPreferences) {
        Log.d(TAG, "restoreAndRefresh ");
        if (EngageApp.getAppType() != 6) {
            SharedPreferences.Editor localEditor = localmSharedPreferences.edit();
            boolean isRestoreAppState = localmSharedPreferences.getBoolean("restoreAppState", false);
            Log.e(TAG, "restoreAndRefresh isRestoreAppState " + isRestoreAppState);
            if (isRestoreAppState) {
                return;
            }
            localEditor.putBoolean("storeAppState", false);
            localEditor.putBoolean("restoreAppState", true);
            localEditor.commit();
        }
        restoreAppState2();
        refresh();
    }

    protected void login() {
        Log.d(TAG, "login() : BEGIN ");

        Utility.login(getApplicationContext(), baseIntsance.get(), baseIntsance.get());

        Log.d(TAG, "login() : END ");
    }

    /**
     * Shows the tag-1400 no-network banner below the header bar, or flush with the top when tabs
     * are visible. It is skipped on colleague selection, Engage and OCNewHomeScreen screens and
     * when signed out; in those cases the field is reset to null.
     */
    public void handleNoNetworkMessage(String messgeTobeShownOnUi) {
        View contentView = BaseActivity.baseIntsance.get().getLayoutInflater().inflate(R.layout.no_network_layout, null);
        String cls_name = BaseActivity.baseIntsance.get().getClass().getSimpleName();
        SharedPreferences sharedPreferences = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get());
        boolean isLogged = sharedPreferences.getBoolean("last_logged_in", true);
        Log.e("BaseActivity", "handleNoNetworkMessage" + isLogged);
        if (m_noNetworkLayout == null ) {
            m_noNetworkLayout = (LinearLayout) contentView.findViewById(R.id.toast_layout_root);
            m_noNetworkLayout.setTag(1400);
            LinearLayout.LayoutParams params_relative = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params_relative.topMargin = (int) getResources().getDimension(R.dimen.headerbar_height);
            if (findViewById(R.id.tabs) != null && findViewById(R.id.tabs).getVisibility() == View.VISIBLE) {
                params_relative.topMargin = 0;
            }

            if (!cls_name.equals("MASelectGoogleColleaguesListScreen") && !cls_name.equals("MASelectAddressbookColleaguesListScreen") &&
                    !cls_name.equals("MASelectLinkedinColleaguesListScreen") && !cls_name
                    .equals("MASelectDomainColleaguesListScreen") && !cls_name
                    .equals("Engage") && !cls_name
                    .equals("OCNewHomeScreen")&&!isLogged)
            {
                addContentView(m_noNetworkLayout, params_relative);
                Log.v("handleNoNetworkMessage ", "Layout id is 1" + m_noNetworkLayout + "::" + isLogged);
                // On compose, invite and selection screens the banner cannot be tapped; elsewhere
                // a tap removes it and calls refreshView.
                if (!cls_name.equals("MAAddInviteColleagueScreen") && !cls_name
                        .equals("LinkedinWebView") && !cls_name
                        .equals("SelectColleaguesScreen")&& !cls_name
                        .equals("MAComposeScreen") && !cls_name
                        .equals("ComposeScreen")) {
                    m_noNetworkLayout.setClickable(true);
                    m_noNetworkLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.v("handleNoNetworkMessage ", "Layout id is 2" + m_noNetworkLayout);
                            hideNoNetworkLayout();
                            refreshView();
                        }
                    });
                } else {
                    m_noNetworkLayout.setClickable(false);
                }
            } else {
                m_noNetworkLayout = null;
            }
        }
    }

    public boolean isMinimaized() {
        boolean minimized = false;
        SharedPreferences localmSharedPreferences = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get());
        minimized = localmSharedPreferences.getBoolean("isMinimized", false);
        return minimized;
    }

    protected void refreshView() {
    }

    /**
     * Removes the first child of the content view tagged 1400 and clears the field; any other
     * non-null tag must be an Integer for the cast to succeed.
     */
    protected void hideNoNetworkLayout() {
        ViewGroup parent = (ViewGroup) this.findViewById(android.R.id.content);
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i).getTag() != null && ((Integer) parent.getChildAt(i).getTag()).intValue() == 1400) {
                Log.v("hideNoNetworkLayout :: ", " Layout id is 3 " + parent.getChildAt(i) + m_noNetworkLayout);
                parent.removeView(parent.getChildAt(i));
                m_noNetworkLayout = null;
                break;
            }
        }
    }

    /**
     * Both hide methods post -195, so the banner is removed on the handler thread; nothing happens
     * before mHandler exists.
     */
    public void hideNoNetworkMsgView() {
        Log.d(TAG, "hideNoNetworkMsgView() : BEGIN");
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(2, -195, -195);
            mHandler.sendMessage(msg);
        }
        Log.d(TAG, "hideNoNetworkMsgView() : END");
    }

    public void hideSocketNotifMessage() {
        Log.d(TAG, "hideSSocketNotifMessage() : BEGIN");
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(2, -195, -195);
            mHandler.sendMessage(msg);
        }
        Log.d(TAG, "hideSSocketNotifMessage() : END");
    }

    @Override
    public void hideProgressDialog(int id) {
    }

    @Override
    public void presentProgressDialog(int id) {
    }

    /**
     * Empties the users, company news, projects, attachments, reminders and conversation tables on
     * a background thread, then fires the pending background-DB callback once.
     */
    protected void cleanDB() {
        new Thread() {
            @Override
            public void run() {
                Log.d(TAG, "cleanDB() : BEGIN");
                SQLiteDatabase database = null;

                try {
                    DBManager dbManager = new DBManager(baseIntsance.get());
                    database = dbManager.getWritableDatabase();
                    UsersTable.deleteRecord(database);
                    CompanyNewsFeedTable.deleteFeeds(database,true);
                    ProjectsTable.deleteProjects(database);

                    DownloadedAttachmentTable.deleteAttachments(database);
                    ReminderWidgetTable.deleteReminderNotifications(database);
                    MAConversationTable.deleteRecord(database);
                    database.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (database != null && database.isOpen()) {
                        database.close();
                    }
                }
                Log.d(TAG,"cleanDB()  backgroundDBProcessNotifier3  "+backgroundDBProcessNotifier);

                if(backgroundDBProcessNotifier != null){
                    backgroundDBProcessNotifier.onBackgroundDBProcessCompleted();
                    unRegisterBackgroundDBProcess();
                }

                Log.d(TAG, "cleanDB() : END");
            }

        }.start();
    }


    /**
     * Removes the pending refresh post and clears the static field, which ends the loop.
     */
    public void stopAutoRefreshThread() {

        try {
            if (mPeriodicRefresh != null) {
                mHandler.removeCallbacks(mPeriodicRefresh);
                mPeriodicRefresh.interrupt();
                mPeriodicRefresh = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Although declared as a Thread, it is posted to mHandler as a Runnable, so run() executes on
     * the handler's thread and reposts itself after each refresh.
     */
    public class PeriodicRefresh extends Thread {
        @Override
        public void interrupt() {
            super.interrupt();
        }

        @Override
        public void run() {
            Log.d(TAG, "PeriodicRefresh : run() : BEGIN");
            // A null field means stopAutoRefreshThread ran, so a post already queued does nothing.
            if (mPeriodicRefresh ==null) {
                return;
            }
            SharedPreferences localmSharedPreferences = SettingPreferencesUtility.INSTANCE.get(baseIntsance.get());
            String presenceStatus = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get()).getString("last_known_presence_status", "Offline");
            // Polling only continues while presence is Offline and push notifications are off;
            // otherwise the loop ends itself.
            if (!presenceStatus.equals("Offline") || localmSharedPreferences.getBoolean("push_notification_pref", true)) {
                mPeriodicRefresh =null;
                return;
            }
            String refreshInterval = localmSharedPreferences.getString("refresh_interval", BaseActivity.this.getResources().getStringArray(R.array.refresh_interval_arr)[0]);
            long delay = Utility.getRefreshIntervalInMillis(baseIntsance.get(), refreshInterval);
            // A zero interval ends the loop rather than spinning with no delay.
            if (delay==0) {
                mPeriodicRefresh =null;
                return;
            }
            // Feeds are fetched only with a network and not for a post-notification launch, but
            // the next run is scheduled either way.
            if (Utility.isNetworkAvailable(baseIntsance.get())&&!Cache.isFromPostNotification) {
                RequestUtility.refreshFeeds(baseIntsance.get(), getApplicationContext());
            }
            mHandler.postDelayed(mPeriodicRefresh, delay);
            Log.d(TAG, "PeriodicRefresh : run() : END");
        }
    }

    /**
     * Starts the polling loop under the same conditions PeriodicRefresh.run checks, unless the
     * interval matches entry 5 of refresh_interval_arr; the first refresh comes after one
     * interval.
     */
    public void startAutoRefresh() {
        Log.w(TAG, "startAutoRefresh:BEGIN:"+mPeriodicRefresh);

        SharedPreferences localmSharedPreferences = SettingPreferencesUtility.INSTANCE.get(baseIntsance.get());
        String presenceStatus = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get()).getString("last_known_presence_status", "Offline");
        if (presenceStatus.equals("Offline") && !localmSharedPreferences.getBoolean("push_notification_pref", true)) {
            String refreshInterval = localmSharedPreferences.getString("refresh_interval", getResources().getStringArray(R.array.refresh_interval_arr)[0]);
            Log.d(TAG, " startAutoRefresh() : refreshInterval.equals(getResources().getStringArray(R.array.refresh_interval_arr)[5]) " + refreshInterval.equals(getResources().getStringArray(R.array.refresh_interval_arr)[5]));
            if (!refreshInterval.equals(getResources().getStringArray(R.array.refresh_interval_arr)[5])) {
                long delay = Utility.getRefreshIntervalInMillis(baseIntsance.get(), refreshInterval);
                mPeriodicRefresh = new PeriodicRefresh();
                mHandler.postDelayed(mPeriodicRefresh, delay);
            }
        }
        Log.w(TAG, "startAutoRefresh:END");
    }

    /**
     * Stops the push service if it is running; errors are logged only.
     */
    protected void stopService() {
        Log.d(TAG, "stopService() - begin");
        try {
            if (PushService.getPushService() != null)
                PushService.getPushService().stopSelf();

        } catch (Throwable localObject1) {
            localObject1.printStackTrace();
        }

        Log.d(TAG, "stopService() - end");
    }

    protected void loadFeeds() {
    }

    /**
     * Sends the upgrade request once per new version for an active session. With no saved version,
     * lastversion is 0, so the first run after install sends it and saves the current code.
     */
    public void upgradeApp(boolean isLogged) {
        if (!isLogged) {
            int vcode = Utility.getAppVersionCode(this.getApplicationContext());
            SharedPreferences prefs = SettingPreferencesUtility.INSTANCE.get(getBaseInstance().get());
            int lastversion = prefs.getInt("last_version_code", 0);
            Log.d("BaseActivity", "upgradeApp: lastVersionCode:" + lastversion + " versionCode:" + vcode);
            if (vcode > lastversion) {
                RequestUtility.sendOnUpgradeRequest(baseIntsance.get(), baseIntsance.get());
                prefs.edit().putInt("last_version_code", vcode).commit();
            }
        }
    }

    /**
     * The dialog is created even if the screen is gone, but shown only on a live screen, tinted
     * with the theme colour.
     */
    public void showProgressDialog() {
        progressDialog_new = new CustomProgressDialog(BaseActivity.baseIntsance.get(), R.layout.progress_component_layout);
        if (UiUtility.isActivityAlive(baseIntsance.get())) {
            ImageView img = progressDialog_new.findViewById(R.id.pull_to_refresh_progress);
            img.setColorFilter(ContextCompat.getColor(baseIntsance.get(), R.color.theme_color), PorterDuff.Mode.SRC_IN);
            progressDialog_new.show();
        }
    }

    public void showProgressDialog(Activity context){
        progressDialog_new = new CustomProgressDialog(context, R.layout.progress_component_layout);
        if (UiUtility.isActivityAlive(context)) {
            progressDialog_new.show();
        }
    }

    /**
     * True only when the launching intent carries the FROM_NOTIFICATION extra.
     */
    public boolean isFromNotification(){
        return getIntent() != null && (getIntent().getExtras() != null) && getIntent().getExtras().containsKey("FROM_NOTIFICATION");
    }

    /**
     * Closes both the custom dialog and any dialog tagged IMPLICIT_LOGGING that loggingIn opened.
     */
    public void dismissProgressDialog() {
        if(progressDialog_new != null){
            if (UiUtility.isActivityAlive(baseIntsance.get()))
                progressDialog_new.dismiss();
        }
        if (getSupportFragmentManager() != null) {
            ProgressDialogHandler.dismiss(baseIntsance.get(), "IMPLICIT_LOGGING");
        }
    }

    @Override
    public void UIStale(int messageid) {
        Log.d(TAG, "UIStale");
    }

    @Override
    public void UIStale(int messageid, Object additionalData) {
    }

    /**
     * Closes the drawer when its state is 8 or 4 before the configuration is applied, and tells
     * the player about the change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if(mMenuDrawer != null) {
            final int menuState = mMenuDrawer.getDrawerState();
            if (menuState == 8 || menuState == 4) {
                mMenuDrawer.closeMenu();
            }
        }
        if(releasePlayer != null)
            releasePlayer.notifyAdapterForConfigChange();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Leaves the app but keeps the session: last_logged_in becomes false, auto refresh stops, and
     * the feed-request flags are cleared before the screen finishes.
     */
    public void exitApp() {
        final SharedPreferences localmSharedPreferences = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get());
        SharedPreferences.Editor localEditor = localmSharedPreferences.edit();
        Log.d("DashBoardView", "exitApp() - setting LOGGEDOUT false");
        localEditor.putBoolean("last_logged_in", false);
        localEditor.commit();
        isActivityPerformed = true;
        stopAutoRefreshThread();
        Cache.refreshFeedsRequestNotSent = false;
        Cache.refreshUnreadFeedsRequestNotSent = false;
        finish();
    }

    /**
     * Returns resources from EngageApp's local resource object when the app instance is still
     * held, so localized strings come from there; the package-name branch and the general branch
     * return the same thing.
     */
    @Override
    public Resources getResources() {
        if (getPackageName().equals("com.ms.engage")) {
            SoftReference<EngageApp> baseAppIntsance = EngageApp.baseAppIntsance;
            if (baseAppIntsance != null && baseAppIntsance.get() != null) {
                return EngageApp.baseAppIntsance.get().getLocalResObject(super.getResources());
            }
        }
        SoftReference<EngageApp> baseAppIntsance = EngageApp.baseAppIntsance;
        if (baseAppIntsance != null && baseAppIntsance.get() != null) {
            return EngageApp.baseAppIntsance.get().getLocalResObject(super.getResources());
        }
        return baseIntsance.get().getResources();
    }

    /**
     * Forces the app's chosen locale onto the override configuration, so resources follow the
     * in-app language rather than the device's.
     */
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        overrideConfiguration.setLocale(Utility.getAppLocale(BaseActivity.getBaseInstance().get()));
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    /**
     * Wraps the base context with the in-app language before any resources are read.
     */
    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(MAContextWrapper.wrap(context, Utility.getAppLocale(context).getLanguage()));
    }

    /**
     * Theme is set before super.onCreate, as views created there take their theme from it. Circle
     * and Leap portal builds switch to the no-title custom theme.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utility.setTheme(this);
        if(getResources().getBoolean(R.bool.isPortalApp)) {
            if(getResources().getBoolean(R.bool.isCircleApp) || getResources().getBoolean(R.bool.isLeapApp)) {
                setTheme(R.style.RamtoolAppThemeNoTitle);
                Log.v("setTheme","Custom style set");
            }
        }
        super.onCreate(savedInstanceState);
        // Sets the shared instance before the handler and preferences are created, since both are
        // built through it.
        baseIntsance = new SoftReference<>(this);
        TAG = Utility.getTag(baseIntsance.get(), "BaseActivity", "BA");
        registerHandlerListener(baseIntsance.get());
        mHandler = new MangoUIHandler(baseIntsance.get(), Cache.getHandlerListener());
        PulsePreferencesUtility.INSTANCE.create(this);
        SettingPreferencesUtility.INSTANCE.create(this);

        // makeFromPostNotif sets the static post-notification flag; nothing in this class sets it
        // back to false.
        if(getIntent() != null && !Cache.isFromPostNotification) {
            Bundle bundle = getIntent().getExtras();
            if(bundle != null && bundle.containsKey("makeFromPostNotif")) {
                Cache.isFromPostNotification = true;
            }
        }
        Log.d("BA","Cache.isFromPostNotification--"+Cache.isFromPostNotification);
        Log.d("TIME_CHECK","BA  onCreate -- END  "+System.currentTimeMillis());
    }

    /**
     * Makes this the shared instance, starts the push service if needed, and when the service runs
     * either restores after a minimize or completes the pending DB callback. It then registers for
     * service callbacks, shows the offline banner when needed, and attaches the player bar if
     * missing.
     */
    @Override
    protected void onStart() {
        Log.d(TAG, "onStart() : BEGIN " + getIntent() + baseIntsance.get() + "::" + m_noNetworkLayout);
        super.onStart();
        baseIntsance = new SoftReference<>(this);
        SharedPreferences localmSharedPreferences = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get());
        registerUIStaleListener(baseIntsance.get());
        if (!PushService.isRunning) {
            // On Android O and later, before starting the service, the screen is marked not
            // minimized, so onServiceStartCompleted does not treat the start as a return from the
            // background.
            if (Utility.isAndroidO(baseIntsance.get())) {
                SharedPreferences.Editor localEditor = localmSharedPreferences.edit();
                Log.d(TAG, "onPause()  : storing min val as false.... for " + this);
                localEditor.putBoolean("isMinimized", false);
                localEditor.commit();
            }
            // Tells onServiceStartCompleted that this screen started the service, so it must run
            // the restore itself.
            isServiceStartRequested = true;
            startService();
        }
        Log.d(TAG, "onStart() : PushService.isRunning " + PushService.isRunning);
        Intent thisIntent = getIntent();
        if (PushService.isRunning) {
            SharedPreferences settingPrefs = SettingPreferencesUtility.INSTANCE.get(baseIntsance.get());
            Log.d(TAG, "onStart() : thisIntent.getExtras() " + thisIntent.getExtras());
            boolean isMinimized = localmSharedPreferences.getBoolean("isMinimized", false);
            Log.w(TAG, "onStart:min:" + isMinimized);
            boolean isLogged = localmSharedPreferences.getBoolean("last_logged_in", true);
            // A minimized, signed-in app stops the service's background job and restores;
            // restoreAndRefresh ensures this happens once per minimize.
            if (isMinimized && !isLogged) {
                Objects.requireNonNull(PushService.getPushService()).stopBackgroundJob();
                localmSharedPreferences.getBoolean("is_google_login", false);
                restoreAndRefresh(localmSharedPreferences);
            } else {
                Log.d(TAG, "onStart()backgroundDBProcessNotifier1:" + backgroundDBProcessNotifier);
                // The callback fires after one second if no restore runs now.
                if (backgroundDBProcessNotifier != null) {
                    mHandler.postDelayed(() -> completeBackgroundDBProcess(this), 1000L);
                }
            }
            if (isMinimaized() && EngageApp.getAppType() == 6 && settingPrefs.getBoolean("can_send_fb_event", true)) {
                Log.d(TAG, "onStart()  : sending activate to FB..." + baseIntsance.get().getClass().getSimpleName());
            }
            upgradeApp(isLogged);
        }
        PushService.registerServiceStateCallback(baseIntsance.get());
        if (!Utility.isNetworkAvailable(getApplicationContext())) {
            handleNoNetworkMessage("");
        }
        Log.d(TAG, "onStart() : END ");
        AudioExoService.Companion me = AudioExoService.Companion;
        // The bar is added when a player exists and no exoPlayer view is in the layout, or on the
        // post reader screen, each time only if it is not already shown.
        if (me.getPlayer() != null && findViewById(R.id.exoPlayer) == null && !isPlayerUIShown
                || me.getPlayer() != null && this instanceof NewReaderPostDetailActivity && !isPlayerUIShown) {
            showPlayerBottom();
        }
    }

    /**
     * Shows queued notification toasts, works out which bottom menu item matches this screen, and
     * shows the passcode or set-passcode screen when due. It also removes the player bar once
     * playback has ended.
     */
    @Override
    protected void onResume() {
        super.onResume();
        NotificationToast toast = NotificationToast.INSTANCE;
        mHandler.post(new DispatchingRunnable(toast, 1));
        // The embedded screen's parent class is recorded, since that is what the menu entries
        // point to.
        selectedModel = getParent() != null ? getParent().getClass() : getClass();
        // Queue-size notifications are only needed while paused, so the foreground screen drops
        // them.
        unRegisterPushQCountNotifier();
        if (bottomMenuAdapter != null) {
            boolean resetSelection = false;
            // Only runs when a bottom item is selected. A match on a child entry moves the
            // selection to that item and clears the drawer selection. A direct match on an item's
            // own class, or no match while the drawer has a selection, resets the bottom selection
            // to -1.
            if (BottomMenuAdapter.selIndex > -1) {
                try {
                    Iterator<BaseGridModel> iterator = bottomMenuAdapter.models.iterator();
                    int index = -1;
                    boolean searchEnded = false;
                    modelLoop:
                    while (iterator.hasNext()) {
                        BaseGridModel model = iterator.next();
                        index++;
                        Class currentClass = getParent() != null ? getParent().getClass() : getClass();
                        for (BaseGridModel child : model.childGridModels) {
                            // Landing-page variants of the post reader and company news are
                            // treated as CompanyInfoActivity for matching.
                            if (currentClass == NewReaderPostDetailActivityAsLandingPage.class
                                    || currentClass == CompanyNewsScreenAsLandingPage.class) {
                                currentClass = CompanyInfoActivity.class;
                            }
                            if (child.actionClass == currentClass) {
                                BottomMenuAdapter.selIndex = index;
                                MenuDrawer.setSelectedIndex(-1);
                                searchEnded = true;
                                break modelLoop;
                            }
                        }
                        // A project details screen opened from the selected bottom item keeps that
                        // selection.
                        if (this instanceof ProjectDetailsView
                                && bottomMenuAdapter.models.get(BottomMenuAdapter.selIndex).actionClass == getClass()) {
                            searchEnded = true;
                            break;
                        }
                        if (currentClass == NewReaderPostDetailActivityAsLandingPage.class && getIntent() != null
                                && getIntent().getExtras() != null && getIntent().getExtras().getString("projectID") == null
                                || currentClass == CompanyNewsScreenAsLandingPage.class) {
                            currentClass = CompanyInfoActivity.class;
                        }
                        if (model.actionClass == currentClass) {
                            selectedModel = model.actionClass;
                            selectedModelName = model.displayName;
                            resetSelection = true;
                            searchEnded = true;
                            break;
                        }
                    }
                    // The drawer owns the selection when nothing in the bottom bar matched.
                    if (!searchEnded && MenuDrawer.getSelectedIndex() != -1) {
                        resetSelection = true;
                    }
                } catch (Exception e) {
                }
            }
            // A custom landing screen also clears the bottom selection.
            if (resetSelection || fromCustomLanding) {
                BottomMenuAdapter.selIndex = -1;
            }
            bottomMenuAdapter.notifyDataSetChanged();
        }
        if (PushService.isRunning) {
            SharedPreferences localmSharedPreferences = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get());
            SharedPreferences settingPrefs = SettingPreferencesUtility.INSTANCE.get(baseIntsance.get());
            boolean isSecure = settingPrefs.getBoolean("passcode_lock", false);
            boolean isLogged = localmSharedPreferences.getBoolean("last_logged_in", true);
            String secureMode = Constants.NEVER;
            if (isSecure) {
                secureMode = localmSharedPreferences.getString("pin_value", secureMode);
                if (secureMode.equalsIgnoreCase(Constants.NEVER))
                    secureMode = Constants.ALWAYS;
            }
            boolean isPasscodeScreenShown = localmSharedPreferences.getBoolean("isPasscodeScreenShown", false);
            boolean isEnterPinShown = localmSharedPreferences.getBoolean("ENTER_PIN_SHOWN", true);
            Log.e(TAG, "onResume() : isPasscodeScreenShown ---------------------------- " + isPasscodeScreenShown);
            Log.e(TAG, "onResume() : isEnterPinShown ---------------------------- " + isEnterPinShown);
            // Passcode checks only run for an active session while the service is up; the passcode
            // screen also requires that notifications can be shown.
            if (!isLogged) {
                if (isSecure && !isPasscodeScreenShown && !(baseIntsance.get() instanceof Engage)
                        && !(baseIntsance.get() instanceof MAIntentChooserActivity) && isPasscodeTimeExpired(secureMode)
                        && KUtility.INSTANCE.canShowNotification(baseIntsance.get())) {
                    SharedPreferences.Editor localEditor = localmSharedPreferences.edit();
                    localEditor.putBoolean("isPasscodeScreenShown", true);
                    localEditor.commit();
                    isActivityPerformed = true;
                    Intent i = new Intent(baseIntsance.get(), PasscodeScreen.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(i, 200);
                    // The Cache flag tells onPause not to reset isPasscodeScreenShown while the
                    // passcode screen is up.
                    Cache.isPasscodeScreenShown = true;
                } else if ((isMinimaized() || !isEnterPinShown) && !(baseIntsance.get() instanceof Engage)
                        && KUtility.INSTANCE.canShowNotification(baseIntsance.get()) && EngageApp.getAppType() != 6
                        && localmSharedPreferences.getBoolean("pin_required", false)
                        && settingPrefs.getString("passcode_lock_string", "").trim().isEmpty()) {
                    // When the server requires a PIN and none is set, a minimized return or an
                    // unshown PIN entry sends the user to set one, except on the Engage screen and
                    // for app type 6.
                    Intent i = new Intent(baseIntsance.get(), SetPasscodeScreen.class);
                    isActivityPerformed = true;
                    Log.d(TAG, "onResume() : setPasscode push ---------------------------- ");
                    i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(i, 200);
                }
            }
        }
        // Removes the player bar once playback has ended.
        cleanPlayerBottom();
    }

    /**
     * Records whether the app is being minimized. isActivityPerformed true means this screen moved
     * on inside the app, so isMinimized is written false; otherwise it is written true, and
     * auto-destruct clears recent messages. This is skipped when an observer already set the value
     * for a post-notification launch.
     */
    @Override
    protected void onPause() {
        Log.d(TAG, "onPause() : BEGIN ");
        Log.d(TAG, "onPause()  " + isActivityPerformed);
        Log.d(TAG, "minValueSetbyObserver  " + Cache.minValueSetbyObserver);
        unRegisterUIStaleListener();
        super.onPause();
        NotificationToast.dismissPopUp();
        // While in the background this screen receives push queue-size changes through
        // NotifyCount.
        registerPushQCountNotifier(baseIntsance.get());
        SharedPreferences.Editor localEditor = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get()).edit();
        if (Cache.minValueSetbyObserver && Cache.isFromPostNotification) {
            Log.d(TAG, "onPause()  : NOT storing min val " + this);
        } else {
            if (isActivityPerformed) {
                Log.d(TAG, "onPause()  : storing min val as false.... for " + this);
                localEditor.putBoolean("isMinimized", false);
            } else {
                Log.d(TAG, "onPause()  : storing min val as true.... for " + this);
                localEditor.putBoolean("isMinimized", true);
                // The passcode-shown flag is cleared on minimize unless the passcode screen itself
                // is up, so it can be shown again on return.
                if (!Cache.isPasscodeScreenShown) {
                    localEditor.putBoolean("isPasscodeScreenShown", false);
                }
                if (Engage.autoDestruct) {
                    Utility.cleanLastMessagesAndCurrentConv(baseIntsance.get());
                }
            }
            // Reset after each pause, so the next pause is judged again.
            isActivityPerformed = false;
            localEditor.commit();
        }
        Log.d(TAG, "onPause() : END ");
        if (releasePlayer != null) {
            releasePlayer.cleanUpPlayer();
            releasePlayer.cleanUpURL();
        }
        // Suppresses the transition animation between bottom-navigation screens unless the screen
        // asked for its own.
        if (isBottomNavigationOn && !isOverridePendingTransition) {
            overridePendingTransition(0, 0);
        }
    }

    /**
     * When the app is minimized, saves state for app types other than 6 and saves the session for
     * type 6. It also cancels a pending logout and closes notification pop-ups.
     */
    @Override
    protected void onStop() {
        Log.d(TAG, "onStop() Start");
        super.onStop();
        hideNoNetworkMsgView();
        Intent thisIntent = getIntent();
        Log.d(TAG, "onStop() thisIntent " + thisIntent);
        SharedPreferences localmSharedPreferences = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get());
        Log.d(TAG, "onStop() isMinimaized " + localmSharedPreferences.getBoolean("isMinimized", false));
        boolean isPasscodeScreenShown = localmSharedPreferences.getBoolean("isPasscodeScreenShown", false);
        Log.d(TAG, "onStop() isPasscodeScreenShown " + isPasscodeScreenShown);
        // isMinimized was written in onPause just before, so onStop saves only when the app really
        // went to the background.
        if (localmSharedPreferences.getBoolean("isMinimized", false) && EngageApp.getAppType() != 6) {
            localmSharedPreferences.getBoolean("last_logged_in", true);
            SharedPreferences.Editor localEditor = localmSharedPreferences.edit();
            boolean isStoreAppState = localmSharedPreferences.getBoolean("storeAppState", false);
            Log.e(TAG, "onStop() isStoreAppState " + isStoreAppState);
            // storeAppState true means a save already ran since the last restore; colleague
            // profile, project details or a visible passcode screen also skip the save.
            if (!isStoreAppState) {
                boolean skipStore = false;
                if (thisIntent != null) {
                    String simpleName = getClass().getSimpleName();
                    skipStore = simpleName.equalsIgnoreCase("ColleagueProfileView")
                            || simpleName.equalsIgnoreCase("ProjectDetailsView") || isPasscodeScreenShown;
                }
                // The flags are swapped before the save starts, so restoreAndRefresh will run once
                // on return.
                if (!skipStore) {
                    localEditor.putBoolean("restoreAppState", false);
                    localEditor.putBoolean("storeAppState", true);
                    localEditor.commit();
                    storeAppState();
                }
            }
            // App type 7 cancels the polling alarm set in restoreAppState2 while minimized.
            if (EngageApp.getAppType() == 7) {
                TimeUtility.cancelAlarmForNotificationPolling(baseIntsance.get());
            }
        }
        if (localmSharedPreferences.getBoolean("isMinimized", false) && EngageApp.getAppType() == 6) {
            localmSharedPreferences.getBoolean("last_logged_in", true);
            new StoreSessionThread(this).start();
        }
        SharedPreferences settingPrefs = SettingPreferencesUtility.INSTANCE.get(baseIntsance.get());
        if (isMinimaized() && EngageApp.getAppType() == 6 && settingPrefs.getBoolean("can_send_fb_event", true)) {
            Log.d(TAG, "onStop()  : sending deactivate to FB..." + baseIntsance.get().getClass().getSimpleName());
        }
        cancelLogoutTask();
        NotificationToast.dismissPopUp();
        Log.d(TAG, "onStop() End");
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy() :: BEGIN ");
        super.onDestroy();
        Log.d(TAG, "onDestroy() :: END ");
        if (releasePlayer != null) {
            releasePlayer.cleanUpPlayer();
            releasePlayer.cleanUpURL();
        }
        // Fragments are dismissed only when the screen is not finishing or destroyed.
        if (!isFinishing() && !isDestroyed()) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("TOSFragment");
            if (fragment != null && fragment.isVisible()) {
                ((TermAndServiceDialog) fragment).dismiss();
            }
        }
        if (!isFinishing() && !isDestroyed()) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("AlertPostFragment");
            if (fragment != null && fragment.isVisible()) {
                ((PostAlertDialog) fragment).dismiss();
            }
        }
        // Clears the slide menu's expanded parent and stops service callbacks to this screen.
        SlideMenuAdapter.selParentID = "-1";
        PushService.unregisterServiceStateCallback();
    }

    /**
     * Code 200 is the passcode screen. A cancelled result (0) passes the result on and finishes
     * this screen. A successful result (-1) carrying FROM_PASSCODE, outside app type 6, runs the
     * session login with mode 0 after 200 ms, unless the single sign-on view is in front.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("BaseAtivity", "requestCode " + requestCode + " resultCode " + resultCode);
        if (requestCode == 200 && resultCode == 0) {
            setResult(resultCode, data);
            finish();
        } else if (requestCode == 200 && resultCode == -1 && data != null && data.getExtras() != null
                && data.getExtras().containsKey("FROM_PASSCODE") && EngageApp.getAppType() != 6) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!(baseIntsance.get() instanceof SingleSignOnWebView)) {
                        handleOktaSessionLogin(PulsePreferencesUtility.INSTANCE.get(baseIntsance.get()), 0);
                    }
                }
            }, 200L);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

    /**
     * The home button toggles the drawer only when bottom navigation is off.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (mMenuDrawer != null && !isBottomNavigationOn) {
                mMenuDrawer.toggleMenu();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The keyboard is hidden when the drawer reaches state 8, and the menu list is redrawn in
     * states 8 and 4 so its items are current.
     */
    @Override
    public void onDrawerStateChange(int oldState, int newState) {
        if(newState == 8) {
            Utility.hideKeyboard(BaseActivity.baseIntsance.get());
        }
        if(newState == 8 || newState == 4){
            if(slideMenuAdapter != null)
                slideMenuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Back on the task root counts as leaving the app (not performed), so onPause records a
     * minimize; back on any other screen does not.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            boolean isBaseActivity = isTaskRoot();
            this.isActivityPerformed = !isBaseActivity;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Finishes the current screen and, unless the app is minimized or the screen reference is
     * gone, opens LoginView in a new cleared task.
     */
    public void showLoginScreenUI() {

        Log.w(TAG, "showLoginScreenUI()");

        stopAutoRefreshThread();

        // Marked as intended so onPause does not record the finish as a minimize.
        if (BaseActivity.getBaseInstance() != null&&BaseActivity.getBaseInstance().get() != null) {
            BaseActivity.getBaseInstance().get().setResult(Activity.RESULT_OK);
            BaseActivity.getBaseInstance().get().isActivityPerformed = true;
            BaseActivity.getBaseInstance().get().finish();
        }


        // in case app is minimized, don't show login screen
        if(BaseActivity.getBaseInstance() == null||BaseActivity.getBaseInstance().get() == null||BaseActivity.getBaseInstance().get().isMinimaized()) {

            Log.d("BaseActivity", "showLoginScreenUI() : app is minimized / in background");

            return;

        }

        Intent loginIntent = new Intent(BaseActivity.baseIntsance.get(), LoginView.class);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(loginIntent);
    }

    /**
     * Runs only with a live session: it clears queued transactions, records device_wiped_out,
     * empties the caches and shows the login screen.
     */
    public void clearDataOnDeviceWipeOutPending() {

        if (Engage.sessionId != null) {

            Log.d(TAG, "clearDataOnDeviceWipeOutPending() : BEGIN");

            TransactionQManager.getInstance().clearAllTransactions();
            SharedPreferences localmSharedPreferences = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get());
            SharedPreferences.Editor localEditor = localmSharedPreferences.edit();
            localEditor.putBoolean("device_wiped_out", true);
            localEditor.commit();

            Cache.imageProcessor.clear();
            Cache.clear();
            TaskCache.clear();
            DocsCache.getInstance().clearAll();

            if (PushService.getPushService() != null)
                PushService.getPushService().stopPushListener();

            showLoginScreenUI();

        }
        Log.d(TAG, "clearDataOnDeviceWipeOutPending() : END");
    }

    /**
     * Only with a live session: clears queued transactions and the cache, then signs out locally.
     */
    public void logoutOnDeviceDisabled() {
        Log.d(TAG, "logoutOnDeviceDisabled() :: Start");
        if (Engage.sessionId != null) {
            TransactionQManager.getInstance().clearAllTransactions();
            Utility.clearCache();
            handleSignOutBackEnd();
        }
    }

    /**
     * Reads access.status and access.message from a response. A non-empty status marks it as an
     * error and handled and shows the message; "DP" then signs out and "WP" wipes data. Without a
     * status the response is cleared of error and handled flags.
     */
    protected void logoutOnDeviceDisabledJSONResponse(HashMap<String, Object> map, MResponse response) {
        response.isError = false;
        response.isHandled = false;
        if (map.containsKey("access") && map.get("access") != null && map.get("access") instanceof HashMap
                && ((HashMap) map.get("access")).containsKey("status")
                && ((HashMap) map.get("access")).containsKey("message")) {
            String status = (String) ((HashMap) map.get("access")).get("status");
            Log.d(TAG, "handelDeviceDisabledResponse() device status :: " + status);
            if (status != null && status.trim().length() > 0) {
                response.isError = true;
                response.isHandled = true;
                String accessMessage = response.errorString = (String) ((HashMap) map.get("access")).get("message");
                Message msg = mHandler.obtainMessage(-1, 1, 1, accessMessage);
                mHandler.sendMessage(msg);
                try {
                    if (status.equalsIgnoreCase("DP")) {
                        logoutOnDeviceDisabled();
                    } else if (status.equalsIgnoreCase("WP")) {
                        clearDataOnDeviceWipeOutPending();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void sendLogoutRequest() {
        RequestUtility.sendLogoutRequest(null, baseIntsance.get());
    }

    protected void socketConnected(){
    }

    /**
     * Sub-types 5 and 12 start the leave-conversation flow; other push messages are ignored here.
     */
    @Override
    public void gotIM(EngageMMessage message) {
        byte subType = message.subType;
        if (subType == 5 || subType == 12) {
            handleLeaveConversationFlow(message);
        }
    }

    @Override
    public void loggingIn() {
        Log.d(TAG, "loggingIn() : BEGIN");
        Message msg = mHandler.obtainMessage(2, -190, -190);
        mHandler.sendMessage(msg);
        Log.d(TAG, "loggingIn() : END");
    }

    @Override
    public void loggedInSuccessfully() {
        Log.d("BaseActivty", "loggedInSuccessfully() : BEGIN");
        Message msg = mHandler.obtainMessage(2, -191, -191);
        mHandler.sendMessage(msg);
        Log.d("BaseActivty", "loggedInSuccessfully() : END");
    }

    /**
     * Stops the push listener and records isReconnect in the pulse preferences so the connection
     * is rebuilt later.
     */
    public void onLiveSessionExpiry() {
        Log.w(TAG, "onLiveSessionExpiry:BEGIN");

        if (PushService.getPushService() != null)
            PushService.getPushService().stopPushListener();

        SharedPreferences prefs = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Log.d("", "isReconnect TRUE");
        editor.putBoolean("isReconnect", true);
        editor.commit();

        Log.w(TAG, "onLiveSessionExpiry:END");
    }

    /**
     * Outside the login screen, stops push and logs in again.
     */
    public void onSessionExpiry() {
        Log.w(TAG, "onSessionExpiry:BEGIN");

        if(!(this instanceof LoginView)) {
            if (PushService.getPushService() != null)
                PushService.getPushService().stopPushListener();

            login();
        }
        Log.w(TAG, "onSessionExpiry:BEGIN");
    }

    @Override
    public void onServiceStart() {
    }

    /**
     * Runs only when no player exists: the exoPlayer view collapses over the long animation time
     * and is then removed. If the parent is ProjectDetailsView, the compose button's bottom margin
     * is set back to 10 dp.
     */
    public void cleanPlayerBottom() {
        AudioExoService.Companion me = AudioExoService.Companion;
        if(me.getPlayer() == null){
            View exoPlayerView = findViewById(R.id.exoPlayer);
            if(exoPlayerView != null ) {
                final RelativeLayout parentLayout = (RelativeLayout) exoPlayerView.getParent();
                if(parentLayout != null) {
                    Animation animation = new ExpandCollapseAnimation(exoPlayerView, getResources().getInteger(android.R.integer.config_longAnimTime), 1, baseIntsance.get());
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            parentLayout.removeView(exoPlayerView);
                            if(baseIntsance.get().getParent() !=null &&baseIntsance.get().getParent() instanceof  ProjectDetailsView){
                                ((RelativeLayout.LayoutParams) baseIntsance.get().getParent().findViewById(R.id.compose_btn)
                                        .getLayoutParams()).bottomMargin = UiUtility.dpToPx(baseIntsance.get(),10);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    exoPlayerView.startAnimation(animation);
                }
            }
        }
    }

    public void notifyBottomMenuAdapter() {
        if(bottomMenuAdapter != null){
            bottomMenuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Redraws the slide menu only when the drawer is in state 8 or 4.
     */
    public void notifyMenuAdapter() {
        if(mMenuDrawer != null){
            int menuState = mMenuDrawer.getDrawerState();

            if(menuState == 8 || menuState == 4) {
                if (slideMenuAdapter != null) {
                    slideMenuAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * An unconfigured second factor offers to configure it; otherwise the single sign-on view
     * opens on the MFA page for the account's domain.
     */
    @Override
    public void mfaParsing(boolean isConfigured, String sessionToken) {
        if(!isConfigured){
            AlertDialog.Builder dialog = new AlertDialog.Builder(BaseActivity.baseIntsance.get(), R.style.AppCompatAlertDialogStyle);
            dialog.setTitle(R.string.authentication_error);
            dialog.setMessage(R.string.str_not_configured_factor);
            dialog.setNegativeButton(getString(R.string.text_configure),new DialogClickListener3(this, 0));
            dialog.setPositiveButton(getString(R.string.cancel_txt),DialogDismissListener6.ACTIVITY_DISMISS);
            UiUtility.showThemeAlertDialog(dialog.create(),this,getString(R.string.authentication_error));
        }else {
            Intent intent = new Intent(BaseActivity.baseIntsance.get(), SingleSignOnWebView.class);
            String url = Engage.domain + "." + Engage.url;
            intent.putExtra("url", url);
            intent.putExtra("isSAML", true);
            intent.putExtra("from", (byte) 3);
            intent.putExtra("OKTA", true);
            intent.putExtra("ShowMFAPage", true);
            isActivityPerformed = true;
            startActivity(intent);
        }
    }

    /**
     * Any error text containing "Error" offers to update the password in the single sign-on view
     * or continue; other results are ignored.
     */
    @Override
    public void gotOKTAResponse(String errorMsg, String accessToken) {
        if(errorMsg.contains("Error")){
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BaseActivity.baseIntsance.get(), R.style.AppCompatAlertDialogStyle);
            alertDialogBuilder.setTitle(R.string.str_zenith_okta_pwd_change);
            alertDialogBuilder.setMessage(getString(R.string.str_okta_relogin_dialog_title));
            alertDialogBuilder.setPositiveButton(getString(R.string.str_update_now), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent(BaseActivity.baseIntsance.get(), SingleSignOnWebView.class);
                    intent.putExtra("url", Engage.domain + "." + Engage.url);
                    intent.putExtra("isSAML", true);
                    intent.putExtra("from", (byte)3);
                    intent.putExtra("OKTA", true);
                    isActivityPerformed = true;
                    startActivity(intent);
                }
            });

            alertDialogBuilder.setNegativeButton(getString(R.string.str_continue_anyways), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            UiUtility.showThemeAlertDialog(alertDialogBuilder.create(), this, getString(R.string.str_zenith_okta_pwd_change));
        }
    }

    @Override
    public void onNetworkConnected() {
        Message msg = mHandler.obtainMessage(2, -171, -171);
        mHandler.sendMessage(msg);
    }

    /**
     * Disconnects while minimized are ignored, so no banner is queued for a screen in the
     * background.
     */
    @Override
    public void onNetworkDisconnected() {
        if (!isMinimaized()) {
            Message msg = mHandler.obtainMessage(2, -170, -170);
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Shows or refreshes the alert post dialog after 100 ms. Cached details reuse an existing
     * fragment or create one tagged AlertPostFragment. Without details, the data is requested
     * unless the call came from that response, which stops a request loop when the response has no
     * details.
     */
    public void showAlertPostDialog(final String postID, final boolean isFromResponse) {
        Log.d("BaseActivity", "showAlertPostDialog::" + postID);
        if (postID != null && !postID.isEmpty()) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, String> currentAlertPostDetails = Cache.currentAlertPostDetails;
                    if (currentAlertPostDetails != null && !currentAlertPostDetails.isEmpty()) {
                        Log.d("BaseActivity", "showAlertPostDialog 2::" + postID);
                        if (!isFinishing() && !isDestroyed()) {
                            FragmentManager supportFragmentManager = getSupportFragmentManager();
                            Fragment fragment = supportFragmentManager.findFragmentByTag("AlertPostFragment");
                            if (fragment != null) {
                                PostAlertDialog alertDialog;
                                // A detached fragment is shown again; an attached one gets the new
                                // post id and reloads its data.
                                if (!fragment.isVisible() && !fragment.isAdded()) {
                                    alertDialog = (PostAlertDialog) fragment;
                                    alertDialog.show(supportFragmentManager, "AlertPostFragment");
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("postID", postID);
                                    alertDialog = (PostAlertDialog) fragment;
                                    alertDialog.setArguments(bundle);
                                    alertDialog.setData();
                                }
                                alertDialog.setCancelable(false);
                            } else {
                                PostAlertDialog alertDialog = new PostAlertDialog();
                                Bundle bundle = new Bundle();
                                bundle.putString("postID", postID);
                                alertDialog.setArguments(bundle);
                                alertDialog.show(supportFragmentManager, "AlertPostFragment");
                            }
                        }
                    } else if (!isFromResponse) {
                        RequestUtility.getDataForAlertPost(baseIntsance.get(), postID);
                    }
                }
            }, 100L);
        }
    }

    /**
     * The moderation alert is posted 100 ms later through the handler.
     */
    public void showModerationDialog(String message) {
        mHandler.postDelayed(new ModerationAlertRunnable(this, message), 100L);
    }

    /**
     * Refreshes the terms dialog's data only if it is visible on a live screen.
     */
    public  void updateTOSData(){
        if (isFinishing() || isDestroyed()) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag("TOSFragment");
        if (fragment != null && fragment.isVisible()) {
            ((TermAndServiceDialog) fragment).setData();
        }
    }
    public boolean showExitDialog(){
        return false;
    }
    /**
     * ProjectDetailsView gets no player bar; subclasses can change this.
     */
    protected boolean canAddPlayer(){
        return !(baseIntsance.get() instanceof ProjectDetailsView);
    }

    /**
     * Adds the 80 dp player bar. On the post reader screen it goes into the player_view container
     * when that is a RelativeLayout; otherwise it goes into the bottom navigation container with
     * the bottom card placed below it. The close button uses ViewClickListener with code 0.
     */
    public void showPlayerBottom() {
        RelativeLayout mBottomNavigation = findViewById(R.id.bottomNavigation);
        AudioExoService.Companion me =AudioExoService.Companion;
        if(me.getPlayer() != null && mBottomNavigation != null && canAddPlayer()) {
            LayoutInflater mInflater         = LayoutInflater.from(this);
            View mView             = mInflater.inflate(R.layout.exo_player_bottom, null);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, UiUtility.dpToPx(this,80));
            boolean isContainerAdded = false;
            if(this instanceof NewReaderPostDetailActivity && findViewById(R.id.player_view) instanceof RelativeLayout) {
                RelativeLayout container = findViewById(R.id.player_view);
                container.addView(mView,lp);
                isContainerAdded = true;
            }else {
                mBottomNavigation.addView(mView,lp);
            }
            SimpleExoPlayerView exoView = (SimpleExoPlayerView) mView;
            exoView.setVisibility(View.VISIBLE);
            exoView.setPlayer(me.getPlayer());
            exoView.setControllerHideOnTouch(false);
            exoView.setControllerShowTimeoutMs(0);
            exoView.showController();
            TextView name = exoView.findViewById(R.id.name);
            name.setText(KUtility.INSTANCE.fromHtml(me.getName()));
            mView.findViewById(R.id.close).setOnClickListener(new ViewClickListener(this, 0));
            if(!isContainerAdded) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBottomNavigation.findViewById(R.id.bottom_navigation)
                        .getLayoutParams();
                params.addRule(RelativeLayout.BELOW, R.id.exoPlayer);
                mBottomNavigation.findViewById(R.id.bottom_navigation).setLayoutParams(params);
            }
        }
    }
}
