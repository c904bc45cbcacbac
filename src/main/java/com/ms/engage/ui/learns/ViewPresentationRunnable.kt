package com.ms.engage.ui.learns

import android.content.Intent
import com.ms.engage.ui.MAWebView
import kotlin.jvm.internal.Ref

/** The app's runnable for a course page's "view presentation" (kind 1): opens the URL in the app's web view. */
class ViewPresentationRunnable(private val url: Ref.ObjectRef<String>, private val activity: LearnDetailsWebView, kind: Int) : Runnable {
    override fun run() {
        val intent = Intent(activity, MAWebView::class.java)
        intent.putExtra("url", url.element)
        activity.isActivityPerformed = true
        activity.startActivity(intent)
    }
}
