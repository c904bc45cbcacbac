/*
 * Web view load callback that hides the progress loader and shows the web view it was built with
 * once a page finishes loading.
 */
package com.ms.engage.ui.feed.holder

import android.view.View
import android.webkit.WebView
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.CustomWebView

class FeedWebLoadListener(private val progressLoader: View, private val webView: CustomWebView) : CustomWebView.FeedWebListener{

    override fun onPageLoaded(mWebView: WebView?, url: String) {
        progressLoader.hide()
        webView.show()
    }
}
