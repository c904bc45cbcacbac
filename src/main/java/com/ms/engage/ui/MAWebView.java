/*
 * Shows a web page, a file attachment or the terms of service in a WebView, and closes itself on
 * errors. onCreate chooses the URL from extras or from an attachment's box URL, and requests a box
 * URL when the attachment has none. cacheModified, for request type 350, takes the box URL from
 * the Attachment or MFile in the transaction and loads it. URL loads go through PageLoadTask,
 * which sets session cookies, waits a second, then applies web settings and clients before
 * loading. onActivityResult returns picked files to the pending file chooser callback.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.utils.CommonWebViewSettings;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * The Class MAWebView.
 */
public class MAWebView extends BaseActivity implements View.OnClickListener {
	/** The _instance. */
	public static WeakReference<MAWebView> _instance;
	/** The url. */
	String url;
	/** The title. */
	String title;
	/** The web view. */
	WebView webView;
	
	/** The from tos. */
	boolean fromTos;
	/** The forceOpen. */
	boolean forceOpen =false;
	/** The progress layout. */
	RelativeLayout progressLayout;
	/** The tool bar. */
	MAToolBar toolBar;
	/**
	 * Pending file chooser callback. onActivityResult answers it once, with the chosen URIs or
	 * null, and then clears it; for request 2234 it does nothing when this is null.
	 */
	public ValueCallback<Uri[]> mUploadMessageArray;
	/**
	 * String form of a camera capture URI, used as the only result when request 2234 returns -1
	 * with neither a data string nor clip data.
	 */
	public String mCameraMsg;


