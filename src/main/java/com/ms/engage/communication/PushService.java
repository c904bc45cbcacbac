/*
 * Runs as a sticky Android service that owns the push socket for chat and feed events. It starts
 * or restarts the connection through PushListener, queues outgoing chat actions as Transaction
 * objects in PushQHandler, and turns incoming push maps into system notifications or in-app
 * toasts. onCreate stores the running instance in the static soft reference that nearly every
 * method uses as its Context, so getPushService returns null before that. Non-reconnect starts run
 * initializeProcessors before any listener is started, because listeners are given pushQProcessor.
 * Preference keys such as last_logged_in, isMinimized and last_known_presence_status decide which
 * branch each entry point takes.
 */
package com.ms.engage.communication;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IGotColleagueDetailsNotifier;
import com.ms.engage.callback.IGotIMPushCallback;
import com.ms.engage.callback.IGotTaskListener;
import com.ms.engage.callback.IMsgDeliveryStatusPollNotifier;
import com.ms.engage.callback.IPushListener;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IRefreshListener;
import com.ms.engage.callback.IServiceStartedCallback;
import com.ms.engage.callback.ISocketStateChanged;
import com.ms.engage.handler.INetworkStateChangeNotifier;
import com.ms.engage.handler.PushHandler;
import com.ms.engage.handler.PushQHandler;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.ChatRenderModel;
import com.ms.engage.model.Transaction;
import com.ms.engage.processor.EngageHeartbeatProcessor;
import com.ms.engage.processor.MessageAckPollProcessor;
import com.ms.engage.processor.MessageAckProcessor;
import com.ms.engage.processor.PushQProcessor;
import com.ms.engage.processor.TypingTimeoutProcessor;
import com.ms.engage.reminderwidget.FeedMarkAsReadReceiver;
import com.ms.engage.room.MARecentDatabase;
import com.ms.engage.storage.AdvancedDocumentsTable;
import com.ms.engage.storage.CompanyNewsFeedTable;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.DownloadedAttachmentTable;
import com.ms.engage.storage.DownloadedDocsTable;
import com.ms.engage.storage.FeedNotificationTable;
import com.ms.engage.storage.FeedTable;
import com.ms.engage.storage.IntegrationUserTable;
import com.ms.engage.storage.MAConversationTable;
import com.ms.engage.storage.MATeamsTable;
import com.ms.engage.storage.MentionFeedTable;
import com.ms.engage.storage.MyFeedTable;
import com.ms.engage.storage.PrimaryFeedTable;
import com.ms.engage.storage.ProjectsTable;
import com.ms.engage.storage.SavedDocsTables;
import com.ms.engage.storage.SecondaryFeedTable;
import com.ms.engage.storage.UnreadFeedTable;
import com.ms.engage.storage.UsersTable;
import com.ms.engage.storage.WatchedFeedTable;
import com.ms.engage.tasks.RefreshInboxTask;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.CompanyInfoActivity;
import com.ms.engage.ui.DashboardWebView;
import com.ms.engage.ui.FeedDetailsView;
import com.ms.engage.ui.MAComposeScreen;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.ServiceUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.NotificationToast;

import java.lang.ref.SoftReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMember;
import ms.imfusion.model.MModel;
import ms.imfusion.model.MUser;

/**
 * Serves as both the IPushListener that receives decoded pushes and the ICacheModifiedListener
 * that receives HTTP transaction results in cacheModified. Each listener field below is a single
 * slot, so a later register call replaces the earlier one.
 */
public class PushService extends Service implements IPushListener, ICacheModifiedListener
{

	/**
	 * Action that marks an intent from the reconnect alarm; onStartCommand checks it to skip setup
	 * and only reconnect.
	 */
	public static final String ACTION_RECONNECT = "com.ms.pulse.RECONNECT";
	/**
	 * Soft reference to the running service, set in onCreate; get() can return null once the
	 * reference is cleared, and the field itself is null before the first onCreate.
	 */
	protected static	SoftReference<PushService>							_instance;
	/**
	 * Short default tag, replaced in onCreate by whatever Utility.getTag returns.
	 */
	private	static String tag = "PS";
	private static IServiceStartedCallback serviceStartedCallback;
	/**
	 * Set true at the start of onStartCommand and false in onDestroy, both through setRunning.
	 */
	public  static boolean isRunning = false;
	/**
	 * Static, so one processor is shared; startMessageStatusChecking creates it only when null and
	 * stopMessageStatusChecking stops and clears it.
	 */
	public static MessageAckProcessor msgProcessor;
	/**
	 * Last URL handed to a startPushListener overload; reconnectIfNecessary reuses it when the
	 * network returns or the reconnect alarm fires.
	 */
	protected 	static String				pushUrl;
	public IPushNotifier pushNotfyListener;
	/**
	 * Single notifier that onNetworkStateChanged tells about connect and disconnect; set and
	 * cleared by the register and unregister methods.
	 */
	private INetworkStateChangeNotifier	networkStateNotifier = null;
	/**
	 * Non-null, together with inboxTimer, while a background inbox refresh is scheduled;
	 * startBackgroundJob checks both to avoid scheduling twice and stopBackgroundJob clears both.
	 */
	RefreshInboxTask refreshTask;
	MessageAckPollProcessor pollProcessor;
	public	IGotIMPushCallback gotImListener;
	public IGotColleagueDetailsNotifier colleagueDataNotfyListener;
	public IRefreshListener refreshListener;
	public IGotTaskListener gotAdTaskListener;
	Timer inboxTimer;
	public PushQProcessor pushQProcessor;
	public TypingTimeoutProcessor typingTimeoutProcessor;
	/**
	 * Timer that runs typingTimeoutProcessor; replaced on every startTypingTimeoutProcessor call
	 * and cancelled in onDestroy.
	 */
	private Timer typingTimer;

	/**
	 * Read from the start intent's deviceReboot extra and copied into preferences, where dbThread
	 * reads it; reset to false near the end of onStartCommand.
	 */
	public boolean deviceReboot;

	protected 	String						errString = "";

	public PushService() {
		new Thread() {
			@Override
			public void run() {
				RequestUtility.sendColleaguesRequest(_instance.get(), getApplicationContext());
			}
		};
	}

	/**
	 * Returns null both before onCreate has run and after the soft reference has been cleared.
	 */
	public static PushService getPushService() {
		if(_instance != null)
		{
			return _instance.get();
		}
		return null;
	}

	/**
	 * Only one callback is kept; onStartCommand calls it once a normal, non-reconnect start has
	 * finished its setup.
	 */
	public static void registerServiceStateCallback(IServiceStartedCallback f) {
		serviceStartedCallback = f;
	}

	public static void setRunning(boolean isRunning) {
		PushService.isRunning = isRunning;
	}

	public static void unregisterServiceStateCallback() {
		serviceStartedCallback = null;
	}

	/**
	 * Handles connectivity changes in two blocks. The first runs only when last_logged_in is false
	 * and the stored presence is not Offline: a connected network reconnects the socket unless a
	 * background job is flagged as triggered, otherwise the listener is stopped when no network is
	 * available at all. The second block forwards connected or disconnected to
	 * networkStateNotifier.
	 */
	public void onNetworkStateChanged(NetworkInfo networkInfo) {
		Log.w(tag, "onNetworkStateChanged:BEGIN:"+networkInfo);
		SharedPreferences settings = PulsePreferencesUtility.INSTANCE.get(_instance.get());
		String presence = settings.getString("last_known_presence_status", "Offline");

		boolean isAppMinimized = settings.getBoolean("isMinimized", false);
		boolean isBgJobTriggered = settings.getBoolean("isBGJobTriggered", false);

		Log.w(tag, "onNetworkStateChanged:presence:"+presence);
		Log.w(tag, "onNetworkStateChanged:isAppMinimized:"+isAppMinimized);
		Log.w(tag, "onNetworkStateChanged:isBgJobTriggered:"+isBgJobTriggered);

		boolean loggedInFlag = settings.getBoolean("last_logged_in", true);
		// Example: last_logged_in false, presence Online, info connected and isBGJobTriggered
		// false reaches reconnectIfNecessary(pushUrl); with presence Offline nothing in this block
		// runs.
		if(!loggedInFlag && !presence.equals("Offline"))
		{
			if(networkInfo != null)
			{
				if(networkInfo.isConnected() && !isBgJobTriggered)
				{
					reconnectIfNecessary(pushUrl);
				}
				else
				{
					// Reached when info is present but either not connected or a background job is
					// flagged; the listener is stopped only when Utility also reports no network,
					// yet the cache clean-up hook runs either way.
					if(!Utility.isNetworkAvailable(getApplicationContext()))
					{
						setConvCacheStale(true);
						Log.w(tag, "onNetworkStateChanged:No network available:Unsubscribe");

						stopPushListener();
						Cache.isHTTPFallback = false;
						String model = Build.MODEL;
						// For these two device models the isReconnect preference is also set to
						// true, committed synchronously.
						if(model.equalsIgnoreCase("MB865") || model.equalsIgnoreCase("Galaxy Nexus"))
						{
							Log.d(tag, "NetworkBroadcastHandler() : disconnect socket now for "+model);
							SharedPreferences.Editor prefEditor = settings.edit();
							Log.d("", "isReconnect TRUE");
							prefEditor.putBoolean("isReconnect", true);
							prefEditor.commit();
						}
					}
					cleanUpCacheIfRequired();
				}
			}
			else
			{
				// networkInfo is null here, so availability comes from Utility alone; unlike the
				// branch above, setConvCacheStale is not called.
				if(!Utility.isNetworkAvailable(getApplicationContext()))
				{
					Log.w(tag, "onNetworkStateChanged:No network available:Unsubscribe");

					stopPushListener();
					Cache.isHTTPFallback = false;
					String model = Build.MODEL;
					if(model.equalsIgnoreCase("MB865")
							|| model.equalsIgnoreCase("Galaxy Nexus"))
					{
						Log.d(tag, "NetworkBroadcastHandler() : disconnect socket now for "+model);

						SharedPreferences.Editor prefEditor = settings.edit();
						Log.d("", "isReconnect TRUE");
						prefEditor.putBoolean("isReconnect", true);
						prefEditor.commit();
					}
				}
				cleanUpCacheIfRequired();
			}
		}
		// Does not depend on presence, so the notifier hears about changes even while the user is
		// Offline.
		if((loggedInFlag == false && networkInfo != null))
		{
			if(networkInfo.isConnected())
			{
				Log.d(tag, "onNetworkStateChanged() Connected :: networkChangeNotifier "+networkStateNotifier);
				if(networkStateNotifier != null)
				{
					networkStateNotifier.onNetworkConnected();
				}
			}
			else
			{
				Log.d(tag, "onNetworkStateChanged() Disconnected :: networkChangeNotifier "+networkStateNotifier);

				PulsePreferencesUtility.INSTANCE.get(_instance.get()).getString("self_presence", "Offline").equals("Offline");
				if(networkStateNotifier != null)
				{
					networkStateNotifier.onNetworkDisconnected();
				}
			}
		}
		Log.w(tag, "onNetworkStateChanged:END");
	}

