/*
 * Feeds a RecyclerView with wiki pages (Post objects), one row per page plus an optional trailing
 * footer row that asks for the next page when it is bound. Type-5 posts get a folder or sitemap
 * row. Other posts get an icon row whose sub-pages can expand inline, and lastPageId records which
 * row should be shown expanded on each rebind. Sub-pages are read from Cache.masterPostList or
 * projectWiki's children; when none are present, the hosting WikiListView is asked to load them.
 * PostFilter searches the preSearchList snapshot and swaps wikiList, while the footer flag, set by
 * init, setData, the filter and the footer bind itself, decides whether getItemCount adds the
 * extra row.
 */
package com.ms.engage.ui.wikis

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Filter
import android.widget.Filterable
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.Post
import com.ms.engage.R
import com.ms.engage.ui.DispatchClickListener
import com.ms.engage.utils.Constants
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.getPx
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.TextAwesome
import com.ms.engage.widget.TextDrawable
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import java.util.Locale
import java.util.Objects

/**
 * The constructor's list is copied into wikiList. The sub-page load path casts context to
 * WikiListView, and the footer bind casts wikiRecycler's layout manager to LinearLayoutManager, so
 * both must hold.
 */
class WikiAdapter(
    list: ArrayList<Post>,
    var context: Context,
    var listener: View.OnClickListener,
    var onLoadMoreListener: OnLoadMoreListener,
    private val wikiRecycler: EmptyRecyclerView,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    /**
     * Rows on screen: positions 0 until size map to posts, and position size is the footer when
     * footer is true.
     */
    var wikiList: ArrayList<Post> = ArrayList()
    val selectedPost: HashMap<String, Post> = HashMap()
    /**
     * Unfiltered snapshot searched by PostFilter; only init and setData replace it, so every
     * search starts from the full list rather than the previous result.
     */
    var preSearchList: ArrayList<Post> = ArrayList()
    /**
     * Still "0" when init runs, because this initializer comes first, so init always leaves footer
     * false.
     */
    var wikisId: String? = "0"
    var projectWiki: Post? = null
    /**
     * Id of the page whose sub-pages should be open; onBindViewHolder expands the row with this id
     * and collapses every other, so recycled views don't keep stale sub-lists.
     */
    var lastPageId: String? = null

    /**
     * True switches icons to the quote glyph and loads featuredImageUrl; false uses the file glyph
     * and no image.
     */
    private var post: Boolean = false
    private var filter: PostFilter? = null
    /**
     * Pixel values written by each PostHolder's init; they stay 0 until the first item holder is
     * created.
     */
    var dp10 = 0
    var dp5 = 0
    var dp2 = 0
    private var footer: Boolean = false

    companion object {
        const val Item = 1
        const val Footer = 2

        /** The dropdown of a page with sub-pages expands or collapses them. */
        @JvmStatic
        fun handlePostClick(post: Post, adapter: WikiAdapter, holder: PostHolder, view: View) = with(adapter) {
            val expand = view.tag as Boolean
            if (!expand) {
                // The cache is tried first; among projectWiki's children the last one with a
                // matching id wins.
                val found = Cache.masterPostList[post.id]
                    ?: projectWiki?.posts?.lastOrNull { it.id == post.id }
                if (found != null) {
                    val subPagePost = found
                    // Set in both branches so that, once a pending load finishes and the list
                    // rebinds, this row is the one expanded.
                    lastPageId = subPagePost.id
                    if (subPagePost.posts.size > 0) {
                        // Rebinding every row collapses the previously open page, whose id no
                        // longer matches, before this holder is filled directly.
                        notifyDataSetChanged()
                        expandSubPages(holder)
                    } else {
                        (context as WikiListView).onLoadSubItem(post)
                        holder.itemView.findViewById<ProgressBar>(R.id.progress_sub_page).show()
                        holder.itemView.findViewById<TextAwesome>(R.id.dropdown_icon).hide()
                    }
                }
            } else {
                collapseSubPages(holder)
            }
        }
    }

    init {
        wikiList.clear()
        wikiList.addAll(list)
        // Footer needs a non-"0" wikisId and at least one post; e.g. "0" with 30 posts gives
        // false.
        footer = !(wikisId.equals(
            "0",
            ignoreCase = true
        )) && wikiList.size > 0
        preSearchList.clear()
        preSearchList.addAll(wikiList)
    }

    /**
     * Resets a row to collapsed: inflated sub-rows removed, chevron down, tag false, spinner
     * hidden.
     */
    private fun collapseSubPages(holder: PostHolder) {
        holder.itemView.findViewById<LinearLayout>(R.id.subPageList).removeAllViews()

        holder.itemView.findViewById<TextAwesome>(R.id.dropdown_icon)
            .setText(R.string.fa_chevron_down)
        holder.itemView.findViewById<TextAwesome>(R.id.dropdown_icon).tag =
            false
        holder.itemView.findViewById<ProgressBar>(R.id.progress_sub_page).hide()
    }

    /**
     * Computed once on first use and shared by all rows.
     */
    val DP_50: Int by lazy {
        getPx(50)
    }

    val DP_30: Int by lazy {
        getPx(40)
    }

    /**
     * Rows are rebuilt from scratch each time, so the clear first keeps repeated expands from
     * adding duplicate sub-rows.
     */
    private fun expandSubPages(holder: PostHolder) {
        holder.itemView.findViewById<LinearLayout>(R.id.subPageList).removeAllViews()
        val currPost = Cache.masterPostList[lastPageId]
            ?: projectWiki?.posts?.lastOrNull { it.id == lastPageId }
        // lastPageId must name a post in Cache.masterPostList or among projectWiki's children;
        // otherwise requireNonNull throws NullPointerException.
        for (post in Objects.requireNonNull<Post>(currPost).posts) {
            // Inflating with a null parent ignores the layout_ attributes on the sub-item's root
            // view.
            val rowInst = LayoutInflater.from(context)
                .inflate(R.layout.posts_sub_item, null, false) as LinearLayout
            rowInst.findViewById<TextView>(R.id.sub_post_title).text = post.name
            val updatedAt = post.updatedAt
            if (updatedAt != null) {
                var dateTime: String = context.getString(R.string.str_modified_post)
                // The modified-post string takes one format argument, filled with str_on, and the
                // formatted time is appended after a space.
                dateTime = String.format(dateTime, context.getString(R.string.str_on))
                // updatedAt is parsed with toLong, which throws NumberFormatException on a
                // non-numeric string.
                dateTime += " " + TimeUtility.formatActiveAtTime(updatedAt.toLong(), false)
                rowInst.findViewById<TextView>(R.id.sub_post_created_at).text = dateTime
            }
            val profile_img = rowInst.findViewById<SimpleDraweeView>(R.id.sub_wiki_logo)
            bindPostIcon(post, profile_img, DP_30)

            if (post.children_count > 0) {
                rowInst.findViewById<TextView>(R.id.sub_dot_txt).show()
                rowInst.findViewById<TextView>(R.id.post_sub_wiki_count).show()

                var pageText = context.getString(R.string.str_subwiki)
                // Singular label only for exactly one child; e.g. 3 children gives "3 " plus the
                // plural string.
                if (post.children_count != 1) pageText = context.getString(R.string.str_subwikis)

                rowInst.findViewById<TextView>(R.id.post_sub_wiki_count).text =
                    post.children_count.toString() + " " + pageText
            } else {
                rowInst.findViewById<TextView>(R.id.sub_dot_txt).hide()
                rowInst.findViewById<TextView>(R.id.post_sub_wiki_count).hide()
            }
            // The shared listener reads the Post from this tag to know which sub-page was tapped.
            rowInst.findViewById<RelativeLayout>(R.id.sub_post_container).tag = post
            rowInst.findViewById<RelativeLayout>(R.id.sub_post_container)
                .setOnClickListener(listener)
            holder.itemView.findViewById<LinearLayout>(R.id.subPageList).addView(rowInst)
        }
        holder.itemView.findViewById<TextAwesome>(R.id.dropdown_icon).setText(R.string.fa_chevron_up)
        // Tag true makes the next dropdown click take the collapse path.
        holder.itemView.findViewById<TextAwesome>(R.id.dropdown_icon).tag = true
        holder.itemView.findViewById<TextAwesome>(R.id.dropdown_icon).show()

        holder.itemView.findViewById<ProgressBar>(R.id.progress_sub_page).hide()

    }

    /**
     * iconProperties is read as "glyph:color", e.g. "far_fa_book:#FF0000" gives glyph far_fa_book
     * on red. No colon makes index 1 throw and a bad color makes parseColor throw; both fall back
     * to the default glyph with a color from UiUtility.getNextColor. Text size is half the icon
     * size, e.g. 50 dp gives 25.
     */
    private fun bindPostIcon(post: Post, profileImg: SimpleDraweeView, dp50: Int) {
        val textSize: Double = dp50 / 2.0
        val iconStr: String = if (this.post) "far_fa_quote_left" else "far_fa_file_word"
        var text = iconStr.toString()
        var bgColor = 0
        if (!post.iconProperties.isNullOrEmpty()) {
            try {
                text = post.iconProperties!!.split(":")[0]
                bgColor = Color.parseColor(post.iconProperties!!.split(":")[1])
            } catch (e: Exception) {
                bgColor = ContextCompat.getColor(context, UiUtility.getNextColor())
                text = if (this.post) "far_fa_quote_left" else "far_fa_file_word"
            }
        } else {
            bgColor = ContextCompat.getColor(context, UiUtility.getNextColor())
            text = iconStr
        }
        // The text drawable is the placeholder, so it stays visible whenever no image URL is
        // loaded.
        profileImg.hierarchy.setPlaceholderImage(
            TextDrawable.createDrawableWithoutBold(
                context,
                text,
                textSize,
                bgColor,
                dp50,
                ContextCompat.getColor(context, R.color.white),
                Utility.getPhotoShape(context), true
            )
        )
        val photoUrl = if (this.post) {
            // When getPhotoShape returns 2, the Fresco hierarchy's existing rounding params are
            // switched to a circle; if the hierarchy has none, nothing changes.
            if (Utility.getPhotoShape(
                    context
                ) == 2) {
                val shape: RoundingParams? = profileImg.hierarchy.roundingParams
                if (shape != null) {
                    shape.roundAsCircle = true
                    profileImg.hierarchy.roundingParams = shape
                }
            }


            post.featuredImageUrl
        } else ""
        // Set on every bind so a recycled view drops the image of whatever post it showed before.
        profileImg.setImageURI(photoUrl)
    }


    /**
     * One PostFilter is created lazily and reused, so its count and oldConstraint carry over
     * between searches.
     */
    override fun getFilter(): Filter {
        if (filter == null) filter = PostFilter()
        return filter as PostFilter
    }

    fun getItem(position: Int): Post {
        return wikiList[position]
    }

    override fun getItemCount(): Int {
        // E.g. 20 posts with footer on gives 21 rows, the last being the footer.
        return if (footer) wikiList.size + 1 else wikiList.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        // Only position wikiList.size is the footer, and it is reachable only when getItemCount
        // added it.
        return if (position == wikiList.size) Footer else Item
    }

    fun isFooter(): Boolean {
        return footer
    }

    fun isPost(): Boolean {
        return post
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (viewHolder.itemViewType) {
            Item -> {
                val holder = viewHolder as PostHolder
                val post = wikiList[position]
                holder.itemView.findViewById<TextView>(R.id.post_title).text = post.name
                val updatedAt = post.updatedAt

                if (updatedAt != null) {
                    var dateTime: String = context.getString(R.string.str_modified_post)
                    dateTime = String.format(dateTime, context.getString(R.string.str_on))
                    dateTime += " " + TimeUtility.formatActiveAtTime(updatedAt.toLong(), false)
                    holder.itemView.findViewById<TextView>(R.id.post_created_at).text = dateTime
                }

                // Type 5 rows: with ALL_WIKIS_ID they show a sitemap placeholder in the logo,
                // otherwise a folder glyph in place of the logo.
                if (post.type == 5) {
                    if (wikisId.equals(
                            Constants.ALL_WIKIS_ID,
                            ignoreCase = true
                        )
                    ) {
                        holder.itemView.findViewById<View>(R.id.wiki_logo).visibility =
                            View.VISIBLE
                        val profileImg =
                            holder.itemView.findViewById<SimpleDraweeView>(R.id.wiki_logo)
                        val text: String = R.string.fal_fa_sitemap.toString()
                        val bgColor = ContextCompat.getColor(context, UiUtility.getNextColor())
                        val textSize: Double = DP_50 / 2.0
                        profileImg.hierarchy.setPlaceholderImage(
                            TextDrawable.createDrawableWithoutBold(
                                context,
                                text,
                                textSize,
                                bgColor,
                                DP_50,
                                ContextCompat.getColor(context, R.color.white),
                                Utility.getPhotoShape(context),
                                true
                            )
                        )

                        // Clears any image left in a recycled view so only the placeholder
                        // remains.
                        profileImg.setImageURI("")
                        holder.itemView.findViewById<TextAwesome>(R.id.folder_img).visibility =
                            View.GONE
                    } else {
                        holder.itemView.findViewById<View>(R.id.wiki_logo).visibility =
                            View.INVISIBLE
                        holder.itemView.findViewById<TextAwesome>(R.id.folder_img).visibility =
                            View.VISIBLE
                        val textAwesome =
                            holder.itemView.findViewById<TextAwesome>(R.id.folder_img)
                        // The YMCA app tints the folder icon; other apps show a briefcase icon.
                        if (context.resources.getBoolean(R.bool.isYMCAApp)) {
                            textAwesome.setTextColor(ContextCompat.getColor(context, R.color.theme_color))
                        } else {
                            textAwesome.setText(R.string.fa_briefcase)
                        }
                    }

                    // Container rows show no date, child count, menu or dropdown, and any sub-rows
                    // from a recycled expanded view are cleared.
                    holder.itemView.findViewById<TextView>(R.id.post_created_at).visibility =
                        View.GONE
                    holder.itemView.findViewById<TextView>(R.id.sub_wiki_count).visibility =
                        View.GONE
                    holder.itemView.findViewById<TextView>(R.id.dot_txt).visibility =
                        View.GONE
                    holder.itemView.findViewById<RelativeLayout>(R.id.more_option_layout).hide()
                    holder.itemView.findViewById<TextAwesome>(R.id.dropdown_icon).hide()
                    holder.itemView.findViewById<LinearLayout>(R.id.subPageList).removeAllViews()
                    holder.itemView.findViewById<TextView>(R.id.post_title)
                        .setPadding(0, dp10, 0, 0)
                } else {
                    holder.itemView.findViewById<View>(R.id.wiki_logo).visibility =
                        View.VISIBLE
                    val profileImg =
                        holder.itemView.findViewById<SimpleDraweeView>(R.id.wiki_logo)
                    bindPostIcon(post, profileImg, DP_50)

                    holder.itemView.findViewById<TextAwesome>(R.id.folder_img).visibility =
                        View.INVISIBLE
                    holder.itemView.findViewById<TextView>(R.id.post_created_at).visibility =
                        View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.post_title)
                        .setPadding(0, 0, 0, dp2)

                    // Reset on every bind because recycled views may carry a checked state.
                    holder.itemView.findViewById<CheckBox>(R.id.checkBox).hide()
                    holder.itemView.findViewById<CheckBox>(R.id.checkBox).isChecked =
                        false

                    // Leaf pages hide the count, menu and dropdown and drop any leftover sub-rows.
                    if (post.children_count == 0) {
                        holder.itemView.findViewById<TextView>(R.id.dot_txt).hide()
                        holder.itemView.findViewById<TextView>(R.id.sub_wiki_count).hide()
                        holder.itemView.findViewById<RelativeLayout>(R.id.more_option_layout)
                            .hide()

                        holder.itemView.findViewById<TextAwesome>(R.id.dropdown_icon).hide()
                        holder.itemView.findViewById<LinearLayout>(R.id.subPageList)
                            .removeAllViews()
                    } else {
                        holder.itemView.findViewById<RelativeLayout>(R.id.more_option_layout)
                            .show()

                        holder.itemView.findViewById<TextAwesome>(R.id.dropdown_icon).show()
                        holder.itemView.findViewById<TextView>(R.id.dot_txt).show()
                        holder.itemView.findViewById<TextView>(R.id.sub_wiki_count).show()

                        // Tag reset before the listener is attached so handlePostClick reads a
                        // Boolean; the listener receives the post, this adapter and this holder.
                        holder.itemView.findViewById<TextAwesome>(R.id.dropdown_icon).tag = false
                        holder.itemView.findViewById<TextAwesome>(R.id.dropdown_icon)
                            .setOnClickListener(DispatchClickListener(post, this, holder, 3))
                        // Restores expansion after notifyDataSetChanged; a null lastPageId matches
                        // nothing.
                        if (lastPageId.equals(post.id)) {

                            expandSubPages(holder)
                        } else {
                            collapseSubPages(holder)
                        }
                        // Exactly one child uses the singular label; e.g. 4 gives "4 " plus the
                        // plural string.
                        val countLabel = if (post.children_count == 1) context.getString(R.string.str_subwiki) else context.getString(
                            R.string.str_subwikis
                        )
                        val wikisCount = "${post.children_count} $countLabel"
                        holder.itemView.findViewById<TextView>(R.id.sub_wiki_count).text =
                            wikisCount
                    }
                }

                // The Post in this tag tells the shared listener which page was opened.
                holder.itemView.findViewById<RelativeLayout>(R.id.post_container).tag = post
                holder.itemView.findViewById<RelativeLayout>(R.id.post_container)
                    .setOnClickListener(listener)
                // the row's actions: the list's bottom sheet reads the row's position from the tag
                holder.itemView.findViewById<View>(R.id.more_action_wiki).tag = position
                holder.itemView.findViewById<View>(R.id.more_action_wiki).setOnClickListener(listener)
            }

            else -> {
                // Binding the footer either removes it, when every post already fits on screen, or
                // triggers loading the next page.
                val manager = wikiRecycler.layoutManager as LinearLayoutManager
                if (wikiList.size == 0) return
                // The list starts at the top and the last fully visible row reaches the final
                // post, e.g. 5 posts with index 4 fully visible gives 5 >= 5. The footer is
                // dropped, and the refresh is posted 200 ms later because RecyclerView rejects
                // notify calls made while it is binding.
                if (manager.findFirstVisibleItemPosition() == 0 && manager.findLastCompletelyVisibleItemPosition() + 1 >= wikiList.size) {
                    footer = false
                    viewHolder.itemView.postDelayed({ notifyDataSetChanged() }, 200)
                    return
                }
                // Loads only when the footer is bound as the row right after the last visible one,
                // e.g. last visible 19 and footer position 20.
                if ((manager.findLastVisibleItemPosition() + 1) == position) {
                    onLoadMoreListener.onLoadMore()
                }
            }
        }

    }

    /**
     * Any view type other than Item gets the footer layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == Item) {
            val v: View = LayoutInflater.from(context).inflate(R.layout.posts_item, parent, false)
            holder = PostHolder(v)
        } else {
            val v: View =
                LayoutInflater.from(context).inflate(R.layout.old_feeds_footer_layout, parent, false)
            holder = FooterHolder(v)
        }
        return holder
    }

    /**
     * A null list is ignored. A full page of 20 or more turns the footer on, while 19 turns it
     * off. Nothing is notified here, so the caller must refresh the RecyclerView.
     */
    fun setData(modifiedData: ArrayList<Post>?) {
        if (modifiedData != null) {
            wikiList.clear()
            wikiList.addAll(modifiedData)

            footer =
                wikiList.size >= 20
            preSearchList.clear()
            preSearchList.addAll(wikiList)
        }
    }

    /**
     * Only changes the flag; getItemCount reflects it after the next notify.
     */
    fun setFooter(footer: Boolean) {
        this.footer = footer
    }

    fun setLoading(loading: Boolean) {}
    /**
     * Sets the same flag as setFooter.
     */
    fun setNoFooter(footer: Boolean) {
        this.footer = footer
    }

    fun setPost(isPost: Boolean) {
        post = isPost
    }

    fun setSelectedPosition(selectedPosition: Int) {
    }

    /**
     * Inner class, so it can read the adapter's context to set the label and theme colors.
     */
    inner class FooterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<TextView>(R.id.old_feeds_id)
                .setText(context.getString(R.string.fetch_older_wikis))
            MAThemeUtil.setThemColorTextSelector(itemView.findViewById<TextView>(R.id.old_feeds_id))
            MAThemeUtil.setProgressBarColor(itemView.findViewById<View>(R.id.old_feeds_footer_progressbar) as ProgressBar)
        }
    }

    /**
     * Every item holder created rewrites the adapter's shared dp10, dp5 and dp2 values.
     */
    inner class PostHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {

            itemView.findViewById<RelativeLayout>(R.id.post_container)
                .setBackgroundResource(R.drawable.custom_selector)
            dp10 =
                UiUtility.dpToPx(
                    context,
                    10f
                )
            dp5 =
                UiUtility.dpToPx(
                    context,
                    8f
                )
            dp2 =
                UiUtility.dpToPx(
                    context,
                    2f
                )

        }
    }

    inner class PostFilter : Filter() {
        internal var count: Int = 0
        internal var oldConstraint: CharSequence = ""

        @SuppressLint("DefaultLocale")
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            var charString = ""
            if (constraint != null) {
                charString = constraint.toString().lowercase(Locale.getDefault())
            }
            val filterResults = FilterResults()
            val mDataSet = ArrayList<Post>()
            val len = charString.length
            var st = 0
            var off = len - 1
            var check = 0
            var letIt = true
            // Trim characters <= ' ' from both ends of the query
            while (st <= off) {
                val value = if (check == 0) st else off
                if (letIt) {
                    if (charString[value] <= ' ') {
                        st++
                    } else {
                        letIt = false
                        check = 1
                    }
                } else if (charString[value] <= ' ') {
                    off--
                } else {
                    break
                }
            }
            val editText = charString.subSequence(st, off + 1).toString()
            // An empty or all-blank query returns a copy of the whole snapshot.
            if (editText.isEmpty()) {
                for (i in preSearchList.indices) {
                    mDataSet.add(preSearchList[i])
                }
            } else {
                if (preSearchList.isNotEmpty()) {
                    val sze = preSearchList.size
                    for (i in 0 until sze) {
                        val user = preSearchList[i]
                        val userName = user.name.lowercase(Locale.getDefault())
                        // The name is split on single spaces, and trailing empty pieces are
                        // dropped.
                        val partsName = userName.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        for (s in partsName) {
                            // A post is kept once any word of its lowercased name contains the
                            // query, e.g. "plan" matches "Project Planning".
                            if (s.startsWith(charString, true) || s.equals(
                                    charString,
                                    ignoreCase = true
                                ) || s.contains(charString, ignoreCase = true)
                            ) {
                                mDataSet.add(user)
                                // Stops at the first matching word so each post is added at most
                                // once.
                                break
                            }
                        }
                    }
                }
            }
            filterResults.values = mDataSet
            filterResults.count = mDataSet.size
            return filterResults
        }

        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            if (results.values != null) {
                // wikiList now points at the filtered list object, while preSearchList keeps the
                // full data for later searches.
                wikiList = results.values as ArrayList<Post>
                count = results.count
            }
            // Footer is shown only for a non-empty result of 20 or more rows; with null values the
            // previous count is reused.
            setFooter(count != 0 && wikiList.size >= 20)
            notifyDataSetChanged()
            oldConstraint = constraint
        }
    }

}
