package com.ms.engage.ui

/**
 * One entry of the chat notifications list: a reaction to, or an acknowledgement request of, a
 * message in a direct or team chat (isTeamChat "Y"). ackType "T" asks the reader to acknowledge.
 */
data class ChatNotificationModel(
    var teamID: String,
    var teamName: String,
    var isTeamChat: String,
    var userID: String,
    var userName: String,
    var profileImage: String?,
    var message: String?,
    var createdAt: String,
    var ackType: String,
    var isAcked: Boolean,
    var reactionModel: UserReactionModel,
    var likeCount: Int = 0,
    var superLikeCount: Int = 0,
    var hahaCount: Int = 0,
    var yayCount: Int = 0,
    var wowCount: Int = 0,
    var sadCount: Int = 0
)
