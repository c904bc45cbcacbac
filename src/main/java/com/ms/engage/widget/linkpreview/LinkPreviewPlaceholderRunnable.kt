package com.ms.engage.widget.linkpreview

import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.R
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.Utility
import com.ms.engage.widget.FontDrawable

/**
 * Posted once the preview's image view is laid out: shows the icon-font glyph of in-app content in
 * place of an image, sized to the view, in the theme colour.
 */
class LinkPreviewPlaceholderRunnable(private val linkPreview: LinkPreview, private val glyph: Char) : Runnable {
    override fun run() {
        val image = linkPreview.findViewById<SimpleDraweeView>(R.id.lp_image)
        val context = image.context
        val builder = FontDrawable.Builder(context, glyph, Utility.getBrandingFont(context))
            .setColor(MAThemeUtil.getThemeColor(context))
        val side = minOf(image.width, image.height)
        if (side > 0) {
            builder.setSizeDp((side / context.resources.displayMetrics.density).toInt())
        }
        image.hierarchy.setPlaceholderImage(builder.build())
    }
}
