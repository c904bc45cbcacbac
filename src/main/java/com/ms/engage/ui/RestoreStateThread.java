/*
 * Restores app state on a background thread while holding Cache.lock. It reinitialises caches and
 * credentials, sets the guest and team-filter flags, and restores the to-do priority and mention
 * maps from stored JSON. If feeds are already cached, it may only send a colleague presence
 * request before notifying. Otherwise it loads the feed cache, resolves the current user, reads
 * the dummy record and status options, and may restore the UI. On success and on failure, a
 * registered background-DB-process notifier is called and unregistered.
 */
package com.ms.engage.ui;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.ToDoItem;
import com.ms.engage.Cache.ToDosCache;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.callback.IBackgroundDBProcess;
import com.ms.engage.communication.PushService;
import com.ms.engage.model.UserMentionModel;
import com.ms.engage.storage.CustomStatusTable;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.FeedTable;
import com.ms.engage.storage.RequestPreferencesManager;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;

import java.lang.reflect.Type;
import java.util.Hashtable;
import java.util.LinkedHashMap;

class RestoreStateThread extends Thread {
    final BaseActivity activity;

    RestoreStateThread(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        try {
            synchronized (Cache.lock) {
                Log.d(BaseActivity.TAG, "restoreMAState() : BEGIN");
                SQLiteDatabase sQLiteDatabase = null;
                // The docs cache is initialised only when its master list is empty, whereas
                // Cache.init runs on every restore.
                if (DocsCache.masterDocsList.isEmpty()) {
                    DocsCache.getInstance().init();
                }
                Cache.getInstance().init();
                SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get(BaseActivity.baseIntsance.get());
                this.activity.loadCredentials(preferences, BaseActivity.baseIntsance.get());
                // A missing flag defaults to true, which skips both the device-token registration
                // and the notification-settings check below.
                boolean lastLoggedIn = preferences.getBoolean("last_logged_in", true);
                // Registration happens only when no device token is stored and last_logged_in is
                // false.
                if (Utility.getDeviceToken(BaseActivity.baseIntsance.get()).length() == 0 && !lastLoggedIn) {
                    Utility.registerForDeviceToken(BaseActivity.baseIntsance.get(), "YOUR_SENDER_ID");
                }
                boolean isDummyRecAvailable = false;
                Engage.isDemo = false;
                // An existing true flag is kept. Otherwise the flag becomes true only when the
                // stored user type is "G".
                if (!Engage.isGuestUser) {
                    if (preferences.getString("my_user_type", "").equals("G")) {
                        Engage.isGuestUser = true;
                    } else {
                        Engage.isGuestUser = false;
                    }
                }
                Engage.isFeedTeamFilterEnable = preferences.getBoolean("recentSelectedTeam_enable", false);
                try {
                    // The TypeToken carries the full generic type, so Gson builds Integer keys and
                    // Priority values. A missing or empty value, or a parse failure, leaves the
                    // current map as it was.
                    String priorityJson = preferences.getString("todoPriority", "");
                    if (!priorityJson.isEmpty()) {
                        Type type = new TypeToken<LinkedHashMap<Integer, ToDoItem.Priority>>() {}.getType();
                        ToDosCache.toDoPriorityMaster = (LinkedHashMap) Utility.gson.fromJson(priorityJson, type);
                    }
                } catch (Exception e2) {
                    // a malformed stored value is ignored
                }
                try {
                    String mentionJson = preferences.getString("mentionMap", "");
                    if (!mentionJson.isEmpty()) {
                        Type type = new TypeToken<Hashtable<String, UserMentionModel>>() {}.getType();
                        Cache.userMentionTags = (Hashtable) Utility.gson.fromJson(mentionJson, type);
                    }
                } catch (Exception e2) {
                    // a malformed stored value is ignored
                }
                if (!lastLoggedIn) {
                    Utility.checkForNotificationSettings(BaseActivity.baseIntsance.get(),
                            BaseActivity.baseIntsance.get(), this.activity.getIHttpTransactionListener());
                }
                Log.d(BaseActivity.TAG,
                        "restoreMAState() : FeedsCache.masterFeedsList " + FeedsCache.getMasterFeedsList().size());
                // A non-empty master feed list is treated as data already present, so this branch
                // skips all feed and database loading.
                if (FeedsCache.getMasterFeedsList().size() > 0) {
                    Log.d(BaseActivity.TAG, "restoreMAState() : Already have data in Cache");
                    Cache.setDataAvailable(true);
                    Log.d(BaseActivity.TAG, "Sending colleague presence request");
                    // The inbox response fields reset to -1 whenever the push service runs and the
                    // app type is not 7, even when the presence request itself is skipped.
                    if (PushService.isRunning && EngageApp.getAppType() != 7) {
                        RequestPreferencesManager.initializeInstance(BaseActivity.baseIntsance.get());
                        if (!this.activity.isFromNotification()
                                && RequestPreferencesManager.getInstance().canSendColleaguesPresenceReq()
                                && !Cache.isFromPostNotification) {
                            RequestUtility.sendColleaguesPresenceRequest(BaseActivity.baseIntsance.get(),
                                    this.activity.getIHttpTransactionListener());
                        }
                        Cache.inboxRequestResponse = -1;
                        Cache.unreadInboxRequestResponse = -1;
                    }
                    Log.d(BaseActivity.TAG,
                            "restoreMAState()  backgroundDBProcessNotifier1  " + this.activity.backgroundDBProcessNotifier);
                    // The sleep holds Cache.lock for 1.5 s. The field is read again afterwards,
                    // and the notifier is called only if it is still set.
                    if (this.activity.backgroundDBProcessNotifier != null) {
                        Thread.sleep(1500L);
                        IBackgroundDBProcess backgroundDBProcessNotifier = this.activity.backgroundDBProcessNotifier;
                        if (backgroundDBProcessNotifier != null) {
                            backgroundDBProcessNotifier.onBackgroundDBProcessCompleted();
                            this.activity.unRegisterBackgroundDBProcess();
                        }
                    }
                    // This return leaves run() directly, so the END log below is not written on
                    // this path.
                    return;
                }
                FeedsCache.getInstance().init();
                if (Utility.isServerVersion13_2(BaseActivity.baseIntsance.get())) {
                    BaseActivity.restoreCachesFromDatabase(this.activity);
                }
                boolean deviceReboot = preferences.getBoolean("deviceReboot", false);
                EngageUser colleague = MAColleaguesCache.getColleague(Engage.felixId);
                // If myUser is null, it takes the cached colleague, which may also be null.
                // Otherwise it is replaced only when the colleague is found. If it is still null,
                // a new user is built from felixId and the full name and added to the master list.
                if (Engage.myUser == null) {
                    Engage.myUser = colleague;
                    Log.d("BaseActvity", "loadCredentials() from Master " + Engage.myUser);
                } else if (colleague != null) {
                    Engage.myUser = colleague;
                }
                if (Engage.myUser == null) {
                    Log.d("BaseActvity", "loadCredentials() New user " + Engage.myUser);
                    Engage.myUser = new EngageUser(Engage.felixId, Engage.myFullName);
                    MAColleaguesCache.addColleaguetoMaster(Engage.myUser);
                }
                try {
                    // The database is closed right after use. The finally block closes it again
                    // only if it is still open, which covers an exception thrown before that
                    // close.
                    sQLiteDatabase = new DBManager(BaseActivity.baseIntsance.get()).getReadableDatabase();
                    isDummyRecAvailable = FeedTable.isDummyRecordAvailable(sQLiteDatabase, "dummy");
                    if (Cache.customStatusOptions.size() == 0) {
                        CustomStatusTable.loadStatusdbtoCache(sQLiteDatabase);
                    }
                    sQLiteDatabase.close();
                    Log.d(BaseActivity.TAG, "restoreMAState():isDummyRecAvailable " + isDummyRecAvailable);
                    if (!isDummyRecAvailable) {
                        Log.d(BaseActivity.TAG, "restoreMAState() : setting logout " + lastLoggedIn);
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                } finally {
                    if (sQLiteDatabase != null && sQLiteDatabase.isOpen()) {
                        sQLiteDatabase.close();
                    }
                }
                // The UI is restored only when neither deviceReboot nor last_logged_in is set and
                // the dummy record exists or the app type is 7. If either flag is true, the thread
                // sleeps 1.5 s instead.
                if (!deviceReboot && !lastLoggedIn) {
                    Log.d(BaseActivity.TAG, "restoreMAState() : 2---deviceReboot logout " + deviceReboot + " " + lastLoggedIn);
                    if (isDummyRecAvailable || EngageApp.getAppType() == 7) {
                        this.activity.restoreAppStateUI();
                    }
                } else {
                    Thread.sleep(1500L);
                }
                // The calendar notifications service starts on every path that reaches here,
                // whichever branch ran above.
                Utility.startCalendarNotificationsService(this.activity.getApplicationContext());
                Log.d(BaseActivity.TAG,
                        "restoreMAState()  backgroundDBProcessNotifier2  " + this.activity.backgroundDBProcessNotifier);
                IBackgroundDBProcess backgroundDBProcessNotifier = this.activity.backgroundDBProcessNotifier;
                if (backgroundDBProcessNotifier != null) {
                    backgroundDBProcessNotifier.onBackgroundDBProcessCompleted();
                    this.activity.unRegisterBackgroundDBProcess();
                }
            }
        } catch (Exception e2) {
            // The synchronized block sits inside the try, so by the time this runs the lock is
            // already released. This catch also receives an InterruptedException from either
            // sleep.
            e2.printStackTrace();
            // The notifier also learns of a failed restore. It may fail the same way, e.g. with
            // the soft reference cleared, so that is caught too.
            IBackgroundDBProcess backgroundDBProcessNotifier = this.activity.backgroundDBProcessNotifier;
            if (backgroundDBProcessNotifier != null) {
                this.activity.unRegisterBackgroundDBProcess();
                try {
                    backgroundDBProcessNotifier.onBackgroundDBProcessCompleted();
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            }
        }
        Log.d(BaseActivity.TAG, "restoreMAState() : END");
    }
}
