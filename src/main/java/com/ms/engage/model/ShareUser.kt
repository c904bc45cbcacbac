package com.ms.engage.model

/**
 * A user listed with a role: a note's collaborator, or a voter or acknowledger of an item.
 */
data class ShareUser(val id: String, val name: String, val photo: String, val roleName: String)
