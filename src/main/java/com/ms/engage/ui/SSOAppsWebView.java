/*
 * Runs a single sign-on login inside a WebView for one domain. onCreate clears the WebView's
 * history, cache and cookies, then starts WebSetupTask, which waits one second and then loads
 * either the domain's SSO page, the provider-choice flow or a full provider URL. If several
 * providers are cached, a LoginProvider fragment replaces the WebView, and openProviderUrl brings
 * the WebView back with a user agent that fits the provider's key. handleSessionIntent parses the
 * session string the login returns into Engage's static fields, wipes the previous account's local
 * data and sends a login request. Replies reach cacheModified, which posts messages to mHandler;
 * handleUI turns those into dialogs, toasts, progress updates or provider loading, and the static
 * WeakReference to the live instance is shared by these paths.
 */
package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.sqlite.SQLiteDatabase;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.communication.CommunicationManager;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.DelegatedTasksTable;
import com.ms.engage.storage.DownloadedAdvancedDocumentsTable;
import com.ms.engage.storage.ProjectsTable;
import com.ms.engage.storage.TasksTable;
import com.ms.engage.storage.UsersTable;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomErrorDialog;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.menudrawer.MenuDrawer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class SSOAppsWebView extends BaseActivity implements View.OnClickListener, DialogInterface.OnDismissListener, GestureOverlayView.OnGesturePerformedListener {
	String logTag = "SSOAppsWebView";
	WebView webView;
	/**
	 * Set in onCreate and set to null by closeActivity. The static helpers reach the activity
	 * through it, and handleUI checks it for null and liveness before it shows any dialog.
	 */
	private static WeakReference<SSOAppsWebView> activityRef;
	ProgressBar progressBar;
	String domainUrl="";
	ProgressDialog progressDialog;
	SharedPreferences prefs;
	/**
	 * When true, back and header-back finish the screen with result 1111 once the WebView history
	 * runs out, instead of falling through to default handling.
	 */
	boolean landOnSsoView=false;
	private boolean loginSuccess=true;
	boolean fromProviderUrl=false;
	/**
	 * Holds the text of the last generic error dialog; a handler message with arg2 3 shows it
	 * again as a toast.
	 */
	private String lastError="";
	/**
	 * Set when the session intent carries an access error. While it is set, back presses no longer
	 * walk the WebView history. onCreate resets it but onDismiss does not.
	 */
	boolean hasError=false;
	private MAToolBar toolBar;
	/**
	 * True after openProviderUrl loads a provider page and false once showLoginProviderFragment
	 * shows the list, so back can return to the provider choice.
	 */
	boolean providerOpen;
	private String providerKey;
	/**
	 * Loaded from a raw resource in onCreate; onGesturePerformed matches it only against
	 * gestureName.
	 */
	private GestureLibrary gestureLibrary;
	private String gestureName;
	
	/**
	 * Captured in WebSetupTask.onPostExecute before any override, so applyUserAgent can restore it
	 * for any key other than "G". It stays null until that task has run.
	 */
	private String defaultUserAgent;
	
	/*
	 * Handles the session string (felixId:sessionId:domain:expires) returned by the SSO login,
	 * or the access error sent instead of it.
	 */
	static void handleSessionIntent(SSOAppsWebView activity,Intent intent) {
		String emailResults = intent.getStringExtra("User_Session");

		// An Access_Error extra takes priority over the session. A non-empty one posts an error
		// dialog flagged closeScreen, whose dismissal runs onDismiss and restarts the WebView
		// setup. It also sets result 1111 and hasError, but only while activityRef still points to
		// a live activity.
		if(intent.hasExtra("Access_Error")){
			String accessError = intent.getStringExtra("Access_Error");
			if(accessError != null &&accessError.length()>0 && (activityRef != null) && (activityRef.get() != null) && UiUtility.isActivityAlive(activityRef.get())){
				HashMap<String,Object> myMap=new HashMap<String,Object>();
				myMap.put("errorString", accessError);
				myMap.put("isDomainShow", false);
				myMap.put("closeScreen",true);
				Message msg1=activity.mHandler.obtainMessage(1, myMap);
				activity.mHandler.sendMessage(msg1);
				activity.setResult(1111);
				activity.hasError=true;
			}
	
		}else{
			String message = activity.getString(R.string.login_progress_txt);
			// what 2 with arg1 -148 makes handleUI create the non-cancelable progress dialog, or
			// retitle it if one already exists.
			Message msg = activity.mHandler.obtainMessage(2, -148, 1, message);
			activity.mHandler.sendMessage(msg);
			
			
			boolean isPushNotificationEnabled=SettingPreferencesUtility.INSTANCE.get(activityRef.get()).getBoolean("push_notification_pref", true);
			Log.d(activity.logTag, "subscribePush() - isPushNotificationEnabled "+isPushNotificationEnabled );
			Log.d(activity.logTag, "subscribePush() - mPrefs.getString(Constants.C2DM_SENDER_ID) " + activity.prefs.getString("c2dm_id", "YOUR_GCM_SENDER_ID"));
			// The default sender id is non-empty, so this block runs unless an empty id was
			// stored. It clears login_clicked and starts device-token registration.
			if(activity.prefs.getString("c2dm_id", "YOUR_GCM_SENDER_ID").trim().length()>0)
			{
				Editor editor = activity.prefs.edit();
				editor.putBoolean("login_clicked", false);
				editor.commit();

				Utility.registerForDeviceToken(activityRef.get(), "YOUR_GCM_SENDER_ID");
				Log.d(activity.logTag, "subscribePush() :: Email Id ::YOUR_GCM_SENDER_ID");

			}
			
			// felixId:sessionId:domain:expires
			emailResults = emailResults.replaceAll("%2C", ":");
			// Example: "f1%2Cs9%2Cacme.example.com%2CT" becomes "f1:s9:acme.example.com:T" and
			// splits into four parts. Colons in the time stay escaped as %3A, so they add no
			// fields. The string needs at least four parts, or the indexing below throws.
			String[] emailResultsAr = emailResults.split(":");

			Engage.felixId = emailResultsAr[0];
			Engage.sessionId = emailResultsAr[1];
			Engage.url = Utility.sanitaizDomain(emailResultsAr[2]);
			// The time is decoded only after the split: '+' becomes a space and %3A becomes ':'.
			// It is then parsed with its zone into the stored expire_time.
			long expires = TimeUtility.formatDateWithZone(emailResultsAr[3].replaceAll("\\+", " ").replaceAll("\\%3A", ":"));

			Editor editor = activity.prefs.edit();
			editor.putLong("expire_time", expires);
			editor.putBoolean("is_google_login", true);
			editor.commit();
			
			

			Engage.isDemo = false;

			// Example: url "acme.example.com" gives domain "acme" and url "example.com". A url
			// with no dot becomes the domain and also stays as the url.
			Engage.domain = "";
			if (Engage.url != null) {
				if (Engage.url.trim().length() > 0) {
					int endIndex = Engage.url.indexOf(".");
					if (endIndex > -1) {
						Engage.domain = Engage.url.substring(0, endIndex);
						Engage.url = Engage.url.substring(Engage.url.indexOf(".") + 1);
					} else {
						Engage.domain = Engage.url;
					}
					// The deletes and the DocsCache clear run while holding Cache.lock. Any
					// exception is swallowed, and the finally block still closes the database.
					SQLiteDatabase db = null;
					try
					{
						synchronized (Cache.lock)
						{
							DBManager dbManager = new DBManager(activityRef.get());
							db = dbManager.getWritableDatabase();
							UsersTable.deleteRecord(db);
							ProjectsTable.deleteProjects(db);
							TasksTable.deleteRecord(db);
							DelegatedTasksTable.deleteRecord(db);
							DownloadedAdvancedDocumentsTable.deleteDownloadedDocuments(db);
							DocsCache docsCache = DocsCache.getInstance();
							docsCache.clearAll();
						}
					}
					catch(Exception e)
					{
					}
					finally
					{
						if (db!= null) {
							db.close();
							db=null;
						}
					}
					// Only when no device token is stored. Below Android P a legacy REGISTER
					// intent is prepared; from P on, registerForDeviceToken is called instead.
					if(Utility.getDeviceToken(activityRef.get()).trim().isEmpty()) {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
							Intent regIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
							regIntent.setPackage("com.google.android.gsf");
							regIntent.putExtra("app", PendingIntent.getBroadcast(activity.getApplicationContext(), 0, new Intent(), KUtility.INSTANCE.getPendingIntentFlag()));
							
							// If the stored sender id is empty or differs from the expected one,
							// the id is saved, stored credentials are blanked, login_clicked is
							// set and registration starts. The method then returns before
							// sendLoginRequest. When the stored id already matches, control falls
							// through to the login request. The editor from the expiry commit is
							// reused here.
							if (activity.prefs.getString("c2dm_id", "YOUR_GCM_SENDER_ID").trim().length() <= 0) {
								regIntent.putExtra("sender", "YOUR_GCM_SENDER_ID");
								editor.putString("c2dm_id", "YOUR_GCM_SENDER_ID");
								editor.putBoolean("login_clicked", true);
								editor.putString("login_id", "");
								editor.putString("pwd", "");
								editor.commit();
								activity.startService(regIntent);
								return;
							} else if (!"YOUR_GCM_SENDER_ID".equalsIgnoreCase(activity.prefs.getString("c2dm_id", "YOUR_GCM_SENDER_ID"))) {
								String deviceToken = Engage.deviceToken;
								// An existing token is unregistered before the new registration is
								// sent.
								if ((deviceToken != null) && (deviceToken.trim().length() > 0)) {
									Intent unregIntent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
									unregIntent.setPackage("com.google.android.gsf");
									unregIntent.putExtra("app", PendingIntent.getBroadcast(activity, 0, new Intent(), KUtility.INSTANCE.getPendingIntentFlag()));
									activity.startService(unregIntent);
								}
					
								regIntent.putExtra("sender", "YOUR_GCM_SENDER_ID");
								editor.putString("c2dm_id", "YOUR_GCM_SENDER_ID");
								editor.putBoolean("login_clicked", true);
								editor.putString("login_id", "");
								editor.putString("pwd", "");
								editor.commit();
								activity.startService(regIntent);
								Log.d("C2DMReceiver", "--------------------------------YOUR_GCM_SENDER_ID");
								return;
							}
							
						} else {
							Utility.registerForDeviceToken(activityRef.get(), "YOUR_GCM_SENDER_ID");
						}
					}

					// The session is already in Engage's static fields, so blank credentials are
					// passed. cacheModified handles request type 1 with the login-response logic.
					RequestUtility.sendLoginRequest(activityRef.get(), activity.getApplicationContext(), "", "");
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		Log.d(logTag, "onDestroy ");
		// Dismissing the dialog here stops it outliving the activity's window.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(logTag, "onActivityResult() :: START");

		// Request code 10 is the GAppsLoginView started by openGoogleLogin. Its result code and
		// data pass through to this activity's caller and the screen closes. If data is null,
		// setResult is skipped and any earlier result stays.
		if (requestCode == 10) {
			if (data != null) {
				setResult(resultCode, data);
			}
			isActivityPerformed = true;
			finish();
		}
		super.onActivityResult(requestCode,resultCode,data);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned first because the calls below obtain the context through activityRef.
		activityRef = new WeakReference<>(SSOAppsWebView.this);
		setContentView(R.layout.ssologin_webview_layout);

		Utility.setApplicationLocale(getBaseContext());

		webView = (WebView) findViewById(R.id.sso_webview);
		Toolbar headerBar = (Toolbar) findViewById(R.id.headerBar);
		toolBar = new MAToolBar(activityRef.get(), headerBar);
		prefs = PulsePreferencesUtility.INSTANCE.get(activityRef.get());

		// State left by any earlier session is wiped before the page loads; onDismiss repeats the
		// same sequence.
		webView.clearHistory();
		webView.clearFormData();
		webView.clearCache(true);
		clearCookies();
		hasError=false;
		
		progressBar = (ProgressBar) findViewById(R.id.horizontal_progressbar);
		progressBar.setVisibility(View.VISIBLE);

		progressBar.setProgressDrawable(MAThemeUtil.INSTANCE.getProgressDrawable(activityRef.get()));

		Intent intent = getIntent();
		if(intent.getExtras()!=null){
			domainUrl=intent.getExtras().getString("DomainURL","");
			landOnSsoView=intent.getExtras().getBoolean("landOnSSOView",false);
			fromProviderUrl=intent.getExtras().getBoolean("fromProviderUrl",false);
			providerKey=intent.getExtras().getString("providerKey","");
		}
		if (landOnSsoView) {
			updateHeaderBar(null);
		} else {
			toolBar.setActivityName(getString(R.string.sign_in_sso), activityRef.get(), true);
		}
		
		isActivityPerformed = true;		
		// The thread-pool executor keeps the one-second wait from queueing behind other AsyncTasks
		// on the default serial executor.
		new WebSetupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		gestureLibrary= GestureLibraries.fromRawResource(activityRef.get(), R.raw.gestures_quick);
		gestureLibrary.load();

		GestureOverlayView gestures = (GestureOverlayView) findViewById(R.id.gestures);
		// The overlay reports recognised gestures to onGesturePerformed.
		gestures.addOnGesturePerformedListener(activityRef.get());
		gestureName="quick";

		prefs = PulsePreferencesUtility.INSTANCE.get(activityRef.get());
	}

	/**
	 * Runs on every launch and again after a closeScreen error dialog is dismissed. Cookies are
	 * enabled and cleared on the UI thread, the sleep runs on a pool thread, and every WebView
	 * setting and load happens in onPostExecute back on the UI thread.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	class WebSetupTask extends AsyncTask<Void, Void, Boolean> {
		final SSOAppsWebView outer = SSOAppsWebView.this;
		CookieManager cookieManager;
		@Override
		protected void onPreExecute() {
			// CookieSyncManager has to exist before cookies are changed through the legacy
			// CookieManager calls.
			CookieSyncManager.createInstance(SSOAppsWebView.this).startSync();
			cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			cookieManager.removeAllCookie();
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(Void... params) {

			// Wait 1 second before setting up the WebView.
			SystemClock.sleep(1000);
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);

			// Read right after JavaScript is enabled and before applyUserAgent can override it, so
			// it keeps the platform default.
			defaultUserAgent= webSettings.getUserAgentString();

			webSettings.setSupportZoom(true);
			webSettings.setDisplayZoomControls(false);
			webSettings.setBuiltInZoomControls(true);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			webSettings.setSaveFormData(false);
			webSettings.setDomStorageEnabled(true);

			webView.setWebChromeClient(new SsoAppsWebChromeClient(this));
			webView.setWebViewClient(new SsoAppsWebViewClient(this));
			// Without fromProviderUrl the domain is sanitised. Flavours flagged for API providers,
			// and the base package, go through loadProviderPage; all others load the domain's
			// /mangosso page, some of them with skip_ma_btn=true. With fromProviderUrl, the
			// extra's key chooses the user agent and domainUrl loads as it is.
			if (!fromProviderUrl) {
				domainUrl=Utility.sanitaizDomain(domainUrl);
				Log.d(logTag,"sanitizeDomain url is :"+domainUrl);

				if(getResources().getBoolean(R.bool.showSSOProviderviaAPI) || getResources().getBoolean(R.bool.isYMCAApp)){
					loadProviderPage();
					updateHeaderBar("");
					return;
				}else if(getResources().getBoolean(R.bool.isSafeliteApp) ||getPackageName().equalsIgnoreCase("com.ms.engage") ||
						getResources().getBoolean(R.bool.isLeapApp) || getResources().getBoolean(R.bool.isGaylorApp)
				|| getResources().getBoolean(R.bool.isHendrickApp) || getResources().getBoolean(R.bool.isGlenGeryApp)
				|| getResources().getBoolean(R.bool.isUSICSpotApp)
				){

					loadProviderPage();
					updateHeaderBar("");
					return;
				}else{
					if(getResources().getBoolean(R.bool.isAlteon) 	|| getResources().getBoolean(R.bool.isSuburbanPropaneApp)
							|| getResources().getBoolean(R.bool.isSafeliteApp)){
						webView.loadUrl("https://" + domainUrl + "/mangosso?skip_ma_btn=true");
					}else{
						webView.loadUrl("https://" + domainUrl + "/mangosso");
					}
				}
			}else{
				applyUserAgent(providerKey);
				webView.loadUrl(domainUrl);
			}
		}
	}


	@Override
	public MResponse cacheModified(MTransaction transaction) {
		Log.d(logTag, "cacheModified(): BEGIN");
		@SuppressWarnings("unchecked")
		HashMap<String, Object> emptyMap = transaction.mResponse.response;
		// The MResponse built by the superclass decides the branch through isError, and it is
		// returned unchanged.
		MResponse response = super.cacheModified(transaction);
		int requestType = transaction.requestType;
		// Hides the toolbar loader that loadProviderPage shows while it waits for the provider
		// list.
		toolBar.hideProgressLoaderInUI();
		if (response.isError) {
			// Posts the -149 message, which dismisses the progress dialog and drops it.
			postProgressStatus(1);

			String errorString = response.errorString;
			// DOMAIN_NOT_FOUND is replaced by a fixed message. The unknown-host errorMessage is
			// used only when a CO key is also present.
			if (emptyMap.containsKey("CO")) {
				if (emptyMap.get("CO").equals("DOMAIN_NOT_FOUND")) {
					errorString = "Entered domain URL is incorrect. Please try again. If you are unsure what to enter here please read our login help section.";
				} else if (emptyMap.containsKey("gotResponse") && emptyMap.get("gotResponse").equals(CommunicationManager.UNKNOWNHOSTEXCEPTION)) {
					errorString = (String) emptyMap.get("errorMessage");
				}
			}

			HashMap<String,Object> myMap=new HashMap<String,Object>();
			myMap.put("errorString", errorString);
			if (emptyMap.containsKey("CO")){
				myMap.put("code", emptyMap.get("CO"));
			}else if(response.code!=null && !response.code.isEmpty()){
				myMap.put("code", response.code);
			}

			Message msg=null;
			// Routing: type 1 goes out as arg1 1 / arg2 4 with an access status for a tailored
			// dialog. Type 458 goes out as arg1 458 / arg2 3, which makes handleUI fall back to
			// /mangosso. Any other type becomes arg1 0, the generic error-dialog branch.
			if(requestType == 1){
				HashMap<String,Object> map=new HashMap<String,Object>();
				map.put("errorString", errorString);
				if (emptyMap.containsKey("CO")){
					map.put("code", emptyMap.get("CO"));
				}else if(response.code!=null && !response.code.isEmpty()){
					map.put("code", response.code);
				}
				if(emptyMap.containsKey("access") && ((HashMap<String,Object>)emptyMap.get("access")).containsKey("status")){
					map.put("status", ((HashMap<String,Object>)emptyMap.get("access")).get("status"));
				}

				msg=mHandler.obtainMessage(1, requestType, 4, map);
			}else if(requestType==458){
				msg=mHandler.obtainMessage(1, requestType, 3);
			}else{
				msg=mHandler.obtainMessage(1, myMap);
			}
			mHandler.sendMessage(msg);
		}else{
			if (requestType == 1) {
				if(prefs.getString("self_presence", "Online").equalsIgnoreCase("Offline")) {
					Editor editor = prefs.edit();
					editor.putString("self_presence", "Online");
					editor.commit();
				}
				boolean success = false;
				// A true isLoginSuccess settles the result. If the key is absent or false,
				// Utility.handleLoginResponse decides, so a false value is checked again. A
				// failure posts arg1 1 / arg2 3, which toasts lastError and hides progress.
				if(emptyMap.containsKey("isLoginSuccess") && (success=(Boolean) emptyMap.get("isLoginSuccess"))){
					loginSuccess=success;
				}else{
					success = Utility.handleLoginResponse(getApplicationContext(), emptyMap, activityRef.get());
					loginSuccess=success;
				}
				if (!success) {
					Message msg = mHandler.obtainMessage(1, 1, 3, emptyMap);
					mHandler.sendMessage(msg);
				}
			}else if(requestType == 135){
				// Type 135 applies the configuration settings and records the landing page for the
				// menu drawer. The screen then finishes with result 2222.
				Utility.handleConfigurationSettings(getApplicationContext(), emptyMap, activityRef.get(), transaction.extraInfo);
				
				int landingPageIndex = prefs.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
				MenuDrawer.setSelectedIndex(landingPageIndex);
				// Save the active screen position in the preferences
				Utility.setActiveScreenPosition(getApplicationContext(),landingPageIndex);
				isActivityPerformed = true;
				setResult(2222);
				finish();
				postProgressStatus(1);
			}else if (requestType == 458) {
				Message msg ;
				msg = mHandler.obtainMessage(1, requestType, 2);
				mHandler.sendMessage(msg);
			}
		}

		Log.d(logTag, "cacheModified() - end");
		return response;
	}

	/**
	 * Stops the current page and opens GAppsLoginView for the same domain with request code 10.
	 * onActivityResult then forwards that result and closes this screen.
	 */
	final static void openGoogleLogin(SSOAppsWebView activity)
	{
		activity.webView.stopLoading();
		Intent loginIntent = new Intent(activityRef.get(), GAppsLoginView.class);
		loginIntent.putExtra("DomainURL", activity.domainUrl);
		loginIntent.putExtra("from", (byte) 2);
		activity.isActivityPerformed = true;
		activity.startActivityForResult(loginIntent, 10);
		
	}
	
	/**
	 * Chooses between the two setActivityName overloads. Offline, showSearchIcon stays false. With
	 * the hide-back flags and no WebView history, only the show_back preference decides. Otherwise
	 * it depends on the url: null, a /mangosso url unless certain flavour flags are set, or the
	 * skip_ma_btn url under its flag. Example: "" from loadProviderPage or a gesture can only set
	 * it through the flag branch, because an empty url matches none of the later cases.
	 */
	final void updateHeaderBar(String url){
		boolean showSearchIcon=false;
		toolBar.removeAllActionViews();
		if(Utility.isNetworkAvailable(activityRef.get())){
			if((getResources().getBoolean(R.bool.hideBackBtnSSOLogin) || getResources().getBoolean(R.bool.isLeapApp)) && (webView !=null && !webView.canGoBack())){
				if(!prefs.getBoolean("show_back", false)){
					showSearchIcon=true;
				}
			}else{	
				if(url==null){
					showSearchIcon=true;
				}else if(url.endsWith("/mangosso")){
					if(!getResources().getBoolean(R.bool.isSuburbanPropaneApp)
							&& !(getResources().getBoolean(R.bool.showSSOProviderviaAPI) && getResources().getBoolean(R.bool.directSSOlaunch))){
						showSearchIcon=true;
					}
				}else if(url.endsWith("/mangosso?skip_ma_btn=true") && getResources().getBoolean(R.bool.isSafeliteApp)){
					showSearchIcon=true;
				}
			}
		}
				
		if(showSearchIcon){
			toolBar.setActivityName(getString(R.string.sign_in_sso), SSOAppsWebView.activityRef.get());
		}else{
			toolBar.setActivityName(getString(R.string.sign_in_sso), SSOAppsWebView.activityRef.get(), true);
		}
	}
	
	@Override
	public void handleUI(Message msg) {
		int what = msg.what;
		HashMap<String,Object> map;
		switch (what) {
		case 1:
			// arg1 1 comes from request type 1 in cacheModified.
			if (msg.arg1 == 1) {
				if (msg.arg2 == 4) {
					map = (HashMap<String,Object>)msg.obj;
					String errorString	=	(String) map.get("errorString");
					String status = "";
					if(map.containsKey("status")){
						status = (String) map.get("status");
					}
					if((errorString != null) && (errorString.trim().length() > 0))
					{
						if((activityRef != null) && (activityRef.get() != null) && UiUtility.isActivityAlive(activityRef.get()))
						{
							CustomErrorDialog errorDialog = new CustomErrorDialog(activityRef.get());
							// Access status D or DP, or WO or WP, replaces the server text with a
							// formatted message that names the app.
							if(status.equalsIgnoreCase("D") || status.equalsIgnoreCase("DP")){
								errorString = String.format(getString(R.string.disabled_app_messages),Utility.getApplicationName(activityRef.get()));
							}else if(status.equalsIgnoreCase("WO") || status.equalsIgnoreCase("WP")){
								errorString = String.format(getString(R.string.wipedout_message),Utility.getApplicationName(activityRef.get()));
							}
							errorDialog.showDialog(activityRef.get(), errorString);
						}
					}
				}				
				// A separate test from arg2 4, so arg2 3 also reaches this point.
				if(msg.arg2 == 3){
					if((lastError != null) && (lastError.trim().length() > 0))
					{
						MAToast.makeText(activityRef.get(), lastError, Toast.LENGTH_SHORT);
					}
					postProgressStatus(1);
				}
			} else if(msg.arg1 == 458){
				if(msg.arg2 == 2 && !Cache.providerList.isEmpty()){
					loadProviderPage();
				}else{
					webView.loadUrl("https://" + domainUrl + "/mangosso");
				}
			} else {
				map = (HashMap<String,Object>)msg.obj;
				// Concatenating with "" turns a missing key into the text "null", which passes the
				// length check and is shown.
				String errorString = "" + map.get("errorString");
				lastError=errorString;
				if(errorString != null  && errorString.length() > 0) {
					if((activityRef != null) && (activityRef.get() != null) && UiUtility.isActivityAlive(activityRef.get()))
					{
						CustomErrorDialog errorDialog = new CustomErrorDialog(activityRef.get());
						errorDialog.showDialog(activityRef.get(),lastError);
						// Only the access-error path sets closeScreen. Dismissing this dialog then
						// runs onDismiss, which resets and reloads the WebView.
						if(map.containsKey("closeScreen")){
							errorDialog.getDialog().setOnDismissListener(activityRef.get());
						}
					}
				}
			}
			break;
		case 2:
			if (msg.arg1 == -148) {
				if((activityRef != null) && (activityRef.get() != null) && UiUtility.isActivityAlive(activityRef.get()))
				{
					try {
						if (progressDialog == null) {
							// The dialog is created once and only retitled afterwards; exceptions
							// from showing it are ignored.
							progressDialog = new ProgressDialog(this, R.style.customMaterialDialogNoTiitle);
							progressDialog.setMessage("" + msg.obj);
							progressDialog.setIndeterminate(true);
							progressDialog.setCancelable(false);
							progressDialog.show();
						} else {
							progressDialog.setMessage("" + msg.obj);
						}
					} catch (Exception e) {
						
					}
				}
			} else if (msg.arg1 == -149) {
				// Setting the field to null makes the next -148 message create a fresh dialog.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				progressDialog = null;
			} else if (msg.arg1 == -200) {
				// Starts Utility.login with BaseActivity's shared instance, as long as this
				// activity is still alive.
				if((activityRef != null) && (activityRef.get() != null) && UiUtility.isActivityAlive(activityRef.get()))
				{
					Log.d("Utility", "login() : activity -------------- " + activityRef.get());
					Utility.login(getApplicationContext(), BaseActivity.baseIntsance.get(), BaseActivity.baseIntsance.get());
				}
			}
			break;

		default:
			super.handleUI(msg);
		}
	}

	@Override
	public void onClick(View v) {
		// Header back walks WebView history unless an access error occurred. Otherwise, only when
		// landOnSsoView is set, it finishes, and it sets result 1111 unless one flavour flag is
		// set.
		if(v.getId()==R.id.header_back_btn){
			if(webView.canGoBack() && !hasError) {
				webView.goBack();
				isActivityPerformed = true;
			} else if(landOnSsoView) {
				isActivityPerformed = true;
				if(!getResources().getBoolean(R.bool.isYMCAApp))
					setResult(1111);
				finish();				
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When neither branch handles the key, for example with landOnSsoView false and no
			// history, super handles it as usual.
			if(webView.canGoBack() && !hasError) {
				webView.goBack();
				isActivityPerformed = true;
				return true;
			} else if(landOnSsoView) {
				// With the provider page open, back reloads the provider choice and consumes the
				// event.
				if (providerOpen) {
					loadProviderPage();
					return true;
				}else{
					isActivityPerformed = true;
					setResult(1111);
					finish();
					return true;
				}
			}
		}	
		return super.onKeyDown(keyCode, event);
	}

	/** may allow user to go back one page using the navigation bar. */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Unlike the back key, this path ignores hasError. Outside the provider case it finishes
		// without setting a result. It returns true for every item.
		if(item.getItemId() == android.R.id.home){
			if (webView.canGoBack()) {
				webView.goBack();
				isActivityPerformed = true;
			} else if (landOnSsoView && providerOpen) {
				loadProviderPage();
			} else {
				isActivityPerformed = true;
				finish();
			}
		}
		return true;
	}

	private void postProgressStatus(int progress) {
		// handleUI reads only arg1 -149 here, so the progress argument has no effect.
		Message msg = mHandler.obtainMessage(2, -149, -149,progress);
		mHandler.sendMessage(msg);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Registered by handleUI for the closeScreen error dialog. It resets the WebView the way
		// onCreate does and reruns the setup task, which loads the start page again.
		webView.clearHistory();
		webView.clearFormData();
		webView.clearCache(true);
		clearCookies();		
		new WebSetupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void clearCookies() {
		// API 22 and later use removeAllCookies and flush. Earlier releases use the legacy
		// CookieSyncManager start, remove, stop and sync sequence.
		if (Build.VERSION.SDK_INT >= 22) {
			Log.d("", "Using clearCookies code for API >=" + String.valueOf(Build.VERSION_CODES.LOLLIPOP_MR1));
			CookieManager.getInstance().removeAllCookies(null);
			CookieManager.getInstance().flush();
		} else {
			Log.d("", "Using clearCookies code for API <" + String.valueOf(Build.VERSION_CODES.LOLLIPOP_MR1));
			CookieSyncManager cookieSyncMngr= CookieSyncManager.createInstance(activityRef.get());
			cookieSyncMngr.startSync();
			CookieManager cookieManager=CookieManager.getInstance();
			cookieManager.removeAllCookie();
			cookieManager.removeSessionCookie();
			cookieSyncMngr.stopSync();
			cookieSyncMngr.sync();
		}	
	}

	public void closeActivity() {
		isActivityPerformed = true;
		// Once this is null, handleUI's guards skip its dialogs.
		activityRef = null;
		finish();
	}

	/**
	 * Swaps the WebView for the provider list and marks no provider page as open. Any existing
	 * LoginProvider fragment is removed before a new one is added and committed at once, with
	 * state loss allowed.
	 */
	final void showLoginProviderFragment() {
		findViewById(R.id.loginProvider).setVisibility(View.VISIBLE);
		webView.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		providerOpen=false;
		Fragment loginProvider = getSupportFragmentManager().findFragmentByTag(LoginProvider.TAG);
		if (loginProvider != null) {
			getSupportFragmentManager().beginTransaction().remove(loginProvider).commit();
		}
		getSupportFragmentManager().beginTransaction().add(R.id.loginProvider , new LoginProvider(), LoginProvider.TAG).commitNowAllowingStateLoss();
	}
	/**
	 * Reverses showLoginProviderFragment: it shows the WebView and progress bar, sets the user
	 * agent for the key, loads the URL and sets providerOpen so back can return to the list.
	 */
	public void openProviderUrl(String providerUrl, String providerKey) {
		Log.d(logTag,"openProviderUrl: "+providerUrl);
		webView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		applyUserAgent(providerKey);
		webView.loadUrl(providerUrl);
		providerOpen=true;
		findViewById(R.id.loginProvider).setVisibility(View.GONE);

		Log.d(logTag,"openProviderUrl: USER_AGENT:: "+webView.getSettings().getUserAgentString());

	}

	private void loadProviderPage() {
		// With one cached provider, its URL loads directly under its key's user agent. With
		// several, the WebView is blanked and the list fragment is shown. With none, the domain's
		// /mangosso.json is requested and the toolbar loader stays on until cacheModified hides
		// it.
		if (!Cache.providerList.isEmpty()) {
			if (Cache.providerList.size() == 1) {
				applyUserAgent(Cache.providerList.get(0).getSsoKey());
				webView.loadUrl(Cache.providerList.get(0).getUrl());
			} else {
				webView.loadUrl("");
				showLoginProviderFragment();
			}
		} else {
			String url = "https://" + domainUrl + "/mangosso.json";
			RequestUtility.sendProviderUrl(activityRef.get(), url, domainUrl);
			toolBar.showProgressLoaderInUI();
		}
	}

	/**
	 * Key "G" gets a fixed mobile-browser string built from the device's release, model and build
	 * id, with MAWebView=true appended. Any other key restores the agent saved during setup.
	 */
	final void applyUserAgent(String providerKey) {
		if(providerKey.equals("G")) {
			String USER_AGENT = "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL  + " Build/" + Build.ID +") AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.133 Mobile Safari/535.19 MAWebView=true";
			webView.getSettings().setUserAgentString(USER_AGENT);
		}else{
			webView.getSettings().setUserAgentString(defaultUserAgent);
		}
	}

	/**
	 * Shortcut that returns the given data with RESULT_OK.
	 */
	public void setResult(Intent data) {
		setResult(Activity.RESULT_OK, data);
	}

	// Toggles the back button when the "quick" gesture is recognised.
	@Override
	public void onGesturePerformed(GestureOverlayView overlayView, Gesture gesture) {
		// Only the top prediction counts: it must score above 0.5 and be named "quick". A match
		// flips show_back and rebuilds the header, where updateHeaderBar's flag branch reads that
		// preference.
		ArrayList<Prediction> predictions = gestureLibrary.recognize(gesture);
		if (predictions.size() > 0) {
			Prediction bestPrediction = predictions.get(0);
			if (bestPrediction.score > 0.5 && gestureName.equalsIgnoreCase(bestPrediction.name)) {
				boolean showSearchBtn = prefs.getBoolean("show_back", false);
				prefs.edit().putBoolean("show_back", !showSearchBtn).commit();
				updateHeaderBar("");
			}
		}
	}
}