	/**
	 * Delegates to Utility.refresh with this service as the context and null for the other three
	 * arguments.
	 */
	protected void refresh()
	{
		Utility.refresh(_instance.get(), null, null, null);
	}

	@Override
	public void onStart(Intent intent, int startId) 
	{
		super.onStart(intent, startId);
	}

	/**
	 * _instance is set first because getTag and loadCredentials below dereference it.
	 */
	@Override
	public void onCreate() {
		Log.d(tag, "onCreate() BEGIN ");
		super.onCreate();
		_instance = new SoftReference<>(this);
		tag = Utility.getTag(_instance.get(), "PushService", "PS");
		loadCredentials(PulsePreferencesUtility.INSTANCE.get(this), _instance.get());
		Log.d(tag, "onCreate() END ");
	}

	/**
	 * Returns START_STICKY on every path, so the system recreates the service after it is killed;
	 * such a restart delivers a null intent, which is why the branches below handle one.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Log.w(tag, "onStartCommand:BEGIN ");
		setRunning(true);
		Log.d(tag, "onStartCommand() intent "+intent);

		{
			Log.d(tag, "onStartCommand() BEGIN flags "+flags);
			Log.d(tag, "onStartCommand() BEGIN flags val "+(flags&START_FLAG_REDELIVERY));
		}
		Log.d(tag, "onStartCommand() Cache.isHTTPFallback "+Cache.isHTTPFallback);
		Cache.getInstance();

		// The transaction executor is started on every start command, including reconnect intents,
		// before any branching.
		startThreadExecutor();

		// A reconnect intent only reopens the connection to the last known pushUrl; it skips URL
		// setup, processor initialisation, the start callback and placeholder caching.
		if(intent != null && intent.getAction() != null && intent.getAction().equals(ACTION_RECONNECT)) {
			reconnectIfNecessary(pushUrl);
		}
		else
		{
			// URLs are set before the processors are created, and the processors exist before any
			// push listener is started from this start.
			setUrls();
			initializeProcessors();

			SharedPreferences settings = PulsePreferencesUtility.INSTANCE.get(_instance.get());
			boolean isAppMinimized = settings.getBoolean("isMinimized", false);
			String presence = settings.getString("last_known_presence_status", "Offline");
			if(presence == null)
			{
				presence = "Offline";
			}
			boolean loggedInFlag = settings.getBoolean("last_logged_in", true);
			if(intent != null)
			{
				this.deviceReboot = intent.getBooleanExtra("deviceReboot", false);
				Log.d(tag, "from intent "+this.deviceReboot);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("deviceReboot", this.deviceReboot);
				editor.commit();
				Log.d(tag, "from intent "+this.deviceReboot+"loggedout---"+loggedInFlag);
				// Reboot start while last_logged_in is false: a non-Offline presence with the app
				// minimised registers for cloud messaging and starts the background job; presence
				// Offline calls startDBThread instead.
				if(this.deviceReboot && !loggedInFlag)
				{
					if(!presence.equals("Offline"))
					{
						Log.d(tag, "onStartCommand() --------- calling refresh ");
						if(isAppMinimized)
						{
							Utility.registerC2DM(getApplicationContext());
							startBackgroundJob();
						}
					}
					else
					{
						Log.d(tag, "dbThread.start()--------------");
						startDBThread();
					}
				}
				else if(this.deviceReboot)
				{
					// Reboot start while last_logged_in is true: nothing beyond logging.
					Log.d(tag, "onStartCommand() deviceReboot :: "+this.deviceReboot);
				}
				else
				{
					// START_FLAG_REDELIVERY is set only for an intent the system is delivering
					// again, so this block runs for fresh starts. The background job starts only
					// when last_logged_in is false, presence is not Offline and the app is
					// minimised; recoverAfterCrash runs for every such start.
					if((flags&START_FLAG_REDELIVERY) == 0)
					{
						if(loggedInFlag || presence.equals("Offline"))
						{
						}
						else
						{
							Log.d(tag, "isAppMinimized "+isAppMinimized);

							if(isAppMinimized)
							{
								Utility.registerC2DM(getApplicationContext());
								startBackgroundJob();
							}
						}
						recoverAfterCrash();
					}
				}
			}
			else
			{
				// Null intent, as on a sticky restart: same rules as the non-reboot branch above,
				// without touching the deviceReboot preference.
				if((flags&START_FLAG_REDELIVERY) == 0)
				{
					if(loggedInFlag || presence.equals("Offline"))
					{
					}
					else
					{
						Log.d(tag, "isAppMinimized "+isAppMinimized);

						if(isAppMinimized)
						{
							Utility.registerC2DM(getApplicationContext());
							startBackgroundJob();
						}
					}
					recoverAfterCrash();
				}
			}
			Log.d(tag, "onStartCommand() deviceReboot ---2 :: "+this.deviceReboot);

			super.onStartCommand(intent, flags, startId);

			// Notifies the single registered start callback once setup is done; reconnect intents
			// never reach this.
			if(serviceStartedCallback != null) {
				serviceStartedCallback.onServiceStartCompleted();
			}

			// Clears the reboot flag in memory and in the deviceReboot preference that dbThread
			// reads, so it is false once this start finishes.
			SharedPreferences.Editor editor = settings.edit();
			this.deviceReboot = false;
			editor.putBoolean("deviceReboot", false);
			editor.commit();

			Cache.cacheAttachementPlaceHolder(_instance.get());
			Cache.cacheSystemImagePlaceHolder(_instance.get());

			// Calls setAlarm only when last_logged_in is false and the app is minimised; setAlarm
			// has an empty body here.
			if(!loggedInFlag & isAppMinimized) {
				setAlarm();
			}
			Log.w(tag, "onStartCommand:END ");
		}
		return START_STICKY;
	}

	protected void startDBThread() {
		dbThread = new Thread();
		dbThread.start();
	}

	/**
	 * Thread whose run body restores in-memory caches from SQLite. It holds Cache.lock for the
	 * whole run, so two such runs cannot interleave, and returns early when the master feed list
	 * already has entries. Otherwise the dummy feed record decides whether the user is treated as
	 * logged out, and tables load only when neither the reboot flag nor last_logged_in was set.
	 */
	public Thread dbThread = new Thread() {

		@Override
		public void run() {
			// Creates the shared lock object on first use so the synchronized block below has a
			// monitor.
			if(Cache.lock == null) {
				Cache.lock = new Object();
			}
			synchronized (Cache.lock) {
				Log.w(tag, "dbThread:run() : BEGIN");
				try
				{
					// Calls init only while the master docs list is empty, so a repeated run does
					// not re-initialise the document cache.
					if(DocsCache.masterDocsList.isEmpty()) {
						DocsCache.getInstance().init();
					}

					SharedPreferences settings = PulsePreferencesUtility.INSTANCE.get(_instance.get());

					loadCredentials(settings, _instance.get());
					// Falls back from the colleague cache to a minimal EngageUser built from the
					// stored id and name, so Engage.myUser is non-null after these two checks.
					if(Engage.myUser == null)
					{
						MAColleaguesCache.getInstance();
						Engage.myUser = MAColleaguesCache.getColleague(Engage.felixId);
					}

					if(Engage.myUser == null) {
						Engage.myUser = new EngageUser(Engage.felixId, Engage.myFullName);
					}
					Engage.isDemo = false;
					// An already-true isGuestUser is left unchanged; otherwise my_user_type G
					// marks a guest and any other value marks a regular user.
					if(!Engage.isGuestUser) {
						String my_user_type = settings.getString("my_user_type", "");
						if(my_user_type.equals("G")) {
							Engage.isGuestUser = true;
						}
						else  {
							Engage.isGuestUser = false;
						}
					}

					Log.d(tag, "dbThread:run() : FeedsCache.masterFeedsList "+FeedsCache.getMasterFeedsList());
					// Cached feeds mean a load already happened in this process, so it only marks
					// data as available; returning here also skips the 1500 ms sleep at the end.
					if(FeedsCache.getMasterFeedsList().size() > 0)
					{
						Log.d(tag, "dbThread:run() : Already have data in Cache");
						Cache.getInstance();
						Cache.setDataAvailable(true);
						return;
					}
					else
					{
						boolean loginState = settings.getBoolean("last_logged_in", true);
						DBManager dbManager = null;
						SQLiteDatabase db = null;
						try {

							boolean isDummyRecAvailable = false;
							boolean deviceReboot = settings.getBoolean("deviceReboot", false);
							dbManager = new DBManager(_instance.get());
							db = dbManager.getReadableDatabase();
							// The dummy record is read on a short-lived readable connection that
							// is closed before any writable connection is opened.
							isDummyRecAvailable = FeedTable.isDummyRecordAvailable(db, "dummy");
							db.close();
							Log.d(tag, "dbThread:run():isDummyRecAvailable "+isDummyRecAvailable);

							// No dummy row: last_logged_in is written as true, the socket is
							// stopped if the service exists, and the in-memory caches and chat
							// list are cleared. loginState was read before this write, so the
							// check below still uses the earlier value.
							if(!isDummyRecAvailable)
							{
								SharedPreferences pPrefs = PulsePreferencesUtility.INSTANCE.get(_instance.get());
								SharedPreferences.Editor edit = pPrefs.edit();
								edit.putBoolean("last_logged_in", true);
								edit.commit();

								if(PushService.getPushService() != null) {
									PushService.getPushService().stopPushListener();
								}

								Utility.clearCache();
								Cache.chatList.clear();
							}

							Log.d(tag, "dbThread:run() : 1---deviceReboot logout "+deviceReboot +" " +loginState);
							// Loads only on a non-reboot start while last_logged_in was false.
							// Each cache below is filled only if still empty, each with its own
							// connection opened and closed, so a partly filled cache reloads just
							// the missing pieces.
							if(!deviceReboot && !loginState) {
								Log.d(tag, "dbThread:run() : 2---deviceReboot logout "+deviceReboot +" " +loginState);

								MAColleaguesCache.getInstance();
								if(MAColleaguesCache.allColleagues.size() == 0){
									dbManager = new DBManager(_instance.get());
									db = dbManager.getWritableDatabase();
									// If loading users fails, the users table is dropped and
									// recreated empty; errors while recreating are swallowed, and
									// the connection is closed in finally either way.
									try {
										UsersTable.loadToCache(db);
									} catch (Exception ex) {
										try{
											db.execSQL("DROP TABLE IF EXISTS users_table");
											dbManager = new DBManager(_instance.get());
											dbManager.createUsersTable(db);
										}catch (Exception e1) {
										}
										ex.printStackTrace();
									}
									finally{
										db.close();
									}
								}

								// For each feed table, rows are loaded into the cache before the
								// matching delete runs on the same writable connection, so the
								// load must stay ahead of the delete.
								if(FeedsCache.primaryFeedsList.size()==0) {
									FeedsCache.getInstance().init();

									Cache.getInstance().init();
									dbManager = new DBManager(_instance.get());
									db = dbManager.getWritableDatabase();
									FeedTable.loadToCache(db);
									FeedTable.deleteFeeds(db, true);

									UnreadFeedTable.loadToCache(db);
									UnreadFeedTable.deleteFeeds(db, true);

									MyFeedTable.loadToCache(db);
									MyFeedTable.deleteFeeds(db, true);

									PrimaryFeedTable.loadToCache(db);
									PrimaryFeedTable.deleteFeeds(db, true);

									SecondaryFeedTable.loadToCache(db);
									SecondaryFeedTable.deleteFeeds(db, true);

									WatchedFeedTable.loadToCache(db);
									WatchedFeedTable.deleteFeeds(db, true);

									MentionFeedTable.loadToCache(db);
									MentionFeedTable.deleteFeeds(db, true);

									FeedNotificationTable.loadToCache(db);
									FeedNotificationTable.deleteNotifications(db);

									CompanyNewsFeedTable.loadToCache(db);
									CompanyNewsFeedTable.deleteFeeds(db, true);

									db.close();
								}
								MATeamsCache.getInstance();
								if(MATeamsCache.projects.size() == 0) {
									dbManager = new DBManager(_instance.get());
									db = dbManager.getReadableDatabase();
									Log.d(tag, "dbThread:run() - ProjectsTable.loadToCache");

									ProjectsTable.loadToCache(db);
									db.close();
								}
								if(Cache.donwLoadAttachments.size() == 0) {
									dbManager = new DBManager(_instance.get());
									db = dbManager.getWritableDatabase();

									DownloadedAttachmentTable.loadToCache(db);
									DownloadedAttachmentTable.deleteAttachments(db);

									db.close();
								}

								MAConversationCache.getInstance();
								// Reloads conversations when either the full list or the important
								// list is empty; the loader also receives the application context.
								if(MAConversationCache.convList.size() == 0 || MAConversationCache.getInstance().importnatConvList.size() == 0) {
									dbManager = new DBManager(_instance.get());
									db = dbManager.getReadableDatabase();
									MAConversationTable.loadToCache(db, PushService.this.getApplicationContext());
									db.close();
								}

								if(Cache.integrationsUserList.size() == 0) {
									dbManager = new DBManager(_instance.get());
									db = dbManager.getReadableDatabase();
									IntegrationUserTable.loadUserToCache(db);
									db.close();
								}
								MATeamsCache.getInstance();
								if(MATeamsCache.teamsList.size() == 0) {
									dbManager = new DBManager(_instance.get());
									db = dbManager.getReadableDatabase();
									MATeamsTable.loadToCache(db);
									db.close();
								}
								// Reads the folder stored under key "0" of the master docs map and
								// reloads documents only when it has no subfolders.
								if(((MFolder) DocsCache.masterDocsList.get("0")).folders.size() == 0) {
									dbManager = new DBManager(_instance.get());
									db = dbManager.getReadableDatabase();
									AdvancedDocumentsTable.loadToCache(db);
									db.close();
								}

								if (Cache.downloadedDocs.size() == 0){
									dbManager = new DBManager(_instance.get());
									db = dbManager.getReadableDatabase();
									DownloadedDocsTable.loadToCache(db);
									db.close();
								}
								if (DocsCache.downloadDocuments.size() == 0){
									dbManager = new DBManager(_instance.get());
									db = dbManager.getReadableDatabase();
									SavedDocsTables.loadToCache(db);
									db.close();
								}


								MAColleaguesCache.getInstance();
								// Colleague presence is requested only when colleagues are still
								// empty after loading, data is marked available, and the stored
								// presence is Online or Busy.
								if(MAColleaguesCache.allColleagues.size() == 0)
								{
									if(Cache.isDataAvailable()) {
										String presenceStatus = PulsePreferencesUtility.INSTANCE.get(_instance.get()).getString("last_known_presence_status","Offline");
										if(presenceStatus.equals("Online") || presenceStatus.equals("Busy"))
										{
											Log.d("PushService::", "Sending colleague presence request-----51");
											RequestUtility.sendColleaguesPresenceRequest(_instance.get(), getIHttpTransactionListener());
										}
									}
								}
								// A stored non-zero What's New count seeds the feed unread count
								// and marks the request as sent; for example, 3 stored gives
								// feedUnreadCount 3, while 0 leaves both untouched.
								int whatsNewUnreadCount = PulsePreferencesUtility.INSTANCE.get(_instance.get()).getInt("whats_new_count", 0);
								if(whatsNewUnreadCount != 0) {
									Cache.feedUnreadCount = whatsNewUnreadCount;
									Cache.isWhatsNewRequestSent = true;
								}

								// Restores the conversation models from the Room-based recent
								// database after the SQLite caches are filled.
								MARecentDatabase.Companion.reStoreConversationModel(_instance.get());
								Log.d("PushService", "reStoreConversationModel");
							}
						} catch (Exception e) {
							// Any failure in the load is printed and swallowed; the finally block
							// closes db if a branch left it open.
							e.printStackTrace();
						} finally{
							if(db != null) {
								if(db.isOpen()) {
									db.close();
								}
							}
						}
					}
					// Keeps Cache.lock for another 1.5 s after loading, so any other thread
					// waiting on that lock is delayed by the same amount.
					Thread.sleep(1500);
				}
				catch (InterruptedException e1) {

				}
				Log.w(tag, "dbThread:run() : END");
			}
		}

	};

