/*
 * A fragment that shows a read-only summary of one post's settings: audience, commenting,
 * must-read, announcement expiry, schedule, voice, story banner, archive date, and a featured
 * image or text tile. onViewCreated does all the work in one pass. It looks the post up in
 * Cache.masterPostList by the "postID" argument and then marks each setting row with showCheck or
 * showCross. onAttach must run first, because it stores the host activity that later serves as the
 * Fresco caller context and as the context for dp conversion. The companion object keeps one
 * shared instance that it creates lazily.
 */
package com.ms.engage.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Animatable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.AbstractDraweeController
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.Post
import com.ms.engage.R
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.TextAwesome
import com.ms.engage.widget.TextDrawable
import java.lang.ref.WeakReference
import java.util.Locale

class ReviewPostFragment : Fragment() {
    companion object {
        const val TAG = "ReviewPostFragment"
        var instanceObject: ReviewPostFragment? = null
        /**
         * The first read creates the fragment and every later read returns that same object.
         * Because instanceObject is public, setting it to null makes the next read create a fresh
         * fragment.
         */
        val instance: ReviewPostFragment
            get() {
                if (instanceObject == null)
                    instanceObject = ReviewPostFragment()
                return instanceObject as ReviewPostFragment
            }
    }
    /**
     * This is assigned at the start of onViewCreated. showCheck, showCross and the "D" expiry
     * branch dereference it with !!, so they may only run after that assignment.
     */
    private var weakSelf: WeakReference<ReviewPostFragment> ?= null
    private var postId = ""
    /**
     * This is set in onAttach by a cast, so hosting this fragment in any other activity type
     * throws ClassCastException.
     */
    lateinit var parentActivity: NewReaderPostDetailActivity
    lateinit var post: Post


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        weakSelf = WeakReference(this)
        // The !! makes a fragment created without an arguments bundle throw here.
        val bundle = arguments!!
        if (bundle.containsKey("postID"))
            postId = bundle.getString("postID", "")
        // The post must already be cached before the view is created. If it is not, post stays
        // unassigned and the first read of it below throws UninitializedPropertyAccessException.
        if(Cache.masterPostList.get(postId) != null)
            post =  Cache.masterPostList.get(postId) as Post

        // A company-wide post shows the fixed "entire company" string, and any other post shows
        // its team name.
        if(post.isCompanyPost)
            requireView().findViewById<TextView>(R.id.postAudienceName).text = getString(R.string.str_entire_company)
        else
            requireView().findViewById<TextView>(R.id.postAudienceName).text = post.teamName

        if (post.canComment)
            showCheck(requireView().findViewById(R.id.commentTick))
        else
            showCross(requireView().findViewById(R.id.commentTick))

        // A post counts as must-read if either the company flag or the department flag is set.
        if (post.isCompanyMustRead || post.isDepartmentMustRead) {
            showCheck(requireView().findViewById(R.id.mustReadTick))
        } else {
            showCross(requireView().findViewById(R.id.mustReadTick))
        }

        if (post.isCompanyAnnouncement || post.isAnnouncement) {
            showCheck(requireView().findViewById(R.id.announcementTick))
            // With option "C", expiresOn is parsed as a Long and formatted as a date, which throws
            // if it is null or not numeric. With "D", the auto-expire template is filled with
            // expiresAfterDays. Any other value shows the fixed text.
            val expDate: String = when (post.expireOption) {
                "C" -> {
                    TimeUtility.formatTimeOfByUserDate(post.expiresOn!!.toLong())
                }
                "D" -> {
                    String.format(weakSelf!!.get()!!.getString(R.string.str_auto_expires), post.expiresAfterDays)
                }
                else -> {
                    "Never Expire"
                }
            }
            requireView().findViewById<TextView>(R.id.announcementExpiry).text = expDate
            requireView().findViewById<TextView>(R.id.announcementExpiry).show()
        } else {
            showCross(requireView().findViewById(R.id.announcementTick))
            requireView().findViewById<TextView>(R.id.announcementExpiry).hide()
        }

        if (post.isScheduled) {
            showCheck(requireView().findViewById(R.id.scheduleTick))
            requireView().findViewById<TextView>(R.id.scheduleDate).text = TimeUtility.formatTimeOfFeedToString(post.scheduledOn)
            requireView().findViewById<TextView>(R.id.scheduleDate).show()
        } else {
            showCross(requireView().findViewById(R.id.scheduleTick))
            requireView().findViewById<TextView>(R.id.scheduleDate).hide()
        }

        if (post.isVoiceEnabled) {
            showCheck(requireView().findViewById(R.id.voiceEnabledTick))
        } else {
            showCross(requireView().findViewById(R.id.voiceEnabledTick))
        }


