/*
 * Renders the information tab of a course screen from a LearnModel held by its host
 * CourseDetailsActivity, and handles taps on the media, review, question and learner-count views
 * it builds. onResume passes the host's model to updateUI. updateUI rebuilds each section
 * (description, instructors, detail fields, top review, questions, learner counts, and the video
 * or image header), shows or hides each one on its own, then stops the host's swipe-refresh
 * spinner. Media tiles go through onClick to an image viewer, a streaming player, a PDF viewer or
 * a download-or-open path, and their overflow menu forwards copy-link and share to handleCopyLink
 * and handleShare. Across calls the fragment keeps only a few fields: the question watcher, the
 * instructor adapter, the course id from its arguments, and a Rect reused by the scroll handler
 * that pauses the web video as it leaves the screen. Every lookup goes through requireView, so all
 * of this needs the layout inflated and the fragment attached.
 */
package com.ms.engage.ui.learns.fragments

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Animatable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.PopupMenu
import androidx.cardview.widget.CardView
import androidx.core.app.ShareCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequest
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.RecentCache
import com.ms.engage.R
import com.ms.engage.datetimepicker.ClickActionListener
import com.ms.engage.datetimepicker.ClickDispatcher
import com.ms.engage.datetimepicker.MultiViewClickListener
import com.ms.engage.model.LearnModel
import com.ms.engage.model.MediaGalleryItem
import com.ms.engage.model.ReviewsModel
import com.ms.engage.model.SubFieldsModel
import com.ms.engage.ui.AttachmentDownloadView
import com.ms.engage.ui.ImagePageViewerActivity
import com.ms.engage.ui.ProgressDialogHandler
import com.ms.engage.ui.ViewClickDispatcher2
import com.ms.engage.ui.ViewClickDispatcher3
import com.ms.engage.ui.ViewClickRouter
import com.ms.engage.ui.docs.TypedClickListener
import com.ms.engage.ui.learns.CourseDetailsActivity
import com.ms.engage.ui.learns.adapters.CourseInfoAdapter
import com.ms.engage.ui.learns.adapters.CourseQuestionsAdapter
import com.ms.engage.ui.learns.adapters.CourseResourcesAdapter
import com.ms.engage.utils.FileUtility
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.CustomWebView
import com.ms.engage.widget.MAPDFActivity
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.TextDrawable
import com.ms.engage.widget.exoplyer2.StreamingView
import com.ms.engage.widget.maratingbar.MaRatingBar
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration
import java.io.File
import java.util.Locale

/**
 * Acts as its own click listener; onClick tells taps apart by view id, handling only the
 * overflow-menu button and the media tile container.
 */
class CourseInfoFragment : Fragment(), View.OnClickListener {
    /**
     * Replaced by a new adapter on every updateUI call that shows instructors, so it always wraps
     * the latest instructor list.
     */
    private var instructorAdapter: CourseInfoAdapter? = null
    /**
     * Read from the fragment arguments in onActivityCreated; the questions adapter dereferences it
     * with !!, so a missing courseId argument makes the questions section throw when questions are
     * shown.
     */
    private var courseId: String? = null
    /**
     * Kept so the next updateUI call can remove the previous watcher before adding a new one;
     * without that, each resume would stack one more watcher on the question box.
     */
    private var askQuestionWatcher: TextWatcher? = null
    /**
     * Shows a progress dialog tagged "Question", then sends the trimmed question text with the
     * host activity's courseId rather than this fragment's courseId field; the view argument is
     * not read.
     */
    fun submitQuestion(view: View) {
        ProgressDialogHandler.show(detailsActivity, getString(R.string.processing_str), true, false, "Question")
        RequestUtility.askCourseQuestion(detailsActivity, requireView().findViewById<AppCompatEditText>(R.id.askQuestion).text.toString().trim(), detailsActivity.courseId)
    }

