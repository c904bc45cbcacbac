package com.ms.engage.widget.linkpreview.callback

import com.ms.engage.widget.linkpreview.LinkData

/**
 * Told whether a link preview could be filled.
 */
interface LinkViewCallback {
    fun onSuccess(data: LinkData)
    fun onError(exception: Exception)
}
