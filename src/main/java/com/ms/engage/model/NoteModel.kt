package com.ms.engage.model

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/**
 * updatedAt is epoch milliseconds as text. type holds the lists a stored note belongs to, such
 * as "ALL|PINNED|", and is blanked once the note is restored.
 */
@Entity
data class NoteModel(
    @PrimaryKey
    val id: String,
    var title: String,
    var mLink: String,
    var updatedAt: String,
    var pinned: Boolean,
    var isShare: Boolean,
    var isLinkSharingOn: Boolean,
    var isckeditorcollab: Boolean,
    var canShareNote: Boolean,
    var user_role: String,
    var last_updated_by_user_name: String,
    var shareableType: String
) {
    var type: String = ""

    @Ignore
    var collaborator: ArrayList<ShareUser> = ArrayList()
}
