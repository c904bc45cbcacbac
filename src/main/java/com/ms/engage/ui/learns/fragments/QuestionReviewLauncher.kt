package com.ms.engage.ui.learns.fragments

import android.content.Intent
import android.view.View
import com.ms.engage.model.LearnModel
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.learns.QuestionReviewActivity

/**
 * Click handler that opens QuestionReviewActivity for this course. The result returns to the
 * fragment with request code 2020.
 */
internal class QuestionReviewLauncher(private val fragment: CourseInfoFragment, private val tag: String?, private val model: LearnModel) : (View) -> Unit {
    override fun invoke(v: View) {
        Intent(fragment.context, QuestionReviewActivity::class.java).run {
            putExtra("tag", tag)
            putExtra("courseId", model.id)
            (fragment.activity as BaseActivity).isActivityPerformed = true
            fragment.startActivityForResult(this, 2020)
        }
    }

}