	/**
	 * Returns null, so clients cannot bind; other code reaches the service through start intents
	 * and the static getPushService.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		Log.d(tag, "onBind() - begin");
		Log.d(tag, "onBind() - deviceReboot :: "+intent.getBooleanExtra("deviceReboot", false));
		return null;
	}

	/**
	 * Clears queued transactions and stops the typing task and its timer; the push socket,
	 * background job and acknowledgement processors are left as they are.
	 */
	@Override
	public void onDestroy() {
		Log.w(tag, "onDestroy:BEGIN");
		super.onDestroy();

		setRunning(false);

		TransactionQManager.getInstance().clearAllTransactions();

		if(typingTimeoutProcessor != null) {
			typingTimeoutProcessor.cancel();
		}
		if(typingTimer != null) {
			typingTimer.cancel();
			typingTimer = null;
		}

		Log.w(tag, "onDestroy:END:running:"+isRunning);
	}

	/**
	 * Checks fingerprint hardware support, loads stored credentials through Utility, and reads the
	 * bottom-navigation flag from resources into BaseActivity.
	 */
	protected void loadCredentials(SharedPreferences settings, Context ctx)
	{
		Log.d(tag, "loadCredentials() BEGIN ");
		Utility.hasFingerPrintHardwareSupport(ctx);
		Utility.loadCredentials(settings, ctx);
		BaseActivity.isBottomNavigationOn = getResources().getBoolean(R.bool.isBottomNavigation);
		Log.d(tag, "loadCredentials() END ");
	}

