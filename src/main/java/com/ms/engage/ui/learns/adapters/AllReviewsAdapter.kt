/*
 * Shows a course's reviews in a RecyclerView, with one extra footer row at the end that asks for
 * more reviews when it comes on screen. Each review row shows the author's avatar, the comment, a
 * read-only star rating, the posted date, vote labels and vote counts. Vote taps send a request
 * through RequestUtility and then update the ReviewsModel and the row right away. A per-row popup
 * menu offers edit, flag or delete, depending on admin rights and authorship. The flag and delete
 * actions open a dialog, show a progress dialog, and then send the request. The vote handlers
 * change the list items in place, so a later rebind shows the updated state.
 */
package com.ms.engage.ui.learns.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat

import com.ms.engage.Cache.Cache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.model.ReviewsModel
import com.ms.engage.reactactivity.ViewHelper
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.ColleagueProfileView
import com.ms.engage.ui.ProgressDialogHandler
import com.ms.engage.ui.SelfProfileView
import com.ms.engage.ui.learns.RatingActivity
import com.ms.engage.ui.learns.UpvoteDownvoteActivity
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.widget.recycler.OnLoadMoreListener

/**
 * The context must be a BaseActivity, because it is cast at construction. The list is held by
 * reference, and its items are mutated by the vote handlers. moreListener is called whenever the
 * footer row is attached to the window.
 */
class AllReviewsAdapter(val context: Context?, val courseId: String?, private var allReviewsList: ArrayList<ReviewsModel>, var moreListener: OnLoadMoreListener) : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {
    /**
     * This cast runs when the adapter is built, so a null context or one that is not a
     * BaseActivity throws here. The activity is what gets passed to the progress dialog and to
     * every RequestUtility call.
     */
    private val activity = context as BaseActivity
    /**
     * When true, the adapter adds one footer row after the last review. It starts out true.
     */
    private var footer = true
    override fun getItemCount(): Int {
        // With 10 reviews and the footer on, the count is 11. With the footer off, it is 10.
        return if (footer) allReviewsList.size + 1 else allReviewsList.size
    }

    override fun getItemViewType(position: Int): Int {
        // Any position at or past the end of the list is the footer. That position only exists
        // while footer is true.
        return if (position < allReviewsList.size) {
            REVIEW_ITEM
        } else {
            FOOTER_ITEM
        }

    }

    /**
     * Opens the screen listing who voted on this review. context must be non-null here.
     */
    fun openUpvoteDownvoteActivity(reviewID: String?) {
        val intent = Intent(context, UpvoteDownvoteActivity::class.java)
        intent.putExtra("reviewID", reviewID)
        // The activity is flagged only when the weak reference to the base instance still holds
        // one.
        if (BaseActivity.getBaseInstance() != null && BaseActivity.getBaseInstance().get() != null) {
            BaseActivity.getBaseInstance().get()!!.isActivityPerformed = true
        }
        context!!.startActivity(intent)
    }

    fun isFooter(): Boolean = footer

    /**
     * This only stores the flag and does not notify the RecyclerView. The row count changes on
     * screen only after the caller triggers a refresh.
     */
    fun setFooter(footer: Boolean) {
        this.footer = footer
    }

