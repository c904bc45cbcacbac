/*
 * Shows tracker rows in a RecyclerView, with an optional footer row at the end that asks for more
 * data when it comes into view. trackerList is what is on screen, while listMain keeps the full
 * set that TrackerFilter searches; setData replaces both. Binding the footer reads the passed
 * recycler's LinearLayoutManager to decide whether to call onLoadMore or drop the footer.
 * Copy-link, pin and row clicks all go to the single supplied listener, which uses view tags to
 * tell rows apart, and openTrackerDetails starts the tracker details screen for a model.
 */
package com.ms.engage.ui.trackers

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.R
import com.ms.engage.model.TrackerModel
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.FeedClickListener
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.TextAwesome
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import kotlinx.android.synthetic.main.old_feeds_footer_layout.view.*
import kotlinx.android.synthetic.main.tracker_item_with_menu.view.*

class TrackerAdapter(var trackerList: ArrayList<TrackerModel>,
                     var context: Context,
                     var listener: View.OnClickListener,
                     var onLoadMoreListener: OnLoadMoreListener,
                     private var wikiRecycler : EmptyRecyclerView) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {
    // Built the first time getFilter is called and then reused.
    private var filter: TrackerFilter? = null
    // While true, getItemCount adds one row at position trackerList.size for the footer.
    private var footer: Boolean = true
    // Unfiltered copy that every search starts from, so narrowing a search never loses rows that a
    // wider one would show again.
    var listMain = ArrayList<TrackerModel>()

    init {
        listMain.addAll(trackerList)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Item rows can index trackerList directly because the only position past its end is the
        // footer.
        if (holder.itemViewType == Item) {
            val trackerModel = trackerList[position]
            (holder as TrackerHolder).itemView.trackerName.text =  trackerModel.name
            val trackerIcon = holder.itemView.trackerIcon
            // Tints the icon's existing background drawable; Color.parseColor throws on a string
            // it cannot parse, and nothing here catches that.
            if (trackerModel.colorCode.isNotEmpty()) {
                val drawable = trackerIcon.background
                DrawableCompat.setTint(drawable, Color.parseColor(trackerModel.colorCode))
                trackerIcon.background = drawable;
            }
            // iconUrl is used as a string resource name; a "fab" prefix switches the TextAwesome
            // to that font, anything else resets it with init.
            if (trackerModel.iconUrl.isNotEmpty()) {
                trackerIcon.text = Utility.getStringResourceByName(context,trackerModel.iconUrl)
                if(trackerModel.iconUrl.startsWith("fab")) {
                    trackerIcon.setFont("fab")
                } else {
                    trackerIcon.init()
                }
            }
            var lmDate = ""
            // "0" means no submission, so the date text stays empty; if parsing or formatting
            // throws, lmDate also stays empty.
            if (trackerModel.lastSubmissionDate != "0") {
               try {
                   lmDate = context.getString(R.string.str_modified_on) +" "+ TimeUtility.formatTimeOfFeedToString(trackerModel.lastSubmissionDate.toLong())
                   holder.itemView.findViewById<TextView>(R.id.updateAt).text = lmDate
               } catch (e: Exception) { }
            }
            // Written every time so a recycled view never keeps the previous row's date.
            holder.itemView.findViewById<TextView>(R.id.updateAt).text = lmDate
            if (trackerModel.isPinned) {
                holder.itemView.findViewById<TextAwesome>(R.id.pinIcon).show()
                MAThemeUtil.setTextViewThemeColor(holder.itemView.findViewById(R.id.pinIcon))

            } else
                holder.itemView.findViewById<TextAwesome>(R.id.pinIcon).hide()

            // The shared listener reads these tags: the link for copy, and the model plus its
            // position under R.id.position for pinning.
            holder.itemView.findViewById<RelativeLayout>(R.id.copy_link).tag = trackerModel.mLink
            holder.itemView.findViewById<RelativeLayout>(R.id.copy_link).setOnClickListener(listener)
            holder.itemView.findViewById<RelativeLayout>(R.id.pin_it).tag = trackerModel
            holder.itemView.findViewById<RelativeLayout>(R.id.pin_it).setTag(R.id.position,position)
            holder.itemView.findViewById<RelativeLayout>(R.id.pin_it).setOnClickListener(listener)
            holder.itemView.findViewById<TextView>(R.id.pin_it_label).text = if (trackerModel.isPinned) context.getString(R.string.str_dm_unwatch_it) else context.getString(R.string.str_watch)
            // Replaces the listener set in TrackerHolder's init with one tied to this row's model.
            holder.itemView.setOnClickListener(FeedClickListener(this, trackerModel, 1))
        } else {
            val layoutManager = wikiRecycler.layoutManager
            val mLayoutManager = layoutManager as LinearLayoutManager
            // With no rows there is nothing to page from, so no load is requested.
            if (trackerList.size == 0) return
            // Example: 20 rows with the last completely visible at 8 gives 9 < 20, so there is
            // more; onLoadMore runs only when the last visible position plus one equals the footer
            // position, e.g. 19 + 1 == 20.
            if (mLayoutManager.findLastCompletelyVisibleItemPosition() + 1 < trackerList.size) {
                if (mLayoutManager.findLastVisibleItemPosition() + 1 == position) {
                    onLoadMoreListener.onLoadMore()
                }
            } else {
                // All rows fit fully on screen, so the footer is dropped and its removal is posted
                // 200 ms later instead of being notified during the bind.
                footer = false
                Handler().postDelayed({ notifyItemRemoved(trackerList.size) }, 200)
            }
        }
    }
    override fun getFilter(): Filter {
        if (filter == null)
            filter = TrackerFilter()
        return filter as TrackerFilter
    }

    inner class TrackerFilter : Filter() {
        internal var count: Int = 0
        internal var oldConstraint: CharSequence? = ""
        @SuppressLint("DefaultLocale")
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // A constraint that is null, or blank once spaces and control characters are trimmed,
            // returns a copy of all of listMain.
            val filterString = constraint?.toString()?.toLowerCase() ?: ""
            val results = FilterResults()
            val filterList = ArrayList<TrackerModel>()
            if (filterString.trim { it <= ' ' }.isEmpty()) {
                filterList.addAll(listMain)
                results.values = filterList
                results.count = filterList.size
                return results
            }
            if (listMain.isNotEmpty()) {
                for (trackerModel in listMain) {
                    val nameString = trackerModel.name.toLowerCase()
                    // Escaping makes the typed text match literally, so "(.*)text(.*)" is a
                    // case-insensitive substring test on the name.
                    val reg = "(.*)${Regex.escape(filterString)}(.*)"
                    if (nameString.matches(reg.toRegex())) {
                        filterList.add(trackerModel)
                    }
                }
            }
            results.values = filterList
            results.count = filterList.size

            return results
        }

        /**
         * Points trackerList at the result list and leaves listMain as it is, so later searches
         * still see every tracker.
         */
        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            if (results.values != null) {
                trackerList = results.values as ArrayList<TrackerModel>
                count = results.count

            }
            notifyDataSetChanged()
            oldConstraint = constraint
        }
    }

    override fun getItemCount(): Int {
        // Example: 10 trackers with the footer on gives 11 positions, the last one being the
        // footer.
        return if (footer) trackerList.size + 1 else trackerList.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == trackerList.size) Footer else Item
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        if (viewType == Item) {
            val v = LayoutInflater.from(context).inflate(R.layout.tracker_item_with_menu, parent, false)
            viewHolder = TrackerHolder(v)
        } else {
            val v = LayoutInflater.from(context).inflate(R.layout.old_feeds_footer_layout, parent, false)
            viewHolder = FooterHolder(v)
        }
        return viewHolder
    }

    // trackerList holds the caller's list itself, while listMain receives a separate copy.
    fun setData(list: ArrayList<TrackerModel>) {
        this.trackerList = list
        listMain.clear()
        listMain.addAll(list)
        notifyDataSetChanged()
    }

    // Sets the same flag as setFooter, and neither one notifies the view, so the change shows on
    // the next refresh.
    fun setNoFooter(footer: Boolean) {
        this.footer = footer
    }

    inner class TrackerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            // Default row click, which onBindViewHolder replaces for each bound row.
            itemView.setOnClickListener(listener)
        }
     }

    inner class FooterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // Footer text and theme colors are set once, when the footer view is created.
            itemView.old_feeds_id.text = context.getString(R.string.fetch_older_tracker)
            MAThemeUtil.setThemColorTextSelector(itemView.old_feeds_id)
            MAThemeUtil.setProgressBarColor(itemView.old_feeds_footer_progressbar)
        }
    }


    companion object {
        /**
         * View-type values returned by getItemViewType and checked in onCreateViewHolder and
         * onBindViewHolder.
         */
        const val Item = 1
        const val Footer = 2

        @JvmStatic
        fun openTrackerDetails(adapter: TrackerAdapter, trackerModel: TrackerModel, view: View) = with(adapter) {
            val intent = Intent(context, TrackerDetailsWebView::class.java)
            intent.putExtra("url", trackerModel.mLink)
            intent.putExtra("trackerId", trackerModel.id)
            (context as BaseActivity).isActivityPerformed = true
            context.startActivity(intent)
        }
    }

    // Reports whether the footer row is counted right now, which becomes false once the binding
    // code finds that every row fits on screen.
    fun isFooter():Boolean = this.footer
    fun setFooter(j:Boolean) {  this.footer = j }

}
