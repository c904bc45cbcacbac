package com.ms.engage.ui;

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
     * Once the page has loaded, the progress bar is hidden (8 is View.GONE) and the web view is
     * shown (0 is View.VISIBLE).
     */
    @Override
    public final void onPageLoaded(WebView webView, String url) {
        ProgressBar progressBar = this.progressBar;
        CustomWebView customWebView = this.webView;
        int[] pieColors = FeedDetailsView.pieColors;
        progressBar.setVisibility(8);
        customWebView.setVisibility(0);
    }
}
