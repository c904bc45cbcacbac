package com.ms.engage.ui.learns

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.AdapterView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.appbar.AppBarLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.model.ILTSessionModel
import com.ms.engage.model.LearnModel
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.ui.learns.adapters.EnrollSessionClickListener
import com.ms.engage.ui.learns.adapters.OnCurricullumCourseListener
import com.ms.engage.ui.learns.fragments.CourseContentFragment
import com.ms.engage.ui.learns.fragments.CourseInfoFragment
import com.ms.engage.ui.learns.fragments.CurriculumContentFragment
import com.ms.engage.ui.learns.fragments.ILTCourseFragment
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.NonSwipeableViewPager
import java.lang.ref.WeakReference

/**
 * Course detail screen with an info tab and, when the course is cached and not SCORM, a content
 * tab. It also receives curriculum-course and session-enroll callbacks.
 */
class CourseDetailsActivity : EngageBaseActivity(), AppBarLayout.OnOffsetChangedListener, OnCurricullumCourseListener, EnrollSessionClickListener {

    private var courseId: String? = null
    private var courseName: String? = null
    private lateinit var adapterPager: ViewPagerAdapter
    private var courseModel: LearnModel? = null
    private var fromLink = false
    private var changeTab = false
    lateinit var moreOptionsPopup: PopupWindow
    private var currentStage = 0

    override fun onClick(v: View?) {
        val id = v!!.id
        if (id == R.id.image_action_btn) {
            // The button's tag decides the mode. With the menu-logo tag it opens the options
            // popup; with any other tag the click toggles the pin directly.
            if (v.tag == R.drawable.main_menu_logo) {
                val listTitle = ArrayList<Int>()
                // The watch/unwatch entry needs the loaded model to pick its label, so it is left
                // out while the model is null. Share is always offered.
                courseModel?.let { model ->
                    listTitle.add(if (model.isPinned) R.string.str_dm_unwatch_it else R.string.str_watch)
                }
                listTitle.add(R.string.str_share)
                moreOptionsPopup = UiUtility.showMoreOptionsAsPopup(KUtility.toIntArray(listTitle), instance.get(), AdapterView.OnItemClickListener { parent: AdapterView<*>?, view: View?, position: Int, id: Long -> this@CourseDetailsActivity.onMoreOptionItemClicked(parent, view, position, id) }, getString(R.string.str_mark_everything_as_read))
                // Anchored to the top-end corner. The vertical offset is half the header-bar
                // height plus the arrow padding, so the popup opens just below the bar.
                moreOptionsPopup.showAtLocation(findViewById(R.id.image_action_btn), Gravity.END or Gravity.TOP,
                    resources.getDimension(R.dimen.arrow_padding).toInt(), (resources.getDimension(R.dimen.headerbar_height) / 2).toInt()
                            + resources.getDimension(R.dimen.arrow_padding).toInt())
            } else {
                // The flag is flipped locally before the request so the request carries the new
                // state. This path throws if no model is cached.
                courseModel!!.isPinned = !courseModel!!.isPinned
                RequestUtility.pinUnpinCourse(BaseActivity.baseIntsance.get(), courseModel!!)
            }
        } else
            super.onClick(v)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = WeakReference(this)
        // Opened from the custom landing, the screen is hosted inside the menu drawer instead of
        // being a plain content view.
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
        // The model is null when the course is not in the cache yet. Much of the code below
        // branches on that.
        courseModel = Cache.learnMasterMap.get(courseId)
        headerBar = MAToolBar(instance.get(), findViewById<View>(R.id.toolbar) as Toolbar)
        findViewById<AppBarLayout>(R.id.appBar).setExpanded(true)
        updateHeaderBar()
        MAThemeUtil.setProgressBarColor(findViewById(R.id.progress_loader))
        // Offsets are in pixels: the spinner starts at 150 and rests at 180.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setProgressViewOffset(false, 150, 180)
        UiUtility.setSwipeRefreshLayoutColor(findViewById(R.id.swipeRefreshLayout), instance.get())
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener { onSwipeRefresh() }
        findViewById<AppBarLayout>(R.id.appBar).addOnOffsetChangedListener(instance.get())

        // Office locations are only needed for non-online delivery modes. They are fetched once,
        // while the cache list is empty.
        if (courseModel != null && courseModel!!.deliveryMode != null
            && (courseModel!!.deliveryMode != "lms_online_learning")) {
            if(Cache.sessionOfficeLocationModelArrayList.isEmpty())
            RequestUtility.getSessionOfficeLocations(instance.get())
        }

        MAThemeUtil.setProgressBarColor(findViewById(R.id.progressBar))
        updateGovernanceIcon()
        // Set up the ViewPager with the sections adapter.
        setupViewPager()

        // A cached course with a start URL, not opened from a link or for a tab switch, shows
        // cached content at once. It then refreshes in the background using the lite flags.
        if (courseModel != null && courseModel!!.startCourseUrl.isNotEmpty() && !fromLink && !changeTab) {
            // A pending certificate refresh forces a full request instead. The flag is cleared so
            // this happens only once.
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
            // Remembered so the later response handling knows the screen had no cached model to
            // show.
            if (courseModel == null)
                learnModelNullEmpty = true
            sendRequest(false)
        }

        // The tab jump on open applies only to instructor-led courses.
        if (changeTab && courseModel?.deliveryMode == "lms_instructor_led_training") {
            selectContentTab()
        }
    }