    override fun onClick(v: View?) {
        // A null view throws here; the id selects one of two branches and any other id is ignored.
        val id = v!!.id
        if (id == R.id.more_action_menu) {
            // The overflow button carries its position and its item under the pin_it and copy_link
            // id tags, which serve here only as tag keys.
            val pos = (v.getTag(R.id.pin_it) as Int)
            val currItem = (v.getTag(R.id.copy_link) as MediaGalleryItem)
            val popupMenu = PopupMenu(v.context, v)
            val inflater = popupMenu.menuInflater
            inflater.inflate(R.menu.media_list_menu, popupMenu.menu)
            // The shared media menu is trimmed to the entries this screen supports;
            // MyMenuItemClickListener acts only on copy_link and share, so any other remaining
            // entry does nothing.
            popupMenu.menu.removeItem(R.id.pin_it)
            popupMenu.menu.removeItem(R.id.comments)
            popupMenu.menu.removeItem(R.id.info)
            popupMenu.menu.removeItem(R.id.access_history)
            popupMenu.menu.removeItem(R.id.delete)
            popupMenu.setOnMenuItemClickListener(MyMenuItemClickListener(this, pos, currItem))
            popupMenu.show()
        } else if (id == R.id.media_item_container) {
            // The tile's plain tag holds the item. It is added to the recently accessed media
            // cache before a viewer is chosen, so an open that fails later is still recorded.
            val dataItem = v.tag as MediaGalleryItem
            RecentCache.recentlyAccessedMedia.add(dataItem)
            // Checks run in order: image, then video or audio, then PDF, then everything else.
            // Either the declared type or the MIME content type is enough, so an item typed Video
            // with content type image/png opens as an image because the image test comes first.
            if (dataItem.type.equals("Image", ignoreCase = true) || dataItem.contentType.startsWith("image/")) {
                val detailsIntent = Intent(activity, ImagePageViewerActivity::class.java)
                detailsIntent.putExtra("fromMediaGallery", true)
                detailsIntent.putExtra("mediaItemID", dataItem.id)
                detailsActivity.isActivityPerformed = true
                startActivity(detailsIntent)
            } else if (dataItem.type.equals("Video", ignoreCase = true) || dataItem.type.equals("Audio", ignoreCase = true) || dataItem.contentType.startsWith("video/") || dataItem.contentType.startsWith("audio/", ignoreCase = true)) {
                val videoIntent = Intent(activity, StreamingView::class.java)
                videoIntent.putExtra("fromMediaGallery", true)
                videoIntent.putExtra("mediaItemID", dataItem.id)
                if (dataItem.type.equals("Audio", ignoreCase = true)) videoIntent.putExtra("isAudio", true)
                videoIntent.putExtra("url", dataItem.downloadUrl)
                videoIntent.putExtra("content_type", dataItem.contentType)
                videoIntent.putExtra("file_name", dataItem.name)
                videoIntent.putExtra("docID", dataItem.id)
                detailsActivity.isActivityPerformed = true
                startActivity(videoIntent)
            } else if (dataItem.type.equals("pdf", ignoreCase = true) || dataItem.contentType.equals("application/pdf", ignoreCase = true)) {
                val pdfIntent = Intent(requireContext(), MAPDFActivity::class.java)
                pdfIntent.putExtra("DownloadUrl", dataItem.downloadUrl)
                pdfIntent.putExtra("filename", dataItem.name)
                pdfIntent.putExtra("docID", dataItem.id)
                detailsActivity.isActivityPerformed = true
                startActivity(pdfIntent)
            } else {
                try {
                    // Appends the type as an extension when the name has none, so the local file
                    // lookup and the opener see a full file name. For example, name report with
                    // type DOCX gives report.docx, while report.pdf stays as it is.
                    val fullName = if (dataItem.name.contains(".")) dataItem.name else dataItem.name + "." + dataItem.type.lowercase(Locale.getDefault())
                    val downloadUrl = dataItem.downloadUrl
                    val id = dataItem.id
                    // A null or blank download URL ends here with a toast; a usable URL goes on to
                    // the local-copy check.
                    if (downloadUrl != null && downloadUrl.trim().isNotEmpty()) {
                        // An item counts as downloaded only when a file with that name exists
                        // locally and the item is not flagged as a new version, so a new version
                        // always goes through the download screen again.
                        dataItem.isDownloaded = FileUtility.isFileExistsLocally(activity, fullName) && !dataItem.isNewVersion
                        if (!dataItem.isDownloaded) {
                            val intent = Intent(detailsActivity, AttachmentDownloadView::class.java)
                            intent.putExtra("doc_id", id)
                            intent.putExtra("FROM_LINK", true)
                            startActivity(intent)
                            return
                        }
                        // Clears the temp docs folder under the configured path before the stored
                        // copy is opened.
                        FileUtility.deleteTempFolderRecursive(File(resources.getString(R.string.sdcard_docs_temp_path) + "/temp"))
                        detailsActivity.mHandler.post { }
                        // Opens the local copy through the host activity's handler, passing the
                        // item's id, name, URL and content type.
                        FileUtility.openAttachmentFromStore(id, fullName, downloadUrl, activity, detailsActivity.mHandler, dataItem.contentType)
                    } else {
                        MAToast.makeText(activity, "Attachment URL is not valid", Toast.LENGTH_SHORT)
                        return
                    }
                } catch (e: Exception) {
                    // Any exception in this fallback path, including one from the file checks, is
                    // printed and reported with a generic toast.
                    e.printStackTrace()
                    MAToast.makeText(activity, "Unable to open the file", Toast.LENGTH_SHORT)
                }
            }
        }
    }

    /**
     * Cast on each access; it throws when the fragment is detached or hosted by another activity
     * type, so every method that reads it needs the fragment attached to a CourseDetailsActivity.
     */
    private val detailsActivity: CourseDetailsActivity
        get() = activity as CourseDetailsActivity

