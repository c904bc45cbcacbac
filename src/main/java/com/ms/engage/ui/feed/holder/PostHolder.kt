/*
 * Binds one feed post row. After the base holder binds the shared parts, it fills a preview area,
 * the announcement and must-read chips, an acknowledge badge, a row of clickable CC team names and
 * a video play marker. The preview is an icon built from the icon properties if any, otherwise a
 * remote image loaded through Fresco, otherwise a coloured tile showing the post's plain text.
 * Each CC name gets its own span, and a click on it opens that team's details screen.
 */
package com.ms.engage.ui.feed.holder

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Animatable
import android.os.Handler
import android.text.SpannableString
import android.text.Spanned
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequest
import com.google.android.material.chip.Chip
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.Feed
import com.ms.engage.Cache.MATeamsCache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.ColleagueProfileView
import com.ms.engage.ui.FeedsListRecyclerAdapter
import com.ms.engage.ui.ProjectDetailsView
import com.ms.engage.ui.feed.team.ProjectWallScreen
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.TextAwesome
import com.ms.engage.widget.TextDrawable
import com.ms.engage.widget.customspan.RoundedCornersBackgroundSpan
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView

import java.util.Locale

/**
 * Every constructor argument is passed unchanged to BaseFeedHolder; only the binding logic
 * differs.
 */
