/*
 * Binds PostReviewHistory entries to post_history_item rows. Each row shows the entry's text and
 * its createdAt time, formatted by TimeUtility. The row count follows listData directly, so the
 * caller must notify the adapter after changing that list.
 */
package com.ms.engage.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ms.engage.R
import com.ms.engage.model.PostReviewHistory
import com.ms.engage.utils.TimeUtility

import java.util.ArrayList

class PostReviewHistoryAdapter(
    val requireContext: Context,
    val listData: ArrayList<PostReviewHistory>
) :
    RecyclerView.Adapter<PostReviewHistoryAdapter.HistoryHolder>() {

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onBindViewHolder(holder: HistoryHolder, position: Int) {
        val model = listData[position]
        holder.itemView.findViewById<TextView>(R.id.text).text = model.text
        // createdAt is passed unchanged to TimeUtility, which produces the displayed time string.
        holder.itemView.findViewById<TextView>(R.id.createAt).text = TimeUtility.formatTimeOfFeedToString(model.createdAt)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryHolder {
        val view = LayoutInflater.from(requireContext).inflate(R.layout.post_history_item, parent, false)
        return HistoryHolder(view)
    }

    /**
     * Keeps no view references, so both TextViews are looked up again on every bind.
     */
    inner class HistoryHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
