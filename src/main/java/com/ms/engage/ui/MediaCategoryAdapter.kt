/*
 * Binds a flat list of media categories to checkbox rows, indenting each row by its level and
 * checking those whose id is in selectedFilter. A row click flips its checkbox and reports to
 * mediaItemClickListener; the adapter never changes selectedFilter itself, so the listener must
 * keep it in step.
 */
package com.ms.engage.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ms.engage.R
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.UiUtility

class MediaCategoryAdapter(
    val context: Context,
    private var categoryList: ArrayList<MediaCategoryModel>,
    var selectedFilter: ArrayList<String>,
    var mediaItemClickListener: OnMediaItemClickListener?
) : RecyclerView.Adapter<MediaCategoryAdapter.ItemViewHolder>() {

    /**
     * These start in dp and are turned into pixels once in init, which runs after these
     * initialisers.
     */
    private var rootPadding = 10
    private var level1Padding = 25
    private var level2Padding = 40
    private var level3Padding = 55
    private var deepPadding = 70
    private var verticalPadding = 4

    init {
        rootPadding = UiUtility.dpToPx(context, rootPadding.toFloat())
        level1Padding = UiUtility.dpToPx(context, level1Padding.toFloat())
        level2Padding = UiUtility.dpToPx(context, level2Padding.toFloat())
        level3Padding = UiUtility.dpToPx(context, level3Padding.toFloat())
        deepPadding = UiUtility.dpToPx(context, deepPadding.toFloat())
        verticalPadding = UiUtility.dpToPx(context, verticalPadding.toFloat())
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int {
        return categoryList.size
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val categoryModal = categoryList[position]
        holder.itemView.findViewById<TextView>(R.id.categoryTitle).text =
            categoryModal.categoryName

        // Indent the row by its category level
        holder.itemView.setPadding(
            when (categoryModal.level) {
                0 -> rootPadding
                1 -> level1Padding
                2 -> level2Padding
                3 -> level3Padding
                else -> deepPadding
            },
            verticalPadding,
            rootPadding,
            verticalPadding
        )


        val checkBox = holder.itemView.findViewById<CheckBox>(R.id.checkbox)
        MAThemeUtil.setCheckBoxColor(checkBox)
        holder.itemView.findViewById<CheckBox>(R.id.checkbox).isChecked =
            selectedFilter.contains(categoryModal.categoryId)
        holder.itemView.setOnClickListener {
            holder.itemView.findViewById<CheckBox>(R.id.checkbox).isChecked =
                !holder.itemView.findViewById<CheckBox>(R.id.checkbox).isChecked
            // The third argument is the negation of the new state, so it is true when a checked
            // row was just unchecked; position is the one captured at bind time.
            mediaItemClickListener?.mediaItemClick(
                position,
                categoryModal,
                !holder.itemView.findViewById<CheckBox>(R.id.checkbox).isChecked
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val v = LayoutInflater.from(context)
            .inflate(R.layout.media_category_list_item, parent, false)
        return ItemViewHolder(v)
    }
}
