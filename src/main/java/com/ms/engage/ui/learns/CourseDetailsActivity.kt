/*
 * Shows one course from Cache.learnMasterMap, keyed by the courseId intent extra. The screen has a
 * header with stats and a pager holding an info fragment plus, for non-SCORM courses, one content
 * fragment picked by curriculum flag and delivery mode. onCreate renders any cached copy, then
 * sendRequest asks RequestUtility for fresh details. Replies reach cacheModified, which posts
 * handler messages with what 1, the request type in arg1 and 3 or 4 in arg2, and handleUI applies
 * them. handleUI reloads learnModel from the cache and copies it into courseModel, which the
 * view-building methods read. Flags such as refreshLite, fromLink, switchSession and
 * isEnrollInProgress carry state from a user action, through the request it sends, to the reply.
 */
package com.ms.engage.ui.learns

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.facebook.drawee.interfaces.DraweeController
import com.google.android.material.appbar.AppBarLayout
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.model.CertificateDetails
import com.ms.engage.model.ILTSessionModel
import com.ms.engage.model.LearnModel
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.ui.HashTagCourseClickDispatcher
import com.ms.engage.ui.WikiUserViewList
import com.ms.engage.ui.learns.adapters.EnrollSessionClickListener
import com.ms.engage.ui.learns.adapters.OnCurricullumCourseListener
import com.ms.engage.ui.learns.fragments.CurriculumContentFragment
import com.ms.engage.ui.learns.fragments.ILTCourseFragment
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.show
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.TextAwesome

import java.lang.ref.WeakReference
import java.util.Locale

import ms.imfusion.comm.ICacheModifiedListener
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.ControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequest
import com.ms.engage.ui.CertificateClickListener
import com.ms.engage.ui.ViewClickDispatcher4
import com.ms.engage.ui.ViewClickListener
import com.ms.engage.utils.hide
import com.ms.engage.utils.isShowing
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.ms.engage.ui.docs.ClickDispatchListener
import com.ms.engage.ui.feed.setting.MultiActionClickListener
import android.graphics.Color
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import androidx.core.content.res.ResourcesCompat
import com.ms.engage.Cache.Cache
import com.ms.engage.ui.ClickDispatcher3
import com.ms.engage.ui.MultiActionClickListener4
import com.ms.engage.ui.MultiActionClickListener6
import com.ms.engage.ui.TouchDispatcher
import com.ms.engage.ui.ViewClickDispatcher2
import com.ms.engage.ui.feed.questions.QuestionsClickRouter
import com.ms.engage.ui.feed.setting.RoutingClickListener
import com.ms.engage.ui.learns.fragments.CourseContentFragment
import com.ms.engage.ui.learns.fragments.CourseInfoFragment
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.widget.FontDrawable
import com.ms.engage.widget.NonSwipeableViewPager
import com.ms.engage.ui.company.DispatchClickListener
import com.ms.engage.widget.maratingbar.MaRatingBar
import android.graphics.PorterDuff
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.util.Linkify
import android.util.Log
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import com.ms.engage.model.CourseQuestionsModel
import com.ms.engage.ui.ProgressDialogHandler
import com.ms.engage.ui.ViewClickRouter
import com.ms.engage.ui.docs.ActionClickListener
import com.ms.engage.ui.feed.setting.DialogClickHandler
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction
import android.os.Message
import com.ms.engage.model.SessionLocationFilterModel
import android.provider.Browser
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.model.PreRequisiteModel
import com.ms.engage.ui.PositionScrollRunnable
import com.ms.engage.widget.LinkifyWithMangoApps

/**
 * Course detail screen with an info tab and, when the course is cached and not SCORM, a content
 * tab. It reacts to app bar collapse and to curriculum-course and session-enroll callbacks.
 */
