/*
 * Runs the Okta steps after a password sign-in. onCreate reads the Okta URL from preferences and
 * the policy from Cache.mfaFactor, then handleStatus dispatches on the answer's status. SUCCESS
 * requests the session cookie, and gotOKTAResponse finishes. A password warning posts a
 * MultiActionRunnable, an expired password opens MFAChangePassword, and any other status opens the
 * factor chooser. Later answers come as JSON text from the verification fragments or from the skip
 * call, for which this activity is the OkHttp Callback. handleVerificationResult stores each
 * parsed answer in Cache.mfaFactor and keeps its text for the "result" extra, then runs the same
 * dispatch again.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.JsonReader;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.ms.engage.Cache.Cache;
import com.ms.engage.R;
import com.ms.engage.communication.JsonDecoder;
import com.ms.engage.communication.MultiActionRunnable;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.EncryptDecryptUtility;
import com.ms.engage.utils.OkHttpHandler;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Okta's second step after a password sign-in (Cache.mfaFactor holds the authn answer): the factor
 * chooser (MFAListFragment), the verification fragments, the expiry warning and the password
 * change. Ends with RESULT_OK and "result" once Okta answers SUCCESS and the session cookie is set.
 */
public class MFALoginAuthentication extends BaseActivity implements Callback, View.OnClickListener {

