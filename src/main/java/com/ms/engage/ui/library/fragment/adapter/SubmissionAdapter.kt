/*
 * Lists TrackerSubmission entries by their formatted creation time, with an optional extra footer
 * row used for paging. isFooter decides whether getItemCount adds one position after the data.
 * getItemViewType maps that position to FOOTER_ITEM, and onCreateViewHolder inflates the footer
 * layout for it. When the footer is attached to the window, onLoadMoreListener.onLoadMore is
 * called. The caller sets isFooter and has to notify the adapter after changing it, because the
 * item count depends on it.
 */
package com.ms.engage.ui.library.fragment.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ms.engage.R
import com.ms.engage.model.TrackerSubmission
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.TimeUtility
import com.ms.engage.widget.recycler.OnLoadMoreListener

class SubmissionAdapter(
    var dataList: ArrayList<TrackerSubmission>,
    var context: Context,
    private val onLoadMoreListener: OnLoadMoreListener,
    var listener: View.OnClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * When true, the count is size + 1. For example, 10 submissions give 11 rows, and position 10
     * is the footer.
     */
    var isFooter: Boolean = false

    override fun getItemCount(): Int {
        return if (isFooter) {
            dataList.size + 1
        } else {
            dataList.size
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Any position at or past the end of dataList is the footer, which can only happen while
        // isFooter is true.
        return if (position < dataList.size) {
            VIEW_ITEM
        } else {
            FOOTER_ITEM
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only data rows are bound; the footer's text and colours are set once in its holder's
        // init.
        if (holder.itemViewType == VIEW_ITEM) {
            holder as SubmissionItem
            val model = dataList[position]
            holder.itemView.findViewById<TextView>(R.id.submissionDate).text =
                TimeUtility.formatTimeOfByUserDate(model.created_at)
            // The tag holds the submission so the shared click listener can tell which row was
            // tapped.
            holder.itemView.findViewById<RelativeLayout>(R.id.item_info).tag = model
            holder.itemView.findViewById<RelativeLayout>(R.id.item_info).setOnClickListener(listener)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == FOOTER_ITEM) {
            val view = LayoutInflater.from(context).inflate(
                R.layout.old_feeds_footer_layout,
                parent, false
            )
            FooterHolder(view)
        } else {
            val view =
                LayoutInflater.from(context).inflate(R.layout.submission_item, parent, false)
            SubmissionItem(view)
        }

    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Loading is triggered on attach, not on bind, so it fires every time the footer scrolls
        // back into view.
        if (holder is SubmissionAdapter.FooterHolder) {
            onLoadMoreListener.onLoadMore()
        }
    }

    inner class SubmissionItem(view: View) : RecyclerView.ViewHolder(view)

    inner class FooterHolder(view: View) : RecyclerView.ViewHolder(view) {


        init {
            view.findViewById<TextView>(R.id.old_feeds_id).text = context.getString(R.string.fetch_more)
            val footerTextView = itemView.findViewById<TextView>(R.id.old_feeds_id)
            MAThemeUtil.setThemColorTextSelector(footerTextView)
            val footerProgressBar =
                itemView.findViewById<ProgressBar>(R.id.old_feeds_footer_progressbar)
            MAThemeUtil.setProgressBarColor(footerProgressBar)
        }
    }

    companion object {
        const val VIEW_ITEM = 1
        const val FOOTER_ITEM = 2
    }
}
