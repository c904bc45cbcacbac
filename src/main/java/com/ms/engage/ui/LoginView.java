/*
 * Checks a typed host, user name and password in that order, stores the host split into domain and
 * server, and sends the login request. cacheModified gets each response: a successful login stores
 * the encrypted password and sends the configuration request. Outcomes reach handleUI through
 * mHandler as what 1, with the request type in arg1 and 4 (error, text in obj) or 3 in arg2.
 * handleUI dismisses the LOGGING progress and then shows the error or calls showNextScreen. A
 * session handed back by the web sign-in goes through the same login request with empty
 * credentials.
 */
package com.ms.engage.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.datetimepicker.ClickActionListener;
import com.ms.engage.datetimepicker.ClickDispatcher;
import com.ms.engage.datetimepicker.MultiViewClickListener;
import com.ms.engage.utils.EncryptDecryptUtility;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.utils.WebViewCookieHandler;
import com.ms.engage.widget.CustomErrorDialog;
import com.ms.engage.widget.MAToast;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Sign-in screen: server (domain), user name and password go to the login request, and the
 * configuration request follows. Then the launcher's routing goes on (set password, profile
 * photo, tour, landing page), or the link the screen was opened for. The SSO button opens
 * SSOAppsWebView on the typed domain, which lists the domain's providers and signs in with the
 * chosen one; with no domain typed it lists the app's default domain's providers (LoginProvider).
 */
public class LoginView extends BaseActivity {

    /** Request code of SSOAppsWebView, which answers 2222 once it has signed in. */
    public static final int REQUEST_CODE = 10;

    /**
     * Weak reference to this screen, set before anything else in onCreate; holding it does not
     * stop the activity from being collected.
     */
    public WeakReference<LoginView> activityRef;
    /** Where a provider URL redirected to; LoginResponseCallback opens it. */
    public String redirectLocation = "";
    private EditText domainEdit, userEdit, passwordEdit;
    /**
     * userId and password are kept from signIn until the login response arrives, because
     * cacheModified stores them only then; loginWithSession empties both, so a session sign-in
     * stores nothing.
     */
    private String userId = "";
    private String password = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityRef = new WeakReference<>(this);
        setContentView(R.layout.login_layout);
        new Thread(new DeferredTask(this, 4)).start();

        domainEdit = findViewById(R.id.domain_edit);
        userEdit = findViewById(R.id.user_edit);
        passwordEdit = findViewById(R.id.password_edit);
        SharedPreferences prefs = PulsePreferencesUtility.INSTANCE.get(this);
        String domain = prefs.getString("domain", "");
        String server = prefs.getString("server_url", "");
        // The field is prefilled as "domain.server" only when an earlier signIn stored both parts;
        // otherwise it stays empty.
        if (!domain.isEmpty() && !server.isEmpty())
            domainEdit.setText(domain + "." + server);
        userEdit.setText(prefs.getString("login_id", ""));
        // A prefilled host hides the field behind the sign-in line, and an empty one shows the
        // field.
        showDomainField(domainEdit.getText().toString().trim().isEmpty());

