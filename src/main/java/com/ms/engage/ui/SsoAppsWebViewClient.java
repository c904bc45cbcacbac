/*
 * WebView client for the SSO sign-in screen, reaching that activity through owner.outer. Each page
 * start shows the progress bar, updates the header when landOnSsoView is set, and reads the page's
 * cookies. Once a user_session cookie appears, the session value or a login access error is put
 * into an intent and delivered to the activity. The client also answers HTTP auth challenges
 * through a LoginDialog, hands tel: and mailto: links to other apps, and reports load errors with
 * a toast.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ms.engage.R;
import com.ms.engage.utils.UrlUtils;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;

import java.net.URLDecoder;
import java.util.HashMap;

class SsoAppsWebViewClient extends WebViewClient {

        /**
         * Reset to 0 on every page start and set to 1 by the first finish after it, so the
         * progress bar is hidden once per started load.
         */
        private int pageFinishedOnce;

        final SSOAppsWebView.WebSetupTask owner;
        SsoAppsWebViewClient(SSOAppsWebView.WebSetupTask owner) {
            this.owner = owner;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(owner.outer.logTag, "onPageFinished url is :" + url);
            if(pageFinishedOnce == 0){
                pageFinishedOnce = 1;
                owner.outer.progressBar.setVisibility(View.INVISIBLE);
            }

            // A blank page while providerOpen is set switches to the login provider fragment.
            if(url.equals("about:blank") && owner.outer.providerOpen){
                owner.outer.showLoginProviderFragment();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.d(owner.outer.logTag, "onPageStarted url is :" + url);

            pageFinishedOnce = 0;

            owner.outer.progressBar.setVisibility(View.VISIBLE);

            if(owner.outer.landOnSsoView) owner.outer.updateHeaderBar(url);
            String cookies = owner.cookieManager.getCookie(url);
            Log.d(owner.outer.logTag, "onPageStarted cookies present:" + (cookies != null));
            // A user_session cookie means the SSO login has completed
            if (cookies != null && cookies.contains("user_session")) {
                // Skips the name and one character for the separator and stops at the next ';'.
                // For "a=1; user_session=xyz; b=2" this gives "xyz".
                String user_session = cookies.substring(cookies.indexOf("user_session") + 1 + "user_session".length()).split(";")[0];
                boolean valid = true;
                // Community builds accept the session only when its value contains the default
                // domain string; otherwise no result is sent, though the finish check below still
                // runs.
                if (owner.outer.getResources().getBoolean(R.bool.isCommunityApp)) {
                    valid = user_session.contains(owner.outer.getResources().getString(R.string.str_default_domain_url));
                }
                if (valid) {
                    // Loading is stopped so the current page goes no further once an accepted
                    // session is seen.
                    owner.outer.webView.stopLoading();
                    Intent intent = new Intent();
                    // An access error takes precedence over the session: the intent carries either
                    // Access_Error or User_Session, never both.
                    if (cookies.contains("login_access_error")) {
                        String error_session = "";
                        try {
                            int endIndex = cookies.indexOf(";", cookies.indexOf("login_access_error"));
                            if (endIndex == -1) {
                                endIndex = cookies.length();
                            }
                            // 18 is the length of "login_access_error", and +1 skips the
                            // separator. The value runs to the next ';' or to the end and is
                            // URL-decoded. Any failure leaves it empty.
                            error_session = URLDecoder.decode(cookies.substring(cookies.indexOf("login_access_error") + 1 + 18, endIndex), "UTF-8");
                        } catch (Exception e) {
                        }

                        intent.putExtra("Access_Error", error_session);
                    } else {
                        intent.putExtra("User_Session", user_session);
                    }
                    owner.outer.setResult(intent);
                    // With landOnSsoView set, handleSessionIntent receives the intent; otherwise
                    // the progress bar is hidden and the activity closes.
                    if (owner.outer.landOnSsoView) {
                        SSOAppsWebView.handleSessionIntent(owner.outer, intent);
                    } else {
                        owner.outer.progressBar.setVisibility(View.INVISIBLE);
                        owner.outer.closeActivity();
                    }
                }
                // This check runs only when a user_session cookie exists, whether or not it was
                // accepted. A URL ending in /u that contains the domain URL finishes the activity,
                // unless it is already finishing.
                if (url.endsWith("/u") && url.contains(owner.outer.domainUrl) && !owner.outer.isFinishing()) {
                    Log.d(owner.outer.logTag, "onPageStarted MA url is :" + url);
                    owner.outer.isActivityPerformed = true;
                    owner.outer.finish();
                }
            }
        }


        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.d(owner.outer.logTag, "errorCode - " + errorCode + " description " + description);
            owner.outer.progressBar.setVisibility(View.INVISIBLE);
            MAToast.makeText(owner.outer.getApplicationContext(), description, Toast.LENGTH_LONG);
            // A failing URL ending in mangosso sends the user to the Google login instead.
            if (failingUrl != null) {
                if (failingUrl.endsWith("mangosso")) {
                    SSOAppsWebView.openGoogleLogin(owner.outer);
                }
            }
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view,
                                              final HttpAuthHandler handler, final String host,
                                              final String realm) {

            final LoginDialog myDialog = LoginDialog.Companion.newInstance(host);
            // The dialog's listener is bound to handler.proceed, so the credentials it reports go
            // straight to this auth request. When newInstance returns null, no dialog is shown.
            if (myDialog != null) {
                myDialog.setListener(handler::proceed);
                myDialog.show(owner.outer.getSupportFragmentManager(), "LoginDialog");
            }

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("tel:")) {
                owner.outer.webView.stopLoading();
                TelephonyManager phoneMgr = (TelephonyManager) owner.outer.getSystemService(Context.TELEPHONY_SERVICE);
                // Without a telephony service the link is not handled here and the method returns
                // false, leaving the link to the WebView.
                if (phoneMgr != null) {
                    final Intent intent = new Intent(android.content.Intent.ACTION_DIAL, Uri.parse(url));
                    owner.outer.isActivityPerformed = true;
                    owner.outer.startActivity(intent);
                    return true;
                }
            } else if (url.startsWith("mailto:")) {
                owner.outer.webView.stopLoading();
                // The recipient is the text between the first colon and the first question mark,
                // or the end of the URL; mailto:name?subject=Hi gives name, which is then
                // URL-decoded.
                String email = url.substring(url.indexOf(":") + 1, url.indexOf("?") != -1 ? url.indexOf("?") : url.length());
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{UrlUtils.urlDecode(email)});

                // Subject and body come from the query only when the URL contains either word; a
                // missing key becomes an empty string.
                if (url.contains("subject") || url.contains("body")) {
                    HashMap<String, String> map = Utility.getURLQueryMap(url);

                    intent.putExtra(Intent.EXTRA_SUBJECT, map.get("subject") != null ? UrlUtils.urlDecode(map.get("subject")) : "");
                    intent.putExtra(Intent.EXTRA_TEXT, map.get("body") != null ? UrlUtils.urlDecode(map.get("body")) : "");
                }
                owner.outer.isActivityPerformed = true;
                owner.outer.startActivity(intent);
                return true;
            } else {
                if (owner.outer.getResources().getBoolean(R.bool.isCommunityApp)) {
                    // In a community build coming from a provider URL, pages on Google accounts
                    // switch the user agent to G, and the load itself still goes ahead.
                    if (owner.outer.fromProviderUrl && url.contains("https://accounts.google.com")) {
                        owner.outer.applyUserAgent("G");
                    }
                }
            }
            return false;
        }
    }
