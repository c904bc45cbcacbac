/*
 * Shows a web page inside the app and manages its session, navigation, refresh and file uploads.
 * onCreate picks the start URL from the launching intent's data or extras. It may then send the
 * user to login or a custom tab, or finish early; otherwise it builds the layout, header bar and
 * pull-to-refresh and starts WebViewInitTask. That task sets session cookies, waits briefly off
 * the main thread, then applies settings, user agent, clients and the download listener before
 * loading baseURL. The back key, header buttons and the more-options popup lead to refreshWebView
 * or finishWebView, and results from the sign-on screen and the file chooser come back through
 * onActivityResult.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.utils.CommonWebViewSettings;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.EncryptDecryptUtility;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.LinkifyWithMangoApps;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.menudrawer.MenuDrawer;

import org.json.JSONObject;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class BaseWebView extends EngageBaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Static, so it is shared by every instance of this screen; refreshView and refreshWebView
     * clear it.
     */
    protected static boolean isdashboard = false;
    /**
     * Static and overwritten from the isShareDownload extra in each onCreate that has extras, so
     * the most recently created instance decides its value.
     */
    protected static boolean isShareDownload = false;
    public String baseURL, mCameraMsg;
    /**
     * key is forwarded with tracker links in handleTrackerUrl; feedID becomes "-1" when the extra
     * is missing or empty.
     */
    protected String key = "", headerBarName = "", landingPage = "", feedID, originalUrl = "", trackerId = "", trackerEntryId = "";
    protected WebView mWebView;
    /**
     * isLHSMenu comes from the from_side_navigation extra and decides which header actions are
     * shown and whether refreshView does anything.
     */
    protected boolean showHeaderBar = true, isLHSMenu, fromFallBack;
    protected ProgressBar progressBar;
    /**
     * Pending file-chooser callbacks; onActivityResult answers whichever one is set and then
     * clears it, so the page can open a chooser again.
     */
    public ValueCallback<Uri[]> mUploadMessageArray;
    protected ValueCallback<Uri> mUploadMessage;
    protected final static int FILECHOOSER_REQUESTCODE = 2223;
    /**
     * Reset to false in onPreExecute; the back key only handles the menu drawer while this is
     * false.
     */
    boolean pageLoading = false;
    protected SwipeRefreshLayout mSwipeView;
    protected ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener;
    /**
     * forceHeaderBack enables pull-to-refresh, installs the scroll listener in onStart and gives
     * the header a plain back-style title without action buttons.
     */
    boolean forceOpenUrl = false, forceHeaderBack = false;
    String pendingTitle = "";
    protected MAToolBar headerBar;
    long startTimestamp;
    /**
     * Kept so finishWebView can cancel a pending initialisation before the page is configured.
     */
    WebViewInitTask initTask;
    boolean resumed = false;
    protected PopupWindow moreOptionsPopup;
    /**
     * Created first in onCreate; every later activityRef.get() call in this class relies on that
     * order.
     */
    WeakReference<BaseWebView> activityRef;

    // Signs in to Okta with the stored credentials; returns false when no Okta URL is configured
    static boolean loginWithOkta(BaseWebView activity) {
        // Requires a non-null activity. The preference is read through BaseActivity.baseIntsance,
        // not through the activity passed in.
        Objects.requireNonNull(activity);
        String oktaUrl = PulsePreferencesUtility.INSTANCE.get(BaseActivity.baseIntsance.get()).getString("OKTA_URL", "");
        if (oktaUrl.isEmpty()) {
            return false;
        }
        // Stops the current page so it does not keep loading while the sign-in request is in
        // flight.
        activity.mWebView.stopLoading();
        OkHttpClient client = new OkHttpClient.Builder().build();
        String userName = EncryptDecryptUtility.getDecryptedValue("O_UN_KEY", activity.getApplicationContext());
        String password = EncryptDecryptUtility.getDecryptedValue("O_PW_KEY", activity.getApplicationContext());
        // JSONObject.quote escapes quotes and control characters, so credentials containing such
        // characters still form valid JSON.
        String json = "{"
                + "\"username\":" + JSONObject.quote(userName) + ","
                + "\"password\":" + JSONObject.quote(password) + ","
                + "\"options\":{"
                + "\"multiOptionalFactorEnroll\": true,"
                + "\"warnBeforePasswordExpired\": true"
                + "}"
                + "}";
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Request request = new Request.Builder()
                .url(oktaUrl + Constants.OKTA_AUTH_API).post(body)
                .build();
        request = request.newBuilder().addHeader("Accept", "application/json")
                .addHeader("Content-Type", "application/json").build();
        client.cookieJar();
        try {
            // The call is asynchronous; BaseWebViewResponseCallback handles the response off the
            // main thread. The method returns true as soon as the request is queued, before the
            // outcome is known.
            client.newCall(request).enqueue(new BaseWebViewResponseCallback(activity));
        } catch (Exception e) {
            e.printStackTrace();
            // If queuing the call throws, the SAML sign-on screen opens instead, and true is still
            // returned.
            activity.openOktaSingleSignOn();
        }
        return true;
    }

    // Falls back to the SAML single sign-on screen for Okta
    final void openOktaSingleSignOn() {
        // The result comes back to onActivityResult under request code 2021: RESULT_OK reloads the
        // page, and any other result closes this screen.
        Intent intent = new Intent(BaseActivity.baseIntsance.get(), SingleSignOnWebView.class);
        intent.putExtra("url", Engage.domain + "." + Engage.url);
        intent.putExtra("isSAML", true);
        intent.putExtra("from", (byte) 3);
        intent.putExtra("OKTA", true);
        intent.putExtra("showReloginInfoUI", true);
        isActivityPerformed = true;
        Cache.forceRefreshWebView = true;
        startActivityForResult(intent, 2021);
    }

    @Override
    protected void refreshView() {
        // Only screens opened from side navigation reload here; other screens ignore refreshView.
        if (isLHSMenu) {
            refreshWebView();
            isdashboard = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With a drawer present and no page load in progress, back never navigates web
            // history: it either closes the drawer or finishes the screen, and the event is always
            // consumed.
            if (null != mMenuDrawer && !pageLoading) {
                int drawerState = mMenuDrawer.getDrawerState();

                // 8: open, 4: opening
                if (drawerState == 8 || drawerState == 4) {
                    mMenuDrawer.closeMenu();
                } else {
                    SharedPreferences prefs = PulsePreferencesUtility.INSTANCE.get(activityRef.get());
                    String landingPage = prefs.getString("domain_landing_page", "D");

                    // The saved landing-page index is reselected in the drawer unless the stored
                    // landing page value equals "O", ignoring case.
                    if (!landingPage.equalsIgnoreCase("O")) {
                        int index = prefs.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
                        MenuDrawer.setSelectedIndex(index);

                        isActivityPerformed = true;
                    }

                    /*
                     * Need to stop loading, like need to shut down scripts,
                     * getting loaded on this page if user finish this screen.
                     */
                    if (mWebView != null)
                        mWebView.stopLoading();
                    finish();
                }
                return true;
            } else if (getIntent() != null && getIntent().hasExtra("from_menu_drawer")) {
                if (mWebView != null && mWebView.canGoBack()) {
                    mWebView.goBack();
                    return true;
                } else {
                    /*
                     * Need to stop loading, like need to shut down scripts,
                     * getting loaded on this page if user finish this screen.
                     */
                    if (mWebView != null)
                        mWebView.stopLoading();
                    setLandingPageIndexIfRequired();
                    isActivityPerformed = true;
                    finish();
                }
            } else if (mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void updateHeaderBar(String title) {
        // Existing actions are removed first so that repeated calls do not add duplicate buttons.
        headerBar.removeAllActionViews();
        headerBar.setActivityName(title, activityRef.get(), !isLHSMenu, true);

        // Standalone screens get globe (open in external app), share and refresh buttons, which
        // onClick matches by their drawable tags; side-navigation screens show unread notification
        // and conversation counts instead.
        if (!isLHSMenu) {
            headerBar.setTextAwesomeButtonAction(R.drawable.ic_web_white, R.string.far_fa_globe_americas, activityRef.get());
            headerBar.setTextAwesomeButtonAction(R.drawable.ic_share_white, R.string.far_fa_share_alt, activityRef.get());
            headerBar.setTextAwesomeButtonAction(R.drawable.ic_refresh_white, R.string.far_fa_redo_alt, activityRef.get());
        } else {
            headerBar.setWhatsNewIcon(activityRef.get(),
                    Cache.allUnreadNotifyCount,
                    MAConversationCache.getInstance().convUnreadCount);
        }

        // For this app type the title and the action icons that are looked up by tag are
        // recoloured to the theme colour.
        if (EngageApp.getAppType() == 6) {
            headerBar.setTitleTextColor(R.color.theme_color);
            ((TextAwesome) headerBar.getActionBtnTextByTag(R.drawable.ic_web_white)).setTextColor(ContextCompat.getColor(activityRef.get(), R.color.theme_color));
            ((TextAwesome) headerBar.getActionBtnTextByTag(R.drawable.ic_share_white)).setTextColor(ContextCompat.getColor(activityRef.get(), R.color.theme_color));
            ((TextAwesome) headerBar.getActionBtnTextByTag(R.drawable.more_action)).setTextColor(ContextCompat.getColor(activityRef.get(), R.color.theme_color));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityRef = new WeakReference<BaseWebView>(BaseWebView.this);

        //if last logged in feature inactive -- We need to open the url from deep link in a web view
        SharedPreferences sharedPreferences = PulsePreferencesUtility.INSTANCE.get(activityRef.get());
        boolean lastLoggedInFeature = sharedPreferences.getBoolean("last_logged_in", true);

        Intent intent = getIntent();
        Bundle data = intent.getExtras();

        if (null == savedInstanceState && intent.getDataString() != null) {
            baseURL = intent.getDataString().replace("engageschemea://", "https://");
        } else if (data != null) {
            baseURL = data.getString("url", "");
            fromFallBack = data.getBoolean("fromFallBack", false);

            forceOpenUrl = data.getBoolean("forceOpenURL", false);
            forceHeaderBack = data.getBoolean("forceHeaderBack", false);
            key = data.getString("key", "");

            if (baseURL.startsWith("engageschemea://")) {
                baseURL = baseURL.replace("engageschemea://", "https://");
            }
            feedID = data.getString("feed_id");
            if (feedID == null || feedID.length() == 0) feedID = "-1";
            showHeaderBar = data.getBoolean("showHeaderBar", true);
            isShareDownload = data.getBoolean("isShareDownload", false);
            // With forceHeaderBack the title defaults to empty; otherwise it defaults to the app
            // name.
            headerBarName = forceHeaderBack ? data.getString("headertitle", "") : data.getString("headertitle", KUtility.INSTANCE.getAppName(activityRef.get()));
            isLHSMenu = (data.getBoolean("from_side_navigation", false));
            originalUrl = data.getString("original_url", "");
            trackerId = data.getString("trackerId", "");
            trackerEntryId = data.getString("trackerEntryId", "");
        }

        landingPage = sharedPreferences.getString("domain_landing_page", "D");

        canOpenScreenFromPendingIntent(intent);

        //Handling MANGOAPPS://Forms
        if (intent.getDataString() != null) {
            // The whole data string is lowercased before parsing, so the form URL taken after the
            // first '=' is lowercase too. For example, a data string with a single '=' and text
            // ABC after it gives abc, which is then decoded.
            String tag = intent.getDataString().toLowerCase();
            if (tag.contains("mangoapps://form".trim())) {
                String param = tag.substring(tag.indexOf('=') + 1);
                baseURL = Utility.decodeTags(param);

                // A form URL outside the user's domain shows a toast and finishes. onCreate does
                // not return here, so the remaining setup still runs.
                if (null != baseURL && !baseURL.trim().toLowerCase().contains(Utility.getDomainUrl(activityRef.get()).trim().toLowerCase())) {
                    MAToast.makeText(getApplicationContext(), R.string.str_form_unavail, Toast.LENGTH_SHORT);
                    isActivityPerformed = true;
                    finish();
                }
                showHeaderBar = true;
            }
        }

        // Matching menu-drawer links get the session cookie appended as a query parameter, joined
        // with '&' if a '?' is already present and with '?' otherwise. They are then opened in a
        // custom tab, and this screen finishes without building its layout.
        if (data != null && data.getBoolean("from_menu_drawer", false) && baseURL.contains("/moodle".toLowerCase())) {
            baseURL = baseURL.contains("?") ? baseURL + "&" + Utility.getCookie() : baseURL + "?" + Utility.getCookie();
            UiUtility.openCustomTab(activityRef.get(), baseURL);
            isActivityPerformed = true;
            finish();
            return;
        }

        // When the stored flag is true (its default), any non-null URL outside the excluded host
        // sends the user to the login screen. showLoginScreen passes baseURL along as LINK_URL.
        if (lastLoggedInFeature && null != baseURL && !baseURL.contains("help.teamhealth")) {
            showLoginScreen(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            isActivityPerformed = true;
            finish();
        }

        // A LINK_URL extra, as set by showLoginScreen, replaces whatever URL was resolved above.
        if (data != null && data.get("LINK_URL") != null)
            baseURL = "" + data.get("LINK_URL");

        //hide/show HeadersBar based on requirement.
        if (!showHeaderBar) {
            // hide title bar of the Activity
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // make activity on full screen
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Side-navigation or custom-landing screens are wrapped in the menu drawer; others use the
        // layout directly.
        if (getIntent().hasExtra("from_side_navigation") || fromCustomLanding)
            super.setMenuDrawer(R.layout.basewebview_layout);
        else
            setContentView(R.layout.basewebview_layout);

        mWebView = (WebView) findViewById(R.id.webview);
        mSwipeView = (SwipeRefreshLayout) findViewById(R.id.mSwipeView);
        mSwipeView.setOnRefreshListener(this);
        UiUtility.setSwipeRefreshLayoutColor(mSwipeView, activityRef.get());
        // Pull-to-refresh starts enabled only for forceHeaderBack screens; onResume and the scroll
        // listener keep to the same rule.
        mSwipeView.setEnabled(forceHeaderBack);

        // set progress bar filled color dynamically
        progressBar = (ProgressBar) findViewById(R.id.horizontal_progressbar);
        // Only the progress layer is tinted, so the background track keeps its own colour.
        LayerDrawable progress = (LayerDrawable) progressBar.getProgressDrawable();
        ClipDrawable d = (ClipDrawable) progress.findDrawableByLayerId(android.R.id.progress);
        d.setColorFilter(ContextCompat.getColor(activityRef.get(), R.color.theme_color), PorterDuff.Mode.SRC_IN);
        progressBar.setVisibility(View.VISIBLE);

        Toolbar view = (Toolbar) findViewById(R.id.headerBar);
        headerBar = new MAToolBar(activityRef.get(), view);

        if (showHeaderBar) {
            if (forceHeaderBack) {
                headerBar.removeAllActionViews();
                headerBar.setActivityName(headerBarName, activityRef.get(), true);
            } else {
                updateHeaderBar("");
            }
        } else {
            getSupportActionBar().hide();
        }

        handleGlobalComposeUI();
        // Page setup is deferred to WebViewInitTask so that cookies are in place before the first
        // load.
        initTask = new WebViewInitTask();
        initTask.execute();
    }

    /**
     * Empty hook that subclasses can override to open another screen from the launching intent; it
     * runs before form parsing and the login check.
     */
    protected void canOpenScreenFromPendingIntent(Intent intent) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pull-to-refresh is enabled again half a second after resuming, which restores the
        // forceHeaderBack rule after anything that changed it while the screen was paused.
        mSwipeView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSwipeView.setEnabled(forceHeaderBack);
            }
        }, 500);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (forceHeaderBack) {
            handlleTreeObserver();
        }
    }

    /**
     * Shared exit path used by the header logo, the home button and failed sign-on results: it
     * stops the page, cancels initialisation, restores the drawer selection and finishes.
     */
    protected void finishWebView() {
        if (mWebView != null)
            mWebView.stopLoading();
        initTask.cancel(true);
        isActivityPerformed = true;
        setLandingPageIndexIfRequired();
        finish();
    }

    protected void handleGlobalComposeUI() {
        // Hides the compose button by default; subclasses can override this to show it.
        findViewById(R.id.compose_btn).setVisibility(View.GONE);
    }

    /**
     * Empty hook called in onPostExecute after the common settings are applied and before the page
     * loads, so a subclass can change the cache mode there.
     */
    protected void loadCacheSettings() {
    }

    protected void handleTrackerUrl(String baseUrl) {

        if(baseUrl.contains("?")){
            baseUrl = baseUrl.substring(0,baseUrl.indexOf("?"));
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(baseUrl));
        intent.putExtra("key", key);
        new LinkifyWithMangoApps(activityRef.get(),
                intent).handleLinkifyText();

    }

    protected void handlleTreeObserver() {
        // Keeps pull-to-refresh from taking over scroll gestures. The listener is installed only
        // when forceHeaderBack is true, so !forceHeaderBack disables refresh while the page is
        // scrolled down or sideways.
        mOnScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (mWebView != null) {
                    if (mWebView.getScrollY() > 0 || mWebView.getScrollX() != 0) {
                        mSwipeView.post(new Runnable() {
                            @Override
                            public void run() {
                                mSwipeView.setEnabled(!forceHeaderBack);
                            }
                        });
                    } else {
                        // Back at the top-left, refresh is enabled again after one second.
                        mSwipeView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mSwipeView.setEnabled(forceHeaderBack);
                            }
                        }, 1000);
                    }
                }
            }
        };
        // The listener is registered on the swipe layout's tree observer; onStop removes it from
        // that same observer.
        mSwipeView.getViewTreeObserver().addOnScrollChangedListener(mOnScrollChangedListener);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Temporary files under the app's files directory are deleted when the screen is
            // destroyed; any failure is ignored so destruction still completes.
            File filesPath = new File((this.getFilesDir()) + getResources().getString(R.string.sdcard_temp_folder_path));
            if (filesPath.exists()) {
                FileUtility.deleteTempFolderRecursive(filesPath);
            }

        } catch (Exception ignored) {
        }

        if (mWebView != null) {
            // Destroying the WebView releases its native resources; it must not be used after this
            // point.
            mWebView.destroy();
        }
    }

    class WebViewInitTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Both fields refer to the enclosing activity.
         */
        final BaseWebView baseWebView = BaseWebView.this, webView = BaseWebView.this;
        CookieManager cookieManager;
        String cookieValue;

        protected Boolean doInBackground(Void... notUsed) {
            // The wait runs on a background thread, so the UI stays responsive while cookie
            // syncing started in onPreExecute gets a head start before the page loads.
            SystemClock.sleep(1500);
            return false;
        }

        protected void onPostExecute(Boolean result) {
            //to add web settings initially
            WebSettings webSettings = mWebView.getSettings();
            CommonWebViewSettings.INSTANCE.setWebViewSettings(webSettings, activityRef.get());
            webSettings.setDatabasePath(getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());

            //set user agent
            SharedPreferences prefs = PulsePreferencesUtility.INSTANCE.get(activityRef.get());
            // For the widget sign-in URL, the WebView's default user agent is saved and replaced
            // with a fixed older mobile browser string.
            if (null != baseURL && baseURL.contains("/widget_init?provider=G&from=GOOGLE_WIDGET")) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("DefaultUserAgent", webSettings.getUserAgentString());
                editor.apply();
                String customUserAgent = "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + " Build/" + Build.ID + ") AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.133 Mobile Safari/535.19";
                webSettings.setUserAgentString(customUserAgent);
            } else {
                // Any other URL gets the saved default user agent back, so the replacement made
                // for the widget URL does not carry over to later screens.
                String savedUserAgent = prefs.getString("DefaultUserAgent", "");
                if (!savedUserAgent.isEmpty()) {
                    webSettings.setUserAgentString(savedUserAgent);
                }
            }

            loadCacheSettings(); //to override web view cache settings

            // The clients receive this task and read the activity through its fields.
            mWebView.setWebChromeClient(new BaseWebChromeClient(this));
            mWebView.setWebViewClient(new BaseWebViewClient(this, webSettings));

            mWebView.setDownloadListener(new WebDownloadListener(BaseWebView.this));

            // Loading happens only after the settings, clients and download listener are in place,
            // so the first page already uses them.
            mWebView.loadUrl(baseURL);
            Utility.setApplicationLocale(getBaseContext());
        }

        protected void onPreExecute() {
            // Runs on the main thread before doInBackground. The session cookie is set only when
            // both the cookie and baseURL are non-null.
            CookieSyncManager.createInstance(BaseWebView.this).startSync();
            this.cookieManager = CookieManager.getInstance();
            this.cookieManager.setAcceptCookie(true);
            cookieValue = Utility.getCookie();
            if (null != cookieValue && null != baseURL) {
                // The cookie is attached to baseURL only when its host belongs to the app domain,
                // so other sites never receive it.
                if (isDomainHost(baseURL)) {
                    cookieManager.setCookie(baseURL, cookieValue);
                }
                // The domain root always gets the cookie, along with an entry carrying an explicit
                // Domain attribute; flush writes them to storage before the page loads.
                cookieManager.setCookie("https://" + Engage.domain + "." + Engage.url + "/", cookieValue);
                String doman = Engage.url;
                cookieManager.setCookie(doman, cookieValue + "  Domain=" + doman);
                CookieManager.getInstance().flush();
            }
            // Third-party cookies are allowed for this WebView whether or not a session cookie was
            // set.
            cookieManager.setAcceptThirdPartyCookies(mWebView, true);

            pageLoading = false;

            super.onPreExecute();
            boolean isDebuggableApp = Utility.isAppDebuggable(activityRef.get());

            // Remote debugging of web contents is turned on only in debuggable builds.
            if (isDebuggableApp) {
                WebView.setWebContentsDebuggingEnabled(true);
            }

        }
    }


    private static boolean isDomainHost(String url) {
        // Matches the host exactly or as a subdomain, ignoring case. With Engage.url
        // "example.com", hosts "example.com" and "a.example.com" match but "badexample.com" does
        // not, because of the leading dot. A missing host or an empty domain gives false.
        String host = Uri.parse(url).getHost();
        if (host == null || Engage.url == null || Engage.url.isEmpty()) {
            return false;
        }
        host = host.toLowerCase();
        String domainUrl = Engage.url.toLowerCase();
        return host.equals(domainUrl) || host.endsWith("." + domainUrl);
    }

    protected void showMoreOptionPopup() {
        // The popup holds a single refresh entry; its clicks go to MoreOptionsItemClickListener.
        moreOptionsPopup = UiUtility.showMoreOptionsAsPopup(new int[]{R.string.refresh_feed_menu}, activityRef.get(), new MoreOptionsItemClickListener(), getString(R.string.share_an_update));

        View anchor = findViewById(R.id.image_action_btn);
        int offsetX = (int) getResources().getDimension(R.dimen.arrow_padding);
        // The popup is placed at the top-right: one arrow padding in from the edge, and half the
        // header height plus the arrow padding down from the top.
        int offSetY = (int) (getResources().getDimension(R.dimen.headerbar_height) / 2.0F) + (int) getResources().getDimension(R.dimen.arrow_padding);
        moreOptionsPopup.showAtLocation(anchor, Gravity.RIGHT | Gravity.TOP, offsetX, offSetY);
    }

    private class MoreOptionsItemClickListener implements AdapterView.OnItemClickListener {

        /**
         * Callback method to be invoked when an item in this AdapterView has
         * been clicked.
         *
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            // Clicks are accepted only from the popup's list, and the row tag is compared with the
            // string resource id of the refresh entry.
            if (parent.getId() == R.id.more_option_list) {
                int viewTag = (Integer) view.getTag();
                if (viewTag == R.string.refresh_feed_menu) {
                    refreshWebView();
                    moreOptionsPopup.dismiss();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Either logo closes the screen through the shared exit path.
        if (id == R.id.activity_title_logo || id == R.id.app_header_logo) {
            finishWebView();
        } else if (id == R.id.image_action_btn) {
            // Action buttons are identified by the drawable tags that updateHeaderBar assigned.
            int viewTag = Utility.getViewTag(v);
            if (viewTag == R.drawable.ic_web_white) {
                isActivityPerformed = true;
                // An app that can handle the URL opens it; if none exists, a toast is shown
                // instead of a crash.
                if (mWebView.getUrl() != null) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mWebView.getUrl().trim()));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        MAToast.makeText(activityRef.get(), getString(R.string.url_app_not_available), Toast.LENGTH_SHORT);
                    }
                }
            } else if (viewTag == R.drawable.ic_share_white) {
                isActivityPerformed = true;
                if (mWebView.getUrl() != null) {
                    String shareString = mWebView.getUrl().trim();
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareString);
                    startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.str_share)));
                }
            } else if (viewTag == R.drawable.more_action) {
                showMoreOptionPopup();
            } else if (viewTag == R.drawable.ic_refresh_white) {
                refreshWebView();
            }
        } else {
            // Any other view is handled by the base class.
            super.onClick(v); // Leave the rest to the base class.
        }
    }

    protected void refreshWebView() {
        isdashboard = false;
        // Reloading is skipped when no page has loaded yet or the network is off; the spinner is
        // cleared so it does not keep spinning.
        if ((mWebView.getUrl() == null) || !Utility.isNetworkAvailable(activityRef.get())) {
            // no need to force a reload if the page was never loaded, nor if the
            // network is off
            mSwipeView.setRefreshing(false);
            return;
        }
        WebSettings webSettings = mWebView.getSettings();
        // The cache mode is reset to the normal default so the reload follows standard caching
        // rules, whatever loadCacheSettings chose earlier.
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.reload();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // On drawer screens not opened from a custom landing page the home button toggles
                // the drawer; otherwise it closes the screen.
                if (null != mMenuDrawer && !fromCustomLanding) {
                    mMenuDrawer.toggleMenu();
                } else {
                    finishWebView();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        // Without a network the spinner is cleared at once; refreshWebView also checks the network
        // itself.
        if (Utility.isNetworkAvailable(getApplicationContext())) {
            refreshWebView();
        } else {
            mSwipeView.setRefreshing(false);
        }


    }

    @Override
    public void onStop() {
        // Removes the listener added in handlleTreeObserver so it stops reacting once the screen
        // is no longer visible.
        mSwipeView.getViewTreeObserver().removeOnScrollChangedListener(mOnScrollChangedListener);
        super.onStop();
    }

    protected void setLandingPageIndexIfRequired() {
        // Only screens launched from the menu drawer restore the saved landing-page index in the
        // drawer.
        if (getIntent() != null && getIntent().hasExtra("from_menu_drawer")) {
            SharedPreferences prefs = PulsePreferencesUtility.INSTANCE.get(activityRef.get());
            int index = prefs.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
            MenuDrawer.setSelectedIndex(index);
        }
    }

    @Override
    protected void showLoginScreen(int flags) {
        Log.d("Basewebview", "showLoginScreen START" + flags);
        // FROM_LINK and LINK_URL let the login screen carry the current URL forward; onCreate
        // reads LINK_URL back when it comes through a later intent.
        Intent intent = new Intent(getApplicationContext(), LoginView.class);
        intent.putExtra("FROM_LINK", true);
        intent.putExtra("LINK_URL", baseURL);
        intent.setFlags(flags);
        isActivityPerformed = true;
        Log.d("Basewebview", "showLoginScreen END");
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILECHOOSER_REQUESTCODE) {
            // A chooser result is ignored when neither callback is waiting.
            if (mUploadMessage == null && mUploadMessageArray == null)
                return;
            if (resultCode == Activity.RESULT_OK) {
                // The single-file callback receives the picked URI, or null if reading the intent
                // throws.
                if (mUploadMessage != null) {
                    Uri filePath = null;
                    try {
                        filePath = intent.getData();
                    } catch (Exception e) {
                        MAToast.makeText(getApplicationContext(), "" + e, Toast.LENGTH_LONG);
                    }
                    mUploadMessage.onReceiveValue(filePath);
                    mUploadMessage = null;
                } else {
                    try {
                        // With the array callback, a single data URI becomes a one-element array,
                        // and multiple selections come from clip data in order.
                        if (intent != null && (intent.getDataString() != null || intent.getClipData() != null)) {
                            Uri[] results = null;

                            // Check that the response data is filled
                            if (intent.getDataString() != null) {
                                results = new Uri[]{Uri.parse(intent.getDataString())};
                            } else if (intent.getClipData() != null) {
                                final int numSelectedFiles = intent.getClipData().getItemCount();

                                results = new Uri[numSelectedFiles];
                                for (int i = 0; i < numSelectedFiles; i++) {
                                    results[i] = intent.getClipData().getItemAt(i).getUri();
                                }
                            }
                            mUploadMessageArray.onReceiveValue(results);
                        } else {
                            // With no returned data, the camera capture path stored in mCameraMsg
                            // is used if set; otherwise null is delivered.
                            Uri[] results = null;
                            if (mCameraMsg != null)
                                results = new Uri[]{Uri.parse(mCameraMsg)};
                            mUploadMessageArray.onReceiveValue(results);
                        }
                    } catch (Exception es) {
                    }

                    try {
                        mUploadMessageArray = null;
                    } catch (Exception e) {
                        MAToast.makeText(getApplicationContext(), "" + e, Toast.LENGTH_LONG);
                    }
                }
            } else {
                // On cancel the array callback gets null, which lets the page open a chooser
                // again.
                if (mUploadMessageArray != null) {
                    mUploadMessageArray.onReceiveValue(null);
                    mUploadMessageArray = null;
                }
            }

        } else if (requestCode == 2021) {
            // Request code 2021 is the sign-on screen started by openOktaSingleSignOn: success
            // reloads the page, and anything else closes this screen.
            if (resultCode == Activity.RESULT_OK) {
                refreshWebView();
            } else {
                finishWebView();
            }
        } else if (requestCode == 2022) {
            // For request code 2022 the page reloads only on RESULT_OK with a result extra;
            // otherwise the screen closes.
            if (resultCode == Activity.RESULT_OK && intent.hasExtra("result")) {
                refreshWebView();
            } else {
                finishWebView();
            }
        } else if (mUploadMessageArray != null) {
            mUploadMessageArray.onReceiveValue(null);
            mUploadMessageArray = null;
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

}
