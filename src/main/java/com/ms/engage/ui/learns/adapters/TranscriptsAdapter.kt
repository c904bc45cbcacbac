/*
 * Lists transcripts in a RecyclerView with a trailing footer row that asks for more data, and
 * filters them by word prefix. dataListOriginal holds the full set and dataList holds the rows
 * shown. setListData replaces both, while TranscriptFilter builds a new dataList from
 * dataListOriginal. The footer's text is set when its holder is created, and onLoadMore fires each
 * time the footer is attached to the window. Tapping a transcript opens CertificatePreviewActivity
 * for it.
 */
package com.ms.engage.ui.learns.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.R
import com.ms.engage.model.TranscriptsModel
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.learns.CertificatePreviewActivity
import com.ms.engage.utils.TimeUtility
import com.ms.engage.widget.recycler.OnLoadMoreListener
import java.util.Locale

class TranscriptsAdapter(
    var dataList: ArrayList<TranscriptsModel>,
    var context: Context,
    private val moreListener: OnLoadMoreListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        const val VIEW_ITEM = 1
        const val FOOTER_ITEM = 2
    }
    private var filter: TranscriptFilter? = null
    var dataListOriginal: ArrayList<TranscriptsModel> = ArrayList()
    /**
     * Adds the footer row after the items. Only publishResults changes it, and only to false, once
     * a filter result is empty.
     */
    var isFooter = true


    /**
     * Copies the constructor list into a separate list, so reassigning dataList while filtering
     * leaves the full set intact.
     */
    init {
        dataListOriginal.clear()
        dataListOriginal.addAll(dataList)
    }

    fun getFilter(): Filter? {
        if (filter == null) {
            filter = TranscriptFilter()
        }
        return filter
    }

    override fun getItemCount(): Int {
        // With 5 transcripts and isFooter true this returns 6, and the sixth row is the footer.
        return if (isFooter) dataList.size + 1 else dataList.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (position < dataList.size) VIEW_ITEM else FOOTER_ITEM
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TranscriptHolder) {
            dataList[position].apply {
                holder.itemView.findViewById<TextView>(R.id.title).text = name
                // Both dates go through TimeUtility.formatTimeOfByUserDate and are joined as
                // "start - end" into the str_period format string.
                holder.itemView.findViewById<TextView>(R.id.transcriptPeriod).text =
                    context.getString(R.string.str_period).format(
                        "${
                            TimeUtility.formatTimeOfByUserDate(
                                startDate.toLong()
                            )
                        } - ${TimeUtility.formatTimeOfByUserDate(endDate.toLong())}"
                    )
                holder.itemView.findViewById<TextView>(R.id.generatedDate).text =
                    context.getString(R.string.str_generated_date).format(
                        TimeUtility.formatTimeOfByUserDate(
                            generatedDate.toLong()
                        )
                    )


                // The listener is set on every bind, replacing the one from the holder's previous
                // item. downloadUrl and previewUrl both carry the attachment's streaming URL.
                holder.itemView.setOnClickListener {
                    val intent = Intent(context, CertificatePreviewActivity::class.java)
                    intent.putExtra("transcriptId", id)
                    intent.putExtra("transcriptName", name)
                    intent.putExtra("downloadUrl", attachmentModel.streamingUrl)
                    intent.putExtra("previewUrl", attachmentModel.streamingUrl)
                    intent.putExtra("fromAddTranscript", false)
                    // isActivityPerformed is set before the activity starts, and only when the
                    // context is a BaseActivity.
                    if (context is BaseActivity)
                        (context as BaseActivity).isActivityPerformed = true
                    context.startActivity(intent)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == VIEW_ITEM) {
            return TranscriptHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.my_transcripts_item,
                    parent,
                    false
                )
            )
        }
        return FooterHolder(
            LayoutInflater.from(context).inflate(
                R.layout.old_feeds_footer_layout,
                parent,
                false
            )
        )
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)

        if (holder is FooterHolder) {
            // Runs on every attach, so scrolling the footer out and back in requests another page.
            // The listener has to cope with repeated calls.
            moreListener.onLoadMore()
        }

    }

    @SuppressLint("NotifyDataSetChanged")
    fun setListData(listData: ArrayList<TranscriptsModel>) {

        // Both lists are refilled in place with the same items, so any active filter is dropped
        // until the filter runs again.
        dataListOriginal.clear()
        dataListOriginal.addAll(listData)
        dataList.clear()
        dataList.addAll(dataListOriginal)
        notifyDataSetChanged()
    }

    inner class FooterHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<TextView>(R.id.old_feeds_id).text =
                context.getString(R.string.fetch_more)
        }
    }

    class TranscriptHolder(view: View) : RecyclerView.ViewHolder(view)

    inner class TranscriptFilter : Filter() {
        var oldConstraint: CharSequence? = ""
        var count = 0
        @SuppressLint("DefaultLocale")
        override fun performFiltering(constraint: CharSequence): FilterResults {
            var constraint = constraint
            // Lower-casing uses the default locale, and names are lower-cased the same way, so
            // matching ignores case.
            constraint = constraint.toString().lowercase(Locale.getDefault())
            val results = FilterResults()
            val list: ArrayList<TranscriptsModel> = ArrayList<TranscriptsModel>()
            // A blank constraint shows every transcript
            if (constraint.trim { it <= ' ' }.isEmpty()) {
                list.addAll(dataListOriginal)
                results.values = list
                results.count = dataListOriginal.size
            } else {
                if (!dataListOriginal.isEmpty()) {
                    for (suggestionModel in dataListOriginal) {
                        val s = suggestionModel.name.lowercase(Locale.getDefault())
                        // Names are split on single spaces, and a transcript matches when any word
                        // starts with the constraint. For "Fire Safety Basics" and "saf", the word
                        // "safety" matches, and the break adds the transcript only once. A
                        // constraint containing a space matches nothing, since no word holds a
                        // space.
                        val strArr = s.split(" ").toTypedArray()
                        for (str in strArr) {
                            if (str.startsWith(constraint.toString()) || str.equals(
                                    constraint.toString(),
                                    ignoreCase = true
                                )
                            ) {
                                list.add(suggestionModel)
                                break
                            }
                        }
                    }
                }
                results.values = list
                results.count = list.size
            }
            return results
        }

        /**
         * Results whose values are null leave dataList unchanged but still trigger a redraw.
         */
        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            if (results.values != null) {
                dataList = results.values as java.util.ArrayList<TranscriptsModel>
                count = results.count
                // An empty match removes the footer, which stops onLoadMore requests from this
                // list.
                if (count == 0) {
                    isFooter = false
                }
            }
            notifyDataSetChanged()
            oldConstraint = constraint
        }

    }
}
