/*
 * Handles page events for the pre-login web view: shows and hides the owning screen's progress
 * bar, reports load errors, answers HTTP auth with a login dialog, and sends phone, mail and login
 * links to other activities instead of loading them. loadState links page start and finish so the
 * bar is hidden once per load.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ms.engage.R;
import com.ms.engage.utils.StringBuilderFactory;
import com.ms.engage.utils.StringValueDebugLog;
import com.ms.engage.utils.UrlUtils;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;

import java.util.HashMap;
import java.util.Objects;

class PreLoginWebViewClient extends WebViewClient {
    final PreLoginView.WebViewSetupTask holder;
    /**
     * 0 after a page starts loading, 1 after its first finish.
     */
    private int loadState;

    PreLoginWebViewClient(PreLoginView.WebViewSetupTask webViewSetupTask) {
        this.holder = webViewSetupTask;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        StringValueDebugLog.logMessageWithValue("onPageFinished url is :", url, "TAG");
        // Only the first finish after a start hides the bar; later finish events for the same load
        // do nothing.
        if (loadState == 0) {
            loadState = 1;
            holder.outer.progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        StringValueDebugLog.logMessageWithValue("onPageStarted url is :", url, "TAG");
        loadState = 0;
        holder.outer.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        holder.outer.progressBar.setVisibility(View.INVISIBLE);
        MAToast.makeText(holder.outer.getApplicationContext(), description, Toast.LENGTH_LONG);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        // With no dialog from newInstance, nothing is shown and the handler is left as it is.
        LoginDialog loginDialog = LoginDialog.Companion.newInstance(host);
        if (loginDialog != null) {
            // Throws NullPointerException before any dialog appears when no handler is given.
            Objects.requireNonNull(handler);
            loginDialog.setListener(new HttpAuthSignInListener(handler));
            loginDialog.show(holder.outer.getSupportFragmentManager(), "LoginDialog");
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // Returning true keeps the WebView from loading the URL itself; false lets it load
        // normally.
        if (url.startsWith("tel:")) {
            holder.outer.webView.stopLoading();

            TelephonyManager telephonyManager = (TelephonyManager) holder.outer.getSystemService(Context.TELEPHONY_SERVICE);
            // Loading is already stopped, so with no telephony service the method returns false
            // and the WebView gets the tel link back.
            if (telephonyManager != null) {
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                // isActivityPerformed is set before each activity launched from this client.
                holder.outer.isActivityPerformed = true;
                holder.outer.startActivity(callIntent);
                return true;
            }
            return false;
        } else if (url.startsWith("mailto:")) {
            holder.outer.webView.stopLoading();

            // The address runs from after the first colon to before the first question mark, or to
            // the end; for mailto:ab?subject=Hi this gives ab.
            String email = url.substring(url.indexOf(":") + 1, url.contains("?") ? url.indexOf("?") : url.length());

            Intent email_intent = TypedIntentFactory.forActionAndType(Intent.ACTION_SEND, "message/rfc822");
            email_intent.putExtra(Intent.EXTRA_EMAIL, new String[]{UrlUtils.urlDecode(email)});

            // This is a plain substring test, so the words anywhere in the URL, even in the
            // address, trigger query parsing; a missing subject or body becomes an empty extra.
            if (url.contains("subject") || url.contains("body")) {
                HashMap<String, String> queryMap = Utility.getURLQueryMap(url);

                email_intent.putExtra(Intent.EXTRA_SUBJECT, queryMap.get("subject") != null ? UrlUtils.urlDecode(queryMap.get("subject")) : "");
                email_intent.putExtra(Intent.EXTRA_TEXT, queryMap.get("body") != null ? UrlUtils.urlDecode(queryMap.get("body")) : "");

            }
            holder.outer.isActivityPerformed = true;
            holder.outer.startActivity(email_intent);
            return true;
        } else if (url.startsWith("https://portal.customer.example") || url.startsWith(StringBuilderFactory.startingWith("https://")
                .append(holder.outer.getString(R.string.str_default_domain_url)).append("/u").toString())) {
            // Links to the customer portal or to the default domain's /u path open the login
            // screen, flagged isPreLogin, for a result with request code 1.
            Intent loginIntent = new Intent(holder.outer._instance.get(), LoginView.class);
            loginIntent.putExtra("isPreLogin", true);
            holder.outer.isActivityPerformed = true;
            holder.outer.startActivityForResult(loginIntent, 1);
            return true;
        }
        return false;

    }

}
