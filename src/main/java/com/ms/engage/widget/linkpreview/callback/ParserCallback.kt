package com.ms.engage.widget.linkpreview.callback

import com.ms.engage.widget.linkpreview.LinkData

/**
 * Gets the result of reading a page for its preview.
 */
interface ParserCallback {
    fun onData(linkData: LinkData)
    fun onError(exception: Exception)
}
