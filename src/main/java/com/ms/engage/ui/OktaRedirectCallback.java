package com.ms.engage.ui;

import android.util.Log;
import android.widget.Toast;

import com.ms.engage.R;
import com.ms.engage.widget.MAToast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Response;

/**
 * OkHttp callback that takes the Okta base URL from the first redirect of the call, stores it,
 * then starts sign-in on the UI thread.
 */
class OktaRedirectCallback implements Callback {

    final String firstArg;
    final SingleSignOnWebView ssoView;
    final String secondArg;

    OktaRedirectCallback(SingleSignOnWebView singleSignOnView, String first, String second) {
        this.ssoView = singleSignOnView;
        this.firstArg = first;
        this.secondArg = second;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // On failure the call is cancelled, the progress dialog is hidden and a network error is
        // shown, on the UI thread.
        call.cancel();
        ssoView.runOnUiThread(() -> {
            ssoView.hideProgressDialog(2);
            MAToast.makeText(ssoView, R.string.network_error, Toast.LENGTH_SHORT);
        });
    }

    // Takes the host of the first redirect as the Okta base URL
    @Override
    public void onResponse(Call call, Response response) {
        // Only headers are used, so the body can be released at once.
        response.close();
        // Runs only while no URL is known and this response was reached through a redirect.
        // Otherwise only the progress dialog is hidden.
        if (ssoView.oktaBaseUrl.isEmpty() && response.priorResponse() != null && response.priorResponse().isRedirect()) {
            ssoView.oktaBaseUrl =  response.priorResponse().header("Location", "");
            if (ssoView.oktaBaseUrl != null) {
                int urlIndex = ssoView.oktaBaseUrl.indexOf("//");
                if (urlIndex == -1) {
                    // Relative Location: resolve it against the redirecting request
                    HttpUrl resolved = response.priorResponse().request().url().resolve(ssoView.oktaBaseUrl);
                    if (resolved != null) {
                        ssoView.oktaBaseUrl = resolved.toString();
                        urlIndex = ssoView.oktaBaseUrl.indexOf("//");
                    }
                }
                int domainIndex = ssoView.oktaBaseUrl.indexOf("/", urlIndex + 2);
                if (domainIndex == -1) {
                    // Location without a path
                    domainIndex = ssoView.oktaBaseUrl.length();
                }
                // The scheme is always rewritten to https, whatever the Location used.
                ssoView.oktaBaseUrl = "https://" + ssoView.oktaBaseUrl.substring(urlIndex + 2, domainIndex);
                Log.v(ssoView.TAG4, "connectedOktaurl is :: " + ssoView.oktaBaseUrl);
                // commit() writes synchronously, so the URL is saved before sign-in is posted.
                ssoView.preferences.edit().putString("OKTA_URL", ssoView.oktaBaseUrl).commit();
                ssoView._instance.get().runOnUiThread(new OktaRedirectRunnable(this, firstArg, secondArg));

            }
        } else {
            ssoView.hideProgressDialog(2);
        }
    }

}
