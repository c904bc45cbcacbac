package com.ms.engage.model

/**
 * A session of an instructor-led course. Start and end are epoch milliseconds as text;
 * iltSessionByUserModel lists the instructors.
 */
data class ILTSessionModel(
    var iltSessionId: String = "",
    var iltSessionTitle: String = "",
    var iltSessionType: String = "",
    var iltSessionDesc: String = "",
    var iltSessionLocation: String = "",
    var iltSessionAddress: String = "",
    var iltSessionUrl: String = "",
    var iltStartDate: String = "",
    var iltEndDate: String = "",
    var isSessionEnrolled: Boolean = false,
    var isSessionCompleted: Boolean = false,
    var iltSessionByUserModel: ArrayList<LearnUserModel> = ArrayList()
)
