package com.ms.engage.ui.learns.adapters

import com.ms.engage.model.ILTSessionModel

/** Told when the user enrolls in, or leaves, a session of an instructor-led course. */
interface EnrollSessionClickListener {
    fun enrolledSession(model: ILTSessionModel, isEnroll: Boolean)
}
