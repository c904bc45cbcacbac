/*
 * Gathers the app's static helpers around one shared session. The session id, the user, the server
 * host and the server version live in Engage's static fields and are copied into the pulse
 * preferences, and most getters prefer the in-memory value and fall back to the stored one.
 * Sign-in answers go through handleLoginResponse, which writes both copies and then calls setURLs
 * so that every REST URL in Constants follows the current host; loadCredentials does the same on a
 * cold start, and clearSession and the logout and wipe paths undo it. The configuration answer
 * builds the GridData menu, which is serialized with this class's Gson, restored by loadAppsFromDB
 * and mapped to screens by getActionClass, getActionExtras and the shortcut table, including the
 * landing screen. The rest are text, URL, attachment, notification, presence and local
 * chat-storage helpers that screens call directly, plus a Parcelable for per-player video state
 * and a span that draws a bordered label.
 */
package com.ms.engage.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;
import android.text.util.Linkify;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.amazonaws.auth.BasicAWSCredentials;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageNotification;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.GridData;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.Post;
import com.ms.engage.Cache.Project;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IRefreshListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import com.ms.engage.reactactivity.RoosterReactActivity;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.MAConversationTable;
import com.ms.engage.storage.MAMessagesTable;
import com.ms.engage.ui.About;
import com.ms.engage.ui.AttachmentDownloadView;
import com.ms.engage.ui.AdvanceTaskView;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.BaseWebView;
import com.ms.engage.ui.CompanyInfoActivity;
import com.ms.engage.ui.DashboardWebView;
import com.ms.engage.ui.DepartmentListViewKt;
import com.ms.engage.ui.DirectMessagesListView;
import com.ms.engage.ui.GroupListViewKt;
import com.ms.engage.ui.IdeaListView;
import com.ms.engage.ui.LocationScreen;
import com.ms.engage.ui.MAChatListView;
import com.ms.engage.ui.MAWebView;
import com.ms.engage.ui.MediaGalleryListActivity;
import com.ms.engage.ui.NotesListViewKt;
import com.ms.engage.ui.NotificationCombinationScreen;
import com.ms.engage.ui.PostListView;
import com.ms.engage.ui.Preferences;
import com.ms.engage.ui.ProjectListViewKt;
import com.ms.engage.ui.SelfProfileView;
import com.ms.engage.ui.SetPasscodeScreen;
import com.ms.engage.ui.docs.DocsListView;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.feed.greeting.GreetingActivity;
import com.ms.engage.ui.feed.questions.QuestionsActivity;
import com.ms.engage.ui.feed.recognition.RecognitionListView;
import com.ms.engage.ui.hashtag.HashTagsActivity;
import com.ms.engage.ui.learns.LMSActivity;
import com.ms.engage.ui.library.LibraryActivity;
import com.ms.engage.ui.orgchart.OrgChartActivity;
import com.ms.engage.ui.people.ColleaguesListView;
import com.ms.engage.ui.search.MASearchView;
import com.ms.engage.ui.todos.ToDoListActivity;
import com.ms.engage.ui.trackers.TrackersListView;
import com.ms.engage.ui.vault.VaultActivity;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.SnapHelperOneByOne;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.menudrawer.MenuDrawer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import im.ene.toro.media.PlaybackInfo;
import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.BaseGridModel;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

/**
 * The app's shared helpers: the session and the server address, device facts, text encoding of
 * what the server sends, dialogs and toasts, the menu's modules and the landing screen, and the
 * local copies of chats.
 */
public class Utility {

    /**
     * Log tag for the Log.w calls this class makes when a background or storage step fails and the
     * failure is only logged.
     */
    private static final String TAG = "Utility";

