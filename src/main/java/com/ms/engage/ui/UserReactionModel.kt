package com.ms.engage.ui

/**
 * Data class of one user's reaction; only name may be null.
 */
data class UserReactionModel(var userReactionID: String, var name: String?, var reacted : String, var imageUrl: String)
