/*
 * Shows office locations in a RecyclerView, building each row at bind time from the location's
 * dataList entries, with an optional extra footer row that asks for more data. The locations list
 * is the shared state: setData replaces it, LocationFilter replaces it with its matches, and
 * getItemCount, getItemViewType and onBindViewHolder all index into it with non-null assertions.
 * When the footer is enabled and attaches to the window, loadMoreListener.onLoadMore is called; a
 * non-empty filter turns the footer off, and a small match count can start a server search through
 * RequestUtility. Row images load through Fresco, and each image view's aspect ratio is set from
 * the loaded image's size.
 */
package com.ms.engage.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.graphics.drawable.Animatable
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequest
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.OfficeLocationModel
import com.ms.engage.utils.Constants
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.recycler.OnLoadMoreListener
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

/**
 * mContext supplies the inflater and layout resources, context supplies colors and strings,
 * onClickListener handles taps on rows and user entries, and activity handles taps on OLT values
 * and is passed to the server search.
 */
open class LocationAdapter(
    private val mContext: Activity,
    locationList: List<OfficeLocationModel>?,
    private var onClickListener: View.OnClickListener,
    private val loadMoreListener: OnLoadMoreListener,
    private val activity: EngageBaseActivity?,
    private val context: Context
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    /**
     * Starts as the constructor list and may be null, but getItemCount and binding dereference it
     * with !!, so it must be set before the adapter is attached.
     */
    private var locations: List<OfficeLocationModel>? = locationList
    /**
     * When true, one extra row at position locations.size gets the FOOTER type.
     */
    internal var isFooter = false
    /**
     * Set through setEmptyView; publishResults writes the searching message into it.
     */
    private var emptyView: TextView? = null
    /**
     * When true, publishResults never starts a server search, whatever the match count.
     */
    var isFilterString = false

    private var locationFilter: LocationFilter? = null
    private val inflater: LayoutInflater
    init {
        // Used for the item layout and for the UT and plain detail rows built during binding.
        val inflaterService = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        this.inflater = inflaterService
        val windowManager = mContext.windowManager
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        val photoWidth = size.x / 3
    }

    @SuppressLint("SetTextI18n", "InflateParams")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Only ITEM holders are bound here; FooterHolder sets up its views once in its own init.
        when(holder.itemViewType) {
            ITEM -> {
                (holder as ItemHolder).apply {
                    // Holders are recycled, so views added for an earlier position, the image and
                    // the title are cleared before this location's entries are applied; without
                    // this a row would keep stale details.
                    additional.removeAllViews()
                    locationImg.visibility = View.GONE
                    title.text = ""
                    title.visibility = View.GONE
                    itemView.findViewById<View>(R.id.locationItem).setOnClickListener(onClickListener)
                    // The row's plain tag holds the whole model, so onClickListener can read the
                    // tapped location from the view.
                    itemView.findViewById<View>(R.id.locationItem).tag = locations!![position]
                    // Each entry goes to the first matching branch in this order: type image, key
                    // name, type OLT, type UT, then any non-array entry; an entry with type
                    // "image" and key "name" therefore only sets the image.
                    locations!![position].dataList.iterator().forEach { infoModel ->
                        when {
                            infoModel.type.equals("image", ignoreCase = true) -> {
                                locationImg.setImageURI(infoModel.value.toString())
                                locationImg.visibility = View.VISIBLE
                                setImageRatio(locationImg, infoModel.value.toString())
                            }
                            infoModel.key.equals("name", ignoreCase = true) -> {
                                title.text = infoModel.value.toString()
                                title.visibility = View.VISIBLE
                                // The name is also stored under the keyed tag R.id.locationItem,
                                // next to the model in the plain tag.
                                itemView.findViewById<View>(R.id.locationItem).setTag(R.id.locationItem, infoModel.value.toString())
                            }
                            infoModel.type.equals("OLT", ignoreCase = true) -> {
                                // Empty OLT values add no row. The value TextView carries the
                                // location id as its plain tag, the value under R.id.value and the
                                // label under R.id.sendIm, and taps go to activity.
                                if(!infoModel.value.toString().isEmpty()) {
                                    (LayoutInflater.from(context).inflate(R.layout.location_addtional_item, null)).apply {
                                        findViewById<TextView>(R.id.label).text = "${infoModel.label}:"
                                        findViewById<TextView>(R.id.value).text = KUtility.fromHtml("<u>${infoModel.value.toString()}</u>")
                                        findViewById<TextView>(R.id.value).setTextColor(ContextCompat.getColor(context,R.color.theme_color))
                                        findViewById<TextView>(R.id.value).setTag(locations!![position].id)
                                        findViewById<TextView>(R.id.value).setTag(R.id.value, infoModel.value.toString())
                                        findViewById<TextView>(R.id.value).setTag(R.id.sendIm, infoModel.label)
                                        findViewById<TextView>(R.id.value).setOnClickListener(activity)
                                        additional.addView(this)
                                    }
                                }
                            }
                            infoModel.type.equals("UT", ignoreCase = true) -> {
                                val usersList = infoModel.value
                                // Only array entries whose value is a non-empty ArrayList add
                                // anything: one label row with its value hidden, then one row per
                                // user map.
                                if(infoModel.isArray && usersList is ArrayList<*>) {
                                    if((usersList as ArrayList<*>).isNotEmpty()) {
                                        (inflater.inflate(R.layout.location_addtional_item,null)).apply {
                                            findViewById<TextView>(R.id.label).text = "${infoModel.label}:"
                                            findViewById<TextView>(R.id.value).visibility = View.GONE
                                            additional.addView(this)
                                            if(infoModel.value is ArrayList<*>) {
                                                for (userMap in (infoModel.value as ArrayList<HashMap<Any, Any?>>)) {
                                                    (inflater.inflate(R.layout.location_user_item, null)).apply {
                                                        // Users whose id is not "-1" get the id as the row
                                                        // tag and an underlined name; an id of "-1" gives a
                                                        // plain black name and no tag, though the row still
                                                        // gets onClickListener.
                                                        if(userMap["id"].toString() != "-1") {
                                                            this.tag = userMap["id"].toString()
                                                            findViewById<TextView>(R.id.userName).text = KUtility.fromHtml("<u>${userMap["name"]}</u>")
                                                        } else {
                                                            findViewById<TextView>(R.id.userName).text = userMap["name"].toString()
                                                            findViewById<TextView>(R.id.userName).setTextColor(ContextCompat.getColor(context,R.color.black))
                                                        }
                                                        // A missing or default thumbnail clears the URI and
                                                        // shows a placeholder drawable built from the user's
                                                        // name.
                                                        if (userMap["thumbnail"] != null && !Utility.isDefaultPhoto(userMap["thumbnail"].toString())) {
                                                            findViewById<SimpleDraweeView>(R.id.userImg).setImageURI(userMap["thumbnail"].toString())
                                                        } else {
                                                            findViewById<SimpleDraweeView>(R.id.userImg).setImageURI("")
                                                            findViewById<SimpleDraweeView>(R.id.userImg).hierarchy.setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName(context, userMap["name"].toString()))
                                                        }
                                                        setOnClickListener(onClickListener)
                                                        additional.addView(this)
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            !infoModel.isArray -> {
                                // Any other scalar entry is shown only when its value is non-empty
                                // and its visibility is BOTH or LIST; the value is linkified and
                                // uses LinkMovementMethod so its links can be tapped.
                                if(!infoModel.value.toString().isEmpty()) {
                                    if(infoModel.visibilityInfo.equals(Constants.LOCATION_VISIBLITY_BOTH, true) || infoModel.visibilityInfo.equals(Constants.LOCATION_VISIBLITY_LIST, true)) {
                                        (inflater.inflate(R.layout.location_addtional_item,null)).apply {
                                            findViewById<TextView>(R.id.label).text = "${infoModel.label}:"
                                            with(findViewById<TextView>(R.id.value)) {
                                                movementMethod = LinkMovementMethod.getInstance()
                                                linksClickable = true
                                                text = Utility.linkifyHtml(infoModel.value.toString(),Linkify.ALL)
                                                // this@apply adds the whole inflated row, not just
                                                // the value TextView.
                                                additional.addView(this@apply)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a Fresco controller that reuses the view's old controller and calls updateViewSize
     * once the final image is set; an empty URL leaves the view unchanged.
     */
    private fun setImageRatio(view: SimpleDraweeView, url: String) {
        if (url.isNotEmpty()) {
            // Adjusts the view's aspect ratio once the image is loaded
            val baseControllerListener = object : BaseControllerListener<ImageInfo>() {
                override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
                    updateViewSize(view, imageInfo)
                }
            }
            val controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(ImageRequest.fromUri(url))
                .setOldController(view.controller)
                .setAutoPlayAnimations(true)
                .setControllerListener(baseControllerListener)
                .build()
            view.controller = controller
        }
    }

    /**
     * One LocationFilter is created on first use and reused, so its count and oldConstraint carry
     * over between filter runs.
     */
    override fun getFilter(): Filter {
        if (locationFilter == null)
            locationFilter = LocationFilter()
        return locationFilter!!
    }

    fun getItem(position: Int): OfficeLocationModel? {
        // Positions past the list, such as the footer position, give null.
        return if (locations != null && position < locations!!.size) locations!![position] else null
    }

    override fun getItemCount(): Int {
        // With the footer on, 5 locations give 6 rows.
        return if (isFooter) locations!!.size + 1 else locations!!.size
    }

    override fun getItemId(position: Int): Long {
        // Out-of-range positions all map to id 0.
        return (if (locations != null && position < locations!!.size) position else 0).toLong()
    }

    override fun getItemViewType(position: Int): Int {
        // With 5 locations and the footer on, position 5 is FOOTER and positions 0 to 4 are ITEM.
        return if (isFooter) {
            if(position == locations!!.size) {
                FOOTER
            } else {
                ITEM
            }
        } else {
            ITEM
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any type other than ITEM gets the footer layout.
        return if (viewType == ITEM) {
            val itemView = inflater.inflate(mContext.resources.getLayout(R.layout.location_list_item), parent, false)
            ItemHolder(itemView)
        } else {
            val v = LayoutInflater.from(mContext).inflate(R.layout.old_feeds_footer_layout, parent, false)
            FooterHolder(v)
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Each time the footer row attaches, as when scrolled into view, another page is
        // requested.
        if (holder.itemViewType == FOOTER) loadMoreListener.onLoadMore()
    }

    fun setData(list: List<OfficeLocationModel>) {
        // The list is copied into a new ArrayList; no change notification is sent here, so callers
        // must notify the adapter themselves.
        this.locations = ArrayList(list)
    }

    fun setEmptyView(emptyTextView: TextView) {
        emptyView = emptyTextView
    }

    /**
     * Matches locations whose name has a word starting with the constraint and publishes the
     * matches as the new locations list, so a later filter searches only those matches.
     */
    inner class LocationFilter : Filter() {
        internal var count = 0
        internal var oldConstraint: CharSequence? = ""

        override fun performFiltering(constraint: CharSequence?): FilterResults {

            // A null constraint becomes an empty string, and the text is lowercased with the
            // default locale to match the lowercased names.
            val char = constraint?.toString()?.toLowerCase(Locale.getDefault()) ?: ""
            val filterResults = FilterResults()
            val tempList = ArrayList<OfficeLocationModel>()
            // An empty or whitespace-only constraint copies every location into the results.
            if (char.trim { it <= ' ' }.isNotEmpty()) {
                if (locations!!.isNotEmpty()) {
                    for (i in locations!!.indices) {
                        val data: OfficeLocationModel? = locations?.get(i)
                        // The name entry is found by exact key "name", case-sensitive unlike
                        // binding; with no such entry the text becomes "null" and is matched like
                        // any other name.
                        val locationName = data?.dataList?.firstOrNull { it.key == "name" }
                        val locationWord = locationName?.value.toString().lowercase(Locale.getDefault())
                        // Words come from splitting on single spaces: for "north harbor office",
                        // "har" matches through "harbor", while "bor" matches no word.
                        val locationAllWord = locationWord.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        //Check the location name starts with keyword
                        for (singleWord in locationAllWord) {
                            if (singleWord.startsWith(char) || singleWord.equals(char, true)) {
                                tempList.add(locations!![i])
                                break
                            }
                        }
                    }
                }
            } else {
                for (i in locations!!.indices) {
                    val locModel = locations!![i]
                    tempList.add(locModel)
                }
            }

            filterResults.values = tempList
            filterResults.count = tempList.size
            return filterResults
        }

        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            if (results.values != null) {
                // The filtered list replaces locations, so positions and item count now follow the
                // matches.
                locations = results.values as ArrayList<OfficeLocationModel>
                count = results.count
            }
            // Turning the footer off while a search term is present stops load-more requests for
            // filtered results.
            if (constraint.isNotEmpty()) this@LocationAdapter.isFooter = false
            // With at most 3 matches, when activity is not an AssociateLocationView and
            // isFilterString is false, the trimmed constraint is sent to the server and emptyView
            // shows the searching message; count keeps its previous value when no values were
            // returned.
            if (count <= 3 && activity !is AssociateLocationView && !isFilterString) {
                RequestUtility.searchOfficeLocation(constraint.toString().trim(), activity, mContext)
                emptyView?.text = context.resources.getString(R.string.searching_on_server)
            }
            this@LocationAdapter.notifyDataSetChanged()
            oldConstraint = constraint
        }

    }

    /**
     * Holds the three views that onBindViewHolder clears and refills for each location.
     */
    class ItemHolder constructor(mainView: View) : RecyclerView.ViewHolder(mainView) {
        internal var locationImg: SimpleDraweeView = mainView.findViewById(R.id.locationImg)
        internal var title: TextView = mainView.findViewById(R.id.title)
        internal var additional: LinearLayout = mainView.findViewById(R.id.additional)
    }

    /**
     * Footer text and theme colors for the text and progress bar are set once on creation.
     */
    inner class FooterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val footerText: TextView = itemView.findViewById(R.id.old_feeds_id)

        init {
            this.footerText.text = mContext.getString(R.string.fetching_older)
            MAThemeUtil.setTextViewThemeColor(this.footerText)
            val processbar: ProgressBar = itemView.findViewById(R.id.old_feeds_footer_progressbar)
            MAThemeUtil.setProgressBarColor(processbar)
        }

        fun getFooterTxt(): TextView {
            return footerText
        }
    }

    internal fun updateViewSize(drawView: SimpleDraweeView, imageInfo: ImageInfo?) {
        if (imageInfo != null) {
            // Width divided by height, e.g. 800 by 400 gives 2.0; with height set to WRAP_CONTENT
            // the view's height then follows its width through that ratio.
            val aspectRatio = imageInfo.width.toFloat() / imageInfo.height
            drawView.aspectRatio = aspectRatio
            drawView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }

    companion object {
        /**
         * Row view types returned by getItemViewType and checked when creating, binding and
         * attaching holders.
         */
        private const val ITEM = 1
        private const val FOOTER = 2
    }


}
