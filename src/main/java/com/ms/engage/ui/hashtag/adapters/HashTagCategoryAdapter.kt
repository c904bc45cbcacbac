/*
 * Shows the hashtag categories as a checklist backed by the shared Cache.selectedHashTagCategories
 * set. Binding reads each row's check from that set, and a row tap goes through handleItemClick,
 * which toggles the category in the set and updates the tapped row's box. Because the state lives
 * in Cache rather than the adapter, it outlives scrolling and rebinding.
 */
package com.ms.engage.ui.hashtag.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.ui.ItemClickListener
import com.ms.engage.ui.hashtag.HashTagCategoryActivity
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.hide

/**
 * Hashtag categories with a check box each; a tap adds the category to, or takes it out of,
 * Cache.selectedHashTagCategories, which the screen confirms or restores.
 */
class HashTagCategoryAdapter(private val activity: HashTagCategoryActivity, private val categories: ArrayList<String>) :
    RecyclerView.Adapter<HashTagCategoryAdapter.ItemViewHolder>() {

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount() = categories.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ItemViewHolder(LayoutInflater.from(activity).inflate(R.layout.categorylistitem, parent, false))

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val view = holder.itemView
        view.findViewById<TextView>(R.id.list_view_item_text).text = categories[position]
        view.findViewById<View>(R.id.list_view_right_arrow).hide()
        view.findViewById<View>(R.id.childCount).hide()
        val checkBox = view.findViewById<CheckBox>(R.id.list_view_item_checkbox)
        MAThemeUtil.setCheckBoxColor(checkBox)
        // The box is only a display of the cached selection; making it non-clickable leaves taps
        // to the row listener, so the set and the box cannot disagree.
        checkBox.isChecked = Cache.selectedHashTagCategories.contains(categories[position])
        checkBox.isClickable = false
        view.setOnClickListener(ItemClickListener(this, position, holder))
    }

    companion object {
        @JvmStatic
        fun handleItemClick(adapter: HashTagCategoryAdapter, position: Int, holder: ItemViewHolder, view: View) {
            val category = adapter.categories[position]
            // remove returns false when the category was not selected, so one call both deselects
            // and tells whether to add. "News" absent goes in; tapped again, it is removed.
            if (!Cache.selectedHashTagCategories.remove(category)) Cache.selectedHashTagCategories.add(category)
            // Only the tapped holder is updated, from the set's new state, rather than rebinding
            // the whole list.
            holder.itemView.findViewById<CheckBox>(R.id.list_view_item_checkbox).isChecked =
                Cache.selectedHashTagCategories.contains(category)
        }
    }
}
