/*
 * Shows notes as cards in a RecyclerView, optionally followed by a footer row that asks for older
 * notes when it comes on screen. Two lists are kept: list is what is displayed and indexed by
 * position, while listMain is the full copy that the title filter searches. setData replaces both,
 * but filtering only replaces list. Each card passes its note and position to the shared click
 * listener through view tags, and setSelectedPosition marks one card, which shows on its next
 * bind.
 */
package com.ms.engage.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.ms.engage.R
import com.ms.engage.model.NoteModel
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.TextAwesome
import com.ms.engage.widget.recycler.OnLoadMoreListener

import java.util.Locale

/**
 * Uses two view types, MAIN_ITEM for note cards and FOOTER_ITEM for the trailing row, and counts
 * the footer only while isFooter is true.
 */
class NotesRecyclerAdapter(
    var list: ArrayList<NoteModel>,
    var context: Activity, var onLoadMoreListener: OnLoadMoreListener,
    private val contextMenuListener: View.OnCreateContextMenuListener,
    val clickListener: View.OnClickListener,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    /**
     * Full, unfiltered copy of the notes, filled from list at construction; the filter searches
     * this list and never list, so clearing a search brings back every note.
     */
    var listMain: ArrayList<NoteModel> = ArrayList()
    /**
     * Position whose three-dot icon is drawn as active; -1 matches no position, so no card is
     * highlighted.
     */
    private var selectedPosition: Int = -1
    var isFooter: Boolean = true
    /**
     * Created lazily by getFilter so every call returns the same instance.
     */
    private var filter: NotesFilter? = null

    init {
        listMain.addAll(list)
    }

    /*
    * Holds a note card and tints the background of its icon.
    * */
    inner class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        init {
            // Shape value 2 picks a circular icon background; any other value picks a rounded
            // square.
            if (Utility.getPhotoShape(context) == 2) {
                itemView.findViewById<TextView>(R.id.note_icon).setBackgroundResource(R.drawable.gray_circle1)
            } else {
                itemView.findViewById<TextView>(R.id.note_icon).setBackgroundResource(R.drawable.gray_round_couner)
            }

            // The background is set above before this cast so the grey color lands on that
            // drawable; both resources must inflate as GradientDrawable or the cast throws.
            val bgShape = itemView.findViewById<TextView>(R.id.note_icon).background as GradientDrawable
            bgShape.setColor(ContextCompat.getColor(context, R.color.grey))
        }
    }

    class FooterHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        init {
            itemView.findViewById<TextView>(R.id.old_feeds_id).setText(R.string.fetch_older_notes)
            MAThemeUtil.setThemColorTextSelector(itemView.findViewById(R.id.old_feeds_id))
            MAThemeUtil.setProgressBarColor(itemView.findViewById(R.id.old_feeds_footer_progressbar))
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The footer sits one past the last note: with 5 notes, positions 0 to 4 are notes and
        // position 5 is the footer.
        return if (position == list.size) {
            FOOTER_ITEM
        } else {
            MAIN_ITEM
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == MAIN_ITEM) {
            ViewHolder(LayoutInflater.from(context).inflate(R.layout.notes_item_basic, parent, false))
        } else {
            FooterHolder(LayoutInflater.from(context).inflate(R.layout.old_feeds_footer_layout, parent, false))
        }
    }

    override fun onBindViewHolder(baseHolder: RecyclerView.ViewHolder, position: Int) {
        if (baseHolder.itemViewType == MAIN_ITEM) {
            val model = list[position]
            val holder = baseHolder as ViewHolder
            // The pin label follows the pin state: a pinned note gets str_dm_unwatch_it, an
            // unpinned one str_watch.
            if (model.pinned) {
                (((holder.itemView.findViewById(R.id.pin_it) as RelativeLayout).findViewById(R.id.pin_it_img)) as ImageView).setImageDrawable(
                    ContextCompat.getDrawable(context, R.drawable.feed_pinit_icon)
                )
                ((holder.itemView.findViewById(R.id.pin_it) as RelativeLayout).findViewById(R.id.pin_it_label) as TextView)
                    .setText(context.resources.getString(R.string.str_dm_unwatch_it))
            } else {
                (((holder.itemView.findViewById(R.id.pin_it) as RelativeLayout).findViewById(R.id.pin_it_img)) as ImageView).setImageDrawable(
                    ContextCompat.getDrawable(context, R.drawable.feed_pinit_icon)
                )
                ((holder.itemView.findViewById(R.id.pin_it) as RelativeLayout).findViewById(R.id.pin_it_label) as TextView)
                    .setText(context.resources.getString(R.string.str_watch))
            }

            holder.itemView.findViewById<TextView>(R.id.title).text = model.title
            holder.itemView.contentDescription = position.toString()
            val dateTitle = context.getString(R.string.str_modified_on) + " " + (TimeUtility.formatTime(model.updatedAt.toLong()))
            holder.itemView.findViewById<TextView>(R.id.date).text = dateTitle
            holder.itemView.findViewById<View>(R.id.smContentView).setTag(model)
            holder.itemView.findViewById<View>(R.id.smContentView).setOnCreateContextMenuListener(contextMenuListener)

            // The map carries the note and its position under the keys "note" and "pos" for
            // clickListener; bindItemTags builds the same map for the pin and copy-link rows.
            val map: HashMap<String, Any> = hashMapOf("note" to model, "pos" to position)
            holder.itemView.findViewById<ImageView>(R.id.three_dot_icon).tag = map
            holder.itemView.findViewById<ImageView>(R.id.three_dot_icon).setOnClickListener(clickListener)
            // Both branches set the icon because holders are reused: without clearColorFilter a
            // recycled card would keep the active tint of a previously selected row.
            if (selectedPosition == position) {
                holder.itemView.findViewById<ImageView>(R.id.three_dot_icon).setImageResource(R.drawable.down_arrow_active)
                holder.itemView.findViewById<ImageView>(R.id.three_dot_icon).setColorFilter(ContextCompat.getColor(context, R.color.home_text_color),
                    PorterDuff.Mode.SRC_ATOP)
            } else {
                holder.itemView.findViewById<ImageView>(R.id.three_dot_icon).clearColorFilter()
                holder.itemView.findViewById<ImageView>(R.id.three_dot_icon).setImageResource(R.drawable.down_arrow)
            }
            // Opens the details view of the tapped note.
            holder.itemView.findViewById<View>(R.id.smContentView).setOnClickListener(DispatchClickListener7(this, model, 3))
            holder.itemView.setTag(model)

            // The share icon is shown if the note is shared, has link sharing on, or has
            // isckeditorcollab set; otherwise it is removed from layout.
            holder.itemView.findViewById<TextAwesome>(R.id.shareIcon).visibility =
                if (model.isShare || model.isLinkSharingOn || model.isckeditorcollab) View.VISIBLE else View.GONE

            bindItemTags(holder.itemView.findViewById<RelativeLayout>(R.id.pin_it), model, position)

            // The copy-link row is only wired when link sharing is on; otherwise it is hidden so a
            // recycled card does not keep it.
            if (model.isLinkSharingOn) {
                bindItemTags(holder.itemView.findViewById<RelativeLayout>(R.id.copy_link), model, position)
                show(holder.itemView)
            } else {
                hide(holder.itemView.findViewById<RelativeLayout>(R.id.copy_link))
            }

        }
    }

    /**
     * Makes the view visible, tags it with the same note and position map as the three-dot icon,
     * and routes its clicks to clickListener.
     */
    private fun bindItemTags(view: View, model: NoteModel, position: Int) {
        view.visibility = View.VISIBLE
        val map = HashMap<String, Any>()
        map["pos"] = position
        map["note"] = model
        view.tag = map
        view.setOnClickListener(clickListener)
    }

    /**
     * Replaces both the displayed and the full list, which drops any active filter result until
     * the filter runs again.
     */
    fun setData(list: ArrayList<NoteModel>) {
        this.list = list
        listMain.clear()
        listMain.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Does not notify the adapter, so the new highlight appears only when the affected rows are
     * bound again.
     */
    fun setSelectedPosition(selectedPosition: Int) {
        this.selectedPosition = selectedPosition
    }

    /* Filters the notes by their title */
    inner class NotesFilter : Filter() {
        internal var count: Int = 0
        internal var oldConstraint: CharSequence? = ""

        @SuppressLint("DefaultLocale")
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            var constraint = constraint
            // A null constraint is treated like an empty search, which restores the full list.
            if (constraint == null)
                constraint = ""

            val results = FilterResults()
            val filterdNotes = ArrayList<NoteModel>()
            // Lowercasing both the pattern and each title with the default locale makes the match
            // case-insensitive.
            val filterPattern = constraint.toString().lowercase(Locale.getDefault())

            // A blank constraint restores the full list.
            if (filterPattern.trim { it <= ' ' }.isEmpty()) {
                // Copies listMain so that list, which publishResults replaces, does not become the
                // same object as listMain.
                val tempList = ArrayList<NoteModel>()
                tempList.addAll(listMain)
                results.values = tempList
                results.count = tempList.size
            } else {
                if (listMain.isNotEmpty()) {
                    val charClassAndLength = "(.*)"
                    // The escaped text wrapped in "(.*)" on both sides must match the whole title,
                    // which amounts to a substring test: "plan" matches "weekly planning".
                    // Escaping makes characters such as "." or "(" match literally.
                    val pattern = Regex(charClassAndLength + Regex.escape(filterPattern) + charClassAndLength)

                    for (noteObjs in listMain) {
                        val text = noteObjs.title.lowercase(Locale.getDefault())
                        if (pattern.matches(text))
                            filterdNotes.add(noteObjs)
                    }
                }
                results.values = filterdNotes
                results.count = filterdNotes.size
            }

            return results
        }

        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            // Results are applied only when values is non-null; both branches of performFiltering
            // set it.
            val filterResults = results.values
            if (filterResults != null) {
                list = results.values as ArrayList<NoteModel>
                count = results.count
            }
            // The adapter is notified even without new values, so the rows rebind either way.
            this@NotesRecyclerAdapter.notifyDataSetChanged()
            oldConstraint = constraint
        }
    }

    override fun getFilter(): NotesFilter {
        if (filter == null)
            filter = NotesFilter()

        return filter!!
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        // The load request fires each time the footer row is attached, for example when scrolling
        // reaches the end, and fires again on every reattach.
        if (holder is FooterHolder) {
            onLoadMoreListener.onLoadMore()
        }
    }

    override fun getItemCount(): Int {
        return if (isFooter) list.size + 1 else list.size
    }

    companion object {
        const val MAIN_ITEM: Int = 1
        const val FOOTER_ITEM: Int = 2

        @JvmStatic
        fun openNoteDetails(adapter: NotesRecyclerAdapter, model: NoteModel, view: View) = with(adapter) {
            val intent = Intent(context, NotesDetailsViewKt::class.java)
            intent.putExtra("noteId", model.id)
            val activity = context
            if (activity is BaseActivity) {
                activity.isActivityPerformed = true
            }
            activity.startActivityForResult(intent, 1000)
        }
    }
}
