package com.ms.engage.model

/**
 * A learner's question on a course with its answers; ansCount is the number of answers and
 * quesAuthorID the id of the user who asked it.
 */
data class CourseQuestionsModel(
    val id: String,
    var msgComment: String,
    var ansCount: Int,
    val answers: ArrayList<AnswersModel>,
    var quesAuthorID: String = ""
)
