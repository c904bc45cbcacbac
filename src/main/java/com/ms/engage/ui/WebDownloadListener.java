/*
 * Handles a web view's download in one of three ways. It asks for storage permission and stops,
 * opens the URL in another app, or builds a DownloadManager request and queues it. The URL's
 * scheme and the MIME type decide between the last two. When the page gives no type, it is looked
 * up from the URL's extension.
 */
package com.ms.engage.ui;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.ms.engage.R;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;

/**
 * A download started from a screen's web view: https files of a known type are queued in
 * DownloadManager with the session cookie, anything else is opened in another app. Without
 * storage permission it only asks for it.
 */
public class WebDownloadListener implements DownloadListener {
    final BaseActivity activity;

    public WebDownloadListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        if (!PermissionUtil.checkStoragePermission(activity)) {
            PermissionUtil.askStorageStatePermission(activity);
            return;
        }
        if (mimeType == null) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(url);
            // Example: with no type given, a URL ending in report.PDF yields the extension PDF.
            // Lowercased to pdf, it maps to application/pdf.
            if (extension != null)
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }
        // A plain http URL, or a type still unknown after the lookup, goes to whatever app handles
        // ACTION_VIEW.
        if (!url.startsWith("https") || mimeType == null) {
            activity.isActivityPerformed = true;
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return;
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        DownloadRequestHelper.configureRequest(url, request, "Cookie", mimeType, DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        try {
            // URLUtil.guessFileName builds the file name from Content-Disposition, the URL and the
            // type.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimeType));
        } catch (Exception e) {
            // DownloadManager then keeps the file in its default place
        }
        request.setDescription(activity.getString(R.string.str_download_via) + " " + Utility.getApplicationName(activity) + "...");
        MAToast.makeText(activity, R.string.str_download_started, Toast.LENGTH_LONG);
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager != null)
            manager.enqueue(request);
    }
}
