/*
 * Lists RecentSearchModel titles in a RecyclerView and forwards taps to the onClick lambda.
 * ListAdapter diffs submitted lists through DiFF, which treats items as the same when their titles
 * match. So two entries with the same title but a different query count as one item with changed
 * contents, not as separate rows.
 */
package com.ms.engage.ui.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.R

open class MASearchListAdapter(
    val onClick: (RecentSearchModel) -> Unit
) : ListAdapter<RecentSearchModel, MASearchListAdapter.SearchHolder>(DiFF) {
    inner class SearchHolder(it: View):RecyclerView.ViewHolder(it)

    object DiFF :DiffUtil.ItemCallback<RecentSearchModel>(){
        override fun areItemsTheSame(
            oldItem: RecentSearchModel,
            newItem: RecentSearchModel
        ): Boolean {
            // Identity is the title alone.
            return oldItem.title == newItem.title
        }

        override fun areContentsTheSame(
            oldItem: RecentSearchModel,
            newItem: RecentSearchModel
        ): Boolean {
           // Data-class equality compares all four fields.
           return oldItem == newItem
        }

    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchHolder {
        val view  = LayoutInflater.from(parent.context).inflate(R.layout.ma_search_items,parent,false)
        return SearchHolder(view)
    }

    override fun onBindViewHolder(holder: SearchHolder, position: Int) {
        val data = getItem(position)
         holder.itemView.findViewById<TextView>(R.id.name).text = data.title
         holder.itemView.setOnClickListener {
             // The position is read at click time because rows can move after binding;
             // NO_POSITION, for example during removal, skips the click.
             val currentPosition = holder.adapterPosition
             if (currentPosition != RecyclerView.NO_POSITION) handleItemClick(currentPosition,it)
         }
    }

    private fun handleItemClick(position: Int,view:View){
        val item = getItem(position)
        onClick.invoke(item)
    }

}
