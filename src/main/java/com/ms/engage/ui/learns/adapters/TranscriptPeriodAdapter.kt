/*
 * Lists transcript periods for TranscriptPeriodFragment and marks the row whose id equals the
 * fragment's selectedPeriod with a check icon. Each row keeps its model in the view tag, and its
 * tap is routed through DispatchClickListener5 with the holder, this adapter and code 4.
 * onItemClicked shows the check, requests a rebind of every row and passes the tapped view to the
 * listener supplied by the caller.
 */
package com.ms.engage.ui.learns.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.R
import com.ms.engage.ui.DispatchClickListener5
import com.ms.engage.ui.learns.fragments.TranscriptPeriodFragment
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.TextAwesome

class TranscriptPeriodAdapter(
    private val context: TranscriptPeriodFragment, datalist: ArrayList<TranscriptPeriodFragment.PeriodModel>,
    private val onClickListener: View.OnClickListener
) : RecyclerView.Adapter<TranscriptPeriodAdapter.ItemViewHolder>() {

    /**
     * Holds the caller's list itself, not a copy, so changes to it appear after a notify.
     */
    private var periods = datalist
    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }

    override fun getItemCount(): Int {
        return periods.size
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val model = periods[position]
        holder.itemView.findViewById<TextView>(R.id.tvPeriodTitle).text = model.name

        MAThemeUtil.setTextViewColor(
            holder.itemView.findViewById<TextAwesome>(R.id.ivChecked),ContextCompat.getColor(context.requireContext(),R.color.home_text_color))


        // Both branches are needed because recycled rows keep the previous icon visibility.
        if (context.selectedPeriod == model.id) holder.itemView.findViewById<TextAwesome>(R.id.ivChecked).show()
        else holder.itemView.findViewById<TextAwesome>(R.id.ivChecked).hide()

        // The model is kept on the row view, which is the view passed on to the click listener.
        holder.itemView.tag = model
        holder.itemView.setOnClickListener(DispatchClickListener5(holder, this, 4))
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ItemViewHolder {
        val itemView = LayoutInflater.from(context.context)
            .inflate(R.layout.transcript_period_item, parent, false)
        return ItemViewHolder(itemView)
    }

    fun getContext(): TranscriptPeriodFragment {
        return context
    }

    fun getOnClickListener(): View.OnClickListener {
        return onClickListener
    }

    companion object {
        @JvmStatic
        fun onItemClicked(holder: ItemViewHolder, adapter: TranscriptPeriodAdapter, view: View) = with(adapter) {
            holder.itemView.findViewById<TextAwesome>(R.id.ivChecked).show()
            // notifyDataSetChanged only schedules the rebind, so the listener called next runs
            // before rows are redrawn from selectedPeriod; the early show gives immediate
            // feedback.
            notifyDataSetChanged()
            onClickListener.onClick(view)
        }
    }


}
