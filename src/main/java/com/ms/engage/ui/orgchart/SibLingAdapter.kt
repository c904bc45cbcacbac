/*
 * Shows a horizontal row of sibling cards for the org chart, one OrgUser per card, followed by a
 * loading footer for as long as isFooter is true. Binding sizes each card to singleWidth and picks
 * its margins by its place in currentList, then fills in the photo, name, title and reportee
 * count. The card whose id matches fragment.currentSibling is highlighted; when there is none, the
 * first card is. A tap passes the user to click and then rebinds every card. Each time the footer
 * is attached, fetchMore is called, and DiFF decides which cards change when a new list is
 * submitted.
 */
package com.ms.engage.ui.orgchart

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.OrgUser
import com.ms.engage.R
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.getDp
import com.ms.engage.utils.getPx
import com.ms.engage.utils.hide
import com.ms.engage.utils.show

class SibLingAdapter(
    val context: Context,
    val fragment: OrgChartFragment,
    var singleWidth: Int,
    val leftMargin: Int,
    val fetchMore: () -> Unit,
    val click: (OrgUser, Int) -> Unit
) : ListAdapter<OrgUser, RecyclerView.ViewHolder>(DiFF) {

    private val dp10 by lazy { getPx(6) }
    private val dp2 by lazy { getDp(3) }
    private val leftEdgeMargin by lazy { getPx(35) }
    private val placeholderSize by lazy { getPx(50) }

    /**
     * While true, getItemCount reports one slot beyond the users, and getItemViewType gives that
     * slot type 1, the footer.
     */
    var isFooter = true
    /**
     * Worked out once at construction: dark mode uses the full theme color, otherwise the theme
     * color at 0.20 alpha.
     */
    var bgColor = if (KUtility.isDarkModeOn(context)) {
        MAThemeUtil.getThemeColor(context)
    } else {
        UiUtility.adjustAlpha(MAThemeUtil.getThemeColor(context), 0.20f)
    }

    var bgColorOther = ContextCompat.getColor(context, R.color.unread_imp_header_bg_color)

    /**
     * A singleWidth of 0 is replaced by the display width minus getPx(80), so the caller can pass
     * 0 to take that default.
     */
    init {
        if (singleWidth == 0) {
            singleWidth = UiUtility.getDisplayPixelWidth(context) - getPx(80)
        }
    }

    /**
     * notifyDataSetChanged runs after click, so every bound card recomputes its background from
     * fragment.currentSibling.
     */
    private fun handleItemClick(user: OrgUser, position: Int, view: View) {
        click(user, position)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The footer has nothing to bind, because its text and colors are set once in
        // FooterHolder's init.
        if (holder.itemViewType == 1) return

        val user = getItem(position)
        val params = holder.itemView.layoutParams as RecyclerView.LayoutParams

        // currentList leaves out the footer. With three users, position 0 gets start
        // leftEdgeMargin and end dp10, position 1 gets dp10 on both sides, and position 2 gets
        // start dp10 and end leftEdgeMargin. A lone user gets no horizontal margin.
        val userCount = currentList.size
        if (userCount == 1) {
            params.width = singleWidth
            params.setMargins(0, dp2, 0, dp2)
        } else {
            params.width = singleWidth
            val startMargin = when {
                position == userCount - 1 -> {
                    params.width = singleWidth
                    dp10
                }
                position == 0 -> leftEdgeMargin
                else -> dp10
            }
            params.setMargins(startMargin, dp2, if (position == userCount - 1) leftEdgeMargin else dp10, dp2)
        }

        processPhoto(user, holder.itemView.findViewById(R.id.profilePic))

        // The count is compared as a string: "0" hides the label, "1" uses the singular reportee
        // format, and any other value uses the plural one.
        if (user.reporteesCount == "0") {
            holder.itemView.findViewById<TextView>(R.id.reportee).hide()
        } else {
            holder.itemView.findViewById<TextView>(R.id.reportee).show()
            holder.itemView.findViewById<TextView>(R.id.reportee).text = if (user.reporteesCount == "1") {
                String.format(context.resources.getString(R.string.reportee), user.reporteesCount)
            } else {
                String.format(context.resources.getString(R.string.reportees), user.reporteesCount)
            }
        }

        holder.itemView.setOnClickListener { v -> handleItemClick(user, position, v) }
        holder.itemView.findViewById<TextView>(R.id.name).text = user.name

        if (user.title.isNullOrEmpty()) {
            holder.itemView.findViewById<TextView>(R.id.designation).hide()
        } else {
            holder.itemView.findViewById<TextView>(R.id.designation).show()
            holder.itemView.findViewById<TextView>(R.id.designation).text = user.title
        }

        // Set background color
        holder.itemView.findViewById<RelativeLayout>(R.id.container).setBackgroundColor(
            when {
                // A card is highlighted when its id equals currentSibling's id. With no current
                // sibling, only position 0 is highlighted, and every other card gets bgColorOther.
                fragment.currentSibling != null && user.id == fragment.currentSibling!!.id -> bgColor
                fragment.currentSibling == null && position == 0 -> bgColor
                else -> bgColorOther
            }
        )
    }

    /**
     * The view is rounded as a circle only when the photo shape setting is 2 and the hierarchy
     * already has rounding params. The placeholder is drawn from the user's name and bgColor at
     * placeholderSize.
     */
    fun processPhoto(
        orgUser: OrgUser,
        image: SimpleDraweeView
    ) {
        when (Utility.getPhotoShape(context)) {
                2 -> {
                    val roundingParams = image.hierarchy.roundingParams
                    if (roundingParams != null) {
                        roundingParams.setRoundAsCircle(true)
                        image.hierarchy.roundingParams = roundingParams
                    }
                }
            }

        image.hierarchy.setPlaceholderImage(
            Cache.getDefaultDrawableFromUserName(context, orgUser.name, placeholderSize, orgUser.bgColor)
        )

            // The photo URL is loaded only for users without the default picture whose photo is
            // not blank.
            if (!orgUser.hasDefaultPic && orgUser.photo.isNotBlank()) {
                // Each space becomes %20 before loading, for example "a b.png" becomes
                // "a%20b.png".
                image.setImageURI(orgUser.photo.replace(" ".toRegex(), "%20"))
            } else {
                image.setImageURI("")
            }
    }

    /**
     * The extra slot counts only while isFooter is true, so setting it to false drops the footer
     * position.
     */
    override fun getItemCount(): Int = if (isFooter) super.getItemCount() + 1 else super.getItemCount()

    // View type 1 is the loading footer shown after the last sibling
    override fun getItemViewType(position: Int): Int = if (position == super.getItemCount()) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 1) {
            FooterHolder(LayoutInflater.from(context).inflate(R.layout.old_feeds_footer_layout, parent, false))
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.org_chart_item, parent, false)
            SibLingHolder(view)
        }
    }

    /**
     * fetchMore runs on every attach of the footer, including each time it scrolls back into view.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is FooterHolder) {
            fetchMore()
        }
    }

    inner class SibLingHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Sets the loading text and theme colors once, when the holder is created.
     */
    inner class FooterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<TextView>(R.id.old_feeds_id).text = context.resources.getString(R.string.loading_str)
            MAThemeUtil.setThemColorTextSelector(itemView.findViewById<TextView>(R.id.old_feeds_id))

            val progressBar: ProgressBar = itemView.findViewById(R.id.old_feeds_footer_progressbar)
            MAThemeUtil.setProgressBarColor(progressBar)
        }
    }

    /**
     * Items are matched by id. Contents also compare the shown fields, so a user whose name,
     * title, photo or reportee count changes gets that card rebound.
     */
    object DiFF : DiffUtil.ItemCallback<OrgUser>() {
        override fun areItemsTheSame(oldItem: OrgUser, newItem: OrgUser): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: OrgUser, newItem: OrgUser): Boolean {
            // hasDefaultPic is compared as well, since it decides whether the photo URL is loaded
            // at all.
            return oldItem.id == newItem.id &&
                oldItem.name == newItem.name &&
                oldItem.title == newItem.title &&
                oldItem.photo == newItem.photo &&
                oldItem.hasDefaultPic == newItem.hasDefaultPic &&
                oldItem.reporteesCount == newItem.reporteesCount
        }
    }
}
