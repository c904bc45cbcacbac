/*
 * Pre-login screen that offers single sign-on and regular login, starts each step as a child
 * activity for result, and chains the next step from onActivityResult. A successful sign-on
 * (request 100) leads to one of three places: the password setup screen on first login, the intro
 * tour or landing screen for a returning user, or the profile photo step (request 7). A successful
 * profile step in turn leads to the tour (request 6) and finally showLandingScreen. A cancelled
 * regular login (request 1) closes this screen. When a build resource flag is set, a WebView shows
 * a landing page that WebViewSetupTask configures after a short background wait, and the back key
 * walks its history.
 */
package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.tour.AppIntroAnimation;
import com.ms.engage.tour.PrefsManager;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.PressEffectHelper;

import java.lang.ref.WeakReference;

@SuppressLint("SetJavaScriptEnabled")
public class PreLoginView extends BaseActivity implements View.OnClickListener {

    WebView webView;
    ProgressBar progressBar;
    /**
     * Weak self-reference assigned in onCreate and used as the context for intents, listeners and
     * preference lookups throughout.
     */
    public WeakReference<PreLoginView> _instance;
    public final int SET_UP_PROFILE = 7;
    /**
     * Stays empty unless the web landing page is enabled; onKeyDown compares the WebView's current
     * URL against it.
     */
    private String homeUrl = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK sign-on result enters this branch. A cancelled one matches none of the
        // checks below and reaches only the superclass.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            SharedPreferences mSharedpreferences = getSharedPreferences(Constants.PULSE_PREF, Activity.MODE_PRIVATE);

            if (Engage.isFirstTimeLogin) {

                isActivityPerformed = true;
                finish();

                Intent intent = new Intent(_instance.get(), SetPasswordScreen.class);
                isActivityPerformed = true;
                startActivityForResult(intent, 2);

                SharedPreferences.Editor editor = mSharedpreferences.edit();
                editor.putBoolean("isPasscodeScreenShown", true);
                editor.putBoolean("ENTER_PIN_SHOWN", false);
                editor.commit();
            } else {

                // Checking here first time sequence tour is shown or not
                PrefsManager manager = new PrefsManager(_instance.get(), "app_tour");

                // sequence is true once the tour has ever started. The intro animation is launched
                // as request 6 only while the status is still SEQUENCE_NEVER_STARTED; otherwise
                // the user goes straight to the landing screen.
                boolean sequence = manager.getSequenceStatus() != Constants.SEQUENCE_NEVER_STARTED;
                if (Engage.isAlreadyLoggedin) {
                    if (!sequence) {
                        Intent intent = new Intent(_instance.get(), AppIntroAnimation.class);
                        intent.putExtra("from_login", true);
                        isActivityPerformed = true;
                        startActivityForResult(intent, 6);
                    } else {
                        isActivityPerformed = true;
                        finish();

                        showLandingScreen();
                    }
                } else {
                    // A user not already logged in sets up a profile photo first. Its result
                    // returns under SET_UP_PROFILE, which equals 7 and is handled below.
                    Intent intent = new Intent(_instance.get(), MAChangePhotoScreen.class);
                    isActivityPerformed = true;
                    startActivityForResult(intent, SET_UP_PROFILE);
                }
            }

