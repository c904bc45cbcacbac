package com.ms.engage.model

/**
 * A rating with comment on a course. users is the reviewer, whose id is "-1" for an anonymous
 * review; createdAt is epoch milliseconds as text; selfVote is "upvote", "downvote" or empty.
 */
data class ReviewsModel(
    val id: String,
    val users: LearnUserModel,
    var rating: Float,
    var comment: String,
    val createdAt: String,
    val canEditReview: Boolean,
    val canDeleteReview: Boolean,
    var upvoteCount: Int,
    var downvoteCount: Int,
    var selfVote: String
)
