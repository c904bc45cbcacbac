/*
 * Shows type-ahead results as a list of result rows and section titles followed by one footer row.
 * The footer takes the position just past dataList, so the list always has at least one item even
 * when dataList is empty; in that case the footer's empty-state block is shown. Result rows show a
 * remote image when one is usable and otherwise a font icon built from the icon class string and
 * color. Row clicks go to ListItemActionClickListener and footer clicks to TypedClickListener,
 * both given this adapter; itemClick is reachable through the static onItemClick.
 */
package com.ms.engage.ui.search

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.R
import com.ms.engage.ui.ListItemActionClickListener
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.TextAwesome
import com.ms.engage.ui.docs.TypedClickListener

/**
 * photoShape 2 makes result icons circular; footerString replaces the footer text only when
 * non-empty.
 */
open class TypeHeadSearchAdapter(
    val dataList: ArrayList<TypeAhead>, val footerString: String =
        "", val photoShape: Int, val itemClick: (TypeAhead) -> Unit, val fullSearch: () -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        // The extra slot is the footer, e.g. 3 results give 4 items.
        return dataList.size + 1
    }

    /**
     * The footer test comes first because dataList[position] would be out of range at position ==
     * size; with 3 rows, positions 0–2 check isHeader and 3 is the footer.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            dataList.size == position -> FooterView
            dataList[position].isHeader -> SectionHeadView
            else -> MainView
        }

    }

    companion object {
        /**
         * Distinct view-type codes shared by getItemViewType and onCreateViewHolder.
         */
        const val MainView = 1
        const val SectionHeadView = 3
        const val FooterView = 2

        /**
         * Static entry that hands a clicked model to the adapter's itemClick lambda.
         */
        @JvmStatic
        fun onItemClick(adapter: TypeHeadSearchAdapter, model: TypeAhead, view: View) = adapter.itemClick(model)
    }


    inner class SearchTypeHeadHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Runs once per inflated row: when photoShape is 2 and the icon has rounding params, they
         * become circular and are assigned back so the hierarchy applies them.
         */
        init {

            val roundingParam =
                itemView.findViewById<SimpleDraweeView>(R.id.icon).hierarchy.roundingParams

            if (photoShape == 2 && roundingParam != null) {
                roundingParam.setRoundAsCircle(true)
                itemView.findViewById<SimpleDraweeView>(R.id.icon).hierarchy.roundingParams = roundingParam
            }
        }
    }

    inner class SectionHeadHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class FooterHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        init {
            // The text always takes the theme color; the layout's own text stays when footerString
            // is empty.
            itemView.findViewById<TextView>(R.id.fullSearchTxt).setTextColor(MAThemeUtil.getThemeColor(itemView.context))
            if (footerString.isNotEmpty()) {
                itemView.findViewById<TextView>(R.id.fullSearchTxt).text = footerString
            }


        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var vh: RecyclerView.ViewHolder? = null
        // Any type other than MainView and SectionHeadView gets the footer layout, so vh is always
        // set before the !! below.
        when (viewType) {
            MainView -> {
                val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.ma_type_a_head_items, parent, false)
                vh = SearchTypeHeadHolder(v)
            }
            SectionHeadView -> {
                val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.ma_type_a_head_section_items, parent, false)
                vh = SectionHeadHolder(v)
            }
            else -> {
                val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.ma_type_a_head_footer_items, parent, false)
                vh = FooterHolder(v)
            }
        }

        return vh!!

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {

            MainView -> {
                val model = dataList[position]
                holder.itemView.findViewById<TextView>(R.id.name).text = model.name.trim()

                // The image is used only if a URL exists and isn't the default photo; otherwise
                // the font icon is shown. Both views are toggled each time because holders are
                // recycled and keep the previous row's visibility.
                if (model.imgUrl.isNotEmpty() && !Utility.isDefaultPhoto(model.imgUrl)) {

                    holder.itemView.findViewById<SimpleDraweeView>(R.id.icon).setImageURI(KUtility.addDomainUrl(model.imgUrl))
                    holder.itemView.findViewById<TextAwesome>(R.id.textIcon).hide()
                    holder.itemView.findViewById<SimpleDraweeView>(R.id.icon).show()
                } else {
                    holder.itemView.findViewById<TextAwesome>(R.id.textIcon).show()
                    holder.itemView.findViewById<SimpleDraweeView>(R.id.icon).hide()
                    // Icon classes starting with "fab" switch TextAwesome to that font; any other
                    // class resets it with init().
                    if (model.icon.startsWith("fab")) {
                        holder.itemView.findViewById<TextAwesome>(R.id.textIcon).setFont("fab")
                    } else {
                        holder.itemView.findViewById<TextAwesome>(R.id.textIcon).init()
                    }

                    // The class string is split on spaces, e.g. "fa fa-user" gives two parts;
                    // getIconClass picks from them and the result is looked up as a string
                    // resource by name.
                    holder.itemView.findViewById<TextAwesome>(R.id.textIcon).text =
                        Utility.getStringResourceByName(
                            holder.itemView.context
                            ,
                            Utility.getIconClass(
                                ((model.icon.split(" ")
                                    .toTypedArray()))
                            )
                        )

                    // Only colors starting with "#" are parsed; empty or other values fall back to
                    // grey.
                    if (model.color.isNotEmpty() && model.color.startsWith("#"))
                        holder.itemView.findViewById<TextAwesome>(R.id.textIcon).setTextColor(
                            Color.parseColor(model.color)
                        )
                    else
                        holder.itemView.findViewById<TextAwesome>(R.id.textIcon).setTextColor(
                            ContextCompat.getColor(
                                holder.itemView.context
                                , R.color.grey
                            )
                        )
                }
                // The listener is set on every bind so a recycled row reports its current model.
                holder.itemView.setOnClickListener(ListItemActionClickListener(this, model, 4))
            }
            SectionHeadView -> {
                val model = dataList[position]
                // Unlike result rows, the header name is shown untrimmed.
                holder.itemView.findViewById<TextView>(R.id.name).text = model.name
            }
            else -> {
                // Footer: empty-state hint plus the entry into the full search
                if (dataList.isEmpty()) {
                    // An empty dataList means the footer is the only item; the block is hidden
                    // otherwise because the holder may be reused.
                    holder.itemView.findViewById<RelativeLayout>(R.id.searchEmpty).show()
                } else {
                    holder.itemView.findViewById<RelativeLayout>(R.id.searchEmpty).hide()
                }

                // The footer click goes to TypedClickListener rather than itemClick.
                holder.itemView.setOnClickListener(TypedClickListener(this, 4))
            }

        }
    }

}
