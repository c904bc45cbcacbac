/*
 * Handles downloads started in the search WebView. Without storage permission it only asks for it.
 * For https links it works out a MIME type, builds a DownloadManager request saved under the
 * public Downloads folder, shows a toast and enqueues it. Any other link is opened externally
 * through ACTION_VIEW. Unless the method returns early, the WebView's loading is stopped
 * afterwards.
 */
package com.ms.engage.ui.search

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.webkit.DownloadListener
import android.webkit.MimeTypeMap
import android.webkit.URLUtil
import android.webkit.WebView
import com.ms.engage.R
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.DownloadRequestHelper
import com.ms.engage.utils.PermissionUtil
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast

class SearchDownloadListener(private val fragment: SearchWebViewFragment) : DownloadListener {
    override fun onDownloadStart(
        url: String?,
        userAgent: String?,
        contentDisposition: String?,
        mimetype: String?,
        contentLength: Long
    ) {
        var mimetypeLocal = mimetype
        // A missing permission only triggers the request; nothing here resumes the download, so
        // the user has to start it again.
        if (!PermissionUtil.checkStoragePermission(fragment.requireContext())) {
            PermissionUtil.askStorageStatePermission(fragment.activity as BaseActivity)
        } else if (url!!.startsWith("https") || url.startsWith("https://")) {
            //Start download process
            if (mimetypeLocal == null) {
                // With no type from the server, the type is guessed from the URL extension; for
                // example, a link ending in .pdf yields application/pdf.
                val extension = MimeTypeMap.getFileExtensionFromUrl(url)
                if (extension != null) {
                    mimetypeLocal = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
                }
            }
            // If no type can be found, the method returns before stopLoading, so nothing is
            // downloaded or opened.
            if (mimetypeLocal == null) {
                return
            }

            val request = DownloadManager.Request(Uri.parse(url))
            DownloadRequestHelper.configureRequest(
                url, request, "Cookie",
                mimetypeLocal, 1
            )
            // A failure to set the Downloads destination is swallowed, and the request is still
            // described, announced and enqueued without it.
            try {
                request.setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_DOWNLOADS,
                    URLUtil.guessFileName(url, contentDisposition, mimetypeLocal)
                )
            } catch (ignored: Exception) {
            }
            request.setDescription(
                fragment.getString(R.string.str_download_via) + " " + Utility.getApplicationName(
                    fragment.requireContext()
                ) + "..."
            )
            MAToast.makeText(fragment.requireContext(), R.string.str_download_started, 1)
            val dm =
                fragment.requireActivity().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            dm.enqueue(request)

        } else {
            //open Attachment link in Browser
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            fragment.startActivity(intent)
        }
        fragment.requireView().findViewById<WebView>(R.id.searchWebView).stopLoading()
    }
}
