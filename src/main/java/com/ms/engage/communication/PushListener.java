/*
 * Keeps one WebSocket connection to the push server, sends a subscribe request when it opens,
 * passes each incoming frame to the registered listener as text, and sends outgoing requests over
 * the same socket. The argument form of getInstance stores the credentials and endpoint in static
 * fields, then either builds the singleton, whose constructor runs connect2 on a background
 * thread, or reconnects the existing one on the caller's thread. The socket callbacks mark the
 * connection as open or send closures and failures to socketCleanup, which picks the state to
 * report and can trigger a logout. closeConnection sends an unsubscribe request and clears the
 * singleton, and state is shared through static fields and Cache flags.
 */
package com.ms.engage.communication;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.callback.IPushListener;
import com.ms.engage.callback.ISocketStateChanged;
import com.ms.engage.model.Transaction;
import com.ms.engage.processor.EngageHeartbeatProcessor;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.Utility;

import java.lang.ref.SoftReference;
import java.nio.charset.StandardCharsets;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class PushListener implements Runnable
{
	/**
	 * Chooses wss over ws when the URL is built; getInstance sets it when a secondary push URL is
	 * stored, and switchToUnsecure2 and closeConnection clear it.
	 */
	private static		boolean isSecure;
	private static		boolean isConnected;
	/**
	 * Counts connect attempts since the last open; onOpen, closeConnection and the final
	 * socketCleanup branches reset it, and socketCleanup treats values below 2 as still
	 * connecting.
	 */
	private static  	int retryCount;

	private static		String userId;
	private static		String sessionKey;
	private static		String authToken;
	private static 		String pushHost;
	private static 		int pushPort;
	private static 		PushListener instance;
	private static 		SoftReference<IPushListener> listenerRef;
	private static 		SoftReference<PushService> pushServiceRef;
	private static 		String tag = "PL";
	public static ISocketStateChanged socketStateChangedListener;
	/**
	 * Gates connect2 and is what isConnectionON reports; closeConnection clears it, and so does
	 * socketCleanup unless isRetryWithinThread is set.
	 */
	boolean keepReading = true;
	/**
	 * Last subscribe request built by connect2; onOpen sends it and socketCleanup hands it to
	 * socketNotReachable.
	 */
	String encodedRequest;

	public 				EngageHeartbeatProcessor heartbeatProcessor;
	/**
	 * Set only when a connect attempt throws while the network is up, so that socketCleanup keeps
	 * keepReading and the subscribed flag.
	 */
	private 			boolean isRetryWithinThread;
	private 			WebSocket webSocket = null;
	/**
	 * Requires pushServiceRef to be set, which the argument form of getInstance does before
	 * constructing; the first connect then runs off the caller's thread at minimum priority.
	 */
	private PushListener()
	{
		tag = Utility.getTag(pushServiceRef.get(),"PushListener","PL");
		Thread performOnBackgroundThread = new Thread(PushListener.this);
		performOnBackgroundThread.setPriority(Thread.MIN_PRIORITY);
		performOnBackgroundThread.start();
	}

	/**
	 * May return null, because closeConnection, socketCleanup and connect2 all clear the
	 * singleton.
	 */
	public static synchronized PushListener getInstance()
	{
		Log.d(tag, "getInstance "+ instance);
		return instance;
	}
	
	/**
	 * Each call overwrites the shared credentials, endpoint and state listener, so a reconnect
	 * uses the newest values.
	 */
	public static synchronized PushListener getInstance(IPushListener _listener, String _userId, String _sessionKey, String _authToken, String _host, int _port, SoftReference <PushService> _service, ISocketStateChanged socketStateChangedListener)
	{
		listenerRef = new SoftReference<>(_listener);
		userId 		 = _userId;
		sessionKey 	 = _sessionKey;
		authToken 	 = _authToken;
		pushServiceRef = _service;

		pushHost = _host;
		pushPort = _port;

		PushListener.socketStateChangedListener = socketStateChangedListener;
		Log.d(tag,"_instance "+instance);
		PushListener.socketStateChangedListener = socketStateChangedListener;
		
		SharedPreferences pref = PulsePreferencesUtility.INSTANCE.get(BaseActivity.baseIntsance.get());
		String pushSecondaryUrl = pref.getString("push_secondary_url","");
		// A stored secondary URL can only turn secure mode on here; turning it off is left to
		// switchToUnsecure2 and closeConnection.
		if(!pushSecondaryUrl.isEmpty() && !isSecure){
			isSecure = true;
		}
			
		// A new instance connects asynchronously through its constructor thread, while an existing
		// one is re-armed and reconnected synchronously.
		if (instance==null) {
			instance = new PushListener();	
		}else{
			instance.keepReading=true;
			instance.connect2();
		}
		
		return instance;
	}

	/**
	 * Opens a new socket for one attempt; the outcome arrives later through the WebSocketListener
	 * callbacks, not through a return value.
	 */
	private synchronized void connect2()
	{
		Log.d(tag, instance+" socket connect() - begin"+socketStateChangedListener);


		SharedPreferences pref = PulsePreferencesUtility.INSTANCE.get(BaseActivity.baseIntsance.get());
		// Before each attempt the listener sees the socket go disconnected and then connecting.
		if (socketStateChangedListener != null)
		{
			socketStateChangedListener.resetStatus(3, 3);
			socketStateChangedListener.socketDisconnected();
			socketStateChangedListener.socketConnecting();
		}

		// Message status polling starts only while not in HTTP fallback mode; onOpen later stops
		// the unread conversation polling.
		if (!Cache.isHTTPFallback) {
			if (PushService.getPushService() != null) {
				PushService.getPushService().startMessageStatusChecking();
			}
		}

		if (keepReading)
		{
			isRetryWithinThread = false;
			try {
				
				Log.d(tag,instance+ " connect() - url :: "+pushHost);
				Log.d(tag,instance+ " connect() - pushPort :: "+pushPort);
				Log.w(tag, "connect() Device ID:"+ Utility.getDeviceId(PushService.getPushService()));
				Log.w(tag, "connect() Device token:"+ Utility.getDeviceToken(PushService.getPushService()));
				Log.w(tag, "pt" + pushPort);



				// A null or blank host skips the attempt, so no callback and no socketCleanup
				// follow.
				if(pushHost != null && pushHost.trim().length() > 0)
				{
					// Request type 4 carries ten values; the last one is "true" only when neither
					// a login request is pending nor a subscription has succeeded before, and the
					// pending-login flag is then cleared so later attempts send "false".
					encodedRequest = RequestEncoder.getInstance().encode(4, new String[] { authToken, sessionKey, userId, Utility.getDeviceId(PushService.getPushService()), Utility.getDeviceToken(PushService.getPushService()), 
							Utility.getAppID(), EngageApp.supportTypingIndicator ? "true" : "false", EngageApp.supportHyperRealTimeIndicator ? "true" : "false", Utility.getAppVersion(PushService.getPushService()), (Cache.isLoginReqSend || Cache.isPushSubscribedSuccessfully)?"false":"true"});
					Cache.isLoginReqSend = false;

					retryCount++;
					Log.w(tag, "retry " + retryCount);

					try{
						// Each attempt uses a fresh client with its pooled connections evicted, so
						// no connection is reused from an earlier attempt.
						OkHttpClient webSocketClient = new OkHttpClient();
						webSocketClient.connectionPool().evictAll();
						webSocket = webSocketClient.newWebSocket(new Request.Builder().url((isSecure?"wss://":"ws://")+pushHost+":"+pushPort).build(), new WebSocketListener() {

							@Override
							public void onOpen(@NonNull WebSocket webSocket, @NonNull Response response) {
								Log.d("PushListener", "onOpen: ");
								webSocket.send(encodedRequest);
								if(BaseActivity.getBaseInstance() != null && BaseActivity.getBaseInstance().get() != null)
									BaseActivity.getBaseInstance().get().dismissProgressDialog();
								Log.d(tag, instance+" connect socket() - Written sub request to Socket. Now waiting for push !!! "+ " ");
								Log.d(tag, instance+" connect socket () - keepReading 1 :: "+keepReading);


								if(PushService.getPushService() != null) {
									heartbeatProcessor = PushService.getPushService().getHeartbeatProcessor();
									heartbeatProcessor.startScheduledHeartbeat();
								}
								Log.d(tag, instance+" connect socket() - keepReading 2 :: "+keepReading);

								Log.d(tag, " socket() connected - socketStateChangedListener:: "+socketStateChangedListener);


								Cache.isHTTPFallback = false;
								Cache.isPushSubscribedSuccessfully = true;
								if (PushService.getPushService() != null){
									PushService.getPushService().stopUnreadConvPollStatusChecking();
								}
								isConnected = true;
								retryCount = 0;

								// One-shot timer that reports the connected state 100 ms later on
								// its own thread; cancel ends that thread after the single run.
								Timer timer = new Timer();
								timer.schedule(new TimerTask() {
									@Override
									public void run() {
										if (socketStateChangedListener != null){
											socketStateChangedListener.socketConnected();
										}
										else
										{
											if (BaseActivity.getBaseInstance()!=null && BaseActivity.baseIntsance.get() !=null){
												BaseActivity.baseIntsance.get().hideSocketNotifMessage();
											}
										}
										timer.cancel();
									}
								}, 100);

							}

							@Override
							public void onClosing(@NonNull WebSocket webSocket, int code, @NonNull String reason) {

								Log.d("PushListener", "onClosing: " + code);
							}

							@Override
							public void onClosed(@NonNull WebSocket webSocket, int code, @NonNull String reason) {
								// Both a normal close and a failure go through socketCleanup,
								// which decides whether to keep showing connecting or to report
								// disconnected.
								Log.d("PushListener", "onClosed: " + code);
								socketCleanup();
							}

							@Override
							public void onFailure(@NonNull WebSocket webSocket, @NonNull Throwable t, @Nullable Response response) {
								Log.d("PushListener", "onFailure: " + t.getMessage());
								// The handshake response, when present, is closed here so its body
								// is released.
								if(response!=null){
									response.close();
								}

								Log.d("PushListener", "onFailure socketCleanup: " );
								socketCleanup();
							}

							@Override
							public void onMessage(@NonNull WebSocket webSocket, @NonNull String text) {
								Log.d("PushListener", "onMessage: " + text);
								// Text frames go to the listener unchanged.
								listenerRef.get().gotRawIM(text);
							}

							@Override
							public void onMessage(@NonNull WebSocket webSocket, @NonNull ByteString bytes) {
								// Binary frames are decoded as UTF-8 and passed on the same way as
								// text frames.
								String text = bytes.utf8();
								Log.d("PushListener", "onMessage: " + text);
								listenerRef.get().gotRawIM(text);
							}
						});
						// Shuts the per-attempt client's dispatcher executor so it takes no new
						// work; the already started socket call is not cancelled by this.
						webSocketClient.dispatcher().executorService().shutdown();
					}catch (Exception e){
						Log.d("PushListener", "socket create issue");
						e.printStackTrace();
					}

				}
				else
				{
					Log.d(tag, instance+" Empty URL");
					Log.w(tag, "pu" + pushHost);
				}
				
			} catch (Exception ioe) {
				Log.e(tag, "ioe");
				ioe.printStackTrace();

				boolean result =  hasNetworkConnection();
				if (!result) {
					isRetryWithinThread = false;
					Log.e(tag, "No Network");
				} else {
					Log.e(tag, "retry true");
					isRetryWithinThread = true;
					if (isSecure && !isConnected){
						switchToUnsecure2(pref);
					}
					// Reset Status here
					if (socketStateChangedListener != null){
						socketStateChangedListener.resetStatus(3, -1);
						socketStateChangedListener.socketConnecting();
					}

					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (socketStateChangedListener != null){
						socketStateChangedListener.socketConnecting();
					}
				}
			} catch (Throwable e) {
				Log.e(tag, "thr");
				e.printStackTrace();
				if (socketStateChangedListener != null)
					socketStateChangedListener.resetStatus(-1, -1);
			} finally {
				Log.d(tag, instance + " connect() -finally--- isRetryWithinThread = " + isRetryWithinThread);
			}

		}

		// The stored flag defaults to true, so unless it was saved as false the singleton is
		// dropped and the next getInstance call builds a new one.
		if (pref.getBoolean("last_logged_in", true)) {
			instance = null;
		}
	}

	/**
	 * Returns false when the service reference is gone, when there is no active network, or when
	 * that network is not connected.
	 */
	private boolean hasNetworkConnection() {

		if (pushServiceRef == null || pushServiceRef.get()==null){
			return false;
		}

		ConnectivityManager cm = (ConnectivityManager) pushServiceRef.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo == null) {
			Log.w(tag, "Network negative");
			return false;
		}
		else
		{
			if (netInfo.isConnected()) {
				Log.d(tag, instance+" NetworkInfo :: info.isConnectedOrConnecting() :: "+netInfo.isConnected());
				Log.w(tag, "Network possitive");
				return true;
			}

			Log.w(tag, "Network negative");
			return false;
		}
	}

	/**
	 * When no unsecure port is known yet it is derived from the stored socket URI, and then host
	 * and port are taken from Engage.pushUrl and Engage.pushPort.
	 */
	private void switchToUnsecure2(SharedPreferences pref) {
		Log.w(tag, "Switching to UN-SECURE");
		if (Engage.unsecurePushPort==0){
			String uri = pref.getString("socket_uri","");
			KUtility.INSTANCE.updateUnSecuredPort(uri);
		}
		isSecure = false;

		if(PushService.getPushService() != null)
			PushService.getPushService().switchToUnsecure();

		pushHost = Engage.pushUrl;
		pushPort = Engage.pushPort;
	}

	public static void setSecure(boolean secure) {
		isSecure = secure;
		
	}

	public void cleanupFlags() {
		retryCount = 0;
	}

	

	/**
	 * Sends request type 5, or 293 on logout, and then closes the socket; Cache.unsubRequestType
	 * and Cache.unsubOverSocketSent are what socketCleanup checks before it sends a logout
	 * request.
	 */
	public void closeConnection(boolean isLogout)
	{
		Log.w(tag, instance+" closeConnection() - begin"+isLogout);
		Cache.isPushSubscribedSuccessfully = false;
		if (socketStateChangedListener != null)
			socketStateChangedListener.resetStatus(-1, -1);
		else
		{
			Log.d(tag, " close Socket Connection() socketDisconnected socketStateChangedListener::");
		}
		try {
			if (webSocket!=null) {
				int requestType = 5;
				if(isLogout){
					requestType = 293;
				}
				NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat
						.from(EngageApp.baseAppIntsance.get());
				// Whether notifications are enabled is sent as the ninth request value, after the
				// logout flag, app id and version.
				boolean isNotificationEnabled = notificationManagerCompat.areNotificationsEnabled();
				String encodedRequest = RequestEncoder.getInstance().encode(requestType, new String[] { authToken, sessionKey, userId, Utility.getDeviceId(PushService.getPushService()), Utility.getDeviceToken(PushService.getPushService()), isLogout+"", Utility.getAppID(), Utility.getAppVersion(PushService.getPushService()),isNotificationEnabled+"","true"});
				Cache.unsubRequestType = requestType;
				Log.d(tag, instance+" closeConnection() writting req");
				webSocket.send(encodedRequest);

				webSocket.close(1000, "");
				// Set only after the send and close calls return; the Throwable handler clears it
				// again.
				Cache.unsubOverSocketSent = true;
				Log.d(tag, instance+" closeConnection() closed OS");
			}

			if (PushService.getPushService() != null){
				PushService.getPushService().stopMessageStatusChecking();
			}
		} catch (Throwable th) {
			th.printStackTrace();
			Cache.unsubOverSocketSent=false;
			Log.e(tag, "thr");
		} finally {
			// Runs on success and on failure: every flag is reset, the heartbeat is stopped, the
			// socket is cancelled and the singleton is cleared even if cancelling throws.
			retryCount = 0;
			isSecure = false;
			isConnected = false;
			keepReading = false;
			isRetryWithinThread = false;
			try{
				if (heartbeatProcessor!=null)
					heartbeatProcessor.stopScheduledHeartbeat();
				heartbeatProcessor = null;
				if (webSocket!=null) {
					webSocket.cancel();
					webSocket = null;
				}
			}catch (Throwable e) {
				e.printStackTrace();
				Log.e(tag, "thr");
			} finally {
				instance = null;
			}
		}
		
		Log.d(tag, " closeConnection() - end "+"");
	
	}
	
	/**
	 * Reports keepReading, which can be true while no socket is open, such as between attempts.
	 */
	public boolean isConnectionON(){
		return keepReading;
	}
	
	
	@Override
	public void run() {
		connect2();
	}
	
	/**
	 * Returns true whenever no exception occurs, even with no socket; in that case a type 12
	 * message is only marked with IM_ACK 1, and nothing is sent.
	 */
	public boolean sendRequest(Transaction transaction)
	{
		Log.d(tag, "sendRequest() - begin "+transaction);
		boolean retVal = false;
		String encodedRequest = RequestEncoder.getInstance().encode(transaction.requestType, transaction.requestParam);
		try
		{
			if (webSocket != null){
				webSocket.send(encodedRequest);
				Log.d(tag, "sendRequest() - request written "+"");
				// Each successful send sets EngageHeartbeatProcessor.lastHeartbeatSentAt to 0.
				EngageHeartbeatProcessor.lastHeartbeatSentAt = 0;
				if (transaction.requestType == 12) {
					String screenName = "";
					// For type 12 the fourth parameter picks the analytics screen: "chat" counts
					// as a coworker conversation and anything else, null included, as a team
					// conversation.
					if (transaction.requestParam[3]!=null && transaction.requestParam[3].equals("chat")) {
						screenName = "a_coworker_conversation";
					}else {
						screenName = "a_team_conversation";
					}

					AnalyticsUtility.sendEventOnScreen(screenName, "conversation", "messages_stats", "send_msg_count");
				}

				Log.d(tag, "sendRequest() - request flushed "+"");

				// For every type except 688, a non-null extraInfo is cast to EngageMMessage and
				// its ackStatus is set to 4 once the send call returns.
				if(transaction.extraInfo != null && transaction.requestType != 688)
				{
					((EngageMMessage)transaction.extraInfo).ackStatus = 4;
					Log.d(tag, "sendRequest() - ((EngageMMessage) transaction.extraInfo).ackStatus "+((EngageMMessage) transaction.extraInfo).ackStatus);
				}
			}
			else if (transaction.requestType == 12) {
				transaction.mResponse.response.put("IM_ACK", 1);
			}

			retVal = true;
		}
		catch (Exception soe) 
		{
			soe.printStackTrace();
			Log.e(tag, "soe");
			if (transaction.requestType == 12) {
				transaction.mResponse.response.put("IM_ACK", 1);
			}
			try
			{
				if(webSocket!=null) {
					webSocket.close(1000, "");
					webSocket=null;
				}

			}
			catch (Throwable th117)
			{
				th117.printStackTrace();
			}
		}
		catch (Throwable th) 
		{
			Log.d(tag, instance+" sendRequest() -  "+th.getMessage());
			
			Log.e(tag, "th");
			th.printStackTrace();
			if (transaction.requestType == 12) {
				transaction.mResponse.response.put("IM_ACK", 1);
			}
			try
			{
				if (webSocket!=null){
					webSocket.close(1000,"");
					webSocket = null;
				}
				
			}
			catch (Throwable th117) 
			{
				th117.printStackTrace();
			}
		}
		
		Log.d(tag, "sendRequest() - end "+"");
		return retVal;
	}
	
	/**
	 * Sends pre-encoded bytes as a UTF-8 text frame; as with the transaction form, it returns true
	 * when no socket exists.
	 */
	public boolean sendRequest(byte encodedReq[])
	{
		Log.d(tag, "sendRequest() - begin "+"");
		boolean retVal = false;
		
		try
		{
			if (webSocket != null){
				webSocket.send(new String(encodedReq,StandardCharsets.UTF_8));
				
				Log.d(tag, "sendRequest() - request written "+"");
				EngageHeartbeatProcessor.lastHeartbeatSentAt = 0;
				Log.d(tag, "sendRequest() - request flushed "+"");
			}
			
			retVal = true;
		}
		catch (Exception soe) 
		{
			soe.printStackTrace();
			Log.e(tag, "soe");
			
			try
			{
				if (webSocket!=null){
					webSocket.close(1000,"");
					webSocket = null;
				}
			}
			catch (Throwable th117) 
			{
				th117.printStackTrace();
			}
		}
		catch (Throwable th) 
		{
			Log.e(tag, "th");
			th.printStackTrace();
			
			try
			{
				if (webSocket!=null){
					webSocket.close(1000,"");
					webSocket = null;
				}
			}
			catch (Throwable th117) 
			{
				th117.printStackTrace();
			}
		}
		
		Log.d(tag, "sendRequest() - end "+"");
		return retVal;
	}

	/**
	 * Sends presence as request type 36 and returns false only if encoding or sending throws,
	 * after cancelling and dropping the socket.
	 */
	public boolean updatePresence(String[] presenceOptions)
	{
		Log.d(tag, instance+" updatePresence() - begin");
		boolean retVal;
		try
		{
			String encodedRequest = RequestEncoder.getInstance().encode(36, presenceOptions);

			Log.d(tag, instance+" updatePresence() writting req");
			
			if (webSocket != null){
				webSocket.send(encodedRequest);
				EngageHeartbeatProcessor.lastHeartbeatSentAt = 0;
			}

			retVal = true;
		}
		catch (Throwable th)
		{
			th.printStackTrace();
			
			Log.e(tag, "thr");
			
			try {
				if (webSocket!=null){
					webSocket.cancel();
					webSocket = null;
				}
				}catch (Throwable th1) {
					Log.e(tag, "thr");
				}
			retVal = false;
		}
		Log.d(tag, "updatePresence() - end");
		return retVal;
	}

	/**
	 * Called from onClosed and onFailure. Unless a retry was flagged, it clears keepReading and
	 * the subscribed flag, then cancels the socket and stops the heartbeat before deciding which
	 * state to report.
	 */
	public void socketCleanup() {
		SharedPreferences sharedPreferencesUtil = PulsePreferencesUtility.INSTANCE.get(BaseActivity.baseIntsance.get());
		if (!isRetryWithinThread) {
			keepReading = false;
			Cache.isPushSubscribedSuccessfully = false;
		}
		Log.d(tag, instance+ " connect() -finally--- keepReading = "+keepReading);
		Log.d(tag, "at instance "+instance);

		try
		{
			if (webSocket != null){
				webSocket.cancel();
				Log.d(tag, instance+ " connect() - Socket Closed at instance "+ instance);
				webSocket = null;
			}
		}
		catch (Throwable th)
		{
			th.printStackTrace();
		}
		
		if (heartbeatProcessor!=null){
			heartbeatProcessor.stopScheduledHeartbeat();
			Log.e(tag, "heartbeat stopped");
		}
		heartbeatProcessor = null;
		
		Log.e(tag, "socketStateChangedListener--- "+socketStateChangedListener);
		Log.d(tag, "socket finally DISCONNECTED "+socketStateChangedListener + "::" + webSocket + "::"+ instance+" ::" + retryCount +isSecure);

		boolean isBgJobTriggered = false;
		// The background-job flag is read only while a base activity exists; when it is true,
		// every state update and the logout check below are skipped.
		if(BaseActivity.getBaseInstance()!=null && BaseActivity.baseIntsance.get() !=null)
		{
			isBgJobTriggered = sharedPreferencesUtil.getBoolean("isBGJobTriggered",false);
		}
		Log.e(tag, "isBgJobTriggered "+isBgJobTriggered);
		if (!isBgJobTriggered) {
			isConnected = false;
			Log.d(tag, "retry " + retryCount + " isSecure " + isSecure+ " Cache.isHTTPFallback "+ Cache.isHTTPFallback);

			// Example: a first failed attempt leaves retryCount at 1, so the listener is only told
			// it is connecting again; at 2 or more the state is reset and the listener is told
			// disconnected or not reachable.
			if (retryCount < 2) {
				if (socketStateChangedListener != null) {
					socketStateChangedListener.resetStatus(3, -1);
					socketStateChangedListener.socketConnecting();
				}
			} else if (EngageApp.getAppType() != 6 || !Utility.isNetworkAvailable(EngageApp.baseAppIntsance.get().getApplicationContext())) {
				isConnected = false;
				keepReading = false;
				isRetryWithinThread = false;
				retryCount = 0;
				if (socketStateChangedListener != null) {
					socketStateChangedListener.socketDisconnected();
				}
			} else {
				if (BaseActivity.getBaseInstance() != null && BaseActivity.baseIntsance.get() != null) {
					BaseActivity.baseIntsance.get().hideSocketNotifMessage();
				}
				isConnected = false;
				keepReading = false;
				isRetryWithinThread = false;
				retryCount = 0;
				if (socketStateChangedListener != null) {
					socketStateChangedListener.socketNotReachable(encodedRequest);
				}
			}

			boolean isDeviceWipeOut = sharedPreferencesUtil.getBoolean("device_wiped_out", false);
			boolean isDeviceDisabled = sharedPreferencesUtil.getBoolean("device_disabled", false);
			boolean isBackToHome = sharedPreferencesUtil.getBoolean("last_logged_in", true);

			Log.d(tag, "Cache.unsubOverSocketSent " + Cache.unsubOverSocketSent);
			Log.d(tag, "Cache.unsubRequestType " + Cache.unsubRequestType);
			// A logout request follows only after a type 293 unsubscribe went out over the socket,
			// the device is neither disabled nor wiped, and the stored last_logged_in flag is
			// false; the sent flag is then cleared so it is not repeated.
			if (!isDeviceDisabled && !isDeviceWipeOut && !isBackToHome && Cache.unsubOverSocketSent && Cache.unsubRequestType == 293) {
				if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null) {
					Log.w(tag, "Logout :: Cache.unsubRequestType " + Cache.unsubRequestType);
					BaseActivity.baseIntsance.get().sendLogoutRequest();
					Cache.unsubOverSocketSent = false;
				}
			}
		}
		// The singleton is dropped on every path, so the next connection needs a new getInstance
		// call.
		instance = null;
	}
}
