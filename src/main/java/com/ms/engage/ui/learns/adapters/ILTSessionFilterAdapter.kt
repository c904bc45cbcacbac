/*
 * Shows one row per session filter with its name and chosen option, and lets the user change the
 * choice in a single-choice dialog. Choices are remembered per filter object in chosenByFilter.
 * Each bind copies the choice into the row's tag, the dialog starts from that tag, and when the
 * dialog closes whatever the tag then holds is stored back and all rows are rebound.
 */
package com.ms.engage.ui.learns.adapters

import android.content.Context
import java.util.IdentityHashMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.R
import com.ms.engage.ui.FilterCategoryModel
import com.ms.engage.ui.feed.DialogClickHandler
import com.ms.engage.utils.UiUtility

/**
 * One row per session filter (location, time): its name and the option chosen. A tap offers the
 * options in a single-choice dialog; the chosen index is kept in the row's tag, -1 once cleared.
 */
class ILTSessionFilterAdapter(private val context: Context, private val filters: ArrayList<FilterCategoryModel>) :
    RecyclerView.Adapter<ILTSessionFilterAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Keyed by object identity, so two equal-looking filter models keep separate choices, and a
     * list refilled with new objects starts every filter back at "All".
     */
    private val chosenByFilter = IdentityHashMap<FilterCategoryModel, Int>()

    override fun getItemCount() = filters.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.media_filter_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = filters[position]
        holder.itemView.findViewById<TextView>(R.id.categoryName).text = model.filterName
        val chosen = chosenByFilter[model] ?: -1
        // The tag must hold the current choice before a tap, because onFilterClick reads its
        // starting selection from it.
        holder.itemView.tag = chosen
        val options = model.optionList
        holder.itemView.findViewById<TextView>(R.id.selectedCategory).text =
            if (options != null && chosen in options.indices) options[chosen].categoryName else context.getString(R.string.all)
        holder.itemView.setOnClickListener(AnswerClickListener(this, model, holder, 1))
    }

    companion object {
        @JvmStatic
        fun onFilterClick(adapter: ILTSessionFilterAdapter, model: FilterCategoryModel, holder: ViewHolder, view: View) {
            // A filter with no option list gives an empty dialog list rather than failing.
            val items: Array<String?> = model.optionList?.map { it.categoryName }?.toTypedArray() ?: arrayOf()
            val dialog = AlertDialog.Builder(adapter.context, R.style.AppCompatAlertDialogStyle)
                .setSingleChoiceItems(items, holder.itemView.tag as? Int ?: -1, DialogClickListener(items, holder, 0))
                .setNegativeButton(R.string.all, DialogClickHandler(holder, 1))
                .create()
            // Runs on every close, whether an item was picked, "All" was pressed or the dialog was
            // cancelled; a tag that is not an Int is stored as -1.
            dialog.setOnDismissListener {
                adapter.chosenByFilter[model] = holder.itemView.tag as? Int ?: -1
                adapter.notifyDataSetChanged()
            }
            UiUtility.showThemeAlertDialog(dialog, adapter.context, model.filterName)
        }
    }
}