    /**
     * Builds the flag dialog from its layout. The reason is sent as "1" when the inappropriate
     * radio button is checked, and "2" otherwise. Both the Submit button and the keyboard Done
     * action send the flag request.
     */
    fun handleFlagThisReview(context: Context, reviewID: String?) {
        val dialog = androidx.appcompat.app.AppCompatDialog(context, R.style.AppCompatAlertDialogStyle)
        dialog.setTitle(context.getString(R.string.str_flag_content))
        dialog.setContentView(R.layout.flag_this_feed_layout)
        val rgInappropriate = dialog.findViewById<android.widget.RadioGroup>(R.id.radio_group)
        val editText = dialog.findViewById<androidx.appcompat.widget.AppCompatEditText>(R.id.ed_comment)
        val countTv = dialog.findViewById<android.widget.TextView>(R.id.count_text_view)


        val btnCancel = dialog.findViewById<androidx.appcompat.widget.AppCompatButton>(R.id.cancel_btn)
        val btnSubmit = dialog.findViewById<androidx.appcompat.widget.AppCompatButton>(R.id.submit_btn)


        // Tapping outside the dialog closes it without sending anything.
        dialog.setCanceledOnTouchOutside(true)
        btnCancel!!.setOnClickListener { dialog.dismiss() }
        // The dialog is dismissed before the progress dialog appears. The comment text is sent as
        // currently typed, so it is trimmed only if the field has already lost focus.
        btnSubmit!!.setOnClickListener {
            dialog.dismiss()
            ProgressDialogHandler.show(activity, context.getString(R.string.processing_str), true, false, "Flag Review")
            RequestUtility.flagCourseReview(activity, editText!!.text.toString(), if (rgInappropriate!!.checkedRadioButtonId == R.id.inappropriate) "1" else "2", reviewID)
        }
        Utility.setEmojiFilter(editText)
        // When focus leaves the field, the keyboard is hidden and leading and trailing characters
        // up to the space code are trimmed.
        editText!!.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                Utility.hideVirtualKeyboard(v)
                editText.setText(editText.text.toString().trim { it <= ' ' })
            }
        }
        // Wrapping with no line limit lets long comments grow downward instead of scrolling
        // sideways.
        editText.setHorizontallyScrolling(false)
        editText.maxLines = Integer.MAX_VALUE
        // Sends the Done key to the shared helper, so submitting from the keyboard behaves like
        // the Submit button.
        editText.setOnEditorActionListener { v, actionId, event -> onFlagEditorAction(dialog, this, context, editText, rgInappropriate, reviewID, v, actionId, event) }
        editText.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int,
                                           after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int,
                                       count: Int) {
            }

            // The counter shows 200 minus the text length. For example, 205 characters show "-5"
            // in red. The limit is only displayed, and Submit still sends the longer text.
            override fun afterTextChanged(s: android.text.Editable) {
                countTv!!.setTextColor(ContextCompat.getColor(context, if (s.length > 200) R.color.red_color else R.color.black_color))

                countTv.text = (200 - s.length).toString() + ""
            }
        })

        // The dialog is shown before it is styled. The title is then set again as a span in the
        // theme color.
        dialog.show()
        val fontColor = ContextCompat.getColor(context, R.color.theme_color)
        val title = SpannableString(context.getString(R.string.str_flag_content))
        title.setSpan(ForegroundColorSpan(fontColor), 0, title.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        dialog.setTitle(title)
        // Both reason buttons, both action buttons and the edit text underline are tinted with the
        // theme color.
        val rb = rgInappropriate!!.findViewById<android.widget.RadioButton>(R.id.inappropriate)
        MAThemeUtil.setRadioColor(rb)
        val rbp = rgInappropriate.findViewById<android.widget.RadioButton>(R.id.againstPolicy)
        MAThemeUtil.setRadioColor(rbp)
        btnCancel.setTextColor(ContextCompat.getColor(context, R.color.theme_color))
        btnSubmit.setTextColor(ContextCompat.getColor(context, R.color.theme_color))
        editText.background.setColorFilter(android.graphics.PorterDuffColorFilter(ContextCompat.getColor(context, R.color.theme_color), android.graphics.PorterDuff.Mode.SRC_IN))
    }

    @SuppressLint("ClickableViewAccessibility")
    public override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        // Only review rows are bound here. The footer's text and colors are set once, in
        // FooterHolder's init.
        if (holder is ViewHolder) {
            val allReviewsListItem = allReviewsList[position]
            // A user id of "-1" marks an anonymous review. Such a review gets no profile click, a
            // hidden designation and a fixed anonymous image.
            if (allReviewsListItem.users.id != "-1") {
                // The placeholder is built from the sender's name and stays visible whenever no
                // photo is loaded.
                val hierarchy = holder.itemView.findViewById<com.facebook.drawee.view.SimpleDraweeView>(R.id.profileImg).hierarchy
                hierarchy.setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName(context, allReviewsListItem.users.name))
                // An empty or default photo clears the image URI, so the name-based placeholder
                // shows instead of a stale recycled image.
                if (allReviewsListItem.users.profileImg.isNotEmpty() && !Utility.isDefaultPhoto(allReviewsListItem.users.profileImg)) {
                    holder.itemView.findViewById<com.facebook.drawee.view.SimpleDraweeView>(R.id.profileImg).setImageURI(allReviewsListItem.users.profileImg)
                } else {
                    holder.itemView.findViewById<com.facebook.drawee.view.SimpleDraweeView>(R.id.profileImg).setImageURI(null as String?)
                }
                holder.itemView.findViewById<android.widget.TextView>(R.id.designation).visibility = View.VISIBLE
                // Both branches set or clear this listener, because recycled holders would
                // otherwise keep a click from an earlier row.
                holder.itemView.findViewById<com.facebook.drawee.view.SimpleDraweeView>(R.id.profileImg).setOnClickListener(View.OnClickListener { onCommentClick(this, allReviewsListItem, it) })
            } else {
                holder.itemView.findViewById<com.facebook.drawee.view.SimpleDraweeView>(R.id.profileImg).setOnClickListener(null)
                holder.itemView.findViewById<android.widget.TextView>(R.id.designation).hide()
                holder.itemView.findViewById<com.facebook.drawee.view.SimpleDraweeView>(R.id.profileImg).setActualImageResource(R.drawable.anonymous_default_image)
            }
            holder.itemView.findViewById<android.widget.TextView>(R.id.comment).text = allReviewsListItem.comment
            val ratingBar = holder.itemView.findViewById<com.ms.engage.widget.maratingbar.MaRatingBar>(R.id.ratingBar)
            MAThemeUtil.setRatingBarColor(ratingBar)
            // The touch listener consumes every touch, so the bar only displays the rating and
            // cannot change it.
            holder.itemView.findViewById<com.ms.engage.widget.maratingbar.MaRatingBar>(R.id.ratingBar).rating = allReviewsListItem.rating.toFloat()
            holder.itemView.findViewById<com.ms.engage.widget.maratingbar.MaRatingBar>(R.id.ratingBar).setOnTouchListener { _, _ -> true }
            // createdAt is parsed as a Long, so a non-numeric value throws. The formatted time is
            // inserted into the posted-on string resource.
            holder.itemView.findViewById<android.widget.TextView>(R.id.posteddate).text = String.format(context?.getString(R.string.str_posted_on).toString(), "" + TimeUtility.formatMessegeTime(allReviewsListItem.createdAt.toLong()))
            val gray = R.color.grey

            // selfVote holds "upvote", "downvote" or anything else. Both the upvoted and the
            // not-upvoted styles are set explicitly because holders are reused.
            if (allReviewsListItem.selfVote == "upvote") {
                holder.itemView.findViewById<android.widget.TextView>(R.id.upvoteTxt).text = context!!.getString(R.string.str_upvoted)
                holder.itemView.findViewById<android.widget.TextView>(R.id.upvoteTxt).setTextColor(ContextCompat.getColor(context, gray))
            } else {
                holder.itemView.findViewById<android.widget.TextView>(R.id.upvoteTxt).text = context!!.getString(R.string.str_upvote)
                holder.itemView.findViewById<android.widget.TextView>(R.id.upvoteTxt).setTextColor(ContextCompat.getColor(context, R.color.list_item_text_selector))
            }

            if (allReviewsListItem.selfVote == "downvote") {
                holder.itemView.findViewById<android.widget.TextView>(R.id.downvoteTxt).text = context.getString(R.string.str_downvoted)
                holder.itemView.findViewById<android.widget.TextView>(R.id.downvoteTxt).setTextColor(ContextCompat.getColor(context, gray))
            } else {
                holder.itemView.findViewById<android.widget.TextView>(R.id.downvoteTxt).text = context.getString(R.string.str_downvote)
                holder.itemView.findViewById<android.widget.TextView>(R.id.downvoteTxt).setTextColor(ContextCompat.getColor(context, R.color.list_item_text_selector))
            }

            // The listeners capture this row's model and holder, so a tap changes that item
            // directly.
            holder.itemView.findViewById<android.widget.TextView>(R.id.upvoteTxt).setOnClickListener { onUpvoteClick(allReviewsListItem, this, holder, it) }
            holder.itemView.findViewById<android.widget.TextView>(R.id.downvoteTxt).setOnClickListener { onDownvoteClick(allReviewsListItem, this, holder, it) }
            updateVoteCounts(holder, allReviewsListItem.upvoteCount, allReviewsListItem.downvoteCount)
            // The upvote and downvote count areas both open the same voter list.
            holder.itemView.findViewById<android.widget.LinearLayout>(R.id.like_count_layout).setOnClickListener { openUpvoteDownvoteActivity(allReviewsListItem.id) }
            holder.itemView.findViewById<android.widget.LinearLayout>(R.id.dislike_count_layout).setOnClickListener { openUpvoteDownvoteActivity(allReviewsListItem.id) }
            // The menu is inflated each time it opens, so visibility always reflects the model's
            // current flags. Items not made visible here keep whatever the menu resource sets.
            holder.itemView.findViewById<android.widget.LinearLayout>(R.id.llMoreAction).setOnClickListener {
                val moreActionView = holder.itemView.findViewById<LinearLayout>(R.id.llMoreAction)
                val popup = PopupMenu(moreActionView.context, moreActionView, Gravity.START)
                popup.menuInflater.inflate(R.menu.vote_more_menu, popup.menu)
                // An admin with delete rights sees Delete. Anyone who did not write the review
                // sees Flag. For example, an admin viewing their own review with both rights sees
                // Delete and Edit, but no Flag.
                if (Engage.isAdmin && allReviewsListItem.canDeleteReview) {
                    popup.menu.findItem(R.id.delete).isVisible = true
                    if (allReviewsListItem.users.id != Engage.felixId) {
                        popup.menu.findItem(R.id.flagReview).isVisible = true
                    }
                } else if (allReviewsListItem.users.id != Engage.felixId) {
                    popup.menu.findItem(R.id.flagReview).isVisible = true
                }
                // Edit is offered only to the review's author, and only when the model allows
                // editing.
                if (allReviewsListItem.canEditReview && allReviewsListItem.users.id == Engage.felixId) {
                    popup.menu.findItem(R.id.edit).isVisible = true
                }
                if (allReviewsListItem.canDeleteReview && allReviewsListItem.users.id == Engage.felixId) {
                    popup.menu.findItem(R.id.delete).isVisible = true
                }
                popup.setOnMenuItemClickListener(MyMenuItemClickListener(context!!, allReviewsListItem))
                popup.show()
            }
        }
    }

    /**
     * Routes menu taps to edit, flag or delete for the model captured when the menu opened. It
     * always returns false.
     */
    internal inner class MyMenuItemClickListener(private val context: Context, private val model: ReviewsModel) : androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener {
        @SuppressLint("DefaultLocale")
        override fun onMenuItemClick(menuItem: MenuItem): Boolean {
            when (menuItem.itemId) {
                R.id.edit -> openRatingActivity(model)
                R.id.flagReview -> handleFlagThisReview(context, model.id)
                // The confirmation text joins the "are you sure" string, the lowercased review
                // word and a question mark. The delete label passed as the action is what
                // showAlertDialog later compares.
                R.id.delete -> showAlertDialog(context.getString(R.string.delete_alert_are_you_sure_you) + " " + context.getString(R.string.str_review).toLowerCase() + "?", model, context.getString(R.string.str_delete))
            }

            return false
        }
    }

    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        // The view type picks the layout. Any type other than REVIEW_ITEM gets the footer layout.
        return if (viewType == REVIEW_ITEM) {
            val view = LayoutInflater.from(this.context).inflate(R.layout.reviews_list_item, parent, false)
            ViewHolder(view)
        } else {
            val view = LayoutInflater.from(this.context).inflate(R.layout.old_feeds_footer_layout, parent, false)
            FooterHolder(view)
        }

    }

    inner class ViewHolder (itemView: View)
        : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {

    }

    inner class FooterHolder (itemView: View)
        : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        /**
         * Runs once per footer holder. It sets the fetching text and tints the text and progress
         * bar with the theme.
         */
        init {
            itemView.findViewById<android.widget.TextView>(R.id.old_feeds_id).text = context?.getString(R.string.fetching_older)
            val oldFeedsTxt = itemView.findViewById<android.widget.TextView>(R.id.old_feeds_id)
            MAThemeUtil.setThemColorTextSelector(oldFeedsTxt)
            val progressBar = itemView.findViewById<android.widget.ProgressBar>(R.id.old_feeds_footer_progressbar)
            MAThemeUtil.setProgressBarColor(progressBar)
        }
    }

    public override fun onViewAttachedToWindow(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        // This fires each time a footer holder is attached, including when it scrolls back into
        // view. The listener can be called more than once for the same page.
        if (holder is FooterHolder) {
            moreListener.onLoadMore()
        }
    }

    /**
     * Opens the rating screen in edit mode, prefilled with this review's id, stars and comment. It
     * also passes flags saying the rating and the course are not done.
     */
    internal fun openRatingActivity(model: ReviewsModel) {
        val intent = Intent(context, RatingActivity::class.java)
        intent.putExtra("courseId", courseId)
        intent.putExtra("ratingDone", false)
        intent.putExtra("isCourseDone", false)
        intent.putExtra("reviewId", model.id)
        intent.putExtra("reviewStar", model.rating)
        intent.putExtra("reviewComment", model.comment)
        intent.putExtra("isEditReview", true)
        if (BaseActivity.getBaseInstance() != null && BaseActivity.getBaseInstance().get() != null) {
            BaseActivity.getBaseInstance().get()!!.isActivityPerformed = true
        }
        context!!.startActivity(intent)
    }

    /**
     * Writes both counts as text. Both thumb icons stay grey only while both counts are zero. For
     * example, 0 upvotes and 3 downvotes color both icons.
     */
    private fun updateVoteCounts(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, upvoteCount: Int, downvoteCount: Int) {
        holder.itemView.findViewById<android.widget.TextView>(R.id.like_count_txt).text = upvoteCount.toString()
        holder.itemView.findViewById<android.widget.TextView>(R.id.dislike_count_txt).text = downvoteCount.toString()
        var colorS = ContextCompat.getColor(context!!, R.color.grey_company_news)
        var colorSD = ContextCompat.getColor(context, R.color.grey_company_news)
        if (upvoteCount != 0 || downvoteCount != 0) {
            colorS = ContextCompat.getColor(context, R.color.rsvp_attending_normal)
            colorSD = ContextCompat.getColor(context, R.color.rsvp_not_attending_border_selected)
        }
        holder.itemView.findViewById<com.ms.engage.widget.TextAwesome>(R.id.like_img).setTextColor(colorS)
        holder.itemView.findViewById<com.ms.engage.widget.TextAwesome>(R.id.dislike_img).setTextColor(colorSD)
    }

    /**
     * The Yes button acts only when action equals the delete label. For any other action, both
     * buttons just close the dialog.
     */
    internal fun showAlertDialog(msg: String, model: ReviewsModel, action: String) {
        val builder = AlertDialog.Builder(context!!)
        builder.setMessage(msg)
        builder.setPositiveButton(context.getString(R.string.yes_txt)) { dialog, _ ->
            dialog.dismiss()
            if (action == context.getString(R.string.str_delete)) {
                ProgressDialogHandler.show(activity, context.getString(R.string.processing_str), true, false, "Delete Review")
                RequestUtility.deleteCourseReview(activity, courseId, model.id)
            }
        }

        builder.setNegativeButton(context.getString(R.string.no_txt), DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })

        val alertDialog = builder.create()
        UiUtility.showThemeAlertDialog(alertDialog, context, null)
    }

    companion object {
        @JvmStatic
        fun onFlagEditorAction(dialog: androidx.appcompat.app.AppCompatDialog, adapter: AllReviewsAdapter, context: Context, editText: androidx.appcompat.widget.AppCompatEditText, rgInappropriate: android.widget.RadioGroup?, reviewID: String?, v: android.widget.TextView?, actionId: Int, event: android.view.KeyEvent?): Boolean {
            // Only the Done action sends the flag and returns true, which consumes the event. Any
            // other action returns false and leaves normal editor handling in place.
            if (EditorInfo.IME_ACTION_DONE == actionId) {
                dialog.dismiss()
                ProgressDialogHandler.show(adapter.activity, context.getString(R.string.processing_str), true, false, "Flag Review")
                RequestUtility.flagCourseReview(adapter.activity, editText.text.toString(), if (rgInappropriate!!.checkedRadioButtonId == R.id.inappropriate) "1" else "2", reviewID)
                return true
            }
            return false
        }

        @JvmStatic
        fun onCommentClick(adapter: AllReviewsAdapter, allReviewsListItem: ReviewsModel, view: View) = with(adapter) {

            // The author's own avatar opens their self profile. Others open a colleague profile,
            // except for guest users, who get no intent and so nothing happens.
            val profileIntent: Intent? = if (allReviewsListItem.users.id == Engage.felixId) {
                Intent(context, SelfProfileView::class.java)
            } else {
                if (!Engage.isGuestUser) {
                    Intent(context, ColleagueProfileView::class.java)
                } else {
                    null
                }
            }
            if (profileIntent != null) {
                profileIntent.putExtra("felixId", allReviewsListItem.users.id)
                profileIntent.putExtra("currentTabNumber", 1)
                activity.isActivityPerformed = true
                context!!.startActivity(profileIntent)
            }
        }

        @JvmStatic
        fun onUpvoteClick(allReviewsListItem: ReviewsModel, adapter: AllReviewsAdapter, holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, view: View) = with(adapter) {
            // The request is chosen from the vote state before the tap. An existing upvote is
            // reverted, and any other state sends an upvote. The local changes below then follow
            // the same old state.
            if (allReviewsListItem.selfVote == "upvote") {
                RequestUtility.revertReviewVote(activity, allReviewsListItem, 1)
            } else {
                RequestUtility.upvoteDownvoteReview(activity, allReviewsListItem, 1)
            }
            // There are three cases: no vote becomes an upvote, an upvote is cleared, and a
            // downvote switches to an upvote. For example, a row at downvote with 2 up and 3 down
            // ends at upvote with 3 up and 2 down.
            if (allReviewsListItem.selfVote != "upvote" && allReviewsListItem.selfVote != "downvote") {
                holder.itemView.findViewById<TextView>(R.id.upvoteTxt).text = context!!.getString(R.string.str_upvoted)
                holder.itemView.findViewById<TextView>(R.id.upvoteTxt).setTextColor(ContextCompat.getColor(context, R.color.grey))
                allReviewsListItem.upvoteCount = allReviewsListItem.upvoteCount + 1
                allReviewsListItem.selfVote = "upvote"
            } else if (allReviewsListItem.selfVote == "upvote") {
                holder.itemView.findViewById<TextView>(R.id.upvoteTxt).text = context!!.getString(R.string.str_upvote)
                holder.itemView.findViewById<TextView>(R.id.upvoteTxt).setTextColor(ContextCompat.getColor(context, R.color.list_item_text_selector))
                // The guard reads the count shown in the row, not the model, so the decrement is
                // skipped when the row already shows 0.
                if (ViewHelper.parseTextInt(holder.itemView.findViewById<TextView>(R.id.like_count_txt)) > 0) {
                    allReviewsListItem.upvoteCount = allReviewsListItem.upvoteCount - 1
                }
                allReviewsListItem.selfVote = ""
            } else {
                // Switching from a downvote to an upvote
                holder.itemView.findViewById<TextView>(R.id.upvoteTxt).text = context!!.getString(R.string.str_upvoted)
                holder.itemView.findViewById<TextView>(R.id.upvoteTxt).setTextColor(ContextCompat.getColor(context, R.color.grey))
                allReviewsListItem.upvoteCount = allReviewsListItem.upvoteCount + 1
                holder.itemView.findViewById<TextView>(R.id.downvoteTxt).text = context.getString(R.string.str_downvote)
                holder.itemView.findViewById<TextView>(R.id.downvoteTxt).setTextColor(ContextCompat.getColor(context, R.color.list_item_text_selector))
                if (ViewHelper.parseTextInt(holder.itemView.findViewById<TextView>(R.id.dislike_count_txt)) > 0) {
                    allReviewsListItem.downvoteCount = allReviewsListItem.downvoteCount - 1
                }
                allReviewsListItem.selfVote = "upvote"
            }
            // Redraws the count text and icon colors from the updated model.
            updateVoteCounts(holder, allReviewsListItem.upvoteCount, allReviewsListItem.downvoteCount)
        }

        @JvmStatic
        fun onDownvoteClick(allReviewsListItem: ReviewsModel, adapter: AllReviewsAdapter, holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, view: View) = with(adapter) {
            // This mirrors the upvote handler. The request and the local change both depend on the
            // vote state before the tap, with 0 marking a downvote.
            if (allReviewsListItem.selfVote == "downvote") {
                RequestUtility.revertReviewVote(activity, allReviewsListItem, 0)
            } else {
                RequestUtility.upvoteDownvoteReview(activity, allReviewsListItem, 0)
            }
            // There are three cases: no vote becomes a downvote, a downvote is cleared, and an
            // upvote switches to a downvote, which gives back one upvote when the shown like count
            // is above zero.
            if (allReviewsListItem.selfVote != "upvote" && allReviewsListItem.selfVote != "downvote") {
                holder.itemView.findViewById<TextView>(R.id.downvoteTxt).text = context!!.getString(R.string.str_downvoted)
                holder.itemView.findViewById<TextView>(R.id.downvoteTxt).setTextColor(ContextCompat.getColor(context, R.color.grey))
                allReviewsListItem.downvoteCount = allReviewsListItem.downvoteCount + 1
                allReviewsListItem.selfVote = "downvote"
            } else if (allReviewsListItem.selfVote == "downvote") {
                holder.itemView.findViewById<TextView>(R.id.downvoteTxt).text = context!!.getString(R.string.str_downvote)
                holder.itemView.findViewById<TextView>(R.id.downvoteTxt).setTextColor(ContextCompat.getColor(context, R.color.list_item_text_selector))
                // This decrement is skipped when the row's shown downvote count is already 0,
                // which keeps the model from going below zero from here.
                if (ViewHelper.parseTextInt(holder.itemView.findViewById<TextView>(R.id.dislike_count_txt)) > 0) {
                    allReviewsListItem.downvoteCount = allReviewsListItem.downvoteCount - 1
                }
                allReviewsListItem.selfVote = ""
            } else {
                // Switching from an upvote to a downvote
                holder.itemView.findViewById<TextView>(R.id.downvoteTxt).text = context!!.getString(R.string.str_downvoted)
                holder.itemView.findViewById<TextView>(R.id.downvoteTxt).setTextColor(ContextCompat.getColor(context, R.color.grey))
                allReviewsListItem.downvoteCount = allReviewsListItem.downvoteCount + 1
                holder.itemView.findViewById<TextView>(R.id.upvoteTxt).text = context.getString(R.string.str_upvote)
                holder.itemView.findViewById<TextView>(R.id.upvoteTxt).setTextColor(ContextCompat.getColor(context, R.color.list_item_text_selector))
                if (ViewHelper.parseTextInt(holder.itemView.findViewById<TextView>(R.id.like_count_txt)) > 0) {
                    allReviewsListItem.upvoteCount = allReviewsListItem.upvoteCount - 1
                }
                allReviewsListItem.selfVote = "downvote"
            }
            updateVoteCounts(holder, allReviewsListItem.upvoteCount, allReviewsListItem.downvoteCount)
        }

        var DP_50 = 50
        /**
         * These view types are returned by getItemViewType and checked in onCreateViewHolder.
         */
        const val REVIEW_ITEM = 1
        const val FOOTER_ITEM = 2
    }
}
