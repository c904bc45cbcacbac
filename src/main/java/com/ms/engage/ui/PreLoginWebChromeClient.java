/*
 * Mirrors page load progress, 0 to 100, onto the pre-login screen's progress bar and hides the bar
 * once loading completes; page titles are ignored.
 */
package com.ms.engage.ui;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class PreLoginWebChromeClient extends WebChromeClient {
    final PreLoginView.WebViewSetupTask holder;

    PreLoginWebChromeClient(PreLoginView.WebViewSetupTask webViewSetupTask) {
        this.holder = webViewSetupTask;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        holder.outer.progressBar.setProgress(newProgress);
        // INVISIBLE keeps the bar's layout space, so the page does not shift.
        if (newProgress == 100)
            holder.outer.progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
    }
}
