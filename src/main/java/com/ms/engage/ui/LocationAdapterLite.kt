/*
 * Shows office locations in a RecyclerView, where each row's checkbox or radio button reflects
 * whether Cache.selectedLocation holds that row's id. An optional footer row calls
 * loadMoreListener.onLoadMore when it is attached to the window. LocationFilter matches the query
 * against the start of any word in each name, taken from allLocations. Its results replace
 * locations, and the adapter then refreshes the list and asks decorationCallBack to redraw
 * headers. When a non-blank query leaves three or fewer matches, it also starts a server search
 * through RequestUtility. A tapped row's tag carries its model to the selection screen.
 */
package com.ms.engage.ui

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Filter
import android.widget.Filterable
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.OfficeLocationModelLite
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.RequestUtility
import com.ms.engage.widget.recycler.OnLoadMoreListener
import java.util.Locale

class LocationAdapterLite(
    mContext: Activity,
    locationList: List<OfficeLocationModelLite>?,
    decorationCallBack: HeaderDecorable,
    loadMoreListener: OnLoadMoreListener,
    activity: LocationSelection?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {
    private val context: Activity
    /**
     * The list currently displayed, which may be a filtered subset of allLocations; getItemCount
     * and binding dereference it with !!, so it must be non-null before the RecyclerView asks for
     * rows.
     */
    private var locations: List<OfficeLocationModelLite>?
    private var allLocations: List<OfficeLocationModelLite>? = locationList
    private val inflater: LayoutInflater
    /**
     * When true, one extra row sits after the last location, at index locations.size.
     */
    internal var isFooter: Boolean = false
    /**
     * 1 selects checkbox rows; any other value selects radio button rows.
     */
    public var action: Int = 1
    private val selection: LocationSelection?
    private val loadMoreListener: OnLoadMoreListener
    private var decorationCallBack: HeaderDecorable


    var locationFilter: LocationFilter? = null

    init {
        this.context = mContext
        this.locations = locationList
        this.inflater = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
        this.action = 1


        val screenSize = Point()
        mContext.windowManager.defaultDisplay.getSize(screenSize)
        val width = screenSize.x / 3
        this.loadMoreListener = loadMoreListener
        this.decorationCallBack = decorationCallBack
        this.selection = activity
    }

    /**
     * Returns null for positions past the list, such as the footer's.
     */
    fun getItem(position: Int): OfficeLocationModelLite? {
        if (locations != null && position < locations!!.size) {
            return locations!![position]
        }
        return null
    }

    override fun getFilter(): Filter {
        if (locationFilter == null) {
            locationFilter = LocationFilter()
        }
        return locationFilter!!
    }

    val data: List<OfficeLocationModelLite>?
        get() = locations

    override fun getItemViewType(position: Int): Int {
        // With 5 locations and the footer on, positions 0 to 4 are items and position 5 is the
        // footer.
        if (isFooter && position == locations!!.size) {
            return FOOTER_TYPE
        } else {
            return ITEM_TYPE
        }
    }

    class ItemHolder(mainView: View) : RecyclerView.ViewHolder(mainView) {
        internal var locationName: TextView
        internal var checkBox: CheckBox
        internal var radioButton: RadioButton
        internal var locationItem: View

        init {
            locationName = mainView.findViewById<View>(R.id.location_name) as TextView
            checkBox = mainView.findViewById<View>(R.id.checkBox) as CheckBox
            radioButton = mainView.findViewById<View>(R.id.radioBtn) as RadioButton
            locationItem = mainView.findViewById(R.id.locationItem)
            MAThemeUtil.setCheckBoxColor(checkBox)
            MAThemeUtil.setRadioColor(radioButton)
        }
    }

    internal inner class FooterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val footerTxt: TextView

        init {
            footerTxt = itemView.findViewById<View>(R.id.old_feeds_id) as TextView
            footerTxt.text = context.getString(R.string.fetching_older)
        }
    }

    override fun getItemCount(): Int {
        return if (isFooter) {
            locations!!.size + 1
        } else {
            locations!!.size
        }
    }

    /**
     * Ids are just row positions, so a row's id changes when filtering moves it; out-of-range
     * positions get 0.
     */
    override fun getItemId(position: Int): Long {
        if (locations != null && position < locations!!.size) {
            return position.toLong()
        } else return 0
    }

    /**
     * Loading more is tied to the footer becoming visible rather than to binding, so every
     * re-attach of the footer requests another page.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder.getItemViewType() == FOOTER_TYPE) {
            loadMoreListener.onLoadMore()
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder.getItemViewType() == ITEM_TYPE) {
            val holder = viewHolder as ItemHolder

            // The tag carries the model so the click handler can tell which location was tapped.
            holder.locationItem.tag = locations!!.get(position)

            holder.locationName.text = (locations!!.get(position).name)
            holder.locationItem.setOnClickListener(ViewClickDispatcher2(this, 6))
            // Checkbox mode; any other action shows radio buttons
            if (action == 1) {
                holder.checkBox.visibility = View.VISIBLE
                holder.radioButton.visibility = View.GONE
                // Checked state is re-derived from the cache on every bind, so a recycled row
                // never keeps the previous row's tick.
                holder.checkBox.isChecked = Cache.selectedLocation.containsKey(locations!!.get(position).id)
            } else {
                holder.checkBox.visibility = View.GONE
                holder.radioButton.visibility = View.VISIBLE
                holder.radioButton.isChecked = Cache.selectedLocation.containsKey(locations!!.get(position).id)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == ITEM_TYPE) {
            val v = inflater.inflate(context.resources.getLayout(R.layout.select_location), parent, false)
            return ItemHolder(v)
        } else {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.old_feeds_footer_layout, parent, false)
            return FooterHolder(view)
        }
    }

    /**
     * Does not refresh the list; rows switch control type only when they are bound again.
     */
    fun setActionMode(action: Int) {
        this.action = action
    }

    /**
     * Both fields point at the same fresh copy, which drops any active filter; the caller must
     * notify the adapter itself.
     */
    fun setData(list: List<OfficeLocationModelLite>) {
        this.locations = ArrayList(list)
        this.allLocations = this.locations
    }


    /**
     * Results replace locations; each new query filters the full list last given to the adapter.
     */
    inner class LocationFilter : Filter() {
        /**
         * Size of the last published result, used to decide whether to search the server.
         */
        internal var count: Int = 0
        var oldConstraint: CharSequence? = ""

        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // A null constraint is treated like an empty query, which returns every location.
            val q = if (constraint != null) constraint.toString().lowercase(Locale.getDefault()) else ""
            val results = FilterResults()
            val newList: MutableList<OfficeLocationModelLite> = ArrayList<OfficeLocationModelLite>()

            // allLocations must be non-null here; this runs on the Filter's worker thread, while
            // publishResults runs on the UI thread.
            val source = allLocations!!
            // A blank query such as "  " copies the whole source list unchanged.
            if (q.trim { it <= ' ' }.isNotEmpty()) {
                if (!source.isEmpty()) {
                    for (i in source.indices) {
                        // Names are split on single spaces and each word is tested separately. For
                        // example, "new york office" matches "yo" through "york", but the query
                        // "york off" matches nothing because no single word contains a space.
                        val split =
                            source.get(i).name.toString().lowercase(Locale.getDefault()).split(" ".toRegex())
                                .dropLastWhile { it.isEmpty() }
                                .toTypedArray()
                        for (wordIndex in split.indices) {
                            if (split[wordIndex].startsWith(q) || split[wordIndex].equals(q, ignoreCase = true)) {
                                newList.add(source.get(i))
                                break
                            }
                        }
                    }
                }
            } else {
                for (i in source.indices) {
                    newList.add(source.get(i))
                }
            }

            results.values = newList
            results.count = newList.size
            return results
        }

        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            if (results.values != null) {
                // performFiltering always returns an ArrayList, so a result from this filter
                // always replaces locations.
                if (results.values is ArrayList<*>) {
                    @Suppress("UNCHECKED_CAST")
                    locations = results.values as List<OfficeLocationModelLite>?
                }
                count = results.count
            }
            // Hiding the footer during a search keeps its attachment from triggering load-more.
            if (!constraint.isEmpty()) isFooter = false
            // Clearing the query notifies the cache's registered listener.
            if (Cache.onFilterTextChange != null && constraint.toString().trim { it <= ' ' }
                    .isEmpty()) Cache.onFilterTextChange!!.onFilterTextChange()
            notifyDataSetChanged()
            decorationCallBack.setHeaderDecorator()
            // A non-blank query with 3 or fewer local matches triggers a server search with the
            // trimmed text. For example, "lon" matching 2 rows sends a request, while 4 matches
            // sends none.
            if (count <= 3 && constraint.trim().isNotEmpty()) {
                RequestUtility.searchOfficeLocationLite(
                    constraint.toString().trim(),
                    selection,
                    context
                )
            }

            oldConstraint = constraint
        }
    }

    companion object {
        /**
         * View type codes returned by getItemViewType and checked in onCreateViewHolder and
         * onBindViewHolder.
         */
        private const val ITEM_TYPE = 1
        private const val FOOTER_TYPE = 2

        /** A row's tap goes to the selection screen, which reads the row's tag. */
        fun onLocationViewClick(adapter: LocationAdapterLite, view: View) {
            // With no selection screen, the tap is ignored.
            adapter.selection?.onClick(view)
        }
    }
}
