/*
 * Resources wrapper that, outside dark mode, swaps colors for values from
 * ConfigurationCache.brandingColorHashmap, matched by resource entry name, and otherwise defers to
 * the wrapped resources.
 */
package com.ms.engage.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.Drawable
import com.ms.engage.Cache.ConfigurationCache

class LocalRes(original: Resources, var context: Context) : Resources(original.assets, original.displayMetrics, original.configuration) {

    /**
     * Routes through the themed overload so both getColor forms get branding.
     */
    override fun getColor(id: Int): Int {
        return getColor(id, context.theme)
    }

    @Throws(Resources.NotFoundException::class)
    override fun getColor(id: Int, theme: Theme?): Int {
        if (!KUtility.isDarkModeOn(context)) {
            // Looks up by entry name, so a color declared as accent is overridden by the "accent"
            // key.
            if (ConfigurationCache.brandingColorHashmap != null && ConfigurationCache.brandingColorHashmap.isNotEmpty() && ConfigurationCache.brandingColorHashmap.containsKey(getResourceEntryName(id))) {
                try {
                    // An unparsable value is ignored and the packaged color is returned.
                    return Color.parseColor(ConfigurationCache.brandingColorHashmap[getResourceEntryName(id)])
                } catch (ignore: Exception) {
                }
            }
        }
        return super.getColor(id, theme)
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Throws(NotFoundException::class)
    override fun getDrawable(id: Int, theme: Theme?): Drawable {
        return super.getDrawable(id, theme)
    }
}
