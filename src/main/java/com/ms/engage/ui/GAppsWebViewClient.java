/*
 * Watches a web view running a Google Apps sign-in and hands the resulting session back to the
 * calling activity. Each page start checks the URL for a "?gapps=false" marker, which shows a
 * non-cancelable notice that ends the activity, and then reads the cookies for that URL: once a
 * user_session cookie appears, its value and any decoded login_access_error value go into a
 * RESULT_OK intent and the activity finishes. pageState is 0 after a start and 1 after a finish,
 * so only the first finish following a start dismisses the progress dialog.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.ms.engage.R;
import com.ms.engage.utils.StringValueDebugLog;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.widget.MAToast;

import java.net.URLDecoder;

class GAppsWebViewClient extends WebViewClient {
    final GAppsWebView.WebViewLoadTask host;
    private int pageState;

    GAppsWebViewClient(GAppsWebView.WebViewLoadTask webViewLoadTask) {
        this.host = webViewLoadTask;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        StringValueDebugLog.logMessageWithValue("onPageFinished url is :", url, "GAppsWebView");
        if (this.pageState == 0) {
            try {
                // The dialog is touched only while the static activity reference still points to a
                // live activity; exceptions during dismissal are printed and ignored.
                if (this.host.owner.progressDialog != null && GAppsWebView.activityRef != null && UiUtility.isActivityAlive(GAppsWebView.activityRef.get())) {
                    this.host.owner.progressDialog.dismiss();
                    this.host.owner.progressDialog = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.pageState = 1;
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        super.onPageStarted(webView, url, bitmap);
        StringValueDebugLog.logMessageWithValue("onPageStarted url is :", url, "GAppsWebView");
        this.pageState = 0;

        // The literal "?gapps=false" is matched, so the same parameter after "&" does not trigger
        // this branch.
        if (url.contains("?gapps=false")) {
            host.owner.webView.stopLoading();
            // A message goes to the owner's handler only when no progress dialog is showing.
            if (host.owner.progressDialog == null || !host.owner.progressDialog.isShowing()) {
                Message msg = host.owner.mHandler.obtainMessage(2, -148, -148);
                host.owner.mHandler.sendMessage(msg);
            }
            AlertDialog dialog;
            AlertDialog.Builder builder = new AlertDialog.Builder(
                GAppsWebView.activityRef.get(), R.style.AppCompatAlertDialogStyle)
                .setMessage(R.string.str_google_apps_not_configured)
                .setPositiveButton(
                    host.owner.getString(R.string.ok), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            host.owner.isActivityPerformed = true;
                            host.owner.finish();
                        }
                    });
            builder.setCancelable(false);
            dialog = builder.create();
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            UiUtility.showThemeAlertDialog(dialog, GAppsWebView.activityRef.get(), null);
        }

        String allCookies = host.cookieManager.getCookie(url);
        Log.d("GAppsWebView", "onPageStarted cookies present: " + (allCookies != null));
        // Without a user_session cookie the page keeps loading and the method returns, posting the
        // handler message under the same no-dialog condition as above.
        if (allCookies == null || !allCookies.contains("user_session")) {
            if (host.owner.progressDialog == null || !host.owner.progressDialog.isShowing()) {
                Message msg = host.owner.mHandler.obtainMessage(2, -148, -148);
                host.owner.mHandler.sendMessage(msg);
            }
            return;
        }
        // The value starts one character past the cookie name, skipping the "=", and runs to the
        // next ";" if any; e.g. "a=1; user_session=abc; b=2" gives "abc".
        String sessionIdInfo = allCookies.substring(allCookies.indexOf("user_session") + "user_session".length() + 1);
        if (sessionIdInfo.indexOf(';') >= 0) {
            sessionIdInfo = sessionIdInfo.substring(0, sessionIdInfo.indexOf(';'));
        }
        host.owner.webView.stopLoading();
        Intent returnIntent = new Intent();
        if (allCookies.contains("login_access_error")) {
            String accessError;
            try {
                // The error value is cut the same way and URL-decoded as UTF-8; any failure leaves
                // an empty string, so the extra is still set.
                accessError = URLDecoder.decode(allCookies.substring(allCookies.indexOf("login_access_error") + "login_access_error".length() + 1).split(";")[0], "UTF-8");

            } catch (Exception e) {
                accessError = "";
            }
            returnIntent.putExtra("Access_Error", accessError);
        }

        returnIntent.putExtra("User_Session", sessionIdInfo);
        host.owner.setResult(Activity.RESULT_OK, returnIntent);
        if (host.owner.progressDialog != null && GAppsWebView.activityRef != null && UiUtility.isActivityAlive(GAppsWebView.activityRef.get())) {
            host.owner.progressDialog.dismiss();
            host.owner.progressDialog = null;
        }

        // The static reference is cleared before finishing, so later onPageFinished calls skip the
        // dismissal branch.
        GAppsWebView.activityRef = null;
        host.owner.finish();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        Log.d("GAppsWebView", "errorCode - " + errorCode + " description " + description);

        MAToast.makeText(host.owner.getApplicationContext(), description, Toast.LENGTH_SHORT);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Returning false lets the web view load every link itself rather than handing it to
        // another app.
        return false;
    }
}
