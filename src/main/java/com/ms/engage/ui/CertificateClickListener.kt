package com.ms.engage.ui

import android.view.View
import com.ms.engage.model.CertificateDetails
import com.ms.engage.model.LearnModel
import com.ms.engage.ui.learns.CourseDetailsActivity

/** A tap on one of the course's certificate cards opens its preview. */
class CertificateClickListener(
    private val activity: CourseDetailsActivity,
    private val certificate: CertificateDetails,
    private val course: LearnModel,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.onCertificateClicked(certificate, course, view)
    }
}
