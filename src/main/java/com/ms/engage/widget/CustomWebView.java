/*
 * A WebView that sets up cookies, settings, a download listener and its clients when it is built,
 * then routes link clicks itself. Loading the same URL last passed to loadUrl continues inside the
 * view, "tel:" opens the dialer, "mailto:" builds an email intent, and every other URL goes out as
 * a view intent. Page start and finish switch overview mode on or off by comparing content height
 * with a threshold, show or hide an optional progress view, and notify an optional
 * FeedWebListener. loadUrl records the URL, refreshes cookies and picks a cache mode from network
 * availability. The file chooser and the tel and mailto branches use the activity given to
 * setActivity.
 */
package com.ms.engage.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ms.engage.Engage;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.utils.CommonWebViewSettings;
import com.ms.engage.utils.UrlUtils;
import com.ms.engage.utils.Utility;

import java.util.HashMap;

public class CustomWebView extends WebView {
    public static String TAG = "CustomWebView";
    /**
     * Set only by loadUrl. It is the cookie target and the one URL that shouldOverrideUrlLoading
     * lets load inside the view.
     */
    private String currentUrl;
    /**
     * Must be set through setActivity before the file chooser or the tel and mailto links are
     * used; those link branches also cast it to BaseActivity.
     */
    private Activity activity;
    /**
     * Pages whose content height is above this value get overview mode and a wide viewport;
     * shorter pages get neither.
     */
    private int heightThreshold = 200;
    private View progressView;

    private FeedWebListener feedWebListener;

    /**
     * The request code sent with the file chooser intent, so the hosting activity can recognize
     * the result.
     */
    protected static final int FILECHOOSER_REQUESTCODE = 2223;

