/*
 * OkHttp callback that parses a JSON response body into a map, stores the map as Cache.mfaFactor
 * and routes on its status field. Five listed statuses open the MFA screen with request code 2022.
 * Every other outcome, including a network failure, falls back to the single sign-on flow on the
 * web view.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.util.JsonReader;
import android.util.Log;

import com.ms.engage.Cache.Cache;
import com.ms.engage.communication.JsonDecoder;
import com.ms.engage.utils.MapValueAppender;
import com.ms.engage.utils.StringBuilderFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class BaseWebViewResponseCallback implements Callback {
    final BaseWebView webView;

    BaseWebViewResponseCallback(BaseWebView baseWebView) {
        webView = baseWebView;
    }

    @Override
    public void onFailure(Call call, final IOException exp) {
        // Any network failure goes straight to openOktaSingleSignOn.
        webView.openOktaSingleSignOn();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        HashMap<String, Object> RESPONSE = new HashMap<>();
        // The whole body is read into memory with bytes() before parsing, which consumes the
        // response body.
        InputStream stream = new ByteArrayInputStream(response.body().bytes());
        JsonReader reader = new JsonReader(new InputStreamReader(stream));
        ((JsonDecoder) JsonDecoder.getInstance()).readJsonObject(RESPONSE, reader);
        // The map is cached even when status is absent or is not one of the listed values.
        Cache.mfaFactor = RESPONSE;
        if (RESPONSE.get("status") != null) {
            String status = MapValueAppender.appendValue(RESPONSE, "status", StringBuilderFactory.startingWith(""));
            Log.d("BaseWebView", "status::" + status);
            // Only exact, case-sensitive matches of these five strings lead to the MFA screen; for
            // example, PASSWORD_WARN does and SUCCESS does not.
            if (status.equals("MFA_REQUIRED") || status.equals("MFA_ENROLL")
                    || status.equals("MFA_ENROLL_ACTIVATE")
                    || status.equals("PASSWORD_WARN")
                    || status.equals("PASSWORD_EXPIRED")) {
                Intent intent = new Intent(
                        BaseActivity.baseIntsance.get(),
                        MFALoginAuthentication.class);
                webView.isActivityPerformed = true;
                webView.startActivityForResult(intent, 2022);
                // Returning here skips the openOktaSingleSignOn fallback below.
                return;
            }
        }
        webView.openOktaSingleSignOn();
    }
}
