/*
 * A RecyclerView adapter lists chat notifications. Each row is either a reaction to a message or
 * an important message sent to the user ("T" ack type). An optional footer row asks the caller for
 * more data. New data comes in through setListData, which rebuilds the list and rebinds every row.
 * Every clickable view in a row stores that row's model as its tag and reports to the single
 * onClickListener, so the listener finds the model through the view's tag and the action through
 * the view's id. The footer triggers moreListener when it is attached.
 */
package com.ms.engage.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.TextAwesome
import com.ms.engage.widget.recycler.OnLoadMoreListener

/**
 * dataList is the same ArrayList object the caller passes in, and setListData clears and refills
 * it in place, so the caller's list changes with it.
 */
class MAChatNotificationsAdapter(
    var dataList: ArrayList<ChatNotificationModel>,
    var context: Context,
    var moreListener: OnLoadMoreListener,
    var onClickListener: View.OnClickListener,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * While true, getItemCount reports one extra row after the data, and that row becomes the
     * footer; setting it to false drops the footer from the count.
     */
    var isFooter = true
    /**
     * A separate copy of the latest data, filled at construction and again by setListData before
     * dataList is refilled.
     */
    var dataListOriginal: ArrayList<ChatNotificationModel> = ArrayList()
    var isFirstViewSet: Boolean = false

    companion object {
        const val VIEW_ITEM = 1
        const val FOOTER_ITEM = 2
    }

    /**
     * Copies the starting rows so dataListOriginal matches dataList from the first bind.
     */
    init {
        dataListOriginal.clear()
        dataListOriginal.addAll(dataList)
    }


    /**
     * With 10 notifications and isFooter true, this returns 11, and position 10 becomes the
     * footer.
     */
    override fun getItemCount(): Int {
        return if (isFooter)
            dataList.size + 1
        else
            dataList.size
    }

    /**
     * Any position at or past the end of dataList is a footer, so this works with how getItemCount
     * adds the single extra row.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position < dataList.size)
            VIEW_ITEM
        else
            FOOTER_ITEM
    }

    /**
     * Message rows and the footer use different layouts; any viewType other than VIEW_ITEM gets
     * the footer layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_ITEM) {
            val v: View = LayoutInflater.from(context)
                .inflate(R.layout.my_chat_notification_list_item, parent, false)
            ChatNotificationHolder(v)
        } else {
            val v: View = LayoutInflater.from(context)
                .inflate(R.layout.old_feeds_footer_layout, parent, false)
            FooterHolder(v)
        }
    }

    /**
     * Loading more is driven by the footer reaching the window, not by scroll offsets, so it fires
     * each time a footer view is attached.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is FooterHolder) {
            moreListener.onLoadMore()
        }
    }

    /**
     * Views are recycled between both kinds of message row, so each branch below hides or clears
     * what the other branch may have shown before filling in its own views.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ChatNotificationHolder) {

            // Only positions below dataList.size get this holder type, so the index is within
            // range.
            val model = dataList[position]

            (holder.itemView.findViewById<TextView>(R.id.msg_time_txt)).text =
                TimeUtility.formatTime(model.createdAt.toLong())
            (holder.itemView.findViewById<TextView>(R.id.msg_txt)).text =
                Utility.decodeTags(model.message.toString())

            // A reaction name that is neither null nor empty marks the row as a reaction
            // notification; every other row takes the else branch.
            val reactionName = model.reactionModel.name

            if (reactionName != null && reactionName != "") {

                //set name
                holder.itemView.findViewById<TextView>(R.id.name_txt).text =
                    if (model.isTeamChat == "Y") {
                        // For team chats the third format argument is the "in" string, a space and
                        // the team name; for other chats it is an empty string, so the same
                        // template serves both.
                        String.format(
                            context.getString(R.string.str_reacted_on_msg),
                            reactionName,
                            context.getString(
                                R.string.str_in
                            ) + " " + model.teamName
                        )
                    } else {
                        String.format(
                            context.getString(R.string.str_reacted_on_msg),
                            reactionName,
                            ""
                        )
                    }


                //handle profile photo image url
                bindProfileImage(
                    holder.itemView.findViewById(R.id.profile_img),
                    reactionName,
                    model.reactionModel.imageUrl
                )
                // Shows the reaction area and the reacted-with icon, and hides the
                // important-message icon and the mark-as-read button that a recycled "T" row may
                // have left visible.
                holder.itemView.findViewById<LinearLayout>(R.id.reaction_view_holder).show()
                holder.itemView.findViewById<LinearLayout>(R.id.icon_layout).hide()
                holder.itemView.findViewById<ImageView>(R.id.reaction_icon).show()
                holder.itemView.findViewById<TextView>(R.id.mark_as_read_btn).hide()


                isFirstViewSet = false


                // Each reaction icon is visible only when its count is above zero, so a row shows
                // just the reactions it actually received.
                setCountVisibility(
                    model.likeCount,
                    holder.itemView.findViewById(R.id.reaction_like_img)
                )

                // dummyView is visible exactly when the like icon is hidden, because both depend
                // on whether likeCount is zero.
                if (model.likeCount == 0)
                    holder.itemView.findViewById<View>(R.id.dummyView).show()
                else
                    holder.itemView.findViewById<View>(R.id.dummyView).hide()

                setCountVisibility(
                    model.hahaCount,
                    holder.itemView.findViewById(R.id.reaction_haha_img)
                )
                setCountVisibility(
                    model.yayCount,
                    holder.itemView.findViewById(R.id.reaction_yay_img)
                )
                setCountVisibility(
                    model.wowCount,
                    holder.itemView.findViewById(R.id.reaction_wow_img)
                )
                setCountVisibility(
                    model.superLikeCount,
                    holder.itemView.findViewById(R.id.reaction_superlike_img)
                )
                setCountVisibility(
                    model.sadCount,
                    holder.itemView.findViewById(R.id.reaction_sad_img)
                )

                // With likeCount 2, hahaCount 1 and the other counts 0, the total is 3, and that
                // number goes to Utility.formatTotalCount for display.
                val reactionCount = model.likeCount + model.superLikeCount +
                        model.sadCount + model.wowCount + model.yayCount + model.hahaCount

                holder.itemView.findViewById<TextView>(R.id.reaction_count_total).text =
                    Utility.formatTotalCount(reactionCount)

                // Any other value, including null, sets no drawable here, so the view keeps
                // whatever image it already had.
                when (model.reactionModel.reacted) {
                    "like" -> {
                        holder.itemView.findViewById<ImageView>(R.id.reaction_icon)
                            .setImageDrawable(
                                ContextCompat.getDrawable(
                                    context,
                                    R.drawable.like_icon_with_white_border
                                )
                            )
                    }
                    "haha" -> {
                        holder.itemView.findViewById<ImageView>(R.id.reaction_icon)
                            .setImageDrawable(
                                ContextCompat.getDrawable(
                                    context,
                                    R.drawable.haha_list_icon_white_border
                                )
                            )
                    }
                    "yay" -> {
                        holder.itemView.findViewById<ImageView>(R.id.reaction_icon)
                            .setImageDrawable(
                                ContextCompat.getDrawable(
                                    context,
                                    R.drawable.yay_list_icon_white_border
                                )
                            )
                    }
                    "wow" -> {
                        holder.itemView.findViewById<ImageView>(R.id.reaction_icon)
                            .setImageDrawable(
                                ContextCompat.getDrawable(
                                    context,
                                    R.drawable.wow_list_icon_white_border
                                )
                            )
                    }
                    "sad" -> {
                        holder.itemView.findViewById<ImageView>(R.id.reaction_icon)
                            .setImageDrawable(
                                ContextCompat.getDrawable(
                                    context,
                                    R.drawable.sad_list_icon_white_border
                                )
                            )
                    }
                    "superlike" -> {
                        holder.itemView.findViewById<ImageView>(R.id.reaction_icon)
                            .setImageDrawable(
                                ContextCompat.getDrawable(
                                    context,
                                    R.drawable.super_like_list_icon_white_border
                                )
                            )
                    }
                }


                // The mark-as-read button is hidden in this branch, but its listener is cleared as
                // well so a recycled "T" row's click cannot carry over.
                holder.itemView.findViewById<TextView>(R.id.mark_as_read_btn)
                    .setOnClickListener(null)
                // Tagging each reaction icon with the model lets the shared listener tell which
                // notification was tapped; it can tell the reaction apart by the view id.
                holder.itemView.findViewById<ImageView>(R.id.reaction_like_img).tag = model
                holder.itemView.findViewById<ImageView>(R.id.reaction_superlike_img).tag = model
                holder.itemView.findViewById<ImageView>(R.id.reaction_haha_img).tag = model
                holder.itemView.findViewById<ImageView>(R.id.reaction_wow_img).tag = model
                holder.itemView.findViewById<ImageView>(R.id.reaction_yay_img).tag = model
                holder.itemView.findViewById<ImageView>(R.id.reaction_sad_img).tag = model

                holder.itemView.findViewById<ImageView>(R.id.reaction_like_img)
                    .setOnClickListener(onClickListener)
                holder.itemView.findViewById<ImageView>(R.id.reaction_superlike_img)
                    .setOnClickListener(onClickListener)
                holder.itemView.findViewById<ImageView>(R.id.reaction_haha_img)
                    .setOnClickListener(onClickListener)
                holder.itemView.findViewById<ImageView>(R.id.reaction_wow_img)
                    .setOnClickListener(onClickListener)
                holder.itemView.findViewById<ImageView>(R.id.reaction_yay_img)
                    .setOnClickListener(onClickListener)
                holder.itemView.findViewById<ImageView>(R.id.reaction_sad_img)
                    .setOnClickListener(onClickListener)
            } else {
                // Clears views left from a previous row; the "T" block below shows what it needs.
                holder.itemView.findViewById<LinearLayout>(R.id.reaction_view_holder).hide()
                holder.itemView.findViewById<LinearLayout>(R.id.icon_layout).hide()
                holder.itemView.findViewById<ImageView>(R.id.reaction_icon).hide()
                holder.itemView.findViewById<TextView>(R.id.mark_as_read_btn).hide()
                holder.itemView.findViewById<TextView>(R.id.mark_as_read_btn).setOnClickListener(null)
                holder.itemView.findViewById<TextView>(R.id.name_txt).text = ""
                holder.itemView.findViewById<SimpleDraweeView>(R.id.profile_img).hide()
                // A row with no ack type keeps only the reset state above: time, message text, an
                // empty name and a hidden profile image.
                if (!model.ackType.isNullOrEmpty()) {
                    // Only "T" is handled; any other non-empty ack type is left in the reset state
                    // as well.
                    if (model.ackType == "T") {
                        // Repeats the hide from the reset above, so the reaction area stays hidden
                        // for "T" rows either way.
                        holder.itemView.findViewById<LinearLayout>(R.id.reaction_view_holder).hide()

                        // Once the message is acknowledged, the button is hidden and loses its
                        // listener; until then it carries the model as its tag so the listener
                        // knows which message to mark.
                        if (model.isAcked) {
                            holder.itemView.findViewById<TextView>(R.id.mark_as_read_btn).hide()
                            holder.itemView.findViewById<TextView>(R.id.mark_as_read_btn)
                                .setOnClickListener(null)
                        } else {
                            holder.itemView.findViewById<TextView>(R.id.mark_as_read_btn).show()
                            holder.itemView.findViewById<TextView>(R.id.mark_as_read_btn).tag = model
                            holder.itemView.findViewById<TextView>(R.id.mark_as_read_btn)
                                .setOnClickListener(onClickListener)
                        }

                        // The icon font is set on every bind, so a recycled view always shows the
                        // solid icon set.
                        holder.itemView.findViewById<TextAwesome>(R.id.imp_icon).typeface =
                            ResourcesCompat.getFont(context, R.font.fa_solid_900)

                        // Swaps the reaction icon for the important-message icon, the reverse of
                        // what the reaction branch does.
                        holder.itemView.findViewById<LinearLayout>(R.id.icon_layout).show()
                        holder.itemView.findViewById<ImageView>(R.id.reaction_icon).hide()

                        // The name line uses the sender's userName, not a reaction name, with the
                        // same team suffix rule as reaction rows.
                        holder.itemView.findViewById<TextView>(R.id.name_txt).text =
                            if (model.isTeamChat == "Y") {
                                String.format(
                                    context.getString(R.string.str_sent_imp_msg),
                                    model.userName,
                                    context.getString(
                                        R.string.str_in
                                    ) + " " + model.teamName
                                )
                            } else {
                                String.format(
                                    context.getString(R.string.str_sent_imp_msg),
                                    model.userName,
                                    ""
                                )
                            }

                        //handle profile photo image url
                        bindProfileImage(
                            holder.itemView.findViewById(R.id.profile_img),
                            model.userName,
                            model.profileImage
                        )

                        // The reaction icons are hidden in this branch but may still carry a
                        // listener from a reaction row, so each one is cleared.
                        holder.itemView.findViewById<ImageView>(R.id.reaction_like_img).setOnClickListener(
                            null
                        )
                        holder.itemView.findViewById<ImageView>(R.id.reaction_superlike_img)
                            .setOnClickListener(null)
                        holder.itemView.findViewById<ImageView>(R.id.reaction_haha_img).setOnClickListener(
                            null
                        )
                        holder.itemView.findViewById<ImageView>(R.id.reaction_wow_img).setOnClickListener(
                            null
                        )
                        holder.itemView.findViewById<ImageView>(R.id.reaction_yay_img).setOnClickListener(
                            null
                        )
                        holder.itemView.findViewById<ImageView>(R.id.reaction_sad_img).setOnClickListener(
                            null
                        )

                    }
                }
            }
            // Every message row, whatever its kind, makes its content area and profile image
            // clickable, with the model as the tag.
            holder.itemView.findViewById<LinearLayout>(R.id.content).tag = model
            holder.itemView.findViewById<LinearLayout>(R.id.content).setOnClickListener(onClickListener)
            holder.itemView.findViewById<SimpleDraweeView>(R.id.profile_img).tag = model
            holder.itemView.findViewById<SimpleDraweeView>(R.id.profile_img)
                .setOnClickListener(onClickListener)

        }
    }

    /**
     * Shows the image view, applies circular rounding when Utility.getPhotoShape returns 2, sets a
     * placeholder made from the name, then loads the given image URL.
     */
    private fun bindProfileImage(view: SimpleDraweeView, userName: String?, userImage: String?) {
        view.show()
        if (Utility.getPhotoShape(context) == 2) {
            // Rounding is changed only when the hierarchy already has RoundingParams; if they are
            // null, the shape is left as it is.
            val roundingParams: RoundingParams? = view.hierarchy.roundingParams
            if (roundingParams != null) {
                roundingParams.setRoundAsCircle(true)
                view.hierarchy.roundingParams = roundingParams
            }
        }

        // Set a placeholder Drawable while the photo is loading.
        view.hierarchy.setPlaceholderImage(
            Cache.getDefaultDrawableFromMessageSenderName(
                context,
                userName
            )
        )
        // A null image or one that Utility.isDefaultPhoto accepts leaves fullURL as an empty
        // string, and that empty string is what gets passed to setImageURI.
        var fullURL = ""

        if (userImage != null && !Utility.isDefaultPhoto(userImage)) {
            // Only spaces are encoded, so "a b.png" becomes "a%20b.png"; no other character is
            // changed.
            fullURL = userImage.replace(" ".toRegex(), "%20")
        }

        view.setImageURI(fullURL)

    }

    /**
     * A zero or negative count hides the view as GONE, so it takes no space. The view's layout
     * params must be LinearLayout.LayoutParams, or the cast throws. Assigning the params back
     * calls setLayoutParams, which requests a new layout.
     */
    private fun setCountVisibility(count: Int, view: View) {
        if (count > 0) {
            val params: LinearLayout.LayoutParams =
                view.layoutParams as LinearLayout.LayoutParams
            view.visibility = View.VISIBLE
            view.layoutParams = params
        } else {
            view.visibility = View.GONE
        }
    }

    /**
     * The data is copied into dataListOriginal before dataList is cleared, so passing dataList
     * itself still works: the rows survive in the copy and are added back. notifyDataSetChanged
     * then rebinds every row, the footer included.
     */
    fun setListData(listData: ArrayList<ChatNotificationModel>) {
        dataListOriginal.clear()
        dataListOriginal.addAll(listData)
        dataList.clear()
        dataList.addAll(dataListOriginal)
        notifyDataSetChanged()
    }

    /**
     * An inner class, so it can read the adapter's context; the label is set once when the holder
     * is created, since binding never touches the footer.
     */
    inner class FooterHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            view.findViewById<TextView>(R.id.old_feeds_id).text = context.getString(R.string.fetch_more)
        }
    }

    /**
     * The holder keeps no view references, so onBindViewHolder looks up each child with
     * findViewById on every bind.
     */
    class ChatNotificationHolder(view: View) : RecyclerView.ViewHolder(view)
}
