package com.ms.engage.ui.learns.adapters

import com.ms.engage.model.CourseCategoryModel

/** Told when a course category is tapped. */
interface OnCourseCategoryListener {
    fun onItemViewClick(category: CourseCategoryModel)
}
