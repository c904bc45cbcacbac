/*
 * A RecyclerView adapter that shows hashtags as coloured cards with follower counts, a super-tag
 * marker and a check mark for selected ids, plus an optional "fetch more" footer row. hashTagsList
 * holds the rows on screen, while hashTagsListData is a snapshot taken at construction that
 * HashTagFilter searches. A filter pass replaces the displayed list and, when it yields three or
 * fewer hashtags for a new query, also sends a server search through RequestUtility. Each footer
 * attach calls onLoadMoreListener, and row clicks toggle the check mark and report to
 * mediaHashtagClickListener.
 */
package com.ms.engage.ui

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.R
import com.ms.engage.model.HashtagModel
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.TextAwesome
import com.ms.engage.widget.recycler.OnLoadMoreListener
import ms.imfusion.comm.ICacheModifiedListener

class MediaHashtagAdapter(
    val context: MediaHashtagsFragment,
    private var hashTagsList: ArrayList<HashtagModel>,
    var selectedArrayList: ArrayList<String>,
    var cacheModifiedListener: ICacheModifiedListener,
    var mediaHashtagClickListener: OnMediaHashtagClickListener?,
    var onLoadMoreListener: OnLoadMoreListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        const val VIEW_ITEM = 1
        const val FOOTER_ITEM = 2
    }

    private var padding = 50

    private var showFooter = false

    private var filter: HashTagFilter? = null

    /**
     * Copy of the starting rows that the filter searches; later changes to hashTagsList through
     * setFilteredList or a filter pass do not reach it.
     */
    var hashTagsListData = ArrayList<HashtagModel>()

    init {
        // Converts the 50 dp default into pixels for the fragment's context.
        padding = UiUtility.dpToPx(context.context, padding.toFloat())

        hashTagsListData.addAll(hashTagsList)
    }

    override fun getItemCount(): Int {
        // The footer adds one row after the last hashtag, so with 4 tags and showFooter set the
        // count is 5.
        return if (showFooter) hashTagsList.size + 1 else hashTagsList.size
    }

    override fun getItemViewType(position: Int): Int {
        // Any position at or past the end of the list is the footer.
        return if (position < hashTagsList.size) VIEW_ITEM else FOOTER_ITEM
    }

    fun isFooter(): Boolean = showFooter

    fun setFooter(status: Boolean) {
        showFooter = status
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    inner class FooterHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            view.findViewById<TextView>(R.id.old_feeds_id).text = context.getString(R.string.fetch_more)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemViewHolder) {
            val model = hashTagsList[position]
            holder.itemView.findViewById<TextView>(R.id.tagText).text = model.name
            // model.color is expected as bare hex digits, so "FF8800" becomes "#FF8800";
            // parseColor throws IllegalArgumentException for text it cannot parse.
            val color = Color.parseColor("#${model.color}")
            // A contrasting text colour keeps the name readable on the card colour.
            holder.itemView.findViewById<TextView>(R.id.tagText).setTextColor(UiUtility.getContrastColor(color))
            holder.itemView.findViewById<CardView>(R.id.cardView).setCardBackgroundColor(color)
            if(model.isSuper) holder.itemView.findViewById<RelativeLayout>(R.id.ivSuperTag).show()
            else holder.itemView.findViewById<RelativeLayout>(R.id.ivSuperTag).hide()
            // Followers are compared as text, so the label is hidden for the ALL_SUPER_TAG row,
            // for "" and for "0".
            if (model.id == "ALL_SUPER_TAG" || model.followers == "" || model.followers == "0") {
                holder.itemView.findViewById<TextView>(R.id.tvHashTagFollowers).hide()
            } else {
                // The singular string is used only when followers is exactly "1".
                holder.itemView.findViewById<TextView>(R.id.tvHashTagFollowers).text = if (model.followers == "1") {
                    String.format(context.getString(R.string.hash_tag_follower), model.followers)
                } else {
                    String.format(context.getString(R.string.hash_tag_followers), model.followers)
                }
                holder.itemView.findViewById<TextView>(R.id.tvHashTagFollowers).show()
            }

            // The check mark reflects selectedArrayList at bind time only.
            if (selectedArrayList.contains(model.id)) holder.itemView.findViewById<TextAwesome>(R.id.ivChecked).show()
            else holder.itemView.findViewById<TextAwesome>(R.id.ivChecked).hide()

            holder.itemView.tag = model

            // The toggle reads the check mark's visibility instead of selectedArrayList. The
            // listener gets false when a row becomes checked and true when it is unchecked, and
            // the adapter leaves selectedArrayList unchanged either way.
            holder.itemView.setOnClickListener { view->
                if (!holder.itemView.findViewById<TextAwesome>(R.id.ivChecked).isShown) {
                    holder.itemView.findViewById<TextAwesome>(R.id.ivChecked).show()
                    mediaHashtagClickListener?.mediaHashtagItemClick(position, model, false)
                } else {
                    holder.itemView.findViewById<TextAwesome>(R.id.ivChecked).hide()
                    mediaHashtagClickListener?.mediaHashtagItemClick(position, model, true)
                }
            }

            MAThemeUtil.setTextViewThemeColor(holder.itemView.findViewById<TextAwesome>(R.id.ivChecked))
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == FOOTER_ITEM) {
            val itemView: View = LayoutInflater.from(context.context)
                .inflate(R.layout.old_feeds_footer_layout, parent, false)
            holder = FooterHolder(itemView)
        } else {
            val itemView: View = LayoutInflater.from(context.context)
                .inflate(R.layout.hash_tag_followed_by_me_item, parent, false)
            holder = ItemViewHolder(itemView)
        }
        return holder
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        // This fires on every attach of the footer, including when it scrolls back into view.
        if (holder is FooterHolder) {
            onLoadMoreListener.onLoadMore()
        }
    }

    /**
     * The filter is created on first use and then reused, so oldConstraint persists between
     * queries.
     */
    fun getFilter(): Filter? {
        if (filter == null) {
            filter = HashTagFilter()
        }
        return filter
    }

    fun setFilter(filter: HashTagFilter?) {
        this.filter = filter
    }

    fun setFilteredList(filterHashTagsList: ArrayList<HashtagModel>) {
        // Clears hashTagsList in place, and at first that list is the one passed to the
        // constructor.
        hashTagsList.clear()
        hashTagsList.addAll(filterHashTagsList)
        notifyDataSetChanged()
    }

    inner class HashTagFilter : Filter() {
        /**
         * Holds the previous query, which decides whether publishResults sends a new server
         * search.
         */
        var oldConstraint: CharSequence? = ""
        var count = 0

        @SuppressLint("DefaultLocale")
        override fun performFiltering(constraint: CharSequence): FilterResults {
            val filteredHashTags: ArrayList<HashtagModel>
            val arrayListCount: Int

            val filterPattern = constraint.toString().lowercase()
            val filterResults = FilterResults()
            filteredHashTags = ArrayList()

            // Trim
            var start = 0
            // Hand-written trim of characters up to ' ' at both ends: for "  ab " start moves to
            // 2, end falls from 4 to 3, and the query becomes "ab".
            var end = filterPattern.length - 1

            var firstChar = false
            while (start <= end) {
                val matched = filterPattern[if (firstChar) end else start] <= ' '
                if (!firstChar) {
                    if (!matched) {
                        firstChar = true
                    } else {
                        start++
                    }
                } else {
                    if (!matched) {
                        break
                    }
                    end--
                }
            }
            // A blank query returns every hashtag in the snapshot.
            if (filterPattern.substring(start, end+1).lowercase().isEmpty()) {
                filteredHashTags.addAll(hashTagsListData)
                filterResults.values = filteredHashTags
                arrayListCount = hashTagsListData.size
            } else {
                if (hashTagsListData.isNotEmpty()) {
                    for (filteredHashTag in 0 until hashTagsListData.size) {
                        val hashTag = hashTagsListData[filteredHashTag]
                        // Names are lowercased and matched by substring, so "ab" matches "#Cabin".
                        if (hashTag.name.lowercase().contains(filterPattern.substring(start, end + 1))) filteredHashTags.add(hashTag)
                    }
                }
                filterResults.values = filteredHashTags
                arrayListCount = filteredHashTags.size
            }


            filterResults.count = arrayListCount
            return filterResults
        }

        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            if (results.values != null) {
                // The displayed list is replaced by the filter's result list, not copied into it.
                hashTagsList = results.values as ArrayList<HashtagModel>
                count = results.count
                // With no matches the footer is hidden so it cannot trigger load-more.
                if (count == 0) setFooter(false)
            }

            // call service in case of few results
            if (results.count <= 3 && oldConstraint != null && constraint.isNotEmpty()) {
                if (!oldConstraint!!.trim().equals(constraint.toString().trim())) {
                    RequestUtility.sendSearchHashTagsRequest(constraint.toString(), cacheModifiedListener, context.context, false)
                }
            }
            notifyDataSetChanged()
            // Stored after the comparison above so the next call compares against this query.
            oldConstraint = constraint
        }
    }
}
