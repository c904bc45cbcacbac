/*
 * Runs SSO sign-in against the https page built from the "url" extra. The native form is shown
 * instead of the page only when the OKTA extra is set and the app's isTeamHealthApp flag is true;
 * in every other case the page loads at once. From the form, onClick calls signInOkta directly
 * when an Okta host is stored. Otherwise it first requests the SSO page through an OkHttp client
 * that shares the web view's cookies, so OktaRedirectCallback can learn the host. After a
 * successful answer, or after MFA returns through request 2022, LoadWebPageTask clears the cookies
 * except the Okta ones and then loads the page.
 */
package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.ms.engage.R;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.EncryptDecryptUtility;
import com.ms.engage.utils.OkHttpHandler;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.utils.WebViewCookieHandler;
import com.ms.engage.widget.MAToolBar;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * SSO sign-in (SAML, ADFS, Okta) in a web view on https://{url}/mangosso. SsoWebViewClient ends
 * it with the user_session cookie as the result. Builds with a native Okta form sign in there
 * first (signInOkta), then the web view goes on with the Okta session.
 */
@SuppressLint("SetJavaScriptEnabled")
public class SingleSignOnWebView extends BaseActivity implements View.OnClickListener {

    /** The request code sign-in screens open this with. */
    public static final int DEFAULT_CODE = 100;
    public final String TAG4 = "SingleSignOnWebView";
    public WeakReference<SingleSignOnWebView> _instance;
    public WebView webView;
    public ProgressBar progressBar;
    public SharedPreferences preferences;
    /**
     * An empty value means no Okta host is known yet. onClick chooses between the direct sign-in
     * and the redirect probe on this value.
     */
    public String oktaBaseUrl = "";
    /**
     * Built once in onCreate. The redirect probe and LoadWebPageTask both load this URL.
     */
    private String ssoUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _instance = new WeakReference<>(this);
        setContentView(R.layout.single_sign_on_layout);
        preferences = PulsePreferencesUtility.INSTANCE.get(this);
        // Read once when the screen is created; signInOkta and LoadWebPageTask read this field.
        oktaBaseUrl = preferences.getString("OKTA_URL", "");
        webView = findViewById(R.id.webview);
        progressBar = findViewById(R.id.horizontal_progressbar);
        new MAToolBar(this, (Toolbar) findViewById(R.id.headerBar)).setActivityName(getString(R.string.sign_in_sso), this, true);

