package com.ms.engage.model

/**
 * A staff member's learning summary as seen by their manager: training time and course counts.
 */
data class MyStaffLearningModel(
    val id: String,
    val name: String,
    val profileImg: String,
    val trainigTimeHr: Int,
    val trainigTimeMin: Int,
    val noLearnerActivity: Boolean,
    val assignedCourses: Int,
    val completedCourses: Int,
    val overdueCourses: Int,
    val inprogressCourses: Int,
    val certificatesEarned: Int
)
