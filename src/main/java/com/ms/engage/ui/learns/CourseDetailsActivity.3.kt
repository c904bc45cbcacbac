package com.ms.engage.ui.learns

import android.annotation.SuppressLint
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.model.LearnModel
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.ui.docs.ClickDispatchListener
import com.ms.engage.ui.feed.setting.MultiActionClickListener
import com.ms.engage.ui.learns.adapters.EnrollSessionClickListener
import com.ms.engage.ui.learns.adapters.OnCurricullumCourseListener
import com.ms.engage.utils.hide
import com.ms.engage.utils.show

class CourseDetailsActivity : EngageBaseActivity(), AppBarLayout.OnOffsetChangedListener,
    OnCurricullumCourseListener, EnrollSessionClickListener {

    private var courseModel: LearnModel? = null


    private var currentStage = 0
    private var fromLink = false
    private var courseName: String? = null
    private var learnModelNullEmpty = false



    private var refreshLite = false



    // Fills the tabs, buttons and header from the loaded course and hides the progress bar.
    @SuppressLint("LogConditional")
    private fun setupContent() {

        // Callers must load courseModel first; this dereference throws on null before any view is
        // touched.
        courseName = courseModel!!.name
        refreshCourseDetails()


        if (courseModel != null){
            // SCORM courses get no info/content tab bar; every other type shows it.
            if (courseModel!!.courseType != "scorm"){
                findViewById<CollapsingToolbarLayout>(R.id.ctlTabLayout).show()


                // The content tab is labelled curriculum content for curricula, sessions for
                // instructor-led training, and chapters otherwise, including an empty delivery
                // mode.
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

                // The info tab starts selected each time content is filled in.
                selectInfoTab()

                findViewById<TextView>(R.id.select_info_btn).setOnClickListener(ClickDispatchListener(this, 4))

                findViewById<TextView>(R.id.select_content_btn).setOnClickListener(MultiActionClickListener(this,1))
            }else{
                findViewById<CollapsingToolbarLayout>(R.id.ctlTabLayout).hide()
            }
        }else{
            findViewById<CollapsingToolbarLayout>(R.id.ctlTabLayout).hide()
        }


        // The header bar is refreshed only when the screen was opened from a link.
        if (fromLink) updateHeaderBar()





        findViewById<RelativeLayout>(R.id.progressBarView).hide()

        if (learnModelNullEmpty){
            // The flag is cleared first so the pager is rebuilt once per flagged load.
            learnModelNullEmpty = false
            setupViewPager()
        }
    }


}