    @SuppressLint("ClickableViewAccessibility")
    fun updateUI(learnModel: LearnModel?) {
        learnModel?.let { learn ->
            if (learn.description.isNotEmpty()) {
                // The description is HTML rendered through fromHtml; an empty description hides
                // the whole card.
                requireView().findViewById<TextView>(R.id.tvDescription).text = KUtility.fromHtml(learn.description)
                // Each call that has a description registers another ShowMoreLayoutListener on the
                // view tree observer.
                requireView().findViewById<TextView>(R.id.tvDescription).viewTreeObserver.addOnGlobalLayoutListener(ShowMoreLayoutListener(requireView().findViewById(R.id.tvDescription), this))
                MAThemeUtil.setTextViewColor(requireView().findViewById(R.id.showMore), ContextCompat.getColor(detailsActivity, R.color.home_text_color))
                requireView().findViewById<TextView>(R.id.showMore).setOnClickListener(MultiViewClickListener(this, 12))
                requireView().findViewById<CardView>(R.id.cvDescription).show()
            } else requireView().findViewById<CardView>(R.id.cvDescription).hide()

            // Instructors show only when the course enables them and the list is non-empty; a
            // fresh horizontal layout manager and adapter are set each time.
            if (learn.isInstructorEnabled && learn.instructors.isNotEmpty() && learn.instructors.size > 0) {
                requireView().findViewById<EmptyRecyclerView>(R.id.instructorList).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                // The decoration count check keeps repeated calls from stacking divider
                // decorations on the same list.
                if (requireView().findViewById<EmptyRecyclerView>(R.id.instructorList).itemDecorationCount == 0) requireView().findViewById<EmptyRecyclerView>(R.id.instructorList).addItemDecoration(SimpleDividerItemDecoration(context))
                instructorAdapter = CourseInfoAdapter(context, learn.instructors)
                requireView().findViewById<EmptyRecyclerView>(R.id.instructorList).adapter = instructorAdapter
                requireView().findViewById<LinearLayout>(R.id.llInstructorView).show()
            } else requireView().findViewById<LinearLayout>(R.id.llInstructorView).hide()

            // Each field becomes a titled group and each sub-field becomes a row inside it. Rows
            // with nothing to show are dropped, and a group left with no rows is never added.
            if (learn.fields.isNotEmpty()) {
                val fields = learn.fields
                // Clearing first keeps repeated calls from appending duplicate groups.
                requireView().findViewById<LinearLayout>(R.id.details).removeAllViews()
                for (i in fields.indices) {
                    val field = fields[i]
                    val parentView = LayoutInflater.from(context).inflate(R.layout.learn_details_parent_layout, null, false) as LinearLayout
                    parentView.findViewById<TextView>(R.id.label).text = field.name
                    var isAdded = false
                    for (j in field.subFields.indices) {
                        val subField = field.subFields[j]
                        val view = LayoutInflater.from(context).inflate(R.layout.learn_details_child_layout, null, false)
                        view.findViewById<TextView>(R.id.label).text = subField.name
                        var isSubFieldAdded = false
                        // skill_gained arrays render as black-on-white chips that cannot be
                        // clicked, one for each value map with a non-empty name. The row counts as
                        // added only if at least one chip was made.
                        if (subField.id == "skill_gained" && subField.isArray) {
                            view.findViewById<TextView>(R.id.value).hide()
                            view.findViewById<ChipGroup>(R.id.chipGroupParent).show()
                            view.findViewById<EmptyRecyclerView>(R.id.resourcesList).hide()
                            view.findViewById<ChipGroup>(R.id.chipGroupParent).removeAllViews()
                            for (map in subField.values) {
                                if (map["name"].toString().isNotEmpty()) {
                                    val chip = LayoutInflater.from(context).inflate(R.layout.skill_chip, null, false) as Chip
                                    chip.text = map["name"].toString()
                                    view.findViewById<ChipGroup>(R.id.chipGroupParent).addView(chip)
                                    chip.setChipBackgroundColorResource(R.color.white)
                                    chip.setChipStrokeColorResource(R.color.black)
                                    chip.chipStrokeWidth = 1f
                                    chip.isClickable = false
                                    chip.setTextColor(Color.BLACK)
                                    isSubFieldAdded = true
                                }
                            }
                        } else if (subField.id == "hashtags" && subField.isArray) {
                            view.findViewById<TextView>(R.id.value).hide()
                            view.findViewById<ChipGroup>(R.id.chipGroupParent).show()
                            view.findViewById<EmptyRecyclerView>(R.id.resourcesList).hide()
                            view.findViewById<ChipGroup>(R.id.chipGroupParent).removeAllViews()
                            for (map in subField.values) {
                                if (map["name"].toString().isNotEmpty()) {
                                    val chip = LayoutInflater.from(context).inflate(R.layout.hash_tag_item, null, false) as FrameLayout
                                    (chip.findViewById<View>(R.id.tagText) as TextView).text = map["name"].toString()
                                    if (map["color"] != null && map["color"].toString().isNotEmpty()) {
                                        // The code expects the stored color without a leading '#',
                                        // so FF8800 becomes #FF8800 before parsing.
                                        val color = "#" + map["color"]
                                        val bColor = Color.parseColor(color)
                                        val fColor = UiUtility.getContrastColor(bColor)
                                        (chip.findViewById<View>(R.id.tagText) as TextView).setTextColor(fColor)
                                        (chip.findViewById<View>(R.id.cardView) as CardView).setCardBackgroundColor(bColor)
                                    }
                                    view.findViewById<ChipGroup>(R.id.chipGroupParent).addView(chip)
                                    isSubFieldAdded = true
                                }
                            }
                        } else if (subField.id == "training_material") {
                            view.findViewById<TextView>(R.id.value).hide()
                            view.findViewById<ChipGroup>(R.id.chipGroupParent).hide()
                            view.findViewById<EmptyRecyclerView>(R.id.resourcesList).show()
                            if (!subField.resourcesList.isEmpty()) {
                                bindResourcesList(view, subField)
                                isSubFieldAdded = true
                            }
                        } else {
                            // Other rows show their HTML value, and a zero duration written as 0
                            // hours 00 minutes or 0h 00m counts as empty. With no value the row
                            // falls back to its resources list; with neither, it is dropped.
                            if (subField.value.isNotEmpty() && subField.value != "0 hours 00 minutes" && subField.value != "0h 00m") {
                                view.findViewById<TextView>(R.id.value).text = KUtility.fromHtml(subField.value)
                                isSubFieldAdded = true
                            } else if (!subField.resourcesList.isEmpty()) {
                                view.findViewById<EmptyRecyclerView>(R.id.resourcesList).show()
                                bindResourcesList(view, subField)
                                isSubFieldAdded = true
                            }
                        }
                        if (isSubFieldAdded) {
                            parentView.addView(view)
                            isAdded = true
                        }
                    }
                    // isAdded is what keeps a field whose sub-fields all came out empty from being
                    // shown as a bare title.
                    if (parentView.childCount != 0 && isAdded) {
                        requireView().findViewById<LinearLayout>(R.id.details).addView(parentView)
                    }
                }
                // The details container is shown whenever the model has fields, even if every
                // group was dropped.
                requireView().findViewById<LinearLayout>(R.id.details).show()
            } else requireView().findViewById<LinearLayout>(R.id.details).hide()

            // The reviews section needs a non-empty review list, a non-zero rating total and the
            // configuration flag. The label shows reviewsCount, while renderReviews draws only the
            // first review in the list.
            if (learn.reviews.isNotEmpty() && learn.reviews.size > 0 && learn.totalUserRatings != 0 && ConfigurationCache.isLMSReviewRatingShown) {
                requireView().findViewById<TextView>(R.id.reviewsLabel).text = String.format(getString(R.string.str_reviews_count), learn.reviewsCount)
                renderReviews(learn)
                MAThemeUtil.setTextViewColor(requireView().findViewById<TextView>(R.id.seeAllReviews), ContextCompat.getColor(detailsActivity, R.color.home_text_color))
                // The see-all link opens ReviewsFragment through QuestionReviewLauncher with this
                // model.
                requireView().findViewById<TextView>(R.id.seeAllReviews).setOnClickListener(ClickActionListener(QuestionReviewLauncher(this, "ReviewsFragment", learn), 10))
                requireView().findViewById<RelativeLayout>(R.id.reviewsLayout).show()
            } else requireView().findViewById<RelativeLayout>(R.id.reviewsLayout).hide()

            // Clears the question box on every call. A watcher left from the previous call, if
            // any, sees the empty text and disables the ask button before it is removed below.
            requireView().findViewById<AppCompatEditText>(R.id.askQuestion).setText("")

            if (ConfigurationCache.isQuesAnsShown) {
                // With no questions, the label falls back to the plain title instead of showing a
                // zero count.
                if (learn.totalQuestions != 0) {
                    requireView().findViewById<TextView>(R.id.questionLabel).text = String.format(getString(R.string.str_total_questions_answers), learn.totalQuestions.toString())
                } else {
                    requireView().findViewById<TextView>(R.id.questionLabel).text = getString(R.string.str_questions_answers)
                }
                // The see-all link appears only with more than three questions: 4 shows it and 3
                // hides it.
                if (learn.totalQuestions > 3) {
                    requireView().findViewById<TextView>(R.id.seeAllQuestions).show()
                } else {
                    requireView().findViewById<TextView>(R.id.seeAllQuestions).hide()
                }
                // A fresh adapter with the footer turned off, built from the model's questions;
                // the layout manager was set once in onActivityCreated.
                val adapter = CourseQuestionsAdapter(requireContext(), learn.questions, null, courseId!!, this)
                adapter.isFooter = false
                requireView().findViewById<RecyclerView>(R.id.questionList).adapter = adapter
                // This listener is replaced by the one set after the learner-count block, which
                // runs for every non-null model, so the later ClickDispatcher is the one that
                // fires.
                requireView().findViewById<TextView>(R.id.seeAllQuestions).setOnClickListener(TypedClickListener(QuestionReviewLauncher(this, "QuestionAnswerFragment", learn), 2))
                askQuestionWatcher?.let { requireView().findViewById<AppCompatEditText>(R.id.askQuestion).removeTextChangedListener(it) }
                // Enables the ask button only while the box holds at least one character, and
                // disables it again when the box is emptied.
                val watcher = object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        requireView().findViewById<AppCompatButton>(R.id.askBtn).isEnabled = s!!.isNotEmpty()
                    }

                    override fun afterTextChanged(s: Editable?) {}
                }
                askQuestionWatcher = watcher
                requireView().findViewById<AppCompatEditText>(R.id.askQuestion).addTextChangedListener(watcher)
                requireView().findViewById<AppCompatButton>(R.id.askBtn).setOnClickListener(ViewClickDispatcher3(this, 10))
                requireView().findViewById<RelativeLayout>(R.id.ques_ans_title).show()
                requireView().findViewById<LinearLayout>(R.id.ask_ques_ans).show()
            } else {
                requireView().findViewById<RelativeLayout>(R.id.ques_ans_title).hide()
                requireView().findViewById<LinearLayout>(R.id.ask_ques_ans).hide()
                requireView().findViewById<TextView>(R.id.seeAllQuestions).hide()
            }
            // Learner counts show only when they are configured and at least one of the two counts
            // is non-zero. Each count then shows or hides its own row; for example, ongoing 5 and
            // completed 0 shows only the ongoing row.
            if (ConfigurationCache.isLearnerListShown && (learn.ongoingCount != 0 || learn.completedCount != 0)) {
                requireView().findViewById<CardView>(R.id.countLayout).show()
                requireView().findViewById<TextView>(R.id.learnersLabel).show()

                if (learn.ongoingCount != 0) {
                    requireView().findViewById<TextView>(R.id.ongoingCourses).text = String.format(getString(R.string.str_ongoing_course), learn.ongoingCount)
                    MAThemeUtil.setTextViewColor(requireView().findViewById<TextView>(R.id.ongoingCourses), ContextCompat.getColor(detailsActivity, R.color.home_text_color))
                    // Each count opens its own learner-list fragment through
                    // QuestionReviewLauncher with this model.
                    requireView().findViewById<TextView>(R.id.ongoingCourses).setOnClickListener(ViewClickRouter(QuestionReviewLauncher(this, "OngoingCourseFragment", learn), 10))
                    requireView().findViewById<LinearLayout>(R.id.ongoingLayout).show()
                } else requireView().findViewById<LinearLayout>(R.id.ongoingLayout).hide()

                if (learn.completedCount != 0) {
                    requireView().findViewById<TextView>(R.id.completedCourses).text = String.format(getString(R.string.completed_course_count), learn.completedCount)
                    MAThemeUtil.setTextViewColor(requireView().findViewById<TextView>(R.id.completedCourses), ContextCompat.getColor(detailsActivity, R.color.home_text_color))
                    requireView().findViewById<TextView>(R.id.completedCourses).setOnClickListener(ViewClickDispatcher2(QuestionReviewLauncher(this, "CompletedCourseFragment", learn), 18))
                    requireView().findViewById<LinearLayout>(R.id.completedLayout).show()
                } else requireView().findViewById<LinearLayout>(R.id.completedLayout).hide()
            } else {
                requireView().findViewById<CardView>(R.id.countLayout).hide()
                requireView().findViewById<TextView>(R.id.learnersLabel).hide()
            }

