/*
 * Routes the user at startup, after a background database step finishes, either to the login
 * screen or through password setup, profile setup and the app tour to a configured landing screen.
 * It also holds process-wide static session, permission and format fields. onCreate registers this
 * activity as the IBackgroundDBProcess listener. onBackgroundDBProcessCompleted posts message 2 to
 * mHandler, and handleUI then calls showDashboard or showLoginScreen. Each step starts a child
 * activity with request code 1, 6 or 7, and onActivityResult chains them, finishing this activity
 * on a cancel or a 1020 result. The static _instance soft reference is shared by these steps and
 * is set in onCreate and cleared in onDestroy.
 */
package com.ms.engage;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.breceiver.NetworkStateReceiver;
import com.ms.engage.callback.IBackgroundDBProcess;
import com.ms.engage.communication.PushService;
import com.ms.engage.model.CustomStatusModel;
import com.ms.engage.profileImageDownloader.ImageProcessor;
import com.ms.engage.tour.AppIntroAnimation;
import com.ms.engage.tour.PrefsManager;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.CompanyInfoActivity;
import com.ms.engage.ui.DashboardWebView;
import com.ms.engage.ui.LoginView;
import com.ms.engage.ui.MAChangePhotoScreen;
import com.ms.engage.ui.SetPasswordScreen;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.menudrawer.MenuDrawer;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

/**
 * The activity itself only routes and keeps state; every screen it reaches is a separate activity
 * started for a result.
 */
public class Engage extends BaseActivity implements IBackgroundDBProcess {

	public static String password;
	public static String loginId;
	public static EngageUser myUser;
	public static String domain;
	public static String myName;
	public static String myMentionName;
	public static String myFullName;
	public static String myCustomStatus;
	public static CustomStatusModel customStatusModel;
	public static String felixId;
	/**
	 * Starts empty; appStateCleanUp also blanks the stored "session_id" preference.
	 */
	public static String sessionId = "";
	public static ArrayList<Feed> myWallFeeds = new ArrayList<>();
	public static boolean userChanged = true;
	/**
	 * Replaced on every showLandingScreen call with the intent that was last started for the
	 * landing page.
	 */
	public static Intent landingIntent = null;
	public static boolean isDemo;
	public static boolean isGuestUser = false;
	public static String deviceToken = "";
	public static String app_id = "com.ms.engage";
	public static boolean isAdmin = false;
	public static boolean isDomainLDAPDisabled = false;
	public static String inviteOtherEmployeesAccess = "";
	public static boolean isInviteAllowedToOtherContacts = false;
	public static boolean isAckSettingsEnable = false;
	public static boolean isDomainUpgrade = false;
	public static boolean isGIFEnabled = true;
	public static int autoLoginCounter;
	public static boolean isOfficeLocation = false;

	public static boolean canExternalShare = false;
	public static boolean canSendImportantMessage = true;
	public static boolean canSendSpecialMessage = true;

	public static boolean canCreateSecretProject = true;
	public static boolean canCreateSecretGroup = true;
	public static boolean canCreatePublicEvent = true;
	public static boolean canCreatePrivateEvent = true;

	/**
	 * The date and time fields are pattern strings whose defaults apply until other code assigns
	 * them.
	 */
	public static String dateFormat = "EEE MMM dd, yyyy";
	public static String timeFormat = "h:mm a";
	public static String pollTimeFormat = "h:mm a";
	public static String orignalDateFormat = "YYYY/MM/DD";
	public static String orignalTimeFormat = "hh:mm A";
	public static String storageLocation = "";
	public static String commentsOrder = "NTO";
	public static String timeZone = "NA";
	public static boolean emailProfileSubfieldEnabled = true;
	public static boolean canInviteOONUsersToEvent = false;

	public static boolean isFirstTimeLogin = false;
	public static boolean isAlreadyLoggedin = false;
	public static boolean isIntranetAdmin = false;

