/*
 * Chrome client for the shared web view screen, which it reaches through the init task's
 * baseWebView. It copies page titles into the header bar, drives the progress bar and the
 * pull-to-refresh spinner, launches a file chooser for uploads, and grows the web database quota.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.ms.engage.Cache.Cache;
import com.ms.engage.utils.CommonWebViewSettings;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.PermissionUtil;

class BaseWebChromeClient extends WebChromeClient {
    final BaseWebView.WebViewInitTask owner;

    BaseWebChromeClient(BaseWebView.WebViewInitTask webViewInitTask) {
        owner = webViewInitTask;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
        try {
            Log.d("BaseWebView", "Title - " + title);
            String appName;
            // A non-empty page title is shown unless the view is flagged resumed; after a resume,
            // or when there is no title, the app name is shown instead.
            if (title != null && !TextUtils.isEmpty(title) && !owner.baseWebView.resumed) {
                appName = title;
            } else {
                appName = KUtility.INSTANCE.getAppName(owner.baseWebView.activityRef.get());
            }
            owner.baseWebView.updateHeaderBar(appName);
            // resumed is cleared after each title, so only the first title after a resume falls
            // back to the app name; any exception here is only printed.
            owner.baseWebView.resumed = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgressChanged(WebView webView, int progress) {
        owner.baseWebView.progressBar.setProgress(progress);
        // At 100 the load is done, so the bar is hidden and the refresh spinner is stopped; lower
        // values only move the bar.
        if (progress == 100) {
            owner.baseWebView.progressBar.setVisibility(View.GONE);
            owner.baseWebView.mSwipeView.setRefreshing(false);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback,
                                     WebChromeClient.FileChooserParams fileChooserParams) {
        // Storage permission is checked before camera permission; if either is missing, a
        // permission request is made and false is returned without starting the chooser.
        if (!PermissionUtil.checkStoragePermission(owner.baseWebView.activityRef.get())) {
            PermissionUtil.askStorageStatePermission(owner.baseWebView.activityRef.get());
            return false;
        }
        if (!PermissionUtil.checkCameraPermission(owner.baseWebView.activityRef.get())) {
            PermissionUtil.askCameraStatePermission(owner.baseWebView.activityRef.get());
            return false;
        }
        Intent intent = CommonWebViewSettings.INSTANCE
                .showFileChooser(owner.baseWebView.mUploadMessageArray, valueCallback, owner.baseWebView.mCameraMsg, owner.baseWebView.activityRef.get());
        // Both flags are set before the chooser intent is launched; its result comes back to the
        // screen's onActivityResult under request code 2223.
        owner.baseWebView.isActivityPerformed = true;
        Cache.isCustomTabOpen = true;
        owner.baseWebView.startActivityForResult(intent, 2223);
        return true;
    }

    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier,
                                        long currentQuota, long estimatedSize,
                                        long totalUsedQuota,
                                        WebStorage.QuotaUpdater quotaUpdater) {
        // The new quota is twice the estimated size, whatever the current quota is: an estimate of
        // 5 MB gives a quota of 10 MB.
        long newQuota = estimatedSize * 2;
        quotaUpdater.updateQuota(newQuota);
    }
}
