/*
 * Turns a download started in the learning web view into one of three outcomes: a storage
 * permission request, an external view intent, or a DownloadManager job. Without storage
 * permission it only asks for permission, and nothing here retries the download. Links that do not
 * start with https go to ACTION_VIEW. An https link gets a mime type, a file name in the public
 * Downloads folder and a description, and is then enqueued. Once permission is granted, the page
 * load is stopped after either branch.
 */
package com.ms.engage.ui.learns

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.webkit.DownloadListener
import android.webkit.MimeTypeMap
import android.webkit.URLUtil
import android.widget.Toast
import com.ms.engage.R
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.DownloadRequestHelper
import com.ms.engage.utils.PermissionUtil
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.NestedWebView
import java.util.Locale

class LearnWebViewDownloadListener(@JvmField val webView: LearnDetailsWebView) : DownloadListener {
    override fun onDownloadStart(
        url: String?,
        userAgent: String?,
        contentDisposition: String?,
        mimetype: String?,
        contentLength: Long,
    ) {
        if (!PermissionUtil.checkStoragePermission(webView.instance.get() as Context?)) {
            PermissionUtil.askStorageStatePermission(webView.instance.get() as BaseActivity?)
        } else {
            // The url must be non-null here, because the !! throws on null.
            if (!(url!!.startsWith("https")) && !(url.startsWith("https://"))) {
                // Links that are not https are handed to an external viewer
                val uri = Uri.parse(url)
                webView.startActivity(Intent(Intent.ACTION_VIEW, uri))
            } else {
                var mimetype = mimetype
                // When WebView supplies no mime type, it is guessed from the URL's extension. For
                // example, a link ending in .PDF is lowercased to pdf before the lookup.
                if (mimetype == null) {
                    val fileExtension = MimeTypeMap.getFileExtensionFromUrl(url)
                    mimetype = if (fileExtension != null) {
                        MimeTypeMap.getSingleton()
                            .getMimeTypeFromExtension(fileExtension.lowercase(Locale.getDefault()))
                    } else {
                        return
                    }
                }
                // An unknown extension also gives null, and the download is dropped silently. This
                // early return also skips the stopLoading call below.
                if (mimetype == null) {
                    return
                }
                val request = DownloadManager.Request(Uri.parse(url))
                DownloadRequestHelper.configureRequest(url, request, "Cookie", mimetype, 1)
                // If setting the public Downloads destination throws, the error is swallowed and
                // the request is still enqueued with DownloadManager's default destination.
                try {
                    request.setDestinationInExternalPublicDir(
                        Environment.DIRECTORY_DOWNLOADS,
                        URLUtil.guessFileName(url, contentDisposition, mimetype),
                    )
                } catch (ignored: Exception) {
                }
                // The description reads as the localized download-via text, a space, the
                // application name, and an ellipsis.
                request.setDescription(
                    webView.getString(R.string.str_download_via) + " " + Utility.getApplicationName(
                        webView.instance.get() as Context?,
                    ) + "...",
                )
                MAToast.makeText(
                    webView.instance.get() as Context?,
                    R.string.str_download_started,
                    Toast.LENGTH_LONG,
                )
                val dm =
                    webView.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                dm.enqueue(request)
            }
            // This runs after both the external view branch and the enqueue branch, but not after
            // either early return for a missing mime type.
            val engageWebView = webView.findViewById<NestedWebView>(R.id.learnCourseWebView)
            engageWebView.stopLoading()
        }
    }
}