	/**
	 * Registers a repeating RTC_WAKEUP alarm that restarts this service with ACTION_RECONNECT.
	 * Both branches yield 120000 ms, since Math.min(480000, 120000) is 120000, so the first alarm
	 * fires two minutes after now and then every two minutes. retry_interval is written back as
	 * 120000 each time. The same intent and request code 0 match the same PendingIntent, so a
	 * later call replaces the earlier alarm.
	 */
	public void scheduleReconnect(long startTime) {
		Log.d(tag, "scheduleReconnect() - begin");
		SharedPreferences prefs = PulsePreferencesUtility.INSTANCE.get(_instance.get());
		SharedPreferences.Editor prefEditor = prefs.edit();
		prefs.getLong("retry_interval", 120000L);
		long now = System.currentTimeMillis();
		long interval;
		if(now - startTime < 120000L) {
			interval = Math.min(480000L, 120000L);
		}
		else {
			interval = 120000L;
		}
		Log.d("", "Rescheduling connection in " + interval + "ms.");
		prefEditor.putLong("retry_interval", 120000L).commit();
		prefEditor.commit();

		Intent i = new Intent();
		i.setClass(_instance.get(), PushService.class);
		i.setAction(ACTION_RECONNECT);
		PendingIntent pi = PendingIntent.getService(_instance.get(), 0, i, 0);
		AlarmManager alarmMgr = (AlarmManager)_instance.get().getSystemService(ALARM_SERVICE);
		alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, now + interval,interval, pi);
		Log.d(tag, "scheduleReconnect() - end");
	}

	/**
	 * App type 6 clears the HTTP fallback flag and subscribes over HTTP instead of opening the
	 * socket; every other type starts the socket listener. Both paths then store the last known
	 * presence again, defaulting to Online.
	 */
	private void reconnectIfNecessary(String pushAddr) {
		Log.d(tag, "reconnectIfNecessary");
		if(EngageApp.getAppType() == 6)
		{
			Cache.isHTTPFallback = false;
			Utility.handleSuscribeOverHTTP();
		}
		else
		{
			startPushListener(pushAddr);
		}
		SharedPreferences settings = PulsePreferencesUtility.INSTANCE.get(_instance.get());
		SharedPreferences.Editor editor = settings.edit();
		Cache.getInstance().storeMyLastKnownPresence(editor, settings.getString("last_known_presence_status", "Online"));
		editor.commit();
	}

	/**
	 * Closes the connection on a new thread, passing false, and only when a listener exists and
	 * reports its connection on; stopPushListener passes true instead.
	 */
	public void cleanupPush() {
		Log.w(tag, "cleanupPush:BEGIN");

		Thread t = new Thread()
		{
			@Override
			public void run() {

				if(PushListener.getInstance() != null && PushListener.getInstance().isConnectionON())
				{
					PushListener.getInstance().closeConnection(false);
				}
			}
		};
		t.start();
	}

	/**
	 * Returns false when no listener exists; otherwise returns whatever updatePresence reports.
	 */
	public boolean updatePresenceStatus(String[] params) {
		Log.d(tag, "updatePresenceStatus() - begin");
		boolean res = false;

		if(PushListener.getInstance() != null)
		{
			res = PushListener.getInstance().updatePresence(params);
		}
		Log.d(tag, "updatePresenceStatus() - end");
		return res;
	}

	/**
	 * Queues request type 12 with the message model; the queue's processor handles the actual
	 * send.
	 */
	public void sendIM(String[] params, EngageMMessage msgModel) {
		PushQHandler.add(new Transaction(-1, "", "", "", 12, params,_instance.get(),msgModel));
	}

	/**
	 * Same queueing as sendIM, but with request type 688.
	 */
	public void sendReactionM(String[] params, EngageMMessage msgModel) {
		PushQHandler.add(new Transaction(-1, "", "", "", 688, params, _instance.get(), msgModel));
	}

	/**
	 * Tells the push notifier about a conversation through a map with pushType 12 and the
	 * conversation id under "to"; nothing happens when no notifier is registered.
	 */
	public void updateAckCountListener(String convID)
	{
		if(pushNotfyListener != null) {
			HashMap map = new HashMap();
			map.put("pushType", 12);
			map.put("to", convID);
			pushNotfyListener.gotPush(map);
		}
	}

	/**
	 * Queues request type 66 with no message model.
	 */
	public void sendAck(String[] params) {
		PushQHandler.add(new Transaction(-1, "", "", "", 66, params,_instance.get(),null));
	}

	/**
	 * Sends directly on the listener when one exists and returns its result. With no listener it
	 * returns false, and for request type 12 it first puts IM_ACK 1 into the response map, which
	 * requires mResponse and its map to be set.
	 */
	public boolean sendIM(Transaction transaction) {
		Log.d(tag,"Send IM : "+transaction);
		if(PushListener.getInstance() != null) {
			return PushListener.getInstance().sendRequest(transaction);
		}
		if(transaction.requestType == 12)
		{
			transaction.mResponse.response.put("IM_ACK", 1);
		}
		return false;
	}

	/**
	 * Overwrites the static push URL and port with the unsecure pair; listeners started afterwards
	 * from Engage.pushUrl use them.
	 */
	public void switchToUnsecure() {
		Engage.pushUrl = Engage.unsecurePushUrl;
		Engage.pushPort = Engage.unsecurePushPort;
	}

	/**
	 * Turns a push map into a notification, but only when last_logged_in is false, the push
	 * preference is on and the platform allows notifications. pushType picks the case: 1, 3 and 15
	 * hand feed alerts to showNotif, 7 builds a chat notification, and 5 shows none. Only a case
	 * that leaves showNotif true reaches the generic notification after the switch; every
	 * exception inside the switch is printed and swallowed.
	 */
	public void showNotification(HashMap map) {
		Log.d(tag, "showNotification() - start");
		String ack_type;

		SharedPreferences pPrefs = PulsePreferencesUtility.INSTANCE.get(_instance.get());
		boolean loggedInFlag = pPrefs.getBoolean("last_logged_in", true);
		boolean isMinimized = pPrefs.getBoolean("isMinimized", false);

		SharedPreferences sPrefs = SettingPreferencesUtility.INSTANCE.get(this);
		boolean isPushNotificationEnabled = sPrefs.getBoolean("push_notification_pref", true);
		Log.d(tag, "showNotification() - isMinimized: "+isMinimized+" , "+"isPushNotificationEnabled: "+isPushNotificationEnabled);

		if(!loggedInFlag && isPushNotificationEnabled && KUtility.INSTANCE.canShowNotification(this)) {

			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			{
				boolean showNotif = false; 
				PendingIntent detailsIntent = null;
				String feedId = null;
				String message = "";
				if(map != null && map.size() > 0 && map.containsKey("pushType")) {
					int type = (Integer) map.get("pushType");
					// Types other than 7 clear any previously chosen sound path, so only chat
					// notifications keep a custom sound.
					if(type != 7) {
						Cache.notifSoundPath = null;
					}
					// Only the first attachment is examined; its action decides below whether the
					// message text is kept.
					ArrayList attachmentsList = (ArrayList)map.get("attachmentsList");
					HashMap attachHash = null;
					if(attachmentsList != null && attachmentsList.size() > 0) {
						attachHash = (HashMap) attachmentsList.get(0);
					}
					try {
					switch (type) {
					case 3:
					{
						// every path of this type ends without the fallback notification
						boolean showFeedNotif;
						feedId = (String) map.get("feedId");
						String fromUser = (String) map.get("fromUser");
						String notification = (String) map.get("notification");
						message = (String) map.get("message");

						// Message text is dropped when the first attachment's action is anything
						// but add; for example, action delete leaves only the notification text.
						if(attachHash != null && !"add".equalsIgnoreCase((String)attachHash.get("action"))) {
							message = "";
						} else {
							message = (String) map.get("message");
						}
						showFeedNotif = true; 
						// Own posts are suppressed: a fromUser equal to the signed-in id turns the
						// flag off.
						if(fromUser != null) {
							showFeedNotif = !fromUser.equals(Engage.felixId);
						}
						// Also suppressed when the foreground screen is FeedDetailsView showing
						// this same feed and the app is not minimised.
						if(BaseActivity.getBaseInstance() != null && BaseActivity.getBaseInstance().get() != null && (BaseActivity.getBaseInstance().get() instanceof FeedDetailsView)
								&& ((FeedDetailsView) BaseActivity.getBaseInstance().get()).feed != null && feedId.equals(((FeedDetailsView) BaseActivity.getBaseInstance().get()).feed.id) && !BaseActivity.getBaseInstance().get().isMinimaized()) {
							showFeedNotif = false;
						}

						if(showFeedNotif && isMeInDNDMode()) {
							showFeedNotif = false;
						}

						// A popup alert id turns the push into an in-app alert dialog built from
						// Cache.currentAlertPostDetails, which is filled before the dialog is
						// shown; the notification is suppressed whether or not an activity exists
						// to show it.
						if(map.get("mobile_popup_alert_id") != null) {
							if(BaseActivity.getBaseInstance() != null && BaseActivity.getBaseInstance().get() != null) {
								Cache.currentAlertPostDetails = new HashMap<String, String>();
								Cache.currentAlertPostDetails.put("title", map.get("message") != null && !((String) map.get("message")).isEmpty() ? Utility.decodeArrowTags((String) map.get("message")) : "");
								Cache.currentAlertPostDetails.put("icon_properties", map.get("iconProperties") != null ? "" + map.get("iconProperties") : "");
								Cache.currentAlertPostDetails.put("image_url", map.get("imageUrl") != null ? "" + map.get("imageUrl") : "");
								if (map.get("description_formatted") != null){
									// description_formatted is URL-decoded as UTF-8 and preferred;
									// otherwise the raw description is concatenated into a string,
									// giving the text null when it is absent.
									Cache.currentAlertPostDetails.put("description", URLDecoder.decode(map.get("description_formatted") + "", "UTF-8"));
								}else {
									Cache.currentAlertPostDetails.put("description", map.get("description") + "");
								}

								// The alert colour defaults to #FF0000 when alert_bg_color is
								// missing.
								Cache.currentAlertPostDetails.put("alert_title_color", map.get("alert_bg_color") != null ? "" + map.get("alert_bg_color") : "#FF0000");
								BaseActivity.getBaseInstance().get().showAlertPostDialog("" + map.get("mobile_popup_alert_id"), false);
							}
							showFeedNotif = false;
						}

						if(showFeedNotif) {
							// The message follows " - " only when it is non-empty; for example,
							// notification Liked your post with message Great gives Liked your
							// post - Great, before mentions and tags are decoded.
							String separatedMessage = message != null && !message.isEmpty() ? " - " + message : "";
							String resMsg = Utility.decodeArrowTags((Utility.decodeTags(UiUtility.processMentionString((notification + separatedMessage)))));

							String pic = "";
							String userName = "";
							// Sender name and picture prefer the from_user_ fields and fall back
							// to user_name and image_url; a missing fallback becomes the text null
							// through concatenation.
							if(map.get("from_user_name") == null) {
								userName = map.get("user_name")+"";
							} else {
								userName = map.get("from_user_name")+"";
							}
							if(map.get("from_user_photo_medium") == null) {
								pic = map.get("image_url")+"";
							} else {
								pic = map.get("from_user_photo_medium")+"";
							}

							showNotif(resMsg, feedId, "push", null, null, fromUser, userName, pic,null, null);
						}
					}
					break;
					case 5:
					{
						// Returns from showNotification when the feed is not cached; otherwise it
						// only works out a display name and leaves showNotif false, so no
						// notification appears.
						if(FeedsCache.getInstance().getFeed((String) map.get("feedId")) == null) {
							return;
						}
						String fromUserName = (String) map.get("from_user_name");
						if(fromUserName == null || fromUserName.trim().length() == 0) {
							fromUserName = getString(R.string.unknown);
						}
					}
					break;
					case 7:
					{
						// The prefix is the decoded sender name followed by the localised says
						// word and a colon.
						String userName = Utility.decodeTags((String) map.get("userName"))+" "+getString(R.string.str_says)+": ";
						String to = (String) map.get("to");
						MConversation conv = MAConversationCache.getInstance().getConversationFromMaster(to);
						String messageFrom = (String) map.get("from");
						if(messageFrom == null) {
							messageFrom = (String) map.get("userId");
						}
						// Messages sent by the signed-in user are not notified; for these,
						// messageFrom is replaced by the colleague linked to the conversation when
						// one is known.
						if(messageFrom != null && messageFrom.equalsIgnoreCase(Engage.felixId)) {
							MAColleaguesCache.getInstance();
							MModel modelUser = MAColleaguesCache.getUserFromConvID(to);
							if(modelUser != null) {
								messageFrom = modelUser.id;
							}
							showNotif = false;
						} else {
							showNotif = true;
						}

						// Subtypes UUP, DCM and VCC switch the notification off here, though
						// acknowledgement type T below can switch it back on.
						if(map.containsKey("msgSubType")) {
							String msgSubType = (String) map.get("msgSubType");
							if(msgSubType.equalsIgnoreCase("UUP")||msgSubType.equalsIgnoreCase("DCM")|| msgSubType.equalsIgnoreCase("VCC")) {
								showNotif = false;
							}
						}

						boolean showingThisCnv = false;
						if(conv != null)
						{
							// The open-conversation check applies only when a push notifier is
							// registered and the foreground activity is MAComposeScreen showing
							// the same conversation id.
							if(pushNotfyListener != null && BaseActivity.getBaseInstance() != null && BaseActivity.getBaseInstance().get() != null && (BaseActivity.getBaseInstance().get() instanceof MAComposeScreen))
							{
								if(((MAComposeScreen)BaseActivity.getBaseInstance().get()).conv != null && conv.id.equals(((MAComposeScreen)BaseActivity.getBaseInstance().get()).conv.id))
								{
									Log.d(tag, "showNotification() - currently showing this conversation");
									showingThisCnv = true;
									showNotif = false;
								}
							}
						}

						// A chat or groupchat type checks the matching per-kind preference and
						// picks the colleague or team sound; other values keep the sound cleared.
						String contentText = (String)map.get("type");
						if(contentText != null) {
							if(contentText.equalsIgnoreCase("chat")) {
								if(!sPrefs.getBoolean("one_o_one_val_pref", true)) {
									showNotif = false;
								}
								Cache.notifSoundPath = sPrefs.getString("colleague_sound", null);
							} else if(contentText.equalsIgnoreCase("groupchat")) {
								if(!sPrefs.getBoolean("team_chats_val_pref", true)) {
									showNotif = false;
								}
								Cache.notifSoundPath = sPrefs.getString("team_sound", null);
							}
						}

						if(showNotif) {
							showNotif = !isMeInDNDMode();
						}

						// Acknowledgement type T forces the notification on unless this
						// conversation is on screen, overriding the DND, own-message, subtype and
						// preference checks above; for example, a chat sent by oneself with
						// ack_type T still notifies while another screen is showing.
						ack_type = (String) map.get("ack_type");
						if(ack_type != null && ack_type.equalsIgnoreCase("T")) {
							if(!showingThisCnv) {

								showNotif = true;
							}
						}
						if(showNotif) {

							SharedPreferences prefs = PulsePreferencesUtility.INSTANCE.get(_instance.get());
							String defHome = prefs.getString("domain_landing_page", "D");
							Intent chatIntent;

							if(defHome.equalsIgnoreCase("I")) {
								chatIntent = new Intent(_instance.get(), CompanyInfoActivity.class);
								chatIntent.putExtra("from_side_navigation", true);
							}
							else if(defHome.equalsIgnoreCase("O")) {
								chatIntent = new Intent(_instance.get(),DashboardWebView.class);
								chatIntent.putExtra("from_side_navigation", true);
								String url = "https://"+Utility.getDomainUrl(_instance.get())+"/mobile/pages/dashboard";
								chatIntent.putExtra("url", (Cache.shourtcutUrlMap.containsKey("HOME_URL")? Cache.shourtcutUrlMap.get("HOME_URL"):url) );
								chatIntent.putExtra("headertitle", ConfigurationCache.DashboardLabel);
							}
							else if(defHome.equalsIgnoreCase("D")) {
								chatIntent = new Intent(_instance.get(), BaseFeedListActivity.class);
							}
							else {
								chatIntent = Utility.getLandingPageIntent(_instance.get());
							}

							Utility.addPostNotificationIntent(null, chatIntent, null);
							// setFlags replaces any flags the chosen intent already carried; the
							// extras tell the landing screen which conversation and colleague to
							// open.
							chatIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							chatIntent.putExtra("FROM_NOTIFICATION", true);
							chatIntent.putExtra("conv_id", to);
							chatIntent.putExtra("unread_count", MAConversationCache.convUnreadCount);
							MATeamsCache.getInstance();
							MConversation CnvTeam = MATeamsCache.getProject(to);
							// For a team conversation the prefix names the team and messageFrom is
							// cleared; otherwise messageFrom becomes the last member in the list
							// whose id differs from the signed-in user.
							if(CnvTeam != null) {
								userName =  Utility.decodeTags((String) map.get("userName"))+" "+getString(R.string.str_in)+" "+CnvTeam.name+" "+getString(R.string.str_says)+": ";
								messageFrom = null;
							} else if(conv != null) {
								for(int c=0; c< conv.members.size();c++) {
									if(!conv.members.get(c).user.id.equals(Engage.felixId)) {
										messageFrom = conv.members.get(c).user.id;
									}
								}
							}

							String imMsg = "";
							// With an attachment the body is shown alone, unless acknowledgement
							// is required, in which case the sender prefix is added.
							if(map.containsKey("attachmentName")) {
								if(map.containsKey("is_ack_required") && (map.get("is_ack_required").toString().equalsIgnoreCase("TRUE"))) {
									imMsg = userName + " " + (String) map.get("body");
								}
								else {
									imMsg = ""+(String) map.get("body");
								}
							}
							else if(map.containsKey("msgSubType") && ((String)map.get("msgSubType")).equalsIgnoreCase("EIM")){
								String body = (String) map.get("body");
								// For EIM bodies that contain an anchor with a target, everything
								// from the first <a href onward is cut, so Hi <a href=...>link</a>
								// becomes Hi followed by a space.
								if(body.contains("<a href") && body.contains("target")) {
									body = body.substring(0, body.indexOf("<a href"));
								}
								imMsg = userName + " " + body;
							} else if(map.containsKey("msgSubType") && ((String)map.get("msgSubType")).equalsIgnoreCase("GIF")) {
								// GIF messages drop the says-colon part of the prefix and append
								// the localised has-sent text.
								imMsg = userName.replace(getString(R.string.str_says)+":", "")+getString(R.string.str_has_sent);
							} else {
								imMsg = userName + " "+ (String) map.get("body");
								// Bodies that contain this domain's /ss/ or /vc/ links are
								// rewritten by UiUtility into the join-button form; only the
								// domain prefix being compared is lower-cased.
								if(imMsg.contains(("https://"+Engage.domain+"."+Engage.url).toLowerCase()+"/ss/") || imMsg.contains(("https://"+Engage.domain+"."+Engage.url).toLowerCase()+"/vc/")) {
									imMsg = UiUtility.changeScreenShareUrlToJoinButton(_instance.get(), imMsg, true);
								}

							}
							chatIntent.putExtra("colleague_felix_id", messageFrom);
							message = Utility.decodeTags(imMsg);
							chatIntent.setAction("dummy1");
							// A request code taken from the current time makes each PendingIntent
							// distinct, so earlier notifications keep their own extras; the cast
							// to int truncates the millisecond count.
							detailsIntent = PendingIntent.getActivity(_instance.get(), (int)System.currentTimeMillis(),chatIntent, KUtility.INSTANCE.getPendingIntentFlag());
						}

						Log.d(tag, "showNotification() - contentText" +userName +": "+message);

						if(showNotif) {
							try {
								// With a msgID, the message from the conversation gets the sender
								// image and goes to the custom chat notification; otherwise a
								// plain notification uses the pending intent. Success clears
								// showNotif so the generic fallback is skipped, while an exception
								// leaves it set and the fallback shows.
								if(map.size() > 0 && map.containsKey("msgID")) {
									EngageMMessage msg = (EngageMMessage) conv.getMessageById((String)map.get("msgID"));
									msg.senderImageUrl = (String) map.get("userImage");
									Utility.createCustomNotification(msg,_instance.get(),true, to, message, false);
								} else {
									Utility.createNotification(_instance.get(), message, detailsIntent);
								}
								showNotif = false;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					break;
					// Follows the same rules as case 3, except that there is no open-feed check,
					// the separator is always added, and event_id and note_id are passed on.
					case 1: {
						feedId = (String) map.get("feedId");
						String fromUser = (String) map.get("fromUser");
						String notification = (String) map.get("notification");
						message = (String) map.get("message");
						showNotif = true;
						if(fromUser != null) {
							showNotif = !(fromUser.equals(Engage.felixId));
						}
						if(attachHash != null && !"add".equalsIgnoreCase((String)attachHash.get("action"))) {
							message = "";
						}
						else {
							message = (String) map.get("message");
						}

						if(showNotif && isMeInDNDMode()) {

							showNotif = false;

						}
						if(map.get("mobile_popup_alert_id") != null) {
							showNotif = false;
							if(BaseActivity.getBaseInstance() != null && BaseActivity.getBaseInstance().get() != null){
								Cache.currentAlertPostDetails = new HashMap<String, String>();
								Cache.currentAlertPostDetails.put("title", map.get("message") != null && ((String) map.get("message")).trim().length() > 0 ? Utility.decodeArrowTags((String) map.get("message")) : "");
								Cache.currentAlertPostDetails.put("icon_properties", map.get("iconProperties") != null ? "" + map.get("iconProperties") : "");
								Cache.currentAlertPostDetails.put("image_url", map.get("imageUrl") != null ? "" + map.get("imageUrl") : "");
								if (map.get("description_formatted") != null){
									Cache.currentAlertPostDetails.put("description", URLDecoder.decode(map.get("description_formatted") + "", "UTF-8"));
								}else {
									Cache.currentAlertPostDetails.put("description", map.get("description") + "");
								}

								Cache.currentAlertPostDetails.put("alert_title_color", map.get("alert_bg_color") != null ? "" + map.get("alert_bg_color") : "#FF0000");
								BaseActivity.getBaseInstance().get().showAlertPostDialog(""+map.get("mobile_popup_alert_id"), false);
							}
						}
						if(showNotif) {
							String contentString = notification + " - " + message;
							contentString = Utility.decodeArrowTags(Utility.decodeTags(UiUtility.processMentionString(contentString)));
							String pic = "";
							String userName = "";
							if(map.get("from_user_name") == null) {
								userName = map.get("user_name")+"";
							} else {
								userName = map.get("from_user_name")+"";
							}
							if(map.get("from_user_photo_medium") == null) {
								pic = map.get("image_url")+"";
							} else {
								pic = map.get("from_user_photo_medium")+"";
							}
							showNotif(contentString, (String) map.get("feedId"), "push", (String)map.get("event_id"), (String)map.get("note_id"), fromUser, userName,pic,null, null);
							showNotif = false;
						}
					}
					break;

					// feedId comes from poll_id when present, else from source_id only when status
					// is A, else it is null.
					case 15: {
						if(map.containsKey("poll_id")) {
							feedId = "" + (String) map.get("poll_id");
						} else if(map.containsKey("source_id") && map.get("source_id") != null
								&& map.containsKey("status") && ("" + map.get("status")).equals("A")) {
							feedId = "" + (String) map.get("source_id");
						} else {
							feedId = null;
						}
						String noteId = map.get("note_id") != null ? (String) map.get("note_id") : null;
						// sender_user_id and body take the place of the fromUser and message keys
						// used by other cases; the text is decoded and reduced from HTML to plain
						// text before showNotif.
						String fromUser = (String) map.get("sender_user_id");
						message = (String) map.get("body");
						showNotif = true;
						if(fromUser != null) {
							showNotif = !(fromUser.equals(Engage.felixId));
						}
						if(BaseActivity.getBaseInstance() != null && BaseActivity.getBaseInstance().get() != null && (BaseActivity.getBaseInstance().get() instanceof FeedDetailsView)
								&& ((FeedDetailsView) BaseActivity.getBaseInstance().get()).feed != null && feedId.equals(((FeedDetailsView) BaseActivity.getBaseInstance().get()).feed.id) && !BaseActivity.getBaseInstance().get().isMinimaized() ) {
							showNotif = false;
						}
						if(showNotif && isMeInDNDMode()) {
							showNotif = false;
						}

						if(showNotif) {
							String resMsg = Utility.decodeArrowTags(Utility.decodeTags(message));
							String pic = "";
							String userName = "";
							if(map.get("from_user_name") == null) {
								userName = map.get("user_name")+"";
							} else {
								userName = map.get("from_user_name")+"";
							}
							if(map.get("from_user_photo_medium") == null) {
								pic = map.get("image_url")+"";
							} else {
								pic = map.get("from_user_photo_medium")+"";
							}
							resMsg = KUtility.INSTANCE.fromHtml(resMsg).toString();
							showNotif(resMsg, feedId, "push", null, noteId, fromUser, userName,pic,null, null);
							showNotif = false;
						}
					}
					break;
					}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Generic fallback, reached only when a case left showNotif true.
				if(showNotif) {
					try {
						KUtility.INSTANCE.showNotification(_instance.get(), feedId, message, detailsIntent,null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Queues request type 264 with the message model.
	 */
	public void sendTypingStatus(String[] params, EngageMMessage msgModel)
	{
		Log.d(tag, "<message sendTypingStatus()");
		PushQHandler.add(new Transaction(-1, "", "", "", 264, params, _instance.get(), msgModel));
	}

	/**
	 * Queues request type 274 with the message model.
	 */
	public void sendTypingText(String[] params, EngageMMessage m)
	{
		Log.d(tag, "<message sendTypingText()");
		PushQHandler.add(new Transaction(-1, "", "", "", 274, params,_instance.get(), m));
	}

	/**
	 * Queues request type 214 without a message model.
	 */
	public void sendCustomStatus(String[] params) {
		Log.d(tag, "<message sendCustomStatus()");
		PushQHandler.add(new Transaction(-1, "", "", "", 214, params,_instance.get(), null));
	}

	/**
	 * Stores the refresh listener, then on a new thread encodes request type 4 from the session,
	 * device and app fields; the last field is false once a subscription has already succeeded and
	 * true otherwise. The request is written to an existing listener, and without one a new
	 * listener is started and this request is not sent. Returns true at once, before the thread
	 * has run.
	 */
	public boolean subPush(IRefreshListener listener) {

		final String METHOD = "subPush()";
		Log.d(tag, METHOD+": BEGIN");

		refreshListener = listener;
		Log.d(tag, METHOD+": PushListener.getInstance() "+PushListener.getInstance());
		Log.w(tag, METHOD+" Device ID:"+Utility.getDeviceId(getPushService()));

		new Thread()
		{
			@Override
			public void run() {
				Log.w(tag, METHOD+" PUSH_SUBSCRIPTION:"+Cache.isPushSubscribedSuccessfully);
				String request = RequestEncoder.getInstance().encode(4, new String[]{Engage.felixId, Engage.sessionId, Engage.myFullName,
						Utility.getDeviceId(PushService.getPushService()),
						Utility.getDeviceToken(PushService.getPushService()), Utility.getAppID(),
						EngageApp.supportTypingIndicator ? "true" : "false",
						EngageApp.supportHyperRealTimeIndicator ? "true" : "false",
						Utility.getAppVersion(PushService.getPushService()),
						Cache.isPushSubscribedSuccessfully ? "false" : "true"});
				if(PushListener.getInstance() != null) {
					PushListener.getInstance().sendRequest(request.getBytes());
				} else {
					startPushListener(Engage.pushUrl, Engage.pushPort, Engage.myFullName, Engage.sessionId, Engage.felixId);
				}
			}
		}.start();

		Log.d(tag, METHOD+": END");
		return true;
	}

	public void resetConnectionFlags() {
		PushListener.getInstance().cleanupFlags();
	}

	public void registerNetworkChangeNotifier(
			INetworkStateChangeNotifier notifier) {
		networkStateNotifier = notifier;
		Log.d(tag, "registerNetworkChangeNotifier() :: "+networkStateNotifier);
	}

	public void unregisterNetworkChangeNotifier() {
		networkStateNotifier = null;
		Log.d(tag, "unregisterNetworkChangeNotifier() :: "+networkStateNotifier);
	}

	/**
	 * Reads the isMinimized preference, false by default, rather than any activity state.
	 */
	public boolean isMinimaized() {
		boolean isMinimized = PulsePreferencesUtility.INSTANCE.get(_instance.get()).getBoolean("isMinimized", false);
		return isMinimized;
	}

	/**
	 * If HTTP fallback was active, unsubscribes over HTTP with N and clears the flag first. A
	 * single RefreshInboxTask is scheduled to run once, 2000 ms later, only when last_logged_in is
	 * false and neither the timer nor the task exists; a repeated call while one is pending
	 * schedules nothing.
	 */
	public void startBackgroundJob() {
		Log.w(tag, "startBackgroundJob:BEGIN");
		SharedPreferences settings = PulsePreferencesUtility.INSTANCE.get(_instance.get());
		boolean loginFlag = settings.getBoolean("last_logged_in", true);
		if(Cache.isHTTPFallback) {
			Log.w(tag, "UNSUB over HTTP channel");
			if(PushService.getPushService() != null) {
				PushService.getPushService().stopUnreadConvPollStatusChecking();
			}
			RequestUtility.sendUnSubscribeOverHttp(PushService.getPushService(), "N");
			Cache.isHTTPFallback = false;
		}
		if(!loginFlag && inboxTimer == null && refreshTask == null) {
			inboxTimer = new Timer();

			refreshTask = new RefreshInboxTask();
			inboxTimer.schedule(refreshTask, 2000);
		}
		Log.w(tag, "startBackgroundJob:END");
	}

	/**
	 * Clears isBGJobTriggered so onNetworkStateChanged can reconnect again, then cancels and nulls
	 * the task and timer so startBackgroundJob can schedule anew.
	 */
	public void stopBackgroundJob() {
		Log.w(tag, "stopBackgroundJob:BEGIN");
		PulsePreferencesUtility.INSTANCE.get(_instance.get()).edit().putBoolean("isBGJobTriggered", false).commit();
		if(refreshTask != null) {
			refreshTask.cancel();
			refreshTask = null;
		}
		if(inboxTimer != null) {
			inboxTimer.purge();
			inboxTimer.cancel();
			inboxTimer = null;
		}
		Log.w(tag, "stopBackgroundJob:END");
	}

	public void stopMessageStatusChecking() {
		Log.w(tag, "stopMessageStatusChecking:BEGIN");

		if(msgProcessor != null) {
			msgProcessor.stopCheckingStatus();
			msgProcessor = null;
		}
		Log.w(tag, "stopMessageStatusChecking:END");
	}

	/**
	 * Creates the shared processor only if none exists, so repeated calls keep the first one.
	 */
	public void startMessageStatusChecking() {
		Log.w(tag, "startMessageStatusChecking:BEGIN");
		if(msgProcessor == null) {
			msgProcessor = new MessageAckProcessor();

		}
		Log.w(tag, "startMessageStatusChecking:END");
	}

	public void stopUnreadConvPollStatusChecking() {

	}

	public void startUnreadConvPollStatusChecking() {

	}

	public void stopMessagePollStatusChecking() {
		Log.w(tag, "stopMessagePollStatusChecking() : BEGIN");
		if(pollProcessor != null) {
			pollProcessor.stopCheckingStatus();
			pollProcessor = null;
		}
		Log.w(tag, "stopMessagePollStatusChecking() : END");
	}

	/**
	 * The wait time and notifier apply only when no poll processor exists; later calls with other
	 * values are ignored until stopMessagePollStatusChecking clears it.
	 */
	public void startMessagePollStatusChecking(long waitTime, IMsgDeliveryStatusPollNotifier notifier) {
		Log.w(tag, "startMessagePollStatusChecking() : BEGIN");
		if(pollProcessor == null) {
			pollProcessor = new MessageAckPollProcessor(waitTime, notifier);
		}
		Log.w(tag, "startMessagePollStatusChecking() : END");
	}

	public void setGotIMListener(IGotIMPushCallback gotIMListener)
	{
		Log.d(tag, "setGotIMListener()"+"gotImListener "+gotIMListener);
		this.gotImListener = gotIMListener;
		Log.d(tag, "setGotIMListener()"+"this.gotImListener "+this.gotImListener);
	}

	/**
	 * Returns the shared response handler from Cache, which this service passes as the listener
	 * for its HTTP requests.
	 */
	public IHttpTransactionListener getIHttpTransactionListener() {
		return Cache.responseHandler;
	}

	/**
	 * Passes the response map to the registered notifier only; unlike gotPush(HashMap), it does
	 * not go through PushHandler.
	 */
	@Override
	public void gotPush(Transaction transaction) {
		Log.d(tag, " gotPush(Transaction) : BEGIN");
		if(pushNotfyListener != null) {
			pushNotfyListener.gotPush(transaction.mResponse.response);
		}
		Log.d(tag, " gotPush(Transaction) : END");
	}

	/**
	 * Wraps the raw text, id -1 and the IM listener current at arrival into a render model and
	 * queues it on TransactionQManager.
	 */
	@Override
	public void gotRawIM(String inMessage) {
		ChatRenderModel model = new ChatRenderModel("-1", inMessage, gotImListener);
		TransactionQManager.getInstance().addChatRenderToQueue(model);
	}

	public void registerPushNotifier(IPushNotifier pushNotifier) {
		pushNotfyListener = pushNotifier;
	}

	/**
	 * Clears the slot only when the caller passes the notifier currently registered, so an
	 * unregister from an older owner cannot remove a newer registration.
	 */
	public void unRegisterPushNotifier(IPushNotifier pushNotifier) {

		if(pushNotifier != null)
		{
			if(pushNotifier.equals(pushNotfyListener))
			{
				pushNotfyListener = null;
			}
		}
	}

	public void registerGotColleagueDataNotifier(
			IGotColleagueDetailsNotifier notifier) {
		colleagueDataNotfyListener = notifier;
	}

	/**
	 * Same matching rule as unRegisterPushNotifier, applied to the colleague-details slot.
	 */
	public void unRegisterGotColleagueDataNotifier(
			IGotColleagueDetailsNotifier notifier) {
		if(notifier != null)
		{
			if(notifier.equals(colleagueDataNotfyListener))
			{
				colleagueDataNotfyListener = null;
			}
		}
	}

	/**
	 * Hands the map to PushHandler along with the current refresh listener and push notifier.
	 */
	@Override
	public void gotPush(HashMap map) {

		Log.d(tag, "gotPush() - begin - "+map);
		PushHandler.getInstance().gotPush(map,getApplicationContext(),refreshListener,pushNotfyListener);
		Log.d(tag, "gotPush() - end");
	}

	/**
	 * The task runs at once and then every 1000 ms on a new Timer thread. Each call cancels the
	 * previous task and timer and replaces the field, and onDestroy cancels the task held in the field.
	 */
	public void startTypingTimeoutProcessor() {
		Log.d(tag, "startTypingTimeoutProcessor() : BEGIN");
		if(typingTimeoutProcessor != null) {
			typingTimeoutProcessor.cancel();
		}
		if(typingTimer != null) {
			typingTimer.cancel();
		}
		typingTimeoutProcessor = new TypingTimeoutProcessor();
		Timer timer = new Timer();
		typingTimer = timer;
		try {
			timer.schedule(typingTimeoutProcessor, 0L, 1000L);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(tag, "startTypingTimeoutProcessor() : END");
	}

	/**
	 * DND is true when the custom status reports DND or the user's presence code is 4; a null
	 * status or user counts as not DND.
	 */
	public boolean isMeInDNDMode() {
		if((Engage.customStatusModel != null && Engage.customStatusModel.isDND()) || (Engage.myUser != null && Engage.myUser.presence == 4)) {

			return true;
		} else {
			return false;
		}
	}

	public void setConvCacheStale(boolean b)
	{

	}

	/**
	 * Creates a new PushQProcessor and gives it to PushQHandler, then initialises the transaction
	 * queue and service utility and starts the typing timer. It runs on every non-reconnect start,
	 * so each such start replaces pushQProcessor.
	 */
	protected void initializeProcessors()
	{

		Log.w(tag, "initializeProcessors:BEGIN");
		pushQProcessor = new PushQProcessor(getApplicationContext());
		PushQHandler.init(pushQProcessor);
		TransactionQManager.getInstance().init(getApplicationContext());
		ServiceUtility.getInstance().init(getApplicationContext());
		startTypingTimeoutProcessor();
		Log.w(tag, "initializeProcessors:END");
	}

	/**
	 * Passes pushQProcessor as the socket-state handler, while the next overload takes an explicit
	 * ISocketStateChanged; both record pushURL for later reconnects and make no network or
	 * existing-instance check.
	 */
	public void startPushListener(String pushURL,int port, String myName, String sessionId, String felixId)
	{

		Log.w(tag, "startPushListener:BEGIN:"+_instance.get()+":"+PushListener.getInstance()+":"+Utility.isNetworkAvailable(getApplicationContext()));
		PushListener.getInstance(_instance.get(), myName, sessionId,felixId, pushURL,port, _instance,pushQProcessor);
		PushService.pushUrl = pushURL;
		Log.w(tag, "startPushListener:END");
	}

	public void startPushListener(String pushURL,int port, String myName, String sessionId, String felixId, ISocketStateChanged listener)
	{

		Log.w(tag, "startPushListener:BEGIN:"+_instance.get()+":"+PushListener.getInstance()+":"+Utility.isNetworkAvailable(getApplicationContext()));

		PushListener.getInstance(_instance.get(), myName, sessionId, felixId, pushURL,port, _instance,listener);
		PushService.pushUrl = pushURL;
		Log.w(tag, "startPushListener:END");
	}

	/**
	 * Creates a listener only when a network is available and none exists yet, using the static
	 * Engage session fields; pushUrl is updated whenever a network is present, even if a listener
	 * already existed.
	 */
	public void startPushListener(String url) {

		Log.w(tag, "startPushListener:BEGIN:"+_instance.get()+":"+PushListener.getInstance()+":"+Utility.isNetworkAvailable(getApplicationContext()));
		if(Utility.isNetworkAvailable(getApplicationContext())) {
			if(PushListener.getInstance() == null)
			{
				Log.d(tag, "startPushListener() - begin socket with url :: "+PushListener.getInstance()+PushQProcessor.getSocketConnectStatus());
				PushListener.getInstance(_instance.get(), Engage.myFullName, Engage.sessionId,Engage.felixId, url,Engage.pushPort, _instance,pushQProcessor);
			}
			PushService.pushUrl = url;
		}
		Log.w(tag, "startPushListener:END");
	}

	protected void startThreadExecutor() {
		Log.d(tag, "startThreadExecutor() ");
		TransactionQManager.getInstance().startThreadExecutor();
	}

	/**
	 * On a new thread, closes an open connection with true; when there is no open connection it
	 * dismisses the foreground activity's progress dialog instead. Returns before the close
	 * happens.
	 */
	public void stopPushListener() {
		Log.w(tag, "stopPushListener:BEGIN");

		Thread t = new Thread()
		{
			@Override
			public void run() {
				if(PushListener.getInstance() != null && PushListener.getInstance().isConnectionON()) {
					PushListener.getInstance().closeConnection(true);
				} else {
					if(BaseActivity.getBaseInstance() != null && BaseActivity.getBaseInstance().get() != null) {
						BaseActivity.getBaseInstance().get().dismissProgressDialog();
					}
				}
			}
		};
		t.start();
		Log.d(tag, "stopPushListener:END");
	}

	/**
	 * With an open connection the close, passing false, runs on a new thread and checks the state
	 * again there; otherwise the push subscription is marked unsuccessful right away.
	 */
	public void stopNotificationListener() {

		Log.d(tag, "stopNotificationListener:BEGIN");

		if(PushListener.getInstance() != null && PushListener.getInstance().isConnectionON()) {

			Thread t = new Thread()
			{
				@Override
				public void run() {
					if(PushListener.getInstance() != null && PushListener.getInstance().isConnectionON()) {
						PushListener.getInstance().closeConnection(false);
					}
				}
			};
			t.start();
		} else
		{
			Cache.isPushSubscribedSuccessfully = false;
		}
		Log.d(tag, "stopNotificationListener:END");
	}

	/**
	 * Returns true on every path: an existing listener returns at once, otherwise a new one is
	 * started from the static Engage fields. Unlike subPush, it sends no subscription request.
	 */
	public boolean checkSocketAndConnect(IRefreshListener listener) {

		final String METHOD = "subPush()";
		Log.d(tag, METHOD+": BEGIN");

		refreshListener = listener;
		Log.d(tag, METHOD+": PushListener.getInstance() "+PushListener.getInstance());
		if(PushListener.getInstance() != null) {
			return true;
		} else {
			startPushListener(Engage.pushUrl, Engage.pushPort, Engage.myFullName, Engage.sessionId, Engage.felixId);
		}

		Log.d(tag, METHOD+": END");
		return true;
	}


	/**
	 * Returns the heartbeat processor singleton, keyed on the service's soft reference.
	 */
	protected EngageHeartbeatProcessor getHeartbeatProcessor()
	{
		return EngageHeartbeatProcessor.getInstance(_instance);
	}

	/**
	 * Handles HTTP transaction results. DEVICE_DISABLED or WIPEOUT_DEVICE in errorString calls the
	 * matching action on the base activity, while the same values in the CO code only show the
	 * login screen. Errors on request types 1 and 251 also toast the message through a Handler on
	 * the current thread's looper and log out. The data map then picks follow-ups per type, and
	 * types 1, 2 and 251 report login success to the refresh listener even after an error.
	 */
	@Override
	public MResponse cacheModified(MTransaction transaction) {
		Log.d(tag, " cacheModified transaction "+transaction);
		MResponse mResponse = transaction.mResponse;

		HashMap hashMap = mResponse.response;
		int requestType = transaction.requestType;
		// The CO value is concatenated into a string, so a missing code becomes the text null and
		// matches neither error value.
		String errorCode = "" + transaction.mResponse.response.get("CO");
		if(mResponse.isError) {
			if(mResponse.errorString.equals("DEVICE_DISABLED")) {
				try {
					BaseActivity.baseIntsance.get().logoutOnDeviceDisabled();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if(mResponse.errorString.equals("WIPEOUT_DEVICE")) {
				try {
					BaseActivity.baseIntsance.get().clearDataOnDeviceWipeOutPending();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(errorCode.equals("DEVICE_DISABLED") || errorCode.equals("WIPEOUT_DEVICE")) {
				try {
					BaseActivity.baseIntsance.get().showLoginScreenUI();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if(requestType == 1
					|| requestType == 251) {
				{
					final String errorString = mResponse.errorString;
					if(errorString != null && errorString.trim().length() > 0)
						new Handler().post(new Runnable() {

							@Override
							public void run() {
								Utility.showHeaderToast(_instance.get(), errorString, 1);
							}
						});
				}
				Utility.logoutOnDeviceDisabledForService(_instance.get(), getIHttpTransactionListener(), "");
				showLoginUI();
			}
		}
		if(hashMap != null && hashMap.size() > 0){
			HashMap data = (HashMap) hashMap.get("data");

			if(data != null && data.containsKey("Service_Down")) {

				// Service_Down value 15 sends message what 2 with both arguments 15 to the base
				// activity's handler; any present Service_Down value skips the request-type chain
				// below.
				if(((String) data.get("Service_Down")).equals("15"))
				{

					if(BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null) {
						Message msg = BaseActivity.baseIntsance.get().mHandler.obtainMessage(2, 15, 15);
						BaseActivity.baseIntsance.get().mHandler.sendMessage(msg);
					}

				}

			} else if(requestType == 14 ||  requestType == 24) { 
				PulsePreferencesUtility.INSTANCE.get(_instance.get()).getBoolean("last_logged_in", true);
			} else if(requestType == 31 || requestType == 142) {
				// nothing to do for these request types
			} else if(transaction.requestType == 107) {
				// Type 107 notifies the task listener only when data holds a non-null task entry.
				HashMap dataMap = (HashMap) transaction.mResponse.response.get("data");
				if(dataMap != null && dataMap.containsKey("task") && dataMap.get("task") != null) {
					if(gotAdTaskListener != null) {
						gotAdTaskListener.gotTask();
					}
				}
			} else if(requestType == 51) {
				handleColleaguesPresence(transaction);
			} else if(requestType == 111) {
				Log.d(tag, " cacheModified  _instance.get() "+_instance.get());
				handleColleagueOfficeCardResponse(transaction);
			}
			else if(requestType == 121) {
				// Type 121 notifies the colleague listener and, when the transaction's extra info
				// holds a conv entry, the conversation-details listener with that conversation's
				// id; extraInfo is cast to HashMap and must be set.
				HashMap dataMap = (HashMap) transaction.mResponse.response.get("data");
				if(dataMap != null) {
					if(colleagueDataNotfyListener != null) {
						colleagueDataNotfyListener.gotColleagueDetails();
					}
					if(Cache.gotConvDetailsListener != null) {
						HashMap extraInfo = (HashMap) transaction.extraInfo;
						if(extraInfo.containsKey("conv")) {
							MConversation conv = (MConversation) extraInfo.get("conv");
							if(conv != null) {
								Cache.gotConvDetailsListener.gotConversationDetails(conv.id);
							}
						}
					}
				}
			}
		}
		if(requestType == 2 || requestType == 1 || requestType == 251) {
			if(refreshListener != null)
				refreshListener.loggedInSuccessfully();
		}
		return mResponse;
	}



	protected void handleColleaguesPresence(MTransaction transaction) {
	}

	/**
	 * Merges the data map into the cached colleague whose id comes from the felixId entry in
	 * extraInfo, using the stored self presence, Offline by default. When that colleague has a
	 * conversation, the conversation is renamed to the merged name before listeners are told; an
	 * uncached colleague is ignored.
	 */
	protected void handleColleagueOfficeCardResponse(MTransaction transaction) {
		Log.d(tag, "handleColleagueOfficeCardResponse()----");

		String selfPresence = PulsePreferencesUtility.INSTANCE.get(_instance.get()).
				getString("self_presence", "Offline");
		HashMap data = (HashMap) transaction.mResponse.response.get("data");
		if(data != null) {
			HashMap extraInfo = (HashMap) transaction.extraInfo;
			String id = ""+extraInfo.get("felixId");
			MAColleaguesCache.getInstance();
			EngageUser user = MAColleaguesCache.getColleague(id);
			if(user != null)
			{
				Log.d(tag, "handleColleagueOfficeCardResponse()----"+user);
				MAColleaguesCache.getInstance();
				user = MAColleaguesCache.mergeColleagueModel(data, selfPresence, user, getApplicationContext());
				String convId = user.conversationId;

				if(convId != null) {
					MConversation conversation = Cache.getConversation(convId);
					if(conversation != null) {
						conversation.name =  user.name;
						Log.d(tag, "handleColleagueOfficeCardResponse()----"+conversation.name);
					}
				}

				if(colleagueDataNotfyListener != null)
				{
					colleagueDataNotfyListener.gotColleagueDetails();
				}
			}
		}
	}



	/**
	 * Any exception, including one from a missing base activity, is printed and swallowed.
	 */
	protected  void showLoginUI() {

		try {
			BaseActivity.baseIntsance.get().showLoginScreenUI();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void callSetpasscodescreen() {

	}

	/**
	 * Called on every fresh, non-redelivered start that is not a reboot.
	 */
	protected void recoverAfterCrash() {
		Log.w(tag, "recoverAfterCrash:BEGIN");
		startDBThread();
		Log.w(tag, "recoverAfterCrash:END");
	}

	protected void setAlarm() {
	}

	protected void cleanUpCacheIfRequired()
	{
		Log.d(tag, "cleanUpCacheIfRequired() ");

	}

	/**
	 * Builds a feed notification. The tap intent opens the screen chosen by domain_landing_page
	 * and carries the feed, event, note, origin and comment details with a time-based request
	 * code; a mark-as-read broadcast is added only when feedId is non-null.
	 */
	public void showNotif(String message, String feedId, String from, String eventIdFromNotification, String noteIDFromNotification, String fromId, String fromName, String imageUrl,String commentId, String channel_id) {
		Log.d(tag, "showNotif() - BEGIN");
		Intent feedHomePageIntent;
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		PendingIntent feedHomePageIntentPending = null;
		PendingIntent markAsReadIntent = null;
		// Clears any chat sound so feed notifications use the default.
		Cache.notifSoundPath = null;
		SharedPreferences prefs = PulsePreferencesUtility.INSTANCE.get(_instance.get());
		String defHome = prefs.getString("domain_landing_page", "D");


		if(defHome.equalsIgnoreCase("I")) {
			feedHomePageIntent = new Intent(_instance.get(), CompanyInfoActivity.class);
			feedHomePageIntent.putExtra("from_side_navigation", true);
		}
		else if(defHome.equalsIgnoreCase("O")) {
			feedHomePageIntent = new Intent(_instance.get(),DashboardWebView.class);
			feedHomePageIntent.putExtra("from_side_navigation", true);
			String url = "https://"+Utility.getDomainUrl(_instance.get())+"/mobile/pages/dashboard";
			feedHomePageIntent.putExtra("url", (Cache.shourtcutUrlMap.containsKey("HOME_URL")? Cache.shourtcutUrlMap.get("HOME_URL"):url));
			feedHomePageIntent.putExtra("headertitle", ConfigurationCache.DashboardLabel);
		}
		else if(defHome.equalsIgnoreCase("D")) {
			feedHomePageIntent = new Intent(_instance.get(), BaseFeedListActivity.class);
		}
		else {
			feedHomePageIntent = Utility.getLandingPageIntent(_instance.get());
		}

		Utility.addPostNotificationIntent(commentId, feedHomePageIntent, channel_id);

		// CLEAR_TOP here, whereas the chat intents in this class use CLEAR_TASK.
		feedHomePageIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		feedHomePageIntent.putExtra("FROM_NOTIFICATION", true);
		feedHomePageIntent.putExtra("feed_Id", feedId);

		if(eventIdFromNotification != null) {
			feedHomePageIntent.putExtra("eventIDFromNotification", eventIdFromNotification);
		}
		if(noteIDFromNotification != null) {
			feedHomePageIntent.putExtra("noteIDFromNotification", noteIDFromNotification);
		}
		feedHomePageIntent.putExtra("from", from);
		feedHomePageIntent.setAction("dummy2");

		Log.d("PUSH SERVICE", "PUSH SERVICE FEED ID :"+feedId);
		Log.d("PUSH SERVICE", "PUSH SERVICE FROM :"+from);

		if(feedId != null) {
			FeedsCache.getInstance().updateIsUpdatingFlag(feedId, FeedsCache.getInstance().isUpdating(feedId));
		}
		feedHomePageIntentPending = PendingIntent.getActivity(_instance.get(), 
				(int)System.currentTimeMillis(), feedHomePageIntent, KUtility.INSTANCE.getPendingIntentFlag());


		if (feedId != null)
		{
			Intent markAsRead = new Intent(_instance.get(), FeedMarkAsReadReceiver.class);
			markAsRead.putExtra("feed_Id", feedId);
			markAsReadIntent = PendingIntent.getBroadcast(_instance.get(), (int)System.currentTimeMillis(), markAsRead, KUtility.INSTANCE.getChatMessagePendingIntentFlag());
		}


		message = Utility.decodeTags(message);
		// On Android O and later the notification channels are built before anything is posted.
		if (Utility.isAndroidO(_instance.get()))
		{
			Utility.buildNotificationChannels(_instance.get(), nm);
		}
		// On servers matching version 13.2, while the app is in front and no passcode screen is
		// shown, an in-app toast replaces the system notification and the method returns; the
		// toast appears only when both image and name are non-null.
		if(Utility.isServerVersion13_2(this) && !isMinimaized() && !Cache.isPasscodeScreenShown){

			if(imageUrl != null && fromName != null) {
				NotificationToast.INSTANCE.makeText(message, feedHomePageIntent, imageUrl, fromName, false, 10000L, false);
			}
			return;
		}
		KUtility.INSTANCE.showNotification(_instance.get(), feedId, message, feedHomePageIntentPending, markAsReadIntent);

		Log.d(tag, "showNotif() -END");
	}

	protected void setUrls()
	{
		Utility.setURLs();
	}


	/**
	 * Builds a chat notification from a decoded message, returning at once when its data is empty.
	 * A conversation known to MATeamsCache is treated as a team; otherwise the colleague is the
	 * last member whose id differs from the signed-in user. Nothing is posted while that
	 * conversation is on screen and the app is not minimised, and DND blocks it unless
	 * messageAckType is 5 or 1.
	 */
	public void showChatNotif(EngageMMessage msg) {

		if(msg.data == null || msg.data.length == 0) {
			return;
		}

		Log.d(tag, "showChatNotif :: BEGIN ");

		Intent chatIntent;

		// Reads PULSE_PREF directly in MODE_PRIVATE rather than through PulsePreferencesUtility.
		SharedPreferences pref = getSharedPreferences(Constants.PULSE_PREF, MODE_PRIVATE);

		if(KUtility.INSTANCE.canShowNotification(this)) {
			String defHome = pref.getString("domain_landing_page", "D");

			if(defHome.equalsIgnoreCase("I")) {
				chatIntent = new Intent(_instance.get(), CompanyInfoActivity.class);
				chatIntent.putExtra("from_side_navigation", true);
			}
			else if(defHome.equalsIgnoreCase("O")) {
				chatIntent = new Intent(_instance.get(),DashboardWebView.class);
				chatIntent.putExtra("from_side_navigation", true);
				String url = "https://"+Utility.getDomainUrl(_instance.get())+"/mobile/pages/dashboard";
				chatIntent.putExtra("url", (Cache.shourtcutUrlMap.containsKey("HOME_URL")? Cache.shourtcutUrlMap.get("HOME_URL"):url) );
				chatIntent.putExtra("headertitle", ConfigurationCache.DashboardLabel);
			}
			else if(defHome.equalsIgnoreCase("D")) {
				chatIntent = new Intent(_instance.get(), BaseFeedListActivity.class);
			}
			else {
				chatIntent = Utility.getLandingPageIntent(_instance.get());
			}
			chatIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			chatIntent.putExtra("FROM_NOTIFICATION", true);
			chatIntent.putExtra("unread_count", MAConversationCache.convUnreadCount);
			String colleagueId = null;
			int teamOrUser = 0;
			MConversation conv = null;
			if(msg.conv != null) {
				conv = msg.conv;
			} else {
				conv = null;
			}
			// A message without a conversation uses id -1 for both the intent extra and the team
			// lookup.
			String conversationId = conv != null ? conv.id : "-1";
			chatIntent.putExtra("conv_id", conversationId);
			Utility.addPostNotificationIntent(null, chatIntent, null);
			if(MATeamsCache.getInstance().getProject(conversationId) != null) {
				teamOrUser = 2;
			} else {
				if(msg.conv != null) {
					for(int c=0; c< msg.conv.members.size();c++) {
						MMember member = msg.conv.members.get(c);
						if(member.user != null && member.user.id != null && !member.user.id.equals(Engage.felixId)) {
							colleagueId = member.user.id;
						}
					}
				}
				teamOrUser = 1;
			}

			// The message bytes are decoded with the platform default charset.
			String chatBody = "" + new String(msg.data);
			chatIntent.putExtra("colleague_felix_id", colleagueId);
			chatIntent.setAction("dummy1");

			// When the recent database has this user with a name, that name goes into conv_name
			// and isUserExistInDB is put as false; otherwise isUserExistInDB is true.
			if(colleagueId != null) {
				try {
					MUser tempModelUser = MARecentDatabase.Companion.getUserModel(_instance.get(), colleagueId);
					if(tempModelUser != null && tempModelUser.name != null) {
						Log.v("@@", "Push Service...User exist in DB");
						chatIntent.putExtra("conv_name", tempModelUser.name);
						chatIntent.putExtra("isUserExistInDB",false);
					} else {
						chatIntent.putExtra("isUserExistInDB",true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			PendingIntent.getActivity(_instance.get(), (int)System.currentTimeMillis(),chatIntent, KUtility.INSTANCE.getPendingIntentFlag());

			String resMsg = Utility.decodeTags(chatBody);
			Log.d(tag, "showChatNotif :: message :: "+resMsg);
			boolean showingThisCnv = (conv != null) && conv.id != null &&
					(BaseActivity.getBaseInstance() != null) && (BaseActivity.getBaseInstance().get() != null) &&
					(BaseActivity.getBaseInstance().get() instanceof MAComposeScreen) &&
					((MAComposeScreen)BaseActivity.getBaseInstance().get()).conv != null && conv.id.equals(((MAComposeScreen)BaseActivity.getBaseInstance().get()).conv.id) &&
					!BaseActivity.getBaseInstance().get().isMinimaized();

			if(!showingThisCnv) {
				if(!isMeInDNDMode() || (msg.messageAckType == 5 || msg.messageAckType == 1)) {
					SharedPreferences pPrefs = SettingPreferencesUtility.INSTANCE.get(this);
					if(teamOrUser == 1) {
						Cache.notifSoundPath = pPrefs.getString("colleague_sound", null);
					} else if(teamOrUser == 2) {
						Cache.notifSoundPath = pPrefs.getString("team_sound", null);
					}
					// The condition holds for every subtype except 13; for example, subtype 0 or 4
					// notifies and 13 does not.
					if (msg.subType == 0 || msg.subType != 13) {
						Utility.createCustomNotification(msg, _instance.get(), true, conversationId, true);
					}
				}
			}

			// The notifier receives a pushType 7 map even when no system notification was posted,
			// and the IM callback is posted to run on the main looper.
			if(pushNotfyListener != null){
				HashMap map = new HashMap();
				map.put("pushType", 7);
				pushNotfyListener.gotPush(map);
				if(gotImListener != null) {
					final EngageMMessage tMsg = msg;
					final String tTo = conversationId;
					new Handler(Looper.getMainLooper()).post(new Runnable() {

						@Override
						public void run() {
							gotImListener.gotIM(tMsg, tTo);
						}
					});
				}
			}
		}
		Log.d(tag, "showChatNotif :: END ");
	}
}
