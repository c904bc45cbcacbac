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

class CourseDetailsActivity :
    EngageBaseActivity(),
    AppBarLayout.OnOffsetChangedListener, OnCurricullumCourseListener,
    EnrollSessionClickListener {

    companion object {
        const val CURRICULUM_LEARN_ACTIVITY = 3030
        const val CURRICULUM_RATING_ACTIVITY = 4040
        const val ILT_SESSION_FILTER_ACTIVITY = 1000
        const val OTHER_LEARN_ACTIVITY = 1010
        const val QUESTION_REVIEW_ACTIVITY = 2020
        const val TAG = "CourseDetailsActivity"
    }

    lateinit var headerBar: MAToolBar
    lateinit var moreOptionsPopup: PopupWindow
    lateinit var instance: WeakReference<CourseDetailsActivity>
    lateinit var controller: DraweeController
    private var courseId: String? = null
    private var watchText: String? = null
    private lateinit var viewPagerAdapter: ViewPagerAdapter
    private var courseModel: LearnModel? = null
    private var curriculumCourseModel: LearnModel? = null
    private var fromLink = false
    private var changeTab = false
    private var fromCertificate = false
    private var fromActivityResult = false
    private var isMenuVisible = false
    private var currentStage = 0
    private var isEnrollInProgress = false
    private var fromReviewActivity = false
    private var toglle = false
    private var refreshLite = false
    private var curriculumRefreshLite = false
    private var iltSessionModel : ILTSessionModel? = null
    private var switchSession = false
    private var fragmentTag : String? = null
    private var monthFilter : String? = null
    private var isLoaded = false

    fun onConfirmSessionDialogClick(option: Int, alert: DialogInterface, which: Int) {
        when(option){
            1 -> enrollSession()
            2 -> {
                // When not enrolled, this relies on iltSessionModel having been set earlier,
                // because the request below dereferences it with !!.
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
        // The dialog is dismissed for every option, including values that match no branch.
        alert.dismiss()
    }

    fun onMoreOptionItemClicked(adapterView: AdapterView<*>?, view: View, i: Int, i1: Long) {
        // The tag must be an Int string resource id, or the cast throws. Watch and unwatch both
        // just flip the current pin state.
        if(view.tag as Int == R.string.str_watch
                || view.tag as Int == R.string.str_dm_unwatch_it)
        {
            // The local model is flipped before the request, so the UI reads the new state without
            // waiting for the response.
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
        // The popup closes whichever item was chosen, even one that matches no branch.
        moreOptionsPopup.dismiss()
    }

    fun onNavigationClicked(view : View) {
        finishAction()
    }

    fun onSwipeRefresh() {
        // This is set before the request, so the refresh is handled in its lighter form.
        refreshLite = true
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        // The header loader is hidden while the swipe spinner shows progress.
        headerBar.hideProgressLoaderInUI()
        sendRequest(false,true)
        // Curriculum content is refetched only while its fragment is on screen.
        if (courseModel != null && courseModel!!.isCurriculum && getCurrentFragment() is CurriculumContentFragment)
            RequestUtility.getCurriculumContent(instance.get() as ICacheModifiedListener?, courseId, false)
        if(getCurrentFragment() is ILTCourseFragment) {
            fragmentTag = "all_sessions"
            monthFilter = "upcoming_sessions"
            // Saved session filters follow "::" in the credits as "<location>|<month>"
            if(courseModel!!.credits.contains("::")) {
                // The part after "::" must hold a "|". For example "x::12|3" gives fragmentTag
                // "location&office_location_id=12" and monthFilter "month&month=3", while
                // "x::webinars|upcoming_sessions" passes both values through unchanged.
                val data = courseModel!!.credits.split("::").toTypedArray()
                val data2 = data[1].split("|").toTypedArray()
                fragmentTag = if(data2[0] == "all_sessions" || data2[0] == "all_locations" || data2[0] == "webinars")
                    data2[0] else "location&office_location_id=${data2[0]}"
                monthFilter = if(data2[1] == "upcoming_sessions") data2[1] else "month&month=${data2[1]}"
            }else
                courseModel!!.credits += "::$fragmentTag|$monthFilter"
            RequestUtility.getILTSessions(instance.get() as ICacheModifiedListener?, courseId, fragmentTag, monthFilter)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    fun onTouchFeedback(view: View?, motionEvent: MotionEvent): Boolean
    {

        // Only ACTION_UP opens the rating screen. Returning true consumes every event, so the
        // later events of the gesture keep arriving here.
        if(motionEvent.action == MotionEvent.ACTION_UP)
        {

            //Open Rating Activity
            openRatingActivity(true, false, false)

            // The pressed state is cleared by hand because the event is consumed here.
            view!!.isPressed = false
        }
        return true
    }

    fun onRetryClicked(view : View) {
        openRatingForCourse(courseId, false)
    }

    fun onReviewClicked(view : View) {
        openRatingForCourse(courseId, false)
    }

    fun onActionClicked(view: View) {
        selectInfoTab()
    }

    fun onEnrollButtonClicked(view : View){
        // Instructors, and any stage other than 2 or -1, only close the screen without a request.
        if(courseModel!!.isInstructor || (courseModel!!.stage != 2 && courseModel!!.stage != -1)){
            finishAction()
        }else if(courseModel!!.isPreRequisite){
            // With no network nothing happens, and the progress bar stays hidden.
            if(Utility.isNetworkAvailable(this@CourseDetailsActivity)){
                val progress = findViewById<LinearLayout>(R.id.llProgressBar)
                progress.show()
                loadPrerequisites(courseModel!!.id)
            }
        }else{
            RequestUtility.startCurriculumCourse(instance.get() as ICacheModifiedListener?, courseModel!!.id)
            finishAction()
        }
    }

    fun onHowToEnrollClicked(view: View) {
        val title = getString(R.string.str_how_to_enroll)
        showMessageDialog(title, courseModel!!.selfEnrollInstructions, 4)
    }

    fun onOpenCourseClicked(view: View) {
        if (!courseModel!!.isPreRequisite) {
            openCourseWebView(courseModel!!)
        } else if (Utility.isNetworkAvailable(this@CourseDetailsActivity)) {
            val progress = findViewById<LinearLayout>(R.id.llProgressBar)
            progress.show()
            loadPrerequisites(courseModel!!.id)
        }
    }

    fun onCertificateClicked(model: CertificateDetails, learnModel: LearnModel, view: View) {
        // When fromCertificate is set, this screen finishes instead of opening another preview on
        // top.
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

    fun onGovernanceClicked(view: View) {
        val context = instance.get()!!
        // The governance model must be non-null, or this throws.
        val governanceModel = courseModel!!.governanceModel!!
        val courseLabel = ConfigurationCache.lmsCourseLabelSingular.lowercase(Locale.getDefault())
        KUtility.showGovernanceDialog(context, governanceModel, courseLabel, courseModel!!.govEnabled)
    }

    fun onHeaderStateChanged(state: Int) {
        // State 0 enables swipe refresh and clears the title. Any other state disables refresh and
        // shows watchText.
        if (state == 0) {
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = true
            headerBar.setActivityName("", instance.get() as AppCompatActivity?, true)
        } else {
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = false
            headerBar.setActivityName(watchText, instance.get() as AppCompatActivity?, true)
        }
    }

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

        // Group, id and order are all pos+1, so "switch" is 1 and "cancel" is 2.
        // CourseMenuItemClickListener sees these ids.
        popupItems.forEachIndexed { pos, text ->
            popupMenu.menu.add(pos+1, pos+1, pos+1, text)
        }
        popupMenu.setOnMenuItemClickListener(CourseMenuItemClickListener(instance.get()))
        popupMenu.show()
    }

    fun onWikiClicked(view: View) {
        val wikisIntent = Intent(instance.get(), WikiUserViewList::class.java)
        wikisIntent.putExtra("courseID", courseId)
        isActivityPerformed = true
        // The result comes back to onActivityResult under request code 2003.
        startActivityForResult(wikisIntent, 2003)
    }

    fun onSessionDetailsClicked(iltSessionModel: ILTSessionModel, view: View) {
        val message = getString(R.string.str_session_details)
        showMessageDialog(message.format(ConfigurationCache.lmsSessionLabelSingular),
        iltSessionModel.iltSessionDesc, 5)
    }


}
