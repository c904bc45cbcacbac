/*
 * Binds a list of chapters into numbered rows, each showing a tick icon when the chapter's
 * progress is "completed" and otherwise a status icon styled from its iconProperty. iconProperty
 * is either a plain string-resource name or an "icon:text colour:circle colour" triple. Row clicks
 * are handed to ItemActionClickListener along with the adapter, the item and the code 2. The
 * companion's onChapterClick passes only the chapter id on to the optional ChapterClickListener.
 */
package com.ms.engage.ui.learns.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.R
import com.ms.engage.model.ChaptersModel
import com.ms.engage.ui.ItemActionClickListener
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.TextDrawable
import kotlinx.android.synthetic.main.chapters_list_item.view.*

class ChaptersAdapter(var context: Context?, var chapterList: ArrayList<ChaptersModel>,private val chapterClickListener: ChapterClickListener?) :
    RecyclerView.Adapter<ChaptersAdapter.ItemViewHolder>() {

    override fun getItemCount(): Int {
        return chapterList.size
    }

    @SuppressLint("SetTextI18n", "DefaultLocale")
    override fun onBindViewHolder(holder: ItemViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val currentItem = chapterList[position]
        // The number comes from the adapter position, not from the model, so position 0 shows "1."
        // and the numbers follow list order.
        holder.itemView.chapterNo.text = "${position+1}."
        holder.itemView.chapterName.text = currentItem.title

        // Only the exact, case-sensitive text "completed" counts as done; every other value takes
        // the status-icon branch.
        if (currentItem.progress.equals("completed")) {
            // Both icons are set on every bind because holders are reused, so a row would
            // otherwise keep the visibility left by an earlier chapter.
            holder.itemView.chapter_completed_icon.show()
            holder.itemView.chapter_status_icon.hide()
        } else {
            holder.itemView.chapter_completed_icon.hide()
            holder.itemView.chapter_status_icon.show()

            // An empty iconProperty leaves the status icon's text, colours and typeface as they
            // were from the holder's last bind.
            if (currentItem.iconProperty.isNotEmpty()) {
                if (currentItem.iconProperty.contains(":")) {
                    try {
                        // A value with fewer than three parts throws at the missing index before
                        // anything is styled, and the catch leaves the row unchanged. A bad colour
                        // makes parseColor throw, so if only the text colour is bad the background
                        // has already been set.
                        val iconProperty = currentItem.iconProperty.split(":").toTypedArray()
                        val icon = iconProperty[0]
                        val textColor = iconProperty[1]
                        val circleColor = iconProperty[2]

                        holder.itemView.chapter_status_icon.setBackgroundColor(Color.parseColor(circleColor))
                        holder.itemView.chapter_status_icon.setTextColor(Color.parseColor(textColor))
                        holder.itemView.chapter_status_icon.typeface = TextDrawable.getFont(context, icon)
                        holder.itemView.chapter_status_icon.text = Utility.getStringResourceByName(context, icon)
                    }catch (e:Exception){}
                } else {
                    // With no colon, the whole value is used as a resource name, and the colours
                    // and typeface keep their earlier values.
                    holder.itemView.chapter_status_icon.text =
                        Utility.getStringResourceByName(context, currentItem.iconProperty)
                }
            }

        }
        // set click listener
        holder.itemView.setOnClickListener(ItemActionClickListener(this, currentItem, 2))

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(LayoutInflater.from(context)
            .inflate(R.layout.chapters_list_item, parent, false))
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {
        @JvmStatic
        fun onChapterClick(adapter: ChaptersAdapter, currentItem: ChaptersModel, view: View) {
            // With a null listener the click does nothing, and only the chapter id leaves the
            // adapter.
            adapter.chapterClickListener?.chapterClicked(currentItem.id)
        }
    }
}
