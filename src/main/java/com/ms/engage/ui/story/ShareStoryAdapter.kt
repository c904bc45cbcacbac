/*
 * RecyclerView adapter that shows a story's comments, with an optional footer row at the end that
 * asks for more comments when it scrolls into view. onBindViewHolder fills each comment row from
 * its Comment: the sender photo and name, the time and platform, the HTML message, attachments,
 * reaction icons and one GIF. Row clicks go to the hosting BaseActivity, cast to
 * View.OnClickListener, with the Comment stored as the view tag. The profile photo instead uses
 * ClickDispatchListener. Callers clear isFooter to remove the footer, and use
 * notifyCommentPosition to redraw one comment by its id.
 */
package com.ms.engage.ui.story

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Animatable
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequest
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.Comment
import com.ms.engage.Cache.EngageUser
import com.ms.engage.Cache.MAColleaguesCache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.ColleagueProfileView
import com.ms.engage.ui.SelfProfileView
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.PressEffectHelper
import com.ms.engage.widget.recycler.OnLoadMoreListener

import java.util.ArrayList
import com.ms.engage.ui.learns.adapters.ClickDispatchListener

/**
 * Adapter for story comments with reactions, profile photos, and attachments
 */
class ShareStoryAdapter(
    val context: Context,
    var dataList: ArrayList<Comment>,
    var onLoadMoreListener: OnLoadMoreListener,
    var activity: BaseActivity,
    var feedId: String
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * While true, getItemCount adds one row at index dataList.size, typed FOOTER. Setting it false
     * removes that row, so onViewAttachedToWindow stops calling onLoadMore.
     */
    var isFooter: Boolean = true

    /**
     * Searches dataList in order, comparing ids without regard to case. If no id matches,
     * mPosition stays 0 and row 0 is redrawn. A null id throws at the !! below.
     */
    fun notifyCommentPosition(id: String?) {
        val cmntId = id!!
        var mPosition = 0
        for (i in dataList.indices) {
            if ((dataList[i]).id.equals(cmntId, true)) {
                mPosition = i
                break
            }
        }
        notifyItemChanged(mPosition)
    }

    /**
     * Only ITEM rows are bound here; the footer's views are set up once in FooterHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemViewType = holder.itemViewType
        if (itemViewType == ITEM) {
            val mComment = dataList[position]
            val commentHolder = holder as CommentHolder
            
            // Set sender name
            commentHolder.itemView.findViewById<TextView>(R.id.title_txt).text = mComment.senderName

            val userImg = commentHolder.itemView.findViewById<SimpleDraweeView>(R.id.profile_img)
            
            // Add press effect feedback
            PressEffectHelper.attach(userImg)
            
            // When the colleague cache has no entry for the sender, one is built from the
            // comment's own fields and added to the master list, so later binds of that sender
            // find it. hasDefaultPhoto is computed from the comment's image URL.
            var colleaguesData = MAColleaguesCache.getColleague(mComment.fromUserId)
            if (colleaguesData == null) {
                colleaguesData = EngageUser(mComment.fromUserId, mComment.senderName)
                colleaguesData.presence = 1
                colleaguesData.presenceStr = ""
                colleaguesData.userType = ""
                colleaguesData.imageUrl = mComment.senderImgURL
                colleaguesData.profileImage = null
                MAColleaguesCache.addColleaguetoMasterAll(colleaguesData)
                colleaguesData.hasDefaultPhoto = Utility.isDefaultPhoto(colleaguesData.imageUrl)
            }
            
            // Set profile image, round as circle when the photo shape asks for it
            userImg.visibility = View.VISIBLE
            val shape = Utility.getPhotoShape(context)
            
            // Circular rounding is applied only when the hierarchy already has rounding params;
            // otherwise the image is left as it is.
            if(shape == 2) {
                val roundingParams = userImg.hierarchy.roundingParams
                if (roundingParams != null) {
                    roundingParams.setRoundAsCircle(true)
                    userImg.hierarchy.roundingParams = roundingParams
                }
            }
            
            // The placeholder is built from the colleague's name and shows while the photo loads,
            // or alone when the URI is cleared below.
            userImg.hierarchy.setPlaceholderImage(Cache.getDefaultDrawableFromUserName(context, colleaguesData))
            
            val senderImgUrl = mComment.senderImgURL
            if (!colleaguesData.hasDefaultPhoto && senderImgUrl != null) {
                // Only spaces are escaped, for example "a b.png" becomes "a%20b.png"; other
                // characters are passed through unchanged.
                val encodedImgUrl: String = senderImgUrl.replace(" ".toRegex(), "%20");
                userImg.setImageURI(encodedImgUrl)
            } else {
                // An empty URI drops any photo left from the row's previous use, so only the
                // placeholder shows.
                userImg.setImageURI("")
            }

            // Profile image click listener
            userImg.setOnClickListener(ClickDispatchListener(this, mComment, 1))
            
            // Set time and platform
            val timeTxt = commentHolder.itemView.findViewById<TextView>(R.id.feed_time_txt)
            val createtTime = mComment.createdAt
            // createdAt is expected to hold epoch milliseconds as text. If it doesn't parse, the
            // current time is used instead of failing the bind.
            var ctime = try {
                createtTime.toLong()
            } catch (e: Exception) {
                System.currentTimeMillis()
            }

            var feedTime = TimeUtility.formatTime(ctime)
            // A non-blank platform is added to the time text. If getPlatform gives null or empty,
            // the raw platform is appended after the str_from string instead.
            if (mComment.platform != null && mComment.platform.trim().isNotEmpty()) {
                val platformText = Utility.getPlatform(context, mComment.platform)
                feedTime += platformText
                if(platformText.isNullOrEmpty())
                    feedTime += " " + context.getString(R.string.str_from) + " " + mComment.platform
            }
            
            // Edited comments get " . " plus the str_edited string after the time text.
            val feedText = if (mComment.isEdited) feedTime + " . " + context.resources.getString(
                R.string.str_edited
            ) else feedTime
            timeTxt.text = feedText

            // Set comment message from fullMessage as HTML
            val messageToDisplay = mComment.fullMessage
            // The message is tag-decoded and then parsed as HTML. LinkMovementMethod makes link
            // spans respond to taps, and Linkify.ALL also turns detected URLs, emails and phone
            // numbers into links.
            if (messageToDisplay.isNullOrEmpty().not()) {
                commentHolder.itemView.findViewById<TextView>(R.id.feed_txt).show()
                commentHolder.itemView.findViewById<TextView>(R.id.feed_txt).text = KUtility.fromHtml(Utility.decodeTags(mComment.fullMessage))
                commentHolder.itemView.findViewById<TextView>(R.id.feed_txt).movementMethod = LinkMovementMethod.getInstance()
                commentHolder.itemView.findViewById<TextView>(R.id.feed_txt).setLinksClickable(true)
                Linkify.addLinks(commentHolder.itemView.findViewById<TextView>(R.id.feed_txt), Linkify.ALL)
            } else {
                commentHolder.itemView.findViewById<TextView>(R.id.feed_txt).hide()
            }

            // Handle Attachments
            val attachmentsLayout =
                commentHolder.itemView.findViewById<RelativeLayout>(R.id.attachments_layout)
            // The attachments container is hidden when the list is empty. Otherwise
            // Utility.filterAttachments fills it, using the activity's handler and this adapter's
            // feedId.
            if (mComment.attachments.size <= 0) {
                attachmentsLayout.visibility = View.GONE
            } else {
                attachmentsLayout.visibility = View.VISIBLE
                Utility.filterAttachments(attachmentsLayout, mComment, activity, activity.mHandler, feedId, null);
            }

            // Reactions
            val likeCount = mComment.likeCount
            val superlikeCount = mComment.superlikeCount
            val hahaCount = mComment.hahaCount
            val yayCount = mComment.yayCount
            val wowCount = mComment.wowCount
            val sadCount = mComment.sadCount
            
            // The whole reaction bar hides only when all six counts are zero. Otherwise each icon
            // is shown or hidden on its own. For example, like=2, haha=1 and the rest 0 shows two
            // icons and a total of 3.
            if (likeCount == 0 && superlikeCount == 0 && hahaCount == 0 && yayCount == 0 && wowCount == 0 && sadCount == 0) {
                commentHolder.itemView.findViewById<RelativeLayout>(R.id.feed_status_reaction_layout)
                    .hide()
            } else {
                val reactionLikeImg = commentHolder.itemView.findViewById<ImageView>(R.id.reaction_like_img)
                setReactionVisibility(likeCount, reactionLikeImg, mComment)
                
                val reactionSuperlikeImg = commentHolder.itemView.findViewById<ImageView>(R.id.reaction_superlike_img)
                setReactionVisibility(superlikeCount, reactionSuperlikeImg, mComment)

                val reactionHahaImg = commentHolder.itemView.findViewById<ImageView>(R.id.reaction_haha_img)
                setReactionVisibility(hahaCount, reactionHahaImg, mComment)

                val reactionYayImg = commentHolder.itemView.findViewById<ImageView>(R.id.reaction_yay_img)
                setReactionVisibility(yayCount, reactionYayImg, mComment)

                val reactionWowImg = commentHolder.itemView.findViewById<ImageView>(R.id.reaction_wow_img)
                setReactionVisibility(wowCount, reactionWowImg, mComment)

                val reactionSadImg = commentHolder.itemView.findViewById<ImageView>(R.id.reaction_sad_img)
                setReactionVisibility(sadCount, reactionSadImg, mComment)

                // The total sums the same six counts tested above, then Utility.formatTotalCount
                // turns it into display text.
                val reactionCount = mComment.likeCount + mComment.superlikeCount + mComment.sadCount + mComment.wowCount + mComment.yayCount + mComment.hahaCount
                val reactionCountTotal = commentHolder.itemView.findViewById<TextView>(R.id.reaction_count_total)
                reactionCountTotal.tag = mComment
                // The activity must implement View.OnClickListener, or this cast throws. The
                // Comment tag tells its handler which comment was tapped.
                reactionCountTotal.setOnClickListener(activity as View.OnClickListener?)
                reactionCountTotal.text = Utility.formatTotalCount(reactionCount)
                val feedStatusReactionLayout = commentHolder.itemView.findViewById<RelativeLayout>(R.id.feed_status_reaction_layout)
                feedStatusReactionLayout.show()
            }
            
            // Like layout
            val likeLayout = commentHolder.itemView.findViewById<LinearLayout>(R.id.like_layout)
            // The like control is wired on every bind, whatever the counts are.
            likeLayout.tag = mComment
            likeLayout.setOnClickListener(activity as View.OnClickListener?)
            
            // GIF handling
            val gifImg = commentHolder.itemView.findViewById<SimpleDraweeView>(R.id.gifImage)
            val gifList = mComment.gifList
            val gifLayout = commentHolder.itemView.findViewById<RelativeLayout>(R.id.gif_layout)
            
            // Only the first GIF entry is used, and only when it is a non-empty string.
            if (gifList.isNotEmpty() && gifList[0].isNotEmpty()) {
                gifLayout.visibility = View.VISIBLE
                gifImg.hierarchy.setPlaceholderImage(R.drawable.placeholder_5)
                
                // Resizes the GIF view to the loaded image's aspect ratio
                val controllerListener = object : BaseControllerListener<ImageInfo>() {
                    override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
                        updateViewSize(gifImg, imageInfo)
                    }
                }
                // Passing the old controller lets Fresco reuse it for the recycled view. The
                // listener resizes the view once the final image arrives.
                val controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(ImageRequest.fromUri(gifList[0]))
                    .setOldController(gifImg.controller)
                    .setAutoPlayAnimations(true)
                    .setControllerListener(controllerListener)
                    .build()
                gifImg.controller = controller
                gifImg.setOnClickListener { Utility.openGIFView(context, gifList[0]) }
            } else {
                gifLayout.visibility = View.GONE
            }
        }
    }

    /**
     * Guests get no intent, so nothing opens. Otherwise the sender id is compared to
     * Engage.felixId, opening the user's own profile on a match and a colleague profile otherwise.
     * The colleagues action list is rebuilt first.
     */
    fun onProfileClick(mComment: Comment) {
        val intent: Intent?
        val fUserid = mComment.fromUserId
        Cache.getInstance().buildColleaguesActionList(context)

        if (fUserid == Engage.felixId) {
            intent = if (Engage.isGuestUser.not()) Intent(context, SelfProfileView::class.java) else null
        } else {
            intent = if (Engage.isGuestUser.not()) Intent(context, ColleagueProfileView::class.java) else null
        }
        if (intent != null) {
            intent.putExtra("felixId", fUserid)
            intent.putExtra("following", "")
            intent.putExtra("currentTabNumber", 1)
            if (context is BaseActivity)
                // Marks the hosting BaseActivity before it starts the profile screen.
                context.isActivityPerformed = true
            context.startActivity(intent)
        }
    }

    /**
     * A positive count shows the icon and routes its click, with the Comment as tag, to the
     * activity. A count of zero or less hides it.
     */
    private fun setReactionVisibility(count: Int, view: View, mComment: Comment) {
        if (count > 0) {
            view.tag = mComment
            view.visibility = View.VISIBLE
            view.setOnClickListener(activity as View.OnClickListener?)
        } else {
            view.visibility = View.GONE
        }
    }

    /**
     * For example, 5 comments with the footer on gives 6 rows, and position 5 is the footer.
     */
    override fun getItemCount(): Int {
        return if (isFooter)
            dataList.size + 1
        else
            dataList.size
    }

    /**
     * The footer can only be at position dataList.size; every other position, and every position
     * when isFooter is false, is a comment.
     */
    override fun getItemViewType(position: Int): Int {
        if (isFooter) {
            val dataSize = dataList.size
            return if (dataSize == position) FOOTER else ITEM
        }
        return ITEM
    }

    /**
     * FOOTER inflates the paging footer layout. Any other view type inflates a story comment row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        lateinit var vh: RecyclerView.ViewHolder
        if (viewType == FOOTER) {
            val v = LayoutInflater.from(context).inflate(
                R.layout.old_feeds_footer_layout,
                parent,
                false
            )
            vh = FooterHolder(v)
        } else {
            val v = LayoutInflater.from(context).inflate(
                R.layout.story_item,
                parent,
                false
            )
            vh = CommentHolder(v)
        }
        return vh
    }

    /**
     * onLoadMore runs each time the footer is attached, so scrolling it out and back in calls the
     * listener again.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder.itemViewType == FOOTER) {
            onLoadMoreListener.onLoadMore()
        }
    }

    /**
     * Holds no view references; onBindViewHolder looks up each child with findViewById on every
     * bind.
     */
    inner class CommentHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Applies the theme's text selector and progress bar colour once, when the holder is created.
     */
    class FooterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var footerTxt: TextView = itemView.findViewById(R.id.old_feeds_id)

        init {
            val footerTxt = itemView.findViewById<TextView>(R.id.old_feeds_id)
            MAThemeUtil.setThemColorTextSelector(footerTxt)
            val progressBar = itemView.findViewById<ProgressBar>(R.id.old_feeds_footer_progressbar)
            MAThemeUtil.setProgressBarColor(progressBar)
        }
    }

    /**
     * Called from the GIF controller listener. A 400×200 image gives an aspect ratio of 2.0, and
     * the height is set to wrap content. A null imageInfo leaves the view unchanged.
     */
    internal fun updateViewSize(
        draweeView: SimpleDraweeView,
        imageInfo: ImageInfo?
    ) {
        if (imageInfo != null) {
            draweeView.aspectRatio =
                imageInfo.width.toFloat() / imageInfo.height.toFloat()
            draweeView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }

    companion object {
        /**
         * View type ids returned by getItemViewType and checked in onCreateViewHolder,
         * onBindViewHolder and onViewAttachedToWindow.
         */
        const val FOOTER = 1
        const val ITEM = 2
    }
}
