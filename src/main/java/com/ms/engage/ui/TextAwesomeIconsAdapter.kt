/*
 * Builds, by reflection over the generated string resources, a sorted list of icon names and
 * glyphs and shows it as a grid that a Filter can narrow. allIcons stays fixed while icons holds
 * the list on screen, which only publishResults swaps. selectedGlyph and selectedIndex are worked
 * out once against the full list, so the mark survives filtering. onIconClick passes a picked
 * glyph to the caller's callback.
 */
package com.ms.engage.ui

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.R
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.Utility
import com.ms.engage.widget.TextAwesome
import java.util.Locale

/**
 * The icon picker grid: every Font Awesome icon the app has a string for (the far_fa_* strings),
 * the current one ([currentIcon], as UTF-32 hex) marked. A tap hands the icon's glyph to [onSelect].
 */
class TextAwesomeIconsAdapter(
    private val context: Context,
    currentIcon: String?,
    private val onSelect: (String?) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** (name, glyph) of every icon. */
    private val allIcons: List<Pair<String, String>> = R.string::class.java.fields
        .filter { it.name.startsWith("far_fa_") }
        .map { it.name.removePrefix("far_fa_").replace('_', ' ') to context.getString(it.getInt(null)) }
        .filter { it.second.isNotEmpty() }
        .sortedBy { it.first }
    /**
     * Starts as the full list, so the grid shows every icon until a filter result replaces it.
     */
    private var icons = allIcons
    /**
     * Each glyph is turned into UTF-32 hex and compared with currentIcon, ignoring case; a null or
     * unmatched currentIcon leaves this null, so no cell is marked.
     */
    private val selectedGlyph = allIcons.firstOrNull { Utility.unicodeToUTF32Hex(it.second).equals(currentIcon, true) }?.second

    /** Position of the current icon in the full grid, or 0. */
    val selectedIndex: Int = maxOf(0, allIcons.indexOfFirst { it.second == selectedGlyph })

    /** Narrows the grid to the icons whose name contains the text. */
    val filter: Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // A null or blank query becomes an empty string, which brings back the full list.
            val query = constraint?.toString()?.trim()?.lowercase(Locale.getDefault()) ?: ""
            val matches = if (query.isEmpty()) allIcons else allIcons.filter { it.first.contains(query) }
            return FilterResults().apply { values = matches; count = matches.size }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            // Runs on the main thread after performFiltering has run in the background, so the
            // swap and the redraw happen together.
            icons = results.values as List<Pair<String, String>>
            notifyDataSetChanged()
        }
    }

    fun filter(query: String) {
        filter.filter(query)
    }

    override fun getItemCount(): Int = icons.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val cell = TextAwesome(context)
        // 12 dp in pixels: at density 2.0 that is 24 px on each side.
        val padding = (12 * context.resources.displayMetrics.density).toInt()
        cell.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        cell.setPadding(padding, padding, padding, padding)
        cell.gravity = Gravity.CENTER
        cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f)
        return object : RecyclerView.ViewHolder(cell) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val cell = holder.itemView as TextAwesome
        val glyph = icons[position].second
        cell.text = glyph
        cell.contentDescription = icons[position].first
        val selected = glyph == selectedGlyph
        // Both colors are set on every bind because cells are reused. The marked cell gets a
        // theme-colored background with white text; the others get a transparent background (0)
        // with theme-colored text.
        cell.setBackgroundColor(if (selected) MAThemeUtil.getThemeColor(context) else 0)
        cell.setTextColor(if (selected) context.resources.getColor(R.color.white) else MAThemeUtil.getThemeColor(context))
        cell.setOnClickListener(DispatchClickListener4(this, glyph, 2))
    }

    companion object {
        /** A tap on an icon picks it. */
        @JvmStatic
        fun onIconClick(adapter: TextAwesomeIconsAdapter, icon: String, view: View) {
            adapter.onSelect(icon)
        }
    }
}