        // The story section shows its label, layout and banner. The banner image loads only when
        // storyUrl is non-null and non-empty.
        if (post.isStory) {
            requireView().findViewById<TextView>(R.id.storySetingsLabel).show()
            requireView().findViewById<RelativeLayout>(R.id.storyBannerLayout).show()
            requireView().findViewById<LinearLayout>(R.id.storyBanner).show()
            showCheck(requireView().findViewById(R.id.storyTick))
            val bannerImage: SimpleDraweeView = requireView().findViewById(R.id.bannerImage)
            if(post.storyUrl != null && post.storyUrl!!.isNotEmpty()) {
                bannerImage.setImageURI(Uri.parse(post.storyUrl), parentActivity)
            }
            if (post.showStoryTitle) {
                requireView().findViewById<RelativeLayout>(R.id.bannerTitleLayout).show()
                showCheck(requireView().findViewById(R.id.bannerTitleTick))
                // The background cast requires the layout to give this view a shape drawable.
                // Color.parseColor throws IllegalArgumentException if storyTextColor is not in a
                // form such as "#RRGGBB".
                val storyTitleLlayout = requireView().findViewById<LinearLayout>(R.id.bannerTitleColor)
                val shape = storyTitleLlayout.background as GradientDrawable
                shape.cornerRadius = 0f
                shape.setStroke(2, ContextCompat.getColor(requireContext(), R.color.grey))
                shape.setColor(Color.parseColor(post.storyTextColor))
                storyTitleLlayout.background = shape
            } else {
                requireView().findViewById<RelativeLayout>(R.id.bannerTitleLayout).hide()
            }
        } else {
            requireView().findViewById<TextView>(R.id.storySetingsLabel).hide()
            requireView().findViewById<RelativeLayout>(R.id.storyBannerLayout).hide()
            showCross(requireView().findViewById(R.id.storyTick))
        }

        // Only archiveOpt "D" shows the date label. The date text is filled and shown only when
        // archiveOn is non-zero; with zero, archiveDate keeps whatever visibility the layout gives
        // it.
        if (post.archiveOpt == "D") {
            showCheck(requireView().findViewById(R.id.archiveTick))
            requireView().findViewById<TextView>(R.id.archiveLabel).text = getText(R.string.str_archive_post_on_date)
            val archiveDate = requireView().findViewById<TextView>(R.id.archiveDate)
            if(post.archiveOn != 0L) {
                archiveDate.text = TimeUtility.formatTimeOfByUserDate(post.archiveOn)
                archiveDate.show()
            }
        } else {
            showCross(requireView().findViewById(R.id.archiveTick))
            requireView().findViewById<TextView>(R.id.archiveLabel).text = getText(R.string.str_archive_post_date_not_set)
            requireView().findViewById<TextView>(R.id.archiveDate).hide()
        }