class PostHolder(it : View, context: Context, isFromProject : Boolean, listener: View.OnClickListener, longClickListener : View.OnLongClickListener, handler : Handler,
	recyclerView: SwipeMenuRecyclerView, activity: Activity, contextMenuListener: View.OnCreateContextMenuListener) : BaseFeedHolder(it, context, isFromProject, listener, longClickListener, handler, recyclerView, activity, contextMenuListener)
{
	/**
	 * Each optional part is explicitly shown or hidden on every bind, so no state from an earlier
	 * feed stays on a reused row.
	 */
	override fun onBind(feed: Feed)
	{
		super.onBind(feed)
		val postImageView = itemView.findViewById<SimpleDraweeView>(R.id.postPreviewImage)
		val postText = itemView.findViewById<TextView>(R.id.postText)
		val tileText = itemView.findViewById<TextView>(R.id.tileTextView)
		processPostImageAndText(postImageView, postText, tileText, feed, itemView, position)

		val mustReadLayout = itemView.findViewById<LinearLayout>(R.id.must_read_layout)
		val mtAnnouncement = itemView.findViewById<Chip>(R.id.announcement_txt)
		val muMustRead = itemView.findViewById<Chip>(R.id.mustread_txt)
		val tvAckStatus = itemView.findViewById<TextView>(R.id.ack_post_info_view)

		// The chips and the ack badge appear only when the recommended feed view is configured;
		// otherwise both layouts are hidden whatever the feed flags say.
		if (ConfigurationCache.isFeedRecommendedView)
		{
			// Either announcement flag is enough to show the chip; the same holds for the two
			// must-read flags below.
			if(feed.isAnnouncement || feed.isCompanyAnnouncement)
			{
				mtAnnouncement.show()
			}
			else
			{
				mtAnnouncement.hide()
			}

			if(feed.isCompanyMustRead || feed.isDepartmentMustRead)
			{
				muMustRead.show()
			}
			else
			{
				muMustRead.hide()
			}
			mustReadLayout.show()

			//Ack button
			if (feed.isAckRequired && !feed.isAcknowledge)
			{
				// The badge shows only while acknowledgement is required and not yet given; its
				// text colour is picked to contrast with the theme colour used as its background.
				MAThemeUtil.setViewBackgroundThemeColor(tvAckStatus)
				tvAckStatus.setTextColor(UiUtility.getContrastColor(MAThemeUtil.getThemeColor(context)))
				tvAckStatus.show()
			}
			else{
				tvAckStatus.hide()
			}
		}
		else{
			mustReadLayout.hide()
			tvAckStatus.hide()
		}

		// The CC row is considered only for category 8 posts whose isInMultipleTeams is false, or
		// for category 23; every other category hides it.
		if ((feed.intCategory == 8 && feed.isInMultipleTeams == false) || feed.intCategory == 23) {
			val projects = feed.ccTeamDataMap
			// An empty team map hides the row, as the other categories do.
			if (projects.isNotEmpty()) {

				itemView.findViewById<LinearLayout>(R.id.cc_team_post_layout).show()
				val ccTeamLayout = itemView.findViewById<LinearLayout>(R.id.cc_team_post_layout)

				ccTeamLayout.findViewById<TextView>(R.id.cc_team_view).setPadding(10, 10, 10, 10)
				// The clickable movement method routes taps to the spans; a transparent highlight
				// keeps the tapped text from being tinted.
				ccTeamLayout.findViewById<TextView>(R.id.cc_team_view).movementMethod = FeedsListRecyclerAdapter.ClickableMovementMethod.getInstance()
				ccTeamLayout.findViewById<TextView>(R.id.cc_team_view).highlightColor = Color.TRANSPARENT
				// The builder lays out a "CC:" label followed by one part per team, with 20f
				// spacing between parts.
				val builder = RoundedCornersBackgroundSpan.Builder(context)
					.setTextPadding(10f)
					.setCornersRadius(0f)
					.setTextAlignment(0)
					.setPartsSpacing(20f)

				builder.addTextPart("CC:")

				// Keys are team ids and values are display names, so a map with two entries gives
				// "CC:" and then two separately clickable names.
				for((key, value) in projects)
				{
					val spn = SpannableString(value)
					spn.setSpan(object : NoOpClickSpan() {
						// The id is captured per span so each name opens its own team.
						val projectId = key;
						override fun onClick(view: View?)
						{
							super.onClick(view)
							val project = MATeamsCache.getProject(projectId)
							// A guest user is stopped with a toast unless the team is cached and
							// is one of their groups.
							if (Engage.isGuestUser && (project == null || !project.isMyGroup))
							{
								MAToast.makeText(context, context.getString(R.string.str_you_do_not_permission), Toast.LENGTH_SHORT)
								return
							}
							view!!.invalidate()
							val intent = Intent(context, ProjectDetailsView::class.java)
							intent.putExtra("projectId", projectId)
							intent.putExtra("FROM_LINK", true)

							// The hosting activity is flagged as having performed an action before
							// the new screen starts. On a project wall, clicking the team already
							// shown returns without opening anything.
							if (activity is ColleagueProfileView) {
								activity.isActivityPerformed = true
								activity.updateWallTabDetails()
							} else if (isProjectWall) {
								if ((activity as ProjectWallScreen).projectId == projectId) return
								activity.makeActivityPerfromed()
							} else if (activity is BaseActivity) {
								activity.isActivityPerformed = true
							}
							// The details screen receives the team id and FROM_LINK set to true.
							context.startActivity(intent)
						}
					}, 0, spn.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
					builder.addTextPart(spn, ContextCompat.getColor(context, R.color.gray_txt))
				}

				ccTeamLayout.findViewById<TextView>(R.id.cc_team_view).text = builder.build()
			} else {
				itemView.findViewById<LinearLayout>(R.id.cc_team_post_layout).hide()
			}
		} else {
			itemView.findViewById<LinearLayout>(R.id.cc_team_post_layout).hide()
		}

		// The play marker appears over the preview only when the post contains a video.
		if(feed.isPostContainsVideo)
		{
			itemView.findViewById<View>(R.id.featureImagePlayBtn).show()
		}
		else
		{
			itemView.findViewById<View>(R.id.featureImagePlayBtn).hide()
		}
	}

	/**
	 * Sets the preview and the post text. It also wires the preview's click listener and tag, and
	 * styles the translation layout for the given position.
	 */
	fun processPostImageAndText(
		postImageView: SimpleDraweeView,
		postText: TextView,
		tileText: TextView,
		feed: Feed,
		view: View,
		position: Int
	) {

		postText.show()

		// The translated text is used only when the feed is flagged as showing a translation and
		// that text is non-empty; otherwise the header message is used.
		val feedTranslatedText = if(feed.isShowingTranslatedlText)
		{
			if (!feed.feedTranslatedText.isNullOrEmpty()) {
				feed.feedTranslatedText
			} else {
				feed.feedHeaderMessage
			}
		}
		else
		{
			feed.feedHeaderMessage
		}


		// Intermediate and final images both resize the view, so a progressive load resizes at
		// each step; a failed load shows the default post background.
		val controllerListener = object : BaseControllerListener<ImageInfo>() {
			override fun onFailure(id: String, throwable: Throwable) {
				super.onFailure(id, throwable)
				postImageView.setActualImageResource(R.drawable.post_default_bg)
			}

			override fun onFinalImageSet(
				id: String,
				imageInfo: ImageInfo?,
				animatable: Animatable?
			) {
				Log.i("DraweeUpdate", "Image is fully loaded!");
				updateViewSize(postImageView, imageInfo)
			}

			override fun onIntermediateImageSet(id: String, imageInfo: ImageInfo?) {
				super.onIntermediateImageSet(id, imageInfo)
				updateViewSize(postImageView, imageInfo)
			}
		}

		var feedIconProperties = feed.iconProperties
		// Non-empty icon properties take priority over any tile URL and hide both the tile and the
		// image.
		if ((feedIconProperties != null && feedIconProperties.isNotEmpty())){
			tileText.hide()
			postImageView.hide()

			val textAwesomeView = view.findViewById<TextView>(R.id.post_text_awsome_view)

			textAwesomeView.show()
			// All three parts are read before any styling. A value with fewer than three parts
			// throws before anything is applied, while a bad text colour throws after the
			// background is already set; the catch swallows both cases.
			try {
				// Icon properties are "iconName:backgroundColor:textColor"
				val parts = feedIconProperties.split(":").toTypedArray()
				val iconName = parts[0]
				val iconColor = parts[1]
				val iconTextColor = parts[2]
				textAwesomeView.setBackgroundColor(Color.parseColor(iconColor))
				textAwesomeView.setTextColor(Color.parseColor(iconTextColor))
				textAwesomeView.typeface = TextDrawable.getFont(context, iconName)
				textAwesomeView.text = Utility.getStringResourceByName(context, iconName)
			} catch (e: Exception) {
			}
		}else{

			val textAwesomeView = view.findViewById<View>(R.id.post_text_awsome_view)
			textAwesomeView.hide()
			// A remote image is used only for a non-empty URL that is not the default post URL;
			// otherwise the text tile is shown.
			if (!feed.tileUrl.isNullOrEmpty() && !Utility.isDefaultPostUrl(feed.tileUrl)) {

				// Spaces in the URL are encoded as %20 before the request is built. The controller
				// retries on tap, keeps the old image on failure and autoplays animations.
				val controller = Fresco.newDraweeControllerBuilder()
					.setAutoPlayAnimations(true)
					.setTapToRetryEnabled(true)
					.setRetainImageOnFailure(true)
					.setControllerListener(controllerListener)
					.setImageRequest(
						ImageRequest.fromUri(feed.tileUrl!!.replace(" ".toRegex(), "%20"))
					)
					.build()

				postImageView.controller = controller

				tileText.hide()
				postImageView.show()
			} else {
				// The tile shows the HTML-stripped text, and the separate post text is hidden
				// because the tile already carries it.
				tileText.visibility = View.VISIBLE
				postImageView.visibility = View.GONE

				val langText = KUtility.fromHtml(feedTranslatedText).toString()
				tileText.text = langText

				// The tile colour comes from the first character of the lowercased plain text, so
				// the same initial always gives the same colour; empty text gets news_background.
				if (langText.isEmpty())
					tileText.setBackgroundResource(R.color.news_background)
				else
					tileText.setBackgroundColor(
						Color.parseColor(
							Utility.getPostColorOfChar(
								langText.lowercase(Locale.getDefault())[0]
							)
						)
					)
				tileText.setTextColor(ContextCompat.getColor(context, R.color.white))
				postText.visibility = View.GONE
			}
		}
		// The feed is stored as the image's tag, and the post text is set even when the text view
		// is hidden.
		postImageView.setOnClickListener(clickListener)
		postImageView.tag = feed
		postText.text = KUtility.fromHtml(feedTranslatedText)


		// Update layout and action listener for post translation
		setTranslationLayout(feed, view.findViewById(R.id.post_translation_layout), position)
		(view.findViewById<View>(R.id.post_translation_layout).findViewById<View>(R.id.translation_icon) as TextAwesome).setTextColor(ContextCompat.getColor(context, R.color.home_text_color))
		(view.findViewById<View>(R.id.post_translation_layout).findViewById<View>(R.id.translation_txt) as TextView).setTextColor(ContextCompat.getColor(context, R.color.home_text_color))
		// The translation icon, label and progress bar are recoloured on every bind, after
		// setTranslationLayout has updated the layout.
		MAThemeUtil.setProgressBarColor(itemView.findViewById<View>(R.id.post_translation_layout).findViewById<View>(R.id.translation_action_progress) as ProgressBar)
	}

	/**
	 * A colour span with a click hook that FeedsListRecyclerAdapter.ClickableMovementMethod calls.
	 * NoOpClickSpan colours text black and does nothing on click unless overridden.
	 */
	abstract class CustomSpan(color: Int) : FeedsListRecyclerAdapter.CustomSpan(color) {
		/**
		 * Subclasses must supply the click behaviour that the movement method invokes.
		 */
		abstract override fun onClick(view: View?)
	}

	/**
	 * The CC spans extend this class and call super.onClick, which does nothing.
	 */
	private open class NoOpClickSpan : CustomSpan(Color.BLACK) {
		public override fun onClick(view: View?) = Unit
	}
}
