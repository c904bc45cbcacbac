package com.ms.engage.model

/**
 * One of the user's submissions to a tracker; created_at is epoch milliseconds.
 */
data class TrackerSubmission(val created_at: Long, val mLink: String)
