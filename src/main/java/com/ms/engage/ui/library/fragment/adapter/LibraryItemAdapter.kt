/*
 * Binds a list of library items to a RecyclerView in one of three layouts chosen by the selected
 * category's view mode (compact, grid, or the default list), plus an optional trailing footer row
 * that asks for more data when it comes into view. The constructor fixes icon size, font size and
 * shape once. onCreateViewHolder then sets the isDefault and isGrid flags that each LibraryItem
 * holder and onBindViewHolder read. Each row's overflow button, or a long press in grid mode,
 * builds a popup menu whose choices go to MyMenuItemClickListener. LibraryFilter searches the copy
 * taken into libItemListData at construction and swaps its result into dataList.
 */
package com.ms.engage.ui.library.fragment.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.ContextMenu
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.LibraryItemModel
import com.ms.engage.model.LibraryModel
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.LikeMembersListView
import com.ms.engage.ui.library.LibraryActivity
import com.ms.engage.ui.library.TrackerSubmissionScreen
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.getPx
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.TextDrawable
import com.ms.engage.widget.recycler.OnLoadMoreListener
import java.util.Locale

/**
 * selectedCat has a null default, but the init block and onCreateViewHolder dereference it with
 * !!, so callers must always pass a category or construction throws.
 */
@SuppressLint("NewApi")
class LibraryItemAdapter(
    var dataList: ArrayList<LibraryItemModel>,
    var context: Context,
    var listener: View.OnClickListener,
    private var iconPropertyEnabled: Boolean,
    private val onLoadMoreListener: OnLoadMoreListener,
    val parentActivity: LibraryActivity,
    var selectedCat: LibraryModel? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnCreateContextMenuListener {

    /**
     * Copy of dataList taken in init. The filter always searches this copy, so items added to
     * dataList afterwards are not found by a search, and narrowing dataList never removes items
     * from what a later search can find.
     */
    var libItemListData = ArrayList<LibraryItemModel>()
    /**
     * Text size handed to TextDrawable for icon glyphs; init sets it to about half the icon edge.
     */
    var fontSize = 20.0
    /**
     * Shape code passed to the drawable helpers; when it is 2, onBindViewHolder rounds loaded
     * images as circles.
     */
    var photoShape = 2

    var canvasSize = 0
    /**
     * When true, getItemCount reports one extra position, which getItemViewType maps to the footer
     * row.
     */
    var isFooter = false
    /**
     * isDefault and isGrid are written by onCreateViewHolder from the view mode and read by the
     * holder's init and by binding; both false means the compact layout.
     */
    var isDefault = false
    var isGrid = false
    var isImageVideoType = false
    override fun onCreateContextMenu(
        menu: ContextMenu?,
        v: View?,
        menuInfo: ContextMenu.ContextMenuInfo?
    ) {
        // Adds a single get-link entry whose item id is the view's own id; v must not be null
        // here.
        menu?.add(0, v!!.id, 0, context.getString(com.ms.engage.R.string.str_get_link))
    }

    init {
        // Icon edge is 60 by default, 30 for compact and 160 for grid, each passed through getPx.
        // Font size is the edge divided by 1.99, so if getPx(160) returned 320 the glyph size
        // would be about 160.8.
        var col = getPx(60)
        val compactSize = getPx(30)
        val gridSize = getPx(160)
        canvasSize = col

        if (selectedCat!!.viewMode == "grid")
            col = gridSize
        else if (selectedCat!!.viewMode == "compact")
            col = compactSize


        canvasSize = col
        fontSize = (col / 1.99)


        // The shape starts from Utility's setting and may be overridden just below.
        photoShape = Utility.getPhotoShape(context)
        libItemListData.clear()
        libItemListData.addAll(dataList)
        isImageVideoType =
            selectedCat!!.libraryType == "images_videos"

        // Image/video libraries and grid layouts always use shape 1, replacing the value read
        // above, so their thumbnails are not rounded as circles by the check in onBindViewHolder.
        if (isImageVideoType || selectedCat!!.viewMode == "grid")
            photoShape = 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val vh: RecyclerView.ViewHolder
        // The footer type comes from getItemViewType for the single position past the data.
        if (viewType == FOOTER_ITEM) {
            val view = LayoutInflater.from(context)
                .inflate(com.ms.engage.R.layout.old_feeds_footer_layout, parent, false)
            vh = FooterHolder(view)
        } else {
            // The view mode also sets isDefault and isGrid here; LibraryItem's init reads isGrid
            // while this call runs, so the flags are assigned before the holder is built.
            if (selectedCat!!.viewMode == "compact") {
                isDefault = false
                isGrid = false
                val view = LayoutInflater.from(context)
                    .inflate(com.ms.engage.R.layout.library_item_compat, parent, false)
                vh = LibraryItem(view)
            } else if (selectedCat!!.viewMode == "grid") {
                isDefault = false
                isGrid = true
                // Grid libraries of images or videos use a photo layout; other grid libraries use
                // the plain grid layout.
                if (isImageVideoType) {
                    val view = LayoutInflater.from(context)
                        .inflate(com.ms.engage.R.layout.library_item_grid_photo, parent, false)
                    vh = LibraryItem(view)
                } else {
                    val view = LayoutInflater.from(context)
                        .inflate(com.ms.engage.R.layout.library_item_grid, parent, false)
                    vh = LibraryItem(view)
                }
            } else {
                isDefault = true
                isGrid = false
                val view = LayoutInflater.from(context)
                    .inflate(com.ms.engage.R.layout.library_item, parent, false)
                vh = LibraryItem(view)
            }

        }
        return vh
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is FooterHolder) {
            // Loading more fires when the footer row becomes visible rather than when it is bound,
            // so it fires again each time the footer is reattached after scrolling away.
            onLoadMoreListener.onLoadMore()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Suppress("DEPRECATION")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Footer rows are left as created; only VIEW_ITEM rows are bound.
        val viewType = holder.getItemViewType()
        if (viewType == VIEW_ITEM) {
            val item: LibraryItem = holder as LibraryItem

            val model = dataList[position]
            // The icon comes from a colored glyph built from iconProperty when one is set,
            // otherwise from a remote preview or image URL; with icons disabled outside grid mode
            // it is hidden.
            if (iconPropertyEnabled || isGrid) {
                item.itemView.findViewById<SimpleDraweeView>(R.id.libraryIcon).show()

                if (model.iconProperty.isNotEmpty()) {
                    try {
                        // iconProperty is "<color>:<icon>"
                        val split =
                            model.iconProperty.split(":")
                                .toTypedArray()
                        // For a property such as "#3366CC:folder" the color is "#3366CC" and the
                        // icon name "folder"; any text after a second colon is ignored.
                        val profile_color = split[0]
                        val iconName = split[1]
                        // A property with no ':' or an unparsable color throws here. The catch
                        // shows the default icon for the item's name instead.
                        val d = TextDrawable.createDrawable(
                            context, iconName,
                            fontSize, Color.parseColor(profile_color),
                            canvasSize, Color.parseColor("#FFFFFF"),
                            photoShape, true
                        )
                        item.itemView.findViewById<SimpleDraweeView>(R.id.libraryIcon)
                            .setImageDrawable(d)
                    } catch (e: Exception) {
                        item.itemView.findViewById<SimpleDraweeView>(R.id.libraryIcon)
                            .setImageDrawable(
                                Cache.getDefaultDrawableFromSenderName(
                                    context,
                                    model.name,
                                    canvasSize,
                                    photoShape
                                )
                            )
                    }
                } else {
                    // The placeholder applies only while the URL below loads; file types other
                    // than video and image keep whatever placeholder the holder already has.
                    if (model.fileType == "video") {
                        val hierarchy: GenericDraweeHierarchy =
                            item.itemView.findViewById<SimpleDraweeView>(R.id.libraryIcon)
                                .hierarchy
                        hierarchy.setPlaceholderImage(
                            ContextCompat.getDrawable(
                                context,
                                com.ms.engage.R.drawable.placeholder_video6
                            ), ScalingUtils.ScaleType.CENTER_CROP
                        )
                    } else if (model.fileType == "image") {
                        val hierarchy: GenericDraweeHierarchy =
                            item.itemView.findViewById<SimpleDraweeView>(R.id.libraryIcon)
                                .hierarchy
                        hierarchy.setPlaceholderImage(
                            ContextCompat.getDrawable(
                                context,
                                com.ms.engage.R.drawable.placeholder_image6
                            ), ScalingUtils.ScaleType.CENTER_CROP
                        )
                    }
                    // Rounding is changed only when the hierarchy already has rounding params;
                    // otherwise the image keeps its current rounding.
                    if (photoShape == 2) {
                        val roundingParams =
                            item.itemView.findViewById<SimpleDraweeView>(R.id.libraryIcon)
                                .hierarchy
                                .roundingParams
                        if (roundingParams != null) {
                            roundingParams.roundAsCircle = true
                            item.itemView.findViewById<SimpleDraweeView>(R.id.libraryIcon)
                                .hierarchy
                                .setRoundingParams(roundingParams)
                        }
                    }
                    // A non-empty preview URL wins over the full image URL.
                    item.itemView.findViewById<SimpleDraweeView>(R.id.libraryIcon).setImageURI(
                        if (model.previewUrl.isNotEmpty()) model.previewUrl else model.imageUrl
                    )
                }
            } else if (isGrid) {
                item.itemView.findViewById<SimpleDraweeView>(R.id.libraryIcon).hierarchy
                    .setPlaceholderImage(
                        Cache.getDefaultDrawableFromSenderName(
                            context,
                            model.name,
                            canvasSize,
                            photoShape
                        )
                    )
                item.itemView.findViewById<SimpleDraweeView>(R.id.libraryIcon).show()
            } else {
                item.itemView.findViewById<SimpleDraweeView>(R.id.libraryIcon).hide()
            }
            // The model is stored as the container's tag so the shared click listener can tell
            // which item was tapped.
            item.itemView.findViewById<RelativeLayout>(R.id.itemContainer).tag = model
            item.itemView.findViewById<TextView>(R.id.title).text = KUtility.fromHtml(model.name)
            // Descriptions appear only in the default list layout and only when non-empty; compact
            // and grid rows hide them, and grid rows offer them through the long-press popup
            // instead.
            if (isDefault && model.description.isNotEmpty()) {
                item.itemView.findViewById<TextView>(R.id.description)
                    .text = KUtility.fromHtml(model.description)
                if (!isGrid)
                    item.itemView.findViewById<TextView>(R.id.description).show()
            } else {
                item.itemView.findViewById<TextView>(R.id.description).hide()
            }
            item.itemView.findViewById<RelativeLayout>(R.id.itemContainer).setOnClickListener(listener)

            // List rows get an overflow button; grid rows open the same menu on a long press
            // instead.
            if (!isGrid) {
                // The button appears only when there is something to offer: a link to copy or a
                // tracker entry.
                if (model.mLink.isNotEmpty() || model.type == "TrackerView") {
                    item.itemView.findViewById<TextView>(R.id.rightIcon).show()
                    item.itemView.findViewById<TextView>(R.id.rightIcon).setOnClickListener {
                        val layout =
                            item.itemView.findViewById<RelativeLayout?>(R.id.itemContainer)
                        val popup = PopupMenu(it.context, it, Gravity.CENTER_VERTICAL)
                        val inflater: MenuInflater = popup.menuInflater
                        inflater.inflate(com.ms.engage.R.menu.todo_details_menu, popup.menu)
                        // The delete_todo entry is reused as the get-link action and retitled; it
                        // is hidden when the item has no link.
                        popup.menu.findItem(R.id.delete_todo).let { menuItem ->
                            if (model.mLink.isNotEmpty()) {
                                menuItem.setTitle(com.ms.engage.R.string.str_get_link)
                                menuItem.isVisible = true
                            } else {
                                menuItem.isVisible = false
                            }
                        }
                        if (model.type == "TrackerView") {
                            popup.menu.findItem(R.id.viewUrSubmissions).isVisible = true
                            popup.menu.findItem(R.id.openFrom).isVisible = true
                        }
                        // Like entries need both the server check and an attachment id. View likes
                        // is shown only with at least one like, titled with the count, so three
                        // likes give the view-like string followed by " (3)".
                        if (Utility.isServerVersion15_6(context) && model.attachmentID.isNotEmpty()) {
                            popup.menu.findItem(R.id.iLike).isVisible = !model.isLike
                            val viewLikes = popup.menu.findItem(R.id.viewLike)
                            if (model.likeCount != 0) {
                                viewLikes.setTitle(context.getString(com.ms.engage.R.string.str_view_like) + " (" + model.likeCount + ")")
                                viewLikes.isVisible = true
                            }
                        }
                        if (isGrid && model.description.isNotEmpty()) {
                            popup.menu.findItem(R.id.description).isVisible = true
                        }
                        // The listener captures this row's model and container, so the open entry
                        // can replay a tap on the row.
                        popup.setOnMenuItemClickListener(
                            MyMenuItemClickListener(
                                context,
                                model,
                                layout!!
                            )
                        )
                        popup.show()
                    }
                } else {
                    item.itemView.findViewById<TextView>(R.id.rightIcon).hide()
                }
            } else {
                // The long-click handler returns true, so the press is consumed and no click
                // follows.
                item.itemView.findViewById<RelativeLayout>(R.id.itemContainer)
                    .setOnLongClickListener { onIconLongClick(this, item, model, it) }
            }

            // The play badge needs icons enabled and a video file type, matched ignoring case.
            if (iconPropertyEnabled && model.fileType.equals("video", true)) {
                item.itemView.findViewById<TextView>(R.id.playIcon).show()
            } else {
                item.itemView.findViewById<TextView>(R.id.playIcon).hide()
            }
        }
    }


    override fun getItemCount(): Int {
        // With the footer flag set, 10 items give 11 positions, and position 10 is the footer.
        return if (isFooter) dataList.size + 1 else dataList.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (position < dataList.size) VIEW_ITEM else FOOTER_ITEM
    }


    /**
     * The holder's setup runs while onCreateViewHolder is building it, so it sees the isGrid value
     * just set there.
     */
    inner class LibraryItem(view: View) : RecyclerView.ViewHolder(view) {
        init {
            // Description starts visible; binding hides it again when the layout or item calls for
            // that.
            itemView.findViewById<TextView>(R.id.description).show()
            if (!isGrid)
                // The overflow button is a text view whose text is an icon-font glyph.
                itemView.findViewById<TextView>(R.id.rightIcon).setText(com.ms.engage.R.string.far_fa_ellipsis_v)

            // Grid rows with circular shape center their title and item count.
            if (isGrid && photoShape == 2) {
                itemView.findViewById<TextView>(R.id.items).gravity = Gravity.CENTER_HORIZONTAL
                itemView.findViewById<TextView>(R.id.title).gravity = Gravity.CENTER_HORIZONTAL
            }
        }
    }

    companion object {
        const val VIEW_ITEM = 1
        const val FOOTER_ITEM = 2

        @JvmStatic
        fun onIconLongClick(adapter: LibraryItemAdapter, item: LibraryItem, model: LibraryItemModel, view: View) = with(adapter) {
            // The popup is anchored on the item's icon
            val anchor = item.itemView.findViewById<SimpleDraweeView>(R.id.libraryIcon)
            val layout = item.itemView.findViewById<RelativeLayout?>(R.id.itemContainer)
            val popup = PopupMenu(anchor.context, anchor, Gravity.CENTER_VERTICAL)
            val inflater: MenuInflater = popup.menuInflater
            inflater.inflate(com.ms.engage.R.menu.todo_details_menu, popup.menu)
            popup.menu.findItem(R.id.delete_todo).let { menuItem ->
                if (model.mLink.isNotEmpty()) {
                    menuItem.setTitle(com.ms.engage.R.string.str_get_link)
                    menuItem.isVisible = true
                } else {
                    menuItem.isVisible = false
                }
                if (model.type == "TrackerView") {
                    popup.menu.findItem(R.id.viewUrSubmissions).isVisible = true
                    popup.menu.findItem(R.id.openFrom).isVisible = true
                }
                if (Utility.isServerVersion15_6(context) && model.attachmentID.isNotEmpty()) {
                    popup.menu.findItem(R.id.iLike).isVisible = !model.isLike
                    val viewLikes = popup.menu.findItem(R.id.viewLike)
                    if (model.likeCount != 0) {
                        viewLikes.setTitle(context.getString(com.ms.engage.R.string.str_view_like) + " (" + model.likeCount + ")")
                        viewLikes.isVisible = true
                    }
                }
                if (isGrid && model.description.isNotEmpty()) {
                    popup.menu.findItem(R.id.description).isVisible = true
                }
            }
            popup.setOnMenuItemClickListener(
                MyMenuItemClickListener(
                    context,
                    model,
                    layout!!
                )
            )
            popup.show()
            true
        }
    }

    /**
     * Handles every popup choice for one item. It returns false for all choices, including the
     * ones it acts on.
     */
    inner class MyMenuItemClickListener(
        private val context: Context,
        private val model: LibraryItemModel,
        private val itemContainer: View
    ) :
        PopupMenu.OnMenuItemClickListener {
        override fun onMenuItemClick(menuItem: MenuItem): Boolean {
            when (menuItem.itemId) {
                // Get link copies mLink and shows a toast only when Utility.copytext reports
                // success.
                R.id.delete_todo -> if (model.mLink.isNotEmpty() && Utility.copytext(
                        model.mLink,
                        context
                    )
                ) {
                    MAToast.makeText(
                        context,
                        context.getString(com.ms.engage.R.string.copy_to_clipboard),
                        0
                    )
                }
                R.id.viewUrSubmissions -> {
                    val intent = Intent(context, TrackerSubmissionScreen::class.java)
                    // The tracker submissions screen receives the item's link id under "link_id".
                    intent.putExtra("link_id", model.linkID)
                    context.startActivity(intent)
                }
                R.id.openFrom -> {
                    // Open replays the row container's click, so the adapter's shared listener
                    // handles it with the model taken from the tag.
                    itemContainer.performClick()
                }
                R.id.iLike->{
                     // The model is marked liked and its count raised right after the request is
                     // sent, without waiting for a reply; the next popup built from this model
                     // hides the like entry and shows the new count.
                     RequestUtility.sendLikeLibRequest(model, parentActivity)
                    model.isLike = true
                    model.likeCount++
                }
                R.id.viewLike->{
                    // Both cached like lists are emptied before the list screen opens for this
                    // attachment.
                    Cache.likeList.clear();Cache.allLikeList.clear()
                    val intent = Intent(parentActivity, LikeMembersListView::class.java)
                    intent.putExtra("docId", model.attachmentID)
                    parentActivity.isActivityPerformed = true
                    parentActivity.startActivity(intent)
                }

                R.id.description->{
                    // The description dialog is shown on the activity held by
                    // BaseActivity.baseIntsance, with the description as its text.
                    UiUtility.showAlertDialog(BaseActivity.baseIntsance.get(),model.description,"")
                }
            }
            return false
        }

    }

    inner class FooterHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            // The footer label and its theme colors are set once per holder, not on each bind.
            itemView.findViewById<TextView>(R.id.old_feeds_id).text =
                context.getString(com.ms.engage.R.string.fetch_more)
            MAThemeUtil.setThemColorTextSelector(itemView.findViewById<TextView>(R.id.old_feeds_id))

            MAThemeUtil.setProgressBarColor(itemView.findViewById<ProgressBar>(R.id.old_feeds_footer_progressbar))
        }
    }

    /**
     * Created on first read and then reused, so the same LibraryFilter keeps its count and
     * oldConstraint between searches; only this getter assigns it.
     */
    var filter: Filter? = null
        get() {
            if (field == null)
                field = LibraryFilter()
            return field
        }
        private set

    inner class LibraryFilter : Filter() {
        var count = 0
        var oldConstraint: CharSequence? = ""

        @SuppressLint("DefaultLocale")
        override fun performFiltering(constraint: CharSequence): FilterResults {
            // Matching ignores case using the default locale, for both the search text and the
            // item names.
            val filterString = constraint.toString().lowercase(Locale.getDefault())
            val results = FilterResults()
            val filterList: ArrayList<LibraryItemModel> =
                ArrayList<LibraryItemModel>()
            val tempStart = filterString
            var start = 0
            var end = tempStart.length - 1
            var flag = false
            // Skip leading and trailing whitespace to see whether anything is left
            while (start <= end) {
                val doTrim = if (!flag) tempStart[start] else tempStart[end]
                if (!flag) {
                    if (doTrim <= ' ') {
                        start++
                    } else {
                        flag = true
                    }
                } else {
                    if (doTrim <= ' ') {
                        end--
                    } else {
                        break
                    }
                }
            }
            // After the scan, start and end bound the trimmed text: for "  ab " start is 2 and end
            // is 3, so tempText is "ab". Characters at or below the space code count as
            // whitespace, and an all-blank constraint ends with start past end, giving an empty
            // slice.
            val tempText = filterString.subSequence(start, end + 1)
            var filterCount: Int
            // An empty or blank search returns a fresh list holding the whole copy.
            if (tempText.isEmpty()) {
                filterList.addAll(libItemListData)
                results.values = filterList
                filterCount = libItemListData.size
            } else {
                if (!libItemListData.isEmpty()) {
                    for (model in libItemListData) {
                        val tempName = model.name.lowercase(Locale.getDefault())
                        // Matching uses the untrimmed lowered string, so with "  ab " a name must
                        // contain the spaces as well; trimming only decides whether to show
                        // everything.
                        if (tempName.contains(filterString)) {
                            filterList.add(model)
                        }
                    }
                }
                results.values = filterList
                filterCount = filterList.size
            }
            results.count = filterCount

            return results
        }

        @SuppressLint("NotifyDataSetChanged")
        override fun publishResults(result: CharSequence, filterResults: FilterResults) {
            // A null values field leaves dataList as it was, but the list is still redrawn.
            if (filterResults.values != null) {
                // dataList now refers to the filtered list, while libItemListData keeps the full
                // set for the next search.
                dataList = filterResults.values as ArrayList<LibraryItemModel>
                count = filterResults.count
            }
            notifyDataSetChanged()
            oldConstraint = result
        }
    }
}