    /** JSON of the models that the app keeps (recent items, stored menus). */
    public static final Gson gson = new GsonBuilder()
            .registerTypeAdapterFactory(new BundleTypeAdapterFactory())
            .setExclusionStrategies(new ExclusionStrategy() {
                // Applies to toJson and fromJson alike. A field whose declared type is Class, or
                // is assignable to Drawable or Bitmap, is neither written nor read back.
                // BaseGridModel.actionClass is a Class field, so a stored menu comes back without
                // its screens, and loadAppsFromDB has to run assignActionClass on every model it
                // reads.
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    return f.getDeclaredClass() == Class.class || Drawable.class.isAssignableFrom(f.getDeclaredClass())
                            || Bitmap.class.isAssignableFrom(f.getDeclaredClass());
                }

                // No whole type is excluded; only the per-field rule above removes anything.
                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            })
            .create();

    /** Snaps the horizontal gallery of a feed row one item at a time. */
    public static final SnapHelperOneByOne snapHelper = new SnapHelperOneByOne();

    /** Country names by ISO code, sorted by name. */
    public static final LinkedHashMap<String, String> countryMap = buildCountryMap();

    /**
     * Preferences that hold the session, the user, the server version, the stored menu, the
     * landing page and other per-sign-in flags. The wipe path clears them all at once.
     */
    private static SharedPreferences pulse(Context context) {
        return PulsePreferencesUtility.INSTANCE.get(context);
    }

    /**
     * Preferences for the user's own choices: push on or off, sound, vibration, locale, theme,
     * touch ID and photo shape. Sign-out and wipe leave these alone.
     */
    private static SharedPreferences settings(Context context) {
        return SettingPreferencesUtility.INSTANCE.get(context);
    }

    /**
     * Gives code that was called without a context one to use. The live BaseActivity's application
     * context comes first, then the application reference; when neither is set the result is null,
     * so every caller here checks it before touching preferences or resources.
     */
    private static Context appContext() {
        if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
            return BaseActivity.baseIntsance.get().getApplicationContext();
        return EngageApp.baseAppIntsance != null ? EngageApp.baseAppIntsance.get() : null;
    }

    // ---------------------------------------------------------------- session and server

    /** The session cookie of every request; null before sign-in. */
    public static String getCookie() {
        // An empty id is treated like a missing one. Callers such as login pass the result
        // straight into a Transaction, so a request sent before any session carries a null cookie
        // rather than a cookie with an empty value.
        if (Engage.sessionId == null || Engage.sessionId.isEmpty())
            return null;
        return "_felix_session_id=" + Engage.sessionId;
    }

    /** The session cookie, read back from the preferences when the process has no session yet. */
    public static String getSessionCookie(Context context) {
        // Unlike getCookie this never returns null. The preference value is only read, not put
        // back into Engage.sessionId, so the next call reads the preferences again.
        String sessionId = Engage.sessionId;
        if ((sessionId == null || sessionId.isEmpty()) && context != null)
            sessionId = pulse(context).getString("session_id", "");
        // With no id in memory or in the preferences the result is the cookie name followed by "="
        // and nothing after it.
        return "_felix_session_id=" + (sessionId != null ? sessionId : "");
    }

    /** The bare session id, as the web pages and the messaging fallback take it. */
    public static String getServerCookie(Context context) {
        // Same lookup as getSessionCookie without the cookie name in front; "" when neither copy
        // has an id.
        String sessionId = Engage.sessionId;
        if ((sessionId == null || sessionId.isEmpty()) && context != null)
            sessionId = pulse(context).getString("session_id", "");
        return sessionId != null ? sessionId : "";
    }

    /**
     * The shared HTTP response listener that refresh, checkForNotificationSettings and the request
     * senders fall back to when a caller gives none.
     */
    public static IHttpTransactionListener getresponseHandler() {
        return Cache.responseHandler;
    }

    /** Rebuilds the REST base and the full URLs of Constants from Engage.domain and Engage.url. */
    public static void setURLs() {
        // If either part is missing, both are reloaded together from the preferences, so a
        // half-set pair is never mixed with stored values. With no context available they stay as
        // Engage holds them.
        if (Engage.domain == null || Engage.domain.isEmpty() || Engage.url == null || Engage.url.isEmpty()) {
            Context context = appContext();
            if (context != null) {
                Engage.domain = pulse(context).getString("domain", "");
                Engage.url = pulse(context).getString("server_url", "");
            }
        }
        String host = Engage.domain + "." + Engage.url;
        Constants.JSON_GET_URL = "https://" + host + "/api/";
        // Five of the task constants get the same ".../api/tasks/" prefix; only the add URL ends
        // in "tasks.json".
        Constants.JSON_GET_TASK_URL = Constants.JSON_GET_URL + "tasks/";
        Constants.JSON_ADD_TASK_URL = Constants.JSON_GET_URL + "tasks.json";
        Constants.JSON_EDIT_TASK_URL = Constants.JSON_GET_URL + "tasks/";
        Constants.JSON_DELETE_TASK_URL = Constants.JSON_GET_URL + "tasks/";
        Constants.JSON_ACTION_TASK_URL = Constants.JSON_GET_URL + "tasks/";
        Constants.JSON_GET_TASK_FEED_URL = Constants.JSON_GET_URL + "tasks/";
        Constants.JSON_POST_IDEA_URL = Constants.JSON_GET_URL + "ideas.json";
        Constants.JSON_UPDATE_NOTIFICATION_SETTINGS = Constants.JSON_GET_URL + "users/update_notification_settings.json";
        Constants.JSON_GET_NOTIFICATION_SETTINGS = Constants.JSON_GET_URL + "users/notification_settings.json";
        // The legacy endpoint is on the same host. handleLoginResponse and loadCredentials both
        // end with setURLs, so all of these follow a new sign-in.
        Engage.completeUrl = "https://" + host + "/api/legacy";
    }

    /** The server's host, "domain.url", from Engage or else from the preferences. */
    public static String getDomainUrl(Context context) {
        // The in-memory pair wins only when both parts are non-empty; otherwise the stored pair is
        // used as a whole.
        if (Engage.domain != null && !Engage.domain.isEmpty() && Engage.url != null && !Engage.url.isEmpty())
            return Engage.domain + "." + Engage.url;
        // Without a context there is nothing to fall back on, and the in-memory parts are joined
        // as they are, empty or not.
        if (context == null)
            return Engage.domain + "." + Engage.url;
        SharedPreferences prefs = pulse(context);
        // Missing keys read as "", so a device that never signed in gets just ".".
        return prefs.getString("domain", "") + "." + prefs.getString("server_url", "");
    }

    /**
     * Same value as getDomainUrl, under the name other callers use.
     */
    public static String getServerUrl(Context context) {
        return getDomainUrl(context);
    }

    /** A typed server address without scheme, path, spaces or trailing dots. */
    public static String sanitaizDomain(String domain) {
        // Turns what a user typed into a bare host, optionally with a port. Null gives "", so
        // callers can compare or concatenate without a null check.
        if (domain == null)
            return "";
        String host = domain.trim();
        try {
            // Decoding first lets escaped characters such as "%2F" become a real "/" that the cut
            // below removes. URLDecoder also turns "+" into a space, which the space removal then
            // drops. A malformed escape throws IllegalArgumentException and the text is kept as
            // typed.
            host = URLDecoder.decode(host, "UTF-8");
        } catch (Exception e) {
            // keep it as typed
        }
        host = host.replaceFirst("(?i)^[a-z][a-z0-9+.-]*://", "");
        // Everything from the first "/" on goes, which drops the path and query. A ":port" before
        // the slash stays.
        int slash = host.indexOf('/');
        if (slash >= 0)
            host = host.substring(0, slash);
        host = host.replace(" ", "");
        // Trailing dots are dropped one at a time, so "example.com.." becomes "example.com".
        while (host.endsWith("."))
            host = host.substring(0, host.length() - 1);
        return host.toLowerCase(Locale.ROOT);
    }

    /**
     * Dot-separated labels of letters and digits, with hyphens allowed only inside a label, and an
     * optional ":" with one to five digits. A dotted IPv4 address matches as labels of digits.
     * Underscores, a scheme or a path make it fail, and since the port is only counted in digits,
     * ":99999" still matches.
     */
    private static final Pattern SERVER_URL = Pattern.compile(
            "^([a-z0-9]([a-z0-9-]*[a-z0-9])?)(\\.[a-z0-9]([a-z0-9-]*[a-z0-9])?)*(:[0-9]{1,5})?$", Pattern.CASE_INSENSITIVE);

    /** A host name or IP address, with an optional port. */
    public static boolean isValidServerUrl(String url) {
        return url != null && !url.trim().isEmpty() && SERVER_URL.matcher(url.trim()).matches();
    }

    /** The host where a domain is looked up, for the environment picked in About (0 dev, 1 staging, 2 production). */
    public static String getSignUpUrl(int environment) {
        // The default host comes from a string resource and is passed through sanitaizDomain.
        // Without a context it is "", and environments 0 and 1 then give just "dev." or
        // "staging.".
        Context context = appContext();
        String host = context != null ? context.getString(R.string.str_default_domain_url) : "";
        host = sanitaizDomain(host);
        // Only 0 and 1 get a prefix; 2 and any other value give the bare host.
        if (environment == 0)
            return "dev." + host;
        if (environment == 1)
            return "staging." + host;
        return host;
    }

    /**
     * The running package name; Engage.app_id is used only when no context can be found.
     */
    public static String getAppID() {
        Context context = appContext();
        return context != null ? context.getPackageName() : Engage.app_id;
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        // ANDROID_ID is read first and a null or empty value falls through to a stored id. Without
        // a context, no id can be read or stored and "" is returned.
        String id = context != null ? Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) : null;
        if (id == null || id.isEmpty()) {
            if (context == null)
                return "";
            SharedPreferences prefs = pulse(context);
            id = prefs.getString("device_uuid", "");
            // A random UUID is made once and kept under "device_uuid", so it stays the same across
            // calls and restarts until the preferences are cleared; the wipe path clears them.
            if (id.isEmpty()) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("device_uuid", id).apply();
            }
        }
        return id;
    }

    /** The push token; "" until one is known. */
    public static String getDeviceToken(Context context) {
        // An empty token in memory does not count, so each call reads the preferences again until
        // a real token is known.
        if (Engage.deviceToken != null && !Engage.deviceToken.isEmpty())
            return Engage.deviceToken;
        if (context == null)
            return "";
        // The stored value is cached in Engage even when it is "".
        Engage.deviceToken = pulse(context).getString("device_token", "");
        return Engage.deviceToken;
    }

    public static void storeDeviceToken(Context context, String token) {
        // Null becomes "", so Engage.deviceToken is never null after this call. It is written to
        // the preferences only when there is a context.
        Engage.deviceToken = token != null ? token : "";
        if (context != null)
            pulse(context).edit().putString("device_token", Engage.deviceToken).apply();
    }

    /**
     * Asks Firebase for the push token, keeps it, and then, when a sign-in page asked for it
     * ("login_clicked", as MAFirebaseService.onNewToken), sends the sign-in request for the session
     * that page opened (the screen hears the answer).
     */
    public static void registerForDeviceToken(final BaseActivity activity, String senderId) {
        // Does nothing without an activity, because the sign-in that may follow needs one.
        if (activity == null)
            return;
        final Context context = activity.getApplicationContext();
        // The sender id is kept before the token is requested, so it is stored even if the fetch
        // fails.
        pulse(context).edit().putString("c2dm_id", senderId).apply();
        // Tasks.await blocks, and it may not be called on the main thread, so the fetch runs on
        // its own thread.
        new Thread(() -> {
            String token = "";
            try {
                // Waits at most 30 seconds. A timeout, a failed task or missing Firebase classes
                // all leave the token as "".
                token = Tasks.await(FirebaseMessaging.getInstance().getToken(), 30, TimeUnit.SECONDS);
            } catch (Exception | NoClassDefFoundError e) {
                Log.w(TAG, "registerForDeviceToken: no push token: " + e);
            }
            // The token is stored even when it is "", so the kept value always reflects this
            // attempt.
            storeDeviceToken(context, token);
            // Sign-in continues only when "login_clicked" is set. The request is posted to the
            // main looper, so sendLoginRequest runs on the main thread with two empty strings as
            // its last arguments.
            if (pulse(context).getBoolean("login_clicked", false))
                new Handler(Looper.getMainLooper()).post(() -> RequestUtility.sendLoginRequest(activity, context, "", ""));
        }).start();
    }

    /** Fetches the push token in the background and keeps it. */
    public static void registerC2DM(Context context) {
        // Unlike registerForDeviceToken this does not wait. The listener is attached only for
        // success, so a failed fetch leaves the previously stored token as it was.
        if (context == null)
            return;
        // The success listener holds the application context rather than the caller's, so it stays
        // usable after the calling screen is gone.
        final Context appContext = context.getApplicationContext();
        try {
            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> storeDeviceToken(appContext, token));
        } catch (Exception | NoClassDefFoundError e) {
            Log.w(TAG, "registerC2DM: " + e);
        }
    }

    /**
     * Any failure, including a null context, ends in the catch and gives "".
     */
    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName != null ? info.versionName : "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * getLongVersionCode is narrowed to int, which keeps only the low 32 bits; any failure gives
     * 0.
     */
    public static int getAppVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return (int) info.getLongVersionCode();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The label from the application info, with the app_name string as a fallback when the label
     * is null.
     */
    public static String getApplicationName(Context context) {
        if (context == null)
            return "";
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        return label != null ? label.toString() : context.getString(R.string.app_name);
    }

    /** The log tag: the long name in debuggable builds, the short one otherwise. */
    public static String getTag(Context context, String debugTag, String releaseTag) {
        // The debug tag is used only when the build is debuggable and that tag is non-empty;
        // otherwise the release tag is returned, even if it is null.
        return context != null && isAppDebuggable(context) && debugTag != null && !debugTag.isEmpty() ? debugTag : releaseTag;
    }

    public static boolean isAppDebuggable(Context context) {
        // Reads the FLAG_DEBUGGABLE bit of the installed application's flags.
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** True when the app came from an app store (then the app's own upgrade prompt is not needed). */
    public static boolean isStoreVersion(Context context) {
        // Any non-empty installer package name counts, not one particular store. An app installed
        // without an installer record reports false, and so does any exception.
        if (context == null)
            return false;
        try {
            String installer;
            // From Android 11 the installer comes from getInstallSourceInfo; older versions use
            // getInstallerPackageName.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                installer = context.getPackageManager().getInstallSourceInfo(context.getPackageName()).getInstallingPackageName();
            else
                installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            return installer != null && !installer.isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    /** The signed-in user's id, from Engage or else from the preferences. */
    public static String getFelixID(Context context) {
        // The in-memory id wins when it is non-empty; a stored id is copied into Engage so later
        // calls skip the preferences.
        if (Engage.felixId != null && !Engage.felixId.isEmpty())
            return Engage.felixId;
        if (context == null)
            return "";
        String felixId = pulse(context).getString("felix_id", "");
        if (!felixId.isEmpty())
            Engage.felixId = felixId;
        return felixId;
    }

    public static String getUserEmailID(Context context) {
        // Tries in order: the signed-in user's e-mail, the stored login id when it looks like an
        // e-mail, then Engage.loginId, then the stored login id. For example, a stored login of
        // "user1" that is not an e-mail gives Engage.loginId if that is set, else "user1".
        if (Engage.myUser != null && Engage.myUser.emailId != null && !Engage.myUser.emailId.isEmpty())
            return Engage.myUser.emailId;
        String loginId = context != null ? pulse(context).getString("login_id", "") : "";
        return isValidEmail(loginId) ? loginId : (Engage.loginId != null ? Engage.loginId : loginId);
    }

    public static String getUserRole(Context context) {
        // The guest check comes first, so a guest is never reported as "Admin" even when the admin
        // lookup would be true.
        if (Engage.isGuestUser)
            return "Guest";
        return isDomainAdmin(context) ? "Admin" : "User";
    }

    /** The release channel: a debuggable build or a store build. */
    public static String getCurrentChannel(Context context) {
        // A debuggable build reports "Debug" even when it was installed from a store. The value
        // goes into sendFeedback's body.
        if (isAppDebuggable(context))
            return "Debug";
        return isStoreVersion(context) ? "Store" : "Enterprise";
    }

    /** User type "S" is a domain administrator (kept in "my_user_type" at sign-in). */
    public static boolean isDomainAdmin(Context context) {
        // The in-memory flag wins; the stored user type is checked only when it is false, so an
        // admin is still recognised after a restart before any sign-in answer.
        if (Engage.isAdmin)
            return true;
        return context != null && "S".equalsIgnoreCase(pulse(context).getString("my_user_type", ""));
    }

    public static boolean isIntranetAdmin(Context context) {
        // Either the in-memory flag or the stored flag is enough.
        return Engage.isIntranetAdmin || (context != null && pulse(context).getBoolean("is_intranet_admin", false));
    }

    // Server versions: the version the server gave at sign-in ("mangoapps_current_version")

    /** Below 0, 0 or above 0 as version a is older than, the same as or newer than b. */
    public static int compareVersion(String a, String b) {
        // Null is read as "0", and each side is split on dots into parts that are compared as
        // numbers, not as text.
        String[] x = (a != null ? a : "0").split("\\.");
        String[] y = (b != null ? b : "0").split("\\.");
        // The shorter version is padded with zeros, so "13" equals "13.0". Comparing "13.10" with
        // "13.2" gives 1, because 10 is greater than 2.
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parseVersionPart(x[i]) : 0;
            int q = i < y.length ? parseVersionPart(y[i]) : 0;
            if (p != q)
                return p < q ? -1 : 1;
        }
        return 0;
    }

    /**
     * Everything from the first non-digit on is dropped after trimming, so "2b" reads as 2. "rc1"
     * leaves "", which fails to parse and reads as 0, as does a part too large for int.
     */
    private static int parseVersionPart(String part) {
        try {
            return Integer.parseInt(part.trim().replaceAll("[^0-9].*$", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Without a context every version gate is closed. Before any sign-in answer has stored a
     * version the default "0.0" is used, so all the gates read false.
     */
    private static boolean isServerAtLeast(Context context, String version) {
        if (context == null)
            return false;
        // A stored "14.3.1" checked against "14.3" compares 14, 3 and then 1 against 0, so the
        // result is at least 0 and the gate is open.
        return compareVersion(pulse(context).getString("mangoapps_current_version", "0.0"), version) >= 0;
    }

    /**
     * Each isServerVersionNN gate from here to 16.0 is true when the stored server version is at
     * or above the number in its name; they differ only in that threshold.
     */
    public static boolean isServerVersion13_00(Context context) {
        return isServerAtLeast(context, "13.0");
    }

    public static boolean isServerVersion13_1(Context context) {
        return isServerAtLeast(context, "13.1");
    }

    public static boolean isServerVersion13_2(Context context) {
        return isServerAtLeast(context, "13.2");
    }

    public static boolean isServerVersion14_2(Context context) {
        return isServerAtLeast(context, "14.2");
    }

    public static boolean isServerVersion14_3(Context context) {
        return isServerAtLeast(context, "14.3");
    }

    public static boolean isServerVersion14_4(Context context) {
        return isServerAtLeast(context, "14.4");
    }

    public static boolean isServerVersion15_1(Context context) {
        return isServerAtLeast(context, "15.1");
    }

    public static boolean isServerVersion15_2(Context context) {
        return isServerAtLeast(context, "15.2");
    }

    public static boolean isServerVersion15_5(Context context) {
        return isServerAtLeast(context, "15.5");
    }

    public static boolean isServerVersion15_6(Context context) {
        return isServerAtLeast(context, "15.6");
    }

    public static boolean isServerVersion15_7(Context context) {
        return isServerAtLeast(context, "15.7");
    }

    public static boolean isServerVersion16_0(Context context) {
        return isServerAtLeast(context, "16.0");
    }

    /** The newest server generation the app knows. */
    public static boolean isServerVersionLatest(Context context) {
        return isServerAtLeast(context, "12.0");
    }

    /** 1 when the server is of the newest generation, else 0. */
    public static int isLatestServer(Context context) {
        // The same answer as isServerVersionLatest, as 1 or 0 for callers that want a number.
        return isServerVersionLatest(context) ? 1 : 0;
    }

    /** The server has the current file upload and poll features. */
    public static boolean isCurrentSever(Context context) {
        // The same threshold as isServerVersion13_00.
        return isServerAtLeast(context, "13.0");
    }

    // ---------------------------------------------------------------- sign-in and sign-out

    /** Reads the saved session back into Engage when the process starts again. */
    public static void loadCredentials(SharedPreferences prefs, Context context) {
        // A null preferences object is replaced by the pulse preferences of the context.
        if (prefs == null)
            prefs = pulse(context);
        Engage.loginId = prefs.getString("login_id", "");
        // The stored value is the encrypted form written by storeEncryptedValuesInDB; login
        // decrypts it through EncryptDecryptUtility.
        Engage.password = prefs.getString("password_key", "");
        // When the key is missing, the value Engage already holds is kept rather than blanked.
        Engage.domain = prefs.getString("domain", Engage.domain != null ? Engage.domain : "");
        Engage.url = prefs.getString("server_url", Engage.url != null ? Engage.url : "");
        String felixId = prefs.getString("felix_id", "");
        // The user and session ids are overwritten only by non-empty stored values, so ids already
        // in memory survive a cleared preference.
        if (!felixId.isEmpty())
            Engage.felixId = felixId;
        String sessionId = prefs.getString("session_id", "");
        if (!sessionId.isEmpty())
            Engage.sessionId = sessionId;
        Engage.myName = prefs.getString("my_name", Engage.myName);
        Engage.myFullName = prefs.getString("my_full_name", Engage.myFullName);
        Engage.myMentionName = prefs.getString("my_mention_name", Engage.myMentionName);
        // The same stored user type decides both flags: "G" makes a guest and "S" an admin, and
        // any other value clears both.
        Engage.isGuestUser = "G".equalsIgnoreCase(prefs.getString("my_user_type", ""));
        Engage.isAdmin = "S".equalsIgnoreCase(prefs.getString("my_user_type", ""));
        Engage.deviceToken = prefs.getString("device_token", Engage.deviceToken);
        Engage.timeZone = prefs.getString("time_zone", Engage.timeZone);
        // Runs last so the REST URLs are built from the domain and url just restored.
        setURLs();
    }

    /** Keeps the sign-in name and the (already encrypted) password for the automatic sign-in. */
    public static void storeEncryptedValuesInDB(String loginId, String encryptedPassword, Context context) {
        // Null login becomes ""; a null password leaves the stored one untouched. apply writes
        // asynchronously.
        if (context == null)
            return;
        SharedPreferences.Editor editor = pulse(context).edit();
        editor.putString("login_id", loginId != null ? loginId : "");
        if (encryptedPassword != null)
            editor.putString("password_key", encryptedPassword);
        editor.apply();
    }

    /**
     * Signs in again with the stored name and password (request 251), e.g. after the server
     * dropped the session; the refresh listener hears that it started.
     */
    public static void login(Context context, ICacheModifiedListener listener, IRefreshListener refreshListener) {
        // Without a context there are no stored credentials to read, so nothing is sent.
        if (context == null)
            return;
        // The refresh listener hears that sign-in started before any stored value is read or the
        // request is queued.
        if (refreshListener != null)
            refreshListener.loggingIn();
        SharedPreferences prefs = pulse(context);
        // Only the domain is tested, but the domain and url are reloaded together.
        if (Engage.domain == null || Engage.domain.isEmpty()) {
            Engage.domain = prefs.getString("domain", "");
            Engage.url = prefs.getString("server_url", "");
        }
        // The stored login id wins; Engage.loginId, or "", is the default only when no login id
        // was stored.
        String userId = prefs.getString("login_id", Engage.loginId != null ? Engage.loginId : "");
        String password = EncryptDecryptUtility.getDecryptedValue("password_key", context);
        // Marks that a sign-in request is in flight; the queue's executor is started before the
        // request is added to it.
        Cache.isLoginReqSend = true;
        TransactionQManager.getInstance().startThreadExecutor();
        // Built straight from Engage.domain and Engage.url, not from the Constants URLs, so it
        // does not depend on setURLs having run.
        String url = "https://" + Engage.domain + "." + Engage.url + "/api/login.json";
        // The eleven values are positional; keep their order when adding or changing one.
        String[] params = new String[11];
        params[0] = "MangoMobile";
        params[1] = userId;
        params[2] = getAppVersion(context);
        // The decrypted password is sent as Base64 of its UTF-8 bytes. NO_WRAP keeps the encoding
        // on a single line.
        params[3] = Base64.encodeToString(password.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP).trim();
        params[4] = getDeviceId(context);
        params[5] = getDeviceToken(context);
        params[6] = "android";
        params[7] = getAppID();
        // The push preference is sent as the text "true" or "false", defaulting to "true".
        params[8] = "" + settings(context).getBoolean("push_notification_pref", true);
        params[9] = "Android";
        params[10] = Build.VERSION.RELEASE;
        // getCookie returns null when no session is in memory, which is the usual state before
        // this request.
        Transaction transaction = new Transaction(1, "POST", url, getCookie(), 251, params, Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * Returns the value of the first key that is not null, so an answer may name a field either
     * way, for example "session_id" or "sessionId". An empty string counts as present here, unlike
     * in firstOfRaw.
     */
    private static Object firstOf(HashMap<String, Object> map, String... keys) {
        for (String key : keys) {
            if (map.get(key) != null)
                return map.get(key);
        }
        return null;
    }

    /**
     * Null becomes ""; anything else goes through String.valueOf, so a numeric value keeps its
     * Java form, for example a Double 5.0 becomes "5.0".
     */
    private static String text(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * A Boolean is returned as it is. Text counts as true only for "true" or "Y" in any case, or
     * exactly "1", so "y" is true and "yes" is false. Null gives the fallback.
     */
    private static boolean isTrue(Object value, boolean fallback) {
        if (value == null)
            return fallback;
        if (value instanceof Boolean)
            return (Boolean) value;
        String s = String.valueOf(value);
        return s.equalsIgnoreCase("true") || s.equalsIgnoreCase("Y") || s.equals("1");
    }

    /**
     * Takes the sign-in answer (request 1 or 251): the session, the user, the server's version
     * and push address and the landing page go into Engage and the session preferences, and the
     * push socket opens for the screen. False when the answer has no session.
     */
    @SuppressWarnings("unchecked")
    public static boolean handleLoginResponse(Context context, HashMap<String, Object> response, Activity activity) {
        // An "error" entry, a null answer or a null context all reject the answer before anything
        // is changed.
        if (context == null || response == null || response.get("error") != null)
            return false;
        // A missing user entry, or one that is not a map, becomes an empty map, so the lookups
        // below give "" instead of throwing.
        HashMap<String, Object> user = response.get("user") instanceof HashMap ? (HashMap<String, Object>) response.get("user") : new HashMap<>();
        String sessionId = text(firstOf(response, "session_id", "sessionId"));
        // An answer with no session is accepted only when a session is already in memory, which
        // then stays in use.
        if (sessionId.isEmpty() && (Engage.sessionId == null || Engage.sessionId.isEmpty()))
            return false;
        if (!sessionId.isEmpty())
            Engage.sessionId = sessionId;
        String felixId = text(firstOf(user, "id", "user_id"));
        if (!felixId.isEmpty())
            Engage.felixId = felixId;
        // These three are set from the answer every time, so an answer without them blanks the
        // stored names to "".
        Engage.myName = text(firstOf(user, "name", "first_name"));
        Engage.myFullName = text(firstOf(user, "full_name", "name"));
        Engage.myMentionName = text(firstOf(user, "mention_name", "user_mention_name"));
        String userType = text(firstOf(user, "user_type"));
        // Both flags are reset from the answer; a missing user_type clears both.
        Engage.isAdmin = userType.equalsIgnoreCase("S");
        Engage.isGuestUser = userType.equalsIgnoreCase("G");
        if (firstOf(response, "time_zone") != null)
            Engage.timeZone = text(firstOf(response, "time_zone"));
        // The user object is created once and added to the colleagues master list; later answers
        // only update its name, e-mail and photo.
        if (Engage.myUser == null && Engage.felixId != null) {
            Engage.myUser = new EngageUser(Engage.felixId, Engage.myFullName);
            MAColleaguesCache.addColleaguetoMaster(Engage.myUser);
        }
        if (Engage.myUser != null) {
            Engage.myUser.name = Engage.myFullName;
            if (user.get("email") != null)
                Engage.myUser.emailId = text(user.get("email"));
            if (user.get("image_url") != null)
                Engage.myUser.imageUrl = text(user.get("image_url"));
        }

        SharedPreferences.Editor editor = pulse(context).edit();
        // The flag is false while signed in; clearSession and the wipe path set it back to true.
        editor.putBoolean("last_logged_in", false);
        editor.putString("session_id", Engage.sessionId);
        editor.putString("felix_id", Engage.felixId != null ? Engage.felixId : "");
        editor.putString("my_name", Engage.myName);
        editor.putString("my_full_name", Engage.myFullName);
        editor.putString("my_mention_name", Engage.myMentionName);
        editor.putString("my_user_type", userType);
        editor.putString("domain", Engage.domain != null ? Engage.domain : "");
        editor.putString("server_url", Engage.url != null ? Engage.url : "");
        editor.putString("time_zone", Engage.timeZone);
        // The server version is stored only when the answer has one, and every isServerVersion
        // gate reads it through compareVersion.
        if (firstOf(response, "server_version") != null)
            editor.putString("mangoapps_current_version", text(firstOf(response, "server_version")));
        // The socket address goes to KUtility first. The two assignments after that copy Engage's
        // unsecure push URL and port into the active ones, so they take whatever that call left in
        // those fields.
        if (firstOf(response, "socket_uri") != null) {
            editor.putString("socket_uri", text(firstOf(response, "socket_uri")));
            KUtility.INSTANCE.updateUnSecuredPort(text(firstOf(response, "socket_uri")));
            Engage.pushUrl = Engage.unsecurePushUrl;
            Engage.pushPort = Engage.unsecurePushPort;
        }
        // Written even when absent, as "", so an old secondary address does not survive a new
        // sign-in.
        editor.putString("push_secondary_url", text(firstOf(response, "secure_socket_uri")));
        if (firstOf(response, "first_login") != null) {
            // The flag is stored in memory and in the preferences, but only when the answer has
            // it.
            Engage.isFirstTimeLogin = isTrue(response.get("first_login"), false);
            editor.putBoolean("first_login", Engage.isFirstTimeLogin);
        }
        if (firstOf(response, "user_already_logged_in") != null)
            editor.putBoolean("user_already_logged_in", isTrue(response.get("user_already_logged_in"), true));
        if (firstOf(response, "landing_page") != null)
            editor.putString("domain_landing_page", text(response.get("landing_page")));
        // A landing index that is not a number leaves the stored index unchanged.
        if (firstOf(response, "landing_page_index") != null) {
            try {
                editor.putInt("landing_page_index", Integer.parseInt(text(response.get("landing_page_index"))));
            } catch (NumberFormatException e) {
                // keep the current landing index
            }
        }
        if (user.get("email") != null)
            editor.putString("user_email", text(user.get("email")));
        // the domain's PIN policy and terms of service, as the lock screens and the terms dialog read them
        for (String key : new String[]{"pin_required", "terms_of_service_accept", "terms_of_service_acceptance_needed"})
            if (response.get(key) != null)
                editor.putBoolean(key, isTrue(response.get(key), false));
        // These four are kept as text exactly as the answer gives them, including the attempt
        // count.
        for (String key : new String[]{"num_password_attempts", "terms_of_service_title", "terms_of_service_content", "terms_of_service_acceptance_text"})
            if (response.get(key) != null)
                editor.putString(key, text(response.get(key)));
        // commit writes synchronously, so the new session is on disk before setURLs and the socket
        // connection run.
        editor.commit();
        // Rebuilds the REST URLs from the domain that was just written.
        setURLs();
        // The socket is checked only when a push service exists and the caller is a BaseActivity.
        if (PushService.getPushService() != null && activity instanceof BaseActivity)
            PushService.getPushService().checkSocketAndConnect((BaseActivity) activity);
        return true;
    }

    /**
     * Takes the configuration answer (request 135): each plain value is kept in the configuration
     * preferences, which then set the feature switches and labels of the caches.
     */
    @SuppressWarnings("unchecked")
    public static void handleConfigurationSettings(Context context, HashMap<String, Object> response, Activity activity, Object extraInfo) {
        if (context == null || response == null)
            return;
        // A nested "data" map is used when there is one; otherwise the answer itself is taken as
        // the settings map.
        HashMap<String, Object> data = response.get("data") instanceof HashMap ? (HashMap<String, Object>) response.get("data") : response;
        com.ms.engage.storage.ConfigurationPreferencesManager manager = com.ms.engage.storage.ConfigurationPreferencesManager.getInstance(context);
        // Booleans, Integers and Longs keep their type. Other Numbers, such as a Double, and
        // Strings are stored as text. Maps, lists and nulls are not stored as settings.
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Boolean)
                manager.setValue(entry.getKey(), (Boolean) value);
            else if (value instanceof Integer)
                manager.setValue(entry.getKey(), (Integer) value);
            else if (value instanceof Long)
                manager.setValue(entry.getKey(), (Long) value);
            else if (value instanceof String || value instanceof Number)
                manager.setValue(entry.getKey(), String.valueOf(value));
        }
        // The landing page is also copied into the pulse preferences, where getLandingPageIntent
        // reads it.
        if (data.get("landing_page") != null)
            pulse(context).edit().putString("domain_landing_page", text(data.get("landing_page"))).apply();
        // Only a list under "modules" rebuilds the menu; an answer without it keeps the current
        // menu.
        if (data.get("modules") instanceof ArrayList)
            setMenuModules(context, (ArrayList<Object>) data.get("modules"));
        // Runs after every value has been written, so the caches are set from the complete new
        // configuration.
        manager.restoreSetting();
    }

    /** The menu: the profile row, then the configuration's modules ({id, name, label}, a custom app's url); kept for the next start. */
    @SuppressWarnings("unchecked")
    private static void setMenuModules(Context context, ArrayList<Object> modules) {
        // Builds the top-level menu from the configuration's module list.
        Vector<BaseGridModel> menu = new Vector<>();
        // The profile row is always first. getLastSelectedClass keeps the first row whatever its
        // parent, and the bottom bar's rows are counted after it.
        BaseGridModel profile = new BaseGridModel("Profile");
        profile.name = profile.displayName = "Profile";
        menu.add(profile);
        for (Object module : modules) {
            // Each module must be a map; any other element throws ClassCastException and the menu
            // is not rebuilt.
            HashMap<String, Object> map = (HashMap<String, Object>) module;
            BaseGridModel model = new BaseGridModel(text(map.get("id")));
            model.name = text(map.get("name"));
            model.displayName = text(map.get("label"));
            // A module with a non-empty url is marked as shortcut -1 and carries the url in its
            // extras; assignActionClass then sends it through setActionClassForShortcutApp instead
            // of the name lookup.
            if (!text(map.get("url")).isEmpty()) { // a custom app: its page, or the module its address names
                model.isShortcut = -1;
                model.intentData = new Bundle();
                model.intentData.putString("url", text(map.get("url")));
            }
            menu.add(model);
        }
        // Every row gets parent "-1", the value getLastSelectedClass uses to find top-level rows,
        // and its screen is resolved now.
        for (BaseGridModel model : menu) {
            model.modelParentID = "-1";
            assignActionClass(context, model);
        }
        // GridData gets two screens: the menu and an empty second one. The whole list is replaced,
        // not merged.
        Vector<Vector<BaseGridModel>> screens = new Vector<>();
        screens.add(menu);
        screens.add(new Vector<>());
        GridData.gridItems = screens;
        // storeAppsInDB stores a copy of GridData.gridItems, which this method has just replaced.
        storeAppsInDB(menu, context);
    }

    /** The message to show for a request that failed before reaching the server. */
    public static String handleGotTransactionResposne(Context context, MTransaction transaction) {
        // A missing transaction or response gives "", meaning there is nothing to show.
        if (transaction == null || transaction.mResponse == null)
            return "";
        // Offline is checked first, so the network message wins over any error text the response
        // carries.
        if (!isNetworkAvailable(context))
            return context != null ? context.getString(R.string.network_error) : "No data network available";
        String error = transaction.mResponse.errorString;
        // A blank error string falls back to the "message" of an "error" map in the response.
        if (error == null || error.trim().isEmpty()) {
            Object errorMap = transaction.mResponse.response.get("error");
            if (errorMap instanceof HashMap && ((HashMap<?, ?>) errorMap).get("message") != null)
                error = String.valueOf(((HashMap<?, ?>) errorMap).get("message"));
        }
        return error != null ? error : "";
    }

    /** Clears the in-memory data of the signed-in user. */
    public static void clearCache() {
        // Only in-memory data is cleared; the preferences and the chats stored on the device stay.
        Cache.clear();
        TaskCache.clear();
        DocsCache.getInstance().clearAll();
        UiUtility.clearData();
    }

    /**
     * Ends the session: the preference flags are committed synchronously, then the in-memory state
     * is reset.
     */
    private static void clearSession(Context context) {
        if (context != null) {
            SharedPreferences.Editor editor = pulse(context).edit();
            // "last_logged_in" true marks the signed-out state that handleLoginResponse sets back
            // to false.
            editor.putBoolean("last_logged_in", true);
            editor.putString("session_id", "");
            editor.putBoolean("restoreAppState", false);
            editor.commit();
        }
        // Resetting the fallback and subscription flags makes sendChatMessage and sendFullAck try
        // the push socket again after the next sign-in.
        Engage.sessionId = null;
        Cache.isHTTPFallback = false;
        Cache.isPushSubscribedSuccessfully = false;
    }

    /** Signs out on the user's request: tells the server, then drops the session here. */
    public static void logOutPulse(Context context) {
        // The queue is emptied first so that no pending request goes out after sign-out; the
        // logout request is queued after that.
        TransactionQManager.getInstance().clearAllTransactions();
        RequestUtility.sendLogoutRequest(null, context);
        // With a live screen the full logout runs and the sign-in screen shows; otherwise only the
        // session is dropped.
        if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
            handleLogoutSuccess(BaseActivity.baseIntsance.get());
        else
            clearSession(context);
    }

    /** After sign-out: the caches and session go, and the sign-in screen shows. */
    public static void handleLogoutSuccess(BaseActivity activity) {
        // Order: in-memory caches, then the session, then the push listener, and last the sign-in
        // screen.
        clearCache();
        clearSession(activity);
        if (PushService.getPushService() != null)
            PushService.getPushService().stopPushListener();
        if (activity != null)
            activity.showLoginScreenUI();
    }

    /** The server disabled this device ("DP"): sign out. */
    public static void logoutOnDeviceDisabled(BaseActivity activity, IHttpTransactionListener listener, String status) {
        // What happens is decided by BaseActivity.logoutOnDeviceDisabled; without an activity
        // nothing is done.
        if (activity != null)
            activity.logoutOnDeviceDisabled();
    }

    public static void logoutOnDeviceDisabledForService(Context context, IHttpTransactionListener listener, String status) {
        // A live screen handles it itself. Otherwise the same steps as handleLogoutSuccess run,
        // plus emptying the queue, but no screen is shown.
        if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null) {
            BaseActivity.baseIntsance.get().logoutOnDeviceDisabled();
        } else {
            TransactionQManager.getInstance().clearAllTransactions();
            clearCache();
            clearSession(context);
            if (PushService.getPushService() != null)
                PushService.getPushService().stopPushListener();
        }
    }

    /** As logoutOnDeviceDisabledForService, telling the server first. */
    public static void logoutOnDeviceDisabledWithApi(Context context, IHttpTransactionListener listener, String status) {
        RequestUtility.sendLogoutRequest(null, context);
        logoutOnDeviceDisabledForService(context, listener, status);
    }

    /** The server wiped this device ("WP"): the local data go as well as the session. */
    public static void clearDataOnDeviceWipeoutWithApi(Context context, IHttpTransactionListener listener, String status) {
        // A live screen handles the wipe itself, and the rest of this method is skipped.
        if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null) {
            BaseActivity.baseIntsance.get().clearDataOnDeviceWipeOutPending();
            return;
        }
        TransactionQManager.getInstance().clearAllTransactions();
        clearCache();
        if (context != null) {
            // clear() removes every pulse preference, including the session, the stored device id
            // and the menu, before the two flags are written back. commit makes this synchronous.
            pulse(context).edit().clear().putBoolean("device_wiped_out", true).putBoolean("last_logged_in", true).commit();
            // Removes the downloaded documents folder under the app's files directory.
            FileUtility.deleteTempFolderRecursive(new File(context.getFilesDir(), context.getString(R.string.sdcard_docs_path)));
        }
        Engage.sessionId = null;
        if (PushService.getPushService() != null)
            PushService.getPushService().stopPushListener();
    }

    /**
     * Brings the counts and the conversations up to date, e.g. when the network or the app
     * comes back; the answers reach listener (else the current screen) through the caches.
     */
    public static void refresh(Context context, ICacheModifiedListener listener, Handler handler, BaseActivity activity) {
        // Nothing is sent without a session, a context or a network.
        if (context == null || Engage.sessionId == null || Engage.sessionId.isEmpty() || !isNetworkAvailable(context))
            return;
        ICacheModifiedListener target = listener;
        // With no listener given, the current screen becomes the target; it may still be null when
        // no screen is alive.
        if (target == null && BaseActivity.baseIntsance != null)
            target = BaseActivity.baseIntsance.get();
        // Two requests: the notification flags, then the conversations from offset 0.
        RequestUtility.sendNotificationsFlagsRequest(target);
        RequestUtility.sendOCGetConversationsRequest(target, 0, context, "0", getresponseHandler());
    }

    /** Push presence changed: only while "Offline" (no push) the lists are refreshed by polling. */
    public static void handlePushAndAutorefresh(String presence, Handler handler, Context context) {
        if (context == null)
            return;
        // A null presence is stored as "Offline". The live screen is then asked to start
        // auto-refresh and decides from there.
        pulse(context).edit().putString("last_known_presence_status", presence != null ? presence : "Offline").apply();
        if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
            BaseActivity.baseIntsance.get().startAutoRefresh();
    }

    /** Subscribes to the push messages over HTTP (app type 6, or with the socket down). */
    public static void handleSuscribeOverHTTP() {
        // The push service itself serves as the context; without it or a session nothing is sent.
        final Context context = PushService.getPushService();
        if (context == null || Engage.sessionId == null)
            return;
        // Encoding and sending run on a new thread, so the caller is not blocked.
        new Thread(() -> {
            // Ten positional values. The two feature flags and the last one go as the text "true"
            // or "false", and the last is "true" while no subscription has succeeded yet.
            String request = com.ms.engage.communication.RequestEncoder.getInstance().encode(4, new String[]{Engage.felixId,
                    Engage.sessionId, Engage.myFullName, getDeviceId(context), getDeviceToken(context), getAppID(),
                    EngageApp.supportTypingIndicator ? "true" : "false",
                    EngageApp.supportHyperRealTimeIndicator ? "true" : "false", getAppVersion(context),
                    Cache.isPushSubscribedSuccessfully ? "false" : "true"});
            RequestUtility.sendSubscribeOverHttp(request, "subscribe");
        }).start();
    }

    /** A refresh interval of the settings ("15 minutes", "1 hour") in milliseconds; 0 for never. */
    public static long getRefreshIntervalInMillis(Context context, String interval) {
        if (interval == null)
            return 0;
        // Only the first number and the word after it count. "15 minutes" gives 900000, "1 hour"
        // 3600000 and "30 sec" 30000. A text without digits, such as "Never", gives 0.
        Matcher matcher = Pattern.compile("(\\d+)\\s*(\\w+)").matcher(interval.trim());
        if (!matcher.find())
            return 0;
        long value = Long.parseLong(matcher.group(1));
        String unit = matcher.group(2).toLowerCase(Locale.ROOT);
        if (unit.startsWith("hour"))
            return TimeUnit.HOURS.toMillis(value);
        if (unit.startsWith("sec"))
            return TimeUnit.SECONDS.toMillis(value);
        // Any unit that is not hours or seconds, including "days", is read as minutes.
        return TimeUnit.MINUTES.toMillis(value);
    }

    /** Sends the device's notification settings (and current push token) to the server. */
    public static void checkForNotificationSettings(Context context, ICacheModifiedListener listener, IHttpTransactionListener httpListener) {
        // Needs a session and a network. The push preference defaults to on, and the shared
        // response handler is used when no listener is given.
        if (context == null || Engage.sessionId == null || !isNetworkAvailable(context))
            return;
        boolean enabled = settings(context).getBoolean("push_notification_pref", true);
        RequestUtility.sendUpdateNotificationRequest(context, listener, enabled, httpListener != null ? httpListener : Cache.responseHandler);
    }

    /** Keeps the notification settings that the server sent (values true/false or text). */
    @SuppressWarnings("unchecked")
    public static void saveNotificationSettingsPrefsFromResponse(HashMap<String, Object> data, SharedPreferences prefs,
                                                                 SharedPreferences.Editor editor, Context context) {
        if (data == null || editor == null)
            return;
        // A nested "notification_settings" map is used when there is one, else the data itself.
        HashMap<String, Object> settings = data.get("notification_settings") instanceof HashMap
                ? (HashMap<String, Object>) data.get("notification_settings") : data;
        // Booleans, and the strings "true" and "false" in any case, are stored as booleans; other
        // strings are stored as text; numbers and other types are left out.
        for (Map.Entry<String, Object> entry : settings.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Boolean)
                editor.putBoolean(entry.getKey(), (Boolean) value);
            else if (value instanceof String && (((String) value).equalsIgnoreCase("true") || ((String) value).equalsIgnoreCase("false")))
                editor.putBoolean(entry.getKey(), Boolean.parseBoolean((String) value));
            else if (value instanceof String)
                editor.putString(entry.getKey(), (String) value);
        }
        editor.apply();
    }

    /** The keys of the translation service, sent by the server as "K1::K2" (request 645). */
    public static BasicAWSCredentials getTranslationInfo(Context context) {
        // Reads the two values that another request stored; a missing key gives "" for that part.
        SharedPreferences prefs = pulse(context);
        return new BasicAWSCredentials(prefs.getString("TRANSLATION_K1", ""), prefs.getString("TRANSLATION_K2", ""));
    }

    /** Where downloads are kept: the app's own files, or shared storage when the user chose it. */
    public static String getStorageLocation(Context context) {
        // A location set in Engage wins; without one and without a context the result is "".
        if (Engage.storageLocation != null && !Engage.storageLocation.isEmpty())
            return Engage.storageLocation;
        return context != null ? context.getFilesDir().getAbsolutePath() : "";
    }

    // ---------------------------------------------------------------- device

    public static boolean isNetworkAvailable(Context context) {
        return NetWorkInfoUtility.isNetWorkAvailableNow(context);
    }

    /** Network check that tells the user (a toast) when there is no network. */
    public static boolean isConnectedWithMessage(Context context) {
        // Shows the toast only when offline. A null context still returns false, but without a
        // toast.
        if (isNetworkAvailable(context))
            return true;
        if (context != null)
            MAToast.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_SHORT);
        return false;
    }

    /** No network because the device is in flight mode (not just out of coverage). */
    public static boolean isAirplaneMode(Context context) {
        // Reads the global airplane-mode setting; 0 or a missing value means off.
        return context != null && Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /** Android 8 or later, where notifications need channels. */
    public static boolean isAndroidO(Context context) {
        // Depends only on the Android version; the context is not used.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /** No screen of the app is visible. */
    public static boolean isAppInBG(Context context) {
        try {
            // The process lifecycle is at least STARTED while any screen is visible. If it cannot
            // be read, the stored minimized flag decides.
            return !ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
        } catch (Exception e) {
            return context != null && isMinimaized(context);
        }
    }

    /** The app went to the background (AppLifecycleObserver keeps "isMinimized"). */
    public static boolean isMinimaized(Context context) {
        return context != null && pulse(context).getBoolean("isMinimized", false);
    }

    public static boolean hasCamera(Context context) {
        // True for a front or a back camera.
        return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /** Whether the device can read fingerprints; also kept in EngageApp (1 yes, 0 no). */
    public static boolean hasFingerPrintHardwareSupport(Context context) {
        boolean has = false;
        if (context != null) {
            // Hardware counts as present unless there is none, it is unavailable, or it is
            // unsupported, so a device with no enrolled fingerprint still reports true.
            int result = androidx.biometric.BiometricManager.from(context)
                    .canAuthenticate(androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG);
            has = result != androidx.biometric.BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE
                    && result != androidx.biometric.BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE
                    && result != androidx.biometric.BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED;
        }
        // Stored as 1 or 0 on every call, and 0 when there is no context.
        EngageApp.hasFingerPrintHardwareSupport = has ? 1 : 0;
        return has;
    }

    /** A fingerprint is enrolled, so the passcode may be replaced by it. */
    public static boolean checkForTouchIDPermission(Context context) {
        // Only BIOMETRIC_SUCCESS counts, which needs enrolled strong biometrics that are ready to
        // use.
        return context != null && androidx.biometric.BiometricManager.from(context)
                .canAuthenticate(androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG)
                == androidx.biometric.BiometricManager.BIOMETRIC_SUCCESS;
    }

    public static boolean getTouchIDValue(Context context) {
        // Read from the user's settings, not the session preferences, so it survives sign-out.
        return context != null && settings(context).getBoolean("isTouchIDSet", false);
    }

    public static void setTouchIDShown(boolean shown, Context context) {
        if (context != null)
            settings(context).edit().putBoolean("isTouchIDSet", shown).apply();
    }

    public static void setIsPasscodeScreenShown(boolean shown, Context context) {
        if (context != null)
            pulse(context).edit().putBoolean("isPasscodeScreenShown", shown).apply();
    }

    /** The passcode is required but none is set yet: the user sets one now. */
    public static void showSetPasscodeScreen(Activity activity) {
        if (activity == null)
            return;
        SharedPreferences prefs = pulse(activity);
        // The screen opens only when a PIN is required and no passcode string is stored yet.
        // updateLocalPinCodeFlag clears that string when the PIN is turned off.
        if (prefs.getBoolean("pin_required", false) && prefs.getString("passcode_lock_string", "").isEmpty()) {
            // isActivityPerformed is set before this class starts a screen, here and in
            // startOutside.
            if (activity instanceof BaseActivity)
                ((BaseActivity) activity).isActivityPerformed = true;
            activity.startActivity(new Intent(activity, SetPasscodeScreen.class));
        }
    }

    /** The process was restarted under a settings screen: it closes, so the app starts over. */
    public static boolean checkBaseActivityInstanceLife(Activity activity) {
        // Any of the three missing — the reference, its activity or the user id — finishes the
        // caller and returns true.
        if (BaseActivity.baseIntsance == null || BaseActivity.baseIntsance.get() == null || Engage.felixId == null) {
            if (activity != null)
                activity.finish();
            return true;
        }
        return false;
    }

    public static void vibrateDevice(Context context) {
        if (context == null)
            return;
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // A 300 ms one-shot vibration at the default amplitude, and only on devices that have a
        // vibrator.
        if (vibrator != null && vibrator.hasVibrator())
            vibrator.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE));
    }

    /** Plays the notification sound (when the ringer allows it), else vibrates if asked to. */
    public static void playMedia(Context context, boolean vibrate) {
        if (context == null)
            return;
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // In normal ringer mode the default notification sound plays. In silent or vibrate mode
        // nothing plays, and the device vibrates only when asked to.
        if (audio != null && audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            android.media.Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            if (ringtone != null)
                ringtone.play();
        } else if (vibrate) {
            vibrateDevice(context);
        }
    }

    /** Before Android 8 a notification carries its own sound and vibration, as the settings say. */
    public static Notification vibrateOrPlaySound(Context context, Notification notification) {
        if (context == null || notification == null)
            return notification;
        SharedPreferences prefs = settings(context);
        // Both settings default to on. The bits are ORed in, so defaults the notification already
        // had stay.
        if (prefs.getBoolean("notify_play_sound", true))
            notification.defaults |= Notification.DEFAULT_SOUND;
        if (prefs.getBoolean("notify_vibrate", true))
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        return notification;
    }

    /**
     * The type is not used; the result is the same as the two-argument form.
     */
    public static Notification vibrateOrPlaySound(Context context, Notification notification, int type) {
        return vibrateOrPlaySound(context, notification);
    }

    /** The camera's tip is shown until the user has seen it once. */
    public static boolean isToolTipVisible(Context context) {
        return context != null && !pulse(context).getBoolean("camera_tooltip_shown", false);
    }

    public static void updateToolTipVisibility(Context context) {
        if (context != null)
            pulse(context).edit().putBoolean("camera_tooltip_shown", true).apply();
    }

    /** When to ask the user to rate the app. */
    public static void setAppRatingTriggerTime(Context context, long time) {
        if (context != null)
            pulse(context).edit().putLong("app_rating_trigger_time", time).apply();
    }

    /** The rotation for the camera preview to show upright on this screen. */
    public static int setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        // The usual camera formula. A front camera with sensor orientation 270 on a display turned
        // 90 degrees gives (270 + 90) % 360 = 0, then (360 - 0) % 360 = 0. A back camera with
        // orientation 90 and no rotation gives 90.
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        if (rotation == Surface.ROTATION_90)
            degrees = 90;
        else if (rotation == Surface.ROTATION_180)
            degrees = 180;
        else if (rotation == Surface.ROTATION_270)
            degrees = 270;
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            // The front camera's picture is mirrored, so its angle is turned the other way.
            result = (360 - result) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        if (camera != null)
            camera.setDisplayOrientation(result);
        return result;
    }

    /** The preview size closest to the wanted proportions and height. */
    public static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int width, int height) {
        // No sizes gives null. Otherwise the sizes whose aspect ratio is within 0.1 of
        // width/height are tried first, and among them the one whose height is closest to the
        // wanted height wins.
        if (sizes == null || sizes.isEmpty())
            return null;
        double targetRatio = (double) width / height;
        Camera.Size optimal = null;
        double minDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            // For a 1280x720 target (ratio 1.78), 1920x1080 passes and 640x480 (1.33) is skipped.
            if (Math.abs(ratio - targetRatio) > 0.1)
                continue;
            if (Math.abs(size.height - height) < minDiff) {
                optimal = size;
                minDiff = Math.abs(size.height - height);
            }
        }
        // Only when no size has a close ratio is the ratio ignored and the nearest height taken;
        // minDiff is still at its maximum here.
        if (optimal == null) {
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - height) < minDiff) {
                    optimal = size;
                    minDiff = Math.abs(size.height - height);
                }
            }
        }
        return optimal;
    }

    /** Asks the camera app to start with the front camera (for a profile photo). */
    public static void openIntentCamerainFrontMode(Intent intent) {
        // These extras are not part of the platform's camera intent API, so a camera app may
        // honour one, several or none of them.
        intent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT);
        intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
        intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
    }

    /** A camera intent that writes the photo into file. */
    public static Intent getImageCaptureIntent(Context context, File file) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes through a FileProvider content URI; the two grant flags let it
        // read and write that URI.
        Uri uri = getFileProvider(context, file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /** Records mono AAC audio into file. */
    public static void setAudioRecording(File file, MediaRecorder recorder) {
        // MediaRecorder needs the source set before the output format, and the format before the
        // encoder. The caller still has to prepare() and start().
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // 44.1 kHz at 96 kbps.
        recorder.setAudioSamplingRate(44100);
        recorder.setAudioEncodingBitRate(96000);
        recorder.setOutputFile(file.getAbsolutePath());
    }

    /** A content URI of the app's FileProvider for a file that another app must read or write. */
    public static Uri getFileProvider(Context context, File file) {
        // The authority comes from a string resource and must be the one the app's FileProvider is
        // registered under.
        return FileProvider.getUriForFile(context, context.getString(R.string.str_file_provider_name), file);
    }

    public static void createDirectory(String path) {
        File dir = new File(path);
        // mkdirs also creates missing parent folders; a failure is only logged and the caller
        // carries on.
        if (!dir.exists() && !dir.mkdirs())
            Log.w(TAG, "createDirectory: could not create " + path);
    }

    public static void deleteFolder(File folder) {
        FileUtility.deleteTempFolderRecursive(folder);
    }

    public static void deleteFolder(File folder, Context context) {
        FileUtility.deleteTempFolderRecursive(folder);
    }

    public static Bitmap getDrawableFromPath(String path) {
        return FileUtility.decodeFile(path, 1024, 1024);
    }

    /**
     * A BitmapDrawable gives back its own bitmap, not a copy. Any other drawable is drawn into a
     * new ARGB_8888 bitmap.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null)
            return null;
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null)
            return ((BitmapDrawable) drawable).getBitmap();
        // Colour and shape drawables report an intrinsic size of -1, so both sides are raised to
        // at least 1 pixel.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /** A pseudo-random generator that a seed set before first use makes repeatable (file keys). */
    public static SecureRandom getSecureRandomObject() {
        try {
            // Falls back to the default generator when the device has no SHA1PRNG.
            return SecureRandom.getInstance("SHA1PRNG");
        } catch (NoSuchAlgorithmException e) {
            return new SecureRandom();
        }
    }

    /** Writes the app's log into the files folder (for "report a problem"). */
    public static File readLogsAndStoreInFile(Context context) {
        // The file is rewritten on every call.
        File file = new File(context.getFilesDir(), "logs.txt");
        try {
            // "-d" dumps the log and exits, "--pid" limits it to this process, and "time" puts a
            // timestamp on each line.
            Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "time", "--pid=" + android.os.Process.myPid()});
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                 FileWriter writer = new FileWriter(file)) {
                String line;
                while ((line = reader.readLine()) != null)
                    writer.write(line + "\n");
            }
        } catch (Exception e) {
            // A failure is only logged; the file is returned anyway and may be empty or left from
            // an earlier run.
            Log.w(TAG, "readLogsAndStoreInFile: " + e);
        }
        return file;
    }

    /** Lets the caches drop what can be loaded again. */
    public static void handleLowMemory() {
        UiUtility.clearData();
        // Only a request to the runtime; the collector may not run right away.
        System.gc();
    }

    public static void showLowMemDialog(Context context) {
        if (context == null)
            return;
        MAToast.makeText(context, "The device is low on memory. Close other apps to keep this one running smoothly.", Toast.LENGTH_LONG);
    }

    // ---------------------------------------------------------------- text

    /** Escapes backslashes and double quotes so that the text can stand in a JSON string. */
    public static String encodeTags(String text) {
        if (text == null)
            return "";
        // Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
        // not doubled again. For example, a"b\c becomes a\"b\\c.
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /** Reverses the escapes of encodeTags (and \n, \t) in text that comes back from the server. */
    public static String decodeTags(String text) {
        if (text == null)
            return "";
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                char next = text.charAt(i + 1);
                if (next == '"' || next == '\\' || next == '\'' || next == '/') {
                    out.append(next);
                    i++;
                    continue;
                }
                if (next == 'n') {
                    out.append('\n');
                    i++;
                    continue;
                }
                if (next == 't') {
                    out.append('\t');
                    i++;
                    continue;
                }
            }
            out.append(c);
        }
        return out.toString();
    }

    /** Shows angle brackets as text: "<" and ">" become entities. */
    public static String encodeArrowTags(String text) {
        if (text == null)
            return "";
        // Only angle brackets change; "&" is left as it is, so decodeArrowTags gives the original
        // back.
        return text.replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Turns "&lt;" and "&gt;" back into angle brackets. */
    public static String decodeArrowTags(String text) {
        if (text == null)
            return "";
        // Only these two entities are turned back; "&amp;" and others stay as written.
        return text.replace("&lt;", "<").replace("&gt;", ">");
    }

    /** Turns "\\uXXXX" escapes into their characters. */
    public static String decodeUnicode(String text) {
        if (text == null)
            return "";
        Matcher matcher = Pattern.compile("\\\\u([0-9a-fA-F]{4})").matcher(text);
        StringBuffer out = new StringBuffer();
        while (matcher.find())
            matcher.appendReplacement(out, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(matcher.group(1), 16))));
        matcher.appendTail(out);
        return out.toString();
    }

    /** As encodeTags, with line breaks and tabs escaped too (a JSON string value). */
    public static String encodeChars(String text) {
        // Carriage returns are dropped rather than escaped, so "a\r\nb" becomes a, a backslash, n
        // and b.
        return encodeTags(text).replace("\r", "").replace("\n", "\\n").replace("\t", "\\t");
    }

    /** The ids joined with ":" (see UiUtility.encodeData). */
    public static String encodeData(ArrayList<String> ids) {
        return UiUtility.encodeData(ids);
    }

    /** The parts of text between ":" (UiUtility.encodeData joins ids with it). */
    public static Vector<String> decodeString(String text) {
        return decodeString(text, ":");
    }

    /** The non-empty, trimmed parts of text between delimiters. */
    public static Vector<String> decodeString(String text, String delimiter) {
        Vector<String> parts = new Vector<>();
        if (text == null)
            return parts;
        // The delimiter is quoted, so "|" or "." split literally. For example, " a: :b " gives [a,
        // b], because blank parts are dropped.
        for (String part : text.split(Pattern.quote(delimiter))) {
            if (!part.trim().isEmpty())
                parts.add(part.trim());
        }
        return parts;
    }

    public static String getBase64DecodedString(String encoded) {
        if (encoded == null)
            return "";
        try {
            // Tries the standard alphabet, then the URL-safe one. If both fail the input comes
            // back unchanged. Decoded bytes that are not valid UTF-8 turn into replacement
            // characters.
            return new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            try {
                return new String(Base64.decode(encoded, Base64.URL_SAFE), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException ex) {
                return encoded;
            }
        }
    }

    /** A hexadecimal id as a number; 0 when it isn't one. */
    public static long hexToLong(String hex) {
        try {
            // "ff" gives 255. Null, a "0x" prefix, or a value past the signed 64-bit range fail to
            // parse and give 0.
            return Long.parseLong(hex.trim(), 16);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    public static String toCamelCase(String text) {
        if (text == null || text.isEmpty())
            return text == null ? "" : text;
        StringBuilder out = new StringBuilder(text.length());
        boolean upper = true;
        // Each word's first letter is upper-cased and the rest lower-cased. Whitespace and
        // underscores start a new word and are kept, so "hello_WORLD" becomes "Hello_World".
        for (char c : text.toCharArray()) {
            if (Character.isWhitespace(c) || c == '_') {
                upper = true;
                out.append(c);
            } else if (upper) {
                out.append(Character.toUpperCase(c));
                upper = false;
            } else {
                out.append(Character.toLowerCase(c));
            }
        }
        return out.toString();
    }

    public static String startsWithUpperCase(String text) {
        if (text == null || text.isEmpty())
            return text == null ? "" : text;
        // Only the first character changes; the rest keeps its case.
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    /** The last count characters. */
    public static String right(String text, int count) {
        if (text == null)
            return "";
        // right("12345", 2) gives "45". A count at or above the length gives the whole text, and a
        // negative count gives "".
        return count >= text.length() ? text : text.substring(text.length() - Math.max(0, count));
    }

    public static String getUserFirstName(String fullName) {
        if (fullName == null)
            return "";
        String name = fullName.trim();
        int space = name.indexOf(' ');
        // Text before the first space of the trimmed name; a name without spaces is returned
        // whole.
        return space > 0 ? name.substring(0, space) : name;
    }

    /** The initials of a name, for a chat without a photo. */
    public static String getDefaultSingleConversationName(String name) {
        if (name == null || name.trim().isEmpty())
            return "";
        String[] words = name.trim().split("\\s+");
        // The first letters of the first and last words, so "alpha beta gamma" gives "AG" and a
        // single word gives one letter.
        String initials = "" + words[0].charAt(0);
        if (words.length > 1)
            initials += words[words.length - 1].charAt(0);
        return initials.toUpperCase(Locale.getDefault());
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /** The query parameters of a URL, decoded. */
    public static HashMap<String, String> getURLQueryMap(String url) {
        HashMap<String, String> map = new HashMap<>();
        if (url == null)
            return map;
        int start = url.indexOf('?');
        // Without a "?", the whole text is read as the query. Anything from "#" on is dropped.
        String query = start >= 0 ? url.substring(start + 1) : url;
        int fragment = query.indexOf('#');
        if (fragment >= 0)
            query = query.substring(0, fragment);
        // "a=1&b" gives {a: "1", b: ""}, and a repeated key keeps its last value. Keys and values
        // are URL-decoded, so "+" becomes a space.
        for (String pair : query.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            map.put(UrlUtils.urlDecode(key), UrlUtils.urlDecode(value));
        }
        return map;
    }

    public static HashMap<String, String> getParameterFromURL(String url) {
        return getURLQueryMap(url);
    }

    /** "a=1&b=2" split by the given separators; values are kept as they are. */
    public static HashMap<String, String> getParameterFromString(String text, String pairSeparator, String keySeparator) {
        HashMap<String, String> map = new HashMap<>();
        if (text == null)
            return map;
        // The pair separator is quoted. The key separator must come after at least one character:
        // "a=1;b=2" split by ";" and "=" gives {a: "1", b: "2"}, while "=x" is stored whole as a
        // key with an empty value.
        for (String pair : text.split(Pattern.quote(pairSeparator))) {
            int index = pair.indexOf(keySeparator);
            if (index > 0)
                map.put(pair.substring(0, index).trim(), pair.substring(index + keySeparator.length()).trim());
            else if (!pair.trim().isEmpty())
                map.put(pair.trim(), "");
        }
        return map;
    }

    /** A count as "999", "1.2K" or "3.4M". */
    public static String formatTotalCount(int count) {
        // Below 1000, including negatives, the number is shown as it is. For example, 1000 gives
        // "1K", 1250 gives "1.2K" and 999999 gives "999.9K".
        if (count < 1000)
            return String.valueOf(count);
        if (count < 1000000)
            return trimDecimal(count / 1000.0) + "K";
        return trimDecimal(count / 1000000.0) + "M";
    }

    private static String trimDecimal(double value) {
        // Truncates to one decimal instead of rounding, so 1.99 becomes "1.9". Locale.US keeps a
        // dot as separator, and a ".0" ending is dropped.
        String text = String.format(Locale.US, "%.1f", Math.floor(value * 10) / 10);
        return text.endsWith(".0") ? text.substring(0, text.length() - 2) : text;
    }

    public static String unicodeToUTF16Hex(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray())
            out.append(String.format("\\u%04x", (int) c));
        return out.toString();
    }

    public static String unicodeToUTF32Hex(String text) {
        StringBuilder out = new StringBuilder();
        // Each code point as eight lower-case hex digits with no separator, so "A" gives
        // "00000041".
        text.codePoints().forEach(cp -> out.append(String.format("%08x", cp)));
        return out.toString();
    }

    public static boolean isFacebookURL(String url) {
        // The whole address must match. The scheme is optional and any subdomain is allowed, but
        // the listed host must be followed by "/" or the end, so "facebook.company.com" does not
        // match.
        return url != null && url.toLowerCase(Locale.ROOT).matches("^(https?://)?([a-z0-9-]+\\.)*(facebook\\.com|fb\\.com|fb\\.me)(/.*)?$");
    }

    /** Opens a Facebook page in the Facebook app when it is installed, else in the browser. */
    public static Intent getFacebookIntent(String url, Context context) {
        Uri uri = Uri.parse(url);
        try {
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            uri = Uri.parse("fb://facewebmodal/f?href=" + url);
        } catch (PackageManager.NameNotFoundException e) {
            // the browser opens it
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    /** A link to this app's server (or, with anyServer, to any server of the product). */
    public static boolean isManngoAppsURL(String url, boolean anyServer) {
        if (url == null)
            return false;
        // Uri.parse finds no host in an address without a scheme, such as "team.example.com/x", so
        // such text is never counted as a server link.
        String host = Uri.parse(url.trim()).getHost();
        if (host == null)
            return false;
        String server = (Engage.domain + "." + Engage.url).toLowerCase(Locale.ROOT);
        // Compared with this app's own host with any port removed, ignoring case.
        if (host.equalsIgnoreCase(sanitaizDomain(server).replaceFirst(":.*$", "")))
            return true;
        // With anyServer, any host that ends with Engage.url counts; for url "example.com",
        // "other.example.com" matches.
        return anyServer && Engage.url != null && host.toLowerCase(Locale.ROOT).endsWith(Engage.url.toLowerCase(Locale.ROOT).replaceFirst(":.*$", ""));
    }

    public static boolean isTrackerLink(String url) {
        // Plain substring checks for three path forms, so the host is not looked at.
        return url != null && (url.contains("/user/v2/trackers") || url.contains("tracker_entry") || url.contains("/mlink/tracker"));
    }

    /** The server's stock photo, which is drawn as initials instead. */
    public static boolean isDefaultPhoto(String url) {
        // A null or blank address also counts as the stock photo, so initials are drawn.
        return url == null || url.trim().isEmpty() || url.contains("default_profile") || url.contains("default-user")
                || url.contains("/images/default") || url.endsWith("/missing.png");
    }

    /** The server's stock tile image of a post. */
    public static boolean isDefaultPostUrl(String url) {
        return url == null || url.trim().isEmpty() || url.contains("default_post") || url.contains("/images/default")
                || url.contains("iframe_placeholder");
    }

    /** The large version of a profile photo (the server serves sizes by suffix). */
    public static String convertToHDImage(String url) {
        if (url == null)
            return "";
        // All three replacements are applied, each to every occurrence.
        return url.replace("_thumb.", "_large.").replace("/thumb/", "/large/").replace("/small/", "/large/");
    }

    /**
     * Thirteen tile colours that getPostColorOfChar picks from.
     */
    private static final String[] POST_COLORS = {"#E57373", "#F06292", "#BA68C8", "#9575CD", "#7986CB", "#64B5F6",
            "#4FC3F7", "#4DD0E1", "#4DB6AC", "#81C784", "#AED581", "#FF8A65", "#A1887F"};

    /** A tile colour picked by the first letter, so posts with the same initial match. */
    public static String getPostColorOfChar(char c) {
        // Letters a–z, in either case, map to 0–25 and then wrap modulo 13, so "a" and "n" share a
        // colour and "C" gives "#BA68C8". Digits use their value. Other characters give -1 or -2
        // from getNumericValue, which become 1 or 2.
        int index = Character.isLetter(c) ? (Character.toLowerCase(c) - 'a') : Character.getNumericValue(c);
        if (index < 0)
            index = -index;
        return POST_COLORS[index % POST_COLORS.length];
    }

    /** Phone numbers as Linkify finds them: digits with spaces, dots, dashes, parentheses and "+". */
    public static Pattern getPhoneNumberPattern() {
        // An optional "+" country part, an optional part in parentheses, then a digit, at least
        // five digits, spaces, dots or dashes, and a final digit. "+1 (555) 123-4567" matches.
        return Pattern.compile("(\\+[0-9]+[\\- .]*)?(\\([0-9]+\\)[\\- .]*)?([0-9][0-9\\- .]{5,}[0-9])");
    }

    /** The text with its links made clickable. */
    public static Spannable linkifyHtml(CharSequence text, int mask) {
        // Text that is already Spanned keeps its spans; anything else is parsed as HTML first, and
        // null is read as "".
        SpannableString spannable = new SpannableString(text instanceof Spanned ? text : Html.fromHtml(text == null ? "" : text.toString(), Html.FROM_HTML_MODE_LEGACY));
        Linkify.addLinks(spannable, mask);
        return spannable;
    }

    public static Spannable linkifyHtml(String text, int mask) {
        return linkifyHtml((CharSequence) text, mask);
    }

    /**
     * The shorter overloads fill the remaining flags with false.
     */
    public static boolean linkifyTextView(TextView view, Context activity, boolean isComment, boolean openInApp) {
        return linkifyTextView(view, activity, isComment, openInApp, false);
    }

    public static boolean linkifyTextView(TextView view, Context activity, boolean isComment, boolean openInApp, boolean hashTags) {
        return linkifyTextView(view, activity, isComment, openInApp, hashTags, false);
    }

    /** Makes the web links, e-mail addresses (and #tags) of the text clickable; true when any. */
    public static boolean linkifyTextView(TextView view, Context activity, boolean isComment, boolean openInApp, boolean hashTags, boolean mentions) {
        if (view == null)
            return false;
        // Only web addresses and e-mail addresses are linked here; phone numbers are not.
        boolean found = Linkify.addLinks(view, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
        if (hashTags)
        {
            // Linkify appends the matched text, "#" included, to this prefix to build each tag's
            // link.
            Linkify.addLinks(view, Pattern.compile("#[\\p{L}0-9_]+"), "https://" + getDomainUrl(activity) + "/user/hashtags?tag=");
            // Any "#" in the text counts as a link found, even when no tag matched.
            found = found || view.getText().toString().contains("#");
        }
        view.setLinksClickable(true);
        return found;
    }

    /** Makes the #tags of the compose field stand out and mentions clickable. */
    public static void linkifyMentionWithHashTags(TextView view, Context context, boolean hashTags, boolean mentions) {
        if (view == null)
            return;
        // Only the tag links are added; with hashTags off the view is left untouched.
        if (hashTags)
            Linkify.addLinks(view, Pattern.compile("#[\\p{L}0-9_]+"), "https://" + getDomainUrl(context) + "/user/hashtags?tag=");
    }

    /** Refuses emoji and other pictographs in the field. */
    public static void setEmojiFilter(EditText editText) {
        if (editText == null)
            return;
        // One surrogate, which covers every character outside the basic plane, or one OTHER_SYMBOL
        // character refuses the whole insertion, so a pasted text with a single emoji is dropped
        // entirely. Returning null keeps the input.
        InputFilter emojiFilter = (source, start, end, dest, dstart, dend) -> {
            for (int i = start; i < end; i++) {
                int type = Character.getType(source.charAt(i));
                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL)
                    return "";
            }
            return null;
        };
        // The filters already on the field stay; see addNewFilter.
        editText.setFilters(addNewFilter(editText.getFilters(), emojiFilter));
    }

    public static void setInputLengthFilter(EditText editText, int maxLength) {
        if (editText == null)
            return;
        editText.setFilters(addNewFilter(editText.getFilters(), new InputFilter.LengthFilter(maxLength)));
    }

    /** The filters with one more; a length filter replaces the one already there. */
    public static InputFilter[] addNewFilter(InputFilter[] filters, InputFilter filter) {
        // A new LengthFilter replaces any LengthFilter already set. Other filters add up, so
        // calling setEmojiFilter twice leaves two emoji filters.
        ArrayList<InputFilter> list = new ArrayList<>();
        if (filters != null) {
            for (InputFilter f : filters) {
                if (!(filter instanceof InputFilter.LengthFilter && f instanceof InputFilter.LengthFilter))
                    list.add(f);
            }
        }
        list.add(filter);
        return list.toArray(new InputFilter[0]);
    }

    /** The language of the text by its script ("und" when it can't be told; Latin gives the app's). */
    public static String identifyLanguageUsingFirebase(String text) {
        if (text == null || text.trim().isEmpty())
            return "und";
        // HTML is stripped first, so markup letters do not count.
        String plain = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY).toString();
        for (int i = 0; i < plain.length(); ) {
            int cp = plain.codePointAt(i);
            i += Character.charCount(cp);
            // The first letter in a listed script decides, so Han gives "zh" even for Japanese
            // text written only in kanji. Latin and other unlisted scripts are skipped and the
            // scan goes on.
            if (!Character.isLetter(cp))
                continue;
            Character.UnicodeScript script = Character.UnicodeScript.of(cp);
            switch (script) {
                case HAN:
                    return "zh";
                case HIRAGANA:
                case KATAKANA:
                    return "ja";
                case HANGUL:
                    return "ko";
                case ARABIC:
                    return "ar";
                case CYRILLIC:
                    return "ru";
                case GREEK:
                    return "el";
                case HEBREW:
                    return "he";
                case DEVANAGARI:
                    return "hi";
                case THAI:
                    return "th";
                default:
                    break;
            }
        }
        // With no listed script the device's default language is returned, which
        // setApplicationLocale may have changed.
        return Locale.getDefault().getLanguage();
    }

    /** The index of the object with this id in the list, or -1. */
    public static int getObjectLocationinVector(List<?> list, String id) {
        if (list == null || id == null)
            return -1;
        for (int i = 0; i < list.size(); i++) {
            Object o = list.get(i);
            // A list element counts when it equals the id itself or is an MModel with that id; the
            // first match wins.
            if (id.equals(o) || (o instanceof MModel && id.equals(((MModel) o).id)))
                return i;
        }
        return -1;
    }

    // Countries and states (profile addresses)

    private static LinkedHashMap<String, String> buildCountryMap() {
        // A TreeMap keyed by the English name keeps the countries sorted by name, and the
        // code-to-name map is filled in that order. Two codes with the same English name would
        // keep only the later one.
        TreeMap<String, String> byName = new TreeMap<>();
        for (String code : Locale.getISOCountries())
            byName.put(new Locale("", code).getDisplayCountry(Locale.ENGLISH), code);
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : byName.entrySet())
            map.put(entry.getValue(), entry.getKey());
        return map;
    }

    /** The country's name for its ISO code ("US"); the code itself when unknown. */
    public static String getCountryName(String code) {
        if (code == null)
            return "";
        // The code is trimmed and upper-cased before the lookup; an unknown code comes back as it
        // was given.
        String name = countryMap.get(code.trim().toUpperCase(Locale.ROOT));
        return name != null ? name : code;
    }

    /** The ISO code for a country's name; the text itself when unknown. */
    public static String getCountryKey(String name) {
        if (name == null)
            return "";
        // A linear, case-insensitive scan by name. Unknown text comes back as given, so
        // getCountryKey("US") returns "US", and getStatesByCountryName accepts either a name or a
        // code.
        for (Map.Entry<String, String> entry : countryMap.entrySet()) {
            if (entry.getValue().equalsIgnoreCase(name.trim()))
                return entry.getKey();
        }
        return name;
    }

    /**
     * "code:name" pairs separated by "|", in the form getStateName splits; DC is included.
     */
    private static final String US_STATES = "AL:Alabama|AK:Alaska|AZ:Arizona|AR:Arkansas|CA:California|CO:Colorado|CT:Connecticut|"
            + "DE:Delaware|DC:District of Columbia|FL:Florida|GA:Georgia|HI:Hawaii|ID:Idaho|IL:Illinois|IN:Indiana|IA:Iowa|KS:Kansas|"
            + "KY:Kentucky|LA:Louisiana|ME:Maine|MD:Maryland|MA:Massachusetts|MI:Michigan|MN:Minnesota|MS:Mississippi|MO:Missouri|"
            + "MT:Montana|NE:Nebraska|NV:Nevada|NH:New Hampshire|NJ:New Jersey|NM:New Mexico|NY:New York|NC:North Carolina|"
            + "ND:North Dakota|OH:Ohio|OK:Oklahoma|OR:Oregon|PA:Pennsylvania|RI:Rhode Island|SC:South Carolina|SD:South Dakota|"
            + "TN:Tennessee|TX:Texas|UT:Utah|VT:Vermont|VA:Virginia|WA:Washington|WV:West Virginia|WI:Wisconsin|WY:Wyoming";
    private static final String CA_PROVINCES = "AB:Alberta|BC:British Columbia|MB:Manitoba|NB:New Brunswick|NL:Newfoundland and Labrador|"
            + "NS:Nova Scotia|NT:Northwest Territories|NU:Nunavut|ON:Ontario|PE:Prince Edward Island|QC:Quebec|SK:Saskatchewan|YT:Yukon";

    /** The states of a country as "code:name|code:name"; "" when the app has none for it. */
    public static String getStatesByCountryName(String countryCode) {
        // "Canada" and "CA" both lead to the province list.
        String code = getCountryKey(countryCode);
        if ("US".equalsIgnoreCase(code))
            return US_STATES;
        if ("CA".equalsIgnoreCase(code))
            return CA_PROVINCES;
        return "";
    }

    /** The name of a state by its code; "" when the country's states don't list it. */
    public static String getStateName(String stateCode, String countryCode) {
        if (stateCode == null)
            return "";
        // The "|" is escaped for split. An unknown country gives "", which splits into one entry
        // without a colon and so returns "".
        for (String state : getStatesByCountryName(countryCode).split("\\|")) {
            int colon = state.indexOf(':');
            if (colon > 0 && state.substring(0, colon).equalsIgnoreCase(stateCode.trim()))
                return state.substring(colon + 1);
        }
        return "";
    }

    // ---------------------------------------------------------------- screens, toasts and dialogs

    /** A toast at the top of the screen (from any thread). */
    public static void showHeaderToast(final Context context, final String message, final int duration) {
        // Blank messages are skipped.
        if (context == null || message == null || message.trim().isEmpty())
            return;
        Runnable show = () -> {
            // Only LENGTH_LONG passes through; any other value is shown as LENGTH_SHORT. The
            // application context is used so the toast does not hold the caller.
            Toast toast = Toast.makeText(context.getApplicationContext(), message, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
            toast.show();
        };
        // On the main thread the toast shows at once; from another thread it is posted to the main
        // looper.
        if (Looper.myLooper() == Looper.getMainLooper())
            show.run();
        else
            new Handler(Looper.getMainLooper()).post(show);
    }

    public static void showToast(String message, int duration) {
        Context context = appContext();
        if (context != null)
            MAToast.makeText(context, message, duration);
    }

    /** Tells the user which field must still be filled. */
    public static void showMandatoryFieldToast(Context context, String message) {
        showHeaderToast(context, message, Toast.LENGTH_SHORT);
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null)
            return;
        // Falls back to the window's decor view when nothing has focus, so a window token is still
        // found.
        View view = activity.getCurrentFocus();
        if (view == null)
            view = activity.getWindow().getDecorView();
        hideVirtualKeyboard(view);
    }

    public static void hideVirtualKeyboard(View view) {
        if (view == null)
            return;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Puts the text on the clipboard; false when there is nothing to copy. */
    public static boolean copytext(String text, Context context) {
        // False for empty text, no context, or no clipboard service; the clip's label is "link".
        if (text == null || text.isEmpty() || context == null)
            return false;
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null)
            return false;
        clipboard.setPrimaryClip(ClipData.newPlainText("link", text));
        return true;
    }

    /** Photos are drawn as circles (2) or rounded squares (1), as the network chose. */
    public static int getPhotoShape(Context context) {
        // Defaults to 2, circles, when nothing is stored or there is no context.
        return context != null ? settings(context).getInt("photo_shape", 2) : 2;
    }

    /** The network keeps files in Box (docServerNameSpace "box"). */
    public static boolean isBoxStorageEnabled(Context context) {
        // Compared ignoring case; the context is not used.
        return ConfigurationCache.docServerNameSpace != null && ConfigurationCache.docServerNameSpace.equalsIgnoreCase("box");
    }

    /** Images can be shown unless they sit in Box and the user has not signed in to it. */
    public static boolean canShowImage(Context context) {
        // Storage other than that service always allows images; with it,
        // Engage.alreadyLoggedInWithBox must be 1.
        return !isBoxStorageEnabled(context) || Engage.alreadyLoggedInWithBox == 1;
    }

    public static void setComposeBtnColor(Context context, View view) {
        if (context == null || view == null)
            return;
        view.setBackgroundTintList(android.content.res.ColorStateList.valueOf(ContextCompat.getColor(context, R.color.theme_color)));
    }

    /** The colour of the header's filter icon while a filter is on. */
    public static int getHeaderBarFilterColor(Context context) {
        // These return colour resource ids, not colour values; callers resolve them.
        return R.color.theme_color;
    }

    public static int getHeaderBarDefaultFilterColor(Context context) {
        return R.color.header_bar_default_filter_color;
    }

    /** The icon font of the network's icon style. */
    public static Typeface getBrandingFont(Context context) {
        // A style of -1 gives the default font; any other value gives "far".
        return com.ms.engage.widget.TextDrawable.getFont(context, ConfigurationCache.fontAwesomeIconStyle == -1 ? "" : "far");
    }

    /** A plain header: the title with a back button. */
    public static void setOCHeaderBar(MAToolBar toolBar, String title, androidx.appcompat.app.AppCompatActivity activity) {
        if (toolBar != null)
            toolBar.setActivityName(title, activity, true);
    }

    public static void setStatusBarColor(Activity activity, int color) {
        if (activity == null)
            return;
        Window window = activity.getWindow();
        // The window must draw the system bar backgrounds for setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /** dp in pixels (the historical name is kept). */
    public static int convertPixelsToDP(int dp, Context context) {
        // Turns dp into pixels, not the reverse: 16 dp at density 2.0 gives 32 px, rounded to the
        // nearest pixel.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * Same conversion as convertPixelsToDP, with the arguments the other way round.
     */
    public static int convertPixelToDP(Context context, int dp) {
        return convertPixelsToDP(dp, context);
    }

    public static int convertSizeInDP(Context context, int dp) {
        return convertPixelsToDP(dp, context);
    }

    /** The view's tag as a number; -1 when it has none. */
    public static int getViewTag(View view) {
        // An Integer tag is returned as it is; any other tag is parsed from its text, and -1 means
        // no usable number.
        if (view == null || view.getTag() == null)
            return -1;
        Object tag = view.getTag();
        if (tag instanceof Integer)
            return (Integer) tag;
        try {
            return Integer.parseInt(String.valueOf(tag));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** "fas fa-user" as the name of its string resource, "fas_fa_user". */
    public static String getIconClass(String[] classes) {
        // {"fas", "fa-user"} gives "fas_fa_user": blank parts are skipped and hyphens become
        // underscores.
        StringBuilder name = new StringBuilder();
        for (String part : classes) {
            if (part == null || part.trim().isEmpty())
                continue;
            if (name.length() > 0)
                name.append('_');
            name.append(part.trim().replace('-', '_'));
        }
        return name.toString();
    }

    /** The text of the string resource with this name ("far fa-user" is accepted too); the name itself when there is none. */
    public static CharSequence getStringResourceByName(Context context, String name) {
        if (context == null || name == null)
            return "";
        // A name with a space is read as icon classes; without one, only hyphens become
        // underscores. "far fa-user" looks up "far_fa_user", and an unknown name is returned as it
        // was given.
        String resName = name.contains(" ") ? getIconClass(name.split(" ")) : name.replace('-', '_');
        int id = context.getResources().getIdentifier(resName, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : name;
    }

    /** Shows the icon of this name in the view, in the icon's own font style. */
    public static void getStringResourceByName(Context context, String name, TextAwesome view) {
        if (view == null)
            return;
        String resName = name != null && name.contains(" ") ? getIconClass(name.split(" ")) : name;
        // The font style is the first three characters of the resource name, for example "fas"
        // from "fas_fa_user"; a null or shorter name gives "far".
        view.setFont(resName != null && resName.length() >= 3 ? resName.substring(0, 3) : "far");
        view.setText(getStringResourceByName(context, name));
    }

    public static int getPlaceHoldeImageResourceID() {
        return R.drawable.placeholder_image6;
    }

    public static int getNotificationIcon() {
        return R.drawable.app_notif;
    }

    public static int getNotificationIcon(Context context) {
        return getNotificationIcon();
    }

    /** What the user answered to an event: attending (Y), not attending (N) or maybe. */
    public static String getMessageFromValue(String value, Context context) {
        // A blank answer gives the prompt to answer. "Y" and "N" match in any case, and any other
        // value reads as maybe.
        if (value == null || value.trim().isEmpty())
            return context.getString(R.string.str_rsvp_now);
        if (value.equalsIgnoreCase("Y"))
            return context.getString(R.string.str_attending);
        if (value.equalsIgnoreCase("N"))
            return context.getString(R.string.str_not_attending);
        return context.getString(R.string.str_maybe_attending);
    }

    /** " via Android" and so on, for the app a comment was written from; "" when unknown. */
    public static String getPlatform(Context context, String platform) {
        if (context == null || platform == null || platform.trim().isEmpty())
            return "";
        String p = platform.trim().toLowerCase(Locale.ROOT);
        // Matched by lower-case prefix or a single letter: "a", "i" or "w". Anything else gives ""
        // and no suffix is shown.
        if (p.startsWith("android") || p.equals("a"))
            return " via " + context.getString(R.string.str_android);
        if (p.startsWith("iphone") || p.startsWith("ios") || p.startsWith("ipad") || p.equals("i"))
            return " via " + context.getString(R.string.str_iphone);
        if (p.startsWith("web") || p.equals("w"))
            return " via " + context.getString(R.string.str_web);
        return "";
    }

    /** The first platform of a comma-separated list, where the user is active now. */
    public static String getActivePlatform(String platforms) {
        if (platforms == null)
            return "";
        // The first non-blank entry, trimmed.
        for (String p : platforms.split(",")) {
            if (!p.trim().isEmpty())
                return p.trim();
        }
        return "";
    }

    /** The network's name for direct messages. */
    public static String getDirectMessageName(Context context) {
        // The network's label wins when it is non-empty.
        if (ConfigurationCache.MessageLabel != null && !ConfigurationCache.MessageLabel.isEmpty())
            return ConfigurationCache.MessageLabel;
        return context.getString(R.string.send_direct_messages);
    }

    /** The line that closes a shared link's e-mail or text message. */
    public static String getAppSmsBodyName(Context context) {
        return context.getString(R.string.str_download_via) + " " + getApplicationName(context);
    }

    /** The names of the people still to answer a quiz or survey, for the feed line. */
    public static String getUsersText(String feedId, String remaining, ArrayList<String> names, ArrayList<String> ids, Context context) {
        if (names == null || names.isEmpty())
            return remaining != null ? remaining : "";
        StringBuilder text = new StringBuilder();
        // At most three names, then "+N", where N is the larger of the names left over and the
        // remaining count minus three. Names A to E with remaining "12" give "A, B, C +9"; no
        // names at all give the remaining text as it is.
        int shown = Math.min(names.size(), 3);
        for (int i = 0; i < shown; i++) {
            if (i > 0)
                text.append(", ");
            text.append(names.get(i));
        }
        int others = names.size() - shown;
        if (remaining != null && !remaining.isEmpty()) {
            try {
                others = Math.max(others, Integer.parseInt(remaining.trim()) - shown);
            } catch (NumberFormatException e) {
                // keep the count of the names
            }
        }
        if (others > 0)
            text.append(" +").append(others);
        return text.toString();
    }

    public static void launchEmailComposer(Context context, String body) {
        // A mailto: intent with ACTION_SENDTO is offered only to e-mail apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_TEXT, body);
        startOutside(context, intent);
    }

    public static void sendSMS(String number, Context context, String body) {
        // An empty number still opens the SMS app, with no recipient.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (number != null ? number : "")));
        intent.putExtra("sms_body", body);
        startOutside(context, intent);
    }

    /** Opens the address in the device's browser. */
    public static void launchRequestInBrowser(Context context, String url) {
        if (url == null || url.trim().isEmpty())
            return;
        String address = url.trim();
        if (!address.matches("(?i)^[a-z][a-z0-9+.-]*:.*"))
            address = "https://" + address;
        startOutside(context, new Intent(Intent.ACTION_VIEW, Uri.parse(address)));
    }

    /**
     * Starts another app's or this app's screen from any context.
     */
    private static void startOutside(Context context, Intent intent) {
        if (context == null)
            return;
        // isActivityPerformed is set on a BaseActivity before it starts another screen.
        if (context instanceof BaseActivity)
            ((BaseActivity) context).isActivityPerformed = true;
        // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            MAToast.makeText(context, context.getString(R.string.file_not_supported), Toast.LENGTH_SHORT);
        }
    }

    /** Shows a GIF full screen. */
    public static void openGIFView(Context context, String url) {
        if (context == null || url == null)
            return;
        Intent intent = new Intent(context, com.ms.engage.ui.ImagePageViewerActivity.class);
        // The address goes under both keys, "gifUrl" and "url".
        intent.putExtra("gifUrl", url);
        intent.putExtra("url", url);
        startOutside(context, intent);
    }

    /** Plays an audio or video file in the streaming player. */
    public static void openMediaPlayer(String url, String name, String id, BaseActivity activity, String contentType) {
        if (activity == null || url == null)
            return;
        Intent intent = new Intent(activity, com.ms.engage.widget.exoplyer2.StreamingView.class);
        intent.putExtra("url", url);
        intent.putExtra("name", name);
        intent.putExtra("id", id);
        // Audio is recognised by the file name or by a content type that starts with "audio".
        intent.putExtra("isAudio", FileUtility.isAudio(name) || (contentType != null && contentType.startsWith("audio")));
        activity.isActivityPerformed = true;
        activity.startActivity(intent);
    }

    /** The password rules the server sets ("current_password_complexity"). */
    public static void setCurrentPwdComplexityValue(Context context, String complexity) {
        if (context != null && complexity != null)
            pulse(context).edit().putString("current_password_complexity", complexity).apply();
    }

    /** Opens the network's problem report form, or else an e-mail to support with the app's log. */
    public static void handleReportProblemLink(Activity activity) {
        if (activity == null)
            return;
        // A non-empty report URL in the resources opens the form in the app's web view; only when
        // it is empty is an e-mail composed.
        String url = activity.getString(R.string.report_problem_url);
        if (!url.isEmpty()) {
            Intent intent = new Intent(activity, MAWebView.class);
            intent.putExtra("url", url);
            intent.putExtra("title", activity.getString(R.string.report_problem_text));
            intent.putExtra("showHeaderBar", true);
            intent.putExtra("forceOpen", true);
            startOutside(activity, intent);
            return;
        }
        // The log file is written synchronously, on the calling thread, before the intent is
        // built.
        File log = readLogsAndStoreInFile(activity);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        String support = ConfigurationCache.domainSupportEmail;
        if (support != null && !support.isEmpty())
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{support});
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.report_problem_text) + ": " + getApplicationName(activity) + " " + getAppVersion(activity));
        // The log is attached through a FileProvider URI, and the read grant lets the mail app
        // open it.
        intent.putExtra(Intent.EXTRA_STREAM, getFileProvider(activity, log));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startOutside(activity, Intent.createChooser(intent, activity.getString(R.string.report_problem_text)));
    }

    /** Opens an e-mail to the support address with the facts support needs. */
    public static void sendFeedback(Activity activity, String email, String server, String role, String channel) {
        if (activity == null)
            return;
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        String support = ConfigurationCache.domainSupportEmail;
        if (support != null && !support.isEmpty())
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{support});
        intent.putExtra(Intent.EXTRA_SUBJECT, getApplicationName(activity) + " " + getAppVersion(activity));
        // One line each for user, server, role, channel and device, so support can read them at a
        // glance.
        intent.putExtra(Intent.EXTRA_TEXT, "User: " + email + "\nServer: " + server + "\nRole: " + role + "\nChannel: " + channel
                + "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + "\n\n");
        startOutside(activity, intent);
    }

    // ---------------------------------------------------------------- compose actions

    /** The compose menu: each action a row; "More" shows the rest through the screen's onMoreClick. */
    public static androidx.appcompat.app.AlertDialog openComposeDialog(Activity activity, ArrayList<String> actions) {
        android.widget.ListView listView = new android.widget.ListView(activity);
        listView.setDivider(null);
        // The click listener and the dismiss listener are given the same AtomicBoolean, so both
        // see one shared flag.
        java.util.concurrent.atomic.AtomicBoolean suppressed = new java.util.concurrent.atomic.AtomicBoolean(false);
        // The dialog is created before the adapter because the click listener receives it.
        androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                .setView(listView)
                .setNegativeButton(R.string.cancel, null)
                .create();
        listView.setAdapter(new com.ms.engage.ui.ComposeAdapter(activity, actions,
                new com.ms.engage.ui.ActionClickListener2(activity, suppressed, dialog, 2)));
        // When it shows, a screen that implements OnComposeActionTouch hides its compose button.
        dialog.setOnShowListener(d -> {
            if (activity instanceof OnComposeActionTouch)
                ((OnComposeActionTouch) activity).hideComposeBtn();
        });
        dialog.setOnDismissListener(new ComposeButtonDismissListener(activity, suppressed));
        return dialog;
    }

    /** The compose actions that the network's modules allow, the module's own first. */
    private static ArrayList<String> composeActions(Context context, String module) {
        // Actions matching the module come first, found by substrings of the lower-cased name, so
        // "Team Chat" puts start_chat first. The general list is then appended with addOnce, so an
        // action already added keeps its earlier place.
        ArrayList<String> actions = new ArrayList<>();
        String m = module != null ? module.toLowerCase(Locale.ROOT) : "";
        if ((m.contains("talk") || m.contains("chat")) && AppManager.isMangoChat)
            actions.add(context.getString(R.string.start_chat));
        if (m.contains("message") && AppManager.isMangoMessages)
            actions.add(context.getString(R.string.send_direct_messages));
        // A calendar or schedule module adds two actions, an event and a reminder.
        if ((m.contains("calendar") || m.contains("schedule")) && AppManager.isMangoCalendar) {
            actions.add(context.getString(R.string.str_plan_an_event));
            actions.add(context.getString(R.string.str_set_reminder));
        }
        // Notes and to-dos depend only on the module name; no feature flag is checked for them.
        if (m.contains("note"))
            actions.add(context.getString(R.string.create_a_note));
        if (m.contains("to-do") || m.contains("todo"))
            actions.add(context.getString(R.string.add_a_todo));
        if (m.contains("post") && AppManager.isPostEnable)
            actions.add(context.getString(R.string.str_write_a_post));
        if (m.contains("wiki") && AppManager.isMangoWikis)
            actions.add(context.getString(R.string.create_a_wiki));
        if (m.contains("media") && AppManager.isMangoMediaGallery)
            actions.add(context.getString(R.string.add_to_media_lib));
        if (m.contains("question") && AppManager.isMangoQuestions)
            actions.add(context.getString(R.string.str_ask_a_question));
        if (m.contains("idea") && AppManager.isMangoIdeas) // ShareScreen's campaign composer
            actions.add(context.getString(R.string.start_an_idea_compaign));
        if (m.contains("docs") && AppManager.isMangoDocs) // upload a file or create a folder
            actions.add(context.getString(R.string.str_post_photo_video));

        // Guests never get the status update action.
        if (!Engage.isGuestUser && ConfigurationCache.isStatusUpdateEnabled)
            addOnce(actions, context.getString(R.string.share_an_update));
        if (AppManager.isPostEnable)
            addOnce(actions, context.getString(R.string.str_write_a_post));
        if (AppManager.isMangoMessages)
            addOnce(actions, context.getString(R.string.send_direct_messages));
        if (AppManager.isMangoChat)
            addOnce(actions, context.getString(R.string.start_chat));
        if (AppManager.isMangoQuestions)
            addOnce(actions, context.getString(R.string.str_ask_a_question));
        if (AppManager.isMangoIdeas)
            addOnce(actions, context.getString(R.string.post_an_idea));
        if (AppManager.isMangoPoll)
            addOnce(actions, context.getString(R.string.str_create_a_poll));
        // The task action's text uses the network's singular name for tasks.
        if (AppManager.isMangoTasks)
            addOnce(actions, context.getString(R.string.str_create_a) + " " + TaskCache.taskNameSingular);
        if (AppManager.isMangoAwards)
            addOnce(actions, context.getString(R.string.str_give_an_award));
        if (AppManager.isMangoCalendar)
            addOnce(actions, context.getString(R.string.str_plan_an_event));
        if (AppManager.isMangoGreeting)
            addOnce(actions, context.getString(R.string.str_greeting));
        if (AppManager.isMangoMediaGallery)
            addOnce(actions, context.getString(R.string.str_post_photo_video));
        return actions;
    }

    /**
     * Compares the strings with equals, so two actions with the same text appear once.
     */
    private static void addOnce(ArrayList<String> list, String item) {
        if (!list.contains(item))
            list.add(item);
    }

    /**
     * How many actions come before "More" when the list is shortened.
     */
    private static final int COMPOSE_FIRST_ACTIONS = 4;

    /**
     * The compose actions of a module screen: the first few and "More", or with more set the
     * whole list.
     */
    public static String[] getAppsRelatedShareActions(Context context, String module, boolean more) {
        // No context gives an empty array.
        if (context == null)
            return new String[0];
        ArrayList<String> actions = composeActions(context, module);
        // The list is shortened only when it has more than five actions: seven actions give the
        // first four plus "More", while five show in full without "More".
        if (!more && actions.size() > COMPOSE_FIRST_ACTIONS + 1) {
            ArrayList<String> first = new ArrayList<>(actions.subList(0, COMPOSE_FIRST_ACTIONS));
            first.add(context.getString(R.string.str_more));
            return first.toArray(new String[0]);
        }
        return actions.toArray(new String[0]);
    }

    /** The compose actions of any screen (the screen's module unknown). */
    public static String[] getAppsRelatedShareActions(Context context) {
        return getAppsRelatedShareActions(context, "", false);
    }

    /** What a document shared into the app can become. */
    public static String[] getSendDocActions(Context context) {
        // Sharing as an update is always offered; a direct message only when messages are on.
        ArrayList<String> actions = new ArrayList<>();
        actions.add(context.getString(R.string.share_an_update));
        if (AppManager.isMangoMessages)
            actions.add(getDirectMessageName(context));
        return actions.toArray(new String[0]);
    }

    /** Who a new post is shared with; restricted users may not share with everyone. */
    public static String[] createOptions(Context context, boolean restricted) {
        // The order is everyone, team, followers, and the positions shift when an option is left
        // out.
        ArrayList<String> options = new ArrayList<>();
        if (!restricted)
            options.add(context.getString(R.string.share_with_format, context.getString(R.string.everyone)));
        if (AppManager.isMangoGroups || AppManager.isMangoProjects || AppManager.isMangoDepartments)
            options.add(context.getString(R.string.share_with_format, context.getString(R.string.team_txt)));
        options.add(context.getString(R.string.to_all_my_followers));
        return options.toArray(new String[0]);
    }

    // ---------------------------------------------------------------- menu and landing screen

    /** The screen of a module of the menu, by the module's name; null when the app has none. */
    private static Class<?> getActionClass(String name) {
        // Null gives null.
        if (name == null)
            return null;
        // Lower-cased, with "mango", spaces and underscores removed. The checks below run in order
        // and the first match wins, so "Direct Messages" ("directmessages") reaches
        // DirectMessagesListView, while a name of exactly "Messages" goes to the feeds. The
        // one-letter landing codes "d", "i" and "o" are matched here too.
        String n = name.toLowerCase(Locale.ROOT).replace("mango", "").replace(" ", "").replace("_", "");
        if (n.equals("home") || n.contains("feed") || n.equals("messages") || n.equals("inbox") || n.equals("unread") || n.equals("d"))
            return BaseFeedListActivity.class;
        if (n.contains("chat") || n.equals("talk") || n.contains("messenger"))
            return MAChatListView.class;
        if (n.contains("todo"))
            return ToDoListActivity.class;
        if (n.contains("task"))
            return AdvanceTaskView.class;
        if (n.contains("doc") || n.equals("file") || n.equals("files"))
            return DocsListView.class;
        if (n.contains("people") || n.contains("colleague") || n.contains("directory"))
            return ColleaguesListView.class;
        if (n.contains("project"))
            return ProjectListViewKt.class;
        if (n.contains("group"))
            return GroupListViewKt.class;
        if (n.contains("department"))
            return DepartmentListViewKt.class;
        if (n.contains("message"))
            return DirectMessagesListView.class;
        if (n.contains("post") || n.contains("news"))
            return PostListView.class;
        if (n.contains("wiki"))
            return com.ms.engage.ui.wikis.WikiListView.class;
        if (n.contains("companyinfo") || n.contains("page") || n.contains("intranet") || n.equals("i"))
            return CompanyInfoActivity.class;
        if (n.contains("dashboard") || n.equals("o"))
            return DashboardWebView.class;
        if (n.contains("idea"))
            return IdeaListView.class;
        if (n.contains("question"))
            return QuestionsActivity.class;
        if (n.contains("recognition") || n.contains("award"))
            return RecognitionListView.class;
        if (n.contains("greeting"))
            return GreetingActivity.class;
        if (n.contains("calendar") || n.contains("event") || n.contains("schedule"))
            return RoosterReactActivity.class;
        if (n.contains("media"))
            return MediaGalleryListActivity.class;
        if (n.contains("note"))
            return NotesListViewKt.class;
        if (n.contains("tracker"))
            return TrackersListView.class;
        if (n.contains("learn") || n.contains("lms"))
            return LMSActivity.class;
        if (n.contains("librar"))
            return LibraryActivity.class;
        if (n.contains("vault"))
            return VaultActivity.class;
        if (n.contains("hashtag"))
            return HashTagsActivity.class;
        if (n.contains("location"))
            return LocationScreen.class;
        if (n.contains("orgchart"))
            return OrgChartActivity.class;
        if (n.contains("notification"))
            return NotificationCombinationScreen.class;
        if (n.contains("search"))
            return MASearchView.class;
        if (n.contains("setting") || n.contains("preference"))
            return Preferences.class;
        if (n.contains("about"))
            return About.class;
        if (n.equals("profile"))
            return SelfProfileView.class;
        return null;
    }

    /** The extras that a module's screen needs when the menu opens it. */
    private static Bundle getActionExtras(Context context, String name) {
        // Every set of extras carries "from_side_navigation"; the rest depends on the name.
        Bundle extras = new Bundle();
        extras.putBoolean("from_side_navigation", true);
        String n = name != null ? name.toLowerCase(Locale.ROOT) : "";
        // Calendar and event names come before schedule, so a name with both gets "calendar".
        if (n.contains("calendar") || n.contains("event"))
            extras.putString("screenType", "calendar");
        else if (n.contains("schedule"))
            extras.putString("screenType", "rooster");
        else if (n.contains("dashboard") || n.equals("o")) {
            // The dashboard's page is on the current host unless a HOME_URL shortcut overrides it.
            String url = "https://" + getDomainUrl(context) + "/mobile/pages/dashboard";
            if (Cache.shourtcutUrlMap.containsKey("HOME_URL"))
                url = Cache.shourtcutUrlMap.get("HOME_URL");
            extras.putString("url", url);
            extras.putString("headertitle", ConfigurationCache.DashboardLabel);
        } else if (getActionClass(name) == DocsListView.class)
            extras.putString("intentDocId", "0"); // the root folder, as the other starts of the docs give it
        // Documents are recognised through getActionClass, so "Files" also opens at the root
        // folder "0".
        return extras;
    }

    /** The intent of the landing screen that the network chose ("domain_landing_page"). */
    public static Intent getLandingPageIntent(Context context) {
        SharedPreferences prefs = pulse(context);
        // "D", the feed choice, is the default when the network sent none.
        String landing = prefs.getString("domain_landing_page", "D");
        // && binds tighter than ||, so the custom page opens when the landing page is
        // "CUSTOM_URL", or contains "/", or when a CUSTOM_URL is stored and the landing code is
        // not one this class knows.
        if (landing.equalsIgnoreCase("CUSTOM_URL") || landing.contains("/") || !prefs.getString("CUSTOM_URL", "").isEmpty()
                && !landingCodeKnown(landing))
            return KUtility.INSTANCE.customLandingPageIntent(context);
        Class<?> cls;
        // "D" takes the last screen opened from the menu; WORK_SCHEDULE opens the schedule; any
        // other code is looked up as a module name.
        if (landing.equalsIgnoreCase("D"))
            cls = getLastSelectedClass();
        else if (landing.equalsIgnoreCase("WORK_SCHEDULE"))
            cls = RoosterReactActivity.class;
        else
            cls = getActionClass(landing);
        if (cls == null)
            cls = BaseFeedListActivity.class;
        Intent intent = new Intent(context, cls);
        // WORK_SCHEDULE is passed on as "schedule", so its extras get screenType "rooster".
        intent.putExtras(getActionExtras(context, landing.equalsIgnoreCase("WORK_SCHEDULE") ? "schedule" : landing));
        // Marks the intent as coming from sign-in.
        intent.putExtra("FromLogin", true);
        return intent;
    }

    /**
     * The codes that getLandingPageIntent can handle without the custom page.
     */
    private static boolean landingCodeKnown(String landing) {
        return landing.equalsIgnoreCase("D") || landing.equalsIgnoreCase("WORK_SCHEDULE") || getActionClass(landing) != null;
    }

    /**
     * The screen of the menu item the user last opened as the landing page (before any, the landing
     * index's), else the feeds. A position tapped in the drawer is the drawer's row
     * (MenuItemClickListener): the drawer lists the first module and the top-level ones, less those
     * that the bottom bar shows when its screen has the bar (BaseActivity.setDataInMenuList,
     * updateMenuDrawer); the landing index counts the whole menu.
     */
    public static Class<?> getLastSelectedClass() {
        Context context = appContext();
        if (context != null) {
            // The stored position falls back to the landing index, which falls back to
            // Constants.DEFAULT_MODEL_POSITION.
            int landing = pulse(context).getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
            int index = pulse(context).getInt("active_screen_position", landing);
            // An empty menu is restored from the preferences first, so the lookup also works right
            // after a process restart.
            if (GridData.getApps(EngageApp.getAppType(), 0).isEmpty())
                loadAppsFromDB(context); // as the drawer does on a new start
            ArrayList<BaseGridModel> apps = new ArrayList<>();
            // The first row is always kept, then only rows with parent "-1", which rebuilds the
            // list the drawer showed.
            for (BaseGridModel app : GridData.getApps(EngageApp.getAppType(), 0))
                if (apps.isEmpty() || "-1".equals(app.modelParentID))
                    apps.add(app);
            // bar counts the first row plus up to BOTTOM_NAVIGATION_COUNT rows after it.
            int bar = Math.min(apps.size(), Constants.BOTTOM_NAVIGATION_COUNT + 1);
            // The bar's rows come out only when the bottom bar is on, there are more than two
            // rows, and the stored position was recorded in a drawer that left them out.
            if (BaseActivity.isBottomNavigationOn && bar > 2 && pulse(context).getBoolean("active_screen_past_bar", false)) {
                // With apps [Profile, Feeds, Chat, Docs, People, Wikis] and a bar of 4, Feeds,
                // Chat and Docs leave, unless one of them is named "Settings", so a stored
                // position 2 then means Wikis.
                ArrayList<BaseGridModel> shown = new ArrayList<>(apps.subList(1, bar));
                for (int i = 0; i < shown.size(); i++) {
                    if (!shown.get(i).name.equals("Settings"))
                        apps.remove(shown.get(i));
                }
            }
            // An index out of range, or a row without a screen, falls back to the feeds.
            if (index >= 0 && index < apps.size() && apps.get(index).actionClass != null)
                return apps.get(index).actionClass;
        }
        return BaseFeedListActivity.class;
    }

    /**
     * Remembers a row tapped in the open drawer as the screen last opened from the menu, and whether
     * that drawer leaves out the bottom bar's modules (its screen shows the bar); a position written
     * with the drawer closed, as the landing index, leaves it.
     */
    public static void setActiveScreenPosition(Context context, int position) {
        // Only a BaseActivity has a drawer; any other context counts as closed.
        MenuDrawer drawer = context instanceof BaseActivity ? ((BaseActivity) context).mMenuDrawer : null;
        int state = drawer != null ? drawer.getDrawerState() : MenuDrawer.STATE_CLOSED;
        // Nothing is stored unless the drawer is open or opening, so a position set with the
        // drawer closed leaves the stored position as it was.
        if (state != MenuDrawer.STATE_OPEN && state != MenuDrawer.STATE_OPENING)
            return;
        // The cast holds because only a BaseActivity gets past the drawer check. The bar flag is
        // true when that screen has a bottom menu adapter.
        pulse(context).edit().putInt("active_screen_position", position)
                .putBoolean("active_screen_past_bar", ((BaseActivity) context).bottomMenuAdapter != null).apply();
    }

    /** Keeps the menu (all screens of GridData) for the next start. */
    public static void storeAppsInDB(Vector<BaseGridModel> apps, Context context) {
        if (context == null)
            return;
        ArrayList<ArrayList<BaseGridModel>> screens = new ArrayList<>();
        // Each screen is copied under the GridData class lock, and the copies are what gets
        // written.
        synchronized (GridData.class) {
            for (Vector<BaseGridModel> screen : GridData.gridItems)
                screens.add(new ArrayList<>(screen));
        }
        // Serialized with this class's Gson, which leaves out Class, Drawable and Bitmap fields,
        // so actionClass is not stored.
        pulse(context).edit().putString("menu_apps", gson.toJson(screens)).apply();
    }

    /** Restores the kept menu into GridData, each module given its screen. */
    public static void loadAppsFromDB(Context context) {
        if (context == null)
            return;
        String json = pulse(context).getString("menu_apps", "");
        // Nothing stored leaves GridData untouched.
        if (json.isEmpty())
            return;
        // The TypeToken keeps the nested generic type, so Gson builds BaseGridModel objects
        // instead of plain maps.
        Type type = new TypeToken<ArrayList<ArrayList<BaseGridModel>>>() {
        }.getType();
        ArrayList<ArrayList<BaseGridModel>> screens;
        try {
            // Unreadable JSON is logged and GridData stays as it was.
            screens = gson.fromJson(json, type);
        } catch (Exception e) {
            Log.w(TAG, "loadAppsFromDB: " + e);
            return;
        }
        if (screens == null)
            return;
        // GridData is reset before filling, and only as many screens are filled as both the stored
        // list and GridData have.
        GridData.init();
        for (int i = 0; i < screens.size() && i < GridData.gridItems.size(); i++) {
            for (BaseGridModel model : screens.get(i)) {
                // The screens were not stored, so each model gets its class and extras again
                // before it is added.
                assignActionClass(context, model);
                GridData.gridItems.get(i).add(model);
            }
        }
    }

    private static void assignActionClass(Context context, BaseGridModel model) {
        // Models that already have a screen are left as they are; their children are still
        // visited.
        if (model.actionClass == null) {
            String url = model.intentData != null ? model.intentData.getString("url") : null;
            // A shortcut (-1) with a url goes through the shortcut table. Otherwise the screen
            // comes from the name, and default extras are added only when the model has none.
            if (model.isShortcut == -1 && url != null && !url.isEmpty())
                setActionClassForShortcutApp(model, url, context);
            else {
                model.actionClass = getActionClass(model.name);
                if (model.actionClass != null && model.intentData == null)
                    model.intentData = getActionExtras(context, model.name);
            }
        }
        if (model.childGridModels != null) {
            for (BaseGridModel child : model.childGridModels)
                assignActionClass(context, child);
        }
    }

    public static BaseGridModel getBaseGridModelByName(String name) {
        if (name == null)
            return null;
        // The first model whose name matches, ignoring case, across every screen of GridData.
        for (BaseGridModel model : GridData.getAllApps()) {
            if (name.equalsIgnoreCase(model.name))
                return model;
        }
        return null;
    }

    /** The position of the module in the menu, or -1 when the menu doesn't have it. */
    public static int getAppIndexByAppName(String name) {
        // Searches the first screen of the current app type.
        Vector<BaseGridModel> apps = GridData.getApps(EngageApp.getAppType(), 0);
        for (int i = 0; i < apps.size(); i++) {
            if (name != null && name.equalsIgnoreCase(apps.get(i).name))
                return i;
        }
        return -1;
    }

    /** Opens the screen of a menu item. */
    public static void callActivity(BaseGridModel model, Activity activity) {
        if (model == null || activity == null)
            return;
        // A model whose screen cannot be found opens nothing.
        if (model.actionClass == null)
            assignActionClass(activity, model);
        if (model.actionClass == null)
            return;
        Intent intent = new Intent(activity, model.actionClass);
        // The model's extras are copied first, then "from_side_navigation" is forced to true.
        if (model.intentData != null)
            intent.putExtras(model.intentData);
        intent.putExtra("from_side_navigation", true);
        // CLEAR_TOP with SINGLE_TOP reuses an instance of that screen already in the task, which
        // then receives the intent in onNewIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The chosen screen and label are kept in BaseActivity's static fields before the screen
        // starts.
        BaseActivity.selectedModel = model.actionClass;
        BaseActivity.selectedModelName = model.displayName;
        if (activity instanceof BaseActivity)
            ((BaseActivity) activity).isActivityPerformed = true;
        activity.startActivity(intent);
    }

    /**
     * The first path found in the lower-cased address wins, in table order, and its keyword goes
     * through getActionClass. For example, "/user/v2/trackers/12" maps to "trackers" and opens the
     * trackers list.
     */
    private static final String[][] SHORTCUT_PATHS = {
            {"/user/overview/index", "dashboard"}, {"/mobile/pages/dashboard", "dashboard"},
            {"/user/private_messages", "messages"}, {"user/chats", "chat"}, {"/sites/peoples", "people"},
            {"/user/project", "projects"}, {"/user/teams/group/index", "groups"}, {"/sites/departments", "departments"},
            {"/user/posts", "posts"}, {"/user/questions", "questions"}, {"/user/recognitions", "recognitions"},
            {"/user/v2/media_gallery", "media"}, {"/user/notes", "notes"}, {"/user/wikis", "wikis"},
            {"/user/idea", "ideas"}, {"/user/greetings", "greetings"}, {"/user/v2/trackers", "trackers"},
            {"/learn/", "learns"}, {"/user/libraries", "libraries"}, {"/user/hashtags", "hashtags"},
            {"/user/todos", "todos"}, {"/user/document", "docs"}, {"/sites/office_locations", "locations"},
            {"/events/calendar", "calendar"}, {"/mlink/vault/", "vault"}, {"/user/vaults/", "vault"},
            {"/user/feeds", "feeds"}};

    /**
     * Points a shortcut (a web address of the menu) at the app's screen for it; any other address
     * opens in the app's web view.
     */
    public static void setActionClassForShortcutApp(BaseGridModel model, String url, Context context) {
        String address = url != null ? url.trim() : "";
        // The model's own bundle is reused, so its "url" extra stays when a screen is found.
        Bundle extras = model.intentData != null ? model.intentData : new Bundle();
        String lower = address.toLowerCase(Locale.ROOT);
        Class<?> cls = null;
        String module = null;
        // Only links to this app's server, or relative paths starting with "/", are mapped; any
        // other address opens in the web view.
        if (isManngoAppsURL(address, false) || address.startsWith("/")) {
            for (String[] path : SHORTCUT_PATHS) {
                if (lower.contains(path[0])) {
                    module = path[1];
                    cls = getActionClass(module);
                    break;
                }
            }
        }
        if (cls != null) {
            // The screen's default extras are merged into the bundle the model already has.
            extras.putAll(getActionExtras(context, module));
        } else {
            // The web view gets the address, the model's display name as its title, and a forced
            // back button.
            cls = BaseWebView.class;
            extras.putString("url", address);
            extras.putString("headertitle", model.displayName != null ? model.displayName : "");
            extras.putBoolean("forceHeaderBack", true);
        }
        model.actionClass = cls;
        model.intentData = extras;
    }

    /** Opens what a notification is about, and marks it read. */
    public static void handleItemClick(EngageNotification notification, Activity activity) {
        if (notification == null || activity == null)
            return;
        // Marked read here and on the server only the first time; a read notification sends
        // nothing.
        if (!notification.isRead) {
            notification.isRead = true;
            RequestUtility.sendMarkNotificationAsReadRequest(activity instanceof ICacheModifiedListener ? (ICacheModifiedListener) activity : null,
                    notification.id, false);
        }
        // "mlink" is preferred over "url"; with neither, or only a blank one, the click opens
        // nothing.
        Object link = notification.extra.get("mlink");
        if (link == null)
            link = notification.extra.get("url");
        if (link == null || String.valueOf(link).trim().isEmpty())
            return;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.valueOf(link).trim()));
        if (activity instanceof BaseActivity)
            ((BaseActivity) activity).isActivityPerformed = true;
        // LinkifyWithMangoApps decides how the link opens, either inside the app or outside it.
        new com.ms.engage.widget.LinkifyWithMangoApps(activity, intent).handleLinkifyText();
    }

    /** The feed that the details screen shows ("details_feed_id", kept by that screen with "in_details_view"). */
    public static String getFeedDetailsId() {
        Context context = appContext();
        // "" when there is no context or no stored id.
        return context != null ? pulse(context).getString("details_feed_id", "") : "";
    }

    // Wikis: the fixed root lists of Cache.masterPostList

    private static final String[] ROOT_WIKIS = {Constants.ALL_WIKIS_ID, Constants.MY_WIKIS_ID, Constants.RECENT_WIKI_ID,
            Constants.PINNED_WIKI_ID, Constants.DRAFT_WIKIS_ID};

    /** Puts back the root wiki lists that the cache is missing. */
    public static void restoreRootWiki(Context context) {
        // Only missing roots are created: type-4 posts titled with the wikis label. Roots that
        // already exist keep their lists.
        for (String id : ROOT_WIKIS) {
            if (Cache.masterPostList.get(id) == null) {
                Post root = new Post(id, ConfigurationCache.WikisLabel);
                root.type = 4;
                Cache.masterPostList.put(id, root);
            }
        }
    }

    /** The root wiki lists are to be fetched again. */
    public static void markWikiAsDarty() {
        // The roots stay in the cache; they are only marked as not explored.
        for (String id : ROOT_WIKIS) {
            Post root = Cache.masterPostList.get(id);
            if (root != null)
                root.isExplored = false;
        }
    }

    public static void addWikiToPinnedList(Post post) {
        // The roots are restored first, so the pinned list exists. A new pin goes to the top, and
        // contains uses Post's equals to avoid a duplicate.
        restoreRootWiki(null);
        Post pinned = Cache.masterPostList.get(Constants.PINNED_WIKI_ID);
        if (pinned != null && !pinned.posts.contains(post))
            pinned.posts.add(0, post);
    }

    public static void removeWikiFromPinnedList(Post post) {
        Post pinned = Cache.masterPostList.get(Constants.PINNED_WIKI_ID);
        if (pinned != null)
            pinned.posts.remove(post);
    }

    // ---------------------------------------------------------------- feeds and what the user may do

    private static boolean isMine(String userId) {
        // A null id is never the user's; the comparison is with Engage.felixId.
        return userId != null && userId.equals(Engage.felixId);
    }

    public static boolean canDeleteFeed(Feed feed) {
        // The author may delete a feed, and so may a domain admin.
        return feed != null && (isMine(feed.fromUserId) || Engage.isAdmin);
    }

    /** Others' feeds can be hidden from one's own list. */
    public static boolean canHideFeed(Feed feed) {
        return feed != null && !isMine(feed.fromUserId);
    }

    /** Others' feeds can be flagged for the moderators. */
    public static boolean canAddAsFlagFeed(Feed feed, Context context) {
        // Guests cannot flag, and nobody can flag their own feed.
        return feed != null && !isMine(feed.fromUserId) && !Engage.isGuestUser;
    }

    public static boolean canAddAsFlagContent(Context context, Feed feed) {
        return canAddAsFlagFeed(feed, context);
    }

    /** A feed that is no task itself can be turned into one. */
    public static boolean shouldAddAsTask(Feed feed) {
        // Category "T" marks a task, so it cannot be turned into a task again; guests and networks
        // without tasks never can.
        return feed != null && AppManager.isMangoTasks && !Engage.isGuestUser && !"T".equals(feed.category);
    }

    /** Comments may be edited unless the network turned that off. */
    public static boolean canEdit(Context context) {
        // With no context, and by default, editing is allowed.
        return context == null || pulse(context).getBoolean("allow_edit_comment", true);
    }

    /** Posts and pages show their comments in the comment list screen, other feeds in details. */
    public static boolean canShowCommentListView(String category) {
        // Only the categories "P", "W", "PG" and "BL" go to the comment list screen.
        return category != null && (category.equals("P") || category.equals("W") || category.equals("PG") || category.equals("BL"));
    }

    /** A quiz that is graded (it has a passing score). */
    public static boolean isTestQuiz(Feed feed) {
        return feed != null && feed.quiz != null && feed.quiz.passingCriteria;
    }

    public static boolean isTileImageAvailable(Feed feed) {
        // A default tile image from the server counts as no tile.
        return feed != null && feed.tileUrl != null && !feed.tileUrl.isEmpty() && !isDefaultPostUrl(feed.tileUrl);
    }

    /** The text mentions the user ("@name" or a mention link to the user's id). */
    public static boolean checkForMention(String text) {
        if (text == null || text.isEmpty())
            return false;
        // Matches a profile link or a data-id attribute with the user's id, or "@" with the
        // mention name.
        if (Engage.felixId != null && (text.contains("/profile/" + Engage.felixId) || text.contains("data-id=\"" + Engage.felixId + "\"")))
            return true;
        // A plain substring test, so "@dev" also matches inside "@devteam".
        return Engage.myMentionName != null && !Engage.myMentionName.isEmpty() && text.contains("@" + Engage.myMentionName);
    }

    public static boolean checkForMentionInFeed(Feed feed) {
        if (feed == null)
            return false;
        if (checkForMention(feed.feedMessage))
            return true;
        // The feed's text is checked first, then each comment; the first mention found returns.
        for (int i = 0; i < feed.comments.size(); i++) {
            Comment comment = feed.comments.get(i);
            if (comment != null && checkForMention(comment.message))
                return true;
        }
        return false;
    }

    /** An idea that is closed to votes (implemented, declined or archived). */
    public static boolean checkIdeaStatus(String status) {
        if (status == null)
            return false;
        String s = status.toLowerCase(Locale.ROOT);
        // Lower-cased substring checks, so "Implemented" and "Declined" both close the idea to
        // votes.
        return s.contains("implement") || s.contains("declin") || s.contains("reject") || s.contains("archiv") || s.contains("closed");
    }

    /** Reward points show when the network gives them and the feed, if any, has some. */
    public static boolean shouldShowRewardPoints(Context context, Feed feed) {
        // With no feed only the network's setting counts; with a feed its reward points must also
        // be non-empty.
        return ConfigurationCache.enableRewardPoints && (feed == null || feed.rewardPoints != null && !feed.rewardPoints.isEmpty());
    }

    /** Presence shows for colleagues of the network, not for address-book contacts or the deactivated. */
    public static boolean canShowPresence(EngageUser user) {
        // Null users, deactivated users, users outside the network and address-book contacts show
        // no presence.
        return user != null && !user.isDeactivated && !user.isOutOfNetwork && !"Addressbook".equalsIgnoreCase(user.userType);
    }

    /** A group chat that belongs to no project, group or department. */
    public static boolean isAdhocGroup(Project project) {
        return project != null && project.teamType != 1 && project.teamType != 2 && project.teamType != 3;
    }

    /** Drops the team's cached lists when its screen closes. */
    public static void cleanProjectData(Project project) {
        if (project == null)
            return;
        // Every cached feed list of the team is emptied and its photo is dropped, so the next
        // visit loads them again.
        project.primaryTeamfeeds.clear();
        project.secondaryTeamfeeds.clear();
        project.mentionTeamfeeds.clear();
        project.pinnedTeamFeeds.clear();
        project.unreadTeamFeeds.clear();
        project.myFeedsTeamfeeds.clear();
        project.recommendTeamFeeds.clear();
        project.profileImage = null;
    }

    /** Members may add media unless the team allows it to its admins only (uploadAccess 1). */
    public static boolean canUploadTeamMedia(Project project) {
        // Team admins and domain admins can always upload.
        return project != null && (project.uploadAccess != 1 || project.isTeamAdmin || Engage.isAdmin);
    }

    /** The file can play from the server (it has a streaming address). */
    public static boolean canStream(MFile file) {
        // Either streaming address is enough.
        return file != null && ((file.mobileStreamingUrl != null && !file.mobileStreamingUrl.isEmpty())
                || (file.videoMobileURL != null && !file.videoMobileURL.isEmpty()));
    }

    public static boolean canStreamVideo(Attachment attachment) {
        return attachment != null && ((attachment.mobileStreamingUrl != null && !attachment.mobileStreamingUrl.isEmpty())
                || (attachment.videoURLMobile != null && !attachment.videoURLMobile.isEmpty()));
    }

    // Document roles: owner, editor, viewer, viewer_no_download

    private static boolean isOwner(String role) {
        // Role names are compared with the Constants values, ignoring case.
        return Constants.OWNER.equalsIgnoreCase(role);
    }

    private static boolean isOwnerOrEditor(String role) {
        return isOwner(role) || Constants.EDITOR.equalsIgnoreCase(role);
    }

    public static boolean canDownloadFolderFile(String role) {
        // Every role but viewer_no_download may download, a null role included.
        return !Constants.VIEWER_NO_DOWNLOAD.equalsIgnoreCase(role);
    }

    /**
     * Owners and editors may rename.
     */
    public static boolean canRenameFolderFile(String role, String parentId) {
        return isOwnerOrEditor(role);
    }

    public static boolean canShareFileFolder(String role) {
        return isOwnerOrEditor(role);
    }

    public static boolean canShowAccessTrakingFolderFile(String role) {
        return isOwner(role);
    }

    public static boolean canCreateFolder(String role) {
        return isOwnerOrEditor(role);
    }

    /**
     * Only owners may move or delete.
     */
    public static boolean canMoveDeleteFolderFile(String role, String parentId) {
        return isOwner(role);
    }

    public static boolean canUploadNewVersionOfFile(String role) {
        return isOwnerOrEditor(role);
    }

    /** The row of a bookmark category (I, U, F, R) in the category list; -1 for none. */
    public static int getBookmarkedCategoryIndex(String category) {
        if (category == null)
            return -1;
        // Matched ignoring case; an unknown category gives -1.
        switch (category.toUpperCase(Locale.ROOT)) {
            case "I":
                return 0;
            case "U":
                return 1;
            case "F":
                return 2;
            case "R":
                return 3;
            default:
                return -1;
        }
    }

    /** The team type of a list screen ("PRJ", "GRP", "DPT") as the search request names it. */
    public static String getTeamType(String which) {
        if (which == null)
            return "";
        String w = which.toUpperCase(Locale.ROOT);
        // "PRJ" or "PROJ" gives "P", and group and department forms map the same way; any other
        // text comes back unchanged.
        if (w.startsWith("PRJ") || w.startsWith("PROJ"))
            return "P";
        if (w.startsWith("GRP") || w.startsWith("GROUP"))
            return "G";
        if (w.startsWith("DEP") || w.startsWith("DPT"))
            return "D";
        return which;
    }

    /** No custom event type (calendar event category) is set up, so events can't be created. */
    public static boolean checkEventCategoryIsNull() {
        // A null or empty list of custom event settings means events cannot be created.
        return Cache.customEventSettings == null || Cache.customEventSettings.isEmpty();
    }

    /**
     * Teams have an event category of their own: a custom event type whose category is not "U"
     * (the user events the calendar filter lists).
     */
    public static boolean checkTeamEventCategoryIsEnabled() {
        if (Cache.customEventSettings == null)
            return false;
        // The first item with a category other than "U" makes the answer true; null items and null
        // categories are skipped.
        for (com.ms.engage.model.CustomEventSettingItem item : Cache.customEventSettings) {
            if (item != null && item.getEventCategory() != null && !item.getEventCategory().equalsIgnoreCase("U"))
                return true;
        }
        return false;
    }

    // Feed headers

    private static String bold(String text) {
        // Wraps text in a black bold font tag; the text goes in as it is given.
        return "<font color='" + Constants.COLOR_BLACK + "'><b>" + text + "</b></font>";
    }

    private static String grey(String text) {
        return "<font color='" + Constants.COLOR_GREY + "'>" + text + "</font>";
    }

    /**
     * The header line of a feed as the app shows it before the server's copy arrives: the sender,
     * what was done, to whom and in which team.
     */
    public static String processFeedTitleJSON(String toName, String toId, String fromName, String fromId, String category,
                                              String type, String platform, String convName, String title, String message,
                                              String convId, String feedId, boolean showForward) {
        // The sender is bold, and the user's own id shows Engage.myFullName instead of the name
        // given.
        StringBuilder header = new StringBuilder();
        header.append(bold(isMine(fromId) ? Engage.myFullName : fromName));
        if (title != null && !title.isEmpty())
            header.append(' ').append(grey(title));
        // For a "P" category the message follows the title in bold.
        if ("P".equals(category) && message != null && !message.isEmpty())
            header.append(' ').append(bold(message));
        // The "to" part is left out when it is empty or the same as the sender's name.
        if (toName != null && !toName.isEmpty() && !toName.equals(fromName))
            header.append(' ').append(grey("to")).append(' ').append(bold(isMine(toId) ? Engage.myFullName : toName));
        if (convName != null && !convName.isEmpty())
            header.append(' ').append(grey("in")).append(' ').append(bold(convName));
        return header.toString();
    }

    /** As processFeedTitleJSON, for a post of a kind (announcement, must read, ...). */
    public static String processPostFeedTitleJSON(String toName, String toId, String fromName, String fromId, String category,
                                                  String type, String platform, String convName, String title, String message,
                                                  String convId, String postType, String feedId, boolean showForward) {
        // Builds the same header as processFeedTitleJSON.
        return processFeedTitleJSON(toName, toId, fromName, fromId, category, type, platform, convName, title, message, convId, feedId, showForward);
    }

    /** Unescapes the title of a feed of the older answers. */
    @SuppressWarnings("unchecked")
    public static HashMap processFeedTitle(HashMap feed) {
        if (feed != null) {
            // Both title keys are unescaped in place, and the same map is returned.
            for (String key : new String[]{"title", "TI"}) {
                if (feed.get(key) instanceof String)
                    feed.put(key, decodeTags((String) feed.get(key)));
            }
        }
        return feed;
    }

    // ---------------------------------------------------------------- attachments

    /** The attachment that a server map describes (Feed, Post and Task answers). */
    public static Attachment createAttachment(HashMap map, String feedId) {
        String id = text(map.get("id"));
        Attachment attachment = new Attachment(id);
        // firstOfRaw also skips empty values, so an empty "name" falls through to "file_name" and
        // then "title".
        attachment.name = text(firstOfRaw(map, "name", "file_name", "title"));
        attachment.url = text(firstOfRaw(map, "url", "download_url"));
        attachment.previewURL = text(firstOfRaw(map, "preview_url", "thumbnail_url"));
        attachment.smallPreviewURL = text(firstOfRaw(map, "small_preview_url", "preview_url"));
        attachment.contentType = text(firstOfRaw(map, "content_type", "mime_type"));
        attachment.mobileStreamingUrl = text(map.get("mobile_streaming_url"));
        attachment.videoURL = text(map.get("video_url"));
        attachment.videoURLMobile = text(map.get("video_url_mobile"));
        attachment.mLink = text(map.get("mlink"));
        attachment.versionNumber = text(map.get("version_number"));
        Object repository = map.get("repository_type");
        // An absent or empty repository type becomes null, not "".
        attachment.repositoryType = repository != null && !text(repository).isEmpty() ? text(repository) : null;
        attachment.boxURL = text(map.get("box_url"));
        try {
            // Anything from the first "." is cut, so "1024.0" reads as 1024. A missing,
            // non-numeric or out-of-range size gives 0.
            attachment.size = Integer.parseInt(text(map.get("size")).replaceAll("\\..*$", ""));
        } catch (NumberFormatException e) {
            attachment.size = 0;
        }
        attachment.feedID = feedId;
        attachment.placeHolderID = -1;
        return attachment;
    }

    /**
     * Like firstOf, but an empty string does not count as present.
     */
    private static Object firstOfRaw(Map map, String... keys) {
        for (String key : keys) {
            if (map.get(key) != null && !String.valueOf(map.get(key)).isEmpty())
                return map.get(key);
        }
        return null;
    }

    /** The attachment that a web page's file link describes (its query parameters). */
    public static Attachment createAttachmentFromURLMap(HashMap<String, String> map, String feedId) {
        // A map of strings goes through the same field lookups as a server answer.
        return createAttachment(map, feedId);
    }

    /** Adds the attachments that the item only refers to (files of other feeds or the docs). */
    public static void processReferencedAttachments(ArrayList<HashMap> references, ArrayList<Attachment> attachments, String feedId, boolean replace) {
        if (references == null || attachments == null)
            return;
        // With replace set, the list is cleared first; otherwise references are added to what is
        // there.
        if (replace)
            attachments.clear();
        for (HashMap reference : references) {
            Attachment attachment = createAttachment(reference, feedId);
            boolean known = false;
            for (Attachment a : attachments) {
                // Matched by id; an attachment with a null id never matches, so it is always
                // added.
                if (a.id != null && a.id.equals(attachment.id)) {
                    known = true;
                    break;
                }
            }
            if (!known)
                attachments.add(attachment);
        }
    }

    /** The attachment of a picked file, for the upload of a new feed or comment. */
    public static Attachment getAttachment(CustomGalleryItem item, String id, String commentId, String feedId) {
        Attachment attachment = new Attachment(id);
        attachment.name = item.fileName;
        attachment.url = item.sdcardPath;
        attachment.previewURL = item.sdcardPath;
        // The picked item's MIME type wins; otherwise it is derived from the file name.
        attachment.contentType = item.mimeType != null ? item.mimeType : FileUtility.getMimeType(item.fileName);
        try {
            attachment.size = Integer.parseInt(item.fileSize);
        } catch (NumberFormatException | NullPointerException e) {
            attachment.size = 0;
        }
        attachment.customGalleryItemId = item.id;
        attachment.commentID = commentId;
        attachment.feedID = feedId;
        // Status -1 is one of the states getAttachmentIds puts in the pending list.
        attachment.status = -1;
        attachment.placeHolderID = -1;
        return attachment;
    }

    /**
     * The ids of a new feed's attachments as the request sends them ([0], a JSON array) and the
     * attachments still to upload ([1]).
     */
    public static Object[] getAttachmentIds(Feed feed) {
        JSONArray ids = new JSONArray();
        ArrayList<Attachment> pending = new ArrayList<>();
        for (Attachment attachment : feed.attachments) {
            // An id goes out when the status is 1, or when the id does not start with "-" and the
            // status is neither -1 nor 2. For example, id "842" with status 0 is sent, id "-3"
            // with status 0 is pending, and "842" with status 2 is pending.
            if (attachment.status == 1 || (attachment.id != null && !attachment.id.startsWith("-") && attachment.status != -1 && attachment.status != 2))
                ids.put(attachment.id);
            else
                pending.add(attachment);
        }
        // [0] is the JSON text of the ids, for example ["842"]; [1] is the list still to upload.
        return new Object[]{ids.toString(), pending};
    }

    /** Puts the images and videos of a new feed before its other files, without repeats. */
    public static void filterAttachments(Feed feed) {
        ArrayList<Attachment> media = new ArrayList<>();
        ArrayList<Attachment> files = new ArrayList<>();
        ArrayList<String> seen = new ArrayList<>();
        for (Attachment attachment : feed.attachments) {
            // The id is the key, or the name when the id is null; a repeated key keeps only its
            // first attachment.
            String key = attachment.id != null ? attachment.id : attachment.name;
            if (seen.contains(key))
                continue;
            seen.add(key);
            if (FileUtility.isImage(attachment.name) || FileUtility.isVideoAttachment(attachment))
                media.add(attachment);
            else
                files.add(attachment);
        }
        // Media come first and other files after, each group in its original order.
        feed.attachments.clear();
        feed.attachments.addAll(media);
        feed.attachments.addAll(files);
    }

    /** Shows the attachments of a feed or comment in the layout, as a row of tiles. */
    public static void filterAttachments(ViewGroup layout, Object feedOrComment, Activity activity, Handler handler, String feedId, View scrollView) {
        ArrayList<Attachment> attachments = null;
        // Only a Feed or a Comment has attachments here; anything else leaves the layout hidden.
        if (feedOrComment instanceof Feed)
            attachments = ((Feed) feedOrComment).attachments;
        else if (feedOrComment instanceof Comment)
            attachments = ((Comment) feedOrComment).attachments;
        showAttachments(layout, attachments, activity, handler, feedOrComment, feedId);
    }

    /** As filterAttachments, for the attachments of a reader screen (idea, task). */
    public static void filterReaderAttachments(ViewGroup layout, ArrayList<Attachment> attachments, Activity activity, Handler handler, String id, View scrollView) {
        showAttachments(layout, attachments, activity, handler, null, id);
    }

    private static void showAttachments(ViewGroup layout, ArrayList<Attachment> attachments, Activity activity, Handler handler, Object owner, String feedId) {
        if (layout == null || activity == null)
            return;
        // Old views go on every call, and an empty list hides the layout.
        layout.removeAllViews();
        if (attachments == null || attachments.isEmpty()) {
            layout.setVisibility(View.GONE);
            return;
        }
        // A new horizontal list is made on each call.
        androidx.recyclerview.widget.RecyclerView recyclerView = new androidx.recyclerview.widget.RecyclerView(activity);
        recyclerView.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(activity, androidx.recyclerview.widget.LinearLayoutManager.HORIZONTAL, false));
        com.ms.engage.ui.AttachmentRecyclerAdapter adapter = new com.ms.engage.ui.AttachmentRecyclerAdapter(attachments, activity, handler, owner, recyclerView);
        adapter.setFeedId(feedId); // the viewer opens the feed's pictures
        recyclerView.setAdapter(adapter);
        layout.addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setVisibility(View.VISIBLE);
    }

    /** Opens the download screen of an attachment of a feed or comment. */
    public static void createDownloadView(Object feedOrComment, Attachment attachment, Context context, Handler handler, String feedId) {
        if (context == null || attachment == null)
            return;
        Intent intent = new Intent(context, AttachmentDownloadView.class);
        intent.putExtra("filename", attachment.name);
        intent.putExtra("attachmentId", attachment.id);
        intent.putExtra("downloadUrl", attachment.url);
        // The size is passed as text.
        intent.putExtra("fileSize", "" + attachment.size);
        intent.putExtra("feedID", feedId);
        if (feedOrComment instanceof Feed) {
            Feed feed = (Feed) feedOrComment;
            intent.putExtra("ownerName", feed.name);
            intent.putExtra("fromUserId", feed.fromUserId);
            intent.putExtra("updatedAt", feed.updatedAt);
        } else if (feedOrComment instanceof Comment) {
            Comment comment = (Comment) feedOrComment;
            intent.putExtra("ownerName", comment.senderName);
            intent.putExtra("fromUserId", comment.fromUserId);
            try {
                // A comment id that is not a number, or is null, passes no comment id.
                intent.putExtra("commentID", Long.parseLong(comment.id));
            } catch (NumberFormatException e) {
                // no comment id to pass
            }
        }
        startOutside(context, intent);
    }

    private static View findAttachmentRow(ViewGroup container, Object tag) {
        if (container == null || tag == null)
            return null;
        // findViewWithTag compares tags with equals through the container's view tree.
        View row = container.findViewWithTag(tag);
        if (row != null)
            return row;
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (tag.equals(child.getTag()))
                return child;
        }
        return null;
    }

    /** Shows the progress of an attachment that starts uploading. */
    public static void setAttachmentUploadProgressUI(Attachment attachment, ViewGroup container, Activity activity) {
        if (attachment == null)
            return;
        // The row is tagged with the gallery item's id when there is one, else with the
        // attachment's id.
        View row = findAttachmentRow(container, attachment.customGalleryItemId != null ? attachment.customGalleryItemId : attachment.id);
        showAttachmentProgress(row, 0);
    }

    /** Moves the progress of an uploading attachment (progress 100 or above hides it). */
    public static void handleAttachmentUploadProgressUI(String refId, int progress, ViewGroup container, Activity activity) {
        View row = findAttachmentRow(container, refId);
        if (row == null)
            return;
        // 100 or more, or a negative value, hides the progress views; anything between shows it.
        if (progress >= 100 || progress < 0) {
            View progressLayout = row.findViewById(R.id.attachment_progress);
            if (progressLayout != null)
                progressLayout.setVisibility(View.GONE);
            View bg = row.findViewById(R.id.progress_bg);
            if (bg != null)
                bg.setVisibility(View.GONE);
        } else {
            showAttachmentProgress(row, progress);
        }
    }

    /** A failed upload starts again: its row shows progress instead of the retry mark. */
    public static void retryUploadFailedAttachment(CustomGalleryItem item, ViewGroup container) {
        if (item == null)
            return;
        // The attachment goes back to status -1, so getAttachmentIds counts it as pending again.
        if (item.attachmemt != null)
            item.attachmemt.status = -1;
        View row = findAttachmentRow(container, item.id);
        if (row == null)
            return;
        View retry = row.findViewById(R.id.att_status);
        if (retry != null)
            retry.setVisibility(View.GONE);
        showAttachmentProgress(row, 0);
    }

    /** The progress views of an attachment row (gallery_item_share_screen): ring, bar and percent. */
    private static void showAttachmentProgress(View row, int progress) {
        if (row == null)
            return;
        View progressLayout = row.findViewById(R.id.attachment_progress);
        if (progressLayout != null)
            progressLayout.setVisibility(View.VISIBLE);
        View bar = row.findViewById(R.id.progress_bar);
        if (bar instanceof ProgressBar) {
            // The value is clamped to 0–100, so 130 shows as 100%.
            bar.setVisibility(View.VISIBLE);
            ((ProgressBar) bar).setProgress(Math.max(0, Math.min(progress, 100)));
        }
        View unit = row.findViewById(R.id.progress_bar_unit);
        if (unit instanceof TextView)
            ((TextView) unit).setText(Math.max(0, Math.min(progress, 100)) + "%");
    }

    /** The files a colleague shared, as a row of tiles in the profile. */
    public static void setUsersAttachments(androidx.recyclerview.widget.RecyclerView recyclerView, ArrayList<Attachment> attachments, Activity activity, Object owner) {
        if (recyclerView == null || attachments == null)
            return;
        recyclerView.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(activity, androidx.recyclerview.widget.LinearLayoutManager.HORIZONTAL, false));
        // No handler is passed, unlike the feed attachment rows.
        recyclerView.setAdapter(new com.ms.engage.ui.AttachmentRecyclerAdapter(attachments, activity, null, owner, recyclerView));
    }

    /** Keeps a GIF the user sent in the recent GIFs list. */
    public static void addGifUrlToRecent(Context context, String url, String smallUrl) {
        if (context == null || url == null)
            return;
        SharedPreferences prefs = pulse(context);
        ArrayList<String> recent = new ArrayList<>();
        try {
            // Each entry is "url|small url", kept as a JSON array; unreadable JSON starts a new
            // list.
            JSONArray array = new JSONArray(prefs.getString("recent_gifs", "[]"));
            for (int i = 0; i < array.length(); i++)
                recent.add(array.getString(i));
        } catch (JSONException e) {
            // start a new list
        }
        String entry = url + "|" + (smallUrl != null ? smallUrl : url);
        // A GIF sent again moves to the top instead of appearing twice, and only the newest 20 are
        // kept.
        recent.remove(entry);
        recent.add(0, entry);
        while (recent.size() > 20)
            recent.remove(recent.size() - 1);
        prefs.edit().putString("recent_gifs", new JSONArray(recent).toString()).apply();
    }

    /** A file of a chat's space is downloaded already. */
    public static boolean isSpaceFileExists(String fileId, String fileName) {
        Context context = appContext();
        // Only the file name is checked, through FileUtility.
        return context != null && FileUtility.isFileExistsLocally(context, fileName);
    }

    /** Chat messages may ask for acknowledgement (the network's message settings). */
    public static boolean getChatMsgAckOptionSettings(Context context) {
        return Engage.isAckSettingsEnable;
    }

    /** Messages sent from here destroy themselves when the network asks for it. */
    public static void setAutoDestrucationFlag(Context context) {
        if (context != null)
            Engage.autoDestruct = pulse(context).getBoolean("auto_destruct", Engage.autoDestruct);
    }

    // ---------------------------------------------------------------- presence and colleagues

    /** Presence codes: 3 online, 4 busy, 6 away, anything else offline. */
    public static String getMyPresenceStringFromValue(int presence) {
        // Codes 3, 4 and 6 have names; every other code, including 2, reads as "Offline".
        switch (presence) {
            case 3:
                return "Online";
            case 4:
                return "Busy";
            case 6:
                return "Away";
            default:
                return "Offline";
        }
    }

    public static String getPresenceStringFromValue(int presence) {
        return getMyPresenceStringFromValue(presence);
    }

    /**
     * Accepts "available", "dnd" and "idle" as aliases; null or unknown text gives 2, which maps
     * back to "Offline".
     */
    public static byte getMyPresenceValueFromString(String presence) {
        if (presence == null)
            return 2;
        switch (presence.toLowerCase(Locale.ROOT)) {
            case "online":
            case "available":
                return 3;
            case "busy":
            case "dnd":
                return 4;
            case "away":
            case "idle":
                return 6;
            default:
                return 2;
        }
    }

    public static String getMyCustomStatus(Context context) {
        // An in-memory status wins, even when it is "".
        if (Engage.myCustomStatus != null)
            return Engage.myCustomStatus;
        return context != null ? pulse(context).getString("CUSTOM_STATUS", "") : "";
    }

    /** Sets the user's custom status (and presence) here and tells the server. */
    public static void updateCustomStatusOnUI(int presence, String status, Activity activity, IHttpTransactionListener listener) {
        // A null status is stored as "", in memory, on the user object and in the preferences.
        Engage.myCustomStatus = status != null ? status : "";
        if (Engage.myUser != null)
            Engage.myUser.customStatus = Engage.myCustomStatus;
        if (activity != null)
            pulse(activity).edit().putString("CUSTOM_STATUS", Engage.myCustomStatus).apply();
        // The values are positional, and the status text appears twice, at positions 4 and 7.
        String[] params = {Engage.felixId, Engage.sessionId, Engage.myFullName, "" + presence, Engage.myCustomStatus,
                activity != null ? getDeviceId(activity) : "", getAppID(), Engage.myCustomStatus};
        RequestUtility.sendCustomStatusOverHttp(params, activity instanceof ICacheModifiedListener ? (ICacheModifiedListener) activity : null,
                listener != null ? listener : Cache.responseHandler);
    }

    /** Asks for the user's teams (once after the first sign-in). */
    public static void getMyGroups(Context context, ICacheModifiedListener listener) {
        RequestUtility.sendGroupsRequest(listener, context, "", false);
    }

    /**
     * The live screen when there is one, else the push service.
     */
    private static ICacheModifiedListener currentListener() {
        if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
            return BaseActivity.baseIntsance.get();
        return PushService.getPushService();
    }

    /** Fetches a colleague that a push named but the cache doesn't know. */
    public static void sendColleagueDetailsRequest(EngageUser user) {
        Context context = appContext();
        // Nothing is fetched without a user, a context or a network.
        if (user == null || context == null || !isNetworkAvailable(context))
            return;
        RequestUtility.sendOfficeCardRequest(currentListener(), user.id, false, false, Cache.responseHandler, context);
    }

    public static void sendTeamDetailsRequest(MConversation conversation, Context context) {
        if (conversation == null || context == null)
            return;
        // A context that is itself a listener is used; otherwise the current screen or the push
        // service is.
        ICacheModifiedListener listener = context instanceof ICacheModifiedListener ? (ICacheModifiedListener) context : currentListener();
        RequestUtility.sendTeamDetailsRequest(listener, conversation, context, false);
    }

    /** The domain of the user's e-mail ("acme.com"). */
    public static String getEmailDomainiD(Context context) {
        String email = getUserEmailID(context);
        int at = email != null ? email.indexOf('@') : -1;
        return at >= 0 ? email.substring(at + 1).toLowerCase(Locale.ROOT) : "";
    }

    /** The name of the user's company as its e-mail domain tells it ("acme"). */
    public static String getEmailDomain(Context context) {
        String domain = getEmailDomainiD(context);
        int dot = domain.indexOf('.');
        // Text before the first dot: "example.com" gives "example" and "mail.example.com" gives
        // "mail".
        return dot > 0 ? domain.substring(0, dot) : domain;
    }

    /** The device's contacts that have an e-mail address, as colleagues to invite. */
    public static ms.imfusion.collection.MModelVector<EngageUser> fetchContactsFromAddressBook(Context context) {
        ms.imfusion.collection.MModelVector<EngageUser> contacts = new ms.imfusion.collection.MModelVector<>();
        // Without the contacts permission an empty list comes back and nothing is queried.
        if (context == null || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
            return contacts;
        // The cursor is read by position, so this column order must match the getString indexes
        // below.
        String[] projection = {ContactsContract.CommonDataKinds.Email.CONTACT_ID, ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Email.ADDRESS};
        try (Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection,
                null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC")) {
            // The query may return null, which ends the loop at once; try-with-resources closes
            // the cursor.
            while (cursor != null && cursor.moveToNext()) {
                String email = cursor.getString(2);
                if (email == null || email.isEmpty())
                    continue;
                String name = cursor.getString(1);
                // The id joins "AB", the contact id and the e-mail, so a contact with two
                // addresses becomes two users.
                EngageUser user = new EngageUser("AB" + cursor.getString(0) + "_" + email, name != null ? name : email);
                user.emailId = email;
                user.userType = "Addressbook";
                contacts.add(user);
            }
        } catch (Exception e) {
            Log.w(TAG, "fetchContactsFromAddressBook: " + e);
        }
        return contacts;
    }

    /** The Google contacts kept from the last import (they live in the colleagues cache). */
    public static void loadGContactsFromDB(Context context) {
        // Only makes sure the list exists; it does not load anything into it.
        if (MAColleaguesCache.getInstance().googleContactsColleagueList == null)
            MAColleaguesCache.getInstance().googleContactsColleagueList = new Vector();
    }

    public static void loadLinkedInContactsFromDB(Context context) {
        if (MAColleaguesCache.getInstance().linkedinContactsColleagueList == null)
            MAColleaguesCache.getInstance().linkedinContactsColleagueList = new Vector();
    }

    /** Forgets the imported Google contacts before a new import. */
    public static void clearGContacts(Context context) {
        if (MAColleaguesCache.getInstance().googleContactsColleagueList != null)
            MAColleaguesCache.getInstance().googleContactsColleagueList.clear();
    }

    // ---------------------------------------------------------------- chats kept on the device

    private static SQLiteDatabase openDatabase(Context context) {
        // Each call opens a new DBManager; callers close the database with try-with-resources.
        return new DBManager(context.getApplicationContext()).getWritableDatabase();
    }

    private static void storeMessage(SQLiteDatabase db, String convId, EngageMMessage m, Context context) {
        // Type and platform are narrowed to int and stored as text, and a new Crypto is made for
        // each message.
        long row = MAMessagesTable.addRecord(db, convId, m.data, m.id, m.sender, "" + (int) m.type, "" + (int) m.platform,
                m.dateTime, m.fromUserName, m.mfile, m.ackStatus, m.messageAckType, m.haveIAcked,
                new com.ms.engage.storage.Crypto(context),
                m.integrationMessage != null ? m.integrationMessage.externalUserName : "",
                m.integrationMessage != null ? m.integrationMessage.integrationUrl : "",
                String.valueOf(m.subType), m.messageAckCount);
        // Only a row id other than -1 marks the message as stored.
        if (row != -1L)
            m.isDataStoredInDB = 1;
    }

    /** Keeps a sent or received chat message on the device. */
    public static void addMessageToDB(EngageMMessage message, String convId, Context context) {
        // A null message, conversation id or context stores nothing; a failure is only logged.
        if (message == null || convId == null || context == null)
            return;
        try (SQLiteDatabase db = openDatabase(context)) {
            storeMessage(db, convId, message, context);
        } catch (Exception e) {
            Log.w(TAG, "addMessageToDB: " + e);
        }
    }

    /** Keeps a message that arrived by push while its chat is closed. */
    public static void addPushedMessageDataToDB(EngageMMessage message, Context context, MConversation conversation) {
        // Without a conversation nothing is stored.
        if (conversation != null)
            addMessageToDB(message, conversation.id, context);
    }

    /** Removes a chat and its messages from the device. */
    public static void deleteConv(Context context, String convId) {
        if (context == null || convId == null)
            return;
        // The messages are deleted before the conversation row.
        try (SQLiteDatabase db = openDatabase(context)) {
            MAMessagesTable.deleteRecord(db, convId);
            MAConversationTable.deleteRecord(db, convId);
        } catch (Exception e) {
            Log.w(TAG, "deleteConv: " + e);
        }
    }

    public static void deleteOCConv(Context context, String convId) {
        deleteConv(context, convId);
    }

    public static void clearAllMessagesFromDB(String convId, Context context) {
        if (context == null || convId == null)
            return;
        try (SQLiteDatabase db = openDatabase(context)) {
            MAMessagesTable.deleteRecord(db, convId);
        } catch (Exception e) {
            Log.w(TAG, "clearAllMessagesFromDB: " + e);
        }
    }

    public static void deleteSingleMessagesFromDB(String convId, Context context, String messageId) {
        if (context == null || convId == null || messageId == null)
            return;
        try (SQLiteDatabase db = openDatabase(context)) {
            MAMessagesTable.deleteRecord(db, convId, messageId);
        } catch (Exception e) {
            Log.w(TAG, "deleteSingleMessagesFromDB: " + e);
        }
    }

    /** Removes the messages of comma-separated ids. */
    public static void clearDeletedMessagesFromDB(String convId, Context context, String messageIds) {
        if (messageIds == null)
            return;
        // Blank ids between commas are skipped, and each id is trimmed before its own delete.
        for (String id : messageIds.split(",")) {
            if (!id.trim().isEmpty())
                deleteSingleMessagesFromDB(convId, context, id.trim());
        }
    }

    /** The user acknowledged a message: one that goes once read is removed, others are marked. */
    public static void checkForDeleteTypeMessage(String convId, Context context, String messageId) {
        MConversation conversation = MAConversationCache.getInstance().getConversationFromMaster(convId);
        EngageMMessage message = conversation != null ? (EngageMMessage) conversation.getMessageById(messageId) : null;
        // A message with ack type 3 is deleted; any other, or one not found in the cache, gets
        // have_i_acked set to 1.
        if (message != null && message.messageAckType == 3) {
            deleteSingleMessagesFromDB(convId, context, messageId);
        } else {
            ContentValues values = new ContentValues();
            values.put("have_i_acked", 1);
            updateAckCountOrSelfAck(convId, context, messageId, values);
        }
    }

    /** Writes the changed acknowledgement columns of a stored message. */
    public static void updateAckCountOrSelfAck(String convId, Context context, String messageId, ContentValues values) {
        updateMessage(convId, context, messageId, values);
    }

    /** Writes the preview and download address of a stored video message. */
    public static void UpdateVideoPreviewUrl(String convId, Context context, String messageId, ContentValues values) {
        updateMessage(convId, context, messageId, values);
    }

    private static void updateMessage(String convId, Context context, String messageId, ContentValues values) {
        // Nothing is written unless all four values are given; a failure is only logged.
        if (context == null || convId == null || messageId == null || values == null)
            return;
        try (SQLiteDatabase db = openDatabase(context)) {
            MAMessagesTable.updateRecord(db, convId, messageId, values);
        } catch (Exception e) {
            Log.w(TAG, "updateMessage: " + e);
        }
    }

    /** The last message of the chat whose effect was played. */
    public static String getLastAnimatedMessageIDForConv(MConversation conversation, Context context) {
        if (conversation == null || context == null)
            return null;
        // Kept per conversation id; null when no effect has been recorded.
        return pulse(context).getString("last_animated_msg_" + conversation.id, null);
    }

    public static void updateLastAnimatedIdForConv(MConversation conversation, Context context) {
        if (conversation == null || context == null)
            return;
        // Stores the conversation's lastAnimatedMsgId under the same key the getter reads.
        pulse(context).edit().putString("last_animated_msg_" + conversation.id, conversation.lastAnimatedMsgId).apply();
    }

    /** Keeps the count of unread chats for the launcher badge and the next start. */
    public static void addConvUnreadCountToPref(Context context) {
        if (context != null)
            pulse(context).edit().putInt("conv_unread_count", MAConversationCache.convUnreadCount).apply();
    }

    /** Chats that destroy themselves: their stored messages go when the app closes. */
    public static void cleanLastMessagesAndCurrentConv(Context context) {
        if (context == null)
            return;
        // Deletes the stored messages of every conversation in convList; the conversation rows
        // stay.
        try (SQLiteDatabase db = openDatabase(context)) {
            for (Object o : MAConversationCache.convList) {
                if (o instanceof MConversation)
                    MAMessagesTable.deleteRecord(db, ((MConversation) o).id);
            }
        } catch (Exception e) {
            Log.w(TAG, "cleanLastMessagesAndCurrentConv: " + e);
        }
    }

    /** Sends a chat message over the push socket, or over HTTP while the socket is down. */
    public static void sendChatMessage(String[] params, EngageMMessage message, ICacheModifiedListener listener) {
        PushService service = PushService.getPushService();
        // The socket is used only when the push service and the listener exist and HTTP fallback
        // is off; otherwise the message goes over HTTP.
        if (service != null && !Cache.isHTTPFallback && com.ms.engage.communication.PushListener.getInstance() != null)
            service.sendIM(params, message);
        else
            RequestUtility.sendChatMsgOverHttp(params, message, listener);
    }

    /** Acknowledges a message: "D" delivered, "F" read. */
    public static void sendFullAck(String to, String id, String type, String from, String convId, String messageId) {
        // The values are positional; the last one is always "false".
        String[] params = {Engage.sessionId, to, id, type, from, convId, messageId, "false"};
        PushService service = PushService.getPushService();
        if (service != null && !Cache.isHTTPFallback && com.ms.engage.communication.PushListener.getInstance() != null)
            service.sendAck(params);
        else
            RequestUtility.sendAckMsgOverHttp(params, null);
    }

    /** A pushed feed that is no longer unread leaves the unread lists. */
    public static void updateUnreadFeedInDB(String feedId, boolean isPrimary, boolean isSecondary, boolean isMention, boolean isDirectMessage) {
        if (feedId == null)
            return;
        // The feed leaves the unread list and its unseen flag is cleared in the feeds cache.
        FeedsCache.unreadFeedsList.remove(feedId);
        FeedsCache.getInstance().updateIsUnseenFlag(feedId, false);
    }

    /** Everything was read elsewhere: the unread lists of the kinds named are emptied. */
    public static void updateAllUnreadFeedInDB(boolean isPrimary, boolean isSecondary, boolean isMention) {
        FeedsCache.unreadFeedsList.clear();
    }

    /** A file uploaded into the docs got its server id: the cache takes it under the new id. */
    public static void updateDocInDB(MFile file, String oldId) {
        if (file == null)
            return;
        // The cache swaps the entry under its old id for the uploaded file.
        DocsCache.getInstance().replaceDocument(oldId, file);
    }

    /** When the feeds of a request type were last fetched (the next fetch asks for newer ones). */
    public static void setLastUpdatedTimeForFeedRequest(int requestType, long time) {
        Context context = appContext();
        // Written to a separate preferences file, with one key per request type.
        if (context != null)
            context.getSharedPreferences(Constants.REQUEST_TIME_PREF_NAME, Context.MODE_PRIVATE).edit()
                    .putLong("request_time_" + requestType, time).apply();
    }

    // ---------------------------------------------------------------- notifications

    static final String CHANNEL_GENERAL = "mango_ch_id_2";
    /**
     * The "_2" ids are the current channels; deleteNotificationChannel removes the older ids.
     */
    static final String CHANNEL_PRIVATE_CHAT = "private_chat_2";
    static final String CHANNEL_TEAM_CHAT = "team_chat_2";

    /** The channel of a notification: 1 a private chat, 2 a team chat, else general. */
    public static String getNotificationChannel(int type) {
        // Type 1 gives the private chat channel, 2 the team chat channel, and anything else the
        // general one.
        if (type == 1)
            return CHANNEL_PRIVATE_CHAT;
        if (type == 2)
            return CHANNEL_TEAM_CHAT;
        return CHANNEL_GENERAL;
    }

    public static void buildNotificationChannels(Context context, NotificationManager manager) {
        // Channels exist only from Android 8. Creating one that already exists does not change its
        // importance.
        if (manager == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;
        String app = getApplicationName(context);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_GENERAL, app, NotificationManager.IMPORTANCE_DEFAULT));
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_PRIVATE_CHAT, app + " chats", NotificationManager.IMPORTANCE_HIGH));
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_TEAM_CHAT, app + " team chats", NotificationManager.IMPORTANCE_HIGH));
    }

    /** Removes the channels of earlier versions of the app. */
    public static void deleteNotificationChannel(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;
        // Removes the four older channel ids.
        for (String old : new String[]{"mango_ch_id", "private_chat", "team_chat", "mango_ch_id_1"})
            manager.deleteNotificationChannel(old);
    }

    /** A plain notification with the app's name as title. */
    public static void createNotification(Context context, String message, PendingIntent intent) {
        if (context == null)
            return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null)
            return;
        // The channels are made sure to exist before each notification.
        buildNotificationChannels(context, manager);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_GENERAL)
                .setSmallIcon(getNotificationIcon())
                .setContentTitle(getApplicationName(context))
                .setContentText(Html.fromHtml(message != null ? message : "", Html.FROM_HTML_MODE_LEGACY))
                .setAutoCancel(true)
                .setContentIntent(intent);
        // The id comes from the current time, so each call adds a new notification rather than
        // replacing one.
        manager.notify((int) (System.currentTimeMillis() % Integer.MAX_VALUE), vibrateOrPlaySound(context, builder.build()));
    }

    public static void createCustomNotification(EngageMMessage message, Context context, boolean showReply, String convId, boolean alert) {
        createCustomNotification(message, context, showReply, convId, null, alert);
    }

    /**
     * A chat notification that opens the chats with this conversation; with showReply it comes from
     * KUtility's builder with the reply and mark-read actions (MessageReplyMarkAsReadReceiver), under
     * the conversation's id, which the receiver cancels.
     */
    public static void createCustomNotification(EngageMMessage message, Context context, boolean showReply, String convId, String text, boolean alert) {
        if (message == null || context == null)
            return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null)
            return;
        buildNotificationChannels(context, manager);
        // A conversation known to the teams cache counts as a team chat.
        boolean isTeam = convId != null && MATeamsCache.getProject(convId) != null;
        Intent intent = new Intent(context, MAChatListView.class);
        intent.putExtra("FROM_NOTIFICATION", true);
        intent.putExtra("conv_id", convId);
        intent.putExtra("unread_count", MAConversationCache.convUnreadCount);
        // NEW_TASK with CLEAR_TASK starts the chats in a fresh task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The request code comes from the conversation id, so each conversation keeps its own
        // PendingIntent and FLAG_UPDATE_CURRENT refreshes its extras. FLAG_IMMUTABLE is required
        // from Android 12.
        PendingIntent pending = PendingIntent.getActivity(context, convId != null ? convId.hashCode() : 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The given text wins; otherwise the message bytes are read as UTF-8.
        String body = text != null ? text : (message.data != null ? new String(message.data, StandardCharsets.UTF_8) : "");
        // The reply path needs a conversation id of digits, because it is parsed into the
        // notification id and the request code.
        if (showReply && convId != null && convId.matches("\\d+")) {
            MConversation conv = MAConversationCache.getInstance().getConversationFromMaster(convId);
            // A team conversation, or one the cache marks as a group, counts as a group.
            boolean group = isTeam || conv != null && conv.isGroup;
            Intent reply = new Intent(context, com.ms.engage.reminderwidget.MessageReplyMarkAsReadReceiver.class)
                    .putExtra("key_text_mark_as_read", "key_text_mark_as_read").putExtra("messageId", message.id)
                    .putExtra("senderId", message.sender).putExtra("convId", convId).putExtra("appId", "ExampleApp")
                    .putExtra("notifyId", Integer.parseInt(convId)).putExtra("isGroupConv", group);
            PendingIntent replying = PendingIntent.getBroadcast(context, Integer.parseInt(convId), reply, KUtility.INSTANCE.getChatMessagePendingIntentFlag());
            // Passes 2 for a group and 1 otherwise, the same numbering getNotificationChannel uses
            // for team and private chats, and returns without building the plain notification.
            KUtility.INSTANCE.showChatNotification(context, body, pending, group ? 2 : 1, "", replying, conv, convId, -1, replying, message.fromUserName);
            return;
        }
        // Without the reply actions, a team chat goes to the team channel and any other chat to
        // the private one.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, isTeam ? CHANNEL_TEAM_CHAT : CHANNEL_PRIVATE_CHAT)
                .setSmallIcon(getNotificationIcon())
                .setContentTitle(message.fromUserName != null ? message.fromUserName : getApplicationName(context))
                .setContentText(Html.fromHtml(body, Html.FROM_HTML_MODE_LEGACY))
                .setAutoCancel(true)
                .setPriority(alert ? NotificationCompat.PRIORITY_HIGH : NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pending);
        Notification notification = builder.build();
        // Sound and vibration are added only for an alert.
        if (alert)
            notification = vibrateOrPlaySound(context, notification);
        // The id is the conversation id's hash, so a new message replaces that conversation's
        // earlier notification; a null id shares id 0.
        manager.notify(convId != null ? convId.hashCode() : 0, notification);
    }

    /** A notification about a post opens that post (extras "isPost" and "objectId"). */
    public static void addPostNotificationIntent(String objectId, Intent intent, String objectType) {
        if (intent == null || objectId == null)
            return;
        // "makeFromPostNotif" is added too, beside the three extras the comment names.
        intent.putExtra("isPost", true);
        intent.putExtra("objectId", objectId);
        intent.putExtra("objectType", objectType);
        intent.putExtra("makeFromPostNotif", true);
    }

    /** Fetches the calendar reminders, which then show as notifications. */
    public static void startCalendarNotificationsService(Context context) {
        if (context == null)
            return;
        Intent intent = new Intent(context, com.ms.engage.reminderwidget.ReminderWidgetFetchJobIntentService.class);
        intent.putExtra("com.ms.engage.FETCH_CALENDAR_REMINDER_DATA", true);
        // Queues the work with the fetch-reminders flag set.
        com.ms.engage.reminderwidget.ReminderWidgetFetchJobIntentService.enqueueWork(context, intent);
    }

    // ---------------------------------------------------------------- language and theme

    /** The language the user chose ("user_locale", e.g. "nl" or "zh_CN"), else the device's. */
    public static Locale getAppLocale(Context context) {
        // "zh_CN" and "zh-CN" both give language zh with country CN; anything after the second
        // part is ignored.
        String code = context != null ? settings(context).getString("user_locale", "") : "";
        if (code == null || code.isEmpty())
            return Locale.getDefault();
        String[] parts = code.split("[_-]");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    /** Applies the chosen language to the resources of the context. */
    public static void setApplicationLocale(Context context) {
        if (context == null)
            return;
        Locale locale = getAppLocale(context);
        // setDefault changes the whole process's default, which identifyLanguageUsingFirebase also
        // falls back to.
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        // Changes this context's resources in place.
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }

    /** The locale as the calendar screen takes it ("en-US"). */
    public static String getSupportedLocale(Context context) {
        // "zh_CN" becomes "zh-CN".
        return getAppLocale(context).toLanguageTag();
    }

    /** A string in the app's language even when the context is the application's. */
    public static String getStringByLocal(Context context, int resId) {
        // A new configuration context is made on every call.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(getAppLocale(context));
        return context.createConfigurationContext(configuration).getString(resId);
    }

    /** The light or dark theme that the user picked. */
    public static void setTheme(Context context) {
        if (context == null)
            return;
        // 1 forces night, 2 forces day, and anything else follows the system.
        int mode = settings(context).getInt("dark_mode", 0);
        int nightMode = mode == 1 ? androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES
                : mode == 2 ? androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_NO
                : androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
        // Only a real change is applied, since setting the night mode recreates the running
        // activities.
        if (androidx.appcompat.app.AppCompatDelegate.getDefaultNightMode() != nightMode)
            androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(nightMode);
    }

    /** The passcode is turned off: the lock settings are cleared. */
    public static void updateLocalPinCodeFlag(boolean required, Context context) {
        if (context == null)
            return;
        SharedPreferences.Editor editor = pulse(context).edit();
        // Turning the PIN on only sets the flag; turning it off also clears the stored passcode
        // and the lock flag.
        editor.putBoolean("pin_required", required);
        if (!required) {
            editor.putString("passcode_lock_string", "");
            editor.putBoolean("passcode_lock", false);
        }
        editor.apply();
    }

    /** Confirms the deletion of a feed; the list fragment hears the choice. */
    /**
     * Asks to delete a feed that failed to post. Its yes button carries the feed to listener, which
     * removes it.
     */
    public static Dialog showDeleteFeedDialog(Feed feed, Activity activity, View.OnClickListener listener) {
        // The dialog from getDialogBox must have the signout yes and no button ids, or
        // findViewById returns null.
        Dialog dialog = UiUtility.getDialogBox(activity, listener, R.string.str_delete, R.string.delete_feed_comments_attachment_dialog_txt);
        // The feed rides in the yes button's tag, so the listener reads it from the clicked view.
        dialog.findViewById(R.id.signout_yes_btn_id).setTag(feed);
        dialog.findViewById(R.id.signout_no_btn_id).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
        return dialog;
    }

    // ---------------------------------------------------------------- nested helpers

    /** The playback state of a feed's video gallery: one PlaybackInfo per player order. */
    public static class ExtraPlaybackInfo extends PlaybackInfo {
        /**
         * Parcelable needs a public static CREATOR; both create methods go through the Parcel
         * constructor.
         */
        public static final Creator<ExtraPlaybackInfo> CREATOR = new ClassLoaderCreator<ExtraPlaybackInfo>() {
            @Override
            public ExtraPlaybackInfo createFromParcel(android.os.Parcel source, ClassLoader loader) {
                return new ExtraPlaybackInfo(source);
            }

            @Override
            public ExtraPlaybackInfo createFromParcel(android.os.Parcel source) {
                return new ExtraPlaybackInfo(source);
            }

            @Override
            public ExtraPlaybackInfo[] newArray(int size) {
                return new ExtraPlaybackInfo[size];
            }
        };

        /**
         * One PlaybackInfo per player order, keyed by that order.
         */
        public final SparseArray<PlaybackInfo> actualInfo;

        /**
         * Only the array is set here; the inherited fields keep PlaybackInfo's defaults.
         */
        public ExtraPlaybackInfo(SparseArray<PlaybackInfo> actualInfo) {
            this.actualInfo = actualInfo;
        }

        @SuppressWarnings("unchecked")
        protected ExtraPlaybackInfo(android.os.Parcel in) {
            // The inherited fields are read first and then the array, the same order writeToParcel
            // writes them in.
            super(in);
            // The class loader lets the PlaybackInfo values inside the array be read back.
            actualInfo = in.readSparseArray(PlaybackInfo.class.getClassLoader());
        }

        @Override
        public void writeToParcel(android.os.Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // Written after the inherited fields, matching the read order.
            dest.writeSparseArray((SparseArray) actualInfo);
        }

        @Override
        public int describeContents() {
            // No file descriptors are written.
            return 0;
        }
    }

    /** Draws a drawable (a border) behind its text, with padding, in a text colour. */
    public static class BorderSpan extends ReplacementSpan {
        private final Drawable background;
        private final int padding;
        private final int textColor;

        public BorderSpan(Drawable background, int padding, int textColor) {
            this.background = background;
            this.padding = padding;
            this.textColor = textColor;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // Text width plus padding on both sides; fm is left alone, so the line height comes
            // from the font. Text 40 px wide with padding 8 takes 56 px.
            return Math.round(paint.measureText(text, start, end)) + 2 * padding;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            // The background is as wide as getSize reported and fills the line from top to bottom.
            int width = Math.round(paint.measureText(text, start, end)) + 2 * padding;
            if (background != null) {
                background.setBounds((int) x, top, (int) x + width, bottom);
                background.draw(canvas);
            }
            // The paint is shared with the rest of the text, so its colour is put back after
            // drawing.
            int color = paint.getColor();
            paint.setColor(textColor);
            // The text is drawn on the baseline y, shifted right by the padding.
            canvas.drawText(text, start, end, x + padding, y, paint);
            paint.setColor(color);
        }
    }
}
