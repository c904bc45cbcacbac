package com.ms.engage.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * lastSubmissionDate is epoch milliseconds as text, "0" when nothing was submitted.
 */
@Entity
data class TrackerModel(
    @PrimaryKey
    val id: String,
    val name: String,
    val lastSubmissionDate: String,
    var isPinned: Boolean,
    val colorCode: String,
    val iconUrl: String,
    val mLink: String,
    val conversationId: String,
    val conversationName: String
) {
    var fontType: String = ""
}
