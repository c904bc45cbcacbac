/*
 * Handles downloads that start inside a page detail web view. It first requires storage
 * permission. HTTPS URLs with a known or derivable MIME type are queued with the system
 * DownloadManager into the public Downloads folder, and any other URL is handed to an external
 * viewer. After queuing or handing off, it stops the page web view from loading.
 */
package com.ms.engage.ui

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
import com.ms.engage.utils.PermissionUtil
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.NestedWebView

class DownloadStartListener(@JvmField val activity: PageDetailActivity) : DownloadListener {

    /**
     * Called when a download must begin
     *
     * @param url               URL of the resource to download
     * @param userAgent         User Agent to use in the download request
     * @param contentDisposition Content-disposition
     * @param mimeType          MIME content type
     * @param contentLength     expected content length
     */
    override fun onDownloadStart(
        url: String?,
        userAgent: String?,
        contentDisposition: String?,
        mimeType: String?,
        contentLength: Long
    ) {
        // Without storage permission it only asks for it and returns. This call downloads nothing,
        // and the web view is left loading.
        if (!PermissionUtil.checkStoragePermission(activity.instance.get() as Context)) {
            PermissionUtil.askStorageStatePermission(activity.instance.get() as BaseActivity)
            return
        }
        // A null url throws NullPointerException here. After this line, url is smart-cast to
        // non-null for the rest of the method.
        url!!
        if (url.startsWith("https") || url.startsWith("https://")) {
            var tmpMimeType = mimeType
            if (tmpMimeType == null) {
                val fileExtensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(url)
                if (fileExtensionFromUrl != null) {
                    tmpMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtensionFromUrl)
                }
            }
            // If no MIME type can be found, the method returns with nothing queued and without
            // stopping the web view.
            if (tmpMimeType == null) {
                return
            } else {

                val uri = Uri.parse(url)
                val request = DownloadManager.Request(uri)

                DownloadRequestHelper.configureRequest(
                    url,
                    request,
                    "Cookie",
                    tmpMimeType,
                    1
                )

                try {
                    // The file name is guessed from the URL, the Content-Disposition value and the
                    // resolved MIME type.
                    request.setDestinationInExternalPublicDir(
                        Environment.DIRECTORY_DOWNLOADS,
                        URLUtil.guessFileName(url, contentDisposition, tmpMimeType)
                    )
                } catch (e: Exception) {
                    // the download goes on without a public destination
                }
                // The notification description is made of the download label, the application name
                // and a trailing ellipsis.
                request.setDescription(
                    activity.getString(R.string.str_download_via) + " " + Utility.getApplicationName(
                        activity.instance.get() as Context
                    ) + "..."
                )

                MAToast.makeText(
                    activity.instance.get() as Context,
                    R.string.str_download_started,
                    Toast.LENGTH_LONG
                )

                val downloadManager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                // Queuing starts the transfer in the system service, so it goes on independently
                // of this activity.
                downloadManager.enqueue(request)
            }
        } else {
            val uri = Uri.parse(url)
            activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
        }
        // This step is reached only after the request is queued or the URL is handed to a viewer.
        val webView = activity.findViewById<NestedWebView>(R.ViewIds.pageWebView)
        webView.stopLoading()
    }
}
