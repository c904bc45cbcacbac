package com.ms.engage.ui.learns

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.provider.Browser
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.interfaces.DraweeController
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.google.android.material.appbar.AppBarLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.model.ILTSessionModel
import com.ms.engage.model.LearnModel
import com.ms.engage.model.PreRequisiteModel
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.ui.PositionScrollRunnable
import com.ms.engage.ui.learns.adapters.EnrollSessionClickListener
import com.ms.engage.ui.learns.adapters.OnCurricullumCourseListener
import com.ms.engage.ui.learns.fragments.CurriculumContentFragment
import com.ms.engage.ui.learns.fragments.ILTCourseFragment
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.show
import com.ms.engage.widget.LinkifyWithMangoApps
import com.ms.engage.widget.MAToolBar
import java.lang.ref.WeakReference

class CourseDetailsActivity : EngageBaseActivity(), AppBarLayout.OnOffsetChangedListener, OnCurricullumCourseListener, EnrollSessionClickListener {
    lateinit var instance: WeakReference<CourseDetailsActivity>
    var courseId: String? = null

    var learnModel: LearnModel? = null
    var curriculumCourseModel: LearnModel? = null

    var fromLink = false
    var changeTab = false

    var fromActivityResult = false

    private var currentStage = 0
    private var isEnrollInProgress = false
    var fromReviewActivity = false

    lateinit var headerBar: MAToolBar
    lateinit var moreOptionsPopup: PopupWindow


    var toolbarExpanded = false
    var refreshLite = false
    var curriculumRefreshLite = false
    var iltSessionModel: ILTSessionModel? = null
    var switchSession = false

    lateinit var controller: DraweeController
    var selectedLocationString: String? = null
    var selectedTimeString: String? = null
    var learnModelNullEmpty = false

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            2020 -> {
                // A refresh happens only when the flag is present and true.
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
                    // The fragment's request flag is cleared before it is asked to send again.
                    fragment.isRequestSend = false
                    fragment.sendRequest(true)
                }
            }
            1010 -> {
                // The stage is kept from the current model unless the result code is 1 or no model
                // is loaded, in which case it falls back to 1.
                currentStage = if (resultCode != 1 && learnModel != null) {
                    learnModel!!.stage
                } else {
                    1
                }

                // Only non-curriculum courses are refetched here, and fromActivityResult is set
                // only after the request has been issued.
                if (learnModel != null && !learnModel!!.isCurriculum) {
                    sendRequest(true)
                    fromActivityResult = true
                }

            }
            4040 -> {
                if (resultCode == 1) {
                    refreshLite = true
                    sendRequest(true)
                }
            }
            1000 -> {
                // Result 1000 reaches only the ILT fragment. It is dropped, not sent to super,
                // when another fragment is showing.
                val fragment = currentFragment
                if (fragment != null && fragment is ILTCourseFragment) {
                    fragment.onActivityResult(requestCode, resultCode, data)
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }

    }

    override fun onCurricullumCourseClicked(model: LearnModel) {
        curriculumCourseModel = model
        // This makes the next onResume collapse the app bar once; onResume then resets the flag.
        toolbarExpanded = true
        if (!model.isPreRequisite) {
            openCourseWebView(model)
        } else {
            // A prerequisite course is only loaded when the network is available. When offline,
            // the click does nothing.
            if (Utility.isNetworkAvailable(this)) {
                findViewById<LinearLayout>(R.id.llProgressBar).show()
                loadPrerequisites(model.id)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The question and review lists are replaced with new instances rather than cleared, so
        // anything still holding the old lists keeps their contents. The user lists are emptied in
        // place.
        Cache.tempCourseQuestionList = ArrayList()
        Cache.tempReviewsList = ArrayList()
        Cache.courseOngoingUsersList.clear()
        Cache.courseCompletedUsersList.clear()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is always consumed here and routed through handleBack.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack()
            true
        } else super.onKeyDown(keyCode, event)
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        appBarLayout!!.post(PositionScrollRunnable(verticalOffset, this@CourseDetailsActivity))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home ->
                handleBack()
        }
        // Home is handled, yet the superclass result is still returned.
        return super.onOptionsItemSelected(item)
    }


    override fun onResume() {
        super.onResume()
        // toolbarExpanded is a one-shot flag. Once it has caused a collapse it is cleared, so
        // later resumes expand the bar again.
        if (!toolbarExpanded) {
            findViewById<AppBarLayout>(R.id.appBar).setExpanded(true, true)
        } else {
            findViewById<AppBarLayout>(R.id.appBar).setExpanded(false, true)
            toolbarExpanded = false
        }
        registerUIStaleListener(instance.get())
    }

    /**
     * Every path expands the app bar and requests course details with the same isLite value. The
     * paths differ only in whether the header progress loader appears. A swipe refresh never shows
     * it. With a model loaded, a full request shows it only when startCourseUrl is non-empty, and
     * a lite request always shows it.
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

    class CoursePreRequisiteAdapter(val context: Context, private var courseList: ArrayList<PreRequisiteModel>) : RecyclerView.Adapter<CoursePreRequisiteAdapter.CustomViewHolder>() {

        override fun getItemCount(): Int {
            return courseList.size
        }

        override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
            val preRequisiteModel = courseList[position]
            holder.itemView.findViewById<TextView>(R.id.tvCourseTitle).text = preRequisiteModel.name
            holder.itemView.setOnClickListener {
                // A course already in the master cache opens through KUtility. Otherwise a new
                // details screen is launched by id and marked as coming from a link.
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
            val courseItemView = LayoutInflater.from(context).inflate(R.layout.course_prerequisite_list_item, parent, false)
            return CustomViewHolder(courseItemView)
        }

        inner class CustomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }

    /**
     * A view intent whose browser application id is this app's own package goes to
     * LinkifyWithMangoApps first. When handleLinkifyText returns true the intent is never passed
     * to super, so it does not start; every other intent starts normally.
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


    fun updateViewSize(draweeView: SimpleDraweeView, imageInfo: ImageInfo?) {
        if (imageInfo != null) {
            // Width over height, so a 1200×600 image gives an aspect ratio of 2.0. A null
            // imageInfo leaves the view's ratio unchanged.
            val ratio = imageInfo.width.toFloat() / imageInfo.height
            draweeView.aspectRatio = ratio
        }
    }

    /**
     * Item 1 starts a session switch. Item 2 asks for confirmation before unenrolling, with dialog
     * id 2, and needs learnModel and its ILT session to be non-null. The listener always returns
     * false.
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

    companion object
}
