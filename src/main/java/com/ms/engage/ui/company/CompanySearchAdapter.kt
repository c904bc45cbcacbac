/*
 * Shows company pages in a RecyclerView list, with an optional trailing footer row, and opens the
 * matching screen when a row is tapped. The owning CompanyInfoActivity supplies the data and a
 * load-more listener, and receives server-search requests back. mainDataList keeps the unfiltered
 * copy. CompanyPageFilter searches that copy and swaps the filtered result into dataList, which is
 * the list the adapter counts and binds. When the footer row is attached to the window, the
 * listener is asked for more data.
 */
package com.ms.engage.ui.company

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequest
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.model.CompanyInfoModel
import com.ms.engage.ui.CompanyInfoActivity
import com.ms.engage.ui.CompanyNewsScreen
import com.ms.engage.ui.CompanyNewsScreenAsLandingPage
import com.ms.engage.ui.LocationScreen
import com.ms.engage.ui.LocationScreenAsLandingPage
import com.ms.engage.ui.PageDetailActivity
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.TextAwesome
import com.ms.engage.widget.TextDrawable
import com.ms.engage.widget.recycler.OnLoadMoreListener

/**
 * setData or the init block must fill mainDataList. If it is empty, the filter has nothing to
 * search, whatever dataList holds.
 */