	/**
	 * Forwards the pause to the WebView so page activity stops while hidden; onResume undoes this.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if(webView!=null)
			webView.onPause();
	}

	/**
	 * The base class handles the transaction first; this method acts only on responses it left
	 * unhandled.
	 */
	@Override
	public MResponse cacheModified(MTransaction transaction) {
		HashMap<String,Object> response = transaction.mResponse.response;
		MResponse mResponse = super.cacheModified(transaction);
		
		if(mResponse.isHandled == false) {
			int code = transaction.requestType;
			// Any error closes the screen. The message is posted only when it is non-blank, and a
			// literal "null" text is replaced by the malformed-URL string.
			if(mResponse.isError) {

				String lmessage = mResponse.errorString;
				if(lmessage != null && lmessage.trim().length()>0) {
					if(lmessage!=null&&lmessage.equalsIgnoreCase("null"))
						lmessage = 	getString(R.string.EXP_MALFORMED_URL);
					mHandler.sendMessage(mHandler.obtainMessage(-1, 0, 0, lmessage));
				}
				isActivityPerformed = true;
				finish();
			}else {
				switch(code){

					// The transaction's extra info carries the attachment, and its box URL
					// replaces url when present. If neither type yields one, url keeps its earlier
					// value, so a URL from the extras can still load; only a null or empty url
					// shows the error and closes.
					case 350:
						if(transaction.extraInfo instanceof Attachment){
							final Attachment engageToDoAttachmentFile= (Attachment) transaction.extraInfo;
							if(engageToDoAttachmentFile!=null&&engageToDoAttachmentFile.boxURL!=null&&!engageToDoAttachmentFile.boxURL.isEmpty())
							{
								url = engageToDoAttachmentFile.boxURL;
							}
						}else if(transaction.extraInfo instanceof MFile){
							MFile msAttachmentFile= (MFile) transaction.extraInfo;
							if(msAttachmentFile!=null&&msAttachmentFile.boxURL!=null&&!msAttachmentFile.boxURL.isEmpty())
							{
								url = msAttachmentFile.boxURL;
							}
						}
						if (url!=null&&!url.isEmpty()) {
							new PageLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
						else {
							mHandler.sendMessage(mHandler.obtainMessage(-1, 0, 0, getString(R.string.EXP_MALFORMED_URL)));
							isActivityPerformed = true;
							finish();
						}
						break;
					default:
						break;
				}//end of switch
			}//end of else
		}
		return mResponse;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request 2234 with result -1 carries the chooser's picks. Any other result for 2234, and
		// any other request, answers the callback with null, so the WebView's pending chooser is
		// not left waiting.
		if(requestCode==2234)
		{
			if(null == mUploadMessageArray)
				return;
			if(resultCode==-1)
			{
				Uri[] results = null;
				try {
					// Worked cases: with no intent, or with neither a data string nor clip data,
					// it is a camera capture, so results is [mCameraMsg] or stays null. A data
					// string gives one URI. Clip data with 3 items gives an array of 3 URIs.
					if(data == null || (data.getDataString() == null && data.getClipData() == null))
					{
						// If there is not data, then we may have taken a photo
						if (mCameraMsg != null) {
							results = new Uri[]{Uri.parse(mCameraMsg)};
						}
					}
					else
					{
						if(data.getDataString() != null) {
							results = new Uri[]{Uri.parse(data.getDataString())};
						}
						else if(data.getClipData() != null)
						{
							final int numSelectedFiles = data.getClipData().getItemCount();

							results = new Uri[numSelectedFiles];
							for (int i = 0; i < numSelectedFiles; i++) {
								results[i] = data.getClipData().getItemAt(i).getUri();
							}
						}
					}
					// Exceptions while building or delivering results are swallowed, and the
					// callback is cleared afterwards either way.
					mUploadMessageArray.onReceiveValue(results);
				}catch(Exception efee){ /* Ignore */}

				try {
					mUploadMessageArray = null;
				} catch (Exception parseException) {
					MAToast.makeText(getApplicationContext(),""+parseException,Toast.LENGTH_LONG);
				}
			}
			else
			{
				if (null != mUploadMessageArray) {
					mUploadMessageArray.onReceiveValue(null);
					mUploadMessageArray = null;
				}
			}
		}
		else
		{
			if (null != mUploadMessageArray) {
				mUploadMessageArray.onReceiveValue(null);
				mUploadMessageArray = null;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	

	@Override
	public void onClick(View clickedComponent) {
		int id = clickedComponent.getId();
		if (id == R.id.activity_title_logo || id == R.id.app_header_logo) {
			isActivityPerformed = true;
			this.finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first because the toolbar, the box URL request and the task below all reach this
		// activity through _instance.get().
		_instance = new WeakReference<MAWebView>(this);
		setContentView(R.layout.basewebview_layout);
		webView = findViewById(R.id.webview);
		final Toolbar toolbar = findViewById(R.id.headerBar);
		toolBar = new MAToolBar(_instance.get(), toolbar);
		progressLayout = findViewById(R.id.progress_large);
		Attachment attachment = null;
		MFile msAttachment = null;
		View mCompose_btn = findViewById(R.id.compose_btn);
		// The compose button from the shared layout is hidden on this screen.
		mCompose_btn.setVisibility(View.GONE);

		Bundle extras = getIntent().getExtras();
		if(extras != null)
		{
			url = extras.getString("url");
			title = extras.getString("title");
			fromTos = extras.getBoolean("fromTOS");
			forceOpen = extras.getBoolean("forceOpen",false);
			SwipeRefreshLayout mSwipeView = findViewById(R.id.mSwipeView);
			// Pull-to-refresh is on only when "isRefresh" is present and true. With no extras at
			// all, the layout's own setting is kept.
			if(extras.containsKey("isRefresh")){
				mSwipeView.setEnabled(extras.getBoolean("isRefresh"));
			}else {
				mSwipeView.setEnabled(false);
			}
			// An "attachment" extra of either type replaces the "title" extra with the file's
			// name.
			if(extras.getSerializable("attachment")!=null){
				if(extras.getSerializable("attachment") instanceof Attachment){
					attachment= (Attachment) extras.getSerializable("attachment");
					title = attachment.name;
				}else if(extras.getSerializable("attachment") instanceof MFile){
					msAttachment= (MFile) extras.getSerializable("attachment");
					title = msAttachment.name;
				}
			}
		}

		toolBar.setActivityName(title, _instance.get(), true, true);

		toolBar.setTitleTextColor(R.color.header_bar_title_txt_color);

        // URL precedence is the Attachment's box URL, then the MFile's, then the "url" extra. An
        // attachment without a box URL shows the progress view and requests one, but a URL from
        // the extras is still loaded below without waiting.
        if(attachment!=null&&(attachment.boxURL!=null&&!attachment.boxURL.isEmpty()))
		{
			url = attachment.boxURL;
		}else if(msAttachment!=null&&(msAttachment.boxURL!=null&&!msAttachment.boxURL.isEmpty()))
		{
			url = msAttachment.boxURL;
		}else if(attachment!=null||msAttachment!=null){
			progressLayout.setVisibility(View.VISIBLE);
			if(attachment!=null) RequestUtility.getAttachmentBoxUrlRequest(attachment,_instance.get());
			else RequestUtility.getAttachmentBoxUrlRequest(msAttachment,_instance.get());
		}
		// When "openCustomTab" is present, whatever its value, the WebView is destroyed unused and
		// the URL opens in a custom tab. The early return skips all loading.
		if(extras!=null&&extras.containsKey("openCustomTab")){
			webView.removeAllViews();
			webView.destroy();
			UiUtility.openCustomTab(_instance.get(),url);
			isActivityPerformed = true;
			finish();
			return;
		}
		// A non-empty URL loads through PageLoadTask. With no URL, only a terms-of-service launch
		// shows content, as inline HTML; otherwise nothing is loaded here.
		if (url!=null&&!url.isEmpty()) {
			new PageLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else if(fromTos)
		{
			String content = ConfigurationCache.tosContent;
			// Only an empty cached string falls back to preferences; a null one is passed to
			// the web view unchanged.
			if(content != null && content.isEmpty()){
				content = PulsePreferencesUtility.INSTANCE.get(_instance.get()).getString("terms_of_service_content", ConfigurationCache.tosContent);
			}
			webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
		}
	}



	/**
	 * The Class PageLoadTask.
	 */
	class PageLoadTask extends AsyncTask<Void, Void, Boolean> {
		final MAWebView activity = MAWebView.this;
		
		/** The cookie manager. */
		CookieManager cookieManager ;
		
		/** The cookie. */
        String cookie;

        /* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			// Only waits one second and always returns false. onPostExecute ignores the result, so
			// the task puts a one-second gap between cookie setup and the load.
			SystemClock.sleep(1000);
			return false;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the wait. Cookies are set only when a session cookie
			// exists. The page URL gets it only if its host matches Engage.url, while the Engage
			// base URL and the domain-specific https address always get it.
			CookieSyncManager.createInstance(MAWebView.this).startSync();

			cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			cookie = Utility.getCookie();
			if(cookie != null){
				if (isEngageHost(url)) {
					cookieManager.setCookie(url, cookie);
				}
				cookieManager.setCookie(Engage.url, cookie+" ; Domain="+Engage.url);
				cookieManager.setCookie("https://"+Engage.domain+"."+Engage.url+"/", cookie);
				CookieSyncManager.getInstance().sync();
			}
			// Third-party cookies are enabled for this WebView only on SDK levels above 21.
			if (Build.VERSION.SDK_INT > 21) cookieManager.setAcceptThirdPartyCookies(webView, true);

			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Back on the UI thread. The shared settings are applied first, then the cache mode is
			// set: LOAD_DEFAULT when online, LOAD_CACHE_ONLY when offline, so offline pages come
			// only from the WebView cache.
			WebSettings settings = webView.getSettings();
			if (settings!=null) {
				CommonWebViewSettings.INSTANCE.setWebViewSettings(settings, _instance.get());
			}
			if(Utility.isNetworkAvailable(_instance.get()))
				webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			else
				webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
			// Both clients are installed before loadUrl, so the first navigation already goes
			// through them.
			webView.setWebChromeClient(new FileChooserChromeClient(this));
			webView.setWebViewClient(new MAWebViewClient(this));
			webView.loadUrl(url);
		}
	}

	/**
	 * Case-insensitive host check against Engage.url. With base example.com, the hosts example.com
	 * and team.example.com match, but badexample.com does not, because a suffix match needs the
	 * leading dot. A null URL, a null or empty base, or a URL without a host gives false.
	 */
	private static boolean isEngageHost(String pageUrl) {
		if (pageUrl == null || Engage.url == null || Engage.url.isEmpty()) return false;
		String host = Uri.parse(pageUrl).getHost();
		if (host == null) return false;
		host = host.toLowerCase(Locale.ROOT);
		String base = Engage.url.toLowerCase(Locale.ROOT);
		return host.equals(base) || host.endsWith("." + base);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Child views are removed before destroy, after the activity's own teardown.
		webView.removeAllViews();
		webView.destroy();
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView history first. Only when no history is left does it set RESULT_OK
		// and close. Returning true consumes the key in both cases, so default back handling does
		// not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(webView.canGoBack())
			{
				webView.goBack();
			}
			else
			{
				setResult(Activity.RESULT_OK);
				isActivityPerformed = true;
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int i = item.getItemId();
		// The toolbar home button closes with RESULT_OK, the same result as backing out of the
		// last page.
		if (i == android.R.id.home) {
			setResult(Activity.RESULT_OK);

			isActivityPerformed = true;
			this.finish();
			return true;
		}else {
			return super.onOptionsItemSelected(item);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(webView!=null)
			webView.onResume();
	}
}
