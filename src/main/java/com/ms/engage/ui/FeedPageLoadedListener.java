/*
 * When the feed page finishes loading, hides the progress bar and shows the web view captured at
 * construction, replacing the loading indicator with the content.
 */
package com.ms.engage.ui;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.ms.engage.widget.CustomWebView;

public final class FeedPageLoadedListener implements CustomWebView.FeedWebListener {
    public final ProgressBar progressBar;
    public final CustomWebView webView;

    @Override public final void onPageLoaded(final WebView webView, final String s) {
        final ProgressBar progressBar = this.progressBar;
        // Acts on the stored CustomWebView, not on the WebView passed into the callback.
        final WebView webView2 = this.webView;
        progressBar.setVisibility(View.GONE);
        webView2.setVisibility(View.VISIBLE);
    }

    public FeedPageLoadedListener(final ProgressBar progressBar, final CustomWebView webView) {
        this.progressBar = progressBar;
        this.webView = webView;
    }
}
