/*
 * Shows recent search terms in a list headed by a row that offers to clear them. The adapter
 * copies RecentCache.recentlySearchHints into its own list when it is built, and rows are drawn
 * from that copy. Position 0 is always the header and position n maps to recentList[n - 1];
 * getItemViewType, getItemCount and onBindViewHolder all rely on this offset. Tapping a term hands
 * it to the RecentItemClick listener, while tapping the header's clear text opens a confirmation
 * dialog whose OK button runs onClearConfirmed.
 */
package com.ms.engage.ui

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.ms.engage.Cache.RecentCache
import com.ms.engage.R
import com.ms.engage.room.MARecentDatabase
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show

class RecentSearchAdapter(val context: Context, val listener: RecentItemClick) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Filled once from the cache in init; item rows read their text from this list, not from the
     * cache.
     */
    var recentList = ArrayList<String>()

    init {
        recentList.addAll(RecentCache.recentlySearchHints)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder

        var layoutId = R.layout.recent_item
        // View type 1 is the header from getItemViewType; any other value inflates the plain item
        // row.
        if (viewType == 1) {
            layoutId = R.layout.recent_header_item
            val view = LayoutInflater.from(context).inflate(layoutId, parent, false)
            holder = HeaderHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(layoutId, parent, false)
            holder = ItemHolder(view)
        }
        return holder
    }

    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    inner class HeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    fun showClearDialog(v: View?) {
        /**
         * With nothing cached no dialog is shown, so tapping the dimmed clear text does nothing.
         */
        if (RecentCache.recentlySearchHints.isNotEmpty()) {
            val alertDialog = MaterialAlertDialogBuilder(context, R.style.MAMaterialAlertDialogTheme)
                .setMessage(context.getString(R.string.clear_recent_msg))
                .setNegativeButton(context.getString(R.string.cancel)) { dialog, _ -> dialog.dismiss() }
                .setPositiveButton(context.getString(R.string.ok)) { dialog: DialogInterface, which: Int -> onClearConfirmed(this, dialog, which) }.create()
            UiUtility.showThemeAlertDialog(alertDialog, context, null)
        }
    }

    // The first row is the header, all others are recent search items
    override fun getItemViewType(position: Int): Int {
        // 1 marks the header row and 2 a search item; onCreateViewHolder only checks for 1.
        return if (position == 0) 1 else 2
    }

    override fun getItemCount(): Int {
        // One extra row for the header, so an empty list still shows one row, and 3 terms give 4
        // rows.
        return recentList.size + 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, p: Int) {
        if (p == 0) {
            holder.itemView.findViewById<TextView>(R.id.clearTxt).apply { MAThemeUtil.setTextViewThemeColor(this) }
            // Header state follows the cache rather than recentList: an empty cache dims the clear
            // text to half alpha and shows the empty view.
            if (RecentCache.recentlySearchHints.isEmpty()) {
                holder.itemView.findViewById<TextView>(R.id.clearTxt).alpha = .5f
                holder.itemView.findViewById<TextView>(R.id.emptyView).show()
            } else {
                holder.itemView.findViewById<TextView>(R.id.clearTxt).alpha = 1f
                holder.itemView.findViewById<TextView>(R.id.emptyView).hide()
            }
            holder.itemView.findViewById<TextView>(R.id.clearTxt).setOnClickListener { v: View? -> showClearDialog(v) }
        } else {
            // Shift by one to skip the header, so position 1 shows recentList[0].
            val model = recentList[p - 1]
            (holder as ItemHolder).itemView.findViewById<TextView>(R.id.name).text = model
            holder.itemView.setOnClickListener { v: View? -> listener.searchItem(model) }
        }
    }

    companion object {
        /**
         * Runs from the dialog's OK button; it empties the adapter list, the stored recent rows
         * for this type and the cache, then redraws so the header shows its empty state.
         */
        @JvmStatic
        fun onClearConfirmed(adapter: RecentSearchAdapter, dialog: DialogInterface, which: Int) = with(adapter) {
            dialog.dismiss()
            recentList.clear()
            // The type key passed to the database is the simple class name of String.
            MARecentDatabase.deleteRecentByTypeDb(context, String::class.java.simpleName)
            RecentCache.recentlySearchHints.clear()
            notifyDataSetChanged()
        }
    }
}
