package com.ms.engage.ui.learns

import android.os.Message
import android.util.Log
import android.widget.PopupWindow
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.facebook.drawee.interfaces.DraweeController
import com.google.android.material.appbar.AppBarLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.model.ILTSessionModel
import com.ms.engage.model.LearnModel
import com.ms.engage.model.SessionLocationFilterModel
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.ui.learns.adapters.EnrollSessionClickListener
import com.ms.engage.ui.learns.adapters.OnCurricullumCourseListener
import com.ms.engage.ui.learns.fragments.CourseInfoFragment
import com.ms.engage.ui.learns.fragments.CurriculumContentFragment
import com.ms.engage.ui.learns.fragments.ILTCourseFragment
import com.ms.engage.utils.RequestUtility
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.NonSwipeableViewPager
import ms.imfusion.comm.ICacheModifiedListener
import java.lang.ref.WeakReference
import java.util.Locale

class CourseDetailsActivity : EngageBaseActivity(), AppBarLayout.OnOffsetChangedListener,
    OnCurricullumCourseListener, EnrollSessionClickListener {

    /**
     * This weak reference to the activity is what gets passed to RequestUtility as the cache
     * listener.
     */
    lateinit var instance: WeakReference<CourseDetailsActivity>

    private lateinit var adapterPager: ViewPagerAdapter
    lateinit var headerBar: MAToolBar

    lateinit var controller: DraweeController

    private var isRatingUpdated = false
    private var toolbarExpanded = false

    private var refreshLite = false
    private var curriculumRefreshLite = false

    private var switchSession = false

    private var learnModelNullEmpty = false
    private var fromActivityResult = false
    private var fromLink = false
    private var changeTab = false

    private var fromReviewActivity = false

    // Set once the course data has been updated on the server
    private var isCourseUpdated = false

    lateinit var moreOptionsPopup: PopupWindow

    var selectedLocationString: String? = null

    var selectedTimeString: String? = null


    override fun enrolledSession(model: ILTSessionModel, isEnroll: Boolean) {

        when {
            isEnroll -> {
                if (switchSession) {

                    // The flag is cleared as soon as the switch alert is built. The next enroll
                    // call then shows the new-enrollment message unless the flag is set again.
                    switchSession = false

                    showEnrollAlert(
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
                    showEnrollAlert(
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
            // Only reached when isEnroll is false. A completed course gets the error alert with
            // code 4 instead of the unenrollment confirmation with code 2.
            learnModel!!.isCourseComplete -> {
                showEnrollAlert(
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
                showEnrollAlert(
                    resources.getString(R.string.str_confirm_unenrollment),
                    String.format(
                        getString(R.string.str_cancel_enrollment_alert_message),
                        ConfigurationCache.lmsSessionLabelSingular, model.iltSessionTitle
                    ), 2
                )
            }
        }
        // Stored for every branch, including the completed-course error branch. The 671/672
        // handling in handleUI reads this value with !!, so it must be set before any enrollment
        // response is handled.
        iltSessionModel = model

    }

    /**
     * These are read-only views of private flags, which are only written inside this class.
     */
    val isFromActivityResult: Boolean
        get() = fromActivityResult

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

    var courseId: String? = null
        private set

    var curriculumCourseModel: LearnModel? = null
        private set


    var learnModel: LearnModel? = null
        private set

    var iltSessionModel: ILTSessionModel? = null
        private set

    /**
     * A null message is ignored. Only what == 1 is handled here, keyed on arg1, and any other what
     * or arg1 goes to the base class.
     */
    override fun handleUI(message: Message?) {

        Log.d("CourseDetailsActivity", "handleUI() : BEGIN")

        when {
            message != null -> when (message.what) {
                1 -> when (message.arg1) {
                    600, 624 -> {
                        // When arg2 is 4 and the message carries text, the text is shown and the
                        // screen is left. Otherwise the model is reloaded from the cache.
                        if (message.arg2 == 4 && message.obj != null && message.obj.toString().isNotEmpty()) {
                            MAToast.makeText(this, message.obj.toString(), Toast.LENGTH_LONG)
                            handleBack()
                        } else {
                            // Only for 624 when this is not a lite refresh. isRatingUpdated
                            // becomes true unless the refresh came from the review activity, and
                            // then both flags are cleared.
                            if (message.arg1 == 624 && !refreshLite) {
                                isRatingUpdated = !fromReviewActivity
                                fromReviewActivity = false
                                refreshLite = false
                            }
                            // A null courseId or a missing cache entry leaves learnModel null.
                            learnModel = Cache.learnMasterMap[courseId]
                            validateLearnModel()
                            headerBar.hideProgressLoaderInUI()
                            if (learnModel != null) {
                                showCourseDetails()
                            } else if (fromLink) {
                                isActivityPerformed = true
                                finish()
                            }
                        }
                    }

                    604 -> {
                        if (message.arg2 == 3) {
                            val currentFragment = currentFragment
                            if (currentFragment is CourseInfoFragment) {
                                currentFragment.clearAskQ()
                                refreshUI()
                            }
                        }
                        if (message.obj != null && message.obj.toString().isNotEmpty()) {
                            MAToast.makeText(this, message.obj.toString(), Toast.LENGTH_SHORT)
                        }
                    }

                    606 -> {
                        if (message.arg2 == 3) {
                            isCourseUpdated = true
                            // After an update, only a stage 1 course triggers sendRequest(true).
                            if (learnModel!!.stage == 1)
                                sendRequest(true)
                        }
                        if (message.obj != null && message.obj.toString().isNotEmpty()) {
                            MAToast.makeText(this, message.obj.toString(), Toast.LENGTH_SHORT)
                        }
                    }

                    621 -> {
                        if (message.arg2 == 3) {
                            // A selected curriculum course takes precedence over the parent
                            // learnModel. With arg2 == 3, remaining prerequisites block opening
                            // and show the alert.
                            if (curriculumCourseModel != null) {
                                if (curriculumCourseModel!!.isPreRequisite && curriculumCourseModel!!.preRequisiteList.size > 0) {
                                    showPrerequisiteAlert()
                                    // END is logged before the early return so every BEGIN still
                                    // has a matching END.
                                    Log.d("CourseDetailsActivity", "handleUI() : END")
                                    return
                                }
                                curriculumCourseModel!!.isPreRequisite = false
                                openCourse(curriculumCourseModel!!)
                            } else {
                                if (learnModel!!.isPreRequisite && learnModel!!.preRequisiteList.size > 0) {
                                    showPrerequisiteAlert()
                                    Log.d("CourseDetailsActivity", "handleUI() : END")
                                    return
                                }
                                learnModel!!.isPreRequisite = false
                                openCourse(learnModel!!)
                            }
                        } else if (!learnModel!!.isCurriculum) {
                            learnModel!!.isPreRequisite = false
                            learnModel!!.preRequisiteList.clear()
                            openCourse(learnModel!!)
                        } else if (curriculumCourseModel == null) {
                            learnModel!!.isPreRequisite = false
                            learnModel!!.preRequisiteList.clear()
                            RequestUtility.startCurriculumCourse(
                                instance.get() as ICacheModifiedListener?,
                                learnModel!!.id
                            )
                            onCurriculumCourseStarted()
                        } else {
                            curriculumCourseModel!!.isPreRequisite = false
                            curriculumCourseModel!!.preRequisiteList.clear()
                            openCourse(curriculumCourseModel!!)
                        }
                    }

                    602 -> {
                        updateHeaderBar()
                    }

                    659, 660 -> {
                        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                        val currentFragment = currentFragment
                        // The refresh spinner is stopped first, whichever tab is showing. The list
                        // is only rebuilt when the curriculum tab is current.
                        if (currentFragment != null && currentFragment is CurriculumContentFragment) {
                            currentFragment.setListData(true)
                            refreshUI()
                        }

                        // Only 660 may prompt for a rating, and only after the list has been
                        // refreshed. The course must be an unrated stage 1 curriculum, with both
                        // review settings enabled.
                        if (message.arg1 == 660) {
                            if (learnModel!!.isCurriculum && learnModel!!.stage == 1
                                && !learnModel!!.isRated && ConfigurationCache.isLMSReviewRatingShown && Cache.isCurriculumRatingShown
                            ) {
                                showRatingDialog(false, true, true)
                            }
                        }
                    }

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
                            refreshUI()
                        }
                    }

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
                            refreshUI()
                        }
                    }

                    670 -> {
                        if (message.arg2 == 4 && message.obj != null) {
                            MAToast.makeText(this, message.obj.toString(), Toast.LENGTH_SHORT)
                        }
                        // The two filter entries are inserted at fixed indices 0 and 1 so they
                        // lead the location list. The insert runs on every 670 message.
                        Cache.sessionOfficeLocationModelArrayList.add(
                            0,
                            SessionLocationFilterModel("all_sessions", getString(R.string.all))
                        )
                        Cache.sessionOfficeLocationModelArrayList.add(
                            1,
                            SessionLocationFilterModel("webinars", "Webinars Only")
                        )
                    }

                    671, 672 -> {
                        if (message.arg2 == 4 && message.obj != null) {
                            MAToast.makeText(this, message.obj.toString(), Toast.LENGTH_SHORT)
                        } else {
                            val currentFragment = currentFragment
                            if (currentFragment is ILTCourseFragment) {
                                if (message.arg1 == 671) {
                                    val iltSessionModelList = learnModel!!.iltSessionModelList
                                    if (!iltSessionModelList.isNullOrEmpty()) {
                                        for (model2 in iltSessionModelList) {
                                            // Every other session in the list is marked not
                                            // enrolled, so at most one session stays enrolled
                                            // after a 671. The pending session then becomes
                                            // learnModel's current session.
                                            if (model2.iltSessionId != iltSessionModel!!.iltSessionId) {
                                                model2.isSessionEnrolled = false
                                            }
                                        }
                                    }
                                    iltSessionModel!!.isSessionEnrolled = true
                                    learnModel!!.iltSessionModel = iltSessionModel!!
                                } else {
                                    val iltSessionModelList = learnModel!!.iltSessionModelList
                                    if (!iltSessionModelList.isNullOrEmpty()) {
                                        // This lookup requires the pending session to be in the
                                        // list. indexOf matches by equals and returns -1 when
                                        // nothing matches, which would make the index access
                                        // throw.
                                        val model: ILTSessionModel =
                                            iltSessionModelList[iltSessionModelList.indexOf(iltSessionModel)]
                                        model.isSessionEnrolled = false
                                    }
                                    iltSessionModel!!.isSessionEnrolled = false
                                    // An empty ILTSessionModel stands for no enrolled session. It
                                    // replaces the current one instead of null.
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
                            refreshUI()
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
     * Null until adapterPager is initialised. After that it is the adapter's item at the view
     * pager's current position.
     */
    val currentFragment: Fragment?
        get() = if (!this::adapterPager.isInitialized) {
            null
        } else adapterPager.getItem(
            findViewById<NonSwipeableViewPager>(
                R.id.viewpager
            ).currentItem
        )

}
