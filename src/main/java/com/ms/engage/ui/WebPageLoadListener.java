package com.ms.engage.ui;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.ms.engage.widget.CustomWebView;

public final class WebPageLoadListener implements CustomWebView.FeedWebListener {
    public final ProgressBar progressBar;
    public final CustomWebView webView;

    public WebPageLoadListener(ProgressBar progressBar, CustomWebView customWebView) {
        this.progressBar = progressBar;
        this.webView = customWebView;
    }

    /**
     * Once the page has loaded, the progress bar is hidden and the web view is
     * shown.
     */
    @Override
    public final void onPageLoaded(WebView webView, String url) {
        progressBar.setVisibility(View.GONE);
        this.webView.setVisibility(View.VISIBLE);
    }
}
