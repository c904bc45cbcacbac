package com.ms.engage.utils

import com.ms.engage.Cache.Cache
import com.ms.engage.widget.linkpreview.LinkData
import com.ms.engage.widget.linkpreview.LinkPreview
import com.ms.engage.widget.linkpreview.callback.LinkViewCallback
import kotlin.jvm.internal.Ref

class LinkPreviewCallback (
    private val ref: Ref.ObjectRef<String>,
    private val preview: LinkPreview
) : LinkViewCallback {
    override fun onSuccess(data: LinkData) {
        // The key is read from ref when the result arrives, not when this callback was made.
        Cache.masterLinkPreview[ref.element] = data
    }

    override fun onError(exception: Exception) {
        // On failure the preview is hidden and nothing is cached.
        preview.hide()
    }
}