        findViewById(R.id.login_btn).setOnClickListener(new DispatchClickListener3(this, 2));
        findViewById(R.id.sso_login_btn).setOnClickListener(new DispatchClickListener3(this, 2));
        findViewById(R.id.forgot_password).setOnClickListener(new DispatchClickListener3(this, 2));
        findViewById(R.id.clear_domain).setOnClickListener(new ActionClickListener5(this, 1));
        findViewById(R.id.sign_in_to).setOnClickListener(new ClickDispatcher(this, 6));
        findViewById(R.id.help_btn).setOnClickListener(new ClickActionListener(this, 4));
        findViewById(R.id.feedback_btn).setOnClickListener(new MultiViewClickListener(this, 4));
        findViewById(R.id.login_root).setOnClickListener(new ClickDispatchListener(this, passwordEdit, 2));
        domainEdit.setOnTouchListener(new DelegatingTouchListener(this, 1));
        passwordEdit.setOnEditorActionListener(new LoginEditorActionListener(this));
    }

    /** With a known domain the field hides behind "Please sign in to <domain>". */
    private void showDomainField(boolean show) {
        // Only one of the domain field and the sign-in line is visible at a time. The line's text
        // is refreshed even while it is hidden, so it matches the field when it shows later.
        findViewById(R.id.domain_layout).setVisibility(show ? View.VISIBLE : View.GONE);
        TextView signInTo = findViewById(R.id.sign_in_to);
        signInTo.setVisibility(show ? View.GONE : View.VISIBLE);
        signInTo.setText(getString(R.string.please_sign_in) + " " + domainEdit.getText().toString().trim());
    }

    private void signIn() {
        // The typed host, after Utility.sanitaizDomain, is split at its first dot:
        // "team.server.net" gives domain "team" and server "server.net".
        String host = Utility.sanitaizDomain(domainEdit.getText().toString());
        userId = userEdit.getText().toString().trim();
        // The password is not trimmed, unlike the user name, so spaces in it are sent as typed.
        password = passwordEdit.getText().toString();
        int dot = host.indexOf('.');
        // No dot, or a dot as the first character (dot 0), fails like an invalid URL: the domain
        // field is shown again with an error and gets focus, whatever its visibility was before.
        if (dot <= 0 || !Utility.isValidServerUrl(host)) {
            showDomainField(true);
            domainEdit.setError(getString(R.string.str_enter_domainName));
            domainEdit.requestFocus();
            return;
        }
        // The checks run in order, so a bad host is reported before missing credentials or a lost
        // network, and each failure returns before any state changes.
        if (userId.isEmpty() || password.isEmpty()) {
            MAToast.makeText(this, getString(R.string.login_validation_msg), Toast.LENGTH_SHORT);
            return;
        }
        if (!Utility.isNetworkAvailable(this)) {
            Utility.showHeaderToast(this, getString(R.string.network_error), Toast.LENGTH_SHORT);
            return;
        }
        // Only after every check passes do the globals and stored preferences change; a failed
        // check leaves the previous domain in place.
        Utility.hideKeyboard(this);
        Engage.domain = host.substring(0, dot);
        Engage.url = host.substring(dot + 1);
        Engage.loginId = userId;
        PulsePreferencesUtility.INSTANCE.get(this).edit().putString("domain", Engage.domain)
                .putString("server_url", Engage.url).apply();
        // setURLs runs after Engage.domain and Engage.url hold the new values.
        Utility.setURLs();
        // handleUI dismisses a progress dialog with this same "LOGGING" tag once a login or 135
        // result comes back.
        ProgressDialogHandler.show(this, getString(R.string.login_progress_txt), false, false, "LOGGING");
        RequestUtility.sendLoginRequest(this, getApplicationContext(), userId, password);
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        // The base class handles the response first, and its result is the one examined and
        // returned.
        MResponse response = super.cacheModified(transaction);
        int type = transaction.requestType;
        if (type == 1) {
            // Success needs no error flag and an isLoginSuccess value equal to Boolean TRUE; a
            // missing key or the string "true" counts as failure.
            boolean success = !response.isError && Boolean.TRUE.equals(response.response.get("isLoginSuccess"));
            // The password is stored only after a typed sign-in. loginWithSession leaves userId
            // empty, so a session sign-in skips this step.
            if (success && !userId.isEmpty()) {
                Engage.password = EncryptDecryptUtility.getEncryptedValue("password_key", password, getApplicationContext());
                Utility.storeEncryptedValuesInDB(userId, Engage.password, getApplicationContext());
            }
            if (success) {
                // A successful login posts nothing to handleUI; the screen moves on only when a
                // 135 response arrives.
                RequestUtility.sendConfigurationRequest(this, getApplicationContext(), false);
            } else {
                // arg1 carries the request type and arg2 4 marks an error, whose text goes in obj
                // for the error dialog.
                mHandler.sendMessage(mHandler.obtainMessage(1, 1, 4, loginError(response)));
            }
        } else if (type == 135) {
            // A 135 response posts 3 with no text on success, or 4 with the error text.
            mHandler.sendMessage(mHandler.obtainMessage(1, 135, response.isError ? 4 : 3,
                    response.isError ? loginError(response) : null));
        } else if (type == 458) {
            // A 458 response only asks handleUI to rebuild the provider list.
            mHandler.sendMessage(mHandler.obtainMessage(1, 458, 3));
        }
        return response;
    }

    /** The server's message; a disabled or wiped device gets its own text. */
    @SuppressWarnings("unchecked")
    private String loginError(MResponse response) {
        // The response map may be null, and access may be missing or not a map; each of these
        // leaves status empty, and the text falls to the server's errorString.
        HashMap<String, Object> map = response.response;
        Object access = map != null ? map.get("access") : null;
        String status = access instanceof HashMap && ((HashMap<String, Object>) access).get("status") != null
                ? "" + ((HashMap<String, Object>) access).get("status") : "";
        // Status codes are compared without regard to case, and the app name fills in each
        // message's format string.
        if (status.equalsIgnoreCase("D") || status.equalsIgnoreCase("DP"))
            return String.format(getString(R.string.disabled_app_messages), Utility.getApplicationName(this));
        if (status.equalsIgnoreCase("WO") || status.equalsIgnoreCase("WP"))
            return String.format(getString(R.string.wipedout_message), Utility.getApplicationName(this));
        // A null or blank errorString falls back to the generic network error text.
        if (response.errorString != null && !response.errorString.trim().isEmpty())
            return response.errorString;
        return getString(R.string.network_error);
    }

    @Override
    public void handleUI(Message msg) {
        // Messages of other kinds go to the base handler unchanged.
        if (msg.what != 1) {
            super.handleUI(msg);
            return;
        }
        if (msg.arg1 == 458) {
            // The list is rebuilt only while the provider dialog is showing and its LoginProvider
            // has a view; otherwise the 458 result is dropped. This branch returns without
            // dismissing the LOGGING progress.
            Fragment dialogFragment = getSupportFragmentManager().findFragmentByTag(ProviderDialog.TAG);
            if (dialogFragment != null) {
                Fragment provider = dialogFragment.getChildFragmentManager().findFragmentByTag(LoginProvider.TAG);
                if (provider instanceof LoginProvider && provider.getView() != null)
                    ((LoginProvider) provider).buildList();
            }
            return;
        }
        // Any login or 135 result ends the LOGGING progress first.
        ProgressDialogHandler.dismiss(this, "LOGGING");
        // Errors of either request open the error dialog, and a 135 success moves on unless the
        // screen is already finishing. cacheModified here posts a login result only for failures.
        if (msg.arg2 == 4 && (msg.arg1 == 1 || msg.arg1 == 135)) {
            new CustomErrorDialog(this).showDialog(this, "" + msg.obj);
        } else if (msg.arg1 == 135 && !isFinishing()) {
            showNextScreen();
        }
    }

    /**
     * Signed in: the launcher goes on as after a start with a session (set password, photo, tour,
     * landing page); a screen opened for a link opens the link.
     */
    private void showNextScreen() {
        isActivityPerformed = true;
        // just signed in: no PIN is asked for now, and a PIN the domain requires is set up next
        PulsePreferencesUtility.INSTANCE.get(this).edit().putBoolean("isPasscodeScreenShown", true)
                .putBoolean("ENTER_PIN_SHOWN", false).commit();
        // restoreAndRefresh gets the preferences just written.
        restoreAndRefresh(PulsePreferencesUtility.INSTANCE.get(this));
        Bundle extras = getIntent().getExtras();
        // A screen started with FROM_LINK passes LINK_URL to MAIntentChooserActivity and finishes
        // without going through the launcher.
        if (extras != null && extras.getBoolean("FROM_LINK")) {
            Intent intent = new Intent(this, MAIntentChooserActivity.class);
            intent.putExtra("url", extras.getString("LINK_URL"));
            startActivity(intent);
            finish();
            return;
        }
        Engage engage = Engage.getInstance();
        // RESULT_OK is set before finishing, so a caller waiting for a result sees the sign-in.
        // Then a live Engage instance shows its dashboard, or a new Engage is started in a new
        // task.
        setResult(RESULT_OK);
        finish();
        if (engage != null && !engage.isFinishing()) {
            engage.showDashboard();
        } else {
            startActivity(new Intent(this, Engage.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the SSO web view are handled here; any other result stops after the
        // base class.
        if (requestCode != REQUEST_CODE)
            return;
        // 2222 goes straight to showNextScreen, and RESULT_OK with data carries a session or an
        // error to finish here; any other result, such as a cancel, leaves the screen as it is.
        if (resultCode == 2222)
            showNextScreen();
        else if (resultCode == RESULT_OK && data != null)
            loginWithSession(data);
    }

    /**
     * A web sign-in (GAppsLoginView through SSOAppsWebView) handed back its session cookie
     * "felixId,sessionId,host,expiry": the login request completes the session.
     */
    private void loginWithSession(Intent data) {
        String error = data.getStringExtra("Access_Error");
        String session = data.getStringExtra("User_Session");
        // An Access_Error takes precedence over any session in the same result.
        if (error != null && !error.isEmpty()) {
            new CustomErrorDialog(this).showDialog(this, error);
            return;
        }
        // Encoded commas become colons before the split, so "a%2Cb%2Cteam.server%2Cx" gives
        // felixId "a", sessionId "b" and host "team.server". A null session, or fewer than three
        // parts, ends here with no message.
        String[] parts = session != null ? session.replaceAll("%2C", ":").split(":") : new String[0];
        if (parts.length < 3)
            return;
        Engage.felixId = parts[0];
        Engage.sessionId = parts[1];
        // The host part is URL-decoded, then passed through sanitaizDomain, then split at its
        // first dot.
        String host = Utility.sanitaizDomain(Uri.decode(parts[2]));
        int dot = host.indexOf('.');
        // A host with no dot, or with the dot first, becomes the whole domain and keeps the
        // previous Engage.url.
        Engage.domain = dot > 0 ? host.substring(0, dot) : host;
        Engage.url = dot > 0 ? host.substring(dot + 1) : Engage.url;
        Utility.setURLs();
        userId = "";
        password = "";
        ProgressDialogHandler.show(this, getString(R.string.login_progress_txt), false, false, "LOGGING");
        // The login request is sent with empty credentials after Engage.felixId and
        // Engage.sessionId take the cookie's values.
        RequestUtility.sendLoginRequest(this, getApplicationContext(), "", "");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with RESULT_CANCELED instead of the default handling, so a caller can tell
        // the sign-in was abandoned.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isActivityPerformed = true;
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** Loads the chosen provider's page; LoginResponseCallback follows it into SSOAppsWebView. */
    public void openProviderUrl(String url, String ssoKey) {
        // redirectLocation is cleared before each request, so a redirect from an earlier provider
        // does not stay behind.
        redirectLocation = "";
        ProgressDialogHandler.show(this, getString(R.string.please_wait_txt), false, false, "LOGGING");
        // A new OkHttpClient is built for each call, with WebViewCookieHandler as its cookie jar.
        // enqueue returns at once, and the callback runs on OkHttp's thread, not the UI thread.
        OkHttpClient client = new OkHttpClient.Builder().cookieJar(new WebViewCookieHandler()).build();
        client.newCall(new Request.Builder().url(url).build()).enqueue(new LoginResponseCallback(this));
    }

    public static void onViewClicked(LoginView activity, View view) {
        // Dispatches by view id among the sign-in, SSO and forgot-password buttons; other ids do
        // nothing.
        int id = view.getId();
        if (id == R.id.login_btn) {
            activity.signIn();
        } else if (id == R.id.sso_login_btn) {
            // The cached provider list is cleared on each SSO tap, before either branch runs.
            Cache.providerList.clear();
            String host = Utility.sanitaizDomain(activity.domainEdit.getText().toString());
            // The SSO path checks only the part after the first dot with isValidServerUrl, while
            // signIn checks the whole host.
            if (host.indexOf('.') > 0 && Utility.isValidServerUrl(host.substring(host.indexOf('.') + 1))) {
                // the typed domain's providers (mangosso.json), then the chosen one's page, in SSOAppsWebView
                Intent intent = new Intent(activity, SSOAppsWebView.class);
                intent.putExtra("DomainURL", host);
                activity.isActivityPerformed = true;
                activity.startActivityForResult(intent, REQUEST_CODE);
            } else {
                // With no usable host typed, the provider dialog is shown instead of the web view.
                new ProviderDialog().show(activity.getSupportFragmentManager(), ProviderDialog.TAG);
            }
        } else if (id == R.id.forgot_password) {
            Intent intent = new Intent(activity, ForgotPasswordScreen.class);
            // The forgot-password screen gets the trimmed login id and the host after
            // sanitaizDomain, even when either is empty.
            intent.putExtra("LoginID", activity.userEdit.getText().toString().trim());
            intent.putExtra("DomainURL", Utility.sanitaizDomain(activity.domainEdit.getText().toString()));
            activity.isActivityPerformed = true;
            activity.startActivity(intent);
        }
    }

    /** Done on the password field signs in. */
    public static void onEditorAction(LoginView activity, TextView textView, int actionId, KeyEvent event) {
        // A hardware Enter sends a down event and an up event; only the down counts, so one press
        // signs in once.
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN))
            activity.signIn();
    }

    public static boolean onDomainTouch(LoginView activity, View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            activity.domainEdit.setError(null);
        // Returning false lets the field handle the touch as usual, taking focus and placing the
        // cursor.
        return false;
    }

    public static void clearDomain(LoginView activity, View view) {
        activity.domainEdit.setText("");
        activity.domainEdit.requestFocus();
    }

    /** "Please sign in to <domain>" tapped: the domain can be typed again. */
    public static void reopenLogin(LoginView activity, View view) {
        activity.showDomainField(true);
        activity.domainEdit.requestFocus();
    }

    public static void hideKeyboardAndDismiss(LoginView activity, EditText editText, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is hidden through the given field's window token, and the screen's dialog
        // is closed only if it is showing.
        if (imm != null)
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        if (activity.dialog != null && activity.dialog.isShowing())
            activity.dialog.dismiss();
    }

    public static void openHelp(LoginView activity, View view) {
        activity.isActivityPerformed = true;
        activity.startActivity(new Intent(activity, Help.class));
    }

    public static void openFeedbackForm(LoginView activity, View view) {
        // An ACTION_SENDTO intent with a mailto URI built from the feedback label string, and the
        // app name as the subject.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.feedback_link_label)));
        intent.putExtra(Intent.EXTRA_SUBJECT, Utility.getApplicationName(activity));
        activity.isActivityPerformed = true;
        // With no app to take the intent, startActivity throws ActivityNotFoundException; the
        // catch shows the feedback label in a header toast instead.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            Utility.showHeaderToast(activity, activity.getString(R.string.feedback_link_label), Toast.LENGTH_LONG);
        }
    }

    /** The provider list (LoginProvider) in a dialog; its dialog is the screen's dialog. */
    public static class ProviderDialog extends DialogFragment {
        static final String TAG = "ProviderDialog";

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The dialog is stored in the screen's dialog field, which hideKeyboardAndDismiss
            // closes on a root tap.
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            dialog.setTitle(R.string.sign_in_sso);
            ((LoginView) requireActivity()).dialog = dialog;
            return dialog;
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // A bare FrameLayout with the id loginProvider holds the child LoginProvider.
            FrameLayout frame = new FrameLayout(requireContext());
            frame.setId(R.id.loginProvider);
            return frame;
        }

        @Override
        public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
            // After the activity is recreated, the child fragment manager restores LoginProvider
            // on its own; the tag check keeps a second one from being added.
            if (getChildFragmentManager().findFragmentByTag(LoginProvider.TAG) == null)
                getChildFragmentManager().beginTransaction().add(R.id.loginProvider, new LoginProvider(), LoginProvider.TAG).commit();
        }
    }
}