class CompanySearchAdapter(
    var context: Context,
    var activity: CompanyInfoActivity,
    var dataList: ArrayList<CompanyInfoModel>,
    var loadMoreListener: OnLoadMoreListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    /**
     * Created on first getFilter call and reused after that, so oldConstraint and count carry over
     * from one search to the next.
     */
    private var pageFilter: CompanyPageFilter? = null
    var placeHolder: TextDrawable? = null

    companion object {
        const val Item = 1
        const val Footer = 2

        /**
         * Checks isNewsPage before isLocationPage, so a model flagged as both opens the news
         * screen. The news and location branches fall through to startActivityForResult with
         * request code 10100. The page-detail branch returns early and uses plain startActivity.
         */
        @JvmStatic
        fun onItemClick(companyInfo: CompanyInfoModel , adapter: CompanySearchAdapter, view: View){
            val intent: Intent
            if(companyInfo.isNewsPage){
                // When showCompanyListAsLanding is false, the AsLandingPage variant is opened and
                // the current activity is finished. The list screen is then replaced rather than
                // stacked under the new one.
                intent = if (adapter.activity.showCompanyListAsLanding) {
                    Intent(adapter.activity, CompanyNewsScreen::class.java)
                } else {
                    Intent(adapter.activity, CompanyNewsScreenAsLandingPage::class.java)
                }
                // Stored in the shared ConfigurationCache before the screen starts, so the news
                // screen can read the label from there.
                ConfigurationCache.CompanyNewsLabelName= companyInfo.name
                intent.putExtra("id", companyInfo.id)
                adapter.activity.makeActivityPerfromed()
                if (!adapter.activity.showCompanyListAsLanding) {
                    adapter.activity.finish()
                }
            }
            else if(!companyInfo.isLocationPage){
                intent = Intent(adapter.activity, PageDetailActivity::class.java)
                intent.putExtra("id", companyInfo.id)
                intent.putExtra("hasSubpage", companyInfo.hasSubpage)
                intent.putExtra("post_type", "C")
                intent.putExtra("headertitle", companyInfo.name)
                intent.putExtra("showHeaderBar", true)
                // FLAG_ACTIVITY_CLEAR_TOP makes Android reuse an existing PageDetailActivity
                // already in the task instead of stacking a duplicate.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                adapter.activity.makeActivityPerfromed()
                adapter.activity.startActivity(intent)
                return
            }
            else {
                intent = if (adapter.activity.showCompanyListAsLanding) {
                    Intent(adapter.activity, LocationScreen::class.java)
                } else {
                    Intent(adapter.activity, LocationScreenAsLandingPage::class.java)
                }
                intent.putExtra("id", companyInfo.id)
                intent.putExtra("name", companyInfo.name)
                adapter.activity.makeActivityPerfromed()
                if (!adapter.activity.showCompanyListAsLanding) {
                    adapter.activity.finish()
                }
            }
            adapter.activity.startActivityForResult(intent, 10100);
        }

    }

    /**
     * The boolean for determining if currently fetching results from server.
     */
    var isFooter = false

    var mainDataList: ArrayList<CompanyInfoModel> = ArrayList<CompanyInfoModel>()

    /**
     * Lazily creates a single filter instance for all calls.
     */
    override fun getFilter(): Filter {
        if (pageFilter == null) {
            pageFilter = CompanyPageFilter()
        }
        return pageFilter!!
    }

    /**
     * The footer adds one extra row at index dataList.size. With 5 items and isFooter true the
     * count is 6, and position 5 is the footer.
     */
    override fun getItemCount(): Int {
        return if (isFooter) dataList.size + 1 else dataList.size
    }

    /**
     * Any position equal to dataList.size is treated as the footer. This matches the extra row
     * that getItemCount adds.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == dataList.size) {
            Footer
        }else {
            Item
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
         if (holder.itemViewType == Item) {
            val companyInfo = dataList[position]
            (holder.itemView.findViewById<View>(R.id.name) as TextView).text = if (companyInfo.tileName != null) companyInfo.tileName else companyInfo.name
            if(companyInfo.convName != null && companyInfo.convName.isNotEmpty()) {
                (holder.itemView.findViewById<View>(R.id.name) as TextView).text =
                    String.format(context.getString(R.string.str_format_in), companyInfo.name, companyInfo.convName)
            }


            // vib and mbm look up the same iconText view, so hiding either one hides the icon.
            val vib = holder.itemView.findViewById<TextAwesome>(R.id.iconText)
            vib.hide()
            val view = holder.itemView.findViewById<SimpleDraweeView>(R.id.iconTile)
                val mbm = holder.itemView.findViewById<TextAwesome>(R.id.iconText)
                 // Bound rows are recycled, so every branch below sets the visibility of both the
                 // icon text and the image view. Otherwise a row could keep the icon left over
                 // from its previous item.
                 if(activity.resources.getBoolean(R.bool.isAndrewsApp) && companyInfo.isNewsPage){
                    view.show()
                    view.setBackgroundResource(R.color.theme_color)
                    // Clearing the controller and resetting the hierarchy drops any image loaded
                    // for a recycled row before the fixed news placeholder is shown.
                    view.controller = null
                    view.hierarchy.reset()
                    view.hierarchy.setPlaceholderImage(ContextCompat.getDrawable(context,R.drawable.company_news_new))
                    mbm.hide()
                }else if (companyInfo.iconClass != null && companyInfo.iconClass.length > 0) {
                     Utility.getStringResourceByName(context, companyInfo.iconClass, vib)
                     // The icon font is chosen from the iconClass prefix: "fa " passes an empty
                     // font name, "fab" selects the fab font, and any other class falls back to
                     // init().
                     if (companyInfo.iconClass.startsWith("fa ")) {
                         vib.setFont("")
                     } else if (companyInfo.iconClass.startsWith("fab")) {
                         vib.setFont("fab")
                     } else {
                         vib.init()
                     }
                     val gradientDrawable: GradientDrawable = vib.background as GradientDrawable
                     // An iconColor of 0 means not yet chosen. The color picked here is written
                     // back to the model, so later binds of the same item reuse it rather than
                     // drawing a new one.
                     if (companyInfo.iconColor == 0) {
                         companyInfo.iconColor = ContextCompat.getColor(
                             activity, UiUtility.getNextColor()
                         )
                     }
                     gradientDrawable.setColor(companyInfo.iconColor)
                    vib.show()
                     view.hide()
                } else if (companyInfo.tileImgUrl != null && companyInfo.tileImgUrl.isNotEmpty()) { //ImageView
                     val localuri = UiUtility.resourceToUri(
                         context,
                         R.drawable.placeholder_5
                     )
                     // The bundled placeholder_5 image is the low-res request, shown until the
                     // tileImgUrl image arrives. setOldController lets Fresco reuse the controller
                     // already on a recycled view.
                     val controller = Fresco.newDraweeControllerBuilder()
                         .setLowResImageRequest(ImageRequest.fromUri(localuri)!!)
                         .setImageRequest(ImageRequest.fromUri(Uri.parse(companyInfo.tileImgUrl)))
                         .setOldController(view.controller)
                         .setAutoPlayAnimations(true)
                         .build()
                     if (controller != null) {
                         view.controller = controller
                     } else {
                         view.setImageURI(Uri.parse(companyInfo.tileImgUrl))
                     }
                     // Photo shape 2 makes the image circular, but only when the hierarchy already
                     // has rounding params. A null value leaves the shape unchanged.
                     if (Utility.getPhotoShape(context) == 2) {
                         val params = view.hierarchy.roundingParams
                         if (params != null) {
                             params.setRoundAsCircle(true)
                             view.hierarchy.roundingParams = params
                         }
                     }
                     view.setBackgroundResource(0)
                     view.hierarchy.setPlaceholderImage(placeHolder)
                     view.hierarchy.setFailureImage(placeHolder)
                     view.show()
                     view.hierarchy.actualImageScaleType = ScalingUtils.ScaleType.FIT_CENTER
                     vib.hide()
                } else {
                     // Used when the item has no icon class and no image URL: a default scroll
                     // glyph on the item's stored or newly chosen background color.
                     vib.init() //FontAwe
                     val gradientDrawable: GradientDrawable = vib.background as GradientDrawable
                     if (companyInfo.iconColor == 0) {
                         companyInfo.iconColor = ContextCompat.getColor(
                             activity, UiUtility.getNextColor()
                         )
                     }
                     gradientDrawable.setColor(companyInfo.iconColor)
                     vib.setText(R.string.far_fa_scroll)
                     vib.visibility = View.VISIBLE
                     view.visibility = View.GONE
                }

                // The listener is set on every bind so that it holds the currently bound item, not
                // the one a recycled view showed earlier.
                holder.itemView.setOnClickListener { onItemClick(companyInfo, this, it) }

        }
    }

    /**
     * Any viewType other than Item gets a footer holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        if(viewType == Item){
            viewHolder = CompanySearchHolder(LayoutInflater.from(context).inflate(R.layout.company_search_item, parent, false))
        }else{
            viewHolder = FooterHolder(LayoutInflater.from(context).inflate(R.layout.old_feeds_footer_layout, parent, false))
        }
        return viewHolder;
    }



    /**
     * Attaching the footer, usually by scrolling to the end, is what triggers loading more.
     * Showing the footer again after it was detached requests another page.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if(holder is FooterHolder){
            loadMoreListener.onLoadMore()
        }
    }


    /**
     * Replaces the shown list and copies it into mainDataList, so filtering afterwards searches
     * this new data.
     */
    fun setData(dataList: ArrayList<CompanyInfoModel>) {
        this.dataList = dataList
        mainDataList.clear()
        mainDataList.addAll(dataList)
    }


    inner class CompanyPageFilter : Filter() {
        var oldConstraint: CharSequence? = ""
        var count = 0
        @SuppressLint("DefaultLocale")
        override fun performFiltering(constraint: CharSequence): FilterResults {
            val query = constraint.toString().lowercase()
            val array: FilterResults = FilterResults()
            val list: MutableList<CompanyInfoModel> = ArrayList()
            var totalSearch = 0

            // The loop moves startIndex past leading chars at or below ' ' and endIndex before
            // trailing ones. For "  ab " it ends with startIndex 2 and endIndex 3, so the trimmed
            // part is "ab".
            var startIndex = 0
            var endIndex = query.length - 1
            var startFound = false
            while (startIndex <= endIndex) {
                val isBlankChar: Boolean = query[(if (startFound) endIndex else startIndex)].compareTo(' ') <= 0
                if (!startFound) {
                    if (isBlankChar){
                        startIndex++
                    }else{
                        startFound = true
                    }
                } else {
                    if (isBlankChar){
                        endIndex--
                    }else{
                        break
                    }
                }
            }
            // A blank query restores the full list. Otherwise the test matches names containing
            // the whole lowercased query string, not the trimmed range.
            val isEmpty = query.subSequence(startIndex, endIndex + 1).toString().trim { it <= ' ' }.isEmpty()

            if(isEmpty){
                list.addAll(mainDataList)
                array.values = list
                totalSearch = mainDataList.size
            }else{
                if (mainDataList.isNotEmpty()) {
                    for (i in mainDataList.indices) {
                        val dataItem: CompanyInfoModel = mainDataList[i]
                        if (dataItem.name.lowercase().contains(query)) {
                            list.add(dataItem)
                        }
                    }
                }
                array.values = list
                totalSearch = list.size
            }
             array.count = totalSearch
            return array
        }

        /**
         * Runs on the main thread. It replaces dataList and hides the footer, so no load-more
         * fires while filtered results are shown.
         */
        override fun publishResults(constraint: CharSequence, results: FilterResults) {
           if (results.values != null) {
                dataList = results.values as ArrayList<CompanyInfoModel>
                // count keeps its previous value when results.values is null. The server-search
                // check below then uses that earlier count.
                count = results.count
            }
            isFooter = false
            notifyDataSetChanged()

            val old = oldConstraint
            // Asks the activity to search the server when 3 or fewer local matches remain and the
            // query differs from the previous one, ignoring case and outer spaces. Typing "ab"
            // with 2 matches sends "ab". Then typing "AB " does not send it again.
            if (count <= 3 && old != null && constraint.isNotEmpty() && !old.toString().trim()
                    .equals(
                        constraint.toString().trim(),
                        ignoreCase = true
                    )
            ) {
                activity.searchOnServer(constraint.toString().trim())
            }
            // oldConstraint starts as "", so the first non-empty query with few matches also
            // triggers a server search.
            oldConstraint = constraint
        }

    }

    /**
     * Picks a circle or rounded background for the icon text by photo shape. The bind code casts
     * this background to GradientDrawable to recolor it.
     */
    inner class CompanySearchHolder(it: View) : RecyclerView.ViewHolder(it) {
        init {
            if (Utility.getPhotoShape(context) == 2) {
                it.findViewById<TextAwesome>(R.id.iconText).setBackgroundResource(R.drawable.gray_circle1)
            } else {
                it.findViewById<TextAwesome>(R.id.iconText).setBackgroundResource(R.drawable.gray_round_couner)
            }
        }
    }

    inner class FooterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            (itemView.findViewById<View>(R.id.old_feeds_id) as TextView).text = (context.getString(R.string.fetching_older))
        }
    }

    /**
     * This block runs after the property initializers above, so mainDataList already exists here.
     * It also builds the shared placeholder: a 40 dp scroll glyph at half that text size, white on
     * a color from getNextColor.
     */
    init {
        mainDataList.clear()
        mainDataList.addAll(dataList)
        val placeHolderSize = UiUtility.dpToPx(activity, 40f)
        placeHolder = TextDrawable.createDrawableWithoutBold(
            activity,
            "far_fa_scroll",
            placeHolderSize / 2,
            ContextCompat.getColor(activity, UiUtility.getNextColor()),
            placeHolderSize,
            ContextCompat.getColor(activity, R.color.white),
            Utility.getPhotoShape(activity),
            true
        )
    }

}