	public static String teamChatSettings = "U";
	public static boolean autoDestruct = false;
	public static String privateChatSettings = "U";
	public static int alreadyLoggedInWithBox = -1;
	public static boolean canCreateHashTags = false;
	public static boolean canApplySuperHashTags = false;
	public static boolean canCreateHashTagFromCompose = false;

	public static String teamCreationSettings = Constants.ANY_DOMAIN_USER;

	public static boolean isFeedTeamFilterEnable=false;

	public static String url;
	public static String loginUrl;
	public static String completeUrl;
	public static String pushUrl;
	public static String unsecurePushUrl;
	public static String securePushUrl;
	public static int pushPort;
	public static int unsecurePushPort;
	public static int securePushPort;
	/**
	 * Soft, so the referent can be collected and get() may return null; checkActivityInstance
	 * rebuilds it when that happens.
	 */
	public static SoftReference<Engage> _instance;

	/**
	 * Created and registered on the first onStart only, and unregistered in onDestroy when it
	 * exists.
	 */
	NetworkStateReceiver networkStateReceiver;

	/**
	 * Request code for the profile-photo step, chosen to differ from 1 (login, password, landing)
	 * and 6 (tour).
	 */
	public final int SET_UP_PROFILE = 7;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("Engage", "onActivityResult resultCode :: " + resultCode + "  requestCode :: " + requestCode);
		switch (requestCode) {
			// Landing, login or set-password screen returned
			case 1:
				// Before closing, the feeds listener is dropped and the exit
				// flag is reset, so the next onCreate does not finish at once.
				if (resultCode == RESULT_CANCELED || resultCode == 1020) {
					unRegisterBackgroundDBProcess();
					Cache.feedsListner = null;
					Cache.exitFromApp = false;
					finish();
				}
				break;
			// App tour returned
			case 6:
				// Both outcomes of the tour lead on to the landing screen, so leaving the tour
				// early does not stall startup.
				if (resultCode == RESULT_CANCELED || resultCode == RESULT_OK) {
					showLandingScreen();
				}
				break;
			case SET_UP_PROFILE:
				// The tour is offered only when it has never started and only in
				// the "com.ms.engage" package. Other packages go straight to the landing screen.
				if (resultCode == RESULT_OK) {
					PrefsManager prefsManager = new PrefsManager(this, "app_tour");
					// Any status other than SEQUENCE_NEVER_STARTED counts as shown, so a tour that
					// was started and then left is not offered again.
					boolean isTourShown = (prefsManager.getSequenceStatus() != Constants.SEQUENCE_NEVER_STARTED);
					if (!isTourShown) {
						if (getPackageName().equals("com.ms.engage")) {
							Intent tourIntent = new Intent(this, AppIntroAnimation.class);
							tourIntent.putExtra("from_login", true);
							// Set before each child activity is started, as in the other routes.
							isActivityPerformed = true;
							startActivityForResult(tourIntent, 6);
						} else {
							showLandingScreen();
						}
					} else {
						showLandingScreen();
					}
				} else if (resultCode == RESULT_CANCELED || resultCode == 1020) {
					unRegisterBackgroundDBProcess();
					Cache.feedsListner = null;
					Cache.exitFromApp = false;
					finish();
				}
				break;
		}
	}

	/**
	 * Picks the landing activity from the stored "domain_landing_page" type, compared
	 * case-insensitively: "I" opens CompanyInfoActivity, "O" a web dashboard, "D" the last
	 * selected screen, and anything else defers to Utility.getLandingPageIntent. With no stored
	 * type the default "D" applies.
	 */
	private void showLandingScreen() {
		SharedPreferences pref = PulsePreferencesUtility.INSTANCE.get(this);
		int landingPageIndex = -1;
		landingPageIndex = pref.getInt("landing_page_index",
                Constants.DEFAULT_MODEL_POSITION);
		String landingPageType = pref.getString("domain_landing_page",
                "D");
		MenuDrawer.setSelectedIndex(landingPageIndex);

		if (landingPageType
                .equalsIgnoreCase("I")) {
			landingIntent = new Intent(Engage.getInstance(),
					CompanyInfoActivity.class);
			landingIntent.putExtra("from_side_navigation", true);
		} else {
			if (landingPageType
                    .equalsIgnoreCase("O")) {
				landingIntent = new Intent(Engage.getInstance(),
						DashboardWebView.class);
				landingIntent.putExtra("from_side_navigation", true);
				String shourtcutUrl = "https://"
						+ Utility.getDomainUrl(Engage.getInstance())
						+ "/mobile/pages/dashboard";

				if (Cache.shourtcutUrlMap.containsKey("HOME_URL")) {
					shourtcutUrl = Cache.shourtcutUrlMap.get("HOME_URL");
				}
				landingIntent.putExtra("url", shourtcutUrl);
				landingIntent.putExtra("headertitle",
						ConfigurationCache.DashboardLabel);
			} else {
				if (landingPageType
                        .equalsIgnoreCase("D")) {
					Class<?> cls = Utility.getLastSelectedClass();
					landingIntent = new Intent(Engage.getInstance(), cls);
					landingIntent.putExtra("FromLogin", true);
					landingIntent.putExtra("fromFilter", true);
					landingIntent.putExtra("showAppListDialog", false);
				} else
					landingIntent = Utility
							.getLandingPageIntent(Engage.getInstance());
			}
		}

		// The stored index both selects the drawer item and is saved as the active screen
		// position, so the two agree.
		Utility.setActiveScreenPosition(getApplicationContext(),
				landingPageIndex);
		landingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Started with request code 1, so a cancel or 1020 result from the landing page finishes
		// this activity too.
		startActivityForResult(landingIntent, 1);
	}

	/**
	 * Returns null before onCreate, after onDestroy, or once the soft referent has been collected.
	 */
	public static Engage getInstance() {
		if(_instance != null){
			return _instance.get();
		}
		return null;

	}

	/**
	 * Marks the user as logged out by writing "last_logged_in" true, which onCreate and
	 * onBackgroundDBProcessCompleted read, and blanks the stored session, felix id and name.
	 * commit writes synchronously, so the values are saved before this returns.
	 */
	public void appStateCleanUp() {
		Log.d("Engage", "appStateCleanUp() ");
		Context context = BaseActivity.baseIntsance.get();
		SharedPreferences.Editor editor = PulsePreferencesUtility.INSTANCE
				.get(context).edit();

		editor.putBoolean("last_logged_in", true);
		editor.putString("session_id", "");
		editor.putString("felix_id", "");
		editor.putString("my_name", "");
		editor.putBoolean("skip_dialog", false);

		editor.commit();
	}

	/**
	 * Called before routing because showDashboard and showLoginScreen dereference _instance.get()
	 * when building their intents.
	 */
	protected void checkActivityInstance (){
		if(_instance == null || _instance.get() == null){
			_instance = new SoftReference<>(this);
		}
	}

	@Override
	public void handleUI(Message msg) {
		switch (msg.what) {
			case 2:
				int messageId = msg.arg1;
				if (messageId == -198) {
					checkActivityInstance();
					showDashboard();
				} else if (messageId == -199) {
					checkActivityInstance();
					showLoginScreen(true);
				} else if (messageId == -206) {
					super.handleUI(msg);
				}
				break;
		}
	}

	@Override
	public void onBackgroundDBProcessCompleted() {
		Log.d("Engage", "onBackgroundDBProcessCompleted() - begin ");
		boolean isLoggedOut = false;

		SharedPreferences pref = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get());

		// Defaults to true, so when the key is absent the user is treated as logged out and sent
		// to login.
		isLoggedOut = pref.getBoolean("last_logged_in", true);

		Log.e("Engage", "onBackgroundDBProcessCompleted() - begin logout " + isLoggedOut);

		Message msg;

		// -198 opens the dashboard, -199 the login screen
		if (!isLoggedOut) {
			msg = mHandler.obtainMessage(2,
					-198,
					-198);
		} else {
			msg = mHandler.obtainMessage(2,
					-199, -199);
		}


		// Routing happens later, when the handler delivers this message to handleUI, not inside
		// this callback.
		mHandler.sendMessage(msg);

		Log.d("Engage", "onBackgroundDBProcessCompleted() - end ");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Utility.setApplicationLocale(getBaseContext());

		FirebaseApp.initializeApp(this);

		Log.d("Engage", "onCreate() - BEGIN");

        _instance = new SoftReference<>(this);

		SharedPreferences pref = PulsePreferencesUtility.INSTANCE
				.get(baseIntsance.get());
		boolean isLoggedOut = pref.getBoolean("last_logged_in", true);

		// An exit flag left set makes this launch close at once; the flag is reset first so the
		// next launch proceeds, and no layout or listener is set up.
		if (Cache.exitFromApp) {
			Cache.exitFromApp = false;
			finish();
			return;
		}
		setContentView(R.layout.splash_screen_view);

		showSplash();
		app_id = Utility.getAppID();

		// Registers for onBackgroundDBProcessCompleted; the listener is dropped in onDestroy and
		// on the exit paths of onActivityResult.
		registerBackgroundDBProcess(_instance.get());
		Log.d("Engage", "PushService.isRunning " + PushService.isRunning);
		// Records the runtime's free heap at startup in the cache.
		Cache.memAvailable = Runtime.getRuntime().freeMemory();

		isBottomNavigationOn = getResources().getBoolean(R.bool.isBottomNavigation);

		Log.d("Engage", "onCreate() - END");

	}

	protected void showSplash() {
	}// showSplash()

	@Override
	protected void onDestroy() {
		Log.d("Engage", "Engage :: onDestroy() : START");
		super.onDestroy();
		unRegisterBackgroundDBProcess();
		Cache.imageProcessor.clear();

		if (networkStateReceiver != null) {
			unregisterReceiver(networkStateReceiver);
		}
		_instance = null;
		Log.d("Engage", "Engage :: onDestroy() : END");

	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.d("Engage",
				"*********************MEMORY IS LOW*********************** ");

	}

	@Override
	protected void onPause() {
		Log.d("Engage", "onPause() - begin");
		super.onPause();
		Log.d("Engage", "onPause() - end");

	} // onPause()

	@Override
	protected void onResume() {
		Log.d("Engage", "onResume() - begin");
		super.onResume();

		Log.d("Engage", "onResume() - end");

	} // onResume()

	@Override
	public void onServiceStartCompleted() {
		Log.d("Engage", "onServiceStartCompleted() - begin ");
		registerBackgroundDBProcess(this);
		super.onServiceStartCompleted();
		if (Cache.imageProcessor != null) {
			Cache.imageProcessor.clear();
			Cache.imageProcessor = new ImageProcessor();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d("Engage", "onStart() - begin");
		Log.d("Engage", "Cache.isDataAvailable()" + Cache.isDataAvailable());
		if (PushService.isRunning) {
			if (!Cache.isDataAvailable()) {
				Context context = BaseActivity.baseIntsance.get();
				SharedPreferences pref = PulsePreferencesUtility.INSTANCE
						.get(context);

				this.restoreAndRefresh(pref);
			} else {
				this.cleanDB();
			}
		}
		// Registered once, on the first onStart. It is unregistered in onDestroy.
		if (networkStateReceiver == null) {
			IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
			networkStateReceiver = new NetworkStateReceiver();
			registerReceiver(networkStateReceiver, filter);
		}

		// Tags crash reports with the stored felix id as user id and the domain as a custom key;
		// this is skipped once _instance is null.
		final FirebaseCrashlytics instance = FirebaseCrashlytics.getInstance();
		if (instance != null && _instance != null) {
			String felixId = Utility.getFelixID(_instance.get());
			instance.setUserId(felixId);
			String domain = Utility.getDomainUrl(_instance.get());
			instance.setCustomKey("domain", domain);
		}

		Log.d("Engage", "onStart() - end");

	} // onStart()

	@Override
	protected void onStop() {
		Log.d("Engage", "onStop() - begin");
		super.onStop();
		Log.d("Engage", "onStop() - end");
	} // onStop()

	/**
	 * Stops the background job, settles isActivityPerformed, starts auto refresh and then routes:
	 * a first login or MFA goes to SetPasswordScreen, a user not yet logged in goes to profile
	 * setup, and all others go to the landing screen.
	 */
	public void showDashboard() {
		Log.d("Engage", "showDashboard() begin");
		updateBackgroundJobFlag();

		final Intent intent = this.getIntent();
		if (intent != null) {
			final Bundle extras = intent.getExtras();
			if (extras != null) {
				boolean isMinimized = extras.getBoolean("isMinimized");
				isActivityPerformed = !isMinimized;
			}
		}
		Context context = BaseActivity.baseIntsance.get();
		SharedPreferences pref = PulsePreferencesUtility.INSTANCE
				.get(context);
		SharedPreferences prefs = SettingPreferencesUtility.INSTANCE
				.get(context);
		boolean pin_required = pref.getBoolean("pin_required", false);
		String valuePref = prefs.getString("passcode_lock_string", "");
		// After this and the next block, isActivityPerformed is false only when "pin_required" is
		// true and no passcode string is stored; for example pin_required false gives true
		// whatever the passcode.
		if (pin_required) {
			isActivityPerformed = !valuePref.isEmpty();
		} else {
			isActivityPerformed = true;
		}

		if (!valuePref.isEmpty()) {
			isActivityPerformed = true;
			Utility.setIsPasscodeScreenShown(false, getApplicationContext());
		}
		startAutoRefresh();
		isFirstTimeLogin = pref.getBoolean("first_login", false);
		isAlreadyLoggedin = pref.getBoolean("user_already_logged_in", false);

		final PrefsManager prefsManager = new PrefsManager(
				Engage._instance.get(), "app_tour");
		// Computed here but not read in this method; the tour check that takes effect is the one
		// in onActivityResult.
		boolean isAppTourShown = (prefsManager.getSequenceStatus() != Constants.SEQUENCE_NEVER_STARTED);
		final KUtility kUtility = KUtility.INSTANCE;
		boolean isMFAEnable = kUtility.isMfaEnable(Engage._instance.get());
		if (isFirstTimeLogin || isMFAEnable) {
			Intent setPasswordIntent = new Intent(_instance.get(), SetPasswordScreen.class);
			isActivityPerformed = true;
			if (isMFAEnable) {
				// With MFA, CLEAR_TOP and SINGLE_TOP are added so an existing SetPasswordScreen on
				// the stack is reused rather than stacked again.
				setPasswordIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			}
			startActivityForResult(setPasswordIntent, 1);
		} else {
			if (!isAlreadyLoggedin) {
				Intent setUpProfileIntent = new Intent(_instance.get(),
						MAChangePhotoScreen.class);
				isActivityPerformed = true;
				startActivityForResult(setUpProfileIntent, SET_UP_PROFILE);
			} else {
				showLandingScreen();
			}
		}

		Log.d("Engage", "showDashboard() end");
	}// showDashboard()

	/**
	 * Request code 1 ties the login screen's cancel or 1020 result to finishing this activity.
	 */
	protected void showLoginScreen(boolean autologin) {
		updateBackgroundJobFlag();

		isActivityPerformed = true;

		Log.d("Engage", "showLoginScreen() : isAutoLogin" + autologin);
		Intent intent = new Intent(_instance.get(), LoginView.class);
		intent.putExtra("isAutoLogin", autologin);

		startActivityForResult(intent, 1);
	}// showLoginScreen()

	/**
	 * Stops the push service's background job when the service instance exists; otherwise it only
	 * resets the stored "isBGJobTriggered" flag to false.
	 */
	protected void updateBackgroundJobFlag() {

		if (PushService.getPushService() != null) {
			PushService.getPushService().stopBackgroundJob();
		} else {

			Context context = BaseActivity.baseIntsance.get();
			PulsePreferencesUtility.INSTANCE
					.get(context)
					.edit()
					.putBoolean("isBGJobTriggered", false).commit();

		}

	}

}
