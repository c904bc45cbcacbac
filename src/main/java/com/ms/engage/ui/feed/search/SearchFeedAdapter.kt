/*
 * Shows feed items that match a search in a RecyclerView and narrows them with a text filter. The
 * items shown come from dataList, and mainDataList holds the unfiltered source. Both are filled at
 * construction and again by setData. getFilter returns one lazily created MediaGalleryFilter. Its
 * performFiltering scans mainDataList and builds a new list, and publishResults makes that list
 * the new dataList and redraws. Each bound row opens the feed's details through the companion's
 * openFeedDetails.
 */
package com.ms.engage.ui.feed.search

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ms.engage.Cache.DirectMessage
import com.ms.engage.Cache.Feed
import com.ms.engage.Cache.FeedsCache
import com.ms.engage.Cache.MAColleaguesCache
import com.ms.engage.R
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.DirectMessagesListView
import com.ms.engage.ui.FeedDetailsView
import com.ms.engage.ui.feed.questions.QuestionsActivity
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.OnLoadMoreListener

import java.util.Locale

class SearchFeedAdapter(
    val context: Context,
    val activity: BaseActivity,
    var dataList: ArrayList<Feed>,
    val loadMoreListener: OnLoadMoreListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    /**
     * Unfiltered source that every search reads from, so shortening or clearing a query brings
     * back items an earlier query removed from dataList.
     */
    var mainDataList = arrayListOf<Feed>()

    /**
     * Created on first use by getFilter and then reused, so its count and oldConstraint carry over
     * between queries.
     */
    private var filter: MediaGalleryFilter? = null
    /**
     * Set only in init when the host is DirectMessagesListView; it turns on dmSubject matching,
     * which casts each item to DirectMessage.
     */
    var isDMSearch = false
    var isFooter = false

    /**
     * Copies the starting items into a separate list, so later reassignment of dataList by the
     * filter leaves the search source unchanged.
     */
    init {
        mainDataList.clear()
        mainDataList.addAll(dataList)
        if (activity is DirectMessagesListView)
            isDMSearch = true
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only creates FeedSearchHolder, so every bound holder passes this
        // check.
        if (holder is FeedSearchHolder) {
            val feed = dataList[position]

            holder.itemView.findViewById<TextView>(R.id.itemIcon).apply {
                if (activity is QuestionsActivity)
                    text = activity.getString(R.string.fal_fa_question_circle)
                else
                    text = activity.getString(R.string.far_fa_newspaper)
            }
            holder.itemView.findViewById<TextView>(R.id.feedTitle).text =
                UiUtility.removeUnderlines(feed.title)

            // strippedDesc is preferred over feedMessage. For example, if strippedDesc is "" and
            // feedMessage is "Hi", the row shows "Hi". When both are null or empty the view is
            // hidden. show() is needed because a recycled row may have been hidden earlier.
            when {
                feed.strippedDesc?.isNullOrEmpty() == false -> holder.itemView.findViewById<TextView>(
                    R.id.feedMessage
                ).apply {
                    text = KUtility.fromHtml(Utility.decodeTags(feed.strippedDesc))
                    show()
                }
                feed.feedMessage?.isNullOrEmpty() == false -> holder.itemView.findViewById<TextView>(
                    R.id.feedMessage
                ).apply {
                    text = KUtility.fromHtml(Utility.decodeTags(feed.feedMessage))
                    show()
                }
                else -> holder.itemView.findViewById<TextView>(R.id.feedMessage).hide()
            }
            // Runs after the text is set, so links are detected in the current message; it also
            // runs when the view is hidden.
            Utility.linkifyTextView(
                holder.itemView.findViewById<TextView>(R.id.feedMessage),
                context,
                false,
                true
            )

            holder.itemView.findViewById<TextView>(R.id.createOn).text =
                TimeUtility.formatTime(
                    feed.createdAt.toLong()
                )

            // Set again on every bind so a recycled row opens the feed it now shows, not the one
            // bound before.
            holder.itemView.setOnClickListener { openFeedDetails(this, feed, it) }
        }
    }

    /**
     * One layout serves every position; viewType is not used.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        return FeedSearchHolder(
            inflater.inflate(
                R.layout.search_feed_item,
                parent,
                false
            )
        )
    }

    /**
     * Replaces the shown list and the unfiltered copy used for searching.
     */
    fun setData(data: ArrayList<Feed>) {
        // The caller's list becomes the displayed list itself, and the unfiltered copy is rebuilt
        // from it. No notify call happens here, so the caller must refresh the view.
        dataList = data
        mainDataList.clear()
        mainDataList.addAll(dataList)
    }

    override fun getFilter(): Filter {
        if (filter == null)
            filter = MediaGalleryFilter()
        return filter!!
    }

    inner class MediaGalleryFilter : Filter() {
        var count = 0
        var oldConstraint: CharSequence? = ""

        @SuppressLint("DefaultLocale")
        override fun performFiltering(constraint: CharSequence): FilterResults {
            // Every compared field is lowercased with the same default locale, so matching ignores
            // case.
            val query = constraint.toString().lowercase(Locale.getDefault())

            val result = FilterResults()
            val newList = arrayListOf<Feed>()

            // trim removes spaces and control characters, so a query of only whitespace returns
            // the full list instead of filtering.
            if (query.trim { it <= ' ' }.isNotEmpty()) {
                if (mainDataList.isNotEmpty()) {
                    val size = mainDataList.size
                    for (i in 0 until size) {
                        val tempFeed = mainDataList[i]
                        var isAdded: Boolean
                        // Checks stop at the first match, in this order: sender name, recipient
                        // name, message, title, conversation name, stripped description, full
                        // message, then comments or DM subject. For example, the query "ann"
                        // matches a sender named "Anna" before any text is read. Names come from
                        // MAColleaguesCache.master, so an id missing from that cache never matches
                        // by name.
                        isAdded =
                            if (tempFeed.fromUserId != null && MAColleaguesCache.master[tempFeed.fromUserId] != null) {
                                MAColleaguesCache.master[tempFeed.fromUserId]!!.name.lowercase(
                                    Locale.getDefault()
                                ).contains(query)
                            } else {
                                false
                            }
                        if (!isAdded) {
                            isAdded =
                                if (tempFeed.toUserId != null && MAColleaguesCache.master[tempFeed.toUserId] != null) {
                                    MAColleaguesCache.master[tempFeed.toUserId]!!.name.lowercase(
                                        Locale.getDefault()
                                    ).contains(query)
                                } else {
                                    false
                                }
                        }
                        if (!isAdded) {
                            isAdded = tempFeed.feedMessage != null &&
                                tempFeed.feedMessage.lowercase(Locale.getDefault()).contains(query)
                        }
                        if (!isAdded) {
                            isAdded = tempFeed.title != null && tempFeed.title.lowercase(
                                Locale.getDefault()
                            ).contains(query)
                        }
                        if (!isAdded) {
                            isAdded = tempFeed.convName != null &&
                                tempFeed.convName.lowercase(Locale.getDefault()).contains(query)
                        }
                        if (!isAdded) {
                            isAdded = tempFeed.strippedDesc != null &&
                                tempFeed.strippedDesc.lowercase(Locale.getDefault()).contains(query)
                        }
                        if (!isAdded) {
                            isAdded = tempFeed.fullFeedMessage != null &&
                                tempFeed.fullFeedMessage.lowercase(Locale.getDefault()).contains(query)
                        }
                        if (!isAdded) {
                            // The DM subject is only searched when the feed has no comments
                            if (tempFeed.comments != null && !tempFeed.comments.isEmpty()) {
                                // A match in either the full message or the title of any single
                                // comment is enough to include the feed.
                                for (comment in tempFeed.comments) {
                                    if (comment.fullMessage.lowercase(Locale.getDefault()).contains(query) ||
                                        comment.commentTitle.lowercase(Locale.getDefault()).contains(query)
                                    ) {
                                        isAdded = true
                                        break
                                    }
                                }
                            } else if (isDMSearch) {
                                val directMessage = tempFeed as DirectMessage
                                if (!directMessage.dmSubject.isNullOrEmpty()) {
                                    isAdded = directMessage.dmSubject.lowercase(Locale.getDefault()).contains(query)
                                }
                            }
                        }

                        if (isAdded) {
                            newList.add(tempFeed)
                        }
                    }
                }
                // If mainDataList is empty, a non-empty query yields an empty list with count 0.
                result.values = newList
                result.count = newList.size
            } else {
                // A fresh list is returned, so the displayed list never becomes the same object as
                // mainDataList.
                newList.addAll(mainDataList)
                result.values = newList
                result.count = mainDataList.size
            }

            return result
        }

        /**
         * When values is null, dataList and count keep their previous values, but the list is
         * still redrawn.
         */
        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            results.values?.let {
                dataList = it as ArrayList<Feed>
                count = results.count
            }
            notifyDataSetChanged()

            if (count == 0 && oldConstraint != null && constraint.isNotEmpty()) {
                oldConstraint.toString().trim().equals(constraint.toString().trim(), ignoreCase = true)
            }
            // Stores the query just applied so the next call can compare against it.
            oldConstraint = constraint
        }
    }

    /**
     * Holds no view references; each bind looks its views up by id.
     */
    inner class FeedSearchHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {
        @JvmStatic
        fun openFeedDetails(adapter: SearchFeedAdapter, feed: Feed, view: View) {
            val activity = adapter.activity
            val feedDetailsIntent = Intent(activity, FeedDetailsView::class.java)
            feedDetailsIntent.putExtra("feedId", feed.id)
            FeedsCache.getInstance().updateIsUpdatingFlag(feed.id, false)
            activity.isActivityPerformed = true
            activity.startActivityForResult(feedDetailsIntent, 13)
        }
    }
}
