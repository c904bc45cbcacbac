package com.ms.engage.ui.learns.adapters

import com.ms.engage.model.TranscriptTemplateModel

/** Told when the image of a transcript template is to be picked. */
interface TemplateImageListener {
    fun imageClickListener(model: TranscriptTemplateModel)
}
