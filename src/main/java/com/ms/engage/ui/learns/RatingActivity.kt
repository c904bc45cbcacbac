/*
 * Shows a course's rating screen and relays rating edits into the cached course data. onCreate
 * reads the launch extras and looks up the course in Cache.learnMasterMap. It then puts
 * GiveRatingFragment (when ratingDone is false) or ShowRatingFragment into the container and calls
 * init to set the toolbar title and an optional submit button. Submitting sends the comment, star
 * value and anonymity flag through RequestUtility.giveRatingCourse. Results come back through
 * cacheModified (request type 622) and UIStale (code 606) as handler messages, which handleUI
 * turns into a toast, a fragment refresh or in-memory cache updates.
 */
package com.ms.engage.ui.learns

import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.model.LearnModel
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.ui.learns.fragments.GiveRatingFragment
import com.ms.engage.ui.learns.fragments.ShowRatingFragment
import com.ms.engage.utils.RequestUtility
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.maratingbar.MaRatingBar

import java.lang.ref.WeakReference

import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

class RatingActivity : EngageBaseActivity() {

    /**
     * Key into Cache.learnMasterMap; it is also passed to both fragments and to the rating
     * request.
     */
    var courseId: String? = null
    /**
     * Chooses between showing existing ratings (true) and giving a rating (false), both for the
     * fragment and for the toolbar title.
     */
    private var ratingDone = false
    private var isCourseDone = false
    /**
     * setActionBtnState enables the submit button only while this is true; nothing in this class
     * sets it to true.
     */
    var isRated = false
    var isAlreadyRated = false
    /**
     * Sent with the rating request; when true, handleUI sets the user id of each matching cached
     * review to "-1".
     */
    var isAnonymous = false
    var reviewId: String? = null
    var reviewStar: Double? = null
    var reviewComment: String? = null
    /**
     * Stays null when ratingDone or isAlreadyRated is set, because init only creates the submit
     * button otherwise.
     */
    var actionBtn: TextView? = null
    /**
     * When true, onClick keeps the activity open after submitting, and it closes from handleUI
     * once code 606 arrives.
     */
    var isEditReview = false
    var learnModel: LearnModel? = null
    var mainCurriculumCourseId: String? = null

    lateinit var headerBar: MAToolBar
    /**
     * Assigned at the start of onCreate; init and setActionBtnState read it, so it must be set
     * before init runs.
     */
    lateinit var instance: WeakReference<RatingActivity>

    companion object
    {
        const val TAG = "RatingActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = WeakReference(this)
        setContentView(R.layout.activity_rating)

        Cache.isCurriculumRatingShown = false
        val extras = intent.extras
        // extras!! throws if the activity was started without extras. Each field is overwritten
        // only when its key is present, so a missing reviewStar stays null rather than 0.0.
        if (extras!!.containsKey("courseId")) {
            courseId = intent.getStringExtra("courseId")
        }
        if (extras.containsKey("ratingDone")) {
            ratingDone = intent.getBooleanExtra("ratingDone", false)
        }
        if (extras.containsKey("isCourseDone")) {
            isCourseDone = intent.getBooleanExtra("isCourseDone", false)
        }
        if (extras.containsKey("isAlreadyRated")) {
            isAlreadyRated = intent.getBooleanExtra("isAlreadyRated", false)
        }
        if (extras.containsKey("reviewId")) {
            reviewId = intent.getStringExtra("reviewId")
        }
        if (extras.containsKey("reviewStar")) {
            reviewStar = intent.getDoubleExtra("reviewStar",0.0)
        }
        if (extras.containsKey("reviewComment")) {
            reviewComment = intent.getStringExtra("reviewComment")
        }
        if (extras.containsKey("isEditReview")) {
            isEditReview = intent.getBooleanExtra("isEditReview", false)
        }
        if (extras.containsKey("mainCurriculumCourseId")) {
            mainCurriculumCourseId = intent.getStringExtra("mainCurriculumCourseId")
        }
            // Looked up before init because init and the check below dereference learnModel with
            // !!; a courseId that is absent from the map makes those lines throw.
            learnModel = Cache.learnMasterMap[courseId]
            init()
            if (!ratingDone) {
                val fragment: Fragment = GiveRatingFragment()
                val args = Bundle()
                args.putString("courseId", courseId)
                args.putBoolean("isCourseDone", isCourseDone)
                // mainCurriculumCourseId is forwarded only for a non-curriculum course and only
                // when it was supplied.
                if (!learnModel!!.isCurriculum) {
                    if (mainCurriculumCourseId != null) {
                        args.putString("mainCurriculumCourseId", mainCurriculumCourseId)
                    }
                }
                fragment.arguments = args
                // If building the transaction throws, onCreate returns and leaves the container
                // empty; commitAllowingStateLoss lets the commit go ahead even after the state has
                // been saved.
                val transaction: FragmentTransaction? = try {
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.container, fragment, "GiveRatingFragment")
                } catch (e: Exception) {
                    e.printStackTrace()
                    return
                }
                try
                {
                    transaction?.commitAllowingStateLoss()
                } catch (e: Exception) {
                    e.printStackTrace()
              }
            } else {
                val fragment: Fragment = ShowRatingFragment()
                val args = Bundle()
                args.putString("courseId", courseId)
                fragment.arguments = args
                val transaction: FragmentTransaction? = try {
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.container, fragment, "ShowRatingFragment")
                } catch (e: Exception) {
                    e.printStackTrace()
                    return
                }
                try {
                    transaction?.commitAllowingStateLoss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
    }


