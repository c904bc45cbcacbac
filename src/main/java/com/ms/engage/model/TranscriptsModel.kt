package com.ms.engage.model

/**
 * A generated learning transcript for a period; dates are epoch milliseconds as text and
 * attachmentModel is the transcript's file.
 */
data class TranscriptsModel(
    val id: String,
    val name: String,
    val startDate: String,
    val endDate: String,
    val generatedDate: String,
    val attachmentModel: Image
)
