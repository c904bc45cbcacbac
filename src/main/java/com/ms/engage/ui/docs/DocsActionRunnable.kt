package com.ms.engage.ui.docs

import android.content.Context
import android.content.Intent

import com.ms.engage.Cache.AdvancedDocument
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.ui.QuizActivity
import com.ms.engage.ui.learns.LearnDetailsWebView

/**
 * Kind 0 treats data as an AdvancedDocument, possibly null, and passes it to the docs list's
 * current fragment. Any other kind treats data as a quiz id String and relaunches that quiz as a
 * retake.
 */
class DocsActionRunnable(
    val target: EngageBaseActivity,
    val data: Any?,
    val kind: Int
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                var docsListView = target as DocsListView
                var advancedDocument = data as AdvancedDocument?

                docsListView.currentFragment.handleFileAction(
                    advancedDocument
                )
            }
            // Reopens the quiz for a retake
            else -> {
                var quizId = data as String
                var learnDetailsWebView = target as LearnDetailsWebView

                val quizIntent =
                    Intent(learnDetailsWebView.instance.get() as Context?, QuizActivity::class.java)
                quizIntent.putExtra("quizID", quizId)
                quizIntent.putExtra("FROM_LINK", true)
                quizIntent.putExtra("quizFeedID", "")
                quizIntent.putExtra("retakeQuiz", true)
                // The flag is set before the launch. The quiz result comes back to this activity
                // with request code 5000.
                learnDetailsWebView.isActivityPerformed = true
                learnDetailsWebView.startActivityForResult(quizIntent, 5000)
            }
        }
    }
}
