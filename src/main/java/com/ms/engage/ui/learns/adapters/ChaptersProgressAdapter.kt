/*
 * Draws chapters as a vertical step indicator in which each row has the title, a done or undone
 * circle and a connector bar, stepProgress. The first row is always drawn done with a full bar.
 * The last row hides its bar and is done only when its progress is "completed". Middle rows follow
 * their own progress. The colour and image are chosen from the position and the item alone, and no
 * clicks are handled.
 */
package com.ms.engage.ui.learns.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.R
import com.ms.engage.model.ChaptersModel
import com.ms.engage.utils.show
import com.ms.engage.utils.hide
import kotlinx.android.synthetic.main.step_list_item.view.*

class ChaptersProgressAdapter(var context:Context, var chapterList: ArrayList<ChaptersModel>) : RecyclerView.Adapter<ChaptersProgressAdapter.ItemViewHolder>() {
    override fun getItemViewType(position: Int): Int {
        // Each position is its own view type, so RecyclerView only hands back a holder that was
        // created for that same position.
        return position
    }

    override fun getItemCount(): Int {
        return chapterList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.step_list_item,parent,false))
    }

    override fun onBindViewHolder(holder: ItemViewHolder, @SuppressLint("RecyclerView") position: Int) {
        // Doubles the bar's drawn thickness on every bind; scaleY is absolute, so repeating it
        // does not compound.
        holder.itemView.stepProgress.scaleY=2F
        val currentItem = chapterList[position]
        holder.itemView.chapterName.text = currentItem.title
       // Position 0 ignores the item's progress. With a one-item list this branch wins, so that
       // single row shows done with a visible bar rather than using the last-row rule.
       if(position==0){
           holder.itemView.stepImage.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.step_done_circle))
           holder.itemView.stepProgress.progress = 100

           holder.itemView.chapterName.setTextColor(ContextCompat.getColor(context,R.color.lms_chapter_progress_color))
           holder.itemView.stepProgress.show()

       }else if(position==(chapterList.size-1)){
           // Here the bar is hidden whatever the chapter's progress.
           holder.itemView.stepProgress.hide()
           if(currentItem.progress.equals("completed")){
               holder.itemView.stepImage.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.step_done_circle))
               holder.itemView.chapterName.setTextColor(ContextCompat.getColor(context,R.color.lms_chapter_progress_color))
           }else{
               holder.itemView.stepImage.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.step_undone_circle))
               holder.itemView.chapterName.setTextColor(ContextCompat.getColor(context,R.color.black))
           }
       }else{
           // A done middle row fills its bar to 100. An undone one leaves progress at whatever
           // value the bar already had.
           if(currentItem.progress.equals("completed")){

               holder.itemView.stepImage.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.step_done_circle))
               holder.itemView.stepProgress.progress = 100
               holder.itemView.chapterName.setTextColor(ContextCompat.getColor(context,R.color.lms_chapter_progress_color))
           }else{
               holder.itemView.stepImage.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.step_undone_circle))
               holder.itemView.chapterName.setTextColor(ContextCompat.getColor(context,R.color.black))
           }
       }
    }

    class ItemViewHolder(itemView:View):RecyclerView.ViewHolder(itemView)
}
