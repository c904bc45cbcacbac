/*
 * Shows a course's rating summary: the user's own rating, the average, the number of ratings and
 * one bar per star level. onViewCreated requests the course ratings through the host activity.
 * setRatings then fills the layout from Cache, so it needs the view to exist and Cache to hold
 * data for courseId. The host must be a RatingActivity implementing ICacheModifiedListener, since
 * both casts throw otherwise.
 */
package com.ms.engage.ui.learns.fragments

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ScaleDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeCompat
import androidx.fragment.app.Fragment
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.ui.learns.RatingActivity
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import kotlinx.android.synthetic.main.fragment_show_rating.*
import kotlinx.android.synthetic.main.user_rating_progress_layout.view.*
import ms.imfusion.comm.ICacheModifiedListener
import java.text.DecimalFormat

class ShowRatingFragment : Fragment() {

    companion object {
        const val TAG = "ShowRatingFragment"
    }

    private lateinit var courseId: String

    /**
     * Swaps the progress bar for the rating layout, then writes the values. Each call appends star
     * rows to llUserRatings, and nothing here removes earlier ones.
     */
    @SuppressLint("ClickableViewAccessibility", "InflateParams")
    fun setRatings() {
        progressBar.hide()
        llRating.show()
        MAThemeUtil.setRatingBarColor(mrbMyRating) //Theme Color
        MAThemeUtil.setRatingBarColor(mrbUserRatingBar) //Theme Color
        // rating bars are display-only, so touches are consumed
        mrbMyRating.setOnTouchListener { _, _ -> true }
        mrbUserRatingBar.setOnTouchListener { _, _ -> true }
        val format = DecimalFormat()
        // With this setting, a rating of 4.0 prints as 4 and 3.5 as 3.5.
        format.isDecimalSeparatorAlwaysShown = false

        // Throws if learnMasterMap has no entry for courseId.
        val learnModel = Cache.learnMasterMap[courseId]!!

        // My Rating
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT)

        // There are three cases. An anonymous rating shows bold text without stars. A zero rating
        // hides the section. Any other rating shows stars plus an indented text built from
        // str_rated_ratings with the rating and 5.
        if (!learnModel.myAnonymousRating) {
            if (Cache.myRating != 0f) {
                params.setMargins(24, 0, 0, 0)
                tvMyRating.layoutParams=params
                tvMyRating.text = String.format(getString(R.string.str_rated_ratings),
                    format.format(Cache.myRating)
                    , 5)
                mrbMyRating.rating = Cache.myRating.toFloat()
                tvMyRatingTitle.show()
                cvMyRating.show()
            } else {
                tvMyRatingTitle.hide()
                cvMyRating.hide()
            }
        } else {
            params.setMargins(0, 0, 0, 0)
            tvMyRating.layoutParams = params
            tvMyRating.text = getString(R.string.str_anonymous_rated)
            tvMyRating.typeface = Typeface.DEFAULT_BOLD
            tvMyRating.textSize = 18f
            tvMyRatingTitle.show()
            cvMyRating.show()
            mrbMyRating.hide()
        }
        mrbUserRatingBar.rating = Cache.averageRating.toFloat()
        userOutOfRate.text =
            String.format(getString(R.string.str_rated_ratings),
                format.format(Cache.averageRating),
                5)
        // Exactly one rating takes the singular string; any other count takes the plural.
        if (Cache.totalUserRatings == 1)
            userRateText.text =
                String.format(getString(R.string.str_user_rating), Cache.totalUserRatings)
        else
            userRateText.text =
                String.format(getString(R.string.str_user_ratings), Cache.totalUserRatings)

        // Keys are strings compared as text, so single-digit keys such as "5" to "1" come out from
        // most stars down.
        val sortedMap = Cache.ratingStars.toSortedMap(reverseOrder())
        for ((key, _) in sortedMap) {
            var per: Double? = null
            val nVal = Cache.ratingStars[key]?.toDouble()
            if (nVal != null) {
                // Gives this level's share of all ratings as a percentage. For example, 3 of 12
                // gives 25.0, shown as progress 25 and text "25".
                per = ((nVal / Cache.totalUserRatings) * 100)
            }
            val view = LayoutInflater.from(context)
                .inflate(R.layout.user_rating_progress_layout, null, false)
            if (key == "1")
                view.tvStar.text = String.format(getString(R.string.str_user_star), key)
            else
                view.tvStar.text = String.format(getString(R.string.str_user_stars), key)
            view.pbUserRating.progress = per!!.toInt()
            val progressDrawable = view.pbUserRating.progressDrawable as LayerDrawable
            // Tints only the progress layer with the theme color. The bar's drawable must be a
            // LayerDrawable whose progress layer is a ScaleDrawable, or the casts throw.
            val progress = (progressDrawable.findDrawableByLayerId(android.R.id.progress)) as ScaleDrawable
            progress.setColorFilter(KUtility.geColorFilter(ContextCompat.getColor(activity as RatingActivity, R.color.theme_color), BlendModeCompat.SRC_IN))
            view.tvPercentage.text = String.format(getString(R.string.str_percentage),
                String.format("%.0f", per))
            llUserRatings.addView(view)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The string template turns a missing argument into the text "null", so courseId is never
        // left unset.
        courseId = "${requireArguments().getString("courseId")}"
        MAThemeUtil.setProgressBarColor(progressBar) //Theme Color
        RequestUtility.getCourseRatings(activity as ICacheModifiedListener, courseId)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return  inflater.inflate(R.layout.fragment_show_rating, container, false)
    }

}
