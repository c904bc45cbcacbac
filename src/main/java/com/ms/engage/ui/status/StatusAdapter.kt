/*
 * Shows custom statuses in a RecyclerView, drawing CustomStatusHeaderModel entries as section
 * headers and all other entries as status rows. A status row shows its emoji, name and a subtitle
 * built from the DND flag and the clear-after name. Rows marked as suggestions get no delete
 * button. Clicks and deletes are passed to the StatusActionListener, and a delete first removes
 * the entry from dataList and refreshes the whole list.
 */
package com.ms.engage.ui.status

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.CustomStatusHeaderModel
import com.ms.engage.model.CustomStatusModel
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.vanniktech.emoji.EmojiTextView

/**
 * There is one view type, so every row inflates the same layout and each bind must show or hide
 * the header and status parts, because views are recycled.
 */
class StatusAdapter(var dataList : ArrayList<CustomStatusModel>, val context : Context, val listner: StatusActionListener) : RecyclerView.Adapter<StatusAdapter.StatusHolder>() {
    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: StatusHolder, position: Int) {
        val model  = dataList[position]
        if (model is CustomStatusHeaderModel){
            holder.itemView.findViewById<RelativeLayout>(R.id.main).hide()
            holder.itemView.findViewById<RelativeLayout>(R.id.deleteBtn).hide()
            holder.itemView.findViewById<RelativeLayout>(R.id.header).show()
            holder.itemView.findViewById<TextView>(R.id.headerName).text = model.name
            // Clears a click listener left over from a recycled status row so headers do nothing
            // on tap.
            holder.itemView.setOnClickListener(null)
        }else{
            holder.itemView.findViewById<EmojiTextView>(R.id.emojiIcon).text = model.emoji
            holder.itemView.findViewById<TextView>(R.id.statusTxt).text = model.name


            holder.itemView.findViewById<RelativeLayout>(R.id.main).show()
            holder.itemView.findViewById<RelativeLayout>(R.id.header).hide()



            // With DND on and a clear-after named Today the subtitle is the DND text, then " -
            // Today"; without DND it is just Today, and with an empty master map it is only the
            // DND text or empty.
            var time  = ""
            if (model.isDND){
                time = context.getString(R.string.str_do_not_distrub)
            }
            if (Cache.clearAftersMaster.isNotEmpty()){
                time = if (time.isEmpty()){
                    Cache.clearAftersMaster[model.clearAfter]!!.name
                }else{
                    time+" - "+Cache.clearAftersMaster[model.clearAfter]!!.name
                }
            }

            holder.itemView.findViewById<TextView>(R.id.time).text = time
            if (model.isSuggestion){
                holder.itemView.findViewById<RelativeLayout>(R.id.deleteBtn).hide()
            }else{
                holder.itemView.findViewById<RelativeLayout>(R.id.deleteBtn).show()
                // The position captured at bind time goes to the listener; the full refresh after
                // each delete rebinds rows, so those positions are renewed.
                holder.itemView.findViewById<RelativeLayout>(R.id.deleteBtn).setOnClickListener { v-> onDeleteClick(model,position,v) }
            }

            holder.itemView.setOnClickListener { v -> onItemClick(model,v) }
        }
    }

    /**
     * ArrayList.remove drops the first equal entry, and the listener then gets the position the
     * row had before removal.
     */
    private fun onDeleteClick(model:CustomStatusModel,pos:Int,view: View){
            dataList.remove(model)
            notifyDataSetChanged()
            listner.deleteStatus(model,pos)


    }
    fun onItemClick(model:CustomStatusModel,view: View){
        listner.handleClick(model)


    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StatusHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.status_basic_list_item,parent,false)
        return StatusHolder(view)
    }
    /**
     * Holds no view fields; every bind looks its views up by id.
     */
    inner class StatusHolder(view: View):RecyclerView.ViewHolder(view)
}
