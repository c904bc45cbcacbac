package com.ms.engage.ui.learns

import android.content.Intent
import com.ms.engage.ui.QuizActivity

/**
 * The app's runnable for a course page's "start quiz" (kind 1): opens the quiz, as a retake does
 * but as a first attempt; the result comes back with request code 5000.
 */
class StartQuizRunnable(private val activity: LearnDetailsWebView, private val quizId: String, kind: Int) : Runnable {
    override fun run() {
        val quizIntent = Intent(activity, QuizActivity::class.java)
        quizIntent.putExtra("quizID", quizId)
        quizIntent.putExtra("FROM_LINK", true)
        quizIntent.putExtra("quizFeedID", "")
        activity.isActivityPerformed = true
        activity.startActivityForResult(quizIntent, 5000)
    }
}