    /**
     * Okta org URL read in onCreate. When it is empty, SUCCESS finishes at once without requesting
     * the session cookie.
     */
    public String connectedOtaUrl = "";
    /**
     * Copied from the Okta policy in onCreate. This stays false, and the lifetime below stays 0,
     * when the policy omits them or gives another type.
     */
    public boolean allowRememberDevice;
    public long rememberDeviceLifetimeInMinutes;
    /**
     * Raw JSON of the last parsed answer, returned as the "result" extra. It stays empty when
     * SUCCESS came from the sign-in answer cached at start.
     */
    private String result = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mfa_login_layout);
        new MAToolBar(this, (Toolbar) findViewById(R.id.headerBar)).setActivityName(getString(R.string.okta_verify), this, true);
        connectedOtaUrl = PulsePreferencesUtility.INSTANCE.get(this).getString("OKTA_URL", "");
        // The chained lookups never give null: a missing level yields an empty map, so policy.get
        // below cannot throw on a missing _embedded.
        HashMap<?, ?> policy = (HashMap<?, ?>) map(map(Cache.mfaFactor, "_embedded"), "policy");
        allowRememberDevice = Boolean.TRUE.equals(policy.get("allowRememberDevice"));
        // The Number check accepts whatever numeric type the decoder produced. For example, 43200
        // as an Integer or a Long both become 43200L.
        if (policy.get("rememberDeviceLifetimeInMinutes") instanceof Number)
            rememberDeviceLifetimeInMinutes = ((Number) policy.get("rememberDeviceLifetimeInMinutes")).longValue();
        findViewById(R.id.choose_factor).setOnClickListener(new DialogCloseClickListener(this, 2));
        // Starts from the cached sign-in answer. The same dispatch runs again for every answer
        // that handleVerificationResult accepts.
        handleStatus(Cache.mfaFactor);
    }

    /**
     * One-level lookup that tolerates nulls. A null parent, a missing key or a non-map value all
     * give a fresh empty map, so calls can be nested as map(map(x, "_embedded"), "policy").
     */
    private static HashMap<?, ?> map(HashMap<?, ?> parent, String key) {
        Object value = parent != null ? parent.get(key) : null;
        return value instanceof HashMap ? (HashMap<?, ?>) value : new HashMap<>();
    }

    /** An Okta answer (JSON text) from a verification, the password change or the skip. */
    public void handleVerificationResult(String response) {
        HashMap<String, Object> map = new HashMap<>();
        try {
            JsonDecoder.getInstance().readJsonObject(map, new JsonReader(new StringReader(response)));
        } catch (Exception e) {
            // Text that fails to parse is dropped silently; result, the cache and the screen stay
            // as they were.
            return;
        }
        result = response;
        // The cache is replaced before the status is handled, so handleSkipAction reads the
        // stateToken and links of this latest answer.
        Cache.setMFAFactor(map);
        // This can be reached from onResponse on an OkHttp thread, so status handling moves to the
        // UI thread.
        runOnUiThread(() -> handleStatus(map));
    }

    private void handleStatus(HashMap<String, Object> map) {
        // Concatenation turns a missing status into "null", which falls through to the factor
        // chooser.
        String status = "" + map.get("status");
        HashMap<?, ?> policy = map(map(map, "_embedded"), "policy");
        HashMap<String, Object> complexity = new HashMap<>();
        // Copies the complexity rules with string keys, giving the HashMap<String, Object> the
        // password screens take. The map is empty when the policy has no rules.
        for (java.util.Map.Entry<?, ?> entry : map(policy, "complexity").entrySet())
            complexity.put("" + entry.getKey(), entry.getValue());
        if (status.equals("SUCCESS")) {
            Object token = map.get("sessionToken");
            // Without a session token or an Okta URL there is no cookie to request, so the sign-in
            // ends with the current result.
            if (token != null && !connectedOtaUrl.isEmpty()) {
                showProgressBar();
                // The answer comes back through gotOKTAResponse, which hides the progress bar and
                // finishes.
                new OkHttpHandler(getApplicationContext(), this).execute(connectedOtaUrl + Constants.OKTA_GET_SESSION_COOKIE_API
                        + token + "&redirectUrl=REDIRECT_URI", Constants.REQUEST_TYPE_GET);
            } else {
                finishWithResult();
            }
        } else if (status.equals("PASSWORD_WARN")) {
            Object days = map(policy, "expiration").get("passwordExpireDays");
            // Days until expiry, or 0 when absent or not a number; for example, 7.0 becomes 7. The
            // days and the complexity rules go to MultiActionRunnable with action 1.
            runOnUiThread(new MultiActionRunnable(this, days instanceof Number ? ((Number) days).intValue() : 0, complexity, 1));
        } else if (status.equals("PASSWORD_EXPIRED")) {
            showChangePasswordFragment(complexity, true);
        } else {
            // Any other status, including a missing one, opens the factor chooser.
            showFactorChooser(this, null);
        }
    }

    /** The session cookie answer of the SUCCESS step. */
    @Override
    public void gotOKTAResponse(String errorMsg, String response) {
        dismissProgressBar();
        // Success is judged only by the error text: any message without "Error" finishes. The
        // response body is not read.
        if (!errorMsg.contains("Error"))
            finishWithResult();
        else
            runOnUiThread(() -> MAToast.makeText(this, getString(R.string.network_error), Toast.LENGTH_LONG));
    }

    private void finishWithResult() {
        isActivityPerformed = true;
        // The caller gets RESULT_OK, with the raw JSON of the last parsed answer under "result".
        setResult(RESULT_OK, new Intent().putExtra("result", result));
        finish();
    }

    public static void showFactorChooser(MFALoginAuthentication activity, View view) {
        // The tag check keeps a second chooser from being shown while one is already present, for
        // example when handleBack runs with an empty back stack.
        if (activity.getSupportFragmentManager().findFragmentByTag(MFAListFragment.TAG) == null)
            new MFAListFragment(view).show(activity.getSupportFragmentManager(), MFAListFragment.TAG);
    }

    private void attach(Fragment fragment, String provider) {
        Bundle args = new Bundle();
        args.putString("provider", provider);
        fragment.setArguments(args);
        // Verifications go on the back stack so handleBack can pop them. commitAllowingStateLoss
        // lets the commit run even after the state was saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.mfa_container, fragment).addToBackStack(null).commitAllowingStateLoss();
    }

    public void attachedOKTAVerification(int position, String provider) {
        attach(new OKTAVerification(), provider);
    }

    public void attachedSMSVerification(int position, String provider) {
        attach(new SMSVerification(), provider);
    }

    public void attachedGoogleVerification(String provider) {
        // The Google factor uses the same OKTAVerification fragment; only the provider argument
        // differs.
        attach(new OKTAVerification(), provider);
    }

    public void showChangePasswordFragment(HashMap<String, Object> data, boolean fromExpired) {
        Bundle args = new Bundle();
        args.putString("OktaUrl", connectedOtaUrl);
        args.putBoolean("fromExpired", fromExpired);
        args.putString("data", Utility.gson.toJson(data));
        MFAChangePassword fragment = new MFAChangePassword();
        fragment.setArguments(args);
        // Unlike the verification fragments, the password change is not put on the back stack.
        getSupportFragmentManager().beginTransaction().replace(R.id.mfa_container, fragment).commitAllowingStateLoss();
    }

    /** "Remind me later" on the expiry warning: Okta's skip link goes on to the session. */
    public void handleSkipAction() {
        Object href = map(map(Cache.mfaFactor, "_links"), "skip").get("href");
        // With no skip link, the flow ends at once with the current result.
        if (href == null) {
            finishWithResult();
            return;
        }
        showProgressBar();
        // Builds the body {"stateToken":"<token>"} by concatenation. The POST answer arrives in
        // onResponse or onFailure.
        String body = "{\"stateToken\":\"" + Cache.mfaFactor.get("stateToken") + "\"}";
        new OkHttpClient().newCall(new Request.Builder().url("" + href)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body)).build()).enqueue(this);
    }

    public void callFinishLater() {
        isActivityPerformed = true;
        // Finishes 300 ms later through the activity's handler rather than at once.
        mHandler.postDelayed(this::finish, 300);
    }

    /** Back from a verification fragment returns to the factor chooser. */
    public void handleBack() {
        dismissProgressBar();
        // Pops the top verification fragment; with nothing stacked, the chooser opens instead.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
            getSupportFragmentManager().popBackStack();
        else
            showFactorChooser(this, null);
    }

    public void showProgressBar() {
        // Both progress helpers switch to the UI thread, so network callbacks can call them
        // directly.
        runOnUiThread(() -> findViewById(R.id.progressBar).setVisibility(View.VISIBLE));
    }

    public void dismissProgressBar() {
        runOnUiThread(() -> findViewById(R.id.progressBar).setVisibility(View.GONE));
    }

    /** Answer of the password change (its tag is the new password) or of the skip. */
    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        // The body is read first, because OkHttp's string() can consume it only once. A missing
        // body counts as empty text.
        String body = response.body() != null ? response.body().string() : "";
        dismissProgressBar();
        if (response.isSuccessful()) {
            // Only a request tagged with a String passes that tag to EncryptDecryptUtility under
            // "O_PW_KEY". The skip request sets no tag.
            if (call.request().tag() instanceof String)
                EncryptDecryptUtility.getEncryptedValue("O_PW_KEY", (String) call.request().tag(), getApplicationContext());
            handleVerificationResult(body);
        } else {
            // A regex pulls errorSummary out of the error JSON; for example,
            // {"errorSummary":"Invalid token"} shows "Invalid token". Bodies without errorSummary
            // show the network error.
            runOnUiThread(() -> MAToast.makeText(this, body.contains("errorSummary") ? body.replaceAll(".*\"errorSummary\":\"([^\"]*)\".*", "$1")
                    : getString(R.string.network_error), Toast.LENGTH_LONG));
        }
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        dismissProgressBar();
        // A transport failure only hides the progress bar and shows a short toast; the current
        // step stays on screen.
        runOnUiThread(() -> MAToast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT));
    }

    @Override
    public void onClick(View v) {
        // Any click routed here, such as the toolbar's, ends the activity without setting a
        // result.
        isActivityPerformed = true;
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back only sets the flag; the default key handling still runs.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            isActivityPerformed = true;
        return super.onKeyDown(keyCode, event);
    }
}
