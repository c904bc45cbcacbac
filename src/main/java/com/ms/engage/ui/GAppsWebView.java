/*
 * Loads the gapps login page for a given domain inside a full-screen web view, after first
 * clearing stored cookies. onCreate reads the domain from the "url" extra and starts a task. That
 * task resets cookies on the main thread, waits one second off it, then configures the web view,
 * sets it as the content and posts to the domain's endpoint. handleUI can show an indeterminate
 * progress dialog while the activity is still alive.
 */
package com.ms.engage.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ms.engage.R;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.lang.ref.WeakReference;

public class GAppsWebView extends BaseActivity {
	
	WebView webView;
	static WeakReference<GAppsWebView> activityRef;
	private String url="";
	ProgressDialog progressDialog;
	public static final int DEFAULT_FLAG = 0;

	@Override
	public void handleUI(Message msg) {
		switch (msg.what) {
		case 2:
			switch (msg.arg1) {
			// Shows a cancelable, untitled progress dialog only if the weak reference still holds
			// a live activity; other message codes are ignored.
			case -148:
				if(activityRef != null && UiUtility.isActivityAlive(activityRef.get())){
					progressDialog = new ProgressDialog(activityRef.get(),R.style.customMaterialDialogNoTiitle);
					progressDialog.setCancelable(true);
					progressDialog.setTitle("");
					progressDialog.setIndeterminate(true);
					progressDialog.setMessage(getString(R.string.please_wait_txt));
					progressDialog.show();
				}
				break;
			}
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this runs first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		activityRef = new WeakReference<>(this);
		webView 	= new WebView(this);
		Intent intent 	= getIntent();
		// url stays empty when the intent carries no extras.
		if(intent.getExtras()!=null)
			url = intent.getExtras().getString("url", "");
		
		isActivityPerformed = true;
		// Runs on the thread pool so it does not wait behind other serially executed AsyncTasks.
		new WebViewLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	class WebViewLoadTask extends AsyncTask<Void, Void, Boolean>{
		final GAppsWebView owner = GAppsWebView.this;
		CookieManager cookieManager;
		@Override
		protected void onPreExecute() {			
			CookieSyncManager.createInstance(GAppsWebView.this).startSync();
            cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);		
            // Every stored cookie is removed before loading, so each visit starts without an
            // existing session.
            cookieManager.removeAllCookie();
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			// A fixed one-second pause; the returned value is not used by onPostExecute.
			SystemClock.sleep(1000);
			return false;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			WebSettings settings = webView.getSettings();
		    settings.setJavaScriptEnabled(true);
		    settings.setBuiltInZoomControls(true);
		    
		    /*
		     * Setting user agent for g-app login.
		     */
		    String useragent = "Mozilla/5.0 (Linux; Android "+android.os.Build.VERSION.RELEASE+"; "+Build.MODEL+ " Build/"+android.os.Build.ID+") AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.133 Mobile Safari/535.19";
		    settings.setUserAgentString(useragent);
		    
		    settings.setJavaScriptCanOpenWindowsAutomatically(true);
		    settings.setSaveFormData(false);
		   
		    webView.setWebChromeClient(new WebChromeClient());
		    webView.setWebViewClient(new GAppsWebViewClient(this));
		    // The web view becomes the content only now, after its settings and clients are in
		    // place.
		    setContentView(webView);
		    url = Utility.sanitaizDomain(url);
		    Log.d("GAppsWebView","sanitizeDomain url is :"+url);
		    webView.postUrl("https://"+url+"/gapps?is_mobile=true", Base64.encode("product=MangoSuite".getBytes(), Base64.DEFAULT));
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through web history first; the default handling runs only when no history is
        // left.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
        	webView.goBack();
            isActivityPerformed = true;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
