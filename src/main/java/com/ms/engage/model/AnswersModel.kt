package com.ms.engage.model

/**
 * An answer to a course question. createdAt is epoch milliseconds as text; selfVote is
 * "upvote", "downvote" or empty.
 */
data class AnswersModel(
    val id: String,
    var msgComment: String,
    val ansAuthor: String,
    val ansAuthorID: String,
    val createdAt: String,
    var isAcceptedAns: Boolean,
    val canAcceptAns: Boolean,
    val canEditAns: Boolean,
    val canDeleteAns: Boolean,
    var upvoteCount: Int,
    var downvoteCount: Int,
    var selfVote: String
)
