/*
 * RecyclerView adapter that shows alert post templates as rows, each with an image or a text icon,
 * a title, info text and an optional menu. onBindViewHolder chooses the visual from
 * iconProperties. When it is empty or "000", the drawee loads imageurl. Any other value is read as
 * a colon-separated icon name and two colours for the TextAwesome icon. When isContent is false,
 * the menu gets an ItemActionClickListener, and the companion's onPreviewClick forwards to the
 * preview callback. A row tap calls onClick, and Diff compares items with equals.
 */
package com.ms.engage.ui.post

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.R
import com.ms.engage.model.AlertPostTemplate
import com.ms.engage.ui.ItemActionClickListener
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.TextAwesome

class PostTemplateAdapter(
    val context: Context,
    val preview: (AlertPostTemplate, View) -> Unit,
    val onClick: (AlertPostTemplate) -> Unit,
    val isContent: Boolean
) : ListAdapter<AlertPostTemplate, PostTemplateAdapter.AlertTemplateHolder>(Diff()) {

    /**
     * The holder keeps no view references, so every bind looks its views up with findViewById.
     */
    inner class AlertTemplateHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onBindViewHolder(holder: AlertTemplateHolder, position: Int) {
        val item = getItem(position)
        if (item.iconProperties.isEmpty()) {
            holder.itemView.findViewById<SimpleDraweeView>(R.id.bImage).show()
            holder.itemView.findViewById<SimpleDraweeView>(R.id.bImage)
                .setImageURI(item.imageurl)
            // This controller replaces the one that setImageURI just set, adding autoplay so
            // animated images play; the "000" branch keeps the plain controller.
            val controller = Fresco.newDraweeControllerBuilder().setUri(item.imageurl).setAutoPlayAnimations(true).build()
            holder.itemView.findViewById<SimpleDraweeView>(R.id.bImage).controller = controller
            holder.itemView.findViewById<TextAwesome>(R.id.bIcon).hide()
        } else {
            when (item.iconProperties) {
                "000" -> {
                    holder.itemView.findViewById<SimpleDraweeView>(R.id.bImage).show()
                    holder.itemView.findViewById<SimpleDraweeView>(R.id.bImage)
                        .setImageURI(item.imageurl)
                    holder.itemView.findViewById<TextAwesome>(R.id.bIcon).hide()

                }
                else -> {
                    holder.itemView.findViewById<SimpleDraweeView>(R.id.bImage).hide()
                    holder.itemView.findViewById<TextAwesome>(R.id.bIcon).show()
                    try {
                        // Format: iconName:backgroundColor:textColor
                        val parts = item.iconProperties.split(":")
                        val iconName = parts[0]
                        val backColor = parts[1]
                        val textColor = parts[2]
                        holder.itemView.findViewById<TextAwesome>(R.id.bIcon)
                            .setBackgroundColor(Color.parseColor(backColor))
                        holder.itemView.findViewById<TextAwesome>(R.id.bIcon)
                            .setTextColor(Color.parseColor(textColor))
                        holder.itemView.findViewById<TextAwesome>(R.id.bIcon)
                            .setText(Utility.getStringResourceByName(context, iconName))
                    } catch (e: Exception) {
                    }

                }
            }


        }


        holder.itemView.findViewById<TextView>(R.id.bTitle).text = item.name
        /**
         * An info value of "000" is shown as an empty string.
         */
        holder.itemView.findViewById<TextView>(R.id.bInfo).text =
            if (item.info != "000") item.info else ""
        /**
         * Rows are recycled, so both branches set the menu's visibility explicitly; otherwise a
         * row could keep the previous item's menu state.
         */
        if (!isContent) {
            holder.itemView.findViewById<TextAwesome>(R.id.menu)
                .setOnClickListener(ItemActionClickListener(this, item, 3))
            holder.itemView.findViewById<TextAwesome>(R.id.menu).show()

        }else{
            holder.itemView.findViewById<TextAwesome>(R.id.menu).hide()
        }

        /**
         * The listener is replaced on each bind, so a tap always reports the item currently bound.
         */
        holder.itemView.setOnClickListener { onClick(item) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlertTemplateHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.alert_post_template, parent, false)
        return AlertTemplateHolder(view)
    }

    companion object {
        /**
         * JvmStatic lets Java code call PostTemplateAdapter.onPreviewClick directly; the call only
         * forwards to the adapter's preview lambda.
         */
        @JvmStatic
        fun onPreviewClick(adapter: PostTemplateAdapter, item: AlertPostTemplate, view: View) = adapter.preview(item, view)
    }

    class Diff : DiffUtil.ItemCallback<AlertPostTemplate>() {
        override fun areItemsTheSame(
            oldItem: AlertPostTemplate,
            newItem: AlertPostTemplate
        ): Boolean {
            // Both checks use equals, so any differing field makes DiffUtil treat the row as
            // removed and re-added rather than changed in place.
            return oldItem == newItem
        }


        override fun areContentsTheSame(
            oldItem: AlertPostTemplate,
            newItem: AlertPostTemplate
        ): Boolean {
            return oldItem == newItem
        }

    }
}
