/*
 * Shows a list of OrgUser rows in a RecyclerView, optionally followed by one footer row that asks
 * for more data. When isFooter is true, getItemCount and getItemViewType add the footer as an
 * extra position at dataList.size. onCreateViewHolder inflates the footer or user layout by type,
 * and onBindViewHolder either calls onLoadMoreListener for the footer or fills a user row with
 * margins, photo, reportee count, name and title. Taps and long presses pass the bound user to the
 * click and longClick callbacks, and the footer only triggers loading once a listener is set.
 */
package com.ms.engage.ui.orgchart

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.card.MaterialCardView
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.OrgUser
import com.ms.engage.R
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.Utility
import com.ms.engage.utils.px
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.OnLoadMoreListener

class OrgUserAdapter(val requireContext: Context,
                     var dataList : ArrayList<OrgUser>,
                     var isFooter : Boolean = false,
                     val click: (OrgUser) -> Unit,
                     val longClick: (OrgUser) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var onLoadMoreListener: OnLoadMoreListener? = null
    /**
     * Pixel values are computed lazily through px on first use.
     */
    private val SmallSpacing by lazy { 3.px }
    private val LargeSpacing by lazy { 16.px }
    private val AvatarSize by lazy { 50.px }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The footer asks for more each time it is bound; with no listener set, binding it does
        // nothing.
        if(holder.itemViewType == 1){
            onLoadMoreListener?.onLoadMore()
        }else{
            val user = dataList[position]

            run {
                // Margins are set on every bind because holders are recycled across positions; the
                // first row gets no top margin, and any two rows end up 2 × SmallSpacing apart.
                if(position == 0) {
                    (holder.itemView.layoutParams as RecyclerView.LayoutParams).setMargins(
                            LargeSpacing,
                            0,
                            LargeSpacing,
                            SmallSpacing)
                } else {
                    (holder.itemView.layoutParams as RecyclerView.LayoutParams).setMargins(
                            LargeSpacing,
                            SmallSpacing,
                            LargeSpacing,
                            SmallSpacing)
                }
            }

            val image = holder.itemView.findViewById<SimpleDraweeView>(R.id.profilePic)

            processPhoto(user,image)

            // set the reportee
            if (user.reporteesCount == "0") {
                // Both branches set visibility, because a recycled view may still carry the
                // previous user's state.
                holder.itemView.findViewById<TextView>(R.id.reportee).hide()
            } else {
                holder.itemView.findViewById<TextView>(R.id.reportee).show()
                // reporteesCount is compared as text: "0" hides the label, "1" picks the singular
                // string and any other value the plural one, e.g. "5" is formatted into
                // R.string.reportees.
                holder.itemView.findViewById<TextView>(R.id.reportee).text = if (user.reporteesCount == "1") {
                    String.format(requireContext.getString(R.string.reportee), user.reporteesCount)
                } else {
                    String.format(requireContext.getString(R.string.reportees), user.reporteesCount)
                }
            }

            // set the Name
            holder.itemView.setOnClickListener { click(user) }
            holder.itemView.findViewById<TextView>(R.id.name).text = user.name

            // set the Title/Designation
            if (user.title.isNullOrEmpty()) {
                // As with the reportee label, hide and show are both needed because views are
                // recycled.
                holder.itemView.findViewById<TextView>(R.id.designation).hide()
            } else {
                holder.itemView.findViewById<TextView>(R.id.designation).show()
                holder.itemView.findViewById<TextView>(R.id.designation).text = user.title
            }

            // Returning true consumes the long press.
            holder.itemView.setOnLongClickListener {
                longClick(user)
                true
            }
        }
    }

    /**
     * Draws the avatar: the placeholder is built from the user's name and bgColor at AvatarSize,
     * and a URL is only loaded when the user has no default picture and a non-blank photo.
     */
    fun processPhoto(orgUser: OrgUser, image: SimpleDraweeView) {
        // shape 2 draws the photo as a circle
        if ((Utility.getPhotoShape(requireContext) == 2)) {
            // Circle rounding is only applied when the hierarchy already has rounding params;
            // otherwise the shape is left as is.
            val roundingParams = (image.hierarchy as GenericDraweeHierarchy).roundingParams
            if (roundingParams != null) {
                roundingParams.setRoundAsCircle(true)
                // The modified params are assigned back so the hierarchy applies them.
                image.hierarchy.roundingParams = roundingParams
            }
        }
        image.hierarchy.setPlaceholderImage(
                Cache.getDefaultDrawableFromUserName(
                        requireContext,
                        orgUser.name,
                        AvatarSize,
                        orgUser.bgColor
                )
        )
        var imageUrl = ""
        if (!orgUser.hasDefaultPic && orgUser.photo.isNotBlank()) {
            // Spaces are percent-encoded, e.g. "a b.jpg" becomes "a%20b.jpg".
            imageUrl = orgUser.photo.replace(" ".toRegex(), "%20")
        }
        image.setImageURI(imageUrl)
    }

    override fun getItemCount(): Int {
        // For example, 10 users with a footer give 11 items, with the footer at position 10.
        return if (isFooter)
            dataList.size + 1
        else
            dataList.size
    }

    override fun getItemViewType(position: Int): Int {
        super.getItemViewType(position)
        // Only the position just past the last user is type 1; the result of the super call above
        // is ignored.
        return if (isFooter && position == dataList.size)
            1
        else
            0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if(viewType==1){
            val rowItem =
                    LayoutInflater.from(requireContext).inflate(
                            R.layout.old_feeds_footer_layout,
                            parent,
                            false
                    )
            FooterHolder(rowItem)
        }else{
            val rowItem =
                    LayoutInflater.from(requireContext).inflate(
                            R.layout.org_chart_item,
                            parent,
                            false
                    )
            OrgUserHolder(rowItem)
        }
    }

    /**
     * Does the same as assigning onLoadMoreListener directly.
     */
    fun setLoadMore(onLoadMoreListener: OnLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener
    }

     /**
      * The card colour is set once when the holder is created, not on each bind.
      */
     inner class OrgUserHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        init {
            itemView.findViewById<MaterialCardView>(R.id.cardView).setCardBackgroundColor(
                    ContextCompat.getColor(
                            requireContext,
                            R.color.unread_imp_header_bg_color
                    )
            )
        }
    }

    /**
     * The footer text and theme colours are set once at creation, since binding the footer only
     * triggers loading.
     */
    inner class FooterHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        init {
            itemView.findViewById<TextView>(R.id.old_feeds_id).text =
                    requireContext.getString(R.string.fetch_more)
            itemView.findViewById<TextView>(R.id.old_feeds_id).let {
                MAThemeUtil.setThemColorTextSelector(
                        it
                )
            }

            itemView.findViewById<ProgressBar>(R.id.old_feeds_footer_progressbar).let {
                MAThemeUtil.setProgressBarColor(
                        it
                )
            }
        }
    }
}
