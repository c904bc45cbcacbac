/*
 * Sends every navigation in PageDetailActivity's WebView to the activity instead of letting the
 * WebView follow it. Each override stops the current load and, when the activity was opened with
 * the "from_menu_drawer" extra, marks it performed and finishes it. It then returns
 * activity.handleUrl's answer, where true keeps the WebView from loading the URL. The
 * request-based and deprecated string overrides apply identical steps, so both API paths act the
 * same.
 */
package com.ms.engage.ui

import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

internal class PageDetailWebViewClient(private val activity: PageDetailActivity) : WebViewClient() {

    override fun onPageFinished(view: WebView?, url: String?) {
        Log.d("PageDetailActivity", "onPageFinished url ::$url")
        super.onPageFinished(view, url)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        view!!.stopLoading()
        if (activity.intent != null) {
            if (activity.intent.hasExtra("from_menu_drawer")) {
                activity.isActivityPerformed = true
                activity.finish()
            }
        }
        val url = request!!.url.toString()
        return activity.handleUrl(url)
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        view!!.stopLoading()
        if (activity.intent != null) {
            if (activity.intent.hasExtra("from_menu_drawer")) {
                activity.isActivityPerformed = true
                activity.finish()
            }
        }
        // The url!! throws if the WebView passes a null URL.
        return activity.handleUrl(url!!)
    }
}
