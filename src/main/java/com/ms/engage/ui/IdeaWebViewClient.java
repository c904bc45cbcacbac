/*
 * Switches IdeaDetailView's loading indicator on when each page starts and off when it finishes,
 * after WebViewClient's own handling of the same event.
 */
package com.ms.engage.ui;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** The idea's page: the screen shows its loading indicator while the page loads. */
class IdeaWebViewClient extends WebViewClient {
    /**
     * The screen whose indicator each callback toggles.
     */
    final IdeaDetailView activity;

    IdeaWebViewClient(IdeaDetailView activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        activity.showLoading(true);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.showLoading(false);
    }
}
