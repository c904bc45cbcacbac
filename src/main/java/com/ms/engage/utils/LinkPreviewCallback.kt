/*
 * Caches loaded link data in Cache.masterLinkPreview under this url, or calls hide on the preview
 * view when loading fails.
 */
package com.ms.engage.utils

import com.ms.engage.Cache.Cache
import com.ms.engage.widget.linkpreview.LinkData
import com.ms.engage.widget.linkpreview.LinkPreview
import com.ms.engage.widget.linkpreview.callback.LinkViewCallback

class LinkPreviewCallback (
    private val url: String,
    private val preview: LinkPreview
) : LinkViewCallback {
    override fun onSuccess(data: LinkData) {
        Cache.masterLinkPreview[url] = data
    }

    override fun onError(exception: Exception) {
        preview.hide()
    }
}
