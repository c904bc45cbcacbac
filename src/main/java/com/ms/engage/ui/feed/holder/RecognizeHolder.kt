/*
 * Feed list row holder for recognition posts. onBind lets BaseFeedHolder bind the common fields,
 * then fills the award preview section: the message text, core values, the award image loaded
 * through Fresco, the award title and points, a single recipient avatar and, for automated story
 * feeds, a strip of story user avatars with a summary line. Each optional block is explicitly
 * shown or hidden on every bind, because recycled rows would otherwise keep the previous feed's
 * state. loadUserAvatar is the shared helper that sets shape, placeholder and photo on any avatar
 * view.
 */
package com.ms.engage.ui.feed.holder

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.RelativeSizeSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.controller.ControllerListener
import com.facebook.drawee.interfaces.DraweeController
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequest
import com.ms.engage.Cache.AppMessage
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.EngageUser
import com.ms.engage.Cache.Feed
import com.ms.engage.R
import com.ms.engage.ui.BarClickListener
import com.ms.engage.ui.FlowLayout
import com.ms.engage.utils.Constants
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView
import java.util.ArrayList

class RecognizeHolder(it: View, context: Context, isFromProject: Boolean, listener: View.OnClickListener, longClickListener: View.OnLongClickListener, handler: Handler, recyclerView: SwipeMenuRecyclerView, activity: Activity, contextMenuListener: View.OnCreateContextMenuListener) : BaseFeedHolder(it, context, isFromProject, listener, longClickListener, handler, recyclerView, activity, contextMenuListener) {
    companion object {
        const val viewType = 0
    }