            // Set outside the questions block, so the see-all link gets this listener even when
            // questions are turned off and the link stays hidden.
            requireView().findViewById<TextView>(R.id.seeAllQuestions).setOnClickListener(ClickDispatcher(QuestionReviewLauncher(this, "QuestionAnswerFragment", learn), 13))
            MAThemeUtil.setTextViewColor(requireView().findViewById<TextView>(R.id.seeAllQuestions), ContextCompat.getColor(detailsActivity, R.color.home_text_color))
            // The view count is always filled in, whatever the configuration.
            requireView().findViewById<TextView>(R.id.viewedTimes).text = String.format(getString(R.string.str_viewed_times), learn.totalReadCount)
            MAThemeUtil.setTextViewColor(requireView().findViewById<TextView>(R.id.viewedTimes), ContextCompat.getColor(detailsActivity, R.color.home_text_color))

            // The header shows the web video player. Without a video section it shows the course
            // image, a text-icon placeholder, or nothing.
            if (learn.isVideoSectionEnabled) {
                // When the host has marked a return from an activity result, this pass leaves the
                // player untouched and clears the flag. The video is not reloaded then, but the
                // next call loads it again.
                if (!detailsActivity.isFromActivityResult) {
                    requireView().findViewById<CustomWebView>(R.id.player_view).show()
                    requireView().findViewById<SimpleDraweeView>(R.id.attach_image).hide()
                    requireView().findViewById<CustomWebView>(R.id.player_view).loadUrl(learn.videoSrc)
                    // Scroll events feed onScrollChanged, which pauses or resumes the player
                    // depending on how much of it is on screen.
                    requireView().findViewById<NestedScrollView>(R.id.nestedView).setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int -> onScrollChanged(v, scrollX, scrollY, oldScrollX, oldScrollY) })
                    // The chrome client moves full-screen video into the host's video container
                    // and back.
                    requireView().findViewById<CustomWebView>(R.id.player_view).webChromeClient = MyChromeClient()
                    requireView().findViewById<CustomWebView>(R.id.player_view).settings.mediaPlaybackRequiresUserGesture = true
                } else {
                    detailsActivity.isFromActivityResult = false
                }
            } else {
                requireView().findViewById<CustomWebView>(R.id.player_view).hide()
                if (learn.imageUrl.isNotEmpty()) {
                    requireView().findViewById<SimpleDraweeView>(R.id.attach_image).show()
                    // Resizes the image view to the image's aspect ratio for both the intermediate
                    // and the final image.
                    val listener = object : BaseControllerListener<Any>() {
                        override fun onFinalImageSet(id: String, imageInfo: Any?, anim: Animatable?) {
                            super.onFinalImageSet(id, imageInfo, anim)
                            val view = requireView().findViewById<SimpleDraweeView>(R.id.attach_image)
                            updateViewSize(view, imageInfo as ImageInfo?)
                        }

                        override fun onIntermediateImageSet(id: String, imageInfo: Any?) {
                            super.onIntermediateImageSet(id, imageInfo)
                            val view = requireView().findViewById<SimpleDraweeView>(R.id.attach_image)
                            updateViewSize(view, imageInfo as ImageInfo?)
                        }
                    }

                    // Shows the bundled placeholder as the low-resolution request until the course
                    // image loads, reuses the view's old controller, and keeps the last image if
                    // loading fails.
                    val controller = Fresco.newDraweeControllerBuilder().setLowResImageRequest(ImageRequest.fromUri(UiUtility.resourceToUri(context, R.drawable.placeholder_1))!!).setImageRequest(ImageRequest.fromUri(learn.imageUrl)).setOldController((requireView().findViewById<View>(R.id.attach_image) as SimpleDraweeView).controller).setAutoPlayAnimations(true).setRetainImageOnFailure(true).setControllerListener(listener).build()

                    if (controller != null) {
                        requireView().findViewById<SimpleDraweeView>(R.id.attach_image).controller = controller
                    }
                } else if (learn.iconProperty.isNotEmpty()) {
                    try {
                        // Icon property format: text color, background color and icon name separated by ':'
                        val arr: Array<String> = learn.iconProperty.split(":").toTypedArray()
                        // With fewer than three parts the index reads throw before any view is
                        // touched, and a color that parseColor rejects also throws. The empty
                        // catch swallows both, so the placeholder keeps whatever state it had.
                        val textColor = arr[0]
                        val backgroundColor = arr[1]
                        val icon_name = arr[2]
                        requireView().findViewById<TextView>(R.id.placeHolder).setBackgroundColor(Color.parseColor(backgroundColor))
                        requireView().findViewById<TextView>(R.id.placeHolder).setTextColor(Color.parseColor(textColor))
                        // The icon name selects both the font and a string resource looked up by
                        // that same name.
                        requireView().findViewById<TextView>(R.id.placeHolder).typeface = TextDrawable.getFont(context, icon_name)
                        requireView().findViewById<TextView>(R.id.placeHolder).text = Utility.getStringResourceByName(context, icon_name)
                        requireView().findViewById<TextView>(R.id.placeHolder).show()
                    } catch (e: Exception) {
                    }
                } else {
                    // With neither an image URL nor an icon property, both the image and the
                    // placeholder are hidden.
                    requireView().findViewById<SimpleDraweeView>(R.id.attach_image).hide()
                    requireView().findViewById<TextView>(R.id.placeHolder).hide()
                }
            }
        }
        // Runs even for a null model, so a pull-to-refresh always ends once updateUI returns.
        detailsActivity.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
    }

    /**
     * Sets a horizontal layout and a divider on the row's resource list, then binds the
     * sub-field's resources with this fragment passed to the adapter. Callers pass freshly
     * inflated rows, so each list gets the decoration once.
     */
    private fun bindResourcesList(view: View, subField: SubFieldsModel) {
        view.findViewById<EmptyRecyclerView>(R.id.resourcesList).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        view.findViewById<EmptyRecyclerView>(R.id.resourcesList).addItemDecoration(SimpleDividerItemDecoration(context))
        val adapter = CourseResourcesAdapter(requireContext(), this, subField.resourcesList)
        view.findViewById<EmptyRecyclerView>(R.id.resourcesList).adapter = adapter
    }

    /**
     * Empties the question box, disables the ask button and hides the keyboard.
     */
    fun clearAskQ() {
        requireView().findViewById<AppCompatEditText>(R.id.askQuestion).setText("")
        requireView().findViewById<AppCompatButton>(R.id.askBtn).isEnabled = false
        Utility.hideKeyboard(activity)
    }

    /**
     * Forwards copy-link and share choices to the fragment for the item captured when the menu
     * opened. Returning false leaves the click marked as not consumed.
     */
    class MyMenuItemClickListener(private val context: CourseInfoFragment, position: Int, private val currItem: MediaGalleryItem) : PopupMenu.OnMenuItemClickListener {
        override fun onMenuItemClick(menuItem: MenuItem): Boolean {
            when (menuItem.itemId) {
                R.id.copy_link -> context.handleCopyLink(currItem)
                R.id.share -> context.handleShare(currItem)
            }
            return false
        }
    }

    /**
     * Copies the item's link only when it is non-null and non-empty, and shows the toast only when
     * the copy reports success.
     */
    fun handleCopyLink(currItem: MediaGalleryItem) {
        if (currItem.mlink != null && currItem.mlink.isNotEmpty() && Utility.copytext(currItem.mlink, detailsActivity)) MAToast.makeText(detailsActivity, getString(R.string.copy_to_clipboard), Toast.LENGTH_SHORT)
    }

    /**
     * Shares the item's download URL, not its mlink, as plain text through the system chooser.
     */
    fun handleShare(currItem: MediaGalleryItem) {
        ShareCompat.IntentBuilder.from(detailsActivity)
                .setText(currItem.downloadUrl)
                .setType("text/plain")
                .setChooserTitle(getString(R.string.share_link))
                .startChooser()
    }

    /**
     * Reads courseId and sets the question list's vertical layout manager once, so updateUI only
     * swaps adapters; the ask button also gets its theme color here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        courseId = arguments?.getString("courseId")
        requireView().findViewById<RecyclerView>(R.id.questionList).layoutManager = LinearLayoutManager(context)
        MAThemeUtil.setChatBtnThemeColor(detailsActivity, requireView().findViewById<AppCompatButton>(R.id.askBtn))
    }

    /**
     * Request code 2020 marks the host as returning from a review and asks it to reload with
     * sendRequest(true); other codes get the default handling. The toolbar is expanded in every
     * case.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 2020) {
            detailsActivity.setFromReviewActivity(true)
            detailsActivity.sendRequest(true)
        } else super.onActivityResult(requestCode, resultCode, data)
        detailsActivity.setToolbarExpanded(true)
    }

    /**
     * Inflates the layout that every requireView lookup in this fragment depends on.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_course_info, container, false)
    }

    /**
     * Pauses the web player only when it is visible, so a hidden player is left alone.
     */
    override fun onPause() {
        super.onPause()
        if (requireView().findViewById<View?>(R.id.player_view) != null && requireView().findViewById<CustomWebView>(R.id.player_view).visibility == View.VISIBLE) requireView().findViewById<CustomWebView>(R.id.player_view).onPause()
    }

    /**
     * Rebuilds the whole UI from the host's current model each time the fragment resumes, then
     * resumes the player if it is showing.
     */
    override fun onResume() {
        super.onResume()
        updateUI(detailsActivity.learnModel)
        if (requireView().findViewById<View?>(R.id.player_view) != null && requireView().findViewById<CustomWebView>(R.id.player_view).visibility == View.VISIBLE) requireView().findViewById<CustomWebView>(R.id.player_view).onResume()
    }

    @SuppressLint("InflateParams", "ClickableViewAccessibility")
    fun renderReviews(learnModel: LearnModel) {
        val parentView = LayoutInflater.from(context).inflate(R.layout.reviews_list_item, null, false) as FrameLayout
        if (learnModel.reviews.size > 0) {
            requireView().findViewById<FrameLayout>(R.id.flReviews).removeAllViews()
            // The cast expects each review entry to be a ReviewsModel.
            val reviewsModel = learnModel.reviews[0] as ReviewsModel
            // A user id of "-1" gets the anonymous image and no designation, with no name or
            // profile click. Any other id shows the name and a placeholder based on that name,
            // shows the profile photo unless it is the default one, and opens the profile on tap.
            if (reviewsModel.users.id != "-1") {
                parentView.findViewById<TextView>(R.id.name).text = reviewsModel.users.name
                parentView.findViewById<SimpleDraweeView>(R.id.profileImg).hierarchy.setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName(context, reviewsModel.users.name))
                if (reviewsModel.users.profileImg.isNotEmpty() && !Utility.isDefaultPhoto(reviewsModel.users.profileImg)) parentView.findViewById<SimpleDraweeView>(R.id.profileImg).setImageURI(reviewsModel.users.profileImg)
                parentView.findViewById<SimpleDraweeView>(R.id.profileImg).setOnClickListener(ReviewProfileClickListener(this, reviewsModel))
            } else {
                parentView.findViewById<TextView>(R.id.designation).hide()
                parentView.findViewById<SimpleDraweeView>(R.id.profileImg).setActualImageResource(R.drawable.anonymous_default_image)
            }
            MAThemeUtil.setRatingBarColor(parentView.findViewById<MaRatingBar>(R.id.ratingBar))
            parentView.findViewById<MaRatingBar>(R.id.ratingBar).rating = reviewsModel.rating.toFloat()
            // The shared CourseInfoTouchListener instance is set on the rating bar, whose rating
            // comes from the model.
            parentView.findViewById<MaRatingBar>(R.id.ratingBar).setOnTouchListener(CourseInfoTouchListener.INSTANCE)
            parentView.findViewById<TextView>(R.id.comment).text = reviewsModel.comment
            // createdAt is converted to Long and formatted as the posted time inside the posted-on
            // string.
            parentView.findViewById<TextView>(R.id.posteddate).text = String.format(getString(R.string.str_posted_on), "" + TimeUtility.formatMessegeTime(reviewsModel.createdAt.toLong()))
            // Vote counts are not shown in this review item.
            parentView.findViewById<LinearLayout>(R.id.voteCountLayout).hide()
            requireView().findViewById<FrameLayout>(R.id.flReviews).addView(parentView)
        } else requireView().findViewById<RelativeLayout>(R.id.reviewsLayout).hide()
    }

    /**
     * Sets the view's aspect ratio to width over height in floating point; for example, 800 by 400
     * gives 2.0. Images at least 100 on both sides stretch with FIT_XY, while smaller ones, such
     * as 80 by 200, use CENTER_INSIDE and are not scaled up. A null info leaves the view
     * unchanged.
     */
    fun updateViewSize(draweeView: SimpleDraweeView, imageInfo: ImageInfo?) {
        if (imageInfo == null) return
        draweeView.aspectRatio = imageInfo.width.toFloat() / imageInfo.height
        var actualScaleType: ScalingUtils.ScaleType = ScalingUtils.ScaleType.CENTER_INSIDE
        if (imageInfo.width >= 100 && imageInfo.height >= 100) actualScaleType = ScalingUtils.ScaleType.FIT_XY
        draweeView.hierarchy.actualImageScaleType = actualScaleType
    }

    /**
     * Inner so it can reach the fragment's view and the host activity. Full-screen video keeps the
     * web player hidden until onHideCustomView restores it.
     */
    inner class MyChromeClient : WebChromeClient() {
        override fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?) {
            super.onShowCustomView(view, callback)
            requireView().findViewById<CustomWebView>(R.id.player_view).visibility = View.GONE
            detailsActivity.findViewById<FrameLayout>(R.id.videocontainer).visibility = View.VISIBLE
            // The full-screen view goes into the host activity's container, which lies outside
            // this fragment's layout.
            detailsActivity.findViewById<FrameLayout>(R.id.videocontainer).addView(view)
        }

        override fun onHideCustomView() {
            super.onHideCustomView()
            requireView().findViewById<CustomWebView>(R.id.player_view).visibility = View.VISIBLE
            // Removing all views clears the full-screen view added in onShowCustomView.
            detailsActivity.findViewById<FrameLayout>(R.id.videocontainer).removeAllViews()
            detailsActivity.findViewById<FrameLayout>(R.id.videocontainer).visibility = View.GONE
        }
    }

    // Pauses the embedded video when less than 45% of the player is visible and resumes it otherwise
    fun onScrollChanged(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        // scrollX and scrollY are the scroll view's current offsets. At the very top scrollY is 0,
        // no branch runs and the player resumes; further down, the scrollY > 0 branch is the one
        // that applies to this vertical scroll. Any exception is printed and ignored.
        try {
            if (requireView().findViewById<CustomWebView>(R.id.player_view) != null) {
                // Fills the shared visibleRect with the on-screen part of the player, in the
                // player's own coordinates.
                requireView().findViewById<CustomWebView>(R.id.player_view).getLocalVisibleRect(visibleRect)
                val width = requireView().findViewById<CustomWebView>(R.id.player_view).width
                val height = requireView().findViewById<CustomWebView>(R.id.player_view).height
                var visiblePercentage = 100
                // The first matching branch sets the share; with no branch taken it stays 100, so
                // the player resumes. Integer maths: top 600 and height 1000 under scrollY > 0 give
                // 100 - 60 = 40, which is below 45, so the player pauses.
                if (scrollX < 0 && width > 0) visiblePercentage = visibleRect.right * 100 / width else if (scrollX > 0 && visibleRect.left > 0 && width > 0) visiblePercentage = 100 - visibleRect.left * 100 / width else if (scrollY < 0 && height > 0) visiblePercentage = visibleRect.bottom * 100 / height else if (scrollY > 0 && height > 0) visiblePercentage = 100 - visibleRect.top * 100 / height
                // The 45 percent threshold is checked on every scroll event, and both pause and
                // resume apply only to a visible player.
                if (visiblePercentage < 45) {
                    if (requireView().findViewById<CustomWebView>(R.id.player_view).visibility == View.VISIBLE) requireView().findViewById<CustomWebView>(R.id.player_view).onPause()
                } else if (requireView().findViewById<CustomWebView>(R.id.player_view).visibility == View.VISIBLE) requireView().findViewById<CustomWebView>(R.id.player_view).onResume()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Allocated once and reused by every scroll callback, so scrolling creates no new Rect.
     */
    private val visibleRect = Rect()

    companion object {
        const val TAG = "CourseInfoFragment"

        const val MAX_LINES: Int = 4

        var DP_50: Int = 50
    }
}
