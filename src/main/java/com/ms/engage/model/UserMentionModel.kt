/*
 * An immutable team id, full name and person flag; data-class equality compares all three.
 */
package com.ms.engage.model

data class UserMentionModel(val teamId: String, val fullName: String, val person: Boolean)