    override fun onBind(feed: Feed) {
        super.onBind(feed)
        // With exactly one recipient the avatar is loaded here, and the block further down loads
        // it again and also sets its visibility.
        if (feed is AppMessage){
            if (feed.toUsers.size == 1) {
                loadUserAvatar(itemView.findViewById(R.id.to_awardee_img), feed.toUsers[0])
            }
        }
        val layout = itemView.findViewById<LinearLayout>(R.id.award_preview_layout)
        val recognizeText = itemView.findViewById<TextView>(R.id.recognizeText)
        recognizeText.text = KUtility.fromHtml(feed.fullFeedMessage)
        setContinueReading(itemView.findViewById(R.id.recognizeText), null, feed)
        layout.show()
        val awardPreviewImage: SimpleDraweeView = layout.findViewById(R.id.award_preview_image)
        // The core values block shows only for a non-null, non-empty list, and both null and empty
        // hide it.
        if (feed.recFeedCoreValues != null) {
            if (feed.recFeedCoreValues.isNotEmpty()) {
                layout.findViewById<View>(R.id.core_values_layout).show()
                val coreValuesLayout: FlowLayout = layout.findViewById(R.id.core_values_flow_layout)
                UiUtility.showCoreValues(feed.recFeedCoreValues, coreValuesLayout, true, false, null)
            } else layout.findViewById<View>(R.id.core_values_layout).hide()
        } else layout.findViewById<View>(R.id.core_values_layout).hide()
        // Both the intermediate and final callbacks pass the image info to updateViewSize, so the
        // preview is resized as soon as any frame arrives.
        val controllerListener: ControllerListener<ImageInfo> = object : BaseControllerListener<ImageInfo>() {
            override fun onIntermediateImageSet(id: String, imageInfo: ImageInfo?) {
                super.onIntermediateImageSet(id, imageInfo)
                updateViewSize(awardPreviewImage, imageInfo)
            }

            override fun onFinalImageSet(id: String, imageInfo: ImageInfo?, animatable: Animatable?) {
                Log.i("onFinalImageSet", "Image is fully loaded!")
                updateViewSize(awardPreviewImage, imageInfo)
            }
        }

        // setOldController lets Fresco reuse the controller already on this recycled view, and
        // animated award images play automatically.
        val hierarchy = Fresco.newDraweeControllerBuilder()
                .setImageRequest(ImageRequest.fromUri(feed.activityImgurl))
                .setOldController(awardPreviewImage.controller)
                .setAutoPlayAnimations(true)
        hierarchy.setControllerListener(controllerListener)
        val controller: DraweeController = hierarchy.build()
        awardPreviewImage.controller = controller

        // The award title, description and points are filled only when pollLable2 is non-null and
        // non-empty, and otherwise the title and description are hidden.
        if (feed.pollLable2 != null && feed.pollLable2.isNotEmpty()) {
            layout.findViewById<TextView>(R.id.award_title_view).show()
            layout.findViewById<TextView>(R.id.award_desc_text_view).visibility = View.VISIBLE
            layout.findViewById<TextView>(R.id.award_title_view).text = feed.pollLable2
            val pointsLayout = layout.findViewById<LinearLayout>(R.id.points_layout)
            pointsLayout.hide()
            // Whether reward points show is decided by Utility.shouldShowRewardPoints, and the
            // count is formatted into str_reward_point_fromated.
            if (Utility.shouldShowRewardPoints(context, feed)) {
                layout.findViewById<LinearLayout>(R.id.reward_points_layout).show()
                val rewardPointsStr = String.format(context.getString(R.string.str_reward_point_fromated), feed.rewardPoints)
                layout.findViewById<TextView>(R.id.reward_points).text = rewardPointsStr
            } else {
                layout.findViewById<LinearLayout>(R.id.reward_points_layout).hide()
            }

            // Gamification points need the global Constants.showGamificationPoints flag and a
            // non-null, non-empty value, and if either is missing the layout is hidden.
            if (!Constants.showGamificationPoints)
                layout.findViewById<LinearLayout>(R.id.points_layout).hide()
            else if (feed.gamificationPoints == null || feed.gamificationPoints.isEmpty()) {
                layout.findViewById<LinearLayout>(R.id.points_layout).hide()
            } else {
                layout.findViewById<LinearLayout>(R.id.points_layout).show()
                val gamificationPointStr = context.getString(R.string.str_gamification_point_fromated, feed.gamificationPoints)
                layout.findViewById<TextView>(R.id.points).text = gamificationPointStr
            }

            // The label is bolded and the description is put on the next line. The size span then
            // enlarges the first pollLable1.length characters, so a label of Teamwork covers
            // characters 0 through 7.
            val labelDesc = SpannableString(KUtility.fromHtml("<b>${feed.pollLable1}</b><br>${feed.strippedDesc}"))
            labelDesc.setSpan(RelativeSizeSpan(1.1f), 0, feed.pollLable1.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            layout.findViewById<TextView>(R.id.award_desc_text_view).text = labelDesc
        } else {
            layout.findViewById<TextView>(R.id.award_title_view).hide()
            layout.findViewById<TextView>(R.id.award_desc_text_view).hide()
        }

        // The recipient avatar and its frame show only for an AppMessage sent to exactly one user.
        if (feed is AppMessage && feed.toUsers.size == 1) {
            val message: AppMessage = feed
            layout.findViewById<View>(R.id.to_awardee_img_view).show()
            layout.findViewById<SimpleDraweeView>(R.id.to_awardee_img).show()
            loadUserAvatar(layout.findViewById(R.id.to_awardee_img),
                    message.toUsers[0])
        } else {
            layout.findViewById<SimpleDraweeView>(R.id.to_awardee_img).hide()
            layout.findViewById<View>(R.id.to_awardee_img_view).hide()
        }

        if (feed.isAutomationFeed && feed.hasStories && (feed is AppMessage)) {
            layout.findViewById<View>(R.id.story_info_layout).show()
            val users = ArrayList<String>()
            // Old avatars are cleared first because the holder is reused, and without this every
            // bind would append another set.
            layout.findViewById<LinearLayout>(R.id.user_story_img_layout).removeAllViews()
            layout.findViewById<LinearLayout>(R.id.user_story_img_layout).show()
            for (user in feed.storyUsersList) {
                // Each avatar is inflated with attachToRoot false and then added by hand, while
                // the user's name is collected in bold for the summary.
                val userImage: SimpleDraweeView = LayoutInflater.from(context).inflate(R.layout.simple_drawee_view_layout,
                        layout.findViewById(R.id.user_story_img_layout), false) as SimpleDraweeView

                loadUserAvatar(userImage, user)
                layout.findViewById<LinearLayout>(R.id.user_story_img_layout).addView(userImage)
                users.add("<b>" + user.name + "</b>")

            }
            // Names are joined with commas, so Ann and Bo give <b>Ann</b>, <b>Bo</b>.
            if (users.isNotEmpty()) {
                val userNames = TextUtils.join(", ", users)
                // The string is chosen by remaining_audience_count. A value of "1" uses the
                // singular format, any other non-empty value such as "3" uses the plural one, and
                // null or empty falls back to str_posted_to_celebrate with only the names.
                val finalStr: String = if (feed.remaining_audience_count != null && feed.remaining_audience_count.isNotEmpty()) {
                    if (feed.remaining_audience_count == "1")
                        String.format(context.getString(R.string.str_story_user_formatted), userNames, feed.remaining_audience_count)
                    else
                        String.format(context.getString(R.string.str_story_users_formatted), userNames, feed.remaining_audience_count)
                } else
                    String.format(context.getString(R.string.str_posted_to_celebrate), userNames)
                layout.findViewById<TextView>(R.id.user_story_text).text = KUtility.fromHtml(finalStr)
            }
            // Tapping view_user_stories passes this holder and the feed to BarClickListener, with
            // 4 as its third argument.
            layout.findViewById<TextView>(R.id.view_user_stories).setOnClickListener(BarClickListener(this, feed, 4))
        } else {
            layout.findViewById<View>(R.id.story_info_layout).hide()
        }
    }

    private fun loadUserAvatar(userImage: SimpleDraweeView, item: EngageUser) {
        // Circle rounding is turned on only when getPhotoShape returns 2 and the hierarchy already
        // has rounding params, and reassigning the params makes the hierarchy apply the change.
        if (Utility.getPhotoShape(context) == 2) {
            val roundingParams = userImage.hierarchy.roundingParams
            if (roundingParams != null) {
                roundingParams.setRoundAsCircle(true)
                userImage.hierarchy.roundingParams = roundingParams
            }
        }
        val userImg: Drawable? = Cache.getDefaultDrawableFromUserName(context, item)
        userImage.hierarchy.setPlaceholderImage(userImg)
        // A photo URL is used only when the user has no default photo and imageUrl is non-null.
        // Spaces become %20, so a b.png loads as a%20b.png.
        if (!item.hasDefaultPhoto && item.imageUrl != null)
            userImage.setImageURI(item.imageUrl.replace(" ".toRegex(), "%20"))
        else
            userImage.setImageURI("")
    }
}
