/*
 * Shows media categories as checkable rows, each checked when its categoryId is in
 * selectedFilters. A row click goes through CategoryFeedClickListener to onItemClicked, which
 * flips the row's checkbox and reports to mediaItemClickListener the state from before the flip.
 * The adapter never edits selectedFilters itself; onBindViewHolder re-reads it on every bind.
 */
package com.ms.engage.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.R
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.hide

class MediaOtherCategoriesAdapter(
    val context: Context,
    private var categoryList: ArrayList<MediaCategoryModel>,
    var selectedFilters: ArrayList<String>,
    var mediaItemClickListener: OnMediaItemClickListener?
) : RecyclerView.Adapter<MediaOtherCategoriesAdapter.ItemViewHolder>() {
    override fun getItemCount(): Int {
        return categoryList.size
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val model = categoryList[position]
        holder.itemView.findViewById<TextView>(R.id.list_view_item_text).text = model.categoryName
        // This adapter shows the categorylistitem layout without its child count or arrow.
        holder.itemView.findViewById<TextView>(R.id.childCount).hide()
        holder.itemView.findViewById<ImageView>(R.id.list_view_right_arrow).hide()
        MAThemeUtil.setCheckBoxColor(holder.itemView.findViewById(R.id.list_view_item_checkbox))
        val categoryId = model.categoryId
        val isChecked = selectedFilters.contains(categoryId)
        holder.itemView.findViewById<CheckBox>(R.id.list_view_item_checkbox).isChecked = isChecked
        holder.itemView.setOnClickListener(CategoryFeedClickListener(holder, this, position, model, 0))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.categorylistitem, parent, false)
        return ItemViewHolder(v)
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {
        @JvmStatic
        fun onItemClicked(holder: ItemViewHolder, adapter: MediaOtherCategoriesAdapter, position: Int, model: MediaCategoryModel, view: View) = with(adapter) {
            holder.itemView.findViewById<CheckBox>(R.id.list_view_item_checkbox).isChecked = !holder.itemView.findViewById<CheckBox>(R.id.list_view_item_checkbox).isChecked
            if (mediaItemClickListener != null) mediaItemClickListener!!.mediaItemClick(position, model, !holder.itemView.findViewById<CheckBox>(R.id.list_view_item_checkbox).isChecked)
        }
    }
}
