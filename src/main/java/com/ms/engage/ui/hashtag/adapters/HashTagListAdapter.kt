/*
 * Adapter for hashtag lists that can also filter them by name. Rows are drawn from hashTags, the
 * currently shown list, and filtering narrows allHashTags into that list. When a filter leaves few
 * results, the callback stored by searchOnServer asks the server for more. A footer row is added
 * when setFooter(true) has been called, and each time it is attached it asks loadMoreListener for
 * the next page. Row taps carry their HashtagModel in the view tag to clickListener, then every
 * row is redrawn so the check marks follow the new selection.
 */
package com.ms.engage.ui.hashtag.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.R
import com.ms.engage.model.HashtagModel
import com.ms.engage.ui.docs.TypedClickListener
import com.ms.engage.ui.hashtag.ChooseHashTagFragment
import com.ms.engage.ui.hashtag.fragment.HashTagsDetailsFragment
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.OnLoadMoreListener

/**
 * Hashtag rows with colour, super mark, follower count and a check on the selected ones, and a
 * "fetch more" footer that asks for the next page when it comes into view. In the chooser
 * (isChooser) the selection is the fragment's chips; otherwise it is the one tag picked in the
 * details list. Filtering matches the tag names; with three results or fewer the server is asked
 * too, through the search set by searchOnServer.
 */
@SuppressLint("NotifyDataSetChanged")
class HashTagListAdapter(
    private val context: Context,
    private val fragment: Fragment,
    private val isChooser: Boolean,
    private var hashTags: ArrayList<HashtagModel>,
    private val clickListener: View.OnClickListener,
    private val loadMoreListener: OnLoadMoreListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    /** Every tag: the owner's list itself, which it may refill; hashTags is what is shown. */
    private var allHashTags = hashTags
    /**
     * Adds one row past the tags: with 10 tags and the footer on, getItemCount is 11 and position
     * 10 is FOOTER_ITEM.
     */
    private var showFooter = false
    private var serverSearch: ((String) -> Unit)? = null
    private var hashTagFilter: HashTagFilter? = null

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    class FooterHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Replaces both the shown and the full list with the same object, so any filter in force is
     * dropped until the next filter call.
     */
    fun setData(list: ArrayList<HashtagModel>) {
        hashTags = list
        allHashTags = list
        notifyDataSetChanged()
    }

    fun setFooter(status: Boolean) {
        showFooter = status
    }

    fun searchOnServer(search: (String) -> Unit) {
        serverSearch = search
    }

    override fun getItemCount() = if (showFooter) hashTags.size + 1 else hashTags.size

    override fun getItemViewType(position: Int) = if (position < hashTags.size) VIEW_ITEM else FOOTER_ITEM

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        if (viewType == FOOTER_ITEM) {
            val footer = inflater.inflate(R.layout.old_feeds_footer_layout, parent, false)
            footer.findViewById<TextView>(R.id.old_feeds_id).text = context.getString(R.string.fetch_more)
            return FooterHolder(footer)
        }
        return ItemViewHolder(inflater.inflate(R.layout.hash_tag_followed_by_me_item, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is ItemViewHolder) return
        val model = hashTags[position]
        val view = holder.itemView
        view.findViewById<TextView>(R.id.tagText).text = model.name
        // The model's colour is stored without the leading #; an empty or malformed value throws
        // in parseColor and falls back to light grey.
        val color = try { Color.parseColor("#${model.color}") } catch (e: Exception) { Color.LTGRAY }
        view.findViewById<TextView>(R.id.tagText).setTextColor(UiUtility.getContrastColor(color))
        view.findViewById<CardView>(R.id.cardView).setCardBackgroundColor(color)
        if (model.isSuper) view.findViewById<View>(R.id.ivSuperTag).show() else view.findViewById<View>(R.id.ivSuperTag).hide()
        val followers = view.findViewById<TextView>(R.id.tvHashTagFollowers)
        // No count is shown for a missing or zero count, or for the ALL_SUPER_TAG entry; a count
        // of exactly "1" uses the singular string.
        if (model.followers.isNullOrEmpty() || model.followers == "0" || model.id == "ALL_SUPER_TAG") {
            followers.hide()
        } else {
            followers.text = context.getString(if (model.followers == "1") R.string.hash_tag_follower else R.string.hash_tag_followers).format(model.followers)
            followers.show()
        }
        val check = view.findViewById<TextView>(R.id.ivChecked)
        MAThemeUtil.setTextViewThemeColor(check)
        if (isSelected(model)) check.show() else check.hide()
        view.tag = model
        view.setOnClickListener(TypedClickListener(this, 1))
    }

    /**
     * The chooser can hold many selected tags, matched by id; the details list has at most one
     * selected id; any other host shows no checks.
     */
    private fun isSelected(model: HashtagModel): Boolean = when (fragment) {
        is ChooseHashTagFragment -> fragment.selectedTags.any { it.id == model.id }
        is HashTagsDetailsFragment -> fragment.selectedHashTag == model.id
        else -> false
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Fires every time the footer is attached, including after it scrolls out and back, so the
        // owner must switch the footer off when no pages are left.
        if (holder is FooterHolder) loadMoreListener.onLoadMore()
    }

    override fun getFilter(): Filter {
        // Created once and reused, so lastConstraint persists between filter calls.
        return hashTagFilter ?: HashTagFilter().also { hashTagFilter = it }
    }

    private inner class HashTagFilter : Filter() {
        private var lastConstraint = ""

        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val pattern = constraint?.toString()?.trim()?.lowercase() ?: ""
            // An empty or blank query returns allHashTags itself rather than a copy; otherwise
            // matching is a case-insensitive substring test on the trimmed query.
            val matches = if (pattern.isEmpty()) allHashTags
            else ArrayList(allHashTags.filter { it.name.lowercase().contains(pattern) })
            return FilterResults().apply { values = matches; count = matches.size }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            hashTags = results.values as ArrayList<HashtagModel>
            // With nothing matching, the footer is dropped so an empty list does not keep
            // triggering load-more.
            if (results.count == 0) setFooter(false)
            val text = constraint?.toString()?.trim() ?: ""
            // The server is asked only for a non-empty query with three matches or fewer that
            // differs from the previous one: "tr" with 2 matches searches once, and publishing
            // "tr" again does not repeat it. The untrimmed-case text, not the lowercased pattern,
            // is sent.
            if (results.count <= 3 && text.isNotEmpty() && text != lastConstraint) serverSearch?.invoke(text)
            lastConstraint = text
            notifyDataSetChanged()
        }
    }

    companion object {
        const val VIEW_ITEM = 1
        const val FOOTER_ITEM = 2

        /** A tapped row: its hashtag is in the view's tag. The owner's listener acts on it. */
        @JvmStatic
        fun dispatchClick(adapter: HashTagListAdapter, view: View) {
            adapter.clickListener.onClick(view)
            // Redraws all rows because the listener may have changed which tag is selected, and
            // another row's check must clear.
            adapter.notifyDataSetChanged()
        }
    }
}