        val featuredImageView: SimpleDraweeView = requireView().findViewById(R.id.featuredImage)
        val picProgressBarImage: View = requireView().findViewById(R.id.picProgressBar)
        val genericDraweeHierarchy = featuredImageView.hierarchy as GenericDraweeHierarchy
        // When a featured image URL is present, the view is first sized to 150x80 dp and the text
        // tile is hidden. Otherwise the tile is built from the icon properties or from the title.
        if (post.featuredImageUrl != null && post.featuredImageUrl!!.isNotEmpty()) {
            picProgressBarImage.show()
            featuredImageView.layoutParams.width = UiUtility.dpToPx(parentActivity, 150f)
            featuredImageView.layoutParams.height = UiUtility.dpToPx(parentActivity, 80f)
            // URLs ending in "gif" get a controller that autoplays the animation. Its listener
            // resizes the view on each intermediate and final image, and hides the progress bar
            // only once the final image is set. The plain-image path below hides the progress bar
            // right after the load starts.
            if (post.featuredImageUrl!!.endsWith("gif")) {
                val listener = object : BaseControllerListener<Any?>() {
                    override fun onFinalImageSet(id: String, imageInfo: Any?, anim: Animatable?) {
                        super.onFinalImageSet(id, imageInfo, anim)
                        updateViewSize(featuredImageView, imageInfo as ImageInfo?)
                        picProgressBarImage.hide()
                    }

                    override fun onIntermediateImageSet(id: String, imageInfo: Any?) {
                        super.onIntermediateImageSet(id, imageInfo)
                        updateViewSize(featuredImageView, imageInfo as ImageInfo?)
                    }
                }

                val cntrl: AbstractDraweeController<*, *> = Fresco.newDraweeControllerBuilder().setUri(post.featuredImageUrl)
                    .setAutoPlayAnimations(true)
                    .setControllerListener(listener).build()
                featuredImageView.hierarchy = genericDraweeHierarchy
                featuredImageView.controller = cntrl
            } else {
                featuredImageView.setImageURI(Uri.parse(post.featuredImageUrl), parentActivity)
                picProgressBarImage.hide()
            }
            featuredImageView.show()
            requireView().findViewById<TextView>(R.id.postTileTextView).hide()
        } else {
            // iconProperties is split on ":" into icon name, background colour and font colour,
            // for example "x:#FFFFFF:#000000" gives icon "x", background white and text black. A
            // string with fewer than three parts, or an unparsable colour, throws. The catch
            // swallows that, leaving the tile only partly styled.
            if ((post.iconProperties != null) && (post.iconProperties!!.isNotEmpty())) {
                try {
                    val iconStr = post.iconProperties
                    val values = iconStr!!.split(":").toTypedArray()
                    val icon = values[0]
                    val bgColor = values[1]
                    val fontColor = values[2]
                    requireView().findViewById<TextView>(R.id.postTileTextView)
                        .setBackgroundColor(Color.parseColor(bgColor))
                    requireView().findViewById<TextView>(R.id.postTileTextView)
                        .setTextColor(Color.parseColor(fontColor))
                    requireView().findViewById<TextView>(R.id.postTileTextView).typeface = TextDrawable.getFont(context, icon)
                    requireView().findViewById<TextView>(R.id.postTileTextView).text = Utility.getStringResourceByName(context, icon)
                } catch (ignored: java.lang.Exception) {
                }
                featuredImageView.hide()
            } else {
                // With no image and no icon, the post title is used as the tile text after
                // fromHtml strips any HTML markup.
                val defaultBitmap: String = KUtility.fromHtml(post.name).toString()
                requireView().findViewById<TextView>(R.id.postTileTextView).text = defaultBitmap

                // The lowercased first letter of the title picks the tile colour, so "Apple" and
                // "apple" get the same colour; an empty title keeps news_background.
                requireView().findViewById<TextView>(R.id.postTileTextView).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.news_background))
                if (defaultBitmap.isNotEmpty())
                    requireView().findViewById<TextView>(R.id.postTileTextView).setBackgroundColor(Color.parseColor(Utility.getPostColorOfChar(defaultBitmap.lowercase(Locale.getDefault())[0])))
                requireView().findViewById<TextView>(R.id.postTileTextView).setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
                requireView().findViewById<TextView>(R.id.postTileTextView).textSize = 16f
                featuredImageView.hide()
            }
            requireView().findViewById<View>(R.id.postTileTextView).show()
        }

        // The play-button overlay and its 30sp glyph appear only for posts that contain video.
        if (post.isPostContainsVideo) {
            requireView().findViewById<View>(R.id.featureImagePlayBtn).show()
            requireView().findViewById<TextView>(R.id.playBtnTextView).textSize = 30f
        } else {
            requireView().findViewById<View>(R.id.featureImagePlayBtn).hide()
        }
        super.onViewCreated(view, savedInstanceState)
    }

    // Fits the image view to the loaded image's aspect ratio
    private fun updateViewSize(view: SimpleDraweeView, info: ImageInfo?) {
        if (info != null) {
            // The aspect ratio is width over height, so a 1200x600 image gives 2.0. With height
            // set to WRAP_CONTENT, the 150 dp width set earlier then yields a height of 75 dp.
            view.aspectRatio = info.width.toFloat() / info.height
            view.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }

    /**
     * The cross glyph is drawn at 16sp in alert red, slightly larger than the 14sp check, and the
     * same TextAwesome view can be switched between the two.
     */
    private fun showCross(txt: TextAwesome) {
        txt.text = weakSelf!!.get()!!.getString(R.string.fal_fa_times)
        txt.textSize = 16f
        txt.setTextColor(ContextCompat.getColor(requireContext(), R.color.alert_red))
    }

    /**
     * The check glyph uses post_tick_color. The string comes through weakSelf, so this method
     * cannot be called before onViewCreated runs.
     */
    private fun showCheck(txt: TextAwesome) {
        txt.text = weakSelf!!.get()!!.getString(R.string.fal_fa_check)
        txt.textSize = 14f
        txt.setTextColor(ContextCompat.getColor(requireContext(), R.color.post_tick_color))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity is captured here, before any view exists, so that onViewCreated can
        // use it for Fresco loads and dp conversion.
        parentActivity = activity as NewReaderPostDetailActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflating with a null root means the layout_* attributes on the XML root are not applied
        // against the container.
        return inflater.inflate(R.layout.review_post_fragment, null)
    }
}
