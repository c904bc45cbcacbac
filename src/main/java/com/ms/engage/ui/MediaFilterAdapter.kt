/*
 * Shows one row per filter category, with the filter name and either a count of its selected ids
 * from selectedHashMap or the "any" text. Row clicks go through ListItemActionClickListener, which
 * receives this adapter, the row model and the value 2. The static companion function is the only
 * route to the private onFilterItemClick, which hands the model to mediaFilterListener.
 */
package com.ms.engage.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.R

class MediaFilterAdapter(
    var context: Context,
    var listdata: ArrayList<FilterCategoryModel>,
    var selectedHashMap: HashMap<String, ArrayList<String>>,
    var projectId: String?,
    var mediaFilterListener: MediaFilterListener
) : RecyclerView.Adapter<MediaFilterAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return listdata.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = listdata[position]

        val selectedList = selectedHashMap[model.filterId]
        // A missing or empty selection both show the "any" text; three selected ids format "3"
        // into the selected-count string.
        if (selectedList != null && selectedList.isNotEmpty()) {
            holder.itemView.findViewById<TextView>(R.id.selectedCategory).text =
                String.format(context.getString(R.string.str_filter_selected),selectedList.size.toString())
        }
        else{
            holder.itemView.findViewById<TextView>(R.id.selectedCategory).text = context.getString(R.string.str_any)
        }
        holder.itemView.findViewById<TextView>(R.id.categoryName).text = model.filterName
        holder.itemView.setOnClickListener(ListItemActionClickListener(this, model, 2))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.media_filter_item, parent, false)
        return ViewHolder(view)
    }

    private fun onFilterItemClick(model: FilterCategoryModel, view: View?) {
        // The when has only an else branch, so every view id, including a null view, reaches the
        // listener.
        when (view?.id) {
            else -> {
                mediaFilterListener.filterClickListener(model)
            }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    companion object {
        /**
         * JvmStatic exposes this as a static method to Java callers, and it forwards to the
         * private handler.
         */
        @JvmStatic
        fun onFilterItemClick(adapter: MediaFilterAdapter, model: FilterCategoryModel, view: View?) = adapter.onFilterItemClick(model, view)
    }
}