            // These flags are written after every successful sign-on branch, so the passcode
            // screen is recorded as shown and the PIN screen as not shown, whichever screen comes
            // next.
            SharedPreferences.Editor editor = mSharedpreferences.edit();
            editor.putBoolean("isPasscodeScreenShown", true);
            editor.putBoolean("ENTER_PIN_SHOWN", false);
            editor.commit();
        } else if (requestCode == 1) {// after login
            if (resultCode == RESULT_CANCELED) {
                isActivityPerformed = true;
                finish();
            }
        } else if (requestCode == 7 || requestCode == 6) { // On set profile and Quick tour
            // RESULT_CANCELED closes this screen and RESULT_OK moves on to the tour or landing
            // screen. Any other result code leaves the screen as it is.
            if (resultCode != RESULT_CANCELED) {
                if (resultCode == RESULT_OK) {
                    // Checking is sequence completed or not
                    PrefsManager manager = new PrefsManager(_instance.get(), "app_tour");
                    // The same check runs when the tour itself returns as request 6, so the tour
                    // repeats only while its status is still never-started; otherwise the landing
                    // screen opens.
                    if (manager.getSequenceStatus() == Constants.SEQUENCE_NEVER_STARTED) {
                        Intent intent = new Intent(_instance.get(), AppIntroAnimation.class);
                        intent.putExtra("from_login", true);
                        isActivityPerformed = true;
                        startActivityForResult(intent, 6);
                    } else {
                        isActivityPerformed = true;
                        finish();
                        showLandingScreen();
                    }
                }
            } else {
                isActivityPerformed = true;
                finish();
            }
        }
        // The superclass always sees the result, after any launch or finish above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        int id = v.getId();
        if (id == R.id.th_emp_sso_login) {
            intent = new Intent(_instance.get(), SingleSignOnWebView.class);
            // Falls back to the default domain string when no domain is known. Otherwise it joins
            // domain and base URL with a dot, e.g. domain "acme" and url "example.com" give
            // "acme.example.com".
            intent.putExtra("url", Engage.domain == null || Engage.domain.isEmpty() ? this.getString(R.string.str_default_domain_url) : Engage.domain + "." + Engage.url);
            intent.putExtra("isSAML", true);
            intent.putExtra("from", (byte) 2);
            intent.putExtra("OKTA", true);
            isActivityPerformed = true;
            startActivityForResult(intent, 100);
        } else if (id == R.id.th_guest_login) {
            // The guest button and the portal button launch the same login screen with isPreLogin
            // under request 1, so both share the cancel handling in onActivityResult.
            intent = new Intent(_instance.get(), LoginView.class);
            intent.putExtra("isPreLogin", true);
            isActivityPerformed = true;
            startActivityForResult(intent, 1);
        } else if (id == R.id.login_my_portal_btn) {
            intent = new Intent(_instance.get(), LoginView.class);
            intent.putExtra("isPreLogin", true);
            isActivityPerformed = true;
            startActivityForResult(intent, 1);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so the no-title request comes
        // before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        _instance = new WeakReference<PreLoginView>(this);
        setContentView(R.layout.pre_login_layout);
        findViewById(R.id.th_emp_sso_login).setOnClickListener(_instance.get());
        findViewById(R.id.th_guest_login).setOnClickListener(_instance.get());

        PressEffectHelper.attach(findViewById(R.id.th_emp_sso_login));
        PressEffectHelper.attach(findViewById(R.id.th_guest_login));
        // The WebView, progress bar and portal login button are wired up only when this boolean
        // resource is true. Otherwise webView stays null and the back-key checks skip it.
        if (getResources().getBoolean(R.bool.isGaylorApp)) {
            webView = findViewById(R.id.landing_webview);
            progressBar = findViewById(R.id.horizontal_progressbar);
            progressBar.setVisibility(View.VISIBLE);
            homeUrl = "https://portal.example/landing";
            findViewById(R.id.login_my_portal_btn).setOnClickListener(_instance.get());
            // Runs on the shared thread pool, so the one-second wait inside the task does not
            // block the main thread.
            new WebViewSetupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // On the home page, back falls through to the default handling that leaves the screen
            // instead of walking the web history.
            if ((this.webView != null) && (homeUrl.equals(this.webView.getUrl()))) {
                return super.onKeyDown(keyCode, event);
            }

            // Elsewhere in the page history, back steps the WebView back one page and consumes the
            // key.
            if ((this.webView != null) && (this.webView.canGoBack())) {
                this.webView.goBack();
                isActivityPerformed = true;
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens the landing page configured for the domain.
     */
    private void showLandingScreen() {
        SharedPreferences mSharedpreferences = PulsePreferencesUtility.INSTANCE.get(_instance.get());
        // The stored landing page code defaults to "D" when missing and is compared without regard
        // to case. Codes other than "I", "O" and "D" go to Utility.getLandingPageIntent.
        String landing_page = mSharedpreferences.getString("domain_landing_page", "D");
        Intent intent;
        if (landing_page.equalsIgnoreCase("I")) {
            intent = new Intent(_instance.get(), CompanyInfoActivity.class);
            intent.putExtra("from_side_navigation", true);
        } else {
            if (landing_page.equalsIgnoreCase("O")) {
                intent = new Intent(_instance.get(), DashboardWebView.class);
                intent.putExtra("from_side_navigation", true);
                String url = "https://" + Utility.getDomainUrl(_instance.get()) + "/mobile/pages/dashboard";
                intent.putExtra("url", Cache.shourtcutUrlMap.containsKey("HOME_URL") ? Cache.shourtcutUrlMap.get("HOME_URL") : url);
                intent.putExtra("headertitle", ConfigurationCache.DashboardLabel);
            } else if (landing_page.equalsIgnoreCase("D")) {
                intent = new Intent(_instance.get(), BaseFeedListActivity.class);
                intent.putExtra("FromLogin", true);
                intent.putExtra("showAppListDialog", true);
            } else {
                intent = Utility.getLandingPageIntent(_instance.get());
            }
            // FLAG_ACTIVITY_CLEAR_TOP is added for every landing choice except the "I" company
            // info screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        isActivityPerformed = true;
        // Started as request 2, which no onActivityResult branch acts on.
        startActivityForResult(intent, 2);
    }

    /**
     * Prepares the landing WebView across threads. onPreExecute resets cookies on the main thread,
     * doInBackground only waits a second off the main thread, and onPostExecute, back on the main
     * thread, configures the WebView and loads homeUrl.
     */
    class WebViewSetupTask extends android.os.AsyncTask<Void, Void, Boolean> {
        final PreLoginView outer = PreLoginView.this;
        CookieManager cookieManager;

        @Override
        protected Boolean doInBackground(Void... voids) {
            SystemClock.sleep(1000);
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean isSuccess) {
            WebSettings lWebSettings = webView.getSettings();
            // The settings below enable JavaScript, DOM storage and script-opened windows, allow
            // gesture zoom with on-screen controls hidden, and turn off saving of form data.
            lWebSettings.setJavaScriptEnabled(true);
            lWebSettings.setSupportZoom(true);
            lWebSettings.setDisplayZoomControls(false);
            lWebSettings.setBuiltInZoomControls(true);
            lWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            lWebSettings.setSaveFormData(false);
            lWebSettings.setDomStorageEnabled(true);
            webView.setWebChromeClient(new PreLoginWebChromeClient(this));
            webView.setWebViewClient(new PreLoginWebViewClient(this));

            webView.loadUrl(homeUrl);
        }


        @Override
        protected void onPreExecute() {
            // Cookie acceptance is turned on and all existing cookies are removed before the page
            // loads, so the landing page starts without earlier session cookies.
            CookieSyncManager.createInstance(PreLoginView.this).startSync();
            cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeAllCookie();
            super.onPreExecute();
        }

    }
}
