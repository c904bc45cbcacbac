package com.ms.engage.model

/**
 * A custom status: text, emoji, do-not-disturb flag and the clear-after key (into
 * Cache.clearAftersMaster). Open so the status list can carry section headers as rows.
 */
open class CustomStatusModel(
    val id: String,
    val name: String,
    val emoji: String,
    val isDND: Boolean,
    val clearAfter: Int,
    displayStatus: String,
    val isSuggestion: Boolean
) {
    /** The status as the menu and the lists show it: the given text, else the emoji and the message. */
    val displayStatus: String = displayStatus.ifEmpty { "$emoji $name".trim() }

    /** When do-not-disturb ends, in epoch milliseconds; 0 when it has no end. */
    var statusExpireTime: Long = 0
}
