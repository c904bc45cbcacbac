/*
 * On a view click, opens QuestionReviewActivity with the given tag and the model's id as courseId.
 * It flags the activity as performed and then starts the review screen for a result.
 */
package com.ms.engage.ui.learns

import android.content.Context
import android.content.Intent
import android.view.View
import com.ms.engage.model.LearnModel
import kotlin.jvm.internal.Lambda

internal class CourseQuestionReviewClickListener(
    private val activity: CourseDetailsActivity,
    private val tag: String,
    private val model: LearnModel,
) : Lambda<Unit>(1), (View) -> Unit {
    override fun invoke(view: View) {
        val intent = Intent(activity.instance.get() as Context?, QuestionReviewActivity::class.java)
        intent.putExtra("tag", tag)
        intent.putExtra("courseId", model.id)
        activity.isActivityPerformed = true
        // The review screen's result returns to this activity under request code 2020.
        activity.startActivityForResult(intent, 2020)
    }
}
