/*
 * Handles downloads started in a CustomWebView. With storage permission, an HTTPS link whose MIME
 * type is known or can be guessed from its extension is queued with the system DownloadManager for
 * the public Downloads folder; one with no usable type is opened through an ACTION_VIEW intent
 * instead. Without permission it only requests permission, so the download must be started again
 * afterwards.
 */
package com.ms.engage.widget;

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
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.DownloadRequestHelper;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.Utility;

public final class WebViewDownloadListener implements DownloadListener {
	
	public final CustomWebView webView;
	
	public WebViewDownloadListener(CustomWebView webView) {
		super();
		this.webView = webView;
	}
	
	@Override
	public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
		CustomWebView webView = this.webView;
		String TAG = CustomWebView.TAG;
		if (PermissionUtil.checkStoragePermission(webView.getContext())) {
			if (url.startsWith("https") || url.startsWith("https://")) {
				// With no MIME type from the server, the type is looked up from the URL's
				// lower-cased file extension, so report.PDF gives the extension pdf and the type
				// application/pdf.
				if (mimeType == null) {
					String extension = MimeTypeMap.getFileExtensionFromUrl(url);
					if (extension != null) {
						mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
					}
				}
				
				if (mimeType != null) {
					DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
					DownloadRequestHelper.configureRequest(url, request, "Cookie", mimeType, 1);
					// A failure to set the destination is ignored, and the request is still
					// enqueued without one.
					try {
						request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
								URLUtil.guessFileName(url, contentDisposition, mimeType));
					} catch (Exception e) {
						// Suppress Exception
					}
					
					request.setDescription(webView.getContext().getString(R.string.str_download_via) + " " + Utility.getApplicationName(webView.getContext())+ "...");
					MAToast.makeText(webView.getContext(), R.string.str_download_started, Toast.LENGTH_LONG);
					DownloadManager dManager = (DownloadManager) webView.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
					if(dManager != null){
						dManager.enqueue(request);
					}
					
					boolean isTeamHealthApp = webView.getResources().getBoolean(R.bool.isTeamHealthApp);
					if (isTeamHealthApp) {
						webView.stopLoading();
					}
					
				} else {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					webView.getContext().startActivity(intent);
				}
			}
		} else {
			// The context is cast to BaseActivity, so a WebView whose context is not a
			// BaseActivity throws a ClassCastException here.
			PermissionUtil.askStorageStatePermission((BaseActivity) webView.getContext());
		}
	}
}