     /**
      * Marks isActivityPerformed before finishing; every exit path in this class goes through
      * here.
      */
     private fun handleBack() {
         isActivityPerformed = true
        finish()
    }

    /**
     * Code 606 is posted as what=1, arg1=606, arg2=3 so that handleUI applies the edited review to
     * the caches; other codes keep the base behaviour.
     */
    override fun UIStale(i: Int) {
        if (i == 606) {
            mHandler.sendMessage(mHandler.obtainMessage(1, i, 3))
        } else {
            super.UIStale(i)
        }
    }

    /**
     * The base class gets the first chance; only an unhandled result is examined here. For request
     * type 622, an error posts arg2=4 with the error string and success posts arg2=3. Other types
     * are passed to super.cacheModified a second time, and the first result is returned.
     */
    override fun cacheModified(res: MTransaction?): MResponse {
        Log.d(TAG, "cacheModified() : BEGIN")
        val updationResult: MResponse = super.cacheModified(res)
        if (!updationResult.isHandled) {
            if (updationResult.isError) {
                if (res != null && res.requestType == 622) {
                    mHandler.sendMessage(mHandler.obtainMessage(1, res.requestType, 4,
                        updationResult.errorString))
                } else {
                    super.cacheModified(res)
                }
            } else {
                if (res != null && res.requestType == 622) {
                    mHandler.sendMessage(mHandler.obtainMessage(1, res.requestType, 3))
                } else {
                    super.cacheModified(res)
                }
            }
        }
        Log.d(TAG, "cacheModified() : END")
        return updationResult
    }

