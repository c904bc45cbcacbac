/*
 * Builds the app's settings screen from an XML preference resource, loads stored values into its
 * checkboxes and summaries, and then removes or hides entries based on OS level, server version,
 * build flags, package name and login type. Every click goes through one dispatcher, which opens
 * other screens, single-choice dialogs or system settings, while checkbox changes write straight
 * to the settings SharedPreferences. Notification state comes from the system NotificationManager
 * and is refreshed on start, on activity results, on resume and when a server response reaches
 * cacheModified, which stores returned notification settings or applies a locale change.
 * onCreatePreferences must run before the other callbacks, because they rely on the preference
 * references, the preferences store and notificationManager that it sets.
 */
package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.PostTable;
import com.ms.engage.tour.AppIntroAnimation;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomCheckBoxPreference;
import com.ms.engage.widget.CustomPreference;
import com.ms.engage.widget.CustomPreferenceCategory;
import com.ms.engage.widget.CustomSwitchPreference;
import com.ms.engage.widget.IconCheckBoxPreference;
import com.ms.engage.widget.MAToast;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class PreferencesFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener, CompoundButton.OnCheckedChangeListener, Preference.OnPreferenceChangeListener, View.OnClickListener
{
    protected final static String TAG = "Preferences";
    /**
     * Checkbox rows for the in-app toaster and sound. They stay referenced after being removed
     * from their category, so onPause can still read their checked state.
     */
    private IconCheckBoxPreference  inAppToasterCheckbox, playSoundCheckbox;
    /**
     * Hidden switch that still holds the push-notification state: checked, enabled and its warning
     * strings are all driven from this object.
     */
    private CustomSwitchPreference notifSwitchPreference;
    private CustomPreference inAppNotifPreference, passcodePreference;
    /**
     * In-memory mirrors of stored booleans. They are filled in onCreatePreferences and copied back
     * from the checkboxes in onPause.
     */
    private boolean  vibrateEnabled, inAppToasterEnabled, playSoundEnabled, passcodeLock;
    private boolean pushNotificationEnabled;
    private IconCheckBoxPreference vibrateCheckbox;
    private CustomPreference logoutPreference, clearCacheFilesPreference, clearCacheWikisPreference, aboutPreference, languageChangePreference, upgradeNowPreference, upgradeAvailablePreference, homeIconPreference;
    private CustomPreference reportProblemPreference, dndPreference, tourPreference, shareFeedbackPreference;
    /**
     * Row whose summary shows the current auto-play choice, set from getAutoPlayVideoSummary.
     */
    CustomPreference autoPlayVideoPreference;
    private CustomPreference changePasswordPreference;
    private CustomCheckBoxPreference hyperRealTimePreference;
    private boolean cacheViewedFiles;
    private IconCheckBoxPreference cacheFilesCheckbox;
    /**
     * Checked index in the auto-play dialog. Its meaning depends on hasNetworkInfo: with it, 0, 1
     * and 2 are always, only on Wi-Fi and never; without it, 0 is only on Wi-Fi and anything else
     * is never.
     */
    int autoPlayVideoSetting = 1;
    /**
     * True when the ConnectivityManager returns info for a mobile network. It decides between the
     * three-option and two-option auto-play lists.
     */
    private boolean hasNetworkInfo;
    /**
     * Set once the stored server version is at least 12.0. It picks the notification-settings
     * request style in onStart and keeps the in-app notification row.
     */
    private boolean supportsNewNotificationApi;
    /**
     * Stored "Selected App" value. The home icon row can only be visible when it is non-empty,
     * which is checked again in onResume.
     */
    private String selectedApp;
    /**
     * Initial checked state of the browser checkbox, read from "open_in_app_browser" with a
     * default taken from a boolean resource.
     */
    private boolean openInAppBrowser;

    /**
     * Settings store from SettingPreferencesUtility. It is separate from the pulse preferences
     * used for version, login type and PIN flags.
     */
    SharedPreferences preferences;

    private boolean cacheViewedWikis;
    private IconCheckBoxPreference cacheWikisCheckbox, openInBrowserCheckbox;
    /**
     * Dialogs kept so that onClick and the static wiki handlers can dismiss or cancel the one
     * currently showing.
     */
    private AppCompatDialog clearFilesDialog, clearWikisDialog;
    /**
     * Parent activity, cached lazily by getParentActivity and also assigned directly in
     * onCreatePreferences.
     */
    Preferences activity;
    private Resources resources;
    /**
     * Every listener registration passes selfReference.get(), which is this fragment while it is
     * reachable. Static handlers receive the fragment as an explicit argument instead.
     */
    private WeakReference<PreferencesFragment> selfReference;
    /**
     * Static, so it reaches fragment state only through the passed fragment. It starts the parent
     * activity's app upgrade and only then dismisses the dialog.
     */
    public static void confirmLogout(PreferencesFragment fragment, DialogInterface dialogInterface, int which)
    {
        fragment.activity.startAppUpgrade();
        dialogInterface.dismiss();
    }

    /**
     * Row for the theme choice. It is removed with its category below API 29 or outside the main
     * package.
     */
    private CustomPreference darkModePreference;
    /**
     * Stored theme index: 0 shows light, 1 shows dark, and any other value, including -1, shows
     * system default.
     */
    private int darkModeSetting = 0;
    /**
     * Handler bound to the looper of the thread that creates the fragment. Error toasts from
     * cacheModified are posted through it.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Key passed to ProgressDialogHandler.dismiss on the dark-mode and locale-change paths.
     */
    String progressDialogKey = "1";
    /**
     * The index of the picked option is stored as the new setting, the summary is refreshed and
     * the value is persisted, and then the app is relaunched so the theme takes effect. For
     * example, picking the second option gives which = 1 and a summary of str_dark.
     */
    public static void applyDarkModeChoice(PreferencesFragment fragment, DialogInterface dialogInterface, int which)
    {
        fragment.darkModeSetting = which;
        fragment.darkModePreference.setSummary(fragment.getDarkModeSummary());
        KUtility.INSTANCE.setDarkModeSetting(fragment.getParentActivity().getBaseContext(), which);
        dialogInterface.dismiss();
        // The relaunch happens only when the parent activity is known. The dialog has already been
        // dismissed at this point.
        if(fragment.activity != null)
        {
            ProgressDialogHandler.dismiss(fragment.getParentActivity(), fragment.progressDialogKey);
            // getLaunchIntentForPackage returns null when the package has no launcher activity. In
            // that case nothing is started, but the activity is still finished below.
            Intent intent = fragment.activity.getPackageManager().getLaunchIntentForPackage(fragment.activity.getPackageName());
            if (intent != null)
            {
                // setFlags replaces any flags already on the launch intent, and NEW_TASK is then
                // added on top of CLEAR_TOP.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                fragment.activity.startActivity(intent);
            }
            fragment.activity.finish();
        }
    }

    /**
     * Static handler that closes the wiki-cache dialog without clearing anything.
     */
    public static void dismissWikiDialog(PreferencesFragment fragment, View view)
    {
        fragment.clearWikisDialog.dismiss();
    }

    /**
     * Clears both in-memory post lists before deleting the stored post records, so no cached list
     * keeps rows that are no longer in the database. It then restores the root wiki, closes the
     * dialog and shows a confirmation toast.
     */
    public static void clearCachedWikis(PreferencesFragment fragment, View view)
    {
        Cache.masterPostList.clear();
        Cache.masterPostListProject.clear();
        // A new DBManager is built on the application context just to get a writable database for
        // the delete.
        PostTable.deleteRecord(new DBManager(fragment.getParentActivity().getApplicationContext()).getWritableDatabase());
        Utility.restoreRootWiki(fragment.getParentActivity());
        fragment.clearWikisDialog.dismiss();
        MAToast.makeText(fragment.activity, fragment.getString(R.string.str_cleared_cached_wikis), 0);
    }

    /**
     * Locale code used for the language dialog's checked item and summary. It is replaced from
     * "user_locale" in onCreatePreferences and again when a locale change succeeds.
     */
    private String languageCode = Constants.LANGUAGE_DEFAULT;
    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey)
    {
        // The activity is resolved first, because the resources, preferences and system services
        // below all come from it.
        activity = getParentActivity();
        selfReference = new WeakReference<>(this);
        resources = activity.getResources();
        // The XML must be inflated before any findPreference call. Otherwise every lookup below
        // returns null and the casts and calls fail.
        addPreferencesFromResource(R.xml.preferences);
        preferences = SettingPreferencesUtility.INSTANCE.get(getParentActivity());
        // When a key is missing, these defaults apply: vibrate off, toaster on, sound off and push
        // notifications on.
        vibrateEnabled = preferences.getBoolean("notify_vibrate", false);
        inAppToasterEnabled =  preferences.getBoolean("notify_in_app_toaster", true);
        playSoundEnabled = preferences.getBoolean("notify_play_sound", false);
        pushNotificationEnabled = preferences.getBoolean("push_notification_pref", true);

        // Both cache options default to on when never stored.
        cacheViewedFiles = preferences.getBoolean("cache_viewed_files", true);
        cacheViewedWikis = preferences.getBoolean("cache_viewed_wikis", true);

        // Only mobile network info is requested. Its mere presence, not whether it is connected,
        // sets hasNetworkInfo.
        final ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        if (connectivityManager != null)
        {
            networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        }

        // Build-level default for auto-play. It is used only when "is_auto_play_video" has never
        // been stored.
        boolean isVideoAutoPlay = getResources().getBoolean(R.bool.videoAutoPlayDefaultON);

        if (networkInfo!= null)
        {
            hasNetworkInfo = true;
            // With mobile info present, the default is 1 (only on Wi-Fi) when the flag is on and 2
            // (never) when it is off, in the three-option order.
            autoPlayVideoSetting = preferences.getInt("is_auto_play_video", isVideoAutoPlay ? 1 : 2);
        }
        else
        {
            hasNetworkInfo = false;
            // Without mobile info, the default is 0 (only on Wi-Fi) when the flag is on and 1
            // (never) when it is off, so the same choices map to smaller indexes in the two-option
            // list.
            autoPlayVideoSetting = preferences.getInt("is_auto_play_video", isVideoAutoPlay ? 0 : 1);
        }
        // Locale code falls back to the default_lang string resource when none is stored.
        languageCode = preferences.getString("user_locale", activity.getString(R.string.default_lang));
        SharedPreferences pulsePreferences = PulsePreferencesUtility.INSTANCE.get(activity);
        // The server version lives in the pulse preferences, not in the settings store.
        String currentVersion = pulsePreferences.getString("mangoapps_current_version", "0.0");
        // Versions are compared part by part as numbers. If no version is stored, "0.0" keeps
        // the new notification API off.
        if (Utility.compareVersion(currentVersion, "12.0") >= 0)
        {
            // For example, "11.9" leaves the flag false and "12.0" or "13.1" set it. Nothing in
            // this fragment clears it again.
            supportsNewNotificationApi = true;
        }
        // Read so the hidden hyper real time checkbox starts in the stored state, even though its
        // category is removed further down.
        final boolean isHyperRealTimeEnabled = preferences.getBoolean("hyper_real_time", false);
        openInAppBrowser =  preferences.getBoolean("open_in_app_browser", getResources().getBoolean(R.bool.openInAppBrowser));
        PreferenceGroup prefCategory;

        // The switch is looked up by a key containing spaces and hidden at once. From here on it
        // is used only as a state holder.
        notifSwitchPreference = (CustomSwitchPreference) getPreferenceScreen().findPreference("Notif prf key");
        notifSwitchPreference.setVisibility(View.GONE);
        inAppNotifPreference = (CustomPreference) getPreferenceScreen().findPreference("in_app notif_prf key");
        inAppNotifPreference.setOnPreferenceClickListener(selfReference.get());
        // On 13.2 servers the in-app notification row is relabelled as chat reminder settings and
        // its summary is blanked.
        boolean serverVersion132 = Utility.isServerVersion13_2(getParentActivity());
        if(serverVersion132){
            inAppNotifPreference.setTitle(R.string.str_chat_reminder_settings);
            inAppNotifPreference.setSummary("");
        }

        vibrateCheckbox = (IconCheckBoxPreference)getPreferenceScreen().findPreference("notify_vibrate_checkbox_preference");
        // Each checkbox gets the same icon and a hidden view before its listener and stored state
        // are applied.
        setIconAndHide(vibrateCheckbox);
        vibrateCheckbox.setOnPreferenceChangeListener(selfReference.get());
        vibrateCheckbox.setChecked(vibrateEnabled);

        playSoundCheckbox = (IconCheckBoxPreference)getPreferenceScreen().findPreference("notify_playsound_checkbox_preference");
        setIconAndHide(playSoundCheckbox);
        playSoundCheckbox.setOnPreferenceChangeListener(selfReference.get());
        playSoundCheckbox.setChecked(playSoundEnabled);
        inAppToasterCheckbox = (IconCheckBoxPreference)getPreferenceScreen().findPreference("show_inapp_toast_checkbox_preference");


        // prefCategory is reused for several categories in turn; it now points at the notification
        // category.
        prefCategory = (CustomPreferenceCategory)getPreferenceScreen().findPreference("notif_key");

        // On Android O and later with a pre-13.2 server, vibrate and sound are removed, and the
        // toaster is removed below. On a 13.2 server, vibrate is removed, while sound and the
        // toaster stay.
        if(!serverVersion132 && Utility.isAndroidO(getParentActivity())){
            prefCategory.removePreference(vibrateCheckbox);
            prefCategory.removePreference(playSoundCheckbox);
        }

        if(serverVersion132){
            prefCategory.removePreference(vibrateCheckbox);
            // The toaster checkbox is wired and given its stored state only when it stays on
            // screen.
            setIconAndHide(inAppToasterCheckbox);
            inAppToasterCheckbox.setOnPreferenceChangeListener(selfReference.get());
            inAppToasterCheckbox.setChecked(inAppToasterEnabled);
        }else{
            prefCategory.removePreference(inAppToasterCheckbox);
        }

        dndPreference = (CustomPreference) getPreferenceScreen().findPreference("in_app dnd_notif_prf key");
        // Do Not Disturb access arrived in API 23. Below that, the row is removed instead of
        // wired.
        if (Build.VERSION.SDK_INT >= 23)
        {
            dndPreference.setOnPreferenceClickListener(selfReference.get());
            updateDndSummary();
        }
        else
        {
            prefCategory.removePreference(dndPreference);
        }


        passcodePreference = (CustomPreference) getPreferenceScreen().findPreference("passcode_checkbox_preference");
        passcodePreference.setOnPreferenceClickListener(selfReference.get());

        changePasswordPreference = (CustomPreference)getPreferenceScreen().findPreference("change_password_preference");
        changePasswordPreference.setOnPreferenceClickListener(selfReference.get());

        // The hyper real time category is looked up here but removed from the screen further down,
        // so its checkbox never shows.
        final CustomPreferenceCategory hyperRealTimeCategory = (CustomPreferenceCategory)getPreferenceScreen().findPreference("hyper_real_time_category");
        hyperRealTimePreference = (CustomCheckBoxPreference)getPreferenceScreen().findPreference("hyper_real_time_preference");
        hyperRealTimePreference.setVisibility(View.GONE);
        hyperRealTimePreference.setTitleText(resources.getString(R.string.hyper_real_time_preference_text));
        hyperRealTimePreference.setOnPreferenceChangeListener(selfReference.get());
        hyperRealTimePreference.setChecked(isHyperRealTimeEnabled);

        cacheFilesCheckbox = (IconCheckBoxPreference)getPreferenceScreen().findPreference("cache_viewed_files_checkbox_preference");
        setIconAndHide(cacheFilesCheckbox);
        cacheFilesCheckbox.setOnPreferenceChangeListener(selfReference.get());
        cacheFilesCheckbox.setChecked(cacheViewedFiles);

        clearCacheFilesPreference = (CustomPreference) getPreferenceScreen().findPreference("clear_cache_files_preference");
        clearCacheFilesPreference.setOnPreferenceClickListener(selfReference.get());


        autoPlayVideoPreference = (CustomPreference) getPreferenceScreen().findPreference("auto_play_video");
        autoPlayVideoPreference.setOnPreferenceClickListener(selfReference.get());
        // getAutoPlayVideoSummary returns a string resource id, which setSummary resolves itself.
        autoPlayVideoPreference.setSummary(getAutoPlayVideoSummary(autoPlayVideoSetting));

        languageChangePreference = (CustomPreference) getPreferenceScreen().findPreference("language_change");
        languageChangePreference.setOnPreferenceClickListener(selfReference.get());
        languageChangePreference.setSummary(getLanguageSummary(languageCode));

        CustomPreferenceCategory securityPrefCategory = (CustomPreferenceCategory)getPreferenceScreen().findPreference("security");

        // The checkbox's checked state mirrors "open_in_app_browser", and onPreferenceChange
        // writes that same key back.
        openInBrowserCheckbox = (IconCheckBoxPreference)getPreferenceScreen().findPreference("open_in_external_browser");
        openInBrowserCheckbox.setOnPreferenceChangeListener(selfReference.get());
        openInBrowserCheckbox.setChecked(openInAppBrowser);

        // The whole language category is removed on servers below 12.3. For example, "12.2"
        // removes it and "12.3" keeps it.
        if (Utility.compareVersion(currentVersion, "12.3") < 0)
        {
            getPreferenceScreen().removePreference(getPreferenceScreen().findPreference("language_change_category"));
        }

        cacheWikisCheckbox = (IconCheckBoxPreference)getPreferenceScreen().findPreference("cache_wikis_checkbox_preference");
        setIconAndHide(cacheWikisCheckbox);
        cacheWikisCheckbox.setOnPreferenceChangeListener(selfReference.get());
        cacheWikisCheckbox.setChecked(cacheViewedWikis);

        clearCacheWikisPreference = (CustomPreference) getPreferenceScreen().findPreference("clear_cache_wikis_preference");
        clearCacheWikisPreference.setOnPreferenceClickListener(selfReference.get());

        reportProblemPreference = (CustomPreference) getPreferenceScreen().findPreference("report_problem_preference");
        reportProblemPreference.setOnPreferenceClickListener(selfReference.get());

        tourPreference = (CustomPreference) getPreferenceScreen().findPreference("tour_preference");
        tourPreference.setOnPreferenceClickListener(selfReference.get());

        // prefCategory now refers to the info category, which the tour and feedback removals below
        // use.
        prefCategory = (CustomPreferenceCategory)getPreferenceScreen().findPreference("pref_info_category");

        shareFeedbackPreference = (CustomPreference) getPreferenceScreen().findPreference("share_feedback_preference");
        shareFeedbackPreference.setOnPreferenceClickListener(selfReference.get());

        aboutPreference = (CustomPreference) getPreferenceScreen().findPreference("about_preference");
        aboutPreference.setOnPreferenceClickListener(selfReference.get());

        logoutPreference = (CustomPreference) getPreferenceScreen().findPreference("logout_preference");
        logoutPreference.setOnPreferenceClickListener(selfReference.get());

        // Both upgrade rows are looked up in every case, but they get listeners only when the
        // upgrade category is kept.
        upgradeAvailablePreference = (CustomPreference) getPreferenceScreen().findPreference("upgrade_available");
        upgradeNowPreference = (CustomPreference) getPreferenceScreen().findPreference("upgrade_now");

        homeIconPreference = (CustomPreference) getPreferenceScreen().findPreference("set_home_icon_prf_key");
        homeIconPreference.setOnPreferenceClickListener(selfReference.get());

        // The home icon row shows only when an app is selected and "IS_HOME_ICON_SET" is false.
        // onResume applies the same rule again.
        selectedApp = preferences.getString("Selected App", null);
        if (selectedApp != null && !selectedApp.isEmpty())
        {
            homeIconPreference.setVisible(!preferences.getBoolean("IS_HOME_ICON_SET", false));
        }
        else
        {
            homeIconPreference.setVisible(false);
        }

        // The upgrade category stays only on non-debuggable builds where the server version is set
        // and is above the installed one by numeric order of its dot-separated parts, and only for
        // non-store builds or when the server asks to show the upgrade dialog.
        if (!Utility.isAppDebuggable(getParentActivity()) && (!Utility.isStoreVersion(getParentActivity()) || ConfigurationCache.show_upgrade_dialog) && !ConfigurationCache.app_version.isEmpty()&&Utility.compareVersion(ConfigurationCache.app_version, Utility.getAppVersion(getParentActivity())) > 0)
        {

            upgradeAvailablePreference.setOnPreferenceClickListener(selfReference.get());
            // The title shows the server's newer version number through the version_available
            // format string.
            upgradeAvailablePreference.setTitle(String.format(getString(R.string.version_available),ConfigurationCache.app_version));
            upgradeNowPreference.setOnPreferenceClickListener(selfReference.get());
            // The upgrade-now title takes the theme selector color so it stands out as an action.
            upgradeNowPreference.setTitleColor(R.color.theme_selector);
        }
        else
        {
            // When no upgrade applies, the category is removed as a whole.
            CustomPreferenceCategory upgradeCategory = (CustomPreferenceCategory)getPreferenceScreen().findPreference("upgrade_available_category");
            getPreferenceScreen().removePreference(upgradeCategory);
        }

        // Builds that are neither the main package nor the team health flavour lose the feedback
        // and tour rows.
        if (!getParentActivity().getPackageName().equals("com.ms.engage") && !getResources().getBoolean(R.bool.isTeamHealthApp))
        {
            prefCategory.removePreference(shareFeedbackPreference);
            prefCategory.removePreference(tourPreference);
        }
        // The hyper real time category is removed unconditionally.
        getPreferenceScreen().removePreference(hyperRealTimeCategory);

		// Accounts that logged in with Google have no app password, so the change-password row is
		// dropped from security.
		boolean isGoogleLogin = pulsePreferences.getBoolean("is_google_login", false);
        if(isGoogleLogin)
            securityPrefCategory.removePreference(changePasswordPreference);

        if (!getParentActivity().getPackageName().equals("com.ms.engage") && !getResources().getBoolean(R.bool.isTeamHealthApp)){
            prefCategory.removePreference(shareFeedbackPreference);

        }

        // When in-app browsing is forced, or for the Asia Watson flavour, the browser choice is
        // removed.
        if(getResources().getBoolean(R.bool.forceOpenInAppBrowser) || getResources().getBoolean(R.bool.isAsiaWatson))
        {
            securityPrefCategory.removePreference(openInBrowserCheckbox);
        }

        // notificationManager must be set here, because onStart and every refresh helper call
        // areNotificationsEnabled on it.
        notificationManager = NotificationManagerCompat.from(getParentActivity());
        notifSwitchPreference.setSwitchEnable(false);

        // Wiki cache options are shown only when Utility.isCurrentSever is true for this activity.
        if(!Utility.isCurrentSever(selfReference.get().activity)){
            prefCategory = (CustomPreferenceCategory)getPreferenceScreen().findPreference("pref_wiki_category");
            prefCategory.removePreference(cacheWikisCheckbox);
            prefCategory.removePreference(clearCacheWikisPreference);
        }

        // The in-app notification row needs the new notification API. With it, the hidden switch's
        // drawables are cleared instead.
        if(!supportsNewNotificationApi)
        {
            PreferenceGroup notifCategory = (PreferenceGroup) getPreferenceScreen().findPreference("notif_key");
            notifCategory.removePreference(inAppNotifPreference);
        }else{
            notifSwitchPreference.clearDrawbles();
        }

        // The DND row is looked up again by the same key, so the field keeps the same object even
        // if it was removed from the category earlier.
        dndPreference = (CustomPreference) getPreferenceScreen().findPreference("in_app dnd_notif_prf key");
        this.darkModePreference = (CustomPreference) getPreferenceScreen().findPreference("dark_mode");

        // Theme selection is offered only from Android 10 (API 29) and only in the main package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && getParentActivity().getPackageName().equals("com.ms.engage"))
        {
            // The stored "dark_mode" index defaults to 0 (light).
            darkModeSetting = preferences.getInt("dark_mode", 0);

            darkModePreference.setOnPreferenceClickListener(selfReference.get());
            darkModePreference.setSummary(getDarkModeSummary());
            updateDndSummary();
        }
        else
        {
            ((CustomPreferenceCategory) getPreferenceScreen().findPreference("theme")).removePreference(darkModePreference);
            // The category is removed after its only handled child, so no empty theme header is
            // left.
            getPreferenceScreen().removePreference(getPreferenceScreen().findPreference("theme"));
        }
    }
    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        Intent intent = null;
        if(preference.compareTo(aboutPreference) == 0)
        {
            getParentActivity().isActivityPerformed = true;
            intent = new Intent(getParentActivity(), About.class);
            startActivity(intent);
        }
        else if(preference.compareTo(logoutPreference) == 0)
        {
            UiUtility.showLogOutDialog(getParentActivity());
        }
        else if(preference.compareTo(clearCacheFilesPreference) == 0)
        {
            // This fragment is passed as the dialog's click target, so its onClick handles the yes
            // and no buttons by their view ids.
            clearFilesDialog = UiUtility.getDialogBox(activity, selfReference.get(), R.string.str_clear_cached_files, R.string.clear_files_dialog_txt);
            clearFilesDialog.show();
        }
        else if(preference.compareTo(clearCacheWikisPreference) == 0)
        {
            // The wiki dialog gets no click target. Its buttons are looked up after show(),
            // colored with the theme and wired to listeners built with this fragment.
            clearWikisDialog = UiUtility.getDialogBox(activity, null, R.string.str_clear_cached_wikis, R.string.clear_wikis_dialog_txt);
            clearWikisDialog.show();

            Button okbtn = (Button) clearWikisDialog.findViewById(R.id.signout_yes_btn_id);
            Button cancelbtn = (Button) clearWikisDialog.findViewById(R.id.signout_no_btn_id);
            okbtn.setTextColor(MAThemeUtil.INSTANCE.getThemeColor(requireContext()));
            cancelbtn.setTextColor(MAThemeUtil.INSTANCE.getThemeColor(requireContext()));
            okbtn.setOnClickListener(new MultiActionTabClickListener(this, 6));
            cancelbtn.setOnClickListener(new MultiActionClickListener4(this, 5));
        }
        else if(preference.compareTo(notifSwitchPreference) == 0)
        {
            if(EngageApp.getAppType() != 7 || (preference.compareTo(inAppNotifPreference) == 0))
            {
                getParentActivity().isActivityPerformed = true;
                // When the system has blocked this app's notifications, the user is sent to the
                // system screen to allow them.
                if(!notificationManager.areNotificationsEnabled())
                {
                    // Opens the system notification settings for this app
                    Context context = getParentActivity();
                    Intent settingsIntent = new Intent();
                    settingsIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                    // From API 26 the package goes in the extra
                    // "android.provider.extra.APP_PACKAGE". Older releases read "app_package" and
                    // "app_uid" instead.
                    if (Build.VERSION.SDK_INT > 25)
                    {
                        settingsIntent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
                    }
                    else
                    {
                        settingsIntent.putExtra("app_package", context.getPackageName());
                        settingsIntent.putExtra("app_uid", context.getApplicationInfo().uid);
                    }
                    startActivityForResult(settingsIntent, 901);
                }
            }
        }
        else if(preference.compareTo(shareFeedbackPreference) == 0)
        {
            getParentActivity().isActivityPerformed = true;
            intent = new Intent(getParentActivity(), ShareFeedbackPreferences.class);
            startActivity(intent);
        }
        else if(preference.compareTo(passcodePreference) == 0)
        {
            // Three outcomes. If a PIN is required and the lock is on, TouchIDPreferences opens
            // for result 300. If the lock is off, SetPasscodeScreen opens for result 200, which
            // onActivityResult handles. If the lock is on but no PIN is required,
            // TouchIDPreferences opens without a result.
            SharedPreferences prefs = getParentActivity().getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
            boolean isPassCodeRequired = prefs.getBoolean("pin_required", false);
            // passcodeLock is refreshed from the store by updatePasscodeTitle in onResume, so it
            // reflects the lock as of the last resume.
            if (isPassCodeRequired && passcodeLock)
            {
                intent = new Intent(getParentActivity(), TouchIDPreferences.class);
                getParentActivity().isActivityPerformed = true;
                intent.putExtra("extraInfo", 1);
                startActivityForResult(intent, 300);
            }
            else if(!passcodeLock)
            {
                intent = new Intent(getParentActivity(), SetPasscodeScreen.class);
                getParentActivity().isActivityPerformed = true;
                intent.putExtra("extraInfo", 1);
                startActivityForResult(intent, 200);
            }
            else
            {
                intent = new Intent(getParentActivity(), TouchIDPreferences.class);
                getParentActivity().isActivityPerformed = true;
                startActivity(intent);
            }
        }
        else if(preference.compareTo(tourPreference) == 0){
            getParentActivity().isActivityPerformed = true;
            intent = new Intent(getParentActivity(), AppIntroAnimation.class);
            startActivity(intent);
        }
        else if(preference.compareTo(changePasswordPreference) == 0)
        {
            getParentActivity().isActivityPerformed = true;
            intent = new Intent(getParentActivity(), ChangePasswordScreen.class);
            // Request 1003 is matched in onActivityResult, where result 1020 logs the user out.
            startActivityForResult(intent,1003);
        }
        else if(preference.compareTo(reportProblemPreference) == 0)
        {
            // The report action depends on the build flavour. Two flavours open a web form with
            // custom tabs, portal builds use their configured link only when its URL or text
            // resource is non-empty, and everything else sends an email report.
            if (getResources().getBoolean(R.bool.isNormanHealthApp))
            {
                intent = new Intent(getParentActivity(), MAWebView.class);
                intent.putExtra("url", "https://app.smartsheet.com/b/form/FORM_ID");
                intent.putExtra("title", "");
                intent.putExtra("showHeaderBar", true);
                intent.putExtra("forceOpen", true);
                intent.putExtra("openCustomTab", true);
                getParentActivity().isActivityPerformed = true;
                startActivity(intent);
            }
            else if(getResources().getBoolean(R.bool.isPortalApp) && (!getResources().getString(R.string.report_problem_url).equals("") || !getResources().getString(R.string.report_problem_text).equals("")))
                Utility.handleReportProblemLink(getParentActivity());
            else if (getResources().getBoolean(R.bool.isWatson))
            {
                intent = new Intent(getParentActivity(), MAWebView.class);
                intent.putExtra("url", "https://forms.office.com/r/FORM_ID");
                intent.putExtra("title", "");
                intent.putExtra("showHeaderBar", true);
                intent.putExtra("forceOpen", true);
                intent.putExtra("openCustomTab", true);
                getParentActivity().isActivityPerformed = true;
                startActivity(intent);
            }
            else
            {
                // Without storage permission the report is not sent here. It is sent from
                // onRequestPermissionsResult if that method's check passes.
                if (PermissionUtil.checkStoragePermission(getParentActivity()))
                {
                    getParentActivity().isActivityPerformed = true;
                    Utility.sendFeedback(getParentActivity(), Utility.getUserEmailID(getParentActivity()),Utility.getServerUrl(getParentActivity()), Utility.getUserRole(getParentActivity()), Utility.getCurrentChannel(getParentActivity()));
                }
                else
                    PermissionUtil.askStorageStatePermission(getParentActivity());
            }

        }
        else if(preference.compareTo(autoPlayVideoPreference) == 0)
        {
            String[] videoSettingOptions;
            final AlertDialog.Builder contentDialog;
            // The option list must line up with getAutoPlayVideoSummary's mapping, because
            // autoPlayVideoSetting is used directly as the checked index. For example, with no
            // mobile info a setting of 1 checks "never".
            if(hasNetworkInfo)
            {
                videoSettingOptions = new String[] {getString(R.string.str_always), getString(R.string.str_only_on_wifi), getString(R.string.never)};
            }
            else
            {
                videoSettingOptions = new String[] {getString(R.string.str_only_on_wifi), getString(R.string.never)};
            }
            contentDialog = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
            contentDialog.setIcon(0);
            contentDialog.setTitle(getString(R.string.preference_auto_play_video));
            contentDialog.setSingleChoiceItems(videoSettingOptions, autoPlayVideoSetting, new AutoPlayClickListener(this));

            AlertDialog choiceDialogBox = contentDialog.create();
            // showThemeAlertDialog is given the built dialog and the title. The cancel-outside and
            // dismiss settings are applied to the same dialog object afterwards.
            UiUtility.showThemeAlertDialog(choiceDialogBox,requireContext(),getString(R.string.preference_auto_play_video));
            choiceDialogBox.setCanceledOnTouchOutside(true);
            choiceDialogBox.setOnDismissListener(new PreferencesDismissListener(this));
        }
        else if(preference.compareTo(languageChangePreference) == 0)
        {
            // Without a network the click does nothing, since a language change needs a server
            // round trip that ends in cacheModified.
            if(Utility.isNetworkAvailable(activity))
            {
                String []languages = getResources().getStringArray(R.array.language);
                // Servers before 15.5 do not get the last entry of the language array.
                if (!Utility.isServerVersion15_5(activity))
                {
                    ArrayList<String> languageList = new ArrayList<>(Arrays.asList(languages));
                    languageList.remove(languageList.size() - 1);
                    languages = languageList.toArray(new String[languageList.size()]);
                }

                final AlertDialog.Builder languageDialog = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
                // The checked index defaults to 0 (the first, default language). The prefix checks
                // run in order and the first match wins, so a code matching none keeps 0.
                int selectedLanguageIndex = 0;

                if (languageCode.startsWith(Constants.LANGUAGE_DUTCH))
                {
                    selectedLanguageIndex = 1;
                }
                else if(languageCode.startsWith(Constants.LANGUAGE_GERMAN))
                {
                    selectedLanguageIndex = 2;
                }
                else if(languageCode.startsWith(Constants.LANGUAGE_FRENCH))
                {
                    selectedLanguageIndex = 3;
                }
                else if(languageCode.startsWith(Constants.LANGUAGE_SPANISH))
                {
                    selectedLanguageIndex = 4;
                }
                else if(languageCode.startsWith(Constants.LANGUAGE_CHINESE))
                {
                    selectedLanguageIndex = 5;
                }
                else if(languageCode.startsWith(Constants.LANGUAGE_CHINESE_SIMPLIFIED))
                {
                    selectedLanguageIndex = 6;
                }
                languageDialog.setIcon(0);
                languageDialog.setTitle(getString(R.string.change_language));
                // LanguageSelectListener receives the current index along with the fragment.
                languageDialog.setSingleChoiceItems(languages, selectedLanguageIndex, new LanguageSelectListener(this, selectedLanguageIndex));
                AlertDialog choiceDialogBox = languageDialog.create();
                UiUtility.showThemeAlertDialog(choiceDialogBox,requireContext(),getString(R.string.change_language));
                choiceDialogBox.setCanceledOnTouchOutside(true);
                choiceDialogBox.setOnDismissListener(new LanguageDialogDismissListener(this));
            }
        }
        else if(preference.compareTo(inAppNotifPreference) == 0)
        {
            // Request 102 is matched in onActivityResult, which re-reads the push setting and
            // refreshes the notification rows.
            if(EngageApp.getAppType() != 7 || (preference.compareTo(inAppNotifPreference) == 0))
            {
                getParentActivity().isActivityPerformed = true;
                intent = new Intent(getParentActivity(), NotificationsPreferences.class);
                startActivityForResult(intent, 102);
            }
        }
        else if(preference.compareTo(upgradeNowPreference) == 0){
            activity.startAppUpgrade();
        }
        else if(preference.compareTo(upgradeAvailablePreference) == 0)
        {
            final AlertDialog.Builder contentDialog = new AlertDialog.Builder(getParentActivity(), R.style.AppCompatAlertDialogStyle);
            contentDialog.setTitle(getString(R.string.str_release_notes));
            // Literal backslash-n sequences in the server's release notes become real line breaks,
            // and the text is padded with blank lines above and below.
            contentDialog.setMessage("\n"+ConfigurationCache.releaseNotes.replace("\\n","\n")+"\n"+"\n");

            contentDialog.setPositiveButton(getString(R.string.upgrade), new MediaFilterDialogClickListener(this, 1));
            // The negative button uses a shared listener instance instead of a new one per dialog.
            contentDialog.setNegativeButton(getString(R.string.str_not_now), TagDismissListener.preferencesDismissListener);

            final AlertDialog choiceDialogBox = contentDialog.create();
            choiceDialogBox.setCanceledOnTouchOutside(true);
            choiceDialogBox.setCancelable(true);
            UiUtility.showThemeAlertDialog(choiceDialogBox,requireContext(),getString(R.string.str_release_notes));
        }
        else if(preference.compareTo(homeIconPreference) == 0)
        {
            intent = new Intent(Intent.ACTION_MAIN);
            // The target is named by an explicit package and class, so this row only works when
            // that activity is installed. The extra tells it that it was opened from settings.
            intent.setClassName("com.ms.portal", "com.ms.portal.PersonalizeHomeIconActivity");
            intent.putExtra("fromShortSetting", true);
            getParentActivity().isActivityPerformed = true;
            startActivity(intent);
        }
        else if (preference.compareTo(dndPreference) == 0)
        {
            // Once DND access has been granted, the click does nothing. onResume then shows the
            // allowed summary through updateDndSummary.
            if (Build.VERSION.SDK_INT >= 23 && !KUtility.INSTANCE.isNotificationPolicyAccessGranted(getParentActivity()))
                KUtility.INSTANCE.openDndSetting(getParentActivity());
        }
        else if(preference.compareTo(darkModePreference) == 0)
        {
            // The dialog order light, dark, system default matches the indexes that
            // getDarkModeSummary and applyDarkModeChoice use.
            String[] videoSettingOptions = {getString(R.string.str_light), getString(R.string.str_dark), getString(R.string.str_system_default)};
            AlertDialog.Builder contentDialog = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
            contentDialog.setIcon(0);
            contentDialog.setTitle(getString(R.string.str_dark_mode));
            // A stored -1 checks index 2, so it displays as system default, the same as
            // getDarkModeSummary.
            contentDialog.setSingleChoiceItems(videoSettingOptions, darkModeSetting != -1 ? darkModeSetting : 2, new MultiDialogClickListener(this, 1));
            AlertDialog choiceDialogBox = contentDialog.create();
            UiUtility.showThemeAlertDialog(choiceDialogBox,requireContext(),getString(R.string.str_dark_mode));
            choiceDialogBox.setCanceledOnTouchOutside(true);
            choiceDialogBox.setOnDismissListener(DarkModeDialogDismissListener.INSTANCE);
        }

        return false;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Cache.getNotifRequestSent is static and shared, so the settings fetch goes out only once
        // while that flag stays true, not on every start.
        if(Utility.isNetworkAvailable(getParentActivity()) && !Cache.getNotifRequestSent)
        {
            Cache.getNotifRequestSent = true;
            if (getParentActivity().toolBar != null)
                getParentActivity().toolBar.showProgressLoaderInUI();

            notifSwitchPreference.setEnabled(false);
            updateInAppNotifEnabled();
            // An empty Engage.app_id falls back to Utility.getAppID. The parameter order is device
            // token, app id, then device id.
            String appID = Engage.app_id.equals("") ? Utility.getAppID() : Engage.app_id;
            String[] requestParams = new String[]{Engage.deviceToken, appID, Utility.getDeviceId(getParentActivity().getApplicationContext())};
            // 12.0+ servers get the notification-settings request through RequestUtility. Older
            // servers get a POST transaction queued on TransactionQManager, with the shared
            // response handler as its callback.
            if (supportsNewNotificationApi)
            {
                RequestUtility.getUserNotificationSettingRequest(getParentActivity(), requestParams);
            }
            else
            {
                Transaction transaction1 = new Transaction(1, "POST", Constants.JSON_GET_NOTIFICATION_SETTINGS, Utility.getCookie(), 133, requestParams, Cache.responseHandler, getParentActivity(), null, 1);
                TransactionQManager transactionQManager = TransactionQManager.getInstance();
                transactionQManager.addRoRToQueue(transaction1);
            }
        }
        // The switch is reset from the stored value right away. When the response arrives,
        // cacheModified sets it again from whatever was saved.
        notifSwitchPreference.setChecked(pushNotificationEnabled);
        notifSwitchPreference.visibleWaringString(View.GONE);
        updateImportantMessageWarning();
        notifSwitchPreference.setEnabled(true);
        // updateNotificationPreference runs last, so a system-level block overrides the stored
        // value with warnings. Otherwise it forces the switch checked.
        updateNotificationPreference();
        updateInAppNotifEnabled();
    }

    private NotificationManagerCompat notificationManager;
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Offline changes are ignored. No request is sent and the switch stays enabled.
        if(Utility.isNetworkAvailable(getParentActivity()))
        {
            if (getParentActivity().toolBar != null)
                getParentActivity().toolBar.showProgressLoaderInUI();

            // The request sends the stored "push_notification_pref" value rather than isChecked.
            // The switch is then disabled until cacheModified re-enables it.
            boolean pushNotification_pref = preferences.getBoolean("push_notification_pref", true);

            RequestUtility.sendUpdateNotificationRequest(getParentActivity().getApplicationContext(),
                    getParentActivity(), pushNotification_pref, Cache.responseHandler);

            notifSwitchPreference.setEnabled(false);

            updateInAppNotifEnabled();
        }
    }

    /**
     * The cast result is cached on first use. Before the fragment is attached, getActivity returns
     * null and so does this method.
     */
    final Preferences getParentActivity()
    {
        if(activity == null){
            activity = (Preferences) getActivity();
        }
        return activity;
    }

    /**
     * Only exactly 0 and 1 give light and dark. For example, 2 or -1 both return the system
     * default string.
     */
    private String getDarkModeSummary()
    {
        int summary;
        if(darkModeSetting == 0) summary = R.string.str_light;
        else if(darkModeSetting == 1) summary = R.string.str_dark;
        else summary = R.string.str_system_default;
        return getString(summary);
    }

    /**
     * Returns a string resource id, not text, and treats any unexpected index as "never". For
     * example, with mobile info 2 gives never, and without it 1 gives never.
     */
    final int getAutoPlayVideoSummary(int videoSetting)
    {
        int summary;
        if (hasNetworkInfo)
        {
            if(videoSetting == 0)
                summary = R.string.str_always;
            else if(videoSetting == 1)
                summary = R.string.str_only_on_wifi;
            else
                summary = R.string.never;
        }
        else
        {
            if(videoSetting == 0)
                summary = R.string.str_only_on_wifi;
            else
                summary = R.string.never;
        }
        return summary;
    }

    /**
     * Needs an exact case-insensitive match, unlike the prefix checks in the click handler. Any
     * unmatched code, including a regional variant, shows English.
     */
    private int getLanguageSummary(String selectedLanguageCode)
    {
        int summary;
        if(selectedLanguageCode.equalsIgnoreCase(Constants.LANGUAGE_DUTCH))
            summary = R.string.str_dutch;
        else if(selectedLanguageCode.equalsIgnoreCase(Constants.LANGUAGE_GERMAN))
            summary = R.string.str_german;
        else if(selectedLanguageCode.equalsIgnoreCase(Constants.LANGUAGE_FRENCH))
            summary = R.string.str_french;
        else if(selectedLanguageCode.equalsIgnoreCase(Constants.LANGUAGE_SPANISH))
            summary = R.string.str_spanish;
        else if(selectedLanguageCode.equalsIgnoreCase(Constants.LANGUAGE_CHINESE))
            summary = R.string.str_chinese;
        else if(selectedLanguageCode.equalsIgnoreCase(Constants.LANGUAGE_CHINESE_SIMPLIFIED))
            summary = R.string.str_chinese_simplified;
        else
            summary = R.string.str_english;
        return summary;
    }

    /**
     * Sets the shared icon and hides the checkbox's view. The checkbox stays in its category until
     * removed.
     */
    private void setIconAndHide(IconCheckBoxPreference checkboxPreference)
    {
        checkboxPreference.setIcon(ContextCompat.getDrawable(getParentActivity(),R.drawable.ack_small));

        checkboxPreference.setVisibility(View.GONE);
    }

    /**
     * This only ever hides the important-message warning, and only when important messages can be
     * sent. Showing it is left to updateNotificationPreference.
     */
    private void updateImportantMessageWarning()
    {
        if(Engage.canSendImportantMessage)
        {
            notifSwitchPreference.visibleImportantMessageWaringString(View.GONE);
        }
    }

    /**
     * When system notifications are blocked, both warnings are shown and the switch gets this
     * fragment as its click listener, which leads to the system settings screen. When they are
     * allowed, the switch is forced checked and enabled with warnings hidden.
     */
    private void updateNotificationPreference()
    {
        if(!notificationManager.areNotificationsEnabled())
        {
            notifSwitchPreference.visibleWaringString(View.VISIBLE);
            if(Engage.canSendImportantMessage)
            {
                notifSwitchPreference.visibleImportantMessageWaringString(View.VISIBLE);
            }
            notifSwitchPreference.setOnPreferenceClickListener(selfReference.get());
        }
        else
        {
            notifSwitchPreference.setChecked(true);
            notifSwitchPreference.visibleWaringString(View.GONE);
            notifSwitchPreference.setEnabled(true);
            updateImportantMessageWarning();
        }
    }

    /**
     * The in-app notification row is usable only while the system allows this app's notifications.
     */
    private void updateInAppNotifEnabled()
    {
        inAppNotifPreference.setEnabled(notificationManager.areNotificationsEnabled());
    }
    /**
     * Refreshes passcodeLock from the store as well as the title. The title shows touch ID and PIN
     * only when EngageApp.hasFingerPrintHardwareSupport is exactly 1.
     */
    private void updatePasscodeTitle()
    {
        SharedPreferences prefs = getParentActivity().getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
        boolean isPassCodeRequired = prefs.getBoolean("pin_required", false);
        passcodeLock = preferences.getBoolean("passcode_lock", false);

        passcodePreference.setTitle(EngageApp.hasFingerPrintHardwareSupport != 1 ? R.string.str_pin : R.string.touch_id_and_pin_str);
    }

    /**
     * Handles server responses. A string error_code of "200" with no "error" key counts as
     * success: request type 425 applies the returned locale and restarts, and any other type saves
     * the returned notification settings. A "200" with an error only dismisses the progress dialog
     * for 425 or toasts the server's error text otherwise, and any other code toasts the
     * malformed-URL message. Every non-null response then refreshes the switch. The method always
     * returns null.
     */
    public MResponse cacheModified(MTransaction mTransaction) {
        Log.i(TAG,"GET Settings Response "+mTransaction.mResponse.response);
        if(mTransaction.mResponse.response != null) {


            if (mTransaction.mResponse.response.containsKey("error_code")) {
                // The code is compared with the string "200", so only a string value with that
                // text counts as success.
                if (mTransaction.mResponse.response.get("error_code").equals("200")) {
                    if (!mTransaction.mResponse.response.containsKey("error")) {
                        // Request type 425 is the locale change
                        if(mTransaction.requestType == 425){
                            if(selfReference != null && selfReference.get() != null) {
                                Utility.setApplicationLocale(getParentActivity());
                                // extraInfo on the transaction carries the locale code that was
                                // requested, which becomes both the summary and the new
                                // languageCode.
                                String languageCode = (String) mTransaction.extraInfo;
                                languageChangePreference.setSummary(getLanguageSummary(languageCode));
                                this.languageCode = languageCode;
                                if (this.activity !=null) {

                                    ProgressDialogHandler.dismiss(getParentActivity(), progressDialogKey);
                                    Intent i = this.activity.getPackageManager().getLaunchIntentForPackage(this.activity.getPackageName());
                                    if (i != null) {
                                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        this.activity.startActivity(i);
                                    }
                                    this.activity.finish();
                                    // After the relaunch is started and the activity finished, the
                                    // process exits, so the restart loads the new locale from
                                    // scratch and the refresh code after this branch does not run.
                                    Runtime.getRuntime().exit(0);
                                }
                            }
                        } else {
                            // The data map is cast unchecked. A missing "data" entry skips the
                            // save.
                            HashMap<String, Object> messageInfo = (HashMap<String, Object>) mTransaction.mResponse.response.get("data");
                            if (messageInfo != null) {
                                SharedPreferences.Editor editor = preferences.edit();
                                // If saving throws, the exception is printed and the editor is
                                // never applied, so none of the partial changes are stored.
                                try {
                                    Utility.saveNotificationSettingsPrefsFromResponse(messageInfo, preferences, editor, getParentActivity());
                                    editor.apply();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {

                        if( mTransaction.requestType == 425){
                            if(selfReference != null && selfReference.get() != null) {
                                if (this.activity != null)
                                    ProgressDialogHandler.dismiss(this.activity, progressDialogKey);
                            }
                        } else {
                            final String error_string = mTransaction.mResponse.errorString;
                            if (error_string != null && error_string.trim().length() > 0)
                                uiHandler.post(new Runnable() {
                                    public void run() {
                                        if (error_string.trim().length() > 0){
                                            MAToast.makeText(getParentActivity(), error_string, 1);
                                        }
                                    }
                                });
                        }
                    }
                } else {
                    final String error_string = resources.getString(R.string.EXP_MALFORMED_URL);
                    if (error_string.trim().length() > 0)
                        uiHandler.post(new Runnable() {
                            public void run() {
                                if (error_string.trim().length() > 0){
                                    MAToast.makeText(getParentActivity(), error_string, 1);
                                }
                            }
                        });
                }
            }

            // This refresh runs for every non-null response, including error ones, so the loader
            // is hidden and the switch re-enabled either way.
            if (getParentActivity().toolBar != null)
                getParentActivity().toolBar.hideProgressLoaderInUI();
            // The push state is reloaded from the store, since
            // saveNotificationSettingsPrefsFromResponse may have just rewritten it.
            pushNotificationEnabled = preferences.getBoolean("push_notification_pref", true);
            if (notifSwitchPreference != null) {
                notifSwitchPreference.setChecked(pushNotificationEnabled);
                notifSwitchPreference.setEnabled(true);
                notifSwitchPreference.visibleWaringString(View.GONE);
                updateImportantMessageWarning();
            }
            updateNotificationPreference();
            updateInAppNotifEnabled();
        }
        return null;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public Fragment getCallbackFragment() {
        return this;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request codes match the launches in this class. 200 comes from the passcode screen, 500
        // from the system settings opened after a 400 result, 102 from notification settings and
        // 1003 from change password.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case 500:
                // The touch ID flag is written with commit, so it is on disk before the toast
                // shows. The toast text follows whether touch ID permission is present.
                if (!Utility.checkForTouchIDPermission(activity)) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("isTouchIDSet", false);
                    editor.commit();
                    MAToast.makeText(activity, getString(R.string.str_pin_set), 1);
                } else {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("isTouchIDSet", true);
                    editor.commit();
                    MAToast.makeText(activity, getString(R.string.str_touch_id_pin_set), 1);
                }
                break;

            case 200:
                // Result codes 200, 100 and 400 all turn the lock on, mark the local PIN as set
                // and store pin_value as Constants.ALWAYS. Only 200 and 400 also set
                // isActivityPerformed.
                if (resultCode == 200) {
                    passcodeLock = true;
                    updatePasscodeTitle();
                    preferences.edit().putBoolean("isLocalPINSet", true).apply();
                    getParentActivity().getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE).edit().putString("pin_value", Constants.ALWAYS).commit();
                    activity.isActivityPerformed = true;
                    if (!Utility.getTouchIDValue(activity))
                        MAToast.makeText(activity, getString(R.string.str_pin_set), 1);
                    else
                        MAToast.makeText(activity, getString(R.string.str_touch_id_pin_set), 1);
                } else if (resultCode == 100)
                {
                    passcodeLock = true;
                    updatePasscodeTitle();
                    preferences.edit().putBoolean("isLocalPINSet", true).apply();
                    getParentActivity().getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE).edit().putString("pin_value", Constants.ALWAYS).commit();
                    if (!Utility.getTouchIDValue(activity))
                    {
                        MAToast.makeText(activity, getString(R.string.str_pin_set), 1);
                    } else
                    {
                        MAToast.makeText(activity, getString(R.string.str_touch_id_pin_set), 1);
                    }
                } else if (resultCode == 400)
                {
                    passcodeLock = true;
                    updatePasscodeTitle();
                    preferences.edit().putBoolean("isLocalPINSet", true).apply();
                    getParentActivity().getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE).edit().putString("pin_value", Constants.ALWAYS).commit();
                    activity.isActivityPerformed = true;
                    // For result 400 the system settings screen opens next, and its return is
                    // handled under request 500.
                    startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 500);
                }
                break;
            case 400:
                if (resultCode == -1) {
                    passcodeLock = false;
                    throw new NullPointerException();
                }
                break;
            case 102:
                // On return from the in-app notification screen, the push setting is re-read and
                // the switch and rows are refreshed the same way as in cacheModified.
                pushNotificationEnabled = preferences.getBoolean("push_notification_pref", true);

                if(notifSwitchPreference != null)
                {
                    notifSwitchPreference.setChecked(pushNotificationEnabled);
                    notifSwitchPreference.visibleWaringString(View.GONE);
                    updateImportantMessageWarning();
                    notifSwitchPreference.setEnabled(true);
                }

                updateNotificationPreference();
                updateInAppNotifEnabled();
                break;
            case 1003:
                // Only result 1020 logs out. Failures during logout are printed, not rethrown.
                if(resultCode == 1020){
                    try {
                        Utility.logOutPulse(getParentActivity().getApplicationContext());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                break;

        }


    }

    @Override
    public void onClick(View view)
    {
        // The yes and no buttons come from the clear-files dialog created with this fragment as
        // target. Both close the dialog first.
        if (view.getId() == R.id.signout_yes_btn_id)
        {
            clearFilesDialog.cancel();
            // Without storage permission the files are left alone and permission is requested
            // instead.
            if(PermissionUtil.checkStoragePermission(getParentActivity())) {
                try {
                    // The cached documents folder under the app files directory is deleted and
                    // recreated empty, and then the vault folder is deleted. Any exception stops
                    // the remaining steps and is only printed.
                    Utility.deleteFolder(
                            new File(
                                    requireContext().getFilesDir() + resources.getString(R.string.sdcard_docs_path)
                            )
                    );
                    Utility.createDirectory(
                            requireContext().getFilesDir() + resources.getString(R.string.sdcard_docs_path)
                    );
                    KUtility.INSTANCE.deleteVaultFolder(requireContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else
                PermissionUtil.askStorageStatePermission(getParentActivity());
        }
        else if(view.getId() == R.id.signout_no_btn_id)
        {
            clearFilesDialog.cancel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Checked states are copied back and persisted on every pause. Vibrate is read here but is
        // stored only by onPreferenceChange.
        inAppToasterEnabled = inAppToasterCheckbox.isChecked();
        vibrateEnabled = vibrateCheckbox.isChecked();
        playSoundEnabled = playSoundCheckbox.isChecked();
        cacheViewedFiles = cacheFilesCheckbox.isChecked();
        cacheViewedWikis = cacheWikisCheckbox.isChecked();
        // passcodeLock is re-read from the store and written back unchanged, so this pause never
        // alters the lock.
        passcodeLock = preferences.getBoolean("passcode_lock", false);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("notify_in_app_toaster", inAppToasterEnabled);
        editor.putBoolean("notify_play_sound", playSoundEnabled);
        editor.putBoolean("cache_viewed_files", cacheViewedFiles);
        editor.putBoolean("cache_viewed_wikis", cacheViewedWikis);
        editor.putBoolean("passcode_lock", passcodeLock);

        editor.apply();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        // Each handled checkbox writes its own key. Any change also sets
        // "isManualPreferenceChange", and returning true lets the checkbox take the new value.
        SharedPreferences.Editor editor = preferences.edit();
        if(preference.compareTo(inAppToasterCheckbox) == 0)
        {
            editor.putBoolean("notify_in_app_toaster", (boolean) newValue);
            editor.apply();
        }
        else if(preference.compareTo(vibrateCheckbox) == 0)
        {
            editor.putBoolean("notify_vibrate", (boolean) newValue);
            editor.apply();
            // Turning vibrate or sound on gives an immediate preview on the device.
            if ((boolean) newValue)	Utility.vibrateDevice(getParentActivity());
        }
        else if(preference.compareTo(playSoundCheckbox) == 0)
        {
            editor.putBoolean("notify_play_sound", (boolean) newValue);
            editor.apply();
            if ((boolean) newValue)	Utility.playMedia(getParentActivity(), false);
        }
        else if(preference.compareTo(hyperRealTimePreference) == 0)
        {
            editor.putBoolean("hyper_real_time", (boolean) newValue);
            editor.apply();
        }
        else if(preference.compareTo(openInBrowserCheckbox) == 0)
        {
            editor.putBoolean("open_in_app_browser", (boolean) newValue);
            editor.apply();
        }
        editor.putBoolean("isManualPreferenceChange", true);
        editor.apply();
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // granted ends up reflecting the last permission checked. For example, for [A granted, B
        // needing rationale] it is false, and for [A needing rationale, B granted] it is true. A
        // permission that is refused without rationale opens the settings dialog and stops the
        // loop. An empty array leaves it false.
        boolean granted = false;
        switch (requestCode)
        {
            case 1000:
                for (int i = 0; i < permissions.length; i++) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                        granted = false;
                    } else {
                        if (ContextCompat.checkSelfPermission(activity, permissions[i]) == PackageManager.PERMISSION_GRANTED)
                        {
                            granted = true;
                        } else {
                            PermissionUtil.showPermissionDialogSetting(activity, permissions[i], false);
                            granted = false;
                            break;
                        }
                    }
                }
                break;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On success the feedback report is sent here, continuing the report-problem click that
        // lacked permission.
        if(granted)
        {
            getParentActivity().isActivityPerformed = true;
            Utility.sendFeedback(getParentActivity(), Utility.getUserEmailID(getParentActivity()),Utility.getServerUrl(getParentActivity()), Utility.getUserRole(getParentActivity()), Utility.getCurrentChannel(getParentActivity()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume refreshes state that other screens or system settings may have changed: the
        // passcode lock and title, the push setting, home icon visibility and DND access.
        updatePasscodeTitle();
        pushNotificationEnabled = preferences.getBoolean("push_notification_pref", true);
        homeIconPreference.setVisible(selectedApp != null && !selectedApp.isEmpty() && !preferences.getBoolean("IS_HOME_ICON_SET", false));
        updateDndSummary();
    }


    @Override
    public void onStop()
    {
        Log.d(TAG, "onStop");
        super.onStop();
    }
    /**
     * The summary shows allowed or disallowed from the current DND policy access. Below API 23 the
     * row was removed and nothing is updated.
     */
    void updateDndSummary()
    {
        if (Build.VERSION.SDK_INT >= 23)
            this.dndPreference.setSummary(KUtility.INSTANCE.isNotificationPolicyAccessGranted(getParentActivity()) ? R.string.str_allowed : R.string.str_disallowed);
    }
}
