/*
 * WebChromeClient for the single sign-on web page that mirrors the page's load progress on the
 * screen's progress bar.
 */
package com.ms.engage.ui;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class SsoWebChromeClient extends WebChromeClient {

    /**
     * This class for showing webview progress
     */
    final SingleSignOnWebView.LoadWebPageTask owner;

    SsoWebChromeClient(SingleSignOnWebView.LoadWebPageTask loadWebPageTask) {
        this.owner = loadWebPageTask;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // WebView reports progress from 0 to 100, and each value is copied to the bar.
        owner.ssoView.progressBar.setProgress(newProgress);
        if (newProgress == 100) {
            // INVISIBLE hides the bar but keeps its space in the layout, so the page does not
            // shift when loading ends.
            owner.ssoView.progressBar.setVisibility(View.INVISIBLE);
        }
    }
}