    override fun handleUI(msg: Message?) {
        Log.d(TAG, "handleUI() : BEGIN")
        if (msg != null) {
            if (msg.what == 1) {
                // A 622 message with arg2=4 and an object shows that text as a toast. Any other
                // 622 message refreshes ShowRatingFragment, but only if it is attached under that
                // tag, so in give mode nothing happens.
                if (msg.arg1 == 622) {
                    val obj = msg.obj
                    if (msg.arg2 == 4 && obj != null) {
                        MAToast.makeText(this@RatingActivity, obj.toString(), 0)
                    } else {
                        val fragment = supportFragmentManager.findFragmentByTag("ShowRatingFragment")
                        if (fragment != null && fragment is ShowRatingFragment) {
                            fragment.setRatings()
                        }
                    }
                } else if (msg.arg1 == 606) {
                    for (review in Cache.tempReviewsList) {
                        if (review.id == reviewId) {
                            review.comment = (findViewById<View>(R.id.reviewTxt) as EditText).text.toString()
                            review.rating = (findViewById<View>(R.id.ratingBar) as MaRatingBar).rating
                            if (isAnonymous) {
                                review.users.id = "-1"
                            }
                            // Only the first review with this id in the temporary list is updated.
                            break
                        }
                    }
                    // !! throws if courseId is no longer in the map.
                    val learnModel = Cache.learnMasterMap[courseId]!!
                    learnModel.setMyAnonymousRating(isAnonymous)
                    learnModel.setMyRating((findViewById<View>(R.id.ratingBar) as MaRatingBar).rating)
                    for (review in learnModel.getReviews()) {
                        if (review.id == reviewId) {
                            review.comment = (findViewById<View>(R.id.reviewTxt) as EditText).text.toString()
                            review.rating = (findViewById<View>(R.id.ratingBar) as MaRatingBar).rating
                            if (isAnonymous) {
                                review.users.id = "-1"
                            }
                            // finish() does not stop this method, so the loop and the
                            // myLearningList updates below still run after handleBack.
                            handleBack()
                        }
                    }
                    // Only sections keyed completed_courses or my_pinned_courses are updated; a
                    // course listed in both gets updated in each.
                    for (learnSectionModel in Cache.myLearningList) {
                        if (learnSectionModel.keyName == "completed_courses"
                            || learnSectionModel.keyName == "my_pinned_courses"
                        ) {
                            for (course in learnSectionModel.courses) {
                                if (course.id == courseId) {
                                    course.setMyAnonymousRating(isAnonymous)
                                    course.setMyRating((findViewById<View>(R.id.ratingBar) as MaRatingBar).rating)
                                    for (review in course.getReviews()) {
                                        if (review.id == reviewId) {
                                            review.comment = (findViewById<View>(R.id.reviewTxt) as EditText).text.toString()
                                            review.rating = (findViewById<View>(R.id.ratingBar) as MaRatingBar).rating
                                            if (isAnonymous) {
                                                review.users.id = "-1"
                                            }
                                            break
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                super.handleUI(msg)
            }
        }
        Log.d(TAG, "handleUI() : END")
    }

    /**
     * Title choice: ratingDone shows the ratings title; otherwise a finished or already-rated
     * course gets an empty name with the extra flag. Any other case gets "rate this" formatted
     * with the curriculum label or the singular course label, depending on
     * learnModel.isCurriculum.
     */
    fun init() {
        headerBar = MAToolBar(instance.get(), findViewById(R.id.toolbar))
        headerBar.removeAllActionViews()
        if (ratingDone) {
            headerBar.setActivityName(getString(R.string.str_ratings), instance.get(), true)
        } else if (isCourseDone || ratingDone || isAlreadyRated) {
            headerBar.setActivityName("", instance.get(), true, true)
        } else {
            if (learnModel!!.isCurriculum)
            {
                headerBar.setActivityName(String.format(getString(R.string.str_rate_this_course),
                    ConfigurationCache.lmsCurriculumLabel), instance.get(), true)
            }
            else
            {
                headerBar.setActivityName(String.format(getString(R.string.str_rate_this_course),
                    ConfigurationCache.lmsCourseLabelSingular), instance.get(), true)
            }
        }
        // The submit button is added only in give mode for a course not yet rated, and it starts
        // disabled unless isRated is already true.
        if (!ratingDone && !isAlreadyRated) {
            headerBar.setLastActionTextBtn(R.string.str_submit, getString(R.string.str_submit), instance.get())
            actionBtn = headerBar.getActionBtnTextByTag(R.string.str_submit)
            setActionBtnState()
        }
    }

    /**
     * Stores the bar's rating in Cache.myRating and sends the request; outside edit mode the
     * screen closes at once without waiting for the response.
     */
    override fun onClick(v: View?) {
        if (v!!.id == R.id.action_btn) {
            Cache.myRating = (findViewById<View>(R.id.ratingBar) as MaRatingBar).rating
            sendRequest()
            if (!isEditReview) {
                handleBack()
            }
        }
    }

    /**
     * Back sets result code 1 before finishing and consumes the key event.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val handled: Boolean
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(1)
            handleBack()
            handled = true
        } else {
            handled = super.onKeyDown(keyCode, event)
        }
        return handled
    }

    /**
     * Home also sets result 1 and finishes, but still returns whatever the base implementation
     * returns.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            setResult(1)
            handleBack()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The float rating is sent as text, for example 4.5 becomes "4.5".
     */
    fun sendRequest() {
        RequestUtility.giveRatingCourse(this@RatingActivity,
            (findViewById<View>(R.id.reviewTxt) as EditText).text.toString(),
            (findViewById<View>(R.id.ratingBar) as MaRatingBar).rating.toString(), courseId, isAnonymous)
    }


    /**
     * Enabled state and click listener are switched together, so a disabled button has no handler;
     * the listener is this activity, whose onClick acts only on R.id.action_btn.
     */
    fun setActionBtnState() {
        if (actionBtn != null) {
            if (isRated) {
                actionBtn!!.isEnabled = true
                actionBtn!!.setOnClickListener(instance.get())
            } else {
                actionBtn!!.isEnabled = false
                actionBtn!!.setOnClickListener(null)
            }
        }
    }
}
