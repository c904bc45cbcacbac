package com.ms.engage.widget.linkpreview.callback

import android.view.View
import com.ms.engage.widget.linkpreview.LinkData

/**
 * Told when a link preview is tapped.
 */
interface LinkClickListener {
    fun onClick(view: View, linkData: LinkData)
}