class CourseDetailsActivity :
    EngageBaseActivity(),
    AppBarLayout.OnOffsetChangedListener, OnCurricullumCourseListener,
    EnrollSessionClickListener {

    /**
     * Request codes for child screens. openCourseWebView and openRatingActivity pass the literals
     * 3030, 1010 and 4040, and onActivityResult matches literals as well, so changing a value here
     * also means changing it at those call sites.
     */
    companion object {
        const val CURRICULUM_LEARN_ACTIVITY = 3030
        const val CURRICULUM_RATING_ACTIVITY = 4040
        const val ILT_SESSION_FILTER_ACTIVITY = 1000
        const val OTHER_LEARN_ACTIVITY = 1010
        const val QUESTION_REVIEW_ACTIVITY = 2020
        const val TAG = "CourseDetailsActivity"

        // Shows the tab at the given position.
        @JvmStatic
        fun handlePosition(position: Int, activity: CourseDetailsActivity) {
            activity.findViewById<NonSwipeableViewPager>(R.id.viewpager).currentItem = position
        }
    }

    /**
     * Toolbar wrapper created in onCreate. updateHeaderBar rebuilds its action buttons, and
     * sendRequest and onSwipeRefresh show and hide its progress loader.
     */
    lateinit var headerBar: MAToolBar
    /**
     * Assigned only when the overflow button opens the menu in onClick. onMoreOptionItemClicked
     * dismisses it, so that handler can run only after the popup exists.
     */
    lateinit var moreOptionsPopup: PopupWindow
    /**
     * Set first thing in onCreate. The many instance.get()!! calls and the casts to listener
     * interfaces all depend on that order.
     */
    lateinit var instance: WeakReference<CourseDetailsActivity>
    lateinit var controller: DraweeController
    /**
     * Read from the intent in onCreate. It is the key for every Cache.learnMasterMap lookup and
     * every request this screen sends.
     */
    var courseId: String? = null
        private set
    private var watchText: String? = null
    private lateinit var viewPagerAdapter: ViewPagerAdapter
    /**
     * The model the view code renders. onCreate takes it from the cache, where it may be null, and
     * validateLearnModel replaces it with learnModel after each course reply.
     */
    private var courseModel: LearnModel? = null
    /**
     * Child course of a curriculum, opened through onCurricullumCourseClicked. While it is set,
     * the prerequisite dialog, the 621 handling and openRatingActivity use it instead of the
     * top-level course.
     */
    private var curriculumCourseModel: LearnModel? = null
    /**
     * True when the screen was opened with IS_FROM_LINK. onCreate then skips the immediate cached
     * render, and handleUI closes the screen if a course reply still leaves no course in the
     * cache.
     */
    private var fromLink = false
    /**
     * From isChangeTab. Like fromLink, it forces a full request in onCreate; for instructor-led
     * courses it also opens the content tab right away.
     */
    private var changeTab = false
    /**
     * From from_certificate. It makes onCertificateClicked finish this screen instead of opening
     * another certificate preview.
     */
    private var fromCertificate = false
    private var fromActivityResult = false
    private var isMenuVisible = false
    /**
     * Stage snapshot taken when the course player returns (request 1010). refreshCourseDetails
     * compares it with the refreshed stage to detect that the course has just reached stage 1.
     */
    private var currentStage = 0
    /**
     * Set together with currentStage after request 1010. It is cleared only when
     * refreshCourseDetails opens the rating screen for the newly completed course.
     */
    private var isEnrollInProgress = false
    /**
     * Set when the review screen reports a deleted review. The next 624 reply reads it to decide
     * isRatingUpdated and then clears it.
     */
    private var fromReviewActivity = false
    private var toglle = false
    /**
     * Marks that the pending refresh was a lite or swipe refresh; a 624 reply changes
     * isRatingUpdated only while this is false. It is exposed to other classes through
     * isRefreshLite.
     */
    private var refreshLite = false
    /**
     * Public counterpart flag for curriculum content. onCreate sets it together with refreshLite
     * before the first lite request.
     */
    var curriculumRefreshLite = false
    /**
     * Session chosen in enrolledSession, or the course's enrolled session when an unenroll is
     * confirmed. enrollSession, the unenroll request and the 671/672 reply handling dereference it
     * with !!, so it must be set before any of them runs.
     */
    private var iltSessionModel : ILTSessionModel? = null
    /**
     * Set by the switch item of the session menu. The next enroll tap shows the switch dialog
     * instead of a plain enrollment, and enrolledSession clears it.
     */
    private var switchSession = false
    /**
     * Location and month parts sent with the ILT session request on a swipe refresh.
     * onSwipeRefresh builds both from the filter saved in the course credits.
     */
    private var fragmentTag : String? = null
    private var monthFilter : String? = null
    private var isLoaded = false

    /**
     * Runs the confirmed action of a session dialog. The options are the which values given to
     * showMessageDialog: 1 for a switch, 2 for an unenroll, 3 for a new enrollment. For option 2,
     * the course's enrolled session, when there is one, replaces iltSessionModel so the unenroll
     * targets it rather than the last session tapped. The alert is dismissed after every option,
     * including unknown ones.
     */
    fun onConfirmSessionDialogClick(option: Int, alert: DialogInterface, which: Int) {
        when(option){
            1 -> enrollSession()
            2 -> {
                if(courseModel!!.iltSessionModel.isSessionEnrolled)
                    iltSessionModel = courseModel!!.iltSessionModel
                //Response Listener
                val instance = instance.get() as ICacheModifiedListener?
                RequestUtility.enrollUnerollSession(instance, courseId, iltSessionModel!!.iltSessionId,
                    false)
            }
            3 -> {
                enrollSession()
            }
        }
        alert.dismiss()
    }

    /**
     * Items are told apart by the string resource id in the view tag, the same ids onClick put
     * into the list. Watch and unwatch both flip isPinned locally before the pin request, so the
     * next popup shows the opposite label. Share copies the course link and shows a toast only
     * when the copy succeeded. The popup is dismissed in every case.
     */
    fun onMoreOptionItemClicked(adapterView: AdapterView<*>?, view: View, position: Int, id: Long) {
        if(view.tag as Int == R.string.str_watch
                || view.tag as Int == R.string.str_dm_unwatch_it)
        {
            courseModel!!.isPinned = !courseModel!!.isPinned
            RequestUtility.pinUnpinCourse(BaseActivity.baseIntsance.get(), courseModel!!)
        }else if(view.tag as Int == R.string.str_share)
        {
            if (courseModel != null)
            {
                if(Utility.copytext(
                        courseModel!!.mLink,
                        instance.get()
                    ))
                {
                    MAToast.makeText(
                        instance.get(),
                        getString(R.string.copy_to_clipboard),
                        Toast.LENGTH_SHORT
                    )
                }
            }
        }
        moreOptionsPopup.dismiss()
    }

    fun onNavigationClicked(view : View) {
        handleBack()
    }

    /**
     * Pull-to-refresh. refreshLite is set before the request so that a 624 reply leaves
     * isRatingUpdated alone. The header loader is hidden because the swipe spinner already shows
     * progress, and sendRequest(false, true) asks for full details without showing the loader
     * again. The curriculum and ILT tabs also get their own list requests.
     */
    fun onSwipeRefresh() {
        refreshLite = true
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        headerBar.hideProgressLoaderInUI()
        sendRequest(false,true)
        if (courseModel != null && courseModel!!.isCurriculum && currentFragment is CurriculumContentFragment)
            RequestUtility.getCurriculumContent(instance.get() as ICacheModifiedListener?, courseId, false)
        if(currentFragment is ILTCourseFragment) {
            fragmentTag = "all_sessions"
            monthFilter = "upcoming_sessions"
            // Saved session filters follow "::" in the credits as "<location>|<month>"
            if(courseModel!!.credits.contains("::")) {
                // Example: credits "2::42|5" give fragmentTag "location&office_location_id=42" and
                // monthFilter "month&month=5", while "2::webinars|upcoming_sessions" keeps both
                // parts as they are. The saved part must contain "|", or filterParts[1] throws.
                val data = courseModel!!.credits.split("::").toTypedArray()
                val filterParts = data[1].split("|").toTypedArray()
                fragmentTag = if(filterParts[0] == "all_sessions" || filterParts[0] == "all_locations" || filterParts[0] == "webinars")
                    filterParts[0] else "location&office_location_id=${filterParts[0]}"
                monthFilter = if(filterParts[1] == "upcoming_sessions") filterParts[1] else "month&month=${filterParts[1]}"
            }else
                courseModel!!.credits += "::$fragmentTag|$monthFilter"
            // When nothing was saved, the defaults were appended just above: credits "2" become
            // "2::all_sessions|upcoming_sessions". The next refresh then parses them back instead
            // of appending again.
            RequestUtility.getILTSessions(instance.get() as ICacheModifiedListener?, courseId, fragmentTag, monthFilter)
        }
    }

    /**
     * Returns true for every touch on the rating bar. Only ACTION_UP opens the rating screen, with
     * ratingDone true and without a result code, and then clears the pressed state.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun onTouchFeedback(view: View?, motionEvent: MotionEvent): Boolean
    {

        if(motionEvent.action == MotionEvent.ACTION_UP)
        {

            //Open Rating Activity
            openRatingActivity(true, false, false)

            view!!.isPressed = false
        }
        return true
    }

    /**
     * Retry and review both open the rating screen with ratingDone false and without a result
     * code, so nothing is refreshed when it returns.
     */
    fun onRetryClicked(view : View) {
        openRatingForCourse(courseId, false)
    }

    /**
     * Same action as onRetryClicked.
     */
    fun onReviewClicked(view : View) {
        openRatingForCourse(courseId, false)
    }

    /**
     * Returns the pager to the info tab and, for curricula, shows the start button again.
     */
    fun onActionClicked(view: View) {
        selectInfoTab()
    }

    /**
     * Instructors, and courses whose stage is neither 2 nor -1, just close the screen. A
     * prerequisite course shows the inline spinner and requests the prerequisite list; the 621
     * reply decides between the prerequisite dialog and starting. Without a network nothing
     * happens and no message is shown. Otherwise the curriculum start is requested and the screen
     * closes without waiting for the reply.
     */
    fun onEnrollButtonClicked(view : View){
        if(courseModel!!.isInstructor || (courseModel!!.stage != 2 && courseModel!!.stage != -1)){
            handleBack()
        }else if(courseModel!!.isPreRequisite){
            if(Utility.isNetworkAvailable(this@CourseDetailsActivity)){
                val progress = findViewById<LinearLayout>(R.id.llProgressBar)
                progress.show()
                loadPrerequisites(courseModel!!.id)
            }
        }else{
            RequestUtility.startCurriculumCourse(instance.get() as ICacheModifiedListener?, courseModel!!.id)
            handleBack()
        }
    }

    /**
     * Which 4 linkifies the instructions and gives the dialog a single OK button.
     */
    fun onHowToEnrollClicked(view: View) {
        val title = getString(R.string.str_how_to_enroll)
        showMessageDialog(title, courseModel!!.selfEnrollInstructions, 4)
    }

    /**
     * Opens the course player directly unless the course has prerequisites. In that case, and only
     * with a network, the prerequisite list is requested and the 621 reply continues the flow.
     */
    fun onOpenCourseClicked(view: View) {
        if (!courseModel!!.isPreRequisite) {
            openCourseWebView(courseModel!!)
        } else if (Utility.isNetworkAvailable(this@CourseDetailsActivity)) {
            val progress = findViewById<LinearLayout>(R.id.llProgressBar)
            progress.show()
            loadPrerequisites(courseModel!!.id)
        }
    }

    /**
     * When this screen was itself opened from a certificate, finishing returns to that screen
     * instead of stacking another preview. Both branches set isActivityPerformed before leaving.
     */
    fun onCertificateClicked(model: CertificateDetails, learnModel: LearnModel, view: View) {
        if (!fromCertificate) {
            val intent = Intent(instance.get(), CertificatePreviewActivity::class.java)
            intent.putExtra("certificateId", model.id)
            intent.putExtra("courseName", learnModel.name)
            intent.putExtra("downloadUrl", model.certificateDownloadUrl)
            intent.putExtra("courseId", learnModel.id)
            intent.putExtra("previewUrl", model.certificatePreviewUrl)
            intent.putExtra("from_course_details", true)
            isActivityPerformed = true
            startActivity(intent)
        } else {
            isActivityPerformed = true
            finish()
        }
    }

    /**
     * Expects a live activity and a non-null governance model, since both are dereferenced with
     * !!. updateGovernanceIcon shows the icon only when KUtility reports governance or archiving
     * enabled for the course.
     */
    fun onGovernanceClicked(view: View) {
        val context = instance.get()!!
        val governanceModel = courseModel!!.governanceModel!!
        val courseLabel = ConfigurationCache.lmsCourseLabelSingular.lowercase(Locale.getDefault())
        KUtility.showGovernanceDialog(context, governanceModel, courseLabel, courseModel!!.govEnabled)
    }

    /**
     * State 0 enables swipe refresh and clears the toolbar title. Any other value disables swipe
     * refresh and shows watchText as the title.
     */
    fun onHeaderStateChanged(state: Int) {
        if (state == 0) {
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = true
            headerBar.setActivityName("", instance.get() as AppCompatActivity?, true)
        } else {
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = false
            headerBar.setActivityName(watchText, instance.get() as AppCompatActivity?, true)
        }
    }

    /**
     * Builds a two-item menu anchored to the session's more-action icon. Item ids are pos+1, so 1
     * is switch and 2 is cancel, matching the ids CourseMenuItemClickListener checks.
     */
    fun onSwitchEnrollClicked(view : View) {
        val enrollMoreActionsView = findViewById<TextAwesome>(R.id.more_action_menu)
        val actionText = getString(R.string.str_switch_enroll_another).format(ConfigurationCache.lmsSessionLabelSingular)
        val popupItems = ArrayList<String?>()
        popupItems.add(actionText)
        popupItems.add(getString(R.string.str_cancel_enroll))

        val popupMenu = PopupMenu(
            instance.get()!!,
            enrollMoreActionsView,
            Gravity.END
        )

        popupItems.forEachIndexed { pos, text ->
            popupMenu.menu.add(pos+1, pos+1, pos+1, text)
        }
        popupMenu.setOnMenuItemClickListener(CourseMenuItemClickListener(instance.get()))
        popupMenu.show()
    }

    /**
     * Request code 2003 has no case in onActivityResult, so its result goes to the superclass.
     */
    fun onWikiClicked(view: View) {
        val wikisIntent = Intent(instance.get(), WikiUserViewList::class.java)
        wikisIntent.putExtra("courseID", courseId)
        isActivityPerformed = true
        startActivityForResult(wikisIntent, 2003)
    }

    /**
     * Which 5 shows the session description linkified, with only an OK button.
     */
    fun onSessionDetailsClicked(iltSessionModel: ILTSessionModel, view: View) {
        val message = getString(R.string.str_session_details)
        showMessageDialog(message.format(ConfigurationCache.lmsSessionLabelSingular),
        iltSessionModel.iltSessionDesc, 5)
    }



    // Shows or hides the course summary, rating and certificate views for the current course.
    private fun updateCourseViews() {
        // All six summary rows are set before the summary-card check below reads their visibility,
        // so any new row must be set above that check. The assigned-by row appears only for
        // courses not started through automation.
        courseModel!!.let { course ->

            // Course via automation
            if (course.isAutomation) {
                findViewById<TextView>(R.id.courseVia).show()
                findViewById<TextView>(R.id.courseAssignedBy).hide()
            }
            else {
                findViewById<TextView>(R.id.courseVia).hide()

                // Course AssignedBy
                if (course.assignedBy.isNotEmpty()) {
                    findViewById<TextView>(R.id.courseAssignedBy).text = String.format(
                        getString(R.string.str_by), course.assignedBy
                    )
                    findViewById<TextView>(R.id.courseAssignedBy).show()
                }
                else {
                    findViewById<TextView>(R.id.courseAssignedBy).hide()
                }
            }

            // Stages 0 and 1 always show a status. Any other stage shows "incomplete" only for
            // assigned courses and hides the row otherwise. Example: the ongoing text is
            // ongoing_course_count formatted with "" and trimmed, so only its wording remains.
            when (course.stage) {
                //Ongoing
                0 -> {
                    findViewById<TextView>(R.id.courseStatus).text = String.format(
                        getString(R.string.str_course_status),
                        String.format(getString(R.string.ongoing_course_count), "").trim()
                    )
                    findViewById<TextView>(R.id.courseStatus).show()
                }
                //Completed
                1 -> {
                    findViewById<TextView>(R.id.courseStatus).text = String.format(
                        getString(R.string.str_course_status), getString(R.string.completed)
                    )
                    findViewById<TextView>(R.id.courseStatus).show()
                }
                else -> {
                    if (course.assignedBy.isNotEmpty()) {
                        findViewById<TextView>(R.id.courseStatus).text = String.format(
                            getString(R.string.str_course_status), getString(R.string.str_incomplete)
                        )
                        findViewById<TextView>(R.id.courseStatus).show()
                    }
                    else {
                        findViewById<TextView>(R.id.courseStatus).hide()
                    }
                }
            }

            //Due Date
            if (course.dueIn.isNotEmpty()) {
                findViewById<TextView>(R.id.courseDueIn).text = course.dueIn
                findViewById<TextView>(R.id.courseDueIn).show()
            }
            else {
                findViewById<TextView>(R.id.courseDueIn).hide()
            }

            //Assigned On
            if (course.assignedOn.isNotEmpty()) {
                // assignedOn and completedOn hold numeric timestamps as strings; toLong throws
                // NumberFormatException for anything else.
                findViewById<TextView>(R.id.courseAssignedOn).text = String.format(
                    getString(R.string.str_assigned_on_date),
                    TimeUtility.formatTimeOfByUserDate(course.assignedOn.toLong())
                )
                findViewById<TextView>(R.id.courseAssignedOn).show()
            }
            else {
                findViewById<TextView>(R.id.courseAssignedOn).hide()
            }

            //Completed On
            if (course.completedOn.isNotEmpty()) {
                findViewById<TextView>(R.id.courseCompletedOn).text = String.format(
                    getString(R.string.str_completed_on_date),
                    TimeUtility.formatTimeOfByUserDate(course.completedOn.toLong())
                )
                findViewById<TextView>(R.id.courseCompletedOn).show()
                // A completion date replaces the due date, so this hide must come after the
                // due-date block.
                findViewById<TextView>(R.id.courseDueIn).hide()
            }
            else {
                findViewById<TextView>(R.id.courseCompletedOn).hide()
            }

            // Course Summary Layout
            if (!(findViewById<TextView>(R.id.courseStatus).isShowing() || findViewById<TextView>(R.id.courseDueIn).isShowing() ||
                        findViewById<TextView>(R.id.courseVia).isShowing() || findViewById<TextView>(R.id.courseAssignedBy).isShowing() ||
                        findViewById<TextView>(R.id.courseAssignedOn).isShowing() || findViewById<TextView>(R.id.courseCompletedOn).isShowing())) {
                // Reached when none of the six rows is visible. Otherwise the heading names the
                // curriculum label or the singular course label.
                findViewById<TextView>(R.id.courseSummaryTitle).hide()
                findViewById<CardView>(R.id.courseSummaryLayout).hide()
            }
            else {
                findViewById<TextView>(R.id.courseSummaryTitle).text = if (course.isCurriculum) {
                    String.format(getString(R.string.str_my_course_summary), ConfigurationCache.lmsCurriculumLabel)
                } else {
                    String.format(getString(R.string.str_my_course_summary), ConfigurationCache.lmsCourseLabelSingular)
                }
                findViewById<TextView>(R.id.courseSummaryTitle).show()
                findViewById<CardView>(R.id.courseSummaryLayout).show()
            }

            // The rating prompt appears only for a stage 1 course that is not yet rated while
            // reviews are enabled.
            if (courseModel != null) {
                if (courseModel!!.stage == 1 && !courseModel!!.isRated && ConfigurationCache.isLMSReviewRatingShown) {
                    // Rating Bar
                    findViewById<FrameLayout>(R.id.ratingLayout).show()
                    // Gives the outline a 1-pixel stroke in home_text_color.
                    val bgShape: GradientDrawable =
                        ContextCompat.getDrawable(
                            instance.get()!!,
                            R.drawable.button_outline_bg_theme_color
                        ) as GradientDrawable
                    bgShape.setStroke(
                        1,
                        ContextCompat.getColor(instance.get()!!, R.color.home_text_color)
                    )
                    findViewById<FrameLayout>(R.id.ratingLayout).background = bgShape

                    var starImage: Drawable =
                        ContextCompat.getDrawable(
                            instance.get()!!,
                            R.drawable.star_unfilled_icon_theme_20dp
                        )!!
                    // The star is wrapped and mutated before tinting, so the tint stays on this
                    // instance instead of the shared drawable state. setBounds is needed because
                    // setCompoundDrawables uses the bounds as given.
                    starImage = DrawableCompat.wrap(starImage)
                    DrawableCompat.setTint(
                        starImage.mutate(), ContextCompat.getColor(
                            instance.get()!!, R.color.home_text_color
                        )
                    )
                    starImage.setBounds(
                        0, 0, starImage.intrinsicWidth, starImage.intrinsicHeight
                    )
                    findViewById<AppCompatButton>(R.id.ratebtn).setCompoundDrawables(
                        starImage,
                        null,
                        null,
                        null
                    )
                    findViewById<AppCompatButton>(R.id.ratebtn).setTextColor(
                        ContextCompat.getColor(
                            instance.get()!!, R.color.home_text_color
                        )
                    )
                    findViewById<AppCompatButton>(R.id.ratebtn).text = if (courseModel!!.isCurriculum) {
                        String.format(
                            getString(R.string.str_rate_this_course),
                            ConfigurationCache.lmsCurriculumLabel
                        )
                    } else {
                        String.format(
                            getString(R.string.str_rate_this_course),
                            ConfigurationCache.lmsCourseLabelSingular
                        )
                    }

                    findViewById<FrameLayout>(R.id.ratingLayout).setOnClickListener(
                        ViewClickDispatcher4(
                            this, 13
                        )
                    )
                    findViewById<AppCompatButton>(R.id.ratebtn).setOnClickListener(
                        ViewClickListener(
                            this, 12
                        )
                    )
                } else {
                    findViewById<FrameLayout>(R.id.ratingLayout).hide()
                }
            } else {
                findViewById<FrameLayout>(R.id.ratingLayout).hide()
            }

            // Certificate
            if (course.certificateDetails != null) {
                // Single-certificate layout; the list used for session certificates is hidden.
                findViewById<RelativeLayout>(R.id.singleCertificateLayout).show()
                findViewById<EmptyRecyclerView>(R.id.sessionCertificateList).hide()
                val certificateDetails = course.certificateDetails!!
                findViewById<CardView>(R.id.certificateContainer1).show()
                findViewById<TextView>(R.id.myCompletedLebel1).show()
                findViewById<TextView>(R.id.obtainAt1).text = String.format(
                    getString(R.string.str_obtained), TimeUtility.formatTimeOfByUserDate(
                        certificateDetails.obtainedAt
                    )
                )

                // An empty validity, or "No Expiry" in any letter case, hides the validity row.
                // Any other text is shown with the str_validity prefix.
                if (certificateDetails.validity != "" && !certificateDetails.validity
                        .equals("No Expiry", ignoreCase = true)
                ) {
                    findViewById<TextView>(R.id.validity1).text = String.format(
                        getString(R.string.str_validity), certificateDetails.validity
                    )
                }
                else {
                    findViewById<TextView>(R.id.validity1).hide()
                }

                // Status 1 shows the model's own expiring text, 2 shows the fixed expired string,
                // and any other status hides the row.
                when (certificateDetails.certificatetatus) {
                    1 -> {
                        findViewById<TextView>(R.id.expiredOn1).text =
                            certificateDetails.expiringText
                        findViewById<TextView>(R.id.expiredOn1).show()
                    }

                    2 -> {
                        findViewById<TextView>(R.id.expiredOn1).text = getString(R.string.str_expired)
                        findViewById<TextView>(R.id.expiredOn1).show()
                    }

                    else -> findViewById<TextView>(R.id.expiredOn1).hide()
                }

                findViewById<SimpleDraweeView>(R.id.certificateImage1).show()

                val controllerListener: ControllerListener<ImageInfo> =
                    CertificateControllerListener(this)
                // The local placeholder loads first as the low-resolution image, and the preview
                // URL replaces it. setOldController lets the view reuse its previous controller,
                // and setRetainImageOnFailure keeps the last image if the preview fails to load.
                val controller = Fresco.newDraweeControllerBuilder()
                    .setLowResImageRequest(
                        ImageRequest.fromUri(
                            UiUtility.resourceToUri(
                                instance.get(), R.drawable.placeholder_1
                            )
                        )!!
                    )
                    .setImageRequest(ImageRequest.fromUri(certificateDetails.certificatePreviewUrl))
                    .setOldController(findViewById<SimpleDraweeView>(R.id.certificateImage1).controller)
                    .setAutoPlayAnimations(true)
                    .setRetainImageOnFailure(true)
                    .setControllerListener(controllerListener).build()
                if (controller != null) {
                    findViewById<SimpleDraweeView>(R.id.certificateImage1).controller = controller
                }

                findViewById<CardView>(R.id.certificateContainer1).setOnClickListener(
                    CertificateClickListener(
                        this, certificateDetails, course, 2
                    )
                )
                findViewById<CardView>(R.id.certificateContainer1).show()
                findViewById<TextView>(R.id.myCompletedLebel1).show()
            } else {
                findViewById<CardView>(R.id.certificateContainer1).hide()
                findViewById<TextView>(R.id.myCompletedLebel1).hide()
            }
        }
    }
    private var isShow = false
    private var scrollRange = -1
    /**
     * The scroll range is read on the first callback and cached. Offsets run from 0 down to minus
     * the range, so isShow becomes true only when the bar is fully collapsed: with a range of 300,
     * an offset of -300 gives 300 + -300 = 0.
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        if (scrollRange == -1) {
            appBarLayout?.totalScrollRange?.let {
                scrollRange = it
            }
        }
        if (scrollRange + verticalOffset == 0) {
            isShow = true
        }
        else if (isShow) {
            isShow = false
        }
    }
    private var toolbarExpanded = false

    /**
     * Starts from the intent extra. setupContent replaces it with the model's name before
     * refreshCourseDetails writes it into the title.
     */
    private var courseName: String? = null
    /**
     * Set in onCreate when no cached model existed, which means setupViewPager built only the info
     * tab. setupContent clears it and rebuilds the pager once data has loaded.
     */
    private var learnModelNullEmpty = false
    // Fills the tabs, buttons and header from the loaded course and hides the progress bar.
    @SuppressLint("LogConditional")
    private fun setupContent() {

        // Runs after each successful 600 or 624 reply that leaves a course in the cache, and once
        // in onCreate for a cached course. It fills the views before the tab bar and then calls
        // selectInfoTab, so each reload returns the pager to the info tab.
        courseName = courseModel!!.name
        refreshCourseDetails()


        if (courseModel != null){
            if (courseModel!!.courseType != "scorm"){
                findViewById<CollapsingToolbarLayout>(R.id.ctlTabLayout).show()


                // Example: a non-curriculum course in lms_instructor_led_training mode labels the
                // button with the plural session label. Any other mode, or an empty one, uses the
                // plural chapter label.
                findViewById<TextView>(R.id.select_content_btn).text = if (courseModel!!.isCurriculum) {
                   getString(R.string.str_curriculum_content).format(ConfigurationCache.lmsCurriculumLabel)
                }else{
                    if (courseModel!!.deliveryMode.isNotEmpty()){
                        when {
                            courseModel!!.deliveryMode == "lms_instructor_led_training" -> {
                                ConfigurationCache.lmsSessionLabelPlural
                            }
                            else -> {
                                ConfigurationCache.lmsChapterLabelPlural
                            }
                        }
                    }else{
                        ConfigurationCache.lmsChapterLabelPlural
                    }

                }

                selectInfoTab()

                findViewById<TextView>(R.id.select_info_btn).setOnClickListener(ClickDispatchListener(this, 4))

                findViewById<TextView>(R.id.select_content_btn).setOnClickListener(MultiActionClickListener(this,1))
            }else{
                findViewById<CollapsingToolbarLayout>(R.id.ctlTabLayout).hide()
            }
        }else{
            findViewById<CollapsingToolbarLayout>(R.id.ctlTabLayout).hide()
        }


        // onCreate built the header with whatever model was cached, which for a link may be none.
        // The buttons are rebuilt now that the model is known.
        if (fromLink) updateHeaderBar()





        findViewById<RelativeLayout>(R.id.progressBarView).hide()

        // The flag is cleared first, so the pager is rebuilt only once. The new adapter adds the
        // content tab that the missing model left out.
        if (learnModelNullEmpty){
            learnModelNullEmpty = false
            setupViewPager()
        }
    }

    /**
     * Redraws everything that depends on the course: the cached learning lists, the visible
     * fragment, the bottom action button, the ratings and counts, the summary and the ILT session
     * card. It reads courseModel with !!, so it must run only after a model exists.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun refreshCourseDetails() {
        // When isMenuVisible is set, this course's rating state is copied into the matching
        // courses of the completed and pinned sections. Reviews are matched by id, and with
        // anonymous rating the cached review's user id becomes "-1".
        if (isMenuVisible) {
            // change to original property
            isMenuVisible = false

            // sync rating and reviews into the cached learning lists
            for (learnSectionModel in Cache.myLearningList) {
                // applicable only for compeleted & pinned courses.
                if (learnSectionModel.keyName == "completed_courses" || learnSectionModel.keyName == "my_pinned_courses") {
                    for (learnModel in learnSectionModel.courses) {
                        if (learnModel.id == courseId) {
                            learnModel.myAnonymousRating = courseModel!!.myAnonymousRating
                            learnModel.myRating = Cache.myRating
                            for (cachedReview in learnModel.reviews) {
                                for (reviewsModel in courseModel!!.reviews) {
                                    if (cachedReview.id == reviewsModel.id) {
                                        cachedReview.comment = reviewsModel.comment
                                        cachedReview.rating = reviewsModel.rating
                                        if (courseModel!!.myAnonymousRating) cachedReview.users.id =
                                            "-1"
                                        break
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        val fragment = currentFragment
        // Fragments whose view is not created yet are skipped. Each fragment type refreshes from
        // its own data; the ILT fragment is passed true.
        if (fragment != null && fragment.view != null) {
            if (fragment is CourseInfoFragment) {
                fragment.updateUI(courseModel)
            } else if (fragment is CourseContentFragment) {
                fragment.setListData()
            } else if (fragment is CurriculumContentFragment) {
                fragment.setListData()
            } else if (fragment is ILTCourseFragment) {
                fragment.setListData(true)
            }
        }
        // The start button is used for automated, assigned or self-enroll courses. Every other
        // course gets the how-to-enroll button instead.
        val isStartVisible: Boolean =
            courseModel!!.isAutomation || !courseModel!!.assignedBy.isNullOrEmpty()

        // Display start course button at bottom
        if (isStartVisible || courseModel!!.isSelfEnroll) {
            findViewById<AppCompatButton>(R.id.howToEnrollBtn).hide()
            var buttonText: String = ""
            // Noun for the button text: the curriculum label, the singular session label for ILT,
            // or the singular course label otherwise, including for an empty delivery mode.
            val startButtonTextString =
                if (courseModel!!.isCurriculum) ConfigurationCache.lmsCurriculumLabel else if (courseModel!!.deliveryMode.length > 0) if (courseModel!!.deliveryMode == "lms_instructor_led_training") ConfigurationCache.lmsSessionLabelSingular else ConfigurationCache.lmsCourseLabelSingular else ConfigurationCache.lmsCourseLabelSingular
            // Examples: stage 0 gives the resume text. An instructor gets "view as learner" for an
            // online course and an empty text for other modes, which hides the button below; a
            // curriculum instructor gets the view text for the curriculum content. A learner gets
            // "go to" at stage 1 and "start" otherwise.
            if (courseModel!!.stage == 0) buttonText =
                java.lang.String.format(getString(R.string.str_resume_course), startButtonTextString) else {
                if (courseModel!!.isInstructor && !courseModel!!.isCurriculum) {
                    buttonText = if (courseModel!!.deliveryMode.length > 0) {
                        if (courseModel!!.deliveryMode == "lms_online_learning") getString(R.string.str_view_as_learner) else ""
                    } else {
                        ""
                    }
                } else if (courseModel!!.isCurriculum && courseModel!!.isInstructor) {
                    buttonText = java.lang.String.format(
                        getString(R.string.str_format_view),
                        String.format(
                            getString(R.string.str_curriculum_content),
                            ConfigurationCache.lmsCurriculumLabel
                        )
                    )
                } else {
                    buttonText = if (courseModel!!.stage == 1) java.lang.String.format(
                        getString(R.string.str_goto_course),
                        startButtonTextString
                    ) else java.lang.String.format(
                        getString(R.string.str_start_course),
                        startButtonTextString
                    )
                }
            }
            MAThemeUtil.setButtonBackgroundColor(
                findViewById<AppCompatButton>(R.id.startCourseBtn),
                instance.get()!!
            )
            findViewById<AppCompatButton>(R.id.startCourseBtn).setTextColor(MAThemeUtil.getButtonTextColor(instance.get()!!))
            // For curricula on the info tab, the button shows whenever it has text. On the content
            // tab it shows only for non-instructors at stage 2 or -1.
            if (courseModel!!.isCurriculum) {
                if (findViewById<NonSwipeableViewPager>(R.id.viewpager).currentItem == 0) {
                    if (buttonText.isNotEmpty()) {
                        findViewById<AppCompatButton>(R.id.startCourseBtn).text =
                            buttonText
                        findViewById<AppCompatButton>(R.id.startCourseBtn).show()
                    } else {
                        findViewById<AppCompatButton>(R.id.startCourseBtn).hide()
                    }
                } else {
                    findViewById<AppCompatButton>(R.id.startCourseBtn).text = buttonText
                    if (!courseModel!!.isInstructor && (courseModel!!.stage == 2 || courseModel!!.stage == -1)) {
                        findViewById<AppCompatButton>(R.id.startCourseBtn).show()
                    } else {
                        findViewById<AppCompatButton>(R.id.startCourseBtn).hide()
                    }
                }
                findViewById<AppCompatButton>(R.id.startCourseBtn).setOnClickListener(
                    QuestionsClickRouter(
                        this, 2
                    )
                )
            } else if (courseModel!!.deliveryMode.length == 0 ||
                courseModel!!.deliveryMode.length > 0 && courseModel!!.deliveryMode == "lms_online_learning"
            ) {
                // Reached only for online learning or an empty delivery mode. The else branch
                // below hides the button for instructor-led courses.
                if (buttonText.isNotEmpty()) {
                    findViewById<AppCompatButton>(R.id.startCourseBtn).text = buttonText
                    findViewById<AppCompatButton>(R.id.startCourseBtn).show()
                    findViewById<AppCompatButton>(R.id.startCourseBtn).setOnClickListener(
                        HashTagCourseClickDispatcher(this, 4)
                    )
                } else {
                    findViewById<AppCompatButton>(R.id.startCourseBtn).hide()
                }
            } else {
                // hide start button in other course types except online learning
                findViewById<AppCompatButton>(R.id.startCourseBtn).hide()
            }
        } else {
            findViewById<AppCompatButton>(R.id.howToEnrollBtn).apply {
                MAThemeUtil.setButtonBackgroundColor(this, instance.get()!!)
                setTextColor(MAThemeUtil.getButtonTextColor(instance.get()!!))
                show()
                setOnClickListener(
                    ViewClickDispatcher2(
                        this@CourseDetailsActivity, 17
                    )
                )
            }
        }
        // Catches the return from the course player. currentStage holds the stage from before, so
        // a move to stage 1 opens the rating screen once with isCourseDone true. Example:
        // currentStage 0, refreshed stage 1, not rated, reviews on, so rating opens and the flag
        // is cleared. If the player returned result 1, currentStage is already 1 and nothing
        // opens.
        if (isEnrollInProgress && currentStage != 1 && courseModel!!.stage == 1 && !courseModel!!.isRated && ConfigurationCache.isLMSReviewRatingShown) {
            isEnrollInProgress = false
            openRatingForCourse(
                courseId,
                true
            )
        }
        // The label colors come from configuration strings; Color.parseColor throws
        // IllegalArgumentException for a value it cannot parse.
        findViewById<TextView>(R.id.courseLearningType).run {
            if (courseModel!!.isCurriculum) {
                setText(ConfigurationCache.lmsCurriculumLabel)
                setTextColor(Color.parseColor(ConfigurationCache.lmsCurriculumLabelColor))
            } else {
                if (courseModel!!.deliveryMode.length > 0 && courseModel!!.deliveryMode == "lms_instructor_led_training") {
                    text = ConfigurationCache.lmsILTLabel
                    setTextColor(Color.parseColor(ConfigurationCache.lmsILTLabelColor))
                } else {
                    text = ConfigurationCache.lmsSelfPacedLearningLabel
                    setTextColor(Color.parseColor(ConfigurationCache.lmsSelfPacedLearningLabelColor))
                }
            }
        }
        val appbartitle = findViewById<TextView>(R.id.courseTitle)
        appbartitle.text = courseName

        // Display rating for course
        if (courseModel!!.averageRating != 0.0 && ConfigurationCache.isLMSReviewRatingShown) {
            // Shown only for a non-zero average while reviews are enabled. The bar is given a
            // touch handler and theme colors each time.
            findViewById<MaRatingBar>(R.id.ratingBar).rating =
                courseModel!!.averageRating.toFloat()
            findViewById<MaRatingBar>(R.id.ratingBar).setOnTouchListener(
                TouchDispatcher(
                    this, 1
                )
            )
            findViewById<MaRatingBar>(R.id.ratingBar).show()
            MAThemeUtil.setRatingBarColor(findViewById<MaRatingBar>(R.id.ratingBar))
        } else {
            findViewById<MaRatingBar>(R.id.ratingBar).hide()
        }

        // Display reviewcount for course
        if (courseModel!!.reviewsCount != 0 && ConfigurationCache.isLMSReviewRatingShown) {
            // Example: a count of 1 gives "1 " plus str_review, and 3 gives "3 " plus str_reviews.
            findViewById<TextView>(R.id.reviewCount).text =
                if (courseModel!!.reviewsCount == 1) courseModel!!.reviewsCount
                    .toString() + " " + getString(R.string.str_review) else courseModel!!.reviewsCount
                    .toString() + " " + getString(R.string.str_reviews)
            MAThemeUtil.setTextViewColor(
                findViewById<TextView>(R.id.reviewCount),
                ContextCompat.getColor(
                    this@CourseDetailsActivity,
                    R.color.home_text_color
                )
            )
            findViewById<TextView>(R.id.reviewCount).setOnClickListener(
                MultiActionClickListener4(
                    CourseQuestionReviewClickListener(
                        this,
                        "ReviewsFragment",
                        courseModel!!
                    ), 11
                )
            )
            findViewById<LinearLayout>(R.id.llReview).show()
            // Each vertical divider shows only when a stat to its left is visible. That is why
            // rating, reviews, questions and views are handled in this order.
            if (findViewById<MaRatingBar>(R.id.ratingBar).isShowing()) findViewById<View>(R.id.reviewVertical).show() else findViewById<View>(
                R.id.reviewVertical
            ).hide()
        } else {
            findViewById<LinearLayout>(R.id.llReview).hide()
        }

        // Display answered ques count for course
        if (courseModel!!.totalAnsweredQuestions != 0 && ConfigurationCache.isQuesAnsShown) {
            // Exactly 1 uses str_question_answered_singular; any other non-zero count uses the
            // plural string.
            findViewById<TextView>(R.id.answeredQues).text =
                if (courseModel!!.totalAnsweredQuestions == 1) java.lang.String.format(
                    getString(R.string.str_question_answered_singular),
                    courseModel!!.totalAnsweredQuestions.toString()
                ) else java.lang.String.format(
                    getString(R.string.str_question_answered),
                    courseModel!!.totalAnsweredQuestions.toString()
                )
            MAThemeUtil.setTextViewColor(
                findViewById<TextView>(R.id.answeredQues),
                ContextCompat.getColor(
                    this@CourseDetailsActivity,
                    R.color.home_text_color
                )
            )
            findViewById<TextView>(R.id.answeredQues).setOnClickListener(
                RoutingClickListener(
                    CourseQuestionReviewClickListener(
                        this,
                        "QuestionAnswerFragment",
                        courseModel!!
                    ), 1
                )
            )
            findViewById<LinearLayout>(R.id.llAnsweredQues).show()
            if (findViewById<MaRatingBar>(R.id.ratingBar).isShowing() || findViewById<LinearLayout>(
                    R.id.llReview
                ).isShowing()
            ) {
                findViewById<View>(R.id.ansQuesVertical).show()
            } else {
                findViewById<View>(R.id.ansQuesVertical).hide()
            }
        } else {
            findViewById<LinearLayout>(R.id.llAnsweredQues).hide()
        }

        // Show course views count
        if (courseModel!!.totalReadCount != 0 && ConfigurationCache.isLMSCourseViewsShown) {
            findViewById<TextView>(R.id.totalViews).text = String.format(
                getString(R.string.views_count),
                courseModel!!.totalReadCount
            )
            MAThemeUtil.setTextViewColor(
                findViewById<TextView>(R.id.totalViews),
                ContextCompat.getColor(
                    this@CourseDetailsActivity,
                    R.color.home_text_color
                )
            )
            findViewById<TextView>(R.id.totalViews).setOnClickListener(
                ClickDispatcher3(
                    this,
                    5
                )
            )
            findViewById<LinearLayout>(R.id.llTotalViews).show()
            if (findViewById<MaRatingBar>(R.id.ratingBar).isShowing() || findViewById<LinearLayout>(
                    R.id.llReview
                ).isShowing() || findViewById<LinearLayout>(R.id.llAnsweredQues).isShowing()
            ) {
                findViewById<View>(R.id.viewCountVertical).show()
            } else {
                findViewById<View>(R.id.viewCountVertical).hide()
            }
        } else {
            findViewById<LinearLayout>(R.id.llTotalViews).hide()
        }
        findViewById<LinearLayout>(R.id.llDetailsHeader).show()
        updateCourseViews()
        // The session card is updated only for instructor-led courses; other modes leave it as it
        // was. A session with an empty title counts as none and hides the card.
        if (courseModel!!.deliveryMode.length > 0 && courseModel!!.deliveryMode == "lms_instructor_led_training") {
            val iltSessionModel = courseModel!!.iltSessionModel
            if (!iltSessionModel.iltSessionTitle.isNullOrEmpty()) {
                // A completed session hides the more-actions icon, so switching or cancelling is
                // offered only for an enrolled session that is not finished.
                if (iltSessionModel.isSessionCompleted) {
                    findViewById<TextView>(R.id.enrolledSessionSummary).text =
                        getString(R.string.str_my_complted) + " " + ConfigurationCache.lmsSessionLabelSingular
                    findViewById<TextAwesome>(R.id.more_action_menu).hide()
                } else {
                    findViewById<TextView>(R.id.enrolledSessionSummary).text = String.format(
                        getString(R.string.str_my_per),
                        String.format(
                            getString(R.string.str_enrolled_session),
                            ConfigurationCache.lmsSessionLabelSingular
                        )
                    )
                    findViewById<TextAwesome>(R.id.more_action_menu).run {
                        show()
                        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                        // The icon's circular background is a font glyph drawn by FontDrawable at
                        // 23 dp in grey, with 12 dp of padding on each side.
                        background = FontDrawable.Builder(
                            instance.get(), '\uf111', ResourcesCompat.getFont(
                                instance.get()!!, R.font.fa_regular_400
                            )
                        ).setColor(instance.get()!!.resources.getColor(R.color.grey_about))
                            .setSizeDp(23).build()
                        setPadding(
                            UiUtility.dpToPx(instance.get(), 12f),
                            0,
                            UiUtility.dpToPx(instance.get(), 12f),
                            0
                        )
                        setOnClickListener(MultiActionClickListener6(this@CourseDetailsActivity, 8))
                    }
                }
                findViewById<TextView>(R.id.sessionDetails).setText(
                    String.format(
                        getString(R.string.str_session_details),
                        ConfigurationCache.lmsSessionLabelSingular
                    )
                )
                findViewById<RelativeLayout>(R.id.sessionLabelLayout).show()
                findViewById<CardView>(R.id.enrolledSessionLayout).show()
                findViewById<TextView>(R.id.sessionTitle).setText(iltSessionModel.iltSessionTitle)
                // Start and end are numeric timestamps formatted without a time zone and joined
                // with " - ".
                findViewById<TextView>(R.id.sessionDate).text = String.format(
                    getString(R.string.str_session_date),
                    TimeUtility.formatTimeOfByUserDateWithoutTimezone(iltSessionModel.iltStartDate.toLong()) + " - " + TimeUtility.formatTimeOfByUserDateWithoutTimezone(
                        iltSessionModel.iltEndDate.toLong()
                    )
                )
                // add Location, where, by, sessionurl and description
                if (!iltSessionModel.iltSessionLocation.isNullOrEmpty()) {
                    findViewById<TextView>(R.id.sessionLocation).text = String.format(
                        getString(R.string.str_location),
                        iltSessionModel.iltSessionLocation
                    )
                    findViewById<TextView>(R.id.sessionLocation).show()
                } else {
                    findViewById<TextView>(R.id.sessionLocation).hide()
                }
                if (!iltSessionModel.iltSessionAddress.isNullOrEmpty()) {
                    findViewById<TextView>(R.id.sessionWhere).text = String.format(
                        getString(R.string.str_session_where),
                        iltSessionModel.iltSessionAddress
                    )
                    findViewById<TextView>(R.id.sessionWhere).show()
                } else {
                    findViewById<TextView>(R.id.sessionWhere).hide()
                }
                if (!iltSessionModel.iltSessionUrl.isNullOrEmpty()) {
                    // The URL is linkified and given a LinkMovementMethod so it can be tapped. The
                    // tap then goes through this class's startActivity override.
                    findViewById<TextView>(R.id.sessionURL).text =
                        Utility.linkifyHtml(
                            String.format(
                                getString(R.string.str_url),
                                iltSessionModel.iltSessionUrl
                            ), 15
                        )
                    findViewById<TextView>(R.id.sessionURL).movementMethod =
                        LinkMovementMethod.getInstance()
                    findViewById<TextView>(R.id.sessionURL).show()
                } else {
                    findViewById<TextView>(R.id.sessionURL).hide()
                }
                // Only the first instructor in the list is named.
                val instructorsList = iltSessionModel.iltSessionByUserModel
                if (!instructorsList.isNullOrEmpty()) {
                    findViewById<TextView>(R.id.sessionBy).text =
                        String.format(
                            getString(R.string.str_by),
                            instructorsList[0].name
                        )
                    findViewById<TextView>(R.id.sessionBy).show()
                } else {
                    findViewById<TextView>(R.id.sessionBy).hide()
                }
                // The details link appears only when the session has a description; tapping it
                // shows that description in a dialog.
                if (!iltSessionModel.iltSessionDesc.isNullOrEmpty()) {
                    MAThemeUtil.setTextViewThemeColor(findViewById<TextView>(R.id.sessionDetails))
                    findViewById<TextView>(R.id.sessionDetails).show()
                    findViewById<TextView>(R.id.sessionDetails).setOnClickListener(
                        LearnsViewClickListener(
                            this,
                            iltSessionModel, 0
                        )
                    )
                } else {
                    findViewById<TextView>(R.id.sessionDetails).hide()
                }
            } else {
                findViewById<RelativeLayout>(R.id.sessionLabelLayout).hide()
                findViewById<CardView>(R.id.enrolledSessionLayout).hide()
            }
        }
    }

    /**
     * Declared lateinit. currentFragment checks isInitialized before reading it, and
     * setupViewPager replaces it with a new adapter each time it runs.
     */
    private lateinit var adapterPager: ViewPagerAdapter
    /**
     * The action button's tag tells which header button updateHeaderBar installed. main_menu_logo
     * opens the watch/share popup; any other tag is the pin button, which flips isPinned before
     * sending the pin request. Clicks on other views go to the superclass.
     */
    override fun onClick(v: View?) {
        val id = v!!.id
        if (id == R.id.image_action_btn) {
            if (v.tag == R.drawable.main_menu_logo) {
                val listTitle = ArrayList<Int>()
                // With no model yet, the popup offers only Share.
                courseModel?.let { model ->
                    listTitle.add(if (model.isPinned) R.string.str_dm_unwatch_it else R.string.str_watch)
                }
                listTitle.add(R.string.str_share)
                moreOptionsPopup = UiUtility.showMoreOptionsAsPopup(KUtility.toIntArray(listTitle), instance.get(), AdapterView.OnItemClickListener { parent: AdapterView<*>?, view: View, position: Int, id: Long -> this@CourseDetailsActivity.onMoreOptionItemClicked(parent, view, position, id) }, getString(R.string.str_mark_everything_as_read))
                // Anchored at the top end, offset by the arrow padding horizontally and by half
                // the header height plus the arrow padding vertically.
                moreOptionsPopup.showAtLocation(findViewById<View>(R.id.image_action_btn), Gravity.END or Gravity.TOP,
                    resources.getDimension(R.dimen.arrow_padding).toInt(), (resources.getDimension(R.dimen.headerbar_height) / 2).toInt()
                            + resources.getDimension(R.dimen.arrow_padding).toInt())
            } else {
                courseModel!!.isPinned = !courseModel!!.isPinned
                RequestUtility.pinUnpinCourse(BaseActivity.baseIntsance.get(), courseModel!!)
            }
        } else
            super.onClick(v)
    }
    /**
     * Order matters here. instance is set before any instance.get(), the layout before any
     * findViewById, headerBar before updateHeaderBar, and the pager before setupContent, which
     * reads currentFragment.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = WeakReference(this)
        // With fromCustomLanding, the layout is installed through setMenuDrawer instead of
        // setContentView.
        if (fromCustomLanding)
        // Set view
            setMenuDrawer(R.layout.activity_course_details)
        else
            setContentView(R.layout.activity_course_details)
        val intent = intent
        courseId = intent.getStringExtra("courseId")
        courseName = intent.getStringExtra("courseName")
        fromLink = intent.getBooleanExtra("IS_FROM_LINK", false)
        changeTab = intent.getBooleanExtra("isChangeTab", false)
        fromCertificate = intent.getBooleanExtra("from_certificate", false)
        UiUtility.dpToPx(instance.get(), -30f)
        UiUtility.dpToPx(instance.get(), -50f)
        UiUtility.dpToPx(instance.get(), -70f)
        // May be null when the course is not cached yet. The null checks below and
        // learnModelNullEmpty cover that case.
        courseModel = Cache.learnMasterMap.get(courseId)
        headerBar = MAToolBar(instance.get(), findViewById<View>(R.id.toolbar) as Toolbar)
        findViewById<AppBarLayout>(R.id.appBar).setExpanded(true)
        updateHeaderBar()
        MAThemeUtil.setProgressBarColor(findViewById(R.id.progress_loader))
        // Places the swipe spinner between 150 and 180 pixels from the top, without scaling.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setProgressViewOffset(false, 150, 180)
        UiUtility.setSwipeRefreshLayoutColor(findViewById(R.id.swipeRefreshLayout), instance.get())
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener { onSwipeRefresh() }
        findViewById<AppBarLayout>(R.id.appBar).addOnOffsetChangedListener(instance.get())

        // Office locations for the session filter are requested only while the cached list is
        // empty. The 670 reply then inserts the "all" and webinar entries.
        if (courseModel != null && courseModel!!.deliveryMode != null
            && (courseModel!!.deliveryMode != "lms_online_learning")) {
            if(Cache.sessionOfficeLocationModelArrayList.isEmpty())
            RequestUtility.getSessionOfficeLocations(instance.get())
        }

        MAThemeUtil.setProgressBarColor(findViewById(R.id.progressBar))
        updateGovernanceIcon()
        // Set up the ViewPager with the sections adapter.
        setupViewPager()

        // A cached course with a start URL, opened normally, is rendered at once and refreshed
        // with a lite request. If it is flagged for a certificate refresh, a full request runs
        // instead and the flag is cleared. Links, tab changes and missing or incomplete models
        // always wait for a full request.
        if (courseModel != null && courseModel!!.startCourseUrl.isNotEmpty() && !fromLink && !changeTab) {
            if (courseModel!!.isCertificateAttachRefresh) {
                sendRequest(false)
                courseModel!!.isCertificateAttachRefresh = false
            } else {
                setupContent()
                refreshLite = true
                curriculumRefreshLite = true
                sendRequest(true)
            }

        } else {
            if (courseModel == null)
                learnModelNullEmpty = true
            sendRequest(false)
        }

        // Instructor-led courses opened with isChangeTab show the content tab right away.
        if (changeTab && courseModel?.deliveryMode == "lms_instructor_led_training") {
            selectContentTab()
        }
    }
    /**
     * Index 1 must exist, which requires setupViewPager to have seen a cached non-SCORM course. On
     * this tab the start button shows for learners of curricula at stage 2 or -1, and for learners
     * of non-curriculum online or mode-less courses; every other case hides it.
     */
    fun selectContentTab() {
        findViewById<TextView>(R.id.select_content_btn).background = ContextCompat.getDrawable(baseContext, R.drawable.select_channel_tab_bg_selected)
        findViewById<TextView>(R.id.select_content_btn).setTextColor(Color.WHITE)
        val backgroundTwo = findViewById<TextView>(R.id.select_content_btn).background as LayerDrawable
        val drawable = backgroundTwo.findDrawableByLayerId(R.id.layer1)
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.home_text_color), PorterDuff.Mode.SRC_IN)
        val drawableTwo = backgroundTwo.findDrawableByLayerId(R.id.layer2)
        drawableTwo.setColorFilter(ContextCompat.getColor(this, R.color.home_text_color), PorterDuff.Mode.SRC_IN)

        findViewById<TextView>(R.id.select_info_btn).background = ContextCompat.getDrawable(baseContext, R.drawable.select_category_tab_bg_unselected)
        MAThemeUtil.setTextViewThemeColor(findViewById(R.id.select_info_btn))
        val backgroundOne = findViewById<TextView>(R.id.select_info_btn).background as LayerDrawable
        val drawableOne = backgroundOne.findDrawableByLayerId(R.id.layer1)
        drawableOne.setColorFilter(ContextCompat.getColor(this, R.color.theme_color), PorterDuff.Mode.SRC_IN)
        val drawableTwoZ = backgroundOne.findDrawableByLayerId(R.id.layer2)
        drawableTwoZ.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_IN)
        findViewById<NonSwipeableViewPager>(R.id.viewpager).currentItem = 1
        if (!courseModel!!.isInstructor && courseModel!!.isCurriculum && courseModel!!.stage == 2) {
            findViewById<AppCompatButton>(R.id.startCourseBtn).show()
        } else if (!courseModel!!.isInstructor && courseModel!!.isCurriculum && courseModel!!.stage == -1) {
            findViewById<AppCompatButton>(R.id.startCourseBtn).show()
        } else if (!courseModel!!.isInstructor && !courseModel!!.isCurriculum && courseModel!!.deliveryMode.isEmpty()) {
            findViewById<AppCompatButton>(R.id.startCourseBtn).show()
        } else if (!courseModel!!.isInstructor && !courseModel!!.isCurriculum && courseModel!!.deliveryMode.isNotEmpty() && courseModel!!.deliveryMode == "lms_online_learning") {
            findViewById<AppCompatButton>(R.id.startCourseBtn).show()
        } else
            findViewById<AppCompatButton>(R.id.startCourseBtn).hide()
    }
    /**
     * Uses iltSessionModel with !!, so enrolledSession must have stored the chosen session before
     * the dialog is confirmed.
     */
    private fun enrollSession() {
        RequestUtility.enrollUnerollSession(instance.get(), courseId, iltSessionModel!!.iltSessionId, true)
    }
    /**
     * The inverse of selectContentTab. It restyles both buttons, moves to tab 0 and, for
     * curricula, shows the start button; refreshCourseDetails decides the button's text.
     */
    private fun selectInfoTab() {
        findViewById<TextView>(R.id.select_info_btn).background = ContextCompat.getDrawable(findViewById<TextView>(R.id.select_info_btn).context, R.drawable.team_selector_bg_selected)
        findViewById<TextView>(R.id.select_info_btn).setTextColor(Color.WHITE)
        val background = findViewById<TextView>(R.id.select_info_btn).background as LayerDrawable
        val drawable = background.findDrawableByLayerId(R.id.layer1)
        drawable.setColorFilter(ContextCompat.getColor(findViewById<TextView>(R.id.select_info_btn).context, R.color.theme_color), PorterDuff.Mode.SRC_IN)
        val drawableOne = background.findDrawableByLayerId(R.id.layer2)
        drawableOne.setColorFilter(ContextCompat.getColor(findViewById<TextView>(R.id.select_info_btn).context, R.color.theme_color), PorterDuff.Mode.SRC_IN)

        findViewById<TextView>(R.id.select_content_btn).background = ContextCompat.getDrawable(findViewById<TextView>(R.id.select_content_btn).context, R.drawable.select_channel_tab_bg_unselected)
        findViewById<TextView>(R.id.select_content_btn).setTextColor(ContextCompat.getColor(findViewById<TextView>(R.id.select_content_btn).context, R.color.theme_color))
        val backgroundOne = findViewById<TextView>(R.id.select_content_btn).background as LayerDrawable
        val drawableTwo = backgroundOne.findDrawableByLayerId(R.id.layer1)
        drawableTwo.setColorFilter(ContextCompat.getColor(findViewById<TextView>(R.id.select_content_btn).context, R.color.home_text_color), PorterDuff.Mode.SRC_IN)
        val drawableThree = backgroundOne.findDrawableByLayerId(R.id.layer2)
        drawableThree.setColorFilter(ContextCompat.getColor(findViewById<TextView>(R.id.select_content_btn).context, R.color.white), PorterDuff.Mode.SRC_IN)

        findViewById<NonSwipeableViewPager>(R.id.viewpager).currentItem = 0

        if (courseModel!!.isCurriculum)
            findViewById<AppCompatButton>(R.id.startCourseBtn).show()
    }
    /**
     * For curricula the parameter is the child course: its id, name and start URL go into the
     * intent with mainCurriculumCourseId. Learners start it for result 3030, and instructors start
     * it without a result. For other courses the parameter is ignored in favour of courseModel.
     * Learners get the go-to URL at stage 1 and the start URL otherwise, for result 1010;
     * instructors get the learner URL without a result.
     */
    private fun openCourseWebView(courseModelAccess: LearnModel) {
        val intent = Intent(instance.get(), LearnDetailsWebView::class.java)
        isActivityPerformed = true
        if (courseModel!!.isCurriculum) {
            intent.putExtra("courseId", courseModelAccess.id)
            intent.putExtra("headertitle", courseModelAccess.name)
            intent.putExtra("courseUrl", courseModelAccess.startCourseUrl)
            intent.putExtra("mainCurriculumCourseId", courseModel!!.id)
            if (!courseModelAccess.isInstructor) {
                startActivityForResult(intent, 3030)
                return
            }
        } else {
            intent.putExtra("courseId", courseModel!!.id)
            intent.putExtra("headertitle", courseModel!!.name)
            if (!courseModel!!.isInstructor) {
                intent.putExtra("courseUrl", if (courseModel!!.stage == 1) courseModel!!.gotoCourseUrl else courseModel!!.startCourseUrl)
                startActivityForResult(intent, 1010)
                return
            } else
                intent.putExtra("courseUrl", courseModel!!.learnerCourseUrl)
        }
        startActivity(intent)
    }
    /**
     * cacheModified hides the inline spinner the callers showed as soon as any reply arrives.
     */
    private fun loadPrerequisites(courseId: String?) {
        RequestUtility.getCoursePreRequisiteList(instance.get(), courseId)
    }
    /**
     * Each fragment gets courseId as its only argument. The info tab is always added. The content
     * tab is added only when a non-SCORM model is cached: curriculum content for curricula,
     * chapters for lms_online_learning, and ILTCourseFragment for every other mode, including an
     * empty one.
     */
    private fun setupViewPager() {
        val args = Bundle()
        args.putString("courseId", courseId)

        adapterPager = ViewPagerAdapter(supportFragmentManager)
        val infoFragment: Fragment = CourseInfoFragment()
        infoFragment.arguments = args
        adapterPager.addFragment(infoFragment, getString(R.string.info_str))
        if (courseModel != null && courseModel!!.courseType != "scorm") {
            if (courseModel!!.isCurriculum) {
                val contentFragment: Fragment = CurriculumContentFragment()
                contentFragment.arguments = args
                adapterPager.addFragment(contentFragment, String.format(getString(R.string.str_curriculum_content), ConfigurationCache.lmsCurriculumLabel))
            } else if (courseModel!!.deliveryMode.isNotEmpty() && courseModel!!.deliveryMode == "lms_online_learning") {
                val contentFragment: Fragment = CourseContentFragment()
                contentFragment.arguments = args
                adapterPager.addFragment(contentFragment, ConfigurationCache.lmsChapterLabelPlural)
            } else {
                val contentFragment: Fragment = ILTCourseFragment()
                contentFragment.arguments = args
                adapterPager.addFragment(contentFragment, ConfigurationCache.lmsSessionLabelSingular)
            }
        }

        findViewById<NonSwipeableViewPager>(R.id.viewpager).adapter = adapterPager
    }
    private var isFragmentSwap = false

    /**
     * which picks both the body and the buttons. 4 and 5 linkify the message and show only OK; 1
     * to 3 show yes and no; any other value gives plain text and no button labels. The positive
     * click is handled with which. The title and body are resized after showThemeAlertDialog, and
     * the safe calls skip a view that is not found.
     */
    private fun showMessageDialog(title: String, myMsg: String, which: Int) {
        val builder = AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
        builder.setTitle(title)
        builder.setMessage(
            when (which) {
                4 -> {
                    Utility.linkifyHtml(myMsg, Linkify.ALL)
                }
                5 -> {
                    Utility.linkifyHtml(myMsg, Linkify.ALL)
                }
                else -> {
                    myMsg
                }
            }
        )
        var yes: String? = null
        var no: String? = null
        when (which) {
            1, 2, 3 -> {
                yes = getString(R.string.str_yes_sure)
                no = getString(R.string.no_thanks)
            }
            4, 5
            -> {
                yes = getString(R.string.ok)
            }
        }
        builder.setPositiveButton(yes, DialogClickHandler(which, this, 1))
        builder.setNegativeButton(no, CourseDetailsDismissListener)
        val alertDialog = builder.create()
        UiUtility.showThemeAlertDialog(alertDialog, instance.get() as Context, title)
        val titletext = alertDialog.findViewById<TextView>(
            resources.getIdentifier(
                "alertTitle",
                "id",
                "android"
            )
        )
        titletext?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        val bodytext = alertDialog.findViewById<TextView>(android.R.id.message)
        bodytext?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        bodytext?.movementMethod = LinkMovementMethod.getInstance()
        bodytext?.setLinksClickable(true)
    }
    /**
     * The icon is shown and colored by governance status when KUtility reports governance or
     * archiving enabled for this course. It is hidden otherwise, including before any model
     * exists.
     */
    private fun updateGovernanceIcon() {
        if (courseModel != null && KUtility.isGovernanceOrArchivedEnabled(
                instance.get()!!,
                courseModel?.governanceModel,
                courseModel!!.govEnabled,
                false
            )
        ) {
            findViewById<TextAwesome>(R.id.govIcon).apply {
                show()
                KUtility.setGovernanceIconColor(
                    instance.get()!!,
                    this,
                    courseModel!!.governanceModel!!.govStatus
                )
            }
            findViewById<TextAwesome>(R.id.govIcon).setOnClickListener(
                ViewClickRouter(
                    this,
                    9
                )
            )
        } else {
            findViewById<TextAwesome>(R.id.govIcon).apply {
                hide()
            }
        }
    }
    /**
     * Neither back nor a tap outside cancels this dialog. The list comes from the curriculum child
     * when one was opened, otherwise from the course. The subtitle names the curriculum only for a
     * curriculum's own prerequisites.
     */
    private fun showPreRequisiteDialog() {
        val builder = AlertDialog.Builder(this)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.course_prerequest_dialog_layout, null)
        builder.setView(dialogView)
        val dialog = builder.create()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialogView.findViewById<EmptyRecyclerView>(R.id.rvCourseList).layoutManager =
            LinearLayoutManager(this)

        dialogView.findViewById<TextView>(R.id.preHeaderName).text =
            String.format(
                getString(R.string.str_pre_requisite_title),
                ConfigurationCache.lmsCourseLabelSingular.lowercase(Locale.getDefault())
            )

        dialogView.findViewById<TextView>(R.id.preHeaderDescription).text =
            if (courseModel!!.isCurriculum && curriculumCourseModel == null) {
                String.format(
                    getString(R.string.str_pre_requisite_subtitle),
                    ConfigurationCache.lmsCurriculumLabel.lowercase(Locale.getDefault()),
                    ConfigurationCache.lmsCourseLabelPlural.lowercase(Locale.getDefault())
                )
            } else {
                String.format(
                    getString(R.string.str_pre_requisite_subtitle),
                    ConfigurationCache.lmsCourseLabelSingular.lowercase(Locale.getDefault()),
                    ConfigurationCache.lmsCourseLabelPlural.lowercase(Locale.getDefault())
                )
            }
        dialogView.findViewById<EmptyRecyclerView>(R.id.rvCourseList).adapter =
            if (curriculumCourseModel != null) CoursePreRequisiteAdapter(
                this,
                curriculumCourseModel!!.preRequisiteList
            ) else CoursePreRequisiteAdapter(
                this,
                courseModel!!.preRequisiteList
            )

        dialogView.findViewById<Button>(R.id.okBtn)
            .setOnClickListener(ActionClickListener(dialog, 2))

        dialog.show()

    }
    /**
     * Method used to perform rating action for course.
     * @param courseId as String
     * @param isCourseDone as Boolean
     */

    private fun openRatingForCourse(courseId: String?, isCourseDone:Boolean) {
        // Always sends ratingDone false and starts without a result code, so its return triggers
        // no refresh, unlike openRatingActivity with forResult.
        val ratingIntent = Intent(instance.get(), RatingActivity::class.java)
        ratingIntent.putExtra("courseId",courseId)
        ratingIntent.putExtra("ratingDone", false)
        ratingIntent.putExtra("isCourseDone", isCourseDone)
        isActivityPerformed = true
        startActivity(ratingIntent)
    }
    /**
     * Also passes the curriculum child's id when one is open. With forResult, a 4040 result of 1
     * triggers a lite refresh in onActivityResult.
     */
    private fun openRatingActivity(ratingDone: Boolean, isCourseDone:Boolean, forResult: Boolean) {
        val ratingIntent = Intent(instance.get(), RatingActivity::class.java)
        ratingIntent.putExtra("courseId", courseId)
        ratingIntent.putExtra("ratingDone", ratingDone)
        ratingIntent.putExtra("isCourseDone", isCourseDone)
        if (curriculumCourseModel != null) {
            ratingIntent.putExtra("mainCurriculumCourseId", curriculumCourseModel!!.id)
        }
        isActivityPerformed = true
        if (forResult) {
            startActivityForResult(ratingIntent, 4040)
        } else startActivity(ratingIntent)
    }
    /**
     * Back key, toolbar home, navigation and several buttons close the screen through here, so
     * isActivityPerformed is set before finish.
     */
    private fun handleBack() {
        isActivityPerformed = true
        finish()
    }
    /**
     * Clears the existing actions first so repeated calls do not stack buttons. Non-curriculum
     * online or mode-less courses, and the no-model case, get the overflow menu. Curricula and ILT
     * courses get a pin button, rotated 45 degrees in the theme color when pinned and upright in
     * the title color when not; onClick tells the two apart by their tags.
     */
    private fun updateHeaderBar() {
        headerBar.removeAllActionViews()
        if (courseModel != null) {
            if (!courseModel!!.isCurriculum && (courseModel!!.deliveryMode.isEmpty() || courseModel!!.deliveryMode == "lms_online_learning")) {
                headerBar.setTextAwesomeButtonAction(
                    R.drawable.main_menu_logo,
                    R.string.far_fa_ellipsis_v,
                    (instance.get() as View.OnClickListener)
                )
            } else {
                if (courseModel!!.isPinned) {
                    headerBar.setTextAwesomeButtonAction(
                        R.drawable.pin_it,
                        R.string.far_fa_thumbtack,
                        (instance.get() as View.OnClickListener)
                    )
                    headerBar.getActionBtnTextByTag(R.drawable.pin_it).rotation = 45f
                    headerBar.getActionBtnTextByTag(R.drawable.pin_it).setTextColor(
                        ContextCompat.getColor(
                            instance.get()!!, R.color.theme_color
                        )
                    )
                } else {
                    headerBar.setTextAwesomeButtonAction(
                        R.drawable.pin_it,
                        R.string.far_fa_thumbtack,
                        (instance.get() as View.OnClickListener)
                    )
                    headerBar.getActionBtnTextByTag(R.drawable.pin_it).rotation = 0f
                    headerBar.getActionBtnTextByTag(R.drawable.pin_it).setTextColor(
                        ContextCompat.getColor(
                            instance.get()!!, R.color.header_bar_title_txt_color
                        )
                    )
                }
            }

        } else {
            headerBar.setTextAwesomeButtonAction(
                R.drawable.main_menu_logo,
                R.string.far_fa_ellipsis_v,
                (instance.get() as View.OnClickListener)
            )
        }
    }
    /**
     * Request 606 is turned into a success message for handleUI; other types go to the superclass.
     * onResume registers this screen as the listener.
     */
    override fun UIStale(requestType: Int) {
        when (requestType) {
            606 -> {
                mHandler.sendMessage(
                    mHandler.obtainMessage(
                        1,
                        requestType,
                        3
                    )
                )
            }
            else -> {
                super.UIStale(requestType)
            }
        }
    }
    /**
     * The superclass sees each reply first and may consume it. The inline spinner is hidden on
     * every reply. Listed request types become messages with arg2 4 for errors or 3 for success;
     * unlisted types go to the superclass again.
     */
    override fun cacheModified(mTransaction: MTransaction?): MResponse {
        Log.d("CourseDetailsActivity", "cacheModified() : BEGIN")
        val mResponse = super.cacheModified(mTransaction)
        if (this.findViewById<LinearLayout>(R.id.llProgressBar) != null) {
            findViewById<LinearLayout>(R.id.llProgressBar)?.hide()
        }
        if (mResponse.isHandled) {
            Log.d("CourseDetailsActivity", "cacheModified() : END")
            return mResponse
        }

        if (mResponse.isError) {
            when (mTransaction?.requestType) {

                // Errors of these types carry the error string into handleUI. For 604, the
                // "Question" progress dialog is also dismissed first.
                600,
                624,

                621,
                602,
                659,
                660,
                661,
                668,
                670,
                671,
                672 -> {
                    mHandler.sendMessage(
                        mHandler.obtainMessage(
                            1,
                            mTransaction.requestType,
                            4,
                            mResponse.errorString
                        )
                    )
                }
                604 -> {
                    ProgressDialogHandler.dismiss(instance.get(), "Question")
                    mHandler.sendMessage(
                        mHandler.obtainMessage(
                            1,
                            mTransaction.requestType,
                            4,
                            mResponse.errorString
                        )
                    )
                }
                else -> {
                    super.cacheModified(mTransaction)
                }
            }
        } else {
            when (mTransaction?.requestType) {

                604 -> {
                    ProgressDialogHandler.dismiss(instance.get(), "Question")
                    // A reply containing a question puts it at the front of the cached course's
                    // questions and sets totalQuestions from the list size, then posts success
                    // with the reply's message. Cache.tempCourseQuestionList is emptied here.
                    if (mTransaction.mResponse.response != null && mTransaction.mResponse.response["question"] != null) {
                        val message =
                            mTransaction.mResponse.response["message"]
                        Cache.tempCourseQuestionList.clear()
                        val tempModel: LearnModel? =
                            Cache.learnMasterMap[courseId]

                        tempModel?.questions?.let {
                            tempModel.questions.add(
                                0,
                                mTransaction.mResponse.response["question"] as CourseQuestionsModel
                            )
                        }
                        if (tempModel != null) {
                            tempModel.totalQuestions = tempModel.questions!!.size
                        }
                        mHandler.sendMessage(
                            mHandler.obtainMessage(
                                1,
                                mTransaction.requestType,
                                3,
                                message
                            )
                        )
                    } else {
                        // Without a question in the reply, the count is recomputed and the views
                        // are refreshed here instead of through handleUI.
                        val tempModel: LearnModel? =
                            Cache.learnMasterMap[courseId]

                        if (tempModel != null) {
                            tempModel.totalQuestions = tempModel.questions.size
                            refreshCourseDetails()
                        }

                    }
                }
                600,
                624 -> {
                    // A missing success key counts as success; only a present value other than
                    // true fails. Example: {"success": false, "message": "m"} posts arg2 4 with
                    // "m", while {} posts 3 with no message.
                    val isFailed = mResponse.response["success"] != null && mResponse.response["success"] != true
                    val message = if (isFailed) {
                        mTransaction.mResponse.response["message"]
                    } else null
                    mHandler.sendMessage(
                        mHandler.obtainMessage(
                            1,
                            mTransaction.requestType,
                            if (isFailed) 4 else 3,
                            message
                        )
                    )
                }
                621,
                602,
                659,
                660 -> {
                    // Here any present success key, whatever its value, posts arg2 4, and its
                    // absence posts 3. handleUI's 621 branch takes the prerequisite-dialog path
                    // only for 3. A null response posts nothing.
                    if (mTransaction.mResponse.response != null) {
                        val message = mTransaction.mResponse.response["message"]
                        if (mTransaction.mResponse.response["success"] != null) {
                            mHandler.sendMessage(
                                mHandler.obtainMessage(
                                    1,
                                    mTransaction.requestType,
                                    4,
                                    message
                                )
                            )
                        } else {
                            mHandler.sendMessage(
                                mHandler.obtainMessage(
                                    1,
                                    mTransaction.requestType,
                                    3,
                                    message
                                )
                            )
                        }
                    }
                }
                661, 668,
                670, 671,
                672 -> {
                    // These types post success without a message.
                    mHandler.sendMessage(
                        mHandler.obtainMessage(
                            1,
                            mTransaction.requestType,
                            3
                        )
                    )
                }
                else -> {

                    super.cacheModified(mTransaction)
                }
            }
        }
        Log.d("CourseDetailsActivity", "cacheModified() : END")
        return mResponse
    }

    private var isRatingUpdated = false
    // Set once the course data has been updated on the server
    private var isCourseUpdated = false
    var selectedLocationString: String? = null
    var selectedTimeString: String? = null
    /**
     * The dialog text and which value depend on the case. 1 switches from the current session, 3
     * is a first enrollment, 4 is an OK-only error when unenrolling from a completed course, and 2
     * confirms an unenroll. switchSession is cleared as soon as the switch dialog is built. The
     * tapped session is stored last, and the confirmed action then acts on it. learnModel must be
     * loaded for the switch, error and unenroll cases.
     */
    override fun enrolledSession(model: ILTSessionModel, isEnroll: Boolean) {

        when {
            isEnroll -> {
                if (switchSession) {

                    switchSession = false

                    showMessageDialog(
                        String.format(
                            resources.getString(R.string.str_confirm_enrollment),
                            ConfigurationCache.lmsSessionLabelSingular
                        ),
                        String.format(
                            getString(R.string.str_switch_enrollment_alert_message),
                            ConfigurationCache.lmsSessionLabelSingular
                                .lowercase(Locale.getDefault()),
                            learnModel!!.iltSessionModel.iltSessionTitle,
                            ConfigurationCache.lmsSessionLabelSingular
                                .lowercase(Locale.getDefault()),
                            ConfigurationCache.lmsSessionLabelSingular
                                .lowercase(Locale.getDefault()),
                            ConfigurationCache.lmsSessionLabelSingular
                                .lowercase(Locale.getDefault()), model.iltSessionTitle
                        ), 1
                    )

                } else {
                    showMessageDialog(
                        String.format(
                            resources.getString(R.string.str_confirm_enrollment),
                            ConfigurationCache.lmsSessionLabelSingular
                        ),
                        String.format(
                            getString(R.string.str_new_enrollment_alert_message),
                            ConfigurationCache.lmsSessionLabelSingular
                                .lowercase(Locale.getDefault()), model.iltSessionTitle
                        ), 3
                    )

                }

            }
            learnModel!!.isCourseComplete -> {
                showMessageDialog(
                    getString(R.string.str_enrollment_error),
                    String.format(
                        getString(R.string.str_enroll_error_msg),
                        ConfigurationCache.lmsSessionLabelSingular
                            .lowercase(Locale.getDefault()),
                        ConfigurationCache.lmsSessionLabelSingular
                            .lowercase(Locale.getDefault()),
                        model.iltSessionTitle, ConfigurationCache.lmsSessionLabelSingular
                            .lowercase(Locale.getDefault())
                    ), 4
                )
            }
            else -> {
                showMessageDialog(
                    resources.getString(R.string.str_confirm_unenrollment),
                    String.format(
                        getString(R.string.str_cancel_enrollment_alert_message),
                        ConfigurationCache.lmsSessionLabelSingular, model.iltSessionTitle
                    ), 2
                )
            }
        }
        iltSessionModel = model

    }
    // The response reloads learnModel; the screen's handlers read courseModel, so both follow it.
    private fun validateLearnModel() {
        if (learnModel != null) courseModel = learnModel
    }
    // Switching sessions starts from a clean choice in the session list.
    private fun resetSessionState() {
        iltSessionModel = null
        selectContentTab()
    }
    /**
     * Setters for flags set from outside this class. fromReviewActivity is consumed by the next
     * 624 reply, and toolbarExpanded by onResume.
     */
    fun setFromReviewActivity(value: Boolean) {
        fromReviewActivity = value
    }
    fun setToolbarExpanded(value: Boolean) {
        toolbarExpanded = value
    }
    /**
     * Views of private flags, which are written inside this class and through the two setters
     * above; CourseInfoFragment also clears isFromActivityResult.
     */
    var isFromActivityResult: Boolean
        get() = fromActivityResult
        set(value) { fromActivityResult = value }
    val isFromReviewActivity: Boolean
        get() = fromReviewActivity
    val isToolbarExpanded: Boolean
        get() = toolbarExpanded
    val isRefreshLite: Boolean
        get() = refreshLite
    val isCurriculumRefreshLite: Boolean
        get() = curriculumRefreshLite
    val isSwitchSession: Boolean
        get() = switchSession
    val isLearnModelNullEmpty: Boolean
        get() = learnModelNullEmpty
    val isFromLink: Boolean
        get() = fromLink
    val isChangeTab: Boolean
        get() = changeTab
    /**
     * Loaded from the cache by handleUI on each 600 or 624 reply and null until the first one.
     * Many handlers dereference it with !!, so they assume a course reply has already arrived.
     */
    var learnModel: LearnModel? = null
        private set
    /**
     * Messages have what 1, the request type in arg1, and arg2 3 for success or 4 for error, as
     * cacheModified and UIStale post them. Anything else goes to the superclass.
     */
    override fun handleUI(message: Message?) {

        Log.d("CourseDetailsActivity", "handleUI() : BEGIN")

        when {
            message != null -> when (message.what) {
                1 -> when (message.arg1) {
                    600, 624 -> {
                        // An error with a message shows a toast and closes the screen. An error
                        // without a message falls through and reloads like a success.
                        if (message.arg2 == 4 && message.obj != null && message.obj.toString().isNotEmpty()) {
                            MAToast.makeText(this, message.obj.toString(), Toast.LENGTH_LONG)
                            handleBack()
                        } else {
                            // A 624 reply outside a lite refresh sets isRatingUpdated, unless the
                            // refresh came from a deleted review; both flags are then reset.
                            if (message.arg1 == 624 && !refreshLite) {
                                isRatingUpdated = !fromReviewActivity
                                fromReviewActivity = false
                                refreshLite = false
                            }
                            learnModel = Cache.learnMasterMap[courseId]
                            validateLearnModel()
                            headerBar.hideProgressLoaderInUI()
                            // When the cache still has no course, a linked screen closes; an
                            // ordinary screen keeps its current views.
                            if (learnModel != null) {
                                setupContent()
                            } else if (fromLink) {
                                isActivityPerformed = true
                                finish()
                            }
                        }
                    }

                    // On success, the ask-question field is cleared only when the info tab is
                    // showing. Any message is shown as a toast either way.
                    604 -> {
                        if (message.arg2 == 3) {
                            val currentFragment = currentFragment
                            if (currentFragment is CourseInfoFragment) {
                                currentFragment.clearAskQ()
                                refreshCourseDetails()
                            }
                        }
                        if (message.obj != null && message.obj.toString().isNotEmpty()) {
                            MAToast.makeText(this, message.obj.toString(), Toast.LENGTH_SHORT)
                        }
                    }

                    // After a successful update, a stage 1 course gets a lite refresh.
                    606 -> {
                        if (message.arg2 == 3) {
                            isCourseUpdated = true
                            if (learnModel!!.stage == 1)
                                sendRequest(true)
                        }
                        if (message.obj != null && message.obj.toString().isNotEmpty()) {
                            MAToast.makeText(this, message.obj.toString(), Toast.LENGTH_SHORT)
                        }
                    }

                    // On success, the prerequisite dialog shows if the child course, or the course
                    // when no child is open, still lists prerequisites; otherwise the flag is
                    // dropped and the course opens. On any other result the prerequisites are
                    // cleared and the flow goes on. A standalone course or curriculum child opens
                    // the player; a curriculum itself is started and the screen closes.
                    621 -> {
                        if (message.arg2 == 3) {
                            if (curriculumCourseModel != null) {
                                if (curriculumCourseModel!!.isPreRequisite && curriculumCourseModel!!.preRequisiteList.size > 0) {
                                    showPreRequisiteDialog()
                                    Log.d("CourseDetailsActivity", "handleUI() : END")
                                    return
                                }
                                curriculumCourseModel!!.isPreRequisite = false
                                openCourseWebView(curriculumCourseModel!!)
                            } else {
                                if (learnModel!!.isPreRequisite && learnModel!!.preRequisiteList.size > 0) {
                                    showPreRequisiteDialog()
                                    Log.d("CourseDetailsActivity", "handleUI() : END")
                                    return
                                }
                                learnModel!!.isPreRequisite = false
                                openCourseWebView(learnModel!!)
                            }
                        } else if (!learnModel!!.isCurriculum) {
                            learnModel!!.isPreRequisite = false
                            learnModel!!.preRequisiteList.clear()
                            openCourseWebView(learnModel!!)
                        } else if (curriculumCourseModel == null) {
                            learnModel!!.isPreRequisite = false
                            learnModel!!.preRequisiteList.clear()
                            RequestUtility.startCurriculumCourse(
                                instance.get() as ICacheModifiedListener?,
                                learnModel!!.id
                            )
                            handleBack()
                        } else {
                            curriculumCourseModel!!.isPreRequisite = false
                            curriculumCourseModel!!.preRequisiteList.clear()
                            openCourseWebView(curriculumCourseModel!!)
                        }
                    }

                    602 -> {
                        updateHeaderBar()
                    }

                    // Stops the swipe spinner and refreshes only when the curriculum tab is
                    // showing. For 660, a curriculum that is now stage 1, unrated, with reviews on
                    // and Cache.isCurriculumRatingShown set, opens rating for result 4040.
                    659, 660 -> {
                        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                        val currentFragment = currentFragment
                        if (currentFragment != null && currentFragment is CurriculumContentFragment) {
                            currentFragment.setListData(true)
                            refreshCourseDetails()
                        }

                        if (message.arg1 == 660) {
                            if (learnModel!!.isCurriculum && learnModel!!.stage == 1
                                && !learnModel!!.isRated && ConfigurationCache.isLMSReviewRatingShown && Cache.isCurriculumRatingShown
                            ) {
                                openRatingActivity(false, true, true)
                            }
                        }
                    }

                    // Shows a toast only for errors with a message, and refreshes the curriculum
                    // list only when that tab is showing.
                    661 -> {
                        if (message.arg2 == 4) {
                            val obj = message.obj
                            if (obj != null) {
                                MAToast.makeText(this, obj.toString(), Toast.LENGTH_SHORT)
                            }
                        }
                        val currentFragment = currentFragment
                        if (currentFragment != null && currentFragment is CurriculumContentFragment) {
                            currentFragment.setListData(true)
                            refreshCourseDetails()
                        }
                    }

                    // Same as 661 but for the ILT tab, and it also stops the swipe spinner.
                    668 -> {
                        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                        if (message.arg2 == 4) {
                            val obj = message.obj
                            if (obj != null) {
                                MAToast.makeText(this, obj.toString(), Toast.LENGTH_SHORT)
                            }
                        }
                        val currentFragment = currentFragment
                        if (currentFragment is ILTCourseFragment) {
                            currentFragment.setListData(true)
                            refreshCourseDetails()
                        }
                    }

                    670 -> {
                        if (message.arg2 == 4 && message.obj != null) {
                            MAToast.makeText(this, message.obj.toString(), Toast.LENGTH_SHORT)
                        }
                        // The two filter entries are inserted at positions 0 and 1 on each 670
                        // reply, including error replies. onCreate requests the locations only
                        // while the cached list is empty.
                        Cache.sessionOfficeLocationModelArrayList.add(
                            0,
                            SessionLocationFilterModel("all_sessions", getString(R.string.all))
                        )
                        Cache.sessionOfficeLocationModelArrayList.add(
                            1,
                            SessionLocationFilterModel("webinars", "Webinars Only")
                        )
                    }

                    // 671 enrolls: every other listed session is unmarked, and the chosen one
                    // becomes the course's session. 672 unenrolls: the chosen session is unmarked,
                    // and the course gets an empty ILTSessionModel. On the info tab, either reply
                    // only unmarks and clears the session. Both paths need iltSessionModel to be
                    // set.
                    671, 672 -> {
                        if (message.arg2 == 4 && message.obj != null) {
                            MAToast.makeText(this, message.obj.toString(), Toast.LENGTH_SHORT)
                        } else {
                            val currentFragment = currentFragment
                            if (currentFragment is ILTCourseFragment) {
                                if (message.arg1 == 671) {
                                    val iltSessionModelList = learnModel!!.iltSessionModelList
                                    if (!iltSessionModelList.isNullOrEmpty()) {
                                        for (session in iltSessionModelList) {
                                            if (session.iltSessionId != iltSessionModel!!.iltSessionId) {
                                                session.isSessionEnrolled = false
                                            }
                                        }
                                    }
                                    iltSessionModel!!.isSessionEnrolled = true
                                    learnModel!!.iltSessionModel = iltSessionModel!!
                                } else {
                                    val iltSessionModelList = learnModel!!.iltSessionModelList
                                    if (!iltSessionModelList.isNullOrEmpty()) {
                                        // indexOf finds the chosen session in the course list
                                        // through the model's equals.
                                        val model: ILTSessionModel =
                                            iltSessionModelList[iltSessionModelList.indexOf(iltSessionModel)]
                                        model.isSessionEnrolled = false
                                    }
                                    iltSessionModel!!.isSessionEnrolled = false
                                    learnModel!!.iltSessionModel = ILTSessionModel()
                                }
                                currentFragment.setListData(true)
                            } else if (currentFragment is CourseInfoFragment) {
                                val iltSessionModelList = learnModel!!.iltSessionModelList
                                if (!iltSessionModelList.isNullOrEmpty()) {
                                    val model: ILTSessionModel =
                                        iltSessionModelList[iltSessionModelList.indexOf(iltSessionModel)]
                                    model.isSessionEnrolled = false
                                }
                                learnModel!!.iltSessionModel = ILTSessionModel()
                            }
                            refreshCourseDetails()
                        }
                    }

                    else -> super.handleUI(message)
                }
                else -> super.handleUI(message)
            }

        }

        Log.d("CourseDetailsActivity", "handleUI() : END")

    }
    /**
     * Null before setupViewPager has run. Otherwise it is the fragment instance the adapter holds
     * for the current page, which may not have a view yet.
     */
    val currentFragment: Fragment?
        get() = if (!this::adapterPager.isInitialized) {
            null
        } else adapterPager.getItem(
            findViewById<NonSwipeableViewPager>(
                R.id.viewpager
            ).currentItem
        )

    /**
     * Results are matched by literal request codes; unknown codes go to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            2020 -> {
                // A deleted review forces a full refresh marked as coming from the review screen,
                // so the next 624 reply does not set isRatingUpdated.
                if (data?.extras?.containsKey("isReviewDeletedFlag") == true) {
                    if (data.extras!!.getBoolean("isReviewDeletedFlag")) {
                        refreshLite = false
                        fromReviewActivity = true
                        sendRequest(true)
                    }
                }
            }
            3030 -> {
                val fragment = currentFragment
                if (fragment != null && fragment is CurriculumContentFragment) {
                    // After a curriculum child closes, the curriculum list is requested again;
                    // isRequestSend is cleared before the new request.
                    fragment.isRequestSend = false
                    fragment.sendRequest(true)
                }
            }
            1010 -> {
                // Example: learnModel at stage 0 with result 0 gives currentStage 0, so a
                // refreshed stage 1 then opens rating. Result 1 sets currentStage to 1, so nothing
                // opens. Curricula are not refreshed here.
                currentStage = if (resultCode != 1 && learnModel != null) {
                    learnModel!!.stage
                } else {
                    1
                }

                if (learnModel != null && !learnModel!!.isCurriculum) {
                    isEnrollInProgress = true
                    sendRequest(true)
                    fromActivityResult = true
                }

            }
            4040 -> {
                // Only result 1 from the rating screen triggers a lite refresh.
                if (resultCode == 1) {
                    refreshLite = true
                    sendRequest(true)
                }
            }
            1000 -> {
                // Session filter results are passed on to the ILT fragment when it is the current
                // tab.
                val fragment = currentFragment
                if (fragment != null && fragment is ILTCourseFragment) {
                    fragment.onActivityResult(requestCode, resultCode, data)
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }

    }
    /**
     * Remembers the child so that prerequisite and rating handling use it. It also sets
     * toolbarExpanded, so onResume collapses the app bar once on return. A prerequisite course
     * needs a network; without one the tap does nothing.
     */
    override fun onCurricullumCourseClicked(model: LearnModel) {
        curriculumCourseModel = model
        toolbarExpanded = true
        if (!model.isPreRequisite) {
            openCourseWebView(model)
        } else {
            if (Utility.isNetworkAvailable(this)) {
                findViewById<LinearLayout>(R.id.llProgressBar).show()
                loadPrerequisites(model.id)
            }
        }
    }
    /**
     * Clears the cached question, review and user lists filled for this course.
     */
    override fun onDestroy() {
        super.onDestroy()
        Cache.tempCourseQuestionList = ArrayList()
        Cache.tempReviewsList = ArrayList()
        Cache.courseOngoingUsersList.clear()
        Cache.courseCompletedUsersList.clear()
    }
    /**
     * The back key is consumed and handled through handleBack.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack()
            true
        } else super.onKeyDown(keyCode, event)
    }
    /**
     * Toolbar home closes the screen; the superclass still receives the item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home ->
                handleBack()
        }
        return super.onOptionsItemSelected(item)
    }
    /**
     * When toolbarExpanded is set, the app bar collapses once and the flag is reset; otherwise the
     * bar expands. registerUIStaleListener makes UIStale calls reach this screen.
     */
    override fun onResume() {
        super.onResume()
        if (!toolbarExpanded) {
            findViewById<AppBarLayout>(R.id.appBar).setExpanded(true, true)
        } else {
            findViewById<AppBarLayout>(R.id.appBar).setExpanded(false, true)
            toolbarExpanded = false
        }
        registerUIStaleListener(instance.get())
    }
    /**
     * Every path expands the app bar and requests details with isLite passed through; only the
     * header loader differs. Example: a full request for a loaded model with a start URL shows the
     * loader unless swiping. A full request for a model without a start URL, or with no model,
     * does not show it. Lite requests show it unless swiping.
     */
    fun sendRequest(isLite: Boolean, onSwipeRefreshLite: Boolean = false) {
        if (learnModel != null) {
            if (!isLite) {
                if (learnModel!!.startCourseUrl.isNotEmpty()) {
                    if(!onSwipeRefreshLite){
                        headerBar.showProgressLoaderInUI()
                    }
                    findViewById<AppBarLayout>(R.id.appBar).setExpanded(true, true)
                    RequestUtility.getCourseDetail(instance.get(), courseId, isLite)
                } else {
                    findViewById<AppBarLayout>(R.id.appBar).setExpanded(true, true)
                    RequestUtility.getCourseDetail(instance.get(), courseId, isLite)
                }
            } else {
                if(!onSwipeRefreshLite){
                    headerBar.showProgressLoaderInUI()
                }
                findViewById<AppBarLayout>(R.id.appBar).setExpanded(true, true)
                RequestUtility.getCourseDetail(instance.get(), courseId, isLite)
            }
        } else {
            // The progress loader is only shown for lite requests when there is no course model yet
            if(isLite && !onSwipeRefreshLite){
                headerBar.showProgressLoaderInUI()
            }
            findViewById<AppBarLayout>(R.id.appBar).setExpanded(true, true)
            RequestUtility.getCourseDetail(instance.get(), courseId, isLite)
        }
    }
    /**
     * Lists prerequisite course names. It keeps the list it was given, which is the model's own
     * prerequisite list.
     */
    class CoursePreRequisiteAdapter(val context: Context, private var courseList: ArrayList<PreRequisiteModel>) : RecyclerView.Adapter<CoursePreRequisiteAdapter.CustomViewHolder>() {

        override fun getItemCount(): Int {
            return courseList.size
        }

        override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
            val preRequisiteModel = courseList[position]
            holder.itemView.findViewById<TextView>(R.id.tvCourseTitle).text = preRequisiteModel.name
            holder.itemView.setOnClickListener(DispatchClickListener(preRequisiteModel, this, 2))
        }

        companion object {
            /**
             * A cached prerequisite opens through KUtility. An uncached one opens this screen
             * again with IS_FROM_LINK, so that screen fetches full details and closes itself if
             * the course still cannot be loaded.
             */
            @JvmStatic
            fun onPreRequisiteClick(preRequisiteModel: PreRequisiteModel, adapter: CoursePreRequisiteAdapter, view: View) {
                val context = adapter.context
                val masterObj = Cache.learnMasterMap[preRequisiteModel.id]
                if (masterObj != null) {
                    KUtility.openCourseDetail(masterObj, context)
                } else {
                    val intent = Intent(context, CourseDetailsActivity::class.java)
                    intent.putExtra("courseId", preRequisiteModel.id)
                    intent.putExtra("courseName", preRequisiteModel.name)
                    intent.putExtra("IS_FROM_LINK", true)
                    if (context is BaseActivity) {
                        context.isActivityPerformed = true
                    }
                    context.startActivity(intent)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
            // Rows are inflated with the parent for layout parameters but not attached, because
            // the RecyclerView adds them itself.
            val courseItemView = LayoutInflater.from(context).inflate(R.layout.course_prerequisite_list_item, parent, false)
            return CustomViewHolder(courseItemView)
        }

        inner class CustomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }
    /**
     * Every startActivity call from this screen passes here. Link taps from URL spans carry the
     * app's package as Browser.EXTRA_APPLICATION_ID. Such view intents go to LinkifyWithMangoApps
     * first, and when its handleLinkifyText returns true the intent is not started.
     */
    override fun startActivity(intent: Intent) {
        var launchExternalBrowser = false
        if (TextUtils.equals(intent.action, Intent.ACTION_VIEW)) {
            val referrer = intent.getStringExtra(Browser.EXTRA_APPLICATION_ID)
            if (TextUtils.equals(applicationContext.packageName, referrer)) {
                val linkifyWithMangoApps = LinkifyWithMangoApps(instance.get(), intent)
                launchExternalBrowser = linkifyWithMangoApps.handleLinkifyText()
            }
        }
        if (!launchExternalBrowser) {
            super.startActivity(intent)
        }
    }
    /**
     * Example: an 800 by 600 image gives a ratio of 1.333, so the view keeps the image's shape.
     * Null info leaves the ratio unchanged.
     */
    fun updateViewSize(draweeView: SimpleDraweeView, imageInfo: ImageInfo?) {
        if (imageInfo != null) {
            val ratio = imageInfo.width.toFloat() / imageInfo.height
            draweeView.aspectRatio = ratio
        }
    }
    /**
     * Item 1 clears the chosen session and shows the content tab, then sets switchSession so the
     * next enroll tap shows the switch dialog. Item 2 asks to confirm cancelling the current
     * session, with which 2. Returning false reports the click as not consumed.
     */
    private class CourseMenuItemClickListener(activity: CourseDetailsActivity?) : PopupMenu.OnMenuItemClickListener {
        private var activity: CourseDetailsActivity? = activity
        override fun onMenuItemClick(item: MenuItem): Boolean {
            when (item.itemId) {
                1 -> {
                    activity!!.resetSessionState()
                    activity!!.switchSession = true
                }
                2 -> activity!!.showMessageDialog(activity!!.getString(R.string.str_confirm_unenrollment),
                        String.format(activity!!.getString(R.string.str_cancel_enrollment_alert_message),
                                ConfigurationCache.lmsSessionLabelSingular, activity!!.learnModel!!.iltSessionModel.iltSessionTitle), 2)
            }
            return false
        }
    }
    /**
     * The two lists stay index-aligned because addFragment appends to both; positions match tab
     * indices 0 and 1. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches
     * the resumed state.
     */
    @SuppressLint("WrongConstant")
    inner class ViewPagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        private val fragmentList = ArrayList<Fragment>()
        private val titleList = ArrayList<String>()

        internal fun addFragment(fragment: Fragment, title: String) {
            fragmentList.add(fragment)
            titleList.add(title)
        }

        override fun getCount(): Int {
            return fragmentList.size
        }

        override fun getItem(position: Int): Fragment {
            return fragmentList[position]
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titleList[position]
        }
    }
}
