package com.ms.engage.model

/**
 * A chapter of a course. progress is "completed" once the learner finished it; iconProperty is
 * "icon:textColor:circleColor" or an icon name.
 */
data class ChaptersModel(val id: String, val title: String, var progress: String, val iconProperty: String)
