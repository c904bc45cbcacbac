/*
 * Lists transcript templates for TranscriptTemplatesFragment, showing each name and description
 * and marking the row whose id equals the fragment's selectedTemplate with a check icon. The
 * adapter holds the caller's list itself rather than a copy. Each row stores its model in the view
 * tag; a tap shows the check at once, requests a rebind of all rows and hands the tapped view to
 * the supplied click listener.
 */
package com.ms.engage.ui.learns.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.R
import com.ms.engage.model.TranscriptTemplateModel
import com.ms.engage.ui.learns.fragments.TranscriptTemplatesFragment
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.TextAwesome

class TranscriptTemplateAdapter(
    private val context: TranscriptTemplatesFragment, datalist: ArrayList<TranscriptTemplateModel>,
    private val onClickListener: View.OnClickListener, private var templateImageListener: TemplateImageListener
) : RecyclerView.Adapter<TranscriptTemplateAdapter.ItemViewHolder>() {

    private var templates = datalist
    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }

    override fun getItemCount(): Int {
        return templates.size
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val model = templates[position]
        holder.itemView.findViewById<TextView>(R.id.tvTranscriptName).text = model.name
        holder.itemView.findViewById<TextView>(R.id.tvTranscriptDesc).text = model.description
        // The check icon is recoloured on every bind, so recycled rows always use the theme's home
        // text colour.
        MAThemeUtil.setTextViewColor(
            holder.itemView.findViewById<TextAwesome>(R.id.ivChecked),ContextCompat.getColor(context.requireContext(),R.color.home_text_color))

        // Both branches are needed because recycled rows keep the previous icon visibility.
        if (context.selectedTemplate == model.id) holder.itemView.findViewById<TextAwesome>(R.id.ivChecked).show()
        else holder.itemView.findViewById<TextAwesome>(R.id.ivChecked).hide()

        // The model rides on the row view, which is the view passed to onClickListener.
        holder.itemView.tag = model
        holder.itemView.setOnClickListener { view ->
            holder.itemView.findViewById<TextAwesome>(R.id.ivChecked).show()
            // The rebind happens later, so the listener runs first; rows then show the check only
            // where selectedTemplate matches.
            notifyDataSetChanged()
            onClickListener.onClick(view)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ItemViewHolder {
        // Inflation uses the fragment's context.
        val itemView = LayoutInflater.from(context.context)
            .inflate(R.layout.transcript_template_item, parent, false)
        return ItemViewHolder(itemView)
    }

    fun getContext(): TranscriptTemplatesFragment {
        return context
    }

    fun getOnClickListener(): View.OnClickListener {
        return onClickListener
    }


}
