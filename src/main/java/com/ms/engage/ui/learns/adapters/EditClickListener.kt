package com.ms.engage.ui.learns.adapters

import com.ms.engage.model.AnswersModel

/** Told when the user asks to edit an answer. */
interface EditClickListener {
    fun editListener(model: AnswersModel)
}