    public CustomWebView(Context context) {
        super(context);
        initWebView(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView(context);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebView(context);
    }

    private void initWebView(Context context) {
        if (Utility.isAppDebuggable(context)){
            // Remote debugging of page contents is turned on only for debuggable builds.
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // At construction currentUrl is still null, so this call only sets the cookie-acceptance
        // flags.
        setWebViewCookies();
        WebSettings webSettings = getSettings();
        // The cast requires the view to be created with an Activity context.
        CommonWebViewSettings.INSTANCE.setWebViewSettings(webSettings, (Activity)context);
        setWebViewClient(new FeedWebViewClient());
        setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                // With no activity, false is returned and the request gets the WebView's default
                // handling.
                if(activity!=null){
                    activity.startActivityForResult(Intent.createChooser(intent,"File Chooser"), FILECHOOSER_REQUESTCODE);
                    return true;
                }
                return false;
            }
        });
        setDownloadListener(new WebViewDownloadListener(this));
    }

    public void setProgressView(View progressView){
        this.progressView = progressView;
    }

    public class FeedWebViewClient extends WebViewClient {
        public String TAG = "CustomWebView";


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("CustomWebView", "shouldOverrideUrlLoading url - " + url);
            // The match ignores case; returning false lets the WebView load the page itself, while
            // every other branch returns true and keeps the navigation out of this view.
            if(url.equalsIgnoreCase(currentUrl)){
                return false;
            }
            if (url.startsWith("tel:")) {
                view.stopLoading();
                String num = url;
                TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    // The whole "tel:" URL becomes an ACTION_DIAL intent, so the dialer opens with
                    // the number filled in and no call is placed; nothing happens if the telephony
                    // service is unavailable.
                    Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse(num));
                    ((BaseActivity) activity).isActivityPerformed = true;
                    activity.startActivity(dial);
                }
            } else if (url.startsWith("mailto:")) {
                view.stopLoading();
                String address = url.substring(url.indexOf(":") + 1, url.indexOf("?") != -1 ? url.indexOf("?") : url.length());
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{UrlUtils.urlDecode(address)});
                // This is a plain substring check on the whole URL; a subject or body missing from
                // the query map becomes an empty string.
                if (url.contains("subject") || url.contains("body")) {
                    HashMap<String, String> queryMap = Utility.getURLQueryMap(url);
                    intent.putExtra(Intent.EXTRA_SUBJECT, queryMap.get("subject") != null ? UrlUtils.urlDecode(queryMap.get("subject")) : "");
                    intent.putExtra(Intent.EXTRA_TEXT, queryMap.get("body") != null ? UrlUtils.urlDecode(queryMap.get("body")) : "");
                }
                ((BaseActivity) activity).isActivityPerformed = true;
                activity.startActivity(intent);
            }
            else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Any other scheme, including http links, is wrapped in an ACTION_VIEW intent and
                // passed to the link helper instead of loading here.
                new LinkifyWithMangoApps(getContext(), intent).handleLinkifyText();
            }
            return true;
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d("CustomWebView", "onPageFinished url - " + url);
            super.onPageFinished(view, url);
            // With a listener, the viewport settings are adjusted and the listener is told;
            // without one, the page only gets the script that removes autoplay.
            if(feedWebListener!=null) {
                if (view.getContentHeight() > heightThreshold) {
                    view.getSettings().setLoadWithOverviewMode(true);
                    view.getSettings().setUseWideViewPort(true);
                } else {
                    view.getSettings().setLoadWithOverviewMode(false);
                    view.getSettings().setUseWideViewPort(false);
                }
                Log.d(TAG, "custom web view height: " + view.getContentHeight());
                feedWebListener.onPageLoaded(view, url);
            } else {
                // Stop the first video on the page from autoplaying
                try {
                    view.evaluateJavascript("(function() { document.getElementsByTagName('video')[0].removeAttribute(\"autoplay\"); })()", null);
                }catch (Exception e){

                }

            }
            // The progress view is hidden whether or not a listener is set.
            if(progressView!=null){
                progressView.setVisibility(GONE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d("CustomWebView", "onPageStarted url - " + url);
            if(feedWebListener!=null) {
                // The listener's onPageLoaded is called here at page start as well as at page
                // finish, so it receives two calls per page.
                feedWebListener.onPageLoaded(view, url);
            }
            if (view.getContentHeight() > heightThreshold) {
                view.getSettings().setLoadWithOverviewMode(true);
                view.getSettings().setUseWideViewPort(true);
            } else {
                view.getSettings().setLoadWithOverviewMode(false);
                view.getSettings().setUseWideViewPort(false);
            }
            if(progressView!=null){
                progressView.setVisibility(VISIBLE);
            }
            super.onPageStarted(view, url, favicon);
        }
    }

    public interface FeedWebListener {
        void onPageLoaded(WebView view, String url);
    }

    @Override
    public void loadUrl(String url) {
        // currentUrl is stored before setWebViewCookies so the cookies are set for the new URL.
        currentUrl = url;
        setWebViewCookies();
        Log.d("CustomWebView", "loadUrl url - " + url);
        if(Utility.isNetworkAvailable(getContext())){
            getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            // When offline, cached copies are served even if stale, and the network is tried only
            // when nothing is cached.
            getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        super.loadUrl(url);
    }
    /**
     * The last vertical scroll position reported by onOverScrolled; it is updated only there and
     * is read by onTouchEvent.
     */
    int clampedScrollY = 0;
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        Log.d(TAG, "onOverScrolled: Y " + scrollY);
        Log.d(TAG, "onOverScrolled: Clamped Y" + clampedY);
        Log.d(TAG, "onOverScrolled: Clamped height" + this.getContentHeight());
        clampedScrollY = scrollY;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Keep the parent from taking touches while the page is scrolled away from the top
        this.requestDisallowInterceptTouchEvent(clampedScrollY!=0);
        return super.onTouchEvent(event);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;

    }

    public void setWebViewCookies() {
        CookieSyncManager.createInstance(getContext()).startSync();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        String cookie = Utility.getCookie();
        if (cookie != null && currentUrl != null) {
            cookieManager.setCookie(currentUrl, cookie);

            cookieManager.setCookie(Engage.url, cookie + "  Domain=" + Engage.url);
            cookieManager.setCookie("https://" + Engage.domain + "." + Engage.url + "/", cookie);

            // flush writes the cookies to persistent storage so later requests can use them.
            CookieManager.getInstance().flush();
        }
        // Third-party cookies are accepted for this view even when no cookie was set above.
        cookieManager.setAcceptThirdPartyCookies(this, true);
    }


    public void setFeedWebListener(FeedWebListener feedWebListener) {
        // Setting a listener changes what onPageFinished does, replacing the autoplay-removal
        // script with the viewport adjustment and callback.
        this.feedWebListener = feedWebListener;
    }
}
