package com.ms.engage.ui.learns.adapters

import com.ms.engage.model.LearnModel

/** Told when a course of a curriculum is tapped. */
interface OnCurricullumCourseListener {
    fun onCurricullumCourseClicked(model: LearnModel)
}