    /**
     * Requires a non-null model. Page 1 exists only when the content tab was added.
     */
    private fun selectContentTab() {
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
        // Non-instructors get the start button for curricula at stage 2 or -1, and for
        // non-curriculum courses whose delivery mode is empty or online. Everyone else has it
        // hidden.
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

    private fun enrollSession() {
        // Requires an ILT session to have been chosen first, otherwise this throws.
        RequestUtility.enrollUnerollSession(instance.get(), courseId, iltSessionModel!!.iltSessionId, true)
    }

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

        // Only curricula force the button visible here. Otherwise its current visibility is kept.
        if (courseModel!!.isCurriculum)
            findViewById<AppCompatButton>(R.id.startCourseBtn).show()
    }

    /**
     * For a curriculum, the web view opens the given child course and also passes the parent
     * curriculum id.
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
                // Request codes tell the results apart: 3030 for a curriculum child, 1010 for a
                // standalone course. Instructors are launched without a result.
                startActivityForResult(intent, 3030)
                return
            }
        } else {
            intent.putExtra("courseId", courseModel!!.id)
            intent.putExtra("headertitle", courseModel!!.name)
            if (!courseModel!!.isInstructor) {
                // Stage 1 uses the go-to URL; any other stage uses the start URL.
                intent.putExtra("courseUrl", if (courseModel!!.stage == 1) courseModel!!.gotoCourseUrl else courseModel!!.startCourseUrl)
                startActivityForResult(intent, 1010)
                return
            } else
                intent.putExtra("courseUrl", courseModel!!.learnerCourseUrl)
        }
        startActivity(intent)
    }

    private fun loadPrerequisites(courseId: String?) {
        RequestUtility.getCoursePreRequisiteList(instance.get(), courseId)
    }

    private fun setupViewPager() {
        val args = Bundle()
        // Every tab fragment gets the same arguments, holding only the course id.
        args.putString("courseId", courseId)

        adapterPager = ViewPagerAdapter(supportFragmentManager)
        val infoFragment: Fragment = CourseInfoFragment()
        infoFragment.arguments = args
        adapterPager.addFragment(infoFragment, getString(R.string.info_str))
        // Tab order is fixed: info at index 0, content at index 1. Tab selection depends on this
        // order.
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
    private var refreshLite = false
    private var curriculumRefreshLite = false
    private var iltSessionModel: ILTSessionModel? = null

    private var learnModelNullEmpty = false
    private var fromCertificate = false
    private var isMenuVisible = false
    private var isEnrollInProgress = false

}
