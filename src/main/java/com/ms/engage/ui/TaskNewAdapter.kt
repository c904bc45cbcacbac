/*
 * Shows a list of tasks in a RecyclerView, with an optional loading footer at the end, and filters
 * that list by matching words in task titles. The caller hands in the full list through the
 * constructor or setData. The search filter reads that full list, and publishResults swaps only
 * the rows on screen. When the footer view is attached to the window, the adapter calls the
 * load-more listener, so scrolling to the end asks for the next page.
 */
package com.ms.engage.ui

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.Cache.AdvancedTask
import com.ms.engage.Cache.Task
import com.ms.engage.R
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.widget.recycler.OnLoadMoreListener
import java.util.ArrayList
import java.util.Locale
import java.util.Vector

class TaskNewAdapter(
    viewModels: List<AdvancedTask>?,
    listener: View.OnClickListener,
    onLoadMoreListener: OnLoadMoreListener?,
    parentActivity: TaskListNewScreen,
    taskDetailsReq: ActivityResultLauncher<Intent>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    private val clickListener: View.OnClickListener = listener
    internal var onLoadMoreListener: OnLoadMoreListener? = onLoadMoreListener
    internal var models: MutableList<AdvancedTask> = java.util.ArrayList<AdvancedTask>()
    /**
     * Starts as the very same list object as models, so whatever the init block adds is also the
     * search source; setData points both fields at the new list.
     */
    private var allModels: MutableList<AdvancedTask> = models
    internal var parentActivity: TaskListNewScreen = parentActivity
    /**
     * When true, one extra row after the last task holds the footer; the init block turns it off
     * when an empty list is passed in.
     */
    private var showFooter = true
    internal var projectID: String = ""
    var taskDetailsReq: ActivityResultLauncher<Intent> = taskDetailsReq


    companion object {
        const val FOOTER_ITEM = 1
        const val TASK_ITEM = 2
    }


    init {
        if (viewModels != null) {
            models.addAll(viewModels)
        }
        // A null list leaves the footer on, while an empty list hides it.
        if (viewModels != null) {
            if (viewModels.isEmpty()) {
                showFooter = false
            }
        }
    }


    fun setFooterFlag(showFooter: Boolean) {
        this.showFooter = showFooter
    }


    fun setProjectID(projectID: String) {
        this.projectID = projectID
    }


    fun setBucket(bucket: String) {
    }


    fun setData(data: ArrayList<AdvancedTask>) {
        models = data
        allModels = data
        // Redraws every row, since both the shown and the searched list were replaced.
        notifyDataSetChanged()
    }


    fun getData(position: Int): Task? {
        // Returns null for the footer position or any index past the shown rows.
        return if (position < models.size) {
            models[position]
        } else null
    }


    override fun getItemCount(): Int {
        // With 5 tasks and the footer on, this gives 6 rows, and row 5 is the footer.
        return if (showFooter) models.size + 1 else models.size
    }


    override fun getItemViewType(position: Int): Int {
        // Only the index one past the last task is the footer; when showFooter is false,
        // getItemCount never reaches that index.
        return if (position == models.size) FOOTER_ITEM else TASK_ITEM
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Footer rows get no binding, because their text and colours are set once in
        // onCreateViewHolder.
        if (holder.itemViewType == TASK_ITEM) {
            (holder as TaskListViewHolder).bindData(models[position])
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TASK_ITEM) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.tasklist_new_itemview, parent, false)
            TaskListViewHolder(view, clickListener, parentActivity, taskDetailsReq)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.old_feeds_footer_layout, parent, false)
            val textResID = view.findViewById<TextView>(R.id.old_feeds_id)
            textResID.setText(R.string.fetching_older)
            MAThemeUtil.setProgressBarColor(view.findViewById<ProgressBar>(R.id.old_feeds_footer_progressbar))
            MAThemeUtil.setTextViewThemeColor(view.findViewById<TextView>(R.id.old_feeds_id))
            FooterAwardHolder(view)
        }
    }


    inner class FooterAwardHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var footerTxt: TextView = itemView.findViewById<TextView>(R.id.old_feeds_id)

    }


    /**
     * RecyclerView attaches the footer each time it scrolls into view, so onLoadMore can be called
     * many times; the listener has to ignore calls that arrive while a request is still running.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder.itemViewType == FOOTER_ITEM && onLoadMoreListener != null) {
            (onLoadMoreListener)!!.onLoadMore()
        }
    }

    private var filter: TaskFilter? = null

    override fun getFilter(): Filter {
        // Made once and reused, so the count and oldConstraint it keeps last across searches.
        if (filter == null)
            filter = TaskFilter()
        return filter!!
    }

    inner class TaskFilter : Filter() {
        internal var count = 0
        internal var oldConstraint: CharSequence? = ""

        override fun performFiltering(constraint: CharSequence?): FilterResults {

            var constraint = constraint
            if (constraint != null)
                // Lowercasing here, together with lowercasing the title, makes the prefix test
                // case-insensitive.
                constraint = constraint.toString().lowercase(Locale.getDefault())
            else
                constraint = ""
            var filterResults: FilterResults = FilterResults()
            val vectorTask:Vector<AdvancedTask> = Vector()
            // A blank or whitespace-only query skips matching and returns the full list.
            if (constraint.trim { it <= ' ' }.isNotEmpty()) {
                if(allModels.isNotEmpty()) {
                    for (index in  allModels.indices) {
                        val obj = allModels.get(index)
                        val input: String = obj.title!!.lowercase(Locale.getDefault())
                        val regex = " ".toRegex()
                        val split = regex.split(input, 0)
                        // Words of the title without trailing empty entries
                        val arrayList: MutableList<String> = ArrayList()
                        // Walks back from the end to the last non-empty word, then keeps
                        // everything up to it. For example, "fix  login bug " splits into
                        // ["fix","","login","bug",""] and keeps ["fix","","login","bug"].
                        val listIterator = split.listIterator(split.size)
                        while (listIterator.hasPrevious()) {
                            if (listIterator.previous().isNotEmpty()) {
                                arrayList.addAll(split.subList(0, listIterator.nextIndex() + 1))
                                break
                            }
                        }
                        for (i in arrayList)
                            // A task matches when any single word begins with the whole query, so
                            // "log" matches "login", but "fix log" matches nothing, because no
                            // single word holds a space.
                            if (i.startsWith(constraint.toString()) || i.equals(constraint.toString(), true)) {
                                vectorTask.add(obj)
                                // Stops after the first matching word, so each task is added at
                                // most once.
                                break
                            }
                    }
                }
                filterResults!!.values = vectorTask
                filterResults!!.count = vectorTask.size

            } else {
                vectorTask.addAll(allModels)
                filterResults!!.values = vectorTask
                filterResults!!.count = allModels.size
            }
            return filterResults!!
        }

        /**
         * Runs on the UI thread after performFiltering, whose results it shows.
         */
        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            val outVector: Vector<AdvancedTask>? = results.values as Vector<AdvancedTask>?
            if (outVector != null) {
                // The filtered result replaces the shown rows, while a later filter still searches
                // the full list last given to the adapter.
                this@TaskNewAdapter.models = outVector!!
                count = results.count
            }
            notifyDataSetChanged()
            oldConstraint = constraint
        }
    }
}
