/*
 * An immutable pair of text and its creation time as a Long.
 */
package com.ms.engage.model

data class PostReviewHistory(val text: String, val createdAt: Long)