        Bundle extras = getIntent().getExtras();
        // With no extras the host is empty; it still passes through Utility.sanitaizDomain before
        // the URL is built.
        String host = extras != null ? extras.getString("url", "") : "";
        ssoUrl = "https://" + Utility.sanitaizDomain(host) + "/mangosso";
        boolean okta = extras != null && extras.getBoolean("OKTA");
        // The relogin notice hides the main content, but the code does not return. The form or
        // page setup below still runs behind the notice.
        if (extras != null && extras.getBoolean("showReloginInfoUI")) {
            findViewById(R.id.main).setVisibility(View.GONE);
            findViewById(R.id.relogin_layout_view).setVisibility(View.VISIBLE);
            findViewById(R.id.relogin_continue).setOnClickListener(new MultiActionClickListener4(this, 8));
        }
        // Both conditions must hold for the native form. Otherwise the web page starts loading
        // immediately.
        if (okta && getResources().getBoolean(R.bool.isTeamHealthApp)) {
            webView.setVisibility(View.GONE);
            findViewById(R.id.sso_login_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.sign_in_btn).setOnClickListener(this);
            findViewById(R.id.clear_password).setOnClickListener(new VerificationClickDispatcher(this, 9));
            ((EditText) findViewById(R.id.user_edit)).setText(EncryptDecryptUtility.getDecryptedValue("O_UN_KEY", this));
        } else {
            new LoadWebPageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sign_in_btn) {
            // The user name is trimmed but the password is not, so spaces inside a password are
            // kept.
            String user = ((EditText) findViewById(R.id.user_edit)).getText().toString().trim();
            String password = ((EditText) findViewById(R.id.password_edit)).getText().toString();
            // If either field is empty, a toast is shown and no request is sent.
            if (user.isEmpty() || password.isEmpty()) {
                com.ms.engage.widget.MAToast.makeText(this, R.string.login_validation_msg, Toast.LENGTH_SHORT);
                return;
            }
            Utility.hideKeyboard(this);
            presentProgressDialog(1);
            // A known Okta host skips the SSO page probe.
            if (!oktaBaseUrl.isEmpty()) {
                signInOkta(user, password);
            } else {
                // The domain's SSO page redirects to the Okta host, which OktaRedirectCallback keeps.
                OkHttpClient client = new OkHttpClient.Builder().cookieJar(new WebViewCookieHandler()).build();
                // The call is asynchronous. The callback receives the credentials so it can go on
                // to sign in once the host is known.
                client.newCall(new Request.Builder().url(ssoUrl).build()).enqueue(new OktaRedirectCallback(this, user, password));
            }
        } else {
            // Any other click, such as the toolbar's, marks the activity as performed and closes
            // the screen.
            isActivityPerformed = true;
            finish();
        }
    }

    /** Okta primary authentication; OkHttpHandler answers through the IGotOKTAResponse calls. */
    public void signInOkta(String userName, String password) {
        // Hands the user name and password to EncryptDecryptUtility under O_UN_KEY and O_PW_KEY
        // before the request is built.
        EncryptDecryptUtility.getEncryptedValue("O_UN_KEY", userName, getApplicationContext());
        EncryptDecryptUtility.getEncryptedValue("O_PW_KEY", password, getApplicationContext());
        String json;
        try {
            // The body sends username and password, plus options turning on
            // multiOptionalFactorEnroll and warnBeforePasswordExpired.
            json = new JSONObject().put("username", userName).put("password", password)
                    .put("options", new JSONObject().put("multiOptionalFactorEnroll", true).put("warnBeforePasswordExpired", true))
                    .toString();
        } catch (Exception e) {
            // If building the JSON fails, no request is sent.
            return;
        }
        // POSTs the body to the stored Okta host joined with Constants.OKTA_AUTH_API.
        new OkHttpHandler(getApplicationContext(), this).execute(oktaBaseUrl + Constants.OKTA_AUTH_API, Constants.REQUEST_TYPE_POST, json, 0);
    }

    /** The Okta session cookie is in the web view's cookies: the SSO page goes on with it. */
    @Override
    public void gotOKTAResponse(String errorMsg, String response) {
        dismissProgress(1);
        // Any error text containing "Error" stops here and leaves the form shown. errorMsg must
        // not be null, which is why onActivityResult passes "".
        if (errorMsg.contains("Error"))
            return;
        findViewById(R.id.sso_login_layout).setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        // The page load starts only after the form is hidden and the web view is shown.
        new LoadWebPageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void mfaParsing(boolean isConfigured, String response) {
        dismissProgress(1);
        // With a factor configured, the MFA screen opens under request 2022. Otherwise a dialog
        // offers to configure a factor or cancel.
        if (isConfigured) {
            isActivityPerformed = true;
            startActivityForResult(new Intent(this, MFALoginAuthentication.class), 2022);
        } else {
            AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                    .setTitle(R.string.authentication_error)
                    .setMessage(R.string.str_not_configured_factor)
                    .setNegativeButton(R.string.text_configure, new MultiDialogClickListener(this, 2))
                    .setPositiveButton(R.string.cancel_txt, FragmentDismissClickListener.SSO_DISMISS)
                    .create();
            alertDialog.setOnShowListener(new AlertButtonsShowListener(alertDialog));
            UiUtility.showThemeAlertDialog(alertDialog, this, getString(R.string.authentication_error));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the MFA screen continues to the page; any other result leaves the
        // form as it is.
        if (requestCode == 2022 && resultCode == RESULT_OK)
            gotOKTAResponse("", "");
    }

    @Override
    public void presentProgressDialog(int id) {
        // The id is ignored. The "OKTA" tag is what dismissProgress closes.
        ProgressDialogHandler.show(this, getString(R.string.please_wait_txt), false, false, "OKTA");
    }

    @Override
    public void hideProgressDialog(int id) {
        dismissProgress(id);
    }

    public void dismissProgress(int id) {
        ProgressDialogHandler.dismiss(this, "OKTA");
        // Also hides the horizontal bar that LoadWebPageTask shows.
        progressBar.setVisibility(View.INVISIBLE);
    }

    public static void clearPasswordField(SingleSignOnWebView activity, View view) {
        ((EditText) activity.findViewById(R.id.password_edit)).setText("");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the web view's history and leaves the screen only when there is
        // nothing to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            isActivityPerformed = true;
            return true;
        }
        // A back that leaves the screen is marked as performed before the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            isActivityPerformed = true;
        return super.onKeyDown(keyCode, event);
    }

    /** Starts with no earlier cookies but the Okta session, then loads the SSO page. */
    public class LoadWebPageTask extends AsyncTask<Void, Void, Boolean> {
        public final SingleSignOnWebView outer = SingleSignOnWebView.this;
        public final SingleSignOnWebView ssoView = SingleSignOnWebView.this;
        public CookieManager cookieManager;

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the main thread, where the cookie store is reset.
            cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // The Okta cookies are read before everything is cleared. The value is null when no
            // host is stored or the host has no cookies.
            String oktaCookies = oktaBaseUrl.isEmpty() ? null : cookieManager.getCookie(oktaBaseUrl);
            // removeAllCookies completes asynchronously. Putting the Okta cookies back inside its
            // callback keeps the removal from wiping them again. For example, "sid=a; DT=b"
            // becomes two setCookie calls.
            cookieManager.removeAllCookies(removed -> {
                if (oktaCookies != null)
                    for (String cookie : oktaCookies.split(";"))
                        cookieManager.setCookie(oktaBaseUrl, cookie.trim());
                // Flushing writes the restored cookies to storage.
                cookieManager.flush();
            });
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // The 500 ms pause gives the cookie reset a head start before the page loads; nothing
            // waits on the removal callback itself.
            SystemClock.sleep(500);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Configures the web view on the main thread right before loading: JavaScript and DOM
            // storage on, form data not saved, and scripts allowed to open windows.
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setSaveFormData(false);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            webView.setWebChromeClient(new SsoWebChromeClient(this));
            webView.setWebViewClient(new SsoWebViewClient(this));
            webView.loadUrl(ssoUrl);
        }
    }
}
