/*
 * Shows a rating-and-review form hosted by RatingActivity, reading the course id, a completion
 * flag and an optional parent curriculum id from the fragment arguments. When the course is done,
 * a congratulations header is titled from cached course models: a curriculum label, a plain course
 * name, or step and course positions found by searching the parent curriculum. Saved stars and
 * comment are pre-filled from the host activity, and every star change writes isRated back to the
 * activity and asks it to refresh its action button. An anonymous checkbox row appears only when
 * the configuration enables anonymous reviews.
 */
package com.ms.engage.ui.learns.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.model.LearnModel
import com.ms.engage.ui.ToggleCheckListener
import com.ms.engage.ui.feed.setting.RoutingClickListener
import com.ms.engage.ui.learns.RatingActivity
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.maratingbar.MaRatingBar

class GiveRatingFragment : Fragment() {

    private var isCourseDone = false
    /**
     * Assigned in onViewCreated; reading it earlier throws because it is lateinit.
     */
    lateinit var courseId : String
    var mainCurriculumCourseId : String? = null
    /**
     * Stays null when the argument is absent or its id is not in Cache.learnMasterMap, which sends
     * a finished course to the standalone title branch below.
     */
    var mainCurriculumCourseModel : LearnModel? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // With adjust-pan the window shifts to keep the focused review field visible instead of
        // resizing the layout.
        requireActivity().window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        return inflater.inflate(R.layout.fragment_give_rating, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The "courseId" argument is required; the !! throws if it is missing.
        courseId = requireArguments().getString("courseId")!!
        isCourseDone = requireArguments().getBoolean("isCourseDone", false)

        if (requireArguments().containsKey("mainCurriculumCourseId")) {
            mainCurriculumCourseId = requireArguments().getString("mainCurriculumCourseId")
            mainCurriculumCourseModel = Cache.learnMasterMap[mainCurriculumCourseId]
        }

        if (isCourseDone) {
            requireView().findViewById<LinearLayout>(R.id.llCongratsView).show()
            requireView().findViewById<View>(R.id.viewLine).show()
            val model = Cache.learnMasterMap[courseId]

            if (mainCurriculumCourseModel != null) {
                // Requires courseId to be present in the cache whenever the course is done, since
                // model is force-unwrapped.
                if (model!!.isCurriculum()) {
                    requireView().findViewById<TextView>(R.id.tvCourseName).text = ConfigurationCache.lmsCurriculumLabel + ":\n" + mainCurriculumCourseModel!!.getName()
                    requireView().findViewById<TextView>(R.id.tvStepName).hide()
                } else {
                    // indexOf supplies zero-based positions that are shown one-based; a match at
                    // the second step's third course yields the step label with 2 and the course
                    // label with 3. The break leaves only the course loop, so later steps are
                    // still scanned and a later match would overwrite the text.
                    for (stepModelItem in mainCurriculumCourseModel!!.getCurriculumStepsList()) {
                        val stepIndex = mainCurriculumCourseModel!!.getCurriculumStepsList().indexOf(stepModelItem)
                        for (curriculumCourseItem in stepModelItem.getCourses()) {
                            val courseIndex = stepModelItem.getCourses().indexOf(curriculumCourseItem)
                            if (curriculumCourseItem.getId() == courseId) {

                                requireView().findViewById<TextView>(R.id.tvStepName).text = String.format(getString(R.string.str_step_coourse_rating), ConfigurationCache.lmsStepLabel + " " + (stepIndex + 1), stepModelItem.getStepName())
                                requireView().findViewById<TextView>(R.id.tvStepName).show()

                                requireView().findViewById<TextView>(R.id.tvCourseName).text =
                                    String.format(
                                        getString(R.string.str_step_coourse_rating),
                                        ConfigurationCache.lmsCourseLabelSingular + " " + (courseIndex + 1),
                                        curriculumCourseItem.getName()
                                    )
                                break
                            }
                        }
                    }
                }

            } else {
                // Without a parent curriculum the title is either the curriculum label plus name
                // or just the course name, and the step line is hidden in both cases.
                if (model!!.isCurriculum()){
                    requireView().findViewById<TextView>(R.id.tvCourseName).text =
                        ConfigurationCache.lmsCurriculumLabel + ":\n" + model.getName()
                    requireView().findViewById<TextView>(R.id.tvStepName).hide()
                }else{
                    requireView().findViewById<TextView>(R.id.tvStepName).hide()
                    requireView().findViewById<TextView>(R.id.tvCourseName).text = model.getName()
                }
            }
        } else {
            // Not finished: only the rating controls remain, without the congratulations header or
            // divider.
            requireView().findViewById<LinearLayout>(R.id.llCongratsView).hide()
            requireView().findViewById<View>(R.id.viewLine).hide()
        }

        // Runs after the header logic, so an existing rating hides the rating controls and divider
        // even when the congratulations view was just shown.
        if((activity as RatingActivity).isAlreadyRated) {
            requireView().findViewById<View>(R.id.viewLine).hide()
            requireView().findViewById<LinearLayout>(R.id.llRatingLayout).hide()
        }


        // A null or zero saved star count is skipped; isRated is taken from the bar's own reading
        // after setting it.
        if ((activity as RatingActivity).reviewStar != null && (activity as RatingActivity).reviewStar != 0.0) {
            requireView().findViewById<MaRatingBar>(R.id.ratingBar).setRating((activity as RatingActivity).reviewStar!!.toFloat())
            (activity as RatingActivity).isRated = requireView().findViewById<MaRatingBar>(R.id.ratingBar).getRating() != 0f
            (activity as RatingActivity).setActionBtnState()
        }


        MAThemeUtil.setRatingBarColor(requireView().findViewById<MaRatingBar>(R.id.ratingBar))
        // The saved comment is restored only when it is non-null and non-empty.
        if ((activity as RatingActivity).reviewComment != null && (activity as RatingActivity).reviewComment != "") {
            requireView().findViewById<EditText>(R.id.reviewTxt).setText((activity as RatingActivity).reviewComment)
        }

        (requireView().findViewById<MaRatingBar>(R.id.ratingBar)).setOnRatingChangeListener { ratingBar, rating, fromUser ->
            (requireActivity() as RatingActivity).isRated = requireView().findViewById<MaRatingBar>(R.id.ratingBar).getRating() != 0f
            (requireActivity() as RatingActivity).setActionBtnState()
        }

        if (ConfigurationCache.isRatingReviewAnonymous) {
            MAThemeUtil.setCheckBoxColor(requireView().findViewById<CheckBox>(R.id.cbAnonymous))
            // The checkbox and its surrounding row get separate listeners, each built with this
            // fragment and its own integer code.
            requireView().findViewById<CheckBox>(R.id.cbAnonymous).setOnCheckedChangeListener(ToggleCheckListener(this,1))
            requireView().findViewById<LinearLayout>(R.id.rating_anonymous_layout).setOnClickListener(RoutingClickListener(this, 2))

            // A reviewId of "-1" on the activity starts the checkbox checked; any other value
            // leaves its layout default.
            if ((activity as RatingActivity).reviewId.equals("-1")) {
                requireView().findViewById<CheckBox>(R.id.cbAnonymous).isChecked = true
            }
            requireView().findViewById<LinearLayout>(R.id.rating_anonymous_layout).show()
        } else {
            requireView().findViewById<LinearLayout>(R.id.rating_anonymous_layout).hide()
        }

    }

    companion object {
        const val TAG = "GiveRatingFragment"
    }
}
