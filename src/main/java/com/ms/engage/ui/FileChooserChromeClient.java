/*
 * Handles page-level callbacks for a web view. It raises the storage quota when a page's database
 * fills up. It also answers file input requests by opening a chooser through the hosting web
 * activity, once storage and camera permissions are granted, and that activity receives the result
 * under request code 2234.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.ms.engage.utils.CommonWebViewSettings;
import com.ms.engage.utils.PermissionUtil;

class FileChooserChromeClient extends WebChromeClient {
    final MAWebView.PageLoadTask webViewHolder;

    FileChooserChromeClient(MAWebView.PageLoadTask task) {
        webViewHolder = task;
        new Intent("android.intent.action.GET_CONTENT");
    }

    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
        // Each overflow sets the quota to twice the estimated size, so a 5 MB estimate gives a 10
        // MB limit.
        quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // Permissions are requested one at a time: while storage is missing, only storage is
        // requested, and camera is asked on a later attempt. Returning false tells the web view
        // that this call will not use the callback.
        if (!PermissionUtil.checkStoragePermission(MAWebView._instance.get())) {
            PermissionUtil.askStorageStatePermission(MAWebView._instance.get());
            return false;
        } else if (!PermissionUtil.checkCameraPermission(MAWebView._instance.get())) {
            PermissionUtil.askCameraStatePermission( MAWebView._instance.get());
            return false;
        } else {
            CommonWebViewSettings commonWebViewSettings = CommonWebViewSettings.INSTANCE;
            MAWebView activity = webViewHolder.activity;
            // The activity's upload and camera fields are passed along, so the chooser result can
            // be delivered when the activity gets its result.
            Intent showFileChooser = commonWebViewSettings.showFileChooser(activity.mUploadMessageArray, valueCallback, activity.mCameraMsg, MAWebView._instance.get());
            MAWebView chooserActivity = webViewHolder.activity;
            chooserActivity.isActivityPerformed = true;
            chooserActivity.startActivityForResult(showFileChooser, 2234);
            return true;
        }
    }
}
