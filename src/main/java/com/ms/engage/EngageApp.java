/*
 * Sets up the process-wide application state when the app starts. It applies the stored dark-mode
 * setting, turns Firebase crash collection on or off by build tag, and registers a process
 * lifecycle observer. It then builds an OkHttp client that stamps the session cookie on each
 * request and hands that client to Fresco's image pipeline. It also runs a few one-time preference
 * migrations and records the user agent for ExoPlayer. Static helpers (tracker lookup,
 * exception-handler chaining, local resources) reach the running instance through baseAppIntsance,
 * which is set in onCreate, so they only work after onCreate has run.
 */
package com.ms.engage;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.decoder.SimpleProgressiveJpegConfig;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.ms.engage.communication.PushService;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.utils.AppLifecycleObserver;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.LocalRes;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.Utility;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.google.GoogleEmojiProvider;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import ms.imfusion.communication.MHttpsConnection;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class EngageApp extends Application {
	/**
	 * App-type codes; getAppType returns one of these as read from the "domain_app_type"
	 * preference, with ALL_IN_ONE_APP (9) as the default.
	 */
	public final static int SUITE = 0;
	public final static int TASKS = 1;
	public final static int TALK = 2;
	public final static int DOCUMENT = 3;
	public final static int PROJECTS = 4;
	public static final int ENTERPRISE = 5;
	public static final int OFFICE_CHAT = 6;
	public static final int INTRANET_APP = 7;
	public static final int COLLABORATION_APP = 8;
	public static final int ALL_IN_ONE_APP = 9;
	public static final int FULL_APP = 10;

	public static String appId = "ExampleApp";
	public static int hasFingerPrintHardwareSupport = -1;
	public static boolean supportHyperRealTimeIndicator = true;
	public static boolean supportTypingIndicator = true;
	/**
	 * Holds the last value getAppType managed to read; when no context is available, getAppType
	 * returns ALL_IN_ONE_APP without changing this field.
	 */
	protected static int appType = ALL_IN_ONE_APP;
	/**
	 * Non-null once registerUncaughtExceptionHandler has installed its handler, which makes later
	 * calls to it do nothing.
	 */
	public static Thread.UncaughtExceptionHandler uncaughtExceptionHandler;
	/**
	 * Null until onCreate assigns it; the static methods and getLocalResObject read the instance
	 * through it.
	 */
	public static SoftReference<EngageApp> baseAppIntsance;


	/**
	 * Enum used to identify the tracker that needs to be used for tracking.
	 */
	public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER,
	}

	/**
	 * Static cache of one tracker per TrackerName, filled lazily by getTracker and kept for the
	 * life of the process.
	 */
	public static HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	/**
	 * Created on the first getLocalResObject call; after that, the Resources passed to later calls
	 * are not used.
	 */
	LocalRes localRes = null;


	/**
	 * Property ids that getTracker chooses between for APP_TRACKER, based on Engage.url.
	 */
	protected String PROPERTY_ID_PROD = "UA-XXXXXXXX-1";
	protected String PROPERTY_ID_QA = "UA-XXXXXXXX-2";
	
	/**
	 * Looks for a context first from the current BaseActivity, then from PushService. For example,
	 * a stored value of 4 returns PROJECTS and caches 4 in appType, while no context at all
	 * returns 9.
	 */
	public static int getAppType() {
		Context context = null;
		if (BaseActivity.getBaseInstance() != null)
			context = BaseActivity.getBaseInstance().get();
		
		if (context == null)
			context = PushService.getPushService();
		
		if (context != null) {
			appType = PulsePreferencesUtility.INSTANCE.get(context).getInt(
					"domain_app_type", ALL_IN_ONE_APP);
			return appType;
		}
		else
			return ALL_IN_ONE_APP;
	}

	@Override
	protected void attachBaseContext(@NonNull Context base) {
		// super must run first because getResources on a ContextWrapper needs the base context
		// attached. The stored dark mode is read through base so it takes effect before any UI is
		// created.
		super.attachBaseContext(base);
		int defaultMode = getResources().getInteger(R.integer.default_theme_mode);
		KUtility.INSTANCE.setDarkModeSetting(this, SettingPreferencesUtility.INSTANCE.get(base).getInt("dark_mode", defaultMode));
		// MultiDex must be installed here so classes in secondary dex files can load before
		// onCreate runs.
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		int defaultMode = getResources().getInteger(R.integer.default_theme_mode);
		// Applies the dark mode again on the base context, before super.onCreate, so components
		// created during startup get the right theme.
		KUtility.INSTANCE.setDarkModeSetting(getBaseContext(), SettingPreferencesUtility.INSTANCE.get(this).getInt("dark_mode", defaultMode));
		super.onCreate();
		Log.d("EngageApp", "onCreate() : BEGIN");
		Log.d("EngageApp", "onCreate() : appType " + appType);
		// Assigned before anything below that uses it, such as Utility.getTag and
		// AppLifecycleObserver.
		baseAppIntsance = new SoftReference<EngageApp>(this);
		// Defaults to "prod" when the tag is absent.
		String moduleName = Utility.getTag(baseAppIntsance.get(), "", "prod");
		FirebaseApp.initializeApp(this);
		// && binds tighter than ||, so the check reads as (tag is "prod") or enableFirebase.
		// Crashlytics collection is then set to whatever enableFirebase holds; otherwise the
		// Firebase instances are cleared.
		if (moduleName != null && moduleName.length() > 0 && moduleName.equals("prod") || enableFirebase) {
			FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(enableFirebase);
		} else {
			FirebaseApp.clearInstancesForTest();
		}
		WebView w = new WebView(this);

		AppLifecycleObserver appLifecycleObserver = new AppLifecycleObserver(baseAppIntsance.get());
		ProcessLifecycleOwner.get().getLifecycle().addObserver(appLifecycleObserver);

		// The cookie is read each time a request is made, not when the client is built, so a
		// cookie set after login applies to later image loads. When there is no cookie, an empty
		// header is sent.
		OkHttpClient.Builder builder = new OkHttpClient.Builder()
				.addInterceptor(new Interceptor() {
					@NonNull
					@Override
					public Response intercept(@NonNull Interceptor.Chain chain) throws IOException {
						Request original = chain.request();

						Request.Builder builder1 = original.newBuilder();
						builder1.addHeader("Cookie", Utility.getCookie() != null ? Utility.getCookie() : "");

						Request request = builder1.build();
						return chain.proceed(request);
					}
				});
		// Installs a TLS socket factory backed by MHttpsConnection's trust manager, and hostname
		// checks go to the platform default verifier. If any step throws, the builder keeps
		// OkHttp's default TLS setup and startup continues.
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");

			MHttpsConnection.MyTrustManager MyTrustManager = new MHttpsConnection.MyTrustManager();
			sslContext.init(null, new TrustManager[]{MyTrustManager}, new SecureRandom());
			// Create an ssl socket factory with the custom trust manager
			final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
			builder.sslSocketFactory(sslSocketFactory, MyTrustManager);
			builder.hostnameVerifier(new HostnameVerifier() {
				public boolean verify(String hostname, SSLSession session) {
					return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
				}
			});
		} catch (Exception e) {
		}
		// The same cookie-adding client serves Fresco's network fetches, so image requests carry
		// the session cookie.
		ImagePipelineConfig config = OkHttpImagePipelineConfigFactory.newBuilder(getApplicationContext(), builder.build())
				.setDownsampleEnabled(true)
				.setProgressiveJpegConfig(new SimpleProgressiveJpegConfig())
				.setResizeAndRotateEnabledForNetwork(true)
				.build();

		// Fresco may only be initialized once per process, and some other component may already
		// have done it.
		if (!Fresco.hasBeenInitialized()) {
			Fresco.initialize(getApplicationContext(), config);
		}
		EmojiManager.install(new GoogleEmojiProvider());

		SharedPreferences settingsPreference = SettingPreferencesUtility.INSTANCE.get(this);
		// One-time reset guarded by "reset_sound_pref", which defaults to true. After running it
		// turns the in-app toaster on, turns vibrate and sound off, and clears the flag so it
		// never runs again.
		if (Utility.isServerVersion13_2(getApplicationContext())
				&& settingsPreference.getBoolean("reset_sound_pref", true)) {
			SharedPreferences.Editor preferencesEditor = settingsPreference.edit();
			preferencesEditor.putBoolean("notify_in_app_toaster", true);
			preferencesEditor.putBoolean("notify_vibrate", false);
			preferencesEditor.putBoolean("notify_play_sound", false);
			preferencesEditor.putBoolean("reset_sound_pref", false);
			preferencesEditor.apply();
		}

		// Migrates the old media filter format only on app version code 147 or later against a
		// 14.4 server.
		if (Utility.getAppVersionCode(getApplicationContext()) >= 147 && Utility.isServerVersion14_4(getApplicationContext())) {
			restoreMediaFilter();
		}
		// Seeded only while empty; commit writes it synchronously before startup continues.
		if(settingsPreference.getString("USED_STR", "").isEmpty())
			settingsPreference.edit().putString("USED_STR","a60086645f2cbbb1758027cd40f209d0").commit();
		SharedPreferences sharedPreferences = SettingPreferencesUtility.INSTANCE.get(baseAppIntsance.get());
		// The vault folder is deleted once; the flag is written only after deleteVaultFolder
		// returns.
		if (!sharedPreferences.getBoolean("vault_deleted", false)) {
			KUtility.INSTANCE.deleteVaultFolder(this);
			sharedPreferences.edit().putBoolean("vault_deleted", true).commit();
		}
		// Used by buildHttpDataSourceFactory, so media factories built before this point get a
		// null user agent.
		userAgent = Util.getUserAgent(this, getString(R.string.app_name));
		Log.d("EngageApp", "onCreate() : END");
		if (Utility.isAndroidO(getApplicationContext())) {
			Utility.deleteNotificationChannel(getApplicationContext());
		}
	}


	/**
	 * Converts the old filter string into a JSON list stored under "MediaFilter" by mapping old
	 * codes 0, 1, 2 and 3 to new codes "4", "6", "5" and "2,8". For example, "0,3" becomes
	 * {"media_types":["4","2,8"]}. The old key is cleared only if the new value was committed, so
	 * a failed write is retried on the next launch.
	 */
	private void restoreMediaFilter() {
		final String KEY_MEDIA_GALLERY_FILTERS = "media_gallery_filters";
		final String KEY_MEDIA_GALLERY_FILTERS_QA = "MediaFilter";

		SharedPreferences sharedPreferences = SettingPreferencesUtility.INSTANCE.get(this);
		String preService = sharedPreferences.getString(KEY_MEDIA_GALLERY_FILTERS, "");

		if (!preService.isEmpty()) {
			ArrayList new_type = new ArrayList();
			if (preService.contains("0")) {
				new_type.add("4");
			}
			if (preService.contains("1")) {
				new_type.add("6");
			}
			if (preService.contains("2")) {
				new_type.add("5");
			}
			if (preService.contains("3")) {
				new_type.add("2,8");
			}
			HashMap<String, List<String>> Map = new HashMap<>();
			Map.put("media_types", new_type);
			Gson gson = new Gson();
			String json = gson.toJson(Map);
			boolean isSuccees = sharedPreferences.edit().putString(KEY_MEDIA_GALLERY_FILTERS_QA, json).commit();

			if (isSuccees) {
				sharedPreferences.edit().putString(KEY_MEDIA_GALLERY_FILTERS, "").commit();
			}
			Log.e("EngageApp", "restoreMediaFilter() : isSuccees : " + isSuccees);
		}
	}

	protected String userAgent;

	/**
	 * ExceptionReporter sends the crash to the tracker and then passes it to the handler that was
	 * the default before, so existing crash handling still runs. If setup throws, the field stays
	 * null and a later call can try again.
	 */
	public static void registerUncaughtExceptionHandler() {
		if (uncaughtExceptionHandler == null && baseAppIntsance != null && baseAppIntsance.get() != null) {
			try {
				Tracker t = baseAppIntsance.get().getTracker(TrackerName.APP_TRACKER, null);
				uncaughtExceptionHandler = new ExceptionReporter(
						t, // Currently used Tracker.
						Thread.getDefaultUncaughtExceptionHandler(), // Current default uncaught exception handler.
						baseAppIntsance.get().getApplicationContext()); // Context of the application.
				Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Public and non-final, so a subclass can supply a different notification icon.
	 */
	public int getNotifIcon() {
		return R.drawable.app_notif_o;
	}

	/**
	 * Gets the default {@link DataSource.Factory} for creating datasource instances.
	 *
	 * @return A {@link DataSource.Factory}.
	 */
	@NonNull
	public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter mBandwidthMeter) {
		// Local and file URIs are handled by the default factory, while http(s) URIs go to the
		// cookie-carrying factory below.
		return new DefaultDataSourceFactory(this, mBandwidthMeter, buildHttpDataSourceFactory(mBandwidthMeter));
	}

	/**
	 * Gets a default {@link HttpDataSource.Factory}.
	 */
	@NonNull
	public HttpDataSource.Factory buildHttpDataSourceFactory(@NonNull DefaultBandwidthMeter bandwidthMeter) {
		HttpDataSource.BaseFactory httpDataSourceFactory = new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);
		// Unlike the OkHttp interceptor, the cookie is copied once when the factory is built, so a
		// factory made before login keeps the empty cookie.
		httpDataSourceFactory.getDefaultRequestProperties().set("Cookie", Utility.getCookie() != null ? Utility.getCookie() : "");
		return httpDataSourceFactory;
	}

	/**
	 * Wraps the application's own resources on the first call; every later call returns that same
	 * object.
	 */
	public Resources getLocalResObject() {
		if (localRes == null)
			localRes = new LocalRes(super.getResources(), baseAppIntsance.get());

		return localRes;
	}

	public Resources getLocalResObject(Resources res) {
		if (localRes == null)
			localRes = new LocalRes(res, baseAppIntsance.get());

		return localRes;
	}

	/**
	 * Field initializers run in the constructor, so onCreate sees true unless a subclass
	 * constructor changes it.
	 */
	public boolean enableFirebase = true;


    /**
     * Gets the tracker for the given name, creating it on first request.
     * Returns null while the "last_logged_in" preference is set.
     */
	@NonNull
	public synchronized Tracker getTracker(@NonNull TrackerName trackerId, @NonNull String TRACKING_ID) {

		// The preference defaults to true, so a tracker is returned only once "last_logged_in" has
		// been explicitly stored as false.
		if (PulsePreferencesUtility.INSTANCE.get(baseAppIntsance.get()).getBoolean("last_logged_in", true)) {
			return null;
		}

		if (!mTrackers.containsKey(trackerId)) {

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			Log.d("EngageApp", "analytics: trackerId: " + analytics + " : " + trackerId);
			Log.d("EngageApp", "Engage.url: " + Engage.url);
			Tracker t = null;
			if (trackerId == TrackerName.APP_TRACKER) {
				// APP_TRACKER picks the production or QA property id from Engage.url; the other
				// two trackers are configured from XML resources.
				t = analytics.newTracker(Engage.url.equalsIgnoreCase("prod-host.example")?PROPERTY_ID_PROD:PROPERTY_ID_QA);
			} else if (trackerId == TrackerName.GLOBAL_TRACKER) {
				t = analytics.newTracker(R.xml.global_tracker);
			} else {
				t = analytics.newTracker(R.xml.ecommerce_tracker);
			}

			mTrackers.put(trackerId, t);

		}
		return mTrackers.get(trackerId);
	}


	public void updateOTAAppListFromServer() {
	}

	/**
	 * Inner (non-static) class, so it needs an EngageApp instance to be created. Like the inline
	 * interceptor in onCreate, it reads the cookie for every request.
	 */
	public class AddCookiesInterceptor implements Interceptor {

		@NonNull
		@Override
		public Response intercept(@NonNull Interceptor.Chain chain) throws IOException {

			Request.Builder builder = chain.request().newBuilder();
			builder.addHeader("Cookie", Utility.getCookie() != null ? Utility.getCookie() : "");
			return chain.proceed(builder.build());
		}
	}

	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the app's chosen locale after a configuration change, which may have reset it.
		// Any exception is caught so the configuration change itself still completes.
		try
		{
			Utility.setApplicationLocale(baseAppIntsance.get());
		} catch (Exception e) {}
	}
}
