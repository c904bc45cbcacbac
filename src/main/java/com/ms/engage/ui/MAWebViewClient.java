/*
 * Handles page progress, load errors and link clicks for the web view of a page-load task's
 * activity. A page start shows the progress layout and resets loadState, and the first finish
 * after that start hides the layout. Errors are logged and shown as a short toast with their
 * description. shouldOverrideUrlLoading routes links, handing tel: links, mailto: links and URLs
 * other than the page's own to other apps.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ms.engage.utils.UrlUtils;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;

import java.util.HashMap;

class MAWebViewClient extends WebViewClient {

    /**
     * 0 while a load runs and 1 once the progress layout has been hidden, so further finish
     * callbacks before the next start do nothing.
     */
    private int loadState;
    final MAWebView.PageLoadTask owner;

    MAWebViewClient(MAWebView.PageLoadTask owner) {
        this.owner = owner;
    }

    @Override
    public void onPageFinished(WebView view, String url) {

        if (loadState == 0) {
            owner.activity.progressLayout.setVisibility(View.GONE);
            loadState = 1;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.d("MAWebView", "onPageStarted url - " + url);
        super.onPageStarted(view, url, favicon);
        loadState = 0;
        owner.activity.progressLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        Log.d("MAWebView", "errorCode - " + errorCode + " description " + description);
        MAToast.makeText(owner.activity.getApplicationContext(), description, Toast.LENGTH_SHORT);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // If no telephony service is found, the method falls through to return false and the web
        // view loads the tel: URL itself.
        if (url.startsWith("tel:")) {
            owner.activity.webView.stopLoading();
            final TelephonyManager tm = (TelephonyManager) owner.activity.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                owner.activity.isActivityPerformed = true;
                owner.activity.startActivity(intent);
                return true;
            }
        } else if (url.startsWith("mailto:")) {
            owner.activity.webView.stopLoading();
            String email = null;
            if (url.indexOf("?") != -1) {
                email = url.substring(url.indexOf(":") + 1, url.indexOf("?"));
            } else {
                email = url.substring(url.indexOf(":") + 1, url.length());
            }
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{UrlUtils.urlDecode(email)});
            // Subject and body are read only when either word occurs anywhere in the URL, and a
            // missing key becomes an empty string.
            if (url.contains("subject") || url.contains("body")) {
                HashMap<String, String> map = Utility.getURLQueryMap(url);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, map.get("subject") != null ? UrlUtils.urlDecode(map.get("subject")) : "");
                emailIntent.putExtra(Intent.EXTRA_TEXT, map.get("body") != null ? UrlUtils.urlDecode(map.get("body")) : "");
            }
            owner.activity.isActivityPerformed = true;
            owner.activity.startActivity(emailIntent);
            return true;
        } else if (!url.equals(owner.activity.url) && !owner.activity.forceOpen) {
            Intent request = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            owner.activity.isActivityPerformed = true;
            owner.activity.startActivity(request);
            return true;
        }
        return false;
    }

}
