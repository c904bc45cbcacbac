package com.ms.engage.ui;

import android.app.DownloadManager;
import android.webkit.CookieManager;

/** Prepares a DownloadManager request for a file the web views start downloading. */
public final class DownloadRequestHelper {
    private DownloadRequestHelper() {
    }

    /**
     * DownloadManager does not share the web view's cookies, so the session cookie of the URL is
     * copied into the given header; the MIME type and the notification visibility are set too.
     */
    public static void configureRequest(String url, DownloadManager.Request request, String cookieHeader, String mimeType, int notificationVisibility) {
        String cookie = CookieManager.getInstance().getCookie(url);
        if (cookie != null)
            request.addRequestHeader(cookieHeader, cookie);
        request.setMimeType(mimeType);
        request.setNotificationVisibility(notificationVisibility);
    }
}
